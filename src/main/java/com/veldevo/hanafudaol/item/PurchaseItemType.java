/*
 * Item kinds with fixed numeric ids; MAX sets ItemManager's table capacity.
 */
package com.veldevo.hanafudaol.item;

/**
 * 購入アイテム種別
 */
public enum PurchaseItemType {
	UNKNOWN(0),
	COIN(1),
	TRIAL_COIN(2),
	MAX(3);

	final int id;

	PurchaseItemType(int id) {
		this.id = id;
	}

	int getId() {
		return id;
	}
}
