/*
 * Decodes the capability reply: the functions object is wrapped as Functions, whose only flag is
 * phoneticName.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetCapabilityResponseBody extends Element implements ResponseBody {

    private static final String KEY_FUNCTIONS = "functions";

    GetCapabilityResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Null when the reply has no functions object; otherwise a new Functions over that map is
     * built on each call.
     */
    public Functions getfunctions() {
        Map<String, Object> value = getObjectValue(KEY_FUNCTIONS);
        return value == null ? null : new Functions(value);
    }

    public static class Functions extends Element {

        private static final String KEY_PHONETIC_NAME = "phoneticName";

        Functions(Map<String, Object> values) {
            super(values);
        }

        public Boolean getPhoneticName() {
            return getBooleanValue(KEY_PHONETIC_NAME);
        }
    }
}
