/*
 * Shows the fax sender panel with the sender name, its icons and an encryption icon, and opens
 * SenderSettingFragment as a popup when the density button is clicked. The name shown comes from
 * the login user entry when there is one, else from the selected sender entry. The panel is
 * refreshed by setResource on a job-setting update. Its enabled state is recomputed by
 * isIconEnable on a state change or a sort-mode event. Both event tables are published through
 * getActions and resolved by getActionReceiver. Touches on the button are consumed while the
 * personalize custom state is EDIT.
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
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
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
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EncryptionKind;

public class SenderFragment extends SmartAppCustomPanelFragment {

	private static final String TAG = "UI:SS:SenderFrg";

	public static Fragment newInstance() {
		return new SenderFragment();
	}

	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
	/**
	 * Set in onCreateView; the event receivers and setResource read it, so they assume the view
	 * has already been created.
	 */
	private View	mRootView;

	/**
	 * Receivers for fax-specific events; getActionReceiver consults this table only after
	 * mUIEventMap has no entry.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override public void onReceiveUIEvent(UIEvent event) {
					setResource();
				}
			});
			put(FaxUIEventId.UIEVENT_SORT_MODE_ENTRY_OR_EXIT, new UIEventReceiver() {
				@Override public void onReceiveUIEvent(UIEvent event) {
					setViewEnable(mRootView, isIconEnable());
				}
			});
		}
	};

	/**
	 * Receivers for common UI events, looked up first by getActionReceiver.
	 */
	final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					setViewEnable(mRootView, isIconEnable());
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached by the framework.
		mRootView = inflater.inflate(R.layout.fragment_send_setting_sender_panel, container, false);

		View btnSetDensity = mRootView.findViewById(R.id.btn_set_density);
		btnSetDensity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.play(0);
				// While the UI manager reports not touchable, the click only logs and no popup is
				// opened.
				if(getUIManager().isTouchable()) {
					ParamSet param = new ParamSet();
					// A new SenderSettingFragment is created on every click and handed to the
					// popup under the "FRAGMENT" key.
					param.put("FRAGMENT", SenderSettingFragment.newInstance());
					UIEvent event = new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param);
					getUIManager().sendUIEvent(event);
				} else {
					Logger.d(TAG, "Ignore Click");
				}
			}
		});
		// カスタム編集中はタッチイベントを吸う
		btnSetDensity.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				SmartFaxService smartApplication = (SmartFaxService) getUIManager().getAppService();
				SmartFaxPersonalize smartFaxPersonalize = smartApplication.getSmartFaxPersonalize();
				// Returning true consumes the touch, so the click listener never runs in EDIT
				// state; false lets normal click handling go on.
				if (smartFaxPersonalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Enable state and contents are set here once, because the receivers only run on later
		// events.
		setViewEnable(mRootView, isIconEnable());

		setResource();

		return mRootView;
	}

	/**
	 * Applies availability to the whole panel and also enables or disables the button itself; the
	 * null check covers a view that has no such button.
	 */
	void setViewEnable(View view, boolean bEnable) {
		KeyAvailability.setKeyAvailability(view, bEnable);
		View button = view.findViewById(R.id.btn_set_density);
		if (button != null) {
			button.setEnabled(bEnable);
		}
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE
				, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
				, FaxUIEventId.UIEVENT_SORT_MODE_ENTRY_OR_EXIT
		};
	}

	/**
	 * Example: UIEVENT_UPDATE_JOB_SETTING is not in mUIEventMap, so the first lookup returns null
	 * and the fax table supplies its receiver; an id found in neither table returns null.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mUIEventMap.get(action);
		if(receiver == null) {
			receiver = mFaxUIEventMap.get(action);
			if(receiver == null) {
				return null;
			}
		}
		return receiver;
	}

	/**
	 * The do/while(false) lets each check break out early. A machine administrator outside EDIT
	 * state disables the icon. A null jobs object leaves it enabled, and jobs reporting
	 * isJobStopNextOriginalAndContinue disables it. Example: an administrator in EDIT state passes
	 * the first check; if jobs is null, the result stays true.
	 */
	boolean isIconEnable() {
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxService service = uiManager.getFaxService();
		SmartFaxService smartApplication = (SmartFaxService) getUIManager().getAppService();
		SmartFaxPersonalize smartFaxPersonalize = smartApplication.getSmartFaxPersonalize();

		boolean ret = true;
		do{
			if(service.getAuthSettingDataHolder().isMachineAdministrator() && smartFaxPersonalize.getCustomState()!=SmartFaxPersonalize.CustomState.EDIT){
				ret = false;
				break;
			}
			SmartFaxJobs jobs = getSmartFaxJobs();
			if(jobs == null) {
				break;
			}
			if(jobs.isJobStopNextOriginalAndContinue()) {
				ret = false;
				break;
			}
		}while(false);

		return ret;
	}

	/**
	 * Returns null when there is no app service, so callers must handle a null result.
	 */
	SmartFaxJobs getSmartFaxJobs() {
		SmartAppService appService = getUIManager().getAppService();
		return appService == null ? null : (SmartFaxJobs)appService.getJobs();
	}

	/**
	 * When the setting holder is null, the panel is left as it is. Otherwise the login user entry
	 * takes priority over the selected sender for both the name and the encryption icon.
	 */
	private void setResource() {
		SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
		if(holder != null) {
			Entry sender = holder.getSelectedSenderEntry();
			TextView senderName = (TextView) mRootView.findViewById(R.id.text_sender_name);
			ImageView topPict = (ImageView) mRootView.findViewById(R.id.top_pict_on);
			ImageView imgSetting = (ImageView) mRootView.findViewById(R.id.img_setting_none);
			TextView txtSettingNone = (TextView) mRootView.findViewById(R.id.txt_setting_none);
			ImageView secureIcon= (ImageView) mRootView.findViewById(R.id.secure);
			if(sender != null) {
				AuthSettingDataHolder authHolder = app.getAuthSettingDataHolder();
				if (authHolder.getLoginUserEntry() != null){
					Entry aEntry = authHolder.getLoginUserEntry();
					senderName.setText(aEntry.getName());
					secureIcon.setVisibility(getVisibilitySecureIcon(aEntry));
				}else{
					senderName.setText(sender.getName());
					secureIcon.setVisibility(getVisibilitySecureIcon(sender));
				}
				// A sender exists, so the top picture is shown and the "no setting" image and text
				// are hidden.
				topPict.setVisibility(View.VISIBLE);
				imgSetting.setVisibility(View.GONE);
				txtSettingNone.setVisibility(View.INVISIBLE);
			} else {
				AuthSettingDataHolder authHolder = app.getAuthSettingDataHolder();
				if (authHolder.getLoginUserEntry() != null){
					Entry aEntry = authHolder.getLoginUserEntry();
					senderName.setText(aEntry.getName());
					topPict.setVisibility(View.VISIBLE);
					imgSetting.setVisibility(View.GONE);
					txtSettingNone.setVisibility(View.INVISIBLE);
					secureIcon.setVisibility(getVisibilitySecureIcon(aEntry));
				} else {
					// With neither a sender nor a login user, the name is cleared and only the "no
					// setting" image and text are shown.
					senderName.setText(null);
					topPict.setVisibility(View.GONE);
					imgSetting.setVisibility(View.VISIBLE);
					txtSettingNone.setVisibility(View.VISIBLE);
					secureIcon.setVisibility(View.INVISIBLE);
				}

			}

		}

	}

	/**
	 * Returns only VISIBLE or INVISIBLE, never GONE, so the icon keeps its layout space. With
	 * email results on, an empty or missing encryption gives INVISIBLE. INDIVIDUALLY follows the
	 * configured email result encryption flag, ALL gives VISIBLE, and any other value gives
	 * INVISIBLE.
	 */
	public int getVisibilitySecureIcon(Entry entry) {
		SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
		int visibilityIcon = View.INVISIBLE;
		//メール通知は「設定しない」の場合、選択したメール通知先：暗号化設定のアイコンを非表示値
		if(!holder.getSelectedEmailSendResult()){
			visibilityIcon = View.INVISIBLE;
		}else{

			// A null certificate, a null encryption value and an empty string are all treated as
			// no encryption.
			if(entry.getCertificateData() == null ||
					entry.getCertificateData().getEncryption() == null ||
					"".equals(entry.getCertificateData().getEncryption())) {
				Logger.v(TAG, "getCertificateData() == null");
				visibilityIcon = View.INVISIBLE;
				//アプリログ設定　メール送信結果の暗号化設定を参照
			}else if( entry.getCertificateData().getEncryption() != null &&
					EncryptionKind.INDIVIDUALLY.getValue().equals(entry.getCertificateData().getEncryption())){
				Logger.v(TAG, "getCertificateData() == INDIVIDUALLY");
				FaxConfigurationDataHolder config = (FaxConfigurationDataHolder) getUIManager().getSmartAppApplication().getConfigurationDataHolder();
				boolean isCryption = config.getEmailTxResultCryption();


				//暗号を付ける
				if(isCryption){
					visibilityIcon = View.VISIBLE;
					//暗号を付けない
				}else{
					visibilityIcon = View.INVISIBLE;
				}
			}else if( EncryptionKind.ALL.getValue().equals(entry.getCertificateData().getEncryption())){
				Logger.v(TAG, "getCertificateData() == ALL");
				visibilityIcon = View.VISIBLE;
			}else{
				Logger.v(TAG, "getCertificateData() == no any");
				visibilityIcon = View.INVISIBLE;
			}
		}
		return visibilityIcon;
	}
}
