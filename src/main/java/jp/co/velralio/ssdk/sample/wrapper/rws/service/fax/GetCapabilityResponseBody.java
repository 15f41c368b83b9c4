/*
 * Decodes the capability reply, whose one field is a nested object wrapped in Capability.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetCapabilityResponseBody extends Element implements ResponseBody {

    private static final String KEY_JOB_SETTING_CAPABILITY = "jobSettingCapability";

    public GetCapabilityResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * When getObjectValue gives null, null is returned rather than an empty Capability.
     */
    public Capability getJobSettingCapability() {
        Map<String, Object> value = getObjectValue(KEY_JOB_SETTING_CAPABILITY);
        return value == null ? null : new Capability(value);
    }
}
