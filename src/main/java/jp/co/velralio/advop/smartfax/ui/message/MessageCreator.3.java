package jp.co.velralio.advop.smartfax.ui.message;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.sendSetting.OriginalSizeSettingUtil;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

public class MessageCreator implements UIEventReceiver {
    /**
     * Maps an application name to its display text resource. Names not listed here are shown
     * unchanged.
     */
    private static final Map<String, Integer> APLI_NAME_MAP = new HashMap<String, Integer>() {
        {
            put("copy", R.string.txid_scmn_d_app_copy);
            put("copyserver", R.string.txid_scmn_d_app_dbox);
            put("scanner", R.string.txid_scmn_d_app_scanner);
        }
    };

    final Activity mActivity;
    final FaxUIManager mUIManager;

    enum LocalUIEventId implements GenericId {
        UIEVENT_CREATE_DIALOG,
        UIEVENT_CREATE_DROPDOWN,
        UIEVENT_CONFIRM_NETWORK_ERROR,
        UIEVENT_CLICK_SETSIZE,
        UIEVENT_CLICK_CONFIRM,
        UIEVENT_CLICK_APPSTART,
        UIEVENT_CONFIRM_POFFDET,
        UIEVENT_BYPASS_TRAY,
        UIEVENT_NORMAL_TRAY,
        UIEVENT_CONFIRM_ACTION_TO_CTL,
        UIEVENT_CONNECTION_CANCEL,
        UIEVENT_JOB_CONTINUE,
        UIEVENT_JOB_CANCEL,
        UIEVENT_MPRT_BYPASS_TRAY,
        UIEVENT_MPRT_NORMAL_TRAY,
    }

    public MessageCreator(Activity act, FaxUIManager manager) {
        mActivity = act;
        mUIManager = manager;
        {
            UIEventFilter filter = new UIEventFilter();

            // Every local event id is registered. destroy must be called to unregister this
            // receiver from the manager.
            for (GenericId id: LocalUIEventId.values()) {
                filter.addAction(id);
            }

            mUIManager.registerUIEventReceiver(this, filter);
        }
    }

    public void destroy() {
        mUIManager.unregisterUIEventReceiver(this);
    }

    public class NoneMessageObject extends MessageObject {
        @Override
        public void create(Object param) {
        }

        @Override
        public void show(int level) {
            // Shows nothing itself. It closes the processing view without forcing, then closes the
            // message drop-down.
            closeProcessing(false);
            closeDropDown();
        }

        @Override
        public void update(Object param) {
        }

        @Override
        public void destroy() {
        }
    }

    public abstract class MessageObject {
        protected FaxMessageId mMessageId;

        public abstract void create(Object param);

        public abstract void update(Object param);

        public abstract void destroy();

        public static final int SHOW_LEVEL_NORMAL = 0;
        public static final int SHOW_LEVEL_NOT_USED = 1;
        public static final int SHOW_LEVEL_NOT_USED_MORE = 2;

        public abstract void show(int level);

        /**
         * Returns false unless a subclass overrides it.
         */
        public boolean pause() {
            return false;
        }

        public FaxMessageId getMessageId() {
            return mMessageId;
        }

        protected void init(FaxMessageId id) {
            mMessageId = id;
        }

        public void recycle() {
        }
    }

    public MessageObject findMessage(FaxMessageId id) {
        if (id == null) {
            return null;
        }

        // The id is set on every lookup, so getMessageId reports the id that was last asked for.
        MessageObject msg = MESSAGE_OBJECT_MAP.get(id);
        if (msg != null) {
            msg.init(id);
        }

        return msg;
    }

    @Override
    public void onReceiveUIEvent(UIEvent event) {
        // Only events with a handler in mLocalUIEventMap are acted on. The others are dropped.
        UIEventReceiver receiver = mLocalUIEventMap.get(event.getAction());
        if (receiver != null) {
            receiver.onReceiveUIEvent(event);
        }
    }

    static void sendEventConfirmMsgToService(SmartFaxService service, FaxMessageId msgId) {
        ParamSet eventParams = new ParamSet();

        eventParams.put("MSG_ID", msgId);
        service.notifyEvent(SmartFaxEventId.EVENT_CONFIRM_MSG, eventParams);
    }

    private void notifyUserActionToService(String action) {

        final SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
        if (service != null) {
            // The service is told the message was confirmed before the user action is sent. With
            // no service, neither is sent.
            sendEventConfirmMsgToService(service, FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT);

            /*
             * Smart-APPにユーザアクションを送信します。
             */
            final ParamSet params = new ParamSet();
            params.putString("USER_ACTION_MESSAGE", "msg_fax_mprt_fdtray_select");
            params.putString("USER_ACTION", action);

            SmartAppCommand command = new SmartAppCommand(
                    SmartAppCmdId.REQUEST_JOB_USER_ACTION,
                    params);
            service.executeCommand(command);
        }
    }

    void closeProcessing(boolean bForce) {
        ParamSet param = new ParamSet();
        param.put("FORCE", bForce);

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_PROCESSING, param));
    }

    boolean isShowJobDropDown() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE_JOB");

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_ISSHOW_DROPDOWN, param));

        // The result is read back from the same ParamSet after sending. If no handler sets RESULT,
        // the drop-down counts as not shown.
        return param.getBoolean("RESULT", false);
    }

    void closeDropDown() {
        ParamSet param = new ParamSet();
        // Drop-downs are addressed by tag: this closes the message one, and closeJobDropDown
        // closes the job one.
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE");

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
    }

    void closeJobDropDown() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE_JOB");

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
    }

    BlueDialogFragment.Builder buildScanRecoveryAction(BlueDialogFragment.Builder builder) {
        return builder
            .setPositiveButton(R.string.txid_fax_sidebar_btn_start, FaxUIEventId.UIEVENT_CLICK_CONTINUE, true)
            .setNegativeButton(R.string.txid_fax_dialg_btn_stop, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
    }

    BlueDialogFragment.Builder buildCommonExitAction(BlueDialogFragment.Builder builder) {
        return builder
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_CONFIRM, true);
    }

    BlueDialogFragment.Builder buildCommonCancelAction(BlueDialogFragment.Builder builder, int resId) {
        return builder
                .setNegativeButton(resId, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
    }

    BlueDialogFragment.Builder buildCommonRetryAction(
            BlueDialogFragment.Builder builder, int continueId, int cancelId) {
        return builder
            .setPositiveButton(continueId, FaxUIEventId.UIEVENT_CLICK_CONTINUE, true)
            .setNegativeButton(cancelId, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
    }

    BlueDialogFragment.Builder buildAllJobStopAction(
            BlueDialogFragment.Builder builder,
            Integer cancelId, Integer jobListId, Integer continueId,
            Integer txwaitId) {
        // Each button is added only when its text id is not null.
        if (cancelId != null) {
            builder = builder
                .setNegativeButton(cancelId,
                        FaxUIEventId.UIEVENT_ALLJOBSTOP_CANCEL, false);
        }

        if (jobListId != null) {
            builder = builder
                .setNeutralButton(jobListId, FaxUIEventId.UIEVENT_ALLJOBSTOP_JOBLIST, false);
        }

        if (continueId != null) {
            builder = builder
                    .setPositiveButton(continueId, FaxUIEventId.UIEVENT_ALLJOBSTOP_CONTINUE, false);
        }

        // txwaitId also goes to the negative slot and is set after cancelId.
        if (txwaitId != null) {
            builder = builder
                    .setNegativeButton(txwaitId, FaxUIEventId.UIEVENT_JOBSTOP_TXWAIT_LIST, false);
        }
        return builder;
    }

    BlueDialogFragment.Builder buildAutoPrintConfirmAction(BlueDialogFragment.Builder builder, Object param) {
        ParamSet ps;
        // A raw Map is taken as the additional info itself and wrapped. Any other type gets the
        // plain confirm button.
        if (param instanceof ParamSet) {
            ps = (ParamSet) param;
        } else if (param instanceof Map) {
            ps = new ParamSet();
            ps.put("ADDITIONAL_INFO", param);
        } else {
            return buildCommonExitAction(builder);
        }
        @SuppressWarnings("unchecked")
        Map<String, String> additionalInfo = (Map<String, String>) ps.get("ADDITIONAL_INFO");
        if (additionalInfo != null) {
            String display = additionalInfo.get("display");
            // Only display "immediately" routes the confirm button to
            // UIEVENT_CONFIRM_ACTION_TO_CTL. Any other or missing value uses the common exit
            // action.
            if ("immediately".equals(display)) {
                return builder
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_ACTION_TO_CTL, true);
            }
        }
        return buildCommonExitAction(builder);
    }

    void setupCoopError(BlueDialog dialog, Bundle params) {
        // Feedback lines appear only for keys that are present, in the order IP address, machine
        // name, location, error code.
        String value = params.getString("ip_address");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_ip_address_host), value);
        }

        value = params.getString("machine_name");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_machine_name), value);
        }

        value = params.getString("place_name");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_location), value);
        }

        value = params.getString("error_code");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_error_code), value);
        }
    }

    static void setupCoopError(Activity act, BlueDialog dialog, Map params) {
        // Values must be Strings or the cast throws ClassCastException. Absent keys add no
        // feedback line.
        String ipAddress = (String) params.get("ip_address");
        if (ipAddress != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_ip_address_host), ipAddress);
        }

        String machineName = (String) params.get("machine_name");
        if (machineName != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_machine_name), machineName);
        }

        String placeName = (String) params.get("place_name");
        if (placeName != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_location), placeName);
        }

        String errorCode = (String) params.get("error_code");
        if (errorCode != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_error_code), errorCode);
        }
    }

    void setupApliName(BlueDialog dialog, Bundle params) {
        String apli_name = params.getString("apli_name");
        if (apli_name != null) {
            // Known application names are shown with their resource text. Any other name is shown
            // as received.
            Integer resId = APLI_NAME_MAP.get(apli_name);
            if (resId != null) {
                dialog.addFeedback(mActivity.getResources().getText(resId), "");
            } else {
                dialog.addFeedback(apli_name, "");
            }
        }
    }

    void confirmJobEnd() {
        final SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
        if (service != null) {
            service.executeCommand(
                    new ConfirmJobEndCommand());
        }
    }

    class ConfirmJobEndCommand extends SmartAppCommand {

        public ConfirmJobEndCommand() {
            super(SmartAppCmdId.CONFIRM_JOB_END);
        }

        @Override
        protected void onExecuted() {
            if (mUIManager != null) {
                ParamSet params = new ParamSet();
                params.putBoolean("CONFIRM_JOBEND", true);
                // No activity is attached. CONFIRM_JOBEND tells the state handler the job end was
                // confirmed.
                mUIManager.sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_CHANGE_STATE, params));
            }
        }
    }

    public class AplDropDwonMessageObject extends DropDownMessageObject {
        public AplDropDwonMessageObject(int resId) {
            super(resId);
        }
    }

    public class JobDropDownMessageObject extends DropDownMessageObject {
        public JobDropDownMessageObject(int resId) {
            super(resId);
        }

        @Override
        protected void showDropDown(Fragment fragment) {
            ParamSet param = new ParamSet();
            param.put("FRAGMENT", fragment);
            param.put("FRAGMENT_TAG", "MESSAGE_2LINE_JOB");

            MessageCreator.this.mUIManager.sendUIEvent(
                    new UIEvent(MessageCreator.this.mActivity, UIEventId.UIEVENT_SHOW_DROPDOWN, param));
        }

        @Override
        TwoLineFragment.Builder build(Object param, Bundle params) {
            // A Bundle is created when none is passed. param must be a ParamSet or the cast
            // throws.
            if (params == null) {
                params = new Bundle();
            }
            ParamSet p = (ParamSet) param;
            params.putString("JOBID", p.getString("JOBID", null));

            // copy the job's additional info into the fragment arguments
            @SuppressWarnings("unchecked")
            Map<String, String> additionalInfo = (Map<String, String>) p.get("ADDITIONAL_INFO");
            if (additionalInfo != null) {
                // Entries are copied after JOBID, so an additional-info key named JOBID replaces
                // it.
                for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            return super.build(param, params);
        }
    }

    public class Unknown2MessageObject extends MessageObject {
        /**
         * Two-part message: a dialog about the undetected original size plus a scan countdown
         * drop-down.
         */
        final DialogMessageObject mDialog = new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_detect_org_size) {
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The start-transmission button is enabled only when at least one page has been
                // scanned.
                int scannedCount = getScannedCount((ParamSet) param);
                return super.build(param, params)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_start_tx, FaxUIEventId.UIEVENT_CLICK_END, true)
                        .setPositiveButtonEnabled(scannedCount > 0)
                        .setNegativeButton(R.string.txid_fax_txsetting_btn_org_size,
                                LocalUIEventId.UIEVENT_CLICK_SETSIZE, true);
            }
        };

        final CountDownMessageObject mCountDown = new CountDownMessageObject();

        private int getScannedCount(ParamSet params) {
            // If the job state, its scanning info or the params are missing, the count stays 0 and
            // the start button is disabled.
            int count = 0;
            if (params != null) {
                FaxJobAttributeSet attributes = (FaxJobAttributeSet) params.get("JOB_STATE");
                if (attributes != null) {
                    FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo) attributes.get(FaxJobScanningInfo.class);
                    if (scanningInfo != null) {
                        count = scanningInfo.getScannedCount();
                    }
                }
            }
            return count;
        }

        @Override
        public void create(Object param) {
            // With NOT_UPDATE_COUNT true, the dialog already on screen is updated rather than
            // built again. The countdown always gets create and decides for itself.
            Boolean notUpdateCount = (Boolean) ((ParamSet) param).get("NOT_UPDATE_COUNT");
            if (notUpdateCount != null && notUpdateCount) {
                mDialog.update(param);
            } else {
                mDialog.create(param);
            }
            mCountDown.create(param);
        }

        @Override
        public void show(int level) {
            FaxJobSettingDataHolder holder = (FaxJobSettingDataHolder) MessageCreator.this.mUIManager
                    .getSmartAppApplication().getJobSettingHolder();
            OriginalSize os = holder.getSelectedOriginalSize();

            // the dialog is shown only when the original size is detected automatically
            if (os == OriginalSize.AUTO || os == OriginalSize.MIXED) {
                mDialog.show(level);
            } else if ((os == OriginalSize.USER1 || os == OriginalSize.USER2)
                    && OriginalSizeSettingUtil.isContainAutoDetect(os, holder,
                            MessageCreator.this.mActivity.getResources())) {
                mDialog.show(level);
            }
            // The countdown drop-down is shown whatever the original size is. Only the dialog
            // depends on it.
            mCountDown.show(level);
        }

        @Override
        public void update(Object param) {
            mDialog.update(param);
            mCountDown.update(param);
        }

        @Override
        public void destroy() {
            // The dialog is closed before its object is destroyed.
            mDialog.closeDialog();
            mDialog.destroy();
            mCountDown.destroy();
        }

        @Override
        protected void init(FaxMessageId id) {
            // The id is passed to both parts so each reports the same message id.
            super.init(id);
            mDialog.init(id);
            mCountDown.init(id);
        }

        public DropDownMessageObject getDropDown() {
            return mCountDown;
        }

        @Override
        public void recycle() {
            super.recycle();
            mDialog.recycle();
            mCountDown.recycle();
        }
    }

    public class CountDownMessageObject extends DropDownMessageObject {
        long mInitRemain;
        long mRemain;
        TwoLineFragment.Setter mSetter;
        CountDownTimer mTimer;

        CountDownMessageObject() {
            super(0);
        }

        @Override
        public void create(Object param) {
            super.create(param);
            Boolean notUpdateCount = (Boolean) ((ParamSet) param).get("NOT_UPDATE_COUNT");
            // With NOT_UPDATE_COUNT true, a running countdown is kept. If no timer exists yet, the
            // count is read anyway so a countdown can still start.
            if (notUpdateCount == null || !notUpdateCount || mTimer == null) {
                // Both are reset to -1 so startCountDown accepts the same count again and the
                // first tick always writes its line.
                mRemain = -1L;
                mInitRemain = -1L;
                long remain = getRemaininTime(param);
                startCountDown(remain);
            }
        }

        @Override
        public void update(Object param) {
            super.update(param);
            Boolean notUpdateCount = (Boolean) ((ParamSet) param).get("NOT_UPDATE_COUNT");
            if (notUpdateCount == null || !notUpdateCount || mTimer == null) {
                long remain = getRemaininTime(param);
                // -1 means the count was missing or unreadable, and this stops the countdown.
                // Other values go through the checks in startCountDown.
                if (remain == -1L) {
                    stopCountDown();
                } else {
                    startCountDown(remain);
                }
            }
        }

        @Override
        TwoLineFragment.Builder build(Object param, Bundle params) {
            return super.build(param, params)
                    .setButton(R.string.txid_fax_2line_btn_finish_scan, FaxUIEventId.UIEVENT_CLICK_END, true)
                    .setTimeout(0L);
        }

        @Override
        public void show(int level) {
            // Before the first showing, the base settings are reset and the send-setting screen is
            // put behind the drop-down.
            if (!isShown) {
                MessageCreator.this.mUIManager.sendUIEvent(
                        new UIEvent(MessageCreator.this.mActivity, UIEventId.UIEVENT_RESET_BASE_SETTING, null));

                ParamSet param = new ParamSet();
                param.put("FRAGMENT", SendSettingFragment.newInstance(0));
                MessageCreator.this.mUIManager.sendUIEvent(
                        new UIEvent(MessageCreator.this.mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
            }
            super.show(level);
        }

        @Override
        void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
            // Without a fragment the line texts are left unset, but the flip is still set and the
            // setter is still kept for the timer.
            if (fragment != null) {
                setter.setLineText(0,
                        fragment.getResources().getString(R.string.txid_scmn_2line_set_next_org_within_limit));
                setter.setLineText(1,
                        fragment.getResources().getString(R.string.txid_scmn_2line_press_remeining_sec));
                setter.setLineText(2,
                        fragment.getResources().getString(R.string.txid_scmn_2line_press_finish_scan));
            }
            setter.setFlip(true, false);
            mSetter = setter;
        }

        @Override
        public void destroy() {
            super.destroy();
            // The timer is cancelled and the setter cleared so no tick or finish can write to a
            // fragment that has been destroyed.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mSetter = null;
        }

        private int getRemaininTime(Object param) {
            int remain = -1;
            @SuppressWarnings("unchecked")
            Map<String, String> additionalInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
            if (additionalInfo != null) {
                String count = additionalInfo.get("count");
                try {
                    // Integer.parseInt throws NumberFormatException for null as well, so a missing
                    // "count" key also yields -1.
                    remain = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    // missing or invalid count: keep -1
                }
            }
            return remain;
        }

        private void startCountDown(long remain) {
            // The timer is restarted only for a positive count that differs from the last one
            // started. A repeated count therefore does not reset a running countdown, and a count
            // of 0 leaves the current timer as it is.
            if (remain > 0L && remain != mInitRemain) {
                stopCountDown();
                mInitRemain = remain;
                // The count is in seconds and the timer works in milliseconds, so a count of 30
                // gives a 30000 ms timer.
                mTimer = new CountDownTimer(remain * 1000L, 200L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // remaining seconds, rounded up
                        long sec = (999L + millisUntilFinished) / 1000L;
                        // The line is rewritten only when the whole second changes, not on each of
                        // the five ticks per second. It is skipped after destroy has cleared
                        // mSetter.
                        if (mRemain != sec && mSetter != null) {
                            String caption = MessageCreator.this.mActivity.getResources()
                                    .getString(R.string.txid_scmn_2line_press_remeining_sec);
                            mSetter.setLineText(1, caption + sec);
                            mRemain = sec;
                        }
                    }

                    @Override
                    public void onFinish() {
                        Logger.i("MSG:CRE", "CntDwnMsgObj countdown onFinish");
                        String caption = MessageCreator.this.mActivity.getResources()
                                .getString(R.string.txid_scmn_2line_press_remeining_sec);
                        // Nothing past the log runs without a setter, so the job-end event is not
                        // sent once the object has been destroyed.
                        if (mSetter == null) {
                            Logger.i("MSG:CRE", "mSetter == null");
                        } else {
                            mSetter.setLineText(1, caption + "0");
                            SmartFaxService service = (SmartFaxService) MessageCreator.this.mUIManager.getAppService();
                            if (service != null) {
                                SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
                                // The button is hidden, the end event sent and the drop-down
                                // closed only while the job is stopped in processing. In any other
                                // state only the 0 is shown.
                                if (jobs != null && FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                                    Logger.i("MSG:CRE", "button in 2line invisible and close DropDown");
                                    mSetter.changeButtonVisiblity(false);
                                    MessageCreator.this.mUIManager.sendUIEvent(new UIEvent(MessageCreator.this.mActivity,
                                            FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME, null));
                                    closeDropDown();
                                }
                            }
                        }
                    }
                };
                mTimer.start();
            }
        }

        private void stopCountDown() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }
}
