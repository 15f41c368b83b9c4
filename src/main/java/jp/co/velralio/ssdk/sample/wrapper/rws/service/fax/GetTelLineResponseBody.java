/*
 * Read-only view of a telephone-line section, giving its status string and two volume numbers by
 * key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetTelLineResponseBody extends Element implements ResponseBody {

    private static final String KEY_TEL_LINE_STATUS = "telLineStatus";

    private static final String KEY_ONHOOK_VOLUME = "onhookVolume";

    private static final String KEY_MAX_VOLUME = "maxVolume";

    GetTelLineResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getTelLineStatus() {
        return getStringValue(KEY_TEL_LINE_STATUS);
    }

    /**
     * Returned as a boxed Integer, so unboxing it into an int fails if the lookup gives null;
     * getMaxVolume gives the matching upper value.
     */
    public Integer getOnhookVolume() {
        return getNumberValue(KEY_ONHOOK_VOLUME);
    }

    public Integer getMaxVolume() {
        return getNumberValue(KEY_MAX_VOLUME);
    }
}
