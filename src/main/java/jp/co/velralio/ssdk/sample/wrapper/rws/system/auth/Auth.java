/*
 * Sends authentication-service calls through a BasicRestContext it is given. The one call posts to
 * the restrictionPanelInfo path and returns the reply together with its parsed body.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;

/**
 * The device's authentication service over its REST API (paths under /rws/system/auth).
 */
public class Auth {

    private static final String PATH = "/rws/system/auth";

    private final BasicRestContext mContext;

    /**
     * This is the only constructor, so a context must always be supplied; there is no default one
     * as in Files.
     */
    public Auth(BasicRestContext context) {
        mContext = context;
    }

    public Response<CreateRestrictionPanelInfoResponseBody> createRestrictionPanelInfo(Request request)
            throws IOException, InvalidResponseException {
        // Only the method and path are chosen here; the request, and any body it carries, is
        // passed to the context as it is.
        RestResponse response = mContext.execute("POST", PATH + "/restrictionPanelInfo", request);
        // checkJson receives HTTP 200 as the only expected status, unlike deleteFiles, which lists
        // three.
        return new Response<CreateRestrictionPanelInfoResponseBody>(response,
                new CreateRestrictionPanelInfoResponseBody(response.checkJson(HttpURLConnection.HTTP_OK)));
    }
}
