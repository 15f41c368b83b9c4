/*
 * Wraps a rejected RestResponse with its status line in the message and, when toMap yields a map,
 * an ErrorResponseBody over that map.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * Thrown when the printer answers with a status the call does not accept; carries the reply and
 * its error body.
 */
public class InvalidResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final RestResponse response;

    private final ErrorResponseBody body;

    public InvalidResponseException(RestResponse response) {
        // response must be non-null; a null reply throws NullPointerException here.
        super("status " + response.getStatusLine());
        this.response = response;
        Map<String, Object> map = response.toMap();
        this.body = map == null ? null : new ErrorResponseBody(map);
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    public boolean hasBody() {
        // A body object alone is not enough: an empty entity also counts as no body.
        return body != null && response.getEntity().length > 0;
    }

    public ErrorResponseBody getBody() {
        return body;
    }

    public RestResponse getResponse() {
        return response;
    }
}
