/*
 * Defines fax-specific event IDs as a GenericId enum, together with string key constants and
 * nested types for event-related values. AddressRegistErrorType names where an address
 * registration failed. OperationState gives the operating status as the ints 0, 1 and 2. Ordinals
 * come from declaration order, so reordering the enum changes them.
 */
package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * SmartFax固有の SmartAppEventIdを定義.
 *
 */
public enum SmartFaxEventId implements GenericId {
	/** ジョブ予約通知. */
	FAX_EVENT_NOTIFY_JOB_RESERVE,
	/** FAX回線の状態変化. */
	EVENT_CHANGE_TELLINE_STATUS,
	/** 受信確認ダイアログ. */
	EVENT_RECIVE_CONFIRM_DIALOG,
	/** メール受信アラートダイアログ. */
	EVENT_RECIVE_EMAIL_ALERT_DIALOG,
	/** 利用制限エラー通知. */
	EVENT_NOTIFY_ERROR_AUTH_RESTRICTION,
	/** 動作状況の変化. */
	EVENT_CHANGE_OPERATION_STATE,
	/** アドレス追加時のエラーが発生したことを通知する.  */
	EVENT_NOTIFY_ERROR_ADDRESS_REGIST,
	/** アドレス登録が成功したことを通知する. */
	EVENT_NOTIFY_SUCCESS_ADDRESS_REGIST,
	/** レガシーへの切替が成功したことを通知する. */
	EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY,
	/** 回線が既に使用されている場合に発生する通知. */
	EVENT_NOTIFY_ERROR_LINE_ALREADY_USED,
	/** システムステータスがBUSYの場合.  */
	EVENT_NOTIFY_ERROR_SYSTEM_BUSY,
	/** 機能が利用できないことを通知するためのイベント. */
	EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE,
	/** 確認メッセージ表示イベント. */
	EVENT_CONFIRM_MSG,
	/** オートアラートタイマー通知. */
	EVENT_NOTIFY_AUTO_ALERT_TIMER,
	/** オートリセットアラートタイマー通知. */
	EVENT_NOTIFY_AUTO_RESET_ALERT_TIMER,
	/** リセットメニュー更新通知. */
	EVENT_NOTIFY_RESET_MENU_UPDATE,
	/** 受信ファイル操作権のチェック. */
	EVENT_NOTIFY_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS,
	/** ユーザカスタマイズの変更通知. */
	EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE,
	/** ユーザカスタマイズの設定変更時のエラー通知. */
	EVENT_NOTIFY_ERROR_USER_CUSTOMIZE,
	/** 並べ替えモード開始.  */
	EVENT_NOTIFY_SORT_MODE_ENTRY,
	/** 並べ替えモード終了. */
	EVENT_NOTIFY_SORT_MODE_EXIT;

	/** ジョブ終了確認. */
	public static final String PARAM_CONFIRM_JOBEND = "CONFIRM_JOBEND";
	/**
	 * The stored string is "EVENT_ID", not the constant's name, so any code that compares raw key
	 * strings must use "EVENT_ID".
	 */
	public static final String PARAM_NOTIFY_EVENT_ID = "EVENT_ID";
	/**
	 * "APP_STATE" is a separate key from "NOTIFY_APP_STATE" and "PRE_NOTIFY_APP_STATE" below, so
	 * all three can sit in the same ParamSet without overwriting each other.
	 */
	public static final String PARAM_APP_STATE = "APP_STATE";

	/** 現在のアプリ状態を通知する. */
	public static final String PARAM_NOTIFY_APP_STATE = "NOTIFY_APP_STATE";

	/** 前回のアプリ状態を通知する. */
	public static final String PARAM_PRE_NOTIFY_APP_STATE = "PRE_NOTIFY_APP_STATE";

	/**
	 * 動作状況.
	 */
	public static final String KEY_OPERATION_STATE = "OPERATION_STATE";

	/** アドレス追加エラー種別を通知する. */
    public static final String KEY_ADDRESS_REGIST_ERROR_TYPE = "KEY_ADDRESS_REGIST_ERROR_TYPE";

    /** 機能利用不可の追加情報を格納する. */
	public static final String KEY_ADDITIONAL_INFO = "ADDITIONAL_INFO";

	/** 機能利用不可エラーの時に登録したか否かを示す情報を格納する. */
	public static final String KEY_CREATE_BUT_NOT_SHOW_COUNT_MESSAGE = "CREATE_BUT_NOT_SHOW_COUNT_MESSAGE";

	/** メッセージID. */
	public static final String KEY_MSG_ID = "MSG_ID";

	/** ジョブ状態. */
	public static final String KEY_JOB_STATE = "JOB_STATE";

	/** ジョブエラー. */
	public static final String KEY_JOB_ERROR = "JOB_ERROR";

	/** カウント更新を行わない場合をtrueとする. */
	public static final String KEY_NOT_UPDATE_COUNT = "NOT_UPDATE_COUNT";

	/** アドレス追加エラー種別. */
	public enum AddressRegistErrorType {
	    /** コマンド失敗. */
	    COMMAND_ERROR,
	    /** アドレスAPI変更失敗. */
	    CHANGE_TO_LEGACY_ERROR,
	    /** アドレスAPIアプリ復帰失敗. */
	    RETURN_FROM_LEGACY_ERROR
	    }

	/** オペレーション動作状況. */
	public static class OperationState {
		/** 0:動作中. */
		public static final int OPERATION = 0;
		/** 1:非動作中. */
		public static final int NOT_OPERATION = 1;
		/** 2:非動作中(継続). */
		public static final int NOT_OPERATION_MORE = 2;
	}
}
