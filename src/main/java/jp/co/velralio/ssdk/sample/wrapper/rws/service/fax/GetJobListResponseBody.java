/*
 * Gives indexed access to the job list of a reply, building a JobInfo for one entry on each get
 * call.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The fax jobs of the device: {"jobList":[{"jobId","jobStatus"}]}.
 */
public class GetJobListResponseBody extends Element implements ResponseBody {

    private static final String KEY_JOB_LIST = "jobList";

    GetJobListResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Zero when the list is absent.
     */
    public int size() {
        List<Map<String, Object>> list = getArrayValue(KEY_JOB_LIST);
        return list == null ? 0 : list.size();
    }

    /**
     * Valid only for index 0 to size()-1. Nothing is cached, so each call reads the list again and
     * wraps a new JobInfo.
     */
    public JobInfo get(int index) {
        List<Map<String, Object>> list = getArrayValue(KEY_JOB_LIST);
        return new JobInfo(list.get(index));
    }
}
