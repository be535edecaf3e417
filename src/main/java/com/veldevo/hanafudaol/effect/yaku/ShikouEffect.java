/*
 * Builds the effect for yaku id 1. The constructor creates its letter and back Spine objects once.
 * setup lets the base class prepare the cards, made indexes and point Spine, then plays this
 * yaku's sound.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

public class ShikouEffect extends BaseEffect {

    public ShikouEffect() {
        initialize();
    }

    private void initialize() {
        // Id 1 shares a DebugMakeHand case with id 2, and both stop after four type-0 cards.
        mYaku = 1;

        SpineManager spineMgr = SpineManager.get();
        mLetterSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_SHIKOU_EFFECT_LETTER);
        mLetterSpine.setAnimation(0, false);

        mBackSpine = spineMgr.createSpineObject(SpineManager.SpineId.YAKU_SHIKOU_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> madeFudaIndexes, SpineObject pointSpine) {
        super.setup(fudas, madeFudaIndexes, pointSpine);
        SoundManager.playSE(SoundManager.Se.SE_YAKU_SHIKOU);
    }
}
