/*
 * Holds the system-parameters section of the start-up reply as an Element, so only the inherited
 * lookups can read it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * System parameters of the device; no field is read yet.
 */
public class GetSystemParameterResponseBody extends Element implements ResponseBody {

    GetSystemParameterResponseBody(Map<String, Object> values) {
        super(values);
    }
}
