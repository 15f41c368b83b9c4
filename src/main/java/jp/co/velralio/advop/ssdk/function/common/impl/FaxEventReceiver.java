/*
 * Receives SDKService's fax event broadcasts and turns them into listener calls. The start and end
 * methods send ordered requests through the inherited request helper and block for up to a minute
 * for the answer, recording the connection state, the e-mail flag and the job subscription id from
 * it. Incoming broadcasts arrive on the main thread and are posted to one private handler thread,
 * so every listener call happens there, one at a time, in arrival order. Connection-state
 * broadcasts update the stored state before listeners are told.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Receives the fax event streams of SDKService: app state, e-mail and job events. Each stream is
 * started and ended by an ordered request carrying PRODUCT_ID and RECEIVE_SETTING, answered with
 * RESULT and ERROR_CODE. Its events then come as JSON strings in the EVENT extra and are handed to
 * the listeners on a thread of this receiver.
 */
public class FaxEventReceiver extends AbstractEventReceiver {

	private static final String TAG = "FC:CM:IM:FaxEvRcvr";

	private static final String APP_STATE_EVENT_PREFIX = "jp.co.velralio.isdk.sdkservice.fax.AsyncAppStateEvent.";
	private static final String EMAIL_EVENT_PREFIX = "jp.co.velralio.isdk.sdkservice.fax.AsyncEmailEvent.";
	private static final String JOB_EVENT_PREFIX = "jp.co.velralio.isdk.sdkservice.fax.AsyncJobEvent.";

	/** App state stream */
	static final String ACTION_RECEIVE_APP_STATE_EVENT = APP_STATE_EVENT_PREFIX + "RECEIVE_APP_STATE_EVENT";
	static final String ACTION_APP_STATE_EVENT = APP_STATE_EVENT_PREFIX + "APP_STATE_EVENT";
	static final String ACTION_RESET_TIMER_EVENT = APP_STATE_EVENT_PREFIX + "RESET_TIMER_EVENT";
	static final String ACTION_RESET_SETTING_EVENT = APP_STATE_EVENT_PREFIX + "RESET_SETTING_EVENT";
	static final String ACTION_FAX_LINE_EVENT = APP_STATE_EVENT_PREFIX + "FAX_LINE_EVENT";
	static final String ACTION_FAX_RECEIVE_EVENT = APP_STATE_EVENT_PREFIX + "FAX_RECEIVE_EVENT";

	/** E-mail stream */
	static final String ACTION_RECEIVE_EMAIL_EVENT = EMAIL_EVENT_PREFIX + "RECEIVE_EMAIL_EVENT";
	static final String ACTION_EMAIL_EVENT = EMAIL_EVENT_PREFIX + "EMAIL_EVENT";

	/** Job stream */
	static final String ACTION_RECEIVE_JOB_EVENT = JOB_EVENT_PREFIX + "RECEIVE_JOB_EVENT";
	static final String ACTION_JOB_EVENT = JOB_EVENT_PREFIX + "JOB_EVENT";

	/** Connection to the machine */
	static final String ACTION_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";

	static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
	static final String EXTRA_RECEIVE_SETTING = "RECEIVE_SETTING";
	static final String EXTRA_RESULT = "RESULT";
	static final String EXTRA_ERROR_CODE = "ERROR_CODE";
	static final String EXTRA_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final String EXTRA_EVENT = "EVENT";

	/**
	 * Copy-on-write, so listeners may be added while the handler thread iterates; each loop walks
	 * a snapshot.
	 */
	private final List<AsyncEventListener> mAsyncEventListeners = new CopyOnWriteArrayList<AsyncEventListener>();
	private final List<FaxEventListener> mFaxEventListeners = new CopyOnWriteArrayList<FaxEventListener>();

	/**
	 * The single thread all listener callbacks run on; it starts in the constructor and stops only
	 * through stopThread.
	 */
	private final HandlerThread mEventThread;
	private final Handler mEventHandler;

	/**
	 * Written by onReceive on the main thread and by start requests on caller threads, hence
	 * volatile; the last writer wins.
	 */
	private volatile AsyncConnectState mConnectState = null;
	/** Id of the job event subscription, null while none is active. Guarded by this. */
	private String mSubscriptionId = null;
	/**
	 * True only after an answer reported CONNECTED for the e-mail stream; endReceiveEvent reads it
	 * to decide whether to end that stream.
	 */
	private volatile boolean mEmailReceiving = false;

	/**
	 * Runs after the superclass constructor has registered the receiver; the handler thread starts
	 * here and runs until stopThread.
	 */
	public FaxEventReceiver() {
		mEventThread = new HandlerThread(TAG);
		mEventThread.start();
		mEventHandler = new Handler(mEventThread.getLooper());
	}

	@Override
	String[] getActions() {
		return new String[] {
				ACTION_APP_STATE_EVENT,
				ACTION_RESET_TIMER_EVENT,
				ACTION_RESET_SETTING_EVENT,
				ACTION_FAX_LINE_EVENT,
				ACTION_FAX_RECEIVE_EVENT,
				ACTION_EMAIL_EVENT,
				ACTION_JOB_EVENT,
				ACTION_CONNECT_STATE};
	}

	public void addAsyncEventListener(AsyncEventListener listener) {
		mAsyncEventListeners.add(listener);
	}

	public void addFaxEventListener(FaxEventListener listener) {
		mFaxEventListeners.add(listener);
	}

	/**
	 * Stops the thread the events are handed on; later events are dropped.
	 */
	public void stopThread() {
		// quitSafely still delivers callbacks that were already queued before the thread ends.
		mEventThread.quitSafely();
	}

	/**
	 * Starts the app state stream.
	 */
	public AsyncConnectState startReceiveEvent() {
		return startReceiveAppStateEvent();
	}

	/**
	 * Ends the app state stream, and the e-mail stream if it was started.
	 */
	public AsyncConnectState endReceiveEvent() {
		// The e-mail stream is ended first, and only when its start succeeded; its answer is
		// ignored.
		if (mEmailReceiving) {
			endReceiveFaxInfoEvent();
		}
		return endReceiveAppStateEvent();
	}

	/**
	 * Starts the e-mail stream.
	 */
	public AsyncConnectState startReceiveEmailEvent() {
		return startReceiveFaxInfoEvent();
	}

	@Override
	public AsyncConnectState startReceiveAppStateEvent() {
		// A null answer (no context, a timeout or an interrupt) leaves the previous connection
		// state in place; any answer, even a refusal, replaces it.
		AsyncConnectState state = toConnectState(request(ACTION_RECEIVE_APP_STATE_EVENT, true, null));
		if (state != null) {
			mConnectState = state;
		}
		return state;
	}

	@Override
	public AsyncConnectState endReceiveAppStateEvent() {
		// Ending does not change mConnectState.
		return toConnectState(request(ACTION_RECEIVE_APP_STATE_EVENT, false, null));
	}

	@Override
	public AsyncConnectState startReceiveFaxInfoEvent() {
		AsyncConnectState state = toConnectState(request(ACTION_RECEIVE_EMAIL_EVENT, true, null));
		// A refusal and a missing answer both leave the flag false, so endReceiveEvent will not
		// try to end this stream.
		mEmailReceiving = (state != null && state.getState() == AsyncConnectState.STATE.CONNECTED);
		return state;
	}

	@Override
	public AsyncConnectState endReceiveFaxInfoEvent() {
		// Cleared before the request, so the flag is false whatever the answer.
		mEmailReceiving = false;
		return toConnectState(request(ACTION_RECEIVE_EMAIL_EVENT, false, null));
	}

	/**
	 * Starts the job stream.
	 *
	 * @return the subscription id, or null when SDKService refused or did not answer
	 */
	@Override
	public synchronized String startReceiveJobEvent() {
		// synchronized keeps the request and the id update together, so a concurrent end waits;
		// the lock is held through the whole wait of up to a minute.
		Bundle extras = request(ACTION_RECEIVE_JOB_EVENT, true, null);
		// On a refusal or no answer, any earlier id is kept and returned, so null comes back only
		// when no subscription is recorded.
		if (extras != null && extras.getBoolean(EXTRA_RESULT, false)) {
			mSubscriptionId = extras.getString(EXTRA_SUBSCRIPTION_ID);
		}
		return mSubscriptionId;
	}

	/**
	 * Ends the job stream.
	 *
	 * @return the id of the ended subscription, or null when none was active
	 */
	@Override
	public synchronized String endReceiveJobEvent() {
		String subscriptionId = mSubscriptionId;
		if (subscriptionId != null) {
			// The answer is ignored; the id is cleared even if SDKService refused or did not
			// answer.
			request(ACTION_RECEIVE_JOB_EVENT, false, subscriptionId);
			mSubscriptionId = null;
		}
		return subscriptionId;
	}

	/**
	 * @return the last known connection state, null before any is known
	 */
	@Override
	public AsyncConnectState getAsyncConnectState() {
		return mConnectState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.d(TAG, "onReceive: " + action);
		if (ACTION_CONNECT_STATE.equals(action)) {
			// A missing ERROR_CODE reads as 1 and only 0 counts as connected; for example, 3 gives
			// DISCONNECTED with BUSY.
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 1);
			// Stored before the post, so listeners that call getAsyncConnectState see this value.
			mConnectState = new AsyncConnectState(errorCode == 0, errorCode);
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					for (AsyncEventListener listener : mAsyncEventListeners) {
						listener.onReceiveConnectState();
					}
				}
			});
			return;
		}

		final String event = intent.getStringExtra(EXTRA_EVENT);
		// Broadcasts without an EVENT payload are dropped and no listener is told.
		if (event == null) {
			return;
		}
		// The action and payload are captured as finals; dispatch runs later on the event thread.
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(action, event);
			}
		});
	}

	private void dispatch(String action, String event) {
		// Fax line and e-mail events go only to FaxEventListeners, and every other action goes
		// only to AsyncEventListeners.
		if (ACTION_FAX_LINE_EVENT.equals(action)) {
			for (FaxEventListener listener : mFaxEventListeners) {
				listener.onReceiveFaxLine(event);
			}
		} else if (ACTION_EMAIL_EVENT.equals(action)) {
			for (FaxEventListener listener : mFaxEventListeners) {
				listener.onReceiveManualEmailReceive(event);
			}
		} else {
			for (AsyncEventListener listener : mAsyncEventListeners) {
				// An action that matches no branch here, for example one added to getActions
				// without a case, reaches no listener.
				if (ACTION_APP_STATE_EVENT.equals(action)) {
					listener.onReceiveAppEvent(event);
				} else if (ACTION_JOB_EVENT.equals(action)) {
					listener.onReceiveJobEvent(event);
				} else if (ACTION_RESET_TIMER_EVENT.equals(action)) {
					listener.onReceiveResetTimerEvent(event);
				} else if (ACTION_RESET_SETTING_EVENT.equals(action)) {
					listener.onReceiveResetSettingEvent(event);
				} else if (ACTION_FAX_RECEIVE_EVENT.equals(action)) {
					listener.onReceiveFaxReceiveEvent(event);
				}
			}
		}
	}

	/**
	 * Sends an ordered request to SDKService and waits for its answer.
	 *
	 * @return the result extras, or null without a context, without an answer or when interrupted
	 */
	private Bundle request(String action, boolean receiveSetting, String subscriptionId) {
		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			return null;
		}
		Intent intent = new Intent(action);
		// The product id comes from the manifest meta-data and is null when that lookup failed.
		intent.putExtra(EXTRA_PRODUCT_ID, SmartSDKApplication.getProductId());
		intent.putExtra(EXTRA_RECEIVE_SETTING, receiveSetting);
		// Only endReceiveJobEvent passes an id; start requests carry none.
		if (subscriptionId != null) {
			intent.putExtra(EXTRA_SUBSCRIPTION_ID, subscriptionId);
		}
		Logger.d(TAG, "send:" + intent);
		try {
			// Calls the inherited static request, which blocks the calling thread for up to 60
			// seconds.
			return request(context, intent);
		} catch (InterruptedException e) {
			// An interrupt is logged and turned into a null answer, the same as a timeout.
			Logger.e(TAG, action + ": " + e);
			return null;
		}
	}

	/**
	 * A missing ERROR_CODE reads as 1 (invalid), as in SystemEventReceiver.
	 */
	private static AsyncConnectState toConnectState(Bundle extras) {
		if (extras == null) {
			return null;
		}
		// An empty bundle, which the result receiver gets when no receiver set extras, gives
		// DISCONNECTED with INVALID.
		return new AsyncConnectState(extras.getBoolean(EXTRA_RESULT, false),
				extras.getInt(EXTRA_ERROR_CODE, 1));
	}
}
