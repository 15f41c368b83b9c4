/*
 * Builds one address book search condition as a WritableElement map. The map holds the item to
 * search, the search text, a matching method and a list of matching options. The public constants
 * are the string values meant for those setters, grouped as matching methods, matching options,
 * search items and filters. Of the stored values, only the search data can be read back through
 * this class.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class SearchCondition extends WritableElement {
	
	/**
	 * Values meant for setMatchMethod, which stores them under the matchingMethod key.
	 */
	public static final String MATCH_EXACT_MATCH = "exactMatch";
	public static final String MATCH_BEGINNING_WORD = "beginningWord";
	public static final String MATCH_INCLUDE_ONE_WORD = "includeOneWord";
	public static final String MATCH_END_WORD = "endWord";

	/**
	 * Option values that go inside the list passed to setMatchOption. Several can be combined in
	 * one list.
	 */
	public static final String MATCH_CASE_IGNORE = "ignoreCase";
	public static final String MATCH_EXCLUDE_WORDS = "excludeWords";

	/**
	 * Values for setSearchItem, which name the field that the search data is compared against.
	 */
	public static final String SEARCHITEM_PHONETIC_NAME ="phoneticName";
	public static final String SEARCHITEM_REGISTRATION_NUMBER = "registrationNumber";
	public static final String SEARCHITEM_NAME = "name";
	public static final String SEARCHITEM_USER_NAME = "userName";
	public static final String SEARCHITEM_USER_NAME_CODE = "userNameCode";
	public static final String SEARCHITEM_SELECT_LINE = "selectLine";
	public static final String SEARCHITEM_MAIL_ADDRESS_PC = "mailAddressPc";
	public static final String SEARCHITEM_MAIL_ADDRESS_PC_OR_IFAX = "mailAddressPcOrIfax";
	public static final String SEARCHITEM_MAIL_ADDRESS_IFAX = "mailAddressIfax";
	public static final String SEARCHITEM_FAX_NUMBER = "faxNumber";
	public static final String SEARCHITEM_FOLDER_PATH = "folderPath";
	public static final String SEARCHITEM_FOLDER_NAME_OR_PATH = "folderNameOrPath";
	public static final String SEARCHITEM_FOLDER_SERVER_NAME = "folderServerName";

	public static final String FILTER_SENDER = "sender";
	public static final String FILTER_ADDRESS = "address";
	public static final String FILTER_INCLUDE_GROUPES = "includeGroups";
	public static final String FILTER_IS_USER = "isUser";
	public static final String FILTER_HAS_EMAIL_ADDRESS = "hasEmailAddress";
	public static final String FILTER_HAS_FAX_NUMBER = "hasFaxNumber";
	public static final String FILTER_HAS_IFAX_NUMBER = "hasIFaxNumber";
	public static final String FILTER_HAS_FOLDER = "hasFolder";

	/**
	 * Private map keys under which the setters store their values. The stored key names differ
	 * from the setter names, for example setMatchMethod writes "matchingMethod".
	 */
	private static final String SEARCH_ITEM ="item";
	private static final String SEARCH_DATA ="data";
	private static final String MATCHING_METHOD = "matchingMethod";
	private static final String MATCHING_OPTION ="matchingOption";
	
	public SearchCondition() {
		super(new HashMap<String, Object>());
	}
	
	public SearchCondition(Map<String, Object> element) {
		super(element);
	}
	
	public void setMatchMethod(String matchMethod) {
		setStringValue(MATCHING_METHOD, matchMethod);
	}
	
	/**
	 * The whole list is stored as one array value under the matchingOption key. Calling it again
	 * writes that key again with the new list.
	 */
	public <T> void setMatchOption(List<T> option) {
		setArrayValue(MATCHING_OPTION, option);
	}

	public void setSearchItem(String item) {
		setStringValue(SEARCH_ITEM, item);
	}
	
	public void setSearchData(String data) {
		setStringValue(SEARCH_DATA, data);
	}
	
	/**
	 * Reads back the text stored by setSearchData under the data key.
	 */
	public String getSearchData() {
		return getStringValue(SEARCH_DATA);
	}
}
