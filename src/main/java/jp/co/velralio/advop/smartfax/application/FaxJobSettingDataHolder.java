/*
 * Keeps the scan-and-send settings of a fax job in three tiers: factory values fixed in code,
 * defaults persisted in SharedPreferences, and the selection for the current job, next to the
 * lists of values the FaxService reports as supported. init must run first: it loads the supported
 * lists, initializes the sub holders for fax, e-mail, destination and stored-file settings, builds
 * the panel layout list, and only then derives defaults and selections. Selected values flow out
 * into a FaxRequestAttributeSet through applyToRequestAttributeSet and changeRequestAttributeSet,
 * and in and out as maps through updateSettingData, createSettingData and the export and import
 * methods. Static tables map attribute values to string and image resource ids for the UI, and
 * changes to job mode, side, preview, start-from and send-later are mirrored into an
 * ExclusiveSetting.
 */
package jp.co.velralio.advop.smartfax.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoCorrectJobSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.CommunicationResultReport;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxHeaderPrint;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.PrintStoredFileSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.SendLater;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StandardMessage;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.MaxLengthElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * A holder data class for settings feedback.
 */
@SuppressLint("UseSparseArrays")
public class FaxJobSettingDataHolder extends JobSettingDataHolder {
	private static final String TAG = "SF:AP:FaxJobStDtHldr";

	/**
	 * Each KEY_ string below names one setting in three places: the SharedPreferences entries
	 * written by setPreference and read by initDefaultSetting, the maps exchanged by
	 * updateSettingData and createSettingData, and the export and import maps. The DEFAULT_
	 * constants are read only by the constructor, to seed the selection before init replaces it.
	 */
	public static final String KEY_JOB_MODE = "jobMode";
	private static final JobMode DEFAULT_JOB_MODE = JobMode.SCAN_AND_SEND;

	public static final String KEY_ORIGINAL_SIZE = "originalSize";
	private static final OriginalSize DEFAULT_ORIGINAL_SIZE = OriginalSize.AUTO;

	public static final String KEY_ORIGINAL_SIDE = "originalSide";
	private static final OriginalSide DEFAULT_ORIGINAL_SIDE = OriginalSide.ONE_SIDE;

	public static final String KEY_ORIGINAL_TYPE = "originalType";
	private static final OriginalType DEFAULT_ORIGINAL_TYPE = OriginalType.TEXT;

	public static final String KEY_ORIGINAL_ORIENTATION = "originalOrientation";
	private static final OriginalOrientation DEFAULT_ORIGINAL_ORIENTATION = OriginalOrientation.READABLE;

	public static final String KEY_ORIGINAL_PREVIEW = "originalPreview";
	private static final OriginalPreview DEFAULT_ORIGINAL_PREVIEW = OriginalPreview.OFF;

	public static final String KEY_SCAN_STAMP = "scanStamp";
	private static final ScanStamp DEFAULT_SCAN_STAMP = ScanStamp.OFF;

	public static final String KEY_START_FROM = "startFrom";
	private static final StartFrom DEFAULT_START_FROM = StartFrom.OFF;

	public static final String KEY_FAX_RESOLUTION = "faxResolution";
	private static final FaxResolution DEFAULT_RESOLUTION = FaxResolution.STANDARD;

	public static final String KEY_AUTO_DENSITY = "autoDensity";
	private static final AutoDensity DEFAULT_AUTO_DENSITY = AutoDensity.ON;

	public static final String KEY_MANUAL_DENSITY = "manualDensity";
	private static final Integer DEFAULT_MANUAL_DENSITY_VALUE = 0;

	/**
	 * These keys carry nested maps rather than single values: the fax and e-mail maps go to their
	 * sub holders in both update and import, while the destination map appears only in export and
	 * import.
	 */
	public static final String KEY_FAX_SETTING = "faxSetting";
	public static final String KEY_EMAIL_SETTING = "emailSetting";
	public static final String KEY_DESTINATION_SETTING = "destinationSetting";

	/**
	 * Label resource id for each original size, used for the selected-size text and the
	 * supported-size text table. Portrait and landscape forms of the same paper share one label,
	 * so the text alone does not tell them apart; the size image table further down does.
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_ID_TABLE;

	static {
		Map<OriginalSize, Integer> idTable = new HashMap<OriginalSize, Integer>();
		idTable.put(OriginalSize.AUTO, R.string.txid_fax_txsetting_btn_org_size_auto_same_sizes);
		idTable.put(OriginalSize.MIXED, R.string.txid_fax_txsetting_btn_org_size_auto_mixed_sizes);

		idTable.put(OriginalSize.ISO_A4, R.string.txid_fax_txsetting_btn_a4);
		idTable.put(OriginalSize.ISO_A4_LANDSCAPE, R.string.txid_fax_txsetting_btn_a4);

		idTable.put(OriginalSize.ISO_A3, R.string.txid_fax_txsetting_btn_a3);
		idTable.put(OriginalSize.ISO_A3_LANDSCAPE, R.string.txid_fax_txsetting_btn_a3);

		idTable.put(OriginalSize.JIS_B4, R.string.txid_fax_txsetting_btn_b4);
		idTable.put(OriginalSize.JIS_B4_LANDSCAPE, R.string.txid_fax_txsetting_btn_b4);

		idTable.put(OriginalSize.NA_LETTER, R.string.txid_fax_txsetting_btn_8_5x11);
		idTable.put(OriginalSize.NA_LETTER_LANDSCAPE, R.string.txid_fax_txsetting_btn_8_5x11);

		idTable.put(OriginalSize.MEXICO_OFICIO, R.string.txid_fax_txsetting_btn_8_5x13_4);
		idTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.string.txid_fax_txsetting_btn_8_5x13_4);

		idTable.put(OriginalSize.NA_LEGAL, R.string.txid_fax_txsetting_btn_8_5x14);
		idTable.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.string.txid_fax_txsetting_btn_8_5x14);

		idTable.put(OriginalSize.SIZE_11x17, R.string.txid_fax_txsetting_btn_11x17);
		idTable.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.string.txid_fax_txsetting_btn_11x17);

		idTable.put(OriginalSize.USER1, R.string.txid_fax_txsetting_btn_custom_size1);
		idTable.put(OriginalSize.USER2, R.string.txid_fax_txsetting_btn_custom_size2);

		idTable.put(OriginalSize.ISO_A2_LANDSCAPE, R.string.txid_fax_txsetting_btn_a2);
		idTable.put(OriginalSize.JIS_B3_LANDSCAPE, R.string.txid_fax_txsetting_btn_b3);

		idTable.put(OriginalSize.SRA3_LANDSCAPE, R.string.txid_fax_txsetting_btn_a3_nobi);
		idTable.put(OriginalSize.C_LANDSCAPE, R.string.txid_fax_txsetting_btn_17x22);

		ORIGINAL_SIZE_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * Label ids for original type; USER1 and USER2 have separate labels even though they share one
	 * icon in the image table.
	 */
	private static final Map<OriginalType, Integer> ORIGINAL_TYPE_ID_TABLE;

	static {
		Map<OriginalType, Integer> idTable = new HashMap<OriginalType, Integer>();
		idTable.put(OriginalType.TEXT, R.string.txid_fax_txsetting_feed_text);
		idTable.put(OriginalType.TEXT_LINEART, R.string.txid_fax_txsetting_feed_text_lineart);
		idTable.put(OriginalType.TEXT_PHOTO, R.string.txid_fax_txsetting_feed_text_photo);
		idTable.put(OriginalType.PHOTO, R.string.txid_fax_txsetting_feed_photo);
		idTable.put(OriginalType.USER1, R.string.txid_fax_txsetting_feed_custom1);
		idTable.put(OriginalType.USER2, R.string.txid_fax_txsetting_feed_custom2);
		ORIGINAL_TYPE_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	private static final Map<OriginalOrientation, Integer> ORIGINAL_ORIENTATION_ID_TABLE;

	static {
		Map<OriginalOrientation, Integer> idTable = new HashMap<OriginalOrientation, Integer>();
		idTable.put(OriginalOrientation.READABLE,
				R.string.txid_scmn_boxbtn_feed_readable);
		idTable.put(OriginalOrientation.UNREADABLE,
				R.string.txid_scmn_boxbtn_feed_unreadable);
		ORIGINAL_ORIENTATION_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * Resolution labels used by getSelectedResolutionText, getSelectedResolutionId and the
	 * supported-resolution text table.
	 */
	private static final Map<FaxResolution, Integer> RESOLUTION_ID_TABLE;

	static {
		Map<FaxResolution, Integer> idTable = new HashMap<FaxResolution, Integer>();
		idTable.put(FaxResolution.STANDARD, R.string.txid_fax_sidebar_feed_standard);
		idTable.put(FaxResolution.DETAIL, R.string.txid_fax_sidebar_feed_detail);
		idTable.put(FaxResolution.SUPER_FINE, R.string.txid_fax_sidebar_feed_super_fine);
		RESOLUTION_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * A second set of resolution labels, returned only through getSelectedResolutionFeedId.
	 */
	private static final Map<FaxResolution, Integer> RESOLUTION_ID_TABLE_FEED;

	static {
		Map<FaxResolution, Integer> idTable = new HashMap<FaxResolution, Integer>();
		idTable.put(FaxResolution.STANDARD, R.string.txid_fax_txsetting_feed_standard);
		idTable.put(FaxResolution.DETAIL, R.string.txid_fax_txsetting_feed_detail);
		idTable.put(FaxResolution.SUPER_FINE, R.string.txid_fax_txsetting_feed_superfine);
		RESOLUTION_ID_TABLE_FEED = Collections.unmodifiableMap(idTable);
	}

	/**
	 * Start-from labels: OFF has its own text, and the first-sheet and second-sheet forms of each
	 * large size share one label.
	 */
	private static final Map<StartFrom, Integer> ORIGINAL_START_FROM_FEEDBACK_TABLE;

	static {
		Map<StartFrom, Integer> feedbackIdTable = new HashMap<StartFrom, Integer>();
		feedbackIdTable.put(StartFrom.OFF, R.string.txid_scmn_f_unset_shinai);
		feedbackIdTable.put(StartFrom.A2_1ST_SHEET, R.string.txid_fax_largesize_btn_a2);
		feedbackIdTable.put(StartFrom.A2_2ND_SHEET, R.string.txid_fax_largesize_btn_a2);
		feedbackIdTable.put(StartFrom.B3_1ST_SHEET, R.string.txid_fax_largesize_btn_b3);
		feedbackIdTable.put(StartFrom.B3_2ND_SHEET, R.string.txid_fax_largesize_btn_b3);
		ORIGINAL_START_FROM_FEEDBACK_TABLE = Collections.unmodifiableMap(feedbackIdTable);
	}

	/**
	 * Extra text only for the two second-sheet forms, so
	 * getSelectedStartFromfeedbackTextSecondFrom gives "" for OFF and for the first-sheet forms
	 * because getText turns a missing id into "".
	 */
	private static final Map<StartFrom, Integer> ORIGINAL_START_FROM_FEEDBACK_SECOND_FROM_TABLE;

	static {
		Map<StartFrom, Integer> feedbackSecondFormTable = new HashMap<StartFrom, Integer>();
		feedbackSecondFormTable.put(StartFrom.A2_2ND_SHEET, R.string.txid_fax_largesize_btn_from_2nd_page);
		feedbackSecondFormTable.put(StartFrom.B3_2ND_SHEET, R.string.txid_fax_largesize_btn_from_2nd_page);
		ORIGINAL_START_FROM_FEEDBACK_SECOND_FROM_TABLE = Collections.unmodifiableMap(feedbackSecondFormTable);
	}

	/**
	 * Unit tag stored as the third element of each user-size entry; getSupportedValues keeps
	 * UNIT_INCH only when the service reports exactly that string and stores UNIT_MM for anything
	 * else.
	 */
	public static final String UNIT_MM = "mm";
	public static final String UNIT_INCH = "inch";

	/**
	 * Icon per original type; USER1 and USER2 share the same icon.
	 */
	private static final Map<OriginalType, Integer> ORIGINAL_TYPE_IMG_ID_TABLE;

	static {
		Map<OriginalType, Integer> idTable = new HashMap<OriginalType, Integer>();
		idTable.put(OriginalType.TEXT, R.raw.icon_value_originaltype_01);
		idTable.put(OriginalType.TEXT_LINEART, R.raw.icon_value_originaltype_02);
		idTable.put(OriginalType.TEXT_PHOTO, R.raw.icon_value_originaltype_03);
		idTable.put(OriginalType.PHOTO, R.raw.icon_value_originaltype_04);
		idTable.put(OriginalType.USER1, R.raw.icon_value_originaltype_11);
		idTable.put(OriginalType.USER2, R.raw.icon_value_originaltype_11);
		ORIGINAL_TYPE_IMG_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	private static final Map<FaxResolution, Integer> RESOLUTION_IMG_ID_TABLE;

	static {
		Map<FaxResolution, Integer> idTable = new HashMap<FaxResolution, Integer>();
		idTable.put(FaxResolution.STANDARD, R.raw.icon_value_resolution_fax03);
		idTable.put(FaxResolution.DETAIL, R.raw.icon_value_resolution_fax02);
		idTable.put(FaxResolution.SUPER_FINE, R.raw.icon_value_resolution_fax01);
		RESOLUTION_IMG_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * Size icons only distinguish portrait from landscape. AUTO, MIXED, USER1 and USER2 have no
	 * entry, so getSelectedOriginalSizeImg returns null for them.
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_IMG_ID_TABLE;

	static {
		Map<OriginalSize, Integer> idTable = new HashMap<OriginalSize, Integer>();
		idTable.put(OriginalSize.ISO_A4, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.ISO_A4_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.ISO_A3, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.ISO_A3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.JIS_B4, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.JIS_B4_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.NA_LETTER, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.NA_LETTER_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.MEXICO_OFICIO, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.NA_LEGAL, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.SIZE_11x17, R.raw.icon_paperorient_orijinalport);
		idTable.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.ISO_A2_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
		idTable.put(OriginalSize.JIS_B3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		idTable.put(OriginalSize.SRA3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
		idTable.put(OriginalSize.C_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

		ORIGINAL_SIZE_IMG_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * Side icons: each _SECOND variant reuses the icon of its first-side form, so the picture does
	 * not show which side scanning starts from; isOriginalSideScanFromFirst carries that instead.
	 */
	private static final Map<OriginalSide, Integer> ORIGINAL_SIDE_IMG_ID_TABLE;

	static {
		Map<OriginalSide, Integer> idTable = new HashMap<OriginalSide, Integer>();
		idTable.put(OriginalSide.ONE_SIDE, R.raw.icon_value_paper_duplex01);
		idTable.put(OriginalSide.TOP_TO_TOP, R.raw.icon_value_paper_duplex02);
		idTable.put(OriginalSide.TOP_TO_TOP_SECOND, R.raw.icon_value_paper_duplex02);
		idTable.put(OriginalSide.TOP_TO_BOTTOM, R.raw.icon_value_paper_duplex03);
		idTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND, R.raw.icon_value_paper_duplex03);
		ORIGINAL_SIDE_IMG_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	private static final Map<OriginalOrientation, Integer> ORIGINAL_ORIENTATION_IMG_ID_TABLE;

	static {
		Map<OriginalOrientation, Integer> idTable = new HashMap<OriginalOrientation, Integer>();
		idTable.put(OriginalOrientation.READABLE, R.raw.icon_value_readable_01);
		idTable.put(OriginalOrientation.UNREADABLE, R.raw.icon_value_readable_02);
		ORIGINAL_ORIENTATION_IMG_ID_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * OFF has no entry here, so getSelectedStartFromImg returns null while start-from is off.
	 */
	private static final Map<StartFrom, Integer> ORIGINAL_START_FROM_IMG_TABLE;

	static {
		Map<StartFrom, Integer> idTable = new HashMap<StartFrom, Integer>();
		idTable.put(StartFrom.A2_1ST_SHEET, R.raw.icon_paperorient_oriinalland);
		idTable.put(StartFrom.A2_2ND_SHEET, R.raw.icon_paperorient_oriinalland);
		idTable.put(StartFrom.B3_1ST_SHEET, R.raw.icon_paperorient_oriinalland);
		idTable.put(StartFrom.B3_2ND_SHEET, R.raw.icon_paperorient_oriinalland);
		ORIGINAL_START_FROM_IMG_TABLE = Collections.unmodifiableMap(idTable);
	}

	/**
	 * The two-sided side values; setSupportedIconLayoutInfo marks the original-side panel
	 * supported only when the service offers at least one of them.
	 */
	static final Set<OriginalSide> TWO_SIDE_ORIGINAL_SIDE_SET = EnumSet
			.of(OriginalSide.TOP_TO_TOP, OriginalSide.TOP_TO_TOP_SECOND, OriginalSide.TOP_TO_BOTTOM,
					OriginalSide.TOP_TO_BOTTOM_SECOND);

	/**
	 * Guards the selected, default, factory-orientation and supported fields. Java monitors are
	 * reentrant, so the public setters called from updateSettingData while it already holds this
	 * lock do not block.
	 */
	private final Object mLock = new Object();

	/**
	 * Defaults are what a new job starts from: loaded from SharedPreferences by
	 * initDefaultSetting, accepted only if still supported, copied into the selection by
	 * initSelectedSetting, and written back by setPreference.
	 */
	private AutoDensity mDefAutoDensity;
	private JobMode mDefJobMode;
	private Integer mDefManualDensityValue;
	private OriginalOrientation mDefOriginalOrientation;
	private OriginalPreview mDefOriginalPreview;
	private OriginalSide mDefOriginalSide;
	private OriginalSize mDefOriginalSize;
	private OriginalType mDefOriginalType;
	private FaxResolution mDefResolution;
	private ScanStamp mDefScanStamp;
	private StartFrom mDefStartFrom;
	/**
	 * The factory panel list is built by setFctIconLayoutInfoList and reordered by
	 * fillSupportedIconLayoutInfo; the user list is the arrangement shown to the user, whose
	 * supported flags setUserCustomize forces to match the factory list.
	 */
	private List<IconLayoutInfo> mFctIconLayoutInfoList;
	private List<IconLayoutInfo> mIconLayoutInfoList;

	/**
	 * Stored-file entries queued by addPrintStoredFileInfo; while it is null
	 * applyToRequestAttributeSet adds no PrintStoredFileSetting.
	 */
	List<String> mSelectedPrintStoredFileInfo;

	/**
	 * The constructor replaces these nulls with empty collections, and the setSupported methods
	 * only clear and refill them, so after construction they are never null and keep their
	 * identity.
	 */
	private List<AutoCorrectJobSetting> mSupportedAutoCorrectJobSettingList = null;
	private List<JobMode> mSupportedJobModeList = null;
	private List<OriginalSize> mSupportedOriginalSizeList = null;
	/**
	 * Keyed by user-size id; each value is a three-element array of sizeY, sizeX and unit tag,
	 * filled in getSupportedValues.
	 */
	private HashMap<String, String[]> mSupportedOriginalUserSizeList = null;
	private List<ScanStamp> mSupportedScanStampList = null;
	private List<OriginalSide> mSupportedOriginalSideList = null;
	private List<OriginalOrientation> mSupportedOriginalOrientationList = null;
	private List<OriginalPreview> mSupportedOriginalPreviewList = null;
	private List<OriginalType> mSupportedOriginalTypeList = null;
	private List<StartFrom> mSupportedStartFromList = null;
	private List<FaxResolution> mSupportedResolutionList = null;
	private List<AutoDensity> mSupportedAutoDensityList = null;
	private List<Integer> mSupportedManualDensityValueList = null;

	private boolean mFastboot = false;
	/**
	 * Factory values are the fallback when a saved or imported value is missing or unsupported.
	 * Only the orientation changes at run time, in initFactorySetting; the others stay as written
	 * here.
	 */
	private JobMode mFctJobMode = JobMode.SCAN_AND_SEND;
	private OriginalSize mFctOriginalSize = OriginalSize.AUTO;
	private OriginalSide mFctOriginalSide = OriginalSide.ONE_SIDE;
	private OriginalType mFctOriginalType = OriginalType.TEXT;
	private OriginalOrientation mFctOriginalOrientation = OriginalOrientation.READABLE;
	private OriginalPreview mFctOriginalPreview = OriginalPreview.OFF;
	private ScanStamp mFctScanStamp = ScanStamp.OFF;
	private StartFrom mFctStartFrom = StartFrom.OFF;
	private FaxResolution mFctResolution = FaxResolution.STANDARD;
	private AutoDensity mFctAutoDensity = AutoDensity.ON;
	private Integer mFctManualDensityValue = 0;

	/**
	 * Selection for the current job, seeded from the DEFAULT_ constants in the constructor,
	 * replaced by the defaults in initSelectedSetting and revisited by fixedSelectedSetting.
	 */
	private JobMode mSelectedJobMode;
	private OriginalSize mSelectedOriginalSize;
	private OriginalSide mSelectedOriginalSide;
	private OriginalType mSelectedOriginalType;
	private OriginalOrientation mSelectedOriginalOrientation;
	private OriginalPreview mSelectedOriginalPreview;
	private ScanStamp mSelectedScanStamp;
	private StartFrom mSelectedStartFrom;
	private FaxResolution mSelectedResolution;
	private AutoDensity mSelectedAutoDensity;
	private Integer mSelectedManualDensityValue;

	private SmartFaxApplication mApplication = null;
	/**
	 * False only when the side is TOP_TO_TOP_SECOND or TOP_TO_BOTTOM_SECOND. It is recomputed by
	 * the default, reset, side-update and import paths, and can be overridden through
	 * setIsOriginalSideScanFromFirst; setSelectedOriginalSide leaves it unchanged.
	 */
	private boolean isOriginalSideScanFromFirst = false;

	/**
	 * Sub holders created by the constructor; the fax and destination holders and the exclusive
	 * setting receive this object.
	 */
	FaxEmailSettingDataHolder mFaxEmailSettingDataHolder;
	FaxSettingDataHolder mFaxSettingDataHolder;
	FaxDestinationSettingDataHolder mDestinationSettingDataHolder;
	FaxPrintStoredFileSettingDataHolder mFaxPrintStoredFileSettingDataHolder;
	ExclusiveSetting mExclusiveSetting;

	/**
	 * Error attribute name and extra information kept for other components; this class only stores
	 * and returns them under the lock.
	 */
	private String mFaxLinkError = null;
	private Map<String, String> mFaxLinkErrorAddInfo = null;

	/**
	 * Default SharedPreferences shared by the defaults, the clear-address flag and the JSON panel
	 * order saved under KEY_PREFERENCE_ICON_ORDER_COMMON.
	 */
	private SharedPreferences mPref;
	private static final String KEY_PREFERENCE_ICON_ORDER_COMMON = "PreferenceIconOrderCommon";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public FaxJobSettingDataHolder(Context context, SmartFaxApplication application) {
		mApplication = application;

		// The application's default preferences are used, so these keys share one file with
		// anything else stored there.
		mPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Seeding the selection here means the getters return non-null values even before init has
		// run.
		mSelectedJobMode = DEFAULT_JOB_MODE;
		mSelectedOriginalSize = DEFAULT_ORIGINAL_SIZE;
		mSelectedOriginalSide = DEFAULT_ORIGINAL_SIDE;
		mSelectedOriginalType = DEFAULT_ORIGINAL_TYPE;
		mSelectedOriginalOrientation = DEFAULT_ORIGINAL_ORIENTATION;
		mSelectedOriginalPreview = DEFAULT_ORIGINAL_PREVIEW;
		mSelectedScanStamp = DEFAULT_SCAN_STAMP;
		mSelectedStartFrom = DEFAULT_START_FROM;
		mSelectedResolution = DEFAULT_RESOLUTION;
		mSelectedAutoDensity = DEFAULT_AUTO_DENSITY;
		mSelectedManualDensityValue = DEFAULT_MANUAL_DENSITY_VALUE;

		// Supported lists start empty, so isA3Machine is false and every supported text table is
		// empty until init loads the service's values.
		mSupportedAutoCorrectJobSettingList = new ArrayList<AutoCorrectJobSetting>();
		mSupportedJobModeList = new ArrayList<JobMode>();
		mSupportedOriginalSizeList = new ArrayList<OriginalSize>();
		mSupportedOriginalSideList = new ArrayList<OriginalSide>();
		mSupportedOriginalTypeList = new ArrayList<OriginalType>();
		mSupportedOriginalOrientationList = new ArrayList<OriginalOrientation>();
		mSupportedOriginalPreviewList = new ArrayList<OriginalPreview>();
		mSupportedScanStampList = new ArrayList<ScanStamp>();
		mSupportedStartFromList = new ArrayList<StartFrom>();
		mSupportedResolutionList = new ArrayList<FaxResolution>();
		mSupportedAutoDensityList = new ArrayList<AutoDensity>();
		mSupportedManualDensityValueList = new ArrayList<Integer>();
		mSupportedOriginalUserSizeList = new HashMap<String, String[]>();

		// Sub holders are created here but not initialized; their init and reInit are called from
		// this holder's init and reInit.
		mFaxEmailSettingDataHolder = new FaxEmailSettingDataHolder(context, mApplication);
		mFaxSettingDataHolder = new FaxSettingDataHolder(this, context, mApplication);
		mDestinationSettingDataHolder = new FaxDestinationSettingDataHolder(this, context, mApplication);
		mFaxPrintStoredFileSettingDataHolder = new FaxPrintStoredFileSettingDataHolder(context, mApplication);
		mExclusiveSetting = new ExclusiveSetting(this);
	}

	/**
	 * Save AutoCorrectJobSetting class list.
	 * 
	 * @param autoCorrectJobSettingList
	 */
	private void setSupportedAutoCorrectJobSettingList(List<AutoCorrectJobSetting> autoCorrectJobSettingList) {
		// Clearing and refilling keeps the same list object; a null argument leaves the list empty
		// rather than null. The other supported-list setters follow the same pattern.
		synchronized (mLock) {
			mSupportedAutoCorrectJobSettingList.clear();
			if (autoCorrectJobSettingList != null) {
				mSupportedAutoCorrectJobSettingList.addAll(autoCorrectJobSettingList);
			}
		}
	}

	/**
	 * Save JobMode class list.
	 * 
	 * @param jobModeList
	 */
	private void setSupportedJobModeList(List<JobMode> jobModeList) {
		synchronized (mLock) {
			mSupportedJobModeList.clear();
			if (jobModeList != null) {
				mSupportedJobModeList.addAll(jobModeList);
			}
		}
	}

	/**
	 * Save OriginalSize class list.
	 * 
	 * @param originalSizeList
	 */
	private void setSupportedOriginalSizeList(List<OriginalSize> originalSizeList) {
		synchronized (mLock) {
			mSupportedOriginalSizeList.clear();
			if (originalSizeList != null) {
				mSupportedOriginalSizeList.addAll(originalSizeList);
			}
		}
	}

	/**
	 * Save OriginalSide class list.
	 * 
	 * @param originalSideList
	 */
	private void setSupportedOriginalSideList(List<OriginalSide> originalSideList) {
		synchronized (mLock) {
			mSupportedOriginalSideList.clear();
			if (originalSideList != null) {
				mSupportedOriginalSideList.addAll(originalSideList);
			}
		}
	}

	/**
	 * Save OriginalType class list.
	 * 
	 * @param originalTypeList
	 */
	private void setSupportedOriginalTypeList(List<OriginalType> originalTypeList) {
		synchronized (mLock) {
			mSupportedOriginalTypeList.clear();
			if (originalTypeList != null) {
				mSupportedOriginalTypeList.addAll(originalTypeList);
			}
		}
	}

	/**
	 * Save OriginalOrientation class list.
	 * 
	 * @param originalOrientationList
	 */
	private void setSupportedOriginalOrientationList(List<OriginalOrientation> originalOrientationList) {
		synchronized (mLock) {
			mSupportedOriginalOrientationList.clear();
			if (originalOrientationList != null) {
				mSupportedOriginalOrientationList.addAll(originalOrientationList);
			}
		}
	}

	/**
	 * Save OriginalPreview class list.
	 * 
	 * @param originalPreviewList
	 */
	private void setSupportedOriginalPreviewList(List<OriginalPreview> originalPreviewList) {
		synchronized (mLock) {
			mSupportedOriginalPreviewList.clear();
			if (originalPreviewList != null) {
				mSupportedOriginalPreviewList.addAll(originalPreviewList);
			}
		}
	}

	/**
	 * Save ScanStamp class list.
	 * 
	 * @param scanStampList
	 */
	private void setSupportedScanStampList(List<ScanStamp> scanStampList) {
		synchronized (mLock) {
			mSupportedScanStampList.clear();
			if (scanStampList != null) {
				mSupportedScanStampList.addAll(scanStampList);
			}
		}
	}

	/**
	 * Save StartFrom class list.
	 * 
	 * @param startFromList
	 */
	private void setSupportedStartFromList(List<StartFrom> startFromList) {
		synchronized (mLock) {
			mSupportedStartFromList.clear();
			if (startFromList != null) {
				mSupportedStartFromList.addAll(startFromList);
			}
		}
	}

	/**
	 * Save FaxResolution class list.
	 * 
	 * @param originalResolutionList
	 */
	private void setSupportedResolutionList(List<FaxResolution> originalResolutionList) {
		synchronized (mLock) {
			mSupportedResolutionList.clear();
			if (originalResolutionList != null) {
				mSupportedResolutionList.addAll(originalResolutionList);
			}
		}
	}

	/**
	 * Save AutoDensity class list.
	 * 
	 * @param autoDensityList
	 */
	private void setSupportedAutoDensityList(List<AutoDensity> autoDensityList) {
		synchronized (mLock) {
			mSupportedAutoDensityList.clear();
			if (autoDensityList != null) {
				mSupportedAutoDensityList.addAll(autoDensityList);
			}
		}
	}

	/**
	 * Save Manual Density Value List
	 * 
	 * @param manualDensityList
	 */
	private void setSupportedManualDensityValueList(List<Integer> manualDensityList) {
		synchronized (mLock) {
			mSupportedManualDensityValueList.clear();
			if (manualDensityList != null) {
				// The incoming list is already the expanded range built in getSupportedValues, not
				// the raw minimum and maximum.
				mSupportedManualDensityValueList.addAll(manualDensityList);
			}
		}
	}

	/**
	 * Get attribute from supported list
	 * 
	 * @param attrList
	 * @param data
	 * @param fctAttr
	 * @return matching attribute, or fctAttr if none matches
	 */
	private <T> T getDefaultSetting(List<T> attrList, String data, T fctAttr) {
		// Matches a saved preference string against each supported attribute's value, cast to
		// String, and returns the first match. A null saved string, a null or empty list, or no
		// match yields the factory value; for example a saved size the service no longer offers
		// gives the factory AUTO.
		if ((attrList != null) && (data != null) && !attrList.isEmpty()) {
			for (T attr : attrList) {
				String value = (String) ((FaxRequestAttribute) attr).getValue();
				if (value.equals(data)) {
					return attr;
				}
			}
		}
		return fctAttr;
	}
	private <T> T getDefaultSetting(List<T> attrList, boolean data, T fctAttr) {
		// Same search for attributes whose value is a Boolean. The saved boolean was already read
		// with the factory value as its fallback, so a missing preference picks the supported
		// attribute equal to the factory setting.
		if ((attrList != null) && (attrList.isEmpty() == false)) {
			for (T attr : attrList) {
				Boolean value = (Boolean)((FaxRequestAttribute)attr).getValue();
				if (value.booleanValue() == data) {
					return attr;
				}
			}
		}
		return fctAttr;
	}
	private Integer getDefaultSetting(List<Integer> attrList, int data, Integer fctAttr) {
		// Plain integer membership test: returns the matching list element, else the factory
		// value. With a supported range of -3 to 3 and a saved 5, the factory 0 is returned.
		if ((attrList != null) && (attrList.isEmpty() == false)) {
			for (Integer attr : attrList) {
				Integer value = attr;
				if (value.intValue() == data) {
					fctAttr = attr;
					return fctAttr;
				}
			}
		}
		return fctAttr;
	}

	/**
	 * Initialize factory setting.
	 */
	private void initFactorySetting(FaxService service) {
		synchronized (mLock) {
			// The factory orientation follows the machine class: READABLE when any A3 size is
			// supported, otherwise UNREADABLE. It depends on the size list already loaded, which
			// is why init calls this after getSupportedValues.
			if (isA3Machine()) {
				mFctOriginalOrientation = OriginalOrientation.READABLE;
			} else {
				mFctOriginalOrientation = OriginalOrientation.UNREADABLE;
			}
		}
	}

	/**
	 * Judge A3 Machine
	 * 
	 * @return true:A3 machine false:A4 machine
	 */
	private boolean isA3Machine() {
		synchronized (mLock) {
			// Reads the cached supported sizes, so it answers false until getSupportedValues has
			// filled them; init and reInit pass the result to the fax setting holder.
			if (mSupportedOriginalSizeList.contains(OriginalSize.ISO_A3)
					|| mSupportedOriginalSizeList.contains(OriginalSize.ISO_A3_LANDSCAPE)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Initialize default setting from the saved preferences
	 */
	private void initDefaultSetting() {
		synchronized (mLock) {
			// String preferences default to null so that getDefaultSetting falls back to the
			// factory value; booleans and the density use the factory value directly as their
			// fallback.
			String mode = mPref.getString(KEY_JOB_MODE, null);
			String size = mPref.getString(KEY_ORIGINAL_SIZE, null);
			String side = mPref.getString(KEY_ORIGINAL_SIDE, null);
			String type = mPref.getString(KEY_ORIGINAL_TYPE, null);
			String orientation = mPref.getString(KEY_ORIGINAL_ORIENTATION, null);
			boolean preview = mPref.getBoolean(KEY_ORIGINAL_PREVIEW, (Boolean)mFctOriginalPreview.getValue());
			boolean stamp = mPref.getBoolean(KEY_SCAN_STAMP, (Boolean)mFctScanStamp.getValue());
			String startFrom = mPref.getString(KEY_START_FROM, null);
			String resolution = mPref.getString(KEY_FAX_RESOLUTION, null);
			boolean autoDensity = mPref.getBoolean(KEY_AUTO_DENSITY, (Boolean)mFctAutoDensity.getValue());
			int manualDensity = mPref.getInt(KEY_MANUAL_DENSITY, mFctManualDensityValue);

			// Each saved value survives only if the current service still supports it, so defaults
			// written on one machine configuration are re-checked on every init and reInit.
			mDefJobMode = getDefaultSetting(mSupportedJobModeList, mode, mFctJobMode);
			mDefOriginalSize = getDefaultSetting(mSupportedOriginalSizeList, size, mFctOriginalSize);
			mDefOriginalSide = getDefaultSetting(mSupportedOriginalSideList, side, mFctOriginalSide);
			mDefOriginalType = getDefaultSetting(mSupportedOriginalTypeList, type, mFctOriginalType);
			mDefOriginalOrientation = getDefaultSetting(mSupportedOriginalOrientationList, orientation, mFctOriginalOrientation);
			mDefOriginalPreview = getDefaultSetting(mSupportedOriginalPreviewList, preview, mFctOriginalPreview);
			mDefScanStamp = getDefaultSetting(mSupportedScanStampList, stamp, mFctScanStamp);
			mDefStartFrom = getDefaultSetting(mSupportedStartFromList, startFrom, mFctStartFrom);
			mDefResolution = getDefaultSetting(mSupportedResolutionList, resolution, mFctResolution);
			mDefAutoDensity = getDefaultSetting(mSupportedAutoDensityList, autoDensity, mFctAutoDensity);
			mDefManualDensityValue = getDefaultSetting(mSupportedManualDensityValueList, manualDensity, mFctManualDensityValue);

			// init isOriginalSideScanFromFirst by DefOriginalSide
			if (mDefOriginalSide == OriginalSide.TOP_TO_BOTTOM_SECOND
					|| mDefOriginalSide == OriginalSide.TOP_TO_TOP_SECOND) {
				isOriginalSideScanFromFirst = false;
			} else {
				isOriginalSideScanFromFirst = true;
			}
		}
	}

	/**
	 * Initialize selected setting from the default setting
	 */
	private void initSelectedSetting() {
		synchronized (mLock) {
			// Copies every default into the selection; reset reaches this method directly, so
			// defaults already in memory are used and preferences are not reread.
			mSelectedJobMode = mDefJobMode;
			mSelectedOriginalSize = mDefOriginalSize;
			mSelectedOriginalSide = mDefOriginalSide;
			mSelectedOriginalType = mDefOriginalType;
			mSelectedOriginalOrientation = mDefOriginalOrientation;
			mSelectedOriginalPreview = mDefOriginalPreview;
			mSelectedScanStamp = mDefScanStamp;
			mSelectedStartFrom = mDefStartFrom;
			mSelectedResolution = mDefResolution;
			mSelectedAutoDensity = mDefAutoDensity;
			mSelectedManualDensityValue = mDefManualDensityValue;

			// The exclusive setting is updated for preview, side and start-from so that isEnabled
			// reflects the restored selection.
			mExclusiveSetting.set(mSelectedOriginalPreview);
			mExclusiveSetting.set(mSelectedOriginalSide);
			mExclusiveSetting.set(mSelectedStartFrom);

			// Recomputed here as well because reset reaches this method without passing through
			// initDefaultSetting.
			if (mDefOriginalSide == OriginalSide.TOP_TO_BOTTOM_SECOND
					|| mDefOriginalSide == OriginalSide.TOP_TO_TOP_SECOND) {
				isOriginalSideScanFromFirst = false;
			} else {
				isOriginalSideScanFromFirst = true;
			}
		}
	}

	private void fixedSelectedSetting() {
		synchronized (mLock) {
			// Passes each selection with its supported list and default to getSelectedSetting from
			// the base holder. reInit and updateSettingData call this after the supported lists or
			// the selection have changed.
			mSelectedJobMode = getSelectedSetting(mSupportedJobModeList, mSelectedJobMode, mDefJobMode);
			mSelectedOriginalSize = getSelectedSetting(mSupportedOriginalSizeList, mSelectedOriginalSize, mDefOriginalSize);
			mSelectedOriginalSide = getSelectedSetting(mSupportedOriginalSideList, mSelectedOriginalSide, mDefOriginalSide);
			mSelectedOriginalType = getSelectedSetting(mSupportedOriginalTypeList, mSelectedOriginalType, mDefOriginalType);
			mSelectedOriginalOrientation = getSelectedSetting(mSupportedOriginalOrientationList, mSelectedOriginalOrientation, mDefOriginalOrientation);
			mSelectedOriginalPreview = getSelectedSetting(mSupportedOriginalPreviewList, mSelectedOriginalPreview, mDefOriginalPreview);
			mSelectedScanStamp = getSelectedSetting(mSupportedScanStampList, mSelectedScanStamp, mDefScanStamp);
			mSelectedStartFrom = getSelectedSetting(mSupportedStartFromList, mSelectedStartFrom, mDefStartFrom);
			mSelectedResolution = getSelectedSetting(mSupportedResolutionList, mSelectedResolution, mDefResolution);
			mSelectedAutoDensity = getSelectedSetting(mSupportedAutoDensityList, mSelectedAutoDensity, mDefAutoDensity);
			mSelectedManualDensityValue = getSelectedSetting(mSupportedManualDensityValueList, mSelectedManualDensityValue, mDefManualDensityValue);
		}
	}

	/**
	 * Initialize this holder and its sub holders
	 * 
	 * @param service
	 * @param configration
	 * @param machine
	 */
	public void init(FaxService service, FaxConfigurationDataHolder configration, MachineStatus machine) {
		// Supported values must be loaded first: isA3Machine, the panel support flags and the
		// defaults all read the supported lists.
		getSupportedValues(service);

		// Sub holders are initialized next; the fax holder receives isA3Machine, which is only
		// meaningful after the size list has been loaded above.
		mFaxEmailSettingDataHolder.init(service);
		mFaxSettingDataHolder.init(service, isA3Machine());
		mDestinationSettingDataHolder.init(service);
		mFaxPrintStoredFileSettingDataHolder.init(service);
		mExclusiveSetting.init();

		// Panel support is decided from this holder's and the sub holders' supported lists, so it
		// must follow their init; the reorder then relies on those support flags.
		setFctIconLayoutInfoList();
		setSupportedIconLayoutInfo(mFctIconLayoutInfoList, configration);
		fillSupportedIconLayoutInfo();

		// On first run the factory panel order is stored as the common order, with the panel state
		// locked around the write.
		if (mPref.contains(KEY_PREFERENCE_ICON_ORDER_COMMON) == false) {
			SmartSDKApplication.lockPanelState(2);
			saveCommonSetting(mFctIconLayoutInfoList);
			SmartSDKApplication.unlockPanelState(2);
			Logger.i(TAG, "KEY_PREFERENCE_ICON_ORDER_COMMON saved");
		}

		// Without a saved arrangement the user list becomes the reordered factory list object
		// itself.
		if (getUserCustomize() == null) {
			setUserCustomize(mFctIconLayoutInfoList);
		}

		// The factory orientation must be known before defaults are read, because it is their
		// fallback, and the selection copies the defaults last.
		initFactorySetting(service);
		initDefaultSetting();
		initSelectedSetting();
	}

	public void fillSupportedIconLayoutInfo() {
		// Rebuilds the factory panel list so that supported subject (9) and body (10) panels land
		// only where the count of supported other panels is a multiple of three. boxnum counts
		// supported panels other than 9 and 10; a supported 9 or 10 met off a multiple is held
		// back and appended right after the panel that brings the count to a multiple, or at the
		// end. With all panels supported, 0 to 8 give 9, so 9 and 10 stay put; with panel 4
		// unsupported the count is 8, so 9 and 10 follow panel 11.
		int boxnum = 0;
		List<IconLayoutInfo> temporaryIconLayoutInfoList = new ArrayList<IconLayoutInfo>();
		List<IconLayoutInfo> SetSubjectAndBodyIconLayoutInfoList = new ArrayList<IconLayoutInfo>();
		boolean needSetSubjectAndBody = false;

		for (IconLayoutInfo iconLayoutInfo : mFctIconLayoutInfoList) {
			if (iconLayoutInfo.isSupported()) {
				// not Subject Setting, Body Setting
				if (9 != iconLayoutInfo.getPanelId() && 10 != iconLayoutInfo.getPanelId()) {
					boxnum++;
				} else if (boxnum % 3 != 0) {
					needSetSubjectAndBody = true;
					SetSubjectAndBodyIconLayoutInfoList.add(iconLayoutInfo);
					continue;
				}
			}
			// Unsupported panels, and 9 or 10 met exactly on a multiple, are added in place
			// without changing the count.
			temporaryIconLayoutInfoList.add(iconLayoutInfo);

			if (needSetSubjectAndBody && (boxnum % 3 == 0)) {
				needSetSubjectAndBody = false;
				temporaryIconLayoutInfoList.addAll(SetSubjectAndBodyIconLayoutInfoList);
				SetSubjectAndBodyIconLayoutInfoList.clear();
			}
		}
		// Panels still held when the list runs out are appended at the end in their original
		// order.
		if (needSetSubjectAndBody) {
			temporaryIconLayoutInfoList.addAll(SetSubjectAndBodyIconLayoutInfoList);
		}

		// The field gets a new list object, so anyone still holding the old factory list keeps the
		// old order.
		mFctIconLayoutInfoList = temporaryIconLayoutInfoList;
	}

	public void reInit(FaxService service) {
		// Unlike init, keeps the panel lists and factory values, reloads supported values and sub
		// holders, re-checks saved defaults against the new lists, and revisits the current
		// selection instead of overwriting it.
		getSupportedValues(service);

		mFaxEmailSettingDataHolder.reInit(service);
		mFaxSettingDataHolder.reInit(service, isA3Machine());
		mDestinationSettingDataHolder.reInit(service);
		mFaxPrintStoredFileSettingDataHolder.reInit(service);
		mExclusiveSetting.reInit();

		initDefaultSetting();
		fixedSelectedSetting();
	}

	public boolean isEnabled(FaxRequestAttribute attribute) {
		// Answers from the exclusive setting, which the side, preview, start-from, job-mode and
		// send-later paths keep informed through mExclusiveSetting.set.
		return mExclusiveSetting.isEnabled(attribute);
	}

	public void validateSettings() {
		mFaxSettingDataHolder.validateSettings();
	}

	@SuppressWarnings("unchecked")
	/**
	 * get supported parameters from Fax Service
	 */
	private void getSupportedValues(FaxService service) {
		// A null service leaves every supported list exactly as it was.
		if (service != null) {
			List<AutoCorrectJobSetting> autoCorrectJobSettingList =
					(List<AutoCorrectJobSetting>)service.getSupportedAttributeValues(AutoCorrectJobSetting.class);
			setSupportedAutoCorrectJobSettingList(autoCorrectJobSettingList);

			List<JobMode> jobModeList =
					(List<JobMode>)service.getSupportedAttributeValues(JobMode.class);
			setSupportedJobModeList(jobModeList);

			List<OriginalSize> originalSizeList =
					(List<OriginalSize>)service.getSupportedAttributeValues(OriginalSize.class);
			setSupportedOriginalSizeList(originalSizeList);

			List<OriginalSide> originalSideList =
					(List<OriginalSide>)service.getSupportedAttributeValues(OriginalSide.class);
			setSupportedOriginalSideList(originalSideList);

			List<OriginalType> originalTypeList =
					(List<OriginalType>)service.getSupportedAttributeValues(OriginalType.class);
			setSupportedOriginalTypeList(originalTypeList);

			List<OriginalOrientation> originalOrientationList =
					(List<OriginalOrientation>)service.getSupportedAttributeValues(OriginalOrientation.class);
			setSupportedOriginalOrientationList(originalOrientationList);

			List<OriginalPreview> originalPreviewList =
					(List<OriginalPreview>)service.getSupportedAttributeValues(OriginalPreview.class);
			setSupportedOriginalPreviewList(originalPreviewList);

			List<ScanStamp> scanStampList =
					(List<ScanStamp>)service.getSupportedAttributeValues(ScanStamp.class);
			setSupportedScanStampList(scanStampList);

			List<StartFrom> startFromList =
					(List<StartFrom>)service.getSupportedAttributeValues(StartFrom.class);
			setSupportedStartFromList(startFromList);

			List<FaxResolution> resolutionList =
					(List<FaxResolution>)service.getSupportedAttributeValues(FaxResolution.class);
			setSupportedResolutionList(resolutionList);

			List<AutoDensity> autoDensityList =
					(List<AutoDensity>)service.getSupportedAttributeValues(AutoDensity.class);
			setSupportedAutoDensityList(autoDensityList);

			// The manual density range arrives as min, max and step strings and is expanded into
			// every value: min -3, max 3, step 1 gives seven entries from -3 to 3. Non-numeric
			// strings make Integer.parseInt throw NumberFormatException out of this method; a null
			// range leaves the list empty.
			MaxMinSupported manualDensityMaxMinRange = (MaxMinSupported)service.getSupportedAttributeValues(ManualDensity.class);
			List<Integer> manualDensityValueList = new ArrayList<Integer>();
			if (manualDensityMaxMinRange != null) {
				int minValue = Integer.parseInt(manualDensityMaxMinRange.getMinValue());
				int maxValue = Integer.parseInt(manualDensityMaxMinRange.getMaxValue());
				int step = Integer.parseInt(manualDensityMaxMinRange.getStep());
				for (int i = minValue; i <= maxValue; i += step) {
					manualDensityValueList.add(Integer.valueOf(i));
				}
			}
			setSupportedManualDensityValueList(manualDensityValueList);

			// The raw Class cast lets Capability.OriginalUserSizeList.class be passed where a
			// FaxRequestAttribute subclass is declared.
			Capability.OriginalUserSizeList originalUserSizeList =
					(Capability.OriginalUserSizeList)(service.getSupportedAttributeValues(
							(Class<? extends FaxRequestAttribute>) (Class) Capability.OriginalUserSizeList.class));

			// Rebuilt under the lock; null entries are skipped, and a later entry with the same id
			// replaces an earlier one in the map.
			synchronized (mLock) {
				mSupportedOriginalUserSizeList.clear();
				if (originalUserSizeList != null) {
					for (int i = 0; i < originalUserSizeList.size(); i++) {
						Capability.OriginalUserSize originalUserSize = originalUserSizeList.get(i);
						String[] array = new String[3];
						if (originalUserSize != null) {
							// sizeY is stored before sizeX; readers of these arrays depend on that
							// order.
							array[0] = originalUserSize.getSizeY();
							array[1] = originalUserSize.getSizeX();
							if (UNIT_INCH.equals(originalUserSize.getUnit())) {
								array[2] = UNIT_INCH;
							}
							else {
								array[2] = UNIT_MM;
							}
							mSupportedOriginalUserSizeList.put(originalUserSize.getId(), array);
						}
					}
				}
			}
		}
	}

	/**
	 * create supported list text table
	 * 
	 * @param resources
	 * @param supportedValues
	 * @param idTable
	 * @return list of (String:name, T:AttributeClass)
	 */
	private <T> Map<String, T> getSupportedTextTable(Resources resources, List<T> supportedValues, Map<T, Integer> idTable) {

		// Walks the supported values in service order and keys each by its label, leaving out
		// values with no table entry. Because keys are labels, values sharing one collapse: ISO_A4
		// followed by ISO_A4_LANDSCAPE yields a single entry at ISO_A4's position mapped to
		// ISO_A4_LANDSCAPE, since re-putting a LinkedHashMap key keeps its place but replaces its
		// value.
		LinkedHashMap<String, T> labels = new LinkedHashMap<String, T>();

		if (resources != null && supportedValues != null && idTable != null && !supportedValues.isEmpty()) {
			for (T value : supportedValues) {
				Integer id = idTable.get(value);
				if (id != null) {
					labels.put(resources.getString(id), value);
				}
			}
		}
		return labels;
	}

	public Map<String, OriginalSize> getSupportedOriginalSizeTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalSizeList, ORIGINAL_SIZE_ID_TABLE);
		}
	}

	public Map<String, OriginalType> getSupportedOriginalTypeTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalTypeList, ORIGINAL_TYPE_ID_TABLE);
		}
	}

	public Map<String, OriginalOrientation> getSupportedOriginalOrientationTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalOrientationList,
					ORIGINAL_ORIENTATION_ID_TABLE);
		}
	}

	public Map<String, FaxResolution> getSupportedResolutionTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedResolutionList, RESOLUTION_ID_TABLE);
		}
	}

	public Map<String, String[]> getSupportedOriginalUserSizeTextTable(Resources resources) {
		synchronized (mLock) {
			// A new map is returned, but the String arrays inside are the same arrays held in the
			// cache.
			Map<String, String[]> supportedOriginalUserSizeList = new HashMap<String, String[]>();
			supportedOriginalUserSizeList.putAll(mSupportedOriginalUserSizeList);
			return supportedOriginalUserSizeList;
		}
	}

	/**
	 * create text
	 * 
	 * @param resources
	 * @param id
	 * @return text
	 */
	private String getText(Resources resources, Integer id) {
		// Gives "" for a null id, null resources or a null lookup, so callers can display the
		// result without checks; the id is null whenever the selected value has no entry in the
		// table used.
		String text;
		if((id == null) || (resources == null))
		{
			text = "";
		}
		else
		{
			text = resources.getString(id);
			if (text == null) {
				text = "";
			}
		}
		return text;
	}

	/**
	 * create image
	 * 
	 * @param resources
	 * @param id
	 * @return drawable
	 */
	private Drawable getDrawable(Resources resources, Integer id) {
		// Returns null instead of throwing when the value has no image or resources are missing;
		// loading itself is left to ImageResource.
		return (id == null || resources == null) ? null : ImageResource.getImageDrawable(resources, id);
	}

	public String getSelectedOriginalSizeText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_SIZE_ID_TABLE.get(mSelectedOriginalSize));
		}
	}

	public Drawable getSelectedOriginalSizeImg(Resources resources) {
		synchronized (mLock) {
			return getDrawable(resources, ORIGINAL_SIZE_IMG_ID_TABLE.get(mSelectedOriginalSize));
		}
	}

	public String getSelectedStartFromfeedbackText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_START_FROM_FEEDBACK_TABLE.get(mSelectedStartFrom));
		}
	}

	public Drawable getSelectedStartFromImg(Resources resources) {
		synchronized (mLock) {
			return getDrawable(resources, ORIGINAL_START_FROM_IMG_TABLE.get(mSelectedStartFrom));
		}
	}

	public String getSelectedStartFromfeedbackTextSecondFrom(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_START_FROM_FEEDBACK_SECOND_FROM_TABLE.get(mSelectedStartFrom));
		}
	}

	public Drawable getSelectedOriginalSideImg(Resources resources) {
		synchronized (mLock) {
			return getDrawable(resources, ORIGINAL_SIDE_IMG_ID_TABLE.get(mSelectedOriginalSide));
		}
	}

	public String getSelectedOriginalTypeText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_TYPE_ID_TABLE.get(mSelectedOriginalType));
		}
	}

	public Drawable getSelectedOriginalTypeImg(Resources resources) {
		synchronized (mLock) {
			return getDrawable(resources, ORIGINAL_TYPE_IMG_ID_TABLE.get(mSelectedOriginalType));
		}
	}

	public String getSelectedOriginalOrientationText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_ORIENTATION_ID_TABLE.get(mSelectedOriginalOrientation));
		}
	}

	public Drawable getSelectedOriginalOrientationImg(Resources resources) {
		synchronized (mLock) {
			return getDrawable(resources, ORIGINAL_ORIENTATION_IMG_ID_TABLE.get(mSelectedOriginalOrientation));
		}
	}

	public String getSelectedResolutionText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, RESOLUTION_ID_TABLE.get(mSelectedResolution));
		}
	}

	public Drawable getSelectedResolutionImg(Resources resources) {
		synchronized (mLock) {
			return getDrawable(resources, RESOLUTION_IMG_ID_TABLE.get(mSelectedResolution));
		}
	}

	public String getSpecifiedOriginalSizeText(Resources resources, OriginalSize size) {
		// Needs no lock because it reads only an unmodifiable static table, not the selection.
		return getText(resources, ORIGINAL_SIZE_ID_TABLE.get(size));
	}

	/**
	 * get Resource Id of Size
	 * 
	 * @return
	 */
	public Integer getSelectedOriginalSizeId() {
		synchronized (mLock) {
			// Returns the generic none label id when nothing is selected; a selected value without
			// a table entry gives null instead. The other id getters below behave the same way.
			return (mSelectedOriginalSize != null)
					? ORIGINAL_SIZE_ID_TABLE.get(mSelectedOriginalSize)
					: Integer.valueOf(R.string.txid_fax_none);
		}
	}

	/**
	 * get Resource Id of Type
	 */
	public Integer getSelectedOriginalTypeId() {
		synchronized (mLock) {
			return (mSelectedOriginalType != null)
					? ORIGINAL_TYPE_ID_TABLE.get(mSelectedOriginalType)
					: Integer.valueOf(R.string.txid_fax_none);
		}
	}

	/**
	 * get Resource Id of orientation
	 * 
	 * @return
	 */
	public Integer getSelectedOriginalOrientationId() {
		synchronized (mLock) {
			return (mSelectedOriginalOrientation != null)
					? ORIGINAL_ORIENTATION_ID_TABLE.get(mSelectedOriginalOrientation)
					: Integer.valueOf(R.string.txid_fax_none);
		}
	}

	/**
	 * get Resource Id of Resolution
	 */
	public Integer getSelectedResolutionId() {
		synchronized (mLock) {
			return (mSelectedResolution != null)
					? RESOLUTION_ID_TABLE.get(mSelectedResolution)
					: Integer.valueOf(R.string.txid_fax_none);
		}
	}

	public Integer getSelectedResolutionFeedId() {
		synchronized (mLock) {
			return (mSelectedResolution != null)
					? RESOLUTION_ID_TABLE_FEED.get(mSelectedResolution)
					: Integer.valueOf(R.string.txid_fax_none);
		}
	}

	/**
	 * set selected to RequestAttributeSet
	 * 
	 * @param attributes : Fax print request attribute set
	 */
	public void applyToRequestAttributeSet(FaxRequestAttributeSet attributes) {
		synchronized (mLock) {
			// Null selections are skipped, so the request carries only attributes that have a
			// value.
			if (mSelectedJobMode != null) {
				attributes.add(mSelectedJobMode);
			}
			if (mSelectedOriginalSize != null) {
				attributes.add(mSelectedOriginalSize);
			}
			if (mSelectedOriginalSide != null) {
				attributes.add(mSelectedOriginalSide);
			}
			if (mSelectedOriginalType != null) {
				attributes.add(mSelectedOriginalType);
			}
			if (mSelectedOriginalOrientation != null) {
				attributes.add(mSelectedOriginalOrientation);
			}
			if (mSelectedOriginalPreview != null) {
				attributes.add(mSelectedOriginalPreview);
			}
			// Scan stamp is added only if the current service supports the chosen value.
			if (mSelectedScanStamp != null) {
				if (mSupportedScanStampList.contains(mSelectedScanStamp)) {
					attributes.add(mSelectedScanStamp);
				}
			}
			if (mSelectedResolution != null) {
				attributes.add(mSelectedResolution);
			}
			if (mSelectedAutoDensity != null) {
				attributes.add(mSelectedAutoDensity);
			}
			if (mSelectedManualDensityValue != null) {
				// Density is sent as a new ManualDensity wrapping the selected integer; the
				// Integer field itself is not an attribute.
				attributes.add(new ManualDensity(mSelectedManualDensityValue));
			}
			if (mSelectedJobMode != null) {
				attributes.add(mSelectedJobMode);
			}
			// OFF is never sent; leaving start-from out of the request is how the off state is
			// expressed.
			if (mSelectedStartFrom != null) {
				if (mSelectedStartFrom != StartFrom.OFF) {
					attributes.add(mSelectedStartFrom);
				}
			}

			// Sub holders append their attributes after this holder's, under this holder's lock.
			mFaxSettingDataHolder.applyToRequestAttributeSet(attributes);
			mFaxEmailSettingDataHolder.applyToRequestAttributeSet(attributes);

			if (mSelectedPrintStoredFileInfo != null) {
				attributes.add(new PrintStoredFileSetting(mSelectedPrintStoredFileInfo));
			}
		}
	}

	/**
	 * Create diff attribute set and set change(current)attribute set change(before), diff
	 * 
	 * @param attributes
	 * @param diff
	 */
	public void changeRequestAttributeSet(FaxRequestAttributeSet attributes,
			FaxRequestAttributeSet diff) {
		synchronized (mLock) {
			// Updates an existing attribute set in place and records every change in diff. Only
			// job mode, size, type, resolution, auto density and manual density are handled. Each
			// is written only when the selection is supported and differs from what attributes
			// holds, enums by identity and density by equals: with STANDARD held and DETAIL
			// selected and supported, DETAIL goes into both sets; if DETAIL were unsupported,
			// neither changes.
			if (attributes == null || diff == null) {
				return;
			}

			if (mSupportedJobModeList != null) {
				if (mSupportedJobModeList.contains(mSelectedJobMode)) {
					JobMode jobMode = (JobMode) attributes.get(JobMode.class);
					if (jobMode == null || jobMode != mSelectedJobMode) {
						attributes.add(mSelectedJobMode);
						diff.add(mSelectedJobMode);
					}
				}
			}

			if (mSupportedOriginalSizeList != null) {
				if (mSupportedOriginalSizeList.contains(mSelectedOriginalSize)) {
					OriginalSize originalSize = (OriginalSize) attributes.get(OriginalSize.class);
					if (originalSize == null || originalSize != mSelectedOriginalSize) {
						attributes.add(mSelectedOriginalSize);
						diff.add(mSelectedOriginalSize);
					}
				}
			}

			if (mSupportedOriginalTypeList != null) {
				if (mSupportedOriginalTypeList.contains(mSelectedOriginalType)) {
					OriginalType originalType = (OriginalType) attributes.get(OriginalType.class);
					if (originalType == null || originalType != mSelectedOriginalType) {
						attributes.add(mSelectedOriginalType);
						diff.add(mSelectedOriginalType);
					}
				}
			}

			if (mSupportedResolutionList != null) {
				if (mSupportedResolutionList.contains(mSelectedResolution)) {
					FaxResolution resolution = (FaxResolution) attributes.get(FaxResolution.class);
					if (resolution == null || resolution != mSelectedResolution) {
						attributes.add(mSelectedResolution);
						diff.add(mSelectedResolution);
					}
				}
			}

			if (mSupportedAutoDensityList != null) {
				if (mSupportedAutoDensityList.contains(mSelectedAutoDensity)) {
					AutoDensity autoDensity = (AutoDensity) attributes.get(AutoDensity.class);
					if (autoDensity == null || autoDensity != mSelectedAutoDensity) {
						attributes.add(mSelectedAutoDensity);
						diff.add(mSelectedAutoDensity);
					}
				}
			}

			if (mSupportedManualDensityValueList != null) {
				if (mSupportedManualDensityValueList.contains(mSelectedManualDensityValue)) {
					ManualDensity manualDensity = (ManualDensity) attributes.get(ManualDensity.class);
					if (manualDensity == null || !manualDensity.getValue().equals(mSelectedManualDensityValue)) {
						// One new ManualDensity object is shared by both sets.
						ManualDensity value = new ManualDensity(mSelectedManualDensityValue);
						attributes.add(value);
						diff.add(value);
					}
				}
			}
		}
	}

	public JobMode getSelectedJobMode() {
		synchronized (mLock) {
			return mSelectedJobMode;
		}
	}

	public void setSelectedJobMode(JobMode value) {
		// The exclusive setting is told about the new mode so that isEnabled reflects it.
		synchronized (mLock) {
			mSelectedJobMode = value;
			mExclusiveSetting.set(value);
		}
	}

	public OriginalSize getSelectedOriginalSize() {
		synchronized (mLock) {
			return mSelectedOriginalSize;
		}
	}

	public void setSelectedOriginalSize(OriginalSize size) {
		synchronized (mLock) {
			mSelectedOriginalSize = size;
		}
	}

	public OriginalSide getSelectedOriginalSide() {
		synchronized (mLock) {
			return mSelectedOriginalSide;
		}
	}

	public void setSelectedOriginalSide(OriginalSide side) {
		// The scan-from-first flag is not recomputed here; callers that need it set it separately.
		synchronized (mLock) {
			mSelectedOriginalSide = side;
			mExclusiveSetting.set(side);
		}
	}

	public OriginalType getSelectedOriginalType() {
		synchronized (mLock) {
			return mSelectedOriginalType;
		}
	}

	public void setSelectedOriginalType(OriginalType type) {
		synchronized (mLock) {
			mSelectedOriginalType = type;
		}
	}

	/**
	 * Add link for auto density
	 * 
	 * @param type
	 */
	public void setSelectedOriginalTypeLinkedAutoDensity(OriginalType type) {
		// Sets type and auto density together: PHOTO turns auto density OFF; TEXT, TEXT_LINEART,
		// TEXT_PHOTO, USER1 and USER2 turn it ON; any other type leaves density as it was. A null
		// type throws NullPointerException at the first equals.
		synchronized (mLock) {
			mSelectedOriginalType = type;
			// Original type to auto density ON
			if (type.equals(OriginalType.TEXT) || type.equals(OriginalType.TEXT_LINEART)
					|| type.equals(OriginalType.TEXT_PHOTO) || type.equals(OriginalType.USER1)
					|| type.equals(OriginalType.USER2)) {
				mSelectedAutoDensity = AutoDensity.ON;
				Logger.i(TAG, "linked setting, auto density on");
			} else if (type.equals(OriginalType.PHOTO)) {
				// Original type to auto density OFF
				mSelectedAutoDensity = AutoDensity.OFF;
				Logger.i(TAG, "linked setting, auto density off");
			}
		}
	}

	public OriginalOrientation getSelectedOriginalOrientation() {
		synchronized (mLock) {
			return mSelectedOriginalOrientation;
		}
	}

	public void setSelectedOriginalOrientation(OriginalOrientation orientation) {
		synchronized (mLock) {
			mSelectedOriginalOrientation = orientation;
		}
	}

	public OriginalPreview getSelectedOriginalPreview() {
		synchronized (mLock) {
			return mSelectedOriginalPreview;
		}
	}

	public void setSelectedOriginalPreview(OriginalPreview preview) {
		// Preview is mirrored into the exclusive setting like job mode and side.
		synchronized (mLock) {
			mSelectedOriginalPreview = preview;
			mExclusiveSetting.set(preview);
		}
	}

	public ScanStamp getSelectedScanStamp() {
		synchronized (mLock) {
			return mSelectedScanStamp;
		}
	}

	public void setSelectedScanStamp(ScanStamp stamp) {
		synchronized (mLock) {
			mSelectedScanStamp = stamp;
		}
	}

	public StartFrom getSelectedStartFrom() {
		synchronized (mLock) {
			return mSelectedStartFrom;
		}
	}

	public void setSelectedStartFrom(StartFrom startFrom) {
		// Start-from is mirrored into the exclusive setting so dependent settings can be enabled
		// or disabled.
		synchronized (mLock) {
			mSelectedStartFrom = startFrom;
			mExclusiveSetting.set(startFrom);
		}
	}

	public FaxResolution getSelectedResolution() {
		synchronized (mLock) {
			return mSelectedResolution;
		}
	}

	public void setSelectedResolution(FaxResolution resolution) {
		synchronized (mLock) {
			mSelectedResolution = resolution;
		}
	}

	public AutoDensity getSelectedAutoDensity() {
		synchronized (mLock) {
			return mSelectedAutoDensity;
		}
	}

	public void setSelectedAutoDensity(AutoDensity density) {
		synchronized (mLock) {
			mSelectedAutoDensity = density;
		}
	}

	public Integer getSelectedManualDensityValue() {
		synchronized (mLock) {
			return mSelectedManualDensityValue;
		}
	}

	public void setSelectedManualDensityValue(Integer density) {
		synchronized (mLock) {
			mSelectedManualDensityValue = density;
		}
	}

	public List<AutoCorrectJobSetting> getSupportedAutoCorrectJobSettingList() {
		// Returns a fresh copy taken under the lock, so callers can iterate or change it without
		// touching the cached list; the other supported-list getters work the same way.
		synchronized (mLock) {
			List<AutoCorrectJobSetting> supportedAutoCorrectJobSettingList = new ArrayList<AutoCorrectJobSetting>();
			supportedAutoCorrectJobSettingList.addAll(mSupportedAutoCorrectJobSettingList);
			return supportedAutoCorrectJobSettingList;
		}
	}

	public List<JobMode> getSupportedJobModeList() {
		synchronized (mLock) {
			List<JobMode> supportedJobModeList = new ArrayList<JobMode>();
			supportedJobModeList.addAll(mSupportedJobModeList);
			return supportedJobModeList;
		}
	}

	public List<OriginalSize> getSupportedOriginalSizeList() {
		synchronized (mLock) {
			List<OriginalSize> supportedOriginalSizeList = new ArrayList<OriginalSize>();
			supportedOriginalSizeList.addAll(mSupportedOriginalSizeList);
			return supportedOriginalSizeList;
		}
	}

	public List<OriginalSide> getSupportedOriginalSideList() {
		synchronized (mLock) {
			List<OriginalSide> supportedOriginalSideList = new ArrayList<OriginalSide>();
			supportedOriginalSideList.addAll(mSupportedOriginalSideList);
			return supportedOriginalSideList;
		}
	}

	public List<OriginalType> getSupportedOriginalTypeList() {
		synchronized (mLock) {
			List<OriginalType> supportedOriginalTypeList = new ArrayList<OriginalType>();
			supportedOriginalTypeList.addAll(mSupportedOriginalTypeList);
			return supportedOriginalTypeList;
		}
	}

	public List<OriginalOrientation> getSupportedOriginalOrientationList() {
		synchronized (mLock) {
			List<OriginalOrientation> supportedOriginalOrientationList = new ArrayList<OriginalOrientation>();
			supportedOriginalOrientationList.addAll(mSupportedOriginalOrientationList);
			return supportedOriginalOrientationList;
		}
	}

	public List<OriginalPreview> getSupportedOriginalPreviewList() {
		synchronized (mLock) {
			List<OriginalPreview> supportedOriginalPreviewList = new ArrayList<OriginalPreview>();
			supportedOriginalPreviewList.addAll(mSupportedOriginalPreviewList);
			return supportedOriginalPreviewList;
		}
	}

	public List<ScanStamp> getSupportedScanStampList() {
		synchronized (mLock) {
			List<ScanStamp> supportedScanStampList = new ArrayList<ScanStamp>();
			supportedScanStampList.addAll(mSupportedScanStampList);
			return supportedScanStampList;
		}
	}

	public List<StartFrom> getSupportedStartFromList() {
		synchronized (mLock) {
			List<StartFrom> supportedStartFromList = new ArrayList<StartFrom>();
			supportedStartFromList.addAll(mSupportedStartFromList);
			return supportedStartFromList;
		}
	}

	public List<FaxResolution> getSupportedResolutionList() {
		synchronized (mLock) {
			List<FaxResolution> supportedResolutionList = new ArrayList<FaxResolution>();
			supportedResolutionList.addAll(mSupportedResolutionList);
			return supportedResolutionList;
		}
	}

	/**
	 * getter functions for Auto Density List, ManualDensity Value List
	 * 
	 * 
	 * @return
	 */
	public List<AutoDensity> getSupportedAutoDensityList() {
		synchronized (mLock) {
			List<AutoDensity> supportedAutoDensityList = new ArrayList<AutoDensity>();
			supportedAutoDensityList.addAll(mSupportedAutoDensityList);
			return supportedAutoDensityList;
		}
	}

	public List<Integer> getSupportedManualDensityValueList() {
		synchronized (mLock) {
			List<Integer> supportedManualDensityValueList = new ArrayList<Integer>();
			supportedManualDensityValueList.addAll(mSupportedManualDensityValueList);
			return supportedManualDensityValueList;
		}
	}

	private boolean setPreference() {
		// Persists the defaults, not the selection, in the string, boolean and int forms that
		// initDefaultSetting and createExportDefaultData read back. Fields are read under the lock
		// while commit runs outside it; commit writes synchronously and its result is returned. A
		// null default would throw at getValue.
		Logger.d(TAG, "setPreference()");
		boolean ret;
		SharedPreferences.Editor editor = mPref.edit();
		synchronized (mLock) {
			editor.putString(KEY_JOB_MODE, mDefJobMode.getValue());
			editor.putString(KEY_ORIGINAL_SIZE, (String)mDefOriginalSize.getValue());
			editor.putString(KEY_ORIGINAL_SIDE, (String)mDefOriginalSide.getValue());
			editor.putString(KEY_ORIGINAL_TYPE, (String)mDefOriginalType.getValue());
			editor.putString(KEY_ORIGINAL_ORIENTATION, (String)mDefOriginalOrientation.getValue());
			editor.putBoolean(KEY_ORIGINAL_PREVIEW, (Boolean)mDefOriginalPreview.getValue());
			editor.putBoolean(KEY_SCAN_STAMP, (Boolean)mDefScanStamp.getValue());
			editor.putString(KEY_START_FROM, (String)mDefStartFrom.getValue());
			editor.putString(KEY_FAX_RESOLUTION, (String)mDefResolution.getValue());
			editor.putBoolean(KEY_AUTO_DENSITY, (Boolean)mDefAutoDensity.getValue());
			editor.putInt(KEY_MANUAL_DENSITY, mDefManualDensityValue);
		}
		ret = editor.commit();
		if (!ret) {
			Logger.e(TAG, "SharedPreference comit failed");
		}
		return ret;
	}

	@Override
	public boolean setInitSettingByCurrent() {
		// Promotes the current selection to defaults and persists it together with the fax, e-mail
		// and destination holders.
		boolean ret = false;
		boolean resultFax, resultMail, resultDest;

		synchronized (mLock) {
			mDefJobMode = mSelectedJobMode;
			mDefOriginalSize = mSelectedOriginalSize;
			mDefOriginalSide = mSelectedOriginalSide;
			mDefOriginalType = mSelectedOriginalType;
			mDefOriginalOrientation = mSelectedOriginalOrientation;
			mDefOriginalPreview = mSelectedOriginalPreview;
			mDefScanStamp = mSelectedScanStamp;
			mDefStartFrom = mSelectedStartFrom;
			mDefResolution = mSelectedResolution;
			mDefAutoDensity = mSelectedAutoDensity;
			mDefManualDensityValue = mSelectedManualDensityValue;
		}
		
		// All four saves run before the results are combined, so a failed preference write still
		// lets the sub holders save; the result is true only when every save succeeded.
		ret = setPreference();
		resultFax = mFaxSettingDataHolder.setInitSettingByCurrent();
		resultMail = mFaxEmailSettingDataHolder.setInitSettingByCurrent();
		resultDest = mDestinationSettingDataHolder.setInitSettingByCurrent();

		ret = ret && resultFax && resultMail && resultDest;

		return ret;
	}

	@Override
	public boolean setInitSettingByFactory() {
		// Same as setInitSettingByCurrent but from factory values; the factory orientation here is
		// the one chosen by initFactorySetting for this machine.
		boolean ret = false;
		boolean resultFax, resultMail, resultDest;

		synchronized (mLock) {
			mDefJobMode = mFctJobMode;
			mDefOriginalSize = mFctOriginalSize;
			mDefOriginalSide = mFctOriginalSide;
			mDefOriginalType = mFctOriginalType;
			mDefOriginalOrientation = mFctOriginalOrientation;
			mDefOriginalPreview = mFctOriginalPreview;
			mDefScanStamp = mFctScanStamp;
			mDefStartFrom = mFctStartFrom;
			mDefResolution = mFctResolution;
			mDefAutoDensity = mFctAutoDensity;
			mDefManualDensityValue = mFctManualDensityValue;
		}

		ret = setPreference();
		resultFax = mFaxSettingDataHolder.setInitSettingByFactory();
		resultMail = mFaxEmailSettingDataHolder.setInitSettingByFactory();
		resultDest = mDestinationSettingDataHolder.setInitSettingByFactory();

		ret = ret && resultFax && resultMail && resultDest;

		return ret;
	}

	@Override
	public void reset() {
		// Restores the selection from in-memory defaults and resets the sub holders.
		initSelectedSetting();

		mFaxEmailSettingDataHolder.reset();
		mDestinationSettingDataHolder.reset();
		mFaxSettingDataHolder.reset();

		//Set exclusive setting according to send later changed
		if(mFaxSettingDataHolder.getSelectedSendLater() != null) {
			mExclusiveSetting.set(mFaxSettingDataHolder.getSelectedSendLater() ? SendLater.ON : SendLater.OFF);
		}

		mFaxPrintStoredFileSettingDataHolder.reset();
	}


	/** 
	 * Reset part of the setting from the current data.
	 */
	public void resetPartOfCurrentSetting() {
		// Restores only job mode, side, orientation, preview and scan stamp; size, type,
		// start-from, resolution and density keep the user's current choices. E-mail and fax
		// holders are fully reset, while the destination holder gets its own partial reset.
		synchronized(mLock) {
			mSelectedJobMode = mDefJobMode;
			mSelectedOriginalSide = mDefOriginalSide;
			mSelectedOriginalOrientation = mDefOriginalOrientation;
			mSelectedOriginalPreview = mDefOriginalPreview;
			mSelectedScanStamp = mDefScanStamp;

			mExclusiveSetting.set(mSelectedOriginalPreview);
			mExclusiveSetting.set(mSelectedOriginalSide);

			if (mDefOriginalSide == OriginalSide.TOP_TO_BOTTOM_SECOND
					|| mDefOriginalSide == OriginalSide.TOP_TO_TOP_SECOND) {
				isOriginalSideScanFromFirst = false;
			} else {
				isOriginalSideScanFromFirst = true;
			}
		}

		mFaxEmailSettingDataHolder.reset();
		mFaxSettingDataHolder.reset();

		//Set exclusive setting according to send later changed
		if(mFaxSettingDataHolder.getSelectedSendLater() != null) {
			mExclusiveSetting.set(mFaxSettingDataHolder.getSelectedSendLater() ? SendLater.ON : SendLater.OFF);
		}

		mDestinationSettingDataHolder.resetPartOfCurrentSetting();
		mFaxPrintStoredFileSettingDataHolder.reset();

	}


	public void setFastboot(boolean fastboot) {
		synchronized (mLock) {
			mFastboot = fastboot;
		}
	}

	public boolean isFastboot() {
		synchronized (mLock) {
			return mFastboot;
		}
	}

	private boolean isSameAttribute(FaxRequestAttribute attr, Object value) {
		// Tells whether findAttribute returned the requested value: true when both are null,
		// Strings compared with equals, other values by reference. A requested size string that is
		// not supported makes findAttribute return the default, whose value differs, so this gives
		// false.
		boolean same = true;
		if ( attr == null && value == null) { // equals.
		}
		else if (attr == null) {
			same = false;
		}
		else if (value == null) {
			same = false;
		}
		else if (value instanceof String) {
			if (attr.getValue().equals(value) == false) {
				same = false;
			}
		}
		else if (attr.getValue() != value) {
			same = false;
		}
		return same;
	}


	@SuppressWarnings("unchecked")
	@Override
	public boolean updateSettingData(Map<String, Object> jobSetting) {
		// Applies a setting map to the selection key by key through the public setters, so the
		// exclusive setting follows. A missing or unsupported value selects the default and sets
		// errFlag; unknown keys are only logged. Returns true for a null map, otherwise false if
		// any lookup or sub holder update failed, though the selection is updated either way.
		boolean result = true;

		if (jobSetting != null) {
			boolean errFlag = false;
			for (String name: jobSetting.keySet() ){
				Object value = jobSetting.get(name);
				synchronized (mLock) {
					if( name.equals(KEY_JOB_MODE)) {
						JobMode attr = findAttribute(mSupportedJobModeList, value, mDefJobMode);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedJobMode(attr);
					}
					else if( name.equals(KEY_ORIGINAL_SIZE)) {
						OriginalSize attr = findAttribute(mSupportedOriginalSizeList, value, mDefOriginalSize);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedOriginalSize(attr);
					}
					else if( name.equals(KEY_SCAN_STAMP)) {
						ScanStamp attr = findAttribute(mSupportedScanStampList, value, mDefScanStamp);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedScanStamp(attr);
					}
					else if( name.equals(KEY_ORIGINAL_SIDE)) {
						OriginalSide attr = findAttribute(mSupportedOriginalSideList, value, mDefOriginalSide);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedOriginalSide(attr);
						// Side is the only key that recomputes the scan-from-first flag from the
						// selection.
						if(mSelectedOriginalSide == OriginalSide.TOP_TO_BOTTOM_SECOND || mSelectedOriginalSide == OriginalSide.TOP_TO_TOP_SECOND) {
							isOriginalSideScanFromFirst = false;
						}
						else {
							isOriginalSideScanFromFirst = true;
						}
					}
					else if( name.equals(KEY_ORIGINAL_ORIENTATION)) {
						OriginalOrientation attr = findAttribute(mSupportedOriginalOrientationList, value, mDefOriginalOrientation);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedOriginalOrientation(attr);
					}
					else if( name.equals(KEY_ORIGINAL_PREVIEW)) {
						OriginalPreview attr = findAttribute(mSupportedOriginalPreviewList, value, mDefOriginalPreview);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedOriginalPreview(attr);
					}
					else if( name.equals(KEY_ORIGINAL_TYPE)) {
						OriginalType attr = findAttribute(mSupportedOriginalTypeList, value, mDefOriginalType);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedOriginalType(attr);
					}
					else if( name.equals(KEY_START_FROM)) {
						StartFrom attr = findAttribute(mSupportedStartFromList, value, mDefStartFrom);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedStartFrom(attr);
					}
					else if( name.equals(KEY_FAX_RESOLUTION)) {
						FaxResolution attr = findAttribute(mSupportedResolutionList, value, mDefResolution);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedResolution(attr);
					}
					else if( name.equals(KEY_AUTO_DENSITY)) {
						AutoDensity attr = findAttribute(mSupportedAutoDensityList, value, mDefAutoDensity);
						errFlag |= ! isSameAttribute(attr, value);
						setSelectedAutoDensity(attr);
					}
					else if( name.equals(KEY_MANUAL_DENSITY)) {
						// Density may arrive as Integer or BigDecimal; BigDecimal.intValue drops
						// any fraction, so 2.7 becomes 2. Any other type selects 0 after a log
						// line and does not set errFlag, and the value is not checked against the
						// supported list here.
						int density;
						if (value instanceof Integer) {
							density = ((Integer)value).intValue();
						}
						else if (value instanceof BigDecimal) {
							density = ((BigDecimal)value).intValue();
						}
						else {
							density = 0;
							Logger.e(TAG, "Unknown density type:" + value);
						}
						setSelectedManualDensityValue(density);
					}
					else if( name.equals(KEY_FAX_SETTING)) {
						errFlag |= !mFaxSettingDataHolder.updateSettingData((Map<String, Object>)value);
					}
					else if( name.equals(KEY_EMAIL_SETTING)) {
						errFlag |= !mFaxEmailSettingDataHolder.updateSettingData((Map<String, Object>)value);
					}
					else {
						Logger.e(TAG, "Unknown attribute type: " + name);
					}
				}
			}

			// After all keys, each selection is revisited against its supported list once, instead
			// of once per key.
			fixedSelectedSetting();

			if( errFlag) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public Map<String, Object> createSettingData()
	{
		synchronized (mLock) {
			// Produces the map form that updateSettingData reads, using each selection's raw value
			// plus nested fax and e-mail maps when the sub holders return one. Every selection
			// must be non-null because getValue is called without checks; job mode is not written.
			Map<String, Object> jobSetting = Utils.createElementMap();
			jobSetting.put( KEY_ORIGINAL_SIZE, getSelectedOriginalSize().getValue());
			jobSetting.put( KEY_SCAN_STAMP, getSelectedScanStamp().getValue());
			jobSetting.put( KEY_ORIGINAL_SIDE, getSelectedOriginalSide().getValue());
			jobSetting.put( KEY_ORIGINAL_ORIENTATION, getSelectedOriginalOrientation().getValue());
			jobSetting.put( KEY_ORIGINAL_PREVIEW, getSelectedOriginalPreview().getValue());
			jobSetting.put( KEY_ORIGINAL_TYPE, getSelectedOriginalType().getValue());
			jobSetting.put( KEY_START_FROM, getSelectedStartFrom().getValue());
			jobSetting.put( KEY_FAX_RESOLUTION, getSelectedResolution().getValue());
			jobSetting.put( KEY_AUTO_DENSITY, getSelectedAutoDensity().getValue());
			jobSetting.put( KEY_MANUAL_DENSITY, getSelectedManualDensityValue());


			Map<String, Object> faxSetting = mFaxSettingDataHolder.createSettingData();
			if (faxSetting != null) {
				jobSetting.put(KEY_FAX_SETTING, faxSetting );
			}
			Map<String, Object> emailSetting = mFaxEmailSettingDataHolder.createSettingData();
			if (emailSetting != null) {
				jobSetting.put(KEY_EMAIL_SETTING, emailSetting );
			}

			Logger.i(TAG, "createSettingData():" + jobSetting.toString());
			return jobSetting;
		}
	}

	public static final String KEY_CLEAR_ADDRESS = "clearAddress";

	/**
	 * Set clear address setting
	 * @param clearAddress value
	 */
	public void setClearAddress( boolean clearAddress) {
		// The flag is committed at once; isClearAddress reads false until it has been set.
		Logger.i(TAG, "Set clear address:" + clearAddress);
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(KEY_CLEAR_ADDRESS, clearAddress);
		editor.commit();
	}

	public boolean isClearAddress() {
		boolean clearAddress = mPref.getBoolean(KEY_CLEAR_ADDRESS, false);
		Logger.i(TAG, "Get clear address:" + clearAddress);
		return clearAddress;
	}


	<T>T findAttribute(List<T> attrList, Object value, T defAttr) {
		// Returns the supported attribute whose value matches: Strings by equals, anything else,
		// such as a Boolean, with ==, which compares references. A null list, empty list or null
		// value returns defAttr without logging.
		if ( (attrList == null) || (value == null) || attrList.isEmpty()) {
			return defAttr;
		}
		for(T candidate: attrList) {
			if (value instanceof String ) {
				if (((FaxRequestAttribute)candidate).getValue().equals(value)) {
					return candidate;
				}
			} else {
				if (((FaxRequestAttribute)candidate).getValue() == value) {
					return candidate;
				}
			}
		}

		// A failed search logs the value and the class names of the candidates, not their values,
		// and then returns defAttr.
		StringBuffer buf = new StringBuffer();
		buf.append( "Not found attribute.");
		if( defAttr != null) {
			buf.append( " Attr:").append( defAttr.getClass().getSimpleName());
		}
		buf.append( " Value:").append( value);
		buf.append( " List:");
		for(T attr: attrList) {
			buf.append(attr.getClass().getSimpleName()).append(",");
		}
		Logger.i(TAG, buf.toString());
		buf.delete(0, buf.length());
		return defAttr;
	}

	public Map<String, Object> createExportDefaultData() {
		Logger.d(TAG, "[export] createExportDefaultData()");
		// Export reads the persisted preferences rather than the in-memory defaults, falling back
		// to factory values for keys never saved; job mode is not exported.
		Map<String, Object> retMap = new HashMap<String, Object>();

		synchronized( mLock) {

			retMap.put( KEY_ORIGINAL_SIZE, mPref.getString(KEY_ORIGINAL_SIZE, (String)mFctOriginalSize.getValue()));
			retMap.put( KEY_ORIGINAL_SIDE, mPref.getString(KEY_ORIGINAL_SIDE, (String)mFctOriginalSide.getValue()));
			retMap.put( KEY_ORIGINAL_TYPE, mPref.getString(KEY_ORIGINAL_TYPE, (String)mFctOriginalType.getValue()));
			retMap.put( KEY_ORIGINAL_ORIENTATION, mPref.getString(KEY_ORIGINAL_ORIENTATION, (String)mFctOriginalOrientation.getValue()));
			retMap.put( KEY_ORIGINAL_PREVIEW, mPref.getBoolean(KEY_ORIGINAL_PREVIEW, (Boolean)mFctOriginalPreview.getValue()));
			retMap.put( KEY_SCAN_STAMP, mPref.getBoolean(KEY_SCAN_STAMP, (Boolean)mFctScanStamp.getValue()));
			retMap.put( KEY_FAX_RESOLUTION, mPref.getString(KEY_FAX_RESOLUTION, (String)mFctResolution.getValue()));
			retMap.put( KEY_AUTO_DENSITY, mPref.getBoolean(KEY_AUTO_DENSITY, (Boolean)mFctAutoDensity.getValue()));
			retMap.put( KEY_MANUAL_DENSITY, mPref.getInt(KEY_MANUAL_DENSITY, mFctManualDensityValue));
			retMap.put( KEY_START_FROM, mPref.getString(KEY_START_FROM, (String)mFctStartFrom.getValue()));
		}

		// Nested default maps from the fax, e-mail and destination holders are added only when the
		// holder returns one.
		Map<String, Object> faxSetting = mFaxSettingDataHolder.getDefaultData();
		if( faxSetting != null) {
			retMap.put( KEY_FAX_SETTING, faxSetting);
		}

		Map<String, Object> emailData = mFaxEmailSettingDataHolder.getDefaultData();
		if( emailData != null) {
			retMap.put( KEY_EMAIL_SETTING, emailData);
		}

		Map<String, Object> destinationData = mDestinationSettingDataHolder.getDefaultData();
		if( destinationData != null) {
			retMap.put( KEY_DESTINATION_SETTING, destinationData);
		}

		Logger.d(TAG, "[export] data:" + retMap.toString());
		return retMap;
	}

	@SuppressWarnings("unchecked")
	public void setImportDefaultData(Map<String, Object> defaultMap) {
		// Import replaces defaults, not the selection, and then persists them. Each value is
		// matched against its supported list with the factory value as fallback, so an unsupported
		// value silently becomes the factory default. A null map throws at toString before
		// anything changes; a failed commit is only logged.
		Logger.d(TAG, "[import] data:" + defaultMap.toString());
		boolean ret;

		synchronized( mLock) {
			for( String key: defaultMap.keySet()) {
				Object value = defaultMap.get(key);
				if( key.equals(KEY_ORIGINAL_SIZE)) {
					mDefOriginalSize = findAttribute(mSupportedOriginalSizeList, value, mFctOriginalSize);
				}
				else if( key.equals(KEY_ORIGINAL_SIDE)) {
					mDefOriginalSide = findAttribute(mSupportedOriginalSideList, value, mFctOriginalSide);
					if (mDefOriginalSide == OriginalSide.TOP_TO_BOTTOM_SECOND
							|| mDefOriginalSide == OriginalSide.TOP_TO_TOP_SECOND) {
						isOriginalSideScanFromFirst = false;
					} else {
						isOriginalSideScanFromFirst = true;
					}
				}
				else if( key.equals(KEY_ORIGINAL_TYPE)) {
					mDefOriginalType = findAttribute(mSupportedOriginalTypeList, value, mFctOriginalType);
				}
				else if( key.equals(KEY_ORIGINAL_ORIENTATION)) {
					mDefOriginalOrientation = findAttribute(mSupportedOriginalOrientationList, value, mFctOriginalOrientation);
				}
				else if( key.equals(KEY_ORIGINAL_PREVIEW)) {
					mDefOriginalPreview = findAttribute(mSupportedOriginalPreviewList, value, mFctOriginalPreview);
				}
				else if( key.equals(KEY_SCAN_STAMP)) {
					mDefScanStamp = findAttribute(mSupportedScanStampList, value, mFctScanStamp);
				}
				else if( key.equals(KEY_START_FROM)) {
					mDefStartFrom = findAttribute(mSupportedStartFromList, value, mFctStartFrom);
				}
				else if( key.equals(KEY_FAX_RESOLUTION)) {
					mDefResolution = findAttribute(mSupportedResolutionList, value, mFctResolution);
				}
				else if( key.equals(KEY_AUTO_DENSITY)) {
					mDefAutoDensity = findAttribute(mSupportedAutoDensityList, value, mFctAutoDensity);
				}
				else if( key.equals(KEY_MANUAL_DENSITY)) {
					// Unlike updateSettingData, an unrecognized density type keeps the factory
					// density instead of 0.
					int density = mFctManualDensityValue;
					if (value instanceof Integer) {
						density = ((Integer)value).intValue();
					}
					else if (value instanceof BigDecimal) {
						density = ((BigDecimal)value).intValue();
					}
					else {
						Logger.e(TAG, "Unknown density type:" + value);
					}
					mDefManualDensityValue = density;
				}
				else if( key.equals(KEY_FAX_SETTING)) {
					mFaxSettingDataHolder.setDefaultData( (Map<String, Object>)value);
				}
				else if( key.equals(KEY_EMAIL_SETTING)) {
					mFaxEmailSettingDataHolder.setDefaultData( (Map<String, Object>)value);
				}
				else if( key.equals(KEY_DESTINATION_SETTING)) {
					mDestinationSettingDataHolder.setDefaultData( (Map<String, Object>)value);
				}
				else {
					Logger.e(TAG, "illegal key: " + key);
				}
				mDefJobMode = mFctJobMode;
			}
		}
		ret = setPreference();
		Logger.d(TAG, "[import] setPreference() ret=" + ret);
	}

	public static int convertStr2Int(String str) {
			int integer_part = 0;
			int decimal_part = 0;
			// Parses a decimal string into hundredths: "12" gives 1200, "12.5" gives 1200 + 50 =
			// 1250, "12.34" gives 1234. Three or more decimal digits are logged and ignored, so
			// "12.345" gives 1200. A null or non-numeric string throws.
			String[] split_array = str.split("\\.",0);
			int dec_digit;
			integer_part =  Integer.parseInt(split_array[0]);
			if(split_array.length > 1){
				dec_digit = split_array[1].length();
				switch(dec_digit){
					case 1:
						decimal_part = Integer.parseInt(split_array[1]) * 10;
						break;
					case 2:
						decimal_part = Integer.parseInt(split_array[1]);
						break;
					default:
						Logger.i(TAG, "invaild mem data str:" + str + " dec_digit:" + dec_digit);
				}
			}
			return (integer_part * 100) + decimal_part;
	}

	public String convertMEM2INCH(String mem,int digit_num) {

		// Converts a length string to inches with one or two decimals. The hundredths from
		// convertStr2Int are divided by 254, the 25.4 conversion factor scaled, after adding or
		// subtracting 127, half of 254, so integer division rounds half away from zero. "210" with
		// one decimal: (21000 + 127) / 254 = 83, shown as "8.3"; with two: (210000 + 127) / 254 =
		// 827, shown as "8.27".
		int mem_val;
		int inch_val = 0;
		final String point = ".";
		StringBuilder inch_sb = new StringBuilder();
		mem_val = convertStr2Int(mem);
		if(mem_val != 0) {
			switch(digit_num) {
				case 1:
					inch_val = mem_val > 0 ? mem_val + 127: mem_val - 127;
					inch_val /= 254;
					inch_sb.append(inch_val);
					// Short results are padded with zeros so the point can be inserted: 5 with one
					// decimal becomes "05", then "0.5".
					if (inch_sb.length() == 1) {
						inch_sb.insert(0, "0");
					}
					inch_sb.insert(inch_sb.length() - 1, point);
					break;
				case 2:
					inch_val = mem_val > 0 ? mem_val * 10 + 127: mem_val * 10 - 127;
					inch_val /= 254;
					inch_sb.append(inch_val);
					if (inch_sb.length() == 1) {
						inch_sb.insert(0, "00");
					} else if (inch_sb.length() == 2) {
						inch_sb.insert(0, "0");
					}
					inch_sb.insert(inch_sb.length() - 2, point);
					break;
			}
		}
		else {
			// A zero input gives "0" with no decimal point.
			inch_sb.append("0");
		}
		Logger.i(TAG, "convertMEM2INCH() mem:" + mem + " digit_num:" + digit_num + " inch_val:" + inch_val);
		return (new String(inch_sb));
	}

	public FaxSettingDataHolder getFaxSettingDataHolder() {
		return mFaxSettingDataHolder;
	}

	public FaxPrintStoredFileSettingDataHolder getFaxPrintStoredFileSettingDataHolder() {
		return mFaxPrintStoredFileSettingDataHolder;
	}

	public FaxEmailSettingDataHolder getFaxEmailSettingDataHolder() {
		return mFaxEmailSettingDataHolder;
	}

	public FaxDestinationSettingDataHolder getDestinationSettingDataHolder() {
		return mDestinationSettingDataHolder;
	}

	ExclusiveSetting getExclusiveSetting() {
		return mExclusiveSetting;
	}

	public void addPrintStoredFileInfo(String value) {
		synchronized (mLock) {
			if (mSelectedPrintStoredFileInfo == null) {
				mSelectedPrintStoredFileInfo = new ArrayList<String>();
			}

			mSelectedPrintStoredFileInfo.add(value);
		}
	}

	public void clearPrintStoredFileInfo() {
		synchronized (mLock) {
			mSelectedPrintStoredFileInfo = null;
		}
	}

	public void setIsOriginalSideScanFromFirst(boolean isFirst) {
		synchronized (mLock) {
			isOriginalSideScanFromFirst = isFirst;
		}
	}

	public boolean getIsOriginalSideScanFromFirst() {
		synchronized (mLock) {
			return isOriginalSideScanFromFirst;
		}
	}

	/**
	 * Save attribute name in SS to indicate error
	 * @param faxLinkError attribute name
	 */
	public void setFaxLinkError(String faxLinkError) {
		synchronized (mLock) {
			mFaxLinkError = faxLinkError;
		}
	}

	/**
	 * get attribute name saved in SS
	 * @return attribute name
	 */
	public String getFaxLinkError() {
		synchronized (mLock) {
			return mFaxLinkError;
		}
	}

	/**
	 * set faxLinkErrorAddInfo from SS
	 * @param faxLinkErrorAddInfo
	 */
	public void setFaxLinkErrorAddInfo(Map<String, String> faxLinkErrorAddInfo) {
		synchronized (mLock) {
			mFaxLinkErrorAddInfo = faxLinkErrorAddInfo;
		}
	}

	/**
	 * get faxLinkErrorAddInfo set by SS.
	 * @return faxLinkErrorAddInfo
	 */
	public Map<String, String> getFaxLinkErrorAddInfo() {
		synchronized (mLock) {
			return mFaxLinkErrorAddInfo;
		}
	}

	public Map<String, String> createOneTouchJobListDspData() {
		Map<String, String> map = new HashMap<String, String>();

		synchronized( mLock) {
			// Only size and resolution go into the one-touch job list data; both selections must
			// be non-null since getValue is called directly.
			map.put(KEY_ORIGINAL_SIZE, (String)mSelectedOriginalSize.getValue());
			map.put(KEY_FAX_RESOLUTION, (String)mSelectedResolution.getValue());
		}

		return map;
	}

	/**
	 * getter function for Manual Density Value
	 * 
	 * 
	 * @return
	 */
	public Integer getFctManualDensity() {
			// Read without the lock; this factory value is never changed after construction.
			return mFctManualDensityValue;
	}

	public void setFctIconLayoutInfoList() {
		// Builds a new factory panel list with ids 0 to 19 in order, replacing any earlier list;
		// support flags are assigned later by setSupportedIconLayoutInfo.
		mFctIconLayoutInfoList = new ArrayList<IconLayoutInfo>();

		mFctIconLayoutInfoList.add(new IconLayoutInfo(0));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(1));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(2));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(3));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(4));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(5));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(6));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(7));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(8));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(9));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(10));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(11));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(12));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(13));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(14));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(15));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(16));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(17));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(18));
		mFctIconLayoutInfoList.add(new IconLayoutInfo(19));
	}


	public void setSupportedIconLayoutInfo(List<IconLayoutInfo> iconLayoutInfoList, FaxConfigurationDataHolder config) {
		// Sets each panel's supported flag from what the service offers. Job mode (0) and density
		// (3) are always supported; most others need a non-empty supported list in this holder or
		// a sub holder, while 7 and 17 only need the list to be non-null. Ids outside the switch
		// keep their flag, and the sub holders must already be initialized.
		if (iconLayoutInfoList != null) {
			for (IconLayoutInfo info : iconLayoutInfoList) {
				switch (info.getPanelId()) {
					case 0: // job mode
					case 3: // density
						info.setIsSupported(true);
						break;
					case 4: // original size
						info.setIsSupported(getSupportedOriginalSizeList().size() > 0);
						break;
					case 1: // original type
						info.setIsSupported(getSupportedOriginalTypeList().size() > 0);
						break;
					// Only a two-sided value counts: a service that offers just ONE_SIDE leaves
					// the side panel unsupported.
					case 5: // original side
						{
							boolean isSide = false;
							if (getSupportedOriginalSideList().size() == 0) {
								info.setIsSupported(false);
							}
							for (OriginalSide item : getSupportedOriginalSideList()) {
								if (TWO_SIDE_ORIGINAL_SIDE_SET.contains(item)) {
									isSide = true;
								}
							}
							info.setIsSupported(isSide);
						}
						break;
					case 6: // original orientation
						info.setIsSupported(getSupportedOriginalOrientationList().size() > 0);
						break;
					case 8: // scan stamp
						info.setIsSupported(getSupportedScanStampList().size() > 0);
						break;
					case 2: // resolution
						info.setIsSupported(getSupportedResolutionList().size() > 0);
						break;
					case 7: // stamp sender name
						info.setIsSupported(getFaxSettingDataHolder().getSupportedStampSenderNameList() != null);
						break;
					case 13: // start from
						info.setIsSupported(getSupportedStartFromList().size() > 0);
						break;
					case 9: // mail subject
						{
							// The subject panel needs a reported length whose maximum is above
							// zero.
							MaxLengthElement length = getFaxEmailSettingDataHolder().getSupportedSubjectLength();
							info.setIsSupported((length != null) && (length.getMaxLength() > 0));
						}
						break;
					case 10: // registered body
						int num = getFaxEmailSettingDataHolder().getSupportedMaxRegistrationBodyNumber();
						info.setIsSupported(num > 0);
						break;
					case 11: // auto reduce
						{
							List<Boolean> list_reduce = getFaxSettingDataHolder().getSupportedAutoReduceList();
							info.setIsSupported((list_reduce != null) && (list_reduce.size()>0));
						}
						break;
					case 12: // send later
						{
							List<Boolean> list_later = getFaxSettingDataHolder().getSupportedSendLaterList();
							info.setIsSupported((list_later != null) && (list_later.size()>0));
						}
						break;
					case 15: // closed network
						{
							List<Boolean> list_network = getFaxSettingDataHolder().getSupportedClosedNetworkList();
							info.setIsSupported((list_network != null) && (list_network.size()>0));
						}
						break;
					case 19: // bcc transmission
						{
							List<Boolean> list_bcc = getFaxEmailSettingDataHolder().getSupportedBccTransmissionList();
							info.setIsSupported((list_bcc != null) && (list_bcc.size()>0));
						}
						break;
					case 17: // e-mail send result
						info.setIsSupported(getFaxSettingDataHolder().getSupportedEmailSendResultList() != null);
						break;
					case 16: // reception notice
						{
							List<Boolean> list = getFaxEmailSettingDataHolder().getSupportedReceptionNoticeList();
							info.setIsSupported((list != null) && (list.size()>0));
						}
						break;
					case 18: // communication result report
						{
							List<CommunicationResultReport> list_report = getFaxSettingDataHolder().getSupportedComResultReportList();
							info.setIsSupported((list_report != null) && (list_report.size()>0));
						}
						break;
					case 14: // print settings
						info.setIsSupported(isSupportedPrintSetting());
						break;
				}
			}
		}
	}

	/**
	 * True as soon as any of the standard message, fax header print or label insertion lists is
	 * non-empty; false only when all three are null or empty.
	 */
	boolean isSupportedPrintSetting() {
		List<StandardMessage> messagelist = getFaxSettingDataHolder().getSupportedStandardMessageList();
		if (messagelist == null || messagelist.size() == 0) {
			List<FaxHeaderPrint> printlist = getFaxSettingDataHolder().getSupportedFaxHeaderPrintList();
			if (printlist == null || printlist.size() == 0) {
				List<Boolean> insertlist = getFaxSettingDataHolder().getSupportedLabelInsertionList();
				if (insertlist == null || insertlist.size() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	public void saveCommonSetting(List<IconLayoutInfo> iconLayoutInfoList) {
		// The encoded panel order is written only when it differs from the saved string, which
		// avoids a commit when nothing changed; an encoding failure stores "{}" from encJsonData.
		SharedPreferences.Editor editor = mPref.edit();
		String savedStr;
		String updateStr;
		savedStr = mPref.getString(KEY_PREFERENCE_ICON_ORDER_COMMON, "");
		updateStr = encJsonData(iconLayoutInfoList);
		if (savedStr.equals(updateStr)) {
			Logger.i(TAG, "same PreferenceString return");
		}
		else {
			editor.putString(KEY_PREFERENCE_ICON_ORDER_COMMON, encJsonData(iconLayoutInfoList));
			editor.commit();
		}
	}

	public void setCommonSetting() {
		// Applies the saved common order through setUserCustomize, so the factory support flags
		// are imposed on it again.
		String commonSetting = mPref.getString(KEY_PREFERENCE_ICON_ORDER_COMMON, "");
		setUserCustomize(SmartFaxPersonalize.getIconLayoutInfoList(commonSetting));
	}

	public List<IconLayoutInfo> getCommonSetting() {
		String commonSetting = mPref.getString(KEY_PREFERENCE_ICON_ORDER_COMMON, "");
		return SmartFaxPersonalize.getIconLayoutInfoList(commonSetting);
	}

	/**
	 * Customize function
	 * Supported value will have no affect to factory settings
	 * @param iconLayoutInfoList
	 */
	public void setUserCustomize(List<IconLayoutInfo> iconLayoutInfoList) {
		synchronized (mLock) {
			// Copies each panel's supported flag from the factory panel with the same id, so a
			// saved arrangement cannot change which panels count as supported; panels absent from
			// the factory list keep their flag. The passed list is stored and modified, not
			// copied, and nothing happens while the factory list is null or empty.
			if (mFctIconLayoutInfoList != null && !mFctIconLayoutInfoList.isEmpty()) {
				for (IconLayoutInfo info : iconLayoutInfoList) {
					for (IconLayoutInfo fctinfo : mFctIconLayoutInfoList) {
						if (info.getPanelId() == fctinfo.getPanelId()) {
							if (info.isSupported() != fctinfo.isSupported()) {
								info.setIsSupported(fctinfo.isSupported());
							}
							break;
						}
					}
				}
				mIconLayoutInfoList = iconLayoutInfoList;
			}
		}
	}

	public List<IconLayoutInfo> getFactorySetting() {
		// Returns the live factory list, not a copy.
		return mFctIconLayoutInfoList;
	}

	public List<IconLayoutInfo> getUserCustomize() {
		return mIconLayoutInfoList;
	}

	/**
	 * Mark dusted panels whose selected value differs from the default for redisplay
	 */
	public void checkChangeDefault() {
		// For each dusted and supported panel, sets the redisplay flag when its selection differs
		// from the default; flags are only set, never cleared, and panels 7 and 9 are not checked.
		// The user list must exist, which init ensures, and the selected send-later and e-mail
		// send-result values must be non-null because they are unboxed.
		for (IconLayoutInfo info : getUserCustomize()) {
			if (info.isDusted() && info.isSupported()) {
				switch (info.getPanelId()) {
					case 0: // job mode
						if (mSelectedJobMode != mDefJobMode) {
							info.setIsReDisplay(true);
						}
						break;
	
					case 1: // original type
						if (mSelectedOriginalType != mDefOriginalType) {
							info.setIsReDisplay(true);
						}
						break;
					case 2: // resolution
						if (mSelectedResolution != mDefResolution) {
							info.setIsReDisplay(true);
						}
						break;
					case 5: // original side
						if (mSelectedOriginalSide != mDefOriginalSide) {
							info.setIsReDisplay(true);
						}
						break;
					case 6: // original orientation
						if (mSelectedOriginalOrientation != mDefOriginalOrientation) {
							info.setIsReDisplay(true);
						}
						break;
					case 8: // scan stamp
						if (mSelectedScanStamp != mDefScanStamp) {
							info.setIsReDisplay(true);
						}
						break;
					case 13: // start from
						if (mSelectedStartFrom != mDefStartFrom) {
							info.setIsReDisplay(true);
						}
						break;
					case 11: // auto reduce
						if (mFaxSettingDataHolder.getSelectedAutoReduce() != mFaxSettingDataHolder.getDefaultAutoReduce()) {
							info.setIsReDisplay(true);
						}
						break;
					case 12: // send later
						if (mFaxSettingDataHolder.getSelectedSendLater().booleanValue() != mFaxSettingDataHolder.getDefaultSendLater()) {
							info.setIsReDisplay(true);
						}
						break;
					case 4: // original size
						if (mSelectedOriginalSize != mDefOriginalSize) {
							info.setIsReDisplay(true);
						}
						break;
					case 10: // registered body
						if (mFaxEmailSettingDataHolder.getSelectedBody() != null && mFaxEmailSettingDataHolder.getDefaultBody() != null) {
							 if (!mFaxEmailSettingDataHolder.getSelectedBody().equals(mFaxEmailSettingDataHolder.getDefaultBody())) {
								info.setIsReDisplay(true);
							}
						}
						break;
					case 15: // closed network
						if (mFaxSettingDataHolder.getSelectedClosedNetwork() != mFaxSettingDataHolder.getDefaultClosedNetwork()) {
							info.setIsReDisplay(true);
						}
						break;
					case 19: // bcc transmission
						if (mFaxEmailSettingDataHolder.getSelectedBccTransmission() != mFaxEmailSettingDataHolder.getDefaultBccTransmission()) {
							info.setIsReDisplay(true);
						}
						break;
					case 17: // e-mail send result
						if (mFaxSettingDataHolder.getSelectedEmailSendResult().booleanValue() != mFaxSettingDataHolder.getDefaultEmailSendResult()) {
							info.setIsReDisplay(true);
						}
						break;
					case 16: // reception notice
						if (mFaxEmailSettingDataHolder.getSelectedReceptionNotice() != mFaxEmailSettingDataHolder.getDefaultReceptionNotice()) {
							info.setIsReDisplay(true);
						}
						break;
					case 18: // communication result report
						if (mFaxSettingDataHolder.getSelectedComResultReport() != null && mFaxSettingDataHolder.getDefaultComResultReport() != null) {
							String selectedComResult = (String)mFaxSettingDataHolder.getSelectedComResultReport().getValue();
							String defaultComResult = (String)mFaxSettingDataHolder.getDefaultComResultReport().getValue();
							if (!selectedComResult.equals(defaultComResult)) {
								info.setIsReDisplay(true);
							}
						}
						break;
					case 14: // print settings
						if (mFaxSettingDataHolder.getSelectedStandardMessage() != null && mFaxSettingDataHolder.getDefaultStandardMessage() != null) {
						 if (!mFaxSettingDataHolder.getSelectedStandardMessage().equals(mFaxSettingDataHolder.getDefaultStandardMessage())) {
							info.setIsReDisplay(true);
						 }
						}
						if (mFaxSettingDataHolder.getSelectedFaxHeaderPrint() != null && mFaxSettingDataHolder.getDefaultFaxHeaderPrint() != null) {
						 if (!mFaxSettingDataHolder.getSelectedFaxHeaderPrint().equals(mFaxSettingDataHolder.getDefaultFaxHeaderPrint())) {
							 info.setIsReDisplay(true);
						 }
						}
						if (mFaxSettingDataHolder.getSelectedLabelInsertion() != mFaxSettingDataHolder.getDefaultLabelInsertion()){
							info.setIsReDisplay(true);
						 }
						break;
					case 3: // density
						// Density counts as changed when either the manual value or the auto
						// setting differs from its default.
						if (mSelectedManualDensityValue.intValue() != mDefManualDensityValue.intValue() || mSelectedAutoDensity != mDefAutoDensity) {
							info.setIsReDisplay(true);
						}
						break;
				}
			}
		}
	}


	public static String encJsonData(Object data) {
		// Static so callers without an instance can encode; an EncodedException is logged and "{}"
		// returned, so the result is never null.
		String json;
		try {
			json = JsonUtils.getEncoder().encode(data);
		} catch (EncodedException e) {
			Logger.e(TAG, "Json encode error");
			json = "{}";
		}
		return json;
	}
}
