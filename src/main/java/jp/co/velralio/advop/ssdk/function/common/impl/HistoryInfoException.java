/*
 * Checked exception whose message ends with the code, so "timeout" with 5 becomes "timeout (5)";
 * the code is not kept on its own.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Failure of a job history request, with its result code.
 */
public class HistoryInfoException extends Exception {

	public HistoryInfoException(int code, String message) {
		super(message + " (" + code + ")");
	}
}
