/*
 * Fades a background actor on the shared touch stage in and out instead of drawing directly. setup
 * shows the actor at alpha 0, and updateFade raises its alpha by a fixed step per call up to 0.75.
 * There is no wait state, so the state goes back to none while the actor stays visible and dark.
 * dismiss fades it from 0.75 to 0, and then onFadeOutEnd hides the actor and runs the fade-out
 * listener. Whether the background is showing depends on the actor's stage and visibility, not on
 * the fade state.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.ui.customactor.BackgroundActor;
import com.veldevo.hanafudaol.util.CommonListener;

public class FadeViewActor {
	protected static final float FADE_END_ALPHA = 0.75f;	// 画面暗転時のアルファ値
	protected static final float FADE_ADD_ALPHA = 0.05f;	// 画面暗転時のアルファ加算値

	// フェード状態
	protected static final int FADE_STATE_NONE = 0;
	protected static final int FADE_STATE_FADE_IN = 1;
	protected static final int FADE_STATE_FADE_OUT = 2;

	protected float mBackgroundFadeAlpha;	// フェードの度合い
	protected int mBackgroundFadeState;		// フェード状態

	protected CommonListener mFadeInFinishListener;
	protected CommonListener mFadeOutFinishListener;

	protected BackgroundActor bgActor;	// 背景Actor

	public FadeViewActor() {
		initialize();
	}
	
	/**
	 * 初期化処理を行う
	 */
	private void initialize() {
		// Created hidden and attached here, so every instance puts an actor on the stage when it
		// is constructed.
		bgActor = new BackgroundActor();
		bgActor.setVisible(false);
		BsTouch.get().addActor(bgActor);
		mBackgroundFadeState = FADE_STATE_NONE;
	}

	/**
	 * UIにAddしなおし。
	 * 現在のステージに無い場合のみ追加する。
	 */
	public void resetActor() {
		if (bgActor != null) {
			Stage stage = BsTouch.get();
			// Adds the actor only when it is not on the current stage, and otherwise leaves its
			// draw order alone.
			if (bgActor.getStage() != stage)
				BsTouch.get().addActor(bgActor);
		}
	}
	
	/**
	 * UIより抹消してからAddしなおし。
	 */
	public void reAddActor() {
		if (bgActor != null) {
			// Removing and then adding again puts the actor last among the stage's children, so it
			// draws above actors added earlier.
			if (bgActor.getStage() != null) bgActor.remove();
			BsTouch.get().addActor(bgActor);
		}
	}
	
	/**
	 * 背景を暗転しているかどうか
	 * @return true = する　false = しない
	 */
	public boolean isBackgroundShowing() {
		// Stays true after the fade-in finishes, because only the fade-out end handling or outside
		// code hides the actor.
		return (bgActor.getStage() != null && bgActor.isVisible());
	}
	
	/**
	 * 各種初期化処理を行う。フェードイン時に呼び出すこと。
	 */
	public void setup(CommonListener fadeInListener) {
		if (bgActor.getStage() == null) {
			BsTouch.get().addActor(bgActor);
		}
		mFadeInFinishListener = fadeInListener;
		
		mBackgroundFadeAlpha = 0f;
		mBackgroundFadeState = FADE_STATE_FADE_IN;
		bgActor.setVisible(true);
		bgActor.setBackgroundAlpha(mBackgroundFadeAlpha);
	}

	/**
	 * 黒背景のActorをフェードアウトで消す
	 */
	public void dismiss(CommonListener fadeOutListener) {
		mFadeOutFinishListener = fadeOutListener;
		
		mBackgroundFadeAlpha = FADE_END_ALPHA;
		// The actor's alpha is not set here. It changes on the next updateFade call, starting at
		// 0.75 minus one step.
		mBackgroundFadeState = FADE_STATE_FADE_OUT;
	}
	
	public void update(float delta) {
		updateFade();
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
		// Hides the actor before the listener runs, so the listener already sees
		// isBackgroundShowing as false.
		bgActor.setVisible(false);

		if (mFadeOutFinishListener != null) {
			mFadeOutFinishListener.execute();
		}
	}

	/**
	 * 現在のフェード状態に応じた処理を行う。
	 * 完了時には、onFadeInEnd/onFadeoutEndを呼び出す。
	 */
	protected void updateFade() {
		if (mBackgroundFadeState == FADE_STATE_NONE)
			return;
		
		switch (mBackgroundFadeState) {
		case FADE_STATE_FADE_IN:
			// 終了アルファ値まで増やす => 完了
			{
				if (mBackgroundFadeAlpha < FADE_END_ALPHA) {
					mBackgroundFadeAlpha += FADE_ADD_ALPHA;
					if (mBackgroundFadeAlpha >= FADE_END_ALPHA) {
						// フェード完了
						mBackgroundFadeAlpha = FADE_END_ALPHA;
						// Going back to none stops later updates while the actor keeps alpha 0.75.
						// The alpha push below still runs on this call.
						mBackgroundFadeState = FADE_STATE_NONE;
						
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

		// Pushes the new alpha on every call while fading, including the final clamped value. The
		// early return skips this when the state was none on entry.
		if (bgActor != null) {
			bgActor.setBackgroundAlpha(mBackgroundFadeAlpha);
		}
	}
}
