/*
 * Splits the start-up JSON map into three sections and gives each section its own response-body
 * type. The device section reuses GetDeviceInfoResponseBody, the same type
 * DeviceProperty.getDeviceInfo returns, so both replies are read the same way.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Device properties read at start-up, one section each.
 */
public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

    private static final String KEY_DEVICE = "device";
    private static final String KEY_EXTENDED_SECURITY = "extendedSecurity";
    private static final String KEY_SYSTEM_PARAMETERS = "systemParameters";

    GetStartUpInfoResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Each root getter returns null when getObjectValue yields null for its key and otherwise
     * builds a new wrapper on every call, so two calls give two distinct objects over the same
     * section.
     */
    public GetDeviceInfoResponseBody getDeviceRoot() {
        Map<String, Object> value = getObjectValue(KEY_DEVICE);
        return value == null ? null : new GetDeviceInfoResponseBody(value);
    }

    public GetExtendedSecurityResponseBody getExtendedSecurityRoot() {
        Map<String, Object> value = getObjectValue(KEY_EXTENDED_SECURITY);
        return value == null ? null : new GetExtendedSecurityResponseBody(value);
    }

    public GetSystemParameterResponseBody getSystemParametersRoot() {
        Map<String, Object> value = getObjectValue(KEY_SYSTEM_PARAMETERS);
        return value == null ? null : new GetSystemParameterResponseBody(value);
    }
}
