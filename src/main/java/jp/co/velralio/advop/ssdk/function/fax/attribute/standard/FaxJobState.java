/*
 * Six fax job states, each tied to its REST wire string. toString returns that string, so name()
 * and toString() differ, as in PROCESSING_STOPPED versus "processing_stopped". fromString reverses
 * the mapping through a lazily built map, and getCategory and getName identify the attribute as
 * FaxJobState.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;

/**
 * Fax Job Attribute to represent the state of a fax job.<br />
 * toString() gives the wire value that the REST service uses for jobStatus.<br />
 */
public enum FaxJobState implements FaxJobAttribute {
    /** Job is waiting to be processed. */
    PENDING("pending"),
    /** Job is being processed. */
    PROCESSING("processing"),
    /** Job is stopped while processing, e.g. waiting for the next original. */
    PROCESSING_STOPPED("processing_stopped"),
    /** Job has completed. */
    COMPLETED("completed"),
    /** Job was aborted by the device. */
    ABORTED("aborted"),
    /** Job was canceled. */
    CANCELED("canceled");

    private final String value;
    /**
     * Wire-string lookup built on first use. The volatile field makes the filled map visible to
     * other threads.
     */
    private static volatile Map<String, FaxJobState> caches = null;

    private FaxJobState(String state) {
        value = state;
    }

    /**
     * {@inheritDoc} see enumeration definition table.
     */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public Class<?> getCategory() {
        return FaxJobState.class;
    }

    @Override
    public String getName() {
        return FaxJobState.class.getSimpleName();
    }

    private static Map<String, FaxJobState> getValueCaches() {
        // Two threads that arrive together may each build a map; both maps hold the same six
        // entries, so whichever is stored last is used.
        if (caches == null) {
            FaxJobState[] values = values();
            // Sized by the number of constants; each constant's value must be distinct, or a later
            // one would replace an earlier one in the map.
            Map<String, FaxJobState> targetCaches = new HashMap<String, FaxJobState>(values.length);
            for (FaxJobState state : values) {
                targetCaches.put(state.value, state);
            }
            caches = targetCaches;
        }
        return caches;
    }

    /**
     * Matches the lowercase wire string such as "processing_stopped". Unknown or null input
     * returns null.
     */
    public static FaxJobState fromString(String name) {
        // The lookup is exact, so "Processing" does not match and returns null.
        return getValueCaches().get(name);
    }
}
