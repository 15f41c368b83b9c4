/*
 * Immutable holder for a range's maximum, minimum and step, copied as text from a RangeElement
 * with no parsing, bounds check or check that min is at most max.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

/**
 * Maximum Minimum Support
 *    <p>A class that stores the maximum value, minimum value and step value of a range, as the
 *    Strings received.
 */
public class MaxMinSupported {

	private final String maxValue;
	private final String minValue;
	private final String step;

	/**
	 * Constructor
	 * @param maxValue    : Maximum value
	 * @param minValue    : Minimum value
	 * @param step        : Ascending / descending value
	 */
	public MaxMinSupported(String maxValue, String minValue, String step) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.step = step;
	}

	/**
	 * Get MaxMinSupported
	 * @param  info  : RangeElement object
	 * @return       : MaxMinSupported, null for a null element
	 */
	public static MaxMinSupported getInstance(RangeElement info) {
		// A null element gives null rather than an object with null fields, so callers must check
		// the result.
		if (info == null) {
			return null;
		}
		// Arguments are passed in max, min, step order, the same order the constructor's
		// parameters use.
		return new MaxMinSupported(info.getMaxValue(), info.getMinValue(), info.getStep());
	}

	public String getMaxValue() {
		return this.maxValue;
	}

	public String getMinValue() {
		return this.minValue;
	}

	public String getStep() {
		return this.step;
	}
}
