/*
 * Immutable fax-service attribute that holds one int of remaining memory. Equality, hash and text
 * all come from that int alone, and the category and name come from the runtime class.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * Fax service remaining memory attribute<br />
 * <br />
 */
public final class FaxServiceRemainingMemory implements FaxServiceAttribute {

    private final int mRemainingMemory;

    public FaxServiceRemainingMemory(int remainingMemory) {
        this.mRemainingMemory = remainingMemory;
    }

    public int getRemainingMemory() {
        return mRemainingMemory;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) gives false without a separate check.
        return (obj instanceof FaxServiceRemainingMemory)
                && mRemainingMemory == ((FaxServiceRemainingMemory) obj).mRemainingMemory;
    }

    @Override
    public int hashCode() {
        // Equal values always hash equally: a value of 100 gives 627.
        return 527 + mRemainingMemory;
    }

    @Override
    public String toString() {
        return Integer.toString(mRemainingMemory);
    }

    @Override
    public Class<?> getCategory() {
        return this.getClass();
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
