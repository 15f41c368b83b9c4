/*
 * One entry of a job list, giving the job id and status strings read from its map; only code in
 * this package can build one.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class JobInfo extends Element {

    private static final String KEY_JOB_ID = "jobId";
    private static final String KEY_JOB_STATUS = "jobStatus";

    JobInfo(Map<String, Object> values) {
        super(values);
    }

    public String getJobId() {
        return getStringValue(KEY_JOB_ID);
    }

    public String getJobStatus() {
        return getStringValue(KEY_JOB_STATUS);
    }
}
