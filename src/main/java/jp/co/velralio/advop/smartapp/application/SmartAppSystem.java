/*
 * Tracks the device's power mode, offline mode, panel state, config-change setup, HDD connection,
 * system-reset lock, shutdown readiness and controller reboot as separate enum state machines, and
 * rebroadcasts their changes as app events through the service. Receiver callbacks arrive in
 * onReceiveSystemEvent, which wraps most of them as SmartAppCommand objects tagged with a
 * LocalEventId and passes them to the service with executeFunctionCommand. executeCommand and
 * onReceiveEvent route commands into procEvent, which offers each one to every state machine and
 * stores the returned state in that machine's AtomicReference. State constants reach back into the
 * owning SmartAppSystem through the target argument, and several hand the previous state from
 * getNextState to entry through the command's results map under "PRE_STATE". Power-mode and
 * offline locks are counted per reason, so the receiver's lock calls happen when the reason set
 * was empty before a lock or is empty after an unlock.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Bundle;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class SmartAppSystem implements SmartAppFunction, SystemEventListener {

    /**
     * Values sent under the "CONFIG_CHANGE_SETTING" key of
     * EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE; ConfigChangeState.COMPLETED sends STATE_COMPLETED
     * and ConfigChangeState.INVALID sends STATE_INVALID from their entry methods.
     */
    public static final int STATE_COMPLETED = 0;
    public static final int STATE_SETTING = 1;
    public static final int STATE_INVALID = 2;

    /**
     * Values read from the "ERROR_CODE" parameter by ConfigChangeState.SETTING and RETRY; a
     * command without that key reads as CONNECT_STATE_FAILE, which lands in the default branch and
     * yields INVALID.
     */
    public static final int CONNECT_STATE_SUCCESS = 0;
    public static final int CONNECT_STATE_INVALID = 1;
    public static final int CONNECT_STATE_TIMEOUT = 2;
    public static final int CONNECT_STATE_BUSY = 3;
    public static final int CONNECT_STATE_FAILE = -99;

    /**
     * Internal command ids: onReceiveSystemEvent tags the commands it builds with these, and
     * executeCommand dispatches on them.
     */
    protected enum LocalEventId implements GenericId {
        NOTIFY_CHANGE_POWERMODE,
        NOTIFY_CHANGE_OFFLINEMODE,
        NOTIFY_CHANGE_PANELSTATE,
        NOTIFY_CHANGE_SYSTEM_RESET_INFO,
        NOTIFY_CONFIG_CHANGE,
        NOTIFY_CONNECT_STAET_MACHINE,
        NOTIFY_SYSCONFIG_CHANGE,
        NOTIFY_SHUTDOWN_READY,
        NOTIFY_CONTROLLER_REBOOTED,
    }
    private static final String TAG = "SA:AP:AppSystem";

    /**
     * Key of the boolean that setShutdownReady reads from a SHUTDOWN_READY event.
     */
    private static final String RESULT = "RESULT";

    /**
     * The ordinal of each reason is its bit index in mOfflineModeLockReasons, so every reason owns
     * a distinct bit.
     */
    public enum OfflineLockReason {
        JOB_EXEC,
        CHECK_PROTECTION;
    }

    public enum PowerModeLockReason {
        JOB_EXEC,
        USER_WAIT;
    }

    /**
     * Power modes keyed by the "POWER_MODE" number; UNKNOWN and REQUESTING carry -1 and -2, so
     * changePowerMode maps a reported -1 to UNKNOWN and -2 to REQUESTING, while any number
     * matching no constant gives null.
     */
    public enum PowerMode implements SmartAppState {
        /**
         * Overrides the shared transition so that only REQUEST_APPSTART leaves UNKNOWN, whatever
         * mActive holds; mode reports are ignored until the app has started. The empty entry below
         * means entering UNKNOWN sends no change event.
         */
        UNKNOWN(-1) {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {
                if(command == SmartAppCmdId.REQUEST_APPSTART) {
                    return REQUESTING;
                }
                return null;
            }

            @Override
            public void entry(SmartAppFunction target, Object param) {
            }
        },
        /**
         * Entry starts a standby request. REQUESTING keeps the shared getNextState, so a
         * NOTIFY_CHANGE_POWERMODE report moves it to the reported mode, and REQUEST_APPSTOP
         * cancels the pending request without changing the state.
         */
        REQUESTING(-2) {
            @Override
            public void entry(SmartAppFunction target, Object param) {
                SmartAppSystem self = (SmartAppSystem) target;
                self.requestPowerModeStandby();
            }
        },
        STANDBY(0),
        LOW(1),
        HEATER_OFF(2),
        NIGHT(3),
        ENGINE_OFF(4),
        CONTROLLER_STR(5);

        private final int mNumber;

        private PowerMode(int number) {
            mNumber = number;
        }

        /**
         * Shared transition for REQUESTING and the numbered modes. executeCommand sets mActive
         * only after procEvent returns, so the first REQUEST_APPSTART sees false and goes to
         * REQUESTING. A second start with no stop in between sees true and keeps the current mode.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {

            SmartAppSystem self = (SmartAppSystem) target;

            if (command == SmartAppCmdId.REQUEST_APPSTART) {
                if (!self.mActive) {
                    return REQUESTING;
                }
            } else if (command == SmartAppCmdId.REQUEST_APPSTOP) {
                // Cancels any outstanding request but returns null, so the current mode stays.
                self.cancelPowerModeStanby();
            } else if (command == LocalEventId.NOTIFY_CHANGE_POWERMODE && (param instanceof SmartAppCommand)) {
                return changePowerMode(this, (SmartAppCommand) param);
            }
            return null;
        }

        /**
         * Runs only for command-carried transitions; PRE_STATE was put into the same command's
         * results by changePowerMode during getNextState, so that call must come first for the
         * event to carry the previous mode.
         */
        @Override
        public void entry(SmartAppFunction target, Object param) {
            if(param instanceof SmartAppCommand) {
                SmartAppCommand command = (SmartAppCommand) param;
                SmartAppSystem self = (SmartAppSystem) target;
                PowerMode preState = (PowerMode) command.getResults().get("PRE_STATE");
                self.notifyChangePowerMode(this, preState);
            }
        }

        @Override
        public void exit(SmartAppFunction target, Object param) {
        }

        public int getValue() {
            return mNumber;
        }

        /**
         * Stores the current mode as PRE_STATE before the lookup, even when no constant matches.
         * Example: POWER_MODE 3 returns NIGHT with PRE_STATE set to the old mode; a missing key
         * reads -99, matches nothing and returns null.
         */
        private static PowerMode changePowerMode(PowerMode preState, SmartAppCommand command) {

            command.getResults().put("PRE_STATE", preState);

            Integer event = command.getParams().getInt("POWER_MODE", -99);

            for (PowerMode state : values()) {
                // The boxed Integer is compared with the int field, which autoboxes, so equals
                // compares numeric values.
                if (event.equals(state.mNumber)) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * Offline modes keyed by the "OFFLINE_MODE" number. Unlike PowerMode there is no app-start
     * gate, so a report is accepted in any state, including UNKNOWN.
     */
    public enum OfflineMode implements SmartAppState {
        UNKNOWN(-1),
        ONLINE(0),
        OFFLINE(1),
        CONDITIONAL_OFFLINE(2),
        // コントローラ再起動オフライン状態
        CTLREBOOT_OFFLINE(3);

        private final int mNumber;

        private OfflineMode(int number) {
            mNumber = number;
        }

        @Override
        public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
            if (command == LocalEventId.NOTIFY_CHANGE_OFFLINEMODE && (param instanceof SmartAppCommand)) {

                SmartAppCommand cmd = (SmartAppCommand) param;

                // Recorded before the lookup so the new state's entry can report where it came
                // from; a missing OFFLINE_MODE reads -99 and returns null.
                cmd.getResults().put("PRE_STATE", this);

                Integer event = cmd.getParams().getInt("OFFLINE_MODE", -99);

                for (OfflineMode state : values()) {
                    if (event.equals(state.mNumber)) {
                        return state;
                    }
                }
            }
            return null;
        }

        @Override
        public void entry(SmartAppFunction target, Object param) {
            // PRE_STATE is read back from the results map that getNextState filled for this same
            // command.
            if(param instanceof SmartAppCommand) {
                SmartAppCommand command = (SmartAppCommand) param;
                SmartAppSystem self = (SmartAppSystem) target;
                OfflineMode preState = (OfflineMode) command.getResults().get("PRE_STATE");
                self.notifyChangeOfflineMode(this, preState);
            }
        }

        @Override
        public void exit(SmartAppFunction target, Object param) {
        }
    }

    /**
     * Panel states keyed by the "PANEL_STATE" number, following the same record-then-lookup
     * pattern as OfflineMode.
     */
    public enum PanelState implements SmartAppState {
        UNKNOWN(-1),
        ON(0),
        OFF(1),
        SLEEP(2);

        private final int mNumber;

        private PanelState(int number) {
            mNumber = number;
        }

        @Override
        public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
            if (command == LocalEventId.NOTIFY_CHANGE_PANELSTATE && (param instanceof SmartAppCommand)) {
                SmartAppCommand cmd = (SmartAppCommand) param;

                // Example: while OFF, PANEL_STATE 0 stores OFF as PRE_STATE and returns ON; entry
                // then broadcasts ON with PRE_STATE OFF.
                cmd.getResults().put("PRE_STATE", this);

                Integer event = cmd.getParams().getInt("PANEL_STATE", -99);

                for (PanelState state : values()) {
                    if (event.equals(state.mNumber)) {
                        return state;
                    }
                }
            }
            return null;
        }

        @Override
        public void entry(SmartAppFunction target, Object param) {
            if(param instanceof SmartAppCommand) {
                SmartAppCommand command = (SmartAppCommand) param;
                SmartAppSystem self = (SmartAppSystem) target;
                PanelState preState = (PanelState) command.getResults().get("PRE_STATE");
                self.notifyChangePanelState(this, preState);
            }
        }

        @Override
        public void exit(SmartAppFunction target, Object param) {
        }

        public int getValue() {
            return mNumber;
        }
    }

    /**
     * Sets up config-change notification for the app. It starts in UNKNOWN and moves to SETTING on
     * app start, or to WAITING while the app is disconnected. From SETTING or RETRY it ends in
     * COMPLETED or INVALID, based on the ERROR_CODE carried by NOTIFY_CONNECT_STAET_MACHINE.
     */
    public enum ConfigChangeState implements SmartAppState {
        UNKNOWN {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                SmartAppState nextState = null;
                if (command == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppSystem self = (SmartAppSystem) target;
                    if(self.checkAppState()) {
                        nextState = SETTING;
                    } else {
                        nextState = WAITING;
                    }
                }
                return nextState;
            }
        },
        /**
         * Rechecks the app connection on every connect-state report, so a disconnect while setting
         * up drops to WAITING before ERROR_CODE is looked at.
         */
        SETTING {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                if (command == LocalEventId.NOTIFY_CONNECT_STAET_MACHINE) {

                    SmartAppSystem self = (SmartAppSystem) target;
                    if(!self.checkAppState()) {
                        return WAITING;
                    }
                    // A param that is not a SmartAppCommand returns null, leaving the state at
                    // SETTING.
                    if (param instanceof SmartAppCommand) {
                        SmartAppCommand cmd = (SmartAppCommand) param;

                        ParamSet ps = cmd.getParams();
                        int errorCode = ps.getInt("ERROR_CODE", CONNECT_STATE_FAILE);

                        // Example: ERROR_CODE 0 gives COMPLETED, 1 gives INVALID, 2 or 3 gives
                        // RETRY, and any other value, including the -99 default, gives INVALID.
                        switch(errorCode) {
                            case CONNECT_STATE_SUCCESS:
                                return COMPLETED;
                            case CONNECT_STATE_INVALID:
                                return INVALID;
                            case CONNECT_STATE_BUSY:
                            case CONNECT_STATE_TIMEOUT:
                                return RETRY;
                            default:
                                return INVALID;
                        }

                    }
                }
                return null;
            }

            // Resets the shared retry counter, then asks the receiver to start delivering config
            // changes; the outcome comes back as NOTIFY_CONNECT_STAET_MACHINE.
            @Override
            public void entry(SmartAppFunction target, Object param) {
                mRetryCount = RETRY_INIT_COUNT;
                SmartAppSystem self = (SmartAppSystem) target;
                self.mSystemEventReceiver.setReceiveConfigChange(true);
            }
        },
        COMPLETED {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                // REQUEST_APPEXIT turns reception off but returns null, so the state stays
                // COMPLETED; executeCommand calls detroy only after procEvent, so this runs while
                // the listener is still registered.
                if(command == SmartAppCmdId.REQUEST_APPEXIT) {
                    SmartAppSystem self = (SmartAppSystem) target;
                    self.mSystemEventReceiver.setReceiveConfigChange(false);
                }
                return null;
            }

            // Resets the retry counter and broadcasts STATE_COMPLETED under CONFIG_CHANGE_SETTING.
            @Override
            public void entry(SmartAppFunction target, Object param) {
                mRetryCount = RETRY_INIT_COUNT;
                SmartAppSystem self = (SmartAppSystem) target;
                ParamSet send = new ParamSet();
                send.put("CONFIG_CHANGE_SETTING", STATE_COMPLETED);
                self.notifyConfigChangeStateChange(send);
            }
        },
        /**
         * Same decisions as SETTING, except BUSY and TIMEOUT are capped. mRetryCount is raised
         * only by the runnable that entry posts. Once it reaches RETRY_MAX_COUNT, 100, a further
         * BUSY or TIMEOUT gives INVALID; below that it gives RETRY again.
         */
        RETRY {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                if (command == LocalEventId.NOTIFY_CONNECT_STAET_MACHINE) {

                    SmartAppSystem self = (SmartAppSystem) target;
                    if(!self.checkAppState()) {
                        return WAITING;
                    }

                    if (param instanceof SmartAppCommand) {
                        SmartAppCommand cmd = (SmartAppCommand) param;

                        ParamSet ps = cmd.getParams();
                        int errorCode = ps.getInt("ERROR_CODE", CONNECT_STATE_FAILE);

                        switch (errorCode) {
                            case CONNECT_STATE_SUCCESS:
                                return COMPLETED;
                            case CONNECT_STATE_INVALID:
                                return INVALID;
                            case CONNECT_STATE_BUSY:
                            case CONNECT_STATE_TIMEOUT:
                                if (RETRY_MAX_COUNT <= mRetryCount) {
                                    return INVALID;
                                }
                                return RETRY;
                            default:
                                return INVALID;
                        }
                    }
                }
                return null;
            }

            // Waits 100 ms on mHandler before re-enabling config-change reception and counting the
            // attempt; the runnable runs on the Looper thread that built the Handler in the
            // constructor.
            @Override
            public void entry(SmartAppFunction target, Object param) {
                SmartAppSystem self = (SmartAppSystem) target;
                // re-request config change notification after a short delay
                self.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        self.mSystemEventReceiver.setReceiveConfigChange(true);
                        mRetryCount++;
                    }
                }, 100);
            }
        },
        /**
         * Leaves only when EVENT_CHANGE_APPSTATE shows the app is no longer disconnected. That
         * event is in USING_EVENT, so it reaches here through onReceiveEvent.
         */
        WAITING{
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {
                if(command == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
                    SmartAppSystem self = (SmartAppSystem) target;
                    if(self.checkAppState()) {
                        return SETTING;
                    }
                }
                return null;
            }
        },
        /**
         * No command leads out of INVALID, because getNextState always returns null.
         */
        INVALID {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {
                return null;
            }

            @Override
            public void entry(SmartAppFunction target, Object param) {
                // Resets the retry counter and broadcasts STATE_INVALID under
                // CONFIG_CHANGE_SETTING.
                mRetryCount = RETRY_INIT_COUNT;
                ParamSet send = new ParamSet();
                send.put("CONFIG_CHANGE_SETTING", STATE_INVALID);
                SmartAppSystem self = (SmartAppSystem) target;
                self.notifyConfigChangeStateChange(send);
            }
        };
        /**
         * No-op entry and exit for constants that do not override them, such as UNKNOWN and
         * WAITING.
         */
        @Override
        public void entry(SmartAppFunction target, Object param) {
        }

        @Override
        public void exit(SmartAppFunction target, Object param) {
        }
    }

    /**
     * HDD接続/未接続状態
     */
    public enum HddState implements SmartAppState {
        NOT_CONNECT(0),
        CONNECT(1),
        UNKNOWN(2);

        private final int mNumber;

        private HddState(int number) {
            mNumber = number;
        }

        /**
         * On app start, the sysconfig request is sent only while the state is still UNKNOWN. It
         * returns null, so the state stays UNKNOWN until a NOTIFY_SYSCONFIG_CHANGE arrives with
         * "HDD_CONNECT". Example: HDD_CONNECT 1 gives CONNECT; a missing key reads -99 and returns
         * null.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
            if (command == SmartAppCmdId.REQUEST_APPSTART) {
                SmartAppSystem self = (SmartAppSystem) target;
                if(self.mHddState.get() == UNKNOWN) {
                    self.mSystemEventReceiver.reqGetSysconfig();
                }
            } else if (command == LocalEventId.NOTIFY_SYSCONFIG_CHANGE) {
                Logger.d(TAG, "get id:LocalEventId.NOTIFY_SYSCONFIG_CHANGE");
                if (param instanceof SmartAppCommand) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    Integer event = cmd.getParams().getInt("HDD_CONNECT", -99);

                    for (HddState state : values()) {
                        if (event.equals(state.mNumber)) {
                            Logger.d(TAG, "get NOTIFY_SYSCONFIG:"+ state.toString());
                            return state;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void entry(SmartAppFunction target, Object param) {
        }

        @Override
        public void exit(SmartAppFunction target, Object param) {
        }
    }

    /**
     * システムリセットの有効／無効
     */
    public enum LockSystemResetState implements SmartAppState {
        UNLOCK_SYSTEM_RESET(0),
        LOCK_SYSTEM_RESET(1);

        private final int mNumber;

        private LockSystemResetState(int number) {
            mNumber = number;
        }

        /**
         * Entered from app events that onReceiveEvent lets through. A lock event acts only when
         * unlocked, and an unlock event acts only when locked, so a repeated lock event sends no
         * second reqLockSystemReset and returns null.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
            LockSystemResetState nextState = null;

            if (command == SmartAppEventId.EVENT_LOCK_SYSTEM_RESET) {
                SmartAppSystem self = (SmartAppSystem) target;
                if(self.mLockSystemResetState.get() == UNLOCK_SYSTEM_RESET) {
                    self.mSystemEventReceiver.reqLockSystemReset();
                    nextState = LOCK_SYSTEM_RESET;
                }
            } else if (command == SmartAppEventId.EVENT_UNLOCK_SYSTEM_RESET) {
                SmartAppSystem self = (SmartAppSystem) target;
                if (self.mLockSystemResetState.get() == LOCK_SYSTEM_RESET) {
                    self.mSystemEventReceiver.reqUnlockSystemReset();
                    nextState = UNLOCK_SYSTEM_RESET;
                }
            }

            return nextState;
        }

        @Override
        public void entry(SmartAppFunction target, Object param) {
        }

        @Override
        public void exit(SmartAppFunction target, Object param) {
        }
    }

    /**
     * シャットダウン可能状態
     */
    private enum ShutdownState implements StateBase<SmartAppSystem, SmartAppCommand.CommandControlException> {
        /**
         * The initial shutdown state, matching mShutdownReady starting at SHUTDOWN_READY. App
         * start or service boot asks for readiness again and moves to UNKNOWN. An unmatched
         * command falls back through super to the shared getNextState, which returns null.
         */
        SHUTDOWN() {
            @Override
            public StateBase<SmartAppSystem, SmartAppCommand.CommandControlException> getNextState(SmartAppSystem target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {
                StateBase<SmartAppSystem, SmartAppCommand.CommandControlException> nextState = null;

                // onReceiveSystemEvent stores the result with setShutdownReady before dispatching
                // this command, so the value read here belongs to the same event.
                if(command == LocalEventId.NOTIFY_SHUTDOWN_READY){
                    ShutdownReadyResult result = target.getShutdownReadyResult();
                    if(result == ShutdownReadyResult.SHUTDOWN_READY) {
                        nextState = ShutdownState.SHUTDOWN;
                    } 
                } else if(command == SmartAppCmdId.REQUEST_APPSTART){
                    target.requestShutdownReady();
                    nextState = ShutdownState.UNKNOWN;
                } else if(command == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
                    target.requestShutdownReady();
                    nextState = ShutdownState.UNKNOWN;
                }
                return nextState != null ? nextState : super.getNextState(target, command, param);
            }

            // Broadcasts EVENT_NOTIFY_SHUTDOWN_READY with null params whenever SHUTDOWN is
            // entered.
            @Override
            public void entry(SmartAppSystem target, Object param) throws SmartAppCommand.CommandControlException {
                target.notifyShutdownReady();
            }

        },
        /**
         * Waits for a SHUTDOWN_READY result. NOT_SHUTDOWN_READY keeps UNKNOWN, REQUEST_APPSTART
         * re-sends the readiness query without a state change, and REQUEST_SERVICE_BOOT is not
         * handled here.
         */
        UNKNOWN() {
            @Override
            public StateBase<SmartAppSystem, SmartAppCommand.CommandControlException> getNextState(SmartAppSystem target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {
                StateBase<SmartAppSystem, SmartAppCommand.CommandControlException> nextState = null;

                if(command == LocalEventId.NOTIFY_SHUTDOWN_READY){
                    ShutdownReadyResult result = target.getShutdownReadyResult();
                    if(result == ShutdownReadyResult.SHUTDOWN_READY) {
                        nextState = ShutdownState.SHUTDOWN;
                    } 
                } else if(command == SmartAppCmdId.REQUEST_APPSTART){
                    target.requestShutdownReady();
                }

                return nextState != null ? nextState : super.getNextState(target, command, param);
            }
        };

        /**
         * Shared fallback for both constants; they reach it through super when no branch sets
         * nextState.
         */
        @Override
        public StateBase<SmartAppSystem, SmartAppCommand.CommandControlException> getNextState(SmartAppSystem target, GenericId command, Object param) throws SmartAppCommand.CommandControlException {
            return null;
        }

        @Override
        public void entry(SmartAppSystem target, Object param) throws SmartAppCommand.CommandControlException {
        }

        @Override
        public void exit(SmartAppSystem target, Object param) throws SmartAppCommand.CommandControlException {
        }
    }

    /**
     * UNKNOWN while a readiness query is outstanding; set to UNKNOWN by requestShutdownReady and
     * replaced by setShutdownReady.
     */
    public enum ShutdownReadyResult {
        UNKNOWN,
        SHUTDOWN_READY,
        NOT_SHUTDOWN_READY,
    }

    /**
     * These fields are static, so the retry counter is shared by every SmartAppSystem instance; it
     * is reset to RETRY_INIT_COUNT by the SETTING, COMPLETED and INVALID entries.
     */
    private static int RETRY_MAX_COUNT = 100;
    private static int RETRY_INIT_COUNT = 0;
    private static int mRetryCount = RETRY_INIT_COUNT;
    /**
     * -1 as the starting generation means the first nonzero count from a remote config change
     * always differs and triggers a notification.
     */
    private static int INIT_GENERATION_COUNT = -1;

    private Handler mHandler;
    /**
     * True between REQUEST_APPSTART and REQUEST_APPSTOP; set after procEvent, so PowerMode sees
     * the value from before the command.
     */
    private boolean mActive;
    /**
     * onReceiveEvent feeds only these app events to the state machines and ignores all others.
     */
    private static final Set<GenericId> USING_EVENT
    = new HashSet<GenericId>() {{
        add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
        add(SmartAppEventId.EVENT_LOCK_SYSTEM_RESET);
        add(SmartAppEventId.EVENT_UNLOCK_SYSTEM_RESET);
    }};

    /**
     * Reads the STATE and PRE_STATE keys written by notifyChangeOfflineMode. Returns true only
     * when the new state is ONLINE and the previous one was neither UNKNOWN nor ONLINE. Example:
     * OFFLINE to ONLINE gives true; UNKNOWN to ONLINE gives false.
     */
    public static boolean isChangeOnline(ParamSet param) {
        OfflineMode state = (OfflineMode) param.get("STATE");
        OfflineMode preState = (OfflineMode) param.get("PRE_STATE");
        if (preState == OfflineMode.UNKNOWN || preState == OfflineMode.ONLINE) { return false; }
        if (state == OfflineMode.ONLINE) { return true; }
        return false;
    }
    /**
     * Returns true when the previous state was UNKNOWN or ONLINE and the new one is anything but
     * ONLINE. Example: ONLINE to OFFLINE gives true; OFFLINE to CTLREBOOT_OFFLINE gives false
     * because the previous state was already offline.
     */
    public static boolean isChangeOffline(ParamSet param) {
        OfflineMode state = (OfflineMode) param.get("STATE");
        OfflineMode preState = (OfflineMode) param.get("PRE_STATE");
        if (preState != OfflineMode.UNKNOWN && preState != OfflineMode.ONLINE) {
            return false;
        }
        if (state != OfflineMode.ONLINE) { return true; }
        return false;
   }
    /**
     * Returns true when the new panel state is ON and the previous one was any other value,
     * including UNKNOWN.
     */
    public static boolean isChangePanelOn(ParamSet param) {
        PanelState state = (PanelState) param.get("STATE");
        PanelState preState = (PanelState) param.get("PRE_STATE");
        if (preState == PanelState.ON) {
            return false;
        }
        if (state == PanelState.ON) { return true; }
        return false;
    }
    /**
     * Besides holding the active reasons, this set is the monitor that guards mLockState in
     * lockPowerMode, doPowerModeResult and doLockPowerModeResult.
     */
    private final Set<PowerModeLockReason> mPowerModeLockReasons = EnumSet
            .noneOf(PowerModeLockReason.class);
    private final BitSet mOfflineModeLockReasons = new BitSet();
    /**
     * One reference per state machine; procEvent replaces each value, and the public getters read
     * it.
     */
    private AtomicReference<PowerMode> mPowerMode
        = new AtomicReference<PowerMode>(PowerMode.UNKNOWN);
    private AtomicReference<OfflineMode> mOfflineMode
        = new AtomicReference<OfflineMode>(OfflineMode.UNKNOWN);
    private AtomicReference<PanelState> mPanelState
        = new AtomicReference<PanelState>(PanelState.UNKNOWN);
    private AtomicReference<ConfigChangeState> mConfigState
        = new AtomicReference<ConfigChangeState>(ConfigChangeState.UNKNOWN);
    private AtomicReference<HddState> mHddState
        = new AtomicReference<HddState> (HddState.UNKNOWN);
    private AtomicReference<RebootState> mRebootState
        = new AtomicReference<RebootState> (RebootState.UNKNOWN);
    private AtomicReference<LockSystemResetState> mLockSystemResetState
        = new AtomicReference<LockSystemResetState> (LockSystemResetState.UNLOCK_SYSTEM_RESET);

    /**
     * Starting at SHUTDOWN with SHUTDOWN_READY makes isShutdown true until the first app start or
     * service boot asks for readiness again.
     */
    private AtomicReference<ShutdownState> mShutdownState
        = new AtomicReference<ShutdownState>(ShutdownState.SHUTDOWN);
    private AtomicReference<ShutdownReadyResult> mShutdownReady
        = new AtomicReference<ShutdownReadyResult>(ShutdownReadyResult.SHUTDOWN_READY);

    /**
     * The latest standby request; volatile so getRequestPowerModeState and cancelPowerModeStanby
     * see the object that requestPowerModeStandby last assigned.
     */
    private volatile SystemEventReceiver.RequestPowerMode mRequestPowerMode = null;
    /**
     * Progress of the power-mode lock: REQUESTING when the first reason locks, SUCCEEDED or FAILED
     * from doLockPowerModeResult, and back to NONE in doPowerModeResult.
     */
    RequestState mLockState = RequestState.NONE;

    private enum RequestState {
        NONE,
        REQUESTING,
        SUCCEEDED,
        FAILED,
    }

    public enum RequestPowerModeState {
        NONE,
        SUCCEEDED,
        FAILED,
    }

    private final SmartAppService mService;
    private final SystemEventReceiver mSystemEventReceiver;
    /**
     * Generation of the last remote config change seen by checkConfigChangeEvent, updated even
     * when no notification is sent.
     */
    private int mCurrentGenerationCount = INIT_GENERATION_COUNT;

    /**
     * Only the DISCONNECT app state counts as not ready; every other state returns true.
     */
    private boolean checkAppState() {
        if(mService.getApp().getAppState() == SmartApp.AppState.DISCONNECT) {
            return false;
        }
        return true;
    }

    /**
     * Registers as a receiver listener straight away. The no-argument Handler binds to the
     * constructing thread's Looper, where RETRY's delayed runnable later runs.
     */
    public SmartAppSystem(SmartAppService service,
            SystemEventReceiver receiver) {
        mService = service;
        mSystemEventReceiver = receiver;
        mSystemEventReceiver.addEventListener(this);
        mHandler = new Handler();
        mActive = false;
    }

    /**
     * 本体の省エネ状態を取得
     *
     * @return 省エネ状態
     */
    public PowerMode getPowerMode() {
        return mPowerMode.get();
    }

    /**
     * Reports progress only while the power mode is REQUESTING. Example: in REQUESTING with a
     * request whose getResult is false, it returns FAILED; in any numbered mode it returns NONE,
     * whatever the last request did.
     */
    public RequestPowerModeState getRequestPowerModeState() {

        if (getPowerMode() != PowerMode.REQUESTING) {
            return RequestPowerModeState.NONE;
        }

        SystemEventReceiver.RequestPowerMode request = mRequestPowerMode;
        if (request == null) {
            return RequestPowerModeState.NONE;
        } else {
            return request.getResult() ? RequestPowerModeState.SUCCEEDED
                    : RequestPowerModeState.FAILED;
        }
    }

    public OfflineMode getOfflineMode() {
        return mOfflineMode.get();
    }

    public PanelState getPanelState() {
        return mPanelState.get();
    }

    public HddState getHddState() {
        return mHddState.get();
    }

    public ConfigChangeState getConfigChangeState() {
        return mConfigState.get();
    }

    /**
     * The value passed to reqPowerModeAct with each standby request; protected, so a subclass can
     * supply another value.
     */
    protected int getPowerModeReqState() {
        return 0;
    }

    /**
     * Replaces the request object every time, so later cancel and result checks refer only to the
     * newest request.
     */
    private void requestPowerModeStandby() {
        mRequestPowerMode = new SystemEventReceiver.RequestPowerMode();
        mSystemEventReceiver.reqPowerModeAct(mRequestPowerMode, getPowerModeReqState());
    }

    private void cancelPowerModeStanby() {
        if (mRequestPowerMode != null)
            mRequestPowerMode.cancel();
    }

    /**
     * The STATE and PRE_STATE keys are the ones the static isChange helpers read back.
     */
    private void notifyChangePowerMode(PowerMode state, PowerMode preState) {
        ParamSet params = new ParamSet();
        params.put("STATE", state);
        params.put("PRE_STATE", preState);
        mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_POWERMODE, params);
    }

    public void notifyChangeOfflineMode(OfflineMode state, OfflineMode preState) {
        ParamSet params = new ParamSet();
        params.put("STATE", state);
        params.put("PRE_STATE", preState);
        mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE,
                params);
    }

    public void notifyChangePanelState(PanelState state, PanelState preState) {
        ParamSet params = new ParamSet();
        params.put("STATE", state);
        params.put("PRE_STATE", preState);
        mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_PANELSTATE, params);
    }

    public void notifyConfigChange() {
        ParamSet params = new ParamSet();
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE, params);
    }
    public void notifyConfigChangeStateChange(ParamSet param) {
        mService.notifyEvent(SmartAppEventId.EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE, param);
    }
    /**
     * Parses the CONFIG_CHANGE_EVENT JSON and reports true only for a "config_change_from_remote"
     * event whose data.count is a new nonzero generation. Example: with -1 stored, count 5 returns
     * true and stores 5; another 5 returns false; 0 returns false but stores 0, so a later 5
     * notifies again.
     */
    @SuppressWarnings("unchecked")
    private boolean checkConfigChangeEvent(ParamSet ps) {
        boolean isNotify = false;
        Logger.d(TAG, "start checkConfigChangeEvent()");
        String configChangeEventValue = ps.getString("CONFIG_CHANGE_EVENT", null);
        if(configChangeEventValue == null) {
            return isNotify;
        }
        Map<String, Object> event = GenericJsonDecoder.decodeToMap(configChangeEventValue);
        if (event == null || !"config_change_from_remote".equals(event.get("event"))) {
            //NOP
        } else {
            Map<String, Object> data = (Map<String, Object>) event.get("data");
            if (data != null) {
                int tmpGeneration = 0;
                Object count = data.get("count");
                // The decoder may give the count as Integer or BigDecimal; any other type logs an
                // error and returns false without updating the stored generation.
                if(count instanceof Integer) {
                    tmpGeneration = (int)count;
                } else if (count instanceof BigDecimal) {
                    BigDecimal value = (BigDecimal)count;
                    tmpGeneration = value.intValue();
                } else {
                    Logger.e(TAG, "Unknown data type");
                    return isNotify;
                }

                // Provisionally true, then cleared for a repeated or zero generation.
                isNotify = true;
                Logger.d(TAG, "Cur:"+mCurrentGenerationCount+" new:"+tmpGeneration);
                if(mCurrentGenerationCount == tmpGeneration || tmpGeneration == 0) {
                    isNotify = false;
                }
                mCurrentGenerationCount = tmpGeneration;
            }
        }
        return isNotify;
    }

    /**
     * 省エネの有効/無効を制御
     *
     * @param isLock 有効/無効
     * @param reason 有効/無効を制御する機能
     */
    public void lockPowerMode(boolean isLock, PowerModeLockReason reason) {
        // Example: locking JOB_EXEC on an empty set adds it, marks REQUESTING and calls the
        // receiver; locking USER_WAIT then only adds it. Unlocking JOB_EXEC returns early because
        // USER_WAIT remains, and unlocking USER_WAIT empties the set and sends the unlock. The
        // receiver call is made outside the synchronized block.
        synchronized (mPowerModeLockReasons) {
            if (isLock) {
                if (!mPowerModeLockReasons.isEmpty()) {
                    mPowerModeLockReasons.add(reason);
                    return;
                }
                mPowerModeLockReasons.add(reason);
                mLockState = RequestState.REQUESTING;
            } else {
                mPowerModeLockReasons.remove(reason);
                if (!mPowerModeLockReasons.isEmpty()) {
                    return;
                }
            }
        }
        SystemEventReceiver.lockPowerMode(isLock, this);
    }

    /**
     * オフラインの有効/無効を制御
     *
     * @param isLock 有効/無効
     * @param reason 有効/無効を制御する機能
     */
    public boolean lockOffline(boolean isLock, OfflineLockReason reason) {
        // Calls the receiver only when the first reason locks or the last reason unlocks, and
        // returns true when no call was made. The reason bit is set whether or not
        // lockOfflineMode(true) succeeds, so the return value is the only sign of a failed lock.
        boolean result = true;
        if (isLock) {
            if (mOfflineModeLockReasons.isEmpty()) {
                if (SystemEventReceiver.lockOfflineMode(true)) {
                    mOfflineModeLockReasons.set(reason.ordinal());
                    Logger.i(TAG , "Offline Mode lock Success!!");
                } else {
                    mOfflineModeLockReasons.set(reason.ordinal());
                    Logger.i(TAG , "Offline Mode lock Failure!!");
                    result = false;
                }
            } else {
                mOfflineModeLockReasons.set(reason.ordinal());
                Logger.i(TAG , " Offline lock is false");
            }
        } else {
            mOfflineModeLockReasons.clear(reason.ordinal());
            if (mOfflineModeLockReasons.isEmpty()) {
                if (SystemEventReceiver.lockOfflineMode(false)) {
                    Logger.i(TAG , "Offline Mode unlock Success!!");
                } else {
                    Logger.i(TAG , "Offline Mode unlock Failure!!");
                    result = false;
                }
            } else {
                Logger.i(TAG , " Offline unlock is false");
            }
        }
        return result;
    }

    public boolean isShutdown() {
        return mShutdownState.get() == ShutdownState.SHUTDOWN;
    }

    public ShutdownReadyResult getShutdownReadyResult() {
        return mShutdownReady.get();
    }

    /**
     * Clears the stored result before querying, so getShutdownReadyResult shows UNKNOWN until the
     * SHUTDOWN_READY reply arrives.
     */
    private void requestShutdownReady() {
        mShutdownReady.set(ShutdownReadyResult.UNKNOWN);
        mSystemEventReceiver.getShutdownReady();
    }

    private void setShutdownReady(ParamSet params) {
        // A missing RESULT key counts as ready, while null params count as not ready.
        if (params != null && params.getBoolean(RESULT, true)) {
            mShutdownReady.set(ShutdownReadyResult.SHUTDOWN_READY);
        } else {
            mShutdownReady.set(ShutdownReadyResult.NOT_SHUTDOWN_READY);
        }
    }

    private void notifyShutdownReady() {
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_SHUTDOWN_READY, null);
    }

    /**
     * Stops receiver callbacks. It is called after REQUEST_APPEXIT has gone through procEvent, so
     * COMPLETED can switch config-change reception off first.
     */
    private void detroy() {
        mSystemEventReceiver.removeEventListener(this);
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {

        // Each command id goes to procEvent, except NOTIFY_CONFIG_CHANGE, which skips the state
        // machines and only checks the generation count. Unlisted ids are ignored.
        if (command.getCommand() == SmartAppCmdId.REQUEST_APPSTART) {
            procEvent(SmartAppCmdId.REQUEST_APPSTART, command);
            mActive = true;
        } else if (command.getCommand() == SmartAppCmdId.REQUEST_APPSTOP) {
            procEvent(SmartAppCmdId.REQUEST_APPSTOP, command);
            mActive = false;
        } else if (command.getCommand() == SmartAppCmdId.REQUEST_APPEXIT) {
            procEvent(SmartAppCmdId.REQUEST_APPEXIT, command);
            detroy();
        } else if (command.getCommand() == LocalEventId.NOTIFY_CHANGE_POWERMODE) {
            procEvent(LocalEventId.NOTIFY_CHANGE_POWERMODE, command);
        } else if (command.getCommand() == LocalEventId.NOTIFY_CHANGE_OFFLINEMODE) {
            procEvent(LocalEventId.NOTIFY_CHANGE_OFFLINEMODE, command);
        } else if (command.getCommand() == LocalEventId.NOTIFY_CHANGE_PANELSTATE) {
            procEvent(LocalEventId.NOTIFY_CHANGE_PANELSTATE, command);
        } else if (command.getCommand() == LocalEventId.NOTIFY_CONFIG_CHANGE) {
            if (checkConfigChangeEvent(command.getParams())) {
                notifyConfigChange();
            }
        } else if (command.getCommand() == LocalEventId.NOTIFY_CONNECT_STAET_MACHINE) {
            procEvent(LocalEventId.NOTIFY_CONNECT_STAET_MACHINE, command);
        } else if (command.getCommand() == LocalEventId.NOTIFY_SYSCONFIG_CHANGE) {
            procEvent(LocalEventId.NOTIFY_SYSCONFIG_CHANGE, command);
        } else if (command.getCommand() == LocalEventId.NOTIFY_SHUTDOWN_READY) {
            procEvent(LocalEventId.NOTIFY_SHUTDOWN_READY, command);
        }else if (command.getCommand() == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
            procEvent(SmartAppCmdId.REQUEST_SERVICE_BOOT, command);
        }else if (command.getCommand() == LocalEventId.NOTIFY_CONTROLLER_REBOOTED) {
            procEvent(LocalEventId.NOTIFY_CONTROLLER_REBOOTED, command);
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Exceptions from the state machines are logged and swallowed, so one failing event does
        // not reach the caller.
        if (USING_EVENT.contains(event)) {
            try {
                procEvent(event, param);
            } catch (SmartAppCommand.CommandControlException e) {
                Logger.e(TAG,"onReceiveEvent()");
            }
        }
    }

    @Override
    public void onReceiveSystemEvent(SystemEvent event, Bundle param) {
        // Power-mode results are queued as a command and then checked at once by
        // doPowerModeResult, which throws IllegalArgumentException on a null Bundle.
        if(event == SystemEvent.POWER_MODE_RESULT) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_CHANGE_POWERMODE, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
            doPowerModeResult(param);
        } else if(event == SystemEvent.OFFLINE_MODE_RESULT) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_CHANGE_OFFLINEMODE, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
        } else if(event == SystemEvent.PANEL_STATE_RESULT) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_CHANGE_PANELSTATE, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
        } else if(event == SystemEvent.SYSTEM_RESET_INFO) {
            ParamSet paramSet = new ParamSet();
            mService.notifyEvent(SmartAppEventId.EVENT_SYSTEM_RESET, paramSet);
        } else if (event == SystemEvent.CONFIG_CHANGE) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_CONFIG_CHANGE, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
        } else if (event == SystemEvent.CONNECT_STATE_MACHINE) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_CONNECT_STAET_MACHINE, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
        } else if (event == SystemEvent.SYSCONFIG_CHANGE) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_SYSCONFIG_CHANGE, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
        } else if (event == SystemEvent.SHUTDOWN_READY) {
            // The ready result is stored before the command is built, so the ShutdownState
            // transitions triggered by this command read it through getShutdownReadyResult.
            ParamSet params = new ParamSet(param);
            setShutdownReady(params);
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_SHUTDOWN_READY, params);
            mService.executeFunctionCommand(this, cmd);
        } else if (event == SystemEvent.LOCK_POWER_MODE_RESULT) {
            // Lock results only update mLockState and do not go through the state machines.
            doLockPowerModeResult(param);
        } else if (event == SystemEvent.CONTROLLER_REBOOTED) {
            SmartAppCommand cmd = new SmartAppCommand(LocalEventId.NOTIFY_CONTROLLER_REBOOTED, new ParamSet(param));
            mService.executeFunctionCommand(this, cmd);
        }
    }

    /**
     * Re-sends the power-mode lock only when the last lock FAILED, reasons are still held and the
     * reported mode lies from 0 to HEATER_OFF, which is 2. Example: FAILED, reason JOB_EXEC,
     * POWER_MODE 1 gives REQUESTING and a new lock call. POWER_MODE 3 or a missing key returns and
     * leaves FAILED, so a later report can retry.
     */
    private void doPowerModeResult(Bundle param) {
        if (param == null) {
            throw new IllegalArgumentException("Parameter is null");
        }

        int event = param.getInt("POWER_MODE", -1);

        synchronized (mPowerModeLockReasons) {
            // Any state other than FAILED, including SUCCEEDED and REQUESTING, is reset to NONE
            // and no lock is sent.
            if (mLockState != RequestState.FAILED) {
                mLockState = RequestState.NONE;
                return;
            }
            if (mPowerModeLockReasons.isEmpty()) {
                mLockState = RequestState.NONE;
                return;
            }
            if (event < 0 || event > PowerMode.HEATER_OFF.getValue()) {
                return;
            }
            mLockState = RequestState.REQUESTING;
        }
        SystemEventReceiver.lockPowerMode(true, this);
    }

    private void doLockPowerModeResult(Bundle param) {
        if (param == null) {
            throw new IllegalArgumentException("Parameter is null");
        }

        // A missing RESULT counts as a failed lock.
        boolean result = param.getBoolean("RESULT", false);

        synchronized (mPowerModeLockReasons) {
            mLockState = result ? RequestState.SUCCEEDED
                    : RequestState.FAILED;
        }
    }

    /**
     * Offers one command to all eight state machines in a fixed order, shutdown first and reboot
     * last. For example, REQUEST_APPSTART starts the readiness query, the standby request,
     * config-change setup and the sysconfig fetch in one pass. An exception partway through leaves
     * the later machines unchanged.
     */
    @SuppressWarnings("unchecked")
    private void procEvent(GenericId command, Object param) throws SmartAppCommand.CommandControlException {
        mShutdownState.set((ShutdownState) StateBase.StateUtils.procStateEvent(this, mShutdownState.get(), command, param));
        mPowerMode.set((PowerMode) SmartAppState.StateUtils.procStateEvent(this, mPowerMode.get(), command, param));
        mOfflineMode.set((OfflineMode) SmartAppState.StateUtils.procStateEvent(this, mOfflineMode.get(), command, param));
        mPanelState.set((PanelState) SmartAppState.StateUtils.procStateEvent(this, mPanelState.get(), command, param));
        mConfigState.set((ConfigChangeState) SmartAppState.StateUtils.procStateEvent(this, mConfigState.get(), command, param));
        mHddState.set((HddState) SmartAppState.StateUtils.procStateEvent(this, mHddState.get(), command, param));
        mLockSystemResetState.set((LockSystemResetState) SmartAppState.StateUtils.procStateEvent(this, mLockSystemResetState.get(), command, param));
        mRebootState.set((RebootState) SmartAppState.StateUtils.procStateEvent(this, mRebootState.get(), command, param));
    }
    /**
     * Follows the boolean "ready" flag of NOTIFY_CONTROLLER_REBOOTED. From UNKNOWN it moves to
     * REBOOTED or REBOOTING without any event. The REBOOTING to REBOOTED move is the only one that
     * broadcasts EVENT_CONTROLLER_REBOOTED.
     */
    public enum RebootState implements SmartAppState {
        UNKNOWN {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                if (command == LocalEventId.NOTIFY_CONTROLLER_REBOOTED) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    Boolean rebootValue = (Boolean) cmd.getParams().get("ready");
                    // A missing "ready" value leaves the state unchanged.
                    if (rebootValue != null) {
                        return rebootValue ? REBOOTED : REBOOTING;
                    }
                }
                return null;
            }
        },
        REBOOTING {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                if (command == LocalEventId.NOTIFY_CONTROLLER_REBOOTED) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    Boolean rebootValue = (Boolean) cmd.getParams().get("ready");
                    if (rebootValue != null && rebootValue) {
                        SmartAppSystem self = (SmartAppSystem) target;
                        self.mService.notifyEvent(SmartAppEventId.EVENT_CONTROLLER_REBOOTED, new ParamSet());
                        return REBOOTED;
                    }
                }
                return null;
            }
        },
        REBOOTED {
            @Override
            public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param) {
                if (command == LocalEventId.NOTIFY_CONTROLLER_REBOOTED) {
                    SmartAppCommand cmd = (SmartAppCommand) param;
                    Boolean rebootValue = (Boolean) cmd.getParams().get("ready");
                    // Only an explicit false moves back to REBOOTING; true or a missing value
                    // keeps REBOOTED.
                    if (rebootValue != null && rebootValue == false) {
                        return REBOOTING;
                    }
                }
                return null;
            }
        },
        ;

        /**
         * Shared fallback for the constants; each constant overrides it with its own transitions.
         */
        public SmartAppState getNextState(SmartAppFunction target, GenericId command, Object param)
                throws SmartAppCommand.CommandControlException {
            return null;
        }

        public void entry(SmartAppFunction target, Object param) {
        }

        public void exit(SmartAppFunction target, Object param) {
        }
    }
}
