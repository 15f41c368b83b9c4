package jp.co.velralio.advop.smartfax.ui.main;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppEventListener;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.history.HistoryListFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;

/**
 * Main activity of the fax application. Holds the table of event listeners
 * that react to application events by updating state and sending UI events.
 */
public class MainActivity extends SmartAppActivity implements FaxUIManager {

    /**
     * Background color of the setting area while editing
     */
    private static final int BACK_GROUND_COLOR_EDIT = Color.parseColor("#777777");

    /**
     * Background color of the setting area while idle
     */
    private static final int BACK_GROUND_COLOR_IDLE = Color.parseColor("#cccccc");

    /**
     * Application layer commands
     */
    private SmartAppCommand mAppStart;

    /**
     * SmartAppService
     */
    private SmartFaxService mSmartApp = null;

    /**
     * Application start state
     */
    private boolean mStarted = false;

    /**
     * Latest service attributes, replaced on every app-state and job-state event.
     */
    private FaxServiceAttributeSet mFaxAttributes = null;

    /**
     * When true, the getting-config wait dialog is closed as soon as app info arrives, whatever
     * the login setting.
     */
    private boolean mIsShortcutMode = false;

    /**
     * Boot parameters kept until the address book reload uses them to restart with PROGRAM_NO,
     * then set to null.
     */
    private Bundle mCallingParams = null;

    /**
     * Set when the device comes back online while this activity is not resumed.
     */
    private boolean mIsOnline = false;

    /**
     * Together with isHandsetDialMode, decides whether an APP_RESET_DF reset is applied. It is
     * applied only when this is true and handset dial mode is false.
     */
    private boolean isResetByOriginalRemoved = true;

    private boolean isHandsetDialMode = true;

    /*
     * Variables for displaying the please wait dialog when the Count down time-up.
     */
    private Fragment mPleaseWaitInCountDownTimeUpFragment = null;

    /* Check sate at the time of the other transmission jobs begin */
    private boolean isGettingStantbyList = false;

    /**
     * True when the last address book update was sent as a background update.
     */
    private boolean isUpdateAddressbook = false;

    /**
     * True while a launch notification waits for the panel to turn on.
     */
    private boolean isPendingLaunchCount = false;

    /*
     * Map between service event and service event listener
     */
    private Map<SmartAppEventId, SmartAppEventListener> mSmartAppEventMap =
            new EnumMap<SmartAppEventId, SmartAppEventListener>(
                    SmartAppEventId.class) {
                {
                    // Each entry binds one service event to its handler. Most handlers forward the
                    // bundle to the UI as UIEVENT_CHANGE_STATE, sometimes after adding keys to it.
                    // The map is filled in an instance initializer of an anonymous EnumMap
                    // subclass, so every listener keeps a reference to this activity.
                    put(SmartAppEventId.EVENT_CHANGE_APPSTATE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct", "EVENT_CHANGE_APPSTATE:"
                                            + bundle);
                                    // The latest service attributes are stored before doChangeMode
                                    // runs. The same object is then used to build the alert dialog
                                    // info and is put back into the bundle as APP_STATE.
                                    mFaxAttributes = (FaxServiceAttributeSet) bundle
                                            .get("APP_STATE");
                                    doChangeMode(bundle);
                                    bundle.putParamSet("ALERT_DIALOG",
                                            getAlertDialogInfo(mFaxAttributes));
                                    bundle.put("APP_STATE", mFaxAttributes);
                                    // APPSTARTED lets UI handlers ignore state changes that arrive
                                    // before the app has finished starting.
                                    bundle.putBoolean("APPSTARTED", mStarted);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    put(SmartAppEventId.EVENT_INVALID_APPLICATION,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct", "EVENT_INVALID_APPLICATION:"
                                            + bundle);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct",
                                            "EVENT_NOTIFY_FOREGROUNDAPP:"
                                                    + bundle);
                                    // The foreground-app check runs before the state change goes
                                    // to the UI, so the UI sees any state it sets.
                                    checkInvalidateForegroundApp(bundle);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOBSTATE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct",
                                            "EVENT_NOTIFY_JOBSTATE:" + bundle);
                                    mFaxAttributes = (FaxServiceAttributeSet) bundle
                                            .get("APP_STATE");
                                    FaxJobAttributeSet job_attr = (FaxJobAttributeSet) bundle
                                            .get("JOB_STATE");
                                    // The please-wait dialog shown on countdown time-up is only
                                    // checked for closing while it exists. Each job state update
                                    // is a chance to dismiss it.
                                    if (mPleaseWaitInCountDownTimeUpFragment != null) {
                                        Logger.i("MainAct",
                                                "pleaseWaitInCountDownTimeUpFragment: exist");
                                        checkClosePleaseWaitInCountDownTimeUp();
                                    }
                                    bundle.putParamSet("ALERT_DIALOG",
                                            getAlertDialogInfo(mFaxAttributes));
                                    // The job attributes are read before the alert info is added
                                    // and then put back under the same key, so the UI event
                                    // carries JOB_STATE together with ALERT_DIALOG.
                                    bundle.put("JOB_STATE", job_attr);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOBERROR,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct",
                                            "EVENT_NOTIFY_JOBERROR:" + bundle);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOBSSTATE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct",
                                            "EVENT_NOTIFY_JOBSSTATE:" + bundle);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                    // The UI receives the jobs state first. Only then is the
                                    // countdown please-wait dialog closed, and only when all jobs
                                    // are idling.
                                    SmartAppJobs.JobsState jobstate = (SmartAppJobs.JobsState) bundle.get("STATE");
                                    if (jobstate == SmartAppJobs.JobsState.IDLING) {
                                        closePleaseWaitInCountDownTimeUp();
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOBEND,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct", "EVENT_NOTIFY_JOBEND");
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOBTRUNCATE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct", "EVENT_NOTIFY_JOBTRUNCATE");
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });

                    put(SmartAppEventId.EVENT_NOTIFY_RESET,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct", "EVENT_NOTIFY_RESET" + bundle);
                                    // The custom 2-line message is closed for every reset
                                    // notification, even when the reset itself is skipped below.
                                    close2lineMessageCustom();
                                    // A null bundle, or one whose RESET_REASONS value is not a
                                    // Set, skips every check below and falls through to the
                                    // unconditional reset at the end of this method.
                                    if (bundle != null
                                            && bundle.get("RESET_REASONS") instanceof Set) {
                                        @SuppressWarnings("unchecked")
                                        Set<SmartAppReset.ResetReason> resetReasons = (Set<SmartAppReset.ResetReason>) bundle
                                                .get("RESET_REASONS");
                                        // Looked up before the reason checks. It is only needed
                                        // for the APP_TRANSITION skip rule.
                                        MessageFragment current2lineFragment = (MessageFragment) getFragmentManager().findFragmentById(
                                                        R.id.smartapp_main_2line);
                                        // SCAN_END wins over every other reason. When it is
                                        // present the reset runs at once, even if logout, DF or
                                        // transition reasons are also in the set.
                                        if (resetReasons != null
                                                && resetReasons.contains(SmartAppReset.ResetReason.SCAN_END) == true) {
                                            reset(bundle);
                                            return;
                                        } else if (resetReasons != null
                                                && resetReasons.contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED) == true) {
                                            // A charge-unit change on its own ends handling here
                                            // with no reset. Any reasons checked after this point
                                            // never see it as the deciding reason.
                                            return;
                                        }
                                        SmartFaxService app = mSmartApp;
                                        SmartFaxApplication smartapp = (SmartFaxApplication) app
                                                .getApplication();
                                        AuthSettingDataHolder holder = smartapp
                                                .getAuthSettingDataHolder();
                                        // conditions when this event should not
                                        // handled
                                        if ((resetReasons != null && (resetReasons
                                                .contains(SmartAppReset.ResetReason.APP_RESET_LOGOUT) == true || resetReasons
                                                .contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED) == true)
                                                && (holder.getUserCode() != null && !holder
                                                        .getUserCode().equals("")))
                                                || (resetReasons != null
                                                        && resetReasons.contains(SmartAppReset.ResetReason.APP_RESET_DF) == true
                                                        && (!isResetByOriginalRemoved || isHandsetDialMode)
                                                ||
                                                (resetReasons != null
                                                        && resetReasons.contains(SmartAppReset.ResetReason.APP_TRANSITION) == true
                                                        && current2lineFragment
                                                                .isShowingDialog() == true))
                                                )
                                        {
                                            // No reset happens in three cases. First, a logout or
                                            // charge-unit change while the auth holder has a
                                            // non-empty user code. Second, an APP_RESET_DF reset
                                            // unless it came from the original being removed
                                            // outside handset dial mode. Third, an APP_TRANSITION
                                            // while the 2-line message fragment is showing a
                                            // dialog. The fragment is only dereferenced when
                                            // APP_TRANSITION is present, because || and &&
                                            // short-circuit.
                                            return;
                                        }
                                        else if ((resetReasons != null && resetReasons.contains(SmartAppReset.ResetReason.PANEL_OFF) == true)) {
                                            SmartFaxService app2 = (SmartFaxService) mSmartApp;
                                            /* determine whether jobsstate is idling or not */
                                            SmartFaxJobs jobs = (SmartFaxJobs) app2.getJobs();
                                            SmartAppJobs.JobsState jobstate = jobs.getJobsState();
                                            // After PANEL_OFF, the reset is dropped while any job
                                            // is not idling. This keeps a running or pending job's
                                            // screen in place when the panel goes dark.
                                            if(jobstate != SmartAppJobs.JobsState.IDLING) {
                                            	return;
                                    }
                                        }
                                    }
                                    // Reached when no skip rule matched, including when the bundle
                                    // held no usable reason set.
                                    reset(bundle);
                                }

                                private void reset(ParamSet bundle) {
                                    // The unknown-original-size 2-line message is closed before
                                    // the reset click is sent, so the reset handler never runs
                                    // with that message still open.
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE,
                                            bundle));
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
                                            bundle));
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // All dialogs are closed before deciding between a program
                                    // restart and showing the program, so neither path opens over
                                    // a stale dialog.
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_CLOSE_ALL_DIALOG,
                                            new ParamSet()));
                                    // if PROGRAM_NO exist, then call to load
                                    // program else will load the normal program
                                    if (mCallingParams != null
                                            && mCallingParams
                                                    .containsKey("PROGRAM_NO")) {
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_REQUEST_RESTART,
                                                null));
                                        if (mSmartApp != null
                                                && mCallingParams != null) {
                                            // mStarted is cleared before the new start command
                                            // runs, so events that read APPSTARTED report not
                                            // started until the restart completes.
                                            mStarted = false;
                                            ParamSet param = new ParamSet();
                                            param.put("BOOT_PARAMS",
                                                    mCallingParams);
                                            mAppStart = new SmartAppStartCommand(
                                                    param);
                                            mSmartApp.executeCommand(mAppStart);
                                            // The calling parameters are used once. Clearing them
                                            // sends any later address book reload to the
                                            // normal-program branch.
                                            mCallingParams = null;
                                        }
                                    } else {
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                FaxUIEventId.UIEVENT_SHOW_PROGRAM_AFTER_ALL_CHANGE,
                                                null));
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // AdministratorAuthCheck
                                    Logger.i("MainAct", "EVENT_NOTIFY_CHANGE_CHARGE:"
                                            + bundle);
                                    SmartFaxService app = (SmartFaxService) mSmartApp;
                                    SmartFaxJobs jobs = (SmartFaxJobs) app
                                            .getJobs();
                                    SmartAppJobs.JobsState jobstate = jobs.getJobsState();
                                    // The auth check is sent only when jobs are idling and the
                                    // activity is resumed. In any other state this charge-change
                                    // notice is dropped, not queued.
                                    if (jobstate == SmartAppJobs.JobsState.IDLING
                                            && isResumed_2()) {
                                        sendUIEvent(new UIEvent(MainActivity.this,
                                                FaxUIEventId.UIEVENT_AUTH_CHECK,
                                                bundle));
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // Offline hides the option menu and shows both a wait dialog
                                    // and the loading overlay. Online reverses them in the same
                                    // order. A bundle that reports neither change is ignored.
                                    if (SmartAppSystem.isChangeOffline(bundle)) {
                                        hideOptionMenu();
                                        showPleaseWait("smartapp.pleasewaitOffline");
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                FaxUIEventId.UIEVENT_SHOW_LOADING, null));
                                    } else if (SmartAppSystem
                                            .isChangeOnline(bundle)) {
                                        // The offline wait dialog is closed by the same key used
                                        // to show it.
                                        closePleaseWait("smartapp.pleasewaitOffline");
                                        showOptionMenu();
                                        // When the device comes back online while this activity is
                                        // not resumed, dialogs are closed and mIsOnline records
                                        // the pending online change.
                                        if (!isResumed_2()) {
                                            closeDialogMessages();
                                            Logger.v("MainAct", "activity is not resumed");
                                            mIsOnline = true;
                                        }
                                        SmartFax app = (SmartFax) mSmartApp.getApp();
                                        // Loading is hidden only when the app info is already
                                        // LOADED. Otherwise it stays visible until
                                        // EVENT_CHANGE_APPINFO hides it.
                                        if(app.getAppInfoState() == SmartApp.AppInfoState.LOADED) {
                                            sendUIEvent(new UIEvent(
                                                        MainActivity.this,
                                                        FaxUIEventId.UIEVENT_HIDE_LOADING, null));
                                        }
                                        UIEvent intent = new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_CHANGE_STATE,
                                                bundle);
                                        sendUIEvent(intent);
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_CHANGE_APPINFO,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.v("MainAct", "EVENT_CHANGE_APPINFO");
                                    // The no-argument Handler binds to the calling thread's
                                    // Looper, so this listener must run on a thread that has one.
                                    // checkAppState runs after the current event has finished
                                    // dispatching, not inside it.
                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkAppState();
                                        }
                                    });
                                    AuthSettingDataHolder authHolder = mSmartApp.getAuthSettingDataHolder();
                                    // The getting-config wait dialog is closed here only when user
                                    // login is not in use or the app runs in shortcut mode.
                                    // Otherwise it stays open for a later step to close.
                                    if (!authHolder.isFunctionAvailableUserLogin()
                                            || mIsShortcutMode) {
                                        closePleaseWaitGettingConfig();
                                    }
                                    // Loading is hidden before the address book is shown, so the
                                    // address book is not drawn under the loading overlay.
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_HIDE_LOADING, null));
                                    showAddressBook();
                                }
                            });
                    put(SmartAppEventId.EVENT_INVALID_APPINFO,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_HIDE_LOADING, null));
                                    closePleaseWaitGettingConfig();
                                    // checkAppState is scheduled only when checkFaxLinkError
                                    // returns false.
                                    boolean chack = checkFaxLinkError(bundle);
                                    if (!chack) {
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkAppState();
                                            }
                                        });
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE, new SmartAppEventListener() {

                        @Override
                        public void onReceiveEvent(GenericId eventId, ParamSet bundle) {
                            // The dialog close, wait dialog and restart request happen only while
                            // the activity is resumed. UIEVENT_CHANGE_APPINFO below is sent in
                            // either case.
                            if(isResumed_2()) {
                                closeDialogMessages();
                                showPleaseWaitGettingConfig();
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_REQUEST_RESTART, null));
                            }
                            UIEvent intent = new UIEvent(
                                    MainActivity.this,
                                    FaxUIEventId.UIEVENT_CHANGE_APPINFO,
                                    bundle);
                            sendUIEvent(intent);
                        }
                    });
                    put(SmartAppEventId.EVENT_REBOOT_COMPLETED,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // After a reboot the getting-config wait dialog is shown. It
                                    // is closed when app info becomes valid or invalid.
                                    showPleaseWaitGettingConfig();
                                }
                            });
                    put(SmartAppEventId.EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // A null bundle is ignored. The CONFIG_CHANGE_SETTING value
                                    // defaults to 0 when absent and is only logged.
                                    if (bundle != null) {
                                        int settingChange = bundle
                                                .getInt("CONFIG_CHANGE_SETTING", 0);
                                        Logger.d("MainAct",
                                                "Change setting by remote:"
                                                        + settingChange);
                                        bundle.putBoolean("APPSTARTED",
                                                mStarted);
                                        UIEvent uievent = new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_CHANGE_STATE,
                                                bundle);
                                        sendUIEvent(uievent);
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_STARTUP_CHANGE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct",
                                            "EVENT_NOTIFY_STARTUP_CHANGE");
                                    updateOptionMenu();
                                    UIEvent uievent = new UIEvent(MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE, bundle);
                                    sendUIEvent(uievent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOB_STOP, new SmartAppEventListener() {
                        @Override
                        public void onReceiveEvent(GenericId eventId, ParamSet bundle) {
                            Logger.d("MainAct", "EVENT_NOTIFY_JOB_STOP");
                            // A job-stop notice from the service is handled exactly like a press
                            // of the stop button.
                            UIEvent uievent = new UIEvent(MainActivity.this,UIEventId.UIEVENT_CLICK_STOPBUTTON, bundle);
                            sendUIEvent(uievent);
                        }
                    });

                    put(SmartAppEventId.EVENT_NOTIFY_OWNER_JOB_STOP,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct",
                                            "EVENT_NOTIFY_OWNER_JOB_STOP");
                                    // isGettingStantbyList stops a second transmission-wait
                                    // command from being issued while one is outstanding. It is
                                    // set before executing, and nothing in this listener sets it
                                    // back to false.
                                    if (isShowableTxWaitScr()
                                            && !isGettingStantbyList
                                            && isTouchableInProcessingAndPending()) {
                                        isGettingStantbyList = true;
                                        SmartAppCommand command = new SmartAppTxWaitCommand();
                                        SmartFaxApplication app = (SmartFaxApplication) getApplication();
                                        SmartFaxService faxApp = (SmartFaxService) app
                                                .getSmartAppService();
                                        if (faxApp != null) {
                                            faxApp.executeCommand(command);
                                        }
                                    }
                                }
                            });

                    put(SmartAppEventId.EVENT_CHANGE_ADDRESSBOOK,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct",
                                            "EVENT_CHANGE_ADDRESSBOOK");
                                    // The address book update is sent either way. When the app is
                                    // not started or not resumed, it is marked BACKGROUND and
                                    // isUpdateAddressbook records that a foreground update is
                                    // still owed.
                                    if (mStarted && isResumed_2()) {
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
                                                bundle));
                                        isUpdateAddressbook = false;
                                    } else {
                                        bundle.putBoolean("BACKGROUND", true);
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
                                                bundle));
                                        isUpdateAddressbook = true;
                                    }
                                }
                            });

                    put(SmartAppEventId.EVENT_GET_AUTH_STATE_COMPLETE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // A completed auth-state query and a login or logout both make
                                    // the fax settings re-check themselves against the new login
                                    // state.
                                    SmartFaxApplication smartapp = (SmartFaxApplication) getSmartAppApplication();
                                    FaxSettingDataHolder faxDataHolder = smartapp
                                            .getFaxSettingDataHolder();
                                    faxDataHolder
                                            .checkSettingOnLoginStateChanged();
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    if (mSmartApp == null) {
                                        Logger.i("MainAct", "mSmartApp is null");
                                    } else {
                                        SmartFaxService app = mSmartApp;
                                        SmartFaxApplication smartapp = (SmartFaxApplication) app
                                                .getApplication();
                                        AuthSettingDataHolder holder = smartapp
                                                .getAuthSettingDataHolder();
                                        Logger.v("MainAct",
                                                "MainActivity received LOGINLOGOUT");
                                        // Clearing isAuthChecked makes the next auth check run
                                        // again after any login or logout.
                                        holder.isAuthChecked = false;

                                        // The auth-error message is closed when nobody is logged
                                        // in, or when a non-administrator is logged in under user
                                        // login. For a logged-in administrator it stays open.
                                        if (holder.isLoginState() == false
                                                || (holder.isMachineAdministrator() == false 
                                                && holder.isFunctionAvailableUserLogin() == true)) {
                                            closeOriginalMessage("TAG_MESSAGE_AUTH_ERROR");
                                            Logger.v("MainAct",
                                                    "LOGINLOGOUT > CloseDialogs");
                                        }
                                        // The machine-setting message is closed on every login or
                                        // logout, whatever the auth state.
                                        closeOriginalMessage("MESSAGE_MATCHINE_SETTING");
                                        SmartFaxApplication smartapp2 = (SmartFaxApplication) getSmartAppApplication();
                                        FaxSettingDataHolder faxDataHolder = smartapp2
                                                .getFaxSettingDataHolder();
                                        faxDataHolder.checkSettingOnLoginStateChanged();
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_SHUTDOWN_READY,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct",
                                            "EVENT_NOTIFY_SHUTDOWN_READY");
                                    // The activity finishes once the service reports it is ready
                                    // to shut down.
                                    finish();
                                }
                            });
                    put(SmartAppEventId.EVENT_DISPLAY_HOME,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct", "EVENT_DISPLAY_HOME");
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_DISPLAY_HOME,
                                            bundle));
                                }
                            });
                    put(SmartAppEventId.EVENT_CHANGE_PANELSTATE, new SmartAppEventListener() {
                        @Override
                        public void onReceiveEvent(GenericId eventId, ParamSet bundle) {
                            Logger.i("MainAct", "EVENT_CHANGE_PANELSTATE");
                            boolean isPanelOn = SmartAppSystem.isChangePanelOn(bundle);
                            // A launch notification deferred while the panel was off is sent once,
                            // on the first panel-on change. The flag is cleared before sending so
                            // a repeated panel-on event does not send it again.
                            if (isPanelOn && isPendingLaunchCount) {
                                isPendingLaunchCount = false;
                                sendNotifyLaunch(true);
                            }
                        }
                    });

                    put(SmartAppEventId.EVENT_CHANGE_AUTH_STATE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct",
                                            "EVENT_CHANGE_AUTH_STATE");
                                    AuthSettingDataHolder authSettingDataHolder = mSmartApp
                                            .getAuthSettingDataHolder();
                                    // push EVENT_CHANGE_AUTHSTATE to UI layer
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_AUTH_STATE,
                                            null));
                                    // The history screen is closed only when nobody is logged in
                                    // and user login is not available.
                                    if (!authSettingDataHolder.isLoginState() 
                                            && !authSettingDataHolder.isFunctionAvailableUserLogin()) {
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN,
                                                null));
                                    }
                                    // The history popup is opened only if it should be shown and
                                    // is not already showing, so repeated auth changes do not
                                    // stack popups.
                                    if (isShowHistoryWindow()
                                            && !isHistoryShowing()) {
                                        
                                        Logger.d("MainAct",
                                                "[JobHistory]showHistoryWindow");
                                        Fragment fragment = HistoryListFragment.newInstance();
                                        ParamSet hstParam = new ParamSet();
                                        hstParam.put("FRAGMENT", fragment);
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                                hstParam));
                                    }
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_UPDATE_CUSTOM_STATE, new SmartAppEventListener() {
                        @Override
                        public void onReceiveEvent(GenericId eventId, ParamSet bundle) {
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    FaxUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, bundle));
                            // Touch is re-enabled before the custom state is applied, whatever
                            // that state is.
                            setTouchable(true);
                            SmartFaxService smartFaxService = (SmartFaxService) getAppService();
                            SmartFaxPersonalize personalize = smartFaxService.getSmartFaxPersonalize();
                            View baseSettingView = findViewById(R.id.smartapp_main_setting);
                            switch (personalize.getCustomState()) {
                            case IDLE:
                                // In IDLE the setting area is pinned to full width and its current
                                // pixel height. If the view has not been laid out yet, getHeight()
                                // returns 0.
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, baseSettingView.getHeight());
                                baseSettingView.setLayoutParams(params);
                                changeBackGroundColor(BACK_GROUND_COLOR_IDLE);
                                showOptionMenu();
                                break;
                            case DEFAULT:
                                hideOptionMenu();
                                // In DEFAULT only the option menu is hidden. The background color
                                // and layout stay as they are.
                                break;
                            case EDIT:
                                changeBackGroundColor(BACK_GROUND_COLOR_EDIT);
                                hideOptionMenu();
                                break;
                            default:
                                // Any custom state other than IDLE, DEFAULT or EDIT ends the app
                                // process at once.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                            }

                        }
                    });
                }
            };
}
