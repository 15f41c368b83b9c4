/*
 * Defines the callback that delivers a system event together with a Bundle, plus the event kinds,
 * integer code tables and Bundle key strings tied to it.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

public interface SystemEventListener {
	
	// Use the result callback.
	enum SystemEvent
	{
		/**
		 * Each constant is passed as the event argument of onReceiveSystemEvent, alongside its
		 * eventData Bundle.
		 */
		POWER_MODE_RESULT,
		OFFLINE_MODE_RESULT,
		NOTIFY_FOREGROUND_APP_RESULT,
		TRAY_EVENT,
		CONNECT_STATE,
		PANEL_STATE_RESULT,
		SYSTEM_RESET_INFO,
		CONFIG_CHANGE,
		CONNECT_STATE_MACHINE,
		SYSCONFIG_CHANGE,
		SHUTDOWN_READY,
		LOCK_POWER_MODE_RESULT,
		CONTROLLER_REBOOTED
	}

	/**
	 * Classes nested in an interface are implicitly public and static, so callers use these
	 * holders directly, as in SystemEventListener.ErrorCode.SUCCESS.
	 */
	public class ErrorCode
	{
		public static final int SUCCESS = 0;
		public static final int INVALID = 1;
		public static final int TIMEOUT = 2;
		public static final int BUSY 	= 3;
	}

	public class PanelState
	{
		/* panel state */
		public static final int ON    = 0;
		public static final int OFF   = 1;
		public static final int SLEEP = 2;
	}

	public class PowerMode
	{
		/* power mode */
		public static final int NORMAL		       = 0;
		/**
		 * Values skip 1 and 2, so no constant here equals either.
		 */
		public static final int NIGHT		       = 3;
		public static final int ENGINE_OFF         = 4;
		public static final int CONTROLLER_STR     = 5;
	}
	public class OfflineMode
	{
		/* offline mode */
		public static final int ONLINE  		   = 0;
		public static final int OFFLINE			   = 1;
		public static final int OFFLINE_CONDITIONAL = 2;
		public static final int OFFLINE_REBOOT	    = 3;
	}
	//Callback interface
	void onReceiveSystemEvent(SystemEvent event, Bundle eventData);

	// Callback extra
	static final String EXTRAS_REBOOT_RESULT 	 	= "ready";
	/**
	 * Interface fields are implicitly public static final. These are exact, case-sensitive Bundle
	 * keys for eventData.
	 */
	static final String EXTRAS_POWER_MODE 		 	= "POWER_MODE";
	static final String EXTRAS_OFFLINE_MODE 	 	= "OFFLINE_MODE";
	static final String EXTRAS_TRAY_EVENT 		 	= "TRAY_EVENT";
	static final String EXTRAS_CONFIG_CHANGE_EVENT 	= "CONFIG_CHANGE_EVENT";
	static final String EXTRAS_HDD_CONNECT 		 	= "HDD_CONNECT";
	static final String EXTRAS_PANEL_STATE 		 	= "PANEL_STATE";

}
