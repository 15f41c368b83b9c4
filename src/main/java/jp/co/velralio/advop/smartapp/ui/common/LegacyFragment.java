/*
 * Tracks alert and address-book-registration notices for one app type and decides when the
 * SmartAppApplication should show, update, hold or hide them. Lifecycle callbacks and two UI
 * events are turned into LocalEventId values, and procEvent feeds them to the LegacyState machine,
 * whose current state is kept in mLegacyState. Each state's getNextState reads the ALERT_DIALOG
 * ParamSet from the event, calls the fragment's display, pending, commit, update or hide helpers,
 * and returns the next state. mState and mStateReason hold the last alert seen. This lets
 * commitAlertDialog show an alert later if it was held while another app owned the foreground, and
 * gives isUpdate something to compare against.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * SDKを使用して実装されたアプリのアラートメッセージを扱うためのFragmentを生成するクラス.<br>
 */
public class LegacyFragment extends SmartAppFragment {

    /** ログ表示用 TAG. */
    private static final String TAG = "LEGA";

    /** 引数として受け取るデータを指定する KEY. */
    private static final String PARAM_APP_TYPE = "APP_TYPE";

    /**
     * STATE REASON ： 印刷停止(クリアとして扱う).
     */
    public static final String PRINT_SUSPENDED = "print_suspended";

    /**
     * STATE ： メンテナンス.
     */
    private static final String MAINTENANCE = "maintenance";

    /**
     * STATE REASON ： アドレス帳登録中.
     */
    private static final String ADDRESSBOOK_REGISTRATION_SCREEN = "addressbook_registration_screen";

    /**
     * アプリタイプ： コピー.
     */
    public static final String APP_TYPE_COPIEER = "COPIER";
    /**
     * アプリタイプ： プリンター.
     */
    public static final String APP_TYPE_PRINTER = "PRINTER";
    /**
     * アプリタイプ： スキャナー.
     */
    public static final String APP_TYPE_SCANNER = "SCANNER";
    /**
     * アプリタイプ： FAX.
     */
    public static final String APP_TYPE_FAX = "FAX";

    /** 表示しているアラートの状態. */
    private LegacyState mLegacyState;
    /** STATE状態を保持する変数. */
    private String mState;
    /** STATE_REASON状態を保持する変数. */
    private String mStateReason;
    /** アプリケーションクラス. */
    private SmartAppApplication mApplication;

    /** 本フラグメント内でのみ有効なイベントID. */
    private static enum LocalEventId implements GenericId {
        /** ライフサイクルイベント(onResume). */
        ON_RESUME,
        /** ライフサイクルイベント(onPause). */
        ON_PAUSE,
        /** UIイベント(UIEVENT_CHANGE_STATE). */
        ON_CHANGE_STATE,
        /** UIイベント(UIEVENT_ERROR_ADDRESSBOOK_REGIST). */
        ON_ERROR_ADDRESSBOOK_REGIST,
    }

    /** SDKを使用して実装されたアプリのアラートメッセージを扱うためのstateを定義する列挙型.<br> */
    public enum LegacyState implements StateBase<LegacyFragment, NoException> {
        /** 生成時. */
        CREATE {
            // Only ON_RESUME leaves the initial state; every other event returns null, as the
            // enum's default getNextState does.
            @Override
            public StateBase<LegacyFragment, NoException> getNextState(
                    LegacyFragment module, GenericId event, Object param)
                    throws NoException {
                if (event == LocalEventId.ON_RESUME) {
                    return RESUME;
                }
                return null;
            }
        },
        /** 画面表示時. */
        RESUME {
            // From the idle resumed state, an ON_CHANGE_STATE carrying an alert is shown now if
            // this app owns the foreground. Otherwise it is stored with pendingAlertDialog and the
            // machine moves to PENDING.
            @Override
            public StateBase<LegacyFragment, NoException> getNextState(
                    LegacyFragment module, GenericId event, Object param)
                    throws NoException {
                if (event == LocalEventId.ON_PAUSE) {
                    return PAUSE;
                } else if (event == LocalEventId.ON_CHANGE_STATE) {
                    // The address-book check comes first because its reason
                    // addressbook_registration_screen is non-empty and not print_suspended, so
                    // isError would also accept it and route it to the plain alert display.
                    if (module.isAddressbookRegist((ParamSet) param)) {
                        // アドレス帳登録の場合
                        if (module.isForegroundApp()) {
                            // 自アプリFGの場合、アドレス帳登録アラートを表示
                            module.displayAddressbookRegist((ParamSet) param);
                            return LegacyState.ADDRESSBOOK_REGIST;
                        } else {
                            // 他アプリFGの場合、アドレス帳登録アラートを保留
                            module.pendingAlertDialog((ParamSet) param);
                            // PAUSE状態へは遷移しない
                            return LegacyState.PENDING;
                        }
                    }
                    else if (module.isError((ParamSet) param)) {
                        // アラートの場合
                        if (module.isForegroundApp()) {
                            // 自アプリFGの場合、アラートを表示
                            module.displayAlertDialog((ParamSet) param);
                            return LegacyState.LEGACY;
                        } else {
                            // 他アプリFGの場合、アラートを保留
                            module.pendingAlertDialog((ParamSet) param);
                            // PAUSE状態へは遷移しない
                            return LegacyState.PENDING;
                        }
                    }
                }
                // Reached for an ON_CHANGE_STATE that is neither address-book nor error, for
                // example an all-empty or print_suspended alert, and for any other event such as
                // the address-book error.
                return null;
            }
        },
        /** 非表示時. */
        PAUSE {
            // Sends UIEVENT_CHANGED_LEGACY with RESULT false; LEGACY's entry sends the same event
            // with true, so listeners can tell these two states apart.
            @Override
            public void entry(LegacyFragment module, Object param)
                    throws NoException {
                ParamSet ps = new ParamSet();
                ps.put("RESULT", false);
                module.getUIManager().sendUIEvent(
                        new UIEvent(module.getActivity(), UIEventId.UIEVENT_CHANGED_LEGACY, ps));
            }

            @Override
            public StateBase<LegacyFragment, NoException> getNextState(
                    LegacyFragment module, GenericId event, Object param)
                    throws NoException {
                if (event == LocalEventId.ON_RESUME) {
                    // An address-book notice recorded while paused by the ON_CHANGE_STATE branch
                    // below is shown on resume through commitAlertDialog, which picks
                    // displayAddressbookRegist for this reason.
                    if (ADDRESSBOOK_REGISTRATION_SCREEN.equals(module.mStateReason)) {
                        // アドレス帳登録を保留している場合
                        // アドレス帳登録アラートを表示
                        module.commitAlertDialog();
                        return LegacyState.ADDRESSBOOK_REGIST;
                    } else {
                        // 何もしない
                        return LegacyState.RESUME;
                    }
                } else if (event == LocalEventId.ON_CHANGE_STATE) {
                    // While paused, only address-book notices are remembered. They are written
                    // straight into mState and mStateReason, with MAINTENANCE as the state, so the
                    // next ON_RESUME finds the reason. Other state changes leave the fields
                    // unchanged and return null.
                    if (module.isAddressbookRegist((ParamSet) param)) {
                        module.mState = MAINTENANCE;
                        module.mStateReason = ADDRESSBOOK_REGISTRATION_SCREEN;
                    }
                }
                return null;
            }
        },
        /** アプリR&R ALERT状態(エラーが発生した場合の状態). */
        LEGACY {
            @Override
            public void entry(LegacyFragment module, Object param)
                    throws NoException {
                ParamSet ps = new ParamSet();
                ps.put("RESULT", true);
                module.getUIManager().sendUIEvent(
                        new UIEvent(module.getActivity(), UIEventId.UIEVENT_CHANGED_LEGACY, ps));
            }

            // While an alert is displayed, a changed STATE or STATE_REASON redraws it through
            // updateAlertDialog, and a clearing input hides it and moves to PAUSE.
            @Override
            public StateBase<LegacyFragment, NoException> getNextState(
                    LegacyFragment module, GenericId event, Object param)
                    throws NoException {
                if (event == LocalEventId.ON_RESUME) {
                    // On resume the remembered alert is only forgotten, with no application call,
                    // and the machine restarts from RESUME, so the next ON_CHANGE_STATE decides
                    // again what to show.
                    module.cancelAlertDialog();
                    return RESUME;
                } else if (event == LocalEventId.ON_CHANGE_STATE) {
                    // isUpdate is tested before isClear. Example: with mState "e" and mStateReason
                    // "r", an incoming STATE "e" and STATE_REASON "r" pass neither check, so the
                    // method returns null.
                    if (module.isUpdate((ParamSet) param)) {
                        module.updateAlertDialog((ParamSet) param);
                        return LegacyState.LEGACY;
                    } else if (module.isClear((ParamSet) param)) {
                        module.hideAlertDialog();
                        return LegacyState.PAUSE;
                    }
                }
                return null;
            }
        },
        /** アドレス帳登録アラート表示状態. */
        ADDRESSBOOK_REGIST {
            @Override
            public StateBase<LegacyFragment, NoException> getNextState(
                    LegacyFragment module, GenericId event, Object param)
                    throws NoException {
                if (event == LocalEventId.ON_RESUME) {
                    // displayAddressbookRegist stored addressbook_registration_screen in
                    // mStateReason, so on resume the address-book alert is shown again. If the
                    // reason was changed meanwhile, the held fields are cleared and the machine
                    // returns to RESUME.
                    if (ADDRESSBOOK_REGISTRATION_SCREEN.equals(module.mStateReason)) {
                        // アドレス帳登録を保留している場合
                        // アドレス帳登録アラートを表示
                        module.commitAlertDialog();
                        return LegacyState.ADDRESSBOOK_REGIST;
                    } else {
                        // 保留を解除
                        module.cancelAlertDialog();
                        return LegacyState.RESUME;
                    }
                } else if (event == LocalEventId.ON_ERROR_ADDRESSBOOK_REGIST) {
                    // アドレス帳登録状態を維持
                    return LegacyState.ADDRESSBOOK_REGIST;
                } else if (event == LocalEventId.ON_CHANGE_STATE) {
                    // A repeated address-book notice keeps the state without calling the
                    // application again. An error switches straight to the plain alert, and a
                    // clear hides the address-book screen and goes to PAUSE.
                    if (module.isAddressbookRegist((ParamSet) param)) {
                        return LegacyState.ADDRESSBOOK_REGIST;
                    } else if (module.isError((ParamSet) param)) {
                        module.displayAlertDialog((ParamSet) param);
                        return LegacyState.LEGACY;
                    } else if (module.isClear((ParamSet) param)) {
                        module.hideAddressbookRegist();
                        return LegacyState.PAUSE;
                    }
                }
                return null;
            }
        },
        /** アプリR&R ALERT状態(他アプリFG時に出ているアラートがあった場合に遷移した状態). */
        PENDING {
            // A held alert lives only in mState and mStateReason; nothing is displayed until a
            // foreground change commits it.
            @Override
            public StateBase<LegacyFragment, NoException> getNextState(
                    LegacyFragment module, GenericId event, Object param)
                    throws NoException {
                // Leaving the screen discards the held alert instead of keeping it for the next
                // resume, and the machine goes to PAUSE.
                if (event == LocalEventId.ON_PAUSE) {
                    // アラートの保留を解除し非表示
                    module.cancelAlertDialog();
                    return LegacyState.PAUSE;
                } else if (event == LocalEventId.ON_CHANGE_STATE) {
                    // State更新を受け保留中のアラートを更新
                    if (module.isUpdate((ParamSet) param)) {
                        // A changed alert replaces the held one without displaying it.
                        module.pendingAlertDialog((ParamSet) param);
                        // PAUSE状態へ遷移しない
                        return LegacyState.PENDING;
                    } else if (module.isClear((ParamSet) param)) {
                        // アラートの保留を解除し非表示
                        module.cancelAlertDialog();
                        return LegacyState.PAUSE;
                    }
                    // FGアプリ変更
                    if (module.isChangeForegroundApp((ParamSet) param)) {
                        // 保留中のアラートを再表示
                        module.commitAlertDialog();
                        // Reached only when the input is neither an update nor a clear, for
                        // example OWNER_RESULT 0 with an ALERT_DIALOG equal to the held one, or
                        // with none. commitAlertDialog then displays the held alert and the state
                        // becomes LEGACY.
                        return LegacyState.LEGACY;
                    }
                }
                return null;
            }
        },
        ;
        /**
         * Defaults shared by every constant: no transition, and no-op entry and exit. Each
         * constant overrides only the hooks it uses, and none overrides exit.
         */
        @Override
        public StateBase<LegacyFragment, NoException> getNextState(
                LegacyFragment module, GenericId event, Object param)
                throws NoException {
            return null;
        }

        @Override
        public void entry(LegacyFragment module, Object param)
                throws NoException {
        }

        @Override
        public void exit(LegacyFragment module, Object param) throws NoException {
        }
    }

    /**
     * Receivers for the two UI events listed by getActions, looked up by getActionReceiver. Each
     * one only logs and forwards to procEvent, so all handling runs through the state machine.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    /*
                     * UIEVENT_CHANGE_STATE ： Stateが変化した
                     */
                    Logger.d(TAG, "UIEVENT_CHANGE_STATE:" + event.getParam());
                    procEvent(LocalEventId.ON_CHANGE_STATE, event.getParam());
                }
            });
            put(UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    /*
                     * UIEVENT_ERROR_ADDRESSBOOK_REGIST ： アドレス帳登録エラー
                     */
                    Logger.d(TAG, "UIEVENT_ERROR_ADDRESSBOOK_REGIST");
                    // The address-book error carries no parameters; of all the states, only
                    // ADDRESSBOOK_REGIST handles it, and it returns itself.
                    procEvent(LocalEventId.ON_ERROR_ADDRESSBOOK_REGIST, null);
                }
            });
        }
    };

    /**
     * 本フラグメントのインスタンスを生成.
     * @param appType アプリタイプ
     * @return 本フラグメント
     */
    public static Fragment newInstance(String appType) {
        // The app type goes into the arguments Bundle, where displayAlertDialog,
        // updateAlertDialog, hideAlertDialog and commitAlertDialog read it. Those helpers throw
        // NullPointerException when the arguments are missing, so the fragment must be built here.
        Fragment fragment = new LegacyFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_APP_TYPE, appType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ステートを取得.
     * @return LegacyState ステート
     */
    public LegacyState getState() {
        return mLegacyState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application is taken from the UI manager before any event can reach procEvent. The
        // machine starts in CREATE with no remembered alert, so the first onResume moves it to
        // RESUME.
        mApplication = getUIManager().getSmartAppApplication();

        // ステート初期化
        this.mLegacyState = LegacyState.CREATE;
        this.mState = null;
        this.mStateReason = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        procEvent(LocalEventId.ON_RESUME, null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        procEvent(LocalEventId.ON_PAUSE, null);
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action)
    {
        return mUIEventMap.get(action);
    }

    /**
     * アラートを表示する.<br>
     *
     * <pre>
     *   ステートを更新し、アプリケーションのアラート表示メソッドを呼び出す
     * </pre>
     *
     * @param param StateがこもったParamSet
     */
    private void displayAlertDialog(ParamSet param) {
        // Without an ALERT_DIALOG entry nothing changes. Otherwise the fields are overwritten
        // before the application call, so later isUpdate and commitAlertDialog calls work from
        // what was sent for display.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            this.mState = alert.getString("STATE", null);
            this.mStateReason = alert.getString("STATE_REASON", null);
            Bundle arg = getArguments();
            if (arg == null) {
                throw new NullPointerException("arg is null."); //$NON-NLS-1$
            }
            mApplication.displayAlertDialog(arg.getString(PARAM_APP_TYPE), mState, mStateReason);
        }
    }

    /**
     * アドレス帳登録を表示.<br>
     *
     * <pre>
     *   ステートを更新し、アプリケーションのアドレス帳登録表示メソッドを呼び出す
     * </pre>
     *
     * @param param StateがこもったParamSet
     */
    private void displayAddressbookRegist(ParamSet param) {
        // Unlike displayAlertDialog, this passes no app type and does not read the arguments.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            mState = alert.getString("STATE", null);
            mStateReason = alert.getString("STATE_REASON", null);
            mApplication.displayAddressbookRegist();
        }
    }

    /**
     * すでに表示されているアラート内容を上書き更新する.<br>
     *
     * <pre>
     *   表示アラートを決定するアプリケーションのメソッドを呼び出す
     * </pre>
     *
     * @param param StateがこもったParamSet
     */
    private void updateAlertDialog(ParamSet param) {
        // Same field update as displayAlertDialog, but it calls the application's
        // updateAlertDialog to redraw the alert already on screen.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            this.mState = alert.getString("STATE", null);
            this.mStateReason = alert.getString("STATE_REASON", null);
            Bundle arg = getArguments();
            if (arg == null) {
                throw new NullPointerException("arg is null."); //$NON-NLS-1$
            }
            mApplication.updateAlertDialog(arg.getString(PARAM_APP_TYPE), mState, mStateReason);
        }
    }

    /**
     * アラートを非表示にする.<br>
     *
     * <pre>
     * 表示アラートを決定するアプリケーションのメソッドを呼び出す
     * </pre>
     */
    private void hideAlertDialog() {
        // Fields are cleared before the call, so the next isUpdate treats any alert that is not
        // print_suspended and has a non-null STATE or STATE_REASON as new. The activity's class
        // name is passed along with the app type.
        this.mState = null;
        this.mStateReason = null;
        Bundle arg = getArguments();
        if (arg == null) {
            throw new NullPointerException("arg is null."); //$NON-NLS-1$
        }
        mApplication.hideAlertDialog(arg.getString(PARAM_APP_TYPE), getActivity().getComponentName().getClassName());
    }

    /**
     * アドレス帳登録を非表示にする.<br>
     *
     * <pre>
     * 表示アラートを決定するアプリケーションのメソッドを呼び出す
     * </pre>
     */
    private void hideAddressbookRegist() {
        // Clears the remembered alert like hideAlertDialog, but passes only the activity class
        // name.
        this.mState = null;
        this.mStateReason = null;
        mApplication.hideAddressbookRegist(getActivity().getComponentName().getClassName());
    }

    /**
     * 表示されているはずのアラートを保留とし、ステートのみ更新する.<br>
     *
     * <pre>
     * 表示アラートを決定するアプリケーションのメソッドは呼び出すことなく、ステートのみ更新する。
     * </pre>
     *
     * @param param StateがこもったParamSet
     */
    private void pendingAlertDialog(ParamSet param) {
        // Makes no application call. The alert is recorded so commitAlertDialog can show it later;
        // without ALERT_DIALOG the previous values stay.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            this.mState = alert.getString("STATE", null);
            this.mStateReason = alert.getString("STATE_REASON", null);
        }
    }

    /**
     * 保留されたアラートを再度表示する.<br>
     *
     * <pre>
     * 表示アラートを決定するアプリケーションのメソッドを呼び出す
     * STATE REASONが"addressbook_registration_screen"の場合、
     * displayAlertDialog()ではなくdisplayAddressbookRegist()を呼び出す。
     * </pre>
     */
    private void commitAlertDialog() {
        Logger.d(TAG, "commitAlertDialog()");
        // A held address-book notice is shown with displayAddressbookRegist. Anything else is
        // shown as an alert built from the stored mState and mStateReason.
        if (ADDRESSBOOK_REGISTRATION_SCREEN.equals(this.mStateReason)) {
            Logger.d(TAG, "displayAddressbookRegist()");
            mApplication.displayAddressbookRegist();
        } else {
            Bundle arg = getArguments();
            if (arg == null) {
                throw new NullPointerException("arg is null."); //$NON-NLS-1$
            }
            mApplication.displayAlertDialog(arg.getString(PARAM_APP_TYPE),
                    this.mState,
                    this.mStateReason);
        }
    }

    /**
     * アラートの保留をキャンセルし状態を初期化する.<br>
     */
    private void cancelAlertDialog() {
        // Only forgets the held values; nothing on screen is touched.
        this.mState = null;
        this.mStateReason = null;
    }

    /**
     * エラー状態かを判断する.
     *
     * @param param StateがこもったParamSet
     * @return 表示すべきアラートがあればtrue
     */
    private boolean isError(ParamSet param) {
        // True when an alert is present, its reason is not print_suspended, and STATE or
        // STATE_REASON is non-empty. Example: STATE "x" with no reason gives true; STATE "x" with
        // reason print_suspended gives false; both empty gives false.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            String state = alert.getString("STATE", null);
            String reason = alert.getString("STATE_REASON", null);
            if (!PRINT_SUSPENDED.equals(reason)
                    && (!TextUtils.isEmpty(state) || !TextUtils.isEmpty(reason))) {
                return true;
            }
        }
        return false;
    }

    /**
     * アドレス帳登録中かを判断する.<br>
     *
     * @param param StateがこもったParamSet
     * @return アドレス帳登録中であればtrue
     */
    private boolean isAddressbookRegist(ParamSet param) {
        Logger.d(TAG, "isAddressbookRegist()");
        // Only STATE_REASON matters here; STATE is ignored.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            String reason = alert.getString("STATE_REASON", null);
            if (ADDRESSBOOK_REGISTRATION_SCREEN.equals(reason)) {
                Logger.d(TAG, ":ret true");
                return true;
            }
        }
        Logger.d(TAG, ":ret false");
        return false;
    }

    /**
     * アラートがクリアされたかを判断する.
     *
     * @param param StateがこもったParamSet
     * @return クリアであればtrue
     */
    private boolean isClear(ParamSet param) {
        // Clear means STATE and STATE_REASON are both empty or null, or the reason is
        // print_suspended whatever the state. A missing ALERT_DIALOG is not a clear, so such an
        // event matches none of isError, isClear or isUpdate.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            String state = alert.getString("STATE", null);
            String reason = alert.getString("STATE_REASON", null);

            if ((TextUtils.isEmpty(state) && TextUtils.isEmpty(reason))
                    || PRINT_SUSPENDED.equals(reason)) {
                return true;
            }
        }
        return false;
    }

    /**
     * アラートを更新する必要があるかを判断する.
     *
     * <pre>
     *   更新されたアラート内容が現在のアラートと違えばtrue
     * </pre>
     *
     * @param param StateがこもったParamSet
     * @return trueの場合、アラートを更新する必要がある
     */
    private boolean isUpdate(ParamSet param) {
        // Uses null checks rather than emptiness, and compares against the remembered fields.
        // Example: with mState "a" and mStateReason null, an incoming STATE "a" with reason "b"
        // gives true, while an incoming pair equal to the remembered one gives false.
        ParamSet alert = param.getParamSet("ALERT_DIALOG");
        if (alert != null) {
            String state = alert.getString("STATE", null);
            String reason = alert.getString("STATE_REASON", null);

            if ((state != null || reason != null)
                    && !PRINT_SUSPENDED.equals(reason)
                    && (!TextUtils.equals(state, mState)
                            || !TextUtils.equals(reason, mStateReason))) {
                return true;
            }
        }
        return false;
    }

    /**
     * FGアプリが変化したかを判断する.<br>
     *
     * <pre>
     *   OWNER_RESULTが0の場合、FGアプリが変化したものとする.
     * </pre>
     *
     * @param param StateがこもったParamSet
     * @return trueの場合、FGアプリが変化した
     */
    private boolean isChangeForegroundApp(ParamSet param) {
        // A missing OWNER_RESULT reads as -9999, so only an explicit 0 counts as a foreground
        // change.
        int owner = param.getInt("OWNER_RESULT", -9999);
        return (owner == 0);
    }

    /**
     * 自アプリがFGであるかを判断する.<br>
     *
     * @return trueの場合、自アプリがFGである.
     */
    private boolean isForegroundApp() {
        // Without an app service this reports false, so RESUME holds an incoming alert in PENDING
        // instead of showing it.
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            SmartAppOwner owner = service.getAppOwner();
            if (owner.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * イベント処理を行う.
     *
     * @param event  イベント
     * @param param  イベントがもつパラメータ
     */
    private void procEvent(GenericId event, Object param) {
        try {
            // The state returned by procStateEvent replaces mLegacyState. A NoException is only
            // logged, and the previous state is kept because the assignment never happens.
            this.mLegacyState = (LegacyState) StateBase.StateUtils.procStateEvent(this, this.mLegacyState, event, param);
        } catch (NoException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

}
