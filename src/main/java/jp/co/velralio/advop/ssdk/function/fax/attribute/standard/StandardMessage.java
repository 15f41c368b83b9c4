/*
 * Enumerates the standard message choices as fax request attributes whose string is written into
 * the job's fax setting. Lookup by string and filtering of a supported-value list follow the same
 * path as the other string-backed enums, with fromString doing a linear scan instead of using a
 * cached map.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum StandardMessage implements FaxRequestAttribute {
	NONE("none"),
	CONFIDENTIAL("confidential"),
	URGENT("urgent"),
	PHONE("phone"),
	COPY("copy"),
	USER1("user1"),
	USER2("user2"),
	USER3("user3");

	private static final String JSON_NAME = "StandardMessage";

	private final java.lang.String value;

	private StandardMessage(java.lang.String value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return StandardMessage.class;
	}

	@Override
	public String getName() {
		return JSON_NAME;
	}

	@Override
	public java.lang.String getValue() {
		return value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		JobSetting.FaxSetting faxSetting = jobSetting.getFaxSetting();
		faxSetting.setStandardMessage(value);
	}

	/**
	 * Package-private; an exact, case-sensitive match over all eight constants, returning null
	 * when none matches, including for null.
	 */
	static StandardMessage fromString(String value) {
		for (StandardMessage item : StandardMessage.values()) {
			if (item.value.equals(value)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Null input gives the immutable empty list; otherwise unmatched strings are skipped and order
	 * is kept, so ["urgent", "none"] gives [URGENT, NONE].
	 */
	public static List<StandardMessage> getSupportedValue(List<String> values) {
		List<StandardMessage> supportedValue = Collections.emptyList();

		if (values != null) {
			supportedValue = new ArrayList<>();
			for (String value : values) {
				StandardMessage orientation = StandardMessage.fromString(value);
				if (orientation != null) {
					supportedValue.add(orientation);
				}
			}
		}
		return supportedValue;
	}

}
