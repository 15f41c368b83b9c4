/*
 * Reads a text setting's length limit from its map, with the maximum narrowed to int through
 * getNumberValue.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * Length limit of a text setting: {"maxLength","availableCharacterType"}.
 */
public class MaxLengthElement extends Element {

    private static final String KEY_MAX_LENGTH = "maxLength";
    private static final String KEY_AVAILABLE_CHARACTER_TYPE = "availableCharacterType";

    public MaxLengthElement(Map<String, Object> values) {
        super(values);
    }

    /**
     * Unboxes, so an absent maxLength throws NullPointerException.
     */
    public int getMaxLength() {
        // Numeric text such as "32" is parsed to 32; non-numeric text throws
        // NumberFormatException.
        return getNumberValue(KEY_MAX_LENGTH);
    }

    public String getAvailableCharacterType() {
        return getStringValue(KEY_AVAILABLE_CHARACTER_TYPE);
    }
}
