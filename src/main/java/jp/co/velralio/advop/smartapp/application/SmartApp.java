/*
 * Drives one application through two enum state machines kept side by side. AppState tracks the
 * connection and AppInfoState tracks whether the app information is loaded, stopped or being
 * reloaded. Commands arrive through executeCommand and events through onReceiveEvent; each is
 * filtered by a fixed id set and passed to procEvent, which gives the same id to the AppState
 * machine first and the AppInfoState machine second. State handlers call back into the abstract
 * connect, reconnect, load and reload hooks and into the notify methods, which report outcomes as
 * events through the owning SmartAppService. A receiver registered in the constructor turns
 * settings and home broadcasts into local commands or events, and destroy removes it on
 * REQUEST_APPEXIT.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandBreakException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandPreContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.ResetReason;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver.SDKServiceResultReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState.ERROR_CODE;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;

/**
 * Subclasses supply connect, reconnect, load, reload, notifyChangeAppState and isStateAllJobStop;
 * the state enums below cast the SmartAppFunction they receive back to SmartApp to reach these
 * hooks and the private flags.
 */
abstract public class SmartApp implements SmartAppFunction, SystemEventListener {
    private static final String TAG = "SA:AP:SmartApp";

    /**
     * Key under which doInvalidConnect counts its retries in a command's results, so the count
     * travels with that command object.
     */
    private static final String LOCAL_RETRY_CONNECT = "SmartApp.RETRY_CONNECT";
    /**
     * Retry budget for REQUEST_SERVICE_BOOT in NOT_CONNECT: quick retries are used first, then
     * normal ones. With these values that is 600 retries at interval 100 followed by 30 at
     * interval 1000, 630 in all, before the command is cancelled and broken off.
     */
    private static final int NORMAL_RETRY_COUNT_MAX = 30;
    private static final int NORMAL_RETRY_INTERVAL = 1000;
    private static final int QUICK_RETRY_COUNT_MAX = 600;
    private static final int QUICK_RETRY_INTERVAL = 100;
    /**
     * These counters are static, so every SmartApp instance shares them; clearRetryCount resets
     * both.
     */
    private static int quickRetryCount = 0;
    private static int normalRetryCount = 0;

    public static final String KEY_USER_CUSTOMIZE = "USER_CUSTOMIZE";
    public static final String ACTION_DISPLAY_HOME = "jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME";
    private static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";
    private static final String ENABLE = "ENABLE";
    private static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
    private static final String NOTIFY_ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";
    private static final String KEY_ENABLE_BACKKEY = "ENABLE_BACKKEY";

    // List of the command received
    private static Set<GenericId> USING_COMMAND =
            new HashSet<GenericId>() {
                {
                    // executeCommand passes on only the command ids in this set; any other command
                    // is ignored without error.
                    add(SmartAppCmdId.REQUEST_APPSTART);
                    add(SmartAppCmdId.REQUEST_APPSTOP);
                    add(SmartAppCmdId.REQUEST_APPEXIT);
                    add(SmartAppCmdId.REQUEST_RELOAD_APPINFO);
                    add(SmartAppCmdId.REQUEST_LOAD_APPINFO);
                    add(LocalCmdId.NOTIFY_CONNECT);
                    add(LocalCmdId.NOTIFY_CHANGE_APPSTATE);
                    add(LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE);
                    add(SmartAppCmdId.REQUEST_SERVICE_BOOT);
                    add(LocalCmdId.NOTIFY_CHANGE_ENABLE_BACKKEY);
                }
            };

    // List of the reception event(from SmartApp)
    private static Set<GenericId> USING_EVEMT =
            new HashSet<GenericId>() {
                {
                    // onReceiveEvent passes on only the event ids in this set; AppState has no
                    // branch for any of them, so only AppInfoState handlers react to these events.
                    add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
                    add(SmartAppEventId.EVENT_CHANGE_APPINFO);
                    add(SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS);
                    add(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE);
                    add(SmartAppEventId.EVENT_NOTIFY_PENDING_RESET);
                    add(SmartAppEventId.EVENT_CONTROLLER_REBOOTED);

                }
            };

    /**
     * Ids for commands raised inside this program, all listed in USING_COMMAND. The receiver in
     * the constructor builds the two change commands, and the handlers read the AsyncConnectState
     * of NOTIFY_CONNECT from its "STATE" param.
     */
    protected enum LocalCmdId implements GenericId {
        NOTIFY_CONNECT,
        NOTIFY_CHANGE_APPSTATE,
        NOTIFY_CHANGE_USER_CUSTOMIZE,
        NOTIFY_CHANGE_ENABLE_BACKKEY,
    };

    /**
     * Connection state machine; every branch that does not pick a new state returns null, and
     * entry hooks send the notifications tied to a state.
     */
    public enum AppState implements SmartAppState {
        NOT_CONNECT {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // The app is connected only when the command has not been cancelled; a cancelled
                // command falls through to return null, and no APPSTATE_RESULT is written.
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    // Connection application
                    SmartApp app = (SmartApp) func;
                    try {
                        SmartAppCommand cmd = (SmartAppCommand) param;
                        if (!cmd.isCanceled()) {
                            AppState newstate = app.connect();
                            // APPSTATE_RESULT is true for any returned state other than
                            // INVALID_CONNECT, including DISCONNECT or NOT_CONNECT if connect
                            // returns them.
                            cmd.getResults().putBoolean("APPSTATE_RESULT", (newstate != INVALID_CONNECT));
                            // An invalid connection is not stored as a state here:
                            // doInvalidConnect either throws to retry or break, or reports the
                            // failure, after which null is returned.
                            if (newstate == INVALID_CONNECT) {
                                app.doInvalidConnect(cmd);
                                return null;
                            }
                            return newstate;
                        }
                    } catch (CommandPreContinueException e) {
                        // Any pre-continue signal, whether from connect or from doInvalidConnect,
                        // becomes a retry at QUICK_RETRY_INTERVAL; no count is kept for
                        // REQUEST_APPSTART here.
                        throw new CommandContinueException(QUICK_RETRY_INTERVAL);
                    }
                } else if (event == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    // Preset to false so that every path that does not reach UNKNOWN or APPSTATE
                    // reports failure.
                    cmd.getResults().putBoolean("APPSTATE_RESULT", false);
                    try {
                        AppState newstate = app.connect();
                        // The counters are reset whenever connect returns, so only back-to-back
                        // throws from connect accumulate toward the limits; a throw from
                        // doInvalidConnect just after this counts as the first retry again.
                        clearRetryCount();
                        if (newstate == INVALID_CONNECT) {
                            app.doInvalidConnect(cmd);
                            return null;
                        }
                        // Any other returned state, such as NOT_CONNECT or DISCONNECT, leaves the
                        // result false and reaches the final return null.
                        if (newstate == UNKNOWN || newstate == APPSTATE) {
                            cmd.getResults().putBoolean("APPSTATE_RESULT", true);
                            return newstate;
                        }
                    } catch (CommandPreContinueException e) {
                        // Example: after 600 consecutive throws quickRetryCount is 600, so the
                        // next throw takes the normal branch; after 30 more, normalRetryCount is
                        // 30, and the following throw clears both counters, cancels the command
                        // and breaks.
                        if (quickRetryCount < QUICK_RETRY_COUNT_MAX) {
                            Logger.d(TAG, "[Retry" + QUICK_RETRY_INTERVAL + "] (" + quickRetryCount + ", " + normalRetryCount + ")");
                            quickRetryCount++;
                            throw new CommandContinueException(QUICK_RETRY_INTERVAL);
                        } else if (normalRetryCount < NORMAL_RETRY_COUNT_MAX) {
                            Logger.d(TAG, "[Retry" + NORMAL_RETRY_INTERVAL + "] (" + quickRetryCount + ", " + normalRetryCount + ")");
                            normalRetryCount++;
                            throw new CommandContinueException(NORMAL_RETRY_INTERVAL);
                        } else {
                            Logger.d(TAG, "[Break] (" + quickRetryCount + ", " + normalRetryCount + ")");
                            clearRetryCount();
                            // Cancelling marks the command so that handlers which check
                            // isCanceled, such as the REQUEST_APPSTART branches, skip it.
                            cmd.cancel();
                            throw new CommandBreakException();
                        }
                    }
                }
                return null;
            }
        },
        /**
         * Its entry raises EVENT_CONNECTION_INVALID; it has no transitions of its own, because
         * getNextState is the shared default that returns null.
         */
        INVALID_CONNECT {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartApp app = (SmartApp) func;
                app.notifyInvalidConnect();
            }
        },
        DISCONNECT {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // Only a NOTIFY_CONNECT whose STATE is CONNECTED leaves DISCONNECT; the new state
                // is whatever the subclass's reconnect returns, and a missing STATE keeps null.
                if (event == LocalCmdId.NOTIFY_CONNECT) {
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    AsyncConnectState asyncState = (AsyncConnectState)cmd.getParams().get("STATE");
                    if (asyncState != null && asyncState.getState() == AsyncConnectState.STATE.CONNECTED) {
                        return app.reconnect();
                    }
                }
                return null;
            }
            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartApp app = (SmartApp) func;
                // Defaults to UNKNOWN when the entering command carries no STATE; param must be a
                // SmartAppCommand here, as it is for the NOTIFY_CONNECT that leads from UNKNOWN or
                // APPSTATE into DISCONNECT.
                AsyncConnectState.ERROR_CODE error = AsyncConnectState.ERROR_CODE.UNKNOWN;
                SmartAppCommand cmd = (SmartAppCommand) param;
                AsyncConnectState asyncState = (AsyncConnectState)cmd.getParams().get("STATE");
                if (asyncState != null) {
                    error = asyncState.getErrorCode();
                }
                app.notifyDisconnect(error);
            }
        },
        UNKNOWN {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // isConnectState already treats UNKNOWN as connected, so a start request only
                // reports success and keeps the state.
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    cmd.getResults().putBoolean("APPSTATE_RESULT", true);
                } else if (event == LocalCmdId.NOTIFY_CHANGE_APPSTATE) {
                    // A change notice moves UNKNOWN to APPSTATE, whose entry passes the command
                    // params to notifyChangeAppState.
                    return APPSTATE;
                } else if (event == LocalCmdId.NOTIFY_CONNECT) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    AsyncConnectState asyncState = (AsyncConnectState)cmd.getParams().get("STATE");
                    if (asyncState != null &&
                            asyncState.getState() == AsyncConnectState.STATE.DISCONNECTED) {
                        return DISCONNECT;
                    }
                }
                return null;
            }
        },
        APPSTATE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // APPSTATE reports success for both start and boot requests without reconnecting;
                // a further NOTIFY_CHANGE_APPSTATE returns APPSTATE again rather than null.
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    cmd.getResults().putBoolean("APPSTATE_RESULT", true);
                } else if (event == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    cmd.getResults().putBoolean("APPSTATE_RESULT", true);
                } else if (event == LocalCmdId.NOTIFY_CHANGE_APPSTATE) {
                    return APPSTATE;
                } else if (event == LocalCmdId.NOTIFY_CONNECT) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    AsyncConnectState asyncState = (AsyncConnectState)cmd.getParams().get("STATE");
                    if (asyncState != null &&
                            asyncState.getState() == AsyncConnectState.STATE.DISCONNECTED) {
                        return DISCONNECT;
                    }
                }
                return null;
            }
            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartApp app = (SmartApp) func;
                SmartAppCommand cmd = (SmartAppCommand) param;
                app.notifyChangeAppState(cmd.getParams());
            }
        };

        /**
         * Default for constants without an override, such as INVALID_CONNECT: no transition, and
         * empty entry and exit hooks.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func,
                GenericId event, Object param)
                throws CommandControlException {
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {
        }

        @Override
        public void exit(SmartAppFunction func, Object param) {
        }
    }

    /** Service that owns this application */
    private final SmartAppService mService;
    /**
     * Both machines start in their first constants; procEvent is the only writer and replaces each
     * value with the result of StateUtils.procStateEvent.
     */
    private AtomicReference<AppState> mAppState = new AtomicReference<AppState>(AppState.NOT_CONNECT);
    private AtomicReference<AppInfoState> mAppInfoState = new AtomicReference<AppInfoState>(AppInfoState.NOT_LOADED);

    /**
     * Flags read and written by the STOPPED state. mOffline and mAppReset together decide when
     * STOPPED moves to STOPPED_LOADING, and mOnlineChanged makes the next start reload; STOPPED's
     * entry clears the first two.
     */
    private boolean mOffline;
    private boolean mAppReset;
    private boolean mOnlineChanged;

    /**
     * Registered in the constructor and unregistered by destroy, which procEvent calls on
     * REQUEST_APPEXIT.
     */
    private volatile BroadcastReceiver mReceiver;

    /**
     * Called when connect returns and when the retry budget runs out, so the next boot request
     * starts with the full budget.
     */
    private static void clearRetryCount() {
        Logger.d(TAG, "clearRetryCount()");
        quickRetryCount = 0;
        normalRetryCount = 0;
    }

    /**
     * Constructor
     * @param service SmartAppService
     */
    public SmartApp(SmartAppService service) {
        mService = service;
        // Registration happens here, so each instance listens from creation until destroy; the
        // null scheduler means onReceive runs on the main thread.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFY_USER_CUSTOMIZE);
        filter.addAction(ACTION_DISPLAY_HOME);
        filter.addAction(NOTIFY_ENABLE_BACKKEY);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (NOTIFY_USER_CUSTOMIZE.equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        ParamSet params = new ParamSet();
                        // ENABLE reads as false when absent, and a broadcast with no extras at all
                        // is dropped; the value is applied through the service as
                        // NOTIFY_CHANGE_USER_CUSTOMIZE, which the shared AppInfoState handler
                        // turns into setUserCustomize.
                        params.putBoolean(KEY_USER_CUSTOMIZE, extras.getBoolean(ENABLE, false));
                        SmartAppCommand cmd = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE, params);
                        mService.executeFunctionCommand(SmartApp.this, cmd);
                    }
                } else if (ACTION_DISPLAY_HOME.equals(action)) {
                    // Home display changes no state, so it is reported straight away as
                    // EVENT_DISPLAY_HOME.
                    notifyDisplayHome();
                } else if (NOTIFY_ENABLE_BACKKEY.equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        ParamSet params = new ParamSet();
                        // Follows the same pattern as the customize case; the shared AppInfoState
                        // handler passes KEY_ENABLE_BACKKEY to setEnableBackKey.
                        params.putBoolean(KEY_ENABLE_BACKKEY, extras.getBoolean(ENABLE, false));
                        SmartAppCommand cmd = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_ENABLE_BACKKEY, params);
                        mService.executeFunctionCommand(SmartApp.this, cmd);
                    }
                }
            }
        };
        mService.registerReceiver(mReceiver, filter, null, null);
    }

    /**
     * The REQUEST_LOAD_APPINFO send command
     * @return void
     */
    public void requestloadAppInfo() {
        // When this command comes back through executeCommand, only AppInfoState.LOADING handles
        // it, which is the state NOT_LOADED returns after calling this.
        SmartAppCommand cmd = new SmartAppCommand(SmartAppCmdId.REQUEST_LOAD_APPINFO);
        mService.executeCommand(cmd);
    }

    /**
     * The REQUEST_RELOAD_APPINFO send command
     * @return void
     */
    public void requestReloadAppInfo() {
        // Handled by LOADING and STOPPED_LOADING, which are the states LOADED and STOPPED return
        // right after calling this.
        SmartAppCommand cmd = new SmartAppCommand(SmartAppCmdId.REQUEST_RELOAD_APPINFO);
        mService.executeCommand(cmd);
    }

    /**
     * Get a status of the APP
     * @return AppState
     */
    final public AppState getAppState() {
        return mAppState.get();
    }

    /**
     * Get a status of the APPINFO
     * @return AppInfoState
     */
    final public AppInfoState getAppInfoState() {
        return mAppInfoState.get();
    }

    /**
     * whether SmartApp was started or not
     * @return boolean
     */
    public boolean isStarted() {
        // True only when both machines have left their first states; for example, AppState UNKNOWN
        // with AppInfoState NOT_LOADED gives false.
        AppState state = getAppState();
        if (state != AppState.NOT_CONNECT) {
            AppInfoState stateinfo = getAppInfoState();
            if (stateinfo != AppInfoState.NOT_LOADED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Do you have appinfo
     * @return Whether or not you have appinfo
     */
    public boolean isLoaded() {
        // STOPPED also counts, because that state holds loaded info while the app is not started,
        // as the REQUEST_SERVICE_BOOT branch of NOT_LOADED shows.
        AppInfoState state = getAppInfoState();
        return state == AppInfoState.LOADED || state == AppInfoState.STOPPED;
    }

    /**
     * Termination processing
     * @return void
     */
    protected void destroy() {
        // Called only from procEvent on REQUEST_APPEXIT, after both machines have seen that
        // command.
        mService.unregisterReceiver(mReceiver);
    }

    /** Notification that trayStatus has been updated */
    protected void updateTrayStatus(String trayStatus) {
    }

    /**
     * Stores the flag in the application's configuration holder first, then announces the new
     * value as EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE; setEnableBackKey below only stores.
     */
    protected void setUserCustomize(boolean enable) {
        SmartAppApplication application = (SmartAppApplication)mService.getApplication();
        application.getConfigurationDataHolder().setUserCustomize(enable);

        ParamSet params = new ParamSet();
        params.putBoolean(KEY_USER_CUSTOMIZE, enable);
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, params);
    }

    /**
     * Get the user customize info
     * @return Bundle
     */
    protected Bundle getUserCustomize() {
        // Asks for the setting by ordered broadcast and waits for the result extras; a null Bundle
        // and an empty one both become null, so callers only need a null check.
        Bundle extras = setReceiveOrderedBroadcast(GET_USER_CUSTOMIZE, 0, null, null);
        if (extras == null || extras.isEmpty()) {
            Logger.i(TAG, "GET_USER_CUSTOMIZE: " + "empty");
            extras = null;
        } else {
            Logger.i(TAG, "GET_USER_CUSTOMIZE:" + extras);
        }
        return extras;
    }

    protected void setEnableBackKey(boolean enable) {
        SmartAppApplication application = (SmartAppApplication)mService.getApplication();
        application.getConfigurationDataHolder().setEnableBackKey(enable);
    }

    /**
     * Sends action as an ordered broadcast with the given initial values and returns the extras
     * left by the last receiver. It returns null when action or the SDK context is null, or when
     * the wait is interrupted.
     */
    private static Bundle setReceiveOrderedBroadcast(String action,
            int initialCode, String initialData, Bundle initialExtras) {
        Bundle resultExtras = null;
        if (action != null && SmartSDKApplication.getContext() != null) {
            Intent intent = new Intent(action);
            SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
            // The result is delivered on the looper from AbstractEventReceiver rather than on the
            // caller's thread, which is what lets the call below wait for it.
            Handler handler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
            SmartSDKApplication.getContext().sendOrderedBroadcast(intent, null, receiver, handler,
                    initialCode, initialData, initialExtras);
            try {
                resultExtras = receiver.getResultExtras();

            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the result stays null.
                Logger.e(TAG, "setReceiveOrderedBroadcast(): " + e);
            }
        }
        return resultExtras;
    }

    /** Notifying the invalid connection */
    protected void notifyInvalidConnect() {
        mService.notifyEvent(SmartAppEventId.EVENT_CONNECTION_INVALID, null);
    }

    /**
     * Notice that Service can be started
     * @param prestate
     * @return void
     */
    protected void notifyAppInfo(AppInfoState prestate) {
        ParamSet param = new ParamSet();
        param.put("STATE", AppInfoState.LOADED);
        param.put("PRE_STATE", prestate);
        mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_APPINFO, param);
    }

    /** AppInfo has failed to retrieve */
    protected void notifyInvalidAppInfo(ParamSet param) {
        mService.notifyEvent(SmartAppEventId.EVENT_INVALID_APPINFO, param);
    }

    /* return true: Currently, it is a situation that can be connected. */
    public boolean isConnectState() {
        // Reads the state of the app the service returns from getApp; APPSTATE and UNKNOWN count
        // as connected, and every other state does not.
        AppState currentState = mService.getApp().getAppState();
        switch (currentState) {
        case APPSTATE:
        case UNKNOWN:
            return true;
        default:
            return false;
        }
    }

    /** Get a disconnection notification */
    protected void notifyDisconnect(ERROR_CODE error) {
        mService.notifyEvent(SmartAppEventId.EVENT_DISCONNECTED, null);
    }

    /** display home */
    protected void notifyDisplayHome() {
        mService.notifyEvent(SmartAppEventId.EVENT_DISPLAY_HOME, null);
    }

    // System Eventの受信
    @Override
    public void onReceiveSystemEvent(SystemEvent event, Bundle extras) {
        // Only TRAY_EVENT is forwarded, and its extras must be non-null; the TRAY_EVENT string is
        // republished under TRAY_STATUS, the key the shared AppInfoState handler reads before
        // calling updateTrayStatus.
        if (event == SystemEvent.TRAY_EVENT) {
            ParamSet param = new ParamSet();
            param.put("TRAY_STATUS", extras.getString("TRAY_EVENT"));
            mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS, param);
        }
    }

    /**
     * Handle an invalid connection according to the shutdown-ready state:
     * retry while unknown or on the first failure, otherwise report it
     * @param cmd SmartAppCommand
     * @throws CommandControlException
     */
    private void doInvalidConnect(SmartAppCommand cmd) throws CommandControlException {
        // Interprets an INVALID_CONNECT from connect using the system's shutdown-ready result.
        // Example with NOT_SHUTDOWN_READY: the first call sees retry 0, stores 1 and throws
        // pre-continue; on the second call retry is 1, so SHUTDOWN_READY false is stored,
        // EVENT_CONNECTION_INVALID is sent and the method returns.
        ParamSet results = cmd.getResults();
        int retry = results.getInt(LOCAL_RETRY_CONNECT, 0);
        SmartAppSystem system = mService.getSystem();
        SmartAppSystem.ShutdownReadyResult shutdown = system.getShutdownReadyResult();
        Logger.d(TAG, "INVALID CONNECT : " + shutdown);
        switch (shutdown) {
        case UNKNOWN:
            // Unknown readiness asks for another attempt every time, without touching the
            // per-command count.
            throw new CommandPreContinueException();
        // A shutdown-ready system ends the command at once, with no invalid-connection event,
        // leaving only the flag in the results.
        case SHUTDOWN_READY:
            results.putBoolean("SHUTDOWN_READY", true);
            throw new CommandBreakException();
        case NOT_SHUTDOWN_READY:
            if (retry == 0) {
                results.putInt(LOCAL_RETRY_CONNECT, retry + 1);
                throw new CommandPreContinueException();
            }
            results.putBoolean("SHUTDOWN_READY", false);
            notifyInvalidConnect();
            break;
        default:
            break;
        }
    }

    /**
     * Added the command specified corresponding to the relevant application
     * Start the specified command
     * @param cmd SmartAppCommand
     * @return void
     * @throws CommandControlException
     */
    @Override
    public void executeCommand(SmartAppCommand cmd)
            throws CommandControlException {
        // For a command, param is the SmartAppCommand itself, which is why the command branches in
        // the state enums cast param to SmartAppCommand.
        if (USING_COMMAND.contains(cmd.getCommand())) {
            procEvent(cmd.getCommand(), cmd);
        }
    }

    // Receive events (from SmartApp)
    @Override
    public void onReceiveEvent(GenericId eventid, ParamSet param) {
        // Events arrive with a ParamSet as param, which is why the event branches cast to
        // ParamSet; control exceptions are logged rather than propagated, and processing of that
        // event stops where the throw happened.
        if (USING_EVEMT.contains(eventid)) {
            try {
                procEvent(eventid, param);
            } catch (CommandControlException e) {
                Logger.e(TAG, "onReceiveEvent(): " + e);
            }
        }
    }

    /**
     * Execution of the specified event(from Application)
     * @param eventId
     * @param param
     * @return void
     * @throws CommandControlException
     */
    private void procEvent(GenericId eventId, Object param) throws CommandControlException {
        // Order matters: the connection machine runs first, so on REQUEST_APPSTART connect happens
        // before load, and a retry or break thrown here skips the line below and leaves both
        // stored states unchanged.
        mAppState.set((AppState) SmartAppState.StateUtils.procStateEvent(this, mAppState.get(), eventId, param));
        // Example: REQUEST_APPSTART with NOT_CONNECT and NOT_LOADED stores the state connect
        // returns, such as UNKNOWN, and then runs load with the same command; if load returns
        // LOADED, that is stored too, and APPINFO_RESULT is true in the results.
        mAppInfoState.set((AppInfoState) SmartAppState.StateUtils.procStateEvent(this, mAppInfoState.get(), eventId, param));

        // Teardown comes after both transitions, so both machines still see the exit command.
        if (eventId == SmartAppCmdId.REQUEST_APPEXIT) {
            destroy();
        }
    }

    /* Application Connect */
    abstract protected AppState connect() throws CommandControlException;

    /* Application Reconnect */
    abstract protected AppState reconnect() throws CommandControlException;

    /**
     * Change the status of the application made available
     * @param params
     * @return void
     */
    abstract protected void notifyChangeAppState(Object params);

    /**
     * load serves a first load from NOT_LOADED or LOADING, and reload a refresh from STOPPED,
     * LOADING or STOPPED_LOADING; both get the command so they can write to its results, which
     * notifyInvalidAppInfo passes on after a NOT_LOADED outcome.
     */
    abstract protected AppInfoState load(SmartAppCommand cmd) throws CommandControlException;

    abstract protected AppInfoState reload(SmartAppCommand cmd) throws CommandControlException;

    abstract public boolean isStateAllJobStop();

    /**
     * App-info state machine. Every constant except NOT_LOADED falls back to the shared
     * getNextState at the end of the enum, so tray status, user customize and back key changes are
     * applied in every state except NOT_LOADED.
     */
    public enum AppInfoState implements SmartAppState {
        NOT_LOADED {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    // Loads only if the connection machine did not cancel the command;
                    // APPINFO_RESULT is true only for LOADED, and EVENT_CHANGE_APPINFO is then
                    // sent with NOT_LOADED as PRE_STATE.
                    if (!cmd.isCanceled()) {
                        AppInfoState newstate = app.load(cmd);
                        cmd.getResults().putBoolean("APPINFO_RESULT", (newstate == LOADED));
                        if (newstate == LOADED) {
                            app.notifyAppInfo(this);
                        }
                        return newstate;
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE ||
                        event == SmartAppEventId.EVENT_CONTROLLER_REBOOTED) {
                    // A config change or controller reboot starts a load only while connected;
                    // otherwise the state stays NOT_LOADED and nothing is requested.
                    SmartApp app = (SmartApp) func;
                    if (app.isConnectState()) {
                        app.requestloadAppInfo();
                        return LOADING;
                    } else {
                        return null;
                    }
                } else if (event == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
                    // A successful boot load goes to STOPPED, not LOADED: the info is present but
                    // the app is not started, and no EVENT_CHANGE_APPINFO is sent; any other
                    // outcome keeps NOT_LOADED.
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    AppInfoState newstate = app.load(cmd);
                    if (newstate == LOADED) {
                        return STOPPED;
                    } else {
                        return null;
                    }
                }
                return null;
            }
        },
        LOADED {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // Stopping keeps the loaded info; STOPPED's entry then clears the offline and
                // reset flags.
                if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return STOPPED;
                } else if (event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE ||
                        event == SmartAppEventId.EVENT_CONTROLLER_REBOOTED) {
                    // Unlike NOT_LOADED, this branch does no connection check; it requests a
                    // reload, and LOADING handles the REQUEST_RELOAD_APPINFO.
                    SmartApp app = (SmartApp) func;
                    app.requestReloadAppInfo();
                    return LOADING;
                }
                return super.getNextState(func, event, param);
            }
        },
        STOPPED {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                SmartApp app = (SmartApp) func;
                // A start from STOPPED reloads only if the system came back online while stopped,
                // then clears that flag. Otherwise the stored info is reused: LOADED when online,
                // or LOADING when offline, where a later return online requests a reload.
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    if (app.mOnlineChanged) {
                        SmartAppCommand cmd = (SmartAppCommand) param;
                        AppInfoState newstate = app.reload(cmd);
                        app.mOnlineChanged = false;
                        if (newstate == LOADED) {
                            app.notifyAppInfo(this);
                        }
                        return newstate;
                    } else {
                        if (app.mOffline) {
                            return LOADING;
                        } else {
                            return LOADED;
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
                    // The STATE entry of the event says whether the system is ONLINE; going online
                    // clears mOffline and records, through isChangeOnline, whether the next start
                    // must reload.
                    ParamSet paramset = (ParamSet) param;
                    SmartAppSystem.OfflineMode state =
                            (SmartAppSystem.OfflineMode)paramset.get("STATE");
                    if (state == SmartAppSystem.OfflineMode.ONLINE) {
                        app.mOffline = false;
                        app.mOnlineChanged = SmartAppSystem.isChangeOnline(paramset);
                    } else {
                        // Going offline moves to STOPPED_LOADING only if a pending app reset was
                        // already seen; with PENDING_RESET (APP_RESET) then OFFLINE, the second
                        // event makes the move, and in the reverse order the reset branch below
                        // does.
                        app.mOffline = true;
                        if (app.mAppReset) {
                            return STOPPED_LOADING;
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_PENDING_RESET) {
                    ParamSet paramset = (ParamSet) param;
                    @SuppressWarnings("unchecked")
                    Set<ResetReason> reasons =
                            (Set<ResetReason>)paramset.get("RESET_REASONS");
                    // Only the five listed app-reset reasons set mAppReset; a null set or one with
                    // other reasons leaves the flags as they are.
                    if (reasons != null && (reasons.contains(ResetReason.APP_RESET)
                            || reasons.contains(ResetReason.APP_RESET_DF)
                            || reasons.contains(ResetReason.APP_RESET_OFFLINE)
                            || reasons.contains(ResetReason.APP_RESET_LOGIN)
                            || reasons.contains(ResetReason.APP_RESET_LOGOUT))) {
                        app.mAppReset = true;
                        if (app.mOffline) {
                            return STOPPED_LOADING;
                        }
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE ||
                        event == SmartAppEventId.EVENT_CONTROLLER_REBOOTED) {
                    // A config change or reboot while stopped requests a reload and waits in
                    // STOPPED_LOADING, which goes back to STOPPED when the reload returns LOADED.
                    app.requestReloadAppInfo();
                    return STOPPED_LOADING;
                }
                return super.getNextState(func, event, param);
            }
            // Every arrival in STOPPED forgets earlier offline and reset notices, so
            // STOPPED_LOADING needs both to be seen again after this point; mOnlineChanged is
            // kept.
            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartApp app = (SmartApp) func;
                app.mOffline = false;
                app.mAppReset = false;
            }
        },
        LOADING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // A stop while a load is pending moves to STOPPED_LOADING, where reloads lead back
                // to STOPPED.
                if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return STOPPED_LOADING;
                } else if (event == SmartAppCmdId.REQUEST_LOAD_APPINFO) {
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    // A LOADED result sends EVENT_CHANGE_APPINFO with LOADING as PRE_STATE, and
                    // NOT_LOADED sends EVENT_INVALID_APPINFO with the command's results; any other
                    // result is returned with no notice.
                    AppInfoState newstate = app.load(cmd);
                    if (newstate == LOADED) {
                        app.notifyAppInfo(this);
                        return newstate;
                    } else if (newstate == NOT_LOADED) {
                        app.notifyInvalidAppInfo(cmd.getResults());
                    }
                    return newstate;
                } else if (event == SmartAppCmdId.REQUEST_RELOAD_APPINFO) {
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    // Handled the same way as the load branch above, but through the subclass's
                    // reload.
                    AppInfoState newstate = app.reload(cmd);
                    if (newstate == LOADED) {
                        app.notifyAppInfo(this);
                        return newstate;
                    } else if (newstate == NOT_LOADED) {
                        app.notifyInvalidAppInfo(cmd.getResults());
                    }
                    return newstate;
                } else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
                    // Coming back online while loading only requests a reload; the state stays
                    // LOADING until the REQUEST_RELOAD_APPINFO is processed.
                    ParamSet paramset = (ParamSet) param;
                    if (SmartAppSystem.isChangeOnline(paramset)) {
                        SmartApp app = (SmartApp) func;
                        app.requestReloadAppInfo();
                    }
                }
                return super.getNextState(func, event, param);
            }
        },
        STOPPED_LOADING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func,
                    GenericId event, Object param)
                    throws CommandControlException {
                // A start from STOPPED_LOADING always reloads, unlike STOPPED, which may reuse the
                // info; APPINFO_RESULT shows whether the result is LOADED.
                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    AppInfoState newstate = app.reload((SmartAppCommand) param);
                    cmd.getResults().putBoolean("APPINFO_RESULT", (newstate == LOADED));
                    if (newstate == LOADED) {
                        app.notifyAppInfo(this);
                    }
                    return newstate;
                } else if (event == SmartAppCmdId.REQUEST_RELOAD_APPINFO) {
                    // A reload finished while stopped returns to STOPPED rather than LOADED, after
                    // the EVENT_CHANGE_APPINFO notice; a NOT_LOADED result is returned after
                    // EVENT_INVALID_APPINFO.
                    SmartApp app = (SmartApp) func;
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    AppInfoState newstate = app.reload(cmd);
                    if (newstate == LOADED) {
                        app.notifyAppInfo(this);
                        return STOPPED;
                    } else if (newstate == NOT_LOADED) {
                        app.notifyInvalidAppInfo(cmd.getResults());
                    }
                    return newstate;
                }
                return super.getNextState(func, event, param);
            }
        };

        /**
         * Shared handler, reached through super from LOADED, STOPPED, LOADING and STOPPED_LOADING;
         * it has side effects only and always returns null, so these events never change the
         * state.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func,
                GenericId event, Object param)
                throws CommandControlException {
            // If TRAY_STATUS is missing, updateTrayStatus receives null.
            if (event == SmartAppEventId.EVENT_NOTIFY_TRAY_STATUS) {
                SmartApp app = (SmartApp) func;
                ParamSet paramSet = (ParamSet)param;
                String status = paramSet.getString("TRAY_STATUS", null);
                app.updateTrayStatus(status);
            } else if (event == LocalCmdId.NOTIFY_CHANGE_USER_CUSTOMIZE) {
                // The param is the command built by the broadcast receiver; a missing key reads as
                // false.
                SmartApp app = (SmartApp) func;
                SmartAppCommand appcmd = (SmartAppCommand) param;
                Boolean enable = appcmd.getParams().getBoolean(KEY_USER_CUSTOMIZE, false);
                app.setUserCustomize(enable);
            } else if (event == LocalCmdId.NOTIFY_CHANGE_ENABLE_BACKKEY) {
                SmartApp app = (SmartApp) func;
                SmartAppCommand appcmd = (SmartAppCommand) param;
                app.setEnableBackKey(appcmd.getParams().getBoolean(KEY_ENABLE_BACKKEY, false));
            }
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {
        }

        @Override
        public void exit(SmartAppFunction func, Object param) {
        }
    }

}
