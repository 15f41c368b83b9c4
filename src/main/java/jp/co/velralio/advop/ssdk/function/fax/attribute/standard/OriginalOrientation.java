/*
 * Request attribute for the original's orientation, readable or unreadable, with a lookup map from
 * each wire string back to its constant that is built on first use. fromString serves direct
 * callers and also getSupportedValue, which filters a list of supported strings down to known
 * constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum OriginalOrientation implements FaxRequestAttribute {
	READABLE("readable"),
	UNREADABLE("unreadable");

	private static final String ORIGINAL_ORIENTATION = "originalOrientation";
	private final String originalOrientation;

	OriginalOrientation(String originalOrientaion) {
		this.originalOrientation = originalOrientaion;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalOrientation.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_ORIENTATION;
	}

	@Override
	public Object getValue() {
		return this.originalOrientation;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setOriginalOrientation(originalOrientation);
	}

	/**
	 * Volatile, so a non-null reference always points to a filled map. Concurrent first calls may
	 * each build one, and both hold identical entries.
	 */
	private volatile static Map<String, OriginalOrientation> types = null;

	private static Map<String, OriginalOrientation> getTypes() {
		if (types == null) {
			Map<String, OriginalOrientation> t = new HashMap<>();
			for (OriginalOrientation orient : OriginalOrientation.values()) {
				// getValue returns the String field typed as Object, so toString simply yields
				// that string as the key.
				t.put(orient.getValue().toString(), orient);
			}

			types = t;
		}
		return types;
	}

	/**
	 * Case-sensitive; null or unknown strings return null, since the map has no null key.
	 */
	public static OriginalOrientation fromString(String value) {
		return getTypes().get(value);
	}

	/**
	 * A null list gives an immutable empty list. Otherwise it keeps known values in input order
	 * with duplicates, so ["unreadable", "sideways", "readable"] yields [UNREADABLE, READABLE].
	 */
	public static List<OriginalOrientation> getSupportedValue(List<String> values) {
		List<OriginalOrientation> list;

		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for (String value : values) {
				OriginalOrientation orientation = OriginalOrientation.fromString(value);
				if (orientation != null) {
					list.add(orientation);
				}
			}
		}

		return list;
	}
}
