/*
 * Holds the email-related limits from a Capability.EmailSettingCapability, copied once by the
 * constructor into fields that have only getters. Most values are stored exactly as the capability
 * returns them, with no default substituted. Two are normalised: a missing maximum body count
 * becomes 0, and a missing body text list becomes an empty list.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.ssdk.sample.wrapper.common.MaxLengthElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Emailの設定を格納するbeanクラス
 *
 */
public class EmailSettingSupported {
	private MaxLengthElement mMaxLengthElement = null;
	/**
	 * Stays 0 when the capability gives no value, so a caller cannot tell an absent maximum from a
	 * reported zero.
	 */
	private int mMaxRegistrationBodyNumber = 0;
	private List<String> mRegistrationBodyList = null;
	private List<Capability.BodyText> mBodyTextList = null;
	private List<Boolean> mReceptionNoticeList = null;
	private List<Boolean> mBccTransmissionList = null;
	private Boolean mAdminAddresAsSender = null;

	/**
	 * コンストラクタ
	 * 
	 * @param email
	 */
	public EmailSettingSupported(Capability.EmailSettingCapability email) {
		super();

		this.mMaxLengthElement = email.getSubjectLength();

		// nullの場合は0のままとする。
		Integer intObj = email.getMaxRegistrationBodyNumber();
		if (intObj != null)
			this.mMaxRegistrationBodyNumber = intObj.intValue();

		// Stored as returned, without the Conversions.getList step other holders use and with no
		// null replacement.
		this.mRegistrationBodyList = email.getRegistrationBodyList();
		Capability.BodyTextList btl = email.getBodyTextList();

		// BodyTextを詰め直す。nullの場合は空のリストとする。
		this.mBodyTextList = new ArrayList<Capability.BodyText>();
		// Elements are copied into a fresh ArrayList, so getBodyTextList() never returns null, and
		// later changes to the capability's list do not reach this one.
		if (btl != null) {
			for (Capability.BodyText bt : btl) {
				this.mBodyTextList.add(bt);
			}
		}
		this.mReceptionNoticeList = email.getReceptionNoticeList();
		this.mBccTransmissionList = email.getBccTransmissionList();
		// Kept as a Boolean, so an absent value stays null here instead of becoming false.
		this.mAdminAddresAsSender = email.getAdminAddresAsSender();
	}

	/**
	 * 件名のサポート長
	 * 
	 * @return 件名の文字数のサポート値
	 */
	public MaxLengthElement getSubjectLength() {
		return mMaxLengthElement;
	}

	/**
	 * Bodyの本文登録数のサポート数
	 * 
	 * @return 登録可能な本文数の最大値（未設定の場合は0）
	 */
	public int getMaxRegistrationBodyNumber() {
		return mMaxRegistrationBodyNumber;
	}

	/**
	 * 有効な本文登録番号を返す。
	 * 
	 * @return 登録番号のリスト
	 */
	public List<String> getRegistrationBodyList() {
		return mRegistrationBodyList;
	}

	/**
	 * サポートしている本文のテキストを返す。
	 * 
	 * @return Bodyのテキストリスト
	 */
	public List<Capability.BodyText> getBodyTextList() {
		return mBodyTextList;
	}

	/**
	 * 受信通知設定としてサポートするリストを返す。
	 * 
	 * @return 何がサポートされているかを返す。
	 */
	public List<Boolean> getReceptionNoticeList() {
		return mReceptionNoticeList;
	}

	/**
	 * BCC送信設定としてサポートするリストを返す。
	 * 
	 * @return 何がサポートされているかを返す。
	 */
	public List<Boolean> getBccTransmissionList() {
		return mBccTransmissionList;
	}

	/**
	 * 管理者アドレスを送信者として使うか否かを返す。
	 * 
	 * @return 管理者アドレスで送信するか否か
	 */
	public Boolean getAdminAddresAsSender() {
		return mAdminAddresAsSender;
	}
}
