/*
 * Marker interface for libGDX gesture callbacks, taken by BsTouch.setGestureListener.
 */
package com.veldevo.hanafudaol.gdxutil;

import com.badlogic.gdx.input.GestureDetector;

public interface BsGestureListener extends GestureDetector.GestureListener {
}
