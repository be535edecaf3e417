/*
 * Runs per-key fades that fade in, blink while held, then fade out, with one Fade per FadeKey
 * ordinal in a map owned by a singleton. Callers add a key to start or restart its fade, call
 * update once per frame, and read getAlpha when drawing. update advances every entry and drops the
 * finished ones. A key that is absent reads as fully opaque.
 */
package com.veldevo.hanafudaol.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * キーごとに点滅フェードを管理する
 */
public class BlinkManager {

    /**
     * Eager singleton, reached through get().
     */
    private static BlinkManager self = new BlinkManager();

    // フェードアニメーション関連 ////////////////////////////////////////////////

    public enum FadeKey {
        NEXT_INCENTIVE,
        ;
    }

    /**
     * フェードアニメ制御 (フェードイン→フェードウェイト→フェードウアウト)
     */
    static class Fade {
        static final int DEFAULT_FADE_TIMER = 20; // フェードで必要なフレーム数の初期値
        static final int DEFAULT_SHOW_TIMER = 180; // 表示時間の初期値 (フレーム数)
        /**
         * Half-length of one blink. blinkAlpha falls from 1 to 0 and climbs back, taking 121
         * updates per full cycle.
         */
        static final int DEFAULT_BLINK_TIMER = 60;
        static final float FADE_END_ALPHA = 1f; // 完全不透明度のアルファ値

        // フェードアニメーション用の状態値
        static final int FADE_STATE_NONE = 0; // 処理なし
        static final int FADE_STATE_FADE_IN = 1; // フェードイン中
        static final int FADE_STATE_FADE_WAIT = 2; // フェードウアイト
        static final int FADE_STATE_FADE_OUT = 3; // フェードアウト中


        float alpha = 0f; // 現在の不透明度

        float blinkAlpha = 1f; // 点滅の時のアルファ値

        /**
         * A new Fade starts fading in from alpha 0.
         */
        int state = FADE_STATE_FADE_IN; // 現在の状態

        int blinkTimer = DEFAULT_BLINK_TIMER;

        int fadeTimer = DEFAULT_FADE_TIMER; // フェードインかフェードアウトに使う時間
        /**
         * Always the default 20, so each fade step changes alpha by 0.05.
         */
        int fadeInterval = DEFAULT_FADE_TIMER; // フェードに使う時間の初期値

        /**
         * Counted in updates spent in the wait state.
         */
        int showTimer; // 画像表示時間の初期値 (0で即、終了)


        /**
         * コンストラクタ
         */
        Fade(final int showTime) {
            showTimer = showTime;
        }

        /**
         * 毎フレームの処理を行う
         */
        void update() {
            if (state == FADE_STATE_NONE) {
                return;
            }

            switch (state) {
                case FADE_STATE_FADE_IN:
                    // fadeTimer counts down 20 → -1, so the fade-in takes 21 updates and then
                    // clamps alpha to exactly 1.
                    alpha += 1f / (float) fadeInterval;
                    // フェードインで必要な時間を到達したかどうか
                    fadeTimer--;
                    if (fadeTimer < 0) {
                        // フェードイン状態になる
                        alpha = 1f;
                        state = FADE_STATE_FADE_WAIT;
                    }
                    break;

                case FADE_STATE_FADE_WAIT:
                    blinkTimer--;

                    // blinkTimer 59..1 lowers blinkAlpha by 1/60 each step, 0 forces it to 0, and
                    // -1..-59 raises it. At -60 the timer resets to 60 with blinkAlpha at 1.
                    if (blinkTimer > 0) {
                        blinkAlpha -= 1f / DEFAULT_BLINK_TIMER;
                    } else if (blinkTimer == 0) {
                        blinkAlpha = 0;
                    } else if (blinkTimer > -DEFAULT_BLINK_TIMER) {
                        blinkAlpha += 1f / DEFAULT_BLINK_TIMER;
                    } else {
                        blinkTimer = DEFAULT_BLINK_TIMER;
                        blinkAlpha = 1;
                    }

                    // 画像表示時間を到達したかどうか
                    showTimer--;
                    // With the default 180 the wait lasts 181 updates. blinkAlpha is not reset
                    // here, so the fade-out multiplies whatever blink value is current.
                    if (showTimer < 0) {
                        // フェードアウトの状態になる
                        state = FADE_STATE_FADE_OUT;
                        fadeTimer = fadeInterval; // 再度、フェードアウトタイマーをセット
                        showTimer = 0;
                    }
                    break;

                case FADE_STATE_FADE_OUT:
                    // Alpha starts at 1 here because the fade-in clamped it, and it reaches 0
                    // after 21 updates.
                    alpha -= 1f / (float) fadeInterval;
                    fadeTimer--;
                    if (fadeTimer < 0) {
                        // アニメーション終了
                        alpha = 0f;
                        state = FADE_STATE_NONE;
                    }
                    break;
            }
        }

        /**
         * 現時点のフェードアルファ値を取得する
         *
         * @return float フェードアルファ値で範囲は 0f～1f
         */
        public float getAlpha() {
            // Multiplies the fade by the blink, so both show in one value.
            return alpha * blinkAlpha;
        }

        /**
         * フェードアニメーションが終了したかどうか判定する
         *
         * @return boolean trueならば終了
         */
        public boolean isFinished() {
            return state == FADE_STATE_NONE;
        }

    }

    //*** 生成オブジェクト ***

    HashMap<Integer, Fade> fadeHashMap = new HashMap<Integer, Fade>();


    //*** 初期設定 ***

    public static BlinkManager get() {
        return self;
    }


    //*** 追加 ***

    /**
     * フェードを追加する
     *
     * @param key Enumのテーブル
     */
    public void add(final FadeKey key) {
        add(key, Fade.DEFAULT_SHOW_TIMER);
    }

    /**
     * フェードを追加する
     *
     * @param key      Enumのテーブル
     * @param showTime 出現している時間
     */
    public void add(final FadeKey key, final int showTime) {
        // The key is the enum ordinal. Re-adding a key replaces its Fade, which restarts it at
        // alpha 0.
        fadeHashMap.put(key.ordinal(), new Fade(showTime));
    }

    /**
     * 毎フレーム処理
     */
    public void update() {
        // フェード制御
        for (Iterator<Map.Entry<Integer, Fade>> it = fadeHashMap.entrySet().iterator(); it.hasNext(); ) {
            // Iterator removal allows dropping an entry while looping, on the same update that
            // finishes it.
            final Map.Entry<Integer, Fade> entry = it.next();
            // フェードの毎フレーム処理
            entry.getValue().update();
            // フェードが終了しているかどうか
            if (entry.getValue().isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * フェードを消す
     *
     * @param key Fadeテーブル
     */
    public void remove(final FadeKey key) {
        // After removal, getAlpha for this key returns 1.
        fadeHashMap.remove(key.ordinal());
    }

    /**
     * アルファを取得する
     *
     * @param key Enumのテーブル
     * @return 表示されている場合、出現割合を 0f～1f の値で戻す。
     *          マナージャーに存在しない場合は必ず、1fを戻す
     */
    public float getAlpha(final FadeKey key) {
        // A missing key gives 1, so a caller can always multiply by this value.
        if (!fadeHashMap.containsKey(key.ordinal())) {
            return 1f;
        }
        return fadeHashMap.get(key.ordinal()).getAlpha();
    }
}
