/*
 * Converts org.json trees into the plain maps and lists the Element wrappers read. decodeToMap and
 * decodeToList parse the text, then toValue recurses through nested objects and arrays.
 * JSONObject.NULL becomes null, while numbers, strings and booleans are left as org.json produced
 * them. Parse errors come out as IllegalArgumentException.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes JSON text into plain maps and lists (JSON null becomes null).
 */
public class GenericJsonDecoder {

    private GenericJsonDecoder() {
    }

    /**
     * @throws IllegalArgumentException when the text is not a JSON object
     */
    public static Map<String, Object> decodeToMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The items are maps, lists or plain values as they decode; the caller names their type.
     *
     * @throws IllegalArgumentException when the text is not a JSON array
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> decodeToList(String json) {
        try {
            // The cast is unchecked: a wrong T shows up only when an item is used.
            return (List<T>) toList(new JSONArray(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // Every decoded object is built through Utils.createElementMap, so all nested maps share
        // that map type.
        Map<String, Object> map = Utils.createElementMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSON null becomes Java null, so wrappers read it like an absent key; {"a":null} gives a
        // map whose key a holds null.
        return value == JSONObject.NULL ? null : value;
    }
}
