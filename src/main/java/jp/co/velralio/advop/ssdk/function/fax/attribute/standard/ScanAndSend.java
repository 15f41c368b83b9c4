/*
 * Enumerates the three fax transmission modes as request attributes named scanAndSend; applying
 * one writes its string into the job's fax setting rather than the top-level job setting.
 * fromString scans the constants linearly, and getSupportedValue builds on it to filter a list of
 * strings.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum ScanAndSend implements FaxRequestAttribute {

    MEMORY_TRANSMISSION("memory_transmission"),
    IMMEDIATE_TRANSMISSION("immediate_transmission"),
    MANUAL_TRANSMISSION("manual_transmission");

    private static final String JSON_NAME = "scanAndSend";

    private final java.lang.String value;

    private ScanAndSend(java.lang.String value) {
        this.value = value;
    }

	@Override
    public Class<?> getCategory() {
        return ScanAndSend.class;
    }

	@Override
	public String getName() {
		return JSON_NAME;
	}

	@Override
	public java.lang.String getValue() {
		return value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
        JobSetting.FaxSetting faxSetting = jobSetting.getFaxSetting();
        faxSetting.setScanAndSend(value);
	}

    /**
     * Calling equals on the constant's own value means a null argument matches nothing and returns
     * null rather than throwing.
     */
    public static ScanAndSend fromString(String value) {
        for (ScanAndSend item : ScanAndSend.values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the immutable empty list for null input, otherwise a new list in input order with
     * unknown modes dropped, e.g. ["immediate_transmission", "fax"] gives
     * [IMMEDIATE_TRANSMISSION].
     */
    public static List<ScanAndSend> getSupportedValue(List<String> values) {
        List<ScanAndSend> supportedValue = Collections.emptyList();

        if (values != null) {
            supportedValue = new ArrayList<>();
            for (String value : values) {
                ScanAndSend orientation = ScanAndSend.fromString(value);
                if (orientation != null) {
                    supportedValue.add(orientation);
                }
            }
        }
        return supportedValue;
    }
}
