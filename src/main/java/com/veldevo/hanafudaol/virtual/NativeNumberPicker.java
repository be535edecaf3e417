/*
 * Declares a number picker contract whose results come back through two nested callback
 * interfaces.
 */
package com.veldevo.hanafudaol.virtual;

public interface NativeNumberPicker {

	public void showPicker(int current, int min, int max,
			OnNativeChange change, OnNativeClosed dismiss);

	public interface OnNativeChange {
		public void onValueChange(int newValue);
	}

	public interface OnNativeClosed {
		public void onDialogClosed();
	}
}
