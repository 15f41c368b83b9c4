/*
 * Holds the limits that the fax service reports for printing stored files: file id length, file
 * password length, maximum number of selected files and maximum number of pages. All four values
 * are read and written under one lock. They start cleared, as null or 0, and init and reInit both
 * reload them by clearing first and then copying from the service's PrintStoredFileSetting
 * supported values. If the service returns no supported values, the fields stay cleared. The
 * job-setting overrides build and accept nothing, returning null or false.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.Context;

import java.util.Map;

import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.PrintStoredFileSetting;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.PrintStoredFileSettingSupported;

/**
 * Printer Function Data Holder Class
 */

public class FaxPrintStoredFileSettingDataHolder extends JobSettingDataHolder {

	private static final String TAG = "SF:AP:FaxPrtStDtHldr";

	/** Lockオブジェクト */
	private final Object mLock = new Object();

	/** サポートファイルIDの長さ */
	private MaxLengthSupported mSupportedFileIdLength;

	/** サポートファイルパスワード長 */
	private MaxLengthSupported mSupportedFilePasswordLength;

	/** 最大印刷ファイル数 */
	private int mSupportedMaxSelectFileNumber;

	/** 最大ページ数 */
	private int mSupportedMaxNumberOfPages;


	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param application アプリケーション
	 */
	public FaxPrintStoredFileSettingDataHolder(Context activity, SmartFaxApplication application) {
		// Only clears the supported values, so every getter returns null or 0 until init is called
		// with a service.
		clearSupportedValues();
	}

	/**
	 * Get Method Supported File ID Length
	 */
	public MaxLengthSupported getSupportedFileIdLength() {
		// The getters use the same lock as the reload, so no getter can see a field between its
		// clearing and its reload.
		synchronized (mLock) {
			return mSupportedFileIdLength;
		}
	}


	/**
	 * Get Method Supported File Password Length
	 */
	public MaxLengthSupported getSupportedFilePasswordLength() {
		synchronized  (mLock) {
			return mSupportedFilePasswordLength;
		}
	}

	/**
	 * Get Method Supported Max Select File Number
	 */

	public int getSupportedMaxSelectFileNumber() {
		synchronized (mLock) {
			return mSupportedMaxSelectFileNumber;
		}
	}

	/**
	 * Get Method Supported Max Number Of Pages
	 */
	public int getSupportedMaxNumberOfPages() {
		synchronized (mLock) {
			return mSupportedMaxNumberOfPages;
		}
	}

	@Override
	public void reset() {
		// NOP
	}

	@Override
	public Map<String, Object> createSettingData() {
		// This holder has no job settings of its own to build, so it returns null.
		return null;
	}

	@Override
	public boolean updateSettingData(Map<String, Object> jobdata) {
		return false;
	}

	@Override
	public boolean setInitSettingByCurrent() {
		// 定義無し
		return false;
	}

	@Override
	public boolean setInitSettingByFactory() {
		// 定義無し
		return false;
	}

	/**
	 * サポート値取得の初期化
	 * @param ssdk SysSdk Service
	 */
	public void init(FaxService ssdk) {
		// A null service skips the reload and keeps whatever values were loaded before; reInit
		// behaves the same way.
		if (ssdk != null) {
			getSupportedValues(ssdk);
		}
	}

	/**
	 * サポート値取得の再初期化
	 * @param ssdk SysSdk Service
	 */
	public void reInit(FaxService ssdk) {
		if (ssdk != null) {
			getSupportedValues(ssdk);
		}
	}

	private void getSupportedValues(FaxService ssdk) {
		if (ssdk == null) {
			return;
		}

		synchronized (mLock) {
			// Values are cleared before the reload, so a null result from the service leaves null
			// or 0 rather than earlier values. The nested synchronized block in
			// clearSupportedValues re-enters the same monitor.
			clearSupportedValues();
			PrintStoredFileSettingSupported psfss = (PrintStoredFileSettingSupported) ssdk.getSupportedAttributeValues(PrintStoredFileSetting.class);
			if (psfss != null) {
				mSupportedFileIdLength = psfss.getFileIdLength();
				mSupportedFilePasswordLength = psfss.getFilePasswordLength();
				mSupportedMaxSelectFileNumber = psfss.getMaxSelectFileNumber();
				mSupportedMaxNumberOfPages = psfss.getMaxNumberOfPages();
			}
		}
	}

	/**
	 * 各サポート値をクリア
	 */
	private void clearSupportedValues() {
		synchronized (mLock) {
			mSupportedFileIdLength = null;
			mSupportedFilePasswordLength = null;
			mSupportedMaxSelectFileNumber = 0;
			mSupportedMaxNumberOfPages = 0;
		}
	}


}
