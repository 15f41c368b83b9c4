package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * RequestBody class for creating validate send result certification request body of REST method.
 * 
 */
public class CreateValidateSendResultCertificationRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8"; // default content type
    /**
     * entryId is a String here, while the standby file address body stores it as a number.
     */
    public static final String KEY_ENTRY_ID = "entryId";

    public CreateValidateSendResultCertificationRequestBody() {
        // Uses a HashMap, so the key order in the encoded JSON is not guaranteed.
        super(new HashMap<String, Object>());
    }

    @Override
    public String toEntityString() {
        String entity;
        try {
            entity = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            entity = "{}";
        }
        return entity;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    /**
     * Getter of KEY_ENTRY_ID
     * @return The value of KEY_ENTRY_ID.
     */
    public String getEntryId() {
        return getStringValue(KEY_ENTRY_ID);
    }

    /**
     * Setter of KEY_ENTRY_ID
     * @param value Value to set.
     */
    public void setEntryId(String value) {
        setStringValue(KEY_ENTRY_ID, value);
    }

    /**
     * Remover of KEY_ENTRY_ID
     * @return The value of KEY_ENTRY_ID.
     */
    public String removeEntryId() {
        return removeStringValue(KEY_ENTRY_ID);
    }
}
