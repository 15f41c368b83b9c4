/*
 * Decodes the communication log reply: an array under communicationLists, each entry one
 * CommunicationLog. getCommunicationLists wraps the raw list of maps in CommunicationLogArray, and
 * that class's createElement hook turns each map into a CommunicationLog for ArrayElement. Each
 * CommunicationLog reads its fields from its own map through the shared Element getters.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetCommunicationLogResponseBody extends Element implements ResponseBody {

    private static final String KEY_COMMUNICATION_LISTS = "communicationLists";

    GetCommunicationLogResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Only a null from getArrayValue gives null; any list it returns, empty or not, is wrapped.
     */
    public CommunicationLogArray getCommunicationLists() {
        List<Map<String, Object>> value = getArrayValue(KEY_COMMUNICATION_LISTS);
        return value == null ? null : new CommunicationLogArray(value);
    }

    public static class CommunicationLogArray extends ArrayElement<CommunicationLog> {
        CommunicationLogArray(List<Map<String, Object>> list) {
            super(list);
        }

        /**
         * ArrayElement calls this for each map in the list; changing the element type means
         * changing this method and the type parameter together.
         */
        @Override
        protected CommunicationLog createElement(Map<String, Object> values) {
            return new CommunicationLog(values);
        }
    }

    /**
     * One log entry; the counts are read as Integer and the time as the raw string from the reply,
     * without parsing.
     */
    public static class CommunicationLog extends Element {

        private static final String KEY_ADDRESS = "address";
        private static final String KEY_ADDRESS_COUNT = "addressCount";
        private static final String KEY_ADDRESS_MODE = "addressMode";
        private static final String KEY_DOCUMENT_NUMBER = "documentNumber";
        private static final String KEY_PAGE_COUNT = "pageCount";
        private static final String KEY_RESULT = "result";
        private static final String KEY_TIME = "time";
        private static final String KEY_USER_NAME = "userName";

        CommunicationLog(Map<String, Object> values) {
            super(values);
        }

        public String getAddress() {
            return getStringValue(KEY_ADDRESS);
        }

        public Integer getAddressCount() {
            return getNumberValue(KEY_ADDRESS_COUNT);
        }

        public String getAddressMode() {
            return getStringValue(KEY_ADDRESS_MODE);
        }

        public String getDocumentNumber() {
            return getStringValue(KEY_DOCUMENT_NUMBER);
        }

        public Integer getPageCount() {
            return getNumberValue(KEY_PAGE_COUNT);
        }

        public String getResult() {
            return getStringValue(KEY_RESULT);
        }

        public String getTime() {
            return getStringValue(KEY_TIME);
        }

        public String getUserName() {
            return getStringValue(KEY_USER_NAME);
        }
    }
}
