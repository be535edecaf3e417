/*
 * Plays a yaku presentation from its own letter and back spines, created once and reset by setup.
 * Setup also starts the background fade-in and plays the sound shared with AkatanEffect. While the
 * fade runs, the screen is filled gray at the fade alpha.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class AotanEffect extends BaseEffect {
    public AotanEffect() {
        initialize();
    }

    private void initialize() {
        // The base setup hands this value to the card move animation.
        mYaku = 6;
        //スパイン作成
        SpineManager mgr = SpineManager.get();
        mLetterSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_AOTAN_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);
        mBackSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_AOTAN_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        super.setup(fudas, yakuFudas, point);
        // Placed after super.setup, which would otherwise reset the state to none.
        mBackgroundFadeState = FADE_STATE_FADE_IN;

        SoundManager.playSE(SoundManager.Se.SE_YAKU_AKATAN_AOTAN);
    }

    @Override
    public void drawBackground() {
        if (mBackgroundFadeState != FADE_STATE_NONE) {
            super.drawBackground();
            SmartDrawer.drawFillScreen(179, 179, 179, mBackgroundFadeAlpha);
        }
    }
}
