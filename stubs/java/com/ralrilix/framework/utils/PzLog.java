// Stand-in for the maker's framework class PzLog: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

import android.util.Log;

/** android.util.Log wrappers, each level switched by its flag, tagged with the application name. */
public class PzLog {

	public static String APPLICATION_NAME = "PzLog";
	public static boolean LOG_DEBUG_ENABLED = true;
	public static boolean LOG_ERROR_ENABLED = true;
	public static boolean LOG_VERBOSE_ENABLED = true;
	public static boolean LOG_WARNING_ENABLED = true;

	public static void e(String msg) {
		e(APPLICATION_NAME, msg);
	}

	public static void e(String tag, String msg) {
		if (LOG_ERROR_ENABLED) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d(APPLICATION_NAME, msg);
	}

	public static void d(String tag, String msg) {
		if (LOG_DEBUG_ENABLED) {
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		if (LOG_WARNING_ENABLED) {
			Log.w(String.valueOf(APPLICATION_NAME), String.valueOf(msg));
		}
	}
}
