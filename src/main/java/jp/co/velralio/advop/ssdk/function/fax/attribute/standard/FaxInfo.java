/*
 * Carries no value of its own: getValue returns null and applyToJobSetting leaves the job setting
 * unchanged. Only its category, its name and the static conversion of a fax info capability into a
 * FaxInfoSupported have any effect.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxInfoSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public final class FaxInfo implements FaxRequestAttribute {

	public FaxInfo() {
	}
	// setting
	private static final String NAME_FAX_INFO = "faxInfo";

	@Override
	public Class<?> getCategory() {
		return FaxInfo.class;
	}

	@Override
	public String getName() {
		return NAME_FAX_INFO;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
	}

	public static FaxInfoSupported getSupportedValue( Capability.FaxInfoCapability value ) {
		return new FaxInfoSupported(value);
	}

}
