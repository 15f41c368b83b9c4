/*
 * Runs the fax screen's auto-reset control on top of SmartAppReset. It turns fax service callbacks
 * (timer status and reset-setting reasons) and app events (state change, system reset, home key,
 * job end, jobs state) into SmartAppCommand objects, which it passes to
 * mService.executeFunctionCommand. Alongside the inherited reset timer it runs two more timers of
 * its own, a fixed 30-second alert timer and a reset-alert timer set to the configured reset time.
 * These are started and stopped with the main timer on the main thread, and each raises a
 * SmartFaxEventId event when it fires. A login, logout, charge-unit or offline reset that arrives
 * while jobs are not idle is held in mPendingAuthResetParam and sent once a jobs-state event
 * reports IDLING. connect registers the fax listener and destroy removes it.
 */
package jp.co.velralio.advop.smartfax.application;

import android.os.Handler;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.AutoResetTimer;
import jp.co.velralio.advop.smartapp.application.AutoResetTimerEventListener;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceResetTimerStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * Holds the pending reset and the startup-reset flag across events, so a single instance must see
 * both the reset request and the later jobs-state event.
 */
public class SmartFaxReset extends SmartAppReset {
    private static final String TAG = "AP:FaxReset";

    //***********************************************
    // Fax Reset Reason
    //***********************************************
    private static final String OFFLINE_UP = "offline_up";
    /**
     * resetSetting maps both OFFLINE_UP and OFFLINE_SP to APP_RESET_OFFLINE, and it maps any other
     * non-null string not listed here to plain APP_RESET.
     */
    private static final String OFFLINE_SP = "offline_sp";
    private static final String ORIGINAL_REMOVED = "original_removed";
    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";
    private static final String CHARGE_UNIT_CHANGED = "charge_unit_changed";
    /**
     * Key under which the ResetReason is stored in a ParamSet; isResetable and pendingResetEvent
     * read the reason back through this same key.
     */
    private static final String RESET_REASON = "RESET_REASON";
    /**
     * For timerStopAppState, IDLE may restart the timer and these busy states stop it. A state in
     * neither set, or null, leaves the timer unchanged.
     */
    private static final EnumSet<FaxServiceState> APPSTATE_READY = EnumSet.of(
    		FaxServiceState.IDLE);
    private static final EnumSet<FaxServiceState> APPSTATE_BUSY = EnumSet.of(
    		FaxServiceState.PROCESSING,
    		FaxServiceState.MAINTENANCE,
    		FaxServiceState.STOPPED);
    /**
     * Job-end status messages that block the reset. One matching detail in either detail list is
     * enough to skip resetJobend.
     */
    private static Set<String> mNoInitStateMessages = new HashSet<String>(Arrays.asList(
    		"msg_fax_unknown1",
    		"msg_fax_scn_owner_err",
    		"msg_fax_scn_scan_err",
    		"msg_fax_scn_adfplt_err",
    		"msg_fax_scn_adf_err_lsize",
    		"msg_fax_scn_premap_err",
    		"msg_fax_faxadr_adrfull",
    		"msg_fax_faxadr_jobfull",
    		"msg_fax_scn_rsv_err",
    		"msg_fax_scn_scnrs_err",
    		"msg_fax_scn_fatal_err",
    		"msg_fax_scn_safful_err",
    		"msg_fax_cp_jobanddialres_cancel",
    		"msg_fax_cp_jobanddialres_connect_busy",
    		"msg_fax_cp_jobanddialres_tcr_full_err",
    		"msg_fax_coop_error_busy",
    		"msg_fax_coop_error_busy2",
    		"msg_fax_coop_connect_cancel",
    		"error.system_busy"
    		));
    /**
     * Compared with the keys of FaxResponseException.getErrors(), not with its values.
     */
    private static Set<String> mNoInitErrorMessages = new HashSet<String>(Arrays.asList(
    		"error.system_busy"
    		));

    private final SmartFaxService mService;
    private final FaxService mFaxService;

    /**
     * mAutoResetTimer is the same timer given to the superclass. The two alert timers are created
     * and owned here.
     */
    private final AutoResetTimer mAutoResetTimer;
    private final AutoResetTimer mAutoAlertTimer;
    private final AutoResetTimer mAutoResetAlertTimer;

    /**
     * 30000 ms is 30 seconds. It serves as the main timer's minimum interval and as the alert
     * timer's interval.
     */
    private static final long AUTO_ALERT_TIMER_MILLISEC = 30000;

    /**
     * Guards isStartupReset only. mPendingAuthResetParam is read and written without this lock.
     */
    private final Object mLock = new Object();
    private boolean isStartupReset = false;
    /**
     * Reset held back until jobs go idle; null means nothing is pending.
     */
    private ParamSet mPendingAuthResetParam = null;

    public SmartFaxReset(SmartAppService service, AutoResetTimer timer,FaxService faxService) {
        super(service, timer);
        timer.setMinIntervalTime(AUTO_ALERT_TIMER_MILLISEC);
        mService = (SmartFaxService)service;
        mFaxService = faxService;
        mAutoResetTimer = timer;

        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one.
        mAutoAlertTimer = new AutoResetTimer(new Handler());
        mAutoAlertTimer.addAutoResetTimerEventListener(createAutoAlertTimerListener());
        mAutoResetAlertTimer = new AutoResetTimer(new Handler());
        mAutoResetAlertTimer.addAutoResetTimerEventListener(createAutoResetAlertTimerListener());
    }

    public int getOperationState() {
        return mAutoResetTimer.getOperationState();
    }

    /**
     * FAXサービス登録.
     */
    @Override
    protected void connect() {
        Logger.i(TAG,"connect()");
        // After registration, the listener's resetTimer and resetSetting callbacks reach this
        // class until destroy removes it.
        mFaxService.addFaxServiceAttributeListener(mFaxServiceListener, false);
    }

    @Override
    protected long getAutoResetTime() {
        // The configured value is in seconds. The long cast binds before the multiply, so 60 gives
        // 60000 ms in long arithmetic.
        return (long)mService.getConfigurationDataHolder().getAutoResetTimer() * 1000;
    }


    /**
     * リソース開放.
     */
    @Override
    protected void destroy() {
        super.destroy();
        mFaxService.removeFaxServiceAttributeListener(mFaxServiceListener);
    }
    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        super.executeCommand(command);
    }
    @Override
    public void onReceiveEvent(GenericId eventId, ParamSet params) {
        // The base class handles the event first. The eventId is compared by reference, so at most
        // one branch below runs per event.
        super.onReceiveEvent(eventId, params);

        // 状態遷移（ターゲット状態変更時）
        if( eventId == SmartAppEventId.EVENT_CHANGE_APPSTATE ) {
            Logger.i(TAG,"EVENT_CHANGE_APPSTATE param:" + params);
            FaxServiceAttributeSet faxServiceAttributeSet = (FaxServiceAttributeSet)params.get("APP_STATE");
            if (faxServiceAttributeSet != null) {
            	FaxServiceState appState = (FaxServiceState)faxServiceAttributeSet.get(FaxServiceState.class);
            	// Order: raise or release the pending reset for the state, move the APP_BUSY timer
            	// reason, then check off-hook. If APP_STATE is absent, none of these run.
            	pendingResetProcessing(appState);
            	timerStopAppState(appState);
            	timerStopOffhook(faxServiceAttributeSet);
            }
        }
        // システムリセット通知（フォアグラウンド以外の時）
        if( eventId == SmartAppEventId.EVENT_SYSTEM_RESET ) {
        	if (mService != null) {
        		SmartAppOwner owner = mService.getAppOwner();
        		// A system reset is acted on only while the app is not in the foreground.
        		if( owner.getOwnerState() != SmartAppOwner.OwnerState.FOREGROUND ) {
        			Logger.i(TAG,"EVENT_SYSTEM_RESET param:" + params);
        			resetAppTransition();
        		}
        	}
        }
    	// ホームキーID
    	if( eventId == SmartAppEventId.EVENT_DISPLAY_HOME ) {
    		Logger.i(TAG,"EVENT_DISPLAY_HOME param:" + params);
    		if (mService != null) {
    			// resetAppTransition checks this setting again along with its job and line
    			// conditions.
    			if (mService.getConfigurationDataHolder().getFcncShiftModeClear()) {
    				resetAppTransition();
    			}
    		}
    	}

    	// ジョブ終了通知
    	boolean isExecuteResetJobEnd = true;
    	if ( eventId == SmartAppEventId.EVENT_NOTIFY_JOBEND ) {
    		Logger.i(TAG,"EVENT_NOTIFY_JOBEND param:" + params);

    		// メッセージからリセットするか判断
    		FaxJobAttributeSet jobList = (FaxJobAttributeSet)params.get("JOB_STATE");

    		GetJobStatusResponseBody.JobStatusDetails statusDetailList = null;
    		FaxStatusDetails faxStatusDetailList = null;
    		if (jobList != null) {
    			statusDetailList = (GetJobStatusResponseBody.JobStatusDetails)jobList.get(GetJobStatusResponseBody.JobStatusDetails.class);
    			faxStatusDetailList = (FaxStatusDetails)jobList.get(FaxStatusDetails.class);
    			// Fax status details are checked only when the status details pass. If jobList is
    			// null, both checks are skipped and the reset can still go ahead.
    			if (!isResetStatusMessage(statusDetailList)) {
    				Logger.d(TAG,"EVENT_NOTIFY_JOBEND statusDetails:" + statusDetailList.toString());
    				isExecuteResetJobEnd = false;
    			} else if (!isResetFaxStatusMessage(faxStatusDetailList)) {
    				Logger.d(TAG,"EVENT_NOTIFY_JOBEND faxStatusDetails:" + faxStatusDetailList.toString());
    				isExecuteResetJobEnd = false;
    			}
    		}

    		// エラーからリセットするか判断
            FaxException jobError = (FaxException)params.get("JOB_ERROR");
            // The error is checked only if the message checks still allow a reset.
            if (isExecuteResetJobEnd && jobError != null) {
            	if (!isResetJobError(jobError)) {
            		isExecuteResetJobEnd = false;
            	}
            }

            //手差しが選択されていた場合リセットをかけない。
    		if (isExecuteResetJobEnd && mService != null && mService.getJobSettingHolder().getSelectedJobMode().equals(JobMode.MANUAL_PRINT)) {
    			isExecuteResetJobEnd = false;
    		}

    		if (isExecuteResetJobEnd) {
    			resetJobend();
    		}
    	}

    	if ( eventId == SmartAppEventId.EVENT_NOTIFY_JOBSSTATE ) {
    		Logger.d(TAG,"EVENT_NOTIFY_JOBSSTATE");
    		// The JOB_EXEC timer reason is updated before any pending reset is sent.
    		updateTimerJobCtrl();

            // 保留中のリセットあれば発行
            if (mPendingAuthResetParam != null) {
            	SmartAppJobs.JobsState jobState = (SmartAppJobs.JobsState)params.get("STATE");
            	if (SmartAppJobs.JobsState.IDLING == jobState) {
            		Logger.i(TAG,"notifyPendingReset() at JobEnd :params:" + mPendingAuthResetParam.toString());
            		// The pending reset is issued straight to executeFunctionCommand rather than
            		// through notifyReset, so isResetable does not hold it again. It is then
            		// cleared so it is sent only once.
            		SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, mPendingAuthResetParam);
            		mService.executeFunctionCommand(this, command);
            		mPendingAuthResetParam = null;
            	}
            }
    	}
    }

    @Override
    protected void actPreNotifyReset(Set<ResetReason> reasons) {
    	synchronized(mLock) {
    		if (reasons.contains(ResetReason.APP_RESET_OFFLINE)) {
    			isStartupReset = true;
    			Logger.d(TAG,"isStartupReset:" + isStartupReset);
    		}
    	}
    }

    public boolean isStartupReset() {

    	synchronized(mLock) {
    		return isStartupReset;
    	}
    }
    /**
     * Resets the job settings once per offline reset. Later calls do nothing until
     * actPreNotifyReset sets the flag again.
     */
    void startupReset() {
    	synchronized(mLock) {
    		if (isStartupReset) {
    			mService.getJobSettingHolder().reset();
    			isStartupReset = false;
    			Logger.d(TAG,"isStartupReset:" + isStartupReset);
    		}
    	}
    }

    /**
     * SCAN_END is not one of the reasons isResetable can hold, so this reset is issued whenever it
     * is called.
     */
    void resetJobend() {
    	ParamSet params = new ParamSet();
		params.put(RESET_REASON, ResetReason.SCAN_END);
		notifyReset(params);
    }

    /**
     * Issues APP_TRANSITION only when jobs are IDLING, a tel line exists, isOnhookHandset is false
     * and FcncShiftModeClear is on. Otherwise nothing happens.
     */
    void resetAppTransition() {
    	// リセットするかチェックする
    	if (mService != null) {
        	SmartAppJobs.JobsState jobState = mService.getJobs().getJobsState();
    		SmartFaxTelLine telLine = mService.getFaxTelLine();
    		if (SmartAppJobs.JobsState.IDLING.equals(jobState)
					&& telLine != null && !SmartFaxTelLine.isOnhookHandset(mService)
					&& (mService.getConfigurationDataHolder().getFcncShiftModeClear())) {
    			Logger.d(TAG,"jobState=" + jobState.toString() + " line=" + telLine.getTelLineState().toString());
    			ParamSet params = new ParamSet();
    			params.put(RESET_REASON, ResetReason.APP_TRANSITION);
    			notifyReset(params);
			}
		}
	}

    /**
     * PROCESSING raises a pending reset. Any other state, null included, sends enable-reset. Both
     * use PendingReason.PROCESSING, so the same reason is raised and then released.
     */
    void pendingResetProcessing(FaxServiceState appState) {
    	if (FaxServiceState.PROCESSING.equals(appState)) {
			ParamSet params = new ParamSet();
			params.put("PENDING_REASON", PendingReason.PROCESSING);
	        notifyPendingReset(params);
    	} else {
			ParamSet params = new ParamSet();
			params.put("PENDING_REASON", PendingReason.PROCESSING);
	        notifyEnableReset(params);

    	}
    }

    /**
     * Only the off-hook case is handled here. Nothing is sent when the line is no longer off-hook.
     */
    void timerStopOffhook(FaxServiceAttributeSet faxServiceAttributeSet) {
    	if (isOffhook(faxServiceAttributeSet)) {
    		ParamSet params = new ParamSet();
    		params.put("RESET_STOP_REASON", ResetStopReason.RESET_TIMER_EVENT);
			notifyTimerNotCounting(params);
    	}
    }

    void timerStopAppState(FaxServiceState appState) {
    	if (APPSTATE_READY.contains(appState)) {
    		// getStopReason reports whether APP_BUSY is currently holding the timer, so IDLE
    		// restarts the timer only after a busy state stopped it.
    		if( mAutoResetTimer.getStopReason(ResetStopReason.APP_BUSY) ) {
        		startTimer(ResetStopReason.APP_BUSY);
            }
    	} else if (APPSTATE_BUSY.contains(appState)){
    		// Through the stopTimer override, APP_BUSY stops only the main timer, not the two
    		// alert timers.
    		stopTimer(ResetStopReason.APP_BUSY);
    	}
    }

    private void updateTimerJobCtrl() {
    	if (mService == null) {
    		Logger.e(TAG,"mService must not be null.");
    		return;
    	}

    	SmartFaxJobs jobs = (SmartFaxJobs)mService.getJobs();
    	if (jobs != null) {
    		// Idle jobs clear the JOB_EXEC stop reason; any other jobs state sets it.
    		if(jobs.getJobsState() == SmartAppJobs.JobsState.IDLING) {
    			// ジョブコントローラが待機状態の時
    			startTimer(ResetStopReason.JOB_EXEC);
    		} else {
    			// ジョブコントローラが待機状態以外の時
    			stopTimer(ResetStopReason.JOB_EXEC);
    		}
    	}
    }

	/**
	 * Returns false only when the reason is login, logout, charge-unit change or offline and jobs
	 * are not IDLING; that request is queued via pendingResetEvent. Null params or a null mService
	 * give true.
	 */
	private boolean isResetable(ParamSet resetParams) {
    	boolean result = true;
    	if (mService == null) {
    		Logger.e(TAG,"mService must not be null.");
    		return result;
    	}
    	SmartAppJobs jobs = mService.getJobs();
		if (resetParams != null) {
	        if( resetParams.get(RESET_REASON) == ResetReason.APP_RESET_LOGIN ||
	        		resetParams.get(RESET_REASON) == ResetReason.APP_RESET_LOGOUT ||
	        		resetParams.get(RESET_REASON) == ResetReason.APP_RESET_CHARGEUNIT_CHANGED ||
	        		resetParams.get(RESET_REASON) == ResetReason.APP_RESET_OFFLINE) {
	        	if(jobs.getJobsState() != SmartAppJobs.JobsState.IDLING) {
	        		Logger.i(TAG,"Don't notifyReset:" + resetParams.toString());
	    			pendingResetEvent(resetParams);
	    			result = false;
	        	}
	        }
		}
		return result;
	}
	private void pendingResetEvent(ParamSet resetParams) {
		if (resetParams == null) {
			Logger.e(TAG,"resetParams is null");
			return;
		}

		// A new request replaces the pending one unless the pending one is OFFLINE. Example:
		// pending LOGIN, then LOGOUT arrives, so LOGOUT is kept. Pending OFFLINE, then LOGIN
		// arrives, so OFFLINE is kept.
		if ((mPendingAuthResetParam == null) ||
			(mPendingAuthResetParam.get(RESET_REASON) != null
			&& mPendingAuthResetParam.get(RESET_REASON) != ResetReason.APP_RESET_OFFLINE)){
			mPendingAuthResetParam = resetParams;
		}
	}
	void notifyReset(ParamSet params) {
	    // A request that isResetable holds back is not sent now. It goes out later from the
	    // jobs-state branch of onReceiveEvent.
	    if (isResetable(params)) {
		    Logger.d(TAG, "notifyReset()"+"params:" + params.toString());
		    SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);
		    mService.executeFunctionCommand(this, command);
	    }
	}

	void notifyPendingReset(ParamSet params) {
	    SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_PENDING_RESET, params);
	    mService.executeFunctionCommand(this, command);
	}
	void notifyEnableReset(ParamSet params) {
		SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_ENABLE_RESET, params);
		mService.executeFunctionCommand(this, command);
	}
	void notifyTimerNotCounting(ParamSet params) {
		SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_TIMER_NOT_COUNTING, params);
        mService.executeFunctionCommand(this, command);
	}
	void notifyTimerCounting() {
		// Counting carries no parameters; only the not-counting command carries a stop reason.
		SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_TIMER_COUNTING, null);
        mService.executeFunctionCommand(this, command);
	}

	boolean isOffhook(FaxServiceAttributeSet faxServiceAttributeSet) {
		boolean result = false;
		// If the attribute set has no reasons entry, the result is false.
		FaxServiceStateReasons reasons = (FaxServiceStateReasons)faxServiceAttributeSet.get(FaxServiceStateReasons.class);
		if (reasons != null) {
			if (reasons.getReasons().contains(FaxServiceStateReason.OFFHOOK)) {
				result = true;
			}
		}
		return result;

	}
	/**
	 * 処理済メッセージデータからリセットするか判断
	 * @param statusDetailList
	 * @return リセットフラグ
	 */
    boolean isResetStatusMessage( GetJobStatusResponseBody.JobStatusDetails statusDetailList ) {
    	// A null list, null entries and no matches all leave this true, so the default is to
    	// reset.
    	boolean isResetMessage = true;
    	if( statusDetailList != null ) {
    		for( GetJobStatusResponseBody.JobStatusDetail statusDetail : statusDetailList ) {
    			if( statusDetail != null ) {
    				statusDetail.getMessage();
    				if( mNoInitStateMessages.contains( statusDetail.getMessage()) ) {
    					isResetMessage = false;
    					break;
    				}
    			}
    		}
    	}
    	return isResetMessage;
    }
    boolean isResetFaxStatusMessage( FaxStatusDetails statusDetailList ) {
    	// Same rule as isResetStatusMessage, applied to the fax SDK's status detail type.
    	boolean isResetMessage = true;
    	if( statusDetailList != null ) {
    		for( StatusDetail statusDetail : statusDetailList ) {
    			if( statusDetail != null ) {
    				statusDetail.getMessage();
    				if( mNoInitStateMessages.contains( statusDetail.getMessage()) ) {
    					isResetMessage = false;
    					break;
    				}
    			}
    		}
    	}
    	return isResetMessage;
    }
    /**
     * 処理済エラーからリセットするか判断
     * @param faxException
     * @return リセットフラグ
     */
    boolean isResetJobError(FaxException faxException) {
    	// Only a FaxResponseException with a non-null message has its error keys checked; any
    	// other exception allows the reset. Example: errors keyed "error.system_busy" give false.
    	boolean isResetMessage = true;
    	if (faxException.getMessage() != null) {
    		if (faxException instanceof FaxResponseException) {
    			FaxResponseException responseException = (FaxResponseException)faxException;
    			Map<String, String> errorList = responseException.getErrors();

    			for( String error : errorList.keySet()) {
    				if ( mNoInitErrorMessages.contains(error)) {
    					isResetMessage = false;
    					break;
    				}
    			}
    		}
    	}
    	return isResetMessage;
    }
    @Override
    public void onChangeOperationState(int newState) {
        ParamSet params = new ParamSet();
        // The new state goes out as an int under "OPERATION_STATE" for SmartFax listeners.
        params.putInt("OPERATION_STATE", newState);
        mService.notifyEvent(SmartFaxEventId.EVENT_CHANGE_OPERATION_STATE, params);
    }

    void resetTimer(String resetTimerStatus) {
		// Statuses are matched by their toString text. A string that is neither COUNTING nor
		// NOT_COUNTING does nothing.
		if (FaxServiceResetTimerStatus.COUNTING.toString().equals(resetTimerStatus)) {
			notifyTimerCounting();
		} else if (FaxServiceResetTimerStatus.NOT_COUNTING.toString().equals(resetTimerStatus)) {
			ParamSet params = new ParamSet();
			params.put("RESET_STOP_REASON", ResetStopReason.RESET_TIMER_EVENT);
			notifyTimerNotCounting(params);
		}
    }

    /*****************************************
     * FaxServiceAttributeListener
     *****************************************/
    private FaxServiceAttributeListener mFaxServiceListener = new FaxServiceAttributeListener() {
		@Override
		public void resetTimer(String resetTimerStatus) {
			// A null status is logged and ignored; otherwise it is mapped the same way as in
			// resetTimer.
			if (resetTimerStatus == null) {
				Logger.e(TAG, "resetTimerStatus is null.");
			} else {
	    		if (FaxServiceResetTimerStatus.COUNTING.toString().equals(resetTimerStatus)) {
	    			notifyTimerCounting();
	    		} else if (FaxServiceResetTimerStatus.NOT_COUNTING.toString().equals(resetTimerStatus)) {
	        		ParamSet params = new ParamSet();
	        		params.put("RESET_STOP_REASON", ResetStopReason.RESET_TIMER_EVENT);
	    			notifyTimerNotCounting(params);
	    		}
			}
		}
		@Override
		public void resetSetting(String reason) {
			// For a null reason the params stay empty, so no RESET_REASON is set and isResetable
			// lets the reset through.
			ParamSet params = new ParamSet();
			if (reason != null) {
				Logger.d(TAG,"resetSetting() reason=" + reason);
				if (ORIGINAL_REMOVED.equals(reason)) {
					params.put(RESET_REASON, ResetReason.APP_RESET_DF);
				} else if (OFFLINE_UP.equals(reason) || OFFLINE_SP.equals(reason)) {
					params.put(RESET_REASON, ResetReason.APP_RESET_OFFLINE);
		        } else if (LOGIN.equals(reason)) {
		        	params.put(RESET_REASON, ResetReason.APP_RESET_LOGIN);
		        } else if (LOGOUT.equals(reason)) {
		        	params.put(RESET_REASON, ResetReason.APP_RESET_LOGOUT);
		        } else if (CHARGE_UNIT_CHANGED.equals(reason)) {
		        	params.put(RESET_REASON, ResetReason.APP_RESET_CHARGEUNIT_CHANGED);
		        } else {
		        	Logger.d(TAG,"reason: " + reason + " -> RESET_REASON = APP_RESET");
		        	params.put(RESET_REASON, ResetReason.APP_RESET);
		        }
			}
	        // Every reason goes through notifyReset, so login, logout, charge-unit and offline
	        // resets can be deferred until jobs are idle.
	        notifyReset(params);
		}
    };

    private AutoResetTimerEventListener createAutoAlertTimerListener(){
    	AutoResetTimerEventListener listener = new AutoResetTimerEventListener() {
    	    // Fires EVENT_NOTIFY_AUTO_ALERT_TIMER with empty params when the 30-second alert timer
    	    // expires.
    	    public void onAutoResetTimer() {
    	    	mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_AUTO_ALERT_TIMER, new ParamSet());
    	    }
    	    @Override
    	    public void onChangeOperationState(int newState) {
    	        //do nothing
    	    }
    	};
    	return listener;
    }

    private AutoResetTimerEventListener createAutoResetAlertTimerListener(){
    	AutoResetTimerEventListener listener = new AutoResetTimerEventListener() {
    	    // Fires EVENT_NOTIFY_AUTO_RESET_ALERT_TIMER when the reset-alert timer reaches the
    	    // configured reset time.
    	    public void onAutoResetTimer() {
    	    	mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_AUTO_RESET_ALERT_TIMER, new ParamSet());
    	    }
    	    @Override
    	    public void onChangeOperationState(int newState) {
    	        //do nothing
    	    }
    	};
    	return listener;
    }


    @Override
    protected void initAutoResetTimer() {
    	// The base timer is set up first. The alert timers are then configured and started on the
    	// main thread, where their Handlers were created, and the app is told the timers started.
    	super.initAutoResetTimer();
    	mService.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAutoAlertTimer.setIntervalTime(AUTO_ALERT_TIMER_MILLISEC);
                mAutoAlertTimer.startTimer();
                mAutoResetAlertTimer.setIntervalTime(getAutoResetTime());
                mAutoResetAlertTimer.startTimer();
                SmartFax app = (SmartFax)mService.getApp();
                app.notifyStartTimer();
            }
        });
    }

    @Override
    public void startTimer(ResetStopReason reason) {
    	// The same reason is cleared on the main timer and, on the main thread, on both alert
    	// timers. The anonymous Runnable captures the effectively final parameter.
    	super.startTimer(reason);
    	mService.runOnMainThread(new Runnable() {
            @Override
            public void run() {
               	mAutoAlertTimer.startTimer(reason);
               	mAutoResetAlertTimer.startTimer(reason);
               	SmartFax app = (SmartFax)mService.getApp();
                app.notifyStartTimer();
            }
        });
    }

    @Override
    public void stopTimer(ResetStopReason reason) {
    	/*
    	 * アラート表示リセット停止理由の場合は未認証時のみタイマーを停止する
    	 */
    	AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
    	// Cases: DISPLAY_ALERT with a user code stops nothing. DISPLAY_ALERT without a user code,
    	// or APP_BUSY, stops only the main timer. Every other reason also stops both alert timers
    	// on the main thread.
    	if (!(ResetStopReason.DISPLAY_ALERT.equals(reason) && authSettingDataHolder.getUserCode() != null)) {
	    	super.stopTimer(reason);
	    	if (!(ResetStopReason.DISPLAY_ALERT.equals(reason) || ResetStopReason.APP_BUSY.equals(reason))) {
	            mService.runOnMainThread(new Runnable() {
	                @Override
	                public void run() {
	                    mAutoAlertTimer.stopTimer(reason);
	                    mAutoResetAlertTimer.stopTimer(reason);
	                }
	            });
	    	}
    	}
    }
}
