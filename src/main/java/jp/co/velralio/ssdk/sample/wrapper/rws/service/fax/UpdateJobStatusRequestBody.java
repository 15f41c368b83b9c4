/*
 * Collects a job status change in a map and encodes it as JSON. jobStatus and validateOnly are
 * plain entries. getJobSetting hands out a JobSetting view over a nested map held in the same map,
 * so edits made through that view end up in the encoded body. Keys that were never set are not
 * written by this class.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Change of a job's status (and settings), sent to the job.
 */
public class UpdateJobStatusRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private static final String KEY_JOB_STATUS = "jobStatus";
    private static final String KEY_VALIDATE_ONLY = "validateOnly";
    private static final String KEY_JOB_SETTING = "jobSetting";

    public UpdateJobStatusRequestBody() {
        super(new HashMap<String, Object>());
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String json;
        try {
            // An encoding failure prints the stack trace and falls back to an empty JSON object,
            // which discards every entry set so far, including the nested jobSetting.
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    public void setJobStatus(String value) {
        setStringValue(KEY_JOB_STATUS, value);
    }

    public void setValidateOnly(Boolean value) {
        setBooleanValue(KEY_VALIDATE_ONLY, value);
    }

    /**
     * Creates and stores an empty jobSetting when none exists.
     */
    public JobSetting getJobSetting() {
        // Each call makes a new JobSetting wrapper. Settings persist only through the map it
        // wraps, not through the wrapper object itself.
        return new JobSetting(getOrCreateObjectValue(KEY_JOB_SETTING));
    }
}
