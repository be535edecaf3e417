/*
 * Callback with one method, execute, that takes no arguments.
 */
package com.veldevo.hanafudaol.util;

public interface TouchedListener {
	/**
	 * タッチ処理をイベントハンドラに通知する。
	 */
	public void execute();
}
