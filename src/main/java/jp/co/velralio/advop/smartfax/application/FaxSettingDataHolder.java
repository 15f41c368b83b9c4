/*
 * Keeps a fax job's options in three layers: the values the device reports it supports, the
 * defaults stored in SharedPreferences, and the current selections. init or reInit loads the
 * supported values from a FaxService, rebuilds the defaults from preferences, then either resets
 * the selections or adjusts them to what is supported. updateSettingData imports a map of
 * selections, while createSettingData and applyToRequestAttributeSet export them; getDefaultData
 * and setDefaultData move the defaults in and out. Every field is guarded by one lock object, and
 * nested synchronized calls on it work because Java monitors are reentrant. The send-later flag is
 * mirrored into the job holder's exclusive setting, and address entry ids are resolved through the
 * application's destination holder.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailSendItem;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.CommunicationResultReport;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxHeaderPrint;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.SendLater;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StandardMessage;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.DateElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * FAX通信設定値を管理するHolderクラス
 */
public class FaxSettingDataHolder extends JobSettingDataHolder {
	/** Log tag */
	public static String TAG = "SF:AP:FaxStDtHldr";

	// ------------------   各種Keyの定義   -------------------------------------
	/** 後で送信 */
	public static final String KEY_SEND_LATER = "sendLater";
	/** 後で送信 設定時刻 */
	public static final String KEY_SEND_LATER_TIME = "sendLaterTime";
	/** 定型文 */
	public static final String KEY_STANDARD_MESSAGE = "standardMessage";
	/** 原稿縮小転送 */
	public static final String KEY_AUTO_REDUCE = "autoReduce";
	/** ラベル挿入 */
	public static final String KEY_LABEL_INSERTION = "labelInsertion";
	/** ユーザゾーン送信 */
	public static final String KEY_CLOSED_NETWORK = "closedNetwork";
	/** ヘッダ印字 */
	public static final String KEY_FAXHEADER_PRINT = "faxHeaderPrint";
	/** 送信元エントリID */
	public static final String KEY_SENDER_ENTRY_ID = "senderEntryId";
	/** 送信元名印字 */
	public static final String KEY_STAMP_SENDER_NAME = "stampSenderName";
	/** Email結果通知 転送結果メール */
	public static final String KEY_EMAIL_SEND_RESULT = "emailSendResult";
	/** Email結果通知 転送結果送信先 */
	public static final String KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID = "emailTransmissionResultEntryId";
	/** Email結果通知 転送結果送信先エントリ */
	public static final String KEY_EMAIL_TRANSMISSION_RESULT_ENTRY = "emailTransmissionResultEntry";
	/** 未登録番号転送 */
	public static final String KEY_SUB_CODE_TRANSMISSION = "subCodeTransmission";
	/** 予約転送 ボックスID */
	public static final String KEY_BOX_ID = "boxId";
	/** 予約転送 ボックスパスワード */
	public static final String KEY_BOX_PASSWORD = "boxPassword";
	/** スキャンして転送方法 */
	public static final String KEY_SCAN_AND_SEND = "scanAndSend";
	/** 受信原稿の印刷 */
	public static final String KEY_MANUAL_PRINT = "manualPrint";
	/** 両面印刷 */
	public static final String KEY_PRINT_ON_TWOSIDES = "printOnTwoSides";
	/** 転送後削除 */
	public static final String KEY_DELETE_FILE_AFTERP_RINTING = "deleteFileAfterPrinting";
	/** ユーザー単位印刷 ファイルNo */
	public static final String KEY_PRINT_PER_FILE_NO = "printPerFileNo";
	/** ユーザー単位印刷 ユーザーエントリID */
	public static final String KEY_PRINT_PER_USER_ENTRY_ID = "printPerUserEntryId";
	/** ユーザー単位印刷 ユーザー名 */
	public static final String KEY_PRINT_PER_USER_USER_NAME = "printPerUserUserName";
	/** プリントメモリーロック パスワード */
	public static final String KEY_PRINT_MEMORY_LOCK_ID = "printMemoryLockId";
	/** プリントIDセット＆要FileID プリントファイルID */
	public static final String KEY_PRINT_ID_REQUIRED_PRINT_FILES_ID = "printIdRequiredPrintFilesId";
	/** 待機文書No. */
	public static final String KEY_STANDBY_DOC_NUM = "standbyDocNum";
	/** 受信結果の通信レポート */
	public static final String KEY_COM_RESULT_REPORT = "communicationResultReport";
	/** エントリーキャッシュ */
	private static final String KEY_ENTRIES_CACHE = "entries_cache";

	// ------------------   デフォルト値の定義   -------------------------------------
	/** 「後で送信」のデフォルト値 */
	private static final Boolean DEFAULT_SEND_LATER = false;
	/** 「時刻設定」のデフォルト値 */
	private static final String DEFAULT_SEND_LATER_TIME = null;
	/** 「定型文」のデフォルト値 */
	private static final StandardMessage DEFAULT_STANDARD_MESSAGE = StandardMessage.NONE;
	/** 「原稿縮小転送」のデフォルト値 */
	private Boolean mFctAutoReduce = true;
	/** 「ラベル挿入」のデフォルト値 */
	private static final Boolean DEFAULT_LABEL_INSERTION = false;
	/** 「ユーザゾーン送信」のデフォルト値 */
	private static final Boolean DEFAULT_CLOSED_NETWORK = false;
	/** 「ヘッダ印字」のデフォルト値 */
	private static final FaxHeaderPrint DEFAULT_FAX_HEADER_PRINT = FaxHeaderPrint.NAME1;
	/** 「未登録番号転送」のデフォルト値 */
	private static final Boolean DEFAULT_SUB_CODE_TRANSMISSION = false;
	/** 「スキャンして転送」のデフォルト値 */
	private static final ScanAndSend DEFAULT_SCAN_AND_SEND = ScanAndSend.MEMORY_TRANSMISSION;
	/** 「転送結果メール」のデフォルト値 */
	private static final Boolean DEFAULT_EMAIL_SEND_RESULT = false;
	/** 「転送結果送信先エントリ」のデフォルト値 */
	private static final Entry DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY = null;
	/** 「転送結果送信先エントリId」のデフォルト値 */
	private static final String DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID = null;
	/** 「受信結果の通信レポート」のデフォルト値 */
	private static final CommunicationResultReport DEFAULT_COM_RESULT_REPORT = CommunicationResultReport.FEATURE;

	/** 機器で設定できる「後で送信」の選択値設定 */
	private List<Boolean> mSupportedSendLaterList;
	/** 機器で設定できる「時刻設定」の選択値設定 */
	private DateElement mSupportedSendLaterTimeFormat;
	/** 機器で設定できる「定型文」の選択値設定 */
	private List<StandardMessage> mSupportedStandardMessageList;
	/** 機器で設定できる「定型文」のテキスト設定 */
	private Capability.StandardMessageTextList mSupportedStandardMessageTextList;
	/** 機器で設定できる「原稿縮小転送」の選択値設定 */
	private List<Boolean> mSupportedAutoReduceList;
	/** 機器で設定できる「ラベル挿入」の選択値設定 */
	private List<Boolean> mSupportedLabelInsertionList;
	/** 機器で設定できる「ユーザゾーン送信」の選択値設定 */
	private List<Boolean> mSupportedClosedNetworkList;
	/** 機器で設定できる「ユーザゾーン送信」のユーザーゾーン最大数の設定 */
	private Integer mSupportedMaxClosedNetworkNumber;
	/** 機器で設定できる「ヘッダ印字」の選択値設定 */
	private List<FaxHeaderPrint> mSupportedFaxHeaderPrintList;
	/** 機器で設定できる「ヘッダ印字」のヘッダ印字テキスト1 */
	private Capability.FaxHeaderPrintTextList mSupportedFaxHeaderPrintTextList;
	/** 機器で設定できる「送信元エントリID」の設定値 */
	private MaxLengthSupported mSupportedSenderEntryIdLength;
	/** 機器で設定できる「送信元名印字」の選択値設定 */
	private List<Boolean> mSupportedStampSenderNameList;
	/** 機器で設定できる「Email結果通知 転送結果メール」の選択値設定 */
	private List<Boolean> mSupportedEmailSendResultList;
	/** 機器で設定できる「Email結果通知 転送結果送信先」の設定値 */
	private MaxLengthSupported mSupportedEmailTransmissionResultEntryIdLength;
	/** 機器で設定できる「未登録番号転送」の選択値設定 */
	private List<Boolean> mSupportedSubCodeTransmissionList;
	/** 機器で設定できる「ボックスID」の設定値 */
	private MaxMinSupported mSupportedBoxIdRange;
	/** 機器で設定できる「ボックスパスワード」の設定値 */
	private MaxLengthSupported mSupportedBoxPasswordLength;
	/** 機器で設定できる「スキャンして転送」の選択値設定 */
	private List<ScanAndSend> mSupportedScanAndSendList;
	/** 機器で設定できる「受話器オフ(ハンズフリー)ボリューム」の設定値 */
	private MaxMinSupported mSupportedOnHookVolume;
	/** 機器で設定できる「受信結果の印刷」の選択値設定 */
	private List<ManualPrint> mSupportedManualPrintList;
	/** 機器で設定できる「両面印刷」の選択値設定 */
	private List<Boolean> mSupportedPrintOnTwoSidesList;
	/** 機器で設定できる「転送後削除」の選択値設定 */
	private List<Boolean> mSupportedDeleteFileAfterPrintingList;
	/** 機器で設定できる「ユーザー単位印刷」のファイルNoの設定値 */
	private MaxLengthSupported mSupportedPrintPerFileNoLength;
	/** 機器で設定できる「ユーザー単位印刷」のユーザーエントリーIDの設定値 */
	private MaxLengthSupported mSupportedPrintPerUserEntryIdLength;
	/** 機器で設定できる「プリントメモリーロック」のパスワードの設定値 */
	private MaxLengthSupported mSupportedPrintMemoryLockIdLength;
	/** 機器で設定できる「プリントIDセット&要FileID」のプリントファイルIDの設定値 */
	private MaxLengthSupported mSupportedPrintIdRequiredPrintFilesIdLength;
	/** 機器で設定できる「待機文書No.」の設定値 */
	private MaxLengthSupported mSupportedStandbyDocNumLength;
	/** 機器で設定できる「e-mail受信」の選択値設定 */
	private Boolean mSupportedManualEmailReception;
	/** 機器で設定できる「受信結果の通信レポート」の選択値設定 */
	private List<CommunicationResultReport> mSupportedCommunicationResultReportList;

	/** 「後で送信」の選択値 */
	private Boolean mSelectedSendLater = false;
	/** 「時刻設定」の選択値 */
	private String mSelectedSendLaterTime = null;
	/** 「時刻設定Hour」の選択値 */
	private Integer mSelectedSendLaterTimeHour = 0;
	/** 「時刻設定Minute」の選択値 */
	private Integer mSelectedSendLaterTimeMinute = 0;
	/** 「定型文」の選択値 */
	private StandardMessage mSelectedStandardMessage = null;
	/** 「原稿縮小転送」の選択値 */
	private Boolean mSelectedAutoReduce = false;
	/** 「ラベル挿入」の選択値 */
	private Boolean mSelectedLabelInsertion = false;
	/** 「ユーザゾーン送信」の選択値 */
	private Boolean mSelectedClosedNetwork = false;
	/** 「ヘッダ印字」の選択値 */
	private FaxHeaderPrint mSelectedFaxHeaderPrint = null;
	/** 「送信元エントリ」の選択値 */
	private Entry mSelectedSenderEntry = null;
	/** 「送信元エントリID」の選択値 */
	private String mSelectedSenderEntryId = null;
	/** 「送信元名印字」の選択値 */
	private Boolean mSelectedStampSenderName = false;
	/** 「Email結果通知 転送結果メール」の選択値 */
	private Boolean mSelectedEmailSendResult = false;
	/** 「Email結果通知 転送結果送信先」の選択値 */
	private Entry mSelectedEmailTransmissionResultEntry = null;
	/** 「Email結果通知 転送結果送信先エントリID」の選択値 */
	private String mSelectedEmailTransmissionResultEntryId = null;
	/** 「Email結果通知 転送結果送信先」アクセス権限フラグ */
	private boolean mIsAllowedAccessDefEmailTransmissionResultEntry = true;
	/** 「未登録番号転送」の選択値 */
	private Boolean mSelectedSubCodeTransmission = false;
	/** 「ボックスID」の選択値 */
	private int mSelectedBoxId = 0;
	/** 「ボックスパスワード」の選択値 */
	private String mSelectedBoxPassword = null;
	/** 「スキャンして転送」の選択値 */
	private ScanAndSend mSelectedScanAndSend = ScanAndSend.MEMORY_TRANSMISSION;
	/** 「受信結果の印刷」の選択値 */
	private ManualPrint mSelectedManualPrint = null;
	/** 「両面印刷」の選択値 */
	private Boolean mSelectedPrintOnTwoSides = null;
	/** 「転送後削除」の選択値 */
	private Boolean mSelectedDeleteFileAfterPrinting = null;
	/** 「ユーザー単位印刷」ファイルNoの選択値設定 */
	private String mSelectedPrintPerFileNo = null;
	/** 「ユーザー単位印刷」ユーザーエントリーIDの選択値設定 */
	private String mSelectedPrintPerUserEntryId = null;
	/** 「ユーザー単位印刷」ユーザー名の選択値設定 */
	private String mSelectedPrintPerUserUserName = null;
	/** 「プリントメモリーロック」のパスワードの選択値設定 */
	private String mSelectedPrintMemoryLockId = null;
	/** 「プリントIDセット&要FileID」のプリントファイルIDの選択値設定 */
	private String mSelectedPrintIdRequiredPrintFilesId = null;
	/** 「待機文書No.」の選択値設定*/
	private String mSelectedStandbyDocNum = null;
	/** 「受信結果の通信レポート」の選択値設定 */
	private CommunicationResultReport mSelectedComResultReport = CommunicationResultReport.FEATURE;

	/** 「後で送信」デフォルト値 */
	private Boolean mDefSendLater;
	/** 「時刻設定」デフォルト値 */
	private String mDefSendLaterTime;
	/** 「定型文」デフォルト値 */
	private StandardMessage mDefStandardMessage;
	/** 「原稿縮小転送」デフォルト値 */
	private Boolean mDefAutoReduce;
	/** 「ラベル挿入」デフォルト値 */
	private Boolean mDefLabelInsertion;
	/** 「ユーザゾーン送信」デフォルト値 */
	private Boolean mDefCloseNetwork;
	/** 「ヘッダ印字」デフォルト値 */
	private FaxHeaderPrint mDefFaxHeaderPrint;
	/** 「未登録番号転送」デフォルト値 */
	private Boolean mDefSubCodeTransmission;
	/** 「スキャンして送信」デフォルト値 */
	private ScanAndSend mDefScanAndSend;
	/** 「転送結果メール」デフォルト値 */
	private Boolean mDefEmailSendResult;
	/** 「転送結果送信先」デフォルト値 */
	private Entry mDefEmailTransmissionResultEntry;
	/** 「転送結果送信先」デフォルト値Id */
	private String mDefEmailTransmissionResultEntryId;
	/** 「受信結果の通信レポート」デフォルト値 */
	private CommunicationResultReport mDefComResultReport;

	/** SmartSDKプロパティアクセス用 */
	private SharedPreferences mPref = null;
	/** 排他制御オブジェクト */
	private final Object mLock = new Object();

	/** アプリケーションケーションデータHolder */
	private SmartFaxApplication mApplication = null;

	/** job setting holder */
	final FaxJobSettingDataHolder mJobSettingDataHolder;

	/**
	 * コンストラクタ
	 * @param jobsettings job setting holder
	 * @param context コンテキスト
	 * @param application application
	 */
	public FaxSettingDataHolder(FaxJobSettingDataHolder jobsettings, Context context, SmartFaxApplication application) {
		// The job holder is kept because the send-later and scan-and-send logic consult its
		// exclusive setting, and the imports use its findAttribute lookup.
		mJobSettingDataHolder = jobsettings;
		// Defaults are read from and written to the app's default SharedPreferences, so the key
		// constants above name entries in that shared file.
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mApplication = application;
		// Each supported-value field starts null, so until init or reInit loads them from a
		// FaxService the plain list getters return null and lookups against these lists find
		// nothing to match.
		clearSupportedValues();
	}

	/**
	 * 設定値の妥当性を評価する.
	 */
	public void validateSettings() {
		// Only the scan-and-send method is checked here; the other selections are brought in line
		// with device support by fixedSelectedSetting instead.
		validateScanAndSend();
	}

	/**
	 * 機器にサポートされている「後で送信」の設定値を取得する。
	 * @return 「後で送信」の選択値
	 */
	public List<Boolean> getSupportedSendLaterList() {
		synchronized (mLock) {
			// Returns the stored list itself rather than a copy: it is null before support values
			// are loaded, and the caller holds the same list this holder uses.
			return mSupportedSendLaterList;
		}
	}

	/**
	 * 機器にサポートされている「時刻設定」の設定値を取得する。
	 * @return 「時刻設定」の選択値
	 */
	public DateElement getSupportedSendLaterTimeFormat() {
		synchronized (mLock) {
			// Null until getSupportedValues receives a FaxSettingSupported from the service.
			return mSupportedSendLaterTimeFormat;
		}
	}

	/**
	 * 機器にサポートされている「定型文」の設定値を取得する。
	 * @return 「定型分」の選択値
	 */
	public List<StandardMessage> getSupportedStandardMessageList() {
		synchronized (mLock) {
			return mSupportedStandardMessageList;
		}
	}

	/**
	 * 機器にサポートされている「定型文」の定型文テキストの設定値を取得する。
	 * @return 「定型分」のテキストリスト
	 */
	public List<Capability.StandardMessageText> getSupportedStandardMessageTextList() {
		synchronized (mLock) {
			// Unlike the plain list getters, this copies into a fresh list, so callers get an
			// empty list instead of null when the device reported no message texts, and changes to
			// the result don't reach the stored value.
			List<Capability.StandardMessageText> supportStandardTextList = new ArrayList<Capability.StandardMessageText>();
			if (mSupportedStandardMessageTextList != null) {
				for (Capability.StandardMessageText standardTextList : mSupportedStandardMessageTextList) {
					supportStandardTextList.add(standardTextList);
				}
			}
			return supportStandardTextList;
		}
	}

	/**
	 * 機器にサポートされている「原稿縮小転送」の設定値を取得する。
	 * @return 「原稿縮小転送」の選択値
	 */
	public List<Boolean> getSupportedAutoReduceList() {
		synchronized (mLock) {
			return mSupportedAutoReduceList;
		}
	}

	/**
	 * 機器にサポートされている「ラベル挿入」の設定値を取得する。
	 * @return 「ラベル挿入」の選択値
	 */
	public List<Boolean> getSupportedLabelInsertionList() {
		synchronized (mLock) {
			return mSupportedLabelInsertionList;
		}
	}

	/**
	 * 機器にサポートされている「ユーザゾーン送信」の設定値を取得する。
	 * @return 「ユーザゾーン送信」の選択値
	 */
	public List<Boolean> getSupportedClosedNetworkList() {
		synchronized (mLock) {
			return mSupportedClosedNetworkList;
		}
	}

	/**
	 * 機器にサポートされている「ユーザゾーン送信」のユーザーゾーン最大数の設定値を取得する。
	 * @return 「ユーザゾーン送信」のユーザーゾーン最大数の選択値
	 */
	public Integer getSupportedMaxClosedNetworkNumber() {
		synchronized (mLock) {
			// A null here means the device reported no maximum number of user zones;
			// updateSettingData relies on that to refuse a true closed-network selection.
			return mSupportedMaxClosedNetworkNumber;
		}
	}

	/**
	 * 機器にサポートされている「ヘッダ印字」の設定値を取得する。
	 * @return 「ヘッダ印字」の選択値
	 */
	public List<FaxHeaderPrint> getSupportedFaxHeaderPrintList() {
		synchronized (mLock) {
			return mSupportedFaxHeaderPrintList;
		}
	}

	/**
	 * 機器にサポートされている「ヘッダ印字」のヘッダ印字テキスト1の設定値を取得する。
	 * @return 「ヘッダ印字」のヘッダ印字テキスト1の選択値
	 */
	public List<Capability.FaxHeaderPrint> getSupportedFaxHeaderPrintTextList() {
		synchronized (mLock) {
			// Copied into a new list for the same reason as the standard message texts: the result
			// is never null and is detached from the stored value.
			List<Capability.FaxHeaderPrint> supportfaxHeaderPrintTextList = new ArrayList<Capability.FaxHeaderPrint>();
			if (mSupportedFaxHeaderPrintTextList != null) {
				for (Capability.FaxHeaderPrint faxHeaderPrintList : mSupportedFaxHeaderPrintTextList) {
					supportfaxHeaderPrintTextList.add(faxHeaderPrintList);
				}
			}
			return supportfaxHeaderPrintTextList;
		}
	}

	/**
	 * 機器にサポートされている「送信元エントリID」の設定値を取得する。
	 * @return 「送信元エントリID」の設定値
	 */
	public MaxLengthSupported getSupportedSenderEntryIdLength() {
		synchronized (mLock) {
			return mSupportedSenderEntryIdLength;
		}
	}

	/**
	 * 機器にサポートされている「送信元名印字」の設定値を取得する。
	 * @return 「送信元名印字」の選択値
	 */
	public List<Boolean> getSupportedStampSenderNameList() {
		synchronized (mLock) {
			return mSupportedStampSenderNameList;
		}
	}

	/**
	 * 機器にサポートされている「Email結果通知 転送結果メール」の設定値を取得する。
	 * @return 「Email結果通知 転送結果メール」の選択値
	 */
	public List<Boolean> getSupportedEmailSendResultList() {
		synchronized (mLock) {
			return mSupportedEmailSendResultList;
		}
	}

	/**
	 * 機器にサポートされている「Email結果通知 転送結果送信先」の設定値を取得する。
	 * @return 「Email結果通知 転送結果送信先」の設定値
	 */
	public MaxLengthSupported getSupportedEmailTransmissionResultEntryIdLength() {
		synchronized (mLock) {
			return mSupportedEmailTransmissionResultEntryIdLength;
		}
	}

	/**
	 * 機器にサポートされている「未登録番号転送」の設定値を取得する。
	 * @return 「未登録番号転送」の選択値
	 */
	public List<Boolean> getSupportedSubCodeTransmissionList() {
		synchronized (mLock) {
			return mSupportedSubCodeTransmissionList;
		}
	}

	/**
	 * 機器にサポートされている「ボックスID」の設定値を取得する。
	 * @return 「ボックスID」の選択値
	 */
	public MaxMinSupported getSupportedBoxIdRange() {
		synchronized (mLock) {
			// fixedSelectedSetting parses this range's minimum and maximum as integers to clear a
			// selected box id that falls outside it.
			return mSupportedBoxIdRange;
		}
	}

	/**
	 * 機器にサポートされている「ボックスパスワード」の設定値を取得する。
	 * @return 「ボックスパスワード」の選択値
	 */
	public int getSupportedBoxPasswordLength() {
		synchronized (mLock) {
			// When the device reported no password length, 20 characters is the limit; otherwise
			// the device's maximum length is returned.
			return mSupportedBoxPasswordLength == null ? DEFAULT_BOX_PASSWORD_LENGTH
					: mSupportedBoxPasswordLength.getMaxLength();
		}
	}
	/**
	 * Fallback maximum box password length, used only when the device supplied no
	 * MaxLengthSupported for the password.
	 */
	private static final int DEFAULT_BOX_PASSWORD_LENGTH = 20;

	/**
	 * 機器にサポートされている「スキャンして転送」の設定値を取得する。
	 * @return 「スキャンして転送」の選択値
	 */
	public List<ScanAndSend> getSupportedScanAndSendList() {
		synchronized (mLock) {
			return mSupportedScanAndSendList;
		}
	}

	/**
	 * 設定にサポートされている「受話器オフ(ハンズフリー)ボリューム」の設定値を取得する。
	 * @return 「受話器オフ(ハンズフリー)ボリューム」の選択値
	 */
	public MaxMinSupported getSupportedOnHookVolume() {
		synchronized (mLock) {
			// Stored only for callers of this getter; nothing else in this holder reads the
			// on-hook volume range.
			return mSupportedOnHookVolume;
		}
	}

	/**
	 * 機器にサポートされている「受信結果の印刷」の設定値を取得する。
	 * @return 「受信結果の印刷」の選択値
	 */
	public List<ManualPrint> getSupportedManualPrintList() {
		synchronized (mLock) {
			// addAll copies the elements, so the result is never null and later changes to it do
			// not touch the stored supported list.
			List<ManualPrint> supportedManualPrintList = new ArrayList<ManualPrint>();
			if (null != mSupportedManualPrintList) {
				supportedManualPrintList.addAll(mSupportedManualPrintList);
			}
			return supportedManualPrintList;
		}
	}

	/**
	 * 機器にサポートされている「両面印刷」の設定値を取得する。
	 * @return 「両面印刷」の選択値
	 */
	public List<Boolean> getSupportedPrintOnTwoSidesList() {
		synchronized (mLock) {
			return mSupportedPrintOnTwoSidesList;
		}
	}

	/**
	 * 機器にサポートされている「転送後削除」の設定値を取得する。
	 * @return 「転送後削除」の選択値
	 */
	public List<Boolean> getSupportedDeleteFileAfterPrintingList() {
		synchronized (mLock) {
			return mSupportedDeleteFileAfterPrintingList;
		}
	}

	/**
	 * 機器にサポートされている「ユーザー単位印刷」のファイルNoの設定値を取得する。
	 * @return 「ユーザー単位印刷」のファイルNoの選択値
	 */
	public MaxLengthSupported getSupportedPrintPerFileNoLength() {
		synchronized (mLock) {
			return mSupportedPrintPerFileNoLength;
		}
	}

	/**
	 * 機器にサポートされている「ユーザー単位印刷」のユーザーIDの設定値を取得する。
	 * @return 「ユーザー単位印刷」のユーザーIDの選択値
	 */
	public MaxLengthSupported getSupportedPrintPerUserEntryIdLength() {
		synchronized (mLock) {
			return mSupportedPrintPerUserEntryIdLength;
		}
	}

	/**
	 * 機器にサポートされている「プリントメモリーロック」のパスワードの設定値を取得する。
	 * @return 「プリントメモリーロック」のパスワードの選択値
	 */
	public MaxLengthSupported getSupportedPrintMemoryLockIdLength() {
		synchronized (mLock) {
			return mSupportedPrintMemoryLockIdLength;
		}
	}

	/**
	 * 機器にサポートされている「プリントIDセット＆要FileID」のプリントファイルIDの設定値を取得する。
	 * @return 「プリントID要求ファイルID」のプリントファイルIDの選択値
	 */
	public MaxLengthSupported getSupportedPrintIdRequiredPrintFilesIdLength() {
		synchronized (mLock) {
			return mSupportedPrintIdRequiredPrintFilesIdLength;
		}
	}

	/**
	 * 機器にサポートされている「待機文書No.」の設定値を取得する。
	 * @return 「待機文書No.」の選択値
	 */
	public MaxLengthSupported getSupportedStandbyDocNumLength() {
		synchronized (mLock) {
			return mSupportedStandbyDocNumLength;
		}
	}

	/**
	 * 機器にサポートされている「e-mail受信」の設定値を取得する。
	 * @return 「e-mail受信」の選択値
	 */
	public Boolean getSupportedManualEmailReception() {
		synchronized (mLock) {
			// A Boolean object rather than a primitive, so it can be null when support values have
			// not been loaded or the device gave none.
			return mSupportedManualEmailReception;
		}
	}

	/**
	 * 機器にサポートされている「受信結果の通信レポート」の設定値を取得する。
	 * @return 「受信結果の通信レポート」の選択値
	 */
	public List<CommunicationResultReport> getSupportedComResultReportList() {
		synchronized (mLock) {
			// Also the list that findAttribute searches when importing or displaying a
			// communication report value.
			return mSupportedCommunicationResultReportList;
		}
	}

	/**
	 * 選択中の「送信元エントリ」を取得する。
	 * @return 選択中の「送信元エントリ」の選択値
	 */
	public Entry getSelectedSenderEntry() {
		synchronized (mLock) {
			return mSelectedSenderEntry;
		}
	}

	/**
	 * 「送信元エントリ」の選択値を設定する。
	 * @param senderEntry 「送信元エントリ」の選択値
	 * @return Entry senderEntry
	 */
	public Entry setSelectedSenderEntry(Entry senderEntry) {
		synchronized (mLock) {
		// Returns its argument so a caller can assign and use the entry in one expression; the
		// matching id is kept in a separate field and set through setSelectedSenderEntryId.
		mSelectedSenderEntry = senderEntry;
		return senderEntry;
		}
	}

	/**
	 * 選択中の「送信元エントリId」を取得する。
	 * @return 選択中の「送信元エントリId」の選択値
	 */
	public String getSelectedSenderEntryId() {
		synchronized (mLock) {
			return mSelectedSenderEntryId;
		}
	}

	/**
	 * 「送信元エントリId」エントリ選択値を設定する。
	 * @param entryId 「送信元エントリId」エントリの選択値
	 */
	public void setSelectedSenderEntryId(String entryId) {
		synchronized (mLock) {
			// The id is stored without checking it against any entry; updateSettingData checks ids
			// before calling this, and createSettingJobData uses it only when the logged-in user
			// has no code entry.
			mSelectedSenderEntryId = entryId;
		}
	}

	/**
	 * 選択中の「送信元名印字」を取得する。
	 * @return 選択中の「送信元名印字」の選択値
	 */
	public Boolean getSelectedStampSenderName() {
		synchronized (mLock) {
			return mSelectedStampSenderName;
		}
	}

	/**
	 * 「送信元名印字」の選択値を設定する。
	 * @param stampSenderName 「送信元名印字」の選択値
	 */
	public void setSelectedStampSenderName(Boolean stampSenderName) {
		synchronized (mLock) {
			mSelectedStampSenderName = stampSenderName;
		}
	}

	/**
	 * 選択中の「Email結果通知 転送結果送信先」を取得する。
	 * @return 選択中の「Email結果通知 転送結果送信先」の選択値
	 */
	public Entry getSelectedEmailTransmissionResultEntry() {
		synchronized (mLock) {
			return mSelectedEmailTransmissionResultEntry;
		}
	}

	/**
	 * 選択中の「Email結果通知 転送結果送信先」の暗号化種別を取得する。
	 * @return true:暗号化有り false:暗号化なし
	 */
	public boolean isSelectedEmailTransmissionResultEntryEncryption() {
		synchronized (mLock) {
			// Requires a selected result entry; the result defaults to false and is raised only
			// for the INDIVIDUALLY and ALL encryption kinds.
			boolean rc = false;
			Logger.v(TAG,
					"mSelectedEntry.getCertificateData().getEncryption():"
							+ (mSelectedEmailTransmissionResultEntry.getCertificateData() != null
									? mSelectedEmailTransmissionResultEntry.getCertificateData().getEncryption()
									: null));
			// A missing certificate, a null encryption kind and an empty one are all treated as no
			// encryption, so rc stays false.
			if (mSelectedEmailTransmissionResultEntry.getCertificateData() == null
					|| mSelectedEmailTransmissionResultEntry.getCertificateData().getEncryption() == null
					|| "".equals(mSelectedEmailTransmissionResultEntry.getCertificateData().getEncryption())) {
				Logger.v(TAG, "getCertificateData() == null");
			} else if (mSelectedEmailTransmissionResultEntry.getCertificateData().getEncryption() != null
					&& Entry.EncryptionKind.INDIVIDUALLY.getValue().equals(
							mSelectedEmailTransmissionResultEntry.getCertificateData().getEncryption())) {
				Logger.v(TAG, "getCertificateData() == INDIVIDUALLY");
				boolean cryption;
				// For INDIVIDUALLY the answer comes from the configuration holder's email-result
				// encryption flag, so the same entry can give true or false depending on that
				// configuration.
				cryption = ((FaxConfigurationDataHolder)mApplication.getConfigurationDataHolder()).getEmailTxResultCryption();
				if (cryption) {
					rc = true;
				} else {
					rc = false;
				}
			} else if (Entry.EncryptionKind.ALL.getValue().equals(
					mSelectedEmailTransmissionResultEntry.getCertificateData().getEncryption())) {
				Logger.v(TAG, "getCertificateData() == ALL");
				rc = true;
			} else {
				Logger.v(TAG, "getCertificateData() == no any");
				rc = false;
			}
			return rc;
		}
	}

	/**
	 * 選択中の「Email結果通知 転送結果送信先」のエントリIdを取得する。
	 * @return 選択中の「Email結果通知 転送結果送信先」のエントリId値
	 */
	public String getSelectedEmailTransmissionResultEntryId() {
		synchronized (mLock) {
			return mSelectedEmailTransmissionResultEntryId;
		}
	}

	/**
	 * 「Email結果通知 転送結果送信先」の選択値を設定する。
	 * @param emailTransmissionResultEntry 「Email結果通知 転送結果送信先」の選択値
	 */
	public void setSelectedEmailTransmissionResultEntry(Entry emailTransmissionResultEntry) {
		synchronized (mLock) {
			// Entry and id live in separate fields; callers keep them in step, as
			// updateSettingData and the reset paths do by setting both together.
			mSelectedEmailTransmissionResultEntry = emailTransmissionResultEntry;
		}
	}

	/**
	 * 「Email結果通知 転送結果送信先」エントリId選択値を設定する。
	 * @param emailTransmissionResultEntryId 「Email結果通知 転送結果送信先」エントリId選択値
	 */
	public void setSelectedEmailTransmissionResultEntryId(String emailTransmissionResultEntryId) {
		synchronized (mLock) {
			mSelectedEmailTransmissionResultEntryId = emailTransmissionResultEntryId;
		}
	}

	/**
	 * 選択中の「Email結果通知 転送結果メール」を取得する。
	 * @return 選択中の「Email結果通知 転送結果メール」の選択値
	 */
	public Boolean getSelectedEmailSendResult() {
		synchronized (mLock) {
			return mSelectedEmailSendResult;
		}
	}

	/**
	 * デフォルトの「Email結果通知 転送結果メール」を取得する。
	 * @return デフォルトの「Email結果通知 転送結果メール」の選択値
	 */
	public boolean getDefaultEmailSendResult() {
		synchronized (mLock) {
			// The Boolean default is unboxed here, so defaults must have been loaded by
			// initDefaultSetting, setDefaultData or one of the setInitSetting methods before this
			// is called.
			return mDefEmailSendResult;
		}
	}

	/**
	 * 「Email結果通知 転送結果メール」の選択値を設定する。
	 * @param emailSendResult 「Email結果通知 転送結果メール」の選択値
	 */
	public void setSelectedEmailSendResult(Boolean emailSendResult) {
		synchronized (mLock) {
			mSelectedEmailSendResult = emailSendResult;
		}
	}

	/**
	 * 選択中の「受信結果の印刷」を取得する。
	 * @return 選択中の「受信結果の印刷」の選択値
	 */
	public ManualPrint getSelectedManualPrint() {
		synchronized (mLock) {
			return mSelectedManualPrint;
		}
	}

	/**
	 * 「受信結果の印刷」の選択値を設定する。
	 * @param value 「受信結果の印刷」の選択値
	 */
	public void setSelectedManualPrint(ManualPrint value) {
		synchronized (mLock) {
			// Null means no manual-print choice; createSettingJobData then leaves the key out of
			// the job map.
			mSelectedManualPrint = value;
		}
	}

	/**
	 * 選択した「プリントメモリーロック」のID設定値を取得する。
	 * @return 選択した「プリントメモリーロック」のID設定値
	 */
	public String getSelectedPrintMemoryLockId() {
		synchronized (mLock) {
			return mSelectedPrintMemoryLockId;
		}
	}

	/**
	 * 「プリントメモリーロック」のID設定値を設定する。
	 * @param value 設定値
	 */
	public void setSelectedPrintMemoryLockId(String value) {
		synchronized (mLock) {
			mSelectedPrintMemoryLockId = value;
		}
	}

	/**
	 * 「プリントIDセット&要FileID」のプリントファイルIDの設定値を設定する。
	 * @param value 「プリントIDセット&要FileID」のプリントファイルIDの設定値
	 */
	public void setSelectedPrintIdRequiredPrintFilesId(String value) {
		synchronized (mLock) {
			mSelectedPrintIdRequiredPrintFilesId = value;
		}
	}

	/**
	 * 設定した「プリントIDセット&要FileID」のプリントファイルIDの設定値を取得する。
	 * @return 選択した選択中の「プリントIDセット&要FileID」のプリントファイルIDパスワードの選択値
	 */
	public String getSelectedPrintIdRequiredPrintFilesId() {
		synchronized (mLock) {
			return mSelectedPrintIdRequiredPrintFilesId;
		}
	}





	/**
	 * 「ボックスID」の選択値を取得する。
	 * @return 「ボックスID」の選択値
	 */
	public int getSelectedBoxId() {
		synchronized (mLock) {
			return mSelectedBoxId;
		}
	}

	/**
	 * ボックスIDの選択値を設定する。
	 * @param value 「ボックスID」の選択値
	 */
	public void setSelectedBoxId(int value) {
		synchronized (mLock) {
			// No range check here; fixedSelectedSetting later resets an id outside the device's
			// range to 0, the value meaning no box.
			mSelectedBoxId = value;
		}
	}

	/**
	 * 「ボックスパスワード」の選択値を取得する。
	 * @return 「ボックスパスワード」の選択値
	 */
	public String getSelectedBoxPassword() {
		synchronized (mLock) {
			return mSelectedBoxPassword;
		}
	}

	/**
	 * 「ボックスパスワード」の選択値を設定する。
	 * @param value 「ボックスパスワード」の選択値
	 */
	public void setSelectedBoxPassword(String value) {
		synchronized (mLock) {
			mSelectedBoxPassword = value;
		}
	}

	/**
	 * スキャンして送信方法の選択値を取得する。
	 * @return 「スキャンして送信」の選択値
	 */
	public ScanAndSend getSelectedScanAndSend() {
		synchronized (mLock) {
			return mSelectedScanAndSend;
		}
	}

	/**
	 * スキャンして送信方法の選択値を設定する。
	 * @param value 「スキャンして送信」の選択値
	 */
	public void setSelectedScanAndSend(ScanAndSend value) {
		synchronized (mLock) {
			// No check against the exclusive setting here; validateScanAndSend is what reverts an
			// immediate transmission that the exclusive setting has disabled.
			mSelectedScanAndSend = value;
		}
	}

	/**
	 * 「受信結果の通信レポート」の選択値を取得する。
	 * @return 「受信結果の通信レポート」の選択値
	 */
	public CommunicationResultReport getSelectedComResultReport() {
		synchronized (mLock) {
			return mSelectedComResultReport;
		}
	}

	/**
	 * デフォルトの「受信結果の通信レポート」を取得する。
	 * @return デフォルトの「受信結果の通信レポート」値
	 */
	public CommunicationResultReport getDefaultComResultReport() {
		synchronized (mLock) {
			return mDefComResultReport;
		}
	}

	/**
	 * 「受信結果の通信レポート」の選択値を設定する。
	 * @param value 「受信結果の通信レポート」の選択値
	 */
	public void setSelectedComResultReport(CommunicationResultReport value) {
		synchronized (mLock) {
			// Stored as given; fixedSelectedSetting later replaces a value the device doesn't
			// list.
			mSelectedComResultReport = value;
		}
	}

	/**
	 * 転送後削除の選択値を取得する。
	 * @return 「転送後削除」の選択値
	 */
	public Boolean getSelectedDeleteFileAfterPrinting() {
		synchronized (mLock) {
			return mSelectedDeleteFileAfterPrinting;
		}
	}

	/**
	 * 転送後削除の選択値を設定する。
	 * @param value 「転送後削除」の選択値
	 */
	public void setSelectedDeleteFileAfterPrinting(Boolean value) {
		synchronized (mLock) {
			mSelectedDeleteFileAfterPrinting = value;
		}
	}

	/**
	 * 選択中の「後で送信」を取得する。
	 * @return 選択中の「後で送信」の選択値
	 */
	public Boolean getSelectedSendLater() {
		synchronized (mLock) {
			return mSelectedSendLater;
		}
	}

	/**
	 * デフォルトの「後で送信」を取得する。
	 * @return デフォルトの「後で送信」値
	 */
	public boolean getDefaultSendLater() {
		synchronized (mLock) {
			// Unboxes the default, which is unset until defaults have been loaded.
			return mDefSendLater;
		}
	}

	/**
	 * 「後で送信」の選択値を設定する。
	 * @param sendLater 「後で送信」の選択値
	 */
	public void setSelectedSendLater(Boolean sendLater) {
		synchronized (mLock) {
			mSelectedSendLater = sendLater;

			/* 排他のsendLaterを変更します */
			ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
			// Mirror the flag into the job holder's exclusive setting as SendLater.ON or OFF; the
			// flag is unboxed to choose between them, which is why updateSettingData passes false
			// rather than null.
			ex.set(sendLater ? SendLater.ON : SendLater.OFF);
		}
	}

	/**
	 * 選択中の「時刻設定」を取得する。
	 * @return 選択中の「時刻設定」の選択値
	 */
	public String getSelectedSendLaterTime() {
		synchronized (mLock) {
			// The stored time is kept while send later is off but hidden: with time "14:30" and
			// the flag false this returns null, and switching the flag back on exposes "14:30"
			// again.
			return !mSelectedSendLater ? null : mSelectedSendLaterTime;
		}
	}

	/**
	 * 「時刻設定」の選択値を設定する。
	 * @param sendLaterTime 「時刻設定」の選択値
	 */
	public void setSelectedSendLaterTime(String sendLaterTime) {
		synchronized (mLock) {
			mSelectedSendLaterTime = sendLaterTime;
			// Hour and minute are re-derived from the new string only when send later is already
			// on; otherwise both reset to 0, so the flag must be set before the time.
			setSelectedSendLaterTimeHourMinite();
		}
	}

	/**
	 * 選択中の「時刻設定Hour」を取得する。
	 * @return 選択中の「時刻設定Hour」の選択値
	 */
	public Integer getSelectedSendLaterTimeHour() {
		synchronized (mLock) {
			// Null while send later is off, even though the stored hour stays in place.
			return !mSelectedSendLater ? null : mSelectedSendLaterTimeHour;
		}
	}

	/**
	 * 「時刻設定Hour」の選択値を設定する。
	 * @param sendLaterTimeHour 「時刻設定Hour」の選択値
	 */
	public void setSelectedSendLaterTimeHour(Integer sendLaterTimeHour) {
		synchronized (mLock) {
			mSelectedSendLaterTimeHour = sendLaterTimeHour;
			// Rebuild the "HH:mm" string from both parts with zero padding, e.g. hour 9 and minute
			// 5 give "09:05"; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
			mSelectedSendLaterTime = String.format(Locale.ENGLISH,"%02d:%02d", mSelectedSendLaterTimeHour, mSelectedSendLaterTimeMinute);
		}
	}

	/**
	 * 選択中の「時刻設定Minute」を取得する。
	 * @return 選択中の「時刻設定Minute」の選択値
	 */
	public Integer getSelectedSendLaterTimeMinute() {
		synchronized (mLock) {
			return !mSelectedSendLater ? null : mSelectedSendLaterTimeMinute;
		}
	}

	/**
	 * 「時刻設定Minute」の選択値を設定する。
	 * @param sendLaterTimeMinute 「時刻設定Minute」の選択値
	 */
	public void setSelectedSendLaterTimeMinute(Integer sendLaterTimeMinute) {
		synchronized (mLock) {
			mSelectedSendLaterTimeMinute = sendLaterTimeMinute;
			// Same rebuild as for the hour, so setting hour 23 and then minute 0 leaves the string
			// "23:00".
			mSelectedSendLaterTime = String.format(Locale.ENGLISH,"%02d:%02d", mSelectedSendLaterTimeHour, mSelectedSendLaterTimeMinute);
		}
	}

	/**
	 * 選択中の「原稿縮小転送」を取得する。
	 * @return 「原稿縮小転送」の選択値
	 */
	public boolean getSelectedAutoReduce() {
		synchronized (mLock) {
			return mSelectedAutoReduce;
		}
	}

	/**
	 * デフォルトの「原稿縮小転送」を取得する。
	 * @return  デフォルトの「原稿縮小転送」値
	 */
	public boolean getDefaultAutoReduce() {
		synchronized (mLock) {
			return mDefAutoReduce;
		}
	}

	/**
	 * 「原稿縮小転送」の選択値を設定する。
	 * @param autoReduce 「原稿縮小転送」の選択値
	 */
	public void setSelectedAutoReduce(Boolean autoReduce) {
		synchronized (mLock) {
			mSelectedAutoReduce = autoReduce;
		}
	}

	/**
	 * 選択中の「ユーザゾーン送信」を取得する。
	 * @return 「ユーザゾーン送信」の選択値
	 */
	public boolean getSelectedClosedNetwork() {
		synchronized (mLock) {
			return mSelectedClosedNetwork;
		}
	}

	/**
	 * デフォルトの「ユーザゾーン送信」を取得する。
	 * @return デフォルトの「ユーザゾーン送信」値
	 */
	public boolean getDefaultClosedNetwork() {
		synchronized (mLock) {
			return mDefCloseNetwork;
		}
	}

	/**
	 * 「ユーザゾーン送信」の選択値を設定する。
	 * @param closedNetwork 「ユーザゾーン送信」の選択値
	 */
	public void setSelectedClosedNetwork(Boolean closedNetwork) {
		synchronized (mLock) {
			// updateSettingData may call this a second time with false to undo a true value on
			// devices that report no user-zone maximum.
			mSelectedClosedNetwork = closedNetwork;
		}
	}

	/**
	 * 「未登録番号転送」の選択値を設定する。
	 * @param subCodeTransmittion 「未登録番号転送」の選択値
	 */
	public void setSelectedSubCodeTransmittion(boolean subCodeTransmittion) {
		synchronized (mLock) {
			// Takes a primitive, so a null choice cannot reach this field through this setter.
			mSelectedSubCodeTransmission = subCodeTransmittion;
		}
	}

	/**
	 * 「未登録番号転送」の選択値を取得する。
	 * @return SubCodeTransmittion 「未登録番号転送」の選択値
	 */
	public boolean getSelectedSubCodeTransmittion() {
		synchronized (mLock) {
			return mSelectedSubCodeTransmission;
		}
	}

	/**
	 * 選択中の「定型文」を取得する。
	 * @return 選択中の「定型分」の選択値
	 */
	public StandardMessage getSelectedStandardMessage() {
		synchronized (mLock) {
			return mSelectedStandardMessage;
		}
	}

	/**
	 * デフォルトの「定型文」を取得する。
	 * @return  デフォルトの「定型文」値
	 */
	public StandardMessage getDefaultStandardMessage() {
		synchronized (mLock) {
			return mDefStandardMessage;
		}
	}

	/**
	 * 「定型文」の選択値を設定する。
	 * @param standardMessage 「定型分」の選択値
	 */
	public void setSelectedStandardMessage(StandardMessage standardMessage) {
		synchronized (mLock) {
			mSelectedStandardMessage = standardMessage;
		}
	}
	/**
	 * 選択中の「ヘッダ印字」を取得する。
	 * @return 選択中の「ヘッダ印字」の選択値
	 */
	public FaxHeaderPrint getSelectedFaxHeaderPrint() {
		synchronized (mLock) {
			return mSelectedFaxHeaderPrint;
		}
	}

	/**
	 * デフォルトの「ヘッダ印字」を取得する。
	 * @return  デフォルトの「ヘッダ印字」値
	 */
	public FaxHeaderPrint getDefaultFaxHeaderPrint() {
		synchronized (mLock) {
			return mDefFaxHeaderPrint;
		}
	}


	/**
	 * 「ヘッダ印字」の選択値を設定する。
	 * @param faxHeaderPrintText 「ヘッダ印字」の選択値
	 */
	public void setSelectedFaxHeaderPrint(
			FaxHeaderPrint faxHeaderPrintText) {
		synchronized (mLock) {
			// The argument is stored as is; iniFaxHeaderPrint and fixedSelectedSetting are what
			// bring it in line with the supported list.
			mSelectedFaxHeaderPrint = faxHeaderPrintText;
		}
	}

	/**
	 * 選択中の「ラベル挿入」を取得する。
	 * @return 「ラベル挿入」の選択値
	 */
	public boolean getSelectedLabelInsertion() {
		synchronized (mLock) {
			return mSelectedLabelInsertion;
		}
	}

	/**
	 * デフォルトの「ラベル挿入」を取得する。
	 * @return デフォルトの「ラベル挿入」値
	 */
	public boolean getDefaultLabelInsertion() {
		synchronized (mLock) {
			return mDefLabelInsertion;
		}
	}

	/**
	 * 「ラベル挿入」の選択値を設定する。
	 * @param labelInsertion 「ラベル挿入」の選択値
	 */
	public void setSelectedLabelInsertion(Boolean labelInsertion) {
		synchronized (mLock) {
			mSelectedLabelInsertion = labelInsertion;
		}
	}

	/**
	 * 「両面印刷」の選択値を取得する。
	 * @return 「両面印刷」の選択値
	 */
	public Boolean getSelectedPrintOnTwoSides() {
		synchronized (mLock) {
			return mSelectedPrintOnTwoSides;
		}
	}

	/**
	 * 「両面印刷」の選択値を設定する。
	 * @param value 「両面印刷」の選択値
	 */
	public void setSelectedPrintOnTwoSides(Boolean value) {
		synchronized (mLock) {
			mSelectedPrintOnTwoSides = value;
		}
	}

	/**
	 * 「待機文書No.」の設定値を取得する。
	 * @return 「待機文書No.」の設定値
	 */
	public String getStandbyDocNum() {
		synchronized (mLock) {
			// Returned as set, possibly null; createSettingJobData omits the standby document key
			// when it is null.
			return mSelectedStandbyDocNum;
		}
	}

	/**
	 * 「待機文書No.」のNoの設定値を設定する。
	 * @param value 「待機文書No.」の設定値
	 */
	public void setSelectedStandbyDocNum(String value) {
		synchronized (mLock) {
			mSelectedStandbyDocNum = value;
		}
	}

	/**
	 * 「ユーザー単位印刷」のファイルNoの設定値を取得する。
	 * @return 「ユーザー単位印刷」のファイルNo設定値
	 */
	public String getSelectedPrintPerFileNo() {
		synchronized (mLock) {
			return mSelectedPrintPerFileNo;
		}
	}

	/**
	 * 「ユーザー単位印刷」のファイルNoの設定値を設定する。
	 * @param value ファイルNo設定値
	 */
	public void setSelectedPrintPerFileNo(String value) {
		synchronized (mLock) {
			mSelectedPrintPerFileNo = value;
		}
	}
	/**
	 * 選択した「ユーザー単位印刷」のユーザーエントリーID設定値を取得する。
	 * @return 選択した「ユーザー単位印刷」のユーザーエントリーID設定値
	 */
	public String getSelectedPrintPerUserEntryId() {
		synchronized (mLock) {
			return mSelectedPrintPerUserEntryId;
		}
	}

	/**
	 * 「ユーザー単位印刷」のユーザーエントリーID設定値を設定する。
	 * @param value 「ユーザー単位印刷」のユーザーエントリーID設定値
	 */
	public void setSelectedPrintPerUserEntryId(String value) {
		synchronized (mLock) {
			mSelectedPrintPerUserEntryId = value;
		}
	}

	/**
	 * 「ユーザー単位印刷」のユーザー名設定値を取得する。
	 * @return ユーザー名設定値
	 */
	public String getSelectedPrintPerUserUserName() {
		synchronized (mLock) {
			return mSelectedPrintPerUserUserName;
		}
	}

	/**
	 * 「ユーザー単位印刷」のユーザー名設定値を設定する。
	 * @param value ユーザー名設定値
	 */
	public void setSelectedPrintPerUserUserName(String value) {
		synchronized (mLock) {
			mSelectedPrintPerUserUserName = value;
		}
	}

	/**
	 * 選択値をデフォルト値にリセットする。
	 */
	@Override
	public void reset() {
		// 選択値を初期化値にする
		initSelectedSetting();
	}

	/**
	 * カレント情報を初期値にロードする
	 * @return boolean 処理結果
	 */
	@Override
	public boolean setInitSettingByCurrent() {
		// Promote the current selections to defaults; the result-entry access flag is set true
		// because the new default entry is the one currently selected.
		synchronized (mLock) {
			mDefSendLater = mSelectedSendLater;
			mDefSendLaterTime = mSelectedSendLaterTime;
			mDefStandardMessage = mSelectedStandardMessage;
			mDefAutoReduce = mSelectedAutoReduce;
			mDefLabelInsertion = mSelectedLabelInsertion;
			mDefCloseNetwork = mSelectedClosedNetwork;
			mDefFaxHeaderPrint = mSelectedFaxHeaderPrint;
			mDefSubCodeTransmission = mSelectedSubCodeTransmission;
			mDefScanAndSend = mSelectedScanAndSend;
			mDefEmailSendResult = mSelectedEmailSendResult;
			mDefEmailTransmissionResultEntry = mSelectedEmailTransmissionResultEntry;
			mDefEmailTransmissionResultEntryId = mSelectedEmailTransmissionResultEntryId;
			mIsAllowedAccessDefEmailTransmissionResultEntry = true;
			mDefComResultReport = mSelectedComResultReport;
		}
		// Preferences are written after the lock is released; setPreference takes the lock itself
		// only while filling the editor.
		boolean ret = setPreference();
		return ret;
	}

	/**
	 * 工場出荷値を初期値にロードする
	 * @return boolean 処理結果
	 */
	@Override
	public boolean setInitSettingByFactory() {
		// Factory defaults come from the constants above, except auto reduce, which uses
		// mFctAutoReduce as last set from the A3 flag by init or reInit (true before either runs).
		synchronized (mLock) {
			mDefSendLater = DEFAULT_SEND_LATER;
			mDefSendLaterTime = DEFAULT_SEND_LATER_TIME;
			mDefStandardMessage = DEFAULT_STANDARD_MESSAGE;
			mDefAutoReduce = mFctAutoReduce;
			mDefLabelInsertion = DEFAULT_LABEL_INSERTION;
			mDefCloseNetwork = DEFAULT_CLOSED_NETWORK;
			mDefFaxHeaderPrint = DEFAULT_FAX_HEADER_PRINT;
			mDefSubCodeTransmission = DEFAULT_SUB_CODE_TRANSMISSION;
			mDefScanAndSend = DEFAULT_SCAN_AND_SEND;
			mDefEmailSendResult = DEFAULT_EMAIL_SEND_RESULT;
			mDefEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
			mDefEmailTransmissionResultEntryId = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID;
			mIsAllowedAccessDefEmailTransmissionResultEntry = true;
			mDefComResultReport = DEFAULT_COM_RESULT_REPORT;
		}
		boolean ret = setPreference();
		return ret;
	}

	/**
	 * PreferenceにFAX設定値を保存する。
	 * @return boolean 処理結果
	 */
	private boolean setPreference() {
		Logger.d(TAG, "setPreference()");
		// The editor is obtained outside the lock; only the reads of the default fields are
		// guarded.
		SharedPreferences.Editor editor = mPref.edit();
		synchronized (mLock) {
			// putBoolean unboxes each Boolean default, so all boolean defaults must be loaded
			// before this runs.
			editor.putBoolean(KEY_SEND_LATER, mDefSendLater);
			// A null time is passed through; in SharedPreferences putString with null removes the
			// key, so a later read falls back to DEFAULT_SEND_LATER_TIME.
			editor.putString(KEY_SEND_LATER_TIME, mDefSendLaterTime);
			// Enum-backed defaults are written only when set; a null one leaves whatever value was
			// stored before under its key.
			if (mDefStandardMessage != null)
				editor.putString(KEY_STANDARD_MESSAGE, mDefStandardMessage.getValue());
			editor.putBoolean(KEY_AUTO_REDUCE, mDefAutoReduce);
			editor.putBoolean(KEY_LABEL_INSERTION, mDefLabelInsertion);
			editor.putBoolean(KEY_CLOSED_NETWORK, mDefCloseNetwork);
			if (mDefFaxHeaderPrint != null)
				editor.putString(KEY_FAXHEADER_PRINT, mDefFaxHeaderPrint.getValue());
			editor.putBoolean(KEY_SUB_CODE_TRANSMISSION, mDefSubCodeTransmission);
			if (mDefScanAndSend != null)
				editor.putString(KEY_SCAN_AND_SEND, mDefScanAndSend.getValue());
			editor.putBoolean(KEY_EMAIL_SEND_RESULT, mDefEmailSendResult);
			editor.putString(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID, mDefEmailTransmissionResultEntryId);
			// The value is cast to String, the form that getDefaultSetting later matches against
			// the supported list.
			if (mDefComResultReport != null)
				editor.putString(KEY_COM_RESULT_REPORT, (String) mDefComResultReport.getValue());
		}

		// commit writes synchronously and reports success; a false result is logged and passed
		// back to the setInitSetting callers.
		boolean ret = editor.commit();
		if (!ret)
			Logger.e(TAG, "SharedPreference comit failed");

		return ret;
	}

	/**
	 * 登録するセーブデータを生成する。
	 * @return タスク登録するセーブデータ
	 */
	@Override
	public Map<String, Object> createSettingData() {

		synchronized (mLock) {
			// Program data is the subset of selections saved for a program; job-only items such as
			// box, print and sender fields are added only by createSettingJobData.
			Map<String, Object> faxSetting = Utils.createElementMap();
			createSettingProgramData(faxSetting);
		return faxSetting;
		}
	}

	/**
	 * プログラムするセーブデータを生成する。
	 * @param faxSetting
	 */
	private void createSettingProgramData(Map<String, Object> faxSetting) {
		synchronized (mLock) {
			// Only non-null selections are written, so a null selection is absent from the map
			// rather than mapped to null.
			if (mSelectedSendLater != null)
				faxSetting.put(KEY_SEND_LATER, mSelectedSendLater);
			if (mSelectedSendLaterTime != null)
				faxSetting.put(KEY_SEND_LATER_TIME, mSelectedSendLaterTime);
			if (mSelectedStandardMessage != null)
				faxSetting.put(KEY_STANDARD_MESSAGE, mSelectedStandardMessage.getValue());
			if (mSelectedAutoReduce != null)
				faxSetting.put(KEY_AUTO_REDUCE, mSelectedAutoReduce);
			if (mSelectedLabelInsertion != null)
				faxSetting.put(KEY_LABEL_INSERTION, mSelectedLabelInsertion);
			if (mSelectedClosedNetwork != null)
				faxSetting.put(KEY_CLOSED_NETWORK, mSelectedClosedNetwork);
			if (mSelectedFaxHeaderPrint != null)
				faxSetting.put(KEY_FAXHEADER_PRINT, mSelectedFaxHeaderPrint.getValue());
			if (mSelectedEmailTransmissionResultEntryId != null)
				faxSetting.put(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID, mSelectedEmailTransmissionResultEntryId);
			if (mSelectedScanAndSend != null)
				faxSetting.put(KEY_SCAN_AND_SEND, mSelectedScanAndSend.getValue());
			if (mSelectedComResultReport != null)
				faxSetting.put(KEY_COM_RESULT_REPORT, mSelectedComResultReport.getValue());
		}
	}

	/**
	 * ジォブ実行するセーブデータを生成する。
	 * @param faxSetting
	 */
	private void createSettingJobData(Map<String, Object> faxSetting) {

		synchronized (mLock) {
			// Start from the program data and add the job-only items on top, all under one lock so
			// the map reflects a single moment.
			createSettingProgramData(faxSetting);

			// The logged-in user's code entry takes precedence: if getUserCodeEntryId finds one,
			// the selected sender id is not used.
			String usercode = getUserCodeEntryId();
			if (usercode != null)
				faxSetting.put(KEY_SENDER_ENTRY_ID, usercode);
			else if (mSelectedSenderEntryId != null)
				faxSetting.put(KEY_SENDER_ENTRY_ID, mSelectedSenderEntryId);

			if (mSelectedStampSenderName != null)
				faxSetting.put(KEY_STAMP_SENDER_NAME, mSelectedStampSenderName);
			if (mSelectedEmailSendResult != null)
				faxSetting.put(KEY_EMAIL_SEND_RESULT, mSelectedEmailSendResult);
			if (mSelectedEmailTransmissionResultEntryId != null)
				faxSetting.put(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID, mSelectedEmailTransmissionResultEntryId);
			// Zero is the no-box value set by initSelectedSetting, fixedSelectedSetting and a null
			// import, so it is never sent.
			if (mSelectedBoxId != 0)
				faxSetting.put(KEY_BOX_ID, mSelectedBoxId);
			if (mSelectedBoxPassword != null)
				faxSetting.put(KEY_BOX_PASSWORD, mSelectedBoxPassword);
			if (mSelectedManualPrint != null)
				faxSetting.put(KEY_MANUAL_PRINT, mSelectedManualPrint.getValue());
			if (mSelectedPrintOnTwoSides != null)
				faxSetting.put(KEY_PRINT_ON_TWOSIDES, mSelectedPrintOnTwoSides);
			if (mSelectedDeleteFileAfterPrinting != null)
				faxSetting.put(KEY_DELETE_FILE_AFTERP_RINTING, mSelectedDeleteFileAfterPrinting);
			if (mSelectedPrintPerFileNo != null)
				faxSetting.put(KEY_PRINT_PER_FILE_NO, mSelectedPrintPerFileNo);
			if (mSelectedPrintPerUserEntryId != null)
				faxSetting.put(KEY_PRINT_PER_USER_ENTRY_ID, mSelectedPrintPerUserEntryId);
			if (mSelectedPrintPerUserUserName != null)
				faxSetting.put(KEY_PRINT_PER_USER_USER_NAME, mSelectedPrintPerUserUserName);
			if (mSelectedPrintMemoryLockId != null)
				faxSetting.put(KEY_PRINT_MEMORY_LOCK_ID, mSelectedPrintMemoryLockId);
			if (mSelectedPrintIdRequiredPrintFilesId != null)
				faxSetting.put(KEY_PRINT_ID_REQUIRED_PRINT_FILES_ID, mSelectedPrintIdRequiredPrintFilesId);
			if (mSelectedStandbyDocNum != null)
				faxSetting.put(KEY_STANDBY_DOC_NUM, mSelectedStandbyDocNum);

			// These keys were already written by createSettingProgramData with the same values, so
			// putting them again changes nothing except adding the sub-code transmission flag,
			// which program data lacks.
			if (mSelectedStandardMessage != null)
				faxSetting.put(KEY_STANDARD_MESSAGE, mSelectedStandardMessage.getValue());
			if (mSelectedAutoReduce != null)
				faxSetting.put(KEY_AUTO_REDUCE, mSelectedAutoReduce);
			if (mSelectedLabelInsertion != null)
				faxSetting.put(KEY_LABEL_INSERTION, mSelectedLabelInsertion);
			if (mSelectedClosedNetwork != null)
				faxSetting.put(KEY_CLOSED_NETWORK, mSelectedClosedNetwork);
			if (mSelectedFaxHeaderPrint != null)
				faxSetting.put(KEY_FAXHEADER_PRINT, mSelectedFaxHeaderPrint.getValue());
			if (mSelectedSubCodeTransmission != null)
				faxSetting.put(KEY_SUB_CODE_TRANSMISSION, mSelectedSubCodeTransmission);
		}
	}

	/** auth holder から 現在ユーザーのUserCodeのエントリーIDを取得する */
	private String getUserCodeEntryId() {
		String entryId = null;
		AuthSettingDataHolder holder = mApplication.getAuthSettingDataHolder();
		// An entry id comes back only when the auth holder has a user code and a login entry;
		// otherwise null, so the caller falls back to the selected sender.
		if (holder.getUserCode() != null) {
			Entry entry = holder.getLoginUserEntry();
			if (entry != null) {
				entryId = entry.getEntryId();
			}
		}
		return entryId;
	}

    /**
     * プログラムで設定された設定値を取得する。
     * @return プログラムで設定された設定値
     */
    public Map<String, Object> getDefaultData() {
        Logger.d(TAG, "[export] getDefaultData()");
		synchronized (mLock) {
			// Reads the defaults straight from preferences rather than from the in-memory default
			// fields, with the factory constants as fallbacks; only the nine keys that
			// setDefaultData accepts are exported.
			HashMap<String, Object> faxSetting = new HashMap<String, Object>();
			faxSetting.put(KEY_SEND_LATER, mPref.getBoolean(KEY_SEND_LATER, DEFAULT_SEND_LATER));
			faxSetting.put(KEY_SEND_LATER_TIME, mPref.getString(KEY_SEND_LATER_TIME, DEFAULT_SEND_LATER_TIME));
			faxSetting.put(KEY_STANDARD_MESSAGE, mPref.getString(KEY_STANDARD_MESSAGE, DEFAULT_STANDARD_MESSAGE.getValue()));
			// The auto-reduce fallback is the A3-derived mFctAutoReduce, so the export depends on
			// init having run.
			faxSetting.put(KEY_AUTO_REDUCE, mPref.getBoolean(KEY_AUTO_REDUCE, mFctAutoReduce));
			faxSetting.put(KEY_LABEL_INSERTION, mPref.getBoolean(KEY_LABEL_INSERTION, DEFAULT_LABEL_INSERTION));
			faxSetting.put(KEY_CLOSED_NETWORK, mPref.getBoolean(KEY_CLOSED_NETWORK, DEFAULT_CLOSED_NETWORK));
			faxSetting.put(KEY_FAXHEADER_PRINT, mPref.getString(KEY_FAXHEADER_PRINT, DEFAULT_FAX_HEADER_PRINT.getValue()));
			faxSetting.put(KEY_SCAN_AND_SEND, mPref.getString(KEY_SCAN_AND_SEND, DEFAULT_SCAN_AND_SEND.getValue()));
			faxSetting.put(KEY_COM_RESULT_REPORT, mPref.getString(KEY_COM_RESULT_REPORT, (String) DEFAULT_COM_RESULT_REPORT.getValue()));
		return faxSetting;
		}
    }

    /**
     * FAX設定タスク項目を設定する。
     * @param defaultMap FAX設定
     */
    public void setDefaultData(Map<String, Object> defaultMap) {
        Logger.d(TAG, "[import] setDefaultData()");

		synchronized (mLock) {
			// Each recognised key overwrites one default and unknown keys are logged and skipped;
			// Boolean and time values are cast directly, so a value of another type throws
			// ClassCastException.
			for (String key : defaultMap.keySet()) {
				Object value = defaultMap.get(key);

				if (key.equals(KEY_SEND_LATER)) {
					mDefSendLater = (Boolean) value;
				} else if (key.equals(KEY_SEND_LATER_TIME)) {
					mDefSendLaterTime = (String) value;
				} else if (key.equals(KEY_STANDARD_MESSAGE)) {
					// Enum defaults are resolved against the device's supported list through the
					// job holder's findAttribute, with the factory constant passed as fallback.
					mDefStandardMessage = mJobSettingDataHolder.findAttribute(mSupportedStandardMessageList, value, DEFAULT_STANDARD_MESSAGE);
				} else if (key.equals(KEY_AUTO_REDUCE)) {
					mDefAutoReduce = (Boolean) value;
				} else if (key.equals(KEY_LABEL_INSERTION)) {
					mDefLabelInsertion = (Boolean) value;
				} else if (key.equals(KEY_CLOSED_NETWORK)) {
					mDefCloseNetwork = (Boolean) value;
				} else if (key.equals(KEY_FAXHEADER_PRINT)) {
					mDefFaxHeaderPrint = mJobSettingDataHolder.findAttribute(mSupportedFaxHeaderPrintList, value, DEFAULT_FAX_HEADER_PRINT);
				} else if (key.equals(KEY_SCAN_AND_SEND)) {
					mDefScanAndSend = mJobSettingDataHolder.findAttribute(mSupportedScanAndSendList, value, DEFAULT_SCAN_AND_SEND);
				} else if (key.equals(KEY_COM_RESULT_REPORT)) {
					mDefComResultReport = mJobSettingDataHolder.findAttribute(mSupportedCommunicationResultReportList, value, DEFAULT_COM_RESULT_REPORT);
				} else {
					Logger.e(TAG, "illegal key: " + key);
					continue;
				}
			}

			// These three defaults are not part of the imported map, so they are reloaded from
			// preferences before the full default set is written back.
			mDefSubCodeTransmission = mPref.getBoolean(KEY_SUB_CODE_TRANSMISSION, DEFAULT_SUB_CODE_TRANSMISSION);
			mDefEmailSendResult = mPref.getBoolean(KEY_EMAIL_SEND_RESULT, DEFAULT_EMAIL_SEND_RESULT);
			mDefEmailTransmissionResultEntryId = (String) mPref.getString(
					KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID, DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID);
			// Re-resolve the default result entry for the reloaded id and record whether the
			// current user can look it up.
			checkPermissionDefEmailTransmissionResultEntry();
		}
			// Persisting happens after the lock is released; its result is only logged, not
			// returned to the caller.
			boolean ret = setPreference();
			Logger.d(TAG, "setPreference() ret=" + ret);

	}

	/**
	 * Updates setting data.
	 * If the data is invalid, it will not be updated.
	 * @param faxSetting fax setting data.
	 * @return boolean 処理結果
	 */
	@Override
	public boolean updateSettingData(Map<String, Object> faxSetting) {
		// errFlag collects every rejected value; a rejected key generally keeps its previous
		// selection, and processing continues with the remaining keys.
		boolean errFlag = false;

		// create entry map cache
		Map<String, Entry> entryMap = getEntryMap(faxSetting);

		// getEntryMap may already have put its cache into this map under entries_cache before the
		// loop starts, so the loop never modifies the map it iterates; the cache key falls through
		// to the unknown-attribute log.
		for (Map.Entry<String, Object> entry : faxSetting.entrySet()) {

			String name = (String) entry.getKey();
			Object value = entry.getValue();

			// The lock is taken once per key; the setters called inside lock the same object
			// again, which Java monitors allow.
			synchronized (mLock) {

				if (name.equals(KEY_MANUAL_PRINT)) {

					// findAttribute gets null as fallback and isSameAttribute compares the result
					// with the raw value; a mismatch sets errFlag, yet the selection is still
					// overwritten with whatever was found.
					ManualPrint attr = mJobSettingDataHolder.findAttribute(mSupportedManualPrintList, value, null);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedManualPrint(attr);

				} else if (name.equals(KEY_PRINT_MEMORY_LOCK_ID)) {
					if (value == null) {
						setSelectedPrintMemoryLockId(null);
					} else if (value instanceof String) {
						setSelectedPrintMemoryLockId((String) value);
					} else {
						errFlag = true;
					}

				} else if (name.equals(KEY_PRINT_ID_REQUIRED_PRINT_FILES_ID)) {

					if (value == null) {
						setSelectedPrintIdRequiredPrintFilesId(null);
					} else if (value instanceof String) {
						setSelectedPrintIdRequiredPrintFilesId((String) value);
					} else {
						errFlag = true;
					}

				} else if (name.equals(KEY_BOX_ID)) {

					if (value == null) {
						setSelectedBoxId(0);
					} else if (value instanceof BigDecimal) {
						// Box ids must arrive as BigDecimal; intValue drops any fraction, e.g.
						// 12.7 becomes 12, while an Integer or String is rejected.
						setSelectedBoxId(((BigDecimal)value).intValue());
					} else {
						errFlag = true;
					}

				} else if (name.equals(KEY_BOX_PASSWORD)) {

					if (value == null) {
						setSelectedBoxPassword(null);
					} else if (value instanceof String) {
						setSelectedBoxPassword((String) value);
					} else {
						errFlag = true;
					}

				} else if (name.equals(KEY_DELETE_FILE_AFTERP_RINTING)) {

					if (value == null) {
						setSelectedDeleteFileAfterPrinting(null);
					} else if (value instanceof String) {
						// String booleans go through Boolean.valueOf, so "true" in any letter case
						// gives true and any other text, e.g. "yes", gives false without raising
						// errFlag.
						setSelectedDeleteFileAfterPrinting(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedDeleteFileAfterPrinting((Boolean) value);
					} else {
						errFlag = true;
					}

				} else if (name.equals(KEY_STANDARD_MESSAGE)) {
					StandardMessage attr = mJobSettingDataHolder.findAttribute(mSupportedStandardMessageList, value, null);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedStandardMessage(attr);

				} else if (name.equals(KEY_FAXHEADER_PRINT)) {
					FaxHeaderPrint attr = mJobSettingDataHolder.findAttribute(mSupportedFaxHeaderPrintList, value, null);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedFaxHeaderPrint(attr);
				} else if (name.equals(KEY_LABEL_INSERTION)) {
					if (value == null) {
						setSelectedLabelInsertion(null);
					} else if (value instanceof String) {
						setSelectedLabelInsertion(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedLabelInsertion((Boolean) value);
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_AUTO_REDUCE)) {
					if (value == null) {
						setSelectedAutoReduce(null);
					} else if (value instanceof String) {
						setSelectedAutoReduce(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedAutoReduce((Boolean) value);
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_CLOSED_NETWORK)) {
					if (value == null) {
						setSelectedClosedNetwork(null);
					} else if (value instanceof String) {
						setSelectedClosedNetwork(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedClosedNetwork((Boolean) value);
					} else {
						errFlag = true;
					}

					// サポートしていない場合にtrueは有効にしない
					if (Boolean.TRUE.equals(mSelectedClosedNetwork) && getSupportedMaxClosedNetworkNumber() == null) {
						// エラーとして扱う
						errFlag |= getSelectedClosedNetwork() && getSupportedMaxClosedNetworkNumber() == null;
						// A true closed-network choice survives only when the device reported a
						// user-zone maximum; otherwise it is counted as an error and forced back
						// to false.
						setSelectedClosedNetwork(false);
					}
				}

				else if (name.equals(KEY_SENDER_ENTRY_ID)) {
					if (value == null) {
						setSelectedSenderEntryId(null);
						setSelectedSenderEntry(null);
					} else if (value instanceof String) {
						// Sender ids are accepted only when found in the entry map built before
						// the loop; an unknown id sets errFlag and keeps the previous sender.
						Entry senderEntry = entryMap.get((String)value);
						if (senderEntry != null) {
							setSelectedSenderEntryId((String)value);
							setSelectedSenderEntry(senderEntry);
						} else {
							errFlag = true;
						}
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_STAMP_SENDER_NAME)) {
					if (value == null) {
						setSelectedStampSenderName(null);
					} else if (value instanceof String) {
						setSelectedStampSenderName(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedStampSenderName((Boolean) value);
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_EMAIL_SEND_RESULT)) {
					if (value == null) {
						setSelectedEmailSendResult(null);
					} else if (value instanceof String) {
						setSelectedEmailSendResult(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedEmailSendResult((Boolean) value);
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID)) {
					if (value == null) {
						setSelectedEmailTransmissionResultEntryId(null);
						setSelectedEmailTransmissionResultEntry(null);
					} else if (value instanceof String) {
						// The result id and its entry are set together only when the lookup
						// succeeded, so the pair stays consistent; an unknown id is flagged and
						// leaves both unchanged.
						Entry resultEntry = entryMap.get((String)value);
						if (resultEntry != null) {
							// エントリーをひとつだけセット。
							setSelectedEmailTransmissionResultEntryId((String)value);
							setSelectedEmailTransmissionResultEntry(resultEntry);
						} else {
							errFlag = true;
						}
					} else {
						errFlag = true;
					}
				}
				else if (name.equals(KEY_PRINT_ON_TWOSIDES)) {
					if (value == null) {
						setSelectedPrintOnTwoSides(null);
					} else if (value instanceof String) {
						setSelectedPrintOnTwoSides(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedPrintOnTwoSides((Boolean) value);
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_SEND_LATER)) {
					if (value == null) {
						// Null maps to false rather than null because setSelectedSendLater unboxes
						// the flag.
						setSelectedSendLater(false);
					} else if (value instanceof String) {
						setSelectedSendLater(Boolean.valueOf((String) value));
					} else if (value instanceof Boolean) {
						setSelectedSendLater((Boolean) value);
					} else {
						errFlag = true;
					}

				}
				else if (name.equals(KEY_SEND_LATER_TIME)) {
					if (value == null) {
						// The time's hour and minute are parsed only if send later is already on,
						// so the map's iteration order decides whether they are filled from this
						// value.
						setSelectedSendLaterTime(null);
					} else if (value instanceof String) {
						setSelectedSendLaterTime((String)value);
					} else {
						errFlag = true;
					}
				} else if (name.equals(KEY_SCAN_AND_SEND)) {
					if (value == null) {
						// Null resets to memory transmission; a string is looked up with memory
						// transmission as fallback, and a value the device doesn't list is flagged
						// as an error.
						setSelectedScanAndSend(ScanAndSend.MEMORY_TRANSMISSION);
					} else if (value instanceof String) {
						ScanAndSend v = mJobSettingDataHolder.findAttribute(mSupportedScanAndSendList, value, ScanAndSend.MEMORY_TRANSMISSION);
						errFlag |= !isSameAttribute(v, value);
						setSelectedScanAndSend(v);
					} else {
						errFlag = true;
					}

				} else if (name.equals(KEY_COM_RESULT_REPORT)) {
					if (value == null) {
						// Null resets the report to FEATURE; strings are matched like scan and
						// send, with FEATURE as fallback.
						setSelectedComResultReport(CommunicationResultReport.FEATURE);
					} else if (value instanceof String) {
						CommunicationResultReport v = mJobSettingDataHolder.findAttribute(mSupportedCommunicationResultReportList, value, CommunicationResultReport.FEATURE);
						errFlag |= !isSameAttribute(v, value);
						setSelectedComResultReport(v);
					} else {
						errFlag = true;
					}

				} else {
					Logger.e(TAG, "Unknown attribute type: " + name);
				}
			}
		}
		// After all keys, the selections are brought in line with the supported lists and
		// defaults, even when some key was rejected; true is returned only when none was.
		fixedSelectedSetting();
		return !errFlag;
	}

	/*
	 * EntryMapを取得する
	 */
	private Map<String, Entry> getEntryMap(Map<String, Object> faxSetting) {
		// A cache left in the same map by an earlier call is reused, so running updateSettingData
		// and updateHistorySettingData on one map performs the entry lookup once.
		Map<String, Entry> entryMap = (Map<String, Entry>) faxSetting.get(KEY_ENTRIES_CACHE);

		if (entryMap != null) {

			return entryMap;

		} else {
			// Otherwise collect the non-empty sender and result ids; the set keeps one copy when
			// both ids name the same entry.
			Set<String> entryIds = new HashSet<String>();
			String senderEntryId = (String)faxSetting.get(KEY_SENDER_ENTRY_ID);
			if (!TextUtils.isEmpty(senderEntryId)) {
				entryIds.add(senderEntryId);
			}
			String emailTransmissionResultEntryId = (String)faxSetting.get(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID);
			if (!TextUtils.isEmpty(emailTransmissionResultEntryId)) {
				entryIds.add(emailTransmissionResultEntryId);
			}

			if (entryIds.size() > 0) {
				FaxDestinationSettingDataHolder destSetting = ((FaxDestinationSettingDataHolder)mApplication.getDestinationSettingDataHolder());
				// Both ids are fetched in one call and the result is stored back into the caller's
				// map under entries_cache, which changes that map.
				entryMap = destSetting.getEntryList(new ArrayList<String>(entryIds), true);

				faxSetting.put(KEY_ENTRIES_CACHE, entryMap);

				return entryMap;
			} else {
				// emptyMapを返す
				return Collections.emptyMap();
			}
		}

	}

	/**
	 * エントリーを返す
	 * @param entryName
	 * @return return entry
	 */
	private Map<String, Entry> getEntry(String entryName) {
		Map<String, Entry> entryMap = null;
		// Null or empty names give null without a lookup; fixedSelectedSetting then leaves its
		// selection alone, while the permission checks treat null like a missing entry.
		if (entryName != null && !"".equals(entryName)) {
			FaxDestinationSettingDataHolder destSetting = ((FaxDestinationSettingDataHolder)mApplication.getDestinationSettingDataHolder());
			entryMap = destSetting.getEntry(entryName);
		}
		return entryMap;
	}

	/**
	 * 機器オプションの状態から設定可能な設定値および相互排他のキーを取得する。
	 * @param service FaxService
	 */
	public void init(FaxService service, boolean isA3Machine) {
		// Does nothing without a service. Order matters: supported values come first, then
		// mFctAutoReduce, because initDefaultSetting resolves enum defaults against the supported
		// lists and uses mFctAutoReduce as the auto-reduce fallback; selections are then reset
		// from those defaults.
		if (service != null) {

			// 機器オプションの状態から初期化
			getSupportedValues(service);
			synchronized (mLock) {
				// The A3 flag becomes the factory default for auto reduce used by
				// initDefaultSetting and setInitSettingByFactory.
				mFctAutoReduce = isA3Machine;
			}

			// デフォルト値を初期化
			initDefaultSetting();

			// 選択値を初期化
			initSelectedSetting();

			// ヘッダ印字の初期化
			iniFaxHeaderPrint();
		}
	}

	/**
	 * 機器オプションの状態から設定可能な設定値および相互排他のキーを取得する。
	 * @param service FaxService
	 */
	public void reInit(FaxService service, boolean isA3Machine) {
		// Loads like init, but current selections are kept and only adjusted to what the device
		// now supports through fixedSelectedSetting, instead of being reset.
		if (service != null) {

			// 機器オプションの状態から初期化
			getSupportedValues(service);
			synchronized (mLock) {
				mFctAutoReduce = isA3Machine;
			}

			// デフォルト値を初期化
			initDefaultSetting();

			// 選択値をサポート値に合わせる
			fixedSelectedSetting();
		}
	}

	/**
	 * サポートされている値の選択値を反映する。
	 */
	private void fixedSelectedSetting() {
		synchronized (mLock) {
			// Each selection is passed with its supported list and a fallback (its default, false
			// or null) to the inherited getSelectedSetting.
			mSelectedSendLater = getSelectedSetting(mSupportedSendLaterList, mSelectedSendLater, mDefSendLater);
			mSelectedStandardMessage = getSelectedSetting(mSupportedStandardMessageList, mSelectedStandardMessage, mDefStandardMessage);
			mSelectedAutoReduce = getSelectedSetting(mSupportedAutoReduceList, mSelectedAutoReduce, mDefAutoReduce);
			mSelectedLabelInsertion = getSelectedSetting(mSupportedLabelInsertionList, mSelectedLabelInsertion, mDefLabelInsertion);
			mSelectedClosedNetwork = getSelectedSetting(mSupportedClosedNetworkList, mSelectedClosedNetwork, mDefCloseNetwork);
			mSelectedFaxHeaderPrint = getSelectedSetting(mSupportedFaxHeaderPrintList, mSelectedFaxHeaderPrint, mDefFaxHeaderPrint);
			mSelectedStampSenderName = getSelectedSetting(mSupportedStampSenderNameList, mSelectedStampSenderName, false);
			mSelectedEmailSendResult = getSelectedSetting(mSupportedEmailSendResultList, mSelectedEmailSendResult, mDefEmailSendResult);
			// The constant is null, so this runs for any stored result id; if the lookup works but
			// no longer finds the id, entry and id are both cleared, while a null map leaves them
			// unchanged.
			if (mSelectedEmailTransmissionResultEntryId != DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID) {
				Map<String, Entry> map = getEntry(mSelectedEmailTransmissionResultEntryId);
				if (map != null) {
					if (map.get(mSelectedEmailTransmissionResultEntryId) == null) {
						mSelectedEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
						mSelectedEmailTransmissionResultEntryId = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID;
					}
				}
			}
			mSelectedSubCodeTransmission = getSelectedSetting(mSupportedSubCodeTransmissionList, mSelectedSubCodeTransmission, mDefSubCodeTransmission);
			// Box ids outside the device range become 0: with a range of 1 to 99, 150 resets to 0
			// while 42 stays, and with no range reported the id is always 0.
			if (mSupportedBoxIdRange == null) {
				mSelectedBoxId = 0;
			} else if (mSelectedBoxId < Integer.parseInt(mSupportedBoxIdRange.getMinValue()) ||
					   mSelectedBoxId > Integer.parseInt(mSupportedBoxIdRange.getMaxValue())) {
				mSelectedBoxId = 0;
			}
			mSelectedScanAndSend = getSelectedSetting(mSupportedScanAndSendList, mSelectedScanAndSend, mDefScanAndSend);
			// These items have no stored default, so null is the fallback.
			mSelectedManualPrint = getSelectedSetting(mSupportedManualPrintList, mSelectedManualPrint, null);
			mSelectedPrintOnTwoSides = getSelectedSetting(mSupportedPrintOnTwoSidesList, mSelectedPrintOnTwoSides, null);
			mSelectedDeleteFileAfterPrinting = getSelectedSetting(mSupportedDeleteFileAfterPrintingList, mSelectedDeleteFileAfterPrinting, null);
			mSelectedComResultReport = getSelectedSetting(mSupportedCommunicationResultReportList, mSelectedComResultReport, mDefComResultReport);
		}
	}


	/**
	 * デフォルト値を初期設定する
	 */
	private void initDefaultSetting() {
		synchronized (mLock) {
			// Each default is read from preferences with its factory constant as fallback; auto
			// reduce falls back to mFctAutoReduce, so that must be set before this runs.
			Boolean sendLater = mPref.getBoolean(KEY_SEND_LATER, DEFAULT_SEND_LATER);
			String sendLaterTime = mPref.getString(KEY_SEND_LATER_TIME, DEFAULT_SEND_LATER_TIME);
			String standardMessage = mPref.getString(KEY_STANDARD_MESSAGE, DEFAULT_STANDARD_MESSAGE.getValue());
			Boolean autoReduce = mPref.getBoolean(KEY_AUTO_REDUCE, mFctAutoReduce);
			Boolean labelInsertion = mPref.getBoolean(KEY_LABEL_INSERTION, DEFAULT_LABEL_INSERTION);
			Boolean closeNetwork = mPref.getBoolean(KEY_CLOSED_NETWORK, DEFAULT_CLOSED_NETWORK);
			String faxHeaderPrint = mPref.getString(KEY_FAXHEADER_PRINT, DEFAULT_FAX_HEADER_PRINT.getValue());
			Boolean subCodeTransmission = mPref.getBoolean(KEY_SUB_CODE_TRANSMISSION, DEFAULT_SUB_CODE_TRANSMISSION);
			String scanAndSend = mPref.getString(KEY_SCAN_AND_SEND, DEFAULT_SCAN_AND_SEND.getValue());
			Boolean mailSendResult = mPref.getBoolean(KEY_EMAIL_SEND_RESULT, DEFAULT_EMAIL_SEND_RESULT);
			String mailTransmissionResultEntryId = mPref.getString(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID, DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID);
			String communicationReportResult = mPref.getString(KEY_COM_RESULT_REPORT, (String) DEFAULT_COM_RESULT_REPORT.getValue());

			mDefSendLater = sendLater;
			mDefSendLaterTime = sendLaterTime;
			// Enum defaults are stored as strings and matched back to supported values by
			// getDefaultSetting; a stored header value the device no longer lists gives NAME1.
			mDefStandardMessage = getDefaultSetting(mSupportedStandardMessageList, standardMessage, DEFAULT_STANDARD_MESSAGE);
			mDefAutoReduce = autoReduce;
			mDefLabelInsertion = labelInsertion;
			mDefCloseNetwork = closeNetwork;
			mDefFaxHeaderPrint = getDefaultSetting(mSupportedFaxHeaderPrintList, faxHeaderPrint, DEFAULT_FAX_HEADER_PRINT);
			mDefSubCodeTransmission = subCodeTransmission;
			mDefScanAndSend = getDefaultSetting(mSupportedScanAndSendList, scanAndSend, DEFAULT_SCAN_AND_SEND);

			mDefEmailSendResult = mailSendResult;
			mDefEmailTransmissionResultEntryId = mailTransmissionResultEntryId;

			Map<String, Object> faxSetting = createSettingData();
			if (mDefEmailTransmissionResultEntryId != null)
				faxSetting.put(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID, mDefEmailTransmissionResultEntryId);
			// The result entry is resolved only after its id has been assigned above, since the
			// check reads that field.
			checkPermissionDefEmailTransmissionResultEntry();

			// Resolved last, with FEATURE as fallback when the stored string matches no supported
			// report value.
			mDefComResultReport = getDefaultSetting(mSupportedCommunicationResultReportList, communicationReportResult, DEFAULT_COM_RESULT_REPORT);
		}
	}

	/**
	 * デフォルトの「転送結果送信先」の選択値を設定する。
	 */
	private void checkPermissionDefEmailTransmissionResultEntry() {
		// The id is compared with the null constant, so this branch runs exactly when no default
		// id is stored: access is allowed and there is no default entry.
		if (mDefEmailTransmissionResultEntryId == DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID) {
			mIsAllowedAccessDefEmailTransmissionResultEntry = true;
			mDefEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
		} else {
			// Otherwise the entry is looked up; finding it records access, while a null map or a
			// missing id records no access and no default entry, which initSelectedSetting honours
			// by not preselecting it.
			Map<String, Entry> entryMap = getEntry(mDefEmailTransmissionResultEntryId);
			Entry senderEntry = entryMap == null ? null
					: entryMap.get(mDefEmailTransmissionResultEntryId);
			if (senderEntry != null) {
				mDefEmailTransmissionResultEntry = senderEntry;
				mIsAllowedAccessDefEmailTransmissionResultEntry = true;
			} else {
				//デフォルトエントリー権限なし
				mDefEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
				mIsAllowedAccessDefEmailTransmissionResultEntry = false;
			}
		}
	}

	/**
	 * 選択値を初期設定する
	 */
	private void initSelectedSetting() {
		synchronized (mLock) {
			// The flag is copied first because setSelectedSendLaterTimeHourMinite below parses the
			// time only when send later is on.
			mSelectedSendLater = mDefSendLater;
			/* 排他のsendLaterを変更します */
			ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
			// Mirror the default into the exclusive setting as setSelectedSendLater would; the
			// default is unboxed here, so defaults must be loaded before any reset.
			ex.set(mDefSendLater ? SendLater.ON : SendLater.OFF);

			mSelectedSendLaterTime = mDefSendLaterTime;
			setSelectedSendLaterTimeHourMinite();
			mSelectedStandardMessage = mDefStandardMessage;
			mSelectedAutoReduce = mDefAutoReduce;
			mSelectedLabelInsertion = mDefLabelInsertion;
			mSelectedClosedNetwork = mDefCloseNetwork;
			mSelectedFaxHeaderPrint = mDefFaxHeaderPrint;
			// Keeps the header selection only as given when it is in the supported list; it is not
			// replaced here when it is missing.
			iniFaxHeaderPrint();
			mSelectedSenderEntry = null;
			mSelectedSenderEntryId = null;
			// Sender, stamp, box, print and standby items have no stored defaults and go back to
			// false, 0 or null.
			mSelectedStampSenderName = false;
			mSelectedEmailSendResult = false;
			mSelectedEmailTransmissionResultEntry = null;
			mSelectedEmailTransmissionResultEntryId = null;
			mSelectedSubCodeTransmission = mDefSubCodeTransmission;
			mSelectedBoxId = 0;
			mSelectedBoxPassword = null;
			mSelectedScanAndSend = mDefScanAndSend;
			mSelectedManualPrint = null;
			mSelectedPrintOnTwoSides = null;
			mSelectedDeleteFileAfterPrinting = null;
			mSelectedPrintPerFileNo = null;
			mSelectedPrintPerUserEntryId = null;
			mSelectedPrintPerUserUserName = null;
			mSelectedPrintMemoryLockId = null;
			mSelectedPrintIdRequiredPrintFilesId = null;
			mSelectedStandbyDocNum = null;
			mSelectedComResultReport = mDefComResultReport;

			// デフォルト値から選択値を取得し直す。
			mSelectedEmailSendResult = mDefEmailSendResult;
			// The result entry is preselected only when the permission check found the default
			// entry; otherwise both are cleared so the selection holds no entry the lookup failed
			// to return for the current user.
			if (mIsAllowedAccessDefEmailTransmissionResultEntry) {
				mSelectedEmailTransmissionResultEntry = mDefEmailTransmissionResultEntry;
				mSelectedEmailTransmissionResultEntryId = mDefEmailTransmissionResultEntryId;
			} else {
				//デフォルトエントリーの権限がない時は、エントリー選択を初期値にする。
				mSelectedEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
				mSelectedEmailTransmissionResultEntryId = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID;
			}
		}
	}

	/**
	 * ログイン状態が変化した時のエントリーチェック＆選択値設定
	 */
	public void checkSettingOnLoginStateChanged() {
		// Re-runs the default result-entry check after a login change and, unlike the startup
		// check, also rewrites the current selection: a found entry becomes the selection, a
		// missing one clears it, and an already resolved default entry is kept.
		if (mDefEmailTransmissionResultEntryId == null) {
			mIsAllowedAccessDefEmailTransmissionResultEntry = true;
		} else {
			Map<String, Entry> entryMap = getEntry(mDefEmailTransmissionResultEntryId);
			Entry senderEntry = entryMap == null ? null
					: entryMap.get(mDefEmailTransmissionResultEntryId);
			if (senderEntry != null) {
				if (mDefEmailTransmissionResultEntry == null) {
					mDefEmailTransmissionResultEntry = senderEntry;
				}
				mIsAllowedAccessDefEmailTransmissionResultEntry = true;
				//転送結果送信先エントリーアクセス権あり
				mSelectedEmailTransmissionResultEntry = mDefEmailTransmissionResultEntry;
				mSelectedEmailTransmissionResultEntryId = mDefEmailTransmissionResultEntryId;
			} else {
				if (mDefEmailTransmissionResultEntry == null) {
					mDefEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
				}
				mIsAllowedAccessDefEmailTransmissionResultEntry = false;
				//転送結果送信先エントリーアクセス権なし→エントリー選択を初期値にする。
				mSelectedEmailTransmissionResultEntry = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY;
				mSelectedEmailTransmissionResultEntryId = DEFAULT_EMAIL_TRANSMISSION_RESULT_ENTRY_ID;
			}
		}
	}

	/**
	 * ONHOOK 呼び出し時 設定を初期化
	 */
	public void initSelectedSettingForOnHookHandset(){
		synchronized (mLock) {
			// Only scan and send is reset for the on-hook call; every other selection is left as
			// it was.
			mSelectedScanAndSend = mDefScanAndSend;
		}
	}

	/**
	 * 保存値に一致するサポート値を返す。一致しない場合は工場出荷値を返す。
	 * @param attrList
	 * @param data
	 * @param fctAttr
	 * @return
	 */
	private <T> T getDefaultSetting(List<T> attrList, String data, T fctAttr) {
		// A null or empty list, or no stored string, returns the factory value.
		if (attrList == null || data == null || attrList.isEmpty()) {
			return fctAttr;
		}

		for (T attr : attrList) {
			// Elements must be FaxRequestAttribute with string values; the first whose value
			// equals the stored string wins, else the factory value comes back unchanged.
			String value = (String) ((FaxRequestAttribute) attr).getValue();
			if (value.equals(data)) {
				fctAttr = attr;
				break;
			}
		}

		return fctAttr;
	}

	/**
	 * @param service
	 */
	private void getSupportedValues(final FaxService service) {
		if (service != null) {
			synchronized (mLock) {
				// Cleared first so that, if the service returns no FaxSettingSupported, each
				// supported field stays null instead of keeping values from an earlier load.
				clearSupportedValues();

				FaxSettingSupported faxSettingSupported = (FaxSettingSupported) service
						.getSupportedAttributeValues(FaxSetting.class);
				if (faxSettingSupported != null) {
					mSupportedSendLaterList = faxSettingSupported.getSendLaterList();
					mSupportedSendLaterTimeFormat = faxSettingSupported.getSendLaterTimeFormat();
					// Enum-typed lists go through each type's getSupportedValue, while Boolean
					// lists and length or range limits are stored as the service returns them.
					mSupportedStandardMessageList = StandardMessage
							.getSupportedValue(faxSettingSupported.getStandardMessageList());
					mSupportedStandardMessageTextList = faxSettingSupported.getStandardMessageTextList();
					mSupportedAutoReduceList = faxSettingSupported.getAutoReduceList();
					mSupportedLabelInsertionList = faxSettingSupported.getLabelInsertionList();
					mSupportedClosedNetworkList = faxSettingSupported.getClosedNetworkList();
					mSupportedMaxClosedNetworkNumber = faxSettingSupported.getMaxClosedNetworkNumber();
					mSupportedFaxHeaderPrintList = FaxHeaderPrint.getSupportedValue(faxSettingSupported.getFaxHeaderPrintList());
					mSupportedFaxHeaderPrintTextList = faxSettingSupported.getFaxHeaderPrintTextList();
					mSupportedSenderEntryIdLength = faxSettingSupported.getSenderEntryIdLength();
					mSupportedStampSenderNameList = faxSettingSupported.getStampSenderNameList();
					mSupportedEmailSendResultList = faxSettingSupported.getEmailSendResultList();
					mSupportedEmailTransmissionResultEntryIdLength = faxSettingSupported
							.getEmailTransmissionResultEntryIdLength();
					mSupportedSubCodeTransmissionList = faxSettingSupported
							.getSubCodeTransmissionList();
					mSupportedBoxIdRange = faxSettingSupported.getBoxIdRange();
					mSupportedBoxPasswordLength = faxSettingSupported.getBoxPasswordLength();
					mSupportedScanAndSendList = ScanAndSend.getSupportedValue(faxSettingSupported.getScanAndSendList());
					mSupportedOnHookVolume = faxSettingSupported.getOnHookVolume();
					mSupportedManualPrintList = ManualPrint.getSupportedValue(faxSettingSupported.getManualPrintList());
					mSupportedPrintOnTwoSidesList = faxSettingSupported.getPrintOnTwoSidesList();
					mSupportedDeleteFileAfterPrintingList = faxSettingSupported.getDeleteFileAfterPrintingList();
					mSupportedPrintPerFileNoLength = faxSettingSupported.getPrintPerFileNoLength();
					mSupportedPrintPerUserEntryIdLength = faxSettingSupported.getPrintPerUserEntryIdLength();
					mSupportedPrintMemoryLockIdLength = faxSettingSupported.getPrintMemoryLockIdLength();
					mSupportedPrintIdRequiredPrintFilesIdLength = faxSettingSupported.getPrintIdRequiredPrintFilesIdLength();
					mSupportedStandbyDocNumLength = faxSettingSupported.getStandbyDocNumLength();
					mSupportedManualEmailReception = faxSettingSupported.getManualEmailReception();
					mSupportedCommunicationResultReportList = CommunicationResultReport
							.getSupportedValue(faxSettingSupported.getCommunicationResultReportList());
				}
			}
		}
	}

	/**
	 * サポートされている値をクリアする。
	 */
	private void clearSupportedValues() {
		synchronized (mLock) {
			mSupportedSendLaterList = null;
			mSupportedSendLaterTimeFormat = null;
			mSupportedStandardMessageList = null;
			mSupportedStandardMessageTextList = null;
			mSupportedAutoReduceList = null;
			mSupportedLabelInsertionList = null;
			mSupportedClosedNetworkList = null;
			mSupportedMaxClosedNetworkNumber = null;
			mSupportedFaxHeaderPrintList = null;
			mSupportedFaxHeaderPrintTextList = null;
			mSupportedSenderEntryIdLength = null;
			mSupportedStampSenderNameList = null;
			mSupportedEmailSendResultList = null;
			mSupportedEmailTransmissionResultEntryIdLength = null;
			mSupportedSubCodeTransmissionList = null;
			mSupportedBoxIdRange = null;
			mSupportedBoxPasswordLength = null;
			mSupportedScanAndSendList = null;
			mSupportedOnHookVolume = null;
			mSupportedManualPrintList = null;
			mSupportedPrintOnTwoSidesList = null;
			mSupportedDeleteFileAfterPrintingList = null;
			mSupportedPrintPerFileNoLength = null;
			mSupportedPrintPerUserEntryIdLength = null;
			mSupportedPrintMemoryLockIdLength = null;
			mSupportedPrintIdRequiredPrintFilesIdLength = null;
			mSupportedStandbyDocNumLength = null;
			mSupportedManualEmailReception = null;
			mSupportedCommunicationResultReportList = null;
		}
	}

	/**
	 * ヘッダ印字の初期化をする。
	 */
	private void iniFaxHeaderPrint() {
		synchronized (mLock) {
				// If the current header selection is in the supported list it is written back
				// through the setter; otherwise it is left as is.
				if (mSupportedFaxHeaderPrintList != null) {
					for(FaxHeaderPrint faxheaderprint:mSupportedFaxHeaderPrintList) {
						if(faxheaderprint.equals(mSelectedFaxHeaderPrint)){
							setSelectedFaxHeaderPrint(mSelectedFaxHeaderPrint);
						}
					}
				}
		}
	}

	/**
	 * 設定値の変換の結果を比較する。
	 * @param attr
	 * @param value
	 * @return boolean
	 */
	boolean isSameAttribute(final FaxRequestAttribute attr, final Object value) {
		// Both null counts as a match and exactly one null as a mismatch; strings compare by
		// equals, e.g. attribute value "x" and input "x" match, while other types compare by
		// reference, so only the same object matches.
		boolean rc = true;
		if (attr == null && value == null) {
			// 通常あり得ないが問題なしとする
		}
		else if (attr == null) {
			rc = false;
		} else if (value == null) {
			rc = false;
		}
		else {
			if (value instanceof String) {
				if (!attr.getValue().equals(value)) {
					rc = false;
				}
			} else {
				if (attr.getValue() != value) {
					rc = false;
				}
			}
		}
		return rc;
	}

	/**
	 * このクラスで保持している選択した設定値をJob用の設定へ適用する。
	 * @param attributes
	 */
	public void applyToRequestAttributeSet(FaxRequestAttributeSet attributes) {
		synchronized (mLock) {
			// Build the full job map, program data plus sender, box and print items, and hand it
			// to the attribute set wrapped in one FaxSetting.
			Map<String, Object> faxSetting = Utils.createElementMap();
			createSettingJobData(faxSetting);
			attributes.add(new FaxSetting(faxSetting));
		}
	}

	/**
	 * 排他項目の「転送方法」の設定値妥当性をチェックする
	 */
	void validateScanAndSend() {
		synchronized (mLock) {
			ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
			// Immediate transmission is kept only while the exclusive setting still enables it;
			// otherwise the selection falls back to memory transmission.
			if (mSelectedScanAndSend == ScanAndSend.IMMEDIATE_TRANSMISSION
					&& !ex.isEnabled(mSelectedScanAndSend)) {
				setSelectedScanAndSend(ScanAndSend.MEMORY_TRANSMISSION);
			}
		}
	}

	/** @param value various types of Object
	 *  @return Date   Date Format Value
	 */
	Date dateFormat(String value){
		// Parses "HH:mm" text; a trailing Z switches the parser to UTC, otherwise the default time
		// zone applies, and null input or a parse error yields null with the error printed.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "HH:mm" );
		Date date = null;
		if (value != null) {
			try {
				if (value.charAt(value.length() - 1) == 'Z') {
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				date = dateFormat.parse(value);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/** Set time "Hour" and "Minite"  */
	void setSelectedSendLaterTimeHourMinite(){
		synchronized (mLock) {
			// Hour and minute start at 0 and stay there unless send later is on and the time
			// splits into exactly two parts on ':'; "14:30" gives 14 and 30, while "14" or
			// "14:30:00" leave both 0. Each part must be a decimal integer for parseInt.
			mSelectedSendLaterTimeHour = 0;
			mSelectedSendLaterTimeMinute = 0;
			if (mSelectedSendLater) {
				if (mSelectedSendLaterTime != null) {
					String[] strAry = mSelectedSendLaterTime.split(":");
					if (strAry.length == 2) {
						if (strAry[0] != null && strAry[1] != null) {
							mSelectedSendLaterTimeHour = Integer.parseInt(strAry[0]);
							mSelectedSendLaterTimeMinute = Integer.parseInt(strAry[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * 転送設定値を保持する
	 * @param faxSetting 設定項目
	 * @param sendSettingList 転送設定リスト
	 * @return boolean 処理結果
	 */
	public boolean updateHistorySettingData(Map<String, Object> faxSetting, List<HistoryDetailSendItem> sendSettingList) {
		// Builds display rows for a history detail view from a stored setting map, appending them
		// to sendSettingList; items the device reports no support for mostly get no row.
		boolean errFlag = false;

		// create entry map cache
		Map<String, Entry> entryMap = getEntryMap(faxSetting);
		// isPrint gathers whether any print-related item is in use and feeds the single print row
		// added at the end.
		boolean isPrint = false;

		// 転送結果メール
		if (getSupportedEmailSendResultList() != null) {
			// The email row needs a device send-result list: no id gives an off row, an id found
			// in the entry map gives an on row with the entry's display key, and an unknown id
			// adds no row.
			if (faxSetting.get(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID) == null) {
				HistoryDetailSendItem item = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_email,
						R.string.txid_fax_history_detail_feed_off_setting);
				sendSettingList.add(item);
			} else {
				if (faxSetting.get(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID) instanceof String) {
					Entry resultEntry = entryMap.get((String)faxSetting.get(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID));
					if (resultEntry != null) {
						HistoryDetailSendItem item = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_email, 0);
						item.setIsSettingOn(true);
						item.setSendValueString(resultEntry.getKeyDisplay());
						sendSettingList.add(item);
					}
				}
			}
		}

		for (Map.Entry<String, Object> entry : faxSetting.entrySet()) {

			String name = (String) entry.getKey();
			Object value = entry.getValue();

			synchronized (mLock) {

				// 定型文
				if(name.equals(KEY_STANDARD_MESSAGE) && getSupportedStandardMessageList() != null && getSupportedStandardMessageList().size() > 0) {
					// For standard message and header print the key's presence is enough; its
					// value is not examined.
					isPrint |= true;
				// ヘッダ印字
				} else if(name.equals(KEY_FAXHEADER_PRINT) && getSupportedFaxHeaderPrintList() != null && getSupportedFaxHeaderPrintList().size() > 0) {
					isPrint |= true;
				// ラベル挿入
				} else if (name.equals(KEY_LABEL_INSERTION) && getSupportedLabelInsertionList() != null && getSupportedLabelInsertionList().size() > 0) {
					if(value instanceof String) {
						// Label insertion counts toward printing only when its value is true,
						// whether given as a String or a Boolean.
						isPrint |= Boolean.parseBoolean((String) value);
					} else if (value instanceof Boolean) {
						isPrint |= (Boolean) value;
					}
				// 原稿縮小転送
				} else if (name.equals(KEY_AUTO_REDUCE) && getSupportedAutoReduceList() != null && getSupportedAutoReduceList().size() > 0) {
					if (value instanceof String) {
						// Auto reduce shows its on or off text through Const.getValue; a value
						// that is neither String nor Boolean gets the off-setting text.
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_reduce,
								Const.getValue(Const.HistorySetting.AUTO_REDUCE, Boolean.valueOf((String) value))));
					} else if (value instanceof Boolean) {
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_reduce,
								Const.getValue(Const.HistorySetting.AUTO_REDUCE, (Boolean) value)));
					} else {
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_reduce, R.string.txid_fax_history_detail_feed_off_setting));
					}
				// ユーザゾーン送信
				} else if (name.equals(KEY_CLOSED_NETWORK) && getSupportedClosedNetworkList() != null && getSupportedClosedNetworkList().size() > 0) {
					if(value instanceof String) {
						// Closed network follows the same pattern, but a value of another type
						// shows the plain off text rather than the off-setting text.
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_idsend,
								Const.getValue(Const.HistorySetting.IDSEND, Boolean.valueOf((String) value))));
					} else if (value instanceof Boolean) {
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_idsend,
								Const.getValue(Const.HistorySetting.IDSEND, (Boolean) value)));
					} else {
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_idsend, R.string.txid_fax_history_detail_feed_off));
					}
				//後で送信
				} else if (name.equals(KEY_SEND_LATER) && getSupportedSendLaterList() != null && getSupportedSendLaterList().size() > 0) {

					boolean isSendLater = false;

					if (value instanceof String) {
						isSendLater = Boolean.parseBoolean((String) value);
					} else if (value instanceof Boolean) {
						isSendLater = (Boolean) value;
					}

					String sendLaterValue = (String)faxSetting.get(KEY_SEND_LATER_TIME);

					// When on, the row shows the stored time converted by getSendLaterTime, so the
					// time must then be present as "HH:mm" text.
					if (isSendLater) {
						HistoryDetailSendItem item = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_send_later, 0);
						item.setSendValueString(getSendLaterTime((String)faxSetting.get(KEY_SEND_LATER_TIME)));
						item.setIsSettingOn(true);
						sendSettingList.add(item);
					} else {
						HistoryDetailSendItem item = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_send_later, R.string.txid_fax_history_detail_feed_off_setting);
						sendSettingList.add(item);
					}
				// スキャンして転送方法
				} else if (name.equals(KEY_SCAN_AND_SEND)) {
					// Scan and send gets a row without any support check; null shows memory
					// transmission, and an unlisted string falls back to memory transmission
					// through findAttribute.
					if (value == null) {
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_send, R.string.txid_fax_history_detail_feed_memory_tx));
					} else if (value instanceof String) {
						ScanAndSend v = mJobSettingDataHolder.findAttribute(mSupportedScanAndSendList, value, ScanAndSend.MEMORY_TRANSMISSION);
						sendSettingList.add(new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_send,
								Const.getValue(Const.HistorySetting.SCAN_AND_SEND, v)));
					}
				// 受信結果の通信レポート
				} else if (name.equals(KEY_COM_RESULT_REPORT) && getSupportedComResultReportList() != null && getSupportedComResultReportList().size() > 0) {
					// Null shows FEATURE and marks the row on; a string marks the row on unless it
					// resolves to OFF.
					if (value == null) {
						HistoryDetailSendItem item = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_com_report, R.string.txid_fax_history_detail_feed_feature);
						item.setIsSettingOn(true);
						sendSettingList.add(item);
					} else if (value instanceof String) {
						CommunicationResultReport v = mJobSettingDataHolder.findAttribute(mSupportedCommunicationResultReportList, value, CommunicationResultReport.FEATURE);
						HistoryDetailSendItem item = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_com_report,
									Const.getValue(Const.HistorySetting.COMMUNICATION_REPORT, v));
						if (!CommunicationResultReport.OFF.getValue().equals(v.getValue())) {
							item.setIsSettingOn(true);
						}
						sendSettingList.add(item);
					}
				}
			}
		}
		// The print row comes last and is marked on when any print-related item was found.
		HistoryDetailSendItem printItem = new HistoryDetailSendItem(0, R.string.txid_fax_history_detail_print, Const.getValue(Const.HistorySetting.PRINT, isPrint));
		if (isPrint) {
			printItem.setIsSettingOn(true);
		}
		sendSettingList.add(printItem);
		return !errFlag;
	}
	/** 仕向け地が北米の場合は12時間表記(AM/PM)に変換する */
	private String getSendLaterTime(String time) {
		// Times turn into 12-hour form only when the machine destination is "north_america":
		// "00:15" becomes "12:15" with the AM text, "12:05" stays "12:05" with PM, and "13:45"
		// becomes "01:45" with PM; other destinations get the input back unchanged.
		String machineDestination = mApplication.getMachineStatus().getDestination();
		if ("north_america".equals(machineDestination)) {
			String ampm;
			String[] timeAry = time.split(":");
			int hour = Integer.valueOf(timeAry[0]);
			if (hour < 12) {
				ampm = (String) mApplication.getText(R.string.txid_fax_history_detail_send_later_am);
			} else {
				ampm = (String) mApplication.getText(R.string.txid_fax_history_detail_send_later_pm);
			}
			if (hour == 0) {
				hour = 12;
			} else if (hour > 12) {
				hour -= 12;
			}
			// The hour is re-padded to two digits, while the minutes are reused exactly as they
			// appeared in the input.
			String hourStr = String.format(Locale.ENGLISH, "%02d", hour);
			time = hourStr + ":" + timeAry[1] + ampm;
		}
		return time;
	}

}
