/*
 * Typed read view over one LDAP server's settings map, in which every getter returns a string from
 * one fixed key. The class and its constructor are public, and GetLdapResponseBody extends it to
 * add two fields read from the same map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Settings of one LDAP server.
 */
public class Ldap extends Element {

    /**
     * Key strings must match the JSON exactly. Each attribute key and its display-name key are
     * read independently, so nothing here ties attributeN to attributeNDisplayName beyond the
     * name.
     */
    private static final String KEY_SERVER_NAME = "serverName";
    private static final String KEY_DN = "dn";
    private static final String KEY_BIND = "bind";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_ATTRIBUTE1 = "attribute1";
    private static final String KEY_ATTRIBUTE2 = "attribute2";
    private static final String KEY_ATTRIBUTE3 = "attribute3";
    private static final String KEY_ATTRIBUTE1_DISPLAY_NAME = "attribute1DisplayName";
    private static final String KEY_ATTRIBUTE2_DISPLAY_NAME = "attribute2DisplayName";
    private static final String KEY_ATTRIBUTE3_DISPLAY_NAME = "attribute3DisplayName";

    public Ldap(Map<String, Object> values) {
        super(values);
    }

    public String getServerName() {
        return getStringValue(KEY_SERVER_NAME);
    }

    public String getDn() {
        return getStringValue(KEY_DN);
    }

    /**
     * bind is returned as whatever string the map holds; no conversion to another type happens
     * here.
     */
    public String getBind() {
        return getStringValue(KEY_BIND);
    }

    public String getUserName() {
        return getStringValue(KEY_USER_NAME);
    }

    public String getAttribute1() {
        return getStringValue(KEY_ATTRIBUTE1);
    }

    public String getAttribute2() {
        return getStringValue(KEY_ATTRIBUTE2);
    }

    public String getAttribute3() {
        return getStringValue(KEY_ATTRIBUTE3);
    }

    public String getAttribute1DisplayName() {
        return getStringValue(KEY_ATTRIBUTE1_DISPLAY_NAME);
    }

    public String getAttribute2DisplayName() {
        return getStringValue(KEY_ATTRIBUTE2_DISPLAY_NAME);
    }

    public String getAttribute3DisplayName() {
        return getStringValue(KEY_ATTRIBUTE3_DISPLAY_NAME);
    }
}
