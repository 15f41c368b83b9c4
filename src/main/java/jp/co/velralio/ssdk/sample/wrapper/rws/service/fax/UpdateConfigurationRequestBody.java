/*
 * Builds a JSON request body that updates prohibit-auto-print settings, one string each for
 * general, G31, G32, G33, Isdn, Ipfax and Ifax. Each setting has a get, set and remove method over
 * its own key in a map that starts empty. toEntityString encodes whatever keys the map holds when
 * it is called, so a setting left unset or removed is left out of the request.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class UpdateConfigurationRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Keys sent on the wire; each getter, setter and remover below touches exactly one of them.
     */
    private static final String KEY_GENERAL = "prohibitAutoPrintSettingsGeneral";

    private static final String KEY_G31 = "prohibitAutoPrintSettingsG31";

    private static final String KEY_G32 = "prohibitAutoPrintSettingsG32";

    private static final String KEY_G33 = "prohibitAutoPrintSettingsG33";

    private static final String KEY_ISDN = "prohibitAutoPrintSettingsIsdn";

    private static final String KEY_IPFAX = "prohibitAutoPrintSettingsIpfax";

    private static final String KEY_IFAX = "prohibitAutoPrintSettingsIfax";

    /**
     * Starts from a new empty HashMap, unlike the standby-file body, which is built over a map the
     * caller passes in.
     */
    public UpdateConfigurationRequestBody() {
        super(new HashMap<String, Object>());
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String json;
        // On EncodedException the stack trace is printed and "{}" is sent instead, so a failed
        // encode sends no settings at all rather than throwing.
        try {
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    public String getGeneral() {
        return getStringValue(KEY_GENERAL);
    }

    public void setGeneral(String value) {
        setStringValue(KEY_GENERAL, value);
    }

    /**
     * Removes the key so it is no longer encoded, returning what removeStringValue yields for it;
     * the same pattern repeats for every setting below.
     */
    public String removeGeneral() {
        return removeStringValue(KEY_GENERAL);
    }

    public String getG31() {
        return getStringValue(KEY_G31);
    }

    public void setG31(String value) {
        setStringValue(KEY_G31, value);
    }

    public String removeG31() {
        return removeStringValue(KEY_G31);
    }

    public String getG32() {
        return getStringValue(KEY_G32);
    }

    public void setG32(String value) {
        setStringValue(KEY_G32, value);
    }

    public String removeG32() {
        return removeStringValue(KEY_G32);
    }

    public String getG33() {
        return getStringValue(KEY_G33);
    }

    public void setG33(String value) {
        setStringValue(KEY_G33, value);
    }

    public String removeG33() {
        return removeStringValue(KEY_G33);
    }

    public String getIsdn() {
        return getStringValue(KEY_ISDN);
    }

    public void setIsdn(String value) {
        setStringValue(KEY_ISDN, value);
    }

    public String removeIsdn() {
        return removeStringValue(KEY_ISDN);
    }

    public String getIpfax() {
        return getStringValue(KEY_IPFAX);
    }

    public void setIpfax(String value) {
        setStringValue(KEY_IPFAX, value);
    }

    public String removeIpfax() {
        return removeStringValue(KEY_IPFAX);
    }

    public String getIfax() {
        return getStringValue(KEY_IFAX);
    }

    public void setIfax(String value) {
        setStringValue(KEY_IFAX, value);
    }

    public String removeIfax() {
        return removeStringValue(KEY_IFAX);
    }
}
