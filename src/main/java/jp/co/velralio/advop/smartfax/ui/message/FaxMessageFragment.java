/*
 * Chooses which fax status message the screen shows, and builds on-demand dialogs, from job
 * errors, job state, app service state and UI events. UI events reach receivers held in three enum
 * maps. The change-state and update-display receivers call doMessageCreate, which turns the
 * operation state into a LocalEvent and then runs createMessage through a fixed priority of
 * message sources. Every message passes through the LocalState constant in mState: BACKGROUND
 * parks it in mPendingMessage, and the visible states show it with display mode 0, 1 or 2.
 * mCurrentMessage, mPendingMessage, the remaining two-line message and the list of kept countdown
 * messages are shared by all these paths.
 */
package jp.co.velralio.advop.smartfax.ui.message;

import static jp.co.velralio.advop.smartfax.ui.message.FaxMessageId.*;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogExecuteFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFeedbackFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxReset;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.auth.AuthBlueDialogFragment;
import jp.co.velralio.advop.smartfax.ui.common.BlueDialogCheckBoxFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAuthorizedException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;

/**
 * Extends SmartAppFragment and overrides its getActions and getActionReceiver hooks to name the UI
 * events it handles and the receiver for each. getUIManager is its route to the app service, the
 * jobs and the activity-wide event bus.
 */
public class FaxMessageFragment extends SmartAppFragment {
    private static final String TAG = "FMsgFrg";
    /**
     * Key read from FaxResponseException.getErrors(). If its value equals
     * MESSAGE_PRINT_JOB_SUSPEND, the print-job-suspend message is chosen. Any other non-null value
     * chooses the generic busy message.
     */
    private static final String MESSAGEID_ERROR_SYSTEM_BUSY = "error.system_busy";
    private static final String MESSAGE_PRINT_JOB_SUSPEND = "print_job_suspend";
    /**
     * Error key that, together with status code 400 and no recognised detail message, makes
     * jobResponseErrorMessege return false without showing anything.
     */
    private static final String MESSAGEID_ERROR_CANNOT_ACCEPT_NOW = "error.cannot_accept_now";
    /**
     * Delay in milliseconds before a wait-for-job-stop message is shown. A final job-stop message
     * that becomes current within these 500 ms keeps the wait message off the screen.
     */
    private static final long WAIT_STOP_DISP_DELAY_TIME = 500;
    /**
     * Milliseconds between closing the white-page-detect dialog during PROCESSING and the
     * UIEVENT_UPDATE_DISPLAY that re-evaluates the message.
     */
    private static final long POST_DELAYED_TIME_OF_UPDATE_DISPLAY_ON_WHITE_DITECT = 1000;

    /**
     * Job-stop messages with two roles. If the app service status details contain one,
     * createMessage prefers the app state message over the job state message. If one replaces a
     * NEXT_WAIT or UNKNOWN2 countdown, canMessageDestory keeps that countdown alive instead of
     * destroying it.
     */
    private static final List<FaxMessageId> mPreferentialAppMessageIds = Arrays.asList(
            MSG_FAX_JOBSTOP_WAIT_SCAN_NOT_STOP,
            MSG_FAX_JOBSTOP_WAIT_SCAN_STOP,
            MSG_FAX_JOBSTOP_WAIT_MANUPRT,
            MSG_FAX_JOBSTOP_SCAN_NOT_STOP,
            MSG_FAX_JOBSTOP_SCAN_STOP,
            MSG_FAX_JOBSTOP_MANUPRT,
            MSG_FAX_JOBSTOP_NOMAL,
            MSG_FAX_JOBSTOP_TXWAIT);
    /**
     * Wait variants that showDelayJobStopWait shows only after WAIT_STOP_DISP_DELAY_TIME. The
     * field is package-private because the nested LocalState enum reads it.
     */
    static final List<FaxMessageId> mWaitJobStopMessageIds = Arrays.asList(
            MSG_FAX_JOBSTOP_WAIT,
            MSG_FAX_JOBSTOP_WAIT_SCAN_NOT_STOP,
            MSG_FAX_JOBSTOP_WAIT_SCAN_STOP,
            MSG_FAX_JOBSTOP_WAIT_MANUPRT);
    /**
     * Final job-stop messages. If one of these is current when a delayed wait message's timer
     * fires, the wait message is not shown.
     */
    static final List<FaxMessageId> mJobStopMessageIds = Arrays.asList(
            MSG_FAX_JOBSTOP_SCAN_NOT_STOP,
            MSG_FAX_JOBSTOP_SCAN_STOP,
            MSG_FAX_JOBSTOP_MANUPRT,
            MSG_FAX_JOBSTOP_NOMAL,
            MSG_FAX_JOBSTOP_TXWAIT);

    /**
     * Link (coop) error and connection messages. createAppStateMessage does not show these while
     * isLoaded() is false, and moves on to lower slots.
     */
    private static final List<FaxMessageId> mLinkErrorMessagaIds = Arrays.asList(
            MSG_FAX_COOP_NOTUSE_USERCODE,
            MSG_FAX_COOP_NOTUSE_EXTERNAL,
            MSG_FAX_COOP_NOTUSE_NETWORK,
            MSG_FAX_COOP_NOTUSE_UNKNOWN,
            MSG_FAX_COOP_NOTUSE_HDDERR,
            MSG_FAX_COOP_NOTUSE_WAIT,
            MSG_FAX_COOP_CONNECT_EXECUTE,
            MSG_FAX_COOP_CONNECT_CANCEL,
            MSG_FAX_COOP_ERROR_CONNECT,
            MSG_FAX_COOP_ERROR_CERT,
            MSG_FAX_COOP_ERROR_TRANSFER,
            MSG_FAX_COOP_ERROR_COMPO,
            MSG_FAX_COOP_ERROR_BUSY,
            MSG_FAX_COOP_ERROR_OTHER,
            MSG_FAX_COOP_ERROR_BUSY2,
            MSG_FAX_COOP_ALERT_POFFDET,
            MSG_FAX_CP_JOBANDDIALRES_CANCEL,
            MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY,
            MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR);

    /**
     * Remaining two-line messages. createFaxJobStatusDetailMessage keeps one found in slot 1 so it
     * can be shown after the job end is confirmed. While one of them is current,
     * createAppStateMessage leaves the screen unchanged.
     */
    private static final List<FaxMessageId> mRemainJopMessageIds = Arrays.asList(
            MSG_FAX_SAVE_TX,
            MSG_FAX_ERASE_TX,
            MSG_FAX_TRANS_EXE,
            MSG_FAX_TRANS_CAN);
    /**
     * Factory that every LocalState.showMessage asks for message objects by id. It is created in
     * onCreate and destroyed and nulled in onDestroy.
     */
    MessageCreator mCreator;
    /**
     * Current state of the display state machine, replaced only through procEvent. It starts as
     * BACKGROUND until the first ON_START.
     */
    LocalState mState = LocalState.BACKGROUND;
    /**
     * Message object placed on screen by the last show(). getCurrentMessage reads it only when
     * mPendingMessage is null.
     */
    MessageCreator.MessageObject mCurrentMessage;
    /**
     * Message created while in BACKGROUND and waiting to be shown. The entry of FOREGROUND,
     * NOT_USED or NOT_USED_MORE shows it and then sets this field to null.
     */
    MessageCreator.MessageObject mPendingMessage;
    /**
     * Slot-1 two-line message found alongside a higher-slot message that was shown. It is
     * displayed when a UIEVENT_CHANGE_STATE carries CONFIRM_JOBEND.
     * initializeRemainTwoLineMessageAtTheSameTimeAsDialog clears it.
     */
    FaxMessageId mRemainTwoLineMessageIdAtTheSameTimeAsDialog = null;
    /**
     * ParamSet used to show that message. It holds JOBID, JOB_STATE and the slot-1 detail's
     * ADDITIONAL_INFO.
     */
    ParamSet mRemainTwoLineMessageAdditionalInfoAtTheSameTimeAsDialog = null;
    /**
     * Set when the drop-down is closed while MSG_FAX_LEAVE is current, so createAppStateMessage
     * does not bring MSG_FAX_LEAVE back. Every job state message resets it to false.
     */
    boolean mIgnoreAlreadyClosedTwoLineMessage = false;
    /**
     * Machine-setting-changed message held by BACKGROUND until FOREGROUND receives ON_EXECUTED. It
     * is also cleared when the dialog tagged MESSAGE_MATCHINE_SETTING is closed.
     */
    MessageCreator.MessageObject mPendingMachineSettingChanged = null;

    /**
     * Set by UIEVENT_END_JOB_REMAINING_TIME, and true only if the job was PROCESSING_STOPPED at
     * that moment. While it is true, countdown-type messages are skipped for a stopped job.
     * createJobStateMessage resets it when the state is anything other than PROCESSING_STOPPED.
     */
    boolean mTimeUp = false;
    /**
     * Scan error messages that, like the preferential ones, stop canMessageDestory from destroying
     * a NEXT_WAIT or UNKNOWN2 countdown they replace.
     */
    private static final List<FaxMessageId> OVERRIDE_COUNTDOWN_MESSAGEID = Arrays.asList(
            MSG_FAX_SCN_SCAN_ERR,
            MSG_FAX_SCN_ADFPLT_ERR,
            MSG_FAX_SCN_ADF_ERR_LSIZE);
    /**
     * Countdown message objects that were replaced but not destroyed because canMessageDestory
     * returned false. destroyCountDownMessage destroys and clears them once the job leaves
     * PROCESSING_STOPPED.
     */
    List<MessageCreator.MessageObject> mNotDestoryedCountDownMessageList = new ArrayList<>();

    public static Fragment newInstance() {
        return new FaxMessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because it needs the attached activity and the UI manager;
        // getActivity() is null before the fragment is attached. Every showMessage call relies on
        // this field being non-null.
        mCreator = new MessageCreator(getActivity(), (FaxUIManager) getUIManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the factory once and nulls it, so a second onDestroy does nothing.
        if (mCreator != null) {
            mCreator.destroy();
            mCreator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the activity is switching to legacy mode, ON_START is not sent. A paused fragment
        // therefore stays in BACKGROUND and keeps parking messages as pending.
        if (!((MainActivity) getActivity()).isLegacySwitching()) {
            procEvent(LocalEvent.ON_START, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // ON_STOP moves FOREGROUND, NOT_USED and NOT_USED_MORE to BACKGROUND, so messages that
        // arrive while paused are parked instead of shown. BACKGROUND itself has no transition for
        // it.
        procEvent(LocalEvent.ON_STOP, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Bit mask of the configuration fields that changed, as computed by the UI manager.
        int changed = getUIManager().getChangedConfigurations(newConfig);
        // Only a layout direction change, such as a switch to a right-to-left language, recycles
        // the pending and current message objects. Other configuration changes leave them
        // untouched.
        if ((changed & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) {
            if (mPendingMessage != null) {
                mPendingMessage.recycle();
            }
            if (mCurrentMessage != null) {
                mCurrentMessage.recycle();
            }
        }
    }

    /**
     * Single entry point for transitions. StateBase.StateUtils.procStateEvent receives this
     * fragment, the current state, the event and its param, and its result becomes mState.
     * NoException is the throws type declared by LocalState, so the empty catch exists only to
     * satisfy that clause.
     */
    void procEvent(GenericId event, Object param) {
        try {
            mState = (LocalState) StateBase.StateUtils.procStateEvent(this, mState, event, param);
        } catch (NoException e) {
        }
    }

    //--------------------------------
    // actions
    //--------------------------------

    void changeOperationState(ParamSet params) {
        // Defaults to -1 when OPERATION_STATE is absent; that value reaches the default branch and
        // is only logged. For example, 0 sends ON_USED, which takes NOT_USED or NOT_USED_MORE to
        // FOREGROUND, and 2 sends ON_NOT_USED_MORE.
        int state = params.getInt("OPERATION_STATE", -1);
        switch (state) {
            case 0:
                procEvent(LocalEvent.ON_USED, null);
                break;
            case 1:
                procEvent(LocalEvent.ON_NOT_USED, null);
                break;
            case 2:
                procEvent(LocalEvent.ON_NOT_USED_MORE, null);
                break;
            default:
                Logger.i(TAG, "chgOpeState(): " + state);
        }
    }

    /**
     * Tries message sources in a fixed priority and returns at the first one that decides the
     * display. The order is: a machine-setting-changed detail in the event's app notification; a
     * job error; a preferential job-stop app message, with the countdown refreshed behind it; the
     * job state; the remote link request; the app state. If none applies, MSG_INTERNAL_NONE is
     * shown. With no service it goes straight to MSG_INTERNAL_NONE.
     */
    void createMessage(ParamSet params, FaxStatusDetails details) {
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            if (details != null) {
                // details come from the NOTIFY_APP_STATE of the triggering event, set by
                // doMessageCreate. Only a MSG_FAX_MACHINE_SETTING_CHANGED entry is acted on here,
                // and it ends the whole evaluation.
                for (StatusDetail detail : details) {
                    if (detail != null) {
                        FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                        Logger.i(TAG, "++event msg: " + msgId);
                        if (FaxMessageId.MSG_FAX_MACHINE_SETTING_CHANGED.equals(msgId)) {
                            Logger.i(TAG, "!!! MSG_FAX_MACHINE_SETTING_CHANGED !!!");
                            // In BACKGROUND this id is stored in mPendingMachineSettingChanged
                            // rather than mPendingMessage, and it is shown only on ON_EXECUTED.
                            mState.showMessage(this, msgId, detail.getAdditionalInfo());
                            return;
                        }
                    } else {
                        Logger.i(TAG, "++detail == null");
                    }
                }
            } else {
                Logger.i(TAG, "++details == null");
            }
            SmartFax fax = (SmartFax) service.getApp();
            SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
            if (jobs != null) {
                if (jobs.getJobError() != null) {
                    Logger.i(TAG, "job error");

                    // A job error replaces any slot-1 message kept from an earlier status, so that
                    // stale message is not shown after the job ends.
                    initializeRemainTwoLineMessageAtTheSameTimeAsDialog();
                    // When the error message is shown, the job end is confirmed at once unless the
                    // message is a dialog. When nothing is shown, the job end is confirmed and
                    // evaluation falls through to the other sources.
                    if (createJobErrorMessage(jobs.getJobError())) {
                        Logger.i(TAG, "createJobErrorMessage true");
                        if (!isDialogMessage()) {
                            Logger.i(TAG, "not DialogMessage");
                            confirmJobEnd();
                        }
                        return;
                    } else {
                        confirmJobEnd();
                    }
                }
                // The preferential check reads the app service's own status details, not the
                // event's details. If the app message is shown, createFaxJobCountDownMessage
                // updates the countdown object without displaying it, and its return value is not
                // used.
                if (isContainsPreferentialAplMessageDetail() && fax != null && createAppStateMessage(
                        fax.getServiceAttributeSet(), params)) {
                    createFaxJobCountDownMessage(jobs.getJobId(),
                            jobs.getJobAttributeSet());
                    return;
                } else if (createJobStateMessage(jobs.getJobId(), jobs.getJobAttributeSet(),
                        params)) {
                    Logger.i(TAG, "job Msg");
                    return;
                }
            }

            // Reached when there are no jobs or no job message was shown. The remote-link connect
            // message is tried before the plain app state.
            if (createJobCtrlMessage()) {
                Logger.i(TAG, "jobCtrl Msg");
                return;
            }

            // This second app state attempt runs without the preferential condition, so any app
            // status detail can be shown here.
            if (fax != null && createAppStateMessage(fax.getServiceAttributeSet(), params)) {
                Logger.i(TAG, "app Msg");
                return;
            }

            FaxJobAttributeSet jobAttributes = jobs != null ? jobs.getJobAttributeSet() : null;
            // A MANUAL_PRINT job that is PROCESSING_STOPPED returns here, leaving the current
            // screen as it is instead of replacing it with MSG_INTERNAL_NONE.
            if (jobs != null && service.getJobSettingHolder() != null
                    && JobMode.MANUAL_PRINT.equals(
                    service.getJobSettingHolder().getSelectedJobMode())
                    && jobAttributes != null) {

                FaxJobState jobState = (FaxJobState) jobAttributes.get(
                        FaxJobState.class);

                if (FaxJobState.PROCESSING_STOPPED.equals(jobState)) {
                    return;
                }
            }
        }
        // Reached with no service, or when no source produced a message.
        mState.showMessage(this, MSG_INTERNAL_NONE, null);
    }

    /**
     * Clears the id and its params together, so the id never remains without the params needed to
     * show it.
     */
    private void initializeRemainTwoLineMessageAtTheSameTimeAsDialog() {
        if (mRemainTwoLineMessageIdAtTheSameTimeAsDialog != null) {
            Logger.i(TAG,
                    "RemainTwoMsg " + mRemainTwoLineMessageIdAtTheSameTimeAsDialog + " -> null");
            mRemainTwoLineMessageIdAtTheSameTimeAsDialog = null;
            mRemainTwoLineMessageAdditionalInfoAtTheSameTimeAsDialog = null;
        }
    }

    /**
     * True when the app service's status details contain any id from mPreferentialAppMessageIds.
     * False when the service, the app, its attribute set or the details are missing.
     */
    private boolean isContainsPreferentialAplMessageDetail() {
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            SmartFax fax = (SmartFax) service.getApp();
            if (fax != null && fax.getServiceAttributeSet() != null
                    && fax.getServiceAttributeSet().get(FaxStatusDetails.class) != null) {
                FaxStatusDetails details = (FaxStatusDetails) fax.getServiceAttributeSet().get(
                        FaxStatusDetails.class);

                if (details != null) {
                    for (StatusDetail detail : details) {
                        if (detail != null) {
                            FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                            if (mPreferentialAppMessageIds.contains(msgId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps the exception type to a message and returns whether a message was shown; null gives
     * false. Every error message built here carries self_buzzer set to 1.
     */
    boolean createJobErrorMessage(FaxException jE) {
        boolean ret;
        if (jE == null) {
            Logger.i(TAG, "cJEMsg jE==null");
            ret = false;
        } else {
            ParamSet params = new ParamSet();
            params.put("self_buzzer", 1);

            // An authorization failure becomes the charge-unit-limit message, and any exception
            // type other than FaxResponseException becomes the generic error.
            if (jE instanceof FaxAuthorizedException) {
                Logger.i(TAG, "cJEMsg jE==authExcp");
                ret = mState.showMessage(this, MSG_INTERNAL_CHARGE_UNIT_LIMIT, params);
            } else if (jE instanceof FaxResponseException) {
                ret = jobResponseErrorMessege((FaxResponseException) jE);
            } else {
                Logger.i(TAG, "cJEMsg jE==other");
                ret = mState.showMessage(this, MSG_INTERNAL_OTHER_ERROR, params);
            }
        }
        return ret;
    }

    /**
     * Worked cases: errors {error.system_busy: print_job_suspend} gives PRINT_JOB_SUSPEND; errors
     * {error.system_busy: anything else} gives OTHER_BUSY. Without that key, each message-detail
     * key is tried in map iteration order, and the first one showMessage accepts wins.
     */
    private boolean jobResponseErrorMessege(FaxResponseException fResException) {
        Logger.i(TAG, "cJEMsg jE==fResExcp");
        boolean ret;
        Map<String, String> errors = fResException.getErrors();
        ParamSet params = new ParamSet();
        params.put("self_buzzer", 1);

        if (MESSAGE_PRINT_JOB_SUSPEND.equals(errors.get(MESSAGEID_ERROR_SYSTEM_BUSY))) {
            Logger.i(TAG, "cJEMsg err==pjsuspend");
            ret = mState.showMessage(this, MSG_INTERNAL_PRINT_JOB_SUSPEND, params);
        } else if (errors.get(
                MESSAGEID_ERROR_SYSTEM_BUSY) != null) {
            Logger.i(TAG, "cJEMsg err==systembusy");
            ret = mState.showMessage(this, MSG_INTERNAL_OTHER_BUSY, params);
        } else {
            boolean catchKnownId = false;
            Map<String, Map<String, String>> details = fResException.getMessageDetails();
            if (details != null) {
                for (Map.Entry<String, Map<String, String>> item : details.entrySet()) {
                    FaxMessageId msgId = FaxMessageId.fromString(item.getKey());
                    Logger.i(TAG, "cJEMsg " + msgId);

                    // The same params object is reused, so ADDITIONAL_INFO is overwritten for each
                    // detail tried. The message that is shown carries the info of the detail that
                    // succeeded.
                    params.put("ADDITIONAL_INFO", item.getValue());
                    if (mState.showMessage(this, msgId, params)) {
                        catchKnownId = true;
                        break;
                    }
                }
            }

            // With status 400, error.cannot_accept_now present and no detail shown, the method
            // returns false. createMessage then confirms the job end and continues with the other
            // sources instead of showing the generic error.
            if (catchKnownId) {
                ret = true;
            } else if (fResException.getStatusCode() == 400 &&
                    errors.containsKey(MESSAGEID_ERROR_CANNOT_ACCEPT_NOW)) {
                Logger.i(TAG, "cJMsg " + MESSAGEID_ERROR_CANNOT_ACCEPT_NOW
                        + ": no disp msg_internal_other_error");
                ret = false;
            } else {
                Logger.i(TAG, "cJEMsg other");
                ret = mState.showMessage(this, MSG_INTERNAL_OTHER_ERROR, params);
            }
        }
        return ret;
    }

    /**
     * Returns true only for a remote_link_fax machine whose jobs are RUNNING but have no job
     * attribute set yet; in that case MSG_FAX_COOP_CONNECT_EXECUTE is shown. With no service it
     * only logs and returns false.
     */
    boolean createJobCtrlMessage() {
        boolean ret = false;
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting
                = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service == null) {
            Logger.i(TAG, "not connected service.");
        } else {
            SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();

            if (destSetting != null && "remote_link_fax".equals(
                    destSetting.getSupportedFaxMachineType())
                    && jobs != null && (jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING)
                    && jobs.getJobAttributeSet() == null) {
                Logger.i(TAG, "cJCMsg coop requesting.");
                ret = mState.showMessage(this, MSG_FAX_COOP_CONNECT_EXECUTE, null);
            }
        }
        return ret;
    }

    /**
     * Prepares the shared state and then dispatches on the job state to the per-state builders.
     * Returns false when attr is null or the state has no case.
     */
    boolean createJobStateMessage(String jobId, FaxJobAttributeSet attr, ParamSet params) {
        boolean ret = false;
        if (attr == null) {
            Logger.i(TAG, "cJMsg attr == null");
        } else {
            FaxJobState state = attr.get(FaxJobState.class);
            Logger.i(TAG, "cJMsg state" + state);

            // Any state other than PROCESSING_STOPPED destroys the countdowns kept alive by
            // canMessageDestory and clears the time-up flag, so the next stop starts from a clean
            // state.
            if (!state.equals(FaxJobState.PROCESSING_STOPPED)) {
                destroyCountDownMessage();
                mTimeUp = false;
            }
            // Runs before the per-state builder, so the please-wait indicator is already closed
            // when a terminal-state message is chosen.
            closePleaseWait(state, attr);
            // Suppression of MSG_FAX_LEAVE after a drop-down close lasts only until the next job
            // state message arrives here.
            mIgnoreAlreadyClosedTwoLineMessage = false;
            switch (state) {
                case ABORTED:
                    ret = createJobAbortedMessage(jobId, attr, params);
                    break;
                case CANCELED:
                    ret = createJobCanceledMessage(jobId, attr, params);
                    break;
                case COMPLETED:
                    ret = createJobCompletedMessage(jobId, attr, params);
                    break;
                case PENDING:
                    ret = createJobPendingMessage(jobId, attr, params);
                    break;
                case PROCESSING:
                    ret = createJobProcessingMessage(jobId, attr, params);
                    break;
                case PROCESSING_STOPPED:
                    ret = createJobProcessingStoppedMessage(jobId, attr, params);
                    break;
                default:
                    Logger.i(TAG, "cJMsg default");
            }
        }
        return ret;
    }

    /**
     * Destroys every countdown kept by pending or show, then empties the list. An empty list does
     * nothing.
     */
    void destroyCountDownMessage() {
        if (mNotDestoryedCountDownMessageList != null && !mNotDestoryedCountDownMessageList.isEmpty()) {
            for (MessageCreator.MessageObject mo : mNotDestoryedCountDownMessageList) {
                mo.destroy();
            }
            mNotDestoryedCountDownMessageList.clear();
        }
    }

    /**
     * Closes the activity's please-wait indicator for every state except PROCESSING and PENDING.
     * For PROCESSING_STOPPED it closes only when FaxJobStateReasons is present. Examples:
     * COMPLETED closes it, PENDING keeps it, PROCESSING_STOPPED with no reasons keeps it.
     */
    private void closePleaseWait(FaxJobState state, FaxJobAttributeSet attr) {
        boolean closed = (FaxJobState.PROCESSING.equals(state) || FaxJobState.PENDING.equals(state))
                ? false
                : true;
        if (FaxJobState.PROCESSING_STOPPED.equals(state)) {
            FaxJobStateReasons stateReasons = attr.get(FaxJobStateReasons.class);
            if (stateReasons == null) {
                Logger.i(TAG, "not close PleaseWait: processing_stopped & no reason");
                closed = false;
            }
        }
		if (closed) {
            MainActivity act = (MainActivity) getActivity();
            act.closePleaseWait();
		}
	}

	/**
	 * The job end is confirmed here only when neither the pending nor the current message is a
	 * dialog. Otherwise it is left to another confirmJobEnd call, such as the
	 * UIEVENT_CONFIRM_JOBEND receiver.
	 */
	boolean createJobAbortedMessage(String jobId, FaxJobAttributeSet attr, ParamSet params) {
        boolean ret = createFaxJobStatusDetailMessage(jobId, attr, params);
        if (!isDialogMessage()) {
            confirmJobEnd();
        }
        return ret;
    }

    /**
     * A cancelled job always confirms the job end, and does so before the message is chosen.
     */
    boolean createJobCanceledMessage(String jobId, FaxJobAttributeSet attr, ParamSet params) {
        confirmJobEnd();
        return createFaxJobStatusDetailMessage(jobId, attr, params);
    }

    /**
     * The job end is confirmed first. If the white-page-detect dialog is up, its text is changed
     * to the second blank-page string and its close timer restarted at 2500 ms. The status message
     * is still built, but true is returned either way, so createMessage stops and nothing else
     * replaces the dialog.
     */
    boolean createJobCompletedMessage(String jobId, FaxJobAttributeSet attr, ParamSet params) {
        confirmJobEnd();

        boolean ret;
        if (isShowingWhiteDetect()) {
            // The dialog on screen is identified through the MESSAGE_NOTIFICATION fragment's
            // DIALOG_MESSAGE_ID argument, not through mCurrentMessage.
            Fragment currentFrg = this.getFragmentManager().findFragmentByTag(
                    "MESSAGE_NOTIFICATION");
            if (currentFrg instanceof DialogFragment) {
                Logger.d(TAG, "currentFrg == DialogFragment");
                Bundle args = ((DialogFragment) currentFrg).getArguments();
                if (args != null) {
                    String messageId = args.getString("DIALOG_MESSAGE_ID", null);
                    Logger.i(TAG, "C messageId:" + messageId);
                    if (messageId != null
                            && messageId.equals(MSG_FAX_SCN_ORG_WHITE_DETECT.toString())) {
                        Logger.i(TAG, "C current disp dialog = MSG_FAX_SCN_ORG_WHITE_DETECT");
                        if (currentFrg instanceof BlueDialogFragment) {
                            // The dialog of a BlueDialogFragment is treated as a BlueDialog here;
                            // setupMessage is called after setMessage to apply the new text.
                            Dialog dlg = ((BlueDialogFragment) currentFrg).getDialog();
                            ((BlueDialog) dlg).setMessage(
                                    getActivity().getResources().getString(
                                            R.string.txid_fax_dialg_msg_detect_blank_page2));
                            ((BlueDialog) dlg).setupMessage();
                            ((BlueDialogFragment) currentFrg).resetCloseTimer(2500L);
                        }
                    }
                }
                Logger.i(TAG, "C args == null");
            }
            createFaxJobStatusDetailMessage(jobId, attr, params);
            ret = true;
        } else {
            ret = createFaxJobStatusDetailMessage(jobId, attr, params);
        }
        return ret;
    }

    /**
     * A pending job shows only what its status details select; with no match it returns false.
     */
    boolean createJobPendingMessage(String jobId, FaxJobAttributeSet attr, ParamSet params) {
        return createFaxJobStatusDetailMessage(jobId, attr, params);
    }

    /**
     * If no status detail message is shown and a white-detect dialog is on screen, that dialog
     * stays and true is returned. Otherwise MSG_INTERNAL_PROCESSING is shown with JOBID and
     * JOB_STATE, and the method returns whether it was shown.
     */
    boolean createJobProcessingMessage(String jobId, FaxJobAttributeSet attr, ParamSet params) {
        boolean ret = true;
        if (!createFaxJobStatusDetailMessage(jobId, attr, params)) {
            Fragment currentFrg = this.getFragmentManager().findFragmentByTag(
                    "MESSAGE_NOTIFICATION");
            if (currentFrg instanceof DialogFragment) {
                Bundle args = ((DialogFragment) currentFrg).getArguments();
                if (args != null) {
                    String messageId = args.getString("DIALOG_MESSAGE_ID", null);
                    Logger.i(TAG, "messageId:" + messageId);
                    if (messageId != null
                            && messageId.equals(MSG_FAX_SCN_ORG_WHITE_DETECT.toString())) {
                        Logger.i(TAG, "current disp dialog = MSG_FAX_SCN_ORG_WHITE_DETECT");
                        return ret;
                    }
                }

                Logger.i(TAG, "args == null");
            } else {
                Logger.i(TAG, "currentFrag not DialogFragment");
            }
            ParamSet pms = new ParamSet();
            pms.putString("JOBID", jobId);
            pms.put("JOB_STATE", attr);
            ret = mState.showMessage(this, MSG_INTERNAL_PROCESSING, pms);
        }
        return ret;
    }

    /**
     * The WAIT_FOR_ORIGINAL_PREVIEW_OPERATION reason shows the preview-wait message, except during
     * the three seconds after UIEVENT_ALLJOBSTOP_CANCEL_ACCEPTED. In all other cases the status
     * detail message decides.
     */
    boolean createJobProcessingStoppedMessage(String jobId, FaxJobAttributeSet attr,
            ParamSet params) {
        if (attr == null) {
            return false;
        }

        ParamSet pms = new ParamSet();
        pms.putString("JOBID", jobId);
        pms.put("JOB_STATE", attr);
        FaxJobStateReasons stateReasons = attr.get(FaxJobStateReasons.class);

        if (stateReasons != null) {
            Set<FaxJobStateReason> reasons = stateReasons.getReasons();
            Logger.i(TAG, "isFewSecondsAfterAllJobStopCancelAccepted:"
                    + isFewSecondsAfterAllJobStopCancelAccepted);
            if (reasons.contains(FaxJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)
                    && !isFewSecondsAfterAllJobStopCancelAccepted) {
                return mState.showMessage(this,
                        MSG_INTERNAL_WAIT_FOR_ORIGINAL_PREVIEW_OPERATION,
                        pms);
            }
        }

        boolean ret = createFaxJobStatusDetailMessage(jobId, attr, params);
        return ret;
    }

    /**
     * Turns a job's status details into at most one shown message and returns whether one was
     * shown. rcvParams is the triggering event's ParamSet; its JOB_STATE and NOTIFY_APP_STATE
     * entries affect priority and countdown updates.
     */
    boolean createFaxJobStatusDetailMessage(String jobId, FaxJobAttributeSet attr,
            ParamSet rcvParams) {
        boolean ret = false;
        if (attr == null) {
            ret = false;
        } else {
            // During a legacy switch, ON_STOP forces BACKGROUND first, so whatever message is
            // chosen is parked as pending rather than shown.
            if (isLegacySwitching()) {
                Logger.i(TAG, "createFaxJobStatusDetailMessage()#isLegacySwitching");
                procEvent(LocalEvent.ON_STOP, null);
            }

            FaxJobState state = attr.get(FaxJobState.class);

            ParamSet params = new ParamSet();
            params.putString("JOBID", jobId);
            params.put("JOB_STATE", attr);

            // Each detail is stored at the index of its message type, which must lie between 0 and
            // 5. A later detail of the same type overwrites an earlier one. Higher indexes are
            // tried first.
            final int MESSAGE_LIST_NUM = 6;
            StatusDetail messageList[] = new StatusDetail[MESSAGE_LIST_NUM];

            FaxStatusDetails details = (FaxStatusDetails) attr.get(FaxStatusDetails.class);
            if (details != null) {
                for (StatusDetail detail : details) {
                    if (detail != null) {
                        FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                        if (msgId != null) {
                            messageList[msgId.type] = detail;
                            Logger.i(TAG,
                                    "cFJMsg msgList[" + msgId.type + "]=" + msgId);
                        }
                    }
                }
            }

            // A white-detect message in the triggering event's own JOB_STATE takes priority over
            // every slot, and clears any remaining two-line message when it is shown.
            if (rcvParams.get("JOB_STATE") instanceof FaxJobAttributeSet) {
                FaxJobAttributeSet attrNotify = (FaxJobAttributeSet) rcvParams.get(
                        "JOB_STATE");
                FaxStatusDetails attrDetails
                        = (FaxStatusDetails) attrNotify.get(FaxStatusDetails.class);
                if (attrDetails != null) {
                    for (StatusDetail detail : attrDetails) {
                        if (detail != null) {
                            FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                            if (msgId == FaxMessageId.MSG_FAX_SCN_ORG_WHITE_DETECT) {
                                if (mState.showMessage(this, msgId, params)) {
                                    initializeRemainTwoLineMessageAtTheSameTimeAsDialog();
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            // Example: slots 1 and 3 are filled and the state is PROCESSING. Slot 3 is tried
            // first; if it is shown and slot 1 holds MSG_FAX_SAVE_TX, that message is kept as the
            // remaining two-line message. Slots 0 and 1 are tried only when the state is not
            // PROCESSING.
            for (int i = MESSAGE_LIST_NUM - 1; i >= 0; i--) {
                StatusDetail detail = messageList[i];
                if (detail != null && (i > 1 || !state.equals(FaxJobState.PROCESSING))) {
                    FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                    Logger.i(TAG, "cFJMsg msgId: " + msgId);
                    params.put("ADDITIONAL_INFO", detail.getAdditionalInfo());

                    if (msgId == MSG_FAX_NEXT_WAIT ||
                            msgId == MSG_FAX_UNKNOWN2 ||
                            msgId == MSG_FAX_SCAN_WAIT) {
                        // After the remaining time has run out on a stopped job, countdown-type
                        // messages are skipped so that a lower slot can be shown.
                        if (mTimeUp && state.equals(FaxJobState.PROCESSING_STOPPED)) {
                            continue;
                        }
                        // If the trigger was an app-state notification or a job-end confirmation,
                        // NOT_UPDATE_COUNT is set. Because params is reused, the flag also stays
                        // set for lower slots.
                        boolean appstat = rcvParams.get("NOTIFY_APP_STATE") instanceof FaxServiceAttributeSet;
                        boolean confirmEnd = rcvParams.getBoolean("CONFIRM_JOBEND", false);
                        if (appstat || confirmEnd) {
                            params.putBoolean("NOT_UPDATE_COUNT", true);
                        }
                    }

                    // Fence-position tray errors are turned into their internal ids before
                    // showing.
                    msgId = convFdtrayError(msgId, detail);

                    if (mState.showMessage(this, msgId, params)) {
                        ret = true;
                        // A slot-1 id found in mRemainJopMessageIds is stored for later. If slot 1
                        // holds a different id, an earlier remaining message is left as it is. If
                        // slot 1 is empty, it is cleared.
                        if (i > 1) {
                            StatusDetail secondDetail = messageList[1];
                            if (secondDetail != null) {
                                FaxMessageId scMsgId = FaxMessageId.fromString(
                                        secondDetail.getMessage());
                                if (mRemainJopMessageIds.contains(scMsgId)) {
                                    mRemainTwoLineMessageIdAtTheSameTimeAsDialog = scMsgId;
                                    params.put("ADDITIONAL_INFO", secondDetail.getAdditionalInfo());
                                    mRemainTwoLineMessageAdditionalInfoAtTheSameTimeAsDialog
                                            = params;
                                }
                            } else {
                                initializeRemainTwoLineMessageAtTheSameTimeAsDialog();
                            }
                        }

                        break;
                    }

                    // If SCAN_WAIT could not be shown but a countdown or unknown2 object is
                    // pending or current, that id is shown again with the same params instead.
                    if (msgId == MSG_FAX_SCAN_WAIT) {
                        FaxMessageId countDownMessageId = getCurrentCountDownMessage();
                        if (countDownMessageId != null) {
                            initializeRemainTwoLineMessageAtTheSameTimeAsDialog();
                            return mState.showMessage(this, countDownMessageId, params);
                        }
                    }
                }
            }

            // When nothing is shown, the remaining message is dropped so it cannot appear after
            // the job ends.
            if (!ret) {
                initializeRemainTwoLineMessageAtTheSameTimeAsDialog();
            }
        }
        return ret;
    }

    /**
     * Refreshes only countdown-type messages. It sets CREATE_BUT_NOT_SHOW_COUNT_MESSAGE, so
     * showMessage creates or updates the object and returns true without showing it or making it
     * pending. It is called while a preferential app message is displayed, keeping the countdown
     * current behind that message.
     */
    boolean createFaxJobCountDownMessage(String jobId, FaxJobAttributeSet attr) {
        boolean ret;
        if (attr == null) {
            ret = false;
        } else {
            FaxJobState state = attr.get(FaxJobState.class);

            ParamSet params = new ParamSet();
            params.putString("JOBID", jobId);
            params.put("JOB_STATE", attr);

            final int MESSAGE_LIST_NUM = 6;
            StatusDetail messageList[] = new StatusDetail[MESSAGE_LIST_NUM];

            FaxStatusDetails details = attr.get(FaxStatusDetails.class);
            if (details != null) {
                for (StatusDetail detail : details) {
                    if (detail != null) {
                        FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                        if (msgId != null) {
                            messageList[msgId.type] = detail;
                        }
                    }
                }
            }

            ret = false;
            for (int i = MESSAGE_LIST_NUM - 1; i >= 0; i--) {
                StatusDetail detail = messageList[i];
                if (detail != null) {
                    FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                    Logger.i(TAG, "cFJMsg cd msgId: " + msgId);
                    params.put("ADDITIONAL_INFO", detail.getAdditionalInfo());
                    if (msgId == MSG_FAX_NEXT_WAIT ||
                            msgId == MSG_FAX_UNKNOWN2 ||
                            msgId == MSG_FAX_SCAN_WAIT) {
                        // Any countdown candidate clears the remaining two-line message, whether
                        // or not it is then shown.
                        initializeRemainTwoLineMessageAtTheSameTimeAsDialog();

                        if (mTimeUp && FaxJobState.PROCESSING_STOPPED.equals(state)) {
                            continue;
                        }

                        // Both flags stay in the reused params for every later slot and for the
                        // SCAN_WAIT fallback below.
                        params.putBoolean("NOT_UPDATE_COUNT", true);
                        params.putBoolean("CREATE_BUT_NOT_SHOW_COUNT_MESSAGE", true);
                        if (mState.showMessage(this, msgId, params)) {
                            ret = true;

                            break;
                        }
                        if (msgId == MSG_FAX_SCAN_WAIT) {
                            FaxMessageId countDownMessageId = getCurrentCountDownMessage();
                            if (countDownMessageId != null) {
                                return mState.showMessage(this, countDownMessageId, params);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Shows a message from the app service attributes and returns whether the screen was decided,
     * including the cases where the current message is deliberately kept. Returns false for a null
     * attr, or when the details are missing and no other-application message was shown.
     */
    boolean createAppStateMessage(FaxServiceAttributeSet attr, ParamSet params) {
        boolean ret = false;
        if (attr == null) {
            Logger.i(TAG, "cAMsg attr == null");
        } else {
            // During a legacy switch, ON_STOP forces BACKGROUND first, so the chosen message is
            // parked as pending.
            if (isLegacySwitching()) {
                Logger.i(TAG, "createAppStateMessage()#isLegacySwitching");
                procEvent(LocalEvent.ON_STOP, null);
            }

            FaxServiceState state = attr.get(FaxServiceState.class);

            // When the service is PROCESSING or STOPPED, the other-application message is shown if
            // the jobs report another processing, or refreshed if it is already current.
            // showMessage is evaluated last, so it runs only when both other conditions hold.
            if ((state == FaxServiceState.PROCESSING ||
                    state == FaxServiceState.STOPPED) &&
                    (isOtherProcessing(params) ||
                            getCurrentMessage() == MSG_INTERNAL_OTHER_APPLICATION) &&
                    mState.showMessage(this, MSG_INTERNAL_OTHER_APPLICATION, null)) {
                ret = true;
            } else {
                FaxStatusDetails details = attr.get(FaxStatusDetails.class);
                if (details == null) {
                    Logger.i(TAG, "cAMsg details == null");
                } else {
                    final int MESSAGE_LIST_NUM = 6;
                    StatusDetail messageList[] = new StatusDetail[MESSAGE_LIST_NUM];

                    for (StatusDetail detail : details) {
                        if (detail != null) {
                            FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                            if (msgId == null) {
                                Logger.i(TAG, "cAMsg is not reg: " + detail.getMessage());
                            } else {
                                messageList[msgId.type] = detail;
                                Logger.i(TAG,
                                        "cAMsg msgList[" + msgId.type + "]=" + msgId);
                            }
                        }
                    }

                    // If a remaining two-line message is on screen, it is kept, and true is
                    // returned without any slot being tried.
                    if (mRemainJopMessageIds.contains(getCurrentMessage())) {
                        Logger.i(TAG, "current msg +:" + getCurrentMessage());
                        ret = true;
                    } else {
                        for (int i = MESSAGE_LIST_NUM - 1; i >= 0; i--) {
                            StatusDetail detail = messageList[i];
                            if (detail != null) {
                                FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
                                // While MSG_FAX_UNKNOWN1 is on screen, MSG_FAX_LEAVE and
                                // MSG_FAX_TCRFULL are not shown and true is returned at once.
                                // Other ids in higher slots are still tried before them.
                                if (MSG_FAX_UNKNOWN1.equals(getCurrentMessage())
                                        && (MSG_FAX_LEAVE.equals(msgId) ||
                                        MSG_FAX_TCRFULL.equals(msgId))) {
                                    Logger.i(TAG, msgId + " no disp because current disp "
                                            + "msg_fax_unknown1");
                                    return true;
                                }

                                Logger.i(TAG, "cAMsg msgId: " + msgId);

                                // Link error messages wait until the fax app is loaded, and the
                                // loop moves on to lower slots.
                                if (mLinkErrorMessagaIds.contains(msgId) && !isLoaded()) {
                                    Logger.i(TAG, "isLoaded");
                                } else {
                                    msgId = convFdtrayError(msgId, detail);

                                    // MSG_FAX_LEAVE that the user closed through the drop-down is
                                    // not shown again until the next job state message resets the
                                    // flag.
                                    if (!isIgnoreAlreadyClosedTwoLineMessage(msgId) && mState
                                            .showMessage(this,
                                                    msgId, detail.getAdditionalInfo())) {
                                        return true;
                                    }
                                }
                            }
                        }
                        // If nothing new was shown but MSG_FAX_UNKNOWN1 is current, keeping it
                        // counts as success, so createMessage does not fall through to
                        // MSG_INTERNAL_NONE.
                        if (MSG_FAX_UNKNOWN1.equals(getCurrentMessage())) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * False when the activity is not a MainActivity, which includes a detached fragment whose
     * getActivity() is null.
     */
    private boolean isLegacySwitching() {
        return getActivity() instanceof MainActivity ?
                ((MainActivity) getActivity()).isLegacySwitching() : false;
    }

    private boolean isOtherProcessing(ParamSet params) {
        // True only when the service and its jobs exist and the jobs report another processing.
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        boolean isOtherApp = false;
        if (service != null) {
            SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
            isOtherApp = jobs != null && jobs.isOtherProcessing();
        }
        return isOtherApp;
    }

    /**
     * Checks in order: a pending white-detect message; a current one, which must also be showing
     * as a dialog; then the DIALOG_MESSAGE_ID argument of the fragment tagged
     * MESSAGE_NOTIFICATION.
     */
    boolean isShowingWhiteDetect() {
        boolean ret = false;
        if (mPendingMessage != null
                && mPendingMessage.getMessageId() == MSG_FAX_SCN_ORG_WHITE_DETECT) {
            ret = true;
        } else {
            if (mCurrentMessage != null
                    && mCurrentMessage.getMessageId() == MSG_FAX_SCN_ORG_WHITE_DETECT) {
                // A current message with the white-detect id is treated as a DialogMessageObject;
                // its isShowing decides the result.
                MessageCreator.DialogMessageObject dlgMsg
                        = (MessageCreator.DialogMessageObject) mCurrentMessage;
                ret = dlgMsg.isShowing();
            } else {
                Fragment currentFrg = getFragmentManager().findFragmentByTag(
                        "MESSAGE_NOTIFICATION");
                if (currentFrg instanceof DialogFragment) {
                    Bundle args = ((DialogFragment) currentFrg).getArguments();
                    if (args != null) {
                        String messageId = args.getString("DIALOG_MESSAGE_ID", null);
                        Logger.i(TAG, "C messageId:" + messageId);
                        if (messageId != null
                                && messageId.equals(MSG_FAX_SCN_ORG_WHITE_DETECT.toString())) {
                            Logger.i(TAG, "C current disp dialog = MSG_FAX_"
                                    + "SCN_ORG_WHITE_DETECT");
                            return true;
                        }
                    }
                    Logger.i(TAG, "C args == null");
                } else {
                    Logger.i(TAG, "C currentFrag not DialogFragment");
                }
            }
        }
        return ret;
    }

    /**
     * Example: MSG_FAX_FDTRAY_ERROR whose additional info has error=fence_position becomes
     * MSG_INTERNAL_FAX_FDTRAY_FENCE_POSITION_ERROR, and the MPRT id maps to its own internal id.
     * Any other error value, missing info or other id is returned unchanged.
     */
    private FaxMessageId convFdtrayError(FaxMessageId orgMsgId, StatusDetail detail) {
        FaxMessageId msgId = orgMsgId;
        if ((orgMsgId == MSG_FAX_FDTRAY_ERROR
                || orgMsgId == MSG_FAX_MPRT_FDTRAY_ERROR
        ) && detail != null) {
            Map<String, String> additionalInfo = detail.getAdditionalInfo();
            if (additionalInfo != null) {
                String error = additionalInfo.get("error");
                if ("fence_position".equals(error)) {
                    if (orgMsgId == MSG_FAX_FDTRAY_ERROR) {
                        msgId = MSG_INTERNAL_FAX_FDTRAY_FENCE_POSITION_ERROR;
                    } else {
                        msgId = MSG_INTERNAL_FAX_MPRT_FDTRAY_FENCE_POSITION_ERROR;
                    }
                }
            }
        }
        return msgId;
    }

    private FaxMessageId getCurrentMessage() {
        // A pending message takes precedence over the current one, so decisions made in BACKGROUND
        // see what will be shown next.
        return mPendingMessage != null ? mPendingMessage.getMessageId() :
                mCurrentMessage != null ? mCurrentMessage.getMessageId() : null;
    }

    /**
     * Returns 0 when there is no service; otherwise returns the reset object's operation state.
     * BACKGROUND maps 1 to NOT_USED, 2 to NOT_USED_MORE and any other value to FOREGROUND.
     */
    int getOperationState() {
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        int operationState = 0;
        if (service != null) {
            SmartFaxReset reset = (SmartFaxReset) service.getAppReset();

            operationState = reset.getOperationState();
        }

        return operationState;
    }

    void closeDropDown() {
        // Asks the UI manager to close the MESSAGE_2LINE drop-down. UIEVENT_CLOSE_DROPDOWN is also
        // one of this fragment's actions, and its receiver is setIgnoreTwoLineMessage.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE");
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
    }

    boolean isLoaded() {
        // False when there is no service; otherwise the fax app's loaded flag.
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        boolean isLoaded = false;
        if (service != null) {
            SmartFax fax = (SmartFax) service.getApp();
            isLoaded = fax.isLoaded();
        }
        return isLoaded;
    }

    //--------------------------------
    // utility
    //--------------------------------

    @Override
    protected GenericId[] getActions() {
        // Lists 18 ids, and each has exactly one receiver in the three maps below. Adding an
        // action therefore needs both an entry here and a matching put in the map of its enum
        // type.
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_CHECK_REMAINING_MESSAGE,
                UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE,
                UIEventId.UIEVENT_ALLJOBSTOP_CANCEL_ACCEPTED,
                LocalUIEventId.UIEVENT_CONFIRM_JOBEND,
                LocalUIEventId.UIEVENT_CONFIRM_MACHINE_ADMIN,
                LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG,
                LocalUIEventId.UIEVENT_UPDATE_DISPLAY,
                FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                FaxUIEventId.UIEVENT_SHOW_AUTH_DIALOG,
                FaxUIEventId.UIEVENT_CHANGE_DESTINATION_SETTING,
                FaxUIEventId.UIEVENT_FAX_LINK_ERROR,
                FaxUIEventId.UIEVENT_CLOSE_ALL_DIALOG,
                FaxUIEventId.UIEVENT_CLICK_STARTBUTTON,
                FaxUIEventId.UIEVENT_CLICK_ERROR_CONFIRM_CUSTOMIZE,
                UIEventId.UIEVENT_CLOSE_DIALOG,
                FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME,
                UIEventId.UIEVENT_CLOSE_DROPDOWN
        };
    }

    /**
     * EnumMap.get returns null for a key of a different enum type, so each id falls through to the
     * map of its own type. Returns null when no map has it.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // look up the common, fax and local event maps in turn
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
        }
        if (receiver == null) {
            receiver = mLocalUIEventMap.get(action);
        }
        return receiver;
    }

    /**
     * Receivers for shared UIEventId actions. Each is an inner object that reads and changes this
     * fragment's fields, so all of them run on the thread that delivers the UI events.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
                {
                    put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CHANGE_STATE:" + event.getParam());

                            // ON_START is sent only while resumed and not switching to legacy
                            // mode, so a state change received while paused leaves the machine in
                            // BACKGROUND.
                            if (!((MainActivity) getActivity()).isLegacySwitching()
                                    && isResumed()) {
                                procEvent(LocalEvent.ON_START, null);
                            }

                            // APPSTARTED sends ON_EXECUTED, which makes FOREGROUND show the held
                            // machine-setting message.
                            if (event.getParam() != null
                                    && event.getParam().getBoolean("APPSTARTED", false)) {
                                procEvent(LocalEvent.ON_EXECUTED, null);
                            }

                            if (event.getParam() != null) {
                                final String TELLINE_STATE = "TELLINE_STATE";
                                String param = event.getParam().getString(TELLINE_STATE, "");
                                // Entering handset or on-hook dial mode removes a current
                                // manual-RX-failed message before the re-evaluation below.
                                if (("handset_dial_mode".equals(param)
                                        || "onhook_dial_mode".equals(param))
                                        && mCurrentMessage != null
                                        && MSG_FAX_MANUAL_RX_FAILED.equals(mCurrentMessage
                                        .getMessageId())) {
                                    Logger.i(TAG, "onReceive: " + param);
                                    mCurrentMessage.destroy();
                                    mCurrentMessage = null;
                                }

                                // CONFIRM_JOBEND shows the remembered slot-1 message before the
                                // re-evaluation, then clears it so it appears only once.
                                boolean jobend = event.getParam().getBoolean("CONFIRM_JOBEND",
                                        false);
                                if (jobend) {
                                    Logger.i(TAG, "UIEVENT_CHANGE_STATE & CONFIRM_JOBEND");

                                    if (mRemainTwoLineMessageIdAtTheSameTimeAsDialog != null) {
                                        Logger.i(TAG,
                                                "RemainMsgId: "
                                                        + mRemainTwoLineMessageIdAtTheSameTimeAsDialog);

                                        mState.showMessage(FaxMessageFragment.this,
                                                mRemainTwoLineMessageIdAtTheSameTimeAsDialog,
                                                mRemainTwoLineMessageAdditionalInfoAtTheSameTimeAsDialog);

                                        initializeRemainTwoLineMessageAtTheSameTimeAsDialog();
                                    }
                                }
                            }

                            // Every change-state event ends with a full re-evaluation through
                            // doMessageCreate. The empty ParamSet sent by ConfirmJobEndCommand
                            // also takes this path.
                            doMessageCreate(event);
                        }
                    });
                    put(UIEventId.UIEVENT_CHECK_REMAINING_MESSAGE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // The current message reference is dropped without being destroyed.
                            // Only the app state is consulted, and MSG_INTERNAL_NONE is shown if
                            // it yields nothing. With no service nothing is shown.
                            mCurrentMessage = null;
                            SmartFaxService service = (SmartFaxService) getUIManager()
                                    .getAppService();
                            if (service != null) {
                                Logger.d(TAG, "UIEVENT_CHECK_REMAINING_MESSAGE:" + event
                                        .getParam());
                                SmartFax fax = (SmartFax) service.getApp();
                                ParamSet params = new ParamSet();
                                if (fax != null && createAppStateMessage(
                                        fax.getServiceAttributeSet(), params)) {
                                    Logger.i(TAG, "app Msg");
                                } else {
                                    mState.showMessage(FaxMessageFragment.this, MSG_INTERNAL_NONE,
                                            null);
                                }
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Acts only when UNKNOWN1 is pending, that is, it was created in
                            // BACKGROUND. It destroys that message and then re-checks through the
                            // event bus.
                            if (mPendingMessage != null
                                    && mPendingMessage.getMessageId() == MSG_FAX_UNKNOWN1) {
                                mPendingMessage.destroy();
                                mPendingMessage = null;

                                getUIManager().sendUIEvent(
                                        new UIEvent(null, UIEventId.UIEVENT_CHECK_REMAINING_MESSAGE,
                                                new ParamSet()));
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_DIALOG, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            if (event != null && event.getParam() != null) {
                                // Closing the machine-setting dialog discards the held message, so
                                // ON_EXECUTED does not show it again.
                                if (event.getParam().get("FRAGMENT_TAG") != null
                                        && "MESSAGE_MATCHINE_SETTING".equals(
                                        event.getParam().get("FRAGMENT_TAG"))) {
                                    mPendingMachineSettingChanged = null;
                                }
                                if (event.getParam().get("DIALOG_MESSAGE_ID") != null) {
                                    String msgId = (String) event.getParam()
                                            .get("DIALOG_MESSAGE_ID");
                                    Logger.i(TAG, "closed " + msgId);
                                    // Closing the white-detect dialog may show please-wait and
                                    // schedule a delayed re-evaluation.
                                    if (FaxMessageId.MSG_FAX_SCN_ORG_WHITE_DETECT.toString()
                                            .equals(msgId)) {
                                        doAfterCloseWhiteDitectMsg();
                                    }
                                }
                            }
                        }
                    });
                    put(UIEventId.UIEVENT_CLOSE_DROPDOWN, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Records that the user closed a MSG_FAX_LEAVE drop-down.
                            setIgnoreTwoLineMessage();
                        }
                    });
                    put(UIEventId.UIEVENT_ALLJOBSTOP_CANCEL_ACCEPTED,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent event) {
                                    Logger.d(TAG, "UIEVENT_ALLJOBSTOP_CANCEL_ACCEPTED");
                                    // Opens a three-second window during which the preview-wait
                                    // message is suppressed. Each event posts its own reset, so
                                    // with events at t=0 s and t=2 s the flag is already false at
                                    // t=3 s. new Handler() posts to the calling thread's Looper.
                                    isFewSecondsAfterAllJobStopCancelAccepted = true;

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isFewSecondsAfterAllJobStopCancelAccepted = false;
                                        }
                                    }, 3 * 1000);
                                }
                            });
                }
            };

    /**
     * Read by createJobProcessingStoppedMessage; set and cleared only by the receivers in these
     * maps.
     */
    private boolean isFewSecondsAfterAllJobStopCancelAccepted = false;

    /**
     * Receivers for FaxUIEventId actions, which belong to the fax-specific UI.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
                {
                    put(FaxUIEventId.UIEVENT_CLICK_STARTBUTTON, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            SmartFaxService service = (SmartFaxService) getUIManager()
                                    .getAppService();
                            SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
                            // Pressing start with no job id ends the suppression window early, so
                            // a new job's preview-wait message is not hidden.
                            if (jobs != null && jobs.getJobId() == null) {
                                isFewSecondsAfterAllJobStopCancelAccepted = false;
                            }
                        }
                    });
                    put(FaxUIEventId.UIEVENT_CLICK_ERROR_CONFIRM_CUSTOMIZE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            FaxUIManager uiManager = (FaxUIManager) getUIManager();
                            // Closes the MESSAGE_2LINE_CUSTOM drop-down through the fax UI
                            // manager.
                            uiManager.close2lineMessageCustom();
                        }
                    });
                    put(FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            ParamSet param = event.getParam();
                            // The ORIGINAL_MSG id in the param selects the dialog built by
                            // createOriginalDialog.
                            createOriginalDialog(param);
                        }
                    });
                    put(FaxUIEventId.UIEVENT_SHOW_AUTH_DIALOG, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            createAuthDialog(event.getParam());
                            Logger.i(TAG, "UIEVENT_SHOW_AUTH_DIALOG");
                        }
                    });
                    put(FaxUIEventId.UIEVENT_CHANGE_DESTINATION_SETTING, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // A destination change closes the drop-down only while MSG_FAX_LEAVE
                            // is current. That close in turn sets the ignore flag through the
                            // UIEVENT_CLOSE_DROPDOWN receiver.
                            if (mCurrentMessage != null
                                    && mCurrentMessage.getMessageId() == MSG_FAX_LEAVE) {
                                closeDropDown();
                            }
                        }
                    });
                    put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR, new UIEventReceiver() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            ParamSet params = event.getParam();
                            if (params != null) {
                                String msg = params.getString("FAX_LINK_ERROR", null);
                                if (msg != null) {
                                    // FAX_LINK_ERROR carries the message id as a string. Strings
                                    // that fromString does not map to an id are ignored.
                                    FaxMessageId messageId = FaxMessageId.fromString(msg);
                                    if (messageId != null) {
                                        Map<String, String> param
                                                = (Map<String, String>) params.get(
                                                "FAX_LINK_ERROR_INFO");
                                        // Without FAX_LINK_ERROR_INFO, an empty map is passed, so
                                        // the message always receives non-null additional info.
                                        if (param == null) {
                                            param = new HashMap<String, String>();
                                        }
                                        mState.showMessage(FaxMessageFragment.this, messageId,
                                                param);
                                    }
                                }
                            }
                        }
                    });
                    put(FaxUIEventId.UIEVENT_CLOSE_ALL_DIALOG, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Sends a close event for every tag in FaxUIManager.MESSAGE_TAGS.
                            closeAllDialog();
                        }
                    });
                    put(FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            SmartFaxService service = (SmartFaxService) getUIManager()
                                    .getAppService();
                            SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();

                            // mTimeUp is true only if the job was PROCESSING_STOPPED when the
                            // remaining time ended; otherwise it is reset.
                            if (FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                                mTimeUp = true;
                            } else {
                                mTimeUp = false;
                            }
                        }
                    });
                }
            };

    /**
     * Receivers for this fragment's own LocalUIEventId actions. Some of the dialogs built below
     * name these ids as button or creation events.
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap
            = new EnumMap<LocalUIEventId, UIEventReceiver>(
            LocalUIEventId.class) {
        {
            put(LocalUIEventId.UIEVENT_CONFIRM_JOBEND,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Sent as the positive action of dialogs whose job end was left
                            // unconfirmed.
                            confirmJobEnd();
                        }
                    }
            );
            put(LocalUIEventId.UIEVENT_CONFIRM_MACHINE_ADMIN,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Raised by the admin-confirm dialog's confirm button, and marks
                            // authentication as checked on the shared holder.
                            getUIManager().getSmartAppApplication()
                                    .getAuthSettingDataHolder().isAuthChecked = true;
                        }
                    }
            );
            put(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG,
                    new UIEventReceiver() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Raised when a coop link error dialog is created. It reads the dialog
                            // from DIALOG and the error map from the errorInfo entry of
                            // PARAM_BUNDLE. Without either, nothing is set up.
                            ParamSet params = event.getParam();
                            BlueDialog dialog
                                    = (BlueDialog) params.get("DIALOG");
                            if (dialog != null) {
                                Bundle dialogBundle
                                        = (Bundle) params.get("PARAM_BUNDLE");
                                if (dialogBundle != null) {
                                    HashMap error_info
                                            = (HashMap) dialogBundle.getSerializable(
                                            "errorInfo");
                                    if (error_info != null) {
                                        MessageCreator.setupCoopError(
                                                getActivity(), dialog, error_info);
                                    }
                                }
                            }
                        }
                    }
            );
            put(LocalUIEventId.UIEVENT_UPDATE_DISPLAY,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.i(TAG, "onReceive UIEVENT_UPDATE_DISPLAY");
                            // Raised one second after the white-detect dialog closes; it
                            // re-evaluates the message with an empty ParamSet.
                            doMessageCreate(event);
                        }
                    });
        }
    };

    /**
     * Builds one of three authentication dialogs from ORIGINAL_MSG and sends it with tag
     * TAG_MESSAGE_AUTH_DIALOG, allowing state loss. A null id only logs, and any other id returns
     * without a dialog.
     */
    private void createAuthDialog(ParamSet param) {
        MessageId message_id = (MessageId) param.get("ORIGINAL_MSG");
        if (message_id == null) {
            Logger.e(TAG, "ORIGINAL_MSG_KEY is null.");
        } else {
            AuthBlueDialogFragment.Builder builder = new AuthBlueDialogFragment.Builder();
            Bundle bundle = new Bundle();
            // This bundle is attached only to the two user-code cases, as event params of the
            // start button's UIEVENT_AUTH_CHECK.
            bundle.putBoolean("IS_USERCODE_AUTHRESTRICTION", true);
            switch (message_id) {
                case MSG_PRESS_KEY_AND_FOLLOW_INSTRUCT:
                    builder
                            .setMessage(R.string.txid_scmn_d_press_key_and_follow_instruct)
                            .setPositiveButton(
                                    R.string.txid_fax_popup_btn_ok,
                                    FaxUIEventId.UIEVENT_SHOW_DEVICE_DIALOG,
                                    false)
                            .setPanelId(
                                    param.getStringArray("PANEL_ARRAY",
                                            new String[] {}),
                                    param.getString("PANEL_CUR_STRICT_DEVICE",
                                            null));
                    break;
                case MSG_INPUT_USER_CODE:
                    builder
                            .setMessage(R.string.txid_scmn_d_enter_usercode)
                            .setEventParams(
                                    bundle)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_job_start,
                                    FaxUIEventId.UIEVENT_AUTH_CHECK,
                                    false)
                            .setPanelId(
                                    param.getStringArray("PANEL_ARRAY", new String[]{}),
                                    param.getString("PANEL_CUR_STRICT_DEVICE",
                                            null));
                    // The back button and back-key flag are added only when IS_BACK_KEY is present
                    // and true; a null value adds neither.
                    if (param.containsKey("IS_BACK_KEY")) {
                        Boolean is_back_key = (Boolean) param.get("IS_BACK_KEY");
                        if (is_back_key != null && is_back_key) {
                            builder.setNegativeButton(R.string.txid_scmn_b_back,
                                    FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT,
                                    false);
                            builder.setIsBackKey(true);
                        }
                    }
                    break;
                case MSG_INPUT_USER_CODE_FUNC:
                    builder
                            .setMessage(R.string.txid_scmn_d_use_follow_func_enter_usercode)
                            .setEventParams(
                                    bundle)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_job_start,
                                    FaxUIEventId.UIEVENT_AUTH_CHECK,
                                    false)
                            .setPanelId(
                                    param.getStringArray("PANEL_ARRAY", new String[] {}),
                                    param.getString("PANEL_CUR_STRICT_DEVICE", null));
                    if (param.containsKey("IS_BACK_KEY")) {
                        Boolean is_back_key = (Boolean) param.get("IS_BACK_KEY");
                        if (is_back_key != null && is_back_key) {
                            builder.setNegativeButton(R.string.txid_scmn_b_back,
                                    FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                            builder.setIsBackKey(true);
                        }
                    }
                    break;
                default:
                    return;
            }

            ParamSet params = new ParamSet();
            params.put("DIALOG_FRAGMENT", builder.build());
            params.put("FRAGMENT_TAG", "TAG_MESSAGE_AUTH_DIALOG");
            params.putString("DIALOG_MESSAGE_ID", message_id.toString());
            params.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG,
                    params));
        }
    }

    /**
     * Builds the dialog or two-line drop-down for an explicit message request and sends it to the
     * UI manager with a fragment tag. Dialog requests always go out with FRAGMENT_ALLOW_STATELOSS
     * and DIALOG_MESSAGE_ID set to the id's string. A null id only logs, and unmatched ids return
     * without sending anything.
     */
    private void createOriginalDialog(ParamSet param) {
        DialogFragment dialog = null;
        BlueDialogFeedbackFragment.Builder builder = new BlueDialogFeedbackFragment.Builder();
        // Used unchanged by the cases that set no tag, such as the customize-mode confirmations.
        String tag = "MESSAGE_WARNING";
        MessageId id = (MessageId) param.get("ORIGINAL_MSG");
        // Its login name decides whether the certification dialogs show a feedback line.
        AuthSettingDataHolder holder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        if (id == null) {
            Logger.e(TAG, "ORIGINAL_MSG_KEY is null.");
        } else {
            // Set only by the coop link error cases, and copied into the params bundle after the
            // switch.
            HashMap error_info = null;
            // Passed to the coop dialogs as event params; errorInfo is put into this same Bundle
            // object after the dialog is built.
            Bundle params = new Bundle();
            switch (id) {
                case MSG_SEND_DOC_ADDRESS_ALL_DEL:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_calcel_send)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_ALL_DEL,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    // Cases with tag MESSAGE_FATAL differ from MESSAGE_WARNING only in the
                    // fragment tag used to show them.
                    tag = "MESSAGE_FATAL";
                    break;
                case MSG_SEND_ADDRESS_DEL:
                    // Feedback dialogs show up to three extra lines, here the destination kind and
                    // address name taken from param.
                    dialog = new BlueDialogFeedbackFragment.Builder()
                            .setMessage(R.string.txid_fax_dialg_msg_confirm_remove_dest)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_not_delete,
                                    null,
                                    true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_delete,
                                    FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_DEL,
                                    true)
                            .set3lineMessage(
                                    (String) param.get("DELETE_DESTINATION_KIND_DETAIL"),
                                    (String) param.get("DELETE_ADDRESS_NAME"),
                                    "")
                            .setBackPressed(-2)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_CANNOT_USE_PRINT_ID:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_cannot_use_print_id)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_SEND_STOP:
                    dialog = new BlueDialogFeedbackFragment.Builder()
                            .setMessage(R.string.txid_fax_dialg_msg_cancel_send2)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_keep_waiting,
                                    null,
                                    true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_cancel_tx_ok,
                                    FaxUIEventId.UIEVENT_PUSH_SEND_STOP_BTN,
                                    true)
                            .set3lineMessage(
                                    (String) param.get("FILE_NUMBER_INFO"),
                                    (String) param.get("DESTINATION_KIND_DETAIL"),
                                    (String) param.get("ADDRESS_NAME"))
                            .setBackPressed(-2)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_NOT_SEND_MESSAGE:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_no_tx_standby_file)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_007,
                                    FaxUIEventId.UIEVENT_NO_SENDING_DOCUMENT,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_NOT_EXIST_RECEIVE_FILE_MESSAGE:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_no_rx_file)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_NOT_ADDRESS_REGIST:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scan_d_cannot_regist)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .setSaveDialogState(true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_PRINT_TX_FILE:
                    // The checkbox dialog's initial state comes from PRINT_ON_TWOSIDES, which
                    // defaults to false.
                    dialog = new BlueDialogCheckBoxFragment.Builder()
                            .setMessage(R.string.txid_fax_dialg_msg_print_tx_file)
                            .setButtonTitle(
                                    (String) getText(R.string.txid_fax_com_btn20_print_2sided))
                            .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, null, true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_print,
                                    FaxUIEventId.UIEVENT_PUSH_PRINT_BTN,
                                    true)
                            .setButtonView(param.getBoolean("PRINT_ON_TWOSIDES", false))
                            .setBackPressed(-2)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_PRINT_TX_FILE_LIST:
                    dialog = new BlueDialogExecuteFragment.Builder()
                            .setMessage(R.string.txid_fax_dialg_msg_print_tx_file_list)
                            .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, null, true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_print,
                                    FaxUIEventId.UIEVENT_PUSH_LIST_PRINT_BTN,
                                    true)
                            .setBackPressed(-2)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_PROGRAM_ADDRESSBOOK_RELOADED:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(
                                    R.string
                                            .txid_scmn_d_adressbook_central_managed_or_restored_dest_reloaded)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_PROGRAM_ADDRESSBOOK_RELOADED_PLS_WAIT:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(
                                    R.string
                                            .txid_scmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_PROGRAM_DEST_WILL_BE_CANCELLED:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_reset_dest_by_program)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_recall,
                                    FaxUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM,
                                    true)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_stop,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_PROGRAM_CANNT_ADD_SOME_ADDRESSBOOK:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_call_program_cannt_add_some_dest)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_PROGRAM_CANNT_ADD_SOME_SETTING:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_call_program_cannt_add_some_settings)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FILE_IS_BUSY:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_file_is_busy)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_FATAL";
                    break;
                case MSG_NOT_EDIT_ADDRESS_INFO:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_cannot_edit)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_FATAL";
                    break;
                case MSG_CONNECT_STATE_ERROR:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_001)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                    true)
                            .build();
                    tag = "MESSAGE_FATAL";
                    break;
                case MSG_FAX_NOTUSE_APPLICATION:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_notuse_application)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                    true)
                            .build();
                    tag = "MESSAGE_FATAL";
                    break;
                case MSG_SET_KEY_COUNTER_FUNC:
                    // The six key-counter, key-card and coin-box cases share one feedback builder.
                    // The function variants add a second line naming the fax app. IS_BACK_KEY adds
                    // a back button.
                    builder
                            .setMessage(R.string.txid_scmn_d_use_follow_func_set_key_counter)
                            .set3lineMessage(null,
                                    getActivity().getResources()
                                            .getString(R.string.txid_scmn_d_app_fax),
                                    null);
                    if (param.getBoolean("IS_BACK_KEY", false)) {
                        builder.setNegativeButton(R.string.txid_scmn_b_back,
                                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                    }
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    dialog = builder.build();
                    break;
                case MSG_SET_KEY_CARD_FUNC:
                    builder
                            .setMessage(R.string.txid_scmn_d_use_follow_func_set_key_card)
                            .set3lineMessage(null,
                                    getActivity().getResources()
                                            .getString(R.string.txid_scmn_d_app_fax),
                                    null);
                    if (param.getBoolean("IS_BACK_KEY", false)) {
                        builder.setNegativeButton(R.string.txid_scmn_b_back,
                                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                    }
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    dialog = builder.build();
                    break;
                case MSG_PUT_FEE_COIN_BOX_FUNC:
                    builder
                            .setMessage(R.string.txid_scmn_d_use_coin_box_for_function)
                            .set3lineMessage(null,
                                    getActivity().getResources()
                                            .getString(R.string.txid_scmn_d_app_fax),
                                    null);
                    if (param.getBoolean("IS_BACK_KEY", false)) {
                        builder.setNegativeButton(R.string.txid_scmn_b_back,
                                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                    }
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    dialog = builder.build();
                    break;
                case MSG_SET_KEY_COUNTER:
                    builder
                            .setMessage(R.string.txid_scmn_d_set_key_counter)
                            .set3lineMessage(null, null, null);
                    if (param.getBoolean("IS_BACK_KEY", false)) {
                        builder.setNegativeButton(R.string.txid_scmn_b_back,
                                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                    }
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    dialog = builder.build();
                    break;
                case MSG_SET_KEY_CARD:
                    builder
                            .setMessage(R.string.txid_scmn_d_set_key_card)
                            .set3lineMessage(null, null, null);
                    if (param.getBoolean("IS_BACK_KEY", false)) {
                        builder.setNegativeButton(R.string.txid_scmn_b_back,
                                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                    }
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    dialog = builder.build();
                    break;
                case MSG_PUT_FEE_COIN_BOX:
                    builder
                            .setMessage(R.string.txid_scmn_d_use_coin_box)
                            .set3lineMessage(null, null, null);
                    if (param.getBoolean("IS_BACK_KEY", false)) {
                        builder.setNegativeButton(R.string.txid_scmn_b_back,
                                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, false);
                    }
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    dialog = builder.build();
                    break;
                case MSG_INPUT_USER_CODE_INCORRECT:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_uncorrect_user_code)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_RETRY_USER_CODE_INPUT,
                                    false)
                            .build();
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    break;
                case MSG_CERTIFICATION_WARN_USERCODE:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_certification_warn)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_RETRY_USER_CODE_INPUT,
                                    false)
                            .build();
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    break;
                case MSG_CERTIFICATION_WARN_KEYCARD:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_d_certification_warn)
                            .setOpenBuzzer(1)
                            .build();
                    tag = "TAG_MESSAGE_AUTH_DIALOG";
                    break;
                case MSG_CERTIFICATION_WARN_ADMIN_CONFIRM: {
                    // With no login name a plain dialog is shown; otherwise the login name is
                    // appended to the login feedback title. Both confirm through
                    // UIEVENT_CONFIRM_MACHINE_ADMIN.
                    String loginName = holder.getLoginName(this);
                    if (loginName == null) {
                        dialog = new BlueDialogFragment.Builder()
                                .setOpenBuzzer(1)
                                .setMessage(R.string.txid_scmn_d_certification_warn_admin_confirm)
                                .setPositiveButton(
                                        R.string.txid_fax_dialg_btn_confirm,
                                        LocalUIEventId.UIEVENT_CONFIRM_MACHINE_ADMIN,
                                        true)
                                .build();
                    } else {
                        dialog = new BlueDialogFeedbackFragment.Builder()
                                .setOpenBuzzer(1)
                                .setMessage(R.string.txid_scmn_d_certification_warn_admin_confirm)
                                .set3lineMessage(null, getActivity().getResources()
                                        .getString(
                                                R.string.txid_scmn_d_dlgfeedbacktitle_login)
                                        + loginName, null)
                                .setPositiveButton(
                                        R.string.txid_fax_dialg_btn_confirm,
                                        LocalUIEventId.UIEVENT_CONFIRM_MACHINE_ADMIN,
                                        true)
                                .build();
                    }
                    tag = "TAG_MESSAGE_AUTH_ERROR";
                    break;
                }
                case MSG_PERMISSION_DENIED_WARN_ADMIN_CONFIRM:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_certification_warn)
                            .setAppReset(false, true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .build();
                    tag = "TAG_MESSAGE_AUTH_ERROR";
                    break;
                case MSG_CERTIFICATION_WARN_CANNT_USE:
                    // With no login name a plain dialog is shown; otherwise the login name is
                    // appended to the login feedback title. Both confirm through
                    // UIEVENT_CLICK_APP_FINISH.
                    if (holder.getLoginName(this) == null) {
                        dialog = new BlueDialogFragment.Builder()
                                .setOpenBuzzer(1)
                                .setMessage(R.string.txid_scmn_d_certification_warn)
                                .setPositiveButton(
                                        R.string.txid_fax_dialg_btn_confirm,
                                        FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                        true)
                                .build();
                    } else {
                        dialog = new BlueDialogFeedbackFragment.Builder()
                                .setOpenBuzzer(1)
                                .setMessage(R.string.txid_scmn_d_certification_warn)
                                .set3lineMessage(null, getActivity().getResources()
                                        .getString(
                                                R.string.txid_scmn_d_dlgfeedbacktitle_login)
                                        + holder.getLoginName(this), null)
                                .setPositiveButton(
                                        R.string.txid_fax_dialg_btn_confirm,
                                        FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                        true)
                                .build();
                    }
                    tag = "TAG_MESSAGE_AUTH_ERROR";
                    break;
                // Coop notuse errors use tag MESSAGE_FAX_LINKERROR, and either finish the app or
                // close the link error. Each dialog raises UIEVENT_CREATE_FEEDBACK_DIALOG when
                // created, with error details from FAX_LINK_ERROR_INFO.
                case MSG_FAX_COOP_NOTUSE_HDDERR:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_cannot_use_now)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINKERROR";
                    break;
                case MSG_FAX_COOP_NOTUSE_NETWORK:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_check_network)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINKERROR";
                    break;
                case MSG_FAX_COOP_NOTUSE_EXTERNAL:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_cannot_use_remote_fax2)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINKERROR";
                    break;
                case MSG_FAX_COOP_NOTUSE_USERCODE:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_cannot_use_remote_fax)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINKERROR";
                    break;
                case MSG_FAX_COOP_NOTUSE_UNKNOWN:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_remote_fax_setting_error)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINKERROR";
                    break;
                // Coop job errors use the separate tag MESSAGE_FAX_LINK_JOBERROR but are otherwise
                // built like the notuse errors.
                case MSG_FAX_COOP_ERROR_CONNECT:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_remote_fax_connect_error2)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINK_JOBERROR";
                    break;
                case MSG_FAX_COOP_ERROR_CERT:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_remote_fax_auth_error)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINK_JOBERROR";
                    break;
                case MSG_FAX_COOP_ERROR_TRANSFER:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_remote_fax_transfer_error)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINK_JOBERROR";
                    break;
                case MSG_FAX_COOP_ERROR_COMPO:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_remote_fax_connect_error3)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINK_JOBERROR";
                    break;
                // Busy is the only coop error with a retry button; cancel closes the link error.
                case MSG_FAX_COOP_ERROR_BUSY:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_remote_fax_connect_error4)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_retry,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY,
                                    true)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_cancel,
                                    FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
                                    true)
                            .setCreateEvent(LocalUIEventId.UIEVENT_CREATE_FEEDBACK_DIALOG)
                            .setEventParams(params)
                            .build();
                    error_info = (HashMap) param.get("FAX_LINK_ERROR_INFO");
                    tag = "MESSAGE_FAX_LINK_JOBERROR";
                    break;
                case MSG_FAX_HISTORY_CANNT_ADD_SOME_JOB_SETTING:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_call_history_cannt_add_some_settings)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_HISTORY_CANNT_ADD_SOME_ADDRESSBOOK:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_call_history_cannt_add_some_dest)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_HISTORY_CANNT_ADD_SOME_JOB_SETTING_AND_ADDRESSBOOK:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_call_history_cannt_add_some_dest_settings)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_HISTORY_DEST_WILL_BE_CANCELLED:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_d_recall_history_the_specified_dest_will_be_cancelled)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_stop,
                                    null,
                                    true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_recall,
                                    FaxUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM,
                                    true)
                            .setOpenBuzzer(1)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_ONETOUCH_HISTORY_DEST_WILL_BE_CANCELLED:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_d_recall_history_the_specified_dest_will_be_cancelled)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_stop,
                                    null,
                                    true)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_recall,
                                    UIEventId.UIVENT_CALL_ONE_TOUCH_JOBSETTING,
                                    true)
                            .setOpenBuzzer(1)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_CUSTOMIZE_LOAD_HDD_ERROR:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_customize_hdd_error_dialog)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_007,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    break;
                // This case shows a custom two-line drop-down through UIEVENT_SHOW_DROPDOWN, with
                // a single title line and a confirm button.
                case MSG_FAX_CUSTOMIZE_SAVE_HDD_ERROR: {
                    int[] hdd_error_message = new int[1];
                    hdd_error_message[0] = R.string.txid_scmn_customize_2line_hdd_error_title;
                    TwoLineFragment.Builder builder_hdd_error_2line = new TwoLineFragment.Builder()
                            .setText(hdd_error_message, new String[]{})
                            .setTwoButton(R.string.txid_scmn_customize_2line_hdd_error_btn_confirm,
                                    FaxUIEventId.UIEVENT_CLICK_ERROR_CONFIRM_CUSTOMIZE, true)
                            .setTwoLineType(1);
                    ParamSet param_2line_hdd_error = new ParamSet();
                    param_2line_hdd_error.put("FRAGMENT",
                            builder_hdd_error_2line.build());
                    param_2line_hdd_error.put("FRAGMENT_TAG",
                            "MESSAGE_2LINE_CUSTOM");
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_DROPDOWN,
                            param_2line_hdd_error));
                    break;
                }
                case MSG_FAX_INIT_CUSTOMIZE_LAYOUT:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_customize_reset_confirm_dialog_guidance)
                            .setNegativeButton(
                                    R.string.txid_scmn_b_011,
                                    null,
                                    true)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_005,
                                    FaxUIEventId.UIEVENT_CLICK_RESET_CUSTOMIZE,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_SHOWING_DEFAULT_LAYOUT: {
                    // Two title lines, with a back button that cancels customizing.
                    int[] default_message = new int[2];
                    default_message[0] = R.string.txid_scmn_customize_2line_default_title_1;
                    default_message[1] = R.string.txid_scmn_customize_2line_default_title_2;
                    TwoLineFragment.Builder builder_default_2line = new TwoLineFragment.Builder()
                            .setText(default_message, new String[]{})
                            .setTwoButton(R.string.txid_scmn_customize_2line_default_btn_back,
                                    FaxUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE, true)
                            .setTwoLineType(1);
                    ParamSet param_2line_default = new ParamSet();
                    param_2line_default.put("FRAGMENT",
                            builder_default_2line.build());
                    param_2line_default.put("FRAGMENT_TAG",
                            "MESSAGE_2LINE_CUSTOM");
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_DROPDOWN,
                            param_2line_default));
                    break;
                }
                case MSG_FAX_CHECK_CUSTOMIZE_EDIT_MODE:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_customize_edit_confirm_dialog_guidance)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_005,
                                    FaxUIEventId.UIEVENT_START_EDIT_MODE,
                                    true)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_cancel,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    break;
                case MSG_FAX_CHECK_CUSTOMIZE_CANCEL:
                    dialog = new BlueDialogFragment.Builder()
                            .setMessage(R.string.txid_scmn_customize_edit_cancel_confirm_dialog_guidance)
                            .setPositiveButton(
                                    R.string.txid_scmn_b_005,
                                    FaxUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE,
                                    true)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_cancel,
                                    null,
                                    true)
                            .setAppReset(false, true)
                            .build();
                    break;
                // The edit-mode drop-down has cancel and save buttons. It returns straight after
                // sending, so no dialog event follows.
                case MSG_FAX_ROW_SUBSTITUTE_OF_SETTING_BUTTON: {
                    int[] two_line_message = new int[2];
                    two_line_message[0] = R.string.txid_scmn_customize_2line_edit_title_1;
                    two_line_message[1] = R.string.txid_scmn_customize_2line_edit_title_2;
                    TwoLineFragment.Builder builder_2line = new TwoLineFragment.Builder()
                            .setText(two_line_message, new String[]{})
                            .setButton(R.string.txid_scmn_customize_2line_edit_btn_cancel,
                                    FaxUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL, false, true)
                            .setTwoButton(R.string.txid_scmn_customize_2line_edit_btn_ok,
                                    FaxUIEventId.UIEVENT_CLICK_SAVE_CUSTOMIZE, true)
                            .setTwoLineType(1);

                    ParamSet param_2line = new ParamSet();
                    param_2line.put("FRAGMENT", builder_2line.build());
                    param_2line.put("FRAGMENT_TAG", "MESSAGE_2LINE_CUSTOM");
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_DROPDOWN,
                            param_2line));
                    return;
                }
                case MSG_FAX_HISTORY_ERROR_LIST_SHOWING:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_history_error_list_showing)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_HISTORY_ERROR_DETAIL_SHOWING:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_history_error_detail_showing)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_HISTORY_ERROR_JOB_SETTING:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_history_error_job_setting)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_HISTORY_ERROR_FAVORITE_UPDATE:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_history_error_favorite_updtate)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                case MSG_FAX_PROGRAM_CANNT_ADD_SOME_ADDRESSBOOK_AND_SOME_SETTING:
                    dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_scmn_d_call_program_cannt_add_some_dest_settings)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_confirm,
                                    null,
                                    true)
                            .setAppReset(true, true)
                            .build();
                    tag = "MESSAGE_WARNING";
                    break;
                default:
                    return;
            }

            // Only the coop cases set error_info; the feedback receiver later reads it back from
            // PARAM_BUNDLE.
            if (error_info != null) {
                params.putSerializable("errorInfo",
                        error_info);
            }
            // The dialog and its tag travel to the UI manager, which shows it.
            ParamSet local_param = new ParamSet();
            local_param.put("DIALOG_FRAGMENT", dialog);
            local_param.putString("FRAGMENT_TAG", tag);
            local_param.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);
            local_param.putString("DIALOG_MESSAGE_ID", id.toString());
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, local_param));
            Logger.i(TAG, "UIEVENT_ORIGINAL_MESSAGE" + id);
        }
    }

    //--------------------------------
    // subclass
    //--------------------------------

    enum LocalEvent implements GenericId {
        /**
         * Inputs to the state machine. ON_START and ON_STOP come from the lifecycle and the
         * change-state receiver, ON_USED and its two siblings from changeOperationState, and
         * ON_EXECUTED from APPSTARTED.
         */
        ON_START,
        ON_STOP,
        ON_USED,
        ON_NOT_USED,
        ON_NOT_USED_MORE,
        ON_EXECUTED,
    }

    /**
     * Display state. Each constant decides how showMessage and show treat a message, which events
     * move to which state, and what entry does with a pending message.
     */
    enum LocalState implements StateBase<FaxMessageFragment, NoException> {
        BACKGROUND {
            @Override
            public StateBase<FaxMessageFragment, NoException> getNextState(
                    FaxMessageFragment module, GenericId event, Object param)
                    throws NoException {
                StateBase<FaxMessageFragment, NoException> nextState;
                // ON_START picks the visible state from the operation state: 1 gives NOT_USED, 2
                // gives NOT_USED_MORE, anything else FOREGROUND. Other events go to the base
                // getNextState, which returns null.
                if (event == LocalEvent.ON_START) {
                    int state = module.getOperationState();
                    if (state == 1) {
                        nextState = NOT_USED;
                    } else if (state == 2) {
                        nextState = NOT_USED_MORE;
                    } else {
                        nextState = FOREGROUND;
                    }
                } else {
                    nextState = super.getNextState(module, event, param);
                }
                return nextState;
            }

            @Override
            public void entry(FaxMessageFragment module, Object param) throws NoException {
                // The current message is destroyed and dropped only when its pause() returns true;
                // otherwise it is kept.
                if (module.mCurrentMessage != null) {
                    if (module.mCurrentMessage.pause()) {
                        module.mCurrentMessage.destroy();
                        module.mCurrentMessage = null;
                    }
                }
            }

            // Creates or updates the message object but does not show it. pending makes it
            // mPendingMessage, except for the machine-setting message, which has its own slot.
            // Returns false only when the factory has no object for the id.
            @Override
            boolean showMessage(FaxMessageFragment module, FaxMessageId id, Object param) {
                boolean ret;
                MessageCreator.MessageObject msgObj = module.mCreator.findMessage(id);
                if (msgObj != null) {
                    if (module.mCurrentMessage != null
                            && module.mCurrentMessage.getMessageId() != null) {
                        Logger.d(TAG, "BG:currentMsg:" + module.mCurrentMessage.getMessageId()
                                .toString());
                    } else {
                        Logger.d(TAG, "BG:currentMsg: null");
                    }

                    if (module.mPendingMessage != null
                            && module.mPendingMessage.getMessageId() != null) {
                        Logger.d(TAG, "BG:pendingMsg:" + module.mPendingMessage.getMessageId()
                                .toString());
                    } else {
                        Logger.d(TAG, "BG:pendingMsg: null");
                    }

                    Logger.d(TAG, "BG:showMsg:" + id);
                    // A message whose id matches either the pending or the current message is
                    // updated instead of created again.
                    if ((module.mPendingMessage != null && module.mPendingMessage.getMessageId()
                            .equals(id))
                            || (module.mCurrentMessage != null && module.mCurrentMessage.getMessageId
                            ().equals(id))
                            ) {
                        msgObj.update(param);
                    } else {
                        msgObj.create(param);
                    }

                    // A countdown refresh stops here with true, leaving pending and current
                    // untouched.
                    if (param instanceof ParamSet) {
                        Boolean create_but_not_show = (Boolean) ((ParamSet) param).get(
                                "CREATE_BUT_NOT_SHOW_COUNT_MESSAGE"
                        );
                        if (create_but_not_show != null && create_but_not_show) {
                            return true;
                        }
                    }

                    if (id == MSG_FAX_MACHINE_SETTING_CHANGED) {
                        pendingMachineSettingChanged(module, msgObj);
                    } else {
                        pending(module, msgObj);
                    }
                    ret = true;
                } else {
                    Logger.d(TAG, "BG: msgObj not found");
                    ret = false;
                }
                return ret;
            }

            // Holds the machine-setting message apart from mPendingMessage and unconditionally
            // destroys any other pending or current message, without the countdown protection that
            // pending applies.
            void pendingMachineSettingChanged(FaxMessageFragment module, MessageCreator
                    .MessageObject nextMsg) {
                module.mPendingMachineSettingChanged = nextMsg;

                if (module.mPendingMessage != null && !nextMsg.getMessageId().equals(module
                        .mPendingMessage.getMessageId())) {
                    module.mPendingMessage.destroy();
                    module.mPendingMessage = null;
                }
                if (module.mCurrentMessage != null && !nextMsg.getMessageId().equals(module
                        .mCurrentMessage.getMessageId())) {
                    module.mCurrentMessage.destroy();
                    module.mCurrentMessage = null;
                }
            }

            // Replaced messages are destroyed unless canMessageDestory protects a countdown, which
            // then goes to the kept list. The new object becomes pending and the current one is
            // dropped.
            void pending(FaxMessageFragment module, MessageCreator.MessageObject nextMsg) {
                if (module.mPendingMessage != null && !nextMsg.getMessageId().equals(module
                        .mPendingMessage.getMessageId())) {
                    if (canMessageDestory(module.mPendingMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mPendingMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mPendingMessage);
                    }
                }
                if (module.mCurrentMessage != null && !nextMsg.getMessageId().equals(module
                        .mCurrentMessage.getMessageId())) {
                    if (canMessageDestory(module.mCurrentMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mCurrentMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mCurrentMessage);
                    }
                }

                module.mPendingMessage = nextMsg;
                module.mCurrentMessage = null;
            }

            // Like pending, but the new object becomes current and is shown with mode 0, and
            // pending is cleared.
            @Override
            void show(FaxMessageFragment module, MessageCreator.MessageObject nextMsg) {
                if (module.mPendingMessage != null && !nextMsg.getMessageId().equals(module
                        .mPendingMessage.getMessageId())) {
                    if (canMessageDestory(module.mPendingMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mPendingMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mPendingMessage);
                    }
                }
                if (module.mCurrentMessage != null && !nextMsg.getMessageId().equals(module
                        .mCurrentMessage.getMessageId())) {
                    if (canMessageDestory(module.mCurrentMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mCurrentMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mCurrentMessage);
                    }
                }

                module.mPendingMessage = null;
                module.mCurrentMessage = nextMsg;
                module.mCurrentMessage.show(0);
            }
        },
        /**
         * Visible state that shows messages with mode 0.
         */
        FOREGROUND {
            @Override
            public StateBase<FaxMessageFragment, NoException> getNextState(
                    FaxMessageFragment module, GenericId event, Object param)
                    throws NoException {
                StateBase<FaxMessageFragment, NoException> nextState;
                if (event == LocalEvent.ON_STOP) {
                    nextState = BACKGROUND;
                } else if (event == LocalEvent.ON_NOT_USED) {
                    nextState = NOT_USED;
                } else if (event == LocalEvent.ON_EXECUTED) {
                    // ON_EXECUTED shows the held machine-setting message and clears it; the state
                    // itself is left to the base getNextState.
                    if (module.mPendingMachineSettingChanged != null) {
                        show(module, module.mPendingMachineSettingChanged);
                        module.mPendingMachineSettingChanged = null;
                    }
                    nextState = super.getNextState(module, event, param);
                } else if (event == LocalEvent.ON_NOT_USED_MORE) {
                    nextState = NOT_USED_MORE;
                } else {
                    nextState = super.getNextState(module, event, param);
                }
                return nextState;
            }

            // show does not clear mPendingMessage in this state, so entry clears it after showing.
            @Override
            public void entry(FaxMessageFragment module, Object param) throws NoException {
                if (module.mPendingMessage != null) {
                    show(module, module.mPendingMessage);
                    module.mPendingMessage = null;
                }
            }

            // Unlike BACKGROUND, it compares only with the current message, then shows through
            // showDelayJobStopWait. A countdown refresh returns before anything is shown.
            @Override
            boolean showMessage(FaxMessageFragment module, FaxMessageId id, Object param) {
                boolean ret;
                MessageCreator.MessageObject msgObj = module.mCreator.findMessage(id);
                if (msgObj != null) {
                    if (module.mCurrentMessage != null
                            && module.mCurrentMessage.getMessageId() != null) {
                        Logger.d(TAG, "FG:currentMsg:" + module.mCurrentMessage.getMessageId()
                                .toString());
                    } else {
                        Logger.d(TAG, "FG:currentMsg: null");
                    }

                    Logger.d(TAG, "FG:showMsg:" + id);
                    if (module.mCurrentMessage != null && id.equals(module.mCurrentMessage
                            .getMessageId())) {
                        msgObj.update(param);
                    } else {
                        msgObj.create(param);
                    }

                    if (param instanceof ParamSet) {
                        Boolean create_but_not_show = (Boolean) ((ParamSet) param).get(
                                "CREATE_BUT_NOT_SHOW_COUNT_MESSAGE"
                        );
                        if (create_but_not_show != null && create_but_not_show) {
                            return true;
                        }
                    }

                    showDelayJobStopWait(module, msgObj, id);
                    ret = true;
                } else {
                    Logger.d(TAG, "FG: msgObj not found");
                    ret = false;
                }
                return ret;
            }

            // A replaced current message is destroyed unless it is a protected countdown, which
            // goes to the kept list.
            @Override
            void show(FaxMessageFragment module, MessageCreator.MessageObject nextMsg) {
                if (module.mCurrentMessage != null && !nextMsg.getMessageId().equals(module
                        .mCurrentMessage.getMessageId())) {
                    if (canMessageDestory(module.mCurrentMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mCurrentMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mCurrentMessage);
                    }
                }

                module.mCurrentMessage = nextMsg;
                module.mCurrentMessage.show(0);
            }
        },
        /**
         * Visible state for operation state 1; it shows messages with mode 1 and otherwise behaves
         * like FOREGROUND.
         */
        NOT_USED {
            @Override
            public StateBase<FaxMessageFragment, NoException> getNextState(
                    FaxMessageFragment module, GenericId event, Object param)
                    throws NoException {
                StateBase<FaxMessageFragment, NoException> nextState;
                if (event == LocalEvent.ON_STOP) {
                    nextState = BACKGROUND;
                } else if (event == LocalEvent.ON_USED) {
                    nextState = FOREGROUND;
                } else if (event == LocalEvent.ON_NOT_USED_MORE) {
                    nextState = NOT_USED_MORE;
                } else {
                    nextState = super.getNextState(module, event, param);
                }
                return nextState;
            }

            @Override
            public void entry(FaxMessageFragment module, Object param) throws NoException {
                // As in FOREGROUND, entry clears the pending message after showing it.
                if (module.mPendingMessage != null) {
                    show(module, module.mPendingMessage);
                    module.mPendingMessage = null;
                }
            }

            @Override
            boolean showMessage(FaxMessageFragment module, FaxMessageId id, Object param) {
                boolean ret;
                MessageCreator.MessageObject msgObj = module.mCreator.findMessage(id);
                if (msgObj != null) {
                    if (module.mCurrentMessage != null
                            && module.mCurrentMessage.getMessageId() != null) {
                        Logger.d(TAG, "NU:currentMsg:" + module.mCurrentMessage.getMessageId()
                                .toString());
                    } else {
                        Logger.d(TAG, "NU:currentMsg: null");
                    }

                    Logger.d(TAG, "NU:showMsg:" + id);
                    if (module.mCurrentMessage != null && id.equals(module.mCurrentMessage
                            .getMessageId())) {
                        msgObj.update(param);
                    } else {
                        msgObj.create(param);
                    }

                    if (param instanceof ParamSet) {
                        Boolean create_but_not_show = (Boolean) ((ParamSet) param).get(
                                "CREATE_BUT_NOT_SHOW_COUNT_MESSAGE"
                        );
                        if (create_but_not_show != null && create_but_not_show) {
                            return true;
                        }
                    }
                    showDelayJobStopWait(module, msgObj, id);
                    ret = true;
                } else {
                    Logger.d(TAG, "NU: msgObj not found");
                    ret = false;
                }
                return ret;
            }

            @Override
            void show(FaxMessageFragment module, MessageCreator.MessageObject nextMsg) {
                if (module.mCurrentMessage != null && !nextMsg.getMessageId().equals(module
                        .mCurrentMessage.getMessageId())) {
                    if (canMessageDestory(module.mCurrentMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mCurrentMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mCurrentMessage);
                    }
                }

                module.mCurrentMessage = nextMsg;
                module.mCurrentMessage.show(1);
            }
        },
        /**
         * Visible state for operation state 2, showing with mode 2. There is no ON_NOT_USED
         * transition from here; only ON_USED and ON_STOP leave it.
         */
        NOT_USED_MORE {
            @Override
            public StateBase<FaxMessageFragment, NoException> getNextState(
                    FaxMessageFragment module, GenericId event, Object param)
                    throws NoException {
                StateBase<FaxMessageFragment, NoException> nextState;
                if (event == LocalEvent.ON_STOP) {
                    nextState = BACKGROUND;
                } else if (event == LocalEvent.ON_USED) {
                    nextState = FOREGROUND;
                } else {
                    nextState = super.getNextState(module, event, param);
                }
                return nextState;
            }

            @Override
            public void entry(FaxMessageFragment module, Object param) throws NoException {
                if (module.mPendingMessage != null) {
                    show(module, module.mPendingMessage);
                    module.mPendingMessage = null;
                }
            }

            @Override
            boolean showMessage(FaxMessageFragment module, FaxMessageId id, Object param) {
                boolean ret;
                MessageCreator.MessageObject msgObj = module.mCreator.findMessage(id);
                if (msgObj != null) {
                    if (module.mCurrentMessage != null
                            && module.mCurrentMessage.getMessageId() != null) {
                        Logger.d(TAG, "NUMore:showMsg:" + module.mCurrentMessage.getMessageId()
                                .toString());
                    } else {
                        Logger.d(TAG, "NUMore:showMsg: null");
                    }

                    Logger.d(TAG, "NUMore:showMsg:" + id);
                    if (module.mCurrentMessage != null && id.equals(module.mCurrentMessage
                            .getMessageId())) {
                        msgObj.update(param);
                    } else {
                        msgObj.create(param);
                    }

                    if (param instanceof ParamSet) {
                        Boolean create_but_not_show = (Boolean) ((ParamSet) param).get(
                                "CREATE_BUT_NOT_SHOW_COUNT_MESSAGE"
                        );
                        if (create_but_not_show != null && create_but_not_show) {
                            return true;
                        }
                    }
                    showDelayJobStopWait(module, msgObj, id);
                    ret = true;
                } else {
                    Logger.d(TAG, "NUMore: msgObj not found");
                    ret = false;
                }
                return ret;
            }

            @Override
            void show(FaxMessageFragment module, MessageCreator.MessageObject nextMsg) {
                if (module.mCurrentMessage != null && !nextMsg.getMessageId().equals(module
                        .mCurrentMessage.getMessageId())) {
                    if (canMessageDestory(module.mCurrentMessage.getMessageId(), nextMsg
                            .getMessageId())) {
                        module.mCurrentMessage.destroy();
                    } else {
                        module.mNotDestoryedCountDownMessageList.add(module.mCurrentMessage);
                    }
                }

                module.mCurrentMessage = nextMsg;
                module.mCurrentMessage.show(2);
            }
        };

        /**
         * Every constant implements both: showMessage chooses between update and create and
         * returns whether an object was found; show puts an object on screen.
         */
        abstract boolean showMessage(FaxMessageFragment module, FaxMessageId id, Object param);
        abstract void show(FaxMessageFragment module, MessageCreator.MessageObject nextMsg);

        /**
         * Wait-for-job-stop ids are shown after a 500 ms delay, and all others are shown at once.
         * The delayed show runs through the state constant that posted it, even if mState has
         * changed in the meantime.
         */
        void showDelayJobStopWait(final FaxMessageFragment module,
                final MessageCreator.MessageObject msgObj,
                final FaxMessageId id) {
            if (mWaitJobStopMessageIds.contains(id)) {
                // show the wait message only if no job stop message has replaced it meanwhile
                Runnable rb = new Runnable() {
                    @Override
                    public void run() {
                        // A null current message at that moment also prevents the wait message
                        // from showing.
                        if (module.mCurrentMessage != null  && !mJobStopMessageIds.contains(
                                module.mCurrentMessage.getMessageId())) {
                            show(module, msgObj);
                        }
                    }
                };
                new Handler().postDelayed(rb, WAIT_STOP_DISP_DELAY_TIME);
            } else {
                show(module, msgObj);
            }
        }

        /**
         * Default for events a state does not handle; the constants call it through super.
         */
        @Override
        public StateBase<FaxMessageFragment, NoException> getNextState(
                FaxMessageFragment module, GenericId event, Object param)
                throws NoException {
            return null;
        }

        @Override
        public void entry(FaxMessageFragment module, Object param) throws NoException {
        }

        @Override
        public void exit(FaxMessageFragment module, Object param) throws NoException {
        }

        /**
         * Example: with current NEXT_WAIT, a next MSG_FAX_JOBSTOP_NOMAL or MSG_FAX_SCN_SCAN_ERR
         * returns false, so the countdown is kept in the list; any other next id, or any other
         * current id, returns true.
         */
        static boolean canMessageDestory(FaxMessageId CurrentMid, FaxMessageId nextMid) {
            boolean canDestory = true;
            if ((CurrentMid.equals(MSG_FAX_NEXT_WAIT) ||
                    CurrentMid.equals(MSG_FAX_UNKNOWN2))
                    && (mPreferentialAppMessageIds.contains(nextMid) ||
                            OVERRIDE_COUNTDOWN_MESSAGEID.contains(nextMid))) {
                Logger.i(TAG, CurrentMid + " not .destory()");
                canDestory = false;
            } else {
                Logger.i(TAG, CurrentMid + " .destory()");
            }
            return canDestory;
        }
    }

    enum LocalUIEventId implements GenericId {
        /**
         * Events raised inside this fragment or by dialogs it builds.
         */
        UIEVENT_CONFIRM_JOBEND,
        UIEVENT_CONFIRM_MACHINE_ADMIN,
        UIEVENT_CREATE_FEEDBACK_DIALOG,
        UIEVENT_UPDATE_DISPLAY,
    }

    /**
     * Command that confirms the job end through the app service. Once it has run, it re-triggers
     * UIEVENT_CHANGE_STATE with an empty ParamSet, which re-evaluates the message.
     */
    class ConfirmJobEndCommand extends SmartAppCommand {

        public ConfirmJobEndCommand() {
            super(SmartAppCmdId.CONFIRM_JOB_END);
        }

        @Override
        protected void onExecuted() {
            // Skipped when the UI manager is gone by the time the command finishes.
            if (getUIManager() != null) {
                getUIManager().sendUIEvent(
                        new UIEvent(null, UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
            }
        }
    }

    /**
     * Does nothing without a service; otherwise the command is handed to the service to execute.
     */
    void confirmJobEnd() {
        Logger.i(TAG, "confirmJobEnd");
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            service.executeCommand(new ConfirmJobEndCommand());
        }
    }

    boolean isDialogMessage() {
        // True when the pending or the current message is a DialogMessageObject. Callers use it to
        // decide whether to leave the job-end confirmation for later.
        if (mPendingMessage != null
                && mPendingMessage instanceof MessageCreator.DialogMessageObject
                || mCurrentMessage != null
                && mCurrentMessage instanceof MessageCreator.DialogMessageObject) {
            return true;
        }
        return false;
    }

    private FaxMessageId getCurrentCountDownMessage() {
        // Maps the kind of the pending or current object back to an id: a CountDownMessageObject
        // gives MSG_FAX_NEXT_WAIT, an Unknown2MessageObject gives MSG_FAX_UNKNOWN2, and anything
        // else gives null. The countdown type is checked first.
        return (mPendingMessage instanceof MessageCreator.CountDownMessageObject ||
                mCurrentMessage instanceof MessageCreator.CountDownMessageObject) ?
                MSG_FAX_NEXT_WAIT :
                (mPendingMessage instanceof MessageCreator.Unknown2MessageObject ||
                        mCurrentMessage instanceof MessageCreator.Unknown2MessageObject) ?
                        MSG_FAX_UNKNOWN2 : null;
    }

    private void closeAllDialog() {
        // One close event per tag; the CLOSE_DIALOG receiver also sees each of them.
        for (String tag : FaxUIManager.MESSAGE_TAGS) {
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_TAG", tag);
            getUIManager()
                    .sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
        }
    }

    /**
     * Only while the job is PROCESSING: shows please-wait and, 1000 ms later, raises
     * UIEVENT_UPDATE_DISPLAY. createJobStateMessage closes please-wait again once the state is
     * neither PROCESSING nor PENDING.
     */
    private void doAfterCloseWhiteDitectMsg() {
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
            if (jobs != null && jobs.getJobAttributeSet() != null) {
                FaxJobState state = jobs.getJobAttributeSet().get(FaxJobState.class);
                if (FaxJobState.PROCESSING.equals(state)) {
                    Logger.i(TAG, "showPleaseWaitForWhiteDetect");
                    MainActivity act = (MainActivity) getActivity();
                    act.showPleaseWait();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUIManager().sendUIEvent(
                                    new UIEvent(
                                            getActivity(),
                                            LocalUIEventId.UIEVENT_UPDATE_DISPLAY,
                                            new ParamSet()
                                    )
                            );
                        }
                    }, POST_DELAYED_TIME_OF_UPDATE_DISPLAY_ON_WHITE_DITECT);
                }
            }
        }
    }

    private void setIgnoreTwoLineMessage() {
        // Sets the flag only if MSG_FAX_LEAVE is current when the drop-down closes.
        if (mCurrentMessage != null) {
            FaxMessageId cMessageId = mCurrentMessage.getMessageId();
            if (MSG_FAX_LEAVE.equals(cMessageId)) {
                mIgnoreAlreadyClosedTwoLineMessage = true;
            }
        }
    }

    private boolean isIgnoreAlreadyClosedTwoLineMessage(FaxMessageId mId) {
        // True only for MSG_FAX_LEAVE while the flag is set.
        return (mId == MSG_FAX_LEAVE && mIgnoreAlreadyClosedTwoLineMessage);
    }

    protected void doMessageCreate(UIEvent event) {
        // A null ParamSet does nothing. Otherwise the operation state is applied first, so a state
        // change takes effect before the message is chosen, and the app notification's details are
        // passed to createMessage.
        ParamSet param = event.getParam();
        if (param != null) {
            changeOperationState(param);
            FaxStatusDetails details = null;
            if (param.get("NOTIFY_APP_STATE") instanceof FaxServiceAttributeSet) {
                FaxServiceAttributeSet appState = (FaxServiceAttributeSet) param.get(
                        "NOTIFY_APP_STATE"
                );
                if (appState != null) {
                    details = appState.get(FaxStatusDetails.class);
                }
            }
            createMessage(param, details);
        }
    }

    /**
     * Exposes the held machine-setting message, which is null when none is waiting.
     */
    public MessageCreator.MessageObject getPendingMachineSettingChangedMessage () {
        return mPendingMachineSettingChanged;
    }
}
