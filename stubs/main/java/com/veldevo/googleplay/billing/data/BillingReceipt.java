package com.veldevo.googleplay.billing.data;

/**
 * Stand-in for the Google Play billing helper's receipt, not rebuilt: what was bought, by whom, when.
 */
public class BillingReceipt {
	public final String productCode;
	public final String uid;
	public final int carrierId;
	public final int appId;
	public final long purchaseTime;

	public BillingReceipt(String productCode, String uid, int carrierId, int appId, long purchaseTime) {
		this.productCode = productCode;
		this.uid = uid;
		this.carrierId = carrierId;
		this.appId = appId;
		this.purchaseTime = purchaseTime;
	}

	@Override
	public String toString() {
		return "BillingReceipt{productCode=" + productCode + ", uid=" + uid + ", carrier=" + carrierId
				+ ", app_id=" + appId + ", purchaseTime=" + purchaseTime + "}";
	}
}
