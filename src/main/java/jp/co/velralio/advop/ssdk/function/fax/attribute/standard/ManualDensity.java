/*
 * Request attribute holding one manual density level, which applyToJobSetting passes to the job
 * setting as an int. The public constants name seven levels, LIGHT3 through DARK3, mapped to -3
 * through 3 with 0 as NORMAL. The constructor accepts any int without checking it against these
 * constants or against the range from getSupportedValue.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class ManualDensity implements FaxRequestAttribute {
	public static final Integer MANUAL_DENSITY_LIGHT3 = -3;
	public static final Integer MANUAL_DENSITY_LIGHT2 = -2;
	public static final Integer MANUAL_DENSITY_LIGHT1 = -1;
	public static final Integer MANUAL_DENSITY_NORMAL = 0;
	public static final Integer MANUAL_DENSITY_DARK1 = 1;
	public static final Integer MANUAL_DENSITY_DARK2 = 2;
	public static final Integer MANUAL_DENSITY_DARK3 = 3;

	private static final String NAME_MANUAL_DENSITY = "manualDensity";

	/**
	 * Not validated: new ManualDensity(5) is stored and applied as 5.
	 */
	private final int density;

	public ManualDensity(int density) {
		this.density = density;
	}

	@Override
	public Class<?> getCategory() {
		return ManualDensity.class;
	}

	@Override
	public String getName() {
		return NAME_MANUAL_DENSITY;
	}

	@Override
	public String toString() {
		// Decimal text of the level, for example "-2".
		return Integer.toString(this.density);
	}

	@Override
	public Object getValue() {
		// Autoboxed to an Integer.
		return this.density;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setManualDensity(density);
	}

	/**
	 * Builds the supported range from the given range element; the constructor never consults it.
	 */
	public static MaxMinSupported getSupportedValue(RangeElement value) {
		return MaxMinSupported.getInstance(value);
	}
}
