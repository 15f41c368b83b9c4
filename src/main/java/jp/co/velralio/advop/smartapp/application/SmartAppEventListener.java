/*
 * Single-callback observer through which service events arrive, each as a GenericId with its
 * ParamSet.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * Receives the events of SmartAppService on the main thread.
 */
public interface SmartAppEventListener {

    void onReceiveEvent(GenericId event, ParamSet param);
}
