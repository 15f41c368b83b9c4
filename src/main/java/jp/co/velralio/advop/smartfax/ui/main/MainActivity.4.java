package jp.co.velralio.advop.smartfax.ui.main;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.onetouchjob.JobHistoryInfoService;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.LegacyFragment;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.address.AddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.auth.FaxAuthFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxComMessageFragment;
import jp.co.velralio.advop.smartfax.ui.history.HistoryTabFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ReceiveResultFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.SendResultFragment;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;

public class MainActivity extends SmartAppActivity implements FaxUIManager {

	private class HelpInfoListenerImpl implements HelpInfoListener {

		@Override
		public void onHelpInfoAsk() {
			// The keyword and error id are read inside the posted runnable on the handler's
			// thread, not on the thread that asked for help.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String help_kw = getKeyWord();
					String error_id = getErrorId();
					mHelpInfoReceiver.sendHelpInfoRes("fax", help_kw, error_id , null);
				}
			});
		}
	}

	private SmartAppCommand mAppStart;
	private FaxBaseFragment mFaxBaseFragment;
	private SmartFaxService mSmartApp;
	private LegacyFragment mLegacyFragment;
	private MessageFragment mMessageFragment;
	private FaxMessageFragment mFaxMessageFragment;
	private boolean mCreate;
	private boolean mStarted = false;
	private boolean mIsShortcutMode = false;
	private Bundle mBootParams = null;
	private Bundle mCallingParams = null;
	private boolean isBound = false;
	private boolean isResumed = false;
	private HelpInfoReceiver mHelpInfoReceiver;
	String mTelLineStatus = "idle";
    String mPendingTelLineStatus = "idle";
    private boolean mFirstCreate = false;
    private boolean mFirstBackkey = false;
    private boolean isIgnoreLaunchCount = false;
    private boolean isPendingLaunchCount = false;


	private static List<FaxServiceStateReason> CHANGE_LEGACY_REASON_LIST = new ArrayList<FaxServiceStateReason>();
	static {
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.COVER_OPEN);
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.MEDIA_JAM);
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.OTHER);
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.ADDRESSBOOK_REGISTRATION_SCREEN);
	}

	private static List<FaxServicePrintStatusReason> CHANGE_LEGACY_PRINT_REASON_LIST = new ArrayList<FaxServicePrintStatusReason>();
	static {
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.COVER_OPEN);
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.MARKER_WASTE_FULL);
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.MEDIA_JAM);
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.OTHER);
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.OTHER_OUTPUT_ERROR);
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.OUTPUT_AREA_FULL);
		CHANGE_LEGACY_PRINT_REASON_LIST.add(FaxServicePrintStatusReason.TONER_EMPTY);
	}

	/**
	 * Keyed by fragment class name and mapped to a string resource id; only the send and receive
	 * result screens have a help keyword.
	 */
	private final static Map<String, Integer> HELP_KEY_WORD_MAP = new HashMap<>();
	static {
		HELP_KEY_WORD_MAP.put(SendResultFragment.class.getName(), R.string.txid_fax_txresult_ttl);
		HELP_KEY_WORD_MAP.put(ReceiveResultFragment.class.getName(), R.string.txid_fax_rxresult_ttl);
	}

	private final static Map<String, Integer> HELP_ERROR_MSG = new HashMap<>();
	static {
		HELP_ERROR_MSG.put(FaxMessageId.MSG_FAX_NETWORK_ERROR.toString(), R.string.txid_fax_dialg_msg_check_network);
	}

    private ChildUIManager[] mChildUIManagers = null;

    private enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL
    }

    /**
     * Built as an anonymous EnumMap subclass, so every receiver holds a reference to this
     * activity.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mCallingParams == null) {
                        return;
                    }
                    FaxDestinationSettingDataHolder destSetting =
                            (FaxDestinationSettingDataHolder) getSmartAppApplication().getDestinationSettingDataHolder();
                    destSetting.reset();

                    // The pending calling parameters are cleared before use, so they are consumed
                    // once; a repeated event finds null and returns early.
                    Bundle callingParams = mCallingParams;
                    mCallingParams = null;

                    // A program number above zero takes precedence over job history. Zero, a
                    // negative number or a missing key falls through to the history string, and an
                    // empty history does nothing. Destinations are reset either way.
                    int progNo = callingParams.getInt("PROGRAM_NO", 0);
                    if (progNo > 0) {
                        requestCallProgram(progNo);
                    } else {
                        String history = callingParams.getString("INFO_JOB_DATA", null);
                        if (!TextUtils.isEmpty(history)) {
                            requestHistory(history);
                        }
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_CLICK_APP_FINISH, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
                    startActivity(intent);
                }
            });
            put(FaxUIEventId.UIEVENT_REQUEST_APPSTART, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // mStarted is cleared before the restart request so the state reads
                    // not-started while the new start command runs.
                    mStarted = false;
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_REQUEST_RESTART, null));

                    // carry the boot parameters of the previous start command over
                    ParamSet params = new ParamSet();
                    if (mAppStart != null) {
                        ParamSet oldParams = mAppStart.getParams();
                        // Only BOOT_PARAMS carries over from the previous start command. With no
                        // earlier command or no params, the new command starts with an empty
                        // ParamSet.
                        if (oldParams != null) {
                            params.put("BOOT_PARAMS", oldParams.get("BOOT_PARAMS"));
                        }
                    }
                    mAppStart = new SmartAppStartCommand(params);
                    mSmartApp.executeCommand(mAppStart);
                }
            });
            put(FaxUIEventId.UIEVENT_JOBSTOP_TXWAIT_LIST, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Dropdown and popup are closed and the base setting is reset before the
                    // confirm-sending-documents screen is shown; all-job-stop continues only after
                    // that screen is in place.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, new ParamSet()));
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_CLOSE_POPUPWINDOW, new ParamSet()));
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_RESET_BASE_SETTING, null));

                    ParamSet param = new ParamSet();
                    ConfirmSendingDocumentFragment fragment =
                            (ConfirmSendingDocumentFragment) ConfirmSendingDocumentFragment.newInstance();
                    fragment.setMatchMethod(ConfirmSendingDocumentFragment.MatchMethod.SENDING_DOCS);
                    param.put("FRAGMENT", fragment);
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_SHOW_BASE_SETTING, param));

                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_ALLJOBSTOP_CONTINUE, new ParamSet()));
                }
            });
            put(FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mSmartApp == null) {
                        Logger.i("MainAct", "UIEVENT_END_JOB_REMAINING_TIME mSmartApp null");
                        return;
                    }
                    SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
                    if (jobs == null) {
                        Logger.i("MainAct", "UIEVENT_END_JOB_REMAINING_TIME jobs null");
                        return;
                    }
                    // The wait screen appears only when the fax job is PROCESSING_STOPPED; any
                    // other state, or a missing service or job list, leaves the screen as is.
                    if (FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                        showPleaseWaitInCountDownTimeUp();
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    showCanNotPrintNowMessage();
                }
            });
        }
    };

    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
        {
            put(LocalUIEventId.UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    if (param == null) {
                        Logger.e("MainAct", "UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL: parameter error.");
                        return;
                    }
                    Bundle bundle = (Bundle) param.get("PARAM_BUNDLE");
                    if (bundle == null) {
                        Logger.e("MainAct", "UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL: parameter error:PARAM_BUNDLE");
                        return;
                    }
                    // A missing DIALOG_BUTTON reads as 0. Only buttons other than 0 and -1 drop
                    // the email TX result; a missing error code is passed as "".
                    int button = param.getInt("DIALOG_BUTTON", 0);
                    if (button != 0 && button != -1) {
                        String errorCode = bundle.getString("PARAM_VALIDATE_SMIME_ERROR_CODE", "");
                        eliminateEmailTxResult(errorCode);
                        Logger.i("MainAct", "validate dialog errorCode:" + errorCode);
                    }
                }
            });
        }
    };

    private ChildUIManager mChildUIManager1 = new ChildUIManager() {

        @Override
        public Fragment getCurrentFragment() {
            FragmentManager manager = getFragmentManager();

            // Tags are checked in a fixed order and the first match wins. The getting-config wait
            // screen takes precedence over legacy switching, then the count-down wait screen, then
            // the processing fragment.
            Fragment fragment = manager.findFragmentByTag("smartapp.pleasewaitgettingconfig");
            if(fragment==null) {
                fragment = manager.findFragmentByTag("smartapp.pleasewaitLegacySwitching");
                if(fragment==null) {
                    fragment = manager.findFragmentByTag("smartapp.pleasewaitInCountDownTimeUp");
                    if(fragment==null) {
                        // The processing fragment only counts while it is resumed; it is detached
                        // at creation, so finding it by tag alone is not enough.
                        fragment = manager.findFragmentByTag("FAX_PROCESSING_FRAGMENT");
                        fragment = (fragment!=null&&fragment.isResumed())? fragment : null;
                    }
                }
            }
            return fragment;
        }
    };

    private ChildUIManager mChildUIManager2 = new ChildUIManager() {

        @Override
        public Fragment getCurrentFragment() {
            Fragment fragment = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
            // Returns the tagged fragment or null; the conditional does not change the value.
            fragment = (fragment!=null)? fragment : null;

            return fragment;
        }
    };

    public Fragment getCurrentBaseFragment() {
        return mFaxBaseFragment.getCurrentFragment();
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i("MainAct", "onCreate()");
		// Passing null instead of the saved state keeps the framework from restoring old
		// fragments, so the transaction below always builds the full fragment set from scratch.
		super.onCreate(null);
        mBootParams = getIntent().getExtras();
		Logger.d("MainAct", "Boot bundle:" + mBootParams);
        setContentView(R.layout.smartapp_main);

        Intent jobHisttoryInfoService = new Intent(this,JobHistoryInfoService.class);
        startService(jobHisttoryInfoService);

        Intent service = new Intent(this, SmartFaxService.class);
		// isBound keeps the result of bindService so onDestroy unbinds only a connection that was
		// actually made.
		isBound = bindService(service, mServiceConnection, Service.BIND_AUTO_CREATE);

        mCreate = true;

        mTelLineStatus = getCurTelLineStatus();
        // Pending and current line status start out equal.
        mPendingTelLineStatus = mTelLineStatus;

		mHelpInfoReceiver = new HelpInfoReceiver(new HelpInfoListenerImpl());

		PopupFragment popup = (PopupFragment) PopupFragment.newInstance();
		Fragment faxProcessingFragment = FaxProcessingFragment.newInstance();
		mLegacyFragment = (LegacyFragment) LegacyFragment.newInstance("FAX");


		mFaxBaseFragment = (FaxBaseFragment) FaxBaseFragment.newInstance();
		mMessageFragment = (MessageFragment) FaxComMessageFragment.newInstance(MESSAGE_TAGS);

        FragmentManager manager = getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		trans.replace(R.id.smartapp_main_2line, mMessageFragment, "MessageFragment");
		trans.replace(R.id.smartapp_main_popupwindow, popup, "PopupFragment");
		mFaxMessageFragment = (FaxMessageFragment) FaxMessageFragment.newInstance();
		trans.add(mFaxMessageFragment, "MessageFragment");

		mIsShortcutMode = Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction());
		Logger.d("MainAct", "shortcutMode:" + mIsShortcutMode);
		// Shortcut mode adds only the message and popup fragments, so only those two act as child
		// UI managers.
		if (mIsShortcutMode) {
			mChildUIManagers = new ChildUIManager[] { mMessageFragment, popup };
		} else {
			trans.replace(R.id.smartapp_main_setting, mFaxBaseFragment, "BaseFragment");
			Fragment mTopFragment = AddressTopFragment.newInstance();
			trans.replace(R.id.smartapp_base_setting_container, mTopFragment, "TopFragment");

			trans.replace(R.id.smartapp_main_float, FloatFragment.newInstance(), "FloatFragment");
			trans.replace(R.id.smartapp_main_reset, new ResetFragment(), "ResetFragment");
			trans.replace(R.id.smartapp_main_drawer, HistoryTabFragment.newInstance(), "HistoryTabFragment");
			trans.add(OperationFragment.newInstance(), "OperationFragment");

			trans.replace(R.id.smartapp_main_preview, new ValidateSMIMEFragment());
			trans.add(mLegacyFragment, "LegacyFragment");

			trans.add(MenuFragment.newInstance(), "MenuFragment");

            trans.add(FaxAuthFragment.newInstance(), "AuthFragment");
            trans.add(AllJobStopFragment.newInstance(), "AllJobStopFragment");

            trans.replace(R.id.smartapp_main_processing, faxProcessingFragment, "FAX_PROCESSING_FRAGMENT");
            // The processing fragment is put in its container and then detached at once, so it
            // exists under its tag but shows nothing until it is attached again.
            trans.detach(faxProcessingFragment);

            mChildUIManagers = new ChildUIManager[] {
            		mMessageFragment, mChildUIManager1,
	                popup, mChildUIManager2, mFaxBaseFragment};
		}
		trans.commit();

        // Recomputed in onNewIntent, so the flag always reflects the most recent intent.
        isIgnoreLaunchCount = !checkIntentNotifyLaunch();

        mFirstCreate = true;

        // The flag comes from another package's shared preferences. If that package is not
        // installed, it falls back to false.
        try{
            Context friendContext = createPackageContext("jp.co.velralio.advop.settings2", CONTEXT_RESTRICTED);
	        SharedPreferences preference = friendContext.getSharedPreferences("world_read_shared", MODE_WORLD_READABLE);
	        mFirstBackkey = preference.getBoolean("ENABLE", false);
        }catch (PackageManager.NameNotFoundException e){
            Logger.e("MainAct", e.getLocalizedMessage());
            mFirstBackkey = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i("MainAct", "onNewIntent:" + intent);
		super.onNewIntent(intent);
        mBootParams = intent.getExtras();
        // setIntent makes getIntent return this intent from here on, so the launch check below
        // reads it rather than the boot intent.
        setIntent(intent);
        isIgnoreLaunchCount = !checkIntentNotifyLaunch();
		Logger.d("MainAct", "Boot bundle:" + mBootParams);
	}

	@Override
	protected void onDestroy() {
		Logger.i("MainAct", "onDestroy()");
		if (mSmartApp != null) {
			// 10 * 1000L is 10000, computed as a long.
			mSmartApp.continueService(10 * 1000L);
			mSmartApp.removeEventListener(mAppEventListener);

            if(isBound) {
                unbindService(mServiceConnection);
            }

			SmartFaxService smartApp = (SmartFaxService) ((SmartFaxApplication)getApplication()).getSmartAppService();
            smartApp.stopService();
            smartApp.stopSearchThread();

		}

		// The help receiver is unregistered whether or not the service was ever connected.
		mHelpInfoReceiver.unregisterApplicationContext();

		// Child managers are dropped before the superclass teardown runs.
		mChildUIManagers = null;
		super.onDestroy();
	}

    /**
     * isForce skips every check below. Otherwise launch is not notified when the intent asked to
     * ignore it or all jobs are stopped. mSmartApp must already be connected even when forced,
     * since it is used without a null check.
     */
    private void sendNotifyLaunch(boolean isForce) {

        if(isForce) {
            //do nothing
        } else if(isIgnoreLaunchCount) {
            Logger.i("MainAct", "Not need notify launch");
            return;
        } else {
			SmartFax smartFax = (SmartFax) mSmartApp.getApp();
            if(smartFax!=null && smartFax.isStateAllJobStop()) {
                Logger.d("MainAct", "sendNotifyLaunch All JobStop");
                return;
            }

            SmartAppSystem system = mSmartApp.getSystem();
            // With no system object the panel check is skipped and launch is notified.
            if(system!=null) {
                SmartAppSystem.PanelState state = system.getPanelState();

                // Panel state values above ON's are treated as display off. The notification is
                // then held back and marked pending rather than dropped.
                if(SmartAppSystem.PanelState.ON.getValue() < state.getValue()) {
                    Logger.i("MainAct", "Not need notify launch. lcd off");
                    isPendingLaunchCount = true;
                    return;
                }
            }
        }

        Logger.d("MainAct", "Notify launch call");
		SmartFaxApplication apli = (SmartFaxApplication) mSmartApp.getApplication();
        if (apli != null) {
            apli.notifyLaunch();
        }
        Logger.d("MainAct", "sendNotifyLaunch");
    }

}
