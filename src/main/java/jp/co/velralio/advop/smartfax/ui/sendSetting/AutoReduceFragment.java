/*
 * Shows a check-box panel that turns the auto-reduce flag on and off in the application's fax
 * setting holder. It builds its own view instead of calling the base onCreateView. Its touch
 * handler also checks for a missing app service, and it dims and disables the panel when a job is
 * busy. Clicks are handled by CheckBoxFragment.onClick, which stores the new value through setON
 * or setOFF and then broadcasts UIEVENT_UPDATE_JOB_SETTING. The receiver here answers that event
 * by redrawing the check mark and re-applying the enabled state. The panel is enabled when there
 * is no jobs object, or when the job is not set to stop at the next original and continue and is
 * neither PROCESSING nor PENDING.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;

public class AutoReduceFragment extends CheckBoxFragment {
    private static final String TAG = "UI:SS:AutoRedFrg";
    /**
     * Alpha levels used by setViewEnable: 1.0 is fully opaque for an enabled panel, and 0.3 dims a
     * disabled one.
     */
    static final float ALPHA_NORMAL_FLOAT = 1.0f;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
    /**
     * This map replaces the base class's map through getActionReceiver. A job-setting update
     * therefore redraws the check mark and re-applies the enabled state here.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
        put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                new UIEventReceiver() { 		
            @Override 		
            public void onReceiveUIEvent(UIEvent event) { 			
            // The check mark is redrawn first, and then the dimming and enabled state are set from
            // the current job state.
            updateView();
            setViewEnable(mRootView, isIconEnable());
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
        return new AutoReduceFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These steps copy the base class setup instead of calling super, so any change to the
        // shared layout or view fields must be made here as well.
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
                // With no app service the touch is not consumed and passes on to the click
                // listener.
                SmartAppService appService = getUIManager().getAppService();
                if (appService == null)
                    return false;
                SmartFaxPersonalize personalize = ((SmartFaxService) appService).getSmartFaxPersonalize();
                // In the EDIT custom state the touch is consumed, so no click reaches onClick.
                if(personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT)
                    return true;
                else
                    return false;
            }
        });
        // This is applied after updateView, so a panel created while a job is processing or
        // pending starts out dimmed and disabled.
        setViewEnable(mRootView, isIconEnable());
        return mRootView;
    }

    @Override
    protected void setText() {
        mAutoReduceText.setText(R.string.txid_fax_txsetting_btn_auto_reduce);	
		
   }

    @Override
    protected void setON() {
    // This only stores true in the holder. The check mark changes when the base onClick calls
    // updateView, which reads the flag back through getValue.
    SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
    FaxSettingDataHolder jobSetting = app.getFaxSettingDataHolder();
    jobSetting.setSelectedAutoReduce(true);
    }  

    @Override
    protected void setOFF() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder jobSetting = app.getFaxSettingDataHolder();
        jobSetting.setSelectedAutoReduce(false);
    }
  
    @Override
    protected boolean getValue() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder jobSetting = app.getFaxSettingDataHolder();
        return jobSetting.getSelectedAutoReduce();
    }

    @Override
    protected GenericId[] getActions() { 	
        // Only the job-setting update is subscribed to here; getActionReceiver returns null for
        // any other action.
        return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING};
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action); 
    }
    
    /**
     * For example, with no jobs object the result is true, and with the job state PROCESSING it is
     * false. A null job state fails both equals checks, so it counts as enabled.
     */
    boolean isIconEnable() {
        SmartFaxJobs jobs = getSmartFaxJobs();
        return jobs == null || 
               (!jobs.isJobStopNextOriginalAndContinue() && !FaxJobState.PROCESSING.equals(jobs.getFaxJobState()) &&
               !FaxJobState.PENDING.equals(jobs.getFaxJobState()));
    }
    
    void setViewEnable(View view, boolean bEnable){
        if(bEnable) {
            // 表示を通常にする
            AlphaAnimation animation = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
            // A zero-length animation with fillAfter set holds the chosen alpha after it ends, so
            // the dimming stays until the next call replaces it.
            animation.setDuration(0);
            animation.setFillBefore(false);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            // 表示を半透明（グレースケール化）にする
            AlphaAnimation animation = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
            animation.setDuration(0);
            animation.setFillBefore(false);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
        // A disabled view neither calls its touch listener nor delivers clicks to onClick, so a
        // dimmed panel cannot be toggled.
        view.setEnabled(bEnable);

    }
    
    /**
     * Returns null when the UI manager has no app service; otherwise it casts the service's jobs
     * object to SmartFaxJobs.
     */
    SmartFaxJobs getSmartFaxJobs() {
        SmartAppService smartAppService = getUIManager().getAppService();
        return smartAppService == null ? null : (SmartFaxJobs)smartAppService.getJobs();
    }
    
}
