/*
 * Wraps a Capability.FaxAddressInfoCapability in final fields that describe fax number entry. It
 * holds seven length limits converted through MaxLengthSupported, line and usable-character lists
 * passed through Conversions.getList, and a re-entry count. Objects are created only by
 * getInstance, which maps a null capability to null. After that the getters return the stored
 * values.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Fax送信で共通に利用する設定情報を格納するbeanクラス
 *
 */
public final class FaxAddressInfoSupported {
	private final MaxLengthSupported mFaxNumberLength;
	private final MaxLengthSupported mSubCodeLength;
	private final MaxLengthSupported mSidPasswordLength;
	private final MaxLengthSupported mSepCodeLength;
	private final MaxLengthSupported mPwdPasswordLength;
	private final MaxLengthSupported mSubAddressLength;
	private final MaxLengthSupported mUuiLength;
	private final List<String> mLineList;
	private final int mReEnterCount;
	private final List<String> mUsableCharacterList;

	/**
	 * FaxAddressInfoSupportedインスタンスを生成してます。
	 * 
	 * @param info
	 * @return FaxAddressInfoSupported（引数がnullの場合はnull）
	 */
	static FaxAddressInfoSupported getInstance(Capability.FaxAddressInfoCapability info) {
		// A null capability yields no object, so code holding this type must handle a null
		// reference rather than expect a default instance.
		return (info != null) ? new FaxAddressInfoSupported(info) : null;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param info
	 */
	private FaxAddressInfoSupported(Capability.FaxAddressInfoCapability info) {
		super();

		// Each of the seven limits reads the same-named capability getter; these are separate
		// values from the like-named limits in AddressbookDestinationSettingSupported.
		this.mFaxNumberLength = MaxLengthSupported.getInstance(info
				.getFaxNumberLength());
		this.mSubCodeLength = MaxLengthSupported.getInstance(info
				.getSubCodeLength());
		this.mSidPasswordLength = MaxLengthSupported.getInstance(info
				.getSidPasswordLength());
		this.mSepCodeLength = MaxLengthSupported.getInstance(info
				.getSepCodeLength());
		this.mPwdPasswordLength = MaxLengthSupported.getInstance(info
				.getPwdPasswordLength());
		this.mSubAddressLength = MaxLengthSupported.getInstance(info
				.getSubAddressLength());
		this.mUuiLength = MaxLengthSupported.getInstance(info.getUuiLength());
		// Converted through Conversions.getList like the usable-character list below, rather than
		// stored as returned.
		this.mLineList = Conversions.getList(info.getLineList());

		// 未設定の場合は0とする。
		if (info.getReEnterCount() != null) {
			// getReEnterCount() is called twice, once for the test and once here. An absent count
			// becomes 0, the same default EmailSettingSupported uses for its body count.
			this.mReEnterCount = info.getReEnterCount().intValue();
		} else {
			this.mReEnterCount = 0;
		}

		this.mUsableCharacterList = Conversions.getList(info
				.getUsableCharacterList());
	}

	/**
	 * FAX番号の入力文字数サポート情報を返す。
	 * 
	 * @return FAX番号の入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getFaxNumberLength() {
		return mFaxNumberLength;
	}

	/**
	 * サブアドレス（サブコード）の入力文字数サポート情報を返す。
	 * 
	 * @return サブアドレス（サブコード）の入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getSubCodeLength() {
		return mSubCodeLength;
	}

	/**
	 * SID（サブアドレス認証）の入力文字数サポート情報を返す。
	 * 
	 * @return SID（サブアドレス認証）の入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getSidPasswordLength() {
		return mSidPasswordLength;
	}

	/**
	 * SEP（セレクタ）コードの入力文字数サポート情報を返す。
	 * 
	 * @return SEP（セレクタ）コードの入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getSepCodeLength() {
		return mSepCodeLength;
	}

	/**
	 * PWD（暗証番号）の入力文字数サポート情報を返す。
	 * 
	 * @return PWD（暗証番号）の入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getPwdPasswordLength() {
		return mPwdPasswordLength;
	}

	/**
	 * サブアドレスの入力文字数サポート情報を返す。
	 * 
	 * @return サブアドレスの入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getSubAddressLength() {
		return mSubAddressLength;
	}

	/**
	 * UUIの入力文字数サポート情報を返す。
	 * 
	 * @return UUIの入力文字数サポート情報を返す。
	 */
	public MaxLengthSupported getUuiLength() {
		return mUuiLength;
	}

	/**
	 * Line Settingでサポートするライン情報を返す。
	 * 
	 * @return Line Settingでサポートするライン情報を返す
	 */
	public List<String> getLineList() {
		// Returns the field's list object itself, so edits by a caller change what later callers
		// see.
		return mLineList;
	}

	/**
	 * Re-entry count settingsでサポートするリエントリカウントを返す。
	 * 
	 * @return Re-entry count settingsでサポートするリエントリカウントを返す。
	 */
	public int getReEnterCount() {
		// Returns 0 both when the device reports 0 and when it reports nothing, because the
		// constructor collapses the two cases.
		return mReEnterCount;
	}

	/**
	 * 入力可能な文字を返す。
	 * 
	 * @return 入力可能な文字のリスト
	 */
	public List<String> getUsableCharacterList() {
		return mUsableCharacterList;
	}
}
