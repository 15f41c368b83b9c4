/*
 * Holds the connection settings for a directory server as string values in a WritableElement map,
 * with one setter and one getter per key. The no-argument constructor starts from an empty HashMap
 * for building new settings, while the map constructor wraps data that already exists.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class LdapServerInfo extends WritableElement {

	/**
	 * The keys are public, so other code can address the same map entries by name without going
	 * through the accessors.
	 */
	public static final String KEY_SERVER_NAME = "serverName";
	public static final String KEY_SEARCH_BASE = "searchBase";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_BIND= "bind";

	public LdapServerInfo() {
		// Starts from a fresh empty map, so every key stays unset until its setter is called.
		super(new HashMap<String, Object>());
	}
	
	public LdapServerInfo(Map<String, Object> data) {
		super(data);
	}
	
	public void setServerName(String serverName) {
		this.setStringValue(KEY_SERVER_NAME, serverName);
	}
	
	public void setSearchBase(String searchBase) {
		this.setStringValue(KEY_SEARCH_BASE, searchBase);
	}
	
	public void setUserId(String userId) {
		this.setStringValue(KEY_USER_ID, userId);
	}
	
	public void setPassword(String password) {
		this.setStringValue(KEY_PASSWORD, password);
	}
	
	public void setBind(String bind) {
		this.setStringValue(KEY_BIND, bind);
	}
	
	public String getServerName() {
		return getStringValue(KEY_SERVER_NAME);
	}
	
	public String getSearchBase() {
		return getStringValue(KEY_SEARCH_BASE);
	}
	
	public String getUserId() {
		return getStringValue(KEY_USER_ID);
	}
	
	public String getPassword() {
		return getStringValue(KEY_PASSWORD);
	}
	
	public String getBind() {
		return getStringValue(KEY_BIND);
	}
}
