/*
 * Connects an app to a system service through broadcasts. It sends command intents protected by
 * send permissions, and it turns incoming result and state broadcasts into SystemEvent callbacks
 * for the registered listeners. The constructor registers two Receiver instances that hold this
 * object weakly and post each event to mHandler. Requests come in three forms: sends whose answers
 * arrive later as events, ordered broadcasts whose result receiver reports back asynchronously,
 * and ordered broadcasts where the caller blocks until the result arrives on the looper from
 * getResultReceiverLooper. notifyForegroundAppRes also shares mForegroundAppRes with Receiver so
 * it can wait for a second, separate response broadcast.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import static jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver.getResultReceiverLooper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver.SDKServiceResultReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener.SystemEvent;

public class SystemEventReceiver {

	private static final String TAG = "FC:CM:IM:SysEvRcvr";

	/**
	 * When this is null, the constructor registers nothing, mHandler stays null and destroy does
	 * nothing. Methods that use mContext directly (getShutdownReady, notifyForegroundApp) need a
	 * non-null context.
	 */
	private final Context mContext;

	/** Broadcast Receiver */
	private BroadcastReceiver mReceiver;
	/**
	 * Two receivers are needed because each registration accepts only one broadcaster permission.
	 * mReceiver takes broadcasts from senders holding SDK_SERVICE_RECEIVE_PERMISSION, and
	 * mPrivateReceiver takes them from senders holding PRIVATE_RECEIVE_PERMISSION.
	 */
	private BroadcastReceiver mPrivateReceiver;

	/** Listener List */
	private final List<SystemEventListener> mListeners;

	/** Handler */
	private Handler mHandler;

	/**
	 * The RECEIVE permission is the one a broadcaster must hold to reach mPrivateReceiver. The
	 * SEND_CMD permission below is the one a receiver must hold to get commands sent from here.
	 * The public pair on the following lines follows the same split.
	 */
	private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
	private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";

	public static final String SDK_SERVICE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
	public static final String SDK_SERVICE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

	private static final String SDK_SERVICE_POWER_MODE_PREFIX = "jp.co.velralio.isdk.sdkservice.system.PowerMode.";

	/** Power Mode */
	public static final String REQ_POWER_MODE_ACTION = SDK_SERVICE_POWER_MODE_PREFIX
			+ "CONTROLLER_STATE_REQUEST";
	static final String ACTION_POWER_MODE_RESULT = SDK_SERVICE_POWER_MODE_PREFIX
			+ "POWER_MODE_RESULT";
	private static final String RECEIVE_LOCK_POWER_MODE_ACTION = SDK_SERVICE_POWER_MODE_PREFIX
			+ "LOCK_POWER_MODE";
	private static final String RECEIVE_UNLOCK_POWER_MODE_ACTION = SDK_SERVICE_POWER_MODE_PREFIX
			+ "UNLOCK_POWER_MODE";
	/**
	 * This key is put on the lock and unlock intents and is read from POWER_MODE_RESULT extras,
	 * where -1 marks it as absent.
	 */
	public static final String POWER_MODE = "POWER_MODE";

	/**
	 * These keys are reused beyond power mode. PACKAGE_NAME is also put on the sysconfig,
	 * system-reset and offline-lock requests, and RESULT is read from the result extras of
	 * power-mode requests.
	 */
	public static final String REQ_POWER_MODE_ACT_PKG_NAME = "PACKAGE_NAME";
	public static final String REQ_POWER_MODE_ACT_STATE = "STATE";
	public static final String REQ_POWER_MODE_ACT_RESULT = "RESULT";

	private static final String SDK_SERVICE_OFFLINE_MODE_PREFIX = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.";
	/** Offline Mode */
	private static final String RECEIVE_LOCK_OFFLINE_MODE_ACTION = SDK_SERVICE_OFFLINE_MODE_PREFIX
			+ "LOCK_OFFLINE";
	private static final String RECEIVE_UNLOCK_OFFLINE_MODE_ACTION = SDK_SERVICE_OFFLINE_MODE_PREFIX
			+ "UNLOCK_OFFLINE";
	static final String ACTION_OFFLINE_RESULT = SDK_SERVICE_OFFLINE_MODE_PREFIX
			+ "OFFLINE_RESULT";

	/** All Job Stop Screen  */
	static final String ALL_JOB_STOP_SCREEN_ASK = "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK";

	/** NOTIFY_PANEL_STATE */
	static final String ACTION_PANEL_STATE_RESULT = "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT";

	/** NOTIFY_FOREGROUND_APP */
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACTION = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE = "APP_TYPE";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT = "RESULT";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP = "REQUEST_CMP";

	/** NOTIFY_FOREGROUND_APP_RES */
	public static final String ACTION_NOTIFY_FOREGROUND_APP_RES = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES";
	public static final String ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT = "RESULT";
	public static final String ACTION_NOTIFY_FOREGROUND_APP_RES_REQUEST_CMP = "REQUEST_CMP";

	/**
	 * This object is the monitor and slot shared between notifyForegroundAppRes and Receiver. A
	 * non-null extras means a caller is waiting for NOTIFY_FOREGROUND_APP_RES.
	 */
	private ForegroundAppRes mForegroundAppRes = new ForegroundAppRes ();

	/** AsyncTrayEvent */
	static final String ACTION_RECEIVE_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.RECEIVE_TRAY_EVENT";
	static final String ACTION_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.TRAY_EVENT";

	/** AsyncConfigChangeEvent */
	private static final String ACTION_RECEIVE_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";
	private static final String ACTION_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";

	/** AsyncConnection */
	private static final String ACTION_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";

	/** SystemManager */
	private static final String ACTION_GET_SYSCONFIG = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG";
	private static final String ACTION_GET_SYSCONFIG_RESULT = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT";
	private static final String ACTION_LOCK_SYSTEM_RESET = "jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET";
	private static final String ACTION_UNLOCK_SYSTEM_RESET = "jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET";
	static final String ACTION_SYSTEM_RESET_INFO = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";

	/** Controller reboot */
	private static final String ACTION_CONTROLLER_REBOOTED = "jp.co.velralio.advop.monitorservice.NOTIFY_CONTROLLER_REBOOT_INFO";

	/** GET_SHUTDOWN_READY */
	static final String ACTION_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY";
	static final String GET_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY";
	public static final String GET_SHUTDOWN_READY_RESULT = "RESULT";

	/** パワーモード要求のリトライ上限回数 */
	private static final int API_RETRY_COUNT = 300;

	/** API再送時間 */
	private static final int API_RETRY_TIME = 100;


	/**
	 * Constructor.
	 * 
	 * @param context
	 *            context
	 */
	public SystemEventReceiver(Context context) {
		this.mContext = context;
		this.mListeners = new ArrayList<>();
		if (mContext != null) {

			// new Handler() binds to the Looper of the constructing thread, so the constructor
			// must run on a thread that has one. Every event Receiver dispatches runs on that
			// thread.
			mHandler = new Handler();

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_POWER_MODE_RESULT);
			filter.addAction(ACTION_OFFLINE_RESULT);
			filter.addAction(ALL_JOB_STOP_SCREEN_ASK);
			filter.addAction(ACTION_PANEL_STATE_RESULT);
			filter.addAction(ACTION_TRAY_EVENT);
			filter.addAction(ACTION_SYSTEM_RESET_INFO);
			filter.addAction(ACTION_CONNECT_STATE);
			filter.addAction(ACTION_GET_SYSCONFIG_RESULT);
			filter.addAction(ACTION_SHUTDOWN_READY);
			filter.addAction(ACTION_CONTROLLER_REBOOTED);
			mReceiver = new Receiver(this);
			// Because no scheduler is passed, onReceive runs on the main thread. The actual
			// dispatch is still deferred to mHandler.
			mContext.registerReceiver(mReceiver, filter,
					SDK_SERVICE_RECEIVE_PERMISSION, null);

			IntentFilter filterPrivate = new IntentFilter();
			filterPrivate.addAction(ACTION_NOTIFY_FOREGROUND_APP_RES);
			filterPrivate.addAction(ACTION_CONFIG_CHANGE_EVENT);
			mPrivateReceiver = new Receiver(this);
			mContext.registerReceiver(mPrivateReceiver, filterPrivate,
					PRIVATE_RECEIVE_PERMISSION, null);
		}
	}

	public void destroy() {
		if (mContext != null) {
			// Call this once per instance. A second call would pass receivers that are no longer
			// registered, and Android rejects that with IllegalArgumentException.
			mContext.unregisterReceiver(mReceiver);
			mContext.unregisterReceiver(mPrivateReceiver);
		}

	}

	/**
	 * イベントリスナー追加
	 *
	 * @param listener
	 *            イベントリスナ
	 */
	public void addEventListener(SystemEventListener listener) {
		// There is no duplicate check. A listener added twice gets each event twice and needs two
		// removals.
		mListeners.add(listener);
	}

	/**
	 * イベントリスナー削除
	 *
	 * @param listener
	 *            イベントリスナ
	 */
	public void removeEventListener(SystemEventListener listener) {
		// List.remove drops only the first matching occurrence.
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	/**
	 * イベント通知処理
	 *
	 * @param event
	 *            イベント種別
	 * @param extras
	 *            イベントデータ(bundle)
	 */
	private void onRecieveSystemEvent(SystemEvent event, Bundle extras) {
		// This runs on whichever thread calls it. From Receiver that is mHandler's thread; from
		// getShutdownReady's result receiver it is the getResultReceiverLooper thread.
		for (SystemEventListener listener : mListeners) {
			listener.onReceiveSystemEvent(event, extras);
		}
	}

	/**
	 * Result receiver for the ordered power-mode request. It keeps resending the same request
	 * until the service answers true, the request is cancelled, or the retry budget runs out.
	 */
	private static class ReqPowerModeActReceiver extends BroadcastReceiver {

		private final RequestPowerMode mRequest;

		private final int mState;

		private ReqPowerModeActReceiver(RequestPowerMode req, int state) {
			mRequest = req;
			mState = state;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Passing false returns null when no result extras were set. In that case no result is
			// recorded and no retry is scheduled.
			Bundle extras = getResultExtras(false);

			if (extras != null) {
				boolean result = extras.getBoolean(REQ_POWER_MODE_ACT_RESULT, false);

				Logger.i(TAG,
						"CONTROLLER_STATE_REQUEST result = " + result);
				mRequest.setResult(result);

				// increment runs before the comparison. The first false answer gives 1 and
				// retries, and the 300th gives 300 and still retries. The 301st gives 301 and
				// stops, so there are at most 300 resends after the first send, spaced about 100
				// ms apart.
				if (!result && !mRequest.isCancelled() && mRequest.increment() <= API_RETRY_COUNT) {
					Handler handler = new Handler(context.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// isCancelled is checked again here so that cancel() also stops a
							// retry that is already posted.
							if (!mRequest.isCancelled()) {
								requestPowerMode(context);
							}
						}
					}, API_RETRY_TIME);
				}
			}
		}
		/**
		 * Passing this as the result receiver sends the next answer back to the same instance, so
		 * every attempt shares one RequestPowerMode counter and result.
		 */
		private void requestPowerMode(Context context) {
			Intent intent = new Intent(REQ_POWER_MODE_ACTION);
			intent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, context.getPackageName());
			intent.putExtra(REQ_POWER_MODE_ACT_STATE, mState);
			context.sendOrderedBroadcast(intent,
					SDK_SERVICE_SEND_CMD_PERMISSION, this, null,
					Activity.RESULT_OK, null, null);
		}
    }

	/**
	 * リクエストパワーモード
	 *
	 */
	public void reqPowerModeAct(RequestPowerMode req, int state) {
		// The caller keeps req to cancel retries or to read getResult later. The null scheduler
		// delivers the answer on the main thread.
		Logger.i(TAG, "reqPowerModeAct: state = " + state);
		Intent sendIntent = new Intent(REQ_POWER_MODE_ACTION);
		sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
		sendIntent.putExtra(REQ_POWER_MODE_ACT_STATE, state);

		BroadcastReceiver resultReceiver = new ReqPowerModeActReceiver(req, state);

		SmartSDKApplication.getContext().sendOrderedBroadcast(
				sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION,
				resultReceiver, null, Activity.RESULT_OK,
				null, null);
	}

	/**
	 * GET Shutdown ready
	 *
	 */
	public void getShutdownReady() {
		Logger.i(TAG, "getShutdownReady()");

		// getResultExtras(true) hands listeners an empty Bundle instead of null. This dispatch
		// runs on the result looper rather than mHandler. ACTION_SHUTDOWN_READY broadcasts also
		// reach listeners as SHUTDOWN_READY through Receiver.
		BroadcastReceiver resultReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Logger.i(TAG, "onReceive:GET_SHUTDOWN_READY");
				onRecieveSystemEvent(SystemEvent.SHUTDOWN_READY,
						getResultExtras(true));
			}
		};
		Intent sendIntent = new Intent(GET_SHUTDOWN_READY);
		// This local handler shadows the mHandler field, so the reply is delivered on the
		// getResultReceiverLooper thread.
		Handler mHandler = new Handler(getResultReceiverLooper());

		// Unlike the other commands, this one is sent with SDK_SERVICE_RECEIVE_PERMISSION as the
		// permission required of receivers.
		mContext.sendOrderedBroadcast(
				sendIntent, SDK_SERVICE_RECEIVE_PERMISSION,
				resultReceiver, mHandler, Activity.RESULT_OK,
				null, null);
	}

	/**
	 * Sysconfig取得
	 *
	 */
	public void reqGetSysconfig() {
		// This is a send with no reply handled here. Any ACTION_GET_SYSCONFIG_RESULT broadcast
		// later reaches listeners as SYSCONFIG_CHANGE.
		Logger.i(TAG, "reqGetSysconfig");
		Intent sendIntent = new Intent(ACTION_GET_SYSCONFIG);
		sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
		SmartSDKApplication.getContext().sendBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * ロックシステムリセット
	 *
	 */
	public void reqLockSystemReset() {
		// Sent without a result receiver, so the caller learns nothing about the outcome from this
		// method.
		Logger.i(TAG, "reqLockSystemReset");
		Intent sendIntent = new Intent(ACTION_LOCK_SYSTEM_RESET);
		sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
		SmartSDKApplication.getContext().sendBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * アンロックシステムリセット
	 *
	 */
	public void reqUnlockSystemReset() {
		Logger.i(TAG, "reqUnlockSystemReset");
		Intent sendIntent = new Intent(ACTION_UNLOCK_SYSTEM_RESET);
		sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
		SmartSDKApplication.getContext().sendBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * Hands an ordered-broadcast result from the delivering looper thread to a blocked caller,
	 * using wait and notifyAll on this object.
	 */
	private static class NotifyForegroundAppResultReceiver extends BroadcastReceiver {
		private Bundle resultExtras = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// With true, the stored Bundle is never null once a reply came. A null here
				// therefore means no reply yet.
				resultExtras = getResultExtras(true);
				this.notifyAll();
			}
		}

		public Bundle getResultExtras() throws InterruptedException {
			synchronized (this) {
				if (resultExtras == null) {
					// Waits at most 60,000 ms. If the reply came before this call, no wait
					// happens. The caller must not be running on the looper that delivers the
					// reply, or onReceive cannot run while it waits.
					this.wait(60000);
				}
				return resultExtras;
			}
		}
	}

    /**
     * NotifyForegroundApp.
     *
     * @param appType
     *          app type
     * @return Integer result (null if no response was received)
	 */
	public Integer notifyForegroundApp(String appType) {
		// Blocks the calling thread for up to 60 s. It returns RESULT from the reply, or null if
		// no reply arrived or the wait was interrupted.
		Logger.i(TAG, "notifyForegroundApp(" + appType + ")");
		Intent sendIntent = new Intent(REQ_NOTIFY_FOREGROUND_APP_ACTION);
		NotifyForegroundAppResultReceiver resultReceiver =
				new NotifyForegroundAppResultReceiver();

		sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP, mContext.getPackageName());
		sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE, appType);
		Handler mHandler = new Handler(getResultReceiverLooper());

		SmartSDKApplication.getContext().sendOrderedBroadcast(
				sendIntent, PRIVATE_SEND_CMD_PERMISSION,
				resultReceiver, mHandler, Activity.RESULT_OK,
				null, null);

		Integer ret = null;
		try {
			Bundle extras = resultReceiver.getResultExtras();
			if (extras != null) {
				// getInt returns 0 when the reply lacks RESULT.
				ret = extras.getInt(REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT);
			}
			Logger.i(TAG, "notifyForegroundApp: " + ret);
		} catch (InterruptedException e) {
			// Interruption returns null, the same as a timeout.
			Logger.d(TAG, "test wait owner res1");
		}
		return ret;
	}

	/**
	 * Holder used only for its monitor and for the Bundle that Receiver fills.
	 */
	private static class ForegroundAppRes {
		Bundle extras;
	}

	public Integer notifyForegroundAppRes(String appType) {

		Integer ret = null;
		// The slot is set before sending, so a NOTIFY_FOREGROUND_APP_RES that arrives before the
		// wait is still captured rather than sent to listeners. The local reference lets the
		// result be read after the slot is cleared.
		Bundle extras = new Bundle();

		mForegroundAppRes.extras = extras;
		ret = notifyForegroundApp(appType);
		// Only an immediate result of 0 leads to waiting for the second broadcast. For example, an
		// immediate 0 followed by a response with RESULT 2 returns 2, while an immediate 1 or null
		// clears the slot and is returned unchanged.
		if (ret != null && ret == 0) {
			synchronized (mForegroundAppRes) {
		        try {
		        	// A non-empty Bundle means Receiver already copied the response in, so no wait
		        	// is needed.
		        	if (mForegroundAppRes.extras.size() == 0) {
		        		mForegroundAppRes.wait(60*1000);
		        	}
		        	// Clearing the slot makes later responses go to listeners as
		        	// NOTIFY_FOREGROUND_APP_RESULT.
		        	mForegroundAppRes.extras = null;
		        	// Reads the same Bundle Receiver filled. If 60 s pass with no response, the
		        	// Bundle is still empty and getInt yields 0.
		        	ret = extras.getInt(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT);
				} catch (InterruptedException e) {
					return null;
				}
	        }
		} else {
			synchronized (mForegroundAppRes) {
				mForegroundAppRes.extras = null;
			}
		}
		Logger.i(TAG, "notifyForegroundAppRes: " + ret);
		return ret;
	}

	/**
	 * 構成変更を受け取る設定
	 *
	 * @param isReceiveEvent
	 *              構成変更の検知する true：通知を受ける false:通知を受けない
	 */
	public void setReceiveConfigChange(boolean isReceiveEvent) {
		// Sent with no reply handled. When enabled, changes arrive through mPrivateReceiver as
		// CONFIG_CHANGE events.
		Intent sendIntent = new Intent(ACTION_RECEIVE_CONFIG_CHANGE_EVENT);
		sendIntent.putExtra("PRODUCT_ID", SmartSDKApplication.getProductId());
		sendIntent.putExtra("RECEIVE_SETTING", isReceiveEvent);
		SmartSDKApplication.getContext().sendBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION);
	}

	/**
	 * 給紙検出を受け取る設定
	 *
	 * @param receiveSetting
	 *                  給紙検出を受け取るかどうかの設定。true：通知を受ける false:通知を受けない
	 * @return 設定結果
	 */
	public AsyncConnectState receiveTrayEvent(boolean receiveSetting) {
		// Blocks until the SDKServiceResultReceiver returns result extras. It returns null when
		// none come back or the wait is interrupted. Tray changes themselves arrive as TRAY_EVENT.
		AsyncConnectState ret = null;
		Intent sendIntent = new Intent(ACTION_RECEIVE_TRAY_EVENT);
		SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();

		sendIntent.putExtra("PRODUCT_ID", SmartSDKApplication.getProductId());
		sendIntent.putExtra("RECEIVE_SETTING", receiveSetting);

		Handler mHandler = new Handler(getResultReceiverLooper());

		Logger.d(TAG, "send:" + sendIntent.toString());
		SmartSDKApplication.getContext().sendOrderedBroadcast(
				sendIntent, PRIVATE_SEND_CMD_PERMISSION, resultReceiver, mHandler, Activity.RESULT_OK,
				null, null);

		Bundle resultExtras = null;
		try {
			resultExtras = resultReceiver.getResultExtras();
			Logger.d(TAG, "resp:" + sendIntent.toString());
		} catch (InterruptedException e) {
			Logger.e(TAG, "receiveTrayEvent: " + e);
		}

		if (resultExtras != null) {
			boolean result = resultExtras.getBoolean("RESULT", false);
			// Missing keys default to RESULT false and ERROR_CODE 1.
			int errorCode = resultExtras.getInt("ERROR_CODE", 1);

			ret = new AsyncConnectState(result, errorCode);
		}

		return ret;
	}

	/**
	 * パワーモードの接続・排他制御
	 *
	 * @param lock
	 *            接続有無
	 * @param listener
	 *            リスナー
	 */
	public static void lockPowerMode(boolean lock, final SystemEventListener listener) {
        // Static, so it works without an instance. With a null application context it does nothing
        // and the listener is never called.
        final Context context = SmartSDKApplication.getContext();
		if (context != null) {
			if (lock) {
                Intent sendIntent = new Intent(RECEIVE_LOCK_POWER_MODE_ACTION);
                sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
                sendIntent.putExtra(POWER_MODE, 3);

				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Logger.d(TAG, "recv:" + intent);
						// getResultExtras(false) can pass null to the listener when the service
						// set no extras.
						listener.onReceiveSystemEvent(
								SystemEvent.LOCK_POWER_MODE_RESULT, getResultExtras(false));
					}
				};
                Logger.d(TAG, "send:" + sendIntent);

				// The reply is delivered on the main looper, so the listener runs on the main
				// thread.
				Handler handler = new Handler(context.getMainLooper());

				context.sendOrderedBroadcast(sendIntent,
                        SDK_SERVICE_SEND_CMD_PERMISSION, receiver, handler,
						Activity.RESULT_OK, null, null);
			} else {
                Intent sendIntent = new Intent(RECEIVE_UNLOCK_POWER_MODE_ACTION);
                sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
                sendIntent.putExtra(POWER_MODE, 3);
                Logger.d(TAG, "send:" + sendIntent);
				// Unlock is a plain broadcast with no required permission and no reply, so
				// listener is not used on this path.
				context.sendBroadcast(sendIntent);
			}
		}
    }

	/**
	 * オフラインモードの接続・排他制御<br>
	 * 想定外エラーの場合、falseを返す
	 * @param lock
	 *            接続有無
	 */
	public static boolean lockOfflineMode(boolean lock) {
		// Returns false, meaning failure, when there is no application context to send from.
		if (SmartSDKApplication.getContext() == null) {
			return false;
		}

		// One ordered request serves both directions; only the action differs.
		Intent sendIntent = new Intent(lock ? RECEIVE_LOCK_OFFLINE_MODE_ACTION
				: RECEIVE_UNLOCK_OFFLINE_MODE_ACTION);
		SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
		sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext()
				.getPackageName());
		Handler mHandler = new Handler(getResultReceiverLooper());

		Logger.d(TAG, "send:" + sendIntent.toString());
		SmartSDKApplication.getContext().sendOrderedBroadcast(
				sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION, resultReceiver, mHandler, Activity.RESULT_OK,
				null, null);

		boolean ret = false;
		try {
			Bundle resultExtras = resultReceiver.getResultExtras();
			Logger.d(TAG, "resp:" + sendIntent.toString());
			// A missing reply, a missing RESULT key or an interruption all leave ret false.
			ret = resultExtras == null ? false : resultExtras.getBoolean("RESULT",
                        ret);
		} catch (InterruptedException e) {
			Logger.e(TAG, "lockOfflineMode: " + e);
		}

		return ret;
	}


	/**
	 * Registered twice by the constructor. It routes each action to a SystemEvent and posts the
	 * dispatch to the parent's mHandler, except ALL_JOB_STOP_SCREEN_ASK, which it answers inline.
	 */
	public static final class Receiver extends BroadcastReceiver {

		/**
		 * The weak reference keeps a registered receiver from keeping its SystemEventReceiver
		 * alive.
		 */
		WeakReference<SystemEventReceiver> mParent;

		public Receiver(SystemEventReceiver parent) {
			mParent = new WeakReference<SystemEventReceiver>(parent);
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {

			Bundle extras;

			// A fresh Bundle gives listeners a non-null Bundle even when the intent carries no
			// extras.
			if (intent.getExtras() == null) {
				extras = new Bundle();
			} else {
				extras = new Bundle(intent.getExtras());
			}

			String action = intent.getAction();
			// After the parent is collected, every broadcast is ignored.
			final SystemEventReceiver parent = mParent.get();

			if (parent != null) {
				if (ACTION_POWER_MODE_RESULT.equals(action)) {
					// -1 marks a missing POWER_MODE; such broadcasts are dropped without an event.
					final int powerMode = extras.getInt(POWER_MODE, -1);
					if (powerMode != -1) {
						final Bundle bundle = extras;
						parent.mHandler.post(new Runnable() {
							@Override
							public void run() {
								parent.onRecieveSystemEvent(
										SystemEvent.POWER_MODE_RESULT, bundle);

							}
						});
					}
				} else if (ACTION_OFFLINE_RESULT.equals(action)) {
					final int mode = extras.getInt("OFFLINE_MODE", -1);
					if (mode != -1) {
						final Bundle bundle = extras;
						parent.mHandler.post(new Runnable() {
							@Override
							public void run() {
								parent.onRecieveSystemEvent(
										SystemEvent.OFFLINE_MODE_RESULT,
										bundle);
							}
						});
					}
				} else if (ALL_JOB_STOP_SCREEN_ASK.equals(action)) {
					Logger.i(TAG, "ALL_JOB_STOP_SCREEN_ASK");
					// Only when the ask names this app's package does it answer with result false
					// and abort. Other packages' asks pass through untouched and produce no event.
					if (SmartSDKApplication.getContext().getPackageName().equals(
							extras.getString("enable_screen_package_name"))) {
						Bundle retExtras = new Bundle();
						retExtras.putBoolean("result", false);
						setResultExtras(retExtras);
						// Aborting keeps lower-priority receivers of this ordered broadcast from
						// seeing it.
						abortBroadcast();
					}
				} else if (ACTION_PANEL_STATE_RESULT.equals(action)) {
					// A missing PANEL_STATE reads as -1, and the event is not dispatched.
					final int result = extras.getInt("PANEL_STATE", -1);
					Logger.i(TAG, "NOTIFY_PANEL_STATE:" + result);
					if (result != -1) {
						final Bundle bundle = extras;
						parent.mHandler.post(new Runnable() {
							@Override
							public void run() {
								parent.onRecieveSystemEvent(
										SystemEvent.PANEL_STATE_RESULT,
										bundle);
							}
						});
					}
				} else if (ACTION_TRAY_EVENT.equals(action)) {
					// Tray, config, connect, reset, sysconfig, shutdown and reboot broadcasts are
					// forwarded without checking their extras.
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							parent.onRecieveSystemEvent(
									SystemEvent.TRAY_EVENT,
									bundle);
						}
					});
				} else if (ACTION_CONFIG_CHANGE_EVENT.equals(action)) {
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							Logger.d(" ## DEBUG ## ", "CONFIG_CHANGE_EVENT");
							parent.onRecieveSystemEvent(
									SystemEvent.CONFIG_CHANGE,
									bundle);
						}
					});
				} else if (ACTION_CONNECT_STATE.equals(action)) {
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							parent.onRecieveSystemEvent(
									SystemEvent.CONNECT_STATE_MACHINE,
									bundle);
						}
					});
				} else if (ACTION_SYSTEM_RESET_INFO.equals(action)) {
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							parent.onRecieveSystemEvent(
									SystemEvent.SYSTEM_RESET_INFO,
									bundle);
						}
					});
				} else if (ACTION_GET_SYSCONFIG_RESULT.equals(action)) {
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							parent.onRecieveSystemEvent(
									SystemEvent.SYSCONFIG_CHANGE,
									bundle);
						}
					});
				} else if (ACTION_SHUTDOWN_READY.equals(action)) {
					Logger.i(TAG, "SHUTDOWN_READY:");
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							parent.onRecieveSystemEvent(
									SystemEvent.SHUTDOWN_READY,
									bundle);
						}
					});
				} else if (ACTION_CONTROLLER_REBOOTED.equals(action)) {
					Logger.i(TAG, "CONTROLLER_REBOOT:" + extras);
					final Bundle bundle = extras;
					parent.mHandler.post(new Runnable() {
						@Override
						public void run() {
							parent.onRecieveSystemEvent(SystemEvent.CONTROLLER_REBOOTED, bundle);
						}
					});
				} else if (ACTION_NOTIFY_FOREGROUND_APP_RES.equals(action)) {
					// getInt yields 0 when RESULT is absent; this value is only logged here.
					final int result = extras.getInt(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT);
					Logger.i(TAG, "NOTIFY_FOREGROUND_APP_RES:" + result);
					// Responses addressed to other packages through REQUEST_CMP are ignored.
					if (SmartSDKApplication.getContext().getPackageName().equals(extras.getString
							(ACTION_NOTIFY_FOREGROUND_APP_RES_REQUEST_CMP))) {

						ForegroundAppRes res = parent.mForegroundAppRes;
						synchronized (res) {
							// A non-null slot means notifyForegroundAppRes is waiting. Filling it
							// and calling notifyAll wakes that caller instead of notifying
							// listeners.
							if (res.extras != null) {
								res.extras.putAll (extras);
								res.notifyAll();
							} else {
								// With no waiter, the response goes to listeners as an ordinary
								// event.
								final Bundle bundle = extras;
								parent.mHandler.post(new Runnable() {
									@Override
									public void run() {
										parent.onRecieveSystemEvent(
												SystemEvent.NOTIFY_FOREGROUND_APP_RESULT,
												bundle);
									}
								});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shared state for one power-mode request, read and written from the caller and from the
	 * main-thread retry chain, hence the atomic fields.
	 */
	public static class RequestPowerMode {

		/**
		 * Counts attempts made after a failed answer; ReqPowerModeActReceiver compares it with
		 * API_RETRY_COUNT.
		 */
		private AtomicInteger mRetryCount = new AtomicInteger(0);

		private AtomicBoolean mCancelled = new AtomicBoolean(false);

        /**
         * Holds the most recent answer, so it stays false until the service answers true.
         */
        private AtomicBoolean mResult = new AtomicBoolean(false);

		public RequestPowerMode() {}


		/**
		 * Stops further retries, including one already posted. A request already sent still
		 * completes and updates the result.
		 */
		public void cancel() {
			mCancelled.set(true);
		}

		public boolean isCancelled() {
			return mCancelled.get();
		}

		/**
		 * Returns the count after adding one, so the first call returns 1.
		 */
		public int increment() {
			return mRetryCount.incrementAndGet();
		}

        public void setResult(boolean result) {
            mResult.set(result);
        }

        /**
         * Reports only the last answer received. It cannot tell a false answer apart from no
         * answer yet.
         */
        public boolean getResult() {
            return mResult.get();
        }
		}
	}
