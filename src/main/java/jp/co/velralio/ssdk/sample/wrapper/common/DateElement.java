/*
 * Adds no accessors; callers read its keys through Element's getValue or cloneValues.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * Date format of a setting, passed through as it came.
 */
public class DateElement extends Element {

    public DateElement(Map<String, Object> values) {
        super(values);
    }
}
