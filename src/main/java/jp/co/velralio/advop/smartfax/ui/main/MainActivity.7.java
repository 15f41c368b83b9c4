package jp.co.velralio.advop.smartfax.ui.main;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogExecuteFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxReceiveEmail;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;

public class MainActivity extends SmartAppActivity implements FaxUIManager {

	// Close Dialogs
	private final static List<String> CLOSE_DIALOGS = new ArrayList<String>() {
		{
			add("TAG_MESSAGE_AUTH_DIALOG");
			add("TAG_MESSAGE_AUTH_ERROR");
			add("MESSAGE_FAX_LINKERROR");
			add("MESSAGE_MATCHINE_SETTING");
		}
	};
	private SmartFaxService mSmartApp;
	// Receive Email Message
	private DialogFragment mReceiveEmailMsgDialog = null;

	private static List<FaxServiceStateReason> CHANGE_LEGACY_REASON_LIST = new ArrayList<>();

	/**
	 * Because the enum is private, only this class can create events with this id.
	 */
	private enum LocalUIEventId implements GenericId {
		UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL
	}

	private static List<FaxServicePrintStatusReason> CHANGE_LEGACY_PRINT_REASON_LIST;

	private void closeDialogMessages() {
		// Each tag is sent both a close-dialog and a close-dropdown event, because a tag may name
		// either kind.
		for (String tag : CLOSE_DIALOGS) {
			closeOriginalMessage(tag);
		}

		// The auth dialog is closed through its own event after the tagged dialogs.
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG, null));
	}

	private void closeOriginalMessage(String tag) {
		Logger.d("MainAct", "closeOriginalMessage : " + tag);
		ParamSet param = new ParamSet();
		param.put("FRAGMENT_TAG", tag);
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DIALOG, param));
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
	}

	/**
	 * Returns null only for null attributes. Otherwise it returns a set, which may be empty when
	 * no error level or reason applies.
	 */
	private ParamSet getAlertDialogInfo(FaxServiceAttributeSet attributes) {
		ParamSet set;
		if (attributes != null) {
			FaxServiceOccuredErrorLevel error = (FaxServiceOccuredErrorLevel) attributes
					.get(FaxServiceOccuredErrorLevel.class);
			set = new ParamSet();
			FaxServiceState faxState = null;
			FaxServiceStateReasons stateReasons = null;
			FaxServicePrintStatus printState = null;
			FaxServicePrintStatusReasons printReasons = null;
			faxState = (FaxServiceState) attributes.get(FaxServiceState.class);
			stateReasons = (FaxServiceStateReasons) attributes.get(FaxServiceStateReasons.class);
			printState = (FaxServicePrintStatus) attributes.get(FaxServicePrintStatus.class);
			printReasons = (FaxServicePrintStatusReasons) attributes.get(FaxServicePrintStatusReasons.class);

			if (error != null) {
				// A fatal error always writes STATE, which is empty when no state attribute is
				// present, along with an empty STATE_REASON.
				if (error == FaxServiceOccuredErrorLevel.FATAL_ERROR) {
					set.putString("STATE", faxState != null ? faxState.toString() : "");
					set.putString("STATE_REASON", "");
				} else if (error == FaxServiceOccuredErrorLevel.ERROR) {
					String status = "";
					String reason = "";

					if (stateReasons != null) {
						// There is no break, so when several state reasons are in the list, the
						// last match in iteration order sets STATUS and REASON.
						for (FaxServiceStateReason stateReason : stateReasons.getReasons()) {
							if (CHANGE_LEGACY_REASON_LIST.contains(stateReason)) {
								status = faxState != null ? faxState.toString() : "";
								reason = stateReason.toString();
							}
						}
					}
					// Print-status reasons are looked at only when no state reason matched. A
					// state-reason match takes priority over a print-reason match.
					if ("".equals(reason) && printReasons != null) {
						for (FaxServicePrintStatusReason printReason : printReasons.getReasons()) {
							if (CHANGE_LEGACY_PRINT_REASON_LIST.contains(printReason)) {
								status = printState != null ? printState.toString() : "";
								reason = printReason.toString();
							}
						}
					}

					// Both keys are written only as a pair. A matched reason with a null state
					// gives an empty status, so the set stays without STATE and STATE_REASON.
					if (!status.equals("") && !reason.equals("")) {
						set.putString("STATE", status);
						set.putString("STATE_REASON", reason);
					}

					Logger.v("MainAct", "getAlertDialogInfo[ STATE=" + set.getString("STATE", "none") + " REASON="
							+ set.getString("STATE_REASON", "none") + " ]");
				}
			}
			// This check runs whatever the error level, even when no error level is set, and it
			// overwrites any STATE and STATE_REASON chosen above. It also starts the address-book
			// registration command once for each matching reason.
			if (stateReasons != null) {
				for (FaxServiceStateReason reason : stateReasons.getReasons()) {
					if (reason == FaxServiceStateReason.ADDRESSBOOK_REGISTRATION_SCREEN) {
						set.putString("STATE", faxState != null ? faxState.toString() : "");
						set.put("STATE_REASON", reason.toString());
						Logger.d("MainAct", "\"addressbook_registration_screen\" accept.");

						// アドレス帳画面へ遷移
						ParamSet params = new ParamSet();
						SmartAppCommand command = new SmartAppCommand(SmartAppCmdId.REQUEST_START_ADDRESS_REGIST_FOR_DISP_INFO, params);
						mSmartApp.executeCommand(command);
					}
				}
			}
		} else {
			set = null;
		}
		return set;
	}

	// BackGround
	private void changeBackGroundColor(int color) {
		// The view must exist in the current layout; if it does not, this returns null and the
		// next line throws.
		View mainLayoutView = findViewById(R.id.smartapp_main_layout_view);
		mainLayoutView.setBackgroundColor(color);
	}

	private void showAddressBookRegistErrorDialog() {
		ParamSet msgParams = new ParamSet();
		msgParams.put("ORIGINAL_MSG", MessageId.MSG_NOT_ADDRESS_REGIST);
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParams));
	}

	// Receive Message
	void showReceiveMessage(ParamSet param) {
		if (param != null) {
			Integer msg;
			FaxUIEventId manualReceive;
			// Types other than FAX and MAIL return without showing a dialog. The key is looked up
			// exactly as spelled.
			if (SmartFaxCmdId.ReceiveDialogType.FAX.equals(param.get("RECEIVE_COMFIRM_DIALOG"))) {
				msg = R.string.txid_fax_dialg_msg_start_rx;
				manualReceive = FaxUIEventId.UIEVENT_CLICK_MANUAL_FAX_RECEIVE;
			} else if (SmartFaxCmdId.ReceiveDialogType.MAIL.equals(param.get("RECEIVE_COMFIRM_DIALOG"))) {
				msg = R.string.txid_fax_dialg_msg_start_rx2;
				manualReceive = FaxUIEventId.UIEVENT_CLICK_MANUAL_EMAIL_RECEIVE;
			} else {
				Logger.i("MainAct", "showReceiveMessage Inappropriate call");
				return;
			}

			DialogFragment dialog = new BlueDialogExecuteFragment.Builder()
					.setMessage(msg, new String[] {})
					.setPositiveButton(R.string.txid_fax_dialg_btn_start, manualReceive, true)
					.setNegativeButton(R.string.txid_fax_dialg_btn_not_start, null, true)
					.setBackPressed(-2)
					.setAppReset(true, true)
					.build();

			ParamSet paramDialog = new ParamSet();
			paramDialog.put("DIALOG_FRAGMENT", dialog);
			paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
			// Every message dialog in this class uses the same MESSAGE_USER_CONFIRM tag.
			sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
		}
	}

	// ReceiveEmail Message
	void showReceiveEmailMessage(ParamSet param) {
		if (param != null) {
			int dialogType = param.getInt("MAIL_RECEIVE_STATE", -1);

			// The range check uses enum ordinals, so it relies on MAIL_RECEIVING and
			// MAIL_RECEIVE_NO_NEWCOME staying the first and last constants, with every dialog type
			// declared between them. A missing key gives -1, which is rejected here.
			if (dialogType < SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVING.ordinal()
					|| dialogType > SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME.ordinal()) {
				Logger.d("MainAct", "unknown EmailMessageDialogType");

			} else {
				// The earlier email dialog is dismissed only while it is showing. A dialog that
				// was built but never shown has a null getDialog(), so it is simply replaced.
				if (mReceiveEmailMsgDialog != null && mReceiveEmailMsgDialog.getDialog() != null) {
					Logger.i("MainAct", "dialogType=" + dialogType);
					mReceiveEmailMsgDialog.dismiss();
				}

				int mailReceivedNum = param.getInt("MAIL_RECEIVE_NUM", -1);
				// -1 means no count was passed. When a count is present, every dialog type gets
				// the extra count line and none of them gets the buzzer.
				if (mailReceivedNum != -1) {
					mReceiveEmailMsgDialog = new BlueDialogFragment.Builder().setMessage(
							getManualEmailReceiveResources(dialogType), new String[] {})
							.setOneLineFeedBackVariable(
									R.string.txid_fax_d_mail_messages, String.valueOf(mailReceivedNum))
							.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
							.setSaveDialogState(true)
							.build();

				} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVING.ordinal() == dialogType
						|| SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NEWCOME.ordinal() == dialogType
						|| SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME.ordinal() == dialogType) {
					mReceiveEmailMsgDialog = new BlueDialogFragment.Builder().setMessage(
							getManualEmailReceiveResources(dialogType), new String[] {})
							.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
							.setSaveDialogState(true)
							.build();

				} else {
					mReceiveEmailMsgDialog = new BlueDialogFragment.Builder().setMessage(
							getManualEmailReceiveResources(dialogType), new String[] {})
							.setOpenBuzzer(1)
							.setAppReset(false, true)
							.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
							.setSaveDialogState(true)
							.build();
				}

				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", mReceiveEmailMsgDialog);
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			}
		}
	}

	// LineAlreadyUsed Message
	void showLineAlreadyUsedMessage(ParamSet param) {

		DialogFragment mLineAlreadyUsedMsgDialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_cannot_use_onhook, new String[] {})
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.setSaveDialogState(true)
				.setAppReset(false, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mLineAlreadyUsedMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	// Applicatioin busy Message
	void showSystemBusyMessage(ParamSet param) {

		DialogFragment mSystemBusyMsgDialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_system_busy, new String[] {})
				.setAppReset(false, true)
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mSystemBusyMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	// FunctionIsUnavailable Message
	void showFunctionIsUnavailableMessage(ParamSet param) {

		DialogFragment mFunctionIsUnavailableMsgDialog = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setMessage(R.string.txid_fax_dialg_msg_cannot_use_now, new String[] {})
				.setAppReset(false, true)
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mFunctionIsUnavailableMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	// CanNotPrintNow Message
	public void showCanNotPrintNowMessage() {
		DialogFragment dialog = new BlueDialogFragment.Builder()
				.setMessage(R.string.txid_fax_dialg_msg_cannot_print_now, new String[] {})
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.setOpenBuzzer(1)
				.setAppReset(false, true)
				.build();

		ParamSet paramDialog = new ParamSet();
		paramDialog.put("DIALOG_FRAGMENT", dialog);
		paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
	}

	@Override
	public SmartFaxService getFaxService() {
		return mSmartApp;
	}

	@Override
	public SmartAppService getAppService() {
		return mSmartApp;
	}

	// FunctionIsUnavailable Message
	void showFunctionIsUnavailableMessage() {
		DialogFragment mFunctionIsUnavailableMsgDialog = new BlueDialogFragment.Builder()
				.setMessage(R.string.txid_fax_dialg_msg_cannot_use_now, new String[] {})
				.setOpenBuzzer(1)
				.setAppReset(false, true)
				.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
				.build();

		ParamSet paramSet = new ParamSet();
		paramSet.put("DIALOG_FRAGMENT", mFunctionIsUnavailableMsgDialog);
		paramSet.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramSet));
	}

	@Override
	public String getCurTelLineStatus() {
		// Reported as "idle" when the service or its tel line is not available yet.
		String result = "idle";
		if (mSmartApp != null) {
			SmartFaxTelLine tel = mSmartApp.getFaxTelLine();

			if (tel != null) {
				SmartFaxTelLine.TelLineState state = tel.getTelLineState();
				result = SmartFaxTelLine.TelLineState.toTelLineStatusString(state);
			}
		}

		return result;
	}

	@Override
	public boolean isFaxAvailable(Set<String> permission) {
		AuthSettingDataHolder auth = getSmartAppApplication().getAuthSettingDataHolder();
		String result;
		// Any single permission key whose auth state is "all" grants access at once. An empty set
		// goes straight to the IS_FAX_AVAILABLE fallback, and a null set throws.
		for (String key : permission) {
			result = auth.getDataAuthState(key);
			if ("all".equals(result)) {
				return true;
			}
		}

		result = auth.getDataAuthState("IS_FAX_AVAILABLE");
		// The match is exact and case-sensitive, so anything other than "true", including null,
		// means unavailable.
		return "true".equals(result);
	}

	int getManualEmailReceiveResources(int dialogType) {
		// This default also covers MAIL_RECEIVE_ERROR and any ordinal that matches no type.
		int i = R.string.txid_fax_dialg_msg_stop_processing;
		if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVING.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_connecting_mail_server;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_SETTING_INCOMPLETE.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_cannot_receive_mail;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_FUNCTION_UNAVAILABLE.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_cannot_receive_mail2;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_ERROR.ordinal() == dialogType) {
			// keeps the default stop-processing message
		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_ALREADY_BEGINNING.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_receiving_mail;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NEWCOME.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_new_mail;

		} else if (SmartFaxReceiveEmail.ReceiveEmailDialogType.MAIL_RECEIVE_NO_NEWCOME.ordinal() == dialogType) {
			i = R.string.txid_fax_dialg_msg_no_new_mail;

		} else {
			Logger.d("MainAct", "unknown dialogType");
		}
		return i;
	}

	@Override
	public DateUtil getDateUtil() {
		SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
		String destination = app.getMachineStatus().getDestination();
		DateUtil date_util = new DateUtil(getResources(), destination);
		return date_util;
	}

	@Override
	public void setFloatingIslandType(FaxUIEventId.FloatingIslandType type, Fragment fragment) {
		ParamSet param = new ParamSet();
		param.put("SEND_SETTING", type);
		param.put("FRAGMENT", fragment);
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_FLOATING_ISLAND, param));
	}

	@Override
	public void setResetMenu(Set<FaxUIEventId.ResetMenuType> type) {
		ParamSet param = new ParamSet();
		param.put("RESET_MENU", type);
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_VISIBLE_RESET_SUBMENU, param));
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				UIEventId.UIEVENT_CALL_PROGRAM,
				UIEventId.UIEVENT_CLOSE_DIALOG,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				FaxUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM,
				FaxUIEventId.UIEVENT_CLICK_APP_FINISH,
				FaxUIEventId.UIEVENT_REQUEST_APPSTART,
				FaxUIEventId.UIEVENT_JOBSTOP_TXWAIT_LIST,
				FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME,
				FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW,
				UIEventId.UIEVENT_CHANGE_STATE,
				LocalUIEventId.UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL
		};

	}
}
