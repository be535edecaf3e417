/*
 * Callback pair for one request: onComplete receives the response body, and onFailed receives a
 * code and a message.
 */
package com.veldevo.hanafudaol.connection;

public interface ConnectionResponseListener
{
	void onComplete(byte[] downloadData);
	
	void onFailed(int responseCode, String responseString);
}
