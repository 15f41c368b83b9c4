/*
 * Listens for two broadcast results, a switch to the legacy app and a return from it, and hands
 * each result code to registered AddressbookEventListener objects. The constructor registers the
 * nested Receiver for both actions. Receiver filters each broadcast on its RESULT and PACKAGE_NAME
 * extras, then posts the matching private handler method onto mHandler, which loops over
 * mListeners. Registration happens only when a non-null Context is given, and destroy unregisters
 * it.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * 
 * SDKService から送られてくる event を受け取るクラス 旧アプリ起動イベントなど、 ISDKService
 * から情報を受け取る場合に使用
 * 
 */
public class AddressbookEventReceiver {

  /**
   * Both action strings are matched in Receiver.onReceive, and the constructor's IntentFilter
   * subscribes to exactly these two.
   */
  final static String ACTION_CHANGE_TO_LEGACY_RESULT =
      "jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY_RESULT";
  final static String ACTION_RETURN_FROM_LEGACY_RESULT =
      "jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY_RESULT";

  /**
   * Extra keys for incoming broadcasts; both actions are read through the PACKAGE_NAME and RESULT
   * keys, while ACTIVITY_NAME and START_REASON are not read here.
   */
  public static final String REQ_CHANGE_TO_LEGACY_ACT_PKG_NAME = "PACKAGE_NAME";
  public static final String REQ_CHANGE_TO_LEGACY_ACT_ACT_NAME = "ACTIVITY_NAME";
  public static final String REQ_CHANGE_TO_LEGACY_ACT_START_REASON = "START_REASON";
  public static final String REQ_CHANGE_TO_LEGACY_ACT_RESULT = "RESULT";

  /**
   * Passed to registerReceiver, so only senders holding this permission can deliver the two
   * actions.
   */
  private static final String PRIVATE_RECEIVE_PERMISSION =
      "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
  private static final String TAG = "KF:FC:CM:IM:AddEvRcvr";

  /**
   * Created on the constructor's thread, so listener callbacks run on that thread's looper; it
   * stays null when the Context is null.
   */
  private Handler mHandler;
  private final Context mContext;
  private BroadcastReceiver mReceiver;

  /**
   * Duplicates are allowed, so a listener added twice is notified twice, and each
   * removeEventListener call drops only one occurrence.
   */
  private final List<AddressbookEventListener> mListeners;

  public AddressbookEventReceiver(Context context) {
    mContext = context;

    // リスナー初期化
    mListeners = new ArrayList<AddressbookEventListener>();

    if (mContext != null) {
      // Handler作成
      mHandler = new Handler();

      // IntentFilter作成
      IntentFilter filter = new IntentFilter();

      // 処理対象のインテント設定
      filter.addAction(ACTION_CHANGE_TO_LEGACY_RESULT);
      filter.addAction(ACTION_RETURN_FROM_LEGACY_RESULT);

      // Receiver作成
      mReceiver = new Receiver(this);

      // Broadcast登録
      mContext.registerReceiver(mReceiver, filter, PRIVATE_RECEIVE_PERMISSION, null);
    }
  }

  /**
   * Unregisters only when the constructor registered, that is when the Context was non-null; until
   * this runs the context keeps the registration.
   */
  public void destroy() {
    if (mContext != null) {
      // Broadcast解除
      mContext.unregisterReceiver(mReceiver);
    }
  }

  /**
   * リスナーを追加します。
   * 
   * @param listener リスナー
   */
  public void addEventListener(AddressbookEventListener listener) {
    mListeners.add(listener);
  }

  /**
   * リスナーを除去します。
   * 
   * @param listener リスナー
   */
  public void removeEventListener(AddressbookEventListener listener) {
    if (mListeners.contains(listener)) {
      mListeners.remove(listener);
    }
  }

  // private methods

  /**
   * 旧アプリに遷移するイベントを受信した時の処理
   * 
   * @param result 処理結果
   */
  private void onReceiveChangeToLegacy(int result) {
    for (AddressbookEventListener listener : mListeners) {
      listener.onChangeToLegacyResult(result);
    }
  }

  /**
   * 旧アプリから復帰するイベントを受信した時の処理
   * 
   * @param result 処理結果
   */
  private void onReceiveReturnFromLegacy(int result) {
    for (AddressbookEventListener listener : mListeners) {
      listener.onReturnFromLegacyResult(result);
    }
  }



  /**
   * Static nested class that holds its owner through a WeakReference, so the registration does not
   * keep the owner reachable; once the owner is collected, broadcasts are ignored.
   */
  public static final class Receiver extends BroadcastReceiver {

    WeakReference<AddressbookEventReceiver> mParent;

    public Receiver(AddressbookEventReceiver parent) {
      mParent = new WeakReference<AddressbookEventReceiver>(parent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
      Bundle req_bundle = new Bundle(intent.getExtras());
      final String action = intent.getAction();

      final AddressbookEventReceiver parent = mParent.get();
      if (parent != null) {
        if (ACTION_CHANGE_TO_LEGACY_RESULT.equals(action)) {
          // -1 marks a missing RESULT. A broadcast is forwarded only if it carries a result and
          // its PACKAGE_NAME equals this app's package name; for example, RESULT 0 for this
          // package is posted, while the same result for another package is dropped.
          final int result = req_bundle.getInt(REQ_CHANGE_TO_LEGACY_ACT_RESULT, -1);
          String pkgName = req_bundle.getString(REQ_CHANGE_TO_LEGACY_ACT_PKG_NAME, "");
          if (result != -1 && SmartSDKApplication.getContext().getPackageName().equals(pkgName)) {
            // Posting moves the listener loop off the broadcast delivery thread and onto
            // mHandler's thread.
            parent.mHandler.post(new Runnable() {
              @Override
              public void run() {
                parent.onReceiveChangeToLegacy(result);
              }
            });
          }

        } else if (ACTION_RETURN_FROM_LEGACY_RESULT.equals(action)) {
          // Same filter as the change-to-legacy branch, reading the same RESULT and PACKAGE_NAME
          // keys.
          final int result = req_bundle.getInt(REQ_CHANGE_TO_LEGACY_ACT_RESULT, -1);
          String pkgName = req_bundle.getString(REQ_CHANGE_TO_LEGACY_ACT_PKG_NAME, "");
          if (result != -1 && SmartSDKApplication.getContext().getPackageName().equals(pkgName)) {
            parent.mHandler.post(new Runnable() {
              @Override
              public void run() {
                parent.onReceiveReturnFromLegacy(result);
              }
            });
          }
        }
      }
    }
  }
}
