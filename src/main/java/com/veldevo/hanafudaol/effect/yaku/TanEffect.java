/*
 * Plays the effect for yaku id 10 and adds a full-screen background Spine to the base letter and
 * back animations. setup rewinds the background, centres it on the view, raises mSetupBackground
 * and starts the background fade. update advances the background only while that flag is set.
 * drawBackground clears the flag once the animation is complete. checkFinished keeps the effect
 * open while the flag is up, so the effect can only finish after drawBackground has run past the
 * background's last frame.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class TanEffect extends BaseEffect {

    /**
     * Set in setup and cleared in drawBackground when the background animation completes; update
     * and checkFinished both read it.
     */
    protected boolean mSetupBackground;
    private SpineObject mBackgroundSpine;

    public TanEffect() {
        initialize();
    }

    private void initialize() {
        mYaku = 10;

        SpineManager spineMgr = SpineManager.get();
        mLetterSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TAN_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);

        mBackSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TAN_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);

        mBackgroundSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TAN_EFFECT_BACKGROUND);
        mBackgroundSpine.setAnimation(0, false);
        mSetupBackground = false;
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> madeFudaIndexes, SpineObject tensuuSpine) {
        super.setup(fudas, madeFudaIndexes, tensuuSpine);
        SoundManager.playSE(SoundManager.Se.SE_YAKU_TAN);

        GameContext gameContext = GameContext.get();
        mBackgroundSpine.resetAnimation();
        mBackgroundSpine.setPosition(gameContext.viewCenterX(), gameContext.viewCenterY());
        mSetupBackground = true;

        // drawBackground draws nothing while mBackgroundFadeState is 0, so setting it to 1 here
        // turns on the grey fill and the background Spine.
        mBackgroundFadeState = 1;
    }

    @Override
    protected boolean checkFinished() {
        // Both the base effect and the background animation must be done before the effect counts
        // as finished.
        return super.checkFinished() && !mSetupBackground;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        if (!isFinished()) {

            if (mSetupBackground) {
                mBackgroundSpine.update(deltaTime);
            }

            checkFinishProcess();
        }
    }

    @Override
    public void drawFront() {
        super.drawFront();
    }

    @Override
    public void drawBackground() {

        if (mBackgroundFadeState != 0) {

            super.drawBackground();

            GameContext gameContext = GameContext.get();
            SmartDrawer.drawFillScreen(179, 179, 179, mBackgroundFadeAlpha);


            if (mSetupBackground) {
                mBackgroundSpine.draw(gameContext.getBatch());

                if (mBackgroundSpine.isComplete(0)) {
                    mSetupBackground = false;
                }
            }
        }
    }
}
