/*
 * Tracks when the smart app may be reset and tells the service about reset requests, using two
 * state machines that are fed the same events. The event-reset machine moves from NOT_CONNECT to
 * ENABLE once the app is loaded, to PENDING while pending reasons are held, and to DISABLE on
 * disconnect. Reset reasons collect in a set until ENABLE.entry sends them as one
 * EVENT_NOTIFY_RESET. The app-reset machine follows start and stop requests and starts or stops
 * the auto-reset timer under the RESET_TIMER_EVENT reason. Every timer call is posted to the main
 * thread through the service, and the timer's expiry and panel-off events come back in as
 * NOTIFY_RESET commands.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup.StartupState;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * Subclasses provide connect() and getAutoResetTime(). They may also override actPreNotifyReset to
 * see the reasons just before they are sent.
 */
public abstract class SmartAppReset implements SmartAppFunction, AutoResetTimerEventListener {
	private static final String TAG = "SmartAppReset";
	/**
	 * リセット理由
	 *
	 */
	public enum ResetReason {
		/**
		 * 自動リセット
		 */
		AUTO_RESET_TIMER,
		/**
		 * アプリ リセット画面 押下(JOBなし)
		 */
		APP_RESET,
		/**
		 * アプリ リセット画面 押下(DF JOBあり)
		 */
		APP_RESET_DF,
		/**
		 * アプリ リセット画面 押下(オフライン)
		 */
		APP_RESET_OFFLINE,
		/**
		 * ログイン
		 */
		APP_RESET_LOGIN,
		/**
		 * ログアウト
		 */
		APP_RESET_LOGOUT,
		/**
		 * 課金ユニット設定が外部から変更
		 */
		APP_RESET_CHARGEUNIT_CHANGED,
		/**
		 * パネルがOFF
		 */
		PANEL_OFF,
		/**
		 * スキャン終了
		 */
		SCAN_END,
		/**
		 * 他画面から遷移
		 */
		APP_TRANSITION,
	}

	/**
	 * リセット要求を保留とする理由
	 *
	 */
	protected enum PendingReason {
		/**
		 * 一時停止中
		 */
		APP_STOP,
		/**
		 * リセット要求を処理中
		 */
		PROCESSING,
	}

	/**
	 * リセットタイマーを停止する理由
	 *
	 */
	public enum ResetStopReason {
		APP_BUSY,           //!< アプリが他処理を実行中のためBUSY状態
		GET_ADDRESS,        //!< 宛先取得処理中
		DISPLAY_ALERT,      //!< アラート表示処理中
		ACTIVITY_CHANGE,    //!< アクティビティトランザクションが発生している場合
		SKB_EXEC,           //!< ソフトキーボード起動中の場合
		START_GALLERY,      //!< ギャラリアプリ起動中の場合
		RESET_TIMER_EVENT,  //!< リセットタイマにより一時停止した場合
		JOB_EXEC,           //!< スキャン実行中の場合
		USER_WAIT,          //!< アプリ以外で設定/確認中の場合
		DISPLAY_DEFAULT,    //!< 規定の画面へ遷移中の場合
		DISPLAY_EDIT,       //!< 宛先編集終了済みの場合
	}

	/** リセット要求を通知するリセット保留理由のパラメータ **/
	public static final String PARAMS_PENDING_REASON = "PENDING_REASON";
	/** リセット要求を通知するリセット理由のパラメータ **/
	public static final String PARAMS_RESET_REASON = "RESET_REASON";
	/** リセット通知イベントで送出するリセット理由一覧のパラメータ **/
	public static final String RESET_REASONS = "RESET_REASONS";

	/**
	 * Command ids that this class sends to itself through the service. executeCommand only accepts
	 * the ids listed in USING_COMMAND.
	 */
	protected enum LocalEventId implements GenericId {
		/** 割り込み可 **/
		NOTIFY_ENABLE_RESET,
		/** リセット保留 **/
		NOTIFY_PENDING_RESET,
		/** リセット **/
		NOTIFY_RESET,
		NOTIFY_TIMER_COUNTING,		// タイマーカウントイベント通知
		NOTIFY_TIMER_NOT_COUNTING,	// タイマー停止イベント通知

		NOTIFY_CONNECT,
	}

	// USING_COMMANDに登録されたコマンドのみインスタンスのexecuteCommandないで処理されます。
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPSTOP);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(LocalEventId.NOTIFY_ENABLE_RESET);
			add(LocalEventId.NOTIFY_PENDING_RESET);
			add(LocalEventId.NOTIFY_RESET);
			add(LocalEventId.NOTIFY_TIMER_COUNTING);
			add(LocalEventId.NOTIFY_TIMER_NOT_COUNTING);
	}};

	// USING_EVENTに登録されたコマンドのみインスタンスのonReceiveEventないで処理されます。
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {{
			// EVENT_CHANGE_PANELSTATE is left out on purpose, because onReceiveEvent handles it
			// outside the state machines.
			add(SmartAppEventId.EVENT_REBOOT_COMPLETED);
			add(SmartAppEventId.EVENT_DISCONNECTED);
			add(SmartAppEventId.EVENT_CHANGE_APPINFO);
			add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);
	}};

    /**
     * Runs timer work on the main thread, sends reset notifications and sends commands back to
     * this instance.
     */
    private final SmartAppService mService;

	// リセット関係の状態
	public enum EventResetState implements SmartAppState {
		// panel読み込み前。起動・リセット待受状態
		NOT_CONNECT {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = ((SmartAppReset)func);
				SmartAppState nextState;
				// Both a start request and an app-info change leave NOT_CONNECT only when the app
				// reports it is loaded. Otherwise the base rule applies, which only reacts to
				// REQUEST_APPEXIT.
				if((event == SmartAppCmdId.REQUEST_APPSTART ||
					event == SmartAppEventId.EVENT_CHANGE_APPINFO)&& reset.isLoaded() ){
					// connect() runs before the timer is set up, so the subclass is connected by
					// the time the first timer interval starts.
					reset.connect();
					reset.initAutoResetTimer();
					// ENABLEの上でphase変更が発生しない
					// (IDLE/SELECTIONがない)とexitが呼ばれないので、ここでタイマーを初期化
					nextState = ENABLE;
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},

		// 割り込みReset OK状態
		ENABLE {
			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppReset reset = (SmartAppReset)func;
				// On the first entry from NOT_CONNECT no reset reason has been collected yet, so
				// notifyReset only logs an error and sends nothing.
				reset.notifyReset();
			}
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = (SmartAppReset)func;
				SmartAppState nextState;
				if(event == SmartAppEventId.EVENT_CHANGE_APPINFO ||
					event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
					Logger.d(TAG, "ENABLE : EVENT_CHANGE_APPINFO");
					// Reloads the interval from getAutoResetTime, so a changed setting takes
					// effect without leaving ENABLE.
					reset.initAutoResetTimer();
					nextState = ENABLE;
				} else if(event == SmartAppEventId.EVENT_DISCONNECTED) {
					nextState = DISABLE;
				} else if(event == LocalEventId.NOTIFY_RESET) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet resetParams = cmd.getParams();
					// A missing or null reason is dropped by addResetReason, so in that case the
					// set stays as it was.
					reset.addResetReason((ResetReason)resetParams.get(PARAMS_RESET_REASON));

					// ENABLEへの遷移時のentryでEVENT_NOTIFY_RESETを通知
					nextState = ENABLE;
				} else if(event == LocalEventId.NOTIFY_PENDING_RESET) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet pendingParams = cmd.getParams();
					// The pending reason is stored before entering PENDING, so removePendingReason
					// can later tell when every hold has been released.
					reset.addPendingReason((PendingReason)pendingParams.get(PARAMS_PENDING_REASON));
					nextState = PENDING;
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		// 割り込みReset NG状態
		DISABLE {
			@Override
			public void exit(SmartAppFunction func, Object param) {
				SmartAppReset reset = (SmartAppReset)func;
				reset.initAutoResetTimer();
			}
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = (SmartAppReset)func;
				// After reconnecting, a start request enables resets only if startup is in RUN.
				// Otherwise it falls to the base rule.
				if(event == SmartAppCmdId.REQUEST_APPSTART) {
					if(reset.isRunning()) {
						return ENABLE;
					}
				} else if(event == SmartAppEventId.EVENT_REBOOT_COMPLETED) {
					// A completed reboot re-enables resets without checking startup.
					return ENABLE;
				}
				return super.getNextState(func, event, param);
			}
		},
		// Reset保留状態
		PENDING {
			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppReset reset = (SmartAppReset)func;
				reset.notifyPendingReset();
			}
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = (SmartAppReset)func;
				SmartAppState nextState;
				if(event == SmartAppEventId.EVENT_CHANGE_APPINFO ||
					event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
					Logger.d(TAG, "PENDING : EVENT_CHANGE_APPINFO");
					reset.initAutoResetTimer();
					// Returns null, as the base rule does for events it does not handle, so the
					// pending hold stays in place.
					nextState = null;
				} else if(event == LocalEventId.NOTIFY_RESET) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet resetParams = cmd.getParams();
					reset.addResetReason((ResetReason)resetParams.get(PARAMS_RESET_REASON));
					// While the reset is held, reasons pile up in the set. For example,
					// AUTO_RESET_TIMER and then PANEL_OFF are both kept and are later sent
					// together when ENABLE.entry runs.
					nextState = PENDING;
				} else if(event == LocalEventId.NOTIFY_PENDING_RESET) {
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet pendingParams = cmd.getParams();
					reset.addPendingReason((PendingReason)pendingParams.get(PARAMS_PENDING_REASON));
					// A reason that is already held adds nothing to the EnumSet, so a single
					// release is enough to clear it.
					nextState = null;
				} else if(event == LocalEventId.NOTIFY_ENABLE_RESET) {
					// 保留理由がすべて解除されたら PENDING -> ENABLE へ遷移
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet pendingParams = cmd.getParams();
					// Example: if APP_STOP and PROCESSING are both held, releasing APP_STOP
					// returns null and keeps PENDING, and then releasing PROCESSING returns
					// ENABLE.
					nextState = reset.removePendingReason((PendingReason)pendingParams.get(PARAMS_PENDING_REASON));
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		/**
		 * END has no behaviour of its own. It only marks that REQUEST_APPEXIT has been received.
		 */
		END;

		@Override
		public void entry(SmartAppFunction func, Object param) {

		}

		@Override
		public void exit(SmartAppFunction func, Object param) {

		}

		/**
		 * The default transition for every state that does not override it: an exit request goes
		 * to END from anywhere, and every other event returns null.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
			if(event == SmartAppCmdId.REQUEST_APPEXIT) {
				return END;
			}
			return null;
		}
	};

	// リセットタイマーのカウント状態
	public enum AppResetState implements SmartAppState {
		NOT_COUNTING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				// This only changes the tracked state. The timer itself is started by
				// initAutoResetTimer in the event-reset machine.
				if(event == SmartAppCmdId.REQUEST_APPSTART) {
					return COUNTING;
				}
				return super.getNextState(func, event, param);
			}
		},
		COUNTING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = (SmartAppReset)func;
				SmartAppState nextState;
				if(event == SmartAppCmdId.REQUEST_APPSTOP) {
					// A stop request while counting does not stop the timer. It only records that
					// counting continues in the background.
					nextState = BACKGROUND_COUNTING;
				} else if(event == LocalEventId.NOTIFY_TIMER_COUNTING) {
					reset.startTimer(ResetStopReason.RESET_TIMER_EVENT);
					nextState = COUNTING;
				} else if(event == LocalEventId.NOTIFY_TIMER_NOT_COUNTING) {
					// A timer-not-counting event is honoured only in COUNTING. In every other
					// state it falls to the base rule.
					reset.stopTimer(ResetStopReason.RESET_TIMER_EVENT);
					nextState = STOP;
				} else{
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		STOP {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = (SmartAppReset)func;
				SmartAppState nextState;
				if(event == SmartAppCmdId.REQUEST_APPSTOP) {
					// A stop request while the timer is stopped keeps it stopped, so that a later
					// restart returns to STOP and not to COUNTING.
					nextState = BACKGROUND_STOP;
				} else if(event == LocalEventId.NOTIFY_TIMER_COUNTING) {
					reset.startTimer(ResetStopReason.RESET_TIMER_EVENT);
					nextState = COUNTING;
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		BACKGROUND_COUNTING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				// Timer events are not handled while in background counting. Only a restart or an
				// exit request changes this state.
				if(event == SmartAppCmdId.REQUEST_APPSTART) {
					return COUNTING;
				}
				return super.getNextState(func, event, param);
			}
		},
		BACKGROUND_STOP {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
				SmartAppReset reset = (SmartAppReset)func;
				SmartAppState nextState;
				if(event == SmartAppCmdId.REQUEST_APPSTART) {
					nextState = STOP;
				} else if(event == LocalEventId.NOTIFY_TIMER_COUNTING) {
					// The timer can be resumed while in the background, and the state then returns
					// to COUNTING on the next start request.
					reset.startTimer(ResetStopReason.RESET_TIMER_EVENT);
					nextState = BACKGROUND_COUNTING;
				} else{
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		END;

		@Override
		public void entry(SmartAppFunction func, Object param) {

		}

		@Override
		public void exit(SmartAppFunction func, Object param) {

		}

		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException {
			if(event == SmartAppCmdId.REQUEST_APPEXIT) {
				return END;
			}
			return null;
		}
	};

    /**
     * Written only by procEvent. Both machines start in their waiting states until the first start
     * or app-info event arrives.
     */
    private volatile EventResetState mEventResetState = EventResetState.NOT_CONNECT;
    private volatile AppResetState mAppResetState = AppResetState.NOT_COUNTING;
    /**
     * Holds reset reasons between notifications. It is cleared only after notifyReset has sent
     * them.
     */
    private Set<ResetReason> mResetReasons = EnumSet.noneOf(ResetReason.class);
    /**
     * As long as this set is not empty, PENDING will not return to ENABLE.
     */
    private Set<PendingReason> mPendingReason = EnumSet.noneOf(PendingReason.class);
    // リセットタイマー
    private final AutoResetTimer mAutoResetTimer;

	public SmartAppReset(SmartAppService service, final AutoResetTimer autoResetTimer) {
		mService = service;
		mAutoResetTimer = autoResetTimer;
		// Registering here lets onAutoResetTimer receive timer expiry. destroy removes the
		// registration.
		mAutoResetTimer.addAutoResetTimerEventListener(this);
	}

	/** オートリセットタイマーを開始する **/
	public void startTimer(final ResetStopReason reason) {
		mService.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                mAutoResetTimer.startTimer(reason);
            }
		});
	}
	/** 停止理由が登録されていればリセットタイマー開始 **/
	public void clearStopTimer(final ResetStopReason reason) {
		mService.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                // The timer is restarted only when it reports this stop reason as registered. The
                // restart is posted to the main thread again through startTimer.
                if (mAutoResetTimer.getStopReason(reason)) {
                    startTimer(reason);
                }
            }
		});
	}
	/** リセットタイマー停止 **/
	public void stopTimer(final ResetStopReason reason) {
		mService.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                mAutoResetTimer.stopTimer(reason);
            }
		});
	}

	protected void initAutoResetTimer() {
		// The interval is read on the calling thread, and then set and started on the main thread.
		// A new interval replaces the old one before counting resumes.
		final long time = getAutoResetTime();
		mService.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                mAutoResetTimer.setIntervalTime(time);
                mAutoResetTimer.startTimer();
            }
        });
	}

	protected boolean isLoaded() {
		SmartApp smartApp = mService.getApp();
		// A missing app counts as not loaded, so NOT_CONNECT keeps waiting.
		return smartApp != null && smartApp.isLoaded();
	}
	protected boolean isRunning() {
		SmartAppStartup startup = mService.getStartup();
		// A missing startup counts as not running, so DISABLE stays put on a start request.
		return startup != null && startup.getStartupState() == StartupState.RUN;
	}
	private void addResetReason(ResetReason resetReason) {
		if(resetReason != null) {
			mResetReasons.add(resetReason);
		}
	}
	private void notifyReset() {
		// An empty set sends nothing and does not call the hook.
		if(mResetReasons.size() == 0) {
			Logger.e(TAG, "no resetReason");
		} else {
			// The hook sees the live set before it is cleared. A copy is sent so the event keeps
			// its reasons after the clear that follows.
			actPreNotifyReset(mResetReasons);
			ParamSet params = new ParamSet();
			params.put(RESET_REASONS, EnumSet.copyOf(mResetReasons));
			mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_RESET, params);
			mResetReasons.clear();
		}
	}

	protected void actPreNotifyReset(Set<ResetReason> resetReasons) {

	}

	private void notifyPendingReset() {
		// This notice carries the collected reset reasons and not the pending reasons. It does not
		// clear them, so they can still be sent once ENABLE is reached.
		if(mResetReasons.size() > 0) {
			ParamSet params = new ParamSet();
			params.put(RESET_REASONS, EnumSet.copyOf(mResetReasons));
			mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_PENDING_RESET, params);
		}
	}

	protected void addPendingReason(PendingReason pendingReason) {
		if(pendingReason != null) {
			mPendingReason.add(pendingReason);
		}
	}
	protected EventResetState removePendingReason(PendingReason pendingReason) {
		// Removing a reason that is not held leaves the set unchanged, and the result still
		// depends on whether the set is empty.
		mPendingReason.remove(pendingReason);

		if(mPendingReason.size() == 0) {
			return EventResetState.ENABLE;
		}
		return null;
	}

	protected void destroy() {
		mAutoResetTimer.removeAutoResetTimerEventListener(this);
	}

	protected abstract void connect();

	/**
	 * リセット時間を取得する
	 * @return リセット時間
	 */
	protected abstract long getAutoResetTime();


	@Override
	public void executeCommand(SmartAppCommand cmd) throws CommandControlException {
		// Commands outside USING_COMMAND are ignored without any message.
		if(USING_COMMAND.contains(cmd.getCommand())){
			procEvent(cmd.getCommand(), cmd);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if(USING_EVENT.contains(event)){
			try {
				// A state-processing failure on an event is printed and swallowed, so the event
				// source is never interrupted.
				procEvent(event, param);
			} catch (CommandControlException e) {
				e.printStackTrace();
			}
		}

		// Panel-off is not run through the state machines directly. It becomes a PANEL_OFF reset
		// command sent through the service, and any other panel state is ignored.
		if(event == SmartAppEventId.EVENT_CHANGE_PANELSTATE) {
			SmartAppSystem.PanelState state = (SmartAppSystem.PanelState)param.get("STATE");
			if( state == SmartAppSystem.PanelState.OFF ){
				ParamSet params = new ParamSet();
				params.put(PARAMS_RESET_REASON, ResetReason.PANEL_OFF);
				SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);
				mService.executeFunctionCommand(this, command);
			}
		}
	}

	/**
	 * リセットタイマー満杯イベント
	 */
    @Override
    public void onAutoResetTimer() {
		// Timer expiry is sent as a command through the service, in the same way as panel-off,
		// carrying AUTO_RESET_TIMER as the reason.
		ParamSet params = new ParamSet();
		params.put(PARAMS_RESET_REASON, ResetReason.AUTO_RESET_TIMER);
		SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);
		mService.executeFunctionCommand(this, command);
    }

	/**
	 * 操作状態イベント
	 */
	@Override
	public void onChangeOperationState(int operatingState) {

	}

	private void procEvent(GenericId event, Object param) throws CommandControlException {

		// Both machines see every accepted event, with the event-reset machine first. Handlers in
		// the first machine can therefore start timer work before the second machine moves.
		mEventResetState = (EventResetState) StateUtils.procStateEvent(this, mEventResetState, event, param);
		mAppResetState = (AppResetState) StateUtils.procStateEvent(this, mAppResetState, event, param);

		// Teardown happens only after both machines have reached END, which in practice means
		// after REQUEST_APPEXIT has been received.
		if(mEventResetState == EventResetState.END &&
			mAppResetState == AppResetState.END) {
			destroy();
		}
	}
}
