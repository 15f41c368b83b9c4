/*
 * Wraps android.util.Log so each tag is a shared prefix plus the caller's name; init adds a
 * trailing colon, so init("App") then d("Main", m) logs under "App:Main". Call init first,
 * otherwise the tag starts with "null".
 */
package jp.co.velralio.advop.smartapp.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Logger {

	private static final Map<Options, String> OPTIONS = new HashMap<>();
	private static final boolean DFLAG = true;

	private Logger() {}

	private enum Options {
		PREFIX,
	}

	public static void init(String prefix) {
		OPTIONS.put(Options.PREFIX, prefix + ":");
	}

	/**
	 * Verbose messages also go out at debug level.
	 */
	public static void v(String cname, String message) {
		if (DFLAG) Log.d(OPTIONS.get(Options.PREFIX) + cname, message);
	}

	public static void d(String cname, String message) {
		if (DFLAG) Log.d(OPTIONS.get(Options.PREFIX) + cname, message);
	}

	public static void i(String cname, String message) {
		if (DFLAG) Log.i(OPTIONS.get(Options.PREFIX) + cname, message);
	}

	public static void w(String cname, String message) {
		if (DFLAG) Log.w(OPTIONS.get(Options.PREFIX) + cname, message);
	}

	public static void e(String cname, String message) {
		if (DFLAG) Log.e(OPTIONS.get(Options.PREFIX) + cname, message);
	}
}
