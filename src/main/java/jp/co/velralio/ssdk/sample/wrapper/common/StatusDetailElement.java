/*
 * Reads one item of a reply's status details from its JSON map. message and action come straight
 * from the map, while additionalInfo is wrapped so that ArrayElement hands out each item as an
 * id/value pair.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * One status detail: {"message","action":[...],"additionalInfo":[{"id","value"}]}.
 */
public class StatusDetailElement extends Element {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ACTION = "action";
    private static final String KEY_ADDITIONAL_INFO = "additionalInfo";

    public StatusDetailElement(Map<String, Object> values) {
        super(values);
    }

    public String getMessage() {
        return getStringValue(KEY_MESSAGE);
    }

    public List<String> getAction() {
        return getArrayValue(KEY_ACTION);
    }

    public AdditionalInfoArray getAdditionalInfo() {
        // Null when the key gives no list; otherwise a new wrapper over that list is built on
        // every call.
        List<Map<String, Object>> value = getArrayValue(KEY_ADDITIONAL_INFO);
        return value == null ? null : new AdditionalInfoArray(value);
    }

    public static class AdditionalInfoArray extends ArrayElement<AdditionalInfo> {
        AdditionalInfoArray(List<Map<String, Object>> list) {
            super(list);
        }

        /**
         * ArrayElement calls this for each item map and gets back an AdditionalInfo view of it.
         */
        @Override
        protected AdditionalInfo createElement(Map<String, Object> values) {
            return new AdditionalInfo(values);
        }
    }

    /**
     * One id/value pair; its constructor is package-private, so outside code gets it only through
     * AdditionalInfoArray.
     */
    public static class AdditionalInfo extends Element {
        private static final String KEY_ID = "id";
        private static final String KEY_VALUE = "value";

        AdditionalInfo(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        public String getValue() {
            return getStringValue(KEY_VALUE);
        }
    }
}
