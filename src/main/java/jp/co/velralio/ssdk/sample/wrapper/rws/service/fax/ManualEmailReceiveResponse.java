/*
 * Wraps a raw RestResponse for the manual e-mail reception call, passing its status code straight
 * through and building an error body from its JSON map only when asked.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;

/**
 * Reply to a manual e-mail reception request, whatever its status; a refusal carries its error
 * body.
 */
public class ManualEmailReceiveResponse {

    private final RestResponse mResponse;

    ManualEmailReceiveResponse(RestResponse response) {
        mResponse = response;
    }

    public int getStatusCode() {
        return mResponse.getStatusCode();
    }

    public ErrorResponseBody getBody() {
        // The map is read again on every call, so each call builds a fresh ErrorResponseBody; a
        // reply with no JSON map gives null rather than an empty body.
        Map<String, Object> values = mResponse.toMap();
        return values == null ? null : new ErrorResponseBody(values);
    }
}
