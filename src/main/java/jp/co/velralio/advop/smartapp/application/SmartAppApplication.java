/*
 * Abstract application base that gives typed access to the shared data holders and the
 * SmartAppService, and reads system settings through ordered broadcasts. getUserCustomize and
 * getEnableBackKey each send one fixed action and wait for the result extras the receivers hand
 * back. Both turn a null or empty Bundle into null. The broadcast helper needs the SDK context to
 * be set; without it, nothing is sent and null comes back.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;

/**
 * アプリケーションクラス SmartAppの抽象クラス
 */
abstract public class SmartAppApplication extends SmartSDKApplication {
    private static final String TAG = "SmartAppApp";
    private static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
    private static final String ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.ENABLE_BACKKEY";
    private static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";

    /**
     * The generic return type lets a caller assign the result to its own subclass type without
     * writing a cast; the type is not checked at the call site.
     */
    public abstract <T extends HistoryInfoManager> T getHistoryInfoManager();
    public abstract <T extends AuthSettingDataHolder> T getAuthSettingDataHolder();
    public abstract <T extends JobSettingDataHolder> T getJobSettingHolder();
    public abstract <T extends DestinationSettingDataHolder> T getDestinationSettingDataHolder();
    public abstract <T extends ConfigurationDataHolder> T getConfigurationDataHolder();
    public abstract <T extends ProgramCacheHolder> T getProgramCacheHolder();

    public abstract <T extends SmartAppService> T getSmartAppService();

    public abstract void setSmartAppService(SmartAppService service);
    public abstract void setAppStat(String appId, int status, String addInfo, String supplyInfo, int errorCode);

    /**
     * ユーザカスタマイズ情報を取得する
     * @return Bundle of user customize data, or null when no data was returned
     */
    public Bundle getUserCustomize() {
        // Sent with result code 0 and no initial data or extras, so any returned extras come only
        // from receivers along the ordered chain.
        Bundle extras = setReceiveOrderedBroadcast(GET_USER_CUSTOMIZE, 0, null, null);
        if (extras == null || extras.isEmpty()) {
            Logger.i(TAG, "GET_USER_CUSTOMIZE: empty");
            return null;
        }
        Logger.i(TAG, "GET_USER_CUSTOMIZE:" + extras);
        return extras;
    }
    /**
     * バックキーの状態を取得する
     * @return Bundle of backkey status, or null when no data was returned
     */
    public Bundle getEnableBackKey() {
        Bundle extras = setReceiveOrderedBroadcast(ENABLE_BACKKEY, 0, null, null);
        if (extras == null || extras.isEmpty()) {
            Logger.i(TAG, "ENABLE_BACKKEY: empty");
            return null;
        }
        Logger.i(TAG, "ENABLE_BACKKEY:" + extras);
        return extras;
    }
    /**
     * Sends an ordered broadcast and waits for the result extras.
     */
    private static Bundle setReceiveOrderedBroadcast(String action, int initialCode, String initialData, Bundle initialExtras) {
        Bundle ret = null;

        // With no context yet, this returns null, so both public getters log "empty" and return
        // null.
        if (action == null || SmartSDKApplication.getContext() == null) {
            return ret;
        }

        Intent intent = new Intent(action);
        AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();

        // The result callback runs on the looper supplied by AbstractEventReceiver, not on the
        // calling thread, so the wait below can be answered while this thread is blocked.
        Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());

        SmartSDKApplication.getContext().sendOrderedBroadcast(intent, null, resultReceiver, mHandler,
                    initialCode, initialData, initialExtras);
        try {
            // Waits for the receiver's extras; if the wait is interrupted, the stack trace is
            // printed and null is returned.
            ret = resultReceiver.getResultExtras();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return ret;
    }
}
