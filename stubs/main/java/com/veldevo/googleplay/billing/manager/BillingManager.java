package com.veldevo.googleplay.billing.manager;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.googleplay.billing.data.BillingReceipt;
import com.veldevo.googleplay.billing.listener.BillingResultListener;

/**
 * Stand-in for the Google Play billing helper, not rebuilt: nothing is ever paid here. requestBuy
 * ends in exactly one onFailed, a restore in onFailed, and no consumable message exists.
 * Only test code may set {@link #paid}; then requestBuy completes with a receipt of the request.
 */
public class BillingManager {
	private static final String TAG = "BillingManager";

	// set by test code only
	static boolean paid = false;

	private static final BillingManager self = new BillingManager();

	private String mUid;
	private int mCarrierId;
	private int mAppId;
	private String mConsumableMessage = null;

	public static BillingManager get() {
		return self;
	}

	public void setConsumableUserInfo(String uid, int carrierId, int appId, String purchaseUrl) {
		mUid = uid;
		mCarrierId = carrierId;
		mAppId = appId;
	}

	public void requestBuy(PurchaseType type, String productCode, BillingResultListener listener, String uid) {
		BsLog.info(TAG, "requestBuy type=" + type + ", product=" + productCode + ", paid=" + paid);
		if (!paid) {
			listener.onFailed();
			return;
		}
		listener.onCompleted(new BillingReceipt(productCode, uid != null ? uid : mUid, mCarrierId, mAppId,
				System.currentTimeMillis()));
	}

	/**
	 * The purchase server's answer to the last purchase; none here.
	 */
	public String getConsumableMessage() {
		return mConsumableMessage;
	}

	public void requestRestoreTransaction(String purchaseUrl, BillingResultListener listener) {
		// no purchase is ever left unfinished
		BsLog.info(TAG, "requestRestoreTransaction");
		listener.onFailed();
	}
}
