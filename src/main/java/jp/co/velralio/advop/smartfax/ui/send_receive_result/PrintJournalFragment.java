/*
 * Shows a screen of up to three journal-print choices: print everything, print by a typed document
 * number, or print for one user. Choices missing from the setting holder's supported manual-print
 * list are hidden. Each tap opens a confirmation or input dialog through UI-manager events. The
 * dialog's positive button sends a local event back through getActions and getActionReceiver to a
 * handler. If manual print is available, that handler sets the job mode to MANUAL_PRINT, stores
 * the chosen print kind and its argument, shows a wait screen and sends REQUEST_JOB_START. The job
 * mode read at view creation is written back when the view is destroyed, and line-status events
 * enable or disable the three buttons together.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogExecuteFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.common.IdInputFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;

public class PrintJournalFragment extends SmartAppFragment implements View.OnClickListener, View.OnTouchListener{

    final static String TAG = "UI:SRR:PJFrg";

    /**
     * Events attached to the dialogs' positive buttons; each is listed in getActions and answered
     * by a receiver in mLocalEventMap.
     */
    enum LocalEventId implements GenericId {
        NOTIFY_NORMAL_PRINT_BUTTON,
        NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON,
        NOTIFY_PRINT_PER_USER_BUTTON,
    }

    View mNormalPrintButton;
    View mPrintDocumentNumberButton;
    View mPrintPerUserButton;

    /**
     * Read once in onCreateView and used there only to decide which of the three buttons stay
     * visible.
     */
    List<ManualPrint> mSupportedManualPrintLis;

    public static Fragment newInstance() {
        return new PrintJournalFragment();
    }
    
    /**
     * The selected job mode as it was when the view was created; onDestroyView writes it back
     * because every print handler overwrites the holder's mode with MANUAL_PRINT.
     */
    JobMode mJobmode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached by the fragment framework,
        // not by this call.
        View v = inflater.inflate(R.layout.fragment_print_journal, container, false);

        FaxUIManager uiManager = (FaxUIManager)getUIManager();
        SmartFaxApplication app = (SmartFaxApplication)uiManager.getSmartAppApplication();
        FaxJobSettingDataHolder jobHolder = app.getJobSettingHolder();
        // Captured before any handler can change it, so the value restored in onDestroyView is the
        // pre-screen mode.
        mJobmode = jobHolder.getSelectedJobMode();
        FaxSettingDataHolder settingHolder = jobHolder.getFaxSettingDataHolder();
        mSupportedManualPrintLis = settingHolder.getSupportedManualPrintList();
        
        v.findViewById(R.id.icon_pict_arrowleft).setOnClickListener(this);

        //
        // Button
        //

        mNormalPrintButton = v.findViewById(R.id.normal_print_button);
        mNormalPrintButton.setOnClickListener(this);
        mNormalPrintButton.setOnTouchListener(this);
        // GONE takes the button out of the layout entirely; its listeners are still set but it
        // cannot be tapped while hidden.
        if (!mSupportedManualPrintLis.contains(ManualPrint.PRINT_JOURNAL_ALL)) {
            mNormalPrintButton.setVisibility(View.GONE);
        }

        mPrintDocumentNumberButton = v.findViewById(R.id.print_document_number_button);
        mPrintDocumentNumberButton.setOnClickListener(this);
        mPrintDocumentNumberButton.setOnTouchListener(this);
        if (!mSupportedManualPrintLis.contains(ManualPrint.PRINT_JOURNAL_PER_FILE_NO)) {
            mPrintDocumentNumberButton.setVisibility(View.GONE);
        }

        mPrintPerUserButton = v.findViewById(R.id.print_per_user_button);
        mPrintPerUserButton.setOnClickListener(this);
        mPrintPerUserButton.setOnTouchListener(this);
        if (!mSupportedManualPrintLis.contains(ManualPrint.PRINT_JOURNAL_PER_USER)) {
            mPrintPerUserButton.setVisibility(View.GONE);
        }
        
        FaxUIManager fUIManager = (FaxUIManager) getUIManager();
        // Replaces the "idle" default with the manager's current status; updateView is not called
        // here, so the buttons keep their layout state until a UIEVENT_CHANGE_STATE event arrives.
        mTelLineStatus = fUIManager.getCurTelLineStatus();
        
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FaxUIManager uiManager = (FaxUIManager)getUIManager();
        FaxJobSettingDataHolder jobHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication()
                .getJobSettingHolder();
        // Restores the captured mode, so leaving the screen after a print undoes the MANUAL_PRINT
        // selection in the job holder.
        jobHolder.setSelectedJobMode(mJobmode);
        
        // Click listeners are cleared and references dropped; the null checks make a second call
        // harmless.
        if (mNormalPrintButton != null) {
            mNormalPrintButton.setOnClickListener(null);
            mNormalPrintButton = null;
        }

        if (mPrintDocumentNumberButton != null) {
            mPrintDocumentNumberButton.setOnClickListener(null);
            mPrintDocumentNumberButton = null;
        }

        if (mPrintPerUserButton != null) {
            mPrintPerUserButton.setOnClickListener(null);
            mPrintPerUserButton = null;
        }
    }

    @Override
    public void onClick(View v) {

        // The first tap turns touch off on the UI manager for any view id, so further taps are
        // ignored until touch is turned back on.
        if (getUIManager().isTouchable()) {
            getUIManager().setTouchable(false);

            switch (v.getId()) {

            case R.id.normal_print_button:

                Buzzer.play(0);
                // Passes no user name, so the dialog gets no user line and uses the common cancel
                // label.
                showDialog(R.string.txid_fax_dialg_msg_print_comm_report, LocalEventId.NOTIFY_NORMAL_PRINT_BUTTON, null);
                break;

            case R.id.print_document_number_button:

                Buzzer.play(0);
                // The typed number is not read here; it comes back later in the
                // NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON handler.
                showDocumentNumberDialog();
                break;

            case R.id.print_per_user_button:

                Buzzer.play(0);
                FaxUIManager uiManager = (FaxUIManager)getUIManager();
                SmartFaxService fService = uiManager.getFaxService();
                FaxAuthSettingDataHolder authHolder = fService.getAuthSettingDataHolder();
                // Opens the user-picker popup when there is no login entry, or when both the user
                // id and the user code are null. For example, a null id, a user code "x" and a
                // non-null entry go to the else branch and confirm directly.
                if (((authHolder.getLoginUserID() == null) && (authHolder.getUserCode() == null))
                        || (authHolder.getLoginUserEntry() == null)) {
                    ParamSet paramSet = new ParamSet();
                    paramSet.put("FRAGMENT", PrintPerUserFragment.newInstance());
                    // A user picked in the popup is confirmed later by the
                    // UIEVENT_SHOW_PRINT_JOURNAL_PER_USER_CONFIRM_DIALOG receiver, which reads the
                    // selected name from the setting holder.
                    uiManager.sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, paramSet));
                } else {
                    // Safe to dereference because the condition above has already ruled out a null
                    // login entry.
                    String name = authHolder.getLoginUserEntry().getName();
                    showDialog(R.string.txid_fax_dialg_msg_print_comm_report, LocalEventId.NOTIFY_PRINT_PER_USER_BUTTON, name);
                }

                break;

            case R.id.icon_pict_arrowleft:

                Buzzer.play(0);
                ParamSet paramSet = new ParamSet();
                // Passes this fragment so the close event knows which screen to remove.
                paramSet.put("FRAGMENT", this);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, paramSet));
                break;

            }
        }
    }


    /**
     * Shows the print confirmation dialog.
     * 
     * @param textId
     *            message text
     * @param event
     *            event sent by the print button
     * @param userName
     *            user name line shown in the dialog when not null
     */
    void showDialog(int textId, LocalEventId event, String userName) {

        Logger.i(TAG, "showDialog");

        ParamSet paramSet = new ParamSet();

        // The two builders differ only in the user-name feedback line and the cancel label. Both
        // send event on the positive button and nothing on cancel.
        DialogFragment dialog;
        if (null != userName) {
            dialog = new BlueDialogExecuteFragment.Builder()
                .setMessage(textId)
                .setOneLineFeedBack(R.string.txid_fax_dialg_txt_user_name, userName)
                .setPositiveButton(R.string.txid_fax_dialg_btn_print, event, true)
                .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, null, true)
                .setBackPressed(-2)
                .setAppReset(true, true)
                .build();
        } else {
            dialog = new BlueDialogExecuteFragment.Builder()
                .setMessage(textId)
                .setPositiveButton(R.string.txid_fax_dialg_btn_print , event, true)
                .setNegativeButton( R.string.txid_scmn_b_011 , null , true)
                .setBackPressed(-2)
                .setAppReset(true, true)
                .build();
        }
        paramSet.put("DIALOG_FRAGMENT", dialog);
        // The same tag is used by showDocumentNumberDialog, so both dialog kinds are registered
        // under one name.
        paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        getUIManager().sendUIEvent(new UIEvent(getActivity() , UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
    }

    void showDocumentNumberDialog() {

        Logger.i(TAG, "showDocumentNumberDialog");

        ParamSet paramSet = new ParamSet();
        // The handler for this positive event reads the entered value from "RESULT" inside the
        // "PARAM_BUNDLE" bundle.
        DialogFragment dialog = new IdInputFragment.Builder()
        .setMessage(R.string.txid_fax_dialg_msg_print_comm_report2)
        .setPositiveButton(R.string.txid_fax_dialg_btn_print , LocalEventId.NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON , true)
        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel , null , true)
        .setBackPressed(-2)
        .setAppReset(true, true)
        .build("ID_DIALOG", R.string.txid_fax_filenocommreport_btn_file_no);


        paramSet.put("DIALOG_FRAGMENT", dialog);
        paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        getUIManager().sendUIEvent(new UIEvent(getActivity() , UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
    }

    @Override
    protected GenericId[] getActions() {
        // Only ids returned here are routed to this fragment; each one needs a receiver in one of
        // the three maps below, or getActionReceiver returns null for it.
        return new GenericId[] {
                LocalEventId.NOTIFY_NORMAL_PRINT_BUTTON,
                LocalEventId.NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON,
                LocalEventId.NOTIFY_PRINT_PER_USER_BUTTON,
                FaxUIEventId.UIEVENT_SHOW_PRINT_JOURNAL_PER_USER_CONFIRM_DIALOG,
                UIEventId.UIEVENT_CHANGE_STATE,
        };
    }

    /**
     * Double-brace initialisation creates an anonymous EnumMap subclass whose receivers capture
     * this fragment instance.
     */
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, (UIEventReceiver) event -> {
                ParamSet paramSet = event.getParam();
                // The current status is passed as the default, so an event without "TELLINE_STATE"
                // leaves the status as it was but still refreshes the buttons.
                mTelLineStatus = paramSet.getString("TELLINE_STATE", mTelLineStatus);
                updateView();
            });
        }
    };

    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_SHOW_PRINT_JOURNAL_PER_USER_CONFIRM_DIALOG, (UIEventReceiver) event -> {
                Logger.d(TAG, "UIEVENT_SHOW_PRINT_JOURNAL_PER_USER_CONFIRM_DIALOG:" + event.getParam());
                FaxUIManager fUIManager = (FaxUIManager) getUIManager();
                SmartFaxService fService = fUIManager.getFaxService();
                // With no fax service the event is dropped and no dialog appears.
                if (fService != null) {
                    FaxSettingDataHolder settingDataHolder = fService.getFaxSettingDataHolder();
                    // Reuses NOTIFY_PRINT_PER_USER_BUTTON, so confirming here runs the same
                    // handler as the direct logged-in path.
                    String userName = settingDataHolder.getSelectedPrintPerUserUserName();

                    showDialog(R.string.txid_fax_dialg_msg_print_comm_report, LocalEventId.NOTIFY_PRINT_PER_USER_BUTTON,
                            userName);
                }
            });
        }
    };

    Map<LocalEventId, UIEventReceiver> mLocalEventMap = new EnumMap<LocalEventId, UIEventReceiver>(
            LocalEventId.class) {
        {
            put(LocalEventId.NOTIFY_NORMAL_PRINT_BUTTON, (UIEventReceiver) event -> {
                Logger.d(TAG, "NOTIFY_NORMAL_PRINT_BUTTON:" + event.getParam());

                FaxUIManager uiManager = (FaxUIManager) getUIManager();

                // Check whether manual print can run now
                if (uiManager.isManualPrintAvailable()) {
                    SmartFaxService fService = uiManager.getFaxService();
                    FaxJobSettingDataHolder jobSettingDataHolder = fService.getJobSettingHolder();
                    // The mode and print kind are stored before REQUEST_JOB_START is sent; the
                    // wait screen is shown before the command.
                    jobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);

                    FaxSettingDataHolder settingDataHolder = fService.getFaxSettingDataHolder();
                    settingDataHolder.setSelectedManualPrint(ManualPrint.PRINT_JOURNAL_ALL);

                    ((FaxUIManager) getUIManager()).showPleaseWait();

                    uiManager.getFaxService()
                            .executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));

                } else {
                    // Sends UIEVENT_CAN_NOT_PRINT_NOW on a new main-looper Handler 100 ms later
                    // instead of right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((FaxUIManager) getUIManager()).sendUIEvent(
                                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, null));
                        }
                    }, 100);
                }
            });

            put(LocalEventId.NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON, (UIEventReceiver) event -> {
                ParamSet param = event.getParam();
                Logger.d(TAG, "NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON:" + param);

                // The number travels three levels deep. If the param, the bundle or "RESULT" is
                // missing, the event is ignored: no print, no wait screen, no message.
                if (param != null) {
                    Bundle bundle = param.getBundle("PARAM_BUNDLE");
                    if (bundle != null) {
                        String documentNum = bundle.getString("RESULT");
                        if (documentNum != null) {
                            printDocumentNumber(documentNum);
                        }
                    }
                }
            });

            put(LocalEventId.NOTIFY_PRINT_PER_USER_BUTTON, (UIEventReceiver) event -> {
                Logger.d(TAG, "NOTIFY_PRINT_PER_USER_BUTTON:" + event.getParam());

                FaxUIManager uiManager = (FaxUIManager) getUIManager();

                // Check whether manual print can run now
                if (uiManager.isManualPrintAvailable()) {
                    SmartFaxService fService = uiManager.getFaxService();
                    // Unlike the print-all handler, a missing fax service here skips the job
                    // silently.
                    if (fService != null) {
                        FaxJobSettingDataHolder jobSettingDataHolder = fService.getJobSettingHolder();
                        jobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);

                        FaxSettingDataHolder settingDataHolder = fService.getFaxSettingDataHolder();
                        settingDataHolder.setSelectedManualPrint(ManualPrint.PRINT_JOURNAL_PER_USER);
                        
                        FaxAuthSettingDataHolder authHolder = fService.getAuthSettingDataHolder(); 
                        // Without a login entry the holder's earlier selected entry id, such as
                        // one set through the user picker, is left unchanged.
                        if(authHolder.getLoginUserEntry() != null) {
                            settingDataHolder.setSelectedPrintPerUserEntryId(authHolder.getLoginUserEntry().getEntryId());
                        }

                        ((FaxUIManager) getUIManager()).showPleaseWait();

                        uiManager.getFaxService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((FaxUIManager) getUIManager()).sendUIEvent(
                                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, null));
                        }
                    }, 100);
                }
            });
        }
    };

    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        // Lookup order is UI events, then fax events, then local events. EnumMap.get returns null
        // for a key of another enum type, so an id simply falls through to the next map.
        UIEventReceiver listener = mUIEventMap.get(actionId);
        if (listener == null) {
            listener = mFaxUIEventMap.get(actionId);
            if (listener == null) {
                listener = mLocalEventMap.get(actionId);
                if (listener == null) {
                    return null;
                }
            }
        }
        return listener;
    }

    /**
     * 文書Noからジャーナル印刷
     * 
     * @param documentNum
     */
    void printDocumentNumber(String documentNum) {
        Logger.i(TAG, "printDocumentNumber");

        FaxUIManager uiManager = (FaxUIManager) getUIManager();

        
        if (uiManager.isManualPrintAvailable()) {
            SmartFaxService fService = uiManager.getFaxService();
            FaxJobSettingDataHolder jobSettingDataHolder = fService.getJobSettingHolder();
            jobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);

            FaxSettingDataHolder settingDataHolder = fService.getFaxSettingDataHolder();
            settingDataHolder.setSelectedManualPrint(ManualPrint.PRINT_JOURNAL_PER_FILE_NO);
            // Set after the print kind, so the job request that follows sees both the file-number
            // mode and the number.
            settingDataHolder.setSelectedPrintPerFileNo(documentNum);

            ((FaxUIManager) getUIManager()).showPleaseWait();

            uiManager.getFaxService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
        } else {
            // Same delayed not-available message as the other two print paths.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FaxUIManager) getUIManager()).sendUIEvent(
                            new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, null));
                }
            }, 100);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    @Override
    protected void onBackPressed() {
        View rootView = getView();
        // With no view, the back press does nothing; otherwise the back arrow view is handed to
        // Utils.doBackPressed.
        if (rootView != null) {
            View v = rootView.findViewById(R.id.icon_pict_arrowleft);
            Utils.doBackPressed(v);
        }
    }
    
    /**
     * Used only until onCreateView reads the manager's status, and after that by change-state
     * events.
     */
    private String mTelLineStatus = "idle";
    
    private void updateView() {
        boolean isEnable = true;
        // Any status that isIdleLine does not accept disables all three print buttons; the back
        // arrow is never touched here.
        if (!SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus)) {
            isEnable = false;
        }
        setViewEnabled(mNormalPrintButton, isEnable);
        setViewEnabled(mPrintDocumentNumberButton, isEnable);
        setViewEnabled(mPrintPerUserButton, isEnable);
    }
}
