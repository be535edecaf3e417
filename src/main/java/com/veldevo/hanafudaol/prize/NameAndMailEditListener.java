/*
 * Callbacks from NameAndMailDialog, each given the mode: onCancel on back or close, and onFinish
 * once every shown field validates.
 */
package com.veldevo.hanafudaol.prize;

public interface NameAndMailEditListener
{
	void onCancel(int showType);
	void onFinish(int showType);
}
