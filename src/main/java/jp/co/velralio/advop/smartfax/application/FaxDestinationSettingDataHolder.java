/*
 * Keeps the fax app's destination state: limits read from a FaxService, the default and selected
 * line, destination kind and direct-SMTP choice (defaults persisted in the default
 * SharedPreferences), and the current list of destinations. init or reInit must run before the
 * rest: getSupportedValues fills the capability fields, initDefaultSetting derives defaults from
 * preferences within those limits, and the selected values are then set from the defaults or
 * corrected. createSettingData turns the destination list into nested maps, and updateSettingData
 * or loadDestinationSettingData rebuild items from such maps, fetching address-book entries over
 * the personalization service or the Addressbook REST wrapper. Most setting fields are read and
 * written under mLock, and the inner container pushes each change of the destination list into the
 * job holder's ExclusiveSetting.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.common.Cancellable;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.ssdk.function.common.EntryKind;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.supported.AddressbookDestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxAddressInfoSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxInfoSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MailAddressInfoSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.ManualDestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetGroupResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.FaxAddressInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;

public class FaxDestinationSettingDataHolder extends DestinationSettingDataHolder {
	private static final String TAG = "SF:AP:FaxDestStDtHldr";
	/**
	 * Keys of the nested maps built by createSettingData and read back by updateSettingData;
	 * KEY_DESTINATION_KIND, KEY_LINE and KEY_DIRECT_SMTP also name the preference entries that
	 * hold the defaults.
	 */
	public static final String KEY_DESTINATION_SETTING = "destinationSetting";
	public static final String KEY_DESTINATION_TYPE = "destinationType";
	public static final String KEY_DESTINATION_KIND = "destinationKind";
	public static final String KEY_ENTRY_ID = "entryId";
	public static final String KEY_MANUAL_DESTINATION_SETTING = "manualDestinationSetting";
	public static final String KEY_FAX_ADDRESS_INFO = "faxAddressInfo";
	public static final String KEY_FAX_NUMBER = "faxNumber";
	public static final String KEY_LINE = "line";
	public static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";
	public static final String KEY_MAIL_ADDRESS = "mailAddress";
	public static final String KEY_DIRECT_SMTP = "directSmtp";
	public static final String KEY_ADDRESSBOOK_DESTINATION_SETTING = "addressbookDestinationSetting";
	/**
	 * Values written under KEY_DESTINATION_TYPE so each serialized item says whether it came from
	 * the address book or was entered by hand.
	 */
	public static final String VAL_DESTINATION_TYPE_ADDRESSBOOK = "addressbook";
	public static final String VAL_DESTINATION_TYPE_MANUAL = "manual";
	public static final String ADDRESS_DESTKIND_FAX = "fax";
	public static final String ADDRESS_DESTKIND_IFAX = "ifax";
	public static final String ADDRESS_DESTKIND_ALL = "all";

	/**
	 * Key under which updateSettingData writes the fetched address-book entries back into the
	 * caller's map, so a second call with the same map skips the per-entry network lookups.
	 */
	private static final String KEY_ENTRIES_CACHE = "entries_cache";
	/**
	 * Factory defaults: DEFAULT_DESTINATION_KIND is the fallback kind for preferences and
	 * findAttribute, and DEFAULT_LINE_G3 becomes mFctLine only when the device reports no lines at
	 * all.
	 */
	private static final DestinationKind DEFAULT_DESTINATION_KIND = DestinationKind.FAX;
	private static final FaxAddressManualDestinationSetting.Line DEFAULT_LINE_G3 = FaxAddressManualDestinationSetting.Line.G3;
	private static final Boolean DEFAULT_DIRECT_SMTP = false;
	public static final int DEFAULT_TAGID = 1;
	/**
	 * Compared with the select-line string of address-book entries; manual items are checked
	 * against the Line.CLOUD enum value instead.
	 */
	public static final String LINE_TYPE_CLOUD_FAX = "CLOUD_FAX";

	/**
	 * Shared by every instance: each create* factory uses the current value as the new item's id
	 * and then increments it, so successive items get ids "0", "1", "2" and so on.
	 */
	private static Integer id_number = 0;
	/**
	 * Job holder whose ExclusiveSetting mirrors the destination list and whose findAttribute maps
	 * default kinds onto supported ones.
	 */
	final FaxJobSettingDataHolder mJobSettingDataHolder;
	private SharedPreferences mPref;

	/**
	 * Capability fields from here on are filled by getSupportedValues and reset by
	 * clearSupportedValues; the getters hand out these objects themselves, so a caller holding a
	 * list sees later changes made in place.
	 */
	private List<DestinationKind> mSupportedDestinationKindListManual;
	private List<FaxAddressManualDestinationSetting.Line> mSupportedLineList;
	private List<Boolean> mSupportedDirectSmtpList;
	private List<String> mSupportedDestinationTypeList;
	private List<String> mSupportedDestinationKindListAddr;
	private MaxLengthSupported mSupportedEntryIdLength;
	private MaxMinSupported	mSupportedRegistrationNoRange;
	private MaxLengthSupported mSupportedSubCodeLengthAddr;
	private MaxLengthSupported mSupportedSidPasswordLengthAddr;
	private MaxLengthSupported mSupportedSepCodeLengthAddr;
	private MaxLengthSupported mSupportedPwdPasswordLengthAddr;
	private MaxLengthSupported mSupportedLdapNameLength;
	private MaxLengthSupported mSupportedFaxNumberLength;
	private int mSupportedFaxNumberLengthMax;
	private MaxLengthSupported mSupportedSubCodeLengthManual;
	private MaxLengthSupported mSupportedSidPasswordLengthManual;
	private MaxLengthSupported mSupportedSepCodeLengthManual;
	private MaxLengthSupported mSupportedPwdPasswordLengthManual;
	private MaxLengthSupported mSupportedSubAddressLengthLength;
	private MaxLengthSupported mSupportedUuiLength;
	private int mSupportedReEnterCount;
	private List<String> mSupportedUsableCharacterList;
	private MaxLengthSupported mSupportedMailAddressLength;
	private int mSupportedMailAddressLengthMax;
	private MaxBroadcastNumberSupported mSupportedMaxBroadcastNumber;
	private int mSupportedFax;
	private int mSupportedManualFax;
	private FaxInfoSupported mSupportedFaxInfo;
	private String mSupportedFaxMachineType;
	private List<String> mSupportedTransmissionStandbyFileList;
	private List<String> mSupportedCommunicationLogList;
	private boolean mSupportedRecentDestinations;
	private Capability.RemoteLinkFaxInfoList mSupportedRemoteLinkFaxInfoList;
	private boolean mSupportedReconfirmDestination;
	private boolean mSupportedConfirmAddDestination;
	private FaxInfoSupported.OutsideAccessSupported mSupportedOutsideAccessNumberInfoList;
	private boolean mSupportedTwoSidedAndStampExeclusion;
	private List<Boolean> mSupportedCheckAutoOutputModeSettingList;

	/**
	 * mDestSetting is the current destination list; being a DestinationSettingContainer, every
	 * change to it is pushed to ExclusiveSetting, while the two send-confirm lists are plain and
	 * not tracked.
	 */
	private DestinationSetting mDestSetting = new DestinationSettingContainer();
	private DestinationSetting mDestSendConfirm = new DestinationSetting();
	private DestinationSetting mDestSendConfirmAddress = new DestinationSetting();
	private DestinationSettingItem mDestSettingItem;
	private String mDisplayName = "";
	/**
	 * Factory line chosen by setDefaultLine from the supported lines; it is the fallback when no
	 * line is stored in preferences and stays G3_AUTO until a device reports its lines.
	 */
	private FaxAddressManualDestinationSetting.Line mFctLine = FaxAddressManualDestinationSetting.Line.G3_AUTO;
	/**
	 * The mDefault* fields are the persisted defaults; the mSelected* fields are the current
	 * choices, which reset copies from the defaults.
	 */
	private FaxAddressManualDestinationSetting.Line mDefaultLine;
	private FaxAddressManualDestinationSetting.Line mSelectedLine;
	private FaxAddressManualDestinationSetting.Line mConfirmSendSelectedLine;
	private Boolean mSelectedDirectSmtp = false;
	private Boolean mDefaultDirectSmtp = false;
	private DestinationKind mDefaultDestinationKind;
	private DestinationKind mSelectedDestinationKind = DestinationKind.FAX;
	/**
	 * Outside-line access codes keyed by the id from the device's access-number list, rebuilt by
	 * setOutsideLineAccessCode.
	 */
	private HashMap<String, String> mOutsideLineAccessCode = new HashMap<String, String>();
	private int mTagId = DEFAULT_TAGID;
	/**
	 * Guards the capability, default and selected fields; getters and setters take it even for
	 * single reads so values written during getSupportedValues are seen consistently.
	 */
	private final Object mLock = new Object();
	/**
	 * UI state flags kept here so other screens can query them; mIsGetConfigurationinfo backs the
	 * one-shot test in isGetConfigurationinfo.
	 */
	boolean mIsAddressEditOpen = false;
	boolean mIsTenkeyOpen = false;
	boolean mConfigurationinfo = false;
	boolean mIsGetConfigurationinfo = false;

	/**
	 * Count stored by setALLDestinationSendConfirm and returned unchanged by its getter.
	 */
	private int mComformAddressCount = 0;

	// Indicates number of destinations for running job.
	private Integer mDestinationCountRunningJob = null;
	/**
	 * Passed to PersonalizationServiceAccessor when address-book entries are fetched in
	 * getEntryList.
	 */
	private SmartFaxApplication mApplication = null;

	/**
	 * When true, updateSettingData refuses any stored setting that contains destinations and adds
	 * none.
	 */
	boolean mDestAddressUseLimit;

	/**
	 * Fixed ordering of all known lines: setSupportedLineList sorts the device's lines into this
	 * order, getPriorityLine returns the first match in it, and isAvailableLine and manual-item
	 * parsing accept only lines listed here.
	 */
	private static final List<FaxAddressManualDestinationSetting.Line> LINE_PRIORITY_TABLE;
	static {
		List<FaxAddressManualDestinationSetting.Line> lineTable = new ArrayList<FaxAddressManualDestinationSetting.Line>();
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3);
		lineTable.add(FaxAddressManualDestinationSetting.Line.EXT);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_AUTO);
		lineTable.add(FaxAddressManualDestinationSetting.Line.EXT_AUTO);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_1);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_2);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_3);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_1_EXT);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_2_EXT);
		lineTable.add(FaxAddressManualDestinationSetting.Line.G3_3_EXT);
		lineTable.add(FaxAddressManualDestinationSetting.Line.H323);
		lineTable.add(FaxAddressManualDestinationSetting.Line.SIP);
		lineTable.add(FaxAddressManualDestinationSetting.Line.CLOUD);
		LINE_PRIORITY_TABLE = Collections.unmodifiableList(lineTable);
	}

	/**
	 * Creates the three held lists before clearSupportedValues, which calls clear on them; the
	 * capability values stay empty until init or reInit reads them from a FaxService.
	 */
	public FaxDestinationSettingDataHolder(FaxJobSettingDataHolder jobSetting, Context context,
			SmartFaxApplication application) {
		mApplication = application;
		mDisplayName = null;
		mDestSettingItem = null;

		mSupportedDestinationKindListManual = new ArrayList<DestinationKind>();
		mSupportedLineList = new ArrayList<FaxAddressManualDestinationSetting.Line>();
		mSupportedDirectSmtpList = new ArrayList<Boolean>();
		clearSupportedValues();
		mJobSettingDataHolder = jobSetting;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Accepts the name regardless of case by lowercasing it with Locale.ENGLISH before fromString;
	 * null input, or a name that does not map to a line in LINE_PRIORITY_TABLE, gives false.
	 */
	public static boolean isAvailableLine(String line) {
		boolean result = false;
		if (line != null) {
			FaxAddressManualDestinationSetting.Line l =
				FaxAddressManualDestinationSetting.Line.fromString(line.toLowerCase(Locale.ENGLISH));
			result = LINE_PRIORITY_TABLE.contains(l);
		}
		return result;
	}

	/**
	 * Rebuilds the supported line list and picks the factory line: G3_AUTO if supported, else
	 * EXT_AUTO, else the first supported line in table order, else G3. Example: the device reports
	 * [SIP, EXT, G3], the list becomes [G3, EXT, SIP] and mFctLine becomes G3.
	 */
	private void setDefaultLine(List<FaxAddressManualDestinationSetting.Line> lineList) {
		synchronized (mLock) {
			// Cleared here as well so a null lineList, for which setSupportedLineList is not
			// called, leaves the list empty rather than stale.
			mSupportedLineList.clear();
			if (lineList != null) {
				setSupportedLineList(lineList);
			}
			if (mSupportedLineList.size() > 0) {
				if (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.G3_AUTO)) {
					mFctLine = FaxAddressManualDestinationSetting.Line.G3_AUTO;
				} else if (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.EXT_AUTO)) {
					mFctLine = FaxAddressManualDestinationSetting.Line.EXT_AUTO;
				} else {
					mFctLine = mSupportedLineList.get(0);
				}
			} else {
				mFctLine = DEFAULT_LINE_G3;
			}
		}
	}

	/**
	 * Keeps only lines present in both the given list and LINE_PRIORITY_TABLE, in table order; a
	 * line the device reports but the table lacks is dropped.
	 */
	private void setSupportedLineList(List<FaxAddressManualDestinationSetting.Line> lineList) {
		synchronized (mLock) {
			mSupportedLineList.clear();
			if (lineList != null)	{
				for (FaxAddressManualDestinationSetting.Line line : LINE_PRIORITY_TABLE) {
					if (lineList.contains(line)) {
						mSupportedLineList.add(line);
					}
				}
			}
		}
	}

	/**
	 * Returns the list element equal to data, or defAttr when data is null, the list is null or
	 * empty, or data is no longer in it; used to keep a selection only while the device still
	 * supports it.
	 */
	private <T> T getSelectedSetting(List<T> attrList, T data, T defAttr) {
		if (attrList != null && data != null && !attrList.isEmpty()) {
			for (T attr : attrList) {
				if (attr.equals(data)) {
					return attr;
				}
			}
		}
		return defAttr;
	}

	/**
	 * Full initialization: capabilities first, since initDefaultSetting needs mFctLine and the
	 * supported lists, then defaults from preferences, then the selections copied from those
	 * defaults and the destination list cleared.
	 */
	public void init(final FaxService service) {
		getSupportedValues(service);
		synchronized(mLock) {
			mConfirmSendSelectedLine = mDefaultLine;
		}
		initDefaultSetting();
		initSelectedSetting();
	}

	/**
	 * Refreshes capabilities and defaults like init but keeps the destination list and the current
	 * selections, only replacing selections the device no longer supports.
	 */
	public void reInit(final FaxService service) {
		getSupportedValues(service);
		initDefaultSetting();
		// check and fixed selected setting
		fixedSelectedSetting();
		synchronized (mLock) {
			mSelectedLine = getSelectedSetting(mSupportedLineList, mSelectedLine, mDefaultLine);
			mConfirmSendSelectedLine = getSelectedSetting(mSupportedLineList, mConfirmSendSelectedLine, mDefaultLine);
		}
	}

	/**
	 * Keeps the selected destination kind if its value appears in either the address-book kind
	 * strings or the manual kinds, else reverts to the default; line and direct-SMTP selections
	 * fall back through getSelectedSetting, so an empty direct-SMTP list resets that choice to its
	 * default.
	 */
	private void fixedSelectedSetting() {
		synchronized (mLock) {
			// destination kind
			boolean isAddrExist = false;
			boolean isManualExist = false;
			if ((mSupportedDestinationKindListAddr != null) && (mSelectedDestinationKind != null)) {
				for (String kind : mSupportedDestinationKindListAddr) {
					if (mSelectedDestinationKind.getValue().equals(kind)) {
						isAddrExist = true;
					}
				}
			}
			if ((mSupportedDestinationKindListManual != null) && (mSelectedDestinationKind != null)) {
				for (DestinationKind kind : mSupportedDestinationKindListManual) {
					if (mSelectedDestinationKind.getValue().equals(kind.getValue())) {
						isManualExist = true;
					}
				}
			}
			if (!isAddrExist && !isManualExist) {
				mSelectedDestinationKind = mDefaultDestinationKind;
			}
			// line
			mSelectedLine = getSelectedSetting(mSupportedLineList, mSelectedLine, mDefaultLine);
			mConfirmSendSelectedLine = getSelectedSetting(mSupportedLineList, mConfirmSendSelectedLine, mDefaultLine);
			// direct smtp
			mSelectedDirectSmtp = getSelectedSetting(mSupportedDirectSmtpList,
											mSelectedDirectSmtp, mDefaultDirectSmtp);
		}
	}

	/**
	 * Preferences are read before taking the lock; the stored line falls back to mFctLine, so
	 * getSupportedValues must have run. If the stored line is unsupported the factory line is
	 * tried, then the first supported line, and mDefaultLine stays null when no lines are
	 * supported.
	 */
	private void initDefaultSetting() {
		String destinationKind = mPref.getString(KEY_DESTINATION_KIND, DEFAULT_DESTINATION_KIND.getValue());
		String line = mPref.getString(KEY_LINE, mFctLine.getValue());
		Boolean directSmtp = mPref.getBoolean(KEY_DIRECT_SMTP, DEFAULT_DIRECT_SMTP);

		synchronized (mLock) {
			// The stored kind string is resolved against the manual kinds by the job holder's
			// findAttribute, with DEFAULT_DESTINATION_KIND passed as the fallback.
			mDefaultDestinationKind = mJobSettingDataHolder.findAttribute(mSupportedDestinationKindListManual,
												destinationKind, DEFAULT_DESTINATION_KIND);
			mDefaultLine = findLine(mSupportedLineList, line);
			if (mDefaultLine == null) {
				mDefaultLine = findLine(mSupportedLineList, mFctLine.getValue());
			}
			if ((mDefaultLine == null) && !mSupportedLineList.isEmpty()) {
				mDefaultLine = mSupportedLineList.get(0);
			}
			mDefaultDirectSmtp = directSmtp;
		}
	}

	/**
	 * Clearing through the container also pushes the now empty list to ExclusiveSetting.
	 */
	private void initSelectedSetting() {
		synchronized (mLock) {
			mDestSetting.clear();
			mSelectedDestinationKind = mDefaultDestinationKind;
			mSelectedLine = mDefaultLine;
			mConfirmSendSelectedLine = mDefaultLine;
			mSelectedDirectSmtp = mDefaultDirectSmtp;
		}
	}

	@Override
	public void reset() {
		initSelectedSetting();
	}

	/**
	 * Empties the destination list but keeps the selected line, kind and direct-SMTP choice.
	 */
	public void resetPartOfCurrentSetting() {
		synchronized (mLock) {
			mDestSetting.clear();
		}
	}

	/**
	 * Makes the current selections the new defaults and persists them; returns whether the
	 * preference commit succeeded.
	 */
	public boolean setInitSettingByCurrent() {
		synchronized (mLock) {
			mDefaultDestinationKind = mSelectedDestinationKind;
			mDefaultLine = mSelectedLine;
			mDefaultDirectSmtp = mSelectedDirectSmtp;
		}

		return setPreference();
	}

	/**
	 * Restores factory defaults: the factory line if it is supported, otherwise the first
	 * supported line, or null when there are none, then persists them.
	 */
	public boolean setInitSettingByFactory() {
		synchronized (mLock) {
			mDefaultDestinationKind = DEFAULT_DESTINATION_KIND;
			String line = mFctLine.getValue();
			mDefaultLine = findLine(mSupportedLineList, line);
			if ((mDefaultLine == null) && !mSupportedLineList.isEmpty()) {
				mDefaultLine = mSupportedLineList.get(0);
			}
			mDefaultDirectSmtp = DEFAULT_DIRECT_SMTP;
		}
		return setPreference();
	}

	/**
	 * Collects the edits under the lock and commits synchronously outside it; null defaults are
	 * skipped, so the previously stored kind or line remains in preferences.
	 */
	private boolean setPreference() {
		Logger.d(TAG, "setPreference()");

		boolean ret;
		SharedPreferences.Editor editor = mPref.edit();
		synchronized (mLock) {
			if (mDefaultDestinationKind != null) {
				editor.putString(KEY_DESTINATION_KIND, mDefaultDestinationKind.getValue());
			}
			if (mDefaultLine != null) {
				editor.putString(KEY_LINE, mDefaultLine.getValue());
			}
			editor.putBoolean(KEY_DIRECT_SMTP, mDefaultDirectSmtp);
		}
		// commit writes to storage before returning and reports false when the write fails, which
		// is logged and returned to the caller.
		ret = editor.commit();
		if (!ret) {
			Logger.e(TAG, "SharedPreference comit failed");
		}
		return ret;
	}

	/**
	 * Does nothing when service is null; otherwise clears every capability field and refills those
	 * the device reports, so a missing sub-block leaves its fields cleared. mFctLine is only
	 * recomputed when fax address info is present, otherwise it keeps its previous value.
	 */
	private void getSupportedValues(final FaxService service) {
		if (service != null) {
			synchronized (mLock) {
				DestinationSettingSupported destinationSetting = (DestinationSettingSupported) service.getSupportedAttributeValues(DestinationSetting.class);
				clearSupportedValues();
				if (destinationSetting != null) {
					mSupportedDestinationTypeList = destinationSetting.getDestinationTypeList();
					AddressbookDestinationSettingSupported addressbook = destinationSetting.getAddressbookSetting();
					if (addressbook != null) {
						mSupportedDestinationKindListAddr = addressbook.getDestinationKindList();
						mSupportedEntryIdLength = addressbook.getEntryIdLength();
						mSupportedRegistrationNoRange = addressbook.getRegistrationNoRange();
						mSupportedSubCodeLengthAddr = addressbook.getSubCodeLength();
						mSupportedSidPasswordLengthAddr = addressbook.getSidPasswordLength();
						mSupportedSepCodeLengthAddr = addressbook.getSepCodeLength();
						mSupportedPwdPasswordLengthAddr = addressbook.getPwdPasswordLength();
					}
					ManualDestinationSettingSupported manual = destinationSetting.getManualSetting();
					if (manual != null) {
						// The manual kind list is replaced by a new list here rather than
						// refilled, so a list obtained earlier from getSupportedDestinationKind no
						// longer reflects the current value.
						List<DestinationKind> kindsLisr = DestinationKind.getSupportedValue(manual.getDestinationKindList());
						mSupportedDestinationKindListManual = kindsLisr;
						mSupportedLdapNameLength = manual.getLdapNameLength();
						FaxAddressInfoSupported faxAddressInfo = manual.getFaxAddressInfo();
						if (faxAddressInfo != null) {
							mSupportedFaxNumberLength = faxAddressInfo.getFaxNumberLength();
							if (mSupportedFaxNumberLength != null) {
								// The maximum is cached as an int for getMaxFaxNumber and stays 0
								// when the device gives no length.
								mSupportedFaxNumberLengthMax = mSupportedFaxNumberLength.getMaxLength();
							}
							mSupportedSubCodeLengthManual = faxAddressInfo.getSubCodeLength();
							mSupportedSidPasswordLengthManual = faxAddressInfo.getSidPasswordLength();
							mSupportedSepCodeLengthManual = faxAddressInfo.getSepCodeLength();
							mSupportedPwdPasswordLengthManual = faxAddressInfo.getPwdPasswordLength();
							mSupportedSubAddressLengthLength = faxAddressInfo.getSubAddressLength();
							mSupportedUuiLength = faxAddressInfo.getUuiLength();
							List<FaxAddressManualDestinationSetting.Line> lineList =
								FaxAddressManualDestinationSetting.Line.getSupportedValue(faxAddressInfo.getLineList());
							setDefaultLine(lineList);
							mSupportedReEnterCount = faxAddressInfo.getReEnterCount();
							mSupportedUsableCharacterList = faxAddressInfo.getUsableCharacterList();
						}
						MailAddressInfoSupported mailAddress = manual.getMailAddressInfo();
						if (mailAddress != null) {
							// The direct-SMTP list is refilled in place, so references returned
							// earlier by getSupportedDirectSmtp see the new contents.
							mSupportedDirectSmtpList.clear();
							mSupportedDirectSmtpList.addAll(mailAddress.getDirectSmtpList());
							mSupportedMailAddressLength = mailAddress.getMailAddressLength();
							if (mSupportedMailAddressLength != null) {
								mSupportedMailAddressLengthMax = mSupportedMailAddressLength.getMaxLength();
							}
						}
					}
					mSupportedMaxBroadcastNumber = destinationSetting.getMaxBroadcastNumber();
					mSupportedFax = mSupportedMaxBroadcastNumber.getSupportedFax();
					mSupportedManualFax = mSupportedMaxBroadcastNumber.getSupportedManualFax();

					// FaxInfo is queried separately and only when the destination setting
					// capability was returned.
					mSupportedFaxInfo = (FaxInfoSupported)service.getSupportedAttributeValues(FaxInfo.class);
					if (mSupportedFaxInfo != null) {
						// Must follow the assignment of mSupportedFaxInfo, since the access-code
						// map is built from it.
						setOutsideLineAccessCode();
						mSupportedFaxMachineType = mSupportedFaxInfo.getFaxMachineType();
						mSupportedTransmissionStandbyFileList = mSupportedFaxInfo.getTransmissionStandbyFileList();
						mSupportedCommunicationLogList = mSupportedFaxInfo.getCommunicationLogList();
						mSupportedRecentDestinations = mSupportedFaxInfo.getRecentDestinations();
						mSupportedRemoteLinkFaxInfoList = mSupportedFaxInfo.getRemoteLinkFaxInfoList();
						mSupportedReconfirmDestination = mSupportedFaxInfo.getReconfirmDestination();
						mSupportedConfirmAddDestination = mSupportedFaxInfo.getConfirmAddDestination();
						mSupportedOutsideAccessNumberInfoList = mSupportedFaxInfo.getOutsideAccessNumberInfoList();
						mSupportedTwoSidedAndStampExeclusion = mSupportedFaxInfo.getTwoSidedAndStampExclusion();
						mSupportedCheckAutoOutputModeSettingList = mSupportedFaxInfo.getCheckAutoOutputModeSettingList();
					}
				}
			}
		}
	}

	/**
	 * Held lists are cleared in place, other fields nulled, counts set to 0 and flags to false;
	 * mFctLine, the defaults and the selections are not touched here.
	 */
	private void clearSupportedValues() {
		synchronized (mLock) {
			mSupportedDestinationTypeList = null;
			mSupportedDestinationKindListAddr = null;
			mSupportedEntryIdLength = null;
			mSupportedRegistrationNoRange = null;
			mSupportedSubCodeLengthAddr = null;
			mSupportedSidPasswordLengthAddr = null;
			mSupportedSepCodeLengthAddr = null;
			mSupportedPwdPasswordLengthAddr = null;

			mSupportedDestinationKindListManual.clear();
			mSupportedLdapNameLength = null;
			mSupportedFaxNumberLength = null;
			mSupportedFaxNumberLengthMax = 0;
			mSupportedSubCodeLengthManual = null;
			mSupportedSidPasswordLengthManual = null;
			mSupportedSepCodeLengthManual = null;
			mSupportedPwdPasswordLengthManual = null;
			mSupportedSubAddressLengthLength = null;
			mSupportedUuiLength = null;
			mSupportedLineList.clear();
			mSupportedReEnterCount = 0;
			mSupportedUsableCharacterList = null;

			mSupportedDirectSmtpList.clear();
			mSupportedMailAddressLength = null;
			mSupportedMailAddressLengthMax = 0;

			mSupportedMaxBroadcastNumber = null;
			mSupportedFax = 0;
			mSupportedManualFax = 0;

			mSupportedFaxInfo = null;
			mSupportedFaxMachineType = null;
			mSupportedTransmissionStandbyFileList = null;
			mSupportedCommunicationLogList = null;
			mSupportedRecentDestinations = false;
			mSupportedRemoteLinkFaxInfoList = null;
			mSupportedReconfirmDestination = false;
			mSupportedConfirmAddDestination = false;
			mSupportedOutsideAccessNumberInfoList = null;
			mSupportedTwoSidedAndStampExeclusion = false;
			mSupportedCheckAutoOutputModeSettingList = null;
		}
	}

	/**
	 * Returns the held list itself under the lock; the lock covers only reading the reference, not
	 * later use of the list.
	 */
	public List<String> getSupportedDestinationTypeList() {
		synchronized (mLock) {
			return mSupportedDestinationTypeList;
		}
	}

	public List<String> getSupportedDestinationKindListAddr() {
		synchronized (mLock) {
			return mSupportedDestinationKindListAddr;
		}
	}

	public MaxLengthSupported getSupportedEntryIdLength() {
		synchronized (mLock) {
			return mSupportedEntryIdLength;
		}
	}

	public MaxMinSupported	getSupportedRegistrationNoRange() {
		synchronized (mLock) {
			return mSupportedRegistrationNoRange;
		}
	}

	public MaxLengthSupported getSupportedSubCodeLengthAddr() {
		synchronized (mLock) {
			return mSupportedSubCodeLengthAddr;
		}
	}

	public MaxLengthSupported getSupportedSidPasswordLengthAddr() {
		synchronized (mLock) {
			return mSupportedSidPasswordLengthAddr;
		}
	}

	public MaxLengthSupported getSupportedSepCodeLengthAddr() {
		synchronized (mLock) {
			return mSupportedSepCodeLengthAddr;
		}
	}

	public MaxLengthSupported getSupportedPwdPasswordLengthAddr() {
		synchronized (mLock) {
			return mSupportedPwdPasswordLengthAddr;
		}
	}

	public List<DestinationKind> getSupportedDestinationKind() {
		synchronized (mLock) {
			return mSupportedDestinationKindListManual;
		}
	}

	public MaxLengthSupported getSupportedLdapNameLength() {
		synchronized (mLock) {
			return mSupportedLdapNameLength;
		}
	}

	public MaxLengthSupported getSupportedFaxNumberLength() {
		synchronized (mLock) {
			return mSupportedFaxNumberLength;
		}
	}

	/**
	 * Maximum fax number length as an int, 0 when the device reported none.
	 */
	public int getMaxFaxNumber() {
		synchronized (mLock) {
			return mSupportedFaxNumberLengthMax;
		}
	}

	public MaxLengthSupported getSupportedSubCodeLengthManual() {
		synchronized (mLock) {
			return mSupportedSubCodeLengthManual;
		}
	}

	public MaxLengthSupported getSupportedSidPasswordLengthManual() {
		synchronized (mLock) {
			return mSupportedSidPasswordLengthManual;
		}
	}

	public MaxLengthSupported getSupportedSepCodeLengthManual() {
		synchronized (mLock) {
			return mSupportedSepCodeLengthManual;
		}
	}

	public MaxLengthSupported getSupportedPwdPasswordLengthManual() {
		synchronized (mLock) {
			return mSupportedPwdPasswordLengthManual;
		}
	}

	public MaxLengthSupported getSupportedSubAddressLengthLength() {
		synchronized (mLock) {
			return mSupportedSubAddressLengthLength;
		}
	}

	public MaxLengthSupported getSupportedUuiLength() {
		synchronized (mLock) {
			return mSupportedUuiLength;
		}
	}

	public List<FaxAddressManualDestinationSetting.Line> getSupportedLine() {
		synchronized (mLock) {
			return mSupportedLineList;
		}
	}

	public int getReEnterCount() {
		synchronized (mLock) {
			return mSupportedReEnterCount;
		}
	}

	public List<String> getSupportedUsableCharacterList() {
		synchronized (mLock) {
			return mSupportedUsableCharacterList;
		}
	}

	public MaxBroadcastNumberSupported getSupportedMaxBroadcastNumber() {
		synchronized (mLock) {
			return mSupportedMaxBroadcastNumber;
		}
	}

	/**
	 * Returns the same object as getSupportedMaxBroadcastNumber; updateSettingData uses it to
	 * decide whether the broadcast limit applies.
	 */
	public MaxBroadcastNumberSupported getMaxBroadcastNumberSupported() {
		synchronized (mLock) {
			return mSupportedMaxBroadcastNumber;
		}
	}

	/**
	 * Broadcast count taken from MaxBroadcastNumberSupported; updateSettingData rejects a stored
	 * setting with more than one destination when this is below 2.
	 */
	public int getSupportedFax() {
		synchronized (mLock) {
			return mSupportedFax;
		}
	}

	public int getSupportedManualFax() {
		synchronized (mLock) {
			return mSupportedManualFax;
		}
	}

	public int getMaxMailAddress() {
		synchronized (mLock) {
			return mSupportedMailAddressLengthMax;
		}
	}

	public List<Boolean> getSupportedDirectSmtp() {
		synchronized (mLock) {
			return mSupportedDirectSmtpList;
		}
	}

	public FaxInfoSupported getFaxInfoSupported() {
		synchronized (mLock) {
			return mSupportedFaxInfo;
		}
	}

	public String getSupportedFaxMachineType() {
		synchronized (mLock) {
			return mSupportedFaxMachineType;
		}
	}

	public List<String> getSupportedTransmissionStandbyFileList() {
		synchronized (mLock) {
			return mSupportedTransmissionStandbyFileList;
		}
	}

	public List<String> getSupportedCommunicationLogList() {
		synchronized (mLock) {
			return mSupportedCommunicationLogList;
		}
	}

	public boolean getSupportedRecentDestinations() {
		synchronized (mLock) {
			return mSupportedRecentDestinations;
		}
	}

	public Capability.RemoteLinkFaxInfoList getSupportedRemoteLinkFaxInfoList() {
		synchronized (mLock) {
			return mSupportedRemoteLinkFaxInfoList;
		}
	}

	public boolean getSupportedReconfirmDestination() {
		synchronized (mLock) {
			return mSupportedReconfirmDestination;
		}
	}

	public boolean getSupportedConfirmAddDestination() {
		synchronized (mLock) {
			return mSupportedConfirmAddDestination;
		}
	}

	public FaxInfoSupported.OutsideAccessSupported getSupportedOutsideAccessNumberInfoList() {
		synchronized (mLock) {
			return mSupportedOutsideAccessNumberInfoList;
		}
	}

	public boolean getSupportedTwoSidedAndStampExeclusion() {
		synchronized (mLock) {
			return mSupportedTwoSidedAndStampExeclusion;
		}
	}

	/**
	 * Returns the same flag as getSupportedTwoSidedAndStampExeclusion.
	 */
	public boolean getTwoSidedAndStampExclusion() {
		synchronized (mLock) {
			return mSupportedTwoSidedAndStampExeclusion;
		}
	}

	public List<Boolean> getSupportedCheckAutoOutputModeSettingList() {
		synchronized (mLock) {
			return mSupportedCheckAutoOutputModeSettingList;
		}
	}

	/**
	 * Reads straight from mSupportedFaxInfo, so it needs init to have found FaxInfo support first.
	 */
	public boolean getCloudFaxAvailable() {
		synchronized (mLock) {
			return mSupportedFaxInfo.getCloudFaxAvailable();
		}
	}


	/**
	 * Each Object[] is read as an id string, an access number string and an auto-add Boolean; only
	 * entries with auto-add true and both strings non-null are kept, and a repeated id overwrites
	 * the earlier code.
	 */
	private void setOutsideLineAccessCode() {
		mOutsideLineAccessCode.clear();
		synchronized (mLock) {
			if (mSupportedFaxInfo.getOutsideAccessNumberInfoList() != null) {
				List<Object[]> array =
				mSupportedFaxInfo.getOutsideAccessNumberInfoList().getSupportedOutsideAccess();

				Logger.i(TAG, "setOutsideLineAccessCode() length = " + array.size());
				for (Object[] object : array) {
					Boolean autoAdd = (Boolean) object[2];
					if (autoAdd) {
						String outsideAccessNumber = (String) object[1];
						if (outsideAccessNumber != null) {
							String id = (String) object[0];
							if (id != null) {
								Logger.i(TAG, "setOutsideLineAccessCode() kind:" + id + " access_num:" + outsideAccessNumber);
								mOutsideLineAccessCode.put(id,  outsideAccessNumber);
							}
						}
					}
				}
			} else {
				Logger.d(TAG, "setOutsideLineAccessCode() array is null!");
			}
		}
	}

	/**
	 * Returns an empty string instead of null when the circuit has no auto-add code, so the result
	 * can be prefixed to a number directly.
	 */
	public String getOutsideLineAccessCode(String circuit) {
		String outsideLineAccessCode = null;
		if (mOutsideLineAccessCode != null) {
			outsideLineAccessCode = mOutsideLineAccessCode.get(circuit);
		}
		if (outsideLineAccessCode == null) {
			outsideLineAccessCode = "";	// use if dont have a result
		}
		return outsideLineAccessCode;
	}

	/**
	 * Clears the destination list (notifying ExclusiveSetting through the container), both
	 * send-confirm lists, the display name and the current item, without taking mLock.
	 */
	public void initDestination() {
		mDisplayName = null;
		mDestSetting.clear();
		mDestSendConfirm.clear();
		mDestSendConfirmAddress.clear();
		mDestSettingItem = null;
	}

	/**
	 * True when the destination list holds at least one item.
	 */
	public boolean exists() {
		return (mDestSetting.size() == 0) ? false : true;
	}

	/**
	 * An empty display name is reported as null, the same as an unset one.
	 */
	public String getDisplayName() {
		return (mDisplayName == null || "".equals(mDisplayName)) ? null : mDisplayName;
	}

	/**
	 * Wraps the given setting's items in a new container so later edits keep notifying
	 * ExclusiveSetting, then pushes the new list once because the container's constructor does not
	 * notify.
	 */
	public void setDestinationSetting(DestinationSetting dest) {
		mDestSetting = new DestinationSettingContainer(dest);
		ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
		ex.set(mDestSetting);
	}

	/**
	 * Stored as given without a container, so changes to the send-confirm lists are not pushed to
	 * ExclusiveSetting.
	 */
	public void setDestinationSendConfirm(DestinationSetting dest) {
		mDestSendConfirm = dest;
	}

	public void setDestinationSendConfirmAddress(DestinationSetting dest) {
		mDestSendConfirmAddress = dest;
	}

	public DestinationSetting getDestinationSetting() {
		return mDestSetting;
	}

	public DestinationSetting getDestinationSendConfirm() {
		return mDestSendConfirm;
	}

	public DestinationSetting  getDestinationSendConfirmAddress() {
		return mDestSendConfirmAddress;
	}

	/**
	 * Removal goes through the container, so ExclusiveSetting is updated when the item was
	 * present.
	 */
	public void deleteDestinationSettingItem(DestinationSettingItem item) {
		mDestSetting.remove(item);
	}

	public void setDestinationSettingItem(DestinationSettingItem destItem) {
		mDestSettingItem = destItem;
	}

	public DestinationSettingItem getDestinationSettingItem() {
		return mDestSettingItem;
	}

	/**
	 * Builds an address-book item with the next counter id; when entryIdList is null the item's
	 * own entryId becomes a one-element list, so counting and group expansion see at least the
	 * entry itself. kind must not be null.
	 */
	public static DestinationSettingItem createAddressbookDestinationSetting(DestinationKind kind,
			String entryId,
			Integer registrationNumber,
			String name,
			String keyDisplay,
			String faxNumber,
			String selectLine,
			boolean groupEntry,
			List<String> entryIdList,
			boolean directSmtp)	{
		AddressbookDestinationSetting dest = new AddressbookDestinationSetting();
		dest.setId(id_number.toString());
		id_number++;
		dest.setDestinationKind(kind.getValue());
		dest.setEntryId(entryId);
		dest.setRegistrationNo(registrationNumber);
		dest.setName(name);
		dest.setKeyDisplay(keyDisplay);
		dest.setFaxNumber(faxNumber);
		dest.setSelectLine(selectLine);
		dest.setGroupEntry(groupEntry);
		dest.setDirectSmtp(directSmtp);
		if (entryIdList == null) {
			dest.setEntryIdList(Arrays.asList(entryId));
		} else {
			dest.setEntryIdList(entryIdList);
		}
		return dest;
	}

	/**
	 * Manual fax item holding only number and line, with kind FAX.
	 */
	public static DestinationSettingItem createFaxAddressManualDestinationSetting(String faxNumber,
			FaxAddressManualDestinationSetting.Line line) {
		FaxAddressManualDestinationSetting dest = new FaxAddressManualDestinationSetting();
		dest.setId(id_number.toString());
		id_number++;
		dest.setDestinationKind(DestinationKind.FAX.getValue());
		dest.setFaxNumber(faxNumber);
		dest.setLine(line);
		return dest;
	}

	/**
	 * Manual fax item built from a full FaxAddressInfo; the line arrives as a string and is parsed
	 * with Line.fromString, and clearEdited runs after all fields are set.
	 */
	public static DestinationSettingItem createFaxAddressManualDestinationSetting(String ldapName,
			FaxAddressInfo faxAddressInfo) {
		FaxAddressManualDestinationSetting dest = new FaxAddressManualDestinationSetting();
		dest.setId(id_number.toString());
		id_number++;
		dest.setDestinationKind(DestinationKind.FAX.getValue());
		dest.setLdapName(ldapName);
		dest.setFaxNumber(faxAddressInfo.getFaxNumber());
		dest.setSubCode(faxAddressInfo.getSubCode());
		dest.setSidPassword(faxAddressInfo.getSidPassword());
		dest.setSepCode(faxAddressInfo.getSepCode());
		dest.setPwdPassword(faxAddressInfo.getPwdPassword());
		dest.setSubAddress(faxAddressInfo.getSubAddress());
		dest.setUUI(faxAddressInfo.getUui());
		dest.setLine(FaxAddressManualDestinationSetting.Line.fromString(faxAddressInfo.getLine()));
		dest.clearEdited();
		return dest;
	}

	/**
	 * Manual Internet-fax item; the LDAP name is set only when one is given.
	 */
	public static DestinationSettingItem createIFaxAddressManualDestinationSetting(String mailAddress,
			boolean directSmtp, String ldapName) {
		FaxAddressManualDestinationSetting dest = new FaxAddressManualDestinationSetting();
		dest.setId(id_number.toString());
		id_number++;
		dest.setDestinationKind(DestinationKind.IFAX.getValue());
		if (ldapName != null) {
			dest.setLdapName(ldapName);
		}
		dest.setMailAddress(mailAddress);
		dest.setDirectSmtp(directSmtp);
		dest.clearEdited();
		return dest;
	}

	public void setAddressbookSetting(String entryId,
										int registrationNumber,
										String keyDisplay) {
		AddressbookDestinationSetting addressbookSetting
											= new AddressbookDestinationSetting();
		addressbookSetting.setEntryId(entryId);
		addressbookSetting.setRegistrationNo(registrationNumber);
		mDisplayName = keyDisplay;
	}

	public void setFaxNumberSetting(String faxNumber,
									FaxAddressManualDestinationSetting.Line line) {
		FaxAddressManualDestinationSetting manualSetting
											= new FaxAddressManualDestinationSetting();

		manualSetting.setFaxNumber(faxNumber);
		manualSetting.setLine(line);
	}

	/**
	 * Only updates the display name returned by getDisplayName.
	 */
	public void setFaxNumber(String faxNumber) {
		mDisplayName = faxNumber;
	}

	/**
	 * Builds a new plain DestinationSetting from getCopyItems, so the attribute added to the
	 * request is a separate list object from mDestSetting and does not notify ExclusiveSetting.
	 */
	public void applyToRequestAttributeSet(FaxRequestAttributeSet attributes) {
		DestinationSetting destSet = new DestinationSetting();
		for(DestinationSettingItem destSetItem : mDestSetting.getCopyItems()){
			destSet.add(destSetItem);
		}
		attributes.add(destSet);
	}

	public FaxAddressManualDestinationSetting.Line getDefaultSelectedLine() {
		synchronized (mLock) {
			return mDefaultLine;
		}
	}

	public FaxAddressManualDestinationSetting.Line getSelectedLine() {
		synchronized (mLock) {
			return mSelectedLine;
		}
	}

	public FaxAddressManualDestinationSetting.Line getConfirmSendSelectedLine() {
		synchronized (mLock) {
			return mConfirmSendSelectedLine;
		}
	}

	public void setSelectedLine(FaxAddressManualDestinationSetting.Line line) {
		synchronized (mLock) {
			mSelectedLine = line;
		}
	}

	public void setConfirmSendSelectedLine(FaxAddressManualDestinationSetting.Line line) {
		synchronized (mLock) {
			mConfirmSendSelectedLine = line;
		}
	}

	/**
	 * Because the supported list is in table order, the first member of lines found in it is the
	 * highest-priority supported one. Example: lines {SIP, G3} with supported [G3, EXT, SIP] gives
	 * G3; null when no line of the set is supported.
	 */
	public FaxAddressManualDestinationSetting.Line getPriorityLine(Set<FaxAddressManualDestinationSetting.Line> lines) {
		FaxAddressManualDestinationSetting.Line result = null;
		List<FaxAddressManualDestinationSetting.Line> supported = getSupportedLine();
		for (FaxAddressManualDestinationSetting.Line line : supported) {
			if (lines.contains(line)) {
				result = line;
				break;
			}
		}
		return result;
	}

	public boolean isSelectableLine(DestinationSettingItem item, FaxAddressManualDestinationSetting.Line line) {
		return true;
	}

	public DestinationKind getSelectedDestinationKind() {
		synchronized (mLock) {
			return mSelectedDestinationKind;
		}
	}

	public void setSelectedDestinationKind(DestinationKind destinationKind) {
		synchronized (mLock) {
			mSelectedDestinationKind = destinationKind;
		}
	}

	public Boolean getDefaultDirectSmtp() {
		synchronized (mLock) {
			return mDefaultDirectSmtp;
		}
	}

	public void setSelectedDirectSmtp(boolean directSmtp) {
		synchronized (mLock) {
			mSelectedDirectSmtp = directSmtp;
		}
	}

	public boolean getSelectedDirectSmtp() {
		synchronized (mLock) {
			return mSelectedDirectSmtp;
		}
	}

	/**
	 * Address-book destinations count distinct (kind, entryId) pairs across expanded member lists,
	 * manual ones count items. Example: group {a, b}, user b of the same kind and one manual
	 * number give 2 + 1 = 3.
	 */
	@Override
	public int getDestinationNum() {
		int addressbookEntries = getDestinationAddressbookSet().size();
		int manualEntriesNum = getDestinationManualNum();

		return addressbookEntries + manualEntriesNum;
	}

	/**
	 * True when the setting reaches more than one distinct target. A single group item with two
	 * members returns true inside the loop; two address-book items for the same kind and entry
	 * stay at one pair and give false; one address-book plus one manual item give true.
	 */
	public static boolean isBroadcastDestination(DestinationSetting destSetting) {
		int manualCount = 0;
		Set<Pair<String, String>> list = new HashSet<Pair<String, String>>();

		for (DestinationSettingItem item : destSetting.getCopyItems()) {
			if (item instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
				List<String> entryIdList = aitem.getEntryIdList();
				if (entryIdList != null) {
					for (String entryId : entryIdList) {
						Pair<String, String> pair = Pair.create(aitem.getDestinationKind(), entryId);
						list.add(pair);
						if (list.size() > 1) {
							return true;
						}
					}
				}
			} else if (item instanceof FaxAddressManualDestinationSetting) {
				manualCount++;
			}
			// Checked after each item so manual items and address-book pairs are counted together.
			if(list.size() + manualCount > 1){
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any address-book item is flagged as a group entry; manual items are skipped.
	 */
	public static boolean hasGroupDestination(DestinationSetting destSetting) {
		for (DestinationSettingItem item : destSetting.getCopyItems()) {
			if (!(item instanceof AddressbookDestinationSetting)) {
				continue;
			}
			AddressbookDestinationSetting aitem =
									(AddressbookDestinationSetting) item;
			if (aitem.getGroupEntry()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Address-book items test the select-line string against LINE_TYPE_CLOUD_FAX, manual items
	 * test the Line enum against CLOUD; either kind also matches on the IFAX destination kind.
	 */
	public static boolean hasIFaxCloudFaxDestination(DestinationSetting destSetting) {
		for (DestinationSettingItem item : destSetting.getCopyItems()) {
			if (item instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
				if (DestinationKind.IFAX.getValue().equals(aitem.getDestinationKind())
						|| LINE_TYPE_CLOUD_FAX.equals(aitem.getSelectLine())) {
					return true;
				}
			} else if (item instanceof FaxAddressManualDestinationSetting) {
					FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) item;
				if (DestinationKind.IFAX.getValue().equals(mitem.getDestinationKind())
						|| FaxAddressManualDestinationSetting.Line.CLOUD.equals(mitem.getLine())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same pairs as getDestinationAddressbookSet but as a list in first-seen order, with
	 * duplicates dropped through a linear contains check.
	 */
	public List<Pair<String, String>> getDestinationAddressbookList() {
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		List<DestinationSettingItem> items = mDestSetting.getCopyItems();
		for (DestinationSettingItem item : items) {
			if (item instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
				List<String> entryIdList = aitem.getEntryIdList();
				for (String entryId : entryIdList) {
					Pair<String, String> pair = Pair.create(aitem.getDestinationKind(), entryId);
					if (!list.contains(pair)) {
						list.add(pair);
					}
				}
			}
		}
		return list;
	}

	public Set<Pair<String, String>> getDestinationAddressbookSet() {
		Set<Pair<String, String>> list = new HashSet<Pair<String, String>>();
		List<DestinationSettingItem> items = mDestSetting.getCopyItems();
		for (DestinationSettingItem item : items) {
			if (item instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
				List<String> entryIdList = aitem.getEntryIdList();
				for (String entryId : entryIdList) {
					Pair<String, String> pair = Pair.create(aitem.getDestinationKind(), entryId);
					list.add(pair);
				}
			}
		}
		return list;
	}

	/**
	 * Counts address-book items, so a group counts once here, unlike in getDestinationNum where
	 * each member counts.
	 */
	public int getDestinationAddressbookNum() {
		int num = 0;
		List<DestinationSettingItem> items = mDestSetting.getCopyItems();
		for (DestinationSettingItem item : items) {
			if (item instanceof AddressbookDestinationSetting) {
				num++;
			}
		}
		return num;
	}

	public int getDestinationManualNum() {
		int num = 0;
		List<DestinationSettingItem> items = mDestSetting.getCopyItems();
		for (DestinationSettingItem item : items) {
			if (item instanceof FaxAddressManualDestinationSetting) {
				num++;
			}
		}
		return num;
	}


	public void setTagId(int id) {
		mTagId = id;
	}

	public int getTagid() {
		return mTagId;
	}

	/**
	 * Returns the last address-book item whose entry id equals the entry's, or null when none
	 * matches; manual items are ignored.
	 */
	public DestinationSettingItem serchItem(Entry entry) {
		DestinationSettingItem rtn = null;
		for (DestinationSettingItem item: getDestinationSetting().getCopyItems()) {
			if (item instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting dest = ((AddressbookDestinationSetting) item);
				if (dest.getEntryId().equals(entry.getEntryId())) {
					rtn = dest;
				}
			}
		}
		return rtn;
	}

	/**
	 * Serializes the list under mLock. With expandGroups each member id becomes its own
	 * address-book item, otherwise the item's own entry id is used; repeated (kind, id) pairs are
	 * skipped across the whole list. Example: [group G {a, b}, user a] gives a, b when expanding
	 * and G, a otherwise.
	 */
	@Override
	public Map<String, Object> createSettingData(final boolean expandGroups) {
		Logger.i(TAG, "createSettingData() start:" + expandGroups);
		synchronized (mLock) {
			Set<Pair<String, String>> addedEntryIdList = new HashSet<Pair<String, String>>();

			Map<String, Object> destSetting = Utils.createElementMap();
			ArrayList<Object> list = new ArrayList<Object>();
			List<DestinationSettingItem> items = mDestSetting.getCopyItems();
			for (DestinationSettingItem item : items) {
				if (item instanceof AddressbookDestinationSetting) {
					AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
					String entryId = aitem.getEntryId();
					if (expandGroups) {
						List<String> entryIdList = aitem.getEntryIdList();
						for (String subEntryId : entryIdList) {
							Pair<String, String> id = Pair.create(aitem.getDestinationKind(), subEntryId);
							if (addedEntryIdList.contains(id)) {
								Logger.i(TAG, "Skip, because entry is already added:" + subEntryId);
								continue;
							}
							Logger.i(TAG, "Add entry(" + entryId + "):" + subEntryId);
							list.add(createAddressbookDestinationItem(aitem.getDestinationKind(), subEntryId));
							addedEntryIdList.add(id);
						}
					} else {
						Pair<String, String> id = Pair.create(aitem.getDestinationKind(), entryId);
						if (addedEntryIdList.contains(id)) {
							Logger.i(TAG, "Skip, because entry is already added:" + entryId);
							continue;
						}
						Logger.i(TAG, "Add entry:" + entryId);
						list.add(createAddressbookDestinationItem(aitem.getDestinationKind(), entryId));
						addedEntryIdList.add(id);
					}
				} else if (item instanceof FaxAddressManualDestinationSetting) {
					FaxAddressManualDestinationSetting manualItem = (FaxAddressManualDestinationSetting) item;
					// Manual items are always written, with no duplicate check.
					list.add(createManualDestinationItem(manualItem));
				} else {
					Logger.e(TAG, "Unknown destination setting item" + item.getClass());
				}
			}
			destSetting.put(KEY_DESTINATION_SETTING, list);
			// The selected line, kind and direct-SMTP choice are stored next to the list so
			// updateSettingData can restore them.
			if (mSelectedLine != null) {
				destSetting.put(KEY_LINE, mSelectedLine.getValue());
			}
			if (mSelectedDestinationKind != null) {
				destSetting.put(KEY_DESTINATION_KIND, mSelectedDestinationKind.getValue());
			}
			if (mSelectedDirectSmtp != null) {
				destSetting.put(KEY_DIRECT_SMTP, mSelectedDirectSmtp);
			}
			Logger.i(TAG, "createSettingData() end");
			return destSetting;
		}
	}

	/**
	 * Same shape with an empty destination list, built as a plain HashMap rather than through
	 * Utils.createElementMap.
	 */
	public Map<String, Object> createEmptySettingData() {
		Map<String, Object> destSetting = new HashMap<String, Object>();
		ArrayList<Object> list = new ArrayList<Object>();

		destSetting.put(KEY_DESTINATION_SETTING, list);
		return destSetting;
	}

	/**
	 * Shape: destinationType "addressbook" plus an addressbookDestinationSetting map holding
	 * destinationKind and entryId, which is what updateAddressbookDestinationSetting reads back.
	 */
	public Map<String, Object> createAddressbookDestinationItem(String kind, String entryId) {
		Map<String, Object> values = Utils.createElementMap();

		values.put(KEY_DESTINATION_TYPE, VAL_DESTINATION_TYPE_ADDRESSBOOK);
		Map<String, Object> setting = new HashMap<String, Object>();
		values.put(KEY_ADDRESSBOOK_DESTINATION_SETTING, setting);
		setting.put(KEY_DESTINATION_KIND, kind);
		setting.put(KEY_ENTRY_ID, entryId);
		return values;
	}

	/**
	 * Fax items get a faxAddressInfo map with the number and, when set, the line value; IFAX items
	 * get a mailAddressInfo map with the address and, when set, directSmtp; other kinds carry only
	 * destinationKind.
	 */
	public Map<String, Object> createManualDestinationItem(FaxAddressManualDestinationSetting item) {
		Map<String, Object> values = Utils.createElementMap();

		values.put(KEY_DESTINATION_TYPE, VAL_DESTINATION_TYPE_MANUAL);
		Map<String, Object> setting  = Utils.createElementMap();
		values.put(KEY_MANUAL_DESTINATION_SETTING, setting);
		setting.put(KEY_DESTINATION_KIND, item.getDestinationKind());
		if (TextUtils.equals(DestinationKind.FAX.getValue(), item.getDestinationKind())) {
			Map<String, Object> info = Utils.createElementMap();
			setting.put(KEY_FAX_ADDRESS_INFO, info);

			String faxNumber = item.getFaxNumber();
			FaxAddressManualDestinationSetting.Line line = item.getLine();
			info.put(KEY_FAX_NUMBER, faxNumber);
			if (line != null) {
				info.put(KEY_LINE, line.getValue());
			}
		} else if (TextUtils.equals(DestinationKind.IFAX.getValue(), item.getDestinationKind())) {
			Map<String, Object> info = Utils.createElementMap();
			setting.put(KEY_MAIL_ADDRESS_INFO, info);

			String mailAddress = item.getMailAddress();
			Boolean directSmtp = item.getDirectSmtp();
			info.put(KEY_MAIL_ADDRESS, mailAddress);

			if (directSmtp != null) {
				info.put(KEY_DIRECT_SMTP, directSmtp);
			}
		}
		return values;
	}

	/**
	 * Appends the items parsed from a stored map to the current list without clearing it, then
	 * applies the stored scalar choices and corrects them. Returns true when there is nothing to
	 * do, false on cancellation, on a multi-destination setting for a single-destination device,
	 * or when any item or value is rejected; rejected items are skipped while the rest are still
	 * added.
	 */
	@Override
	public boolean updateSettingData(Map<String, Object> destSetting, final Cancellable cancel,
			final SmartAppModeSave.PersonalizationServiceError psError) {
		Logger.i(TAG, "updateSettingData start");
		if (destSetting == null) {
			return true;
		}
		if (cancel == null) {
			throw new NullPointerException("cancel is null.");
		}
		// Under the use limit nothing is added: the result is true only if the stored list is
		// absent or empty.
		if( mDestAddressUseLimit ) {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) destSetting
					.get(KEY_DESTINATION_SETTING);
			if(list != null && list.size() > 0) {
				return false;
			}
			return true;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) destSetting
				.get(KEY_DESTINATION_SETTING);
		if (list == null) {
			return true;
		}
		// Example: getSupportedFax() is 1 and the stored list has 2 entries, so the method returns
		// false before fetching anything; the check is skipped when no broadcast capability was
		// read.
		MaxBroadcastNumberSupported broadcast = getMaxBroadcastNumberSupported();
		if ((broadcast != null)
				&& (getSupportedFax() < 2)
				&& (list.size() > 1)) {
			return false;
		}
		// On the first call the ids of all address-book items are fetched one by one, and the
		// result is written into the caller's map under KEY_ENTRIES_CACHE so a retry reuses it.
		@SuppressWarnings("unchecked")
		Map<String, Entry> entryMap = (Map<String, Entry>) destSetting.get(KEY_ENTRIES_CACHE);
		if (entryMap == null) {
			List<String> entryIdList = new ArrayList<String>();
			for (Map<String, Object> values : list) {
				if (values.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> setting = (Map<String, Object>) values
							.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
					String entryId = (String) setting.get(KEY_ENTRY_ID);
					entryIdList.add(entryId);
				}
			}
			entryMap = getEntryList(entryIdList, false, cancel, psError);
			destSetting.put(KEY_ENTRIES_CACHE, entryMap);
		}

		boolean result = true;
		// Cancellation is checked before each item; items added before it stay in mDestSetting.
		for (Map<String, Object> values : list) {
			if (cancel.isCancelled()) {
				// User canceled, so we don't use data.
				return false;
			}
			DestinationSettingItem item = null;
			if (values.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> setting = (Map<String, Object>) values
						.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
				item = updateAddressbookDestinationSetting(setting, entryMap);
				if (item == null) {
					result = false;
					continue;
				}
			} else if (values.containsKey(KEY_MANUAL_DESTINATION_SETTING)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> setting = (Map<String, Object>) values
						.get(KEY_MANUAL_DESTINATION_SETTING);
				item = updateManualDestinationSetting(setting);
				if (item == null) {
					result = false;
					continue;
				}
			} else {
				// An item with neither setting key is logged and skipped without changing the
				// result.
				Logger.e(TAG, "Not supported destination type");
				continue;
			}
			mDestSetting.add(item);
		}

		// Only the line, kind and direct-SMTP keys are acted on; the list and cache keys match
		// none of the branches. The setters take mLock again, which Java monitors allow for the
		// same thread.
		for (Map.Entry<String, Object> entry : destSetting.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			synchronized (mLock) {
				if (name.equals(KEY_LINE)) {
					if (value == null) {
						setSelectedLine(null);
					} else if (value instanceof String) {
						setSelectedLine(FaxAddressManualDestinationSetting.Line.fromString((String) value));
					} else {
						result = false;
					}
				}
				if (name.equals(KEY_DESTINATION_KIND)) {
					if (value == null) {
						setSelectedDestinationKind(null);
					} else if (value instanceof String) {
						setSelectedDestinationKind(DestinationKind.fromString((String) value));
					} else {
						result = false;
					}
				} else if (name.equals(KEY_DIRECT_SMTP)) {
					if (value == null) {
						result = false;
					}
					if (value instanceof String) {
						setSelectedDirectSmtp(Boolean.parseBoolean((String) value));
					} else if (value instanceof Boolean) {
						setSelectedDirectSmtp((Boolean) value);
					} else {
						result = false;
					}
				}
			}
		}
		// Any restored kind, line or direct-SMTP value the device does not support is replaced by
		// its default here, e.g. a stored line missing from the supported list becomes
		// mDefaultLine.
		fixedSelectedSetting();
		Logger.i(TAG, "updateSettingData end");
		return result;
	}

	/**
	 * Returns null, so the caller skips the item, when the setting is missing, its kind is not an
	 * address-book kind, the entry was not fetched, no usable ids remain, or the line rules below
	 * reject it. Needs mSupportedDestinationKindListAddr to have been filled by init.
	 */
	private DestinationSettingItem updateAddressbookDestinationSetting(Map<String, Object> setting, Map<String, Entry> entryMap) {
		if (setting == null) {
			return null;
		}

		DestinationKind destinationKind = DestinationKind.fromString((String) setting.get(KEY_DESTINATION_KIND));
		if ((destinationKind == null) || !mSupportedDestinationKindListAddr.contains(destinationKind.getValue())) {
			return null;
		}
		String entryId = (String) setting.get(KEY_ENTRY_ID);
		Entry entry = entryMap.get(entryId);
		if (entry == null) {
			Logger.e(TAG, "Can't get address entry:" + entryId);
			return null;
		}

		// For a group this asks the server for the members, and a group with no members is
		// rejected.
		List<String> enableEntryIdList = getEnableEntryIdList(destinationKind, entry);
		if (enableEntryIdList.size() <= 0) {
			return null;
		}

		boolean isGroup = isGroup(entry);
		Logger.i(TAG, "Add address item:" + entryId + ", " + (isGroup ? "group" : "user"));

		String selectLine = entry.getSelectLine();
		String address;
		boolean directSmtp = false;
		// The raw stored kind string is compared with the fax value; any other supported kind is
		// handled as Internet fax.
		if (setting.get(KEY_DESTINATION_KIND).equals(DestinationKind.FAX.getValue())) {
			address = entry.getFaxData().getFaxNumber();
			// IP-fax entries are rejected when the machine type is "remote_link_fax"; a single
			// cloud-fax entry is rejected unless CLOUD is a supported line, while a group with
			// that select line passes.
			if (FaxAddressManualDestinationSetting.Line.isIpFax(entry.getSelectLine())) {
				if ("remote_link_fax".equals(mSupportedFaxMachineType)) {
					return null;
				}
			} else if (LINE_TYPE_CLOUD_FAX.equals(selectLine)
					&& !isGroup
					&& !mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD)) {
				return null;
			}
		} else {
			if ("remote_link_fax".equals(mSupportedFaxMachineType)) {
				return null;
			}

			address = entry.getMailData().getMailAddress();
			// The entry's send-via-SMTP flag is used when present, otherwise direct SMTP stays
			// false.
			Boolean value = entry.getMailData().getSendViaSmtp();
			if (value != null) {
				directSmtp = value.booleanValue();
			}
		}

		return FaxDestinationSettingDataHolder.createAddressbookDestinationSetting(
													destinationKind,
													entry.getEntryId(),
													entry.getRegistrationNumber(),
													entry.getName(),
													entry.getKeyDisplay(),
													address,
													selectLine,
													isGroup,
													enableEntryIdList,
													directSmtp);
	}

	/**
	 * The kind must be one of the manual kinds. Fax needs a fax info map and a line from
	 * LINE_PRIORITY_TABLE, which need not be a supported line unless it is cloud fax; IFAX needs a
	 * mail info map, and a missing directSmtp falls back to the current selection.
	 */
	private DestinationSettingItem updateManualDestinationSetting(Map<String, Object> setting) {

		if (setting == null) {
			return null;
		}

		DestinationKind destinationKind = DestinationKind.fromString((String) setting.get(KEY_DESTINATION_KIND));
		if (!mSupportedDestinationKindListManual.contains(destinationKind)) {
			return null;
		}

		if (destinationKind == DestinationKind.FAX) {
			@SuppressWarnings("unchecked")
			Map<String, Object> info = (Map<String, Object>) setting.get(KEY_FAX_ADDRESS_INFO);
			if (info == null) {
				return null;
			}

			String faxNumber = (String) info.get(KEY_FAX_NUMBER);
			// Matched against the whole table rather than the supported list; an unknown line name
			// is logged by findLine and rejects the item.
			FaxAddressManualDestinationSetting.Line line = findLine(LINE_PRIORITY_TABLE, (String) info.get(KEY_LINE));
			if (line == null) {
				return null;
			}
			if (FaxAddressManualDestinationSetting.Line.isIpFax(line.getValue())) {
				if ("remote_link_fax".equals(mSupportedFaxMachineType)) {
					return null;
				}
			} else if (FaxAddressManualDestinationSetting.Line.isCloudFax(line.getValue())
						&& !mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD)) {
				return null;
			}

			return createFaxAddressManualDestinationSetting(faxNumber, line);
		} else if (destinationKind == DestinationKind.IFAX) {
			@SuppressWarnings("unchecked")
			Map<String, Object> info = (Map<String, Object>) setting.get(KEY_MAIL_ADDRESS_INFO);
			if (info == null) {
				return null;
			}
			if ("remote_link_fax".equals(mSupportedFaxMachineType)) {
				return null;
			}

			String mailAddress = (String) info.get(KEY_MAIL_ADDRESS);
			Boolean directSmtp = (Boolean) info.get(KEY_DIRECT_SMTP);
			if (directSmtp == null) {
				directSmtp = getSelectedDirectSmtp();
			}
			return FaxDestinationSettingDataHolder.createIFaxAddressManualDestinationSetting(
															mailAddress, directSmtp,
															null);
		} else {
			return null;
		}

	}

	// export
	public Map<String, Object> getDefaultData() {
		Logger.d(TAG, "[export] getDefaultData()");
		synchronized (mLock) {
			Map<String, Object> destinationSetting = new HashMap<String, Object>();
			destinationSetting.put(KEY_DESTINATION_KIND, mPref.getString(KEY_DESTINATION_KIND,
																		DEFAULT_DESTINATION_KIND.getValue()));
			destinationSetting.put(KEY_LINE, mPref.getString(KEY_LINE, mFctLine.getValue()));
			destinationSetting.put(KEY_DIRECT_SMTP, mPref.getBoolean(KEY_DIRECT_SMTP,
																	DEFAULT_DIRECT_SMTP));
			return destinationSetting;
		}
	}

	// import
	//string:destinationKind
	//string:line
	//boolean:directSmtp
	public void setDefaultData(Map<String, Object> defaultMap) {
		Logger.d(TAG, "[import] setDefaultData()");
		synchronized(mLock) {
			for (Map.Entry<String, Object> entry : defaultMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (key.equals(KEY_DESTINATION_KIND)) {
						mDefaultDestinationKind = mJobSettingDataHolder.findAttribute(mSupportedDestinationKindListManual,
																	value, DEFAULT_DESTINATION_KIND);
				} else if (key.equals(KEY_LINE)) {
					mDefaultLine = findLine(mSupportedLineList, (String) value);
					if (mDefaultLine == null) {
						mDefaultLine = mFctLine;
					}
				} else if (key.equals(KEY_DIRECT_SMTP)){
					// The value is cast directly, so the imported map must hold a Boolean under
					// this key.
					mDefaultDirectSmtp = (Boolean) value;
				} else {
					Logger.e(TAG, "illegal key: " + key);
				}
			}
		}
		boolean ret = setPreference();
		Logger.d(TAG, "setPreference() ret=" + ret);
	}


	/**
	 * Matches by exact, case-sensitive equality with each line's value; null or empty list or null
	 * name gives null without logging, while an unmatched name is logged with the supported list.
	 */
	private FaxAddressManualDestinationSetting.Line findLine(List<FaxAddressManualDestinationSetting.Line> lineList, String name) {
		if (lineList != null && name != null && !lineList.isEmpty()) {
			for (FaxAddressManualDestinationSetting.Line line : lineList) {
				if (line.getValue().equals(name)) {
					return line;
				}
			}

			Logger.e(TAG, "Unsupported line:" + name);

			Logger.e(TAG, "Supported line list:" + lineList);
		}

		return null;
	}

	/**
	 * Sends one request per id with a single reused query whose entryId is overwritten each time;
	 * a failed lookup leaves that id out, and a system-busy IllegalStateException sets the busy
	 * flag on psError. Cancellation returns an empty map and drops what was already fetched.
	 */
	public Map<String, Entry> getEntryList(List<String> entryIdList, boolean isIncludeGroups, Cancellable cancel,
			SmartAppModeSave.PersonalizationServiceError psError) {
		if (entryIdList == null) {
			Logger.e(TAG, "Parameter error: entryIdList.");
			return Collections.emptyMap();
		}
		PersonalizationServiceAccessor accessor = new PersonalizationServiceAccessor(
				mApplication);
		Map<String, Entry> entryMap = new HashMap<String, Entry>();
		Map<String, String> query = new HashMap<String, String>();
		if (isIncludeGroups) {
			query.put("includeGroups", "1"); // for search in gruop
		}
		query.put("application", "fax");
		for (String entryId : entryIdList) {
			if ((cancel != null) && cancel.isCancelled()) {
				Logger.i(TAG, "getEntryList cancelled.");
				return Collections.emptyMap();
			}
			query.put("entryId", entryId);
			try {
				List<Entry> list = accessor.getEntry(query, 0, 1);
				if (list != null) {
					for (Entry entry : list) {
						entryMap.put(entry.getEntryId(), entry);
					}
				}
			} catch (IllegalStateException e) {
				if ("error.system_busy".equals(e.getMessage()) && (psError != null)) {
					psError.setIsBusy(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entryMap;
	}

	/**
	 * Same lookup with no cancellation and no busy reporting.
	 */
	public Map<String, Entry> getEntryList(List<String> entryIdList, boolean isIncludeGroups) {
		return getEntryList(entryIdList, isIncludeGroups, null, null);
	}

	/**
	 * Makes a blocking getGroup call asking for expanded members that are addresses with a fax
	 * number, and returns their ids; an IO or invalid-response failure yields an empty list.
	 */
	public List<String> getGroupEntryIdList(String groupId) {
		Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		request.setHeader(header);
		RequestQuery query = new RequestQuery();
		query.put("addressKind", "address");
		query.put("hasFaxNum", "1");
		query.put("expandGroups", "1");
		request.setQuery(query);
		Response<GetGroupResponseBody> response;
		List<String> entryIdList = new ArrayList<String>();
		try {
			Logger.i(TAG, "getGroup(" + groupId + ") ...");
			response = addressbook.getGroup(request, groupId);
			GetGroupResponseBody body = response.getBody();
			Logger.i(TAG, "getGroup(" + groupId + ") done");
			List<String> entryList = body.getEntryList();

			Logger.i(TAG, "Group entries " + entryList);

			if (entryList != null) {
				entryIdList.addAll(entryList);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}
		return entryIdList;
	}

	/**
	 * A group yields its members from the server without checking each against the kind; a single
	 * entry yields itself only when isEnableAddress accepts it, otherwise an empty list.
	 */
	public List<String> getEnableEntryIdList(DestinationKind kind, Entry entry) {
		List<String> entryIdList;
		if (isGroup(entry)) {
			entryIdList = getEnableGroupEntryIdList(entry.getEntryId());
		} else {
			entryIdList = new ArrayList<String>();
			if (!isEnableAddress(kind, entry)) {
				Logger.i(TAG, "Skip, because entry is disable:" + entry.getEntryId());
			} else {
				entryIdList.add(entry.getEntryId());
			}
		}
		return entryIdList;
	}

	public List<String> getEnableGroupEntryIdList(String groupId) {
		return getGroupEntryIdList(groupId);
	}

	/**
	 * An entry is a group when its kind list contains "group"; a null kind list counts as not a
	 * group.
	 */
	public boolean isGroup(Entry entry) {
		boolean isGroup = false;
		List<String> kindList = entry.getEntryKind();
		if ((kindList != null) && kindList.contains("group")) {
			isGroup = true;
		}
		return isGroup;
	}

	/**
	 * Requires the ADDRESS entry kind; a fax kind also needs a non-empty fax number and an IFAX
	 * kind a non-empty mail address, while any other kind is accepted once the entry is an
	 * address.
	 */
	public boolean isEnableAddress(DestinationKind kind, Entry entry) {
		boolean result = false;
		List<String> kindList = entry.getEntryKind();
		if ((kindList != null) && kindList.contains(EntryKind.ADDRESS.getValue())) {
			if (kind == DestinationKind.FAX) {
				String faxNumber = entry.getFaxData().getFaxNumber();
				if (TextUtils.isEmpty(faxNumber)) {
					Logger.i(TAG, "Not fax number entry " + entry.getEntryId());
					return result;
				}
			} else if (kind == DestinationKind.IFAX) {
				String mailAddress = entry.getMailData().getMailAddress();
				if (TextUtils.isEmpty(mailAddress)) {
					Logger.i(TAG, "Not fax number entry " + entry.getEntryId());
					return result;
				}
			}
			result = true;
		} else {
			Logger.i(TAG, "Not address entry " + entry.getEntryId());
		}
		return result;
	}

	public void setDestAddressUseLimit(boolean value) {
		mDestAddressUseLimit = value;
	}

	public void setIsAddressEditOpen(boolean isOpen) {
		mIsAddressEditOpen = isOpen;
	}

	public boolean getIsAddressEditOpen() {
		return mIsAddressEditOpen;
	}

	public void setIsTenkeyOpen(boolean isOpen) {
		mIsTenkeyOpen = isOpen;
	}

	public boolean getIsTenkeyOpen() {
		return mIsTenkeyOpen;
	}

	/**
	 * Builds registration parameters: the kind, the LDAP name when set, and an info map matching
	 * the kind; an unknown kind yields an empty ParamSet and a null kind is logged as well.
	 */
	public static ParamSet createAddressbookRegistParam(FaxAddressManualDestinationSetting item) {
		if (item == null) {
			throw new IllegalArgumentException("item must not be null.");
		}

		String kind = item.getDestinationKind();
		ParamSet param = new ParamSet();

		if (kind == null) {
			Logger.e(TAG, "return empty param.");
		} else if (kind.equals(DestinationKind.FAX.getValue())) {
			param.put("kind", kind);
			if (item.getLdapName() != null) {
				param.put("ldapName", item.getLdapName());
			}
			param.put("addressbookFaxAddressInfo", createAddressInfoMap(item));
		} else if (kind.equals(DestinationKind.IFAX.getValue())) {
			param.put("kind", kind);
			if (item.getLdapName() != null) {
				param.put("ldapName", item.getLdapName());
			}
			param.put("addressbookMailAddressInfo", createMailInfoMap(item));
		}

		return param;
	}

	/**
	 * Parameters holding only the kind, for registering a blank entry.
	 */
	public static ParamSet createEmptyAddressbookRegistParam(DestinationKind destKind) {
		if (destKind == null) {
			throw new IllegalArgumentException("destKind must not be null.");
		}
		ParamSet param = new ParamSet();
		param.put("kind", destKind.getValue());
		return param;
	}

	/**
	 * Copies only non-null fields, storing the line as its value string.
	 */
	private static Map<String, Object> createAddressInfoMap(FaxAddressManualDestinationSetting item) {
		Map<String, Object> addr_info = new HashMap<String, Object>();
		if (item == null) {
			Logger.e(TAG, "return empty map.");
		} else {
			if (item.getFaxNumber() != null) {
				addr_info.put("faxNumber", item.getFaxNumber());
			}
			if (item.getSubCode() != null) {
				addr_info.put("subCode", item.getSubCode());
			}
			if (item.getSidPassword() != null) {
				addr_info.put("sidPassword", item.getSidPassword());
			}
			if (item.getSepCode() != null) {
				addr_info.put("sepCode", item.getSepCode());
			}
			if (item.getPwdPassword() != null) {
				addr_info.put("pwdPassword", item.getPwdPassword());
			}
			if (item.getSubAddress() != null) {
				addr_info.put("subAddress", item.getSubAddress());
			}
			if (item.getUUI() != null) {
				addr_info.put("uui", item.getUUI());
			}
			if (item.getLine() != null) {
				addr_info.put("line", item.getLine().getValue());
			}
		}
		return addr_info;
	}

	/**
	 * Copies the mail address and direct-SMTP flag when they are non-null.
	 */
	private static Map<String, Object> createMailInfoMap(FaxAddressManualDestinationSetting item) {
		Map<String, Object> mail_info = new HashMap<String, Object>();
		if (item == null) {
			Logger.e(TAG, "return empty map.");
		} else {
			if (item.getMailAddress() != null) {
				mail_info.put("mailAddress", item.getMailAddress());
			}
			if (item.getDirectSmtp() != null) {
				mail_info.put("directSmtp", item.getDirectSmtp());
			}
		}
		return mail_info;
	}

	/**
	 * Same registration parameters for a recent-destination record, which carries no LDAP name.
	 */
	public static ParamSet createAddressbookRegistParam(
            GetRecentDestinationsResponseBody.RecentDestination item) {
        if (item == null) {
            throw new IllegalArgumentException("item must not be null.");
        }

        String kind = item.getDestinationKind();
        ParamSet param = new ParamSet();

        if (kind == null) {
            Logger.e(TAG, "return empty param.");
        } else if (kind.equals(DestinationKind.FAX.getValue())) {
            param.put("kind", kind);
            param.put("addressbookFaxAddressInfo", createAddressInfoMap(item));
        } else if (kind.equals(DestinationKind.IFAX.getValue())) {
            param.put("kind", kind);
            param.put("addressbookMailAddressInfo", createMailInfoMap(item));
        }

        return param;
    }

    /**
     * Only fax number, sub-address and line are available here; the line is copied as the record's
     * string, and a record without a fax block gives an empty map.
     */
    private static Map<String, Object> createAddressInfoMap(
            GetRecentDestinationsResponseBody.RecentDestination item) {
        Map<String, Object> addr_info = new HashMap<String, Object>();
        if (item == null) {
            Logger.e(TAG, "return empty map.");
        } else {
            GetRecentDestinationsResponseBody.Fax fax = item.getFax();
            if (fax == null) {
                Logger.e(TAG, "return empty map.");
            } else {
                if (fax.getFaxNumber() != null) {
                    addr_info.put("faxNumber", fax.getFaxNumber());
                }
                if (fax.getSubAddress() != null) {
                    addr_info.put("subAddress", fax.getSubAddress());
                }
                if (fax.getLine() != null) {
                    addr_info.put("line", fax.getLine());
                }
            }
        }
        return addr_info;
    }

    /**
     * A record without an IFAX block gives an empty map.
     */
    private static Map<String, Object> createMailInfoMap(
            GetRecentDestinationsResponseBody.RecentDestination item) {
        Map<String, Object> mail_info = new HashMap<String, Object>();
        if (item == null) {
            Logger.e(TAG, "return empty map.");
        } else {
            GetRecentDestinationsResponseBody.IFax ifax = item.getIFax();
            if (ifax == null) {
                Logger.e(TAG, "return empty map.");
            } else {
                if (ifax.getMailAddress() != null) {
                    mail_info.put("mailAddress", ifax.getMailAddress());
                }
                if (ifax.getDirectSmtp() != null) {
                    mail_info.put("directSmtp", ifax.getDirectSmtp());
                }
            }
        }
        return mail_info;
    }

	/**
	 * True only for a manual fax item on a non-IP line while the device allows re-entry (count
	 * above 0); a fax item must carry a line, since its value is read.
	 */
	public boolean isEnableReEnter(FaxAddressManualDestinationSetting item) {
		if ((item != null)
				&& DestinationKind.FAX.getValue().equals(item.getDestinationKind())
				&& !FaxAddressManualDestinationSetting.Line.isIpFax(item.getLine().getValue())
				&& (getReEnterCount() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Manual destinations taken from LDAP never allow re-entry: with a positive count the first
	 * check returns false, and with a zero count the second check fails. Address-book destinations
	 * are judged by the select-line string of their address-book setting.
	 */
	public boolean isEnableReEnterConfirm(FaxSendConfirmDestinationSetting item) {
		if (item != null) {
			if (item.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
				if (FaxUtils.isLdapDest(item)
						&& (getReEnterCount() > 0)) {
					return false;
				}
				if (DestinationKind.FAX.getValue().equals(item.getDestinationKind())
						&& !FaxAddressManualDestinationSetting.Line.isIpFax(item.getLine().getValue())
						&& (getReEnterCount() > 0)) {
					return true;
				}
			} else if (DestinationKind.FAX.getValue().equals(item.getAddressbookDestinationSetting().getDestinationKind())
						&& !FaxAddressManualDestinationSetting.Line.isIpFax(item.getAddressbookDestinationSetting().getSelectLine())
						&& (getReEnterCount() > 0)) {
				return true;
			}
		}
		return false;
	}

	public void setConfigurationinfo(boolean value) {
		mConfigurationinfo = value;
	}

	public boolean getConfigurationinfo() {
		return mConfigurationinfo;
	}

	/**
	 * One-shot test: the first call returns false and sets the flag, every later call returns
	 * true.
	 */
	public boolean isGetConfigurationinfo() {
		if (mIsGetConfigurationinfo) {
			return true;
		} else {
			mIsGetConfigurationinfo = true;
			return false;
		}
	}

	public void setALLDestinationSendConfirm(int dest) {
		mComformAddressCount = dest;
	}

	public int getALLDestinationSendConfirm() {
		return mComformAddressCount;
	}

	/**
	 * True when CLOUD is among the supported lines read at init.
	 */
	public boolean checkCloudFaxEnabeled() {
		return mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD);

	}

	public Integer getDestinationCountRunningJob() {
		Logger.d(TAG, "get DestinationCountRunningJob: " + mDestinationCountRunningJob);
		synchronized (mLock) {
			return mDestinationCountRunningJob;
		}
	}

	public void setDestinationCountRunningJob(Integer destinationCountRunningJob) {
		Logger.d(TAG, "set DestinationCountRunningJob: " + destinationCountRunningJob);
		synchronized (mLock) {
			mDestinationCountRunningJob = destinationCountRunningJob;
		}
	}

	/**
	 * Runs the lookup on the AsyncTask thread pool and then blocks in get(), so the caller waits
	 * for the whole lookup; returns null if the wait is interrupted or the task fails.
	 */
	public Map<String, Entry> getEntry(String entryId) {
		AsyncTask<String, Void, Map<String, Entry>> task = new AsyncTask<String, Void, Map<String, Entry>>() {

			@Override
			protected Map<String, Entry> doInBackground(String... params) {
				String entryId = params[0];
				Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
				Request request = new Request();
				RequestHeader header = new RequestHeader();
				header.put("X-Application-Id", SmartSDKApplication.getProductId());
				request.setHeader(header);
				Map<String, Entry> entryMap = new HashMap<String, Entry>();
				RequestQuery query = new RequestQuery();
				// Up to 60 attempts: an HTTP 503 waits one second and retries, while any other
				// error or an IOException stops and returns the map built so far, usually empty.
				for (int retry_count = 0; retry_count < 60; retry_count++) {
					query.clear();
					query.add("entryIds", entryId);
					request.setQuery(query);
					Response<GetEntryListResponseBody> response;
					try {
						Logger.d(TAG, "getEntry(" + query + ") ...");
						response = addressbook.getEntryList(request);
						Logger.d(TAG, "getEntry(" + query + ") done");
						EntryArray entryArray = response.getBody().getEntriesData();
						for (Entry entry : entryArray) {
							entryMap.put(entry.getEntryId(), entry);
						}
						break;
					} catch (InvalidResponseException e) {
						if (e.getStatusCode() == 503) {
							if (retry_count < 60) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException ex) {
									// don't use.
								}
								continue;
							}
							break;
						} else {
							break;
						}
					} catch (IOException e) {
						break;
					}
				}
				return entryMap;
			}

		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entryId);
		Map<String, Entry> map = null;
		try {
			map = task.get();
		} catch (InterruptedException | ExecutionException e1) {
			// Do nothing.
		}
		return map;
	}

	/**
	 * Builds and returns a new DestinationSetting from a stored map without touching mDestSetting;
	 * unlike updateSettingData it applies no use or broadcast limit, ignores the scalar keys,
	 * drops rejected items silently and does not write the fetched entries back as a cache. A null
	 * map gives null, and the map must hold KEY_DESTINATION_SETTING.
	 */
	public DestinationSetting loadDestinationSettingData(Map<String, Object> destSetting, final Cancellable cancel,
			final SmartAppModeSave.PersonalizationServiceError psError) {
		Logger.i(TAG, "updateSettingData start");

		DestinationSetting retDestinationSetting = new DestinationSetting();

		if (destSetting == null) {
			retDestinationSetting = null;
		} else {
			if (cancel == null) {
				throw new NullPointerException("cancel is null.");
			}

			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) destSetting.get(KEY_DESTINATION_SETTING);
			@SuppressWarnings("unchecked")
			Map<String, Entry> entryMap = (Map<String, Entry>) destSetting.get(KEY_ENTRIES_CACHE);
			if (entryMap == null) {
				List<String> entryIdList = new ArrayList<String>();
				for (Map<String, Object> values : list) {
					if (values.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> setting = (Map<String, Object>) values.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
						String entryId = (String) setting.get(KEY_ENTRY_ID);
						entryIdList.add(entryId);
					}
				}
				entryMap = getEntryList(entryIdList, false, cancel, psError);
			}

			for (Map<String, Object> values : list) {
				DestinationSettingItem item = null;
				if (values.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> setting = (Map<String, Object>) values.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
					item = updateAddressbookDestinationSetting(setting, entryMap);
					if (item == null) {
						continue;
					}
				} else if (values.containsKey(KEY_MANUAL_DESTINATION_SETTING)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> setting = (Map<String, Object>) values.get(KEY_MANUAL_DESTINATION_SETTING);
					item = updateManualDestinationSetting(setting);
					if (item == null) {
						continue;
					}
				} else {
					Logger.e(TAG, "Not supported destination type");
					continue;
				}
				retDestinationSetting.add(item);

			}
		}
		return retDestinationSetting;
	}

	/**
	 * Inner class so it can reach mJobSettingDataHolder; each successful add or remove and every
	 * clear hands this list to the job holder's ExclusiveSetting, while construction alone does
	 * not.
	 */
	class DestinationSettingContainer extends DestinationSetting {
		public DestinationSettingContainer() {
			super();
		}

		public DestinationSettingContainer(DestinationSetting destSetting) {
			super(destSetting.getItems());
		}

		@Override
		public boolean add(DestinationSettingItem info) {
			// Notifies only when the list actually changed.
			boolean ret = super.add(info);
			if (ret) {
				ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
				ex.set(this);
			}
			return ret;
		}

		@Override
		public DestinationSettingItem remove(int index) {
			DestinationSettingItem item = super.remove(index);
			if (item != null) {
				ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
				ex.set(this);
			}
			return item;
		}

		@Override
		public boolean remove(DestinationSettingItem info) {
			boolean ret = super.remove(info);
			if (ret) {
				ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
				ex.set(this);
			}
			return ret;
		}

		@Override
		public void clear() {
			// clear notifies even when the list was already empty.
			super.clear();
			ExclusiveSetting ex = mJobSettingDataHolder.getExclusiveSetting();
			ex.set(this);
		}
	}
}
