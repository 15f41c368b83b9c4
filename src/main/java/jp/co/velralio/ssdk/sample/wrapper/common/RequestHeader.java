/*
 * Keeps insertion order, the order BasicRestContext sets the fields in; put replaces a name's
 * value.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;

/**
 * Request header fields, one value per name.
 */
public class RequestHeader extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
