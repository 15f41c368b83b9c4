/*
 * Stateless helpers that swap a missing (null) value from a REST response for a default, so
 * callers can use lists, ints and booleans without their own null checks.
 */
package jp.co.velralio.advop.ssdk.function.common;

import java.util.ArrayList;
import java.util.List;

/**
 * REST応答の値を、未設定(null)を既定値に置き換えて変換するユーティリティ
 *
 */
public final class Conversions {

	private Conversions() { }

	/**
	 * リストを返す。nullの場合は空のリストを返す
	 *
	 * @param list リスト
	 * @return 渡されたリスト、もしくは空のリスト
	 */
	public static <T> List<T> getList(List<T> list) {
		// A null input gets a new mutable ArrayList on each call rather than a shared one, so the
		// caller may add to it.
		return (list != null) ? list : new ArrayList<T>();
	}

	/**
	 * 数値を返す。nullの場合は既定値を返す
	 *
	 * @param value 値
	 * @param defaultValue 既定値
	 * @return 値
	 */
	public static int getIntValue(Integer value, int defaultValue) {
		return (value != null) ? value.intValue() : defaultValue;
	}

	/**
	 * 真偽値を返す。nullの場合は既定値を返す
	 *
	 * @param value 値
	 * @param defaultValue 既定値
	 * @return 値
	 */
	public static boolean getBooleanValue(Boolean value, boolean defaultValue) {
		return (value != null) ? value.booleanValue() : defaultValue;
	}
}
