/*
 * Starts a configured service when a broadcast arrives, unless that service is already running.
 * setServiceName must be called before any delivery, because mService is read each time. When the
 * service is found running, nothing is started and the listener gets setSmartAppState instead.
 * Both fields are static, so all instances share them.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Logger;

public class SmartAppStateReceiver extends BroadcastReceiver {
	private static final String RUNNING_SERVICE_PACKEGE_NAME = ".application.";
	private static final String TAG = "SS:FC:CM:IM:SmrtAppEvRcvr";
	public static final String START_SERVICE_SMARTSCANNER = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTSCANNER";
	public static final String START_SERVICE_SMARTFAX = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTFAX";
	public static final String START_SERVICE_SMARTCOPY = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTCOPY";

	private static Class mService;
	private static SmartAppStateListener mListener = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Logger.i(TAG, action);

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are checked; if the target is not among them, it is
		// started anyway.
		List<RunningServiceInfo> runServiceList = activityManager
				.getRunningServices(100);

		if (runServiceList != null) {

			Iterator<RunningServiceInfo> i = runServiceList.iterator();
			RunningServiceInfo info;
			String name;

			while (i.hasNext()) {
				info = i.next();

				// For SmartFaxService this gives ".application.SmartFaxService". That matches only
				// a service in an "application" subpackage of the app's package, since
				// getShortClassName keeps a leading dot for such classes.
				name = RUNNING_SERVICE_PACKEGE_NAME + mService.getSimpleName();
				if (info.service.getShortClassName().equals(name)) {
					Logger.i(TAG, "already Service Connected");
					if (mListener != null) {
						mListener.setSmartAppState();
					}
					return;
				}
			}
		}

		Intent service = new Intent(context, mService);
		context.startService(service);
	}

	public static void setServiceName(Class service) {
		mService = service;
	}

	public static void registAppStateListener(SmartAppStateListener listener) {
		mListener = listener;
	}

	public static void removeAppStateListener() {
		mListener = null;
	}

}
