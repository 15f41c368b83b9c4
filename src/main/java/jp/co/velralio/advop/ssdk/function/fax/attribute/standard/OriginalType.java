/*
 * Enumerates original document types (text, photo, their mixes and two user entries) as fax
 * request attributes written to a job setting as originalType. A lazily built string-to-constant
 * map backs fromString, and getSupportedValue uses that lookup to turn a list of strings into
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

public enum OriginalType implements FaxRequestAttribute {

	TEXT("text"),
	TEXT_LINEART("text_lineart"),
	TEXT_PHOTO("text_photo"),
	PHOTO("photo"),
	USER1 ("user1"),
	USER2 ("user2");

	private static final String ORIGINAL_TYPE = "originalType"; 
	private final String originalType;

	private OriginalType(String type) {
		originalType = type;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalType.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_TYPE;
	}

	@Override
	public Object getValue() {
		return originalType;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setOriginalType(originalType);
	}
	
	
	

	/**
	 * Same lazy cache as the other string-backed enums: null until the first lookup, then replaced
	 * in one step by a fully filled map.
	 */
	private volatile static Map<String, OriginalType> types = null;
	
	private static Map<String, OriginalType> getTypes() {

		if(types == null) {
			Map<String, OriginalType> t = new HashMap<>();
			for (OriginalType side : OriginalType.values()) {
				t.put(side.getValue().toString(), side);
			}
			types = t;
		}
		
		return types;
	}
	
	/**
	 * Returns null for null or for any string not exactly equal to a constant's value, e.g.
	 * "Photo" misses while "photo" gives PHOTO.
	 */
	public static OriginalType fromString(String value) {
		
		return getTypes().get(value);

	}
    /**
     * Null input returns Collections.emptyList(), which cannot be added to; a non-null list gives
     * a fresh ArrayList with unmatched strings skipped.
     */
    public static List<OriginalType> getSupportedValue(List<String> values) {
		List<OriginalType> supportedValue = Collections.emptyList();
		
		if (values != null) {
			supportedValue = new ArrayList<>();
			for (String value : values) {
				OriginalType orientation = OriginalType.fromString(value);
				if (orientation != null) {
					supportedValue.add(orientation);
				}
			}
		}
		return supportedValue;
	}
}
