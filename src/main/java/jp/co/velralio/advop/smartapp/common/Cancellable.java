/*
 * Contract for a cancel call taking a boolean flag and a cancelled-state query.
 */
package jp.co.velralio.advop.smartapp.common;

public interface Cancellable {

	boolean cancel(boolean iswhatever);

	boolean isCancelled();
}
