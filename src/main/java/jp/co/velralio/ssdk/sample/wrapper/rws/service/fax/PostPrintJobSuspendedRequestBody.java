/*
 * Builds the JSON request body for a command on a suspended print job: callers set a command and a
 * job id, then toEntityString encodes the map. The body starts from a new empty map, so only
 * fields that were set are encoded.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class PostPrintJobSuspendedRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private static final String VALUE_CONTINUE = "resume";

    private static final String VALUE_CANCEL = "cancel";

    private static final String VALUE_JOBLIST = "job_list";

    private static final String KEY_COMMAND = "command";

    private static final String KEY_JOBID = "jobId";

    public PostPrintJobSuspendedRequestBody() {
        super(new HashMap<String, Object>());
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String json;
        // An encoding failure is printed and replaced by an empty JSON object, so the request
        // still carries a body instead of throwing.
        try {
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    public void setCommand(SmartAppCmdId.AllJobCommand command) {
        // Maps the enum to its wire word, for example CONTINUE becomes "resume"; any other
        // constant falls to default and leaves an earlier command unchanged. A null argument
        // throws NullPointerException at the switch.
        switch (command) {
        case CONTINUE:
            setStringValue(KEY_COMMAND, VALUE_CONTINUE);
            break;
        case CANCEL:
            setStringValue(KEY_COMMAND, VALUE_CANCEL);
            break;
        case JOBLIST:
            setStringValue(KEY_COMMAND, VALUE_JOBLIST);
            break;
        default:
            break;
        }
    }

    public void setJobId(String jobid) {
        setStringValue(KEY_JOBID, jobid);
    }

}
