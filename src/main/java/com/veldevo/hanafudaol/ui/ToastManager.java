/*
 * Shows one text toast at a time through a singleton: it fades in, holds, then fades out, one step
 * per updateFade call, with optional blinking and an endless hold. Every show variant calls
 * setupCore, which overwrites all the display state, so a new toast replaces the current one and
 * restarts at alpha 0. initialize must run first: it builds the shared 32-pixel font from every
 * ToastId message and creates mColor, which setupCore writes into. The String variants draw with
 * mTmpCreatedFont, built by createTmpFont, and draw skips output while the chosen font is null.
 */
package com.veldevo.hanafudaol.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.util.TouchEvent;

/**
 * トースト
 */
public class ToastManager {
    private static final String TAG = "ToastManager";

    /**
     * In the shown code FADE_ADD_ALPHA is used only for blinking, as 0.05 / 3 ≈ 0.0167 per update.
     */
    protected static final float FADE_ADD_ALPHA = 0.05f; // 1フレームあたりのアルファ変化量の基準値
    protected static final float FADE_END_ALPHA = 1.0f; // 完全不透明度のアルファ値

    // フェードアニメーション用の状態値
    protected static final int FADE_STATE_NONE = 0; // 処理なし
    protected static final int FADE_STATE_FADE_IN = 1; // フェードイン中
    protected static final int FADE_STATE_FADE_WAIT = 2; // フェードウアイト
    protected static final int FADE_STATE_FADE_OUT = 3; // フェードアウト中

    protected static final int DEFAULT_FADE_TIMER = 20; // フェードで必要なフレーム数の初期値
    protected static final int DEFAULT_SHOW_TIMER = 180; // 表示時間の初期値 (フレーム数)
    /**
     * The blink half-cycle length, also used by showBlink as its fade length, so a blinking toast
     * fades over 60 steps instead of 20.
     */
    protected static final int DEFAULT_BLINK_TIMER = 60;

    /**
     * initialize joins every message into the text passed when the shared font is built, so a new
     * entry is included automatically.
     */
    public enum ToastId {
        LONG_PRESS_HINT("各項目を長押しするとヒントが表示されます"),
        HINT_HAND_MATCH_FUDA("光っている手札は場にペアがある札です"),
        HINT_HAND_NONMATCH_FUDA("手札を１枚選んで場に出しましょう"),
        HINT_PAIR_FUDA("場にスライドすると札を出すことができます"),
        HINT_KOIKOI_SHOBU("更に役を重ねるか勝負にでるかを決めます"),
        HINT_YAMA_FUDA("ここから札が配られます"),
        HINT_OYA_SELECT("画面をTAPして次へ"),
        HINT_NO_PAIR_FUDA("ペアがない時はどの札を出しても構いません"),
        ;
        private String message;

        ToastId(final String message) {
            this.message = message;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // 型宣言

    //*** 生成オブジェクト ***
    protected String mShowMessage;
    /**
     * mFont is shared by the ToastId shows, and mCurrentFont is whichever font the current toast
     * draws with.
     */
    protected BitmapFont mFont;
    protected BitmapFont mCurrentFont;
    private Color mColor;
    protected float mFadeAlpha;
    protected int mFadeState;
    protected int mFadeTimer;
    protected int mFadeInterval; // フェードに使う時間の初期値
    /**
     * Counts down during the wait. A permanent toast ignores it running out.
     */
    protected int mShowTimer; // 画像表示時間の初期値 (0で即、終了)
    protected int mShowInterval;

    protected int mX;
    protected int mY;
    /**
     * When set, the wait state also runs the blink cycle and draw multiplies by mBlinkAlpha.
     */
    private boolean mshowBlink;
    private boolean mShowPermanent;
    private boolean mHideOnTouch;
    private float mBlinkAlpha;
    private int mBlinkTimer;
    /**
     * This class owns the font, and createTmpFont disposes the previous one before building the
     * next.
     */
    protected BitmapFont mTmpCreatedFont;

    //////////////////////////////////////////////////////////////////////////
    //初期処理

    private static final ToastManager self = new ToastManager();
    public static ToastManager get(){ return self; }
    private ToastManager(){}

    public void initialize() {
        String fontMessage = "";
        for(ToastId toastId : ToastId.values()) {
            fontMessage += toastId.message;
        }
        mFont = FontUtil.generateBitmapFont(32, fontMessage);//32pixel font fixed.
        // A copy is needed because setupCore calls mColor.set(), which would otherwise change the
        // shared Color.BLACK constant.
        mColor = new Color(Color.BLACK);
        mFadeState = FADE_STATE_NONE;
        mFadeAlpha = 0.0f;
        mShowInterval = DEFAULT_SHOW_TIMER;
        mShowTimer = 0;
        mFadeInterval = DEFAULT_FADE_TIMER;
        mFadeTimer = 0;
        mShowPermanent = false;
        mHideOnTouch = true;
    }

    /**
     * The plain variants hide on touch and fade out after showInterval. The overloads without a
     * position use the view centre x and y = 100.
     */
    public void show(final ToastId toastId, final Color color, final int showInterval, final int x, final int y) {
        setupCore(mFont, toastId.message, color, DEFAULT_FADE_TIMER, showInterval, x, y, false, false, true);
    }
    public void showNotHideOnTouch(final ToastId toastId, final Color color, final int showInterval, final int x, final int y) {
        setupCore(mFont, toastId.message, color, DEFAULT_FADE_TIMER, showInterval, x, y, false, false, false);
    }
    public void showPermanent(final ToastId toastId, final Color color, final int x, final int y, final boolean hideOnTouch) {
        // A show time of 0 plus the permanent flag keeps the toast in the wait state until
        // dismiss, dismissImmediately or a touch.
        setupCore(mFont, toastId.message, color, DEFAULT_FADE_TIMER, 0, x, y, false, true, hideOnTouch);
    }
    public void show(final ToastId toastId, final Color color) {
        GameContext context = GameContext.get();
        setupCore(mFont, toastId.message, color, DEFAULT_FADE_TIMER, DEFAULT_SHOW_TIMER, context.viewCenterX(), 100, false, false, true);
    }
    public void show(final ToastId toastId) {
        GameContext context = GameContext.get();
        setupCore(mFont, toastId.message, Color.BLACK, DEFAULT_FADE_TIMER, DEFAULT_SHOW_TIMER, context.viewCenterX(), 100, false, false, true);
    }
    public void showBlink(final ToastId toastId, final int y) {
        GameContext context = GameContext.get();
        showBlink(toastId, Color.BLACK, context.viewCenterX(), y);
    }
    /**
     * Blink values are set here because setupCore does not touch them. The toast fades over 60
     * steps and holds for 18000 updates.
     */
    public void showBlink(final ToastId toastId, final Color color, final int x, final int y) {
        mBlinkAlpha = 1f;
        mBlinkTimer = DEFAULT_BLINK_TIMER;
        setupCore(mFont, toastId.message, color, DEFAULT_BLINK_TIMER, 18000, x, y, true, false, true);
    }
    /**
     * Draws with mTmpCreatedFont. If createTmpFont has not run, the state still advances but
     * nothing is drawn.
     */
    public void show(final String text, final Color color, final int showInterval, final int x, final int y) {
        setupCore(mTmpCreatedFont, text, color, DEFAULT_FADE_TIMER, showInterval, x, y, false, false, true);
    }
    public void show(final String text, final Color color) {
        GameContext context = GameContext.get();
        setupCore(mTmpCreatedFont, text, color, DEFAULT_FADE_TIMER, DEFAULT_SHOW_TIMER, context.viewCenterX(), 100, false, false, true);
    }
    public void show(final String text) {
        GameContext context = GameContext.get();
        setupCore(mTmpCreatedFont, text, Color.BLACK, DEFAULT_FADE_TIMER, DEFAULT_SHOW_TIMER, context.viewCenterX(), 100, false, false, true);
    }

    private void setupCore(final BitmapFont font, final String text, final Color color, final int fadeFrame, final int showInterval, final int x, final int y, final boolean showBlink, final boolean showPermanent, final boolean hideOnTouch) {
        mCurrentFont = font;
        mShowMessage = text;
        // Copies the colour into mColor, so a later change to the caller's Color has no effect.
        // mColor must exist, which initialize ensures.
        mColor.set(color);
        mFadeInterval = fadeFrame;
        mFadeTimer = fadeFrame;
        mShowInterval = showInterval;
        mShowTimer = mShowInterval;
        mX = x;
        mY = y;
        mshowBlink = showBlink;
        mShowPermanent = showPermanent;
        mHideOnTouch = hideOnTouch;

        mFadeAlpha = 0.0f;
        mFadeState = FADE_STATE_FADE_IN;
    }

    /**
     * Builds a 32-pixel font from the given message and replaces any earlier temporary font after
     * disposing it.
     */
    public void createTmpFont(final String message) {
        // 新たにフォントを生成する
        if (mTmpCreatedFont != null) {
            mTmpCreatedFont.dispose();
            mTmpCreatedFont = null;
        }

        mTmpCreatedFont = FontUtil.generateBitmapFont(32, message);
    }


    //////////////////////////////////////////////////////////////////////////
    // 更新処理

    //*** イベント処理 ***

    // タッチ処理
    public void touchEvent(TouchEvent touchEvent, float deltaTime) {
        // Only acts while a toast is active and hide-on-touch is set. An event whose touch state
        // is 0 removes the toast without fading.
        if (mFadeState != FADE_STATE_NONE && mHideOnTouch) {
            if (touchEvent.getTouchState() == 0) {
                dismissImmediately();
            }
        }
    }


    //*** 毎フレーム処理 ***
    public void update(final float processTime_ms) {
        // Advances one fade step per call, so all durations are counted in calls.
        updateFade();
    }


    ////////////////////////////////////////////////////////////////////////////
    // 描画

    public void draw() {
        if (mFadeState != FADE_STATE_NONE && mCurrentFont != null) {
            float alpha = mFadeAlpha;
            if (mshowBlink) {
                // The blink factor applies only to blinking toasts.
                alpha *= mBlinkAlpha;
            }
            SmartDrawer.drawString(mCurrentFont, mShowMessage, mColor, ImageAnchor.CENTER, mX, mY, alpha);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // 汎用フェード処理


    //*** 状態取得 ***
    public boolean isShowing() {
        // True during fade-in, wait and fade-out alike.
        return mFadeState != FADE_STATE_NONE;
    }


    //*** 各種フェード処理 ***

    /**
     * フェードインした直後に呼び出される。
     * 必要ならオーバーライドして使う。必要ないなら無視
     */
    protected void onFadeInEnd() {
    }

    /**
     * フェードアウトが終了した直後に呼び出される。
     * 必要ならオーバーライドして使う。必要ないなら無視
     */
    protected void onFadeOutEnd() {
    }

    /**
     * フェードアウトを開始する
     */
    public void dismiss() {
        // Does nothing when already fading out or when nothing is shown. Called mid fade-in, it
        // snaps alpha to 1 and fades out from there.
        if (mFadeState != FADE_STATE_FADE_OUT) {
            if (mFadeState == FADE_STATE_NONE) {
                return;
            }
            // フェードアウトへ
            mFadeState = FADE_STATE_FADE_OUT;
            mFadeAlpha = FADE_END_ALPHA;
            mFadeTimer = mFadeInterval;
            mShowTimer = 0; // 即、終了するようにする
        }
    }

    /**
     * フェードアウト処理をせずに非表示にする
     */
    public void dismissImmediately() {
        // Always calls onFadeOutEnd, even when no toast was active.
        mFadeState = FADE_STATE_NONE;
        mFadeAlpha = 0.0f;
        onFadeOutEnd();
    }

    /**
     * フェードアニメを毎フレーム処理を行う
     */
    protected void updateFade() {
        if (mFadeState == FADE_STATE_NONE) {
            return;
        }

        switch (mFadeState) {
            case FADE_STATE_FADE_IN:
                // fadeTimer runs from fadeInterval down to -1, so a 20-step fade takes 21 updates,
                // rising 0.05 each, then clamps to 1 and calls onFadeInEnd.
                mFadeAlpha += 1f / (float) mFadeInterval;
                // フェードインで必要な時間を到達したかどうか
                mFadeTimer--;
                if (mFadeTimer < 0) {
                    // フェードイン状態になる
                    mFadeAlpha = FADE_END_ALPHA;
                    mFadeState = FADE_STATE_FADE_WAIT;
                    onFadeInEnd();
                }
                break;

            case FADE_STATE_FADE_WAIT:
                // The same cycle as BlinkManager: the timer runs 59..1 down, then 0, then -1..-59
                // up, and resets at -60, taking 121 updates per blink.
                if (mshowBlink) {
                    mBlinkTimer--;
                    if (mBlinkTimer > 0) {
                        mBlinkAlpha -= FADE_ADD_ALPHA / 3f;
                    } else if (mBlinkTimer == 0) {
                        mBlinkAlpha = 0;
                    } else if (mBlinkTimer > -DEFAULT_BLINK_TIMER) {
                        mBlinkAlpha += FADE_ADD_ALPHA / 3f;
                    } else {
                        mBlinkTimer = DEFAULT_BLINK_TIMER;
                        mBlinkAlpha = 1;
                    }
                }

                // 画像表示時間を到達したかどうか
                mShowTimer--;
                // A permanent toast leaves the timer decreasing below 0 each update and stays in
                // the wait state.
                if (mShowTimer < 0) {
                    if (mShowPermanent) {
                        break;
                    }
                    // フェードアウトの状態になる
                    mFadeState = FADE_STATE_FADE_OUT;
                    // With showInterval 180 the wait lasts 181 updates before the fade-out starts.
                    mFadeTimer = mFadeInterval; // 再度、フェードアウトタイマーをセット
                    mShowTimer = 0;
                }
                break;

            case FADE_STATE_FADE_OUT:
                // Starts from alpha 1 set by the fade-in or dismiss, and ends with onFadeOutEnd
                // after fadeInterval + 1 updates.
                mFadeAlpha -= 1f / (float) mFadeInterval;
                mFadeTimer--;
                if (mFadeTimer < 0) {
                    // アニメーション終了
                    mFadeAlpha = 0f;
                    mFadeState = FADE_STATE_NONE;
                    onFadeOutEnd();
                }
                break;

            default:
                break;
        }
    }

}
