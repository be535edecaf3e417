/*
 * Declares one callback, KeyEvent, which takes no arguments and returns nothing.
 */
package com.veldevo.hanafudaol.system;

public interface BackKeyInputListener {
	void KeyEvent();
}
