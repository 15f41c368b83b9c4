/*
 * Reads one address book group from its JSON map: the member list and three counts. entryNumAcl
 * can also be written, through the map the group was built on.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * One address book group.
 */
public class Group extends WritableElement {

    private static final String KEY_ENTRY_LIST = "entryList";
    private static final String KEY_ENTRY_NUM = "entryNum";
    private static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";
    private static final String KEY_ENTRY_NUM_ALL = "entryNumAll";

    public Group(Map<String, Object> values) {
        super(values);
    }

    public List<String> getEntryList() {
        // Same key as GetGroupResponseBody.getEntryList, read as a list of strings.
        return getArrayValue(KEY_ENTRY_LIST);
    }

    public Integer getEntryNum() {
        return getNumberValue(KEY_ENTRY_NUM);
    }

    public Integer getEntryNumAcl() {
        return getNumberValue(KEY_ENTRY_NUM_ACL);
    }

    public Integer getEntryNumAll() {
        return getNumberValue(KEY_ENTRY_NUM_ALL);
    }

    public void setEntryNumAcl(int value) {
        // The int is boxed to Integer and written into the shared map, replacing any earlier
        // value.
        setNumberValue(KEY_ENTRY_NUM_ACL, value);
    }
}
