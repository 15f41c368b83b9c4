/*
 * Shows a summary panel that reads "on" with an icon when any of the standard message, fax header
 * print or label insertion settings is set, and a "none" image and text when all are off.
 * onCreateView builds the panel and draws it once. Later redraws come from
 * UIEVENT_UPDATE_JOB_SETTING, which reaches the receiver in mFaxUIEventMap through getActions and
 * getActionReceiver. Tapping the panel opens AdditionalPrintSettingFragment through
 * UIEVENT_SHOW_BASE_SETTING. The panel is dimmed and disabled while the current jobs report
 * isJobStopNextOriginalAndContinue.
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
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxHeaderPrint;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StandardMessage;

public class AdditionalPrintFragment extends SmartAppCustomPanelFragment implements View.OnClickListener {
    /**
     * Opacity values for setViewEnable: 0.3 dims a disabled panel and 1.0 restores full opacity.
     */
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3F;
    static final float ALPHA_NORMAL_FLOAT = 1.0F;
    private static final String TAG = "SF:UI:SS:AdditionalPrintFrg";

    View mRootView;
    ImageView mImgTopPictOn;
    TextView mTextValue;

    /**
     * Receivers keyed by event id, looked up by getActionReceiver; an id returned by getActions
     * with no entry here would look up to null.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The content is refreshed first, then the enabled state, because a settings
                    // change and a job state change both arrive as this one event.
                    setScanSettingData();
                    setViewEnable(mRootView, isIconEnable());
                }
            });
        }
    };

    public static Fragment newInstance() {
        return new AdditionalPrintFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_send_setting_print_panel, container, false);
        mRootView.setOnClickListener(this);
        // Returning true consumes the touch, so the click listener never fires in EDIT mode; in
        // any other mode it returns false and onClick runs as usual.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SmartFaxService smartAppService = ((SmartFaxService) getUIManager().getAppService());
                SmartFaxPersonalize mySmartAppPersonalize = smartAppService.getSmartFaxPersonalize();
                // edit mode : consume touch event so that the view can't receive touch events
                return mySmartAppPersonalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT;
            }
        });

        mImgTopPictOn = (ImageView) mRootView.findViewById(R.id.top_pict_on);

        TextView textViewTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        textViewTitle.setText(R.string.txid_fax_txsetting_btn_header);
        mTextValue = (TextView) mRootView.findViewById(R.id.text_value);
        // Must run after mTextValue and mImgTopPictOn are assigned, since setScanSettingData
        // writes to both.
        setScanSettingData();
        this.setViewEnable(mRootView, this.isIconEnable());
        
        return mRootView;
    }

    @Override
    public void onClick(View view) {
        // Taps arriving while the UI manager is not touchable are dropped; setting it false right
        // after the buzzer keeps a quick second tap from opening the screen twice.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore click");
            return;
        }
        // sound
        Buzzer.onBuzzer(0);
        getUIManager().setTouchable(false);
        // fragment
        ParamSet param = new ParamSet();
        // The "FRAGMENT" entry carries the screen that UIEVENT_SHOW_BASE_SETTING should show.
        param.put("FRAGMENT", AdditionalPrintSettingFragment.newInstance());
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
    }

    @Override
    protected GenericId[] getActions() {
        // Only the job setting update is subscribed, matching the single entry in mFaxUIEventMap.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action);
    }

    void setScanSettingData() {
        ImageView imgSettingNone = (ImageView) mRootView.findViewById(R.id.img_setting_none);
        TextView textSettingNone = (TextView) mRootView.findViewById(R.id.txt_setting_none);
        
        // Off state: the value text is empty, the on icon is GONE and the "none" views show; in
        // the on state the "none" views become INVISIBLE, so they keep their layout space.
        if (!isChanged()) {
            mTextValue.setText("");
            mImgTopPictOn.setVisibility(View.GONE);
            imgSettingNone.setVisibility(View.VISIBLE);
            textSettingNone.setVisibility(View.VISIBLE);
        } else {
            mTextValue.setText(R.string.txid_fax_txsetting_btn_on);
            mImgTopPictOn.setVisibility(View.VISIBLE);
            imgSettingNone.setVisibility(View.INVISIBLE);
            textSettingNone.setVisibility(View.INVISIBLE);            
        }
    }

    /**
     * return true if changed from default, otherwise return false.
     */
    boolean isChanged() {
        // Returns false only when the standard message is null or NONE, the header print is null
        // or NONE, and label insertion is false. For example, a NONE message, a null header print
        // and label insertion true gives true.
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();
        
        StandardMessage sMessage = faxSetting.getSelectedStandardMessage();
        if ((sMessage == null) || sMessage.equals(StandardMessage.NONE)) {

            FaxHeaderPrint hPrint = faxSetting.getSelectedFaxHeaderPrint();            
            if (hPrint == null || hPrint.equals(FaxHeaderPrint.NONE)) {

                if (!faxSetting.getSelectedLabelInsertion()) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean isIconEnable() {
        // Stays enabled when there are no jobs (no app service), and is disabled only while the
        // jobs report stop-next-original-and-continue.
        boolean bEnable = true;
        SmartFaxJobs jobs = getSmartFaxJobs();
        if (jobs != null) {
            if (jobs.isJobStopNextOriginalAndContinue()) {
                bEnable = false;
            }
        }
        return bEnable;
    }
    
    void setViewEnable(View view, boolean bEnable) {
        if (bEnable) {
            // A zero-length AlphaAnimation with fillAfter true keeps the alpha applied after it
            // ends, which dims the whole view with its children.
            AlphaAnimation alpha = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
            alpha.setDuration(0);
            alpha.setFillBefore(false);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
            alpha.setDuration(0);
            alpha.setFillBefore(false);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
        }

        // Besides the visual dimming, disabling the view stops it from taking clicks.
        view.setEnabled(bEnable);
    }
    
    SmartFaxJobs getSmartFaxJobs() {
        SmartAppService smartAppService = getUIManager().getAppService();
        // Yields null when the UI manager has no app service; isIconEnable treats that as enabled.
        return smartAppService == null ? null : (SmartFaxJobs) smartAppService.getJobs();
    }

}
