/*
 * Read-only view over one job's status map. Top-level fields come from the map directly. Nested
 * objects (scanning, printing, settings) are wrapped only when getObjectValue finds them, and the
 * getters return null otherwise rather than creating them. ScanningInfo and PrintingInfo reuse the
 * top-level key names jobStatus and jobStatusReasons but read them from their own sub-map, so each
 * phase reports a status of its own.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;

/**
 * Status of one fax job; also built from the data of a job event.
 */
public class GetJobStatusResponseBody extends Element implements ResponseBody {

    private static final String KEY_JOB_ID = "jobId";
    private static final String KEY_JOB_STATUS = "jobStatus";
    private static final String KEY_JOB_STATUS_REASONS = "jobStatusReasons";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
    private static final String KEY_JOB_STATUS_DETAILS = "jobStatusDetails";
    private static final String KEY_SCANNING_INFO = "scanningInfo";
    private static final String KEY_PRINTING_INFO = "printingInfo";
    private static final String KEY_JOB_SETTING = "jobSetting";

    public GetJobStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getJobId() {
        return getStringValue(KEY_JOB_ID);
    }

    public String getJobStatus() {
        return getStringValue(KEY_JOB_STATUS);
    }

    /**
     * A list of strings, returned unwrapped, while jobStatusDetails below holds objects and so is
     * wrapped.
     */
    public List<String> getJobStatusReasons() {
        return getArrayValue(KEY_JOB_STATUS_REASONS);
    }

    public List<String> getRestrictionPanelId() {
        return getArrayValue(KEY_RESTRICTION_PANEL_ID);
    }

    public JobStatusDetailsArray getJobStatusDetails() {
        List<Map<String, Object>> value = getArrayValue(KEY_JOB_STATUS_DETAILS);
        return value == null ? null : new JobStatusDetailsArray(value);
    }

    /**
     * Null when the job has no scanningInfo object; unlike JobSetting's getters, this never adds
     * an empty one to the map.
     */
    public ScanningInfo getScanningInfo() {
        Map<String, Object> value = getObjectValue(KEY_SCANNING_INFO);
        return value == null ? null : new ScanningInfo(value);
    }

    public PrintingInfo getPrintingInfo() {
        Map<String, Object> value = getObjectValue(KEY_PRINTING_INFO);
        return value == null ? null : new PrintingInfo(value);
    }

    /**
     * Wraps the settings map in the writable JobSetting. Calls such as getFaxSetting() on the
     * result store empty sub-objects into this response's own map when they are absent.
     */
    public JobSetting getJobSetting() {
        Map<String, Object> value = getObjectValue(KEY_JOB_SETTING);
        return value == null ? null : new JobSetting(value);
    }

    public static class JobStatusDetailsArray extends ArrayElement<StatusDetailElement> {
        JobStatusDetailsArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected StatusDetailElement createElement(Map<String, Object> values) {
            return new StatusDetailElement(values);
        }
    }

    /**
     * Scan-phase progress: its own status and reasons plus a scanned count and a thumbnail URI
     * string.
     */
    public static class ScanningInfo extends Element {

        private static final String KEY_JOB_STATUS = "jobStatus";
        private static final String KEY_JOB_STATUS_REASONS = "jobStatusReasons";
        private static final String KEY_SCANNED_COUNT = "scannedCount";
        private static final String KEY_SCANNED_THUMBNAIL_URI = "scannedThumbnailUri";

        ScanningInfo(Map<String, Object> values) {
            super(values);
        }

        public String getJobStatus() {
            return getStringValue(KEY_JOB_STATUS);
        }

        public List<String> getJobStatusReasons() {
            return getArrayValue(KEY_JOB_STATUS_REASONS);
        }

        public Integer getScannedCount() {
            return getNumberValue(KEY_SCANNED_COUNT);
        }

        public String getScannedThumbnailUri() {
            return getStringValue(KEY_SCANNED_THUMBNAIL_URI);
        }
    }

    /**
     * Print-phase counterpart of ScanningInfo, with only status and reasons.
     */
    public static class PrintingInfo extends Element {

        private static final String KEY_JOB_STATUS = "jobStatus";
        private static final String KEY_JOB_STATUS_REASONS = "jobStatusReasons";

        PrintingInfo(Map<String, Object> values) {
            super(values);
        }

        public String getJobStatus() {
            return getStringValue(KEY_JOB_STATUS);
        }

        public List<String> getJobStatusReasons() {
            return getArrayValue(KEY_JOB_STATUS_REASONS);
        }
    }
}
