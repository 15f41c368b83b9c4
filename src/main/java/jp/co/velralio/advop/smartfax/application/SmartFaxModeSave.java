/*
 * Backs the fax app's job history and one-touch job setting by overriding SmartAppModeSave hooks
 * with fax-specific logic. Saved job JSON is either decoded back into the shared job and
 * destination holders (loadHistory) or turned into display rows for the history list and detail
 * screens (updateHistory, updateHistoryDetail), which are handed back through the command's
 * results map. The two isRegist methods decide whether a job is recorded when it starts or only
 * when it completes, depending on preview and manual print. The one-touch setting string is mapped
 * to three flags on the configuration holder and stored per logged-in user or through the holder's
 * guest methods.
 */
package jp.co.velralio.advop.smartfax.application;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.HistoryInfoManager;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailDestItem;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailSendItem;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * モード保持処理
 */
public class SmartFaxModeSave extends SmartAppModeSave {

    private static final String          TAG             = "AP:Mode";

    /**
     * Return values of SendItemComparator: -1 keeps the left item first, 1 puts it after the right
     * one.
     */
    private static final int             DO_NOT_SWAP     = -1;
    private static final int             SWAP            = 1;
    public static final int              MAX_HISTORY_SIZE = 9;

    /**
     * Maps the icon key of a history entry's first address to the raw icon resource shown in the
     * history list; filled once in the static block.
     */
    private static final Map<String, Integer> DEST_ICON_MAP = new HashMap<String, Integer>();
    /**
     * Gives each detail row title its fixed display position (0 to 20); SendItemComparator sorts
     * by these numbers, so every title added to the send list must be a key here.
     */
    private static final Map<Integer, Integer> SEND_LIST_MAP = new HashMap<Integer, Integer>();

    /**
     * The three holders are taken from the application once and shared with the base class's
     * history flow; the casts require the fax-specific holder types.
     */
    private final FaxJobSettingDataHolder mJobSetting;
    private final DestinationSettingDataHolder mDestSetting;
    private final FaxConfigurationDataHolder mConfigDataHolder;

    static {
        DEST_ICON_MAP.put(HistoryInfoManager.JobListDisp.Icon.Address.FAX, R.raw.icon_service_fax);
        DEST_ICON_MAP.put(HistoryInfoManager.JobListDisp.Icon.Address.IPFAX, R.raw.icon_service_ipfax);
        DEST_ICON_MAP.put(HistoryInfoManager.JobListDisp.Icon.Address.INTERNET_FAX, R.raw.icon_service_ifax);
        DEST_ICON_MAP.put(HistoryInfoManager.JobListDisp.Icon.Address.CLOUD_FAX, R.raw.icon_service_faxcloud);
        DEST_ICON_MAP.put(HistoryInfoManager.JobListDisp.Icon.Address.FOLDER, R.raw.icon_service_folder);
        DEST_ICON_MAP.put(HistoryInfoManager.JobListDisp.Icon.Address.MAIL, R.raw.icon_service_mail);

        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_send, 0);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_org_type, 1);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_resolution, 2);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_density, 3);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_org_size, 4);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_org_side, 5);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_org_orientation, 6);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_sender, 7);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_stamp, 8);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_subject, 9);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_body, 10);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_reduce, 11);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_send_later, 12);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_largesize, 13);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_print, 14);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_idsend, 15);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_reception, 16);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_email, 17);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_com_report, 18);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_bcc, 19);
        SEND_LIST_MAP.put(R.string.txid_fax_history_detail_preview, 20);
    }

    /**
     * The application must be a SmartAppApplication whose job and configuration holders are the
     * fax types, otherwise the casts throw ClassCastException during construction.
     */
    public SmartFaxModeSave(SmartAppService service) {
        super(service);
        SmartAppApplication app = (SmartAppApplication) service.getApplication();
        mJobSetting = (FaxJobSettingDataHolder) app.getJobSettingHolder();
        mDestSetting = app.getDestinationSettingDataHolder();
        mConfigDataHolder = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();
    }

    /**
     * Restores a saved job into the live holders: "JOB_SETTING" goes to the job holder and
     * "DEST_SETTING" to the destination holder, and the outcome is encoded as an int (-1 no data,
     * -2 function not available, 0 to 3 as below).
     */
    @Override
    protected int loadHistory(String data, SmartAppCommand command)
            throws SmartAppCommand.CommandControlException {

        if (data == null) {
            Logger.d(TAG, "Can't load hisotry, invalid param");
            return -1;
        }
        // Login availability is skipped for REQUEST_UPDATE_HISTORY, so that command can still read
        // history when the user login function is unavailable.
        if (!isFunctionAvailableUserLogin()
                && command.getCommand() != SmartAppCmdId.REQUEST_UPDATE_HISTORY) {
            Logger.d(TAG, "you cannot use this app.");
            return -2;
        }

        Map<String, Object> map = (Map<String, Object>) GenericJsonDecoder.decodeToMap(data);
        Map<String, Object> jobSetting = (Map<String, Object>) map
                .get("JOB_SETTING");
        boolean jobResult = mJobSetting.updateSettingData(jobSetting);

        Map<String, Object> destSetting = (Map<String, Object>) map
                .get("DEST_SETTING");
        // Created with false; the destination holder reports through it whether the
        // personalization service was busy.
        PersonalizationServiceError psError = new PersonalizationServiceError(false);
        boolean destResult = mDestSetting.updateSettingData(destSetting,
                new CancelWrapper(command), psError);

        // While the service is busy the command is continued with 1000L instead of returning, up
        // to 60 times; on the 61st busy result the count is reset and the result is computed from
        // whatever the holders returned.
        if (psError.isBusy()) {
            if (mRetryCount < 60) {
                mRetryCount++;
                Logger.i(TAG, "[PSError:busy] loadHistory retry count:"
                        + mRetryCount);
                throw new SmartAppCommand.CommandContinueException(
                        1000L);
            }
        }
        // Reset on any non-retried outcome so the next load starts counting from zero again.
        mRetryCount = 0;

        // 0: all loaded, 1: job setting failed, 2: destination failed, 3: both failed
        int result;
        // Example: job setting loaded but destinations failed gives jobResult true, destResult
        // false, so result 2.
        if (jobResult) {
            if (destResult) {
                result = 0;
            } else {
                result = 2;
            }
        } else {
            if (destResult) {
                result = 1;
            } else {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Used to record the job at start: true only when preview is off, no manual print is selected
     * and at least one destination is set.
     */
    @Override
    protected boolean isRegistHistoryJobStart() {
        boolean preview = (boolean) mJobSetting.getSelectedOriginalPreview().getValue();
        boolean manualPrint = mJobSetting.getFaxSettingDataHolder().getSelectedManualPrint()
                != null;
        boolean res = false;
        if (!preview && !manualPrint) {
            res = mDestSetting.getDestinationNum() != 0;
        }
        return res;
    }

    /**
     * Counterpart for preview jobs: records the job only after it reaches COMPLETED, with manual
     * print unselected, preview on and at least one destination, so preview jobs are recorded at
     * completion instead of at start.
     */
    @Override
    protected boolean isRegistHistoryJobEnd(ParamSet param) {
        boolean res = false;
        // A missing "JOB_STATE" entry or any state other than COMPLETED leaves the result false.
        FaxJobAttributeSet state = (FaxJobAttributeSet) param.get("JOB_STATE");
        if (state == null) {
            return res;
        }

        FaxJobState fjs = (FaxJobState) state.get(FaxJobState.class);
        if (fjs != FaxJobState.COMPLETED) {
            return res;
        }
        boolean manualPrint = mJobSetting.getFaxSettingDataHolder()
                .getSelectedManualPrint() != null;

        if (!manualPrint) {
            boolean preview = (boolean) mJobSetting.getSelectedOriginalPreview().getValue();
            if (preview) {
                int destNum = mDestSetting.getDestinationNum();
                if (destNum != 0) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Builds the history list from "INFO_ONETOUCH_JOB_LIST_DATA"; any missing key or wrong type in
     * the JSON becomes an IllegalStateException.
     */
    @Override
    protected void updateHistory( Bundle bundle, SmartAppCommand command) {
        String jsonString = bundle.getString("INFO_ONETOUCH_JOB_LIST_DATA");
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray jsonArray = json.getJSONArray("job_history_list");
            List<HistoryItem> historyItemList = new ArrayList<HistoryItem>();

            // Walks the array from its last element to its first, so the result list is in reverse
            // array order; for three entries the order is 2, 1, 0.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject data = jsonArray.getJSONObject(i);
                Integer historyId = data.getInt("no");
                String date = data.getString("date");
                boolean isfav = data.getBoolean("favorite_info");
                // Resolution and original size strings are turned into enum values and then into
                // text and icon ids through the Const.HistorySetting tables.
                FaxResolution resolution = FaxResolution.fromString(
                        data.getJSONObject("disp_data")
                        .getString("item_resolution"));
                int resoId = Const.getValue(Const.HistorySetting.RESOLUTION_LIST, resolution);
                int resoIconId = Const.getValue(Const.HistorySetting.RESOLUTION_ICON, resolution);
                OriginalSize orgSize = OriginalSize.fromString(
                        data.getJSONObject("disp_data")
                        .getString("item_orgsize"));
                int orgSizeId = Const.getValue(Const.HistorySetting.ORIGINAL_SIZE_LIST, orgSize);
                int orgSizeIconId = Const.getValue(Const.HistorySetting.ORIGINAL_SIZE_ICON, orgSize);
                // Only the first address of "item_addr_list" is shown; its "icon" key selects the
                // icon from DEST_ICON_MAP.
                String dest = data
                        .getJSONObject("disp_data")
                        .getJSONArray("item_addr_list")
                        .getJSONObject(0)
                        .getString("text");
                String destType = data
                        .getJSONObject("disp_data")
                        .getJSONArray("item_addr_list")
                        .getJSONObject(0)
                        .getString("icon");
                // The count excludes the displayed address: an "item_addr_cnt" value of "3" gives
                // 2; a non-numeric value throws NumberFormatException, which is not caught here.
                int count = Integer.valueOf(data
                    .getJSONObject("disp_data")
                    .getJSONObject("item_addr_cnt")
                    .getString("value"))-1;
                // DEST_ICON_MAP.get returns null for an icon key not in the map.
                historyItemList.add(new HistoryItem(historyId, date, DEST_ICON_MAP.get(destType),
                        dest, count, resoId, resoIconId, orgSizeId, orgSizeIconId, isfav));
            }
            // The list goes back to the caller under "HISTORY_LIST_RESULT".
            command.getResults().put("HISTORY_LIST_RESULT", historyItemList);
        } catch (JSONException e) {
            throw new IllegalStateException("json parse error: " + e);
        }
    }

    /**
     * Builds the two detail lists for one saved job from "INFO_JOB_DATA": destination rows from
     * "DEST_SETTING" and setting rows from "JOB_SETTING", returned as "HISTORY_DETAIL_DEST" and
     * "HISTORY_DETAIL_SEND".
     */
    @Override
    protected void updateHistoryDetail(Bundle bundle, SmartAppCommand command) {
        String jsonData = bundle.getString("INFO_JOB_DATA");
        Map<String, Object> map = (Map<String, Object>) GenericJsonDecoder.decodeToMap(jsonData);

        Map<String, Object> jobSetting = (Map<String, Object>) map
                .get("JOB_SETTING");

        Map<String, Object> destSetting = (Map<String, Object>) map
                .get("DEST_SETTING");
        DestinationSetting destResult;
        PersonalizationServiceError psError = new PersonalizationServiceError(false);
        // Destinations are decoded into a DestinationSetting object; psError is filled but not
        // checked afterwards, and no retry is done here.
        destResult = ((FaxDestinationSettingDataHolder) mDestSetting)
                .loadDestinationSettingData(destSetting, new CancelWrapper(command), psError);

        List<HistoryDetailSendItem> sendSettingList = new ArrayList<HistoryDetailSendItem>();
        List<HistoryDetailDestItem> destSettingList = new ArrayList<HistoryDetailDestItem>();

        // Four row kinds: address-book fax, address-book other (internet fax), manual fax number
        // and manual mail address; only the fax kinds carry a line id, the others use 0.
        for (DestinationSettingItem item : destResult.getCopyItems()) {
            if (item instanceof AddressbookDestinationSetting) {
                if (((AddressbookDestinationSetting) item).getDestinationKind()
                        .equals(DestinationKind.FAX.getValue())) {
                    String address = ((AddressbookDestinationSetting) item).getFaxNumber();
                    // Address-book entries are named by registration number padded to five digits
                    // plus the key display text, e.g. number 42 and "Sales" give "[00042]Sales".
                    String name = "["
                            + String.format(Locale.ENGLISH, "%05d",
                            ((AddressbookDestinationSetting) item).getRegistrationNo())
                            + "]" +
                            ((AddressbookDestinationSetting) item).getKeyDisplay();
                    int addIcon;
                    // Upper-cased so it matches the LINE_LIST keys and the Line.isIpFax/isCloudFax
                    // checks.
                    String selectLine = ((AddressbookDestinationSetting) item).getSelectLine().toUpperCase();
                    // Address-book entries name the cloud line CLOUD_FAX; LINE_LIST knows it as CLOUD.
                    if (selectLine.equals("CLOUD_FAX")) {
                        selectLine = FaxAddressManualDestinationSetting.Line.CLOUD.toString();
                    }
                    int line = Const.getValue(Const.HistorySetting.LINE_LIST, selectLine);
                    // Icon choice by line: IP fax, cloud fax, otherwise the plain fax icon.
                    if (FaxAddressManualDestinationSetting.Line.isIpFax(selectLine)) {
                        addIcon = R.raw.icon_service_ipfax;
                    } else if (FaxAddressManualDestinationSetting.Line.isCloudFax(selectLine)) {
                        addIcon = R.raw.icon_service_faxcloud;
                    } else {
                        addIcon = R.raw.icon_service_fax;
                    }
                    // Address-book rows pass the number in the fourth slot with the name, while
                    // manual rows pass the number in the second slot with name null.
                    destSettingList.add(new HistoryDetailDestItem(
                            addIcon, null, name, address, line));
                } else {
                    String address = ((AddressbookDestinationSetting) item).getFaxNumber();
                    int addIcon = R.raw.icon_service_ifax;
                    String name = "["
                            + String.format(Locale.ENGLISH, "%05d",
                            ((AddressbookDestinationSetting) item).getRegistrationNo())
                            + "]"
                            + ((AddressbookDestinationSetting) item).getKeyDisplay();
                    int line = 0;
                    destSettingList.add(new HistoryDetailDestItem(addIcon, null, name, address, line));
                }
            } else if (item instanceof FaxAddressManualDestinationSetting) {
                if (((FaxAddressManualDestinationSetting) item).getDestinationKind()
                        .equals(DestinationKind.FAX.getValue())) {
                    String address = ((FaxAddressManualDestinationSetting) item).getFaxNumber();
                    int addIcon;
                    if (FaxAddressManualDestinationSetting.Line.isIpFax(
                            ((FaxAddressManualDestinationSetting) item).getLine().toString())) {
                        addIcon = R.raw.icon_service_ipfax;
                    } else if (FaxAddressManualDestinationSetting.Line.isCloudFax(
                            ((FaxAddressManualDestinationSetting) item).getLine().toString())) {
                        addIcon = R.raw.icon_service_faxcloud;
                    } else {
                        addIcon = R.raw.icon_service_fax;
                    }
                    // The manual destination's line is upper-cased before lookup, matching the
                    // address-book path.
                    int line = Const.getValue(Const.HistorySetting.LINE_LIST,
                            ((FaxAddressManualDestinationSetting) item).getLine()
                                    .toString().toUpperCase());
                    destSettingList.add(new HistoryDetailDestItem(addIcon, address, null, null, line));
                } else {
                    String address = ((FaxAddressManualDestinationSetting) item).getMailAddress();
                    int addIcon = R.raw.icon_service_ifax;
                    int line = 0;
                    destSettingList.add(new HistoryDetailDestItem(addIcon, address, null, null, line));
                }
            }
        }

        // Start-from is only shown on models whose supported start-from list is non-empty; the row
        // is marked on when the stored value differs from StartFrom.OFF.
        if (mJobSetting.getSupportedStartFromList() != null
                && mJobSetting.getSupportedStartFromList().size() > 0) {
            if (jobSetting.get("startFrom") != null) {
                int val = Const.getValue(Const.HistorySetting.START_FROM,
                        StartFrom.fromString(
                                (String) jobSetting.get("startFrom")));
                HistoryDetailSendItem item = new HistoryDetailSendItem(
                        0, R.string.txid_fax_history_detail_largesize, val);
                if (!((String) StartFrom.OFF.getValue()).equals(
                        (String) jobSetting.get("startFrom"))) {
                    item.setIsSettingOn(true);
                }
                sendSettingList.add(item);
            }
        }

        // Each recognised key adds at most one row; keys not listed here are ignored, and the loop
        // order does not matter because the list is sorted afterwards.
        for (String name : jobSetting.keySet()) {
            Object value = jobSetting.get(name);
            if (name.equals("jobMode")) {
                int val = Const.getValue(Const.HistorySetting.SCAN_AND_SEND,
                        ScanAndSend.fromString((String) value));
                sendSettingList.add(new HistoryDetailSendItem(
                        0, R.string.txid_fax_history_detail_send, val));
            } else if (name.equals("originalSize")) {
                int val = Const.getValue(Const.HistorySetting.ORIGINAL_SIZE,
                        OriginalSize.fromString((String) value));
                int valIcon = Const.getValue(Const.HistorySetting.ORIGINAL_SIZE_ICON,
                        OriginalSize.fromString((String) value));
                sendSettingList.add(new HistoryDetailSendItem(
                        valIcon, R.string.txid_fax_history_detail_org_size, val));
            } else if (name.equals("scanStamp")) {
                // Stamp rows appear only when the model reports supported scan stamp values.
                if (mJobSetting.getSupportedScanStampList() != null
                        && mJobSetting.getSupportedScanStampList().size() > 0) {
                    int val = Const.getValue(Const.HistorySetting.STAMP,
                            (boolean) value);
                    sendSettingList.add(new HistoryDetailSendItem(
                            0, R.string.txid_fax_history_detail_stamp, val));
                }
            } else if (name.equals("originalSide")) {
                int val = Const.getValue(Const.HistorySetting.ORIGINAL_SIDE,
                        OriginalSide.fromString((String) value));
                int valIcon = Const.getValue(Const.HistorySetting.ORG_SIDE_ICON,
                        OriginalSide.fromString((String) value));
                sendSettingList.add(new HistoryDetailSendItem(
                        valIcon, R.string.txid_fax_history_detail_org_side, val));
            } else if (name.equals("originalOrientation")) {
                int val, valIcon;
                // The presence of start-from support also selects the A2 orientation text and icon
                // tables instead of the standard ones.
                if (mJobSetting.getSupportedStartFromList() != null
                        && mJobSetting.getSupportedStartFromList().size() > 0) {
                    val = Const.getValue(Const.HistorySetting.ORIGINAL_ORIENTATION_A2,
                            OriginalOrientation.fromString((String) value));
                    valIcon = Const.getValue(Const.HistorySetting.ORG_ORI_ICON_A2,
                            OriginalOrientation.fromString((String) value));
                } else {
                    val = Const.getValue(Const.HistorySetting.ORIGINAL_ORIENTATION,
                            OriginalOrientation.fromString((String) value));
                    valIcon = Const.getValue(Const.HistorySetting.ORG_ORI_ICON,
                            OriginalOrientation.fromString((String) value));
                }
                sendSettingList.add(new HistoryDetailSendItem(valIcon,
                        R.string.txid_fax_history_detail_org_orientation, val));
            } else if (name.equals("originalType")) {
                int val = Const.getValue(Const.HistorySetting.ORIGINAL_TYPE,
                        OriginalType.fromString((String)value));
                int valIcon = Const.getValue(Const.HistorySetting.ORG_TYPE_ICON,
                        OriginalType.fromString((String)value));
                sendSettingList.add(new HistoryDetailSendItem(
                        valIcon, R.string.txid_fax_history_detail_org_type, val));
            } else if (name.equals("faxResolution")) {
                int val = Const.getValue(Const.HistorySetting.RESOLUTION,
                        FaxResolution.fromString((String) value));
                int valIcon = Const.getValue(Const.HistorySetting.RESOLUTION_ICON,
                        FaxResolution.fromString((String) value));
                sendSettingList.add(new HistoryDetailSendItem(valIcon,
                        R.string.txid_fax_history_detail_resolution, val));
            } else if (name.equals("manualDensity")) {
                // Density is shown as its raw number and highlighted when it differs from
                // getFctManualDensity.
                HistoryDetailSendItem item = new HistoryDetailSendItem(
                        0, R.string.txid_fax_history_detail_density, ((Number) value).intValue());
                if (((Number) value).intValue() != mJobSetting.getFctManualDensity().intValue()) {
                    item.setIsSettingOn(true);
                }
                sendSettingList.add(item);
            } else if (name.equals("originalPreview")) {
                // The preview row is only added when OriginalPreview.ON is among the supported
                // values.
                if (mJobSetting.getSupportedOriginalPreviewList().contains(
                        OriginalPreview.ON)) {
                    int val = Const.getValue(Const.HistorySetting.PREVIEW,
                            (boolean) value);
                    sendSettingList.add(new HistoryDetailSendItem(
                            0, R.string.txid_fax_history_detail_preview, val));
                }
            } else if (name.equals("faxSetting")) {
                // Nested fax and email settings are delegated to their holders, which append their
                // own rows to the same list.
                FaxSettingDataHolder faxSettingDataHolder = mJobSetting.getFaxSettingDataHolder();
                faxSettingDataHolder.updateHistorySettingData((Map<String, Object>) value, sendSettingList);
            } else if (name.equals("emailSetting")) {
                FaxEmailSettingDataHolder faxEmailSettingDataHolder
                        = mJobSetting.getFaxEmailSettingDataHolder();
                faxEmailSettingDataHolder.updateHistorySettingData((Map<String, Object>) value, sendSettingList);
            }
        }

        // Sorting by SEND_LIST_MAP gives a fixed row order; a duplicated title makes the
        // comparator throw.
        Collections.sort(sendSettingList, new SendItemComparator());

        command.getResults().put("HISTORY_DETAIL_SEND",sendSettingList);
        command.getResults().put("HISTORY_DETAIL_DEST",destSettingList);
    }

    public void updateFaxSettingHistoryDetail(Map<String, Object> faxSetting,
            List<HistoryDetailSendItem> value) {
    }

    /**
     * Maps the one-touch setting string to three flags on the configuration holder (show history,
     * use history, shortcut): ON_STARTUP true/true/false, ON false/true/false, OFF all false,
     * ON_SHORTCUT false/true/true, ON_STARTUP_SHORTCUT all true; any other string throws before
     * anything is stored.
     */
    @Override
    protected void saveOneTouchJobSetting(String set, SmartAppCommand command) {
        if (OnetouchJobSetting.ON_STARTUP.toString().equals(set)) {
            mConfigDataHolder.setShowHistory(true);
            mConfigDataHolder.setUseHistory(true);
            mConfigDataHolder.setIsShortCut(false);
        } else if (OnetouchJobSetting.ON.toString().equals(set)) {
            mConfigDataHolder.setShowHistory(false);
            mConfigDataHolder.setUseHistory(true);
            mConfigDataHolder.setIsShortCut(false);
        } else if (OnetouchJobSetting.OFF.toString().equals(set)) {
            mConfigDataHolder.setShowHistory(false);
            mConfigDataHolder.setUseHistory(false);
            mConfigDataHolder.setIsShortCut(false);
        } else if (OnetouchJobSetting.ON_SHORTCUT.toString().equals(set)) {
            mConfigDataHolder.setShowHistory(false);
            mConfigDataHolder.setUseHistory(true);
            mConfigDataHolder.setIsShortCut(true);
        } else if (OnetouchJobSetting.ON_STARTUP_SHORTCUT.toString().equals(set)) {
            mConfigDataHolder.setShowHistory(true);
            mConfigDataHolder.setUseHistory(true);
            mConfigDataHolder.setIsShortCut(true);
        } else {
            throw new IllegalStateException("illegal history setting");
        }
        // The flags are set before storing, so if saving the file fails the command is aborted
        // while the in-memory flags keep the new values.
        if (mAuthSettingDataHolder.isLoginState()
                && mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
            Logger.i(TAG, "[onetouch]setOneTouchJobSetting user");
            String userHash = mAccessor.getCurrentUserHash(mService.getPackageName());
            try {
                // Logged-in users get the raw setting string stored in the "oneTouchJob" file
                // under their user hash; guests go through the configuration holder instead.
                mAccessor.saveFile(set, userHash, "oneTouchJob");
            } catch (IllegalStateException ise) {
                command.abort(ise);
            } catch (Exception e) {
                command.abort(e);
            }
        } else {
            Logger.i(TAG, "[onetouch]setOneTouchJobSetting guest");
            mConfigDataHolder.updateGuestHistorySetting();
        }
    }

    /**
     * Reverse of saveOneTouchJobSetting: reads the stored string for a logged-in user and applies
     * the same flag table, or lets the holder read the guest setting.
     */
    @Override
    protected void loadOneTouchJobSetting() {
        if (mAuthSettingDataHolder.isLoginState()
                && mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
            Logger.i(TAG, "[onetouch]updateOneTouchJobSetting user");
            String userHash = mAccessor.getCurrentUserHash(mService.getPackageName());
            try {
                String oneTouchJobSetting = mAccessor.getFile(userHash,
                        "oneTouchJob");
                if (OnetouchJobSetting.ON_STARTUP.toString().equals(oneTouchJobSetting)) {
                    mConfigDataHolder.setShowHistory(true);
                    mConfigDataHolder.setUseHistory(true);
                    mConfigDataHolder.setIsShortCut(false);
                } else if (OnetouchJobSetting.ON.toString().equals(oneTouchJobSetting)) {
                    mConfigDataHolder.setShowHistory(false);
                    mConfigDataHolder.setUseHistory(true);
                    mConfigDataHolder.setIsShortCut(false);
                } else if (OnetouchJobSetting.OFF.toString().equals(oneTouchJobSetting)) {
                    mConfigDataHolder.setShowHistory(false);
                    mConfigDataHolder.setUseHistory(false);
                    mConfigDataHolder.setIsShortCut(false);
                } else if (OnetouchJobSetting.ON_STARTUP_SHORTCUT.toString()
                        .equals(oneTouchJobSetting)) {
                    mConfigDataHolder.setShowHistory(true);
                    mConfigDataHolder.setUseHistory(true);
                    mConfigDataHolder.setIsShortCut(true);
                } else if (OnetouchJobSetting.ON_SHORTCUT.toString()
                        .equals(oneTouchJobSetting)) {
                    mConfigDataHolder.setShowHistory(false);
                    mConfigDataHolder.setUseHistory(true);
                    mConfigDataHolder.setIsShortCut(true);
                } else {
                    throw new IllegalStateException("illegal history setting");
                }
            } catch (FileNotFoundException e) {
                mConfigDataHolder.setShowHistory(false);
                mConfigDataHolder.setUseHistory(true);
                mConfigDataHolder.setIsShortCut(true);
            } catch (IllegalStateException ise) {
                throw ise;
            } catch (Exception e) {
                throw new IllegalStateException("updateOneTouchJobSetting illegal exception");
            }
        } else {
            Logger.i(TAG, "[onetouch]updateOneTouchJobSetting guest");
            mConfigDataHolder.readHistorySetting();
        }
    }

    /**
     * Orders detail rows by their title's SEND_LIST_MAP position and logs every comparison.
     */
    class SendItemComparator implements Comparator<HistoryDetailSendItem> {

        @Override
        public int compare(HistoryDetailSendItem lhs, HistoryDetailSendItem rhs) {
            Logger.i(TAG, "lhs:" + lhs.sendTitle + " rhs:" + rhs.sendTitle);

            // Unboxing throws NullPointerException for a title that is not a key in SEND_LIST_MAP.
            int lhs_idx = SEND_LIST_MAP.get(lhs.sendTitle);
            int rhs_idx = SEND_LIST_MAP.get(rhs.sendTitle);

            // Two rows with the same title compare equal by index, which throws instead of
            // returning 0, so each title may appear at most once in the list being sorted.
            if (lhs_idx > rhs_idx) {
                return SWAP;
            } else if (lhs_idx < rhs_idx) {
                return DO_NOT_SWAP;
            } else {
                throw new IllegalArgumentException("lhs == rhs");
            }
        }

    }
}
