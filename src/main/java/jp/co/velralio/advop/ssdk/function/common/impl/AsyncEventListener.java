/*
 * One method per kind of fax stream event; onReceiveConnectState carries nothing, so the new state
 * has to be read back from the receiver.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import java.util.LinkedHashMap;

/**
 * Callbacks for the events of the fax event streams. Event payloads are JSON strings.
 */
public interface AsyncEventListener {
	void onReceiveAppEvent(String message);
	void onReceiveJobEvent(String message);
	void onReceiveFaxReceiveEvent(String message);
	void onReceiveAuthStateEvent(LinkedHashMap<String, String> map);
	void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> map);
	void onReceiveConnectState();
	void onReceiveResetTimerEvent(String message);
	void onReceiveResetSettingEvent(String message);
}
