/*
 * Static helpers shared by the wrapper: factories for the map and list types that elements store,
 * and tests that sort an InvalidResponseException by its status code or by its decoded error body.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    private static final String MESSAGE_ID_SYSTEM_BUSY = "error.system_busy";

    private Utils() {
    }

    /**
     * LinkedHashMap keeps keys in insertion order, so maps built here iterate in the order they
     * were filled.
     */
    public static <V> Map<String, V> createElementMap() {
        return new LinkedHashMap<String, V>();
    }

    public static List<Map<String, Object>> createElementList() {
        return new ArrayList<Map<String, Object>>();
    }

    public static boolean isNotAuthorizedError(InvalidResponseException e) {
        return e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public static boolean isPermissionDeniedError(InvalidResponseException e) {
        return e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public static boolean isNotFoundError(InvalidResponseException e) {
        return e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND;
    }

    /**
     * A 503 reply, or any reply whose errors carry the message id error.system_busy.
     */
    public static boolean isSystemBusyError(InvalidResponseException e) {
        // The status is checked before the body, so a 503 counts as busy even when no error body
        // was decoded.
        if (e.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
            return true;
        }
        if (e.getBody() == null) {
            return false;
        }
        // True at the first error whose message id matches; equals is called on the constant, so a
        // null message id never matches.
        for (ErrorResponseBody.Errors error : e.getBody().getErrors()) {
            if (MESSAGE_ID_SYSTEM_BUSY.equals(error.getMessageId())) {
                return true;
            }
        }
        return false;
    }
}
