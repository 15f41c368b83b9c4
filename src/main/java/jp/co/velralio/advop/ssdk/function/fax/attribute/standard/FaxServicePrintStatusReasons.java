/*
 * Turns the print status reasons of a fax status response into a map from each known reason to its
 * severity. getInstance is the normal entry point and builds the map. getReasons and
 * faxServicePrintStatusReasonSet read it back, either in full or filtered by one severity. equals,
 * hashCode and toString all come from the map, so two instances built from the same reason and
 * severity pairs compare equal.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;

/**
 * Contains zero or more instances of enum FaxServicePrintStatusReason.<br />
 * <br />
 *
 */
public final class FaxServicePrintStatusReasons implements FaxServiceAttribute {
    
    private final Map<FaxServicePrintStatusReason, Severity> reasons;
    
    public static FaxServicePrintStatusReasons getInstance(GetFaxStatusResponseBody.FaxPrintStatusReasonsArray faxPrintStatusReasonsArray) {
        if(faxPrintStatusReasonsArray == null) {
            return null;
        }
        
        // Reason strings that fromString does not know are dropped. For a repeated reason, the
        // later entry's severity overwrites the earlier one. For example, entries cover_open/A,
        // media_jam/B, cover_open/C give {COVER_OPEN=C, MEDIA_JAM=B}.
        Map<FaxServicePrintStatusReason, Severity> map = new HashMap<FaxServicePrintStatusReason, Severity>();
        for(GetFaxStatusResponseBody.FaxPrintStatusReasons s : faxPrintStatusReasonsArray) {
            FaxServicePrintStatusReason reason = FaxServicePrintStatusReason.fromString(s.getFaxPrintStatusReason());
            Severity severity = Severity.fromString(s.getSeverity());
            if (reason != null) {
                map.put(reason, severity);
            }
        }
        return new FaxServicePrintStatusReasons(map);
    }
    
    /**
     * Keeps the caller's map reference without copying it, so later changes to that map show
     * through this object.
     */
    FaxServicePrintStatusReasons(Map<FaxServicePrintStatusReason, Severity> reasons) {
        this.reasons = reasons;
    }
    
    /**
     * Returns a read-only view backed by the map, not a snapshot.
     */
    public Set<FaxServicePrintStatusReason> getReasons() {
        return Collections.unmodifiableSet(reasons.keySet());
    }
    
    public Set<FaxServicePrintStatusReason> faxServicePrintStatusReasonSet(Severity severity) {
        Set<FaxServicePrintStatusReason> set = new HashSet<FaxServicePrintStatusReason>();

        for(Map.Entry<FaxServicePrintStatusReason, Severity> entry : reasons.entrySet()) {
            // Severities are compared by identity, so a null argument selects the entries whose
            // severity is null. The result is a new set, so later changes to the map do not affect
            // it.
            if (entry.getValue() == severity) {
                set.add(entry.getKey());
            }
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public boolean equals(Object object) {
        if(object == this) {
            return true;
        }
        else if(!(object instanceof FaxServicePrintStatusReasons)) {
            return false;
        }
        
        return reasons.equals(((FaxServicePrintStatusReasons)object).reasons);
    }
    
    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public int hashCode() {
        return 527 + reasons.hashCode();
    }
    
    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String toString() {
        return reasons.toString();
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public Class<?> getCategory() {
        return FaxServicePrintStatusReasons.class;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String getName() {
        return FaxServicePrintStatusReasons.class.getSimpleName();
    }

}
