package jp.co.velralio.advop.smartfax.ui.main;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.LegacyFragment;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.ProgramFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxReset;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.common.FaxProgramFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageFragment;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.receive.FaxReceiveFragment;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;

public class MainActivity extends SmartAppActivity implements FaxUIManager {

	/**
	 * Records which case last sent UIEVENT_REQUEST_RESTART. In onResume later checks overwrite
	 * earlier ones, so AUTHENTICATION_OR_SPUP beats PROGRAM_ICON, which beats
	 * SERVICE_DISCONNECTED.
	 */
	private enum ShowPleasewaitReason {
		FAX_WIDGET, PROGRAM_ICON, SERVICE_DISCONNECTED, AUTHENTICATION_OR_SPUP
	}

	/**
	 * Start command
	 */
	private SmartAppCommand mAppStart;

	/**
	 * Fax Service
	 */
	private SmartFaxService mSmartApp;

	/**
	 * Fax Message fragment
	 */
	private FaxMessageFragment mFaxMessageFragment;


	/**
	 * Help Information Receiver
	 */
	private HelpInfoReceiver mHelpInfoReceiver;

	/**
	 * Application status
	 */
	private boolean mStarted = false;

	/**
	 * Holds the start runnable built in onResume when mSmartApp is still null, instead of running
	 * it then.
	 */
	private Runnable mStartAndConnected = null;
	private boolean mIsShortcutMode = false;
	private Bundle mBootParams = null;
	private Bundle mCallingParams = null;
	private boolean mIsOnline = false;
	private boolean isReservedShowReceiveFragment = false;
	private boolean isResumed = false;
	private boolean mIsCallProgramOrHistory = false;

	private boolean isIgnoreLaunchCount = false;
	private boolean isLoginOnChangeToLegacy = false;

	private ShowPleasewaitReason mShowPleasewaitReason = null;

	private boolean mIsOnlineOnResume = false;
	private Boolean mIsAuthRequiredOnResume = false;

	private LegacyFragment mLegacyFragment;

	/**
	 * Launch counts unless in shortcut mode, START_REASON is STATE_INFO, HIDE_ALERT_DIALOG or
	 * RETURN_FROM_LEGACY, or DO_NOT_COUNT_UP is true.
	 */
	private boolean checkIntentNotifyLaunch() {
		boolean ret = true;
		Intent intent = getIntent();
		Logger.d("MainAct", "checkIntentNotifyLaunch() ShortCutMode: "
				+ mIsShortcutMode);
		if (mIsShortcutMode) {
			ret = false;
		}
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// Either key alone enters this branch. With only DO_NOT_COUNT_UP, reason is null, and
			// the constant-first equals calls still return false.
			if (extras != null && (extras.containsKey("START_REASON") || extras.containsKey("DO_NOT_COUNT_UP"))) {
				Logger.d("MainAct", "checkIntentNotifyLaunch extras : " + extras);
				String reason = extras.getString("START_REASON");
				boolean doNotCountUp = extras.getBoolean("DO_NOT_COUNT_UP");
				Logger.v("MainAct", "checkIntentNotifyLaunch doNotCountUp : " + doNotCountUp);
				if ("STATE_INFO".equals(reason)
						|| "HIDE_ALERT_DIALOG".equals(reason)
						|| "RETURN_FROM_LEGACY".equals(reason) || doNotCountUp) {
					Logger.d("MainAct", "Intent Check Reason:" + reason);
					ret = false;
				}
			}
		}
		return ret;
	}

	private boolean isTransitionFromCheckStatus() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("START_REASON")) {
				String reason = extras.getString("START_REASON");
				if ("STATE_INFO".equals(reason)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The two alerts are exclusive. If both are shown, only the auto alert timer event is sent.
	 * mSmartApp must be non-null here.
	 */
	private void notifyTimerExpireEvent() {
		SmartFax app = (SmartFax)mSmartApp.getApp();
		SmartFaxService faxService = getFaxService();
		if (app.isShowAutoAlert() && faxService != null) {
			faxService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_AUTO_ALERT_TIMER, new ParamSet());
		} else if (app.isShowAutoResetAlert() && faxService != null) {
			faxService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_AUTO_RESET_ALERT_TIMER, new ParamSet());
		}
	}

	/**
	 * Check if the current status is job idling or initializing or not.
	 *
	 * @return job is idling or initializing
	 */
	private boolean isJobIdle() {
		// INITIALIZING counts as idle as well as IDLING.
		SmartAppJobs.JobsState state = mSmartApp.getJobs().getJobsState();
		boolean z;
		if ((!state.equals(SmartAppJobs.JobsState.IDLING))
		&& (!state.equals(SmartAppJobs.JobsState.INITIALIZING))) {
			z = false;
		} else {
			Logger.i("MainAct", "job Status is idle" + state);
			z = true;
		}
		return z;
	}
	/**
	 * Check if a dialog other than the authentication dialogs is showing.
	 *
	 * @return
	 */
	private boolean isShowingDialogExceptAuth() {
		boolean z = false;
		MessageFragment fragment = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_2line);
		if (fragment != null) {
			boolean isShowing = fragment.isShowingDialog();
			if (isShowing) {
				String[] tags = { "TAG_MESSAGE_AUTH_ERROR",
						"TAG_MESSAGE_AUTH_DIALOG" };
				// Returns false whenever the auth-tag query reports a showing dialog, even if
				// another dialog is also up.
				boolean isShowingAuth = fragment.isShowingDialog(tags);
				if (!isShowingAuth) {
					z = true;
				}
			}
		}
		return z;
	}

	/**
	 * Check if the showing fragment is program screen or not.
	 *
	 * @return
	 */
	private boolean isShowingProgramFragment() {
		Fragment fragment = getCurrentFragment();
		return fragment != null && fragment instanceof ProgramFragment;
	}

	/**
	 * Check if the legacy screen is showing.
	 *
	 * @return
	 */
	public boolean isShowingLegacy() {
		boolean isShowing = false;
		if (mLegacyFragment != null) {
			LegacyFragment.LegacyState state = mLegacyFragment.getState();
			Logger.i("MainAct", "LState: " + state);
			// Undefined states are logged and treated as not showing.
			switch (state) {
				case CREATE:
				case PAUSE:
				case RESUME:
					isShowing = false;
					break;
				case LEGACY:
				case ADDRESSBOOK_REGIST:
				case PENDING:
					isShowing = true;
					break;
				default:
					Logger.e("MainAct", "isShowingLegacy():undefined status.");
					break;
			}
		}
		return isShowing;
	}

	/**
	 * Check if the fax service reports an error level of ERROR or FATAL_ERROR.
	 *
	 * @return
	 */
	public boolean isLegacySwitching() {
		boolean z = false;
		// A null service, attribute set or error level counts as not switching.
		if (mSmartApp != null) {
			SmartFax fax = (SmartFax) mSmartApp.getApp();
			FaxServiceAttributeSet attr = fax.getServiceAttributeSet();
			if (attr != null) {
				FaxServiceOccuredErrorLevel error = (FaxServiceOccuredErrorLevel) attr.get(FaxServiceOccuredErrorLevel.class);
				if (error != null && (error == FaxServiceOccuredErrorLevel.ERROR || error == FaxServiceOccuredErrorLevel.FATAL_ERROR)) {
					z = true;
				}
			}
		}
		return z;
	}

	/**
	 * True when the launch counts or START_REASON is PRIORITY_APP_IN_PANELOFF, which applies even
	 * in shortcut mode. Always false while all jobs are stopped.
	 */
	public boolean isClearApliAuthentication() {
		boolean z = false;
		String reason = "";
		Intent intent = getIntent();
		Bundle extras = (intent == null ? null : intent.getExtras());
		if (extras != null && extras.containsKey("START_REASON")) {
			reason = extras.getString("START_REASON");
		}
		if (checkIntentNotifyLaunch() || ("PRIORITY_APP_IN_PANELOFF").equals(reason)) {
			if (mSmartApp != null) {
				SmartFax fax = (SmartFax) mSmartApp.getApp();
				if (fax != null && fax.isStateAllJobStop()) {
					Logger.d("MainAct", "sendNotifyLaunch All JobStop");
					return z;
				}
			}
			z = true;
		}
		return z;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}
	private void hideDialogs() {
		MessageFragment msgFrag = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_2line);
		// Dialogs are hidden, not dismissed, so their fragments stay registered under their tags.
		if (msgFrag != null && msgFrag.isShowingDialog()) {
			FragmentManager manager = getFragmentManager();
			for (String tag : FaxUIManager.MESSAGE_TAGS) {
				Fragment fragment = manager.findFragmentByTag(tag);
				if (fragment instanceof DialogFragment) {
					if (((DialogFragment) fragment).getDialog() != null) {
						((DialogFragment) fragment).getDialog().hide();
					}
				}
			}
		}
	}

	/**
	 * Called when the Activity is resumed.
	 */
	@Override
	protected void onResume() {
		Logger.i("MainAct", "onResume()");
		super.onResume();
		isResumed = true;

		MessageFragment msgFrag = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_2line);
		hideDialogs();
		if (!mIsShortcutMode) {
			mHelpInfoReceiver.sendAppStart();
		}

		checkOnReturnToLegacy();

		if (isHideHistoryWindow()) {
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, null));
		}
		setInvalidateLowerBanner(false, 2);

		Logger.v("MainAct", "isClearApliAuthentication: " + isClearApliAuthentication());
		if (isClearApliAuthentication()) {
			sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLEAR_AUTH_INFO, null));
		}
		if (isLegacySwitching()) {
			Logger.i("MainAct", "onResume()#occurredError");
			showPleaseWaitInLegacySwitching();
		} else {
			closePleaseWaitInLegacySwitching();
		}

		// Order matters. PROGRAM_NO is dropped before callCachedProgram so a refused program is
		// never loaded. getTotalCount for BOOT_PARAMS is read after callCachedProgram has run.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Logger.d("MainAct", "onResume runnable run");
				sendNotifyLaunch(false);
				isIgnoreLaunchCount = false;
				if (mBootParams != null
						&& mBootParams.containsKey("PROGRAM_NO")) {
					// A program call is refused with a buzzer while a job runs, a non-auth dialog,
					// the program screen or the legacy screen is showing. When this runs
					// synchronously, the removal also skips the PROGRAM_ICON restart below.
					if (!isJobIdle()
							|| isShowingDialogExceptAuth()
							|| isShowingProgramFragment()
                            || isShowingLegacy()) {
						Buzzer.play(1);
						Logger.i("MainAct", "cannot call program");
						mBootParams.remove("PROGRAM_NO");
					}
				}
				// Reset on every run so a previous resume's value does not carry over.
				mIsCallProgramOrHistory = false;
				if (isCallProgramOrHistory()) {
					mIsCallProgramOrHistory = true;
					resetTimer(null);
				}
				callCachedProgram();

				ParamSet command = new ParamSet();
				// Boot params go to the start command only when no destination is set yet.
				if (getTotalCount() == 0) {
					command.put("BOOT_PARAMS", mBootParams);
				}

				if (mBootParams != null) {
					if (mBootParams.containsKey("INFO_JOB_DATA")) {
						onStartHistory(mBootParams);
					}

					// Cleared on every run. Set only when the widget call must wait for the
					// service to load and start.
					isReservedShowReceiveFragment = false;
					if (mBootParams.containsKey("package_name") && mBootParams.getString("package_name").equals("jp.co.velralio.advop.faxinfo")) {
						if (mSmartApp.getApp().isLoaded() && mSmartApp.getApp().isStarted()) {
							Logger.v("MainAct", "from FaxWidget");
							onCalledbyFaxWidget();
						} else {
							// Show the receive screen later, once the service has started.
							isReservedShowReceiveFragment = true;
						}
					}
				}

				// Auth info is requested when a dialog is showing or a machine-setting-changed
				// message is pending.
				if ((msgFrag != null && msgFrag.isShowingDialog()) || (mFaxMessageFragment != null && mFaxMessageFragment.getPendingMachineSettingChangedMessage() != null)) {
					command.putBoolean("IS_GET_AUTH", true);
				}

                command.putBoolean("APPLICATION_DISPLAY", true);

				FaxConfigurationDataHolder configData = (FaxConfigurationDataHolder) getSmartAppApplication().getConfigurationDataHolder();
				// A disabled back key in the configuration forces 0, whatever canUseBackButton
				// returns.
				if (!configData.getEnableBackKey()){
					command.putInt("ENABLE_BACK_BUTTON", 0);
				} else {
					command.putInt("ENABLE_BACK_BUTTON", canUseBackButton());
				}

				mAppStart = new SmartAppStartCommand(command);
				mSmartApp.executeCommand(mAppStart);
			}
		};

		mStarted = false;

		if (mSmartApp != null) {
			SmartAppJobs jobs = mSmartApp.getJobs();
			jobs.setIsReadyReceiveAliStatus(false);

			SmartAppSystem system = mSmartApp.getSystem();
			// Not started or offline still runs the start runnable. It only adds a restart request
			// and hides the loading view first.
			if (!mSmartApp.getApp().isStarted()
					|| system.getOfflineMode() == SmartAppSystem.OfflineMode.CONDITIONAL_OFFLINE
					|| system.getOfflineMode() == SmartAppSystem.OfflineMode.OFFLINE) {
				mShowPleasewaitReason = ShowPleasewaitReason.SERVICE_DISCONNECTED;
				sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
				sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_HIDE_LOADING, null));
			}
			r.run();
		} else {
			mStartAndConnected = r;
		}

		if (mIsShortcutMode) {
			// This is shortcut boot.
			ParamSet param = new ParamSet();

			Fragment fragment = FaxProgramFragment.newInstance("call", "homeIcon");
			param.put("FRAGMENT", fragment);

			sendUIEvent(new UIEvent(this,
					UIEventId.UIEVENT_SHOW_POPUPWINDOW,
					param));
		}
		// If the runnable was deferred, PROGRAM_NO has not yet been checked or removed here.
		if( mBootParams != null && mBootParams.containsKey( "PROGRAM_NO" ) ) {
			mShowPleasewaitReason = ShowPleasewaitReason.PROGRAM_ICON;
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
		}
		FaxConfigurationDataHolder configData = (FaxConfigurationDataHolder) getSmartAppApplication().getConfigurationDataHolder();
		// These values are captured before mIsOnline is cleared below. mIsAuthRequiredOnResume is
		// null when there is no configuration data.
		mIsOnlineOnResume = mIsOnline;
		if (configData == null) {
			mIsAuthRequiredOnResume = null;
		} else {
			mIsAuthRequiredOnResume = configData.getAuthenticationRequired();
		}
		if (mIsOnline || (configData != null && configData.getAuthenticationRequired()) || (msgFrag != null && msgFrag.isShowingDialog()) || isHistoryShowing()) {
			mShowPleasewaitReason = ShowPleasewaitReason.AUTHENTICATION_OR_SPUP;
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
		}
		// mIsOnline is used once per resume.
		mIsOnline = false;

		if (isTransitionFromCheckStatus()) {
			notifyTimerExpireEvent();
		}
	}

	/**
	 * On return from legacy, goes to the home screen with APPLICATION_START_FAIL if the user was
	 * logged in when switching to legacy and the original login state is now off.
	 */
	private void checkOnReturnToLegacy() {
		if (mSmartApp != null) {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null && extras.containsKey("START_REASON")) {
					String reason = extras.getString("START_REASON");
					if ("RETURN_FROM_LEGACY".equals(reason)) {
						AuthSettingDataHolder auth = mSmartApp.getAuthSettingDataHolder();
						if (isLoginOnChangeToLegacy && !auth.isLoginStateOrig()) {
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
							startActivity(homeIntent);
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing while a job id exists. Otherwise it blocks touch, requests restart, closes
	 * dialogs, resets, then shows the receive screen.
	 */
	public void onCalledbyFaxWidget() {
		SmartFaxJobs job = (SmartFaxJobs)mSmartApp.getJobs();
		if (job.getJobId() != null) {
			Logger.i("MainAct", "job processing ,soreturn");
		} else {
			setTouchable(false);
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
			mShowPleasewaitReason = ShowPleasewaitReason.FAX_WIDGET;
			closeDialogMessages();
			sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, null));

			ParamSet param = new ParamSet();
			param.put("FRAGMENT", FaxReceiveFragment.newInstance());
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_BASE_SETTING, param));

			//authentication
			AuthSettingDataHolder authSetting = ((SmartFaxApplication) mSmartApp.getApplication()).getAuthSettingDataHolder();
			if (mBootParams != null) {
				// Removed so a later resume does not repeat the widget handling.
				mBootParams.remove("package_name");
			}

			if (authSetting != null) {
				authSetting.setStoredDocUserAccess(false);
			}
			SmartFaxService service = (SmartFaxService) ((SmartFaxApplication) getApplication()).getSmartAppService();
			service.executeCommand(new SmartAppCommand(SmartFaxCmdId.REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS));
		}
	}

	/**
	 * Call program for call
	 */
	private void callCachedProgram() {

		// The cache is deleted before the load, so after a delete the load sees no entry for that
		// number.
		if (mBootParams != null) {
			boolean isProgramCall = mBootParams.containsKey("PROGRAM_NO");

			// プログラムキャッシュ呼び出しの場合
			if (isProgramCall) {
				//プログラムキャッシュを削除
				if (needsDeleteCache()) {
					SmartAppModeSave modeSave = mSmartApp.getModeSave();
					// PROGRAM_NOのキャッシューの削除を行う
					int programNo = mBootParams.getInt("PROGRAM_NO", 0);
					modeSave.delete(programNo);
				}

				// No destination set yet
				if (getTotalCount() == 0) {
					SmartAppModeSave modeSave = mSmartApp.getModeSave();
					int programNo = mBootParams.getInt("PROGRAM_NO", 0);
					ParamSet result = modeSave.loadProgramCache(programNo);

					// A missing RESULT_CODE reads as -1 and nothing is applied.
					int resultCode = result.getInt("RESULT_CODE", -1);
					if (resultCode != -1) {
						updateProgramResult(result);
					}
				} else {
					// プログラムを呼び出さない
					mCallingParams = new Bundle(mBootParams);
					mBootParams.remove("PROGRAM_NO");

					//プログラム手動取消時通知メッセージを出力
					ParamSet messageParam = new ParamSet();
					messageParam.put("ORIGINAL_MSG", MessageId.MSG_FAX_PROGRAM_DEST_WILL_BE_CANCELLED);
					sendUIEvent(new UIEvent(this,
							FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
							messageParam));
				}
			}
		}
	}

	/**
	 * The cache is deleted on a startup reset, or when personalize state is EDIT or DEFAULT.
	 */
	private boolean needsDeleteCache() {
		boolean z;
		SmartFaxReset reset = (SmartFaxReset)mSmartApp.getAppReset();
		if (reset.isStartupReset()) {
			z = true;
		} else {
			SmartFaxPersonalize personalize = ((SmartFaxService)getAppService()).getSmartFaxPersonalize();
			SmartFaxPersonalize.CustomState state = personalize.getCustomState();
			z = state == SmartFaxPersonalize.CustomState.EDIT ||
					state == SmartFaxPersonalize.CustomState.DEFAULT;
		}
		return z;
	}

	/**
	 * Get the total count of the destinations.
	 *
	 * @return the total count of destinations
	 */
	public int getTotalCount() {
			int i;
			if (isOnhookOrHandSet()) {
				i = TextUtils.isEmpty(getDialNumber()) ? 0 : 1;
			} else {
				FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) getSmartAppApplication().getDestinationSettingDataHolder();
				i = destSetting.getDestinationNum();
			}
			return i;
	}

}
