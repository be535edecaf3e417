/*
 * Converts between strings and gzip-compressed UTF-8 bytes; failures are logged and return null.
 */
package com.veldevo.hanafudaol.util;

import com.veldevo.hanafudaol.game.GameDefine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressStringUtil {

	private static final String TAG = "CompressStringUtil";

	/**
	 * Stringを圧縮する
	 *
	 * @param string 圧縮するString
	 * @return gzip圧縮されたbyte配列
	 */
	public static byte[] compress(String string) {
		byte[] compressbyte = null;

		// Null or empty input returns null, not an empty array.
		if (string == null || string.length() == 0) {
			GameDefine.loge(TAG, "compress failed string is empty or null");
			return compressbyte;
		}

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			GZIPOutputStream gos = new GZIPOutputStream(out);
			gos.write(string.getBytes("UTF-8"));
			// Closing writes the gzip trailer, so it has to happen before toByteArray reads the
			// bytes.
			gos.close();
		} catch(Exception e) {
			GameDefine.loge(TAG, "compress failed exception=" + e.getMessage());
			return compressbyte;
		}

		compressbyte = out.toByteArray();

		return compressbyte;
	}

	/**
	 * gzip圧縮されたbyte配列をStringに展開する
	 *
	 * @param bytes gzip圧縮されたbyte配列
	 * @return 展開したString
	 */
	public static String decompress(byte[] bytes) {
		String str = null;
		// Null or empty input returns null.
		if (bytes == null || bytes.length == 0) {
			GameDefine.loge(TAG, "decompress failed byte is empty or null");
			return str;
		}

		GZIPInputStream gis = null;
		try
		{
			// Starting from "" means valid input that holds no text returns "" rather than null.
			str = "";
			gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
			BufferedReader r = new BufferedReader(new InputStreamReader(gis, "UTF-8"));

			char[] readBuf = new char[1024];
			int readLen;
			// Reads up to 1024 chars at a time and appends each chunk.
			while((readLen = r.read(readBuf)) != -1) {
				str += new String(readBuf, 0, readLen);
			}

		} catch(Exception e) {
			GameDefine.loge(TAG, "decompress failed exception=" + e.getMessage());
			// Any read or format error, such as bytes that are not gzip, returns null.
			return null;
		} finally {
			if (gis != null) {
				try { gis.close(); } catch (IOException ignored) { }
			}
		}
		return str;
	}
}
