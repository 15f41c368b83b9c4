/*
 * Runs the REST fax job wrappers and FaxJobMessageDispatcher against a server that allows only
 * scan_and_send and excludes a stamp with two-sided originals. The server also caps broadcast at
 * two destinations and accepts only user code 1234. The first test validates, creates, reads,
 * thumbnails and completes one job. It then checks the errors for canceling that ended job and for
 * reading an unknown one. The second test checks how each refusal is decoded, both as
 * InvalidResponseException from the wrapper and as exceptions from the dispatcher.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.smartfax.FaxStart;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.Thumbnail;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAttributeException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import printerhost.rest.PrinterRestServer;

/**
 * A fax job over REST as the SDK layer drives it: validate, create, status, thumbnail, end, and
 * the refusals it decodes (exclusive settings, login, limits).
 */
@RunWith(RobolectricTestRunner.class)
public class FaxJobRestTest {

    private PrinterRestServer mServer;

    @Before
    public void startPrinter() throws Exception {
        // The broadcast total of 2 is what makes three destinations too many in the last check.
        JSONObject capability = new JSONObject()
                .put("jobModeList", new JSONArray().put("scan_and_send"))
                .put("faxInfoCapability", new JSONObject().put("twoSidedAndStampExclusion", true))
                .put("destinationSettingCapability", new JSONObject()
                        .put("maxBroadcastNumber", new JSONObject().put("total", 2)));
        JSONObject data = new JSONObject().put("capability", capability)
                .put("userCodes", new JSONArray().put("1234")).put("jobMillis", 60000);
        mServer = FaxStart.startRest(data);
    }

    @After
    public void stopPrinter() {
        mServer.stop();
    }

    /**
     * Every set carries scan_and_send and a stamp, so the side alone decides the exclusion:
     * ONE_SIDE passes and TOP_TO_TOP is refused.
     */
    private static FaxRequestAttributeSet settings(OriginalSide side, String... numbers) {
        DestinationSetting destinations = new DestinationSetting();
        for (String number : numbers) {
            FaxAddressManualDestinationSetting destination = new FaxAddressManualDestinationSetting();
            destination.setDestinationKind("fax");
            destination.setFaxNumber(number);
            destinations.add(destination);
        }
        return new HashFaxRequestAttributeSet(new FaxRequestAttribute[] {
                JobMode.SCAN_AND_SEND, destinations, ScanStamp.ON, side});
    }

    /** The request FaxJobMessageDispatcher.requestStartFaxJob sends. */
    private static Request createRequest(FaxRequestAttributeSet attrs, String userCode) {
        RequestHeader header = new RequestHeader();
        // The subscription id and user code sent here come back in the job status as
        // subscriptionId and userCode.
        header.put("X-Subscription-Id", "subscription-7");
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-Target", "Internal");
        // Without this header the printer refuses with not_input_authentication.
        if (userCode != null) {
            header.put("X-Authorization-UserCode", userCode);
        }
        CreateJobRequestBody body = new CreateJobRequestBody();
        // FALSE makes createJob create a real job, whereas the dispatcher's verify leaves the job
        // list empty.
        body.setValidateOnly(Boolean.FALSE);
        // Each attribute writes its own values into the job setting.
        for (FaxRequestAttribute attribute : attrs.getList()) {
            attribute.applyToJobSetting(body.getJobSetting());
        }
        body.getJobOption().setManualPrintTraySelect(Boolean.TRUE);
        Request request = new Request();
        request.setHeader(header);
        request.setBody(body);
        return request;
    }

    private static Request userRequest(UpdateJobStatusRequestBody body) {
        Request request = new Request();
        // Status updates carry the accepted user code.
        request.getHeader().put("X-Authorization-UserCode", "1234");
        request.setBody(body);
        return request;
    }

    /**
     * Returns the exception from a refused createJob; an accepted job fails the test, so the
     * return after fail is never reached.
     */
    private static InvalidResponseException refusal(Request request) throws Exception {
        try {
            new Fax().createJob(request);
        } catch (InvalidResponseException e) {
            return e;
        }
        fail("the printer accepted the job");
        return null;
    }

    @Test
    public void jobIsValidatedCreatedFollowedAndEnded() throws Exception {
        FaxRequestAttributeSet attrs = settings(OriginalSide.ONE_SIDE, "0312345678");
        // Verifying creates nothing, which the empty job list confirms.
        assertTrue(new FaxJobMessageDispatcher().verifyFaxJob(attrs, "1234"));
        assertEquals("validateOnly creates no job", 0, new Fax().getJobList(new Request()).getBody().size());

        CreateJobResponseBody created = new Fax().createJob(createRequest(attrs, "1234")).getBody();
        String jobId = created.getJobId();
        assertNotNull(jobId);

        Job job = new Job(jobId);
        GetJobStatusResponseBody status = job.getJobStatus(new Request()).getBody();
        assertEquals(jobId, status.getJobId());
        // A newly created job starts in processing.
        assertEquals("processing", status.getJobStatus());
        assertEquals("subscription-7", status.getValue("subscriptionId"));
        assertEquals("1234", status.getValue("userCode"));
        // cloneValues exposes the destination as nested maps, with the fax number under
        // manualDestinationSetting and then faxAddressInfo.
        Map<String, Object> destination = status.getJobSetting().getDestinationSetting().get(0).cloneValues();
        @SuppressWarnings("unchecked")
        Map<String, Object> manual = (Map<String, Object>) destination.get("manualDestinationSetting");
        assertEquals("{faxNumber=0312345678}", String.valueOf(manual.get("faxAddressInfo")));

        Thumbnail thumbnail = new Thumbnail(jobId);
        // Before completion there is no page, and the stream is null rather than an error.
        assertNull("nothing scanned yet", thumbnail.getThumbnailInputStream(1));

        UpdateJobStatusRequestBody complete = new UpdateJobStatusRequestBody();
        complete.setJobStatus("completed");
        // The update is accepted with 202, and the job then reads completed.
        assertEquals(202, job.updateJobStatus(userRequest(complete)).getStatusCode());
        assertEquals("completed", job.getJobStatus(new Request()).getBody().getJobStatus());

        // The header arrives as X-rotate; Thumbnail reads "X-Rotate" and parses it.
        InputStream page = thumbnail.getThumbnailInputStream(1);
        assertNotNull(page);
        byte[] signature = new byte[4];
        // A PNG file begins with a byte followed by the letters PNG, so bytes 1 to 3 of the first
        // four are compared.
        assertEquals(4, page.read(signature));
        assertEquals("PNG", new String(signature, 1, 3, "US-ASCII"));
        // The rotation header parses to 0.
        assertEquals(0, thumbnail.getRotate());
        // Pages are numbered from 1, and this job has only one page.
        assertNull("one page only", thumbnail.getThumbnailInputStream(2));

        UpdateJobStatusRequestBody cancel = new UpdateJobStatusRequestBody();
        cancel.setJobStatus("canceled");
        try {
            job.updateJobStatus(userRequest(cancel));
            fail("an ended job was canceled");
        } catch (InvalidResponseException e) {
            // Canceling an ended job gives 400 with cannot_accept_now, which none of the busy, not
            // found or not authorized checks match.
            assertEquals(400, e.getStatusCode());
            assertEquals("error.cannot_accept_now", e.getBody().getErrors().get(0).getMessageId());
            assertFalse(Utils.isSystemBusyError(e) || Utils.isNotFoundError(e) || Utils.isNotAuthorizedError(e));
        }
        try {
            new Job("99").getJobStatus(new Request());
            fail("an unknown job was found");
        } catch (InvalidResponseException e) {
            // An unknown id is classed as not found.
            assertTrue(Utils.isNotFoundError(e));
        }
    }

    @Test
    public void refusedJobsCarryTheirDecodedErrors() throws Exception {
        FaxRequestAttributeSet exclusive = settings(OriginalSide.TOP_TO_TOP, "0312345678");
        try {
            // The dispatcher reports the exclusion as FaxAttributeException, naming both
            // attributes in its message.
            new FaxJobMessageDispatcher().verifyFaxJob(exclusive, "1234");
            fail("stamp on two-sided originals was accepted");
        } catch (FaxAttributeException e) {
            assertEquals("scanStamp and originalSide exclude each other", e.getUnsupportedAttributes());
        }
        // Sent straight through the wrapper, the same settings come back as a 400 carrying
        // exclusive_job_settings.
        InvalidResponseException exclusiveError = refusal(createRequest(exclusive, "1234"));
        assertEquals(400, exclusiveError.getStatusCode());
        assertTrue(exclusiveError.hasBody());
        assertEquals("error.exclusive_job_settings", exclusiveError.getBody().getErrors().get(0).getMessageId());

        FaxRequestAttributeSet valid = settings(OriginalSide.ONE_SIDE, "0312345678");
        // A missing user code is classed as not authorized, while a wrong code gives login_failed
        // instead.
        InvalidResponseException noUser = refusal(createRequest(valid, null));
        assertTrue(Utils.isNotAuthorizedError(noUser));
        assertEquals("error.not_input_authentication", noUser.getBody().getErrors().get(0).getMessageId());
        assertEquals("error.login_failed",
                refusal(createRequest(valid, "9999")).getBody().getErrors().get(0).getMessageId());
        try {
            // Through the dispatcher the missing code arrives as FaxResponseException with status
            // 401 and errors keyed by message id.
            new FaxJobMessageDispatcher().verifyFaxJob(valid, null);
            fail("a job without user code was accepted");
        } catch (FaxResponseException e) {
            assertEquals(401, e.getStatusCode());
            assertTrue(e.getErrors().containsKey("error.not_input_authentication"));
        }

        // Three destinations against a broadcast limit of two.
        FaxRequestAttributeSet tooMany = settings(OriginalSide.ONE_SIDE, "01", "02", "03");
        try {
            new FaxJobMessageDispatcher().verifyFaxJob(tooMany, "1234");
            fail("more destinations than the broadcast limit were accepted");
        } catch (FaxResponseException e) {
            assertEquals(400, e.getStatusCode());
            // Exactly one error, invalid_param_value, comes back.
            assertEquals("[error.invalid_param_value]", e.getErrors().keySet().toString());
        }
    }
}
