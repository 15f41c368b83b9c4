/*
 * Names the manual print operations as request attributes. applyToJobSetting writes the chosen
 * constant's string into the job setting's fax section rather than the top-level job setting.
 * getSupportedValue translates a list of supported strings into constants through the private
 * fromString scan, skipping strings it does not recognize.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum ManualPrint implements FaxRequestAttribute {
	PRINT_JOURNAL_ALL("print_journal_all"),
	PRINT_JOURNAL_PER_FILE_NO("print_journal_per_file_no"),
	PRINT_JOURNAL_PER_USER("print_journal_per_user"),
	PRINT_STORED_RECEPTION_FILE("print_stored_reception_file"),
	PRINT_MEMORY_LOCK("print_memory_lock"),
	PRINT_ID_REQUIRED_PRINT_FILES("print_id_required_print_files"),
	PRINT_PERSONAL_BOX_FILE("print_personal_box_file"),
	PRINT_INFORMATION_BOX_FILE("print_information_box_file"),
	PRINT_TRANSMISSION_STANDBY_FILE("print_transmission_standby_file"),
	PRINT_TRANSMISSION_STANDBY_FILE_LIST("print_transmission_standby_file_list"),
	PRINT_STORED_FILE("print_stored_file"),
	PRINT_STORED_FILE_FIRST_PAGE("print_stored_file_first_page");

	private static final String JSON_NAME = "manualPrint";
	private final String value;

	ManualPrint(String value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return ManualPrint.class;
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
		// jobSetting must not be null; the fax setting section is fetched on each call and the
		// string is set on it.
		JobSetting.FaxSetting faxSetting = jobSetting.getFaxSetting();
		faxSetting.setManualPrint(value);
	}

	/**
	 * Scans all twelve constants in declaration order; null or unknown input returns null.
	 */
	private static ManualPrint fromString(String str) {
		for (ManualPrint value : ManualPrint.values()) {
			if (value.value.equals(str)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * A null list gives an immutable empty list, which throws on add. Otherwise it builds a fresh
	 * ArrayList in input order, keeping duplicates and dropping unknown strings:
	 * ["print_stored_file", "other"] yields [PRINT_STORED_FILE].
	 */
	public static List<ManualPrint> getSupportedValue(List<String> values) {
		List<ManualPrint> list;

		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for (String value : values) {
				ManualPrint orientation = ManualPrint.fromString(value);
				if (orientation != null) {
					list.add(orientation);
				}
			}
		}

		return list;
	}
}
