/*
 * Wraps the recent-destinations reply: a list of entries, each with a kind, a time string and an
 * optional fax or iFax address object. Fax and IFax add nothing to FaxAddressInfo and
 * MailAddressInfo; they only give the two address kinds their own types.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetRecentDestinationsResponseBody extends Element implements ResponseBody {

    private static final String KEY_RECENT_DESTINATIONS_LISTS = "recentDestinationsLists";

    GetRecentDestinationsResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Null when getArrayValue gives null, otherwise a wrapper over the same list.
     */
    public RecentDestinationArray getRecentDestinationsLists() {
        List<Map<String, Object>> value = getArrayValue(KEY_RECENT_DESTINATIONS_LISTS);
        return value == null ? null : new RecentDestinationArray(value);
    }

    public static class RecentDestinationArray extends ArrayElement<RecentDestination> {
        RecentDestinationArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected RecentDestination createElement(Map<String, Object> values) {
            return new RecentDestination(values);
        }
    }

    public static class RecentDestination extends Element {

        private static final String KEY_DESTINATION_KIND = "destinationKind";
        private static final String KEY_TIME = "time";
        private static final String KEY_FAX = "fax";
        private static final String KEY_I_FAX = "iFax";

        RecentDestination(Map<String, Object> values) {
            super(values);
        }

        public String getDestinationKind() {
            return getStringValue(KEY_DESTINATION_KIND);
        }

        /**
         * The time comes back as the raw string; nothing here parses it.
         */
        public String getTime() {
            return getStringValue(KEY_TIME);
        }

        /**
         * Null when the entry has no fax object. An entry may carry fax, iFax or neither, so test
         * each getter for null.
         */
        public Fax getFax() {
            Map<String, Object> value = getObjectValue(KEY_FAX);
            return value == null ? null : new Fax(value);
        }

        public IFax getIFax() {
            Map<String, Object> value = getObjectValue(KEY_I_FAX);
            return value == null ? null : new IFax(value);
        }
    }

    public static class Fax extends FaxAddressInfo {

        Fax(Map<String, Object> values) {
            super(values);
        }
    }

    /**
     * Mail-address counterpart of Fax, read from the iFax key.
     */
    public static class IFax extends MailAddressInfo {

        IFax(Map<String, Object> values) {
            super(values);
        }
    }
}
