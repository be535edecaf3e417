package com.veldevo.hanafudaol.connection;

/**
 * Exactly one of these methods is called per request, from HttpConnection.update().
 */
public interface OnConnectionFinishedListener {
	/*
	 * connection successfully end.
	 * @param connectionId	connection identifier.
	 * @param data			received data bytes array.
	 */
	void onSucceeded(int connectionId, byte [] data);

	/*
	 * connection time out.
	 * @param connectionId	connection identifier.
	 */
	void onTimeOut(int connectionId);

	/*
	 * connection end with failed
	 * @param connectionId	connection identifier.
	 */
	void onFailed(int connectionId);

}
