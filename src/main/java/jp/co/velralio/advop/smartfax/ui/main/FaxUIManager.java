/*
 * Declares the fax-specific UI manager contract on top of UIManager. It holds tags for the
 * fragments and message dialogs the fax screens show, destination-type codes and permission sets.
 * It also declares operations for the floating island, waiting messages, the reset menu,
 * telephone-line status and the on-hook data holders. Being an interface, every field is
 * implicitly public, static and final, including those written without modifiers.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;

public interface FaxUIManager extends UIManager {
	/** タグ(FaxOperation中のFragmentに付与するTag)*/
	public final static String TAG_FRAGMENT_ADDRESSBOOK_CAPTION = "FRAGMENT_ADDRESSBOOK_CAPTION";
	public final static String TAG_FRAGMENT_ADDRESSBOOK = "FRAGMENT_ADDRESSBOOK";
	public final static String TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER = "TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER";
	public final static String TAG_FRAGMENT_ADDRESS_CONFIRM_SEND = "FRAGMENT_ADDRESS_CONFIRM_SEND";
    public final static String TAG_FAX_PROCESSING_FRAGMENT = "FAX_PROCESSING_FRAGMENT";

	//画面上でFaxを受信しないよう制御する文字列
	public static final String TAG_FRAGMENT_ONHOOK = "FRAGMENT_ONHOOK";

	public final static String TAG_MESSAGE_WARNING = "MESSAGE_WARNING";
	public final static String TAG_MESSAGE_FATAL = "MESSAGE_FATAL";
	public final static String TAG_MESSAGE_LOADING = "MESSAGE_LOADING";
	public final static String TAG_MESSAGE_PROCESSING = "MESSAGE_PROCESSING";
	public final static String TAG_MESSAGE_APP_NOT_BOOT = "MESSAGE_APP_NOT_BOOT";
	public final static String TAG_MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR = "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR";
	/**
	 * Several tags keep the TAG_ prefix inside their value, such as this one,
	 * TAG_MESSAGE_AUTH_DIALOG and TAG_MESSAGE_BY_JOB_NOTIFY, while most drop it. Use the constant
	 * rather than retyping the string.
	 */
	public final static String TAG_MESSAGE_AUTH_ERROR = "TAG_MESSAGE_AUTH_ERROR";
	public final static String TAG_MESSAGE_RESETTING = "MESSAGE_RESETTING";
	public static final String TAG_MESSAGE_FAX_LINKERROR = "MESSAGE_FAX_LINKERROR";
	/** TCL ジョブの中断確認メッセージ*/
	public final static String TAG_MESSAGE_FAX_LINK_JOBERROR = "MESSAGE_FAX_LINK_JOBERROR";
	public final static String TAG_MESSAGE_AUTH_DIALOG = "TAG_MESSAGE_AUTH_DIALOG";
	/** MESSAGE_OK 型の通知メッセージ*/
	public final static String TAG_MESSAGE_NOTIFICATION = "MESSAGE_NOTIFICATION";
	/** FaxOperationの設定不備で出るエラー*/
	public static final String TAG_MESSAGE_MATCHINE_SETTING = "MESSAGE_MATCHINE_SETTING";
	public static final String TAG_MESSAGE_ERROR = "MESSAGE_ERROR";

	/** SmartDelivery 入力チェック エラーダイアログ*/
	public static final String TAG_MESSAGE_INPUT_ERROR = "MESSAGE_INPUT_ERROR";


	/**[SmartDelivery] ユーザー確認メッセージ*/
	public final static String TAG_MESSAGE_USER_CONFIRM = "MESSAGE_USER_CONFIRM";

	public final static String TAG_MESSAGE_BY_JOB_NOTIFY = "TAG_MESSAGE_BY_JOB_NOTIFY";
	// アプリケーションからの任意のタイミングでの通知
	public static final String TAG_MESSAGE_BY_APP_NOTIFY = "TAG_MESSAGE_BY_APP_NOTIFY";

	public static final String TAG_MESSAGE_2LINE = "MESSAGE_2LINE";
	/**カスタム対応*/
	public static final String TAG_MESSAGE_2LINE_CUSTOM = "MESSAGE_2LINE_CUSTOM";
	public static final String TAG_MESSAGE_2LINE_JOB = "MESSAGE_2LINE_JOB";

	// リスト紙出力中/送信待ち中の待機中ドキュメントリスト 種類
	final static String TAG_MESSAGE_JOB_STATUS = "MESSAGE_JOB_STATUS";

	/**
	 * This array lists 19 of the message tags. TAG_MESSAGE_2LINE, TAG_MESSAGE_2LINE_JOB and
	 * TAG_MESSAGE_JOB_STATUS are absent, while TAG_MESSAGE_2LINE_CUSTOM is included. A new message
	 * tag that should be handled with the others must be added here too.
	 */
	final static String[] MESSAGE_TAGS = {
		TAG_MESSAGE_FATAL,
		TAG_MESSAGE_APP_NOT_BOOT,
		TAG_MESSAGE_LOADING,
		TAG_MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR,
		TAG_MESSAGE_AUTH_ERROR,
		TAG_MESSAGE_FAX_LINKERROR,
		TAG_MESSAGE_FAX_LINK_JOBERROR,
		TAG_MESSAGE_AUTH_DIALOG,
		TAG_MESSAGE_NOTIFICATION,
		TAG_MESSAGE_MATCHINE_SETTING,
		TAG_MESSAGE_ERROR,
		TAG_MESSAGE_WARNING,
		TAG_MESSAGE_INPUT_ERROR,
		TAG_MESSAGE_USER_CONFIRM,
		TAG_MESSAGE_BY_JOB_NOTIFY,
		TAG_MESSAGE_BY_APP_NOTIFY,
		TAG_MESSAGE_RESETTING,
		TAG_MESSAGE_PROCESSING,
		TAG_MESSAGE_2LINE_CUSTOM,
		};

	final static String TAG_FRAGMENT_ADDRESS_REENTER = "TAG_FRAGMENT_ADDRESS_REENTER";

	/** 宛先確認、送信前の宛先編集*/
	final static String TAG_FRAGMENT_CONFIRM_SEND_ADDRESS_EDIT = "TAG_FRAGMENT_CONFIRM_SEND_ADDRESS_EDIT";
	final static String TAG_FRAGMENT_ADDRESS_EDIT = "TAG_FRAGMENT_ADDRESS_EDIT";

	/** Fax特有のアドレス帳*/
	public final static String TAG_FRAGMENT_ADDRESS = "FRAGMENT_ADDRESS";


	/** 宛先種別（戻り値用) */
	public final static int DESTTYPE_NORMAL = 0;			//通常送信
	/**
	 * The destination codes are 0 for normal sending and 1 for a transfer file. The negative value
	 * -1 keeps the no-kind case apart from both valid codes.
	 */
	public final static int DESTTYPE_STANBYFILE = 1;		//転送ファイル
	public final static int DESTTYPE_UNKOWN = -1;			// 不正：種別無し



	/**送信設定Floating Island設定　*/
	public void setFloatingIslandType(FaxUIEventId.FloatingIslandType islandType, Fragment caller);
	public SmartFaxService getFaxService();
	public int canUseBackButton(Fragment fg);
	public void close2lineMessageCustom();


    DateUtil getDateUtil();

    void showPleaseWaitInProcessingDestinations();

    /** スキャナー用　リソース取得失敗時にエラーで使うWaitingメッセージ */
	void showPleaseWaitInCountDownTimeUp();
	/** スキャナー用　リソース取得失敗時にエラーで使うWaitingメッセージ */
	void closePleaseWaitInCountDownTimeUp();

	/** Waitingメッセージ表示 */
	void showPleaseWait();
	/** Waitingメッセージ非表示 */
	void closePleaseWait();

	/** 識別子付きのWaitingメッセージ表示 */
	void showPleaseWait(String id);
    void showPleaseWaitGettingConfig();
    void closePleaseWaitGettingConfig();
	/** 識別子付きのWaitingメッセージ非表示 */
	void closePleaseWait(String id);

	void showPleaseWaitInLegacySwitching();
    void closePleaseWaitInLegacySwitching();

	/**
	 * This set holds the single string MACHINE_ADMIN_PERMISSION, added by an instance initializer
	 * of an anonymous HashSet subclass. PERMISSION_USER_ONLY below is an empty set created with
	 * initial capacity 0.
	 */
	Set<String> PERMISSTION_USER_OR_MACHINE_ADMIN = new HashSet<String>() {
		{ add( "MACHINE_ADMIN_PERMISSION" ); }
	};
	Set<String> PERMISSION_USER_ONLY = new HashSet<>(0) ;
	/* applicationManagerのFaxPermissionに依存。
	 * 共通的な処理（Fax/Scan　ともに共通だが、システムパーミッション等には依存しないもの）でValidateを実行。
	*/
	public boolean isFaxAvailable(Set<String> permissions);

    boolean isManualPrintAvailable();

    /**
     * This takes the same type as FaxUIEventId's RESETMENU_ALL, RESETMENU_RESETONLY and
     * RESETMENU_NONE, so those ready-made sets can be passed directly.
     */
    void setResetMenu(Set<FaxUIEventId.ResetMenuType> types);

    /**
     * This getter matches setReceiveTelLineStatusChange below by name and boolean type.
     */
    boolean isReceiveTelLineStatusChange();

    void sendTelLineStateChangeEvent();

    void setReceiveTelLineStatusChange(boolean receiveTelLineStatusChange);

    String getCurTelLineStatus();


	/**
	 * These are three resets, one each for the on-hook handset job, destination and setting data
	 * holders. Each reports its outcome as a boolean.
	 */
	boolean resetOnhookHandsetJobDataHolder();
	boolean resetOnhookHandsetFaxDestDataHolder();
	boolean resetOnhookHandsetFaxSettingDataHolder();

}
