/*
 * Starts SmartFaxService with an explicit intent whenever a broadcast arrives. The intent's action
 * and extras are never read, so every delivered action has the same effect.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.smartfax.application.SmartFaxService;

public class ServiceBootReceiver extends BroadcastReceiver {

	private static final String TAG = "FN:CM:IM:SrvBtRcvr";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onRecive()");
		// start sdk service.
		Intent startServiceIntent = new Intent(context,SmartFaxService.class);
		context.startService(startServiceIntent);

	}

}
