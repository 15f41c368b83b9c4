/*
 * Fax-specific job controller built on SmartAppJobs: it reads the current job's ID, attributes,
 * error and state through SmartFaxJob, and reads the device fax service state from the SmartFax
 * app's service attribute set. From these it decides which job to recover, whether a stopped job
 * is waiting for the next original, and how to classify state notifications from other processes.
 * When a confirm-message event carries one of the listed abort messages, it tells a
 * CheckStatusManager that the job has ended. The SmartFaxService and FaxService given at
 * construction are shared by every method, and the notify-launch flag is only stored here.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class SmartFaxJobs extends SmartAppJobs {
    private static final String TAG = "AP:FaxJobs";

    private final SmartFaxService mService;
    private final FaxService mFaxService;
    /**
     * Starts true, so the notify-launch flag is set until setNotifyLaunchFlag clears it; this
     * class only stores and returns the value.
     */
    private boolean mSendNotifyLaunchFlag = true;

    /**
     * Filled once by an instance initializer of an anonymous HashSet subclass; onReceiveEvent
     * looks up each confirmed message ID here, and any message outside this set does not trigger
     * the job-end notice.
     */
    private static final Set<FaxMessageId> JOB_ABORT_MSG = new HashSet<FaxMessageId>() {
        {
            add(FaxMessageId.MSG_FAX_SCN_JAM_TXCAN);
            add(FaxMessageId.MSG_FAX_SCN_JAM_DELALL);
            add(FaxMessageId.MSG_FAX_SCN_JAM_DELALL_STR);

            add(FaxMessageId.MSG_FAX_SCN_CLSN_ERR);

            add(FaxMessageId.MSG_FAX_SCN_COM_ERR);
            add(FaxMessageId.MSG_FAX_SCN_ERROR);

            add(FaxMessageId.MSG_FAX_COOP_ERROR_CONNECT);
            add(FaxMessageId.MSG_FAX_COOP_ERROR_CERT);
            add(FaxMessageId.MSG_FAX_COOP_ERROR_TRANSFER);
            add(FaxMessageId.MSG_FAX_COOP_ERROR_COMPO);
            add(FaxMessageId.MSG_FAX_COOP_ERROR_BUSY);
            add(FaxMessageId.MSG_FAX_COOP_ERROR_OTHER);
            add(FaxMessageId.MSG_FAX_COOP_ERROR_BUSY2);

            add(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY);
            add(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR);
        }
    };

    public SmartFaxJobs(SmartFaxService service, FaxService faxService) {
        super(service);
        mService = service;
        mFaxService = faxService;
    }

    // Job id of the current job, or null if there is none
    public String getJobId() {
        // createJob in this class only builds SmartFaxJob instances, which is what this cast
        // relies on; the three getters below follow the same pattern and return null when there is
        // no current job.
        SmartFaxJob smartFaxJob = (SmartFaxJob) getCurrentJob();
        return (smartFaxJob != null) ? smartFaxJob.getJobId() : null;
    }

    // Job attributes of the current job, or null if there is none
    public FaxJobAttributeSet getJobAttributeSet() {
        SmartFaxJob smartFaxJob = (SmartFaxJob) getCurrentJob();
        return (smartFaxJob != null) ? smartFaxJob.getJobAttributeSet() : null;
    }

    // Error of the current job, or null if there is none
    public FaxException getJobError() {
        SmartFaxJob smartFaxJob = (SmartFaxJob) getCurrentJob();
        return (smartFaxJob != null) ? smartFaxJob.getJobError() : null;
    }

    // Request attributes of the current job, or null if there is none
    public FaxRequestAttributeSet getRequestAttributeSet() {
        SmartFaxJob smartFaxJob = (SmartFaxJob) getCurrentJob();
        return (smartFaxJob != null) ? smartFaxJob.getRequestAttributeSet() : null;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void destroy() {
    }

    @Override
    public void setNotifyLaunchFlag(boolean sendFlag) {
        mSendNotifyLaunchFlag = sendFlag;
    }

    public boolean getNotifyLaunchFlag() {
        return mSendNotifyLaunchFlag;
    }

    @Override
    protected String getRecoveryJobId() {
        // getFaxState never returns null, so equals is always safe; only IDLE yields no recovery
        // job, while PROCESSING, STOPPED or UNKNOWN (for example when no service attribute set
        // exists yet) all ask the fax service for its last job ID.
        FaxServiceState state = getFaxState();
        return state.equals(FaxServiceState.IDLE) ? null : mFaxService.getLastJobId();
    }

    @Override
    protected SmartAppJob createJob() {
        SmartFaxJob job = new SmartFaxJob(mService);
        return job;
    }

    @Override
    public void executeCommand(SmartAppCommand newCommand) throws SmartAppCommand.CommandControlException {
        super.executeCommand(newCommand);
    }

    FaxServiceState getFaxState() {
        // The app held by the service is cast to SmartFax to reach its cached service attribute
        // set.
        SmartFax smartFax = (SmartFax) mService.getApp();

        FaxServiceAttributeSet serviceSet = smartFax.getServiceAttributeSet();
        FaxServiceState state;
        // A missing attribute set and a set without a FaxServiceState entry both map to UNKNOWN,
        // so callers always get a non-null state.
        if (serviceSet == null) {
            state = FaxServiceState.UNKNOWN;
        } else {
            state = (FaxServiceState) serviceSet.get(FaxServiceState.class);
            if (state == null) {
                state = FaxServiceState.UNKNOWN;
            }
        }
        return state;
    }

    /**
     * Checks whether the current job is stopped waiting for the next original.
     * @return true if it is
     */
    @Override
    public boolean isJobStopNextOriginalAndContinue() {
        FaxJobAttributeSet jobSet = getJobAttributeSet();
        if (jobSet == null) {
            return false;
        }

        boolean isWaitNextOriginal = false;
        FaxJobState state = (FaxJobState) jobSet.get(FaxJobState.class);
        // Calling equals on the constant tolerates a null state; the reasons are checked only
        // while processing is stopped, so a PROCESSING job that carries
        // WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE still yields false.
        if (FaxJobState.PROCESSING_STOPPED.equals(state)) {
            FaxJobStateReasons reasons = (FaxJobStateReasons) jobSet.get(FaxJobStateReasons.class);
            if (reasons != null) {
                Set<FaxJobStateReason> reasonset = reasons.getReasons();
                // Either reason counts as waiting: a stopped job with CANNOT_DETECT_ORIGINAL_SIZE
                // returns true just as one with WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE does.
                if (reasonset.contains(FaxJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE)) {
                    isWaitNextOriginal = true;
                } else if (reasonset.contains(FaxJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE)) {
                    isWaitNextOriginal = true;
                }
            }
        }
        return isWaitNextOriginal;
    }

    /**
     * Gets the state of the current job.
     * @return the job state, or null if there is no current job
     */
    public FaxJobState getFaxJobState() {
        FaxJobAttributeSet jobSet = getJobAttributeSet();
        // Null covers both cases, no current job and a job whose attribute set lacks a FaxJobState
        // entry.
        return (jobSet != null) ? (FaxJobState) jobSet.get(FaxJobState.class) : null;
    }

    /**
     * Checks whether the current job's state reasons contain the given reason.
     * @param filter reason to look for
     * @return true if it is contained, otherwise false
     */
    public boolean containsJobStateReason(FaxJobStateReason filter) {
        boolean isExists = false;
        FaxJobAttributeSet jobSet = getJobAttributeSet();
        // With no current job or no reasons attribute, the result stays false whatever the filter
        // is.
        if (jobSet != null) {
            FaxJobStateReasons reasons = (FaxJobStateReasons) jobSet.get(FaxJobStateReasons.class);
            if (reasons != null) {
                Set<FaxJobStateReason> reasonset = reasons.getReasons();
                isExists = reasonset.contains(filter);
            }
        }
        return isExists;
    }

    /**
     * Sends the given command for all jobs to the fax service.
     */
    @Override
    protected boolean controlAllJob(SmartAppCmdId.AllJobCommand allJobId)
            throws InvalidResponseException {
        // The current job ID is passed as is, so it is null when there is no current job; the
        // service's boolean result is returned unchanged.
        boolean retResult = mFaxService.postPrintJobSuspended(allJobId, getJobId());
        return retResult;
    }

    @Override
    public void onReceiveEvent(GenericId eventId, ParamSet parameter) {
        // The base class handles the event first, and the abort check below only adds to that
        // handling.
        super.onReceiveEvent(eventId, parameter);
        if (eventId == SmartFaxEventId.EVENT_CONFIRM_MSG) {
            // The message ID travels in the parameter set under the key MSG_ID and is cast to
            // FaxMessageId; a null or unlisted ID is ignored.
            FaxMessageId msgId = (FaxMessageId) parameter.get("MSG_ID");
            if (msgId != null && JOB_ABORT_MSG.contains(msgId)) {
                SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
                // A new manager is built for each matching event from the current application
                // object.
                CheckStatusManager checkStMgr = new CheckStatusManager(app);
                checkStMgr.notifyConfirmJobEnd();
            }
        }
    }

    @Override
    protected OtherProcessEvent getOtherProcessEvent(ParamSet parameter) {
        // The current and previous service states arrive under NOTIFY_APP_STATE and
        // PRE_NOTIFY_APP_STATE, and this controller's own state arrives under JOBCTRL_STATE.
        boolean isCurUseFax = isProcessing((FaxServiceAttributeSet) parameter
                .get("NOTIFY_APP_STATE"));
        boolean isPreUseFax = isProcessing((FaxServiceAttributeSet) parameter
                .get("PRE_NOTIFY_APP_STATE"));
        JobsState myJobsState = (JobsState) parameter.get("JOBCTRL_STATE");

        // While this controller is RUNNING, OWNER wins over the fax-state comparison unless a
        // current job exists and is already ENDING; in that case the decision falls through to the
        // comparison below.
        if (myJobsState == JobsState.RUNNING) {
            SmartAppJob job = getCurrentJob();
            if (job == null || job.getJobState() != SmartAppJob.JobState.ENDING) {
                return OtherProcessEvent.OWNER;
            }
        }

        // Outcomes are: previous false and current true gives CHANGED_OTHER, both true gives
        // OTHER, and current false gives NONE whatever the previous state was.
        if (!isPreUseFax && isCurUseFax) {
            return OtherProcessEvent.CHANGED_OTHER;
        } else if (isPreUseFax && isCurUseFax) {
            return OtherProcessEvent.OTHER;
        } else {
            return OtherProcessEvent.NONE;
        }
    }

    private static boolean isProcessing(FaxServiceAttributeSet faxServiceSet) {
        boolean result = false;
        if (faxServiceSet != null) {
            FaxServiceState faxState = (FaxServiceState) faxServiceSet.get(FaxServiceState.class);
            // STOPPED counts as in use as well as PROCESSING, while a null set or any other state
            // counts as not in use.
            result = (faxState == FaxServiceState.PROCESSING) || (faxState == FaxServiceState.STOPPED);
        }
        return result;
    }
}
