/*
 * Sends messages to android.util.Log at debug, info, warn or error level under one fixed tag;
 * every call is dropped while the static enabled flag is false.
 */
package net.tk.batchuhot.c.log;

import android.util.Log;

public class Logger {
	private static boolean enabled = true;
	private static final String tag = "TAG";

	public static void debug(String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void info(String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String msg) {
		if (enabled) {
			Log.w(tag, msg);
		}
	}

	public static void error(String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}
}
