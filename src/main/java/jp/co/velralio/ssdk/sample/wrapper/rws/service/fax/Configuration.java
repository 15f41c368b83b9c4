package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;

/**
 * Holds fax configuration values that mostly arrive as text. Each flag setter turns its input into
 * a boolean, and only the exact lowercase "on" counts as true.
 */
public class Configuration {
    /**
     * Compared with case-sensitive String.equals, so "On" or "ON" read as off.
     */
    public static final String VALUE_ON = "on";
    public static final String VALUE_OFF = "off";

    private boolean mResetSecretJobSettings;
    private String mMenuProtect;
    private int mAutoResetTimer;
    private boolean mAuthenticationRequired;
    private boolean mFunctionShiftmodeClear;
    private boolean mEmailTxResultCryption = false;
    private boolean mEmailtxResultSignature = false;
    /**
     * The auto-output mode lists start as null, not empty, so their getters return null until a
     * setter runs.
     */
    private List<String> mAutoOutputModeSettingG31 = null;
    private List<String> mAutoOutputModeSettingG32 = null;
    private List<String> mAutoOutputModeSettingG33 = null;
    private List<String> mAutoOutputModeSettingIsdn = null;
    private List<String> mAutoOutputModeSettingIpfax = null;
    private List<String> mAutoOutputModeSettingIfax = null;
    private List<String> mAutoOutputModeSettingOther = null;
    private boolean mProhibitAutoPrintSettingsGeneral = false;
    private boolean mProhibitAutoPrintSettingsG31 = false;
    private boolean mProhibitAutoPrintSettingsG32 = false;
    private boolean mProhibitAutoPrintSettingsG33 = false;
    private boolean mProhibitAutoPrintSettingsIsdn = false;
    private boolean mProhibitAutoPrintSettingsIpfax = false;
    private boolean mProhibitAutoPrintSettingsIfax = false;
    private String mFaxHeaderPrintSelectedUnit = null;
    private boolean mHandsetModeMainUnitDialAvailable = false;
    private String mOnHookLine = null;
    /**
     * The defaults of 1 dial and a 0 redial interval stay in place until a non-null Number is set.
     */
    private int mMemoryTransmissionTotalNumberOfDial = 1;
    private int mMemoryTransmissionIntervalOfRedial = 0;
    /**
     * Defaults to true, unlike the other availability flags, so an unset value means on-hook dial
     * is allowed.
     */
    private boolean mOnHookDialAvailable = true;
    private boolean mReEnterManualDialAvailable = false;
    private String mSmimeCheckMode = null;
    private boolean mCaptureOnImmediateTransmissionAvailable = false;
    private boolean mCaptureFunction = false;
    private boolean mCaptureSetting = false;
    private boolean mBackupFileTransmissionSetting = false;
    /**
     * Boxed so that null can mean the value was never set, apart from true and false.
     */
    private Boolean mProhibitAutoPrintSettingsEnable = null;

    /**
     * Calls equals on the argument, so a null value throws NullPointerException. From
     * setEmailTxResultCryption on, the setters compare from the constant and treat null as off.
     */
    public void setResetSecretJobSettings(String resetSetting) {
        if (resetSetting.equals(Configuration.VALUE_ON)) {
            this.mResetSecretJobSettings = true;
        } else {
            this.mResetSecretJobSettings = false;
        }
    }

    /**
     * Stored as given, with no check against VALUE_ON or VALUE_OFF.
     */
    public void setMenuProtect(String protect) {
        this.mMenuProtect = protect;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null, empty, non-numeric or
     * out-of-int-range text, and the previous timer is kept. For example, "60" gives 60.
     */
    public void setAutoResetTimer(String timer) {
        this.mAutoResetTimer = Integer.valueOf(timer);
    }

    /**
     * A null argument throws NullPointerException. Any text other than the exact "on" sets false.
     */
    public void setAuthenticationRequired(String authRequired) {
        if (authRequired.equals(Configuration.VALUE_ON)) {
            this.mAuthenticationRequired = true;
        } else {
            this.mAuthenticationRequired = false;
        }
    }

    /**
     * A null argument throws NullPointerException. Any text other than the exact "on" sets false.
     */
    public void setFcncShiftModeClear(String modeClear) {
        if (modeClear.equals(Configuration.VALUE_ON)) {
            this.mFunctionShiftmodeClear = true;
        } else {
            this.mFunctionShiftmodeClear = false;
        }
    }
    
    /**
     * Sets the flag whether to encrypt(Cryption) the content of job completion notice of E-mail TX.
     * @param value "on" or "off"
     */
    public void setEmailTxResultCryption(String value) {
        // Constant-first comparison: null, "off" and any unknown text all set false.
        if (VALUE_ON.equals(value)) {
            this.mEmailTxResultCryption = true;
        } else {
            this.mEmailTxResultCryption = false;
        }
    }
    /**
     * Sets the flag whether to sign(Signature) the content of job completion notice of E-mail TX.
     * @param value "on" or "off"
     */
    public void setEmailTxResultSignature(String value) {
        if (VALUE_ON.equals(value)) {
            this.mEmailtxResultSignature = true;
        } else {
            this.mEmailtxResultSignature = false;
        }
    }
    
    /**
     * Sets whether enabling Auto-Output mode(G3-1).
     * @param g31 The value enables Auto-Output mode(G3-1) or not.
     */
    public void setAutoOutputModeSettingG31(List<String> g31) {
        // The list reference is stored as given, so later changes the caller makes to it show
        // through the getter. Null puts the setting back to unset.
        this.mAutoOutputModeSettingG31 = g31;
    }

    /**
     * Sets whether enabling Auto-Output mode(G3-2).
     * @param g32 The value enables Auto-Output mode(G3-2) or not.
     */
    public void setAutoOutputModeSettingG32(List<String> g32) {
        this.mAutoOutputModeSettingG32 = g32;
    }

    /**
     * Sets whether enabling Auto-Output mode(G3-3).
     * @param g33 The value enables Auto-Output mode(G3-3) or not.
     */
    public void setAutoOutputModeSettingG33(List<String> g33) {
        this.mAutoOutputModeSettingG33 = g33;
    }

    /**
     * Sets whether enabling Auto-Output mode(ISDN).
     * @param isdn The value enables Auto-Output mode(ISDN) or not.
     */
    public void setAutoOutputModeSettingIsdn(List<String> isdn) {
        this.mAutoOutputModeSettingIsdn = isdn;
    }

    /**
     * Sets whether enabling Auto-Output mode(IPFax).
     * @param ipfax The value enables Auto-Output mode(IPFax) or not.
     */
    public void setAutoOutputModeSettingIpfax(List<String> ipfax) {
        this.mAutoOutputModeSettingIpfax = ipfax;
    }

    /**
     * Sets whether enabling Auto-Output mode(iFax).
     * @param ifax The value enables Auto-Output mode(iFax) or not.
     */
    public void setAutoOutputModeSettingIfax(List<String> ifax) {
        this.mAutoOutputModeSettingIfax = ifax;
    }

    /**
     * Sets whether enabling Auto-Output mode(Other).
     * @param other The value enables Auto-Output mode(Other) or not.
     */
    public void setAutoOutputModeSettingOther(List<String> other) {
        this.mAutoOutputModeSettingOther = other;
    }

    /**
     * Sets whether Auto-Output function of ALL unit.
     * @param general The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsGeneral(String general) {
        // Stored apart from the per-unit flags. Nothing in this class combines them, so callers
        // must check both the general and the unit flag.
        if (VALUE_ON.equals(general)) {
            this.mProhibitAutoPrintSettingsGeneral = true;
        } else {
            this.mProhibitAutoPrintSettingsGeneral = false;
        }
    }

    /**
     * Sets whether Auto-Output function of G3-1 unit.
     * @param g31 The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsG31(String g31) {
        if (VALUE_ON.equals(g31)) {
            this.mProhibitAutoPrintSettingsG31 = true;
        } else {
            this.mProhibitAutoPrintSettingsG31 = false;
        }
    }

    /**
     * Sets whether Auto-Output function of G3-2 unit.
     * @param g32 The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsG32(String g32) {
        if (VALUE_ON.equals(g32)) {
            this.mProhibitAutoPrintSettingsG32 = true;
        } else {
            this.mProhibitAutoPrintSettingsG32 = false;
        }
    }

    /**
     * Sets whether Auto-Output function of G3-3 unit.
     * @param g33 The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsG33(String g33) {
        if (VALUE_ON.equals(g33)) {
            this.mProhibitAutoPrintSettingsG33 = true;
        } else {
            this.mProhibitAutoPrintSettingsG33 = false;
        }
    }

    /**
     * Sets whether Auto-Output function of ISDN unit.
     * @param isdn The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsIsdn(String isdn) {
        if (VALUE_ON.equals(isdn)) {
            this.mProhibitAutoPrintSettingsIsdn = true;
        } else {
            this.mProhibitAutoPrintSettingsIsdn = false;
        }
    }

    /**
     * Sets whether Auto-Output function of IP FAX unit.
     * @param ipfax The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsIpfax(String ipfax) {
        if (VALUE_ON.equals(ipfax)) {
            this.mProhibitAutoPrintSettingsIpfax = true;
        } else {
            this.mProhibitAutoPrintSettingsIpfax = false;
        }
    }

    /**
     * Sets whether Auto-Output function of iFax unit.
     * @param ifax The value enables Auto-Output function or not.
     */
    public void setProhibitAutoPrintSettingsIfax(String ifax) {
        if (VALUE_ON.equals(ifax)) {
            this.mProhibitAutoPrintSettingsIfax = true;
        } else {
            this.mProhibitAutoPrintSettingsIfax = false;
        }
    }

    /**
     * Sets selected unit of a setting to print a sender information to a top of the transmitting page.
     * @param selectedUnit selected unit
     */
    public void setFaxHeaderPrintSelectedUnit(String selectedUnit) {
        // Stored as given. Null clears the selection.
        this.mFaxHeaderPrintSelectedUnit = selectedUnit;
    }

    /**
     * Sets enabling dial operation by the main pad of Handset Mode.
     * @param value "on" or "off"
     */
    public void setHandsetModeMainUnitDialAvailable(String value) {
        if (VALUE_ON.equals(value)) {
            this.mHandsetModeMainUnitDialAvailable = true;
        } else {
            this.mHandsetModeMainUnitDialAvailable = false;
        }
    }

    /**
     * Sets the line to connect when you use the external telephone.
     * @param onHookLine The line to connect
     */
    public void setOnHookLine(String onHookLine) {
        this.mOnHookLine = onHookLine;
    }

    /**
     * Sets the total number of dial for memory transmission.
     * @param number Total number of dial
     */
    public void setMemoryTransmissionTotalNumberOfDial(Number number) {
        // A null Number leaves the current value, which starts at 1. intValue truncates a
        // fraction, so 2.9 becomes 2.
        if(null != number){
            this.mMemoryTransmissionTotalNumberOfDial = number.intValue();
        }
        
    }

    /**
     * Sets the interval of re-dial for memory transmission.
     * @param interval Interval of re-dial
     */
    public void setMemoryTransmissionIntervalOfRedial(Number interval) {
        // A null Number leaves the current value, which starts at 0. intValue truncates a
        // fraction, so 1.5 becomes 1.
        if(null != interval){
            this.mMemoryTransmissionIntervalOfRedial = interval.intValue();
        }
        
    }

    /**
     * Sets enabling of On Hook Dial.
     * @param value "on" or "off"
     */
    public void setOnHookDialAvailable(String value) {
        // The test is the inverse of the other setters: only the exact "off" disables the flag.
        // Null or unknown text leaves it true.
        if (VALUE_OFF.equals(value)) {
            this.mOnHookDialAvailable = false;
        } else {
            this.mOnHookDialAvailable = true;
        }
    }

    /**
     * Sets enabling of Re-enter Manual Dial Number.
     * @param value "on" or "off"
     */
    public void setReEnterManualDialAvailable(String value) {
        if (VALUE_ON.equals(value)) {
            this.mReEnterManualDialAvailable = true;
        } else {
            this.mReEnterManualDialAvailable = false;
        }
    }

    /**
     * Sets the target to check S/MIME certificate.
     * @param mode The target to check S/MIME certificate
     */
    public void setSmimeCheckMode(String mode) {
        this.mSmimeCheckMode = mode;
    }

    /**
     * Sets enabling of Capture on Immediate Transmission.
     * @param value "on" or "off"
     */
    public void setCaptureOnImmediateTransmissionAvailable(String value) {
        if (VALUE_ON.equals(value)) {
            this.mCaptureOnImmediateTransmissionAvailable = true;
        } else {
            this.mCaptureOnImmediateTransmissionAvailable = false;
        }
    }

    /**
     * Sets enabling of Capture function.
     * @param value "on" or "off"
     */
    public void setCaptureFunction(String value) {
        if (VALUE_ON.equals(value)) {
            this.mCaptureFunction = true;
        } else {
            this.mCaptureFunction = false;
        }
    }

    /**
     * Sets permission of the User Capture setting item to be used.
     * @param value "on" or "off"
     */
    public void setCaptureSetting(String value) {
        if (VALUE_ON.equals(value)) {
            this.mCaptureSetting = true;
        } else {
            this.mCaptureSetting = false;
        }
    }

    /**
     * Sets whether allowing transmission of Standby File as backup.
     * @param value "on" or "off"
     */
    public void setBackupFileTransmissionSetting(String value) {
        if (VALUE_ON.equals(value)) {
            this.mBackupFileTransmissionSetting = true;
        } else {
            this.mBackupFileTransmissionSetting = false;
        }
    }

    /**
     * Sets the flag to enable following Auto-Output modes or not.
     * @param value The value enables Auto-Output modes or not.
     */
    public void setProhibitAutoPrintSettingsEnable(Boolean value) {
        // Null is kept as it is, so the matching getter can return null.
        this.mProhibitAutoPrintSettingsEnable = value;
    }

    /**
     * Gets whether to reset SecretJob or not.
     * @return The value reset SecretJob or not.
     */
    public boolean getResetSecretJobSettings() {
        return mResetSecretJobSettings;
    }

    /**
     * Gets menu result of the protection or not.
     * @return menu result of the protection
     */
    public String getMenuProtect() {
        return mMenuProtect;
    }

    /**
     * Gets the timer value.
     * @return The timer value
     */
    public int getAutoResetTimer() {
        // Zero until setAutoResetTimer succeeds.
        return mAutoResetTimer;
    }

    /**
     * Gets login setting result of the user authentication.
     * @return login setting
     */
    public boolean getAuthenticationRequired() {
        return mAuthenticationRequired;
    }

    /**
     * Gets the value to release the shift mode once execution complete.
     * @return The value which indicates release the shift mode once execution complete or not.
     */
    public boolean getFcncShiftModeClear() {
        return mFunctionShiftmodeClear;
    }

    /**
     * Gets whether to encrypt(Cryption) the content of job completion notice of E-mail TX or not.
     * @return Whether to encrypt(Cryption) the content of job completion notice of E-mail TX or not.
     */
    public boolean getEmailTxResultCryption() {
        return this.mEmailTxResultCryption;
    }

    /**
     * Gets whether to sign(Signature) the content of job completion notice of E-mail TX or not.
     * @return Whether to sign(Signature) the content of job completion notice of E-mail TX or not.
     */
    public boolean getEmailTxResultSignature() {
        return this.mEmailtxResultSignature;
    }

    /**
     * Gets whether enabling Auto-Output mode(G3-1) or not.
     * @return The value enables Auto-Output mode(G3-1) or not.
     */
    public List<String> getAutoOutputModeSettingG31() {
        // Returns null if no list was set. Otherwise it returns the same list instance the setter
        // received.
        return mAutoOutputModeSettingG31;
    }

    /**
     * Gets whether enabling Auto-Output mode(G3-2) or not.
     * @return The value enables Auto-Output mode(G3-2) or not.
     */
    public List<String> getAutoOutputModeSettingG32() {
        return mAutoOutputModeSettingG32;
    }

    /**
     * Gets whether enabling Auto-Output mode(G3-3) or not.
     * @return The value enables Auto-Output mode(G3-3) or not.
     */
    public List<String> getAutoOutputModeSettingG33() {
        return mAutoOutputModeSettingG33;
    }

    /**
     * Gets whether enabling Auto-Output mode(ISDN) or not.
     * @return The value enables Auto-Output mode(ISDN) or not.
     */
    public List<String> getAutoOutputModeSettingIsdn() {
        return mAutoOutputModeSettingIsdn;
    }

    /**
     * Gets whether enabling Auto-Output mode(IPFax) or not.
     * @return The value enables Auto-Output mode(IPFax) or not.
     */
    public List<String> getAutoOutputModeSettingIpfax() {
        return mAutoOutputModeSettingIpfax;
    }

    /**
     * Gets whether enabling Auto-Output mode(iFax) or not.
     * @return The value enables Auto-Output mode(iFax) or not.
     */
    public List<String> getAutoOutputModeSettingIfax() {
        return mAutoOutputModeSettingIfax;
    }

    /**
     * Gets whether enabling Auto-Output mode(Other) or not.
     * @return The value enables Auto-Output mode(Other) or not.
     */
    public List<String> getAutoOutputModeSettingOther() {
        return mAutoOutputModeSettingOther;
    }

    /**
     * Gets whether Auto-Output function of ALL unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsGeneral() {
        return this.mProhibitAutoPrintSettingsGeneral;
    }

    /**
     * Gets whether Auto-Output function of G3-1 unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsG31() {
        return this.mProhibitAutoPrintSettingsG31;
    }

    /**
     * Gets whether Auto-Output function of G3-2 unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsG32() {
        return this.mProhibitAutoPrintSettingsG32;
    }

    /**
     * Gets whether Auto-Output function of G3-3 unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsG33() {
        return this.mProhibitAutoPrintSettingsG33;
    }

    /**
     * Gets whether Auto-Output function of ISDN unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsIsdn() {
        return this.mProhibitAutoPrintSettingsIsdn;
    }

    /**
     * Gets whether Auto-Output function of IP FAX unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsIpfax() {
        return this.mProhibitAutoPrintSettingsIpfax;
    }

    /**
     * Gets whether Auto-Output function of iFax unit or not.
     * @return The value enables Auto-Output function or not.
     */
    public boolean isProhibitAutoPrintSettingsIfax() {
        return this.mProhibitAutoPrintSettingsIfax;
    }

    /**
     * Gets selected unit of a setting to print a sender information to a top of the transmitting page.
     * @return selected unit
     */
    public String getFaxHeaderPrintSelectedUnit() {
        return this.mFaxHeaderPrintSelectedUnit;
    }

    /**
     * Gets enabling dial operation by the main pad of Handset Mode.
     * @return true if enabled
     */
    public boolean isHandsetModeMainUnitDialAvailable() {
        return this.mHandsetModeMainUnitDialAvailable;
    }

    /**
     * Gets the line to connect when you use the external telephone.
     * @return The line to connect
     */
    public String getOnHookLine() {
        return this.mOnHookLine;
    }

    /**
     * Gets the total number of dial for memory transmission.
     * @return Total number of dial
     */
    public int getMemoryTransmissionTotalNumberOfDial() {
        return this.mMemoryTransmissionTotalNumberOfDial;
    }

    /**
     * Gets the interval of re-dial for memory transmission.
     * @return Interval of re-dial
     */
    public int getMemoryTransmissionIntervalOfRedial() {
        return this.mMemoryTransmissionIntervalOfRedial;
    }

    /**
     * Gets enabling of On Hook Dial.
     * @return true if enabled
     */
    public boolean isOnHookDialAvailable() {
        // True by default, even before any setter runs.
        return this.mOnHookDialAvailable;
    }

    /**
     * Gets enabling of Re-enter Manual Dial Number.
     * @return true if enabled
     */
    public boolean isReEnterManualDialAvailable() {
        return this.mReEnterManualDialAvailable;
    }

    /**
     * Gets the target to check S/MIME certificate.
     * @return The target to check S/MIME certificate
     */
    public String getSmimeCheckMode() {
        return this.mSmimeCheckMode;
    }

    /**
     * Gets enabling of Capture on Immediate Transmission.
     * @return true if enabled
     */
    public boolean isCaptureOnImmediateTransmissionAvailable() {
        return this.mCaptureOnImmediateTransmissionAvailable;
    }

    /**
     * Gets enabling of Capture function.
     * @return true if enabled
     */
    public boolean isCaptureFunction() {
        return this.mCaptureFunction;
    }

    /**
     * Gets permission of the User Capture setting item to be used.
     * @return true if permitted
     */
    public boolean isCaptureSetting() {
        return this.mCaptureSetting;
    }

    /**
     * Gets whether allowing transmission of Standby File as backup.
     * @return true if allowed
     */
    public boolean isBackupFileTransmissionSetting() {
        return this.mBackupFileTransmissionSetting;
    }

    /**
     * Gets the flag to enable following Auto-Output modes or not.
     * @return The value enables Auto-Output modes or not.
     */
    public Boolean getProhibitAutoPrintSettingsEnable() {
        // Null when unset. Unboxing the result straight into a boolean would throw
        // NullPointerException.
        return this.mProhibitAutoPrintSettingsEnable;
    }
}
