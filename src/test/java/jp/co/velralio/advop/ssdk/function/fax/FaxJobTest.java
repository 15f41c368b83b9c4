/*
 * Exercises FaxService and FaxJob against a printer host. startPrinter loads
 * /printerhost/start.json, starts a REST server from it, installs a PrinterHost whose SDK service
 * listens to that server, and begins a new app process. Requests are built with request(), and
 * each job is wrapped in a Recorder that collects its state callbacks in order. Because callbacks
 * arrive on other threads, the tests wait with FaxStart.await until the job states, the service
 * states and the host's job subscriptions settle.
 */
package jp.co.velralio.advop.ssdk.function.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.smartfax.FaxStart;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAttributeException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAuthorizedException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody;
import printerhost.PrinterHost;
import printerhost.SdkService;
import printerhost.rest.PrinterRestServer;

/** Fax jobs and the fax service against the printer stand-in (REST service and SDK service). */
@RunWith(RobolectricTestRunner.class)
public class FaxJobTest {

	/**
	 * Set by startPrinter at the start of each test and stopped after it.
	 */
	private PrinterRestServer mRest;
	/**
	 * Gives access to the SDK service's state, which the tests read for job subscriptions and the
	 * receiving flag.
	 */
	private PrinterHost mHost;

	@After
	public void stopPrinter() {
		mRest.stop();
	}

	@Test
	public void jobsReachThePrinterAndEachGetsItsOwnStates() throws Exception {
		startPrinter(false);
		FaxService service = FaxService.getService();
		// Copy-on-write, because the service listener is called on other threads while the test
		// reads the list.
		List<FaxServiceState> serviceStates = new CopyOnWriteArrayList<FaxServiceState>();
		FaxServiceAttributeListener serviceListener = new FaxServiceAttributeListener() {
			@Override
			public void attributeUpdate(FaxServiceAttributeEvent event) {
				serviceStates.add(event.getAttributes().get(FaxServiceState.class));
			}
		};
		// Registering the listener must report a connected state.
		assertEquals(AsyncConnectState.STATE.CONNECTED,
				service.addFaxServiceAttributeListener(serviceListener, false).getState());
		GetStartUpInfoResponseBody startUp = service.getStartUpInfo();
		FaxServiceAttributeSet status = service.getAttributes(startUp.getFaxStatus());
		assertEquals(FaxServiceState.IDLE, status.get(FaxServiceState.class));
		// At start-up the printer reports state IDLE and remaining memory 100.
		assertEquals(100, ((FaxServiceRemainingMemory) status.get(FaxServiceRemainingMemory.class)).getRemainingMemory());
		assertEquals(Arrays.asList(FaxResolution.STANDARD, FaxResolution.DETAIL, FaxResolution.SUPER_FINE),
				service.getSupportedAttributeValues(FaxResolution.class));
		MaxMinSupported density = (MaxMinSupported) service.getSupportedAttributeValues(ManualDensity.class);
		assertEquals("-3", density.getMinValue());
		assertEquals("3", density.getMaxValue());
		assertNull("a range the printer does not report", service.getSupportedAttributeType(JobStoppedTimeoutPeriod.class));
		assertTrue(service.getSupportedAttributeCategories().contains(DestinationSetting.class));

		// STANDARD and DETAIL share one category, so DETAIL replaces STANDARD and the set holds
		// two attributes, resolution and destinations. Adding DETAIL again changes nothing and
		// returns false.
		FaxRequestAttributeSet resolutions = request("0311112222", FaxResolution.STANDARD, FaxResolution.DETAIL);
		assertEquals("one attribute per category", 2, resolutions.size());
		assertFalse(resolutions.add(FaxResolution.DETAIL));
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		// While the first job runs, a second send on the same job must throw FaxException.
		assertTrue(first.job.send(resolutions, null, null));
		try {
			first.job.send(request("0311112222"), null, null);
			fail("a second start while the job runs");
		} catch (FaxException expected) {
		}
		FaxRequestAttributeSet subAddressed = request("0633334444");
		((FaxAddressManualDestinationSetting) ((DestinationSetting) subAddressed.get(DestinationSetting.class)).get(0)).setSubAddress("45");
		// A second job, sent with sub-address 45, runs alongside the first.
		assertTrue(second.job.send(subAddressed, null, null));
		// Waits for both completions, at least two service-state events ending in IDLE, and no job
		// subscriptions left in the host.
		FaxStart.await(() -> first.states.contains("completed") && second.states.contains("completed")
				&& serviceStates.size() >= 2 && serviceStates.get(serviceStates.size() - 1) == FaxServiceState.IDLE
				&& subscriptions().isEmpty());

		assertEquals(Arrays.asList("processing", "completed"), first.states);
		assertEquals(Arrays.asList("processing", "completed"), second.states);
		// Job ids follow start order: 1 for the first job and 2 for the second.
		assertEquals("1", first.job.getCurrentJobId());
		assertEquals("2", second.job.getCurrentJobId());
		// The last event's job settings show detail, the resolution that replaced STANDARD.
		assertEquals("detail", ((FaxJobSetting) first.last.get(FaxJobSetting.class)).getValues().get("faxResolution"));
		assertEquals(FaxServiceState.PROCESSING, serviceStates.get(0));
		GetCommunicationLogResponseBody log = service.getSendResultLog(null);
		assertEquals(2, log.getCommunicationLists().size());
		// The second job's number heads the send log, and its sub-address reaches the recent
		// destinations.
		assertEquals("0633334444", log.getCommunicationLists().get(0).getAddress());
		assertEquals("45", service.getRecentDestinations("fax", null).getRecentDestinationsLists().get(0).getFax().getSubAddress());
		// A finished job refuses a new send with IllegalStateException, not the FaxException a
		// running job gives. It also refuses a cancel and has no job attributes left.
		try {
			first.job.send(request("0311112222"), null, null);
			fail("a finished job starts again");
		} catch (IllegalStateException expected) {
		}
		try {
			first.job.cancelFaxJob(null);
			fail("a finished job is cancelled");
		} catch (FaxException expected) {
		}
		assertEquals(0, first.job.getJobAttributes(null).size());
		assertTrue(service.removeFaxServiceAttributeListener(serviceListener));
		// With all jobs done, the host must not report the app as receiving.
		assertFalse(mHost.sdkService().state().getBoolean(SdkService.APP_STATE_RECEIVING));
	}

	@Test
	public void refusedStartsLetGoOfTheStreamAndARestartShowsTheJobRunning() throws Exception {
		startPrinter(true);
		Recorder job = new Recorder();
		FaxRequestAttributeSet stamped = request("0311112222", ScanStamp.ON, OriginalSide.TOP_TO_TOP);
		// The stamp with these originals is refused with FaxAttributeException by both verify and
		// send.
		try {
			job.job.verify(stamped, "1234");
			fail("two-sided originals with a stamp pass the check");
		} catch (FaxAttributeException expected) {
		}
		try {
			job.job.send(stamped, "1234", null);
			fail("two-sided originals with a stamp start");
		} catch (FaxAttributeException expected) {
		}
		// A wrong user code and a missing one must both fail authorization.
		for (String userCode : new String[] {"9999", null}) {
			try {
				job.job.send(request("0311112222"), userCode, null);
				fail("a job starts for user code " + userCode);
			} catch (FaxAuthorizedException expected) {
			}
		}
		// None of the refused starts may leave a job subscription in the host.
		assertTrue(subscriptions().isEmpty());
		assertTrue(job.job.verify(request("0311112222"), "1234"));

		// User code 1234 with third argument 1 starts the job; the same pair is given later to
		// restart on a new job.
		assertTrue(job.job.send(request("0311112222"), "1234", "1"));
		FaxStart.await(() -> job.states.contains("completed"));
		Recorder restarted = new Recorder();
		// restart on a new Recorder's job returns false, yet reports one processing event whose
		// attributes hold job settings.
		assertFalse(restarted.job.restart("1234", "1"));
		assertEquals(Arrays.asList("processing"), restarted.states);
		assertNotNull(restarted.last.get(FaxJobSetting.class));
	}

	/** Starts the printer from the start data; a restricted one takes only user code 1234 and no stamp on two sides. */
	private void startPrinter(boolean restricted) throws Exception {
		// The rest object of start.json is the REST server's state. The restricted variant sets
		// user code 1234 as the only accepted code and turns on the two-sided/stamp exclusion.
		JSONObject data;
		try (InputStream in = FaxJobTest.class.getResourceAsStream("/printerhost/start.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject state = data.getJSONObject("rest");
		if (restricted) {
			state.put("userCodes", new JSONArray().put("1234"));
			state.getJSONObject("capability").getJSONObject("faxInfoCapability").put("twoSidedAndStampExclusion", true);
		}
		mRest = FaxStart.startRest(state);
		mHost = PrinterHost.install(RuntimeEnvironment.getApplication(), new Bundle(), null);
		mHost.sdkService().listenTo(mRest);
		FaxStart.newProcess();
	}

	private List<String> subscriptions() {
		// The host's state holds no list until a subscription has been made; an empty list is
		// returned then.
		List<String> ids = mHost.sdkService().state().getStringArrayList(SdkService.JOB_SUBSCRIPTIONS);
		return ids == null ? Arrays.<String>asList() : ids;
	}

	/**
	 * Builds one manual FAX destination with the number and adds the given attributes. An
	 * attribute of a category already in the set replaces the earlier one, as the first test
	 * shows.
	 */
	private static FaxRequestAttributeSet request(String faxNumber, FaxRequestAttribute... more) {
		FaxAddressManualDestinationSetting destination = new FaxAddressManualDestinationSetting();
		destination.setDestinationKind(DestinationKind.FAX.getValue());
		destination.setFaxNumber(faxNumber);
		DestinationSetting destinations = new DestinationSetting();
		destinations.add(destination);
		FaxRequestAttributeSet attributes = new HashFaxRequestAttributeSet(more);
		attributes.add(destinations);
		return attributes;
	}

	/** A job and the states its listener was told, in order. */
	private static final class Recorder implements FaxJobListener {
		/**
		 * The constructor registers this Recorder as the job's listener before any send, so every
		 * event of the job is recorded.
		 */
		final FaxJob job = new FaxJob();
		/**
		 * Copy-on-write, because callbacks add states on other threads while the test reads the
		 * list.
		 */
		final List<String> states = new CopyOnWriteArrayList<String>();
		/**
		 * Attributes of the latest event; volatile because callbacks run on other threads.
		 */
		volatile FaxJobAttributeSet last;

		Recorder() {
			job.addFaxJobListener(this);
		}

		private void add(String state, FaxJobEvent event) {
			// last is written before the state is added, so a thread that sees a state also sees
			// that event's attributes or later ones.
			last = event.getAttributes();
			states.add(state);
		}

		/**
		 * Each callback records its state name, and the tests compare these names in order.
		 */
		@Override
		public void jobProcessing(FaxJobEvent event) {
			add("processing", event);
		}

		@Override
		public void jobProcessingStop(FaxJobEvent event) {
			add("processing_stopped", event);
		}

		@Override
		public void jobCompleted(FaxJobEvent event) {
			add("completed", event);
		}

		@Override
		public void jobPending(FaxJobEvent event) {
			add("pending", event);
		}

		@Override
		public void jobAborted(FaxJobEvent event) {
			add("aborted", event);
		}

		@Override
		public void jobCanceled(FaxJobEvent event) {
			add("canceled", event);
		}
	}
}
