package jp.co.velralio.advop.smartfax.ui.main;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import java.util.Locale;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.common.AddressHistoryFragment;
import jp.co.velralio.advop.smartfax.ui.common.RemainingInfoMenuFragment;
import jp.co.velralio.advop.smartfax.ui.history.HistoryListFragment;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;

public class MainActivity
        extends SmartAppActivity implements FaxUIManager
{
    private boolean mStarted=false;
    
    private boolean mCreate;
    
    private SmartFaxService mSmartApp;
    
    private FaxServiceAttributeSet mFaxAttributes=null;
    
    private Bundle mBootParams = null;
    private Bundle mCallingParams = null;
    private boolean isReservedShowReceiveFragment = false;
    
    private boolean mSendNotifyTenkeyUsed=false;
    
    private boolean mIsCallProgramOrHistory=false;
    
    Handler mHandler = new Handler();
    private HelpInfoReceiver mHelpInfoReceiver;
    
    private boolean isGettingStantbyList = false;
    
    private boolean isUpdateAddressbook = false;
    
    private boolean isCreateHistory = true;

    private HistoryState mHistoryState = HistoryState.NOT_SHOWING;

    private AddressBookStatus mAddressBookStatus = AddressBookStatus.UNKNOWN;

    private enum AddressBookStatus{
        UNKNOWN,
        CHANGE_TO_LEGACY,
        SUCCESS
    }

    private ShowPleasewaitReason mShowPleasewaitReason = null;

    private enum ShowPleasewaitReason{
        FAX_WIDGET,
        PROGRAM_ICON,
        SERVICE_DISCONNECTED,
        AUTHENTICATION_OR_SPUP
    }

    private boolean mIsOnlineOnResume = false;
    private Boolean mIsAuthRequiredOnResume = false;
    public enum HistoryState{
        SHOWING,
        NOT_SHOWING
    }
    
    // Resolves the string resource in English by temporarily switching the locale
    public String getKeyWordStr(Integer strId) {
        // A null id skips the locale swap entirely and returns null.
        String keyWord = null;

        if (strId != null) {
            // The locale swap changes the shared Resources configuration, so the backup, swap,
            // lookup and restore must run as one block. Otherwise two callers could interleave and
            // one would restore the other's English configuration.
            synchronized (MainActivity.this) {
                // This must be a copy taken before the swap. Reading the configuration after
                // updateConfiguration would already return the English one.
                Configuration backup_conf = new Configuration(getResources().getConfiguration());
                Configuration dummy_conf = new Configuration(getResources().getConfiguration());
                dummy_conf.setLocale(Locale.ENGLISH);
                getResources().updateConfiguration(dummy_conf,null);
                keyWord = getResources().getString(strId.intValue());
                getResources().updateConfiguration(backup_conf,null);
            }
        }
        return keyWord;
    }

    public HistoryState getHistoryState() {
        Logger.d("MainAct", "historyState:" + mHistoryState);

        return mHistoryState;
    }

    public void setHistoryState(HistoryState historyState) {

        mHistoryState = historyState;
    }

    @Override
    public boolean isShowDialog() {
        return false;
    }

    @Override
    public boolean isShowProcessing() {
        return false;
    }

    @Override
    public int canUseBackButton() {
        ChildUIManager[] list = getChildUIManagers();
        // The default is usable (1). This is also what is returned when no child managers are
        // available.
        int result = 1;
        if (list == null) {
            Logger.e("MainAct", "getChildUIManagers() is Null.");
        } else {
            
            managerLoop:
            for (ChildUIManager manager : list) {
                Fragment fragment = manager.getCurrentFragment();
                if (null != fragment) {
                    for (Class<?> clazz : BACK_BOTTUN_VALUE_DISABLE_FRAGMENT) {
                        // This matches when the current fragment's class is the listed class or a
                        // superclass of it, not a subclass. The back button is then reported as
                        // unusable.
                        if (fragment.getClass().isAssignableFrom(clazz)) {
                            result = 0;
                            // The first match ends the scan over every manager, so one blocking
                            // fragment on any child manager is enough to return 0.
                            break managerLoop;
                        }
                    }
                }
            }
            
            
        }

        return result;
    }

    @Override
    public int canUseBackButton(Fragment fragment) {
        // Only these four fragment types allow back. Any other fragment, including null, returns
        // 0.
        if (fragment instanceof RemainingInfoMenuFragment
                || fragment instanceof AddressHistoryFragment
                || fragment instanceof ConfirmSendAddressTopFragment
                || fragment instanceof ConfirmSendingDocumentFragment)
            return 1;
        else
            return 0;
    }

    private class HelpInfoListenerImpl implements
            HelpInfoListener {

        @Override
        public void onHelpInfoAsk() {
            // The reply is posted to mHandler, which was created with the activity. The keyword
            // and error id are therefore read on that thread, not on the caller's.
            mHandler.post(new Runnable() {
                             @Override
                             public void run() {

                                 String help_kw = getKeyWord();
                                 String error_id = getErrorId();
                                 mHelpInfoReceiver.sendHelpInfoRes("fax", help_kw, error_id, null);
                             }
                         });
        }
    }

    private enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL
    }
    
    private class SmartAppTxWaitCommand extends SmartAppCommand {
        public SmartAppTxWaitCommand() {
            super(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_LIST);
            ParamSet param = getParams();
            param.put("INCLUDE_SEND_LATER_TIME", false);
        }
        
        @Override
        protected void onExecuted() {
            ParamSet result = getResults();
            boolean res = result.getBoolean("RESULT", false);
            Logger.i("", "getUpdateTxStandbyFileList: "+res);
            if(res == true){
                SmartFaxApplication app = (SmartFaxApplication) getApplication();
                GetStandbyFileListResponseBody listInfo = app.getTransmissionStanbyFileData().getTransmissionStanbyFileList();
                if(listInfo != null && listInfo.getTransmissionStandbyFileLists() != null){
                    Logger.i("", "getUpdateTxStandbyFileList size: "+listInfo.getTransmissionStandbyFileLists().size());
                    // The confirm screen is shown only when the device reports at least one
                    // waiting document. An empty or null list leaves the UI untouched.
                    if(listInfo.getTransmissionStandbyFileLists().size() > 0){
                        // Touch is disabled and any dropdown, popup and base setting is closed
                        // before showing the confirm fragment, so it becomes the only top UI.
                        setTouchable(false);
    
                        //close previous top UI
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
                                                new ParamSet()));
        
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
                                                new ParamSet()));
        
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_RESET_BASE_SETTING,
                                                null));
                        //show confirm sending document
                        ParamSet param = new ParamSet();
    
                        ConfirmSendingDocumentFragment fragment = (ConfirmSendingDocumentFragment) ConfirmSendingDocumentFragment.newInstance();
                        fragment.setMatchMethod(ConfirmSendingDocumentFragment.MatchMethod.SENDING_DOCS);
                        param.put("FRAGMENT", fragment);
    
                        sendUIEvent(new UIEvent(MainActivity.this,
                                                UIEventId.UIEVENT_SHOW_BASE_SETTING,
                                                param));
                        Buzzer.play(0);
                    }
                }
            }
            // This is cleared on every outcome, including a failed or empty result, so a later
            // standby-list request is not blocked.
            isGettingStantbyList = false;
        }
    }

    private class SmartAppStartCommand extends SmartAppCommand {
        public SmartAppStartCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_APPSTART, params);
        }
        
        boolean programCallResultDisplay(ParamSet params){
            boolean isAllChangenum = false;
            // Missing parameters or a missing program result mean no change, and false is
            // returned.
            if(params != null){
                if(params.containsKey("LOAD_PROGRAM_RESULT")){
                    ParamSet programResult = params.getParamSet("LOAD_PROGRAM_RESULT");
                    if(programResult != null){
                        if(programResult.containsKey("PROGRAM_ALL_CHANGENUM_RESULT")){
                            // When this flag is set, the per-program result is not passed to
                            // updateProgramResult. The caller shows the address-book-reloaded
                            // message instead.
                            isAllChangenum = true;
                        }else{
                            updateProgramResult(programResult);
                        }
                    }
                }
            }
            return isAllChangenum;
        }
        
        private void checkDialogShowing(ParamSet param) {
            if (param != null) {
                // When start re-checked authentication, the auth error dialog is closed if the
                // user is logged out, or is logged in as a non-administrator with the function
                // available. The machine-setting message is always closed.
                if (param.getBoolean("GET_AUTH_RESULT", false) == true) {
                    Logger.i("MainAct", "closeDialogsOnExecuted");
                    AuthSettingDataHolder authHolder = ((SmartFaxApplication) mSmartApp
                            .getApplication())
                            .getAuthSettingDataHolder();
                    authHolder.isAuthChecked = false;
                    if (!authHolder.isLoginState()) {
                        closeOriginalMessage("TAG_MESSAGE_AUTH_ERROR");
                    } else {
                        if (!authHolder.isMachineAdministrator()
                                && authHolder.isFunctionAvailableUserLogin()) {
                            closeOriginalMessage("TAG_MESSAGE_AUTH_ERROR");
                        }
                    }
                    closeOriginalMessage("MESSAGE_MATCHINE_SETTING");
                    sendUIEvent(new UIEvent(MainActivity.this,
                            UIEventId.UIEVENT_APP_RESET_OPERATION, new ParamSet()));

                }


                FragmentManager fm = getFragmentManager();
                // Show up still dialog
                for (String MESSAGE_TAG : FaxUIManager.MESSAGE_TAGS) {
                    Fragment f = fm.findFragmentByTag(MESSAGE_TAG);
                    if (f instanceof DialogFragment) {
                        if (f.getView() != null) {
                            (((DialogFragment) f).getView())
                                    .setVisibility(View.VISIBLE);
                        }
                        if (((DialogFragment) f).getDialog() != null) {
                            ((DialogFragment) f).getDialog().show();
                        }
                    }
                }

            }
        }
        
        @Override
        protected void onExecuted() {
            Logger.i("MainAct", "AppStart End.");
            ParamSet params = getResults();
            // Dialogs are handled first, so any message hidden while start was pending is visible
            // again before state events are sent.
            checkDialogShowing(params);
            
            SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
            jobs.setIsReadyReceiveAliStatus(true);
            setInvalidateLowerBanner(true,0);

            // Address book switching is finished once start completes, so the status goes back to
            // UNKNOWN for the next switch.
            if (mAddressBookStatus == AddressBookStatus.SUCCESS
                    || mAddressBookStatus == AddressBookStatus.CHANGE_TO_LEGACY) {
                mAddressBookStatus = AddressBookStatus.UNKNOWN;
            }

            if (!isLegacySwitching()) {
                closePleaseWaitInLegacySwitching();
            }

            Logger.i("MainAct", "ShowPleaseWaitReason: " + mShowPleasewaitReason);
            Logger.i("MainAct", "mIsOnlineOnResume: " + mIsOnlineOnResume);
            Logger.i("MainAct", "mIsAuthRequiredOnResume: " + mIsAuthRequiredOnResume);

            // The resume-time bookkeeping is single-use and is cleared before any branch below can
            // return.
            mShowPleasewaitReason = null;
            mIsOnlineOnResume = false;
            mIsAuthRequiredOnResume = null;

            // When the device is ready to shut down, the activity finishes and none of the start
            // handling below runs.
            if (params.getBoolean("SHUTDOWN_READY", false)) {

                finish();
            } else {
                
                SmartFaxApplication application = (SmartFaxApplication) getSmartAppApplication();
                if (null != application && application.getMachineStatus().isInvalidModel()) {
                    Logger.i("MainAct", "AppStart aborted caused by invalid model name");

                    showInvalidApplication();
                } else {
                    // A missing APPSTATE_RESULT counts as valid. Only an explicit false shows the
                    // invalid-application screen.
                    if (!params.getBoolean("APPSTATE_RESULT", true)) {
                        
                        showInvalidApplication();
                    } else {
                        SmartAppStartup startup = (SmartAppStartup) mSmartApp.getStartup();
                        mSendNotifyTenkeyUsed = true;
                        // The startup state is read before notifyAppStarted sends its state
                        // change.
                        SmartAppStartup.StartupState startupState = startup.getStartupState();

                        notifyAppStarted();
                        
                        
                        // The first error check that handles the result stops further processing.
                        // Auth, history and address book handling are then skipped.
                        if (checkFaxLinkError(params)) {
                            ;
                        } else if (checkInvalidateForegroundApp(params)) {
                            ;
                        } else {
                            AuthSettingDataHolder authSettingDataHolder = mSmartApp.getAuthSettingDataHolder();
                            // An auth check is requested only while no job is running. During a
                            // job, only the device display info is refreshed, if that setting is
                            // on.
                            if (jobs.getJobsState() == SmartAppJobs.JobsState.IDLING) {
                                if(mIsCallProgramOrHistory){
                                    params.putBoolean("HISTORY_OR_PROGRAM_LAUNCH", true);
                                }
                                params.putBoolean("ON_RESUME", true);
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        FaxUIEventId.UIEVENT_AUTH_CHECK, params));
                            } else if (authSettingDataHolder.isAuthDeviceDispInfo()) { 
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        FaxUIEventId.UIEVENT_REFLESH_AUTH_DEVICE_DISPINFO, new ParamSet()));
                            }

                            checkAppState();
                            Logger.v("MainAct", "MainActivity checked AuthState");
                            // A widget request that arrived before start finished is replayed once
                            // here and then dropped.
                            if (isReservedShowReceiveFragment) {

                                onCalledbyFaxWidget();
                                isReservedShowReceiveFragment = false;
                            }
                            if (isUpdateAddressbook) {
                                sendUIEvent(new UIEvent(MainActivity.this,
                                        FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, params));
                            }
                            // This is cleared even when the error checks above skipped the update.
                            isUpdateAddressbook = false;

                            // On RESTART the saved state is not re-applied, and no program,
                            // history or alert handling is done.
                            if ((startupState == SmartAppStartup.StartupState.RESTART) == false) {
                                if (params.containsKey("APP_STATE")) {
                                    mFaxAttributes = (FaxServiceAttributeSet) params.get("APP_STATE");
                                }
                                
                                // This is true only for the first start after creation. The
                                // service's current attributes replace any APP_STATE passed in.
                                if (mCreate) {
                                    mCreate = false;
                                    SmartFax fax = (SmartFax) mSmartApp.getApp();
                                    mFaxAttributes = fax.getServiceAttributeSet();
                                    params.put("APP_STATE",mFaxAttributes);

                                    params.put("JOB_STATE", jobs.getJobAttributeSet());
                                    params.put("JOB_ERROR", jobs.getJobError());

                                    if(isHistoryShowing()==false && isShowHistoryWindow() && isCreateHistory) {
                                        Logger.d("MainAct", "[JobHistory]showHistoryWindow");
                                        Fragment fragment2 = HistoryListFragment.newInstance();
                                        ParamSet param2 = new ParamSet();
                                        param2.put("FRAGMENT", fragment2);
                                        UIEvent uiEvent2 = new UIEvent(MainActivity.this, UIEventId.UIEVENT_SHOW_POPUPWINDOW, param2);
                                        sendUIEvent(uiEvent2);
                                    }
                                    // This is cleared after the first creation, so the job history
                                    // popup opens automatically at most once.
                                    isCreateHistory = false;
                                }
                                params.putParamSet("ALERT_DIALOG", getAlertDialogInfo(mFaxAttributes));
                                
                                UIEvent changeStateEvent = new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CHANGE_STATE, params);
                                sendUIEvent(changeStateEvent);

                                boolean isAllChangenum = false;
                                isAllChangenum = programCallResultDisplay(getResults());

                                if (mBootParams != null
                                        && mBootParams.containsKey("PROGRAM_NO")) {

                                    // The boot parameters are kept as the pending call, so the
                                    // confirmation message can act on them after the user answers.
                                    mCallingParams = mBootParams;
                                    // When every program number changed, the address book was
                                    // reloaded. The user is asked to wait instead of being told
                                    // that destinations will be cancelled.
                                    if (isAllChangenum) {
                                        showDialogMessage(MessageId.MSG_FAX_PROGRAM_ADDRESSBOOK_RELOADED_PLS_WAIT);
                                        mSmartApp.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED, new ParamSet());
                                    } else {
                                        showDialogMessage(MessageId.MSG_FAX_PROGRAM_DEST_WILL_BE_CANCELLED);
                                    }
                                }
                                
                                ParamSet param = getResults();
                                
                                // A history load result takes precedence over a history call in
                                // the boot parameters. When the key is present without a value, -1
                                // is passed.
                                if(param.containsKey("LOAD_HISTORY_RESULT")){
                                    
                                    int result = param.getInt("LOAD_HISTORY_RESULT", -1);
                                        
                                    updateHistoryResult(result);
                                }else if (mBootParams != null
                                        && mBootParams.containsKey("INFO_JOB_DATA")) {

                                    mCallingParams = mBootParams;
                                    ParamSet param2 = new ParamSet();
                                    param2.put("ORIGINAL_MSG",
                                            MessageId.MSG_FAX_HISTORY_DEST_WILL_BE_CANCELLED);
                                    sendUIEvent(new UIEvent(MainActivity.this,
                                            FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param2));
                                }
                            }

                            showAddressBook();

                            // The loading indicator and user wait are cleared only after all start
                            // events have been queued.
                            hideLoading();

                            setUserWait(false);
                            
                            if (isHideHistoryWindow()) { //close JobHistory screen
                                UIEvent action = new UIEvent(MainActivity.this,
                                        UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, null);
                                sendUIEvent(action);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onCanceled() {
            Logger.i("MainAct", "AppStart cancelled.");

            ParamSet params = getParams();
            if (params != null) {
                Bundle bundle = params.getBundle("BOOT_PARAMS");
                if (bundle != null) {
                    // A cancelled start that was launched for a program or history call triggers a
                    // reset. That way no partly loaded destinations remain.
                    if (bundle.containsKey("PROGRAM_NO")
                            || bundle.containsKey("INFO_JOB_DATA")) {

                        UIEvent uiEvent = new UIEvent(null,
                                FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, null);
                        sendUIEvent(uiEvent);
                    }
                }
            }
        }

        private void notifyAppStarted() {
            ParamSet param = new ParamSet();
            param.putBoolean("APPSTARTED", true);
            UIEvent changeStateEvent = new UIEvent(MainActivity.this,
                    UIEventId.UIEVENT_CHANGE_STATE, param);
            sendUIEvent(changeStateEvent);
            // This is set only after the APPSTARTED state change has been sent.
            mStarted=true;
        }
    }
}
