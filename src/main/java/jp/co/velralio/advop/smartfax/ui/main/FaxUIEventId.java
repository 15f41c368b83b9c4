/*
 * Defines the fax screens' UI event identifiers as the constants of one enum that implements
 * GenericId, so each event can be passed wherever that interface is expected. Next to the events
 * it holds the string keys under which event parameters are stored. It also holds small nested
 * enums whose values travel under some of those keys: the floating-island display type, the
 * add-address source and option, the keypad action and the S/MIME validation case. Three
 * unmodifiable ResetMenuType sets give ready-made choices of which reset-menu buttons to show.
 * Every member is a constant, so nothing here holds changing state.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * The constants are declared in one list, so each ordinal follows source order. Inserting or
 * moving a constant shifts the ordinal of every constant after it. That matters to anything that
 * compares, sorts or stores these values by ordinal, and to EnumSet iteration order.
 */
public enum FaxUIEventId implements GenericId {
	// ヘッダーの削除ボタン
	UIEVENT_DELETE_DEST_ITEM,
	// ヘッダーの閉じるボタン
	UIEVENT_CLICK_APP_FINISH,
	// アプリケーション情報の変更イベント
	UIEVENT_CHANGE_APPINFO,

	// Job状態によるステータスバーの更新
	UIEVENT_UPDATE_JOB_SETTING,
	// 送信予約時刻の表示更新
	UIEVENT_UPDATE_SEND_TIME_SETTING,
	// 宛先追加ボタンの表示更新
	UIEVENT_UPDATE_ADD_ADDRESS_BTN_SETTING,

	// スタートボタン
	UIEVENT_CLICK_STARTBUTTON,
	// リセットボタン
	UIEVENT_CLICK_RESETBUTTON,
	// 続けるボタン
	UIEVENT_CLICK_CONTINUE,
	// メモリ送信へ変更する
	UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
	// アドレスブックの１行メッセージで、サブメニューを持つ場合のサブメニュー以外の領域をクリック
	UIEVENT_CLICK_CANCEL,
	// 終了ボタン
	UIEVENT_CLICK_END,
	// ﾌﾟﾚﾋﾞｭｰ付きコピー開始
	UIEVENT_CLICK_STARTBUTTON_PREVIEW,

	//キーパッド表示・非表示
	UIEVENT_SHOW_KEYPAD, UIEVENT_CLOSE_KEYPAD,UIEVENT_CLOSE_KEYPAD_NOANIMATION,
	//キーパッドのイベント通知
	UIEVENT_KEYPAD_EVENT,UIEVENT_KEYPAD_FEEDBACK,UIEVENT_KEYPAD_EVENT_FROM_EXTERNAL_KEYBOARD,

	//アドレスブック表示
	UIEVENT_SHOW_ADDRESSBOOK,
	//アドレスブック更新（名寄せチェックed）
	UIEVENT_UPDATE_ADDRESSBOOK,
	//アドレスブックのパターン展開
	UIEVENT_SET_ADDRESSBOOK_CAPTION,

	//アドレス追加（連続登録）
	UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,

	//floatingIsland更新ラッチ
	UIEVENT_UPDATE_FLOATING_ISLAND,

	//送信元選択時のアドレスブックパターン表示
	UIEVENT_SET_ADDRESSBOOK_CAPTION_SENDER,

	// Usage１段目の停止ボタン
	UIEVENT_CLICK_OWNER_STOPBUTTON,
	/**
	 * Alertを全て閉じる。
	 */
	UIEVENT_CLOSE_ALL_DIALOG,
	// メッセージの閉じるボタンイベント
	UIEVENT_FLOATING_ISLAND_VISIBILITY,

	// Fragmentの変更時の処理
	UIEVENT_BACK_DEVICE_SELECT,
	// ドロップダウンリストを閉じるボタン
	UIEVENT_CLOSE_DROPDOWNLIST,
	// 宛先確認ポップアップを戻るボタン
	UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP,
	// 宛先確認ポップアップを閉じるボタン
	UIEVENT_CLOSE_ADDRESS_CONFIRMATION_POPUP,
	// リセットボタン
	UIEVENT_FAX_RESET_OPERATION,


	UIEVENT_CLEAR_AUTH_INFO,
	// Deleteフライングジョブ
	UIEVENT_START_EDIT_MODE,
	//Deleteフライングジョブ
	UIEVENT_CHANGE_EDIT_MODE,

	/** カスタムアイコン：カスタムアイコン関連Event*/
	UIEVENT_SHOW_DEFAULT,
	/**
	 * Like UIEVENT_SHOW_DEFAULT, this constant and the five after it form the custom-icon event
	 * group. The Javadoc above attaches only to UIEVENT_SHOW_DEFAULT, so these constants carry no
	 * documentation of their own.
	 */
	UIEVENT_SHOW_JOB_ERROR_LAYOUT,
	UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL,
	UIEVENT_REFRESH_LAYOUT,
	UIEVENT_CLICK_SAVE_CUSTOMIZE,
	UIEVENT_CLICK_CANCEL_CUSTOMIZE,
	UIEVENT_CLICK_RESET_CUSTOMIZE,

	/** カスタムアイコン  カスタム時のエラー表示画面*/
	UIEVENT_CLICK_ERROR_CONFIRM_CUSTOMIZE,

	// ドラッグアンドドロップ.
	UIEVENT_ACTION_DRAG_DROP,

	//custom_stateを更新
	UIEVENT_UPDATE_CUSTOM_STATE,
	//ソートモードの入退場処理
	UIEVENT_SORT_MODE_ENTRY_OR_EXIT,


	/**送信待ちファイルのフローティングアイランド選択*/
	UIEVENT_SELECT_SENDING_DOCUMENT_FLOATING_ISLAND,
	/**送信待ちファイルのフローティングアイランド非選択*/
	UIEVENT_UNSELECT_SENDING_DOCUMENT_FLOATING_ISLAND,

	/**送信待ちファイルのファイル情報更新*/
	UIEVENT_UPDATE_SENDING_DOCUMENT,
	/**送信待ちファイルの詳細表示*/
	UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_START,
	/**
	 * The trailing comment describes this constant. The Javadoc above belongs to
	 * UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_START, and the two are separate constants with
	 * neighbouring ordinals.
	 */
	UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_END, //再送待ちファイルの詳細表示

	// 送信待ち文書の詳細情報表示イベント
	UIEVENT_UPDATE_VIEW_CONF_DETAIL_SENDING,
	// 送信待ち中の文書が無い場合
	UIEVENT_NO_SENDING_DOCUMENT,
	// リスト紙出力ボタン
	UIEVENT_PUSH_LIST_PRINT_BTN,
	// 送信停止ボタン
	UIEVENT_PUSH_SEND_STOP_BTN,
	// 印刷ボタン
	UIEVENT_PUSH_PRINT_BTN,
	// 両面設定
	UIEVENT_PUSH_PRINT_ON_TWOSIDES,
	// 送信文書宛先削除
	UIEVENT_PUSH_SEND_DOC_ADDRESS_DEL,
	// 送信文書宛先全削除
	UIEVENT_PUSH_SEND_DOC_ADDRESS_ALL_DEL,
	// 送信文書宛先編集
	UIEVENT_PUSH_SEND_DOC_ADDRESS_EDIT,
	/**
	 * This is separate from UIEVENT_PUSH_SEND_DOC_ADDRESS_EDIT just above, even though the
	 * comments match. A handler written for one of them does not receive the other.
	 */
	UIEVENT_SEND_DOC_ADDRESS_EDIT,	// 送信文書宛先編集
	UIEVENT_SEND_DOC_ADDRESS_ADD,	// 送信文書宛先追加後の指定
	UIEVENT_SEND_DOC_VIEW_ADDRESS_ADD_BTN,	// 送信文書宛先追加ボタン表示
	UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT,	// 送信文書宛先編集不可イベント
	UIEVENT_SEND_DOC_UPDATE_ADDRESS_INFO,	// 送信文書宛先情報更新イベント
	UIEVENT_SEND_DOC_EDIT_ADDRESS_INFO,	// 送信文書宛先編集イベント
	// 転送待ちファイルのアドレスブック
	UIEVENT_UPDATE_STANBYFILE_ADDRESSBOOK,
	// 転送待ちファイルのアドレスブックへのパターン展開
	UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK,
	// ListPrint 指定
	UIEVENT_PUSH_LISTPRINT_BTN,
	//リスト情報の要求
	UIEVENT_REQUEST_LIST_INFO,
	// Fax送信結果宛先追加イベント
	UIEVENT_SEND_DOC_UPDATE_SMTP,

	// アダプタ接続エラー関連
	// アダプタ接続エラーアラート閉じる
	UIEVENT_FAX_LINK_ERROR_CLOSE,
	// アダプタ接続エラーアラートリトライ
	UIEVENT_FAX_LINK_ERROR_RETRY,

	// Print journal per user printing Confirm action dialog
	UIEVENT_SHOW_PRINT_JOURNAL_PER_USER_CONFIRM_DIALOG,

	//宛先追加
	UIEVENT_ADD_ADDRESS_FROM_HISTORY,
	/**
	 * Together with UIEVENT_ADD_ADDRESS_FROM_HISTORY, these constants form the add-destination
	 * group under the comment above. UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK is declared separately,
	 * earlier in the list.
	 */
	UIEVENT_ADD_ADDRESS_FROM_LDAP,
	UIEVENT_ADD_ADDRESS_AFTER_CONFIRM,
	UIEVENT_DESELECT_ADD_DESTINATION,

	UIEVENT_SET_ADDRESS_MODE,
	//FCODE ﾊﾟｰｿﾅﾙﾎﾞｯｸｽ選択画面へ
	UEVENT_CLICK_STARTBUTTON_FCODE_PERSONAL_BOX,
	//FCODE ﾊﾟｰｿﾅﾙﾎﾞｯｸｽ選択画面でﾎﾞｯｸｽを選択した
	UIEVENT_SELECTED_FCODE_PERSONAL_BOX,
	/**サブメニュー再表示*/
	UIEVENT_VISIBLE_RESET_SUBMENU,
	//FaxManualReceiveDialogを表示
	UIEVENT_CLICK_MANUAL_FAX_RECEIVE,
	//オプション　手動メール受信
	UIEVENT_CLICK_MANUAL_EMAIL_RECEIVE,
	//FCODE受信ボックス操作画面へ遷移
	UIEVENT_SELECTED_FCODE_INFORMATION_BOX,
	//FCODE受信ボックス操作画面で印刷ボタン
	UEVENT_CLICK_STARTBUTTON_FCODE_INFORMATION_BOX_PRINT,
	//FCODE受信ボックス操作画面で保存ボタン
	UEVENT_CLICK_STARTBUTTON_FCODE_INFORMATION_BOX_STORE,
	//FCODE受信ボックス操作画面で削除ボタン
	UEVENT_CLICK_DELETEBUTTON_FCODE_INFORMATION_BOX_PRINT,

	//情報を更新するメッセージ
	UIEVENT_CHANGE_COUNTER,
	//AlertとMessage以外のFragmentを表示しているかをApplication::setShowFragmentUIUpdate()へ通知する
	UIEVENT_NOTIFY_SHOW_FRAGMENT,
	//LDAPのプロパティ取得完了
	UIEVENT_GET_LDAP_PROPERTY_END,
	//LDAP検索完了
	UIEVENT_SEARCH_LDAP_END,
	// 見開き設定画面を表示する
	UIEVENT_SHOW_SPREAD_CARD,

	// 原稿サイズ変更メッセージ
	UIEVENT_ORIGINAL_MESSAGE,
	// 検索Fragmentを閉じる（アニメーション無し
	UIEVENT_CLOSE_SEARCH_COMPONENT,

	UIEVENT_DEFAULT_SETTING,
	UIEVENT_FACTORY_SETTING,
	// 読み出しFragmentを呼び出す
	UIEVENT_CONTINUE_CALL_PROGRAM,
	// 編集画面へ再表示する
	UIEVENT_SHOW_EDIT_PROGRAM,
	// 新規登録画面を表示する
	UIEVENT_SHOW_REGIST_PROGRAM,
	// プログラム選択画面->設定変更画面へ差し戻すEvent
	UIEVENT_SHOW_PROGRAM_AFTER_ALL_CHANGE,

	/** S/MIME関連*/
	// 証明書・暗号化チェック
	UIEVENT_VALIDATE_SMIME,

	/** 蓄積受信ファイル */
	// 新着FAXを仮に追加する（アイランド）
	UIEVENT_UPDATE_STORED_RECEPTION_FILE,
	// 新着FAXを即時反映する（アイランド）
	UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT,
	// 蓄積受信状態のリスト表示を切り替えるときにUIEVENTを送信する。
	// ListFragmentでis2Pane判定を行う。
	UIEVENT_NOTYFY_STORED_LIST,
	// 蓄積受信文書のスタートボタンを押下する
	UEVENT_CLICK_STARTBUTTON_STORED_RECEPTION_FILE,
	// 蓄積受信文書のリセットボタンを押下する
	UEVENT_CLICK_DELETEBUTTON_STORED_RECEPTION_FILE,

	/** 認証関連*/
	// 認証アラートを表示する
	UIEVENT_SHOW_AUTH_DIALOG,
	// 認証アラートを閉じる
	UIEVENT_CLOSE_AUTH_DIALOG,
	// 認証チェック｛AuthServiceManager::notifyAuthUser()｝から呼ばれる
	UIEVENT_AUTH_CHECK,
	// 装置設定エラーの表示
	UIEVENT_SHOW_DEVICE_DIALOG,
	// 認証、装置情報設定でステータスバー等の更新
	UIEVENT_REFLESH_AUTH_DEVICE_DISPINFO,
	// 送信時のユーザコード認証失敗後の再入力
	UIEVENT_RETRY_USER_CODE_INPUT,

	// 宛先リスト表示更新用
	UIEVENT_CHECK_ADDRESS_LIST_VISIBLE,
	//方式選択
	UIEVENT_CHANGE_DESTINATION_SETTING,
	//選択方式ボタンと宛先選択画面の表示設定
	UIEVENT_CHANGE_DIRECT_INPUT_STATE,
	//ﾌﾟﾛｸﾞﾚｽﾊﾞｰ表示（ﾎﾞﾀﾝ操作不可）
	UIEVENT_SHOW_LOADING,
	//ﾌﾟﾛｸﾞﾚｽﾊﾞｰ非表示（ﾎﾞﾀﾝ操作許可）
	UIEVENT_HIDE_LOADING,

	//adapterのlink状態変更イベントを通知する。
	UIEVENT_FAX_LINK_ERROR,

	/** 外部からの起動要求*/
	UIEVENT_REQUEST_APPSTART,
	/** 全停止確認画面（キャンセル）*/
	UIEVENT_ALLJOBSTOP_CANCEL,
	/** 全停止確認画面（ジョブ一覧へ戻る）*/
	UIEVENT_ALLJOBSTOP_JOBLIST,
	/** 全停止確認画面（続ける）*/
	UIEVENT_ALLJOBSTOP_CONTINUE,
	/** 待ち系ジョブ停止*/
	UIEVENT_JOBSTOP_TXWAIT_LIST,

	/** アドレスソート UIEvent*/
	UIEVENT_ADDRESS_SORT,
	/**RE-ENTER ユーザコード再入力ダイアログを閉じる*/
	UIEVENT_CLOSE_RE_ENTER,
	/*リエントリーダイアログを再描画*/
	UIEVENT_UPDATE_RE_ENTER_COUNT,
	/**HARDKEYEVENTのシステム通知*/
	UIEVENT_NOTIFY_HARD_KEY_EVENT,
	/**入力タイプが変わった時の数値のチェック*/
	UIEVENT_UPDATE_KYEPAD_SETTING,

	/**DocumentAdapterから蓄積文書へのアクセスできるか通知*/
	UIEVENT_NOTIFY_STORED_DOC_ACCESS,

	/** [SmartDelivery] UIEvent for pulldown close. */
	UIEVENT_CLOSE_PULLDOWN,
	/** [SmartDelivery] UIEvent for pulldown open check. */
	UIEVENT_CHECK_OPEN_PULLDOWN,
	/** [SmartDelivery] UIEvent for stanbyfile operation. */
	UIEVENT_STANBYFILE_OPERATION,

	/** End job remaining time Event */
	UIEVENT_END_JOB_REMAINING_TIME,
	/** Cannot print now Event*/
	UIEVENT_CAN_NOT_PRINT_NOW;

	//以下パラメータのキー

	/***
	 * アナログポーリング用
	 */
	/**ポーリング相手の端末情報*/
	public final static String PARAM_PANEL_ARRAY = "PANEL_ARRAY";
	/**現在のポーリング相手の端末情報*/
	public final static String PARAM_CUR_STRICT_DEVICE = "PANEL_CUR_STRICT_DEVICE";
	/** 押したボタン*/
	public final static String PARAM_CURRENT = "CURRENT";
	/** 名前*/
	public static final String ADDRESS_NAME = "ADDRESS_NAME";


	/* プリセット用に追加 */
	public final static String PARAM_BOX_ID = "BOX_ID";
	/**
	 * In this block each key string equals the constant's name with any PARAM_ prefix dropped; for
	 * example PARAM_BOX_PASSWORD maps to BOX_PASSWORD. The pattern does not hold everywhere:
	 * PARAM_CUR_STRICT_DEVICE maps to PANEL_CUR_STRICT_DEVICE, and PARAM_RE_ENTER_COUNT and
	 * PARAM_VALIDATE_SMIME_ERROR_CODE keep their prefix. Copy the literal value rather than
	 * deriving it from the name.
	 */
	public final static String PARAM_BOX_PASSWORD = "BOX_PASSWORD";
	public final static String PARAM_SEND_SETTING = "SEND_SETTING";
	public final static String FILE_NUMBER = "FILE_NUMBER";
	public static final String PARAM_EVENT_ID = "EVENT_ID";

	/**宛先の種別*/
	public final static String PARAM_DESTINATION_KIND = "DESTINATION_KIND";
	/**
	 * These constants carry only the key string, not the type of the value stored under it. The
	 * sender and the receiver of an event must agree on that type.
	 */
	public final static String PARAM_INIT_TAG = "INIT_TAG";
	//全てのリセットボタンを表示
	public static final Set<ResetMenuType> RESETMENU_ALL = Collections.unmodifiableSet(EnumSet.allOf(ResetMenuType.class));
	//リセットボタン以外のボタンを非表示
	public static final Set<ResetMenuType> RESETMENU_RESETONLY = Collections.unmodifiableSet(EnumSet.of(ResetMenuType.RESET_BUTTON));
	//全てのリセットボタンを非表示
	public static final Set<ResetMenuType> RESETMENU_NONE = Collections.unmodifiableSet(EnumSet.noneOf(ResetMenuType.class));

	//Floating Islandの表示タイプ用パラメタ
	public enum FloatingIslandType {
		/** HOMEと同じFloatingIsland */
		FLOAT_TOP,
		/** 送信設定用FloatingIsland */
		FLOAT_SENDSETTING,
		/** 「宛先の確認」ボタンを表示。⇒押したらFLOAT_CONFIRM_DIRECTイベントを送信すること */
		FLOAT_CONFIRM_ADDRESS,
		/** スタートボタンのみのFloatingIsland */
		FLOAT_CUSTOM,
		/** FloatingIslandを非表示にする */
		FLOAT_HIDE
	};

	/**
	 * RESETMENU_ALL above is built with EnumSet.allOf over this enum, so a constant added here
	 * joins RESETMENU_ALL with no further change. RESETMENU_RESETONLY keeps only RESET_BUTTON, and
	 * RESETMENU_NONE stays empty.
	 */
	public enum ResetMenuType{
		RESET_BUTTON,
		SUBMENU1_BUTTON,
		SUBMENU2_BUTTON
	};






	public final static String PARAM_MODE = "MODE";

	//AddressBookURI生成時のキー
	public final static String PARAM_ADDRESSBOOK_TAG = "ADDRESSBOOK_TAG";
	/**
	 * The singular and list forms of the address-book tag use separate keys. A value stored under
	 * PARAM_ADDRESSBOOK_TAG is not found under PARAM_ADDRESSBOOK_TAGLIST.
	 */
	public final static String PARAM_ADDRESSBOOK_TAGLIST = "ADDRESSBOOK_TAGLIST";
	public final static String PARAM_ADDRESSBOOK_ENTRIES = "ADDRESSBOOK_ENTRIES";
	public final static String PARAM_ENTRY_ID = "ENTRY_ID";

	//LDAPURI生成時のキー
	public final static String PARAM_LDAP_ENTRIES = "LDAP_ENTRIES";

 	//宛先追加時のタイプ
	public final static String PARAM_ADD_ADDRESS_TYPE_VISIBLE = "ADD_ADDRESS_TYPE_VISIBLE";
	public final static String PARAM_ADD_ADDRESS_TYPE_ENABLED = "ADD_ADDRESS_TYPE_ENABLED";
	/**
	 * This enum has six values whose ordinals follow the order below, from MANUAL at 0 to
	 * REGIST_ADDRESSBOOK at 5.
	 */
	public enum AddAddressType {
		MANUAL,				//手入力による追加
		ADDRESSBOOK,		//アドレス帳からの追加
		HISTORY,			//履歴からの追加
		SEARCH_ADDRESSBOOK, //宛先追加時の名称検索（検索結果からの追加）
		REMAINING_INFO,		//グローバルアドレス帳からの追加
		REGIST_ADDRESSBOOK	//アドレス帳へ登録
	}
	//宛先追加時のオプション
	public final static String PARAM_ADD_ADDRESS_OPTION = "ADD_ADDRESS_OPTION";
	/**
	 * DRY_RUN checks without adding. DUP_REMOVE and DUP_IGNORE differ only when the new address is
	 * a duplicate: the older entry is removed, or the new one is not added.
	 */
	public enum AddAddressOption {
		DRY_RUN,		//チェックのみ、追加しない
		DUP_REMOVE,		//重複している場合:古いほうを削除(重複入力チェックを行わない場合、追加時は常にこのオプション値)
		DUP_IGNORE		//重複している場合:追加しない
	}

	//キーボード関連の設定
	public enum KeypadAction {
		NEXT,   //次入力 または 確認画面へ
		DONE,   //完了
		KEYBOARD    //キーパッドの表示・非表示切り替え
	}
	public final static String PARAM_BACKGROUND = "BACKGROUND";
	public final static String PARAM_RESULT = "RESULT";
	public final static String PARAM_KEY_EVENT = "KEY_EVENT";
	public final static String PARAM_KEY_CODE = "KEY_CODE";
	public final static String PARAM_KEY_EVENT_IGNORE = "KEY_EVENT_IGNORE";
	public final static String PARAM_TARGET_VIEW = "TARGET_VIEW";
	public final static String PARAM_INPUT_TEXT = "INPUT_TEXT";
	public final static String PARAM_ACK_BUZZER = "ACK_BUZZER";

	/**
	 * PARAM_MIN, PARAM_MAX and PARAM_INCREMENT are three separate keys. How their values relate to
	 * each other is up to the code that sets them.
	 */
	public final static String PARAM_TOP_FRAGMENT_TAG = "TOP_FRAGMENT_TAG";
	public final static String PARAM_MIN = "MIN";
	public final static String PARAM_MAX = "MAX";
	public final static String PARAM_INCREMENT = "INCREMENT";

	//送信設定
	public final static String PARAM_RESET_MENU = "RESET_MENU";

	//first_display_point
	public final static String PARAM_ICON_LAYOUT_INFO_LIST = "ICON_LAYOUT_INFO_LIST";

	//SmartSDK authProcessing
	public final static String PARAM_RECEIVE_DIALOG = "RECEIVE_DIALOG";

	//ScanToXXX対応
 	public final static String DESTINATION_KIND_DETAIL = "DESTINATION_KIND_DETAIL";
 	/**
 	 * The DELETE_ keys are separate strings from DESTINATION_KIND_DETAIL and ADDRESS_NAME. A
 	 * deleted destination's kind and name can therefore sit beside another destination's kind and
 	 * name without overwriting them.
 	 */
 	public final static String DELETE_DESTINATION_KIND_DETAIL = "DELETE_DESTINATION_KIND_DETAIL";
 	public final static String DELETE_ADDRESS_NAME = "DELETE_ADDRESS_NAME";

 	// FROMへアドレスを追加
 	public final static String PARAM_ACTION = "ACTION";

 	// SearchComponent
 	public final static String PARAM_CLOSE_PULLDOWN_ONLY = "CLOSE_PULLDOWN_ONLY";

	// RE-ENTER
 	public final static String PARAM_RE_ENTER_COUNT = "PARAM_RE_ENTER_COUNT";

	public final static String PARAM_NO_ANIMATION = "NO_ANIMATION";

    // IA5違反 宛先追加
    public final static String ORIGINAL_MSG_KEY = "ORIGINAL_MSG";

    public final static String PARAM_SPREAD_CARD = "SPREAD_CARD";
    public final static String PARAM_SPREAD_CARD_PARENTVIEW = "SPREAD_CARD_PARENTVIEW";
    public final static String PARAM_SPREAD_CARD_SLIDE_TYPE = "SPREAD_CARD_SLIDE_TYPE";
    public final static String PARAM_IS_OPEN_PULLDOWN = "IS_OPEN_PULLDOWN";
    public final static String PARAM_FAX_LINK_ERROR_INFO = "FAX_LINK_ERROR_INFO";

 	// EventHandlerBase.registerReceiver 戻り引数Actionキー
 	public static final String IS_BACK_KEY = "IS_BACK_KEY";



	/**
	 * S/MIME関連
	 */
	/** S/MIMEの種類*/
	public final static String PARAM_VALIDATE_SMIME_TYPE = "VALIDATE_SMIME_TYPE";
	/** S/MIMEキー*/
	public final static String PARAM_VALIDATE_SMIME_ERROR_CODE = "PARAM_VALIDATE_SMIME_ERROR_CODE";
	/** S/MIMEの種別*/
	public static enum ValidateSMIMEType {
		/**
		 * ValidateSMIMEType has six values. The blank line separates the three e-mail result cases
		 * from the program-call and job-start cases.
		 */
		SELECTED_EMAIL_TRANSMISSION_RESULT,	// 従来「宛先の確認」選択時の証明書 ⇒手差しへ
		SELECTED_EMAIL_TRANSMISSION_RESULT_GROUP, // 従来「グループ宛先の確認」選択時の証明書 ⇒グループへ
		ENABLED_EMAIL_SENDRESULT, // 従来「E-mail/送信」選択時 ⇒個別宛先　設定変更へ

		CALL_PROGRAM, //プログラム呼び出し時の証明書 ⇒プログラム選択へ
		CALL_PROGRAM_GROUP, // グループプログラム呼出し時の証明書 ⇒プログラム選択へ
		START_JOB // 送信開始時の証明書
	};

	/** S/MIMEの値*/
	public final static String PARAM_VALIDATE_TYPE = "VALIDATE_TYPE";

	/** 選択された保存・数字打刻対象のファイル件数*/
	public final static String PARAM_COUNT = "COUNT";

	/** 選択された保存・数字打刻対象*/
	public final static String FILE_NUMBER_INFO = "FILE_NUMBER_INFO";

	/**画面更新用
	 * 現在デバイスが保持しているStatus情報の取得用キー
	 */
	public final static String PRINT_ON_TWOSIDES = "PRINT_ON_TWOSIDES";
	public final static String PAGE_COUNT = "PAGE_COUNT";
	public final static String STATUS = "STATUS";
	/**
	 * This holds the same string as PRINT_ON_TWOSIDES above, so both constants name one entry.
	 * Either can read a value written with the other.
	 */
	public final static String PARAM_PRINT_ON_TWOSIDES = "PRINT_ON_TWOSIDES";
	public final static String PARAM_VISIBLE = "VISIBLE";

	//リスト紙出力中/送信待ち中の待機ドキュメント種類キー
	public final static String STANDBY_DOCKIND = "STANDBY_DOCKIND";
}
