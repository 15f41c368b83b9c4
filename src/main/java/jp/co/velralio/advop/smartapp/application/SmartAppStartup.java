/*
 * Tracks the app's startup lifecycle as a six-state machine driven by start, stop and exit
 * commands and by connection, offline and app-info events. As a registered function it gets
 * commands through executeCommand and events through onReceiveEvent, drops those outside two fixed
 * sets, and hands the rest to StateUtils, which asks the current state for a successor and runs
 * exit then entry. Each state's entry calls notifyChangeAppState, and the guards read the app
 * state from the service and the subclass's fastboot check.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartApp.AppState;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public abstract class SmartAppStartup implements SmartAppFunction {

    private static final String TAG = "AP:Startup";
    
    /**
     * Starts in START; after each handled command or event it holds the state StateUtils returns,
     * which is the current one when nothing matches.
     */
    private AtomicReference<StartupState> mStartupState = new AtomicReference<SmartAppStartup.StartupState>(StartupState.START);

    private final SmartAppService mService;

    /**
     * No state's getNextState reacts to REQUEST_APPEXIT, so it leaves the state as it is and only
     * reaches the detroy hook.
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPSTOP);
            add(SmartAppCmdId.REQUEST_APPEXIT);
        }
    };

    private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
            add(SmartAppEventId.EVENT_DISCONNECTED);
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_CHANGE_APPINFO);
            add(SmartAppEventId.EVENT_INVALID_APPINFO);
            add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);
        }
    };

    public SmartAppStartup(SmartAppService service) {
        mService = service;
    }
    
    /**
     * The fastboot check picks between STANDALONE and DISCONNECT in several transitions;
     * notifyChangeAppState is called by every state's entry.
     */
    protected abstract boolean isPossibleFastboot();
    protected abstract void notifyChangeAppState();

    public StartupState getStartupState() {
    	return mStartupState.get();
    }

    protected boolean isInvalid() {
        // A missing app counts as invalid, which keeps REQUEST_APPSTART in START instead of moving
        // to RUN.
        SmartApp app = mService.getApp();
        return (app == null || app.getAppState() == AppState.INVALID_CONNECT);
    }

    protected boolean isDisconnect() {
    	// A missing app counts as connected here, so RUN goes to STOP on REQUEST_APPSTOP.
    	SmartApp app = mService.getApp();
        boolean ret = app != null && AppState.DISCONNECT.equals(app.getAppState());
        return ret;
    }

    /**
     * Hook called after REQUEST_APPEXIT has passed through the state machine; empty here.
     */
    protected void detroy() {
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws CommandControlException {
        if(USING_COMMAND.contains(command.getCommand())) {
            // For commands the command object itself is the param the states get; events pass
            // their ParamSet.
            procEvent(command.getCommand(), command);
        }
        if(command.getCommand() == SmartAppCmdId.REQUEST_APPEXIT) {
            detroy();
        }
    }

    @Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
        if(USING_EVENT.contains(event)) {
            try {
                procEvent(event, param);
            } catch (CommandControlException e) {
                // ステートのイベント処理ではException発生しない
                Logger.i(TAG, "no-occur");
            }
        }
	}

    private void procEvent(GenericId event, Object param) throws CommandControlException {
        // An exception from getNextState propagates before the set, leaving the state unchanged.
        mStartupState.set((StartupState) (StateUtils.procStateEvent(this,
                mStartupState.get(), event, param)));
    }

    public enum StartupState implements SmartAppState {
        /**
         * On REQUEST_APPSTART with an invalid app the result is START again; StateUtils still runs
         * exit and entry, so notifyChangeAppState fires once more.
         */
        START {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // ステート状態変化通知
                SmartAppStartup app = (SmartAppStartup) func;
                app.notifyChangeAppState();
            }

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                SmartAppState next = null;
                if(event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppStartup app = (SmartAppStartup) func;
                    next = app.isInvalid() ? START : RUN;
                }
                return next;
            }

            @Override
            public void exit(SmartAppFunction func, Object param) { 
            }
        },
        /**
         * On REQUEST_APPSTOP: disconnected with fastboot possible gives STANDALONE, disconnected
         * without it gives DISCONNECT, and connected or no app gives STOP.
         */
        RUN {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // ステート状態変化通知
                SmartAppStartup app = (SmartAppStartup) func;
                app.notifyChangeAppState();
            }

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                SmartAppState next = null;
                if(event == SmartAppCmdId.REQUEST_APPSTOP) {
                    SmartAppStartup app = (SmartAppStartup) func;
                    next = app.isDisconnect() ? ( app.isPossibleFastboot() ? STANDALONE : DISCONNECT ) : STOP;
                }
                return next;
            }

            @Override
            public void exit(SmartAppFunction func, Object param) {
            }
        },
        /**
         * Start uses the same validity check as START; a disconnect event goes to STANDALONE or
         * DISCONNECT by the fastboot check.
         */
        STOP {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // ステート状態変化通知
                SmartAppStartup app = (SmartAppStartup) func;
                app.notifyChangeAppState();
            }

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                SmartAppState next = null;
                if(event == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppStartup app = (SmartAppStartup) func;
                    next = app.isInvalid() ? START : RUN;
                } else if(event == SmartAppEventId.EVENT_DISCONNECTED) {
                    SmartAppStartup app = (SmartAppStartup) func;
                    next = app.isPossibleFastboot() ? STANDALONE : DISCONNECT;
                }
                return next;
            }

            @Override
            public void exit(SmartAppFunction func, Object param) {
            }
        },

        /**
         * Start goes to RESTART with no validity check and an app-state change returns to STOP; an
         * app-info change re-checks fastboot, and a DISCONNECT result re-enters this state, firing
         * notifyChangeAppState again.
         */
        DISCONNECT {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // ステート状態変化通知
                SmartAppStartup app = (SmartAppStartup) func;
                app.notifyChangeAppState();
            }

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                SmartAppState next = null;
                if (event == SmartAppCmdId.REQUEST_APPSTART ) {
                    next = RESTART;
                } else if ( event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
                    next = STOP;
                } else if ( event == SmartAppEventId.EVENT_CHANGE_APPINFO) {
                    // fastboot
                    SmartAppStartup app = (SmartAppStartup) func;
                    // fastboot可能状態の場合は、STANDALONEに遷移できる状態にする
                    next = app.isPossibleFastboot() ? STANDALONE : DISCONNECT;
                }
                return next;
            }

            @Override
            public void exit(SmartAppFunction func, Object param) {
            }
        },
        /**
         * Leaves for DISCONNECT when an offline-mode event carries a ParamSet that
         * SmartAppSystem.isChangeOffline accepts, or when a config-changed app-info event finds
         * fastboot no longer possible; other offline-mode events keep the state.
         */
        STANDALONE {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // ステート状態変化通知
                SmartAppStartup app = (SmartAppStartup) func;
                app.notifyChangeAppState();
            }

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                SmartAppState next = null;
                if (event == SmartAppCmdId.REQUEST_APPSTART ) {
                    next = RESTART;
                } else if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE ) {
                    next = STOP;
                } else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
                    if (param instanceof ParamSet) {
                    	ParamSet paramSet = (ParamSet)param;
                    	if (SmartAppSystem.isChangeOffline(paramSet)) {
                    	    // オフライン解除
                    	    next = DISCONNECT;
                    	}
                    }
                } else if ( event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    SmartAppStartup app = (SmartAppStartup) func;
                    if (!app.isPossibleFastboot()) {
                        next = DISCONNECT;
                    }
                }
                return next;
            }

            @Override
            public void exit(SmartAppFunction func, Object param) {
            }
        },
        /**
         * Reaches RUN only on an app-state change event; a stop request before that goes to
         * STANDALONE or DISCONNECT by fastboot alone, without the disconnect check RUN makes.
         */
        RESTART {
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // ステート状態変化通知
                SmartAppStartup app = (SmartAppStartup) func;
                app.notifyChangeAppState();
            }

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws CommandControlException {
                SmartAppState next = null;
                if(event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
                    next = RUN;
                } else if(event == SmartAppCmdId.REQUEST_APPSTOP) {
                    SmartAppStartup app = (SmartAppStartup) func;
                    // fastboot可能状態の場合は、STANDALONEに遷移できる状態にする
                    next = app.isPossibleFastboot() ? STANDALONE : DISCONNECT;
                }
                return next;
            }

            @Override
            public void exit(SmartAppFunction func, Object param) { 
            }
        };

        /**
         * Null means no transition; each constant overrides this, and since entry and exit have no
         * enum-level body, each constant must define them.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                throws CommandControlException {
            return null;
        }
    }
}
