/*
 * Answers two job-stop query broadcasts for this app and passes them to a listener. Building the
 * receiver registers it with the application context for both actions. onReceive compares the
 * package name in the extras with this app's own. Only on a match does it write a boolean "result"
 * into the result extras, abort the broadcast and call the listener.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class JobStopEventReceiver extends BroadcastReceiver {
	private static final String TAG = "KA:FC:CM:IM:JobStpEvt";

	static final String JOB_STOP_KEY_ACCEPT_ASK = "jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK";
	static final String ALL_JOB_STOP_SCREEN_ASK = "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK";

	JobStopEventListener mJobStopEventListener = null;

	/**
	 * Reply to ALL_JOB_STOP_SCREEN_ASK. It stays false until setIsReadyReceiveApliStatus(true) is
	 * called, so an early query gets false.
	 */
	private boolean isReadyReceiveApliStatus = false;

	public JobStopEventReceiver(){
		// Registration happens here, so an instance receives nothing if
		// SmartSDKApplication.getContext() was still null when it was built.
		registerApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG,"onReceive()");

		String action = null;
		Bundle extras = intent.getExtras();
		action = intent.getAction();
		// A broadcast without extras is only logged, since both actions need a package name from
		// them.
		if (extras != null) {
			Bundle retExtras = new Bundle();
			if (ALL_JOB_STOP_SCREEN_ASK.equals(action)) {
				Log.i(TAG, "ALL_JOB_STOP_SCREEN_ASK");
				Bundle intentExtras = intent.getExtras();
				String name = SmartSDKApplication.getContext()
						.getPackageName();
				String packageName = intentExtras.getString("enable_screen_package_name");
				if (name.equals(packageName)) {
					retExtras.putBoolean("result", isReadyReceiveApliStatus);
					setResultExtras(retExtras);
					// The result extras are set first because aborting ends delivery to
					// lower-priority receivers. Both calls take effect for an ordered broadcast.
					abortBroadcast();
					if (mJobStopEventListener != null) {
						mJobStopEventListener
								.onJobStopEvent(JobStopEvent.JOB_STOP_ALL_EVENT);
					}
				}
			} else if (JOB_STOP_KEY_ACCEPT_ASK.equals(action)) {
				Log.i(TAG, "JOB_STOP_KEY_ACCEPT_ASK");
				Bundle intentExtras = intent.getExtras();
				Log.i(TAG, "SmartSDKApplication.getContext().getPackageName():"+SmartSDKApplication.getContext()
						.getPackageName());
				Log.i(TAG, "intentExtras.getString(package_name)):"+intentExtras.getString("package_name"));
				if (SmartSDKApplication.getContext()
						.getPackageName()
						.equals(intentExtras
								.getString("package_name"))) {
					// Unlike the stop-all reply, this one is true whenever the package matches.
					retExtras.putBoolean("result", true);
					setResultExtras(retExtras);
					abortBroadcast();
					if (mJobStopEventListener != null) {
						mJobStopEventListener
								.onJobStopEvent(JobStopEvent.JOB_STOP_EVENT);
					}
				}
			}
		}

		Log.i(TAG, "action = [" + action + "]");
	}

	public enum JobStopEvent {
		JOB_STOP_ALL_EVENT, JOB_STOP_EVENT
		}
	public void setJobStopEventListener(JobStopEventListener jobStopEventListener) {
		this.mJobStopEventListener = jobStopEventListener;
	}

	void registerApplicationContext() {

		Context context = SmartSDKApplication.getContext();

		if (context != null) {
			IntentFilter filter = new IntentFilter();
			for (String action : getActions()) {
				filter.addAction(action);
			}

			context.registerReceiver(this, filter);

		}
	}

	String[] getActions() {
		return new String[] { ALL_JOB_STOP_SCREEN_ASK,
				JOB_STOP_KEY_ACCEPT_ASK };
	}

	public void setIsReadyReceiveApliStatus(boolean isReady) {
		isReadyReceiveApliStatus = isReady;
	}

}
