/*
 * Keeps at most one attribute per category in an insertion-ordered map keyed by getCategory(); a
 * same-category attribute replaces the old one at its original position. Constructors and addAll
 * all go through add, which skips null, and map access is synchronized on the instance.
 */
package jp.co.velralio.advop.ssdk.function.attribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存タイプが<code>HashMap</code>の{@link AttributeSet}の実装クラス<br>
 * 種別をキーにするため、同じ種別の属性は後から追加したものが残る
 *
 * @param <T> 保持する属性の型
 */
public class HashAttributeSet<T extends Attribute> implements AttributeSet<T> {

	private final Map<Class<?>, T> mAttributes = new LinkedHashMap<Class<?>, T>();

	/**
	 * コンストラクタ
	 */
	public HashAttributeSet() { }

	/**
	 * コンストラクタ
	 *
	 * @param attribute 属性
	 */
	public HashAttributeSet(T attribute) {
		add(attribute);
	}

	/**
	 * コンストラクタ
	 *
	 * @param attributes 属性リスト
	 */
	public HashAttributeSet(T[] attributes) {
		if (attributes != null) {
			for (T attribute : attributes) {
				add(attribute);
			}
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param attributes セット
	 */
	public HashAttributeSet(AttributeSet<T> attributes) {
		addAll(attributes);
	}

	@Override
	public synchronized boolean add(T attribute) {
		if (attribute == null) {
			return false;
		}
		T old = mAttributes.put(attribute.getCategory(), attribute);
		// A change is reported when the new value is not equal to the old one: a first attribute
		// for a category gives true because equals(null) is false, and re-adding an equal
		// attribute gives false.
		return !attribute.equals(old);
	}

	@Override
	public boolean addAll(AttributeSet<T> attributes) {
		boolean changed = false;
		if (attributes != null) {
			for (T attribute : attributes.getList()) {
				// The non-short-circuit |= makes sure every attribute is added, even after an
				// earlier one has already changed the set.
				changed |= add(attribute);
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <A extends T> A get(Class<?> category) {
		return (A) mAttributes.get(category);
	}

	@Override
	public synchronized T remove(Class<?> category) {
		return mAttributes.remove(category);
	}

	@Override
	public synchronized List<T> getList() {
		return new ArrayList<T>(mAttributes.values());
	}

	@Override
	public synchronized int size() {
		return mAttributes.size();
	}
}
