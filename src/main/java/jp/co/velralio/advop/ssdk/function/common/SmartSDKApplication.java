/*
 * Base Application that, in onCreate, stores the application context and the product id from
 * manifest meta-data in static fields, then puts an uncaught-exception hook in front of the
 * existing default handler. Every SDKService command is built by newIntent, which stamps the
 * package name and returns null until onCreate has set the context, so every command does nothing
 * before then. Most commands are fire-and-forget broadcasts limited to holders of the send-command
 * permission; only lockPanelState waits for an answer, through AbstractEventReceiver.request. The
 * legacy-screen helpers also keep mLegacyView in step with what was last requested.
 */
package jp.co.velralio.advop.ssdk.function.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;

/**
 * Base of the SDK applications. It holds the application context and the product id, and talks to
 * SDKService for the panel lock, the back button, the app state and counters, and the legacy
 * (device's own) screens.
 */
public abstract class SmartSDKApplication extends Application {
    private static final String TAG = "FC:CM:SmSDKApp";

    /** App state: normal */
    public static final int STAT_NORMAL = 0;
    /** App state: error */
    public static final int STAT_ERROR = 1;
    /** Error type: not about a job */
    public static final int TYPE_NOT_JOB = 0;
    /** Error type: about a job */
    public static final int TYPE_JOB = 1;

    /** Application meta-data that holds the product id */
    private static final String META_DATA_PRODUCT_ID = "PRODUCT_ID";

    private static final String PANEL_PREFIX = "jp.co.velralio.isdk.sdkservice.panel.";
    private static final String APP_STATE_PREFIX = "jp.co.velralio.isdk.sdkservice.system.AppStateManager.";

    private static final String ACTION_LOCK_PANEL_STATE = PANEL_PREFIX + "LOCK_PANEL_STATE";
    private static final String ACTION_UNLOCK_PANEL_STATE = PANEL_PREFIX + "UNLOCK_PANEL_STATE";
    private static final String ACTION_ADD_ENABLE_BACK_BUTTON = PANEL_PREFIX + "ADD_ENABLE_BACK_BUTTON";
    private static final String ACTION_CHANGE_ENABLE_BACK_BUTTON = PANEL_PREFIX + "CHANGE_ENABLE_BACK_BUTTON";
    private static final String ACTION_REMOVE_ENABLE_BACK_BUTTON = PANEL_PREFIX + "REMOVE_ENABLE_BACK_BUTTON";
    private static final String ACTION_CHANGE_TO_LEGACY = PANEL_PREFIX + "CHANGE_TO_LEGACY";
    private static final String ACTION_RETURN_FROM_LEGACY = PANEL_PREFIX + "RETURN_FROM_LEGACY";
    private static final String ACTION_REQUEST_DISP_LUI = PANEL_PREFIX + "REQUEST_DISP_LUI";
    private static final String ACTION_SET_APP_STATE = APP_STATE_PREFIX + "SET_APP_STATE";
    private static final String ACTION_NOTIFY_APP_COUNTER = APP_STATE_PREFIX + "NOTIFY_APP_COUNTER";
    private static final String ACTION_NOTIFY_LAUNCH = APP_STATE_PREFIX + "NOTIFY_LAUNCH";

    /**
     * Extra keys shared by several commands; setAppStat and notifyAppCounter also write some keys
     * inline, with no constant.
     */
    private static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
    private static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String EXTRA_ACTIVITY_NAME = "ACTIVITY_NAME";
    private static final String EXTRA_PANEL_STATE = "PANEL_STATE";
    private static final String EXTRA_ENABLE_BACK_BUTTON = "ENABLE_BACK_BUTTON";
    private static final String EXTRA_APP_TYPE = "APP_TYPE";
    private static final String EXTRA_STATE = "STATE";
    private static final String EXTRA_START_REASON = "START_REASON";
    private static final String EXTRA_RESULT = "RESULT";

    /** START_REASON of the legacy address book registration screen */
    private static final String REASON_ADDRESSBOOK_REGISTRATION = "addressbook_registration_screen";

    /**
     * Static so the static commands and AbstractEventReceiver can reach the context without an
     * Application instance; it is set only in onCreate and never cleared here.
     */
    private static Context sContext;
    /**
     * Stays null when the meta-data is absent or the lookup fails; commands that carry a product
     * id then send a null PRODUCT_ID extra.
     */
    private static String sProductId;

    /** True while a legacy screen is shown over the app */
    private volatile boolean mLegacyView = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so subclass code that runs after super.onCreate can already
        // send commands.
        sContext = getApplicationContext();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and getString gives
            // null when the key is missing; either way sProductId stays null.
            if (info.metaData != null) {
                sProductId = info.metaData.getString(META_DATA_PRODUCT_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "no application info: " + e);
        }

        // Captured before it is replaced, so the previous handler still runs; without this chain
        // the previous handler's behaviour would be lost.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // The hook runs first, while the process is still alive; when there was no
                // previous handler, only the hook runs.
                actUncaughtException();
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Called when a thread dies of an uncaught exception, before the default handler runs.
     */
    protected void actUncaughtException() {
    }

    /**
     * The generic return lets each caller take its own ProgramInfoManager subtype without a cast;
     * the cast is unchecked, so a wrong T fails only where the result is used.
     */
    public abstract <T extends ProgramInfoManager> T getProgramInfoManager();

    /**
     * @return the application context, null before onCreate
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * @return the product id that SDKService and the REST service know this app by
     */
    public static String getProductId() {
        return sProductId;
    }

    /**
     * Locks the panel in the given state, e.g. while shared settings are written.
     *
     * @return true when SDKService granted the lock
     */
    public static boolean lockPanelState(int state) {
        // Null before onCreate; the lock is then reported as not granted and nothing is sent.
        Intent intent = newIntent(ACTION_LOCK_PANEL_STATE);
        if (intent == null) {
            return false;
        }
        intent.putExtra(EXTRA_PANEL_STATE, state);
        boolean result = false;
        try {
            // Blocks the calling thread for up to 60 seconds; no answer in that time gives null
            // extras and so false.
            Bundle extras = AbstractEventReceiver.request(sContext, intent);
            // The answer must set RESULT to true; an answer without that key counts as refused.
            result = (extras != null) && extras.getBoolean(EXTRA_RESULT, false);
        } catch (InterruptedException e) {
            Logger.e(TAG, "lockPanelState: " + e);
        }
        Logger.i(TAG, "lockPanelState(" + state + "): " + result);
        return result;
    }

    /**
     * Releases the lock taken by {@link #lockPanelState(int)}.
     */
    public static void unlockPanelState(int state) {
        Intent intent = newIntent(ACTION_UNLOCK_PANEL_STATE);
        if (intent != null) {
            intent.putExtra(EXTRA_PANEL_STATE, state);
            // Fire-and-forget: no answer is awaited, so the caller cannot learn whether the unlock
            // took effect.
            send(intent);
        }
    }

    /**
     * Registers the app's back button with SDKService, enabled (1) or disabled (0).
     */
    public static void addEnableBackButton(int enable) {
        Intent intent = newIntent(ACTION_ADD_ENABLE_BACK_BUTTON);
        if (intent != null) {
            intent.putExtra(EXTRA_ENABLE_BACK_BUTTON, enable);
            send(intent);
        }
    }

    /**
     * Enables (1) or disables (0) the registered back button.
     */
    public static void changeEnableBackButton(int enable) {
        Intent intent = newIntent(ACTION_CHANGE_ENABLE_BACK_BUTTON);
        if (intent != null) {
            intent.putExtra(EXTRA_ENABLE_BACK_BUTTON, enable);
            send(intent);
        }
    }

    /**
     * Drops the back button registration.
     */
    public static void removeEnableBackButton() {
        Intent intent = newIntent(ACTION_REMOVE_ENABLE_BACK_BUTTON);
        if (intent != null) {
            send(intent);
        }
    }

    /**
     * Notifies SDKService of the app state shown for the app.
     *
     * @param activityName activity the state belongs to
     * @param appStat {@link #STAT_NORMAL} or {@link #STAT_ERROR}
     * @param message state message
     * @param subMessage supplementary message
     * @param appType application type
     * @param errType {@link #TYPE_JOB} or {@link #TYPE_NOT_JOB}
     */
    public void setAppStat(String activityName, int appStat, String message, String subMessage,
            int appType, int errType) {
        Intent intent = newIntent(ACTION_SET_APP_STATE);
        if (intent != null) {
            // getProductId may be null here when the meta-data lookup failed in onCreate.
            intent.putExtra(EXTRA_PRODUCT_ID, getProductId());
            intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
            // APP_STATE, MESSAGE, SUB_MESSAGE and ERROR_TYPE are literal keys with no constant;
            // renaming one here changes the key the receiver gets.
            intent.putExtra("APP_STATE", appStat);
            intent.putExtra("MESSAGE", message);
            intent.putExtra("SUB_MESSAGE", subMessage);
            intent.putExtra(EXTRA_APP_TYPE, appType);
            intent.putExtra("ERROR_TYPE", errType);
            send(intent);
        }
    }

    /**
     * Counts one use of the counter of the given index.
     */
    public void notifyAppCounter(int index) {
        Intent intent = newIntent(ACTION_NOTIFY_APP_COUNTER);
        if (intent != null) {
            intent.putExtra(EXTRA_PRODUCT_ID, getProductId());
            intent.putExtra("COUNTER_INDEX", index);
            send(intent);
        }
    }

    /**
     * Counts one launch of the app.
     */
    public void notifyLaunch() {
        Intent intent = newIntent(ACTION_NOTIFY_LAUNCH);
        if (intent != null) {
            intent.putExtra(EXTRA_PRODUCT_ID, getProductId());
            send(intent);
        }
    }

    /**
     * Asks for the device's own job list (LUI), to come back to the given activity.
     */
    public void requestDispLui(String activityName) {
        // Only the activity name is added; unlike the app-state commands, no product id is sent.
        Intent intent = newIntent(ACTION_REQUEST_DISP_LUI);
        if (intent != null) {
            intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
            send(intent);
        }
    }

    /**
     * @return true while a legacy screen is shown over the app
     */
    public boolean isLegacyView() {
        return mLegacyView;
    }

    /**
     * Shows the device's own alert screen of the given app type for the state.
     */
    public void displayAlertDialog(String appType, String state, String stateReason) {
        // Sends the same intent as updateAlertDialog; the two differ only in name.
        changeToLegacy(appType, state, stateReason);
    }

    /**
     * Replaces the content of the alert screen being shown.
     */
    public void updateAlertDialog(String appType, String state, String stateReason) {
        changeToLegacy(appType, state, stateReason);
    }

    /**
     * Leaves the alert screen and comes back to the given activity.
     */
    public void hideAlertDialog(String appType, String activityName) {
        returnFromLegacy(appType, activityName);
    }

    /**
     * Shows the device's own address book registration screen.
     */
    public void displayAddressbookRegist() {
        // The null appType and state are still put as extras; the fixed START_REASON is the only
        // non-null value.
        changeToLegacy(null, null, REASON_ADDRESSBOOK_REGISTRATION);
    }

    /**
     * Leaves the address book registration screen and comes back to the given activity.
     */
    public void hideAddressbookRegist(String activityName) {
        // appType goes as a null extra, as in displayAddressbookRegist.
        returnFromLegacy(null, activityName);
    }

    private void changeToLegacy(String appType, String state, String stateReason) {
        Intent intent = newIntent(ACTION_CHANGE_TO_LEGACY);
        if (intent != null) {
            intent.putExtra(EXTRA_APP_TYPE, appType);
            intent.putExtra(EXTRA_STATE, state);
            intent.putExtra(EXTRA_START_REASON, stateReason);
            // Set when the request is made, not when an answer comes, so it reflects what was last
            // asked for; without a context it stays unchanged.
            mLegacyView = true;
            send(intent);
        }
    }

    private void returnFromLegacy(String appType, String activityName) {
        Intent intent = newIntent(ACTION_RETURN_FROM_LEGACY);
        if (intent != null) {
            intent.putExtra(EXTRA_APP_TYPE, appType);
            intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
            // Cleared on request as well, with no confirmation awaited.
            mLegacyView = false;
            send(intent);
        }
    }

    /**
     * @return an intent for the action that names this package, or null before onCreate
     */
    private static Intent newIntent(String action) {
        // Every command goes through this check, which is why send can use sContext without
        // testing it.
        if (sContext == null) {
            return null;
        }
        Intent intent = new Intent(action);
        // Every command names the sending package, in addition to any product id it carries.
        intent.putExtra(EXTRA_PACKAGE_NAME, sContext.getPackageName());
        return intent;
    }

    private static void send(Intent intent) {
        Logger.d(TAG, "send:" + intent);
        // Only receivers holding the SDK send-command permission get this broadcast.
        sContext.sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
    }
}
