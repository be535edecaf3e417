/*
 * Callback with one method, execute, that takes no arguments.
 */
package com.veldevo.hanafudaol.util;

public interface CommonListener {
	public void execute();
}
