/*
 * Decodes the replies that Addressbook.getEntryList and searchGet return, and wraps entriesData as
 * an EntryArray of Entry views.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Entries of a list or search: {"acquiredNumber","entryNum","entriesData":[entry...]}.
 */
public class GetEntryListResponseBody extends Element implements ResponseBody {

    private static final String KEY_ACQUIRED_NUMBER = "acquiredNumber";
    private static final String KEY_ENTRY_NUM = "entryNum";
    private static final String KEY_ENTRIES_DATA = "entriesData";

    GetEntryListResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Returned as int, unlike the Integer getters of the LDAP list body; getEntryNum is the same.
     */
    public int getAcquiredNumber() {
        return getNumberValue(KEY_ACQUIRED_NUMBER);
    }

    public int getEntryNum() {
        return getNumberValue(KEY_ENTRY_NUM);
    }

    public EntryArray getEntriesData() {
        // Null when there is no entriesData list; otherwise a new EntryArray over that list on
        // each call.
        List<Map<String, Object>> value = getArrayValue(KEY_ENTRIES_DATA);
        return value == null ? null : new EntryArray(value);
    }
}
