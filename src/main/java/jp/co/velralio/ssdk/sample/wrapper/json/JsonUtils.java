/*
 * Turns Java values into JSON text through org.json. encode calls the recursive toJson, which maps
 * each value to a JSONObject, a JSONArray or a plain value, and then prints the result. One shared
 * encoder with no state is handed out by getEncoder. Failures from the library or from reading a
 * getter reach the caller as EncodedException.
 */
package jp.co.velralio.ssdk.sample.wrapper.json;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class JsonUtils {

    /**
     * JsonEncoder keeps no state, so this one instance serves every caller.
     */
    private static final JsonEncoder ENCODER = new JsonEncoder();

    private JsonUtils() {
    }

    public static JsonEncoder getEncoder() {
        return ENCODER;
    }

    /**
     * Writes maps, collections, arrays, elements (as their maps), strings, numbers, booleans,
     * characters, enums, null and other objects (by their getters) as JSON text.
     */
    public static class JsonEncoder {

        public String encode(Object value) throws EncodedException {
            try {
                Object json = toJson(value);
                // A top-level String is quoted and escaped with JSONObject.quote, because its
                // toString would give the bare text; for example ab becomes "ab". Everything else,
                // JSONObject.NULL included, prints as JSON through toString.
                return json instanceof String ? JSONObject.quote((String) json) : json.toString();
            } catch (JSONException | IllegalArgumentException e) {
                throw new EncodedException("cannot encode " + value, e);
            }
        }

        private Object toJson(Object value) throws JSONException {
            if (value == null) {
                return JSONObject.NULL;
            }
            // An Element is written as the map that cloneValues returns, so it goes on through the
            // Map branch.
            if (value instanceof Element) {
                return toJson(((Element) value).cloneValues());
            }
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys go through String.valueOf, so a key 1 becomes "1" and a null key
                    // becomes "null".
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
            // Primitive arrays are handled as well, because Array.get boxes each item; for example
            // int[]{1,2} gives [1,2].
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
            // Enums are written by toString, which is the constant name unless overridden; for
            // example Entry.EntryKind.GROUP is written GROUP, not group.
            if (value instanceof Character || value instanceof Enum) {
                return value.toString();
            }
            // Any other object is written as a bean: one key per public getter (getX/isX -> x).
            JSONObject bean = new JSONObject();
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // get is tested before is. For example getFaxNumber gives the key faxNumber and
                // isEnabled gives enabled. A bare get or is, methods with parameters, static
                // methods and Object's getClass are all skipped.
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    bean.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                            toJson(method.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot read " + name, e);
                }
            }
            return bean;
        }
    }
}
