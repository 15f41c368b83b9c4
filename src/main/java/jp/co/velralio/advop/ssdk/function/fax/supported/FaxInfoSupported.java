/*
 * Turns a Capability.FaxInfoCapability into final fields describing general fax features. Optional
 * flags go through Conversions.getBooleanValue with false as the default argument, so their
 * getters return primitive booleans. Lists and the remote-link list are stored as returned. The
 * outside-access table is rebuilt by the nested OutsideAccessSupported into a list of
 * three-element rows. The public constructor does the whole conversion at once, and the getters
 * only read.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Fax送信の各種機能の設定を格納するbeanクラス
 * 
 */
public final class FaxInfoSupported {
	private final String mFaxMachineType;
	private final List<String> mTransmissionStandbyFileList;
	private final List<String> mCommunicationLogList;
	private final boolean mRecentDestinations;
	private final Capability.RemoteLinkFaxInfoList mRemoteLinkFaxInfoList;
	private final boolean mReconfirmDestination;
	private final boolean mConfirmAddDestination;
	private final OutsideAccessSupported mOutsideAccessNumberInfoList;
	private final boolean mTwoSidedAndStampExclusion;
	private final List<Boolean> mCheckAutoOutputModeSettingList;
	private final boolean mCloudFaxAvailable;

	/**
	 * SSDKから得られた能力情報から、クライアントにサポート情報を返す為の情報を生成する。
	 * 
	 * @param info
	 */
	public FaxInfoSupported(Capability.FaxInfoCapability info) {
		super();

		this.mFaxMachineType = info.getFaxMachineType();
		// Stored as returned with no default, unlike the boolean flags below, so whatever the
		// capability gives, including null, reaches the getter.
		this.mTransmissionStandbyFileList = info
				.getTransmissionStandbyFileList();
		this.mCommunicationLogList = info.getCommunicationLogList();

		// nullの場合はfalseとする。
		this.mRecentDestinations = Conversions.getBooleanValue(
				info.getRecentDestinations(), false);
		this.mRemoteLinkFaxInfoList = info.getRemoteLinkFaxInfoList();
		this.mReconfirmDestination = Conversions.getBooleanValue(
				info.getReconfirmDestination(), false);
		this.mConfirmAddDestination = Conversions.getBooleanValue(
				info.getConfirmAddDestination(), false);

		// The outside-access table is the only field rebuilt into a new structure; getInstance
		// turns a null table into a null field.
		this.mOutsideAccessNumberInfoList = OutsideAccessSupported
				.getInstance(info.getOutsideAccessNumberInfoList());

		this.mTwoSidedAndStampExclusion = Conversions.getBooleanValue(
				info.getTwoSidedAndStampExclusion(), false);
		this.mCheckAutoOutputModeSettingList = info
				.getCheckAutoOutputModeSettingList();
		this.mCloudFaxAvailable = Conversions.getBooleanValue(
				info.getCloudFaxAvailable(), false);
	}

	/**
	 * FAXの機種種別を返す。
	 * 
	 * @return 機種種別
	 */
	public String getFaxMachineType() {
		return mFaxMachineType;
	}

	/**
	 * 送信待機ファイルのリスト
	 * 
	 * @return 送信待機ファイルのリスト
	 */
	public List<String> getTransmissionStandbyFileList() {
		return mTransmissionStandbyFileList;
	}

	/**
	 * 通信ログの一覧
	 * 
	 * @return nullはサポートしない
	 */
	public List<String> getCommunicationLogList() {
		return mCommunicationLogList;
	}

	/**
	 * Recent Destinationsをサポートするか true : サポートする false: サポートしない（未設定時もfalse）
	 */
	public boolean getRecentDestinations() {
		return mRecentDestinations;
	}

	/**
	 * リモートFax情報リスト
	 * 
	 * @return nullはサポートしない
	 */
	public Capability.RemoteLinkFaxInfoList getRemoteLinkFaxInfoList() {
		return mRemoteLinkFaxInfoList;
	}

	/**
	 * 送信前確認ダイアログ Transmission options : Reconfirm destinations
	 * 
	 * @return true:表示する false:表示しない（未設定時もfalse）
	 */
	public boolean getReconfirmDestination() {
		return mReconfirmDestination;
	}

	/**
	 * 送信前確認ダイアログ Transmission options : Confirm to add the destinations
	 * 
	 * @return true:表示する false:表示しない（未設定時もfalse）
	 */
	public boolean getConfirmAddDestination() {
		return mConfirmAddDestination;
	}

	/**
	 * 外線アクセス番号の設定表を返す。
	 * 
	 * @return nullはサポートしない
	 */
	public OutsideAccessSupported getOutsideAccessNumberInfoList() {
		return mOutsideAccessNumberInfoList;
	}

	/**
	 * 両面機能とスタンプ機能の排他をサポートするか true: 排他処理が必要 false:排他処理は必要なし
	 */
	public boolean getTwoSidedAndStampExclusion() {
		return mTwoSidedAndStampExclusion;
	}

	/**
	 * 出力モードの自動判定機能のサポートリスト
	 * 
	 * @return null: サポートしない
	 */
	public List<Boolean> getCheckAutoOutputModeSettingList() {
		return mCheckAutoOutputModeSettingList;
	}

	/**
	 * Cloud Fax機能
	 * 
	 * @return true サポートされている。
	 */
	public boolean getCloudFaxAvailable() {
		return mCloudFaxAvailable;
	}

	/**
	 * 外線アクセス番号の設定表
	 * 
	 */
	public static final class OutsideAccessSupported {
		/**
		 * One row per OutsideAccessNumberInfo, in the capability list's order. Each row is an
		 * Object[] holding the id at index 0, the outside access number at 1 and the auto-add flag
		 * at 2.
		 */
		List<Object[]> outsideList = new ArrayList<Object[]>();

		OutsideAccessSupported(Capability.OutsideAccessNumberInfoList oanil) {
			outsideList.clear();
			// Reached through getInstance, oanil is non-null here; an empty list leaves
			// outsideList empty.
			for (int i = 0; i < oanil.size(); i++) {
				Capability.OutsideAccessNumberInfo oanii = oanil.get(i);
				// Element types follow the capability getters, so callers must cast each row by
				// index as getSupportedOutsideAccess documents.
				Object[] line = new Object[] { oanii.getId(),
						oanii.getOutsideAccessNumber(), oanii.getAutoAdd() };
				outsideList.add(line);
			}
		}

		/**
		 * Returns null rather than an empty table for a null list, so
		 * getOutsideAccessNumberInfoList() can be null.
		 */
		public static OutsideAccessSupported getInstance(
				Capability.OutsideAccessNumberInfoList oanil) {
			return (oanil != null) ? new OutsideAccessSupported(oanil) : null;
		}

		/**
		 * サポートしている外線アクセス番号のリストを返す。 index==0: ID
		 * index==1: 外線アクセス番号 index==2: AutoAdd
		 */
		public List<Object[]> getSupportedOutsideAccess() {
			// Returns the internal list itself, so every caller shares, and can alter, the same
			// rows.
			return outsideList;
		}
	}
}
