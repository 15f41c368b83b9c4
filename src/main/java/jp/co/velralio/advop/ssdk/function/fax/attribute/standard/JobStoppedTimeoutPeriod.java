/*
 * Request attribute for the job-stopped timeout period that always carries -1, its no-timeout
 * value, because the only constructor sets that value and the field is final. getSupportedValue
 * reports the allowed wait range independently of any instance.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinWaitSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeWaitElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * JobStoppedTimeoutPeriod class (job-stopped-timeout-period)
 */
public final class JobStoppedTimeoutPeriod implements FaxRequestAttribute {
	private static final String JOB_STOPPED_TIMEOUT_PERIOD = "jobStoppedTimeoutPeriod";

	/**
	 * An instance field, not static, but it holds the same value in every object.
	 */
	private final int TIMEOUT_NONE = -1;	// Timeout period none
	private final int mTimeoutPeriod;

	public JobStoppedTimeoutPeriod() {
		mTimeoutPeriod = TIMEOUT_NONE;
	}

	@Override
	public Class<?> getCategory() {
		return JobStoppedTimeoutPeriod.class;
	}

	@Override
	public String getName() {
		return JOB_STOPPED_TIMEOUT_PERIOD;
	}

	@Override
	public Object getValue() {
		// Returns the value autoboxed as an Integer.
		return mTimeoutPeriod;
	}

	public static MaxMinWaitSupported getSupportedValue(RangeWaitElement value) {
		return MaxMinWaitSupported.getMaxMinWaitSupported(value);
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// jobSetting must not be null, or this throws NullPointerException.
		jobSetting.setJobStoppedTimeoutPeriod(mTimeoutPeriod);
	}
}
