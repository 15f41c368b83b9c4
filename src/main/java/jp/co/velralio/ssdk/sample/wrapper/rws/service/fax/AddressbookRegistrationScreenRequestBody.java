/*
 * Builds the JSON body for an address-book registration screen request. The top-level map holds
 * the kind and ldapName strings plus two nested objects, fax address info and mail address info.
 * Each nested object is reached through a small WritableElement wrapper over its own map. When no
 * map is present under its key, a nested getter stores a fresh empty one and wraps it, so these
 * getters never return null. toEntityString encodes the top-level map with JsonUtils and falls
 * back to an empty object if encoding fails.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class AddressbookRegistrationScreenRequestBody extends WritableElement implements RequestBody {

	/**
	 * Top-level keys of the encoded object; the nested objects sit under the two address-info
	 * keys.
	 */
	private static final String KEY_KIND = "kind";
	private static final String KEY_LDAP_NAME = "ldapName";
	private static final String KEY_FAX_ADDRESS_INFO = "faxAddressInfo";
	private static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	/**
	 * Starts with an empty HashMap, so no key is present until a setter or a nested getter adds
	 * one.
	 */
	public AddressbookRegistrationScreenRequestBody() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		String s;
		try {
			s = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			// On an encoding failure the stack trace is printed and an empty JSON object is
			// returned instead of an exception.
			e.printStackTrace();
			s = "{}";
		}
		return s;
	}

	//////////////////////////////////////////////////////////////////////////////// 
	// kind
	public String getKind() {
		return getStringValue(KEY_KIND);
	}

	public void setKind(String value) {
		setStringValue(KEY_KIND, value);
	}

	public String removeKind() {
		return removeStringValue(KEY_KIND);
	}

	//////////////////////////////////////////////////////////////////////////////// 
	// ldapName
	public String getLdapName() {
		return getStringValue(KEY_LDAP_NAME);
	}

	public void setLdapName(String value) {
		setStringValue(KEY_LDAP_NAME, value);
	}

	public String removeLdapName() {
		return removeStringValue(KEY_LDAP_NAME);
	}

	////////////////////////////////////////////////////////////////////////////////
	// fax address info 
	public FaxAddressInfo getFaxAddressInfo() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = getObjectValue(KEY_FAX_ADDRESS_INFO);
		// A missing entry is filled with a fresh map from Utils.createElementMap before wrapping,
		// and the same map object is passed to both setObjectValue and the wrapper. Calling this
		// getter therefore sets a faxAddressInfo entry on the body even when no fax field is
		// written afterwards.
		if (null == map) {
			map = Utils.createElementMap();
			setObjectValue(KEY_FAX_ADDRESS_INFO, map);
		}
		return new FaxAddressInfo(map);
	}

	public FaxAddressInfo removeFaxAddressInfo() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = removeObjectValue(KEY_FAX_ADDRESS_INFO);
		// Yields null when nothing was stored under the key; otherwise returns a wrapper over the
		// map that removeObjectValue returned.
		return null == map ? null : new FaxAddressInfo(map);
	}

	/**
	 * Wraps the nested fax address map, and its public KEY constants name the fields inside that
	 * nested object. The constructor is package-private, so only code in this package, such as
	 * getFaxAddressInfo, can create one.
	 */
	public static class FaxAddressInfo extends WritableElement {

		public static final String KEY_FAX_NUMBER = "faxNumber";
		public static final String KEY_SUB_CODE = "subCode";
		public static final String KEY_SID_PASSWORD = "sidPassword";
		public static final String KEY_SEP_CODE = "sepCode";
		public static final String KEY_PWD_PASSWORD = "pwdPassword";
		public static final String KEY_SUB_ADDRESS = "subAddress";
		public static final String KEY_UUI = "uui";
		public static final String KEY_LINE = "line";

		FaxAddressInfo(Map<String, Object> values) {
			super(values);
		}

		public String getFaxNumber() {
			return getStringValue(KEY_FAX_NUMBER);
		}

		public void setFaxNumber(String value) {
			setStringValue(KEY_FAX_NUMBER, value);
		}

		public String removetFaxNumber() {
			return removeStringValue(KEY_FAX_NUMBER);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// subCode
		public String getSubCode() {
			return getStringValue(KEY_SUB_CODE);
		}

		public void setSubCode(String value) {
			setStringValue(KEY_SUB_CODE, value);
		}

		public String removeSubCode() {
			return removeStringValue(KEY_SUB_CODE);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// sidCode
		public String getSidCode() {
			return getStringValue(KEY_SID_PASSWORD);
		}

		public void setSidCode(String value) {
			setStringValue(KEY_SID_PASSWORD, value);
		}

		public String removeSidCode() {
			return removeStringValue(KEY_SID_PASSWORD);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// sepCode
		public String getSepCode() {
			return getStringValue(KEY_SEP_CODE);
		}

		public void setSepCode(String value) {
			setStringValue(KEY_SEP_CODE, value);
		}

		public String removeSepCode() {
			return removeStringValue(KEY_SEP_CODE);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// pwdPassword
		public String getPwdPassword() {
			return getStringValue(KEY_PWD_PASSWORD);
		}

		public void setPwdPassword(String value) {
			setStringValue(KEY_PWD_PASSWORD, value);
		}

		public String removePwdPassword() {
			return removeStringValue(KEY_PWD_PASSWORD);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// subAddress
		public String getSubAddress() {
			return getStringValue(KEY_SUB_ADDRESS);
		}

		public void setSubAddress(String value) {
			setStringValue(KEY_SUB_ADDRESS, value);
		}

		public String removeSubAddress() {
			return removeStringValue(KEY_SUB_ADDRESS);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// uui
		public String getUui() {
			return getStringValue(KEY_UUI);
		}

		public void setUui(String value) {
			setStringValue(KEY_UUI, value);
		}

		public String removeUui() {
			return removeStringValue(KEY_UUI);
		}

		//////////////////////////////////////////////////////////////////////////////// 
		// line
		public String getLine() {
			return getStringValue(KEY_LINE);
		}

		public void setLine(String value) {
			setStringValue(KEY_LINE, value);
		}

		public String removeLine() {
			return removeStringValue(KEY_LINE);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// mail address info 
	public MailAddressInfo getMailAddressInfo() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = getObjectValue(KEY_MAIL_ADDRESS_INFO);
		// Same lazy creation as getFaxAddressInfo: a fresh map is stored under mailAddressInfo
		// when none exists, so the result is never null.
		if (null == map) {
			map = Utils.createElementMap();
			setObjectValue(KEY_MAIL_ADDRESS_INFO, map);
		}
		return new MailAddressInfo(map);
	}

	public MailAddressInfo removeMailAddressInfo() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = removeObjectValue(KEY_MAIL_ADDRESS_INFO);
		// Null when no mail address info was stored.
		return null == map ? null : new MailAddressInfo(map);
	}

	/**
	 * Wraps the nested mail address map, which holds the mailAddress string and the directSmtp
	 * flag; as with FaxAddressInfo, only code in this package can construct it.
	 */
	public static class MailAddressInfo extends WritableElement {

		public static final String KEY_MAIL_ADDRESS = "mailAddress";
		public static final String KEY_DIRECT_SMTP = "directSmtp";

		MailAddressInfo(Map<String, Object> values) {
			super(values);
		}

		public String getMailAddress() {
			return getStringValue(KEY_MAIL_ADDRESS);
		}

		public void setMailAddress(String value) {
			setStringValue(KEY_MAIL_ADDRESS, value);
		}

		public String removeMailAddress() {
			return removeStringValue(KEY_MAIL_ADDRESS);
		}

		/**
		 * Unlike the other nested fields, directSmtp goes through the Boolean helpers rather than
		 * the String ones.
		 */
		public Boolean getDirecrSmtp() {
			return getBooleanValue(KEY_DIRECT_SMTP);
		}

		public void setDirecrSmtp(Boolean value) {
			setBooleanValue(KEY_DIRECT_SMTP, value);
		}

		public Boolean removeDirecrSmtp() {
			return removeBooleanValue(KEY_DIRECT_SMTP);
		}

	}

}
