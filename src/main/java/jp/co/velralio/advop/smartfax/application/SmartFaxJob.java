/*
 * Drives one fax job through the SDK FaxJob object and reports its progress to the owning
 * SmartFaxService as events. The constructor registers a job listener and an attribute listener,
 * and destroy removes them. A start or recovery goes through execJobStart, which builds request
 * attributes from the service's setting holders via apply and then sends a new job or restarts an
 * existing one. On success it records the job id, which every later event and request failure
 * carries. Continue, end and cancel pass the user code to FaxJob, and their failures become error
 * or ending events. Listener callbacks forward job state to the service and to CheckStatusManager,
 * and they keep the latest job attributes in shared references.
 */
package jp.co.velralio.advop.smartfax.application;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.fax.FaxJob;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAuthorizedException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobListener;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;

/**
 * 
 * ファクスジョブ状態のハンドリング.
 * 
 * 
 */
public class SmartFaxJob extends SmartAppJob {

    /**
     * Log tag shared by the Logger.i and android Log.i calls in this class.
     */
    private static final String TAG = "AP:FaxJob";

    /**
     * データとイベント発行のタイプマッピングの不表示定義
     */
    public static final int TYPE_NOT_DISPLAY = -1;

    /**
     * データとイベント発行のタイプマッピングの前回設定定義
     */
    public static final int TYPE_PREVIOUS = 0;

    /**
     * データとイベント発行のタイプマッピングのスキャン・イメージ送信定義
     */
    public static final int TYPE_SCAN_AND_SEND = 1;

    /**
     * データとイベント発行のタイプマッピングのスキャンのみ定義
     */
    public static final int TYPE_SCAN_ONLY = 2;

    /**
     * データとイベント発行のタイプマッピングの送信のみ定義
     */
    public static final int TYPE_SEND_ONLY = 3;

    /**
     * Request attributes of the most recent start. execJobStart replaces them with a fresh set,
     * and requestJobContinue and getRequestAttributeSet read them later.
     */
    private FaxRequestAttributeSet mRequestAttributes;

    private final SmartFaxService mService;
    private final FaxJob mFaxJob;
    private final FaxJobListenerImpl mFaxJobListener;
    private final FaxJobAttributeListenerImpl mFaxJobAttrListener;

    /**
     * Stays null until a send or restart returns true, then holds FaxJob's current job id. It is
     * the JOBID put into every event parameter, so events raised before a successful start carry
     * null.
     */
    private String mJobId;
    /**
     * Latest attribute set pushed by FaxJobAttributeListenerImpl and read by getJobAttributeSet.
     * It is null until the first update, or when an update carries none.
     */
    private AtomicReference<FaxJobAttributeSet> mJobAttributeSet
            = new AtomicReference<FaxJobAttributeSet>();
    /**
     * Last failure from a start, continue or end request, and confirmError clears it.
     * doRequestError never stores a 404 response here, and cancel failures also skip it.
     */
    private AtomicReference<FaxException> mJobException = new AtomicReference<FaxException>();

    public SmartFaxJob(SmartFaxService serviceApp) {
        super(serviceApp);
        mService = serviceApp;

        mFaxJob = new FaxJob();
        mFaxJobListener = new FaxJobListenerImpl();
        mFaxJobAttrListener = new FaxJobAttributeListenerImpl();

        mRequestAttributes = new HashFaxRequestAttributeSet();
        mJobId = null;

        // Listeners are registered only here and removed in destroy, and nothing re-adds them, so
        // after destroy or truncate this instance gets no job events.
        mFaxJob.addFaxJobAttributeListener(mFaxJobAttrListener);
        mFaxJob.addFaxJobListener(mFaxJobListener);
    }

    public FaxJobAttributeSet getJobAttributeSet() {
        return mJobAttributeSet.get();
    }

    public FaxException getJobError() {
        return mJobException.get();
    }

    @Override
    public void truncate() {
        // Listeners are detached before the SDK job is truncated, so no callback reaches this
        // object during or after the truncate.
        destroy();
        mFaxJob.truncate();
    }

    public FaxRequestAttributeSet getRequestAttributeSet() {
        // Returns a newly built set made from the current request attributes, so callers never
        // receive the field's own object.
        return new HashFaxRequestAttributeSet(mRequestAttributes);
    }

    @Override
    protected void destroy() {
        Logger.i(TAG, "destroy()");
        mFaxJob.removeFaxJobListener(mFaxJobListener);
        mFaxJob.removeFaxJobAttributeListener(mFaxJobAttrListener);
    }

    @Override
    protected String getJobId() {
        return mJobId;
    }

    @Override
    protected boolean requestJobStart() {
        Logger.i(TAG, "requestJobStart.");
        return requestJobExec(null);
    }

    @Override
    protected void requestJobRecovery(String jobId) {
        Logger.i(TAG, "requestJobRecovery.");
        requestJobExec(jobId);
    }

    private boolean requestJobExec(String jobId) {
    	return execJobStart(jobId);
    }

	@Override
    protected void requestJobCancel() {
        Logger.i(TAG, "requestJobCancel()");
        if (mFaxJob == null) {
            Logger.i(TAG, "mFaxJob == null");
        } else {
            try {
                AuthSettingDataHolder authDataHolder = mService.getAuthSettingDataHolder();
                Logger.i(TAG, "job cancel requesting...");
                boolean result = mFaxJob.cancelFaxJob(authDataHolder.getUserCode());
                Log.i(TAG, "job cancel requested. result=" + result);
            } catch (FaxException fe) {
                ParamSet param = new ParamSet();
                param.put("JOBID", mJobId);
                param.put("JOB_ERROR", fe);
                mService.notifyEvent(LocalEventId.NOTIFY_JOB_ENDING, param);
            }
        }
    }

    @Override
    protected void requestJobContinue() {
        Logger.i(TAG, "requestJobContinue()");
        FaxRequestAttributeSet attrs = new HashFaxRequestAttributeSet();
        // attrs starts empty and the job setting holder fills it from the attributes of the last
        // start; only this derived set goes with the continue request.
        mService.getJobSettingHolder().changeRequestAttributeSet(mRequestAttributes, attrs);
        try {
            AuthSettingDataHolder authDataHolder = mService.getAuthSettingDataHolder();
            Logger.i(TAG, "job continue requesting...");
            boolean result = mFaxJob.continueFaxJob(attrs, authDataHolder.getUserCode());
            Logger.i(TAG, "job continue requested. result=" + result);
        } catch (FaxException e) {
            Logger.i(TAG, "job continue failed. cancel job.");
            doRequestError(e);
        }
    }

    @Override
    protected void requestJobEnd() {
        Logger.i(TAG, "requestJobEnd()");
        try {
            AuthSettingDataHolder authDataHolder = mService.getAuthSettingDataHolder();
            Logger.i(TAG, "job end requesting...");
            boolean result = mFaxJob.endFaxJob(authDataHolder.getUserCode());
            Logger.i(TAG, "job end requested. result=" + result);
        } catch (FaxException e) {
            Logger.i(TAG, "job end failed. cancel job.");
            doRequestError(e);
        }
    }

    @Override
    protected void notifyUserAction(SmartAppCommand commandObj) {
        Logger.i(TAG, "notifyUserAction");
        ParamSet result = commandObj.getResults();
        boolean bRes = false;
        if (null != mFaxJob) {
            ParamSet param = commandObj.getParams();
            String message = param.getString("USER_ACTION_MESSAGE", null);
            String action = param.getString("USER_ACTION", null);
            bRes = mFaxJob.notifyUserAction(message, action);
        }
        result.putBoolean("RESULT", bRes);
    }

    @Override
    protected void confirmError() {
        mJobException.set(null);
    }

    /**
     * Example: a FaxResponseException with status 404 returns at once, with no event and no stored
     * error. Any other status, or any other exception type, is stored and published as
     * EVENT_NOTIFY_JOBERROR with the current job id.
     */
    private void doRequestError(FaxException e) {

        if (e instanceof FaxResponseException) {
            FaxResponseException re = (FaxResponseException) e;
            if (re.getStatusCode() == 404) {
                return;
            }
        }

        mJobException.set(e);
        ParamSet param = new ParamSet();

        param.put("JOBID", mJobId);
        param.put("JOB_ERROR", e);

        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBERROR, param);
    }

    @Override
    protected void notifyJobEnd(ParamSet param) {
        mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBEND, param);
        FaxDestinationSettingDataHolder destinationSettingDataHolder = mService
                .getDestinationSettingHolder();
        // Clears the running-job destination count that execJobStart sets just before it sends the
        // request.
        destinationSettingDataHolder.setDestinationCountRunningJob(null);
    }

    private boolean execJobStart(String jobId) {

        Logger.i(TAG, "execJobStart()");

        boolean retC = true;
        boolean bResult = false;
        // Each start discards the previous request attributes, so continue and the getter see only
        // this job's settings.
        mRequestAttributes = new HashFaxRequestAttributeSet();
        mRequestAttributes.add(new JobStoppedTimeoutPeriod());

        FaxDestinationSettingDataHolder destHolder = mService.getDestinationSettingHolder();
        // Snapshot of the destination count taken before the request; notifyJobEnd resets it to
        // null.
        destHolder.setDestinationCountRunningJob(destHolder.getDestinationNum());

        // apply fills mRequestAttributes in place, and the restart branch below builds it the same
        // way even though restart is not given it.
        apply(mRequestAttributes);

        try {
            Log.i(TAG, "job start requesting...");
            AuthSettingDataHolder authDataHolder = mService.getAuthSettingDataHolder();

            SmartFaxTelLine line = mService.getFaxTelLine();
            // A null id means a new transmission on the service's current telephone line;
            // otherwise the existing job is restarted by id with only the user code.
            if (jobId == null) {
                bResult = mFaxJob.send(mRequestAttributes, authDataHolder.getUserCode(),
                        line.getDialId());
            } else {
                bResult = mFaxJob.restart(authDataHolder.getUserCode(), jobId);
            }
            Log.i(TAG, "job start requested. result=" + bResult);
        } catch (FaxException fe) {
            // bResult stays false here, so after these events the method returns false and records
            // no job id.
            Log.i(TAG, "job start failed.");

            mJobException.set(fe);

            ParamSet param = new ParamSet();
            param.put("JOBID", mJobId);
            param.put("JOB_ERROR", fe);

            // The auth restriction event, when one applies, is raised before the ending event.
            checkRestrictPanelInfo(fe);

            mService.notifyEvent(LocalEventId.NOTIFY_JOB_ENDING, param);
        }

        if (bResult == false) {
            retC = false;
        } else {
            // The job id is read only after a successful request, so later events and failures
            // refer to this job.
            mJobId = mFaxJob.getCurrentJobId();

            mService.notifyEvent(LocalEventId.NOTIFY_JOB_RUNNING, null);

            // 集計処理
            SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
            // The app counter grows by one for each successful send or restart.
            app.notifyAppCounter(1);
        }
        return retC;
    }

    /**
     * Chooses among three cases. MANUAL_PRINT or SCAN_AND_STORE_BOX apply only the job settings,
     * with no destinations. Otherwise an on-hook handset selects applyOnhook, and anything else
     * selects applyNormal. Every case ends with a JobStoppedTimeoutPeriod added.
     */
    void apply(FaxRequestAttributeSet attrs) {
        FaxJobSettingDataHolder jobSettingHolder = mService
                .getJobSettingHolder();
        JobMode jobMode = jobSettingHolder.getSelectedJobMode();

        if (JobMode.MANUAL_PRINT.equals(jobMode)
                || JobMode.SCAN_AND_STORE_BOX.equals(jobMode)) {
            jobSettingHolder.applyToRequestAttributeSet(attrs);
        } else if (SmartFaxTelLine.isOnhookHandset(mService)) {
            applyOnhook(attrs);
        } else {
            applyNormal(attrs);
        }

        attrs.add(new JobStoppedTimeoutPeriod());
    }

    /**
     * Job settings are written first, then destinations, and the job mode added is SCAN_AND_SEND
     * whatever mode the holder has selected.
     */
    void applyNormal(FaxRequestAttributeSet attrs) {
        FaxJobSettingDataHolder jobSettingHolder = mService
                .getJobSettingHolder();
        FaxDestinationSettingDataHolder destinationSettingHolder = mService
                .getDestinationSettingHolder();
        jobSettingHolder.applyToRequestAttributeSet(attrs);
        destinationSettingHolder.applyToRequestAttributeSet(attrs);
        attrs.add(JobMode.SCAN_AND_SEND);
    }

    /**
     * Differs from applyNormal by setting MANUAL_TRANSMISSION on the fax setting holder before it
     * writes its attributes, and by removing EmailSetting after all holders have written. The
     * selection change stays on the holder after this call returns.
     */
    void applyOnhook(FaxRequestAttributeSet attrs) {
        FaxJobSettingDataHolder jobSettingHolder = mService
                .getJobSettingHolder();
        jobSettingHolder.applyToRequestAttributeSet(attrs);

        FaxSettingDataHolder faxSettingHolder = mService
                .getFaxSettingDataHolder();
        faxSettingHolder
                .setSelectedScanAndSend(ScanAndSend.MANUAL_TRANSMISSION);
        faxSettingHolder.applyToRequestAttributeSet(attrs);

        FaxDestinationSettingDataHolder destinationSettingHolder = mService
                .getDestinationSettingHolder();
        destinationSettingHolder.applyToRequestAttributeSet(attrs);

        attrs.remove(EmailSetting.class);
        attrs.add(JobMode.SCAN_AND_SEND);
    }

    /**
     * The canceled, completed and aborted callbacks raise NOTIFY_JOB_ENDING with the event's
     * attributes before the common state notification. The processing, pending and stopped
     * callbacks send only the state notification.
     */
    class FaxJobListenerImpl implements FaxJobListener {

        @Override
        public void jobCanceled(FaxJobEvent jobEvent) {
            Log.i(TAG, "jobCanceled()");

            FaxJobAttributeSet jobStateSet = jobEvent.getAttributes();
            ParamSet paramJobEnding = new ParamSet();
            paramJobEnding.put("JOBID", mJobId);
            paramJobEnding.put("JOB_STATE", jobStateSet);

            mService.notifyEvent(LocalEventId.NOTIFY_JOB_ENDING, paramJobEnding);
            notifyJobStateEvent(mJobId, jobEvent);
        }

        @Override
        public void jobCompleted(FaxJobEvent jobEvent) {
            Log.i(TAG, "jobCompleted()");

            FaxJobAttributeSet jobStateSet = jobEvent.getAttributes();
            ParamSet paramJobEnding = new ParamSet();
            paramJobEnding.put("JOBID", mJobId);
            paramJobEnding.put("JOB_STATE", jobStateSet);

            mService.notifyEvent(LocalEventId.NOTIFY_JOB_ENDING, paramJobEnding);
            notifyJobStateEvent(mJobId, jobEvent);
        }

        @Override
        public void jobAborted(FaxJobEvent jobEvent) {
            Log.i(TAG, "jobAborted()");

            FaxJobAttributeSet jobStateSet = jobEvent.getAttributes();
            ParamSet paramJobEnding = new ParamSet();
            paramJobEnding.put("JOBID", mJobId);
            paramJobEnding.put("JOB_STATE", jobStateSet);

            mService.notifyEvent(LocalEventId.NOTIFY_JOB_ENDING, paramJobEnding);
            notifyJobStateEvent(mJobId, jobEvent);
        }

        @Override
        public void jobProcessing(FaxJobEvent jobEvent) {
            Log.i(TAG, "jobProcessing()");

            notifyJobStateEvent(mJobId, jobEvent);

        }

        @Override
        public void jobPending(FaxJobEvent jobEvent) {
            Logger.i(TAG, "jobPending()");
            notifyJobStateEvent(mJobId, jobEvent);
        }

        @Override
        public void jobProcessingStop(FaxJobEvent jobEvent) {
            Logger.i(TAG, "jobProcessingStop()");
            notifyJobStateEvent(mJobId, jobEvent);
        }

        /**
         * The JOBID value comes from the mJobId field. Each event also creates a new
         * CheckStatusManager for the application and hands it the event's attributes.
         */
        private void notifyJobStateEvent(String jobId,
                                         FaxJobEvent jobEvent) {
            Logger.i(TAG, "notifyJobStateEvent()");

            ParamSet param = new ParamSet();

            param.put("JOBID", mJobId);
            param.put("JOB_STATE", jobEvent.getAttributes());

            mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTATE, param);

            SmartFaxApplication app = (SmartFaxApplication) mService
                    .getApplication();
            CheckStatusManager checkStMgr = new CheckStatusManager(app);
            checkStMgr.notifyStatusByJobEvent(jobEvent.getAttributes());
        }
    }

    /**
     * Each update overwrites the stored attribute set, even with null. When the update carries a
     * FaxJobSetting, its values go to the job setting holder through updateSettingData.
     */
    class FaxJobAttributeListenerImpl implements FaxJobAttributeListener {

        @Override
        public void updateAttributes(FaxJobAttributeEvent attributesEvent) {
            FaxJobAttributeSet attrs = attributesEvent.getUpdateAttributes();
            mJobAttributeSet.set(attrs);

            if (attrs != null) {
                FaxJobSetting faxJobSetting = (FaxJobSetting) attrs.get(FaxJobSetting.class);
                if (faxJobSetting != null) {
                    mService.getJobSettingHolder()
                            .updateSettingData(faxJobSetting.getValues());
                }
            }
        }
    }
    
    /**
     * Acts only on a FaxAuthorizedException that carries a restriction panel id. It builds an
     * AuthRestriction with login denied and that panel id, nests it under APPAUTH_RESULT with
     * IS_CLEAR_PANEL_INFO set to true, and raises the restriction event. Any other exception is
     * ignored.
     */
    void checkRestrictPanelInfo(FaxException fe) {
        if (fe instanceof FaxAuthorizedException) {
            FaxAuthorizedException re = (FaxAuthorizedException) fe;
            if (re.getRestrictionPanelId() != null) {

                ParamSet param = new ParamSet();
                ParamSet param_result = new ParamSet();
                AuthRestriction restrict = new AuthRestriction();
                param_result.put("FAX_AUTH_RESTRICTION", restrict);
                restrict.setLoginPermission(false);
                restrict.setRestrictionPanelId(re.getRestrictionPanelId());
                param.put("APPAUTH_RESULT", param_result);
                param.put("IS_CLEAR_PANEL_INFO", true);
                mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_AUTH_RESTRICTION, param);
            }
        }
        
    }
    
}
