/*
 * Keeps parameters as ordered key-value pairs, so one key may appear several times, and
 * toQueryString writes them in insertion order.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Query parameters in order; put replaces a key, add repeats it.
 */
public class RequestQuery {

    private final List<String[]> params = new ArrayList<String[]>();

    public void put(String key, String value) {
        // Removes every earlier pair for the key, then appends, so the key moves to the end: with
        // a=1&b=2, put("a","3") gives b=2&a=3.
        remove(key);
        add(key, value);
    }

    public void add(String key, String value) {
        params.add(new String[] {key, value});
    }

    public void remove(String key) {
        Iterator<String[]> iterator = params.iterator();
        while (iterator.hasNext()) {
            // equals is called on the stored key, so a pair added earlier with a null key throws
            // NullPointerException here.
            if (iterator.next()[0].equals(key)) {
                iterator.remove();
            }
        }
    }

    public void clear() {
        params.clear();
    }

    /**
     * The URL-encoded query string without the leading '?', empty when there are no parameters.
     */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (String[] param : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Both parts are form-encoded, with spaces as '+'; a null value writes an empty
                // value, so ("q", null) gives q=.
                builder.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
