package com.veldevo.googleplay.billing.manager;

import android.os.Handler;
import android.os.Looper;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.googleplay.billing.data.BillingReceipt;
import com.veldevo.googleplay.billing.listener.BillingResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing helper, not rebuilt: nothing is ever paid here. requestBuy
 * ends in exactly one onFailed, a restore in onFailed, and no consumable message exists.
 * Only test code may set {@link #paid}; then, as a store and its purchase server would, requestBuy posts the
 * purchase to the purchase URL (on a thread), keeps the server's answer as the consumable message and completes
 * with a receipt of the request on the main thread (onFailed when the server cannot be reached).
 */
public class BillingManager {
	private static final String TAG = "BillingManager";

	// set by test code only
	static boolean paid = false;

	private static final BillingManager self = new BillingManager();

	private String mUid;
	private int mCarrierId;
	private int mAppId;
	private String mPurchaseUrl;
	private String mConsumableMessage = null;

	public static BillingManager get() {
		return self;
	}

	public void setConsumableUserInfo(String uid, int carrierId, int appId, String purchaseUrl) {
		mUid = uid;
		mCarrierId = carrierId;
		mAppId = appId;
		mPurchaseUrl = purchaseUrl;
	}

	public void requestBuy(PurchaseType type, String productCode, BillingResultListener listener, String uid) {
		BsLog.info(TAG, "requestBuy type=" + type + ", product=" + productCode + ", paid=" + paid);
		if (!paid) {
			listener.onFailed();
			return;
		}
		final BillingReceipt receipt = new BillingReceipt(productCode, uid != null ? uid : mUid, mCarrierId, mAppId,
				System.currentTimeMillis());
		new Thread(() -> {
			String answer = postPurchase(receipt);
			new Handler(Looper.getMainLooper()).post(() -> {
				mConsumableMessage = answer;
				if (answer == null) listener.onFailed();
				else listener.onCompleted(receipt);
			});
		}, "BillingManager").start();
	}

	// the purchase server's answer to the receipt (json=<URL-encoded JSON> as the portal takes it), null on failure
	private String postPurchase(BillingReceipt receipt) {
		try {
			JSONObject json = new JSONObject().put("uid", receipt.uid).put("carrier", receipt.carrierId)
					.put("app_id", receipt.appId).put("product_code", receipt.productCode)
					.put("purchase_time", receipt.purchaseTime);
			HttpURLConnection c = (HttpURLConnection) new URL(mPurchaseUrl).openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1; ) data.write(buf, 0, n);
			}
			return new String(data.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			BsLog.error(TAG, "purchase not recorded: " + e);
			return null;
		}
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
