package com.veldevo.googleplay.billing.helper;

/**
 * Replacement for the maker's googleplay Base64 helper: standard Base64, no line breaks.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
