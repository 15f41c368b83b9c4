/*
 * Lets the user view and edit the email subject of a fax job setting. It swaps between a read-only
 * wrapped text view and an EditText that is shown while the soft keyboard is open. Touching the
 * subject area shows the editor and opens the keyboard. Done or Enter stores the text in the email
 * setting holder, swaps the views back and broadcasts a job-setting update. Incoming UI events
 * redraw from the stored subject only while the keyboard is closed. The tel line status and the
 * current job state decide whether the views are enabled.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.Utils;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxEmailSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;

/**
 * The Class RegistrationSubjectFragment.
 */
public class RegistrationSubjectFragment extends SmartAppCustomPanelFragment
		implements TextView.OnEditorActionListener, View.OnTouchListener {
	
	/** The Constant TAG. */
	private static final String TAG = "UI:SS:SbjtBodyFrg";

	/** The m subject layout. */
	View mLayoutSubject;
	
	/** The m img subject pict on. */
	ImageView mImgSubjectPictOn;
	
	/** The m subject edit. */
	EditText mSubjectEdit;
	
	/** The m subject view. */
	NoWordWrapTextView mSubjectView;
	
	/** The m filters. */
	private final InputFilter[] mFilters = new InputFilter[] {
			new InputFilterUtility.SjisInputFilter() 
	};
	
	/** Key input value (max 128byte). */
	/** メール件名の最大バイト数. */
	private static final int MAX_INPUT_BYTE = 128;

	/** The root view. */
	View mRootView;
	
	/**
	 * Starts as "idle", is replaced in onCreate from the UI manager and by CHANGE_STATE events,
	 * and makes isVeiwEnabled return false when it reports an on-hook handset.
	 */
	private String mTelLineStatus = "idle";

	/**
	 * New instance. 
	 * @return instance
	 */
	public static Fragment newInstance() {
		RegistrationSubjectFragment fragment = new RegistrationSubjectFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		FaxUIManager manager = (FaxUIManager) getUIManager();
		// Taken before onCreateView, so the first updateView uses the manager's current status
		// rather than the "idle" default.
		mTelLineStatus = manager.getCurTelLineStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		mRootView = inflater.inflate(R.layout.fragment_further_setting_subject_panel,
				container, false);

		mLayoutSubject = mRootView.findViewById(R.id.subject);
		mLayoutSubject.setOnTouchListener(this);

		mImgSubjectPictOn = (ImageView) mRootView
				.findViewById(R.id.subject_pict_on);

		mSubjectEdit = (EditText) mRootView.findViewById(R.id.subject_edit);
		mSubjectEdit.setOnEditorActionListener(this);
		mSubjectEdit.setOnTouchListener(this);

		mSubjectView = (NoWordWrapTextView) mRootView
				.findViewById(R.id.subject_view);
		mSubjectView.setOnEditorActionListener(this);
		mSubjectView.setOnTouchListener(this);

		mSubjectEdit.setFilters(mFilters);

		// The editor starts hidden; the wrapped text view shows the subject until a touch swaps
		// them.
		mSubjectEdit.setVisibility(View.INVISIBLE);
		mSubjectView.setVisibility(View.VISIBLE);
		mSubjectEdit.addTextChangedListener(new TextWatcher() {

			// Holds the start offset from the latest beforeTextChanged so that afterTextChanged
			// can pass it to Utils.getFixedString with the edited text.
			int currentStart = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				currentStart = start;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When Utils.isOverLength reports the text over MAX_INPUT_BYTE, the last character
				// of the whole text is dropped. The setText call runs this watcher again, so
				// trimming repeats one character at a time until the check passes.
				if (Utils.isOverLength(Utils.getFixedString(s, currentStart),
						MAX_INPUT_BYTE)) {
					mSubjectEdit.setText(mSubjectEdit.getText().toString()
							.substring(0, mSubjectEdit.getText().toString().length() - 1));

					// Puts the cursor back at the end of the shortened text after the replacement.
					mSubjectEdit.setSelection(mSubjectEdit.getText().toString().length());
				}
			}
		});

		updateView();

		return mRootView;
	}

	/**
	 * Update view.
	 * Update views, color, etc.
	 */
	void updateView() {
		// Reads the selected subject from the email setting holder. A non-empty subject is shown
		// at full alpha with the on-icon visible. A null or empty one shows the "subject off"
		// string at 0.7 alpha and hides the icon, so both views need resetting to full alpha when
		// editing starts.
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxEmailSettingDataHolder emailSetting = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
		
		// TelLine status and Loop notification display setting
		setViewEnabled(mLayoutSubject, isVeiwEnabled());
		setViewEnabled(mSubjectEdit, isVeiwEnabled());
		setViewEnabled(mSubjectView, isVeiwEnabled());
		
		String subject;
		//==============================================
		// Subject
		subject = emailSetting.getSelectedSubject();
		
		if (!TextUtils.isEmpty(subject)) {
			mSubjectEdit.setText(subject);
			mSubjectView.setTextWithWrap(subject);

			mSubjectEdit.setAlpha(1.0f);
			mSubjectView.setAlpha(1.0f);
			mImgSubjectPictOn.setVisibility(View.VISIBLE);
		} else {
			mSubjectEdit.setText(R.string.txid_fax_txsetting_btn_subject_off);
			mSubjectEdit.setAlpha(0.7f);
			mSubjectView.setTextWithWrap(null);
			mSubjectView.setText(R.string.txid_fax_txsetting_btn_subject_off);
			mSubjectView.setAlpha(0.7f);
			mImgSubjectPictOn.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false when the handset is on-hook. It also returns false when a jobs object reports
	 * stop-next-original-and-continue or a job state of PROCESSING or PENDING. Otherwise it
	 * returns true, including when the service or jobs object is missing.
	 */
	private boolean isVeiwEnabled() {
		if (!SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
			SmartFaxJobs jobs = getSmartFaxJobs();
			if (jobs != null) {
				if (jobs.isJobStopNextOriginalAndContinue() == true
						|| FaxJobState.PROCESSING.equals(jobs.getFaxJobState()) 
						|| FaxJobState.PENDING.equals(jobs.getFaxJobState())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * open SoftKeyboard.
	 */
	void openSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSubjectEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only subject_edit is handled, and it returns false even after committing so the editor's
		// default action handling still runs; any other view returns true.
		switch (v.getId()) {
		case R.id.subject_edit:
			// Either the IME Done action or an Enter key event commits the text.
			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				Logger.d(TAG, "onEditorAction() "
						+ "R.id.subject ***closeSkb()");
				getUIManager().closeSkb();

				SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
				FaxEmailSettingDataHolder emailSetting = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
				// The subject is stored before the update event is sent, so receivers that redraw
				// read the new value.
				emailSetting.setSelectedSubject(mSubjectEdit.getText().toString());
				mSubjectEdit.setVisibility(View.INVISIBLE);
				mSubjectView.setVisibility(View.VISIBLE);
				
				// Report the update of a setting
				ParamSet param = new ParamSet();
				// The update event carries an empty ParamSet.
				getUIManager().sendUIEvent(new UIEvent(getActivity(),
						FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
			}
			return false;
		default:
			return true;
		}
	}

	@Override
	protected GenericId[] getActions() {
		// These three events are resolved to receivers by getActionReceiver from the two maps
		// below.
		return new GenericId[] { 
				UIEventId.UIEVENT_CHANGE_STATE, 
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_FAX_RESET_OPERATION, };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The generic map is searched first and the fax map second; an action found in neither
		// yields null.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
			if (faxReceiver != null) {
				receiver = faxReceiver;
			}
		}
		return receiver;
	}

	/** The m ui event map. */
	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			// CHANGE_STATE event receiver
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent e) {
					// The status is replaced only when the manager accepts tel line changes; a
					// missing "TELLINE_STATE" key keeps the current value.
					ParamSet param = e.getParam();
					FaxUIManager fManager = (FaxUIManager)getUIManager();
					if(fManager.isReceiveTelLineStatusChange()){
						mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
					}
					// Skips redrawing before the view exists or while the keyboard is open,
					// because updateView would overwrite the text being typed with the stored
					// subject.
					if (getView() != null) {
						if(!getUIManager().isOpenSkb()){
							updateView();
						}
					}
				}
			});

		}
	};
	/** UIEvent processing of FAX applicaion-specific(Map) */
	private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// set UIEvent
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent e) {
					// Same keyboard check as the CHANGE_STATE receiver, so text being edited is
					// not replaced.
					if(!getUIManager().isOpenSkb()){
						updateView();
					}
				}
			});
			put(FaxUIEventId.UIEVENT_FAX_RESET_OPERATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent e) {
					// A reset only closes an open keyboard; it neither stores the typed text nor
					// swaps the views back.
					if(getUIManager().isOpenSkb()){
						getUIManager().closeSkb();
					}
				}
			});

		}
	};
	
	/*
	 * Touched process
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any of the three subject views opens the editor on ACTION_UP and returns false so their
		// own touch handling continues; other ids return true.
		Logger.d(TAG, "onTouch() " + v.getId());
		boolean ret = true;
		switch (v.getId()) {
		case R.id.subject:
		case R.id.subject_edit:
		case R.id.subject_view:
			SmartFaxService ast = (SmartFaxService) getUIManager().getAppService();
			SmartFaxPersonalize per = ast.getSmartFaxPersonalize();
			// In personalize EDIT mode the touch is consumed (ret stays true) and no editing
			// starts.
			if (per.getCustomState() == SmartFaxPersonalize.CustomState.EDIT) {
				break;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mSubjectEdit.setVisibility(View.VISIBLE);
				mSubjectView.setVisibility(View.INVISIBLE);
				mSubjectEdit.requestFocus();

				SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
				FaxEmailSettingDataHolder emailSetting = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
				// The "subject off" placeholder is cleared only when no subject is stored and the
				// keyboard is closed. A second touch during typing therefore does not erase what
				// was entered.
				if (( (emailSetting.getSelectedSubject() == null)
						|| (emailSetting.getSelectedSubject().length() == 0))
						&& !getUIManager().isOpenSkb()) {
					mSubjectEdit.setText("");
					mSubjectEdit.setAlpha(1.0f);
					mSubjectView.setText("");
					mSubjectView.setAlpha(1.0f);
				}

				Buzzer.onBuzzer(0);
				Logger.d(TAG, "onTouch() "
						+ "R.id.subject ***OpenSkb()");
				View subjectView = mRootView.findViewById(R.id.subject);
				// The editor is passed as the input target and the subject container as the second
				// view.
				getUIManager().openSkb(mSubjectEdit, subjectView, Integer.valueOf(1));
			}
			ret = false;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Gets the smart fax jobs.
	 *
	 * @return the smart fax jobs
	 */
	SmartFaxJobs getSmartFaxJobs() {
		// Returns null when there is no app service; the result is cast to SmartFaxJobs.
		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			return (SmartFaxJobs) service.getJobs();
		}
		return null;
	}
	public void startTimer(SmartAppReset.ResetStopReason reason) {
		// Does nothing if the app service or its reset object is missing.
		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			SmartAppReset r = service.getAppReset();
			if (r != null) {
				r.startTimer(reason);
			}
		}
	}

	public void stopTimer(SmartAppReset.ResetStopReason reason) {
		
		// Like startTimer, it does nothing if the app service or its reset object is missing.
		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			SmartAppReset r = service.getAppReset();
			if (r != null) {
				r.stopTimer(reason);
			}
		}
	}

}
