/*
 * Plays a yaku presentation from a letter spine and a back spine, created once and reset by each
 * setup call. Setup also starts the background fade-in and a sound effect. While the fade is
 * active, a full-screen fill in RGB 255, 226, 106 is drawn at the fade alpha.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class KuttsukiEffect extends BaseEffect {
    public KuttsukiEffect() {
        initialize();
    }

    private void initialize() {
        mYaku = 13;
        //スパイン作成
        SpineManager mgr = SpineManager.get();
        mLetterSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_KUTTSUKI_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);
        mBackSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_TESHI_KUTTSUKI_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void drawFront() {
        super.drawFront();
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        super.setup(fudas, yakuFudas, point);
        // Placed after super.setup, which resets the fade state to none.
        mBackgroundFadeState = FADE_STATE_FADE_IN;

        SoundManager.playSE(SoundManager.Se.SE_YAKU_TESHI_KUTTSUKI);
    }

    @Override
    public void drawBackground() {
        if (mBackgroundFadeState != FADE_STATE_NONE) {
            super.drawBackground();
            //背景を塗りつぶす
            SmartDrawer.drawFillScreen(255, 226, 106, mBackgroundFadeAlpha);

        }
    }
}
