/*
 * Drives a full-screen black overlay through a four-state cycle. setup fades it in from alpha 0,
 * and updateFade raises the alpha by a fixed step on each call until it reaches 0.75, where it
 * waits. dismiss fades it back from 0.75 to 0. draw paints the overlay whenever the state is not
 * none, and the listeners given to setup and dismiss run when the matching fade completes. update
 * must be called every frame for the fade to move.
 */
package com.veldevo.hanafudaol.system;

import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.util.CommonListener;

public class FadeView {
	protected static final float FADE_END_ALPHA = 0.75f;	// 画面暗転時のアルファ値
	/**
	 * Applied once per update call and not scaled by delta. Starting from 0, the alpha reaches
	 * 0.75 after about 15 calls, with the last step clamped to exactly 0.75.
	 */
	protected static final float FADE_ADD_ALPHA = 0.05f;	// 画面暗転時のアルファ加算値

	// フェード状態
	protected static final int FADE_STATE_NONE = 0;
	protected static final int FADE_STATE_FADE_IN = 1;
	/**
	 * Entered when the fade-in completes. The overlay stays fully dark until dismiss is called.
	 */
	protected static final int FADE_STATE_WAIT = 2;
	protected static final int FADE_STATE_FADE_OUT = 3;

	protected float mBackgroundFadeAlpha;	// フェードの度合い
	protected int mBackgroundFadeState;		// フェード状態

	protected CommonListener mFadeInFinishListener;
	protected CommonListener mFadeOutFinishListener;

	public FadeView() {
		initialize();
	}
	
	/**
	 * 初期化処理を行う
	 */
	private void initialize() {
		mBackgroundFadeState = FADE_STATE_NONE;
		mBackgroundFadeAlpha = 0f;
	}
	
	/**
	 * 背景を暗転しているかどうか
	 * @return true = する　false = しない
	 */
	public boolean isBackgroundShowing() {
		// Also true in the wait state, so it stays true while the overlay is held dark.
		return (mBackgroundFadeState != FADE_STATE_NONE);
	}
	
	/**
	 * 背景が現在暗転中かどうか
	 * @return true = フェード中 false = フェード中でない
	 */
	public boolean isBackGroundFading() {
		return (mBackgroundFadeState == FADE_STATE_FADE_IN || mBackgroundFadeState == FADE_STATE_FADE_OUT);
	}
	
	/**
	 * 各種初期化処理を行う。フェードイン時に呼び出すこと。
	 */
	public void setup(CommonListener fadeInListener) {
		mFadeInFinishListener = fadeInListener;
		
		mBackgroundFadeAlpha = 0f;
		mBackgroundFadeState = FADE_STATE_FADE_IN;
	}

	/**
	 * 黒背景をフェードアウトで消す
	 */
	public void dismiss(CommonListener fadeOutListener) {
		mFadeOutFinishListener = fadeOutListener;
		
		// Starts from 0.75 whatever the current alpha is, so dismissing during a fade-in jumps to
		// full darkness before fading out.
		mBackgroundFadeAlpha = FADE_END_ALPHA;
		mBackgroundFadeState = FADE_STATE_FADE_OUT;
	}
	
	public void update(float delta) {
		updateFade();
	}
	
	public void draw() {
		// The 0 here is FADE_STATE_NONE.
		if (mBackgroundFadeState != 0) {
			SmartDrawer.drawFillScreen(0, 0, 0, mBackgroundFadeAlpha);
		}
	}
	
	/**
	 * Fadeインの終了時の処理
	 */
	protected void onFadeInEnd() {
		if (mFadeInFinishListener != null) {
			mFadeInFinishListener.execute();
		}
	}
	
	/**
	 * Fadeoutの終了時の処理
	 */
	protected void onFadeOutEnd() {
		if (mFadeOutFinishListener != null) {
			mFadeOutFinishListener.execute();
		}
	}

	/**
	 * 現在のフェード状態に応じた処理を行う。
	 * 完了時には、onFadeInEnd/onFadeoutEndを呼び出す。
	 */
	protected void updateFade() {
		// The none and wait states change nothing per frame, so they return early.
		if (		mBackgroundFadeState == FADE_STATE_NONE
				|| mBackgroundFadeState == FADE_STATE_WAIT)
			return;
		
		switch (mBackgroundFadeState) {
		case FADE_STATE_FADE_IN:
			// 終了アルファ値まで増やす => 待機中
			{
				if (mBackgroundFadeAlpha < FADE_END_ALPHA) {
					mBackgroundFadeAlpha += FADE_ADD_ALPHA;
					if (mBackgroundFadeAlpha >= FADE_END_ALPHA) {
						// フェード完了
						mBackgroundFadeAlpha = FADE_END_ALPHA;
						// The state is set before the listener runs, so a listener that calls
						// dismiss takes effect and is not overwritten.
						mBackgroundFadeState = FADE_STATE_WAIT;
						
						onFadeInEnd();
					}
				}
			}
			break;
			
		case FADE_STATE_FADE_OUT:
			// 透明度0まで減らす => 表示終了
			{
				if (mBackgroundFadeAlpha > 0) {
					mBackgroundFadeAlpha -= FADE_ADD_ALPHA;
					if (mBackgroundFadeAlpha <= 0) {
						// フェード完了
						mBackgroundFadeAlpha = 0f;
						mBackgroundFadeState = FADE_STATE_NONE;
						
						onFadeOutEnd();
					}
				}
			}
			break;
		}
	}
}
