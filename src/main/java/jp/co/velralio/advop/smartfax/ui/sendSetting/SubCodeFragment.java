/*
 * Shows a panel on the send-setting screen that summarises the sub-code state and opens
 * SubCodeSettingFragment when tapped. onCreateView inflates the panel, wires the tap, sets the
 * title and calls setScanSettingData. That method reads the job mode from the job setting holder
 * and a transmission flag from the fax setting holder, then picks the value text and which of two
 * images is visible. Because the fragment subscribes to UIEVENT_UPDATE_JOB_SETTING, the panel
 * refreshes whenever a setting popup reports a change.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;

/**
 * 送信設定画面の「Fコード設定」部分のフラグメントクラス
 */
public class SubCodeFragment extends SmartAppFragment implements View.OnClickListener {
	/**
	 * フラグメント表示インスタンス生成
	 */
	public static Fragment newInstance() {
		return new SubCodeFragment();
	}

	/** Fragment表示Viewオブジェクト */
	View mRootView;
	/**
	 * Image shown only while a sub-code mode is active.
	 */
	ImageView mImgTopPictOn;
	TextView mTxtTitle;
	TextView mTxtSetValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_further_subcode_panel, container, false);

		View subcodePanel = mRootView.findViewById(R.id.btn_set_subcode);

		// The whole panel is the tap target.
		subcodePanel.setOnClickListener(this);
		mImgTopPictOn = (ImageView) mRootView.findViewById(R.id.top_pict_on);
		mTxtTitle = (TextView) mRootView.findViewById(R.id.txt_title);
		// The title is a fixed literal rather than a string resource.
		mTxtTitle.setText("F\u30B3\u30FC\u30C9\u8A2D\u5B9A");
		mTxtSetValue = (TextView) mRootView.findViewById(R.id.text_subcode);
		// The view fields above must be assigned before this call, since it writes to them.
		setScanSettingData();

		return mRootView;
	}

	/** 表示文字を設定状態で切り替える */
	void setScanSettingData() {
		// アプリの取得
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		// 設定データを取得
		FaxSettingDataHolder dataHolder = smartFaxApplication.getFaxSettingDataHolder();
		// Fax設定データオブジェクトの取得
		FaxJobSettingDataHolder jobSettingDataHolder = smartFaxApplication.getJobSettingHolder();

		// The minus image is shown exactly when mImgTopPictOn is hidden.
		ImageView imgMinus = (ImageView) mRootView.findViewById(R.id.img_minus);
		// The job mode is checked first, so SEP_CODE_RECEPTION takes precedence over the
		// transmission flag.
		if (jobSettingDataHolder.getSelectedJobMode() == JobMode.SEP_CODE_RECEPTION) {
			mTxtSetValue.setText("F\u30B3\u30FC\u30C9\u53D6\u308A\u51FA\u3057");
			mImgTopPictOn.setVisibility(View.VISIBLE);
			imgMinus.setVisibility(View.GONE);
		} else if (dataHolder.getSelectedSubCodeTransmittion()) {
			mTxtSetValue.setText("F\u30B3\u30FC\u30C9\u9001\u4FE1");
			mImgTopPictOn.setVisibility(View.VISIBLE);
			imgMinus.setVisibility(View.GONE);
		} else {
			mTxtSetValue.setText("");
			mImgTopPictOn.setVisibility(View.GONE);
			imgMinus.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		Buzzer.play(0);

		ParamSet param = new ParamSet();
		// A fresh setting fragment is created on each tap and passed as the FRAGMENT parameter.
		param.put("FRAGMENT", SubCodeSettingFragment.newInstance());
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));

	}

	@Override
	protected GenericId[] getActions() {
		// The single subscribed event, whose receiver is in mFaxUIEventMap.
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
		};
	}

	// 自Fragmentのアクションイベント受信処理
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			// Re-reads both holders so the panel reflects what the popup just saved.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					setScanSettingData();
				}
			});
		}
	};

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Returns null for any action without an entry in the map.
		return mFaxUIEventMap.get(action);
	}
}
