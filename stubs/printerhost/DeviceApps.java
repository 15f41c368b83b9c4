// Stand-in for the printer's other apps (programinfoservice, jobhistoryinfoservice, onetouchjob, settings2, personalization, helpservice) as far as the app's broadcasts reach them.
package printerhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Requests are answered with a result code, then, where the app waits for one, with a RES_*
 * broadcast. What they store is kept in the printer's state Bundle under the keys below.
 */
public final class DeviceApps extends BroadcastReceiver {

	/** Bundle: the registered programs by id, each a Bundle of INFO_NAME, INFO_ICON, INFO_ADDRESS, INFO_DATA */
	public static final String PROGRAMS = "PROGRAMS";
	/** String: the programs' ALL_CHANGENUM */
	public static final String ALL_CHANGENUM = "ALL_CHANGENUM";
	/** int: number of program slots, from START_SETTING */
	public static final String SAVE_MAX_NUM = "SAVE_MAX_NUM";
	/** ArrayList of Bundle: the extras of each SAVE_HISTORY_INFO sent to jobhistoryinfoservice */
	public static final String JOB_HISTORY = "JOB_HISTORY";
	/** ArrayList of Bundle: the one-touch job history (no, REQUESTING_PACKAGE, INFO_* and favorite) */
	public static final String ONETOUCH_HISTORY = "ONETOUCH_HISTORY";
	/** ArrayList: packages between helpservice APP_START and APP_END */
	public static final String HELP_APPS = "HELP_APPS";
	/** Bundle: extras of the last HELP_INFO_RES */
	public static final String HELP_INFO = "HELP_INFO";

	private static final String PROGRAM = "jp.co.velralio.advop.programinfoservice.";
	private static final String JOB_HISTORY_SERVICE = "jp.co.velralio.advop.jobhistoryinfoservice.";
	private static final String ONETOUCH = "jp.co.velralio.advop.onetouchjob.";
	private static final String SETTINGS = "jp.co.velralio.advop.settings2.";
	private static final String HELP = "jp.co.velralio.advop.helpservice.";
	private static final String USER_HASH = "jp.co.velralio.advop.personalization.ASK_CURRENT_USER_HASH";
	private static final String EMPTY_ICON = "AA==";
	private static final String[] PROGRAM_FIELDS = {"INFO_NAME", "INFO_ICON", "INFO_ADDRESS", "INFO_DATA"};
	private static final int NOT_FOUND = -2;

	private final PrinterHost mHost;
	private final Bundle mState;
	/** The RES_* replies by the action of their request, until the request has passed the app */
	private final Map<String, Intent> mReplies = new HashMap<>();

	DeviceApps(PrinterHost host) {
		mHost = host;
		mState = host.mState;
	}

	void register() {
		mHost.register(PROGRAM + "SERVICE", this, PROGRAM + "SAVE_PROGRAM_INFO", PROGRAM + "UPDATE_PROGRAM_INFO",
				PROGRAM + "LOAD_PROGRAM_INFO", PROGRAM + "DELETE_PROGRAM_INFO", PROGRAM + "PRESETICON_LIST_GET");
		mHost.register(JOB_HISTORY_SERVICE + "SERVICE", this, JOB_HISTORY_SERVICE + "SAVE_HISTORY_INFO");
		mHost.register(null, this, ONETOUCH + "SAVE_HISTORY_INFO", ONETOUCH + "LOAD_HISTORY_ONETOUCH_JOB_INFO",
				ONETOUCH + "LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP", ONETOUCH + "UPDATE_FAVORITE_INFO",
				SETTINGS + "GET_USER_CUSTOMIZE", SETTINGS + "ENABLE_BACKKEY", USER_HASH,
				HELP + "APP_START", HELP + "APP_END", HELP + "HELP_INFO_RES");
		// Last in a request's order, after the app's own receiver of it (Robolectric hands it the
		// request bound for this package too, and keeps one pending result a receiver): a RES_* reply
		// goes out once the request's result is on its way to that receiver (the next request waits
		// in onReceive until the reply has reached it).
		mHost.register(IntentFilter.SYSTEM_LOW_PRIORITY + 1, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent reply;
				synchronized (mReplies) {
					reply = mReplies.remove(intent.getAction());
				}
				if (reply != null) {
					new Handler(Looper.myLooper()).post(() -> {
						settle();
						mHost.send(reply.getAction(), reply.getExtras(), null);
					});
				}
			}
		}, PROGRAM + "SAVE_PROGRAM_INFO", PROGRAM + "UPDATE_PROGRAM_INFO", PROGRAM + "LOAD_PROGRAM_INFO",
				PROGRAM + "DELETE_PROGRAM_INFO", PROGRAM + "PRESETICON_LIST_GET", ONETOUCH + "LOAD_HISTORY_ONETOUCH_JOB_INFO",
				ONETOUCH + "LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP", ONETOUCH + "UPDATE_FAVORITE_INFO");
	}

	/** Gives the app's receiver thread time to take a result or reply before the next is sent. */
	private static void settle() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A service start of the app: programinfoservice's START_SETTING is answered with RES_START_SETTING. */
	void onStartService(Intent intent) {
		if ((PROGRAM + "START_SETTING").equals(intent.getAction())) {
			synchronized (mState) {
				mState.putInt(SAVE_MAX_NUM, intent.getIntExtra("SAVE_MAX_NUM", 0));
			}
			Bundle result = new Bundle();
			result.putInt("RESULT", 0);
			mHost.send(PROGRAM + "RES_START_SETTING", result, null);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle request = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String action = intent.getAction();
		if (action.startsWith(PROGRAM) || action.startsWith(ONETOUCH)) {
			// the app's receiver of the last reply lets its caller go on before Robolectric has
			// finished that reply: this request's step to it waits until it has
			settle();
		}
		Bundle answer = new Bundle();
		String reply = null;
		try {
			synchronized (mState) {
				if (action.startsWith(PROGRAM)) {
					reply = PROGRAM + "RES_" + action.substring(PROGRAM.length());
					answer.putInt("RESULT", program(action.substring(PROGRAM.length()), request, answer));
				} else if (action.equals(JOB_HISTORY_SERVICE + "SAVE_HISTORY_INFO")) {
					records(JOB_HISTORY).add(new Bundle(request));
				} else if (action.startsWith(ONETOUCH)) {
					reply = onetouch(action.substring(ONETOUCH.length()), request, answer);
				} else if (action.startsWith(SETTINGS)) {
					answer.putBoolean("ENABLE", mState.getBoolean(
							action.endsWith("ENABLE_BACKKEY") ? PrinterHost.ENABLE_BACKKEY : PrinterHost.USER_CUSTOMIZE, false));
				} else if (action.equals(USER_HASH)) {
					Bundle auth = mState.getBundle(PrinterHost.AUTH_STATE);
					String userId = auth == null ? null : auth.getString("USER_ID");
					if (userId != null && !userId.isEmpty() && auth.getBoolean("LOGIN_STATUS", false)) {
						answer.putString("USER_HASH", hash(userId));
					}
				} else {
					help(action.substring(HELP.length()), request);
				}
			}
		} catch (JSONException e) {
			answer.putInt("RESULT", -1);
		}
		if (isOrderedBroadcast()) {
			setResultCode(0);
			setResultExtras(answer);
		}
		if (reply != null) {
			synchronized (mReplies) {
				mReplies.put(action, new Intent(reply).putExtras(answer));
			}
		}
	}

	/** The user changes the user customize setting in settings2. */
	public void changeUserCustomize(boolean enable) {
		synchronized (mState) {
			mState.putBoolean(PrinterHost.USER_CUSTOMIZE, enable);
			Bundle extras = new Bundle();
			extras.putBoolean("ENABLE", enable);
			mHost.send(SETTINGS + "NOTIFY_USER_CUSTOMIZE", extras, null);
		}
	}

	/**
	 * The help key is pressed: helpservice asks the app started last for its help info, which it
	 * answers with HELP_INFO_RES.
	 *
	 * @return false when no app is started
	 */
	public boolean pressHelpKey() {
		synchronized (mState) {
			ArrayList<String> apps = list(HELP_APPS);
			if (apps.isEmpty()) {
				return false;
			}
			Bundle extras = new Bundle();
			extras.putString("package_name", apps.get(apps.size() - 1));
			mHost.send(HELP + "HELP_INFO_ASK", extras, null);
			return true;
		}
	}

	private int program(String name, Bundle request, Bundle answer) throws JSONException {
		Bundle programs = mState.getBundle(PROGRAMS);
		if (programs == null) {
			programs = new Bundle();
			mState.putBundle(PROGRAMS, programs);
		}
		if (name.equals("PRESETICON_LIST_GET")) {
			JSONArray items = new JSONArray();
			Bundle icons = mState.getBundle(PrinterHost.PRESET_ICONS);
			for (String icon : icons == null ? new TreeSet<String>() : new TreeSet<String>(icons.keySet())) {
				items.put(new JSONObject().put("id", String.valueOf(items.length() + 1)).put("name", icon).put("icon", icon));
			}
			answer.putString("ICON_LIST", new JSONObject().put("item", items).toString());
			return 0;
		}
		if (request.getInt("INFO_KIND") == 1) {
			if (name.equals("SAVE_PROGRAM_INFO") || name.equals("UPDATE_PROGRAM_INFO")) {
				mState.putString(ALL_CHANGENUM, request.getString(ALL_CHANGENUM));
			} else if (!mState.containsKey(ALL_CHANGENUM)) {
				return NOT_FOUND;
			} else if (name.equals("DELETE_PROGRAM_INFO")) {
				mState.remove(ALL_CHANGENUM);
			} else {
				answer.putString(ALL_CHANGENUM, mState.getString(ALL_CHANGENUM));
			}
			return 0;
		}
		if (request.getInt("INFO_CONDITION") == 1) {
			int end = request.getInt("INFO_ENDID", 0) > 0 ? request.getInt("INFO_ENDID") : mState.getInt(SAVE_MAX_NUM);
			JSONArray items = new JSONArray();
			for (int id = request.getInt("INFO_STARTID"); id <= end; id++) {
				Bundle program = programs.getBundle(String.valueOf(id));
				items.put(new JSONObject().put("id", String.valueOf(id))
						.put("name", program == null ? "" : program.getString("INFO_NAME", ""))
						.put("icon", program == null ? EMPTY_ICON : program.getString("INFO_ICON", EMPTY_ICON)));
			}
			answer.putString("INFO_DISP", new JSONObject().put("item", items).toString());
			return 0;
		}
		int id = request.getInt("INFO_ID");
		String key = String.valueOf(id);
		Bundle program = programs.getBundle(key);
		switch (name) {
		case "SAVE_PROGRAM_INFO":
			if (id < 1 || id > mState.getInt(SAVE_MAX_NUM)) {
				return -1;
			}
			program = new Bundle();
			programs.putBundle(key, program);
			// fall through: the fields of the request are stored
		case "UPDATE_PROGRAM_INFO":
			if (program == null) {
				return NOT_FOUND;
			}
			for (String field : PROGRAM_FIELDS) {
				if (request.containsKey(field)) {
					program.putString(field, request.getString(field));
				}
			}
			return 0;
		case "DELETE_PROGRAM_INFO":
			if (program == null) {
				return NOT_FOUND;
			}
			programs.remove(key);
			return 0;
		default:
			if (program == null) {
				return NOT_FOUND;
			}
			answer.putAll(program);
			answer.putString("INFO_ICON", program.getString("INFO_ICON", EMPTY_ICON));
			answer.putInt("INFO_ID", id);
			return 0;
		}
	}

	private String onetouch(String name, Bundle request, Bundle answer) throws JSONException {
		String user = request.getString("INFO_LOGIN_USRID");
		String packageName = request.getString("REQUESTING_PACKAGE");
		ArrayList<Bundle> history = records(ONETOUCH_HISTORY);
		if (name.equals("SAVE_HISTORY_INFO")) {
			Bundle record = new Bundle(request);
			record.putInt("no", history.isEmpty() ? 1 : history.get(history.size() - 1).getInt("no") + 1);
			record.putBoolean("favorite_info", false);
			history.add(record);
			return null;
		}
		Bundle found = null;
		if (request.containsKey("INFO_ONETOUCH_JOB_HISTORY_ID")) {
			int no = Integer.parseInt(request.getString("INFO_ONETOUCH_JOB_HISTORY_ID"));
			for (Bundle record : history) {
				if (record.getInt("no") == no && isOwn(record, packageName, user)) {
					found = record;
				}
			}
		}
		answer.putString("INFO_LOGIN_USRID", user);
		answer.putInt("RESULT", found == null && !name.endsWith("_APP") ? NOT_FOUND : 0);
		switch (name) {
		case "LOAD_HISTORY_ONETOUCH_JOB_INFO":
			if (found != null) {
				answer.putString("INFO_ONETOUCH_JOB_DATA", found.getString("INFO_JOB_DATA"));
			}
			return ONETOUCH + "RES_LOAD_HISTORY_ONETOUCH_JOB_INFO";
		case "UPDATE_FAVORITE_INFO":
			if (found != null) {
				found.putBoolean("favorite_info", request.getBoolean("INFO_FAVORITE"));
			}
			answer.putString("INFO_ONETOUCH_JOB_LIST_DATA", list(history, packageName, user));
			return ONETOUCH + "RES_UPDATE_FAVORITE_INFO";
		default:
			answer.putString("INFO_ONETOUCH_JOB_LIST_DATA", list(history, packageName, user));
			return ONETOUCH + "RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO";
		}
	}

	/** The one-touch jobs of a user of an app, oldest first. */
	private static String list(ArrayList<Bundle> history, String packageName, String user) throws JSONException {
		JSONArray items = new JSONArray();
		for (Bundle record : history) {
			if (isOwn(record, packageName, user) && record.getString("INFO_ONETOUCH_JOB_LIST_DSP") != null) {
				items.put(new JSONObject().put("no", record.getInt("no"))
						.put("date", String.valueOf(record.getLong("INFO_JOB_START_TIME")))
						.put("favorite_info", record.getBoolean("favorite_info"))
						.put("disp_data", new JSONObject(record.getString("INFO_ONETOUCH_JOB_LIST_DSP"))));
			}
		}
		return new JSONObject().put("job_history_list", items).toString();
	}

	private static boolean isOwn(Bundle record, String packageName, String user) {
		return Objects.equals(record.getString("REQUESTING_PACKAGE"), packageName)
				&& Objects.equals(record.getString("INFO_LOGIN_USRID"), user);
	}

	private void help(String name, Bundle request) {
		String packageName = request.getString("package_name");
		if (name.equals("APP_START")) {
			list(HELP_APPS).remove(packageName);
			list(HELP_APPS).add(packageName);
		} else if (name.equals("APP_END")) {
			list(HELP_APPS).remove(packageName);
		} else {
			mState.putBundle(HELP_INFO, new Bundle(request));
		}
	}

	private static String hash(String userId) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private ArrayList<Bundle> records(String key) {
		if (mState.getParcelableArrayList(key) == null) {
			mState.putParcelableArrayList(key, new ArrayList<Bundle>());
		}
		return mState.getParcelableArrayList(key);
	}

	private ArrayList<String> list(String key) {
		if (mState.getStringArrayList(key) == null) {
			mState.putStringArrayList(key, new ArrayList<String>());
		}
		return mState.getStringArrayList(key);
	}
}
