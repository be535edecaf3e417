/*
 * Extends the base yaku presentation with a front spine, a black fill under a vertically scrolling
 * background image, and a shower of petal spines. Setup builds a fresh batch of petals and
 * positions, starts the fade-in and stacks six background copies. While the base spines are still
 * running, update advances every petal and adds one more per call up to a cap. Once they are done,
 * drawBack removes completed petals, and the petal phase ends when none remain. Petals and their
 * positions sit in two parallel arrays matched by index.
 */
package com.veldevo.hanafudaol.effect.yaku;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;

import java.util.HashMap;

public class HanamiEffect extends BaseEffect {
    //花びらスパインの数
    private static final int HANABIRA_SPINE_NUM = 5;
    //花びらスパインの最大数
    private static final int HANABIRA_NUM = 100;

    //花ひらのID
    private static final int HANABIRA_SPINE1 = 0;
    private static final int HANABIRA_SPINE2 = 1;
    private static final int HANABIRA_SPINE3 = 2;
    private static final int HANABIRA_SPINE4 = 3;
    private static final int HANABIRA_SPINE5 = 4;

    //花ひらのHash
    private static final HashMap<Integer, SpineManager.SpineId> HANABIRA_SPINE_IDS = new HashMap<Integer, SpineManager.SpineId>() {
        {
            // The keys are the IDs above, so MathUtils.random(HANABIRA_SPINE_NUM - 1), which
            // returns 0 to 4 inclusive, always finds an entry.
            put(HANABIRA_SPINE1, SpineManager.SpineId.YAKU_HANAMI_HANABIRA_EFFECT1);
            put(HANABIRA_SPINE2, SpineManager.SpineId.YAKU_HANAMI_HANABIRA_EFFECT2);
            put(HANABIRA_SPINE3, SpineManager.SpineId.YAKU_HANAMI_HANABIRA_EFFECT3);
            put(HANABIRA_SPINE4, SpineManager.SpineId.YAKU_HANAMI_HANABIRA_EFFECT4);
            put(HANABIRA_SPINE5, SpineManager.SpineId.YAKU_HANAMI_HANABIRA_EFFECT5);
        }
    };

    //背景のテクスチャ
    private TextureRegion imgVerticalScrollBg;
    //背景のy座標
    private int[] mVerticalScrollYArray = new int[6];
    //花びらスパインの設定
    private boolean mSetupHanabira;
    //花びらスパイン
    private Array<SpineObject> mHanabiraSpines;
    //花びらスパインの位置
    private Array<Vector2> mHanabiraPosArray;

    public HanamiEffect() {
        initialize();
    }

    private void initialize() {
        mYaku = 7;
        //スパイン作成
        SpineManager mgr = SpineManager.get();
        // This effect also uses the front spine, which the base drawFront draws above the letter
        // spine.
        mFrontSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_HANAMI_EFFECT_FRONT);
        mFrontSpine.setAnimation(0, false);
        mLetterSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_HANAMI_EFFECT);
        mLetterSpine.setAnimation(0, false);
        mBackSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_HANAMI_EFFECT_BACK);
        mBackSpine.setAnimation(0, false);
        //背景のテクスチャ
        imgVerticalScrollBg = ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INGAME, "efa01bg");
        //背景のy座標
        for (int i = 0; i < mVerticalScrollYArray.length; i++) {
            mVerticalScrollYArray[i] = 0;
        }

        //花びらスパインの設定
        mSetupHanabira = false;
        //文字スパインの設定
        mSetupLetter = false;
        //タイトル背景スパインの設定
        mSetupBack = false;
        //タイトル前面スパインの設定
        mSetupFront = false;
    }

    @Override
    public void setup(Fuda[] fudas, Array<Integer> yakuFudas, SpineObject point) {
        super.setup(fudas, yakuFudas, point);

        SoundManager.playSE(SoundManager.Se.SE_YAKU_HANAMI);
        //花ひらの生成
        recreateHanabiraSpine();
        //花ひらの設定
        mSetupHanabira = true;
        //位置の設定
        GameContext context = GameContext.get();
        // Replaces the centered position set by super.setup, adding 70 to both coordinates.
        mFrontSpine.setPosition(context.viewCenterX() + 70, context.viewCenterY() + 70);
        //背景のフェードイン
        mBackgroundFadeState = FADE_STATE_FADE_IN;

        //y座標の計算
        int distance = imgVerticalScrollBg.getRegionHeight();
        //計算の基準となるy座標
        int baseY = 0;
        // Stacks the six copies one image height apart starting from 0; with a 200 px image they
        // start at 0, 200, 400, 600, 800 and 1000.
        for(int i = 0; i < mVerticalScrollYArray.length; i++) {
            mVerticalScrollYArray[i] = baseY;
            baseY += distance;
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Petals run on their own flag, so they keep animating after the base spines have finished
        // and the base update stops advancing them.
        if(mSetupHanabira) {
            if(mHanabiraSpines != null) {
                int size = mHanabiraSpines.size;
                for(int i = 0; i < size; i++) {
                    SpineObject obj = mHanabiraSpines.get(i);
                    if(obj != null) {
                        Vector2 pos = mHanabiraPosArray.get(i);
                        // Petal i uses position i from the parallel array.
                        obj.update(pos.x, pos.y, delta);
                    }
                }

                // While any base spine is still playing, one petal is added per update call up to
                // HANABIRA_NUM; with 20 created in setup, 80 more calls reach the cap of 100.
                if(super.checkFinished() == false) {
                    checkHanabiraAddable();
                }
            }
        }
    }

    /**
     * Returns true for the whole petal phase, even after the base back spine has stopped drawing.
     */
    @Override
    public boolean drawBack() {
        boolean ret = false;
        if(mSetupHanabira) {
            GameContext context = GameContext.get();
            //花ひらスパイン
            if(mHanabiraSpines != null) {
                int size = mHanabiraSpines.size;
                for(int i = 0; i < size; i++) {
                    SpineObject obj = mHanabiraSpines.get(i);
                    if(obj != null) {
                        obj = mHanabiraSpines.get(i);
                        // Petals fade along with the background alpha.
                        obj.draw(context.getBatch(), mBackgroundFadeAlpha);
                    }
                }
            }

            //裏スパイン
            super.drawBack();

            // Removal starts only once all base spines are done, so petals are never removed while
            // the main animation plays.
            if(this.checkFinished()) {
                checkHanabiraRemovable();
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void drawBackground() {
        // Drawn only while the fade is active: black first, then the scrolling image on top, both
        // at the fade alpha.
        if (mBackgroundFadeState != FADE_STATE_NONE) {
            super.drawBackground();
            //背景を黒塗り
            SmartDrawer.drawFillScreen(0, 0, 0, mBackgroundFadeAlpha);
            //縦スクロール背景を描画する
            drawVerticalScrollBg();
        }
    }

    //縦スクロール背景
    private void drawVerticalScrollBg() {
        GameContext context = GameContext.get();

        //６個の背景画像を回転させる
        for (int i = 0; i < mVerticalScrollYArray.length; i++) {
            // Scroll advances 12 px per draw call, not per update. An image past the view height
            // moves down by the full stack height, keeping the spacing.
            mVerticalScrollYArray[i] += 12;
            //画面外の場合
            if (mVerticalScrollYArray[i] > context.viewHeight()) {
                // Example with a 200 px image and a 720 px tall view: a copy at 732 moves to 732 -
                // 1200 = -468.
                mVerticalScrollYArray[i] -= imgVerticalScrollBg.getRegionHeight() * mVerticalScrollYArray.length;
            }
            SmartDrawer.draw(imgVerticalScrollBg, ImageAnchor.CENTER, context.viewCenterX(), mVerticalScrollYArray[i], mBackgroundFadeAlpha);
        }
    }

    //花ひらスパインの生成
    private void recreateHanabiraSpine() {
        //スパインマネージャーの取得
        SpineManager mgr = SpineManager.get();
        //花ひらスパイン
        if (mHanabiraSpines == null) {
            mHanabiraSpines = new Array<>();
        } else {
            // The arrays are reused across setups; old petal spines are dropped rather than reset.
            mHanabiraSpines.clear();
        }

        //花ひらスパインの数分生成する
        for (int i = 0; i < (HANABIRA_NUM / HANABIRA_SPINE_NUM); i++) {
            //花ひらID
            int spineId = MathUtils.random(HANABIRA_SPINE_NUM - 1);
            //花ひらスパインの生成
            SpineObject spine = mgr.createSpineObject(HANABIRA_SPINE_IDS.get(spineId));
            // The initial batch is HANABIRA_NUM / HANABIRA_SPINE_NUM = 100 / 5 = 20 petals, each
            // of a random kind; a null spine is skipped, so the batch can be smaller.
            if (spine != null) {
                //アニメーションの再生時間は1回だけの再生設定
                spine.setAnimation(0, false);
                //花ひらスパインを加える
                mHanabiraSpines.add(spine);
            }
        }

        //花ひらスパインの位置
        if (mHanabiraPosArray == null) {
            mHanabiraPosArray = new Array<>();
        } else {
            mHanabiraPosArray.clear();
        }

        GameContext context = GameContext.get();

        //花ひらのy座標
        int pos_y;
        // Every petal shares this y value, viewCenterY minus 100; only x varies.
        pos_y = context.viewCenterY() - 100;
        //花ひらのx座標の範囲
        int pos_x = context.viewWidth() + 100;

        for (int i = 0; i < HANABIRA_NUM; i++) {
            // Creates HANABIRA_NUM positions, one for each petal the cap allows, with x from 0 to
            // viewWidth + 100 inclusive.
            mHanabiraPosArray.add(new Vector2(MathUtils.random(pos_x), pos_y));
        }
    }

    //花ひらのアニメーションを追加させるかチェック
    private void checkHanabiraAddable() {
        // Adds at most one petal per call and creates no new position; its position is one of the
        // HANABIRA_NUM made in setup.
        if (mHanabiraSpines.size < HANABIRA_NUM) {
            //花ひらIDを選ぶ
            int spineId = MathUtils.random(HANABIRA_SPINE_NUM - 1);
            //スパインの生成
            SpineObject spine = SpineManager.get().createSpineObject(HANABIRA_SPINE_IDS.get(spineId));
            //アニメーションの再生時間は1回だけの再生設定
            spine.setAnimation(0, false);
            //花ひらスパインを加える
            mHanabiraSpines.add(spine);
        }
    }

    //花ひらを削除するかチェック
    private void checkHanabiraRemovable() {
        // Completed petals are collected first and removed afterwards, so indexes stay valid
        // during the scan and each position is taken from its petal's index.
        Array<SpineObject> remove = new Array<>();
        Array<Vector2> removePos = new Array<>();

        for(int i = 0; i < mHanabiraSpines.size; i++) {
            SpineObject obj = mHanabiraSpines.get(i);
            if(obj.isComplete(0)) {
                //花ひらスパインの削除判定
                remove.add(obj);
                //花びら位置の削除判定
                removePos.add(mHanabiraPosArray.get(i));
            }
        }

        //花ひらスパインの削除
        if(remove.size > 0) {
            for(SpineObject spine : remove) {
                // With false, removeValue compares by equals() and removes the first match.
                mHanabiraSpines.removeValue(spine, false);
            }
        }

        //花ひらの位置の削除
        if(removePos.size > 0) {
            for(Vector2 pos : removePos) {
                mHanabiraPosArray.removeValue(pos, false);
            }
        }

        // Ends the petal phase, which also makes drawBack return false.
        if(mHanabiraSpines.size == 0) {
            mSetupHanabira = false;
        }
    }

}
