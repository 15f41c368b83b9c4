/*
 * Holds keyed values in two separate maps: mMap for single objects, filled by the put helpers or
 * copied from a Bundle, and mList for string lists built by addString or putList. Each map is
 * guarded by locking on itself. The typed getters cast the stored object, so a value of another
 * type throws ClassCastException, while a missing key yields the default.
 */
package jp.co.velralio.advop.smartapp.common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Bundleみたいな何か
 *
 */
public class ParamSet {

	private final Map<String, Object> mMap;
	/**
	 * Kept apart from mMap; clear, isEmpty, containsKey and toString look only at mMap.
	 */
	private final Map<String, List<String>> mList;

	public ParamSet() {
		mMap = new HashMap<>();
		mList = new HashMap<>();
	}

	public ParamSet(Bundle bundle) {
		this();
		// 渡されたbundleの内容を自ParamSetに追加
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Every key of the bundle is copied, including keys whose value is null.
				mMap.put(key, bundle.get(key));
			}
		}
	}

	public void clear() {
		synchronized (mMap) {
			mMap.clear();
		}
	}

	public boolean containsKey(String key) {
		synchronized (mMap) {
			return mMap.containsKey(key);
		}
	}

	public boolean isEmpty() {
		synchronized (mMap) {
			return mMap.isEmpty();
		}
	}

	public Object get(String key) {
		synchronized (mMap) {
			return mMap.get(key);
		}
	}

	public void put(String key, Object obj) {
		synchronized (mMap) {
			mMap.put(key, obj);
		}
	}

	public void putBoolean(String key, boolean bl) {
		put(key, bl);
	}

	public void putInt(String key, int num) {
		put(key, num);
	}

	public void putString(String key, String text) {
		put(key, text);
	}

	public void putStringArray(String key, String[] texts) {
		put(key, texts);
	}

	public void putParamSet(String key, ParamSet paramSet) {
		put(key, paramSet);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		return (value != null) ? (Boolean) value : defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		Object value = get(key);
		return (value != null) ? (Integer) value : defaultValue;
	}

	public String getString(String key, String defaultValue) {
		String res = defaultValue;
		// The cast happens before the null check, so a non-String value throws even though
		// defaultValue is available.
		String value = (String) get(key);
		if (value != null) {
			res = value;
		}
		return res;
	}

	public String[] getStringArray(String key, String[] defaultValue) {
		Object value = get(key);
		return (value != null) ? (String[]) value : defaultValue;
	}

	public ParamSet getParamSet(String key) {
		// Returns null for an absent key; there is no default.
		return (ParamSet)get(key);
	}

	public Bundle getBundle(String key) {
		Object value = get(key);
		return (Bundle) value;
	}

	public void addString(String key, String value) {
		synchronized (mList) {
			// The first addString for a key creates the list; later calls append, so adding "a"
			// twice gives ["a", "a"] with duplicates kept.
			List<String> strings = mList.get(key);
			if (strings == null) {
				strings = new ArrayList<>();
			}
			strings.add(value);
			mList.put(key, strings);
		}
	}

	public List<String> getList(String key) {
		return mList.get(key);
	}

	public void putList(String key, List<String> list) {
		synchronized (mList) {
			// Replaces any list built by addString; the caller's list object itself is stored, so
			// later addString calls append into it.
			mList.put(key, list);
		}
	}

	// debug for logging.
	@Override
	public String toString() {
		synchronized (mMap) {
			return "ParamSet[" + mMap.toString() + "]";
		}
	}
}
