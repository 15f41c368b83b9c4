package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 *
 * Maximum broadcast destination number Supported.
 *
 */
public final class MaxBroadcastNumberSupported {

	/**
	 * All limits are final and have no setters, so an instance cannot change after construction.
	 */
	private final int mMail;
	private final int mManualMail;
	private final int mFolder;
	private final int mManualFolder;
	private final int mFax;
	private final int mManualFax;
	private final int mTotal;
	private final int mManualTotal;

	/**
	 * Get MaxBroadcastNumberSupported instance.
	 * @param value MaxBroadcastNumber Capability
	 * @return MaxBroadcastNumberSupported instance
	 */
	public static MaxBroadcastNumberSupported getInstance(Capability.MaxBroadcastNumber value) {
		// A null capability gives null, not an object with every limit at 0.
		return (value == null) ? null : new MaxBroadcastNumberSupported(value);
	}

	/**
	 * Package-private and dereferences capability with no check, so callers in this package must
	 * pass a non-null capability.
	 */
	MaxBroadcastNumberSupported(Capability.MaxBroadcastNumber capability) {
		// Every count uses 0 as the fallback passed to getIntValue. A returned 0 therefore cannot
		// tell an absent limit from a limit of zero.
		mMail = Conversions.getIntValue(capability.getMail(), 0);
		mManualMail = Conversions.getIntValue(capability.getManualMail(), 0);
		mFolder = Conversions.getIntValue(capability.getFolder(), 0);
		mManualFolder = Conversions.getIntValue(capability.getManualFolder(), 0);
		mFax = Conversions.getIntValue(capability.getFax(), 0);
		mManualFax = Conversions.getIntValue(capability.getManualFax(), 0);
		mTotal = Conversions.getIntValue(capability.getTotal(), 0);
		mManualTotal = Conversions.getIntValue(capability.getManualTotal(), 0);
	}

	/**
	 * @return Supported maximum number of E-mail destinations.
	 */
	public int getSupportedMail() {
		return mMail;
	}

	/**
	 * @return Supported maximum number of manual E-mail destinations.
	 */
	public int getSupportedManualMail() {
		return mManualMail;
	}

	/**
	 * @return Supported maximum number of Folder destinations.
	 */
	public int getSupportedFolder() {
		return mFolder;
	}

	/**
	 * @return Supported maximum number of manual Folder destinations.
	 */
	public int getSupportedManualFolder() {
		return mManualFolder;
	}

	/**
	 * @return Supported maximum number of Fax destinations.
	 */
	public int getSupportedFax() {
		return mFax;
	}

	/**
	 * @return Supported maximum number of manual Fax destinations.
	 */
	public int getSupportedManualFax() {
		return mManualFax;
	}

	/**
	 * @return Supported maximum number of destinations.
	 */
	public int getSupportedTotals() {
		return mTotal;
	}

	/**
	 * @return Supported maximum number of manual destinations.
	 */
	public int getSupportedManualTotals() {
		return mManualTotal;
	}

}
