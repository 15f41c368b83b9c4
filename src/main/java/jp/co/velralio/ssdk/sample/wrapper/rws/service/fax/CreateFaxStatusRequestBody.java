/*
 * Builds the JSON body of a fax status request, whose only entry is a nested userAction object of
 * string pairs that toEntityString encodes.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * RequestBody class for creating fax status request body of REST method.
 * 
 */
public class CreateFaxStatusRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8"; // default content type
    public static final String KEY_USERACTION = "userAction";

    public CreateFaxStatusRequestBody() {
        // LinkedHashMap keeps insertion order, so keys are encoded in the order they were first
        // set.
        super(new LinkedHashMap<String, Object>());
    }

    @Override
    public String toEntityString() {
        String entity;
        try {
            entity = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            // A failed encode yields "{}" instead of an exception.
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
     * KEY_USERACTION is public, so other code can read the same entry by key.
     */
    public void setUserAction(Map<String, String> value) {
        setObjectValue(KEY_USERACTION, value);
    }
}
