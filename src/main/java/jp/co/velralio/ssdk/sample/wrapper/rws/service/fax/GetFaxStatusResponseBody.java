/*
 * Read-only view over a fax status map. Scalar fields come straight from the map through the
 * Element getters. Each list of objects is wrapped in an ArrayElement subclass whose createElement
 * turns one entry map into a typed element. Nothing is cached: every getter reads the map again
 * and builds a new wrapper, so two calls give two objects over the same data. The two reason lists
 * have their own element types, while the detail list reuses StatusDetailElement.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;

/**
 * Fax service status; also built from the data of a fax status event.
 */
public class GetFaxStatusResponseBody extends Element implements ResponseBody {

    private static final String KEY_FAX_STATUS = "faxStatus";
    private static final String KEY_FAX_PRINT_STATUS = "faxPrintStatus";
    private static final String KEY_OCCURED_ERROR_LEVEL = "occuredErrorLevel";
    private static final String KEY_RESET_TIMER_STATUS = "resetTimerStatus";
    private static final String KEY_FAX_STATUS_REASONS = "faxStatusReasons";
    private static final String KEY_FAX_PRINT_STATUS_REASONS = "faxPrintStatusReasons";
    private static final String KEY_FAX_STATUS_DETAILS = "faxStatusDetails";
    private static final String KEY_REMAINING_MEMORY = "remainingMemory";
    private static final String KEY_REMAINING_DESTINATION = "remainingDestination";
    private static final String KEY_REMAINING_NUMBER_OF_JOBS = "remainingNumberOfJobs";
    private static final String KEY_FAX_STATUS_SUPPLEMENTARY = "faxStatusSupplementary";

    /**
     * Public, unlike most response bodies in this package, so code outside the package can build
     * one from a status event's map.
     */
    public GetFaxStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getFaxStatus() {
        return getStringValue(KEY_FAX_STATUS);
    }

    public String getFaxPrintStatus() {
        return getStringValue(KEY_FAX_PRINT_STATUS);
    }

    public String getOccuredErrorLevel() {
        return getStringValue(KEY_OCCURED_ERROR_LEVEL);
    }

    public String getResetTimerStatus() {
        return getStringValue(KEY_RESET_TIMER_STATUS);
    }

    /**
     * When getArrayValue gives null the result is null, not an empty array, so callers must test
     * for null before iterating; the same holds for the other two object-list getters.
     */
    public FaxStatusReasonsArray getFaxStatusReasons() {
        List<Map<String, Object>> value = getArrayValue(KEY_FAX_STATUS_REASONS);
        return value == null ? null : new FaxStatusReasonsArray(value);
    }

    public FaxPrintStatusReasonsArray getFaxPrintStatusReasons() {
        List<Map<String, Object>> value = getArrayValue(KEY_FAX_PRINT_STATUS_REASONS);
        return value == null ? null : new FaxPrintStatusReasonsArray(value);
    }

    public FaxStatusDetailsArray getFaxStatusDetails() {
        List<Map<String, Object>> value = getArrayValue(KEY_FAX_STATUS_DETAILS);
        return value == null ? null : new FaxStatusDetailsArray(value);
    }

    /**
     * Boxed so the value can be null; unboxing it into an int needs a null check first.
     */
    public Integer getRemainingMemory() {
        return getNumberValue(KEY_REMAINING_MEMORY);
    }

    public Integer getRemainingDestination() {
        return getNumberValue(KEY_REMAINING_DESTINATION);
    }

    public Integer getRemainingNumberOfJobs() {
        return getNumberValue(KEY_REMAINING_NUMBER_OF_JOBS);
    }

    /**
     * These entries are plain strings rather than objects, so the list is returned as
     * getArrayValue gives it, with no wrapper and no replacement of null.
     */
    public List<String> getFaxStatusSupplementary() {
        return getArrayValue(KEY_FAX_STATUS_SUPPLEMENTARY);
    }

    /**
     * Wraps the faxStatusReasons entries; the constructor is package-private, so only code in this
     * package can create one.
     */
    public static class FaxStatusReasonsArray extends ArrayElement<FaxStatusReasons> {
        FaxStatusReasonsArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected FaxStatusReasons createElement(Map<String, Object> values) {
            return new FaxStatusReasons(values);
        }
    }

    /**
     * One reason entry: a reason string with its severity, both read from the entry's own map.
     */
    public static class FaxStatusReasons extends Element {

        private static final String KEY_FAX_STATUS_REASON = "faxStatusReason";
        private static final String KEY_SEVERITY = "severity";

        FaxStatusReasons(Map<String, Object> values) {
            super(values);
        }

        public String getFaxStatusReason() {
            return getStringValue(KEY_FAX_STATUS_REASON);
        }

        public String getSeverity() {
            return getStringValue(KEY_SEVERITY);
        }
    }

    /**
     * Same pattern as FaxStatusReasonsArray, applied to the print-side reasons.
     */
    public static class FaxPrintStatusReasonsArray extends ArrayElement<FaxPrintStatusReasons> {
        FaxPrintStatusReasonsArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected FaxPrintStatusReasons createElement(Map<String, Object> values) {
            return new FaxPrintStatusReasons(values);
        }
    }

    /**
     * Mirrors FaxStatusReasons but reads faxPrintStatusReason; the severity key has the same name.
     */
    public static class FaxPrintStatusReasons extends Element {

        private static final String KEY_FAX_PRINT_STATUS_REASON = "faxPrintStatusReason";
        private static final String KEY_SEVERITY = "severity";

        FaxPrintStatusReasons(Map<String, Object> values) {
            super(values);
        }

        public String getFaxPrintStatusReason() {
            return getStringValue(KEY_FAX_PRINT_STATUS_REASON);
        }

        public String getSeverity() {
            return getStringValue(KEY_SEVERITY);
        }
    }

    /**
     * Detail entries have no fax-specific fields, so each one becomes the shared
     * StatusDetailElement, as in the job status body.
     */
    public static class FaxStatusDetailsArray extends ArrayElement<StatusDetailElement> {
        FaxStatusDetailsArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected StatusDetailElement createElement(Map<String, Object> values) {
            return new StatusDetailElement(values);
        }
    }
}
