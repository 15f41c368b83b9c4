/*
 * Drives the fax operation screen by turning UI events into service commands and dialogs. Button
 * clicks, state-change events and replies from this fragment's own dialogs are looked up by event
 * id in three receiver maps. Each receiver checks the service and the setting holders, then issues
 * a SmartAppCommand or sends further UI events. The start path tries, in order, handset manual
 * send or receive, job continuation, an address-list check and a sender check, and only then calls
 * startSend, which shows a wait or cancellable reserve dialog and requests job start or continue.
 * mTelLineStatus is shared state: state-change events write it and the start button reads it.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Handler;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxEmailSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.history.HistoryListFragment;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SenderSettingFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobPrintingInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * Operation画面フラグメント.
 *
 */
public class OperationFragment extends SmartAppFragment {

	private static final String TAG = "Ope";

	/**
	 * Ids for events this fragment raises from its own dialogs: job-reserve cancel, validation
	 * confirm, and the manual send or receive choice. They are listed in getActions so the dialog
	 * button events route back to mLocalUIEventMap.
	 */
	enum LocalUIEventId implements GenericId {
		/** キャンセルボタン押下.(ジョブ予約処理中) */
		UIEVENT_CANCEL_JOBRESERVE,
		/** 入力値検証完了 */
		UIEVENT_CONFIRM_VALIDATE,
		/** 手動送信 */
		UIEVENT_MANUAL_TX,
		/** 手動受信 */
		UIEVENT_MANUAL_RX,
	}

	private static final String REQUEST_LOCK = OperationFragment.class.getName();

	/** ジョブ予約ダイアログを表示する起動状態を保持するSet */
	private static final Set<SmartAppStartup.StartupState> FASTBOOT_STATE = EnumSet.of(
            SmartAppStartup.StartupState.STANDALONE,
            SmartAppStartup.StartupState.RESTART);

	protected final Handler handler = new Handler();

	// SmartUI Framework operation UI event--------------------------------
	final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{
		// Handles state-change events. The param keys are tested in priority order: JOB_ERROR,
		// then JOB_STATE, then a positive JOB_TRUNCATE count, and only the first match closes
		// dialogs. For example, an event carrying both JOB_ERROR and JOB_STATE takes the error
		// branch and never inspects the job state.
		put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent uiEvent) {
				// Application state change event.
				ParamSet params = uiEvent.getParam();
				if (params != null) {
					// A job error closes both the reserve dialog and the wait dialog without
					// looking at the job at all.
					if (params.containsKey("JOB_ERROR")) {
						// judge an error of a job. close message.
						closeJobReserve();
                        FaxUIManager uiManager = (FaxUIManager) getUIManager();
                        uiManager.closePleaseWait();
                    } else if (params.containsKey("JOB_STATE")) {
						// judge a state of a job. close message.
						closeJobReserve();
						FaxJobAttributeSet attributes = (FaxJobAttributeSet) params.get("JOB_STATE");
						// スキャン開始を待っているときと手動印刷実行中以外は、一時ダイアログを閉じる
						if (!isWaitingJobStart(attributes) && !isManualPrintAndProcessing(attributes)) {
		                    FaxUIManager uiManager = (FaxUIManager) getUIManager();
		                    uiManager.closePleaseWait();
	                    }
					} else if (params.getInt("JOB_TRUNCATE", 0) > 0) {
						// if scan action is end event. close message.
	                    FaxUIManager uiManager = (FaxUIManager) getUIManager();
	                    uiManager.closePleaseWait();
					}
					// Runs for every non-null param set, whichever branch ran above. The current
					// value is the fallback, so events without TELLINE_STATE keep the last known
					// line state.
					mTelLineStatus = params.getString("TELLINE_STATE", mTelLineStatus);
				}
			}
		});
	}};

	// my original operation UI event--------------------------------
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
		// Start button. The first matching case wins: on-hook or handset line state, then a job
		// paused for stop-next-original-and-continue, then a required address-list confirmation,
		// and only then the sender check before startSend. An on-hook line therefore never reaches
		// the address-list or sender checks.
		put(FaxUIEventId.UIEVENT_CLICK_STARTBUTTON, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_STARTBUTTON");
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				SmartFaxJobs jobs = getSmartFaxJobs();
				// mTelLineStatus holds the last TELLINE_STATE seen in a state-change event and is
				// "idle" until one arrives.
				if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
					// ATS選択時の送受信
					startOnhookHandsetJob();
				} else if (jobs != null && jobs.isJobStopNextOriginalAndContinue()) {
					// Stop next original and continue
		            ((FaxUIManager) getUIManager()).showPleaseWait();
					uiManager.getFaxService().executeCommand(
							new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CONTINUE));
				} else if (checkShowAddressList()) {
					// Show address list.
					showAddressList();
				} else {
					// 送信元設定チェック.
					boolean sender = checkSenderSetting();
					// do scan and send.
					if (sender) {
						// When checkSenderSetting returns false it has already shown a dialog or
						// started a sender lookup, so sending waits for the user.
						startSend();
					}
				}
			}
		});

		// Reset button. The steps run in this order: forward the app reset with the original
		// params, send the fax reset, close the dropdown unless the reset came from scan end,
		// restore or close the popup, and close the menu. It then cancels a running job, resets
		// settings, puts the line back on hook, clears each custom icon's redisplay flag and
		// requests the base-setting reset.
		put(FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent uiEvent) {
				Logger.i(TAG, "UIEVENT_CLICK_RESETBUTTON");
				// Reset button
				SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
				FaxJobSettingDataHolder jobSetting = (FaxJobSettingDataHolder) getUIManager()
						.getSmartAppApplication().getJobSettingHolder();
				if (service != null) {
					// Job Reset
					getUIManager().sendUIEvent(new UIEvent(getActivity(),
							UIEventId.UIEVENT_APP_RESET_OPERATION, uiEvent.getParam()));
					// Application Reset
					getUIManager().sendUIEvent(new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_FAX_RESET_OPERATION, null));
					// Fax service dropdown meseage close
					if (!isScanEndReset(uiEvent)) {
						// After a scan-end reset the two-line dropdown message stays visible.
						closeTwoLineMessage();
					}
					// History switch check
			        MainActivity.HistoryState historyState = ((MainActivity) getActivity()).getHistoryState();
					FaxConfigurationDataHolder dataHolder = (FaxConfigurationDataHolder) getUIManager()
							.getSmartAppApplication().getConfigurationDataHolder();
					// History cover
					if (dataHolder.getShowHistory()) {
						// When History still scan is set, don't close popup.
				        if(historyState == MainActivity.HistoryState.NOT_SHOWING) {
						    closePopupWindow();
						    // display history screen
						    if (dataHolder.getShowHistory()
						    		&& ((MainActivity) getActivity()).isShowHistoryWindow()) {
							    Fragment fragment = HistoryListFragment.newInstance();
							    ParamSet prm = new ParamSet();
							    prm.put("FRAGMENT", fragment);
							    getUIManager().sendUIEvent(new UIEvent(
							    		getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, prm));
						    }
				        }
					} else {
						// History is hidden. Close popup.
						closePopupWindow();
					}
					// Close Menu
					closeOptionsMenu();
					// Cancel job
					SmartAppJobs jobs = service.getJobs();
					// Cancel is requested only while jobs report RUNNING; in other states the
					// reset events sent above are all that reach the job.
					if (jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING) {
						// When the job is performed, cancel it
						service.executeCommand(
								new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
					}
					// Job screen initialization
					setResetSettings(uiEvent);
					// onhook setting
					resetOnhook();
					// Initialize the redisplay flag
					for (IconLayoutInfo icon: jobSetting.getUserCustomize()) {
						// The redisplay flags are cleared on every reset that has a service.
						icon.setIsReDisplay(false);
					}
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_RESET_BASE_SETTING, null));
				} else {
					// Without a service none of the reset steps run.
					Logger.e(TAG, "no service.");
				}
			}
		});

		// Continue button. The wait dialog is shown before the command is issued; a later
		// state-change event is what closes it.
		put(FaxUIEventId.UIEVENT_CLICK_CONTINUE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_CONTINUE");
	            ((FaxUIManager) getUIManager()).showPleaseWait();
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				uiManager.getFaxService().executeCommand(
						new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CONTINUE));
			}
		});

		// ScanAndSend is set to memory transmission in the fax setting holder before the continue
		// request, so the continued job reads the new mode.
		put(FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND");
	            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
	            FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
	            holder.setSelectedScanAndSend(ScanAndSend.MEMORY_TRANSMISSION);

	            ((FaxUIManager) getUIManager()).showPleaseWait();
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				uiManager.getFaxService().executeCommand(
						new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CONTINUE));
			}
		});

		// Cancel sends REQUEST_JOB_CANCEL directly, without the RUNNING check that reset and the
		// reserve-dialog cancel apply.
		put(FaxUIEventId.UIEVENT_CLICK_CANCEL, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_CANCEL");
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				uiManager.getFaxService().executeCommand(
						new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
			}
		});

		// End button: wait dialog first, then REQUEST_JOB_END.
		put(FaxUIEventId.UIEVENT_CLICK_END, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_END");
	            ((FaxUIManager) getUIManager()).showPleaseWait();
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				uiManager.getFaxService().executeCommand(
						new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_END));
			}
		});

		// Preview start shows a mini processing view for PREVIEW_SENDING_TIME (4000) in MODE 2 and
		// requests job end after the same delay, so the view and the end request line up.
		put(FaxUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_STARTBUTTON_PREVIEW");
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				ParamSet param = new ParamSet();
		        param.put("SHOW_MINI", PREVIEW_SENDING_TIME);
		        param.put("MODE", 2);
		        uiManager.sendUIEvent(
		        		new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROCESSING, param));

				// The runnable reads the UI manager and the service when it fires 4000 later, not
				// when it is posted, and does nothing if either is null by then.
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	if (getUIManager() != null) {
                    		SmartAppService service = getUIManager().getAppService();
                    		if (service != null) {
        				    	service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_END));
                    		}
                    	}
                    }
                }, PREVIEW_SENDING_TIME);
			}
		});

		// Manual fax receive with an empty param set; nothing happens when there is no service.
		put(FaxUIEventId.UIEVENT_CLICK_MANUAL_FAX_RECEIVE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_MANUAL_FAX_RECEIVE");
				ParamSet params = new ParamSet();
				SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_MANUAL_FAX_RECEIVE, params);
				SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
				if (service != null) {
					service.executeCommand(command);
				}
			}
		});

		// Manual email receive, built the same way as fax receive; nothing happens when there is
		// no service.
		put(FaxUIEventId.UIEVENT_CLICK_MANUAL_EMAIL_RECEIVE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.i(TAG, "UIEVENT_CLICK_MANUAL_EMAIL_RECEIVE");
				ParamSet params = new ParamSet();
				SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_MANUAL_EMAIL_RECEIVE, params);
				SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
				if (service != null) {
					service.executeCommand(command);
				}
			}
		});

		put(FaxUIEventId.UIEVENT_CLICK_RESET_CUSTOMIZE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent uiEvent) {
				// Constructing RequestResetCustomCommand already shows the wait dialog; its
				// onExecuted refreshes the layout and closes that dialog.
				getUIManager().getAppService().executeCommand(new RequestResetCustomCommand());
			}
		});
	}};

	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {{
		// Cancel button of the job reserve dialog. While jobs are RUNNING nothing happens here.
		// Otherwise the cancel-reservation flag is set first, so it is already in place when the
		// cancel command runs.
		put(LocalUIEventId.UIEVENT_CANCEL_JOBRESERVE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				// ジョブ処理中キャンセル
				SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
				if (service != null) {
					SmartAppJobs jobs = service.getJobs();
					if (jobs.getJobsState() != SmartAppJobs.JobsState.RUNNING) {
						jobs.setCancelReservation(true);
						service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
					}
				}
			}
		});

		put(LocalUIEventId.UIEVENT_CONFIRM_VALIDATE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				// 入力値検証完了イベント
				int button = event.getParam().getInt("DIALOG_BUTTON", 0);
				if (button == 0 || button == -1) {
					startSend();
				}
			}
		});

		put(LocalUIEventId.UIEVENT_MANUAL_TX, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent uiEvent) {
				// Applies the same backup-file-transmission guard as startOnhookHandsetJob before
				// startSend.
				if (isBackupFileTransmissionSetting()) {
					((MainActivity) getUIManager()).showFunctionIsUnavailableMessage();
				} else {
					startSend();
				}
			}
		});

		put(LocalUIEventId.UIEVENT_MANUAL_RX, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				// Receive choice from the selection dialog; it passes null params, while the
				// manual-receive click handler passes an empty set.
				SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
				if (service != null) {
					SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_MANUAL_FAX_RECEIVE, null);
					service.executeCommand(command);
				}
			}
		});
	}};


	/** プレビュー送信時の表示時間 */
	private static final int PREVIEW_SENDING_TIME = 4000;
	/** 宛先処理中の表示に切り替える宛先数 */
    private static final int DEST_PROCESSING_FEEDBACK_NUM = 100;
	/**
	 * Last telephone line state. It starts as "idle", is replaced by TELLINE_STATE from
	 * state-change events, and is read by the start button.
	 */
	private String mTelLineStatus = "idle";

	/**
	 * Fragmentのインスタンスを作成する.
	 * @return フラグメント
	 */
	public static Fragment newInstance() {
		return new OperationFragment();
	}

	/**
	 * ファクス電話回線を回復（onhook状態へ）させる.
	 */
	void resetOnhook() {
		// Asks the service to set the line to "idle". mTelLineStatus is not touched here; it only
		// changes when a later state-change event carries TELLINE_STATE.
		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			ParamSet param = new ParamSet();
			param.putString("TELLINE_STATE", "idle");
			SmartAppCommand command =
					new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, param);
			service.executeCommand(command);
		}
	}

	/**
	 * UIEventに付与されたFaxJobのFaxStatusDetailsを取得する
	 *
	 * @param event
	 *            UIEvent
	 * @return FaxStatusDetails
	 */
	FaxStatusDetails getFaxJobStatusDetails(UIEvent event) {
		// Returns null when the event has no params or no JOB_STATE. Otherwise it casts JOB_STATE
		// to FaxJobAttributeSet and returns that set's FaxStatusDetails, which may itself be null.
		ParamSet param = event.getParam();
		FaxStatusDetails details = null;
		if (param != null) {
			Object jobState = param.get("JOB_STATE");
			if (jobState != null) {
				FaxJobAttributeSet attributes = (FaxJobAttributeSet) jobState;
				details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
			}
		}
		return details;
	}

	/**
	 * アプリ起因のFaxStatusDetailsを取得する.
	 * @return FaxStatusDetails
	 */
	private FaxStatusDetails getFaxAppStatusDetails() {
		// Reads status details from the app's service attribute set rather than from a job, and
		// returns null when the service or the app is missing. getManualModeString is built on
		// this.
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		FaxStatusDetails details = null;
		if (service != null) {
			SmartFax fax = (SmartFax) service.getApp();
			if (fax != null) {
				FaxServiceAttributeSet attributes = fax.getServiceAttributeSet();
				details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
			}
		}
		return details;
	}

	/**
	 * 画面内容をリセットする.
	 * ジョブ設定と宛先設定を初期化する.
	 */
	private void setResetSettingsData() {
		// ジョブ設定データ初期化
		getUIManager().getSmartAppApplication().getJobSettingHolder().reset();
		// 宛先設定データ初期化
		getUIManager().getSmartAppApplication().getDestinationSettingDataHolder().reset();
		// After both holders are fully reset, the update event lets the job setting views refresh
		// from them.
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}

	/**
	 * 画面内容をリセットする.
	 * ジョブ設定と宛先設定の一部のみを初期化する.
	 */
	private void setResetJobSettingsOffData() {
		// ジョブ設定データ初期化
		FaxJobSettingDataHolder jobSetting = (FaxJobSettingDataHolder) getUIManager().getSmartAppApplication().getJobSettingHolder();
		// Only part of each holder is reset; which values survive is decided inside the holders.
		jobSetting.resetPartOfCurrentSetting();
		// 宛先設定データ初期化
		FaxDestinationSettingDataHolder destinationSettingDataHolder = (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		destinationSettingDataHolder.resetPartOfCurrentSetting();
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}

	/**
	 * 設定をリセットする.
	 * @param event resetボタンのEvent
	 */
    private void setResetSettings(UIEvent event) {
		// For example, a scan-end reset with reset-job-settings off takes the partial reset and
		// returns. A scan-end reset with it on, or any button reset, takes the full reset.
		if (isScanEndReset(event)) {
			FaxConfigurationDataHolder configData =
					(FaxConfigurationDataHolder) getUIManager().getSmartAppApplication().getConfigurationDataHolder();
			if (!configData.getResetJobSettings()) {
				setResetJobSettingsOffData();
				return;
			}
		}
		setResetSettingsData();
	}

    /**
     * Reset where scan is complete not pressed to button whether it is Reset or not is judged.
     * @param event Event from Base Application
     * @return True:Scan end Reset
     *         False:Not scan end Reset
     */
	private boolean isScanEndReset(UIEvent event) {
		// instanceof also rejects null. The cast below is unchecked, so only the Set type is
		// verified, not the element type.
		if (event.getParam() != null &&
				event.getParam().get("RESET_REASONS") instanceof Set<?>) {
	    	@SuppressWarnings("unchecked")
			Set<SmartAppReset.ResetReason> reasons =
				(Set<SmartAppReset.ResetReason>) event.getParam().get("RESET_REASONS");
	    	if (reasons != null && reasons.contains(SmartAppReset.ResetReason.SCAN_END)) {
	    		return true;
	    	}
		}
		return false;
	}

	/**
	 * Fax機能に関するメッセージ(Dropdown)を閉じる.
	 */
	void closeTwoLineMessage() {
		ParamSet param = new ParamSet();
		// Closes only the dropdown tagged MESSAGE_2LINE; other dropdowns are untouched.
		param.put("FRAGMENT_TAG", "MESSAGE_2LINE");
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
	}

	/**
	 * ポップアップウインドウを閉じる.
	 */
	void closePopupWindow() {
		ParamSet param = new ParamSet();
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
	}

	/**
	 * ジョブ準備中(キャンセル可能)ダイアログを表示する.
	 */
	private void showJobReserve() {
		// Cancellable "preparing" dialog. Its button raises UIEVENT_CANCEL_JOBRESERVE, which
		// mLocalUIEventMap handles.
		Logger.d(TAG, "showJobReserve()");
		DialogFragment dialog = new BlueDialogFragment.Builder()
				.setMessage(R.string.txid_fax_dialg_msg_preparing_fax, new String[0])
				.setPositiveButton(R.string.txid_fax_dialg_btn_cancel,
						LocalUIEventId.UIEVENT_CANCEL_JOBRESERVE, true)
				.build();
		ParamSet param = new ParamSet();
		param.put("DIALOG_FRAGMENT", dialog);
		// closeJobReserve closes by this same tag, so the two strings must match.
		param.put("FRAGMENT_TAG", "MESSAGE_PROCESSING");
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
	}

	/**
	 * ジョブ準備中ダイアログを閉じる.
	 */
	void closeJobReserve() {
		Logger.d(TAG, "closeJobReserve()");
		ParamSet param = new ParamSet();
		// Called on every job error or job state event, so the reserve dialog is closed by the
		// first job update that arrives.
		param.putString("FRAGMENT_TAG", "MESSAGE_PROCESSING");
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
	}

	/**
	 * スキャン送信する.
	 */
	void startSend() {
		// Order: feedback dialog, then the job command, then a state-change event. Startup states
		// in FASTBOOT_STATE (STANDALONE, RESTART) get the cancellable reserve dialog. Other states
		// get a wait dialog, using the destination-processing variant once the count reaches
		// DEST_PROCESSING_FEEDBACK_NUM: 100 destinations use it and 99 use the plain one.
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			if (FASTBOOT_STATE.contains(service.getStartup().getStartupState())) {
				// 復帰時
				showJobReserve();
			} else {
				DestinationSettingDataHolder holder = service.getDestinationSettingHolder();
				if (holder.getDestinationNum() >= DEST_PROCESSING_FEEDBACK_NUM) {
					((FaxUIManager) getUIManager()).showPleaseWaitInProcessingDestinations();
				} else {
					((FaxUIManager) getUIManager()).showPleaseWait();
				}
			}
			SmartFaxJobs jobs = getSmartFaxJobs();
			// Makes the same continue-or-start choice as the start button. Each command's
			// onExecuted sends another empty state-change event when it completes.
			if (jobs != null && jobs.isJobStopNextOriginalAndContinue()) {
				// Stop next original and continue
				service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CONTINUE) {
					@Override
					protected void onExecuted() {
						getUIManager().sendUIEvent(new UIEvent(
								getActivity(), UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
					}
				});
			} else {
				// Job Start
				service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START) {
					@Override
					protected void onExecuted() {
						getUIManager().sendUIEvent(new UIEvent(
								getActivity(), UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
					}
				});
			}
			// Operation screen change to processing screen.
			getUIManager().sendUIEvent(new UIEvent(
					getActivity(), UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
		}
	}

	/**
	 * Returns null when there is no service, and callers test for null before asking about the
	 * paused state.
	 */
	SmartFaxJobs getSmartFaxJobs() {
		SmartAppService smartAppService = getUIManager().getAppService();
		return (smartAppService == null) ? null : (SmartFaxJobs) smartAppService.getJobs();
	}

	/**
	 * オプションメニューを閉じる.
	 */
	private void closeOptionsMenu() {
		// getActivity can return null while the fragment is detached.
		Activity activity = getActivity();
		if (activity != null) {
			activity.closeOptionsMenu();
		}
	}

	@Override
	protected GenericId[] getActions() {
		// Every id listed here is routed to getActionReceiver, which returns null for an id that
		// has no entry in any of the three maps.
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UIEVENT_CLICK_STARTBUTTON,
				FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
				FaxUIEventId.UIEVENT_CLICK_CONTINUE,
				FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
				FaxUIEventId.UIEVENT_CLICK_CANCEL,
				FaxUIEventId.UIEVENT_CLICK_END,
				FaxUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW,
				FaxUIEventId.UIEVENT_CLICK_MANUAL_FAX_RECEIVE,
				FaxUIEventId.UIEVENT_CLICK_MANUAL_EMAIL_RECEIVE,
				FaxUIEventId.UIEVENT_CLICK_RESET_CUSTOMIZE,
				LocalUIEventId.UIEVENT_CANCEL_JOBRESERVE,				// from processing dialog
				LocalUIEventId.UIEVENT_CONFIRM_VALIDATE,				// from confirm dialog
				LocalUIEventId.UIEVENT_MANUAL_TX,						// from confirm dialog
				LocalUIEventId.UIEVENT_MANUAL_RX						// from confirm dialog
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Looks up mUIEventMap, then mFaxUIEventMap, then mLocalUIEventMap. An EnumMap returns
		// null for a key of another enum type, so each id is found only in the map of its own
		// enum, and the result is null if none has it.
		UIEventReceiver receiver;
		receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mFaxUIEventMap.get(action);
			if (receiver == null) {
				receiver = mLocalUIEventMap.get(action);
				if (receiver != null) {
					return receiver;
				}
				return null;
			}
			return receiver;
		}
		return receiver;
	}

    /**
     * 手動受信/手動送信モードを取得する.
     *
     * @return 手動モード
     */
    private ManualMode getManualMode() {
    	// Unknown or missing strings become MANUAL_RX through toEnum.
    	return ManualMode.toEnum(getManualModeString());
    }

    private enum ManualMode {
    	MANUAL_TX("manualtx"),
    	MANUAL_RX("manualrx"),
    	SELECTABLE("selectable");

    	private String mValue;

    	ManualMode(String value) {
    		mValue = value;
    	}

    	public String getValue() {
    		return mValue;
    	}

    	/**
    	 * For example, "manualtx" gives MANUAL_TX and "selectable" gives SELECTABLE, while
    	 * "manualrx", null or any other text gives MANUAL_RX.
    	 */
    	public static ManualMode toEnum(String mode) {
    		return (MANUAL_TX.getValue().equals(mode))
    				? MANUAL_TX : (SELECTABLE.getValue().equals(mode))
    						? SELECTABLE
    						: MANUAL_RX;
    	}
    }


	/**
	 * Starts from "manualrx" and walks the app status details. A null detail ends the search with
	 * that default. The first ONHOOK or HANDON message returns its "manual_mode" extra, or the
	 * default if the extra is missing. If no detail matches, a paused stop-next-original job gives
	 * "manualtx".
	 */
	private String getManualModeString() {
		String default_mode = ManualMode.MANUAL_RX.getValue();
        FaxStatusDetails details = getFaxAppStatusDetails();
        if (details != null) {
        	for (StatusDetail detail : details) {
        		if (detail == null) {
            		Logger.e(TAG, "getManualModeString() detail is null");
            		return default_mode;
        		} else {
            		FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
            		if (msgId == FaxMessageId.MSG_FAX_ONHOOK || msgId == FaxMessageId.MSG_FAX_HANDON) {
            			String manual_mode =
            				(String) detail.getAdditionalInfo().get("manual_mode");
            			if (manual_mode != null) {
            				default_mode = manual_mode;
            			}
            			return default_mode;
            		}
        		}
        	}
        	// Reached only when details exist and none carries an on-hook or handset message. With
        	// null details the job pause is never checked, and the result is "manualrx".
        	SmartFaxJobs jobs = getSmartFaxJobs();
			if (jobs != null && jobs.isJobStopNextOriginalAndContinue()) {
				// Stop next original and continue
				default_mode = ManualMode.MANUAL_TX.getValue();
			}
        	return default_mode;
        } else {
            Logger.e(TAG, "getManualModeString() details is null");
        	return default_mode;
        }
	}

    /**
     * On-hook or handset start. It needs a service, and the backup-file-transmission setting
     * blocks it with an unavailable message. Otherwise the manual mode picks direct sending, a
     * send-or-receive choice dialog, or manual fax receive.
     */
    private void startOnhookHandsetJob() {
    	SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service == null) {
			Logger.e(TAG, "startOnhookHandsetJob() service is null");
			return;
		}
        if (isBackupFileTransmissionSetting()) {
			((MainActivity) getUIManager()).showFunctionIsUnavailableMessage();
        } else {
	    	ManualMode manual_mode = getManualMode();
			switch (manual_mode) {
			case MANUAL_TX:
				Logger.i(TAG, "MANUAL_TX");
				startSend();
				break;
			case SELECTABLE:
				Logger.i(TAG, "SELECTABLE");
				// The negative button sends (UIEVENT_MANUAL_TX) and the positive button receives
				// (UIEVENT_MANUAL_RX); both are handled in mLocalUIEventMap.
				DialogFragment dialog = new BlueDialogFragment.Builder()
						.setRestoreDialog(true)
						.setMessage(R.string.txid_fax_dialg_msg_start_tx_or_rx, new String[0])
						.setNegativeButton(R.string.txid_fax_dialg_btn_start_tx, LocalUIEventId.UIEVENT_MANUAL_TX, true)
						.setPositiveButton(R.string.txid_fax_dialg_btn_start_rx, LocalUIEventId.UIEVENT_MANUAL_RX, true)
						.setAppReset(false, true)
						.build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("DIALOG_MESSAGE_ID", MessageId.MSG_START_TX_OR_RX.toString());
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(new UIEvent(
						getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
				break;
			case MANUAL_RX:
				Logger.i(TAG, "MANUAL_RX");
				SmartAppCommand command =
						new SmartAppCommand(SmartFaxCmdId.REQUEST_MANUAL_FAX_RECEIVE, null);
				service.executeCommand(command);
				break;
			default:
				Logger.e(TAG, "unknown Manual-Mode");
			}
        }
    }

    private boolean isBackupFileTransmissionSetting() {
    	SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
    	// The flag is read from the service's configuration holder.
    	FaxConfigurationDataHolder config = service.getConfigurationDataHolder();
    	return config.isBackupFileTransmissionSetting();
    }

    /**
     * Check whether it is necessary to display of Address-List confirmation friendly.
     *
     * @return true: Address-List confirmation is necessary. false: not necessary.
     */
    private boolean checkShowAddressList() {
		// True only when the destination holder supports destination reconfirmation, the job mode
		// is neither MANUAL_PRINT nor SCAN_AND_STORE_BOX, and the address list is not already
		// visible. For example, with reconfirm on and mode MANUAL_PRINT the result is false, and
		// the start button goes on to the sender check.
		boolean result = false;
		// 宛先再確認であること
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting =
                (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        if (destSetting.getSupportedReconfirmDestination()) {
        // ジョブモードが手動印刷・ボックス蓄積でなく、宛先一覧が非表示であること
			FaxJobSettingDataHolder jobSetting =
					(FaxJobSettingDataHolder) getUIManager().getSmartAppApplication().getJobSettingHolder();
			JobMode jobMode = jobSetting.getSelectedJobMode();
			if (JobMode.MANUAL_PRINT.equals(jobMode)
					|| JobMode.SCAN_AND_STORE_BOX.equals(jobMode)
					|| checkAddressListVisible()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

    /**
     * check wheter the AddressList(fragment) visible of current.
     *
     * @return AddressList is visible! true:visible.  false:invisible.
     */
     private boolean checkAddressListVisible() {
         // The answer comes back through this same ParamSet: a receiver must put "VISIBLE" into it
         // while the event is dispatched. If none does, the default false is returned.
         ParamSet param = new ParamSet();
         getUIManager().sendUIEvent(new UIEvent(
                 getActivity(), FaxUIEventId.UIEVENT_CHECK_ADDRESS_LIST_VISIBLE, param));
         return param.getBoolean("VISIBLE", false);
     }

    /**
     * Show address list.
     */
    private void showAddressList() {
		ParamSet param = new ParamSet();
		Fragment fragment = AddressListFragment.newInstance(0);
		param.put("FRAGMENT", fragment);
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
		// The tag is read after the show event, and the same param set, still holding FRAGMENT, is
		// reused for the notification.
		param.putString("TOP_FRAGMENT_TAG", fragment.getTag());
		getUIManager().sendUIEvent(new UIEvent(getActivity(),
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, param));
    }

	/**
	 * スキャン未開始待ち(ジョブの開始待ち)の判定を行う.
	 * @param attributes ジョブの属性
	 * @return true: スキャン開始待ちの場合
	 */
	private boolean isWaitingJobStart(FaxJobAttributeSet attributes) {
		// Defaults to true, so null attributes, a missing state or PENDING all count as waiting.
		// Any other state counts as waiting only when it is PROCESSING_STOPPED and the printing
		// info lists PREPARING_JOB_START; for example, PROCESSING gives false.
		boolean result = true;
		if (attributes != null) {
			FaxJobState state = (FaxJobState) attributes.get(FaxJobState.class);
			// ジョブ処理中
			if (state != null && state != FaxJobState.PENDING) {
				FaxJobPrintingInfo printingInfo =
						(FaxJobPrintingInfo) attributes.get(FaxJobPrintingInfo.class);
				if (printingInfo == null || state != FaxJobState.PROCESSING_STOPPED ||
						!containsJobStatusReason(printingInfo.getPrintingStateReasons(), FaxJobStateReason.PREPARING_JOB_START)) {
					result = false;
				}
			}
		}
		return result;
	}

	private boolean containsJobStatusReason(FaxJobStateReasons reasons, FaxJobStateReason reason) {
		// Returns false when the reasons object or its set is null.
		boolean result = false;
		if (reasons != null) {
			Set<FaxJobStateReason> set = reasons.getReasons();
			if (set != null) {
				result = set.contains(reason);
			}
		}
		return result;
	}

	/**
	 * 送信元設定されているかを判定する.
	 * @return true: 送信可, false: 送信不可
	 */
	private boolean checkSenderSetting() {
		// if (user is not logged in) and (ifax destination or email result notification is set)
		// and (admin address is not used as sender), check sender setting.
		boolean result = true;
		// For example, a user who is not logged in, has an IFAX destination, and does not use the
		// admin address as sender gets the check. A sender with no mail address shows a dialog,
		// and no sender at all starts the registered-sender lookup. Both return false, so
		// startSend is not reached from the start button.
		if (!isLoginUser() && (hasIFaxAddress() || getEmailTransResult() != null)
				&& !isAddminAddressAsSender()) {
			Entry sender = getSender();
			if (sender != null) {
				Entry.MailData mailData = sender.getMailData();
				if (mailData == null || TextUtils.isEmpty(mailData.getMailAddress())) {
					showNotSetSender();
					result = false;
				}
			} else {
				checkRegistSender();
				result = false;
			}
		}
		return result;
	}

	/**
	 * IFAXの宛先設定があるかを検査する.
	 */
	private boolean hasIFaxAddress() {
		// Scans the copy items of the destination setting. The first address-book or manual item
		// whose kind is IFAX returns true. Other item types are ignored, and a null setting gives
		// false.
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder holder =
                (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        DestinationSetting setting = holder.getDestinationSetting();
        if (setting != null) {
	        for (DestinationSettingItem item : setting.getCopyItems()) {
	        	if (item instanceof AddressbookDestinationSetting) {
	        		AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
	        		if (DestinationKind.IFAX.getValue().equals(aitem.getDestinationKind())) {
	        			return true;
	        		}
	        	} else if (item instanceof FaxAddressManualDestinationSetting) {
	        		FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) item;
	        		if (DestinationKind.IFAX.getValue().equals(mitem.getDestinationKind())) {
	        			return true;
	        		}
	        	}
	        }
        }
        return false;
    }

	/**
	 * ログインされているかを検査する.
	 */
	private boolean isLoginUser() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		AuthSettingDataHolder holder = app.getAuthSettingDataHolder();
		// A user counts as logged in when the auth holder has a login user entry.
		return holder.getLoginUserEntry() != null;
	}

	/**
	 * 送信結果通知設定を取得する.
	 */
	private Entry getEmailTransResult() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
		return holder.getSelectedEmailTransmissionResultEntry();
	}

	/**
	 * 管理者アドレスを送信元として使用する設定を取得する.
	 */
	private boolean isAddminAddressAsSender() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxEmailSettingDataHolder holder = app.getFaxEmailSettingDataHolder();
		Boolean value = holder.getSupportedAdminAddresAsSender();
		// A null setting counts as false.
		return Boolean.TRUE.equals(value);
	}

	/**
	 * 送信元を取得する。
	 */
	private Entry getSender() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
		return holder.getSelectedSenderEntry();
	}

	private void checkRegistSender() {
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service == null) {
			Logger.e(TAG, "no service.");
		} else {
			// Waits up to 200 for the lookup. If it has not completed by then, the wait dialog is
			// shown, and CheckRegistSender.onExecuted closes it.
			boolean complete = service.executeSyncCommand(new CheckRegistSender(), 200L);
			if (!complete) {
	            ((FaxUIManager) getUIManager()).showPleaseWait();
			}
		}
	}

	/**
	 * 送信者未登録メッセージ(送信元設定あり)を表示する。
	 */
	private void showNotSetSender() {
		// Shown when a sender is selected but has no mail address. The button carries no event, so
		// it only dismisses the dialog.
		DialogFragment dialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_register_mail_addr, new String[0])
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.setSaveDialogState(true)
				.setAppReset(false, true)
				.build();
		ParamSet param = new ParamSet();
		param.put("DIALOG_FRAGMENT", dialog);
		param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
	}

	/**
	 * 送信者未登録メッセージ(送信者登録なし)を表示する。
	 */
	private void showNotSetSender2() {
		// Shown by CheckRegistSender when the lookup finds no registered sender entries.
		DialogFragment dialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_not_set_sender2, new String[0])
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.setSaveDialogState(true)
				.setAppReset(false, true)
				.build();
		ParamSet param = new ParamSet();
		param.put("DIALOG_FRAGMENT", dialog);
		param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
	}

	/**
	 * 送信元設定を表示する.
	 */
	private void showSenderSetting() {
		// Closes the current popup first, then opens sender settings. CheckRegistSender calls this
		// when at least one sender is registered.
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", SenderSettingFragment.newInstance());
		getUIManager().sendUIEvent(new UIEvent(
				getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}

	/**
	 * 「ジョブ状態：PROCESSING」かつ「ステータス詳細：手動印刷中」の場合trueを返す
	 * @param attributes ジョブの属性
	 * @return true: 手動印刷中の場合
	 */
	private boolean isManualPrintAndProcessing(FaxJobAttributeSet attributes) {
		boolean result = false;
		// True for a PROCESSING job with an MSG_FAX_MPRT_PRINTING detail. The state-change handler
		// only calls it with non-null attributes, because a null set makes isWaitingJobStart true
		// first.
		if (attributes.get(FaxJobState.class) == FaxJobState.PROCESSING) {
			FaxStatusDetails details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
			if (details != null) {
				for (StatusDetail detail : details) {
            		// 文字列からメッセージIDを判断する
            		String msg = detail.getMessage();
            		FaxMessageId msgId = FaxMessageId.fromString(msg);
				    if (msgId == FaxMessageId.MSG_FAX_MPRT_PRINTING) {
				    	result = true;
				    	break;
				    }
				}
			}
		}
		return result;
	}

    /**
     * カスタマイズ設定の初期化コマンド.
     */
    private class RequestResetCustomCommand  extends SmartAppCommand {

        /**
         * コンストラクタ.
         */
        public RequestResetCustomCommand() {
            // The wait dialog appears during construction, before executeCommand is even called.
            super(SmartAppCmdId.REQUEST_RESET_CUSTOM);
            // 初期化中ダイアログを表示する。
            ((FaxUIManager) getUIManager()).showPleaseWait();
        }

        @Override
        protected void onExecuted() {
            // Refreshes the layout, then closes the wait dialog opened by the constructor.
            getUIManager().sendUIEvent(new UIEvent(
                    getActivity(), FaxUIEventId.UIEVENT_REFRESH_LAYOUT, null));
            ((FaxUIManager) getUIManager()).closePleaseWait();
        }
    }

    /**
     * 送信者登録状態チェックコマンド.
     */
    private class CheckRegistSender extends SmartAppCommand {
		public CheckRegistSender() {
			// Requests sender address entries from offset 0, at most one entry and no groups,
			// which is enough to know whether any exists.
			super(SmartAppCmdId.REQUEST_GET_ADDRESS, new ParamSet());
			ParamSet params = getParams();
			params.putString("ADDRESS_KIND", "sender");
			params.putString("tagId", "0");
			params.putString("destKind", "");
			params.putString("INCLUDE_GROUPS", "0");
			params.putInt("startOffset", 0);
			params.putInt("entryMaxNum", 1);
		}

		@Override
		protected void onExecuted() {
			((FaxUIManager) getUIManager()).closePleaseWait();
			ParamSet param = getResults();
			// A missing or 0 entryNum shows the no-sender message; any positive count opens sender
			// settings.
			int count = param.getInt("entryNum", 0);
			if (count == 0) {
				// 送信者なしのメッセージを表示する
				showNotSetSender2();
			} else {
				// 送信元設定画面を表示する
				showSenderSetting();
			}
		}
    }
}
