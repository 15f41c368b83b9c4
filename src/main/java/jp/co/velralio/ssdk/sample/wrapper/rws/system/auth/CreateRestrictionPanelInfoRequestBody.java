/*
 * Builds the JSON body for the restriction panel call from two string entries, applicationType and
 * restrictionPanelId. Both are held in the inherited map and encoded by toEntityString when the
 * request is sent, so both setters must run before encoding for the entries to appear in the body.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateRestrictionPanelInfoRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private static final String KEY_APPLICATION_TYPE = "applicationType";

    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";

    public CreateRestrictionPanelInfoRequestBody() {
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
            // An EncodedException is printed and replaced by an empty object, so the call is still
            // made, but with neither entry.
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    /**
     * Values are stored as given; nothing here checks them against a set of allowed types.
     */
    public void setApplicationType(String value) {
        setStringValue(KEY_APPLICATION_TYPE, value);
    }

    public void setRestrictionPanelId(String value) {
        setStringValue(KEY_RESTRICTION_PANEL_ID, value);
    }
}
