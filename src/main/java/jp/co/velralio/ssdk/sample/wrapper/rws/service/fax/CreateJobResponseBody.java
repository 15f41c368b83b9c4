/*
 * Wraps the JSON body the fax service returns when a job is posted, exposing only the job id; only
 * code in this package can build it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class CreateJobResponseBody extends Element implements ResponseBody {

    private static final String KEY_JOB_ID = "jobId";

    CreateJobResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getJobId() {
        return getStringValue(KEY_JOB_ID);
    }
}
