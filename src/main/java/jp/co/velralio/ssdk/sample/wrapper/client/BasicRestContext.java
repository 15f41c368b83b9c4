/*
 * Sends one HTTP call through HttpURLConnection and packs the status, status line, headers and
 * body bytes into a RestResponse. execute builds the URL from system properties and the request's
 * query, copies the headers, writes any body as UTF-8, then reads the normal or the error stream
 * depending on the status through readAll. The connection is disconnected in every case. The read
 * timeout is per-instance state set by setSoTimeout.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;

/**
 * Where and how the device's REST service is reached. The host and port come from the system
 * properties printer.rest.host (default 127.0.0.1) and printer.rest.port (default 8080), read at
 * each call; a loopback host is always spoken to in plain http, whatever scheme was asked for.
 */
public class BasicRestContext {

    public static final String PROPERTY_HOST = "printer.rest.host";

    public static final String PROPERTY_PORT = "printer.rest.port";

    private static final String DEFAULT_HOST = "127.0.0.1";

    private static final int DEFAULT_PORT = 8080;

    /**
     * Connect timeout in milliseconds; unlike the read timeout it cannot be changed.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int DEFAULT_SO_TIMEOUT = 60000;

    private final String scheme;

    /**
     * Read at the start of each execute, so a change affects only later calls.
     */
    private int soTimeout = DEFAULT_SO_TIMEOUT;

    public BasicRestContext() {
        this("http");
    }

    public BasicRestContext(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Read timeout of the calls made through this context, in milliseconds.
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Sends one request and reads the whole reply, whatever its status.
     *
     * @param method HTTP method
     * @param path absolute path, e.g. /rws/service/fax/status
     */
    public RestResponse execute(String method, String path, Request request) throws IOException {
        String host = System.getProperty(PROPERTY_HOST, DEFAULT_HOST);
        // Integer.getInteger falls back to 8080 when the property is missing or is not a decimal
        // integer.
        int port = Integer.getInteger(PROPERTY_PORT, DEFAULT_PORT);
        // Resolving the host may do a name lookup; an unknown name throws UnknownHostException,
        // which is an IOException.
        String useScheme = InetAddress.getByName(host).isLoopbackAddress() ? "http" : scheme;
        // request must be non-null. A null or empty query adds no '?': the path
        // /rws/service/fax/status with a=1 becomes /rws/service/fax/status?a=1.
        String query = request.getQuery() == null ? "" : request.getQuery().toQueryString();
        URL url = new URL(useScheme, host, port, query.isEmpty() ? path : path + "?" + query);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Timeouts, method and headers must be set before getOutputStream or getResponseCode
            // opens the connection; HttpURLConnection rejects them afterwards.
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(soTimeout);
            connection.setRequestMethod(method);
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> header : request.getHeader().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            RequestBody body = request.getBody();
            if (body != null) {
                // Encoding comes first, so a failing toEntityString throws before anything is
                // sent. The body's Content-Type replaces any header of the same name copied above.
                byte[] entity = body.toEntityString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.getContentType());
                // Closing the stream finishes the request body before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(entity);
                }
            }
            int statusCode = connection.getResponseCode();
            // Keys are case-insensitive, so content-type finds Content-Type. Only the first value
            // of a repeated header is kept, and the null key, which holds the status line, is
            // skipped.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            // From 400 up, getInputStream would throw, so the error stream is read instead; it may
            // be null, and readAll turns that into an empty body.
            InputStream in = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            // Header field 0 is the status line, e.g. HTTP/1.1 200 OK.
            return new RestResponse(statusCode, connection.getHeaderField(0), headers, readAll(in));
        } finally {
            // Runs only after the body has been fully read into memory, so the returned
            // RestResponse does not need the connection.
            connection.disconnect();
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks and always closes the stream; a null stream gives an
     * empty array, never null.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
