/*
 * Wraps the deviceInfo JSON map and exposes its deviceDescription object through the nested
 * DeviceDescription view, whose getters read model name, destination and paper size type as
 * strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetDeviceInfoResponseBody extends Element implements ResponseBody {

    private static final String KEY_DEVICE_DESCRIPTION = "deviceDescription";

    /**
     * The constructor is package-private, so only code in this package builds this body, as
     * DeviceProperty.getDeviceInfo and GetStartUpInfoResponseBody.getDeviceRoot do.
     */
    GetDeviceInfoResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Returns null when getObjectValue yields null; otherwise each call builds a new
     * DeviceDescription over the nested map.
     */
    public DeviceDescription getDeviceDescription() {
        Map<String, Object> value = getObjectValue(KEY_DEVICE_DESCRIPTION);
        return value == null ? null : new DeviceDescription(value);
    }

    public static class DeviceDescription extends Element {

        private static final String KEY_MODEL_NAME = "modelName";
        private static final String KEY_DESTINATION = "destination";
        private static final String KEY_PAPER_SIZE_TYPE = "paperSizeType";

        DeviceDescription(Map<String, Object> values) {
            super(values);
        }

        public String getModelName() {
            return getStringValue(KEY_MODEL_NAME);
        }

        public String getDestination() {
            return getStringValue(KEY_DESTINATION);
        }

        public String getPaperSizeType() {
            return getStringValue(KEY_PAPER_SIZE_TYPE);
        }
    }
}
