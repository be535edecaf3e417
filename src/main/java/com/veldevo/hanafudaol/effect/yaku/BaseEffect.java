/*
 * Drives a one-shot yaku presentation. Setup starts the card move animation, centers up to four
 * spines and resets the fade; update steps the fade and advances every spine still flagged as set
 * up. The draw methods render those spines and clear each flag once its track-0 animation
 * completes. The effect counts as finished only when all four flags are clear, so finishing needs
 * drawBack and drawFront to be called each frame as well as update.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.effect.FudaMoveAnimation;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineObject;

public abstract class BaseEffect {
    //演出用背景のフェード関係
    protected static final int FADE_STATE_NONE = 0;

    protected static final int FADE_STATE_FADE_IN = 1;

    protected static final int FADE_STATE_FADE_OUT = 2;

    protected static final int FADE_STATE_FORCE_FADE_OUT = 3;

    /**
     * Alpha change per update call: going from 0 to 1 takes about 20 calls, and falling back takes
     * about as many.
     */
    protected static final float FADE_ADD_ALPHA = 0.05f;


    //得点スパインの設定
    protected boolean mSetupTensuu = false;
    //タイトルの前面スパインの設定
    protected boolean mSetupFront = false;
    //タイトル文字スパインの設定
    protected boolean mSetupLetter = false;
    //タイトル背景スパインの設定
    protected boolean mSetupBack = false;
    //終了しているか
    private boolean mFinished = true;
    //役種
    protected int mYaku;
    //アニメーション
    protected SpineObject mTensuuSpine = null;
    protected SpineObject mFrontSpine = null;
    protected SpineObject mLetterSpine = null;
    protected SpineObject mBackSpine = null;

    //演出用のフェード状態
    protected int mBackgroundFadeState = 0;
    //演出用背景のアルファ
    protected float mBackgroundFadeAlpha = 1f;
    //花札移動アニメーション
    FudaMoveAnimation mFudaMoveAnimation = new FudaMoveAnimation();

    /**
     * The card move animation starts only when both card arguments are given; the spines still
     * play without it. A null point spine leaves its flag false, so it never holds back finishing.
     */
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        //札が渡されていれば
        if(fudas != null && yakuFudas != null) {
            //花札移動アニメーションの初期化
            mFudaMoveAnimation.setup(fudas, yakuFudas, mYaku);
        }
        GameContext context = GameContext.get();
        //画面中央の取得
        int x = context.viewCenterX();
        int y = context.viewCenterY();
        //スパイン初期化
        if (mBackSpine != null) {
            mBackSpine.resetAnimation();
            mBackSpine.setPosition(x, y);
            mSetupBack = true;
        }
        if (mFrontSpine != null) {
            mFrontSpine.resetAnimation();
            mFrontSpine.setPosition(x, y);
            mSetupFront = true;
        }
        if (mLetterSpine != null) {
            mLetterSpine.resetAnimation();
            mLetterSpine.setPosition(x, y);
            mSetupLetter = true;
        }
        mTensuuSpine = point;
        if (mTensuuSpine != null) {
            mTensuuSpine.resetAnimation();
            mTensuuSpine.setPosition(x, y);
            mSetupTensuu = true;
        }

        // The fade is reset here, so a subclass that wants a fade-in must set the state after
        // calling this method.
        mBackgroundFadeState = FADE_STATE_NONE;
        mBackgroundFadeAlpha = 0f;
        mFinished = false;

    }

    /**
     * Each spine is advanced by the raw frame delta, while the fade steps by a fixed amount per
     * call whatever the delta. updateFade also runs after finishing, so a fade-out can continue.
     * checkFinishProcess reads flags that only the draw methods clear.
     */
    public void update(float delta) {
        updateFade();

        if(!mFinished) {
            //移動アニメーションの更新
            mFudaMoveAnimation.update(delta);

            //時間の取得
            GameContext context = GameContext.get();
            float time = delta;
            //時間によってスパインの更新
            if (mSetupBack) {
                if (mBackSpine != null) {
                    mBackSpine.update(time);
                }
            }
            if (mSetupFront) {
                if (mFrontSpine != null) {
                    mFrontSpine.update(time);
                }
            }
            if (mSetupLetter) {
                if (mLetterSpine != null) {
                    mLetterSpine.update(time);
                }
            }
            if (mSetupTensuu) {
                if (mTensuuSpine != null) {
                    mTensuuSpine.update(time);
                }
            }

            checkFinishProcess();
        }
    }

    protected void updateFade() {
        if (mBackgroundFadeState == FADE_STATE_NONE) {
            return;
        }

        switch (mBackgroundFadeState) {
            case FADE_STATE_FADE_IN:
                if (mBackgroundFadeAlpha < 1f) {
                    mBackgroundFadeAlpha += FADE_ADD_ALPHA;
                    if (mBackgroundFadeAlpha >= 1f) {
                        mBackgroundFadeAlpha = 1f;
                        mBackgroundFadeState = FADE_STATE_FADE_OUT;
                    }
                }
                break;

            // Holds the alpha at 1 until the effect has finished, then falls through into the
            // shared fade-out below.
            case FADE_STATE_FADE_OUT:
                if (isFinished() == false) {
                    break;
                }
            // Example: alpha 1 goes to 0.95, then 0.90, and so on, and is clamped to 0 after about
            // 20 calls; this returns the state to none and stops the subclass fills.
            case FADE_STATE_FORCE_FADE_OUT:
                if (mBackgroundFadeAlpha > 0f) {
                    mBackgroundFadeAlpha -= FADE_ADD_ALPHA;
                    if (mBackgroundFadeAlpha <= 0f) {
                        mBackgroundFadeAlpha = 0f;
                        mBackgroundFadeState = FADE_STATE_NONE;
                    }
                }
                break;
        }
    }

    protected void checkFinishProcess() {
        mFinished = checkFinished();
    }

    /**
     * HanamiEffect calls this directly to learn whether the base spines are done, without waiting
     * for the cached mFinished value.
     */
    protected boolean checkFinished() {
        return !mSetupBack && !mSetupFront && !mSetupLetter && !mSetupTensuu;
    }

    /**
     * mFinished starts true, so an effect that was never set up reports finished and its draw
     * methods do nothing.
     */
    public boolean isFinished() {
        return mFinished;
    }

    /**
     * Returns true when the back spine was drawn in this call. The flag is cleared on the draw
     * that sees the animation complete, so that last frame is still drawn.
     */
    public boolean drawBack() {
        boolean ret = false;
        //裏スパイン
        if (mSetupBack && mFinished == false) {
            if (mBackSpine != null) {
                //描画
                GameContext context = GameContext.get();
                mBackSpine.draw(context.getBatch());
                //時間によってスパインの設定解除
                if (mBackSpine.isComplete(0)) {
                    mSetupBack = false;
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Empty hook; subclasses draw their full-screen fills here, usually only while the fade state
     * is not none.
     */
    public void drawBackground() {

    }


    /**
     * Draw order is the letter spine, the front spine, the moving cards, and then the point spine
     * on top; each spine's flag is cleared once its track-0 animation completes.
     */
    public void drawFront() {
        if (mFinished == false) {
            GameContext context = GameContext.get();
            //文字スパイン
            if (mSetupLetter) {
                if (mLetterSpine != null) {
                    //描画
                    mLetterSpine.draw(context.getBatch());
                    //時間によってスパインの設定解除
                    if (mLetterSpine.isComplete(0)) {
                        mSetupLetter = false;
                    }
                }
            }
            //前面スパイン
            if (mSetupFront) {
                if (mFrontSpine != null) {
                    //描画
                    mFrontSpine.draw(context.getBatch());
                    //時間によってスパインの設定解除
                    if (mFrontSpine.isComplete(0)) {
                        mSetupFront = false;
                    }
                }
            }
            //花札移動アニメーションの描画
            mFudaMoveAnimation.draw();
            //得点スパイン
            if (mSetupTensuu) {
                if (mTensuuSpine != null) {
                    //描画
                    mTensuuSpine.draw(context.getBatch());
                    //時間によってスパインの設定解除
                    if (mTensuuSpine.isComplete(0)) {
                        mSetupTensuu = false;
                    }
                }
            }
        }
    }

}
