/*
 * Tracks whether this app holds the device foreground, as an OwnerState machine kept in
 * mOwnerState and driven by procEvent. executeCommand feeds start, stop, exit and the local
 * NOTIFY_FOREGROUNDAPP command into the machine. onReceiveEvent turns an app-state change into a
 * NOTIFY_FOREGROUNDAPP command run by the service, whose onExecuted reports the outcome.
 * requestForegroundApp asks SystemEventReceiver for the foreground, records the returned code as
 * OWNER_RESULT and maps it to the next state. For transient codes it retries by throwing
 * CommandContinueException. Each state defers unmatched events to the shared base getNextState, so
 * REQUEST_APPEXIT leads to END from any state.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;

public class SmartAppOwner implements SmartAppFunction{

	/**
	 * States of foreground ownership; the methods after END are shared defaults that states
	 * override as needed.
	 */
	public enum OwnerState implements SmartAppState{
		BACKGROUND{
			@Override public void entry(SmartAppFunction function, Object arg) {
				SmartAppOwner owner = (SmartAppOwner)function;
				owner.resetForegroundApp(); //BACKGROUNDに遷移した場合にリトライ回数を元に戻す。
			}
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				SmartAppOwner owner = (SmartAppOwner)function;

				SmartAppState nextState = null;
				if(event == SmartAppCmdId.REQUEST_APPSTART){
					SmartAppCommand command = (SmartAppCommand)arg;
					// Checked first: with no connection, a start request drops to NOT_OWNER
					// without asking the receiver.
					if(!owner.isConnected()){
						nextState = NOT_OWNER;
					}
					else if(command.isCanceled()){ //キャンセルされていた場合はBACKGROUNDを維持する。
						nextState = BACKGROUND;
					}
					else{
						SmartApp app = owner.mService.getApp();
						// With all jobs stopped, the app becomes FOREGROUND directly, with no
						// receiver request and no OWNER_RESULT.
						if(app.isStateAllJobStop()){
							nextState = FOREGROUND;
						}
						else{
							// May throw CommandContinueException to retry, or return null to leave
							// the state unchanged.
							nextState = owner.requestForegroundApp(command.getResults());
						}
					}
				}
				else{
					nextState = super.getNextState(function, event, arg);
				}
				return nextState;
			}
		},
		NOT_OWNER{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				SmartAppOwner owner = (SmartAppOwner)function;

				SmartAppState nextState = null;
				// A stop returns to BACKGROUND, whose entry resets the retry count.
				if(event == SmartAppCmdId.REQUEST_APPSTOP){
					nextState = BACKGROUND;
				}
				else if(event == LocalEventId.NOTIFY_FOREGROUNDAPP){
					SmartAppCommand command = (SmartAppCommand)arg;
					if(!owner.isConnected()){
						nextState = super.getNextState(function, event, arg);
					}
					else{
						nextState = owner.requestForegroundApp(command.getResults());
					}
				}
				else{
					nextState = super.getNextState(function, event, arg);
				}
				return nextState;
			}
		},
		FOREGROUND{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				SmartAppOwner owner = (SmartAppOwner)function;
				SmartApp app = owner.mService.getApp();

				SmartAppState nextState = null;
				// A stop while all jobs are stopped is ignored, so FOREGROUND is kept.
				if(event == SmartAppCmdId.REQUEST_APPSTOP && !app.isStateAllJobStop()){
					nextState = BACKGROUND;
				}
				else{
					nextState = super.getNextState(function, event, arg);
				}
				return nextState;
			}
		},
		INVALID{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException  {
				SmartAppState nextState = null;
				if(event == SmartAppCmdId.REQUEST_APPSTOP){
					nextState = BACKGROUND;
				}
				else{
					nextState = super.getNextState(function, event, arg);
				}
				return nextState;
			}
		},
		END{}; //アプリ終了に対してのみ遷移
		@Override public void entry(SmartAppFunction function, Object arg){}
		/**
		 * Default for every state: only REQUEST_APPEXIT is recognised, calling destroy and
		 * returning END; any other event returns null.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException  {
			SmartAppOwner owner = (SmartAppOwner)function;

			SmartAppState nextState = null;
			if(event == SmartAppCmdId.REQUEST_APPEXIT){ //内部状態によらず最優先で実行する。
				owner.destroy();
                nextState = END;
			}
			return nextState;
		}
		@Override public void exit(SmartAppFunction function, Object arg){}
	}

	public static final String APP_TYPE_FAX = "FAX";
	public static final String APP_TYPE_COPIER = "COPIER";
	public static final String APP_TYPE_SCANNER = "SCANNER";

	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>(){{
		add(SmartAppCmdId.REQUEST_APPSTART);
		add(SmartAppCmdId.REQUEST_APPSTOP);
		add(SmartAppCmdId.REQUEST_APPEXIT);
		add(LocalEventId.NOTIFY_FOREGROUNDAPP);
	}};

	private static final int ERROR_CODE_UNSUPPORT = -99;

	/**
	 * Starts in BACKGROUND, so the first REQUEST_APPSTART decides ownership.
	 */
	private AtomicReference<OwnerState> mOwnerState = new AtomicReference<OwnerState>(OwnerState.BACKGROUND);

	private final SmartAppService mService;
	private final SystemEventReceiver mSystemEventReceiver;
	private final String mAppType;

	/**
	 * Counts transient replies across retries; it is reset only when BACKGROUND is entered.
	 */
	private int mRetryCount = 0;

	public SmartAppOwner(SmartAppService service, SystemEventReceiver systemEventReceiver, String appType){
		mService = service;
		mSystemEventReceiver = systemEventReceiver;
		mAppType = appType;
	}

	public OwnerState getOwnerState(){
		return mOwnerState.get();
	}

	//接続されているかチェック
	protected boolean isConnected(){
		// Connected means the app exists and its state is APPSTATE or UNKNOWN.
		SmartApp app = mService.getApp();
		return ((app != null) && ((app.getAppState() == SmartApp.AppState.APPSTATE)
				|| (app.getAppState() == SmartApp.AppState.UNKNOWN)));
	}

	//foreground遷移をリクエストする
	private OwnerState requestForegroundApp(ParamSet results) throws SmartAppCommand.CommandControlException {
		SmartApp app = mService.getApp();
		if (app.isStateAllJobStop()) {
            return null; //状態遷移させない
        }
		// Codes map as follows: 0 gives FOREGROUND, -5 gives BACKGROUND, -4 gives NOT_OWNER,
		// -1/1/2 retry, and anything else gives INVALID. A null reply becomes -99 and therefore
		// INVALID.
		Integer errorCode = mSystemEventReceiver.notifyForegroundAppRes(mAppType);
		if(errorCode == null){
			errorCode = ERROR_CODE_UNSUPPORT;
		}
		else if(errorCode == -1 || errorCode == 1 || errorCode == 2){
			//一定時間後にForegroundアプリ処理を再度呼び出す。
			mRetryCount++;
			// For example, a code of -1 on each of the first 99 calls throws every time; on the
			// 100th call the count reaches 100, the throw is skipped, and the method returns
			// INVALID with -1 as OWNER_RESULT.
			if(mRetryCount < 100){
				throw new SmartAppCommand.CommandContinueException(100L);
			}
		}else if(errorCode == 0){
			results.put("OWNER_RESULT", errorCode);
			return OwnerState.FOREGROUND;
		}else if(errorCode == -5){
			results.put("OWNER_RESULT", errorCode);
			return OwnerState.BACKGROUND;
		}
		else if(errorCode == -4){
			results.put("OWNER_RESULT", errorCode);
			return OwnerState.NOT_OWNER;
		}


		// Reached for null (as -99), for any unlisted code, and when retries are exhausted.
		results.put("OWNER_RESULT", errorCode);
		return OwnerState.INVALID;
	}
	//foreground遷移リクエスト関連の変数をリセットする
	private void resetForegroundApp(){
		mRetryCount = 0;
	}
	//Foreground遷移通知
	private void notifyForegroundApp(ParamSet results){
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP, results);
	}
	//Foregroundに遷移可能でないことを通知する
	private void notifyInvalidForegroundApp(ParamSet results){
		mService.notifyEvent(SmartAppEventId.EVENT_INVALID_APPLICATION, results);
	}
	//アプリ終了時の処理
	private void destroy(){
	}

	protected enum LocalEventId implements GenericId{
		NOTIFY_FOREGROUNDAPP
	}

	//SmartAppFunction
	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException{
		// Commands outside USING_COMMAND are ignored; command must not be null, since getCommand
		// is called on it.
		if(USING_COMMAND.contains(command.getCommand())){
			procEvent(command.getCommand(), command);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet args) {
		// Only app-state changes matter here, and args are not used.
		if(event == SmartAppEventId.EVENT_CHANGE_APPSTATE){
			SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_FOREGROUNDAPP){
				@Override
				protected void onExecuted() {
					// OWNER_RESULT is set only when requestForegroundApp got a reply and did not
					// retry; without it nothing is notified. A code of 0 is announced as
					// foreground and other codes except -4 as invalid.
					if(getResults().containsKey("OWNER_RESULT")){
						int errorCode = getResults().getInt("OWNER_RESULT", 0);
						if(errorCode == 0){
							notifyForegroundApp(getResults());
						}else if(errorCode != -4){ //NOT_OWNERになる場合は通知しない
							notifyInvalidForegroundApp(getResults());
						}
					}
				}
			};
			// Handed to the service rather than processed inline; onExecuted above reports the
			// outcome.
			mService.executeFunctionCommand(this, command);
		}
	}
	/**
	 * Stores whatever procStateEvent returns for the current state.
	 */
	private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
		mOwnerState.set((OwnerState)SmartAppState.StateUtils.procStateEvent(this, mOwnerState.get(), event, param));
	}
}
