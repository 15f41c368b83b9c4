/*
 * Stores the address-book sort rule as an int in the default SharedPreferences and maps it to a
 * sort-order string. Instances are made only through create, and each one reads the shared
 * preferences afresh.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アドレス帳の整列ルール。アプリの SharedPreferences に保持する。
 * 0: 整列なし, 1: 登録番号順, 2: 名前順, 3: 索引順
 */
public class SortSetting {

    private static final String KEY_SORT_RULE = "ADDRESSBOOK_SORT_RULE";

    /** 整列ルールごとの整列順(アドレス帳の列名) */
    private static final String[] SORT_ORDER = {
            null, "registrationNumber ASC", "name ASC", "keyDisplay ASC"
    };

    private final SharedPreferences mPreferences;

    private SortSetting(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SortSetting create(Context context) {
        return new SortSetting(context);
    }

    public int getSortRule() {
        // Returns 0 (no sorting) until a rule has been saved.
        return mPreferences.getInt(KEY_SORT_RULE, 0);
    }

    public void setSortRule(int sortRule) {
        // apply writes to disk in the background, but this preferences object returns the new
        // value to getSortRule at once.
        mPreferences.edit().putInt(KEY_SORT_RULE, sortRule).apply();
    }

    /**
     * @return the sort order of the current rule, or null when entries are not sorted
     */
    public String getSortRuleAsSortOrderString() {
        int sortRule = getSortRule();
        // Out-of-range rules, for example -1 or 4, give null, the same as rule 0, instead of an
        // index error.
        return (sortRule >= 0 && sortRule < SORT_ORDER.length) ? SORT_ORDER[sortRule] : null;
    }
}
