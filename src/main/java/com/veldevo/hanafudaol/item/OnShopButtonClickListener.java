/*
 * Callback interface with a single onTouch method, taking no arguments.
 */
package com.veldevo.hanafudaol.item;

public interface OnShopButtonClickListener {
	public void onTouch();
}
