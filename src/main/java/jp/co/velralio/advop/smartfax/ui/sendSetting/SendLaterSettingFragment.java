/*
 * Shows a popup where the user picks a deferred fax send time, as hour and minute counters held in
 * mHourCount and mMinuteCount. The clock is 12-hour with AM/PM buttons when the machine
 * destination is "north_america", and 24-hour otherwise. The counters change in three ways: a
 * single click on a plus/minus button steps by 1, a long press repeats a step of 10 every 300 ms
 * through a Handler, and the two fields take typed two-digit text from the soft keyboard. Each
 * path clamps the value into range and redraws it, and setButtonVisibility disables whichever plus
 * or minus button sits at a bound. OK converts the hour back to 24-hour form, stores both values
 * in FaxSettingDataHolder, sends a job-setting update event and closes the popup; Cancel clears
 * the stored send-later values instead.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

/**
 * The fragment is its own click, long-click, touch and editor-action listener, so each handler
 * dispatches on the view id to tell the hour controls, minute controls, AM/PM buttons and
 * OK/Cancel apart.
 */
public class SendLaterSettingFragment extends SmartAppFragment implements
	View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, View.OnTouchListener {

	/** TagName for debug */
	private static final String TAG = "SF:UI:SS:SendLaterSetFrg";

	/** 300ms of pressing the button counting is repeated*/
	private static final int REPEAT_INTERVAL = 300;

	/** The root view */
	protected View mRootView;

	/** Whether changes of the hour text are handled */
	private boolean mIsHourTextChangeable = true;

	/** Am button */
	protected RelativeLayout mAmButton;

	/** Pm button */
	protected RelativeLayout mPmButton;

	/** Normal alpha float */
	static final float ALPHA_NORMAL_FLOAT = 1.0f;

	/** Half bright alpha float */
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	/** Hour count */
	protected Integer mHourCount = 0;

	/** Minute count */
	protected Integer mMinuteCount = 0;

	/** Clock of twelve hours and twenty four hours*/
	protected boolean mIsTwelveFourHours = false;

	/** Am selected PM selected */
	protected boolean mIsAmSelect = false;

	/** The runnable object that plus and minus is continuous */
	protected Runnable repeatRunnable;

	/** The handler of for repetitive operation */
	protected Handler handler = new Handler();

	/**
	 * Hour field; in 12-hour mode it holds 1 to 12 and in 24-hour mode 0 to 23, always written
	 * back as two digits.
	 */
	protected SmartEditText mHourEdit;

	/**
	 * Minute field, kept in 0 to 59 by the same clamping as the hour field.
	 */
	protected SmartEditText mMinuteText;

	/**
	 * Frame around both fields; a touch on its left or right half opens the keyboard for the hour
	 * or the minute field.
	 */
	protected RelativeLayout mEditTime;

	/** True once the minute text has had input */
	protected boolean mIsInputChar = false;

	/**
	 * The receiver registered for the job-setting update event does nothing on receipt; getActions
	 * and getActionReceiver expose this map to the base fragment.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{

			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
						}
					});
		}
	};

	public static Fragment newInstance() {
		SendLaterSettingFragment f = new SendLaterSettingFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The popup layout supplies the title, OK/Cancel, the four plus/minus buttons, the AM/PM
		// buttons and the two edit fields that are looked up below.
		mRootView = inflater.inflate(
				R.layout.fragment_further_setting_send_later, container, false);
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();

		mRootView.requestFocus();

		Button mButtonOk = (Button) mRootView.findViewById(R.id.popup_btok);
		mButtonOk.setOnClickListener(this);
		// OK starts disabled; the text watcher's afterTextChanged enables it once both fields hold
		// at least one character.
		KeyAvailability.setKeyAvailability(mButtonOk, false);

		Button mButtonCancel = (Button) mRootView
				.findViewById(R.id.popup_btcancel);
		mButtonCancel.setOnClickListener(this);

		TextView mTitle = (TextView) mRootView.findViewById(R.id.popup_title);
		mTitle.setText(R.string.txid_fax_sendlater_ttl);

		TextView txtTimeGuidance = (TextView) mRootView
				.findViewById(R.id.txt_guidance);

		View btnHourMinus = (View) mRootView.findViewById(R.id.btn_hour_minus);
		btnHourMinus.setOnClickListener(this);
		btnHourMinus.setOnLongClickListener(this);
		btnHourMinus.setOnTouchListener(this);

		View btnHourPlus = (View) mRootView.findViewById(R.id.btn_hour_plus);
		btnHourPlus.setOnClickListener(this);
		btnHourPlus.setOnLongClickListener(this);
		btnHourPlus.setOnTouchListener(this);

		View btnMinuteMinus = (View) mRootView
				.findViewById(R.id.btn_minute_minus);
		btnMinuteMinus.setOnClickListener(this);
		btnMinuteMinus.setOnLongClickListener(this);
		btnMinuteMinus.setOnTouchListener(this);

		View btnMinutePlus = (View) mRootView.findViewById(R.id.btn_minute_plus);
		btnMinutePlus.setOnClickListener(this);
		btnMinutePlus.setOnLongClickListener(this);
		btnMinutePlus.setOnTouchListener(this);

		mAmButton = (RelativeLayout) mRootView.findViewById(R.id.btn_am);
		mAmButton.setOnClickListener(this);

		mPmButton = (RelativeLayout) mRootView.findViewById(R.id.btn_pm);
		mPmButton.setOnClickListener(this);

		// The single filter array is shared by both fields: at most two characters, filtered by
		// the numeric filter.
		InputFilter[] filter = { new InputFilter.LengthFilter(2), new InputFilterUtility.NumberFilter() };
		// One watcher instance serves both fields, and its callbacks inspect both fields whatever
		// field changed.
		MyTextWatcher theTextWatcher = new MyTextWatcher();

		mHourEdit = (SmartEditText) mRootView.findViewById(R.id.edit_hour);
		mHourEdit.setOnEditorActionListener(this);
		mHourEdit.setOnTouchListener(this);
		mHourEdit.setFilters(filter);
		// The watcher is attached before the initial setText calls below, so filling the fields
		// here already runs it and can enable OK.
		mHourEdit.addTextChangedListener(theTextWatcher);

		mMinuteText = (SmartEditText) mRootView.findViewById(R.id.edit_minute);
		mMinuteText.setOnEditorActionListener(this);
		mMinuteText.setOnTouchListener(this);
		mMinuteText.setFilters(filter);
		mMinuteText.addTextChangedListener(theTextWatcher);

		mEditTime = (RelativeLayout) mRootView.findViewById(R.id.edit_time);
		mEditTime.setOnClickListener(this);
		mEditTime.setOnTouchListener(this);

		FaxSettingDataHolder fs = app.getFaxSettingDataHolder();

		// The stored time is taken over only when send-later is selected and both parts are
		// non-null; otherwise both counters stay 0.
		if (fs.getSelectedSendLater()) {
			if (fs.getSelectedSendLaterTimeHour() != null
					&& fs.getSelectedSendLaterTimeMinute() != null) {
				mHourCount = fs.getSelectedSendLaterTimeHour();
				mMinuteCount = fs.getSelectedSendLaterTimeMinute();
			}
		}

		String destination = app.getMachineStatus().getDestination();

		// The stored hour is 24-hour, so this branch picks AM or PM from it and then converts it
		// for display.
		if ("north_america".equals(destination)) {//12
			txtTimeGuidance.setText(R.string.txid_fax_sendlater_txt_guidance_12h);

			mIsTwelveFourHours = true;

			if (fs.getSelectedSendLater()
					&& fs.getSelectedSendLaterTimeHour() != null) {
				
				// Example: a stored 18:05 selects PM, conversionTwelveHours turns 18 into 6, and
				// the fields show "06" and "05"; a stored 0 selects AM and shows "12".
				if (mHourCount <= 11) {
					mIsAmSelect = true;
					mAmButton.setSelected(true);
				} else {
					mIsAmSelect = false;
					mPmButton.setSelected(true);
				}
				conversionTwelveHours();
				mHourEdit.setText(String.format("%02d", mHourCount));
				mMinuteText.setText(String.format("%02d", mMinuteCount));
			} else {
				// With no stored time AM is preselected, and the fields are left empty so OK stays
				// disabled until the user enters both parts.
				mIsAmSelect = true;
				mAmButton.setSelected(true);
				mHourEdit.setText("");
				mMinuteText.setText("");
			}
		} else {//24
			txtTimeGuidance.setText(R.string.txid_fax_sendlater_txt_guidance_24h);

			// The AM/PM choice has no meaning on a 24-hour clock, so both buttons are removed from
			// the layout.
			mAmButton.setVisibility(View.GONE);
			mPmButton.setVisibility(View.GONE);

			if (fs.getSelectedSendLater()
					&& fs.getSelectedSendLaterTimeHour() != null) {
				mHourEdit.setText(String.format("%02d", mHourCount));
				mMinuteText.setText(String.format("%02d", mMinuteCount));
			} else {
				mHourEdit.setText("");
				mMinuteText.setText("");
			}
		}

		// Each call updates only one group, so both the hour and the minute buttons need a call to
		// reflect the initial counters.
		setButtonVisibility(true);
		setButtonVisibility(false);

		return mRootView;
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		// Paired with the call in onDetach, which passes the other value when the fragment goes
		// away.
		changeEnableBackButton(0);
		super.onResume();
	}

	@Override
	public void onDetach() {
		Logger.d(TAG, "onDetach");
		changeEnableBackButton(1);
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Leaving the screen closes any open soft keyboard and stops a running long-press repeat,
		// since a pending runnable would otherwise keep posting itself.
		if (getUIManager().isOpenSkb()) {
			getUIManager().closeSkb();
		}

		mEditTime.setPressed(false);
		handler.removeCallbacks(repeatRunnable);
		
		// Clamp an out-of-range minute value
		if (mMinuteText.getText().length() >= 1) {
			// Catches a minute typed as 60 to 99 and left without pressing done, for example "75"
			// becomes "59".
			if (Integer.parseInt(mMinuteText.getText().toString()) >= 60) {
				mMinuteText.setText("59");
				mMinuteCount = 59;
			}
		}

		super.onPause();
	}

	/**
	 * Close all
	 */
	protected void closeAll() {
		// Send a UI event
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
						null));
	}

	/**
	 * Even when button is pressed, it is called once
	 * 
	 * @param inputValue
	 *            : plus:true minus:false
	 * @param isHour
	 */
	protected void timeCounting(boolean isHour, boolean inputValue) {

		// A single click steps by one; the result may leave the range briefly, as in 12 + 1 = 13,
		// until setTimeCount clamps it.
		if (inputValue) {
			if (isHour) {
				mHourCount += 1;
			} else {
				mMinuteCount += 1;
			}
		} else {
			if (isHour) {
				mHourCount -= 1;
			} else {

				mMinuteCount -= 1;
			}
		}

		// Button states are evaluated here on the unclamped value, which still reaches the right
		// bound because the checks use <= and >=.
		setButtonVisibility(isHour);
		setTimeCount(isHour);

	}

	/**
	 * Repeated count aid
	 * 
	 * @param isHour
	 * @param inputValue
	 */
	void timeTenCounting(boolean isHour, boolean inputValue) {

		// The buzzer sounds only while the value is inside its range before this step, so a long
		// press that has hit a bound repeats silently. Example on a 24-hour hour of 18 going up:
		// 18 + 10 = 28 is clamped to 23, and the next tick stays at 23 with no sound.
		if (!isTimeOutOfRange(isHour)) {
			Buzzer.play(0);
		}

		if (inputValue) {
			if (isHour) {
				mHourCount += 10;
			} else {
				mMinuteCount+= 10;
			}
		} else {
			if (isHour) {
				mHourCount -= 10;
			} else {
				mMinuteCount -= 10;
			}
		}

		// Button states are not refreshed on each tick; onTouch updates them when the finger
		// lifts.
		setTimeCount(isHour);
	}

	/**
	 * when button is pressed, set repetitive operation
	 * 
	 * @param isHour
	 * @param inputValue
	 */
	void setLoopCount(boolean isHour, boolean inputValue) {

		// The field keeps only the newest runnable, which is the one onTouch and onPause remove.
		repeatRunnable = new RepeatRunnable(isHour, inputValue);
		handler.post(repeatRunnable);
	}

	/**
	 * Runs one repeat step on each tick, for either the hour or the minute, in the direction given
	 * when it was built.
	 */
	class RepeatRunnable implements Runnable {

		boolean mIsHourSign;
		boolean mPlusMinusSign;

		public RepeatRunnable(boolean isHour, boolean inputValue) {
			mIsHourSign = isHour;
			mPlusMinusSign = inputValue;
		}

		@Override
		public void run() {
			// Rescheduling itself before stepping keeps the repeat going every 300 ms until
			// removeCallbacks is called on it.
			handler.postDelayed(this, REPEAT_INTERVAL);

			timeTenCounting(mIsHourSign, mPlusMinusSign);
		}

	}

	/**
	 * Set a time
	 * 
	 * @param isHour
	 */
	void setTimeCount(boolean isHour) {
		// Clamps the counter into its range and writes it as two digits: 1 to 12 for a 12-hour
		// hour, 0 to 23 for a 24-hour hour, and 0 to 59 for the minute.
		if (isHour) {
			if (mIsTwelveFourHours) {
				// Scooping correction out of area
				if (mHourCount <= 1) {
					mHourCount = 1;
				} else if (12 <= mHourCount) {
					mHourCount = 12;
				}
				mHourEdit.setText(String.format("%02d", mHourCount));

			} else {
				// Scooping correction out of area
				if (mHourCount <= 0) {
					mHourCount = 0;
				} else if (23 <= mHourCount) {
					mHourCount = 23;
				}
				mHourEdit.setText(String.format("%02d", mHourCount));
			}
		} else {
			// Scooping correction out of area
			if (mMinuteCount <= 0) {
				mMinuteCount = 0;
			} else if (59 <= mMinuteCount) {
				mMinuteCount = 59;
			}
			mMinuteText.setText(String.format("%02d", mMinuteCount));
		}
	}

	/**
	 * conversion of twelve hours
	 */
	protected void conversionTwelveHours() {
		// Maps a 24-hour value to 12-hour form: 0 becomes 12, 1 to 12 stay as they are, and 13 to
		// 23 lose 12, for example 15 becomes 3.
		if (mHourCount <= 12) {
			if (mHourCount == 0) {
				mHourCount = 12;
			}
		} else
			if (mHourCount != 12) {
				mHourCount -= 12;
			}
		setButtonVisibility(true);
	}

	/**
	 * conversion of twenty four hours
	 */
	protected void conversionTwentyFourHours() {
		// Inverse of conversionTwelveHours, driven by the AM/PM choice: AM 12 becomes 0, other AM
		// hours stay, PM 12 stays 12, and PM 3 becomes 15.
		if (mIsAmSelect) {
			if (mHourCount == 12) {
				mHourCount = 0;
			}
		} else
			if (mHourCount != 12) {
				mHourCount += 12;
			}
	}

	@Override
	public void onClick(View v) {
		Buzzer.play(0);

		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		FaxSettingDataHolder fs = app.getFaxSettingDataHolder();

		// Each click plays the buzzer before dispatch, including clicks on AM/PM and OK/Cancel.
		switch (v.getId()) {

		// Am button
		case R.id.btn_am:
			mAmButton.setSelected(true);
			mPmButton.setSelected(false);
			mIsAmSelect = true;
			break;

		// Pm button
		case R.id.btn_pm:
			mAmButton.setSelected(false);
			mPmButton.setSelected(true);
			mIsAmSelect = false;
			break;

		// Left hand figure button
		case R.id.btn_hour_minus:
			timeCounting(true, false);
			break;

		// Right hand figure button
		case R.id.btn_hour_plus:
			timeCounting(true, true);
			break;
		// Left hand figure button
		case R.id.btn_minute_minus:
			timeCounting(false, false);
			break;

		// Right hand figure button
		case R.id.btn_minute_plus:
			timeCounting(false, true);
			break;
		// Cancel button
		case R.id.popup_btcancel:
			// Cancel clears every stored send-later value rather than keeping an earlier setting,
			// then notifies listeners and closes the popup.
			fs.setSelectedSendLater(false);
			fs.setSelectedSendLaterTime(null);
			fs.setSelectedSendLaterTimeHour(null);
			fs.setSelectedSendLaterTimeMinute(null);
			ParamSet params1 = new ParamSet();
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, params1));

			closeAll();
			break;

		// OK Button
		case R.id.popup_btok:

			fs.setSelectedSendLater(true);
			// mHourCount is changed in place here, which is harmless because the popup closes
			// right after.
			if (mIsTwelveFourHours) {
				conversionTwentyFourHours();
			}
			fs.setSelectedSendLaterTimeHour(mHourCount);
			fs.setSelectedSendLaterTimeMinute(mMinuteCount);
			ParamSet params = new ParamSet();
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, params));

			closeAll();
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		Buzzer.play(0);

		// A long press starts the repeat for its button; the first step runs as soon as the
		// handler picks up the posted runnable.
		switch (v.getId()) {

		// Left hand Figure Button
		case R.id.btn_hour_minus:
			setLoopCount(true, false);

			break;
		// Right hand Figure Button
		case R.id.btn_hour_plus:
			setLoopCount(true, true);

			break;
		// Left hand Figure Button
		case R.id.btn_minute_minus:
		
			setLoopCount(false, false);

			break;
		// Right hand Figure Button
		case R.id.btn_minute_plus:
		
			setLoopCount(false, true);

			break;
		}

		// Returning true consumes the long press, so no single click also fires when the finger
		// lifts.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		// The left half opens the hour, the right half the minute
		case R.id.edit_time: {
			// The touch is split at half the frame width: x at or left of the middle targets the
			// hour field, and x right of it targets the minute field.
			int x = (int) event.getX();
			int halfLine = v.getWidth() / 2;

			// The keyboard opens only on ACTION_UP, so dragging a finger across the frame does not
			// open it.
			if (x <= halfLine) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Logger.d(TAG, "onTouch() edit_hour ***OpenSkb()");
					getUIManager().openSkb(mHourEdit, v, 3);
					mHourEdit.selectAll();
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Logger.d(TAG, "onTouch() edit_minute ***OpenSkb()");
					getUIManager().openSkb(mMinuteText, v, 3);
					mMinuteText.selectAll();
				}
			}
			return false;
		}

		// Switch Button Up Action is performed
		case R.id.edit_hour:

			// Shows the frame as pressed while the hour field is touched, and clears that state on
			// lift before opening the keyboard.
			mEditTime.setPressed(true);
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mEditTime.setPressed(false);
				Buzzer.onBuzzer(0);
				Logger.d(TAG, "onTouch() edit_hour ***OpenSkb()");
				getUIManager().openSkb(mHourEdit, v, 3);
				mHourEdit.selectAll();
			}
			return false;

			// Switch Edit button Up action is performed
		case R.id.edit_minute:

			mEditTime.setPressed(true);
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mEditTime.setPressed(false);
				Buzzer.onBuzzer(0);
				Logger.d(TAG, "onTouch() edit_minute ***OpenSkb()");
				getUIManager().openSkb(mMinuteText, v, 3);
				mMinuteText.selectAll();
			}
			return false;

			// Button Up Action is performed
		case R.id.btn_hour_plus:
		case R.id.btn_hour_minus:
		case R.id.btn_minute_plus:
		case R.id.btn_minute_minus:
			// Lifting the finger, or sliding off so the button is no longer pressed, stops the
			// repeat and refreshes the button states for the group that was repeating.
			if (event.getAction() == MotionEvent.ACTION_UP || !v.isPressed()) {
				handler.removeCallbacks(repeatRunnable);

				if (R.id.btn_hour_minus == v.getId()
						|| R.id.btn_hour_plus == v.getId()) {
					setButtonVisibility(true);
				} else {
					setButtonVisibility(false);
				}
			}
			return false;

		// Other views
		default:
			// Touches on any other view refresh both button groups and are consumed by returning
			// true.
			setButtonVisibility(true);
			setButtonVisibility(false);
			return true;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The hour field treats DONE, NEXT or an Enter key as completion; the minute field below
		// accepts only DONE or Enter.
		boolean isDone = (actionId == EditorInfo.IME_ACTION_DONE)
				|| (actionId == EditorInfo.IME_ACTION_NEXT)
				|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER));

		switch (v.getId()) {
		case R.id.edit_hour:
			// When the number of the time is set by the keyboard,
			// it is replaced by the number of the right time.
			if (isDone) {

				Logger.d(TAG, "onEditorAction() R.id.edit_hour ***closeSkb()");
				getUIManager().closeSkb();

				setEditHourValue();

				setButtonVisibility(true);

				mRootView.requestFocus();
			}
			return false;
		// On the minute field, reformatting and the focus move run for any editor action, not only
		// for completion.
		case R.id.edit_minute:

			// When the number of the minute is set by the keyboard,
			// it is replaced by the number of the right minute.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

				Logger.d(TAG, "onEditorAction() R.id.edit_minute ***closeSkb()");
				getUIManager().closeSkb();
				// With empty minute text the keyboard closes and the field stays empty, which
				// keeps OK disabled.
				if (mMinuteText.getText().toString().equals("")) {
					return true;
				}

				// Typed minutes are clamped: "75" becomes 59, "00" becomes 0 and shows as "00"
				// after the formatting below, and "7" shows as "07".
				if (Integer.parseInt(mMinuteText.getText().toString()) >= 60) {
					mMinuteText.setText("59");
					mMinuteCount = 59;
				} else if (Integer.parseInt(mMinuteText.getText().toString()) <= 0) {
					mMinuteText.setText("0");
					mMinuteCount = 0;
				} else {
					mMinuteCount = Integer.parseInt(mMinuteText.getText()
							.toString());
				}
			}
			mMinuteText.setText(String.format("%02d", mMinuteCount));
			setButtonVisibility(false);

			mRootView.requestFocus();

			return false;
		}

		// Editor actions from fields other than hour and minute refresh both button groups and are
		// reported as handled.
		setButtonVisibility(true);
		setButtonVisibility(false);
		return true;

	}

	/**
	 * Set the time to the edit text
	 */
	void setEditHourValue() {
		// Empty hour text resets the counter to 0 and leaves the field empty.
		if (mHourEdit.getText().toString().equals("")) {
			mHourCount = 0;

		} else {
			// Turning off the watcher's handling stops the setText calls below from re-entering
			// this method through onTextChanged, since the rewritten text is two characters long.
			mIsHourTextChangeable = false;

			if (mIsTwelveFourHours) {
				// In 12-hour mode typed values above 12 become 12 and 0 becomes 1, for example
				// "15" shows as "12".
				if (Integer.parseInt(mHourEdit.getText().toString()) >= 13) {
					mHourEdit.setText(String.format("%02d", 12));
					mHourCount = 12;
				} else if (Integer.parseInt(mHourEdit.getText().toString()) <= 0) {
					mHourEdit.setText(String.format("%02d", 1));
					mHourCount = 1;
				} else {
					mHourCount = Integer.parseInt(mHourEdit.getText()
							.toString());
					mHourEdit.setText(String.format("%02d", mHourCount));
				}
				setButtonVisibility(true);
				mIsHourTextChangeable = true;
			} else {
				// In 24-hour mode typed values above 23 become 23, for example "30" shows as "23",
				// and "7" shows as "07".
				if (Integer.parseInt(mHourEdit.getText().toString()) >= 24) {
					mHourCount = 23;

				} else if (Integer.parseInt(mHourEdit.getText().toString()) <= 0) {
					mHourCount = 0;
				} else {
					mHourCount = Integer.parseInt(mHourEdit.getText()
							.toString());
				}
				mHourEdit.setText(String.format("%02d", mHourCount));
				setButtonVisibility(true);
				mIsHourTextChangeable = true;
			}
		}
	}

	/**
	 * MyTextWatcher
	 */
	public class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// While setEditHourValue is rewriting the hour text, the watcher skips all of its hour
			// and minute handling.
			if (mIsHourTextChangeable) {
				// Typing a second hour digit with the keyboard open commits the hour and moves the
				// keyboard to the minute field.
				if (mHourEdit.getText().length() == 2
						&& mHourEdit.isFocused()
						&& getUIManager().isOpenSkb() == true) {

					setEditHourValue();

					getUIManager().openSkb(mMinuteText, mMinuteText, 3);
					mMinuteText.selectAll();
				}

				// Records that the minute field has had text, so clearing it can later be told
				// apart from a field that was never filled.
				if (mMinuteText.getText().length() >= 1) {
					mIsInputChar = true;
				}

				// Minutes where the text is back-spaced switch the edit text
				// about becoming 0
				if (mIsInputChar
						&& mMinuteText.getText().length() == 0
						&& mMinuteText.isFocused()
						&& getUIManager().isOpenSkb() == true) {
					// Back-spacing the minute field to empty resets the minute to 0 and moves the
					// keyboard back to the hour field; the flag is cleared so this happens once
					// per emptying.
					mIsInputChar = false;
					mMinuteCount = 0;

					setButtonVisibility(false);

					getUIManager().openSkb(mHourEdit, mHourEdit, 3);
					mHourEdit.selectAll();
				}

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			// OK is enabled only while both fields are non-empty, and this check runs after every
			// change to either field.
			if (mHourEdit.getText().length() >= 1
					&& mMinuteText.getText().length() >= 1) {
				Button btOkBtn = (Button) mRootView.findViewById(R.id.popup_btok);
				KeyAvailability.setKeyAvailability(btOkBtn, true);
			} else {
				Button btOkBtn = (Button) mRootView.findViewById(R.id.popup_btok);
				KeyAvailability.setKeyAvailability(btOkBtn, false);
			}
		}
	}

	@Override
	protected GenericId[] getActions() {
		// The only event this fragment subscribes to is the job-setting update, which it also
		// sends from OK and Cancel.
		return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	/**
	 * Button visibility
	 * 
	 * @param isHour
	 */
	protected void setButtonVisibility(boolean isHour) {

		// In each group, minus is disabled at the lower bound and plus at the upper bound, along
		// with the matching hour_ and minute_ views; between the bounds all four are enabled.
		if (mIsTwelveFourHours && isHour) {// 12h

			if (mHourCount <= 1) {

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_minus), false);
				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.btn_hour_plus), true);

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.hour_minus), false);
				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.hour_plus), true);

			} else if (12 <= mHourCount) {

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_plus), false);
				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_minus), true);

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.hour_plus), false);
				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.hour_minus), true);

			} else {

				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.btn_hour_plus), true);
				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_minus), true);

				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.hour_plus), true);
				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.hour_minus), true);

			}

		} else if (!mIsTwelveFourHours && isHour) {
			// 24h hour
			if (mHourCount <= 0) {

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_minus), false);
				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.btn_hour_plus), true);

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.hour_minus), false);
				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.hour_plus), true);

			} else if (23 <= mHourCount) {

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_plus), false);
				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_minus), true);

				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.hour_plus), false);
				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.hour_minus), true);

			} else {

				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.btn_hour_plus), true);
				KeyAvailability.setKeyAvailability(mRootView
						.findViewById(R.id.btn_hour_minus), true);

				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.hour_plus), true);
				KeyAvailability.setKeyAvailability(
						mRootView.findViewById(R.id.hour_minus), true);
			}
		}

		// Minute buttons are updated only when isHour is false, so a call with true leaves them
		// untouched.
		if (mMinuteCount <= 0 && !isHour) {

			KeyAvailability.setKeyAvailability(mRootView
					.findViewById(R.id.btn_minute_minus), false);
			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.btn_minute_plus), true);

			KeyAvailability.setKeyAvailability(mRootView
					.findViewById(R.id.minute_minus), false);
			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.minute_plus), true);

		} else if (59 <= mMinuteCount && !isHour) {

			KeyAvailability.setKeyAvailability(mRootView
					.findViewById(R.id.btn_minute_plus), false);
			KeyAvailability.setKeyAvailability(mRootView
					.findViewById(R.id.btn_minute_minus), true);

			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.minute_plus), false);
			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.minute_minus), true);
		} else if (!isHour) {

			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.btn_minute_plus), true);
			KeyAvailability.setKeyAvailability(mRootView
					.findViewById(R.id.btn_minute_minus), true);

			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.minute_plus), true);
			KeyAvailability.setKeyAvailability(
					mRootView.findViewById(R.id.minute_minus), true);
		}
	}

	/**
	 * Is time out of range
	 */
	protected boolean isTimeOutOfRange(boolean isHour) {

		// True when the counter of the chosen group is at or past a bound (12-hour hour at most 1
		// or at least 12, 24-hour hour at most 0 or at least 23, minute at most 0 or at least 59);
		// timeTenCounting uses it to mute the buzzer.
		return ((mIsTwelveFourHours && isHour) && (mHourCount <= 1 || 12 <= mHourCount)
				|| (!mIsTwelveFourHours && isHour) && (mHourCount <= 0 || 23 <= mHourCount)
				|| (mMinuteCount <= 0 && !isHour) || (59 <= mMinuteCount && !isHour));
	}

}
