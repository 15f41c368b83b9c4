/*
 * Connects the app layer to the device's fax REST service and its pushed fax events. A single
 * instance, created when the class loads, builds each request with the product id header and,
 * where a user code is given, an authorization header. It sends requests through one shared Fax
 * client, or one Auth client for restriction panels, and turns status codes into return values,
 * nulls or propagated exceptions. The same instance owns a FaxEventReceiver that calls back into
 * the on-Receive methods, which decode the JSON and pass results to the service listener, the auth
 * listener, or the job handlers whose job id matches. mLockServiceListener guards the service
 * listener, and the handler list's own monitor guards the job subscription.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import android.util.Log;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.FaxEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.FaxEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServicePrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingDestination;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingNumberOfJobs;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceResetTimerStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusSupplementary;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.PostDispInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateFaxStatusRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateLockOfStandbyFileResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateStandbyFileAddressRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateValidateSendResultCertificationRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateValidateSendResultCertificationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.DeleteStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetAuthRestrictionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCapabilityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetConfigurationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFcodePersonalBoxResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetTelLineResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ManualEmailReceiveResponse;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.PostAuthDeviceDispInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.PostPrintJobSuspendedRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateConfigurationRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateStandbyFileAddressIdRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateStandbyFileRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateTelLineRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateTelLineResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ValidateStoredDocUserRistrictAccessRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ValidateStoredDocUserRistrictAccessResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.Auth;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.CreateRestrictionPanelInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.CreateRestrictionPanelInfoResponseBody;

/**
 * Implements both receiver callback interfaces, so the one instance that sends REST requests is
 * also the sink for every event the receiver pushes.
 */
public class FunctionMessageDispatcher implements AsyncEventListener,
				FaxEventListener {
	/**
	 * Log tag shared by every Log and Logger call in this class.
	 */
	private static final String TAG = "SF:FN:FX:IM:SV:FcMsgDspt";
	/**
	 * Query pair applicationName=smart, sent by getFaxAuthRestriction, postAuthDeviceDispInfo,
	 * deleteAuthDeviceDispInfo and getStartUpInfo.
	 */
	private static final String QUERY_APLINAME = "applicationName";
	private static final String PARAM_SMART = "smart";

	/**
	 * Query name for the maxVolume value that getTelLine, getStartUpInfo and updateTelLine send;
	 * updateTelLine sends it only when it has a dial id.
	 */
	private static final String QUERY_MAX_VOLUME = "maxVolume";
	private static final String PARAM_VOLUME = "8";

	/**
	 * Query name used by getTransmissionStandbyFile; that method sends String.valueOf of the
	 * caller's Boolean rather than PARAM_TRUE.
	 */
	private static final String QUERY_INCLUDE_SEND_LATER_TIME = "includeSendLaterTime";
	/**
	 * Used only as the value of validateOnly in deleteStandbyFile.
	 */
	private static final String PARAM_TRUE = "true";

	/**
	 * Paging query names for getTransmissionStandbyFileAddress; each is sent only when its Integer
	 * argument is non-null.
	 */
	private static final String QUERY_OFFSET = "offset";
	private static final String QUERY_NUM = "num";

	/**
	 * Query name carrying the lock id in the standby-file and standby-address methods.
	 */
	private static final String QUERY_LOCK_ID = "lockId";

	/**
	 * Query name that deleteStandbyFile adds when the caller asks for a validation-only delete.
	 */
	private static final String QUERY_VALIDATE_ONLY = "validateOnly";

	/** Singleton instance **/
	private static FunctionMessageDispatcher mInstance = null;
	static {
		// Eager creation in the static initializer means the constructor, and so the receiver and
		// both REST clients, runs once per class load, and getInstance never returns null.
		mInstance = new FunctionMessageDispatcher();
	}


	/** ServiceListener for SmartAppListener */
	private final  Object     mLockServiceListener    = new Object();
	/**
	 * A non-null value means the app-state subscription reported CONNECTED when it was stored.
	 * Every read and write happens under mLockServiceListener, so receiver threads and callers see
	 * a consistent value.
	 */
	private ServiceListener   mServiceListener;
	/**
	 * Filled by the first successful addServiceAuthEventListener call; no method in this class
	 * sets it back to null.
	 */
	private ServiceAuthEventListener  mServiceAuthEventListener;
	/**
	 * Handlers for pushed job events. The list's own monitor also guards mSubscribedId, so adding
	 * a handler and starting the subscription happen as one step.
	 */
	private final List<AsyncJobEventHandler> mAsyncEvHandlers = new ArrayList<AsyncJobEventHandler>();
	/**
	 * Id returned by startReceiveJobEvent; it is non-null while a job subscription is active and
	 * is handed back to every caller of addAsyncJobEventListener.
	 */
	private String                    mSubscribedId = null;
	/**
	 * The REST clients are built once in the constructor and shared by all threads that call this
	 * instance.
	 */
	private Fax                       mRestFaxApi   = null;
	private Auth                      mAuth         = null;
	/** FaxEventReceiver */
	private final  FaxEventReceiver    mFaxAsyncEventReceiver;

	/** Singleton **/
	private FunctionMessageDispatcher () {
		// The receiver is created before the two add calls, and those calls happen during
		// construction, so callbacks are wired before getInstance can return the instance.
		mFaxAsyncEventReceiver = new FaxEventReceiver();
		mFaxAsyncEventReceiver.addAsyncEventListener(this);
		mFaxAsyncEventReceiver.addFaxEventListener(this);

		mRestFaxApi = new Fax();
		// Auth requests, used only by createFaxRestrictionPanelInfo, go through a BasicRestContext
		// given "https"; the Fax client uses its default constructor.
		mAuth       = new Auth(new BasicRestContext("https"));
	}

	/**
	 * Only stops the receiver's thread; mServiceListener, the handler list and mSubscribedId keep
	 * their values.
	 */
	public void stopReceiver() {
		if (mFaxAsyncEventReceiver != null) {
			mFaxAsyncEventReceiver.stopThread();
		}
	}

	/**
	 * Get my instance
	 * @return Instance of this class
	 */
	public static FunctionMessageDispatcher getInstance() {
		// Returns the instance created by the static initializer; it needs no locking because the
		// field is set before any caller can reach it.
		return mInstance;
	}

	/**
	 * Registers the single service listener and starts app-state events if no listener exists yet.
	 * The listener is stored only when the receiver answers CONNECTED. A null answer returns null,
	 * DISCONNECTED returns that state, and any other state is returned without storing the
	 * listener. If a listener is already present, the new one is ignored and a CONNECTED/NO_ERROR
	 * state is returned. For example, a second caller gets CONNECTED back, but its listener never
	 * receives events.
	 */
	public AsyncConnectState addServiceListener(final ServiceListener listener, boolean bIsMailSVC) {
		synchronized (mLockServiceListener) {
			AsyncConnectState state;
			// Only the first registration starts the app-state subscription, so repeated calls do
			// not open more subscriptions on the receiver.
			if (null == mServiceListener) {
				// start app state event
				state = mFaxAsyncEventReceiver.startReceiveEvent();
				Logger.i(TAG,"startReceiveAppStateEvent: " + (state!=null?state.getState():"null"));
				if (null != state) {
					AsyncConnectState.STATE stt = state.getState();
					// On DISCONNECTED the method returns early, so the e-mail subscription below
					// is not started and the caller can try again later.
					if (stt == AsyncConnectState.STATE.DISCONNECTED) {
						return state;
					} else if (stt == AsyncConnectState.STATE.CONNECTED) {
						mServiceListener = listener;
					}
				} else {
					// A null state from the receiver is passed up as null, and no listener is
					// stored.
					return null;
				}
			} else {
				// Already connected: return the shared connected state
				state = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
			}
			// Reached after a CONNECTED start, an unexpected state, or an existing listener. The
			// e-mail event start result is only logged and never changes the returned state.
			if (bIsMailSVC) {
				// start mail event
				AsyncConnectState ret = mFaxAsyncEventReceiver.startReceiveEmailEvent();
				Logger.i(TAG,"startReceiveEmailEvent: " + (ret!=null?ret.getState():"null"));
			}
			return state;
		}
	}

	/**
	 * Clears the listener before ending the subscription, under the same lock the callbacks use,
	 * so any event that arrives afterwards finds null and is dropped. Returns true only when
	 * endReceiveEvent reports CONNECTED; a null result gives false.
	 */
	public boolean removeServiceListener() {
		synchronized (mLockServiceListener) {
			mServiceListener = null;
			AsyncConnectState state = mFaxAsyncEventReceiver.endReceiveEvent();
			return (null != state ) ? (state.getState() == AsyncConnectState.STATE.CONNECTED ? true : false) : false;
		}
	}

	/**
	 * The first handler starts the job-event subscription. If the receiver returns a null id, the
	 * handler is not stored and null is returned, so the next call tries to subscribe again. A
	 * handler added twice is stored twice and will be called twice for each matching event.
	 */
	public String addAsyncJobEventListener(final AsyncJobEventHandler handler) {
	    if (null == handler) {
	        throw new NullPointerException("handler is null");
	    }

	    // Holding the list monitor makes the check and the start of the subscription one atomic
	    // step, so two callers racing here cannot both start a subscription.
	    synchronized (mAsyncEvHandlers) {
			if (null == mSubscribedId) {
				// start job event
				mSubscribedId 	= mFaxAsyncEventReceiver.startReceiveJobEvent();
			}

			if (null != mSubscribedId) {
				mAsyncEvHandlers.add(handler);
			}
			return mSubscribedId;
	    }
	}

	/**
	 * Removes one occurrence of the handler. When the list becomes empty, the job subscription is
	 * ended and the id cleared, so a later addAsyncJobEventListener starts a new subscription.
	 */
	public void removeAsyncJobEventListener(final AsyncJobEventHandler handler) {
	    if (null == handler) {
	        throw new NullPointerException("handler is null");
	    }

	    synchronized (mAsyncEvHandlers) {
	    	mAsyncEvHandlers.remove(handler);
			if (mAsyncEvHandlers.size() <= 0 && null != mSubscribedId) {
				mFaxAsyncEventReceiver.endReceiveJobEvent();
				mSubscribedId = null;
			}
	    }
	}

	/**
	 * Always returns a non-null set. When the status is not 200, or the request throws IOException
	 * or InvalidResponseException, the set is empty, so callers cannot tell a failure from a
	 * status with no fields. Each non-null field of the body becomes one attribute; missing fields
	 * simply add nothing.
	 */
	public FaxServiceAttributeSet getFaxStatus() {
		FaxServiceAttributeSet attributes = new HashFaxServiceAttributeSet();
		RequestHeader header = new RequestHeader();
		// Every request built in this class carries the product id in X-Application-Id.
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		Request req = new Request();
		req.setHeader(header);

		try {
			Response<GetFaxStatusResponseBody> resp = mRestFaxApi.getFaxStatus(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				GetFaxStatusResponseBody body = resp.getBody();
				if (body.getFaxStatus() != null) {
					// The same eleven field-to-attribute conversions are repeated in
					// onReceiveAppEvent. addAttributesByResponse repeats the first ten and does
					// not add FaxStatusSupplementary.
					attributes.add(FaxServiceState.fromString(body.getFaxStatus()));
				}

				if (body.getFaxStatusReasons() != null) {
					attributes.add(FaxServiceStateReasons.getInstance(body.getFaxStatusReasons()));
				}

				if (body.getFaxPrintStatus() != null) {
					attributes.add(FaxServicePrintStatus.fromString(body.getFaxPrintStatus()));
				}

				if (body.getFaxPrintStatusReasons() != null) {
					attributes.add(FaxServicePrintStatusReasons.getInstance(body.getFaxPrintStatusReasons()));
				}

				if ( body.getFaxStatusDetails() != null ) {
					attributes.add( FaxStatusDetails.convertFrom( body.getFaxStatusDetails() ) );
				}

				if (null != body.getRemainingMemory() ){
					attributes.add(new FaxServiceRemainingMemory(body.getRemainingMemory()));
				}

				if (null != body.getRemainingDestination() ) {
					attributes.add(new FaxServiceRemainingDestination(body.getRemainingDestination()));
				}

				if (null != body.getRemainingNumberOfJobs() ) {
					attributes.add(new FaxServiceRemainingNumberOfJobs(body.getRemainingNumberOfJobs()));
				}

				if (body.getOccuredErrorLevel() != null) {
					attributes.add(FaxServiceOccuredErrorLevel.fromString(body.getOccuredErrorLevel()));
				}

				if (body.getResetTimerStatus() != null) {
					attributes.add(FaxServiceResetTimerStatus.fromString(body.getResetTimerStatus()));
				}

				if ( body.getFaxStatusSupplementary() != null ) {
					attributes.add( FaxStatusSupplementary.getInstance( body.getFaxStatusSupplementary() ) );
				}
			}
		} catch (IOException | InvalidResponseException e) {
		}
		return attributes;
	}

	/**
	 * Sends a user action (message, action) and retries up to 100 times, sleeping 100 ms after
	 * each failed attempt, which is about 10 s plus request time. A 200 or 202 ends the loop with
	 * true. Status 400, 401 or 403 from InvalidResponseException returns false at once.
	 * IOException, other statuses and runtime exceptions retry. For example, two 503 answers
	 * followed by 202 make three requests, sleep twice and return true.
	 */
	public boolean postFaxStatus(String message,String action) {
		boolean result = false;
		for(int i = 0; i < 100; i++) {
			// The header, body and request are rebuilt on every attempt, so no state from a failed
			// send carries over.
			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());
			Request req = new Request();
	        req.setHeader(header);

			CreateFaxStatusRequestBody body = new CreateFaxStatusRequestBody();
			Map<String,String> userAction = Utils.createElementMap();
			userAction.put("message", message);
			userAction.put("action",  action);
			body.setUserAction(userAction);

			req.setBody(body);
			try {
				Response<EmptyResponseBody> resp = mRestFaxApi.postFaxStatus(req);
				int code = resp.getStatusCode();
				// Other successful codes, such as 204, count as failures and lead to another
				// attempt.
				if(code == HttpStatus.SC_OK ||
						code == HttpStatus.SC_ACCEPTED) {
					Log.i(TAG,"postFaxStatus() code:" + code);
					result = true;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				Log.i(TAG,"Body:" + e.getBody());
				int status = e.getStatusCode();
		        // Client errors are not retried because resending the same body would produce the
		        // same rejection; all other statuses fall through to the sleep and the next
		        // attempt.
		        switch(status) {
		            case HttpStatus.SC_BAD_REQUEST:
		            case HttpStatus.SC_UNAUTHORIZED:
		            case HttpStatus.SC_FORBIDDEN:
		            	return result;
                default:
                    break;
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// This sleep also runs after the 100th failed attempt, just before the loop exits.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt does not stop the loop; the exception is printed, and because
				// Thread.sleep cleared the interrupt flag when it threw, later sleeps run
				// normally.
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns the job-setting capability from a 200 response; any other status or exception gives
	 * null.
	 */
	public Capability getFaxCapability() {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		Request req = new Request();
		req.setHeader(header);

		Capability cap = null;
		try {
			Response<GetCapabilityResponseBody> resp = mRestFaxApi.getCapability(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				GetCapabilityResponseBody body = resp.getBody();
				cap = body.getJobSettingCapability();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		return cap;
	}

	/**
	 * Returns the whole job-list body on 200; otherwise, or on any exception, null.
	 */
	public GetJobListResponseBody getJobList(){
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		Request req = new Request();
		req.setHeader(header);

		GetJobListResponseBody body = null;
		try {
			Response<GetJobListResponseBody> resp = mRestFaxApi.getJobList(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				body = resp.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		return body;
	}

	/**
	 * Reads the internal configuration (X-Target Internal), optionally as a given user. A
	 * Configuration is created before the copy step, so if setFaxConfigurationData throws, the
	 * catch-all handler lets a partly filled object be returned rather than null. A non-200
	 * status, IOException or InvalidResponseException gives null.
	 */
	public Configuration getFaxConfiguration(String usercode) {
		Configuration retConf  = null;
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");
		if ( usercode != null )
			header.put("X-Authorization-UserCode", usercode );

		Request req = new Request();
		req.setHeader(header);

		try {
			Response<GetConfigurationResponseBody> resp = mRestFaxApi.getConfiguration(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				retConf = new Configuration();
				GetConfigurationResponseBody body = resp.getBody();

				Log.d(TAG,"getFaxConfiguration() HttpStatus.SC_OK");

				setFaxConfigurationData( retConf, body );
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retConf;
	}

	/**
	 * Copies each non-null field of the response onto retConf; a null field leaves retConf's
	 * current value untouched, so this can layer a response over an existing Configuration. Either
	 * argument being null makes the call do nothing.
	 */
	public void setFaxConfigurationData( Configuration retConf, GetConfigurationResponseBody body ) {
			if( retConf == null || body == null ) {
				return;
			}

			if( body.getResetSecretJobSettings() != null ) {
				retConf.setResetSecretJobSettings(body.getResetSecretJobSettings());
			}

			if( body.getMenuProtect() != null ) {
				retConf.setMenuProtect(body.getMenuProtect());
			}

			if ( body.getAutoResetTimer() != null ){
				retConf.setAutoResetTimer( body.getAutoResetTimer() );
			}

			if ( body.getAuthenticationRequired() != null ){
				retConf.setAuthenticationRequired( body.getAuthenticationRequired() );
			}

			if ( body.getFcncShiftModeClear() != null ){
				retConf.setFcncShiftModeClear( body.getFcncShiftModeClear() );
			}

			// The body getter spells the field Emailtx while the Configuration setter spells it
			// EmailTx; both refer to the same value.
			if ( body.getEmailtxResultCryption() != null ){
				retConf.setEmailTxResultCryption( body.getEmailtxResultCryption() );
			}

			if ( body.getEmailtxResultSignature() != null ){
				retConf.setEmailTxResultSignature( body.getEmailtxResultSignature() );
			}

			if ( body.getAutoOutputModeSettingG31() != null ){
				retConf.setAutoOutputModeSettingG31( body.getAutoOutputModeSettingG31() );
			}
			if ( body.getAutoOutputModeSettingG32() != null ){
				retConf.setAutoOutputModeSettingG32( body.getAutoOutputModeSettingG32() );
			}
			if ( body.getAutoOutputModeSettingG33() != null ){
				retConf.setAutoOutputModeSettingG33( body.getAutoOutputModeSettingG33() );
			}
			if ( body.getAutoOutputModeSettingIsdn() != null ){
				retConf.setAutoOutputModeSettingIsdn( body.getAutoOutputModeSettingIsdn() );
			}
			if ( body.getAutoOutputModeSettingIpfax() != null ){
				retConf.setAutoOutputModeSettingIpfax( body.getAutoOutputModeSettingIpfax() );
			}
			if ( body.getAutoOutputModeSettingIfax() != null ){
				retConf.setAutoOutputModeSettingIfax( body.getAutoOutputModeSettingIfax() );
			}
			if ( body.getAutoOutputModeSettingOther() != null ) {
				retConf.setAutoOutputModeSettingOther( body.getAutoOutputModeSettingOther() );
			}

			// The prohibit-auto-print fields are copied per line type, as the auto-output fields
			// above are. The general flag and the enable flag are separate fields, and the enable
			// flag is copied last.
			if ( body.getProhibitAutoPrintSettingsGeneral() != null ){
				retConf.setProhibitAutoPrintSettingsGeneral( body.getProhibitAutoPrintSettingsGeneral() );
			}
			if ( body.getProhibitAutoPrintSettingsG31() != null ){
				retConf.setProhibitAutoPrintSettingsG31( body.getProhibitAutoPrintSettingsG31() );
			}
			if ( body.getProhibitAutoPrintSettingsG32() != null ){
				retConf.setProhibitAutoPrintSettingsG32( body.getProhibitAutoPrintSettingsG32() );
			}
			if ( body.getProhibitAutoPrintSettingsG33() != null ){
				retConf.setProhibitAutoPrintSettingsG33( body.getProhibitAutoPrintSettingsG33() );
			}
			if ( body.getProhibitAutoPrintSettingsIsdn() != null ){
				retConf.setProhibitAutoPrintSettingsIsdn( body.getProhibitAutoPrintSettingsIsdn() );
			}
			if ( body.getProhibitAutoPrintSettingsIpfax() != null ){
				retConf.setProhibitAutoPrintSettingsIpfax( body.getProhibitAutoPrintSettingsIpfax() );
			}
			if ( body.getProhibitAutoPrintSettingsIfax() != null ){
				retConf.setProhibitAutoPrintSettingsIfax( body.getProhibitAutoPrintSettingsIfax() );
			}

			if ( body.getFaxHeaderPrintSelectedUnit() != null ){
				retConf.setFaxHeaderPrintSelectedUnit( body.getFaxHeaderPrintSelectedUnit() );
			}

			if ( body.getHandsetModeMainUnitDialAvailable() != null ){
				retConf.setHandsetModeMainUnitDialAvailable(  body.getHandsetModeMainUnitDialAvailable() );
			}

			if ( body.getOnHookLine() != null ){
				retConf.setOnHookLine(  body.getOnHookLine() );
			}

			if ( body.getMemoryTransmissionTotalNumberOfDial() != null ){
				retConf.setMemoryTransmissionTotalNumberOfDial(  body.getMemoryTransmissionTotalNumberOfDial() );
			}
			if ( body.getMemoryTransmissionIntervalOfRedial() != null ){
				retConf.setMemoryTransmissionIntervalOfRedial(  body.getMemoryTransmissionIntervalOfRedial() );
			}

			if ( body.getOnHookDialAvailable() != null ){
				retConf.setOnHookDialAvailable(  body.getOnHookDialAvailable() );
			}

			if ( body.getReEnterManualDialAvailable() != null ){
				retConf.setReEnterManualDialAvailable(  body.getReEnterManualDialAvailable() );
			}

			if ( body.getSmimeCheckMode() != null ){
				retConf.setSmimeCheckMode(  body.getSmimeCheckMode() );
			}

			if ( body.getCaptureOnImmediateTransmissionAvailable() != null ){
				retConf.setCaptureOnImmediateTransmissionAvailable( body.getCaptureOnImmediateTransmissionAvailable() );
			}

			if ( body.getCaptureFunction() != null ){
				retConf.setCaptureFunction( body.getCaptureFunction() );
			}

			if ( body.getCaptureSetting() != null ){
				retConf.setCaptureSetting( body.getCaptureSetting() );
			}

			if ( body.getBackupFileTransmissionSetting() != null ){
				retConf.setBackupFileTransmissionSetting( body.getBackupFileTransmissionSetting() );
			}

			if ( body.getProhibitAutoPrintSettingsEnable() != null ){
				retConf.setProhibitAutoPrintSettingsEnable( body.getProhibitAutoPrintSettingsEnable() );
			}
	}

	/**
	 * Reads login permission, error reason, restriction panel id and auth device display info for
	 * the smart application, optionally as a given user. A 200 gives a filled AuthRestriction. A
	 * 403 gives an empty AuthRestriction, so callers can tell forbidden from other failures, which
	 * give null.
	 */
	public AuthRestriction getFaxAuthRestriction(String usercode) {
		AuthRestriction retAuth = null;
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if ( usercode != null )
			header.put("X-Authorization-UserCode", usercode );

		Request req = new Request();
		req.setHeader(header);

		RequestQuery query = new RequestQuery();
		query.put(QUERY_APLINAME, PARAM_SMART);
		req.setQuery(query);

		try {
			// Only whether a user code exists is logged, never its value.
			if ( usercode == null ) {
				Log.d( TAG,	"userCode = null" );
			} else {
				Log.d( TAG,	"userCode = not null" );
			}

			Response<GetAuthRestrictionResponseBody> resp = mRestFaxApi.getAuthRestriction(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				retAuth = new AuthRestriction();
				GetAuthRestrictionResponseBody body = resp.getBody();

                if ( body.getLoginPermission( ) != null ) {
                    retAuth.setLoginPermission(body.getLoginPermission( ));
                }

                if ( body.getLoginErrorReason( ) != null ) {
                    retAuth.setLoginErrorReason(body.getLoginErrorReason( ));
                }

                if ( body.getRestrictionPanelId( ) != null ) {
                    retAuth.setRestrictionPanelId(body.getRestrictionPanelId( ));
                }

                if ( body.getAuthDeviceDispInfo() != null) {
                	retAuth.setAuthDeviceDispInfo(body.getAuthDeviceDispInfo());
                }


                Log.i( TAG, "permission = "  + Boolean.toString(retAuth.getLoginPermission()) );
                Log.i( TAG,	"reason = "  + retAuth.getLoginErrorReason() );
                Log.i( TAG,	"panelId = "  + retAuth.getRestrictionPanelId().toString() );
                Log.i( TAG,	"authDeviceDispInfo = "  + body.getAuthDeviceDispInfo() );
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			// 403 is the HTTP Forbidden status; every other InvalidResponseException status keeps
			// retAuth null.
			if ( e.getStatusCode() == 403){
				retAuth  = new AuthRestriction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retAuth;
	}

	/**
	 * Asks the Auth service to expand a restriction panel id for application type "fax". Returns
	 * the panel info string from a 200 body, or null on any other status, a missing body or any
	 * exception; the result is logged in every case.
	 */
	public String createFaxRestrictionPanelInfo( String panelId ) {
		String ret = null;
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		CreateRestrictionPanelInfoRequestBody reqBody = new CreateRestrictionPanelInfoRequestBody();
		reqBody.setApplicationType( "fax" );
		reqBody.setRestrictionPanelId( panelId );

		Request req = new Request();
		req.setBody(reqBody);
		req.setHeader(header);

		try {
			Log.d( TAG,	"type = "  + "fax" );
			Log.d( TAG,	"panelId = "  + panelId );

			Response<CreateRestrictionPanelInfoResponseBody> resp = mAuth.createRestrictionPanelInfo(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				CreateRestrictionPanelInfoResponseBody resBody = resp.getBody();
				if ( resBody != null ) {
					ret = resBody.getRestrictionPanelInfo();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i( TAG,	"ret = "  + ret );

		return ret;
	}



	/**
	 * Unlike the fetch methods above, this checks no status code: the body is returned whatever
	 * the status, and IOException and InvalidResponseException reach the caller. The
	 * includeSendLaterTime query is sent only when the Boolean is non-null, as "true" or "false".
	 */
	public GetStandbyFileListResponseBody getTransmissionStandbyFile(String usercode, Boolean includeSendLaterTime) throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		//query param : includeSendLaterTime
		if (includeSendLaterTime != null){
			RequestQuery query = new RequestQuery();
			query.put(QUERY_INCLUDE_SEND_LATER_TIME, String.valueOf(includeSendLaterTime));
			req.setQuery(query);
		}

		Response<GetStandbyFileListResponseBody> response = mRestFaxApi.getTransmissionStandbyFile(req);
		GetStandbyFileListResponseBody body = response.getBody();

		return body;
	}

	/**
	 * Sets the send time of one standby file. The lockId query is added only when given; the
	 * response is ignored, and errors reach the caller as exceptions.
	 */
	public void setSendTimeOfStandbyFile(String fileId,String time,String lockId,String usercode) throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		UpdateStandbyFileRequestBody reqBody = new UpdateStandbyFileRequestBody();
		reqBody.setTime(time);
		req.setBody(reqBody);

		if (lockId != null){
			RequestQuery query = new RequestQuery();
			query.put(QUERY_LOCK_ID, lockId);
			req.setQuery(query);
		}

		mRestFaxApi.updateSendTimeOfStandbyFile(req,fileId);
	}

	/**
	 * Sends a waiting standby file now. It follows the same header and optional lockId rules as
	 * setSendTimeOfStandbyFile, and the response is ignored.
	 */
	public void sendStandbyFile(String fileId,String lockId,String usercode) throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		if (lockId != null){
			RequestQuery query = new RequestQuery();
			query.put(QUERY_LOCK_ID, lockId);
			req.setQuery(query);
		}

		mRestFaxApi.createSendOfStandbyFile(req,fileId);
	}

	/**
	 * The query object is always attached, even when it ends up empty. validateOnly=true is added
	 * only when hasValidateOnly is set, so a false flag sends no validateOnly parameter at all.
	 */
	public void deleteStandbyFile(String fileId,String lockId,String usercode,boolean hasValidateOnly)
			throws IOException, InvalidResponseException{
		Request req = new Request();

		//http header param
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		//query param : lockId,validateOnly
		RequestQuery query = new RequestQuery();
		if(lockId != null){
			query.put(QUERY_LOCK_ID,lockId);
		}
		if(hasValidateOnly){
			query.put(QUERY_VALIDATE_ONLY,PARAM_TRUE);
		}
		req.setQuery(query);

		mRestFaxApi.deleteStandbyFile(req,fileId);
	}

	/**
	 * Reads one page of a standby file's destinations. offset and num are added separately, so
	 * either can be omitted; for example, offset 20 and a null num sends only offset=20. No status
	 * check is made here.
	 */
	public GetStandbyFileAddressResponseBody getTransmissionStandbyFileAddress(
			String fileId, String usercode, Integer offset, Integer num )
			throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		RequestQuery query = new RequestQuery();
		if(offset != null){
			query.put(QUERY_OFFSET, String.valueOf( offset ));
		}
		if(num != null){
			query.put(QUERY_NUM, String.valueOf( num ));
		}
		req.setQuery(query);

		Response<GetStandbyFileAddressResponseBody> response = mRestFaxApi.getTransmissionStandbyFileAddress(req,fileId);
		GetStandbyFileAddressResponseBody body = response.getBody();
		return body;
	}

	/**
	 * Adds a destination to a standby file using the caller's request body. The lockId query is
	 * optional, and the response is ignored.
	 */
	public void addTransmissionStandbyFileAddress(String fileId,String lockId,
			CreateStandbyFileAddressRequestBody reqBody,String usercode )
					throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		req.setBody(reqBody);

		if(lockId!=null){
			RequestQuery query = new RequestQuery();
			query.put(QUERY_LOCK_ID, lockId);
			req.setQuery(query);
		}

		mRestFaxApi.createTransmissionStandbyFileAddress(req,fileId);
	}

	/**
	 * Edits one destination (addrId) of a standby file. The lockId rules match
	 * addTransmissionStandbyFileAddress.
	 */
	public void editTransmissionStandbyFileAddress(String fileId,String addrId,String lockId, UpdateStandbyFileAddressIdRequestBody
			reqBody,String usercode )
					throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		req.setBody(reqBody);

		if(lockId!=null){
			RequestQuery query = new RequestQuery();
			query.put(QUERY_LOCK_ID, lockId);
			req.setQuery(query);
		}

		mRestFaxApi.updateTransmissionStandbyFileAddressEdit(req,fileId,addrId);
	}

	/**
	 * Deletes one destination and returns the response body without a status check; exceptions
	 * reach the caller.
	 */
	public DeleteStandbyFileAddressResponseBody deleteTransmissionStandbyFileAddress(String
			fileId,String addrId,String lockId,String usercode )
					throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		if(lockId!=null){
			RequestQuery query = new RequestQuery();
			query.put(QUERY_LOCK_ID, lockId);
			req.setQuery(query);
		}
		Response<DeleteStandbyFileAddressResponseBody> response = mRestFaxApi.deleteTransmissionStandbyFileAddressEdit(req,
				fileId, addrId);
		DeleteStandbyFileAddressResponseBody body = response.getBody();
		return body;
	}

	/**
	 * Takes a lock on a standby file and returns the response body unchanged; no lockId query is
	 * sent, because this call creates the lock.
	 */
	public CreateLockOfStandbyFileResponseBody lockStandbyFile(String fileId, String usercode)
					throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		Response<CreateLockOfStandbyFileResponseBody> response = mRestFaxApi.createLockOfStandbyFile(req,fileId);
		CreateLockOfStandbyFileResponseBody body = response.getBody();
		return body;
	}

	/**
	 * Unlike the other standby-file methods, this puts lockId into the query without a null check.
	 */
	public void lockRestartStandbyFile(String fileId, String lockId,String usercode)
			throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		RequestQuery query = new RequestQuery();
		query.put(QUERY_LOCK_ID, lockId);
		req.setQuery(query);

		mRestFaxApi.updateLockOfStandbyFile(req,fileId);
	}

	/**
	 * Releases the lock on a standby file; lockId is put into the query without a null check, as
	 * in lockRestartStandbyFile.
	 */
	public void unlockStandbyFile(String fileId, String lockId,String usercode)
			throws IOException, InvalidResponseException{
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		RequestQuery query = new RequestQuery();
		query.put(QUERY_LOCK_ID, lockId);
		req.setQuery(query);

		mRestFaxApi.deleteLockOfStandbyFile(req,fileId);
	}

	/**
	 * Writes the internal configuration and returns the body only on 200; other outcomes give
	 * null. When the failure is one Utils.isPermissionDeniedError recognizes,
	 * ERROR_REASON=PERMISSION_DENIED is put into results, so results must be non-null whenever
	 * that can happen.
	 */
	public EmptyResponseBody setFaxConfiguration(UpdateConfigurationRequestBody reqBody, String usercode, ParamSet results) {
		EmptyResponseBody body = null;
		RequestHeader header = new RequestHeader();
		Request req = new Request();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");
		if ( usercode != null )
			header.put("X-Authorization-UserCode", usercode );
		req.setHeader(header);
		req.setBody(reqBody);

		try {
			Response<EmptyResponseBody> resp = mRestFaxApi.updateFaxConfiguration(req);
			int code = resp.getStatusCode();
			if(code == HttpStatus.SC_OK) {
				body = resp.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			if ( Utils.isPermissionDeniedError ( e ) )
				results.put( "ERROR_REASON", SmartAppCmdId.ErrorReason.PERMISSION_DENIED );
		}
		return body;
	}

	/**
	 * Accepts only "trans" or "receive" as kind and throws IllegalArgumentException before any
	 * request otherwise, including for null. The kind is sent as the filter query.
	 * InvalidResponseException reaches the caller, while IOException or a non-200 status gives
	 * null.
	 */
	public GetCommunicationLogResponseBody getCommunicationLog(String kind, String usercode) throws InvalidResponseException {
		if ( kind == null ) {
			throw new IllegalArgumentException("queryValue is null.");
		}
		if ( !kind.equals("trans") && !kind.equals("receive") ) {
			throw new IllegalArgumentException("queryValue is something wrong.");
		}

		GetCommunicationLogResponseBody body = null;
		RequestHeader header = new RequestHeader();
		Request req = new Request();
		RequestQuery query = new RequestQuery();
		query.put( "filter", kind );

		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if ( usercode != null ) {
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);
		req.setQuery(query);

		try {
			Response<GetCommunicationLogResponseBody> resp = mRestFaxApi.getCommunicationLog(req);
			int code = resp.getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				body = resp.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Sends kind as a query without checking it. Returns the body on 200; otherwise, or on
	 * IOException or InvalidResponseException, null.
	 */
	public GetRecentDestinationsResponseBody getRecentDestinations( String kind, String usercode )  {
		GetRecentDestinationsResponseBody body = null;
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		RequestQuery query = new RequestQuery();
		query.put( "kind", kind );

		Request req = new Request();
		req.setHeader(header);
		req.setQuery(query);

		try {
			Response<GetRecentDestinationsResponseBody> response = mRestFaxApi.getRecentDestinations(req);
			int code = response.getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				body = response.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}
		return body;
	}

	/**
	 * Always sends the maxVolume query. Returns the line body on 200; otherwise null.
	 */
	public GetTelLineResponseBody getTelLine( String usercode )  {
		GetTelLineResponseBody body = null;
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}

		Request req = new Request();
		req.setHeader(header);
		RequestQuery query = new RequestQuery();
		query.put(QUERY_MAX_VOLUME, PARAM_VOLUME );
		req.setQuery(query);

		try {
			Response<GetTelLineResponseBody> response = mRestFaxApi.getTelLine(req);
			int code = response.getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				body = response.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		}
		return body;
	}

	/**
	 * Both query parameters are attached only when dialid is non-null, so without a dial id the
	 * request carries the body alone. Returns the body on 200; any other status or any exception
	 * gives null.
	 */
	public UpdateTelLineResponseBody updateTelLine(UpdateTelLineRequestBody reqBody, String dialid, String usercode )  {
		UpdateTelLineResponseBody body = null;
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);

		if ( dialid != null ) {
			RequestQuery query = new RequestQuery();
			query.put( "dialId", dialid );
			query.put(QUERY_MAX_VOLUME, PARAM_VOLUME );
			req.setQuery(query);
		}

		req.setBody(reqBody);

		try {
			Response<UpdateTelLineResponseBody> response = mRestFaxApi.updateTelLine(req);
			int code = response.getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				body = response.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Starts manual e-mail reception.
	 * @return Response of the manual e-mail reception request
	 */
	public ManualEmailReceiveResponse startManualEmailReceive(String usercode){
		// The client's response is returned without any status check; only an IOException turns
		// into a null return.
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}

		ManualEmailReceiveResponse response = null;
		Request req = new Request();
		req.setHeader(header);
		try {
			response =mRestFaxApi.startManualEmailReceive(req);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Checks the send-result certification for one entry. Returns the body on 200; otherwise, or
	 * on any exception, null.
	 */
	public CreateValidateSendResultCertificationResponseBody validateSendResultCertification(String entryId,String usercode){
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
		}
		req.setHeader(header);
		CreateValidateSendResultCertificationRequestBody reqBody = new CreateValidateSendResultCertificationRequestBody();
		reqBody.setEntryId(entryId);
		req.setBody(reqBody);

		CreateValidateSendResultCertificationResponseBody body = null;
		try {
			Response<CreateValidateSendResultCertificationResponseBody> response = mRestFaxApi.createValidateSendResultCertification(req);
			int code = response.getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				body = response.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Checks whether the user may access a stored document (entryId, authRequired). A 200 returns
	 * the body. A 503 throws CommandContinueException(100), which the command layer receives as a
	 * request to continue and try again. Any other status, or an IOException, returns null.
	 */
	public ValidateStoredDocUserRistrictAccessResponseBody validateStoredDocUserRistrictAccess(String entryId,String usercode,boolean hasAuthReq) throws SmartAppCommand.CommandContinueException {
		Request req = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (usercode != null){
			header.put("X-Authorization-UserCode", usercode );
			Logger.d(TAG, "validateStoredDocUserRistrictAccess() put userCode");
		}
		req.setHeader(header);
		ValidateStoredDocUserRistrictAccessRequestBody reqBody = new ValidateStoredDocUserRistrictAccessRequestBody();
		Logger.i(TAG,"entryId=" + entryId);
		reqBody.setEntryId(entryId);
		Logger.i(TAG,"authRequired=" + hasAuthReq);
		reqBody.setAuthRequired(hasAuthReq);
		req.setBody(reqBody);

		ValidateStoredDocUserRistrictAccessResponseBody body = null;
		try {
			Response<ValidateStoredDocUserRistrictAccessResponseBody> response = mRestFaxApi.createValidateStoredDocUserRistrictAccess(req);

			int code = response.getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				body = response.getBody();
			} else if ( code == HttpStatus.SC_SERVICE_UNAVAILABLE ) {
				// Service unavailable: retry after 100ms
				throw new SmartAppCommand.CommandContinueException( 100 );
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Sets the auth device display flag for the smart application. Only 202 Accepted counts as
	 * success; 200 or any other code, IOException or InvalidResponseException gives false.
	 */
	public boolean postAuthDeviceDispInfo(boolean dispOn) {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		RequestQuery query = new RequestQuery();
		query.put(QUERY_APLINAME, PARAM_SMART);

		PostAuthDeviceDispInfoRequestBody body = new PostAuthDeviceDispInfoRequestBody();
		body.setDeviceDisp(dispOn);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);
		req.setQuery(query);

		try {
			Log.i(TAG,"authDeviceDispInfo: " + body.toEntityString());
			Response<EmptyResponseBody> resp = mRestFaxApi.postAuthDeviceDispInfo(req);
			if(resp.getStatusCode() == HttpStatus.SC_ACCEPTED) {
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		return false;
	}

	/**
	 * Deletes the auth device display setting for the smart application, with the same success
	 * rule as postAuthDeviceDispInfo: true only on 202.
	 */
	public boolean deleteAuthDeviceDispInfo() {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		RequestQuery query = new RequestQuery();
		query.put(QUERY_APLINAME, PARAM_SMART);

		Request req = new Request();
		req.setHeader(header);
		req.setQuery(query);

		try {
			Log.i(TAG,"authDeviceDispInfo: delete");
			Response<EmptyResponseBody> resp = mRestFaxApi.deleteAuthDeviceDispInfo(req);
			if (resp.getStatusCode() == HttpStatus.SC_ACCEPTED) {
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		return false;
	}


	/**
	 * Turns a pushed app-state message into attributes and forwards them with the message id. A
	 * null message or a missing "data" object drops the event without notifying anyone.
	 */
	@Override
	public void onReceiveAppEvent(String message) {
		if(message != null) {
			Map<String,Object> map = GenericJsonDecoder.decodeToMap(message);
			@SuppressWarnings("unchecked")
			Map<String,Object> data = (Map<String,Object>)map.get("data");
			if(data != null) {
				// The event's "data" object has the same shape as the fax-status response, so the
				// response class parses it and the attribute mapping from getFaxStatus applies
				// unchanged.
				GetFaxStatusResponseBody body = new GetFaxStatusResponseBody(data);
				FaxServiceAttributeSet att = new HashFaxServiceAttributeSet();
				if (body.getFaxStatus() != null) {
					att.add(FaxServiceState.fromString(body.getFaxStatus()));
				}

				if (body.getFaxStatusReasons() != null) {
					att.add(FaxServiceStateReasons.getInstance(body.getFaxStatusReasons()));
				}

				if (body.getFaxPrintStatus() != null) {
					att.add(FaxServicePrintStatus.fromString(body.getFaxPrintStatus()));
				}

				if (body.getFaxPrintStatusReasons() != null) {
					att.add(FaxServicePrintStatusReasons.getInstance(body.getFaxPrintStatusReasons()));
				}

				if ( body.getFaxStatusDetails() != null ) {
					att.add( FaxStatusDetails.convertFrom( body.getFaxStatusDetails() ) );
				}

				if ( body.getRemainingMemory() != null ) {
					att.add(new FaxServiceRemainingMemory(body.getRemainingMemory()));
				}

				if ( null != body.getRemainingDestination() ) {
					att.add(new FaxServiceRemainingDestination(body.getRemainingDestination()));
				}

				if (null != body.getRemainingNumberOfJobs() ) {
					att.add(new FaxServiceRemainingNumberOfJobs(body.getRemainingNumberOfJobs()));
				}

				if (body.getOccuredErrorLevel() != null) {
					att.add(FaxServiceOccuredErrorLevel.fromString(body.getOccuredErrorLevel()));
				}

				if (body.getResetTimerStatus() != null) {
					att.add(FaxServiceResetTimerStatus.fromString(body.getResetTimerStatus()));
				}

				if ( body.getFaxStatusSupplementary() != null ) {
					att.add( FaxStatusSupplementary.getInstance( body.getFaxStatusSupplementary() ) );
				}

				// The id comes from the outer message, not from "data".
				String id = (String)map.get("id");
				// The listener runs while the lock is held, so a slow listener delays
				// addServiceListener and removeServiceListener on other threads until it returns.
				synchronized(mLockServiceListener) {
					if(mServiceListener != null) {
						mServiceListener.onChangeFaxServiceAttributes(att,id);
					}
				}
			}
		}

	}

	/**
	 * Routes a pushed job event to each handler whose getJobId equals the event's job id. Handlers
	 * with a null job id never match; for example, with handlers for jobs "3" and "7", an event
	 * for "7" reaches only the second.
	 */
	@Override
	public void onReceiveJobEvent(String message) {
		if(message != null) {
			Map<String,Object> map = GenericJsonDecoder.decodeToMap(message);
			@SuppressWarnings("unchecked")
			Map<String,Object> data = (Map<String,Object>)map.get("data");
			if(data != null) {
				GetJobStatusResponseBody body = new GetJobStatusResponseBody(data);
	            String jobId = body.getJobId();
	            AsyncJobEventHandler[] handlers;
	            synchronized (mAsyncEvHandlers) {
	            	// The handlers are copied under the lock and called outside it, so a handler
	            	// can remove itself during its callback without disturbing the loop or
	            	// blocking other registrations.
	            	handlers = mAsyncEvHandlers.toArray( new AsyncJobEventHandler[ mAsyncEvHandlers.size() ] );
	            }
	            for ( AsyncJobEventHandler handler : handlers ) {
                	if ( handler.getJobId() != null && handler.getJobId().equals( jobId ) ) {
                		handler.onReceiveJobEvent( body );
                	}
	            }
	        }
		}
	}

	@Override
	public void onReceiveFaxReceiveEvent(String message) {
		// 何もしない
	}

	/**
	 * First registration wins: returns false and keeps the existing listener when one is set.
	 * Passing null returns true but leaves the slot empty, so a later call can still register.
	 */
	public boolean addServiceAuthEventListener(final ServiceAuthEventListener listener) {
		// Only one entry allowed at a time.
		boolean ret;

		if (null == mServiceAuthEventListener) {
			mServiceAuthEventListener = listener;
			Log.i(TAG,"mServiceAuthEventListener registered.");
			ret = true;
		} else {
			Log.i(TAG,"mServiceAuthEventListener exist");
			ret = false;
		}
		return ret;
	}

	/**
	 * Forwards the auth-state map unchanged; the event is dropped when no auth listener is
	 * registered.
	 */
	@Override
	public void onReceiveAuthStateEvent(LinkedHashMap<String,String> map) {
		if (null != mServiceAuthEventListener) {
			mServiceAuthEventListener.onAuthStateResultChange(map);
		}
	}

	/**
	 * Forwards the auth-setting map unchanged; the event is dropped when no auth listener is
	 * registered.
	 */
	@Override
	public void onReceiveAuthSettingEvent(LinkedHashMap<String,Boolean> map) {
		if (null != mServiceAuthEventListener) {
			mServiceAuthEventListener.onAuthSettingResultChange(map);
		}
	}

	/*
	 *	トータルでの接続チェック
	 */
	@Override
	public void onReceiveConnectState() {
		// The state is read from the receiver before the lock is taken, so the listener gets the
		// receiver's current overall connection state rather than a value carried by the event.
		AsyncConnectState connect = mFaxAsyncEventReceiver.getAsyncConnectState();
		synchronized(mLockServiceListener) {
			if(mServiceListener != null) {
				mServiceListener.onConnectFaxService(connect);
			}
		}
	}

	/**
	 * Passes the "resetTimerStatus" string from "data" to the listener; it is null when the field
	 * is absent, and a missing "data" drops the event.
	 */
	@Override
	public void onReceiveResetTimerEvent(String message) {
		Logger.d(TAG, "<<< onReceiveResetTimerEvent >>>");
		Map<String,Object> map = GenericJsonDecoder.decodeToMap(message);
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)map.get("data");
		if (data != null){
			String status = (String)data.get("resetTimerStatus");
			Logger.d(TAG, "status:" + status);
			synchronized(mLockServiceListener) {
				if(mServiceListener != null) {
					mServiceListener.onNotifyResetTimer(status);
				}
			}
		}
	}

	/**
	 * Passes the "reason" string from "data" to the listener; it is null when absent.
	 */
	@Override
	public void onReceiveResetSettingEvent(String message){
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(message);
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)map.get("data");
		if (data != null) {
			String reason = (String)data.get("reason");
			synchronized(mLockServiceListener) {
				if(mServiceListener != null) {
					mServiceListener.onNotifyResetSetting(reason);
				}
			}
		}
	}

	/**
	 * Returns the F-code personal box body on 200; any other status, IOException or
	 * InvalidResponseException gives null.
	 */
	public GetFcodePersonalBoxResponseBody getFcodePersonalBox(String userCode)  {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null){
			header.put("X-Authorization-UserCode", userCode);
		}

		Request req = new Request();
		req.setHeader(header);

		GetFcodePersonalBoxResponseBody response = null;
		try {
			Response<GetFcodePersonalBoxResponseBody> resp = mRestFaxApi.getFcodePersonalBox(req);
			if(resp.getStatusCode() == HttpStatus.SC_OK) {
				response = resp.getBody();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		return response;
	}

	/**
	 * Forwards "telLineStatus" from "data" to the listener; the raw message is logged first.
	 */
	@Override
	public void onReceiveFaxLine(String message) {
		Log.i(TAG,"onReceiveFaxLine[" + message + "]");
		Map<String,Object> map = GenericJsonDecoder.decodeToMap(message);
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)map.get("data");
		if (data != null){
			String status = (String)data.get("telLineStatus");
			synchronized(mLockServiceListener) {
				if(mServiceListener != null) {
					mServiceListener.onNotifyFaxLine(status);
				}
			}
		}
	}

	/**
	 * Missing fields fall back to "", 0 and "" before the listener is called. The count is read
	 * through Number, so any numeric JSON type is accepted; for example, 3.0 becomes 3.
	 */
	@Override
	public void onReceiveManualEmailReceive(String message) {
		Log.i(TAG,"onReceiveManualEmailReceive[" + message + "]");
		Map<String,Object> map = GenericJsonDecoder.decodeToMap(message);
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)map.get("data");
		if (data != null){
			String status = "";
			if ( data.get("manualEmailReceiveStatus") != null )
				status = (String)data.get("manualEmailReceiveStatus");

			int count = 0;
			if ( data.get("newEmailReceive") != null )
				count = ((Number)data.get("newEmailReceive")).intValue();

			String message_text = "";
			if ( data.get("statReason") != null )
				message_text = (String)data.get("statReason");

			Logger.i( TAG, "manualEmailReceiveStatus=" + status );
			Logger.i( TAG, "newEmailReceive=" + count );
			Logger.i( TAG, "statReason=" + message_text );

			synchronized(mLockServiceListener) {
				if(mServiceListener != null) {
					mServiceListener.onNotifyEmail(status, count, message_text );
				}
			}
		}
	}

	/**
	 * Loads startup information. A 200 returns the body. An InvalidResponseException with 400,
	 * 401, 403 or 503 is rethrown, so the caller can tell permission and availability failures
	 * apart. Other rejections, successful codes other than 200, and IOException all return null.
	 */
	public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");

		Request req = new Request();
		req.setHeader(header);

		RequestQuery query = new RequestQuery();
		// The query parameters are added with add here, while the other methods in this class use
		// put.
		query.add(QUERY_APLINAME, PARAM_SMART);
		query.add(QUERY_MAX_VOLUME, PARAM_VOLUME);
		req.setQuery(query);

		try {
			Response<GetStartUpInfoResponseBody> resp = mRestFaxApi.getStartUpInfo(req);
			int code = resp.getStatusCode();
			switch(code) {
			case HttpStatus.SC_OK:
				GetStartUpInfoResponseBody body = resp.getBody();
				return body;
			default:
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException ex) {
			switch (ex.getStatusCode()) {
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_FORBIDDEN:
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				throw ex;
			default:
				return null;
			}
		}

		return null;
	}

	/**
	 * Posts the display-info flag to the internal target. Returns true only when the status is
	 * 202; every other code and each caught exception gives false.
	 */
	public boolean requestDispInfo(boolean dispInfoOn) {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");

		PostDispInfoRequestBody body = new PostDispInfoRequestBody();
		body.setDispInfo(dispInfoOn);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Log.i(TAG,"dispInfo: " + body.toEntityString());
			Response<EmptyResponseBody> resp = mRestFaxApi.postDispInfo(req);
			int code = resp.getStatusCode();
			switch(code) {
			case HttpStatus.SC_ACCEPTED:
				return true;
			default:
				return false;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException e) {
		}

		return false;
	}

	/**
	 * Static helper that adds the attributes of a fax-status body to a caller's set. It maps the
	 * same fields as getFaxStatus but adds no FaxStatusSupplementary. A null body does nothing,
	 * while a non-null body needs a non-null set.
	 */
	public static void addAttributesByResponse(FaxServiceAttributeSet att ,
            GetFaxStatusResponseBody body) {
        if(body != null) {
            if (body.getFaxStatus() != null) {
                att.add(FaxServiceState.fromString(body.getFaxStatus()));
            }

            if (body.getFaxStatusReasons() != null) {
                att.add(FaxServiceStateReasons.getInstance(body.getFaxStatusReasons()));
            }

            if (body.getFaxPrintStatus() != null) {
                att.add(FaxServicePrintStatus.fromString(body.getFaxPrintStatus()));
            }

            if (body.getFaxPrintStatusReasons() != null) {
                att.add(FaxServicePrintStatusReasons.getInstance(body.getFaxPrintStatusReasons()));
            }

            if ( body.getFaxStatusDetails() != null ) {
                att.add( FaxStatusDetails.convertFrom( body.getFaxStatusDetails() ) );
            }

            if (null != body.getRemainingMemory() ){
                att.add(new FaxServiceRemainingMemory(body.getRemainingMemory()));
            }

            if (null != body.getRemainingDestination() ) {
                att.add(new FaxServiceRemainingDestination(body.getRemainingDestination()));
            }

            if (null != body.getRemainingNumberOfJobs() ) {
                att.add(new FaxServiceRemainingNumberOfJobs(body.getRemainingNumberOfJobs()));
            }

            if (body.getOccuredErrorLevel() != null) {
                att.add(FaxServiceOccuredErrorLevel.fromString(body.getOccuredErrorLevel()));
            }

            if (body.getResetTimerStatus() != null) {
                att.add(FaxServiceResetTimerStatus.fromString(body.getResetTimerStatus()));
            }
        }
    }

	/**
	 * The Fax client reports success as a boolean here, not a Response, so true is passed straight
	 * through. IOException and InvalidResponseException give false, and the rejection message is
	 * logged at verbose level.
	 */
	public boolean postPrintJobSuspended(SmartAppCmdId.AllJobCommand command, String jobId){
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		PostPrintJobSuspendedRequestBody body = new PostPrintJobSuspendedRequestBody();
		body.setCommand(command);
		body.setJobId(jobId);
		Logger.v(TAG,"jobId: " + jobId);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			boolean resp = mRestFaxApi.postPrintJobSuspent(req);
			if(resp) {
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException e) {
			Logger.v(TAG,e.getMessage());
		}

		return false;
	}

	/**
	 * Sends a stored-document exclusion request through the Fax client, tagged
	 * X-SS-ApplicationType: Fax, with kind as the type query. The body is returned only on 202
	 * Accepted; any other status or an IOException gives null.
	 */
	public PostFilesExclusionResponseBody operateStoredReceptionFileList(PostFilesExclusionRequestBody body,
			String userCode,
			String kind)  {
		PostFilesExclusionResponseBody response = null;

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", "Fax");
		if (userCode != null){
			header.put("X-Authorization-UserCode", userCode);
		}

		Request req = new Request();
		req.setHeader(header);

		RequestQuery query = new RequestQuery();
		Logger.i( TAG, "kind=" + kind );
		query.put("type", kind );
		req.setQuery(query);

		req.setBody( body );

		try {
			Response<PostFilesExclusionResponseBody> resp = mRestFaxApi.postExclusionStoredDocFile(req);
			if(resp.getStatusCode() == HttpStatus.SC_ACCEPTED) {
				response = resp.getBody();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
}
