/*
 * Sends address book calls to the device through the shared BasicRestContext and decodes each
 * reply. Every public method builds its path under PATH and sends it through send. It then calls
 * checkJson(OK), so any status other than 200 throws InvalidResponseException before a body object
 * is built. The raw reply and the body decoded from it are returned together in a Response.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;

/**
 * The device's address book over its REST API (paths under /rws/addressbook). Searches are sent
 * as POST with the query _method=SEARCH the callers set, since they carry a body.
 */
public class Addressbook {

    /**
     * Prefix joined to every sub-path; for example /entries becomes /rws/addressbook/entries.
     */
    private static final String PATH = "/rws/addressbook";

    private static final int OK = HttpURLConnection.HTTP_OK;

    private final BasicRestContext mContext;

    public Addressbook(BasicRestContext context) {
        mContext = context;
    }

    /**
     * Everything beyond the method and the full path is taken from the caller's Request.
     */
    private RestResponse send(String method, String path, Request request) throws IOException {
        return mContext.execute(method, PATH + path, request);
    }

    public Response<GetStatusResponseBody> getStatus(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send("GET", "/status", request);
        // When a 200 entity is not a JSON object, checkJson gives null, and that null is passed to
        // the body constructor as it is.
        return new Response<GetStatusResponseBody>(response, new GetStatusResponseBody(response.checkJson(OK)));
    }

    public Response<GetStartUpAddResponseBody> getStartupInfo(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send("GET", "/startUpInfo", request);
        return new Response<GetStartUpAddResponseBody>(response, new GetStartUpAddResponseBody(response.checkJson(OK)));
    }

    public Response<GetCapabilityResponseBody> getCapability(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send("GET", "/capability", request);
        return new Response<GetCapabilityResponseBody>(response, new GetCapabilityResponseBody(response.checkJson(OK)));
    }

    public Response<GetEntryResponseBody> getEntry(Request request, String entryId) throws IOException, InvalidResponseException {
        // The id is appended as given, with no escaping; for example id 3 requests
        // /rws/addressbook/entries/3.
        RestResponse response = send("GET", "/entries/" + entryId, request);
        return new Response<GetEntryResponseBody>(response, new GetEntryResponseBody(response.checkJson(OK)));
    }

    public Response<GetEntryListResponseBody> getEntryList(Request request) throws IOException, InvalidResponseException {
        RestResponse response = send("GET", "/entries", request);
        return new Response<GetEntryListResponseBody>(response, new GetEntryListResponseBody(response.checkJson(OK)));
    }

    public Response<GetGroupResponseBody> getGroup(Request request, String groupId) throws IOException, InvalidResponseException {
        // The group id is appended the same way, with no escaping.
        RestResponse response = send("GET", "/groups/" + groupId, request);
        return new Response<GetGroupResponseBody>(response, new GetGroupResponseBody(response.checkJson(OK)));
    }

    public Response<GetEntryListResponseBody> searchGet(Request request) throws IOException, InvalidResponseException {
        // Same path as getEntryList, but sent as POST, and decoded into the same list body.
        RestResponse response = send("POST", "/entries", request);
        return new Response<GetEntryListResponseBody>(response, new GetEntryListResponseBody(response.checkJson(OK)));
    }

    public Response<GetLdapEntryListResponseBody> searchLdapGet(Request request) throws IOException, InvalidResponseException {
        // LDAP results come from /ldapEntries and decode into the LDAP list body, whose count and
        // entry keys differ from the address book list.
        RestResponse response = send("POST", "/ldapEntries", request);
        return new Response<GetLdapEntryListResponseBody>(response, new GetLdapEntryListResponseBody(response.checkJson(OK)));
    }
}
