/*
 * Builds the JSON body of an LDAP search. The setters place the server info, the entry filter and
 * the conditions into a new HashMap, and toEntityString encodes that map with the shared
 * JsonEncoder so it is sent as application/json.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * LDAP search request body: the server to ask, the entry filter and the conditions.
 */
public class CreateLdapSearchRequestBody extends WritableElement implements RequestBody {

	private final static String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private final static String LDAP_SERVER_INFO = "ldapServerInfo";
	private final static String LDAP_ENTRIES_FILTER = "ldapEntriesFilter";
	private final static String LDAP_SEARCH_CONDITIONS = "ldapSearchConditions";

	public CreateLdapSearchRequestBody() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		String jsonString;
		try {
			// When encoding fails, the stack trace is printed and the empty object {} is sent
			// instead of throwing.
			jsonString = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			e.printStackTrace();
			jsonString = "{}";
		}
		return jsonString;
	}

	public void setLdapServerInfo(LdapServerInfo value) {
		// Stores the map returned by cloneValues, not the LdapServerInfo itself; a null value
		// throws NullPointerException.
		setObjectValue(LDAP_SERVER_INFO, value.cloneValues());
	}

	public void setLdapEntriesFilter(List<String> value) {
		// The caller's list itself is stored, so later changes to that list show in the encoded
		// body.
		setArrayValue(LDAP_ENTRIES_FILTER, value);
	}

	public void setLdapSearchConditions(List<LdapSearchCondition> value) {
		// Each condition is stored as the map cloneValues returns, in list order. An empty list
		// stores [], and a null list throws NullPointerException.
		List<Map<String, Object>> list = Utils.createElementList();
		for (LdapSearchCondition condition : value) {
			list.add(condition.cloneValues());
		}
		setArrayValue(LDAP_SEARCH_CONDITIONS, list);
	}
}
