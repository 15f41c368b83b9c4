package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * Represent the status of the reset timer of the Fax service.
 */
public enum FaxServiceResetTimerStatus implements FaxServiceAttribute {
    /** Returns Value.<br />
     * Return this value if the reset timer of the Fax service is counting. */
    COUNTING("counting"),
    /** Returns Value.<br />
     * Return this value if the reset timer of the Fax service is not counting. */
    NOT_COUNTING("not_counting");
    
    private final String                                           value;
    /**
     * Maps "counting" and "not_counting" to constants. It is built on first use and published
     * through this volatile field only once filled.
     */
    private static volatile Map<String, FaxServiceResetTimerStatus> caches = null;
    
    FaxServiceResetTimerStatus(String status) {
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
     * Defined with enum FaxServiceResetTimerStatus for Fax class.<br />
     * <br />
     */
    @Override
    public Class<?> getCategory() {
        return FaxServiceResetTimerStatus.class;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String getName() {
        return FaxServiceResetTimerStatus.class.getSimpleName();
    }

    /**
     * Concurrent first calls may build the map more than once. Each build has the same entries, so
     * lookups give the same answer.
     */
    private static Map<String, FaxServiceResetTimerStatus> getValueCaches() {
        if(caches == null) {
            FaxServiceResetTimerStatus[] values = values();
            Map<String, FaxServiceResetTimerStatus> targetCaches = new HashMap<String, FaxServiceResetTimerStatus>(values.length);
            for(FaxServiceResetTimerStatus state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }

    /**
     * Any string other than the two wire values, or null, gives null.
     */
    public static FaxServiceResetTimerStatus fromString(String name) {
        return getValueCaches().get(name);
    }
}
