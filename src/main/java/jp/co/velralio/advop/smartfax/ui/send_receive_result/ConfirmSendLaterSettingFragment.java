/*
 * Lets the user change the scheduled send time of a stored standby fax document, reusing the
 * time-editing widgets and hour/minute counters of SendLaterSettingFragment. newInstance packs the
 * file number, current send time and offset into the arguments, onCreate reads them back, and
 * onCreateView parses the time into the counters and picks a 12-hour or 24-hour display from the
 * machine's destination. OK converts the counters to 24-hour form, blocks touch, shows a grayout
 * mask and runs SetSendLaterTimeCommand through the service. The command's result either schedules
 * a delayed retry when the system is busy or removes the mask, re-enables touch and closes the
 * screen; Cancel only posts a job-setting update and closes.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.common.GrayoutFragment;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendLaterSettingFragment;

/**
 * Fragment for Send Later Setting Screen.<br>
 *
 */
public class ConfirmSendLaterSettingFragment extends SendLaterSettingFragment {
	/** Fragment TAG */
	private static final String TAG = "SF:UI:SRR:CSLSFrg";

	/** Key for getting string "File number" included in Fragment argument. */
	static final String ARGS_FILE_NUMBER = "CSS_FILE_NUMBER";
	/** Key for getting string "Start time of Send" included in Fragment argument. */
	static final String ARGS_SEND_TIME = "CSS_SEND_TIME";
	/** Key for getting string "Time offset" included in Fragment argument. */
	static final String ARGS_OFFSET_TIME = "CSS_OFFSET_TIME";

	/**
	 * All three default to "" so the equals("") checks in onCreateView still work when no
	 * arguments were set; an empty send time means there is no existing time to show.
	 */
	private String mStandbyDocNum = "";
	private String mSendTime = "";
	private String mOffset = "";

	/**
	 * Method for generating an instance of the fragment.
	 *
	 * @param fileNumber
	 *            File number
	 * @param sendTime
	 *            Start time of Send
	 * @param offSet
	 *            Time offset
	 * @return new fragment instance
	 */
	public static Fragment newInstance(String fileNumber, String sendTime, String offSet) {
		Fragment fragment = new ConfirmSendLaterSettingFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_FILE_NUMBER, fileNumber);
		args.putString(ARGS_SEND_TIME, sendTime);
		args.putString(ARGS_OFFSET_TIME, offSet);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if ( args != null ) {
			// A missing key also yields "" through the default argument, so a null string never
			// reaches the parsing below.
			mStandbyDocNum = args.getString(ARGS_FILE_NUMBER,"");
			mSendTime = args.getString(ARGS_SEND_TIME,"");
			mOffset = args.getString(ARGS_OFFSET_TIME,"");
		}
	}

	/**
	 * onCreateView Processing
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_further_setting_send_later, container, false);

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		mRootView.requestFocus();

		// Create [OK] button
		Button okButton = (Button) mRootView.findViewById(R.id.popup_btok);
		okButton.setOnClickListener(this);
		KeyAvailability.setKeyAvailability(okButton, false);

		// Create [Cancel] button
		Button cancelButton = (Button) mRootView.findViewById(R.id.popup_btcancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setText(R.string.txid_fax_popup_btn_cancel);

		// Create message
		TextView title = (TextView) mRootView.findViewById(R.id.popup_title);
		title.setText(R.string.txid_fax_editsendlater_ttl);
		TextView guide = (TextView) mRootView.findViewById(R.id.txt_guidance);

		// Create [Set Time] button (Hour-minus)
		View hourMinusButton = mRootView.findViewById(R.id.btn_hour_minus);
		hourMinusButton.setOnClickListener(this);
		hourMinusButton.setOnLongClickListener(this);
		hourMinusButton.setOnTouchListener(this);

		// Create [Set Time] button (Hour-plus)
		View hourPlusButton = mRootView.findViewById(R.id.btn_hour_plus);
		hourPlusButton.setOnClickListener(this);
		hourPlusButton.setOnLongClickListener(this);
		hourPlusButton.setOnTouchListener(this);

		// Create [Set Time]button (Minute-minus)
		View minuteMinusButton = mRootView.findViewById(R.id.btn_minute_minus);
		minuteMinusButton.setOnClickListener(this);
		minuteMinusButton.setOnLongClickListener(this);
		minuteMinusButton.setOnTouchListener(this);

		// Create [Set Time]button (Minute-plus)
		View minutePlusButton = mRootView.findViewById(R.id.btn_minute_plus);
		minutePlusButton.setOnClickListener(this);
		minutePlusButton.setOnLongClickListener(this);
		minutePlusButton.setOnTouchListener(this);

		// Create [AM] button
		mAmButton = (RelativeLayout) mRootView.findViewById(R.id.btn_am);
		mAmButton.setOnClickListener(this);

		// Create [PM] button
		mPmButton = (RelativeLayout) mRootView.findViewById(R.id.btn_pm);
		mPmButton.setOnClickListener(this);

		// One filter array is shared by both edit fields, limiting each to at most two characters
		// that pass NumberFilter.
		InputFilter[] inputFilter = new InputFilter[] {
				new InputFilter.LengthFilter(2),
				new InputFilterUtility.NumberFilter() };
		MyTextWatcher myTextWatcher = new MyTextWatcher();

		// Edittext (Hour)
		mHourEdit = (SmartEditText) mRootView.findViewById(R.id.edit_hour);
		mHourEdit.setOnEditorActionListener(this);
		mHourEdit.setOnTouchListener(this);
		mHourEdit.setFilters(inputFilter);
		mHourEdit.addTextChangedListener(myTextWatcher);

		// Edittext (Minute)
		mMinuteText = (SmartEditText) mRootView.findViewById(R.id.edit_minute);
		mMinuteText.setOnEditorActionListener(this);
		mMinuteText.setOnTouchListener(this);
		mMinuteText.setFilters(inputFilter);
		mMinuteText.addTextChangedListener(myTextWatcher);

		// Colon Time
		mEditTime = (RelativeLayout) mRootView.findViewById(R.id.edit_time);
		mEditTime.setOnClickListener(this);
		mEditTime.setOnTouchListener(this);

		// Get the destination
		String destination = app.getMachineStatus().getDestination();

		// Parsing expects the hour at characters 0-1 and the minute at 3-4, as in "07:30 PM"; a
		// non-numeric field there makes Integer.valueOf throw NumberFormatException.
		if ( !mSendTime.equals("") ) {
			// Set the initial value of Hour count and Minute count
			if ( "north_america".equals(destination) ) {
				if ( mSendTime.endsWith("AM") ) {
					mHourCount = Integer.valueOf(mSendTime.substring(0,2));
					mMinuteCount = Integer.valueOf(mSendTime.substring(3,5));
					mIsAmSelect = true;
					mAmButton.setSelected(true);
					mPmButton.setSelected(false);
				}
				else {
					mIsAmSelect = false;
					mAmButton.setSelected(false);
					mPmButton.setSelected(true);
					// For a PM time the counter is shifted into 24-hour form, so "07:30 PM" gives
					// hour 7 + 12 = 19 and minute 30.
					mHourCount = Integer.valueOf(mSendTime.substring(0, 2));
					mMinuteCount = Integer.valueOf(mSendTime.substring(3, 5));
					mHourCount += 12;
				}
			}
			else {
				mHourCount = Integer.valueOf(mSendTime.substring(0,2));
				mMinuteCount = Integer.valueOf(mSendTime.substring(3,5));
			}
		}

		// Initialize the display of time (12-hour/24-hour)
		if ( "north_america".equals(destination) ) {
			// Display of 12-hour clock
			guide.setText(R.string.txid_fax_editsendlater_txt_guidance_12h);
			// This flag is what makes the OK handler convert the counters back to 24-hour form
			// before the command is built.
			mIsTwelveFourHours = true;
			if ( !mSendTime.equals("") ) {
				// Control the selected state of the AM PM button
				if ( mSendTime.endsWith("AM") ) {
					mIsAmSelect = true;
					mAmButton.setSelected(true);
					mPmButton.setSelected(false);
				} else {
					mIsAmSelect = false;
					mAmButton.setSelected(false);
					mPmButton.setSelected(true);
				}

				// Conversion time (24-hour display -> 12-hour display)
				conversionTwelveHours();

				// Display hour,minute
				mHourEdit.setText(String.format("%02d", mHourCount));
				// %02d zero-pads each field, so hour 9 is shown as "09".
				mMinuteText.setText(String.format("%02d", mMinuteCount));
			} else {
				// Object of initial condition
				mIsAmSelect = true;
				mAmButton.setSelected(true);
				mPmButton.setSelected(false);
				mHourEdit.setText("");
				mMinuteText.setText("");
			}
		} else {
			// Display of 24-hour clock
			guide.setText(R.string.txid_fax_editsendlater_txt_guidance_24h);
			// In 24-hour mode AM/PM has no meaning, so both buttons are removed from the layout
			// instead of just deselected.
			mAmButton.setVisibility(View.GONE);
			mPmButton.setVisibility(View.GONE);
			if ( !mSendTime.equals("") ) {
				// Display hour, minute
				mHourEdit.setText(String.format("%02d", mHourCount));
				mMinuteText.setText(String.format("%02d", mMinuteCount));
			} else {
				// Object of initial condition
				mHourEdit.setText("");
				mMinuteText.setText("");
			}
		}

		// Called once with each boolean value, after the counters and text fields have their
		// initial values.
		setButtonVisibility(true);
		setButtonVisibility(false);

		return mRootView;
	}

	/**
	 * Do Return-Key process. <br>
	 */
	@Override
	protected void onBackPressed() {
		View view = getView();
		if ( view != null ) {
			// The Cancel button is handed to the shared helper, so Back goes through the same view
			// as Cancel; once the view is gone nothing happens.
			SmartAppFragment.Utils.doBackPressed(view.findViewById(R.id.popup_btcancel));
		}
	}

	/**
	 * onClick Processing
	 */
	@Override
	public void onClick(View view) {
		// The buzzer sounds on every click, even for ids that fall through to the default case.
		Buzzer.play(0);
		SmartFaxApplication smartAppApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
		switch (view.getId()) {
			case R.id.btn_am:
				// Change the selected state of the button
				mAmButton.setSelected(true);
				mPmButton.setSelected(false);
				mIsAmSelect = true;
				break;
			case R.id.btn_pm:
				// Change the selected state of the button
				mAmButton.setSelected(false);
				mPmButton.setSelected(true);
				mIsAmSelect = false;
				break;
			case R.id.btn_hour_minus:
				timeCounting(true, false);
				break;
			case R.id.btn_hour_plus:
				timeCounting(true, true);
				break;
			case R.id.btn_minute_minus:
				timeCounting(false, false);
				break;
			case R.id.btn_minute_plus:
				timeCounting(false, true);
				break;
			// Cancel sends no command: it posts the job-setting update with an empty ParamSet and
			// closes the screen.
			case R.id.popup_btcancel:
				ParamSet param = new ParamSet();
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
				closeAll();
				break;
			case R.id.popup_btok:
				// TouchControl disable
				getUIManager().setTouchable(false);

				// Conversion 12-hour->24-hour
				if ( mIsTwelveFourHours ) {
					// The conversion must happen before the command is created, because its
					// constructor reads mHourCount and mMinuteCount at that moment.
					conversionTwentyFourHours();
				}
				param = new ParamSet();
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
				showPleaseWait();

				SmartAppCommand conf_command =
						new SetSendLaterTimeCommand();
				if ( service != null ) {
					service.executeCommand(conf_command);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * A non-static inner class, so each instance reads the fragment's current counters, offset and
	 * file number when it is constructed.
	 */
	private class SetSendLaterTimeCommand	extends SmartAppCommand {

		public SetSendLaterTimeCommand() {
			super(SmartFaxCmdId.REQUEST_SET_TX_SEND_TIME_OF_STANBY_FILE, new ParamSet());

			String send_time = "";
			// The fields are zero-padded to HH:MM; e.g. hour 9 and minute 5 give "09:05" followed by
			// mOffset unchanged.
			send_time = send_time + String.format(Locale.ENGLISH, "%02d:%02d", mHourCount, mMinuteCount) + mOffset;

			getParams().put("FILE_NUMBER", mStandbyDocNum);
			getParams().put("SEND_TIME", send_time);
		}

		@Override
		protected void onExecuted() {
			// A missing RESULT is treated like success, and a false result with any reason other
			// than SYSTEM_BUSY_ERROR also falls through to closing the screen.
			Boolean result = (Boolean) getResults().get("RESULT");
			if ( result != null && !result ) {
				SmartAppCmdId.ErrorReason reason = (SmartAppCmdId.ErrorReason) getResults().get("ERROR_REASON");
				if ( reason == SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR ) {
					// Retry later while the system is busy
					requestUpdateSendLaterTimeDelay();
					// Returning here leaves the grayout mask up and touch disabled while the retry
					// is pending.
					return;
				}
			}

			closePleaseWait();
			getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_SEND_TIME_SETTING, null));
			getUIManager().setTouchable(true);
			closeAll();
		}
	}

	/**
	 * Builds a fresh command, which re-reads the counters, and posts it after 300 ms; since that
	 * command's onExecuted can call back here, each busy result schedules another attempt. When
	 * the service is unavailable, no retry is scheduled.
	 */
	private void requestUpdateSendLaterTimeDelay() {
		final SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
		if ( service != null ) {
			final SmartAppCommand command = new SetSendLaterTimeCommand();
			// new Handler() binds to the Looper of the thread that calls this method, so the
			// delayed run happens on that thread.
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				public void run() {
					service.executeCommand(command);
				}
			}, 300);
		}
	}

	/**
	 * Looks up the mask by tag first so that a second grayout fragment is never stacked while one
	 * is already shown.
	 */
	public void showPleaseWait() {
		FragmentManager manager = getFragmentManager();
		Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewait");
		if (pleaseWait == null) {
			// Normal Waiting Fragment
			FragmentTransaction trans = manager.beginTransaction();
			trans.replace(R.id.smartapp_main_mask, GrayoutFragment.newInstance(), "smartapp.pleasewait");
			// commitAllowingStateLoss keeps the commit from throwing if the activity state was
			// already saved, and executePendingTransactions applies it at once so a later tag
			// lookup finds it.
			trans.commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
	}

	public void closePleaseWait() {
		FragmentManager manager = getFragmentManager();
		// Mirrors showPleaseWait: removal happens only when the tagged mask exists, so calling
		// this twice is harmless.
		Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewait");
		if (pleaseWait != null) {
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove(pleaseWait);
			trans.commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
	}
}
