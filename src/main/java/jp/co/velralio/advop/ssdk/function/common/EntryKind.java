/*
 * Wraps the address book API's entry kinds so callers get their strings without that API's type;
 * getValue forwards to the wrapped constant.
 */
package jp.co.velralio.advop.ssdk.function.common;

import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * アドレス帳エントリーの種別。値はアドレス帳APIの{@link Entry.EntryKind}に従う
 *
 */
public enum EntryKind {
	/** グループ */
	GROUP(Entry.EntryKind.GROUP),
	/** 宛先 */
	ADDRESS(Entry.EntryKind.ADDRESS);

	private final Entry.EntryKind mKind;

	private EntryKind(Entry.EntryKind kind) {
		mKind = kind;
	}

	/**
	 * 種別の文字列を取得する
	 *
	 * @return 種別の文字列
	 */
	public String getValue() {
		return mKind.getValue();
	}
}
