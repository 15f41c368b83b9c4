package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.HashAttributeSet;

/**
 * 保存タイプが<code>HashMap</code>の{@link FaxRequestAttributeSet}の実装クラス
 *
 */
public final class HashFaxRequestAttributeSet extends HashAttributeSet<FaxRequestAttribute> implements FaxRequestAttributeSet {

	/**
	 * コンストラクタ<br>
	 * このコンストラクタと同等の機能を実現<br>
	 * {@link #HashFaxRequestAttributeSet(FaxRequestAttributeSet)}<br>
	 * {@link #HashFaxRequestAttributeSet(FaxRequestAttribute[])}<br>
	 * {@link #HashFaxRequestAttributeSet(FaxRequestAttribute)}<br>
	 *
	 */
	public HashFaxRequestAttributeSet() { }

	/**
	 * コンストラクタ<br>
	 *
	 * @param attribute 属性
	 */
	public HashFaxRequestAttributeSet(FaxRequestAttribute attribute) {
		// Every constructor only forwards to HashAttributeSet. Storage, lookup and the handling of
		// null or repeated attributes therefore follow that class, not this one.
		super(attribute);
	}

	/**
	 * コンストラクタ<br>
	 *
	 * @param attributes 属性リスト
	 */
	public HashFaxRequestAttributeSet(FaxRequestAttribute[] attributes) {
		super(attributes);
	}

	/**
	 * コンストラクタ
	 *
	 * @param attributes セット
	 */
	public HashFaxRequestAttributeSet(FaxRequestAttributeSet attributes) {
		super(attributes);
	}

}
