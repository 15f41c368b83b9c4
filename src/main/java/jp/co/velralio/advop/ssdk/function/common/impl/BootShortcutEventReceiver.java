/*
 * Listens for the boot-shortcut broadcast and forwards its user-tools-address flag to a shared
 * static listener on every such broadcast. It also latches, once, whether the broadcast asked for
 * a fax or fax-connect boot, and starts SmartFaxService when either was asked. The constructor
 * registers the receiver with the given context and destroy unregisters it, so destroy must follow
 * construction; with a null context neither happens. The two flags are read and written under
 * mLock, so callers on other threads see the latched values.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import jp.co.velralio.advop.smartfax.application.SmartFaxService;

public class BootShortcutEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SF:BOOTRcv";

    private static final String BOOT_SHORTCUT = "jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT";
    /**
     * Keys of the boolean extras read from the broadcast; a missing extra counts as false.
     */
    private static String FAX_NUMBER = "4";
    private static String FAX_CONNECT_NUMBER = "10";
    private static String USER_TOOLS_ADDRESS_NUMBER = "27";

    /**
     * Static, so one listener is shared by every instance and replaced by each
     * setServiceBootListener call; null means the flag is dropped.
     */
    private static ServiceBootListener mServiceBootListener;

    private boolean mIsLegacyFaxBoot = false;
    private boolean mIsLegacyFaxConnectBoot = false;

    private Context mContext = null;

    private Object mLock = new Object();

    public BootShortcutEventReceiver(Context context) {
        mContext = context;
        if(mContext != null){
        	IntentFilter filter = new IntentFilter();
    		filter.addAction(BOOT_SHORTCUT);
    		mContext.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (BOOT_SHORTCUT.equals(action)) {
            synchronized(mLock) {
                // Forwarded before the latch check, so the listener hears this flag on every
                // broadcast, even after a fax boot has been latched.
                boolean isUserToolsAddress = intent.getBooleanExtra(USER_TOOLS_ADDRESS_NUMBER, false);
                if (mServiceBootListener != null) {
                    mServiceBootListener.onReceiveUserToolsAddress(isUserToolsAddress);
                }
                // Latch: once either flag is true, later broadcasts neither change the flags nor
                // start the service again. A broadcast with both extras false leaves both flags
                // false, so the next broadcast is evaluated afresh.
                if (!mIsLegacyFaxBoot && !mIsLegacyFaxConnectBoot) {
                    Log.i(TAG, "onReceive(): intent:" + intent);
                    mIsLegacyFaxBoot = intent.getBooleanExtra(FAX_NUMBER, false);
                    mIsLegacyFaxConnectBoot = intent.getBooleanExtra(FAX_CONNECT_NUMBER, false);
                    if (mIsLegacyFaxBoot || mIsLegacyFaxConnectBoot) {
                        context.startService(new Intent(context, SmartFaxService.class));
                    }
                }
            }
        }
    }

    /**
     * @return true if Legacy Fax app is boot by the boot shortcut.
     */
    public boolean isLegacyFaxBoot() {
        synchronized(mLock) {
            return mIsLegacyFaxBoot;
        }
    }

    /**
     * @return true if Legacy Fax connect app is boot by the boot shortcut.
     */
    public boolean isLegacyFaxConnectBoot() {
        synchronized(mLock) {
            return mIsLegacyFaxConnectBoot;
        }
    }

    public static void setServiceBootListener(ServiceBootListener listener) {
        mServiceBootListener = listener;
    }

    public void destroy() {
        if(mContext != null){
        	mContext.unregisterReceiver(this);
        }
    }
}
