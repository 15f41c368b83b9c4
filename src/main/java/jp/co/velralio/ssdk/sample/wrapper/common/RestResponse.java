/*
 * Holds one HTTP reply and turns its entity into the JSON map that the response body classes read.
 * Callers first check the status with checkStatus or checkJson, which throw an
 * InvalidResponseException built from this reply, and only then decode the entity. toMap can also
 * be called on its own, for example on an error reply.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP reply as received: status, headers (names compared without case) and the raw entity.
 */
public class RestResponse {

    private final int statusCode;
    private final String statusLine;
    private final Map<String, String> headers;
    private final byte[] entity;

    public RestResponse(int statusCode, String statusLine, Map<String, String> headers, byte[] entity) {
        this.statusCode = statusCode;
        this.statusLine = statusLine;
        this.headers = headers;
        this.entity = entity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getEntity() {
        return entity;
    }

    /**
     * Throws InvalidResponseException, carrying the decoded error body, unless the status is one
     * of the accepted codes.
     */
    public void checkStatus(int... acceptedCodes) throws InvalidResponseException {
        // Linear scan over the accepted codes; when no codes are given, every status falls through
        // to the throw.
        for (int code : acceptedCodes) {
            if (code == statusCode) {
                return;
            }
        }
        throw new InvalidResponseException(this);
    }

    /**
     * Checks the status, then decodes the entity as a JSON object (an empty entity reads as {}).
     */
    public Map<String, Object> checkJson(int... acceptedCodes) throws InvalidResponseException {
        checkStatus(acceptedCodes);
        return toMap();
    }

    /**
     * The entity decoded as a JSON object; null when it is empty or not a JSON object.
     */
    public Map<String, Object> toMap() {
        // The entity must not be null. An empty entity yields a new empty LinkedHashMap on each
        // call, so a reply with no body still gives a map to read.
        if (entity.length == 0) {
            return Utils.createElementMap();
        }
        try {
            // The entity is decoded as UTF-8 whatever the Content-Type header says, and a decoding
            // failure comes back as null, not as an exception.
            return GenericJsonDecoder.decodeToMap(new String(entity, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
