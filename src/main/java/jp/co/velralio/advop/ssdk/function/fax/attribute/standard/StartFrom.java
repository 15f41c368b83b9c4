/*
 * Enumerates the startFrom choices, off or the first or second sheet of A2 or B3, as request
 * attributes written directly into the job setting. Strings map back to constants through a lazily
 * cached map used by fromString and getSupportedValue.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum StartFrom implements FaxRequestAttribute {

	OFF("off"),
	A2_1ST_SHEET("A2_1st_sheet"),
	A2_2ND_SHEET("A2_2nd_sheet"),
	B3_1ST_SHEET("B3_1st_sheet"),
	B3_2ND_SHEET("B3_2nd_sheet");
	
	private static final String START_FROM = "startFrom"; 
	
	private final String value;

	private StartFrom(String value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return StartFrom.class;
	}

	@Override
	public String getName() {
		return START_FROM;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setStartFrom(value);
	}

	/**
	 * Value-to-constant cache, built the first time a lookup needs it and published whole through
	 * the volatile field.
	 */
	private volatile static Map<String, StartFrom> types = null;

	private static Map<String, StartFrom> getTypes() {

		if (types == null) {
			Map<String, StartFrom> t = new HashMap<>();
			for (StartFrom startFrom : StartFrom.values()) {
				t.put(startFrom.getValue().toString(), startFrom);
			}
			types = t;
		}

		return types;
	}

	/**
	 * Keys keep the mixed case of the values, so "A2_1st_sheet" gives A2_1ST_SHEET while
	 * "a2_1st_sheet" gives null.
	 */
	public static StartFrom fromString(String value) {

		return getTypes().get(value);

	}
    /**
     * Null input yields the immutable empty list; otherwise a new list holds the recognized values
     * in input order.
     */
    public static List<StartFrom> getSupportedValue(List<String> values) {
		List<StartFrom> supportedValue = Collections.emptyList();
		
		if (values != null) {
			supportedValue = new ArrayList<>();
			for (String value : values) {
				StartFrom orientation = StartFrom.fromString(value);
				if (orientation != null) {
					supportedValue.add(orientation);
				}
			}
		}
		return supportedValue;
	}
}
