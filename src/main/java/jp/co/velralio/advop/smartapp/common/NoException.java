/*
 * A checked exception with a private constructor, so it can be named in throws clauses but can
 * never be thrown.
 */
package jp.co.velralio.advop.smartapp.common;

/**
 * Exception type for states that never throw; it cannot be created.
 */
public class NoException extends Exception {

	private static final long serialVersionUID = 1L;

	private NoException() {
	}
}
