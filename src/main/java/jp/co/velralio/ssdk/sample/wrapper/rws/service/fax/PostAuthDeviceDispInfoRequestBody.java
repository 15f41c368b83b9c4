/*
 * Builds the JSON request body that carries one deviceDisp flag. setDeviceDisp writes the flag
 * into the map inherited from WritableElement, and toEntityString encodes that map when the
 * request is sent, so the flag must be set before encoding to reach the device.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class PostAuthDeviceDispInfoRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private static final String KEY_DEVICE_DISP = "deviceDisp";

    public PostAuthDeviceDispInfoRequestBody() {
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
            // If encoding fails, the stack trace is printed and the empty object "{}" is sent
            // instead. An EncodedException therefore never reaches the caller, but the flag is
            // silently dropped.
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    public void setDeviceDisp(boolean value) {
        setBooleanValue(KEY_DEVICE_DISP, value);
    }
}
