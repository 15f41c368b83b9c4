/*
 * Wraps a start-up info response map and hands each nested section (capability, status,
 * configuration, auth restriction and telephone line) to its own response-body wrapper. Each
 * getter builds a new wrapper on every call from the sub-map stored under its key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

	private static final String KEY_CAPABILITY = "capability";

	private static final String KEY_STATUS = "status";

	private static final String KEY_CONFIGURATION = "configuration";

	private static final String KEY_AUTH_RESTRICTION = "authRestriction";

	private static final String KEY_TEL_LINE = "telLine";

	/**
	 * Package-private, so only code in this package builds it from a decoded response map.
	 */
	GetStartUpInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public GetCapabilityResponseBody getCapability() {
		return new GetCapabilityResponseBody(getObjectValue(KEY_CAPABILITY));
	}

	public GetFaxStatusResponseBody getFaxStatus() {
		return new GetFaxStatusResponseBody(getObjectValue(KEY_STATUS));
	}

	public GetConfigurationResponseBody getConfiguration() {
		return new GetConfigurationResponseBody(getObjectValue(KEY_CONFIGURATION));
	}

	public GetAuthRestrictionResponseBody getAuthRestriction() {
		return new GetAuthRestrictionResponseBody(getObjectValue(KEY_AUTH_RESTRICTION));
	}

	/**
	 * Only the telephone-line section is checked first: when its key yields null, null is returned
	 * instead of a wrapper, and the lookup runs twice.
	 */
	public GetTelLineResponseBody getTelLine() {
		return getObjectValue(KEY_TEL_LINE) == null ? null : new GetTelLineResponseBody(getObjectValue(KEY_TEL_LINE));
	}
}
