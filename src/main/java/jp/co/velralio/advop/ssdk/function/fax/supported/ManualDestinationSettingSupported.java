package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Manual Destination Setting supported
 */
public final class ManualDestinationSettingSupported {

	private List<String> mDestinationKindList = null;
	private MaxLengthSupported mLdapNameLength = null;
	private FaxAddressInfoSupported mFaxAddressInfo = null;
	private MailAddressInfoSupported mMailAddressInfo = null;

	/**
	 * Get ManualDestinationSettingSupported instance.
	 * @param info capability
	 * @return instance
	 */
	static ManualDestinationSettingSupported getInstance(
			Capability.ManualDestinationSettingCapability info) {
		// A null capability gives null rather than an empty object, so callers must check the
		// result before calling any getter.
		return (info == null) ? null : new ManualDestinationSettingSupported(info);
	}

	/**
	 * Private, so instances come only from getInstance, which guarantees info is non-null here.
	 */
	private ManualDestinationSettingSupported(Capability.ManualDestinationSettingCapability info) {
		mDestinationKindList = Conversions.getList(info.getDestinationKindList());
		// MaxLengthSupported.getInstance returns null for a missing element, so getLdapNameLength
		// returns null when the capability gives no name length.
		mLdapNameLength = MaxLengthSupported.getInstance(info.getLdapNameLength());
		mFaxAddressInfo = FaxAddressInfoSupported.getInstance(info.getFaxAddressInfoCapability());
		mMailAddressInfo = MailAddressInfoSupported.getInstance(info.getMailAddressInfoCapability());
	}

	/**
	 * @return : Gets the list of destination type that can be set
	 */
	public List<String> getDestinationKindList() {
		return mDestinationKindList;
	}

	/**
	 * @note : If there is no value, null is set.
	 * @return : Get the maximum length of Name
	 */
	public MaxLengthSupported getLdapNameLength() {
		return mLdapNameLength;
	}

	/**
	 * @note : If there is no value, null is set.
	 * @return : Gets FaxAddressInfoSupported object
	 */
	public FaxAddressInfoSupported getFaxAddressInfo() {
		return mFaxAddressInfo;
	}

	/**
	 * @note : If there is no value, null is set.
	 * @return : Gets MailAddressInfoSupported object
	 */
	public MailAddressInfoSupported getMailAddressInfo() {
		return mMailAddressInfo;
	}
}
