/*
 * Writable job-option map whose only setter stores the manual print tray selection flag under its
 * public key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class JobOption extends WritableElement {

    public static final String KEY_MANUAL_PRINT_TRAY_SELECT = "manualPrintTraySelect";

    public JobOption(Map<String, Object> values) {
        super(values);
    }

    public void setManualPrintTraySelect(Boolean value) {
        setBooleanValue(KEY_MANUAL_PRINT_TRAY_SELECT, value);
    }
}
