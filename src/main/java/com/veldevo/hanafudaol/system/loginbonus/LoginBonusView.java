/*
 * Shows a single login-bonus dialog whose background scales in, waits for a touch release, then
 * scales out. Callers pass the figures through setBonusInfo, which also calls reset so that one
 * later open can run, and open starts only when today's points are above zero. Each update call
 * moves the State machine one step. While mIsShow is true, draw renders either the normal or the
 * special layout at offsets from the view centre. Digit images for the four number kinds sit in a
 * static map inside NumberType; initialize fills it and the end of closing empties it.
 */
package com.veldevo.hanafudaol.system.loginbonus;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.gdxutil.BsTouch;

import java.util.HashMap;

public class LoginBonusView {

    /**
     * Eager singleton; the constructor is private, so get() always returns this one instance.
     */
    private final static LoginBonusView self = new LoginBonusView();

    //ログイン時表示：状態
    private State mState = State.Closed;

    public static LoginBonusView get() {
        return self;
    }

    //定数関連
    private static final int PointTodayY = -15;
    /**
     * The Y constants are pixel offsets added to the view centre. The Sp ones are used only in the
     * special layout, while PointReward and DayNext are shared by both layouts.
     */
    private static final int SpPointTodayY = 0;
    private static final int SpDayTodayY = -50;
    private static final int PointRewardY = 208;
    private static final int DayNextY = 252;

    /**
     * The X offsets mark where each number is drawn with a RIGHT anchor.
     */
    private static final int PointTodayX_1 = 13;
    private static final int SpPointTodayX_1 = 24;
    private static final int SpDayTodayX_1 = -60;
    private static final int PointRewardX_1 = 220;
    private static final int DayNextX_1 = 201;

    /**
     * Digits are always drawn at 0.9 scale, whatever mScale is. Only the background follows the
     * open and close animation. The spacing is -3, or -4 for today's points in the normal layout.
     */
    private static final float NumberScale = 0.9F;
    private static final int NumberSpaceOffsetX = -3;

    //アニメーション制御関連
    private static final int DIALOG_OPENING_DURATION = 10;
    /**
     * Durations are counted in update calls, not time, so opening and closing each take ten calls.
     */
    private static final int DIALOG_CLOSING_DURATION = 10;
    private static final float DIALOG_FINAL_SCALE = 1.0f;
    private static final float DIALOG_INITIAL_SCALE = 0.0f;

    /**
     * mIsShow gates draw and stays true from open until closing ends. mIsOpened blocks a second
     * open until reset runs.
     */
    private boolean mIsShow = false;
    private boolean mIsOpened = false;

    /**
     * mCnt is the step counter shared by opening and closing, and each of them sets it to 0 when
     * it starts. mScale is the background scale.
     */
    private int mCnt = 0;
    private float mScale = 1.0f;

    private TextureRegion m_normalBgTex, m_specialBgTex;

    /**
     * These are set only by setBonusInfo. mTodayDayCnt is drawn only in the special layout.
     */
    boolean mIsSpecial = false;
    int mTodayPoint = 0;
    int mTodayDayCnt = 0;
    int mNextSpecialPoint = 0;
    int mNextSpecialDayCnt = 0;

    /**
     * Each constant's offset is its integer key in a static map shared by all callers. The map is
     * created on the first setNumberRegions call, and a later put with the same key replaces the
     * earlier array.
     */
    private enum NumberType{
        Today(0),
        Reward(1),
        Day1(2),
        Day2(3),;
        static HashMap<Integer, Array<TextureAtlas.AtlasRegion>> numberRegions;
        final int offset;
        NumberType(final int offset) {
            this.offset = offset;
        }
        int getOffset() {
            return offset;
        }
        static void setNumberRegions(final int numberType, final Array<TextureAtlas.AtlasRegion> numberRegion) {
            if(numberRegions == null){
                numberRegions = new HashMap<Integer, Array<TextureAtlas.AtlasRegion>>();
            }
            numberRegions.put(numberType, numberRegion);
        }
        static Array<TextureAtlas.AtlasRegion> getNumberRegions(final int numberType) {
            return numberRegions.get(numberType);
        }
        static TextureAtlas.AtlasRegion getNumberRegion(final int numberType, final int index) {
            return numberRegions.get(numberType).get(index);
        }
        /**
         * Empties the map but keeps it, so look-ups return null until loadResources fills it
         * again.
         */
        static void clearRegion(){
            if(numberRegions != null) numberRegions.clear();
        }
    }

    private LoginBonusView() {
    }

    /**
     * Reloads the regions and clears the counters and the show flag. mState and mIsOpened are left
     * alone; reset clears those.
     */
    public boolean initialize() {
        loadResources();
        mCnt = 0;
        mScale = 1.0f;
        mIsShow = false;
        return true;
    }

    /**
     * Maps the atlas names today, reward, day01 and day02 to the offsets 0, 1, 2 and 3 of Today,
     * Reward, Day1 and Day2.
     */
    private void loadResources() {
        final ResourceManager resMgr = ResourceManager.get();
        Array<TextureAtlas.AtlasRegion> tmpAry;

        tmpAry = resMgr.getRegions(ResourceManager.LoadAtlas.INMENU, "today");
        NumberType.setNumberRegions(NumberType.Today.getOffset(), tmpAry);

        tmpAry = resMgr.getRegions(ResourceManager.LoadAtlas.INMENU, "day01");
        NumberType.setNumberRegions(NumberType.Day1.getOffset(), tmpAry);

        tmpAry = resMgr.getRegions(ResourceManager.LoadAtlas.INMENU, "day02");
        NumberType.setNumberRegions(NumberType.Day2.getOffset(), tmpAry);

        tmpAry = resMgr.getRegions(ResourceManager.LoadAtlas.INMENU, "reward");
        NumberType.setNumberRegions(NumberType.Reward.getOffset(), tmpAry);

        m_normalBgTex = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "premium_bonus_base_a");
        m_specialBgTex = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "premium_bonus_base_b");
    }

    public void reset() {
        mIsOpened = false;
        mScale = 1.0f;
        mIsShow = false;
        mState = State.Closed;
    }

    /**
     * Because reset runs afterwards, a call while the dialog is visible hides it at once and lets
     * the next open run.
     */
    public void setBonusInfo(final boolean special, final int today_point, final int today_daycnt, final int next_special_point, final int next_special_daycnt) {
        mIsSpecial = special;
        mTodayPoint = today_point;
        mTodayDayCnt = today_daycnt;
        mNextSpecialPoint = next_special_point;
        mNextSpecialDayCnt = next_special_daycnt;

        reset();
    }


    public boolean isShown() {
        return mIsShow;
    }

    /**
     * In Opened the only check is a touch release from the BsTouch singleton. Opening and Closing
     * advance one step per call, and Closed does nothing.
     */
    public void update(int x, int y, int touchAction) {
        switch (mState) {
            case Opened:
                if (BsTouch.get().getTouchState().isJustReleased()) {
                    close();
                }
                break;
            case Opening:
                doOpening();
                break;
            case Closing:
                doClosing();
                break;
            default:
                break;
        }
    }

    /**
     * With setBonusInfo(false, 0, ...) the guard fails and nothing happens. A second open after a
     * successful one also does nothing until reset clears mIsOpened.
     */
    public void open() {
        if (!mIsOpened && mTodayPoint > 0) {
            mIsShow = true;
            setState(State.Opening);
            mCnt = 0;
            mScale = DIALOG_INITIAL_SCALE;
            mIsOpened = true;
        }
    }

    /**
     * There is no state check, so a close during Opening starts the scale-down from 1.0 rather
     * than from the current scale.
     */
    public void close() {
        mCnt = 0;
        setState(State.Closing);
    }

    private void doOpening() {
        // mCnt runs 0 to 9, so scale goes 0.0, 0.1 … 0.9 over ten calls; the last call then
        // sets the final scale and turns the state Opened.
        final float t = ((float) (mCnt)) / DIALOG_OPENING_DURATION;
        mScale = DIALOG_INITIAL_SCALE + (DIALOG_FINAL_SCALE - DIALOG_INITIAL_SCALE) * t;
        mCnt++;
        if (mCnt == DIALOG_OPENING_DURATION) {
            mScale = DIALOG_FINAL_SCALE;
            setState(State.Opened);
        }
    }

    /**
     * Over ten calls the scale runs 1.0, 0.9 … 0.1. The tenth call hides the view, sets Closed and
     * clears the digit regions, so only another initialize call reloads them.
     */
    private void doClosing() {
        final float t = ((float) (mCnt)) / DIALOG_CLOSING_DURATION;
        mScale = DIALOG_FINAL_SCALE - (DIALOG_FINAL_SCALE - DIALOG_INITIAL_SCALE) * t;
        mCnt++;
        if (mCnt == DIALOG_CLOSING_DURATION) {
            mIsShow = false;
            setState(State.Closed);
            NumberType.clearRegion();
        }
    }

    /**
     * The background is scaled by mScale around the centre, while the numbers keep fixed
     * positions. The special layout adds today's day count drawn with the Day1 digits.
     */
    public void draw() {
        if (mIsShow) {
            final GameContext ctx = GameContext.get();
            final int cx = ctx.viewCenterX();
            final int cy = ctx.viewCenterY();

            if(!mIsSpecial){
                SmartDrawer.drawScale(m_normalBgTex, ImageAnchor.CENTER, ctx.viewCenterX(), ctx.viewCenterY(), mScale, mScale);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Today.getOffset()), ImageAnchor.RIGHT,
                        cx + PointTodayX_1, cy + PointTodayY, NumberScale, NumberScale, mTodayPoint, NumberSpaceOffsetX - 1);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Reward.getOffset()), ImageAnchor.RIGHT,
                        cx + PointRewardX_1, cy + PointRewardY, NumberScale, NumberScale, mNextSpecialPoint, NumberSpaceOffsetX);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Day2.getOffset()), ImageAnchor.RIGHT,
                        cx + DayNextX_1, cy + DayNextY, NumberScale, NumberScale, mNextSpecialDayCnt, NumberSpaceOffsetX);
            }else{
                SmartDrawer.drawScale(m_specialBgTex, ImageAnchor.CENTER, ctx.viewCenterX(), ctx.viewCenterY(), mScale, mScale);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Today.getOffset()), ImageAnchor.RIGHT,
                        cx + SpPointTodayX_1, cy + SpPointTodayY, NumberScale, NumberScale,  mTodayPoint, NumberSpaceOffsetX);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Day1.getOffset()), ImageAnchor.RIGHT,
                        cx + SpDayTodayX_1, cy + SpDayTodayY, NumberScale, NumberScale, mTodayDayCnt, NumberSpaceOffsetX);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Reward.getOffset()), ImageAnchor.RIGHT,
                        cx + PointRewardX_1, cy + PointRewardY, NumberScale, NumberScale, mNextSpecialPoint, NumberSpaceOffsetX);
                SmartDrawer.drawScaleNumber(NumberType.getNumberRegions(NumberType.Day2.getOffset()), ImageAnchor.RIGHT,
                        cx + DayNextX_1, cy + DayNextY, NumberScale, NumberScale, mNextSpecialDayCnt, NumberSpaceOffsetX);

            }
        }
    }

    /**
     * Each transition is logged at warning level while BsLog is enabled.
     */
    private void setState(State state) {
        mState = state;
        if (BsLog.isEnable()) {
            BsLog.warning("LoginBonusView", "setState = " + state.toString());
        }
    }

    /**
     * The cycle is Closed → Opening → Opened → Closing → Closed, driven by open, update and close.
     */
    private enum State {
        Opened(0),
        Opening(1),
        Closed(2),
        Closing(3),
        ;
        final int id;

        State(final int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }

}
