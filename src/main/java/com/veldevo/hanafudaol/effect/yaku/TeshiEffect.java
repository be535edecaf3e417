/*
 * Plays the effect for yaku id 12, using the TESHI_KUTTSUKI back Spine and sound. setup starts the
 * background fade by setting mBackgroundFadeState to 1. drawBackground skips drawing while that
 * state is 0; otherwise it runs the base background and then fills the screen with colour 255,
 * 226, 106 at the base fade alpha.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class TeshiEffect extends BaseEffect {

    public TeshiEffect() {
        initialize();
    }

    private void initialize() {
        // Id 12 matches DebugMakeHand's case that returns cards 0, 12, 24 and 36.
        mYaku = 12;

        SpineManager spineMgr = SpineManager.get();
        mLetterSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TESHI_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);

        mBackSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TESHI_KUTTSUKI_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void drawFront() {
        super.drawFront();
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> madeFudaIndexes, SpineObject tensuuSpine) {
        super.setup(fudas, madeFudaIndexes, tensuuSpine);

        mBackgroundFadeState = 1;
        SoundManager.playSE(SoundManager.Se.SE_YAKU_TESHI_KUTTSUKI);
    }

    @Override
    public void drawBackground() {

        if (mBackgroundFadeState != 0) {
            super.drawBackground();
            SmartDrawer.drawFillScreen(255, 226, 106, mBackgroundFadeAlpha);
        }
    }
}
