/*
 * Immutable pair of connection state and error code, built either from enum values through valueOf
 * or from an SDKService answer's RESULT flag and integer ERROR_CODE.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Result of a connection to an SDKService event stream: the state and the error code.
 */
public class AsyncConnectState {

	/** Connection state */
	public enum STATE {
		CONNECTED,
		DISCONNECTED
	}

	/** Error code, in the order of SDKService's ERROR_CODE values 0 to 3 */
	public enum ERROR_CODE {
		NO_ERROR,
		INVALID,
		TIMEOUT,
		BUSY,
		UNKNOWN
	}

	private final STATE mState;
	private final ERROR_CODE mErrorCode;

	private AsyncConnectState(STATE state, ERROR_CODE errorCode) {
		mState = state;
		mErrorCode = errorCode;
	}

	/**
	 * Builds the state from an SDKService answer.
	 *
	 * @param result RESULT of the answer, true when connected
	 * @param errorCode ERROR_CODE of the answer (0 success, 1 invalid, 2 timeout, 3 busy); any
	 *            other value is UNKNOWN
	 */
	public AsyncConnectState(boolean result, int errorCode) {
		// Codes map by ordinal, so 2 gives TIMEOUT while 4 or -1 give UNKNOWN; inserting a
		// constant before UNKNOWN would shift this mapping.
		this(result ? STATE.CONNECTED : STATE.DISCONNECTED,
				(errorCode >= 0 && errorCode < ERROR_CODE.UNKNOWN.ordinal())
						? ERROR_CODE.values()[errorCode] : ERROR_CODE.UNKNOWN);
	}

	public static AsyncConnectState valueOf(STATE state, ERROR_CODE errorCode) {
		return new AsyncConnectState(state, errorCode);
	}

	public STATE getState() {
		return mState;
	}

	public ERROR_CODE getErrorCode() {
		return mErrorCode;
	}
}
