/*
 * Relays authentication broadcasts to AuthEventListener objects, and sends auth commands and
 * queries to the SDK service over ordered broadcasts. On the incoming side, getActions lists three
 * notification actions, and onReceive maps each one to a notify method that calls every listener
 * with an AuthEvent tag and the broadcast's extras. On the outgoing side, the lock, state and
 * setting methods send an ordered broadcast guarded by APP_CMD_PERMISSION. They collect the reply
 * through an SDKServiceResultReceiver whose handler runs on getResultReceiverLooper, and fall back
 * to false or null. The AppState, Job and FaxInfo members of the base type return null.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * 
 * Event class to receive auth events from SDKService
 *
 */
public class AuthEventReceiver extends AbstractEventReceiver {

  private static final String TAG = "FC:CM:IM:AuthEvRcvr";

  /**
   * PACKAGE_NAME define
   */
  static public final String AUTH_PACKAGE_NAME = "PACKAGE_NAME";
  /**
   * GET_AUTH_SETTING_DETAIL define
   */
  static public final String RECEIVE_AUTH_GET_SETTING_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL";
  /**
   * GET_AUTH_STATE define
   */
  static public final String RECEIVE_AUTH_GET_STATE_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE";
  /**
   * LOCK_LOGOUT defind
   */
  static private final String RECEIVE_AUTH_LOCK_LOGOUT_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT";
  /**
   * UNLOCK_LOGOUT define
   */
  static private final String RECEIVE_AUTH_UNLOCK_LOGOUT_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT";
  /**
   * REQUEST_LOGIN_USER_INFO define
   */
  static public final String REQUEST_AUTH_LOGIN_USER_INFO =
      "jp.co.velralio.isdk.sdkservice.auth.REQUEST_LOGIN_USER_INFO";

  /**
   * SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL define
   */
  static public final String AUTH_SETTING_CHANGED_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL";
  /**
   * SYS_NOTIFY_AUTH_STATE_CHANGED define
   */
  static public final String AUTH_STATE_CHANGED_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";
  /**
   * SYS_RES_LOGIN_USER_INFO define
   */
  static public final String AUTH_LOGIN_USER_INFO_ACTION =
      "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO";

  /**
   * Listeners are called in insertion order; duplicates are kept.
   */
  @SuppressWarnings("javadoc")
  private final List<AuthEventListener> mListeners;

  public AuthEventReceiver() {
    mListeners = new ArrayList<AuthEventListener>();
  }

  /**
   * Only these three actions are dispatched by onReceive; the GET, LOCK and REQUEST actions are
   * sent by this class, not received.
   */
  @Override
  String[] getActions() {
    return new String[] {
        AUTH_SETTING_CHANGED_ACTION,
        AUTH_STATE_CHANGED_ACTION,
        AUTH_LOGIN_USER_INFO_ACTION};
  }

  /**
   * On receiver event
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle;

    Logger.i(TAG, "onReceive()");

    bundle = intent.getExtras();

    final String action = intent.getAction();

    Logger.i(TAG, "action = [" + action + "]");

    // A broadcast without extras is dropped, so listeners never get a null Bundle; an action
    // outside the three is ignored.
    if (bundle != null) {

      if (AUTH_SETTING_CHANGED_ACTION.equals(action)) {
        notifyAuthSettingResult(bundle);
      } else if (AUTH_STATE_CHANGED_ACTION.equals(action)) {
        notifyAuthStateResult(bundle);
      } else if (AUTH_LOGIN_USER_INFO_ACTION.equals(action)) {
        notifyResLoginUserInfo(bundle);
      }
    }
  }

  /**
   * AddListener Add Listener
   */
  public void addAuthEventListener(AuthEventListener listener) {
    mListeners.add(listener);
  }

  /**
   * Remove Listener
   */
  public void removeAuthEventListener(AuthEventListener listern) {
    // ArrayList.remove(Object) drops the first equal entry; the contains check makes removing an
    // absent listener a no-op.
    if (mListeners.contains(listern)) {
      mListeners.remove(listern);
    }
  }

  /**
   * Auth State result
   */
  public void notifyAuthStateResult(Bundle bundle) {
    // Listeners run synchronously on the caller's thread, and each one gets the same Bundle
    // instance.
    for (AuthEventListener listener : mListeners) {
      listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_STATE_CHANGED, bundle);
    }
  }

  /**
   * Auth Setting Result
   */
  public void notifyAuthSettingResult(Bundle bundle) {
    for (AuthEventListener listener : mListeners) {
      listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_SETTING_CHANGED, bundle);
    }
  }

  /**
   * Response Login User Info
   */
  public void notifyResLoginUserInfo(Bundle bundle) {
    for (AuthEventListener listener : mListeners) {
      listener.onReceiveAuthEvent(AuthEventListener.AuthEvent.AUTH_RES_LOGIN_USER_INFO, bundle);
    }
  }

  /**
   * not use
   */
  @Override
  public AsyncConnectState startReceiveAppStateEvent() {
    // Base-type member not used by this receiver; like the other stubs below, it returns null.
    return null;
  }

  /**
   * not use
   */
  @Override
  public AsyncConnectState endReceiveAppStateEvent() {
    return null;
  }

  /**
   * not use
   */
  @Override
  public String startReceiveJobEvent() {
    return null;
  }

  /**
   * not use
   */
  @Override
  public String endReceiveJobEvent() {
    return null;
  }

  /**
   * not use
   */
  @Override
  public AsyncConnectState startReceiveFaxInfoEvent() {
    return null;
  }

  /**
   * not use
   */
  @Override
  public AsyncConnectState endReceiveFaxInfoEvent() {
    return null;
  }

  /**
   * not use
   */
  @Override
  public AsyncConnectState getAsyncConnectState() {
    return null;
  }

  /**
   * Lock State Set
   * 
   * @return Response result, false on error
   */
  public boolean setReceiveAuthLockLogout(String packageName, String action) {
    // Stays false unless the reply carries RESULT true, so a null argument, a missing context, a
    // null reply or an interrupt all yield false.
    boolean result = false;;

    if (packageName == null || action == null || SmartSDKApplication.getContext() == null) {
      return result;
    }

    Intent intent = new Intent(action);
    SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
    intent.putExtra(AUTH_PACKAGE_NAME, packageName);

    // sendOrderedBroadcast delivers the final reply to receiver on this handler's looper rather
    // than on the calling thread.
    Handler mHandler = new Handler(getResultReceiverLooper());
    // Initial code -1, with no initial data or extras; only receivers holding APP_CMD_PERMISSION
    // get the broadcast, and the last result extras they set come back to receiver.
    SmartSDKApplication.getContext()
        .sendOrderedBroadcast(intent,
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
            receiver, mHandler, -1, null, null);
    try {
      // getResultExtras can throw InterruptedException; in that case the trace is printed and the
      // default result is returned.
      Bundle bundle = receiver.getResultExtras();
      if (bundle != null) {
        result = bundle.getBoolean("RESULT", false);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * เป็นPublic Get Bundle To State หากเกิดข้อผิดพลาดจะเป็นโมฆะ
   * 
   * Bundle fetch errors will be null
   * 
   * @return Bundle Response
   */
  public Bundle getAuthState() {
    // Returns the reply's result extras as they are, or null when there is no context, no extras,
    // or an interrupt; unlike the lock methods, no package name is attached.
    Bundle outputBundle = null;

    if (SmartSDKApplication.getContext() == null) {
      return outputBundle;
    }

    Intent intent = new Intent(RECEIVE_AUTH_GET_STATE_ACTION);
    SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
    Handler mHandler = new Handler(getResultReceiverLooper());
    SmartSDKApplication.getContext()
        .sendOrderedBroadcast(intent,
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
            receiver, mHandler, -1, null, null);
    try {
      Bundle bundle = receiver.getResultExtras();
      if (bundle != null) {
        outputBundle = bundle;
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return outputBundle;
  }

  /**
   * Get the auth setting Bundle
   * 
   * Bundle fetch errors to be set, it will be null
   * 
   * @return Bundle Response
   */
  public Bundle getAuthSetteing() {
    // Same exchange as getAuthState, but with the GET_AUTH_SETTING_DETAIL action.
    Bundle outputBundle = null;

    if (SmartSDKApplication.getContext() == null) {
      return outputBundle;
    }
    Intent intent = new Intent(RECEIVE_AUTH_GET_SETTING_ACTION);
    SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
    Handler mHandler = new Handler(getResultReceiverLooper());
    SmartSDKApplication.getContext()
        .sendOrderedBroadcast(intent,
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
            receiver, mHandler, -1, null, null);
    try {
      Bundle bundle = receiver.getResultExtras();
      if (bundle != null) {
        outputBundle = bundle;
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return outputBundle;
  }

  /**
   * Logout Authentication Logic Lock Status
   * 
   * @param isLock
   *          True lock execution
   * @return Response results, false on error
   */
  public static boolean lockLogout(boolean isLock) {
    boolean result = false;
    Intent intent = null;
    if (SmartSDKApplication.getContext() == null) {
      return result;
    }

    // true sends LOCK_LOGOUT and false sends UNLOCK_LOGOUT; both carry this app's package name,
    // and the result is read from the RESULT boolean as in setReceiveAuthLockLogout.
    if (isLock) {
      intent = new Intent(RECEIVE_AUTH_LOCK_LOGOUT_ACTION);
    } else {
      intent = new Intent(RECEIVE_AUTH_UNLOCK_LOGOUT_ACTION);
    }

    SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
    intent.putExtra(AUTH_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
    Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
    Log.d(TAG, "send:" + intent.toString());
    SmartSDKApplication.getContext()
        .sendOrderedBroadcast(intent,
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
            receiver, mHandler, -1, null, null);
    try {
      Bundle bundle = receiver.getResultExtras();
      Log.d(TAG, "resp:" + intent.toString());

      if (bundle != null) {
        result = bundle.getBoolean("RESULT", false);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();;
    }

    return result;
  }

  /**
   * Request Login User Information
   */
  public void requestLoginUserInfo() {
    // Plain broadcast with no permission, and no reply is read here; it assumes a non-null
    // application context. onReceive separately dispatches SYS_RES_LOGIN_USER_INFO broadcasts as
    // AUTH_RES_LOGIN_USER_INFO.
    Intent intent = new Intent(REQUEST_AUTH_LOGIN_USER_INFO);
    intent.putExtra(AUTH_PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
    SmartSDKApplication.getContext().sendBroadcast(intent);
  }

}
