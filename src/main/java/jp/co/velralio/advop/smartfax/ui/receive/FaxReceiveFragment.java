/*
 * Runs the fax receive top screen, whose buttons start manual printing of received documents, open
 * box and auto-output screens, and ask for manual fax or mail reception. onCreateView reads the
 * supported manual-print kinds and the fax machine type from the application holders, wires the
 * listeners, and calls updateView. updateView hides buttons the device does not support and
 * enables the rest based on administrator status, storage state and the telephone line status.
 * Taps clear the shared touchable flag and send SmartAppCommands through the app service, whose
 * callbacks open fragments, dialogs or messages through UI events. The print paths write their
 * selections into the shared job setting holders before REQUEST_JOB_START, and clearJobSetting
 * restores the job mode and clears those selections, including when the view is destroyed.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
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
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.common.IdInputFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFcodePersonalBoxResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.GetFilesListResponseBody;

public class FaxReceiveFragment extends SmartAppFragment implements
		View.OnClickListener {

	private static final String TAG = "UI:RC:RF";
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	public final static String NOT_ADMIN_USER = "not_admin_user";

	/**
	 * Button views found in onCreateView. mBackButton through mAutoOutputSettingConfirmButton are
	 * detached and set to null in onDestroyView, and every update method checks its button for
	 * null, so an event that arrives after that leaves those buttons alone.
	 */
	View mBackButton;
	View mStoredDocPrintButton;
	View mFcodePersonalBoxButton;
	View mEnvelopeDocPrintButton;
	View mIdRequiredPrintButton;
	View mAutoOutputSettingConfirmButton;
	View mManualReceiveFaxButton;
	View mManualReceiveMailButton;
	/**
	 * Compared against "normal", "remote_link_fax" and "cloud_link_fax". It is null when the
	 * destination holder is null, and then all three checks are false, so the auto-output and
	 * manual fax buttons are hidden.
	 */
	String mFaxMachineType;
	/**
	 * Job mode that was selected when the view was created; clearJobSetting writes it back into
	 * the job setting holder.
	 */
	JobMode mJobMode;
	/**
	 * Manual-print kinds the device reports as supported; each update method hides its button when
	 * its kind is not in this list, so the list must be set before updateView first runs.
	 */
	List<ManualPrint> mSupportedManualPrintLis;
	/**
	 * Starts as "idle", is replaced in onCreate by the UI manager's current status, and is
	 * replaced again by each UIEVENT_CHANGE_STATE. While isOnhookHandset is true for it, the print
	 * and setting buttons are disabled.
	 */
	private String mTelLineStatus = "idle";
	/**
	 * Last value handed to the auto-output popup; onEndUpdateAutoOutputSetting sets it on every
	 * outcome.
	 */
	private boolean isEnableAutoOutputSetting = false;

	/**
	 * Events this fragment subscribes to. Each id needs a receiver in one of the three maps,
	 * because getActionReceiver returns null for any id it cannot find.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
				FaxUIEventId.UIEVENT_NOTIFY_STORED_DOC_ACCESS,
				LocalEventId.NOTIFY_ID_REQUIRED_PRINT_BUTTON,
				LocalEventId.NOTIFY_MEMORY_LOCK_PRINT_BUTTON };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Tries the generic, fax and local maps in turn. Each EnumMap is keyed by its own enum
		// type and returns null for keys of any other type, so an id can only be found in the map
		// for its own type.
		UIEventReceiver ret = mUIEventMap.get(action);
		if (ret == null) {
			ret = mFaxUIEventMap.get(action);
			if (ret == null) {
				ret = mLocalUIEventMap.get(action);
				if (ret == null) {
					return null;
				}
			}
		}
		return ret;
	}

	public static Fragment newInstance() {
		return new FaxReceiveFragment();
	}

	/**
	 * Receivers for generic UI events, looked up first by getActionReceiver.
	 */
	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// Keeps the previous status when the event has no TELLINE_STATE entry, then
					// refreshes every button so the on-hook rules take effect at once.
					mTelLineStatus = param.getString(
							"TELLINE_STATE",
							mTelLineStatus);
					updateView();
				}
			});
		}

	};

	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// Acts only when the requested tag equals this fragment's tag. It then puts RESULT
			// true into the event's own ParamSet, hides the floating island and limits the reset
			// menu to reset only.
			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet param = event.getParam();

							String tag = param.getString(
									"FRAGMENT_TAG", null);
							if (TextUtils.equals(getTag(), tag)) {
								param.putBoolean(
										"RESULT", true);
								((FaxUIManager) getUIManager())
										.setFloatingIslandType(
												FaxUIEventId.FloatingIslandType.FLOAT_HIDE,
												null);
								((FaxUIManager) getUIManager())
										.setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
							}
						}
					});
			put(FaxUIEventId.UIEVENT_NOTIFY_STORED_DOC_ACCESS,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							Logger.d(TAG, "UIEVENT_NOTIFY_STORED_DOC_ACCESS");

							// Refreshes the stored-document button only while a FaxReceiveFragment
							// is the UI manager's current fragment; with no fragment on top, or a
							// different one, the event is ignored.
							Fragment topFragment = getUIManager()
									.getCurrentFragment();
							if (topFragment != null)
								if (topFragment instanceof FaxReceiveFragment) {
									updateStoredDocPrintButton();
								}
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the line status here so that the first updateView in onCreateView uses it instead
		// of the "idle" default.
		mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		// Inflated with attachToRoot false; the returned view is attached by the framework.
		View root = inflater.inflate(R.layout.d_fax01_recievetop, container,
				false);
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		
		SmartFaxApplication app = (SmartFaxApplication) uiManager.getSmartAppApplication();
		FaxJobSettingDataHolder faxJobSettingDataHolder = app.getJobSettingHolder();
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
				.getFaxSettingDataHolder();
		// Read before updateView, since the update methods call contains on this list.
		mSupportedManualPrintLis = faxSettingDataHolder
				.getSupportedManualPrintList();

		FaxDestinationSettingDataHolder faxDestinationSettingDataHolder = (FaxDestinationSettingDataHolder) app
				.getDestinationSettingDataHolder();
		// A null destination holder leaves the machine type null, which hides the buttons that
		// need a specific type.
		mFaxMachineType = faxDestinationSettingDataHolder != null ? faxDestinationSettingDataHolder
				.getSupportedFaxMachineType() : null;

		mBackButton = root.findViewById(R.id.icon_pict_arrowleft);
		mBackButton.setOnClickListener(new OnClickBack());

		mStoredDocPrintButton = root.findViewById(R.id.bt_storedocprint);
		mStoredDocPrintButton.setOnClickListener(new OnClickStoredDocPrint());

		ImageView icon_service_storedocprint = (ImageView) root
				.findViewById(R.id.icon_service_storedocprint);
		// Each service icon is loaded from a raw resource through ImageResource rather than set in
		// the layout.
		icon_service_storedocprint.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_storedocprint));

		ImageView icon_service_faxdocmanureceive = (ImageView) root
				.findViewById(R.id.icon_service_faxdocmanureceive);
		icon_service_faxdocmanureceive.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_faxdocmanureceive));

		ImageView icon_service_maildocmanureceive = (ImageView) root
				.findViewById(R.id.icon_service_maildocmanureceive);
		icon_service_maildocmanureceive.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_maildocmanureceive));

		mFcodePersonalBoxButton = root
				.findViewById(R.id.bt_fcode_conf_doc_print);
		mFcodePersonalBoxButton.setOnClickListener(new OnClickFcodeConfDocPrint());
		ImageView icon_service_fcodeconfdocprint = (ImageView) root
				.findViewById(R.id.icon_service_fcodeconfdocprint);
		icon_service_fcodeconfdocprint.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fcodeconfdocprint));

		mEnvelopeDocPrintButton = root
				.findViewById(R.id.bt_envelope_doc_print);
		mEnvelopeDocPrintButton.setOnClickListener(new OnClickMemoryLockPrint());
		ImageView icon_service_envedocprint = (ImageView) root
				.findViewById(R.id.icon_service_envedocprint);
		icon_service_envedocprint.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_envedocprint));

		mIdRequiredPrintButton = root
				.findViewById(R.id.bt_id_doc_print);
		mIdRequiredPrintButton.setOnClickListener(new OnClickIdRequiredPrint());
		ImageView icon_service_iddocprint = (ImageView) root
				.findViewById(R.id.icon_service_iddocprint);
		icon_service_iddocprint.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_iddocprint));

		mAutoOutputSettingConfirmButton = root
				.findViewById(R.id.bt_auto_output_setting);
		mAutoOutputSettingConfirmButton
				.setOnClickListener(new OnClickAutoOutputSettingCheck());

		mManualReceiveFaxButton = root.findViewById(R.id.bt_manual_receive_fax);
		mManualReceiveFaxButton.setOnClickListener(this);

		mManualReceiveMailButton = root.findViewById(R.id.bt_manual_receive_mail);
		mManualReceiveMailButton.setOnClickListener(this);

		// Runs only after every button has been found, so each update method sees a non-null view
		// on this first pass.
		updateView();
		FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();
		// Captured after updateView, for clearJobSetting to restore later.
		mJobMode = jobSetting.getSelectedJobMode();
		MainActivity main = (MainActivity) getUIManager();
		// These three settings hold while this screen is shown; onDestroyView turns each one back.
		main.setResetByOriginalRemoved(false);
		((FaxUIManager) getUIManager()).setReceiveTelLineStatusChange(false);
		getUIManager().hideOptionMenu();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "onDestroyView");
		MainActivity main = (MainActivity) getUIManager();
		// Turns back the reset, line-status and option-menu settings made in onCreateView.
		main.setResetByOriginalRemoved(true);
		((FaxUIManager) getUIManager()).setReceiveTelLineStatusChange(true);
		getUIManager().showOptionMenu();
		
		// Detaches each listener and drops the reference, so the null checks in the update methods
		// skip these buttons from now on.
		if(mFcodePersonalBoxButton!= null) {
			mFcodePersonalBoxButton.setOnClickListener(null);
			mFcodePersonalBoxButton = null;
		}
		if(mEnvelopeDocPrintButton!= null) {
			mEnvelopeDocPrintButton.setOnClickListener(null);
			mEnvelopeDocPrintButton = null;
		}
		if(mIdRequiredPrintButton!= null) {
			mIdRequiredPrintButton.setOnClickListener(null);
			mIdRequiredPrintButton = null;
		}
		if(mAutoOutputSettingConfirmButton!= null) {
			mAutoOutputSettingConfirmButton.setOnClickListener(null);
			mAutoOutputSettingConfirmButton = null;
		}
		if(mStoredDocPrintButton!= null) {
			mStoredDocPrintButton.setOnClickListener(null);
			mStoredDocPrintButton = null;
		}
		if(mBackButton!= null) {
			mBackButton.setOnClickListener(null);
			mBackButton = null;
		}
		
		// Restores the job mode and clears manual-print selections that this screen may have
		// written.
		clearJobSetting();
	}

	/**
	 * Refreshes the visibility and availability of all the buttons. Each update method touches
	 * only its own button, so the order of these calls does not change the result.
	 */
	void updateView() {
		updateFcodePersonalBoxButton();
		updateEnvelopeDocPrintButton();
		updateIdRequiredPrintButton();
		updateAutoOutputSettingConfirmButton();
		updateManualReceiveFaxButton();
		updatemManualReceiveMailButton();
		updateStoredDocPrintButton();
	}

	/**
	 * Sends REQUEST_GET_FCODE_PERSONAL_BOX with empty params. The callback opens
	 * FcodePersonalBoxFragment only when RESULT is true and BOX_INFO holds at least one box; in
	 * every other case it shows the box-not-set dialog.
	 */
	public void requestGetFcodePersonalBox() {
		ParamSet params = new ParamSet();
		SmartAppCommand command = new SmartAppCommand(
				SmartFaxCmdId.REQUEST_GET_FCODE_PERSONAL_BOX, params) {
			@Override
			protected void onExecuted() {
				boolean result = getResults().getBoolean("RESULT", false);
				if (result) {
					GetFcodePersonalBoxResponseBody.FcodePersonalBox[] fcodePersonalBoxTable = (GetFcodePersonalBoxResponseBody.FcodePersonalBox[]) getResults()
							.get("BOX_INFO");
					if (fcodePersonalBoxTable != null) {
						// For example, a successful reply whose BOX_INFO has 0 entries falls
						// through to the same dialog as a failed request.
						if (fcodePersonalBoxTable.length > 0) {
							ParamSet param = new ParamSet();
							param.put("FRAGMENT",
									FcodePersonalBoxFragment.newInstance());
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(),
											UIEventId.UIEVENT_SHOW_BASE_SETTING,
											param));
							return;
						}
					}
				}

				// One-button confirm dialog with a buzzer, shown through UIEVENT_SHOW_DIALOG under
				// the MESSAGE_USER_CONFIRM tag.
				DialogFragment dialog = new BlueDialogFragment.Builder()
						.setMessage(
								R.string.txid_fax_dialg_msg_not_set_fcode_box)
						.setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
								null, true).setAppReset(false, true)
						.setOpenBuzzer(1).build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG",
						"MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			}
		};
		// The command runs through the app service, and onExecuted is called back afterwards, not
		// inside this method.
		getUIManager().getAppService().executeCommand(command);
	}

	boolean isFaxMachineTypeNormal() {
		// The literal is compared first, so a null machine type gives false instead of throwing.
		return "normal".equals(mFaxMachineType);
	}

	boolean isFaxMachineTypeRemoteLinkFax() {
		return "remote_link_fax".equals(mFaxMachineType);
	}

	boolean isFaxMachineTypeCloudLinkFax() {
		return "cloud_link_fax".equals(mFaxMachineType);
	}

	/**
	 * The checks run in order and each one returns early: hidden when PRINT_STORED_RECEPTION_FILE
	 * is unsupported or the type is a remote or cloud link fax; disabled for a machine
	 * administrator or when stored-document user access is off; disabled when the system storage
	 * reports NOT_CONNECT; otherwise enabled unless the handset is on hook.
	 */
	void updateStoredDocPrintButton() {
		if (mStoredDocPrintButton != null) {
			if (!mSupportedManualPrintLis
					.contains(ManualPrint.PRINT_STORED_RECEPTION_FILE)
					|| isFaxMachineTypeRemoteLinkFax()
					|| isFaxMachineTypeCloudLinkFax()) {
				mStoredDocPrintButton.setVisibility(View.GONE);
				return;
			}

			FaxUIManager uiManager = (FaxUIManager) getUIManager();
			SmartFaxService smartFaxService = uiManager.getFaxService();
			boolean storedDocUserAccess = smartFaxService
					.getAuthSettingDataHolder().getStoredDocUserAccess();
			if (smartFaxService.getAuthSettingDataHolder()
					.isMachineAdministrator() || !storedDocUserAccess) {
				KeyAvailability.setKeyAvailability(mStoredDocPrintButton, false);
				return;
			}
			
			SmartFaxService service = (SmartFaxService) ((FaxUIManager) getUIManager()).getFaxService();
			if (service != null) {
				SmartAppSystem system = service.getSystem();
				// A null service or system skips this storage check, leaving the decision to the
				// line status.
				if (system != null
						&& system.getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
					Logger.i(TAG, "updateStoredDocPrintButton() HDD NOT CONNECT");
					KeyAvailability.setKeyAvailability(mStoredDocPrintButton, false);
					return;
				}
			}

			if (SmartFaxCmdId.TelLineStatus
					.isOnhookHandset(mTelLineStatus)) {
				KeyAvailability.setKeyAvailability(mStoredDocPrintButton, false);
			} else {
				KeyAvailability.setKeyAvailability(mStoredDocPrintButton, true);
			}
		}
	}

	/**
	 * Hidden when PRINT_PERSONAL_BOX_FILE is unsupported; otherwise disabled for a machine
	 * administrator or while the handset is on hook, and enabled in all other cases.
	 */
	void updateFcodePersonalBoxButton() {
		if (mFcodePersonalBoxButton != null) {
			if (!mSupportedManualPrintLis
					.contains(ManualPrint.PRINT_PERSONAL_BOX_FILE)) {
				mFcodePersonalBoxButton.setVisibility(View.GONE);
				return;
			}

			FaxUIManager uiManager = (FaxUIManager) getUIManager();
			SmartFaxService smartFaxService = uiManager.getFaxService();

			if (!mSupportedManualPrintLis
					.contains(ManualPrint.PRINT_PERSONAL_BOX_FILE)
					|| smartFaxService.getAuthSettingDataHolder()
							.isMachineAdministrator()) {
				KeyAvailability.setKeyAvailability(mFcodePersonalBoxButton,
						false);
			} else {
				if (SmartFaxCmdId.TelLineStatus
						.isOnhookHandset(mTelLineStatus)) {
					KeyAvailability.setKeyAvailability(
							mFcodePersonalBoxButton, false);
				} else {
					KeyAvailability.setKeyAvailability(
							mFcodePersonalBoxButton, true);
				}
			}
		}
	}

	/**
	 * Same rule as the personal box button, applied to the PRINT_MEMORY_LOCK kind.
	 */
	void updateEnvelopeDocPrintButton() {
		if (mEnvelopeDocPrintButton != null) {
			if (!mSupportedManualPrintLis
					.contains(ManualPrint.PRINT_MEMORY_LOCK)) {
				mEnvelopeDocPrintButton.setVisibility(View.GONE);
				return;
			}

			FaxUIManager uiManager = (FaxUIManager) getUIManager();
			SmartFaxService smartFaxService = uiManager.getFaxService();

			if (!mSupportedManualPrintLis
					.contains(ManualPrint.PRINT_MEMORY_LOCK)
					|| smartFaxService.getAuthSettingDataHolder()
							.isMachineAdministrator()) {
				KeyAvailability.setKeyAvailability(mEnvelopeDocPrintButton,
						false);
			} else {
				if (SmartFaxCmdId.TelLineStatus
						.isOnhookHandset(mTelLineStatus)) {
					KeyAvailability.setKeyAvailability(mEnvelopeDocPrintButton,
							false);
				} else {
					KeyAvailability.setKeyAvailability(mEnvelopeDocPrintButton,
							true);
				}
			}
		}
	}

	/**
	 * Same rule as the personal box button, applied to the PRINT_ID_REQUIRED_PRINT_FILES kind.
	 */
	void updateIdRequiredPrintButton() {
		if (mIdRequiredPrintButton != null) {
			if (!mSupportedManualPrintLis
					.contains(ManualPrint.PRINT_ID_REQUIRED_PRINT_FILES)) {
				mIdRequiredPrintButton.setVisibility(View.GONE);
				return;
			}

			FaxUIManager uiManager = (FaxUIManager) getUIManager();
			SmartFaxService smartFaxService = uiManager.getFaxService();

			if (smartFaxService.getAuthSettingDataHolder()
					.isMachineAdministrator()) {
				KeyAvailability.setKeyAvailability(mIdRequiredPrintButton,
						false);
			} else {
				if (SmartFaxCmdId.TelLineStatus
						.isOnhookHandset(mTelLineStatus)) {
					KeyAvailability.setKeyAvailability(mIdRequiredPrintButton,
							false);
				} else {
					KeyAvailability.setKeyAvailability(mIdRequiredPrintButton,
							true);
				}
			}
		}
	}

	/**
	 * Shown only for the "normal" machine type. bEnable starts true and each later condition can
	 * only clear it: a null service, storage NOT_CONNECT, or a handset on hook. For example, a
	 * normal machine whose service has a null system and whose handset is not on hook stays
	 * enabled.
	 */
	void updateAutoOutputSettingConfirmButton() {
		if (mAutoOutputSettingConfirmButton != null) {
			if (!isFaxMachineTypeNormal()) {
				mAutoOutputSettingConfirmButton.setVisibility(View.GONE);
				return;
			}
			boolean bEnable = true;
			SmartFaxService service = (SmartFaxService) ((FaxUIManager) getUIManager()).getFaxService();
			if (service != null) {
				SmartAppSystem system = service.getSystem();
				if (system != null
						&& system.getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
					bEnable = false;
				}
			} else {
				bEnable = false;
			}
			if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
				bEnable = false;
			}
			KeyAvailability.setKeyAvailability(mAutoOutputSettingConfirmButton,
					bEnable);
		}
	}

	/**
	 * Shown only for the "normal" machine type. Disabled for a machine administrator, when on-hook
	 * dial is unavailable, or when the re-enter count is above zero and manual re-enter dial is
	 * unavailable. For example, a count of 2 with re-enter unavailable disables it, while a count
	 * of 0 skips that clause.
	 */
	void updateManualReceiveFaxButton() {
		if (mManualReceiveFaxButton != null) {
			if (!isFaxMachineTypeNormal() || isFaxMachineTypeCloudLinkFax()) {
				mManualReceiveFaxButton.setVisibility(View.GONE);
				return;
			}
			SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();

			FaxConfigurationDataHolder config = (FaxConfigurationDataHolder)app.getConfigurationDataHolder();
			if (((FaxUIManager) getUIManager()).getFaxService()
						.getAuthSettingDataHolder().isMachineAdministrator()
						|| !config.isOnHookDialAvailable()
						|| (getReEnterCount() > 0 && !config.isReEnterManualDialAvailable())) {
					KeyAvailability.setKeyAvailability(
							mManualReceiveFaxButton, false);
			} else {
				KeyAvailability.setKeyAvailability(mManualReceiveFaxButton, true);
			}
		}
	}

	/**
	 * Hidden for a remote link fax, when IFAX is not a supported destination kind, or when manual
	 * email reception is not supported. Otherwise it uses the same rule as the auto-output button,
	 * adding the administrator check: bEnable starts true and each condition can only clear it.
	 */
	void updatemManualReceiveMailButton() {
		if (mManualReceiveMailButton != null) {
			FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder)getUIManager()
					.getSmartAppApplication().getDestinationSettingDataHolder();
			List<DestinationKind> supported = holder
					.getSupportedDestinationKind();
			if (isFaxMachineTypeRemoteLinkFax()
					|| !supported.contains(DestinationKind.IFAX)
					|| !isSupportedManualEmailReception()) {
				mManualReceiveMailButton.setVisibility(View.GONE);
				return;
			}
			boolean bEnable = true;
			SmartFaxService service = (SmartFaxService) ((FaxUIManager) getUIManager()).getFaxService();
			if (service != null) {
				SmartAppSystem system = service.getSystem();
				if (system != null
						&& system.getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
					bEnable = false;
				}
			} else {
				bEnable = false;
			}
			if (((FaxUIManager) getUIManager()).getFaxService()
					.getAuthSettingDataHolder().isMachineAdministrator()) {
				bEnable = false;
			}
			if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
				bEnable = false;
			}
			KeyAvailability.setKeyAvailability(mManualReceiveMailButton, bEnable);
		}
	}

	/**
	 * Handles the two manual receive buttons. Touchable is set false before the dispatch, so
	 * further taps are ignored until something sets it back. The chosen ReceiveDialogType, FAX or
	 * MAIL, goes to the service as EVENT_RECIVE_CONFIRM_DIALOG.
	 */
	@Override
	public void onClick(View view) {
		if (getUIManager().isTouchable()) {
			getUIManager().setTouchable(false);
			switch (view.getId()) {
			case R.id.bt_manual_receive_fax:
				ParamSet param1 = new ParamSet();
				SmartFaxService service1 = (SmartFaxService) getUIManager().getAppService();
				if (service1 != null) {
					param1.put("RECEIVE_COMFIRM_DIALOG", SmartFaxCmdId.ReceiveDialogType.FAX);
					service1.notifyEvent(SmartFaxEventId.EVENT_RECIVE_CONFIRM_DIALOG, param1);
				}
				break;
			case R.id.bt_manual_receive_mail:
				ParamSet param2 = new ParamSet();
				SmartFaxService service2 = (SmartFaxService) getUIManager().getAppService();
				if (service2 != null) {
					param2.put("RECEIVE_COMFIRM_DIALOG", SmartFaxCmdId.ReceiveDialogType.MAIL);
					service2.notifyEvent(SmartFaxEventId.EVENT_RECIVE_CONFIRM_DIALOG, param2);
				}
				break;
			}
		}
	}

	/**
	 * Back arrow: under the touchable guard it plays the buzzer and asks the UI manager to close
	 * this fragment with UIEVENT_CLOSE_SCREEN.
	 */
	class OnClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);

				ParamSet param = new ParamSet();
				param.put("FRAGMENT", FaxReceiveFragment.this);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
		}

	}

	/**
	 * Personal box button: under the touchable guard it plays the buzzer and starts the box lookup
	 * in requestGetFcodePersonalBox.
	 */
	class OnClickFcodeConfDocPrint implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				requestGetFcodePersonalBox();
			}
		}
	}

	/**
	 * Stored-document button: first checks whether any stored reception file exists before opening
	 * the list screen.
	 */
	class OnClickStoredDocPrint implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				checkRestoredReceptionFileList();
			}
		}
	}

	/**
	 * Auto-output button: starts the configuration fetch and shows the wait indicator, which
	 * showAutoOutputModeSetting closes once the popup is sent.
	 */
	class OnClickAutoOutputSettingCheck implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				updateAutoOutputSetting();
				((FaxUIManager) getUIManager()).showPleaseWait();
			}
		}

	}

	/**
	 * Receivers for the local events raised by the positive buttons of the ID input dialogs. The
	 * entered ID is read as RESULT from the PARAM_BUNDLE bundle, and a null param, bundle or ID
	 * does nothing.
	 */
	Map<LocalEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalEventId, UIEventReceiver>(
			LocalEventId.class) {
		{
			put(LocalEventId.NOTIFY_ID_REQUIRED_PRINT_BUTTON,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet param = event.getParam();
							Logger.d(TAG, "NOTIFY_ID_PRINT_BUTTON:" + param);
							if (param != null) {
								Bundle bundle = param
										.getBundle("PARAM_BUNDLE");
								if (bundle != null) {
									String inputId = bundle
											.getString("RESULT");
									if (inputId != null) {
										// printIdRequired does its own manual-print availability
										// check before starting the job.
										printIdRequired(inputId);
									}
								}
							}
						}
					});
			put(LocalEventId.NOTIFY_MEMORY_LOCK_PRINT_BUTTON,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet param = event.getParam();
							Logger.d(TAG, "NOTIFY_MEMORY_LOCK_PRINT_BUTTON:"
									+ param);
							if (param != null) {
								Bundle bundle = param
										.getBundle("PARAM_BUNDLE");
								if (bundle != null) {
									FaxUIManager uiManager = (FaxUIManager) getUIManager();
									// When manual print is unavailable, UIEVENT_CAN_NOT_PRINT_NOW
									// is posted 100 ms later on a Handler tied to the current
									// thread's looper, and the ID is dropped.
									if (!uiManager.isManualPrintAvailable()) {
										Handler handle = new Handler();
										handle.postDelayed(new Runnable() {
											@Override
											public void run() {
												((FaxUIManager) getUIManager())
														.sendUIEvent(new UIEvent(
																getActivity(),
																FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW,
																null));
											}
										}, 100);
										return;
									}
								}

								// A null bundle skips the availability check above and also fails
								// this test, so it ends with no action.
								if (bundle != null) {
									String inputId = bundle
											.getString("RESULT");
									if (inputId != null) {

										ParamSet params = new ParamSet();
										params.putString(
												"PARAM_ID",
												inputId);

										// The memory-lock ID is checked first with
										// REQUEST_CHECK_PRINT_MEMORY_LOCK_ID; the print job starts
										// only from this command's onExecuted when RESULT is true.
										SmartAppCommand command = new PrintMemoryLockSmartAppCommand(
												SmartFaxCmdId.REQUEST_CHECK_PRINT_MEMORY_LOCK_ID,
												params, inputId);

										SmartFaxService service = (SmartFaxService) getUIManager()
												.getAppService();
										if (service != null) {
											service.executeCommand(command);
										}
									}
								}
							}
						}
					});
		}
	};

	/**
	 * Ids for the events of the ID input dialogs; getActions subscribes to both and
	 * mLocalUIEventMap holds their receivers.
	 */
	enum LocalEventId implements GenericId {
		NOTIFY_ID_REQUIRED_PRINT_BUTTON, NOTIFY_MEMORY_LOCK_PRINT_BUTTON,
	};

	/**
	 * Envelope button: checks first that a memory-lock file exists, so the ID dialog opens only
	 * after checkExistMemoryLockPrintFile reports one.
	 */
	class OnClickMemoryLockPrint implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				checkExistMemoryLockPrintFile();
			}
		}
	}

	/**
	 * Opens the ID dialog right away. Its print button raises NOTIFY_ID_REQUIRED_PRINT_BUTTON, and
	 * the back key acts as its cancel button.
	 */
	class OnClickIdRequiredPrint implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);

				DialogFragment dialog = new IdInputFragment.Builder()
						.setMessage(R.string.txid_fax_dialg_msg_enter_print_id)
						.setPositiveButton(R.string.txid_fax_dialg_btn_print,
								LocalEventId.NOTIFY_ID_REQUIRED_PRINT_BUTTON,
								true)
						.setNegativeButton(R.string.txid_fax_dialg_btn_cancel,
								null, true)
						.setBackPressed(DialogInterface.BUTTON_NEGATIVE)
						.setAppReset(true, true)
						.build("ID_DIALOG",
								R.string.txid_fax_printidfiles_btn_input_id);

				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG",
						"MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			}
		}
	}

	/**
	 * Order matters here: the availability check comes first, then clearJobSetting resets the
	 * earlier selections, and only after that are MANUAL_PRINT, the ID-required kind and the
	 * entered ID written, before the wait indicator and REQUEST_JOB_START.
	 */
	void printIdRequired(final String inputId) {
		Logger.i(TAG, "printIdRequired");
		final FaxUIManager uiManager = (FaxUIManager) getUIManager();

		// Same delayed CAN_NOT_PRINT_NOW notice as the memory-lock receiver, sent 100 ms later.
		if (!uiManager.isManualPrintAvailable()) {
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					((FaxUIManager) getUIManager())
							.sendUIEvent(new UIEvent(getActivity(),
									FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW,
									null));
				}
			}, 100);
			return;
		}

		FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager
				.getFaxService().getJobSettingHolder();
		clearJobSetting();

		faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
				.getFaxSettingDataHolder();
		faxSettingDataHolder
				.setSelectedManualPrint(ManualPrint.PRINT_ID_REQUIRED_PRINT_FILES);
		faxSettingDataHolder.setSelectedPrintIdRequiredPrintFilesId(inputId);

		uiManager.showPleaseWait();
		uiManager.getFaxService().executeCommand(
				new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
	}

	/**
	 * Carries the entered memory-lock ID from the check request to the job settings and the log
	 * line.
	 */
	class PrintMemoryLockSmartAppCommand extends SmartAppCommand {
		String mId;

		public PrintMemoryLockSmartAppCommand(GenericId command,
				ParamSet params, String id) {
			super(command, params);
			mId = id;
		}

		@Override
		protected void onExecuted() {
			// On RESULT true it writes the job settings and starts the job as printIdRequired
			// does, but with PRINT_MEMORY_LOCK. Otherwise the JOB_ERROR exception is passed to
			// showErrorMessage.
			boolean ret = getResults().getBoolean("RESULT", false);
			Logger.i(TAG, "PrintMemoryLockPrintSmartAppCommand:" + ret
					+ " ID:" + mId);
			if (ret) {

				final FaxUIManager uiManager = (FaxUIManager) getUIManager();

				
					{
						Logger.i(TAG, "REQUEST_JOB_START");
						// Resets the earlier selections before the memory-lock kind and ID are
						// written below.
						clearJobSetting();
						
						FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager
								.getFaxService().getJobSettingHolder();
						faxJobSettingDataHolder
								.setSelectedJobMode(JobMode.MANUAL_PRINT);
						FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
								.getFaxSettingDataHolder();
						faxSettingDataHolder
								.setSelectedManualPrint(ManualPrint.PRINT_MEMORY_LOCK);
						faxSettingDataHolder.setSelectedPrintMemoryLockId(mId);

						uiManager.showPleaseWait();
						uiManager.getFaxService().executeCommand(
								new SmartAppCommand(
										SmartAppCmdId.REQUEST_JOB_START));
				}
			} else {
				FaxException e = (FaxException) getResults().get(
						"JOB_ERROR");
				showErrorMessage(e);
			}
		}

		/**
		 * A null exception shows nothing. For a FaxResponseException the message and the detail
		 * map are logged first. Any non-null exception then gets the stop-processing dialog with a
		 * stop button.
		 */
		void showErrorMessage(FaxException e) {
			if (e != null) {
				if (e instanceof FaxResponseException) {

					FaxResponseException faxResponseException = (FaxResponseException) e;

					String message = faxResponseException.getMessage();
					Logger.i(TAG, "PrintMemoryLockSmartAppCommand error:"
							+ message);

					faxResponseException.getErrors();
					Map<String, Map<String, String>> details = faxResponseException
							.getMessageDetails();
					Logger.i(TAG, "PrintMemoryLockSmartAppCommand error:"
							+ details);
				}
				int messageId = R.string.txid_fax_dialg_msg_stop_processing;

				DialogFragment dialog = new BlueDialogFragment.Builder()
						.setMessage(messageId)
						.setPositiveButton(R.string.txid_fax_dialg_btn_stop,
								null, true).setAppReset(false, true).build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG",
						"MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			}
		}
	}

	@Override
	protected void onBackPressed() {
		// Hands the back key to SmartAppFragment.Utils together with the back arrow view.
		SmartAppFragment.Utils.doBackPressed(mBackButton);
	}

	/**
	 * Writes mJobMode back only when some job mode is currently selected, so a null selection
	 * stays null. It then clears the manual print kind, both IDs, the box id (to 0), the box
	 * password and the delete-after-printing choice, and announces UIEVENT_UPDATE_JOB_SETTING.
	 */
	void clearJobSetting() {
		FaxUIManager uiManager = (FaxUIManager) getUIManager();

		FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager
				.getSmartAppApplication().getJobSettingHolder();
		if (faxJobSettingDataHolder.getSelectedJobMode() != null) {
			faxJobSettingDataHolder.setSelectedJobMode(mJobMode);
		}

		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
				.getFaxSettingDataHolder();
		faxSettingDataHolder.setSelectedManualPrint(null);
		faxSettingDataHolder.setSelectedPrintIdRequiredPrintFilesId(null);
		faxSettingDataHolder.setSelectedPrintMemoryLockId(null);
		faxSettingDataHolder.setSelectedBoxId(0);
		faxSettingDataHolder.setSelectedBoxPassword(null);

		faxSettingDataHolder.setSelectedDeleteFileAfterPrinting(null);

		getUIManager().sendUIEvent(
				new UIEvent(null,
						FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}

	/**
	 * Asks for a single entry through GET_NUM 1 with GET_OFFSET 1, since the callback only needs
	 * to know whether the list is non-empty.
	 */
	void checkRestoredReceptionFileList() {
		ParamSet params = new ParamSet();
		params.put("GET_NUM", 1);
		params.put("GET_OFFSET", 1);

		SmartAppCommand command = new CheckRestoredReceptionFileListCommand(
				params);
		// With a null app service no command runs and no callback follows.
		if (getUIManager().getAppService() != null) {
			getUIManager().getAppService().executeCommand(command);
		}

	}

	/**
	 * Counts as success only when RESULT is true and FILE_LIST is non-null with at least one
	 * entry. A cancel or abort is treated the same as an empty list.
	 */
	class CheckRestoredReceptionFileListCommand extends SmartAppCommand {

		public CheckRestoredReceptionFileListCommand(ParamSet params) {
			super(SmartFaxCmdId.REQUEST_UPDATE_RESTORED_RECEPTION_FILE_LIST,
					params);
		}

		@Override
		protected void onExecuted() {
			boolean isSuccess = false;
			boolean ret = getResults().getBoolean("RESULT", false);
			if (ret) {

				GetFilesListResponseBody.FileListArray list = (GetFilesListResponseBody.FileListArray) getResults().get(
						"FILE_LIST");

				if (list != null && list.size() > 0) {
					isSuccess = true;
				}
			} 
			
			if (isSuccess){
				onEndCheckRestoredReceptionFileList(true);
			}
			
			else {
				onEndCheckRestoredReceptionFileList(false);
			}
			
			
		}

		@Override
		protected void onCanceled() {
			onEndCheckRestoredReceptionFileList(false);
		}

		@Override
		protected void onAborted() {
			onEndCheckRestoredReceptionFileList(false);
		}
	}

	/**
	 * Success opens StoredReceptionFileFragment as a base-setting screen. Any other outcome shows
	 * the not-exist-receive-file message.
	 */
	void onEndCheckRestoredReceptionFileList(boolean success) {

		if (success) {
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", StoredReceptionFileFragment.newInstance());
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
		} else {
			ParamSet messageParam = new ParamSet();
			messageParam.put("ORIGINAL_MSG",
					MessageId.MSG_NOT_EXIST_RECEIVE_FILE_MESSAGE);

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
							messageParam));
		}
	}

	/**
	 * Sends the existence check with empty params; the callback decides between the ID dialog, the
	 * not-exist message and the error dialog.
	 */
	void checkExistMemoryLockPrintFile() {
		ParamSet params = new ParamSet();

		SmartAppCommand command = new CheckExistMemoryLockPrintFileCommand(
				params);
		if (getUIManager().getAppService() != null) {
			getUIManager().getAppService().executeCommand(command);
		}
	}

	class CheckExistMemoryLockPrintFileCommand extends SmartAppCommand {
		/**
		 * Error key and value pairs from FaxResponseException.getErrors that mark whether a
		 * memory-lock file exists when the check fails.
		 */
		private static final String EXIST_FILE_KEY = "error.no_indispensable_param";
		private static final String EXIST_FILE_VALUE = "printMemoryLockId";
		private static final String NOT_EXIST_FILE_KEY = "error.invalid_param_value";
		private static final String NOT_EXIST_FILE_VALUE = "manualPrint";
		public CheckExistMemoryLockPrintFileCommand(ParamSet params) {
			super(SmartFaxCmdId.REQUEST_CHECK_EXIST_PRINT_MEMORY_LOCK_FILE,
					params);
		}

		@Override
		protected void onExecuted() {
			// RESULT true means a file exists. On failure a FaxResponseException whose errors map
			// NOT_EXIST_FILE_KEY to "manualPrint" means no file, and EXIST_FILE_KEY mapped to
			// "printMemoryLockId" counts as a file being present.
			boolean ret = getResults().getBoolean("RESULT", false);
			if (ret) {
				onEndCheckExistEnvelopeDocFile(true);
			} else {
				FaxException e = (FaxException) getResults().get(
						"JOB_ERROR");
				if (e != null && e instanceof FaxResponseException) {
					FaxResponseException faxResponseException = (FaxResponseException) e;
					Map<String, String> errors = faxResponseException
							.getErrors();
					// The else-if checks EXIST_FILE_KEY only when NOT_EXIST_FILE_KEY is absent.
					// For example, {error.invalid_param_value: other} goes straight to the error
					// dialog even if EXIST_FILE_KEY is also present.
					if (errors.containsKey(NOT_EXIST_FILE_KEY)) {
						if (errors.get(NOT_EXIST_FILE_KEY).equals(NOT_EXIST_FILE_VALUE)) {
							onEndCheckExistEnvelopeDocFile(false);
							return;
						} 
					} else if (errors.containsKey(EXIST_FILE_KEY)) {
						if (errors.get(EXIST_FILE_KEY).equals(EXIST_FILE_VALUE)) {
							onEndCheckExistEnvelopeDocFile(true);
							return;
						}
					} 
				}
				// Reached for a false result with a null exception, a non-response exception, or
				// any error pair not matched above.
				showErrorMessage();
			}
		}

		/**
		 * Cancel and abort give the same dialog as an unrecognised failure.
		 */
		@Override
		protected void onCanceled() {
			showErrorMessage();
		}

		@Override
		protected void onAborted() {
			showErrorMessage();
		}

		/**
		 * Stop-processing dialog with a confirm button, shown under the MESSAGE_USER_CONFIRM tag.
		 */
		void showErrorMessage() {
			int messageId = R.string.txid_fax_dialg_msg_stop_processing;

			DialogFragment dialog = new BlueDialogFragment.Builder()
					.setMessage(messageId)
					.setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
							null, true).setAppReset(false, true).build();
			ParamSet paramDialog = new ParamSet();
			paramDialog.put("DIALOG_FRAGMENT", dialog);
			paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
		}
	}

	/**
	 * Success opens the memory-lock ID dialog, whose print button raises
	 * NOTIFY_MEMORY_LOCK_PRINT_BUTTON. Failure shows the same not-exist-receive-file message as
	 * the stored-document check.
	 */
	void onEndCheckExistEnvelopeDocFile(boolean success) {

		if (success) {
			DialogFragment dialog = new IdInputFragment.Builder()
					.setMessage(
							R.string.txid_fax_dialg_msg_enter_memory_lock_id)
					.setPositiveButton(R.string.txid_fax_dialg_btn_print,
							LocalEventId.NOTIFY_MEMORY_LOCK_PRINT_BUTTON, true)
					.setNegativeButton(R.string.txid_fax_dialg_btn_cancel,
							null, true)
					.setBackPressed(DialogInterface.BUTTON_NEGATIVE)
					.setAppReset(true, true)
					.build("ID_DIALOG",
							R.string.txid_fax_printmemorylock_btn_input_id);

			ParamSet paramDialog = new ParamSet();
			paramDialog.put("DIALOG_FRAGMENT", dialog);
			paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
		} else {
			ParamSet messageParam = new ParamSet();
			messageParam.put("ORIGINAL_MSG",
					MessageId.MSG_NOT_EXIST_RECEIVE_FILE_MESSAGE);

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
							messageParam));
		}
	}
	/**
	 * Sends REQUEST_GET_FAX_CONFIGURATION; with a null service no command runs.
	 */
	void updateAutoOutputSetting() {

		SmartAppCommand command = new UpdateAutoOutputSettingCommand();

		SmartFaxService service = (SmartFaxService) getUIManager()
				.getAppService();
		if (service != null) {
			service.executeCommand(command);
		}
	}

	/**
	 * Success, failure, cancel and abort all reach onEndUpdateAutoOutputSetting, so the popup
	 * opens on every outcome.
	 */
	class UpdateAutoOutputSettingCommand extends SmartAppCommand {

		public UpdateAutoOutputSettingCommand() {
			super(SmartFaxCmdId.REQUEST_GET_FAX_CONFIGURATION);
		}

		@Override
		protected void onExecuted() {
			boolean ret = getResults().getBoolean("RESULT", false);
			if (ret) {
				onEndUpdateAutoOutputSetting(true);
			} else {
				onEndUpdateAutoOutputSetting(false);
			}
		}

		@Override
		protected void onCanceled() {
			onEndUpdateAutoOutputSetting(false);
		}

		@Override
		protected void onAborted() {
			onEndUpdateAutoOutputSetting(false);
		}
	}

	/**
	 * Reads the prohibit-auto-print flag from the configuration holder whatever the command
	 * returned. A null flag is treated as true; for example, null gives a popup with true, and
	 * FALSE gives false.
	 */
	void onEndUpdateAutoOutputSetting(boolean success) {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxConfigurationDataHolder config = (FaxConfigurationDataHolder)app.getConfigurationDataHolder(); 
		Boolean value = config.getProhibitAutoPrintSettingsEnable();
		if ((value != null)) {
			isEnableAutoOutputSetting = value;			
		} else {
			isEnableAutoOutputSetting = true;
		}
		showAutoOutputModeSetting(isEnableAutoOutputSetting);
	}
	
	/**
	 * Sends the popup request first and then closes the wait indicator opened by the auto-output
	 * button.
	 */
	void showAutoOutputModeSetting(boolean isEnableAutoOutputSetting) {
		ParamSet param = new ParamSet();
		param.put(
				"FRAGMENT",
				AutoOutputModeSettingCheckFragment
						.newInstance(isEnableAutoOutputSetting));
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
		((FaxUIManager) getUIManager()).closePleaseWait();
	}
	
	/**
	 * Reads the manual email reception flag from the fax setting holder; a null flag counts as
	 * unsupported, which hides the mail button.
	 */
	private boolean isSupportedManualEmailReception() {
		FaxUIManager uiManager = (FaxUIManager) getUIManager();

		FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager
				.getFaxService().getJobSettingHolder();
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
				.getFaxSettingDataHolder();

		Boolean value = faxSettingDataHolder
				.getSupportedManualEmailReception();
		if (value != null) {
			return value.booleanValue();
		}

		return false;
	}
	/**
	 * Re-enter count from the destination holder; updateManualReceiveFaxButton treats any count
	 * above zero as a re-entered dial.
	 */
	private int getReEnterCount() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
		return destSetting.getReEnterCount();
	}
}
