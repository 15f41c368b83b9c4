/*
 * Connects the app to job-history storage through Android ordered broadcasts. save sends requests
 * and does not wait; load, loadHistoryList and registHistoryFavorite send a request and block
 * until answers arrive. A blocking call puts a CountDownLatch in mRequest under the request action
 * and under the matching response action. It then sends an ordered broadcast with mReceiver as the
 * final result receiver and waits on each latch. mReceiver runs on a private HandlerThread, stores
 * the result code or the response extras in mResponse, and releases the latch; open and close
 * reference-count that shared state.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;

/**
 * Everything that sends and waits lives here and is shared by all callers of one instance through
 * the open and close count.
 */
public abstract class HistoryInfoManager {

	private static final String TAG = "SF:FC:CM:HistInfoMgr";

	private static final String PACKAGE_HISTORYINFOSERVICE = "jp.co.velralio.advop.jobhistoryinfoservice";
	/**
	 * A receiver must hold this permission to get the save broadcast sent to the history service
	 * package.
	 */
	private static final String RECEIVER_PERMISSION = PACKAGE_HISTORYINFOSERVICE + ".SERVICE";

	private static final String ACTION_SAVE_HISTORY_INFO =
		PACKAGE_HISTORYINFOSERVICE + ".SAVE_HISTORY_INFO";
	private static final String ACTION_RES_SAVE_HISTORY_INFO =
		PACKAGE_HISTORYINFOSERVICE + ".RES_SAVE_HISTORY_INFO";

	protected static final String PACKAGE_ONETOUCHJOBINFOSERVICE = "jp.co.velralio.advop.onetouchjob";

	private static final String ACTION_SAVE_ONETOUCHJOB_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".SAVE_HISTORY_INFO";
	private static final String ACTION_RES_SAVE_ONETOUCHJOB_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".RES_SAVE_HISTORY_INFO";
	private static final String ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP";
	private static final String ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO";
	private static final String ACTION_UPDATE_FAVORITE_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".UPDATE_FAVORITE_INFO";
	private static final String ACTION_RES_UPDATE_FAVORITE_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".RES_UPDATE_FAVORITE_INFO";

	private static final String ACTION_LOAD_HISTORY_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".LOAD_HISTORY_ONETOUCH_JOB_INFO";
	private static final String ACTION_RES_LOAD_HISTORY_INFO =
		PACKAGE_ONETOUCHJOBINFOSERVICE + ".RES_LOAD_HISTORY_ONETOUCH_JOB_INFO";

	private static final String REQUESTING_PACKAGE = "REQUESTING_PACKAGE";
	public static final String KEY_INFO_ACTIVITY_NAME = "INFO_ACTIVITY_NAME";
	public static final String KEY_INFO_LOGIN_USRID = "INFO_LOGIN_USRID";
	public static final String KEY_INFO_JOB_START_TIME = "INFO_JOB_START_TIME";
	public static final String KEY_INFO_JOB_TYPE = "INFO_JOB_TYPE";
	public static final String KEY_INFO_JOB_LIST_DSP = "INFO_JOB_LIST_DSP";
	public static final String KEY_INFO_ONETOUCH_JOB_LIST_DSP = "INFO_ONETOUCH_JOB_LIST_DSP";
	public static final String KEY_INFO_JOB_DATA = "INFO_JOB_DATA";
	public static final String KEY_UUID = "APP_UUID";
	public static final String KEY_RESULT = "RESULT";
	public static final String KEY_INFO_ONETOUCH_JOB_DATA = "INFO_ONETOUCH_JOB_DATA";
	public static final String KEY_INFO_JOB_LIST_DATA = "INFO_ONETOUCH_JOB_LIST_DATA";
	public static final String KEY_INFO_FAVORITE = "INFO_FAVORITE";
	public static final String KEY_INFO_JOB_HISTORY_ID = "INFO_ONETOUCH_JOB_HISTORY_ID";

	public static final String HISTORY_ID = "history_info_id";
	public static final String HISTORY_NO = "no";
	public static final String FAVORITE_INFO = "favorite_info";
	public static final String HISTORY_DATE = "date";

	/**
	 * Besides being thrown, -99 is the starting result code of blocking requests and the code
	 * waitForResult reports when no answer arrives.
	 */
	public static final int NO_HISTORY_APP_ERR = -99;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_HDD_ERROR = -1;


	/**
	 * The timeout applies to each wait, and the blocking calls wait twice, so one call can block
	 * for about 60 seconds.
	 */
	private static final long REQUEST_TIMEOUT_SEC = 30;


	private Application mApplication = null;

	private HandlerThread mHandlerThread;

	/**
	 * Counts open calls not yet matched by close; shared state is built when the count goes from 0
	 * to 1 and torn down when it returns to 0.
	 */
	private Integer mUseCount = 0;
	private final Object mUseCountLock = new Object();

	public Application getApplication() {
		return mApplication;
	}

	public HistoryInfoManager(Application application){
		mApplication = application;
	}

	/**
	 * Keyed by the action string, so only one latch per action is held at a time; a second pending
	 * call for the same action replaces the first call's latch.
	 */
	private Map<String, CountDownLatch> mRequest;
	/**
	 * mReceiver fills this before it releases the latch, and waitForResult drains it.
	 */
	private Map<String, Bundle> mResponse;

	/**
	 * Request actions: mReceiver sees these only as the final receiver of an ordered broadcast
	 * this class sent, so only the result code is available.
	 */
	private final Set<String> RESULT_ACTION = new HashSet<String>(4) {
		{
			add(ACTION_SAVE_HISTORY_INFO);
			add(ACTION_SAVE_ONETOUCHJOB_INFO);
			add(ACTION_LOAD_HISTORY_INFO);
			add(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
			add(ACTION_UPDATE_FAVORITE_INFO);
		}
	};

	/**
	 * Response actions broadcast back after a request; their extras carry the payload.
	 */
	private final Set<String> NOTIFY_ACTION = new HashSet<String>(4) {
		{
			add(ACTION_RES_SAVE_HISTORY_INFO);
			add(ACTION_RES_SAVE_ONETOUCHJOB_INFO);
			add(ACTION_RES_LOAD_HISTORY_INFO);
			add(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
			add(ACTION_RES_UPDATE_FAVORITE_INFO);
		}
	};

	/**
	 * Runs on mHandlerThread's looper rather than the caller's thread, so a caller blocked in
	 * waitForResult can still be released; a caller on that thread itself would wait out the
	 * timeout.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "action:" + action);
			String key = null;
			Bundle bundle = null;
			// For a response, the extras are the answer; getExtras may be null, and waitForResult
			// then reports -99.
			if (NOTIFY_ACTION.contains(action)) {
				key = action;
				bundle = intent.getExtras();

			}
			else if (RESULT_ACTION.contains(action)) {
				// result of our own ordered broadcast: only the result code matters
				key = action;
				bundle = new Bundle();
				// Example: if no receiver in the ordered chain sets a code, the starting code of
				// -99 passed by the sender arrives here unchanged.
				bundle.putInt(HistoryInfoManager.KEY_RESULT, getResultCode());
			}

			if (key != null) {
				// Removing the latch first means a message is used only if a request is waiting
				// for it; unrequested broadcasts, or a second copy of one, find no latch and are
				// dropped.
				CountDownLatch obj = mRequest.remove(key);
				if (obj != null) {
					// The response is stored before countDown so that the woken waiter finds it in
					// mResponse.
					mResponse.put(key, bundle);
					obj.countDown();
				}
			}
		}
	};

	/**
	 * Only the first of nested calls builds the maps, starts the thread and registers the
	 * receiver; later calls just raise the count.
	 */
	public void open() throws HistoryInfoException {
		boolean init = false;
		synchronized (mUseCountLock) {
			if (mUseCount == 0) {
				init = true;
			}
			mUseCount++;
		}

		if (init) {
			Log.i(TAG, "open");
			// The maps are synchronized because the handler thread writes them while caller
			// threads read them.
			mRequest = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());
			mResponse = Collections.synchronizedMap(new HashMap<String, Bundle>());

			mHandlerThread = new HandlerThread("HistoryInfoManagerThread");
			mHandlerThread.start();

			IntentFilter filter = new IntentFilter();

			filter.addAction(ACTION_SAVE_HISTORY_INFO);
			filter.addAction(ACTION_RES_SAVE_HISTORY_INFO);
			filter.addAction(ACTION_SAVE_ONETOUCHJOB_INFO);
			filter.addAction(ACTION_RES_SAVE_ONETOUCHJOB_INFO);
			filter.addAction(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
			filter.addAction(ACTION_RES_UPDATE_FAVORITE_INFO);
			filter.addAction(ACTION_RES_LOAD_HISTORY_INFO);

			// Request actions for the blocking calls are not in the filter, because the ordered
			// broadcast hands them straight to mReceiver as its result receiver.
			mApplication.registerReceiver(mReceiver,
							filter,
							null,
							new Handler(mHandlerThread.getLooper()),
							Context.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * Each call must balance one open; only the call that brings the count back to 0 tears down
	 * what open built.
	 */
	public void close() {
		boolean deinit = false;
		synchronized (mUseCountLock) {
			mUseCount--;
			if (mUseCount == 0) {
				deinit = true;
			}
		}

		if (deinit) {
			Log.i(TAG, "close");
			mApplication.unregisterReceiver(mReceiver);
			mHandlerThread.quit();
			mRequest.clear();
			mResponse.clear();
		}
	}

	/**
	 * Needs no open, since it sends two ordered broadcasts without a result receiver and returns
	 * without waiting. It throws -99 when info is null or lacks any of the five required keys; the
	 * login user ID and the one-touch list display are optional.
	 */
	public void save(Bundle info) throws HistoryInfoException {
		Log.i(TAG, "regist history info at save()");
		if (info == null
				|| !info.containsKey(KEY_INFO_ACTIVITY_NAME)
				|| !info.containsKey(KEY_INFO_JOB_START_TIME)
				|| !info.containsKey(KEY_INFO_JOB_TYPE)
				|| !info.containsKey(KEY_INFO_JOB_LIST_DSP)
				|| !info.containsKey(KEY_INFO_JOB_DATA)) {
			throw new HistoryInfoException(NO_HISTORY_APP_ERR, "parameter error!!");
		}
		Intent msg = new Intent(ACTION_SAVE_HISTORY_INFO);
		msg.setPackage(PACKAGE_HISTORYINFOSERVICE);
		msg.putExtra(REQUESTING_PACKAGE, mApplication.getPackageName());
		msg.putExtra(KEY_INFO_ACTIVITY_NAME, info.getString(KEY_INFO_ACTIVITY_NAME));
		if (info.containsKey(KEY_INFO_LOGIN_USRID)) {
			msg.putExtra(KEY_INFO_LOGIN_USRID, info.getString(KEY_INFO_LOGIN_USRID));
		}
		// The start time is read with getLong, so the caller must store it as a long; a value of
		// another type reads as 0.
		msg.putExtra(KEY_INFO_JOB_START_TIME, info.getLong(KEY_INFO_JOB_START_TIME));
		msg.putExtra(KEY_INFO_JOB_TYPE, info.getString(KEY_INFO_JOB_TYPE));
		msg.putExtra(KEY_INFO_JOB_LIST_DSP, info.getString(KEY_INFO_JOB_LIST_DSP));
		// Copied even when absent, leaving a null string extra; the second intent below copies it
		// only when present.
		msg.putExtra(KEY_INFO_ONETOUCH_JOB_LIST_DSP, info.getString(KEY_INFO_ONETOUCH_JOB_LIST_DSP));
		msg.putExtra(KEY_INFO_JOB_DATA, info.getString(KEY_INFO_JOB_DATA));
		Log.i(TAG, msg.toString());
		Log.i(TAG, "create intent");
		// Delivered only inside the history service package and only to receivers that hold
		// RECEIVER_PERMISSION.
		mApplication.sendOrderedBroadcast(msg, RECEIVER_PERMISSION, null, null, RESULT_SUCCESS, null, null);
		// A second copy of the same entry, sent under the one-touch action to this app's own
		// package.
		Intent msgSave = new Intent(ACTION_SAVE_ONETOUCHJOB_INFO);
		msgSave.setPackage(mApplication.getPackageName());
		msgSave.putExtra(REQUESTING_PACKAGE, mApplication.getPackageName());
		msgSave.putExtra(KEY_INFO_ACTIVITY_NAME, info.getString(KEY_INFO_ACTIVITY_NAME));
		if (info.containsKey(KEY_INFO_LOGIN_USRID)) {
			msgSave.putExtra(KEY_INFO_LOGIN_USRID, info.getString(KEY_INFO_LOGIN_USRID));
		}
		msgSave.putExtra(KEY_INFO_JOB_START_TIME, info.getLong(KEY_INFO_JOB_START_TIME));
		msgSave.putExtra(KEY_INFO_JOB_TYPE, info.getString(KEY_INFO_JOB_TYPE));
		msgSave.putExtra(KEY_INFO_JOB_LIST_DSP, info.getString(KEY_INFO_JOB_LIST_DSP));
		msgSave.putExtra(KEY_INFO_JOB_DATA, info.getString(KEY_INFO_JOB_DATA));
		if (info.containsKey(KEY_INFO_ONETOUCH_JOB_LIST_DSP)){
			msgSave.putExtra(KEY_INFO_ONETOUCH_JOB_LIST_DSP, info.getString(KEY_INFO_ONETOUCH_JOB_LIST_DSP));
		}

		if(info.containsKey(KEY_INFO_ONETOUCH_JOB_LIST_DSP)){
			Logger.i(TAG,"Request bcast:" +  ACTION_SAVE_ONETOUCHJOB_INFO);
		}
		mApplication.sendOrderedBroadcast(msgSave, null, null, null, RESULT_SUCCESS, null, null);
	}

	/**
	 * Requires open. It throws -99 unless info holds the history ID, which must be stored as an
	 * int and is sent as its decimal string; for example, ID 12 travels as "12".
	 */
	public Bundle load(Bundle info) throws HistoryInfoException {
		Log.i(TAG, "get history info at load()");
		String key;
		if (info == null || !info.containsKey(KEY_INFO_JOB_HISTORY_ID) ) {
			throw new HistoryInfoException(NO_HISTORY_APP_ERR, "parameter error!!");
		}
		int jobHistoryId = info.getInt(KEY_INFO_JOB_HISTORY_ID);

		Bundle return_info = new Bundle();
		Intent msg = new Intent(ACTION_LOAD_HISTORY_INFO);
		msg.setPackage(mApplication.getPackageName());
		msg.putExtra(REQUESTING_PACKAGE, mApplication.getPackageName());
		msg.putExtra(KEY_INFO_JOB_HISTORY_ID, String.valueOf(jobHistoryId));
		if (info.containsKey(KEY_INFO_LOGIN_USRID)) {
			msg.putExtra(KEY_INFO_LOGIN_USRID, info.getString(KEY_INFO_LOGIN_USRID));
		}

		Log.d(TAG, "create intent");
		// Both latches are registered before sending, so an answer that arrives quickly still
		// finds its latch.
		key = getWaitObject(ACTION_LOAD_HISTORY_INFO);
		String resKey = getWaitObject(ACTION_RES_LOAD_HISTORY_INFO);
		// The starting code of -99, reported back through mReceiver, shows whether any receiver
		// handled the request.
		mApplication.sendOrderedBroadcast(msg, null, mReceiver, new Handler(mHandlerThread.getLooper()), NO_HISTORY_APP_ERR, null, null);

		// The ordering step's code is not checked. Example: with no handler, this wait ends
		// quickly with -99, the next times out after 30 seconds, and the caller gets RESULT -99
		// and null job data.
		waitForResult(key);
		try {
			Bundle res_rec = waitForResult(resKey);
			return_info.putInt(KEY_RESULT,res_rec.getInt(KEY_RESULT));
			// The service's one-touch job data key is returned under KEY_INFO_JOB_DATA.
			return_info.putString(KEY_INFO_JOB_DATA,res_rec.getString(KEY_INFO_ONETOUCH_JOB_DATA));
		} catch(HistoryInfoException e) {
			throw e;
		}
		return return_info;
	}

	public abstract Bundle createSaveData();

	public static class JobType {
		public static final String PRINT_JOB = "print_job";
		public static final String SEND_JOB = "send_job";		
	}

	/**
	 * Keys and values for the job list display data; createIconItem and createValueItem use the
	 * DEST_ keys.
	 */
	public static class JobListDisp {
		public static final String ITEM_LIST = "job_history_list";
		public static final String DISP_DATA = "disp_data";
		public static final String DEST_ICON = "icon";
		public static final String DEST_TEXT = "text";
		public static final String DEST_VALUE = "value";
		public static class Item {
			public static final String TITLE = "item_title";
			public static final String PUNCH = "item_punch";
			public static final String DUPLEX = "item_duplex";
			public static final String STAPLE = "item_staple";
			public static final String COLOR = "item_color";
			public static final String RESOLUTION = "item_resolution";
			public static final String COPIES = "item_copies";
			public static final String ADDR_CNT = "item_addr_cnt";
			public static final String ADDR_LIST = "item_addr_list";
			public static final String ORG_SIZE = "item_orgsize";
		}

		public static class Icon {
			public static class Punch {
				public static final String NONE = "";
				public static final String RIGHT_TWO = "punch_right2";
				public static final String RIGHT_THREE = "punch_right3";
				public static final String RIGHT_FOUR = "punch_right4";
				public static final String LEFT_TWO = "punch_left2";
				public static final String LEFT_THREE = "punch_left3";
				public static final String LEFT_FOUR = "punch_left4";
				public static final String TOP_TWO = "punch_up2";
				public static final String TOP_THREE = "punch_up3";
				public static final String TOP_FOUR = "punch_up4";
				public static final String GBC_LEFT = "punch_left9";
				public static final String GBC_TOP = "punch_up9";
			}

			public static class Staple {
				public static final String NONE = "";
				public static final String SADDLE_STITCH = "staple_center";
				public static final String DUAL_LEFT = "staple_left2";
				public static final String DUAL_RIGHT = "staple_right2";
				public static final String DUAL_TOP = "staple_up2";
				public static final String TOP_LEFT = "staple_left1";
				public static final String TOP_RIGHT = "staple_right1";
				public static final String BOTTOMLEFT_SLANT = "staple_leftbs";
				public static final String TOP_LEFT_SLANT = "staple_lefts";
				public static final String TOP_LEFT_SLANT_STAPLELESS = "stapleless_lefts";
				public static final String BOTTOM_LEFT = "staple_leftb";
				public static final String BOTTOM_RIGHT = "staple_rightb";
			}

			public static class Duplex {
				public static final String NONE = "duplex_1to1";
				public static final String SPREAD_SIMPLEX = "spread_1to1";
				public static final String SPREAD_TOP_TO_TOP = "spread_1to2t";
				public static final String SPREAD_TOP_TO_BOTTOM = "spread_1to2b";
				public static final String TOP_TO_TOP = "duplex_1to2t";
				public static final String TOP_TO_BOTTOM = "duplex_1to2b";
				public static final String DUPLEX_TOP_TO_TOP = "duplex_2tto2t";
				public static final String CHANGE_TOP_TO_TOP = "duplex_2bto2t";
				public static final String DUPLEX_TOP_TO_BOTTOM = "duplex_2bto2b";
				public static final String CHANGE_TOP_TO_BOTTOM = "duplex_2tto2b";
				public static final String TOP_TO_TOP_SIMPLEX = "duplex_2tto1";
				public static final String TOP_TO_BOTTOM_SIMPLEX = "duplex_2bto1";
				public static final String BOOKLET = "booklet_1tob";
				public static final String TOP_TO_TOP_BOOKLET = "booklet_2ttob";
				public static final String TOP_TO_BOTTOM_BOOKLET = "booklet_2btob";
				public static final String MAGAZINE = "magazine_1tom";
				public static final String TOP_TO_TOP_MAGAZINE = "magazine_2ttom";
				public static final String TOP_TO_BOTTOM_MAGAZINE = "magaznine_2btom";
			}

			public static class Color {
				public static final String MONOCHROME = "color_mono";
				public static final String AUTO_COLOR = "color_free";
				public static final String COLOR = "color_full";
				public static final String RED_AND_BLACK = "color_2tone";
			}

			public static class Address {
				public static String MAIL = "mail";
				public static String FOLDER = "folder";
				public static String FAX = "fax";
				public static String IPFAX = "ipfax";
				public static String INTERNET_FAX = "internetfax";
				public static String CLOUD_FAX = "cloudfax";
			}
		}
	}

	/**
	 * Builds one display entry that always holds the icon name and holds the text only when it is
	 * not null.
	 */
	public Map<String, String> createIconItem(String text, String iconName) {
		Map<String, String> item = new HashMap<String, String>();
		if(text != null) {
			item.put(JobListDisp.DEST_TEXT, text);
		}
		item.put(JobListDisp.DEST_ICON, iconName);
		return item;
	}

	/**
	 * Works like createIconItem but stores a value instead of an icon.
	 */
	public Map<String, String> createValueItem(String text, String value) {
		Map<String, String> item = new HashMap<String, String>();
		if(text != null) {
			item.put(JobListDisp.DEST_TEXT, text);
		}
		item.put(JobListDisp.DEST_VALUE, value);
		return item;
	}

	// registers a latch for the given action; the receiver releases it when the action arrives
	private String getWaitObject(String action) {
		// The key is the action itself, which pairs the latch with the broadcast of the same
		// action in mReceiver.
		String key = action;
		CountDownLatch obj = new CountDownLatch(1);
		mRequest.put(key, obj);
		return key;
	}

	// waits up to REQUEST_TIMEOUT_SEC for the response; on timeout returns a NO_HISTORY_APP_ERR result
	private Bundle waitForResult(String key) throws HistoryInfoException {
		Bundle ret = null;
		// A missing latch means mReceiver has already removed it, so the answer is taken from
		// mResponse without waiting.
		CountDownLatch obj = mRequest.get(key);
		if (obj != null) {
			try {
				Logger.i(TAG, "await:" + obj.toString());
				// The flag telling whether the latch was released is ignored; a timeout shows up
				// below as a missing response.
				obj.await(REQUEST_TIMEOUT_SEC, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interrupt the latch is withdrawn so that a late answer is dropped, and the
				// caller gets an exception instead of a -99 bundle.
				mRequest.remove(key);
				throw new HistoryInfoException(NO_HISTORY_APP_ERR , e.getMessage());
			}
		}
		ret = mResponse.remove(key);

		if (ret != null) {
			// A stored bundle without RESULT logs -99 here but is returned unchanged.
			int code = ret.getInt(KEY_RESULT, HistoryInfoManager.NO_HISTORY_APP_ERR);
			Log.i(TAG, "Result:" + code);
		} else {
			// Never returns null: a timeout or null extras become a bundle whose RESULT is -99.
			ret = new Bundle();
			ret.putInt(KEY_RESULT, HistoryInfoManager.NO_HISTORY_APP_ERR);
		}

		return ret;
	}

	/**
	 * Requires open. A random UUID travels with the request, but answers are still matched by
	 * action, not by UUID.
	 */
	public Bundle loadHistoryList(String LoginUserCode) throws HistoryInfoException {
		Bundle return_info = null;
		Log.i(TAG, "get history info at loadHistoryList()");

		String key;
		String uuid = UUID.randomUUID().toString();
		Intent request_intent = new Intent(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
		request_intent.setPackage(mApplication.getPackageName());
		request_intent.putExtra(REQUESTING_PACKAGE, mApplication.getPackageName());
		request_intent.putExtra(KEY_UUID, uuid);
		if (LoginUserCode != null) {
			request_intent.putExtra(KEY_INFO_LOGIN_USRID, LoginUserCode);
		}
		Log.d(TAG, "create intent");
		key = getWaitObject(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
		String resKey = getWaitObject(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
		mApplication.sendOrderedBroadcast(request_intent, null, mReceiver,
										  new Handler(mHandlerThread.getLooper()),
										  NO_HISTORY_APP_ERR, null, null);

		Bundle rec = waitForResult(key);
		// If the ordered broadcast ends with the untouched -99, nobody handled the request, so
		// that bundle is returned without the response wait; any other code leads to a response
		// wait of up to 30 seconds.
		if (rec != null && rec.getInt(KEY_RESULT) == NO_HISTORY_APP_ERR) {
			return_info = rec;
		} else {
			try {
				Bundle res_rec = waitForResult(resKey);
				return_info = new Bundle();
				return_info.putInt(KEY_RESULT,res_rec.getInt(KEY_RESULT));
				return_info.putString(KEY_INFO_LOGIN_USRID,res_rec.getString(KEY_INFO_LOGIN_USRID));
				// The job list arrives as one string under the list data key.
				return_info.putString(KEY_INFO_JOB_LIST_DATA,res_rec.getString(KEY_INFO_JOB_LIST_DATA));
			}catch(HistoryInfoException e) {
				throw e;
			}
		}
		return return_info;
	}

	/**
	 * Requires open. The favorite flag travels as a boolean extra and the history ID as a string;
	 * a null jobHistoryId becomes the string "null".
	 */
	public Bundle registHistoryFavorite(Integer jobHistoryId, boolean favoriteFlag, String loginUserCode) throws HistoryInfoException  {
		Bundle return_info = null;
		Log.i(TAG, "get registHistoryFavorite()");

		String key;
		Intent request_intent = new Intent(ACTION_UPDATE_FAVORITE_INFO);
		request_intent.setPackage(mApplication.getPackageName());
		request_intent.putExtra(REQUESTING_PACKAGE, mApplication.getPackageName());
		request_intent.putExtra(KEY_INFO_FAVORITE, Boolean.valueOf(favoriteFlag));
		String uuid = UUID.randomUUID().toString();
		request_intent.putExtra(KEY_UUID, uuid);
		request_intent.putExtra(KEY_INFO_JOB_HISTORY_ID, String.valueOf(jobHistoryId));
		if (loginUserCode != null) {
			request_intent.putExtra(KEY_INFO_LOGIN_USRID, loginUserCode);
		}

		key = getWaitObject(ACTION_UPDATE_FAVORITE_INFO);
		String resKey = getWaitObject(ACTION_RES_UPDATE_FAVORITE_INFO);
		mApplication.sendOrderedBroadcast(request_intent, null, mReceiver,
										  new Handler(mHandlerThread.getLooper()),
										  NO_HISTORY_APP_ERR, null, null);

		// As in load, the ordering step's code is not checked before the response wait.
		waitForResult(key);
		try {
			Bundle res_rec = waitForResult(resKey);
			return_info = new Bundle();
			// Returns the same three keys as loadHistoryList, copied from the update response.
			return_info.putInt(KEY_RESULT,res_rec.getInt(KEY_RESULT));
			return_info.putString(KEY_INFO_LOGIN_USRID,res_rec.getString(KEY_INFO_LOGIN_USRID));
			return_info.putString(KEY_INFO_JOB_LIST_DATA,res_rec.getString(KEY_INFO_JOB_LIST_DATA));
		}catch(HistoryInfoException e) {
			throw e;
		}
		return return_info;
	}
}
