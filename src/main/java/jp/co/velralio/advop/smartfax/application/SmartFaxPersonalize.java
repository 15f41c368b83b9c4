/*
 * Drives per-user customization of the fax app's icon layout through a four-state machine:
 * INITIAL, IDLE, EDIT and DEFAULT. Commands and events that pass two filter sets reach procEvent,
 * which asks the current CustomState for its successor and stores the result in an atomic
 * reference. Layouts are loaded, saved and reset either in a per-user store keyed by the logged-in
 * user's hash (layout type 2) or as the shared common setting under a panel lock, and the active
 * layout always lives in the job-setting holder. EDIT takes a snapshot on entry, which cancel,
 * reset, handset use, save failure or a return from another job copies back, and clears it on
 * exit. When the store reports busy, a CommandContinueException with a 500 ms delay is thrown.
 */
package jp.co.velralio.advop.smartfax.application;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppState;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;

public class SmartFaxPersonalize implements SmartAppFunction {
	/**
	 * The accessor reports a busy store with an IllegalStateException whose message equals this
	 * value. Each catch compares against it to choose between a delayed retry and falling back to
	 * the common setting.
	 */
	private static final String KEY_BUSY = "BUSY";

    private final SmartFaxService mService;

    private AuthSettingDataHolder mAuth;
    private SmartFaxApplication mApplication;
    private ConfigurationDataHolder mConfig;

    private FaxJobSettingDataHolder mJobSetting;
    private PersonalizationServiceAccessor mAccessor;

    /**
     * Each constant handles its own ids and falls back to the enum-level getNextState, which
     * reacts only to auth-state and customization-change events. Every state's entry ends up
     * sending EVENT_NOTIFY_UPDATE_CUSTOM_STATE, either through the enum-level entry or through
     * super.entry.
     */
    public enum CustomState implements SmartAppState {
        INITIAL{
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId gid, Object param) throws SmartAppCommand.CommandControlException {
                // A successful load moves to IDLE. A false result falls through to the shared
                // handler: for app start that handler yields null, and for an auth change it may
                // call setUserCustomize a second time.
                if(SmartAppCmdId.REQUEST_APPSTART == gid) {
                    if (((SmartFaxPersonalize)func).setUserCustomize()) {
                        return IDLE;
                    }
                } else if (SmartAppEventId.EVENT_CHANGE_AUTH_STATE == gid) {
                    if (((SmartFaxPersonalize)func).setUserCustomize()) {
                        return IDLE;
                    }
                }
                return super.getNextState(func, gid, param);
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                // INITIAL状態に遷移した際、まず、共通設定を読み込む。
                ((SmartFaxPersonalize)func).mJobSetting.setCommonSetting();
                super.entry(func, param);
            }
        },
        IDLE{
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId gid, Object param) throws SmartAppCommand.CommandControlException {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                // Starting an edit is refused while the line is in on-hook or handset dial mode.
                // The request then drops to the shared handler, which returns null for it.
                if(SmartAppCmdId.REQUEST_START_CUSTOM == gid && !cfunc.isOnhookHandset(cfunc.mService.getFaxTelLine().getTelLineState())) {
                    return EDIT;
                } else if(SmartAppCmdId.REQUEST_DEFAULT_CUSTOM == gid) {
                    return DEFAULT;
                }

                // ユーザーカスタマイズのリセット
                if(SmartAppCmdId.REQUEST_RESET_CUSTOM == gid) {
                    cfunc.resetUserCustomize();
                }
                return super.getNextState(func, gid, param);
            }
        },
        EDIT{
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId gid, Object param) throws SmartAppCommand.CommandControlException {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                if(SmartAppCmdId.REQUEST_SAVE_CUSTOM == gid) {
                    // The saved layout is whatever the job-setting holder holds at this point. If
                    // the store is busy the exception leaves before IDLE is returned, so EDIT
                    // stays current and the save can run again.
                    cfunc.mApplication.notifyAppCounter(3);
                    cfunc.saveUserCustomize(cfunc.mJobSetting.getUserCustomize());
                    return IDLE;
                } else if(SmartAppCmdId.REQUEST_CANCEL_CUSTOM == gid ||
						SmartAppEventId.EVENT_NOTIFY_RESET == gid ||
                        cfunc.onChangeOnhookHandset(gid)){
                    cfunc.restoreCustomize();
                    return IDLE;
                } else if (SmartAppCmdId.REQUEST_DEFAULT_CUSTOM == gid) {
                    return DEFAULT;
                }

                if (SmartAppCmdId.REQUEST_APPSTART == gid) {
                    Bundle bundle = ((ParamSet) param).getBundle("BOOT_PARAMS");
                    if (bundle != null) {
                        // Because && binds tighter than ||, this holds when PROGRAM_NO or
                        // INFO_JOB_DATA is present, or when package_name is present and equals the
                        // faxinfo package. A package_name with any other value does not qualify.
                        if (bundle.containsKey("PROGRAM_NO") ||
                            bundle.containsKey("INFO_JOB_DATA") ||
                                bundle.containsKey("package_name")
                                && "jp.co.velralio.advop.faxinfo".equals(bundle.getString("package_name"))
                            ) {
                            // 他jobから復帰する場合、設定を復活させた上で、IDLE状態へ遷移する。
                            List<IconLayoutInfo> iconBackup = new ArrayList<IconLayoutInfo>();
                            // Same field-by-field copy as restoreCustomize, so the backup list
                            // itself is never handed to the job settings.
                            for(IconLayoutInfo infoBk : cfunc.mIconLayoutInfoBk) {
                                iconBackup.add(new IconLayoutInfo(infoBk.getPanelId(), infoBk.isSupported()
                                        , infoBk.isDusted(), infoBk.isReDisplay()));
                            }
                            cfunc.mJobSetting.setUserCustomize(iconBackup);
                            return IDLE;
                        }
                    }
                }

                return super.getNextState(func, gid, param);
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                cfunc.mApplication.notifyAppCounter(2);
                // バックアップを取る
                for(IconLayoutInfo info : cfunc.mJobSetting.getUserCustomize()) {
                    // Each item is rebuilt from its four getters, so the backup holds separate
                    // objects. Items are appended, so the list depends on exit having cleared it
                    // after the previous edit.
                    cfunc.mIconLayoutInfoBk.add(new IconLayoutInfo(info.getPanelId(), info.isSupported()
                            , info.isDusted(), info.isReDisplay()));
                }
                super.entry(func, param);
                // Sort-mode entry is announced after the backup exists and after the shared
                // state-update notification has been sent.
                cfunc.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_SORT_MODE_ENTRY, new ParamSet());
            }

            @Override
            public void exit(SmartAppFunction func, Object param) {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                // Clearing here pairs with the appends in entry, so each EDIT session restores
                // only its own starting layout.
                cfunc.mIconLayoutInfoBk.clear();
                cfunc.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_SORT_MODE_EXIT, new ParamSet());
            }
        },
        DEFAULT{
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId gid, Object param) throws SmartAppCommand.CommandControlException {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                // DEFAULT returns to IDLE on cancel, a reset event or an on-hook or handset change
                // without touching the layout, because nothing was backed up on entry.
                if (SmartAppCmdId.REQUEST_CANCEL_CUSTOM == gid) {
                    return IDLE;
                } else if (SmartAppEventId.EVENT_NOTIFY_RESET == gid ||cfunc.onChangeOnhookHandset(gid)) {
                    return IDLE;
                }
                if (SmartAppCmdId.REQUEST_APPSTART == gid) {
                    Bundle bundle = ((ParamSet) param).getBundle("BOOT_PARAMS");
                    if (bundle != null) {
                        // Unlike EDIT, only PROGRAM_NO and INFO_JOB_DATA are checked here;
                        // package_name alone does not lead back to IDLE.
                        if (bundle.containsKey("PROGRAM_NO") ||
                            bundle.containsKey("INFO_JOB_DATA")) {
                            // 他jobから復帰する場合、IDLE状態へ遷移。退避は行っていないので、復帰も無し。
                            return IDLE;
                        }
                    }
                }

                return super.getNextState(func, gid, param);
            }

            @Override
            public void entry(SmartAppFunction func, Object param) {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                // The reset timer is stopped with DISPLAY_DEFAULT here and restarted with the same
                // reason in exit, so it is suspended only while DEFAULT is current.
                cfunc.mService.getAppReset().stopTimer(SmartAppReset.ResetStopReason.DISPLAY_DEFAULT);
                super.entry(func, param);
            }

            @Override
            public void exit(SmartAppFunction func, Object param) {
                SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
                cfunc.mService.getAppReset().startTimer(SmartAppReset.ResetStopReason.DISPLAY_DEFAULT);
            }
        }
        ;

        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId gid, Object param) throws SmartAppCommand.CommandControlException {
            SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
            CustomState ret = null;

            // Every constant falls back to this handler. Any id other than these two events yields
            // null.
            if(SmartAppEventId.EVENT_CHANGE_AUTH_STATE == gid || SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE == gid) {
                // ユーザ認証設定有り・ユーザーカスタマイズ有効で未ログインの場合のみ、INITIAL状態へ遷移。ログインを待つ。
                if (cfunc.mAuth.isUserAuthSetting() && cfunc.mConfig.getUserCustomize() && !cfunc.mAuth.isLoginState()) {
                    return INITIAL;
                }
                // The load result is not checked here, so even after a load error the state
                // becomes IDLE and the change event is sent. A busy store throws before either
                // happens.
                cfunc.setUserCustomize();
                // ユーザーカスタマイズの反映後に変更完了を通知する。
                cfunc.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, new ParamSet());
                ret = IDLE;
            }
            return ret;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {
            SmartFaxPersonalize cfunc = (SmartFaxPersonalize)func;
            cfunc.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_UPDATE_CUSTOM_STATE, new ParamSet());
        }

        @Override
        public void exit(SmartAppFunction func, Object param) {

        }
    }

    /**
     * Starts at INITIAL; procEvent is the only writer.
     */
    private AtomicReference<CustomState> mCustomState = new AtomicReference<CustomState>(CustomState.INITIAL);

    /**
     * Snapshot of the job settings' layout taken on EDIT entry. It is read by restoreCustomize and
     * by EDIT's app-start path, and emptied in EDIT.exit.
     */
    private List<IconLayoutInfo> mIconLayoutInfoBk = new ArrayList<IconLayoutInfo>();

    public SmartFaxPersonalize(SmartFaxService service) {
        mService = service;
        // Collaborators are fetched once here and reached from every state through the casts in
        // CustomState.
        mAccessor = new PersonalizationServiceAccessor(service.getApplicationContext());

        mAuth = ((SmartFaxApplication)mService.getApplication()).getAuthSettingDataHolder();
        mApplication = (SmartFaxApplication)mService.getApplication();
        mConfig = mService.getConfigurationDataHolder();
        mJobSetting = mService.getJobSettingHolder();
    }

    public CustomState getCustomState() {
        return mCustomState.get();
    }

    /**
     * ユーザーカスタマイズの設定を読み込む。
     */
    private boolean setUserCustomize() throws SmartAppCommand.CommandContinueException {
        // Returns false only after a non-busy read error, in which case the common layout is
        // applied and an error event is sent. Types 0 and 1 apply the common setting; any type
        // other than 0, 1 and 2 changes nothing and returns true. Example: type 2 with no stored
        // data raises FileNotFoundException, which applies the common setting, sends no message
        // and returns true.
        boolean ret = true;
        // 読み込み処理
        switch (AccessRoles.getLayoutType(mAuth, mConfig)) {
            case 0:
            case 1:
                mJobSetting.setCommonSetting();
                break;
            case 2:
                try {
                    // The current user's hash keys reads here as well as the saves and deletes
                    // below, so each user gets back their own stored layout.
                    String userHash = mAccessor.getCurrentUserHash(mService.getPackageName());
                    String jsonData = mAccessor.getUserCustomize(userHash);
                    mJobSetting.setUserCustomize(getIconLayoutInfoList(jsonData));
                } catch (FileNotFoundException e) {
                    // ＜意味＞ユーザーカスタマイズが無い。
                    // ＜リトライ＞不要　初期状態に復元。
                    e.printStackTrace();
                    mJobSetting.setCommonSetting();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (KEY_BUSY.equals(e.getMessage())) {
                        // ＜意味＞他の場所でカスタマイズ情報使用中。
                        // ＜リトライ＞500ミリ秒後にリトライ。
                        throw new SmartAppCommand.CommandContinueException(500L);
                    } else {
                        // ＜意味＞その他、カスタマイズ情報の読み込みエラー。
                        // ＜リトライ＞不要。初期状態に復元。ユーザーにエラーを提示
                        mJobSetting.setCommonSetting();
                        notifyUserCustomizeError(MessageId.MSG_FAX_CUSTOMIZE_LOAD_HDD_ERROR);
                        ret = false;
                    }
                } catch (Exception e) {
                    // ＜意味＞その他、カスタマイズ情報の読み込みエラー。
                    // ＜リトライ＞不要。初期状態に復元。ユーザーにエラーを提示
                    e.printStackTrace();
                    mJobSetting.setCommonSetting();
                    notifyUserCustomizeError(MessageId.MSG_FAX_CUSTOMIZE_LOAD_HDD_ERROR);
                    ret = false;
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * ユーザーカスタマイズの設定を保存する。
     */
    private void saveUserCustomize(List<IconLayoutInfo> iconLayoutInfoList) throws SmartAppCommand.CommandContinueException {
        // Holders are looked up again at call time rather than taken from the fields set in the
        // constructor.
        AuthSettingDataHolder auth = ((SmartFaxApplication)mService.getApplication()).getAuthSettingDataHolder();
        ConfigurationDataHolder config = mService.getConfigurationDataHolder();
        FaxJobSettingDataHolder jobSetting = mService.getJobSettingHolder();
        // 保存処理
        if (AccessRoles.getLayoutType(auth, config) == 2) {
            try {
                String userHash = mAccessor.getCurrentUserHash(mService.getPackageName());
                mAccessor.saveUserCustomize(FaxJobSettingDataHolder.encJsonData(iconLayoutInfoList), userHash);
                jobSetting.setUserCustomize(iconLayoutInfoList);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (KEY_BUSY.equals(e.getMessage())) {
                    throw new SmartAppCommand.CommandContinueException(500L);
                } else {
                    // バックアップに戻す
                    restoreCustomize();
                    notifyUserCustomizeError(MessageId.MSG_FAX_CUSTOMIZE_SAVE_HDD_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // バックアップに戻す
                restoreCustomize();
                notifyUserCustomizeError(MessageId.MSG_FAX_CUSTOMIZE_SAVE_HDD_ERROR);
            }
        } else {
            // パネルロックした上で、共有設定を保存する。
            SmartSDKApplication.lockPanelState(2);
            jobSetting.saveCommonSetting(iconLayoutInfoList);
            SmartSDKApplication.unlockPanelState(2);
            // On this path the list is applied after the common setting has been written and the
            // panel unlocked.
            jobSetting.setUserCustomize(iconLayoutInfoList);
        }
    }

    /**
     * ユーザーカスタマイズの設定をリセット
     */
    private void resetUserCustomize() throws SmartAppCommand.CommandContinueException {
        AuthSettingDataHolder auth = ((SmartFaxApplication)mService.getApplication()).getAuthSettingDataHolder();
        ConfigurationDataHolder config = mService.getConfigurationDataHolder();
        FaxJobSettingDataHolder jobSetting = mService.getJobSettingHolder();

        // The per-user path deletes the stored layout, then applies the common setting. On a
        // non-busy failure only an error is sent and the current layout is kept, with no backup
        // restore.
        if (AccessRoles.getLayoutType(auth, config) == 2) {
            try {
                String userHash = mAccessor.getCurrentUserHash(mService.getPackageName());
                mAccessor.deleteUserCustomize(userHash);
                jobSetting.setUserCustomize(jobSetting.getCommonSetting());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (KEY_BUSY.equals(e.getMessage())) {
                    throw new SmartAppCommand.CommandContinueException(500L);
                } else {
                    notifyUserCustomizeError(MessageId.MSG_FAX_CUSTOMIZE_SAVE_HDD_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyUserCustomizeError(MessageId.MSG_FAX_CUSTOMIZE_SAVE_HDD_ERROR);
            }
        } else {
            // パネルロックした上で、共有設定を保存する。
            SmartSDKApplication.lockPanelState(2);
            // The factory layout is saved as the new common setting, and only after that is the
            // common setting read and applied.
            jobSetting.saveCommonSetting(jobSetting.getFactorySetting());
            SmartSDKApplication.unlockPanelState(2);
            jobSetting.setUserCustomize(jobSetting.getCommonSetting());
        }
    }

    /**
     * Double-brace initialization fills an anonymous HashSet subclass once at class load.
     * executeCommand ignores any command not listed.
     */
    private static Set<GenericId> USING_COMMAND
            = new HashSet<GenericId>() {
        {
            /** SmartApp起動コマンド */
            add(SmartAppCmdId.REQUEST_APPSTART);

            /** パーソナライズ開始コマンド */
            add(SmartAppCmdId.REQUEST_START_CUSTOM);

            /** パーソナライズ終了(パーソナライズ設定値保存)コマンド */
            add(SmartAppCmdId.REQUEST_SAVE_CUSTOM);

            /** パーソナライズキャンセルコマンド */
            add(SmartAppCmdId.REQUEST_CANCEL_CUSTOM);

            /** パーソナライズキャンセル(Reset押下無操作等により)コマンド */
            add(SmartAppCmdId.REQUEST_RESET_CUSTOM);

            /** デフォルト移動のみのソートコマンド */
            add(SmartAppCmdId.REQUEST_DEFAULT_CUSTOM);
        }};

    /**
     * Events outside this set never reach the state machine. The tel-line event matters only in
     * EDIT and DEFAULT, through onChangeOnhookHandset.
     */
    private static Set<GenericId> USING_EVEMT
            = new HashSet<GenericId>() {
        {
            /** 認証状態変更イベント */
            add(SmartAppEventId.EVENT_CHANGE_AUTH_STATE);

            /** ユーザカスタマイズ設定値変更完了イベント */
            add(SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE);

            add(SmartAppEventId.EVENT_NOTIFY_RESET);

            /** 電話回線状態変化イベント */
            add(SmartFaxEventId.EVENT_CHANGE_TELLINE_STATUS);
        }};

    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        if(USING_COMMAND.contains(command.getCommand())) {
            // Control exceptions, including the 500 ms retry request, propagate to the command's
            // caller.
            procEvent(command.getCommand(), command.getParams());
        }
    }

    @Override
    public void onReceiveEvent(GenericId gid, ParamSet param) {
        if(USING_EVEMT.contains(gid)) {
            // For events, any control exception, including a retry request, is caught and dropped,
            // so the event is not run again from here.
            try {
                procEvent(gid, param);
            } catch (SmartAppCommand.CommandControlException e) {
            }
        }
    }

    private void procEvent(GenericId gid, Object param) throws SmartAppCommand.CommandControlException {
        // The current state, id and parameter go to StateUtils.procStateEvent. If that call
        // throws, set is never reached and the stored state is unchanged.
        mCustomState.set((CustomState)SmartAppState.StateUtils.procStateEvent(this, mCustomState.get(), gid, param));
    }

    /**
     * Decodes a JSON array of objects and builds one IconLayoutInfo per map, keeping their order.
     * An empty array yields an empty list.
     */
    public static List<IconLayoutInfo> getIconLayoutInfoList(String jdata) {
        List<Map<String, Object>> decoded = GenericJsonDecoder.decodeToList(jdata);
        List<IconLayoutInfo> decodeedList = new ArrayList<IconLayoutInfo>();
        for(Map<String, Object> data : decoded) {
            decodeedList.add(new IconLayoutInfo(data));
        }
        return decodeedList;
    }

    private boolean onChangeOnhookHandset(GenericId gid) {
        // 電話回線状態変化イベントの場合のみ、オンフック・ハンドセット状態かを判定する。
        boolean ret = true;
        // True only for a tel-line status event whose current line state is on-hook or handset
        // dial mode; every other id gives false.
        if(SmartFaxEventId.EVENT_CHANGE_TELLINE_STATUS == gid) {
            SmartFaxTelLine.TelLineState state = mService.getFaxTelLine().getTelLineState();
            ret = isOnhookHandset(state);
        } else {
            ret = false;
        }

        return ret;
    }

    private boolean isOnhookHandset(SmartFaxTelLine.TelLineState state) {
        return state == SmartFaxTelLine.TelLineState.ONHOOK_DIAL_MODE
                || state == SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE;
    }

	private void notifyUserCustomizeError(MessageId message) {
        ParamSet output = new ParamSet();
        // The message id travels under ORIGINAL_MSG to whoever handles the customization error
        // event.
        output.put("ORIGINAL_MSG", message);
        mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_USER_CUSTOMIZE, output);
    }

    private void restoreCustomize() {
        // Fresh copies are made each time, so the backup is never shared with the job settings and
        // stays intact for later use. An empty backup results in an empty list being applied.
        List<IconLayoutInfo> iconBackup = new ArrayList<IconLayoutInfo>();
        for(IconLayoutInfo infoBk : mIconLayoutInfoBk) {
            iconBackup.add(new IconLayoutInfo(infoBk.getPanelId(), infoBk.isSupported()
                    , infoBk.isDusted(), infoBk.isReDisplay()));
        }
        mJobSetting.setUserCustomize(iconBackup);
    }
}
