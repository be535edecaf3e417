package com.veldevo.googleplay.billing.listener;

import com.veldevo.googleplay.billing.data.BillingReceipt;

/**
 * Stand-in for the Google Play billing helper's result listener, not rebuilt: one of these is called
 * per request.
 */
public interface BillingResultListener {
	void onCompleted(BillingReceipt receipt);

	void onFailed();

	void onCanceled();

	void onNeedRestore();
}
