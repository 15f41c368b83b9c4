/*
 * Signals that applying attributes left settings that are prohibited; the given setting names
 * serve both as the exception message and as the value getUnsupportedAttributes returns.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute;

/**
 * 属性を適用した結果、利用禁止の設定が存在した時にスローされる例外
 *
 */
public final class FaxAttributeException extends FaxException {

	/**
	 * 禁止設定
	 */
	private String mProhibitionJobSetting;

	/**
	 * コンストラクタ
	 *
	 * @param prohibitionAttributes 禁止された設定名 例：[color文字列],[applianceFaxPriorTransmission/enable文字列]
	 */
	public FaxAttributeException(String prohibitionAttributes) {
		super(prohibitionAttributes);
		mProhibitionJobSetting = prohibitionAttributes;
	}

	/**
	 * エラー情報取得
	 *
	 * @return エラーの内容
	 */
	public String getUnsupportedAttributes() {
		return mProhibitionJobSetting;
	}
}
