/*
 * Serves the fax application's function-level commands by calling the fax service, the function
 * dispatcher and the storage and address-book REST wrappers, then writing each outcome into the
 * command's results, usually as a RESULT flag plus payload entries. Commands are accepted only
 * through the AcceptState machine: app-start commands and app-state or disconnect events move it
 * between DENIAL and ACCEPT, and the current state decides which handler runs. Handlers share the
 * service's auth, job-setting, configuration and destination holders and the application's cached
 * list of stored received files. The three verification handlers borrow the shared job settings
 * temporarily and restore them afterwards, so they must not overlap with other use of those
 * settings.
 */
package jp.co.velralio.advop.smartfax.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartApp.AppState;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.common.StateBase.StateUtils;
import jp.co.velralio.advop.smartapp.ui.preview.PreviewImageInfo;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetCapabilityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateValidateSendResultCertificationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFcodePersonalBoxResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateConfigurationRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ValidateStoredDocUserRistrictAccessResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.Files;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.GetFilesListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.GetFilesListResponseBody.FileListArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionRequestBody.ControlFileListInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionRequestBody.ControlFileListInfoArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionResponseBody;

public class SmartFaxFunction implements SmartAppFunction {
	public static final String TAG = "AP:SFFunc";

	/**
	 * Key in the command's own params that holds the index of the next certificate entry to check,
	 * so a repeated run of the same command resumes where the last one stopped.
	 */
	static final String LOCAL_PARAM_READ_COUNT = "SmartFaxFunction.readCount";

	final SmartFaxService mService;
	final FaxService mFaxService;
	/**
	 * Commands that are fed to the state machine as events before dispatch; REQUEST_APPSTART is
	 * what can move DENIAL to ACCEPT.
	 */
	static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
		}
	};

	/**
	 * Events forwarded to the state machine from onReceiveEvent: an app-state change opens ACCEPT
	 * and a disconnect returns to DENIAL.
	 */
	static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
			add(SmartAppEventId.EVENT_DISCONNECTED);
		}
	};

	/**
	 * Commands handed to the current AcceptState for execution; anything not listed here is
	 * ignored by executeCommand.
	 */
	static Set<GenericId> ACCEPT_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartFaxCmdId.REQUEST_GET_RECENT_DESTINATIONS);
			add(SmartFaxCmdId.REQUEST_GET_FCODE_PERSONAL_BOX);
			add(SmartFaxCmdId.REQUEST_CHECK_PRINT_MEMORY_LOCK_ID);
			add(SmartFaxCmdId.REQUEST_CHECK_EXIST_PRINT_MEMORY_LOCK_FILE);
			add(SmartFaxCmdId.REQUEST_CHECK_FCODE_PERSONAL_BOX_PASSWORD);
			add(SmartFaxCmdId.REQUEST_GET_SEND_RESULT_LOG);
			add(SmartFaxCmdId.REQUEST_GET_RECEIVE_RESULT_LOG);
			add(SmartFaxCmdId.REQUEST_SET_FAX_CONFIGURATION);
			add(SmartFaxCmdId.REQUEST_GET_FAX_CONFIGURATION);
			add(SmartFaxCmdId.REQUEST_VALIDATE_SEND_RESULT_CERTIFICATION);
			add(SmartFaxCmdId.REQUEST_UPDATE_RESTORED_RECEPTION_FILE_LIST);
			add(SmartFaxCmdId.REQUEST_DELETE_RESTORED_RECEPTION_FILE);
			add(SmartFaxCmdId.REQUEST_GET_IMAGE);
			add(SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION);
			add(SmartFaxCmdId.REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS);
			add(SmartFaxCmdId.REQUEST_FILE_LOCK_STORED_DOC);
			add(SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC);
			add(SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC_MULTIPLE);
			add(SmartFaxCmdId.REQUEST_GET_FUNCTIONS_INFO);
		}
	};

	/**
	 * Values passed to the dispatcher as the operation kind for stored-document lock and unlock
	 * requests.
	 */
	private static final String CONTROL_STORED_DOC_FILE_LOCK = "lock";
	private static final String CONTROL_STORED_DOC_FILE_UNLOCK = "unlock";

	/**
	 * Starts in DENIAL, so before the first app-start command or app-state event, every accepted
	 * command gets RESULT false, except the stored-document access check.
	 */
	AcceptState mAcceptState = AcceptState.DENIAL;

	/**
	 * Address-book client reused by getEntry and getAddressbookcapability; both send the same
	 * application-id and application-type headers.
	 */
	Addressbook mAddressbook = new Addressbook(new BasicRestContext("https"));

	public SmartFaxFunction(SmartFaxService service, FaxService faxService) {
		mService = service;
		mFaxService = faxService;
	}

	public void destroy() {
	}

	/**
	 * Reads DEST_KIND from the params and queries the fax service for that kind with the current
	 * user code; a missing kind or a null response yields RESULT false with no RECENT_DESTS entry.
	 */
	void getRecentDestinations(SmartAppCommand command) {
		ParamSet param = command.getParams();
		DestinationKind destKind = (DestinationKind) param.get("DEST_KIND");
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();

		GetRecentDestinationsResponseBody product = null;
		if (null == destKind) {
			ParamSet results = command.getResults();
			results.putBoolean("RESULT", false);
		} else {
			product = mFaxService.getRecentDestinations(destKind.getValue(), authSettingDataHolder.getUserCode());
			if (product != null) {
				ParamSet results = command.getResults();
				results.putBoolean("RESULT", true);
				List<GetRecentDestinationsResponseBody.RecentDestination> list = new ArrayList<>();
				GetRecentDestinationsResponseBody.RecentDestinationArray recentDestinationArray = product.getRecentDestinationsLists();
				// A response without a destination array still counts as success and yields an
				// empty RECENT_DESTS array.
				if (recentDestinationArray != null) {
					for (GetRecentDestinationsResponseBody.RecentDestination recentDestination : recentDestinationArray) {
						list.add(recentDestination);
					}
				}
				results.put("RECENT_DESTS", list.toArray(new GetRecentDestinationsResponseBody.RecentDestination[list.size()]));
			} else {
				ParamSet results = command.getResults();
				results.putBoolean("RESULT", false);
			}
		}
	}
	
	/**
	 * Queries the dispatcher for the user's F-code personal boxes and always writes BOX_INFO, as
	 * an empty array on failure, so readers need no null check.
	 */
	void getFcodePersonalBox(SmartAppCommand command) {
		Logger.i(TAG, "getFcodePersonalBox");
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();

		GetFcodePersonalBoxResponseBody product = null;
		product = FunctionMessageDispatcher.getInstance().getFcodePersonalBox(authSettingDataHolder.getUserCode());
		if (product != null) {
			ParamSet results = command.getResults();
			results.putBoolean("RESULT", true);
			List<GetFcodePersonalBoxResponseBody.FcodePersonalBox> list = new ArrayList<>();
			GetFcodePersonalBoxResponseBody.FcodePersonalBoxArray fcodePersonalBoxArray = product.getFcodePersonalBoxInfo();
			if (fcodePersonalBoxArray != null) {
				for (GetFcodePersonalBoxResponseBody.FcodePersonalBox fcodePersonalBox : fcodePersonalBoxArray) {
					list.add(fcodePersonalBox);
				}
			}
			results.put("BOX_INFO", list.toArray(new GetFcodePersonalBoxResponseBody.FcodePersonalBox[list.size()]));
		} else {
			ParamSet results = command.getResults();
			results.putBoolean("RESULT", false);
			results.put("BOX_INFO", new GetFcodePersonalBoxResponseBody.FcodePersonalBox[0]);
		}
	}
	
	/**
	 * Verifies a print-memory-lock ID by building a throwaway manual-print job from the shared job
	 * settings and asking the fax job dispatcher to verify it; RESULT true means verification
	 * passed, otherwise the FaxException is returned under JOB_ERROR.
	 */
	void checkPrintMemoryLockId(SmartAppCommand command) {
		Logger.i(TAG, "checkPrintMemoryLockId");
		ParamSet param = command.getParams();
		String printMemoryLockId = param.getString("PARAM_ID", null);
		FaxJobMessageDispatcher fjmd = new FaxJobMessageDispatcher();
		FaxRequestAttributeSet ras = new HashFaxRequestAttributeSet();

		// 現在選択されているのPrint Memory Lock IDをverifyFaxJobで利用するための
		// バックアップをとっています。
		FaxJobSettingDataHolder faxJobSettingDataHolder = mService.getJobSettingHolder();
		// Snapshot of the user's current job settings; the holder is about to be reset and
		// overwritten only to build the verification request.
		Map<String, Object> backupSettingData = faxJobSettingDataHolder.createSettingData();
		faxJobSettingDataHolder.reset();
		faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);
		FaxSettingDataHolder faxSettingDataSettingHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		faxSettingDataSettingHolder.setSelectedManualPrint(ManualPrint.PRINT_MEMORY_LOCK);
		faxSettingDataSettingHolder.setSelectedPrintMemoryLockId(printMemoryLockId);
		// Copies the temporary manual-print selections into the request set that verifyFaxJob
		// checks; the settings must be complete before this call.
		faxJobSettingDataHolder.applyToRequestAttributeSet(ras);

		ParamSet results = command.getResults();
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		String userCode = null;
		// A missing auth holder leaves the user code null, and verification still proceeds.
		if (authSettingDataHolder != null) {
			userCode = authSettingDataHolder.getUserCode();
		}
		try {
			fjmd.verifyFaxJob(ras, userCode);
			results.putBoolean("RESULT", true);
		} catch (FaxException e) {
			e.printStackTrace();
			results.putBoolean("RESULT", false);
			results.put("JOB_ERROR", e);
		}

		// 設定をバックアップデータで復旧。
		faxJobSettingDataHolder.reset();
		faxJobSettingDataHolder.updateSettingData(backupSettingData);
	}

	/**
	 * Same verification flow as checkPrintMemoryLockId, but no lock ID is set, so the request
	 * checks print-memory-lock manual printing in general.
	 */
	void checkExistPrintMemoryLockFile(SmartAppCommand command) {
		Logger.i(TAG, "checkExistPrintMemoryLockFile");
		FaxJobMessageDispatcher fjmd = new FaxJobMessageDispatcher();
		FaxRequestAttributeSet ras = new HashFaxRequestAttributeSet();
		
		// 現在選択されているのPrint Memory Lock IDをverifyFaxJobで利用するための
		// バックアップをとっています。
		FaxJobSettingDataHolder faxJobSettingDataHolder = mService.getJobSettingHolder();
		Map<String, Object> backupSettingData = faxJobSettingDataHolder.createSettingData();
		faxJobSettingDataHolder.reset();
		faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);
		FaxSettingDataHolder faxSettingDataSettingHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		faxSettingDataSettingHolder.setSelectedManualPrint(ManualPrint.PRINT_MEMORY_LOCK);
		faxJobSettingDataHolder.applyToRequestAttributeSet(ras);

		ParamSet results = command.getResults();
		String userCode = null;
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		if (authSettingDataHolder != null) {
			userCode = authSettingDataHolder.getUserCode();
		}
		try {
			fjmd.verifyFaxJob(ras, userCode);
			results.putBoolean("RESULT", true);
		} catch (FaxException e) {
			e.printStackTrace();
			results.putBoolean("RESULT", false);
			results.put("JOB_ERROR", e);
		}
		
		// 設定をバックアップデータで復旧。
		faxJobSettingDataHolder.reset();
		faxJobSettingDataHolder.updateSettingData(backupSettingData);
	}

	/**
	 * Verifies an F-code personal box ID and password through the same backup, verify and restore
	 * flow; a missing box ID defaults to 0 and a missing password to null.
	 */
	void checkFcodePersonalBoxPassword(SmartAppCommand command) {
		Logger.i(TAG, "checkPrintMemoryLockId");
		ParamSet param = command.getParams();
		int boxId = param.getInt("PARAM_BOX_ID", 0);
		String password = param.getString("PARAM_PASSWORD", null);
		FaxJobMessageDispatcher fjmd = new FaxJobMessageDispatcher();
		FaxRequestAttributeSet ras = new HashFaxRequestAttributeSet();

		// 現在の設定をverifyFaxJobで利用するための
		// バックアップをとっています。
		FaxJobSettingDataHolder faxJobSettingDataHolder = mService.getJobSettingHolder();
		Map<String, Object> backupSettingData = faxJobSettingDataHolder.createSettingData();
		faxJobSettingDataHolder.reset();
		faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);
		FaxSettingDataHolder faxSettingDataSettingHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		faxSettingDataSettingHolder.setSelectedManualPrint(ManualPrint.PRINT_PERSONAL_BOX_FILE);
		faxSettingDataSettingHolder.setSelectedBoxId(boxId);
		faxSettingDataSettingHolder.setSelectedBoxPassword(password);
		faxJobSettingDataHolder.applyToRequestAttributeSet(ras);

		ParamSet results = command.getResults();
		String userCode = null;
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		if (authSettingDataHolder != null) {
			userCode = authSettingDataHolder.getUserCode();
		}
		try {
			fjmd.verifyFaxJob(ras, userCode);
			results.putBoolean("RESULT", true);
		} catch (FaxException e) {
			e.printStackTrace();
			results.putBoolean("RESULT", false);
			results.put("JOB_ERROR", e);
		}
		
		// 設定をバックアップデータで復旧。
		faxJobSettingDataHolder.reset();
		faxJobSettingDataHolder.updateSettingData(backupSettingData);
	}
	
	/**
	 * Fetches the send-result log for the current user; a log goes into SEND_RESULT_DATA with
	 * RESULT true, and a null log or an InvalidResponseException gives RESULT false.
	 */
	void getSendResultLog(SmartAppCommand command) {
		ParamSet results = command.getResults();
		

		try {
			AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
			GetCommunicationLogResponseBody commLog = mFaxService.getSendResultLog(authSettingDataHolder.getUserCode());
			if (commLog != null) {
				results.putBoolean("RESULT", true);
				results.put("SEND_RESULT_DATA", commLog);
			} else {
				results.putBoolean("RESULT", false);
			}
		} catch (InvalidResponseException e) {
			Logger.w(TAG, e.getMessage());
			results.putBoolean("RESULT", false);
			// For fax-link failures, adds a message key and extra info so the UI can explain the
			// failure; other invalid responses only set RESULT false.
			if (SmartFax.isFaxLinkError(e)) {
				Pair<String, Map<String, String>> faxLinkError = SmartFax.getFaxLinkErrorMessageForSync(e);
				String faxLinkErrorMessage = faxLinkError.first;
				Map<String, String> faxLinkErrorAdditionalInfo = faxLinkError.second;
				Logger.i(TAG, "FaxLinkErrorMessage: " + faxLinkErrorMessage);
				Logger.i(TAG, "FaxLinkErrorAdditionalInfo: " + faxLinkErrorAdditionalInfo);
				// When no specific message is derived, the generic key is used, so FAX_LINK_ERROR
				// is never null once written.
				if (faxLinkErrorMessage == null) {
					faxLinkErrorMessage = "msg_internal_coop_error_other";
				}
				results.putString("FAX_LINK_ERROR", faxLinkErrorMessage);
				results.put("FAX_LINK_ERROR_INFO", faxLinkErrorAdditionalInfo);
			}
		}
	}

	/**
	 * Receive-side counterpart of getSendResultLog, writing RECEIVE_RESULT_DATA and the same
	 * fax-link error keys.
	 */
	void getReceiveResultLog(SmartAppCommand command) {
		ParamSet results = command.getResults();


		try {
			AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
			GetCommunicationLogResponseBody commLog = mFaxService.getReceiveResultLog(authSettingDataHolder.getUserCode());
			if (commLog != null) {
				results.putBoolean("RESULT", true);
				results.put("RECEIVE_RESULT_DATA", commLog);
			} else {
				results.putBoolean("RESULT", false);
			}
		} catch (InvalidResponseException e) {
			Logger.w(TAG, e.getMessage());
			results.putBoolean("RESULT", false);
			if (SmartFax.isFaxLinkError(e)) {
				Pair<String, Map<String, String>> faxLinkError = SmartFax.getFaxLinkErrorMessageForSync(e);
				String faxLinkErrorMessage = faxLinkError.first;
				Map<String, String> faxLinkErrorAdditionalInfo = faxLinkError.second;
				Logger.i(TAG, "FaxLinkErrorMessage: " + faxLinkErrorMessage);
				if (faxLinkErrorMessage == null) {
					faxLinkErrorMessage = "msg_internal_coop_error_other";
				}
				results.putString("FAX_LINK_ERROR", faxLinkErrorMessage);
				results.put("FAX_LINK_ERROR_INFO", faxLinkErrorAdditionalInfo);
			}
		}
	}

	/**
	 * Builds a partial configuration update from the auto-print prohibition params; only params
	 * that are present are copied, so categories left out are not set in the request body.
	 */
	void setFaxConfiguration(SmartAppCommand command) {
		UpdateConfigurationRequestBody req_body = new UpdateConfigurationRequestBody();
		ParamSet params = command.getParams();
		String param_general = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_GENERAL");
		String param_g31 = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_G31");
		String param_g32 = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_G32");
		String param_g33 = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_G33");
		String param_isdn = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_ISDN");
		String param_ipfax = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_IPFAX");
		String param_ifax = (String) params.get("PROHIBIT_AUTO_PRINT_SETTINGS_IFAX");
		if (param_general != null) {
			req_body.setGeneral(param_general);
		}
		if (param_g31 != null) {
			req_body.setG31(param_g31);
		}
		if (param_g32 != null) {
			req_body.setG32(param_g32);
		}
		if (param_g33 != null) {
			req_body.setG33(param_g33);
		}
		if (param_isdn != null) {
			req_body.setIsdn(param_isdn);
		}
		if (param_ipfax != null) {
			req_body.setIpfax(param_ipfax);
		}
		if (param_ifax != null) {
			req_body.setIfax(param_ifax);
		}
		ParamSet results = command.getResults();
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();

		// The results set is passed in so the service can add its own details; a non-null return
		// counts as success.
		if (mFaxService.setFaxConfiguration(req_body, authSettingDataHolder.getUserCode(), results) != null) {
			// After a successful update the configuration is fetched again and loaded into the
			// shared holder, so cached values match what the device now holds.
			mService.getConfigurationDataHolder().init(mFaxService.getConfiguration(authSettingDataHolder.getUserCode()));
			results.putBoolean("RESULT", true);
		} else {
			results.putBoolean("RESULT", false);
		}
	}

	/**
	 * Loads the current fax configuration into the shared configuration holder; the holder is left
	 * untouched when the fetch returns null.
	 */
	void getFaxConfiguration(SmartAppCommand command) {
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		Configuration configuration = mFaxService.getConfiguration(authSettingDataHolder.getUserCode());
		ParamSet results = command.getResults();
		if (configuration != null) {
			mService.getConfigurationDataHolder().init(configuration);
			results.putBoolean("RESULT", true);
		} else {
			results.putBoolean("RESULT", false);
		}
	}
	
	/**
	 * Validates the send-result certificates for the ENTRY_ID entries one per run, starting at the
	 * stored read count; it reports only when an entry fails or the last entry passes.
	 */
	void validateSendResultCertification(SmartAppCommand command) throws CommandContinueException {
		ParamSet params = command.getParams();
		String[] entryId = params.getStringArray("ENTRY_ID", new String[0]);
		int readCount = params.getInt(LOCAL_PARAM_READ_COUNT, 0);
		
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		CreateValidateSendResultCertificationResponseBody product = 
				mFaxService.validateSendResultCertification(entryId[readCount], authSettingDataHolder.getUserCode());
		
		if (product != null) {
			ParamSet results = command.getResults();
			results.putBoolean("RESULT", true);
			final String certificateValidateResult = product.getCertificateValidateResult();
			if ("certificate_ok".equals(certificateValidateResult)) {
				// Example with three IDs: counts 0 and 1 pass and store 1 and 2, then throw to
				// continue; count 2 passes, 2 + 1 < 3 is false, so the final result is written.
				if (readCount + 1 < entryId.length) {
					// 次の証明書を確認する
		            params.putInt(LOCAL_PARAM_READ_COUNT, readCount + 1);
		            // Ends this run early; the stored count is what lets the next run of this
		            // command move on to the following entry.
		            throw new CommandContinueException(0L);
				}
				results.putString("CERTIFICATE_VALIDATE_RESULT", product.getCertificateValidateResult());
			} else {
				results.putString("CERTIFICATE_VALIDATE_RESULT", product.getCertificateValidateResult());
				results.putString("CERTIFICATE_VALIDATE_REASON", product.getCertificateValidateReason());
				// 有効期限が最も近いエントリーを取得する
				final String nearesExpirationId = product.getNearesExpirationEntryId();
				// The nearest-expiring entry is looked up in the address book and may be null when
				// that lookup fails.
				if (nearesExpirationId != null) {
					Entry entry = getEntry(nearesExpirationId);
					results.put("NEAREST_EXPIRATION_ENTRY", entry);
				}
				if (product.getExpirationEntryIdNumber() != null) {
					results.putInt("EXPIRATION_ENTRY_ID_NUMBER", product.getExpirationEntryIdNumber());
				}
				results.putString("NEAREST_EXPIRATION_TIME", product.getNearesExpirationTime());
			}
		} else {
			ParamSet results = command.getResults();
			results.putBoolean("RESULT", false);
		}
	}
	
	/**
	 * Reads one address-book entry by ID; returns null when the request fails with an IOException
	 * or an invalid response.
	 */
	Entry getEntry(String entryId) {
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		request.setHeader(header);
		Entry entry = null;
		try {
			Response<GetEntryResponseBody> response = mAddressbook.getEntry(request, entryId);
			entry = response.getBody();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}
		return entry;
	}

	/**
	 * Lists one page of received-fax files, newest first by creation time; GET_NUM and GET_OFFSET
	 * both default to 1, so with no params only the first file is requested.
	 */
	void updateRestoredReceptionFileList(SmartAppCommand command) {
		Logger.i(TAG, "updateRestoredReceptionFileList");
		ParamSet params = command.getParams();
		int getNum = params.getInt("GET_NUM", 1);
		int getOffset = params.getInt("GET_OFFSET", 1);
		GetFilesListResponseBody config = null;
		Files files = new Files();
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		req.setHeader(header);
		RequestQuery query = new RequestQuery();
		query.put("folderId", "fax_received_files");
		query.put("num", String.valueOf(getNum));
		query.put("offset", String.valueOf(getOffset));
		query.put("sort", "createDateTime");
		query.put("order", "down");
		req.setQuery(query);
		ParamSet results = command.getResults();
		try {
			Response<GetFilesListResponseBody> res = files.getFilesList(req);
			config = res.getBody();
			// RESULT is set true once a response arrives, but the null check below turns it back
			// to false when there is no body.
			results.putBoolean("RESULT", true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		if (config == null) {
			results.putBoolean("RESULT", false);
		} else {
			config.getAcquiredNum();
			FileListArray fileListArray = config.getFileList();
			results.put("FILE_LIST", fileListArray);
		}
	}
	
	/**
	 * Fetches a file's list-type thumbnail, decodes it and applies any rotation; a canceled
	 * command returns without writing any result.
	 */
	void getImage(SmartAppCommand command) {
		Logger.i(TAG, "getImage");
		if (command.isCanceled()) {
			return;
		}
		
		ParamSet params = command.getParams();
		String fileId = params.getString("FILE_ID", "");
		Files files = new Files();
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		request.setHeader(header);
		RequestQuery query = new RequestQuery();
		query.put("type", "list");
		request.setQuery(query);
		BinaryResponseBody body = null;
		Response<BinaryResponseBody> res = null;
		ParamSet results = command.getResults();
		// RESULT is false from the start, so each early return below leaves a failure in the
		// results.
		results.putBoolean("RESULT", false);
		try {
			res = files.getThumbnail(request, fileId);
			body = res.getBody();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (res == null || body == null) {
			return;
		}
		
		Logger.i(TAG, "getImage response");
		
		int rotate = 0;
		// The X-Rotate response header gives the rotation in degrees for Matrix.postRotate; no
		// header means 0 and no rotation.
		String strRotate = (String) res.getAllHeaders().get("X-Rotate");
		if (strRotate != null) {
			rotate = Integer.parseInt(strRotate);
		}
		
		Bitmap bitmap = makeBitmap(body, rotate);
		
		if (bitmap != null) {
			results.putBoolean("RESULT", true);
			results.put("BITMAP", bitmap);
		}
	}

	/**
	 * Decodes the thumbnail in two passes, first reading only its size and then decoding with a
	 * sample size that keeps the pixel count under the limit; returns null when the body has no
	 * stream.
	 */
	Bitmap makeBitmap(BinaryResponseBody body, int rotate) {
		InputStream input = body.getInputStream();
		if (input != null) {
			System.out.println("FreeMemory:" + Runtime.getRuntime().freeMemory());
			Options opt = new Options();
			opt.inPurgeable = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
			// returns no bitmap.
			opt.inJustDecodeBounds = true;

			// Bitmapの縦横を取得する
			BitmapFactory.decodeStream(input, null, opt);

			int wBmp = opt.outWidth;
			int hBmp = opt.outHeight;

			int sampleSize = 1;
			PreviewImageInfo image_info = new PreviewImageInfo();
			// 画素数が上限に収まるまで縮小率を上げる(回転する場合は上限を半分にする)
			while ((wBmp * hBmp) > ((2174960 * sampleSize * sampleSize) / ((rotate != 0) ? 2 : 1))) {
				sampleSize++;
			}

			// 必要なサイズのBitmapを取得する
			opt.inSampleSize = sampleSize;
			image_info.scale = sampleSize;
			opt.inJustDecodeBounds = false;

			// The second pass decodes a stream taken from the body again, because the first pass
			// has already read the first stream.
			Bitmap bmp = BitmapFactory.decodeStream(body.getInputStream(), null, opt);

			Matrix matrix = new Matrix();
			// Rotation makes a new bitmap and recycles the unrotated one, so only the returned
			// bitmap stays usable.
			if (rotate != 0 && bmp != null) {
				matrix.postRotate(rotate);
				Bitmap bmpRotate = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				bmp.recycle();
				image_info.bitmapPreview = bmpRotate;
			} else {
				image_info.bitmapPreview = bmp;
			}
			
			return image_info.bitmapPreview;
		}
		return null;
	}
	
	/**
	 * Deletes a received file by FILE_ID and FILE_KEY through the storage API, then drops it from
	 * the application's cached file list.
	 */
	void deleteRestoredReceptionFileList(SmartAppCommand command) {
		Logger.d(TAG, "deleteRestoredReceptionFileList");
		ParamSet params = command.getParams();
		String fileId = params.getString("FILE_ID", "");
		String fileKey = params.getString("FILE_KEY", "");
		
		Files files = new Files();
		RequestQuery query = new RequestQuery();
		query.put("fileKey", fileKey);
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		request.setHeader(header);
		request.setQuery(query);
		
		ParamSet results = command.getResults();
		// Starts as failure and becomes true only after deleteFiles returns without an exception.
		results.putBoolean("RESULT", false);
		try {
			files.deleteFiles(request, fileId);
			results.putBoolean("RESULT", true);
			// このアプリがキャッシュしている受信FAXファイルの選択リストのデータを更新する
			StoredReceptionCommonData mStoredReceptionCommonData = ((SmartFaxApplication) mService.getApplication())
					.getStoredReceptionCommonData();
			// The cache is updated only after the delete succeeds; if this update throws, RESULT
			// has already been set true.
			mStoredReceptionCommonData.removeItem(fileId);
			Logger.d(TAG, "fileId=" + fileId + " is deleted from map/list/selectedList");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the user-action message and status to the fax service and returns its boolean as
	 * RESULT.
	 */
	void notifyUserAction(SmartAppCommand command) {
		ParamSet params = command.getParams();
		String userActionMessage = params.getString("USER_ACTION_MESSAGE", null);
		String userActionStatus = params.getString("USER_ACTION", null);
		boolean isSuccess = mFaxService.notifyUserAction(userActionMessage, userActionStatus);
		ParamSet result = command.getResults();
		result.putBoolean("RESULT", isSuccess);
	}

	/**
	 * Asks the fax service whether stored-document user access is available, records the answer in
	 * the auth holder, and then notifies listeners on every path.
	 */
	void validateStoredDocUserRistrictAccess(SmartAppCommand command) throws CommandContinueException {
		Logger.d(TAG, "ValidateStoredDocUserRistrictAccess()");
		String entryId;
		String userId;
		boolean hasAuth;
		// With no logged-in user entry, an empty entry ID is sent, which the checks below turn
		// into hasAuth false.
		if (mService.getAuthSettingDataHolder().getLoginUserEntry() == null) {
			// エントリーIDは認証なし扱いになるように空文字を指定する
			entryId = "";
			Logger.d(TAG, "ValidateStoredDocUserRistrictAccess() not auth-setting");
		} else {
			entryId = mService.getAuthSettingDataHolder().getLoginUserEntry().getEntryId();
			Logger.d(TAG, "ValidateStoredDocUserRistrictAccess() auth-setting");
		}
		userId = mService.getAuthSettingDataHolder().getUserCode();
		// ログインユーザーID（entryId）の有無で認証の有無が変わる
		// API呼び出しには認証の有無を渡す必要がある
		if (entryId == null) {
			hasAuth = false;
		} else {
			hasAuth = ! entryId.isEmpty();
		}
		
		ParamSet result = command.getResults();
		
		ValidateStoredDocUserRistrictAccessResponseBody body = mFaxService.validateStoredDocUserRistrictAccess(entryId, userId, hasAuth);
		
		// 認証状態の変更を保持
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		
		if (body != null) {
			String result_value = body.getValidateStoredDocUserRistrictAccessResult();
			// Only the exact value "on" grants access; any other value, including null, is treated
			// as no access while RESULT stays true.
			if (result_value != null && result_value.equals("on")) {
				Logger.d(TAG, "response success(ristrict access available)");
				result.putBoolean("STORED_DOC_USER_ACCESS", true);
				authSettingDataHolder.setStoredDocUserAccess(true);
				
			} else {
				Logger.e(TAG, "unexpected response body");
				result.putBoolean("STORED_DOC_USER_ACCESS", false);
				authSettingDataHolder.setStoredDocUserAccess(false);
			}
			result.putBoolean("RESULT", true);
			
		} else {
			Logger.d(TAG, "response fail(ristrict access unavailable)");
			result.putBoolean("STORED_DOC_USER_ACCESS", false);
			result.putBoolean("RESULT", false);
			authSettingDataHolder.setStoredDocUserAccess(false);
		}
		// Sent after success and failure alike, so listeners can re-read the access flag from the
		// auth holder.
		mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS, null);
	}

	/**
	 * 受信FAX文書制限アクセス制御にてロック・ロック解除処理を行う
	 * @param command コマンド
	 * @param isAll ロック全一括かどうか
	 * @param kind uriパラメータで使用する("lock" or "unlock")
	 */
	void controlStoredDocFileAccess(SmartAppCommand command, String kind, boolean isAll) {
		// Builds the exclusion request from either all selected cached files (isAll) or the single
		// file named by STORED_DOC_USER_OPERATED_FILE_ID.
		Logger.d(TAG, "ControlStoredDocFileAccess()");

		PostFilesExclusionRequestBody reqBody = new PostFilesExclusionRequestBody();
		ParamSet params = command.getParams();
		ControlFileListInfoArray fileListArray = reqBody.getControlFileList();
		ControlFileListInfo info = new ControlFileListInfo();
		PostFilesExclusionResponseBody body = null;
		
		// 対象ファイルのidやkeyの指定をAPIリクエストのボディに設定する
		Logger.i(TAG, "isAll=" + isAll);
		StoredReceptionCommonData mStoredReceptionCommonData = 
				((SmartFaxApplication) mService.getApplication()).getStoredReceptionCommonData();
		// In bulk mode, the file IDs and keys come from the cached selection, not from the command
		// params.
		if (isAll) {
			List<StoredReceptionFileListData> mStoredReceptionFileList = 
								mStoredReceptionCommonData.getSelectedItems();
			for (int index = 0; index < mStoredReceptionFileList.size(); index++) {
				info = new ControlFileListInfo();
				info.setFileId(mStoredReceptionFileList.get(index).getFileId());
				info.setFileKey(mStoredReceptionFileList.get(index).getFileKey());
				Logger.d(TAG, "selected fileId=" + mStoredReceptionFileList.get(index).getFileId());
				Logger.d(TAG, "selected fileKey=" + mStoredReceptionFileList.get(index).getFileKey());
				fileListArray.add(info);
			}
		} else {
			String fileId = params.getString("STORED_DOC_USER_OPERATED_FILE_ID", null);
			if (fileId == null) {
				Logger.d(TAG, "fileId is null");
			}
			String fileKey = null;
			List<StoredReceptionFileListData> listItems = mStoredReceptionCommonData.getStoredReceptionFileList();
			// The loop does not stop at a match, so if the same file ID appears more than once,
			// the key of the last match is used.
			for (int index = 0; index < listItems.size(); index++) {
				if (listItems.get(index).getFileId().equals(fileId)) {
					Logger.d(TAG, "lock or unlock target file found");
					fileKey = listItems.get(index).getFileKey();
				}
			}
			// 対象ファイルが見つからない場合は空文字を指定する
			if (fileKey == null) {
				fileKey = "";
			}
			Logger.d(TAG, "request fileId=" + fileId);
			Logger.d(TAG, "request fileKey=" + fileKey);
			info.setFileId(fileId);
			info.setFileKey(fileKey);
			fileListArray.add(info);
		}
		
		// Only bulk mode with nothing selected can reach here; it returns without writing any
		// result.
		if (fileListArray.size() == 0) {
			Logger.d(TAG, "lock or unlock target item is none");
			return;
		}
		
		AuthSettingDataHolder authSettingDataHolder = mService.getAuthSettingDataHolder();
		body = FunctionMessageDispatcher.getInstance().
				operateStoredReceptionFileList(reqBody, authSettingDataHolder.getUserCode(), kind);
		
		ParamSet result = command.getResults();
		// A null response from the dispatcher is reported as RESULT false, and the cache is left
		// unchanged.
		if (body != null) {
			result.putBoolean("RESULT", true);
			
		} else {
			result.putBoolean("RESULT", false);
			return;
		}
		
		// 受信FAX文書制限アクセス制御のロックのレスポンスのボディから取得したfileIdとfileKeyを用いて
		// StoredReceptionFileListDataのfileIdとfileKeyの値を更新する
		
		// ロック全一括処理の場合は、このアプリではこれ以後なにもしない。
		if (isAll) {
			return;
		}
		
		// 一件ロックまたはアンロック処理の場合は、レスポンスボディからfileIdと更新されたfileKeyを受け取る
		if (body.getFileList() == null || body.getFileList().get(0) == null) {
			return;
		}
		String fileId = body.getFileList().get(0).getFileId();
		String fileKey = body.getFileList().get(0).getFileKey();
		Logger.d(TAG, "response fileId=" + fileId);
		Logger.d(TAG, "response fileKey=" + fileKey);
		List<StoredReceptionFileListData> listItems = mStoredReceptionCommonData.getStoredReceptionFileList();
		// Stores the new key on the matching cached item so the next lock or unlock for that file
		// sends the current key.
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).getFileId().equals(fileId)) {
				Logger.d(TAG, "lock or unlock target file found");
				listItems.get(i).setFileKey(fileKey);
				return;
			}
		}
	}

	/**
	 * Counts as connected when the app exists and its state is APPSTATE or UNKNOWN; used by DENIAL
	 * to decide whether an app-start command opens ACCEPT.
	 */
	boolean isConnected() {
		SmartApp app = mService.getApp();
		boolean connected = app != null
				&& (app.getAppState() == AppState.APPSTATE || app.getAppState() == AppState.UNKNOWN);
		return connected;
	}

	/**
	 * The state transition runs before dispatch, so a command that is in both sets would already
	 * see the new state.
	 */
	@Override
	public void executeCommand(SmartAppCommand command) throws CommandControlException {
		// Commandに応じてイベント実行
		if (USING_COMMAND.contains(command.getCommand())) {
			procEvent(command.getCommand(), command);
		}

		// Commandの実施判断・実行
		if (ACCEPT_COMMAND.contains(command.getCommand())) {
			mAcceptState.executeCommand(this, command);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (USING_EVENT.contains(event)) {
			try {
				procEvent(event, param);
			} catch (CommandControlException e) {
				e.printStackTrace();
			}
		}
	}

	// イベントを内部的な状態遷移へ反映
	private void procEvent(GenericId event, Object param) throws CommandControlException {
		// Whatever state procStateEvent returns replaces the current one.
		mAcceptState = (AcceptState) StateUtils.procStateEvent(this, mAcceptState, event, param);
	}

	/**
	 * Requests the address-book capability with the fax application headers; request failures are
	 * caught here and come back as a null body.
	 */
	private GetCapabilityResponseBody getAddressbookcapability() throws IOException, InvalidResponseException {
		Request request = new Request();
		Response<GetCapabilityResponseBody> response = null;

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		request.setHeader(header);

		try {
			response = mAddressbook.getCapability(request);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			Logger.e(TAG, e.getMessage() + ":" + e.getBody().toString());
		}
		GetCapabilityResponseBody body = null;
		if (response != null) {
			body = response.getBody();
		}
		return body;
	}

	/**
	 * Sets the destination holder's phonetic-name flag from the address-book capability; a missing
	 * capability, missing functions or a null flag all give false. It writes nothing to the
	 * command results.
	 */
	private void getConfigurationinfo() {
		GetCapabilityResponseBody capability = null;
		try {
			capability = getAddressbookcapability();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		FaxDestinationSettingDataHolder destinationSettingDataHolder = mService.getDestinationSettingHolder();

		if (capability != null) {
			if (capability.getfunctions() != null) {
				Boolean phoneTicname = capability.getfunctions().getPhoneticName();
				if (phoneTicname!= null) {
					destinationSettingDataHolder.setConfigurationinfo(phoneTicname);
				} else {
					destinationSettingDataHolder.setConfigurationinfo(false);
				}
			} else {
				destinationSettingDataHolder.setConfigurationinfo(false);
			}
		} else {
			destinationSettingDataHolder.setConfigurationinfo(false);
		}
	}

	/**
	 * 状態
	 *
	 */
	static enum AcceptState implements StateBase<SmartFaxFunction, CommandControlException> {
		/** DENIAL **/
		DENIAL() {
			// In DENIAL, app-start and service-boot requests open ACCEPT only while connected, but
			// an app-state change opens it without that check.
			@Override
			public StateBase<SmartFaxFunction, CommandControlException> getNextState(SmartFaxFunction module,
					GenericId event, Object param) throws CommandControlException {
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					if (module.isConnected()) {
						return ACCEPT; // 受付
					}
				} else if (event == SmartAppCmdId.REQUEST_SERVICE_BOOT) {
					if (module.isConnected()) {
						return ACCEPT; // 受付
					}
				} else if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					return ACCEPT;
				}

				return null;
			}

			// Rejects all commands with RESULT false except the stored-document access check,
			// which still runs; afterwards RESULT is forced true, overwriting any false the
			// handler wrote.
			@Override
			public void executeCommand(SmartFaxFunction m, SmartAppCommand command) throws CommandControlException {
				ParamSet results = command.getResults();
				results.putBoolean("RESULT", false);
				if (command.getCommand() == SmartFaxCmdId.REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS) {
					m.validateStoredDocUserRistrictAccess(command);
					results.putBoolean("RESULT", true);
				}
			}
		},

		/** ACCEPT **/
		ACCEPT() {
			// ACCEPT leaves only on disconnect; every other event keeps the current state.
			@Override
			public StateBase<SmartFaxFunction, CommandControlException> getNextState(SmartFaxFunction module,
					GenericId event, Object param) throws CommandControlException {
				if (event == SmartAppEventId.EVENT_DISCONNECTED) {
					return DENIAL;
				}
				return null;
			}

			// Routes each accepted command ID to its handler; an ID with no branch here does
			// nothing and writes no result.
			@Override
			public void executeCommand(SmartFaxFunction m, SmartAppCommand command) throws CommandControlException {
				if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_RECENT_DESTINATIONS) {
					m.getRecentDestinations(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_FCODE_PERSONAL_BOX) {
					m.getFcodePersonalBox(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_CHECK_PRINT_MEMORY_LOCK_ID) {
					m.checkPrintMemoryLockId(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_CHECK_EXIST_PRINT_MEMORY_LOCK_FILE) {
					m.checkExistPrintMemoryLockFile(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_CHECK_FCODE_PERSONAL_BOX_PASSWORD) {
					m.checkFcodePersonalBoxPassword(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_SEND_RESULT_LOG) {
					m.getSendResultLog(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_RECEIVE_RESULT_LOG) {
					m.getReceiveResultLog(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_SET_FAX_CONFIGURATION) {
					m.setFaxConfiguration(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_FAX_CONFIGURATION) {
					m.getFaxConfiguration(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_VALIDATE_SEND_RESULT_CERTIFICATION) {
					m.validateSendResultCertification(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_UPDATE_RESTORED_RECEPTION_FILE_LIST) {
					m.updateRestoredReceptionFileList(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_IMAGE) {
					m.getImage(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_DELETE_RESTORED_RECEPTION_FILE) {
					m.deleteRestoredReceptionFileList(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION) {
					m.notifyUserAction(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS) {
					m.validateStoredDocUserRistrictAccess(command);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_FILE_LOCK_STORED_DOC) {
					m.controlStoredDocFileAccess(command, CONTROL_STORED_DOC_FILE_LOCK, false);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC) {
					m.controlStoredDocFileAccess(command, CONTROL_STORED_DOC_FILE_UNLOCK, false);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC_MULTIPLE) {
					m.controlStoredDocFileAccess(command, CONTROL_STORED_DOC_FILE_UNLOCK, true);
				} else if (command.getCommand() == SmartFaxCmdId.REQUEST_GET_FUNCTIONS_INFO) {
					m.getConfigurationinfo();
				}
			}
		};

		/**
		 * Default for both states, each of which overrides it; returning null means no transition
		 * is requested.
		 */
		@Override
		public StateBase<SmartFaxFunction, CommandControlException> getNextState(SmartFaxFunction module,
				GenericId event, Object param) throws CommandControlException {
			return null;
		}

		/**
		 * Neither state needs entry or exit work, so switching states only replaces mAcceptState.
		 */
		@Override
		public void entry(SmartFaxFunction module, Object param) throws CommandControlException {
		}

		@Override
		public void exit(SmartFaxFunction module, Object param) throws CommandControlException {
		}

		/**
		 * Base dispatch that does nothing; both constants override it with their own command
		 * handling.
		 */
		public void executeCommand(SmartFaxFunction m, SmartAppCommand command) throws CommandControlException {
		}
	}
}
