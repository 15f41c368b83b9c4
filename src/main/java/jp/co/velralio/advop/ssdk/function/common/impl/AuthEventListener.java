package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * 
 * Receive Auth State Events
 *
 */
public interface AuthEventListener {

  /**
   * Auth Event
   */
  public enum AuthEvent {
    /**
     * Auth State Change
     */
    AUTH_STATE_CHANGED,
    /**
     * Auth Setting Change
     */
    AUTH_SETTING_CHANGED,
    /**
     * Login user Info
     */
    AUTH_RES_LOGIN_USER_INFO,
  }

  /**
   * Receive an auth event
   * 
   * @param event
   *          AuthEvent
   * @param bundle
   *          Parameter
   */
  public void onReceiveAuthEvent(AuthEvent event, Bundle bundle);


}
