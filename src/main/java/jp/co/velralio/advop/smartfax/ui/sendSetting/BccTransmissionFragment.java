/*
 * Shows a check-box panel for the BCC transmission flag, which is kept in the application's email
 * setting holder, and takes the phone line status into account. The status is read from the UI
 * manager in onCreate. It is then refreshed from each UIEVENT_CHANGE_STATE event, but only while
 * the manager reports that it receives line status changes. updateView draws normally when the
 * line is idle, and clears the background selection while the handset is on hook. The panel is
 * disabled while on hook or while a job is busy. The view setup and the toggling on click come
 * from CheckBoxFragment.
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

public class BccTransmissionFragment extends CheckBoxFragment {
    /**
     * This starting value is replaced in onCreate by the UI manager's current line status.
     */
    private String mTelLineStatus = "idle";
    
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{
        put(UIEventId.UIEVENT_CHANGE_STATE,
                new UIEventReceiver() { 		
            @Override 		
            public void onReceiveUIEvent(UIEvent event) {
                ParamSet param = event.getParam();
                if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()){
                    // If the event carries no TELLINE_STATE value, the previous status is kept.
                    mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                }
                // Redrawing is skipped while the fragment has no view, because updateView writes
                // to the cached view fields.
                if (getView() != null) {
                   updateView();
                }
                
            } 		
        }); 
    }};
    
    private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
        put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                new UIEventReceiver() { 		
            @Override 		
            public void onReceiveUIEvent(UIEvent event) {
                updateView();
            } 	
        }); 
    }};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, since the base onCreateView calls updateView, which
        // throws for an unknown status.
        mTelLineStatus = ((FaxUIManager)getUIManager()).getCurTelLineStatus();
    }

    /**
     * Create instance.
     */
    public static Fragment newInstance() {
        return new BccTransmissionFragment();
    }
    
    @Override
    protected void setText() {
        mAutoReduceText.setText(R.string.txid_fax_txsetting_btn_bcc);
    }

    @Override
    protected void setON() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        app.getFaxEmailSettingDataHolder().setSelectedBccTransmission(true);
    }  

    @Override
    protected void setOFF() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        app.getFaxEmailSettingDataHolder().setSelectedBccTransmission(false);
    }
  
    @Override
    protected boolean getValue() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxEmailSettingDataHolder emailSetting = app.getFaxEmailSettingDataHolder(); 
        return emailSetting.getSelectedBccTransmission();
    }

    @Override
    protected GenericId[] getActions() { 	
        return new GenericId[] { UIEventId.UIEVENT_CHANGE_STATE, 
                                 FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING};
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mUIEventMap.get(action);
        // The UIEventId map is checked first and the FaxUIEventId map second; an action found in
        // neither yields null.
        receiver = receiver != null ? receiver : mFaxUIEventMap.get(action);
        receiver = receiver != null ? receiver : null; 
        return receiver;
    }
    
    @Override
    protected void updateView() {
        // An idle line uses the base drawing, which sets both the background and the check mark
        // from the stored flag.
        if (SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus)) {
            super.updateView();
        } else if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            // On hook, the check mark still shows the stored value but the background is shown
            // unselected.
            mBack.setSelected(false);
            mCheckBox.setSelected(getValue());
        } else {
            // Any other status string is rejected, including one that arrives in a CHANGE_STATE
            // event.
            throw new IllegalStateException("mTelLineStatus has invalid value.");
        }
        // The enabled state is applied to the background view after every redraw, so line status
        // and job changes show up together.
        setViewEnabled(mBack, isVeiwEnabled());
    }
    
    /**
     * For example, on hook it returns false whatever the job state. With an idle line and no jobs
     * it returns true, and with an idle line and a PENDING job it returns false.
     */
    private boolean isVeiwEnabled() {
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            return false;
        }
        SmartFaxJobs jobs = getSmartFaxJobs();
        return !(jobs != null
                    && (jobs.isJobStopNextOriginalAndContinue() || FaxJobState.PROCESSING
                            .equals(jobs.getFaxJobState())
                            || FaxJobState.PENDING
                                    .equals(jobs.getFaxJobState())));
    }
    
    SmartFaxJobs getSmartFaxJobs() {
        SmartAppService smartAppService = getUIManager().getAppService();
        return smartAppService == null ? null : (SmartFaxJobs)smartAppService.getJobs();
    }
}
