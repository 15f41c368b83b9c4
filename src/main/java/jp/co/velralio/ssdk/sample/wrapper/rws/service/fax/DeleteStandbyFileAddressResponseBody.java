/*
 * Reads the address count from a standby-file address deletion response, using the "addressCount"
 * key of the wrapped map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class DeleteStandbyFileAddressResponseBody extends Element implements ResponseBody {

    private static final String KEY_ADDRESS_COUNT = "addressCount";

    /**
     * Package-private, so only code in this package can build it.
     */
    DeleteStandbyFileAddressResponseBody(Map<String, Object> value) {
        super(value);
    }

    public int getAddressCount() {
        return getNumberValue(KEY_ADDRESS_COUNT);
    }
}
