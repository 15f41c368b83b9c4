/*
 * Reads a decoded error reply through nested typed wrappers, whose array getters wrap the raw
 * lists in ArrayElement subclasses that build items on each access. A missing errors or
 * messageDetails key gives an empty array, because ArrayElement replaces a null list. A missing
 * additionalInfo or restrictionPanelId gives null.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * Body of an error reply: {"errors":[{"messageId","message"}],
 * "messageDetails":[{"message","additionalInfo":[{"id","value"}]}],"restrictionPanelId":[...]}.
 */
public class ErrorResponseBody extends Element implements ResponseBody {

    private static final String KEY_ERRORS = "errors";
    private static final String KEY_MESSAGE_DETAILS = "messageDetails";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";

    public ErrorResponseBody(Map<String, Object> values) {
        super(values);
    }

    public ErrorsArray getErrors() {
        // getArrayValue throws ClassCastException if errors holds something other than a JSON
        // array.
        List<Map<String, Object>> value = getArrayValue(KEY_ERRORS);
        return new ErrorsArray(value);
    }

    public MessageDetailsArray getMessageDetails() {
        List<Map<String, Object>> value = getArrayValue(KEY_MESSAGE_DETAILS);
        return new MessageDetailsArray(value);
    }

    /**
     * Items are not type-checked, so numeric ids in the reply stay numbers despite List<String>.
     */
    public List<String> getRestrictionPanelId() {
        return getArrayValue(KEY_RESTRICTION_PANEL_ID);
    }

    /**
     * Package-private constructors: only code in this package can build these wrappers.
     */
    public static class ErrorsArray extends ArrayElement<Errors> {
        ErrorsArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected Errors createElement(Map<String, Object> values) {
            return new Errors(values);
        }
    }

    public static class Errors extends Element {
        private static final String KEY_MESSAGE_ID = "messageId";
        private static final String KEY_MESSAGE = "message";

        Errors(Map<String, Object> values) {
            super(values);
        }

        public String getMessageId() {
            // Read as text, so a numeric messageId such as 1001 comes back as "1001".
            return getStringValue(KEY_MESSAGE_ID);
        }

        public String getMessage() {
            return getStringValue(KEY_MESSAGE);
        }
    }

    public static class MessageDetailsArray extends ArrayElement<MessageDetails> {
        MessageDetailsArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected MessageDetails createElement(Map<String, Object> values) {
            return new MessageDetails(values);
        }
    }

    public static class MessageDetails extends Element {
        private static final String KEY_MESSAGE = "message";
        private static final String KEY_ADDITIONAL_INFO = "additionalInfo";

        MessageDetails(Map<String, Object> values) {
            super(values);
        }

        public String getMessage() {
            return getStringValue(KEY_MESSAGE);
        }

        public AdditioanalInfoArray getAdditionalInfo() {
            List<Map<String, Object>> value = getArrayValue(KEY_ADDITIONAL_INFO);
            // Unlike the other arrays, an absent additionalInfo gives null, so callers must check
            // before iterating.
            return value == null ? null : new AdditioanalInfoArray(value);
        }
    }

    public static class AdditioanalInfoArray extends ArrayElement<AdditionalInfo> {
        AdditioanalInfoArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected AdditionalInfo createElement(Map<String, Object> values) {
            return new AdditionalInfo(values);
        }
    }

    public static class AdditionalInfo extends Element {
        private static final String KEY_ID = "id";
        private static final String KEY_VALUE = "value";

        AdditionalInfo(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        /**
         * Overloads Element's protected getStringValue(String) and returns the value entry as
         * text.
         */
        public String getStringValue() {
            return getStringValue(KEY_VALUE);
        }
    }
}
