package com.veldevo.BsSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Replacement for the maker's BsSDK BsHttp: one POST at a time on a background thread, polled
 * through getState() (0 idle, 1 OK, 2 NG, 3 connecting, 4 timeout). The request follows
 * connection/HttpConnection: form content type, carrier header, 30 s timeouts, 200 is success,
 * 408/504 and socket timeouts are timeouts.
 */
public class BsHttp {
	public static final int IDLE = 0;
	public static final int OK = 1;
	public static final int NG = 2;
	public static final int CONNECTING = 3;
	public static final int TIMEOUT = 4;

	// seconds
	private static final int secTimeOut = 30;

	private static final BsHttp self = new BsHttp();

	private int mState = IDLE;
	// raised by connect and cancel; a request finishing under an older number is dropped
	private int mRequestNo = 0;
	private byte[] mData = null;
	private int mResponseCode = 0;
	private String mError = "";
	// -1: not set, the sign-in SDK's carrier is sent
	private int mCarrierId = -1;

	public static BsHttp get() {
		return self;
	}

	/**
	 * Posts body (already form-encoded) to url. The state is 3 when this returns.
	 */
	public synchronized void connect(final String url, final String body) {
		final int requestNo = ++mRequestNo;
		final int carrierId = mCarrierId >= 0 ? mCarrierId : BsTableGamesAuth3.get().getCarrierID();
		mState = CONNECTING;
		mData = null;
		mResponseCode = 0;
		mError = "";
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				finish(requestNo, post(url, body, carrierId));
			}
		}, "BsHttp");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Ends the current request (its result is dropped) and returns to idle. The last response stays readable.
	 */
	public synchronized void cancel() {
		mRequestNo++;
		mState = IDLE;
	}

	public synchronized byte[] getData() {
		return mData;
	}

	public synchronized String getString() {
		if (mData == null) {
			return null;
		}
		try {
			return new String(mData, "UTF-8");
		} catch (IOException e) {
			return new String(mData);
		}
	}

	public synchronized int getResponseCode() {
		return mResponseCode;
	}

	public synchronized String getError() {
		return mError;
	}

	public synchronized void setCarrierId(int carrierId) {
		mCarrierId = carrierId;
	}

	/**
	 * One-way: lowercase MD5 hex of the UTF-8 text (the callers' values are named "...Md5").
	 */
	public String stringEncryption(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : hash) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			BsLog.error("BsHttp", "stringEncryption error = " + e);
			return "";
		}
	}

	private synchronized void finish(int requestNo, Result result) {
		if (requestNo != mRequestNo) {
			return;
		}
		mState = result.state;
		mResponseCode = result.responseCode;
		mData = result.data;
		mError = result.error;
	}

	/** Outcome of one POST: state OK, NG or TIMEOUT. */
	static class Result {
		int state;
		int responseCode;
		byte[] data;
		String error = "";
	}

	/**
	 * One blocking POST as connection/HttpConnection makes it; also used by BsTableGamesAuth3.connect.
	 */
	static Result post(String url, String body, int carrierId) {
		Result result = new Result();
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(secTimeOut * 1000);
			urlConnection.setReadTimeout(secTimeOut * 1000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			urlConnection.setRequestProperty("X-OTHETEBU-CARRIER-ID", "" + carrierId);
			urlConnection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
			out.write(body == null ? "" : body);
			out.flush();
			out.close();
			result.responseCode = urlConnection.getResponseCode();
			switch (result.responseCode) {
			case HttpURLConnection.HTTP_OK:
				result.data = readAll(urlConnection.getInputStream());
				result.state = OK;
				break;
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				result.state = TIMEOUT;
				result.error = "HTTP " + result.responseCode;
				break;
			default:
				result.state = NG;
				result.error = "HTTP " + result.responseCode;
				break;
			}
		} catch (SocketTimeoutException e) {
			BsLog.error("BsHttp", "timeout url=" + url + " error=" + e);
			result.state = TIMEOUT;
			result.error = e.toString();
		} catch (Exception e) {
			BsLog.error("BsHttp", "failed url=" + url + " error=" + e);
			result.state = NG;
			result.error = e.toString();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int sz;
		while ((sz = in.read(buf)) != -1) {
			bs.write(buf, 0, sz);
		}
		in.close();
		return bs.toByteArray();
	}
}
