package jp.co.velralio.advop.smartfax.ui.main;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventListener;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.LegacyFragment;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookSortFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressInputFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.address.DirectSmtpFragment;
import jp.co.velralio.advop.smartfax.ui.address.LineSelectFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForEmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForPrintPerUserFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForSenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuForSenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageFragment;
import jp.co.velralio.advop.smartfax.ui.preview.FaxPreviewFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.RegistrationBodySettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendLaterSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressEditFragment;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;

public class MainActivity extends SmartAppActivity
        implements FaxUIManager {

    private static final String TAG = "MainAct";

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

    private static final int BACK_GROUND_COLOR_EDIT = Color.parseColor("#777777");
    private static final int BACK_GROUND_COLOR_IDLE = Color.parseColor("#cccccc");

    // Get the HELP screen of the corresponding error message
    private static final List<String> HELP_ERRORCODE = new ArrayList<String>() {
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
     * Entries are plain strings, so each one has to equal the dialog tag exactly as it is written
     * where the dialog is shown.
     */
    private static final List<String> CLOSE_DIALOGS = new ArrayList<String>() {
        {
            add("TAG_MESSAGE_AUTH_DIALOG");
            add("TAG_MESSAGE_AUTH_ERROR");
            add("MESSAGE_FAX_LINKERROR");
            add("MESSAGE_MATCHINE_SETTING");
        }
    };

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
     * This list starts empty, while the print-reason list and both help maps below have no
     * initialiser and stay null until they are assigned.
     */
    private static List<FaxServiceStateReason>
            CHANGE_LEGACY_REASON_LIST = new ArrayList<FaxServiceStateReason>();

    private static List<FaxServicePrintStatusReason>
            CHANGE_LEGACY_PRINT_REASON_LIST;

    private static Map<String, Integer> HELP_KEY_WORD_MAP;

    private static Map<String, Integer> HELP_ERROR_MSG;

    private FaxMessageFragment mFaxMessageFragment;

    private SmartAppCommand mAppStart;

    private FaxBaseFragment mFaxBaseFragment;

    private LegacyFragment mLegacyFragment;

    private boolean mCreate;

    private MessageFragment mMessageFragment;

    private boolean mStarted = false;
    private SmartFaxService mSmartApp;
    /**
     * This holds work that must wait for the service binding. It is run and cleared in
     * onServiceConnected.
     */
    private Runnable mStartAndConnected = null;

    private FaxServiceAttributeSet mFaxAttributes = null;

    private boolean mIsShortcutMode = false;

    private Bundle mBootParams = null;

    private Bundle mCallingParams = null;

    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String PACKAGE_FAXINFO = "jp.co.velralio.advop.faxinfo";
    private boolean isBound = false;

    private boolean mIsOnline = false;

    public enum HistoryState {
        SHOWING,
        NOT_SHOWING,
    }

    private HelpInfoReceiver mHelpInfoReceiver;

    private boolean isReservedShowReceiveFragment = false;

    private boolean isResetByOriginalRemoved = true;

    private boolean isHandsetDialMode = true;

    private boolean isShowOptionMenuScreen = true;

    private boolean mSendNotifyTenkeyUsed = false;

    private boolean isResumed = false;

    /**
     * Both line-status fields start as "idle" and are package-private rather than private.
     */
    String mTelLineStatus = "idle";

    String mPendingTelLineStatus = "idle";

    private boolean mIsReceiveTelLineStatusChange = true;

    private boolean mIsCallProgramOrHistory = false;

    private boolean mFirstCreate = false;

    private boolean mFirstBackkey = false;

    /**
     * Handler() binds to the looper of the thread that constructs the activity, so posted
     * runnables run on that thread.
     */
    Handler mHandler = new Handler();

    private Fragment mPleaseWaitInCountDownTimeUpFragment = null;

    private boolean isGettingStantbyList = false;

    private boolean isUpdateAddressbook = false;

    private boolean isIgnoreLaunchCount = false;

    private boolean isPendingLaunchCount = false;

    private ChildUIManager[] mChildUIManagers = null;

    private boolean isCreateHistory = true;

    private HistoryState mHistoryState = HistoryState.NOT_SHOWING;

    private enum AddressBookStatus {
        UNKNOWN,
        CHANGE_TO_LEGACY,
        SUCCESS,
    }

    private AddressBookStatus mAddressBookStatus = AddressBookStatus.UNKNOWN;

    private boolean isLoginOnChangeToLegacy = false;

    private enum ShowPleasewaitReason {
        FAX_WIDGET,
        PROGRAM_ICON,
        SERVICE_DISCONNECTED,
        AUTHENTICATION_OR_SPUP,
    }

    private ShowPleasewaitReason mShowPleasewaitReason = null;

    private boolean mIsOnlineOnResume = false;

    /**
     * This is a boxed Boolean, unlike the other flags. It starts false, but unboxing it would
     * throw if it were ever set to null.
     */
    private Boolean mIsAuthRequiredOnResume = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only the app's own LocalBinder is accepted; any other binder is ignored and
            // mSmartApp stays null, so no connect event is sent.
            if (service instanceof SmartFaxService.LocalBinder) {
                SmartFaxService.LocalBinder binder = ((SmartFaxService.LocalBinder) service);
                mSmartApp = binder.getService();
                // The listener is registered before the pending start step runs, so events raised
                // by that step already reach this activity.
                mSmartApp.addEventListener(mAppEventListener);
                // The deferred start step runs at most once per connection and is then cleared, so
                // a later reconnect does not repeat it.
                if (mStartAndConnected != null) {
                    mStartAndConnected.run();
                    mStartAndConnected = null;
                }

                // By the time the posted event is handled, mSmartApp is set and the pending start
                // step has already run.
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
            // Only the reference is dropped. The listener stays registered with the old service
            // object, and mStartAndConnected is left as it is.
            mSmartApp = null;
        }
    };

    private SmartAppEventListener mAppEventListener =
            new SmartAppEventListener() {

        @Override
        public void onReceiveEvent(GenericId evId, ParamSet param) {
            // Events that arrive while the activity is finishing are dropped before they are
            // logged or dispatched.
            if (isFinishing()) {
                Logger.i(TAG, "onReceiveEvent: " + "isFinishing.");
                return;
            }

            Logger.i(TAG, "onReceiveEvent: " + evId + " param:" + param);
            // if the event is SmartAppEventId I'll pass the event to the
            // corresponding fragment
            SmartAppEventListener listener = mSmartAppEventMap.get(evId);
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

}
