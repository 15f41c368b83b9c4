/*
 * Checkbox screen for the reception-notice e-mail setting, stored as a boolean in
 * FaxEmailSettingDataHolder. It supplies CheckBoxFragment's label, on, off and value hooks. It
 * keeps the telephone line status, read from the UI manager in onCreate and refreshed by
 * CHANGE_STATE events, and updateView draws according to that status. The control is enabled only
 * when the line is not on-hook and the app service's jobs object is absent or reports no
 * processing, pending or stop-next-original state. Job-setting updates and state changes both
 * redraw the view, but only while it exists.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxEmailSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;

/**
 * This is {@link Fragment} to display and execute ReceptionNotice.
 *
 */
public class ReceptionNoticeFragment extends CheckBoxFragment {

    /**
     * Placeholder; onCreate replaces it with the manager's current status before any view update.
     */
    private String mTelLineStatus = "idle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get the current TEL LINE state
        mTelLineStatus = ((FaxUIManager)getUIManager()).getCurTelLineStatus();
    }

    public static Fragment newInstance() {
        return new ReceptionNoticeFragment();
    }

    @Override
    protected void setText() {
        // txid_fax_txsetting_btn_rx_notice
        mAutoReduceText.setText(R.string.txid_fax_txsetting_btn_rx_notice);
    }

    @Override
    protected void setON() {
        SmartFaxApplication app =
                (SmartFaxApplication)getUIManager().getSmartAppApplication();
        // Each toggle writes directly to the shared e-mail setting holder; no separate apply step
        // exists here.
        app.getFaxEmailSettingDataHolder().setSelectedReceptionNotice(true);
    }

    @Override
    protected void setOFF() {
        SmartFaxApplication app =
                (SmartFaxApplication)getUIManager().getSmartAppApplication();
        app.getFaxEmailSettingDataHolder().setSelectedReceptionNotice(false);
    }

    @Override
    protected boolean getValue() {
        SmartFaxApplication app =
                (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxEmailSettingDataHolder emailSetting =
                app.getFaxEmailSettingDataHolder();
        // Read fresh from the holder on each call, so the check mark follows changes made
        // elsewhere.
        return emailSetting.getSelectedReceptionNotice();
    }

    private final Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    ParamSet param = event.getParam();

                    // The status is updated only when the manager accepts line status changes; a
                    // missing "TELLINE_STATE" key keeps the old value.
                    if (((FaxUIManager)getUIManager()).isReceiveTelLineStatusChange()) {
                        mTelLineStatus =
                                param.getString("TELLINE_STATE", mTelLineStatus);
                    }

                    // Events can arrive while no view exists; updating then would touch views that
                    // are not there.
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
        }
    };

    private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    // A job setting change can alter the stored value, so the checkbox is redrawn.
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
        }
    };

    @Override
    protected GenericId[] getActions() {
        // Both ids must be listed for getActionReceiver to be asked about them.
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
    }

    @Override
    protected UIEventReceiver getActionReceiver(final GenericId action) {
        // The ids come from two enums in separate maps; the UI map is tried first, then the fax
        // map, and null is returned if neither matches.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
            receiver = (receiver != null) ? receiver : null;
        }
        return receiver;
    }

    @Override
    protected void updateView() {
        // Idle uses the base drawing; on-hook forces the back view unselected while still showing
        // the stored value.
        if (SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus)) {
            super.updateView();
        } else if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            mBack.setSelected(false);
            mCheckBox.setSelected(getValue());
        } else {
            // Any status other than idle or on-hook is rejected with an exception.
            throw new IllegalStateException("mTelLineStatus has invalid value.");
        }

        // Disabled while on hook or while a fax job is running.
        setViewEnabled(mBack, isViewEnabled());
    }

    private boolean isViewEnabled() {

        // Stays false when the line is on-hook or the app service is null.
        boolean enable = false;

        // In ONHOOK,return always false.
        if (!SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            final SmartAppService appService = getUIManager().getAppService();
            if (appService != null) {
                SmartFaxJobs sfjob = (SmartFaxJobs)appService.getJobs();
                // A null jobs object counts as no job running, so the control is enabled.
                if (sfjob == null
                        || (!sfjob.isJobStopNextOriginalAndContinue()
                                && !FaxJobState.PROCESSING.equals(sfjob.getFaxJobState())
                                && !FaxJobState.PENDING.equals(sfjob.getFaxJobState()))) {
                    enable = true;
                }
            }
        }
        return enable;
    }
}
