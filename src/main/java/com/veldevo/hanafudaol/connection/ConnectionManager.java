/*
 * Sends POST requests through one HttpConnection and routes each outcome to the
 * ConnectionResponseListener supplied for it. sendData registers the listener under a new id and
 * checks connectivity, then either fails at once or starts the request. HttpConnection's callbacks
 * reach onConnectionFinished, which calls onComplete on success or onFailed with a negative code,
 * then drops the entry.
 */
package com.veldevo.hanafudaol.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldevo.BsSDK.BsLog;

import java.util.Collections;
import java.util.HashMap;

/**
 * A connection manager to receive http data.
 */
public class ConnectionManager {
	
	/**
	 * An enumerate for different errors
	 */
	enum NetworkState{
		FINE,
		OFFLINE,
		BAD
	}
	
	/**
	 * Listeners still waiting for an answer, keyed by connection id; an entry is removed once its
	 * outcome has been delivered.
	 */
	private HashMap<Integer, ConnectionResponseListener> m_connectionListeners;
	private final Context context;
	private final HttpConnection asyncHttpConnection;
	private final ConnectivityManager connectivityManager;

	/**
	 * Only this value counts as success in onConnectionFinished; every other code is passed to
	 * onFailed as the response code.
	 */
	private static final int RESPONSE_CODE_SUCCESS = 1;
	private static final int RESPONSE_CODE_DEVICE_OFFLINE = -600;
	/**
	 * Has the same value as RESPONSE_CODE_DEVICE_OFFLINE, so a listener gets -600 in both cases
	 * and can tell them apart only by the message.
	 */
	private static final int RESPONSE_CODE_BAD_CONNECTION = -600;
	private static final int RESPONSE_CODE_TIME_OUT = -300;
	private static final int RESPONSE_CODE_NORMAL_FAILURE = -400;
	
	/**
	 * Create a connection manager
	 * @param context of activity
	 */
	public ConnectionManager(Context context)
	{
		this.context = context;
		asyncHttpConnection = new HttpConnection();
		m_connectionListeners = new HashMap<Integer, ConnectionResponseListener>();
		this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Update the asynchronous http connection.
	 */
	public void update() {
		asyncHttpConnection.update();
	}
	
	/**
	 * Picks one more than the largest id in use, or 0 when none are waiting, and registers the
	 * listener under it. Example: with ids 0 and 2 pending, the new id is 3; once all have
	 * finished the next id is 0 again, so ids are unique only among pending requests.
	 */
	private Integer createConnectionId(ConnectionResponseListener connectionResponseListener)
	{
		final Integer connectionId = m_connectionListeners.isEmpty() ? 0 : Collections.max(m_connectionListeners.keySet()) + 1;
		m_connectionListeners.put(connectionId, connectionResponseListener);
		return connectionId;
	}
	
	/**
	 * No active network gives OFFLINE, an active network that is not connected gives BAD, and
	 * anything else gives FINE.
	 */
	private NetworkState checkNetworkConnection()
	{
		final NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
		if(nInfo == null)
		{
			if (BsLog.isEnable()) {
				BsLog.error(TAG, "device is offline");
			}
			return NetworkState.OFFLINE;
		}
		else if(!nInfo.isConnected())
		{
			if (BsLog.isEnable()) {
				BsLog.error(TAG, "unable to establish network connection");
			}
			return NetworkState.BAD;
		}
		return NetworkState.FINE;
	}
	
	
	/**
	 * Send http data and use the callback to receive data 
	 * @param url
	 * @param jsonData
	 * @param connectionResponseListener
	 */
	public synchronized void sendData( final String url, final String jsonData, final ConnectionResponseListener connectionResponseListener)
	{
		if (BsLog.isEnable()) {
			BsLog.info(TAG, "ConnectionManager::sendData url=" + url + " jsonData="+jsonData);
		}

		// The listener is registered before the network check, so the immediate failures below are
		// delivered through the same lookup in onConnectionFinished.
		final int connectionId = createConnectionId(connectionResponseListener);
		if (BsLog.isEnable()) {
			BsLog.info(TAG, "sendData create connectionId = " + connectionId + " for url=" + url);
		}
		
		// Fail immediately when the network is not available
		switch(checkNetworkConnection())
		{
			// In these cases the listener's onFailed runs synchronously, before sendData returns.
			case OFFLINE:
				onConnectionFinished(connectionId, RESPONSE_CODE_DEVICE_OFFLINE, null, "device is offline");
				return;
			case BAD:
				onConnectionFinished(connectionId, RESPONSE_CODE_BAD_CONNECTION, null, "unable to establish network connection");
				return;
		}
		
		asyncHttpConnection.execute(url , jsonData, connectionId, HttpConnection.ConnectionProtocol.POST, new OnConnectionFinishedListener()
		{

			@Override
			public void onSucceeded(final int connectionID, final byte[] receivedData)
			{
				if (BsLog.isEnable()) {
					BsLog.info(TAG, "onSucceeded for connectionID=" + connectionID);
				}
				onConnectionFinished(connectionID, RESPONSE_CODE_SUCCESS, receivedData, "");
			}

			@Override
			public void onFailed(final int connectionID) {
				if (BsLog.isEnable()) {
					BsLog.info(TAG, "onFailed for connectionID=" + connectionID);
				}
				// A failed request is classified by checking the network again at that moment;
				// only when the network looks fine is the generic -400 code used.
				switch(checkNetworkConnection())
				{
					case OFFLINE:
						onConnectionFinished(connectionID, RESPONSE_CODE_DEVICE_OFFLINE, null, "device is offline");
						return;
					case BAD:
						onConnectionFinished(connectionID, RESPONSE_CODE_BAD_CONNECTION, null, "unable to establish network connection");
						return;
					default:
						onConnectionFinished(connectionID, RESPONSE_CODE_NORMAL_FAILURE, null, "unknown error");
						return;
				}
			}

			@Override
			public void onTimeOut(final int connectionID) {
				if (BsLog.isEnable()) {
					BsLog.info(TAG, "onTimeOut for connectionID=" + connectionID);
				}
				onConnectionFinished(connectionID, RESPONSE_CODE_TIME_OUT, null, "connection timed out");
			}
			
		});
	}

	/**
	 * Delivers one outcome: success calls onComplete with the data, and any other code calls
	 * onFailed with the code and message. An id with no listener, such as one already delivered,
	 * is ignored. The entry is removed only after the callback returns, so the id stays taken
	 * while the callback runs.
	 */
	private void onConnectionFinished(int connectionId, int ret, byte[] data, String message)
	{
		if (BsLog.isEnable()) {
			BsLog.info(TAG, "ConnectionManager::onConnectionFinished connectionId=" + connectionId + " ret="+ ret + ", message=" + message);
		}
		final Integer connectionIdKey = connectionId;

		final ConnectionResponseListener responseListener = m_connectionListeners.get(connectionIdKey);
		if(responseListener != null)
		{
			if(ret == RESPONSE_CODE_SUCCESS)
			{
				responseListener.onComplete(data);
			}
			else
			{
				responseListener.onFailed(ret, message);
			}
			m_connectionListeners.remove(connectionIdKey);
		}
	}
	
	public static final String TAG = "ConnectionManager";
}
