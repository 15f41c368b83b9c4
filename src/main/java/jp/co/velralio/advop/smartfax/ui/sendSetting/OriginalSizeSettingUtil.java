/*
 * Static helpers for original-size settings: tests of which sizes the device supports, checks of
 * whether auto-detect and mixed sizes may be chosen given the current job's state, and formatting
 * and checks of user-stored sizes. The support tests read the supported size list from
 * FaxJobSettingDataHolder, and isWithinMaxSize builds on them to pick a length limit. The
 * user-size helpers work on string arrays from the holder's user size text table. Index 0 and 1 of
 * each array hold the two dimensions and index 2 holds a unit, and a dimension of "0" stands for
 * auto detection.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.content.res.Resources;

import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

/**
 * 原稿サイズ設定のユーティリティクラスです。
 */
public class OriginalSizeSettingUtil {

    /**
     * 単位(inch)
     */
    static final String UNIT_INCH = "inch";

    /**
     * 単位(mm)
     */
    static final String UNIT_MM = "mm";

    // 両面読み取りの最大長さ
    static final float A2_DUPLEX_SCANNING_MAX_LENGTH = 594 ;
    /**
     * Limits compared with a user size's first dimension in isWithinMaxSize, chosen by the largest
     * size class the device supports.
     */
    static final float A3_DUPLEX_SCANNING_MAX_LENGTH = 432 ;
    static final float A4_DUPLEX_SCANNING_MAX_LENGTH = 356 ;

    /**
     * A2サイズに対応した機種か否か判定します。
     *
     * @return 判定結果
     */
    public static boolean isA2Machine(FaxJobSettingDataHolder fDataHolder) {
        // True as soon as the list holds ISO A2 landscape; no other A2 form is checked.
        List<OriginalSize> originalSize = fDataHolder.getSupportedOriginalSizeList();
        if (originalSize.contains(OriginalSize.ISO_A2_LANDSCAPE)) {
            return true;
        }
        return false;
    }

    /**
     * A3サイズに対応した機種か否か判定します。
     *
     * @return 判定結果
     */
    public static boolean isA3Machine(FaxJobSettingDataHolder fDataHolder) {
        List<OriginalSize> originalSize = fDataHolder.getSupportedOriginalSizeList();
        // Any one of these four A3-class entries, portrait or landscape, is enough.
        if (originalSize.contains(OriginalSize.SIZE_11x17_LANDSCAPE) ||
                originalSize.contains(OriginalSize.SIZE_11x17) ||
                originalSize.contains(OriginalSize.ISO_A3_LANDSCAPE) ||
                originalSize.contains(OriginalSize.ISO_A3)) {
            return true;
        }
        return false;
    }

    /**
     * With no job, auto detection is allowed. It is refused only when the job is
     * PROCESSING_STOPPED and its reasons include CANNOT_DETECT_ORIGINAL_SIZE; a job stopped for
     * another reason, or one in any other state, still allows it.
     */
    public static boolean isEnabledAutoDetectedSize(SmartFaxJobs smartFaxJob) {
        boolean bCheck;
        if (smartFaxJob == null) {
            bCheck = true;
        } else {
            if (FaxJobState.PROCESSING_STOPPED.equals(smartFaxJob.getFaxJobState())) {
                if (smartFaxJob.containsJobStateReason(FaxJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE)) {
                    bCheck = false;
                } else {
                    bCheck = true;
                }
            } else {
                bCheck = true;
            }
        }
        return bCheck;
    }

    /**
     * Mixed size is refused while the job is PROCESSING or PROCESSING_STOPPED, and allowed with no
     * job or in any other state.
     */
    public static boolean isEnabledMixedSize(SmartFaxJobs smartFaxJob) {
        boolean bCheck;
        if (smartFaxJob == null) {
            bCheck = true;
        } else {
            if ((FaxJobState.PROCESSING_STOPPED.equals(smartFaxJob.getFaxJobState())) ||
                    (FaxJobState.PROCESSING.equals(smartFaxJob.getFaxJobState())) ) {
                bCheck = false;
            } else {
                bCheck = true;
            }
        }
        return bCheck;
    }

    /**
     * ユーザ保存サイズが最大幅（高さ）に基づくか否か判定する
     *
     * パラメータのOriginalSizeに一致するユーザ保存サイズを取得し、最大幅（高さ）とユーザ保存サイズの幅（高さ）を
     * 比較し、最大幅以下か否かを判定する(inch,mm考慮外)
     *
     * @param selectedSize
     *            原稿サイズ
     * @return 判定結果
     *
     */
    public static boolean isWithinMaxSize(
            OriginalSize selectedSize, FaxJobSettingDataHolder jobSettingDataHolder,
            Resources resources) {
        boolean isWithinMaxSize = false;
        // ユーザ保存サイズを取得
        Map<String, String[]> convertTable = jobSettingDataHolder.
                getSupportedOriginalUserSizeTextTable(resources);
        // The table key is the enum's string value; a size with no stored entry yields null, and
        // the result then stays false.
        String[] userSize = convertTable.get(selectedSize.getValue());
        float maxLengthInch;
        // A2 is tested first, so a device supporting both A2 and A3 gets the A2 limit.
        if (isA2Machine(jobSettingDataHolder)) {
            maxLengthInch = A2_DUPLEX_SCANNING_MAX_LENGTH;
        } else if (isA3Machine(jobSettingDataHolder)) {
            maxLengthInch = A3_DUPLEX_SCANNING_MAX_LENGTH;
        } else {
            maxLengthInch = A4_DUPLEX_SCANNING_MAX_LENGTH;
        }

        if (userSize != null) {
            // Inclusive test on the first dimension only: on an A3-class device, 400 passes and
            // 500 fails against 432. A value that Float.parseFloat cannot read throws
            // NumberFormatException.
            if (!(maxLengthInch < Float.parseFloat(userSize[0]))) {
                isWithinMaxSize = true;
            }
        }
        return isWithinMaxSize;
    }

    /**
     * 現在設定された単位に応じてメモリの文字列を変換する
     * @param size 原稿サイズ(文字列)
     */
    public static String[] setSizeTextTableUnit(String[] size, FaxJobSettingDataHolder faxJobSettingDH,
            String inchStr, String mmStr){
        // Only index 2 decides the branch: "inch" converts both dimensions through convertMEM2INCH
        // and labels them with inchStr, while anything else copies them unchanged with mmStr. The
        // result is a new array, and the input is left as it was.
        String[] sizeStr = new String[3];
        if("inch".equals(size[2])) {
            sizeStr[0] = faxJobSettingDH.convertMEM2INCH(size[0],1);
            sizeStr[1] = faxJobSettingDH.convertMEM2INCH(size[1],1);
            sizeStr[2] = inchStr ;
        } else {
            sizeStr[0] = size[0];
            sizeStr[1] = size[1];
            sizeStr[2] = mmStr;
        }
        return sizeStr;
    }

    /**
     * 原稿サイズ(Width X Height)の文字列を取得する
     * @param size 原稿サイズ(文字列)
     * @param autoDitectString 自動検知の文字列が設定されます。
     */
    public static String getUserSizeString(String[] size, String autoDitectString){
        StringBuilder buffer = new StringBuilder();
        // Each dimension equal to "0" becomes the auto-detect text with no unit; for example,
        // {"0","297","mm"} with "Auto" gives "Auto X 297mm".
        if(size[0].equals("0")){
            buffer.append(autoDitectString);
        }else{
            buffer.append(size[0]).append(size[2]);
        }
        buffer.append(" X ");
        if(size[1].equals("0")){
            buffer.append(autoDitectString);
        }else{
            buffer.append(size[1]).append(size[2]);
        }
        return buffer.toString();
    }

    /**
     * 自動検知を含むサイズかどうか判定します。
     *
     * @param selectedSize
     *            原稿サイズ
     * @return 判定結果
     *
     */
    public static boolean isContainAutoDetect(
            OriginalSize selectedSize, FaxJobSettingDataHolder faxJobSettingDH,
            Resources resources) {
        boolean autoDetect = true ;
        // ユーザ保存サイズを取得
        Map<String, String[]> convertTable = faxJobSettingDH.getSupportedOriginalUserSizeTextTable(resources);
        // True only when a table and an entry exist and either dimension is "0"; a missing table
        // or a missing entry gives false.
        if(convertTable != null){
            String[] userSize = convertTable.get(selectedSize.getValue());
            if(userSize != null){
                if(userSize[0].equals("0") || userSize[1].equals("0")) {
                    // 自動検知を含むサイズの場合
                    autoDetect = true ;
                } else {
                    // 自動検知を含まないサイズの場合
                    autoDetect = false;
                }
            }else{
                autoDetect = false;
            }
        }else {
            autoDetect = false;
        }
        return autoDetect;
    }
}
