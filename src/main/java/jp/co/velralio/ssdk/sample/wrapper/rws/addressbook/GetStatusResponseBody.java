/*
 * Decodes the status reply, and also the status object nested in the startup reply. Both counters
 * are read as strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Change counters of the address book.
 */
public class GetStatusResponseBody extends Element implements ResponseBody {

    private static final String KEY_ALL_CHANGE_NUM = "allChangeNum";
    private static final String KEY_GENERATION_NUM = "generationNum";

    GetStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Read with getStringValue, so the caller gets the counter as text and must parse it to
     * compare it as a number.
     */
    public String getAllChangeNum() {
        return getStringValue(KEY_ALL_CHANGE_NUM);
    }

    public String getGenerationNum() {
        return getStringValue(KEY_GENERATION_NUM);
    }
}
