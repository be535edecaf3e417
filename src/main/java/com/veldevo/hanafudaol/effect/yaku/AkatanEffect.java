/*
 * Plays a yaku presentation made of a letter spine and a back spine, created once in the
 * constructor and reset to the screen center by each setup call. Setup also starts the background
 * fade-in and a sound shared with AotanEffect. While the fade is active, a gray full-screen fill
 * is drawn at the fade alpha.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class AkatanEffect extends BaseEffect {
    public AkatanEffect() {
        initialize();
    }

    private void initialize() {
        mYaku = 5;
        //スパイン作成
        SpineManager mgr = SpineManager.get();
        mLetterSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_AKATAN_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);
        mBackSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_AKATAN_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        super.setup(fudas, yakuFudas, point);
        // Set after super.setup because the base setup resets the fade state to none and the alpha
        // to 0, so the fade climbs from 0.
        mBackgroundFadeState = FADE_STATE_FADE_IN;

        SoundManager.playSE(SoundManager.Se.SE_YAKU_AKATAN_AOTAN);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    @Override
    public void drawBackground() {
        // Nothing is filled once the fade has returned to none.
        if (mBackgroundFadeState != FADE_STATE_NONE) {
            super.drawBackground();
            SmartDrawer.drawFillScreen(179, 179, 179, mBackgroundFadeAlpha);
        }
    }
}
