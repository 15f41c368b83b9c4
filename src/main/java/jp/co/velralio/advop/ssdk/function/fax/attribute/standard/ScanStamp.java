/*
 * Maps the scan stamp on/off switch to a request attribute named scanStamp, whose boolean value is
 * written straight into the job setting. getSupportedValue turns a list of booleans into ON and
 * OFF constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum ScanStamp implements FaxRequestAttribute {

	ON(true),
	OFF(false);

	private static final String SCAN_STAMP = "scanStamp";

	private final boolean scanStamp;

	private ScanStamp(boolean value) {
		scanStamp = value;
	}

	@Override
	public Class<?> getCategory() {
		return ScanStamp.class;
	}

	@Override
	public String getName() {
		return SCAN_STAMP;
	}

	@Override
	public Object getValue() {
		return scanStamp;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setScanStamp(scanStamp);
	}


    /**
     * Every element maps, true to ON and false to OFF, keeping order and duplicates; a null
     * element throws NullPointerException when unboxed in the if test, and a null list gives the
     * immutable empty list.
     */
    public static List<ScanStamp> getSupportedValue(List<Boolean> values) {
		List<ScanStamp> supportedValue = Collections.emptyList();
		
		if (values != null) {
			supportedValue = new ArrayList<>();
			ScanStamp val;
			for (Boolean value : values) {
				if(value) {
					val = ON;
				} else {
					val = OFF;
				}
				supportedValue.add(val);
			}
		}
		return supportedValue;
	}
}
