/*
 * Single-method callback through which a matched UIEvent is delivered.
 */
package jp.co.velralio.advop.smartapp.ui;

/**
 * UIイベントの受信者
 */
public interface UIEventReceiver {

    void onReceiveUIEvent(UIEvent event);
}
