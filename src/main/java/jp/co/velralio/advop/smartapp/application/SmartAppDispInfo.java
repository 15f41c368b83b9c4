/*
 * Tracks whether the app's panel is shown in the foreground or the background, and whether its
 * back key is enabled, using two state machines fed by the same commands and events.
 * executeCommand and onReceiveEvent filter input through the USING_ sets. procEvent then runs the
 * display machine and then the back-key machine through SmartAppState.StateUtils.procStateEvent,
 * storing each result as the new state. DispState decides foreground from the owner result, the
 * owner state, legacy view, all-job stop, and the address-registration and job-list flags; its
 * entry hooks call the subclass's notify. BackKeyState's entry hooks add, change or remove the
 * back-button setting through static SmartSDKApplication calls.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Subclasses supply notify and getBackKeySetting. One instance holds both state machines and the
 * flags they read, all tied to one SmartAppService.
 */
public abstract class SmartAppDispInfo implements SmartAppFunction{

	private static final String TAG = "SA:AP:DispInfo";
	/**
	 * Integer values of KEY_ENABLE_BACK_BUTTON, and the arguments passed to the
	 * SmartSDKApplication back-button calls; checkRequestEnable maps any other integer to null.
	 */
	public static final int VALUE_DISABLE = 0;
	public static final int VALUE_ENABLE = 1;
	
	/**
	 * Only these commands reach procEvent from executeCommand; any other command is ignored. A new
	 * command must be added here before either state machine can react to it.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPSTOP);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO);
			add(SmartAppCmdId.REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO);
			add(SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL);
			add(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON);
		}
	};

	/**
	 * EVENT_NOTIFY_FOREGROUNDAPP is the only event that onReceiveEvent passes on.
	 */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			add(SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP);
		}
	};

	/**
	 * Starts in BACKGROUND and is replaced by whatever procEvent computes for each handled command
	 * or event.
	 */
	private AtomicReference<DispState> mDispState = new AtomicReference<DispState>(DispState.BACKGROUND);
	
	/**
	 * Also starts in BACKGROUND. ENABLE and DISABLE read it to detect a request for the state
	 * already held.
	 */
	private AtomicReference<BackKeyState> mBackKeyState = new AtomicReference<BackKeyState>(BackKeyState.BACKGROUND);

	/** サービス */
	protected final SmartAppService mService;

	/**
	 * True between REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO and
	 * REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO. While true, the panel is brought to the foreground
	 * on EVENT_NOTIFY_FOREGROUNDAPP and kept there on REQUEST_APPSTOP.
	 */
	private boolean mAddressRegist;
	
	/**
	 * Set when REQUEST_ALLJOBSTOP_CONTROL asks for JOBLIST while in FOREGROUND, and cleared by
	 * REQUEST_APPSTART in either display state. Like mAddressRegist, it holds the panel in the
	 * foreground.
	 */
	private boolean mIsViewJoblist = false;
	
	/**
	 * コンストラクタ
	 * @param service サービス
	 */
	public SmartAppDispInfo(SmartAppService service) {
		mService = service;
		mAddressRegist = false;
	}

	/**
	 * 状態取得
	 * @return 状態
	 */
	public DispState getDispState() {
		return mDispState.get();
	}


	private void destroy() {
	}

	@Override
	public void executeCommand(SmartAppCommand cmd)
			throws SmartAppCommand.CommandControlException {
		// Only the command id is matched; the whole command is passed on as param so the states
		// can read its params and results. Control exceptions propagate to the caller.
		if (USING_COMMAND.contains(cmd.getCommand())){
			procEvent(cmd.getCommand(), cmd);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (USING_EVENT.contains(event)){
			try {
				// The event id itself is passed as param and the ParamSet is dropped; the
				// foreground-event branches read only the flags, not param. Control exceptions are
				// swallowed here, unlike in executeCommand.
				procEvent(event, event);
			} catch (SmartAppCommand.CommandControlException e){
				// NOP
			}
		}
	}

	/**
	 * 状態イベント処理
	 * @param event イベント
	 * @param param パラメータ
	 */
	private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException{
		// The display machine runs first, so REQUEST_APPEXIT moves DispState to END and calls
		// destroy before the back-key machine sees the same event. BackKeyState returns null for
		// REQUEST_APPEXIT in every state.
		mDispState.set(
				(DispState) SmartAppState.StateUtils.procStateEvent(this, mDispState.get(), event, param));
		
		mBackKeyState.set(
				(BackKeyState) SmartAppState.StateUtils.procStateEvent(this, mBackKeyState.get(), event, param));
	}
	
	/**
	 * レガシー画面判断
	 */
	private boolean isLegacyView() {
		// The service's application is cast to SmartSDKApplication; a null application counts as
		// not legacy.
		SmartSDKApplication app = (SmartSDKApplication)this.mService.getApplication();
		return (app != null) ? app.isLegacyView() : false;
	}

	public boolean isAllJobStop() {
		// No null check, so the service must already hold an app whenever a foreground decision
		// runs.
		SmartApp app = mService.getApp();
		return app.isStateAllJobStop();
	}
	
	private BackKeyState checkRequestEnable(SmartAppCommand cmd){
		// A missing key defaults to VALUE_DISABLE. For example, 1 maps to ENABLE, 0 or absent maps
		// to DISABLE, and 2 maps to null, the no-change result.
		int enable = cmd.getParams().getInt(SmartAppCmdId.KEY_ENABLE_BACK_BUTTON, VALUE_DISABLE);		
		return (enable == VALUE_DISABLE) ? BackKeyState.DISABLE
				: (enable == VALUE_ENABLE) ? BackKeyState.ENABLE
				: null;
	}
	
	public boolean isAddressRegist() {
		return mAddressRegist;
	}

	/**
	 * Returns true only for the two address-registration commands, after updating the flag. The
	 * display states call this on every otherwise unmatched event, so the flag updates in either
	 * state.
	 */
	public boolean setAddressRegist(GenericId event) {
		
		boolean ret = true;
		if (event == SmartAppCmdId.REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO) {
			// アドレス帳への登録が始まった
			Logger.d(TAG, "REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO");
			mAddressRegist = true;
		} else if (event == SmartAppCmdId.REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO) {
			// アドレス帳への登録が終わった
			Logger.d(TAG, "REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO");
			mAddressRegist = false;
		} else {
			ret = false;
		}
		return ret;
	}
	
	public boolean isViewJoblist() {
		return mIsViewJoblist;
	}
	
	public void setIsViewJoblist(boolean mIsViewJoblist) {
		this.mIsViewJoblist = mIsViewJoblist;
	}

	/**
	 * Read only when ENABLE is entered through REQUEST_CHANGE_ENABLE_BACK_BUTTON; false skips the
	 * platform call.
	 */
	protected abstract boolean getBackKeySetting();

	/**
	 * 状態変更通知 (サブクラス実装用)<br>
	 * @param displayed true:表示 / false:非表示
	 */
	protected abstract void notify(boolean displayed);
	
	/** 表示状態 */
	public enum DispState implements SmartAppState {

		/** バックグランド表示中 */
		BACKGROUND {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				// using function
				SmartAppDispInfo info = (SmartAppDispInfo)function;

				// Clears the job-list flag first, so an earlier JOBLIST request no longer pins the
				// panel in the foreground.
				if (event == SmartAppCmdId.REQUEST_APPSTART){
					Logger.d(TAG, "BACKGROUND : REQUEST_APPSTART");
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet results = cmd.getResults();
					info.setIsViewJoblist(false);
					if (results != null) {
						// A missing key reads as -1, so only an explicit 0 in the command's
						// results brings the panel forward; any other value falls through to the
						// common handling and stays in BACKGROUND.
						final int result = results.getInt(SmartAppCmdId.KEY_OWNER_RESULT, -1);
						Logger.d(TAG, "BACKGROUND : owner result:" + result);

						if (result == 0){
							return FOREGROUND;				// 前景表示
						}
					}
				}
				else if (event == SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP){
					Logger.d(TAG, "BACKGROUND : EVENT_NOTIFY_FOREGROUNDAPP");
					final boolean isLegacyView = info.isLegacyView();
					final boolean isAllJobStop = info.isAllJobStop();
					final boolean isAddressRegist = info.isAddressRegist();
					final boolean isViewJoblist = info.isViewJoblist();
					Logger.d(TAG, "isLegacyView:" + isLegacyView);
					Logger.d(TAG, "isAllJobStop:" + isAllJobStop);
					Logger.d(TAG, "isAddressRegist:" + isAddressRegist);
					Logger.d(TAG, "isViewJoblist:" + isViewJoblist);
					// Any one of these five conditions brings the panel forward; with none true,
					// the common handling returns null and the state is kept.
					if (info.mService.getAppOwner().getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND
							|| isLegacyView
							|| isAllJobStop
							|| isAddressRegist
							|| isViewJoblist){
						// 前景表示に切り替え
						Logger.d(TAG, "EVENT_NOTIFY_FOREGROUNDAPP (BACKGROUND -> FOREGROUND) > notifyDispInfo(true)");
						return FOREGROUND;				// 前景表示
					}
				}
				else {
					// setAddressRegist updates the flag as a side effect. Both paths return the
					// common result, which is null unless the event is REQUEST_APPEXIT.
					if (info.setAddressRegist(event)){
						return super.getNextState(function, event, param);
					}
				}
				return super.getNextState(function, event, param);
			}

			// Entering BACKGROUND tells the subclass the panel is hidden.
			@Override
			public void entry(SmartAppFunction function, Object param) {
				// using function
				SmartAppDispInfo info = (SmartAppDispInfo)function;

				// パネル表示状態変更通知
				info.notify(false);
			}
		},

		/** 前景表示中 */
		FOREGROUND {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				// using function
				SmartAppDispInfo info = (SmartAppDispInfo)function;

				if (event == SmartAppCmdId.REQUEST_APPSTART){
					Logger.d(TAG, "FOREGROUND : REQUEST_APPSTART");
					SmartAppCommand cmd = (SmartAppCommand) param;
					ParamSet results = cmd.getResults();
					info.setIsViewJoblist(false);
					if (results != null) {
						final int result = results.getInt(SmartAppCmdId.KEY_OWNER_RESULT, -1);
						Logger.d(TAG, "FOREGROUND : owner result:" + result);
						// Other owner results fall to the common handling, which returns null, so
						// the panel stays in the foreground either way.
						if (result == 0){
							return FOREGROUND;				// 前景表示
						}
					}
				}
				else if (event == SmartAppEventId.EVENT_NOTIFY_FOREGROUNDAPP){
					Logger.d(TAG, "FOREGROUND : EVENT_NOTIFY_FOREGROUNDAPP");
					return FOREGROUND;				// 前景表示
				}
				else if (event == SmartAppCmdId.REQUEST_APPSTOP){
					Logger.d(TAG, "FOREGROUND : REQUEST_APPSTOP");
					final boolean isLegacyView = info.isLegacyView();
					final boolean isAllJobStop = info.isAllJobStop();
					final boolean isAddressRegist = info.isAddressRegist();
					final boolean isViewJoblist = info.isViewJoblist();
					Logger.d(TAG, "isLegacyView:" + isLegacyView);
					Logger.d(TAG, "isAllJobStop:" + isAllJobStop);
					Logger.d(TAG, "isAddressRegist:" + isAddressRegist);
					Logger.d(TAG, "isViewJoblist:" + isViewJoblist);
					// Goes to BACKGROUND only when all four flags are false; unlike the BACKGROUND
					// branch, the owner state is not consulted. For example, with an address
					// registration in progress, REQUEST_APPSTOP leaves the panel in FOREGROUND.
					if (!(isLegacyView
							|| isAllJobStop
							|| isAddressRegist
							|| isViewJoblist)){
						// バックグランドに切り替え
						return BACKGROUND;	// バックグランド表示
					}
				}
				else {
					if (info.setAddressRegist(event)){
						return super.getNextState(function, event, param);
					}
					else if (event == SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL){
						SmartAppCommand cmd = (SmartAppCommand) param;
						// CONTINUE and CANCEL leave the flag untouched, and a missing key yields
						// null, which also does nothing.
						final SmartAppCmdId.AllJobCommand comm = (SmartAppCmdId.AllJobCommand) cmd.getParams().get(SmartAppCmdId.KEY_ALLJOBSTOP_COMMAND);
						if (comm == SmartAppCmdId.AllJobCommand.JOBLIST){
							// ジョブリスト画面を表示しようとしている
							info.setIsViewJoblist(true);
						}
					}
				}
				return super.getNextState(function, event, param);
			}

			@Override
			public void entry(SmartAppFunction function, Object param) {
				// using function
				SmartAppDispInfo info = (SmartAppDispInfo)function;

				// パネル表示状態変更通知
				info.notify(true);
			}
		},

		/** 処理完了 */
		END;

		/** 全状態共通: アプリ終了で処理完了へ遷移 */
		@Override
		public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
				throws SmartAppCommand.CommandControlException {
			// using function
			SmartAppDispInfo info = (SmartAppDispInfo)function;

			// Reached from every DispState through super, including END itself, where it calls
			// destroy again and returns END.
			if (event == SmartAppCmdId.REQUEST_APPEXIT){
				// アプリ終了
				info.destroy();
				return END;					// 処理完了
			}
			return null;		// 状態変更なし
		}

		@Override
		public void entry(SmartAppFunction function, Object param) { }

		@Override
		public void exit(SmartAppFunction function, Object param) { }
	}
	
	/** 戻るキー状態 */
	public enum BackKeyState implements SmartAppState {
		/** バックグランド **/
		BACKGROUND {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				BackKeyState ret = null;
				// Leaves BACKGROUND only on REQUEST_APPSTART, choosing ENABLE or DISABLE from the
				// command's KEY_ENABLE_BACK_BUTTON param; an unknown value yields null and the
				// state stays here.
				if (event == SmartAppCmdId.REQUEST_APPSTART){
					SmartAppDispInfo info = (SmartAppDispInfo)function;
					ret = info.checkRequestEnable((SmartAppCommand) param);
				}
				return ret;
			}

			@Override
			public void entry(SmartAppFunction function, Object param) {
				// Removes the back-button setting that was added on entry to ENABLE or DISABLE.
				SmartSDKApplication.removeEnableBackButton();
			}
		},
		/** フォアグランド有効*/
		ENABLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				BackKeyState ret = null;
				if (event == SmartAppCmdId.REQUEST_APPSTOP){
					ret = BACKGROUND;
				}
				else if (event == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON) {
					SmartAppDispInfo info = (SmartAppDispInfo)function;
					ret = info.checkRequestEnable((SmartAppCommand) param);
					// A request for the state already held returns null, the no-change result,
					// rather than the same state. For example, ENABLE receiving 1 stays put, while
					// receiving 0 moves to DISABLE.
					if (info.mBackKeyState.get() == ret){
						ret = null;
					}
				}
				return ret;
			}

			@Override
			public void entry(SmartAppFunction function, Object param) {
				SmartAppCommand cmd = ((SmartAppCommand) param);
				SmartAppDispInfo info = (SmartAppDispInfo)function;
				// Arrival from BACKGROUND comes through REQUEST_APPSTART and adds the setting. A
				// switch from DISABLE comes through REQUEST_CHANGE_ENABLE_BACK_BUTTON and changes
				// the setting only when getBackKeySetting returns true. param must be the
				// SmartAppCommand that caused the transition.
				if (cmd.getCommand() == SmartAppCmdId.REQUEST_APPSTART) {
					SmartSDKApplication.addEnableBackButton(VALUE_ENABLE);
				}else if (cmd.getCommand() == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON){
					if(info.getBackKeySetting()){
						SmartSDKApplication.changeEnableBackButton(VALUE_ENABLE);
					}
				}
			}
		},
		
		/** フォアグランド無効*/
		DISABLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				BackKeyState ret = null;
				if (event == SmartAppCmdId.REQUEST_APPSTOP){
					ret = BACKGROUND;
				}
				else if (event == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON) {
					SmartAppDispInfo info = (SmartAppDispInfo)function;
					ret = info.checkRequestEnable((SmartAppCommand) param);
					if (info.mBackKeyState.get() == ret){
						ret = null;
					}
				}
				return ret;
			}

			@Override
			public void entry(SmartAppFunction function, Object param) {
				SmartAppCommand cmd = ((SmartAppCommand) param);
				// Mirrors ENABLE, but a change to disabled is applied without consulting
				// getBackKeySetting.
				if (cmd.getCommand() == SmartAppCmdId.REQUEST_APPSTART) {
					SmartSDKApplication.addEnableBackButton(VALUE_DISABLE);
				}else if (cmd.getCommand() == SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON){
					SmartSDKApplication.changeEnableBackButton(VALUE_DISABLE);
				}
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param)
				throws SmartAppCommand.CommandControlException {
			return null;		// 状態変更なし
		}

		@Override
		public void exit(SmartAppFunction function, Object param) { }
	}
}
