/*
 * Shows a check-box panel for the closed-network flag in the application's fax setting holder. A
 * click toggles the flag only when the fax settings report a supported maximum closed-network
 * number. Otherwise, if the UI accepts touches, it blocks further touches and sends
 * UIEVENT_ORIGINAL_MESSAGE with MSG_CANNOT_USE_PRINT_ID. Key availability on the root view follows
 * the job state, set when the view is created and again on each job-setting update. That receiver
 * does not redraw the check mark; after a toggle, the redraw comes from the base onClick's own
 * call to updateView.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;

public class ClosedNetworkFragment extends CheckBoxFragment {
    /**
     * Log tag used when a click is ignored.
     */
    private static final String TAG = "SF:UI:SS:AutoRedFrg";
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
        put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                new UIEventReceiver() { 		
            @Override 		
            public void onReceiveUIEvent(UIEvent event) { 			
            // Only key availability is refreshed here; the check mark keeps whatever the last
            // updateView drew.
            KeyAvailability.setKeyAvailability(mRootView, isIconEnable());
            } 	
        }); 
    }};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Create instance.
     */
    public static Fragment newInstance() {
        return new ClosedNetworkFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These steps copy the base class setup instead of calling super, so changes to the shared
        // layout must be made here as well.
        mRootView = inflater.inflate(R.layout.fragment_send_setting_checkbox_panel, container, false);
        mBack = (RelativeLayout)mRootView.findViewById(R.id.btn_set_scan_stamp);
        mCheckBox = (ImageView)mRootView.findViewById(R.id.check_box);
        mAutoReduceText = (TextView)mRootView.findViewById(R.id.text_value);
        setText();
        updateView();
        mRootView.setOnClickListener(this);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                if(personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT)
                    return true;
                else
                    return false;
            }
        });
        // This is applied after the first draw, so a panel created while a job is busy starts out
        // unavailable.
        KeyAvailability.setKeyAvailability(mRootView, isIconEnable());
        return mRootView;
    }

    @Override
    protected void setText() {
        mAutoReduceText.setText(R.string.txid_fax_txsetting_btn_closed_network);		
    }

    @Override
    protected void setON() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder jobSetting = app.getFaxSettingDataHolder();
        jobSetting.setSelectedClosedNetwork(true);
    }  

    @Override
    protected void setOFF() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder jobSetting = app.getFaxSettingDataHolder();
        jobSetting.setSelectedClosedNetwork(false);
    }
  
    @Override
    protected boolean getValue() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder jobSetting = app.getFaxSettingDataHolder();
        return jobSetting.getSelectedClosedNetwork();
    }

    @Override
    protected GenericId[] getActions() { 	
        return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING};
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action); 
    }
    
    /**
     * The same rule as the other panels: true with no jobs object, false while the job is set to
     * stop at the next original and continue, or is PROCESSING or PENDING.
     */
    boolean isIconEnable() {
        SmartFaxJobs jobs = getSmartFaxJobs();
        return jobs == null || 
               (!jobs.isJobStopNextOriginalAndContinue() && !FaxJobState.PROCESSING.equals(jobs.getFaxJobState()) &&
               !FaxJobState.PENDING.equals(jobs.getFaxJobState()));
    }
    
    @Override
    public void onClick(View v) {
        // When closed network is not supported, the click never changes the stored flag.
        if(!isSetColsedNetwork()) {
            // While the UI is not touchable, the click is only logged.
            if(!getUIManager().isTouchable()) {
                Logger.d(TAG, "Ignore Click");
            } else {
                // Touch is turned off before the message is sent, so later clicks are logged and
                // ignored for as long as it stays off.
                getUIManager().setTouchable(false);
                Buzzer.onBuzzer(0);
                ParamSet param = new ParamSet();
                param.put("ORIGINAL_MSG", MessageId.MSG_CANNOT_USE_PRINT_ID);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
            }
        } else {
            // Supported: the base toggle stores the flipped value, broadcasts the update and
            // redraws.
            super.onClick(v);
        }
    }
    
    private boolean isSetColsedNetwork() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        // Support is read through the job setting holder's fax setting holder, while setON, setOFF
        // and getValue use app.getFaxSettingDataHolder().
        FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();
        Integer  maxClosedNetworkNumber = faxSetting.getSupportedMaxClosedNetworkNumber();
        // Only null means unsupported; any reported number, including 0, lets clicks toggle the
        // flag.
        return (maxClosedNetworkNumber != null);
    }
    
    /**
     * Returns null when the UI manager has no app service, and isIconEnable then reports the panel
     * as enabled.
     */
    SmartFaxJobs getSmartFaxJobs() {
        SmartAppService smartAppService = getUIManager().getAppService();
        return smartAppService == null ? null : (SmartFaxJobs)smartAppService.getJobs();
    }
}
