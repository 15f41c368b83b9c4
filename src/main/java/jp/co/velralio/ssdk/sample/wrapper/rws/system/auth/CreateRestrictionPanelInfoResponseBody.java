/*
 * Exposes the restrictionPanelInfo string of the reply, read from the parsed JSON map when asked.
 * The constructor is package-private, so Auth builds the object.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class CreateRestrictionPanelInfoResponseBody extends Element implements ResponseBody {

    private static final String KEY_RESTRICTION_PANEL_INFO = "restrictionPanelInfo";

    CreateRestrictionPanelInfoResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getRestrictionPanelInfo() {
        return getStringValue(KEY_RESTRICTION_PANEL_INFO);
    }
}
