/*
 * Names the fax job modes as request attributes, each constant carrying the string that
 * applyToJobSetting writes as the job mode. getSupportedValue turns a list of strings reported as
 * supported into constants, using the private fromString scan and skipping strings it does not
 * know.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum JobMode implements FaxRequestAttribute {
	SCAN_AND_SEND("scan_and_send"),
	SCAN_AND_STORE_LOCAL("scan_and_store_local"),
	SEND_STORED_FILE("send_stored_file"),
	SCAN_AND_STORE_LOCAL_AND_SEND("scan_and_store_local_and_send"),
	SCAN_AND_STORE_BOX("scan_and_store_box"),
	SEP_CODE_RECEPTION("sep_code_reception"),
	MANUAL_PRINT("manual_print"),
	SEND_EXTERNAL_STORED_FILE("send_external_stored_file");

	private static final String JSON_NAME = "jobMode";
	private final String value;

	JobMode(String value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return JobMode.class;
	}

	@Override
	public String getName() {
		return JSON_NAME;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// Unlike FaxSetting there is no null check, so a null jobSetting throws
		// NullPointerException. The value goes to the top-level job setting, not its fax setting
		// section.
		jobSetting.setJobMode(value);
	}

	/**
	 * Linear scan over all constants; a null or unknown string returns null, because equals on a
	 * non-null value with null is false.
	 */
	private static JobMode fromString(String str) {
		for (JobMode value : JobMode.values()) {
			if (value.value.equals(str)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * A null list gives an immutable empty list. Otherwise it builds a new list in input order,
	 * dropping unknown strings and keeping duplicates: ["manual_print", "x", "manual_print"]
	 * yields [MANUAL_PRINT, MANUAL_PRINT]. A null element is skipped rather than throwing.
	 */
	public static List<JobMode> getSupportedValue(List<String> values) {
		List<JobMode> list;

		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for (String value : values) {
				JobMode orientation = JobMode.fromString(value);
				if (orientation != null) {
					list.add(orientation);
				}
			}
		}

		return list;
	}
}
