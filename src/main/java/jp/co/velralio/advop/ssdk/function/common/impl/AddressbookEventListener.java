/*
 * Receives the int result codes of switching to the legacy screen and back.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Callbacks for the results of switching to the legacy screen and back.
 */
public interface AddressbookEventListener {
	void onChangeToLegacyResult(int result);
	void onReturnFromLegacyResult(int result);
}
