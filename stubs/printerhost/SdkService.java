// Stand-in for the printer's SDK service: answers the app's auth, system, panel and fax stream requests and sends their events.
package printerhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import printerhost.rest.PrinterRestServer;

/**
 * Ordered requests are answered with result extras (RESULT, ERROR_CODE 0 for success) as the
 * app's receivers read them. What the requests change is kept in the printer's state Bundle under
 * the keys below; {@link #state()} gives a copy.
 */
public final class SdkService extends BroadcastReceiver {

	/** ArrayList of the packages holding a lock */
	public static final String LOGOUT_LOCKS = "LOGOUT_LOCKS";
	public static final String POWER_MODE_LOCKS = "POWER_MODE_LOCKS";
	public static final String OFFLINE_LOCKS = "OFFLINE_LOCKS";
	public static final String SYSTEM_RESET_LOCKS = "SYSTEM_RESET_LOCKS";
	/** String: package holding the panel lock */
	public static final String PANEL_LOCK = "PANEL_LOCK";
	/** Bundle: ENABLE_BACK_BUTTON by package */
	public static final String BACK_BUTTONS = "BACK_BUTTONS";
	/** Bundle: extras of the last SET_APP_STATE */
	public static final String APP_STATE = "APP_STATE";
	/** int[5]: NOTIFY_APP_COUNTER counts by index */
	public static final String APP_COUNTERS = "APP_COUNTERS";
	/** String: package shown in the foreground */
	public static final String FOREGROUND_APP = "FOREGROUND_APP";
	/** boolean: whether the app receives the config change, app state and e-mail streams */
	public static final String CONFIG_CHANGE_RECEIVING = "CONFIG_CHANGE_RECEIVING";
	public static final String APP_STATE_RECEIVING = "APP_STATE_RECEIVING";
	public static final String EMAIL_RECEIVING = "EMAIL_RECEIVING";
	/** ArrayList: active job stream subscription ids */
	public static final String JOB_SUBSCRIPTIONS = "JOB_SUBSCRIPTIONS";
	/** String: START_REASON of the device's own screen shown for the app (CHANGE_TO_LEGACY) until it returns */
	public static final String LEGACY_SCREEN = "LEGACY_SCREEN";

	private static final String AUTH = "jp.co.velralio.isdk.sdkservice.auth.";
	private static final String POWER = "jp.co.velralio.isdk.sdkservice.system.PowerMode.";
	private static final String OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.";
	private static final String SYSTEM = "jp.co.velralio.isdk.sdkservice.system.SystemManager.";
	private static final String CONFIG = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.";
	private static final String PANEL = "jp.co.velralio.isdk.sdkservice.panel.";
	private static final String APPS = "jp.co.velralio.isdk.sdkservice.system.AppStateManager.";
	private static final String FAX_APP = "jp.co.velralio.isdk.sdkservice.fax.AsyncAppStateEvent.";
	private static final String FAX_EMAIL = "jp.co.velralio.isdk.sdkservice.fax.AsyncEmailEvent.";
	private static final String FAX_JOB = "jp.co.velralio.isdk.sdkservice.fax.AsyncJobEvent.";
	private static final String CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";

	/** Told when the device's own screen takes the panel from the app's activity (shown) and gives it back. */
	public interface PanelListener {
		void onLegacyScreen(boolean shown);
	}

	private final PrinterHost mHost;
	private final Bundle mState;
	private final Set<String> mActiveJobs = new HashSet<String>();
	private int mSubscriptionCount = 0;
	private volatile PanelListener mPanelListener;

	SdkService(PrinterHost host) {
		mHost = host;
		mState = host.mState;
	}

	void register() {
		mHost.register(PrinterHost.CMD, this, AUTH + "GET_AUTH_STATE", AUTH + "GET_AUTH_SETTING_DETAIL",
				AUTH + "LOCK_LOGOUT", AUTH + "UNLOCK_LOGOUT", POWER + "CONTROLLER_STATE_REQUEST",
				POWER + "LOCK_POWER_MODE", OFFLINE + "LOCK_OFFLINE", OFFLINE + "UNLOCK_OFFLINE",
				SYSTEM + "GET_SYSCONFIG", SYSTEM + "LOCK_SYSTEM_RESET", SYSTEM + "UNLOCK_SYSTEM_RESET",
				PANEL + "LOCK_PANEL_STATE", PANEL + "UNLOCK_PANEL_STATE", PANEL + "ADD_ENABLE_BACK_BUTTON",
				PANEL + "CHANGE_ENABLE_BACK_BUTTON", PANEL + "REMOVE_ENABLE_BACK_BUTTON",
				PANEL + "CHANGE_TO_LEGACY", PANEL + "RETURN_FROM_LEGACY", APPS + "SET_APP_STATE",
				APPS + "NOTIFY_APP_COUNTER", FAX_APP + "RECEIVE_APP_STATE_EVENT",
				FAX_EMAIL + "RECEIVE_EMAIL_EVENT", FAX_JOB + "RECEIVE_JOB_EVENT");
		mHost.register(null, this, AUTH + "REQUEST_LOGIN_USER_INFO", POWER + "UNLOCK_POWER_MODE");
		mHost.register(PrinterHost.EVENT, this, SYSTEM + "GET_SHUTDOWN_READY");
		mHost.register(PrinterHost.PRIVATE_CMD, this, PANEL + "NOTIFY_FOREGROUND_APP",
				CONFIG + "RECEIVE_CONFIG_CHANGE_EVENT");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle request = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String action = intent.getAction();
		String name = action.substring(action.lastIndexOf('.') + 1);
		String packageName = request.getString("PACKAGE_NAME");
		boolean receive = request.getBoolean("RECEIVE_SETTING", false);
		Bundle answer = new Bundle();
		boolean panelChanged = false;
		synchronized (mState) {
			switch (name) {
			case "GET_AUTH_STATE":
				answer.putAll(authState());
				break;
			case "GET_AUTH_SETTING_DETAIL":
				answer.putAll(mState.getBundle(PrinterHost.AUTH_SETTING) == null ? new Bundle()
						: mState.getBundle(PrinterHost.AUTH_SETTING));
				break;
			case "LOCK_LOGOUT":
			case "LOCK_POWER_MODE":
			case "LOCK_OFFLINE":
			case "LOCK_SYSTEM_RESET":
				answer.putBoolean("RESULT", lock(locks(name), packageName, true));
				break;
			case "UNLOCK_LOGOUT":
			case "UNLOCK_POWER_MODE":
			case "UNLOCK_OFFLINE":
			case "UNLOCK_SYSTEM_RESET":
				answer.putBoolean("RESULT", lock(locks(name), packageName, false));
				break;
			case "REQUEST_LOGIN_USER_INFO":
				Bundle info = mState.getBundle(PrinterHost.LOGIN_USER_INFO) == null ? new Bundle()
						: new Bundle(mState.getBundle(PrinterHost.LOGIN_USER_INFO));
				info.putString("PACKAGE_NAME", packageName);
				mHost.send(AUTH + "SYS_RES_LOGIN_USER_INFO", info, PrinterHost.EVENT);
				break;
			case "CONTROLLER_STATE_REQUEST":
				answer.putBoolean("RESULT", true);
				changeMode(PrinterHost.POWER_MODE, request.getInt("STATE", 0), POWER + "POWER_MODE_RESULT");
				break;
			case "GET_SYSCONFIG":
				Bundle sysconfig = new Bundle();
				sysconfig.putInt("HDD_CONNECT", mState.getInt(PrinterHost.HDD_CONNECT, 1));
				mHost.send(SYSTEM + "GET_SYSCONFIG_RESULT", sysconfig, PrinterHost.EVENT);
				break;
			case "GET_SHUTDOWN_READY":
				answer.putBoolean("RESULT", mState.getBoolean(PrinterHost.SHUTDOWN_READY, false));
				break;
			case "NOTIFY_FOREGROUND_APP":
				String component = request.getString("REQUEST_CMP");
				mState.putString(FOREGROUND_APP, component);
				answer.putInt("RESULT", 0);
				Bundle foreground = new Bundle();
				foreground.putInt("RESULT", 0);
				foreground.putString("REQUEST_CMP", component);
				mHost.send(PANEL + "NOTIFY_FOREGROUND_APP_RES", foreground, PrinterHost.PRIVATE_EVENT);
				break;
			case "RECEIVE_CONFIG_CHANGE_EVENT":
				mState.putBoolean(CONFIG_CHANGE_RECEIVING, receive);
				if (receive) {
					Bundle connect = new Bundle();
					connect.putInt("ERROR_CODE", 0);
					mHost.send(CONNECT_STATE, connect, PrinterHost.EVENT);
				}
				break;
			case "LOCK_PANEL_STATE":
				String holder = mState.getString(PANEL_LOCK);
				boolean granted = holder == null || holder.equals(packageName);
				if (granted) {
					mState.putString(PANEL_LOCK, packageName);
				}
				answer.putBoolean("RESULT", granted);
				break;
			case "UNLOCK_PANEL_STATE":
				if (packageName != null && packageName.equals(mState.getString(PANEL_LOCK))) {
					mState.remove(PANEL_LOCK);
				}
				break;
			case "ADD_ENABLE_BACK_BUTTON":
			case "CHANGE_ENABLE_BACK_BUTTON":
				bundle(BACK_BUTTONS).putInt(packageName, request.getInt("ENABLE_BACK_BUTTON"));
				break;
			case "REMOVE_ENABLE_BACK_BUTTON":
				bundle(BACK_BUTTONS).remove(packageName);
				break;
			case "SET_APP_STATE":
				mState.putBundle(APP_STATE, new Bundle(request));
				break;
			case "NOTIFY_APP_COUNTER":
				int[] counters = mState.getIntArray(APP_COUNTERS) == null ? new int[5] : mState.getIntArray(APP_COUNTERS);
				counters[request.getInt("COUNTER_INDEX")]++;
				mState.putIntArray(APP_COUNTERS, counters);
				break;
			case "CHANGE_TO_LEGACY":
			case "RETURN_FROM_LEGACY":
				panelChanged = mState.containsKey(LEGACY_SCREEN) != name.equals("CHANGE_TO_LEGACY");
				if (name.equals("CHANGE_TO_LEGACY")) {
					mState.putString(LEGACY_SCREEN, request.getString("START_REASON", ""));
				} else {
					mState.remove(LEGACY_SCREEN);
				}
				Bundle legacy = new Bundle();
				legacy.putString("PACKAGE_NAME", packageName);
				legacy.putInt("RESULT", 0);
				mHost.send(PANEL + name + "_RESULT", legacy, PrinterHost.PRIVATE_EVENT);
				break;
			case "RECEIVE_APP_STATE_EVENT":
				mState.putBoolean(APP_STATE_RECEIVING, receive);
				answer.putBoolean("RESULT", true);
				answer.putInt("ERROR_CODE", 0);
				break;
			case "RECEIVE_EMAIL_EVENT":
				mState.putBoolean(EMAIL_RECEIVING, receive);
				answer.putBoolean("RESULT", true);
				answer.putInt("ERROR_CODE", 0);
				break;
			case "RECEIVE_JOB_EVENT":
				ArrayList<String> subscriptions = list(JOB_SUBSCRIPTIONS);
				if (receive) {
					String id = "subscription-" + (++mSubscriptionCount);
					subscriptions.add(id);
					answer.putString("SUBSCRIPTION_ID", id);
					answer.putBoolean("RESULT", true);
				} else {
					answer.putBoolean("RESULT", subscriptions.remove(request.getString("SUBSCRIPTION_ID")));
				}
				answer.putInt("ERROR_CODE", answer.getBoolean("RESULT") ? 0 : 1);
				break;
			default:
				break;
			}
		}
		if (isOrderedBroadcast()) {
			setResultExtras(answer);
		}
		PanelListener panel = mPanelListener;
		if (panelChanged && panel != null) {
			panel.onLegacyScreen(name.equals("CHANGE_TO_LEGACY"));
		}
	}

	/** A copy of the printer's state: the starting keys of PrinterHost and the keys of this class. */
	public Bundle state() {
		synchronized (mState) {
			return new Bundle(mState);
		}
	}

	/**
	 * The user logs in or out, or the auth state changes otherwise. A logout is refused while an
	 * app holds the logout lock.
	 *
	 * @return false when refused
	 */
	public boolean changeAuthState(Bundle authState) {
		synchronized (mState) {
			if (authState().getBoolean("LOGIN_STATUS", false) && !authState.getBoolean("LOGIN_STATUS", false)
					&& !list(LOGOUT_LOCKS).isEmpty()) {
				return false;
			}
			mState.putBundle(PrinterHost.AUTH_STATE, new Bundle(authState));
			mHost.send(AUTH + "SYS_NOTIFY_AUTH_STATE_CHANGED", authState, PrinterHost.EVENT);
			return true;
		}
	}

	public void changeAuthSetting(Bundle authSetting) {
		synchronized (mState) {
			mState.putBundle(PrinterHost.AUTH_SETTING, new Bundle(authSetting));
			mHost.send(AUTH + "SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL", authSetting, PrinterHost.EVENT);
		}
	}

	/**
	 * The printer enters a power mode; energy saving (any mode but 0) is refused while an app holds
	 * the power mode lock.
	 *
	 * @return false when refused
	 */
	public boolean changePowerMode(int powerMode) {
		synchronized (mState) {
			if (powerMode != 0 && !list(POWER_MODE_LOCKS).isEmpty()) {
				return false;
			}
			changeMode(PrinterHost.POWER_MODE, powerMode, POWER + "POWER_MODE_RESULT");
			return true;
		}
	}

	/**
	 * The printer goes offline (any mode but 0) or online; going offline is refused while an app
	 * holds the offline lock.
	 *
	 * @return false when refused
	 */
	public boolean changeOfflineMode(int offlineMode) {
		synchronized (mState) {
			if (offlineMode != 0 && !list(OFFLINE_LOCKS).isEmpty()) {
				return false;
			}
			changeMode(PrinterHost.OFFLINE_MODE, offlineMode, OFFLINE + "OFFLINE_RESULT");
			return true;
		}
	}

	/**
	 * The configuration changes, e.g. from a remote tool.
	 *
	 * @param event the event JSON ({"event":"config_change_from_remote","data":{...}})
	 * @return false when the app does not receive config changes
	 */
	public boolean changeConfig(String event) {
		synchronized (mState) {
			if (!mState.getBoolean(CONFIG_CHANGE_RECEIVING, false)) {
				return false;
			}
			Bundle extras = new Bundle();
			extras.putString("CONFIG_CHANGE_EVENT", event);
			mHost.send(CONFIG + "CONFIG_CHANGE_EVENT", extras, PrinterHost.PRIVATE_EVENT);
			return true;
		}
	}

	/**
	 * Sends an event of a fax stream to the app, when it receives that stream.
	 *
	 * @param action the event action, e.g. ...fax.AsyncAppStateEvent.APP_STATE_EVENT
	 * @param id the "id" of the event, or null
	 * @param data the "data" of the event
	 * @return false when the app does not receive the stream
	 */
	public boolean sendFaxEvent(String action, String id, JSONObject data) {
		synchronized (mState) {
			String stream = action.startsWith(FAX_JOB) ? null
					: action.startsWith(FAX_EMAIL) ? EMAIL_RECEIVING : APP_STATE_RECEIVING;
			if (stream == null ? list(JOB_SUBSCRIPTIONS).isEmpty() : !mState.getBoolean(stream, false)) {
				return false;
			}
			try {
				JSONObject event = new JSONObject().put("data", data);
				if (id != null) {
					event.put("id", id);
				}
				Bundle extras = new Bundle();
				extras.putString("EVENT", event.toString());
				mHost.send(action, extras, PrinterHost.EVENT);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return true;
		}
	}

	public void setPanelListener(PanelListener listener) {
		mPanelListener = listener;
	}

	/**
	 * Passes the states of the REST service's jobs on to the app as job events and app state events,
	 * and its address book registration screen as app state events and address book changes.
	 */
	public void listenTo(PrinterRestServer rest) {
		rest.setJobListener(this::onJobState);
		rest.setRegistrationListener(this::onRegistrationScreen);
	}

	/** An added entry joins the address book rows, and their observers are told; then the fax status goes to the app. */
	private void onRegistrationScreen(JSONObject status, JSONObject entry) {
		synchronized (mState) {
			if (entry != null) {
				try {
					JSONArray entries = new JSONArray(mState.getString(PrinterHost.ADDRESS_ENTRIES, "[]")).put(entry);
					mState.putString(PrinterHost.ADDRESS_ENTRIES, entries.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				mHost.mContext.getContentResolver().notifyChange(Uri.parse("content://" + AddressBookProvider.AUTHORITY + "/entries"), null);
			}
			sendFaxEvent(FAX_APP + "APP_STATE_EVENT", null, status);
		}
	}

	private void onJobState(String jobId, String status, JSONObject job) {
		synchronized (mState) {
			try {
				sendFaxEvent(FAX_JOB + "JOB_EVENT", null, job.put("jobId", jobId).put("jobStatus", status));
				boolean wasActive = !mActiveJobs.isEmpty();
				if (status.equals("pending") || status.equals("processing") || status.equals("processing_stopped")) {
					mActiveJobs.add(jobId);
				} else {
					mActiveJobs.remove(jobId);
				}
				if (wasActive != !mActiveJobs.isEmpty()) {
					sendFaxEvent(FAX_APP + "APP_STATE_EVENT", null, job.getJSONObject("faxServiceStatus"));
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The auth state: as handed in, or a printer without user auth where every function is open. */
	private Bundle authState() {
		Bundle state = mState.getBundle(PrinterHost.AUTH_STATE);
		if (state == null) {
			state = new Bundle();
			for (String function : new String[] {"COPIER", "DOCUMENT_SERVER", "FAX", "SCANNER", "PRINTER", "BROWSER"}) {
				state.putBoolean("IS_" + function + "_AVAILABLE", true);
			}
			mState.putBundle(PrinterHost.AUTH_STATE, state);
		}
		return state;
	}

	private void changeMode(String key, int mode, String action) {
		if (mState.getInt(key, 0) != mode) {
			mState.putInt(key, mode);
			Bundle extras = new Bundle();
			extras.putInt(key, mode);
			mHost.send(action, extras, PrinterHost.EVENT);
		}
	}

	private static String locks(String name) {
		return name.substring(name.indexOf("LOCK_") + 5) + "_LOCKS";
	}

	private boolean lock(String key, String packageName, boolean lock) {
		ArrayList<String> holders = list(key);
		return lock ? holders.contains(packageName) || holders.add(packageName) : holders.remove(packageName);
	}

	private ArrayList<String> list(String key) {
		if (mState.getStringArrayList(key) == null) {
			mState.putStringArrayList(key, new ArrayList<String>());
		}
		return mState.getStringArrayList(key);
	}

	private Bundle bundle(String key) {
		if (mState.getBundle(key) == null) {
			mState.putBundle(key, new Bundle());
		}
		return mState.getBundle(key);
	}
}
