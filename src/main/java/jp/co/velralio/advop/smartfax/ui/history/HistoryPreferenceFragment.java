/*
 * Popup for three history options: whether job history is saved, whether the history list opens at
 * start-up, and whether it appears as a shortcut. onCreateView reads the stored values from the
 * service's configuration holder into the old fields and mirrors them as each button's selected
 * state. The three buttons toggle that state locally, and the save switch enables or disables the
 * other two. On OK, the selection is compared with the stored values: if nothing changed the popup
 * just closes; otherwise the choices are collapsed into one OnetouchJobSetting and sent as
 * REQUEST_UPDATE_ONETOUCH_SETTING behind a please-wait. The command callback then announces the
 * change and closes the popup.
 */
package jp.co.velralio.advop.smartfax.ui.history;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;

/**
 * 履歴設定ダイアログクラス
 */
public class HistoryPreferenceFragment extends SmartAppFragment implements
		View.OnClickListener {

	// ロガータグ
	private static final String TAG = "UI:HS:PREF";

	/********************************************************************************************/
	// 履歴設定画面のパラメタ
	// 履歴保存の設定状態
	boolean oldIsUseHistory;
	// 起動時に履歴一覧を表示するか、のフラグ
	boolean oldIsShowSetting;
	// ワンタッチスイッチのショートカット表示のフラグ
	boolean oldIsShortCut;
	/********************************************************************************************/
	// 履歴設定項目の表示/非表示の設定ボタン
	View mShowButton = null;
	// 履歴保存のON/OFFスイッチボタン
	View mHistoryButton = null;
	// ワンタッチスイッチのショートカット表示のON/OFFボタン
	View mShortCutButton = null;

	/**
	 * UIManager既定のイベントの受信処理
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			// A close-history request from the UI manager closes this popup the same way the close
			// button does.
			put(UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeSelf();
				}
			});
		}
	};

	/**
	 * FAX用のイベントの受信処理
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// The FAX reset button also closes the popup.
			put(FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeSelf();
				}
			});
		}
	};

	/**
	 * 履歴設定画面の生成
	 */
	public static Fragment newInstance() {
		// No history id is needed here; the only argument is the popup mode.
		Fragment fragment = new HistoryPreferenceFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.smartapp_popup_history_setting,
				container, false);

		// 「OK」・「閉じる」ボタンの設定
		View cancelButton = v.findViewById(R.id.popup_btcancel);
		cancelButton.setOnClickListener(this);

		View okButton = v.findViewById(R.id.popup_btok);
		okButton.setOnClickListener(this);

		// 履歴詳細設定ボタンの設定
		mShowButton = v.findViewById(R.id.button_show_setting);
		mShowButton.setOnClickListener(this);

		mHistoryButton = v.findViewById(R.id.btn_use_job_history);
		mHistoryButton.setOnClickListener(this);

		mShortCutButton = v.findViewById(R.id.btn_shortcut);
		mShortCutButton.setOnClickListener(this);

		// タイトル設定
		TextView text = (TextView) v.findViewById(R.id.popup_title);
		text.setText(R.string.txid_fax_history_preference_title);

		// 現在の状態の取得
		SmartFaxService service = (SmartFaxService) getUIManager()
				.getAppService();
		FaxConfigurationDataHolder configData = service
				.getConfigurationDataHolder();

		// These values are a snapshot of the stored settings, and onHistorySetting compares the
		// buttons against them to decide whether anything changed.
		oldIsShowSetting = configData.getShowHistory();
		oldIsUseHistory = configData.getUseHistory();
		oldIsShortCut = configData.getIsShortCut();

		mShowButton.setSelected(oldIsShowSetting);
		mHistoryButton.setSelected(oldIsUseHistory);
		// The two dependent buttons are enabled only when saving is selected, but they show their
		// stored selection even when they start out disabled.
		mShortCutButton.setSelected(oldIsShortCut);

		// ボタン表示の表示/非表示の設定
		KeyAvailability.setKeyAvailability(mShowButton,
				mHistoryButton.isSelected());

		// 履歴保存を無効にした場合は(履歴一覧を表示が押せないのは当然だけど)ショートカットも押せない
		KeyAvailability.setKeyAvailability(mShortCutButton,
				mHistoryButton.isSelected());

		return v;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
				UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		UIEventReceiver receiver = null;

		// FAX用のアクションIDか?
		receiver = mFaxUIEventMap.get(actionId);
		if (receiver == null) {
			// UIManager既定のアクションIDか?
			receiver = mUIEventMap.get(actionId);
			if (receiver == null) {
				return null;
			}
		}

		return receiver;
	}

	/**
	 * ボタンクリックイベント
	 */
	@Override
	public void onClick(View v) {

		// A click that arrives while the UI manager is untouchable is dropped. Otherwise touch is
		// turned off, and only the three toggle cases turn it back on; close and OK leave it off
		// while the popup closes or the update runs.
		if (!this.getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore Click");
			return;
		}

		getUIManager().setTouchable(false);

		// BUZZERを鳴らす
		Buzzer.onBuzzer(0);

		switch (v.getId()) {
		case R.id.popup_btcancel:
			// 閉じるボタン
			closeSelf();
			break;
		case R.id.popup_btok:
			// OKボタン
			onHistorySetting();
			break;
		// Turning saving off also deselects and disables the other two buttons. Turning it back on
		// only re-enables them, so they stay deselected if an earlier toggle cleared them.
		case R.id.btn_use_job_history:
			// タッチキー有効
			this.getUIManager().setTouchable(true);

			// 履歴保存ボタン用のトグルボタン
			mHistoryButton.setSelected(!(mHistoryButton.isSelected()));

			// 履歴保存設定のOn/Offにより、履歴一覧表示ボタンの有効化制御
			KeyAvailability.setKeyAvailability(mShowButton,
					mHistoryButton.isSelected());

			// 履歴保存設定のOn/Offにより、ショートカットキーの有効化制御
			KeyAvailability.setKeyAvailability(mShortCutButton,
					mHistoryButton.isSelected());

			// 履歴保存をOFFにした場合はショートカット表示・履歴表示も無効にする
			if (!mHistoryButton.isSelected()) {
				// 履歴表示
				mShowButton.setSelected(false);
				// 履歴表示ボタンを無効化
				KeyAvailability.setKeyAvailability(mShowButton, false);
				// 履歴ショートカット
				mShortCutButton.setSelected(false);
				// ショートカットボタンを無効化
				KeyAvailability.setKeyAvailability(mShortCutButton, false);
			}
			break;
		case R.id.btn_shortcut:
			// タッチキー有効
			this.getUIManager().setTouchable(true);

			// ショートカット表示ボタン用のトグルボタン
			mShortCutButton.setSelected(!(mShortCutButton
					.isSelected()));
			break;
		case R.id.button_show_setting:
			// タッチキー有効
			this.getUIManager().setTouchable(true);

			// 履歴設定ボタン用のトグルボタン
			mShowButton.setSelected(!(mShowButton.isSelected()));
			break;
		default:
			// この画面に表示されているボタン以外が押されていればエラー
			throw new IllegalStateException("illegal button pressed.");
		}
	}

	/**
	 * 画面クローズ処理
	 */
	void closeSelf() {
		// 画面全体のUI制御完了の通知後に、本画面のUIオブジェクトを消す。
		Handler handler = new Handler();
		// The close-screen event is posted to run after the current click or event handling has
		// finished, as in the detail screen.
		handler.post(new Runnable() {
			public void run() {
				// Fragmentを削除するようUIManagerに指示
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", HistoryPreferenceFragment.this);
				UIEvent evt = new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_SCREEN, param);
				getUIManager().sendUIEvent(evt);
			}
		});
	}

	/**
	 * ハードキーの戻るキーを押して、本画面を閉じる
	 */
	@Override
	protected void onBackPressed() {
		// Uses getView(), so the view must still exist when the back key arrives.
		Utils.doBackPressed(getView().findViewById(R.id.popup_btcancel));
	}

	/********************************************************************************************/
	/********************************************************************************************/
	/**
	 * 履歴保存オプションの変更処理
	 */
	protected void onHistorySetting() {

		// The selected states at the moment OK is pressed are the new settings to save.
		boolean newIsShowSetting = mShowButton.isSelected();
		boolean newIsUseHistory = mHistoryButton.isSelected();
		boolean newIsShortCut = mShortCutButton.isSelected();

		// 履歴保存設定が変更されていないかどうかのチェック
		if (oldIsUseHistory == newIsUseHistory
				&& oldIsShowSetting == newIsShowSetting
				&& oldIsShortCut == newIsShortCut) {
			// Nothing changed, so no command is sent and the please-wait is never shown.
			closeSelf();
		} else {
			SmartAppModeSave.OnetouchJobSetting newState;

			// With saving off, the result is always OFF, whatever the other two show. With saving
			// on, the start-up and shortcut flags choose among four states; for example, start-up
			// off and shortcut on gives ON_SHORTCUT.
			if (newIsUseHistory == false) {
				// 履歴保存をOffの場合は履歴関連はすべてOff
				newState = SmartAppModeSave.OnetouchJobSetting.OFF;
			} else if (newIsShowSetting) {
				if (newIsShortCut) {
					// 履歴保存がONかつ、起動時表示とショートカットキーに履歴が表示されている場合
					newState = SmartAppModeSave.OnetouchJobSetting.ON_STARTUP_SHORTCUT;
				} else {
					newState = SmartAppModeSave.OnetouchJobSetting.ON_STARTUP;
				}
			} else {
				if (newIsShortCut) {
					// 履歴保存がONかつ、ショートカットキーのみに履歴が表示されている場合
					newState = SmartAppModeSave.OnetouchJobSetting.ON_SHORTCUT;
				} else {
					newState = SmartAppModeSave.OnetouchJobSetting.ON;
				}
			}

			((MainActivity) getActivity())
					.showPleaseWait(HistoryPreferenceFragment.class.getName());

			// 新しい設定をApplicationへ通知
			ParamSet param = new ParamSet();
			param.put("STATE", newState);
			// The please-wait is opened and closed with the same class-name key, so the callback
			// closes exactly the one opened above.
			SmartAppCommand command = new SmartAppCommand(
					SmartAppCmdId.REQUEST_UPDATE_ONETOUCH_SETTING, param) {
				@Override
				protected void onExecuted() {
					// PleaseWaitを閉じる
					((MainActivity) getActivity())
							.closePleaseWait(HistoryPreferenceFragment.class
									.getName());

					// 履歴設定の更新をUIManagerに通知
					UIEvent evt = new UIEvent(getActivity(),
							UIEventId.UIEVENT_UPDATE_HISTORY_SETTING, null);
					// The UI manager is told about the new setting before the popup closes.
					getUIManager().sendUIEvent(evt);

					closeSelf();
				}
			};

			SmartFaxService service = (SmartFaxService) getUIManager()
					.getAppService();
			// With no service, the command does not run, and the please-wait opened above stays on
			// screen.
			if (service != null)
				service.executeCommand(command);
		}
	}
}
