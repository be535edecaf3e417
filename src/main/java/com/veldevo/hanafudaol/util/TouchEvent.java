/*
 * Holds one mutable touch sample, with coordinates and a state, and checks whether points fall
 * inside anchored rectangles.
 */
package com.veldevo.hanafudaol.util;

import com.veldevo.hanafudaol.draw.ImageAnchor;

/**
 * タッチイベントをハンドリングする。
 *
 */
public class TouchEvent {

	private int ty = 0;
	private int tx = 0;
	private int touchState = TOUCH_NONE;

	/**
	 * TOUCH_NONE is the initial state and also the state after clearTouched.
	 */
	public static final int TOUCH_NONE = -1;
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_MOVE = 1;
	public static final int TOUCH_UP   = 2;

	public void set(int tx, int ty, int state) {
		this.tx = tx;
		this.ty = ty;
		this.touchState = state;
	}

	public void set(TouchEvent touchEvent) {
		this.tx = touchEvent.getTouchX();
		this.ty = touchEvent.getTouchY();
		this.touchState = touchEvent.getTouchState();
	}

	public void setTouchDown(int tx, int ty) {
		set(tx, ty, TOUCH_DOWN);
	}

	public void setTouchMove(int tx, int ty) {
		set(tx, ty, TOUCH_MOVE);
	}

	public void setTouchUp(int tx, int ty) {
		set(tx, ty, TOUCH_UP);
	}

	/**
	 * Only resets the state; tx and ty keep their last values.
	 */
	public void clearTouched() {
		touchState = TOUCH_NONE;
	}

	/**
	 * X座標を取得する
	 *
	 * @return X座標
	 */
	public int getTouchX() {
		return tx;
	}

	/**
	 * Y座標を取得する
	 *
	 * @return Y座標
	 */
	public int getTouchY() {
		return ty;
	}

	/**
	 * タッチ状態を取得する
	 * 
	 * @return タッチ状態
	 */
	public int getTouchState() {
		return touchState;
	}

	/**
	 * Converts the anchored position to its bottom-left corner, then tests the point with both
	 * edges inclusive. Example: if getBottomLeftX gives 75 for width 50, touchX values from 75 to
	 * 125 all count.
	 */
	public static boolean checkTouchArea(int x, int y, int width, int height, ImageAnchor imageAnchor, int touchX, int touchY) {
		int drawX = imageAnchor.getBottomLeftX(x, width);
		int drawY = imageAnchor.getBottomLeftY(y, height);

		boolean isTouchArea = (touchX >= drawX && touchX <= drawX + width)
				&& (touchY >= drawY && touchY <= drawY + height);
		return isTouchArea;
	}

}
