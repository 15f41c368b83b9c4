package jp.co.velralio.advop.smartfax.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import java.util.EnumMap;
import java.util.Map;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.sendSetting.OriginalSizeSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.UserSizeSettingFragment;

/**
 * Builds the message objects that show fax, scan, print and internal dialogs
 * and drop-downs, and keeps them in a map keyed by message id.
 */
public class MessageCreator implements UIEventReceiver {

    final Activity mActivity;
    final FaxUIManager mUIManager;

    /**
     * Message that only closes the processing screen and the drop-down.
     */
    public class NoneMessageObject extends MessageObject {
        public NoneMessageObject() {
            super();
        }

        @Override
        public void create(Object param) {
        }

        @Override
        public void show(int level) {
            // Ignores level; a show always closes the processing screen, passing false, and then
            // the drop-down. The other lifecycle methods hold nothing to release.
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

    /**
     * Adds no behavior to DropDownMessageObject; it only gives the application drop-downs a type
     * of their own.
     */
    public class AplDropDwonMessageObject extends DropDownMessageObject {
        public AplDropDwonMessageObject(int resId) {
            super(resId);
        }
    }

    /**
     * NoPaperDialog whose create guarantees a paper size once it returns.
     */
    public class NoFdtrayPaperDialog extends NoPaperDialog {
        public NoFdtrayPaperDialog(int resId) {
            super(resId);
        }

        @Override
        public void create(Object param) {
            super.create(param);
            // Fall back to a default paper size when none was given
            if (mPaperSize == null) {
                // Checked only after super.create, so the default covers just the case where
                // create left mPaperSize null.
                mPaperSize = "sz_A3L";
                Logger.d("MSG:CRE", "fale-safe paper_size:" + mPaperSize);
            }
        }
    }

    /**
     * Dialog shown under its own tag with the state-loss flag set.
     */
    public class MachineSettingChangedDialog extends DialogMessageObject {
        public MachineSettingChangedDialog(int resId) {
            super(resId);
        }

        @Override
        protected void showDialog(DialogFragment fragment) {
            ParamSet eventParam = new ParamSet();
            eventParam.put("DIALOG_FRAGMENT", fragment);
            eventParam.put("FRAGMENT_TAG", "MESSAGE_MATCHINE_SETTING");
            // Only this dialog type sets FRAGMENT_ALLOW_STATELOSS; every other showDialog override
            // in this file leaves it unset. Its tag is also used by no other dialog type here.
            eventParam.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);
            mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
        }
    }

    /**
     * Dialog that always carries the common exit action.
     */
    public class JobConfirmDialogMessageObject extends DialogMessageObject {
        public JobConfirmDialogMessageObject(int resId) {
            super(resId);
        }

        @Override
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            // Adds the common exit action and passes params through unchanged. Unlike
            // JobDialogMessageObject, no JOBID or ADDITIONAL_INFO is copied.
            return buildCommonExitAction(super.build(param, params));
        }
    }

    /**
     * Dialog that copies JOBID and ADDITIONAL_INFO from a ParamSet param into the dialog Bundle.
     */
    public class JobDialogMessageObject extends DialogMessageObject {
        public JobDialogMessageObject(int resId) {
            super(resId);
        }

        /**
         * The level is passed on to DialogMessageObject unchanged.
         */
        public JobDialogMessageObject(int level, int resId) {
            super(level, resId);
        }

        @Override
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            // A caller's Bundle is written into directly, so the entries added below stay in it
            // after build returns; only a null Bundle is swapped for a fresh one.
            if (params == null) {
                params = new Bundle();
            }
            // param must be a non-null ParamSet; anything else fails this cast and a null fails at
            // getString. JOBID is written before ADDITIONAL_INFO is copied, so an extra entry
            // keyed "JOBID" replaces it: for example, JOBID "3" with ADDITIONAL_INFO {"JOBID":"7"}
            // ends as "7". A missing JOBID is still put, with a null value.
            ParamSet paramSet = (ParamSet) param;
            params.putString("JOBID", paramSet.getString("JOBID", null));
            @SuppressWarnings("unchecked")
            Map<String, String> additionalInfo = (Map<String, String>) paramSet.get("ADDITIONAL_INFO");
            if (additionalInfo != null) {
                for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            return super.build(param, params);
        }
    }

    /**
     * Remote-fax error dialog shown under the MESSAGE_FAX_LINK_JOBERROR tag, without the
     * state-loss flag.
     */
    public class FaxLinkJobErrorDialogMessageObject extends FaxLinkErrorDialogMessageObject {
        public FaxLinkJobErrorDialogMessageObject(int resId) {
            super(resId);
        }

        @Override
        protected void showDialog(DialogFragment fragment) {
            ParamSet eventParam = new ParamSet();
            eventParam.put("DIALOG_FRAGMENT", fragment);
            eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_LINK_JOBERROR");
            mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
        }
    }

    /**
     * Dialog that copies additional info from a ParamSet or a raw map into the dialog Bundle.
     */
    public class AppDialogMessageObject extends DialogMessageObject {
        public AppDialogMessageObject(int resId) {
            super(resId);
        }

        public AppDialogMessageObject(int level, int resId) {
            super(level, resId);
        }

        @Override
        @SuppressWarnings("unchecked")
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            // As in JobDialogMessageObject, a non-null Bundle from the caller is filled in place
            // rather than copied.
            if (params == null) {
                params = new Bundle();
            }
            Map<String, String> additionalInfo;
            // param may be a ParamSet carrying ADDITIONAL_INFO or the info map itself. A null
            // param leaves additionalInfo null and adds nothing. Any other type fails the Map
            // cast, and a map holding non-String keys or values fails when an entry is read.
            if (param instanceof ParamSet) {
                additionalInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
            } else {
                additionalInfo = (Map<String, String>) param;
            }
            if (additionalInfo != null) {
                for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            return super.build(param, params);
        }
    }

    /**
     * Base of every map entry. mMessageId stays null until init is called. pause returns false
     * unless an entry overrides it, and recycle does nothing here. The SHOW_LEVEL values are
     * compile-time constants, which is what lets this inner class declare static fields.
     */
    public abstract class MessageObject {

        public static final int SHOW_LEVEL_NORMAL = 0;
        public static final int SHOW_LEVEL_NOT_USED = 1;
        public static final int SHOW_LEVEL_NOT_USED_MORE = 2;

        protected FaxMessageId mMessageId;

        public boolean pause() {
            return false;
        }

        public FaxMessageId getMessageId() {
            return mMessageId;
        }

        protected void init(FaxMessageId messageId) {
            mMessageId = messageId;
        }

        public void recycle() {
        }

        /**
         * Lifecycle every entry must implement: create from the notification param, show at a
         * level, update while active, destroy to release.
         */
        public abstract void create(Object param);
        public abstract void show(int level);
        public abstract void update(Object param);
        public abstract void destroy();
    }

    /**
     * Configuration of the message information
     */
    final Map<FaxMessageId, MessageObject> MESSAGE_OBJECT_MAP = new EnumMap<FaxMessageId, MessageObject>(FaxMessageId.class){
        {
        // Every entry is the single shared instance for its FaxMessageId. The anonymous EnumMap
        // subclass fills the map in an initializer block that runs during field initialization,
        // before any constructor body. So no entry may read mActivity or mUIManager while it is
        // being built, and each entry reads them only inside its methods. Keys are enum constants:
        // a second put for the same id replaces the first, an id never put here makes get return
        // null, and a null key throws NullPointerException.
        put(FaxMessageId.MSG_FAX_SCANEND, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_scan_is_finished));
        put(FaxMessageId.MSG_FAX_SCANSTOP, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_scan_is_canceled));
        put(FaxMessageId.MSG_FAX_TXEND, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_send_is_finished));
        put(FaxMessageId.MSG_FAX_TXSTOP, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_send_is_canceled));
        put(FaxMessageId.MSG_FAX_LEAVE, new AplDropDwonMessageObject(R.string.txid_fax_2line_msg_org_is_left){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                // Timeout set to 0, as for the other application drop-downs here.
                return super.build(param, params).setTimeout(0L);
            }
        });
        put(FaxMessageId.MSG_FAX_TONE, new AplDropDwonMessageObject(R.string.txid_fax_2line_msg_press_start_after_pee1){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                // Built with no buttons, unlike the other drop-downs.
                return super.build(param, params)
                        .setButtonViewNoButton()
                        .setTimeout(0L);
            }

            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                setter.setLineText(0, mActivity.getText(R.string.txid_fax_2line_msg_press_start_after_pee1));
                setter.setLineText(1, mActivity.getText(R.string.txid_fax_2line_msg_press_start_after_pee2));
            }
        });
        put(FaxMessageId.MSG_FAX_TCRFULL, new AplDropDwonMessageObject(R.string.txid_fax_2line_msg_comm_history_is_full){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params).setTimeout(0L);
            }
        });
        put(FaxMessageId.MSG_FAX_UNKNOWN1, new JobDropDownMessageObject(R.string.txid_scmn_2line_cant_detect_org_size){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                // Marks the drop-down as the unknown-original-size kind before its setup opens the
                // size screens.
                return super.build(param, params)
                        .setOriginalSizeUnknownMessage()
                        .setTimeout(0L);
            }
            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                // mActivity must be a MainActivity; any other Activity throws ClassCastException
                // here.
                MainActivity main = (MainActivity)mActivity;
                Fragment base = main.getCurrentBaseFragment();
                // An open user-size screen is closed through a close-screen event before the
                // original-size screen is requested.
                if(base!=null && (base instanceof UserSizeSettingFragment)){
                    ParamSet eventParam = new ParamSet();
                    eventParam.put("FRAGMENT", base);
                    mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_SCREEN, eventParam));
                }
                // The base fragment is read again instead of reusing base. The original-size
                // screen is requested only when it is not already the base, so a repeated
                // unknown-size message does not ask for a second copy.
                if(!(main.getCurrentBaseFragment() instanceof OriginalSizeSettingFragment)){
                    ParamSet eventParam = new ParamSet();
                    eventParam.put("FRAGMENT", OriginalSizeSettingFragment.newInstance());
                    mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, eventParam));
                }
            }
        });
        put(FaxMessageId.MSG_FAX_UNKNOWN2, new Unknown2MessageObject());
        // MSG_FAX_NEXT_WAIT and MSG_INTERNAL_WAIT_FOR_NEXT_ORIGNAL_AND_CONTINUE each get their own
        // CountDownMessageObject, so they share no state.
        put(FaxMessageId.MSG_FAX_NEXT_WAIT, new CountDownMessageObject());
        put(FaxMessageId.MSG_FAX_SAVE_TX, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_send_is_reserved){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                // The only drop-down here with a non-zero timeout, 5000; the others set 0.
                return super.build(param, params).setTimeout(5000L);
            }

            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                // When file_number is absent, string concatenation prints "null" after the label.
                // The label is followed directly by the number with no separator added here: label
                // text plus "12" shows as the two run together.
                String file_number = params.getString("file_number");
                setter.setLineText(0, mActivity.getText(R.string.txid_fax_2line_msg_send_is_reserved));
                setter.setLineText(1, mActivity.getText(R.string.txid_fax_editstandbyfile_txt_file_no) + file_number);
                // The third line reuses the scan-finished text. setFlip(true, false) is applied
                // after all three lines are set.
                setter.setLineText(2, mActivity.getText(R.string.txid_fax_2line_msg_scan_is_finished));
                setter.setFlip(true, false);
            }
        });

        put(FaxMessageId.MSG_FAX_ERASE_TX, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_scanned_org_will_be_deleted){
            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                setter.setLineText(0, mActivity.getText(R.string.txid_fax_2line_msg_scan_is_canceled));
                setter.setLineText(1, mActivity.getText(R.string.txid_fax_2line_msg_scanned_org_will_be_deleted));
            }
        });
        put(FaxMessageId.MSG_FAX_TRANS_CAN, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_transfer_is_calceled));

        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // After the builder come four optional button labels, in the order the entries
                // below pass them: cancel-type, job list, continue, standby file list. This
                // waiting dialog passes none.
                return buildAllJobStopAction(super.build(param, params), null, null, null, null);
            }
            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                // Every job-stop dialog in this map is shown under the MESSAGE_FATAL tag.
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                // Entries that override destroy close their dialog before the parent's teardown
                // runs; entries without the override leave closing to the parent class.
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT_SCAN_NOT_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Waiting variant with a single cancel-send label and no job list or continue
                // option.
                return buildAllJobStopAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_tx, null, null, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT_SCAN_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_scan, null, null, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT_MANUPRT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print, null, null, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_SCAN_NOT_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Offers cancel-send, job list and continue-print; the standby file list slot is
                // left null.
                return buildAllJobStopAction(super.build(param, params),
                        R.string.txid_fax_dialg_btn_cancel_tx, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue_print, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_SCAN_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        R.string.txid_fax_dialg_btn_cancel_scan, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_MANUPRT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        R.string.txid_fax_dialg_btn_cancel_print, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue_print, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_NOMAL, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop5){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // No cancel-type label; only job list and continue-print.
                return buildAllJobStopAction(super.build(param, params),
                        null, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue_print, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_JOBSTOP_TXWAIT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop6){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The only job-stop dialog that passes the fourth, standby file list, label.
                return buildAllJobStopAction(super.build(param, params),
                        null, R.string.txid_fax_dialg_btn_job_list, R.string.txid_fax_dialg_btn_continue_print,
                        R.string.txid_fax_dialg_btn_standby_file_list);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_USERCODE, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_remote_fax){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The confirm button sends UIEVENT_CLICK_APP_FINISH; each remote-fax not-usable
                // entry below repeats this wiring.
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_EXTERNAL, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_remote_fax2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_NETWORK, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_check_network){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // Replaces the parent's setup; feedback is added only when error_code is present.
                String error_code = params.getString("error_code");
                if (error_code != null) {
                    ((BlueDialog) dialog).addFeedback(error_code, "");
                }
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_UNKNOWN, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_setting_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_HDDERR, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_WAIT, new DialogMessageObject(R.string.txid_fax_dialg_msg_processing));

        put(FaxMessageId.MSG_FAX_COOP_CONNECT_EXECUTE, new DialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connecting){
            // Gates the cancel button. It is true only after a ParamSet with a non-null JOB_STATE
            // arrives, and it is recomputed on every create and update because this instance is
            // reused.
            private boolean mAccept = false;

            @Override
            public void create(Object param) {
                super.create(param);
                mAccept = isAccept(param);
            }

            @Override
            public void update(Object param) {
                super.update(param);
                mAccept = isAccept(param);
                // An update can come while no dialog exists; then only mAccept changes, and setup
                // applies it once the dialog is set up.
                BlueDialog dialog = getDialog();
                if(dialog!=null){
                    dialog.setNegativeButtonEnabled(mAccept);
                }
            }

            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, LocalUIEventId.UIEVENT_CONNECTION_CANCEL, false);
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // Unlike most setup overrides here, this one keeps the parent's setup and then
                // applies the button state on top.
                super.setup(fragment, dialog, params);
                ((BlueDialog) dialog).setNegativeButtonEnabled(mAccept);
            }
            @Override
            public void show(int level) {
                super.show(level);
                // Runs on every show of this shared instance, so each showing of the connecting
                // dialog also closes please-wait.
                mUIManager.closePleaseWait();
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

            private boolean isAccept(Object param) {
                // A null or non-ParamSet param counts as not accepted, which disables cancel.
                return param instanceof ParamSet && ((ParamSet)param).get("JOB_STATE")!=null;
            }
        });
        // Plain confirm dialog with the common exit action; no MSG_ID is set.
        put(FaxMessageId.MSG_FAX_COOP_CONNECT_CANCEL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_cancel_connect));

        put(FaxMessageId.MSG_FAX_COOP_ERROR_CONNECT, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_CONNECT);

                // With mIsStartError set, the caller's params reach the parent and the confirm
                // button sends UIEVENT_CLICK_APPSTART. Otherwise the caller's params are dropped:
                // the dialog gets a fresh Bundle holding only MSG_ID, plus the common exit action.
                // newParams is built on both paths but used only on the second.
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });

        put(FaxMessageId.MSG_FAX_COOP_ERROR_CERT, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_auth_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Same two paths as the connect-error entry, with this entry's id as MSG_ID on the
                // exit path.
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_CERT);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
            });
        put(FaxMessageId.MSG_FAX_COOP_ERROR_TRANSFER, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_transfer_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_TRANSFER);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_ERROR_COMPO, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_COMPO);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_ERROR_BUSY, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error5){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_BUSY);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        // Same two paths as the other remote-fax job errors, but with no setup override, so
        // setupCoopError is never called for this entry.
        put(FaxMessageId.MSG_FAX_COOP_ERROR_OTHER, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_OTHER);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
        });
        // Same text and button wiring as MSG_FAX_COOP_ERROR_BUSY, but with its own MSG_ID and no
        // setupCoopError call.
        put(FaxMessageId.MSG_FAX_COOP_ERROR_BUSY2, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error5){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_BUSY2);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
        });

        put(FaxMessageId.MSG_FAX_COOP_ALERT_POFFDET, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_power_failure){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Neither path replaces the caller's params, and no MSG_ID is added. The two paths
                // differ only in which event the confirm button sends.
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : super.build(param, params).setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_POFFDET, true);
            }
        });

        put(FaxMessageId.MSG_FAX_NOPAPER_NORM, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The caller's params are replaced by a Bundle holding only MSG_ID, while
                // buildAutoPrintConfirmAction receives the raw param object instead.
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_NORM);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                // mMessageId is set only by init, and toString is called on it here, so init must
                // run before this object is shown or a NullPointerException follows.
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }
        });
        put(FaxMessageId.MSG_FAX_NOPAPER_UNKNOWN, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Same pattern as the other auto-print errors: only MSG_ID goes into the Bundle,
                // and param goes to buildAutoPrintConfirmAction.
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_UNKNOWN);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_NOPAPER_BYPASS, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_BYPASS);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_NOPAPER_TRAY, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_TRAY);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_FDTRAY_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_over){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_FDTRAY_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_EXTRAY_INVALID, new DialogMessageObject(R.string.txid_fax_dialg_msg_finisher_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_EXTRAY_INVALID);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_BYPASS_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_paper_sfb){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_BYPASS_SIZE_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_CANNOT_FEED_PATH, new DialogMessageObject(R.string.txid_fax_dialg_msg_drawer_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CANNOT_FEED_PATH);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_NOT_PRINT_TONER, new DialogMessageObject(R.string.txid_fax_dialg_msg_cant_print_by_micr_toner){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOT_PRINT_TONER);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_CANNOT_SECURITY_PRINT, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CANNOT_SECURITY_PRINT);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // The first argument is the show level 0, the value of SHOW_LEVEL_NORMAL.
        put(FaxMessageId.MSG_FAX_NETWORK_ERROR, new AppDialogMessageObject(0, R.string.txid_fax_dialg_msg_check_network){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The caller's params are not passed on; AppDialogMessageObject.build copies any
                // ADDITIONAL_INFO into this fresh Bundle next to MSG_ID.
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NETWORK_ERROR);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_NETWORK_ERROR, true);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                BlueDialog dlg = (BlueDialog) dialog;
                String errorCode = params.getString("error_code");
                if (errorCode != null) {
                    dlg.addFeedback(errorCode, "");
                    // The error code is also put into the fragment's arguments, which the fragment
                    // keeps across recreation, unlike the params Bundle.
                    fragment.getArguments().putString("error_code", errorCode);
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });

        put(FaxMessageId.MSG_FAX_SCN_NO_TTIREG, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_start_by_sender));
        put(FaxMessageId.MSG_FAX_SCN_NONE_SENDER_USE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_not_set_sender3));
        put(FaxMessageId.MSG_FAX_SCN_NONE_SENDER_ADDR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_register_mail_addr));
        put(FaxMessageId.MSG_FAX_SCN_SIGN_CERT_TROUBLE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_invalid_certificate5));
        put(FaxMessageId.MSG_FAX_SCN_SIGN_OUTSIDE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_expire_certificate4));
        put(FaxMessageId.MSG_FAX_SCN_ENC_OUTSIDE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_expire_certificate9));
        put(FaxMessageId.MSG_FAX_SCN_ADF_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_is_left2));
        put(FaxMessageId.MSG_FAX_SCN_OWNER_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_is_left));
        // As a JobDialogMessageObject, this entry needs a ParamSet param and gets JOBID in its
        // Bundle; the common exit action is added on top.
        put(FaxMessageId.MSG_FAX_SCN_SCAN_ERR, new JobDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonExitAction(super.build(param, params));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupApliName((BlueDialog)dialog, params);
                // TextUtils.isEmpty treats null and "" alike, so a missing apli_name also switches
                // the text. This runs after setupApliName, so this message is the final one.
                if(TextUtils.isEmpty(params.getString("apli_name"))){
                    ((BlueDialog)dialog).setMessage(R.string.txid_fax_dialg_msg_cannot_use_now3);
                }
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_ADFPLT_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_is_left2));
        put(FaxMessageId.MSG_FAX_SCN_CHECK_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now));
        put(FaxMessageId.MSG_FAX_SCN_ADF_ERR_LSIZE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_set_org_on_glass));
        put(FaxMessageId.MSG_FAX_SCN_TTIREG_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_start_by_sender));
        put(FaxMessageId.MSG_FAX_SCN_PREMAP_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full));
        put(FaxMessageId.MSG_FAX_SCN_RSV_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_SCN_BOXRSV_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_SCN_IMMRS_ERR, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Positive switches the job to memory send and negative cancels it, both passing
                // true. As a plain DialogMessageObject, it gets neither buildCommonExitAction nor
                // JOBID.
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });
        put(FaxMessageId.MSG_FAX_SCN_SCNJOB_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_FATAL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_BOXFATAL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_SAFFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_BOXSAFFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_BOXSCNRS_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now4){
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupApliName((BlueDialog)dialog, params);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_TCRFULL_ERR, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_immdiate_tx){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });
        put(FaxMessageId.MSG_FAX_SCN_CAPFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over));
        put(FaxMessageId.MSG_FAX_SCN_BOXCAPFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over));
        put(FaxMessageId.MSG_FAX_SCN_DIALENT_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_LSFULL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_file_full));
        put(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CANCEL,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_cancel_connect));
        put(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error5){
        @Override
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            Bundle newParams = new Bundle();
            // Only MSG_ID reaches the dialog; the caller's params are dropped.
            newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY);
            return buildCommonExitAction(super.build(param, newParams));
        }
        });
        put(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR);
                return buildCommonExitAction(super.build(param, newParams));
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_JAM_RECOVERY, new DialogMessageObject(R.string.txid_fax_dialg_msg_back_org_and_press_start){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildScanRecoveryAction(super.build(param, params));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // When mResetOriginalCount is null, no page-count feedback row is added.
                if(mResetOriginalCount!=null){
                    BlueDialog dlg = (BlueDialog)dialog;
                    dlg.addFeedback(mActivity.getResources().getText(R.string.txid_fax_d_back_pages), mResetOriginalCount);
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_JAM_TXCAN, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_scan_not_send3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // A fresh Bundle holding only MSG_ID replaces the caller's params before the
                // common exit action is added by the parent.
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_JAM_TXCAN);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_JAM_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_scan_not_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_JAM_DELALL);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_JAM_DELALL_STR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_scan_not_send2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_JAM_DELALL_STR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_BUSY_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_connect_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_BUSY_DIR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_BUSY_STOP, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_NOFUNC_FCODE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_fcode_send));
        put(FaxMessageId.MSG_FAX_SCN_INVALID_ID, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_incorrect_print_id2));
        put(FaxMessageId.MSG_FAX_SCN_CLSN_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_connect_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_CLSN_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_CLSN_ERR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_COM_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_COM_ERR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_IPFAX_NOFUNC, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_ipfax));
        put(FaxMessageId.MSG_FAX_SCN_SAF_MFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full4));
        put(FaxMessageId.MSG_FAX_SCN_SAF_MFULL_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_PM_OVER, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_size_over));
        put(FaxMessageId.MSG_FAX_SCN_NORES_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_NORES_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_TCR_FULL_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_immdiate_tx){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_TCR_FULL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_ERROR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_LS_PAGE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_page_full));
        put(FaxMessageId.MSG_FAX_SCN_LS_PAGE_FULL_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_page_full2));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_STR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_memory_full));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_STRTX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full4));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_DELALL_STR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full3));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_DELALL_STRTX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_LS_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_CAPT_PAGE_MAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_file_full2));
        put(FaxMessageId.MSG_FAX_SCN_CAPT_MEM_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over));
        put(FaxMessageId.MSG_FAX_SCN_CANNOT_DPX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_size_over2));
        put(FaxMessageId.MSG_FAX_SCN_CANNOT_ABORT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_cancel));
        put(FaxMessageId.MSG_FAX_SCN_NOT_DF_ORG, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_org_correctly){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildScanRecoveryAction(super.build(param, params));
            }

            @Override
            public void update(Object param) {
                // super.update is never called. While the dialog is showing, updates are ignored;
                // otherwise the object is created again from the new param.
                if(!isShowing()){
                    create(param);
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_ID_UNREGISTERED, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_print_id));
        put(FaxMessageId.MSG_FAX_TBADRCHK_NONE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_AUTHERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_permission_using_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_NOGRP, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_INVALID,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_FCDEXTRAG4, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_dest));
        put(FaxMessageId.MSG_FAX_TBADRCHK_FATALERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_FAXADR_ADRMAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_dest_is_over2));
        put(FaxMessageId.MSG_FAX_FAXADR_ADRFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over));
        put(FaxMessageId.MSG_FAX_FAXADR_JOBFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_FAXADR_ADDKEY, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_add_dest));
        put(FaxMessageId.MSG_FAX_FAXADR_NOSEP, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_enter_fcode));
        put(FaxMessageId.MSG_FAX_FAXADR_LENGTHMAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_digits_over));
        put(FaxMessageId.MSG_FAX_FAXADR_ADRMAX2, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over));
        put(FaxMessageId.MSG_FAX_FAXADR_INVALID, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_selected_dest_is_invalid));
        put(FaxMessageId.MSG_FAX_CLOUD_SETTING_NG, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_cloud_addr){
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // The text is chosen when the dialog is set up, from the holder's current value,
                // not when the message was created. The cast requires the application's holder to
                // be a FaxDestinationSettingDataHolder. The available case sets the same text the
                // constructor was given.
                FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) mUIManager.getSmartAppApplication().getDestinationSettingDataHolder();
                if(holder.getCloudFaxAvailable()){
                    ((BlueDialog)dialog).setMessage(R.string.txid_fax_dialg_msg_cannot_use_cloud_addr);
                }else{
                    ((BlueDialog)dialog).setMessage(R.string.txid_fax_dialg_msg_selected_dest_is_invalid);
                }
            }
        });
        put(FaxMessageId.MSG_FAX_FAXADR_NG, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_FAXADR_MAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_digits_over));

        put(FaxMessageId.MSG_FAX_PLEASE_WAIT, new DialogMessageObject(R.string.txid_scmn_d_wait){
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        // MSG_FAX_UPDATING and MSG_FAX_MACHINE_SETTING_CHANGED both go through
        // MachineSettingChangedDialog and so share its tag and state-loss flag.
        put(FaxMessageId.MSG_FAX_UPDATING, new MachineSettingChangedDialog(R.string.txid_scmn_d_changeing_machine_settings_then_app_reset){
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MACHINE_SETTING_CHANGED,
                new MachineSettingChangedDialog(R.string.txid_fax_dialg_msg_update_addr_book_and_config2) {
                    @Override
                    BlueDialogFragment.Builder build(Object param, Bundle params) {
                        // The exit action is added first, then the buzzer and saved dialog state.
                        // This is the only entry that calls setSaveDialogState(true).
                        return buildCommonExitAction(super.build(param, params))
                                .setOpenBuzzer(1)
                                .setSaveDialogState(true);
                    }
                });
        put(FaxMessageId.MSG_FAX_MPRT_NO_AUTHORITY_FOR_PRINT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_permission_denied));
        put(FaxMessageId.MSG_FAX_MPRT_PLOTTER_NOT_READY, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print_now));
        put(FaxMessageId.MSG_FAX_MPRT_FDTRAY_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_over));
        put(FaxMessageId.MSG_FAX_MPRT_EXTRAY_INVALID, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_finisher_error));
        put(FaxMessageId.MSG_FAX_MPRT_JOB_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_PRINT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print_now));
        put(FaxMessageId.MSG_FAX_MPRT_FUNCTION_PROBLEM, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_MPRT_NO_FILE_SPECIFIED_NUM, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_file_number));
        put(FaxMessageId.MSG_FAX_MPRT_NO_LOG_SPECIFIED_USER, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_user_history));
        put(FaxMessageId.MSG_FAX_MPRT_BOX_OPEN_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_file));
        put(FaxMessageId.MSG_FAX_MPRT_NO_AUTHORITY_FOR_FUNCTION, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_permission_using_reg_number));
        put(FaxMessageId.MSG_FAX_MPRT_CAPTURE_FILE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over2));
        put(FaxMessageId.MSG_FAX_MPRT_MICR_TONER_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cant_print_by_micr_toner));
        put(FaxMessageId.MSG_FAX_MPRT_NO_PROCESSIBLE_FILE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_file));
        put(FaxMessageId.MSG_FAX_MPRT_NO_PRINTID_TO_MATCH, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_incorrect_print_id));
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_ID_PRINT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_out_range_of_print_id));
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_NORM, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The print-side counterpart has a single cancel-print action instead of the
                // auto-print confirm that the non-MPRT entry uses.
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_UNKNOWN, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_BYPASS_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_paper_sfb){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_FEED_PATH, new DialogMessageObject(R.string.txid_fax_dialg_msg_drawer_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_NOT_PRINT_TONER, new DialogMessageObject(R.string.txid_fax_dialg_msg_cant_print_by_micr_toner){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_SECURITY_PRINT, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_BYPASSTRAY_SET_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_paper_to_bypass){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_ORG_WHITE_DETECT, new DialogMessageObject(R.string.txid_fax_dialg_msg_detect_blank_page){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Built with a 5000 timeout and also closable with the stop button; confirm sends
                // UIEVENT_CHANGE_STATE.
                return super.build(param, params)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, UIEventId.UIEVENT_CHANGE_STATE, true)
                        .setTimeout(5000L)
                        .setCloseDialogByStopButton(true);
            }
        });

        put(FaxMessageId.MSG_FAX_FDTRAY_SELECT, new NoFdtrayPaperDialog(R.string.txid_fax_dialg_msg_select_tray){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_FDTRAY_SELECT);
                // The tray button sends UIEVENT_NORMAL_TRAY and the bypass button
                // UIEVENT_BYPASS_TRAY; only MSG_ID reaches the parent Bundle.
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_tray, LocalUIEventId.UIEVENT_NORMAL_TRAY, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_sfb, LocalUIEventId.UIEVENT_BYPASS_TRAY, true);
            }
        });

        put(FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT, new NoFdtrayPaperDialog(R.string.txid_fax_dialg_msg_select_tray_manual_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT);
                // Same choice as MSG_FAX_FDTRAY_SELECT, but sending the MPRT tray events.
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_tray, LocalUIEventId.UIEVENT_MPRT_NORMAL_TRAY, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_sfb, LocalUIEventId.UIEVENT_MPRT_BYPASS_TRAY, true);
            }
        });

        put(FaxMessageId.MSG_FAX_NOPAPER_BYPASS_SELECT, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_BYPASS_SELECT);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }
        });

        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS_SELECT, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS_SELECT);
                // Only a cancel-print button is set; there is no positive action.
                return super.build(param, newParams)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_print, LocalUIEventId.UIEVENT_JOB_CANCEL, true);
            }
        });

        put(FaxMessageId.MSG_FAX_TRAYSELECT_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_select_tray_again){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_TRAYSELECT_SIZE_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }
        });

        put(FaxMessageId.MSG_FAX_MPRT_TRAYSELECT_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_select_tray_again_manual_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_TRAYSELECT_SIZE_ERROR);
                // Continue and cancel-print both pass true; the auto-print entry for the same
                // error uses buildAutoPrintConfirmAction instead.
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_JOB_CONTINUE, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_print, LocalUIEventId.UIEVENT_JOB_CANCEL, true);
            }
        });

        put(FaxMessageId.MSG_FAX_MPRT_BYPASS_TRAY_BUSY, new DialogMessageObject(R.string.txid_fax_dialg_msg_bypass_busy_manual_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_BYPASS_TRAY_BUSY);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_JOB_CONTINUE, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_print, LocalUIEventId.UIEVENT_JOB_CANCEL, true);
            }
        });

        put(FaxMessageId.MSG_FAX_TRAY_PAPER_MISMATCH, new NoPaperDialog(R.string.txid_fax_dialg_msg_printed_in_different_size){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_TRAY_PAPER_MISMATCH);
                // The confirm button passes false as its third argument, like the MPRT mismatch
                // entry. It is shown under the auto-print tag with its own DIALOG_MESSAGE_ID.
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm
                                , LocalUIEventId.UIEVENT_CONFIRM_ACTION_TO_CTL, false);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });

        put(FaxMessageId.MSG_FAX_MPRT_TRAY_PAPER_MISMATCH, new DialogMessageObject(R.string.txid_fax_dialg_msg_printed_in_different_size){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_TRAY_PAPER_MISMATCH);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_JOB_CONTINUE, false);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_SCN_BOX_MFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_memory_full));
        put(FaxMessageId.MSG_FAX_SCN_BOX_MFULL_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full3));
        put(FaxMessageId.MSG_FAX_MPRT_NO_MEMLOCKID_TO_MATCH, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_incorrect_memory_lock_id));

        put(FaxMessageId.MSG_FAX_MPRT_SWITCH_TO_AUTO_PRINTING, new JobConfirmDialogMessageObject(R.string.txid_fax_running_msg_printing));
        put(FaxMessageId.MSG_FAX_TXDOC_SELECT_ERR,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_update_tx_status));
        put(FaxMessageId.MSG_FAX_NO_ACCOUNT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_INVALID_PROTOCOL,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_NO_PROTOCOL,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_NO_SERVER,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_MAILRECV_STOPED,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail2));
        put(FaxMessageId.MSG_FAX_FCU_RECV_STOPED,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail2));
        put(FaxMessageId.MSG_FAX_FCU_RESET,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail2));
        put(FaxMessageId.MSG_FAX_SUBSCRIBED,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_NOSUPPORT,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_INVALID_PARAM,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_CLIENT_UNKNOW,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_MPRT_NO_RCV_FILE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_rx_file));
        put(FaxMessageId.MSG_FAX_MAILMISTAKE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_dest_is_incorrect));
        put(FaxMessageId.MSG_FAX_PASS_INP_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_password_error));
        put(FaxMessageId.MSG_FAX_SELECT_PAGE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_page_over));
        put(FaxMessageId.MSG_FAX_SELECT_FILE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_selectable_file));
        put(FaxMessageId.MSG_FAX_NONE_SENDER_NAME, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_not_set_sender2));
        put(FaxMessageId.MSG_FAX_MANUAL_RX_FAILED, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now) {
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // The confirm button is given a null event id.
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true);
            }
        });

        put(FaxMessageId.MSG_INTERNAL_PROCESSING,new ProcessingMessageObject());

        // Entries that are not dialogs or drop-downs each use a dedicated MessageObject type.
        put(FaxMessageId.MSG_INTERNAL_WAIT_FOR_ORIGINAL_PREVIEW_OPERATION,new PreviewMessageObject());
        put(FaxMessageId.MSG_INTERNAL_WAIT_FOR_NEXT_ORIGNAL_AND_CONTINUE,new CountDownMessageObject());
        put(FaxMessageId.MSG_INTERNAL_OTHER_ERROR,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_INTERNAL_OTHER_BUSY,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing_try_again));
        put(FaxMessageId.MSG_INTERNAL_COOP_ERROR_OTHER, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
            // Confirm sends UIEVENT_CLICK_APPSTART; setupCoopError runs in setup as for the
            // remote-fax job errors.
            return super.build(param, params)
                    .setOpenBuzzer(1)
                    .setCloseOnPause(true)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true);
            }

            // The only entry here whose pause returns true; it is also built with
            // setCloseOnPause(true).
            @Override
            public boolean pause() {
                return true;
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // Same feedback setup as the remote-fax job error entries.
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        put(FaxMessageId.MSG_INTERNAL_OTHER_APPLICATION, new DialogMessageObject(R.string.txid_scmn_d_003){
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_INTERNAL_FAX_FDTRAY_FENCE_POSITION_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_position){

            // Lives on the shared instance between create and setup; see create for when it keeps
            // an earlier value.
            String mtrayName = null;

            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                // Puts MSG_FAX_FDTRAY_ERROR, not this entry's own id, as MSG_ID, so the Bundle
                // matches the plain feed-tray error dialog's. DIALOG_MESSAGE_ID in showDialog
                // still comes from mMessageId and so differs.
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_FDTRAY_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void create(Object notifyParam) {
                super.create(notifyParam);
                // mtrayName keeps its value from the previous use when notifyParam is null, is
                // neither a ParamSet nor a Map, or is a ParamSet with no ADDITIONAL_INFO. It
                // becomes null only when a map is found that lacks "tray_id". Because this object
                // is shared for its id, an older tray name can reach setup.
                if(notifyParam instanceof ParamSet){
                    Map<String, String> infoMap = (Map<String, String>)((ParamSet)notifyParam).get("ADDITIONAL_INFO");
                    if(infoMap!=null){
                        mtrayName = infoMap.get("tray_id");
                    }
                }else if(notifyParam instanceof Map){
                    mtrayName = ((Map<String, String>)notifyParam).get("tray_id");
                }
                Logger.d("MSG:CRE", "tray:"+mtrayName);
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // With no tray id, no feedback row is added. An id missing from TRAY_NAME_MAP
                // still adds one row, but with empty text.
                if(mtrayName != null){
                    Integer trayNameResId = TRAY_NAME_MAP.get(mtrayName);
                    if(trayNameResId != null){
                        ((BlueDialog)dialog).addFeedback(mActivity.getResources().getText(trayNameResId), "");
                    }else{
                        ((BlueDialog)dialog).addFeedback("", "");
                    }
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_INTERNAL_FAX_MPRT_FDTRAY_FENCE_POSITION_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_position){

            String mtrayName = null;

            @Override
            @SuppressWarnings("unchecked")
            public void create(Object notifyParam) {
                super.create(notifyParam);
                // Same rules as the non-MPRT fence-position entry: an unusable param leaves the
                // last tray name in place.
                if(notifyParam instanceof ParamSet){
                    Map<String, String> infoMap = (Map<String, String>)((ParamSet)notifyParam).get("ADDITIONAL_INFO");
                    if(infoMap!=null){
                        mtrayName = infoMap.get("tray_id");
                    }
                }else if(notifyParam instanceof Map){
                    mtrayName = ((Map<String, String>)notifyParam).get("tray_id");
                }
                Logger.d("MSG:CRE", "tray:"+mtrayName);
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                if(mtrayName != null){
                    Integer trayNameResId = TRAY_NAME_MAP.get(mtrayName);
                    if(trayNameResId != null){
                        ((BlueDialog)dialog).addFeedback(mActivity.getResources().getText(trayNameResId), "");
                    }else{
                        ((BlueDialog)dialog).addFeedback("", "");
                    }
                }
            }
        });
        // MSG_INTERNAL_NONE only closes the processing screen and the drop-down when shown.
        put(FaxMessageId.MSG_INTERNAL_NONE, new NoneMessageObject());
    }};
}
