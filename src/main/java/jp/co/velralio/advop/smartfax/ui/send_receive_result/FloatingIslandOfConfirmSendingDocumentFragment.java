/*
 * Drives a small floating button panel for a queue of fax documents waiting to be sent: list
 * print, confirm, send, stop and print-file. Selection and line-state events arrive through the
 * two receiver maps, which store the selected document's number, kind, status and page count and
 * then enable or disable the buttons. Button clicks turn that stored state into service commands
 * or further UI events, and command results come back in onExecuted callbacks. The job mode is
 * captured when the view is built and written back when it is destroyed, after the print handler
 * may have switched it to manual print.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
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
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;

public class FloatingIslandOfConfirmSendingDocumentFragment extends SmartAppFragment
		implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static final String TAG = "SF:UI:SRR:FICSFrg";

	/**
	 * Value matched against the STANDBY_DOCKIND parameter in the select handler and against the
	 * stored status in updateViewPrintfile.
	 */
	private static final String PCFAX = "pcfax";
	/**
	 * STANDBY through SEND are matched against the STATUS parameter of a selection event and
	 * against the stored mDocStatus.
	 */
	private static final String STANDBY = "standby";
	private static final String NON_DELIVERY = "nondelivery";
	private static final String AFTER_PROC = "after_proc";
	private static final String SEND = "send";

	private FrameLayout mListPrint = null;
	private FrameLayout mConfirm = null;
	private FrameLayout mSend = null;
	private FrameLayout mStop = null;
	private FrameLayout mPrintfile = null;
	private View mOpeMask = null;

	/**
	 * Details of the selected document, copied from the select event's parameters and reused by
	 * the confirm, send, stop and print actions.
	 */
	private String mStandbyDocNum = "";
	private String mStandbyDocNuminfo = "";
	private String mKindDetail = "";
	private String mAddressName = "";
	private String mStandbyDocKind = "";
	/**
	 * Starts at 0, so the print-file button stays disabled until a selection supplies a nonzero
	 * page count.
	 */
	private Integer mStandbyDocPageCount = 0;

	private AuthSettingDataHolder mAuthSettingDataHolder = null;

	/**
	 * Line state read by both button-update methods; it changes on onCreateView and on
	 * UIEVENT_CHANGE_STATE.
	 */
	private String mTelLineStatus = "idle";

	/**
	 * Set true by the select event and false by the unselect event; updateViewPrintfile requires
	 * it to be true.
	 */
	private boolean isSelectedDocument = false;

	/**
	 * Takes no arguments; all document state arrives later through UI events.
	 */
	public static Fragment newInstance() {
		return new FloatingIslandOfConfirmSendingDocumentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the panel, wires every button to this fragment and records the current job mode so
	 * onDestroyView can restore it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.smartfax_float_comfirm_sending_doc, container, false);
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxApplication app = (SmartFaxApplication) uiManager.getSmartAppApplication();
		FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();

		// Must be captured before any manual print runs, because the print handler overwrites the
		// shared job mode with MANUAL_PRINT.
		mJobmode = jobSetting.getSelectedJobMode();

		// リスト印刷ボタン
		mListPrint = (FrameLayout) rootView.findViewById(R.id.list_print);
		mListPrint.setOnClickListener(this);
		mListPrint.setOnTouchListener(this);

		mAuthSettingDataHolder = ((SmartFaxApplication) getActivity().getApplication()).getAuthSettingDataHolder();

		// 送信原稿確認ボタン
		mConfirm = (FrameLayout) rootView.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mConfirm.setOnTouchListener(this);

		// 送信ボタン
		mSend = (FrameLayout) rootView.findViewById(R.id.send);
		mSend.setOnClickListener(this);
		mSend.setOnTouchListener(this);

		// 送信停止ボタン
		mStop = (FrameLayout) rootView.findViewById(R.id.stop);
		mStop.setOnClickListener(this);
		mStop.setOnTouchListener(this);

		// 原稿印刷ボタン
		mPrintfile = (FrameLayout) rootView.findViewById(R.id.printfile);
		mPrintfile.setOnClickListener(this);
		mPrintfile.setOnTouchListener(this);

		// ボタンの押下可否設定
		setViewEnabled(mConfirm, false);
		setViewEnabled(mSend, false);
		setViewEnabled(mStop, false);

		// The operation mask is looked up before updateView, which toggles its visibility.
		mOpeMask = rootView.findViewById(R.id.operation_mask);

		// ボタンの見た目更新を行う。
		updateView();

		// On this machine type only the stop button stays visible, because the other four are
		// hidden.
		if ("remote_link_fax".equals(getFaxMachineType())) {
			mListPrint.setVisibility(View.INVISIBLE);
			mConfirm.setVisibility(View.INVISIBLE);
			mSend.setVisibility(View.INVISIBLE);
			mPrintfile.setVisibility(View.INVISIBLE);
		}

		// 回線状態の取得
		mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();

		return rootView;
	}

	/**
	 * Job mode taken from the shared job settings in onCreateView and written back in
	 * onDestroyView.
	 */
	JobMode mJobmode;

	/**
	 * Returns an empty string when there is no destination holder, which never matches
	 * "remote_link_fax".
	 */
	protected String getFaxMachineType() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		return destSetting != null ? destSetting.getSupportedFaxMachineType() : "";
	}

	/**
	 * Writes the saved job mode back and clears the manual-print settings, so a print started from
	 * this panel does not leave the shared settings in manual-print mode.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		FaxJobSettingDataHolder jobSetting = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication()
				.getJobSettingHolder();
		jobSetting.setSelectedJobMode(mJobmode);

		resetManualPrint();
	}

	/**
	 * Nulls the manual-print choice, the two-sided choice and the standby document number in the
	 * shared fax settings; print-file clicks call it too.
	 */
	void resetManualPrint() {

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication()
				.getJobSettingHolder();
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		faxSettingDataHolder.setSelectedManualPrint(null);
		faxSettingDataHolder.setSelectedPrintOnTwoSides(null);
		faxSettingDataHolder.setSelectedStandbyDocNum(null);

	}

	/**
	 * Receivers for general UI events; getActionReceiver looks here before the fax map.
	 */
	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {

					ParamSet param = event.getParam();
					// Keeps the previous line state when the event carries no TELLINE_STATE, then
					// re-evaluates the buttons.
					mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
					updateView();
				}

			});
		}
	};

	/**
	 * Receivers for fax-specific events, consulted second by getActionReceiver.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{

			put(FaxUIEventId.UIEVENT_UNSELECT_SENDING_DOCUMENT_FLOATING_ISLAND, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {

					// Clears selection and disables the document buttons; updateView then disables
					// print-file because isSelectedDocument is false.
					isSelectedDocument = false;

					setViewEnabled(mConfirm, false);
					setViewEnabled(mSend, false);
					setViewEnabled(mStop, false);

					updateView();

				}

			});

			// Stores the selected document's details, then applies the status checks in order so
			// that later checks override earlier ones.
			put(FaxUIEventId.UIEVENT_SELECT_SENDING_DOCUMENT_FLOATING_ISLAND, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {

					isSelectedDocument = true;

					ParamSet param = event.getParam();

					mStandbyDocNum = (String) param.get("FILE_NUMBER");
					mStandbyDocNuminfo = (String) param.get("FILE_NUMBER_INFO");
					mKindDetail = (String) param.get("DESTINATION_KIND_DETAIL");
					mAddressName = (String) param.get("ADDRESS_NAME");
					mStandbyDocKind = (String) param.get("STANDBY_DOCKIND");
					mDocStatus = (String) param.get("STATUS");
					// The cast fails if PAGE_COUNT holds a value that is not an Integer.
					mStandbyDocPageCount = (Integer) param.get("PAGE_COUNT");

					if (STANDBY.equals(param.get("STATUS"))) {
						setViewEnabled(mConfirm, true);
						setViewEnabled(mSend, true);
						setViewEnabled(mStop, true);
					}

					if (NON_DELIVERY.equals(param.get("STATUS"))) {
						setViewEnabled(mConfirm, true);
						setViewEnabled(mSend, true);
						setViewEnabled(mStop, true);
					}

					if (AFTER_PROC.equals(param.get("STATUS"))) {
						setViewEnabled(mConfirm, false);
						setViewEnabled(mSend, false);
						setViewEnabled(mStop, false);
					}

					if (SEND.equals(param.get("STATUS"))) {
						setViewEnabled(mConfirm, false);
						setViewEnabled(mSend, false);
						setViewEnabled(mStop, true);
					}

					// A PC-fax document allows only stop, whatever its status; for example, status
					// "standby" with kind "pcfax" ends with confirm and send disabled and stop
					// enabled.
					if (PCFAX.equals(param.get("STANDBY_DOCKIND"))) {
						setViewEnabled(mConfirm, false);
						setViewEnabled(mSend, false);
						setViewEnabled(mStop, true);
					}

					// Administrator mode runs last and disables confirm and send, leaving stop as
					// the earlier checks set it.
					mAuthSettingDataHolder = ((SmartFaxApplication) getActivity().getApplication())
							.getAuthSettingDataHolder();
					if (mAuthSettingDataHolder.isMachineAdministrator()) {
						setViewEnabled(mConfirm, false);
						setViewEnabled(mSend, false);
					}

					updateView();

				}

			});

			// Re-sends the press as a separate list-print event for another receiver to handle.
			put(FaxUIEventId.UIEVENT_PUSH_LIST_PRINT_BTN, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {

					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), FaxUIEventId.UIEVENT_PUSH_LISTPRINT_BTN, null));

				}

			});

			put(FaxUIEventId.UIEVENT_PUSH_PRINT_BTN, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {

					// When manual print is not available, the can't-print event is posted 100 ms
					// later on a Handler bound to the current thread's looper rather than sent
					// right away.
					final FaxUIManager uiManager = (FaxUIManager) getUIManager();
					boolean manualPrintAvailable = uiManager.isManualPrintAvailable();
					if (!manualPrintAvailable) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getUIManager().sendUIEvent(new UIEvent(getActivity(),
										FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, null));
							}
						}, 100L);
					} else {

						// ジョブ設定を変更して印刷を実行する。
						// start job (REQUEST_JOB_START)
						Logger.i(TAG, "REQUEST_JOB_START");

						// Switches the shared job settings to a manual print of the selected
						// standby file, then starts the job and shows a wait screen; onDestroyView
						// later restores the mode and clears these values.
						FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
						faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);

						FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
								.getFaxSettingDataHolder();

						// 送信待機原稿の手動印刷設定
						faxSettingDataHolder
								.setSelectedManualPrint(ManualPrint.PRINT_TRANSMISSION_STANDBY_FILE);
						faxSettingDataHolder.setSelectedStandbyDocNum(mStandbyDocNum);

						uiManager.getFaxService().executeCommand(
								new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));

						uiManager.showPleaseWait();
					}

				}

			});

			// Deletes the selected standby file through the service; on success it asks for the
			// list to be refreshed, otherwise it shows a message chosen by the error reason.
			put(FaxUIEventId.UIEVENT_PUSH_SEND_STOP_BTN, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(final UIEvent event) {

					final ParamSet stop_param = new ParamSet();
					SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
					stop_param.put("FILE_NUMBER", mStandbyDocNum);

					SmartAppCommand stop_command = new SmartAppCommand(
							SmartFaxCmdId.REQUEST_DELETE_TX_STANBY_FILE, stop_param) {
						@Override
						protected void onExecuted() {
							if (getResults().getBoolean("RESULT", false)) {
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), FaxUIEventId.UIEVENT_REQUEST_LIST_INFO,
												null));
							} else {
								Logger.d(TAG, "failed to delete standby file.");
								ParamSet messageParam = new ParamSet();
								SmartAppCmdId.ErrorReason reson = (SmartAppCmdId.ErrorReason) getResults()
										.get("ERROR_REASON");
								// Only PERMISSION_DENIED gets the admin-confirm message; any other
								// reason, including a missing one, shows the file-busy message.
								if (reson == SmartAppCmdId.ErrorReason.PERMISSION_DENIED) {
									messageParam.put("ORIGINAL_MSG",
											MessageId.MSG_PERMISSION_DENIED_WARN_ADMIN_CONFIRM);
									getUIManager().sendUIEvent(
											new UIEvent(getActivity(),
													FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
								} else {
									messageParam.put("ORIGINAL_MSG", MessageId.MSG_FILE_IS_BUSY);
									getUIManager().sendUIEvent(
											new UIEvent(getActivity(),
													FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
								}
							}
						}
					};

					// With no service the command is built but not run, and nothing is shown.
					if (service != null) {
						service.executeCommand(stop_command);
					}

				}

			});

		}
	};

	/**
	 * ボタン表示の更新
	 */
	void updateView() {

		// リスト印刷ボタン更新
		updateViewListPrint();
		// 原稿印刷ボタン更新
		updateViewPrintfile();

		// Asks other receivers whether a scan is in progress by sending an event and then reading
		// RESULT back from the same ParamSet; if nothing sets it, the default false hides the
		// mask.
		ParamSet params = new ParamSet();
		getUIManager().sendUIEvent(
				new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_SENDING_DOCUMENT, params));
		boolean isScanning = params.getBoolean("RESULT", false);

		if (isScanning) {
			mOpeMask.setVisibility(View.VISIBLE);
		} else {
			mOpeMask.setVisibility(View.GONE);
		}
	}

	private String mDocStatus = "";

	/**
	 * リスト印刷ボタン更新処理
	 */
	private void updateViewListPrint() {
		// Does nothing when there is no service. Otherwise list print is enabled only when the
		// handset is not off the hook, the job queue is idle and no scan is reported.
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
				setViewEnabled(mListPrint, false);
			} else {
				SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
				if (jobs.getJobsState() != SmartAppJobs.JobsState.IDLING) {
					setViewEnabled(mListPrint, false);
				} else {
					ParamSet params = new ParamSet();
					getUIManager().sendUIEvent(
							new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_SENDING_DOCUMENT, params));
					boolean isScanning = params.getBoolean("RESULT", false);
					if (isScanning) {
						setViewEnabled(mListPrint, false);
					} else {
						setViewEnabled(mListPrint, true);
					}
				}
			}
		}
	}

	/**
	 * 原稿印刷ボタン更新処理
	 */
	private void updateViewPrintfile() {

		// The checks run in a fixed order and the first match wins. For example, a
		// non-administrator with a selected "nondelivery" document of 3 pages and an idle line
		// passes every guard and gets the button enabled.
		if (mAuthSettingDataHolder.isMachineAdministrator()) {
			// 管理者モードはボタン押下不可
			setViewEnabled(mPrintfile, false);

		} else if (mStandbyDocPageCount == 0) {
			// ページ数0の場合は、ボタンを押下させない
			setViewEnabled(mPrintfile, false);

		} else if (!isSelectedDocument) {
			// 原稿未選択の場合は、原稿印刷ボタンを押下させない
			setViewEnabled(mPrintfile, false);
		} else if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
			// 回線状態が「受話器」の場合は、原稿印刷ボタンを押下させない。
			setViewEnabled(mPrintfile, false);
		} else{

			// An empty status leaves the button in whatever state it was already in.
			if (!TextUtils.isEmpty(mDocStatus)) {
				if (STANDBY.equals(mDocStatus)) {
					setViewEnabled(mPrintfile, true);
				} else if (NON_DELIVERY.equals(mDocStatus)) {
					setViewEnabled(mPrintfile, true);
				} else if (AFTER_PROC.equals(mDocStatus)) {
					setViewEnabled(mPrintfile, false);
				} else if (SEND.equals(mDocStatus)) {
					setViewEnabled(mPrintfile, false);
				} else if (PCFAX.equals(mDocStatus)) {
					if (SEND.equals(mDocStatus)) {
						setViewEnabled(mPrintfile, false);
					} else {
						setViewEnabled(mPrintfile, true);
					}
				}
			}
		}
	}

	/**
	 * Returns false so the touch is not consumed and the click listener still fires.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	/**
	 * Each accepted click plays the buzzer and turns the UI manager's touchable flag off, so
	 * further clicks are ignored until the flag is turned back on.
	 */
	@Override
	public void onClick(View view) {

		// The service is read before the touchable check, but only the confirm and send branches
		// use it.
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();

		if (!getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore Click");
			return;
		}
		getUIManager().setTouchable(false);
		Buzzer.play(0);
		switch (view.getId()) {
		// List print only asks for a confirmation message; the print itself is not started here.
		case R.id.list_print:
			{

				ParamSet messageParam = new ParamSet();
				messageParam.put("ORIGINAL_MSG", MessageId.MSG_PRINT_TX_FILE_LIST);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));

			}
			break;
		case R.id.confirm:
			{

				// Confirm first locks the standby file. The job-setting update event is sent
				// whatever the result, and only a successful lock opens the detail screen.
				final ParamSet conf_param = new ParamSet();
				conf_param.put("FILE_NUMBER", mStandbyDocNum);
				SmartAppCommand conf_command = new SmartAppCommand(
						SmartFaxCmdId.REQUEST_LOCK_TX_STANBY_FILE, conf_param) {

					@Override
					protected void onExecuted() {
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
						if (getResults().getBoolean("RESULT", false)) {
							ParamSet param = new ParamSet();
							// The detail fragment gets the document number and kind stored by the
							// last selection event.
							param.put("FRAGMENT", ConfirmDetailSendingFragment.newInstance(mStandbyDocNum,
									mStandbyDocKind));
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
							ConfirmSendingDocumentFragment.fragmentClear();
						} else {
							Logger.d(TAG, "failed to send standby file.");
							ParamSet messageParam = new ParamSet();
							SmartAppCmdId.ErrorReason reson = (SmartAppCmdId.ErrorReason) getResults().get(
									"ERROR_REASON");
							if (reson == SmartAppCmdId.ErrorReason.PERMISSION_DENIED) {
								messageParam.put("ORIGINAL_MSG",
										MessageId.MSG_PERMISSION_DENIED_WARN_ADMIN_CONFIRM);
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
												messageParam));
							} else {
								messageParam.put("ORIGINAL_MSG", MessageId.MSG_FILE_IS_BUSY);
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
												messageParam));
							}
						}
					}
				};

				if (service != null) {
					service.executeCommand(conf_command);
				}
			}
			break;
		// Clears leftover manual-print settings first, then hands the print request to the
		// standby-file operation handler with only the document number.
		case R.id.printfile:
			{

				resetManualPrint();

				ParamSet params = new ParamSet();
				params.put("STANBYFILE_OPERATION", SmartFaxCmdId.StandbyFileOperation.PRINT);
				params.putString("FILE_NUMBER", mStandbyDocNum);
				getUIManager().sendUIEvent(
						new UIEvent(null, FaxUIEventId.UIEVENT_STANBYFILE_OPERATION, params));

			}
			break;
		case R.id.send:
			{

				// Send uses the same result handling as delete: a list refresh on success, or a
				// permission or busy message on failure.
				final ParamSet send_param = new ParamSet();
				send_param.put("FILE_NUMBER", mStandbyDocNum);

				SmartAppCommand send_command = new SmartAppCommand(
						SmartFaxCmdId.REQUEST_SEND_TX_STANBY_FILE, send_param) {
					@Override
					protected void onExecuted() {
						if (getResults().getBoolean("RESULT", false)) {
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), FaxUIEventId.UIEVENT_REQUEST_LIST_INFO, null));
						} else {
							Logger.d(TAG, "failed to send standby file.");
							ParamSet messageParam = new ParamSet();
							SmartAppCmdId.ErrorReason reson = (SmartAppCmdId.ErrorReason) getResults().get(
									"ERROR_REASON");
							if (reson == SmartAppCmdId.ErrorReason.PERMISSION_DENIED) {
								messageParam.put("ORIGINAL_MSG",
										MessageId.MSG_PERMISSION_DENIED_WARN_ADMIN_CONFIRM);
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
												messageParam));
							} else {
								messageParam.put("ORIGINAL_MSG", MessageId.MSG_FILE_IS_BUSY);
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
												messageParam));
							}
						}
					}
				};

				if (service != null) {
					service.executeCommand(send_command);
				}

			}
			break;
		// Stop does not delete anything itself; it passes the SEND_STOP operation with the number,
		// number info, destination kind and address name to the standby-file operation handler.
		case R.id.stop:
			{

				ParamSet params = new ParamSet();
				params.put("STANBYFILE_OPERATION", SmartFaxCmdId.StandbyFileOperation.SEND_STOP);
				params.putString("FILE_NUMBER", mStandbyDocNum);
				params.put("FILE_NUMBER_INFO", mStandbyDocNuminfo);
				params.put("DESTINATION_KIND_DETAIL", mKindDetail);
				params.put("ADDRESS_NAME", mAddressName);
				getUIManager().sendUIEvent(
						new UIEvent(null, FaxUIEventId.UIEVENT_STANBYFILE_OPERATION, params));

			}
			break;
		}

	}

	/**
	 * Looks the action up in the general map first and then in the fax map, and returns null when
	 * neither has a receiver.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {

		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mFaxUIEventMap.get(action);
			if (receiver == null)
				return null;
		}
		return receiver;

	}

	/**
	 * Lists the event IDs that are dispatched to this fragment through getActionReceiver.
	 */
	@Override
	protected GenericId[] getActions() {

		return new GenericId[] { FaxUIEventId.UIEVENT_SELECT_SENDING_DOCUMENT_FLOATING_ISLAND,
				FaxUIEventId.UIEVENT_UNSELECT_SENDING_DOCUMENT_FLOATING_ISLAND,
				FaxUIEventId.UIEVENT_PUSH_LIST_PRINT_BTN, FaxUIEventId.UIEVENT_PUSH_SEND_STOP_BTN,
				FaxUIEventId.UIEVENT_PUSH_PRINT_BTN, FaxUIEventId.UIEVENT_PUSH_PRINT_ON_TWOSIDES,
				UIEventId.UIEVENT_CHANGE_STATE };
	}

}
