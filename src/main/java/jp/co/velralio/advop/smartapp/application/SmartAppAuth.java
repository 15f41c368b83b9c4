/*
 * Keeps the device's user-authentication state for one app function and runs it through the
 * UserRestrictState machine. Auth callbacks from AuthEventReceiver write the new data into
 * AuthSettingDataHolder and post local commands back through the service. executeCommand drops any
 * command not in USING_COMMAND, and procEvent hands the rest to the current state's getNextState,
 * storing the returned state. Logout locking is counted per reason in a BitSet. After a user logs
 * in, an address-book search fetches that user's entry and caches it in the holder.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;

/**
 * ユーザ権限管理機能
 * 
 */
public class SmartAppAuth implements SmartAppFunction, AuthEventListener {

    private static final String TAG = "SA:AP:AppAuth";

    private final SmartAppService mService;
    private final AuthEventReceiver mAuthEventReceiver;
    private final String mAppType;
    /**
     * Taken from the application in the constructor; every read and write of auth state and
     * settings in this class goes through this holder.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;
    /**
     * Starts as UNKNOWN and is written only in procEvent, with the state returned by the state
     * machine.
     */
    private AtomicReference<UserRestrictState> mUserRestrictState;

    /**
     * Result key. When a REQUEST_APPSTART command in AVAILABLE or UNAVAILABLE carries
     * IS_GET_AUTH=true, the auth state is read again and getAuthState's boolean is stored under
     * this key.
     */
    public static final String GET_AUTH_RESULT = "GET_AUTH_RESULT";
    public static final String IS_GET_AUTH = "IS_GET_AUTH";

    /**
     * Matched against mAppType; COPIER is the only type this class checks, in
     * checkUserRestrictState and changeLoginUserInfo.
     */
    public static final String APP_TYPE_COPIER = "COPIER";
    public static final String APP_TYPE_FAX = "FAX";
    public static final String APP_TYPE_SCANNER = "SCANNER";

    /**
     * The ordinal is used as the bit index in mLockReasons, so JOB_EXEC is bit 0.
     */
    public enum LogoutLockReason {
        JOB_EXEC, ;
    }

    public enum UserRestrictState implements SmartAppState {
        /**
         * 【初期状態】ユーザ権限の状態不明
         */
        UNKNOWN {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
                SmartAppState ret = null;
                SmartAppAuth myService = (SmartAppAuth) func;

                // UNKNOWN reacts only to REQUEST_APPSTART; initAuthState blocks until both auth
                // state and auth setting have been read.
                if (cmd == SmartAppCmdId.REQUEST_APPSTART) {
                    ret = myService.initAuthState();
                }

                return ret;
            }
        },
        /**
         * 【アプリ利用可能】アプリケーション機能は利用可能
         */
        AVAILABLE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
                SmartAppAuth myService = (SmartAppAuth) func;

                //ユーザ権限変更
                if (cmd == LocalEventId.NOTIFY_CHANGE_AUTH_STATE) {
                    if (param instanceof SmartAppCommand) {

                        return myService.changeAuthState((SmartAppCommand) param);
                    }
                } else if (cmd == SmartAppCmdId.REQUEST_APPSTART) {
                    // The cast is not guarded; it relies on executeCommand passing the command
                    // itself as the param.
                    SmartAppCommand smartAppCommand = (SmartAppCommand) param;
                    ParamSet params = smartAppCommand.getParams();
                    if (params != null && params.getBoolean(IS_GET_AUTH, false)) {
                        ParamSet result = smartAppCommand.getResults();
                        // The state stays the same (null is returned); the command only gets the
                        // login/logout result.
                        result.putBoolean(GET_AUTH_RESULT, myService.getAuthState());
                    }
                }
                return null;
            }
        },
        /**
         * 【アプリ利用不可】アプリケーション機能は利用不可
         */
        UNAVAILABLE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
                SmartAppAuth myService = (SmartAppAuth) func;

                //ユーザ権限変更
                if (cmd == LocalEventId.NOTIFY_CHANGE_AUTH_STATE) {
                    if (param instanceof SmartAppCommand) {
                        return myService.changeAuthState((SmartAppCommand) param);
                    }                
                } else if (cmd == SmartAppCmdId.REQUEST_APPSTART) {
                    SmartAppCommand smartAppCommand = (SmartAppCommand) param;
                    ParamSet params = smartAppCommand.getParams();
                    if (params != null && params.getBoolean(IS_GET_AUTH, false)) {
                        ParamSet result = smartAppCommand.getResults();
                        result.putBoolean(GET_AUTH_RESULT, myService.getAuthState());
                    }
                }

                return null;
            }
        },
        /**
         * 【アプリ利用可能（制限あり）】アプリケーション機能は使用制限あり
         */
        AVAILABLE_LIMIT {
            // Unlike AVAILABLE and UNAVAILABLE, this state ignores REQUEST_APPSTART, so an
            // IS_GET_AUTH request gets no GET_AUTH_RESULT here.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
                //ユーザ権限変更
                if (cmd == LocalEventId.NOTIFY_CHANGE_AUTH_STATE) {
                    SmartAppAuth myService = (SmartAppAuth) func;
                    if (param instanceof SmartAppCommand) {
                        return myService.changeAuthState((SmartAppCommand) param);
                    }
                }

                return null;
            }
        },
        /**
         * Requesting Login User Info
         *   ログインユーザー情報取得中
         */
        REQUESTING_LOGIN_USER_INFO {
            // Reached only from checkUserRestrictState for a logged-in COPIER app. It waits for
            // the login-user-info reply, and every other command, auth-state changes included, is
            // ignored until then.
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
                if (cmd == LocalEventId.NOTIFY_RES_LOGIN_USER_INFO) {
                    SmartAppAuth myService = (SmartAppAuth) func;
                    if (param instanceof SmartAppCommand) {
                        return myService.changeLoginUserInfo((SmartAppCommand) param);
                    }                
                }
                return null;
            }
        };

        /**
         * PRE_STATE is whatever mUserRestrictState holds when entry runs; STATE is the constant
         * being entered.
         */
        @Override
        public void entry(SmartAppFunction func, Object param) {
            SmartAppAuth myService = (SmartAppAuth) func;
            myService.notifyChangeAuthState(this);
        }

        @Override
        public void exit(SmartAppFunction func, Object param) { }

        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
            SmartAppAuth abstractService = (SmartAppAuth) func;

            // アプリ終了時はリスナ登録を解除する
            if (cmd == SmartAppCmdId.REQUEST_APPEXIT) {
                abstractService.destroy();
            }
            return null;
        }

    };


    /**
     * Copied as strings; a missing key is stored as null.
     */
    private final String[] authStateStrArray = {
            "USER_ID",
            "USER_NAME",
            "MACHINE_ADMIN_PERMISSION",
            "USER_ADMIN_PERMISSION",
            "DOCUMENT_ADMIN_PERMISSION",
            "NETWORK_ADMIN_PERMISSION",
            "CERTIFICATE_USER_PERMISSION",
            "SUPERVISOR_PERMISSION",
    };

    /**
     * Read as booleans, with false when missing, and stored in the holder as the strings "true" or
     * "false".
     */
    private final String[] authStateBoolArray = {
            "LOGIN_STATUS",
            "IS_COPIER_AVAILABLE",
            "IS_DOCUMENT_SERVER_AVAILABLE",
            "IS_FAX_AVAILABLE",
            "IS_SCANNER_AVAILABLE",
            "IS_PRINTER_AVAILABLE",
            "IS_BROWSER_AVAILABLE",
    };

    /**
     * Each setting defaults to false when the key is absent from the received Bundle.
     */
    private final String[] authSettingBoolArray = {
            "USER_ADMIN_AUTH",
            "MACHINE_ADMIN_AUTH",
            "DOCUMENT_ADMIN_AUTH",
            "NETWORK_ADMIN_AUTH",
            "USER_AUTH",
            "COPIER_AUTH",
            "DOCUMENT_SERVER_AUTH",
            "FAX_AUTH",
            "SCANNER_AUTH",
            "PRINTER_AUTH",
            "BROWSER_AUTH",
    };

    /**
     * Registers as an auth listener at construction; destroy removes it on REQUEST_APPEXIT. The
     * service's application must be a SmartAppApplication, or the cast fails.
     */
    public SmartAppAuth(SmartAppService service, AuthEventReceiver reciever, String type) {
        mUserRestrictState = new AtomicReference<SmartAppAuth.UserRestrictState>(UserRestrictState.UNKNOWN);
        mService = service;
        mAuthEventReceiver = reciever;
        mAuthEventReceiver.addAuthEventListener(this);
        mAppType = type;
        mAuthSettingDataHolder = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();
    }

    public UserRestrictState getUserRestrictState() {
        return mUserRestrictState.get();
    }

    /**
     * ログアウト保留中の理由
     */
    private final BitSet mLockReasons = new BitSet();

    /**
     * ログアウトを保留、解除する
     * @param isLock true:保留開始 false;保留解除
     * @param reason 保留理由
     * @return 処理結果
     */
    public boolean lockLogout(boolean isLock, LogoutLockReason reason) {
        // Stays true when no one is logged in, because then nothing is locked, unlocked or
        // recorded.
        boolean ret = true;

        if (mAuthSettingDataHolder.isLoginState()) {
            if (isLock) {
                // The device lock is requested only when no reason is held yet.
                if (mLockReasons.isEmpty()) {
                    if (AuthEventReceiver.lockLogout(true)) {
                        mLockReasons.set(reason.ordinal());
                        Logger.i(TAG, "logout lock Success!!");
                    } else {
                        // The bit is set even when the lock call fails, so a later unlock for the
                        // same reason still clears it and sends the unlock. Example: lock JOB_EXEC
                        // sets bit 0 and calls lockLogout(true); unlock JOB_EXEC clears bit 0, the
                        // set is empty, and lockLogout(false) is called.
                        mLockReasons.set(reason.ordinal());
                        Logger.i(TAG, "logout lock Failure!!");
                        ret = false;
                    }

                } else {
                    Logger.i(TAG, "LOGIN_STATUS is false");
                }

            } else {
                mLockReasons.clear(reason.ordinal());
                // Unlock is sent only once the last held reason has been cleared.
                if (mLockReasons.isEmpty()) {
                    if (AuthEventReceiver.lockLogout(false)) {
                        Logger.i(TAG, "logout unlock Success!!");
                    } else {
                        Logger.i(TAG, "logout unlock Failure!!");
                        ret = false;
                    }

                } else {
                    Logger.i(TAG, "LOGIN_STATUS is false");
                }
            }
        }
        return ret;
    }

    /**
     * 認証イベントのリスナ登録を解除する
     */
    private void destroy() {
        mAuthEventReceiver.removeAuthEventListener(this);
    }

    /**
     * Filter used by executeCommand; any other command id is dropped without reaching the state
     * machine.
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPEXIT);
            add(LocalEventId.NOTIFY_CHANGE_AUTH_STATE);
            add(LocalEventId.NOTIFY_CHANGE_AUTH_SETTING);
            add(LocalEventId.NOTIFY_RES_LOGIN_USER_INFO);
            add(SmartAppEventId.EVENT_CHANGE_ADDRESSBOOK);
        }
    };
 
    /**
     * Ids for commands this object posts to itself from auth callbacks, so state changes go
     * through executeCommand and procEvent.
     */
    protected enum LocalEventId implements GenericId {
        NOTIFY_CHANGE_AUTH_STATE, 
        NOTIFY_CHANGE_AUTH_SETTING,
        NOTIFY_RES_LOGIN_USER_INFO,
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        Logger.d(TAG, "executeCommand = " + command.getCommand().toString());
        if (USING_COMMAND.contains(command.getCommand())) {
            procEvent(command.getCommand(), command);
        }
    }

    @Override
    public void onReceiveEvent(GenericId eventId, ParamSet param) {
        // On an ENTRIES change, the login user's address entry is looked up again. This happens
        // only for a logged-in user who is not the machine administrator, when login use is
        // available and the user ID is not empty.
        if(eventId == SmartAppEventId.EVENT_CHANGE_ADDRESSBOOK) {
            Logger.d(TAG, "SmartAppAuth EVENT_CHANGE_ADDRESSBOOK");
            SmartAppEventId.ChangeAddressbookReason reason = (SmartAppEventId.ChangeAddressbookReason) param.get("CHANGE_ADDRESSBOOK_REASON");

            if (mAuthSettingDataHolder != null) {
                if (reason == SmartAppEventId.ChangeAddressbookReason.ENTRIES) {
                    String logonStatus = mAuthSettingDataHolder.getDataAuthState("LOGIN_STATUS");
                    if ("true".equals(logonStatus) && !mAuthSettingDataHolder.isMachineAdministrator()) {
                        if(mAuthSettingDataHolder.isFunctionAvailableUserLogin() && !TextUtils.isEmpty(mAuthSettingDataHolder.getLoginUserID())) {
                            SmartAppCommand command = new SearchLoginUserAddressCommand();
                            mService.executeFunctionCommand(mService.getAddress(), command);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceiveAuthEvent(AuthEvent authEvent, Bundle extras) {
        if (authEvent == AuthEvent.AUTH_STATE_CHANGED) {
            // In UNKNOWN or REQUESTING_LOGIN_USER_INFO the holder is not updated here; UNKNOWN
            // loads the full state itself in initAuthState.
            if (getUserRestrictState() != UserRestrictState.UNKNOWN 
                    && getUserRestrictState() != UserRestrictState.REQUESTING_LOGIN_USER_INFO) {
                // isInit is false, so a detected login or logout is broadcast as
                // EVENT_NOTIFY_LOGIN_LOGOUT.
                updateAuthState(new ParamSet(extras), false);
            }

            SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_CHANGE_AUTH_STATE, new ParamSet(extras));
            // Posted in every state, but only AVAILABLE, UNAVAILABLE and AVAILABLE_LIMIT act on
            // NOTIFY_CHANGE_AUTH_STATE.
            mService.executeFunctionCommand(this, command);
        } else if (authEvent == AuthEvent.AUTH_SETTING_CHANGED) {
            // The holder is updated before the command is posted; none of the state constants
            // react to NOTIFY_CHANGE_AUTH_SETTING.
            updateAuthSetting(new ParamSet(extras));
            SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_CHANGE_AUTH_SETTING, new ParamSet(extras));
            mService.executeFunctionCommand(this, command);
        } else if(authEvent == AuthEvent.AUTH_RES_LOGIN_USER_INFO) {
            // The callback extras become the command params, which changeLoginUserInfo stores as
            // the login user info.
            SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RES_LOGIN_USER_INFO, new ParamSet(extras));
            mService.executeFunctionCommand(this, command);
        }
    }


    /**
     * イベントの処理を実行する。
     * @param cmd コマンド
     * @param param パラメータ
     * @throws SmartAppCommand.CommandControlException
     */
    private void procEvent(GenericId cmd, Object param) throws SmartAppCommand.CommandControlException {
        // アプリ終了時はリスナ登録を解除する
        if (cmd == SmartAppCmdId.REQUEST_APPEXIT) {
            // The listener is removed before the transition runs, so exit cleanup does not depend
            // on any state handling REQUEST_APPEXIT.
            destroy();
        }
        mUserRestrictState.set(
                (UserRestrictState) SmartAppState.StateUtils.procStateEvent(this, mUserRestrictState.get(), cmd, param));
    }

    /**
     * 認証状態を取得し直して更新する
     * @return ログイン/ログアウトが発生した場合 true
     */
    private boolean getAuthState() {
        boolean ret = false;
        final int MAXCOUNT = 2;
        // Two tries with a 100 ms pause after each null. Example: first call null, sleep 100,
        // second call returns a Bundle, and updateAuthState's result is returned. If both are
        // null, it returns false after about 200 ms.
        for (int i = 0; i < MAXCOUNT; i++) {
            Bundle result = mAuthEventReceiver.getAuthState();
            if (result != null) {
                ret = updateAuthState(new ParamSet(result), false);
                break;
            }
            Logger.d(TAG, "initAuthState:getAuthState ret null");
            sleep(100);
        }
        return ret;
    }

    private boolean updateAuthState(ParamSet param, boolean isInit) {
        Logger.i(TAG, "updateAuthState");
        // Called before the holder is overwritten below, so it works against the state stored
        // before this update.
        boolean isLoginLogouted = mAuthSettingDataHolder.isLoginOrLogouted(param);

        LinkedHashMap<String, String> authState = new LinkedHashMap<String, String>();
        for (String str : authStateStrArray) {
            authState.put(str, param.getString(str, null));
        }
        for (String str : authStateBoolArray) {
            authState.put(str, String.valueOf(param.getBoolean(str, false)));
        }

        // disable fax auth when DISABLE_APP_LIST includes this app
        ArrayList<String> disableAppList = (ArrayList<String>)param.get("DISABLE_APP_LIST");
        if (param.getBoolean("IS_FAX_AVAILABLE", false) && disableAppList != null) {
            for (String app : disableAppList) {
                // A null entry or a missing package name ends the whole scan, so later entries are
                // not checked.
                if (app == null || mService == null || mService.getPackageName() == null) {
                    break;
                }

                String[] disable = app.split("\\/");
                if (mService.getPackageName().equals(disable[0])) {
                    Logger.i(TAG, "IS_FAX_AVAILABLE : false");
                    authState.put("IS_FAX_AVAILABLE", String.valueOf(false));
                    break;
                }
            }
        }

        // Insertion order is kept: the string keys first, then the boolean keys.
        mAuthSettingDataHolder.setDataAuthStateAll(authState);
        String logonStatus = mAuthSettingDataHolder.getDataAuthState("LOGIN_STATUS");
        if ("true".equals(logonStatus) && !mAuthSettingDataHolder.isMachineAdministrator()) {
            // This search is started on every update, including the initial one.
            if(mAuthSettingDataHolder.isFunctionAvailableUserLogin() && !TextUtils.isEmpty(mAuthSettingDataHolder.getLoginUserID())) {
                SmartAppCommand command = new SearchLoginUserAddressCommand();
                mService.executeFunctionCommand(mService.getAddress(), command);
            }
        }

        // Skipped during initialisation. After a logout, the cached login user entry is cleared.
        if (isLoginLogouted && (isInit == false)) {
            mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT, new ParamSet());
            if (!mAuthSettingDataHolder.isLoginState())
                mAuthSettingDataHolder.setLoginUserEntry(null);
        }
        
        return isLoginLogouted;
    }

    private void updateAuthSetting(ParamSet param) {
        LinkedHashMap<String, Boolean> authSetting = new LinkedHashMap<String, Boolean>();
        for (String str : authSettingBoolArray) {
            authSetting.put(str, param.getBoolean(str, false));
        }

        mAuthSettingDataHolder.setDataAuthSettingAll(authSetting);
    }

    private void updateLoginUserInfo(ParamSet param) {
        mAuthSettingDataHolder.setLoginUserInfo(param);
    }

    /**
     * Each loop retries every 100 ms with no limit and blocks the calling thread. Auth state is
     * read first, then auth setting.
     */
    private UserRestrictState initAuthState() {
        Bundle ret_state = null;
        Bundle ret_setting = null;
        while (true) {
            ret_state = mAuthEventReceiver.getAuthState();
            if (ret_state != null) {
                break;
            }
            Logger.d(TAG, "initAuthState:getAuthState ret null");
            sleep(100);
        }

        while (true) {
            ret_setting = mAuthEventReceiver.getAuthSetteing();
            if (ret_setting != null) {
                break;
            }
            Logger.d(TAG, "initAuthState:getAuthSetting ret null");
            sleep(100);
        }

        //update AuthSettingDataHolder
        updateAuthState(new ParamSet(ret_state), true);
        updateAuthSetting(new ParamSet(ret_setting));

        // Must run after both holder updates, because it decides from the holder's login state and
        // function availability.
        UserRestrictState nextState = checkUserRestrictState();

        mService.notifyEvent(SmartAppEventId.EVENT_GET_AUTH_STATE_COMPLETE, null);

        String logonStatus = mAuthSettingDataHolder.getDataAuthState("LOGIN_STATUS");
        if ("true".equals(logonStatus) && !mAuthSettingDataHolder.isMachineAdministrator()) {
            if(mAuthSettingDataHolder.isFunctionAvailableUserLogin() && !TextUtils.isEmpty(mAuthSettingDataHolder.getLoginUserID())) {
                SmartAppCommand command = new SearchLoginUserAddressCommand();
                mService.executeFunctionCommand(mService.getAddress(), command);
            }
        }

        return nextState;
    }


    /**
     * An interrupt is only logged, and the sleep ends early.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Logger.d(TAG, e.getMessage());
        }

    }

    /**
     * 認証状態変更
     *
     * @param cmd コマンド
     */
    private UserRestrictState changeAuthState(SmartAppCommand cmd) {
        // The command is not used; the next state comes only from the holder.
        return checkUserRestrictState();
    }

    private UserRestrictState checkUserRestrictState() {
        UserRestrictState nextState;
        // The COPIER-with-login check comes first. It starts an asynchronous login-info request
        // and parks the machine until the reply arrives. Example: a FAX app, logged in, with login
        // use available, goes straight to AVAILABLE.
        if (APP_TYPE_COPIER.equals(mAppType) && mAuthSettingDataHolder.isLoginState()) {
            mAuthEventReceiver.requestLoginUserInfo();
            nextState = UserRestrictState.REQUESTING_LOGIN_USER_INFO;
        } else if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
            nextState = UserRestrictState.AVAILABLE;
        } else {
            nextState = UserRestrictState.UNAVAILABLE;
        }

        return nextState;
    }

    private UserRestrictState changeLoginUserInfo(SmartAppCommand cmd) {
        UserRestrictState nextState = null;
        updateLoginUserInfo(cmd.getParams());
        // Non-COPIER types get null. For COPIER, COPIER_PERMISSION "all" gives AVAILABLE, "none"
        // gives UNAVAILABLE, and any other value, missing included, gives AVAILABLE_LIMIT.
        if(APP_TYPE_COPIER.equals(mAppType)) {
            if("all".equals(mAuthSettingDataHolder.getLoginUserInfoString("COPIER_PERMISSION"))){
                nextState = UserRestrictState.AVAILABLE;
            } else if("none".equals(mAuthSettingDataHolder.getLoginUserInfoString("COPIER_PERMISSION"))){
                nextState = UserRestrictState.UNAVAILABLE;
            } else {
                nextState = UserRestrictState.AVAILABLE_LIMIT;
            }
        }
        return nextState;
    }

    private void notifyChangeAuthState(UserRestrictState nextState) {
        ParamSet param = new ParamSet();
        param.put("PRE_STATE", mUserRestrictState.get());
        param.put("STATE", nextState);
        mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_AUTH_STATE, param);
    }
    
    /**
     * Inner class so it can read the outer holder. The login user ID is captured when the command
     * is constructed, not when it runs.
     */
    class SearchLoginUserAddressCommand extends SmartAppCommand {
        public SearchLoginUserAddressCommand() {
            super(SmartAppCmdId.REQUEST_SEARCH_ADDRESS, new ParamSet());

            ParamSet param = this.getParams();
            SearchCondition condition = new SearchCondition();
            condition.setMatchMethod("exactMatch");
            condition.setMatchOption(null);
            condition.setSearchItem("userName");
            condition.setSearchData(mAuthSettingDataHolder.getLoginUserID());
            param.put("searchCondition", Arrays.asList(condition));
            // An empty filter list is sent.
            param.put("searchFilter", Arrays.asList(new String[0]));
            Logger.d(TAG, "SearchAddressCommand(" + param);
        }

        @Override
        protected void onExecuted() {
            ParamSet result = getResults();
            Logger.d(TAG, "SearchLoginUserAddressCommand onExecuted()");
            boolean isSuccess = Boolean.valueOf(result.getBoolean("RESULT", false));
            if(isSuccess){
                List<Entry> entryList = (List<Entry>)result.get("entryList");
                int entryNum = result.getInt("entryNum", 0);
                // The entry is cached only when exactly one exact match comes back; zero or
                // several matches leave the previously cached entry as it was.
                if(entryNum == 1 && entryList != null ) {
                    Entry loginUserEntry = entryList.get(0);
                    mAuthSettingDataHolder.setLoginUserEntry(loginUserEntry);
                }
            }
        }
    }

}
