package jp.co.velralio.advop.ssdk.function.attribute;

import java.util.List;

/**
 * {@link Attribute}のセットを表現するインターフェース<br>
 * 属性は種別({@link Attribute#getCategory()})ごとに一つだけ保持する
 *
 * @param <T> 保持する属性の型
 */
public interface AttributeSet<T extends Attribute> {

	/**
	 * 属性を追加する。同じ種別の属性があれば置き換える
	 *
	 * @param attribute 属性
	 * @return セットが変わればtrue
	 */
	boolean add(T attribute);

	/**
	 * 別のセットの属性を全て追加する
	 *
	 * @param attributes セット
	 * @return セットが変わればtrue
	 */
	boolean addAll(AttributeSet<T> attributes);

	/**
	 * 指定した種別の属性を取得する
	 *
	 * @param category 種別
	 * @return 属性、無ければnull
	 */
	<A extends T> A get(Class<?> category);

	/**
	 * 指定した種別の属性を取り除く
	 *
	 * @param category 種別
	 * @return 取り除いた属性、無ければnull
	 */
	T remove(Class<?> category);

	/**
	 * 保持している属性の一覧を取得する
	 *
	 * @return 属性の一覧(コピー)
	 */
	List<T> getList();

	/**
	 * 保持している属性の数を取得する
	 *
	 * @return 属性の数
	 */
	int size();
}
