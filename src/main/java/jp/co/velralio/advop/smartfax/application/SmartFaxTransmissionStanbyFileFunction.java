/*
 * Runs the fax standby-file commands (list, send time, send, delete, address list and edits, lock,
 * unlock, validate) against the fax service and writes each outcome into the command's result
 * params. A two-state machine in AcceptState decides whether commands run: DENIAL rejects them,
 * and ACCEPT passes them to dispatchCommandProcess. App start, app-state-change and disconnect
 * events move the machine between the two states. Locking a file stores its lock id and a renewal
 * runnable under the file number, and later commands for that file pass the stored lock id to the
 * service. Send, delete, unlock, and deleting an address that leaves zero addresses stop the
 * renewal and clear those entries.
 */
package jp.co.velralio.advop.smartfax.application;

import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId.ErrorReason;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId.StandbyFileOperation;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateLockOfStandbyFileResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateStandbyFileAddressRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.DeleteStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateStandbyFileAddressIdRequestBody;

public class SmartFaxTransmissionStanbyFileFunction implements SmartAppFunction {

	/**
	 * Result-param key set to true when an InvalidResponseException that is not a fax link error
	 * carries HTTP status 500.
	 */
	public static final String IS_INTERNAL_ERROR = "IS_INTERNAL_ERROR";

	private static final String TAG = "AP:FxTxStbyFileFunc";
    /**
     * Key looked for in a FaxResponseException's errors map on a 503 response to report
     * SYSTEM_BUSY_ERROR.
     */
    private static final String MESSAGE_ID_SYSTEM_BUSY = "error.system_busy";

    /**
     * Commands fed to the state machine through procEvent instead of being dispatched;
     * REQUEST_APPSTART can move DENIAL to ACCEPT.
     */
    static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_APPSTART);
        }
    };

    /**
     * Events that onReceiveEvent forwards to the state machine; any other event is ignored.
     */
    static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_DISCONNECTED);
        }
    };


    /**
     * Commands handed to the current AcceptState: DENIAL answers them with INTERNAL_ERROR, and
     * ACCEPT runs them through dispatchCommandProcess.
     */
    static Set<GenericId> ACCEPT_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_LIST);
            add(SmartFaxCmdId.REQUEST_SET_TX_SEND_TIME_OF_STANBY_FILE);
            add(SmartFaxCmdId.REQUEST_SEND_TX_STANBY_FILE);
            add(SmartFaxCmdId.REQUEST_DELETE_TX_STANBY_FILE);
            add(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_ADDRESS_LIST);
            add(SmartFaxCmdId.REQUEST_GET_TX_STANBY_FILE_ADDRESS_LIST);
            add(SmartFaxCmdId.REQUEST_ADD_TX_STANBY_FILE_ADDRESS);
            add(SmartFaxCmdId.REQUEST_EDIT_TX_STANBY_FILE_ADDRESS);
            add(SmartFaxCmdId.REQUEST_DELETE_TX_STANBY_FILE_ADDRESS);
            add(SmartFaxCmdId.REQUEST_LOCK_TX_STANBY_FILE);
            add(SmartFaxCmdId.REQUEST_UNLOCK_TX_STANBY_FILE);
            add(SmartFaxCmdId.REQUEST_VALIDATE_STANBYFILE);
        }
    };


	private final SmartFaxService mService;
	private final SmartFaxApplication mApp;
	/**
	 * Starts as DENIAL and is replaced only by procEvent.
	 */
	private SmartFaxTransmissionStanbyFileFunction.AcceptState mAcceptState;
	private final TransmissionStanbyFileData mStanbyFileData;
	private final TransmissionStanbyFileAddressData mStanbyFileAddrData;
	private final FaxService mFaxService;
	/**
	 * Lock id per file number, written by startLock and removed by endLock together with the
	 * matching mRestartLockThreadMap entry.
	 */
	private final Map<String, String> mLockIdMap;
	private final Map<String, RestartLockThread> mRestartLockThreadMap;
	/**
	 * Each held lock keeps one pool thread busy in its renewal loop until endLock stops it.
	 */
	private final ExecutorService mCachedThreadPool;

	// Periodically renews the lock on a standby file until stopped.
	private class RestartLockThread implements Runnable {

		/**
		 * (5 * 60 - 10) * 1000 = 290000 ms, which is 10 seconds shorter than UNLOCK_INTERVAL's
		 * 300000 ms.
		 */
		private static final int RESTART_INTERVAL = (5 * 60 - 10) * 1000;
		private static final int UNLOCK_INTERVAL = 5 * 60 * 1000;
		private final String mFileNumber;
		private final String mLockId;
		private final String mUserCode;
		/**
		 * Written by requestStop and read by run, both while holding this runnable's monitor.
		 */
		private boolean mIsStopped;

		private RestartLockThread(String fileNumber, String lockId, String userCode) {
			this.mFileNumber = fileNumber;
			this.mLockId = lockId;
			this.mUserCode = userCode;
			this.mIsStopped = false;

		}

		/**
		 * Because run holds the monitor except while waiting, this blocks until any renewal in
		 * progress returns, then wakes the wait so the loop exits without another renewal.
		 */
		private synchronized void requestStop() {
			this.mIsStopped = true;
			this.notifyAll();
		}

		/**
		 * Renews the lock, then waits up to RESTART_INTERVAL or until notified, and repeats until
		 * the stop flag is set; wait releases the monitor, which is what lets requestStop get in.
		 */
		public synchronized void run() {
			while (!this.mIsStopped) {
				try {
					SmartFaxTransmissionStanbyFileFunction.this.mFaxService
							.lockRestartStandbyFile(this.mFileNumber, this.mLockId, this.mUserCode);
				} catch (IOException e) {
				    Logger.e(TAG, e.getMessage());
					return;
				} catch (InvalidResponseException e) {
				    Logger.e(TAG, e.getMessage());
					return;
				}

				try {
					// An early return from wait, including a spurious wakeup, only re-checks the
					// flag and renews sooner.
					this.wait(RESTART_INTERVAL);
				} catch (InterruptedException e) {
				    Logger.e(TAG, e.getMessage());
					// An interrupt becomes an InternalError thrown on the pool thread.
					throw new InternalError();
				}
			}

		}
	}

	/**
	 * Both arguments are required; a null throws IllegalArgumentException. The application must be
	 * a SmartFaxApplication, since the data holders come from it.
	 */
	public SmartFaxTransmissionStanbyFileFunction(SmartFaxService service, FaxService faxService) {
		this.mAcceptState = AcceptState.DENIAL;
		if (service != null && faxService != null) {
			this.mService = service;
			this.mFaxService = faxService;
			this.mApp = (SmartFaxApplication) this.mService.getApplication();
			this.mStanbyFileData = this.mApp.getTransmissionStanbyFileData();
			this.mStanbyFileAddrData = this.mApp.getTransmissionStanbyFileAddressData();
			this.mLockIdMap = new HashMap<String, String>();
			this.mRestartLockThreadMap = new HashMap<String, RestartLockThread>();
			this.mCachedThreadPool = Executors.newCachedThreadPool();
		} else {
		    Logger.e(TAG, "Argument must be not null");
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Reads FILE_NUMBER and ADDRESS_ID, looks up any lock id and renewer held for the file, and
	 * runs the service call for the command. RESULT is true only when the switch completes.
	 * FaxException, IOException and InvalidResponseException set RESULT false with an
	 * ERROR_REASON, and other exceptions propagate.
	 */
	private void dispatchCommandProcess(SmartAppCommand command) throws CommandControlException {
		ParamSet resultParam = command.getResults();
		ParamSet req = command.getParams();
		String fileNumber = (String) req.get("FILE_NUMBER");
		String addressId = (String) req.get("ADDRESS_ID");
		String lockId = null;
		RestartLockThread restartLockThread = null;
		// Without FILE_NUMBER, lockId and restartLockThread stay null, so service calls receive a
		// null lock id.
		if (fileNumber != null) {
			lockId = (String) this.mLockIdMap.get(fileNumber);
			restartLockThread = (RestartLockThread) this.mRestartLockThreadMap.get(fileNumber);
		}

		AuthSettingDataHolder authSettingHolder = this.mService.getAuthSettingDataHolder();
		String userCode = authSettingHolder.getUserCode();

		boolean result = false;
		try {
			SmartFaxCmdId commandId = (SmartFaxCmdId) command.getCommand();
			int addressCount;
			switch (commandId) {
				case REQUEST_UPDATE_TX_STANBY_FILE_LIST :
					Boolean includeSendLaterTime = (Boolean) req.get("INCLUDE_SEND_LATER_TIME");
					GetStandbyFileListResponseBody getFileResbody = this.mFaxService
							.getTransmissionStandbyFile(userCode, includeSendLaterTime);
					// The list goes into the shared data holder, not into the result params.
					this.mStanbyFileData.setTransmissionStanbyFileList(getFileResbody);
					break;
				case REQUEST_SET_TX_SEND_TIME_OF_STANBY_FILE :
					String sendTime = (String) req.get("SEND_TIME");
					this.mFaxService.setSendTimeOfStandbyFile(fileNumber, sendTime, lockId, userCode);
					break;
				case REQUEST_SEND_TX_STANBY_FILE :
					this.mFaxService.sendStandbyFile(fileNumber, lockId, userCode);
					// The lock is released only when the send returned without throwing; after a
					// failure the lock and its renewal stay active.
					if (lockId != null && restartLockThread != null) {
						this.endLock(fileNumber, restartLockThread);
					}
					break;
				case REQUEST_DELETE_TX_STANBY_FILE :
					this.mFaxService.deleteStandbyFile(fileNumber, lockId, userCode);
					if (lockId != null && restartLockThread != null) {
						this.endLock(fileNumber, restartLockThread);
					}
					break;
				case REQUEST_UPDATE_TX_STANBY_FILE_ADDRESS_LIST :
					Integer offset = (Integer) req.get("OFFSET");
					Integer num = (Integer) req.get("NUM");
					GetStandbyFileAddressResponseBody addrResBody = this.mFaxService
							.getTransmissionStandbyFileAddress(fileNumber, userCode, offset, num);
					// Unlike REQUEST_GET_TX_STANBY_FILE_ADDRESS_LIST, this stores the response in
					// the shared data holder.
					this.mStanbyFileAddrData.setTransmissionStanbyFileAddressList(addrResBody);
					break;
				case REQUEST_GET_TX_STANBY_FILE_ADDRESS_LIST :
					this.getTransmissionStanbyFileAddress(command, userCode);
					break;
				case REQUEST_ADD_TX_STANBY_FILE_ADDRESS :
					CreateStandbyFileAddressRequestBody createAddrReqBody = (CreateStandbyFileAddressRequestBody) req.get("ADD_ADDRESS_LIST");
					this.mFaxService.addTransmissionStandbyFileAddress(fileNumber, lockId, createAddrReqBody,
							userCode);
					break;
				case REQUEST_EDIT_TX_STANBY_FILE_ADDRESS :
					UpdateStandbyFileAddressIdRequestBody updateAddrReqBody = (UpdateStandbyFileAddressIdRequestBody) req.get("EDIT_ADDRESS_LIST");
					this.mFaxService.editTransmissionStandbyFileAddress(fileNumber, addressId, lockId,
							updateAddrReqBody, userCode);
					break;
				case REQUEST_DELETE_TX_STANBY_FILE_ADDRESS :
					addressCount = this.deleteTransmissionStandbyFileAddress(fileNumber, addressId, lockId,
							restartLockThread, userCode);
					// The count comes from the delete response; a count of 0 has also ended any
					// held lock.
					resultParam.putInt("ADDRESS_COUNT", addressCount);
					break;
				case REQUEST_LOCK_TX_STANBY_FILE :
					CreateLockOfStandbyFileResponseBody createLockResBody = this.mFaxService.lockStandbyFile(fileNumber, userCode);
					String newLockId = createLockResBody.getLockId();
					// startLock overwrites any earlier map entries for the same file number.
					this.startLock(fileNumber, newLockId, userCode);
					break;
				case REQUEST_UNLOCK_TX_STANBY_FILE :
					// Unlocking without a recorded lock fails with INTERNAL_ERROR and makes no
					// service call.
					if (lockId == null || restartLockThread == null) {
						resultParam.putBoolean("RESULT", false);
						resultParam.put("ERROR_REASON", ErrorReason.INTERNAL_ERROR);
						return;
					}

					// Renewal stops and the maps are cleared before the unlock call, so the local
					// lock state is gone even if the unlock throws.
					this.endLock(fileNumber, restartLockThread);
					this.mFaxService.unlockStandbyFile(fileNumber, lockId, userCode);
					break;
				case REQUEST_VALIDATE_STANBYFILE :
					StandbyFileOperation operation = (StandbyFileOperation) req.get("STANBYFILE_OPERATION");
					this.validateStanbyFile(operation, fileNumber);
					break;
				default :
				    Logger.e(TAG, "Unknown CommandId received");
					// Reached by SmartFaxCmdId values that have no case here.
					throw new CommandControlException();
			}

			result = true;
		} catch (FaxException exp) {
		    Logger.e(TAG, "FaxException: " + exp);
			resultParam.putBoolean("RESULT", false);
			resultParam.put("ERROR_REASON", this.determineErrorReason(exp));
			return;
		} catch (IOException exp) {
		    Logger.e(TAG, exp.getMessage());
			resultParam.putBoolean("RESULT", false);
			resultParam.put("ERROR_REASON", ErrorReason.INTERNAL_ERROR);
			return;
		} catch (InvalidResponseException exp) {
		    Logger.e(TAG, exp.getMessage());

			resultParam.putBoolean("RESULT", false);
            // Fax link errors report FAX_LINK_ERROR and FAX_LINK_ERROR_INFO and return without an
            // ERROR_REASON; a null message id falls back to msg_internal_coop_error_other.
            if (SmartFax.isFaxLinkError(exp)) {
                Pair<String, Map<String, String>> pair = SmartFax.getFaxLinkErrorMessageForSync(exp);
                String errorMessageId = pair.first;
                Map<String, String> errorMsgOptions = pair.second;
                Logger.i(TAG, "FaxLinkErrorMessage: " + errorMessageId);
                Logger.i(TAG, "FaxLinkErrorAdditionalInfo: " + errorMsgOptions);
                if (errorMessageId == null) {
                    errorMessageId = "msg_internal_coop_error_other";
                }
                resultParam.putString("FAX_LINK_ERROR", errorMessageId);
                resultParam.put("FAX_LINK_ERROR_INFO", errorMsgOptions);
                return;
            } else if (exp.getStatusCode() == 500) {
                resultParam.putBoolean(SmartFaxTransmissionStanbyFileFunction.IS_INTERNAL_ERROR, true);
            }
			resultParam.put("ERROR_REASON", this.determineErrorReason(exp));
			return;
		}

		// Only reached after the switch completed, so this always writes true.
		resultParam.putBoolean("RESULT", result);
    }

    /**
     * A canceled command writes nothing here, yet dispatchCommandProcess still reports RESULT true
     * for it. Otherwise the response goes to GET_ADDRESS_LIST in the result params.
     */
    private void getTransmissionStanbyFileAddress(SmartAppCommand command, String userCode) throws IOException, InvalidResponseException {
		if (!command.isCanceled()) {
			ParamSet req = command.getParams();
			ParamSet resultParam = command.getResults();
			String fileNumber = req.getString("FILE_NUMBER", (String) null);
			Integer offset = (Integer) req.get("OFFSET");
			Integer num = (Integer) req.get("NUM");
			GetStandbyFileAddressResponseBody resBody = this.mFaxService.getTransmissionStandbyFileAddress(fileNumber, userCode, offset, num);
			resultParam.put("GET_ADDRESS_LIST", resBody);
		}

	}

	/**
	 * Deletes one address with the held lock id and returns the address count from the response.
	 */
	private int deleteTransmissionStandbyFileAddress(String fileNumber, String addressId, String lockId,
			RestartLockThread restartLockThread, String userCode) throws IOException, InvalidResponseException {
        DeleteStandbyFileAddressResponseBody resBody = this.mFaxService.deleteTransmissionStandbyFileAddress(
                fileNumber, addressId, lockId, userCode);
		int addressCount = resBody.getAddressCount();
		// When no addresses remain and a lock is held, only the local renewal and map entries are
		// cleared; no unlock call is made here.
		if (addressCount == 0 && lockId != null && restartLockThread != null) {
			this.endLock(fileNumber, restartLockThread);
		}

		return addressCount;
	}

	/**
	 * The runnable is submitted before the maps are updated, so its first renewal may already be
	 * running on a pool thread.
	 */
	private void startLock(String fileNumber, String lockId, String userCode) {
		RestartLockThread restartLockThread = new RestartLockThread(fileNumber, lockId, userCode);
		this.mCachedThreadPool.execute(restartLockThread);
		this.mLockIdMap.put(fileNumber, lockId);
		this.mRestartLockThreadMap.put(fileNumber, restartLockThread);
	}

	/**
	 * Must receive the renewer stored for this file number, or the maps are cleared while a
	 * different renewer keeps running.
	 */
	private void endLock(String fileNumber, RestartLockThread restartLockThread) {
		restartLockThread.requestStop();
		this.mLockIdMap.remove(fileNumber);
		this.mRestartLockThreadMap.remove(fileNumber);
	}

	/**
	 * A null or unsupported operation throws IllegalArgumentException, which
	 * dispatchCommandProcess does not catch.
	 */
	private void validateStanbyFile(StandbyFileOperation operation, String fileNumber)
		throws FaxException, IOException, InvalidResponseException {
		if (operation == null) {
			throw new IllegalArgumentException("operation is null.");
		}
		switch (operation) {
			case PRINT :
				this.validateStanbyFilePrint(fileNumber);
				return;
			case SEND_STOP :
				this.validateStanbyFileSendStop(fileNumber);
				return;
			default :
			throw new IllegalArgumentException("Not supported operation: " + operation);
		}
	}

	/**
	 * Builds MANUAL_PRINT job attributes for the standby file and has a FaxJobMessageDispatcher
	 * verify them with the current user code. A null or empty file number leaves standbyDocNum out
	 * of the settings.
	 */
	private void validateStanbyFilePrint(String fileNumber) throws FaxException {
		FaxJobMessageDispatcher faxJob = new FaxJobMessageDispatcher();
		AuthSettingDataHolder authSettingHolder = this.mService.getAuthSettingDataHolder();
		FaxRequestAttributeSet attributes = new HashFaxRequestAttributeSet();
		Map<String, Object> faxSetting = Utils.createElementMap();

		attributes.add(JobMode.MANUAL_PRINT);
		faxSetting.put("manualPrint", ManualPrint.PRINT_TRANSMISSION_STANDBY_FILE.getValue());
		if (!TextUtils.isEmpty(fileNumber)) {
			faxSetting.put("standbyDocNum", fileNumber);
		}
		attributes.add(new FaxSetting(faxSetting));
		faxJob.verifyFaxJob(attributes, authSettingHolder.getUserCode());
	}

	/**
	 * Calls the four-argument deleteStandbyFile with a null lock id and true, ignoring any lock
	 * held for the file.
	 */
	private void validateStanbyFileSendStop(String fileNumber) throws IOException, InvalidResponseException {
		AuthSettingDataHolder authSettingHolder = this.mService.getAuthSettingDataHolder();
		this.mFaxService.deleteStandbyFile(fileNumber, null, authSettingHolder.getUserCode(), true);
	}

    /**
     * Checks run in order and the first match wins: not authorized gives PERMISSION_DENIED, not
     * found gives NOT_FOUND, system busy gives SYSTEM_BUSY_ERROR, and anything else gives
     * INTERNAL_ERROR.
     */
    private ErrorReason determineErrorReason(InvalidResponseException exception) {
        return Utils.isNotAuthorizedError(exception) ? ErrorReason.PERMISSION_DENIED
                : Utils.isNotFoundError(exception) ? ErrorReason.NOT_FOUND
                        : Utils.isSystemBusyError(exception) ? ErrorReason.SYSTEM_BUSY_ERROR
                                : ErrorReason.INTERNAL_ERROR;
    }

    /**
     * Only a FaxResponseException is inspected. Any message detail key equal to
     * MSG_FAX_MPRT_NO_AUTHORITY_FOR_PRINT gives PERMISSION_DENIED, and a 503 whose errors contain
     * error.system_busy gives SYSTEM_BUSY_ERROR.
     */
    private ErrorReason determineErrorReason(FaxException exception) {
        if (exception instanceof FaxResponseException) {
            FaxResponseException re = (FaxResponseException) exception;
            Map<String, Map<String, String>> details = re.getMessageDetails();
            if (details != null) {
                for (String message : details.keySet()) {
                    Logger.d(TAG, "message: " + message);
                    FaxMessageId id = FaxMessageId.fromString(message);
                    if (id == FaxMessageId.MSG_FAX_MPRT_NO_AUTHORITY_FOR_PRINT) {
                        return ErrorReason.PERMISSION_DENIED;
                    }
                }
            }
            int statusCode = re.getStatusCode();
            Map<String, String> errors = re.getErrors();
            if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE && errors != null) {
                if (errors.containsKey(MESSAGE_ID_SYSTEM_BUSY)) {
                    return ErrorReason.SYSTEM_BUSY_ERROR;
                }
            }
        }
        return ErrorReason.INTERNAL_ERROR;
    }

	/**
	 * Counts as connected when the app exists and its state is APPSTATE or UNKNOWN.
	 */
	private boolean isConnected() {
		SmartApp app = this.mService.getApp();
		return app != null
				&& (app.getAppState() == SmartApp.AppState.APPSTATE
						|| app.getAppState() == SmartApp.AppState.UNKNOWN);
	}

	/**
	 * Null throws IllegalArgumentException. REQUEST_APPSTART is only in USING_COMMAND, so it can
	 * change the state but gets no result params from this function.
	 */
	public void executeCommand(SmartAppCommand command) throws CommandControlException {
		if (command == null) {
		    Logger.e(TAG, "Argument must be not null");
			throw new IllegalArgumentException();
		} else {
			if (USING_COMMAND.contains(command.getCommand())) {
				this.procEvent(command.getCommand(), command);
			}

			if (ACCEPT_COMMAND.contains(command.getCommand())) {
				this.mAcceptState.executeCommand(this, command);
			}

		}
	}

	/**
	 * A CommandControlException from the state transition is turned into an InternalError.
	 */
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (event == null) {
		    Logger.e(TAG, "Argument must be not null");
			throw new IllegalArgumentException();
		} else {
			if (USING_EVENT.contains(event)) {
				try {
					this.procEvent(event, param);
				} catch (CommandControlException e) {
				    Logger.e(TAG, e.getMessage());
					throw new InternalError();
				}
			}
		}
	}

	/**
	 * The state returned by StateUtils.procStateEvent becomes the current state.
	 */
	private void procEvent(GenericId event, Object param) throws CommandControlException {
		this.mAcceptState = (SmartFaxTransmissionStanbyFileFunction.AcceptState) StateBase.StateUtils
				.procStateEvent(this, this.mAcceptState, event, param);
	}


	/**
	 * Both constants override getNextState and executeCommand, while entry and exit stay no-ops.
	 */
	enum AcceptState implements StateBase<SmartFaxTransmissionStanbyFileFunction, CommandControlException> {
		DENIAL {
			public StateBase<SmartFaxTransmissionStanbyFileFunction, CommandControlException> getNextState(
					SmartFaxTransmissionStanbyFileFunction module, GenericId event, Object param)
					throws CommandControlException {
				if (module != null && event != null) {
					// REQUEST_APPSTART moves to ACCEPT only when isConnected holds, and
					// EVENT_CHANGE_APPSTATE moves to ACCEPT unconditionally; every other event
					// returns null.
					return event == SmartAppCmdId.REQUEST_APPSTART
							? (module.isConnected() ? ACCEPT : null)
							: (event == SmartAppEventId.EVENT_CHANGE_APPSTATE ? ACCEPT : null);
				} else {
				    Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
			}

			public void executeCommand(SmartFaxTransmissionStanbyFileFunction module, SmartAppCommand command)
					throws CommandControlException {
				if (module != null && command != null) {
					ParamSet resultParam = command.getResults();
					// Commands in DENIAL always fail with INTERNAL_ERROR and reach no service.
					resultParam.putBoolean("RESULT", false);
					resultParam.put("ERROR_REASON", ErrorReason.INTERNAL_ERROR);
				} else {
				    Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
			}
		},
		ACCEPT {
			public StateBase<SmartFaxTransmissionStanbyFileFunction, CommandControlException> getNextState(
					SmartFaxTransmissionStanbyFileFunction module, GenericId event, Object param)
					throws CommandControlException {
				if (module != null && event != null) {
					// Only EVENT_DISCONNECTED leaves ACCEPT, so a locked file's renewal keeps
					// running after the switch to DENIAL.
					return event == SmartAppEventId.EVENT_DISCONNECTED ? DENIAL : null;
				} else {
				    Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
			}

			public void executeCommand(SmartFaxTransmissionStanbyFileFunction module, SmartAppCommand command)
					throws CommandControlException {
				if (module != null && command != null) {
					module.dispatchCommandProcess(command);
				} else {
				    Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
			}
		};

		private AcceptState() {
		}

		public void entry(SmartFaxTransmissionStanbyFileFunction module, Object param)
				throws CommandControlException {
		}

		public void exit(SmartFaxTransmissionStanbyFileFunction module, Object param)
				throws CommandControlException {
		}

		/**
		 * Enum-level default, overridden by both DENIAL and ACCEPT.
		 */
		public StateBase<SmartFaxTransmissionStanbyFileFunction, CommandControlException> getNextState(
				SmartFaxTransmissionStanbyFileFunction module, GenericId event, Object param)
				throws CommandControlException {
			return null;
		}

		public void executeCommand(SmartFaxTransmissionStanbyFileFunction module, SmartAppCommand command)
				throws CommandControlException {
		}
	}
}
