/*
 * Identifiers for UI events sent and received through UIManager, plus the string keys used in an
 * event's ParamSet. Implementing GenericId lets these constants be added to a UIEventFilter and
 * returned from SmartAppFragment.getActions. SmartAppFragment sends TRANSITION_ENTER,
 * TRANSITION_EXIT and CLOSE_DIALOG, and handles BACKPRESSED in its default table.
 */
package jp.co.velralio.advop.smartapp.ui;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * UIイベントID
 */
public enum UIEventId implements GenericId {
 UIEVENT_CLOSE_SCREEN, // 画面を閉じる
    /**
     * Sent by SmartAppFragment when its push-enter animation ends or is cancelled, or at once when
     * no animator is loaded, with the fragment under PARAM_FRAGMENT.
     */
    UIEVENT_TRANSITION_ENTER, // 遷移処理(エンター)
    /**
     * Sent by SmartAppFragment in the same way for the fragment that re-enters on a pop, so it
     * marks the end of a close transition.
     */
    UIEVENT_TRANSITION_EXIT, // 遷移処理(イグジット)
    UIEVENT_RESTORE_COMPLETED, // 画面復旧完了
    UIEVENT_SHOW_BASE_SETTING, // スキャンベース画面を表示する
    UIEVENT_RESET_BASE_SETTING, // スキャンベースのスキャン後の画面を初期化する
    UIEVENT_SHOW_DROPDOWN, // ドロップダウン
    UIEVENT_CLOSE_DROPDOWN, // ドロップダウン
    UIEVENT_HIDE_DROPDOWN,
    UIEVENT_RESTORE_DROPDOWN,
    UIEVENT_ISSHOW_DROPDOWN, // ドロップダウン表示中
    UIEVENT_SHOW_DRAWER, // ドロワー
    UIEVENT_SHOW_POPUPWINDOW, // ポップアップ
    UIEVENT_SHOW_POPUPWINDOW_COMPLETE, // ポップアップ表示完了

    UIEVENT_CLOSE_POPUPWINDOW, // ポップアップを閉じる

    UIEVENT_SHOW_DIALOG, // ダイアログを表示。
    /**
     * SmartAppFragment.closeDialogByTag sends one of these per tag, with the tag under
     * PARAM_FRAGMENT_TAG.
     */
    UIEVENT_CLOSE_DIALOG, // ダイアログを消す。
    UIEVENT_SHOW_BLUEDIALOG_2ND, // ダイアログを表示(ブルーダイアログ)。

    UIEVENT_SHOW_PROCESSING, // 処理中ダイアログ表示
    UIEVENT_CLOSE_PROCESSING, // 処理中ダイアログを消す。
    UIEVENT_CLICK_STOPBUTTON,
    UIEVENT_REQUEST_RESTART,
    UIEVENT_CALL_PROGRAM, // プログラム呼び出し

    UIEVENT_CONNECT_SERVICE, // サービスに接続・切断

    UIEVENT_ERROR_ADDRESSBOOK_REGIST, // 宛先登録エラー

    UIEVENT_DIALOG_BUTTON_ENABLE, // サインイン、OKボタン「押下可能」

    /**
     * The only action with a built-in handler in SmartAppFragment, which runs onBackPressed only
     * on the fragment passed under PARAM_FRAGMENT.
     */
    UIEVENT_BACKPRESSED,// 戻るボタン押下
    UIEVENT_OPTION_MENU_PRESSED,
    UIEVENT_DISPLAY_HOME, // Light Station Activity中のアプリの場合に、ホームボタン押下となった場合に発行されるイベント
    UIEVENT_INQUIRE_USER_WAIT, // アプリにユーザ待ちか確認する
    UIEVENT_CHANGE_STATE, // アプリ状態変化を通知する
    UIEVENT_APP_RESET_OPERATION,// アプリの操作をリセットする。
    UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, // 原稿サイズ不明2行表示の強制クローズ。
    UIEVENT_CHECK_REMAINING_MESSAGE,
    UIEVENT_CHANGED_LEGACY, // レガシーアプリ切り替え
    UIEVENT_CLEAR_USERCODE, // ユーザーコードクリア
    UIEVENT_DIALOG_IS_ALL_CLOSED, // アプリ系ダイアログが全て閉じたことを通知するイベント
    UIEVENT_ALLJOBSTOP_CANCEL_ACCEPTED,// 全ジョブ停止時にジョブがキャンセルされたことを受け付け画面へ通知するイベント
    UIEVENT_UPDATE_HISTORY_SETTING, // 履歴に登録する設定の作成をアップデートする
    UIEVENT_CLOSE_HISTORY_SCREEN,
    UIVENT_CALL_ONE_TOUCH_JOBSETTING, // One Touchのジョブトレイからジョブ設定に遷移
    UIEVENT_CHANGE_AUTH_STATE,
    UIEVENT_MENU_UPDATE;

    /**
     * Holds a fragment instance; SmartAppFragment compares it by identity for back-press and puts
     * itself here in transition events.
     */
    public final static String PARAM_FRAGMENT = "FRAGMENT";

    public final static String PARAM_SHOW_MINI = "SHOW_MINI";
    public final static String PARAM_APPSTARTED = "APPSTARTED";

    public final static String PARAM_FORCE = "FORCE";
    public final static String PARAM_PROGRAM_NO = "PROGRAM_NO";
    public final static String PARAM_BUNDLE = "PARAM_BUNDLE";

    public final static String PARAM_DIALOG = "DIALOG";
    public final static String PARAM_DIALOG_FRAGMENT = "DIALOG_FRAGMENT";
    public final static String PARAM_ALERT_DIALOG = "ALERT_DIALOG";
    /**
     * Holds a single tag string per event, as closeDialogByTag sends it.
     */
    public final static String PARAM_FRAGMENT_TAG = "FRAGMENT_TAG";
    public final static String PARAM_FRAGMENT_ALLOW_STATELOSS = "FRAGMENT_ALLOW_STATELOSS";

    public final static String PARAM_DIALOG_MESSAGE_ID = "DIALOG_MESSAGE_ID";
    public final static String PARAM_TRANSPARENT = "TRANSPARENT";

    public final static String PARAM_RESULT_MORE = "PARAM_RESULT_MORE";

    public final static String PARAM_POPUPMODE = "POPUPMODE";
    public enum PopupMode {
        AUTO_SLIDE, POPUP_ALWAYS
    };

    public final static String PARAM_2LINE = "2LINE";

    public final static String PARAM_DIALOG_BUTTON = "DIALOG_BUTTON";

    public final static String PARAM_ERROR_CODE = "error_code";
    public final static String PARAM_SAVE_DIALOGSTATE = "SAVE_DIALOGSTATE";

    public final static String PARAM_STATE = "STATE";

    public final static String PARAM_STATE_REASON = "STATE_REASON";
    public final static String PARAM_RESET_REASON = "RESET_REASON";
    public final static String PARAM_IS_ANIMATION = "IS_ANIMATION";

    public final static String PARAM_RESULT = "RESULT";
}
