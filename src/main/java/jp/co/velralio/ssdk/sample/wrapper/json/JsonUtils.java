package jp.co.velralio.ssdk.sample.wrapper.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class JsonUtils {

    private static final JsonEncoder ENCODER = new JsonEncoder();

    private JsonUtils() {
    }

    public static JsonEncoder getEncoder() {
        return ENCODER;
    }

    /**
     * Writes maps, collections, arrays, elements (as their maps), strings, numbers, booleans,
     * characters, enums and null as JSON text.
     */
    public static class JsonEncoder {

        public String encode(Object value) throws EncodedException {
            try {
                Object json = toJson(value);
                return json instanceof String ? JSONObject.quote((String) json) : json.toString();
            } catch (JSONException | IllegalArgumentException e) {
                throw new EncodedException("cannot encode " + value, e);
            }
        }

        private Object toJson(Object value) throws JSONException {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof Element) {
                return toJson(((Element) value).cloneValues());
            }
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    array.put(toJson(item));
                }
                return array;
            }
            if (value.getClass().isArray()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.put(toJson(Array.get(value, i)));
                }
                return array;
            }
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                return value;
            }
            if (value instanceof Character || value instanceof Enum) {
                return value.toString();
            }
            throw new IllegalArgumentException("unsupported type " + value.getClass().getName());
        }
    }
}
