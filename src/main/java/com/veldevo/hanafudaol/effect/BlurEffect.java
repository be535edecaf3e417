/*
 * Keeps a list of fading afterimages. add records a region, an optional second region and a
 * TranslateInfo. update lowers each entry's alpha by a fixed step and drops spent entries. draw
 * renders every remaining entry through SmartDrawer.drawRotate at its current alpha, so an entry's
 * lifetime is counted in update calls.
 */
package com.veldevo.hanafudaol.effect;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.TranslateInfo;

/**
 * モーションブラーエフェクトを表示するクラス
 */
public class BlurEffect {
    /**
     * Alpha lost per update call; an entry starting at 1.0 is drawn at 1.0, 0.75, 0.5, 0.25 and 0,
     * and the fifth update removes it.
     */
    private static final float BLUR_DEC_ALPHA = 0.25f;
    private Array<BlurRenderInfo> mBlurRenderInfos = new Array<BlurRenderInfo>();

    public class BlurRenderInfo {
        private TextureRegion region;
        private TextureRegion secondaryRegion;
        private TranslateInfo mTranslateInfo;
        private float mBlurAlpha;

        public BlurRenderInfo(TextureRegion region, TextureRegion region2, TranslateInfo info) {
            this.region = region;
            this.secondaryRegion = region2;

            mTranslateInfo = info;
            // Only the starting alpha is taken from the TranslateInfo at add time; position, scale
            // and angle are read from it again on every draw.
            mBlurAlpha = info.getAlpha();
        }
    }



    /**
     * 第二引数は２枚目のスプライトを作成する必要がある場合のみnon-null
     */
    public void add(TextureRegion region, TextureRegion region2, TranslateInfo info) {
        mBlurRenderInfos.add(new BlurRenderInfo(region, region2, info));
    }

    public void update() {

        if (mBlurRenderInfos.size != 0) {

            // Spent entries are gathered first and removed after the scan so the loop's indices
            // are not shifted; removeValue with true compares by identity.
            Array<BlurRenderInfo> mRemoveArray = new Array<BlurEffect.BlurRenderInfo>();
            for (int i = 0, length = mBlurRenderInfos.size; i < length; i++) {
                BlurRenderInfo info = mBlurRenderInfos.get(i);

                // Alpha is not clamped, so a start of 0.6 goes 0.35, 0.1, -0.15, and that negative
                // value is still drawn before the next update removes the entry.
                if (info.mBlurAlpha <= 0) {
                    mRemoveArray.add(info);
                } else {
                    info.mBlurAlpha -= BLUR_DEC_ALPHA;
                }
            }

            for (int i = 0, length = mRemoveArray.size; i < length; i++) {
                mBlurRenderInfos.removeValue(mRemoveArray.get(i), true);
            }
            mRemoveArray.clear();
        }

    }

    public void draw() {

        if (mBlurRenderInfos.size != 0) {

            for (int i = 0, length = mBlurRenderInfos.size; i < length; i++) {
                BlurRenderInfo info = mBlurRenderInfos.get(i);

                TranslateInfo t = info.mTranslateInfo;
                // Coordinates are truncated to int; the second region, when present, is drawn with
                // the same transform and alpha after the first.
                SmartDrawer.drawRotate(info.region, t.getAnchor(), (int)t.getX(), (int)t.getY(), t.getScaleX(), t.getScaleY(), t.getAngle(), info.mBlurAlpha);
                if (info.secondaryRegion != null) {
                    SmartDrawer.drawRotate(info.secondaryRegion, t.getAnchor(), (int)t.getX(), (int)t.getY(), t.getScaleX(), t.getScaleY(), t.getAngle(), info.mBlurAlpha);
                }
            }
        }
    }
}
