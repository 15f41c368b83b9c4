package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Reasons that give additional detail about the state of the Fax service.<br />
 * <br />
 *
 */
public enum FaxServiceStateReason {
    /** Cover is open.  */
    COVER_OPEN("cover_open"),
    /** Paper Jammed. */
    MEDIA_JAM("media_jam"),
    /** Paused state of processing job.<br />
     *  Show it as a priority even if other paused events occur simultaneously. */
    PAUSED("paused"),
    /** The peripheral device caused an error. */
    SUB_MACHINE_ERROR("sub_machine_error"),
    /** Handset off hook. */
    OFFHOOK("offhook"),
    /** Off line. */
    OFFLINE("offline"),
    /** During temporary printing suspension. */
    PRINT_SUSPENDED("print_suspended"),
    /** Service mode being used or service mode setting in progress. */
    MODE_SC("mode_sc"),
    /** Other Job state reason.  */
    OTHER("other"),
    /** Registration screen for address book in progress */
    ADDRESSBOOK_REGISTRATION_SCREEN("addressbook_registration_screen");

    private final String                                    value;
    /**
     * Maps wire strings such as "cover_open" to constants. It is built lazily and published
     * through the volatile field only once complete.
     */
    private static volatile Map<String, FaxServiceStateReason> caches = null;
    
    FaxServiceStateReason(String reason) {
        value = reason;
    }

    /**
     * {@inheritDoc} see enumeration definition table.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * If two threads build the map at once, both fill identical maps, so the last assignment
     * changes nothing observable.
     */
    private static Map<String, FaxServiceStateReason> getValueCaches() {
        if(caches == null) {
            FaxServiceStateReason[] values = values();
            Map<String, FaxServiceStateReason> targetCaches = new HashMap<String, FaxServiceStateReason>(values.length);
            for(FaxServiceStateReason state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }
    /**
     * Unknown or null strings return null rather than throwing.
     */
    public static FaxServiceStateReason fromString(String name) {
        return getValueCaches().get(name);
    }
}
