/*
 * Fills one libGDX Array with another's element references, in order.
 */
package com.veldevo.hanafudaol.util;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.game.GameDefine;

public class Copy {

	private static final String TAG = "Copy";

	// Array<Object> object
	public static <T> void copyObjectArray (Array<T> srcArray, Array<T> destArray) {
		if (srcArray == null || destArray == null) {
			GameDefine.loge(TAG, "copyArray src or dest is null.");
			return;
		}

		// Clearing first means dest holds only src's elements afterwards.
		destArray.clear();
		int srcArraySize = srcArray.size;
		for (int i = 0; i < srcArraySize; i++) {
			destArray.add(srcArray.get(i));
		}
	}
}
