/*
 * Defines the fax-specific command IDs as a GenericId enum, together with string constants that
 * name keys and status values exchanged with those commands. Nested classes group related values:
 * manual e-mail receive status and its error details, receive-dialog types, standby-file
 * operations, and telephone line states. TelLineStatus adds static predicates that classify a
 * line-state string; they compare with the constant first, so a null status gives false instead of
 * an exception. Enum order is the only thing that sets each command's ordinal, so inserting a
 * value in the middle shifts the ordinals of every later value.
 */
package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * SmartFax固有のコマンドIDを定義した列挙型.
 *
 */
public enum SmartFaxCmdId implements GenericId {
	/** 最近使用したアドレスリスト取得要求. */
	REQUEST_GET_RECENT_DESTINATIONS,
	/** 送信待機ファイル一覧更新要求. */
	REQUEST_UPDATE_TX_STANBY_FILE_LIST,
	/** 送信待機ファイルの送信時間設定要求. */
	REQUEST_SET_TX_SEND_TIME_OF_STANBY_FILE,
	/** 送信待機ファイル送信要求. */
	REQUEST_SEND_TX_STANBY_FILE,
	/** ファクス送信待機ファイル削除要求. */
	REQUEST_DELETE_TX_STANBY_FILE,
	/** ファクス送信待機ファイル連絡先一覧更新要求. */
	REQUEST_UPDATE_TX_STANBY_FILE_ADDRESS_LIST,
	/** ファクス送信待機ファイル連絡先取得要求. */
	REQUEST_GET_TX_STANBY_FILE_ADDRESS_LIST,
	/** ファクス送信待機ファイル連絡先追加要求. */
	REQUEST_ADD_TX_STANBY_FILE_ADDRESS,
	/** ファクス送信待機ファイル連絡先編集要求. */
	REQUEST_EDIT_TX_STANBY_FILE_ADDRESS,
	/** ファクス送信待機ファイル連絡先削除要求. */
	REQUEST_DELETE_TX_STANBY_FILE_ADDRESS,
	/** ファクス送信待機ファイルロック要求. */
	REQUEST_LOCK_TX_STANBY_FILE,
	/** ファクス送信待機ファイルロック解除要求. */
	REQUEST_UNLOCK_TX_STANBY_FILE,
	/** Fax機能環境設定要求. */
	REQUEST_SET_FAX_CONFIGURATION,
	/** Fax機能環境取得要求. */
	REQUEST_GET_FAX_CONFIGURATION,
	/** ファクス手動受信要求. */
	REQUEST_MANUAL_FAX_RECEIVE,
	/** メール手動受信要求. */
	REQUEST_MANUAL_EMAIL_RECEIVE,
	/** 回線状態を変更する. */
	REQUEST_CHANGE_TELLINESTATE,
	/** オンフック音量設定要求. */
	REQUEST_CHANGE_ONHOOK_VOLUME,
	/** ダイヤル番号送信要求. */
	REQUEST_SEND_DIAL_NUMBER,
	/** BOX情報リスト取得要求. */
	REQUEST_GET_FCODE_PERSONAL_BOX,
	/** メモリーロックID確認要求. */
	REQUEST_CHECK_PRINT_MEMORY_LOCK_ID,
	/** ロックファイル存在確認要求. */
	REQUEST_CHECK_EXIST_PRINT_MEMORY_LOCK_FILE,
	/** F-Code個人ボックスのパスワード確認要求. */
	REQUEST_CHECK_FCODE_PERSONAL_BOX_PASSWORD,
	/** 送信結果ログファイル取得要求. */
	REQUEST_GET_SEND_RESULT_LOG,
	/** 受信結果ログファイル取得要求. */
	REQUEST_GET_RECEIVE_RESULT_LOG,
	/** 送信履歴照合結果要求. */
	REQUEST_VALIDATE_SEND_RESULT_CERTIFICATION,
	/** 復帰した受信ファイル一覧更新要求. */
	REQUEST_UPDATE_RESTORED_RECEPTION_FILE_LIST,
	/** 復帰した受信ファイル削除要求. */
	REQUEST_DELETE_RESTORED_RECEPTION_FILE,
	/** イメージ取得要求. */
	REQUEST_GET_IMAGE,
	/** ユーザー操作通知要求. */
	REQUEST_NOTIFY_USER_ACTION,
	/** ファクス共有ファイルアクセス制限確認要求. */
	REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS,
	/** ファイルロックの要求. */
	REQUEST_FILE_LOCK_STORED_DOC,
	/** ファイルロック解除の要求. */
	REQUEST_FILE_UNLOCK_STORED_DOC,
	/** 複数ファイルロック解除要求. */
	REQUEST_FILE_UNLOCK_STORED_DOC_MULTIPLE,
	/** 機能利用可能か否かの情報の一覧を取得. */
	REQUEST_GET_FUNCTIONS_INFO,
	/** 待機ファイルの確認要求. */
	REQUEST_VALIDATE_STANBYFILE;

	/**
	 * 手動受信のステータス.
	 */
	public static class ManualEmailReceiveStatus {
		/** 新規メールの受信あり. */
		public static final String RECEIVED_NEW_EMAIL = "received_new_email";
		/** 新規メールなし. */
		public static final String RECEIVED_NO_NEW_EMAIL = "received_no_new_email";
		/** メール受信中. */
		public static final String EMAIL_RECEPTION = "email_reception";
		/** メール受信時にエラーが発生. */
		public static final String EMAIL_RECEPTION_ERROR = "email_reception_error";
	}

	/**
	 * 手動受信のステータス詳細.
	 */
	public static class ManualEmailReceiveStatusDetail {
		/** 接続エラー. */
		public static final String ERR_CONNECT = "err_connect";
		/** タイムアウトエラー. */
		public static final String ERR_TIMEOUT = "err_timeout";
		/** 認証エラー. */
		public static final String ERR_AUTH = "err_auth";
		/** 一時的なエラー. */
		public static final String ERR_TMP = "err_tmp";
		/** それ以外のエラー. */
		public static final String ERR_ETC = "err_etc";
	}

	/** メール受信状態. */
	public static final String KEY_MAIL_RECEIVE_STATE = "MAIL_RECEIVE_STATE";

	/** メール受信状態詳細. */
	public static final String KEY_MAIL_RECEIVE_STATE_DETAIL = "MAIL_RECEIVE_STATE_DETAIL";

	/** 回線状態. */
	public static final String KEY_TELLINE_STATE = "TELLINE_STATE";

	/**
	 * パスワード.
	 */
	public static final String KEY_PARAM_PASSWORD = "PARAM_PASSWORD";

	/**
	 * 結果.
	 */
	public static final String KEY_RESULT = "RESULT";

	/**
	 * ファイルキー.
	 */
	public static final String KEY_PARAM_FILE_KEY = "FILE_KEY";

	/**
	 * 取得開始オフセット.
	 */
	public static final String KEY_PARAM_GET_OFFSET = "GET_OFFSET";

	/**
	 * ユーザー操作.
	 */
	public static final String KEY_USER_ACTION = "USER_ACTION";

	/**
	 * ユーザー操作メッセージ.
	 */
	public static final String KEY_USER_ACTION_MESSAGE = "USER_ACTION_MESSAGE";

	/**
	 * ファイル番号.
	 */
	public static final String KEY_FILE_NUMBER= "FILE_NUMBER";

	/**
	 * 受信通知画面を定義.
	 */
	public enum ReceiveDialogType{
		/** Fax受信通知画面. */
		FAX,
		/** メール受信通知画面. */
		MAIL
	}

	/**
	 * 取得件数.
	 */
	public static final String KEY_PARAM_GET_NUM = "GET_NUM";

	/** 受信結果データ. */
	public static final String KEY_RECEIVE_RESULT_DATA = "RECEIVE_RESULT_DATA";
	/** メッセージ詳細. */
	public static final String KEY_MESSAGE_DETAILS = "MESSAGE_DETAILS";
	/** 送信結果データ. */
	public static final String KEY_SEND_RESULT_DATA = "SEND_RESULT_DATA";
	/** 宛先種別. */
	public static final String KEY_DEST_KIND = "DEST_KIND";
	/** ダイヤル番号. */
	public static final String KEY_DIAL_NUMBER = "DIAL_NUMBER";


	/** ファクスリンクエラー. */
	public static final String KEY_FAX_LINK_ERROR="FAX_LINK_ERROR";
	/** ファクスリンクエラー情報. */
	public static final String KEY_FAX_LINK_ERROR_INFO="FAX_LINK_ERROR_INFO";


	/**
	 * エントリID.
	 */
	public static final String KEY_ENTRY_ID = "ENTRY_ID";

	/**
	 * 受信照合失敗時の通知ダイアログで表示する理由.
	 */
	public static final String KEY_CERTIFICATE_VALIDATE_REASON = "CERTIFICATE_VALIDATE_REASON";
	/**
	 * 受信照合失敗時の通知ダイアログの表示有無を定義する.
	 */
	public static final String KEY_CERTIFICATE_VALIDATE_RESULT = "CERTIFICATE_VALIDATE_RESULT";

	/**
	 * 送信待機ファイルの送信時間設定.
	 */
	public static final String KEY_SEND_TIME = "SEND_TIME";
	/**
	 * メール受信件数.
	 */
	public static final String KEY_MAIL_RECEIVE_NUM = "MAIL_RECEIVE_NUM";

	/**
	 * ファイルID.
	 */
	public static final String KEY_PARAM_FILE_ID = "FILE_ID";

	/**
	 * ユーザーが操作した蓄積文書のファイルID.
	 */
	public static final String KEY_STORED_DOC_USER_OPERATED_FILE_ID = "STORED_DOC_USER_OPERATED_FILE_ID";

	/**
	 * 蓄積文書のユーザーアクセス.
	 */
	public static final String KEY_STORED_DOC_USER_ACCESS = "STORED_DOC_USER_ACCESS";

	/** ボックスID. */
	public static final String KEY_PARAM_BOX_ID = "PARAM_BOX_ID";

	/** 待機ファイル操作内容. */
	public static final String PARAM_STANBYFILE_OPERATION = "STANBYFILE_OPERATION";
	/** 待機ファイル操作内容一覧. */
	public enum StandbyFileOperation{
		/** プリント. */
		PRINT,
		/** 送信停止. */
		SEND_STOP
	}

	/** APIで返すエラーのErrors. */
	public static final String KEY_ERRORS = "ERRORS";

	/** 受信確認ダイアログ. */
	public static final String KEY_RECEIVE_COMFIRM_DIALOG = "RECEIVE_COMFIRM_DIALOG";

	/** 送信時刻指定を含めるか否か. */
	public static final String KEY_INCLUDE_SEND_LATER_TIME = "INCLUDE_SEND_LATER_TIME";

	/**
	 * 取得件数.
	 */
	public static final String KEY_NUM = "NUM";

	/**
	 * 最近使用したアドレス情報の取得開始オフセットが入る
	 */
	public static final String KEY_OFFSET = "OFFSET";

	 /** オンフック音量. */
	public static final String KEY_ONHOOK_VOLUME = "ONHOOK_VOLUME";

	/** ID指定. */
	public static final String KEY_PARAM_ID = "PARAM_ID";

	/** 期限付きエントリID番号. */
	public static final String KEY_EXPIRATION_ENTRY_ID_NUMBER = "EXPIRATION_ENTRY_ID_NUMBER";

	/** ページ番号. */
	public static final String KEY_PARAM_PAGE_NO = "PAGE_NO";

	/** 有効か否か. */
	public static final String KEY_IS_ENABLED = "IS_ENABLED";

	/** アドレスID. */
	public static final String KEY_ADDRESS_ID = "ADDRESS_ID";
	/** アドレス追加リスト. */
	public static final String KEY_ADD_ADDRESS_LIST = "ADD_ADDRESS_LIST";
	/** アドレス編集リスト. */
	public static final String KEY_EDIT_ADDRESS_LIST = "EDIT_ADDRESS_LIST";
	/** アドレスリスト. */
	public static final String KEY_GET_ADDRESS_LIST = "GET_ADDRESS_LIST";
	/** アドレス数. */
	public static final String KEY_ADDRESS_COUNT= "ADDRESS_COUNT";
	/** 最近使用した宛先. */
	public static final String KEY_RECENT_DESTS = "RECENT_DESTS";
	/** 送信待機ファイルを編集した連絡先のキー名. */
	public static final String KEY_STANBY_DOC_EDIT_FAX_ADDRESS = "STANBY_DOC_EDIT_FAX_ADDRESS";
	/** 送信待機ファイルを編集したSMTPのキー名. */
	public static final String KEY_STANBY_DOC_EDIT_SMTP = "STANBY_DOC_EDIT_SMTP";
	/** 送信待機ファイルを編集した回線設定のキー名. */
	public static final String KEY_STANBY_DOC_EDIT_LINE = "STANBY_DOC_EDIT_LINE";
	/** 送信待機ファイルの連絡先の件数. */
	public static final String KEY_STANBY_DOC_ADDRESS_COUNT = "STANBY_DOC_ADDRESS_COUNT";

	/** ボックス情報. */
	public static final String KEY_BOX_INFO = "BOX_INFO";

	/**
	 * 期限が最も近いエントリ.
	 */
	public static final String KEY_NEAREST_EXPIRATION_ENTRY = "NEAREST_EXPIRATION_ENTRY";

	/**
	 * 期限が最も近い時刻.
	 */
	public static final String KEY_NEAREST_EXPIRATION_TIME = "NEAREST_EXPIRATION_TIME";

	/**
	 * 自動印刷禁止設定 : G3-1.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G31 = "PROHIBIT_AUTO_PRINT_SETTINGS_G31";

	/**
	 * 自動印刷禁止設定 : G3-2.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G32 = "PROHIBIT_AUTO_PRINT_SETTINGS_G32";

	/**
	 * 自動印刷禁止設定 : G3-3.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G33 = "PROHIBIT_AUTO_PRINT_SETTINGS_G33";

	/**
	 * 自動印刷禁止設定 : 共通.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_GENERAL = "PROHIBIT_AUTO_PRINT_SETTINGS_GENERAL";

	/**
	 * 自動印刷禁止設定 : IFAX.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_IFAX = "PROHIBIT_AUTO_PRINT_SETTINGS_IFAX";

	/**
	 * 自動印刷禁止設定 : IPファクス.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_IPFAX = "PROHIBIT_AUTO_PRINT_SETTINGS_IPFAX";

	/**
	 * 自動印刷禁止設定 : ISDN.
	 */
	public static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_ISDN = "PROHIBIT_AUTO_PRINT_SETTINGS_ISDN";

	/**
	 * 回線状態.
	 */
	public static class TelLineStatus {
		/** アイドル状態. */
		public static final String IDLE = "idle";
		/** Hand set Dial Mode:送受話器による通話状態、ダイヤル受付状態. */
		public static final String HANDSET_DIAL_MODE = "handset_dial_mode";
		/** On-hook Dial Mode :オンフック通話状態、ダイヤル受付状態. */
		public static final String ONHOOK_DIAL_MODE = "onhook_dial_mode";
		/** 不明. */
		public static final String UNKNOWN = "unknown";

		/**
		 * 使用中か判定する.
		 *
		 * @param status
		 *            回線状態
		 * @return 使用中時にtrue
		 */
		public static boolean isOnhookHandset(String status) {
			// True for either dial mode, so this is the union of isOnhook and isHandset. "idle",
			// "unknown", null and any unrecognised string all return false.
			if (ONHOOK_DIAL_MODE.equals(status) || HANDSET_DIAL_MODE.equals(status)) {
				// Reached for "onhook_dial_mode" or "handset_dial_mode".
				return true;
			}
			// "unknown" returns false here, and isIdleLine also returns false for it. A caller
			// that tests "not idle" will therefore treat an unknown line as busy, while one that
			// tests this method will treat it as free.
			return false;
		}

		/**
		 * オンフック使用か判定する.
		 *
		 * @param status
		 *            回線状態
		 * @return オンフック使用時にtrue
		 */
		public static boolean isOnhook(String status) {
			// Exact, case-sensitive match: "ONHOOK_DIAL_MODE" in upper case does not match and
			// returns false.
			if (ONHOOK_DIAL_MODE.equals(status)) {
				return true;
			}
			// Handset mode also returns false here, even though isOnhookHandset counts it as in
			// use.
			return false;
		}

		/**
		 * 送受話器での使用か判定する.
		 *
		 * @param status
		 *            回線状態
		 * @return 送受話器での使用時にtrue
		 */
		public static boolean isHandset(String status) {
			// Matches only "handset_dial_mode"; on-hook dial mode is handled by isOnhook.
			if (HANDSET_DIAL_MODE.equals(status)) {
				return true;
			}
			// Any other value, including null, falls through to false.
			return false;
		}

		/**
		 * アイドル状態か判定する.
		 *
		 * @param status
		 *            回線状態
		 * @return アイドル状態時にtrue
		 */
		public static boolean isIdleLine(String status) {
			// Matches only "idle". Because the constant is the receiver of equals, a null status
			// returns false rather than throwing.
			if (IDLE.equals(status)) {
				return true;
			}
			// Every non-idle value lands here, including "unknown", which none of the four
			// predicates reports as true.
			return false;
		}
	}
}
