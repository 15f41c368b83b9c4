package jp.co.velralio.advop.ssdk.function.attribute;

/**
 * 属性を表現するインターフェース<br>
 * 属性は種別(カテゴリ)ごとに一つだけ{@link AttributeSet}に入る
 *
 */
public interface Attribute {

	/**
	 * 属性の種別を取得する
	 *
	 * @return 種別を表すクラス
	 */
	Class<?> getCategory();

	/**
	 * 属性名を取得する
	 *
	 * @return 属性名
	 */
	String getName();
}
