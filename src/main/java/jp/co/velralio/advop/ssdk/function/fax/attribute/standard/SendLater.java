/*
 * Represents the send-later switch as a request attribute named sendLater with a boolean value,
 * applied to the job's fax setting rather than to the job setting itself; it offers no string
 * lookup or supported-value helper.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum SendLater implements FaxRequestAttribute {

	ON(true),
	OFF(false);

	private static final String JSON_NAME = "sendLater";

	private final boolean value;

	private SendLater(boolean value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return SendLater.class;
	}

	@Override
	public String getName() {
		return JSON_NAME;
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.getFaxSetting().setSendLater(value);
	}

}
