/*
 * Runs a show or dismiss animation for a UIComponent, counted in frames. Each update call moves
 * currentAlpha and/or currentScale one linear step. The type decides whether alpha, scale or both
 * change. The state moves NONE → SHOW → SHOWING → DISMISS → NONE, with show accepted only from
 * NONE and dismiss from NONE or SHOWING. When an animation ends, the values snap to their end
 * points, the optional finish listener runs, and then the target component's onShow or onDismiss
 * is called. Callers read getCurrentAlpha and getCurrentScale while rendering.
 */
package com.veldevo.hanafudaol.ui.component.animation;

import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.ui.component.RenderCache;
import com.veldevo.hanafudaol.ui.component.UIComponent;
import com.veldevo.hanafudaol.util.TouchedListener;

public class AlphaScaleAnimation {
	
	private static final String TAG = "AlphaScaleAnimation";

	public static final int DEFAULT_ANIME_FRAME = 20;
	
	/**
	 * SHOW and DISMISS are in progress; SHOWING means fully shown and idle.
	 */
	protected static final int ANIME_STATE_NONE = 0;
	protected static final int ANIME_STATE_SHOW = 1;
	protected static final int ANIME_STATE_SHOWING = 2;
	protected static final int ANIME_STATE_DISMISS = 3;

	public static enum AnimationType {
		SCALE,
		ALPHA,
		SCALE_ALPHA
	};
	
	/**
	 * Notified when an animation finishes, so it must be non-null by then.
	 */
	protected UIComponent animatingComponent;
	
	protected RenderCache animationCache;
	
	// アニメーションパターン
	protected AnimationType animeType;
	
	// State
	protected int animeState;
	
	// アニメーションフレーム
	protected int showAnimeFrameCount;
	protected int dismissAnimeFrameCount;
	/**
	 * The total frame counts are the step divisors; the *Count fields are the frames still
	 * remaining.
	 */
	protected int showAnimeFrame;
	protected int dismissAnimeFrame;
	
	// 現在の状態
	protected float currentAlpha;
	protected float currentScale;
	
	// Listener
	protected TouchedListener showListener;
	protected TouchedListener dismissListener;

	public AlphaScaleAnimation(AnimationType animationType) {
		this.animeType = animationType;
		initialize();
	}
	
	public void initialize() {
		// Listeners are not cleared here; show and dismiss overwrite them.
		animeState = ANIME_STATE_NONE;
		showAnimeFrameCount = 0;
		dismissAnimeFrameCount = 0;
		showAnimeFrame = DEFAULT_ANIME_FRAME;
		dismissAnimeFrame = DEFAULT_ANIME_FRAME;
		currentAlpha = 0.0f;
		currentScale = 0.0f;
		animatingComponent = null;
	}
	
	/**
	 * deltaTime is unused, so speed depends on how often update is called, not on elapsed time.
	 */
	public void update(float deltaTime) {
		
		if (animeState == ANIME_STATE_SHOW) {
			updateShowAnimation();
		} else if(animeState == ANIME_STATE_DISMISS) {
			updateDismissAnimation();
		}
	}
	
	public float getCurrentAlpha() {
		return currentAlpha;
	}
	
	public float getCurrentScale() {
		return currentScale;
	}
	
	public void setAnimationType(AnimationType animationType) {
		this.animeType = animationType;
	}
	
	public void show(UIComponent targetComponent, int frameCount) {
		show(null, targetComponent, frameCount);
	}
	
	public void show(TouchedListener finishListener, UIComponent targetComponent, int frameCount) {
		// Any state other than NONE blocks this, including SHOWING, so a second show on a visible
		// target is ignored.
		if (isShowing()) {
			// すでに表示中
			GameDefine.log(TAG, "show called but showing or animating animeState=" + animeState);
			return;
		}
		
		this.animatingComponent = targetComponent;
		showListener = finishListener;
		animeState = ANIME_STATE_SHOW;
		
		showAnimeFrame = frameCount;
		showAnimeFrameCount = frameCount;
		
		// Starting values by type: the animated properties start at 0, and any property that is
		// not animated is held at 1.
		if (animeType == AnimationType.SCALE_ALPHA) {
			currentAlpha = 0.0f;
			currentScale = 0.0f;
		} else if (animeType == AnimationType.SCALE) {
			currentAlpha = 1.0f;
			currentScale = 0.0f;
		} else {
			currentAlpha = 0.0f;
			currentScale = 1.0f;
		}
		
		GameDefine.log(TAG, "show showAnimeFrameCount=" + showAnimeFrameCount + ", animeType=" + animeType + ", currentAlpha=" + currentAlpha + ", currentScale=" + currentScale);
		
		// A frame count of 0 finishes at once without waiting for update.
		if (frameCount == 0) {
			onShow();
		}
	}
	
	public void dismiss(UIComponent targetComponent, int frameCount) {
		dismiss(null, targetComponent, frameCount);
	}
	
	public void dismiss(TouchedListener finishListener, UIComponent targetComponent, int frameCount) {
		// Allowed from NONE or SHOWING and refused only while a show or dismiss is running.
		if (isAnimating()) {
			// すでにアニメーション中
			GameDefine.log(TAG, "dismiss called but animating animeState=" + animeState);
			return;
		}
		
		this.animatingComponent = targetComponent;
		dismissListener = finishListener;
		animeState = ANIME_STATE_DISMISS;
		
		dismissAnimeFrame = frameCount;
		dismissAnimeFrameCount = frameCount;

		if (animeType == AnimationType.SCALE_ALPHA) {
			currentAlpha = 1.0f;
			currentScale = 1.0f;
		} else if (animeType == AnimationType.SCALE) {
			currentAlpha = 1.0f;
			currentScale = 1.0f;
		} else {
			currentAlpha = 1.0f;
			currentScale = 1.0f;
		}
		
		GameDefine.log(TAG, "dismiss dismissAnimeFrame=" + dismissAnimeFrame + ", animeType=" + animeType + ", currentAlpha=" + currentAlpha + ", currentScale=" + currentScale);
		
		// A frame count of 0 finishes at once without waiting for update.
		if (frameCount == 0) {
			onDismiss();
		}
	}
	
	public boolean isShowing() {
		// True during dismissal as well, because only NONE counts as hidden.
		return (animeState != ANIME_STATE_NONE);
	}
	
	public boolean isAnimating() {
		return (animeState == ANIME_STATE_SHOW || animeState == ANIME_STATE_DISMISS);
	}
	
	protected void updateShowAnimation() {
		// With 20 frames, updates 1–20 leave 19..0 and each adds 1/20, reaching about 1.0. Update
		// 21 takes the count to -1 and finishes, so completion comes on update frameCount+1.
		showAnimeFrameCount--;
		
		if (showAnimeFrameCount < 0) {
			onShow();
		} else {
			if (animeType == AnimationType.ALPHA || animeType == AnimationType.SCALE_ALPHA) {
				currentAlpha += 1.0f / showAnimeFrame;
			}
			
			if (animeType == AnimationType.SCALE || animeType == AnimationType.SCALE_ALPHA) {
				currentScale += 1.0f / showAnimeFrame;
			}
		}
	}
	
	protected void updateDismissAnimation() {
		// Mirrors the show step: after dismissAnimeFrame decrements the values reach about 0, and
		// the next update finishes.
		dismissAnimeFrameCount--;
		
		if (dismissAnimeFrameCount < 0) {
			onDismiss();
		} else {
			if (animeType == AnimationType.ALPHA || animeType == AnimationType.SCALE_ALPHA) {
				currentAlpha -= 1.0f / dismissAnimeFrame;
			}

			if (animeType == AnimationType.SCALE || animeType == AnimationType.SCALE_ALPHA) {
				currentScale -= 1.0f / dismissAnimeFrame;
			}
		}
	}
	
	protected void onShow() {
		GameDefine.log(TAG, "onShow called");
		// The values snap to exactly 1 to remove any drift from adding float steps. The listener
		// runs before the component's onShow.
		animeState = ANIME_STATE_SHOWING;
		
		currentScale = 1.0f;
		currentAlpha = 1.0f;
		
		if (showListener != null) {
			showListener.execute();
		}
		animatingComponent.onShow();
	}
	
	protected void onDismiss() {
		GameDefine.log(TAG, "onDismiss called");
		// The state is set to NONE before the callbacks, so isShowing is already false inside
		// them.
		animeState = ANIME_STATE_NONE;	
		
		currentScale = 0.0f;
		currentAlpha = 0.0f;

		if (dismissListener != null) {
			dismissListener.execute();
		}
		animatingComponent.onDismiss();
	}
}
