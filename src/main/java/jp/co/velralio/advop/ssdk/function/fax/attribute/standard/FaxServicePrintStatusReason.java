package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * The print status reason provides additional detail about the print status of the Fax service.<br />
 * <br />
 *
 */
public enum FaxServicePrintStatusReason {
    /** The cover is open */
    COVER_OPEN("cover_open"),
    /** A paper jam has occurred */
    MEDIA_JAM("media_jam"),
    /** The machine is paused */
    PAUSED("paused"),
    /** The handset is off hook */
    OFFHOOK("offhook"),
    /** Service is offline */
    OFFLINE("offline"),
    /** Print is suspended */
    PRINT_SUSPENDED("print_suspended"),
    /** The marker supply waste tank is full */
    MARKER_WASTE_FULL("marker_waste_full"),
    /** Output area is full */
    OUTPUT_AREA_FULL("output_area_full"),
    /** Toner is empty */
    TONER_EMPTY("toner_empty"),
    /** Another output error occurred */
    OTHER_OUTPUT_ERROR("other_output_error"),
    /** User operation has been disabled by a service mode */
    MODE_SC("mode_sc"),
    /** This value must be specified when a value other than those above is specified as the print state reason */
    OTHER("other");
    
    private final String value;
    /**
     * Wire-string lookup, built lazily and published through the volatile field only after it is
     * complete.
     */
    private static volatile Map<String, FaxServicePrintStatusReason> caches = null;
    
    FaxServicePrintStatusReason(String reason) {
        value = reason;
    }

    /**
     * {@inheritDoc} see enumeration definition table.
     */
    @Override
    public String toString() {
        // Returns the wire string, e.g. "cover_open", so fromString(toString()) gives the same
        // constant back.
        return value;
    }

    /**
     * If two threads build the map at once, each fills an identical map, so the last assignment
     * changes nothing observable.
     */
    private static Map<String, FaxServicePrintStatusReason> getValueCaches() {
        if(caches == null) {
            FaxServicePrintStatusReason[] values = values();
            Map<String, FaxServicePrintStatusReason> targetCaches = new HashMap<String, FaxServicePrintStatusReason>(values.length);
            for(FaxServicePrintStatusReason state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }

    /**
     * Unknown or null strings return null, which FaxServicePrintStatusReasons relies on to skip
     * unrecognized reasons.
     */
    public static FaxServicePrintStatusReason fromString(String name) {
        return getValueCaches().get(name);
    }

}
