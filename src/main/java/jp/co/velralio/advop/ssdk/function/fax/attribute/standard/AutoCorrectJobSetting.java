/*
 * Models the on/off switch for automatic job setting correction as a fax request attribute: each
 * constant holds a boolean that getValue returns and applyToJobSetting writes to the JobSetting.
 * getSupportedValue maps a list of booleans to the matching constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * ジョブ設定の自動補正
 *
 */
public enum AutoCorrectJobSetting implements FaxRequestAttribute {
	/** ON */ON(true),
	/** OFF */OFF(false);

	private static final String AUTO_CORRECT_JOB_SETTING = "autoCorrectJobSetting";

	/** 設定値 */
	private final boolean autoCorrectJobSetting;

	/**
	 * コンストラクタ
	 *
	 * @param autoCorrectJobSetting AutoCorrectJobSetting
	 */
	private AutoCorrectJobSetting(boolean autoCorrectJobSetting) {
		this.autoCorrectJobSetting = autoCorrectJobSetting;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getCategory()
	 */
	public Class<?> getCategory() {
		// Both constants report this enum as their category, so ON and OFF share one category.
		return AutoCorrectJobSetting.class;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getName()
	 */
	public String getName() {
		return AUTO_CORRECT_JOB_SETTING;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getValue()
	 */
	public Object getValue() {
		return autoCorrectJobSetting;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#applyToJobSetting(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting)
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// Writes the flag directly onto the JobSetting itself, not onto a nested part.
		jobSetting.setAutoCorrectJobSetting(autoCorrectJobSetting);
	}

	/***
	 * 変換対応付け
	 *
	 * @param values autoCorrectJobSetting
	 * @return AutoCorrectJobSetting
	 */
	public static List<AutoCorrectJobSetting> getSupportedValue(List<Boolean> values) {
		List<AutoCorrectJobSetting> list;
		// A null list gives an immutable empty list, never null.
		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<AutoCorrectJobSetting>();
			for (Boolean value : values) {
				// Order and duplicates are kept, e.g. [true, false, true] gives [ON, OFF, ON]; a
				// null element throws NullPointerException when unboxed.
				list.add(value ? ON : OFF);
			}
		}

		return list;
	}
}
