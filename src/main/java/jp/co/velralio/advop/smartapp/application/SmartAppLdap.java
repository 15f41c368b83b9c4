/*
 * Serves a device app's LDAP needs: it reads the LDAP property and the LDAP settings over REST,
 * caches both, and runs LDAP address-book searches. Two independent state machines, for the
 * property and for the settings list, sit in AtomicReferences. executeCommand sends search
 * requests straight to searchLdapEntries. It routes both get requests, and the offline-mode event
 * from onReceiveEvent, through procEvent, which hands each event to both machines in turn. In
 * NOT_LOADED a get request makes the REST call and, on success, fills the cache and returns
 * LOADED. LOADED answers from the cache until isChangeOnline reports a switch back online, which
 * returns NOT_LOADED. Every outcome is written into the command's result ParamSet: "RESULT" plus
 * either a payload key or "ERROR_REASON".
 */
package jp.co.velralio.advop.smartapp.application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.CreateLdapSearchRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetLdapEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapPropertyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapResponseBody;

public class SmartAppLdap implements SmartAppFunction {

	private static final String TAG = "LDAP";

	/**
	 * Command ids this function accepts; executeCommand silently ignores any other id.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>(){{
		add(SmartAppCmdId.REQUEST_GET_LDAP_PROPERTY);
		add(SmartAppCmdId.REQUEST_GET_LDAP);
		add(SmartAppCmdId.REQUEST_SEARCH_LDAP);
	}};

	/**
	 * The only event onReceiveEvent forwards to the state machines; it is how cached LDAP data
	 * gets dropped.
	 */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>(){{
		add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
	}};

	public static final String APP_TYPE_FAX = "Fax";

	/**
	 * Sent as the query pair _method=SEARCH on every LDAP search request.
	 */
	private static final String QUERY_METHOD = "_method";
	private static final String QUERY_METHOD_SEARCH = "SEARCH";
	/**
	 * Inclusive range of LDAP ids that getLdapSetting requests one at a time, so a full load makes
	 * five device calls.
	 */
	private static final int FIRST_LDAP_NUM = 1;
	private static final int LAST_LDAP_NUM = 5;

	/**
	 * State machine for the single LDAP property response, cached in mLdapPropertyCache.
	 */
	public enum LdapPropertyState implements SmartAppState{
		NOT_LOADED{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				// arg is the SmartAppCommand for commands or the event ParamSet for events, so an
				// event delivered with null args also throws here.
				if((function == null) || (event == null) || (arg == null)){
					Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
				// Stays null on a failed fetch or an unrelated event; only a successful fetch
				// returns LOADED, so a failed load is retried on the next request.
				SmartAppState nextState = null;
				if(event == SmartAppCmdId.REQUEST_GET_LDAP_PROPERTY){
					SmartAppLdap ldap = (SmartAppLdap)function;
					SmartAppCommand command = (SmartAppCommand)arg;
					ParamSet result = command.getResults();
					// Makes the REST call on the calling thread; null covers both I/O errors and
					// error responses.
					GetLdapPropertyResponseBody ldapPropertyResponse = ldap.getLdapProperty();
					if(ldapPropertyResponse == null){
						//Response failed
						result.putBoolean("RESULT", false);
						result.put("ERROR_REASON", SmartAppCmdId.ErrorReason.INTERNAL_ERROR);
					}
					else{
						//Response success
						ldap.mLdapPropertyCache = ldapPropertyResponse;
						result.putBoolean("RESULT", true);
						result.put("LDAP_PROPERTY_MAP", ldapPropertyResponse);
						nextState = LOADED;
					}
				}
				return nextState;
			}
			@Override
			public void entry(SmartAppFunction function, Object arg) {
				if(function == null){
					Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
				SmartAppLdap ldap = (SmartAppLdap)function;
				// Entering this state clears the cached property, so the next request has to fetch
				// it again.
				ldap.mLdapPropertyCache = null;
			}
			@Override public void exit(SmartAppFunction function, Object arg){}
		},

		LOADED{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				if((function == null) || (event == null) || (arg == null)){
					Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
				SmartAppState nextState = null;
				if(event == SmartAppCmdId.REQUEST_GET_LDAP_PROPERTY){
					SmartAppLdap ldap = (SmartAppLdap)function;
					SmartAppCommand command = (SmartAppCommand)arg;
					ParamSet result = command.getResults();
					// Answers from the cache without calling the device; the cache was filled when
					// NOT_LOADED succeeded.
					result.putBoolean("RESULT", true);
					result.put("LDAP_PROPERTY_MAP", ldap.mLdapPropertyCache);
					nextState = LOADED;
				}else if(event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE){
					if(SmartAppSystem.isChangeOnline((ParamSet) arg)) {
						nextState = NOT_LOADED;
					}
				}
				return nextState;
			}
			@Override public void entry(SmartAppFunction function, Object arg){}
			@Override public void exit(SmartAppFunction function, Object arg){}
		};
	}
	/**
	 * Same pattern as LdapPropertyState, applied to the list of per-id LDAP settings cached in
	 * mLdapSettingCache.
	 */
	public enum LdapState implements SmartAppState{
		NOT_LOADED{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				if((function == null) || (event == null) || (arg == null)){
					Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
				SmartAppState nextState = null;
				if(event == SmartAppCmdId.REQUEST_GET_LDAP){
					SmartAppLdap ldap = (SmartAppLdap)function;
					SmartAppCommand command = (SmartAppCommand)arg;
					ParamSet result = command.getResults();
					// An empty list means failure. getLdapSetting returns empty if any of its five
					// fetches fails, so a partial list is never cached.
					List<GetLdapResponseBody> ldapSettings = ldap.getLdapSetting();
					if(ldapSettings.isEmpty()){
						//Response failed
						result.putBoolean("RESULT", false);
						result.put("ERROR_REASON", SmartAppCmdId.ErrorReason.INTERNAL_ERROR);
					}
					else{
						//Response success
						ldap.mLdapSettingCache = ldapSettings;
						result.putBoolean("RESULT", true);
						result.put("LDAP_MAP", ldapSettings);
						nextState = LOADED;
					}
				}
				return nextState;
			}
			@Override
			public void entry(SmartAppFunction function, Object arg) {
				if(function == null){
					Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
				SmartAppLdap ldap = (SmartAppLdap)function;
				// Clears the settings cache when this state is entered, forcing a fresh five-id
				// load on the next request.
				ldap.mLdapSettingCache = null;
			}
			@Override public void exit(SmartAppFunction function, Object arg){}
		},

		LOADED{
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object arg) throws SmartAppCommand.CommandControlException {
				if((function == null) || (event == null) || (arg == null)){
					Logger.e(TAG, "Argument must be not null");
					throw new IllegalArgumentException();
				}
				SmartAppState nextState = null;
				if(event == SmartAppCmdId.REQUEST_GET_LDAP){
					SmartAppLdap ldap = (SmartAppLdap)function;
					SmartAppCommand command = (SmartAppCommand)arg;
					ParamSet result = command.getResults();
					result.putBoolean("RESULT", true);
					// Returns the cached list as loaded: one body per id, in id order 1 to 5.
					result.put("LDAP_MAP", ldap.mLdapSettingCache);
					nextState = LOADED;
				}else if(event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE){
					if(SmartAppSystem.isChangeOnline((ParamSet) arg)) {
						nextState = NOT_LOADED;
					}
				}
				return nextState;
			}
			@Override public void entry(SmartAppFunction function, Object arg){}
			@Override public void exit(SmartAppFunction function, Object arg){}
		};
	}
	//Cache
	private GetLdapPropertyResponseBody mLdapPropertyCache;
	/**
	 * These caches are written only by the state enums and hold the last successful fetch, which
	 * is read back while the matching machine is LOADED.
	 */
	private List<GetLdapResponseBody> mLdapSettingCache;

	/**
	 * Both machines start NOT_LOADED, so the first get request of each kind always goes to the
	 * device.
	 */
	private AtomicReference<LdapPropertyState> mLdapPropertyState = new AtomicReference<LdapPropertyState>(LdapPropertyState.NOT_LOADED);
	private AtomicReference<LdapState> mLdapState = new AtomicReference<LdapState>(LdapState.NOT_LOADED);
	/**
	 * Shared client for property and setting reads; searches build their own client with an
	 * explicit timeout.
	 */
	private DeviceProperty mDeviceProperty = new DeviceProperty(new BasicRestContext("https"));
	private final String mAppType;

	/**
	 * service is not stored; appId becomes the X-SS-ApplicationType header on every request this
	 * class sends.
	 */
	public SmartAppLdap(SmartAppService service, String appId){
		mAppType = appId;
	}

	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		if(command == null){
			Logger.e(TAG, "Argument must be not null");
			throw new IllegalArgumentException();
		}

		GenericId commandId = command.getCommand();
		if(commandId == null) {
			Logger.e(TAG, "commandId is null");
			throw new SmartAppCommand.CommandControlException();
		}
		// Unknown ids are ignored without error. Search skips the state machines because its
		// results are never cached.
		if(USING_COMMAND.contains(commandId)){
			if(commandId == SmartAppCmdId.REQUEST_SEARCH_LDAP){
				ParamSet args = command.getParams();
				ParamSet result = command.getResults();
				// Search needs both the input and the output ParamSet; a missing one is a control
				// error, not a failed RESULT.
				if(args == null || result == null) {
					Logger.e(TAG, "params or results is null");
					throw new SmartAppCommand.CommandControlException();
				}
				searchLdapEntries(args, result);
			}else {
				procEvent(commandId, command);
			}
		}
	}


	@Override
	public void onReceiveEvent(GenericId event, ParamSet args) {
		if(event == null){
			Logger.e(TAG, "Argument must be not null");
			throw new IllegalArgumentException();
		}
		// The checked exception cannot leave this method, so it is rethrown as an unchecked
		// InternalError.
		if(USING_EVENT.contains(event)){
			try {
				procEvent(event, args);
			} catch (SmartAppCommand.CommandControlException e) {
				Logger.e(TAG, e.getMessage());
				throw new InternalError(); //コマンド処理される可能性がないため、この例外をcatchすることはない。
			}
		}
	}

	/**
	 * Every event goes to both machines, property first, and each ignores ids it does not handle.
	 * If the property step throws, the settings machine never sees the event.
	 */
	private void procEvent(GenericId event, Object parameter) throws SmartAppCommand.CommandControlException{
		mLdapPropertyState.set((LdapPropertyState) SmartAppState.StateUtils.procStateEvent(this, mLdapPropertyState.get(), event, parameter));
		mLdapState.set((LdapState) SmartAppState.StateUtils.procStateEvent(this, mLdapState.get(), event, parameter));
	}

	private GetLdapPropertyResponseBody getLdapProperty(){
		GetLdapPropertyResponseBody ret = null;
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		// Identifies the product and application type to the device; the same two headers are sent
		// on property, setting and search requests.
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", mAppType);
		request.setHeader(header);
		Response<GetLdapPropertyResponseBody> response;
		try {
			// Either exception yields null. Otherwise the response body is returned as it is.
			response = mDeviceProperty.getLdapProperty(request);
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage());
			return ret;
		} catch (InvalidResponseException e) {
			Logger.e(TAG, e.getMessage() + ":"  + e.getBody().toString());
			return ret;
		}

		ret = response.getBody();

		return ret;
	}

	private List<GetLdapResponseBody> getLdapSetting(){
		List<GetLdapResponseBody> ret = new ArrayList<GetLdapResponseBody>();
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", mAppType);
		request.setHeader(header);

		Response<GetLdapResponseBody> response;
		// Requests ids 1 to 5 in order, reusing one Request. The first failure discards earlier
		// bodies: if id 3 fails, an empty list is returned even though ids 1 and 2 succeeded.
		for(int ldapId = FIRST_LDAP_NUM; ldapId <= LAST_LDAP_NUM; ldapId++){
			try { //ここのcatchは、getLdap()が例外を吐くときにLdapをとれないor権限でとれないなど事情が違うかもしれないが、まとめた。
				response = mDeviceProperty.getLdap(request, ldapId);
			} catch (IOException e) {
				Logger.e(TAG, e.getMessage());
				return new ArrayList<GetLdapResponseBody>();
			} catch (InvalidResponseException e) {
				Logger.e(TAG, e.getMessage() + ":"  + e.getBody().toString());
				return new ArrayList<GetLdapResponseBody>();
			}
			ret.add(response.getBody());
		}
		return ret;
	}

	private void searchLdapEntries(ParamSet args, ParamSet result) throws SmartAppCommand.CommandControlException {
		Logger.v(TAG, "searchLdapEntries()");
		// All three parameters are required. A value of another type stored under these keys
		// raises ClassCastException at these casts.
		LdapServerInfo serverInfo = (LdapServerInfo)args.get("LDAP_SERVER_INFO");
		@SuppressWarnings("unchecked")
		List<String> filter = (List<String>)args.get("LDAP_ENTRIES_FILTER");
		@SuppressWarnings("unchecked")
		List<LdapSearchCondition> searchConditions = (List<LdapSearchCondition>)args.get("LDAP_SEARCH_CONDITIONS");
		if(serverInfo == null || filter == null || searchConditions == null) {
			Logger.e(TAG, "searchFilter or filter or searchConditions is null");
			throw new SmartAppCommand.CommandControlException();
		}
		// A new client for each search, with a socket timeout of 300000 ms (five minutes).
		BasicRestContext restContext = new BasicRestContext("https");
		restContext.setSoTimeout(300000);
		Addressbook mAddressbook = new Addressbook(restContext);
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-SS-ApplicationType", mAppType);
		request.setHeader(header);
		RequestQuery query = new RequestQuery();
		query.put(QUERY_METHOD, QUERY_METHOD_SEARCH);
		request.setQuery(query);
		CreateLdapSearchRequestBody body = new CreateLdapSearchRequestBody();
		body.setLdapServerInfo(serverInfo);
		body.setLdapEntriesFilter(filter);
		body.setLdapSearchConditions(searchConditions);
		request.setBody(body);
		Logger.d(TAG, "request.setBody(body)");
		Response<GetLdapEntryListResponseBody> response;
		try {
			response = mAddressbook.searchLdapGet(request);
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage());
			result.putBoolean("RESULT", false);
			result.put("ERROR_REASON", SmartAppCmdId.ErrorReason.INTERNAL_ERROR);
			return;
		} catch (InvalidResponseException e) {
			// Error responses are mapped: system-busy and permission-denied get their own reasons,
			// and anything else becomes INTERNAL_ERROR.
			Logger.e(TAG, e.getMessage() + ":"  + e.getBody());
			if(Utils.isSystemBusyError(e)) {
				result.putBoolean("RESULT", false);
				result.put("ERROR_REASON", SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR);
				return;
			} else if(Utils.isPermissionDeniedError(e)) {
				result.putBoolean("RESULT", false);
				result.put("ERROR_REASON", SmartAppCmdId.ErrorReason.PERMISSION_DENIED);
				return;
			} else {
				result.putBoolean("RESULT", false);
				result.put("ERROR_REASON", SmartAppCmdId.ErrorReason.INTERNAL_ERROR);
				// Only the first server error is passed on, as ERROR_MESSAGE; e.getBody() is
				// dereferenced here.
				ErrorResponseBody.Errors err = getFirstErrors(e.getBody().getErrors());
				if (err != null) {
					result.putString("ERROR_MESSAGE", err.getMessage());
				}
				return;
			}
		}

		Logger.d(TAG, "response.getBody()");
		// Success puts the entry-list body under LDAP_SEARCH_MAP without inspecting it.
		result.putBoolean("RESULT", true);
		result.put("LDAP_SEARCH_MAP", response.getBody());
	}

	/**
	 * Returns null for a null or empty array, otherwise the element at index 0.
	 */
	private ErrorResponseBody.Errors getFirstErrors(ErrorResponseBody.ErrorsArray errsArray) {
		ErrorResponseBody.Errors err = null;
		if(errsArray != null && errsArray.size() != 0) {
			err = errsArray.get(0);
		}
		return err;
	}
}
