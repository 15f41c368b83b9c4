/*
 * Extends the LDAP server view with two more string fields read from the same map, so one body
 * answers both the inherited Ldap getters and these two.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetLdapResponseBody extends Ldap implements ResponseBody {

    private static final String KEY_LDAP_INFO_REGISTERED = "ldapInfoRegistered";
    private static final String KEY_SERVER_DISPLAY_NAME = "serverDisplayName";

    GetLdapResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getLdapInfoRegistered() {
        return getStringValue(KEY_LDAP_INFO_REGISTERED);
    }

    public String getServerDisplayName() {
        return getStringValue(KEY_SERVER_DISPLAY_NAME);
    }
}
