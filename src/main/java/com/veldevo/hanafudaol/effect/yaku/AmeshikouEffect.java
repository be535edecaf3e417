/*
 * Plays a yaku presentation from a letter spine and a back spine, created once and re-centered by
 * each setup call, together with its own sound effect.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class AmeshikouEffect extends BaseEffect {
    public AmeshikouEffect() {
        initialize();
    }

    private void initialize() {
        mYaku = 2;
        //スパイン作成
        SpineManager mgr = SpineManager.get();
        mLetterSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_AMESHIKOU_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);
        mBackSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_AMESHIKOU_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        // The base setup leaves the fade state at none, so this effect draws no background fill;
        // only its spines, the moving cards and the point spine show.
        super.setup(fudas, yakuFudas, point);

        SoundManager.playSE(SoundManager.Se.SE_YAKU_AMESHIKO);
    }
}
