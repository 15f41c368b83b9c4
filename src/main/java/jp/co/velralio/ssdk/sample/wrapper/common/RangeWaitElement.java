/*
 * Extends the range reader with the continuousWaitValue and offValue keys, read as text like the
 * bounds; how they relate to min and max is left to the caller.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * Range of a wait time, adding the values that mean "wait on" and "off".
 */
public class RangeWaitElement extends RangeElement {

    private static final String KEY_CONTINUOUS_WAIT_VALUE = "continuousWaitValue";
    private static final String KEY_OFF_VALUE = "offValue";

    public RangeWaitElement(Map<String, Object> values) {
        super(values);
    }

    public String getContinuousWaitValue() {
        return getStringValue(KEY_CONTINUOUS_WAIT_VALUE);
    }

    public String getOffValue() {
        return getStringValue(KEY_OFF_VALUE);
    }
}
