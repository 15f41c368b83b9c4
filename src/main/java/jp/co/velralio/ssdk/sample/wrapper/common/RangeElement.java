/*
 * Gives the range bounds and step as text even when the reply holds numbers, so a maxValue of 5
 * reads as "5"; no numeric check or min-max ordering is made.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * Numeric range of a setting, values as text: {"maxValue","minValue","step"}.
 */
public class RangeElement extends Element {

    private static final String KEY_MAX_VALUE = "maxValue";
    private static final String KEY_MIN_VALUE = "minValue";
    private static final String KEY_STEP = "step";

    public RangeElement(Map<String, Object> values) {
        super(values);
    }

    public String getMaxValue() {
        return getStringValue(KEY_MAX_VALUE);
    }

    public String getMinValue() {
        return getStringValue(KEY_MIN_VALUE);
    }

    public String getStep() {
        return getStringValue(KEY_STEP);
    }
}
