package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.HashAttributeSet;

/**
 * 保存タイプが<code>HashMap</code>の{@link FaxJobAttributeSet}の実装クラス
 *
 */
public final class HashFaxJobAttributeSet extends HashAttributeSet<FaxJobAttribute> implements FaxJobAttributeSet {

	/**
	 * コンストラクタ<br>
	 * このコンストラクタと同等の機能を実現<br>
	 * {@link #HashFaxJobAttributeSet(FaxJobAttributeSet)}<br>
	 * {@link #HashFaxJobAttributeSet(FaxJobAttribute[])}<br>
	 * {@link #HashFaxJobAttributeSet(FaxJobAttribute)}<br>
	 *
	 */
	public HashFaxJobAttributeSet() { }

	/**
	 * コンストラクタ<br>
	 *
	 * @param attribute 属性
	 */
	public HashFaxJobAttributeSet(FaxJobAttribute attribute) {
		// Every constructor only forwards to HashAttributeSet. Storage, lookup and the handling of
		// null or repeated attributes therefore follow that class.
		super(attribute);
	}

	/**
	 * コンストラクタ<br>
	 *
	 * @param attributes 属性リスト
	 */
	public HashFaxJobAttributeSet(FaxJobAttribute[] attributes) {
		super(attributes);
	}

	/**
	 * コンストラクタ
	 *
	 * @param attributes セット
	 */
	public HashFaxJobAttributeSet(FaxJobAttributeSet attributes) {
		super(attributes);
	}

}
