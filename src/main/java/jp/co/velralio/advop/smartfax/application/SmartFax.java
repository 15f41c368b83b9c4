/*
 * Connects the fax app to the device fax service, runs its startup loading, and keeps the latest
 * fax service attributes for the UI. connect registers an attribute listener. load or reload then
 * fetch fax, property and address book startup data, set up the configuration, job setting and
 * telephone line holders, and deliver an initial attribute update. Each attribute update, whether
 * from the listener or built during loading, replaces the held set under mMutex, recomputes the
 * auto-alert and system-error flags, and queues a NOTIFY_CHANGE_APPSTATE command. Confirmation and
 * timer events switch two filter flags that decide which auto-alert status details
 * getServiceAttributeSet hides.
 */
package jp.co.velralio.advop.smartfax.application;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandPreContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState.ERROR_CODE;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStartUpAddResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;

public class SmartFax extends SmartApp {
	private static final String TAG = "SF:AP:SmartFax";

	/**
	 * Counts null or 503 fax startup responses in getRetryFaxStartupInfo. It is kept in the
	 * command's params, so the next attempt of the same command reads the count back.
	 */
	private static final String LOCAL_PARAM_RETRY = SmartFax.class.getSimpleName() + ".RETRY";
	/**
	 * Counts link error retries, kept in the command's params; load and reload both read and write
	 * it.
	 */
	private static final String LOCAL_PARAM_RETRY_LINKERROR = SmartFax.class.getSimpleName() + ".RETRY_LINKERROR";
	/**
	 * With 1, a retryable link error is retried once: the first failure raises the count from 0 to
	 * 1 and continues the command; the second failure finds 1 < 1 false and records the error.
	 */
	private static final int MAX_COUNT_LINK_ERROR = 1;
	/**
	 * Set in the command's params at the end of a successful reload, so a later run of that
	 * command reports LOADED without fetching again.
	 */
	private static final String LOCAL_PARAM_LOADED = SmartFax.class.getSimpleName() + ".LOADED";

	/**
	 * Link error messages that isLinkNotuseMessage treats as final: when one is found, the startup
	 * fetch records the error at once and skips the one link error retry.
	 */
	private static final Set<String> FAX_LINK_ERRORS = new HashSet<String>(){{
		add("msg_fax_coop_notuse_hdderr");
		add("msg_fax_coop_notuse_network");
		add("msg_fax_coop_notuse_external");
		add("msg_fax_coop_notuse_usercode");
		add("msg_fax_coop_notuse_unknown");
	}};
	/**
	 * Link error messages that getFaxLinkErrorMessage also recognises and returns, but that still
	 * get the one link error retry before being recorded.
	 */
	private static final Set<String> FAX_LINK_OTHER_ERRORS = new HashSet<String>(){{
		add("msg_fax_coop_error_connect");
		add("msg_fax_coop_error_cert");
		add("msg_fax_coop_error_transfer");
		add("msg_fax_coop_error_compo");
		add("msg_fax_coop_error_busy");
	}};

	/**
	 * Status detail messages that filterAutoAlertMsg hides while mAutoAlertMsgFilter is set,
	 * unless the detail's additional info has display "immediately". Such a non-immediate detail
	 * also sets mHasAutoAlertMsg.
	 */
	public static final Set<FaxMessageId> AUTO_ALERT_MSG = new HashSet<FaxMessageId>() {{
		add(FaxMessageId.MSG_FAX_NETWORK_ERROR);
		add(FaxMessageId.MSG_FAX_NOPAPER_NORM);
		add(FaxMessageId.MSG_FAX_NOPAPER_UNKNOWN);
		add(FaxMessageId.MSG_FAX_NOPAPER_BYPASS);
		add(FaxMessageId.MSG_FAX_NOPAPER_BYPASS_SELECT);		
		add(FaxMessageId.MSG_FAX_EXTRAY_FULL);
		add(FaxMessageId.MSG_FAX_TONER_END);
		add(FaxMessageId.MSG_FAX_TONER_END_ENTRY);
		add(FaxMessageId.MSG_FAX_FDTRAY_ERROR);
		add(FaxMessageId.MSG_FAX_EXTRAY_INVALID);
		add(FaxMessageId.MSG_FAX_CANNOT_FEED_PATH);
		add(FaxMessageId.MSG_FAX_NOT_PRINT_TONER);
		add(FaxMessageId.MSG_FAX_CANNOT_SECURITY_PRINT);
		add(FaxMessageId.MSG_FAX_BYPASS_SIZE_ERROR);
	}};
	/**
	 * Messages that filterAutoAlertMsg hides while mAutoResetAlertMsgFilter is set, whatever their
	 * display value. Any one present sets mHasAutoResetAlertMsg.
	 */
	public static final Set<FaxMessageId> AUTO_RESET_ALERT_MSG = new HashSet<FaxMessageId>() { {
		add(FaxMessageId.MSG_FAX_NOPAPER_TRAY);
	} };

	private final SmartFaxService mService;
	private final FaxService mFaxService;
	private final Addressbook mAddressbook = new Addressbook(new BasicRestContext("https"));
	/**
	 * Latest attribute set, from the listener, reconnect or the update built during loading. It is
	 * null until the first one arrives, and getServiceAttributeSet then returns null. It is read
	 * and replaced only under mMutex.
	 */
	private FaxServiceAttributeSet mServiceAttributeSet;
	/**
	 * Set true when load or reload starts and cleared by every listener attributeUpdate. This
	 * tells the loader whether a live update came in while it was fetching; see the getAndSet in
	 * load.
	 */
	private AtomicBoolean mUpdateAppState = new AtomicBoolean(false);

	/**
	 * Guards mServiceAttributeSet and the flags below. Blocks on it nest, for example
	 * setIsAutoAlerting inside attributeUpdate, which Java allows because monitors are reentrant.
	 */
	private final Object mMutex;
	/**
	 * Computed by setHasAutoAlertMsg from the current details: true when a non-immediate
	 * AUTO_ALERT_MSG detail is present, whether or not it is currently hidden.
	 */
	private boolean mHasAutoAlertMsg;
	private boolean mHasAutoResetAlertMsg;
	/**
	 * When true, filterAutoAlertMsg hides the matching messages. EVENT_CONFIRM_MSG and
	 * notifyStartTimer set both flags; each timer event clears only its own flag.
	 */
	private boolean mAutoAlertMsgFilter;
	private boolean mAutoResetAlertMsgFilter;
	/**
	 * True while some auto-alert message is present with its filter off; setIsAutoAlerting leaves
	 * it unchanged when messages are present but all filtered.
	 */
	private boolean mIsAutoAlerting;
	/**
	 * Written by setHasSystemError. When true, filterAutoAlertMsg keeps the error level attribute
	 * even while it hides auto-alert details.
	 */
	private boolean mHasSystemError;

	// alert check enabler
	private static final List<FaxServiceStateReason> CHANGE_LEGACY_FAX_STATUS_LIST = new ArrayList<FaxServiceStateReason>();
	/**
	 * Print status reasons that, like the fax state reasons in the list above, make
	 * setHasSystemError report a system error.
	 */
	private static final List<FaxServicePrintStatusReason> CHANGE_LEGACY_PRINT_STATUS_LIST = new ArrayList<FaxServicePrintStatusReason>();

	static {
		// set fax status enabler
		CHANGE_LEGACY_FAX_STATUS_LIST.add(FaxServiceStateReason.COVER_OPEN);
		CHANGE_LEGACY_FAX_STATUS_LIST.add(FaxServiceStateReason.MEDIA_JAM);
		CHANGE_LEGACY_FAX_STATUS_LIST.add(FaxServiceStateReason.MODE_SC);

		// set print status enabler
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.COVER_OPEN);
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.MARKER_WASTE_FULL);
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.MEDIA_JAM);
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.OTHER_OUTPUT_ERROR);
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.OUTPUT_AREA_FULL);
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.TONER_EMPTY);
		CHANGE_LEGACY_PRINT_STATUS_LIST.add(FaxServicePrintStatusReason.MODE_SC);
	}

	public SmartFax(SmartFaxService service, FaxService faxService) {
		super(service);
		mService = service;
		mFaxService = faxService;
		// With every flag false, no filtering is applied and no auto alert is reported until the
		// first attribute set arrives.
		mMutex = new Object();
		mHasAutoAlertMsg = false;
		mHasAutoResetAlertMsg = false;
		mAutoAlertMsgFilter = false;
		mAutoResetAlertMsgFilter = false;
		mIsAutoAlerting = false;
		mHasSystemError = false;
	}

	/**
	 * Returns a filtered copy when either filter flag is on. Otherwise it returns the held set
	 * itself, so changing the result changes the held state.
	 */
	public FaxServiceAttributeSet getServiceAttributeSet() {
		return filterAutoAlertMsg();
	}

	/**
	 * Unfiltered view, used where hidden details must still be seen, such as getAdditionalInfo and
	 * CheckStatusManager.
	 */
	public FaxServiceAttributeSet getRawServiceAttributeSet() {
		synchronized (mMutex) {
			return mServiceAttributeSet;
		}
	}

	public boolean isShowAutoAlert() {
		synchronized (mMutex) {
			return mHasAutoAlertMsg;
		}
	}

	public boolean isShowAutoResetAlert() {
		synchronized (mMutex) {
			return mHasAutoResetAlertMsg;
		}
	}

	/**
	 * Registers the attribute listener and maps the reported connect state. A null result and the
	 * NO_ERROR, BUSY and TIMEOUT codes throw CommandPreContinueException. INVALID and every other
	 * code give INVALID_CONNECT. For example, a not-connected BUSY result throws, while an INVALID
	 * one returns INVALID_CONNECT.
	 */
	@Override
	protected AppState connect() throws CommandControlException {
		Logger.i(TAG, "connect()");

		AsyncConnectState resultCode = mFaxService.addFaxServiceAttributeListener(mFaxServiceListener, false);
		if (resultCode == null) {
			throw new CommandPreContinueException();
		}
		Logger.d(TAG, "connect() : " + resultCode.getState() + "," + resultCode.getErrorCode());
		AppState state;
		if (resultCode.getState() != AsyncConnectState.STATE.CONNECTED) {
			switch (resultCode.getErrorCode()) {
				case NO_ERROR:
					throw new CommandPreContinueException();
				case BUSY:
					throw new CommandPreContinueException();
				case TIMEOUT:
					throw new CommandPreContinueException();
				case INVALID:
					Logger.d(TAG, "connect state: " + AppState.INVALID_CONNECT);
					state = AppState.INVALID_CONNECT;
					break;
				default:
					Logger.d(TAG, "connect state: " + AppState.INVALID_CONNECT);
					state = AppState.INVALID_CONNECT;
					break;
			}
		} else {
			// Connected, but the state stays UNKNOWN because no attributes are held yet; reconnect
			// or the listener supplies them.
			Logger.d(TAG, "connect state: " + AppState.UNKNOWN);
			state = AppState.UNKNOWN;
		}
		return state;
	}

	/**
	 * Pulls the current attributes from the service, stores them and recomputes all flags in one
	 * locked step, so readers never see a new set alongside old flags.
	 */
	@Override
	protected AppState reconnect() throws CommandControlException {
		Logger.i(TAG, "reconnect()");
		FaxServiceAttributeSet attributes = mFaxService.getAttributes();
		synchronized (mMutex) {
			mServiceAttributeSet = attributes;
			setHasAutoAlertMsg(attributes);
			setHasSystemError(attributes);
			setIsAutoAlerting();
		}
		// An empty set means the service reported nothing yet, so the state stays UNKNOWN.
		return 0 < attributes.size() ? AppState.APPSTATE : AppState.UNKNOWN;
	}

	/**
	 * Runs getFaxStartupInfo off the calling thread so load can fetch address book and property
	 * data at the same time. doInBackground cannot throw checked exceptions, so a
	 * CommandControlException is kept and rethrown by getResult. Any other exception is only
	 * logged and leaves the result null.
	 */
	private class GetFaxStartUpInfoTask
			extends AsyncTask<Void, Void, jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody> {
		private SmartAppCommand command = null;
		private CommandControlException exception = null;

		public GetFaxStartUpInfoTask(SmartAppCommand comm) {
			super();
			command = comm;
		}

		@Override
		protected jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody doInBackground(Void... params) {
			jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody faxInfo = null;
			try {
				faxInfo = getFaxStartupInfo(command);

				// Copies only the non-null restriction fields into a fresh AuthRestriction.
				// APPAUTH_RESULT is written only when the response carries a restriction at all.
				ParamSet param = new ParamSet();
				AuthRestriction auth = new AuthRestriction();
				if (faxInfo != null && faxInfo.getAuthRestriction() != null) {
					List<String> panelId = faxInfo.getAuthRestriction().getRestrictionPanelId();
					if (panelId != null) {
						Logger.v(TAG, "restrictionPanelId: " + panelId.toString());
						auth.setRestrictionPanelId(panelId);
					}

					Boolean permission = faxInfo.getAuthRestriction().getLoginPermission();
					if (permission != null) {
						Logger.v(TAG, "loginPermission: " + permission);
						auth.setLoginPermission(permission);
					}

					String reason = faxInfo.getAuthRestriction().getLoginErrorReason();
					if (reason != null) {
						Logger.v(TAG, "loginErrorReason: " + reason);
						auth.setLoginErrorReason(reason);
					}

					Boolean authDevicedisp = faxInfo.getAuthRestriction().getAuthDeviceDispInfo();
					if (authDevicedisp != null) {
						Logger.v(TAG, "authDevicedisp: " + authDevicedisp);
						auth.setAuthDeviceDispInfo(authDevicedisp);
					}

					param.put("FAX_AUTH_RESTRICTION", auth);
					command.getResults().putParamSet("APPAUTH_RESULT", param);
				}

				// The same param instance used for APPAUTH_RESULT also receives KEY_TELLINE here.
				if (faxInfo != null && faxInfo.getTelLine() != null) {
					param.put("KEY_TELLINE", faxInfo.getTelLine());
					command.getResults().putParamSet("KEY_TELLINE", param);
				}

			} catch(CommandControlException e) {
				Logger.d(TAG, "CommandException:" + e.getMessage());
				// Kept, not rethrown, so getResult can raise it on the waiting thread; a continue
				// exception from a retry therefore reaches load.
				exception = e;
			} catch (Exception e) {
				Logger.e(TAG, "Exception catched in GetFaxStartUpInfoTask");
			}
			return faxInfo;
		}

		/**
		 * get() blocks until doInBackground returns, so the exception checked afterwards is the
		 * one its run stored. InterruptedException and ExecutionException from get propagate to
		 * load.
		 */
		public jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody getResult() throws InterruptedException,
				ExecutionException, CommandControlException {
			jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody ret;
			ret = get();
			if (exception != null) {
				throw exception;
			}
			return ret;
		}
	}

	/**
	 * Loads startup data when no reload flag is involved. The fax startup fetch runs in a
	 * background task while this thread reads address book status and property info; then
	 * configuration, job settings, destination limit and telephone line volume are set, and an
	 * initial attribute update and state notification are issued. Returns NOT_LOADED on I/O,
	 * response, interrupt or missing fax data.
	 */
	@Override
	protected AppInfoState load(SmartAppCommand command) throws CommandControlException {

		// Checked before mUpdateAppState is touched, so an early continue leaves that flag as it
		// was.
		if(!isConnectState()) {
			throw new CommandContinueException(100L);
		}
		Logger.i(TAG, "load()");
		mUpdateAppState.set(true);
		GetStartUpInfoResponseBody propInfo;
		SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
		MachineStatus machine = app.getMachineStatus();
		GetFaxStartUpInfoTask getStartupTask = new GetFaxStartUpInfoTask(command);
		// Started before the address book and property fetches so the three requests overlap; the
		// task result is awaited only after them.
		getStartupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		try {
			GetStatusResponseBody status = getAddressbookStatus();
			if (status != null) {
				SmartAppModeSave modeSave = mService.getModeSave();

				modeSave.setAllChangeNum(status.getAllChangeNum());
				modeSave.setGenerationNum(status.getGenerationNum());
			}
			propInfo = getPropertyStartupInfo(machine);
		} catch (IOException e) {
			// On an I/O or response failure here, load returns without waiting for the task. A
			// CommandControlException from these helpers propagates instead.
			mUpdateAppState.set(false);
			return AppInfoState.NOT_LOADED;
		} catch (InvalidResponseException e) {
			mUpdateAppState.set(false);
			return AppInfoState.NOT_LOADED;
		}
		jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody faxInfo;
		try {
			// Rethrows a CommandControlException captured in the task, such as the continue from a
			// link error retry or a 503.
			faxInfo = getStartupTask.getResult();
			// Null covers a recorded link error, a 400, 401 or 403 status, and any other exception
			// logged in the task.
			if(faxInfo == null) {
				return AppInfoState.NOT_LOADED;
			}
		} catch (InterruptedException e) {
			mUpdateAppState.set(false);
			return AppInfoState.NOT_LOADED;
		} catch (ExecutionException e) {
			mUpdateAppState.set(false);
			return AppInfoState.NOT_LOADED;
		}

		machine.init(propInfo);

		Configuration config = new Configuration();
		// The dispatcher fills config from the fax configuration in the startup response. The
		// configuration holder must be set up before the job setting holder, which takes it as an
		// argument.
		FunctionMessageDispatcher.getInstance().setFaxConfigurationData(config, faxInfo.getConfiguration());
		FaxConfigurationDataHolder configurationDataHolder = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();
		configurationDataHolder.init(config);		
		mService.getJobSettingHolder().init(mFaxService , configurationDataHolder, machine);
		mService.getDestinationSettingHolder()
				.setDestAddressUseLimit(mService.getMachineStatus().getDestAddressUseLimitFax());
		
		FaxTelLineDataHolder telLineDataHolder = app.getFaxTelLineDataHolder();
		if(faxInfo.getTelLine() != null) {
			telLineDataHolder.setOnhookMaxVolume(faxInfo.getTelLine().getMaxVolume());
		} else {
			telLineDataHolder.setOnhookMaxVolume(null);
		}
		mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_RESET_MENU_UPDATE, null);
		// getAndSet(false) is true only if no listener attributeUpdate arrived during loading. In
		// that case the fax status from the startup response is turned into attributes and fed
		// through the listener as if live. Otherwise the listener's data is newer and kept. For
		// example, an update during the address book fetch clears the flag, and this branch logs
		// "Skipped".
		if(mUpdateAppState.getAndSet(false)) {
			FaxServiceAttributeSet attributes;
			attributes = mFaxService.getAttributes(faxInfo.getFaxStatus());
			// An empty set is not delivered, so the held set and flags keep their previous values.
			if(0 < attributes.size()) {
				mFaxServiceListener.attributeUpdate(new FaxServiceAttributeEvent(attributes,null));
			}
		} else {
			Logger.i(TAG,"Skipped attributeUpdate.");
		}
		notifyStateChange(faxInfo.getFaxStatus());
		return AppInfoState.LOADED;
	}

	/**
	 * Passes any reset timer status to the app reset. If an OFFHOOK reason is present and a detail
	 * carries "msg_fax_handon", it switches the telephone line to "handset_dial_mode". status must
	 * be non-null; both callers pass the startup response's fax status.
	 */
	private void notifyStateChange(final GetFaxStatusResponseBody status) {
		if(null != status.getResetTimerStatus()) {
			SmartFaxReset reset = (SmartFaxReset) mService.getAppReset();
			if(reset != null) {
				reset.resetTimer(status.getResetTimerStatus());
			}
		}
		boolean isOffhook =false;
		GetFaxStatusResponseBody.FaxStatusReasonsArray stateReasons = status.getFaxStatusReasons();
		if(stateReasons != null) {
			// The loop does not stop at the first match; OFFHOOK anywhere in the reasons sets the
			// flag.
			for( GetFaxStatusResponseBody.FaxStatusReasons reasons : stateReasons) {
				String reason = reasons.getFaxStatusReason();
				if(FaxServiceStateReason.OFFHOOK.toString().equals(reason)){
					isOffhook = true;
				}
			}
		}
		if(isOffhook) {
			GetFaxStatusResponseBody.FaxStatusDetailsArray statusDetails = status.getFaxStatusDetails();
			if(statusDetails != null) {
				for (StatusDetailElement statusDetail : statusDetails) {
					String message = statusDetail.getMessage();
					if ("msg_fax_handon".equals(message)) {
						SmartFaxTelLine smartFaxTelLine = mService.getFaxTelLine();
						if (smartFaxTelLine != null) {
							smartFaxTelLine.changeFaxLine("handset_dial_mode");
						}
					}
				}
			}
		}
	}

	/**
	 * Never returns null: a null response or an InvalidResponseException becomes
	 * CommandContinueException(100L), so the command is continued rather than failed.
	 */
	private GetStartUpInfoResponseBody getPropertyStartupInfo(MachineStatus machine) throws CommandControlException {
		GetStartUpInfoResponseBody response;
		try {
			response = machine.getStartUpInfo();
			if (response == null) {
				Logger.d(TAG, "Can't get property startup info");
				throw new CommandContinueException(100L);
			}
		} catch (InvalidResponseException e) {
			throw new CommandContinueException(100L);
		}
		return response;
	}
	/**
	 * Fax startup fetch used by load's background task. A null response always continues, with no
	 * count. A link error follows the retry rule below. Otherwise 400, 401 and 403 return null,
	 * 503 continues, and any other status raises AssertionError. A busy error is not checked
	 * separately here.
	 */
	private jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody getFaxStartupInfo(SmartAppCommand command) throws CommandControlException {
		ParamSet params = command.getParams();
		ParamSet results = command.getResults();
		jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody response;

		// Link errors are retried up to MAX_COUNT_LINK_ERROR times.
		int linkErrorCount = params.getInt(LOCAL_PARAM_RETRY_LINKERROR, 0);

		try {
			response = mFaxService.getStartUpInfo();
			if (response == null) {
				Logger.d(TAG, "Can't get fax startup info");
				throw new CommandContinueException(100L);
			}
			// A successful fetch clears any link error recorded by an earlier attempt.
			mService.getJobSettingHolder().setFaxLinkError(null);
			mService.getJobSettingHolder().setFaxLinkErrorAddInfo(null);

		} catch (InvalidResponseException e){
			if(isFaxLinkError(e)) {
				// fax link error
				Pair<String,Map<String, String>> msg = getFaxLinkErrorMessage(e);
				String faxLinkErrorMessage = msg.first;
				Map<String, String> faxLinkErrorInfo = msg.second;

				Logger.i(TAG, "FaxLinkErrorMessage: " + faxLinkErrorMessage);

				// Retry only while the count is below the limit and the message is not final.
				// Example: "msg_fax_coop_error_busy" at count 0 retries with
				// CommandContinueException(1000L). "msg_fax_coop_notuse_network" records the error
				// at once.
				if((linkErrorCount < MAX_COUNT_LINK_ERROR) && (faxLinkErrorMessage == null || !isLinkNotuseMessage(faxLinkErrorMessage))) {
					linkErrorCount++;
					params.putInt(LOCAL_PARAM_RETRY_LINKERROR, linkErrorCount);
					throw new CommandContinueException(1000L);
				}

				// When no known message was found, a generic message id and an empty info map
				// stand in. The map is always tagged with "start_error" set to "true".
				if (faxLinkErrorMessage == null) {
					faxLinkErrorMessage = "msg_internal_coop_error_other";
				}
				if (faxLinkErrorInfo == null) {
					faxLinkErrorInfo = new HashMap<String, String>();
				}
				faxLinkErrorInfo.put("start_error", "true");

				// Stored both in the command results and the job setting holder. The null return
				// makes the caller report NOT_LOADED.
				results.putString("FAX_LINK_ERROR", faxLinkErrorMessage);
				results.put("FAX_LINK_ERROR_INFO", faxLinkErrorInfo);

				mService.getJobSettingHolder().setFaxLinkError(faxLinkErrorMessage);
				mService.getJobSettingHolder().setFaxLinkErrorAddInfo(faxLinkErrorInfo);

				return null;
			}
			else {
				int statusCode = e.getStatusCode();
				Logger.e(TAG, "[error] getFaxStartupInfo() statusCode=" + e.getResponse().getStatusLine());
				switch (statusCode) {
					case 400:
					case 401:
					case 403:
						return null;
					case 503:
						throw new CommandContinueException(100L);
					default:
						throw new AssertionError();
				}
			}
		}
		return response;
	}

	/**
	 * Fax startup fetch used by reload on the calling thread. Null responses and 503 statuses
	 * share the LOCAL_PARAM_RETRY count and continue while it stays below 100. A busy error
	 * continues without counting. Link errors and the 400, 401 and 403 statuses behave as in
	 * getFaxStartupInfo.
	 */
	private jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody getRetryFaxStartupInfo(SmartAppCommand command) throws CommandControlException {
		ParamSet params = command.getParams();
		ParamSet results = command.getResults();
		jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody response;
		int retry = params.getInt(LOCAL_PARAM_RETRY, 0);

		// Link errors are retried up to MAX_COUNT_LINK_ERROR times.
		int linkErrorCount = params.getInt(LOCAL_PARAM_RETRY_LINKERROR, 0);

		try {
			response = mFaxService.getStartUpInfo();
			if (response == null) {
				Logger.d(TAG, "Can't get fax startup info");
				retry++;
				params.putInt(LOCAL_PARAM_RETRY, retry);
				// Example: a stored count of 99 becomes 100, fails the check, and null is returned
				// instead of continuing.
				if (retry < 100) {
					throw new CommandContinueException(100L);
				}
				return null;
			}
			mService.getJobSettingHolder().setFaxLinkError(null);
			mService.getJobSettingHolder().setFaxLinkErrorAddInfo(null);
		} catch (InvalidResponseException e) {
			// Busy is checked before the link error, so a busy response never consumes the link
			// error retry.
			if (isFaxBusy(e)) {
				// Fax is busy
				throw new CommandContinueException(100L);
			} else if(isFaxLinkError(e)) {
				// fax link error
				Pair<String,Map<String, String>> msg = getFaxLinkErrorMessage(e);
				String faxLinkErrorMessage = msg.first;
				Map<String, String> faxLinkErrorInfo = msg.second;

				Logger.i(TAG, "FaxLinkErrorMessage: " + faxLinkErrorMessage);

				if((linkErrorCount < MAX_COUNT_LINK_ERROR) && (faxLinkErrorMessage == null || !isLinkNotuseMessage(faxLinkErrorMessage))) {
					linkErrorCount++;
					params.putInt(LOCAL_PARAM_RETRY_LINKERROR, linkErrorCount);
					throw new CommandContinueException(1000L);
				}

				if (faxLinkErrorMessage == null) {
					faxLinkErrorMessage = "msg_internal_coop_error_other";
				}
				if (faxLinkErrorInfo == null) {
					faxLinkErrorInfo = new HashMap<String, String>();
				}
				faxLinkErrorInfo.put("start_error", "true");

				results.putString("FAX_LINK_ERROR", faxLinkErrorMessage);
				results.put("FAX_LINK_ERROR_INFO", faxLinkErrorInfo);

				mService.getJobSettingHolder().setFaxLinkError(faxLinkErrorMessage);
				mService.getJobSettingHolder().setFaxLinkErrorAddInfo(faxLinkErrorInfo);

				return null;
			}
			else {
				int statusCode = e.getStatusCode();
				Logger.e(TAG, "[error] getRetryFaxStartupInfo() statusCode=" + e.getResponse().getStatusLine());
				switch (statusCode) {
					case 400:
					case 401:
					case 403:
						return null;
					case 503:
						retry++;
						params.putInt(LOCAL_PARAM_RETRY, retry);
						if (retry < 100) {
							throw new CommandContinueException(100L);
						}
						return null;
					default:
						throw new AssertionError();
				}
			}
		}
		return response;
	}

	/**
	 * True only for FAX_LINK_ERRORS members; a FAX_LINK_OTHER_ERRORS message gives false and so
	 * keeps its retry.
	 */
	private boolean isLinkNotuseMessage(String message) {
		return FAX_LINK_ERRORS.contains(message);
	}

	/**
	 * Wraps the exception in FaxResponseException and looks for the key "error.fax_link" among its
	 * errors. It returns false when the error map is null or the key is absent.
	 */
	static boolean isFaxLinkError(InvalidResponseException ex) {
		FaxResponseException faxResponseException = new FaxResponseException(ex);

		Map<String, String> errors = faxResponseException.getErrors();
		if (null == errors) {
			return false;
		}

		for (Map.Entry<String, String> entry : errors.entrySet()) {
			if (entry.getKey().equals("error.fax_link")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first message detail whose key is in either link error set, with that detail's
	 * info map. The result is (null, null) when the error map or the detail map is missing or
	 * nothing matches. Which match comes first follows the detail map's iteration order.
	 */
	static Pair<String,Map<String, String>> getFaxLinkErrorMessage(InvalidResponseException ex) {
		FaxResponseException faxex = new FaxResponseException(ex);
		String faxLinkErrorMessage = null;
		Map<String, String> faxLinkErrorInfo = null;
		Map<String, String> details = faxex.getErrors();
		if (details != null && faxex.getMessageDetails() != null) {
			for (Map.Entry<String, Map<String, String>> error :
					faxex.getMessageDetails().entrySet()) {
				String msg = error.getKey();
				if (FAX_LINK_ERRORS.contains(msg) || FAX_LINK_OTHER_ERRORS.contains(msg)) {
					faxLinkErrorMessage = msg;
					faxLinkErrorInfo = error.getValue();
					break;
				}
			}
		}
		return Pair.create(faxLinkErrorMessage, faxLinkErrorInfo);
	}

	/**
	 * Performs the same lookup as getFaxLinkErrorMessage and gives the same pair for the same
	 * exception.
	 */
	static Pair<String,Map<String, String>> getFaxLinkErrorMessageForSync(InvalidResponseException ex) {
		FaxResponseException faxex = new FaxResponseException(ex);
		String faxLinkErrorMessage = null;
		Map<String, String> faxLinkErrorInfo = null;
		Map<String, String> details = faxex.getErrors();
		if (details != null && faxex.getMessageDetails() != null) {
			for (Map.Entry<String, Map<String, String>> error :
					faxex.getMessageDetails().entrySet()) {
				String msg = error.getKey();
				if (FAX_LINK_ERRORS.contains(msg) || FAX_LINK_OTHER_ERRORS.contains(msg)) {
					faxLinkErrorMessage = msg;
					faxLinkErrorInfo = error.getValue();
					break;
				}
			}
		}
		return Pair.create(faxLinkErrorMessage, faxLinkErrorInfo);
	}

	/**
	 * Same check as isFaxLinkError, but for the key "error.system_busy".
	 */
	boolean isFaxBusy(InvalidResponseException ex) {
		FaxResponseException faxResponseException = new FaxResponseException(ex);

		Map<String, String> errors = faxResponseException.getErrors();
		if (null == errors) {
			return false;
		}

		for (Map.Entry<String, String> entry : errors.entrySet()) {
			if (entry.getKey().equals("error.system_busy")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancelled commands yield null. When connected and the panel is neither OFF nor SLEEP, it
	 * fetches fax startup info first, then property info. It then rebuilds configuration, job
	 * settings, icon layouts and telephone volume, delivers the initial attributes, reads address
	 * book status and starts the reset logic. Only a run that reaches the end sets
	 * LOCAL_PARAM_LOADED.
	 */
	@Override
	protected AppInfoState reload(SmartAppCommand command)  throws CommandControlException {
		ParamSet params = command.getParams();
		AppInfoState state;
		SmartAppSystem system = mService.getSystem();
		
		if(params.getBoolean(LOCAL_PARAM_LOADED, false)) {
			 state = AppInfoState.LOADED;
		} else if(command.isCanceled()) {
			state = null;
		} else {
			if(!isConnectState()) {
				Logger.i(TAG, "retry getStartupInfo: isConnectState(false)");
				throw new CommandContinueException(100L);
			}
			// A panel that is off or asleep defers the whole reload with a continue, before any
			// cache is cleared.
			if (system.getPanelState().getValue()  == SmartAppSystem.PanelState.OFF.getValue() ||
				system.getPanelState().getValue()  == SmartAppSystem.PanelState.SLEEP.getValue()){

				Logger.i(TAG, "getRetry startupInfo");
				throw new CommandContinueException(100L);

			}
			Logger.i(TAG, "reload()");
			try {
				mFaxService.clearCapabilitiesMap();
				mUpdateAppState.set(true);

				SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
				MachineStatus machine = app.getMachineStatus();
				GetStartUpInfoResponseBody propInfo;
				// Runs on this thread, unlike load, so its CommandControlExceptions propagate
				// straight out of reload.
				jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody faxInfo = getRetryFaxStartupInfo(command);
				if (faxInfo == null) {
					return AppInfoState.NOT_LOADED;
				}

				propInfo = getPropertyStartupInfo(machine);
				machine.init(propInfo);

				Configuration config = new Configuration();
				FunctionMessageDispatcher.getInstance().setFaxConfigurationData(config, faxInfo.getConfiguration());
				FaxConfigurationDataHolder configurationDataHolder = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();
				configurationDataHolder.init(config);

				// reInit, not init, is used here. The icon layout step that follows reads the
				// configuration holder set just above.
				mService.getJobSettingHolder().reInit(mFaxService);
				mService.getDestinationSettingHolder()
						.setDestAddressUseLimit(mService.getMachineStatus().getDestAddressUseLimitFax());
				CheckSettingUserCustomize();
				FaxTelLineDataHolder telLineDataHolder = app.getFaxTelLineDataHolder();
				if (faxInfo.getTelLine() != null) {
					telLineDataHolder.setOnhookMaxVolume(faxInfo.getTelLine().getMaxVolume());
				} else {
					telLineDataHolder.setOnhookMaxVolume(null);
				}
				mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_RESET_MENU_UPDATE, null);
				if (mUpdateAppState.getAndSet(false)) {
					FaxServiceAttributeSet attributes;
					attributes = mFaxService.getAttributes(faxInfo.getFaxStatus());
					if (0 < attributes.size()) {
						mFaxServiceListener.attributeUpdate(new FaxServiceAttributeEvent(attributes, null));
					}
				} else {
					Logger.i(TAG,"Skipped attributeUpdate.");
				}
				notifyStateChange(faxInfo.getFaxStatus());

				// Address book status is read last here. If it fails, the earlier steps are
				// already applied but LOADED is not recorded, so the next run repeats them.
				GetStatusResponseBody status = getAddressbookStatus();
				if (status != null) {
					SmartAppModeSave modeSave = mService.getModeSave();

					modeSave.setAllChangeNum(status.getAllChangeNum());
					modeSave.setGenerationNum(status.getGenerationNum());
				}
				// Reset handling begins only after startup data and the first state notification
				// are in place.
				SmartFaxReset smartFaxReset = (SmartFaxReset) mService.getAppReset();
				smartFaxReset.startupReset();				 
			} catch (InvalidResponseException e) {
				mUpdateAppState.set(false);
				return AppInfoState.NOT_LOADED;
			} catch (IOException e) {
				mUpdateAppState.set(false);
				return AppInfoState.NOT_LOADED;
			}
			params.putBoolean(LOCAL_PARAM_LOADED, true);
			state = AppInfoState.LOADED;
		}
		return state;
	}

	/**
	 * The base teardown runs first, then the listener is detached, so later service events no
	 * longer queue commands.
	 */
	@Override
	protected void destroy() {
		super.destroy();
		mFaxService.removeFaxServiceAttributeListener(mFaxServiceListener);
	}

	/**
	 * param must be a ParamSet. Listener updates carry NOTIFY_APP_STATE, PRE_NOTIFY_APP_STATE and
	 * EVENT_ID; each present value is forwarded with the filtered set under APP_STATE.
	 */
	@Override
	protected void notifyChangeAppState(final Object param) {
		Logger.i(TAG, "notifyChangeAppState()");
		FaxServiceAttributeSet attributes = getServiceAttributeSet();

		ParamSet notify = (ParamSet) param;
		ParamSet params = new ParamSet();
		params.put("APP_STATE", attributes);

		Object notifyAppState = notify.get("NOTIFY_APP_STATE");
		if (notifyAppState != null) {
			params.put("NOTIFY_APP_STATE", notifyAppState);
		}

		Object preNotifyAppState = notify.get("PRE_NOTIFY_APP_STATE");
		if (preNotifyAppState != null) {
			params.put("PRE_NOTIFY_APP_STATE", preNotifyAppState);
		}

		// EVENT_ID is put even when absent, so it is forwarded as null.
		params.put("EVENT_ID", notify.get("EVENT_ID"));
		mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_APPSTATE, params);

		SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
		CheckStatusManager checkStMgr = new CheckStatusManager(app);
		// The raw set is passed so status checks see details that the filter hides from the UI.
		checkStMgr.notifyStatusByAppState(getRawServiceAttributeSet());
	}

	@Override
	protected void notifyInvalidConnect() {
		Logger.d(TAG, "notifyInvalidConnect()");
		super.notifyInvalidConnect();
	}

	/**
	 * After the base handling, reports the app as not booted when the system is not shutting down
	 * and the disconnect carried an error; NO_ERROR disconnects report nothing.
	 */
	@Override
	protected void notifyDisconnect(ERROR_CODE errorCode) {
		super.notifyDisconnect(errorCode);
		SmartAppSystem system = mService.getSystem();

		if (null != system) {
			if(!system.isShutdown() && errorCode != ERROR_CODE.NO_ERROR) {
				SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
				CheckStatusManager checkStMgr = new CheckStatusManager(app);
				checkStMgr.notifyAppNotBoot();
			}
		}
	}

	/**
	 * True only when the filtered set's state reasons contain PRINT_SUSPENDED. A missing set,
	 * missing reasons or empty reasons give false. State and error level are only logged.
	 */
	@Override
	public boolean isStateAllJobStop() {
		FaxServiceAttributeSet attr = getServiceAttributeSet();
		if(null == attr) {
			Logger.e(TAG, "FaxServiceAttributeSet get failed");
			return false;
		}

		FaxServiceOccuredErrorLevel error = (FaxServiceOccuredErrorLevel)attr.get(FaxServiceOccuredErrorLevel.class);
		FaxServiceState state = (FaxServiceState)attr.get(FaxServiceState.class);
		FaxServiceStateReasons stateReasons = (FaxServiceStateReasons)attr.get(FaxServiceStateReasons.class);

		Logger.v(TAG, "state:" + state);
		Logger.v(TAG, "stateReasons:" + stateReasons);
		Logger.v(TAG, "FaxServiceOccuredErrorLevel:" + error);

		if(null == stateReasons || 0 >= stateReasons.getReasons().size()) {
			return false;
		}
		if(stateReasons.getReasons().contains(FaxServiceStateReason.PRINT_SUSPENDED)){
			return true;
		}
		return false;
	}

	/**
	 * EVENT_CONFIRM_MSG for a non-immediate auto message turns both filters on and clears
	 * mIsAutoAlerting. Each timer event clears only its own filter and recomputes mIsAutoAlerting.
	 * Every handled case then queues NOTIFY_CHANGE_APPSTATE.
	 */
	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		super.onReceiveEvent(event, param);
		if (event == SmartFaxEventId.EVENT_CONFIRM_MSG) {
			Logger.i(TAG, "onReceiveEvent(EVENT_CONFIRM_MSG)");
			FaxMessageId msgId = (FaxMessageId) param.get("MSG_ID");
			if (msgId == null) {
				return;
			}
			// Confirmations of messages outside both auto sets change nothing.
			if (!AUTO_ALERT_MSG.contains(msgId) && !AUTO_RESET_ALERT_MSG.contains(msgId)) {
				return;
			}
			// Looked up in the raw set. A detail shown "immediately" is never hidden, so
			// confirming it leaves the filters unchanged.
			Map<String, String> additionalInfo = getAdditionalInfo(msgId);
			if (additionalInfo != null) {
				String display = additionalInfo.get("display");
				if ("immediately".equals(display)) {
					return;
				}
			}
			synchronized (mMutex) {
				mIsAutoAlerting = false;
				Logger.d(TAG, "mIsAutoAlerting: " + mIsAutoAlerting);

				mAutoAlertMsgFilter = true;
				mAutoResetAlertMsgFilter = true;
				Logger.d(TAG, "mAutoAlertMsgFilter: " + mAutoAlertMsgFilter);
				Logger.d(TAG, "mAutoResetAlertMsgFilter: " + mAutoResetAlertMsgFilter);
			}

			SmartAppCommand command = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_APPSTATE);
			mService.executeFunctionCommand(this, command);

		} else if (event == SmartFaxEventId.EVENT_NOTIFY_AUTO_ALERT_TIMER) {

			Logger.i(TAG, "onReceiveEvent(EVENT_NOTIFY_AUTO_ALERT_TIMER)");

			// setIsAutoAlerting runs after the flag change so a still-present alert message turns
			// mIsAutoAlerting back on.
			synchronized (mMutex) {
				mAutoAlertMsgFilter = false;
				Logger.d(TAG, "mAutoAlertMsgFilter: " + mAutoAlertMsgFilter);
				Logger.d(TAG, "mAutoResetAlertMsgFilter: " + mAutoResetAlertMsgFilter);
				setIsAutoAlerting();
			}

			SmartAppCommand command = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_APPSTATE);
			mService.executeFunctionCommand(this, command);

		} else if (event == SmartFaxEventId.EVENT_NOTIFY_AUTO_RESET_ALERT_TIMER) {

			Logger.i(TAG, "onReceiveEvent(EVENT_NOTIFY_AUTO_RESET_ALERT_TIMER)");
			synchronized (mMutex) {
				mAutoResetAlertMsgFilter = false;
				Logger.d(TAG, "mAutoAlertMsgFilter: " + mAutoAlertMsgFilter);
				Logger.d(TAG, "mAutoResetAlertMsgFilter: " + mAutoResetAlertMsgFilter);

				setIsAutoAlerting();
			}
			SmartAppCommand command = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_APPSTATE);
			mService.executeFunctionCommand(this, command);

		}
	}

	/**
	 * Works on a copy when a filter is on. Example: details TONER_END with no info, NOPAPER_TRAY
	 * and a third message, with both filters on, keep only the third. The error level attribute is
	 * also dropped unless a system error is held. Returns null when nothing is held.
	 */
	private FaxServiceAttributeSet filterAutoAlertMsg() {
		Logger.d(TAG, "filterAutoAlertMsg()");
		FaxServiceAttributeSet attributes = null;
		synchronized (mMutex) {
			if (mServiceAttributeSet == null) {
				Logger.i(TAG, "mServiceAttributeSet is null.");
				return null;
			}
			if (mAutoAlertMsgFilter || mAutoResetAlertMsgFilter) {
				attributes = new HashFaxServiceAttributeSet();
				attributes.addAll(mServiceAttributeSet);
				FaxStatusDetails currentDetails = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
				if (currentDetails != null) {
					List<StatusDetail> detailList = new ArrayList<StatusDetail>();
					for (StatusDetail detail : currentDetails) {
						FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());

						// A detail with no info, or with a display other than "immediately", is
						// dropped; only "immediately" details survive this filter.
						if (mAutoAlertMsgFilter && AUTO_ALERT_MSG.contains(msgId)) {
							Map<String, String> additionalInfo = detail.getAdditionalInfo();
							if (additionalInfo == null) {
								Logger.d(TAG, "remove: " + msgId);
								continue;
							}
							String display = additionalInfo.get("display");
							if (!"immediately".equals(display)) {
								Logger.d(TAG, "remove: " + msgId);
								continue;
							}
						}

						if (mAutoResetAlertMsgFilter && AUTO_RESET_ALERT_MSG.contains(msgId)) {
							Logger.d(TAG, "remove: " + msgId);
							continue;
						}

						detailList.add(detail);
					}
					// The error level is removed only when the details attribute exists, the alert
					// filter is on and no system error is held.
					if (mAutoAlertMsgFilter && !mHasSystemError) {
						FaxServiceOccuredErrorLevel errLevel = (FaxServiceOccuredErrorLevel) attributes
								.get(FaxServiceOccuredErrorLevel.class);
						if (errLevel != null) {
							attributes.remove(FaxServiceOccuredErrorLevel.class);
							Logger.d(TAG, "remove: FaxServiceOccuredErrorLevel: " + errLevel);
						}
					}
					// The filtered list replaces the details attribute, even when nothing was
					// removed.
					FaxStatusDetails newDetails = new FaxStatusDetails(detailList);
					attributes.remove(FaxStatusDetails.class);
					attributes.add(newDetails);
				}
			} else {
				attributes = mServiceAttributeSet;
			}
		}
		return attributes;
	}

	/**
	 * Returns the additional info of the held status detail that carries msgId, or null when no
	 * detail carries it.
	 */
	private Map<String, String> getAdditionalInfo(FaxMessageId msgId) {
		// Uses the raw set, so details that the filter currently hides are still found. The first
		// detail with the id wins.
		FaxServiceAttributeSet attributes = getRawServiceAttributeSet();
		if (attributes == null) {
			return null;
		}
		FaxStatusDetails details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
		if (details != null) {
			for (StatusDetail detail : details) {
				if (msgId == FaxMessageId.fromString(detail.getMessage())) {
					return detail.getAdditionalInfo();
				}
			}
		}
		return null;
	}

	/**
	 * Both flags become false when there is no details attribute. The flags are written under the
	 * lock, but the log line afterwards reads them outside it.
	 */
	private void setHasAutoAlertMsg(final FaxServiceAttributeSet attributes) {
		Logger.d(TAG, "setHasAutoAlertMsg()");
		boolean hasAutoAlertMsg = false;
		boolean hasAutoResetAlertMsg = false;
		final FaxStatusDetails details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
		if (details != null) {
			for (StatusDetail detail : details) {
				FaxMessageId msgId = FaxMessageId.fromString(detail.getMessage());
				if (AUTO_ALERT_MSG.contains(msgId)) {
					Map<String, String> additionalInfo = detail.getAdditionalInfo();
					if (additionalInfo != null) {
						String display = additionalInfo.get("display");
						if (!"immediately".equals(display)) {
							hasAutoAlertMsg = true;
						}
					} else {
						hasAutoAlertMsg = true;
					}

				}
				if (AUTO_RESET_ALERT_MSG.contains(msgId)) {
					hasAutoResetAlertMsg = true;
				}
			}
		}
		synchronized (mMutex) {
			mHasAutoAlertMsg = hasAutoAlertMsg;
			mHasAutoResetAlertMsg = hasAutoResetAlertMsg;
		}
		Logger.i(TAG, "mHasAutoAlertMsg, mHasAutoResetAlertMsg: " + mHasAutoAlertMsg + ", " + mHasAutoResetAlertMsg);
	}

	/**
	 * Checks in order: fax state reasons against the first legacy list, print reasons against the
	 * second, then a FATAL_ERROR error level. The first hit sets the flag and returns. Example: a
	 * MEDIA_JAM print reason with no state reasons gives true. With no hits the flag is false.
	 */
	private void setHasSystemError(final FaxServiceAttributeSet attributes) {
		Logger.d(TAG, "setHasSystemError()");
		FaxServiceStateReasons reasons = (FaxServiceStateReasons) attributes.get(FaxServiceStateReasons.class);
		if (reasons != null) {
			for (FaxServiceStateReason reason : reasons.getReasons()) {
				if (CHANGE_LEGACY_FAX_STATUS_LIST.contains(reason)) {
					mHasSystemError = true;
					Logger.i(TAG, "mHasSystemError: " + mHasSystemError);
					return;
				}
			}
		}
		FaxServicePrintStatusReasons printReasons = (FaxServicePrintStatusReasons) attributes
				.get(FaxServicePrintStatusReasons.class);
		if (printReasons != null) {
			for (FaxServicePrintStatusReason reason : printReasons.getReasons()) {
				if (CHANGE_LEGACY_PRINT_STATUS_LIST.contains(reason)) {
					mHasSystemError = true;
					Logger.i(TAG, "mHasSystemError: " + mHasSystemError);
					return;
				}
			}
		}
		FaxServiceOccuredErrorLevel errLevel = (FaxServiceOccuredErrorLevel) attributes
				.get(FaxServiceOccuredErrorLevel.class);
		if (errLevel == FaxServiceOccuredErrorLevel.FATAL_ERROR) {
			mHasSystemError = true;
			Logger.i(TAG, "mHasSystemError: " + mHasSystemError);
			return;
		}
		mHasSystemError = false;
		Logger.i(TAG, "mHasSystemError: " + mHasSystemError);
	}

	/**
	 * Present and unfiltered gives true. With no auto message at all it is false. Example: an
	 * alert message present with its filter on and no reset message keeps the previous value.
	 */
	private void setIsAutoAlerting() {
		Logger.d(TAG, "setIsAutoAlerting()");
		synchronized (mMutex) {
			if (mHasAutoAlertMsg || mHasAutoResetAlertMsg) {
				if ((mHasAutoAlertMsg && !mAutoAlertMsgFilter)
						|| (mHasAutoResetAlertMsg && !mAutoResetAlertMsgFilter)) {
					mIsAutoAlerting = true;
					Logger.i(TAG, "mIsAutoAlerting: " + mIsAutoAlerting);
				}
			} else {
				mIsAutoAlerting = false;
				Logger.i(TAG, "mIsAutoAlerting: " + mIsAutoAlerting);
			}
		}
	}

	/**
	 * Only when not auto-alerting, turns both filters on so auto messages are hidden. logFlag is
	 * taken before the change, so it logs only when at least one filter was off.
	 */
	public void notifyStartTimer() {
		if(!mIsAutoAlerting) {
			boolean logFlag = !mAutoAlertMsgFilter || !mAutoResetAlertMsgFilter;

			synchronized (mMutex) {
				mAutoAlertMsgFilter = true;
				mAutoResetAlertMsgFilter = true;
			}

			if (logFlag) {
				Logger.i(TAG, ".mAutoAlertMsgFilter, mAutoResetAlertMsgFilter: " + mAutoAlertMsgFilter + ", " + mAutoResetAlertMsgFilter);
			}
		}
	}

	/**
	 * Rebuilds the icon layout from the factory setting limited by the configuration. If user
	 * customizing is off, the common setting applies. If it is on and the app's user customize
	 * Bundle exists, the holder's user list is applied again. Otherwise the factory-based layout
	 * stays.
	 */
	private void CheckSettingUserCustomize() {
		SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
		FaxConfigurationDataHolder configurationDataHolder = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();
		FaxJobSettingDataHolder FaxjobSetting = app.getJobSettingHolder();
			
		List<IconLayoutInfo> FctIconList = null;
		FaxjobSetting.setFctIconLayoutInfoList();
		FctIconList = FaxjobSetting.getFactorySetting();
		FaxjobSetting.setSupportedIconLayoutInfo(FctIconList, configurationDataHolder);
		FaxjobSetting.fillSupportedIconLayoutInfo();			
			
		if(!configurationDataHolder.getUserCustomize()) {
			FaxjobSetting.setCommonSetting();
		} else {
			Bundle data = getUserCustomize();
			if (null != data) {
				List<IconLayoutInfo> UserIconList = null;
				UserIconList = FaxjobSetting.getUserCustomize();
				FaxjobSetting.setUserCustomize(UserIconList);
			}
		}		
	}
	
	/**
	 * Users who are administrators or certificate users read the status endpoint first; a 401
	 * continues the command and a 403 falls back. Everyone else, and the 403 case, reads the
	 * startup endpoint with num=1 and takes its status. A null Response gives null, and an empty
	 * body throws NullPointerException.
	 */
	private GetStatusResponseBody getAddressbookStatus() throws IOException, InvalidResponseException,
			CommandControlException {
		AuthSettingDataHolder holder = mService.getAuthSettingDataHolder();
		GetStatusResponseBody body;

		if (holder.isUserAdminLogin() || holder.isCertificateUser()) {
			try {
				Request request = new Request();
				RequestHeader header = new RequestHeader();
				header.put("X-Application-Id", SmartSDKApplication.getProductId());
				header.put("X-SS-ApplicationType", "Fax");
				request.setHeader(header);
				Response<GetStatusResponseBody> res = mAddressbook.getStatus(request);
				if(null == res) {
					return null;
				}
				body = res.getBody();
				if (body == null) {
					throw new NullPointerException("response body is null.");
				}
				return body;
			} catch (InvalidResponseException e) {
				if (e.getStatusCode() == 401) {
					Logger.i(TAG, "401 retry getAddressbookStatus");
					throw new CommandContinueException(100L);
				} else if (e.getStatusCode() == 403) {
					// fall back to the address book startup info below
				} else {
					// Statuses other than 401 and 403 propagate, and load or reload turn them into
					// NOT_LOADED.
					throw e;
				}
			}
		}

		try {
			Request request = new Request();
			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());
			header.put("X-SS-ApplicationType", "Fax");
			request.setHeader(header);
			RequestQuery query = new RequestQuery();
			query.put("num", "1");
			request.setQuery(query);

			Response<GetStartUpAddResponseBody> res = mAddressbook.getStartupInfo(request);
			if(null == res) {
				return null;
			}
			GetStartUpAddResponseBody body1 = res.getBody();
			if (body1 == null) {
				throw new NullPointerException("response body is null.");
			}
			body = body1.getStatus();
		} catch (InvalidResponseException e) {
			// A 401 continues the command only for a machine administrator. Other users get a null
			// body, so the mode save counters are left unchanged. Other statuses propagate.
			if (e.getStatusCode() == 401) {
				if (e.getStatusCode() == 401) {
					if (holder.isMachineAdministrator()) {
						Logger.i(TAG, "401 retry getAddressbookStartupInfo");
						throw new CommandContinueException(100L);
					}
				}
				body = null;
			} else {
				throw e;
			}
		}
		return body;
	}

	/**
	 * Each update captures the previous and new sets, replaces the held set and recomputes the
	 * flags in one locked step, then queues NOTIFY_CHANGE_APPSTATE. Connect state changes queue
	 * NOTIFY_CONNECT carrying the state.
	 */
	private FaxServiceAttributeListener mFaxServiceListener = new FaxServiceAttributeListener() {
		@Override
		public void attributeUpdate(FaxServiceAttributeEvent event) {
			ParamSet params = new ParamSet();
			synchronized(mMutex) {
				params.put("NOTIFY_APP_STATE", event.getAttributes());
				// The previous set is read before the replacement below, so consumers can compare
				// the old and new state.
				params.put("PRE_NOTIFY_APP_STATE", mServiceAttributeSet);
				params.put("EVENT_ID", event.getEventId());
				mServiceAttributeSet = event.getAttributes();
				setHasAutoAlertMsg(event.getAttributes());
				setHasSystemError(event.getAttributes());
				setIsAutoAlerting();
			}
			// Clearing this tells a load or reload in progress that live data arrived, so it skips
			// its own initial update.
			mUpdateAppState.set(false);
			SmartAppCommand command = new SmartAppCommand(LocalCmdId.NOTIFY_CHANGE_APPSTATE, params);
			mService.executeFunctionCommand(SmartFax.this, command);
		}

		@Override
		public void changeConnectState(AsyncConnectState connect) {
			ParamSet params = new ParamSet();
			params.put("STATE", connect);
			SmartAppCommand command = new SmartAppCommand(SmartApp.LocalCmdId.NOTIFY_CONNECT, params);
			mService.executeFunctionCommand(SmartFax.this, command);
		}
	};
}
