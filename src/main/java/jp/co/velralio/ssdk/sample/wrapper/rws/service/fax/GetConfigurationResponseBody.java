/*
 * Wraps the key/value map of a fax configuration response and reads each setting by a fixed key
 * through the typed getters inherited from Element. Most settings come back as Strings, the
 * per-line auto output modes as lists of strings, the two memory transmission dial settings as
 * Numbers and one flag as a Boolean. The reception settings sit in a nested map that
 * FaxrecSettings wraps. Each getter reads the map passed to the constructor and does not depend on
 * any other getter, so they can be called in any order.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetConfigurationResponseBody extends Element implements ResponseBody{

    /**
     * The constant's name differs from its key: the lookup uses the text "resetJobSettings", and
     * getResetSecretJobSettings() returns whatever is stored under it.
     */
    private static final String KEY_RESET_SECRET_JOB_SETTINGS = "resetJobSettings";
    private static final String KEY_MENU_PROTECT = "menuProtect";
    private static final String KEY_AUTO_RESET_TIMER = "autoResetTimer";
    private static final String KEY_AUTHENTICATION_REQUIRED = "authenticationRequired";
    /**
     * Lookups use the key text exactly as written here, including the lower-case "mode", so this
     * text must match the response.
     */
    private static final String KEY_FCNC_SHIFT_MODE_CLEAR = "functionShiftmodeClear";
    private static final String KEY_EMAILTX_RESULT_CRYPTION = "emailtxResultCryption";
    private static final String KEY_EMAILTX_RESULT_SIGNATURE = "emailtxResultSignature";
    private static final String KEY_FAXREC_SETTINGS = "faxrecSettings";
    /**
     * These seven keys share one prefix plus the line suffixes G31, G32, G33, Isdn, Ipfax, Ifax
     * and Other. Adding a line type needs both a new key here and a new list getter below.
     */
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_G31 = "autoOutputModeSettingG31";
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_G32 = "autoOutputModeSettingG32";
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_G33 = "autoOutputModeSettingG33";
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_ISDN = "autoOutputModeSettingIsdn";
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_IPFAX = "autoOutputModeSettingIpfax";
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_IFAX = "autoOutputModeSettingIfax";
    private static final String KEY_AUTO_OUTPUT_MODE_SETTING_OTHER = "autoOutputModeSettingOther";
    /**
     * The prohibit-auto-print keys use General plus the same line suffixes except Other. Unlike
     * the auto output modes, they are read as single Strings. The related Enable key at the end of
     * the list is read as a Boolean.
     */
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_GENERAL = "prohibitAutoPrintSettingsGeneral";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G31 = "prohibitAutoPrintSettingsG31";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G32 = "prohibitAutoPrintSettingsG32";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G33 = "prohibitAutoPrintSettingsG33";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_ISDN = "prohibitAutoPrintSettingsIsdn";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_IPFAX = "prohibitAutoPrintSettingsIpfax";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_IFAX = "prohibitAutoPrintSettingsIfax";
    private static final String KEY_FAX_HEADER_PRINT_SELECTED_UNIT = "faxHeaderPrintSelectedUnit";
    private static final String KEY_HANDSET_MODE_MAIN_UNIT_DIAL_AVAILABLE = "handsetModeMainUnitDialAvailable";
    private static final String KEY_ON_HOOK_LINE = "onHookLine";
    private static final String KEY_MEMORY_TRANSMISSION_TOTAL_NUMBER_OF_DIAL = "memoryTransmissionTotalNumberOfDial";
    private static final String KEY_MEMORY_TRANSMISSION_INTERVAL_OF_REDIAL = "memoryTransmissionIntervalOfRedial";
    /**
     * The constant's name ends in "AVAILABLEL", but the key text is "onHookDialAvailable"; only
     * the key text affects the lookup.
     */
    private static final String KEY_ON_HOOK_DIAL_AVAILABLEL = "onHookDialAvailable";
    private static final String KEY_RE_ENTER_MANUAL_DIAL_AVAILABLE = "reEnterManualDialAvailable";
    private static final String KEY_SMIME_CHECK_MODE = "smimeCheckMode";
    private static final String KEY_CAPTURE_ON_IMMEDIATE_TRANSMISSION_AVAILABLE = "captureOnImmediateTransmissionAvailable";
    private static final String KEY_CAPTURE_FUNCTION = "captureFunction";
    private static final String KEY_CAPTURE_SETTING = "captureSetting";
    private static final String KEY_BACKUP_FILE_TRANSMISSION_SETTING = "backupFileTransmissionSetting";
    private static final String KEY_PROHIBIT_AUTO_PRINT_SETTINGS_ENABLE = "prohibitAutoPrintSettingsEnable";


    /**
     * Wrapper over the sub-map stored under "faxrecSettings". It reads its four String fields from
     * that sub-map in the same way the outer class reads its own keys.
     */
    public static class FaxrecSettings extends Element {
        private static final String KEY_FAXREC_STORE = "faxrecStore";
        private static final String KEY_FAXREC_FORWARDING = "faxrecForwarding";
        private static final String KEY_FAXREC_PRINT = "faxrecPrint";
        private static final String KEY_FAXREC_MEMLOCKRECEPT = "faxrecMemlockrecept";

        /**
         * Package-private; getFaxrecSettings() is the place in this class that creates it.
         */
        FaxrecSettings(Map<String, Object> value) {
            super(value);
        }

        public String getFaxrecStore() {
            return getStringValue(KEY_FAXREC_STORE);
        }

        public String getFaxrecForwarding() {
            return getStringValue(KEY_FAXREC_FORWARDING);
        }

        public String getFaxrecPrint() {
            return getStringValue(KEY_FAXREC_PRINT);
        }

        public String getFaxrecMemlockrecept() {
            return getStringValue(KEY_FAXREC_MEMLOCKRECEPT);
        }
    }

    public GetConfigurationResponseBody(Map<String, Object> value){
        super(value);
    }

    public String getResetSecretJobSettings() {
        return getStringValue(KEY_RESET_SECRET_JOB_SETTINGS);
    }

    public String getMenuProtect() {
        return getStringValue(KEY_MENU_PROTECT);
    }

    public String getAutoResetTimer() {
        return getStringValue(KEY_AUTO_RESET_TIMER);
    }

    public String getAuthenticationRequired() {
        return getStringValue(KEY_AUTHENTICATION_REQUIRED);
    }

    public String getFcncShiftModeClear() {
        return getStringValue(KEY_FCNC_SHIFT_MODE_CLEAR);
    }

    public String getEmailtxResultCryption() {
        return getStringValue(KEY_EMAILTX_RESULT_CRYPTION);
    }

    public String getEmailtxResultSignature() {
        return getStringValue(KEY_EMAILTX_RESULT_SIGNATURE);
    }

    /**
     * Builds a new FaxrecSettings over the nested map on every call, so two calls return different
     * wrapper objects. When getObjectValue returns null, this returns null instead of a wrapper,
     * so callers must check for null before reading any reception setting.
     */
    public FaxrecSettings getFaxrecSettings() {
        Map<String, Object> value = getObjectValue(KEY_FAXREC_SETTINGS);
        if (value == null) {
            return null;
        }
        return new FaxrecSettings(value);
    }

    /**
     * The list getters return exactly what getArrayValue gives for each key, with no copying or
     * defaulting here. The result for a missing key therefore depends on Element.
     */
    public List<String> getAutoOutputModeSettingG31() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_G31);
    }

    public List<String> getAutoOutputModeSettingG32() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_G32);
    }

    public List<String> getAutoOutputModeSettingG33() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_G33);
    }

    public List<String> getAutoOutputModeSettingIsdn() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_ISDN);
    }

    public List<String> getAutoOutputModeSettingIpfax() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_IPFAX);
    }

    public List<String> getAutoOutputModeSettingIfax() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_IFAX);
    }

    public List<String> getAutoOutputModeSettingOther() {
        return getArrayValue(KEY_AUTO_OUTPUT_MODE_SETTING_OTHER);
    }

    /**
     * Read as a String, not as a list like the auto output mode settings above.
     */
    public String getProhibitAutoPrintSettingsGeneral() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_GENERAL);
    }

    public String getProhibitAutoPrintSettingsG31() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G31);
    }

    public String getProhibitAutoPrintSettingsG32() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G32);
    }

    public String getProhibitAutoPrintSettingsG33() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_G33);
    }

    public String getProhibitAutoPrintSettingsIsdn() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_ISDN);
    }

    public String getProhibitAutoPrintSettingsIpfax() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_IPFAX);
    }

    public String getProhibitAutoPrintSettingsIfax() {
        return getStringValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_IFAX);
    }

    public String getFaxHeaderPrintSelectedUnit() {
        return getStringValue(KEY_FAX_HEADER_PRINT_SELECTED_UNIT);
    }

    public String getHandsetModeMainUnitDialAvailable() {
        return getStringValue(KEY_HANDSET_MODE_MAIN_UNIT_DIAL_AVAILABLE);
    }

    public String getOnHookLine() {
        return getStringValue(KEY_ON_HOOK_LINE);
    }

    /**
     * Returned as Number, so callers pick the conversion they need, for example intValue(). The
     * redial interval getter below works the same way.
     */
    public Number getMemoryTransmissionTotalNumberOfDial() {
        return getNumberValue(KEY_MEMORY_TRANSMISSION_TOTAL_NUMBER_OF_DIAL);
    }

    public Number getMemoryTransmissionIntervalOfRedial() {
        return getNumberValue(KEY_MEMORY_TRANSMISSION_INTERVAL_OF_REDIAL);
    }

    public String getOnHookDialAvailable() {
        return getStringValue(KEY_ON_HOOK_DIAL_AVAILABLEL);
    }

    public String getReEnterManualDialAvailable() {
        return getStringValue(KEY_RE_ENTER_MANUAL_DIAL_AVAILABLE);
    }

    public String getSmimeCheckMode() {
        return getStringValue(KEY_SMIME_CHECK_MODE);
    }
    public String getCaptureOnImmediateTransmissionAvailable() {
        return getStringValue(KEY_CAPTURE_ON_IMMEDIATE_TRANSMISSION_AVAILABLE);
    }

    public String getCaptureFunction() {
        return getStringValue(KEY_CAPTURE_FUNCTION);
    }

    public String getCaptureSetting() {
        return getStringValue(KEY_CAPTURE_SETTING);
    }

    public String getBackupFileTransmissionSetting() {
        return getStringValue(KEY_BACKUP_FILE_TRANSMISSION_SETTING);
    }

    /**
     * The only Boolean getter. It returns the wrapper type, so Boolean.TRUE.equals(result) avoids
     * a NullPointerException that unboxing a null result would cause.
     */
    public Boolean getProhibitAutoPrintSettingsEnable() {
        return getBooleanValue(KEY_PROHIBIT_AUTO_PRINT_SETTINGS_ENABLE);
    }
}
