// Stand-in for the printer's REST service (the paths the wrapper's Fax, Job, Files, Addressbook, DeviceProperty and Auth call), on 127.0.0.1 with its state in memory.
package printerhost.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers every call from the state it was given and the requests it got since. The starting
 * data is a JSON object with these keys (all optional):
 * <ul>
 * <li>status: fax status fields (faxStatus, faxStatusReasons, remainingMemory ...)</li>
 * <li>capability: the job setting capability; configuration; telLine {telLineStatus, onhookVolume}</li>
 * <li>authRestriction {restrictionPanelId, authDeviceDispInfo}; userCodes: the user codes that may
 * log in (when given, the others are refused)</li>
 * <li>entries: address book entries (entryId, registrationNumber, name, phoneticName, keyDisplay,
 * entryKind [address|group], faxData, mailData ...; a group lists its members in entryList);
 * addressbook {allChangeNum, generationNum, phoneticName}</li>
 * <li>ldapServers: [{ldapId, serverName, serverDisplayName, userId, password, ... entries:[...]}]</li>
 * <li>receivedFiles: [{fileId, fileName, time, documentNumber, pageNum, sender}]; fcodeBoxes [{boxId,
 * boxName, fcode, document, passwordLock, boxPassword}]</li>
 * <li>standbyFiles: [{documentNumber, scanDate, sendLaterTime, pageCount, fromAddress,
 * addresses:[{addressId, addressName, destinationKind, faxAddressInfo, mailAddressInfo ...}]}]</li>
 * <li>emailAccount {account, protocol, server}; storedDocUsers: entry ids allowed to stored
 * documents under user authentication; restrictionPanels {panelId: info}; device, extendedSecurity, systemParameters</li>
 * <li>jobMillis: how long a job processes before it completes (default 100), or, with originalPreview,
 * stops scanned for the preview until the app ends, continues or cancels it</li>
 * </ul>
 */
public final class PrinterRestServer {

	/** Told each state a job enters (processing, completed, canceled ...), with the job's jobStatusReasons, jobStatusDetails, scanningInfo and jobSetting, and the fax status then (faxServiceStatus). */
	public interface JobListener {
		void onJobState(String jobId, String status, JSONObject job);
	}

	/** Told when the printer's own address book registration screen opens or is finished: the fax status then, and the entry it added (or null). */
	public interface RegistrationListener {
		void onRegistrationScreen(JSONObject status, JSONObject entry);
	}

	private static final String FAX = "/rws/service/fax";
	private static final String FILES = "/rws/service/storage/files";
	private static final String ADDRESSBOOK = "/rws/addressbook";
	private static final String PROPERTY = "/rws/property";
	private static final int SEARCH_PAGE = 100;
	private static final int LDAP_LIMIT = 100;

	private interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path);
			this.handler = handler;
		}
	}

	private static final class Call {
		Matcher path;
		Map<String, List<String>> query = new LinkedHashMap<>();
		HttpExchange exchange;
		JSONObject body;

		String query(String key) {
			List<String> values = query.get(key);
			return values == null ? null : values.get(0);
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}
	}

	private static final class Reply {
		final int status;
		final byte[] content;
		final String type;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, JSONObject json) {
			this(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}

		Reply(int status, byte[] content, String type) {
			this.status = status;
			this.content = content;
			this.type = type;
		}
	}

	/** An error reply: {"errors":[{messageId, message}]} and, for e-mail, messageDetails. */
	private static final class Fail extends Exception {
		final int status;
		final String messageId;
		final String detail;

		Fail(int status, String messageId, String message) {
			this(status, messageId, message, null);
		}

		Fail(int status, String messageId, String message, String detail) {
			super(message);
			this.status = status;
			this.messageId = messageId;
			this.detail = detail;
		}
	}

	private final JSONObject mState;
	private final Map<String, JSONObject> mJobs = new LinkedHashMap<>();
	private final JSONArray mSentLog = new JSONArray();
	private final List<JSONObject> mRecent = new ArrayList<>();
	private final List<Route> mRoutes = new ArrayList<>();
	private final List<Object[]> mPendingEvents = new ArrayList<>();
	private HttpServer mServer;
	private ScheduledExecutorService mTimer;
	private volatile JobListener mJobListener;
	private volatile RegistrationListener mRegistrationListener;
	private int mNextJob = 1;
	private int mNextDocument = 1;
	private int mNextKey = 1;

	public PrinterRestServer(JSONObject data) throws JSONException {
		mState = new JSONObject(data.toString());
		routes();
	}

	/** Starts answering on 127.0.0.1 at the given port (0: any free one). */
	public synchronized PrinterRestServer start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::exchange);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mTimer = Executors.newSingleThreadScheduledExecutor();
		mServer.start();
		return this;
	}

	public synchronized int getPort() {
		return mServer.getAddress().getPort();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mTimer.shutdownNow();
			mServer = null;
		}
	}

	public void setJobListener(JobListener listener) {
		mJobListener = listener;
	}

	public void setRegistrationListener(RegistrationListener listener) {
		mRegistrationListener = listener;
	}

	/**
	 * The user finishes the address book registration screen: a name adds an entry (in tag 1) with
	 * the number or address the app sent, an empty one adds nothing; the fax status is idle again.
	 *
	 * @return false when the screen is not open
	 */
	public boolean finishAddressbookRegistration(String name) throws JSONException {
		JSONObject entry = null;
		JSONObject status;
		synchronized (this) {
			JSONObject request = (JSONObject) mState.remove("addressbookRegistration");
			if (request == null) {
				return false;
			}
			if (!name.isEmpty()) {
				int number = 1;
				JSONArray entries = array("entries");
				for (int i = 0; i < entries.length(); i++) {
					JSONObject other = entries.getJSONObject(i);
					number = Math.max(number, Math.max(other.optInt("entryId"), other.optInt("registrationNumber")) + 1);
				}
				entry = new JSONObject().put("entryId", String.valueOf(number)).put("registrationNumber", number).put("keyDisplay", name)
						.put("name", name).put("entryKind", new JSONArray().put("address")).put("tagId", new JSONArray().put(1));
				JSONObject fax = request.optJSONObject("addressbookFaxAddressInfo");
				JSONObject mail = request.optJSONObject("addressbookMailAddressInfo");
				if (fax != null) {
					entry.put("selectLine", fax.remove("line")).put("faxData", fax);
				}
				if (mail != null) {
					entry.put("mailData", new JSONObject().put("mailAddress", mail.optString("mailAddress"))
							.put("sendViaSmtp", mail.optBoolean("directSmtp")).put("usage", new JSONArray().put("ifax")));
				}
				entries.put(entry);
				JSONObject addressbook = obj("addressbook");
				addressbook.put("allChangeNum", String.valueOf(addressbook.optInt("allChangeNum") + 1));
			}
			obj("status").put("faxStatus", "idle").put("faxStatusReasons", new JSONArray());
			status = faxStatus();
		}
		tellRegistration(status, entry);
		return true;
	}

	private void tellRegistration(JSONObject status, JSONObject entry) {
		RegistrationListener listener = mRegistrationListener;
		if (listener != null) {
			listener.onRegistrationScreen(status, entry);
		}
	}

	private void routes() {
		route("GET", FAX + "/status", c -> ok(faxStatus()));
		route("POST", FAX + "/status", this::userAction);
		route("GET", FAX + "/capability", c -> ok(new JSONObject().put("jobSettingCapability", obj("capability"))));
		route("GET", FAX + "/jobs", c -> ok(jobList()));
		route("POST", FAX + "/jobs", this::createJob);
		route("GET", FAX + "/configuration", c -> ok(obj("configuration")));
		route("PUT", FAX + "/configuration", c -> ok(merge(obj("configuration"), c.body)));
		route("GET", FAX + "/authRestriction", c -> ok(authRestriction(c)));
		route("GET", FAX + "/startUpInfo", c -> ok(new JSONObject()
				.put("capability", new JSONObject().put("jobSettingCapability", obj("capability")))
				.put("status", faxStatus()).put("configuration", obj("configuration"))
				.put("authRestriction", authRestriction(c)).put("telLine", telLine(c))));
		route("GET", FAX + "/telLine", c -> ok(telLine(c)));
		route("PUT", FAX + "/telLine", this::updateTelLine);
		route("GET", FAX + "/recentDestinations", this::recentDestinations);
		route("GET", FAX + "/communicationLog", this::communicationLog);
		route("GET", FAX + "/fcodePersonalBox", c -> ok(new JSONObject().put("fcodePersonalBoxInfo", array("fcodeBoxes"))));
		route("POST", FAX + "/manualEmailReceive", this::manualEmailReceive);
		route("POST", FAX + "/sendResultCertification", this::sendResultCertification);
		// without user authentication the stored documents are open to all
		route("POST", FAX + "/storedDocUserRestrictAccess", c -> ok(new JSONObject().put("validateEntryUserAuth",
				!c.body.optBoolean("userAuthentication") || contains(array("storedDocUsers"), required(c, "entryId")) ? "on" : "off")));
		route("POST", FAX + "/authDeviceDispInfo", c -> {
			obj("authRestriction").put("authDeviceDispInfo", c.body.optBoolean("deviceDisp"));
			return accepted();
		});
		route("DELETE", FAX + "/authDeviceDispInfo", c -> {
			obj("authRestriction").put("authDeviceDispInfo", false);
			return accepted();
		});
		route("POST", FAX + "/dispInfo", c -> {
			mState.put("dispInfo", required(c, "dispInfo"));
			return accepted();
		});
		route("POST", FAX + "/printJobSuspended", this::printJobSuspended);
		route("POST", FAX + "/storedDocFiles/exclusion", this::fileExclusion);
		route("POST", FAX + "/addressbookRegistrationScreen", c -> {
			mState.put("addressbookRegistration", c.body);
			obj("status").put("faxStatus", "maintenance").put("faxStatusReasons", new JSONArray()
					.put(new JSONObject().put("faxStatusReason", "addressbook_registration_screen")));
			tellRegistration(faxStatus(), null);
			return accepted();
		});
		route("GET", FAX + "/standbyFiles", this::standbyFiles);
		route("PUT", FAX + "/standbyFiles/([^/]+)/sendTime", c -> ok(lockedStandby(c).put("sendLaterTime",
				required(c, "time").replaceFirst("^(\\d\\d:\\d\\d)([^:]|$)", "$1:00$2"))));
		route("POST", FAX + "/standbyFiles/([^/]+)/send", this::sendStandby);
		route("DELETE", FAX + "/standbyFiles/([^/]+)", this::deleteStandby);
		route("GET", FAX + "/standbyFiles/([^/]+)/addresses", this::standbyAddresses);
		route("POST", FAX + "/standbyFiles/([^/]+)/addresses", this::addStandbyAddress);
		route("PUT", FAX + "/standbyFiles/([^/]+)/addresses/([^/]+)", c -> ok(addressFields(standbyAddress(lockedStandby(c), c), c.body)));
		route("DELETE", FAX + "/standbyFiles/([^/]+)/addresses/([^/]+)", this::deleteStandbyAddress);
		route("POST", FAX + "/standbyFiles/([^/]+)/lock", this::lockStandby);
		route("PUT", FAX + "/standbyFiles/([^/]+)/lock", c -> ok(lockedStandby(c)));
		route("DELETE", FAX + "/standbyFiles/([^/]+)/lock", c -> {
			JSONObject file = lockedStandby(c);
			file.remove("lockId");
			return ok(file);
		});
		route("GET", FAX + "/jobs/([^/]+)", c -> ok(job(c)));
		route("PUT", FAX + "/jobs/([^/]+)", this::updateJob);
		route("POST", FAX + "/jobs/([^/]+)/userAction", c -> ok(job(c).put("userAction", c.body.opt("userAction"))));
		route("GET", FAX + "/jobs/([^/]+)/thumbnail", c -> thumbnail(job(c).optInt("scannedCount"), c, 120));
		route("GET", FILES, this::fileList);
		route("GET", FILES + "/([^/]+)/thumbnail", c -> thumbnail(receivedFile(c).optInt("pageNum"), c,
				"preview".equals(c.query("type")) ? 280 : 56));
		route("DELETE", FILES + "/([^/]+)", this::deleteFile);
		route("GET", ADDRESSBOOK + "/status", c -> ok(addressbookStatus()));
		route("GET", ADDRESSBOOK + "/startUpInfo", c -> ok(new JSONObject().put("status", addressbookStatus())));
		route("GET", ADDRESSBOOK + "/capability", c -> ok(new JSONObject().put("functions",
				new JSONObject().put("phoneticName", obj("addressbook").optBoolean("phoneticName", true)))));
		route("GET", ADDRESSBOOK + "/entries/([^/]+)", c -> ok(entry(c.path.group(1))));
		route("GET", ADDRESSBOOK + "/entries", this::entryList);
		route("GET", ADDRESSBOOK + "/groups/([^/]+)", this::group);
		route("POST", ADDRESSBOOK + "/entries", this::search);
		route("POST", ADDRESSBOOK + "/ldapEntries", this::searchLdap);
		route("GET", PROPERTY + "/startUpInfo", c -> ok(new JSONObject().put("device", obj("device"))
				.put("extendedSecurity", obj("extendedSecurity")).put("systemParameters", obj("systemParameters"))));
		route("GET", PROPERTY + "/deviceInfo", c -> ok(obj("device")));
		route("GET", PROPERTY + "/ldapProperty", c -> ok(new JSONObject().put("ldapSearch",
				array("ldapServers").length() > 0 ? "on" : "off")));
		route("GET", PROPERTY + "/ldap/([0-9]+)", this::ldap);
		route("POST", "/rws/system/auth/restrictionPanelInfo", this::restrictionPanelInfo);
	}

	private void route(String method, String path, Handler handler) {
		mRoutes.add(new Route(method, path, handler));
	}

	// ---- transport ----

	private void exchange(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = dispatch(exchange);
		} catch (Fail fail) {
			reply = error(fail);
		} catch (Exception e) {
			reply = error(new Fail(500, "error.internal_error", String.valueOf(e)));
		}
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.content.length == 0 ? -1 : reply.content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.content);
		}
		flushEvents();
	}

	private Reply dispatch(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		for (Route route : mRoutes) {
			Matcher matcher = route.path.matcher(path);
			if (matcher.matches() && route.method.equals(exchange.getRequestMethod())) {
				Call call = new Call();
				call.path = matcher;
				call.exchange = exchange;
				parseQuery(exchange.getRequestURI().getRawQuery(), call.query);
				call.body = readBody(exchange.getRequestBody());
				synchronized (this) {
					return route.handler.handle(call);
				}
			}
		}
		throw new Fail(404, "error.not_found", "no such resource: " + exchange.getRequestMethod() + " " + path);
	}

	private static void parseQuery(String raw, Map<String, List<String>> query) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int equals = pair.indexOf('=');
			String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	private static JSONObject readBody(InputStream in) throws IOException, Fail {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JSONObject();
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new Fail(400, "error.invalid_param_value", "body is not a JSON object");
		}
	}

	private static Reply error(Fail fail) {
		try {
			JSONObject body = new JSONObject().put("errors", new JSONArray().put(
					new JSONObject().put("messageId", fail.messageId).put("message", fail.getMessage())));
			if (fail.detail != null) {
				body.put("messageDetails", new JSONArray().put(new JSONObject().put("message", fail.detail)));
			}
			return new Reply(fail.status, body);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply ok(JSONObject json) {
		return new Reply(200, json);
	}

	/** 202 with an empty body. */
	private static Reply accepted() {
		return new Reply(202, new JSONObject());
	}

	// ---- state helpers ----

	private JSONObject obj(String key) throws JSONException {
		JSONObject value = mState.optJSONObject(key);
		if (value == null) {
			value = new JSONObject();
			mState.put(key, value);
		}
		return value;
	}

	private JSONArray array(String key) throws JSONException {
		JSONArray value = mState.optJSONArray(key);
		if (value == null) {
			value = new JSONArray();
			mState.put(key, value);
		}
		return value;
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value != null && value.equals(item.optString(key, null))) {
				return item;
			}
		}
		return null;
	}

	private static void remove(JSONArray array, JSONObject item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item) {
				array.remove(i);
				return;
			}
		}
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject merge(JSONObject target, JSONObject source) throws JSONException {
		for (String key : keys(source)) {
			target.put(key, source.get(key));
		}
		return target;
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<>();
		object.keys().forEachRemaining(keys::add);
		return keys;
	}

	private static String required(Call call, String key) throws Fail {
		Object value = call.body.opt(key);
		if (value == null || value == JSONObject.NULL) {
			throw new Fail(400, "error.no_indispensable_param", key + " is missing");
		}
		return String.valueOf(value);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
	}

	private static int intQuery(Call call, String key, int fallback) throws Fail {
		String value = call.query(key);
		try {
			return value == null ? fallback : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Fail(400, "error.invalid_param_value", key + " is not a number");
		}
	}

	// ---- fax service ----

	private JSONObject faxStatus() throws JSONException {
		JSONObject status = new JSONObject(obj("status").toString());
		boolean active = false;
		for (JSONObject job : mJobs.values()) {
			active |= isActive(job);
		}
		status.put("faxStatus", active ? "processing" : status.optString("faxStatus", "idle"));
		return status;
	}

	private Reply userAction(Call call) throws Exception {
		if (call.body.optJSONObject("userAction") == null) {
			throw new Fail(400, "error.no_indispensable_param", "userAction is missing");
		}
		mState.put("lastUserAction", call.body.getJSONObject("userAction"));
		return ok(new JSONObject());
	}

	/**
	 * Login is refused when user codes are configured and the request carries none of them.
	 */
	private JSONObject authRestriction(Call call) throws JSONException {
		JSONObject restriction = new JSONObject(obj("authRestriction").toString());
		String error = loginError(call);
		restriction.put("loginPermission", error == null);
		if (error != null) {
			restriction.put("loginErrorReason", error);
		}
		if (!restriction.has("restrictionPanelId")) {
			restriction.put("restrictionPanelId", new JSONArray());
		}
		return restriction;
	}

	/** Null when the call may log in, else why not: not_input_authentication or login_failed. */
	private String loginError(Call call) {
		JSONArray userCodes = mState.optJSONArray("userCodes");
		String userCode = call.header("X-Authorization-UserCode");
		if (userCodes == null || (userCode != null && contains(userCodes, userCode))) {
			return null;
		}
		return userCode == null ? "not_input_authentication" : "login_failed";
	}

	private void checkUserCode(Call call) throws Fail {
		String error = loginError(call);
		if (error != null) {
			throw new Fail(401, "error." + error, "not_input_authentication".equals(error) ? "user code required" : "unknown user code");
		}
	}

	private JSONObject telLine(Call call) throws Exception {
		JSONObject telLine = obj("telLine");
		return new JSONObject().put("telLineStatus", telLine.optString("telLineStatus", "idle"))
				.put("onhookVolume", telLine.optInt("onhookVolume", 1))
				.put("maxVolume", intQuery(call, "maxVolume", telLine.optInt("maxVolume", 8)));
	}

	/** Applies the given line settings; a dial number starts a dial and gets a dial id. */
	private Reply updateTelLine(Call call) throws Exception {
		JSONObject telLine = obj("telLine");
		int maxVolume = intQuery(call, "maxVolume", telLine.optInt("maxVolume", 8));
		if (call.body.has("onhookVolume")) {
			int volume = call.body.getInt("onhookVolume");
			if (volume < 0 || volume > maxVolume) {
				throw new Fail(400, "error.invalid_param_value", "onhookVolume out of range");
			}
		}
		merge(telLine, call.body);
		String dialId = call.query("dialId");
		// taking the line (on-hook or handset) or dialing opens a dial; going idle closes it
		if (call.body.has("dialNumber") || !"idle".equals(call.body.optString("telLineStatus", "idle"))) {
			dialId = dialId != null ? dialId : "dial" + mNextKey++;
			telLine.put("dialId", dialId);
		}
		return ok(new JSONObject().put("dialId", dialId == null ? JSONObject.NULL : dialId));
	}

	private Reply recentDestinations(Call call) throws Exception {
		String kind = call.query("kind");
		JSONArray list = new JSONArray();
		for (int i = mRecent.size() - 1; i >= 0; i--) {
			JSONObject destination = mRecent.get(i);
			if (kind == null || kind.equals(destination.optString("destinationKind"))) {
				list.put(destination);
			}
		}
		return ok(new JSONObject().put("recentDestinationsLists", list));
	}

	/** Sent results from the jobs completed here; received ones from the received files. */
	private Reply communicationLog(Call call) throws Exception {
		JSONArray list = new JSONArray();
		if ("receive".equals(call.query("filter"))) {
			JSONArray files = array("receivedFiles");
			for (int i = 0; i < files.length(); i++) {
				JSONObject file = files.getJSONObject(i);
				list.put(new JSONObject().put("address", file.optString("sender")).put("addressCount", 1)
						.put("addressMode", "fax").put("documentNumber", file.optString("documentNumber"))
						.put("pageCount", file.optInt("pageNum")).put("result", "ok").put("time", file.optString("time")));
			}
		} else {
			for (int i = mSentLog.length() - 1; i >= 0; i--) {
				list.put(mSentLog.get(i));
			}
		}
		return ok(new JSONObject().put("communicationLists", list));
	}

	private Reply manualEmailReceive(Call call) throws Exception {
		JSONObject account = mState.optJSONObject("emailAccount");
		if (account == null || account.optString("account").isEmpty()) {
			throw new Fail(400, "error.cannot_accept_now", "no account", "msg_fax_no_account");
		}
		if (account.optString("protocol").isEmpty()) {
			throw new Fail(400, "error.cannot_accept_now", "no protocol", "msg_fax_no_protocol");
		}
		if (account.optString("server").isEmpty()) {
			throw new Fail(400, "error.cannot_accept_now", "no server", "msg_fax_no_server");
		}
		account.put("lastReceive", now());
		return ok(new JSONObject());
	}

	/** certificate_ok unless the entry's certificate expired (certificateData.expirationTime). */
	private Reply sendResultCertification(Call call) throws Exception {
		JSONObject entry = entry(required(call, "entryId"));
		JSONObject certificate = entry.optJSONObject("certificateData");
		String expiration = certificate == null ? "" : certificate.optString("expirationTime");
		if (!expiration.isEmpty() && expiration.compareTo(now()) < 0) {
			return ok(new JSONObject().put("certificateValidateResult", "certificate_error_address")
					.put("certificateValidateReason", "expiration").put("nearestExpirationEntryId", entry.getString("entryId"))
					.put("expirationEntryIdNumber", 1).put("nearestExpirationTime", expiration));
		}
		return ok(new JSONObject().put("certificateValidateResult", "certificate_ok"));
	}

	private Reply printJobSuspended(Call call) throws Exception {
		String command = required(call, "command");
		if ("job_list".equals(command)) {
			return accepted();
		}
		JSONObject job = mJobs.get(required(call, "jobId"));
		if (job == null || !"processing_stopped".equals(job.getString("jobStatus"))) {
			throw new Fail(400, "error.cannot_accept_now", "no suspended job");
		}
		if ("cancel".equals(command)) {
			setJobState(job, "canceled");
		} else {
			setJobState(job, "processing");
		}
		scheduleCompletion(job);
		return accepted();
	}

	// ---- jobs ----

	private JSONObject jobList() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject job : mJobs.values()) {
			list.put(new JSONObject().put("jobId", job.getString("jobId")).put("jobStatus", job.getString("jobStatus")));
		}
		return new JSONObject().put("jobList", list);
	}

	private static boolean isActive(JSONObject job) {
		String status = job.optString("jobStatus");
		return status.equals("pending") || status.equals("processing") || status.equals("processing_stopped");
	}

	/**
	 * Checks a job setting against the capability: a job mode it lists, destinations where the mode
	 * sends, no more than maxBroadcastNumber.total, no stamp on two-sided originals where
	 * faxInfoCapability.twoSidedAndStampExclusion says they exclude each other, and the password of
	 * a locked F-code box.
	 */
	private void validate(JSONObject setting) throws Exception {
		JSONObject capability = obj("capability");
		String mode = setting.optString("jobMode", "scan_and_send");
		JSONArray modes = capability.optJSONArray("jobModeList");
		if (modes != null && !contains(modes, mode)) {
			throw new Fail(400, "error.invalid_param_value", "jobMode " + mode + " not supported");
		}
		JSONArray destinations = setting.optJSONArray("destinationSetting");
		int count = destinations == null ? 0 : destinations.length();
		if (mode.endsWith("send") && count == 0) {
			throw new Fail(400, "error.no_indispensable_param", "destinationSetting is missing");
		}
		JSONObject destinationCapability = capability.optJSONObject("destinationSettingCapability");
		JSONObject max = destinationCapability == null ? null : destinationCapability.optJSONObject("maxBroadcastNumber");
		if (max != null && max.has("total") && count > max.getInt("total")) {
			throw new Fail(400, "error.invalid_param_value", "too many destinations");
		}
		JSONObject info = capability.optJSONObject("faxInfoCapability");
		if (info != null && info.optBoolean("twoSidedAndStampExclusion") && setting.optBoolean("scanStamp")
				&& !setting.optString("originalSide", "one_sided").equals("one_sided")) {
			throw new Fail(400, "error.exclusive_job_settings", "scanStamp and originalSide exclude each other");
		}
		JSONObject fax = setting.optJSONObject("faxSetting");
		JSONObject box = fax == null ? null : find(array("fcodeBoxes"), "boxId", fax.optString("boxId", null));
		if (box != null && box.optBoolean("passwordLock") && !box.optString("boxPassword").equals(fax.optString("boxPassword"))) {
			throw new Fail(400, "error.invalid_param_value", "wrong boxPassword");
		}
	}

	private Reply createJob(Call call) throws Exception {
		checkUserCode(call);
		JSONObject setting = call.body.optJSONObject("jobSetting");
		if (setting == null) {
			throw new Fail(400, "error.no_indispensable_param", "jobSetting is missing");
		}
		validate(setting);
		if (call.body.optBoolean("validateOnly")) {
			return ok(new JSONObject());
		}
		String jobId = String.valueOf(mNextJob++);
		JSONObject job = new JSONObject().put("jobId", jobId).put("jobStatus", "pending")
				.put("jobStatusReasons", new JSONArray()).put("jobSetting", setting).put("scannedCount", 0)
				.put("subscriptionId", call.header("X-Subscription-Id")).put("userCode", call.header("X-Authorization-UserCode"));
		mJobs.put(jobId, job);
		setJobState(job, "processing");
		scheduleCompletion(job);
		return new Reply(201, new JSONObject().put("jobId", jobId));
	}

	private JSONObject job(Call call) throws Fail {
		JSONObject job = mJobs.get(call.path.group(1));
		if (job == null) {
			throw new Fail(404, "error.not_found", "no such job");
		}
		return job;
	}

	private Reply updateJob(Call call) throws Exception {
		JSONObject job = job(call);
		checkUserCode(call);
		JSONObject setting = call.body.optJSONObject("jobSetting");
		if (setting != null) {
			validate(merge(new JSONObject(job.getJSONObject("jobSetting").toString()), setting));
		}
		if (call.body.optBoolean("validateOnly")) {
			return ok(new JSONObject());
		}
		if (!isActive(job)) {
			throw new Fail(400, "error.cannot_accept_now", "job is " + job.getString("jobStatus"));
		}
		if (setting != null) {
			merge(job.getJSONObject("jobSetting"), setting);
		}
		String status = call.body.optString("jobStatus", null);
		if ("canceled".equals(status)) {
			setJobState(job, "canceled");
		} else if ("completed".equals(status)) {
			complete(job);
		} else if ("processing".equals(status)) {
			setJobState(job, "processing");
		}
		if (status != null) {
			scheduleCompletion(job);
		}
		return accepted();
	}

	private void setJobState(JSONObject job, String status) throws JSONException {
		job.put("jobStatus", status).put("jobStatusDetails", statusDetails(job, status));
		if (!status.equals("processing_stopped")) {
			job.put("jobStatusReasons", new JSONArray());
		}
		mPendingEvents.add(new Object[] {job.getString("jobId"), status, new JSONObject().put("jobStatusReasons", new JSONArray(job.get("jobStatusReasons").toString()))
				.put("jobStatusDetails", new JSONArray(job.get("jobStatusDetails").toString()))
				.put("scanningInfo", new JSONObject().put("scannedCount", job.optInt("scannedCount")))
				.put("jobSetting", new JSONObject(job.getJSONObject("jobSetting").toString())).put("faxServiceStatus", faxStatus())});
	}

	/**
	 * What the job is doing in that state, as the panel's messages name it: it prints, scans or
	 * sends; at its end the scan is finished (a memory transmission sends later) or the send is, or
	 * either is canceled.
	 */
	private static JSONArray statusDetails(JSONObject job, String status) throws JSONException {
		JSONObject setting = job.getJSONObject("jobSetting");
		String mode = setting.optString("jobMode", "scan_and_send");
		JSONObject fax = setting.optJSONObject("faxSetting");
		boolean scanning = mode.startsWith("scan") && job.optInt("scannedCount") == 0;
		boolean sends = mode.contains("send");
		boolean memory = mode.startsWith("scan") && !(fax != null && "immediate_transmission".equals(fax.optString("scanAndSend")));
		String message = null;
		if (status.equals("processing")) {
			message = mode.equals("manual_print") ? "msg_fax_mprt_printing" : scanning ? "msg_fax_scan" : sends ? "msg_fax_tx" : null;
		} else if (status.equals("completed")) {
			message = memory ? "msg_fax_scanend" : sends ? "msg_fax_txend" : null;
		} else if (status.equals("canceled")) {
			message = scanning ? "msg_fax_scanstop" : sends ? "msg_fax_txstop" : null;
		}
		return message == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("message", message));
	}

	/**
	 * Jobs here move on only by this timer, after jobMillis (default 100 ms), and then complete or
	 * stop for preview whatever they hold. A printer's jobs move on as the scanning and sending
	 * actually proceed.
	 */
	private void scheduleCompletion(JSONObject job) {
		long delay = mState.optLong("jobMillis", 100);
		mTimer.schedule(() -> {
			synchronized (this) {
				try {
					if ("processing".equals(job.optString("jobStatus"))) {
						if (job.getJSONObject("jobSetting").optBoolean("originalPreview") && job.optInt("scannedCount") == 0) {
							job.put("scannedCount", mState.optInt("pagesPerJob", 1))
									.put("jobStatusReasons", new JSONArray().put("wait_for_original_preview_operation"));
							setJobState(job, "processing_stopped");
						} else {
							complete(job);
						}
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			flushEvents();
		}, delay, TimeUnit.MILLISECONDS);
	}

	/** Hands the queued job events to the listener, outside the lock. */
	private void flushEvents() {
		List<Object[]> events;
		synchronized (this) {
			events = new ArrayList<>(mPendingEvents);
			mPendingEvents.clear();
		}
		notifyJobs(events);
	}

	private void notifyJobs(List<Object[]> events) {
		JobListener listener = mJobListener;
		if (listener == null) {
			return;
		}
		for (Object[] event : events) {
			listener.onJobState((String) event[0], (String) event[1], (JSONObject) event[2]);
		}
	}

	/**
	 * The originals are scanned (one page unless pagesPerJob says otherwise) or a stored document
	 * is taken; a sending job leaves a sent result in the communication log and its numbers in the
	 * recent destinations.
	 */
	private void complete(JSONObject job) throws JSONException {
		JSONObject setting = job.getJSONObject("jobSetting");
		int pages = job.optInt("pageCount", mState.optInt("pagesPerJob", 1));
		job.put("scannedCount", pages);
		setJobState(job, "completed");
		if (!setting.optString("jobMode", "scan_and_send").contains("send")) {
			return;
		}
		List<String> addresses = new ArrayList<>();
		JSONArray destinations = setting.optJSONArray("destinationSetting");
		for (int i = 0; destinations != null && i < destinations.length(); i++) {
			JSONObject recent = recentOf(destinations.getJSONObject(i));
			if (recent != null) {
				JSONObject fax = recent.optJSONObject("fax");
				addresses.add(fax != null ? fax.getString("faxNumber") : recent.getJSONObject("iFax").getString("mailAddress"));
				mRecent.add(recent);
			}
		}
		// Nothing is transmitted here. The result is ok whenever at least one destination resolved
		// to a number or address, and ng otherwise, unlike a printer's log, which records how each
		// transmission really ended.
		mSentLog.put(new JSONObject().put("address", addresses.isEmpty() ? "" : addresses.get(0))
				.put("addressCount", addresses.size()).put("addressMode", "fax")
				.put("documentNumber", job.has("documentNumber") ? job.getString("documentNumber") : String.format(Locale.US, "%04d", mNextDocument++))
				.put("pageCount", pages)
				.put("result", addresses.isEmpty() ? "ng" : "ok").put("time", now()).put("userName", job.optString("userCode")));
	}

	/** The number or mail address a destination was sent to, in recent-destination form. */
	private JSONObject recentOf(JSONObject destination) throws JSONException {
		JSONObject manual = destination.optJSONObject("manualDestinationSetting");
		JSONObject faxInfo = null;
		JSONObject mailInfo = null;
		String kind;
		if (manual != null) {
			kind = manual.optString("destinationKind", "fax");
			faxInfo = manual.optJSONObject("faxAddressInfo");
			mailInfo = manual.optJSONObject("mailAddressInfo");
		} else {
			JSONObject book = destination.optJSONObject("addressbookDestinationSetting");
			JSONObject entry = book == null ? null : find(array("entries"), "entryId", book.optString("entryId"));
			if (entry == null) {
				return null;
			}
			kind = book.optString("destinationKind", "fax");
			JSONObject faxData = entry.optJSONObject("faxData");
			JSONObject mailData = entry.optJSONObject("mailData");
			faxInfo = faxData == null ? null : new JSONObject().put("faxNumber", faxData.optString("faxNumber"))
					.put("line", entry.optString("selectLine", "g3")).put("subAddress", faxData.optString("subAddress"));
			mailInfo = mailData == null ? null : new JSONObject().put("mailAddress", mailData.optString("mailAddress"))
					.put("directSmtp", mailData.optBoolean("sendViaSmtp"));
		}
		JSONObject recent = new JSONObject().put("destinationKind", kind).put("time", now());
		if ("fax".equals(kind) && faxInfo != null && !faxInfo.optString("faxNumber").isEmpty()) {
			return recent.put("fax", new JSONObject().put("faxNumber", faxInfo.getString("faxNumber"))
					.put("line", faxInfo.optString("line", "g3")).put("subAddress", faxInfo.optString("subAddress")));
		}
		if (!"fax".equals(kind) && mailInfo != null && !mailInfo.optString("mailAddress").isEmpty()) {
			return recent.put("iFax", new JSONObject().put("mailAddress", mailInfo.getString("mailAddress"))
					.put("directSmtp", mailInfo.optBoolean("directSmtp")));
		}
		return null;
	}

	/** A page image: a white sheet with one dark bar per page number, so pages differ. */
	private static Reply thumbnail(int pages, Call call, int height) throws Exception {
		// The page image is drawn here rather than taken from scanned originals as on a printer: a
		// white sheet with one grey bar per page number, so page 3 has three bars. X-Rotate is
		// always 0.
		int page = intQuery(call, "pageNo", 1);
		if (page < 1 || page > pages) {
			throw new Fail(404, "error.not_found", "no page " + page);
		}
		int width = height * 7 / 10;
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			rows.write(0);
			boolean bar = y >= 4 && y < 4 + page * 6 && (y - 4) % 6 < 3;
			for (int x = 0; x < width; x++) {
				rows.write(bar && x >= 4 && x < width - 4 ? 0x40 : 0xFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 0)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
			rows.writeTo(deflater);
		}
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		Reply reply = new Reply(200, png.toByteArray(), "image/png");
		reply.headers.put("X-Rotate", "0");
		return reply;
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(typeBytes);
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- received files ----

	private Reply fileList(Call call) throws Exception {
		List<JSONObject> files = new ArrayList<>();
		JSONArray all = array("receivedFiles");
		for (int i = 0; i < all.length(); i++) {
			files.add(all.getJSONObject(i));
		}
		boolean down = !"up".equals(call.query("order"));
		files.sort((a, b) -> (down ? -1 : 1) * a.optString("time").compareTo(b.optString("time")));
		int offset = intQuery(call, "offset", 1) - 1;
		int num = intQuery(call, "num", files.size());
		JSONArray list = new JSONArray();
		for (int i = offset; i < Math.min(files.size(), offset + num); i++) {
			JSONObject file = files.get(i);
			list.put(new JSONObject().put("fileId", file.getString("fileId")).put("fileName", file.optString("fileName"))
					.put("pageNum", file.optInt("pageNum", 1)).put("extraInfo", new JSONObject()
							.put("time", file.optString("time")).put("fileId", file.optString("documentNumber"))));
		}
		return ok(new JSONObject().put("acquiredNum", list.length()).put("fileList", list));
	}

	private JSONObject receivedFile(Call call) throws Exception {
		JSONObject file = find(array("receivedFiles"), "fileId", call.path.group(1));
		if (file == null) {
			throw new Fail(404, "error.not_found", "no such file");
		}
		return file;
	}

	/** A locked file is deleted only with its key. */
	private Reply deleteFile(Call call) throws Exception {
		JSONObject file = receivedFile(call);
		String key = file.optString("fileKey", "");
		if (!key.isEmpty() && !key.equals(call.query("fileKey"))) {
			throw new Fail(403, "error.permission_denied", "file is locked");
		}
		remove(array("receivedFiles"), file);
		return ok(new JSONObject());
	}

	/** type=lock gives each file a new key, type=unlock takes the key back; a held key must match. */
	private Reply fileExclusion(Call call) throws Exception {
		String type = call.query("type");
		if (!"lock".equals(type) && !"unlock".equals(type)) {
			throw new Fail(400, "error.invalid_param_value", "type must be lock or unlock");
		}
		JSONArray controls = call.body.optJSONArray("controlFileList");
		if (controls == null) {
			throw new Fail(400, "error.no_indispensable_param", "controlFileList is missing");
		}
		JSONArray result = new JSONArray();
		for (int i = 0; i < controls.length(); i++) {
			JSONObject control = controls.getJSONObject(i);
			JSONObject file = find(array("receivedFiles"), "fileId", control.optString("fileId"));
			if (file == null) {
				throw new Fail(404, "error.not_found", "no such file " + control.optString("fileId"));
			}
			String held = file.optString("fileKey", "");
			if (!held.isEmpty() && !held.equals(control.optString("fileKey"))) {
				throw new Fail(503, "error.system_busy", "file is locked by another user");
			}
			String key = "lock".equals(type) ? "key" + mNextKey++ : "";
			file.put("fileKey", key);
			result.put(new JSONObject().put("fileId", file.getString("fileId")).put("fileKey", key));
		}
		return new Reply(202, new JSONObject().put("fileList", result));
	}

	// ---- transmission standby files ----

	private Reply standbyFiles(Call call) throws Exception {
		boolean withTime = "true".equals(call.query("includeSendLaterTime"));
		JSONArray files = array("standbyFiles");
		JSONArray list = new JSONArray();
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			JSONArray addresses = file.optJSONArray("addresses");
			JSONObject first = addresses == null ? null : addresses.optJSONObject(0);
			JSONObject item = new JSONObject().put("documentNumber", file.getString("documentNumber"))
					.put("scanDate", file.optString("scanDate")).put("pageCount", file.optInt("pageCount", 1))
					.put("addressCount", addresses == null ? 0 : addresses.length())
					.put("addressNameExcludeExtension", first == null ? "" : first.optString("addressName"))
					.put("destinationKindDetail", first == null ? "" : first.optString("destinationKind"))
					.put("standbyDocNum", file.optString("standbyDocNum", file.getString("documentNumber")))
					.put("standbyDocKind", file.optString("standbyDocKind", "memory"))
					.put("txState", file.optString("txState", "standby"));
			if (withTime) {
				item.put("sendLaterTime", file.opt("sendLaterTime"));
			}
			list.put(item);
		}
		return ok(new JSONObject().put("transmissionStandbyFileLists", list));
	}

	private JSONObject standby(Call call) throws Fail {
		JSONObject file;
		try {
			file = find(array("standbyFiles"), "documentNumber", call.path.group(1));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (file == null) {
			throw new Fail(404, "error.not_found", "no such standby file");
		}
		return file;
	}

	/** The file, when it is not locked or the request holds its lock. */
	private JSONObject lockedStandby(Call call) throws Fail {
		JSONObject file = standby(call);
		String lockId = file.optString("lockId", "");
		if (!lockId.isEmpty() && !lockId.equals(call.query("lockId"))) {
			throw new Fail(503, "error.system_busy", "standby file is locked");
		}
		return file;
	}

	private Reply lockStandby(Call call) throws Exception {
		JSONObject file = standby(call);
		if (!file.optString("lockId", "").isEmpty()) {
			throw new Fail(503, "error.system_busy", "standby file is locked");
		}
		String lockId = "lock" + mNextKey++;
		file.put("lockId", lockId);
		return new Reply(201, new JSONObject().put("lockId", lockId));
	}

	/** Sends the file now: it leaves the list and its addresses are logged as sent. */
	private Reply sendStandby(Call call) throws Exception {
		JSONObject file = lockedStandby(call);
		JSONArray addresses = file.optJSONArray("addresses");
		JSONArray destinations = new JSONArray();
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			destinations.put(new JSONObject().put("manualDestinationSetting", new JSONObject()
					.put("destinationKind", address.optString("destinationKind", "fax"))
					.put("faxAddressInfo", address.opt("faxAddressInfo")).put("mailAddressInfo", address.opt("mailAddressInfo"))));
		}
		remove(array("standbyFiles"), file);
		JSONObject job = new JSONObject().put("jobId", String.valueOf(mNextJob++)).put("jobStatus", "processing")
				.put("documentNumber", file.getString("documentNumber")).put("pageCount", file.optInt("pageCount", 1))
				.put("jobSetting", new JSONObject().put("jobMode", "send_stored_file").put("destinationSetting", destinations));
		mJobs.put(job.getString("jobId"), job);
		complete(job);
		return accepted();
	}

	private Reply deleteStandby(Call call) throws Exception {
		JSONObject file = lockedStandby(call);
		if (!"true".equals(call.query("validateOnly"))) {
			remove(array("standbyFiles"), file);
		}
		return ok(new JSONObject());
	}

	private Reply standbyAddresses(Call call) throws Exception {
		JSONObject file = standby(call);
		JSONArray addresses = file.optJSONArray("addresses");
		int total = addresses == null ? 0 : addresses.length();
		int offset = intQuery(call, "offset", 0);
		int num = intQuery(call, "num", total);
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(total, offset + num); i++) {
			page.put(addresses.get(i));
		}
		return ok(new JSONObject().put("addressCount", total).put("fromAddress", file.optString("fromAddress"))
				.put("sendLaterTime", file.opt("sendLaterTime")).put("sepCodeReception", file.optBoolean("sepCodeReception"))
				.put("mailAddressAddStatus", file.optBoolean("mailAddressAddStatus", true))
				.put("transmissionStandbyFileAddressLists", page));
	}

	private Reply addStandbyAddress(Call call) throws Exception {
		JSONObject file = lockedStandby(call);
		JSONArray addresses = file.optJSONArray("addresses");
		if (addresses == null) {
			addresses = new JSONArray();
			file.put("addresses", addresses);
		}
		JSONObject address = new JSONObject().put("addressId", "addr" + mNextKey++);
		addresses.put(addressFields(address, call.body));
		if (address.has("entryId")) {
			JSONObject entry = entry(address.getString("entryId"));
			address.put("addressName", entry.optString("keyDisplay")).put("registrationNo", entry.optInt("registrationNumber"));
			if (entry.has("faxData")) {
				address.put("faxAddressInfo", new JSONObject(entry.getJSONObject("faxData").toString()).put("line", entry.optString("selectLine", "g3")));
			}
		}
		return new Reply(201, new JSONObject());
	}

	private JSONObject standbyAddress(JSONObject file, Call call) throws Fail {
		JSONArray addresses = file.optJSONArray("addresses");
		JSONObject address = addresses == null ? null : find(addresses, "addressId", call.path.group(2));
		if (address == null) {
			throw new Fail(404, "error.not_found", "no such address");
		}
		return address;
	}

	/**
	 * Copies the address fields of a request. The wrapper's address bodies nest each info map once
	 * more under its own key ({"faxAddressInfo":{"faxAddressInfo":{...}}}); that level is taken off.
	 * Unless the request names the address, its name is its number or mail address.
	 */
	private static JSONObject addressFields(JSONObject address, JSONObject body) throws JSONException {
		for (String key : keys(body)) {
			Object value = body.get(key);
			if (value instanceof JSONObject && ((JSONObject) value).optJSONObject(key) != null) {
				value = ((JSONObject) value).getJSONObject(key);
			}
			address.put(key, value);
		}
		if (!body.has("addressName")) {
			JSONObject fax = address.optJSONObject("faxAddressInfo");
			JSONObject mail = address.optJSONObject("mailAddressInfo");
			address.put("addressName", fax != null ? fax.optString("faxNumber") : mail != null ? mail.optString("mailAddress") : "");
		}
		return address;
	}

	private Reply deleteStandbyAddress(Call call) throws Exception {
		JSONObject file = lockedStandby(call);
		JSONObject address = standbyAddress(file, call);
		JSONArray addresses = file.getJSONArray("addresses");
		remove(addresses, address);
		return ok(new JSONObject().put("addressCount", addresses.length()));
	}

	// ---- address book ----

	private JSONObject addressbookStatus() throws JSONException {
		JSONObject addressbook = obj("addressbook");
		return new JSONObject().put("allChangeNum", addressbook.optString("allChangeNum", "0"))
				.put("generationNum", addressbook.optString("generationNum", "1"));
	}

	private JSONObject entry(String entryId) throws Exception {
		JSONObject entry = find(array("entries"), "entryId", entryId);
		if (entry == null) {
			throw new Fail(404, "error.not_found", "no such entry " + entryId);
		}
		return entry;
	}

	private static boolean isGroup(JSONObject entry) {
		JSONArray kinds = entry.optJSONArray("entryKind");
		return kinds != null && contains(kinds, "group");
	}

	private static String faxNumber(JSONObject entry) {
		JSONObject fax = entry.optJSONObject("faxData");
		return fax == null ? "" : fax.optString("faxNumber");
	}

	private static String mailAddress(JSONObject entry) {
		JSONObject mail = entry.optJSONObject("mailData");
		return mail == null ? "" : mail.optString("mailAddress");
	}

	private Reply entryList(Call call) throws Exception {
		JSONArray entries = new JSONArray();
		List<String> ids = call.query.get("entryIds");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			JSONObject entry = find(array("entries"), "entryId", ids.get(i));
			if (entry != null) {
				entries.put(entry);
			}
		}
		return ok(new JSONObject().put("acquiredNumber", entries.length()).put("entryNum", entries.length())
				.put("entriesData", entries));
	}

	/** A group's members; expandGroups=1 opens nested groups, hasFaxNum=1 keeps those with a number. */
	private Reply group(Call call) throws Exception {
		JSONObject group = entry(call.path.group(1));
		if (!isGroup(group)) {
			throw new Fail(404, "error.not_found", "not a group");
		}
		Set<String> members = new LinkedHashSet<>();
		collectMembers(group, "1".equals(call.query("expandGroups")), members, new LinkedHashSet<>());
		JSONArray list = new JSONArray();
		for (String id : members) {
			JSONObject entry = find(array("entries"), "entryId", id);
			if (entry == null || ("address".equals(call.query("addressKind")) && isGroup(entry))
					|| ("1".equals(call.query("hasFaxNum")) && faxNumber(entry).isEmpty())) {
				continue;
			}
			list.put(id);
		}
		return ok(new JSONObject().put("entryList", list).put("entryNum", list.length()));
	}

	private void collectMembers(JSONObject group, boolean expand, Set<String> members, Set<String> seen) throws JSONException {
		if (!seen.add(group.getString("entryId"))) {
			return;
		}
		JSONArray list = group.optJSONArray("entryList");
		for (int i = 0; list != null && i < list.length(); i++) {
			String id = list.getString(i);
			JSONObject member = find(array("entries"), "entryId", id);
			if (expand && member != null && isGroup(member)) {
				collectMembers(member, true, members, seen);
			} else {
				members.add(id);
			}
		}
	}

	/** Search by the conditions of the body over the entries; one page from searchOffset. */
	private Reply search(Call call) throws Exception {
		if (!"SEARCH".equals(call.query("_method"))) {
			throw new Fail(405, "error.invalid_param_value", "only _method=SEARCH is served");
		}
		JSONArray filter = call.body.optJSONArray("entriesFilter");
		JSONArray conditions = call.body.optJSONArray("searchConditions");
		List<JSONObject> found = new ArrayList<>();
		JSONArray entries = array("entries");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (passes(entry, filter) && matchesAll(entry, conditions)) {
				found.add(entry);
			}
		}
		int offset = intQuery(call, "searchOffset", 0);
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + SEARCH_PAGE); i++) {
			page.put(found.get(i));
		}
		return ok(new JSONObject().put("entryNum", found.size()).put("acquiredNumber", offset + page.length())
				.put("entriesData", page));
	}

	private static boolean passes(JSONObject entry, JSONArray filter) {
		if (filter == null) {
			return true;
		}
		if (isGroup(entry)) {
			return contains(filter, "includeGroups");
		}
		return !(contains(filter, "hasFaxNumber") && faxNumber(entry).isEmpty())
				&& !((contains(filter, "hasEmailAddress") || contains(filter, "hasIFaxNumber")) && mailAddress(entry).isEmpty());
	}

	private static boolean matchesAll(JSONObject entry, JSONArray conditions) throws JSONException {
		for (int i = 0; conditions != null && i < conditions.length(); i++) {
			JSONObject condition = conditions.getJSONObject(i);
			JSONArray options = condition.optJSONArray("matchingOption");
			boolean ignoreCase = options != null && contains(options, "ignoreCase");
			String value = itemValue(entry, condition.optString("item"));
			String data = condition.optString("data");
			if (ignoreCase) {
				value = value.toLowerCase(Locale.ROOT);
				data = data.toLowerCase(Locale.ROOT);
			}
			String method = condition.optString("matchingMethod", "includeOneWord");
			boolean match = method.equals("exactMatch") ? value.equals(data)
					: method.equals("beginningWord") ? value.startsWith(data)
					: method.equals("endWord") ? value.endsWith(data) : value.contains(data);
			if (!match) {
				return false;
			}
		}
		return true;
	}

	private static String itemValue(JSONObject entry, String item) {
		switch (item) {
		case "faxNumber":
			return entry.has("faxNumber") ? entry.optString("faxNumber") : faxNumber(entry);
		case "registrationNumber":
			return String.format(Locale.ROOT, "%05d", entry.optInt(item));
		case "mailAddressPc":
		case "mailAddressIfax":
		case "mailAddressPcOrIfax":
		case "emailAddress":
			return entry.has("emailAddress") ? entry.optString("emailAddress") : mailAddress(entry);
		case "folderPath":
		case "folderNameOrPath":
			JSONObject folder = entry.optJSONObject("folderData");
			return folder == null ? "" : folder.optString("path");
		case "userName":
			return entry.optString("name");
		default:
			return entry.optString(item);
		}
	}

	/** Search of the LDAP server named in the body, after checking its login. */
	private Reply searchLdap(Call call) throws Exception {
		JSONObject info = call.body.optJSONObject("ldapServerInfo");
		JSONObject server = info == null ? null : find(array("ldapServers"), "serverName", info.optString("serverName"));
		if (server == null) {
			throw new Fail(400, "error.ldap", "ldap_entries_connect_error");
		}
		if (!server.optString("userId").isEmpty() && (!server.optString("userId").equals(info.optString("userId"))
				|| !server.optString("password").equals(info.optString("password")))) {
			throw new Fail(400, "error.ldap", "ldap_entries_auth_error");
		}
		JSONArray entries = server.optJSONArray("entries");
		JSONArray conditions = call.body.optJSONArray("ldapSearchConditions");
		JSONArray found = new JSONArray();
		int total = 0;
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (matchesAll(entry, conditions)) {
				total++;
				if (found.length() < LDAP_LIMIT) {
					found.put(entry);
				}
			}
		}
		return ok(new JSONObject().put("acquiredNumber", found.length()).put("entryNumber", total)
				.put("overUpperLimit", total > LDAP_LIMIT).put("ldapEntriesData", found));
	}

	// ---- device properties and auth ----

	private Reply ldap(Call call) throws Exception {
		JSONObject server = find(array("ldapServers"), "ldapId", call.path.group(1));
		if (server == null) {
			return ok(new JSONObject().put("ldapInfoRegistered", "unregistered"));
		}
		JSONObject answer = new JSONObject(server.toString()).put("ldapInfoRegistered", "registered");
		answer.remove("entries");
		answer.remove("password");
		return ok(answer);
	}

	private Reply restrictionPanelInfo(Call call) throws Exception {
		String panelId = required(call, "restrictionPanelId");
		JSONObject panels = obj("restrictionPanels");
		if (!panels.has(panelId)) {
			throw new Fail(404, "error.not_found", "no such panel " + panelId);
		}
		return ok(new JSONObject().put("restrictionPanelInfo", panels.getString(panelId)));
	}
}
