/*
 * Checked exception that keeps the numeric result code apart from the message, so callers can
 * branch on getCode.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Failure of a program information request, with its result code.
 */
public class ProgramInfoException extends Exception {

	private final int mCode;

	public ProgramInfoException(int code, String message) {
		super(message);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
