/*
 * Builds the JSON body for a display-information request. The map starts with a fixed application
 * name, and setDispInfo adds a two-state flag. toEntityString encodes the map with JsonUtils, and
 * the body is sent with a JSON content type.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class PostDispInfoRequestBody extends WritableElement implements RequestBody {

	private static final String KEY_APPLICATION_NAME = "applicationName";
	private static final String KEY_DISP_INFO = "dispInfo";

	private static final String VALUE_APPLICATION_NAME_SMARTFAX = "smartfax";
	private static final String VALUE_DISP_ON = "disp_on";
	private static final String VALUE_DISP_OFF = "disp_off";

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	public PostDispInfoRequestBody() {
		super(new HashMap<String, Object>());

		// Preset here so every new body carries the application name even if setDispInfo is never
		// called.
		setStringValue(KEY_APPLICATION_NAME, VALUE_APPLICATION_NAME_SMARTFAX);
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
			e.printStackTrace();
			s = "{}";
		}
		return s;
	}

	public boolean getDispInfo() {
		String value = getStringValue(KEY_DISP_INFO);
		// Only the stored string disp_on yields true; an absent entry, disp_off or any other value
		// yields false.
		return value != null && value.equals(VALUE_DISP_ON);
	}

	public void setDispInfo(boolean value) {
		if (value) {
			setStringValue(KEY_DISP_INFO, VALUE_DISP_ON);
		} else {
			setStringValue(KEY_DISP_INFO, VALUE_DISP_OFF);
		}
	}

}
