/*
 * Defines the command ids that a SmartAppCommand carries as its GenericId, plus two small value
 * enums and the string keys used to read and write entries in a command's params and results
 * ParamSet. Receivers compare a command against these constants by identity (==), as
 * SmartAppDispInfo does in its state transitions. The keys pair with particular commands in that
 * class: REQUEST_APPSTART results are read with KEY_OWNER_RESULT,
 * REQUEST_CHANGE_ENABLE_BACK_BUTTON and REQUEST_APPSTART params with KEY_ENABLE_BACK_BUTTON, and
 * REQUEST_ALLJOBSTOP_CONTROL params with KEY_ALLJOBSTOP_COMMAND.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * Implementing GenericId lets these constants sit in Set<GenericId> filters and travel wherever
 * any command or event id is accepted. Enum constants are single instances, so == comparison is
 * exact. A receiver reacts to a new constant only once it is added to that receiver's filter sets
 * and branches.
 */
public enum SmartAppCmdId implements GenericId {

	/**
	 * アプリ起動
	 */
	REQUEST_APPSTART,

	/**
	 * アプリ起動準備 (event list)
	 */
	REQUEST_PRE_APPSTART,

	/**
	 * アプリ停止
	 */
	REQUEST_APPSTOP,

	/**
	 * アプリ強制終了
	 */
	REQUEST_APPEXIT,

	/**
	 * ジョブ開始 (event list)
	 */
	REQUEST_JOB_START,

	/**
	 * ジョブキャンセル (event list)
	 */
	REQUEST_JOB_CANCEL,

	/**
	 * ジョブ継続 (event list)
	 */
	REQUEST_JOB_CONTINUE,

	/**
	 * ジョブ完了 (event list)
	 */
	REQUEST_JOB_END,

	/**
	 * 認証状態変更
	 */
	REQUEST_CHANGE_AUTHENTICATION,

	/**
	 * OSからのアプリ状態変更要求
	 */
	REQUEST_JOB_OPERATION,

	/**
	 * 本体の全ジョブTOPに戻る要求
	 */
	REQUEST_JOB_USER_ACTION,

	/**
	 * ジョブエンドの可否確認
	 */
	CONFIRM_JOB_END,

	/**
	 * 個人アドレス帳リスト取得
	 */
	REQUEST_GET_ADDRESS,

	/**
	 * 送信アイテム情報取得
	 */
	REQUEST_GET_ADDRESS_ENTRYID,

	/**
	 * 個人アドレス帳のキーワード検索
	 */
	REQUEST_SEARCH_ADDRESS,

	/**
	 * LDAP検索
	 */
	REQUEST_GET_LDAP,
	/**
	 * Has no doc comment of its own; the LDAP search comment above belongs to REQUEST_GET_LDAP. It
	 * is a separate constant, so code that tests for REQUEST_GET_LDAP does not match this one, and
	 * the reverse.
	 */
	REQUEST_SEARCH_LDAP,

	/**
	 * 送信結果取得
	 */
	REQUEST_GET_SENT_RESULT,

	/**
	 * 送信キャンセル
	 */
	REQUEST_SENT_CANCEL,

	/**
	 * 送信結果印刷
	 */
	REQUEST_PRINT_SENT_RESULT,

	/**
	 * デフォルト値セット(event list)
	 */
	REQUEST_DEFAULT_SET,

	/**
	 * スクリプトデフォルトリセット
	 */
	REQUEST_DEFAULT_RESET,

	/**
	 * アプリ情報読み込み
	 */
	REQUEST_LOAD_APPINFO,

	/**
	 * アプリ情報再読み込み
	 */
	REQUEST_RELOAD_APPINFO,

	/**
	 * アドレス帳登録完了通知
	 */
	REQUEST_ADDRESSBOOK_REGIST,

	/**
	 * 保護コードの確認
	 */
	REQUEST_CHECK_PROTECT_CODE,

	/**
	 * LDAPの情報を取得
	 */
	REQUEST_GET_LDAP_PROPERTY,

	/**
	 * 同報登録されている個人アドレス帳を取得
	 */
	REQUEST_GET_GROUPADDRESS,

	/**
	 * アプリ側での全ジョブストップの表示制御
	 */
	REQUEST_ALLJOBSTOP_CONTROL,

	/**
	 * 本体側サービス起動要求
	 */
	REQUEST_SERVICE_BOOT,

	/**
	 * プログラム一括全変更回数の確認<br>
	 * (プログラム画面)
	 */
	REQUEST_CHECK_ALL_CHANGENUM,

	/**
	 * 認証ユーザ表示情報のための登録開始を知らせる
	 */
	REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO,

	/**
	 * 認証ユーザ表示情報のための登録終了を知らせる
	 */
	REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO,

	/**
	 * 認証デバイスユーザ情報表示
	 */
	REQUEST_DISP_AUTH_DEVICE_INFO,

	/**
	 * 認証デバイスユーザ情報非表示
	 */
	REQUEST_HIDE_AUTH_DEVICE_INFO,

	/**
	 * 認証デバイスユーザ情報削除
	 */
	REQUEST_DELETE_USER_DEVICE_INFO,

	/**
	 * 履歴一覧取得
	 */
	REQUEST_GET_HISTORY_LIST,
	
	/**
	 * お気に入り登録(jobList or History)
	 */
	REQUEST_REGIST_FAVORITE_JOB,

	/**
	 * 履歴ID指定履歴取得
	 */
	REQUEST_GET_HISTORY,
	
	/**
	 * 履歴更新
	 */
	REQUEST_UPDATE_HISTORY,
	
	/**
	 * ワンタッチ更新
	 */
	REQUEST_UPDATE_ONETOUCH_SETTING,

	/**
	 * カスタム画面 画面表示
	 */
	REQUEST_START_CUSTOM,

	/**
	 * カスタム画面 保存
	 */
	REQUEST_SAVE_CUSTOM,

	/**
	 * カスタム画面 キャンセル
	 */
	REQUEST_CANCEL_CUSTOM,

	/**
	 * カスタム画面 リセット
	 */
	REQUEST_RESET_CUSTOM,

	/**
	 * カスタム画面 標準設定
	 */
	REQUEST_DEFAULT_CUSTOM,

	/**
	 * 戻るボタン有効/無効変更
	 */
	REQUEST_CHANGE_ENABLE_BACK_BUTTON;
	
	/**
	 * Value stored under KEY_ALLJOBSTOP_COMMAND in a REQUEST_ALLJOBSTOP_CONTROL command's params.
	 * SmartAppDispInfo casts that entry straight to this type, so any other type stored there
	 * fails with a ClassCastException. There, only JOBLIST has an effect: it sets the job-list
	 * flag that keeps the panel in the foreground.
	 */
	public enum AllJobCommand {
		/** 再開 */
		CONTINUE,
		
		/** ジョブ一覧表示 */
		JOBLIST,
		
		/** キャンセル */
		CANCEL,
	}
	
	/**
	 * Plain constants with no fields, so they carry no message text. KEY_ERROR_MESSAGE and
	 * KEY_ERROR_REASON below are separate keys.
	 */
	public enum ErrorReason {
		/** システムビジーエラー */
		SYSTEM_BUSY_ERROR,
		/** 権限がありません */
		PERMISSION_DENIED,
		/** データがみつかりません */
		NOT_FOUND,
		/** 選択エラー */
		SELECT_ERR,
		/** 内部エラー */
		INTERNAL_ERROR
	}
	
	/** 結果(Param) */
	public static final String KEY_RESULT					= "RESULT";
	
	/** ジョブリスト取得結果用(Param) */
	public static final String KEY_ENTRY_LIST				= "ENTRY_LIST";

	/** エントリ取得結果用(Param) */
	public static final String KEY_ENTRYID_LIST				= "ENTRYID_LIST";
	/**
	 * Shares the entry-retrieval comment above with KEY_ENTRYID_LIST but names a single id rather
	 * than the list. Keys are plain strings, so two constants with the same text would collide in
	 * one ParamSet; every key here has distinct text. KEY_ALLJOBSTOP_COMMAND's text keeps a KEY_
	 * prefix unlike the others, so look it up through the constant rather than a typed-out string.
	 */
	public static final String KEY_ENTRYID					= "ENTRYID";
	
	/** エントリ登録結果用(Param) */
	public static final String KEY_CHECK_ENTRY_ID			= "CHECK_ENTRY_ID";

	/** 権限確認結果用(Param) */
	public static final String KEY_AUTH_RESULT				= "AUTH_RESULT";

	/** アプリ起動可否確認結果 */
	public static final String KEY_APPAUTH_RESULT			= "APPAUTH_RESULT";

	/** アプリの表示状態確認結果 */
	public static final String KEY_APPSTATE_RESULT			= "APPSTATE_RESULT";

	/** アプリ情報取得結果 */
	public static final String KEY_APPINFO_RESULT			= "APPINFO_RESULT";

	/** プログラム読み込み結果 */
	public static final String KEY_LOAD_PROGRAM_RESULT		= "LOAD_PROGRAM_RESULT";

	/** 履歴読み込み結果 */
	public static final String KEY_LOAD_HISTORY_RESULT	= "LOAD_HISTORY_RESULT";
	
	/** サービス起動結果 */
	public static final String KEY_BOOT_PARAMS				= "BOOT_PARAMS";
	
	/** プログラム一括全変更回数の確認結果 */
	public static final String KEY_PROGRAM_ALL_CHANGENUM_RESULT	= "PROGRAM_ALL_CHANGENUM_RESULT";

	/** シャットダウン状態 */
	public static final String KEY_SHUTDOWN_READY			= "SHUTDOWN_READY";

	/** プロテクトコード確認結果用(Param) */
	public static final String KEY_CHECK_RESULT				= "CHECK_RESULT";
	
	/** リトライジョブ結果 */
	public static final String KEY_RESTART_JOB_RESULT ="RESTART_JOB_RESULT";
	
	/** パネル情報 */
	public static final String KEY_PANEL_INFO = "PANEL_INFO";

	/** 選択されたパネル情報 */
	public static final String KEY_SELECTED_PANEL_INFO = "SELECTED_PANEL_INFO";

	/** LDAP属性情報 */
	public static final String KEY_LDAP_SERVER_INFO = "LDAP_SERVER_INFO";

	/** LDAP属性情報 */
	public static final String KEY_LDAP_PROPERTY_MAP = "LDAP_PROPERTY_MAP";

	/** LDAP情報 */
	public static final String KEY_LDAP_MAP = "LDAP_MAP";

	/** LDAP検索情報 */
	public static final String KEY_LDAP_SEARCH_MAP = "LDAP_SEARCH_MAP";

	/** LDAP検索エントリー数指定 */
	public static final String KEY_LDAP_ENTRIES_FILTER = "LDAP_ENTRIES_FILTER";

	/** LDAP検索条件フィルタ */
	public static final String KEY_LDAP_SEARCH_CONDITIONS = "LDAP_SEARCH_CONDITIONS";

	/** エラーメッセージ */
	public static final String KEY_ERROR_MESSAGE = "ERROR_MESSAGE";

	/** エラー理由 */
	public static final String KEY_ERROR_REASON = "ERROR_REASON";

	/** 同報登録されている個人アドレス帳情報 */
	public static final String KEY_GROUPADDRESS = "GROUPADDRESS";

	/** 本体側全ジョブストップの制御 */
	public static final String KEY_ALLJOBSTOP_COMMAND = "KEY_ALLJOBSTOP_COMMAND";

	/** 環境設定情報 */
	public static final String KEY_CONFIG_CHANGE_SETTING = "CONFIG_CHANGE_SETTING";

	/** 認証成功したユーザコード(Param) */
	public static final String KEY_USER_CODE = "USER_CODE";
	/** 認証が成功したユーザがアプリケーションのオーナー権限を持つかどうかの判定 */
	public static final String KEY_OWNER_RESULT = "OWNER_RESULT";

	/** マニュアルアプリから画面表示要求 */
	public static final String KEY_APPLICATION_DISPLAY = "APPLICATION_DISPLAY";

	/** パネルをクリアするかどうかの判断 */
	public static final String KEY_IS_CLEAR_PANEL_INFO = "IS_CLEAR_PANEL_INFO";

	/** 呼び出したコマンドがプリファレンスを更新したかどうか */
	public static final String KEY_IS_FAVORITE = "IS_FAVORITE";
	
	/** 履歴を一意に表すID */
	public static final String KEY_HISTORY_ID = "HISTORY_ID";
	
	/** 戻るキーの有効/無効 */
	public static final String KEY_ENABLE_BACK_BUTTON = "ENABLE_BACK_BUTTON";
}
