/*
 * Decodes the reply of Addressbook.searchLdapGet: two counts, an overUpperLimit flag, and
 * ldapEntriesData, which is wrapped as an LdapEntryArray.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Entries found on an LDAP server.
 */
public class GetLdapEntryListResponseBody extends Element implements ResponseBody {

    private static final String KEY_ACQUIRED_NUMBER = "acquiredNumber";
    /**
     * Unlike the address book list body, the count key here is entryNumber, not entryNum, and the
     * getters return wrapper types.
     */
    private static final String KEY_ENTRY_NUMBER = "entryNumber";
    private static final String KEY_OVER_UPPER_LIMIT = "overUpperLimit";
    private static final String KEY_LDAP_ENTRIES_DATA = "ldapEntriesData";

    GetLdapEntryListResponseBody(Map<String, Object> values) {
        super(values);
    }

    public Integer getAcquiredNumber() {
        return getNumberValue(KEY_ACQUIRED_NUMBER);
    }

    public Integer getEntryNumber() {
        return getNumberValue(KEY_ENTRY_NUMBER);
    }

    public Boolean getOverUpperLimit() {
        return getBooleanValue(KEY_OVER_UPPER_LIMIT);
    }

    public LdapEntryArray getLdapEntriesData() {
        // Null when there is no ldapEntriesData list; otherwise a new LdapEntryArray over that
        // list on each call.
        List<Map<String, Object>> value = getArrayValue(KEY_LDAP_ENTRIES_DATA);
        return value == null ? null : new LdapEntryArray(value);
    }
}
