/*
 * Turns fax service-state and job-event attribute sets into one application status and sub-status,
 * and reports them through the application's setAppStat. Each public notify method first converts
 * its input into a Status outside the lock. It then stores that status in the matching
 * StatusFactor slot under the CURRENT_STATUS_ACCESS monitor, together with the sub-status for
 * service state, and calls notifyPreferentialStatus. That method picks the higher-priority status
 * of the two slots, where priority is position in the Status declaration. It sends the result only
 * when the status or sub-status differs from the pair last sent. All of this state is static or
 * held in enum constants, so every instance shares it.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusSupplementary;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusSupplementaryElement;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;

/**
 * Instances differ only in the application they report to. The per-factor statuses, the current
 * sub-status and the last-notified pair are shared by every instance and guarded by the one enum
 * monitor.
 */
public class CheckStatusManager {
    /** ログ用タグ */
    private static final String TAG = "SF:AP:ChkStMgr";

    /** ステータスとメッセージ一覧のマップ */
    private static final Map<Status, FaxMessageId[]> STATUS_MSG_MAP = new ConcurrentHashMap<>();
    static {
        // Each entry lists the detail message ids that make getStatusByFaxStatusDetails choose
        // that status. APP_NOT_BOOT, TCRFULL, SCN_JAM and APRT_PAPER_JAM have no entry, so the
        // detail match never returns them; NORMAL comes out of it only as the default. Lookup
        // order is set by STATUS_LIST, not by the order of these puts.
        STATUS_MSG_MAP.put(Status.COOP_ALERT_POFFDET,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_COOP_ALERT_POFFDET
                });
        // One detail is enough: if any detail converts to one of these twelve ids, COOP_NOTUSE is
        // chosen, unless a detail also matches COOP_ALERT_POFFDET, the only mapped status ranked
        // above it.
        STATUS_MSG_MAP.put(Status.COOP_NOTUSE,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_COOP_NOTUSE_USERCODE,
                        FaxMessageId.MSG_FAX_COOP_NOTUSE_EXTERNAL,
                        FaxMessageId.MSG_FAX_COOP_NOTUSE_UNKNOWN,
                        FaxMessageId.MSG_FAX_COOP_NOTUSE_HDDERR,
                        FaxMessageId.MSG_FAX_COOP_ERROR_CONNECT,
                        FaxMessageId.MSG_FAX_COOP_ERROR_CERT,
                        FaxMessageId.MSG_FAX_COOP_ERROR_TRANSFER,
                        FaxMessageId.MSG_FAX_COOP_ERROR_COMPO,
                        FaxMessageId.MSG_FAX_COOP_ERROR_BUSY,
                        FaxMessageId.MSG_FAX_COOP_ERROR_OTHER,
                        FaxMessageId.MSG_FAX_COOP_ERROR_BUSY2,
                        FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY
                });
        // MSG_FAX_COOP_NOTUSE_NETWORK is listed here, not under COOP_NOTUSE, so it yields
        // NETWORK_ERROR (index 3). The same status can also come from the NETWORK_ERROR
        // supplementary in getStatusByAppState.
        STATUS_MSG_MAP.put(Status.NETWORK_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_COOP_NOTUSE_NETWORK,
                        FaxMessageId.MSG_FAX_NETWORK_ERROR
                });
        // The MPRT_ and APRT_ groups use separate ids (MSG_FAX_MPRT_... versus MSG_FAX_...), so a
        // detail selects the MPRT_ or the APRT_ status, not both. All MPRT_ statuses rank above
        // the APRT_ ones.
        STATUS_MSG_MAP.put(Status.MPRT_PAPER_JAM,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_PAPER_JAM,
                        FaxMessageId.MSG_FAX_MPRT_OTHER_UNIT_ERROR
                });
        STATUS_MSG_MAP.put(Status.MPRT_NOPAPER,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_NOPAPER_NORM,
                        FaxMessageId.MSG_FAX_MPRT_NOPAPER_UNKNOWN,
                        FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS,
                        FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS_SELECT
                });
        STATUS_MSG_MAP.put(Status.MPRT_EXTRAY_FULL,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_EXTRAY_FULL
                });
        STATUS_MSG_MAP.put(Status.MPRT_TONER_END,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_TONER_END,
                        FaxMessageId.MSG_FAX_MPRT_TONER_END_ENTRY
                });
        STATUS_MSG_MAP.put(Status.MPRT_LUBRICANT_END,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_LUBRICANT_END
                });
        STATUS_MSG_MAP.put(Status.MPRT_OTHER_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_CANNOT_FEED_PATH,
                        FaxMessageId.MSG_FAX_MPRT_NOT_PRINT_TONER,
                        FaxMessageId.MSG_FAX_MPRT_MICR_TONER_ERROR,
                        FaxMessageId.MSG_FAX_MPRT_BYPASSTRAY_SET_ERROR,
                        FaxMessageId.MSG_FAX_MPRT_CANNOT_SECURITY_PRINT,
                        FaxMessageId.MSG_FAX_MPRT_TRAY_PAPER_MISMATCH,
                        FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT
                });
        STATUS_MSG_MAP.put(Status.MPRT_BYPASS_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_BYPASS_SIZE_ERROR,
                        FaxMessageId.MSG_FAX_MPRT_TRAYSELECT_SIZE_ERROR,
                        FaxMessageId.MSG_FAX_MPRT_BYPASS_TRAY_BUSY
                });
        STATUS_MSG_MAP.put(Status.MPRT_FDTRAY_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_FDTRAY_ERROR
                });
        STATUS_MSG_MAP.put(Status.MPRT_EXTRAY_INVALID,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_MPRT_EXTRAY_INVALID
                });
        STATUS_MSG_MAP.put(Status.APRT_NOPAPER,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_NOPAPER_NORM,
                        FaxMessageId.MSG_FAX_NOPAPER_UNKNOWN,
                        FaxMessageId.MSG_FAX_NOPAPER_BYPASS,
                        FaxMessageId.MSG_FAX_NOPAPER_BYPASS_SELECT,
                        FaxMessageId.MSG_FAX_NOPAPER_TRAY
                });
        STATUS_MSG_MAP.put(Status.APRT_EXTRAY_FULL,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_EXTRAY_FULL
                });
        STATUS_MSG_MAP.put(Status.APRT_TONER_END,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_TONER_END,
                        FaxMessageId.MSG_FAX_TONER_END_ENTRY
                });
        STATUS_MSG_MAP.put(Status.APRT_LUBRICANT_END,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_LUBRICANT_END
                });
        STATUS_MSG_MAP.put(Status.APRT_BYPASS_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_BYPASS_SIZE_ERROR,
                        FaxMessageId.MSG_FAX_TRAYSELECT_SIZE_ERROR
                });
        STATUS_MSG_MAP.put(Status.APRT_FDTRAY_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_FDTRAY_ERROR
                });
        STATUS_MSG_MAP.put(Status.APRT_EXTRAY_INVALID,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_EXTRAY_INVALID
                });
        // These ids map to JOB_ABORTED, not SCN_JAM. SCN_JAM is set only from the SCANNER_JAM_FAX
        // supplementary in getStatusByAppState, and JOB_ABORTED (index 22) ranks below both
        // TCRFULL and SCN_JAM.
        STATUS_MSG_MAP.put(Status.JOB_ABORTED,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_SCN_JAM_TXCAN,
                        FaxMessageId.MSG_FAX_SCN_JAM_DELALL,
                        FaxMessageId.MSG_FAX_SCN_JAM_DELALL_STR,
                        FaxMessageId.MSG_FAX_SCN_CLSN_ERR,
                        FaxMessageId.MSG_FAX_SCN_COM_ERR,
                        FaxMessageId.MSG_FAX_SCN_ERROR
                });
        // APRT_OTHER_ERROR is the last mapped status in priority order (index 24), so these ids
        // win only when no detail in the set matches any earlier entry.
        STATUS_MSG_MAP.put(Status.APRT_OTHER_ERROR,
                new FaxMessageId[] {
                        FaxMessageId.MSG_FAX_CANNOT_FEED_PATH,
                        FaxMessageId.MSG_FAX_NOT_PRINT_TONER,
                        FaxMessageId.MSG_FAX_CANNOT_SECURITY_PRINT,
                        FaxMessageId.MSG_FAX_FDTRAY_SELECT,
                        FaxMessageId.MSG_FAX_TRAY_PAPER_MISMATCH
                });
    }

    /** 現在のサブステータス */
    private static SubStatus mCurrentSubStatus = SubStatus.NORMAL;
    /** 最後に通知したステータス */
    private static Status mLastNotifiedStatus = null;
    /** 最後に通知したサブステータス */
    private static SubStatus mLastNotifiedSubStatus = null;

    /**
     * ステータス優劣リスト
     * （配列のインデックスが小さいほどステータス優先順は高くなる）
     */
    private static final List<Status> STATUS_LIST = Arrays.asList(Status.values());

    /**
     * サブステータス優劣リスト
     * （配列のインデックスが小さいほどステータス優先順は高くなる）
     */
    private static final List<SubStatus> SUB_STATUS_LIST = Arrays.asList(SubStatus.values());

    /** アプリケーション */
    private final SmartFaxApplication mApp;

    /** サブステータス */
    private enum SubStatus {
        // 優先順位の高いもの(配列のインデックスが小さい項目)から列挙する
        MEMORY_FULL(R.string.txid_fax_aplstatus_memory_full, FaxStatusSupplementaryElement.MEMORY_FULL),
        /**
         * Declaration order is the priority used by getSubStatusByAppState through
         * SUB_STATUS_LIST. If the supplementary holds both JOB_FULL and MEMORY_NEARFULL,
         * MEMORY_NEAR_FULL is returned because it is declared first.
         */
        MEMORY_NEAR_FULL(R.string.txid_fax_aplstatus_memory_near_full, FaxStatusSupplementaryElement.MEMORY_NEARFULL),
        JOB_FULL(R.string.txid_fax_aplstatus_job_full, FaxStatusSupplementaryElement.JOB_FULL),
        JOB_NEAR_FULL(R.string.txid_fax_aplstatus_job_near_full, FaxStatusSupplementaryElement.JOB_NEARFULL),
        LOCK_FILE(R.string.txid_fax_aplstatus_lock_file_exist, FaxStatusSupplementaryElement.MEMORY_LOCK),
        CONFIDENTIAL_FILE(R.string.txid_fax_aplstatus_confidential_file_exist,
                FaxStatusSupplementaryElement.PERSONAL_BOX_FILE),
        STORED_FILE(R.string.txid_fax_aplstatus_stored_file_exist,
                FaxStatusSupplementaryElement.STORED_RECEPTION_FILE),
        SUBSTITUTE_FILE(R.string.txid_fax_aplstatus_substitute_file_exist,
                FaxStatusSupplementaryElement.SUBSTITUTE_RECEPTION_FILE),
        /**
         * NORMAL is kept last as the lowest priority. Matching its NONE element gives the same
         * NORMAL that the fallback in getSubStatusByAppState returns.
         */
        NORMAL(R.string.txid_fax_none, FaxStatusSupplementaryElement.NONE);
        /** メッセージID */
        private final int mMsgId;
        /** 補足 */
        private final FaxStatusSupplementaryElement mSupplementary;

        /**
         * サブステータスを構築する
         *
         * @param msgId メッセージID
         * @param supplementary 補足
         */
        private SubStatus(int msgId, FaxStatusSupplementaryElement supplementary) {
            mMsgId = msgId;
            mSupplementary = supplementary;
        }

        /**
         * メッセージIDを取得する
         *
         * @return メッセージID
         */
        private int getMsgId() {
            return mMsgId;
        }

        /**
         * 補足を取得する
         *
         * @return 補足
         */
        private FaxStatusSupplementaryElement getSupplementary() {
            return mSupplementary;
        }
    }

    /**
     * ステータス要因
     */
    public enum StatusFactor {
        /**
         * アプリ状態にて、ステータスを判定する場合に指定する
         */
        APP_STATE(Status.NORMAL),
        /**
         * ジョブイベントにて、ステータスを判定する場合に指定する
         */
        JOB_EVENT(Status.NORMAL);

        /** 現在のステータス */
        private Status mCurrentStatus;

        /**
         * ステータス要因を構築する
         *
         * @param currentStatus 現在のステータス
         */
        private StatusFactor(Status currentStatus) {
            // Both constants start at NORMAL. Enum constants are singletons, so this field is
            // process-wide mutable state; this class reads and writes it only while holding
            // CURRENT_STATUS_ACCESS.
            mCurrentStatus = currentStatus;
        }

        /**
         * 現在のステータスを取得する
         *
         * @return 現在のステータス
         */
        private Status getCurrentStatus() {
            return mCurrentStatus;
        }

        /**
         * 現在のステータスを設定する
         *
         * @param currentStatus 現在のステータス
         */
        private void setCurrentStatus(Status currentStatus) {
            // A value stays until the next update for the same factor. A job-event error therefore
            // persists through later app-state events until a completed or canceled job event, or
            // notifyConfirmJobEnd, sets NORMAL.
            mCurrentStatus = currentStatus;
        }
    }

    /**
     * ステータス
     */
    public enum Status {
        // 優先順位の高いもの(配列のインデックスが小さい項目)から列挙する
        APP_NOT_BOOT(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_gw_not_started),
        /**
         * This is index 1 in STATUS_LIST, and the index is the only priority used. Reordering
         * these constants changes which status is shown when the two factors disagree.
         * APP_NOT_BOOT above it, at index 0, is set only by notifyAppNotBoot and outranks every
         * other status.
         */
        COOP_ALERT_POFFDET(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_error),
        COOP_NOTUSE(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_please_confirm),
        /**
         * Index 3. It is reachable both from the detail map and from the NETWORK_ERROR
         * supplementary override.
         */
        NETWORK_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_network_error),
        /**
         * From here through MPRT_EXTRAY_INVALID the error type is TYPE_JOB, while the APRT_
         * variants use TYPE_NOT_JOB. setAppStat receives this value unchanged as its last
         * argument.
         */
        MPRT_PAPER_JAM(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_error),
        MPRT_NOPAPER(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_no_paper),
        MPRT_EXTRAY_FULL(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_tray_full),
        MPRT_TONER_END(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_error),
        MPRT_LUBRICANT_END(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_error),
        MPRT_OTHER_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_please_confirm),
        MPRT_BYPASS_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_bypass_error),
        MPRT_FDTRAY_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_error),
        MPRT_EXTRAY_INVALID(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_paper_left_in_tray),
        APRT_NOPAPER(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_no_paper),
        APRT_EXTRAY_FULL(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_tray_full),
        APRT_TONER_END(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_error),
        APRT_LUBRICANT_END(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_error),
        APRT_BYPASS_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_bypass_error),
        APRT_FDTRAY_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_error),
        APRT_EXTRAY_INVALID(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_paper_left_in_tray),
        /**
         * Index 20. It is produced only when the COMMUNICATION_LOG_FULL supplementary is present
         * and nothing of higher rank came from the details.
         */
        TCRFULL(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_log_full),
        /**
         * Index 21. It is produced only by the SCANNER_JAM_FAX supplementary, so only the
         * APP_STATE slot can hold it, even though its error type is TYPE_JOB.
         */
        SCN_JAM(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_error),
        JOB_ABORTED(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_JOB,
                R.string.txid_fax_aplstatus_error),
        /**
         * Index 23. It is produced by the PLOTTER_JAM_FAX supplementary, and it can replace only
         * APRT_OTHER_ERROR (24) or NORMAL (25).
         */
        APRT_PAPER_JAM(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_error),
        APRT_OTHER_ERROR(SmartSDKApplication.STAT_ERROR,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_aplstatus_please_confirm),
        /**
         * This is the only constant with STAT_NORMAL. Being last, it is chosen by
         * notifyPreferentialStatus only when both factors hold NORMAL.
         */
        NORMAL(SmartSDKApplication.STAT_NORMAL,
                SmartSDKApplication.TYPE_NOT_JOB,
                R.string.txid_fax_none);
        /** 状態 */
        private final int mStat;
        /** ステータス種別 */
        private final int mErrType;
        /** メッセージID */
        private final int mMsgId;

        /**
         * ステータスを構築する
         *
         * @param stat 状態
         * @param errType ステータス種別
         * @param msgId メッセージID
         */
        private Status(int stat, int errType, int msgId) {
            mStat = stat;
            mErrType = errType;
            mMsgId = msgId;
        }

        /**
         * 状態を取得する
         *
         * @return 状態
         */
        private int getStat() {
            return mStat;
        }

        /**
         * ステータス種別を取得する
         *
         * @return ステータス種別
         */
        private int getErrType() {
            return mErrType;
        }

        /**
         * メッセージIDを取得する
         *
         * @return メッセージID
         */
        private int getMsgId() {
            return mMsgId;
        }
    }

    /**
     * 判定用ロック
     */
    private enum Lock {
        /**
         * 現在のステータス（関連）へのアクセス用ロック
         */
        CURRENT_STATUS_ACCESS
    }

    /**
     * アプリケーションのステータスを監視するインスタンスを構築する。
     *
     * @param app アプリケーション
     */
    public CheckStatusManager(SmartFaxApplication app) {
        // The constructor only stores the application and resets nothing. A new instance continues
        // from whatever factor statuses and last-notified pair earlier instances left behind.
        mApp = app;
    }

    /**
     * サブステータスを設定する。
     *
     * @param subStatus サブステータス
     */
    private static void setCurrentSubStatus(SubStatus subStatus) {
        // The monitor is reentrant. Callers such as notifyStatusByAppState and notifyAppNotBoot
        // already hold it when they call this, and they do not block.
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            mCurrentSubStatus = subStatus;
        }
    }

    /**
     * 受信したアプリ状態を基にステータスを通知するメソッド。
     * アプリ状態を受信したときに呼び出す。
     *
     * @param attributes アプリ状態
     *
     * @throws IllegalArgumentException 引数がnull
     */
    public void notifyStatusByAppState(FaxServiceAttributeSet attributes) {
        Logger.i(TAG, "notifyStatusByAppState()");
        // A null argument is rejected before any state is touched, so both factor slots and the
        // sub-status stay as they were.
        if (attributes == null) {
            Logger.e(TAG, "Argument must be not null");
            throw new IllegalArgumentException();
        }

        // The status is derived outside the lock because getStatusByAppState reads only the
        // argument and the constant tables.
        Status status = getStatusByAppState(attributes);
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            // ステータスを記憶する
            StatusFactor.APP_STATE.setCurrentStatus(status);
            // Status and sub-status are stored in one locked block. Any reader holding the lock
            // sees both values from this call or neither.
            setCurrentSubStatus(getSubStatusByAppState(attributes));
        }
        // This is called after the lock is released; it takes the lock again and compares against
        // the last sent pair. An unchanged result sends nothing.
        notifyPreferentialStatus();
    }

    /**
     * アプリ状態を基にステータスを取得する。
     * （メンバ変数は参照／更新しない）
     *
     * @param attributes アプリ状態
     *
     * @return ステータス
     */
    private Status getStatusByAppState(FaxServiceAttributeSet attributes) {
        Logger.d(TAG, "getStatusByAppState()");

        Status ret;

        // A missing FaxStatusDetails counts as NORMAL, which leaves only the supplementary checks
        // below able to raise an error.
        FaxStatusDetails faxStatusDetails = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
        if (faxStatusDetails == null) {
            // 詳細指定が存在しない場合、正常ステータスと判定する
            ret = Status.NORMAL;
        } else {
            ret = getStatusByFaxStatusDetails(faxStatusDetails);
        }

        // 異常補足が存在し、その異常ステータスの方が優先順位が高い場合には変更する
        if (hasSupplementary(attributes, FaxStatusSupplementaryElement.NETWORK_ERROR)) {
            // The chain stops at the first of the four supplementary elements present, checked in
            // the order NETWORK_ERROR, COMMUNICATION_LOG_FULL, SCANNER_JAM_FAX, PLOTTER_JAM_FAX.
            // Later elements are not examined even when the found one loses the priority test.
            // Example: details give MPRT_PAPER_JAM (index 4) and NETWORK_ERROR (index 3) is
            // present; 3 < 4, so the result becomes NETWORK_ERROR.
            if (STATUS_LIST.indexOf(Status.NETWORK_ERROR) < STATUS_LIST.indexOf(ret)) {
                ret = Status.NETWORK_ERROR;
            }
            Logger.d(TAG, "status: " + ret);
        } else if (hasSupplementary(attributes, FaxStatusSupplementaryElement.COMMUNICATION_LOG_FULL)) {
            // Example: details give APRT_NOPAPER (index 13) and COMMUNICATION_LOG_FULL is present.
            // TCRFULL is index 20, so 20 < 13 fails and APRT_NOPAPER is kept.
            if (STATUS_LIST.indexOf(Status.TCRFULL) < STATUS_LIST.indexOf(ret)) {
                ret = Status.TCRFULL;
            }
            Logger.d(TAG, "status: " + ret);
        } else if (hasSupplementary(attributes, FaxStatusSupplementaryElement.SCANNER_JAM_FAX)) {
            // SCN_JAM is index 21, so it replaces only results from JOB_ABORTED (22) onward,
            // including NORMAL from empty or unmatched details.
            if (STATUS_LIST.indexOf(Status.SCN_JAM) < STATUS_LIST.indexOf(ret)) {
                ret = Status.SCN_JAM;
            }
            Logger.d(TAG, "status: " + ret);
        } else if (hasSupplementary(attributes, FaxStatusSupplementaryElement.PLOTTER_JAM_FAX)) {
            // APRT_PAPER_JAM is index 23, so it overrides only APRT_OTHER_ERROR or NORMAL.
            if (STATUS_LIST.indexOf(Status.APRT_PAPER_JAM) < STATUS_LIST.indexOf(ret)) {
                ret = Status.APRT_PAPER_JAM;
            }
            Logger.d(TAG, "status: " + ret);
        } else {
            Logger.d(TAG, "status: " + ret);
        }

        return ret;
    }

    /**
     * アプリ状態に指定の補足が存在するかを返す。
     *
     * @param attributes アプリ状態
     * @param toFind 対象となる補足
     *
     * @return true：存在する false：存在しない
     */
    private boolean hasSupplementary(FaxServiceAttributeSet attributes,
            FaxStatusSupplementaryElement toFind) {
        Logger.d(TAG, "hasSupplementary(" + toFind.toString() + ")");

        boolean ret = false;

        // This returns false when the set holds no FaxStatusSupplementary. Otherwise it scans the
        // elements linearly, compares enum constants by identity, and stops at the first match.
        FaxStatusSupplementary supplementary = (FaxStatusSupplementary) attributes
                .get(FaxStatusSupplementary.class);
        if (supplementary != null) {
            for (FaxStatusSupplementaryElement sup : supplementary) {
                if (sup == toFind) {
                    ret = true;
                    break;
                }
            }
        }

        Logger.d(TAG, "hasSupplementary(" + toFind.toString() + "): " + ret);
        return ret;
    }

    /**
     * 受信したジョブイベントを基にステータスを通知するメソッド。
     * ジョブイベントを受信したときに呼び出す。
     *
     * @param attributes ジョブイベント
     *
     * @throws IllegalArgumentException 引数がnull
     */
    public void notifyStatusByJobEvent(FaxJobAttributeSet attributes) {
        Logger.i(TAG, "notifyStatusByJobEvent()");
        if (attributes == null) {
            Logger.e(TAG, "Argument must be not null");
            throw new IllegalArgumentException();
        }

        // Job events update only the JOB_EVENT slot. The sub-status keeps the value set by the
        // last app state or by notifyAppNotBoot.
        Status status = getStatusByJobEvent(attributes);
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            // ステータスを記憶する
            StatusFactor.JOB_EVENT.setCurrentStatus(status);
        }
        notifyPreferentialStatus();
    }

    /**
     * ジョブイベントを基にステータスを取得する。
     * （メンバ変数は参照／更新しない）
     *
     * @param jobEvent ジョブイベント
     *
     * @return ステータス
     */
    private Status getStatusByJobEvent(FaxJobAttributeSet jobEvent) {
        Logger.d(TAG, "getStatusByJobEvent()");

        Status ret;

        FaxJobState jobState = (FaxJobState) jobEvent.get(FaxJobState.class);
        Logger.d(TAG, "jobState: " + jobState);
        // Switching on a null enum throws NullPointerException before any case runs, and any state
        // outside the six listed ends in AssertionError. In both cases the exception leaves
        // notifyStatusByJobEvent before any status is stored.
        switch (jobState) {
            // Completed and canceled jobs clear the job-side error regardless of any details
            // attached to the event.
            case COMPLETED:
            case CANCELED:
                // 状態を正常にする
                ret = Status.NORMAL;
                break;
            case ABORTED:
            case PROCESSING:
            case PROCESSING_STOPPED:
            case PENDING:
                // Active, pending, stopped and aborted jobs are judged by their details the same
                // way as app state, but without the supplementary overrides.
                FaxStatusDetails faxStatusDetails = (FaxStatusDetails) jobEvent
                        .get(FaxStatusDetails.class);
                if (faxStatusDetails == null) {
                    // 詳細指定が存在しない場合、正常ステータスと判定する
                    ret = Status.NORMAL;
                } else {
                    ret = getStatusByFaxStatusDetails(faxStatusDetails);
                }
                break;
            default:
                Logger.e(TAG, "jobState is unknown value: " + jobState);
                throw new AssertionError();
        }

        Logger.d(TAG, "status: " + ret);
        return ret;
    }

    /**
     * 詳細ステータスを基にステータスを決定して返す。
     * （メンバ変数は参照／更新しない）
     *
     * @param faxStatusDetails 詳細ステータス
     *
     * @return ステータス
     */
    private Status getStatusByFaxStatusDetails(FaxStatusDetails faxStatusDetails) {
        Logger.d(TAG, "getStatusByFaxStatusDetails()");

        // This default is returned when the details are empty or when no detail converts to any
        // mapped id.
        Status ret = Status.NORMAL;
        // The outer loop walks statuses in priority order, so the first status in declaration
        // order with any matching detail wins, regardless of detail order. Example: details that
        // convert to MSG_FAX_NOPAPER_NORM and MSG_FAX_MPRT_PAPER_JAM give MPRT_PAPER_JAM (index
        // 4), not APRT_NOPAPER (index 13).
        for (Status status : STATUS_LIST) {
            // ステータスに対応するメッセージIDを取得
            FaxMessageId[] msgIds = STATUS_MSG_MAP.get(status);

            if (msgIds != null) {
                for (FaxMessageId msgId : msgIds) {
                    for (StatusDetail statusDetail : faxStatusDetails) {
                        // 詳細ステータス文字列をメッセージIDに変換
                        FaxMessageId detailMsgId = FaxMessageId.fromString(statusDetail.getMessage());
                        if (detailMsgId == msgId) {
                            ret = status;
                            Logger.d(TAG, "status(msg): " + ret);
                            return ret;
                        }
                    }
                }
            }
        }

        Logger.d(TAG, "status: " + ret);
        return ret;
    }

    /**
     * 現在のステータスからの優先ステータスの設定と通知を行う。
     */
    private void notifyPreferentialStatus() {
        Logger.d(TAG, "notifyPreferentialStatus()");

        // Selection, comparison, recording and the setAppStat call all run under the lock. With
        // respect to the other notify methods, deciding and sending happen as one step.
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            Status preferentialStatus = Status.NORMAL;
            // The loop starts from NORMAL, the lowest priority, so the result is the lower-indexed
            // of the two factor statuses. Example: APP_STATE holds TCRFULL (20) and JOB_EVENT
            // holds MPRT_NOPAPER (5); TCRFULL first replaces NORMAL, then 5 < 20, so MPRT_NOPAPER
            // is sent.
            for (StatusFactor factor : StatusFactor.values()) {
                Status currentStatus = factor.getCurrentStatus();
                Logger.d(TAG, "currentStatus: " + currentStatus + " (" + factor + ")");
                if (STATUS_LIST.indexOf(currentStatus) < STATUS_LIST.indexOf(preferentialStatus)) {
                    preferentialStatus = currentStatus;
                }
            }
            Logger.d(TAG, "preferentialStatus: " + preferentialStatus);
            Logger.d(TAG, "mCurrentSubStatus: " + mCurrentSubStatus);
            // 前回と状態に変更がある場合、通知する
            if (preferentialStatus != mLastNotifiedStatus
                    || mCurrentSubStatus != mLastNotifiedSubStatus) {
                // The last-notified fields start null, so the first call always sends, even when
                // everything is NORMAL. They are recorded before setAppStat is called.
                mLastNotifiedStatus = preferentialStatus;
                // サブステータスを記憶する
                mLastNotifiedSubStatus = mCurrentSubStatus;
                // Messages are resolved from resource ids at send time, in the current locale. The
                // error type is passed along with the status it belongs to.
                mApp.setAppStat(
                        MainActivity.class.getName(),
                        preferentialStatus.getStat(),
                        getMsg(preferentialStatus),
                        getSubMsg(mCurrentSubStatus),
                        preferentialStatus.getErrType());
            } else {
                Logger.d(TAG, "Not notify");
            }
        }
    }

    /**
     * メッセージを返す。
     *
     * @param status 通知するステータス
     *
     * @return メッセージ
     */
    private String getMsg(Status status) {
        Logger.d(TAG, "getMsg()");
        // The string is looked up on every call rather than cached. That is what lets
        // notifyLocaleChanged produce text in the newly selected language.
        String ret = mApp.getResources().getString(status.getMsgId());
        Logger.d(TAG, "msg: " + ret);
        return ret;
    }

    /**
     * サブメッセージを返す。
     *
     * @param subStatus サブステータス
     *
     * @return サブメッセージ
     */
    private String getSubMsg(SubStatus subStatus) {
        Logger.d(TAG, "getSubMsg()");
        // Like getMsg, the string is resolved fresh on each call; NORMAL maps to the txid_fax_none
        // resource.
        String ret = mApp.getResources().getString(subStatus.getMsgId());
        Logger.d(TAG, "subMsg: " + ret);
        return ret;
    }

    /**
     * アプリ状態からサブステータスを決定して返す。
     * （メンバ変数は参照／更新しない）
     *
     * @param attributes アプリ状態
     *
     * @return サブステータス
     */
    private SubStatus getSubStatusByAppState(FaxServiceAttributeSet attributes) {
        Logger.d(TAG, "getSubStatusByAppState()");

        // Sub-statuses are walked in priority order, and the first one whose element appears
        // anywhere in the supplementary is returned. The supplementary is fetched again on each
        // pass; when it is absent, every pass continues and NORMAL is returned.
        for (SubStatus subStatus : SUB_STATUS_LIST) {
            FaxStatusSupplementary supplementary =
                    (FaxStatusSupplementary) attributes
                    .get(FaxStatusSupplementary.class);
            if (supplementary == null) {
                continue;
            }

            for (FaxStatusSupplementaryElement element : supplementary) {
                if (subStatus.getSupplementary() == element) {
                    Logger.d(TAG, "SubStatus: " + subStatus);
                    return subStatus;
                }
            }
        }

        // 一致するサブステータスがなければ正常を返す
        Logger.d(TAG, "SubStatus: " + SubStatus.NORMAL);
        return SubStatus.NORMAL;
    }

    /**
     * アプリが起動していない異常ステータスを通知するメソッド。
     */
    public void notifyAppNotBoot() {
        Logger.i(TAG, "notifyAppNotBoot()");
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            // 状態にアプリ未起動時の異常状態をセットする
            StatusFactor.APP_STATE.setCurrentStatus(Status.APP_NOT_BOOT);
            setCurrentSubStatus(SubStatus.NORMAL);
        }
        notifyPreferentialStatus();
    }

    /**
     * ジョブ完了確認に伴い、ステータスを正常に戻すメソッド。
     */
    public void notifyConfirmJobEnd() {
        Logger.i(TAG, "notifyConfirmJobEnd()");
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            // Only the job side is cleared, so the shown status falls back to what APP_STATE
            // holds. Nothing is sent if that status and the sub-status equal the pair last sent.
            StatusFactor.JOB_EVENT.setCurrentStatus(Status.NORMAL);
        }
        notifyPreferentialStatus();
    }

    /**
     * ステータスを再通知するメソッド</br>
     * 表示言語が切り替わったときに呼ばれる。</br>
     *
     */
    public void notifyLocaleChanged() {
        Logger.i(TAG, "notifyLocaleChanged()");
        synchronized (Lock.CURRENT_STATUS_ACCESS) {
            // Both fields stay null until the first send from notifyPreferentialStatus, so nothing
            // is resent before then. There is no change check here: the last pair is always
            // resent, with strings read again from resources.
            if (mLastNotifiedStatus != null && mLastNotifiedSubStatus != null) {
                mApp.setAppStat(
                        MainActivity.class.getName(),
                        mLastNotifiedStatus.getStat(),
                        getMsg(mLastNotifiedStatus),
                        getSubMsg(mLastNotifiedSubStatus),
                        mLastNotifiedStatus.getErrType());
            }
        }
    }
}
