/*
 * Maps fax job settings, as recorded in send history, to Android resource ids for their display
 * text and icons. A static initializer runs when the class loads and fills one unmodifiable
 * HashMap per setting view. getValue uses a HistorySetting constant to pick one table, casts the
 * given value to that table's key type and unboxes the id it finds. Several key types have
 * parallel tables: a detail string, a list string and an icon. A screen chooses the variant by
 * passing the matching constant. Nothing is written after class loading, so every lookup reads
 * shared read-only state.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.CommunicationResultReport;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

/**
 * This class is used to define resource ids of strings and icons
 */
@SuppressWarnings("incomplete-switch")
public class Const {
	/**
	 * Zero is never a valid Android resource id, so a table entry that holds it marks a setting
	 * with no icon. getValue hands it back as a plain 0. For example, OriginalSize.AUTO under
	 * ORIGINAL_SIZE_ICON gives 0 rather than failing.
	 */
	public static final int NO_RESOURCE_ID = 0;

	/**
	 * Each constant selects exactly one table in getValue, and that table fixes the type the value
	 * argument must have. LINE_LIST and LINE_ICON take a String. STAMP, AUTO_REDUCE, PRINT,
	 * IDSEND, RECEPTION, BCC and PREVIEW take a Boolean. The rest take the matching settings enum.
	 */
	public enum HistorySetting {
		SCAN_AND_SEND,
		ORIGINAL_SIZE,
		RESOLUTION,
		ORIGINAL_TYPE,
		ORIGINAL_SIDE,
		ORIGINAL_ORIENTATION,
		STAMP,
		AUTO_REDUCE,
		PRINT,
		IDSEND,
		RECEPTION,
		COMMUNICATION_REPORT,
		BCC,
		START_FROM,
		/**
		 * The _LIST constants read separate tables from their bare counterparts. RESOLUTION_LIST
		 * holds the same string ids as RESOLUTION, while ORIGINAL_SIZE_LIST uses its own set of
		 * string ids.
		 */
		ORIGINAL_SIZE_LIST,
		ORIGINAL_SIZE_ICON,
		RESOLUTION_LIST,
		RESOLUTION_ICON,
		LINE_LIST,
		LINE_ICON,
		DESTINATION_ICON,
		ORG_SIDE_ICON,
		ORG_TYPE_ICON,
		ORG_ORI_ICON,
		/**
		 * The _A2 constants read separate orientation tables from ORG_ORI_ICON and
		 * ORIGINAL_ORIENTATION, so the caller decides which table applies.
		 */
		ORG_ORI_ICON_A2,
		ORIGINAL_ORIENTATION_A2,
		PREVIEW
	}

	/**
	 * Icon ids for READABLE and UNREADABLE. The table on the next line holds different icons for
	 * the same two keys.
	 */
	private static final Map<OriginalOrientation, Integer> HISTORY_ORIGINAL_ORIENTATION_ICON_TABLE;
	private static final Map<OriginalOrientation, Integer> HISTORY_ORIGINAL_A2_MACHINE_ORIENTATION_ICON_TABLE;
	private static final Map<OriginalType, Integer> HISTORY_ORIGINAL_TYPE_ICON_TABLE;
	private static final Map<OriginalSide, Integer> HISTORY_ORIGINAL_SIDE_ICON_TABLE;
	/**
	 * Each table field is assigned exactly once in the static initializer and wraps a map that
	 * nothing else references. A put through the field throws UnsupportedOperationException.
	 */
	private static final Map<ScanAndSend, Integer> HISTORY_SCAN_AND_SEND_ID_TABLE;
	private static final Map<OriginalSize, Integer> HISTORY_ORIGINAL_SIZE_ID_TABLE;
	private static final Map<OriginalSide, Integer> HISTORY_ORIGINAL_SIDE_ID_TABLE;
	private static final Map<OriginalType, Integer> HISTORY_ORIGINAL_TYPE_ID_TABLE;
	private static final Map<OriginalOrientation, Integer> HISTORY_ORIGINAL_ORIENTATION_ID_TABLE;
	private static final Map<OriginalOrientation, Integer> HISTORY_ORIGINAL_A2_MACHINE_ORIENTATION_ID_TABLE;
	private static final Map<FaxResolution, Integer> HISTORY_RESOLUTION_ID_TABLE;
	private static final Map<StartFrom, Integer> HISTORY_ORIGINAL_START_FROM_ID_TABLE;
	/**
	 * The Boolean-keyed tables have only true and false as keys. A null Boolean finds nothing, and
	 * getValue then fails when it unboxes the result.
	 */
	private static final Map<Boolean, Integer> HISTORY_STAMP_ID_TABLE;
	private static final Map<Boolean, Integer> HISTORY_AUTO_REDUCE_ID_TABLE;
	/**
	 * Print uses its own on and off string ids, unlike the other Boolean tables, which all share
	 * one pair.
	 */
	private static final Map<Boolean, Integer> HISTORY_PRINT_ID_TABLE;
	private static final Map<Boolean, Integer> HISTORY_IDSEND_ID_TABLE;
	private static final Map<Boolean, Integer> HISTORY_RECEPTION_ID_TABLE;
	private static final Map<CommunicationResultReport, Integer> HISTORY_COMMUNICATION_REPORT_ID_TABLE;
	private static final Map<Boolean, Integer> HISTORY_BCC_ID_TABLE;
	private static final Map<Boolean, Integer> HISTORY_PREVIEW_ID_TABLE;
	/**
	 * List-string and icon variants of the original-size table. Both hold the same keys as the
	 * detail size table.
	 */
	private static final Map<OriginalSize, Integer> HISTORY_ORIGINAL_SIZE_ID_LIST_TABLE;
	private static final Map<OriginalSize, Integer> HISTORY_ORIGINAL_SIZE_ID_ICON_TABLE;
	private static final Map<FaxResolution, Integer> HISTORY_RESOLUTION_ID_LIST_TABLE;
	private static final Map<FaxResolution, Integer> HISTORY_RESOLUTION_ID_ICON_TABLE;
	/**
	 * Keyed by the toString form of FaxAddressManualDestinationSetting.Line, not by the Line
	 * constants themselves.
	 */
	private static final Map<String, Integer> HISTORY_LINE_ID_ICON_TABLE;
	private static final Map<String, Integer> HISTORY_LINE_ID_LIST_TABLE;
	private static final Map<DestinationKind, Integer> HISTORY_DEST_ID_ICON_TABLE;

	static {
		// Each table is built in a local HashMap and then wrapped with
		// Collections.unmodifiableMap. The wrapper becomes the only view once the block ends. The
		// order of the blocks does not matter, because no table reads another.
		Map<OriginalOrientation, Integer> originalOrientationIconTable = new HashMap<>();
		originalOrientationIconTable.put(OriginalOrientation.READABLE, R.raw.icon_value_readable_01);
		originalOrientationIconTable.put(OriginalOrientation.UNREADABLE, R.raw.icon_value_readable_02);
		HISTORY_ORIGINAL_ORIENTATION_ICON_TABLE = Collections.unmodifiableMap(originalOrientationIconTable);

		Map<OriginalOrientation, Integer> originalOrientationIconA2Table = new HashMap<>();
		originalOrientationIconA2Table.put(OriginalOrientation.READABLE, R.raw.icon_setting_readable_05);
		originalOrientationIconA2Table.put(OriginalOrientation.UNREADABLE, R.raw.icon_setting_readable_06);
		HISTORY_ORIGINAL_A2_MACHINE_ORIENTATION_ICON_TABLE = Collections.unmodifiableMap(originalOrientationIconA2Table);

		Map<OriginalType, Integer> orgTypeTable = new HashMap<>();
		orgTypeTable.put(OriginalType.TEXT, R.raw.icon_value_originaltype_01);
		orgTypeTable.put(OriginalType.TEXT_LINEART, R.raw.icon_value_originaltype_02);
		orgTypeTable.put(OriginalType.TEXT_PHOTO, R.raw.icon_value_originaltype_03);
		orgTypeTable.put(OriginalType.PHOTO, R.raw.icon_value_originaltype_04);
		// USER1 and USER2 map to NO_RESOURCE_ID instead of being left out. That way ORG_TYPE_ICON
		// returns 0 for them rather than unboxing a null.
		orgTypeTable.put(OriginalType.USER1, Const.NO_RESOURCE_ID);
		orgTypeTable.put(OriginalType.USER2, Const.NO_RESOURCE_ID);
		HISTORY_ORIGINAL_TYPE_ICON_TABLE = Collections.unmodifiableMap(orgTypeTable);

		Map<OriginalSide, Integer> originalSideIconTable = new HashMap<>();
		// TOP_TO_BOTTOM and TOP_TO_TOP_SECOND share one icon, and TOP_TO_BOTTOM_SECOND and
		// TOP_TO_TOP share another. The icon alone cannot tell these pairs apart; the side string
		// table gives each key its own id.
		originalSideIconTable.put(OriginalSide.ONE_SIDE, R.raw.icon_value_paper_duplex01);
		originalSideIconTable.put(OriginalSide.TOP_TO_BOTTOM, R.raw.icon_value_paper_duplex03);
		originalSideIconTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND, R.raw.icon_value_paper_duplex02);
		originalSideIconTable.put(OriginalSide.TOP_TO_TOP, R.raw.icon_value_paper_duplex02);
		originalSideIconTable.put(OriginalSide.TOP_TO_TOP_SECOND, R.raw.icon_value_paper_duplex03);
		HISTORY_ORIGINAL_SIDE_ICON_TABLE = Collections.unmodifiableMap(originalSideIconTable);

		Map<ScanAndSend, Integer> scanAndSendTable = new HashMap<>();
		scanAndSendTable.put(ScanAndSend.MEMORY_TRANSMISSION,
				R.string.txid_fax_history_detail_feed_memory_tx);
		scanAndSendTable.put(ScanAndSend.IMMEDIATE_TRANSMISSION,
				R.string.txid_fax_history_detail_feed_immidiate_tx);
		HISTORY_SCAN_AND_SEND_ID_TABLE = Collections.unmodifiableMap(scanAndSendTable);

		Map<OriginalSize, Integer> originalSizeIdTable = new HashMap<>();
		// Portrait and landscape forms of one paper size share one string id. For example, ISO_A4
		// and ISO_A4_LANDSCAPE both give the A4 text, so orientation shows only through
		// ORIGINAL_SIZE_ICON. A2, B3, SRA3 and C have entries only in their landscape form.
		originalSizeIdTable.put(OriginalSize.AUTO,
				R.string.txid_fax_history_detail_feed_org_size_auto_same_sizes);
		originalSizeIdTable.put(OriginalSize.MIXED,
				R.string.txid_fax_history_detail_feed_org_size_auto_mixed_sizes);
		originalSizeIdTable.put(OriginalSize.ISO_A4,
				R.string.txid_fax_history_detail_feed_a4);
		originalSizeIdTable.put(OriginalSize.ISO_A4_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_a4);
		originalSizeIdTable.put(OriginalSize.ISO_A3,
				R.string.txid_fax_history_detail_feed_btn_a3);
		originalSizeIdTable.put(OriginalSize.ISO_A3_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_btn_a3);
		originalSizeIdTable.put(OriginalSize.JIS_B4,
				R.string.txid_fax_history_detail_feed_b4);
		originalSizeIdTable.put(OriginalSize.JIS_B4_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_b4);
		originalSizeIdTable.put(OriginalSize.NA_LETTER,
				R.string.txid_fax_history_detail_feed_8_5x11);
		originalSizeIdTable.put(OriginalSize.NA_LETTER_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_8_5x11);
		originalSizeIdTable.put(OriginalSize.MEXICO_OFICIO,
				R.string.txid_fax_history_detail_feed_8_5x13_4);
		originalSizeIdTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_8_5x13_4);
		originalSizeIdTable.put(OriginalSize.NA_LEGAL,
				R.string.txid_fax_history_detail_feed_8_5x14);
		originalSizeIdTable.put(OriginalSize.NA_LEGAL_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_8_5x14);
		originalSizeIdTable.put(OriginalSize.SIZE_11x17,
				R.string.txid_fax_history_detail_feed_11x17);
		originalSizeIdTable.put(OriginalSize.SIZE_11x17_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_11x17);
		originalSizeIdTable.put(OriginalSize.USER1,
				R.string.txid_fax_history_detail_feed_custom_size1);
		originalSizeIdTable.put(OriginalSize.USER2,
				R.string.txid_fax_history_detail_feed_custom_size2);
		originalSizeIdTable.put(OriginalSize.ISO_A2_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_a2);
		originalSizeIdTable.put(OriginalSize.JIS_B3_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_b3);
		originalSizeIdTable.put(OriginalSize.SRA3_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_a3_nobi);
		originalSizeIdTable.put(OriginalSize.C_LANDSCAPE,
				R.string.txid_fax_history_detail_feed_17x22);
		HISTORY_ORIGINAL_SIZE_ID_TABLE = Collections.unmodifiableMap(originalSizeIdTable);

		// Each of the five OriginalSide keys has its own string here, including the two _SECOND
		// variants.
		Map<OriginalSide, Integer> originalSideIdTable = new HashMap<>();
		originalSideIdTable
				.put(OriginalSide.ONE_SIDE, R.string.txid_fax_orgside_history_detail_feed_1sided);
		originalSideIdTable.put(OriginalSide.TOP_TO_BOTTOM,
				R.string.txid_fax_orgside_history_detail_feed_2sided_top_to_bottom);
		originalSideIdTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND,
				R.string.txid_fax_orgside_history_detail_feed_2sided_top_to_bottom_2nd);
		originalSideIdTable.put(OriginalSide.TOP_TO_TOP,
				R.string.txid_fax_orgside_history_detail_feed_2sided_top_to_top);
		originalSideIdTable.put(OriginalSide.TOP_TO_TOP_SECOND,
				R.string.txid_fax_orgside_history_detail_feed_2sided_top_to_top_2nd);
		HISTORY_ORIGINAL_SIDE_ID_TABLE = Collections.unmodifiableMap(originalSideIdTable);

		Map<OriginalType, Integer> originalTypeIdTable = new HashMap<>();
		originalTypeIdTable.put(OriginalType.TEXT,
				R.string.txid_fax_history_detail_feed_text);
		originalTypeIdTable.put(OriginalType.TEXT_LINEART,
				R.string.txid_fax_history_detail_feed_text_lineart);
		originalTypeIdTable.put(OriginalType.TEXT_PHOTO,
				R.string.txid_fax_history_detail_feed_text_photo);
		originalTypeIdTable.put(OriginalType.PHOTO,
				R.string.txid_fax_history_detail_feed_photo);
		originalTypeIdTable.put(OriginalType.USER1,
				R.string.txid_fax_history_detail_feed_custom1);
		originalTypeIdTable.put(OriginalType.USER2,
				R.string.txid_fax_history_detail_feed_custom2);
		HISTORY_ORIGINAL_TYPE_ID_TABLE = Collections.unmodifiableMap(originalTypeIdTable);

		Map<OriginalOrientation, Integer> originalOrientationIdTable = new HashMap<>();
		originalOrientationIdTable.put(OriginalOrientation.READABLE,
				R.string.txid_fax_history_detail_feed_readable);
		originalOrientationIdTable.put(OriginalOrientation.UNREADABLE,
				R.string.txid_fax_history_detail_feed_unreadable);
		HISTORY_ORIGINAL_ORIENTATION_ID_TABLE = Collections.unmodifiableMap(originalOrientationIdTable);

		// READABLE maps to the same string as in the plain orientation table; only UNREADABLE has
		// a different id here. ORIGINAL_ORIENTATION_A2 reads this table.
		Map<OriginalOrientation, Integer> originalOrientationA2IdTable = new HashMap<>();
		originalOrientationA2IdTable.put(OriginalOrientation.READABLE,
				R.string.txid_fax_history_detail_feed_readable);
		originalOrientationA2IdTable.put(OriginalOrientation.UNREADABLE,
				R.string.txid_fax_history_detail_feed_unreadable_3);
		HISTORY_ORIGINAL_A2_MACHINE_ORIENTATION_ID_TABLE = Collections.unmodifiableMap(originalOrientationA2IdTable);

		Map<FaxResolution, Integer> resolutionIdTable = new HashMap<>();
		resolutionIdTable.put(FaxResolution.STANDARD,
				R.string.txid_fax_history_detail_feed_standard);
		resolutionIdTable.put(FaxResolution.DETAIL,
				R.string.txid_fax_history_detail_feed_detail);
		resolutionIdTable.put(FaxResolution.SUPER_FINE,
				R.string.txid_fax_history_detail_feed_super_fine);
		HISTORY_RESOLUTION_ID_TABLE = Collections.unmodifiableMap(resolutionIdTable);

		// Five StartFrom keys. OFF reuses the generic off string, and each sheet choice has its
		// own id.
		Map<StartFrom, Integer> startFromfeedbackIdTable = new HashMap<>();
		startFromfeedbackIdTable.put(StartFrom.OFF, R.string.txid_fax_history_detail_feed_off);
		startFromfeedbackIdTable.put(StartFrom.A2_1ST_SHEET,
				R.string.txid_fax_history_detail_feed_largesize_btn_a2);
		startFromfeedbackIdTable.put(StartFrom.A2_2ND_SHEET,
				R.string.txid_fax_history_detail_feed_largesize_btn_a2_2nd);
		startFromfeedbackIdTable.put(StartFrom.B3_1ST_SHEET,
				R.string.txid_fax_history_detail_feed_largesize_btn_b3);
		startFromfeedbackIdTable.put(StartFrom.B3_2ND_SHEET,
				R.string.txid_fax_history_detail_feed_largesize_btn_b3_2nd);
		HISTORY_ORIGINAL_START_FROM_ID_TABLE = Collections.unmodifiableMap(startFromfeedbackIdTable);

		Map<Boolean, Integer> scanStampTable = new HashMap<>();
		scanStampTable.put(true, R.string.txid_fax_history_detail_feed_on);
		scanStampTable.put(false, R.string.txid_fax_history_detail_feed_off);
		HISTORY_STAMP_ID_TABLE = Collections.unmodifiableMap(scanStampTable);

		Map<Boolean, Integer> autoReduceTable = new HashMap<>();
		autoReduceTable.put(true, R.string.txid_fax_history_detail_feed_on);
		autoReduceTable.put(false, R.string.txid_fax_history_detail_feed_off);
		HISTORY_AUTO_REDUCE_ID_TABLE = Collections.unmodifiableMap(autoReduceTable);

		Map<Boolean, Integer> printTable = new HashMap<>();
		// Print takes on_setting and off_setting ids, not the on and off ids used by the other
		// Boolean tables.
		printTable.put(true, R.string.txid_fax_history_detail_feed_on_setting);
		printTable.put(false, R.string.txid_fax_history_detail_feed_off_setting);
		HISTORY_PRINT_ID_TABLE = Collections.unmodifiableMap(printTable);

		Map<Boolean, Integer> idSendTable = new HashMap<>();
		idSendTable.put(true, R.string.txid_fax_history_detail_feed_on);
		idSendTable.put(false, R.string.txid_fax_history_detail_feed_off);
		HISTORY_IDSEND_ID_TABLE = Collections.unmodifiableMap(idSendTable);

		Map<Boolean, Integer> receptionTable = new HashMap<>();
		receptionTable.put(true, R.string.txid_fax_history_detail_feed_on);
		receptionTable.put(false, R.string.txid_fax_history_detail_feed_off);
		HISTORY_RECEPTION_ID_TABLE = Collections.unmodifiableMap(receptionTable);

		// CommunicationResultReport has a third key, FEATURE, with its own string next to ON and
		// OFF.
		Map<CommunicationResultReport, Integer> comReportTable = new HashMap<>();
		comReportTable.put(CommunicationResultReport.ON,
				R.string.txid_fax_history_detail_feed_on);
		comReportTable.put(CommunicationResultReport.OFF,
				R.string.txid_fax_history_detail_feed_off);
		comReportTable.put(CommunicationResultReport.FEATURE,
				R.string.txid_fax_history_detail_feed_feature);
		HISTORY_COMMUNICATION_REPORT_ID_TABLE = Collections.unmodifiableMap(comReportTable);

		Map<Boolean, Integer> bccTable = new HashMap<>();
		bccTable.put(true, R.string.txid_fax_history_detail_feed_on);
		bccTable.put(false, R.string.txid_fax_history_detail_feed_off);
		HISTORY_BCC_ID_TABLE = Collections.unmodifiableMap(bccTable);

		Map<Boolean, Integer> previewTable = new HashMap<>();
		previewTable.put(true, R.string.txid_fax_history_detail_feed_on);
		previewTable.put(false, R.string.txid_fax_history_detail_feed_off);
		HISTORY_PREVIEW_ID_TABLE = Collections.unmodifiableMap(previewTable);

		// for list
		Map<OriginalSize, Integer> originalSizeIdListTable = new HashMap<>();
		// Holds the same 22 OriginalSize keys as the detail table. getValue fails on any key
		// missing from the table it reads, so a new size needs an entry in each of the three size
		// tables.
		originalSizeIdListTable.put(OriginalSize.AUTO,
				R.string.txid_fax_history_list_feed_org_size_auto_same_sizes);
		originalSizeIdListTable.put(OriginalSize.MIXED,
				R.string.txid_fax_history_list_feed_org_size_auto_mixed_sizes);
		originalSizeIdListTable.put(OriginalSize.ISO_A4,
				R.string.txid_fax_history_list_feed_a4);
		originalSizeIdListTable.put(OriginalSize.ISO_A4_LANDSCAPE,
				R.string.txid_fax_history_list_feed_a4);
		originalSizeIdListTable.put(OriginalSize.ISO_A3,
				R.string.txid_fax_history_list_feed_btn_a3);
		originalSizeIdListTable.put(OriginalSize.ISO_A3_LANDSCAPE,
				R.string.txid_fax_history_list_feed_btn_a3);
		originalSizeIdListTable.put(OriginalSize.JIS_B4,
				R.string.txid_fax_history_list_feed_b4);
		originalSizeIdListTable.put(OriginalSize.JIS_B4_LANDSCAPE,
				R.string.txid_fax_history_list_feed_b4);
		originalSizeIdListTable.put(OriginalSize.NA_LETTER,
				R.string.txid_fax_history_list_feed_8_5x11);
		originalSizeIdListTable.put(OriginalSize.NA_LETTER_LANDSCAPE,
				R.string.txid_fax_history_list_feed_8_5x11);
		originalSizeIdListTable.put(OriginalSize.MEXICO_OFICIO,
				R.string.txid_fax_history_list_feed_8_5x13_4);
		originalSizeIdListTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE,
				R.string.txid_fax_history_list_feed_8_5x13_4);
		originalSizeIdListTable.put(OriginalSize.NA_LEGAL,
				R.string.txid_fax_history_list_feed_8_5x14);
		originalSizeIdListTable.put(OriginalSize.NA_LEGAL_LANDSCAPE,
				R.string.txid_fax_history_list_feed_8_5x14);
		originalSizeIdListTable.put(OriginalSize.SIZE_11x17,
				R.string.txid_fax_history_list_feed_11x17);
		originalSizeIdListTable.put(OriginalSize.SIZE_11x17_LANDSCAPE,
				R.string.txid_fax_history_list_feed_11x17);
		originalSizeIdListTable.put(OriginalSize.USER1,
				R.string.txid_fax_history_list_feed_custom_size1);
		originalSizeIdListTable.put(OriginalSize.USER2,
				R.string.txid_fax_history_list_feed_custom_size2);
		originalSizeIdListTable.put(OriginalSize.ISO_A2_LANDSCAPE,
				R.string.txid_fax_history_list_feed_a2);
		originalSizeIdListTable.put(OriginalSize.JIS_B3_LANDSCAPE,
				R.string.txid_fax_history_list_feed_b3);
		originalSizeIdListTable.put(OriginalSize.SRA3_LANDSCAPE,
				R.string.txid_fax_history_list_feed_a3_nobi);
		originalSizeIdListTable.put(OriginalSize.C_LANDSCAPE,
				R.string.txid_fax_history_list_feed_17x22);
		HISTORY_ORIGINAL_SIZE_ID_LIST_TABLE = Collections.unmodifiableMap(originalSizeIdListTable);
		// for icon
		Map<OriginalSize, Integer> originalSizeIdIconTable = new HashMap<>();
		// AUTO, MIXED, USER1 and USER2 get NO_RESOURCE_ID. Every other size gets one of two icons:
		// one for the portrait keys and one for the _LANDSCAPE keys. For example, JIS_B4 and
		// NA_LEGAL share the portrait icon.
		originalSizeIdIconTable.put(OriginalSize.AUTO,
				Const.NO_RESOURCE_ID);
		originalSizeIdIconTable.put(OriginalSize.MIXED,
				Const.NO_RESOURCE_ID);
		originalSizeIdIconTable.put(OriginalSize.ISO_A4,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.ISO_A4_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.ISO_A3,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.ISO_A3_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.JIS_B4,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.JIS_B4_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.NA_LETTER,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.NA_LETTER_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.MEXICO_OFICIO,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.NA_LEGAL,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.NA_LEGAL_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.SIZE_11x17,
				R.raw.icon_paperorient_orijinalport);
		originalSizeIdIconTable.put(OriginalSize.SIZE_11x17_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.ISO_A2_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.JIS_B3_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.SRA3_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.C_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeIdIconTable.put(OriginalSize.USER1,
				Const.NO_RESOURCE_ID);
		originalSizeIdIconTable.put(OriginalSize.USER2,
				Const.NO_RESOURCE_ID);
		HISTORY_ORIGINAL_SIZE_ID_ICON_TABLE = Collections.unmodifiableMap(originalSizeIdIconTable);

		// for list

		Map<FaxResolution, Integer> resolutionIdListTable = new HashMap<>();
		// These entries repeat the ids of the RESOLUTION table key for key, so RESOLUTION and
		// RESOLUTION_LIST currently give the same result.
		resolutionIdListTable.put(FaxResolution.STANDARD,
				R.string.txid_fax_history_detail_feed_standard);
		resolutionIdListTable.put(FaxResolution.DETAIL,
				R.string.txid_fax_history_detail_feed_detail);
		resolutionIdListTable.put(FaxResolution.SUPER_FINE,
				R.string.txid_fax_history_detail_feed_super_fine);
		HISTORY_RESOLUTION_ID_LIST_TABLE = Collections.unmodifiableMap(resolutionIdListTable);

		Map<FaxResolution, Integer> resolutionIdIconTable = new HashMap<>();
		resolutionIdIconTable.put(FaxResolution.STANDARD,
				R.raw.icon_value_resolution_fax03);
		resolutionIdIconTable.put(FaxResolution.DETAIL,
				R.raw.icon_value_resolution_fax02);
		resolutionIdIconTable.put(FaxResolution.SUPER_FINE,
				R.raw.icon_value_resolution_fax01);
		HISTORY_RESOLUTION_ID_ICON_TABLE = Collections.unmodifiableMap(resolutionIdIconTable);

		Map<String, Integer> lineIdIconTable = new HashMap<>();
		// All G3, EXT, IG3 and G4 variants share one fax icon, CLOUD has its own, and SIP and H323
		// share another. getValue casts the value to String, so a caller must pass
		// line.toString(); passing the Line constant throws ClassCastException.
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.EXT.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_1.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_1_EXT.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_2.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_2_EXT.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_3.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_3_EXT.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G3_AUTO.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.EXT_AUTO.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.IG3.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.IG3_EXT.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.G4.toString(),
				R.raw.icon_service_fax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.CLOUD.toString(),
				R.raw.icon_service_faxcloud);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.SIP.toString(),
				R.raw.icon_service_ipfax);
		lineIdIconTable.put(FaxAddressManualDestinationSetting.Line.H323.toString(),
				R.raw.icon_service_ipfax);
		HISTORY_LINE_ID_ICON_TABLE = Collections.unmodifiableMap(lineIdIconTable);

		Map<String, Integer> lineIdListTable = new HashMap<>();
		// Same 16 string keys as the line icon table. Unlike the icons, every line has its own
		// text.
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3.toString(),
				R.string.txid_fax_history_detail__g3);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.EXT.toString(),
				R.string.txid_fax_history_detail_private_line);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_1.toString(),
				R.string.txid_fax_history_detail_g3_1);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_1_EXT.toString(),
				R.string.txid_fax_history_detail_g3_1_private_line);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_2.toString(),
				R.string.txid_fax_history_detail_g3_2);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_2_EXT.toString(),
				R.string.txid_fax_history_detail_g3_2_private_line);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_3.toString(),
				R.string.txid_fax_history_detail_g3_3);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_3_EXT.toString(),
				R.string.txid_fax_history_detail_g3_3_private_line);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G3_AUTO.toString(),
				R.string.txid_fax_history_detail_g3_auto);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.EXT_AUTO.toString(),
				R.string.txid_fax_history_detail_g3_private_line_auto);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.IG3.toString(),
				R.string.txid_fax_history_detail_ig3);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.IG3_EXT.toString(),
				R.string.txid_fax_history_detail_ig3_private_line);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.G4.toString(),
				R.string.txid_fax_history_detail_g4);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.CLOUD.toString(),
				R.string.txid_fax_history_detail_cloud);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.SIP.toString(),
				R.string.txid_fax_history_detail_sip);
		lineIdListTable.put(FaxAddressManualDestinationSetting.Line.H323.toString(),
				R.string.txid_fax_history_detail_h323);
		HISTORY_LINE_ID_LIST_TABLE = Collections.unmodifiableMap(lineIdListTable);

		Map<DestinationKind, Integer> destIdIconTable = new HashMap<>();
		// Only four DestinationKind keys are present. Any other kind, or null, finds no entry and
		// fails on unboxing in getValue.
		destIdIconTable.put(DestinationKind.FAX,
				R.raw.icon_service_fax);
		destIdIconTable.put(DestinationKind.IFAX,
				R.raw.icon_service_ipfax);
		destIdIconTable.put(DestinationKind.PCMAIL,
				R.raw.icon_service_mail);
		destIdIconTable.put(DestinationKind.FOLDER,
				R.raw.icon_service_folder);
		HISTORY_DEST_ID_ICON_TABLE = Collections.unmodifiableMap(destIdIconTable);
	}

	/**
	 * method to get resource id of string values and icons, or -1 for an unknown setting
	 */
	public static int getValue(HistorySetting setting, Object value) {
		// Every branch below overwrites this starting value.
		int ret = 0;
		// A null setting throws NullPointerException at the switch. In each case, a value of the
		// wrong type throws ClassCastException at the cast. A key that is absent, or a null value,
		// makes get return null, and assigning that to int throws NullPointerException. Only
		// entries stored as NO_RESOURCE_ID come back as 0.
		switch (setting) {
			case SCAN_AND_SEND:
				ret = HISTORY_SCAN_AND_SEND_ID_TABLE.get((ScanAndSend) value);
				break;
			case ORIGINAL_SIZE:
				ret = HISTORY_ORIGINAL_SIZE_ID_TABLE.get((OriginalSize) value);
				break;
			case RESOLUTION:
				ret = HISTORY_RESOLUTION_ID_TABLE.get((FaxResolution) value);
				break;
			case ORIGINAL_TYPE:
				ret = HISTORY_ORIGINAL_TYPE_ID_TABLE.get((OriginalType) value);
				break;
			case ORIGINAL_SIDE:
				ret = HISTORY_ORIGINAL_SIDE_ID_TABLE.get((OriginalSide) value);
				break;
			case ORIGINAL_ORIENTATION:
				ret = HISTORY_ORIGINAL_ORIENTATION_ID_TABLE
						.get((OriginalOrientation) value);
				break;
			case STAMP:
				ret = HISTORY_STAMP_ID_TABLE.get((Boolean) value);
				break;
			case AUTO_REDUCE:
				ret = HISTORY_AUTO_REDUCE_ID_TABLE.get((Boolean) value);
				break;
			case PRINT:
				ret = HISTORY_PRINT_ID_TABLE.get((Boolean) value);
				break;
			case IDSEND:
				ret = HISTORY_IDSEND_ID_TABLE.get((Boolean) value);
				break;
			case RECEPTION:
				ret = HISTORY_RECEPTION_ID_TABLE.get((Boolean) value);
				break;
			case COMMUNICATION_REPORT:
				ret = HISTORY_COMMUNICATION_REPORT_ID_TABLE
						.get((CommunicationResultReport) value);
				break;
			case BCC:
				ret = HISTORY_BCC_ID_TABLE.get((Boolean) value);
				break;
			case START_FROM:
				ret = HISTORY_ORIGINAL_START_FROM_ID_TABLE.get((StartFrom) value);
				break;
			case ORIGINAL_SIZE_LIST:
				// Example: ISO_A3_LANDSCAPE gives the same list string as ISO_A3, while under
				// ORIGINAL_SIZE_ICON the same key gives the landscape icon instead of the portrait
				// one.
				ret = HISTORY_ORIGINAL_SIZE_ID_LIST_TABLE.get((OriginalSize) value);
				break;
			case ORIGINAL_SIZE_ICON:
				ret = HISTORY_ORIGINAL_SIZE_ID_ICON_TABLE.get((OriginalSize) value);
				break;
			case RESOLUTION_LIST:
				ret = HISTORY_RESOLUTION_ID_LIST_TABLE.get((FaxResolution) value);
				break;
			case RESOLUTION_ICON:
				ret = HISTORY_RESOLUTION_ID_ICON_TABLE.get((FaxResolution) value);
				break;
			case LINE_LIST:
				// The key must be the exact string produced by Line.toString() when the table was
				// built; any other string finds nothing and fails on unboxing.
				ret = HISTORY_LINE_ID_LIST_TABLE.get((String) value);
				break;
			case LINE_ICON:
				ret = HISTORY_LINE_ID_ICON_TABLE.get((String) value);
				break;
			case DESTINATION_ICON:
				ret = HISTORY_DEST_ID_ICON_TABLE.get((DestinationKind) value);
				break;
			case ORG_SIDE_ICON:
				ret = HISTORY_ORIGINAL_SIDE_ICON_TABLE.get((OriginalSide) value);
				break;
			case ORG_TYPE_ICON:
				ret = HISTORY_ORIGINAL_TYPE_ICON_TABLE.get((OriginalType) value);
				break;
			case ORG_ORI_ICON:
				// Uses the first orientation icon table; ORG_ORI_ICON_A2 below returns different
				// icons for the same READABLE or UNREADABLE value.
				ret = HISTORY_ORIGINAL_ORIENTATION_ICON_TABLE.get((OriginalOrientation) value);
				break;
			case ORG_ORI_ICON_A2:
				ret = HISTORY_ORIGINAL_A2_MACHINE_ORIENTATION_ICON_TABLE.get((OriginalOrientation) value);
				break;
			case ORIGINAL_ORIENTATION_A2:
				ret = HISTORY_ORIGINAL_A2_MACHINE_ORIENTATION_ID_TABLE.get((OriginalOrientation) value);
				break;
			case PREVIEW:
				ret = HISTORY_PREVIEW_ID_TABLE.get((Boolean) value);
				break;
			// Every HistorySetting constant has a case above, so this branch runs only if a
			// constant is added to the enum without a matching case.
			default:
				ret = -1;
				break;
		}
		return ret;
	}
}
