/*
 * Wraps a decoded response map and reads the lock ID string from its lockId entry.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class CreateLockOfStandbyFileResponseBody extends Element implements ResponseBody {
    
    private static final String KEY_LOCK_ID = "lockId";
    
    /**
     * Package-private, so only code in this package can build it from a response map.
     */
    CreateLockOfStandbyFileResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getLockId() {
        return getStringValue(KEY_LOCK_ID);
    }

}
