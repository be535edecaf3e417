/*
 * Passes raw touches to the shared BsTouch instance and ignores every gesture callback. Game
 * touches and UI touches arrive through separate methods and go to separate BsTouch entry points.
 * Every callback returns false.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.math.Vector2;
import com.veldevo.hanafudaol.gdxutil.BsCanvas;
import com.veldevo.hanafudaol.gdxutil.BsGestureListener;
import com.veldevo.hanafudaol.gdxutil.BsMain;
import com.veldevo.hanafudaol.gdxutil.BsTouch;

/**
 * Application listener of MainScreen: hands the unprojected touches of BsTouch on to its game and
 * UI touch state. Gestures are not used, so the detector lets every event through.
 */
public class MainScreenListener extends BsMain implements BsGestureListener {
	/**
	 * Set by onCreate; nothing else in this class reads it.
	 */
	private BsCanvas canvas;

	@Override
	public void onCreate(final BsCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Pointer and button are dropped, so every finger feeds the same BsTouch state and the last
	 * reported position wins.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		BsTouch.get().onTouchDown(x, y);
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		BsTouch.get().onTouchMove(x, y);
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		BsTouch.get().onTouchUp(x, y);
		return false;
	}

	/**
	 * The UI variants mirror the three game-touch methods but call the onUITouch entry points, so
	 * the two touch streams stay apart inside BsTouch.
	 */
	@Override
	public boolean touchUIDown(int x, int y, int pointer, int button) {
		BsTouch.get().onUITouchDown(x, y);
		return false;
	}

	@Override
	public boolean touchUIDragged(int x, int y, int pointer) {
		BsTouch.get().onUITouchMove(x, y);
		return false;
	}

	@Override
	public boolean touchUIUp(int x, int y, int pointer, int button) {
		BsTouch.get().onUITouchUp(x, y);
		return false;
	}

	/**
	 * This float overload is the gesture-side touch-down and does not forward anything. Only the
	 * int overload above updates BsTouch.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}
}
