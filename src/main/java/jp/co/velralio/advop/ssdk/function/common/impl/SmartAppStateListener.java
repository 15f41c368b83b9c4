/*
 * One no-argument callback; implementers get no data with the call.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Called by SmartAppStateReceiver when the app's service is already running.
 */
public interface SmartAppStateListener {
	void setSmartAppState();
}
