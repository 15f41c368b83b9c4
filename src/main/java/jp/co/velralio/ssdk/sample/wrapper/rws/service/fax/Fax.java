/*
 * Maps each fax operation onto one HTTP method and one path under the fax service root, sends it
 * through a single BasicRestContext, and pairs the raw reply with its decoded body. Most calls
 * pass their accepted status codes to checkJson and build the typed body from the map it returns.
 * Calls without a body hand the same codes to Response.empty. A few calls skip the check and
 * decode the body for one success status only, so the caller reads the status instead of catching
 * an exception. The instance keeps no state besides the context.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionResponseBody;

/**
 * The fax service of the device's REST API (paths under /rws/service/fax). Each call sends the
 * request as given and decodes the reply; a status the call does not accept raises
 * InvalidResponseException, except where a method says it returns the status instead.
 */
public class Fax {

    /**
     * Every path given to send is appended to this root, so relative paths must begin with a
     * slash: "/jobs" becomes "/rws/service/fax/jobs". Package-private, so other classes in this
     * package can read it.
     */
    static final String PATH = "/rws/service/fax";

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String PUT = "PUT";
    private static final String DELETE = "DELETE";

    /**
     * Status aliases used as accepted-status lists below; which ones a call passes decides whether
     * a reply is decoded or rejected.
     */
    private static final int OK = HttpURLConnection.HTTP_OK;
    private static final int CREATED = HttpURLConnection.HTTP_CREATED;
    private static final int ACCEPTED = HttpURLConnection.HTTP_ACCEPTED;

    /**
     * Every request goes through this one context; the no-argument constructor creates a fresh
     * one, while the other constructor lets callers share one context between wrappers.
     */
    private final BasicRestContext mContext;

    public Fax() {
        this(new BasicRestContext());
    }

    /**
     * The context is stored as given with no null check, so a null context only fails at the first
     * send.
     */
    public Fax(BasicRestContext context) {
        mContext = context;
    }

    /**
     * Single exit to the device: prefixes PATH and passes the method, full path and caller's
     * request unchanged to the context.
     */
    private RestResponse send(String method, String path, Request request) throws IOException {
        return mContext.execute(method, PATH + path, request);
    }

    public Response<GetFaxStatusResponseBody> getFaxStatus(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/status", request);
        // checkJson(OK) yields the reply's JSON as a map only for a 200, so the body wrapper is
        // never built from an error reply.
        return new Response<GetFaxStatusResponseBody>(response, new GetFaxStatusResponseBody(response.checkJson(OK)));
    }

    public Response<EmptyResponseBody> postFaxStatus(Request request) throws IOException, InvalidResponseException {
        // Either 200 or 202 counts as success here; no body is read in either case.
        return Response.empty(send(POST, "/status", request), OK, ACCEPTED);
    }

    public Response<GetCapabilityResponseBody> getCapability(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/capability", request);
        return new Response<GetCapabilityResponseBody>(response, new GetCapabilityResponseBody(response.checkJson(OK)));
    }

    public Response<GetJobListResponseBody> getJobList(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/jobs", request);
        return new Response<GetJobListResponseBody>(response, new GetJobListResponseBody(response.checkJson(OK)));
    }

    /**
     * 201 when the job was created, 200 when only validated (validateOnly).
     */
    public Response<CreateJobResponseBody> createJob(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(POST, "/jobs", request);
        // Both accepted statuses are decoded into the same wrapper, so getStatusCode on the result
        // is what tells the two cases apart.
        return new Response<CreateJobResponseBody>(response, new CreateJobResponseBody(response.checkJson(OK, CREATED)));
    }

    public Response<GetConfigurationResponseBody> getConfiguration(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/configuration", request);
        return new Response<GetConfigurationResponseBody>(response, new GetConfigurationResponseBody(response.checkJson(OK)));
    }

    public Response<EmptyResponseBody> updateFaxConfiguration(Request request) throws IOException, InvalidResponseException {
        // Only 200 is accepted for this PUT, unlike the POST calls that also take 202.
        return Response.empty(send(PUT, "/configuration", request), OK);
    }

    public Response<GetAuthRestrictionResponseBody> getAuthRestriction(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/authRestriction", request);
        return new Response<GetAuthRestrictionResponseBody>(response, new GetAuthRestrictionResponseBody(response.checkJson(OK)));
    }

    public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/startUpInfo", request);
        return new Response<GetStartUpInfoResponseBody>(response, new GetStartUpInfoResponseBody(response.checkJson(OK)));
    }

    public Response<GetTelLineResponseBody> getTelLine(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/telLine", request);
        return new Response<GetTelLineResponseBody>(response, new GetTelLineResponseBody(response.checkJson(OK)));
    }

    public Response<UpdateTelLineResponseBody> updateTelLine(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(PUT, "/telLine", request);
        // Unlike the configuration PUT, this PUT's reply carries a JSON body, decoded just as a
        // GET reply is.
        return new Response<UpdateTelLineResponseBody>(response, new UpdateTelLineResponseBody(response.checkJson(OK)));
    }

    public Response<GetRecentDestinationsResponseBody> getRecentDestinations(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/recentDestinations", request);
        return new Response<GetRecentDestinationsResponseBody>(response, new GetRecentDestinationsResponseBody(response.checkJson(OK)));
    }

    public Response<GetCommunicationLogResponseBody> getCommunicationLog(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/communicationLog", request);
        return new Response<GetCommunicationLogResponseBody>(response, new GetCommunicationLogResponseBody(response.checkJson(OK)));
    }

    public Response<GetFcodePersonalBoxResponseBody> getFcodePersonalBox(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/fcodePersonalBox", request);
        return new Response<GetFcodePersonalBoxResponseBody>(response, new GetFcodePersonalBoxResponseBody(response.checkJson(OK)));
    }

    /**
     * Returns the status whatever it is; a refusal carries its error body.
     */
    public ManualEmailReceiveResponse startManualEmailReceive(Request request) throws IOException {
        // No accepted-status list is given, so the status check is left to
        // ManualEmailReceiveResponse, which gets the raw reply.
        RestResponse response = send(POST, "/manualEmailReceive", request);
        return new ManualEmailReceiveResponse(response);
    }

    public Response<CreateValidateSendResultCertificationResponseBody> createValidateSendResultCertification(Request request)
            throws IOException, InvalidResponseException {
        // Accepts only 200, although the call is a POST.
        RestResponse response = send(POST, "/sendResultCertification", request);
        return new Response<CreateValidateSendResultCertificationResponseBody>(response,
                new CreateValidateSendResultCertificationResponseBody(response.checkJson(OK)));
    }

    /**
     * Returns the status whatever it is; the body is null unless the status is 200.
     */
    public Response<ValidateStoredDocUserRistrictAccessResponseBody> createValidateStoredDocUserRistrictAccess(Request request)
            throws IOException {
        RestResponse response = send(POST, "/storedDocUserRestrictAccess", request);
        // toMap is called only on a 200, so an error reply is never decoded as this body; for
        // example a 403 gives a Response with status 403 and a null body, and callers must check
        // the status before reading the body.
        Map<String, Object> values = response.getStatusCode() == OK ? response.toMap() : null;
        return new Response<ValidateStoredDocUserRistrictAccessResponseBody>(response,
                values == null ? null : new ValidateStoredDocUserRistrictAccessResponseBody(values));
    }

    public Response<EmptyResponseBody> postAuthDeviceDispInfo(Request request) throws IOException, InvalidResponseException {
        // Same 200-or-202 rule as postFaxStatus; the DELETE of this resource and the display info
        // POST below accept the same pair.
        return Response.empty(send(POST, "/authDeviceDispInfo", request), OK, ACCEPTED);
    }

    public Response<EmptyResponseBody> deleteAuthDeviceDispInfo(Request request) throws IOException, InvalidResponseException {
        return Response.empty(send(DELETE, "/authDeviceDispInfo", request), OK, ACCEPTED);
    }

    public Response<EmptyResponseBody> postDispInfo(Request request) throws IOException, InvalidResponseException {
        return Response.empty(send(POST, "/dispInfo", request), OK, ACCEPTED);
    }

    /**
     * True when the device accepted the command (202).
     */
    public boolean postPrintJobSuspent(Request request) throws IOException, InvalidResponseException {
        // Response.empty first rejects anything but 200 or 202, then the comparison maps the two
        // survivors to a boolean: 202 gives true, 200 gives false.
        return Response.empty(send(POST, "/printJobSuspended", request), OK, ACCEPTED).getStatusCode() == ACCEPTED;
    }

    /**
     * Returns the status whatever it is; the body is null unless the status is 202.
     */
    public Response<PostFilesExclusionResponseBody> postExclusionStoredDocFile(Request request) throws IOException {
        RestResponse response = send(POST, "/storedDocFiles/exclusion", request);
        // Here the body is decoded only on 202, not 200, so a 200 reply also yields a null body.
        // The body type is the storage service's exclusion response, reused for this fax path.
        Map<String, Object> values = response.getStatusCode() == ACCEPTED ? response.toMap() : null;
        return new Response<PostFilesExclusionResponseBody>(response,
                values == null ? null : new PostFilesExclusionResponseBody(values));
    }

    public Response<GetStandbyFileListResponseBody> getTransmissionStandbyFile(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/standbyFiles", request);
        return new Response<GetStandbyFileListResponseBody>(response, new GetStandbyFileListResponseBody(response.checkJson(OK)));
    }

    public Response<EmptyResponseBody> updateSendTimeOfStandbyFile(Request request, String fileId) throws IOException, InvalidResponseException {
        // fileId is put into the path unchanged, so it must already be a valid single path
        // segment; the same holds for fileId and addressId in every standby-file call below.
        return Response.empty(send(PUT, "/standbyFiles/" + fileId + "/sendTime", request), OK, ACCEPTED);
    }

    public Response<EmptyResponseBody> createSendOfStandbyFile(Request request, String fileId) throws IOException, InvalidResponseException {
        return Response.empty(send(POST, "/standbyFiles/" + fileId + "/send", request), OK, ACCEPTED);
    }

    public Response<EmptyResponseBody> deleteStandbyFile(Request request, String fileId) throws IOException, InvalidResponseException {
        return Response.empty(send(DELETE, "/standbyFiles/" + fileId, request), OK, ACCEPTED);
    }

    public Response<GetStandbyFileAddressResponseBody> getTransmissionStandbyFileAddress(Request request, String fileId)
            throws IOException, InvalidResponseException {
        RestResponse response = send(GET, "/standbyFiles/" + fileId + "/addresses", request);
        return new Response<GetStandbyFileAddressResponseBody>(response, new GetStandbyFileAddressResponseBody(response.checkJson(OK)));
    }

    public Response<EmptyResponseBody> createTransmissionStandbyFileAddress(Request request, String fileId)
            throws IOException, InvalidResponseException {
        // Adding an address accepts 201 as well as 200, but no body is read from either.
        return Response.empty(send(POST, "/standbyFiles/" + fileId + "/addresses", request), OK, CREATED);
    }

    public Response<EmptyResponseBody> updateTransmissionStandbyFileAddressEdit(Request request, String fileId, String addressId)
            throws IOException, InvalidResponseException {
        // Editing an address accepts only 200 and reads no body, while deleting it in the next
        // method decodes a JSON body.
        return Response.empty(send(PUT, "/standbyFiles/" + fileId + "/addresses/" + addressId, request), OK);
    }

    public Response<DeleteStandbyFileAddressResponseBody> deleteTransmissionStandbyFileAddressEdit(Request request, String fileId,
            String addressId) throws IOException, InvalidResponseException {
        RestResponse response = send(DELETE, "/standbyFiles/" + fileId + "/addresses/" + addressId, request);
        return new Response<DeleteStandbyFileAddressResponseBody>(response, new DeleteStandbyFileAddressResponseBody(response.checkJson(OK)));
    }

    public Response<CreateLockOfStandbyFileResponseBody> createLockOfStandbyFile(Request request, String fileId)
            throws IOException, InvalidResponseException {
        RestResponse response = send(POST, "/standbyFiles/" + fileId + "/lock", request);
        // Taking a lock accepts 200 or 201 and decodes the body in both cases; updating or
        // releasing the lock below accepts only 200 and reads no body.
        return new Response<CreateLockOfStandbyFileResponseBody>(response, new CreateLockOfStandbyFileResponseBody(response.checkJson(OK, CREATED)));
    }

    public Response<EmptyResponseBody> updateLockOfStandbyFile(Request request, String fileId) throws IOException, InvalidResponseException {
        return Response.empty(send(PUT, "/standbyFiles/" + fileId + "/lock", request), OK);
    }

    public Response<EmptyResponseBody> deleteLockOfStandbyFile(Request request, String fileId) throws IOException, InvalidResponseException {
        return Response.empty(send(DELETE, "/standbyFiles/" + fileId + "/lock", request), OK);
    }

    /**
     * Asks the device to show its address book registration screen, as the given user when a user
     * code is given.
     */
    public Response<EmptyResponseBody> addressbookRegistrationScreen(Request request, String userCode)
            throws IOException, InvalidResponseException {
        // The request itself must not be null, since its header is read here; a missing header is
        // replaced by a new RequestHeader.
        RequestHeader header = request.getHeader() == null ? new RequestHeader() : request.getHeader();
        // A caller-supplied application id is kept; the product id from SmartSDKApplication is
        // added only when none is set.
        if (!header.containsKey("X-Application-Id")) {
            header.put("X-Application-Id", SmartSDKApplication.getProductId());
        }
        // A given user code overwrites any user-code header already on the request; null leaves it
        // as it was.
        if (userCode != null) {
            header.put("X-Authorization-UserCode", userCode);
        }
        // Storing the header back is needed when it was newly built, or the added entries would
        // not be sent; the caller's request keeps these headers after the call.
        request.setHeader(header);
        return Response.empty(send(POST, "/addressbookRegistrationScreen", request), OK, ACCEPTED);
    }
}
