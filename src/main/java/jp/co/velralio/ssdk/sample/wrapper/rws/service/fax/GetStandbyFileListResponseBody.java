/*
 * Wraps the list of standby transmission files, exposing each entry under
 * transmissionStandbyFileLists as a StandbyFile whose fields are read from its map on each call.
 * Most fields, including document numbers and dates, come back as strings; only the address and
 * page counts are numeric.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetStandbyFileListResponseBody extends Element implements ResponseBody {

    private static final String KEY_TRANSMISSION_STANDBY_FILE_LISTS = "transmissionStandbyFileLists";

    GetStandbyFileListResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Null when getArrayValue gives null, so callers that loop must check first.
     */
    public StandbyFileArray getTransmissionStandbyFileLists() {
        List<Map<String, Object>> value = getArrayValue(KEY_TRANSMISSION_STANDBY_FILE_LISTS);
        return value == null ? null : new StandbyFileArray(value);
    }

    public static class StandbyFileArray extends ArrayElement<StandbyFile> {
        StandbyFileArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected StandbyFile createElement(Map<String, Object> values) {
            return new StandbyFile(values);
        }
    }

    public static class StandbyFile extends Element {

        private static final String KEY_DOCUMENT_NUMBER = "documentNumber";
        private static final String KEY_SCAN_DATE = "scanDate";
        private static final String KEY_SEND_LATER_TIME = "sendLaterTime";
        private static final String KEY_DESTINATION_KIND_DETAIL = "destinationKindDetail";
        private static final String KEY_STANDBY_DOC_NUM = "standbyDocNum";
        private static final String KEY_STANDBY_DOC_KIND = "standbyDocKind";
        private static final String KEY_TX_STATE = "txState";
        private static final String KEY_ADDRESS_NAME_EXCLUDE_EXTENSION = "addressNameExcludeExtension";
        private static final String KEY_ADDRESS_COUNT = "addressCount";
        private static final String KEY_PAGE_COUNT = "pageCount";

        StandbyFile(Map<String, Object> values) {
            super(values);
        }

        /**
         * A string, not a number, so leading zeros or non-digit characters are kept as received.
         */
        public String getDocumentNumber() {
            return getStringValue(KEY_DOCUMENT_NUMBER);
        }

        /**
         * Raw date text; no parsing or time-zone handling happens here.
         */
        public String getScanDate() {
            return getStringValue(KEY_SCAN_DATE);
        }

        public String getSendLaterTime() {
            return getStringValue(KEY_SEND_LATER_TIME);
        }

        public String getDestinationKindDetail() {
            return getStringValue(KEY_DESTINATION_KIND_DETAIL);
        }

        /**
         * Also a string, while getAddressCount and getPageCount below are boxed Integers that may
         * be null.
         */
        public String getStandbyDocNum() {
            return getStringValue(KEY_STANDBY_DOC_NUM);
        }

        public String getStandbyDocKind() {
            return getStringValue(KEY_STANDBY_DOC_KIND);
        }

        public String getTxState() {
            return getStringValue(KEY_TX_STATE);
        }

        /**
         * Read under its own key; the value is returned as stored, with no trimming done here.
         */
        public String getAddressNameExcludeExtension() {
            return getStringValue(KEY_ADDRESS_NAME_EXCLUDE_EXTENSION);
        }

        public Integer getAddressCount() {
            return getNumberValue(KEY_ADDRESS_COUNT);
        }

        /**
         * Boxed, so unboxing without a null check can throw.
         */
        public Integer getPageCount() {
            return getNumberValue(KEY_PAGE_COUNT);
        }
    }
}
