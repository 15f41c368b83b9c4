package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * The most severe error level of the occurred error. If 2 or more error occurred, show the most severe one.
 */
public enum FaxServiceOccuredErrorLevel implements FaxServiceAttribute {
    /** Fatal error occurred */
    FATAL_ERROR("fatal_error"),
    /** ERROR occurred */
    ERROR("error"),
    /** Warning occurred */
    WARNING("warning"),
    /** report occurred */
    REPORT("report");
    
    private final String                                           value;
    /**
     * Maps wire strings such as "fatal_error" to constants. It is built on first use and published
     * through this volatile field only once filled.
     */
    private static volatile Map<String, FaxServiceOccuredErrorLevel> caches = null;
    
    FaxServiceOccuredErrorLevel(String level) {
        value = level;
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
     * Defined with enum FaxServiceOccuredErrorLevel for Fax class.<br />
     * <br />
     */
    @Override
    public Class<?> getCategory() {
        return FaxServiceOccuredErrorLevel.class;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String getName() {
        return FaxServiceOccuredErrorLevel.class.getSimpleName();
    }

    /**
     * A race on first use can build the map twice. Both copies hold the same entries, so callers
     * see the same result.
     */
    private static Map<String, FaxServiceOccuredErrorLevel> getValueCaches() {
        if(caches == null) {
            FaxServiceOccuredErrorLevel[] values = values();
            Map<String, FaxServiceOccuredErrorLevel> targetCaches = new HashMap<String, FaxServiceOccuredErrorLevel>(values.length);
            for(FaxServiceOccuredErrorLevel state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }

    /**
     * Unknown or null strings give null, never an exception.
     */
    public static FaxServiceOccuredErrorLevel fromString(String name) {
        return getValueCaches().get(name);
    }
}
