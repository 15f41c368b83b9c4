/*
 * Shows the fax send setting for the communication result report as a tappable panel, reading the
 * selected and supported values from the application's FaxSettingDataHolder. onCreateView inflates
 * the panel, wires the button and fills it through setSettingData and setIconViewEnable. A tap
 * opens CommunicationResultReportSettingFragment through a UIEVENT_SHOW_BASE_SETTING event. When
 * that screen stores a new value and sends UIEVENT_UPDATE_JOB_SETTING, the receiver registered
 * through getActions and getActionReceiver runs the same two refresh methods, so the panel stays
 * in step with the shared setting data.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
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
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.CommunicationResultReport;

public class CommunicationResultReportFragment extends SmartAppCustomPanelFragment implements
View.OnClickListener {

    private static final String TAG = "SF:UI:SS:ComResRptFrg";

    private ImageView mImgTopPictOn;
	private TextView mTxtTitle;
	private TextView mTxtSetValue;
    private View mRootView;

    /**
     * Maps each subscribed event id to its handler; the only entry repaints the value and
     * re-evaluates the enabled state, the same pair of calls onCreateView makes at start.
     */
    private Map<FaxUIEventId,UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    setSettingData();
                    setIconViewEnable();
                }
            });
        }};

	public static Fragment newInstance() {
		return new CommunicationResultReportFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_send_setting_com_result_report_panel, container,
				false);

		// The one button both opens the setting screen on click and filters touches according to
		// the personalize mode.
		View image = mRootView.findViewById(R.id.btn_com_result_report);
		image.setOnClickListener(this);
		// Returning true consumes the touch, so while the personalize custom state is EDIT the
		// click listener is never reached and the setting screen does not open; in any other state
		// the touch passes through as a normal click.
		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SmartFaxService appService =
						(SmartFaxService)getUIManager().getAppService();
				SmartFaxPersonalize personalize =
						appService.getSmartFaxPersonalize();
				return personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT;
			}
		});

		mImgTopPictOn = (ImageView)mRootView.findViewById(R.id.top_pict_on);

		mTxtTitle =(TextView)mRootView.findViewById(R.id.txt_title);
		mTxtTitle.setText(R.string.txid_fax_txsetting_btn_tx_report);

		mTxtSetValue =(TextView)mRootView.findViewById(R.id.text_com_result_report);

		// Both refresh calls run after all view fields are assigned, because setSettingData writes
		// to mTxtSetValue and mImgTopPictOn.
		setSettingData();
		setIconViewEnable();

		return mRootView;
	}

	/**
	 * Chooses between showing a value (text plus top picture) and showing the "none" image and
	 * text, based on the stored selection and the supported list.
	 */
	void setSettingData() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();

        List<CommunicationResultReport> supported_list = faxSetting.getSupportedComResultReportList();

        ImageView img_setting_none = (ImageView)mRootView.findViewById(R.id.img_setting_none);
        TextView txt_setting_none = (TextView)mRootView.findViewById(R.id.txt_setting_none);

        // FEATURE is shown as set only when the device also lists it as supported; a FEATURE
        // selection that is not supported falls back to the "none" display.
        if (faxSetting.getSelectedComResultReport() == CommunicationResultReport.FEATURE) {
            if (supported_list.contains(CommunicationResultReport.FEATURE)) {
                mTxtSetValue.setText(R.string.txid_fax_txsetting_btn_tx_report_depend_on_spup);
                mTxtSetValue.setVisibility(View.VISIBLE);
                mImgTopPictOn.setVisibility(View.VISIBLE);
                img_setting_none.setVisibility(View.GONE);
                // The "none" text is made INVISIBLE rather than GONE, so it keeps its layout space
                // while hidden, unlike the "none" image.
                txt_setting_none.setVisibility(View.INVISIBLE);
            } else {
                mTxtSetValue.setVisibility(View.GONE);
                mImgTopPictOn.setVisibility(View.GONE);
                img_setting_none.setVisibility(View.VISIBLE);
                txt_setting_none.setVisibility(View.VISIBLE);
            }

        } else if (faxSetting.getSelectedComResultReport() == CommunicationResultReport.ON) {
            mTxtSetValue.setText(R.string.txid_fax_txsetting_btn_tx_report_on);
            mTxtSetValue.setVisibility(View.VISIBLE);
            mImgTopPictOn.setVisibility(View.VISIBLE);
            img_setting_none.setVisibility(View.GONE);
            txt_setting_none.setVisibility(View.INVISIBLE);

        } else {
            mTxtSetValue.setVisibility(View.GONE);
            mImgTopPictOn.setVisibility(View.GONE);
            img_setting_none.setVisibility(View.VISIBLE);
            txt_setting_none.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the whole panel only when the app service exists and its jobs are not in the
     * stop-for-next-original-and-continue state; a null jobs object counts as not waiting.
     */
    void setIconViewEnable() {
        SmartAppService smartAppService = getUIManager().getAppService();
        if (smartAppService == null) {
            Logger.d(TAG, "SmartAppService is null");
            setViewEnabled(mRootView, false); // No service yet, so keep the panel disabled.
        } else {
            SmartFaxJobs jobs = (SmartFaxJobs)smartAppService.getJobs();
            if ((jobs != null && jobs.isJobStopNextOriginalAndContinue())) {
                setViewEnabled(mRootView, false); // Disabled while waiting for the next original.
            } else {
                setViewEnabled(mRootView, true);
            }
        }
    }

	@Override
	public void onClick(View v) {
		// The shared touchable flag blocks repeated taps; it is switched off before the event is
		// sent, so a second tap arriving before the setting screen opens is logged and ignored.
		if (!getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore Click");
		} else {
			// Disable buttons forcibly.
			getUIManager().setTouchable(false);
			Buzzer.play(0);
	        ParamSet param = new ParamSet();
	        // The screen to show travels in the ParamSet under the "FRAGMENT" key as a new setting
	        // fragment instance.
	        param.put("FRAGMENT", CommunicationResultReportSettingFragment.newInstance());
	        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
		}
	}

    /**
     * Subscribes only to job-setting updates; getActionReceiver looks each id up in
     * mFaxUIEventMap, returning null for ids not in the map.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action);
    }
}
