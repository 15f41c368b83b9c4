/*
 * Shows the fax job's original orientation setting as a small panel with a text label and icon,
 * and opens the detail setting screen when tapped. The label and icon come from the job setting
 * holder through setResource, which runs when the view is created and again whenever
 * UIEVENT_UPDATE_JOB_SETTING arrives. UIEVENT_CHANGE_STATE instead re-evaluates isIconEnable and
 * dims or restores the panel through setViewEnable. getActions lists the events handled here, and
 * getActionReceiver maps each one to a receiver from the two maps. Taps are gated by the UI
 * manager's touchable flag and are swallowed entirely while personalization is in EDIT state.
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
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;

public class OriginalOrientationFragment extends SmartAppCustomPanelFragment {

	private static final String TAG = "SF:UI:SS:OOFrg";

	/**
	 * Alpha levels applied by setViewEnable: full opacity while the panel is usable, 0.3 while it
	 * is greyed out.
	 */
	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	private View mRootView;

	/**
	 * Receivers keyed by fax-specific event id; a job-setting update redraws the label and icon
	 * from the holder's current values. getActionReceiver consults this map only after mUIEventMap
	 * has no entry.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap=
			new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class)
			{{
				put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
					@Override
					public void onReceiveUIEvent(UIEvent event) {
						setResource();
					}
				});
			}
	};
	/**
	 * Receivers for generic UI events; a state change re-evaluates isIconEnable and re-applies the
	 * enabled look to the whole root view.
	 */
	final Map<UIEventId, UIEventReceiver> mUIEventMap=
			new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class)
			{{
				put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
					@Override
					public void onReceiveUIEvent(UIEvent event) {
						setViewEnable(mRootView, isIconEnable());
					}
				});
			}
	};

	public static Fragment newInstance() {
		Fragment fragment = new OriginalOrientationFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(
				R.layout.fragment_send_setting_original_orientation_panel, container, false);
		View image = mRootView.findViewById(R.id.btn_set_original_orientation);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The touchable flag is cleared before the event is sent, so a second tap that
				// arrives before the setting screen opens is logged and dropped. The flag is not
				// restored here.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				}
				else {
					getUIManager().setTouchable(false);

					Buzzer.onBuzzer(0);

					ParamSet param = new ParamSet();
					// A new detail screen fragment is passed under the FRAGMENT key for the UI
					// manager to show.
					param.put("FRAGMENT", OriginalOrientationSettingFragment.newInstance());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
				}
			}
		});

		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the click listener above never fires while
				// personalization is in EDIT state. In any other state, returning false lets
				// normal click handling run.
				SmartFaxPersonalize mSmartFaxPersonalize = ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
				return (mSmartFaxPersonalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT);
			}
		});

		// The enabled look is applied before the content, so the greyed alpha is already in place
		// on first display. setResource can throw if the holder has no selected orientation.
		setViewEnable(mRootView, isIconEnable());
		setResource();
		return mRootView;
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				UIEventId.UIEVENT_CHANGE_STATE
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The generic map is checked first, then the fax map; the result is null when neither
		// holds the action.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			UIEventReceiver receiver1 = mFaxUIEventMap.get(action);
			receiver = (receiver1 != null)? receiver1 : null;
		}
		return receiver;
	}

	private void setResource(){
		FaxUIManager uiManager	= (FaxUIManager) getUIManager();
		SmartFaxService service = uiManager.getFaxService();
		FaxJobSettingDataHolder holder = service.getJobSettingHolder();

		Integer resId = holder.getSelectedOriginalOrientationId();
		// A missing id or image is treated as fatal and surfaces as an exception instead of a
		// blank panel.
		if ( resId == null || holder.getSelectedOriginalOrientationImg(getResources()) == null ){
			throw new NullPointerException("OriginalOrientationId null");
		}
		// Three cases. With no start-from entries (null or empty), the holder's own text and image
		// are shown. Otherwise UNREADABLE gets a fixed text and icon, and any other orientation
		// keeps the holder's text with a second fixed icon.
		if (holder.getSupportedStartFromList() == null
			|| holder.getSupportedStartFromList().size() == 0) {
			((TextView)mRootView.findViewById(R.id.txt_feedback)).setText(resId);
			((ImageView)mRootView.findViewById(R.id.icon_orientation)).setImageDrawable(holder.getSelectedOriginalOrientationImg(getResources()));
		} else if (holder.getSelectedOriginalOrientation() == OriginalOrientation.UNREADABLE){
			((TextView)mRootView.findViewById(R.id.txt_feedback)).setText(R.string.txid_fax_ori_feed_btn_unreadable);
			((ImageView)mRootView.findViewById(R.id.icon_orientation)).setImageDrawable(
					ImageResource.getImageDrawable(getResources(), R.raw.icon_setting_readable_06));
		} else {
			((TextView)mRootView.findViewById(R.id.txt_feedback)).setText(resId);
			((ImageView)mRootView.findViewById(R.id.icon_orientation)).setImageDrawable(
					ImageResource.getImageDrawable(getResources(), R.raw.icon_setting_readable_05));
		}
	}

	boolean isIconEnable() {

		// The result is true only when the admin user is not prohibited and either no job object
		// exists or the job is not in stop-next-original-and-continue state. For example, a
		// prohibited admin yields false whatever the job state.
		boolean result = false;
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxAuthSettingDataHolder authSettingDataHolder = (FaxAuthSettingDataHolder) smartFaxApplication.getAuthSettingDataHolder();

		if (!authSettingDataHolder.isProhibitedAdminUser()) {
			SmartFaxJobs jobs = getSmartFaxJobs();
			if (jobs == null || jobs.isJobStopNextOriginalAndContinue() == false) {
				result = true;
			}
		}
		return result;
	}

	void setViewEnable(View view, boolean bEnable) {

		AlphaAnimation alpha = null;

		// A zero-length animation with fillAfter set leaves the view at the target alpha once it
		// ends, so the panel stays at 1.0 or 0.3 until the next call. Because fillBefore is false,
		// the value does not apply before the animation starts.
		if (bEnable == true) {
			alpha = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
			alpha.setDuration(0);
			alpha.setFillBefore(false);
			alpha.setFillAfter(true);

			view.startAnimation(alpha);
		} else {
			alpha = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
			alpha.setDuration(0);
			alpha.setFillBefore(false);
			alpha.setFillAfter(true);

			view.startAnimation(alpha);
		}
		// The root and the button inside it are both disabled, so the button stops taking clicks
		// even though its parent's enabled flag does not pass down to it.
		view.setEnabled(bEnable);
		View button = view.findViewById(R.id.btn_set_original_orientation);
		if (button != null) {
			button.setEnabled(bEnable);
		}
	}

	SmartFaxJobs getSmartFaxJobs() {
		// Returns null when the UI manager has no app service, which isIconEnable treats like a
		// job that allows the panel.
		SmartAppService smartAppService = getUIManager().getAppService();
		return (smartAppService == null)? null : (SmartFaxJobs)smartAppService.getJobs();
	}
}
