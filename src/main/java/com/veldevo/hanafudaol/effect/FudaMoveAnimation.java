/*
 * Lays out the cards of a completed hand in a formation chosen by the yaku ID and slides each card
 * sideways into place; for yaku 11, 12 and 13 it then plays Spine shadow and zoom animations.
 * setup stores the cards, hand indices and yaku, builds the Spine objects, computes each card's
 * start and target with one of the calc methods, and starts a two-phase MovePos per card. update
 * advances each card and the Spine objects of cards that have arrived. draw paints shadows before
 * cards, and for yaku 12 and 13 it places arrived cards on bones of the zoom skeleton.
 */
package com.veldevo.hanafudaol.effect;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.TranslateInfo;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.esotericsoftware.spine.Bone;

/**
 * 獲得した手札をエフェクト付きで移動させるクラス
 */
public class FudaMoveAnimation {

    private static final int ANIME_STATE_NONE = 0;
    private static final int ANIME_STATE_RUNNING = 1;

    /**
     * Every card starts its slide at x 0 and keeps its row's y throughout, since MovePos moves
     * only x.
     */
    private static final int FUDA_ANIME_INIT_X = 0;

    /**
     * The slide spends 8 update calls accelerating over 70% of the distance, then 4 calls covering
     * the rest from the speed reached, 12 calls in all, whatever delta is.
     */
    private static final int FUDA_ACCEL_FRAME = 8;
    private static final int FUDA_DEACCEL_FRAME = 4;
    private static final int FUDA_SLIDEIN_FRAME = 12;
    private static final float FUDA_ACCEL_RATIO = 0.7f;

    //１枚の札の範囲幅
    private float fudaWidth;

    private int targetCenterX;
    private int targetCenterY;
    private int fudaInitX;
    private int fudaInitY;
    /**
     * Set in setup: fudaDistance is 96 + 10 = 106 and fudaAngleDistance is 96 + 30 = 126; the
     * layouts space cards in multiples of these, times the card scale.
     */
    private float fudaDistance;
    private float fudaAngleDistance;
    private static final float FUDA_SPACE = 10;
    private static final float FUDA_ANGLE_SPACE = 30;

    /**
     * Indices into mTmpFudas for the cards of the hand; a negative entry is skipped when drawing
     * but still owns a slot in mFudaPosArray and mTranslateCache, which are indexed by position in
     * this list.
     */
    private Array<Integer> mTmpMadeHand = null;
    private Fuda[] mTmpFudas = null;
    private int mYakuID;
    private FudaMoveInfo[] mFudaPosArray = null;

    //スパインで実現する場合の対処
    private TranslateInfo mTranslateCache[] = null;
    /**
     * For yaku 11 mFudaShadows holds one shadow per hand entry; for 12 and 13 each list holds one
     * object; for other yaku both stay empty and neither update nor draw touches them.
     */
    private Array<SpineObject> mFudaShadows = new Array<SpineObject>();
    private Array<SpineObject> mFudaAnimations = new Array<SpineObject>();

    /**
     * Stays NONE until setup runs, so update and draw do nothing before then.
     */
    private int mFudaAnimeState = ANIME_STATE_NONE;

    /**
     * Yaku 13 gets the Kuttsuki zoom skeleton; 12 and any other ID fall back to the Teshi one.
     */
    private SpineManager.SpineId getFudaZoomEffectSpineId(int yakuId) {
        if (yakuId == 12) {

            return SpineManager.SpineId.YAKU_TESHI_EFFECT_ZOOM_FUDA;

        } else if (yakuId == 13) {

            return SpineManager.SpineId.YAKU_KUTTSUKI_EFFECT_ZOOM_FUDA;
        }

        return SpineManager.SpineId.YAKU_TESHI_EFFECT_ZOOM_FUDA;
    }

    /**
     * Mirrors getFudaZoomEffectSpineId with the shadow skeletons, so the zoom and shadow always
     * come from the same yaku set.
     */
    private SpineManager.SpineId getShadowZoomEffectSpineId(int yakuId) {
        if (yakuId == 12) {

            return SpineManager.SpineId.YAKU_TESHI_EFFECT_ZOOM_SHADOW;

        } else if (yakuId == 13) {

            return SpineManager.SpineId.YAKU_KUTTSUKI_EFFECT_ZOOM_SHADOW;
        }

        return SpineManager.SpineId.YAKU_TESHI_EFFECT_ZOOM_SHADOW;
    }

    private void setupShadowSpineEffect() {
        // Both lists are cleared so a repeated setup does not keep Spine objects from the previous
        // hand.
        mFudaShadows.clear();
        mFudaAnimations.clear();

        SpineManager mgr = SpineManager.get();
        if (mYakuID == 11) {
            for (int i = 0, length = mTmpMadeHand.size ; i < length ; ++i) {
                SpineObject shadowSpine = mgr.createSpineObject(SpineManager.SpineId.YAKU_KASU_EFFECT_SHADOW);
                shadowSpine.setAnimation(0, false);
                mFudaShadows.add(shadowSpine);
            }
        } else if (mYakuID == 12 || mYakuID == 13) {
            //札が１枚のアニメーションと、影だけの固定アニメーションの２つで実現
            SpineObject spine = mgr.createSpineObject(getFudaZoomEffectSpineId(mYakuID));
            spine.setAnimation(0, false);
            mFudaAnimations.add(spine);

            SpineObject shadowSpine = mgr.createSpineObject(getShadowZoomEffectSpineId(mYakuID));
            shadowSpine.setAnimation(0, false);
            mFudaShadows.add(shadowSpine);
        }
    }

    /**
     * madeHand sets the size of the position array and translate cache, while calcKuttsuki reads
     * eight entries regardless, so a yaku 13 hand must have at least eight entries or indexing
     * throws.
     */
    public void setup(Fuda[] fudas, Array<Integer> madeHand, int yakuId) {
        mTmpFudas = fudas;
        mTmpMadeHand = madeHand;
        mYakuID = yakuId;

        //影のアニメーションを初期化
        setupShadowSpineEffect();

        //必要値を計算
        GameContext ctx = GameContext.get();
        fudaInitX = FUDA_ANIME_INIT_X;
        // The base row sits at viewCenterY + 100 in drawing coordinates; the layouts shift rows
        // from here.
        fudaInitY = ctx.viewCenterY() + 100;

        //TODO:とりあえず画面中央に
        targetCenterX = ctx.viewCenterX();
        targetCenterY = fudaInitY;

        //角度を考慮しない場合の幅
        fudaWidth = 96.0f;
        //角度を考慮しない場合の払い間距離
        fudaDistance = fudaWidth + FUDA_SPACE;
        //角度を考慮した場合の間隔
        fudaAngleDistance = fudaWidth + FUDA_ANGLE_SPACE;
        // One movement record per hand entry, negative entries included.
        mFudaPosArray = new FudaMoveInfo[mTmpMadeHand.size];
        for (int i = 0, length = mFudaPosArray.length ; i < length ; ++i) {
            mFudaPosArray[i] = new FudaMoveInfo();
        }

        //スパインのTranslate情報の一時キャッシュを作成
        mTranslateCache = new TranslateInfo[mTmpMadeHand.size];
        for (int i = 0, length = mTranslateCache.length ; i < length ; ++i) {
            mTranslateCache[i] = new TranslateInfo();
        }

        // Order matters: positions must be computed before setupMovement, which reads each card's
        // initX and targetX.
        calculateFudaPosition();

        for (int i = 0, length = mFudaPosArray.length; i < length ; ++i) {
            mFudaPosArray[i].setupMovement();
        }

        mFudaAnimeState = ANIME_STATE_RUNNING;
    }

    public void update(float delta) {
        if (mFudaAnimeState != ANIME_STATE_NONE) {
            int viewHeight = GameContext.get().viewHeight();
            boolean isNoAnimateYaku = false;
            //移動状況を更新
            for (int i = 0, length = mFudaPosArray.length ; i < length ; ++i) {
                FudaMoveInfo info = mFudaPosArray[i];

                // Spine objects only advance once their card has arrived, so shadows and zoom
                // begin after the slide.
                if ((info.isFinished())) {

                    if (mYakuID == 11) {
                        mFudaShadows.get(i).setScale(info.scale);
                        // The Spine y axis is flipped against the card's, hence viewHeight -
                        // pos.y; shadow i follows card i at that card's scale.
                        mFudaShadows.get(i).update(info.pos.x, viewHeight - info.pos.y, delta);
                    } else if (mYakuID == 12 || mYakuID == 13) {
                        // For 12 and 13 the shared shadow and zoom animation are advanced once per
                        // frame at the view center, by the first arrived card, and the zoom takes
                        // that card's scale.
                        if (!isNoAnimateYaku) {
                            isNoAnimateYaku = true;
                            GameContext ctx = GameContext.get();

                            //影の処理
                            mFudaShadows.get(0).update(ctx.viewCenterX(), ctx.viewCenterY(), delta);
                            //アニメーションの処理
                            mFudaAnimations.get(0).setScale(info.scale);
                            mFudaAnimations.get(0).update(ctx.viewCenterX(), ctx.viewCenterY(), delta);
                        }
                    }
                }

                //アニメーション更新
                mFudaPosArray[i].update(delta);
            }
        }
    }

    public void draw() {
        if (mFudaAnimeState != ANIME_STATE_NONE) {
            //影を先に描く
            drawShadow();
            drawFuda();
        }
    }

    /**
     * For yaku 11 each arrived card draws its own shadow; for 12 and 13 the shared shadow is drawn
     * once, at the first non-negative arrived entry, and the method returns.
     */
    private void drawShadow() {
        GameContext ctx = GameContext.get();

        if (mYakuID == 11 || mYakuID == 12 || mYakuID == 13) {
            for (int i = 0, length = mTmpMadeHand.size ; i < length ; ++i) {
                int index = mTmpMadeHand.get(i);
                if (index < 0) {
                    continue;
                }
                if (!mFudaPosArray[i].isFinished()) {
                    continue;
                }

                if ((mYakuID == 13) || (mYakuID == 12)) {
                    mFudaShadows.get(0).draw(ctx.getBatch());
                    return;
                } else {
                    mFudaShadows.get(i).draw(ctx.getBatch());
                }
            }
        }
    }

    /**
     * Cards of yaku 12 and 13 are drawn at their sliding position until they arrive, then follow
     * the bone that matches their place in the hand; other yaku draw every card at its MovePos
     * position.
     */
    private void drawFuda() {
        GameContext ctx = GameContext.get();

        for (int i = 0, length = mTmpMadeHand.size ; i < length ; ++i) {
            int index = mTmpMadeHand.get(i);
            if (index < 0) {
                continue;
            }

            FudaMoveInfo info = mFudaPosArray[i];
            if (mYakuID == 12 || (mYakuID == 13)) {
                //アニメーションが終わるまでそのまま表示
                if (!info.isFinished()) {
                    mTmpFudas[index].drawMadeHand((int)info.pos.x, (int)info.pos.y, info.scale, info.angle);
                } else {
                    // Always reads zoom animation 0, so entry 0 follows bone fuda1, entry 1 bone
                    // fuda2, and so on.
                    calculateCurrentSpineFudaPosition(i, 0, mTranslateCache[i]);

                    //分かりやすくするため、一旦変数で持っておく
                    float x = ctx.viewCenterX() + mTranslateCache[i].getX();
                    // Bone values are offsets from the view center with y flipped, so y is
                    // subtracted; the bone's x scale multiplies the layout scale, e.g. bone scale
                    // 2 at layout 1.45 draws at 2.9.
                    float y = ctx.viewCenterY() -mTranslateCache[i].getY();
                    float scale = mTranslateCache[i].getScaleX() * info.scale;
                    mTmpFudas[index].drawMadeHand((int)x, (int)y, scale, mTranslateCache[i].getAngle());
                }
            } else {
                //それ以外の場合は、手札に移動
                mTmpFudas[index].drawMadeHand((int)info.pos.x, (int)info.pos.y, info.scale, info.angle);
            }
        }
    }

    /**
     * Copies the x, y and scales of the bone named fuda plus the one-based card number into
     * transInfo; getX and getY are the bone's own values relative to its parent, and if no bone
     * matches, transInfo keeps its earlier values.
     */
    private void calculateCurrentSpineFudaPosition(int fudaIndex, int animeIndex, TranslateInfo transInfo) {
        SpineObject fudaAnimation = mFudaAnimations.get(animeIndex);
        Array<Bone> bones = fudaAnimation.getSkeleton().getBones();
        int length = bones.size;
        for (int i = 0; i < length; i++) {
            Bone bone = bones.get(i);

            // Rebuilt for every bone visited, though it depends only on fudaIndex.
            String targetBoneName = "fuda" + (fudaIndex + 1);
            String boneName = bone.getData().getName();
            if (boneName.equals(targetBoneName)) {
                //座標系は１上下反転していることに注意
                float x = bone.getX();
                float y = bone.getY();// 変形後のボーンの位置を取得
                transInfo.setPosition(x , y);
                transInfo.setScale(bone.getScaleX(), bone.getScaleY());

                break;
            }
        }
    }

    private void calculateFudaPosition() {
        //役に応じて、展開方法を変更する
        switch (mYakuID) {

        case 11:
            calcKasu();
            break;
        case 9:
            calcTaneTan();
            break;
        case 10:
            calcTaneTan();
            break;

        case 13:
            calcKuttsuki();
            break;

        //それ以外の役ではこちらで対応する
        default:
            calcDefaultPos();
            break;

        }
    }

    //それ以外の役はこちらのレイアウトに従う
    private void calcDefaultPos() {
        // Only hands of 2 to 5 cards get a spread; any other count leaves every card at angle 0,
        // scale 1 and the view center, one on top of another.
        int fudaNum = mTmpMadeHand.size;

        //角度や拡大率の設定は枚数に依存するものなので、枚数ごとに個別対応
        for (int i = 0; i < fudaNum; i++) {
            FudaMoveInfo info = mFudaPosArray[i];

            float angle = 0;
            float scale = 1.0f;
            float targetPosX = targetCenterX;
            float targetY = fudaInitY;

            switch (fudaNum) {
            case 2:

                angle = 22.5f;
                scale = 1.5f;

                if (i == 0) {
                    //座標はx座標だけ変化
                    targetPosX -= fudaAngleDistance / 2.0f * scale;
                } else {
                    targetPosX += fudaAngleDistance / 2.0f * scale;
                }
                break;

            case 3:
                angle = 22.5f;
                scale = 1.5f;

                // With 3 cards the outer ones sit 126 × 1.5 = 189 from center and the middle one
                // stays at center.
                if (i == 0) {
                    //座標はx座標だけ変化
                    targetPosX -= fudaAngleDistance * scale;
                } else if (i == 2) {
                    targetPosX += fudaAngleDistance * scale;
                }
                break;

            case 4:
                // Yaku 12 gets the same four-card spacing as the others but no tilt.
                if (mYakuID == 12) {
                    scale = 1.45f;
                    if (i < 2) {
                        // For four cards the inner pair sits half a step, 53 × 1.45 = 76.85, from
                        // center and the outer pair one step further, 159 × 1.45 = 230.55.
                        targetPosX -= ((fudaDistance / 2.0f) + (fudaDistance * (1 - i))) * scale;
                    } else {
                        targetPosX += ((fudaDistance / 2.0f) + (fudaDistance * (i - 2))) * scale;
                    }
                } else {
                    angle = 22.5f;
                    scale = 1.45f;
                    if (i < 2) {
                        targetPosX -= ((fudaDistance / 2.0f) + (fudaDistance * (1 - i))) * scale;
                    } else {
                        targetPosX += ((fudaDistance / 2.0f) + (fudaDistance * (i - 2))) * scale;
                    }
                }
                break;

            case 5:
                scale = 1.15f;
                // Five cards use scale 1.15 on a row shifted 100 in y, spaced 106 × 1.15 = 121.9
                // apart around the middle card.
                targetY += 100;

                if (i < 2){
                    //座標はx座標だけ変化
                    targetPosX -= fudaDistance * (2 - i) * scale;
                } else if (i > 2) {
                    targetPosX += fudaDistance * (i - 2) * scale;
                }
                break;
            }

            // Start and target share the same y, so the card moves only sideways.
            info.setInitPos(fudaInitX, targetY);
            info.setAngle(angle);
            info.setScale(scale);
            info.setTargetPos(targetPosX, targetY);
        }
    }

    /**
     * Builds two interleaved rows of four: even entries sit 15 from the base row one way and odd
     * entries 15 the other way, and within each column pair one card is offset 48 sideways.
     * Entries 0 to 7 land at center minus 255, 207, 101, 53 and plus 53, 101, 207, 255.
     */
    private void calcKuttsuki() {
        //個数は８で確定
        int fudaNum = 8;
        float fudaKuttsukiWidth = 48.0f;
        float fudaKuttsukiHeight = 30.0f;

        //TODO:一旦８枚で実装し、ファイナライズの過程で、枚数依存性を除去する

        for (int i = 0; i < fudaNum; i++) {
            FudaMoveInfo info = mFudaPosArray[i];

            float scale = 1.0f;
            float targetPosX = targetCenterX;
            float targetY = fudaInitY;


            int x_index = i / 2;
            //１段目
            if (i % 2 == 0) {
                //縦に突き抜いて１枚あるので、下にずらす
                targetY -= (fudaKuttsukiHeight / 2.0f) * scale;

                if (x_index < 2) {
                    targetPosX -= ((fudaDistance / 2.0f) + fudaKuttsukiWidth + ((fudaDistance + fudaKuttsukiWidth) * (1 - x_index))) * scale;
                } else {
                    targetPosX += ((fudaDistance / 2.0f) + ((fudaDistance + fudaKuttsukiWidth) * (x_index - 2))) * scale;
                }


            } else { //２段目
                  //縦に突き抜いて2枚あるので、上にずらす
                  targetY += (fudaKuttsukiHeight / 2.0f) * scale;

                  if (x_index < 2) { //左よりの２枚
                      targetPosX -= ((fudaDistance / 2.0f) + ((fudaDistance + fudaKuttsukiWidth) * (1 - x_index))) * scale;
                  } else { //右よりの２枚
                      targetPosX += ((fudaDistance / 2.0f) + fudaKuttsukiWidth + ((fudaDistance + fudaKuttsukiWidth) * (x_index - 2))) * scale;
                  }
            }

            info.setInitPos(fudaInitX, targetY);
            info.setScale(scale);
            info.setTargetPos(targetPosX, targetY);
        }
    }

    /**
     * Arranges cards in columns of two, the column count being half the card count rounded up;
     * from 6 columns on, scale drops 0.08 per extra column, e.g. 14 cards give 7 columns and scale
     * 0.84.
     */
    private void calcKasu() {
        //枚数は花札の数に依存
        int fudaNum = mTmpMadeHand.size;
        //一番長い束の花札の高さ
        float fudaLongHeight = 157.0f;
        //２枚束を展開する場合の幅に加える幅
        float fudaDoubleHeight = fudaLongHeight + FUDA_ANGLE_SPACE;

        //２段展開するので、縦の段ごとに考える
        int x_num = (fudaNum / 2) + (fudaNum % 2);
        //各列の中央に来るような＋＋が連なっていることを前提とする
        int x_center = x_num / 2;

        float minusScale = 0;
        //6列以上の場合は縮める
        if (x_num <= 5) {
            minusScale = 0;
        } else {
            minusScale = (x_num - 5) * 0.08f;
        }

        for (int i = 0; i < fudaNum; i++) {
            FudaMoveInfo info = mFudaPosArray[i];

            float scale = 1.0f - minusScale;
            float targetPosX = targetCenterX;
            float targetY = fudaInitY;

            int x_index = i / 2;//i枚目は何列目か

            //上段
            if (i % 2 == 0) {
                // Rows are 157 + 30 = 187 apart before scaling, half of that on each side of the
                // base row.
                targetY -= (fudaDoubleHeight / 2.0f) * scale;
            } else {  //下段の場合は、上の段に中央合わせする
                targetY += (fudaDoubleHeight / 2.0f) * scale;
            }

            // With an even column count, e.g. 8 cards in 4 columns, columns sit at center minus
            // 159 and 53 and plus 53 and 159, times the scale.
            if (x_num % 2 == 0) { //偶数中央はない
                if (x_index < x_center) { //中央より左側の２枚
                    targetPosX -= ((fudaDistance / 2.0f) + (fudaDistance * (x_center - 1 - x_index))) * scale;
                } else { //中央より右側の２枚
                    targetPosX += ((fudaDistance / 2.0f) + (fudaDistance * (x_index - x_center))) * scale;
                }
            } else { //中央カードがある場合
                // With an odd count the column at x_center stays at center and the others step by
                // 106 times the scale, e.g. 6 cards in 3 columns at minus 106, 0 and plus 106.
                if (x_index < x_center) { //中央より左側の２枚
                    targetPosX -= fudaDistance * (x_center - x_index) * scale;
                } else if (i > x_center) { //中央より右側の２枚
                    targetPosX += fudaDistance * (x_index - x_center) * scale;
                }
            }

            info.setInitPos(fudaInitX, targetY);
            info.setScale(scale);
            info.setTargetPos(targetPosX, targetY);
        }
    }

    /**
     * Up to five cards go in one row spaced 106 apart around entry fudaNum / 2, e.g. 4 cards at
     * minus 212, minus 106, 0 and plus 106.
     */
    private void calcTaneTan() {
        //枚数は花札の数に依存
        int fudaNum = mTmpMadeHand.size;
        //一番長い束の花札の高さ
        float fudaLongHeight = 157.0f;
        //２段に展開する場合の段の間隔
        float fudaDoubleHeight = fudaLongHeight + FUDA_ANGLE_SPACE;
        //１段に展開する場合の中央
        int x_center = fudaNum / 2;
        //５枚を超える場合のみ２段に展開
        boolean twoRow = (fudaNum > 5);

        for (int i = 0; i < fudaNum; i++) {
            FudaMoveInfo info = mFudaPosArray[i];

            float scale = 1.0f;
            float targetPosX = targetCenterX;
            float targetY = fudaInitY;

            // Past five cards the first five fill one row at minus 212 to plus 212, and later
            // cards take the same slots on a second row, so entries 5 and 6 sit in line with
            // entries 0 and 1; from entry 10 on the slots repeat again.
            if (twoRow) { //２段に展開する
                //上段
                if (i < 5) {
                    targetY -= (fudaDoubleHeight / 2.0f) * scale;
                } else {  //下段の場合は、上の段に中央合わせする
                    targetY += (fudaDoubleHeight / 2.0f) * scale;
                }
                int index = i % 5; //５枚横並びの中央を基準に位置を算出

                if (index < 2) {
                    targetPosX -= fudaDistance * (2 - index) * scale;
                } else if (index > 2) {
                    targetPosX += fudaDistance * (index - 2) * scale;
                }

            } else { //１段に展開する
                if (i < x_center) {
                    targetPosX -= fudaDistance * (x_center - i) * scale;
                } else if (i > x_center) {
                    targetPosX += fudaDistance * (i - x_center) * scale;
                }
            }

            info.setInitPos(fudaInitX, targetY);
            info.setScale(scale);
            info.setTargetPos(targetPosX, targetY);
        }
    }

    /**
     * Holds one card's layout (angle, scale, start, target) and the MovePos that drives its x; the
     * setters only record values, and setupMovement must come after them.
     */
    private class FudaMoveInfo {
        MovePos pos;
        float angle;
        float scale;

        float initX;
        float initY;
        float targetX;
        float targetY;

        FudaMoveInfo() {
            initialize();
        }

        private void initialize() {
            pos = new MovePos();
        }

        public void update(float delta) {
            pos.update(delta);
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setInitPos(float initX, float initY) {
            this.initX = initX;
            this.initY = initY;
        }

        public void setTargetPos(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
        }

        public void setupMovement() {
            float distanceX = targetX - initX;
            // E.g. a distance of 360 gives 252 for the first phase with acceleration 2 × 252 / (8
            // × 9) = 7, reaching speed 56; the last 108 then takes acceleration 2 × (108 − 4 × 56)
            // / 20 = −11.6, steps of 44.4, 32.8, 21.2 and 9.6.
            pos.setAccel(FUDA_ACCEL_FRAME, distanceX * FUDA_ACCEL_RATIO, 0);
            // This is the speed reached after the first phase.
            float v0 = FUDA_ACCEL_FRAME * pos.mAccelInfos.get(0).accel;
            // The second phase starts from that speed and covers the remaining 30%, so the card
            // ends on targetX, though X is never snapped to it.
            pos.setAccel(FUDA_DEACCEL_FRAME, distanceX * (1 -FUDA_ACCEL_RATIO), v0);
            // Places the card at its start, resets speed and marks it unfinished; true makes it
            // stop when the second phase ends.
            pos.setup(initX, initY, true);
        }

        public boolean isFinished() {
            return pos.finished;
        }
    }
}
