/*
 * Shows the address-book entry chosen to receive email notices of transmission results, and opens
 * the screen for changing it. onCreateView inflates the panel, fills it through setScanSettingData
 * and sets its initial brightness, so it must run before either event receiver, since both use
 * mRootView. The panel subscribes to two UI events. A job-setting update re-reads the selected
 * entry and redraws the name and icons. A state change re-checks the job state and dims or
 * restores the panel. Tapping the set button while the UI manager is touchable asks the UI manager
 * to show the setting fragment as a popup.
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
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

public class EmailTransmissionResultFragment extends SmartAppCustomPanelFragment implements View.OnClickListener {
	/**
	 * Alpha used as both the start and end value of a zero-length AlphaAnimation, so the panel
	 * simply stays at that opacity: 0.3 when dimmed and 1.0 when normal.
	 */
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	private static final String TAG = "UI:SS:EmailTransResultFrg";
	private View mRootView;

	/**
	 * Obtain a new fragment.
	 */
	public static Fragment newInstance() {

		return new EmailTransmissionResultFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.further_setting_email_transmission_result_panel, container, false);

		// SSDKアプリケーションを取得
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		if (app != null) {
			FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();

			// Fills the name and icons from the current setting before the view is returned, so
			// the first frame already shows the stored choice.
			setScanSettingData();

			Logger.d(TAG, "## DEBUG ## adminAddresAsSender:"
					+ faxSetting.getSelectedEmailSendResult().toString());
		}

		View btnSetEmail = mRootView.findViewById(R.id.btn_set_email);
		btnSetEmail.setOnClickListener(this);
		btnSetEmail.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
				// Returning true consumes the touch, so the click listener never fires while the
				// personalize state is EDIT; any other state returns false and the normal click
				// runs.
				return personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT;//return true if Customize mode
			}
		});

		// Initial brightness; after this only UIEVENT_CHANGE_STATE changes it.
		setViewEnable(mRootView, isIconEnable());

		return mRootView;
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { UIEventId.UIEVENT_CHANGE_STATE, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {

		// Looks in the UIEventId map first and then the FaxUIEventId map; any other action yields
		// null.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
			receiver = faxReceiver != null ? faxReceiver : null;
		}

		return receiver;
	}

	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					setScanSettingData();
				}
			});
		}
	};

	final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Re-evaluates the job state on each state change so the panel dims or
					// brightens as the job moves in or out of the stop-next-original state.
					setViewEnable(mRootView, isIconEnable());
				}
			});
		}
	};

	boolean isIconEnable() {
		SmartFaxJobs jobs = getSmartFaxJobs();
		// Enabled when there is no jobs object or the jobs are not in the
		// stop-next-original-and-continue state. For example, with a jobs object whose flag is
		// true this returns false and the panel is drawn at 0.3 alpha.
		return (jobs == null) || (!jobs.isJobStopNextOriginalAndContinue());
	}

	SmartFaxJobs getSmartFaxJobs() {
		SmartAppService smartAppService = getUIManager().getAppService();
		// Yields null when the UI manager has no app service, which isIconEnable treats as
		// enabled.
		return (smartAppService == null) ? null : (SmartFaxJobs) smartAppService.getJobs();
	}

	void setViewEnable(View view, boolean bEnable) {
		AlphaAnimation anim;

		if (bEnable) {
			// 通常輝度にする。
			anim = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
			anim.setDuration(0);
			anim.setFillBefore(false);
			// fillAfter keeps the alpha after the zero-length animation ends, and fillBefore false
			// skips applying it before the start.
			anim.setFillAfter(true);
			view.startAnimation(anim);
		} else {
			// 半輝度にする。
			anim = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
			anim.setDuration(0);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			view.startAnimation(anim);
		}

		view.setEnabled(bEnable);
		// The button is enabled or disabled on its own because setEnabled on a parent view does
		// not pass down to its children.
		View btnSetEmail = view.findViewById(R.id.btn_set_email);
		if (btnSetEmail != null) {
			btnSetEmail.setEnabled(bEnable);
		}
	}

	private void setScanSettingData() {
		// SSDKアプリケーションを取得
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();

		if (faxSetting != null) {

			TextView textSenderName = (TextView) mRootView.findViewById(R.id.text_name);
			ImageView imgTopPict = (ImageView) mRootView.findViewById(R.id.top_pict_on);
			ImageView imgSettingNone = (ImageView) mRootView.findViewById(R.id.img_setting_none);
			TextView textSettingNone = (TextView) mRootView.findViewById(R.id.txt_setting_none);
			ImageView imgSecure = (ImageView) mRootView.findViewById(R.id.secure);

			// A null entry means nothing is selected, which switches the panel to its "not set"
			// image and text.
			Entry senderEntry = faxSetting.getSelectedEmailTransmissionResultEntry();

			if (senderEntry != null) {

				textSenderName.setText(senderEntry.getName());
				imgTopPict.setVisibility(View.VISIBLE);
				imgSettingNone.setVisibility(View.GONE);
				textSettingNone.setVisibility(View.INVISIBLE);
				// The lock icon reflects the encryption flag of the selected entry and is hidden
				// when there is no selection.
				imgSecure.setVisibility(faxSetting
						.isSelectedEmailTransmissionResultEntryEncryption() ? View.VISIBLE
						: View.INVISIBLE);
			} else {

				textSenderName.setText(null);
				imgTopPict.setVisibility(View.GONE);
				imgSettingNone.setVisibility(View.VISIBLE);
				textSettingNone.setVisibility(View.VISIBLE);
				imgSecure.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_set_email:
				// The buzzer sounds on every tap, including taps that are then ignored because the
				// UI is not touchable.
				Buzzer.play(0);
				if (getUIManager().isTouchable()) {
					// メール送信結果通知設定画面へ遷移
					ParamSet param = new ParamSet();
					// The popup handler reads the fragment to show from the "FRAGMENT" key.
					param.put("FRAGMENT", EmailTransmissionResultSettingFragment.newInstance());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

				} else {
					Logger.d(TAG, "Ignore Click");
				}
				break;

			default:
				break;
		}
	}
}
