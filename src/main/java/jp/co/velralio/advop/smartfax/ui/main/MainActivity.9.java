package jp.co.velralio.advop.smartfax.ui.main;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.GrayoutFragment;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.PleaseWaitFragment;
import jp.co.velralio.advop.smartapp.ui.widget.PulldownMenu;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxReset;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxStartup;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ReceiveResultFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.SendResultFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;

public class MainActivity extends SmartAppActivity implements FaxUIManager {

    private SmartFaxService mSmartApp;
    private boolean mIsShortcutMode = false;
    /**
     * Error codes whose network-error dialog has its own help resource; getErrorId builds the id
     * from them, so a code missing here yields no help id.
     */
    private final static List<String> HELP_ERRORCODE = new ArrayList<String>() {
        {
            add("14-01");
            add("14-03");
            add("14-07");
            add("14-09");
            add("14-51");
            add("14-33");
            add("15-11");
        }
    };
    /**
     * Keyed by the fully qualified class name of the result fragment on top; getKeyWord looks up
     * only SendResultFragment and ReceiveResultFragment.
     */
    private static Map<String, Integer> HELP_KEY_WORD_MAP;
    private Bundle mBootParams = null;

    private boolean isResetByOriginalRemoved = true;
    private boolean isShowOptionMenuScreen = true;
    /**
     * Last line state applied to the screen; the state-change event is posted only while the
     * pending state differs from this one.
     */
    String mTelLineStatus = "idle";
    /**
     * Latest reported line state, held back while line-status changes are not being received.
     */
    String mPendingTelLineStatus = "idle";

    /**
     * While false, the option menu stays hidden and pending line-state changes are held until this
     * is turned back on.
     */
    private boolean mIsReceiveTelLineStatusChange = true;
    Handler mHandler = new Handler();

    private Fragment mPleaseWaitInCountDownTimeUpFragment = null;
    private ChildUIManager[] mChildUIManagers = null;
    @Override
    public void showPleaseWaitInProcessingDestinations() {
        Logger.d("MainAct", "showPleaseWaitInProcessingDestinations()");

        FragmentManager manager = getFragmentManager();
        // Looked up by tag first so repeated calls never stack a second overlay.
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            PleaseWaitFragment pleaseWaitFragment = (PleaseWaitFragment)PleaseWaitFragment.newInstance();
            pleaseWaitFragment.setText(R.string.txid_scmn_dialg_wait_scanning);
            trans.replace(R.id.smartapp_main_setting_mask, pleaseWaitFragment, "smartapp.pleasewait");
            // State-loss commit lets the overlay be added after the state is saved; executing the
            // pending transaction at once makes the tag visible to the next lookup.
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void closePleaseWait() {
        Logger.d("MainAct", "closePleaseWait()");

        FragmentManager manager = getFragmentManager();
        // Same tag as showPleaseWaitInProcessingDestinations, so this closes only that overlay.
        Fragment pleaseWait = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
        if (pleaseWait != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void closePleaseWait(String tag) {
        Logger.d("MainAct", "closePleaseWait(String tag)");

        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = getFragmentManager().findFragmentByTag(tag);
        if (pleaseWait != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Writes results only when the menu is showing: RESULT is true only if the back key is enabled
     * and the menu was dismissed. If no menu is showing, params are left untouched.
     */
    public void closePulldown(PulldownMenu menu, UIEvent event ) {
        ParamSet params = event.getParam();
        if (menu != null && menu.isShowing()) {
            if(getBackkeySetting()) {
                menu.dismiss();
                params.putBoolean("RESULT", true);
            }
            else {
                params.putBoolean("RESULT", false);

            }

            params.putBoolean("KEY_EVENT_IGNORE", false);
        }
    }

    @Override
    public void closeDropdownList() {
        Logger.d("MainAct", "closeDropdownList()");
        ParamSet param = new ParamSet();
        param.put("CLOSE_PULLDOWN_ONLY", true);
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, param));
    }

    @Override
    public void close2lineMessageCustom() {
        ParamSet param2line = new ParamSet();
        param2line.put("FRAGMENT_TAG", "MESSAGE_2LINE_CUSTOM");
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DROPDOWN, param2line));
    }

    @Override
    public void showPleaseWaitInLegacySwitching() {
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitLegacySwitching");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.smartapp_main_mask_legacy_switching, GrayoutFragment.newInstance(),
                    "smartapp.pleasewaitLegacySwitching");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void closePleaseWaitInLegacySwitching() {
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitLegacySwitching");
        if (pleaseWait != null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void showPleaseWaitInCountDownTimeUp(){

        Logger.i("MainAct", "showPleaseWaitInCountDownTimeUp()");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitInCountDownTimeUp");
        if (pleaseWait == null) {
            Logger.i("MainAct", "show");
            FragmentTransaction trans = manager.beginTransaction();
            // Kept so the overlay can be referenced later; cleared only when close finds it by
            // tag.
            mPleaseWaitInCountDownTimeUpFragment = GrayoutFragment.newInstance();
            trans.replace(R.id.smartapp_main_pleasewait, mPleaseWaitInCountDownTimeUpFragment, "smartapp.pleasewaitInCountDownTimeUp");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void closePleaseWaitInCountDownTimeUp(){
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitInCountDownTimeUp");
        if (pleaseWait != null) {
            Logger.i("MainAct", "closePleaseWaitInCountDownTimeUp() close");
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
            mPleaseWaitInCountDownTimeUpFragment = null;
        }
    }

    /** Closes the count-down please-wait screen unless the job is stopped for a reason other than waiting for the preview operation. */
    private void checkClosePleaseWaitInCountDownTimeUp() {
        // With no service or no jobs the overlay is closed as well, so it cannot stay up without a
        // job to end it.
        if (mSmartApp == null) {
            Logger.i("MainAct", "mSmartApp null");
            closePleaseWaitInCountDownTimeUp();
        } else {
            SmartFaxJobs jobs = (SmartFaxJobs)mSmartApp.getJobs();
            if (jobs == null) {
                Logger.i("MainAct", "jobs null");
                closePleaseWaitInCountDownTimeUp();
            } else if (FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                if (jobs.containsJobStateReason(FaxJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)) {
                    Logger.i("MainAct", "WAIT_FOR_ORIGINAL_PREVIEW_OPERATION");
                    closePleaseWaitInCountDownTimeUp();
                }
            } else {
                Logger.i("MainAct", "job state: " + jobs.getFaxJobState());
                closePleaseWaitInCountDownTimeUp();
            }
        }
    }

    @Override
    public void updateOptionMenu() {
        Fragment fragment = getFragmentManager().findFragmentByTag("MenuFragment");
        // commit() here is not state-loss tolerant, so fragments are only touched while the
        // activity is alive and the menu fragment exists.
        if (!isFinishing() && fragment != null && !isDestroyed()) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if (isHideOptionMenu()) {
                // The open options panel is closed before hiding so it does not outlive its
                // fragment.
                closeOptionsMenu();
                hideFragment(trans, "MenuFragment");
            } else {
                showFragment(trans, "MenuFragment");
            }
            trans.commit();
            // Sent after every show or hide so listeners refresh menu contents.
            sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_MENU_UPDATE, null));
        }
    }

    public boolean isShowingOptionMenu() {
        Fragment fragment = getFragmentManager().findFragmentByTag("MenuFragment");
        return fragment != null && !fragment.isHidden();
    }

    private boolean isHideOptionMenu() {
        // The null check must come first: every later check, including isIdleMaintenanceOther,
        // dereferences mSmartApp. Any single true condition hides the menu.
        if (mSmartApp == null ) {
            return true;
        }

        SmartFaxStartup startup = (SmartFaxStartup) mSmartApp.getStartup();
        if (startup.getStartupState() != SmartAppStartup.StartupState.RUN) {
            return true;
        }

        SmartAppJobs.JobsState state = mSmartApp.getJobs().getJobsState();
        if (!state.equals(SmartAppJobs.JobsState.IDLING)) {
            Logger.i("MainAct", "Status not idle" + state);
            return true;
        }

        if (!isIdleMaintenanceOther()) {
            return true;
        }

        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            return true;
        }

        if (!mIsReceiveTelLineStatusChange) {
            return true;
        }

// when fax sending history list showing, option menu should be hidden
        if (isHistoryShowing()) {
            return true;
        }

        if (mIsShortcutMode) {
            return true;
        }

        if (!isShowOptionMenuScreen) {
            return true;
        }

        return false;
    }

    /**
     * True for IDLE, or for MAINTENANCE whose reasons include OTHER. A missing app, missing
     * attributes or missing reasons count as not idle, which hides the menu.
     */
    private boolean isIdleMaintenanceOther() {
        SmartFax fax = (SmartFax)mSmartApp.getApp();
            if (fax == null) {
                return false;
            }
        FaxServiceAttributeSet attributes = fax.getServiceAttributeSet();
        if (attributes == null) {
            return false;
        }

        FaxServiceState appState = (FaxServiceState) attributes.get(FaxServiceState.class);
        FaxServiceStateReasons stateReasons = (FaxServiceStateReasons) attributes.get(FaxServiceStateReasons.class);
        Set<FaxServiceStateReason> faxStateReasonsSet = null;
        if (stateReasons != null) {
            faxStateReasonsSet = stateReasons.getReasons();
        }
        if (FaxServiceState.IDLE.equals(appState)
                || (FaxServiceState.MAINTENANCE.equals(appState) && faxStateReasonsSet != null
                && faxStateReasonsSet.contains(FaxServiceStateReason.OTHER))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showPleaseWaitGettingConfig() {
        Logger.d("MainAct", "show PleaseWaitGettingConfig");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitgettingconfig");
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(android.R.id.content, PleaseWaitFragment.newInstance(), "smartapp.pleasewaitgettingconfig");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void closePleaseWaitGettingConfig() {
        Logger.d("MainAct", "close PleaseWaitGettingConfig");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewaitgettingconfig");
        if (pleaseWait != null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void showOptionMenu() {
        if (mSmartApp != null) {
            SmartAppSystem system = mSmartApp.getSystem();
            if (system != null) {
                // In any offline mode other than ONLINE or UNKNOWN the request is ignored: the
                // flag keeps its value and the menu is not refreshed.
                if (system.getOfflineMode() != SmartAppSystem.OfflineMode.ONLINE
                        && system.getOfflineMode() != SmartAppSystem.OfflineMode.UNKNOWN) {
                    return;
                }
            }
        }

        isShowOptionMenuScreen = true;
        updateOptionMenu();
    }

    @Override
    public void hideOptionMenu() {
        // Hiding always applies, whatever the offline mode.
        isShowOptionMenuScreen = false;
        updateOptionMenu();
    }

    private void showFaxLinkError(String messageId, Object additionalInfo) {
        ParamSet params = new ParamSet();
        params.put("FAX_LINK_ERROR", messageId);
        params.put("FAX_LINK_ERROR_INFO", additionalInfo);
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_FAX_LINK_ERROR, params));
    }

    @SuppressWarnings("unused")
    private void hideLoading() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_HIDE_LOADING, null));
            }
        });
    }

    /**
     * A tx wait screen is allowed only when no job id exists and the line is not on-hook or on the
     * handset.
     */
    private boolean isShowableTxWaitScr() {
        SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
        if (jobs.getJobId() != null) {
            return false;
        }

        if (isOnhookOrHandSet()) {
            return false;
        }

        return true;
    }

    private boolean isCallProgramOrHistory() {
        // True when the boot parameters carry either PROGRAM_NO or INFO_JOB_DATA; null parameters
        // count as false.
        if (mBootParams != null
                && (mBootParams.containsKey("PROGRAM_NO") || mBootParams
                        .containsKey("INFO_JOB_DATA"))) {
            return true;
        }
        return false;
    }

    private void resetTimer(SmartAppReset.ResetStopReason reason) {
        // No-op when the service is not yet set.
        if (mSmartApp != null) {
            SmartFaxReset reset = (SmartFaxReset) mSmartApp.getAppReset();
            reset.startTimer(reason);
        }
    }

    public void setResetByOriginalRemoved(boolean reset) {
        isResetByOriginalRemoved = reset;
    }

    @Override
    public void setReceiveTelLineStatusChange(boolean receive) {
        // Only a real change acts. Turning reception back on flushes any state that changed
        // meanwhile; turning it off leaves that state pending.
        if (mIsReceiveTelLineStatusChange != receive) {
            mIsReceiveTelLineStatusChange = receive;
            if (receive) {
                sendTelLineStateChangeEvent();
            }
        }
    }

    @Override
    public void sendTelLineStateChangeEvent() {
        // Nothing is sent when the pending state already matches the applied one.
        if (!mPendingTelLineStatus.equals(mTelLineStatus)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParamSet param = new ParamSet();
                    // Read when the runnable runs, 100 ms later, not when it was posted. For
                    // example, if the state goes from "idle" to a new value and then again within
                    // that delay, the event carries the newer value.
                    param.putString("TELLINE_STATE", mPendingTelLineStatus);
                    sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_CHANGE_STATE, param));
                }
            }, 100);
        }
    }

    @Override
    public boolean isReceiveTelLineStatusChange() {
        // A dialog showing in the 2-line area suppresses line-state changes even when the flag is
        // true; the flag itself is not changed.
        MessageFragment fragment = (MessageFragment) getFragmentManager()
               .findFragmentById(R.id.smartapp_main_2line);
        if (fragment != null && fragment.isShowingDialog()) {
            return false;
        }
        return mIsReceiveTelLineStatusChange;
    }

    @Override
    public boolean isManualPrintAvailable() {
        SmartFax fax = (SmartFax)mSmartApp.getApp();
        FaxServiceAttributeSet attributes = fax.getServiceAttributeSet();
        // Defaults to UNKNOWN so that missing attributes mean manual print is not available.
        FaxServicePrintStatus printStatus = FaxServicePrintStatus.UNKNOWN;
        if (attributes != null) {
            printStatus = (FaxServicePrintStatus) attributes.get(FaxServicePrintStatus.class);
        }

        if (FaxServicePrintStatus.IDLE.equals(printStatus)) {
            return true;
        }
        return false;
    }

    private void showInvalidApplication() {
        // The confirm button sends UIEVENT_CLICK_APP_FINISH, and the dialog closes when the
        // activity pauses.
        DialogFragment dialog = new BlueDialogFragment.Builder()
                .setOpenBuzzer(1)
                .setCloseOnPause(true)
                .setMessage(R.string.txid_scmn_d_001, new String[0])
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true)
                .build();

        ParamSet params = new ParamSet();
        params.put("DIALOG_FRAGMENT", dialog);
        params.putString("FRAGMENT_TAG", "MESSAGE_APP_NOT_BOOT");
        // Shown under its own tag so it can be found apart from other dialogs.
        params.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);

        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, params));
    }

    @Override
    protected ChildUIManager[] getChildUIManagers() {
        return mChildUIManagers;
    }

    @Override
    public boolean isTouchable() {
        // Base touch rules apply first; then touch is blocked while the fax job is PROCESSING or
        // PENDING.
        if (!super.isTouchable()) {
            return false;
        }

        if (mSmartApp == null) {
            return false;
        }

        SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
        if (jobs != null && (FaxJobState.PROCESSING.equals(jobs.getFaxJobState())
                || FaxJobState.PENDING.equals(jobs.getFaxJobState()))) {
            Logger.i("MainAct", "can't touch: job processing/pending");
            return false;
        }

        return true;
    }

    @Override
    public boolean isTouchableInProcessingAndPending() {
        // Same as isTouchable without the job-state check, for screens that must stay usable while
        // a job runs.
        return super.isTouchable();
    }

    private String getKeyWord() {
        // Only the send and receive result screens have help keywords; any other top fragment
        // yields null.
        Fragment topFragment = getCurrentFragment();
        if (topFragment instanceof SendResultFragment) {
            return getKeyWordStr(HELP_KEY_WORD_MAP.get(SendResultFragment.class.getName()));
        } else if (topFragment instanceof ReceiveResultFragment) {
            return getKeyWordStr(HELP_KEY_WORD_MAP.get(ReceiveResultFragment.class.getName()));
        } else {
            return null;
        }
    }

    private String getErrorId() {
        // A help id exists only when the 2-line area shows the network-error dialog with one of
        // the listed codes; otherwise null.
        MessageFragment messageFragment = (MessageFragment) getFragmentManager().findFragmentById(R.id.smartapp_main_2line);
        if (messageFragment != null) {
            boolean isShowingDialog = messageFragment.isShowingDialog();
            if(isShowingDialog){
                Fragment currentDialogFragment = messageFragment.getCurrentFragment();
                String msgId = currentDialogFragment.getArguments().getString("DIALOG_MESSAGE_ID");
                if (FaxMessageId.MSG_FAX_NETWORK_ERROR.toString().equals(msgId)) {
                    Logger.i("MainAct", "help_info_res: MSG_FAX_NETWORK_ERROR");
                    StringBuilder buf = new StringBuilder();
                    String msg_errorcode = currentDialogFragment.getArguments().getString("error_code");
                    if(msg_errorcode!=null&&
                            HELP_ERRORCODE.contains(msg_errorcode)){
                        buf.append("txid_fax_dialg_msg_check_network_");
                        // Every hyphen is removed, e.g. "14-51" gives
                        // "txid_fax_dialg_msg_check_network_1451".
                        buf.append(msg_errorcode.replace("-", ""));
                        Logger.i("MainAct", "help_info_res: "+buf.toString());
                        return buf.toString();
                    }
                }
            }
        }
        return null;
    }
}
