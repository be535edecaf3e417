/*
 * Serves as the libGDX input processor: a scene2d Stage that first lets its actors handle each
 * touch, then unprojects the screen point through both the game camera and the UI camera, flips y,
 * and forwards both results to the MainScreenListener. The constructor registers the newest
 * instance as the static singleton and as the input processor, and catches the back and menu keys.
 * Separately, the onTouch methods fill pending TouchInfo and TouchEvent buffers, updateTouch
 * copies them into the objects the getters return, and clearJustFlag resets the one-frame flags.
 */
package com.veldevo.hanafudaol.gdxutil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreenListener;
import com.veldevo.hanafudaol.TouchState;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.system.BackKeyInputListener;
import com.veldevo.hanafudaol.util.TouchEvent;

public class BsTouch extends Stage {
	private final static String TAG = "BsTouch";
	/**
	 * get returns null until a BsTouch has been constructed, and each new instance replaces the
	 * earlier one.
	 */
	private static BsTouch self = null;

	public static BsTouch get() {
		return self;
	}

	private MainScreenListener main;
	private Vector3 touchCoords = new Vector3();
	private Vector3 touchUICoords = new Vector3();
	private TouchState touchState = new TouchState();
	private TouchState uiTouchState = new TouchState();
	private TouchEvent touchEvent = new TouchEvent();
	private TouchEvent uiTouchEvent = new TouchEvent();
	/**
	 * These are the write-side buffers filled by the onTouch methods; touchState and the other
	 * getter fields are the read-side copies that updateTouch refreshes.
	 */
	private TouchInfo mTouchInfo;
	private TouchInfo mUITouchInfo;
	private TouchEvent mTouchEvent;
	private TouchEvent mUITouchEvent;
	private boolean mBackKeyTouched = false;
	private BackKeyInputListener mBackKeyEventListener = null;
	Vector2 tmpCoords=  new Vector2();

	public BsTouch(MainScreenListener main) {
		// Shares the game's viewport and batch, so stage actors are drawn and hit-tested in that
		// viewport.
		super(GameContext.get().getViewport(), GameContext.get().getBatch());
		this.main = main;
		self = this;
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);

		mTouchInfo = new TouchInfo();
		mUITouchInfo = new TouchInfo();
		mTouchEvent = new TouchEvent();
		mUITouchEvent = new TouchEvent();
	}

	public static void setGestureListener(BsGestureListener listener) {
		// Replaces the processor set in the constructor: the gesture detector sees each event
		// first, and the stage receives it only if the detector does not report it handled.
		Gdx.input.setInputProcessor(new InputMultiplexer(
				new GestureDetector(listener),
				self));
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// super runs first so stage actors get the event; its result is ignored, and the return
		// value comes only from the listener callbacks.
		super.touchDown(screenX, screenY, pointer, button);
		GameDefine.log(TAG, "touchDown raw:"+screenX+","+screenY+", pointer"+pointer+ ", button="+button);
		unprojectTouchCoords(screenX, screenY);
		GameDefine.log(TAG, "touchDown unproj:"+ touchCoords + ", uiCoords="+touchUICoords);
		return checkTouchDown(pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		super.touchUp(screenX, screenY, pointer, button);
		unprojectTouchCoords(screenX, screenY);
		GameDefine.log(TAG, "touchUp unproj:"+ touchCoords + ", uiCoords="+touchUICoords + ", pointer"+pointer + ", button="+button);
		// Marks the release on the read-side state at once, outside the updateTouch copy.
		touchState.setJustReleased(true);
		return checkTouchUp(pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		super.touchDragged(screenX, screenY, pointer);
		unprojectTouchCoords(screenX, screenY);
		GameDefine.log(TAG, "touchDragged unproj:"+touchCoords + ", uiCoords="+touchUICoords + ", pointer"+pointer);
		return checkTouchDragged(pointer);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		super.mouseMoved(screenX, screenY);
		// Mouse moves and scrolling reach the stage but always report unhandled.
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		super.scrolled(amountX, amountY);
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		super.keyDown(keycode);
		//Android back key
		if (keycode == 4) {
			// The flag stays set until clearKeyInputEvent, and the listener, if one is set, runs
			// on every press.
			mBackKeyTouched = true;
			if( mBackKeyEventListener != null ) {
				mBackKeyEventListener.KeyEvent();
			}
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		super.keyUp(keycode);
		return false;
	}
	
	@Override
	public boolean keyTyped(char character) {
		super.keyTyped(character);
		return false;
	}

	public boolean isKeyPressed(int keycode) {
		// Reports only a press that began this frame, not a held key.
		return Gdx.input.isKeyJustPressed(keycode);
	}

	private void unprojectTouchCoords(int screenX, int screenY) {
		touchCoords.set(screenX, screenY, 0);
		touchUICoords.set(screenX, screenY, 0);
		GameContext gameContext = GameContext.get();
		Viewport viewport = gameContext.getViewport();
		// ゲーム用カメラとUI用カメラでそれぞれunprojectし、元のカメラに戻す
		Camera bkCamera = viewport.getCamera();
		Camera tmpCamera = gameContext.getCamera();
		viewport.setCamera(tmpCamera);
		viewport.unproject(touchCoords);
		tmpCamera = gameContext.getUICamera();
		viewport.setCamera(tmpCamera);
		viewport.unproject(touchUICoords);
		viewport.setCamera(bkCamera);
	}

	private boolean checkTouchDown(int pointer, int button) {
		
		// Unprojected y grows upward, and vh - y makes it top-down; for example, with a world
		// height of 800, a point at y 700 is passed as 100.
		int vh = (int)GameContext.get().getViewport().getWorldHeight();
		boolean gameHandled = main.touchDown((int) touchCoords.x,
				vh - (int) touchCoords.y, pointer, button);
		boolean uiHandled = main
				.touchUIDown((int) touchUICoords.x, vh
						- (int) touchUICoords.y, pointer, button);
		
		// Both callbacks always run, and the event counts as handled only when both report true.
		return gameHandled && uiHandled;
	}
	
	private boolean checkTouchUp(int pointer, int button) {
		
		int vh = (int)GameContext.get().getViewport().getWorldHeight();
		boolean gameHandled = main.touchUp((int) touchCoords.x,
				vh - (int) touchCoords.y, pointer, button);
		boolean uiHandled = main
				.touchUIUp((int) touchUICoords.x, vh
						- (int) touchUICoords.y, pointer, button);
		
		return gameHandled && uiHandled;
	}
	
	private boolean checkTouchDragged(int pointer) {
		
		int vh = (int)GameContext.get().getViewport().getWorldHeight();
		boolean gameHandled = main.touchDragged((int) touchCoords.x,
				vh - (int) touchCoords.y, pointer);
		boolean uiHandled = main
				.touchUIDragged((int) touchUICoords.x, vh
						- (int) touchUICoords.y, pointer);
		
		return gameHandled && uiHandled;
	}
	
	public TouchState getTouchState() {
		return touchState;
	}

	public TouchState getUITouchState() {
		return uiTouchState;
	}
	public TouchEvent getTouchEvent() {
		return touchEvent;
	}

	public TouchEvent getUITouchEvent() {
		return uiTouchEvent;
	}
	
	/**
	 * The just flags in the buffers stay true until clearJustFlag, so each copy taken before that
	 * call keeps them.
	 */
	public void updateTouch() {
		touchState.set(mTouchInfo.m_bJustTouched, mTouchInfo.m_bJustReleased, mTouchInfo.m_bTouching, mTouchInfo.m_nTouchX, mTouchInfo.m_nTouchY);
		uiTouchState.set(mUITouchInfo.m_bJustTouched, mUITouchInfo.m_bJustReleased, mUITouchInfo.m_bTouching, mUITouchInfo.m_nTouchX, mUITouchInfo.m_nTouchY);
		touchEvent.set(mTouchEvent);
		uiTouchEvent.set(mUITouchEvent);
	}

	public void onTouchDown(int touchX, int touchY) {
		// The coordinates are whatever the caller passes, not the unprojected values from the
		// stage callbacks.
		mTouchInfo.setTouchDown(touchX, touchY);
		mTouchEvent.setTouchDown(touchX, touchY);
	}
	public void onTouchMove(int touchX, int touchY) {
		mTouchInfo.setTouchMove(touchX, touchY);
		mTouchEvent.setTouchMove(touchX, touchY);
	}
	public void onTouchUp(int touchX, int touchY) {
		mTouchInfo.setTouchUp(touchX, touchY);
		mTouchEvent.setTouchUp(touchX, touchY);
	}

	public void onUITouchDown(int touchX, int touchY) {
		mUITouchInfo.setTouchDown(touchX, touchY);
		mUITouchEvent.setTouchDown(touchX, touchY);
	}
	public void onUITouchMove(int touchX, int touchY) {
		mUITouchInfo.setTouchMove(touchX, touchY);
		mUITouchEvent.setTouchMove(touchX, touchY);
	}
	public void onUITouchUp(int touchX, int touchY) {
		mUITouchInfo.setTouchUp(touchX, touchY);
		mUITouchEvent.setTouchUp(touchX, touchY);
	}
	public void clearJustFlag() {
		// For TouchInfo this clears only the one-shot flags; the touching flag and last position
		// stay.
		mTouchInfo.clearTouched();
		mUITouchInfo.clearTouched();
		mTouchEvent.clearTouched();
		mUITouchEvent.clearTouched();
	}
	public void clearKeyInputEvent() {
		mBackKeyTouched = false;
	}

	private class TouchInfo {
		/**
		 * The position reads -100, -100 until the first touch.
		 */
		public int m_nTouchX = -100, m_nTouchY = -100;
		public boolean m_bJustTouched = false, m_bTouching = false, m_bJustReleased = false;
		public TouchInfo() {
		}
		public void clearTouched() {
			m_bJustTouched = false;
			m_bJustReleased = false;
		}
		public void setTouchDown(int touchX, int touchY) {
			m_nTouchX = touchX;
			m_nTouchY = touchY;
			m_bJustTouched = true;
			m_bTouching = true;
		}
		public void setTouchMove(int touchX, int touchY) {
			m_nTouchX = touchX;
			m_nTouchY = touchY;
			m_bTouching = true;
		}
		public void setTouchUp(int touchX, int touchY) {
			m_nTouchX = touchX;
			m_nTouchY = touchY;
			// Release clears touching and sets just released, keeping the last position.
			m_bTouching = false;
			m_bJustReleased = true;
		}
	}
}
