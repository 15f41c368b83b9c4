/*
 * Pairs a RestResponse with its decoded body. The static factories check the status first and
 * throw InvalidResponseException before any body is built; otherwise they wrap either no content
 * or the raw bytes.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A decoded reply: its body and the HTTP reply it came from.
 */
public class Response<T extends ResponseBody> {

    private final RestResponse response;

    private final T body;

    /**
     * No status check here, so a Response built directly skips the checks the factories make.
     */
    public Response(RestResponse response, T body) {
        this.response = response;
        this.body = body;
    }

    /**
     * Checks the status; the reply carries no body.
     */
    public static Response<EmptyResponseBody> empty(RestResponse response, int... acceptedCodes)
            throws InvalidResponseException {
        response.checkStatus(acceptedCodes);
        return new Response<EmptyResponseBody>(response, new EmptyResponseBody());
    }

    /**
     * Checks for 200; the body is the raw entity.
     */
    public static Response<BinaryResponseBody> binary(RestResponse response) throws InvalidResponseException {
        // Only 200 is accepted; a 204 or 206 reply also throws.
        response.checkStatus(HttpURLConnection.HTTP_OK);
        return new Response<BinaryResponseBody>(response, new BinaryResponseBody(response.getEntity()));
    }

    public T getBody() {
        return body;
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    public Map<String, String> getAllHeaders() {
        return response.getHeaders();
    }

    public RestResponse getResponse() {
        return response;
    }
}
