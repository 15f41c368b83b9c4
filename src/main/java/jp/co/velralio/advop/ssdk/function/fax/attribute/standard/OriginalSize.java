/*
 * Enumerates original document sizes as fax request attributes, each carrying the lowercase string
 * written into a job setting under the name originalSize. Strings are mapped back to constants
 * through a map built on first use, shared by fromString and getSupportedValue. getSupportedValue
 * uses that lookup to filter a list of reported strings down to the known constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum OriginalSize implements FaxRequestAttribute {

    AUTO("auto"),
    MIXED("mixed"),
    ISO_A4("iso_a4"),
    ISO_A4_LANDSCAPE("iso_a4_landscape"),
    ISO_A3("iso_a3"),
    ISO_A3_LANDSCAPE("iso_a3_landscape"),
    JIS_B4("jis_b4"),
    JIS_B4_LANDSCAPE("jis_b4_landscape"),
    NA_LETTER("na_letter"),
    NA_LETTER_LANDSCAPE("na_letter_landscape"),
    MEXICO_OFICIO("mexico_oficio"),
    MEXICO_OFICIO_LANDSCAPE("mexico_oficio_landscape"),
    NA_LEGAL("na_legal"),
    NA_LEGAL_LANDSCAPE("na_legal_landscape"),
    SIZE_11x17("size_11x17"),
    SIZE_11x17_LANDSCAPE("size_11x17_landscape"),
    USER1("user1"),
    USER2("user2"),
    ISO_A2_LANDSCAPE("iso_a2_landscape"),
    JIS_B3_LANDSCAPE("jis_b3_landscape"),
    SRA3_LANDSCAPE("sra3_landscape"),
    C_LANDSCAPE("c_landscape");

	private static final String ORIGINAL_SIZE = "originalSize";
	
	private final String originalSize;

	private OriginalSize(String size) {
		originalSize = size;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSize.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_SIZE;
	}

	@Override
	public Object getValue() {
		return originalSize;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setOriginalSize(originalSize);
	}
	
	/**
	 * Cache from value string to constant, null until getTypes first runs; being volatile, a
	 * thread that sees the reference also sees the filled map.
	 */
	private volatile static Map<String, OriginalSize> types = null;
	
	private static Map<String, OriginalSize> getTypes() {

		// The map is filled in a local variable and assigned only when complete, so readers never
		// see it partly built; two threads entering together may each build one, with equal
		// contents.
		if(types == null) {
			Map<String, OriginalSize> t = new HashMap<>();
			for (OriginalSize side : OriginalSize.values()) {
				t.put(side.getValue().toString(), side);
			}
			types = t;
		}
		
		return types;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "iso_a4" gives ISO_A4 while "ISO_A4" gives null; a
	 * null argument also gives null, since HashMap accepts a null key lookup.
	 */
	public static OriginalSize fromString(String value) {
		
		return getTypes().get(value);

	}
	
    /**
     * A null list gives the immutable empty list; otherwise a new mutable list keeps input order,
     * drops unknown strings and keeps duplicates, so ["iso_a4", "foo", "iso_a4"] gives [ISO_A4,
     * ISO_A4].
     */
    public static List<OriginalSize> getSupportedValue(List<String> values) {
		List<OriginalSize> supportedValue = Collections.emptyList();
		
		if (values != null) {
			supportedValue = new ArrayList<>();
			for (String value : values) {
				OriginalSize orientation = OriginalSize.fromString(value);
				if (orientation != null) {
					supportedValue.add(orientation);
				}
			}
		}
		return supportedValue;
	}

}
