package com.solsalio.Public;

import android.util.Log;

/**
 * Log output of the exchange SDK.
 */
public class Logger {
	/**
	 * log and info both write at info level.
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Every method passes straight to android.util.Log; none of them checks DEBUG_MODE.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
