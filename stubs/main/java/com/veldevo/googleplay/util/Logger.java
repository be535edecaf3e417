package com.veldevo.googleplay.util;

import com.veldevo.BsSDK.BsLog;

/**
 * Replacement for the maker's googleplay Logger: hands on to BsLog.
 */
public class Logger {
	public static boolean isEnable() {
		return BsLog.isEnable();
	}

	public static void info(String tag, String msg) {
		BsLog.info(tag, msg);
	}

	public static void error(String tag, String msg) {
		BsLog.error(tag, msg);
	}
}
