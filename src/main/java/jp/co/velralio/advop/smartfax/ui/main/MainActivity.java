/*
 * Main fax screen activity. It binds to SmartFaxService and receives its events through a single
 * listener, which looks up a handler in two EnumMaps keyed by event ID. Most handlers update local
 * state and pass the event on to the fragments with sendUIEvent. UI events come back through
 * getActionReceiver, which searches three receiver maps in turn. onResume builds a
 * SmartAppStartCommand and runs it at once, or parks it in mStartAndConnected until the service
 * connects; its onExecuted completes the startup and sets mStarted, and onPause cancels it and
 * asks the service to stop the app. Program and history calls either wait in mCallingParams while
 * destinations are set, or restart the app with new boot parameters.
 */
package jp.co.velralio.advop.smartfax.ui.main;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.onetouchjob.JobHistoryInfoService;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppEventListener;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogExecuteFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.GrayoutFragment;
import jp.co.velralio.advop.smartapp.ui.common.LegacyFragment;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.PleaseWaitFragment;
import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartapp.ui.common.ProgramFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.PulldownMenu;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxReceiveEmail;
import jp.co.velralio.advop.smartfax.application.SmartFaxReset;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxStartup;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookSortFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressInputFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressReEnterFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.address.DirectSmtpFragment;
import jp.co.velralio.advop.smartfax.ui.address.LineSelectFragment;
import jp.co.velralio.advop.smartfax.ui.auth.FaxAuthFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressHistoryFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxComMessageFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxProgramFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForEmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForPrintPerUserFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForSenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchFragment;
import jp.co.velralio.advop.smartfax.ui.common.RemainingInfoMenuFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuForSenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuFragment;
import jp.co.velralio.advop.smartfax.ui.history.HistoryListFragment;
import jp.co.velralio.advop.smartfax.ui.history.HistoryTabFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.preview.FaxPreviewFragment;
import jp.co.velralio.advop.smartfax.ui.receive.FaxReceiveFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.RegistrationBodySettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendLaterSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressEditFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ReceiveResultFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.SendResultFragment;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;

/**
 * Main activity of the fax application. Holds the table of event listeners
 * that react to application events by updating state and sending UI events.
 * Program calls and history calls both feed through here and may restart
 * the app with new boot parameters.
 */
public class MainActivity extends SmartAppActivity
        implements FaxUIManager {

    /**
     * Log tag used by the service connection and by the event dispatcher; the other methods pass
     * the same text to Logger as a literal.
     */
    private static final String TAG = "MainAct";

    /**
     * Fragment tags. onCreate and doLayoutChanged register fragments with string literals of the
     * same text, so editing a constant here does not change the tag a fragment is actually stored
     * under.
     */
    private static final String TAG_BASE_FRAGMENT = "BaseFragment";
    private static final String TAG_MESSAGE_FRAGMENT = "MessageFragment";
    private static final String TAG_POPUP_FRAGMENT = "PopupFragment";
    private static final String TAG_FLOAT_FRAGMENT = "FloatFragment";
    private static final String TAG_AUTH_FRAGMENT = "AuthFragment";
    private static final String TAG_TOP_FRAGMENT = "TopFragment";
    private static final String TAG_MENU_FRAGMENT = "MenuFragment";
    private static final String TAG_OPERATION_FRAGMENT = "OperationFragment";
    private static final String TAG_RESET_FRAGMENT = "ResetFragment";
    private static final String TAG_LEGACY_FRAGMENT = "LegacyFragment";
    private static final String TAG_ALLJOB_STOP_FRAGMENT = "AllJobStopFragment";
    private static final String TAG_HISTORY_TAB_FRAGMENT = "HistoryTabFragment";

    /**
     * Background color of the setting area while editing
     */
    private static final int BACK_GROUND_COLOR_EDIT = Color.parseColor("#777777");

    /**
     * Background color of the setting area while idle
     */
    private static final int BACK_GROUND_COLOR_IDLE = Color.parseColor("#cccccc");
    /**
     * Error codes for which getErrorId builds a help key. The dash is removed and the result is
     * appended to a fixed prefix, so "14-01" becomes "txid_fax_dialg_msg_check_network_1401"; any
     * code not in this list gives no help key.
     */
    private final static List<String> HELP_ERRORCODE = new ArrayList<String>() {
        {
            add("14-01");
            add("14-03");
            add("14-07");
            add("14-09");
            add("14-51");
            add("14-33");
            add("15-11");
        }
    };

    /**
     * Dialog tags that closeDialogMessages closes one by one. Each tag is sent both as a
     * CLOSE_DIALOG and as a CLOSE_DROPDOWN UI event, followed by a request to close the auth
     * dialog.
     */
    private static final List<String> CLOSE_DIALOGS = new ArrayList<String>() {
        {
            add("TAG_MESSAGE_AUTH_DIALOG");
            add("TAG_MESSAGE_AUTH_ERROR");
            add("MESSAGE_FAX_LINKERROR");
            add("MESSAGE_MATCHINE_SETTING");
        }
    };

    /**
     * Fragment classes that make canUseBackButton return 0. Every child UI manager's current
     * fragment is compared against this list, and the first match disables the back button for the
     * whole start command.
     */
    private static final List<Class<?>> BACK_BOTTUN_VALUE_DISABLE_FRAGMENT = new ArrayList<Class<?>>() {
        {
            add(AddressInputFragment.class);
            add(FaxSearchFragment.class);
            add(AddressListFragment.class);
            add(LineSelectFragment.class);
            add(DirectSmtpFragment.class);
            add(SenderSettingFragment.class);
            add(RegistrationBodySettingFragment.class);
            add(SendLaterSettingFragment.class);
            add(EmailTransmissionResultSettingFragment.class);
            add(FaxPreviewFragment.class);
            add(ConfirmSendAddressEditFragment.class);
            add(FaxSearchForPrintPerUserFragment.class);
            add(AddressBookSortFragment.class);
            add(FaxSearchForSenderSettingFragment.class);
            add(SearchMenuForSenderSettingFragment.class);
            add(SearchMenuFragment.class);
            add(AddressTopFragment.class);
            add(FaxSearchForEmailTransmissionResultSettingFragment.class);
        }
    };


	/**
	 * Service state reasons that getAlertDialogInfo reports as STATE and STATE_REASON when the
	 * error level is ERROR. A reason missing from this list leaves the alert information empty
	 * unless a print reason matches.
	 */
	private static List<FaxServiceStateReason> CHANGE_LEGACY_REASON_LIST = new ArrayList<FaxServiceStateReason>();
	static {
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.COVER_OPEN);
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.MEDIA_JAM);
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.OTHER);
		CHANGE_LEGACY_REASON_LIST.add(FaxServiceStateReason.ADDRESSBOOK_REGISTRATION_SCREEN);
	}

	/**
	 * Print status reasons that getAlertDialogInfo looks at only when no service state reason from
	 * the list above matched; a match reports the print status as STATE instead of the service
	 * state.
	 */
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
	 * Maps a result fragment's class name to a string resource. getKeyWord picks the entry for the
	 * top fragment and getKeyWordStr resolves it in English, which gives the help keyword.
	 */
	private final static Map<String, Integer> HELP_KEY_WORD_MAP = new HashMap<>();
	static {
		HELP_KEY_WORD_MAP.put(SendResultFragment.class.getName(), R.string.txid_fax_txresult_ttl);
		HELP_KEY_WORD_MAP.put(ReceiveResultFragment.class.getName(), R.string.txid_fax_rxresult_ttl);
	}

	/**
	 * Maps a message ID's text to a string resource for help lookups.
	 */
	private final static Map<String, Integer> HELP_ERROR_MSG = new HashMap<>();
	static {
		HELP_ERROR_MSG.put(FaxMessageId.MSG_FAX_NETWORK_ERROR.toString(), R.string.txid_fax_dialg_msg_check_network);
	}

	/**
	 * Fax Message fragment
	 */
	private FaxMessageFragment mFaxMessageFragment;

    /**
     * Latest start command. onPause cancels it and sets it to null, and UIEVENT_REQUEST_APPSTART
     * copies its BOOT_PARAMS into the new command, so after a pause that restart carries no boot
     * parameters.
     */
    private SmartAppCommand mAppStart;
    //基底fragment
    private FaxBaseFragment mFaxBaseFragment;

    /**
     * Legacy fragment created in onCreate and added only outside shortcut mode; isShowingLegacy
     * reads its state to decide whether a program call must be refused.
     */
    private LegacyFragment mLegacyFragment;
    
    /**
     * True after onCreate and after doLayoutChanged. The start command's onExecuted clears it the
     * first time it loads the full service, job and error state, and that is also the only place
     * that may open the history popup.
     */
    private boolean mCreate;
    //メッセージfragment
    private MessageFragment mMessageFragment;

    /**
     * Application start state
     */
    private boolean mStarted = false;

    /**
     * SmartAppService
     */
    private SmartFaxService mSmartApp = null;
    /**
     * Start runnable deferred by onResume while the service is not yet bound. onServiceConnected
     * runs it once and clears it, and onPause clears it, so a connection that arrives after a
     * pause starts nothing.
     */
    private Runnable mStartAndConnected = null;

    /**
     * Last service attribute set, taken from APP_STATE in state events or read from the app at
     * startup; getAlertDialogInfo turns it into the ALERT_DIALOG parameters.
     */
    private FaxServiceAttributeSet mFaxAttributes = null;

    /**
     * Set in onCreate when the launch intent's action is ACTION_CREATE_SHORTCUT. In this mode only
     * the message and popup fragments are installed, launches are not counted, history is kept
     * closed and the option menu stays hidden.
     */
    private boolean mIsShortcutMode = false;
    //起動パラメータ
    private Bundle mBootParams = null;

    /**
     * Program or history call waiting to be carried out, held as boot parameters. It is set while
     * destinations exist and consumed either by UIEVENT_CONTINUE_CALL_PROGRAM or by the address
     * book reload handler.
     */
    private Bundle mCallingParams = null;

    /**
     * Boot extra key and package value that mark a launch from the package checked in onResume,
     * isHideHistoryWindow and isShowHistoryWindow; those methods compare the same text as
     * literals.
     */
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String PACKAGE_FAXINFO = "jp.co.velralio.advop.faxinfo";
    /**
     * Result of bindService in onCreate; onDestroy unbinds only when this is true.
     */
    private boolean isBound = false;

    /**
     * Set when the service goes back online while this app is not in the foreground. The next
     * onResume copies it to mIsOnlineOnResume, sends a restart request because of it and then
     * clears it.
     */
    private boolean mIsOnline = false;

    /**
     * Whether the job history list is showing. isHistoryShowing reads it, and it is changed only
     * through setHistoryState.
     */
    public enum HistoryState {
        SHOWING,
        NOT_SHOWING,
    }


	/**
	 * Help Information Receiver
	 */
	private HelpInfoReceiver mHelpInfoReceiver;

    /**
     * Set when a widget launch arrives before the service app is both loaded and started. The
     * start command's onExecuted then calls onCalledbyFaxWidget and clears the flag, so the
     * receive screen is shown only once startup has finished.
     */
    private boolean isReservedShowReceiveFragment = false;

    /**
     * Read by the reset handler. When a reset carries APP_RESET_DF, the reset is carried out only
     * while this is true and the line is not in handset dial mode.
     */
    private boolean isResetByOriginalRemoved = true;
    
    /**
     * Worked out again on every CHANGE_STATE UI event from the applied mTelLineStatus (not the
     * pending one). It starts as true until the first such event arrives.
     */
    private boolean isHandsetDialMode = true;

    /**
     * Cleared by hideOptionMenu and set by showOptionMenu; isHideOptionMenu checks it last, after
     * the service, job and line checks.
     */
    private boolean isShowOptionMenuScreen = true;
    //回線操作時テンキー使用状態
    private boolean mSendNotifyTenkeyUsed = false;

    //onResume後、onPause前のActivity表示時に動作するAPPの状態を設定します。
    private boolean isResumed = false;

    /**
     * Applied line status, which is "idle" until the service reports otherwise.
     * mPendingTelLineStatus always takes the latest TELLINE_STATE, and it is copied here only when
     * isReceiveTelLineStatusChange allows it; otherwise it waits for sendTelLineStateChangeEvent
     * to deliver it again.
     */
    String mTelLineStatus = "idle";
    String mPendingTelLineStatus = "idle";

    /**
     * Lets other components pause the applying of line status changes.
     * setReceiveTelLineStatusChange replays the pending status when this turns back on.
     */
    private boolean mIsReceiveTelLineStatusChange = true;
    
    /**
     * Worked out inside the start runnable from the boot parameters. onExecuted then adds
     * HISTORY_OR_PROGRAM_LAUNCH to the auth check parameters, so that check knows the launch came
     * from a program or history call.
     */
    private boolean mIsCallProgramOrHistory=false;

    /**
     * Set to true at the end of onCreate.
     */
    private boolean mFirstCreate = false;

    /**
     * Read once in onCreate from the boolean "ENABLE" in another package's shared preferences; it
     * stays false when that package cannot be found.
     */
    private boolean mFirstBackkey = false;

    /**
     * Handler created while the activity object is built, so the runnables posted to it run on
     * that thread's looper. The help reply, the line status replay and the delayed link error
     * dialog use it.
     */
    Handler mHandler = new Handler();

    /*
     * Variables for displaying the please wait dialog when the Count down time-up.
     */
    private Fragment mPleaseWaitInCountDownTimeUpFragment = null;

    /* Check sate at the time of the other transmission jobs begin */
    private boolean isGettingStantbyList = false;

    /**
     * Set when an address book change arrives while the app is not started or not in the
     * foreground. The next completed start sends UIEVENT_UPDATE_ADDRESSBOOK again and clears the
     * flag.
     */
    private boolean isUpdateAddressbook = false;
    //内部カウンタ +
    private boolean isIgnoreLaunchCount = false;

    /**
     * Set by sendNotifyLaunch when the panel is off, so that the launch count is delayed rather
     * than lost; the panel-on event then sends the notification with force and clears the flag.
     * The field above it, isIgnoreLaunchCount, holds the opposite of checkIntentNotifyLaunch for
     * the current intent.
     */
    private boolean isPendingLaunchCount = false;
    // 子UIManagerリスト
    private ChildUIManager[] mChildUIManagers = null;

    //JobHistory履歴表示時の状態を示す変数
    private boolean isCreateHistory = true;

    //表示状態
    private HistoryState mHistoryState = HistoryState.NOT_SHOWING;
    
    /**
     * Address book link state. It moves from UNKNOWN to CHANGE_TO_LEGACY when the switch to legacy
     * succeeds, and to SUCCESS when registration then succeeds. An error sets it back to UNKNOWN,
     * onPause resets SUCCESS, and a completed start resets both non-UNKNOWN values.
     */
    private enum AddressBookStatus {
        UNKNOWN,
        CHANGE_TO_LEGACY,
        SUCCESS,
    }

    /**
     * Starts as UNKNOWN; only the address book events, onPause and the start command change it.
     */
    private AddressBookStatus mAddressBookStatus = AddressBookStatus.UNKNOWN;
    /**
     * Login state captured when the switch to legacy succeeds. checkOnReturnToLegacy sends the
     * user to the home screen if they were logged in then but are not logged in after coming back.
     */
    private boolean isLoginOnChangeToLegacy = false;

	/**
	 * Why a restart or please-wait was requested during resume. It is set in onResume and
	 * onCalledbyFaxWidget, logged and reset to null by the start command's onExecuted, and no code
	 * here branches on its value.
	 */
	private enum ShowPleasewaitReason {
		FAX_WIDGET, PROGRAM_ICON, SERVICE_DISCONNECTED, AUTHENTICATION_OR_SPUP
	}

    /**
     * Null until onResume or a widget launch sets it; when several conditions in onResume apply,
     * the last one set wins.
     */
    private ShowPleasewaitReason mShowPleasewaitReason = null;

    /**
     * Copy of mIsOnline taken in onResume before that flag is cleared; it is only logged and reset
     * when the start completes.
     */
    private boolean mIsOnlineOnResume = false;

    /**
     * Boxed so that it can be null when the configuration holder was missing at resume time;
     * otherwise it holds getAuthenticationRequired. It is reset to null once the start completes.
     */
    private Boolean mIsAuthRequiredOnResume = false;

    /**
     * Service connection used by onCreate's bindService. On connect it stores the service,
     * registers the event listener and runs any deferred start.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only the local binder is accepted. For any other binder mSmartApp stays null, so the
            // deferred start and the connect UI event do not happen.
            if (service instanceof SmartFaxService.LocalBinder) {
                SmartFaxService.LocalBinder binder = ((SmartFaxService.LocalBinder) service);
                mSmartApp = binder.getService();
                // The listener is registered before the deferred start runs, so the events raised
                // by that start reach the event maps.
                mSmartApp.addEventListener(mAppEventListener);
                if (mStartAndConnected != null) {
                    mStartAndConnected.run();
                    mStartAndConnected = null;
                }

                // Posting the connect event delays it until after this callback returns, so
                // fragments that react to it already see mSmartApp set and the deferred start
                // under way.
                final Handler handler = new Handler();
                // Send the service connect event after the method is complete
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendUIEvent(new UIEvent(MainActivity
                                .this, UIEventId.UIEVENT_CONNECT_SERVICE, null));
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i(TAG, "onServiceDisconnected()");
            // Clearing the reference makes the null-checked paths (launch, program calls,
            // touchability) treat the service as gone until the next connect. The listener is not
            // removed at this point.
            mSmartApp = null;
        }
    };

    /**
     * Single listener registered with the service. Events that arrive while the activity is
     * finishing are dropped. Otherwise the handler is looked up first in mSmartAppEventMap and
     * then in mSmartFaxEventMap, and an ID found in neither is ignored.
     */
    private SmartAppEventListener mAppEventListener =
            new SmartAppEventListener() {

        @Override
        public void onReceiveEvent(GenericId evId, ParamSet param) {
            if (isFinishing()) {
                Logger.i(TAG, "onReceiveEvent: " + "isFinishing.");
                return;
            }

            Logger.i(TAG, "onReceiveEvent: " + evId + " param:" + param);
            // if the event is SmartAppEventId I'll pass the event to the
            // corresponding fragment
            SmartAppEventListener listener = mSmartAppEventMap.get(evId);
            // EnumMap.get returns null for a key of another enum type, so a SmartFaxEventId always
            // falls through to the second map.
            if (listener != null) {
                listener.onReceiveEvent(evId, param);
                return;
            }

            // If the event is SmartFaxEventId I'll pass it to the corresponding fragment
            listener = mSmartFaxEventMap.get(evId);
            if (listener != null) {
                listener.onReceiveEvent(evId, param);
                return;
            }
        }
    };

    /*
     * Map between service event and service event listener
     */
    private Map<SmartAppEventId, SmartAppEventListener> mSmartAppEventMap =
            new EnumMap<SmartAppEventId, SmartAppEventListener>(
                    SmartAppEventId.class) {
                {
                    // Handlers for the common service events, keyed by SmartAppEventId. Most of
                    // them rewrite a few entries of the event's ParamSet and send it on as
                    // UIEVENT_CHANGE_STATE, so fragments get the added keys (ALERT_DIALOG,
                    // APPSTARTED) in the same object.
                    put(SmartAppEventId.EVENT_CHANGE_APPSTATE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.d("MainAct", "EVENT_CHANGE_APPSTATE:"
                                            + bundle);
                                    // The stored attributes are replaced before doChangeMode and
                                    // getAlertDialogInfo run, so the alert information reflects
                                    // this event and not the previous one.
                                    mFaxAttributes = (FaxServiceAttributeSet) bundle
                                            .get("APP_STATE");
                                    // Has effect only once the app is started and the resume has
                                    // finished; it can start a program or history call from
                                    // PROGRAM_NO or INFO_JOB_DATA in this same bundle.
                                    doChangeMode(bundle);
                                    // Null when the event carried no attribute set. When the
                                    // attributes list ADDRESSBOOK_REGISTRATION_SCREEN, building
                                    // this information also executes the address registration
                                    // command.
                                    bundle.putParamSet("ALERT_DIALOG",
                                            getAlertDialogInfo(mFaxAttributes));
                                    bundle.put("APP_STATE", mFaxAttributes);
                                    // Tells receivers whether the start command has completed,
                                    // because state events can arrive while a restart is still
                                    // running.
                                    bundle.putBoolean("APPSTARTED", mStarted);
                                    UIEvent intent = new UIEvent(
                                            MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE,
                                            bundle);
                                    sendUIEvent(intent);
                                }
                            });
                    // Forwarded unchanged as a state change; the receiving fragments handle what
                    // to show.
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
                                    // The return value is ignored. When the owner result is not
                                    // one of the accepted codes, the call has already cancelled
                                    // any reservation and queued the warning before the event is
                                    // forwarded.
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
                                    // The job attributes are read first and put back after
                                    // ALERT_DIALOG is added, so the forwarded bundle carries both.
                                    FaxJobAttributeSet job_attr = (FaxJobAttributeSet) bundle
                                            .get("JOB_STATE");
                                    // The count-down please-wait is checked on job state events
                                    // only while one exists. The check closes it unless the job is
                                    // stopped for a reason other than waiting for the preview
                                    // operation.
                                    if (mPleaseWaitInCountDownTimeUpFragment != null) {
                                        Logger.i("MainAct",
                                                "pleaseWaitInCountDownTimeUpFragment: exist");
                                        checkClosePleaseWaitInCountDownTimeUp();
                                    }
                                    bundle.putParamSet("ALERT_DIALOG",
                                            getAlertDialogInfo(mFaxAttributes));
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
                    // The state is forwarded first. The count-down please-wait is closed only once
                    // all jobs are idling, and the close does nothing when there is no overlay.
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
                                    SmartAppJobs.JobsState jobstate = (SmartAppJobs.JobsState) bundle.get("STATE");
                                    if (jobstate == SmartAppJobs.JobsState.IDLING) {
                                        closePleaseWaitInCountDownTimeUp();
                                    }
                                }
                            });
                    // Job end is only forwarded; reacting to it is left to the fragments.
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
                    // Job truncation is only forwarded as a state change.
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

                    // Reset requests are filtered by reason before the screen is reset. SCAN_END
                    // always resets, a charge unit change never does, several other reasons are
                    // ignored under conditions, and a null bundle or one without a reason set
                    // always resets.
                    put(SmartAppEventId.EVENT_NOTIFY_RESET,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct", "EVENT_NOTIFY_RESET" + bundle);
                                    // The custom two-line message is closed for every reset event,
                                    // including the ones that are then ignored.
                                    close2lineMessageCustom();
                                    // When RESET_REASONS is missing or is not a Set, none of the
                                    // filters apply and the code falls through to reset.
                                    if (bundle != null
                                            && bundle.get("RESET_REASONS") instanceof Set) {
                                        @SuppressWarnings("unchecked")
                                        Set<SmartAppReset.ResetReason> resetReasons = (Set<SmartAppReset.ResetReason>) bundle
                                                .get("RESET_REASONS");
                                        // The two-line fragment is looked up here only for the
                                        // APP_TRANSITION test further down.
                                        MessageFragment current2lineFragment = (MessageFragment) getFragmentManager().findFragmentById(
                                                        R.id.smartapp_main_2line);
                                        // SCAN_END wins over every other reason in the set and
                                        // resets at once. The charge unit check that follows
                                        // returns before any reset happens.
                                        if (resetReasons != null
                                                && resetReasons.contains(SmartAppReset.ResetReason.SCAN_END) == true) {
                                            reset(bundle);
                                            return;
                                        } else if (resetReasons != null
                                                && resetReasons.contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED) == true) {
                                            return;
                                        }
                                        SmartFaxService app = mSmartApp;
                                        SmartFaxApplication smartapp = (SmartFaxApplication) app
                                                .getApplication();
                                        // The condition below ignores the reset in three cases: a
                                        // logout or charge unit change while a non-empty user code
                                        // is stored; APP_RESET_DF while isResetByOriginalRemoved
                                        // is false or the line is in handset dial mode; or
                                        // APP_TRANSITION while the two-line fragment shows a
                                        // dialog.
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
                                            return;
                                        }
                                        else if ((resetReasons != null && resetReasons.contains(SmartAppReset.ResetReason.PANEL_OFF) == true)) {
                                            // A panel-off reset is carried out only while all jobs
                                            // are idling, so switching the panel off during a job
                                            // leaves the screen as it is.
                                            SmartFaxService app2 = (SmartFaxService) mSmartApp;
                                            /* determine whether jobsstate is idling or not */
                                            SmartFaxJobs jobs = (SmartFaxJobs) app2.getJobs();
                                            SmartAppJobs.JobsState jobstate = jobs.getJobsState();
                                            if(jobstate != SmartAppJobs.JobsState.IDLING) {
                                            	return;
                                    }
                                        }
                                    }
                                    // Reached when no filter returned, including the case where no
                                    // reason set was supplied.
                                    reset(bundle);
                                }

                                // The two UI events are sent in a fixed order: the unknown-size
                                // two-line message is closed first, then the reset button click is
                                // simulated with the same bundle.
                                private void reset(ParamSet bundle) {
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
                    // Runs after an address book reload. All dialogs are closed; then a program
                    // waiting in mCallingParams restarts the app with those boot parameters, and
                    // otherwise the program screen is shown again.
                    put(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_CLOSE_ALL_DIALOG,
                                            new ParamSet()));
                                    // if PROGRAM_NO exist, then call to load
                                    // program else will load the normal program
                                    if (mCallingParams != null
                                            && mCallingParams
                                                    .containsKey("PROGRAM_NO")) {
                                        // The restart request is sent even when the service is
                                        // missing; in that case mCallingParams is kept and the
                                        // program remains pending.
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_REQUEST_RESTART,
                                                null));
                                        if (mSmartApp != null
                                                && mCallingParams != null) {
                                            // mStarted stays false until the new start command's
                                            // onExecuted calls notifyAppStarted.
                                            mStarted = false;
                                            ParamSet param = new ParamSet();
                                            param.put("BOOT_PARAMS",
                                                    mCallingParams);
                                            mAppStart = new SmartAppStartCommand(
                                                    param);
                                            mSmartApp.executeCommand(mAppStart);
                                            // Cleared after use so that the same program is not
                                            // started a second time by another path.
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
                                    // An auth check is requested only while jobs are idling and
                                    // this app is in the foreground; otherwise the charge change
                                    // is only logged.
                                    SmartFaxService app = (SmartFaxService) mSmartApp;
                                    SmartFaxJobs jobs = (SmartFaxJobs) app
                                            .getJobs();
                                    SmartAppJobs.JobsState jobstate = jobs.getJobsState();
                                    if (jobstate == SmartAppJobs.JobsState.IDLING
                                            && isForegroundApp()) {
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
                                    // Going offline hides the menu and shows a please-wait under
                                    // its own tag, so it does not clash with the general
                                    // please-wait overlay.
                                    if (SmartAppSystem.isChangeOffline(bundle)) {
                                        hideOptionMenu();
                                        showPleaseWait("smartapp.pleasewaitOffline");
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                FaxUIEventId.UIEVENT_SHOW_LOADING, null));
                                    } else if (SmartAppSystem
                                            .isChangeOnline(bundle)) {
                                        // Coming online removes that overlay and asks for the
                                        // option menu again; showOptionMenu still refuses while
                                        // the service reports another offline mode.
                                        closePleaseWait("smartapp.pleasewaitOffline");
                                        showOptionMenu();
                                        // When this app is in the background, login dialogs are
                                        // closed and mIsOnline makes the next onResume request a
                                        // restart.
                                        if (!isForegroundApp()) {
                                            closeDialogMessages();
                                            Logger.v("MainAct", "activity is not resumed");
                                            mIsOnline = true;
                                        }
                                        SmartFax app = (SmartFax) mSmartApp.getApp();
                                        // Loading is hidden here only when app info is already
                                        // loaded; otherwise the app info handlers hide it once the
                                        // info arrives.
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
                                    // checkAppState is posted so that it runs after this handler,
                                    // once the UI events below have been delivered.
                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkAppState();
                                        }
                                    });
                                    AuthSettingDataHolder authHolder = mSmartApp.getAuthSettingDataHolder();
                                    // The configuration please-wait is closed at once when user
                                    // login is not available or the app is in shortcut mode; in
                                    // other cases it stays open after this handler.
                                    if (!authHolder.isFunctionAvailableUserLogin()
                                            || mIsShortcutMode) {
                                        closePleaseWaitGettingConfig();
                                    }
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_HIDE_LOADING, null));
                                    showAddressBook();
                                }
                            });
                    put(SmartAppEventId.EVENT_INVALID_APPINFO,
                            new SmartAppEventListener() {
                                // Invalid app info still hides the loading indicator and the
                                // configuration please-wait. checkAppState is posted only when no
                                // fax link error was found, because checkFaxLinkError handles that
                                // case itself.
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    sendUIEvent(new UIEvent(
                                            MainActivity.this,
                                            FaxUIEventId.UIEVENT_HIDE_LOADING, null));
                                    closePleaseWaitGettingConfig();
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
                            // In the foreground a configuration change closes login dialogs,
                            // covers the content with the configuration please-wait and asks for a
                            // restart; the change is forwarded in either case.
                            if(isForegroundApp()) {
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
                                    // After a reboot the content stays covered until an app info
                                    // event closes the configuration please-wait.
                                    showPleaseWaitGettingConfig();
                                }
                            });
                    put(SmartAppEventId.EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    // A null bundle is ignored. The setting value is only logged;
                                    // the bundle is forwarded with APPSTARTED added.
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
                                    // The option menu is refreshed first because isHideOptionMenu
                                    // reads the startup state that has just changed.
                                    updateOptionMenu();
                                    UIEvent uievent = new UIEvent(MainActivity.this,
                                            UIEventId.UIEVENT_CHANGE_STATE, bundle);
                                    sendUIEvent(uievent);
                                }
                            });
                    put(SmartAppEventId.EVENT_NOTIFY_JOB_STOP, new SmartAppEventListener() {
                        @Override
                        public void onReceiveEvent(GenericId eventId, ParamSet bundle) {
                            // A job stop from the service is turned into a stop button click for
                            // the fragments.
                            Logger.d("MainAct", "EVENT_NOTIFY_JOB_STOP");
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
                                    // The standby list is fetched only when no job is set, the
                                    // line is not on-hook or handset, no fetch is running and the
                                    // base class allows touch. isGettingStantbyList blocks a
                                    // second fetch until SmartAppTxWaitCommand.onExecuted clears
                                    // it.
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
                                    // When the app is not started or not in the foreground, the
                                    // update is still sent but marked BACKGROUND, and the flag
                                    // makes the next completed start send it again.
                                    if (mStarted && isForegroundApp()) {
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
                                    // Once auth state is known, the fax settings are checked
                                    // against the new login state.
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
                                    // Without a service the event is only logged.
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
                                        // Clearing isAuthChecked makes the next checkAppState show
                                        // the administrator warning again.
                                        holder.isAuthChecked = false;

                                        // The auth error dialog is closed after a logout, or when
                                        // a user who is not the machine administrator may log in
                                        // to the function. The machine setting message is closed
                                        // in every case.
                                        if (holder.isLoginState() == false
                                                || (holder.isMachineAdministrator() == false 
                                                && holder.isFunctionAvailableUserLogin() == true)) {
                                            closeOriginalMessage("TAG_MESSAGE_AUTH_ERROR");
                                            Logger.v("MainAct",
                                                    "LOGINLOGOUT > CloseDialogs");
                                        }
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
                                    // The activity finishes as soon as the service reports that
                                    // shutdown is ready.
                                    finish();
                                }
                            });
                    put(SmartAppEventId.EVENT_DISPLAY_HOME,
                            new SmartAppEventListener() {
                                @Override
                                public void onReceiveEvent(GenericId eventId,
                                        ParamSet bundle) {
                                    Logger.i("MainAct", "EVENT_DISPLAY_HOME");
                                    // The home display request is passed to the fragments
                                    // unchanged.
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
                            // A launch count held back while the panel was off is sent once the
                            // panel turns on; the force flag skips the checks that held it back.
                            boolean isPanelOn = SmartAppSystem.isChangePanelOn(bundle);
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
                                    // History is closed when nobody is logged in and user login is
                                    // not available.
                                    if (!authSettingDataHolder.isLoginState() 
                                            && !authSettingDataHolder.isFunctionAvailableUserLogin()) {
                                        sendUIEvent(new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN,
                                                null));
                                    }
                                    // History is opened as a popup when every check in
                                    // isShowHistoryWindow passes and it is not already showing.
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
                            // The custom state is forwarded and touch is enabled again before the
                            // layout is changed for the new state.
                            sendUIEvent(new UIEvent(MainActivity.this,
                                    FaxUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, bundle));
                            setTouchable(true);
                            SmartFaxService smartFaxService = (SmartFaxService) getAppService();
                            SmartFaxPersonalize personalize = smartFaxService.getSmartFaxPersonalize();
                            View baseSettingView = findViewById(R.id.smartapp_main_setting);
                            switch (personalize.getCustomState()) {
                            case IDLE:
                                // In the idle state the setting view gets a fixed height equal to
                                // its current measured height, the idle background and the option
                                // menu. The edit state uses the edit background, and both edit and
                                // default hide the menu.
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, baseSettingView.getHeight());
                                baseSettingView.setLayoutParams(params);
                                changeBackGroundColor(BACK_GROUND_COLOR_IDLE);
                                showOptionMenu();
                                break;
                            case DEFAULT:
                                hideOptionMenu();
                                break;
                            case EDIT:
                                changeBackGroundColor(BACK_GROUND_COLOR_EDIT);
                                hideOptionMenu();
                                break;
                            default:
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                            }

                        }
                    });
                }
            };
    
    /**
     * マップに登録されたイベントタイプと対応するリスナーを持つ。
     */
    private Map<SmartFaxEventId, SmartAppEventListener> mSmartFaxEventMap =
            new EnumMap<SmartFaxEventId, SmartAppEventListener>(
                    SmartFaxEventId.class) {
        {
            // FAX_EVENT_NOTIFY_JOB_RESERVE リスナー
            put(SmartFaxEventId.FAX_EVENT_NOTIFY_JOB_RESERVE,
                    new SmartAppEventListener(){
                // Handlers for fax-specific service events, keyed by SmartFaxEventId. This one
                // forwards a job reservation with the fax event ID itself used as the UI event ID.
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct",
                            "FAX_EVENT_NOTIFY_JOB_RESERVE:" + param);
                    
                    sendUIEvent(
                            new UIEvent(
                                    MainActivity.this,
                                    SmartFaxEventId.FAX_EVENT_NOTIFY_JOB_RESERVE,
                                    param));
                }
            });
            
            // EVENT_CHANGE_TELLINE_STATUS リスナー
            put(SmartFaxEventId.EVENT_CHANGE_TELLINE_STATUS,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct",
                            "EVENT_CHANGE_TELLINE_STATUS:" + param);
                    // When the line goes on-hook or into handset mode, an open history screen is
                    // closed before the state is forwarded.
                    if (mSmartApp != null) {
                        if (isOnhookOrHandSet()) {
                            if (isHistoryShowing()) {
                                sendUIEvent(
                                        new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN,
                                                null));
                            }
                        }
                    }
                    UIEvent intent =
                            new UIEvent(
                                    MainActivity.this,
                                    UIEventId.UIEVENT_CHANGE_STATE,
                                    param);
                    sendUIEvent(intent);
                }
            });

            // EVENT_RECIVE_FAX_DIALOG リスナー
            put(SmartFaxEventId.EVENT_RECIVE_CONFIRM_DIALOG,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct", "EVENT_RECIVE_FAX_DIALOG:" + param);

                    // The buzzer sounds before the receive confirmation dialog is built.
                    Buzzer.play(0);
                    
                    // ファクス受信確認ダイアログを表示する
                    showReceiveMessage(param);
                }
            });

            // EVENT_RECIVE_EMAIL_DIALOG リスナー
            put(SmartFaxEventId.EVENT_RECIVE_EMAIL_ALERT_DIALOG,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct", "EVENT_RECIVE_EMAIL_DIALOG:" + param);
                    
                    // メール受信通知ダイアログを表示する
                    showReceiveEmailMessage(param);
                }
            });

          // EVENT_NOTIFY_ERROR_AUTH_RESTRICTION リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_AUTH_RESTRICTION, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // An auth restriction error leads to the same auth check UI event as a charge
                    // change.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_AUTH_CHECK, param));
                }
            });
            
            // EVENT_CHANGE_OPERATION_STATE リスナー
            put(SmartFaxEventId.EVENT_CHANGE_OPERATION_STATE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct",
                            "EVENT_CHANGE_OPERATION_STATE:" + param);
                    // Operation state changes are forwarded as state changes unchanged.
                    UIEvent intent =
                            new UIEvent(
                                    MainActivity.this,
                                    UIEventId.UIEVENT_CHANGE_STATE,
                                    param);
                    sendUIEvent(intent);
                }
            });
            
            // EVENT_NOTIFY_ERROR_ADDRESS_REGIST リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // Every registration error removes the legacy switching overlay, enables
                    // touch, resets the address book state and turns banner invalidation back on
                    // before the error type is checked.
                    closePleaseWaitInLegacySwitching();
                    setTouchable(true);
                    mAddressBookStatus = AddressBookStatus.UNKNOWN;

                    setInvalidateLowerBanner(true, 0);
                    SmartFaxEventId.AddressRegistErrorType errType =
                            (SmartFaxEventId.AddressRegistErrorType) param.get("KEY_ADDRESS_REGIST_ERROR_TYPE");
                    // A missing error type and an unknown enum value both throw, so a malformed
                    // event stops the handler before the error UI event is sent.
                    if (errType == null) {
                        throw new IllegalArgumentException("error type is null.");
                    }
                    // Only a command error shows a dialog; the two legacy errors rely on the
                    // common steps above and the UI event below.
                    switch (errType) {
                    case COMMAND_ERROR:
                        showAddressBookRegistErrorDialog();
                        break;

                    case CHANGE_TO_LEGACY_ERROR:
                    case RETURN_FROM_LEGACY_ERROR:
                        break;

                    default:
                        throw new IllegalArgumentException("invalid enum vlue.");
                    }

                    sendUIEvent(new UIEvent(
                            MainActivity.this,
                            UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST,
                            null));
                }
            });
            
            // EVENT_NOTIFY_SUCCESS_ADDRESS_REGIST リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SUCCESS_ADDRESS_REGIST,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    closePleaseWaitInLegacySwitching();
                    setTouchable(true);
                    // Success moves the state on only from CHANGE_TO_LEGACY, so a success without
                    // a switch to legacy leaves it unchanged.
                    if (mAddressBookStatus == AddressBookStatus.CHANGE_TO_LEGACY) {
                        mAddressBookStatus = AddressBookStatus.SUCCESS;
                    }                  
                }
            });

            // EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // Banner invalidation is stopped while the legacy screen is in use; onResume,
                    // onPause and the start command turn it on again.
                    setInvalidateLowerBanner(false, 0);
                    mAddressBookStatus = AddressBookStatus.CHANGE_TO_LEGACY;
                    
                    AuthSettingDataHolder auth = getSmartAppApplication().getAuthSettingDataHolder();                    
                    // The login state is stored so that checkOnReturnToLegacy can see a logout
                    // that happened during the legacy screen.
                    isLoginOnChangeToLegacy = auth.isLoginStateOrig();
                    
                    Logger.i("MainAct", "EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY isLoginState:" + isLoginOnChangeToLegacy);
                }
            });
            
            // EVENT_NOTIFY_ERROR_LINE_ALREADY_USED リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_LINE_ALREADY_USED,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_ERROR_LINE_ALREADY_USED");
                    // ラインビジーのメッセージを表示する
                    showLineAlreadyUsedMessage(param);
                }
            });
            
            // EVENT_NOTIFY_ERROR_SYSTEM_BUSY リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_SYSTEM_BUSY,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_ERROR_SYSTEM_BUSY");
                    // BUSYのメッセージを表示する
                    showSystemBusyMessage(param);
                }
            });
            
            // EVENT_NOTIFY_RESET_MENU_UPDATE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_RESET_MENU_UPDATE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_RESET_MENU_UPDATE");
                    
                    // Makes every reset submenu entry visible again.
                    setResetMenu(FaxUIEventId.RESETMENU_ALL);
                }
            });
            
            // EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE");
                    // ファンクションの利用不可メッセージを表示する
                    showFunctionIsUnavailableMessage(param);
                }
            });

            put(SmartFaxEventId.EVENT_NOTIFY_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS");
                    // Only tells the fragments; no parameters are passed.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_NOTIFY_STORED_DOC_ACCESS, null));
                }
            });

            // EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // A user customize change makes the fragments refresh their layout.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_REFRESH_LAYOUT, param));
                }
            });

            // EVENT_NOTIFY_ERROR_USER_CUSTOMIZE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_USER_CUSTOMIZE, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // 保持していたメッセージを表示
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                    // レイアウトを戻す
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_REFRESH_LAYOUT, param));
                }
            });
            // EVENT_NOTIFY_SORT_MODE_ENTRY リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SORT_MODE_ENTRY, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // Entering and leaving sort mode produce the same UI event; the event
                    // parameters tell the two apart.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_SORT_MODE_ENTRY_OR_EXIT, param));
                }
            });
            // EVENT_NOTIFY_SORT_MODE_EXIT リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SORT_MODE_EXIT, new SmartAppEventListener() {
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param) {
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_SORT_MODE_ENTRY_OR_EXIT, param));
                }
            });
        }
    };

    /**
     * 受信メール通知ダイアログの実体
     */
    private DialogFragment mReceiveEmailMsgDialog = null;

    /**
     * マップに登録されたUIイベントタイプと対応するリスナーを持つ。
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(
                    UIEventId.class) {
        {
            // UIEVENT_CALL_PROGRAM リスナー
            put(UIEventId.UIEVENT_CALL_PROGRAM,
                    new UIEventReceiver(){
                // UI event handlers for the common IDs. A program call reads PROGRAM_NO with a
                // default of 0 and passes that value on unchanged when the key is missing.
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    ParamSet params = event.getParam();
                    if (params == null){
                        Logger.e("MainAct", "Can't call program. param is null");
                    } else {
                        int progNo = params.getInt("PROGRAM_NO", 0);
                        Logger.d("MainAct", "Call program:" + progNo);
                        
                        requestCallProgram(progNo);
                    }
                }
            });

            // CLOSE_DIALOG リスナー
            put(UIEventId.UIEVENT_CLOSE_DIALOG,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    // The dialog close is only logged here; closing it is left to the other
                    // receivers.
                    Logger.d("MainAct", "CLOSE_DIALOG DialogMessage delete");
                }
            });
            
            // UIEVENT_CLOSE_SCREEN リスナー
            put(UIEventId.UIEVENT_CLOSE_SCREEN,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    // A missing FRAGMENT entry returns at once; only a two-line fragment is
                    // logged.
                    Object fragment =
                            event.getParam().get("FRAGMENT");
                 
                    if (fragment == null){
                        return;
                    }
                    
                    if (fragment instanceof TwoLineFragment){
                        Logger.d("MainAct", "CLOSE_SCREEN 2LineMessage delete");
                    }
                }
            });
            // UIEVENT_CHANGE_STATE リスナー
            put(UIEventId.UIEVENT_CHANGE_STATE,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    // A missing TELLINE_STATE keeps the previous pending value. For example, with
                    // mTelLineStatus "idle", an event carrying "handset_dial_mode" while a dialog
                    // shows sets only the pending value, because isReceiveTelLineStatusChange
                    // returns false while a dialog is showing.
                    ParamSet param = event.getParam();
                    
                    // CHANGE_STATE電話回線状態を更新する
                    mPendingTelLineStatus = param.getString("TELLINE_STATE", mPendingTelLineStatus);
                    if (isReceiveTelLineStatusChange()) {
                        mTelLineStatus = mPendingTelLineStatus;
                    }

                    // 回線がidleになったとき、表示中のTX_OR_RX確認ダイアログを閉じる
                    if ("idle".equals(param.getString("TELLINE_STATE", null))) {
                        // When this event itself reports idle, a start TX-or-RX confirmation is
                        // closed. The pending status is then applied directly when only that
                        // dialog held it back, since the dialog check in
                        // isReceiveTelLineStatusChange no longer applies once it closes.
                        MessageFragment messageFragment = (MessageFragment) getFragmentManager()
                                .findFragmentById(R.id.smartapp_main_2line);
                        if (messageFragment != null) {
                            boolean isShowing = messageFragment.isShowingDialog();
                            if (isShowing) {
                                Fragment currentDialogFragment = messageFragment.getCurrentFragment();
                                if (currentDialogFragment != null) {
                                    Bundle dialogInfo = currentDialogFragment.getArguments();
                                    // The message ID comes from the dialog fragment's arguments,
                                    // under the key the message fragment uses to store it.
                                    String msgId = dialogInfo.getString("DIALOG_MESSAGE_ID");
 
                                    if (MessageId.MSG_START_TX_OR_RX.toString().equals(msgId)) {
                                        ParamSet params = new ParamSet();
                                        params.putString("FRAGMENT_TAG",
                                                "MESSAGE_USER_CONFIRM");
                                        sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_CLOSE_DIALOG, params));

                                        if (mIsReceiveTelLineStatusChange) {
                                            mTelLineStatus = mPendingTelLineStatus;
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // Handset mode follows the applied status, so while status changes are held
                    // back the previous mode stays in force.
                    if ("handset_dial_mode".equals(mTelLineStatus)) {
                        isHandsetDialMode = true;
                    }else {
                        isHandsetDialMode = false;
                    }
                                       
                    // オプションメニューを更新する
                    updateOptionMenu();
                }
            });
        }
    };

    /**
     * Answers help requests. The reply is posted to mHandler so the current fragment and dialog
     * are read on the UI thread. The keyword and the error ID are both null when the screen has no
     * match.
     */
    private class HelpInfoListenerImpl implements
            HelpInfoListener {

        @Override
        public void onHelpInfoAsk() {
            mHandler.post(new Runnable() {
                             @Override
                             public void run() {

                                 String help_kw = getKeyWord();
                                 String error_id = getErrorId();
                                 mHelpInfoReceiver.sendHelpInfoRes("fax", help_kw, error_id, null);
                             }
                         });
        }
    }

	/**
	 * Event ID used only inside this activity. validateSenderResultCertification passes it as
	 * EVENT_ID, and getActions registers it so that the reply comes back to mLocalUIEventMap.
	 */
	private enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL,
    }

    /**
     * Receivers for fax UI events. They continue waiting program or history calls, restart or
     * leave the app, open the sending document list and show the count-down and print messages.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Without a waiting call this is a no-op, so a repeated confirmation does
                    // nothing.
                    if (mCallingParams == null) {
                        return;
                    }
                    FaxDestinationSettingDataHolder destSetting =
                            (FaxDestinationSettingDataHolder) getSmartAppApplication().getDestinationSettingDataHolder();
                    // The destinations are cleared first, so when the line is not on-hook or
                    // handset, getTotalCount in the call below returns 0 and the call goes ahead
                    // instead of waiting again.
                    destSetting.reset();

                    // The field is cleared before the call so that no stale value survives when
                    // neither a program number nor history data is present.
                    Bundle callingParams = mCallingParams;
                    mCallingParams = null;

                    // A positive program number takes precedence; history data is used only when
                    // the program number is missing or 0.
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
                    // Leaves for the home screen with a reason extra stating that the application
                    // failed to start.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
                    startActivity(intent);
                }
            });
            put(FaxUIEventId.UIEVENT_REQUEST_APPSTART, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Marks the app as not started and asks for the restart UI before replacing
                    // the start command.
                    mStarted = false;
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_REQUEST_RESTART, null));

                    // carry the boot parameters of the previous start command over
                    ParamSet params = new ParamSet();
                    // The previous command's BOOT_PARAMS are carried over. When onPause has
                    // already set mAppStart to null, the new command starts without boot
                    // parameters.
                    if (mAppStart != null) {
                        ParamSet oldParams = mAppStart.getParams();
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
                    // The same close, reset and show steps as SmartAppTxWaitCommand, followed by a
                    // signal that the all-job-stop flow may continue.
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
                    // The count-down please-wait is shown only while the fax job is stopped in
                    // processing; a missing service or job list is only logged.
                    if (mSmartApp == null) {
                        Logger.i("MainAct", "UIEVENT_END_JOB_REMAINING_TIME mSmartApp null");
                        return;
                    }
                    SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
                    if (jobs == null) {
                        Logger.i("MainAct", "UIEVENT_END_JOB_REMAINING_TIME jobs null");
                        return;
                    }
                    if (FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                        showPleaseWaitInCountDownTimeUp();
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Shows the cannot-print-now dialog under the shared confirmation tag.
                    showCanNotPrintNowMessage();
                }
            });
        }
    };

    /**
     * Receives the reply to the S/MIME validation started for a program call. The event must carry
     * PARAM_BUNDLE, or it is logged and ignored.
     */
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
                    // DIALOG_BUTTON defaults to 0. Only a value other than 0 and -1 leads to the
                    // email result entry being removed, and then only for the certificate error
                    // codes listed in eliminateEmailTxResult; a missing error code becomes "",
                    // which matches none.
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

    /**
     * Reports the overlay that should count as the current screen, in order of priority:
     * configuration please-wait, legacy switching, count-down, and finally the processing
     * fragment. Because onCreate adds the processing fragment detached, it is found by tag but
     * counts only when it is resumed.
     */
    private ChildUIManager mChildUIManager1 = new ChildUIManager() {

        @Override
        public Fragment getCurrentFragment() {
            FragmentManager manager = getFragmentManager();

            Fragment fragment = manager.findFragmentByTag("smartapp.pleasewaitgettingconfig");
            if(fragment==null) {
                fragment = manager.findFragmentByTag("smartapp.pleasewaitLegacySwitching");
                if(fragment==null) {
                    fragment = manager.findFragmentByTag("smartapp.pleasewaitInCountDownTimeUp");
                    if(fragment==null) {
                        fragment = manager.findFragmentByTag("FAX_PROCESSING_FRAGMENT");
                        fragment = (fragment!=null&&fragment.isResumed())? fragment : null;
                    }
                }
            }
            return fragment;
        }
    };

    /**
     * Reports the general please-wait overlay stored under "smartapp.pleasewait", or null when it
     * is absent.
     */
    private ChildUIManager mChildUIManager2 = new ChildUIManager() {

        @Override
        public Fragment getCurrentFragment() {
            Fragment fragment = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
            fragment = (fragment!=null)? fragment : null;

            return fragment;
        }
    };

    /**
     * mFaxBaseFragment is created in onCreate in both modes, but in shortcut mode it is never
     * added to the layout.
     */
    public Fragment getCurrentBaseFragment() {
        return mFaxBaseFragment.getCurrentFragment();
    }
	/**
	 * The saved state is discarded and onSaveInstanceState stores nothing, so every fragment is
	 * built fresh here and no restored fragments have to be matched. The launch extras become the
	 * boot parameters, the job history service is started, and the fax service is bound.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i("MainAct", "onCreate()");
		super.onCreate(null);
        // The first boot parameters come from the launch intent; onNewIntent replaces them later.
        mBootParams = getIntent().getExtras();
		Logger.d("MainAct", "Boot bundle:" + mBootParams);
        setContentView(R.layout.smartapp_main);

        // Starts the job history info service before the fax service is bound.
        Intent jobHisttoryInfoService = new Intent(this,JobHistoryInfoService.class);
        startService(jobHisttoryInfoService);

        Intent service = new Intent(this, SmartFaxService.class);
		// BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later,
		// so mSmartApp is still null during the rest of onCreate.
		isBound = bindService(service, mServiceConnection, Service.BIND_AUTO_CREATE);

        // Makes the first completed start load the full state and possibly the history popup.
        mCreate = true;

        // mSmartApp is still null during onCreate, so this always yields "idle"; both status
        // fields start equal, and no change is pending.
        mTelLineStatus = getCurTelLineStatus();
        mPendingTelLineStatus = mTelLineStatus;

		// The help receiver is created with the listener that answers with the current keyword and
		// error ID.
		mHelpInfoReceiver = new HelpInfoReceiver(new HelpInfoListenerImpl());

		PopupFragment popup = (PopupFragment) PopupFragment.newInstance();
		Fragment faxProcessingFragment = FaxProcessingFragment.newInstance();
		mLegacyFragment = (LegacyFragment) LegacyFragment.newInstance("FAX");


		mFaxBaseFragment = (FaxBaseFragment) FaxBaseFragment.newInstance();
		// The message fragment is given the dialog tags it manages; the same list is used by
		// hideDialogs and by the start command to hide and show dialogs.
		mMessageFragment = (MessageFragment) FaxComMessageFragment.newInstance(MESSAGE_TAGS);

        FragmentManager manager = getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		// The two-line message area and the popup area are installed in both shortcut and normal
		// mode.
		trans.replace(R.id.smartapp_main_2line, mMessageFragment, "MessageFragment");
		trans.replace(R.id.smartapp_main_popupwindow, popup, "PopupFragment");
		mFaxMessageFragment = (FaxMessageFragment) FaxMessageFragment.newInstance();
		// A fragment without a view, added with no container; it is kept in mFaxMessageFragment so
		// that onResume can ask it for a pending machine setting message.
		trans.add(mFaxMessageFragment, "MessageFragment");

		// Shortcut mode depends only on the intent action and is not worked out again in
		// onNewIntent.
		mIsShortcutMode = Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction());
		Logger.d("MainAct", "shortcutMode:" + mIsShortcutMode);
		if (mIsShortcutMode) {
			// In shortcut mode only the message and popup fragments act as child UI managers, so
			// canUseBackButton and the current-screen checks see only these two.
			mChildUIManagers = new ChildUIManager[] { mMessageFragment, popup };
		} else {
			// The full screen: base setting area with the address top screen, float and reset
			// areas, history drawer, and fragments without a view for operation, legacy, menu,
			// auth and all-job-stop.
			trans.replace(R.id.smartapp_main_setting, mFaxBaseFragment, "BaseFragment");
			Fragment mTopFragment = AddressTopFragment.newInstance();
			trans.replace(R.id.smartapp_base_setting_container, mTopFragment, "TopFragment");

			trans.replace(R.id.smartapp_main_float, FloatFragment.newInstance(), "FloatFragment");
			trans.replace(R.id.smartapp_main_reset, new ResetFragment(), "ResetFragment");
			trans.replace(R.id.smartapp_main_drawer, HistoryTabFragment.newInstance(), "HistoryTabFragment");
			trans.add(OperationFragment.newInstance(), "OperationFragment");

			// The S/MIME validation fragment goes into the preview area without a tag.
			trans.replace(R.id.smartapp_main_preview, new ValidateSMIMEFragment());
			trans.add(mLegacyFragment, "LegacyFragment");

			trans.add(MenuFragment.newInstance(), "MenuFragment");

            trans.add(FaxAuthFragment.newInstance(), "AuthFragment");
            trans.add(AllJobStopFragment.newInstance(), "AllJobStopFragment");

            // The processing fragment is placed and then detached in the same transaction, so it
            // is registered under its tag but has no view until something attaches it.
            trans.replace(R.id.smartapp_main_processing, faxProcessingFragment, "FAX_PROCESSING_FRAGMENT");
            trans.detach(faxProcessingFragment);

            // The order here is the order getChildUIManagers returns, and the order in which
            // canUseBackButton checks the managers.
            mChildUIManagers = new ChildUIManager[] {
            		mMessageFragment, mChildUIManager1,
	                popup, mChildUIManager2, mFaxBaseFragment};
		}
		// A normal commit: this runs in onCreate, before any state can have been saved.
		trans.commit();

        // Worked out after mIsShortcutMode is set, because checkIntentNotifyLaunch reads it.
        isIgnoreLaunchCount = !checkIntentNotifyLaunch();

        mFirstCreate = true;

        try{
            // If the other package cannot be found, the error is logged and the flag stays false.
            Context friendContext = createPackageContext("jp.co.velralio.advop.settings2", CONTEXT_RESTRICTED);
	        SharedPreferences preference = friendContext.getSharedPreferences("world_read_shared", MODE_WORLD_READABLE);
	        mFirstBackkey = preference.getBoolean("ENABLE", false);
        }catch (PackageManager.NameNotFoundException e){
            Logger.e("MainAct", e.getLocalizedMessage());
            mFirstBackkey = false;
        }
    }

    /**
     * A new launch intent replaces the boot parameters and the activity intent, so every check
     * that later calls getIntent sees the new start reason; the launch count flag is worked out
     * again for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i("MainAct", "onNewIntent:" + intent);
		super.onNewIntent(intent);
        mBootParams = intent.getExtras();
        setIntent(intent);
        isIgnoreLaunchCount = !checkIntentNotifyLaunch();
		Logger.d("MainAct", "Boot bundle:" + mBootParams);
	}

	@Override
	protected void onDestroy() {
		Logger.i("MainAct", "onDestroy()");
		// Only a connected service is told to continue, loses the listener, is unbound and has its
		// service and search thread stopped; the stop calls go to the instance held by the
		// application.
		if (mSmartApp != null) {
			mSmartApp.continueService(10 * 1000L);
			mSmartApp.removeEventListener(mAppEventListener);

            if(isBound) {
                unbindService(mServiceConnection);
            }

			SmartFaxService smartApp = (SmartFaxService) ((SmartFaxApplication)getApplication()).getSmartAppService();
            smartApp.stopService();
            smartApp.stopSearchThread();

		}

		// The help receiver is unregistered whether or not the service was connected.
		mHelpInfoReceiver.unregisterApplicationContext();

		// With the managers set to null, canUseBackButton logs and returns 1 after destruction.
		mChildUIManagers = null;
		super.onDestroy();
	}

    /**
     * Tells the application that the app was launched. With isForce every check is skipped.
     * Otherwise nothing is sent when the launch should not count or all jobs are stopped, and when
     * the panel state value is above ON the notification is postponed through
     * isPendingLaunchCount. For example, a resume while the panel is off sets the flag, and the
     * panel-on event calls this again with force.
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
            if(system!=null) {
                SmartAppSystem.PanelState state = system.getPanelState();

                if(SmartAppSystem.PanelState.ON.getValue() < state.getValue()) {
                    Logger.i("MainAct", "Not need notify launch. lcd off");
                    isPendingLaunchCount = true;
                    return;
                }
            }
        }

        Logger.d("MainAct", "Notify launch call");
		// The notification goes through the application object; a null application sends nothing.
		SmartFaxApplication apli = (SmartFaxApplication) mSmartApp.getApplication();
        if (apli != null) {
            apli.notifyLaunch();
        }
        Logger.d("MainAct", "sendNotifyLaunch");
    }

	/**
	 * Returns whether this launch should be counted. It is false in shortcut mode, for the start
	 * reasons STATE_INFO, HIDE_ALERT_DIALOG and RETURN_FROM_LEGACY, and when DO_NOT_COUNT_UP is
	 * true. For example, START_REASON "PRIORITY_APP_IN_PANELOFF" with no DO_NOT_COUNT_UP still
	 * counts.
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

	/**
	 * True only for START_REASON "STATE_INFO"; onResume then sends the auto alert timer event.
	 */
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

	private void notifyTimerExpireEvent() {
		// Needs a connected service. The auto alert has priority over the auto reset alert, and at
		// most one timer event is sent.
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
		// Called only from the start runnable, which runs once mSmartApp is set; INITIALIZING
		// counts as idle so that a program call during startup is not refused.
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
		// True only when the two-line fragment reports a dialog and isShowingDialog with the two
		// auth tags reports none of them, so an open login dialog does not block a program call.
		boolean z = false;
		MessageFragment fragment = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_2line);
		if (fragment != null) {
			boolean isShowing = fragment.isShowingDialog();
			if (isShowing) {
				String[] tags = { "TAG_MESSAGE_AUTH_ERROR",
						"TAG_MESSAGE_AUTH_DIALOG" };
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
		// Uses the base class's current fragment, so the program screen counts only when it is the
		// top screen.
		Fragment fragment = getCurrentFragment();
		return fragment != null && fragment instanceof ProgramFragment;
	}

	/**
	 * Check if the legacy screen is showing.
	 *
	 * @return
	 */
	public boolean isShowingLegacy() {
		// A missing legacy fragment counts as not showing. LEGACY, ADDRESSBOOK_REGIST and PENDING
		// count as showing; an unlisted state is logged and counts as not showing.
		boolean isShowing = false;
		if (mLegacyFragment != null) {
			LegacyFragment.LegacyState state = mLegacyFragment.getState();
			Logger.i("MainAct", "LState: " + state);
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
		// Used by onResume and the start command to decide whether the legacy switching overlay
		// stays. A missing service or attribute set counts as no error.
		boolean z = false;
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
	 * Decides whether onResume clears the app's auth information: yes for a counted launch or a
	 * PRIORITY_APP_IN_PANELOFF start, unless all jobs are stopped. For example, START_REASON
	 * "STATE_INFO" is not counted and is not the panel-off reason, so the auth information is
	 * kept.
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
	/**
	 * Hides the dialog windows of the managed tags while keeping the fragments; the start
	 * command's checkDialogShowing shows them again once the start has finished.
	 */
	private void hideDialogs() {
		MessageFragment msgFrag = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_2line);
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
		// checkAppState does nothing while this is false, so the auth warnings appear only while
		// the activity is visible.
		isResumed = true;

		MessageFragment msgFrag = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.smartapp_main_2line);
		// Dialogs that stayed open are hidden until the start command completes and shows them
		// again.
		hideDialogs();
		if (!mIsShortcutMode) {
			mHelpInfoReceiver.sendAppStart();
		}

		// Must run before the start: a user who logged out during the legacy screen is sent home.
		checkOnReturnToLegacy();

		if (isHideHistoryWindow()) {
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, null));
		}
		// Banner invalidation is turned off again with the mode value the resume path uses; the
		// start command turns it back on.
		setInvalidateLowerBanner(false, 2);

		Logger.v("MainAct", "isClearApliAuthentication: " + isClearApliAuthentication());
		if (isClearApliAuthentication()) {
			sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLEAR_AUTH_INFO, null));
		}
		// The legacy switching overlay follows the current error level, so it survives a resume
		// while the error lasts.
		if (isLegacySwitching()) {
			Logger.i("MainAct", "onResume()#occurredError");
			showPleaseWaitInLegacySwitching();
		} else {
			closePleaseWaitInLegacySwitching();
		}

		// The start steps that need the service. They send the launch count, drop a program call
		// that cannot run, handle a cached program and history or widget launches, and build the
		// start command's parameters. onResume runs this at once or defers it until the service
		// connects.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Logger.d("MainAct", "onResume runnable run");
				// The launch is counted once per resume; clearing the flag afterwards lets the
				// next intent be judged on its own.
				sendNotifyLaunch(false);
				isIgnoreLaunchCount = false;
				// A program number in the boot parameters is dropped, with the buzzer, when jobs
				// are busy, a dialog other than login is open, the program screen is already on
				// top or the legacy screen is showing.
				if (mBootParams != null
						&& mBootParams.containsKey("PROGRAM_NO")) {
					if (!isJobIdle()
							|| isShowingDialogExceptAuth()
							|| isShowingProgramFragment()
                            || isShowingLegacy()) {
						Buzzer.play(1);
						Logger.i("MainAct", "cannot call program");
						mBootParams.remove("PROGRAM_NO");
					}
				}
				mIsCallProgramOrHistory = false;
				// Worked out after the refusal above, so a dropped program number does not count
				// as a program call; such a call also restarts the reset timer.
				if (isCallProgramOrHistory()) {
					mIsCallProgramOrHistory = true;
					resetTimer(null);
				}
				// A program call is handled from the cache before the start command is built, so a
				// cache hit removes PROGRAM_NO and the start does not load it again.
				callCachedProgram();

				ParamSet command = new ParamSet();
				// Boot parameters go to the start only when no destination is set. With
				// destinations set, a program call waits in mCallingParams instead.
				if (getTotalCount() == 0) {
					command.put("BOOT_PARAMS", mBootParams);
				}

				if (mBootParams != null) {
					if (mBootParams.containsKey("INFO_JOB_DATA")) {
						// History data is checked and either dropped with the buzzer or followed
						// by a restart request.
						onStartHistory(mBootParams);
					}

					isReservedShowReceiveFragment = false;
					// A widget launch shows the receive screen at once only when the service app
					// is loaded and started; otherwise it is postponed to onExecuted through
					// isReservedShowReceiveFragment.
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

				// The start also fetches auth state when a dialog is open or a machine setting
				// message is pending, so those dialogs can be closed or kept against the fresh
				// login state.
				if ((msgFrag != null && msgFrag.isShowingDialog()) || (mFaxMessageFragment != null && mFaxMessageFragment.getPendingMachineSettingChangedMessage() != null)) {
					command.putBoolean("IS_GET_AUTH", true);
				}

                command.putBoolean("APPLICATION_DISPLAY", true);

				FaxConfigurationDataHolder configData = (FaxConfigurationDataHolder) getSmartAppApplication().getConfigurationDataHolder();
				// The back button is reported as 0 when the configuration disables it, and
				// otherwise depends on the screen the child managers currently show.
				if (!configData.getEnableBackKey()){
					command.putInt("ENABLE_BACK_BUTTON", 0);
				} else {
					command.putInt("ENABLE_BACK_BUTTON", canUseBackButton());
				}

				// The command is kept in mAppStart so that onPause can cancel it and a later
				// restart can reuse its boot parameters.
				mAppStart = new SmartAppStartCommand(command);
				mSmartApp.executeCommand(mAppStart);
			}
		};

		// Reset before the start so that state events forwarded in between report the app as not
		// started.
		mStarted = false;

		if (mSmartApp != null) {
			SmartAppJobs jobs = mSmartApp.getJobs();
			// Job status is not taken in until the start command's onExecuted turns this back on.
			jobs.setIsReadyReceiveAliStatus(false);

			SmartAppSystem system = mSmartApp.getSystem();
			// When the service app is not started or the system is offline, a restart and hidden
			// loading are requested before the start runs.
			if (!mSmartApp.getApp().isStarted()
					|| system.getOfflineMode() == SmartAppSystem.OfflineMode.CONDITIONAL_OFFLINE
					|| system.getOfflineMode() == SmartAppSystem.OfflineMode.OFFLINE) {
				mShowPleasewaitReason = ShowPleasewaitReason.SERVICE_DISCONNECTED;
				sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
				sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_HIDE_LOADING, null));
			}
			r.run();
		} else {
			// Without a service the start waits for onServiceConnected; onPause drops it if the
			// connection is too late.
			mStartAndConnected = r;
		}

		// A shortcut launch opens the program fragment as a popup over the reduced layout.
		if (mIsShortcutMode) {
			// This is shortcut boot.
			ParamSet param = new ParamSet();

			Fragment fragment = FaxProgramFragment.newInstance("call", "homeIcon");
			param.put("FRAGMENT", fragment);

			sendUIEvent(new UIEvent(this,
					UIEventId.UIEVENT_SHOW_POPUPWINDOW,
					param));
		}
		// Checked after the runnable has run when the service is connected, so a program call that
		// the runnable dropped or served from the cache no longer triggers this restart.
		if( mBootParams != null && mBootParams.containsKey( "PROGRAM_NO" ) ) {
			mShowPleasewaitReason = ShowPleasewaitReason.PROGRAM_ICON;
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
		}
		FaxConfigurationDataHolder configData = (FaxConfigurationDataHolder) getSmartAppApplication().getConfigurationDataHolder();
		mIsOnlineOnResume = mIsOnline;
		if (configData == null) {
			mIsAuthRequiredOnResume = null;
		} else {
			mIsAuthRequiredOnResume = configData.getAuthenticationRequired();
		}
		// A restart is requested when the app came back online, authentication is required, a
		// dialog is open or history is showing. For example, with authentication required, the
		// reason becomes AUTHENTICATION_OR_SPUP even after PROGRAM_ICON was set above.
		if (mIsOnline || (configData != null && configData.getAuthenticationRequired()) || (msgFrag != null && msgFrag.isShowingDialog()) || isHistoryShowing()) {
			mShowPleasewaitReason = ShowPleasewaitReason.AUTHENTICATION_OR_SPUP;
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
		}
		// Cleared after its value has been copied and used.
		mIsOnline = false;

		// A status-info start sends the alert timer event that matches the current alert.
		if (isTransitionFromCheckStatus()) {
			notifyTimerExpireEvent();
		}
	}

	/**
	 * For a RETURN_FROM_LEGACY start, sends the user to the home screen when they were logged in
	 * on entering legacy and are no longer logged in. Without a service nothing is checked.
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

	public void onCalledbyFaxWidget() {
		SmartFaxJobs job = (SmartFaxJobs)mSmartApp.getJobs();
		// A job in progress leaves the widget launch unhandled; only an idle job list resets the
		// screen and opens the receive screen.
		if (job.getJobId() != null) {
			Logger.i("MainAct", "job processing ,soreturn");
		} else {
			// Touch is blocked and the screen reset before the receive fragment is shown as the
			// base setting.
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
			// The package key is removed so that later resumes and the history checks do not treat
			// the launch as a widget launch again.
			if (mBootParams != null) {
				mBootParams.remove("package_name");
			}

			if (authSetting != null) {
				// Stored document access is cleared before it is validated again for the receive
				// screen.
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

		// Handles a program call from the boot parameters. The cache is deleted first after a
		// startup reset or during customization. With no destinations the cached program is
		// applied when it loads; a cache miss leaves PROGRAM_NO for the start command to load.
		// With destinations, the call waits and the user is warned that they will be cancelled.
		if (mBootParams != null) {
			boolean isProgramCall = mBootParams.containsKey("PROGRAM_NO");

			// プログラムキャッシュ呼び出しの場合
			if (isProgramCall) {
				//プログラムキャッシュを削除
				if (needsDeleteCache()) {
					SmartAppModeSave modeSave = mSmartApp.getModeSave();
					// PROGRAM_NOのキャッシューの削除を行う
					int programNo = mBootParams.getInt("PROGRAM_NO", 0);
					// A missing PROGRAM_NO gives 0, which is passed on to the cache unchanged.
					modeSave.delete(programNo);
				}

				// No destination set yet
				if (getTotalCount() == 0) {
					SmartAppModeSave modeSave = mSmartApp.getModeSave();
					int programNo = mBootParams.getInt("PROGRAM_NO", 0);
					ParamSet result = modeSave.loadProgramCache(programNo);

					int resultCode = result.getInt("RESULT_CODE", -1);
					// -1 means that no cached program was loaded; the program number then stays in
					// the boot parameters.
					if (resultCode != -1) {
						updateProgramResult(result);
					}
				} else {
					// プログラムを呼び出さない
					mCallingParams = new Bundle(mBootParams);
					// The copy keeps the program number for the later confirmation, while the boot
					// parameters lose it so that the start command does not load it.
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
	 * True after a startup reset, or when the custom state is EDIT or DEFAULT; only the IDLE
	 * custom state keeps the program cache.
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
			// Number of destinations as the program and history calls see it. On-hook or handset,
			// a non-empty dial number counts as 1 and an empty or null one as 0; otherwise the
			// destination holder's count is used.
			int i;
			if (isOnhookOrHandSet()) {
				i = TextUtils.isEmpty(getDialNumber()) ? 0 : 1;
			} else {
				FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) getSmartAppApplication().getDestinationSettingDataHolder();
				i = destSetting.getDestinationNum();
			}
			return i;
	}

    // Activity
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // NOP
    }

    /**
     * False without a service; true only for the on-hook and handset dial line states.
     */
    boolean isOnhookOrHandSet() {
        boolean retval = false;
        if (getFaxService() != null) {
            final SmartFaxTelLine telLine = getFaxService().getFaxTelLine();
            if (telLine.getTelLineState() == SmartFaxTelLine.TelLineState.ONHOOK_DIAL_MODE
                    || telLine.getTelLineState() == SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Null without a service. getTotalCount treats null like an empty number.
     */
    CharSequence getDialNumber() {
        CharSequence retval = null;
        if (getFaxService() != null) {
            final SmartFaxTelLine telLine = getFaxService().getFaxTelLine();
            retval = telLine.getDialNumber();
        }
        return retval;
    }

    /**
     * Makes the views of the managed dialogs invisible while the activity is paused;
     * checkDialogShowing in the start command makes them visible again.
     */
    private void setInvisibleShowingDialog() {
        MessageFragment msgFrag = (MessageFragment) getFragmentManager().findFragmentById(
                R.id.smartapp_main_2line);
        if (msgFrag != null && msgFrag.isShowingDialog()) {
            FragmentManager fm = getFragmentManager();
            for (String msgTag : FaxUIManager.MESSAGE_TAGS) {
                Fragment dialogFragment = fm.findFragmentByTag(msgTag);
                if (dialogFragment instanceof DialogFragment && dialogFragment.getView() != null) {
                    dialogFragment.getView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.i("MainAct", "onPause()");
        super.onPause();
        // Stops checkAppState from showing dialogs while paused.
        isResumed = false;

        // ダイアログのViewを非表示にする
        setInvisibleShowingDialog();

        // バナーのinvalidateを再開する。
        setInvalidateLowerBanner(true, 0);

        // HelpInfo
        if (!mIsShortcutMode) {
            mHelpInfoReceiver.sendAppEnd();
        }

        //アドレスブックとの接続処理完了後の場合は状態を元に戻す
        if (mAddressBookStatus == AddressBookStatus.SUCCESS) {
            // A finished address book link goes back to UNKNOWN, while a switch to legacy still in
            // progress is kept.
            mAddressBookStatus = AddressBookStatus.UNKNOWN;
        }

        if (mSmartApp != null) {

            // A start still running is cancelled. Because mAppStart becomes null,
            // UIEVENT_REQUEST_APPSTART afterwards starts without the old boot parameters.
            if (mAppStart != null) {
                mAppStart.cancel();
                mAppStart = null;
            }


            // 回線ステートをIDLEへ変更
            {
                // The line is set to idle before the app stop is requested, so the stop request
                // comes after the line change in the service's command order.
                ParamSet param = new ParamSet();
                param.putString("TELLINE_STATE", "idle");
                mSmartApp.executeCommand(new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE,
                        param));
            }

            //FAXアプリ停止リクエスト発行
            mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTOP));
        }

        // A start deferred for a missing connection is dropped, so a connection during the pause
        // does not start the app.
        mStartAndConnected = null;
        // The launch count flag is cleared; the next onNewIntent or onCreate works it out again.
        isIgnoreLaunchCount = false;

        //状態更新
        mIsOnline = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true (consumed) by default. The event reaches the base class only through the
        // final check, so keys not listed there never reach the views.
        boolean rtn = true;
        // Every key event restarts the reset timer, including the ones that are then dropped.
        resetTimer(null);
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        FaxDestinationSettingDataHolder destinationSettingdataHolder = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        Fragment topFragment = getCurrentFragment();

        // Key-down events from a hardware keyboard, other than back and menu, are offered to the
        // address entry screens first.
        if ( // KeyEvent発生ソースがキーボード
                ((event.getSource() & (InputDevice.SOURCE_KEYBOARD))
                        == InputDevice.SOURCE_KEYBOARD)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                        && event.getKeyCode() != KeyEvent.KEYCODE_MENU
                ) {
            // KeyEvent発生ソースがハード・テンキーの場合
            if (event.getRepeatCount() > 0
                    && event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
                return rtn;
            }
            if (topFragment != null &&
                    (topFragment instanceof AddressTopFragment ||
                            topFragment instanceof AddressReEnterFragment ||
                            topFragment instanceof AddressInputFragment ||
                            topFragment instanceof ConfirmSendAddressTopFragment ||
                            topFragment instanceof LineSelectFragment)) {
                ParamSet params = new ParamSet();
                params.put("KEY_EVENT", event);
                params.put("FRAGMENT", topFragment);
                if (topFragment instanceof AddressReEnterFragment) {
                    // The receiving screen is named by tag. An address input screen whose
                    // destination data type is 1 gets the confirm-address edit tag, any other
                    // value the address edit tag.
                    params.putString("FRAGMENT_TAG", TAG_FRAGMENT_ADDRESS_REENTER);
                } else if (topFragment instanceof AddressInputFragment) {
                    params.putString("FRAGMENT_TAG", topFragment.getArguments().getInt(AddressInputFragment.ARGS_DEST_DATA_TYPE) == 1
                            ? TAG_FRAGMENT_CONFIRM_SEND_ADDRESS_EDIT : TAG_FRAGMENT_ADDRESS_EDIT);
                }
                sendUIEvent(new UIEvent(this,
                        FaxUIEventId.UIEVENT_KEYPAD_EVENT_FROM_EXTERNAL_KEYBOARD, params));
                // Receivers write ACK_BUZZER and KEY_EVENT_IGNORE into the same ParamSet during
                // sendUIEvent, and the code reads them back after it returns.
                if (params.getBoolean("ACK_BUZZER", false)) {
                    Buzzer.play(0);
                }
                if (params.getBoolean("KEY_EVENT_IGNORE", false)) {
                    return rtn;
                }
            }
        }

        if (topFragment != null &&
                (topFragment instanceof AddressTopFragment ||
                        topFragment instanceof ConfirmSendAddressTopFragment ||
                        topFragment instanceof ConfirmSendingDocumentFragment) &&
                //KeyEventがバックキーかメニューキー
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            // On the address top and confirm screens, back and menu first try to close an open
            // pulldown.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        ParamSet param = new ParamSet();
                        // KEY_EVENT_IGNORE starts as true; closePulldown sets it to false only
                        // when a pulldown was showing. RESULT then tells whether it was dismissed
                        // or kept by the back key setting, which chooses buzzer 0 or 1, and the
                        // key is consumed.
                        param.putBoolean("KEY_EVENT_IGNORE", true);
                        param.putBoolean("RESULT", false);
                        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_PULLDOWN, param));
                        if (!param.getBoolean("KEY_EVENT_IGNORE", false)) {
                            if (param.getBoolean("RESULT", false) == true) {
                                Buzzer.play(0);
                            } else {
                                Buzzer.play(1);
                            }
                            return rtn;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_MENU: {
                    // When a pulldown is open, the menu key is consumed instead of reaching the
                    // options menu.
                    ParamSet checkPulldwon = new ParamSet();
                    checkPulldwon.putBoolean("IS_OPEN_PULLDOWN", false);
                    sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CHECK_OPEN_PULLDOWN, checkPulldwon));
                    if (checkPulldwon.getBoolean("IS_OPEN_PULLDOWN", false) == true) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                            return rtn;
                        }
                    }
                }
                break;
                default: {
                    // NOP
                    Logger.e("MainAct", "unexpected KeyEvent[keyCode=" + event.getKeyCode() + "]");
                    break;
                }
            }
        }

        // Only with the software keyboard open, back or menu, or address edit or ten-key open does
        // the event go on to the base class; everything else stays consumed.
        if (isOpenSkb() || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || destinationSettingdataHolder.getIsAddressEditOpen()
                || destinationSettingdataHolder.getIsTenkeyOpen()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // The menu key invalidates the options menu and closes the unknown-size two-line
                // message before it is passed on.
                ActivityCompat.invalidateOptionsMenu(this);
                ParamSet param = new ParamSet();
                sendUIEvent(new UIEvent(this,
                        UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, param));
            }
            rtn = super.dispatchKeyEvent(event);
        }
        return rtn;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a plain ACTION_UP restarts the reset timer; down and move events do not.
        List<Integer> motionActionList = Arrays.asList(MotionEvent.ACTION_UP);

        if (motionActionList.contains(ev.getAction())) {
            resetTimer(null);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The changed flags are read before the base class applies the new configuration.
        int changed = getChangedConfigurations(newConfig);
        super.onConfigurationChanged(newConfig);
        Logger.i("MainAct", "onConfigurationChanged():" + changed);

        // SmartSDKどおりレイアウトの切り替えが必要な場合のみ、処理する
        if ((changed & 0x2000) != 0) {
            doLayoutChanged();
        }
    }

    // レイアウト変更時の処理
    private void doLayoutChanged() {
        // 初期化に必要なオブジェクトの生成
        PopupFragment popupFragment = (PopupFragment) PopupFragment.newInstance();
        // Rebuilds the tagged fragments with new instances after the layout changes. The auth
        // fragment has no container, so replace would not remove it; it is removed explicitly
        // before a new one is added. The message, menu, operation, legacy and all-job-stop
        // fragments are kept, and mCreate is set again so that the next start reloads the full
        // state.
        Fragment processingFragment = FaxProcessingFragment.newInstance();
        mFaxBaseFragment = (FaxBaseFragment) FaxBaseFragment.newInstance(); // 基本画面用フラグメント

        // Fragment生成
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // 既存Fragmentの検索
        Fragment tmpAuthFragment = fm.findFragmentByTag("AuthFragment");
        Fragment tmpProcessingFragment = fm.findFragmentByTag("FAX_PROCESSING_FRAGMENT");

        // メインエリア
        ft.replace(R.id.smartapp_main_setting, mFaxBaseFragment, "BaseFragment");

        // サブエリア
        ft.replace(R.id.smartapp_base_setting_container, AddressTopFragment.newInstance(),
                "TopFragment");
        ft.replace(R.id.smartapp_main_float, FloatFragment.newInstance(), "FloatFragment");
        ft.replace(R.id.smartapp_main_reset, new ResetFragment(), "ResetFragment");
        ft.replace(R.id.smartapp_main_drawer, HistoryTabFragment.newInstance(),
                "HistoryTabFragment");
        ft.replace(R.id.smartapp_main_popupwindow, popupFragment, "PopupFragment");

        // MFP認証
        if (tmpAuthFragment != null) {
            ft.remove(tmpAuthFragment);
        }
        ft.add(FaxAuthFragment.newInstance(), "AuthFragment");

        // 処理中
        if (tmpProcessingFragment != null) {
            // The old processing fragment is removed by tag before the new one is placed and
            // detached, as in onCreate.
            ft.remove(tmpProcessingFragment);
        }
        ft.replace(R.id.smartapp_main_processing,
                processingFragment, "FAX_PROCESSING_FRAGMENT");
        ft.detach(processingFragment);

        // The child managers are updated after the commit so that they point to the new popup and
        // base fragments.
        ft.commit();

        //子_UIManagerの再設定
        mChildUIManagers = new ChildUIManager[]{mMessageFragment, mChildUIManager1,
                popupFragment, mChildUIManager2, mFaxBaseFragment};

        // ボーダーを再設定
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.smartapp_main_float);
        // The background is set to null and then set again so the float area shows its right frame
        // border again after the rebuild.
        frameLayout.setBackground(null);
        frameLayout.setBackgroundResource(R.drawable.back_rightframe);

        // History is reopened on the next full start only if it was showing before the rebuild.
        isCreateHistory = isHistoryShowing();
        mCreate = true;
    }

    /**
     * Decides whether an open history list must close: when the disk is not connected, or for a
     * widget, history, program or shortcut launch. When history is not showing, or no service is
     * connected, the result is false.
     */
    public boolean isHideHistoryWindow() {
        boolean rtn = false;
        if (isHistoryShowing() && mSmartApp != null) {
            final SmartAppSystem system = mSmartApp.getSystem();

            if (system.getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
                rtn = true;
            } else if ((mBootParams != null) && mBootParams.containsKey("package_name")
                    && mBootParams.getString("package_name").equals("jp.co.velralio.advop.faxinfo")) {
                rtn = true;
            } else if (mBootParams != null && mBootParams.containsKey("INFO_JOB_DATA")) {
                Logger.d("MainAct", "[JobHistory]jobHistoryApp");
                rtn = true;
            } else if (mBootParams != null && mBootParams.containsKey("PROGRAM_NO")) {
                Logger.d("MainAct", "[JobHistory]program called");
                rtn = true;
            } else if (mIsShortcutMode) {
                Logger.d("MainAct", "[JobHistory]shortcutmode");
                rtn = true;
            } else {

                AuthSettingDataHolder authDataHolder = mSmartApp.getAuthSettingDataHolder();

                if (authDataHolder.isFunctionAvailableUserLogin() == false
                        && authDataHolder.isMachineAdministrator() == false) {
                    Logger.d("MainAct", "[JobHistory]functionAvailableUserLogin");
                }
            }
        }
        return rtn;
    }

    /**
     * All checks must pass to show history: history enabled, disk connected, no widget, history or
     * program launch, the line not on-hook or handset, not shortcut mode, and user login or
     * administrator rights. Needs a connected service.
     */
    public boolean isShowHistoryWindow() {
        boolean rtn = false;

        FaxConfigurationDataHolder dataHolder = mSmartApp.getConfigurationDataHolder();
        AuthSettingDataHolder authDataHolder = mSmartApp.getAuthSettingDataHolder();

        if (dataHolder.getShowHistory() == false) {
            Logger.d("MainAct", "[JobHistory]getShowHistory == false");
        } else if (getAppService().getSystem().getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
            Logger.d("MainAct", "[JobHistory]HDD not connected");
        } else if ((mBootParams != null) && mBootParams.containsKey("package_name")
                && mBootParams.getString("package_name").equals("jp.co.velralio.advop.faxinfo")) {  // from faxwidget
            Logger.d("MainAct", "[JobHistory]faxWidget");
        } else if (mBootParams != null && mBootParams.containsKey("INFO_JOB_DATA")) {
            Logger.d("MainAct", "[JobHistory]jobHistoryApp");
        } else if (mBootParams != null && mBootParams.containsKey("PROGRAM_NO")) {
            Logger.d("MainAct", "[JobHistory]program called");
        } else if (isOnhookOrHandSet()) {
            Logger.d("MainAct", "[JobHistory]isOnhook handset");
        } else if (mIsShortcutMode) {
            Logger.d("MainAct", "[JobHistory]shortcutmode");
        } else if (authDataHolder.isFunctionAvailableUserLogin() == false
                && authDataHolder.isMachineAdministrator() == false) {
            Logger.d("MainAct", "[JobHistory]functionAvailableUserLogin");
        } else {
            rtn = true;
        }
        return rtn;
    }

    // 履歴表示判断
    public boolean isHistoryShowing() {
        // Reads the state set through setHistoryState.
        if (mHistoryState == HistoryState.SHOWING) {
            return true;
        } else {
            return false;
        }
    }

    // 回線操作時テンキー使用通知
    public void sendNotifyTenKeyUsed() {
        // Reports ten-key use to the app counter at most once per completed start, since
        // onExecuted sets the flag again.
        if (mSendNotifyTenkeyUsed == true) {
            mSendNotifyTenkeyUsed = false;
            SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
            app.notifyAppCounter(0);
            Logger.i("MainAct", "sendNotifyTenKeyUsed()");
        }
    }

    /**
     * Shows the auth warnings that match the current user. It does nothing for a shortcut intent
     * or while paused. An administrator gets the warning until isAuthChecked is set, and the auth
     * dialog is closed; a user who may not log in to the function gets the cannot-use warning. It
     * returns false only when the user may use the function.
     */
    private boolean checkAppState() {
        boolean ret = true;
        Intent intent = getIntent();
        if ((Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) || !isResumed) {
            // ショートカット起動中または非表示中は何もしない
        } else {
            AuthSettingDataHolder authSetting = ((SmartFaxApplication) mSmartApp.getApplication()).
                    getAuthSettingDataHolder();
            if (authSetting.isMachineAdministrator()) {
                if (!authSetting.isAuthChecked) {
                    showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_ADMIN_CONFIRM);
                }
                sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG, null));
            } else if (!authSetting.isFunctionAvailableUserLogin()) {
                showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_CANNT_USE);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    private void showDialogMessage(MessageId message) {
        // Wraps a message ID as ORIGINAL_MSG for the original message UI event.
        ParamSet param = new ParamSet();
        param.put("ORIGINAL_MSG", message);
        sendUIEvent(new UIEvent(this,
                FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
        return;
    }

    void showAddressBook() {
        ParamSet params = new ParamSet();
        params.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK");
        // Opens the address book screen with tag 0.
        params.putInt("ADDRESSBOOK_TAG", 0);
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, params));
    }

    /**
     * Returns true and warns when OWNER_RESULT is present and is not 0, -4, -5 or 7; a reservation
     * in progress is cancelled and its processing dialog closed first. For example, 3 leads to the
     * cancel and the warning, while -4 or a missing key returns false.
     */
    private boolean checkInvalidateForegroundApp(ParamSet param) {
        boolean ret = false;
        if (param != null && param.containsKey("OWNER_RESULT")) {
            int paramOwnerResult = param.getInt("OWNER_RESULT", 0);
            Logger.d("MainAct", "OWNER_RESULT:" + paramOwnerResult);
            if (paramOwnerResult != 0
                    && paramOwnerResult != -4
                    && paramOwnerResult != -5
                    && paramOwnerResult != 7) {
                if (mSmartApp != null) {
                    SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
                    if (SmartAppJobs.JobsState.RESERVING.equals(jobs.getJobsState())) {
                        Logger.d("MainAct", "cancel Job Reserve");
                        ParamSet paramReserve = new ParamSet();
                        paramReserve.putString("FRAGMENT_TAG",
                                "MESSAGE_PROCESSING");
                        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DIALOG, paramReserve));
                        mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
                    }
                }

                showDialogMessage(MessageId.MSG_FAX_NOTUSE_APPLICATION);

                ret = true;
            }
        }
        return ret;
    }

    /**
     * @param param ParamSet
     */
    private boolean checkFaxLinkError(ParamSet param) {
        // True whenever FAX_LINK_ERROR is present. An administrator runs checkAppState first; when
        // isAuthChecked is not set, the link error is shown 50 ms later so that it comes after the
        // warning just queued. A user who may not log in only gets checkAppState; anyone else sees
        // the link error at once.
        boolean ret = false;
        AuthSettingDataHolder authDataHolder = mSmartApp.getAuthSettingDataHolder();
        if (param != null) {
            final String messageId = param.getString("FAX_LINK_ERROR", null);
            if (messageId != null) {
                if (authDataHolder.isMachineAdministrator()) {
                    ret = true;
                    checkAppState();
                    if (!authDataHolder.isAuthChecked) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFaxLinkError(messageId, param.get("FAX_LINK_ERROR_INFO"));
                            }
                        }, 50L);
                    } else {
                        showFaxLinkError(messageId, param.get("FAX_LINK_ERROR_INFO"));
                    }
                } else if (!authDataHolder.isFunctionAvailableUserLogin()) {
                    ret = true;
                    checkAppState();
                } else {
                    ret = true;
                    showFaxLinkError(messageId, param.get("FAX_LINK_ERROR_INFO"));
                }
            }
        }
        return ret;
    }

    private void doChangeMode(ParamSet params) {
        // Does nothing before the app has started or while a resume is still in progress; a
        // positive program number has priority over history data.
        if (params == null || !mStarted || !isResumeEnd()) {
            return;
        }
        int progNo = params.getInt("PROGRAM_NO", 0);
        if (progNo > 0) {
            requestCallProgram(progNo);
        } else {
            String historyData = params.getString("INFO_JOB_DATA", null);
            if (!TextUtils.isEmpty(historyData)) {
                requestHistory(historyData);
            }
        }
    }

	private void closeDialogMessages() {
		// Closes the login-related dialogs and then the auth dialog; used before a restart, on
		// widget launches and when the app comes online in the background.
		for (String tag : CLOSE_DIALOGS) {
			closeOriginalMessage(tag);
		}

		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG, null));
	}

	private void closeOriginalMessage(String tag) {
		Logger.d("MainAct", "closeOriginalMessage : " + tag);
		ParamSet param = new ParamSet();
		// The same ParamSet goes to both the dialog close and the dropdown close, so either kind
		// of message under that tag is closed.
		param.put("FRAGMENT_TAG", tag);
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DIALOG, param));
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
	}

	/**
	 * Builds the alert information from the service attributes and returns null when there are
	 * none. FATAL_ERROR reports the service state with an empty reason. ERROR reports the last
	 * listed state reason found, or otherwise the last listed print reason; for example, ERROR
	 * with MEDIA_JAM gives that state and "MEDIA_JAM"'s text. ADDRESSBOOK_REGISTRATION_SCREEN then
	 * overrides both at any error level and starts address registration.
	 */
	private ParamSet getAlertDialogInfo(FaxServiceAttributeSet attributes) {
		ParamSet set;
		if (attributes != null) {
			FaxServiceOccuredErrorLevel error = (FaxServiceOccuredErrorLevel) attributes
					.get(FaxServiceOccuredErrorLevel.class);
			set = new ParamSet();
			FaxServiceState faxState = null;
			FaxServiceStateReasons stateReasons = null;
			FaxServicePrintStatus printState = null;
			FaxServicePrintStatusReasons printReasons = null;
			faxState = (FaxServiceState) attributes.get(FaxServiceState.class);
			stateReasons = (FaxServiceStateReasons) attributes.get(FaxServiceStateReasons.class);
			printState = (FaxServicePrintStatus) attributes.get(FaxServicePrintStatus.class);
			printReasons = (FaxServicePrintStatusReasons) attributes.get(FaxServicePrintStatusReasons.class);

			if (error != null) {
				if (error == FaxServiceOccuredErrorLevel.FATAL_ERROR) {
					set.putString("STATE", faxState != null ? faxState.toString() : "");
					set.putString("STATE_REASON", "");
				} else if (error == FaxServiceOccuredErrorLevel.ERROR) {
					String status = "";
					String reason = "";

					if (stateReasons != null) {
						for (FaxServiceStateReason stateReason : stateReasons.getReasons()) {
							if (CHANGE_LEGACY_REASON_LIST.contains(stateReason)) {
								status = faxState != null ? faxState.toString() : "";
								reason = stateReason.toString();
							}
						}
					}
					// Print reasons are read only when no state reason matched, and STATE then
					// holds the print status instead of the service state.
					if ("".equals(reason) && printReasons != null) {
						for (FaxServicePrintStatusReason printReason : printReasons.getReasons()) {
							if (CHANGE_LEGACY_PRINT_REASON_LIST.contains(printReason)) {
								status = printState != null ? printState.toString() : "";
								reason = printReason.toString();
							}
						}
					}

					// Nothing is added unless both values were found, so the result can be an
					// empty ParamSet.
					if (!status.equals("") && !reason.equals("")) {
						set.putString("STATE", status);
						set.putString("STATE_REASON", reason);
					}

					Logger.v("MainAct", "getAlertDialogInfo[ STATE=" + set.getString("STATE", "none") + " REASON="
							+ set.getString("STATE_REASON", "none") + " ]");
				}
			}
			// This check runs at every error level, including none, and each call that sees the
			// reason executes the registration command again.
			if (stateReasons != null) {
				for (FaxServiceStateReason reason : stateReasons.getReasons()) {
					if (reason == FaxServiceStateReason.ADDRESSBOOK_REGISTRATION_SCREEN) {
						set.putString("STATE", faxState != null ? faxState.toString() : "");
						set.put("STATE_REASON", reason.toString());
						Logger.d("MainAct", "\"addressbook_registration_screen\" accept.");

						// アドレス帳画面へ遷移
						ParamSet params = new ParamSet();
						SmartAppCommand command = new SmartAppCommand(SmartAppCmdId.REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO, params);
						mSmartApp.executeCommand(command);
					}
				}
			}
		} else {
			set = null;
		}
		return set;
	}

	// BackGround
	private void changeBackGroundColor(int color) {
		// Colours the main layout; the custom state handler calls it with the idle or edit colour.
		View mainLayoutView = findViewById(R.id.smartapp_main_layout_view);
		mainLayoutView.setBackgroundColor(color);
	}

	private void showAddressBookRegistErrorDialog() {
		// Warns that the address could not be registered.
		ParamSet msgParams = new ParamSet();
		msgParams.put("ORIGINAL_MSG", MessageId.MSG_NOT_ADDRESS_REGIST);
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParams));
	}

	// Receive Message
	void showReceiveMessage(ParamSet param) {
		// The dialog type picks the message and the event of the positive button, fax or email
		// receive. Any other type, or null parameters, shows nothing.
		if (param != null) {
			Integer msg;
			FaxUIEventId manualReceive;
			if (SmartFaxCmdId.ReceiveDialogType.FAX.equals(param.get("RECEIVE_COMFIRM_DIALOG"))) {
				msg = R.string.txid_fax_dialg_msg_start_rx;
				manualReceive = FaxUIEventId.UIEVENT_CLICK_MANUAL_FAX_RECEIVE;
			} else if (SmartFaxCmdId.ReceiveDialogType.MAIL.equals(param.get("RECEIVE_COMFIRM_DIALOG"))) {
				msg = R.string.txid_fax_dialg_msg_start_rx2;
				manualReceive = FaxUIEventId.UIEVENT_CLICK_MANUAL_EMAIL_RECEIVE;
			} else {
				Logger.i("MainAct", "showReceiveMessage Inappropriate call");
				return;
			}

			DialogFragment dialog = new BlueDialogExecuteFragment.Builder()
					.setMessage(msg, new String[] {})
					.setPositiveButton(R.string.txid_fax_dialg_btn_start, manualReceive, true)
					.setNegativeButton(R.string.txid_fax_dialg_btn_not_start, null, true)
					.setBackPressed(-2)
					.setAppReset(true, true)
					.build();

			ParamSet paramDialog = new ParamSet();
			paramDialog.put("DIALOG_FRAGMENT", dialog);
			// Uses the same confirmation tag as the other user dialogs, which the idle line
			// handler also closes by tag.
			paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
		}
	}

	// ReceiveEmail Message
	void showReceiveEmailMessage(ParamSet param) {
		if (param != null) {
			// Type -1 (missing) and any value outside the MAIL_RECEIVING..MAIL_RECEIVE_NO_NEWCOME
			// ordinal range are only logged; the check depends on the enum's declaration order.
			int dialogType = param.getInt("MAIL_RECEIVE_STATE", -1);

			if (dialogType < SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVING.ordinal()
					|| dialogType > SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME.ordinal()) {
				Logger.d("MainAct", "unknown EmailMessageDialogType");

			} else {
				// A previous email dialog that is still showing is dismissed so that only one
				// email dialog remains.
				if (mReceiveEmailMsgDialog != null && mReceiveEmailMsgDialog.getDialog() != null) {
					Logger.i("MainAct", "dialogType=" + dialogType);
					mReceiveEmailMsgDialog.dismiss();
				}

				int mailReceivedNum = param.getInt("MAIL_RECEIVE_NUM", -1);
				// With a message count, a feedback line with that count is added; for example,
				// MAIL_RECEIVE_NUM 3 shows "3" below the message. Without a count, the receiving,
				// new-mail and no-new-mail types get a plain dialog, and every other type sounds
				// the buzzer and allows an app reset.
				if (mailReceivedNum != -1) {
					mReceiveEmailMsgDialog = new BlueDialogFragment.Builder().setMessage(
							getManualEmailReceiveResources(dialogType), new String[] {})
							.setOneLineFeedBackVariable(
									R.string.txid_fax_d_mail_messages, String.valueOf(mailReceivedNum))
							.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
							.setSaveDialogState(true)
							.build();

				} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVING.ordinal() == dialogType
						|| SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NEWCOME.ordinal() == dialogType
						|| SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME.ordinal() == dialogType) {
					mReceiveEmailMsgDialog = new BlueDialogFragment.Builder().setMessage(
							getManualEmailReceiveResources(dialogType), new String[] {})
							.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
							.setSaveDialogState(true)
							.build();

				} else {
					mReceiveEmailMsgDialog = new BlueDialogFragment.Builder().setMessage(
							getManualEmailReceiveResources(dialogType), new String[] {})
							.setOpenBuzzer(1)
							.setAppReset(false, true)
							.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
							.setSaveDialogState(true)
							.build();
				}

				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", mReceiveEmailMsgDialog);
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			}
		}
	}

	// LineAlreadyUsed Message
	void showLineAlreadyUsedMessage(ParamSet param) {

		// The line-busy dialog keeps its state, sounds the buzzer and allows an app reset.
		DialogFragment mLineAlreadyUsedMsgDialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_cannot_use_onhook, new String[] {})
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.setSaveDialogState(true)
				.setAppReset(false, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mLineAlreadyUsedMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	// Applicatioin busy Message
	void showSystemBusyMessage(ParamSet param) {

		// The system busy dialog is shown with the buzzer; it does not use the event's parameters.
		DialogFragment mSystemBusyMsgDialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_system_busy, new String[] {})
				.setAppReset(false, true)
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mSystemBusyMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	// FunctionIsUnavailable Message
	void showFunctionIsUnavailableMessage(ParamSet param) {

		// Unavailable-function dialog for the error event, with the buzzer and app reset.
		DialogFragment mFunctionIsUnavailableMsgDialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_cannot_use_now, new String[] {})
				.setAppReset(false, true)
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mFunctionIsUnavailableMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	// CanNotPrintNow Message
	public void showCanNotPrintNowMessage() {
		// Shown from UIEVENT_CAN_NOT_PRINT_NOW.
		DialogFragment dialog = new BlueDialogFragment.Builder()
				.setMessage(R.string.txid_fax_dialg_msg_cannot_print_now, new String[] {})
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.setOpenBuzzer(1)
				.setAppReset(false, true)
				.build();

		ParamSet paramDialog = new ParamSet();
		paramDialog.put("DIALOG_FRAGMENT", dialog);
		paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
	}

	@Override
	public SmartFaxService getFaxService() {
		// Null before the service connects and after it disconnects.
		return mSmartApp;
	}

	@Override
	public SmartAppService getAppService() {
		// The same instance as getFaxService, typed as the generic service.
		return mSmartApp;
	}

	// FunctionIsUnavailable Message
	void showFunctionIsUnavailableMessage() {
		// The same dialog as the overload above, for callers without event parameters.
		DialogFragment mFunctionIsUnavailableMsgDialog = new BlueDialogFragment.Builder()
				.setMessage(R.string.txid_fax_dialg_msg_cannot_use_now, new String[] {})
				.setOpenBuzzer(1)
				.setAppReset(false, true)
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mFunctionIsUnavailableMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	@Override
	public String getCurTelLineStatus() {
		// "idle" without a service or line object; otherwise the line state converted to its
		// status string.
		String result = "idle";
		if (mSmartApp != null) {
			SmartFaxTelLine tel = mSmartApp.getFaxTelLine();

			if (tel != null) {
				SmartFaxTelLine.TelLineState state = tel.getTelLineState();
				result = SmartFaxTelLine.TelLineState.toTelLineStatusString(state);
			}
		}

		return result;
	}

	@Override
	public boolean isFaxAvailable(Set<String> permission) {
		// Any permission key whose auth state is "all" allows fax at once. Otherwise, including
		// for an empty set, IS_FAX_AVAILABLE must be "true".
		AuthSettingDataHolder auth = getSmartAppApplication().getAuthSettingDataHolder();
		String result;
		for (String key : permission) {
			result = auth.getDataAuthState(key);
			if ("all".equals(result)) {
				return true;
			}
		}

		result = auth.getDataAuthState("IS_FAX_AVAILABLE");
		return "true".equals(result);
	}

	int getManualEmailReceiveResources(int dialogType) {
		// The stop-processing message is the default, used for MAIL_RECEIVE_ERROR and for any type
		// not listed.
		int i = R.string.txid_fax_dialg_msg_stop_processing;
		if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVING.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_connecting_mail_server;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_SETTING_INCOMPLETE.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_cannot_receive_mail;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_FUNCTION_UNAVAILABLE.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_cannot_receive_mail2;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_ERROR.ordinal() == dialogType) {
			// keeps the default stop-processing message
		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_ALREADY_BEGINNING.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_receiving_mail;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NEWCOME.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_new_mail;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_no_new_mail;

		} else {
			Logger.d("MainAct", "unknown dialogType");
		}
		return i;
	}

	@Override
	public DateUtil getDateUtil() {
		// A new DateUtil is built on each call from the resources and the machine's destination.
		SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
		String destination = app.getMachineStatus().getDestination();
		DateUtil date_util = new DateUtil(getResources(), destination);
		return date_util;
	}

	@Override
	public void setFloatingIslandType(FaxUIEventId.FloatingIslandType type, Fragment fragment) {
		// Tells the float area which send setting and fragment it should show.
		ParamSet param = new ParamSet();
		param.put("SEND_SETTING", type);
		param.put("FRAGMENT", fragment);
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_FLOATING_ISLAND, param));
	}

	@Override
	public void setResetMenu(Set<FaxUIEventId.ResetMenuType> type) {
		// The given set decides which reset submenu entries are visible.
		ParamSet param = new ParamSet();
		param.put("RESET_MENU", type);
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_VISIBLE_RESET_SUBMENU, param));
	}

	@Override
	protected GenericId[] getActions() {
		// The UI event IDs this activity receives; each one has an entry in one of the three
		// receiver maps.
		return new GenericId[] {
				UIEventId.UIEVENT_CALL_PROGRAM,
				UIEventId.UIEVENT_CLOSE_DIALOG,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				FaxUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM,
				FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
				FaxUIEventId.UIEVENT_REQUEST_APPSTART,
				FaxUIEventId.UIEVENT_JOBSTOP_TXWAIT_LIST,
				FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME,
				FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW,
				UIEventId.UIEVENT_CHANGE_STATE,
				LocalUIEventId.UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL
		};

	}

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Check map.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            // Check fax ui event map.
            receiver = mFaxUIEventMap.get(action);
        }
        if (receiver == null) {
            // Check local ui event map.
            receiver = mLocalUIEventMap.get(action);
        }
        return receiver;
    }

	private void eliminateEmailTxResult(String errorCode) {

        if (mSmartApp == null) {
            Logger.e("MainAct", "eliminateEmailTxResult mSmartApp is null.");
            return;
        }
		// A null service or error code is only logged. Otherwise the email transmission result
		// entry is cleared only for the four listed certificate errors, and the job settings are
		// refreshed.
		if (errorCode == null) {
			Logger.e("MainAct", "eliminateEmailTxResult errorCode is null.");
			return;
		}
		// error list
		List<String> eliminateList = new ArrayList<>();
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO12
				.toString());
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO14
				.toString());
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO30
				.toString());
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO35
				.toString());

		if (eliminateList.contains(errorCode)) {
            FaxSettingDataHolder holder = mSmartApp.getFaxSettingDataHolder();
			holder.setSelectedEmailTransmissionResultEntry(null);
			holder.setSelectedEmailTransmissionResultEntryId(null);
			ParamSet param = new ParamSet();
			// Update job setting.
			sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
		}
	}

    /**
     * Calls program progNo. With destinations set, the call waits in mCallingParams and the user
     * is warned that the destinations will be cancelled. Otherwise a cached program is applied
     * directly. On a cache miss, or without a service, a restart with PROGRAM_NO as boot
     * parameters is started. For example, program 5 with two destinations waits; with none and no
     * cache entry, the app restarts.
     */
    private void requestCallProgram(int progNo) {
        Bundle bootParams = new Bundle();
        bootParams.putInt("PROGRAM_NO", progNo);

        if (getTotalCount() > 0) {
            mCallingParams = bootParams;
            // Cancel all transmission target, and call program.
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG", MessageId.MSG_FAX_PROGRAM_DEST_WILL_BE_CANCELLED);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
            return;
        }
        // Clearing it here means a call that goes ahead drops any program that was waiting before.
        mCallingParams = null;
        // Load the program from the cache if the service is available.
        if (mSmartApp != null) {
            SmartAppModeSave modeSave = mSmartApp.getModeSave();
            ParamSet result = modeSave.loadProgramCache(progNo);
            int resultCode = result.getInt("RESULT_CODE", -1);
            if (resultCode != -1) {
                updateProgramResult(result);
                return;
            }
        }
        // The start command is created even without a service, so UIEVENT_REQUEST_APPSTART can run
        // it later with these boot parameters.
        mStarted = false;
        // Replace with start command because change boot params.
        ParamSet params = new ParamSet();
        params.put("BOOT_PARAMS", bootParams);
        mAppStart = new SmartAppStartCommand(params);
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        // Wait if service is null.
        if (mSmartApp != null) {
            mSmartApp.executeCommand(mAppStart);
        }
    }

    /**
     * Like requestCallProgram but for history data, which has no cache, so a call that goes ahead
     * always restarts the app.
     */
    private void requestHistory(String historyData) {
        Bundle bootParams = new Bundle();
        bootParams.putString("INFO_JOB_DATA", historyData);

        if (getTotalCount() > 0) {
            mCallingParams = bootParams;
            // Cancel all transmission target, and call history.
            ParamSet params = new ParamSet();
            params.put("ORIGINAL_MSG", MessageId.MSG_FAX_HISTORY_DEST_WILL_BE_CANCELLED);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
            return;
        }
        mCallingParams = null;
        mStarted = false;
        // Replace with start command because change boot params.
        ParamSet params = new ParamSet();
        params.put("BOOT_PARAMS", bootParams);
        mAppStart = new SmartAppStartCommand(params);
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        // Wait if service is null.
        if (mSmartApp != null) {
            mSmartApp.executeCommand(mAppStart);
        }
    }

    /**
     * Queues a show only for a fragment that is hidden; the caller commits the transaction.
     */
    private void showFragment(FragmentTransaction trans, String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isHidden()) {
            Logger.d("MainAct", "Show fragment:" + tag);
            trans.show(fragment);
        }
    }

    /**
     * Queues a hide only for a fragment that is showing; the caller commits.
     */
    private void hideFragment(FragmentTransaction trans, String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && !fragment.isHidden()) {
            Logger.d("MainAct", "Hide fragment:" + tag);
            trans.hide(fragment);
        }
    }

    /**
     * Applies a loaded program. PROGRAM_NO leaves the boot parameters in every case, so the
     * program is not loaded twice. -1 shows the cannot-load dialog and -2 stops silently. The
     * other codes reset the handset settings if needed, refresh job settings, validate S/MIME,
     * show a partial-load message for 1, 2 or 3, and show a toast.
     */
    private void updateProgramResult(ParamSet result) {
        if (mBootParams != null) {
            mBootParams.remove("PROGRAM_NO");
        }
        int resultCode = result.getInt("RESULT_CODE", -1);
        if (resultCode == -1) {
            Logger.d("MainAct", "Can't load program");
            DialogFragment dialog = new BlueDialogFragment.Builder().
                    setOpenBuzzer(1).
                    setMessage(R.string.txid_scmn_d_009, new String[] {}).
                    setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true).
                    setAppReset(false, true).
                    build();
            ParamSet paramDialog = new ParamSet();
            paramDialog.put("DIALOG_FRAGMENT", dialog);
            paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
            sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
            return;
        } else if (resultCode == -2) {
            Logger.d("MainAct", "Can't load program. auth error.");
            return;
        }
        // In handset mode the settings that handset mode cannot keep are reset, and that outcome
        // is merged with the program's result code.
        if(SmartFaxCmdId.TelLineStatus.isHandset(mTelLineStatus)) {
        	int handsetResultCode = checkOnhookHandsetDataHolder();
        	resultCode = getResultCode(resultCode, handsetResultCode);
        }

        ParamSet param = new ParamSet();
        // Update job setting.
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
        checkValidateSmimeForProgramCall();
        if(resultCode == 1) {
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG",
            		MessageId.MSG_FAX_PROGRAM_CANNT_ADD_SOME_SETTING);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
        }else if(resultCode == 2) {
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG",
            		MessageId.MSG_FAX_PROGRAM_CANNT_ADD_SOME_ADDRESSBOOK);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
        }else if(resultCode == 3) {
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG",
            		MessageId.MSG_FAX_PROGRAM_CANNT_ADD_SOME_ADDRESSBOOK_AND_SOME_SETTING);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
        }

        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_RESET_BASE_SETTING, null));

        // The program number is padded to three digits, so program 7 named "Daily" gives the toast
        // "<007> Daily".
        String progNo = String.format(Locale.ENGLISH, "%1$03d", result.getInt("PROGRAM_NO", 0));
        String progName = result.getString("PROGRAM_NAME", "");
        showToast("<" + progNo + "> " + progName, 0);

        FaxJobSettingDataHolder faxJobSettingDataHolder =
        		((SmartFaxApplication)getApplication()).getJobSettingHolder();
        faxJobSettingDataHolder.checkChangeDefault();
    }

    /**
     * All three resets always run; no short-circuit applies. The result is 3 when both a setting
     * and an address were reset, 1 for settings only, 2 for addresses only and 0 for neither.
     */
    private int checkOnhookHandsetDataHolder() {
        int handsetResultCode = 0;
		boolean isResetSomAddress = false;
        boolean isResetSomeSetting = false;
        if(resetOnhookHandsetFaxSettingDataHolder()) {
        	isResetSomeSetting = true;
        }
        if(resetOnhookHandsetFaxDestDataHolder()) {
        	isResetSomAddress = true;
        }
        if(resetOnhookHandsetJobDataHolder()) {
        	isResetSomeSetting = true;
        }
        if(isResetSomeSetting && isResetSomAddress) {
        	handsetResultCode = 3;
        }else if(isResetSomeSetting) {
        	handsetResultCode = 1;
        }else if(isResetSomAddress) {
        	handsetResultCode = 2;
        }else {
        	handsetResultCode = 0;
        }
		return handsetResultCode;
	}

	/**
	 * Merges two result codes: 0 none, 1 setting, 2 address, 3 both. For example, 1 and 2 give 3,
	 * 0 and 2 give 2, and any 3 gives 3. A code outside 0..3 throws.
	 */
	private int getResultCode(int handsetResultCode, int callResultCode) {
        boolean address = false;
        boolean setting = false;
        boolean address_setting = false;
        List<Integer> list = new ArrayList<>();
        list.add(handsetResultCode);
        list.add(callResultCode);
        for(int code: list) {
            switch (code) {
            case 0:
                continue;
            case 1:
                setting = true;
                continue;
            case 2:
                address = true;
                continue;
            case 3:
                address_setting = true; // RETURN 3
                continue;
            default:
                throw new IllegalArgumentException("illeagal code");
            }
        }
        return (address && !setting && !address_setting)  ? 2
                : (!address && setting && !address_setting) ? 1
                : (!address && !setting && !address_setting) ? 0
                : 3;
    }

	@Override
	public boolean resetOnhookHandsetFaxSettingDataHolder() {
		boolean isReset = false ;
		
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        FaxSettingDataHolder  settingDH = app.getFaxSettingDataHolder();

        if(settingDH.getSelectedSendLater()) {
            settingDH.setSelectedSendLater(false);
            settingDH.setSelectedSendLaterTime(null);
            settingDH.setSelectedSendLaterTimeHour(null);
            settingDH.setSelectedSendLaterTimeMinute(null);
            isReset = true;
        }
        
        return isReset;
	}
	
	@Override
	public boolean resetOnhookHandsetFaxDestDataHolder() {
		
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        // FAX DESTINATION SETTING
        FaxDestinationSettingDataHolder destSettingDH = 
        		(FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		boolean isReset = false;
        if(destSettingDH.getDestinationNum() > 0) {
        	isReset = true;
        }
        destSettingDH.reset();
        // default FAX
        if (destSettingDH.getSelectedDestinationKind() != DestinationKind.FAX) {
            destSettingDH.setSelectedDestinationKind(DestinationKind.FAX);
        }
        
        return isReset;
	}
	
	@Override
	public boolean resetOnhookHandsetJobDataHolder() {
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        FaxJobSettingDataHolder jobSettingDH = app.getJobSettingHolder();
        boolean isReset = false;

        // Job Setting
        if (jobSettingDH.getSelectedOriginalPreview() == OriginalPreview.ON) {
            jobSettingDH.setSelectedOriginalPreview(OriginalPreview.OFF);
            isReset = true;
        }
        if (jobSettingDH.getSelectedOriginalSize() == OriginalSize.MIXED) {
            jobSettingDH.setSelectedOriginalSize(OriginalSize.AUTO);
            isReset = true;
        }
        if (jobSettingDH.getSelectedOriginalSide() != OriginalSide.ONE_SIDE) {
            jobSettingDH.setSelectedOriginalSide(OriginalSide.ONE_SIDE);
            isReset = true;
        }
        if (jobSettingDH.getSelectedStartFrom() != StartFrom.OFF) {
            jobSettingDH.setSelectedStartFrom(StartFrom.OFF);
            isReset = true;
        }

        return isReset;

	}
	
	private void checkValidateSmimeForProgramCall() {

        // Needs the service. When the program selected an email result entry, it is validated as a
        // group or single entry.
        if (mSmartApp == null) {
            Logger.e("MainAct", "checkValidateSmimeForProgramCall mSmartApp is null.");
            return;
        }
		FaxSettingDataHolder holder = mSmartApp.getFaxSettingDataHolder();
        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = holder.getSelectedEmailTransmissionResultEntry();
        if (entry != null) {
        	boolean isGroup = isGroup(entry);
            validateSenderResultCertification(entry, isGroup);
        }

	}

	/**
	 * Starts the S/MIME validation for a program call. The reply goes to the local event map
	 * through EVENT_ID. RESULT is read back after sendUIEvent returns; -99 means no receiver wrote
	 * it, and only 0 or -1 count as valid.
	 */
	boolean validateSenderResultCertification(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry, boolean isGroup) {

		ParamSet params = new ParamSet();
		params.putString("VALIDATE_TYPE", entry.getCertificateData() == null ? null
				: entry.getCertificateData().getEncryption());
		params.putString("FRAGMENT_TAG", "MainActivityLocalTag");
		params.put("EVENT_ID", LocalUIEventId.UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL);
		params.putStringArray("ENTRY_ID",
				new String[] { entry.getEntryId() });
		params.put(
				"VALIDATE_SMIME_TYPE",
				isGroup == true ? FaxUIEventId.ValidateSMIMEType.CALL_PROGRAM_GROUP
						: FaxUIEventId.ValidateSMIMEType.CALL_PROGRAM);

		sendUIEvent(new UIEvent(this,
				FaxUIEventId.UIEVENT_VALIDATE_SMIME, params));

		int result = params.getInt("RESULT", -99);
		return result == 0 || result == -1;
	}

	boolean isGroup(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		// A null kind list counts as not a group.
		List<String> kindList = entry.getEntryKind();
		return kindList == null ? false : kindList.contains("group");
	}

    /**
     * Applies a history load result. -1 and -2 return at once and leave INFO_JOB_DATA in place.
     * Otherwise defaults are checked, the popup and base setting reset, handset settings merged,
     * job settings refreshed, and a partial-load message shown for 1, 2 or 3; other codes show
     * nothing.
     */
    public void updateHistoryResult(int resultCode) {
        if (resultCode == -1 || resultCode == -2) {
            Logger.d("MainAct", "Can't load program");
            return;
        }
        FaxJobSettingDataHolder faxJobSettingDataHolder =
				((SmartFaxApplication)getApplication()).getJobSettingHolder();
        faxJobSettingDataHolder.checkChangeDefault();
        
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_RESET_BASE_SETTING, null));
		int result = resultCode;
		if (SmartFaxCmdId.TelLineStatus.isHandset(mTelLineStatus)) {
			int handsetResultCode = checkOnhookHandsetDataHolder();
			result = getResultCode(resultCode, handsetResultCode);
		}
		if (mBootParams != null
				&& mBootParams.containsKey("INFO_JOB_DATA")) {
			mBootParams.remove("INFO_JOB_DATA");
		}

		ParamSet param = new ParamSet();
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
		ParamSet messageParam = new ParamSet();
		switch (result) {
		case 1:
			messageParam
					.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_HISTORY_CANNT_ADD_SOME_JOB_SETTING);
			break;
		case 2:
			messageParam
					.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_HISTORY_CANNT_ADD_SOME_ADDRESSBOOK);
			break;
		case 3:
			messageParam
					.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_HISTORY_CANNT_ADD_SOME_JOB_SETTING_AND_ADDRESSBOOK);
			break;
		default://  call history success: do nothing
			return;
		}
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));

	}

    /**
     * History that cannot load is removed from the boot parameters with the buzzer; otherwise a
     * restart is requested so the start command loads it.
     */
    private void onStartHistory(Bundle bootParams) {
        String data = bootParams.getString("INFO_JOB_DATA");
        if (!isEnableLoadHistory(data)) {
            bootParams.remove("INFO_JOB_DATA");
            // clear job data and sound the buzzer.
            Buzzer.onBuzzer(1);
        } else {
            sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        }
    }

    /**
     * Loading is refused for missing data, a missing service, or while jobs are running or
     * reserving.
     */
    private boolean isEnableLoadHistory(String data) {
        if (data == null) {
            Logger.d("MainAct", "Can't load hisotry. data is null");
            return false;
        } else if (mSmartApp == null) {
            Logger.d("MainAct", "Can't judge load hisotry. can't get service");
            return false;
        } else {
            SmartAppJobs.JobsState state = mSmartApp.getJobs().getJobsState();
            if (SmartAppJobs.JobsState.RUNNING.equals(state) || SmartAppJobs.JobsState.RESERVING.equals(state)) {
                Logger.d("MainAct", "Can't load hisotry. job running:" + state);
                return false;
            }
            return true;
        }
    }

    private boolean isForegroundApp() {
        // Compares the package of the top activity of the first running task with this package.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE) ;
        List<ActivityManager.RunningTaskInfo> appProcessList = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo currentApp = appProcessList.get(0) ;
        String foregroundPackageName = currentApp.topActivity.getPackageName();
        Logger.v("MainAct", "foregroundPackageName: " + foregroundPackageName);
        Logger.v("MainAct", "MyPackageName: " + getPackageName()) ;
        if(foregroundPackageName.equals(getPackageName())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The general please-wait is a grayout in the setting mask. commitAllowingStateLoss lets it be
     * shown after the state was saved, and executePendingTransactions makes the tag findable at
     * once, so a second call does not add a second overlay.
     */
    @Override
    public void showPleaseWait() {
        Logger.d("MainAct", "showPleaseWait()");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.smartapp_main_setting_mask,
                    GrayoutFragment.newInstance(), "smartapp.pleasewait");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Uses add, not replace, so several overlays with different tags can share the container and
     * each one is closed by its own tag.
     */
    @Override
    public void showPleaseWait(String tag) {
        Logger.d("MainAct", "showPleaseWait(String tag)");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag(tag);
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(R.id.smartapp_main_pleasewait_tag,
                    GrayoutFragment.newInstance(), tag);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }
    /**
     * Shares the "smartapp.pleasewait" tag with showPleaseWait, so only one of the two is shown at
     * a time and closePleaseWait removes either.
     */
    @Override
    public void showPleaseWaitInProcessingDestinations() {
        Logger.d("MainAct", "showPleaseWaitInProcessingDestinations()");

        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            PleaseWaitFragment pleaseWaitFragment = (PleaseWaitFragment)PleaseWaitFragment.newInstance();
            pleaseWaitFragment.setText(R.string.txid_scmn_dialg_wait_scanning);
            trans.replace(R.id.smartapp_main_setting_mask, pleaseWaitFragment, "smartapp.pleasewait");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Removes the general please-wait if present, committed at once like the show.
     */
    @Override
    public void closePleaseWait() {
        Logger.d("MainAct", "closePleaseWait()");

        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Removes only the overlay with the given tag.
     */
    @Override
    public void closePleaseWait(String tag) {
        Logger.d("MainAct", "closePleaseWait(String tag)");

        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = getFragmentManager().findFragmentByTag(tag);
        if (pleaseWait != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Writes its answer into the event's parameters for dispatchKeyEvent. When a menu is showing,
     * RESULT is true if the back key setting allowed dismissing it, and KEY_EVENT_IGNORE becomes
     * false; with no menu showing, the sender's values stay as they were.
     */
    public void closePulldown(PulldownMenu menu, UIEvent event ) {
        ParamSet params = event.getParam();
        if (menu != null && menu.isShowing()) {
            if(getBackkeySetting()) {
                menu.dismiss();
                params.putBoolean("RESULT", true);
            }
            else {
                params.putBoolean("RESULT", false);

            }

            params.putBoolean("KEY_EVENT_IGNORE", false);
        }
    }

    @Override
    public void closeDropdownList() {
        Logger.d("MainAct", "closeDropdownList()");
        // Asks for the pulldowns only to be closed.
        ParamSet param = new ParamSet();
        param.put("CLOSE_PULLDOWN_ONLY", true);
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, param));
    }

    @Override
    public void close2lineMessageCustom() {
        // Closes the custom two-line message by its tag.
        ParamSet param2line = new ParamSet();
        param2line.put("FRAGMENT_TAG", "MESSAGE_2LINE_CUSTOM");
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DROPDOWN, param2line));
    }

    /**
     * The legacy switching grayout has its own container and tag, so it can be shown together with
     * the other overlays.
     */
    @Override
    public void showPleaseWaitInLegacySwitching() {
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitLegacySwitching");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.smartapp_main_mask_legacy_switching, GrayoutFragment.newInstance(),
                    "smartapp.pleasewaitLegacySwitching");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Called after address registration events, on resume and after a start, whenever legacy
     * switching is over.
     */
    @Override
    public void closePleaseWaitInLegacySwitching() {
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitLegacySwitching");
        if (pleaseWait != null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * The reference is kept because the job state handler checks it before calling
     * checkClosePleaseWaitInCountDownTimeUp.
     */
    @Override
    public void showPleaseWaitInCountDownTimeUp(){

        Logger.i("MainAct", "showPleaseWaitInCountDownTimeUp()");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitInCountDownTimeUp");
        if (pleaseWait == null) {
            Logger.i("MainAct", "show");
            FragmentTransaction trans = manager.beginTransaction();
            mPleaseWaitInCountDownTimeUpFragment = GrayoutFragment.newInstance();
            trans.replace(R.id.smartapp_main_pleasewait, mPleaseWaitInCountDownTimeUpFragment, "smartapp.pleasewaitInCountDownTimeUp");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * The reference is cleared only when an overlay was found and removed.
     */
    @Override
    public void closePleaseWaitInCountDownTimeUp(){
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitInCountDownTimeUp");
        if (pleaseWait != null) {
            Logger.i("MainAct", "closePleaseWaitInCountDownTimeUp() close");
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
            mPleaseWaitInCountDownTimeUpFragment = null;
        }
    }

    /** Closes the count-down please-wait screen unless the job is stopped for a reason other than waiting for the preview operation. */
    private void checkClosePleaseWaitInCountDownTimeUp() {
        // Without a service or job list the overlay is always closed.
        if (mSmartApp == null) {
            Logger.i("MainAct", "mSmartApp null");
            closePleaseWaitInCountDownTimeUp();
        } else {
            SmartFaxJobs jobs = (SmartFaxJobs)mSmartApp.getJobs();
            if (jobs == null) {
                Logger.i("MainAct", "jobs null");
                closePleaseWaitInCountDownTimeUp();
            } else if (FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                if (jobs.containsJobStateReason(FaxJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)) {
                    Logger.i("MainAct", "WAIT_FOR_ORIGINAL_PREVIEW_OPERATION");
                    closePleaseWaitInCountDownTimeUp();
                }
            } else {
                Logger.i("MainAct", "job state: " + jobs.getFaxJobState());
                closePleaseWaitInCountDownTimeUp();
            }
        }
    }

    @Override
    public void updateOptionMenu() {
        // Works only while the menu fragment exists (not in shortcut mode) and the activity is
        // alive; the menu fragment is shown or hidden from isHideOptionMenu, and fragments are
        // told to update the menu.
        Fragment fragment = getFragmentManager().findFragmentByTag("MenuFragment");
        if (!isFinishing() && fragment != null && !isDestroyed()) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if (isHideOptionMenu()) {
                closeOptionsMenu();
                hideFragment(trans, "MenuFragment");
            } else {
                showFragment(trans, "MenuFragment");
            }
            trans.commit();
            sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_MENU_UPDATE, null));
        }
    }

    public boolean isShowingOptionMenu() {
        // The menu counts as showing when its fragment exists and is not hidden.
        Fragment fragment = getFragmentManager().findFragmentByTag("MenuFragment");
        return fragment != null && !fragment.isHidden();
    }

    /**
     * The menu is hidden unless every check passes: service connected, startup running, jobs
     * idling, fax service idle or in maintenance for another reason, the line not on-hook or
     * handset, line status changes applied, history closed, not shortcut mode and not hidden by
     * hideOptionMenu.
     */
    private boolean isHideOptionMenu() {
        if (mSmartApp == null ) {
            return true;
        }

        SmartFaxStartup startup = (SmartFaxStartup) mSmartApp.getStartup();
        if (startup.getStartupState() != SmartAppStartup.StartupState.RUN) {
            return true;
        }

        SmartAppJobs.JobsState state = mSmartApp.getJobs().getJobsState();
        if (!state.equals(SmartAppJobs.JobsState.IDLING)) {
            Logger.i("MainAct", "Status not idle" + state);
            return true;
        }

        if (!isIdleMaintenanceOther()) {
            return true;
        }

        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            return true;
        }

        if (!mIsReceiveTelLineStatusChange) {
            return true;
        }

// when fax sending history list showing, option menu should be hidden
        if (isHistoryShowing()) {
            return true;
        }

        if (mIsShortcutMode) {
            return true;
        }

        if (!isShowOptionMenuScreen) {
            return true;
        }

        return false;
    }

    private boolean isIdleMaintenanceOther() {
        // True when the service is idle, or in maintenance with reason OTHER; a missing app or
        // attribute set gives false.
        SmartFax fax = (SmartFax)mSmartApp.getApp();
            if (fax == null) {
                return false;
            }
        FaxServiceAttributeSet attributes = fax.getServiceAttributeSet();
        if (attributes == null) {
            return false;
        }

        FaxServiceState appState = (FaxServiceState) attributes.get(FaxServiceState.class);
        FaxServiceStateReasons stateReasons = (FaxServiceStateReasons) attributes.get(FaxServiceStateReasons.class);
        Set<FaxServiceStateReason> faxStateReasonsSet = null;
        if (stateReasons != null) {
            faxStateReasonsSet = stateReasons.getReasons();
        }
        if (FaxServiceState.IDLE.equals(appState)
                || (FaxServiceState.MAINTENANCE.equals(appState) && faxStateReasonsSet != null
                && faxStateReasonsSet.contains(FaxServiceStateReason.OTHER))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Covers the whole content view, above every other overlay, until configuration has been read.
     */
    @Override
    public void showPleaseWaitGettingConfig() {
        Logger.d("MainAct", "show PleaseWaitGettingConfig");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitgettingconfig");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(android.R.id.content, PleaseWaitFragment.newInstance(), "smartapp.pleasewaitgettingconfig");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void closePleaseWaitGettingConfig() {
        Logger.d("MainAct", "close PleaseWaitGettingConfig");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitgettingconfig");
        if (pleaseWait != null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Refused while the system reports an offline mode other than ONLINE or UNKNOWN; the hidden
     * flag then stays as it was.
     */
    @Override
    public void showOptionMenu() {
        if (mSmartApp != null) {
            SmartAppSystem system = mSmartApp.getSystem();
            if (system != null) {
                if (system.getOfflineMode() != SmartAppSystem.OfflineMode.ONLINE
                        && system.getOfflineMode() != SmartAppSystem.OfflineMode.UNKNOWN) {
                    return;
                }
            }
        }

        isShowOptionMenuScreen = true;
        updateOptionMenu();
    }

    @Override
    public void hideOptionMenu() {
        // The flag makes isHideOptionMenu hide the menu until showOptionMenu clears it.
        isShowOptionMenuScreen = false;
        updateOptionMenu();
    }

    private void showFaxLinkError(String messageId, Object additionalInfo) {
        // Forwards the link error ID and its extra information to the fragments that show it.
        ParamSet params = new ParamSet();
        params.put("FAX_LINK_ERROR", messageId);
        params.put("FAX_LINK_ERROR_INFO", additionalInfo);
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_FAX_LINK_ERROR, params));
    }

    @SuppressWarnings("unused")
    private void hideLoading() {
        // Posted so that the loading indicator is hidden after the current start handling
        // finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_HIDE_LOADING, null));
            }
        });
    }

    private boolean isShowableTxWaitScr() {
        // The sending document list may open only when no job ID is set and the line is not
        // on-hook or handset.
        SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
        if (jobs.getJobId() != null) {
            return false;
        }

        if (isOnhookOrHandSet()) {
            return false;
        }

        return true;
    }

    private boolean isCallProgramOrHistory() {
        // True when the boot parameters still hold a program number or history data.
        if (mBootParams != null
                && (mBootParams.containsKey("PROGRAM_NO") || mBootParams
                        .containsKey("INFO_JOB_DATA"))) {
            return true;
        }
        return false;
    }

    private void resetTimer(SmartAppReset.ResetStopReason reason) {
        // Restarts the service's reset timer with the given stop reason; without a service it does
        // nothing.
        if (mSmartApp != null) {
            SmartFaxReset reset = (SmartFaxReset) mSmartApp.getAppReset();
            reset.startTimer(reason);
        }
    }

    public void setResetByOriginalRemoved(boolean reset) {
        // Decides whether APP_RESET_DF resets the screen.
        isResetByOriginalRemoved = reset;
    }

    @Override
    public void setReceiveTelLineStatusChange(boolean receive) {
        // Acts only on a real change; turning the flag back on sends the status that was held
        // back.
        if (mIsReceiveTelLineStatusChange != receive) {
            mIsReceiveTelLineStatusChange = receive;
            if (receive) {
                sendTelLineStateChangeEvent();
            }
        }
    }

    @Override
    public void sendTelLineStateChangeEvent() {
        // Sends the pending status again after 100 ms when it differs from the applied one. The
        // runnable reads the pending value when it runs, so a newer status that arrives in between
        // is the one sent.
        if (!mPendingTelLineStatus.equals(mTelLineStatus)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    param.putString("TELLINE_STATE", mPendingTelLineStatus);
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_CHANGE_STATE, param));
                }
            }, 100);
        }
    }

    @Override
    public boolean isReceiveTelLineStatusChange() {
        // While the two-line fragment shows a dialog, status changes are held back whatever the
        // flag says.
        MessageFragment fragment = (MessageFragment) getFragmentManager()
               .findFragmentById(R.id.smartapp_main_2line);
        if (fragment != null && fragment.isShowingDialog()) {
            return false;
        }
        return mIsReceiveTelLineStatusChange;
    }

    @Override
    public boolean isManualPrintAvailable() {
        // Manual print needs the print status IDLE; missing attributes give UNKNOWN and a missing
        // status gives null, and both mean no.
        SmartFax fax = (SmartFax)mSmartApp.getApp();
        FaxServiceAttributeSet attributes = fax.getServiceAttributeSet();
        FaxServicePrintStatus printStatus = FaxServicePrintStatus.UNKNOWN;
        if (attributes != null) {
            printStatus = (FaxServicePrintStatus) attributes.get(FaxServicePrintStatus.class);
        }

        if (FaxServicePrintStatus.IDLE.equals(printStatus)) {
            return true;
        }
        return false;
    }

    private void showInvalidApplication() {
        // Tells the user the app cannot start. Confirming sends UIEVENT_CLICK_APP_FINISH, which
        // goes to the home screen, and the dialog may be shown after the state was saved.
        DialogFragment dialog = new BlueDialogFragment.Builder()
                .setOpenBuzzer(1)
                .setCloseOnPause(true)
                .setMessage(R.string.txid_scmn_d_001, new String[0])
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true)
                .build();

        ParamSet params = new ParamSet();
        params.put("DIALOG_FRAGMENT", dialog);
        params.putString("FRAGMENT_TAG", "MESSAGE_APP_NOT_BOOT");
        params.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);

        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, params));
    }

    @Override
    protected ChildUIManager[] getChildUIManagers() {
        // Null after onDestroy; the array depends on shortcut mode and on doLayoutChanged.
        return mChildUIManagers;
    }

    @Override
    public boolean isTouchable() {
        // Touch also needs a connected service and no fax job in processing or pending.
        if (!super.isTouchable()) {
            return false;
        }

        if (mSmartApp == null) {
            return false;
        }

        SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
        if (jobs != null && (FaxJobState.PROCESSING.equals(jobs.getFaxJobState())
                || FaxJobState.PENDING.equals(jobs.getFaxJobState()))) {
            Logger.i("MainAct", "can't touch: job processing/pending");
            return false;
        }

        return true;
    }

    @Override
    public boolean isTouchableInProcessingAndPending() {
        // Ignores the job state, so the owner job stop handler can open the sending list while a
        // job is running.
        return super.isTouchable();
    }

    private String getKeyWord() {
        // Only the send and receive result screens have help keywords; any other screen gives
        // null.
        Fragment topFragment = getCurrentFragment();
        if (topFragment instanceof SendResultFragment) {
            return getKeyWordStr(HELP_KEY_WORD_MAP.get(SendResultFragment.class.getName()));
        } else if (topFragment instanceof ReceiveResultFragment) {
            return getKeyWordStr(HELP_KEY_WORD_MAP.get(ReceiveResultFragment.class.getName()));
        } else {
            return null;
        }
    }

    private String getErrorId() {
        // Returns a help ID only for the network error dialog with one of the listed error codes.
        // For example, error_code "15-11" returns "txid_fax_dialg_msg_check_network_1511".
        MessageFragment messageFragment = (MessageFragment) getFragmentManager().findFragmentById(R.id.smartapp_main_2line);
        if (messageFragment != null) {
            boolean isShowingDialog = messageFragment.isShowingDialog();
            if(isShowingDialog){
                Fragment currentDialogFragment = messageFragment.getCurrentFragment();
                String msgId = currentDialogFragment.getArguments().getString("DIALOG_MESSAGE_ID");
                if (FaxMessageId.MSG_FAX_NETWORK_ERROR.toString().equals(msgId)) {
                    Logger.i("MainAct", "help_info_res: MSG_FAX_NETWORK_ERROR");
                    StringBuilder buf = new StringBuilder();
                    String msg_errorcode = currentDialogFragment.getArguments().getString("error_code");
                    if(msg_errorcode!=null&&
                            HELP_ERRORCODE.contains(msg_errorcode)){
                        buf.append("txid_fax_dialg_msg_check_network_");
                        buf.append(msg_errorcode.replace("-", ""));
                        Logger.i("MainAct", "help_info_res: "+buf.toString());
                        return buf.toString();
                    }
                }
            }
        }
        return null;
    }
    
    // Resolves the string resource in English by temporarily switching the locale
    public String getKeyWordStr(Integer strId) {
        // Switches the shared resources to English, reads the string and restores the saved
        // configuration. The activity lock keeps two lookups from overlapping; a null ID returns
        // null.
        String keyWord = null;

        if (strId != null) {
            synchronized (MainActivity.this) {
                Configuration backup_conf = new Configuration(getResources().getConfiguration());
                Configuration dummy_conf = new Configuration(getResources().getConfiguration());
                dummy_conf.setLocale(Locale.ENGLISH);
                getResources().updateConfiguration(dummy_conf,null);
                keyWord = getResources().getString(strId.intValue());
                getResources().updateConfiguration(backup_conf,null);
            }
        }
        return keyWord;
    }

    public HistoryState getHistoryState() {
        // Returns the state set through setHistoryState.
        Logger.d("MainAct", "historyState:" + mHistoryState);

        return mHistoryState;
    }

    public void setHistoryState(HistoryState historyState) {

        // History fragments report their visibility here; isHistoryShowing and the option menu use
        // it.
        mHistoryState = historyState;
    }

    @Override
    public boolean isShowDialog() {
        // This activity always reports no dialog.
        return false;
    }

    @Override
    public boolean isShowProcessing() {
        // This activity always reports no processing screen.
        return false;
    }

    @Override
    public int canUseBackButton() {
        // Returns 1 unless some child manager's current fragment matches a class in the disabling
        // list. The labelled break leaves both loops at the first match. Null managers are logged
        // and return 1.
        ChildUIManager[] list = getChildUIManagers();
        int result = 1;
        if (list == null) {
            Logger.e("MainAct", "getChildUIManagers() is Null.");
        } else {
            
            managerLoop:
            for (ChildUIManager manager : list) {
                Fragment fragment = manager.getCurrentFragment();
                if (null != fragment) {
                    for (Class<?> clazz : BACK_BOTTUN_VALUE_DISABLE_FRAGMENT) {
                        if (fragment.getClass().isAssignableFrom(clazz)) {
                            result = 0;
                            break managerLoop;
                        }
                    }
                }
            }
            
            
        }

        return result;
    }

    @Override
    public int canUseBackButton(Fragment fragment) {
        // Allows the back button (1) only for the remaining info menu, address history and the two
        // confirm screens; any other fragment, or null, gives 0.
        if (fragment instanceof RemainingInfoMenuFragment
                || fragment instanceof AddressHistoryFragment
                || fragment instanceof ConfirmSendAddressTopFragment
                || fragment instanceof ConfirmSendingDocumentFragment)
            return 1;
        else
            return 0;
    }
    
    /**
     * Updates the transmission standby file list without send-later times. When the result is true
     * and the list is not empty, it opens the sending document screen with the buzzer. The busy
     * flag is always cleared at the end.
     */
    private class SmartAppTxWaitCommand extends SmartAppCommand {
        public SmartAppTxWaitCommand() {
            super(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_LIST);
            ParamSet param = getParams();
            param.put("INCLUDE_SEND_LATER_TIME", false);
        }
        
        @Override
        protected void onExecuted() {
            ParamSet result = getResults();
            boolean res = result.getBoolean("RESULT", false);
            Logger.i("", "getUpdateTxStandbyFileList: "+res);
            if(res == true){
                SmartFaxApplication app = (SmartFaxApplication) getApplication();
                GetStandbyFileListResponseBody listInfo = app.getTransmissionStanbyFileData().getTransmissionStanbyFileList();
                if(listInfo != null && listInfo.getTransmissionStandbyFileLists() != null){
                    Logger.i("", "getUpdateTxStandbyFileList size: "+listInfo.getTransmissionStandbyFileLists().size());
                    if(listInfo.getTransmissionStandbyFileLists().size() > 0){
                        setTouchable(false);
    
                        //close previous top UI
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
                                                new ParamSet()));
        
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
                                                new ParamSet()));
        
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_RESET_BASE_SETTING,
                                                null));
                        //show confirm sending document
                        ParamSet param = new ParamSet();
    
                        ConfirmSendingDocumentFragment fragment = (ConfirmSendingDocumentFragment) ConfirmSendingDocumentFragment.newInstance();
                        fragment.setMatchMethod(ConfirmSendingDocumentFragment.MatchMethod.SENDING_DOCS);
                        param.put("FRAGMENT", fragment);
    
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_SHOW_BASE_SETTING,
                                                param));
                        Buzzer.play(0);
                    }
                }
            }
            isGettingStantbyList = false;
        }
    }

    /**
     * The app start command. Its results decide whether to finish, report an invalid app, show a
     * link or owner warning, run the auth check, deliver the state, and apply program or history
     * results.
     */
    private class SmartAppStartCommand extends SmartAppCommand {
        public SmartAppStartCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_APPSTART, params);
        }
        
        /**
         * Returns true when the program result reports PROGRAM_ALL_CHANGENUM_RESULT, which means
         * the address book has to be reloaded first. Any other program result is applied at once.
         */
        boolean programCallResultDisplay(ParamSet params){
            boolean isAllChangenum = false;
            if(params != null){
                if(params.containsKey("LOAD_PROGRAM_RESULT")){
                    ParamSet programResult = params.getParamSet("LOAD_PROGRAM_RESULT");
                    if(programResult != null){
                        if(programResult.containsKey("PROGRAM_ALL_CHANGENUM_RESULT")){
                            isAllChangenum = true;
                        }else{
                            updateProgramResult(programResult);
                        }
                    }
                }
            }
            return isAllChangenum;
        }
        
        /**
         * When auth state was fetched, it closes the auth dialogs that no longer apply and
         * requests an app reset operation. It then makes the dialogs hidden in onResume and
         * onPause visible again.
         */
        private void checkDialogShowing(ParamSet param) {
            if (param != null) {
                if (param.getBoolean("GET_AUTH_RESULT", false) == true) {
                    Logger.i("MainAct", "closeDialogsOnExecuted");
                    AuthSettingDataHolder authHolder = ((SmartFaxApplication) mSmartApp
                            .getApplication())
                            .getAuthSettingDataHolder();
                    authHolder.isAuthChecked = false;
                    if (!authHolder.isLoginState()) {
                        closeOriginalMessage("TAG_MESSAGE_AUTH_ERROR");
                    } else {
                        if (!authHolder.isMachineAdministrator()
                                && authHolder.isFunctionAvailableUserLogin()) {
                            closeOriginalMessage("TAG_MESSAGE_AUTH_ERROR");
                        }
                    }
                    closeOriginalMessage("MESSAGE_MATCHINE_SETTING");
                    sendUIEvent(new UIEvent(MainActivity.this,
                            UIEventId.UIEVENT_APP_RESET_OPERATION, new ParamSet()));

                }


                FragmentManager fm = getFragmentManager();
                // Show up still dialog
                for (String MESSAGE_TAG : FaxUIManager.MESSAGE_TAGS) {
                    Fragment f = fm.findFragmentByTag(MESSAGE_TAG);
                    if (f instanceof DialogFragment) {
                        if (f.getView() != null) {
                            (((DialogFragment) f).getView())
                                    .setVisibility(View.VISIBLE);
                        }
                        if (((DialogFragment) f).getDialog() != null) {
                            ((DialogFragment) f).getDialog().show();
                        }
                    }
                }

            }
        }
        
        @Override
        protected void onExecuted() {
            Logger.i("MainAct", "AppStart End.");
            ParamSet params = getResults();
            // Dialogs are restored before the rest of the result is handled, so later messages
            // appear above them.
            checkDialogShowing(params);
            
            SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
            // Job status is taken in again now that the start has finished.
            jobs.setIsReadyReceiveAliStatus(true);
            setInvalidateLowerBanner(true,0);

            // The address book link state is reset for both values, so a completed start leaves it
            // UNKNOWN.
            if (mAddressBookStatus == AddressBookStatus.SUCCESS
                    || mAddressBookStatus == AddressBookStatus.CHANGE_TO_LEGACY) {
                mAddressBookStatus = AddressBookStatus.UNKNOWN;
            }

            if (!isLegacySwitching()) {
                closePleaseWaitInLegacySwitching();
            }

            Logger.i("MainAct", "ShowPleaseWaitReason: " + mShowPleasewaitReason);
            Logger.i("MainAct", "mIsOnlineOnResume: " + mIsOnlineOnResume);
            Logger.i("MainAct", "mIsAuthRequiredOnResume: " + mIsAuthRequiredOnResume);

            // The resume flags are only needed until the start ends; they are logged and then
            // reset.
            mShowPleasewaitReason = null;
            mIsOnlineOnResume = false;
            mIsAuthRequiredOnResume = null;

            // A shutdown-ready result finishes the activity and skips the rest.
            if (params.getBoolean("SHUTDOWN_READY", false)) {

                finish();
            } else {
                
                SmartFaxApplication application = (SmartFaxApplication) getSmartAppApplication();
                // An invalid model name is checked before APPSTATE_RESULT; both lead to the
                // invalid-application dialog.
                if (null != application && application.getMachineStatus().isInvalidModel()) {
                    Logger.i("MainAct", "AppStart aborted caused by invalid model name");

                    showInvalidApplication();
                } else {
                    // A missing APPSTATE_RESULT counts as success.
                    if (!params.getBoolean("APPSTATE_RESULT", true)) {
                        
                        showInvalidApplication();
                    } else {
                        SmartAppStartup startup = (SmartAppStartup) mSmartApp.getStartup();
                        // Each completed start allows one ten-key use report.
                        mSendNotifyTenkeyUsed = true;
                        SmartAppStartup.StartupState startupState = startup.getStartupState();

                        // Marks the app as started before the checks below, so the handlers they
                        // trigger see mStarted set.
                        notifyAppStarted();
                        
                        
                        // A link error or an owner result warning replaces every later step,
                        // including the auth check and the state delivery.
                        if (checkFaxLinkError(params)) {
                            ;
                        } else if (checkInvalidateForegroundApp(params)) {
                            ;
                        } else {
                            AuthSettingDataHolder authSettingDataHolder = mSmartApp.getAuthSettingDataHolder();
                            // The auth check runs only while jobs are idling; otherwise the auth
                            // device display is refreshed when it is in use.
                            if (jobs.getJobsState() == SmartAppJobs.JobsState.IDLING) {
                                if(mIsCallProgramOrHistory){
                                    params.putBoolean("HISTORY_OR_PROGRAM_LAUNCH", true);
                                }
                                params.putBoolean("ON_RESUME", true);
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        FaxUIEventId.UIEVENT_AUTH_CHECK, params));
                            } else if (authSettingDataHolder.isAuthDeviceDispInfo()) { 
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        FaxUIEventId.UIEVENT_REFLESH_AUTH_DEVICE_DISPINFO, new ParamSet()));
                            }

                            checkAppState();
                            Logger.v("MainAct", "MainActivity checked AuthState");
                            // A widget launch that came before loading finished is handled now.
                            if (isReservedShowReceiveFragment) {

                                onCalledbyFaxWidget();
                                isReservedShowReceiveFragment = false;
                            }
                            // An address book change missed in the background is sent now with the
                            // start results.
                            if (isUpdateAddressbook) {
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, params));
                            }
                            isUpdateAddressbook = false;

                            // A RESTART startup skips loading and delivering the state, and also
                            // the program and history handling.
                            if ((startupState == SmartAppStartup.StartupState.RESTART) == false) {
                                if (params.containsKey("APP_STATE")) {
                                    mFaxAttributes = (FaxServiceAttributeSet) params.get("APP_STATE");
                                }
                                
                                // The first start after creation or a layout change reads the
                                // service, job and error state and may open history once.
                                if (mCreate) {
                                    mCreate = false;
                                    SmartFax fax = (SmartFax) mSmartApp.getApp();
                                    mFaxAttributes = fax.getServiceAttributeSet();
                                    params.put("APP_STATE",mFaxAttributes);

                                    params.put("JOB_STATE", jobs.getJobAttributeSet());
                                    params.put("JOB_ERROR", jobs.getJobError());

                                    if(isHistoryShowing()==false && isShowHistoryWindow() && isCreateHistory) {
                                        Logger.d("MainAct", "[JobHistory]showHistoryWindow");
                                        Fragment fragment2 = HistoryListFragment.newInstance();
                                        ParamSet param2 = new ParamSet();
                                        param2.put("FRAGMENT", fragment2);
                                        UIEvent uiEvent2 = new UIEvent(MainActivity.this, UIEventId.UIEVENT_SHOW_POPUPWINDOW, param2);
                                        sendUIEvent(uiEvent2);
                                    }
                                    isCreateHistory = false;
                                }
                                // The alert information is worked out from the newest attributes
                                // before the state goes out.
                                params.putParamSet("ALERT_DIALOG", getAlertDialogInfo(mFaxAttributes));
                                
                                UIEvent changeStateEvent = new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CHANGE_STATE, params);
                                sendUIEvent(changeStateEvent);

                                boolean isAllChangenum = false;
                                // A program that needs an address book reload shows a please-wait
                                // message and asks for the reload, which
                                // EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END then continues.
                                isAllChangenum = programCallResultDisplay(getResults());

                                // A program number still in the boot parameters means destinations
                                // were set, so the call waits and the user is warned that the
                                // destinations will be cancelled.
                                if (mBootParams != null
                                        && mBootParams.containsKey("PROGRAM_NO")) {

                                    mCallingParams = mBootParams;
                                    if (isAllChangenum) {
                                        showDialogMessage(MessageId.MSG_FAX_PROGRAM_ADDRESSBOOK_RELOADED_PLS_WAIT);
                                        mSmartApp.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED, new ParamSet());
                                    } else {
                                        showDialogMessage(MessageId.MSG_FAX_PROGRAM_DEST_WILL_BE_CANCELLED);
                                    }
                                }
                                
                                ParamSet param = getResults();
                                
                                // A history load result is applied; history data without a result
                                // waits like a program call.
                                if(param.containsKey("LOAD_HISTORY_RESULT")){
                                    
                                    int result = param.getInt("LOAD_HISTORY_RESULT", -1);
                                        
                                    updateHistoryResult(result);
                                }else if (mBootParams != null
                                        && mBootParams.containsKey("INFO_JOB_DATA")) {

                                    mCallingParams = mBootParams;
                                    ParamSet param2 = new ParamSet();
                                    param2.put("ORIGINAL_MSG",
                                            MessageId.MSG_FAX_HISTORY_DEST_WILL_BE_CANCELLED);
                                    sendUIEvent(new UIEvent(MainActivity.this,
                                            FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param2));
                                }
                            }

                            // The address book is shown and loading hidden after every completed
                            // start.
                            showAddressBook();

                            hideLoading();

                            setUserWait(false);
                            
                            // History is closed when the launch type or disk state does not allow
                            // it.
                            if (isHideHistoryWindow()) { //close JobHistory screen
                                UIEvent action = new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, null);
                                sendUIEvent(action);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onCanceled() {
            Logger.i("MainAct", "AppStart cancelled.");

            // A cancelled start that carried a program or history call triggers a reset click, so
            // the half-applied call is cleared.
            ParamSet params = getParams();
            if (params != null) {
                Bundle bundle = params.getBundle("BOOT_PARAMS");
                if (bundle != null) {
                    if (bundle.containsKey("PROGRAM_NO")
                            || bundle.containsKey("INFO_JOB_DATA")) {

                        UIEvent uiEvent = new UIEvent(null,
                                FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, null);
                        sendUIEvent(uiEvent);
                    }
                }
            }
        }

        private void notifyAppStarted() {
            // Sends APPSTARTED to the fragments and then marks the app as started.
            ParamSet param = new ParamSet();
            param.putBoolean("APPSTARTED", true);
            UIEvent changeStateEvent = new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_CHANGE_STATE, param);
            sendUIEvent(changeStateEvent);
            mStarted=true;
        }
    }

}
