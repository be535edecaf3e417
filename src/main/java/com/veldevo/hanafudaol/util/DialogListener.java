/*
 * Callbacks for positive, negative and cancel choices; each does nothing unless overridden.
 */
package com.veldevo.hanafudaol.util;

public abstract class DialogListener {
	public void onPositiveSelected() {}
	public void onNegativeSelected() {}
	public void onCancelSelected() {}
}
