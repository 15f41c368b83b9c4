/*
 * Models the automatic density switch as a fax request attribute; each constant carries a boolean
 * that getValue returns and applyToJobSetting copies into the JobSetting, and getSupportedValue
 * turns a list of booleans into constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * 自動濃度の選択
 *
 */
public enum AutoDensity implements FaxRequestAttribute {
	/** ON */ON(true),
	/** OFF */OFF(false);

	private static final String AUTO_DENSITY = "autoDensity";

	/** 設定値 */
	private final boolean autoDensity;

	/**
	 * コンストラクタ
	 *
	 * @param autoDensity AutoDensity
	 */
	private AutoDensity(boolean autoDensity) {
		this.autoDensity = autoDensity;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getCategory()
	 */
	public Class<?> getCategory() {
		// ON and OFF share this enum as their category.
		return AutoDensity.class;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getName()
	 */
	public String getName() {
		return AUTO_DENSITY;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getValue()
	 */
	public Object getValue() {
		return autoDensity;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#applyToJobSetting(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting)
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// Set directly on the JobSetting rather than on a nested part.
		jobSetting.setAutoDensity(autoDensity);
	}

	/***
	 * 変換対応付け
	 *
	 * @param values autoDensity
	 * @return AutoDensity
	 */
	public static List<AutoDensity> getSupportedValue(List<Boolean> values) {
		List<AutoDensity> list;
		if (values == null) {
			// A null input yields an immutable empty list.
			list = Collections.emptyList();
		} else {
			list = new ArrayList<AutoDensity>();
			for (Boolean value : values) {
				// Each element maps one to one in order, e.g. [false, false] gives [OFF, OFF]; a
				// null element fails with NullPointerException on unboxing.
				list.add(value ? ON : OFF);
			}
		}
		return list;
	}
}
