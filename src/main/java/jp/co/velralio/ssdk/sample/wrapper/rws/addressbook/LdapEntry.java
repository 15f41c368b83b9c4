/*
 * Wraps a map of string fields that describe one address book directory entry, and gives a get,
 * set and remove accessor for each of ten keys. Each accessor forwards to the inherited
 * WritableElement string helpers with one fixed key constant. The map passed to the constructor is
 * therefore the only state, and every read and write goes through it. No call order is required
 * between the accessors.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class LdapEntry extends WritableElement {

	/**
	 * These are the literal map field names. Renaming one changes which entry in the wrapped map
	 * its three accessors read, write and remove.
	 */
	private static final String KEY_ENTRY_ID = "entryId";
	private static final String KEY_KEY_DISPLAY = "keyDisplay";
	private static final String KEY_NAME = "name";
	private static final String KEY_EMAIL_ADDRESS = "emailAddress";
	private static final String KEY_FAX_NUMBER = "faxNumber";
	private static final String KEY_COMPANY_NAME = "companyName";
	private static final String KEY_DEPARTMENT_NAME = "departmentName";
	private static final String KEY_ATTRIBUTE1 = "attribute1";
	private static final String KEY_ATTRIBUTE2 = "attribute2";
	private static final String KEY_ATTRIBUTE3 = "attribute3";

	/**
	 * Constructor.
	 */
	public LdapEntry(Map<String, Object> data) {
		// The map is handed straight to the superclass, and this class keeps no field of its own,
		// so changes made through the setters land in that map.
		super(data);
	}
	
	/**
	 * Getters return whatever getStringValue yields for the key. How an absent key or a non-string
	 * value is handled is decided by WritableElement, not here.
	 */
	public String getEntryId() {
		return this.getStringValue(KEY_ENTRY_ID);
	}

	public void setEntryId(String entryId) {
		this.setStringValue(KEY_ENTRY_ID, entryId);
	}

	/**
	 * Each remove method calls removeStringValue on the same key as its getter and setter, so all
	 * three accessors act on one map entry.
	 */
	public String removeEntryId() {
		return this.removeStringValue(KEY_ENTRY_ID);
	}

	public String getKeyDisplay() {
		return this.getStringValue(KEY_KEY_DISPLAY);
	}

	public void setKeyDisplay(String keyDisplay) {
		this.setStringValue(KEY_KEY_DISPLAY, keyDisplay);
	}

	public String removeKeyDisplay() {
		return this.removeStringValue(KEY_KEY_DISPLAY);
	}

	public String getName() {
		return this.getStringValue(KEY_NAME);
	}

	public void setName(String name) {
		this.setStringValue(KEY_NAME, name);
	}

	public String removeName() {
		return this.removeStringValue(KEY_NAME);
	}

	public String getEmailAddress() {
		return this.getStringValue(KEY_EMAIL_ADDRESS);
	}

	public void setEmailAddress(String emailAddress) {
		this.setStringValue(KEY_EMAIL_ADDRESS, emailAddress);
	}

	public String removeEmailAddress() {
		return this.removeStringValue(KEY_EMAIL_ADDRESS);
	}

	public String getFaxNumber() {
		return this.getStringValue(KEY_FAX_NUMBER);
	}

	public void setFaxNumber(String faxNumber) {
		this.setStringValue(KEY_FAX_NUMBER, faxNumber);
	}

	public String removeFaxNumber() {
		return this.removeStringValue(KEY_FAX_NUMBER);
	}

	public String getCompanyName() {
		return this.getStringValue(KEY_COMPANY_NAME);
	}

	public void setCompanyName(String companyName) {
		this.setStringValue(KEY_COMPANY_NAME, companyName);
	}

	public String removeCompanyName() {
		return this.removeStringValue(KEY_COMPANY_NAME);
	}

	public String getDepartmentName() {
		return this.getStringValue(KEY_DEPARTMENT_NAME);
	}

	public void setDepartmentName(String departmentName) {
		this.setStringValue(KEY_DEPARTMENT_NAME, departmentName);
	}

	public String removeDepartmentName() {
		return this.removeStringValue(KEY_DEPARTMENT_NAME);
	}

	/**
	 * The accessors for attribute1 to attribute3 follow the same key-per-accessor pattern. Only
	 * their key names are fixed here, not what they hold.
	 */
	public String getAttribute1() {
		return this.getStringValue(KEY_ATTRIBUTE1);
	}

	public void setAttribute1(String attribute1) {
		this.setStringValue(KEY_ATTRIBUTE1, attribute1);
	}

	public String removeAttribute1() {
		return this.removeStringValue(KEY_ATTRIBUTE1);
	}

	public String getAttribute2() {
		return this.getStringValue(KEY_ATTRIBUTE2);
	}

	public void setAttribute2(String attribute2) {
		this.setStringValue(KEY_ATTRIBUTE2, attribute2);
	}

	public String removeAttribute2() {
		return this.removeStringValue(KEY_ATTRIBUTE2);
	}

	public String getAttribute3() {
		return this.getStringValue(KEY_ATTRIBUTE3);
	}

	public void setAttribute3(String attribute3) {
		this.setStringValue(KEY_ATTRIBUTE3, attribute3);
	}

	public String removeAttribute3() {
		return this.removeStringValue(KEY_ATTRIBUTE3);
	}
}
