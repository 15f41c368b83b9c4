/*
 * Sends GET requests for the device's property resources and turns each reply into a typed body.
 * Every method works in the same order: the shared BasicRestContext sends the request, checkJson
 * is given the expected status 200 and returns the JSON map, and that map becomes the body that
 * Response pairs with the raw RestResponse. The only state is the context, so one instance can
 * serve any number of calls.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;

/**
 * The device's properties over its REST API (paths under /rws/property).
 */
public class DeviceProperty {

    private static final String PATH = "/rws/property";

    private static final int OK = HttpURLConnection.HTTP_OK;

    private final BasicRestContext mContext;

    public DeviceProperty(BasicRestContext context) {
        mContext = context;
    }

    /**
     * execute runs before checkJson, so the request is sent before any status check, and the body
     * is built only after checkJson has returned for status 200.
     */
    public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("GET", PATH + "/startUpInfo", request);
        return new Response<GetStartUpInfoResponseBody>(response, new GetStartUpInfoResponseBody(response.checkJson(OK)));
    }

    public Response<GetDeviceInfoResponseBody> getDeviceInfo(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("GET", PATH + "/deviceInfo", request);
        return new Response<GetDeviceInfoResponseBody>(response, new GetDeviceInfoResponseBody(response.checkJson(OK)));
    }

    public Response<GetLdapPropertyResponseBody> getLdapProperty(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("GET", PATH + "/ldapProperty", request);
        return new Response<GetLdapPropertyResponseBody>(response, new GetLdapPropertyResponseBody(response.checkJson(OK)));
    }

    /**
     * ldapId goes into the path in decimal with no range check here: 3 gives /rws/property/ldap/3
     * and -1 would give /rws/property/ldap/-1.
     */
    public Response<GetLdapResponseBody> getLdap(Request request, int ldapId) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("GET", PATH + "/ldap/" + ldapId, request);
        return new Response<GetLdapResponseBody>(response, new GetLdapResponseBody(response.checkJson(OK)));
    }
}
