package jp.co.velralio.advop.smartapp.application;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.Cancellable;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;

/**
 * The personalize mode. The mode to personalize a user with a address book is implemented.
 */
public abstract class SmartAppModeSave implements SmartAppFunction, ProgramInfoListener {

    /**
     * result code
     */
    public static final String KEY_RESULT_CODE = "RESULT_CODE";
    public static final String KEY_PROGRAM_NO = "PROGRAM_NO";
    public static final String KEY_PROGRAM_NAME = "PROGRAM_NAME";

    /**
     * Non-negative codes mean the program was read and applied at least in part. Negative codes
     * mean nothing was applied.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANT_CALL_SOME_SETTING = 1;
    public static final int RESULT_CANT_CALL_SOME_ADDRESS = 2;
    public static final int RESULT_CANT_CALL_SOME_SETTING_AND_ADDRESS = 3;
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_USER_LOGIN_ERROR = -2;

    /**
     * result key for loading histories
     */
    public static final String PARAM_HISTORY_RESULT = "HISTORY_RESULT";
    public static final String PARAM_HISTORY_LIST_RESULT = "HISTORY_LIST_RESULT";

    public static final String PARAM_PROGRAM_NO = "PROGRAM_NO";

    /**
     * Items of history detailed information.
     */
    public static final String PARAM_HISTORY_DETAIL_SEND = "HISTORY_DETAIL_SEND";

    public static final String PARAM_HISTORY_DETAIL_DEST = "HISTORY_DETAIL_DEST";

    public static final String PARAM_INFO_JOB_DATA = "INFO_JOB_DATA";

    /** Recall Interval* */
    protected static final int RETRY_NUM_CALL_PROGRAM_OR_HISTORY = 60;
    /**
     * In milliseconds, between retries while the personalization service is busy.
     */
    protected static final int RETRY_INTERVAL_CALL_PROGRAM_OR_HISTORY = 1000;

    /**
     * The service of the mode to personalize
     */
    protected final SmartAppService mService;

    /**
     * The setting manager of the job.
     */
    private final JobSettingDataHolder mJobSetting;

    /**
     * The destination setting manager.
     */
    private final DestinationSettingDataHolder mDestSetting;

    /**
     * Program cache manager
     */
    private final ProgramCacheHolder mProgramCache;

    /**
     * Program information manager
     */
    private final ProgramInfoManager mProgramInfoManager;

    /**
     * History manager
     */
    private final HistoryInfoManager mHistoryInfoManager;

    /**
     * The retry number of job recall
     */
    protected static int mRetryCount = 0;

    /**
     * The program number of recall job
     */
    private int mCallProgramNo = 0;

    /**
     * History data to register
     */
    private Bundle mHistoryData;

    /**
     * The history information of recall job
     */
    private String mCallHistoryData = null;

    /**
     * Authentication setting data
     */
    protected AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * The instance of Generation number
     */
    private String mGenerationNum = null;

    private String mAllChangeNum = null;

    private String mCacheOwner = null;

    /**
     * The instance of Personalization service
     */
    protected PersonalizationServiceAccessor mAccessor = null;

    /**Select suffix Enum */
    public enum OnetouchJobSetting {
        OFF("off"), ON("on"), ON_SHORTCUT("on_shortcut"), ON_STARTUP("on_startup"), ON_STARTUP_SHORTCUT("on_startup_shortcut");
        private String value = null;
        private OnetouchJobSetting(String val) {
            value = val;
        }
        /**
         * Returns the lowercase value given to the constant, which is the form saved and passed
         * on.
         */
        public String toString() {
            return value;
        }
    }

    /**
     * Suffix State
     */
    public enum OneTouchJobState implements SmartAppState {
        UNKNOWN {
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {

                if (SmartAppCmdId.REQUEST_APPSTART == event) {

                     SmartAppModeSave modeSave = (SmartAppModeSave) func;

                    if (modeSave.mAuthSettingDataHolder.isMachineAdministrator()
                            || modeSave.mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {

                        // With no HDD connected the state stays UNKNOWN and the setting is not
                        // loaded. Only a later app start can move it on.
                        if (SmartAppSystem.HddState.NOT_CONNECT == modeSave.mService.getSystem().getHddState()) {

                            return this;
                        }

                        // Load the one touch job setting
                        modeSave.loadOneTouchJobSetting();

                        return COMMIT;
                    } else {

                        // Users without the right stay in UNKNOWN. Auth changes are only acted on
                        // in COMMIT.
                        return UNKNOWN;
                    }

                } else {

                    return super.getNextState(func, event, param);
                }
            }
        },
        COMMIT {
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
                    throws SmartAppCommand.CommandControlException {

                if (SmartAppCmdId.REQUEST_UPDATE_ONETOUCH_SETTING == event) {

                    SmartAppModeSave modeSave = (SmartAppModeSave) func;

                    SmartAppCommand command = (SmartAppCommand)param;

                    // The STATE parameter must be an OnetouchJobSetting. Its string form, such as
                    // "on_startup_shortcut", is what gets saved.
                    OnetouchJobSetting onetouch = (OnetouchJobSetting)command.getParams().get("STATE");

                    modeSave.saveOneTouchJobSetting(onetouch.toString(), command);

                    return COMMIT;

                } else if(SmartAppEventId.EVENT_CHANGE_AUTH_STATE == event) {

                    SmartAppModeSave modeSave = (SmartAppModeSave) func;

                    // After a login change the setting is reloaded only for a permitted user with
                    // the HDD connected.
                    if ((modeSave.mAuthSettingDataHolder.isMachineAdministrator()
                            || modeSave.mAuthSettingDataHolder.isFunctionAvailableUserLogin())
                            && SmartAppSystem.HddState.NOT_CONNECT != modeSave.mService.getSystem().getHddState()) {

                        modeSave.loadOneTouchJobSetting();

                        return COMMIT;
                    }
                } else {

                    return super.getNextState(func, event, param);
                }
                return null;
            }
        };

        /**
         * It is executed when state is changed from the state.
         *
         * @param func      state machine
         * @param nextState next state
         */

        @Override
        public void exit(SmartAppFunction func, Object nextState) {
            // Nothing to do
        }

        /**
         * It is executed when the application is changed from the state to the state.
         *
         * @param func
         *            The state machine
         * @param prevState
         *            The previous state
         */
        @Override
        public void entry(SmartAppFunction func, Object prevState) {
            // Nothing to do
        }

        /**
         * The state transition of the application is executed. The state transition is caused
         * by EVENT or COMMAND.
         *
         * @param func
         *            The function. The function of the program.
         * @param event
         *            The event ID
         * @param param
         *            The parameter of the event
         * @return The state to transfer.
         * @exception SmartAppCommand.CommandControlException
         *                Thrown when the EVENT or COMMAND is to be canceled.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
            return null;
        }
    }

    /**
     * Program State
     */
    public enum ProgramState implements SmartAppState {

        /**
         * The initial state
         */
        INITIALIZE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    return IDLE;

                } else {
                    return super.getNextState(func, event, param);
                }
            }
        },

        /**
         * The idle state
         */
        IDLE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                SmartAppModeSave mode = (SmartAppModeSave) func;

                if (event == SmartAppEventId.EVENT_CHANGE_AUTH_STATE) {
                    // Handled before the dispatch below, so a change of user clears the cache even
                    // though this event causes no transition here.
                    mode.doAuthStateChanged();
                }

                if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
                    return onChangeOfflineMode(mode, (ParamSet) param);
                } else if (event == SmartAppCmdId.REQUEST_APPSTART) {
                    return onRequestAppStart(mode, (SmartAppCommand)param);
                } else {
                    return super.getNextState(func, event, param);
                }
            }

            private SmartAppState onChangeOfflineMode(SmartAppModeSave mode, ParamSet param) {

                if (SmartAppSystem.isChangeOnline(param)) {

                    //to return offline -> online when address setting status judgment
                    mode.addressStatusChk();
                    return IDLE;
                } else {

                     //to return inside of return null event.
                    return null;
                }
            }

            private SmartAppState onRequestAppStart(SmartAppModeSave mode, SmartAppCommand command) throws SmartAppCommand.CommandControlException {

                Bundle bootParams = command.getParams().getBundle("BOOT_PARAMS");
                // Nothing to load unless the boot parameters carry a program number.
                if (bootParams == null || !bootParams.containsKey(KEY_PROGRAM_NO)) {
                    // normal start
                    return null;
                }

                // If not yet connected, the program number is kept and applied when
                // EVENT_CHANGE_APPSTATE arrives in RUNNING.
                if (mode.isConnectState()) {
                    int programNo = bootParams.getInt(KEY_PROGRAM_NO, 0);
                    Logger.i(TAG, "onRequestAppStart() Load program no:" + programNo);
                    ParamSet result = mode.loadProgram(programNo, command);
                    command.getResults().put("LOAD_PROGRAM_RESULT", result);
                    return IDLE;

                } else {

                    // Keep the program number until the app is connected
                    mode.mCallProgramNo = bootParams.getInt(KEY_PROGRAM_NO, 0);
                    // runProgramInfoAccess refuses access while in this state.
                    return RUNNING;
                }
            }
        },

        /**
         * Running State
         */
        RUNNING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                SmartAppModeSave mode = (SmartAppModeSave) func;

                if (event == SmartAppEventId.EVENT_CHANGE_AUTH_STATE) {
                    mode.doAuthStateChanged();
                }

                if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {

                    return onChangeAppState(mode, (ParamSet) param);

                } else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
                    return onChangeOfflineMode(mode, (ParamSet) param);

                } else if (event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return IDLE;

                } else {

                    return super.getNextState(func, event, param);
                }
            }

            private SmartAppState onChangeAppState(SmartAppModeSave mode, ParamSet param) {

                if (mode.isConnectState()) {
                    // The deferred program number is handed back through the event parameters. The
                    // state then returns to IDLE.
                    param.putInt(PARAM_PROGRAM_NO, mode.mCallProgramNo);
                    return IDLE;

                } else {

                    //to return inside of return null event.
                    return null;
                }
            }

            private SmartAppState onChangeOfflineMode(SmartAppModeSave mode, ParamSet param) {

                if (SmartAppSystem.isChangeOnline(param)) {
                    //to return offline -> online when address setting status judgment.
                    mode.addressStatusChk();
                    return RUNNING;

                } else {

                    //to return inside of return null event.
                    return null;
                }
            }
        };

        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {}

        @Override
        public void exit(SmartAppFunction func, Object param) {}
    }

    /**
     * Selected Suffix state
     */
    public enum DefaultState implements SmartAppState {
        /**
         * The idle state
         */
        IDLE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                SmartAppModeSave modeSave = (SmartAppModeSave) func;

                // Requests arriving before the app is connected and loaded get no RESULT entry.
                // The state is always IDLE afterwards.
                if (modeSave.isConnectState() && modeSave.isLoaded()) {

                    if (event == SmartAppCmdId.REQUEST_DEFAULT_SET) {

                        boolean res = modeSave.mJobSetting.setInitSettingByCurrent();
                        SmartAppCommand cmd = (SmartAppCommand) param;
                        cmd.getResults().put("RESULT", res);

                    } else if (event == SmartAppCmdId.REQUEST_DEFAULT_RESET) {

                        boolean res = modeSave.mJobSetting.setInitSettingByFactory();
                        SmartAppCommand cmd = (SmartAppCommand) param;
                        cmd.getResults().put("RESULT", res);
                    }
                }
                return IDLE;
            }
        };
        /**
         * It is executed when the mode is changed from the state to the state.
         *
         * @param func      The state machine
         * @param nextState next state
         */

        @Override
        public void exit(SmartAppFunction func, Object nextState) {
            // Nothing to do
        }

        /**
         * It is executed when the application is changed from the state to the state.
         *
         * @param func
         *            The state machine
         * @param prevState
         *            The previous state
         */
        @Override
        public void entry(SmartAppFunction func, Object prevState) {
            // Nothing to do
        }

        /**
         * The state transition of the application is executed. The state transition is caused
         * by EVENT or COMMAND.
         *
         * @param func
         *            The function. The function of the program.
         * @param event
         *            The event ID
         * @param param
         *            The parameter of the event
         * @return The state to transfer.
         * @exception SmartAppCommand.CommandControlException
         *                Thrown when the EVENT or COMMAND is to be canceled.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
            return null;
        }
    }

    /**
     * History State
     */
    public enum HistoryState implements SmartAppState {
        /**
         * The idle state
         */
        IDLE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                int result;
                SmartAppModeSave modeSave = (SmartAppModeSave) func;

                if (event == SmartAppCmdId.REQUEST_APPSTART) {

                    SmartAppCommand command = (SmartAppCommand)param;
                    Bundle bootParams = command.getParams().getBundle("BOOT_PARAMS");

                    // Nothing to load unless the boot parameters carry history job data.
                    if(bootParams == null) {
                        // normal start
                        return super.getNextState(func, event, param);
                    }

                    // Only a start carrying INFO_JOB_DATA loads a history. It is applied now if
                    // connected, or kept until EVENT_CHANGE_APPSTATE in RUNNING.
                    String historyInfo = bootParams.getString(PARAM_INFO_JOB_DATA);
                    if(historyInfo == null) {
                        // normal start
                        return super.getNextState(func, event, param);
                    }

                    if (modeSave.isConnectState()) {
                        result = modeSave.loadHistory(historyInfo, command);
                        command.getResults().putInt("LOAD_HISTORY_RESULT", result);
                        return IDLE;

                    } else {

                        // Keep the history data until the app is connected
                        modeSave.mCallHistoryData = historyInfo;
                        return RUNNING;
                    }

                } else if (event == SmartAppCmdId.REQUEST_GET_HISTORY) {

                    SmartAppCommand command = (SmartAppCommand) param;
                    modeSave.loadHistory(command);

                } else if(event == SmartAppEventId.EVENT_NOTIFY_JOBSTART) {

                    // The save data is taken at job start. By default it is also registered here,
                    // because isRegistHistoryJobStart returns true.
                    modeSave.createHistory();
                    if(modeSave.isRegistHistoryJobStart()) {
                        modeSave.registHistory();
                    }

                    return IDLE;

                } else if(event == SmartAppEventId.EVENT_NOTIFY_JOBEND) {

                    // By default nothing is registered at job end. A subclass that overrides
                    // isRegistHistoryJobEnd registers the data created at job start.
                    if(modeSave.isRegistHistoryJobEnd((ParamSet)param)) {
                        modeSave.registHistory();
                    }

                    return IDLE;

                } else if (event == SmartAppCmdId.REQUEST_GET_HISTORY_LIST) {

                    SmartAppCommand command = (SmartAppCommand) param;
                    modeSave.loadHistoryList(command);

                } else if (event == SmartAppCmdId.REQUEST_REGIST_FAVORITE_JOB) {

                    SmartAppCommand command = (SmartAppCommand) param;
                    modeSave.registHistoryFavorite(command);

                } else if (event == SmartAppCmdId.REQUEST_UPDATE_HISTORY) {

                    SmartAppCommand command = (SmartAppCommand) param;

                    // The command is not REQUEST_GET_HISTORY, so this load only fetches the
                    // history and does not update its detail.
                    Bundle histBundle = modeSave.loadHistory(command);
                    if (histBundle == null) {
                        return super.getNextState(func, event, param);
                    }

                    // A history without job data ends the request with no result code for the
                    // load.
                    String historyInfo = histBundle.getString(PARAM_INFO_JOB_DATA);
                    if (historyInfo == null) {
                        return super.getNextState(func, event, param);
                    }

                    if (modeSave.isConnectState()) {
                        result = modeSave.loadHistory(historyInfo, command);
                        command.getResults().putInt("LOAD_HISTORY_RESULT", result);
                        return IDLE;

                    } else {

                        // Keep the history data until the app is connected
                        modeSave.mCallHistoryData = historyInfo;
                        return RUNNING;
                    }
                } else {
                    return super.getNextState(func, event, param);
                }
                return super.getNextState(func, event, param);
            }
        },

        /**
         * Running State
         */
        RUNNING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                SmartAppModeSave modeSave = (SmartAppModeSave) func;

                if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {

                    if (modeSave.isConnectState()) {

                        ParamSet result = (ParamSet) param;
                        // The deferred history data is handed back through the event parameters.
                        // The state then returns to IDLE.
                        result.putString(PARAM_INFO_JOB_DATA, modeSave.mCallHistoryData);
                        return IDLE;

                    } else {
                        //to return inside of return null event.
                        return super.getNextState(func, event, param);
                    }

                } else if(event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return IDLE;
                }
                return super.getNextState(func, event, param);
            }
        };

        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
            return null;
        }

        @Override
        public void entry(SmartAppFunction func, Object param) {}

        @Override
        public void exit(SmartAppFunction func, Object param) {}
    }

    /**
     * Constructor
     * @param service The service of the personalize mode
     */
    public SmartAppModeSave(SmartAppService service) {
        this.mService = service;
        SmartAppApplication app = (SmartAppApplication)service.getApplication();
        this.mJobSetting = app.getJobSettingHolder();
        this.mDestSetting = app.getDestinationSettingDataHolder();
        this.mProgramCache = app.getProgramCacheHolder();
        this.mProgramInfoManager = app.getProgramInfoManager();
        this.mHistoryInfoManager = app.getHistoryInfoManager();

        this.mAuthSettingDataHolder = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();

        this.mAccessor = new PersonalizationServiceAccessor(service.getApplicationContext());

        // Checked before registering the listener. Construction fails without a program manager.
        if (this.mProgramInfoManager == null) {
            throw new IllegalStateException("ProgramInfoManager is not implemented.");
        }

        // From here on, registrations, updates and deletions of programs drop the matching cache
        // entries.
        this.mProgramInfoManager.addEventListener(this);
    }

    /**
     * To get program state
     * @return program state
     */
    public ProgramState getProgramlState() {
        return mProgramState.get();
    }

    /**
     * To get Suffix state
     * @return default state
     */

    public DefaultState getDefaultState() {
        return mDefaultState.get();
    }

    /**
     * Get history state
     * @return history state
     */
    public HistoryState getHistoryState() {
        return mHistoryState.get();
    }

    /**
     * To set the all changenum.
     * @param allChangeNum All changenum
     */
    public void setAllChangeNum(final String allChangeNum) {
            mAllChangeNum = allChangeNum;
    }

    public void setGenerationNum(final String generationNum){
        mGenerationNum = generationNum;
        // Setting a generation number at once drops cached programs saved under another one.
        addressStatusChk();
    }

    /**
     * The state of the suffix
     * @return suffix state
     */
    public OneTouchJobState getOneTouchJobState() {
        return mOneTouchJobState.get();
    }

    public void runProgramInfoAccess(Runnable run) throws ProgramInfoException {
        // Access is refused with code -99 while a program start is waiting for connection.
        // Otherwise the runnable is run on the command thread, not the caller's.
        if (mProgramState.get() != ProgramState.IDLE) {
            Logger.d(TAG, "Can't program info access now:" +mProgramState.get());
            throw new ProgramInfoException(-99, "Can't program info access now");
        }
        mService.runOnCommandThread(run);
    }

    /**
     * Read out the program information from the cache and apply it.
     * @param programNo Program number
     * @return program setting results
     * (However, the address may be canceled,the results are only possible partial success.)
     */
    public ParamSet loadProgramCache(int programNo) {

        Logger.d(TAG, "Load program cache:" + programNo);

        if (!isLoaded()) {
            Logger.d(TAG, "Not loaded.");
            return createProgramResult(programNo, "", RESULT_FAILURE);
        }

        Map<String, Object> progInfo = mProgramCache.get(programNo);
        if (progInfo == null) {
            Logger.d(TAG, "No cache");
            return createProgramResult(programNo, "", RESULT_FAILURE);
        }

        // A missing entry part leaves its flag false, so a cached program without address data
        // reports the address part as not applied.
        boolean jobResult = false;
        Map<String, Object> jobData =  (Map<String, Object>)progInfo.get("INFO_DATA");
        if (jobData != null) {
            // The job settings
            Logger.d(TAG, "update job data");
            jobResult = mJobSetting.updateSettingData(jobData);
        }

        boolean destResult = false;
        if (mDestSetting != null) {
            Map<String, Object> dest = (Map<String, Object>)progInfo.get("INFO_DEST_DATA");
            if (dest != null) {
                Logger.d(TAG, "update address data");
                // There is no command to cancel here, so the wrapper never reports a cancel. No
                // busy flag is passed, so no retry happens from the cache.
                destResult = mDestSetting.updateSettingData(dest, new CancelWrapper(null), null);
            }
        } else {
            // Without a destination holder there is no address to apply, so that part counts as
            // done.
            destResult = true;
        }

        String programName = (String) progInfo.get("INFO_NAME");

        int resultCode = getResultCode(jobResult, destResult);
        ParamSet result = createProgramResult(programNo, programName, resultCode);
        Logger.d(TAG, "Load program for cache:" + resultCode);

        return result;
    }

    /**
     * Delete Program Cache
     * @param programNo Program number
     */
    public void delete(int programNo) {
        mProgramCache.delete(programNo);
    }

    /**
     * Check program address setting status
     */
    private void addressStatusChk() {
        if (mGenerationNum != null) {
            // Program numbers are 1-based and the maximum is inclusive: with a maximum of 100,
            // slots 1 to 100 are checked.
            for(int progNo = 1;
                    progNo  < mProgramInfoManager.getSaveMaxNum() + 1;
                    progNo ++) {
                Map<String, Object> progInfo = mProgramCache.get(progNo);
                if (progInfo != null) {
                    String genNum = (String) progInfo.get("INFO_GENERATION_NUM");
                    // Entries saved under another generation number, or with none, are deleted so
                    // stale address data is never applied from the cache.
                    if (!mGenerationNum.equals(genNum)) {
                        mProgramCache.delete(progNo);
                    }
                }
            }
        }
    }

    /**
     * To Determine whether the app has been loaded.
     * @return True if the app has been loaded
     */
    private boolean isLoaded() {
        SmartApp app = mService.getApp();
        return (app != null && app.isLoaded());
    }

    /**
     * To determine whether the app has been connected.
     * @return True if the app has been connected
     */
    private boolean isConnectState() {
        SmartApp app = mService.getApp();
        return (app.isConnectState());
    }

    /**
     *
     * Read out the program information from the program manager and apply it.
     *
     * @param programNo The program number
     *
     * @return The result of program setting.
     */
    private ParamSet loadProgram(final int programNo, SmartAppCommand command) throws SmartAppCommand.CommandControlException {

        Logger.i(TAG, "loadProgram:" + programNo);

        // A failure to open is only logged. The steps below still run and reach close on every
        // path.
        try {
            mProgramInfoManager.open();
        } catch (ProgramInfoException e1) {
            e1.printStackTrace();
        }

        ParamSet result = null;

        // When it does not authenticate
        if (!(mAuthSettingDataHolder.isMachineAdministrator() || isFunctionAvailableUserLogin())) {

            // The manager is closed before each early return, because later steps reopen nothing.
            Logger.d(TAG, "you cannot use this app.");
            mProgramInfoManager.close();
            return createProgramResult(programNo, "", RESULT_USER_LOGIN_ERROR);
        }

        // check all changenum
        if (checkAllChangenum()) {

            // The address book changed since the programs were saved. This result carries only the
            // changenum flag, with no result code, and nothing is applied.
            result = new ParamSet();
            result.putBoolean("PROGRAM_ALL_CHANGENUM_RESULT", true);
            mProgramInfoManager.close();

            return result;
        }

            //Program information of acquisition
            Bundle loaded = null;
            // The finally block closes the manager right after the read, so the settings are
            // applied with it closed.
            try {
                loaded = mProgramInfoManager.getParams(programNo);
            } catch (ProgramInfoException e) {
                e.printStackTrace();
            } finally {
                mProgramInfoManager.close();
            }
            // An empty slot has no INFO_NAME and is treated like a failed read.
            if (loaded == null || loaded.getString("INFO_NAME") == null) {
                Logger.e(TAG, "Can't get program info");
                return createProgramResult(programNo, "", RESULT_FAILURE);
            }

            // The job settings
            Map<String, Object> jobData = null;
            boolean jobResult = false;
            // Without INFO_DATA, jobResult stays false and the result reports the settings as not
            // applied.
            String strJobData = loaded.getString("INFO_DATA");
            if (strJobData != null) {
                Logger.d(TAG, "update job data");
                jobData = GenericJsonDecoder.decodeToMap(strJobData);
                jobResult = mJobSetting.updateSettingData(jobData);
            }

            String programName = "";
            boolean destResult = false;
            boolean isSave = true;
            Map<String, Object> dest = null;
            if (mDestSetting != null) {
                String strDest = loaded.getString("INFO_ADDRESS");
                if (strDest != null) {
                    Logger.d(TAG, "update address data");
                    dest = GenericJsonDecoder.decodeToMap(strDest);
                    //Set whether the Call has been completed with the RWS
                    PersonalizationServiceError isBusy = new PersonalizationServiceError(false);
                    // Unlike loadProgramCache, the real command is wrapped here, so cancelling the
                    // command is seen by the address update.
                    destResult = mDestSetting.updateSettingData(dest, new CancelWrapper(command), isBusy);

                    // isBusy is read back after updateSettingData. A busy service means the
                    // address part may be incomplete, so this load is never cached.
                    if(isBusy.isBusy()) {
                        isSave = false;
                        // The personalization service was busy. Up to 60 retries are made
                        // (RETRY_NUM_CALL_PROGRAM_OR_HISTORY), each after 1000 ms, so roughly a
                        // minute in all. Each retry throws CommandContinueException, so no result
                        // is returned and nothing is cached on that pass.
                        if(mRetryCount < RETRY_NUM_CALL_PROGRAM_OR_HISTORY) {
                            mRetryCount += 1;
                            Logger.i(TAG, "[PSError:busy] loadProgram retry count:"+mRetryCount);
                            // loadProgram() starts again after the retry interval.
                            throw new SmartAppCommand.CommandContinueException(RETRY_INTERVAL_CALL_PROGRAM_OR_HISTORY);
                        }
                    }
                    // Reached after a non-busy call or once the retries run out; either way the
                    // next program load starts counting from zero. The counter is static, so every
                    // instance shares it.
                    mRetryCount = 0;
                    // A program with 150 or more destinations is still applied but is not kept in
                    // the cache, so it is re-read from the program manager each time.
                    if (mDestSetting.getDestinationNum() >= 150) {
                        isSave = false;
                    }
                    // A cancelled command may have left the addresses only partly applied, so such
                    // a load is not cached.
                    if (command.isCanceled()) {
                        isSave = false;
                    }
                }
            } else {
                destResult = true;
            }
            programName = loaded.getString("INFO_NAME");

            // Save the program information to the cache.
            if (isSave) {
                Map<String, Object> progInfo = new HashMap<String, Object>();
                progInfo.put("INFO_NAME", programName);
                progInfo.put("INFO_DATA", jobData);
                // The generation number is stored only with address data. addressStatusChk
                // compares it later. An entry without it holds null, and the check drops that
                // entry too.
                if (dest != null) {
                    progInfo.put("INFO_DEST_DATA", dest);
                    progInfo.put("INFO_GENERATION_NUM", mGenerationNum);
                }
                setProgramCache(programNo, progInfo);
            }
            int resultCode = getResultCode(jobResult, destResult);
            Logger.d(TAG, "Load program result code:" + resultCode);
            result = createProgramResult(programNo, programName, resultCode);

        return result;
    }

    protected void createHistory() {
        mHistoryData = mHistoryInfoManager.createSaveData();
    }

    private void registHistory() {
        try {
            // With no data created since the last save, this does nothing.
            if(mHistoryData != null) {
                mHistoryInfoManager.open();
                mHistoryInfoManager.save(mHistoryData);
                mHistoryInfoManager.close();

                // Cleared only after a successful save, so a failed save keeps the data for a
                // later call.
                mHistoryData = null;
            }
        } catch (HistoryInfoException e) {
            Logger.i(TAG, "Cannot save History");
            e.printStackTrace();
        }
    }

    /**
     *
     * Get the history list from the history manager
     *
     */
    protected void loadHistoryList(SmartAppCommand command) {

        AuthSettingDataHolder mAuthSettingDataHolder = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();

        try {
            mHistoryInfoManager.open();
            // Histories are loaded for the current login user ID.
            Bundle result = mHistoryInfoManager.loadHistoryList(mAuthSettingDataHolder.getLoginUserID());
            mHistoryInfoManager.close();

            command.getResults().putInt(PARAM_HISTORY_RESULT, result.getInt("RESULT"));

            // The list is passed on only when RESULT is 0 and list data is present.
            if (result.getInt("RESULT") == 0) {
                if(result.getString("INFO_ONETOUCH_JOB_LIST_DATA") != null)
                {
                    updateHistory(result, command);
                }
            }
        } catch (HistoryInfoException e) {
            Logger.i(TAG, "Cannot get HistoryInfo");
            e.printStackTrace();
        }
    }

    /**
     *
     * Register the favorite flag of a history with the history manager
     *
     */
    protected void registHistoryFavorite(SmartAppCommand command) {

        // HISTORY_ID must be an Integer and IS_FAVORITE a Boolean.
        Integer historyId = (Integer)command.getParams().get("HISTORY_ID");
        Boolean isFavorite = (Boolean)command.getParams().get("IS_FAVORITE");

        AuthSettingDataHolder mAuthSettingDataHolder = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();

        try {
            mHistoryInfoManager.open();
            Bundle result = mHistoryInfoManager.registHistoryFavorite(historyId, isFavorite, mAuthSettingDataHolder.getLoginUserID());
            mHistoryInfoManager.close();

            command.getResults().putInt(PARAM_HISTORY_RESULT, result.getInt("RESULT"));

            if (result.getInt("RESULT") == 0) {
                if(result.getString("INFO_ONETOUCH_JOB_LIST_DATA") != null)
                {
                    updateHistory(result, command);
                }
            }
        } catch (HistoryInfoException e) {
            Logger.i(TAG, "Cannot get registHistoryFavorite");
            e.printStackTrace();
        }
    }

    /**
     *
     * Get the history information of the history manager and apply it.
     * @return The loaded history, or null if it cannot be loaded
     */
    protected Bundle loadHistory(SmartAppCommand command) {

        Bundle historyId = new Bundle();
        // HISTORY_ID must be present as an Integer. It is unboxed here.
        historyId.putInt("INFO_ONETOUCH_JOB_HISTORY_ID", (Integer)command.getParams().get("HISTORY_ID"));

        Bundle result;
        try {
            mHistoryInfoManager.open();
            result = mHistoryInfoManager.load(historyId);
            mHistoryInfoManager.close();

            command.getResults().putInt(PARAM_HISTORY_RESULT, result.getInt("RESULT"));

            // Only REQUEST_GET_HISTORY updates the detail. REQUEST_UPDATE_HISTORY uses the
            // returned bundle instead.
            if (command.getCommand() == SmartAppCmdId.REQUEST_GET_HISTORY
                    && result.getInt("RESULT") == 0) {
                updateHistoryDetail(result, command);
            }
        } catch (HistoryInfoException e) {
            Logger.i(TAG, "Cannot get History");
            e.printStackTrace();
            // Callers take null as "no history" and stop there.
            result = null;
        }
        return result;
    }

    /**
     * Does Job start regist history?
     */
    protected boolean isRegistHistoryJobStart() {
        // Subclasses override these two methods to choose when a history is registered.
        return true;
    }

    /**
     * Does Job end regist history?
     */
    protected boolean isRegistHistoryJobEnd(ParamSet results) {
        return false;
    }
    /**
     *
     * Create result of program setting.
     *
     * @param programNo
     *            The program number
     * @param programName
     *            The program name
     * @param resultCode
     *            The result code of the personalize mode
     *
     * @return The result of program setting
     */
    private ParamSet createProgramResult(int programNo, String programName, int resultCode) {
        ParamSet result = new ParamSet();
        result.put(KEY_RESULT_CODE, resultCode);
        result.put(KEY_PROGRAM_NO, programNo);
        result.put(KEY_PROGRAM_NAME, programName);
        return result;
    }

    /**
     *
     * Check Job setting and Address information and get result code.
     *
     * @param jobResult
     *            Whether the Job setting value has been updated
     * @param destResult
     *            Whether the address has been updated
     *
     * @return The result code of the personalize mode
     */
    private int getResultCode(boolean jobResult, boolean destResult) {
        int result;
        // The codes add up like flags: settings not applied is 1, addresses not applied is 2, both
        // is 3, all applied is 0.
        if (jobResult) {
            if (destResult) {
                result = RESULT_SUCCESS;
            } else {
                result = RESULT_CANT_CALL_SOME_ADDRESS;
            }
        } else {
            if (destResult) {
                result = RESULT_CANT_CALL_SOME_SETTING;
            } else {
                result = RESULT_CANT_CALL_SOME_SETTING_AND_ADDRESS;
            }
        }
        return result;
    }

    /**
     * Notifies an event of system with the command providing a class of callback.
     *
     * @param cmd
     *            The command
     *
     * @exception SmartAppCommand.CommandControlException
     *                Thrown when the EVENT or COMMAND is to be canceled.
     *
     */
    @Override
    public void executeCommand(SmartAppCommand cmd) throws SmartAppCommand.CommandControlException {

        // Only the listed commands pass through the state machines. The all-changenum check below
        // is answered directly.
        if (USING_COMMAND.contains(cmd.getCommand())) {
            procEvent(cmd.getCommand(), cmd);

        } else if(SmartAppCmdId.REQUEST_CHECK_ALL_CHANGENUM == cmd.getCommand()) {

            // checkAllChangenum needs the program manager open. The finally block closes it even
            // when opening fails. The result key is written only when the changenum differs.
            try {
                mProgramInfoManager.open();
                if (checkAllChangenum()) {
                    cmd.getResults().putBoolean("PROGRAM_ALL_CHANGENUM_RESULT", true);
                }

            } catch (ProgramInfoException e) {
                e.printStackTrace();
            } finally {
                mProgramInfoManager.close();
            }
        }
    }

    /**
     * Processes the event from the system.
     *
     * @param event
     *            The event ID
     * @param params
     *            The parameter of the event
     */
    @Override
    public void onReceiveEvent(GenericId event, ParamSet params) {

        if (USING_EVENT.contains(event)) {
            try {
                procEvent(event, params);
            } catch (SmartAppCommand.CommandControlException e) {
                // Events have no command to continue or cancel, so a control exception is only
                // logged.
                Logger.e(TAG, "onReceiveEvent()");
            }

        } else if (SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED == event) {

            // The program manager stays open for the whole address clear-out and is closed in
            // finally.
            try {
                mProgramInfoManager.open();
                clearAllInfoAddress(mAllChangeNum);

            } catch (ProgramInfoException e) {
                e.printStackTrace();
            } finally {
                mProgramInfoManager.close();
            }
        }
    }

    /**
     * Processes the event of the state machine.
     *
     * @param event
     *            The event ID
     * @param param
     *            The parameter of the event
     *
     * @exception SmartAppCommand.CommandControlException
     *                Thrown when the EVENT or COMMAND is to be canceled.
     */
    private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
        // Every state machine gets each event, always in this order, with the same param object.
        // Results written by an earlier machine are therefore already present when a later one
        // runs.
        mProgramState.set((ProgramState) SmartAppState.StateUtils.procStateEvent(this, mProgramState.get(), event, param));
        mDefaultState.set((DefaultState) SmartAppState.StateUtils.procStateEvent(this, mDefaultState.get(), event, param));
        mHistoryState.set((HistoryState) SmartAppState.StateUtils.procStateEvent(this, mHistoryState.get(), event, param));
        mOneTouchJobState.set((OneTouchJobState) SmartAppState.StateUtils.procStateEvent(this, mOneTouchJobState.get(), event, param));

    }

    /**
     *
     * The event that the program has been registered.
     *
     * @param programNo
     *            The program number
     * @param params
     *            The parameter
     */
    @Override
    public void onRegist(int programNo, Bundle params) {

        // After a registration, a count of at most one named program means this is the first saved
        // program. Only then is the current all changenum stored with the programs.
        Logger.d(TAG, "onRegist:" + programNo);

        // Delete cache information
        mProgramCache.delete(programNo);

        // Only when saving the first time.
        if (mAllChangeNum != null && checkRegistProgramCnt(1) == false) {
            try {
                mProgramInfoManager.registAllChangenum(mAllChangeNum);
            } catch (ProgramInfoException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     *
     * The event that the program has been updated the.
     *
     * @param programNo
     *            The program number
     * @param params
     *            The parameter
     */
    @Override
    public void onUpdate(int programNo, Bundle params) {

        Logger.d(TAG, "onUpdate:" + programNo);

        // Delete cache information
        mProgramCache.delete(programNo);
    }


    /**
     *
     * The event that the program has been deleted.
     *
     * @param programNo
     *            The program number
     */
    @Override
    public void onDelete(int programNo) {

        Logger.d(TAG, "onDelete:" + programNo);

        // Delete cache information
        mProgramCache.delete(programNo);


        // With a check count of zero, false means no named program is left, so the stored all
        // changenum is removed.
        if (mAllChangeNum != null && checkRegistProgramCnt(0) == false) {
            // No program remains registered, so the all changenum is deleted
            try {
                mProgramInfoManager.deleteAllChangenum();
            } catch (ProgramInfoException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as more than checkNum named programs are found. It reads blocks
     * starting every maxNum/5 slots: with a maximum of 100 the reads start at 1, 21, 41, 61 and
     * 81. A block that fails to read is skipped and counts as empty.
     */
    private boolean checkRegistProgramCnt(int checkNum) {

        boolean rtn = false;
        int cnt = 0;
        int maxNum = mProgramInfoManager.getSaveMaxNum();
        Bundle[] params = null;

        for(int i=1,j=maxNum/5; i<maxNum; i=i+j) {

            try {
                params = mProgramInfoManager.getParamsArray(i, Math.min(i + j - 1, maxNum));
            } catch (ProgramInfoException e1) {
                e1.printStackTrace();
                continue;
            }

            for(Bundle bundle: params) {
                if(bundle.getString("INFO_NAME")!=null) {
                    cnt++;
                }
            }
            // The count accumulates across blocks, so the scan stops at the first block that
            // pushes it past checkNum.
            if(checkNum < cnt) {
                rtn = true;
                break;
            }
        }
        return rtn;
    }

    /**
     * Called when the address book has been reloaded.
     * Delete everything address information.
     * @param allChangeNum All changenum
     */
    private void clearAllInfoAddress(String allChangeNum) {

        // Delete cache information
        mProgramCache.clear();
        // The cache is cleared first so no old address data can be applied while the stored
        // programs are being rewritten.
        Bundle newParam;
        Bundle oldParam;

        // Delete address data all profile
        try {
            // The new all changenum is recorded before the programs are rewritten. A failure here
            // is logged and the rewrite still runs.
            mProgramInfoManager.updateAllChangenum(allChangeNum);
        } catch (ProgramInfoException e) {
            e.printStackTrace();
        }
        for(int i=1; i<mProgramInfoManager.getSaveMaxNum()+1; i++) {
            try {
                oldParam = mProgramInfoManager.getParams(i);
            } catch (ProgramInfoException e) {
                e.printStackTrace();
                continue;
            }
            // Only slots holding a named program are rewritten. Their INFO_ADDRESS becomes an
            // empty string and the other settings are left as they are. A slot that fails to read
            // or update is skipped.
            if(oldParam!=null && oldParam.getString("INFO_NAME")!=null) {
                newParam = new Bundle();
                newParam.putString("INFO_ADDRESS", "");
                try {
                    mProgramInfoManager.update(i, newParam);
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                }
            }
        }

        // The end event is sent even if some slots could not be read or updated.
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END, null);
    }

    /**
     * Check whether the saved all changenum differs from the current one.
     * @return True if the all changenum has changed
     */
    private boolean checkAllChangenum() {

        // True only when a changenum is set here, the manager holds a stored one, and the two
        // differ. A stored bundle without the value also counts as differing. A read failure
        // yields false. The caller must have opened the program manager.
        boolean rtn = false;

        if (mAllChangeNum != null) {
            // All changenum existing check
            try {

                Bundle setParam = mProgramInfoManager.getAllChangenum();

                if (setParam != null) {
                    String getAllChangeNum = (String)setParam.get("ALL_CHANGENUM");

                    if (!mAllChangeNum.equals(getAllChangeNum)) {
                        rtn = true;
                    }
                }

            } catch (ProgramInfoException e) {
                e.printStackTrace();
            }
        }

        return rtn;
    }

    /**
     * Save loaded program info
     * @param programNo program no
     * @param progInfo program info
     */
    private void setProgramCache(int programNo, Map<String, Object> progInfo) {
        AuthSettingDataHolder auth = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();
        // The owner is recorded before each entry is stored, so doAuthStateChanged can tell whose
        // data the cache holds.
        mCacheOwner = auth.getDataAuthState("USER_ID");
        mProgramCache.set(programNo, progInfo);
    }

    /**
     * Auth changed, called update event
     */
    private void doAuthStateChanged() {

        AuthSettingDataHolder auth = ((SmartAppApplication) mService.getApplication()).getAuthSettingDataHolder();
        // TextUtils.equals treats two nulls as equal, so a cache filled with no login user is kept
        // while no user is logged in.
        if (!TextUtils.equals(mCacheOwner, auth.getDataAuthState("USER_ID"))) {
            //The cache is deleted at the time of user change
            Logger.i(TAG, "Clear ProgramCache.(user changed)");
            mProgramCache.clear();
        }
    }

    /**
     * It updates the history information.
     * @param result Result
     * @param command Command of request
     */
    protected abstract void updateHistory(Bundle result, SmartAppCommand command);

    /**
     * To get history infomation
     * @param historyInfo history informatino
     * @param command command of request
     * @return Set History information, Method establishment results
     * @throws SmartAppCommand.CommandControlException Thrown when the command is to be canceled.
     */
    protected abstract int loadHistory(String historyInfo, SmartAppCommand command) throws SmartAppCommand.CommandControlException;

    /**
     * It updates the histories information of detail.
     * @param result Result
     * @param command Command of request
     */
    protected abstract void updateHistoryDetail(Bundle result, SmartAppCommand command);

    /**
     * To load the suffix of the setting.
     */
    protected abstract void loadOneTouchJobSetting();

    /**
     * Save Suffix setting
     * @param state Setting of Suffix
     * @param command  command of save
     */
    protected abstract void saveOneTouchJobSetting(String state, SmartAppCommand command);

    /**
     * Cancellable wrapper of a command
     */
    protected static class CancelWrapper implements Cancellable {

        final SmartAppCommand mCommand;

        /**
         * Constructor
         * @param cmd command
         */
        public CancelWrapper(SmartAppCommand cmd) {
            mCommand = cmd;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean rtn = false;
            // With no command, cancel reports false and does nothing.
            if (mCommand != null) {
                mCommand.cancel();
                rtn = true;
            }
            return rtn;
        }

        @Override
        public boolean isCancelled() {
            boolean ret = false;
            if (mCommand != null) {
                ret = mCommand.isCanceled();
            }
            return ret;
        }
    }

    /**
     * Busy state of the personalization service
     */
    public class PersonalizationServiceError {
        /**
         * An out-parameter. It is passed to the address update and read back afterwards.
         */
        private boolean mIsBusy = false;
        public PersonalizationServiceError(boolean isBusy) {
            this.setIsBusy(isBusy);
        }
        /**
         * Return whether now wait
         * @return boolean wait state
         */
        public boolean isBusy() {
            return mIsBusy;
        }
        /**
         * Setting wait state
         * @param setValue wait state True or False
         */
        public void setIsBusy(boolean setValue) {
            this.mIsBusy = setValue;
        }
    }

    /**
     * Each machine starts in IDLE except the one-touch setting, which starts in UNKNOWN until the
     * first permitted app start.
     */
    private AtomicReference<ProgramState> mProgramState = new AtomicReference<ProgramState>(ProgramState.IDLE);
    private AtomicReference<DefaultState> mDefaultState = new AtomicReference<DefaultState>(DefaultState.IDLE);
    private AtomicReference<HistoryState> mHistoryState = new AtomicReference<HistoryState>(HistoryState.IDLE);
    private AtomicReference<OneTouchJobState> mOneTouchJobState = new AtomicReference<OneTouchJobState>(OneTouchJobState.UNKNOWN);

    // Tag for output of log.
    private static final String TAG = "SA:AP:AppModeSave";

    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPSTOP);
            add(SmartAppCmdId.REQUEST_DEFAULT_SET);
            add(SmartAppCmdId.REQUEST_DEFAULT_RESET);
            add(SmartAppCmdId.REQUEST_GET_HISTORY_LIST);
            add(SmartAppCmdId.REQUEST_REGIST_FAVORITE_JOB);
            add(SmartAppCmdId.REQUEST_GET_HISTORY);
            add(SmartAppCmdId.REQUEST_UPDATE_HISTORY);
            add(SmartAppCmdId.REQUEST_UPDATE_ONETOUCH_SETTING);
        }
    };

    /**
     * The address book reload event is handled outside this set, in onReceiveEvent.
     */
    private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
            add(SmartAppEventId.EVENT_NOTIFY_JOBSTART);
            add(SmartAppEventId.EVENT_NOTIFY_JOBEND);
            add(SmartAppEventId.EVENT_CHANGE_AUTH_STATE);
            add(SmartAppEventId.EVENT_CHANGE_AUTH_STATE);
        }
    };

    /**
     * A hook that subclasses may override to change the login check used by loadProgram.
     */
    protected boolean isFunctionAvailableUserLogin(){
        return mAuthSettingDataHolder.isFunctionAvailableUserLogin();
    }

}
