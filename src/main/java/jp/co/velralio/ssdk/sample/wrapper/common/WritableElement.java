/*
 * Adds write access to Element. Every setter and remover acts on the values map the element was
 * built with, so anyone else holding that map sees the change, and request bodies encode that same
 * map. The get-or-create methods let callers fill nested objects and lists in place.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * Element whose map can be written; the setters write into the caller's map.
 */
public class WritableElement extends Element {

    public WritableElement(Map<String, Object> values) {
        super(values);
    }

    /**
     * Public and untyped, unlike the protected setters: any value, null included, is stored as
     * given.
     */
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    protected void setStringValue(String key, String value) {
        values.put(key, value);
    }

    protected void setBooleanValue(String key, Boolean value) {
        values.put(key, value);
    }

    protected void setNumberValue(String key, Integer value) {
        values.put(key, value);
    }

    protected void setObjectValue(String key, Map<String, ?> value) {
        values.put(key, value);
    }

    protected void setArrayValue(String key, List<?> value) {
        values.put(key, value);
    }

    /**
     * The object under the key; an empty one is created and stored when none exists.
     */
    protected Map<String, Object> getOrCreateObjectValue(String key) {
        // The new map is stored before it is returned, so entries the caller puts into it later
        // are already part of this element.
        Map<String, Object> value = getObjectValue(key);
        if (value == null) {
            value = Utils.createElementMap();
            setObjectValue(key, value);
        }
        return value;
    }

    /**
     * The list under the key; an empty one is created and stored when none exists.
     */
    protected List<Map<String, Object>> getOrCreateArrayValue(String key) {
        // As with objects, the new list is stored first, so items added to it later appear in this
        // element's map.
        List<Map<String, Object>> list = getArrayValue(key);
        if (list == null) {
            list = Utils.createElementList();
            setArrayValue(key, list);
        }
        return list;
    }

    protected String removeStringValue(String key) {
        // The value is read before the key is removed, and the key is removed whether or not it
        // was present.
        String value = getStringValue(key);
        values.remove(key);
        return value;
    }

    protected Boolean removeBooleanValue(String key) {
        Boolean value = getBooleanValue(key);
        values.remove(key);
        return value;
    }

    protected Integer removeNumberValue(String key) {
        Integer value = getNumberValue(key);
        values.remove(key);
        return value;
    }

    protected Map<String, Object> removeObjectValue(String key) {
        Map<String, Object> value = getObjectValue(key);
        values.remove(key);
        return value;
    }
}
