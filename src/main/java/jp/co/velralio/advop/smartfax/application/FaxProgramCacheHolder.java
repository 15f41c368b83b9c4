/*
 * A least-recently-used cache of up to 10 program settings, keyed by program number. mQueue keeps
 * each cached number once, in access order, with the most recent at the tail. A hit in get and
 * every set move the number to the tail through addQueue. When the queue grows past 10, addQueue
 * removes numbers from the head and drops their cached settings.
 */
package jp.co.velralio.advop.smartfax.application;

import android.annotation.SuppressLint;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.ProgramCacheHolder;

/**
 * プログラムキャッシュ管理
 */
public class FaxProgramCacheHolder extends ProgramCacheHolder {

	/** プログラムキャッシュ保存数 */
	private static int PROGRAM_CACHE_MAX = 10;

	/** キャッシュNo.保持キュー */
	private final Deque<Integer> mQueue = new ArrayDeque<Integer>();

	/** キャッシュマップ*/
	private final Map<Integer, Object> mCache = new HashMap<Integer, Object>();

	/**
	 * コンストラクタ
	 */
	@SuppressLint("UseSparseArrays")
	public FaxProgramCacheHolder() {

	}

	/**
	 * プログラム設定を返す。無ければ<code>null</code>。
	 * 一度でもgetされると、最後にgetされたキャッシュ扱いとなる。
	 * @param programNo プログラムNo
	 * @return プログラム設定
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> get(int programNo) {
		// A miss leaves the queue untouched, so only cached programs change the recency order.
		Map<String, Object> cache = (Map<String, Object>) mCache.get(programNo);
		if (cache != null) {
			addQueue(programNo);
		}
		return cache;
	}

	/**
	 * プログラムを設定する。最後にgetされたキャッシュ扱いとなる。
	 * 既に存在する場合は上書きする。
	 * 指定個数以上保存されている場合は最も長くgetされていないキャッシュを削除する。
	 * @param programNo プログラムNo
	 * @param programInfo プログラム設定
	 */
	@Override
	public void set(int programNo, Map<String, Object> programInfo) {
		addQueue(programNo);
		mCache.put(programNo, programInfo);
	}
	/**
	 * プログラムを削除する
	 * @param programNo プログラムNo
	 */

	@Override
	public void delete(int programNo) {
		// Deque has no index-based remove, so the int is boxed and removed by value.
		mQueue.remove(programNo);
		mCache.remove(programNo);
	}
	/**
	 * プログラムをクリアする
	 */

	@Override
	public void clear() {
		mQueue.clear();
		mCache.clear();
	}

	/**
	 * 最後にアクセスされたキャッシュとしてキューに保存する。
	 * 最大保存数を超えているものは削除する。
	 * @param progNo プログラム番号
	 */
	private void addQueue(int progNo) {
		// Removing before appending keeps each number in the queue once. Example: with 10 numbers
		// cached, setting an eleventh evicts the number at the head along with its settings.
		mQueue.remove(progNo);
		mQueue.addLast(progNo);
		while (mQueue.size() > PROGRAM_CACHE_MAX ) {
			Integer old = mQueue.removeFirst();
			if (progNo != old) {
				mCache.remove(old);
			}
		}
	}

}
