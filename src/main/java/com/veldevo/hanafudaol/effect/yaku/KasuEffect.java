/*
 * Plays a yaku presentation from a letter spine and a back spine, created once and reset by each
 * setup call. A gray full-screen fill fades in and out behind them. No sound effect is started
 * here.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class KasuEffect extends BaseEffect {
    public KasuEffect() {
        initialize();
    }

    private void initialize() {
        mYaku = 11;
        //スパイン作成
        SpineManager mgr = SpineManager.get();
        mLetterSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_KASU_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);
        mBackSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_KASU_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        super.setup(fudas, yakuFudas, point);
        // Must come after super.setup, which resets the fade to none and the alpha to 0.
        mBackgroundFadeState = FADE_STATE_FADE_IN;
    }

    @Override
    public void drawBackground() {
        if (mBackgroundFadeState != FADE_STATE_NONE) {
            super.drawBackground();
            // Drawn at the current fade alpha, which rises to 1 and falls back after the spines
            // finish.
            SmartDrawer.drawFillScreen(179, 179, 179, mBackgroundFadeAlpha);
        }
    }
}
