/*
 * Reads a scanner job status reply from its decoded JSON map. getJobStatusDetails finds the
 * jobStatusDetails array, JobStatusDetails wraps that list of maps, and createElement turns each
 * item map into a JobStatusDetail whose message is read on demand. Nothing is checked up front:
 * each getter looks into its map only when called.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Status of a scanner job; only its status details are read.
 */
public class GetJobStatusResponseBody extends Element implements ResponseBody {

    private static final String KEY_JOB_STATUS_DETAILS = "jobStatusDetails";

    public GetJobStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    public JobStatusDetails getJobStatusDetails() {
        List<Map<String, Object>> value = getArrayValue(KEY_JOB_STATUS_DETAILS);
        // A reply without a jobStatusDetails array gives null rather than an empty list, so
        // callers must check for null before iterating.
        return value == null ? null : new JobStatusDetails(value);
    }

    public static class JobStatusDetails extends ArrayElement<JobStatusDetail> {
        JobStatusDetails(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected JobStatusDetail createElement(Map<String, Object> values) {
            return new JobStatusDetail(values);
        }
    }

    public static class JobStatusDetail extends Element {

        private static final String KEY_MESSAGE = "message";

        JobStatusDetail(Map<String, Object> values) {
            super(values);
        }

        /**
         * Reads the message key from this detail's own item map, not from the top-level reply.
         */
        public String getMessage() {
            return getStringValue(KEY_MESSAGE);
        }
    }
}
