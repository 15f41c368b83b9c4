package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * Number of remaining jobs.<br />
 * <br />
 *
 */
public final class FaxServiceRemainingNumberOfJobs implements FaxServiceAttribute {

    /**
     * Stored as given. Any int is accepted, including zero or negative values.
     */
    private final int mRemainingNumberOfJobs;
    
    public FaxServiceRemainingNumberOfJobs(int remainingJob) {
        mRemainingNumberOfJobs = remainingJob;
    }
    
    public int getRemainingJob() {
        return this.mRemainingNumberOfJobs;
    }

    /**  
     * {@inheritDoc}
     * <p>Compares this object with the specified object. The object will return true if and only if it specifies the 
     * same objects.</p>  
     * @param obj Object to compare this object to  
     * @return Returns true if the object produced identical results, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Starts true so that the same-instance case needs no further check. Otherwise the result
        // is true only for another FaxServiceRemainingNumberOfJobs with the same count.
        boolean result = true;
        if(obj != this) {
            if(!(obj instanceof FaxServiceRemainingNumberOfJobs)) {
                result = false;
            }
            else {
                FaxServiceRemainingNumberOfJobs other = (FaxServiceRemainingNumberOfJobs)obj;
                if(mRemainingNumberOfJobs != other.mRemainingNumberOfJobs) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}<p />
     * <p>Method of creating hash code used when using specified object as key in as hash collection.</p>
     * @return Hash code for this
     */
    @Override
    public int hashCode() {
        // Equal counts give equal hashes, e.g. 3 gives 530. For large counts the int sum wraps but
        // still agrees with equals.
        return 527 + mRemainingNumberOfJobs;
    }

    /**
     * {@inheritDoc}<p />
     * <p>Returns a string representation of this object.</p>
     * @return String representing this FaxServiceRemainingNumberOfJobs
     */
    @Override
    public String toString() {
        return Integer.toString(mRemainingNumberOfJobs);
    }

    /**
     * {@inheritDoc}
     * @return The category of this class
     */
    @Override
    public Class<?> getCategory() {
        // The class is final, so this always returns FaxServiceRemainingNumberOfJobs.class.
        return this.getClass();
    }

    /**
     * {@inheritDoc}
     * @return Object name
     */
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
    
}
