/*
 * Shows a message of up to four lines with one button, two buttons or no button, configured
 * entirely through an arguments Bundle that Builder fills. onCreateView inflates the layout,
 * routes every clickable view to onClick, and lets setup() fill the text and pick which of the
 * three layouts is visible. If a create event is set, it is then sent with a Setter so its
 * receiver can rewrite the lines or buttons. Clicks pass through onClickButton, which sends the
 * configured event and then closes or hides the fragment through UI events. The auto-close
 * deadline is scheduled in onAttach and cancelled in onDetach, and mStarted survives recreation so
 * the opening buzzer plays once.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

public class TwoLineFragment extends SmartAppFragment implements View.OnClickListener {

	/**
	 * Number of text rows per layout; Setter.setText writes exactly this many, clearing rows it
	 * has no text for.
	 */
	private final static int TWO_LINE_LINE = 4;

	public static final String TAG = "2LINE";

	// Two Button
	public static final int TWO_LINE_TYPE_ONE_BUTTON = 0;
	/**
	 * Values for ARGS_TWO_LINE_TYPE; setup treats any other value, or a missing key, as the
	 * one-button case.
	 */
	public static final int TWO_LINE_TYPE_TWO_BUTTON = 1;

	// Fragment parameters
	private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
	private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";
	private static final String ARGS_CREATE_2LINE_EVENTID = "CREATE_2LINE_EVENTID";

	private static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";
	private static final String ARGS_TEXT_TEXTID = "MESSAGE_TEXTID";
	private static final String ARGS_TEXT_PARAMS = "MESSAGE_PARAMS";
	private static final String ARGS_BUTTON_TEXTID = "BUTTON_TEXTID";
	private static final String ARGS_BUTTON_EVENTID = "BUTTON_EVENTID";
	private static final String ARGS_BUTTON_ISCLOSE = "BUTTON_ISCLOSE";
	private static final String ARGS_BUTTON_NOT_ACTION = "BUTTON_NOT_ACTION";
	private static final String ARGS_BUTTON_VIEW_NO_BUTTON = "BUTTON_VIEW_NO_BUTTON";
	private static final String ARGS_TWO_BUTTON_TEXTID = "TWO_BUTTON_TEXTID";
	private static final String ARGS_TWO_BUTTON_EVENTID = "TWO_BUTTON_EVENTID";
	private static final String ARGS_TWO_BUTTON_ISCLOSE = "TWO_BUTTON_ISCLOSE";
	private static final String ARGS_TWO_BUTTON_NOT_ACTION = "TWO_BUTTON_NOT_ACTION";
	private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
	private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";
	private static final String ARGS_RESTORE_DIALOG = "RESTORE";
	private static final String ARGS_TWO_LINE_TYPE = "TWO_LINE_TYPE";

	/**
	 * Only the presence of this key is tested (containsKey), never its value.
	 */
	private static final String ARGS_ORIGNAL_SIZE_UNKNOWN_2LINE = "ORIGNAL_SIZE_UNKNOWN_2LINE";
	
	private static final String SAVED_STARTED = "mStarted";
	
	private Handler mHandler;
	/**
	 * Set true by the first onStart and saved across recreation, so the opening buzzer is not
	 * replayed when the fragment is rebuilt.
	 */
	private boolean mStarted = false;
	
	/**
	 * Lets closeSelf send UIEVENT_CHECK_REMAINING_MESSAGE at most once per instance, although
	 * timeout, receivers and clicks can each reach closeSelf.
	 */
	private boolean mRemainingMessageCheckSended = false;
	
	/**
	 * Posted at an absolute uptime in onAttach and removed in onDetach.
	 */
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			closeSelf();
		}
	};

	/**
	 * Receivers that getActionReceiver hands out for the actions listed in getActions; the
	 * initializer block runs per fragment instance.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Bundle args = getArguments();
					// Closes on restore completion unless the fragment was built with
					// setRestoreDialog(true).
					if ((args == null || !args.getBoolean(ARGS_RESTORE_DIALOG, false))) {
						closeSelf();
					}
				}
			});

			put(UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Bundle args = getArguments();
					// Only fragments built with setOriginalSizeUnknownMessage close on this event.
					if (args != null && args.containsKey(ARGS_ORIGNAL_SIZE_UNKNOWN_2LINE)) {
						closeSelf();
					}
				}
			});
			
		}
	};

	/**
	 * Wraps the inflated root view; setup uses it, and it is also passed to the create-event
	 * receiver so text can be changed later.
	 */
	public static class Setter {
		final private View mView;

		public Setter(View rootView) {
			mView = rootView;
		}

		public void setText(CharSequence text) {
			// Splits on newline: "A\nB" fills rows 0 and 1 and sets rows 2 and 3 to null; parts
			// past the fourth are dropped.
			String[] msg = TextUtils.split(String.valueOf(text), "\n");
			for(int line = 0; line < TWO_LINE_LINE; line++) {
				if(line < msg.length) {
					setLineText(line, msg[line]);
				} else {
					setLineText(line, null);
				}
			}
		}

		public void setLineText(int line, CharSequence text) {
			// The same row ids exist in all three layouts, so the text is written to each and
			// shows in whichever is visible; line must be 0 to 3 or ids[line] throws.
			View[] views = {
				mView.findViewById(R.id.msg_button_view),
				mView.findViewById(R.id.msg_buttonless_view),
				mView.findViewById(R.id.msg_two_button_view)
				};
			int[] ids = {
				R.id.msg_line1_textview,
				R.id.msg_line2_textview,
				R.id.msg_line3_textview,
				R.id.msg_line4_textview
				};
			for(View view : views) {
				TextView textView = (TextView)view.findViewById(ids[line]);
				textView.setText(text);
			}
		}

		public void setButton (CharSequence text) {
			Button button = (Button) mView.findViewById(R.id.msg_action_button);
			button.setText(text);
		}

		public void changeButtonVisiblity(boolean isEnabled) {
			Button button = (Button) mView.findViewById(R.id.msg_action_button);
			// Only delegates to KeyAvailability for the single action button; its visibility is
			// not changed here.
			KeyAvailability.setKeyAvailability(button, isEnabled);
		}

		public void setTwoButton(CharSequence one, CharSequence two) {
			Button first = (Button) mView.findViewById(R.id.msg_action_first_button);
			first.setText(one);
			// An empty or null label sets the button to GONE; nothing in this method sets it
			// visible again.
			if (TextUtils.isEmpty(one)) {
				first.setVisibility(View.GONE);
			}

			Button action = (Button) mView.findViewById(R.id.msg_action_two_button);
			action.setText(two);
			if (TextUtils.isEmpty(two)) {
				action.setVisibility(View.GONE);
			}
		}

		public void setFlip(boolean line1, boolean line2) {
			// Only the button and buttonless layouts hold flippers, and only the one currently
			// VISIBLE is changed.
			View[] views = {
				mView.findViewById(R.id.msg_button_view),
				mView.findViewById(R.id.msg_buttonless_view)
				};
			for(View view : views) {
				if(view.getVisibility() == View.VISIBLE) {
					ViewFlipper msg_line1_flipper = (ViewFlipper) view.findViewById(R.id.msg_line1_flipper);
					ViewFlipper msg_line2_flipper = (ViewFlipper) view.findViewById(R.id.msg_line2_flipper);
					if(line1) {
						msg_line1_flipper.setInAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_open_enter_250));
						msg_line1_flipper.setOutAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_close_exit_250));
						// 12 * 250 + 500 gives 3500 ms between flips.
						msg_line1_flipper.setFlipInterval(12 * 250 + 500);
						msg_line1_flipper.startFlipping();
					} else {
						msg_line1_flipper.clearAnimation();
						msg_line1_flipper.stopFlipping();
					}
					if(line2) {
						msg_line2_flipper.setInAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_open_enter_250));
						msg_line2_flipper.setOutAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_close_exit_250));
						msg_line2_flipper.setFlipInterval(12 * 250 + 500);
						msg_line2_flipper.startFlipping();
					} else {
						msg_line2_flipper.clearAnimation();
						msg_line2_flipper.stopFlipping();
					}
				}
			}
		}
	}

	/**
	 * Collects options into a Bundle; the timeout is kept apart until build turns it into a
	 * deadline.
	 */
	public static class Builder {
		Bundle mParams = new Bundle();
		/**
		 * Relative delay in ms; 0 or less means no auto-close.
		 */
		long mTimeout = 0;

		public Builder() {
		}
		
		public Builder setRestoreDialog(boolean stat) {
			mParams.putBoolean(ARGS_RESTORE_DIALOG , stat);
			return this;
		}

		public Builder setOpenBuzzer(int pattern) {
			mParams.putInt(ARGS_OPEN_BUZZER, pattern);
			return this;
		}

		public Builder setTimeout(long time) {
			mTimeout  = time;
			return this;
		}
		
		public Builder setOriginalSizeUnknownMessage() {
			mParams.putBoolean(ARGS_ORIGNAL_SIZE_UNKNOWN_2LINE, true);
			return this;
		}
		
		public Builder setEventParams(Bundle params) {
			mParams.putBundle(ARGS_EVENT_PARAMS, params);
			return this;
		}

		public Builder setText(int textId, String...fmt) {
			// A single id is wrapped in an array so setup handles both overloads alike; fmt later
			// becomes the String.format arguments.
			mParams.putIntArray(ARGS_TEXT_TEXTID, new int[] {textId});
			mParams.putStringArray(ARGS_TEXT_PARAMS, fmt);
			return this;
		}

		public Builder setText(int[] id, String...fmt) {
			mParams.putIntArray(ARGS_TEXT_TEXTID, id);
			mParams.putStringArray(ARGS_TEXT_PARAMS, fmt);
			return this;
		}

		public Builder setButton(int id, Enum<?> event, boolean isClose) {
			mParams.putInt(ARGS_BUTTON_TEXTID, id);
			mParams.putSerializable(ARGS_BUTTON_EVENTID, event);
			mParams.putBoolean(ARGS_BUTTON_ISCLOSE, isClose);
			return this;
		}

		public Builder setButton(int id, Enum<?> event, boolean isClose, boolean isNotAction) {
			mParams.putInt(ARGS_BUTTON_TEXTID, id);
			mParams.putSerializable(ARGS_BUTTON_EVENTID, event);
			mParams.putBoolean(ARGS_BUTTON_ISCLOSE, isClose);
			mParams.putBoolean(ARGS_BUTTON_NOT_ACTION, isNotAction);
			return this;
		}
		
		public Builder setTwoButton(int id, Enum<?> event, boolean isClose) {
			mParams.putInt(ARGS_TWO_BUTTON_TEXTID, id);
			mParams.putSerializable(ARGS_TWO_BUTTON_EVENTID, event);
			mParams.putBoolean(ARGS_TWO_BUTTON_ISCLOSE, isClose);
			return this;
		}

		public Builder setButtonViewNoButton() {
			mParams.putBoolean(ARGS_BUTTON_VIEW_NO_BUTTON, true);
			return this;
		}

		public Builder setTouch(Enum<?> event, boolean isClose) {
			return this;
		}

		public Builder setCreateEvent(Enum<?> event) {
			mParams.putSerializable(ARGS_CREATE_2LINE_EVENTID, event);
			return this;
		}

		public Builder setAppState(int appstate, int resId) {
			mParams.putInt(ARGS_APPSTAT_STATE, appstate);
			mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, resId);
			return this;
		}

		public Builder setTwoLineType(int type) {
			mParams.putInt(ARGS_TWO_LINE_TYPE, type);

			return this;
		}
		public Fragment build() {
			// Stores an absolute uptime at build time, so time passed before attach counts: a 5000
			// ms timeout built at uptime 100000 stores 105000.
			if (mTimeout > 0) {
				mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
			}
			Fragment f = new TwoLineFragment();
			f.setArguments(mParams);

			return f;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle args = getArguments();
		if(args != null) {
			// A missing key reads as 0, which neither schedules nor closes.
			long uptime = args.getLong(ARGS_CLOSE_TIME);
			// Schedules only when more than one second remains; a deadline that has passed or is
			// within a second closes at once, e.g. deadline 105000 at uptime 104500.
			if (uptime > SystemClock.uptimeMillis() + 1 * 1000) {
				mHandler = new Handler();
				mHandler.postAtTime(mTimeout, uptime);
			} else
			if (uptime > 0) {
				closeSelf();
			}
		}
	}

	@Override
	public void onDetach() {
		// Cancels the pending timeout so closeSelf cannot run after detach.
		if(mHandler != null) {
			mHandler.removeCallbacks(mTimeout);
			mHandler = null;
		}

		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mStarted = savedInstanceState.getBoolean(SAVED_STARTED);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_STARTED, mStarted);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smartapp_2linemsg, container,false);
		view.setClickable(false);

		// All six click targets share onClick, which tells them apart by view id.
		View okbtn = (View) view.findViewById(R.id.msg_action_button);
		okbtn.setOnClickListener(this);

		okbtn = (View) view.findViewById(R.id.msg_action_first_button);
		okbtn.setOnClickListener(this);

		okbtn = (View) view.findViewById(R.id.msg_action_two_button);
		okbtn.setOnClickListener(this);

		okbtn = (View) view.findViewById(R.id.msg_close_button);
		okbtn.setOnClickListener(this);

		okbtn = (View) view.findViewById(R.id.msg_close_button_on_button_view);
		okbtn.setOnClickListener(this);
		
		okbtn = (View) view.findViewById(R.id.msg_2line_mini);
		okbtn.setOnClickListener(this);

		Bundle args = getArguments();
		if(args != null) {
			Setter setter = new Setter(view);
			setup(setter, args, view, inflater);

			// Sent only when the stored id is a GenericId; the receiver gets this fragment, the
			// Setter and the event params bundle after setup has run.
			Enum<?> eventId = (Enum<?>) args.getSerializable(ARGS_CREATE_2LINE_EVENTID);
			if (eventId instanceof GenericId) {
				ParamSet ps = new ParamSet();
				ps.put("FRAGMENT", this);
				ps.put("2LINE", setter);
				ps.put("PARAM_BUNDLE", args.getBundle(ARGS_EVENT_PARAMS));

				getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) eventId, ps));
			}
		}
		return view;
	}

	protected void setup(Setter setter, Bundle args, View view, LayoutInflater inflater) {
		// Resource texts are joined with newlines, each "_$_" also becomes a newline, and format
		// arguments are applied last; with no text key all rows are cleared, while an empty result
		// leaves the layout's rows untouched.
		if(args.containsKey(ARGS_TEXT_TEXTID)) {
			int[] textids = args.getIntArray(ARGS_TEXT_TEXTID);
			if(textids != null) {
				CharSequence[] arr = new CharSequence[textids.length];
				for(int i = 0; i < textids.length; i++ ) {
					arr[i] = getResources().getText(textids[i]);
				}
				String texts= TextUtils.join("\n", arr);
				if (!TextUtils.isEmpty(texts)) {
					texts = texts.replace("_$_", "\n");
					String[] pluralsFormat = args.getStringArray(ARGS_TEXT_PARAMS);
					if (pluralsFormat != null && pluralsFormat.length > 0) {
						// Formatting runs on the joined text, so placeholders across all texts
						// consume the arguments in order, e.g. "Size %s" and "Copies %s" with
						// {"A4","2"} give "Size A4\nCopies 2".
						texts = String.format(texts, (Object[])pluralsFormat);
					}
					setter.setText(texts);
				}
			}
		}
		else {
			setter.setText("");
		}


		// Stays empty without a button id or with id 0; that emptiness chooses the layout below.
		CharSequence text = "";
		if(args.containsKey(ARGS_BUTTON_TEXTID)){
			int id = args.getInt(ARGS_BUTTON_TEXTID);
			if(id != 0) {
				text = getResources().getText(id);
			}
		}
		setter.setButton(text);
		
		CharSequence alltext = "";
		if(args.containsKey(ARGS_TWO_BUTTON_TEXTID)){
			int id = args.getInt(ARGS_TWO_BUTTON_TEXTID);
			if(id != 0) {
				alltext = getResources().getText(id);
			}
		}

		// The first button of the two-button layout reuses the single-button label; either label
		// being empty hides that button.
		setter.setTwoButton(text, alltext);

		View button_view = (View) view.findViewById(R.id.msg_button_view);
		View buttonless_view = (View) view.findViewById(R.id.msg_buttonless_view);
		View two_button_view = (View) view.findViewById(R.id.msg_two_button_view);
		View mini_view = (View) view.findViewById(R.id.msg_mini_view);
		View action_button = (View) view.findViewById(R.id.msg_action_button);
		View close_button = (View) view.findViewById(R.id.msg_close_button_on_button_view);

		// Hidden here; its tag is set below to the layout made visible, and no tag is set in the
		// two-button case.
		mini_view.setVisibility(View.GONE);

		int type = args.getInt(ARGS_TWO_LINE_TYPE, TWO_LINE_TYPE_ONE_BUTTON);
		if (type == TWO_LINE_TYPE_TWO_BUTTON) {
			button_view.setVisibility(View.GONE);
			buttonless_view.setVisibility(View.GONE);
			two_button_view.setVisibility(View.VISIBLE);
		}
		else {
			// Without a button label: setButtonViewNoButton shows the button layout with only its
			// close button, otherwise the buttonless layout is used.
			if (TextUtils.isEmpty(text)) {
				if (args.containsKey(ARGS_BUTTON_VIEW_NO_BUTTON)
						&& args.getBoolean(ARGS_BUTTON_VIEW_NO_BUTTON, false)) {
					button_view.setVisibility(View.VISIBLE);
					buttonless_view.setVisibility(View.GONE);

					action_button.setVisibility(View.GONE);
					close_button.setVisibility(View.VISIBLE);

					mini_view.setTag(button_view);
				}
				else {
					button_view.setVisibility(View.GONE);
					buttonless_view.setVisibility(View.VISIBLE);

					mini_view.setTag(buttonless_view);
				}
				two_button_view.setVisibility(View.GONE);

			}
			else {
				button_view.setVisibility(View.VISIBLE);
				buttonless_view.setVisibility(View.GONE);

				action_button.setVisibility(View.VISIBLE);
				// Re-enables the action button, since Setter.changeButtonVisiblity may have
				// disabled it.
				KeyAvailability.setKeyAvailability(action_button, true);
				close_button.setVisibility(View.GONE);

				mini_view.setTag(button_view);
				two_button_view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle args = getArguments();
		// The buzzer plays only before the first start; mStarted becomes true even without
		// arguments.
		if (args != null && !mStarted) {
			if (args.containsKey(ARGS_OPEN_BUZZER)) {
				Buzzer.play(args.getInt(ARGS_OPEN_BUZZER, 0));
			}
		}
		mStarted = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		Bundle args = getArguments();
		if (args != null) {
			// Clicks are ignored while the UI manager is untouchable.
			if(! getUIManager().isTouchable() ) {
				return;
			}

			// The first button of the two-button layout shares the single-button event and close
			// settings; the second uses the TWO_BUTTON keys.
			if(v.getId() == R.id.msg_action_button || v.getId() == R.id.msg_action_first_button) {
				onClickButton( (Enum<?>)args.getSerializable(ARGS_BUTTON_EVENTID)
						, args.getBundle(ARGS_EVENT_PARAMS)
						, args.getBoolean(ARGS_BUTTON_ISCLOSE, false)
						, args.getBoolean(ARGS_BUTTON_NOT_ACTION, false)
						);
			} else if(v.getId() == R.id.msg_action_two_button) {
				onClickButton( (Enum<?>)args.getSerializable(ARGS_TWO_BUTTON_EVENTID)
						, args.getBundle(ARGS_EVENT_PARAMS)
						, args.getBoolean(ARGS_TWO_BUTTON_ISCLOSE, false)
						, args.getBoolean(ARGS_TWO_BUTTON_NOT_ACTION, false)
						);
			} else if(v.getId() == R.id.msg_close_button || v.getId() == R.id.msg_close_button_on_button_view) {
				Logger.d(TAG, "msg_close_btn");
				// Original-size-unknown messages close directly; otherwise the button event is
				// sent with isClose false, which ends in hideSelf.
				if (args.containsKey(ARGS_ORIGNAL_SIZE_UNKNOWN_2LINE)) {
					closeSelf();
				} else {
					onClickButton( (Enum<?>)args.getSerializable(ARGS_BUTTON_EVENTID)
							, args.getBundle(ARGS_EVENT_PARAMS)
							, false
							, false
							);
				}
			} else if(v.getId() == R.id.msg_2line_mini) {
				// Tapping the mini view asks the UI manager to restore the dropdown.
				Buzzer.play();
				ParamSet ps = new ParamSet();
				ps.put("FRAGMENT", this);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_RESTORE_DROPDOWN, ps));
			}
		}
	}

	/**
	 * Plays the buzzer, sends the event if it is a GenericId, then does nothing (isNotAction),
	 * closes, or hides.
	 */
	private void onClickButton(Enum<?> button, Bundle bundle, boolean isClose, boolean isNotAction) {
		Buzzer.play();

		if (button instanceof GenericId) {
			ParamSet ps = new ParamSet();
			ps.put("FRAGMENT", this);
			ps.put("PARAM_BUNDLE", bundle);

			getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) button, ps));
		}
		if (!isNotAction) {
			if (isClose) {
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				} else {
					// Touch is turned off before closing so a second tap cannot start another
					// close.
					getUIManager().setTouchable(false);
					closeSelf();
				}
			} else {
				hideSelf();
			}
		}
	}
	
	@Override
	protected void onBackPressed() {
		// With both buttons shown, back acts as the left button; with only the right shown, as the
		// right; otherwise nothing happens.
		if (getView() != null) {
			View leftView = getView().findViewById(R.id.msg_action_first_button);
			View rightView = getView().findViewById(R.id.msg_action_two_button);
			if (leftView != null && leftView.isShown() && rightView != null && rightView.isShown()) {
				SmartAppFragment.Utils.doBackPressed(leftView);
			} else if (leftView != null && !leftView.isShown() && rightView != null && rightView.isShown()) {
				SmartAppFragment.Utils.doBackPressed(rightView);
			}
		}
	}

	private void closeSelf() {
		ParamSet ps = new ParamSet();
		ps.put("FRAGMENT", this);

		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, ps));

		if(!mRemainingMessageCheckSended){
			mRemainingMessageCheckSended = true;

			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CHECK_REMAINING_MESSAGE, ps));
		}
	}

	private void hideSelf() {
		ParamSet ps = new ParamSet();
		ps.put("FRAGMENT", this);

		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_HIDE_DROPDOWN, ps));
	}

	@Override
	protected GenericId[] getActions() {
		// Actions this fragment subscribes to; getActionReceiver returns null for any action not
		// in mUIEventMap.
		return new GenericId[] {
				UIEventId.UIEVENT_RESTORE_COMPLETED,
				UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE,
				};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mUIEventMap.get(action);
	}

	/**
	 * True when both button views exist and at least one of them is shown.
	 */
	public boolean checkDoBackPressed() {

		if (getView() != null) {
			View leftView = getView().findViewById(R.id.msg_action_first_button);
			View rightView = getView().findViewById(R.id.msg_action_two_button);
			if (leftView != null && rightView != null && (leftView.isShown() || rightView.isShown())) {
				return true;
			}
		}

		return false;
	}

}
