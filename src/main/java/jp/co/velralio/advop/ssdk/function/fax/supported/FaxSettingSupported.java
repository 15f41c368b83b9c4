/*
 * Collects transmission, reception and printing options from a Capability.FaxSettingCapability.
 * The public constructor copies every value once. Lists, the send-later date format, text lists,
 * Boolean and Integer values are stored exactly as the capability returns them. The eight length
 * limits go through MaxLengthSupported.getInstance, and the two numeric ranges, box ID and on-hook
 * volume, go through MaxMinSupported.getInstance. No defaults are substituted, unlike
 * FaxInfoSupported, so any null from the capability reaches the caller unchanged. Nothing writes
 * the fields after construction.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.ssdk.sample.wrapper.common.DateElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * 送信関連の各種設定を格納するbeanクラス
 *
 */
public class FaxSettingSupported {
	/**
	 * Each null initialiser is overwritten in the constructor, so every field's value comes from
	 * the capability or a wrapper factory.
	 */
	private List<Boolean> mSendLaterList = null;
	private DateElement mSendLaterTimeFormat = null;
	private List<String> mStandardMessageList = null;
	private Capability.StandardMessageTextList mStandardMessageTextList = null;
	private List<Boolean> mAutoReduceList = null;
	private List<Boolean> mLabelInsertionList = null;
	private List<Boolean> mClosedNetworkList = null;
	/**
	 * An Integer rather than an int, because no default is chosen and an absent maximum must stay
	 * null.
	 */
	private Integer mMaxClosedNetworkNumber = null;
	private List<String> mFaxHeaderPrintList = null;
	private Capability.FaxHeaderPrintTextList mFaxHeaderPrintTextList = null;
	private MaxLengthSupported mSenderEntryIdLength = null;
	private List<Boolean> mStampSenderNameList = null;
	private List<Boolean> mEmailSendResultList = null;
	private MaxLengthSupported mEmailTransmissionResultEntryIdLength = null;
	private List<Boolean> mSubCodeTransmissionList = null;
	private MaxMinSupported mBoxIdRange = null;
	private MaxLengthSupported mBoxPasswordLength = null;
	private List<String> mScanAndSendList = null;
	private MaxMinSupported mOnHookVolume = null;
	private List<String> mManualPrintList = null;
	private List<Boolean> mPrintOnTwoSidesList = null;
	private List<Boolean> mDeleteFileAfterPrintingList = null;
	private MaxLengthSupported mPrintPerFileNoLength = null;
	private MaxLengthSupported mPrintPerUserEntryIdLength = null;
	private MaxLengthSupported mPrintMemoryLockIdLength = null;
	private MaxLengthSupported mPrintIdRequiredPrintFilesIdLength = null;
	private MaxLengthSupported mStandbyDocNumLength = null;
	/**
	 * A boxed Boolean keeps an absent value as null, distinct from false, unlike the primitive
	 * flags of FaxInfoSupported.
	 */
	private Boolean mManualEmailReception = null;
	private List<String> mCommunicationResultReportList = null;

	/**
	 * コンストラクタ
	 * 
	 * @param info
	 */
	public FaxSettingSupported(Capability.FaxSettingCapability info) {
		super();

		// info must be non-null, since it is dereferenced with no check. The assignments that
		// follow are independent of each other, so their order has no effect.
		this.mSendLaterList = info.getSendLaterList();
		// The DateElement is stored by reference with no copy made here, so callers of
		// getSendLaterTimeFormat() receive that same object.
		this.mSendLaterTimeFormat = info.getSendLaterTimeFormat();
		this.mStandardMessageList = info.getStandardMessageList();
		this.mStandardMessageTextList = info.getStandardMessageTextList();
		this.mAutoReduceList = info.getAutoReduceList();
		this.mLabelInsertionList = info.getLabelInsertionList();
		this.mClosedNetworkList = info.getClosedNetworkList();
		this.mMaxClosedNetworkNumber = info.getMaxClosedNetworkNumber();
		this.mFaxHeaderPrintList = info.getFaxHeaderPrintList();
		this.mFaxHeaderPrintTextList = info.getFaxHeaderPrintTextList();
		// This is the first of the eight length limits wrapped by MaxLengthSupported.getInstance.
		// The others are the result-email entry ID, the box password, the four print ID lengths
		// and the standby document number.
		this.mSenderEntryIdLength = MaxLengthSupported.getInstance(info
				.getSenderEntryIdLength());
		this.mStampSenderNameList = info.getStampSenderNameList();
		this.mEmailSendResultList = info.getEmailSendResultList();
		this.mEmailTransmissionResultEntryIdLength = MaxLengthSupported
				.getInstance(info.getEmailTransmissionResultEntryIdLength());
		this.mSubCodeTransmissionList = info.getSubCodeTransmissionList();
		// Box IDs are a numeric range, so they use MaxMinSupported, as the on-hook volume does
		// below.
		this.mBoxIdRange = MaxMinSupported
				.getInstance(info.getBoxIdRange());
		this.mBoxPasswordLength = MaxLengthSupported.getInstance(info
				.getBoxPasswordLength());
		this.mScanAndSendList = info.getScanAndSendList();
		this.mOnHookVolume = MaxMinSupported
				.getInstance(info.getOnHookVolume());
		this.mManualPrintList = info.getManualPrintList();
		this.mPrintOnTwoSidesList = info.getPrintOnTwoSidesList();
		this.mDeleteFileAfterPrintingList = info
				.getDeleteFileAfterPrintingList();
		this.mPrintPerFileNoLength = MaxLengthSupported.getInstance(info
				.getPrintPerFileNoLength());
		this.mPrintPerUserEntryIdLength = MaxLengthSupported
				.getInstance(info.getPrintPerUserEntryIdLength());
		this.mPrintMemoryLockIdLength = MaxLengthSupported.getInstance(info
				.getPrintMemoryLockIdLength());
		this.mPrintIdRequiredPrintFilesIdLength = MaxLengthSupported
				.getInstance(info.getPrintIdRequiredPrintFilesIdLength());
		this.mStandbyDocNumLength = MaxLengthSupported.getInstance(info
				.getStandbyDocNumLength());
		// Stored without a default, so getManualEmailReception() can return null as well as true
		// or false.
		this.mManualEmailReception = info.getManualEmailReception();
		this.mCommunicationResultReportList = info
				.getCommunicationResultReportList();
	}

	/**
	 * Fax送信時の送信予約実施可否サポートリスト
	 * 
	 * @return false:予約不可 true:予約可
	 */
	public List<Boolean> getSendLaterList() {
		// Returns the stored list object itself, as every list getter here does; no copy is made,
		// so a caller's edits affect other readers.
		return mSendLaterList;
	}

	/**
	 * 送信予約時の時間指定サポートフォーマット
	 * 
	 * @return サポートされているフォーマット
	 */
	public DateElement getSendLaterTimeFormat() {
		return mSendLaterTimeFormat;
	}

	/**
	 * 標準メッセージのサポートリスト
	 * 
	 * @return 標準メッセージのリスト
	 */
	public List<String> getStandardMessageList() {
		return mStandardMessageList;
	}

	/**
	 * 標準メッセージテキストのサポートリストを返す。
	 * 
	 * @return 標準メッセージテキストのリスト
	 */
	public Capability.StandardMessageTextList getStandardMessageTextList() {
		return mStandardMessageTextList;
	}

	/**
	 * Fax送信時の自動縮小送信のサポートリスト
	 * 
	 * @return false:縮小なし送信 true:縮小して送信
	 */
	public List<Boolean> getAutoReduceList() {
		return mAutoReduceList;
	}

	/**
	 * Fax送信時の宛名差し込みのサポートリスト
	 * 
	 * @return サポートするかを返す。
	 */
	public List<Boolean> getLabelInsertionList() {
		return mLabelInsertionList;
	}

	/**
	 * 通信設定（クローズドネットワーク）のサポートリスト
	 * 
	 * @return nullの場合、機能なし
	 */
	public List<Boolean> getClosedNetworkList() {
		return mClosedNetworkList;
	}

	/**
	 * 登録可能なクローズドネットワーク数の最大値
	 * 
	 * @return 最大数
	 */
	public Integer getMaxClosedNetworkNumber() {
		// May return null when the capability reports no maximum. Unboxing the result straight to
		// int would then throw NullPointerException, so callers should check first.
		return mMaxClosedNetworkNumber;
	}

	/**
	 * ヘッダ印字
	 * 
	 * @return ヘッダ印字のサポートリスト
	 */
	public List<String> getFaxHeaderPrintList() {
		return mFaxHeaderPrintList;
	}

	/**
	 * ヘッダ印字テキスト
	 * 
	 * @return nullはサポートしない
	 */
	public Capability.FaxHeaderPrintTextList getFaxHeaderPrintTextList() {
		return mFaxHeaderPrintTextList;
	}

	/**
	 * 差出人エントリーIDの最大長
	 * 
	 * @return nullはサポートしない
	 */
	public MaxLengthSupported getSenderEntryIdLength() {
		return mSenderEntryIdLength;
	}

	/**
	 * 差出人名スタンプのサポートリストを返す。
	 * 
	 * @return true :サポートする false: サポートしない
	 */
	public List<Boolean> getStampSenderNameList() {
		return mStampSenderNameList;
	}

	/**
	 * 送信結果のメール通知のサポートリスト
	 * 
	 * @return true:送信結果をemailで通知可能
	 */
	public List<Boolean> getEmailSendResultList() {
		return mEmailSendResultList;
	}

	/**
	 * 送信結果通知メールの宛先エントリーIDの最大長
	 * 
	 * @return nullはサポートしない
	 */
	public MaxLengthSupported getEmailTransmissionResultEntryIdLength() {
		return mEmailTransmissionResultEntryIdLength;
	}

	/**
	 * サブコード送信のサポートリスト
	 * 
	 * @return nullの場合、サポートしない。
	 */
	public List<Boolean> getSubCodeTransmissionList() {
		return mSubCodeTransmissionList;
	}

	/**
	 * boxIDのサポート範囲を格納
	 * 
	 * @return boxIdのサポート範囲
	 */
	public MaxMinSupported getBoxIdRange() {
		// Holds whatever MaxMinSupported.getInstance produced for the capability's box ID range;
		// every call returns that same object.
		return mBoxIdRange;
	}

	/**
	 * Boxのパスワード最大文字数
	 * 
	 * @return nullの場合、サポートしない。
	 */
	public MaxLengthSupported getBoxPasswordLength() {
		return mBoxPasswordLength;
	}

	/**
	 * スキャンと送信のサポートリストを返す。
	 * 
	 * @return サポートリスト
	 */
	public List<String> getScanAndSendList() {
		return mScanAndSendList;
	}

	/**
	 * オンフック音量のサポート情報 サポートしない場合、null
	 * 
	 * @return サポート時のボリューム値
	 */
	public MaxMinSupported getOnHookVolume() {
		return mOnHookVolume;
	}

	/**
	 * 手動印刷のサポートリスト
	 * 
	 * @return サポートリスト
	 */
	public List<String> getManualPrintList() {
		return mManualPrintList;
	}

	/**
	 * Fax受信ファイルの片面/両面サポートリスト
	 * 
	 * @return サポートリストにtrueがふくまれていれば、両面対応 falseは片面対応
	 */
	public List<Boolean> getPrintOnTwoSidesList() {
		return mPrintOnTwoSidesList;
	}

	/**
	 * 印刷後のファイル削除のサポートリストを返す。
	 * 
	 * @return サポートリスト
	 */
	public List<Boolean> getDeleteFileAfterPrintingList() {
		return mDeleteFileAfterPrintingList;
	}

	/**
	 * PrintPerFileNoLengthのサポート長
	 * 
	 * @return 文字数
	 */
	public MaxLengthSupported getPrintPerFileNoLength() {
		return mPrintPerFileNoLength;
	}

	/**
	 * PrintPerUserEntryIdLengthのサポート長
	 * 
	 * @return 文字数
	 */
	public MaxLengthSupported getPrintPerUserEntryIdLength() {
		return mPrintPerUserEntryIdLength;
	}

	/**
	 * PrintMemoryLockIdLengthのサポート長
	 * 
	 * @return 文字数
	 */
	public MaxLengthSupported getPrintMemoryLockIdLength() {
		return mPrintMemoryLockIdLength;
	}

	/**
	 * PrintIdRequiredPrintFilesIdLengthのサポート長
	 * 
	 * @return 文字数
	 */
	public MaxLengthSupported getPrintIdRequiredPrintFilesIdLength() {
		return mPrintIdRequiredPrintFilesIdLength;
	}

	/**
	 * 送信待機文書番号のサポート長
	 * 
	 * @return nullの場合対応しない
	 */
	public MaxLengthSupported getStandbyDocNumLength() {
		return mStandbyDocNumLength;
	}

	/**
	 * EMailの手動受信機能をサポートしているかを返す。
	 * 
	 * @return trueの場合、受信機能サポート。
	 */
	public Boolean getManualEmailReception() {
		// Unboxing this result without a null check throws NullPointerException when the
		// capability supplied no value.
		return mManualEmailReception;
	}

	/**
	 * 通信結果レポートのサポートリスト
	 * 
	 * @return サポートリスト
	 */
	public List<String> getCommunicationResultReportList() {
		return mCommunicationResultReportList;
	}
}
