/*
 * Callback contract for fax events: a received fax line string, and a manual email receive
 * identified by a uuid.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

public interface FaxEventListener {
    void onReceiveFaxLine(String line);
    void onReceiveManualEmailReceive(String uuid);
}
