/*
 * Decodes the reply of Addressbook.getStartupInfo, whose status object has the same shape as the
 * status reply.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetStartUpAddResponseBody extends Element implements ResponseBody {

    private static final String KEY_STATUS = "status";

    GetStartUpAddResponseBody(Map<String, Object> values) {
        super(values);
    }

    public GetStatusResponseBody getStatus() {
        // The nested status map is wrapped in a GetStatusResponseBody; null when the map is
        // missing.
        Map<String, Object> value = getObjectValue(KEY_STATUS);
        return value == null ? null : new GetStatusResponseBody(value);
    }
}
