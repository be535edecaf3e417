/*
 * UIButton showing the badge image, which pulses in scale between 1.0 and 1.05. On touch down the
 * pulse stops, the button is drawn pressed, and its hint text appears in a PopupWindow child.
 * Dismissing the popup resumes the pulse from static fields that every animating badge writes on
 * each update, so a resumed badge takes the phase of whichever badge updated last. The popup must
 * stay child 0, because pauseAnimation and getPopupWindow fetch it by index.
 */
package com.veldevo.hanafudaol.ui.customcomponent;

import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.ui.component.RenderCache;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

/**
 * バッジ式ボタン UIButton
 */
public class BadgeButton extends UIButton {

    private static final String TAG = "BadgeButton";

    private static final float MAX_SCALE = 1.05f;
    private static final float MIN_SCALE = 1.0f;
    private static final int SCALE_ANIME_FRAME = 20;
    private static final int ANIME_STATE_NONE = 0;
    private static final int ANIME_STATE_ADD_SCALING = 1;
    private static final int ANIME_STATE_DEC_SCALING = 2;

    /**
     * These static fields are shared by every instance. onUpdate overwrites them on each animated
     * step, and continueAnimation copies them back.
     */
    private static int synchronizedAnimationState = ANIME_STATE_DEC_SCALING;
    private static int synchronizedAnimationTimer = SCALE_ANIME_FRAME;
    private static float synchronizedAnimationScale = (MAX_SCALE);

    private int animationState;
    private int animationTimer;
    private float currentScale;

    private String hintText;
    private boolean paused;
    private PopupWindow.ArrowPosition popupArrowPosition;

    public BadgeButton(int id, String hintText, int centerX, int centerY, ImageAnchor imageAnchor, PopupWindow.ArrowPosition popupArrowPosition) {
        super(id, ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INMENU, "bdg", 0),
                ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INMENU, "bdg", 1),
                centerX, centerY, imageAnchor);

        this.popupArrowPosition = popupArrowPosition;
        initialize(hintText);
    }

    public BadgeButton(int id, String hintText, int centerX, int centerY, ImageAnchor imageAnchor) {
        this(id, hintText, centerX, centerY, imageAnchor, PopupWindow.ArrowPosition.POS_CENTER);
    }

    private void initialize(final String hintText) {
        this.hintText = hintText;
        currentScale = MAX_SCALE;
        paused = false;
        animationState = ANIME_STATE_DEC_SCALING;
        animationTimer = SCALE_ANIME_FRAME;

        // Popupを子供にして、タッチ処理も持たせる
        PopupWindow popupWindow = new PopupWindow(0);
        popupWindow.setDismissListener(new TouchedListener() {
            @Override
            public void execute() {
                continueAnimation();
            }
        });
        add(popupWindow);

        // タッチ⇒アニメストップ
        setTouchDownListener(new TouchedListener() {
            @Override
            public void execute() {
                pauseAnimation();
            }
        });
    }

    /**
     * Returns early when already stopped, so repeated touch downs do not set up the popup again.
     */
    private void pauseAnimation() {
        if (animationState == ANIME_STATE_NONE) {
            return;
        }

        paused = true;
        animationState = ANIME_STATE_NONE;

        // 説明ウィンドウ取得＋表示
        PopupWindow popupWindow = (PopupWindow) get(0);
        // The popup is offset 0 in x and minus half the button height in y, relative to the
        // button.
        popupWindow.setup(hintText, 0, -getHeight() / 2, popupArrowPosition);
    }

    /**
     * Runs from the popup's dismiss listener. Clearing buttonDown restores the unpressed look that
     * the pause forced in onDraw.
     */
    private void continueAnimation() {
        animationState = synchronizedAnimationState;
        animationTimer = synchronizedAnimationTimer;
        currentScale = synchronizedAnimationScale;
        paused = false;
        buttonDown = false;
    }

    /**
     * Reverses the direction and restarts the frame count, so each half of the pulse runs with the
     * timer counting down from 20.
     */
    private void foldAnimation() {
        animationState = animationState == ANIME_STATE_ADD_SCALING ?
                ANIME_STATE_DEC_SCALING : ANIME_STATE_ADD_SCALING;
        animationTimer = SCALE_ANIME_FRAME;
    }

    public PopupWindow getPopupWindow() {
        return (PopupWindow) get(0);
    }

    @Override
    protected void onUpdate(float tick) {

        if (animationState == ANIME_STATE_NONE) {
            return;
        }

        // 経過処理
        animationTimer--;
        if (animationTimer < 0) {
            foldAnimation();
            return;
        }

        // Each step moves the scale by 1/20 of 0.05, which is 0.0025, so 20 steps take 1.05 down
        // to 1.0 or back up.
        final float delta = 1.0f / (float)SCALE_ANIME_FRAME;

        if (animationState == ANIME_STATE_ADD_SCALING) {
            currentScale += delta * (MAX_SCALE - MIN_SCALE);
        } else if (animationState == ANIME_STATE_DEC_SCALING) {
            currentScale -= delta * (MAX_SCALE - MIN_SCALE);
        }

        synchronizedAnimationScale = currentScale;
        synchronizedAnimationState = animationState;
        synchronizedAnimationTimer = animationTimer;
    }

    @Override
    protected boolean onDraw(RenderCache parentCache) {

        // The pulse multiplies into the cache scale before the base draw. drawChildren divides it
        // out again for the popup.
        parentCache.setScaleX(parentCache.getScaleX() * currentScale);
        parentCache.setScaleY(parentCache.getScaleY() * currentScale);

        // 停止中は押された状態で描画する
        final boolean tmpButtonDown = buttonDown;
        if (paused) {
            buttonDown = true;
        }

        final boolean onDraw = super.onDraw(parentCache);

        // 元に戻す
        if (paused) {
            buttonDown = tmpButtonDown;
        }

        return onDraw;
    }

    @Override
    protected boolean onTouchEvent(TouchEvent touchEvent, float alpha, int offsetX, int offsetY) {
        // While paused, the event is refused without being passed on to UIButton's handling.
        if (paused) {
            return false;
        }
        final boolean handled = super.onTouchEvent(touchEvent, alpha, offsetX, offsetY);
        return handled;
    }

    @Override
    protected void drawChildren() {
        // The original cache scales are saved here and restored after the children are drawn, so
        // the division applies only to them. For example, with currentScale at 1.05, the
        // children's scale is divided by 1.05 times BUTTON_DOWN_SCALE.
        final float tmpScaleX = mCache.getScaleX();
        final float tmpScaleY = mCache.getScaleY();

        // 子供(ポップアップ)にはボタンの拡縮を打ち消して描画する
        // While the popup shows, the button is drawn pressed, so that shrink is cancelled too.
        final float divideScale = currentScale * BUTTON_DOWN_SCALE;
        mCache.setScaleX(tmpScaleX / divideScale);
        mCache.setScaleY(tmpScaleY / divideScale);

        super.drawChildren();

        mCache.setScaleX(tmpScaleX);
        mCache.setScaleY(tmpScaleY);
    }
}
