package com.veldevo.BsSDK;

import android.util.Log;

/**
 * Replacement for the maker's BsSDK BsLog: writes through android.util.Log (usable before libGDX starts).
 */
public class BsLog {
	private static boolean enable = true;

	public static boolean isEnable() {
		return enable;
	}

	public static void info(String tag, String msg) {
		if (enable) Log.i(tag, String.valueOf(msg));
	}

	public static void warning(String tag, String msg) {
		if (enable) Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		if (enable) Log.e(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (enable) Log.d(tag, String.valueOf(msg));
	}
}
