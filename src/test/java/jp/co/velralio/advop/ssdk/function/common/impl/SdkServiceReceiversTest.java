/*
 * Exercises the receivers that carry requests and events between the app and the SDK service
 * through PrinterHost, which each test installs into the Robolectric application. The fax test
 * connects a FaxEventReceiver before and after the service exists. It then fans six event kinds
 * out to two listeners and checks that each stream is released at the service again. The auth test
 * drives login changes and the logout and power-mode locks from the service side. The icon test
 * answers the preset icon request from its own receiver and checks the list the manager builds
 * from it.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.smartfax.FaxStart;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import printerhost.PrinterHost;
import printerhost.SdkService;

/** The receivers of the SDK service's requests and events, and the program service's icon list. */
@RunWith(RobolectricTestRunner.class)
public class SdkServiceReceiversTest {

	/**
	 * Prefix of the fax event action names; each event name in the table below is appended to it.
	 */
	private static final String FAX = "jp.co.velralio.isdk.sdkservice.fax.";
	/**
	 * Prefix shared by the program service's request action, answer action and permission names.
	 */
	private static final String PROGRAM = "jp.co.velralio.advop.programinfoservice.";

	/**
	 * Filled from listener callbacks on other threads, hence the concurrent list; tests read it by
	 * position, so the order of recording matters.
	 */
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	@Test
	public void faxStreamsStartAndEndAtThePrinterAndTheirEventsReachTheirListeners() throws Exception {
		FaxEventReceiver receiver = new FaxEventReceiver();
		// Before install there is no service, so the job subscription gives null and the event
		// stream reports DISCONNECTED.
		assertNull("no SDK service to answer", receiver.startReceiveJobEvent());
		assertEquals(AsyncConnectState.STATE.DISCONNECTED, receiver.startReceiveEvent().getState());

		// The installed host's SdkService is used to inject events and to read the state the
		// service keeps.
		SdkService printer = install(new Bundle()).sdkService();
		receiver.addAsyncEventListener(new AsyncEventListener() {
			public void onReceiveAppEvent(String message) { mEvents.add("app " + message); }
			public void onReceiveJobEvent(String message) { mEvents.add("job " + message); }
			public void onReceiveFaxReceiveEvent(String message) { mEvents.add("receive " + message); }
			public void onReceiveAuthStateEvent(LinkedHashMap<String, String> map) { }
			public void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> map) { }
			public void onReceiveConnectState() { }
			public void onReceiveResetTimerEvent(String message) { mEvents.add("timer " + message); }
			public void onReceiveResetSettingEvent(String message) { mEvents.add("setting " + message); }
		});
		receiver.addFaxEventListener(new FaxEventListener() {
			public void onReceiveFaxLine(String line) { mEvents.add("line " + line); }
			public void onReceiveManualEmailReceive(String message) { mEvents.add("email " + message); }
		});
		// Now that the service exists, the same call reports CONNECTED.
		assertEquals(AsyncConnectState.STATE.CONNECTED, receiver.startReceiveEvent().getState());
		assertEquals(AsyncConnectState.ERROR_CODE.NO_ERROR, receiver.startReceiveEmailEvent().getErrorCode());
		// This id must come back from endReceiveJobEvent later.
		String subscription = receiver.startReceiveJobEvent();
		assertNotNull(subscription);

		String[][] sent = {{"AsyncAppStateEvent.APP_STATE_EVENT", "app"}, {"AsyncAppStateEvent.RESET_TIMER_EVENT", "timer"},
				{"AsyncAppStateEvent.RESET_SETTING_EVENT", "setting"}, {"AsyncAppStateEvent.FAX_LINE_EVENT", "line"},
				{"AsyncEmailEvent.EMAIL_EVENT", "email"}, {"AsyncJobEvent.JOB_EVENT", "job"}};
		// Each event goes out under its full action name with a body naming its tag, and every
		// send must report success.
		for (String[] event : sent) {
			assertTrue(printer.sendFaxEvent(FAX + event[0], null, new JSONObject().put("name", event[1])));
		}
		// Events arrive asynchronously, so the checks below run only once all six have been
		// recorded.
		FaxStart.await(() -> mEvents.size() == sent.length);
		for (int i = 0; i < sent.length; i++) {
			// Order is kept as sent, and each listener receives the body wrapped under a data key;
			// for example, the first entry becomes app {"data":{"name":"app"}}.
			assertEquals(sent[i][1] + " {\"data\":{\"name\":\"" + sent[i][1] + "\"}}", mEvents.get(i));
		}

		// Ending the event stream clears both the app-state and email receiving flags at the
		// service.
		assertEquals(AsyncConnectState.STATE.CONNECTED, receiver.endReceiveEvent().getState());
		assertFalse(printer.state().getBoolean(SdkService.APP_STATE_RECEIVING));
		assertFalse(printer.state().getBoolean(SdkService.EMAIL_RECEIVING));
		assertEquals(subscription, receiver.endReceiveJobEvent());
		assertTrue(printer.state().getStringArrayList(SdkService.JOB_SUBSCRIPTIONS).isEmpty());
		// A second end finds no subscription left and returns null.
		assertNull(receiver.endReceiveJobEvent());
	}

	@Test
	public void logoutAndPowerModeLocksHoldAtThePrinter() throws Exception {
		SdkService printer = install(new Bundle()).sdkService();
		AuthEventReceiver auth = new AuthEventReceiver();
		// Records the event name together with the LOGIN_STATUS flag from its bundle.
		auth.addAuthEventListener((event, bundle) -> mEvents.add(event + " " + bundle.getBoolean("LOGIN_STATUS")));
		Bundle login = new Bundle();
		login.putBoolean("LOGIN_STATUS", true);
		assertTrue(printer.changeAuthState(login));
		FaxStart.await(() -> mEvents.size() == 1);
		assertEquals("AUTH_STATE_CHANGED true", mEvents.get(0));
		assertTrue(auth.getAuthState().getBoolean("LOGIN_STATUS"));

		assertTrue(AuthEventReceiver.lockLogout(true));
		// While logout is locked, the empty bundle that logs out is refused by the service.
		assertFalse("logout while locked", printer.changeAuthState(new Bundle()));
		assertTrue(AuthEventReceiver.lockLogout(false));
		assertTrue(printer.changeAuthState(new Bundle()));
		FaxStart.await(() -> mEvents.size() == 2);

		// The lock result reaches the callback asynchronously and becomes the third recorded
		// event.
		SystemEventReceiver.lockPowerMode(true, (event, data) -> mEvents.add(event + " " + data.getBoolean("RESULT")));
		FaxStart.await(() -> mEvents.size() == 3);
		assertEquals("LOCK_POWER_MODE_RESULT true", mEvents.get(2));
		assertFalse("energy saving while locked", printer.changePowerMode(1));
		SystemEventReceiver.lockPowerMode(false, null);
		// Unlocking has no callback here, so the test waits for the service's lock list to empty
		// before trying energy saving again.
		FaxStart.await(() -> printer.state().getStringArrayList(SdkService.POWER_MODE_LOCKS).isEmpty());
		assertTrue(printer.changePowerMode(1));
	}

	@Test
	public void presetIconsComeInTheOrderOfTheirIds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install(new Bundle());
		ProgramInfoManager manager = ((SmartFaxApplication) app).getProgramInfoManager();
		manager.open();
		// The answering receiver runs on its own looper thread rather than the main one.
		HandlerThread service = new HandlerThread("programinfoservice");
		service.start();
		IntentFilter filter = new IntentFilter(PROGRAM + "PRESETICON_LIST_GET");
		// High priority puts this receiver first for the request, and setResultCode(0) sets the
		// result the broadcast carries back.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setResultCode(0);
				Intent answer = new Intent(PROGRAM + "RES_PRESETICON_LIST_GET");
				answer.putExtra("RESULT", 0);
				// The items are out of id order and include a non-numeric id and an empty icon,
				// which the expected result shows are dropped.
				answer.putExtra("ICON_LIST", "{\"item\":[{\"id\":\"3\",\"icon\":\"c.png\"},{\"id\":\"1\",\"icon\":\"a.png\"},"
						+ "{\"id\":\"x\",\"icon\":\"x.png\"},{\"id\":\"4\",\"icon\":\"\"},{\"id\":\"2\",\"icon\":\"b.png\"}]}");
				context.sendBroadcast(answer);
			}
		}, filter, PROGRAM + "SERVICE", new Handler(service.getLooper()), Context.RECEIVER_EXPORTED);

		Uri[] icons = manager.getPreseticonList();
		manager.close();
		service.quit();
		String assets = "content://jp.co.velralio.advop.programinfoservice.assetprovider/";
		// Only ids 1, 2 and 3 remain; they are sorted by numeric id and turned into asset provider
		// content URIs.
		assertArrayEquals(new Uri[] {Uri.parse(assets + "a.png"), Uri.parse(assets + "b.png"), Uri.parse(assets + "c.png")}, icons);
	}

	/**
	 * Installs the host into the Robolectric application; the supplier returns every service the
	 * app has started so far, as Robolectric records them.
	 */
	private static PrinterHost install(Bundle device) {
		Application app = RuntimeEnvironment.getApplication();
		return PrinterHost.install(app, device, () -> shadowOf(app).getAllStartedServices());
	}
}
