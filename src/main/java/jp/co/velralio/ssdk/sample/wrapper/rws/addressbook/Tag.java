/*
 * Read-only view over one address-book tag map: getTagId reads the tagId entry as an Integer and
 * getKeyDisplay reads the keyDisplay entry as a String, both through Element's lookups.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One tag (index key) of the address book.
 */
public class Tag extends Element {

    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_KEY_DISPLAY = "keyDisplay";

    public Tag(Map<String, Object> values) {
        super(values);
    }

    public Integer getTagId() {
        return getNumberValue(KEY_TAG_ID);
    }

    public String getKeyDisplay() {
        return getStringValue(KEY_KEY_DISPLAY);
    }
}
