/*
 * Shows the currently selected fax body as a panel entry in the send settings, and opens the body
 * selection popup when tapped. The phone line status is read from the UI manager in onCreate and
 * refreshed on UIEVENT_CHANGE_STATE. The job settings holder supplies the selected body that
 * updateView draws, and UIEVENT_UPDATE_JOB_SETTING triggers a redraw. Together, line status and
 * job state decide whether the panel is enabled. Touches are swallowed while personalization is in
 * edit state, and a tap disables touch before posting the popup event.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxEmailSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

public class RegistrationBodyFragment extends SmartAppCustomPanelFragment implements View.OnClickListener {

	private static final String TAG = "UI:SS:SbjtBodyFrg"; //SS=SendSetting branch

	/**
	 * Starts as "idle". onCreate replaces it with the UI manager's current line status, and
	 * UIEVENT_CHANGE_STATE may update it later. isVeiwEnabled reads it to decide whether the panel
	 * can be used.
	 */
	private String mTelLineStatus = "idle";

	View mRootView;
	View mLayoutBody;

	ImageView mImgBodyPictOn;
	NoWordWrapTextView mBodyName;

	public static Fragment newInstance() {
		return new RegistrationBodyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_further_setting_body_panel, container, false);

		mLayoutBody = mRootView.findViewById(R.id.body);
		mLayoutBody.setOnClickListener(this);
		// Returning true while personalization is in EDIT state consumes the touch, so onClick
		// never fires and the popup cannot open during editing. Otherwise the touch falls through
		// to the click listener.
		mLayoutBody.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				SmartFaxService smartFaxApp = (SmartFaxService)getUIManager().getAppService();
				SmartFaxPersonalize personalize = smartFaxApp.getSmartFaxPersonalize();

				if (personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT) {
					return true;
				}
				return false;
			}
		});
		mImgBodyPictOn = (ImageView) mRootView.findViewById(R.id.body_pict_on);
		mBodyName = (jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView) mRootView.findViewById(R.id.body_txt_name);

		// Drawn immediately so the panel reflects the current selection before any UI event
		// arrives.
		updateView();

		return mRootView;
	}

	@Override
	public void onClick(View view) {

		if(!getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore Click");
			return;
		}

		Buzzer.play(0);
		// Touch is turned off before the popup is requested, so a second tap during the transition
		// hits the isTouchable guard above and is dropped.
		getUIManager().setTouchable(false);

		switch (view.getId()) {
			case R.id.body:
				{
					ParamSet param = new ParamSet();
					// The popup fragment travels in the ParamSet under "FRAGMENT", and the UI
					// manager receives it with UIEVENT_SHOW_POPUPWINDOW.
					param.put("FRAGMENT", RegistrationBodySettingFragment.newInstance());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
				break;
		}
	}
	 
	void updateView() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxEmailSettingDataHolder holder = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
		
		// With a selection, the body name is shown at full opacity with its icon. With none, the
		// off label is shown dimmed to 0.7 and the icon is removed from the layout.
		if (holder.getSelectedBody() != null) {
			mBodyName.setTextWithWrap(holder.getSelectedBody().getName());
			mBodyName.setAlpha(1.0f);
            mImgBodyPictOn.setVisibility(View.VISIBLE);

		} else {
			mBodyName.setText(R.string.txid_fax_txsetting_btn_body_off);
			mBodyName.setAlpha(0.7f);
            mImgBodyPictOn.setVisibility(View.GONE);
	    }

        setViewEnabled(mLayoutBody, isVeiwEnabled());
    }

	/**
	 * Enabled only when the handset is not on-hook and either no jobs object is available or it is
	 * not in stop-next-original-and-continue state. For example, an on-hook handset disables the
	 * panel whatever the job state.
	 */
	private boolean isVeiwEnabled() {
        boolean isViewEnabled = false;

        if (!SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            SmartFaxJobs smartFaxJobs = getSmartFaxJobs();
            if (smartFaxJobs == null || !smartFaxJobs.isJobStopNextOriginalAndContinue()){
                isViewEnabled = true;
            }
        }
        return isViewEnabled;
    }

	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet paramSet = event.getParam();

					// The stored status is replaced only when the manager reports it accepts
					// line-status changes. A missing TELLINE_STATE key keeps the current value as
					// the default.
					if(((FaxUIManager)getUIManager()).isReceiveTelLineStatusChange()) {
						mTelLineStatus = paramSet.getString("TELLINE_STATE", mTelLineStatus);
					}

					//Body表示を更新(ビュー生成済みの場合のみ)
					if (getView() != null) updateView();
				}
			});
		}
	};

	private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Job-setting changes refresh the label, including a selection made in the
					// popup. The getView check skips the redraw when no view has been created.
					if (getView() != null) updateView();
				}
			});
		}
	};

	/**
	 * Each action listed here must resolve to a receiver through getActionReceiver below.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The generic event map is checked first and the fax event map second. An action found in
		// neither yields null.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mFaxUIEventMap.get(action);
			receiver = (receiver != null) ? receiver : null;
		}
		return receiver;
	}

	SmartFaxJobs getSmartFaxJobs() {
		SmartAppService service = getUIManager().getAppService();
		// Returns null when the UI manager has no service, and isVeiwEnabled treats that as no
		// blocking job state.
		return (service==null)? null : (SmartFaxJobs)service.getJobs();
	}

}
