/*
 * Lists the supplementary fax status codes and maps each wire string back to its constant through
 * a lookup table built on first use. toString returns the wire string, so printing a constant
 * shows the same text that fromString accepts.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration class for elements of fax status supplement.
 */
public enum FaxStatusSupplementaryElement {
	SCANNER_JAM_FAX("scanner_jam_fax"),
	PLOTTER_JAM_FAX("plotter_jam_fax"),
	SCANNER_JAM("scanner_jam"),
	COMMUNICATION_LOG_FULL("communication_log_full"),
	MEMORY_FULL("memory_full"),
	MEMORY_NEARFULL("memory_nearfull"),
	JOB_FULL("job_full"),
	JOB_NEARFULL("job_nearfull"),
	MEMORY_LOCK("memory_lock"),
	PERSONAL_BOX_FILE("personal_box_file"),
	STORED_RECEPTION_FILE("stored_reception_file"),
	SUBSTITUTE_RECEPTION_FILE("substitute_reception_file"),
	NETWORK_ERROR("network_error"),
	NONE("");

	private final String value;

	private FaxStatusSupplementaryElement(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Volatile, so a thread that reads a non-null reference sees a fully filled map. Two threads
	 * calling first at once may each build one, but both maps hold the same entries.
	 */
	private volatile static Map<String, FaxStatusSupplementaryElement> caches = null;

	private static Map<String, FaxStatusSupplementaryElement> getValueCaches() {
		// Built from values() on first use, keyed by each constant's string.
		if (caches == null) {
			FaxStatusSupplementaryElement[] list = FaxStatusSupplementaryElement.values();
			Map<String, FaxStatusSupplementaryElement> m = new HashMap<>(list.length);

			for (FaxStatusSupplementaryElement elem : list) {
				m.put(elem.value, elem);
			}

			caches = m;
		}

		return caches;
	}

	/**
	 * Exact, case-sensitive match; returns null for null and for any string not in the table.
	 */
	public static FaxStatusSupplementaryElement fromString(String value) {
		return FaxStatusSupplementaryElement.getValueCaches().get(value);
	}
}
