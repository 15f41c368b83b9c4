/*
 * Builds the JSON body of an address book search request. The setters write an entries filter
 * array and a search condition array into the inherited values map, and toEntityString encodes
 * that map as JSON to send with the JSON content type. Each search condition is added as the map
 * returned by its cloneValues, into a list already stored under its key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateSearchRequestBody extends WritableElement implements
		RequestBody {
	
	/** Content-Type must be application/json */
	private final static String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
	
	private final static String ENTRIES_FILTER = "entriesFilter";
	private final static String SEARCH_CONDITIONS = "searchConditions";
	
	public CreateSearchRequestBody() {
		super(new HashMap<String, Object>());		
	}
	
	/**
	 * 
	 * (non-Javadoc)
	 * @see jp.co.velralio.ssdk.sample.wrapper.common.RequestBody#getContentType()
	 */
	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}
	
	@Override
	public String toEntityString() {
		String jsonString = null;
		try {
			// If encoding fails, the stack trace is printed and "{}" is returned instead, so this
			// method never returns null.
			jsonString = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			e.printStackTrace();
			jsonString = "{}";
		}		
		return jsonString;
	}

	/**
	 * <p>Set the list of the search filter.
	 * @param value a List object
	 */
	public <T> void setSearchFilter(List<T> value){
		setArrayValue(ENTRIES_FILTER, value);
	}

	/**
	 * <p>Set the ArrayElement of the SearchCondition object.
	 * @param value the list of the SearchCondition
	 */
	public void setSearchCondition(List<SearchCondition> value){		
		List<Map<String, Object>> list = Utils.createElementList();
		// The list is stored before it is filled, and the array wrapper appends into that same
		// list. Calling again replaces earlier conditions.
		setArrayValue(SEARCH_CONDITIONS, list);
		SearchConditionArray array = new SearchConditionArray(list);		
		// A null list throws NullPointerException here, after the empty array is already stored.
		for (SearchCondition cond : value){
			array.add(cond);
		}		
	}
	public static class SearchConditionArray extends ArrayElement<SearchCondition>{
		protected SearchConditionArray(List<Map<String, Object>> list) {
			super(list);
		}

		public boolean add(SearchCondition value) {
			if (value == null) {
				throw new NullPointerException("value must not be null.");
			}
			return list.add(value.cloneValues());
		}

		@Override
		protected SearchCondition createElement(Map<String, Object> values) {
			// Wraps a stored map back into a SearchCondition when the array is read.
			return new SearchCondition(values);
		}
	}	
}
