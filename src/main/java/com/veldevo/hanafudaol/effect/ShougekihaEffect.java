/*
 * Plays a one-shot Spine shockwave at a point taken either from a card's center or from explicit
 * coordinates. Either setup restarts the animation; update positions and advances it while it
 * runs. draw renders it and marks it finished once track 0 completes, after which update and draw
 * do nothing until the next setup.
 */
package com.veldevo.hanafudaol.effect;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

/**
 * 衝撃波エフェクトをつかさどるクラス
 */
public class ShougekihaEffect {

    private SpineObject mShougekiha = SpineManager.get().createSpineObject(SpineManager.SpineId.YAKU_SOROI_EFFECT);
    private boolean mShougekihaFinished;

    private Vector2 mPos;

    private Fuda mFuda;

    public ShougekihaEffect() {
        mShougekiha.setAnimation(0, false);
        // Starts finished so update and draw do nothing before the first setup.
        mShougekihaFinished = true;
        mPos = new Vector2();
    }

    //対象となる手札を設定
    public void setTargetFuda(Fuda selectedFuda) {
        mFuda = selectedFuda;
    }

    public void setup() {

        // Needs setTargetFuda first; the card's center is computed with its scale multiplied by
        // the camera zoom.
        OrthographicCamera cam = (OrthographicCamera)GameContext.get().getCamera();

        float cx = mFuda.getCenterX(mFuda.getScaleX() * cam.zoom);
        float cy = mFuda.getCenterY(mFuda.getScaleY() * cam.zoom);

        mPos.set(cx, cy);

        mShougekihaFinished = false;
        mShougekiha.resetAnimation();

        GameDefine.log("info", "ShougekihaEffect.setup()");
    }

    public void setup(int x, int y) {

        mPos.set(x, y);

        mShougekihaFinished = false;
        mShougekiha.resetAnimation();

        GameDefine.log("info", "ShougekihaEffect.setup() x=" + x + ", y=" + y);
    }

    public void update(float delta) {
        if (!mShougekihaFinished) {

            int height = GameContext.get().viewHeight();

            // The Spine y axis is flipped against the stored position, hence height - y.
            mShougekiha.update(mPos.x, height - mPos.y, delta);
        }
    }

    public void draw() {
        if (!mShougekihaFinished) {
            GameDefine.log("info", "ShougekihaEffect.draw() called.");
            GameContext ctx = GameContext.get();
            mShougekiha.draw(ctx.getBatch());
            // Completion is checked after drawing, so the last frame is still shown.
            if (mShougekiha.isComplete(0)) {
                mShougekihaFinished = true;
            }
        }
    }
}
