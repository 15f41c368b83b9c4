/*
 * Drives the fax application's authentication prompts: it receives UI events, asks the app service
 * to check authentication, and shows either a key-input dialog or a device-specific alert
 * according to the result. A UIEVENT_AUTH_CHECK event sends a ChangeAuthenicationCommand (or hands
 * a ready result straight over); either way the result reaches onExecutedCheck. On success
 * onExecutedCheck closes the prompt and may look the user code up in the address book; on failure
 * it shows an error or re-prompts through checkAuthRestriction. Dialog visibility is tracked by
 * the two-state AuthDialogState machine, which changes only through procEvent. Requests made while
 * an unrelated dialog is on screen are parked in two pending-event fields and replayed when
 * UIEVENT_DIALOG_IS_ALL_CLOSED arrives. User code and current restricting device live in the
 * shared AuthSettingDataHolder, which every handler reads and clears.
 */
package jp.co.velralio.advop.smartfax.ui.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCharge;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;

/**
 * Event handling follows the SmartAppFragment contract: getActions names the ids this fragment
 * wants, and getActionReceiver maps each id to a receiver from the two maps below.
 */
public class FaxAuthFragment extends SmartAppFragment {
    private static final String TAG = "UI:FaxAuthFrg";
    /**
     * Key holding the device name that SHOWING.entry passes on to showAuthDialog.
     */
    private static final String LOCAL_PARAM_DEVICE_NAME = "LOCALPARAM_DEVICE_NAME";
    /**
     * Key holding the AuthDialogType that SHOWING.entry requires in its ParamSet; without it entry
     * throws IllegalArgumentException.
     */
    private static final String LOCAL_PARAM_AUTH_DIALOG_TYPE = "LOCAL_PARAM_AUTH_DIALOG_TYPE";
    /**
     * ChangeAuthenicationCommand puts this key into its results when the triggering event had a
     * DIALOG_BUTTON entry; the NO_REMAIN branch of onExecutedCheck beeps only when the key is
     * present.
     */
    private static final String PARAM_BY_USER_CONTROL = "PARAM_BY_USER_CONTROL";
    /**
     * Suffix appended to panel device names; checkAuthRestriction therefore compares both the bare
     * and the suffixed form of each device name.
     */
    private static final String FUNC = "_func";
    public static final String PARAM_ON_RESUME = "ON_RESUME";
    /**
     * When this flag is true in the check parameters, onExecutedCheck skips the reset-button event
     * on login failure.
     */
    public static final String PARAM_HISTORY_OR_PROGRAM_LAUNCH = "HISTORY_OR_PROGRAM_LAUNCH";

    /**
     * Read from the Bundle under PARAM_BUNDLE, copied into the event params and then into the
     * command results, so onExecutedCheck can tell a user-code restriction check apart from
     * others.
     */
    public static final String IS_USERCODE_AUTHRESTRICTION = "IS_USERCODE_AUTHRESTRICTION";

    /**
     * No arguments are set, so the fragment takes all of its state from the application holders in
     * onCreateView.
     */
    public static Fragment newInstance() {
        FaxAuthFragment fragment = new FaxAuthFragment();
        return fragment;
    }

    /**
     * Set when a ChangeAuthenicationCommand is sent and cleared in onExecutedCheck; while it is
     * set, further AUTH_CHECK events send no command unless they carry the user-code restriction
     * flag.
     */
    private boolean isChecking = false;

    /**
     * Current dialog state; besides the reset in onCreateView it changes only through procEvent,
     * which runs the entry action of the new state.
     */
    private AuthDialogState mAuthDialogState;
    private AuthSettingDataHolder mAuthSettingDataHolder;

    private FaxJobSettingDataHolder mJobSettingDataHolder = null;

    /**
     * Both holders are fetched before the superclass builds the view, so the receivers below find
     * them non-null once events start to arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get application class
        mAuthSettingDataHolder = ((SmartFaxApplication) getActivity().getApplication())
                .getAuthSettingDataHolder();
        // Assigning the field directly does not run NOT_SHOWING.entry, so creating the view sends
        // no close-dialog event and leaves mPendingShowDialogEvent untouched.
        mAuthDialogState = AuthDialogState.NOT_SHOWING;
        mJobSettingDataHolder = ((SmartFaxApplication) getActivity().getApplication())
                .getJobSettingHolder();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Pass the software event to the current state-object. The param argument
     * is an argument of transit-destination-state entry.
     * 
     * @param event software event
     * @param param parameter for transit-destination-state entry
     */
    private void procEvent(GenericId event, Object param) {
        // StateUtils.procStateEvent returns the state that becomes current, and that value is
        // stored back; NoException is the declared exception type of every state here and is
        // ignored.
        try {
            mAuthDialogState = (AuthDialogState) StateBase.StateUtils.procStateEvent(this,
                    mAuthDialogState, event, param);
        } catch (NoException noException) {
        }
    }

    /**
     * Internal events that only drive AuthDialogState through procEvent; they are never sent
     * through the UIManager.
     */
    private enum LocalEventId implements GenericId {
        SHOW_AUTH_DIALOG, // Make sure if dialog isn't shown, then show the
                          // dialog
        CLOSE_AUTH_DIALOG
        // Make sure if dialog isn't closed, then close the dialog
    }

    /**
     * Tells SHOWING.entry whether to open the key-input dialog (showAuthDialog) or to send an
     * alert message event.
     */
    private enum AuthDialogType {
        AUTH_DIALOG, // key input dialog
        ALERT_MSG
    // alert message
    }

    /**
     * State object interface.
     */
    private enum AuthDialogState implements StateBase<FaxAuthFragment, NoException> {
        /**
         * Even when the dialog is already closed, CLOSE_AUTH_DIALOG re-enters this state, so entry
         * sends the close request again and drops any pending show event.
         */
        NOT_SHOWING {
            /**
             * Get next state.
             */
            @Override
            public StateBase<FaxAuthFragment, NoException> getNextState(FaxAuthFragment module,
                    GenericId event, Object param) throws NoException {
                StateBase<FaxAuthFragment, NoException> state = null;

                // A machine administrator without user-login function availability gets null for
                // every event, so neither the dialog nor any alert is shown for them.
                if (!module.mAuthSettingDataHolder.isMachineAdministrator()
                        || module.mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                    if (event == LocalEventId.SHOW_AUTH_DIALOG) {
                        // Show auth dialog
                        state = SHOWING;
                    } else if (event == LocalEventId.CLOSE_AUTH_DIALOG) {
                        // Close auth dialog
                        state = NOT_SHOWING;
                    }
                }

                return state;
            }

            /**
             * Action that will be executed after entry state.
             */
            @Override
            public void entry(FaxAuthFragment module, Object param) throws NoException {
                // The auth dialog is closed by its fragment tag through UIEVENT_CLOSE_DIALOG.
                Logger.v("FaxAuthFrag", "in NOT_SHOWING");
                // close the auth dialog
                ParamSet params_auth = new ParamSet();
                params_auth.put("FRAGMENT_TAG", "TAG_MESSAGE_AUTH_DIALOG");
                module.getUIManager().sendUIEvent(
                        new UIEvent(module.getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG,
                                params_auth));

                // A show request deferred while another dialog was open is discarded here, so it
                // cannot reappear after the prompt was closed.
                module.mPendingShowDialogEvent = null;
            }

            /**
             * Action that will be executed after exit state.
             */
            @Override
            public void exit(FaxAuthFragment module, Object param) throws NoException {
            }
        },
        /**
         * SHOW_AUTH_DIALOG re-enters this state, so a new message or dialog request runs entry
         * again with its own params and replaces what was shown.
         */
        SHOWING {
            /**
             * Get next state.
             */
            @Override
            public StateBase<FaxAuthFragment, NoException> getNextState(FaxAuthFragment module,
                    GenericId event, Object param) throws NoException {
                // Any event other than the two local ones yields null.
                return event == LocalEventId.CLOSE_AUTH_DIALOG ? NOT_SHOWING : event == LocalEventId.SHOW_AUTH_DIALOG ? SHOWING
                        : null;
            }

            /**
             * Action that will be executed after entry state.
             */
            @Override
            public void entry(FaxAuthFragment module, Object param) throws NoException {
                Logger.v("FaxAuthFrag", "in SHOWING");
                // Every caller (showOriginalMessage, checkAuthRestriction and the
                // BACK_DEVICE_SELECT receiver) supplies a ParamSet with the dialog-type key. A
                // null param would fail on containsKey.
                ParamSet params = (ParamSet) param;

                // check there is a param or not
                if (!params.containsKey(LOCAL_PARAM_AUTH_DIALOG_TYPE)) {
                    throw new IllegalArgumentException(
                            "param must contain the key, PARAM_KEY_AUTH_DIALOG_TYPE.");
                }
                // determine whether key-input dialog will be shown, or alert
                // message will be shown
                AuthDialogType auth_type = (AuthDialogType) params
                        .get(LOCAL_PARAM_AUTH_DIALOG_TYPE);
                switch (auth_type) {
                case AUTH_DIALOG: // call auth dialog
                    // The device name is null when the caller gave none, as after
                    // BACK_DEVICE_SELECT, and showAuthDialog then lists every panel device.
                    module.showAuthDialog(params.getString(LOCAL_PARAM_DEVICE_NAME, null));
                    break;
                case ALERT_MSG: // alert message
                    // show the dialog
                    if (module.isShowingDialog()) // if showing other dialog
                                                  // such as Copy or Please
                                                  // Wait,
                    {
                        // Only one show request can be pending; a later one overwrites it, and it
                        // is replayed by the UIEVENT_DIALOG_IS_ALL_CLOSED receiver.
                        module.mPendingShowDialogEvent = new UIEvent(module.getActivity(),
                                FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params);
                    } else {
                        // The whole ParamSet, including ORIGINAL_MSG and IS_BACK_KEY from
                        // showOriginalMessage, travels with the message event.
                        module.getUIManager().sendUIEvent(
                                new UIEvent(module.getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                        params));
                    }
                    break;
                default:
                    break;
                }
            }

            /**
             * Action that will be executed after exit state.
             */
            @Override
            public void exit(FaxAuthFragment module, Object param) throws NoException {
            }
        },
    }

    /**
     * True only after a key-card permission-denied alert; it lets onExecutedCheck go on to the
     * reset and re-prompt even though the dialog state is SHOWING.
     */
    private boolean isShowKeyCardNoPermissionError = false;
    /**
     * Show-dialog event parked because a non-auth dialog was on screen; sent and cleared on
     * UIEVENT_DIALOG_IS_ALL_CLOSED, and also cleared by NOT_SHOWING.entry.
     */
    private UIEvent mPendingShowDialogEvent = null;
    /**
     * Reset-button event parked the same way by onExecutedCheck and replayed after any pending
     * show event.
     */
    private UIEvent mPendingResetEvent = null;

    /**
     * Anonymous EnumMap subclass filled by an instance initializer, so all fax-specific receivers
     * exist as soon as the fragment is constructed.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            // Entry point of an authentication check. The gates are checked in order: fax link
            // error, then user-login function availability, then an already present result, then
            // whether a command may be sent.
            put(FaxUIEventId.UIEVENT_AUTH_CHECK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    final SmartAppService service = getUIManager().getAppService();
                    if (service != null) {
                        boolean isUsercodeAuthRestriction = false;
                        // The restriction flag is written back into the event params, because
                        // those params go on to ChangeAuthenicationCommand or onExecutedCheck.
                        if (event != null && event.getParam() != null
                                && event.getParam().get("PARAM_BUNDLE") instanceof Bundle) {
                            isUsercodeAuthRestriction = ((Bundle) event.getParam().get(
                                    "PARAM_BUNDLE")).getBoolean(
                                            IS_USERCODE_AUTHRESTRICTION, false);
                            event.getParam().put(IS_USERCODE_AUTHRESTRICTION,
                                    isUsercodeAuthRestriction);
                        }

                        // With a fax link error no command is sent; the wait popup is closed and,
                        // if device info is displayed for a user code, it is hidden.
                        if (mJobSettingDataHolder.getFaxLinkError() != null) {
                            // there was an error, no need to proceed
                            Logger.i(TAG, "FaxLinkError, no need to getAuthrestriction");
                            ((MainActivity) getUIManager()).closePleaseWaitGettingConfig();
                            if (mAuthSettingDataHolder.isAuthDeviceDispInfo()
                                    && mAuthSettingDataHolder.getUserCode() != null) {
                                service.executeCommand(new SmartAppCommand(
                                        SmartAppCmdId.REQUEST_HIDE_AUTH_DEVICE_INFO, null));
                            }
                        } else if (!mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                            ((MainActivity) getUIManager()).closePleaseWaitGettingConfig();
                            // Same cleanup as the link-error case when user login is not available
                            // for this function.
                            if (mAuthSettingDataHolder.isAuthDeviceDispInfo()
                                    && mAuthSettingDataHolder.getUserCode() != null) {
                                service.executeCommand(new SmartAppCommand(
                                        SmartAppCmdId.REQUEST_HIDE_AUTH_DEVICE_INFO, null));
                            }
                            Logger.i(TAG,
                                    "!isFunctionAvailableUserLogin, no need to getAuthrestriction");
                        } else {
                            // A result carried by the event itself is handled at once, so no
                            // command is sent and isChecking is cleared in onExecutedCheck.
                            if (event.getParam().containsKey("APPAUTH_RESULT")) {
                                onExecutedCheck(event.getParam());
                                Logger.v(TAG, "no need to getAuthRestriction");
                                return;
                            } else if (isResumed() && (!isChecking || isUsercodeAuthRestriction)) {
                                isChecking = true;
                                // execute check logic in ChangeAuthenicationCommand
                                service.executeCommand(new ChangeAuthenicationCommand(event
                                        .getParam()));
                            }
                        }
                    }
                }
            });
            // Auth info is cleared only when the charge reports AppAuthState.LIMITED; in every
            // other state this event does nothing.
            put(FaxUIEventId.UIEVENT_CLEAR_AUTH_INFO, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLEAR_AUTH_INFO");
                    SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
                    if (service != null) {
                        SmartFaxCharge charge = (SmartFaxCharge) service.getCharge();
                        if (charge.getAppAuthState() == SmartAppCharge.AppAuthState.LIMITED) {
                            isShowKeyCardNoPermissionError = false;
                            mAuthSettingDataHolder.setUserCode(null);
                            mAuthSettingDataHolder.setCurRestrictDevice(null);
                            // The user code and device are reset before the dialog is closed, so
                            // the next check starts from an empty selection.
                            procEvent(LocalEventId.CLOSE_AUTH_DIALOG, null);
                        }
                    }
                }
            });
            // Device info is redisplayed only when display is enabled and a user code is set, the
            // same condition used elsewhere for hiding it.
            put(FaxUIEventId.UIEVENT_REFLESH_AUTH_DEVICE_DISPINFO, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
                    if (service != null && mAuthSettingDataHolder.isAuthDeviceDispInfo()
                            && mAuthSettingDataHolder.getUserCode() != null) {
                        service.executeCommand(new SmartAppCommand(
                                SmartAppCmdId.REQUEST_DISP_AUTH_DEVICE_INFO, null));
                    }
                }
            });
            // Chooses and shows the prompt for the current restricting device.
            put(FaxUIEventId.UIEVENT_SHOW_DEVICE_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    checkAuthRestriction();
                }
            });
            // The user code is dropped first so the re-prompt asks for it from scratch.
            put(FaxUIEventId.UIEVENT_RETRY_USER_CODE_INPUT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAuthSettingDataHolder.setUserCode(null);
                    checkAuthRestriction();
                }
            });
            put(FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    procEvent(LocalEventId.CLOSE_AUTH_DIALOG, null);
                }
            });
            // With no device name in the params, showAuthDialog takes its device-list branch and
            // offers every panel device again.
            put(FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAuthSettingDataHolder.setUserCode(null);
                    ParamSet param = new ParamSet();
                    param.put(LOCAL_PARAM_AUTH_DIALOG_TYPE, AuthDialogType.AUTH_DIALOG);
                    procEvent(LocalEventId.SHOW_AUTH_DIALOG, param);
                }
            });
        }
    };

    /**
     * Holds receivers for generic UIEventId ids; getActionReceiver checks it before the fax map.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_DIALOG_IS_ALL_CLOSED, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_DIALOG_IS_ALL_CLOSED");
                    // The pending show event is sent before the pending reset; both fields are
                    // then cleared even if either was null.
                    if (mPendingShowDialogEvent != null) {
                        getUIManager().sendUIEvent(mPendingShowDialogEvent);
                    }
                    if (mPendingResetEvent != null) {
                        getUIManager().sendUIEvent(mPendingResetEvent);
                    }
                    mPendingResetEvent = null;
                    mPendingShowDialogEvent = null;
                }
            });
        }
    };

    /**
     * Each id returned here is resolved through getActionReceiver.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_DIALOG_IS_ALL_CLOSED,
                FaxUIEventId.UIEVENT_AUTH_CHECK,
                FaxUIEventId.UIEVENT_REFLESH_AUTH_DEVICE_DISPINFO,
                FaxUIEventId.UIEVENT_RETRY_USER_CODE_INPUT,
                FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG,
                FaxUIEventId.UIEVENT_BACK_DEVICE_SELECT,
                FaxUIEventId.UIEVENT_SHOW_DEVICE_DIALOG,
                FaxUIEventId.UIEVENT_CLEAR_AUTH_INFO };
    }

    /**
     * The generic map is tried first and the fax map second; an id found in neither yields null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
        }
        return receiver;
    }

    /**
     * Reads the authentication result under APPAUTH_RESULT. With permission it closes the prompt
     * and loads the user entry or revalidates stored-document access. Without it, it shows an
     * error, beeps or clears the user code, resets and re-prompts. The param comes either from an
     * AUTH_CHECK event or from the command results.
     */
    private void onExecutedCheck(ParamSet param) {
        SmartAppService service = getUIManager().getAppService();
        final boolean isProgramOrHistoryLaunched = param.getBoolean(
                PARAM_HISTORY_OR_PROGRAM_LAUNCH, false);
        Logger.i(TAG, "isProgramOrHistoryLaunched:" + isProgramOrHistoryLaunched);
        ((MainActivity) getUIManager()).closePleaseWaitGettingConfig();
        // Without a service nothing else happens, not even the button re-enable event.
        if (service != null) {
            // restrict info
            ParamSet results = param.getParamSet("APPAUTH_RESULT");
            boolean isUserCodeAuthRestriction = param.getBoolean(
                    IS_USERCODE_AUTHRESTRICTION, false);
            // Cleared before the result is examined, so a failed or empty result still lets the
            // next AUTH_CHECK send a command.
            isChecking = false;
            // A null result ends the method here after logging; the dialog buttons are not
            // re-enabled.
            if (results == null) {
                // authentication fail
                Logger.d(TAG, "ChangeAuthenicationCommand results is null");
            } else {
                // authentication pass
                AuthRestriction auth = (AuthRestriction) results
                        .get(ChangeAuthenicationCommand.SMARTFAX_AUTH_RESTRICTION);
                // A result set lacking the restriction object skips straight to re-enabling the
                // dialog buttons.
                if (auth != null) {
                    mAuthSettingDataHolder.setAuthDeviceDispInfo(auth.getAuthDeviceDispInfo());
                    // The user_code_logout key also triggers the display request, because the user
                    // code may already be cleared when logging out.
                    if (mAuthSettingDataHolder.isAuthDeviceDispInfo()
                            && (mAuthSettingDataHolder.getUserCode() != null || param
                                    .containsKey("user_code_logout"))) {
                        // App Auth
                        service.executeCommand(new SmartAppCommand(
                                SmartAppCmdId.REQUEST_DISP_AUTH_DEVICE_INFO, null));
                    }

                    // On login failure each known reason gets its own handling; reasons that do
                    // not return fall through to the shared reset and re-prompt below.
                    if (!auth.getLoginPermission()) {
                        // login fail
                        String loginErrorReason = auth.getLoginErrorReason();
                        // A wrong user code in a restriction check shows an error and returns
                        // without re-prompting; any other LOGIN_FAILED case falls through to the
                        // re-prompt.
                        if (ChangeAuthenicationCommand.LOGIN_FAILED.equals(loginErrorReason)) {
                            // user code/key card incorrect
                            if (mAuthSettingDataHolder.getUserCode() != null && isUserCodeAuthRestriction) {
                                showOriginalMessage(MessageId.MSG_INPUT_USER_CODE_INCORRECT, false);
                                isShowKeyCardNoPermissionError = false;
                                mAuthSettingDataHolder.setUserCode(null);
                                return;
                            } 
                        } else if (ChangeAuthenicationCommand.PERMISSION_DENIED
                                .equals(loginErrorReason)) {
                            // has no permission to access this function
                            if (mAuthSettingDataHolder.getUserCode() == null) {
                                // keycard no permission
                                showOriginalMessage(MessageId.MSG_CERTIFICATION_WARN_KEYCARD, false);
                                // Marking the key-card case lets the later SHOWING check pass, so
                                // this alert is followed by a reset and re-prompt.
                                isShowKeyCardNoPermissionError = true;
                            } else {
                                // usercode no permission
                                showOriginalMessage(MessageId.MSG_CERTIFICATION_WARN_USERCODE, false);
                                isShowKeyCardNoPermissionError = false;
                            }
                            mAuthSettingDataHolder.setUserCode(null);
                            // A user-code permission error returns here; the key-card error
                            // returns too, and the flag set for it is read by a later check.
                            return;
                        } else if (ChangeAuthenicationCommand.NO_REMAIN.equals(loginErrorReason)) {
                            // NO_REMAIN always falls through to the shared reset below after its
                            // own cleanup.
                            boolean isUserControl = param
                                    .containsKey(FaxAuthFragment.PARAM_BY_USER_CONTROL);
                            // beep only when the user code was used by a user operation
                            if (mAuthSettingDataHolder.getUserCode() != null && isUserControl) {
                                Buzzer.onBuzzer(1);
                            }
                            // The user's device info is deleted and the display refreshed, in that
                            // order, before the user code is dropped.
                            if (mAuthSettingDataHolder.isAuthDeviceDispInfo()
                                    && mAuthSettingDataHolder.getUserCode() != null) {
                                service.executeCommand(new SmartAppCommand(
                                        SmartAppCmdId.REQUEST_DELETE_USER_DEVICE_INFO, null));
                                service.executeCommand(new SmartAppCommand(
                                        SmartAppCmdId.REQUEST_DISP_AUTH_DEVICE_INFO, null));
                            }
                            isShowKeyCardNoPermissionError = false;
                            mAuthSettingDataHolder.setUserCode(null);
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLEAR_USERCODE,
                                            null));
                        }
                        // If the prompt is already up and no key-card error is pending, nothing
                        // more is needed.
                        if (mAuthDialogState == AuthDialogState.SHOWING && !isShowKeyCardNoPermissionError) {
                            // the auth dialog is already showing
                            return;
                        }
                        // Only non-administrators outside a program or history launch get a reset;
                        // the reset is deferred while an unrelated dialog is open.
                        if (!mAuthSettingDataHolder.isMachineAdministrator()
                                && !isProgramOrHistoryLaunched) {
                            if (isShowingDialog()) {
                                mPendingResetEvent = new UIEvent(getActivity(),
                                        FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, param);
                            } else {
                                getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(),
                                                FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, param));
                            }
                            mAuthSettingDataHolder.setCurRestrictDevice(null);
                        }
                        isShowKeyCardNoPermissionError = false;
                        // Shows the prompt for the current device again, which was just cleared
                        // when a reset was sent.
                        checkAuthRestriction();
                    } else {
                        // States are captured before and after the close request to learn whether
                        // this result actually closed a shown dialog.
                        AuthDialogState mPrevState = mAuthDialogState;

                        procEvent(LocalEventId.CLOSE_AUTH_DIALOG, null);
                        
                        AuthDialogState mNextState = mAuthDialogState;

                        // search user code in the address book
                        if (mAuthSettingDataHolder.getUserCode() != null
                                && !mAuthSettingDataHolder.getUserCode().equals("")
                                && !mAuthSettingDataHolder.isLoginState()) {
                            service.executeCommand(new SearchUserCodeAddressCommand());

                        } else if (mPrevState == AuthDialogState.SHOWING && mNextState == AuthDialogState.NOT_SHOWING) {
                            // the auth dialog has just been closed
                            updateStoredDocUserAccess();

                        }
                        isShowKeyCardNoPermissionError = false;
                    }
                }
                // Sent for every non-null result, whether authentication passed or failed, unless
                // a branch above returned.
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_DIALOG_BUTTON_ENABLE, null));
                return;
            }
        }
    }

    /**
     * check whether finish execute command or is currently restricting
     */
    private void checkAuthRestriction() {
        // Example: panel {"key_card"} with no current device gives deviceName "key_card" and
        // isBackKey false, so MSG_SET_KEY_CARD_FUNC is shown without a back key. Example: two
        // panel entries and no current device leave the name null, which reaches the key-input
        // dialog branch.
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            // show auth dialog
            String[] panelArray = service.getCharge().getPanelInfo();
            String deviceName = mAuthSettingDataHolder.getCurRestrictDevice();
            // back key is available unless only one device is on the panel
            boolean isBackKey = true;
            // A single panel device fills in a missing device name and turns off the back key,
            // since there is nothing to go back to.
            if (panelArray != null && panelArray.length == 1) {
                // only using the string from panelArray
                isBackKey = false;
                if (deviceName == null) {
                    deviceName = panelArray[0];
                }
            }

            MessageId showMsgId;
            // Key counter, key card and coin box each get a fixed alert; any other name, null
            // included, opens the key-input dialog.
            if (!"key_counter_func".equals(deviceName) && !"key_counter".equals(deviceName)) {
                if (!"key_card_func".equals(deviceName) && !"key_card".equals(deviceName)) {
                    if (!"coin_box_func".equals(deviceName) && !"coin_box".equals(deviceName)) {
                        ParamSet param = new ParamSet();
                        param.put(LOCAL_PARAM_AUTH_DIALOG_TYPE, AuthDialogType.AUTH_DIALOG);
                        param.putString(LOCAL_PARAM_DEVICE_NAME, deviceName);
                        procEvent(LocalEventId.SHOW_AUTH_DIALOG, param);
                    } else {
                        showMsgId = isBackKey ? MessageId.MSG_PUT_FEE_COIN_BOX
                                : MessageId.MSG_PUT_FEE_COIN_BOX_FUNC;
                        showOriginalMessage(showMsgId, isBackKey);
                    }
                } else {
                    showMsgId = isBackKey ? MessageId.MSG_SET_KEY_CARD
                            : MessageId.MSG_SET_KEY_CARD_FUNC;
                    showOriginalMessage(showMsgId, isBackKey);
                }
            } else {
                showMsgId = isBackKey ? MessageId.MSG_SET_KEY_COUNTER
                        : MessageId.MSG_SET_KEY_COUNTER_FUNC;
                showOriginalMessage(showMsgId, isBackKey);
            }
        }
    }

    /**
     * show authentication dialog according to the device.
     *
     * @param deviceName
     */
    private void showAuthDialog(String deviceName) {
        // For a user-code device the user-code prompt is shown and the current device is stored
        // with the suffix. Otherwise every panel name gets the suffix and a press-key instruction
        // lists them. A null or empty panel list shows nothing.
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            // show auth dialog
            final String[] panelArray = service.getCharge().getPanelInfo();
            if (panelArray != null && panelArray.length != 0) {
                ParamSet param = new ParamSet();
                if ("user_code_func".equals(deviceName) || "user_code".equals(deviceName)) {
                    mAuthSettingDataHolder.setCurRestrictDevice("user_code" + FUNC);
                    // Example: panel {"user_code"} gives false, so MSG_INPUT_USER_CODE_FUNC is
                    // shown without a back key; two or more entries give MSG_INPUT_USER_CODE with
                    // a back key.
                    boolean isConvertKeyInfoType = panelArray.length > 1;
                    param.put("ORIGINAL_MSG",
                            isConvertKeyInfoType ? MessageId.MSG_INPUT_USER_CODE
                                    : MessageId.MSG_INPUT_USER_CODE_FUNC);
                    param.put("IS_BACK_KEY", isConvertKeyInfoType);
                    param.put("PANEL_CUR_STRICT_DEVICE", "user_code" + FUNC);
                } else {
                    // Names are suffixed in the array itself and the loop stops at the first null
                    // entry. Example: {"key_card","coin_box_func"} becomes
                    // {"key_card_func","coin_box_func"}.
                    for (int i = 0; i < panelArray.length; i++) {
                        if (panelArray[i] == null) {
                            break;
                        } else if (!panelArray[i].contains(FUNC)) {
                            panelArray[i] = panelArray[i].concat(FUNC);
                        }
                    }
                    param.put("ORIGINAL_MSG", MessageId.MSG_PRESS_KEY_AND_FOLLOW_INSTRUCT);
                    param.putStringArray("PANEL_ARRAY", panelArray);
                }
                
                // Deferred while an unrelated dialog is shown, like alerts in SHOWING.entry.
                if (isShowingDialog()) {
                    mPendingShowDialogEvent = new UIEvent(getActivity(),
                            FaxUIEventId.UIEVENT_SHOW_AUTH_DIALOG, param);
                } else {
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), FaxUIEventId.UIEVENT_SHOW_AUTH_DIALOG, param));
                }
            }
        }
    }

    /**
     * show alert message
     *
     * @param messageId, message display
     * @param isBackKey, false if not support back key.
     */
    private void showOriginalMessage(MessageId messageId, boolean isBackKey) {
        // The message is routed through the state machine, so SHOWING.entry receives these keys
        // and sends them on with the alert event.
        ParamSet param = new ParamSet();
        param.put("ORIGINAL_MSG", messageId);
        param.put("IS_BACK_KEY", isBackKey);

        param.put(LOCAL_PARAM_AUTH_DIALOG_TYPE, AuthDialogType.ALERT_MSG);
        procEvent(LocalEventId.SHOW_AUTH_DIALOG, param);
    }

    /**
     * Request validation of the stored document user access to service
     */
    private void updateStoredDocUserAccess() {
        // The flag is cleared before validation is requested and stays false when no UIManager is
        // available.
        mAuthSettingDataHolder.setStoredDocUserAccess(false);
        UIManager uiManager = getUIManager();
        if (uiManager != null) {
            SmartAppService appService = uiManager.getAppService();
            appService.executeCommand(new SmartAppCommand(SmartFaxCmdId.REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS));
        }
    }

    /**
     * whether a dialog other than the authentication dialogs is shown.
     */
    private boolean isShowingDialog() {
        // Returns true only when the main message fragment shows a dialog and that dialog is
        // neither of the two auth tags; a missing fragment yields false.
        boolean ret = false;
        final MessageFragment fragment = (MessageFragment) this.getFragmentManager().findFragmentById(
                R.id.smartapp_main_2line);
        if (fragment != null && fragment.isShowingDialog()) {
            // check whether the authentication dialog is on display or not
            final String[] authDialogs = { "TAG_MESSAGE_AUTH_ERROR",
                    "TAG_MESSAGE_AUTH_DIALOG" };
            final boolean isShowingAuthDialog = fragment.isShowingTargetDialog(authDialogs);
            if (!isShowingAuthDialog) {
                // authentication dialog is not shown. showing dialog by other type.
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Looks up the address-book entry whose userNameCode exactly matches the current user code,
     * with an empty filter list.
     */
    class SearchUserCodeAddressCommand extends SmartAppCommand {
        public SearchUserCodeAddressCommand() {
            super(SmartAppCmdId.REQUEST_SEARCH_ADDRESS, new ParamSet());
            ParamSet params = getParams();
            SearchCondition search = new SearchCondition();
            search.setMatchMethod("exactMatch");
            search.setMatchOption(null);
            search.setSearchItem("userNameCode");
            // The user code is read when the command is built, not when it runs.
            search.setSearchData(mAuthSettingDataHolder.getUserCode());
            params.put("searchCondition", Arrays.asList(search));
            params.put("searchFilter", Arrays.asList(new String[] {}));
        }

        @Override
        protected void onExecuted() {
            ParamSet result = getResults();
            // A missing RESULT key counts as failure.
            boolean isSuccess = Boolean.valueOf(result.getBoolean("RESULT", false));
            if (isSuccess) {
                List<Entry> entryList = (List<Entry>) result.get("entryList");
                int entryNum = result.getInt("entryNum", 0);
                
                // Only exactly one match is accepted; zero or several matches are logged and no
                // login entry is stored.
                if (entryNum == 1 && entryList != null) {
                    Entry loginUserEntry = entryList.get(0);
                    mAuthSettingDataHolder.setLoginUserEntry(loginUserEntry);
                    // Once the login entry is stored, stored-document access is revalidated for
                    // that user.
                    updateStoredDocUserAccess();
                } else {
                    Logger.e(TAG, "illegal entry got");
                }
            } else {
                Logger.e(TAG, "illegal entry got failed");
            }
        }
    }

    /**
     * Builds the authentication request. The selected device and clear flag go into the params;
     * user_code_logout, the user-control marker and the restriction flag are put into the results
     * ahead of time. That way onExecutedCheck, which reads the results, still sees them after
     * execution.
     */
    private class ChangeAuthenicationCommand extends SmartAppCommand {
        public ChangeAuthenicationCommand(ParamSet param) {
            super(SmartAppCmdId.REQUEST_CHANGE_AUTHENTICATION);
            // get selected device name for API which executes app authentication
            AuthSettingDataHolder authSettingDataHolder = ((SmartFaxApplication) getActivity()
                    .getApplication()).getAuthSettingDataHolder();
            // The selected device is taken from the holder at construction, so later changes to it
            // do not affect this request.
            getParams().put("SELECTED_PANEL_INFO",
                    authSettingDataHolder.getCurRestrictDevice());
            if (param != null) {
                if (param.containsKey("APPAUTH_RESULT")) {
                    getParams().put("APPAUTH_RESULT", param.get("APPAUTH_RESULT"));
                }
                // APP Auth
                if (param.containsKey("user_code_logout")){
                    getResults().put("user_code_logout", param.get("user_code_logout"));
                }

                // user control
                if (param
                        .containsKey("DIALOG_BUTTON")) {
                    getResults().put(
                            FaxAuthFragment.PARAM_BY_USER_CONTROL,
                            true);
                }

                getParams().put("IS_CLEAR_PANEL_INFO",
                        param.getBoolean("IS_CLEAR_PANEL_INFO", false));
                getResults()
                        .put(IS_USERCODE_AUTHRESTRICTION,
                                param.getBoolean(IS_USERCODE_AUTHRESTRICTION,
                                        false));
            }
        }

        /**
         * Key of the AuthRestriction inside the APPAUTH_RESULT set; the three strings after it are
         * compared with getLoginErrorReason in onExecutedCheck.
         */
        protected static final String SMARTFAX_AUTH_RESTRICTION = "FAX_AUTH_RESTRICTION";
        protected static final String LOGIN_FAILED = "login_failed";
        protected static final String PERMISSION_DENIED = "permission_denied";
        protected static final String NO_REMAIN = "no_remain";

        /**
         * Results are handed over as the param, so onExecutedCheck reads APPAUTH_RESULT and the
         * pre-seeded flags from the same set.
         */
        @Override
        protected void onExecuted() {
            onExecutedCheck(getResults());
        }
    }
}
