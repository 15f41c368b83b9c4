/*
 * Wraps the ldapEntriesData array: ArrayElement calls createElement, which builds an LdapEntry
 * over each item map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

public class LdapEntryArray extends ArrayElement<LdapEntry> {

    LdapEntryArray(List<Map<String, Object>> list) {
        super(list);
    }

    @Override
    protected LdapEntry createElement(Map<String, Object> values) {
        return new LdapEntry(values);
    }
}
