/*
 * Runs HTTP requests on one background worker thread and reports their outcomes to listeners only
 * when the owner calls update(). execute() creates a Connection record, whose constructor at once
 * submits an AsyncHttpConnection task to the single-thread executor, so requests run one at a time
 * in submission order; the record is then appended to a synchronized queue. The task marks the
 * record working, resolves the URL, sends the request, and records a succeeded, failed or
 * timed-out state through the record's synchronized setters. update() scans the queue, calls the
 * matching listener method for each finished record and removes it, so listener callbacks run on
 * whichever thread calls update(), not on the worker.
 */
package com.veldevo.hanafudaol.connection;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConnection {
	// connection timeout in seconds
	private static int secTimeOut = 30;
	
	/**
	 * name holds the HTTP method string passed to setRequestMethod; post() compares it with POST's
	 * name to decide whether a request body is written.
	 */
	public enum ConnectionProtocol {
		POST("POST"),
		GET("GET"),
		;
		
		public final String name;
		ConnectionProtocol(String protocolName) {
			name = protocolName;
		}
	};

	/**
	 * A Connection stays NONE until the worker starts it and WORKING during the request, then
	 * moves to one of the three terminal states that update() reports and removes.
	 */
	public enum ConnectionState {
		CONNECTION_NONE,
		CONNECTION_WORKING,
		CONNECTION_SUCCEEDED,
		CONNECTION_FAILED,
		CONNECTION_TIME_OUT,
	};

	/**
	 * Executor task that writes its outcome into the shared Connection through that object's
	 * synchronized setters rather than returning it to the caller.
	 */
	private static class AsyncHttpConnection implements Runnable {
		private final Connection connection;
		private final String data;
		private final String protocol;
		private static final byte [] resourceData = new byte[512 * 1024]; 
		
		AsyncHttpConnection(Connection conn, String dat, String prot) {
			connection = conn;
			data = dat;
			protocol = prot;
		}
		
		@Override
		public void run() {
			// doInBackground marks the record working and performs the request; onPostExecute then
			// publishes only the success case.
			ConnectionResult result = doInBackground();
			onPostExecute(result);
		}
		
		private ConnectionResult doInBackground() {
			if (BsLog.isEnable()) {
				BsLog.info("info", "AsyncHttpConnection.doInBackground start connectionHandle = " + connection.connectionId);
			}

			connection.onStart();
            return post();
		}

		/**
		 * A null result means post() already recorded a failure or timeout, so only the success
		 * path is handled here, storing the bytes where update() reads them.
		 */
		private void onPostExecute(ConnectionResult result) {
			if (BsLog.isEnable()) {
				BsLog.info("info", "AsyncHttpConnection.onPostExecute start connectionHandle = " + connection.connectionId);
			}
			/* failure and timeout states are set inside post() */
            if (result != null) {
                connection.onSucceeded(result.GetByteResult());
			}
		}

		private ConnectionResult post() {
			ConnectionResult result = null;
			// Unchanged unless the portal system property is set, in which case the placeholder
			// host is swapped for it.
			String url = UrlManager.resolve(connection.url);
			URL urlObject = null;
			HttpURLConnection urlConnection = null;
			
			if (BsLog.isEnable()) {
				BsLog.info("info", "AsyncHttpConnection.post start connectionHandle = " + connection.connectionId);
			}

			/* check URL valid or not */
			if (url == null || url.length() < 1) {
				if (BsLog.isEnable()) {
					BsLog.error("error", "AsyncHttpConnection invalid URL length : " + url);
				}
				connection.onFailed();
				return null;			
			}
			
			/* check URL valid or not */
			try {
				urlObject = new URL(url);
			} catch (MalformedURLException e) {
				if (BsLog.isEnable()) {
					BsLog.error("error", "AsyncHttpConnection invalid URL : " + url + ", error =" + e);
				}
				connection.onFailed();
				return null;			
			}
			
			try {
				urlConnection = (HttpURLConnection) urlObject.openConnection();
		    	urlConnection.setConnectTimeout(secTimeOut*1000);
		    	urlConnection.setReadTimeout(secTimeOut*1000);
				urlConnection.setRequestMethod(protocol);
				// Every request is declared form-encoded and carries the carrier ID taken from the
				// SDK.
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				urlConnection.setRequestProperty("X-OTHETEBU-CARRIER-ID", "" + BsTableGamesAuth3.get().getCarrierID());
				// Only POST writes data as a body; for GET the data string is ignored.
				if (ConnectionProtocol.POST.name.equals(protocol)) {
					urlConnection.setDoOutput(true);
					OutputStreamWriter outCon = new OutputStreamWriter(urlConnection.getOutputStream());
					outCon.write(data);
					outCon.flush();
					outCon.close();
				}
				// Reading the status code completes the request; the code is kept on the
				// Connection, where the shown code only logs it.
				connection.responseCode = urlConnection.getResponseCode();
				switch (connection.responseCode) {
				// Only status 200 counts as success; any other code, for example 204, falls to the
				// default branch and is reported as a failure.
				case HttpURLConnection.HTTP_OK:
					/* success case 1 */
					if (BsLog.isEnable()) {
						BsLog.info("info", "AsyncHttpConnection succeeded url="
								+ connection.url +
								" connectionId = " + connection.connectionId +
								" responseCode=" + connection.responseCode);
					}
					byte [] connectionData = readByteData(urlConnection);
					if (BsLog.isEnable()) {
						BsLog.info("info", "AsyncHttpConnection succeeded urlConnection data = " + connectionData);
					}
					result = new ConnectionResult(connectionData);
					break;
				// Statuses 408 and 504 are reported as timeouts, the same as a socket timeout
				// below.
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					/* timeout case 2 */
					connection.onTimeout();
					break;
				default:
					/* failed case 3 */
					if (BsLog.isEnable()) {
						BsLog.info("info", "AsyncHttpConnection failed Response Code = " + connection.responseCode);
					}
					connection.onFailed();
					break;
				}
			} catch (SocketTimeoutException e) {
				/* timeout case 4 */
				if (BsLog.isEnable()) {
					BsLog.error("error","AsynchHttpConnection.checkConnection timeout"+e);
				}
				e.printStackTrace();
				connection.onTimeout();
			} catch (IOException e) {
				/* failed case 5 */
				try {
					connection.responseCode = urlConnection.getResponseCode();
					if (BsLog.isEnable()) {
						BsLog.error("error", "AsyncHttpConnection IOException occurred error"
								+ " responseCode" + connection.responseCode
								+ ", error = " + e);
					}
				} catch(Exception e2) {
					if (BsLog.isEnable()) {
						BsLog.error("error", "AsyncHttpConnection new Exception occurred error = " + e2);
					}
				}
				e.printStackTrace();
				connection.onFailed();
			} finally {
				// Releases the connection on every outcome inside the try, including the timeout
				// and failure branches.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Non-null only on the status 200 path.
			return result;
		}

		/**
		 * When Content-Length is unknown or not positive, reads to end of stream into a growing
		 * buffer; otherwise allocates exactly that many bytes, e.g. a length of 3000 gives a
		 * 3000-byte array filled by repeated reads.
		 */
		private byte [] readByteData(HttpURLConnection urlConnection) throws IOException {
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			byte [] dataBuffer;
			int size = urlConnection.getContentLength();

			if (BsLog.isEnable()) {
				BsLog.info(this.getClass().getSimpleName(), "readByteData size=" + size);
			}

			// getContentLength returns -1 when the header is absent; a length of 0 also takes this
			// path and yields an empty array.
			if (size <= 0) {
				/* unknown size (chunked) */
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				byte [] buf = new byte[1024];
				int sz = 0;
				while ((sz = in.read(buf)) != -1) {
					if (sz > 0) {
						bs.write(buf, 0, sz);
					}
				}
				dataBuffer = bs.toByteArray();
			} else {
				/* fixed size */
				dataBuffer = new byte[size];
				int offset = 0;
				int sz = 0;
				// read may return fewer bytes than asked, so the offset advances by each count and
				// the loop stops when the array is full or the stream ends.
				while (offset != dataBuffer.length && (sz = in.read(dataBuffer, offset, dataBuffer.length - offset)) != -1) {
					offset += sz;
				}
				if (BsLog.isEnable()) {
					BsLog.info(this.getClass().getSimpleName(), "readByteData finished size=" + size);
				}
			}
			return dataBuffer;
		}
	}
	
	/**
	 * Shared between the worker thread and the thread calling update(); state changes go through
	 * synchronized methods on this object.
	 */
	private static class Connection {
		private final int connectionId; // connection identifier.
		private final String url; // connecting URL.
		private final OnConnectionFinishedListener connectionListener;
		private int responseCode;

		private byte [] byteReceived;
		private ConnectionState connectionState = ConnectionState.CONNECTION_NONE;

		Connection(int id, String inUrl, String data, ConnectionProtocol protocol, OnConnectionFinishedListener inListener, ExecutorService executor) {
			byteReceived = null;
			url = inUrl;
			connectionId = id;
    		connectionListener = inListener;
    		executor.execute(new AsyncHttpConnection(this, data, protocol.name));
		}

		/**
		 * Synchronized so update() sees the state written by the worker thread.
		 */
		private synchronized ConnectionState getConnectionState() {
			return connectionState;
		}

		/**
		 * Clears any earlier bytes before the request starts.
		 */
		synchronized void onStart() {
			byteReceived = null;
			connectionState = ConnectionState.CONNECTION_WORKING;
		}
		synchronized void onSucceeded(byte [] receivedByteData) {
			byteReceived = receivedByteData;
			connectionState = ConnectionState.CONNECTION_SUCCEEDED;
		}
		synchronized void onFailed()  {connectionState = ConnectionState.CONNECTION_FAILED;}
		synchronized void onTimeout() {connectionState = ConnectionState.CONNECTION_TIME_OUT;}
	}

	private static class ConnectionResult {
		private byte [] receivedByte;
		ConnectionResult(byte [] receivedByteData) {
			receivedByte = receivedByteData;
		}

		byte [] GetByteResult() {return receivedByte;}
	}
	
	/**
	 * In-flight records in submission order; execute() and update() both lock it, so an add cannot
	 * interleave with an update() scan from another thread.
	 */
	private List<Connection> connectionLines = Collections.synchronizedList(new LinkedList<Connection>()); // connection queue list.
	private ExecutorService executor;
	
	/**
	 * One worker thread means requests are strictly sequential, and a slow request delays every
	 * later one.
	 */
	HttpConnection() {
		executor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Returns immediately; the outcome reaches the listener only through a later update() call.
	 */
	public void execute(String connectionUrl, String paramData, int connectionId, ConnectionProtocol connectionProtocol, OnConnectionFinishedListener listener) {
		synchronized (connectionLines) {
			connectionLines.add(new Connection(connectionId, connectionUrl, paramData, connectionProtocol, listener, executor));
		}
	}

	/**
	 * Must be polled repeatedly; records still NONE or WORKING stay queued for a later call, and
	 * each finished record is reported once and then removed.
	 */
	public void update() {
		synchronized (connectionLines) {
			/* check connection states */
			Iterator<Connection> it = connectionLines.iterator();
			while (it.hasNext()) {
				Connection connection = it.next();
				
				switch (connection.getConnectionState()) {
				case CONNECTION_SUCCEEDED:
					connection.connectionListener.onSucceeded(connection.connectionId, connection.byteReceived);
					it.remove();
					break;
				case CONNECTION_FAILED:
					connection.connectionListener.onFailed(connection.connectionId);
					it.remove();
					break;
				case CONNECTION_TIME_OUT:
					connection.connectionListener.onTimeOut(connection.connectionId);
					it.remove();
					break;
				default:
					break;
				}
			}
		}
	}
}
