/*
 * Tracks whether the application runs with unlimited or limited authentication, starting from an
 * unknown state, and drives the changes through the AppAuthState constants. Commands enter through
 * executeCommand and events through onReceiveEvent. Each is filtered against a fixed set and
 * handed to procEvent, which passes the current state, the event and its parameter to
 * SmartAppState.StateUtils.procStateEvent and stores the state that call returns. Each state's
 * getNextState calls the subclass hooks login and isLoginPermssion, copies login output into the
 * command results or the event parameters, and updates mAppAuthState and mPanelInfo.
 * clearAuthRestriction wipes the stored user data and broadcasts EVENT_NOTIFY_CHANGE_CHARGE.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public abstract class SmartAppCharge implements SmartAppFunction {
	private static final String TAG = "SmartAppCharge";
	/**
	 * USER_CODE and USER_CODE_FUNC are the panel info entries that isUsercode matches.
	 * USER_CODE_LOGOUT is the key clearAuthRestriction puts into its change notification.
	 */
	public static final String USER_CODE = "user_code";
	public static final String USER_CODE_FUNC = "user_code_func";
	public static final String USER_CODE_LOGOUT = "user_code_logout";

	/**
	 * Each constant overrides getNextState and returns the state to move to, or null for events it
	 * ignores. The enum-level defaults return null and do nothing on entry or exit.
	 */
	public static enum AppAuthState implements SmartAppState {
		UNKNOWN {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				// UNKNOWN reacts only to REQUEST_APPSTART, so every other event leaves state null.
				AppAuthState state = null;
				if( event == SmartAppCmdId.REQUEST_APPSTART ) {
					SmartAppCharge app = (SmartAppCharge) func;
					SmartAppCommand appcmd = (SmartAppCommand) param;
					// Here login receives the command's results set, while the UNLIMITED and
					// LIMITED branches pass the command's params.
					ParamSet loginResult = app.login(appcmd.getResults());
					// Results and panel info are copied only when login returned an APPAUTH_RESULT
					// set. Otherwise mPanelInfo keeps its previous value.
					if ( loginResult.getParamSet("APPAUTH_RESULT")!=null ){
						appcmd.getResults().putParamSet("APPAUTH_RESULT", loginResult.getParamSet("APPAUTH_RESULT"));
						appcmd.getResults().putStringArray("PANEL_INFO",loginResult.getStringArray("PANEL_INFO", null));
                        app.mPanelInfo = loginResult.getStringArray("PANEL_INFO", null);
					}
                    // The permission check picks the next state. Reading it back through
                    // getAppAuthState makes the returned value equal the one just stored.
                    if (app.isLoginPermssion(loginResult)) {
                        app.mAppAuthState.set(AppAuthState.UNLIMITED);
                    } else {
                        app.mAppAuthState.set(AppAuthState.LIMITED);
                    }
					state = app.getAppAuthState();
				}
				return state;
			}
		},
		UNLIMITED {
			@Override
			public void entry(SmartAppFunction func, Object param) {
			}
			@Override
			public void exit(SmartAppFunction func, Object param) {
			}

			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				AppAuthState state = null;

                // After a reboot or config change, panel info is cleared and login runs with a
                // null argument. Login results are copied into the event parameters only when
                // permission is refused. clearAuthRestriction then runs in both outcomes and nulls
                // mPanelInfo again, so getPanelInfo returns an empty array afterwards.
                if (event == SmartAppEventId.EVENT_REBOOT_COMPLETED
						|| event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE) {
					Logger.d(TAG, "UNLIMITED:"+event.toString());
                    SmartAppCharge app = (SmartAppCharge) func;
					ParamSet params = (ParamSet)param;

					// パネル情報をクリアして再認証する
					app.mPanelInfo=null;
					ParamSet loginResult = app.login(null);
					if ( app.isLoginPermssion(loginResult) ) {
						app.mAppAuthState.set(AppAuthState.UNLIMITED);
					} else {
						if ( loginResult.getParamSet("APPAUTH_RESULT")!=null ){
							params.putParamSet("APPAUTH_RESULT", loginResult.getParamSet("APPAUTH_RESULT"));
							params.putStringArray("PANEL_INFO",loginResult.getStringArray("PANEL_INFO", null));
                            app.mPanelInfo = loginResult.getStringArray("PANEL_INFO", null);
						}
						app.mAppAuthState.set(AppAuthState.LIMITED);
					}
					app.clearAuthRestriction();
					state = app.getAppAuthState();

				} else if( event == SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION
						|| event == SmartAppCmdId.REQUEST_APPSTART ){
					Logger.d(TAG, "UNLIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					// The user-login setting and the job state are both read at event time. A busy
					// job queue or a disabled user-login setting leaves authentication unchanged.
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					SmartAppJobs jobs = app.mService.getJobs();
					// ジョブ実行中は認証制限しない(認証を変更しない)
					// ユーザーログインが設定されていなければ認証制限しない
					if(jobs.getJobsState() == SmartAppJobs.JobsState.IDLING && auth.isFunctionAvailableUserLogin()){
						// 認証実施
						SmartAppCommand appcmd = (SmartAppCommand) param;
						// IS_CLEAR_PANEL_INFO defaults to false. When true, the stored panel info
						// is dropped before login is called.
						if(appcmd.getParams().getBoolean("IS_CLEAR_PANEL_INFO", false)){
							app.mPanelInfo=null;
						}
						ParamSet loginResult = app.login(appcmd.getParams());
                        // Unlike the LIMITED branch, all three result keys are written without
                        // first checking that login supplied them.
                        app.mPanelInfo = loginResult.getStringArray("PANEL_INFO", null);
                        appcmd.getResults().putParamSet("APPAUTH_RESULT", loginResult.getParamSet("APPAUTH_RESULT"));
                        appcmd.getResults().putStringArray("PANEL_INFO",loginResult.getStringArray("PANEL_INFO", null));
                        appcmd.getResults().putString("SELECTED_PANEL_INFO",loginResult.getString("SELECTED_PANEL_INFO", null));
						if ( app.isLoginPermssion(loginResult) ) {
							app.mAppAuthState.set(AppAuthState.UNLIMITED);
						} else {
							app.mAppAuthState.set(AppAuthState.LIMITED);
						}
						state = app.getAppAuthState();
					}else{
                        Logger.d(TAG, "job running or isFunctionAvailableUserlogin -> get no authRestriction");
						state = null;	// 状態は変えない
					}

				} else if( event == SmartAppEventId.EVENT_CHANGE_PANELSTATE ) {// PanelState
					Logger.d(TAG, "UNLIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					ParamSet params = (ParamSet)param;
					SmartAppSystem.PanelState preState = (SmartAppSystem.PanelState) params.get("PRE_STATE");
					SmartAppSystem.PanelState currState = (SmartAppSystem.PanelState) params.get("STATE");

					// Moving from ON to any panel state whose value is at least OFF's value drops
					// to LIMITED and clears restrictions. For example, ON to OFF qualifies. The
					// local state stays null because mAppAuthState is set directly.
					if ( (preState == SmartAppSystem.PanelState.ON) && (SmartAppSystem.PanelState.OFF.getValue()<=currState.getValue()) ) {
						app.mAppAuthState.set(AppAuthState.LIMITED);
                        app.clearAuthRestriction();
					}

				} else if( event == SmartAppEventId.EVENT_NOTIFY_RESET ) {// リセット
					Logger.d(TAG, "UNLIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					// The reset reasons are read from the event parameter with an unchecked cast
					// to a set of ResetReason.
					Set<SmartAppReset.ResetReason> reasons = (Set<SmartAppReset.ResetReason>)((ParamSet)param).get("RESET_REASONS");
					Logger.d(TAG, "reset reasons:"+reasons);
					if( reasons!=null &&
							(reasons.contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED)
								|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_LOGOUT)
								|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_LOGIN)) ){
						// リセット理由が担当者切替,ログアウト,ログイン
						// の場合だけ担当者/管理者情報更新を配信
						app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, new ParamSet());
						
					} else if( reasons==null ||
							!( (reasons.contains(SmartAppReset.ResetReason.SCAN_END)
									|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_DF)
									|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED)) && (reasons.size()<=1) ) ){

						app.mAppAuthState.set(AppAuthState.LIMITED);
                        app.clearAuthRestriction();
					}

				} else if( event == SmartAppEventId.EVENT_NOTIFY_DISPOFF
						|| event == SmartAppCmdId.REQUEST_HIDE_AUTH_DEVICE_INFO){
					SmartAppCharge app = (SmartAppCharge) func;
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					if(auth.isAuthDeviceDispInfo()){
						app.authDeviceDispInfo(false);
					}

				} else if(event == SmartAppCmdId.REQUEST_DISP_AUTH_DEVICE_INFO){
					SmartAppCharge app = (SmartAppCharge) func;
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					if(auth.isAuthDeviceDispInfo()){
						app.authDeviceDispInfo(true);
					}

				} else if(event == SmartAppEventId.EVENT_CHANGE_APPINFO
						|| event == SmartAppCmdId.REQUEST_DELETE_USER_DEVICE_INFO){
					SmartAppCharge app = (SmartAppCharge) func;
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					if(auth.isAuthDeviceDispInfo()){
						app.deleteAuthDeviceDispInfo();
					}

				}
				return state;
			}
		},
		LIMITED {
			@Override
			public void entry(SmartAppFunction func, Object param) {
			}
			@Override
			public void exit(SmartAppFunction func, Object param) {
			}

			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
				AppAuthState state = null;
				// Same login flow as UNLIMITED but without the job and user-login guard. Each
				// result key is copied only when login supplied it.
				if( event == SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION
						|| event == SmartAppCmdId.REQUEST_APPSTART ) {
					Logger.d(TAG, "LIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					SmartAppCommand appcmd = (SmartAppCommand) param;
                    if (appcmd.getParams().getBoolean("IS_CLEAR_PANEL_INFO", false)) {
                        app.mPanelInfo = null;
                    }
					ParamSet loginResult = app.login(appcmd.getParams());
                    app.mPanelInfo = loginResult.getStringArray("PANEL_INFO", null);

                    if (loginResult.getParamSet("APPAUTH_RESULT") != null) {
                        appcmd.getResults().putParamSet("APPAUTH_RESULT", loginResult.getParamSet("APPAUTH_RESULT"));
                        appcmd.getResults().putStringArray("PANEL_INFO",loginResult.getStringArray("PANEL_INFO", null));
                    }
                    if (loginResult.getString("SELECTED_PANEL_INFO", null) != null) {
                        appcmd.getResults().putString("SELECTED_PANEL_INFO",loginResult.getString("SELECTED_PANEL_INFO", null));
                    }

					if (app.isLoginPermssion(loginResult)) {
						app.mAppAuthState.set(AppAuthState.UNLIMITED);
					} else {
						app.mAppAuthState.set(AppAuthState.LIMITED);
					}
					state = app.getAppAuthState();

				} else if( event == SmartAppEventId.EVENT_REBOOT_COMPLETED
						|| event == SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE) {
					Logger.d(TAG, "LIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					ParamSet params = (ParamSet)param;

					// パネル情報をクリアして再認証する
					app.mPanelInfo=null;
					ParamSet loginResult = app.login(null);
					ParamSet appParams = loginResult.getParamSet("APPAUTH_RESULT");
					Logger.d(TAG, "appParams ="+appParams);
					Logger.d(TAG, "params ="+params);
					if ( appParams!= null ){
						params.putParamSet("APPAUTH_RESULT", appParams);
						params.putStringArray("PANEL_INFO",loginResult.getStringArray("PANEL_INFO", null));
						app.mPanelInfo = loginResult.getStringArray("PANEL_INFO", null);
					}
					if (app.isLoginPermssion(loginResult)) {
						app.mAppAuthState.set(AppAuthState.UNLIMITED);
					} else {
						app.mAppAuthState.set(AppAuthState.LIMITED);
					}
					app.clearAuthRestriction();
					state = app.getAppAuthState();

    			} else if ( event == SmartAppEventId.EVENT_NOTIFY_JOBEND ){
    				Logger.d(TAG, "LIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					ParamSet params = (ParamSet)param;

					ParamSet loginResult = app.login(null);
					ParamSet appParams = loginResult.getParamSet("APPAUTH_RESULT");
					Logger.d(TAG, "appParams ="+appParams);
					Logger.d(TAG, "params ="+params);
					if ( appParams!= null ){
						params.putParamSet("APPAUTH_RESULT", appParams);
						params.putStringArray("PANEL_INFO",loginResult.getStringArray("PANEL_INFO", null));
					}
					if(loginResult.getString("SELECTED_PANEL_INFO", null)!=null){
						params.putString("SELECTED_PANEL_INFO",loginResult.getString("SELECTED_PANEL_INFO", null));
					}
					state = null;

				} else if( event == SmartAppAuth.LocalEventId.NOTIFY_CHANGE_AUTH_STATE ) {
					Logger.d(TAG, "LIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					// 担当者・管理者情報を削除する
					app.clearAuthRestriction();
					return app.getAppAuthState();

				} else if( event == SmartAppEventId.EVENT_CHANGE_PANELSTATE ) {// PanelState
					Logger.d(TAG, "LIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					ParamSet params = (ParamSet)param;
					SmartAppSystem.PanelState preState = (SmartAppSystem.PanelState) params.get("PRE_STATE");
					SmartAppSystem.PanelState currState = (SmartAppSystem.PanelState) params.get("STATE");

					// In LIMITED a panel switch from ON to OFF or beyond only clears restrictions.
					// The state is already LIMITED.
					if ( (preState == SmartAppSystem.PanelState.ON) && (SmartAppSystem.PanelState.OFF.getValue()<=currState.getValue()) ) {
                        app.clearAuthRestriction();
					}

				} else if( event == SmartAppEventId.EVENT_NOTIFY_RESET ) {// リセット
					Logger.d(TAG, "LIMITED:"+event.toString());
					SmartAppCharge app = (SmartAppCharge) func;
					Set<SmartAppReset.ResetReason> reasons = (Set<SmartAppReset.ResetReason>)((ParamSet)param).get("RESET_REASONS");
                    Logger.d(TAG, "reset reasons:" + reasons);

					// Same reset-reason rules as in UNLIMITED.
					if( reasons!=null &&
							(reasons.contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED)
									|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_LOGOUT)
									|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_LOGIN)) ){
						// リセット理由が担当者切替,ログアウト,ログイン
						// の場合だけ担当者/管理者情報更新を配信
						app.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, new ParamSet());
					} else if( reasons==null ||
							!( (reasons.contains(SmartAppReset.ResetReason.SCAN_END)
									|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_DF)
									|| reasons.contains(SmartAppReset.ResetReason.APP_RESET_CHARGEUNIT_CHANGED)) && (reasons.size()<=1) ) ){
						app.mAppAuthState.set(AppAuthState.LIMITED);
                        app.clearAuthRestriction();
					}

				} else if( event == SmartAppEventId.EVENT_NOTIFY_DISPOFF
						|| event == SmartAppCmdId.REQUEST_HIDE_AUTH_DEVICE_INFO){
					SmartAppCharge app = (SmartAppCharge) func;
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					if(auth.isAuthDeviceDispInfo()){
						app.authDeviceDispInfo(false);
					}

				} else if(event == SmartAppCmdId.REQUEST_DISP_AUTH_DEVICE_INFO){
					SmartAppCharge app = (SmartAppCharge) func;
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					if(auth.isAuthDeviceDispInfo()){
						app.authDeviceDispInfo(true);
					}
				} else if(event == SmartAppEventId.EVENT_CHANGE_APPINFO
						|| event == SmartAppCmdId.REQUEST_DELETE_USER_DEVICE_INFO){
					SmartAppCharge app = (SmartAppCharge) func;
					AuthSettingDataHolder auth = ((SmartAppApplication)app.mService.getApplication()).getAuthSettingDataHolder();
					if(auth.isAuthDeviceDispInfo()){
						app.deleteAuthDeviceDispInfo();
					}
				}
				return state;
			}
		};

		/**
		 * Default for constants that do not override it: every event is ignored.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
			return null;
		}
		@Override
		public void entry(SmartAppFunction func, Object param) {
		}
		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}
	/**
	 * Starts at UNKNOWN. It is written both inside getNextState and again by procEvent with the
	 * value procStateEvent returns.
	 */
	private final SmartAppService mService;
	private AtomicReference<AppAuthState> mAppAuthState = new AtomicReference<AppAuthState>(AppAuthState.UNKNOWN);
    /**
     * Null means no panel info. getPanelInfo turns that into an empty array.
     */
    private String[] mPanelInfo = null;

	public SmartAppCharge(SmartAppService service) {
		mService = service;
	}
	public AppAuthState getAppAuthState() {
		return mAppAuthState.get();
	}

    /**
     * Returns true as soon as any panel entry equals USER_CODE or USER_CODE_FUNC. With no panel
     * info the loop body never runs and the result is false.
     */
    public boolean isUsercode(){

        boolean ret = false;

        for(String dev:getPanelInfo()){
            if(USER_CODE.equals(dev)){
                ret = true;
                break;
            }else if(USER_CODE_FUNC.equals(dev)){
                ret = true;
                break;
            }
        }
        return ret;
    }

	/**
	 * Clears the user code, the current restricting device, the panel info and, unless a login
	 * state is active, the login user entry. It then broadcasts EVENT_NOTIFY_CHANGE_CHARGE.
	 */
	public void clearAuthRestriction() throws SmartAppCommand.CommandControlException {
		AuthSettingDataHolder auth = ((SmartAppApplication)mService.getApplication()).getAuthSettingDataHolder();
        SmartAppSystem system = mService.getSystem();
		ParamSet param = new ParamSet();

		Logger.v(TAG, "### AuthRestriction ###  UserCode and CurRestrictDevice clear");
		// The logout flag and the display-info deletion apply only when a user code was set and
		// the system is not offline. In offline mode the notification carries an empty ParamSet.
		if ( (auth.getUserCode()!=null) && system.getOfflineMode()!=SmartAppSystem.OfflineMode.OFFLINE) {

			// パスコード認証時のログオフでは機器表示情報を削除する
	    	deleteAuthDeviceDispInfo();
			param.put(USER_CODE_LOGOUT, true);
		}
    	auth.setUserCode(null);
		auth.setCurRestrictDevice(null);

        // The login user entry survives while isLoginState reports true.
        if (auth.isLoginState() == false) {
            auth.setLoginUserEntry(null);
        }

		mPanelInfo = null;
    	Logger.i(TAG, "EVENT_NOTIFY_CHANGE_CHARGE:" + param);
		// The notification is sent every time, whether or not anything was stored before.
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_CHANGE_CHARGE, param);
	}

    public String[] getPanelInfo() {
        // Returns a copy, so callers cannot alter the stored array.
        return mPanelInfo == null ? new String[0] : (String[]) mPanelInfo.clone();
    }

	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		// Commands outside USING_COMMAND are ignored. REQUEST_APPEXIT passes the filter, but no
		// state branch matches it, so getNextState returns null for it.
		if ( USING_COMMAND.contains(command.getCommand()) ) {
			procEvent(command.getCommand(), command);
		}
	}
	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		// EVENT_CHANGE_POWERMODE and EVENT_CHANGE_OFFLINEMODE pass this filter, but no state
		// branch handles them.
		if ( USING_EVEMT.contains(event) ) {
			try {
				procEvent(event, param);
			} catch (SmartAppCommand.CommandControlException e) {
				// 発生しない
			}
		}
	}
	private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
    	// The current state selects which getNextState runs. Whatever procStateEvent returns
    	// overwrites the value that branch set.
    	mAppAuthState.set( (AppAuthState)SmartAppState.StateUtils.procStateEvent(this, mAppAuthState.get(), event, param) );
	}
    /**
     * Hook called with false to hide and true to show device display info, only when the auth
     * settings enable it.
     */
    protected abstract void authDeviceDispInfo(boolean isDispReq);
    protected abstract void deleteAuthDeviceDispInfo();
	protected abstract boolean isAuthenticationRequired();
	/**
	 * Decides UNLIMITED (true) or LIMITED (false) from the ParamSet that login returned.
	 */
	protected abstract boolean isLoginPermssion(ParamSet loginAuth);
	/**
	 * Receives command results, command params, or null depending on the branch. The returned set
	 * is read for APPAUTH_RESULT, PANEL_INFO and SELECTED_PANEL_INFO.
	 */
	protected abstract ParamSet login(ParamSet loginAuth) throws SmartAppCommand.CommandControlException;
	
	/**
	 * Commands executeCommand forwards to the state machine, filled by an instance initializer of
	 * an anonymous HashSet subclass.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION);
            add(SmartAppCmdId.REQUEST_DISP_AUTH_DEVICE_INFO);
            add(SmartAppCmdId.REQUEST_HIDE_AUTH_DEVICE_INFO);
            add(SmartAppCmdId.REQUEST_DELETE_USER_DEVICE_INFO);
		}
	};
	/**
	 * Events onReceiveEvent forwards to the state machine.
	 */
	private static Set<GenericId> USING_EVEMT = new HashSet<GenericId>() {
		{
			add(SmartAppEventId.EVENT_CHANGE_APPINFO);
			add(SmartAppEventId.EVENT_NOTIFY_JOBEND);
			add(SmartAppEventId.EVENT_CHANGE_PANELSTATE);
			add(SmartAppEventId.EVENT_CHANGE_POWERMODE);
			add(SmartAppEventId.EVENT_NOTIFY_RESET);
			add(SmartAppEventId.EVENT_NOTIFY_CONFIG_CHANGE);
			add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
			add(SmartAppEventId.EVENT_NOTIFY_DISPOFF);
			add(SmartAppEventId.EVENT_REBOOT_COMPLETED);
		}
	};
}
