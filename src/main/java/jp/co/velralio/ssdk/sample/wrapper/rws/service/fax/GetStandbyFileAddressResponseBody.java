/*
 * Wraps the address data of a standby transmission file: counts, sender, timing and flags at the
 * top, then a list of StandbyFileAddress entries. Each entry keeps its fax or mail address details
 * in a nested object, wrapped on demand and null when absent. All getters read the backing map
 * each time and create nothing.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetStandbyFileAddressResponseBody extends Element implements ResponseBody {

    private static final String KEY_ADDRESS_COUNT = "addressCount";
    private static final String KEY_FROM_ADDRESS = "fromAddress";
    private static final String KEY_SEND_LATER_TIME = "sendLaterTime";
    private static final String KEY_SEP_CODE_RECEPTION = "sepCodeReception";
    private static final String KEY_MAIL_ADDRESS_ADD_STATUS = "mailAddressAddStatus";
    private static final String KEY_TRANSMISSION_STANDBY_FILE_ADDRESS_LISTS = "transmissionStandbyFileAddressLists";

    GetStandbyFileAddressResponseBody(Map<String, Object> values) {
        super(values);
    }

    public Integer getAddressCount() {
        return getNumberValue(KEY_ADDRESS_COUNT);
    }

    public String getFromAddress() {
        return getStringValue(KEY_FROM_ADDRESS);
    }

    /**
     * Returned as the raw string, not parsed into a time.
     */
    public String getSendLaterTime() {
        return getStringValue(KEY_SEND_LATER_TIME);
    }

    /**
     * Unlike the other flags, this returns a primitive. Boolean.TRUE.equals maps both false and a
     * null value to false, so the result is true only when the map holds true.
     */
    public boolean getSepCodeReception() {
        return Boolean.TRUE.equals(getBooleanValue(KEY_SEP_CODE_RECEPTION));
    }

    /**
     * Stays boxed, so a caller can tell a null value from false.
     */
    public Boolean getMailAddressAddStatus() {
        return getBooleanValue(KEY_MAIL_ADDRESS_ADD_STATUS);
    }

    /**
     * Null when getArrayValue gives null; otherwise StandbyFileAddressArray wraps the entries one
     * at a time.
     */
    public StandbyFileAddressArray getTransmissionStandbyFileAddressLists() {
        List<Map<String, Object>> value = getArrayValue(KEY_TRANSMISSION_STANDBY_FILE_ADDRESS_LISTS);
        return value == null ? null : new StandbyFileAddressArray(value);
    }

    public static class StandbyFileAddressArray extends ArrayElement<StandbyFileAddress> {
        StandbyFileAddressArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected StandbyFileAddress createElement(Map<String, Object> values) {
            return new StandbyFileAddress(values);
        }
    }

    public static class StandbyFileAddress extends Element {

        private static final String KEY_ADDRESS_ID = "addressId";
        private static final String KEY_ADDRESS_NAME = "addressName";
        private static final String KEY_DESTINATION_KIND = "destinationKind";
        private static final String KEY_DESTINATION_TYPE = "destinationType";
        private static final String KEY_ENTRY_ID = "entryId";
        private static final String KEY_REGISTRATION_NO = "registrationNo";
        private static final String KEY_FAX_ADDRESS_INFO = "faxAddressInfo";
        private static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";

        StandbyFileAddress(Map<String, Object> values) {
            super(values);
        }

        public String getAddressId() {
            return getStringValue(KEY_ADDRESS_ID);
        }

        public String getAddressName() {
            return getStringValue(KEY_ADDRESS_NAME);
        }

        public String getDestinationKind() {
            return getStringValue(KEY_DESTINATION_KIND);
        }

        public String getDestinationType() {
            return getStringValue(KEY_DESTINATION_TYPE);
        }

        public String getEntryId() {
            return getStringValue(KEY_ENTRY_ID);
        }

        /**
         * Numeric, while the address and entry ids above are strings.
         */
        public Integer getRegistrationNo() {
            return getNumberValue(KEY_REGISTRATION_NO);
        }

        /**
         * Null when the entry has no faxAddressInfo, and the same holds for getMailAddressInfo.
         * Nothing here ties which of them is set to destinationKind, so callers test each for
         * null.
         */
        public FaxAddressInfo getFaxAddressInfo() {
            Map<String, Object> value = getObjectValue(KEY_FAX_ADDRESS_INFO);
            return value == null ? null : new FaxAddressInfo(value);
        }

        public MailAddressInfo getMailAddressInfo() {
            Map<String, Object> value = getObjectValue(KEY_MAIL_ADDRESS_INFO);
            return value == null ? null : new MailAddressInfo(value);
        }
    }
}
