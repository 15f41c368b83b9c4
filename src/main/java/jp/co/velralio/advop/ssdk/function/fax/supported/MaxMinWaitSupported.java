package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.RangeWaitElement;

/**
 * Maximum Minimum Wait Support
 *    <p>A class that stores the maximum value, minimum value, step value, continuous wait value, and off value.
 */
public final class MaxMinWaitSupported extends MaxMinSupported {
	
	/**
	 * The values are kept as the Strings received and are never parsed. There are no setters, so
	 * they stay as constructed.
	 */
	private String continuousWait;
	private String off;
	
	/**
     * Constructor
     * @param maxValue    : Maximum value
     * @param minValue    : Minimum value
     * @param step        : Ascending / descending value
     * @param continuousWait   : Continuous Wait Value
     * @param off : Off value
     */
	public MaxMinWaitSupported(String maxValue, String minValue, String step
			, String continuousWait, String off){
		super(maxValue, minValue, step);
		this.continuousWait = continuousWait;
		this.off = off;
	}
	
	/**
	 * Get MaxMinWaitSupported
	 * @param  info  : RangeWaitElement object
	 * @return       : MaxMinWaitSupported
	 */
	public static MaxMinWaitSupported getMaxMinWaitSupported(RangeWaitElement info) {
		
		// A null element gives null rather than an object with null fields.
		if (info == null) {
			return null;
		}
		
		// The arguments must follow the constructor order: max, min, step, continuous wait, off.
		// They are all Strings, so a swap still compiles.
		return new MaxMinWaitSupported(
				info.getMaxValue(),
				info.getMinValue(),
				info.getStep(),
				info.getContinuousWaitValue(),
				info.getOffValue());
	}
	
	public String getContinuousWaitValue() {
		return this.continuousWait;
	}
	
	public String getOffValue() {
		return this.off;
	}
}
