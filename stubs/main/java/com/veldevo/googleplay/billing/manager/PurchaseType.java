package com.veldevo.googleplay.billing.manager;

/**
 * Stand-in for the Google Play billing helper's purchase kinds, not rebuilt: only the kind the shop uses.
 */
public enum PurchaseType {
	Consumable,
}
