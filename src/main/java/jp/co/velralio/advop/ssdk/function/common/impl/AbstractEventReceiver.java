/*
 * Base for SDKService event receivers: building a subclass registers it for that subclass's
 * actions, and the static request helper sends an ordered broadcast and blocks until its result
 * arrives on a shared background looper. SDKServiceResultReceiver is the hand-off between that
 * looper thread, which stores the result extras, and the caller, which waits on the same object.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Base of the receivers of SDKService events. The constructor registers the receiver on the
 * application context for the actions of getActions(), so a subclass is live once it is built.
 */
public abstract class AbstractEventReceiver extends BroadcastReceiver {

	/** Longest wait for the answer of an ordered request (msec). */
	private static final long RESULT_WAIT_TIME = 60000;

	private static HandlerThread sResultReceiverThread;

	/**
	 * Registers this receiver for getActions(). Without an application context nothing is
	 * registered.
	 */
	protected AbstractEventReceiver() {
		// Null before SmartSDKApplication.onCreate; a receiver built then exists but never
		// receives anything.
		Context context = SmartSDKApplication.getContext();
		if (context != null) {
			IntentFilter filter = new IntentFilter();
			// getActions runs here, before the subclass's field initializers and constructor body,
			// so it must return only constants.
			for (String action : getActions()) {
				filter.addAction(action);
			}
			// Senders must hold the receive permission; with a null scheduler, onReceive runs on
			// the main thread.
			context.registerReceiver(this, filter, SystemEventReceiver.SDK_SERVICE_RECEIVE_PERMISSION, null);
		}
	}

	/**
	 * @return the actions this receiver handles
	 */
	abstract String[] getActions();

	public abstract AsyncConnectState startReceiveAppStateEvent();

	public abstract AsyncConnectState endReceiveAppStateEvent();

	public abstract String startReceiveJobEvent();

	public abstract String endReceiveJobEvent();

	public abstract AsyncConnectState startReceiveFaxInfoEvent();

	public abstract AsyncConnectState endReceiveFaxInfoEvent();

	public abstract AsyncConnectState getAsyncConnectState();

	/**
	 * The looper on which the answers of ordered requests are received. It runs on a thread of its
	 * own, so a caller, even the main thread, can block in
	 * {@link SDKServiceResultReceiver#getResultExtras()} while the answer arrives.
	 */
	public static synchronized Looper getResultReceiverLooper() {
		// Started once and never quit, so all requests share this thread; getLooper waits until
		// the thread has prepared its looper.
		if (sResultReceiverThread == null) {
			sResultReceiverThread = new HandlerThread("SDKServiceResultReceiver");
			sResultReceiverThread.start();
		}
		return sResultReceiverThread.getLooper();
	}

	/**
	 * Sends the intent as an ordered request to SDKService and waits for its answer.
	 *
	 * @return the result extras, or null when no answer came in time
	 */
	public static Bundle request(Context context, Intent intent) throws InterruptedException {
		SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
		// Starts with RESULT_OK and no data or extras; whatever the other receivers put in the
		// result extras reaches the final receiver. Calling this on the result looper thread
		// itself would block the thread that must deliver the answer, so it would always time out.
		context.sendOrderedBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION, receiver,
				new Handler(getResultReceiverLooper()), Activity.RESULT_OK, null, null);
		return receiver.getResultExtras();
	}

	/**
	 * Final receiver of an ordered request. It keeps the result extras of the broadcast for the
	 * thread that waits in getResultExtras().
	 */
	public static class SDKServiceResultReceiver extends BroadcastReceiver {
		private Bundle mResultExtras = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// getResultExtras(true) never returns null, so once onReceive runs the waiter
				// always gets a bundle, empty if no receiver set extras; a missing RESULT in it
				// then reads as false.
				mResultExtras = getResultExtras(true);
				this.notifyAll();
			}
		}

		/**
		 * Waits until the answer arrives, at most 60 seconds.
		 *
		 * @return the result extras, or null when no answer came in time
		 */
		public Bundle getResultExtras() throws InterruptedException {
			synchronized (this) {
				long end = System.currentTimeMillis() + RESULT_WAIT_TIME;
				long rest = RESULT_WAIT_TIME;
				// The loop covers spurious and early wake-ups: waking after 20000 ms with nothing
				// leaves rest at 40000, and waiting stops once rest reaches zero or below.
				while (mResultExtras == null && rest > 0) {
					this.wait(rest);
					rest = end - System.currentTimeMillis();
				}
				return mResultExtras;
			}
		}
	}
}
