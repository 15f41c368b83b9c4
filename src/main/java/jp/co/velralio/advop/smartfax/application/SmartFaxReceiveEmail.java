/*
 * Runs a manual email-receive request on a fax service through a small state machine and reports
 * each outcome to the UI as an alert-dialog event. Commands and events enter through
 * executeCommand and onReceiveEvent, are filtered by two id sets, and procEvent passes them with
 * the current state to StateBase.StateUtils.procStateEvent, storing the state it returns. A
 * receive request calls the fax service synchronously and maps the reply's status code and first
 * error message to a dialog type. Later progress arrives through a fax attribute listener, which
 * wraps each status into a local command that re-enters the same state machine. The listener is
 * registered from IDLING on a request while the app is connected, and removed by destroy on app
 * exit.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ManualEmailReceiveResponse;

/**
 * Holds one state value shared by every command and event path; the ReciveEmailState constants do
 * the branching and call back into the package-private helpers below.
 */
public class SmartFaxReceiveEmail implements SmartAppFunction {
    /**
     * Delay handed to notifyEventDelay for dialogs raised by asynchronous listener notifications,
     * while direct request results use 0 and are posted at once.
     */
    private static final int DELAY_DIALOG_OPEN_TIME = 1000;
    private final static String TAG = "AP:SmtFaxRcvEmail";

    /**
     * Ids accepted by executeCommand; any other command id never reaches the state machine.
     * NOTIFY_FAX_RECEIVE_EMAIL must stay here or the commands built by the listener would be
     * dropped.
     */
    static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_JOB_START);
            add(SmartAppCmdId.REQUEST_APPSTART);
            add(SmartAppCmdId.REQUEST_APPEXIT);
            add(SmartFaxCmdId.REQUEST_MANUAL_EMAIL_RECEIVE);
            add(LocalEventId.NOTIFY_FAX_RECEIVE_EMAIL);
        }
    };

    /**
     * Ids accepted by onReceiveEvent; DISCONNECTED and CHANGE_APPSTATE drive the DISCONNECT state
     * and its way back to IDLING.
     */
    static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_DISCONNECTED);
            add(SmartAppEventId.EVENT_NOTIFY_JOBSTART);
        }
    };

    final SmartFaxService mService;
    final FaxService mFaxService;
    /**
     * Current state, starting at UNKNOWN until REQUEST_APPSTART arrives; procEvent replaces it
     * after each accepted id.
     */
    AtomicReference<ReciveEmailState> mReciveEmailState = new AtomicReference<ReciveEmailState>(
            ReciveEmailState.UNKNOWN);

    public SmartFaxReceiveEmail(SmartFaxService mService, FaxService mFaxService) {
        this.mService = mService;
        this.mFaxService = mFaxService;
    }

    /**
     * True when the app exists and is in APPSTATE or UNKNOWN; a null app counts as not connected,
     * so the listener is not registered.
     */
    boolean isConnected() {
        final SmartApp app = mService.getApp();
        return app != null && (app.getAppState() == SmartApp.AppState.APPSTATE
                || app.getAppState() == SmartApp.AppState.UNKNOWN);
    }

    /**
     * Called on every IDLING receive request while connected, before the service call, so status
     * notifications for that request can come back.
     */
    void setup() {
        mFaxService.addFaxServiceAttributeListener(mFaxServiceAttributeListener, true);
    }

    /**
     * Builds the dialog event payload; an emailReceivedNum of -1 leaves MAIL_RECEIVE_NUM out, and
     * a delayTime of 0 posts at once instead of delaying.
     */
    void notifyReciveEmailDialog(ReceiveEmailDialogType emailDialogType, int emailReceivedNum,
            long delayTime) {
        ParamSet param = new ParamSet();
        if (emailReceivedNum != -1) {
            param.put("MAIL_RECEIVE_NUM", emailReceivedNum);
        }
        // The dialog type is sent as its ordinal, so reordering ReceiveEmailDialogType changes the
        // numbers receivers get.
        param.putInt("MAIL_RECEIVE_STATE", emailDialogType.ordinal());
        if (delayTime == 0) {
            mService.notifyEvent(SmartFaxEventId.EVENT_RECIVE_EMAIL_ALERT_DIALOG, param);
        } else {
            mService.notifyEventDelay(SmartFaxEventId.EVENT_RECIVE_EMAIL_ALERT_DIALOG, param,
                    delayTime);
        }
    }

    /**
     * Each constant overrides getNextState for its own ids and falls back to the shared version at
     * the bottom, which handles REQUEST_APPEXIT from any state.
     */
    public enum ReciveEmailState implements StateBase<SmartFaxReceiveEmail, CommandControlException> {
        UNKNOWN {
            @Override
            public StateBase<SmartFaxReceiveEmail, CommandControlException> getNextState(
                    SmartFaxReceiveEmail module, GenericId event, Object param)
                            throws CommandControlException {
                // Nothing but REQUEST_APPSTART (or the shared APPEXIT) moves the machine out of
                // UNKNOWN.
                return event == SmartAppCmdId.REQUEST_APPSTART ? IDLING
                        : super.getNextState(module, event, param);
            }
        },

        IDLING {
            @Override
            public StateBase<SmartFaxReceiveEmail, CommandControlException> getNextState(
                    SmartFaxReceiveEmail module, GenericId event, Object param)
                            throws CommandControlException {
                // A request calls the service; a MAIL_RECEIVING result moves to RECEIVING, whose
                // entry posts the receiving dialog, while any other result shows its dialog at
                // once and stays IDLING.
                if (event == SmartFaxCmdId.REQUEST_MANUAL_EMAIL_RECEIVE) {

                    if (module.isConnected())
                        module.setup();

                    ReceiveEmailDialogType resultDialogType = module
                            .requestManualReceive((SmartAppCommand) param);
                    if (resultDialogType == ReceiveEmailDialogType.MAIL_RECEIVING) {
                        return RECEIVING;
                    } else {
                        module.notifyReciveEmailDialog(resultDialogType, -1, 0);
                        return IDLING;
                    }
                } else if (module.isNotifyEmailReception(event, param)) {
                    Logger.e(TAG, "unexpected command(notify mail-receive-state:email_reception)");

                } else if (module.isNotifyEmailReceptionError(event, param)) {
                    Logger.e(TAG,
                            "unexpected command(notify mail-receive-state:email_reception_error)");

                } else if (module.isNotifyReceivedNewEmail(event, param)) {
                    Logger.e(TAG, "unexpected command(notify mail-receive-state:received_new_mail)");

                } else if (module.isNotifyReceivedNoNewEmail(event, param)) {
                    Logger.e(TAG,
                            "unexpected command(notify mail-receive-state:received_no_new_mail)");
                } else if (event == SmartAppEventId.EVENT_DISCONNECTED) {
                    // Disconnection is handled in IDLING and RECEIVING only; UNKNOWN and
                    // DISCONNECT ignore it.
                    return DISCONNECT;
                }

                return super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxReceiveEmail module, Object param)
                    throws CommandControlException {
            }
        },
        RECEIVING {
            @Override
            public StateBase<SmartFaxReceiveEmail, CommandControlException> getNextState(
                    SmartFaxReceiveEmail module, GenericId event, Object param)
                            throws CommandControlException {

                // A repeated request while receiving calls the service again without calling
                // setup, and a failure drops back to IDLING.
                if (event == SmartFaxCmdId.REQUEST_MANUAL_EMAIL_RECEIVE) {

                    ReceiveEmailDialogType resultDialogType = module
                            .requestManualReceive((SmartAppCommand) param);

                    if (resultDialogType == ReceiveEmailDialogType.MAIL_RECEIVING) {
                        return RECEIVING;
                    } else {
                        module.notifyReciveEmailDialog(resultDialogType, -1, 0);
                        return IDLING;
                    }
                } else if (module.isNotifyEmailReception(event, param)) {
                    module.notifyReciveEmailDialog(ReceiveEmailDialogType.MAIL_RECEIVE_ALREADY_BEGINNING,
                            -1, DELAY_DIALOG_OPEN_TIME);
                    return IDLING;
                } else if (module.isNotifyEmailReceptionError(event, param)) {
                    // Maps the detail string: "err_tmp" gives MAIL_FUNCTION_UNAVAILABLE, the four
                    // listed codes give MAIL_RECEIVE_ERROR, and any other value, including a
                    // missing one read as "", is logged and keeps the MAIL_RECEIVE_ERROR default.
                    SmartAppCommand command = (SmartAppCommand) param;
                    ParamSet p = command.getParams();

                    ReceiveEmailDialogType dialogType = ReceiveEmailDialogType.MAIL_RECEIVE_ERROR;
                    String stateDetail = p.getString("MAIL_RECEIVE_STATE_DETAIL", "");
                    if (stateDetail.equals("err_tmp")) {
                        dialogType = ReceiveEmailDialogType.MAIL_FUNCTION_UNAVAILABLE;

                    } else if (stateDetail.equals("err_connect") || stateDetail.equals("err_auth")
                            || stateDetail.equals("err_timeout") || stateDetail.equals("err_etc")) {
                        dialogType = ReceiveEmailDialogType.MAIL_RECEIVE_ERROR;

                    } else {
                        Logger.d(TAG, "unknown email-receive-stateDetail");
                    }
                    module.notifyReciveEmailDialog(dialogType, -1, DELAY_DIALOG_OPEN_TIME);
                    return IDLING;
                } else if (module.isNotifyReceivedNewEmail(event, param)) {
                    SmartAppCommand command = (SmartAppCommand) param;
                    // Missing count reads as -1. For example, a count of 3 yields
                    // MAIL_RECEIVE_NEWCOME with MAIL_RECEIVE_NUM 3; a count of -1 yields
                    // MAIL_RECEIVE_ERROR, and notifyReciveEmailDialog then leaves the count out.
                    int mailReceivedNum = command.getParams().getInt("MAIL_RECEIVE_NUM", -1);
                    if (mailReceivedNum == -1) {
                        Logger.e(TAG, "invalid emailReceivedNum");
                        module.notifyReciveEmailDialog(ReceiveEmailDialogType.MAIL_RECEIVE_ERROR, mailReceivedNum,
                                DELAY_DIALOG_OPEN_TIME);
                        return IDLING;
                    } else {
                        module.notifyReciveEmailDialog(ReceiveEmailDialogType.MAIL_RECEIVE_NEWCOME, mailReceivedNum,
                                DELAY_DIALOG_OPEN_TIME);
                        return IDLING;
                    }
                } else if (module.isNotifyReceivedNoNewEmail(event, param)) {
                    // No new mail ends the reception with the NO_NEWCOME dialog after the delay.
                    module.notifyReciveEmailDialog(ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME, -1,
                            DELAY_DIALOG_OPEN_TIME);
                    return IDLING;
                } else if (event == SmartAppEventId.EVENT_DISCONNECTED) {
                    return DISCONNECT;
                }

                return super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxReceiveEmail module, Object param)
                    throws CommandControlException {

                // Posted with no delay as soon as the machine enters RECEIVING, before any
                // listener status arrives.
                module.notifyReciveEmailDialog(ReceiveEmailDialogType.MAIL_RECEIVING, -1, 0);
            }
        },
        /**
         * Waits after a disconnect; the listener stays registered and the next IDLING request
         * calls setup again if connected.
         */
        DISCONNECT {
            @Override
            public StateBase<SmartFaxReceiveEmail, CommandControlException> getNextState(
                    SmartFaxReceiveEmail module, GenericId event, Object param)
                            throws CommandControlException {
                // Any app-state change returns to IDLING; every other id goes to the shared
                // handling.
                return event == SmartAppEventId.EVENT_CHANGE_APPSTATE ? IDLING
                        : super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxReceiveEmail module, Object param)
                    throws CommandControlException {
            }
        },
        /**
         * Reached only through REQUEST_APPEXIT and uses the shared getNextState, so a second
         * APPEXIT calls destroy again and stays in END.
         */
        END;

        @Override
        public StateBase<SmartFaxReceiveEmail, CommandControlException> getNextState(
                SmartFaxReceiveEmail module, GenericId event, Object param)
                        throws CommandControlException {

            // App exit from any state removes the fax listener before the machine moves to END.
            if (event == SmartAppCmdId.REQUEST_APPEXIT) {

                module.destroy();
                return END;
            }

            // Every other id yields null here.
            return null;
        }

        @Override
        public void entry(SmartFaxReceiveEmail module, Object param)
                throws CommandControlException {
        }

        @Override
        public void exit(SmartFaxReceiveEmail module, Object param)
                throws CommandControlException {
        }
    }

    /**
     * Dialog kinds sent to the UI; only MAIL_RECEIVING moves the machine into RECEIVING.
     */
    public enum ReceiveEmailDialogType {
        MAIL_RECEIVING,
        MAIL_SETTING_INCOMPLETE,
        MAIL_FUNCTION_UNAVAILABLE,
        MAIL_RECEIVE_ERROR,
        MAIL_RECEIVE_ALREADY_BEGINNING,
        MAIL_RECEIVE_NEWCOME,
        MAIL_RECEIVE_NO_NEWCOME,
    }

    /**
     * Maps constants to message keys that requestManualReceive compares with the first error
     * message of a failed response; toString returns that key, not the constant name.
     */
    public enum ReceiveEmailResponse {
        RECEIVE_EMAIL_RESPONSE_ERROR_NONE("msg_fax_error_none"),
        RECEIVE_EMAIL_RESPONSE_ERROR_NO_ACCOUNT("msg_fax_no_account"),
        RECEIVE_EMAIL_RESPONSE_ERROR_INVALID_PROTOCOL("msg_fax_invalid_protocol"),
        RECEIVE_EMAIL_RESPONSE_ERROR_NO_PROTOCOL("msg_fax_no_protocol"),
        RECEIVE_EMAIL_RESPONSE_ERROR_NO_SERVER("msg_fax_no_server"),
        RECEIVE_EMAIL_RESPONSE_ERROR_MAIL_RECEIVE_STOPPED("msg_fax_mail_recv_stopped"),
        RECEIVE_EMAIL_RESPONSE_ERROR_FCU_RECEIVE_STOPPED("msg_fax_fcu_recv_stopped"),
        RECEIVE_EMAIL_RESPONSE_ERROR_FCU_RESET("msg_fax_fcu_reset"),
        RECEIVE_EMAIL_RESPONSE_ERROR_NOT_SUBSCRIBED("msg_fax_no_subscribed"),
        RECEIVE_EMAIL_RESPONSE_ERROR_NO_SUPPORT("msg_fax_no_support"),
        RECEIVE_EMAIL_RESPONSE_ERROR_INVALID_PARAM("msg_fax_invalid_param"),
        RECEIVE_EMAIL_RESPONSE_ERROR_CLIENT_UNKNOWN("msg_fax_client_unknown"),
        RECEIVE_EMAIL_RESPONSE_ERROR_MAIL_RECEIVE_BUSY("msg_fax_mail_recv_busy"),
        ;

        private String mEmailResponseMessage;

        ReceiveEmailResponse(String emailResponseMessage) {
            mEmailResponseMessage = emailResponseMessage;
        }

        @Override
        public String toString() {
            return mEmailResponseMessage;
        }
    }

    /**
     * Logs the three reported values, stores them under the keys that the isNotify helpers and
     * RECEIVING read, and routes them through the service as a NOTIFY_FAX_RECEIVE_EMAIL command
     * aimed at this function, so the state machine handles them.
     */
    final FaxServiceAttributeListener mFaxServiceAttributeListener = new FaxServiceAttributeListener() {

        @Override
        public void receiveEmailEvent(final String manualEmailReceiveStatus,
                final int manualEmailReceiveNum, final String statusDetail) {

            Logger.i(TAG, "manualEmailReceiveStatus=" + manualEmailReceiveStatus);
            Logger.i(TAG, "manualEmailReceiveNum=" + manualEmailReceiveNum);
            Logger.i(TAG, "statusDetail=" + statusDetail);

            final ParamSet param = new ParamSet();
            param.putString("MAIL_RECEIVE_STATE", manualEmailReceiveStatus);
            param.putInt("MAIL_RECEIVE_NUM", manualEmailReceiveNum);
            param.putString("MAIL_RECEIVE_STATE_DETAIL", statusDetail);
            final SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_FAX_RECEIVE_EMAIL,
                    param);
            mService.executeFunctionCommand(SmartFaxReceiveEmail.this, command);
        }
    };

    /**
     * True only for the local notify id with MAIL_RECEIVE_STATE "email_reception"; a missing key
     * reads as null and gives false, since the literal is the receiver of equals.
     */
    boolean isNotifyEmailReception(GenericId event, Object param) {
        if (event == LocalEventId.NOTIFY_FAX_RECEIVE_EMAIL) {
            SmartAppCommand command = (SmartAppCommand) param;
            if ("email_reception".equals(
                    command.getParams().getString("MAIL_RECEIVE_STATE", null))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test for "email_reception_error"; RECEIVING then reads MAIL_RECEIVE_STATE_DETAIL to
     * pick the dialog.
     */
    boolean isNotifyEmailReceptionError(GenericId event, Object param) {
        if (event == LocalEventId.NOTIFY_FAX_RECEIVE_EMAIL) {
            SmartAppCommand command = (SmartAppCommand) param;
            if ("email_reception_error".equals(
                    command.getParams().getString("MAIL_RECEIVE_STATE", null))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command id used only by the fax listener to feed device status back into the state machine.
     */
    enum LocalEventId implements GenericId {
        NOTIFY_FAX_RECEIVE_EMAIL,
    }

    /**
     * Same test for "received_new_email"; RECEIVING then reads MAIL_RECEIVE_NUM.
     */
    boolean isNotifyReceivedNewEmail(GenericId event, Object param) {
        if (event == LocalEventId.NOTIFY_FAX_RECEIVE_EMAIL) {
            SmartAppCommand command = (SmartAppCommand) param;
            if ("received_new_email".equals(
                    command.getParams().getString("MAIL_RECEIVE_STATE", null))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test for "received_no_new_email".
     */
    boolean isNotifyReceivedNoNewEmail(GenericId event, Object param) {
        if (event == LocalEventId.NOTIFY_FAX_RECEIVE_EMAIL) {
            SmartAppCommand command = (SmartAppCommand) param;
            if ("received_no_new_email".equals(
                    command.getParams().getString("MAIL_RECEIVE_STATE", null))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a manual receive for the current user code and returns the dialog to show. Status 200
     * gives MAIL_RECEIVING; otherwise the first message detail picks the type, for example
     * "msg_fax_mail_recv_busy" gives MAIL_RECEIVE_ALREADY_BEGINNING. A null body, empty detail
     * list, null message or unknown key all leave MAIL_RECEIVE_ERROR.
     */
    ReceiveEmailDialogType requestManualReceive(SmartAppCommand param) {
        final String userCode = mService.getAuthSettingDataHolder().getUserCode();
        ReceiveEmailDialogType resMessageType = ReceiveEmailDialogType.MAIL_RECEIVE_ERROR;
        // RESULT is written into the command's own results, true on 200 and false otherwise, so
        // the command's issuer can read it.
        final ParamSet results = param.getResults();
        final ManualEmailReceiveResponse receiveResponse = mFaxService
                .startManualEmailReceive(userCode);
        if (receiveResponse.getStatusCode() == 200) {
            resMessageType = ReceiveEmailDialogType.MAIL_RECEIVING;
            results.putBoolean("RESULT", true);
        } else {
            // Map the error message of the response to the dialog type to show
            final ErrorResponseBody.MessageDetails messageDetail = (receiveResponse.getBody() == null
                    || receiveResponse.getBody().getMessageDetails().size() == 0) ? null
                            : receiveResponse.getBody().getMessageDetails().get(0);
            if (messageDetail != null) {
                String errorMessage = messageDetail.getMessage();
                if (errorMessage != null) {
                    Logger.d(TAG, errorMessage); // for debug

                    if (errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_NO_ACCOUNT.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_INVALID_PROTOCOL.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_NO_PROTOCOL.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_NO_SERVER.toString())) {
                        resMessageType = ReceiveEmailDialogType.MAIL_SETTING_INCOMPLETE;

                    } else if (errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_MAIL_RECEIVE_STOPPED.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_FCU_RECEIVE_STOPPED.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_FCU_RESET.toString())) {
                        resMessageType = ReceiveEmailDialogType.MAIL_FUNCTION_UNAVAILABLE;

                    } else if (errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_NOT_SUBSCRIBED.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_NO_SUPPORT.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_INVALID_PARAM.toString())
                            || errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_CLIENT_UNKNOWN.toString())) {
                        resMessageType = ReceiveEmailDialogType.MAIL_RECEIVE_ERROR;

                    } else if (errorMessage.equals(ReceiveEmailResponse.RECEIVE_EMAIL_RESPONSE_ERROR_MAIL_RECEIVE_BUSY.toString())) {
                        resMessageType = ReceiveEmailDialogType.MAIL_RECEIVE_ALREADY_BEGINNING;

                    } else {
                        Logger.d(TAG, "unknown errorMessage");
                    }
                }
            }
            results.putBoolean("RESULT", false);
        }
        return resMessageType;
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws CommandControlException {
        // The whole command is passed as the state parameter, which is why the states cast param
        // to SmartAppCommand for command ids.
        if (USING_COMMAND.contains(command.getCommand())) {
            procEvent(command.getCommand(), command);
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Events pass their ParamSet as the parameter; a CommandControlException is printed here
        // and not rethrown to the event source.
        if (USING_EVENT.contains(event))
            try {
                procEvent(event, param);
            } catch (CommandControlException e) {
                e.printStackTrace();
            }
    }

    /**
     * Reads the current state, lets procStateEvent run the transition, and stores whatever state
     * it returns as the new current state.
     */
    void procEvent(GenericId event, Object param) throws CommandControlException {
        mReciveEmailState.set((ReciveEmailState)
                StateBase.StateUtils.procStateEvent(this, mReciveEmailState.get(), event, param));
    }

    /**
     * Called only from the shared REQUEST_APPEXIT handling; it unregisters the same listener
     * instance that setup registers.
     */
    void destroy() {
        mFaxService.removeFaxServiceAttributeListener(mFaxServiceAttributeListener);
    }

}
