/*
 * Exchanges help broadcasts with a help service through the context from SmartSDKApplication. The
 * constructor stores the listener and registers for HELP_INFO_ASK only. An ask whose package_name
 * extra equals this application's package name is passed to the listener. The send methods
 * broadcast APP_START, APP_END and HELP_INFO_RES, each tagged with this package's name so a
 * receiver can tell which app sent it. Registration is skipped when the context is null, but
 * onReceive and the send methods need it to be non-null.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class HelpInfoReceiver extends BroadcastReceiver {
    private static final String TAG = "KF:FC:CM:IM:HelpInf";
    public static final String FAX = "fax";

    // Action
    private static final String APP_START = "jp.co.velralio.advop.helpservice.APP_START";
    private static final String APP_END = "jp.co.velralio.advop.helpservice.APP_END";
    private static final String HELP_INFO_ASK = "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";
    private static final String HELP_INFO_RES = "jp.co.velralio.advop.helpservice.HELP_INFO_RES";

    private HelpInfoListener mHelpInfoListener = null;

    // Key
    private static final String PACKAGE_NAME = "package_name";
    private static final String APP_ID = "app_id";
    private static final String HELP_KEYWORD = "help_keyword";
    private static final String ERROR_ID = "error_id";
    private static final String CONTENTS_URL = "contents_url";

    public HelpInfoReceiver(HelpInfoListener helpInfoListener) {
        mHelpInfoListener = helpInfoListener;
        registerApplicationContext();
    }

    void registerApplicationContext() {
        if(SmartSDKApplication.getContext() != null){
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(HELP_INFO_ASK);
        	// No sender permission is required, and the null handler runs onReceive on the
        	// process's main thread.
        	SmartSDKApplication.getContext().registerReceiver(this, filter, null, null);
        }
    }

    /**
     * Undoes the constructor's registration; Android throws IllegalArgumentException if this
     * receiver is not currently registered, for example when it is called twice.
     */
    public void unregisterApplicationContext() {
        if (SmartSDKApplication.getContext() != null) {
            SmartSDKApplication.getContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        Log.i(TAG, "HelpInfoReceiver onReceive() extras: " + extras + " action: " + action);

        // An intent without extras is ignored even when its action matches, so an ask carrying no
        // package_name never reaches the listener.
        if (extras == null) {
            return;
        }

        if (HELP_INFO_ASK.equals(action)) {
            String package_name = extras.getString(PACKAGE_NAME);
            String my_package_name = SmartSDKApplication.getContext().getPackageName();
            Log.d(TAG, "HelpInfoReceiver package_name: " + package_name + " my_package_name: " + my_package_name);

            // Called on our own name, so a missing package_name extra gives false instead of a
            // NullPointerException; the listener must be non-null once a match occurs.
            if(my_package_name.equals(package_name)) {
                Log.d(TAG, "notify HelpInfo to Listener");
                mHelpInfoListener.onHelpInfoAsk();
            }
        }
    }

    public void sendAppStart() {
        Intent intent = new Intent(APP_START);
        intent.putExtra(PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Log.i(TAG, "HelpInfoReceiver APP_START: " + intent.getExtras());
        SmartSDKApplication.getContext().sendBroadcast(intent);
    }

    public void sendAppEnd() {
        Intent intent = new Intent(APP_END);
        intent.putExtra(PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Log.i(TAG, "HelpInfoReceiver APP_END: " + intent.getExtras());
        SmartSDKApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Each argument is sent unchanged under its own key, and a null argument is stored as a null
     * extra.
     */
    public void sendHelpInfoRes(String app_id, String help_kw, String error_id, String contents_url) {
        Intent intent = new Intent(HELP_INFO_RES);
        intent.putExtra(PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        intent.putExtra(APP_ID, app_id);
        intent.putExtra(HELP_KEYWORD, help_kw);
        intent.putExtra(ERROR_ID, error_id);
        intent.putExtra(CONTENTS_URL, contents_url);
        Log.i(TAG, "HelpInfoReceiver HELP_INFO_RES: " + intent.getExtras());
        SmartSDKApplication.getContext().sendBroadcast(intent);
    }
}
