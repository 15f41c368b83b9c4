package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;

/**
 * Contains zero or more instances of enum FaxJobStateReason. These values are stored in {@link Set} sorted in the
 * natural ordering of the enum FaxJobStateReason.
 *
 * @see {@link FaxJobAttribute} to see the theory and framework of these attributes.
 */
public final class FaxJobStateReasons implements FaxJobAttribute, Iterable<FaxJobStateReason> {
    
    private final Set<FaxJobStateReason> reasons;
    
    /**
     * Null input gives null. An empty list gives an instance with an empty set.
     */
    public static FaxJobStateReasons getInstance(List<String> jobStateReasons) {
        if(jobStateReasons == null) {
            return null;
        }
        
        return new FaxJobStateReasons(jobStateReasons);
    }
    
    /**
     * Construct a job state reason attribute from the given values; unknown values are ignored.
     */
    FaxJobStateReasons(List<String> jobStateReasons) {
        // EnumSet keeps declaration order whatever the input order, and it collapses duplicates:
        // ["job_full", "memory_over", "job_full"] yields [MEMORY_OVER, JOB_FULL].
        EnumSet<FaxJobStateReason> targetReasons = EnumSet.noneOf(FaxJobStateReason.class);
        for(String reason : jobStateReasons) {
            FaxJobStateReason jobStateReason = FaxJobStateReason.fromString(reason);
            if(jobStateReason != null) {
                targetReasons.add(jobStateReason);
            }
        }
        // Only this unmodifiable view escapes, so the set cannot change after construction. Its
        // iterator rejects remove.
        reasons = Collections.unmodifiableSet(targetReasons);
    }

    public Set<FaxJobStateReason> getReasons() {
        return reasons;
    }
    
    /**
     * 
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public Iterator<FaxJobStateReason> iterator() {
        return reasons.iterator();
    }

    /**
     * 
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public boolean equals(Object object) {
        if(object == this) {
            return true;
        }
        else if(!(object instanceof FaxJobStateReasons)) {
            return false;
        }

        // Equal only to another FaxJobStateReasons. A plain Set with the same members is not
        // equal.
        return reasons.equals(((FaxJobStateReasons)object).reasons);
    }

    /**
     * 
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public int hashCode() {
        // Depends only on the set, which keeps it consistent with equals.
        return 527 + reasons.hashCode();
    }

    /**
     * 
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String toString() {
        return reasons.toString();
    }

    /**
     * 
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public Class<?> getCategory() {
        return FaxJobStateReasons.class;
    }

    /**
     * 
     * {@inheritDoc}<br />
     * <br />
     */
    @Override
    public String getName() {
        return FaxJobStateReasons.class.getSimpleName();
    }
}
