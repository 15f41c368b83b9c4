package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * FaxServicePrintStatus is a Fax Service Attribute to represent the overall print status of the Fax service.
 */
public enum FaxServicePrintStatus implements FaxServiceAttribute {
    /** Machine is waiting for additional tasks to be assigned to it. */
    IDLE("idle"),
    /** Service is unavailable because it is being maintained, e.g., adding or removing paper, collating output, etc. */
    MAINTENANCE("maintenance"),
    /** Service is unavailable because it is busy processing one or more jobs. */
    PROCESSING("processing"),
    /** Service is completely stopped. */
    STOPPED("stopped"),
    /** The status of the service is unknown. */
    UNKNOWN("unknown");
    
    private final String                              value;
    /**
     * Lookup from wire string to constant, filled on first use. Volatile makes the completed map
     * visible to other threads once assigned.
     */
    private static volatile Map<String, FaxServicePrintStatus> caches = null;

    FaxServicePrintStatus(String status) {
        value = status;
    }

    /**
     * {@inheritDoc} see enumeration definition table.
     */
    @Override
    public String toString() {
        // Returns the lowercase wire string, e.g. "idle", which fromString accepts back.
        return value;
    }

    /**
     * {@inheritDoc}<br />
     * Defined with enum FaxServicePrintStatus for Fax class.<br />
     * <br />
     */
    @Override
    public Class<?> getCategory() {
        return FaxServicePrintStatus.class;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String getName() {
        return FaxServicePrintStatus.class.getSimpleName();
    }

    /**
     * Concurrent first calls may each build a map, but every build holds the same entries and is
     * assigned only after filling.
     */
    private static Map<String, FaxServicePrintStatus> getValueCaches() {
        if(caches == null) {
            FaxServicePrintStatus[] values = values();
            Map<String, FaxServicePrintStatus> targetCaches = new HashMap<String, FaxServicePrintStatus>(values.length);
            for(FaxServicePrintStatus state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }

    /**
     * Case matters: "idle" gives IDLE, "IDLE" gives null, as does any unknown or null string.
     */
    public static FaxServicePrintStatus fromString(String name) {
        return getValueCaches().get(name);
    }
}
