/*
 * Shows the fax send setting for where sending starts as a panel button, and opens a popup holding
 * StartFromSettingFragment when the button is tapped. The selection lives in the shared
 * FaxJobSettingDataHolder. Each refresh runs the same three steps in order, whether from
 * onCreateView or from a state-change or job-setting event. First
 * updateViewForOnHookHandSetOriginalSide may force the selection to OFF. Then setResource draws
 * the icons and text for it, and setButtonState enables or disables the button. The cached
 * telephone line status decides both the forced OFF and the disabled state.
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
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

/**
 * The two maps of event receivers are filled when the instance is built, so getActionReceiver can
 * answer as soon as the base class asks for the ids from getActions.
 */
public class StartFromFragment extends SmartAppCustomPanelFragment implements View.OnClickListener {
    private static final String TAG = "SF:UI:SS:StartFromFrg";

    private View mRootView;
    private RelativeLayout mStartFrom;
    /**
     * Starts as "idle", is replaced with the live line status in onCreateView, and is updated
     * again by UIEVENT_CHANGE_STATE when the UI manager allows it.
     */
    private String mTelLineStatus = "idle";

    public static Fragment newInstance() {
        StartFromFragment frg = new StartFromFragment();
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is not attached here because the container attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_send_setting_start_from_panel, container, false);
        mStartFrom = (RelativeLayout) mRootView.findViewById(R.id.btn_set_start_from_setting);
        mStartFrom.setOnClickListener(this);
        
        // consume touches while the personalize screen is in edit mode
        mStartFrom.setOnTouchListener(new View.OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
	    		SmartFaxPersonalize personalize = service.getSmartFaxPersonalize();
	    	    // Returning true consumes the event so the click listener never fires; returning
	    	    // false lets normal click handling go on.
	    	    return (personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT);
	    	}
    	});

        // The status must be read before the OFF check, and the OFF check must run before
        // setResource, so the screen never shows a value that is about to be cleared.
        mTelLineStatus = getCurTelLineStatus();
        updateViewForOnHookHandSetOriginalSide();
        setResource();
        setButtonState();

        return mRootView;
    }

    private void setResource()
    {
    	FaxUIManager uiManager = (FaxUIManager) getUIManager();
        SmartFaxService service = uiManager.getFaxService();
        FaxJobSettingDataHolder holder = service.getJobSettingHolder();
    	TextView txtFeedback1 = (TextView) mRootView.findViewById(R.id.txt_feedback1);
    	TextView txtFeedback2 = (TextView) mRootView.findViewById(R.id.txt_feedback2);
    	TextView txt_setting_none = (TextView) mRootView.findViewById(R.id.txt_setting_none);
    	ImageView imgIcon = (ImageView) mRootView.findViewById(R.id.top_pict_on);
    	ImageView off_icon = (ImageView) mRootView.findViewById(R.id.img_setting_none);
    	ImageView later_icon = (ImageView) mRootView.findViewById(R.id.later_icon);
    	
        // The holder's current value picks which views are visible, so every layout state is set
        // in full and no state left over from an earlier call remains.
        switch (holder.getSelectedStartFrom()) {
        
		// OFF hides the feedback texts and icons and shows only the "none" icon and its label.
		case OFF:
			txtFeedback1.setVisibility(View.INVISIBLE);
		    txtFeedback2.setVisibility(View.INVISIBLE);
			imgIcon.setVisibility(View.INVISIBLE);
			later_icon.setVisibility(View.INVISIBLE);
			off_icon.setVisibility(View.VISIBLE);
			txt_setting_none.setVisibility(View.VISIBLE);
			txt_setting_none.setText(holder.getSelectedStartFromfeedbackText(getResources()));
			break;
		// Both first-sheet values show a single feedback line, plus an image taken from the
		// holder.
		case A2_1ST_SHEET:
		case B3_1ST_SHEET:
			txt_setting_none.setVisibility(View.INVISIBLE);
			off_icon.setVisibility(View.INVISIBLE);
			txtFeedback2.setVisibility(View.INVISIBLE);
			txtFeedback1.setVisibility(View.VISIBLE);
			later_icon.setVisibility(View.VISIBLE);
			imgIcon.setVisibility(View.VISIBLE);
			txtFeedback1.setText(holder.getSelectedStartFromfeedbackText(getResources()));
			later_icon.setImageDrawable(holder.getSelectedStartFromImg(getResources()));
			break;
		// Both second-sheet values add a second feedback line from
		// getSelectedStartFromfeedbackTextSecondFrom.
		case A2_2ND_SHEET:
		case B3_2ND_SHEET:
			txt_setting_none.setVisibility(View.INVISIBLE);
			off_icon.setVisibility(View.INVISIBLE);
			txtFeedback1.setVisibility(View.VISIBLE);
			txtFeedback2.setVisibility(View.VISIBLE);
			imgIcon.setVisibility(View.VISIBLE);
			later_icon.setVisibility(View.VISIBLE);
			txtFeedback1.setText(holder.getSelectedStartFromfeedbackText(getResources()));
			later_icon.setImageDrawable(holder.getSelectedStartFromImg(getResources()));
			txtFeedback2.setText(holder.getSelectedStartFromfeedbackTextSecondFrom(getResources()));
			break;
		default:
			// Any StartFrom value without a case here throws, so a new constant needs its own
			// branch.
			throw new IllegalArgumentException("selectedStartFrom illegal");
		}
       
    }

    @Override
    public void onClick(View view) {
        // Clearing the touchable flag before the popup opens drops any extra taps until something
        // sets the flag again.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore click");
            return;
        }
        getUIManager().setTouchable(false);
        Buzzer.play(0);
        ParamSet param = new ParamSet();
        // The popup fragment is passed under the key "FRAGMENT" for the UI manager to show.
        param.put("FRAGMENT", StartFromSettingFragment.newInstance());
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    /**
     * The anonymous EnumMap subclass fills itself in an instance initializer, which runs before
     * any receiver can be looked up.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    FaxUIManager uiManager = (FaxUIManager) getUIManager();
                    if (uiManager.isReceiveTelLineStatusChange()) {
                        // If the event has no TELLINE_STATE, the cached status is passed as the
                        // default and stays unchanged; when the manager does not accept line
                        // changes, the cached status is also kept.
                        mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    }
                    updateViewForOnHookHandSetOriginalSide();
                    setResource();
                    setButtonState();
                }

            });
        }
    };

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // EnumMap.get returns null for a key of another enum type, so a FaxUIEventId misses here
        // and is found in the second map; an id in neither map yields null.
        UIEventReceiver uiEventReceiver = mUIEventMap.get(action);
        if (null == uiEventReceiver) {
            uiEventReceiver = mFaxUIEventMap.get(action);
        }
        return uiEventReceiver;
    }

    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    updateViewForOnHookHandSetOriginalSide();
                    setResource();
                    setButtonState();
                }

            });
        }
    };

    /**
     * True only when a service exists, the handset is not on-hook, no job is in the
     * stop-next-original-and-continue state, and the original side is none of the four TOP_TO_*
     * values. For example, an on-hook status gives false without checking jobs or sides.
     */
    private boolean isIdle() {
        boolean result = false;

        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (null != service) {
            // not available while the handset is on-hook
            if (!SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
                SmartAppService smartAppService = getUIManager().getAppService();
                if (null != smartAppService) {
                    SmartFaxJobs smartFaxJobs = (SmartFaxJobs) smartAppService.getJobs();
                    if (smartFaxJobs != null && smartFaxJobs.isJobStopNextOriginalAndContinue()) {
                        result = false;
                    }
                    else{
                        result = true;
                        FaxUIManager uiManager = (FaxUIManager) getUIManager();
                        SmartFaxService service1 = uiManager.getFaxService();
                        FaxJobSettingDataHolder holder = service1.getJobSettingHolder();
                        OriginalSide side = holder.getSelectedOriginalSide();
                        if(side==OriginalSide.TOP_TO_TOP  ||  side==OriginalSide.TOP_TO_TOP_SECOND  ||  side==OriginalSide.TOP_TO_BOTTOM  ||  side==OriginalSide.TOP_TO_BOTTOM_SECOND)
                        {
                        	result=false;
                        }


                    }
                }
            }
        }

        return result;
    }

    
    /**
     * This writes to the shared holder, so the setting itself is reset to OFF, not just how it is
     * shown.
     */
    private void updateViewForOnHookHandSetOriginalSide()
    {
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        SmartFaxService service = uiManager.getFaxService();
       	FaxJobSettingDataHolder holder = service.getJobSettingHolder();
       	
        if(SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus))
        {
        	holder.setSelectedStartFrom(StartFrom.OFF);
        }
        
        OriginalSide side = holder.getSelectedOriginalSide();
        // These four original-side values are the same ones that make isIdle return false, so the
        // setting is both reset and locked.
        if(side==OriginalSide.TOP_TO_TOP  ||  side==OriginalSide.TOP_TO_TOP_SECOND  ||  side==OriginalSide.TOP_TO_BOTTOM  ||  side==OriginalSide.TOP_TO_BOTTOM_SECOND)
        {
        	holder.setSelectedStartFrom(StartFrom.OFF);
        }
    }
    
    private void setButtonState() {
        // The button is enabled only when isIdle is true.
        if (isIdle()) {
            KeyAvailability.setKeyAvailability(mStartFrom, true);
        } else {
            KeyAvailability.setKeyAvailability(mStartFrom, false);
        }
    }

    private String getCurTelLineStatus() {
        // "idle" is returned when no service is available, so the button state then depends on the
        // job and original-side checks alone.
        String status = "idle";
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (null != service) {
            SmartFaxTelLine faxTelLine = service.getFaxTelLine();
            SmartFaxTelLine.TelLineState telLineState = faxTelLine.getTelLineState();
            // The line state is turned into the string form that
            // SmartFaxCmdId.TelLineStatus.isOnhookHandset checks.
            status = SmartFaxTelLine.TelLineState.toTelLineStatusString(telLineState);
        }
        return status;
    }

}
