/*
 * Receives a broadcast and only writes a debug log line; the intent is never read and nothing else
 * happens.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReleaseStoppedStateReceiver extends BroadcastReceiver {

	private static final String TAG = "FN:CM:IM:RlsStpStRcvr";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onRecive()");
	}

}
