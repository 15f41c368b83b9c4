/*
 * Decodes the authRestriction reply, which Fax.getAuthRestriction builds from the map checkJson
 * returns for a 200. The flags are read as Boolean objects and the panel ids as a list of strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Whether the app may log in on this panel, and why not.
 */
public class GetAuthRestrictionResponseBody extends Element implements ResponseBody {

    private static final String KEY_LOGIN_PERMISSION = "loginPermission";
    private static final String KEY_LOGIN_ERROR_REASON = "loginErrorReason";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
    private static final String KEY_AUTH_DEVICE_DISP_INFO = "authDeviceDispInfo";

    GetAuthRestrictionResponseBody(Map<String, Object> values) {
        super(values);
    }

    public Boolean getLoginPermission() {
        return getBooleanValue(KEY_LOGIN_PERMISSION);
    }

    public String getLoginErrorReason() {
        return getStringValue(KEY_LOGIN_ERROR_REASON);
    }

    /**
     * Despite the singular key, the value is read as a JSON array of strings.
     */
    public List<String> getRestrictionPanelId() {
        return getArrayValue(KEY_RESTRICTION_PANEL_ID);
    }

    public Boolean getAuthDeviceDispInfo() {
        return getBooleanValue(KEY_AUTH_DEVICE_DISP_INFO);
    }
}
