/*
 * Wraps the reply that lists fcode personal boxes: one array under fcodePersonalBoxInfo, each
 * entry exposed as an FcodePersonalBox with id, name, fcode and two flags, all read from the
 * backing maps on each call.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetFcodePersonalBoxResponseBody extends Element implements ResponseBody {

    private static final String KEY_FCODE_PERSONAL_BOX_INFO = "fcodePersonalBoxInfo";

    GetFcodePersonalBoxResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Null when getArrayValue gives null; an empty list still yields a wrapper with no entries.
     */
    public FcodePersonalBoxArray getFcodePersonalBoxInfo() {
        List<Map<String, Object>> value = getArrayValue(KEY_FCODE_PERSONAL_BOX_INFO);
        return value == null ? null : new FcodePersonalBoxArray(value);
    }

    public static class FcodePersonalBoxArray extends ArrayElement<FcodePersonalBox> {
        FcodePersonalBoxArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected FcodePersonalBox createElement(Map<String, Object> values) {
            return new FcodePersonalBox(values);
        }
    }

    public static class FcodePersonalBox extends Element {

        private static final String KEY_BOX_ID = "boxId";
        private static final String KEY_BOX_NAME = "boxName";
        private static final String KEY_FCODE = "fcode";
        private static final String KEY_DOCUMENT = "document";
        private static final String KEY_PASSWORD_LOCK = "passwordLock";

        FcodePersonalBox(Map<String, Object> values) {
            super(values);
        }

        /**
         * The box id is numeric, while the name and fcode are strings.
         */
        public Integer getBoxId() {
            return getNumberValue(KEY_BOX_ID);
        }

        public String getBoxName() {
            return getStringValue(KEY_BOX_NAME);
        }

        public String getFcode() {
            return getStringValue(KEY_FCODE);
        }

        /**
         * Boxed Boolean, so null is possible as well as true and false; test it before unboxing.
         */
        public Boolean getDocument() {
            return getBooleanValue(KEY_DOCUMENT);
        }

        public Boolean getPasswordLock() {
            return getBooleanValue(KEY_PASSWORD_LOCK);
        }
    }
}
