/*
 * Holds one snapshot of touch input: whether a touch began or ended at this moment, whether a
 * finger is down, and where that start or end happened. set writes all five values at once, and
 * the single setters let a caller clear a one-shot flag after handling it.
 */
package com.veldevo.hanafudaol;

/**
 * {@link #justTouched} : この瞬間タッチされたらtrue<br>
 * {@link #justReleased} : この瞬間離されたらtrue<br>
 * {@link #isTouching} : タッチされてる限りtrue<br>
 * {@link #touchX} : この瞬間タッチ/離された場所のX座標<br>
 * {@link #touchY} : この瞬間タッチ/離された場所のY座標<br>
 *
 */
public class TouchState {

	private boolean justTouched;
	private boolean justReleased;
	private boolean isTouching;
	private int touchX;
	private int touchY;

	public void set(boolean justTouched, boolean justReleased, boolean isTouching, int touchX, int touchY){
		this.justTouched = justTouched;
		this.justReleased = justReleased;
		setTouching(isTouching);
		this.touchX = touchX;
		this.touchY = touchY;
	}

	public boolean isJustTouched() {
		return justTouched;
	}
	public boolean isJustReleased() {
		return justReleased;
	}
	public int getTouchX() {
		return touchX;
	}
	public int getTouchY() {
		return touchY;
	}
	/**
	 * Lets a caller consume the touch-began flag so that it is acted on once.
	 */
	public void setJustTouched(boolean justTouched) {
		this.justTouched = justTouched;
	}
	public void setJustReleased(boolean justReleased) {
		this.justReleased = justReleased;
	}
	public boolean isTouching() {
		return isTouching;
	}
	public void setTouching(boolean isTouching) {
		this.isTouching = isTouching;
	}
}
