/*
 * Turns a separate program-info service app into blocking calls for storing, updating, loading and
 * deleting numbered program records, a sync number, and a preset icon list. open() does the setup
 * once per reference count: it creates the shared latch and response maps, starts a handler
 * thread, registers mReceiver on it and starts and binds the service. Each request method sends an
 * ordered broadcast to the service package with mReceiver as final receiver. It then blocks on
 * per-action CountDownLatch entries: one for the ordered broadcast's own result code, one for the
 * service's reply broadcast. waitForResult turns a missing or negative result into
 * ProgramInfoException. InfoService answers launcher shortcut queries by loading a record and
 * broadcasting its name, icon and a shortcut intent back.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 * Latches and responses are keyed only by action string, so one waiter per action is supported at
 * a time; the request methods are synchronized on the instance to keep that true.
 */
public abstract class ProgramInfoManager {
	/**
	 * アイコン用
	 */
	private static final String EMPTYICON_BASE64 = "AA==";

	/**
	 * ログタグ用
	 */
	private static final String TAG = ProgramInfoManager.class.getSimpleName();

	/**
	 * プログラム情報アクセス先
	 */
	private static final String PACKAGE_PROGRAMINFOSERVICE =
			"jp.co.velralio.advop.programinfoservice";

	/**
	 * プログラム設定シートアイコンパス
	 */
	private static final String URI_PRESETICON_GET =
			"content://jp.co.velralio.advop.programinfoservice.assetprovider/";

	/**
	 * プロセスの起動を要求するパーミッション
	 */
	private static final String RECEIVER_PERMISSION =
			"jp.co.velralio.advop.programinfoservice.SERVICE";

	/**
	 * Intent の Action
	 */
	// プロセス起動
	private static final String ACTION_SAVE_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.SAVE_PROGRAM_INFO";
	private static final String ACTION_UPDATE_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.UPDATE_PROGRAM_INFO";
	private static final String ACTION_LOAD_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.LOAD_PROGRAM_INFO";
	private static final String ACTION_DELETE_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.DELETE_PROGRAM_INFO";
	private static final String ACTION_PRESETICON_LIST_GET =
			"jp.co.velralio.advop.programinfoservice.PRESETICON_LIST_GET";
	// プロセス応答
	private static final String ACTION_RES_SAVE_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.RES_SAVE_PROGRAM_INFO";
	private static final String ACTION_RES_UPDATE_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.RES_UPDATE_PROGRAM_INFO";
	private static final String ACTION_RES_LOAD_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.RES_LOAD_PROGRAM_INFO";
	private static final String ACTION_RES_DELETE_PROGRAM_INFO =
			"jp.co.velralio.advop.programinfoservice.RES_DELETE_PROGRAM_INFO";
	private static final String ACTION_RES_PRESETICON_LIST_GET =
			"jp.co.velralio.advop.programinfoservice.RES_PRESETICON_LIST_GET";

	/**
	 * プログラム情報サービス定数
	 */
	private static final String ACTION_RES_START_SETTING =
			"jp.co.velralio.advop.programinfoservice.RES_START_SETTING";

	/**
	 * Intent の Extra, Parcel 内のキー
	 *
	 */
	// setting
	private static final String KEY_REQUESTING_PACKAGE = "REQUESTING_PACKAGE";
	public static final String KEY_INFO_ID = "INFO_ID";
	public static final String KEY_INFO_NAME = "INFO_NAME";
	public static final String KEY_INFO_ICON = "INFO_ICON";
	public static final String KEY_INFO_ADDRESS = "INFO_ADDRESS";
	public static final String KEY_INFO_DATA = "INFO_DATA";
	public static final String KEY_CREATE_TIME = "INFO_CREATE_TIME";
	public static final String KEY_UPDATE_TIME = "INFO_UPDATE_TIME";
	public static final String KEY_INFO_KIND = "INFO_KIND";
	public static final String KEY_ALL_CHANGENUM = "ALL_CHANGENUM";
	private static final String KEY_INFO_CONDITION = "INFO_CONDITION";
	private static final String KEY_INFO_STARTID = "INFO_STARTID";
	private static final String KEY_INFO_ENDID = "INFO_ENDID";

	/**
	 * Used for every latch wait; a timeout is not an error by itself, but waitForResult then finds
	 * no stored response and throws -99.
	 */
	private static final long REQUEST_TIMEOUT_SEC = 30;

	/**
	 * プログラム情報同期処理に使用
	 */
	private static final Set<String> RESULT_ACTION = new HashSet<String>(5){
		{
			// Request actions: when mReceiver gets one of these, only the ordered broadcast's
			// current result code is kept, as "RESULT"; the initial code passed by every sender is
			// -99.
			add(ACTION_SAVE_PROGRAM_INFO);
			add(ACTION_UPDATE_PROGRAM_INFO);
			add(ACTION_LOAD_PROGRAM_INFO);
			add(ACTION_DELETE_PROGRAM_INFO);
			add(ACTION_PRESETICON_LIST_GET);
		}
	};
	/**
	 * Reply actions: the full extras of the broadcast become the response, so the service's own
	 * "RESULT" extra decides success.
	 */
	private static final Set<String> NOTIFY_ACTION = new HashSet<String>(6){
		{
			add(ACTION_RES_START_SETTING);
			add(ACTION_RES_SAVE_PROGRAM_INFO);
			add(ACTION_RES_UPDATE_PROGRAM_INFO);
			add(ACTION_RES_LOAD_PROGRAM_INFO);
			add(ACTION_RES_DELETE_PROGRAM_INFO);
			add(ACTION_RES_PRESETICON_LIST_GET);
		}
	};
	/**
	 * Action to the latch of a caller currently waiting for it; synchronized because mReceiver
	 * writes from the handler thread while callers wait on theirs.
	 */
	private Map<String, CountDownLatch> mRequest;
	/**
	 * Action to reply Bundle; filled by mReceiver before it counts down, and removed by
	 * waitForResult.
	 */
	private Map<String, Bundle> mResponse;

	private final Application mApplication;
	private IBinder mBinder;
	/**
	 * True between bindService in open and unbindService in close, so close unbinds only when a
	 * bind was made.
	 */
	private boolean mBound = false;
	/**
	 * Runs mReceiver's callbacks, so replies arrive even while a caller blocks in waitForResult; a
	 * request made on this thread itself would wait on replies that thread must deliver.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * open() calls not yet matched by close(); only the 0-to-1 and 1-to-0 transitions set up or
	 * tear down, all under mUseCountLock.
	 */
	private int mUseCount = 0;
	private final Object mUseCountLock = new Object();
	/**
	 * Highest valid program number; sent to the service as SAVE_MAX_NUM and used by InfoService to
	 * reject numbers outside 1..mSaveMaxNum.
	 */
	private final int mSaveMaxNum;
	/**
	 * Written into the shortcut intent's extras and data URI by getShortcutIntent.
	 */
	private final int mIconCode;
	/**
	 * Called after a successful regist, update or delete, but not after the sync number variants.
	 */
	private ProgramInfoListener mEventListner;

	/**
	 * Resource id of a typed array of icon resources, indexed by program number minus one in
	 * InfoService.getDefaultIcon.
	 */
	public abstract int getDefaultIconsId();
	public int getSaveMaxNum() { return mSaveMaxNum; }
	public int getIconCode() {return mIconCode;}

	public ProgramInfoManager (Application application, int saveMaxNum, int iconCode) {
		mApplication = application;
		mSaveMaxNum = saveMaxNum;
		mIconCode = iconCode;
		mEventListner = null;
	}
	/**
	 * Replaces any earlier listener; null turns notifications off.
	 */
	public void addEventListener (ProgramInfoListener listener) {
		mEventListner = listener;
	}

	/**
	 * プログラム情報サービスの利用を開始します。
	 */
	public void open () throws ProgramInfoException {
		synchronized(mUseCountLock) {
			// Checked before the increment so only the first open initializes; later calls just
			// count.
			boolean init = (mUseCount == 0);
			mUseCount++;
			if (init) {

				// Fresh maps for each session; close also clears them.
				mRequest = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());
				mResponse = Collections.synchronizedMap(new HashMap<String, Bundle>());

				mHandlerThread = new HandlerThread("ProgramInfoManagerThread");
				mHandlerThread.start();

				// Lists both the outgoing request actions and the reply actions, matching
				// RESULT_ACTION and NOTIFY_ACTION.
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_RES_START_SETTING);
				filter.addAction(ACTION_SAVE_PROGRAM_INFO);
				filter.addAction(ACTION_RES_SAVE_PROGRAM_INFO);
				filter.addAction(ACTION_UPDATE_PROGRAM_INFO);
				filter.addAction(ACTION_RES_UPDATE_PROGRAM_INFO);
				filter.addAction(ACTION_LOAD_PROGRAM_INFO);
				filter.addAction(ACTION_RES_LOAD_PROGRAM_INFO);
				filter.addAction(ACTION_DELETE_PROGRAM_INFO);
				filter.addAction(ACTION_RES_DELETE_PROGRAM_INFO);
				filter.addAction(ACTION_PRESETICON_LIST_GET);
				filter.addAction(ACTION_RES_PRESETICON_LIST_GET);

				// Only senders holding RECEIVER_PERMISSION reach this receiver, and its callbacks
				// run on the handler thread rather than the calling thread.
				mApplication.registerReceiver(mReceiver, filter, RECEIVER_PERMISSION,
						new Handler(mHandlerThread.getLooper()));

				Intent serviceIntent = new Intent(
						"jp.co.velralio.advop.programinfoservice.START_SETTING");
				serviceIntent.setPackage(PACKAGE_PROGRAMINFOSERVICE);
				serviceIntent.putExtra(KEY_REQUESTING_PACKAGE,
						mApplication.getPackageName());
				serviceIntent.putExtra("SAVE_MAX_NUM", mSaveMaxNum);

				// The latch must exist before startService, since mReceiver stores a reply only
				// when a latch is waiting for its action; a fast reply would otherwise be dropped.
				String waitStart = getWaitObject(ACTION_RES_START_SETTING);
				mApplication.startService(serviceIntent);
				// Blocks up to 30 seconds for RES_START_SETTING; if it throws, bindService is not
				// reached.
				waitForResult(waitStart);

				// Binds with the same intent, creating the service if needed.
				mApplication.bindService(serviceIntent, mServiceConnection,
						Context.BIND_AUTO_CREATE);
				mBound = true;
			}
		}
	}

	/**
	 * プログラム情報サービスの利用を終了します。
	 */
	public void close () {
		synchronized (mUseCountLock) {
			// Teardown happens only when the last holder closes.
			mUseCount--;
			boolean deinit = (mUseCount == 0);
			if (deinit) {
				if (mBound) {
					mApplication.unbindService(mServiceConnection);
					mBound = false;
				}

				// Unregistered before the looper quits so no further callbacks are posted to it.
				mApplication.unregisterReceiver(mReceiver);

				mHandlerThread.quit();

				// Releases any caller still blocked; once the maps are cleared, such a caller
				// finds no response and throws -99.
				for (String key : mRequest.keySet()) {
					CountDownLatch latch = mRequest.get(key);
					latch.countDown();
				}
				mRequest.clear();
				mResponse.clear();
			}
		}
	}

	/**
	 * プログラム情報を保存します。
	 * プログラムNo は1からです。
	 * @param progNo {@link #getSaveMaxNum()} 以下
	 * @param params {@link #KEY_INFO_NAME},
	 *               {@link #KEY_INFO_ICON},
	 *               {@link #KEY_INFO_ADDRESS},
	 *               {@link #KEY_INFO_DATA},
	 *               {@link #KEY_CREATE_TIME},
	 *               {@link #KEY_UPDATE_TIME}
	 * @throws ProgramInfoException
	 */
	public synchronized void regist (int progNo, Bundle params) throws ProgramInfoException {
		// putParams validates and packs the record, throwing before anything is sent when a
		// required key is missing.
		Intent request = new Intent(ACTION_SAVE_PROGRAM_INFO);
		putParams(request, progNo, params);

		// Both latches are registered before sending: the first is released when the ordered
		// broadcast returns to mReceiver, the second by the service's reply broadcast.
		String waitSend = getWaitObject(ACTION_SAVE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_SAVE_PROGRAM_INFO);
		// With initial result code -99, if nothing along the chain sets a code, RESULT stays -99
		// and waitForResult throws.
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		waitForResult(waitResult);

		// Runs only after both waits succeed, and receives the caller's params, not the packed
		// extras.
		if (mEventListner != null) {
			mEventListner.onRegist(progNo, params);

		}

	}

	/**
	 * 同期番号を保存します。
	 * @param allChangenum
	 * @throws ProgramInfoException
	 */
	public synchronized void registAllChangenum (String allChangenum) throws ProgramInfoException {
		// Uses the same save action and latches as regist, but sends kind 1 and no program id.
		Intent request = new Intent(ACTION_SAVE_PROGRAM_INFO);
		putAllChangeParams(request, allChangenum);

		String waitSend = getWaitObject(ACTION_SAVE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_SAVE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		waitForResult(waitResult);
	}

	/**
	 * プログラム情報を更新します。
	 * プログラムNo は1からです。
	 * @param progNo {@link #getSaveMaxNum()} 以下
	 * @param params {@link #KEY_INFO_NAME},
	 *               {@link #KEY_INFO_ICON},
	 *               {@link #KEY_INFO_ADDRESS},
	 *               {@link #KEY_INFO_DATA},
	 *               {@link #KEY_CREATE_TIME},
	 *               {@link #KEY_UPDATE_TIME}
	 * @throws ProgramInfoException
	 */
	public synchronized void update (int progNo, Bundle params) throws ProgramInfoException {
		// Loads the current record first; getParams maps code -2 to null, which becomes a -2
		// "program not found" here.
		Bundle oldParams = getParams(progNo);
		if (oldParams == null) {
			throw new ProgramInfoException(-2, "program not found.");
		}

		// putParams requires data, create time and update time, so these are copied from the
		// stored record; for example, params holding only KEY_INFO_NAME keeps the old times and
		// data and changes the name.
		Bundle newParams = new Bundle();
		// 以下は必須
		newParams.putLong(KEY_CREATE_TIME,
				oldParams.getLong(KEY_CREATE_TIME));
		newParams.putLong(KEY_UPDATE_TIME,
				oldParams.getLong(KEY_UPDATE_TIME));
		newParams.putString(KEY_INFO_DATA,
				oldParams.getString(KEY_INFO_DATA));
		newParams.putInt(KEY_INFO_KIND,
				0);
		// 更新するもの
		newParams.putAll(params);

		Intent request = new Intent(ACTION_UPDATE_PROGRAM_INFO);
		putParams(request, progNo, newParams);

		String waitSend = getWaitObject(ACTION_UPDATE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_UPDATE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		waitForResult(waitResult);

		if (mEventListner != null) {
			// The listener gets the caller's partial params, not the merged bundle.
			mEventListner.onUpdate(progNo, params);

		}

	}

	/**
	 * 同期番号を更新します。
	 * @param allChangenum
	 * @throws ProgramInfoException
	 */
	public synchronized void updateAllChangenum (String allChangenum) throws ProgramInfoException {
		// Sync number update: kind 1, with the new value only if non-null.
		Intent request = new Intent(ACTION_UPDATE_PROGRAM_INFO);
		putAllChangeParams(request, allChangenum);

		String waitSend = getWaitObject(ACTION_UPDATE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_UPDATE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		waitForResult(waitResult);
	}

	/**
	 * プログラム情報を削除します。
	 * プログラムNo は1からです。
	 * @param progNo {@link #getSaveMaxNum()} 以下
	 * @throws ProgramInfoException
	 */
	public synchronized void delete (int progNo) throws ProgramInfoException {
		Intent request = new Intent(ACTION_DELETE_PROGRAM_INFO);
		putParams(request, progNo, null);
		// In this class, condition 0 goes with a single INFO_ID, while getParamsArray sends 1 with
		// a start and end id.
		request.putExtra(KEY_INFO_CONDITION, 0);

		String waitSend = getWaitObject(ACTION_DELETE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_DELETE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		waitForResult(waitResult);

		if (mEventListner != null) {
			mEventListner.onDelete(progNo);

		}

	}

	/**
	 * 同期番号を削除します。
	 * @throws ProgramInfoException
	 */
	public synchronized void deleteAllChangenum () throws ProgramInfoException {
		Intent request = new Intent(ACTION_DELETE_PROGRAM_INFO);
		// Null means no ALL_CHANGENUM extra, so only the kind 1 selector is sent.
		putAllChangeParams(request, null);

		String waitSend = getWaitObject(ACTION_DELETE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_DELETE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		waitForResult(waitResult);

	}

	/**
	 * プログラム情報を取得します。
	 * プログラムNo は1からです。
	 * @param progNo {@link #getSaveMaxNum()} 以下
	 * @throws ProgramInfoException
	 */
	public synchronized Bundle getParams (int progNo) throws ProgramInfoException {
		Bundle params;

		Intent request = new Intent(ACTION_LOAD_PROGRAM_INFO);
		putParams(request, progNo, null);
		request.putExtra(KEY_INFO_CONDITION, 0);

		String waitSend = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		// Only the reply wait is wrapped: -2 from the service means no record and returns null,
		// but a -2 result code on the send wait still propagates.
		try {
			Bundle response = waitForResult(waitResult);

			// create Bundle params
			params = new Bundle();
			params.putInt(KEY_INFO_ID, response.getInt(KEY_INFO_ID));
			params.putString(KEY_INFO_NAME, response.getString(KEY_INFO_NAME));
			// The empty-icon marker leaves KEY_INFO_ICON absent from the result; malformed Base64
			// becomes an empty array via decodeBase64.
			if (!EMPTYICON_BASE64.equals(response.getString(KEY_INFO_ICON))) {
				params.putByteArray(KEY_INFO_ICON, decodeBase64(response.getString(KEY_INFO_ICON)));
			}
			params.putString(KEY_INFO_ADDRESS, response.getString(KEY_INFO_ADDRESS));
			String data = response.getString(KEY_INFO_DATA);
			// Splits the stored text back into create time, update time and payload.
			putDataParms(params, data);

		} catch (ProgramInfoException e) {
			if (e.getCode() == -2) {
				// not found it.
				params = null;
			} else {
				throw e;
			}
		}

		return params;
	}

	/**
	 * プログラム情報のリストを取得します。
	 */
	public synchronized Bundle[] getParamsArray (int startProgNo, int endProgNo)
			throws ProgramInfoException {
		// After close the thread has quit and could not deliver replies, so the request is refused
		// with code 1.
		if (!mHandlerThread.isAlive()) {
			throw new ProgramInfoException(1, "request is canceled.");
		}

		List<Bundle> params = new ArrayList<Bundle>();

		Intent request = new Intent(ACTION_LOAD_PROGRAM_INFO);
		request.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		request.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		request.putExtra(KEY_INFO_CONDITION, 1);
		request.putExtra(KEY_INFO_STARTID, startProgNo);
		request.putExtra(KEY_INFO_KIND, 0);
		// An end of 0 or less sends no ENDID, leaving the range open at the top.
		if (endProgNo > 0) {
			request.putExtra(KEY_INFO_ENDID, endProgNo);
		}

		String waitSend = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		try {
			Bundle response = waitForResult(waitResult);

			// create Bundle params
			Map<String, Object> info = GenericJsonDecoder.decodeToMap(
					response.getString("INFO_DISP"));
			List<Map<String, Object>> infos = (List<Map<String, Object>>)info.get("item");
			if (infos != null) {
				for (Map<String, Object> map : infos) {
					if (map != null) {
						String id = (String)map.get("id");
						String name = (String)map.get("name");
						String icon = (String)map.get("icon");
						// Entries whose id is not all digits are skipped.
						if (TextUtils.isDigitsOnly(id)) {
							Bundle sub = new Bundle();
							sub.putInt(KEY_INFO_ID, Integer.parseInt(id));

							// The icon is read only when a name exists; for example
							// {"id":"3","name":"","icon":"x"} yields a Bundle with only INFO_ID 3.
							if (!TextUtils.isEmpty(name)) {
								sub.putString(KEY_INFO_NAME, name);
								if (!EMPTYICON_BASE64.equals(icon)) {
									sub.putByteArray(KEY_INFO_ICON, decodeBase64(icon));
								}
							}
							params.add(sub);
						}
					}
				}
			}

		} catch (ProgramInfoException e) {
			// Not-found yields an empty array here, not null.
			if (e.getCode() == -2) {
				// not found it.
			} else {
				throw e;
			}
		}

		// Order follows the JSON item order.
		return params.toArray(new Bundle[params.size()]);
	}

	/**
	 * 同期番号を取得します。
	 */
	public synchronized Bundle getAllChangenum () throws ProgramInfoException {
		Bundle params;

		Intent request = new Intent(ACTION_LOAD_PROGRAM_INFO);
		// Null value: the load asks only for the kind 1 record.
		putAllChangeParams(request, null);

		String waitSend = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(waitSend);
		try {
			Bundle response = waitForResult(waitResult);

			// create Bundle params
			params = new Bundle();
			params.putString(KEY_ALL_CHANGENUM, response.getString(KEY_ALL_CHANGENUM));

		} catch (ProgramInfoException e) {
			if (e.getCode() == -2) {
				// not found it.
				params = null;
			} else {
				throw e;
			}
		}

		return params;
	}

	/**
	 * プログラム設定シートアイコンリストを取得します。
	 * @return プリセットアイコンの URI の配列
	 */
	public synchronized Uri[] getPreseticonList () throws ProgramInfoException {
		if (!mHandlerThread.isAlive()) {
			throw new ProgramInfoException(1, "request is canceled.");
		}

		Intent request = new Intent(ACTION_PRESETICON_LIST_GET);
		request.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		request.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());

		String waitSend = getWaitObject(ACTION_PRESETICON_LIST_GET);
		String waitResult = getWaitObject(ACTION_RES_PRESETICON_LIST_GET);
		mApplication.sendOrderedBroadcast(request, RECEIVER_PERMISSION, mReceiver,
				new Handler(mHandlerThread.getLooper()), -99, null, null);

		// Unlike getParams, a -2 reply is not caught here and reaches the caller.
		waitForResult(waitSend);
		Bundle params = waitForResult(waitResult);

		// TreeMap orders by numeric id, so ids "10" then "2" come back as the Uri for 2 then 10; a
		// repeated id keeps the later entry.
		Map<Integer, Uri> list = new TreeMap<Integer, Uri> ();
		Map<String, Object> tmpmap = GenericJsonDecoder.decodeToMap(
				params.getString("ICON_LIST"));
		List<Map<String, Object>> iconArray = (List<Map<String, Object>>)tmpmap.get("item");
		if (iconArray != null) {
			for (Map<String, Object> map : iconArray) {
				if (map != null) {
					String id = (String)map.get("id");
					String icon = (String)map.get("icon");
					if (TextUtils.isDigitsOnly(id) && !TextUtils.isEmpty(icon)) {
						// The Uri is the asset provider base plus the icon string, e.g. "a.png"
						// gives the base followed by a.png.
						list.put(Integer.parseInt(id), Uri.parse(URI_PRESETICON_GET + icon));
					}
				}
			}
		}

		return list.values().toArray(new Uri[list.size()]);
		
	}

	/**
	 * ショートカットのインテントが自アプリのものであれば、プログラム情報の通知を要求します。
	 * 通知は com.android.launcher.action.PROGRAM_INFO としてブロードキャストされます。
	 * このインテントの Extra は下記の内容です。
	 *
	 * {@link android.content.Intent#EXTRA_SHORTCUT_INTENT}:
	 *        プログラムNo、作成時間、更新時間を含むインテント
	 * {@link android.content.Intent#EXTRA_SHORTCUT_NAME}:
	 *        プログラム登録名
	 * {@link android.content.Intent#EXTRA_SHORTCUT_ICON}:
	 *        プログラムに登録されているアイコン
	 * {@link Intent#EXTRA_SHORTCUT_ICON_RESOURCE}:
	 *        {@link #getDefaultIconsId()} で取得したデフォルトアイコン
	 *
	 * @param intent
	 * @return 自アプリのパッケージ名。対象外の場合は null
	 */
	public String askProgramInfo (Intent intent){
		// Returns this package's name only when the shortcut targets a component of this app;
		// otherwise null and nothing is started.
		String packageName = mApplication.getPackageName();
		Intent retIntent = (Intent)intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (retIntent != null && retIntent.getComponent() != null &&
				packageName.equals(retIntent.getComponent().getPackageName())) {
			Intent request = new Intent(mApplication, InfoService.class);
			request.putExtra("ID", intent.getStringExtra("ID"));
			// Reads back the "info_0" extra written by getShortcutIntent; 0 when absent, which
			// InfoService treats as out of range.
			request.putExtra("PROGRAM_NO", retIntent.getIntExtra("info_0", 0));
			// The lookup runs in InfoService because getParams blocks for up to two timeouts.
			mApplication.startService(request);
		} else {
			packageName = null;
		}
		return packageName;
	}

	/**
	 * The action itself is the key; a new latch replaces any earlier one for the same action.
	 */
	private String getWaitObject (String action) {

		CountDownLatch lock = new CountDownLatch(1);
		mRequest.put(action, lock);

		return action;
	}

	private Bundle waitForResult (String waitObject) throws ProgramInfoException {
		// No latch means mReceiver already removed it on arrival, or none was registered; either
		// way the response map decides.
		CountDownLatch lock = mRequest.get(waitObject);
		if (lock != null) {
			try {
				// The timeout result is ignored; a timed-out wait falls through and fails on the
				// missing response.
				lock.await(REQUEST_TIMEOUT_SEC, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Removing the latch makes mReceiver drop a late reply instead of storing it.
				mRequest.remove(waitObject);
				throw new ProgramInfoException(-99, e.getMessage());
			}
		}

		Bundle result = mResponse.remove(waitObject);
		if (result == null) {
			throw new ProgramInfoException(-99, "internal error.");
		}
		// An absent RESULT counts as -99; any negative code, such as -2, becomes the exception's
		// code, and 0 or above is success.
		int code = result.getInt("RESULT", -99);
		if (code < 0) {
			throw new ProgramInfoException(code, "programinfoservice returned an error.");
		}

		return result;
	}

	private void putParams (Intent request, int progNo, Bundle params)
			throws ProgramInfoException {
		// The request is addressed only to the service package.
		request.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		request.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		request.putExtra(KEY_INFO_ID, progNo);
		request.putExtra(KEY_INFO_KIND, 0);
		if (params != null) {
			if (params.containsKey(KEY_INFO_NAME)) {
				request.putExtra(KEY_INFO_NAME, params.getString(KEY_INFO_NAME));
			}
			if (params.containsKey(KEY_INFO_ICON)) {
				byte[] data = params.getByteArray(KEY_INFO_ICON);
				// A null or empty icon is sent as the empty-icon marker; if the key is absent, no
				// icon extra is sent at all.
				if (data != null && data.length > 0) {
					request.putExtra(KEY_INFO_ICON, encodeBase64(data));
				} else {
					request.putExtra(KEY_INFO_ICON, EMPTYICON_BASE64);
				}
			}
			if (params.containsKey(KEY_INFO_ADDRESS)) {
				request.putExtra(KEY_INFO_ADDRESS, params.getString(KEY_INFO_ADDRESS));
			}
			// Required whenever params is non-null; delete and getParams pass null and skip all of
			// this.
			if (!params.containsKey(KEY_INFO_DATA) ||
					!params.containsKey(KEY_CREATE_TIME) || !params.containsKey(KEY_UPDATE_TIME)) {
				throw new ProgramInfoException(-99, "parameter error!!");
			}
			// Example: create 100, update 200, data "x" become "// create:100", a line separator,
			// "// update:200", a line separator, then "x".
			StringBuffer buf = new StringBuffer();
			buf.append(String.format(Locale.ENGLISH,
					"// create:%d%n", params.getLong(KEY_CREATE_TIME)));
			buf.append(String.format(Locale.ENGLISH,
					"// update:%d%n", params.getLong(KEY_UPDATE_TIME)));
			buf.append(params.getString(KEY_INFO_DATA));
			String data = buf.toString();
			request.putExtra(KEY_INFO_DATA, data);
			buf.delete(0, buf.length());
		}
	}

	/**
	 * Sync number requests carry kind 1 and no INFO_ID.
	 */
	private void putAllChangeParams (Intent request, String allChangeNum) {
		request.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		request.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		request.putExtra(KEY_INFO_KIND, 1);
		if (allChangeNum != null) {
			request.putExtra(KEY_ALL_CHANGENUM, allChangeNum);
		}
	}

	/**
	 * Inverse of the packing in putParams; null or empty data adds nothing, so the times then read
	 * as 0 through getLong.
	 */
	private void putDataParms (Bundle params, String data)
			throws ProgramInfoException {
		if (!TextUtils.isEmpty(data)) {
			BufferedReader reader = new BufferedReader(new StringReader(data));
			try {
				String tmp = reader.readLine();
				if (tmp != null) {
					// The prefix is stripped and the rest parsed, so a line like "// create:100"
					// yields 100; anything else non-numeric becomes -99.
					long time = Long.parseLong(
							tmp.replace("// create:", ""));
					params.putLong(KEY_CREATE_TIME, time);
				} else {
					// something is wrong.
					throw new ProgramInfoException(-99, "Can not read create time.");
				}
				tmp = reader.readLine();
				if (tmp != null) {
					long time = Long.parseLong(
							tmp.replace("// update:", ""));
					params.putLong(KEY_UPDATE_TIME, time);
				} else {
					// something is wrong.
					throw new ProgramInfoException(-99, "Can not read update time.");
				}
				// The rest is copied character by character, keeping line breaks inside the
				// payload; readLine already consumed the two header separators.
				StringWriter buf = new StringWriter();
				int c;
				while ((c = reader.read()) != -1) {
					buf.write(c);
				}
				buf.flush();
				params.putString(KEY_INFO_DATA, buf.toString());
				reader.close();
				buf.close();
			} catch (IOException e) {
				throw new ProgramInfoException(-99, e.getMessage());
			} catch (NumberFormatException e) {
				throw new ProgramInfoException(-99, e.getMessage());
			}
		}
	}

	/**
	 * Builds on the app's launcher intent, switched to ACTION_VIEW.
	 */
	public Intent getShortcutIntent (int progNo) {

		PackageManager pack = mApplication.getPackageManager();
		Intent intent = pack.getLaunchIntentForPackage(mApplication.getPackageName());
		intent.setAction(Intent.ACTION_VIEW);

		intent.putExtra("PROGRAM_NO", progNo);
		intent.putExtra("type", 3);
		intent.putExtra("icon_code", mIconCode);
		intent.putExtra("info_0", progNo);
		// Data becomes "iconCode,progNo,1", e.g. icon code 5 and program 3 give "5,3,1".
		String data = String.format(
				Locale.ENGLISH,
				"%d,%d,1",
				mIconCode, progNo);
		intent.setData(Uri.parse(data));

		return intent;
	}


    /**
     * {@link Application#bindService} で Service に接続します。
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = service;
        }
    };

	/**
	 * Serviceからの通知
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String notify = null;
			Bundle data = null;
			// Reply actions keep the whole extras; request actions keep only the ordered result
			// code.
			if (NOTIFY_ACTION.contains((action))) {
				notify = action;
				data = intent.getExtras();
			} else if (RESULT_ACTION.contains(action)) {
				notify = action;
				data = new Bundle();
				int result = getResultCode();
				data.putInt("RESULT", result);
			}

			if (notify != null) {
				// Removing first means only the first delivery for a waited action is stored, and
				// the response is stored before countDown so the woken caller finds it.
				CountDownLatch lock = mRequest.remove(notify);
				if (lock != null) {
					mResponse.put(notify, data);
					lock.countDown();
				}
			}
		}
	};

	private static Bitmap getBitmapFromByteArray (byte[] data) {
		if (data != null) {
			// Returns null when the bytes do not decode to an image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			return null;
		}
	}

	private static String encodeBase64 (byte[] buf) {
		// NO_WRAP keeps the encoded icon on one line inside the intent extra.
		String str = Base64.encodeToString(buf, Base64.NO_WRAP);
		return str;
	}
	private static byte[] decodeBase64 (String str) {
		byte[] buf = null;
		try {
			// Malformed input yields an empty array instead of an exception.
			buf = Base64.decode(str, Base64.DEFAULT);
		} catch (Exception e) {
			buf = new byte[0];
		}
		return buf;
	}

    /**
     * Runs launcher queries on its worker thread, since the manager calls block.
     */
    public static final class InfoService extends IntentService {
		public InfoService() {
			super("ProgramInfoManager#InfoService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			Log.i(TAG, "onHandleIntent()");

			int progno = intent.getIntExtra("PROGRAM_NO", 0);
			Intent msgIntent = new Intent("com.android.launcher.action.PROGRAM_INFO");
			msgIntent.putExtra("ID", intent.getStringExtra("ID"));

        	ProgramInfoManager manager = ((SmartSDKApplication)getApplication()).getProgramInfoManager();
			// Outside 1..getSaveMaxNum, or with no manager, only the ID is broadcast.
			if (manager != null && progno > 0 && progno <= manager.getSaveMaxNum()) {
				try {
					// Takes its own reference so the service session exists even if the app has
					// none open; close below runs after success and after a caught
					// ProgramInfoException.
					manager.open();
					Bundle params = manager.getParams(progno);
					if (params != null) {
						// Launcher から自アプリを起動するためのインテント (ACTION_VIEW)
						Intent shortcut = manager.getShortcutIntent(progno);
						shortcut.putExtra("create_time",
								params.getLong(ProgramInfoManager.KEY_CREATE_TIME));
						shortcut.putExtra("update_time",
								params.getLong(ProgramInfoManager.KEY_UPDATE_TIME));
						msgIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
						msgIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
								params.getString(ProgramInfoManager.KEY_INFO_NAME));
						byte[] iconData = params.getByteArray(ProgramInfoManager.KEY_INFO_ICON);
						// An empty decoded icon adds no icon bitmap.
						if (iconData != null && iconData.length > 0) {
							msgIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
									getBitmapFromByteArray(params.getByteArray(
											ProgramInfoManager.KEY_INFO_ICON)));
						}
						// The default icon is added for any found record; 0 when the number is
						// outside the icon array.
						msgIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(
										getApplicationContext(), getDefaultIcon(progno)));
					}
				} catch (ProgramInfoException e) {
					Logger.e(TAG, e.getMessage());
				}
				manager.close();
			}

			// Sent in every case, so the launcher always gets a reply with at least the ID.
			sendBroadcast(msgIntent);

		}

		/**
		 * Loaded once per service instance from the subclass's typed array.
		 */
		private int[] mDefaultIcons = null;
    	private int getDefaultIcon(int progno) {
			if (mDefaultIcons == null) {
	        	ProgramInfoManager manager = ((SmartSDKApplication)getApplication()).getProgramInfoManager();
	        	if (manager == null) {
	            	throw new NullPointerException("manager is null");
	        	}
				int id = manager.getDefaultIconsId();
				TypedArray ta = getResources().obtainTypedArray(id);
				mDefaultIcons = new int[ta.length()];
				for (int i=0; i<mDefaultIcons.length; i++) {
					mDefaultIcons[i] = ta.getResourceId(i, 0);
				}
				ta.recycle();
			}
			int val;
			// Program 1 maps to index 0; with four icons, program 5 falls outside and gives 0.
			val = progno - 1;
			if (val >= 0 && val < mDefaultIcons.length) {
				val = mDefaultIcons[val];
			} else {
				val = 0;
			}

			return val;
    	}
    }
}
