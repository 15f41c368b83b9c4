/*
 * Reads the fields of one fax destination from a JSON-style map, each getter returning the string
 * stored under its fixed key. Unlike the response bodies in this package, it extends
 * WritableElement and has a public constructor, so code outside the package can build one from its
 * own map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * Fax address of a destination.
 */
public class FaxAddressInfo extends WritableElement {

    /**
     * Each key must match the JSON field name exactly; a wrong key makes its getter read an absent
     * entry.
     */
    private static final String KEY_FAX_NUMBER = "faxNumber";
    private static final String KEY_SUB_CODE = "subCode";
    private static final String KEY_SID_PASSWORD = "sidPassword";
    private static final String KEY_SEP_CODE = "sepCode";
    private static final String KEY_PWD_PASSWORD = "pwdPassword";
    private static final String KEY_SUB_ADDRESS = "subAddress";
    private static final String KEY_UUI = "uui";
    private static final String KEY_LINE = "line";

    public FaxAddressInfo(Map<String, Object> values) {
        super(values);
    }

    public String getFaxNumber() {
        return getStringValue(KEY_FAX_NUMBER);
    }

    public String getSubCode() {
        return getStringValue(KEY_SUB_CODE);
    }

    public String getSidPassword() {
        return getStringValue(KEY_SID_PASSWORD);
    }

    public String getSepCode() {
        return getStringValue(KEY_SEP_CODE);
    }

    public String getPwdPassword() {
        return getStringValue(KEY_PWD_PASSWORD);
    }

    public String getSubAddress() {
        return getStringValue(KEY_SUB_ADDRESS);
    }

    public String getUui() {
        return getStringValue(KEY_UUI);
    }

    public String getLine() {
        return getStringValue(KEY_LINE);
    }
}
