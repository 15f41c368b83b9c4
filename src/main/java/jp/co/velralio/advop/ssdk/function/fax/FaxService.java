package jp.co.velralio.advop.ssdk.function.fax;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.ServiceListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.SupportedAttributeBuilder;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateLockOfStandbyFileResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateStandbyFileAddressRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateValidateSendResultCertificationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.DeleteStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetTelLineResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ManualEmailReceiveResponse;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateConfigurationRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateStandbyFileAddressIdRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateTelLineRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateTelLineResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.ValidateStoredDocUserRistrictAccessResponseBody;

/**
 * Provide basic functions of the fax job.
 */
public final class FaxService {
	/**
	 * These are terminal job states; getLastJobId treats a job in any of them as ended. The set is
	 * package-private so other classes in this package can share the same test.
	 */
	static final Set<FaxJobState> JOB_END_STATUS;

	static {
		// EnumSet lookups take constant time. contains(null) returns false instead of throwing.
		JOB_END_STATUS = EnumSet.of(FaxJobState.COMPLETED, FaxJobState.CANCELED, FaxJobState.ABORTED);
	}

    /**
     * List to register FaxServiceAttributeListener.
     */
    private final List<FaxServiceAttributeListener> mFaxServiceListeners =
            new ArrayList<FaxServiceAttributeListener>();

    /**
     * Instance of FaxService class.
     */
    private static FaxService mServiceInstance = new FaxService();

    /**
     * Map of supported attribute categories and their values.
     */
    private Map<Class<? extends FaxRequestAttribute>, Object> mCapabilitiesMap = null;

    /**
     * Object type is Object for locking resources.
     */
    private final Object mLockCapability = new Object();

    /**
     * Private constructor.
     */
    private FaxService() {
        // Do nothing.
    }

    /**
     * Returns the instance of this class.
     * @return Instance of FaxService.
     */
    public static FaxService getService() {
        // The singleton is created eagerly, so every caller shares one listener list and one
        // capability cache.
        return mServiceInstance;
    }

    /**
     * Clear the capability map held on application side.
     */
    public void clearCapabilitiesMap(){
    	synchronized (mLockCapability) {
    		// The next capability query rebuilds the map from the device. Call this when the
    		// cached capabilities may no longer match the device.
    		mCapabilitiesMap  = null;
    	}
    }

    /**
     * Add connection listener which is executed by Fax connection.
     * <p>
     * Registers a connection listener for receiving Fax service attribute change notifications.<br>
     * When notification occurs, attributeUpdate() method of listener which is registered in
     * FaxServiceAttributeListener is called.<br>
     * Method return a result of a connection.<br>
     * </p>
     * @param listener
     *            connection listener
     * @param isMail
     *            Add true if event of the Email application is needed to be received.
     * @return Result of requested connection. <br>
     *      null if no connection result could be obtained.<br>
     */
    public AsyncConnectState addFaxServiceAttributeListener(FaxServiceAttributeListener listener, boolean isMail) {
        // null is returned only when the dispatcher gives no result for the first registration.
        AsyncConnectState result = null;
    	if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // The check and the registration run together under the list lock, so two callers adding
        // the first listener at the same time cannot both install a monitor listener.
        synchronized (mFaxServiceListeners) {
            if (mFaxServiceListeners.contains(listener)) {
                // A listener that is already registered is not added twice; it gets CONNECTED
                // without contacting the dispatcher.
                result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
            } else {
                // The monitor listener is installed only when the list is empty. It passes every
                // dispatcher event on to all registered listeners, so later listeners only need to
                // join the list.
                if (mFaxServiceListeners.size() == 0) {
                    // This method is executed only once until there is valid listener.

                    // Add monitor listener.
                    result = FunctionMessageDispatcher.getInstance().addServiceListener(new ServiceListener() {
                        @Override
                        public void onChangeFaxServiceAttributes(FaxServiceAttributeSet attrs, String eventId) {
                            changeFaxServiceAttributes(attrs,eventId);
                        }

                        @Override
                        public void onConnectFaxService(AsyncConnectState result) {
                            connectFaxService(result);
                        }

                        @Override
                        public void onNotifyResetSetting(String status) {
                        	resetSetting(status);
                        }

						@Override
						public void onNotifyResetTimer(String status) {
							resetTimer(status);

						}

						@Override
						public void onNotifyFaxLine(String status) {
							notifyFaxLine(status);
						}

						@Override
						public void onNotifyEmail(String status, int numOfEmailArrived, String statusDetail) {
							notifyEmail(status, numOfEmailArrived, statusDetail);
						}
                    }, isMail);

                    // On a null or non-CONNECTED result the method returns before adding the
                    // listener. The list then stays empty, and the next call tries to install the
                    // monitor again.
                    if (result == null) {
                        return result;
                    } else if (result.getState() != AsyncConnectState.STATE.CONNECTED) {
                        // If connection with fax function fails.
                        return result;
                    }
                }else if(isMail){
                	// The monitor listener is already registered; only request Email events.
                	FunctionMessageDispatcher.getInstance().addServiceListener(null, isMail);
                	// The monitor was installed by the first listener, so for this listener only
                	// the Email event request is sent. The caller is reported as connected.
                	result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
                }else{
                	result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
                }
                // Reached only after a successful first connection, or when a monitor is already
                // in place.
                mFaxServiceListeners.add(listener);
            }
        }
        return result;
    }

    /**
     * Remove connection listener of attribute which is executed by Fax connection.
     * <p>
     * Removes registered listener from list.<br>
     * If the last connection listener is removed, the monitor listener is removed as well.<br>
     * If listener to be deleted is not in the list, do nothing.<br>
     * </p>
     * @param listener
     *            listener to be removed
     * @return true if the listener was removed, false if it is not in the list.<br>
     */
    public boolean removeFaxServiceAttributeListener(FaxServiceAttributeListener listener) {
    	// This stays true only when the listener was found and removed.
    	boolean result = true;
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized (mFaxServiceListeners) {
            if (!mFaxServiceListeners.contains(listener)) {
            	result = false;
            } else {
                // The dispatcher is unhooked while the last listener is still in the list. Once
                // the list is empty, the next add call installs a fresh monitor.
                if (mFaxServiceListeners.size() == 1) {
                    // Remove monitor listener when only one listener is available.
                    FunctionMessageDispatcher.getInstance().removeServiceListener();
                }

                mFaxServiceListeners.remove(listener);
            }
        }
        return result;
    }

    /**
     * Obtain the Fax status.
     * <p>
     * Obtains the Fax status to operate the Fax.<br>
     * The connection with Function application must already be established by the
     * addFaxServiceAttributeListener(FaxServiceAttributeListener) method before this method is executed. <br>
     * </p>
     *
     * @return Fax status set (attributes set). <br>
     */
    public FaxServiceAttributeSet getAttributes() {
    	// The status is read through the dispatcher on every call; nothing is cached here.
    	return FunctionMessageDispatcher.getInstance().getFaxStatus();

    }

    /**
     * Build the attributes set from a fax status response.<br>
     *
     * @return General attributes set (attributes set).<br>
     */
    public FaxServiceAttributeSet getAttributes(GetFaxStatusResponseBody Body) {
    	// A fresh set is built from the given response without querying the device, and this
    	// instance's state is untouched.
    	FaxServiceAttributeSet aAttr = new HashFaxServiceAttributeSet();
    	FunctionMessageDispatcher.addAttributesByResponse(aAttr,Body);
    	return aAttr;
    }

    /**
     * Notify information of the user action.
     *
     */
    public boolean notifyUserAction(String scanWaitTerm,String detailInfo) {
        return FunctionMessageDispatcher.getInstance().postFaxStatus(scanWaitTerm,detailInfo);
    }

    /**
     * Get a current attribute of the specified category.
     * <p>
     * Gets a Fax service attribute. <br>
     * The connection with Function application must already be established by the
     * addFaxServiceAttributeListener(FaxServiceAttributeListener) method before this method is executed. <br>
     * </p>
     *
     * @param category
     *            Specify the attribute category to get the attribute.<br>
     * @return A fax attribute for the specified category. <br>
     */
    public FaxServiceAttribute getAttribute(Class<? extends FaxServiceAttribute> category) {
    	if (category == null) {
            throw new IllegalArgumentException("category is null");
        }
    	// The status is fetched anew on each call, so two calls can see different device states.
    	FaxServiceAttributeSet attributes = FunctionMessageDispatcher.getInstance().getFaxStatus();

    	return attributes.get(category);

    }

    /**
     * Get FaxConfiguration.<br>
     */
    public Configuration getFaxConfig(String parameter) {
    	return FunctionMessageDispatcher.getInstance().getFaxConfiguration(parameter);
    }

    /**
     * Get FaxAuth.<br>
     */
    public AuthRestriction getFaxAuth(String parameter) {
    	return FunctionMessageDispatcher.getInstance().getFaxAuthRestriction(parameter);
    }

    /**
     * Get FaxRestrictPanel.<br>
     */
    public String getFaxRestrictPanel(String parameter) {
    	return FunctionMessageDispatcher.getInstance().createFaxRestrictionPanelInfo(parameter);
    }

    /**
     * This API returns array of standby files.
     * @param userCode space separated user code
     * @param sendLaterTime whether to include the send later time
     * @return array of standby files
     * @throws IOException 
     * @throws InvalidResponseException 
     */
    public GetStandbyFileListResponseBody getTransmissionStandbyFile(String userCode, Boolean sendLaterTime) throws IOException, InvalidResponseException {
    	return FunctionMessageDispatcher.getInstance().getTransmissionStandbyFile(userCode,sendLaterTime);
    }
    
    /**
     * This API set send time of standby file 
     * @param documentNumber document number
     * @param sendTime send time
     * @param lockId lock id.
     * @param userCode
     */
    public void setSendTimeOfStandbyFile(String documentNumber, String sendTime, String lockId, String userCode) throws IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().setSendTimeOfStandbyFile(documentNumber, sendTime, lockId, userCode);
    }
  

    /**
     * This API starts transmission of standby file
     * @param documentNumber document number
     * @param lockId lock id.
     * @param userCode
     */
    public void sendStandbyFile(String documentNumber, String lockId, String userCode) throws IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().sendStandbyFile(documentNumber, lockId, userCode);
    }

    /**
     * This API deletes standby file.<br>
     * @param documentNumber string
     * @param lockId string
     * @param userCode 
     */
    public void deleteStandbyFile(String documentNumber, String lockId, String userCode) throws IOException, InvalidResponseException {
    	// This overload passes validateOnly as false.
    	deleteStandbyFile(documentNumber, lockId, userCode, false);
    }
    
    /**
     * This API deletes standby file.<br>
     * @param documentNumber string
     * @param lockId string
     * @param userCode 
     * @param validateOnly boolean
     */
    public void deleteStandbyFile(String documentNumber, String lockId, String userCode, boolean validateOnly) throws IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().deleteStandbyFile(documentNumber, lockId, userCode, validateOnly);
    }   

    /**
     * This API returns array of transmission standby file address.
     * @param documentNumber document number
     * @param userCode space separated user code
     * @param page option page
     * @param entries option entries
     * @return array of transmission standby file address
     * @throws IOException 
     * @throws InvalidResponseException 
     */
    public GetStandbyFileAddressResponseBody getTransmissionStandbyFileAddress(String documentNumber, String userCode,Integer page, Integer entries) throws IOException, InvalidResponseException {
    	return FunctionMessageDispatcher.getInstance().getTransmissionStandbyFileAddress(documentNumber,userCode,page,entries);
    }
    
    /**
     * This API add address of standby file.
     * @param documentNumber document number
     * @param lockId lock id
     * @param reqBody request body
     * @param userCode space separated user code
     */
    public void addTransmissionStandbyFileAddress(String documentNumber, String lockId, CreateStandbyFileAddressRequestBody reqBody , String userCode) throws IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().addTransmissionStandbyFileAddress(documentNumber,lockId,reqBody,userCode);
    }
    
    /**
     * This API edit address of standby file.
     * @param documentNumber document number
     * @param id address ID
     * @param lockId lock id
     * @param reqBody request body
     * @param userCode space separated user code
     */
    public void editTransmissionStandbyFileAddress(String documentNumber, String id, String lockId, UpdateStandbyFileAddressIdRequestBody reqBody , String userCode) throws IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().editTransmissionStandbyFileAddress(documentNumber,id,lockId,reqBody,userCode);
    }
    
    /**
     * This API deletes address of standby file.
     * @param documentNumber document number
     * @param userCode space separated user code
     * @return response body delete StandbyFileAddress
     * @throws IOException 
     * @throws InvalidResponseException 
     */
    public DeleteStandbyFileAddressResponseBody deleteTransmissionStandbyFileAddress(String documentNumber, String id, String lockId, String userCode) throws IOException, InvalidResponseException {
    	return FunctionMessageDispatcher.getInstance().deleteTransmissionStandbyFileAddress(documentNumber, id, lockId, userCode);
    }

    /**
     * This API starts lock of standby file.<br>
     * @param documentNumber document number
     * @param userCode 
     */
    public CreateLockOfStandbyFileResponseBody lockStandbyFile(String documentNumber, String userCode) throws IOException, InvalidResponseException {
    	return FunctionMessageDispatcher.getInstance().lockStandbyFile(documentNumber, userCode);
    }
    
    /**
     * This API restarts timeout of existing lock.
     * @param documentNumber document number
     * @param lockId string
     * @param userCode 
     */
    public  void lockRestartStandbyFile(String documentNumber, String lockId, String userCode) throws  IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().lockRestartStandbyFile(documentNumber, lockId, userCode);
    }
    
    /**
     * This API deletes existing lock.<br>
     * @param documentNumber document number
     * @param lockId string
     * @param userCode 
     */
    public  void unlockStandbyFile(String documentNumber, String lockId, String userCode) throws IOException, InvalidResponseException {
    	FunctionMessageDispatcher.getInstance().unlockStandbyFile(documentNumber,lockId,userCode);
    }
    
    /**
     * This API returns transmission result log
     * @return transmission result log
     */
    public GetCommunicationLogResponseBody getSendResultLog(String userCode) throws InvalidResponseException {
    	// "trans" selects the transmission log; getReceiveResultLog passes "receive" to the same
    	// call.
    	return FunctionMessageDispatcher.getInstance().getCommunicationLog("trans",userCode);
    }

    /**
     * This API returns reception result log
     * @param userCode 
     */
    public GetCommunicationLogResponseBody getReceiveResultLog(String userCode) throws InvalidResponseException {
    	return FunctionMessageDispatcher.getInstance().getCommunicationLog("receive",userCode);
    }
  
    /**
     * Update Fax Configuration.
     *
     */
    public EmptyResponseBody setFaxConfiguration(UpdateConfigurationRequestBody mRequest, String parameter, ParamSet params) {
    	return FunctionMessageDispatcher.getInstance().setFaxConfiguration(mRequest, parameter, params);
    }
    
    public GetRecentDestinationsResponseBody getRecentDestinations(String kind, String userCode){
    	return  FunctionMessageDispatcher.getInstance().getRecentDestinations(kind,userCode);
    }

    public GetTelLineResponseBody getTelLine(String userCode){
    	return FunctionMessageDispatcher.getInstance().getTelLine(userCode);
    }

    public UpdateTelLineResponseBody updateTelLine(UpdateTelLineRequestBody mRequest, String dialId, String userCode){
    	return FunctionMessageDispatcher.getInstance().updateTelLine(mRequest,dialId,userCode);
    }

    public ManualEmailReceiveResponse startManualEmailReceive(String parameter){
    	return FunctionMessageDispatcher.getInstance().startManualEmailReceive(parameter);
    }

    public CreateValidateSendResultCertificationResponseBody validateSendResultCertification(String entryId, String parameter){
    	return FunctionMessageDispatcher.getInstance().validateSendResultCertification(entryId, parameter);
    }

    public ValidateStoredDocUserRistrictAccessResponseBody validateStoredDocUserRistrictAccess(String parameter,
    		String userCode,  boolean pwdRequired) throws SmartAppCommand.CommandContinueException{
    	return FunctionMessageDispatcher.getInstance().validateStoredDocUserRistrictAccess(parameter, userCode, pwdRequired);
    }

	/**
     * Get the capability of fax(attribute category and values).<br>
     */
    public Set<Class<? extends FaxRequestAttribute>> getSupportedAttributeCategories() {
    	//if mCapabilitiesMap is null,then fax_service access error.
    	synchronized (mLockCapability) {
    		// The map is built from the device capability on first use. The lock stops concurrent
    		// callers from building it twice, and from reading it while getStartUpInfo or
    		// clearCapabilitiesMap replaces it.
    		if (mCapabilitiesMap == null) {
    			mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
    					FunctionMessageDispatcher.getInstance().getFaxCapability());
    			if (mCapabilitiesMap == null) {
    				// A failed build leaves the cache null, so every later call repeats the device
    				// query.
    				return null;
    			}
    		}
    		// This is a read-only view of the cached key set, so callers cannot alter the cache
    		// through it.
    		return Collections.unmodifiableSet(mCapabilitiesMap.keySet());
    	}
    }

    /**
     * Get the capability values.<br>
     */
    public Object getSupportedAttributeValues(Class<? extends FaxRequestAttribute> category) {
    	// check argument.
    	if (category == null) {
    		throw new IllegalArgumentException("parameter is null");
    	}
		//if mCapabilitiesMap is null,then fax_service access error.
    	synchronized (mLockCapability) {
    		if (mCapabilitiesMap == null) {
    			mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
    					FunctionMessageDispatcher.getInstance().getFaxCapability());
    			if (mCapabilitiesMap == null) {
    				return null;
    			}
    		}
    		// The type of the value depends on the category; getSupportedAttributeType reports its
    		// runtime class.
    		return mCapabilitiesMap.get(category);
    	}
    }

    /**
     * Get the capability Type<br>
     */
    public Class<?> getSupportedAttributeType(Class<? extends FaxRequestAttribute> category) {
    	Class<?> type = null;
    	// check argument.
    	if (category == null) {
    		throw new IllegalArgumentException("parameter is null");
    	}

    	//if mCapabilitiesMap is null,then fax_service access error.
    	synchronized (mLockCapability) {
    		if (mCapabilitiesMap == null) {
    			mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
    					FunctionMessageDispatcher.getInstance().getFaxCapability());
    			if (mCapabilitiesMap == null) {
    				// null is returned when the capability cannot be read, and also, below, when
    				// the category has no entry.
    				return type;
    			}
    		}

    		Object capabilityValues = mCapabilitiesMap.get(category);
    		if (null != capabilityValues) {
    			// This is the runtime class of the stored value, not the category class.
    			type = capabilityValues.getClass();
    		}
    		return type;
    	}
    }

    /**
     * Receiving change notifications from Fax Service.<br>
     * This method is registered in ServiceListener of FunctionMessageDispatcher class as a callback.<br>
     * In this method, attributeUpdate() method of FaxServiceAttributeListener is called.<br>
     * If attrs is empty, attributeUpdate() method of FaxServiceAttributeListener is not executed.<br>
     *
     * @param attrs
     *            Attributes to be updated.<br>
     */
    private void changeFaxServiceAttributes(FaxServiceAttributeSet attrs, String eventId) {
        // Empty change sets are dropped, so listeners are called only when some attribute changed.
        if (attrs.size() > 0) {
            // Notify attribute to be updated.
            notifyAttributeListeners(attrs, eventId);
        }
    }

    /**
     * Notify registered listeners of updated attributes.
     * @param attrs
     * @param eventId
     */
    private void notifyAttributeListeners(FaxServiceAttributeSet attrs, String eventId) {
        FaxServiceAttributeListener[] tmpListeners;

        synchronized (mFaxServiceListeners) {
            // The snapshot is taken under the lock and listeners are called outside it. A listener
            // added or removed during dispatch does not affect this round, and the list lock is
            // not held while listener code runs.
            tmpListeners = mFaxServiceListeners.toArray(new FaxServiceAttributeListener[mFaxServiceListeners.size()]);
        }

        if (tmpListeners.length > 0) {
            // One event object is shared by all listeners in this round.
            FaxServiceAttributeEvent event = new FaxServiceAttributeEvent(attrs, eventId);

            for (FaxServiceAttributeListener listener : tmpListeners) {
                listener.attributeUpdate(event);
            }
        }
    }

	private void resetTimer(String status) {
		    FaxServiceAttributeListener[] tmpListeners;

		    synchronized (mFaxServiceListeners) {
		        // This uses the same snapshot pattern as notifyAttributeListeners: the copy is
		        // made under the lock and callbacks run outside it.
		        tmpListeners = mFaxServiceListeners.toArray(new FaxServiceAttributeListener[mFaxServiceListeners.size()]);
		    }

		    if (tmpListeners.length > 0) {
		        for (FaxServiceAttributeListener listener : tmpListeners) {
		        	listener.resetTimer(status);
		        }
		    }

	}

    private void resetSetting(String status) {
	    FaxServiceAttributeListener[] tmpListeners;

	    synchronized (mFaxServiceListeners) {
	        // The snapshot is taken under the lock, and resetSetting runs on each listener outside
	        // it.
	        tmpListeners = mFaxServiceListeners.toArray(new FaxServiceAttributeListener[mFaxServiceListeners.size()]);
	    }

	    if (tmpListeners.length > 0) {
	        for (FaxServiceAttributeListener listener : tmpListeners) {
	        	listener.resetSetting(status);
	        }
	    }
	}

	private void notifyFaxLine(String status) {
		FaxServiceAttributeListener[] tmpListeners;

		synchronized (mFaxServiceListeners) {
			// The snapshot is taken under the lock, and changeFaxLine runs on each listener
			// outside it.
			tmpListeners = mFaxServiceListeners
					.toArray(new FaxServiceAttributeListener[mFaxServiceListeners.size()]);
		}

		if (tmpListeners.length > 0) {
			for (FaxServiceAttributeListener listener : tmpListeners) {
				listener.changeFaxLine(status);
			}
		}

	}

	private void notifyEmail(String status, int numOfEmailArrived, String statusDetail) {
		FaxServiceAttributeListener[] tmpListeners;

		synchronized (mFaxServiceListeners) {
			// The snapshot is taken under the lock. The Email count and detail are passed to every
			// listener unchanged.
			tmpListeners = mFaxServiceListeners
					.toArray(new FaxServiceAttributeListener[mFaxServiceListeners.size()]);
		}

		if (tmpListeners.length > 0) {
			for (FaxServiceAttributeListener listener : tmpListeners) {
				listener.receiveEmailEvent(status, numOfEmailArrived, statusDetail);
			}
		}
	}

	/**
    * Get Configuration
    *
    * @return Fax configuration <br>
    */
	public Configuration getConfiguration(String userCode) {

		// This makes the same dispatcher call as getFaxConfig, with the user code passed as its
		// parameter.
		return FunctionMessageDispatcher.getInstance().getFaxConfiguration(userCode);
	}

	/**
     * Change the connection state of the FAX application.<br>
     * Executes the method set in the parameters according to the connection state<br>
     * of the FAX application.<br>
     *
     * @param result
     *            Result indicating the connection status of the FAX application.<br>
     */
    private void connectFaxService(AsyncConnectState result) {
        FaxServiceAttributeListener[] tmpListeners;
        synchronized (mFaxServiceListeners) {
        	// The connection state is forwarded from a snapshot, so listeners registered after
        	// this point miss this change.
        	tmpListeners = mFaxServiceListeners.toArray(
                   new FaxServiceAttributeListener[mFaxServiceListeners.size()]);
        }

        if (tmpListeners.length > 0) {
            for (FaxServiceAttributeListener listener : tmpListeners) {
                listener.changeConnectState(result);
            }
        }
    }

    /**
     * Get the job ID of the latest job that is running on fax device.
     *
     * @return
     *      Job ID of the latest job. <br>
     *      null if there is no job or the latest job is ended (i.e. status is completed, canceled and aborted).<br>
     */
    public String getLastJobId() {
    	String jobId = null;
    	GetJobListResponseBody jobList = FunctionMessageDispatcher.getInstance().getJobList();
        if (jobList != null && jobList.size() != 0) {
        	// Only the first entry is examined, and it is taken as the latest job. A null or empty
        	// list yields null.
        	JobInfo info = jobList.get(0);
        	if (info != null) {
        		FaxJobState jobState = FaxJobState.fromString(info.getJobStatus());
        		// If fromString yields null, EnumSet.contains returns false, so the job id is
        		// still returned.
        		if (!FaxService.JOB_END_STATUS.contains(jobState)) {
        			jobId = info.getJobId();
        		}
        	}
        }
        return jobId;
    }

    public boolean requestDispInfo(boolean dispOn) {
        return FunctionMessageDispatcher.getInstance().requestDispInfo(dispOn);
    }

    public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException {
        GetStartUpInfoResponseBody body = FunctionMessageDispatcher.getInstance().getStartUpInfo();
        if (null != body) {
            synchronized (mLockCapability) {
                // A successful startup query replaces the cached capability map, overriding any
                // earlier lazy build. A null body leaves the cache unchanged.
                mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
                        body.getCapability().getJobSettingCapability());
            }
        }
        return body;
    }

    public boolean postPrintJobSuspended(SmartAppCmdId.AllJobCommand cmd, String jobId) throws InvalidResponseException {
        return FunctionMessageDispatcher.getInstance().postPrintJobSuspended(cmd, jobId);
    }

    /**
     * notify of displayed and closed panel to user auth attached device
     * @param display
     * true: displayed
     * false: closed
     * @return result of the notification.
     */
    public boolean postAuthDeviceDispInfo(boolean display){
    	return FunctionMessageDispatcher.getInstance().postAuthDeviceDispInfo(display);
    }
    /**
     * Delete the display info of the user auth attached device.
     */
    public boolean deleteAuthDeviceDispInfo(){
    	return FunctionMessageDispatcher.getInstance().deleteAuthDeviceDispInfo();
    }

}
