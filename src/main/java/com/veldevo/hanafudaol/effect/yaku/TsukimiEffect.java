/*
 * Plays the effect for yaku id 8. setup plays its sound and sets mBackgroundFadeState to 1.
 * Because drawBackground draws nothing while that state is 0, this turns it on: it runs the base
 * background and then covers the screen with black at the base fade alpha.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class TsukimiEffect extends BaseEffect {

    public TsukimiEffect() {
        initialize();
    }

    private void initialize() {
        // Id 8 is the DebugMakeHand case whose hand holds cards 28 and 32.
        mYaku = 8;

        SpineManager spineMgr = SpineManager.get();
        mLetterSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TSUKIMI_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);

        mBackSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TSUKIMI_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> madeFudaIndexes, SpineObject tensuuSpine) {
        super.setup(fudas, madeFudaIndexes, tensuuSpine);

        mBackgroundFadeState = 1;
        SoundManager.playSE(SoundManager.Se.SE_YAKU_TSUKIMI);
    }

    @Override
    public void drawBackground() {

        if (mBackgroundFadeState != 0) {
            super.drawBackground();

            SmartDrawer.drawFillScreen(0, 0, 0, mBackgroundFadeAlpha);
        }
    }
}
