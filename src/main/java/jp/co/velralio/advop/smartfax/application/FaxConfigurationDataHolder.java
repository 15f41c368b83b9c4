/*
 * Keeps a snapshot of fax device configuration values plus history-display preferences that are
 * saved in the app's default SharedPreferences. The constructor and init both reset every
 * configuration field through clearSupportedValues. init then copies each value from a
 * Configuration object inside one synchronized block, clamps the auto reset timer, and afterwards
 * applies the user-customize and back-key flags from bundles supplied by the application. Every
 * getter takes the same mLock, so a reader sees either all values from before an init or all
 * values from after it. The three history flags follow a separate path: readHistorySetting loads
 * them from preferences, the setters change them in memory, and updateGuestHistorySetting writes
 * them back.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.List;

import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;

public class FaxConfigurationDataHolder extends ConfigurationDataHolder {

    /**
     * Fallback values that readHistorySetting uses when the preference keys have never been
     * written.
     */
    public static final boolean IS_USE_HISTORY_DEFAULT = true;
    public static final boolean IS_SHOW_HISTORY_DEFAULT = false;

    public static final String ONHOOK_LINE_PSTN = "pstn";
    public static final String ONHOOK_LINE_ISDN = "isdn";

    private final static String TAG = "AP:FaxConfDtHldr";

    /**
     * Preference keys shared by updateGuestHistorySetting and readHistorySetting; renaming one
     * makes previously stored values unreachable and the defaults apply instead.
     */
    private static final String SHOW_HISTORY = "SHOW_HISTORY";
    private static final String USE_HISTORY = "USE_HISTORY";
    private static final String HISTORY_SHORTCUT = "HISTORY_SHORTCUT";
    /**
     * Fallback for HISTORY_SHORTCUT in readHistorySetting, so on a fresh install the shortcut flag
     * reads as true.
     */
    public static final boolean IS_USE_HISTORY_SHORTCUT = true;

    /**
     * Bounds for the clamp in init; the minimum also serves as the cleared default, so
     * mAutoResetTimer always lies in 30..999.
     */
    private static final int FAX_AUTO_RESET_TIMER_MIN = 30;
    private static final int FAX_AUTO_RESET_TIMER_MAX = 999;

    /**
     * Source of the user-customize and back-key bundles read at the end of init.
     */
    private final SmartFaxApplication mApplication;

    private boolean mResetJobSetting;
    private String mMenuProtect;
    private int mAutoResetTimer;
    private boolean mAuthenticationRequired;
    /**
     * clearSupportedValues does not reset this flag, so it keeps its previous value across init
     * unless the application returns a user-customize bundle.
     */
    private boolean mUserCustomize = false;
    private boolean mFcncShiftModeClear;
    private boolean mEmailTxResultCryption;
    private boolean mEmailTxResultSignature;
    private List<String> mAutoOutputModeSettingG31;
    private List<String> mAutoOutputModeSettingG32;
    private List<String> mAutoOutputModeSettingG33;
    private List<String> mAutoOutputModeSettingIsdn;
    private List<String> mAutoOutputModeSettingIpfax;
    private List<String> mAutoOutputModeSettingIfax;
    private List<String> mAutoOutputModeSettingOther;
    private boolean mProhibitAutoPrintSettingsGeneral;
    private boolean mProhibitAutoPrintSettingsG31;
    private boolean mProhibitAutoPrintSettingsG32;
    private boolean mProhibitAutoPrintSettingsG33;
    private boolean mProhibitAutoPrintSettingsIsdn;
    private boolean mProhibitAutoPrintSettingsIpfax;
    private boolean mProhibitAutoPrintSettingsIfax;
    private String mFaxHeaderPrintSelectedUnit;
    private boolean mHandsetModeMainUnitDialAvailable;
    private String mOnHookLine;
    private int mMemoryTransmissionTotalNumberOfDial;
    private int mMemoryTransmissionIntervalOfRedial;
    private boolean mOnHookDialAvailable;
    private boolean mReEnterManualDialAvailable;
    private String mSmimeCheckMode;
    private boolean mCaptureOnImmediateTransmissionAvailable;
    private boolean mCaptureFunction;
    private boolean mCaptureSetting;
    private boolean mBackupFileTransmissionSetting;
    /**
     * Boxed so it can hold null, which is its cleared state; the getter returns null until init
     * stores a value, and it can stay null if the configuration reports none.
     */
    private Boolean mProhibitAutoPrintSettingsEnable;

    /**
     * clearSupportedValues and init never touch these history flags; only the setters and
     * readHistorySetting change them.
     */
    private boolean mShowHistory = false;
    private boolean mUseHistory = false;
    private boolean mIsShortCut = false;

    /**
     * Guards every configuration field and the history flags inside the getters and setters; Java
     * monitors are reentrant, so init can call clearSupportedValues while already holding it.
     */
    private final Object mLock = new Object();

    public FaxConfigurationDataHolder(SmartFaxApplication application) {
        super();
        mApplication = application;
        clearSupportedValues();
    }

    /**
     * Restores defaults before each fill, so a field that init only sets conditionally cannot keep
     * a stale value. For example, if an earlier init stored a menu-protect string and the next
     * configuration returns null, the result is "none" rather than the old string.
     */
    private void clearSupportedValues() {
        synchronized (mLock) {
            mResetJobSetting = false;
            // Default kept whenever the configuration's menu protect is null, so getMenuProtect
            // never returns null.
            mMenuProtect = "none";
            mAutoResetTimer = FAX_AUTO_RESET_TIMER_MIN;
            mAuthenticationRequired = false;
            mFcncShiftModeClear = false;
            mEmailTxResultCryption = false;
            mEmailTxResultSignature = false;
            mAutoOutputModeSettingG31 = null;
            mAutoOutputModeSettingG32 = null;
            mAutoOutputModeSettingG33 = null;
            mAutoOutputModeSettingIsdn = null;
            mAutoOutputModeSettingIpfax = null;
            mAutoOutputModeSettingIfax = null;
            mAutoOutputModeSettingOther = null;
            mProhibitAutoPrintSettingsGeneral = false;
            mProhibitAutoPrintSettingsG31 = false;
            mProhibitAutoPrintSettingsG32 = false;
            mProhibitAutoPrintSettingsG33 = false;
            mProhibitAutoPrintSettingsIsdn = false;
            mProhibitAutoPrintSettingsIpfax = false;
            mProhibitAutoPrintSettingsIfax = false;
            mFaxHeaderPrintSelectedUnit = null;
            mHandsetModeMainUnitDialAvailable = false;
            mOnHookLine = null;
            // Cleared dial count starts at 1 and redial interval at 0; init overwrites both with
            // whatever the configuration reports, without clamping.
            mMemoryTransmissionTotalNumberOfDial = 1;
            mMemoryTransmissionIntervalOfRedial = 0;
            mOnHookDialAvailable = false;
            mReEnterManualDialAvailable = false;
            mSmimeCheckMode = null;
            mCaptureOnImmediateTransmissionAvailable = false;
            mCaptureFunction = false;
            mCaptureSetting = false;
            mBackupFileTransmissionSetting = false;
            mProhibitAutoPrintSettingsEnable = null;
        }
    }

    /**
     * Copies a device configuration into this holder. A null config only logs an error and
     * returns, leaving all previous values in place and skipping the bundle reads below.
     */
    public void init(Configuration config) {
        if (config == null) {
            Logger.e(TAG, "Can't get configuration");
            return;
        }

        // Clearing and copying happen under one lock acquisition, so concurrent getters never
        // observe a half-updated mix of old and new values.
        synchronized (mLock) {
            clearSupportedValues();
            mResetJobSetting = config.getResetSecretJobSettings();
            String menuProtect = config.getMenuProtect();
            if (menuProtect != null) {
                mMenuProtect = menuProtect;
            }
            // Clamps the timer into the allowed range, for example 10 becomes 30, 1500 becomes
            // 999, and 120 is kept as is.
            int iTimer = config.getAutoResetTimer();
            if (iTimer < FAX_AUTO_RESET_TIMER_MIN) {
                iTimer = FAX_AUTO_RESET_TIMER_MIN;
            } else if (iTimer > FAX_AUTO_RESET_TIMER_MAX) {
                iTimer = FAX_AUTO_RESET_TIMER_MAX;
            }

            mAutoResetTimer = iTimer;
            mAuthenticationRequired = config.getAuthenticationRequired();
            mFcncShiftModeClear = config.getFcncShiftModeClear();
            mEmailTxResultCryption = config.getEmailTxResultCryption();
            mEmailTxResultSignature = config.getEmailTxResultSignature();
            // The list reference returned by the configuration is stored as is, and the matching
            // getter hands that same reference to callers, so nothing here copies it.
            mAutoOutputModeSettingG31 = config.getAutoOutputModeSettingG31();
            mAutoOutputModeSettingG32 = config.getAutoOutputModeSettingG32();
            mAutoOutputModeSettingG33 = config.getAutoOutputModeSettingG33();
            mAutoOutputModeSettingIsdn = config.getAutoOutputModeSettingIsdn();
            mAutoOutputModeSettingIpfax = config.getAutoOutputModeSettingIpfax();
            mAutoOutputModeSettingIfax = config.getAutoOutputModeSettingIfax();
            mAutoOutputModeSettingOther = config.getAutoOutputModeSettingOther();
            mProhibitAutoPrintSettingsGeneral = config.isProhibitAutoPrintSettingsGeneral();
            mProhibitAutoPrintSettingsG31 = config.isProhibitAutoPrintSettingsG31();
            mProhibitAutoPrintSettingsG32 = config.isProhibitAutoPrintSettingsG32();
            mProhibitAutoPrintSettingsG33 = config.isProhibitAutoPrintSettingsG33();
            mProhibitAutoPrintSettingsIsdn = config.isProhibitAutoPrintSettingsIsdn();
            mProhibitAutoPrintSettingsIpfax = config.isProhibitAutoPrintSettingsIpfax();
            mProhibitAutoPrintSettingsIfax = config.isProhibitAutoPrintSettingsIfax();
            mFaxHeaderPrintSelectedUnit = config.getFaxHeaderPrintSelectedUnit();
            mHandsetModeMainUnitDialAvailable = config.isHandsetModeMainUnitDialAvailable();
            mOnHookLine = config.getOnHookLine();
            mMemoryTransmissionTotalNumberOfDial = config.getMemoryTransmissionTotalNumberOfDial();
            mMemoryTransmissionIntervalOfRedial = config.getMemoryTransmissionIntervalOfRedial();
            mOnHookDialAvailable = config.isOnHookDialAvailable();
            mReEnterManualDialAvailable = config.isReEnterManualDialAvailable();
            mSmimeCheckMode = config.getSmimeCheckMode();
            mCaptureOnImmediateTransmissionAvailable = config
                    .isCaptureOnImmediateTransmissionAvailable();
            mCaptureFunction = config.isCaptureFunction();
            mCaptureSetting = config.isCaptureSetting();
            mBackupFileTransmissionSetting = config.isBackupFileTransmissionSetting();
            // Stored without a null check, so a null from the configuration replaces the cleared
            // null and the getter returns null.
            mProhibitAutoPrintSettingsEnable = config.getProhibitAutoPrintSettingsEnable();
            // Only a few fields are logged, and only after all values have been assigned, so the
            // log shows the final clamped timer.
            Logger.d(TAG, "resetJobSetting:" + mResetJobSetting);
            Logger.d(TAG, "menuProtect:" + mMenuProtect);
            Logger.d(TAG, "autoResetTimer:" + mAutoResetTimer);
            Logger.d(TAG, "authenticationRequired:" + mAuthenticationRequired);
            Logger.d(TAG, "fcncShiftmodeClear:" + mFcncShiftModeClear);
        }

        // These reads run outside mLock; setUserCustomize takes the lock itself. If no bundle is
        // returned, the previous flag is kept, and a bundle without an "ENABLE" key yields false.
        Bundle bundle = mApplication.getUserCustomize();
        if (bundle != null) {
            setUserCustomize(bundle.getBoolean("ENABLE", false));
        }

        // Same bundle pattern as above, applied through the inherited setEnableBackKey.
        bundle = mApplication.getEnableBackKey();
        if (bundle != null) {
            setEnableBackKey(bundle.getBoolean("ENABLE", false));
        }
    }

    public boolean getResetJobSettings() {
        synchronized (mLock) {
            return mResetJobSetting;
        }
    }

    @Override
    public String getMenuProtect() {
        synchronized (mLock) {
            return mMenuProtect;
        }
    }

    /**
     * Result is always within FAX_AUTO_RESET_TIMER_MIN..FAX_AUTO_RESET_TIMER_MAX, whether init has
     * run or not.
     */
    public int getAutoResetTimer() {
        synchronized (mLock) {
            return mAutoResetTimer;
        }
    }

    public boolean getAuthenticationRequired() {
        synchronized (mLock) {
            return mAuthenticationRequired;
        }
    }

    @Override
    public boolean getUserCustomize() {
        synchronized (mLock) {
            return mUserCustomize;
        }
    }

    public boolean getFcncShiftModeClear() {
        synchronized (mLock) {
            return mFcncShiftModeClear;
        }
    }

    @Override
    public void setUserCustomize(boolean enable) {
        synchronized (mLock) {
            mUserCustomize = enable;
        }
    }

    public boolean getEmailTxResultCryption() {
        synchronized (mLock) {
            return mEmailTxResultCryption;
        }
    }

    public boolean getEmailTxResultSignature() {
        synchronized (mLock) {
            return mEmailTxResultSignature;
        }
    }

    /**
     * May return null before the first successful init, or whenever the configuration supplied no
     * list for this line type.
     */
    public List<String> getAutoOutputModeSettingG31() {
        synchronized (mLock) {
            return mAutoOutputModeSettingG31;
        }
    }

    public List<String> getAutoOutputModeSettingG32() {
        synchronized (mLock) {
            return mAutoOutputModeSettingG32;
        }
    }

    public List<String> getAutoOutputModeSettingG33() {
        synchronized (mLock) {
            return mAutoOutputModeSettingG33;
        }
    }

    public List<String> getAutoOutputModeSettingIsdn() {
        synchronized (mLock) {
            return mAutoOutputModeSettingIsdn;
        }
    }

    public List<String> getAutoOutputModeSettingIpfax() {
        synchronized (mLock) {
            return mAutoOutputModeSettingIpfax;
        }
    }

    public List<String> getAutoOutputModeSettingIfax() {
        synchronized (mLock) {
            return mAutoOutputModeSettingIfax;
        }
    }

    public List<String> getAutoOutputModeSettingOther() {
        synchronized (mLock) {
            return mAutoOutputModeSettingOther;
        }
    }

    public boolean getProhibitAutoPrintSettingsGeneral() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsGeneral;
        }
    }

    public boolean isProhibitAutoPrintSettingsG31() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsG31;
        }
    }

    public boolean isProhibitAutoPrintSettingsG32() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsG32;
        }
    }

    public boolean isProhibitAutoPrintSettingsG33() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsG33;
        }
    }

    public boolean isProhibitAutoPrintSettingsIsdn() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsIsdn;
        }
    }

    public boolean isProhibitAutoPrintSettingsIpfax() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsIpfax;
        }
    }

    public boolean isProhibitAutoPrintSettingsIfax() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsIfax;
        }
    }

    /**
     * Null until init runs; after that it holds the configuration's value, which may itself be
     * null.
     */
    public String getFaxHeaderPrintSelectedUnit() {
        synchronized (mLock) {
            return mFaxHeaderPrintSelectedUnit;
        }
    }

    public boolean isHandsetModeMainUnitDialAvailable() {
        synchronized (mLock) {
            return mHandsetModeMainUnitDialAvailable;
        }
    }

    /**
     * Null until init runs; after that it holds whatever line string the configuration reported.
     */
    public String getOnHookLine() {
        synchronized (mLock) {
            return mOnHookLine;
        }
    }

    public int getMemoryTransmissionTotalNumberOfDial() {
        synchronized (mLock) {
            return mMemoryTransmissionTotalNumberOfDial;
        }
    }

    public int getMemoryTransmissionIntervalOfRedial() {
        synchronized (mLock) {
            return mMemoryTransmissionIntervalOfRedial;
        }
    }

    public boolean isOnHookDialAvailable() {
        synchronized (mLock) {
            return mOnHookDialAvailable;
        }
    }

    public boolean isReEnterManualDialAvailable() {
        synchronized (mLock) {
            return mReEnterManualDialAvailable;
        }
    }

    public String getSmimeCheckMode() {
        synchronized (mLock) {
            return mSmimeCheckMode;
        }
    }

    public boolean isCaptureOnImmediateTransmissionAvailable() {
        synchronized (mLock) {
            return mCaptureOnImmediateTransmissionAvailable;
        }
    }

    public boolean isCaptureFunction() {
        synchronized (mLock) {
            return mCaptureFunction;
        }
    }

    public boolean isCaptureSetting() {
        synchronized (mLock) {
            return mCaptureSetting;
        }
    }

    public boolean isBackupFileTransmissionSetting() {
        synchronized (mLock) {
            return mBackupFileTransmissionSetting;
        }
    }

    /**
     * Null means either that init has not yet run or that the configuration provided no value;
     * callers must handle null before unboxing.
     */
    public Boolean getProhibitAutoPrintSettingsEnable() {
        synchronized (mLock) {
            return mProhibitAutoPrintSettingsEnable;
        }
    }

    /**
     * Logs the value on every call, so frequent polling adds a log line each time.
     */
    public boolean getShowHistory() {
        synchronized (mLock) {
            Logger.i(TAG, "showHistory:" + mShowHistory);
            return mShowHistory;
        }
    }

    /**
     * Changes only the in-memory flag; updateGuestHistorySetting must be called for the change to
     * survive a restart.
     */
    public void setShowHistory(boolean showHistory) {
        synchronized (mLock) {
            mShowHistory = showHistory;
        }
    }

    public boolean getUseHistory() {
        synchronized (mLock) {
            return mUseHistory;
        }
    }

    public void setUseHistory(boolean useHistory) {
        synchronized (mLock) {
            mUseHistory = useHistory;
        }
    }

    public boolean getIsShortCut() {
        synchronized (mLock) {
            return mIsShortCut;
        }
    }

    public void setIsShortCut(boolean isShortCut) {
        synchronized (mLock) {
            mIsShortCut = isShortCut;
        }
    }

    /**
     * Writes all three in-memory history flags to the default preferences using the same keys that
     * readHistorySetting reads. commit writes synchronously on the calling thread.
     */
    public void updateGuestHistorySetting() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(SmartFaxApplication.getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(USE_HISTORY, mUseHistory);
        editor.putBoolean(SHOW_HISTORY, mShowHistory);
        editor.putBoolean(HISTORY_SHORTCUT, mIsShortCut);
        editor.commit();
    }

    /**
     * Replaces the in-memory history flags with stored values and falls back to the defaults for
     * missing keys. On first run this gives show false, use true and shortcut true, and any
     * earlier setter changes that were not saved are lost.
     */
    public void readHistorySetting() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(SmartFaxApplication.getContext());
        mShowHistory = pref.getBoolean(SHOW_HISTORY, IS_SHOW_HISTORY_DEFAULT);
        mUseHistory = pref.getBoolean(USE_HISTORY, IS_USE_HISTORY_DEFAULT);
        mIsShortCut = pref.getBoolean(HISTORY_SHORTCUT, IS_USE_HISTORY_SHORTCUT);
    }
}
