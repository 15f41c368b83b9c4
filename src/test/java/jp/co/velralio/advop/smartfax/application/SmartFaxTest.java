/*
 * Robolectric tests of SmartFaxService, its SmartFax app and SmartFaxFunction, each run against a
 * PrinterRestServer built from the "rest" object of start.json. The start helper brings up the
 * server, registers PrinterHost's content providers, installs PrinterHost with the printer's
 * address entries and creates the service. The startApp helper goes on to start the app the way
 * the start screen does. Tests that depend on asynchronous work poll in 20 ms steps, idling the
 * main looper where needed. After each test the REST server is stopped.
 */
package jp.co.velralio.advop.smartfax.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.FaxStart;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailDestItem;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateReceiver;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import printerhost.PrinterHost;
import printerhost.rest.PrinterRestServer;

/** The fax service and its app functions against the printer's REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartFaxTest {

	private PrinterRestServer mRest;
	/**
	 * Kept so later start commands reach the same service instance that start created.
	 */
	private ServiceController<SmartFaxService> mController;

	/**
	 * Parses the resource anew on each call, so a test may add status, entries or capabilities to
	 * the returned object without affecting other tests.
	 */
	private static JSONObject printer() throws Exception {
		try (InputStream in = SmartFaxTest.class.getResourceAsStream("/printerhost/start.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("rest");
		}
	}

	/**
	 * Setup order is server, then content providers, then PrinterHost, then service creation; the
	 * printer's "entries" array reaches the host as a JSON string under ADDRESS_ENTRIES.
	 */
	private SmartFaxService start(JSONObject printer) throws Exception {
		mRest = FaxStart.startRest(printer);
		Application app = RuntimeEnvironment.getApplication();
		for (Map.Entry<String, Class<? extends ContentProvider>> provider : PrinterHost.PROVIDERS.entrySet()) {
			Robolectric.setupContentProvider(provider.getValue(), provider.getKey());
		}
		Bundle device = new Bundle();
		device.putString(PrinterHost.ADDRESS_ENTRIES, printer.getJSONArray("entries").toString());
		PrinterHost.install(app, device, () -> shadowOf(app).getAllStartedServices());
		mController = Robolectric.buildService(SmartFaxService.class).create();
		return mController.get();
	}

	@After
	public void stop() {
		if (mRest != null) {
			mRest.stop();
		}
	}

	/**
	 * Builds one status detail; a non-null display adds additionalInfo [{id:"display",
	 * value:display}], while null leaves additionalInfo out, as for the toner detail below.
	 */
	private static JSONObject detail(String message, String display) throws Exception {
		JSONObject detail = new JSONObject().put("message", message);
		if (display != null) {
			detail.put("additionalInfo", new JSONArray().put(new JSONObject().put("id", "display").put("value", display)));
		}
		return detail;
	}

	/**
	 * Keeps the order of the FaxStatusDetails attribute, so assertions check both which messages
	 * are present and their sequence.
	 */
	private static List<String> messages(FaxServiceAttributeSet attributes) {
		List<String> messages = new ArrayList<>();
		for (StatusDetail detail : (FaxStatusDetails) attributes.get(FaxStatusDetails.class)) {
			messages.add(detail.getMessage());
		}
		return messages;
	}

	@Test
	public void continueRequestStopsTheService() throws Exception {
		SmartFaxService service = start(printer());
		// continueService starts the service itself; the Intent it started is delivered back
		// through the controller as start id 2, and the test then waits up to about 2 s for
		// stopSelf.
		service.continueService(0);
		Intent continued = shadowOf(service).getNextStartedService();
		mController.withIntent(continued).startCommand(0, 2);
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Confirming an auto alert hides the other auto alerts until their timer ends; confirming one
	 * that the printer marks "immediately" hides nothing. Each state change reaches the listeners
	 * with the state before it.
	 */
	@Test
	public void confirmedAlertsAndStateChanges() throws Exception {
		// Two details: the no-paper one carries display "immediately", the toner one has no
		// display.
		JSONObject status = new JSONObject().put("faxStatus", "idle").put("faxStatusDetails", new JSONArray()
				.put(detail("msg_fax_nopaper_norm", "immediately")).put(detail("msg_fax_toner_end", null)));
		SmartFaxService service = start(printer().put("status", status));
		SmartFax fax = service.getApp();
		// reconnect reads this status from the server, after which the auto alert shows.
		fax.reconnect();
		assertTrue(fax.isShowAutoAlert());

		ParamSet confirm = new ParamSet();
		confirm.put("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_NORM);
		fax.onReceiveEvent(SmartFaxEventId.EVENT_CONFIRM_MSG, confirm);
		// Confirming the "immediately" alert hides nothing: both messages remain, in order.
		assertEquals(List.of("msg_fax_nopaper_norm", "msg_fax_toner_end"), messages(fax.getServiceAttributeSet()));

		confirm.put("MSG_ID", FaxMessageId.MSG_FAX_TONER_END);
		fax.onReceiveEvent(SmartFaxEventId.EVENT_CONFIRM_MSG, confirm);
		// After the toner alert is confirmed, the filtered set drops it but the raw set still
		// holds both details.
		assertEquals(List.of("msg_fax_nopaper_norm"), messages(fax.getServiceAttributeSet()));
		assertEquals(2, messages(fax.getRawServiceAttributeSet()).size());

		fax.onReceiveEvent(SmartFaxEventId.EVENT_NOTIFY_AUTO_ALERT_TIMER, new ParamSet());
		// The timer event ends the hiding, so the filtered set again matches the raw one.
		assertEquals(List.of("msg_fax_nopaper_norm", "msg_fax_toner_end"), messages(fax.getServiceAttributeSet()));

		List<ParamSet> changes = new ArrayList<>();
		service.addEventListener((event, param) -> {
			if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
				changes.add(param);
			}
		});
		// The raw set is passed as PRE_NOTIFY_APP_STATE; the listener must receive the very same
		// object (assertSame) and no NOTIFY_APP_STATE key.
		FaxServiceAttributeSet before = fax.getRawServiceAttributeSet();
		ParamSet notify = new ParamSet();
		notify.put("PRE_NOTIFY_APP_STATE", before);
		fax.notifyChangeAppState(notify);
		// Each pass idles the main looper, for up to 100 passes, until the listener has been
		// called.
		for (int i = 0; i < 100 && changes.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, changes.size());
		assertSame(before, changes.get(0).get("PRE_NOTIFY_APP_STATE"));
		assertFalse(changes.get(0).containsKey("NOTIFY_APP_STATE"));
	}

	/**
	 * Sends one file command with the file id (null for the selection) and returns its RESULT, or
	 * false when RESULT is absent.
	 */
	private static boolean lock(SmartFaxFunction function, SmartFaxCmdId command, String fileId) throws Exception {
		ParamSet params = new ParamSet();
		params.putString("STORED_DOC_USER_OPERATED_FILE_ID", fileId);
		SmartAppCommand lock = new SmartAppCommand(command, params);
		function.executeCommand(lock);
		return lock.getResults().getBoolean("RESULT", false);
	}

	/** Received files locked one by one are all released by one unlock of the selection. */
	@Test
	public void unlockOfTheSelectionReleasesEveryFile() throws Exception {
		SmartFaxService service = start(printer());
		SmartFaxFunction function = new SmartFaxFunction(service, FaxService.getService());
		// The function receives an app-state change with empty params before any command is
		// executed.
		function.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_APPSTATE, new ParamSet());
		StoredReceptionCommonData files = ((SmartFaxApplication) service.getApplication()).getStoredReceptionCommonData();
		// Each of r1 and r2 goes into both the file list and the map, is locked (which must
		// succeed) and only then is selected.
		for (String id : new String[] {"r1", "r2"}) {
			StoredReceptionFileListData file = new StoredReceptionFileListData();
			file.setFileId(id);
			files.getStoredReceptionFileList().add(file);
			files.getStoredReceptionFileMap().put(id, file);
			assertTrue(lock(function, SmartFaxCmdId.REQUEST_FILE_LOCK_STORED_DOC, id));
			files.addSelectedItem(id);
		}
		// The multiple unlock passes a null file id and works from the selected items.
		assertTrue(lock(function, SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC_MULTIPLE, null));

		// without the keys the app held, the files lock again only if both were released
		files.clear();
		assertTrue(lock(function, SmartFaxCmdId.REQUEST_FILE_LOCK_STORED_DOC, "r1"));
		assertTrue(lock(function, SmartFaxCmdId.REQUEST_FILE_LOCK_STORED_DOC, "r2"));
	}

	/** Starts the service and the app as the start screen does, until the line state is read. */
	private SmartFaxService startApp(JSONObject printer) throws Exception {
		// Broadcasts START_SERVICE_SMARTFAX and idles the looper so the receiver runs, delivers
		// start id 1, then sends REQUEST_APPSTART with APPLICATION_DISPLAY true. It waits up to
		// 200 × 20 ms, about 4 s, for the line state to leave UNKNOWN, and returns even if it
		// never does, so callers assert the state themselves.
		SmartFaxService service = start(printer);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmartAppStateReceiver.START_SERVICE_SMARTFAX));
		shadowOf(Looper.getMainLooper()).idle();
		mController.startCommand(0, 1);
		ParamSet params = new ParamSet();
		params.putBoolean("APPLICATION_DISPLAY", true);
		service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTART, params));
		for (int i = 0; i < 200 && service.getFaxTelLine().getTelLineState() == SmartFaxTelLine.TelLineState.UNKNOWN; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return service;
	}

	/**
	 * Puts a single key and value, runs the command synchronously with a 5000 ms limit, asserts
	 * that it finished in time and returns the command so its results can be read.
	 */
	private static SmartAppCommand run(SmartFaxService service, GenericId id, String key, Object value) {
		ParamSet params = new ParamSet();
		params.put(key, value);
		SmartAppCommand command = new SmartAppCommand(id, params);
		assertTrue(service.executeSyncCommand(command, 5000));
		return command;
	}

	@Test
	public void offhookAtStartPutsTheLineInHandsetMode() throws Exception {
		// An idle status whose reason is "offhook" and whose one detail is msg_fax_handon.
		JSONObject status = new JSONObject().put("faxStatus", "idle")
				.put("faxStatusReasons", new JSONArray().put(new JSONObject().put("faxStatusReason", "offhook")))
				.put("faxStatusDetails", new JSONArray().put(detail("msg_fax_handon", null)));
		SmartFaxService service = startApp(printer().put("status", status));
		// Gives the line up to another 2 s to reach HANDSET_DIAL_MODE after startApp has seen it
		// leave UNKNOWN.
		for (int i = 0; i < 100 && service.getFaxTelLine().getTelLineState() != SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE, service.getFaxTelLine().getTelLineState());
	}

	/** The on-hook volume is a request of on-hook dialing only; other line states refuse it. */
	@Test
	public void onhookVolumeIsRefusedOutsideOnhookDialing() throws Exception {
		SmartFaxService service = startApp(printer());
		SmartFaxTelLine line = service.getFaxTelLine();
		assertEquals(SmartFaxTelLine.TelLineState.IDLE, line.getTelLineState());
		// The string "onhook_dial_mode" must move the line to ONHOOK_DIAL_MODE.
		run(service, SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, "TELLINE_STATE", "onhook_dial_mode");
		assertEquals(SmartFaxTelLine.TelLineState.ONHOOK_DIAL_MODE, line.getTelLineState());

		// the handset is lifted, then the app goes to the back: a volume request is refused
		line.changeFaxLine("handset_dial_mode");
		// The first pass runs in HANDSET_DIAL_MODE; the REQUEST_APPSTOP at the end of that pass
		// leaves the line in BACKGROUND for the second pass.
		for (SmartFaxTelLine.TelLineState state : new SmartFaxTelLine.TelLineState[] {
				SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE, SmartFaxTelLine.TelLineState.BACKGROUND}) {
			// Clearing the log per pass means the refusal message must have been logged by that
			// pass's request.
			ShadowLog.clear();
			SmartAppCommand volume = run(service, SmartFaxCmdId.REQUEST_CHANGE_ONHOOK_VOLUME, "ONHOOK_VOLUME", 2);
			// The command still finishes, since run asserts it, but it carries no RESULT key and
			// leaves the line state as it was.
			assertFalse(volume.getResults().containsKey("RESULT"));
			assertEquals(state, line.getTelLineState());
			assertTrue(state + " logs the refused request", ShadowLog.getLogs().stream()
					.anyMatch(log -> log.msg.equals("unexpected command(change onhook-volume)")));
			run(service, SmartAppCmdId.REQUEST_APPSTOP, "APPLICATION_DISPLAY", false);
		}
	}

	/** A job history entry that sent to a cloud-fax address book entry lists it on the cloud line. */
	@Test
	public void historyDetailShowsTheCloudLine() throws Exception {
		JSONObject printer = printer();
		// Entry 9 has selectLine CLOUD_FAX; adding "cloud" to the capability's lineList makes that
		// line available.
		printer.getJSONArray("entries").put(new JSONObject("{entryId:'9',registrationNumber:9,keyDisplay:'Cloud',"
				+ "name:'Cloud',selectLine:'CLOUD_FAX',entryKind:['address'],faxData:{faxNumber:'0311112222'}}"));
		printer.getJSONObject("capability").getJSONObject("destinationSettingCapability")
				.getJSONObject("manualDestinationSettingCapability").getJSONObject("faxAddressInfoCapability")
				.getJSONArray("lineList").put("cloud");
		SmartFaxService service = start(printer);
		SmartFaxApplication app = (SmartFaxApplication) service.getApplication();
		// The shared FaxService's capabilities map is cleared before the job setting holder is
		// initialized from it, the configuration holder and the machine status.
		FaxService.getService().clearCapabilitiesMap();
		service.getJobSettingHolder().init(FaxService.getService(),
				(FaxConfigurationDataHolder) app.getConfigurationDataHolder(), app.getMachineStatus());

		Bundle history = new Bundle();
		// The history's destination refers to address book entry "9" by entryId only.
		history.putString("INFO_JOB_DATA", "{\"JOB_SETTING\":{},\"DEST_SETTING\":{\"destinationSetting\":"
				+ "[{\"addressbookDestinationSetting\":{\"entryId\":\"9\",\"destinationKind\":\"fax\"}}]}}");
		SmartAppCommand command = new SmartAppCommand(SmartAppCmdId.REQUEST_GET_HISTORY, new ParamSet());
		((SmartFaxModeSave) service.getModeSave()).updateHistoryDetail(history, command);
		@SuppressWarnings("unchecked")
		List<HistoryDetailDestItem> destinations = (List<HistoryDetailDestItem>) command.getResults().get("HISTORY_DETAIL_DEST");
		assertEquals(1, destinations.size());
		// The address shows registration number 9 padded to five digits in brackets, followed by
		// the name: "[00009]Cloud".
		assertEquals("[00009]Cloud", destinations.get(0).destAddress);
		assertEquals(R.raw.icon_service_faxcloud, destinations.get(0).destIconId);
		assertEquals(R.string.txid_fax_history_detail_cloud, destinations.get(0).line);
	}
}
