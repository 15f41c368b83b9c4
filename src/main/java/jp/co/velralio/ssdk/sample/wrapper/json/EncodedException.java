/*
 * Checked exception that JsonEncoder.encode throws, carrying the JSON library or reflection
 * failure as its cause.
 */
package jp.co.velralio.ssdk.sample.wrapper.json;

/**
 * Thrown when a value cannot be written as JSON.
 */
public class EncodedException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncodedException(String message, Throwable cause) {
        super(message, cause);
    }
}
