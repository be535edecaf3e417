/*
 * One callback for each possible outcome of the membership purchase.
 */
package com.veldevo.hanafudaol.auth;

/**
 * Google Playでの会員登録(課金)の結果を受け取るリスナー
 */
public interface OnGoogleBillingCompletedListener {
	void onSucceeded();

	void onFailed();

	void onCanceled();
}
