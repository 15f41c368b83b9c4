/*
 * Read-only wrapper that exposes the ldapSearch entry of an LDAP property response map as a
 * String.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetLdapPropertyResponseBody extends Element implements ResponseBody {

	private static final String KEY_LDAP_SEARCH = "ldapSearch";

	/**
	 * Package-private, so only code in this package can build one.
	 */
	GetLdapPropertyResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getLdapSearch() {
		return getStringValue(KEY_LDAP_SEARCH);
	}

}
