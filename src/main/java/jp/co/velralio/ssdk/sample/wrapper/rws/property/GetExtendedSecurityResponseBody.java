/*
 * Wraps the key/value map of an extended-security property response and exposes each entry through
 * a typed getter. Each getter passes one of the fixed key constants to an Element helper: seven
 * convert their entry with getBooleanValue and one, getJobCertificate, with getStringValue. No
 * setters exist, so the wrapper only reads the map handed to its constructor.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetExtendedSecurityResponseBody extends Element implements ResponseBody {

	/**
	 * Each constant is the exact map key a getter looks up, so changing a value changes which
	 * response entry is read.
	 */
	private static final String KEY_DEST_ADDRESS_USE_LIMIT_FAX = "destAddressUseLimitFax";
	private static final String KEY_DEST_ADDRESS_USE_LIMIT_SCAN = "destAddressUseLimitScan";
	private static final String KEY_JOB_CERTIFICATE = "jobCertificate";
	private static final String KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_FAX = "restrictAddingOfUserDestinationsFax";
	private static final String KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_SCAN = "restrictAddingOfUserDestinationsScan";
	private static final String KEY_RESTRICT_DISPLAY_OF_USER_INFOMATION = "restrictDisplayOfUserInformation";
	private static final String KEY_ENHANCE_FILE_PROTECTION = "enhanceFileProtection";
	private static final String KEY_TRANSFER_TO_FAX_RECEIVER = "transferToFaxReceiver";

	/**
	 * Public, so code outside this package can wrap a decoded response map, which is passed
	 * straight to Element.
	 */
	public GetExtendedSecurityResponseBody(Map<String, Object> values) {
		super(values);
	}

	public Boolean getDestAddressUseLimitFax() {
		return getBooleanValue(KEY_DEST_ADDRESS_USE_LIMIT_FAX);
	}

	public Boolean getDestAddressUseLimitScan() {
		return getBooleanValue(KEY_DEST_ADDRESS_USE_LIMIT_SCAN);
	}

	/**
	 * The one entry here that is read as a String rather than as a Boolean.
	 */
	public String getJobCertificate() {
		return getStringValue(KEY_JOB_CERTIFICATE);
	}

	public Boolean getRestrictAddingOfUserDestinationsFax() {
		return getBooleanValue(KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_FAX);
	}

	public Boolean getRestrictAddingOfUserDestinationsScan() {
		return getBooleanValue(KEY_RESTRICT_ADDING_OF_USER_DESTINATIONS_SCAN);
	}

	public Boolean getRestrictDisplayOfUserInformation() {
		return getBooleanValue(KEY_RESTRICT_DISPLAY_OF_USER_INFOMATION);
	}

	public Boolean getEnhanceFileProtection() {
		return getBooleanValue(KEY_ENHANCE_FILE_PROTECTION);
	}
	

	public Boolean getTransferToFaxReceiver() {
		return getBooleanValue(KEY_TRANSFER_TO_FAX_RECEIVER);
	}

}
