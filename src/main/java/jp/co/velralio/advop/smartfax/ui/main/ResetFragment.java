/*
 * Shows a reset button and two sub-menu buttons, and routes their clicks by view id through
 * onClick. A reset click plays the buzzer and sends a reset UI event, unless a fax job is
 * processing or pending or the line is in handset dial mode. A press held for more than 2000 ms
 * between down and up instead notifies the app service of a reset. Each sub-menu button clears the
 * UI manager's touchable flag, opens a base-setting screen and closes the dropdown. The framework
 * delivers the events listed in getActions to receivers chosen by getActionReceiver.
 * VISIBLE_RESET_SUBMENU decides which buttons are visible, and CHANGE_STATE updates the stored
 * line status and re-runs the sub-menu enabling rules.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxStartup;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.receive.FaxReceiveFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.SendReceiveResultFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;

public class ResetFragment extends SmartAppFragment implements View.OnClickListener,
        View.OnTouchListener {
    private static final String TAG = "UI:RST";

    /**
     * Event time of the last ACTION_DOWN on the reset button; set back to 0 after each ACTION_UP.
     */
    private long mLongTouchTime = 0; // for LongTouch

    private View mReset = null; // reset button
    private View mSubMenu1 = null; // submenu1 button
    private View mSubMenu2 = null; // submenu2 button

    /**
     * Starts as "idle" and changes only through CHANGE_STATE events while the UI manager reports
     * that line status changes are received. setEnabled tests it with isOnhookHandset.
     */
    private String mTelLineStatus = "idle";
    /**
     * Read from the destination settings and null when that holder is missing; it is only ever
     * compared with "remote_link_fax".
     */
    private String mFaxMachineType = "normal";

    /**
     * Receivers for generic UI event ids, filled by an instance initializer of an anonymous
     * EnumMap subclass; getActionReceiver searches it first.
     */
    final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();

                    // The current status is passed as the default, so an event without
                    // TELLINE_STATE keeps the old value. setEnabled runs in either case.
                    if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()) {
                        mTelLineStatus = param.getString("TELLINE_STATE",
                                mTelLineStatus);
                    }
                    setEnabled();
                }
            });

        }
    };

    /**
     * Receivers for fax-specific event ids, consulted only when mUIEventMap has no entry.
     */
    Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_VISIBLE_RESET_SUBMENU,
                    new UieventVisibleResetSubmenuReceiver());
        }
    };

    /************************************************************************/
    /************************************************************************/
    /** Methods for/from SuperClass/Interfaces */
    /************************************************************************/
    /************************************************************************/

    /* create instance */
    public static Fragment newInstance() {
        Fragment f = new ResetFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment framework adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.smartfax_resetbutton, container,
                false);

        // get FAX_MACHINE_TYPE
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        SmartFaxApplication app = null;
        if (uiManager != null) {
            app = (SmartFaxApplication) uiManager.getSmartAppApplication();
        }
        if (app != null) {
            FaxDestinationSettingDataHolder faxDestinationSettingDataHolder = (FaxDestinationSettingDataHolder) app
                    .getDestinationSettingDataHolder();
            mFaxMachineType = (faxDestinationSettingDataHolder != null) ? faxDestinationSettingDataHolder
                    .getSupportedFaxMachineType() : null;
        }

        // get button
        mReset = view.findViewById(R.id.btn_reset);
        mReset.setOnClickListener(this);
        mReset.setOnTouchListener(this);
        mSubMenu1 = view.findViewById(R.id.btn_submenu1);
        mSubMenu1.setOnClickListener(this);
        mSubMenu2 = view.findViewById(R.id.btn_submenu2);
        mSubMenu2.setOnClickListener(this);

        return view;
    }

    /**
     * False when mFaxMachineType is null or any other value.
     */
    boolean isFaxMachineTypeRemoteLinkFax() {
        return "remote_link_fax".equals(mFaxMachineType);
    }

    /**
     * click reset button
     */
    void onClickReset() {
        Logger.i(TAG, "onClickReset");

        SmartFaxTelLine telLine = null;

        // Without a UI manager or service, the click does nothing, not even the buzzer.
        if (getUIManager() == null) {
            return;
        }

        SmartFaxService service = (SmartFaxService) getUIManager()
                .getAppService();
        if (service == null) {
            return;
        }
        // While a job is processing or pending, the reset is refused silently.
        if (checkCanTouchJobState(service) == false) {
            return;
        }

        telLine = service.getFaxTelLine();
        // In handset dial mode, the buzzer plays with argument 1 and no event is sent; otherwise
        // it plays with 0 and UIEVENT_CLICK_RESETBUTTON is sent.
        if (telLine != null
                && telLine.getTelLineState() == SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE) {
            Buzzer.play(1);
            return;
        }

        Buzzer.play(0);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, null));
    }

    /**
     * longtouch reset
     */
    void onTouchReset(MotionEvent event) {
        SmartFaxService service = (SmartFaxService) getUIManager()
                .getAppService();

        // A null service skips all timing, and a blocked job state returns before the switch, so
        // mLongTouchTime is left as it was.
        if (service != null) {
            if (checkCanTouchJobState(service) == false) {
                return;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongTouchTime = event.getEventTime();
                break;

            case MotionEvent.ACTION_UP:
                /* Check long touch */
                if (event.getEventTime() - mLongTouchTime > 2000L) {
                    Logger.d(TAG, "reset buttun was long touched");

                    if ((getUIManager() != null)
                            && (getUIManager().getAppService() != null)) {
                        getUIManager()
                                .getAppService()
                                .notifyEvent(SmartAppEventId.EVENT_NOTIFY_RESET,
                                        new ParamSet());
                    }
                }
                mLongTouchTime = 0;
                break;
            default:
                break;
            }
        }
    }

    /**
     * check whether the reset button can be touched in the current job state.
     */
    private boolean checkCanTouchJobState(SmartFaxService service) {
        // Returns false only when jobs exist and their state is PROCESSING or PENDING; with no
        // jobs object, touching is allowed.
        SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();

        if (jobs != null) {
            if (FaxJobState.PROCESSING.equals(jobs.getFaxJobState())
                    || FaxJobState.PENDING.equals(jobs.getFaxJobState())) {
                // Don't touch
                Logger.i(TAG, "can't touch reset: job processing/pending");
                return false;
            }
        }
        return true;
    }

    /**
     * click button1
     */
    void onClickSubMenu1() {
        // The touchable flag is cleared before acting, so later taps on either sub-menu are
        // ignored until something sets it back to true.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }
        getUIManager().setTouchable(false);

        Buzzer.play(0);

        // open base setting, show fax base setting
        ParamSet param = new ParamSet();
        // A fresh receive-settings fragment is passed under "FRAGMENT" for the base-setting screen
        // to show.
        param.put("FRAGMENT", FaxReceiveFragment.newInstance());
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        UIEventId.UIEVENT_SHOW_BASE_SETTING, param));

        // close dropdown
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
                        new ParamSet()));

        // Send Access Limit command
        AuthSettingDataHolder authSetting = ((SmartFaxService) getUIManager()
                .getAppService()).getAuthSettingDataHolder();
        if (authSetting != null) {
            authSetting.setStoredDocUserAccess(false);
        }
        getUIManager().getAppService().executeCommand(
                new SmartAppCommand(
                SmartFaxCmdId.REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS));
    }

    /**
     * click button2
     */
    void onClickSubMenu2() {

        // The same touchable guard as sub-menu 1, shared through the UI manager.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }
        getUIManager().setTouchable(false);

        Buzzer.onBuzzer(0);

        // send UIEVENT_SHOW_BASE_SETTING, show check result
        ParamSet param = new ParamSet();
        // Opens the send/receive result screen the same way sub-menu 1 opens receive settings.
        param.put("FRAGMENT", SendReceiveResultFragment.newInstance());
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        UIEventId.UIEVENT_SHOW_BASE_SETTING, param));

        // close dropdown
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
                        new ParamSet()));
    }

    /**********************************************************************/
    /**********************************************************************/
    /** Methods for Framework */
    /**********************************************************************/
    /**********************************************************************/

    @Override
    protected GenericId[] getActions() {
        // Event ids this fragment subscribes to; each needs a receiver in one of the two maps, or
        // getActionReceiver returns null.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_VISIBLE_RESET_SUBMENU,
                UIEventId.UIEVENT_CHANGE_STATE, };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {

        // Generic map first, then the fax map; null when the action appears in neither.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
            if (faxReceiver != null) {
                receiver = faxReceiver;
            } else {
                receiver = null;
            }
        }
        return receiver;
    }

    @Override
    public void onClick(View v) {

        // Disabled or hidden buttons are ignored, so setEnabled and setVisibility decide which
        // actions can run.
        if (!v.isEnabled() || (v.getVisibility() != View.VISIBLE)) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_reset:
            onClickReset();
            break;
        case R.id.btn_submenu2:
            onClickSubMenu2();
            break;
        case R.id.btn_submenu1:
            onClickSubMenu1();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the view still goes on to deliver the
        // click.
        switch (v.getId()) {
        case R.id.btn_reset:
            onTouchReset(event);
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Each button is shown only when its type is in the set. Example: {RESET_BUTTON,
     * SUBMENU2_BUTTON} shows reset and sub-menu 2 and hides sub-menu 1. A null set is logged and
     * leaves visibility unchanged.
     */
    private void setVisibility(Set<FaxUIEventId.ResetMenuType> type) {
        if (type == null) {
            Logger.e(TAG, "type is null.");
            return;
        }

        if (mReset != null) {
            if (type.contains(FaxUIEventId.ResetMenuType.RESET_BUTTON)) {
                mReset.setVisibility(View.VISIBLE);
            } else {
                mReset.setVisibility(View.GONE);
            }
        }

        if (mSubMenu1 != null) {
            if (type.contains(FaxUIEventId.ResetMenuType.SUBMENU1_BUTTON)) {
                // The machine type is re-read first, so sub-menu 1 stays hidden for
                // remote_link_fax even when the set asks for it.
                updateFaxMachineType();
                if (isFaxMachineTypeRemoteLinkFax()) {
                    Logger.i(TAG,
                            "mFaxMachineType = FAX_MACHINE_TYPE_REMOTE_LINK_FAX");
                    mSubMenu1.setVisibility(View.GONE);
                } else {
                    mSubMenu1.setVisibility(View.VISIBLE);
                }
            } else {
                mSubMenu1.setVisibility(View.GONE);
            }
        }

        if (mSubMenu2 != null) {
            if (type.contains(FaxUIEventId.ResetMenuType.SUBMENU2_BUTTON)) {
                mSubMenu2.setVisibility(View.VISIBLE);
            } else {
                mSubMenu2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reset is never touched here. When the service exists but startup is missing, not in RUN, or
     * waiting for a preview operation, both sub-menus are disabled. With no UI manager or service,
     * the normal rules below apply.
     */
    private void setEnabled() {
        if (getUIManager() != null) {
            SmartFaxService service = ((FaxUIManager) getUIManager())
                    .getFaxService();
            if (service != null) {
                SmartFaxStartup startup = (SmartFaxStartup) service
                        .getStartup();

                if (startup != null
                        && startup.getStartupState() == SmartAppStartup.StartupState.RUN
                        && !isJobStatusPreview()) {
                    // Normal operation.
                } else {
                    // It is not "Normal operation".
                    Logger.i(TAG, "not NR");
                    setViewEnabled(mSubMenu1, false);
                    setViewEnabled(mSubMenu2, false);
                    return;
                }
            }
        }

        // Sub-menu 2 is disabled while the stored line status counts as an on-hook handset;
        // sub-menu 1 is enabled.
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            setViewEnabled(mSubMenu2, false);
        } else {
            setViewEnabled(mSubMenu2, true);
        }
        setViewEnabled(mSubMenu1, true);
    }

    /**
     * Follows jobs, then attributes, then state reasons; any null step gives false. Returns true
     * only when WAIT_FOR_ORIGINAL_PREVIEW_OPERATION is among the reasons.
     */
    private boolean isJobStatusPreview() {
        if (getUIManager() != null) {
            SmartFaxService service = ((FaxUIManager) getUIManager())
                    .getFaxService();
            if (service != null) {
                SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
                if (jobs != null) {
                    FaxJobAttributeSet jobAttributes = jobs.getJobAttributeSet();
                    if (jobAttributes != null) {
                        FaxJobStateReasons reasons = (FaxJobStateReasons) jobAttributes.get(
                                FaxJobStateReasons.class);
                        if (reasons != null) {
                            Set<FaxJobStateReason> reasonSet = reasons
                                    .getReasons();
                            if (reasonSet != null
                                    && reasonSet
                                            .contains(FaxJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)) {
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
     * Updates FAX_MACHINE_TYPE.
     */
    private void updateFaxMachineType() {
        Logger.i(TAG, "updateFaxMachineType()");

        // Requires both the UI manager and its application to be present; only the settings holder
        // may be null, which sets mFaxMachineType to null.
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        SmartFaxApplication app = (SmartFaxApplication) uiManager
                .getSmartAppApplication();
        FaxDestinationSettingDataHolder faxDestinationSettingDataHolder = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        mFaxMachineType = (faxDestinationSettingDataHolder != null) ? faxDestinationSettingDataHolder
                .getSupportedFaxMachineType() : null;
    }

    /************************************************************************/
    /************************************************************************/
    /** Internal Methods */
    /************************************************************************/
    /************************************************************************/

    /************************************************************************/
    /** UIEVENT_VISIBLE_RESET_SUBMENU */
    /************************************************************************/
    class UieventVisibleResetSubmenuReceiver implements UIEventReceiver {

        @Override
        public void onReceiveUIEvent(UIEvent event) {

            Logger.d(TAG,
                    "UIEVENT_VISIBLE_RESET_SUBMENU:" + event.getParam());
            ParamSet param = event.getParam();
            // Expects "RESET_MENU" to hold a Set of ResetMenuType; the cast is unchecked, and an
            // event without params is ignored.
            if (param != null) {
                setVisibility((Set<FaxUIEventId.ResetMenuType>) param.get("RESET_MENU"));
            }
        }

    }

}
