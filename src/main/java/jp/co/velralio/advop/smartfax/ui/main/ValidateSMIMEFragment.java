/*
 * Runs an S/MIME certificate check for fax e-mail operations. Depending on the outcome, it either
 * sends the caller's event straight away or shows a confirmation dialog whose buttons send that
 * event. A UIEVENT_VALIDATE_SMIME request starts at most one ValidateSMIMECommand on the fax
 * service and disables touch input while it runs. mCommand holds that command until its result
 * arrives or the fragment is destroyed. The command's result and reason strings are looked up in a
 * per-operation table to pick a CertificateError, whose resource ids decide the dialog's message,
 * buttons and extra caption lines. When the dialog is created, a local event adds those caption
 * lines from the bundle and turns touch input back on.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

public class ValidateSMIMEFragment extends SmartAppFragment {

	public static Fragment newInstance() {
		Fragment result = new ValidateSMIMEFragment();
		return result;
	}

	/**
	 * The error tables are keyed by joining one of the first two constants, matched against the
	 * command's validate result, with one of the last four, matched against its validate reason.
	 */
	public static final String CERTIFICATE_ERROR_ADDRESS = "certificate_error_address";
	public static final String CERTIFICATE_ERROR_MACHINE = "certificate_error_machine";
	public static final String EXPIRATION = "expiration";
	public static final String NEAR_EXPIRATION = "near_expiration";
	public static final String INVALID_CERTIFICATE = "invalid_certificate";
	public static final String NO_CERTIFICATE = "no_certificate";

	/**
	 * Joins the two parts with a dot. For example, KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION)
	 * gives "certificate_error_machine.expiration".
	 */
	static String KEY(String certificateType, String certificateError) {
		return (certificateType + "." + certificateError);
	}
	/**
	 * Dialog layout for each outcome, as resource ids: message text, positive and negative button
	 * labels, and captions for the nearest-expiring entry, its expiration time and the count line.
	 * A 0 leaves that item out, so NO_ERROR carries nothing and is the outcome for which no dialog
	 * is built.
	 */
	enum CertificateError {
		NO_ERROR(0,0,0,0,0,0),

		ERROR_NO01(R.string.txid_fax_dialg_msg_expire_certificate3, 0, R.string.txid_fax_dialg_btn_confirm , 0, 0, 0),
		ERROR_NO02(R.string.txid_fax_dialg_msg_expire_certificate, 0, R.string.txid_fax_dialg_btn_confirm , 0, 0, 0),
		ERROR_NO03(R.string.txid_fax_dialg_msg_near_expire_certificate, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select , R.string.txid_fax_dialg_txt_nearest_expiration_dest, R.string.txid_fax_dialg_txt_expiration_date, 0),
		ERROR_NO04(R.string.txid_fax_dialg_msg_near_expire_certificate2, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select , R.string.txid_fax_dialg_txt_nearest_expiration_dest, R.string.txid_fax_dialg_txt_nearest_expiration_date, R.string.txid_fax_dialg_txt_other_dest_num),
		ERROR_NO05(R.string.txid_fax_dialg_msg_no_certificate, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select , 0, 0, 0),
		ERROR_NO06(R.string.txid_fax_dialg_msg_expire_certificate4, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),

		ERROR_NO12(R.string.txid_fax_dialg_msg_expire_certificate7, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO13(R.string.txid_fax_dialg_msg_near_expire_certificate6, R.string.txid_fax_dialg_btn_confirm, 0, R.string.txid_fax_dialg_txt_nearest_expiration_dest, R.string.txid_fax_dialg_txt_nearest_expiration_date, R.string.txid_fax_dialg_txt_other_dest_num),
		ERROR_NO14(R.string.txid_fax_dialg_msg_expire_certificate8, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO15(R.string.txid_fax_dialg_msg_near_expire_certificate7, R.string.txid_fax_dialg_btn_confirm, 0, R.string.txid_fax_dialg_txt_nearest_expiration_dest, R.string.txid_fax_dialg_txt_nearest_expiration_date, R.string.txid_fax_dialg_txt_other_dest_num),
		ERROR_NO16(R.string.txid_fax_dialg_msg_no_certificate2, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select, 0, 0, 0),

		ERROR_NO18(R.string.txid_fax_dialg_msg_expire_certificate9, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO19(R.string.txid_fax_dialg_msg_expire_certificate10, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO20(R.string.txid_fax_dialg_msg_near_expire_certificate8, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select, 0, R.string.txid_fax_dialg_txt_nearest_expiration_date, 0),

		ERROR_NO23(R.string.txid_fax_dialg_msg_expire_certificate12, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO24(R.string.txid_fax_dialg_msg_near_expire_certificate10, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select, R.string.txid_fax_dialg_txt_nearest_expiration_date, R.string.txid_fax_dialg_txt_expiration_date, 0),
		ERROR_NO25(R.string.txid_fax_dialg_msg_no_certificate4, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select, 0, 0, 0),

		ERROR_NO26(R.string.txid_fax_dialg_msg_expire_certificate13, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO27(R.string.txid_fax_dialg_msg_near_expire_certificate11, R.string.txid_fax_dialg_btn_select, R.string.txid_fax_dialg_btn_not_select, 0, 0, 0),

		ERROR_NO28(R.string.txid_fax_dialg_msg_no_certificate6, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO29(R.string.txid_fax_dialg_msg_no_certificate7, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),

		ERROR_NO30(R.string.txid_fax_dialg_msg_expire_certificate15, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO31(R.string.txid_fax_dialg_msg_near_expire_certificate12, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0, 0),

		ERROR_NO32(R.string.txid_fax_dialg_msg_invalid_certificate4, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO33(R.string.txid_fax_dialg_msg_invalid_certificate5, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),

		ERROR_NO35(R.string.txid_fax_dialg_msg_invalid_certificate8, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		ERROR_NO36(R.string.txid_fax_dialg_msg_invalid_certificate9, 0, R.string.txid_fax_dialg_btn_confirm, 0, 0, 0),
		;

		final int message;
		final int positive;
		final int negative;
		final int entry;
		final int time;
		final int entryNum;

		CertificateError(int message, int positive, int negative, int entry, int time, int entryNum) {
			this.message = message;
			this.positive = positive;
			this.negative = negative;
			this.entry = entry;
			this.time = time;
			this.entryNum = entryNum;
		}
	};

	/**
	 * For each operation type, maps KEY(result, reason) to the dialog to show. Invalid and missing
	 * certificates share one constant wherever both appear. START_JOB lists only address
	 * expiration and the three machine cases, so any other combination, including near expiration,
	 * resolves to NO_ERROR for a job start. The two selected-transmission types share their
	 * machine entries, as do the two call-program types.
	 */
	static Map<FaxUIEventId.ValidateSMIMEType, Map<String,CertificateError>> CERTIFICATE_ERROR_MAP = new EnumMap<FaxUIEventId.ValidateSMIMEType, Map<String,CertificateError>>(FaxUIEventId.ValidateSMIMEType.class) {
		{
			put(FaxUIEventId.ValidateSMIMEType.SELECTED_EMAIL_TRANSMISSION_RESULT,
					new HashMap<String,CertificateError>() {{
						put(KEY(CERTIFICATE_ERROR_ADDRESS, EXPIRATION), CertificateError.ERROR_NO01);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NEAR_EXPIRATION), CertificateError.ERROR_NO03);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, INVALID_CERTIFICATE), CertificateError.ERROR_NO16);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NO_CERTIFICATE), CertificateError.ERROR_NO16);
						put(KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION), CertificateError.ERROR_NO19);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NEAR_EXPIRATION), CertificateError.ERROR_NO20);
						put(KEY(CERTIFICATE_ERROR_MACHINE, INVALID_CERTIFICATE), CertificateError.ERROR_NO32);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NO_CERTIFICATE), CertificateError.ERROR_NO32);
					}});
			put(FaxUIEventId.ValidateSMIMEType.SELECTED_EMAIL_TRANSMISSION_RESULT_GROUP,
					new HashMap<String,CertificateError>() {{
						put(KEY(CERTIFICATE_ERROR_ADDRESS, EXPIRATION), CertificateError.ERROR_NO02);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NEAR_EXPIRATION), CertificateError.ERROR_NO04);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, INVALID_CERTIFICATE), CertificateError.ERROR_NO05);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NO_CERTIFICATE), CertificateError.ERROR_NO05);
						put(KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION), CertificateError.ERROR_NO19);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NEAR_EXPIRATION), CertificateError.ERROR_NO20);
						put(KEY(CERTIFICATE_ERROR_MACHINE, INVALID_CERTIFICATE), CertificateError.ERROR_NO32);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NO_CERTIFICATE), CertificateError.ERROR_NO32);
					}});
			put(FaxUIEventId.ValidateSMIMEType.ENABLED_EMAIL_SENDRESULT,
					new HashMap<String,CertificateError>() {{
						put(KEY(CERTIFICATE_ERROR_ADDRESS, EXPIRATION), CertificateError.ERROR_NO23);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NEAR_EXPIRATION), CertificateError.ERROR_NO24);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, INVALID_CERTIFICATE), CertificateError.ERROR_NO25);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NO_CERTIFICATE), CertificateError.ERROR_NO25);
						put(KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION), CertificateError.ERROR_NO26);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NEAR_EXPIRATION), CertificateError.ERROR_NO27);
						put(KEY(CERTIFICATE_ERROR_MACHINE, INVALID_CERTIFICATE), CertificateError.ERROR_NO36);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NO_CERTIFICATE), CertificateError.ERROR_NO36);
					}});
			put(FaxUIEventId.ValidateSMIMEType.CALL_PROGRAM,
					new HashMap<String,CertificateError>() {{
						put(KEY(CERTIFICATE_ERROR_ADDRESS, EXPIRATION), CertificateError.ERROR_NO12);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NEAR_EXPIRATION), CertificateError.ERROR_NO13);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, INVALID_CERTIFICATE), CertificateError.ERROR_NO28);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NO_CERTIFICATE), CertificateError.ERROR_NO28);
						put(KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION), CertificateError.ERROR_NO30);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NEAR_EXPIRATION), CertificateError.ERROR_NO31);
						put(KEY(CERTIFICATE_ERROR_MACHINE, INVALID_CERTIFICATE), CertificateError.ERROR_NO35);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NO_CERTIFICATE), CertificateError.ERROR_NO35);
					}});
			put(FaxUIEventId.ValidateSMIMEType.CALL_PROGRAM_GROUP,
					new HashMap<String,CertificateError>() {{
						put(KEY(CERTIFICATE_ERROR_ADDRESS, EXPIRATION), CertificateError.ERROR_NO14);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NEAR_EXPIRATION), CertificateError.ERROR_NO15);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, INVALID_CERTIFICATE), CertificateError.ERROR_NO29);
						put(KEY(CERTIFICATE_ERROR_ADDRESS, NO_CERTIFICATE), CertificateError.ERROR_NO29);
						put(KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION), CertificateError.ERROR_NO30);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NEAR_EXPIRATION), CertificateError.ERROR_NO31);
						put(KEY(CERTIFICATE_ERROR_MACHINE, INVALID_CERTIFICATE), CertificateError.ERROR_NO35);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NO_CERTIFICATE), CertificateError.ERROR_NO35);
					}});
			put(FaxUIEventId.ValidateSMIMEType.START_JOB,
					new HashMap<String,CertificateError>() {{
						put(KEY(CERTIFICATE_ERROR_ADDRESS, EXPIRATION), CertificateError.ERROR_NO18);
						put(KEY(CERTIFICATE_ERROR_MACHINE, EXPIRATION), CertificateError.ERROR_NO30);
						put(KEY(CERTIFICATE_ERROR_MACHINE, INVALID_CERTIFICATE), CertificateError.ERROR_NO35);
						put(KEY(CERTIFICATE_ERROR_MACHINE, NO_CERTIFICATE), CertificateError.ERROR_NO35);
					}});
		}
	};

	private static final String TAG = "SMIMFrg";

	/**
	 * Bundle keys for the caption resource ids and the values they label.
	 * showCertificateErrorDialog sets the captions and onExecuted sets the values. Both are read
	 * by the create-dialog receiver.
	 */
	static final String EXPIRATION_ENTRY_NAME_CAPTION = "ValidateSMIMEFragment.nearestExpirationEntryTime.caption";
	static final String EXPIRATION_ENTRY_NAME = "ValidateSMIMEFragment.nearestExpirationEntryTime";
	static final String EXPIRATION_ENTRY_ID = "ValidateSMIMEFragment.nearestExpirationEntryId";
	static final String EXPIRATION_TIME_CAPTION = "ValidateSMIMEFragment.nearestExpirationTime.caption";
	static final String EXPIRATION_TIME = "ValidateSMIMEFragment.nearestExpirationTime";
	static final String EXPIRATION_ENTRY_ID_NUMBER_CAPTION = "ValidateSMIMEFragment.expirationEntryIdNumber.caption";
	static final String EXPIRATION_ENTRY_ID_NUMBER = "ValidateSMIMEFragment.expirationEntryIdNumber";

	/**
	 * The validation in flight, or null. While it is non-null, new requests answer RESULT -2. It
	 * is cleared when the command finishes, or cancelled in onDestroy.
	 */
	SmartAppCommand mCommand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCommand = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a validation still in flight when the fragment goes away and drops the
		// reference.
		if (mCommand != null) {
			mCommand.cancel();
			mCommand = null;
		}
	}

	/**
	 * Picks the dialog for a finished validation by joining the command's result and reason
	 * strings with KEY and looking the key up in the table for the operation type. A type without
	 * a table, a missing string (defaulted to empty) or an unlisted combination each give
	 * NO_ERROR. For example, CALL_PROGRAM with result certificate_error_address and reason
	 * near_expiration yields ERROR_NO13.
	 */
	CertificateError checkCertificateResult(FaxUIEventId.ValidateSMIMEType type, ParamSet results) {
		Map<String,CertificateError> errorMap = CERTIFICATE_ERROR_MAP.get(type);
		if (errorMap != null) {
			String validateResult = results.getString("CERTIFICATE_VALIDATE_RESULT", "");
			String validateReason = results.getString("CERTIFICATE_VALIDATE_REASON", "");
			Logger.i(TAG, "validateResult:"+validateResult);
			Logger.i(TAG, "validateReason:"+validateReason);
			CertificateError error = errorMap.get(KEY(validateResult, validateReason));
			if (error != null) {
				return error;
			}
		}
		return CertificateError.NO_ERROR;
	}

	/**
	 * Builds the error dialog from errorInfo and asks the UI manager to show it under the tag
	 * MESSAGE_USER_CONFIRM. Both buttons, when present, send the same caller eventId. Caption ids
	 * go into eventParams, where the create-dialog receiver looks for them to add feedback lines.
	 */
	void showCertificateErrorDialog(CertificateError errorInfo, Enum<?> eventId, Bundle eventParams) {

		// The create event names the local event this fragment handles to fill in the dialog's
		// feedback lines.
		BlueDialogFragment.Builder builder = new BlueDialogFragment.Builder()
				.setOpenBuzzer(1)
				.setEventParams(eventParams)
				.setCreateEvent(LocalUIEventId.UIEVENT_CREATE_CERTIFICATE_ERROR_DIALOG)
				.setAppReset(false, true);

		// The message takes no format arguments. A zero button id leaves that button out:
		// ERROR_NO01 shows only a negative confirm button, and ERROR_NO13 shows only a positive
		// one.
		builder.setMessage(errorInfo.message, new String[0]);
		if (errorInfo.positive != 0) {
			builder.setPositiveButton(errorInfo.positive, eventId, true);
		}
		if (errorInfo.negative != 0) {
			builder.setNegativeButton(errorInfo.negative, eventId, true);
		}
		if (errorInfo.entry != 0) {
			eventParams.putInt(EXPIRATION_ENTRY_NAME_CAPTION, errorInfo.entry);
		}
		if (errorInfo.time != 0) {
			eventParams.putInt(EXPIRATION_TIME_CAPTION, errorInfo.time);
		}
		if (errorInfo.entryNum != 0) {
			eventParams.putInt(EXPIRATION_ENTRY_ID_NUMBER_CAPTION, errorInfo.entryNum);
		}
		DialogFragment dialog = builder.build();
		ParamSet param = new ParamSet();
		param.put("DIALOG_FRAGMENT", dialog);
		param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
	}

	/**
	 * Event raised for the certificate dialog and handled by mLocalUIEventMap.
	 */
	enum LocalUIEventId implements GenericId {
		UIEVENT_CREATE_CERTIFICATE_ERROR_DIALOG,
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_VALIDATE_SMIME,
				LocalUIEventId.UIEVENT_CREATE_CERTIFICATE_ERROR_DIALOG,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		// Tries the fax map first, then the local map. An EnumMap returns null for a key of the
		// other enum type, so each id is found in just one map, and ids in neither give null.
		UIEventReceiver result = mFaxUIEventMap.get(actionId);
		if (result == null) {
			result = mLocalUIEventMap.get(actionId);
		}
		return result;
	}

	/**
	 * Asks the fax service to check certificates for the given address-book entry ids. On
	 * completion it either sends the caller's event or shows the error dialog. It keeps the
	 * caller's event, fragment tag and operation type to build that reply.
	 */
	class ValidateSMIMECommand extends SmartAppCommand {
		final Enum<?> mEventId;
		final String mTag;
		final FaxUIEventId.ValidateSMIMEType mType;
		final String[] mEntryId;


		public ValidateSMIMECommand(Enum<?> eventId, String tag, FaxUIEventId.ValidateSMIMEType type, String[] entryId) {
			super(SmartFaxCmdId.REQUEST_VALIDATE_SEND_RESULT_CERTIFICATION, new ParamSet());
			mEventId = eventId;
			mTag = tag;
			mType = type;
			// entryId must not be null because it is cloned. The copy goes into the reply bundle,
			// while the array passed in is placed in the request params.
			mEntryId = entryId.clone();
			getParams().putStringArray("ENTRY_ID", entryId);
		}

		@Override
		protected void onExecuted() {
			// Cleared first so the busy check in the validate receiver accepts a new request from
			// here on.
			ValidateSMIMEFragment.this.mCommand = null;
			ParamSet result = getResults();

			// The reply bundle carries the caller's fragment tag and entry ids on both paths.
			Bundle eventParams = new Bundle();
			eventParams.putString("FRAGMENT_TAG", mTag);
			eventParams.putStringArray("ENTRY_ID", mEntryId);

			CertificateError error = checkCertificateResult(mType, result);
			Logger.i(ValidateSMIMEFragment.TAG, "onExecuted error:"+error.toString());
			// With no error, the caller's event is sent directly with DIALOG_BUTTON 0 and touch
			// input is re-enabled. On the error path, touch input stays off until the dialog's
			// create event.
			if (error == CertificateError.NO_ERROR) {
				ParamSet param = new ParamSet();
				param.put("PARAM_BUNDLE", eventParams);
				param.putInt("DIALOG_BUTTON", 0);
				ValidateSMIMEFragment.this.getUIManager().sendUIEvent(new UIEvent(ValidateSMIMEFragment.this.getActivity(), (GenericId) mEventId, param));
				ValidateSMIMEFragment.this.getUIManager().setTouchable(true);
			} else {
				// A missing nearest entry gives a null name and id 0, a missing time gives null,
				// and a missing count gives 0. The create-dialog receiver skips any line whose
				// values are absent. The error code is the constant's name, for example
				// "ERROR_NO03".
				Entry entry = (Entry) result.get("NEAREST_EXPIRATION_ENTRY");
				eventParams.putString(EXPIRATION_ENTRY_NAME, (entry != null) ? entry.getKeyDisplay() : null);
				eventParams.putInt(EXPIRATION_ENTRY_ID, (entry != null) ? entry.getRegistrationNumber().intValue() : 0);
				eventParams.putString(EXPIRATION_TIME, result.getString("NEAREST_EXPIRATION_TIME", null));
				eventParams.putInt(EXPIRATION_ENTRY_ID_NUMBER, (result.getInt("EXPIRATION_ENTRY_ID_NUMBER", 0)));
				eventParams.putString("PARAM_VALIDATE_SMIME_ERROR_CODE", error.toString());
				showCertificateErrorDialog(error, mEventId, eventParams);
			}
		}
	}

	/**
	 * Handles a validation request. RESULT is set to 0 when no check is needed, and to -2 when one
	 * is already running or the fax service is unavailable. When a command starts, no RESULT is
	 * written here.
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{

			// UIEVENT_VALIDATE_SMIME
			put(FaxUIEventId.UIEVENT_VALIDATE_SMIME, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					ParamSet param = uiEvent.getParam();
					FaxConfigurationDataHolder dataHolder = (FaxConfigurationDataHolder) getUIManager().getSmartAppApplication().getConfigurationDataHolder();
					boolean encryption = dataHolder.getEmailTxResultCryption();
					boolean sign = dataHolder.getEmailTxResultSignature();
					String encryption_type = (String) param.get("VALIDATE_TYPE");
					if (encryption_type == null)
						encryption_type = "individuals"; // Default is Individual.

					// Skips validation only when encryption and signature are both off and the
					// type is not "all". For example, encryption on, signature off and type
					// "individuals" still validates.
					if (!encryption && !sign && !encryption_type.equals("all")) {
						param.putInt("RESULT", 0);
						return;
					}

					// Only one validation may run at a time.
					if ((mCommand != null)) {
						param.putInt("RESULT", -2);
						return;
					}
					SmartFaxService ss = (SmartFaxService) getUIManager().getAppService();
					if (ss == null) {
						param.putInt("RESULT", -2);
						return;
					}
					// EVENT_ID must be an enum that also implements GenericId, since onExecuted
					// casts it to GenericId when sending the event.
					Enum<?> eventId = (Enum<?>) param.get("EVENT_ID");
					String tag = param.getString("FRAGMENT_TAG", null);
					FaxUIEventId.ValidateSMIMEType type = (FaxUIEventId.ValidateSMIMEType) param.get("VALIDATE_SMIME_TYPE");
					String[] entryId = param.getStringArray("ENTRY_ID", null);

					mCommand = new ValidateSMIMECommand(eventId, tag, type, entryId);
					// Touch input goes off before the command runs. It comes back on in onExecuted
					// when there is no error, or in the create-dialog receiver.
					ValidateSMIMEFragment.this.getUIManager().setTouchable(false);
					ss.executeCommand(mCommand);
				}
			});
		}
	};

	/**
	 * Fills in the certificate dialog when it is created. Touch input is restored first, and
	 * without a DIALOG nothing else happens. A missing PARAM_BUNDLE while a dialog is present
	 * throws NullPointerException.
	 */
	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
		{
			// UIEVENT_CREATE_CERTIFICATE_ERROR_DIALOG
			put(LocalUIEventId.UIEVENT_CREATE_CERTIFICATE_ERROR_DIALOG, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					ValidateSMIMEFragment.this.getUIManager().setTouchable(true);
					ParamSet param = uiEvent.getParam();
					BlueDialog dialog = (BlueDialog) param.get("DIALOG");
					if (dialog != null) {
						Bundle params = (Bundle) param.get("PARAM_BUNDLE");
						if (params == null) {
							throw new NullPointerException("bundle is null.");
						}

						// The entry line is shown only with both a name and a non-zero id, and the
						// id is zero-padded to five digits. For example, id 42 and name Sales give
						// "[00042]Sales".
						int caption_id = params.getInt(EXPIRATION_ENTRY_NAME_CAPTION);
						if (caption_id != 0) {
							String entry_name = params.getString(EXPIRATION_ENTRY_NAME);
							int entry_id = params.getInt(EXPIRATION_ENTRY_ID);
							if ((entry_name != null) && (entry_id != 0)) {
								dialog.addFeedback(getResources().getText(caption_id), String.format(Locale.ENGLISH, "[%05d]%s", entry_id, entry_name));
							}
						}
						caption_id = params.getInt(EXPIRATION_TIME_CAPTION);
						if (caption_id != 0) {
							String time = params.getString(EXPIRATION_TIME);
							if (time != null) {
								// The date utility splits the RFC 3339 time into two parts, which
								// are joined with a space to form the feedback value.
								Pair<String,String> datetime = ((FaxUIManager) getUIManager()).getDateUtil().getTimeFromRFC3339AddYear(time, DateUtil.DateFontSize.FONT_SIZE_20);
								String value = datetime.first+" "+datetime.second;
								dialog.addFeedback(getResources().getText(caption_id), value);
							}
						}
						// The caption text is used as a format string with the count minus one,
						// and the value column is left empty. For example, a count of 3 formats
						// the caption with 2.
						caption_id = params.getInt(EXPIRATION_ENTRY_ID_NUMBER_CAPTION);
						int idNumber = params.getInt(EXPIRATION_ENTRY_ID_NUMBER);
						if ((caption_id != 0) && (idNumber != 0)) {
							String caption = (String) getResources().getText(caption_id);
							dialog.addFeedback(String.format(Locale.ENGLISH, caption, idNumber-1), "");
						}
					}
				}
			});
		}
	};
}
