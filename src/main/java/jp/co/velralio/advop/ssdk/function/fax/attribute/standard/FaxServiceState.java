package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * Fax Service Attribute to represent the overall state of the Fax service.<br />
 * <br />
 */
public enum FaxServiceState implements FaxServiceAttribute {
    /** Device is not processing job. */
    IDLE("idle"),
    /** Maintenance for non-operating state.\n e.g. adding or removing paper and taking out printed matter etc. */
    MAINTENANCE("maintenance"),
    /** Device is processing job. */
    PROCESSING("processing"),
    /** Device is stopped. */
    STOPPED("stopped"),
    /** Device state is unknown. */
    UNKNOWN("unknown");
    
    private final String                              value;
    /**
     * Wire-string lookup built on first use. The volatile field makes the filled map visible to
     * other threads.
     */
    private static volatile Map<String, FaxServiceState> caches = null;
    
    private FaxServiceState(String status) {
        value = status;
    }

    /**
     * {@inheritDoc} see enumeration definition table.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * {@inheritDoc}<br />
     * Defined with enum FaxServiceState for Fax class.<br />
     * <br />
     */
    @Override
    public Class<?> getCategory() {
        return FaxServiceState.class;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String getName() {
        return FaxServiceState.class.getSimpleName();
    }

    /**
     * A first-use race can build the map twice. Both builds are identical and each is assigned
     * only after filling.
     */
    private static Map<String, FaxServiceState> getValueCaches() {
        if(caches == null) {
            FaxServiceState[] values = values();
            Map<String, FaxServiceState> targetCaches = new HashMap<String, FaxServiceState>(values.length);
            for(FaxServiceState state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }

    /**
     * Matches the lowercase wire string such as "processing". Unknown or null input returns null.
     */
    public static FaxServiceState fromString(String name) {
        return getValueCaches().get(name);
    }
}
