/*
 * Shows the send/receive result menu, whose entries open the confirm-sending-document,
 * send-result, receive-result and print-journal screens through UI events. onCreateView wires the
 * entries and hides the report entry when no journal print mode is supported. It also turns off
 * reset-by-original-removed and tel-line status reception and hides the option menu; onDestroyView
 * turns these back on and detaches the entry click listeners. Clicks are ignored while the UI
 * manager is not touchable, and each accepted click sets it untouchable before opening the next
 * screen. Tel-line state events update mTelLineStatus and enable the report entry only while the
 * line is idle.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;

public class SendReceiveResultFragment extends SmartAppFragment implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "SF:UI:SRR:SRRFrg";

	/**
	 * Entry views are kept so onDestroyView can detach their click listeners and drop the
	 * references.
	 */
	private View mSendDocConfirm = null;
	private View mSendResDisp = null;
	private View mReceiveResDisp = null;
	private View mTransMngReport = null;

	/**
	 * Starts as "idle" and is replaced by the "TELLINE_STATE" value of a CHANGE_STATE event; if
	 * that key is absent, the current value is kept.
	 */
	private String mTelLineStatus = "idle";

	/**
	 * Null when the application has no destination setting holder; isFaxMachineTypeNormal then
	 * returns false.
	 */
	String mFaxMachineType;

	/**
	 * Journal print modes supported by the fax settings; they decide whether the report entry is
	 * shown.
	 */
	List<ManualPrint> mSupportedManualPrintLis;

	public static Fragment newInstance() {
		return new SendReceiveResultFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.d(TAG, "onCreateView");

		View root = inflater.inflate(R.layout.fragment_send_receive_result, container, false);

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxApplication app = (SmartFaxApplication) uiManager.getSmartAppApplication();
		FaxDestinationSettingDataHolder destSettingdata = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		mFaxMachineType = destSettingdata != null
				? destSettingdata.getSupportedFaxMachineType()
				: null;

		FaxJobSettingDataHolder holder = app.getJobSettingHolder();
		FaxSettingDataHolder faxHolder = holder.getFaxSettingDataHolder();
		mSupportedManualPrintLis = faxHolder.getSupportedManualPrintList();

		// back button
		View back_botton = root.findViewById(R.id.back_button);
		// Closes this screen by sending CLOSE_SCREEN with this fragment as the "FRAGMENT"
		// parameter.
		back_botton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Buzzer.play(0);
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", SendReceiveResultFragment.this);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
		});

		// send doc confirm
		mSendDocConfirm = root.findViewById(R.id.fax_send_doc_confirm);
		// Each entry gets both listeners. onTouch returns false, so the touch is not consumed and
		// the click still reaches onClick.
		mSendDocConfirm.setOnClickListener(this);
		mSendDocConfirm.setOnTouchListener(this);
		ImageView SendDeocConfirmImage = (ImageView) root.findViewById(R.id.img_service_senddocconfirm);
		SendDeocConfirmImage.setImageDrawable(ImageResource.getImageDrawable(getResources(),
				R.raw.icon_service_senddocconfirm));

		// send result disp
		mSendResDisp = root.findViewById(R.id.fax_send_result_disp);
		mSendResDisp.setOnClickListener(this);
		mSendResDisp.setOnTouchListener(this);
		ImageView SendResDispImage = (ImageView) root.findViewById(R.id.img_service_sendresultdisp);
		SendResDispImage.setImageDrawable(ImageResource.getImageDrawable(getResources(),
				R.raw.icon_service_sendresultdisp));

		// receive result disp
		mReceiveResDisp = root.findViewById(R.id.fax_receive_result_disp);
		mReceiveResDisp.setOnClickListener(this);
		mReceiveResDisp.setOnTouchListener(this);
		ImageView ReceiveResDispImage = (ImageView) root.findViewById(R.id.img_service_recieveresultdisp);
		ReceiveResDispImage.setImageDrawable(ImageResource.getImageDrawable(getResources(),
				R.raw.icon_service_recieveresultdisp));

		// Transmission management report
		mTransMngReport = root.findViewById(R.id.fax_transmission_mng_report);
		mTransMngReport.setOnClickListener(this);
		mTransMngReport.setOnTouchListener(this);

		// The report entry stays visible if at least one of the three journal modes (all, per file
		// number, per user) is supported.
		if (!mSupportedManualPrintLis.contains(ManualPrint.PRINT_JOURNAL_ALL)
				&& !mSupportedManualPrintLis.contains(ManualPrint.PRINT_JOURNAL_PER_FILE_NO)
				&& !mSupportedManualPrintLis.contains(ManualPrint.PRINT_JOURNAL_PER_USER)) {
			mTransMngReport.setVisibility(View.GONE);
		}
		// SRC設定
		MainActivity main = (MainActivity) getUIManager();
		// These three settings are paired with the reverse calls in onDestroyView; changing one
		// side means changing the other.
		main.setResetByOriginalRemoved(false);

		// TelLine状態連動設定
		((FaxUIManager)getUIManager()).setReceiveTelLineStatusChange(false);

		// option menuを非表示に
		getUIManager().hideOptionMenu();
		return root;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		Logger.d(TAG, "onDestroyView");

		// ResetByOriginalRemovedをもとに戻す
		MainActivity main = (MainActivity) getUIManager();
		// Restores reset-by-original-removed, tel-line status reception and the option menu to the
		// state they had before this screen.
		main.setResetByOriginalRemoved(true);

		// TelLine状態連動設定
		((FaxUIManager)getUIManager()).setReceiveTelLineStatusChange(true);

		// option menuを表示に
		getUIManager().showOptionMenu();

		// clear listener of button
		if (mSendDocConfirm != null) {
			// Each reference is nulled after its listener is removed, so a repeated call skips the
			// already cleared views.
			mSendDocConfirm.setOnClickListener(null);
			mSendDocConfirm = null;
		}
		if (mSendResDisp != null) {
			mSendResDisp.setOnClickListener(null);
			mSendResDisp = null;
		}
		if (mReceiveResDisp != null) {
			mReceiveResDisp.setOnClickListener(null);
			mReceiveResDisp = null;
		}
		if (mTransMngReport != null) {
			mTransMngReport.setOnClickListener(null);
			mTransMngReport = null;
		}
	}

	/**
	 * Called when click
	 */
	@Override
	public void onClick(View view) {

		// Touch is disabled before dispatching, so a second tap is ignored until touch is
		// re-enabled; this class never re-enables it. Every view registered with this listener
		// matches one of the cases.
		if (getUIManager().isTouchable()) {
			getUIManager().setTouchable(false);
			ParamSet param = new ParamSet();
			switch (view.getId()) {
			case R.id.fax_send_doc_confirm:
				Buzzer.play(0);
				// Confirm-sending-document and print-journal open as base setting screens, while
				// the send and receive results open as popups.
				param.put("FRAGMENT", ConfirmSendingDocumentFragment.newInstance());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
				break;
			case R.id.fax_send_result_disp:
				Buzzer.play(0);
				param.put("FRAGMENT", SendResultFragment.newInstance());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				break;
			case R.id.fax_receive_result_disp:
				Buzzer.play(0);
				param.put("FRAGMENT", ReceiveResultFragment.newInstance());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				break;
			case R.id.fax_transmission_mng_report:
				Buzzer.play(0);
				param.put("FRAGMENT", PrintJournalFragment.newInstance());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	/**
	 * When disabled, only the layout is hidden and the button's enabled state is left alone; when
	 * enabled, the layout is shown and the button is enabled.
	 */
	private void setButtonState(Boolean enable, View layout, View button) {

		if (!enable) {
			if (layout != null) {
				layout.setVisibility(View.GONE);
			}
		} else {
			if (layout != null) {
				layout.setVisibility(View.VISIBLE);
			}
			if (button != null) {
				button.setEnabled(true);
			}
		}
	}

	/**
	 * Hides the image when disabled; when enabled, shows it at full opacity (alpha 255).
	 */
	private void setImageViewState(Boolean enable, ImageView image) {

		if (!enable) {
			if (image != null) {
				image.setVisibility(View.GONE);
			}
		} else {
			if (image != null) {
				image.setVisibility(View.VISIBLE);
				image.setAlpha(255);
			}
		}
	}

	boolean isFaxMachineTypeNormal(){
		return
		"normal".equals(mFaxMachineType);
	}
	@Override
	protected GenericId[] getActions() {

		// Event ids this fragment listens for; getActionReceiver resolves them from the two maps
		// below.
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
				UIEventId.UIEVENT_CHANGE_STATE };
	}

	/**
	 * Get action receiver from specified action. This method should be
	 * implemented by each fragment.
	 *
	 * @param action
	 *            Specified action id
	 * @return Action receiver
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {

		// Looks in the generic event map first and falls back to the fax event map; an id found in
		// neither returns null.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mFaxUIEventMap.get(action);
			if (receiver == null) {
				receiver = null;
			}
		}
		return receiver;
	}


	/**
	 * Handle back pressed for current fragment
	 */
	@Override
	protected void onBackPressed() {
		// getView is null once the view is destroyed, and back is then ignored.
		View root = getView();
		if (root != null) {
			SmartAppFragment.Utils.doBackPressed(root
					.findViewById(R.id.back_button));
		}
	}

	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				// イベント受信通知
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// TelLine状態が通知された場合
					mTelLineStatus = param
							.getString(
									"TELLINE_STATE",
									mTelLineStatus);
					updateView();
				}
			});
		}
	};

	private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				// イベント受信通知
				@Override
				public void onReceiveUIEvent(UIEvent event) {
				}
			});
			// Acts only when the event's "FRAGMENT_TAG" equals this fragment's tag. It writes
			// RESULT=true into the event's own parameters, hides the floating island and sets the
			// reset menu to reset-only.
			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
				//イベント受信通知
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					String tag = param.getString("FRAGMENT_TAG", null);
					if (TextUtils.equals(getTag(), tag)) {
						param.putBoolean("RESULT", true);
						((FaxUIManager)getUIManager()).setFloatingIslandType(FaxUIEventId.FloatingIslandType.FLOAT_HIDE, null);

						((FaxUIManager)getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
					}
				}
			});
		}
	};

	/**
	 * The report entry is enabled only while the tel line is idle, so journal printing cannot
	 * start during line activity.
	 */
	private void updateView() {
		// テレライン
		if (SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus)) {
			setViewEnabled(mTransMngReport, true);
		} else {
			setViewEnabled(mTransMngReport, false);
		}
	}
}
