/*
 * Forwards a broadcast to CheckStatusManager.notifyLocaleChanged, building a new manager around
 * the application object on each delivery. The application context must be a SmartFaxApplication,
 * or the cast throws ClassCastException.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.smartfax.application.CheckStatusManager;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;

public class LocaleChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "FN:CM:IM:LclChgRcvr";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onRecive()");

		SmartFaxApplication sfax_app = (SmartFaxApplication) context.getApplicationContext();
		CheckStatusManager checkStMgr = new CheckStatusManager(sfax_app);

		checkStMgr.notifyLocaleChanged();
	}
}
