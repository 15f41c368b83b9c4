/*
 * Request attribute that turns original preview on or off, carrying a boolean that
 * applyToJobSetting passes to the job setting; getSupportedValue maps a list of supported booleans
 * to the two constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum OriginalPreview implements FaxRequestAttribute {
	ON(true),
	OFF(false);

	private static final String ORIGINAL_PREVIEW = "originalPreview";
	private final boolean value;

	OriginalPreview(boolean value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalPreview.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_PREVIEW;
	}

	@Override
	public Object getValue() {
		// Autoboxed to a Boolean.
		return this.value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setOriginalPreview(this.value);
	}

	/**
	 * A null list gives an immutable empty list. Otherwise it returns one constant per element in
	 * order, keeping duplicates, so [true, false, true] yields [ON, OFF, ON]. Each element must be
	 * non-null, since unboxing a null Boolean throws NullPointerException.
	 */
	public static List<OriginalPreview> getSupportedValue(List<Boolean> values) {
		List<OriginalPreview> list;

		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for (Boolean value : values) {
				list.add(value ? ON : OFF);
			}
		}

		return list;
	}
}
