/*
 * Holds the email address limits from a Capability.MailAddressInfoCapability: a maximum address
 * length wrapped by MaxLengthSupported and a direct SMTP support list passed through
 * Conversions.getList. Objects are built only by getInstance, which returns null for a null
 * capability.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * メールアドレスのサポート文字数などを格納するbeanクラス
 * 
 */
public final class MailAddressInfoSupported {
	private final MaxLengthSupported mMailAddressLength;
	private final List<Boolean> mDirectSmtpList;

	/**
	 * MailAddressInfoSupportedインスタンスを生成してます。
	 * 
	 * @param mailaddress
	 * @return MailAddressInfoSupported（引数がnullの場合はnull）
	 */
	static MailAddressInfoSupported getInstance(
			Capability.MailAddressInfoCapability mailaddress) {
		// A null capability yields null, so callers must check before reading the limits.
		return (mailaddress != null) ? new MailAddressInfoSupported(mailaddress)
				: null;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param mailaddress
	 */
	private MailAddressInfoSupported(
			Capability.MailAddressInfoCapability mailaddress) {
		super();

		this.mMailAddressLength = MaxLengthSupported
				.getInstance(mailaddress
						.getMailAddressLength());
		// Converted through Conversions.getList rather than stored as returned, matching the other
		// list fields in this package.
		this.mDirectSmtpList = Conversions.getList(mailaddress
				.getDirectSmtpList());
	}

	/**
	 * メールアドレスの最大文字数情報
	 * 
	 * @return サポートする文字数
	 */
	public MaxLengthSupported getMailAddressLength() {
		return mMailAddressLength;
	}

	/**
	 * 直接SMTP送信のサポートリスト
	 * true:サポートする false:サポートしない
	 * 
	 * @return サポート可否
	 */
	public List<Boolean> getDirectSmtpList() {
		return mDirectSmtpList;
	}
}
