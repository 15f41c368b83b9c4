/*
 * Snapshot of the device's address-book destination capability, built once from a
 * Capability.AddressbookDestinationSettingCapability into final fields. String-length limits are
 * wrapped in MaxLengthSupported, and the registration number range is wrapped in MaxMinSupported.
 * The getters then hand back the stored values. The constructor is private, so objects come only
 * from getInstance, which yields null when the capability section is absent. Callers reaching this
 * through DestinationSettingSupported must therefore null-check it before use.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * アドレス帳から宛先を選択する場合の設定を格納するbeanクラス
 *
 */
public final class AddressbookDestinationSettingSupported {
	private final List<String> mDestinationKindList;
	private final MaxLengthSupported mEntryIdLength;
	private final MaxMinSupported mRegistrationNoRange;
	private final MaxLengthSupported mSubCodeLength;
	private final MaxLengthSupported mSidPasswordLength;
	private final MaxLengthSupported mSepCodeLength;
	private final MaxLengthSupported mPwdPasswordLength;

	/**
	 * AddressbookDestinationSettingSupportedを生成する。
	 * 
	 * @param addressbook
	 * @return AddressbookDestinationSettingSupported（引数がnullの場合はnull）
	 */
	static AddressbookDestinationSettingSupported getInstance(
			Capability.AddressbookDestinationSettingCapability addressbook) {
		// A null capability produces no object, so a missing address-book section shows up as a
		// null result from DestinationSettingSupported.getAddressbookSetting().
		return (addressbook != null) ? new AddressbookDestinationSettingSupported(
				addressbook) : null;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param addressbook
	 */
	private AddressbookDestinationSettingSupported(
			Capability.AddressbookDestinationSettingCapability addressbook) {
		super();
		// The kind list goes through Conversions.getList rather than being stored as returned.
		// Each limit below maps one-to-one to the same-named capability getter.
		this.mDestinationKindList = Conversions.getList(addressbook
				.getDestinationKindList());
		this.mEntryIdLength = MaxLengthSupported.getInstance(addressbook
				.getEntryIdLength());
		// The registration number is a numeric range rather than a string length, so it uses
		// MaxMinSupported unlike the limits around it.
		this.mRegistrationNoRange = MaxMinSupported.getInstance(addressbook
				.getRegistrationNoRange());
		this.mSubCodeLength = MaxLengthSupported.getInstance(addressbook
				.getSubCodeLength());
		this.mSidPasswordLength = MaxLengthSupported.getInstance(addressbook
				.getSidPasswordLength());
		this.mSepCodeLength = MaxLengthSupported.getInstance(addressbook
				.getSepCodeLength());
		this.mPwdPasswordLength = MaxLengthSupported.getInstance(addressbook
				.getPwdPasswordLength());
	}

	/**
	 * アドレス帳から選択できる宛先の種類のリストを返す。
	 * 
	 * @return 宛先の種類のリスト
	 */
	public List<String> getDestinationKindList() {
		// Returns the same list object held in the field, not a copy made here, so a caller's
		// changes are seen by every other holder of this object.
		return mDestinationKindList;
	}

	/**
	 * アドレス帳から選択する場合の宛先エントリーIDの最大長を返す。
	 * 
	 * @return null サポートしない場合
	 */
	public MaxLengthSupported getEntryIdLength() {
		return mEntryIdLength;
	}

	/**
	 * 宛先登録番号のサポート範囲を返す。
	 * 
	 * @return nullはサポートしない
	 */
	public MaxMinSupported getRegistrationNoRange() {
		return mRegistrationNoRange;
	}

	/**
	 * サブアドレス（サブコード）の最大長
	 * 
	 * @return nullはサポートしない
	 */
	public MaxLengthSupported getSubCodeLength() {
		return mSubCodeLength;
	}

	/**
	 * SID（サブアドレス認証）パスワードの最大長
	 * 
	 * @return null サポートしない場合
	 */
	public MaxLengthSupported getSidPasswordLength() {
		return mSidPasswordLength;
	}

	/**
	 * SEP（セレクタ）コード
	 * 
	 * @return sepcodeのサポート長
	 */
	public MaxLengthSupported getSepCodeLength() {
		return mSepCodeLength;
	}

	/**
	 * 暗証番号（パスワード）の最大長
	 * 
	 * @return null サポートしない場合
	 */
	public MaxLengthSupported getPwdPasswordLength() {
		return mPwdPasswordLength;
	}
}
