/*
 * Base of the JSON wrappers: it keeps the decoded map by reference and converts entries on read,
 * so subclasses only name their keys. The typed getters coerce text and numbers, while cloneValues
 * gives a detached deep copy for building new maps.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed read view over one JSON object held as a map. A null map reads as an empty object.
 */
public class Element {

    protected Map<String, Object> values;

    public Element(Map<String, Object> values) {
        // A null map is replaced by an empty LinkedHashMap, so every getter returns null instead
        // of throwing.
        this.values = values == null ? new LinkedHashMap<String, Object>() : values;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Non-string values are read by their text, so a number sent where a string is expected
     * still reads.
     */
    protected String getStringValue(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Text goes through Boolean.valueOf, so any string but "true" (case ignored) gives false; a
     * value of any other type that is not a Boolean throws ClassCastException.
     */
    protected Boolean getBooleanValue(String key) {
        Object value = values.get(key);
        if (value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        return (Boolean) value;
    }

    /**
     * Any Number (a decoder may give Long or Double) is narrowed to Integer; numeric text is parsed.
     */
    protected Integer getNumberValue(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            // intValue truncates and wraps: 2.9 reads as 2, and a Long above Integer.MAX_VALUE
            // wraps around.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            // Text must be a plain decimal integer; "1.5" throws NumberFormatException.
            return Integer.valueOf((String) value);
        }
        return null;
    }

    /**
     * A value that is not a Map throws ClassCastException here; its key and value types are not
     * checked.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getObjectValue(String key) {
        return (Map<String, Object>) values.get(key);
    }

    @SuppressWarnings("unchecked")
    protected <E> List<E> getArrayValue(String key) {
        return (List<E>) values.get(key);
    }

    /**
     * Deep copy of the map: nested maps and lists are copied, nested elements become maps.
     */
    public Map<String, Object> cloneValues() {
        return cloneMap(values);
    }

    @SuppressWarnings("unchecked")
    private static Object cloneValue(Object value) {
        // Nested wrappers are flattened to maps, so the copy holds only maps, lists and plain
        // values; strings, numbers and booleans are shared, not copied.
        if (value instanceof Element) {
            return ((Element) value).cloneValues();
        }
        if (value instanceof Map) {
            return cloneMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                copy.add(cloneValue(item));
            }
            return copy;
        }
        return value;
    }

    private static Map<String, Object> cloneMap(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), cloneValue(entry.getValue()));
        }
        return copy;
    }
}
