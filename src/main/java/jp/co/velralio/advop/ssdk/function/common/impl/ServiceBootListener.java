/*
 * A single callback told whether the boot targets the user tools address book.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Callback for the boot shortcut to the user tools address book.
 */
public interface ServiceBootListener {
	void onReceiveUserToolsAddress(boolean isUserToolsAddress);
}
