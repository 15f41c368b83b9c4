/*
 * Holds a status message, an id-to-value map of additional info and a list of actions, built from
 * a StatusDetailElement by convertFrom. The conversion flattens the element's additional info
 * entries into a map before calling the constructor.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;

/**
 * Status detail
 *
 */
public class StatusDetail {

	private final String message;

	private final Map<String, String> additionalInfo;

	private final List<String> action;

	public static StatusDetail convertFrom(StatusDetailElement element) {
		// A null element converts to null instead of to an empty detail.
		if(element == null) return null;

		Map<String, String> info = new HashMap<String, String>();
		if (element.getAdditionalInfo() != null) {
			// If two entries share an id, the later value replaces the earlier one in the map.
			for (StatusDetailElement.AdditionalInfo item : element.getAdditionalInfo()) {
				info.put(item.getId(), item.getValue());
			}
		}

		return new StatusDetail(element.getMessage(), info, element.getAction());

	}


	public  StatusDetail(String message, Map<String, String> additionalInfo, List<String> action) {
		this.message = message;
		// The caller's map is wrapped in a read-only view, not copied, so later changes to it
		// still show through; a null map throws NullPointerException here, which convertFrom
		// avoids by always passing a map.
		this.additionalInfo = Collections.unmodifiableMap(additionalInfo);
		this.action = action;
	}

	public String getMessage() {
		return message;
	}


	public Map<String, String> getAdditionalInfo() {
		return additionalInfo;
	}


	public List<String> getAction() {
		return action;
	}


}
