package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * Fax service remaining destination attribute<br />
 * <br />
 */

public final class FaxServiceRemainingDestination implements FaxServiceAttribute {

    /**
     * Stored as given. The constructor accepts any int, including zero or negative values.
     */
    private final int mRemainingDestination;
    
    public FaxServiceRemainingDestination(int mRemainingDestination) {
        this.mRemainingDestination = mRemainingDestination;
    }
    
    public int getRemainingDestination() {
        return mRemainingDestination;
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
        // is true only for another FaxServiceRemainingDestination with the same count.
        boolean result = true;
        if(obj != this) {
            if(!(obj instanceof FaxServiceRemainingDestination)) {
                result = false;
            }
            else {
                FaxServiceRemainingDestination other = (FaxServiceRemainingDestination)obj;
                if(mRemainingDestination != other.mRemainingDestination) {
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
        // Equal counts give equal hashes, e.g. 4 gives 531. Near Integer.MAX_VALUE the sum wraps
        // but stays consistent with equals.
        return 527 + mRemainingDestination;
    }

    /**
     * {@inheritDoc}<p />
     * <p>Returns a string representation of this FaxServiceRemainingDestination.</p>
     * @return String representing this FaxServiceRemainingDestination
     */
    @Override
    public String toString() {
        return Integer.toString(mRemainingDestination);
    }

    /**
     * {@inheritDoc}
     * @return The category of this class
     */
    @Override
    public Class<?> getCategory() {
        // The class is final, so this always returns FaxServiceRemainingDestination.class.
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
