package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.HashAttributeSet;

/**
 * 保存タイプが<code>HashMap</code>の{@link FaxServiceAttributeSet}の実装クラス
 *
 */
public final class HashFaxServiceAttributeSet extends HashAttributeSet<FaxServiceAttribute> implements FaxServiceAttributeSet {

	/**
	 * コンストラクタ<br>
	 * このコンストラクタと同等の機能を実現<br>
	 * {@link #HashFaxServiceAttributeSet(FaxServiceAttributeSet)}<br>
	 * {@link #HashFaxServiceAttributeSet(FaxServiceAttribute[])}<br>
	 * {@link #HashFaxServiceAttributeSet(FaxServiceAttribute)}<br>
	 *
	 */
	public HashFaxServiceAttributeSet() { }

	/**
	 * コンストラクタ<br>
	 *
	 * @param attribute 属性
	 */
	public HashFaxServiceAttributeSet(FaxServiceAttribute attribute) {
		// Every constructor only forwards to HashAttributeSet. Storage, lookup and the handling of
		// null or repeated attributes therefore follow that class, not this one.
		super(attribute);
	}

	/**
	 * コンストラクタ<br>
	 *
	 * @param attributes 属性リスト
	 */
	public HashFaxServiceAttributeSet(FaxServiceAttribute[] attributes) {
		super(attributes);
	}

	/**
	 * コンストラクタ
	 *
	 * @param attributes セット
	 */
	public HashFaxServiceAttributeSet(FaxServiceAttributeSet attributes) {
		super(attributes);
	}

}
