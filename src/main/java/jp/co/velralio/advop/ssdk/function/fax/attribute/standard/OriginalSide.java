/*
 * Request attribute for how the original's sides are laid out, one-sided or one of four other
 * layouts, with each constant carrying the wire string that applyToJobSetting writes. A lookup map
 * built on first use turns wire strings back into constants for fromString and getSupportedValue.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum OriginalSide implements FaxRequestAttribute {
	/**
	 * The wire string is "one_sided", not the constant's name in lower case, so lookups must use
	 * that spelling.
	 */
	ONE_SIDE("one_sided"),
	TOP_TO_TOP("top_to_top"),
	TOP_TO_TOP_SECOND("top_to_top_second"),
	TOP_TO_BOTTOM("top_to_bottom"),
	TOP_TO_BOTTOM_SECOND("top_to_bottom_second");

	private static final String ORIGINAL_SIDE = "originalSide";
	private final String originalSide;

	OriginalSide(String originalSide) {
		this.originalSide = originalSide;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSide.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_SIDE;
	}

	@Override
	public Object getValue() {
		return this.originalSide;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// jobSetting must not be null, or this throws NullPointerException.
		jobSetting.setOriginalSide(originalSide);
	}

	/**
	 * Volatile, so a reader that sees a non-null reference sees a fully filled map. A race on
	 * first use only builds duplicate maps with the same entries.
	 */
	private volatile static Map<String, OriginalSide> types = null;

	private static Map<String, OriginalSide> getTypes() {
		if (types == null) {
			Map<String, OriginalSide> t = new HashMap<>();
			for (OriginalSide side : OriginalSide.values()) {
				t.put(side.getValue().toString(), side);
			}

			types = t;
		}
		return types;
	}

	/**
	 * Case-sensitive; returns null for null or unknown strings.
	 */
	public static OriginalSide fromString(String value) {
		return getTypes().get(value);
	}

	/**
	 * A null list gives an immutable empty list. Otherwise it keeps known values in input order
	 * with duplicates, so ["top_to_top", "one_side", "one_sided"] yields [TOP_TO_TOP, ONE_SIDE],
	 * because "one_side" matches no wire string.
	 */
	public static List<OriginalSide> getSupportedValue(List<String> values) {
		List<OriginalSide> list;

		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for (String value : values) {
				OriginalSide side = OriginalSide.fromString(value);
				if (side != null) {
					list.add(side);
				}
			}
		}

		return list;
	}
}
