/*
 * Base for send-setting panels made of a background, a check image and a label. onCreateView
 * inflates the shared layout, caches those views, asks the subclass for the label text and draws
 * the current value. A click reads whether the check image is selected, calls setOFF or setON to
 * flip the stored setting, and broadcasts UIEVENT_UPDATE_JOB_SETTING with an empty ParamSet. It
 * then redraws. Subclasses supply setON, setOFF and setText, and override getValue to read their
 * stored flag, which updateView copies into both views.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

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

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public abstract class CheckBoxFragment extends SmartAppCustomPanelFragment implements View.OnClickListener  {
    protected View mRootView;
    protected RelativeLayout mBack;
    protected ImageView mCheckBox;
    /**
     * Package-private label view; every subclass writes its own caption into it through setText.
     */
    TextView mAutoReduceText;
    /**
     * Answers a job-setting update by redrawing both views from getValue.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
        put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                new UIEventReceiver() { 		
            @Override 		
            public void onReceiveUIEvent(UIEvent event) { 			
            updateView();
            } 	
        }); 
    }};
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
                // In the EDIT custom state the touch is consumed, so onClick does not run.
                if(personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT)
                    return true;
                else
                    return false;
            }
        });
        return mRootView;
    }
    
    @Override
    public void onClick(View v) {
        Buzzer.onBuzzer(0);
        ParamSet param;
        // The current state comes from the check image's selection rather than from getValue, so
        // it relies on updateView having drawn the image.
        boolean checked = mCheckBox.isSelected();
        if (!checked) {
            setON();
            param = new ParamSet();
            // The event is sent after the new value is stored, so receivers that read the setting
            // see the updated value.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
            // The panel is also redrawn directly, whether or not its own receiver is called for
            // the event.
            updateView();
        } else {
            setOFF();
            param = new ParamSet();	
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
            updateView();
        }
    }
    
    /**
     * Default used when a subclass does not override it: the panel always shows as unchecked.
     */
    protected boolean getValue() {
        return false;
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
     * getValue is called once for each view, so both views reflect the stored flag at the moment
     * of drawing.
     */
    protected void updateView() {
        mBack.setSelected(getValue());
        mCheckBox.setSelected(getValue());		
    }
    
    protected abstract void setON();
    protected abstract void setOFF();
    
    protected abstract void setText();
    
}
