package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * A decoded reply: its body and the HTTP reply it came from.
 */
public class Response<T extends ResponseBody> {

    private final RestResponse response;

    private final T body;

    public Response(RestResponse response, T body) {
        this.response = response;
        this.body = body;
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
