/*
 * Shows the selected fax resolution icon and label, and on a tap asks the UI manager to open the
 * resolution spread card. Clicks use the manager's touchable flag as a guard, clearing it before
 * sending UIEVENT_SHOW_SPREAD_CARD with the card type and root view. The touch listener consumes
 * touches while personalize is in EDIT mode, which keeps the click from firing. The panel is
 * dimmed and disabled for a prohibited admin user, and the icon and label are redrawn on each
 * job-setting update event.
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

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.SpreadCard;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

/**
 * The Class ResolutionFragment .
 * Fragment On the top of Send Setting Complete Panel 
 */
public class ResolutionFragment extends SmartAppCustomPanelFragment {

	/** The Constant TAG. */
	private static final String TAG = "SF:UI:SS:ResolFrg";

	/** The root view. */
	private View mRootView;

	/** FAX UI Event(Map) */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			// UIEVENT_UPDATE_JOB_SETTING
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent e) {
					// Redraws the icon and label from the job setting holder whenever a job
					// setting changes.
					setResource();
				}
			});
		}
	};
	/**
	 * Alpha(Normal)
	 */
	final static float ALPHA_NORMAL_FLOAT = 1f;
	/**
	 * Alpha(Half bright)
	 */
	final static float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	/**
	 * New instance.
	 * 
	 * @return Fragment
	 */
	public static Fragment newInstance() {
		ResolutionFragment fragment = new ResolutionFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(
				R.layout.fragment_send_setting_resolution_panel,
				container, false);

		View image = mRootView.findViewById(R.id.btn_set_resolution);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks arriving while the manager is not touchable are dropped.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
					return;
				}
				// Touch is disabled before the event is sent so a second tap cannot open the card
				// twice; it is not re-enabled here.
				getUIManager().setTouchable(false);
				// Buzzer
				Buzzer.onBuzzer(0);

				ParamSet param = new ParamSet();
				// The card type picks the resolution card, and the root view is passed as the
				// card's parent.
				param.put("SPREAD_CARD", SpreadCard.CardType.TYPE_RESOLUTION);
				param.put("SPREAD_CARD_PARENTVIEW",  mRootView);
				getUIManager().sendUIEvent(new UIEvent( getActivity(), FaxUIEventId.UIEVENT_SHOW_SPREAD_CARD, param));
			}
		});
		
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SmartFaxService ast = (SmartFaxService) getUIManager().getAppService();
				SmartFaxPersonalize per = ast.getSmartFaxPersonalize();
				// Returning true consumes the touch, so the click listener never runs in EDIT
				// mode.
				if (per.getCustomState() == SmartFaxPersonalize.CustomState.EDIT) {
					return true;
				}
				return false;
			}
		});

		// The enabled state is computed once at creation; update events refresh only the icon and
		// label.
		setViewEnable(mRootView, isIconEnable());

		setResource();

		return mRootView;
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Only UIEVENT_UPDATE_JOB_SETTING has a receiver; any other action yields null.
		UIEventReceiver uiEventReceiver = mFaxUIEventMap.get(action);

		return uiEventReceiver;
	}

	/**
	 * Sets the resource.
	 */
	private void setResource() {
		// The drawable and the label string id both come from the fax service's job setting
		// holder; the label id is unboxed for setText.
		FaxUIManager manager = ((FaxUIManager) getUIManager());
		SmartFaxService service = manager.getFaxService();
		FaxJobSettingDataHolder jobSetting = service.getJobSettingHolder();

		// Set resolution icon
		ImageView imgResolution = (ImageView) mRootView.findViewById(R.id.img_resolution);
		imgResolution.setImageDrawable(jobSetting.getSelectedResolutionImg(getResources()));

		// Set resolution label
		TextView txtFeed = (TextView) mRootView.findViewById(R.id.txt_feed);
		txtFeed.setText(jobSetting.getSelectedResolutionFeedId().intValue());
	}
	
	/**
	 * Sets the icon state.
	 * @return true when the function button is enabled
	 */
	boolean isIconEnable() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxAuthSettingDataHolder authSetting = (FaxAuthSettingDataHolder)app.getAuthSettingDataHolder();

		// Enabled unless the auth setting marks the user as a prohibited admin user.
		return !authSetting.isProhibitedAdminUser();
	}
	
	/**
	 * Set ability according to possibility of function selection.
	 */
	void setViewEnable(View view, boolean bEnable) {
		// selectable
		if(bEnable) {
			// A zero-duration AlphaAnimation from 1 to 1 with fill-after holds the view fully
			// opaque; the disabled branch holds it at 0.3.
			AlphaAnimation anima = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
			anima.setDuration(0);
			anima.setFillBefore(false);
			anima.setFillAfter(true);
			view.startAnimation(anima);
		}
		// non selectable
		else{
			AlphaAnimation anima = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
			anima.setDuration(0);
			anima.setFillBefore(false);
			anima.setFillAfter(true);
			view.startAnimation(anima);
		}
		// The button found under the root is disabled as well as the root itself, so a dimmed
		// panel takes no clicks.
		view.setEnabled(bEnable);
		View button = view.findViewById(R.id.btn_set_resolution);
		if (button != null) {
			button.setEnabled(bEnable);
		}
	}
}
