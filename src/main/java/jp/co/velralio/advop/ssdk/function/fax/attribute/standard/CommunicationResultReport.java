/*
 * Models the communication result report choice as a fax request attribute: each constant holds
 * the string that getValue returns and applyToJobSetting writes into the fax part of the
 * JobSetting. A map from value string to constant, built on first use, lets getSupportedValue turn
 * a list of strings into constants while dropping strings that match none.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * 通信結果レポートの選択
 *
 */
public enum CommunicationResultReport implements FaxRequestAttribute {
	/** OFF */OFF("off"),
	/** ON */ON("on"),
	/** FEATURE */FEATURE("same_as_features");

	private static final String COM_RESULT_REPORT = "communicationResultReport";

	/** string定数 */
	private final String value;

	/**
	 * コンストラクタ
	 *
	 * @param value 値
	 */
	private CommunicationResultReport(String value) {
		this.value = value;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getCategory()
	 */
	public Class<?> getCategory() {
		return CommunicationResultReport.class;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getName()
	 */
	public String getName() {
		return COM_RESULT_REPORT;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getValue()
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#applyToJobSetting(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting)
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		JobSetting.FaxSetting faxSetting = jobSetting.getFaxSetting();
		// Written to the nested fax setting, not to the top level of the JobSetting.
		faxSetting.setCommunicationResultReport(value);
	}

	/** 値文字列から列挙子への対応表（初回参照時に生成） */
	private static volatile Map<String, CommunicationResultReport> types = null;
	private static Map<String, CommunicationResultReport> getTypes() {
		// Concurrent first calls may each build the map; the local map is filled before the
		// volatile write, so any reader sees a complete map.
		if (types == null) {
			Map<String, CommunicationResultReport> t = new HashMap<String, CommunicationResultReport>();
			for (CommunicationResultReport resol : values()) {
				// Keys are the value strings, e.g. same_as_features maps to FEATURE.
				t.put(resol.getValue().toString(), resol);
			}
			types = t;
		}
		return types;
	}
	private static CommunicationResultReport fromString(String value) {
		// Unknown strings and null give null.
		return getTypes().get(value);
	}

	/***
	 * 変換対応付け
	 *
	 * @param values communicationResultReport
	 * @return communicationResultReport
	 */
	public static List<CommunicationResultReport> getSupportedValue(List<String> values) {
		List<CommunicationResultReport> list;
		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<CommunicationResultReport>();
			for (String value : values) {
				CommunicationResultReport side = fromString(value);
				// Unmatched strings are skipped, e.g. [on, auto, off] gives [ON, OFF]; a null list
				// gives an immutable empty list.
				if (side != null) {
					list.add(side);
				}
			}
		}
		return list;
	}
}
