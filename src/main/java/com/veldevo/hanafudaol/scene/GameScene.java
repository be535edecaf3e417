package com.veldevo.hanafudaol.scene;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.effect.ShougekihaEffect;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.ui.component.UIButton;

/**
 * Abstract base for the game scenes. It holds only the state codes and the shared table, hand,
 * timer, online and result fields, and it declares no methods.
 */
public abstract class GameScene extends BaseScene {
    private static final String TAG = "GameScene";

    //scene state
    protected static final int STATE_INIT = 0;
    protected static final int STATE_SCENE_INIT = 1;
    protected static final int STATE_FADEIN = 10;
    protected static final int STATE_VS_SHOW = 20;
    protected static final int STATE_GAME = 100;
    protected static final int STATE_GAME_RESULT = 200;
    protected static final int STATE_GAME_RESULT_FADE_OUT = 201;
    protected static final int STATE_FADEOUT = 900;
    protected static final int STATE_NEXT = 1000;

    //continue data
    public static final int CONTINUE_GAMEPLAYER = 0;
    public static final int CONTINUE_GAMELOCALSTATE = 1;
    public static final int CONTINUE_GAMESTATE = 41;
    public static final int CONTINUE_STATE = 100;

    //table
    protected int FIELD_FUDA_BASE_X;
    /**
     * This field and the other upper-case table and hand fields are per-instance and not final.
     * Unlike the static constants, they stay 0 (and the arrays null) until the scene assigns them.
     */
    protected int FIELD_FUDA_HIKO_X;
    protected int FIELD_FUDA_HIKO_Y;
    protected int[][] FIELD_FUDA_POS;
    protected int FUDA_WIDTH;
    protected int FUDA_HEIGHT;
    protected int YAMA_FUDA_X;
    protected int YAMA_FUDA_Y;
    protected int centerX;
    protected int centerY;
    //HAND
    protected int PL_HAND_AREA;
    protected static final float OP_HAND_SCALE = 0.8f;
    protected static final float HAND_OFFSET_RATIO = 0.15f;
    protected int HAND_FUDA_X;
    protected int[] HAND_FUDA_Y;
    protected int HAND_FUDA_PY;
    protected int HAND_FUDA_OY;
    protected int HAND_FUDA_OFFSET_Y;
    protected int[][][][] HAND_OFFSET;
    //FIELD
    protected static final float FLD_FUDA_SCALE = 0.75f;
    protected int FLD_FUDA_WIDTH;
    protected int FLD_FUDA_HEIGHT;
    //OBTAIN
    protected int OBTAIN_FUDA_WIDTH;
    protected int OBTAIN_FUDA_HEIGHT;
    protected int OBTAIN_WIDTH;
    protected int[][][] OBTAIN_FUDA_POS;
    //KOIKOI
    protected int KOIKOI_OFFSET_X;
    protected int KOIKOI_OFFSET_Y;
    protected int KOIKOI_SEL_OFFSET_X;
    protected int KOIKOI_SEL_OFFSET_Y;
    //OYA SELECT
    protected static final float OYA_SEL_SCALE = 0.8f;

    //timer
    protected static final int MAX_TIMER = 9;
    /**
     * Indices into m_timer. Slots 2, 5 and 7 have no name here but are still allocated. Any new
     * timer index has to be below MAX_TIMER, or the array access throws.
     */
    protected static final int TIMER_DELAY = 0;
    protected static final int TIMER_ONLINE = 1;
    protected static final int TIMER_MESS_SHOW = 3;
    protected static final int TIMER_MESS_SHOW2 = 4;
    protected static final int TIMER_NETWORK = 6;
    protected static final int TIMER_INTERRUPT = 8;

    //game mode
    protected static final int GAME_NONE = -1;
    //ROUND
    protected static final int GAME_INIT = 0;
    protected static final int GAME_ROUND_INIT = 10;
    protected static final int GAME_ROUND_WAIT = 11;
    //OYA SELECT
    protected static final int GAME_OYA_SEL_INIT = 20;
    protected static final int GAME_OYA_SEL_MOVE = 21;
    protected static final int GAME_OYA_SEL_WAIT = 22;
    protected static final int GAME_OYA_SEL_OPEN = 23;
    protected static final int GAME_OYA_SEL_CPU = 24;
    protected static final int GAME_OYA_AUTO_SEL = 25;
    protected static final int GAME_OYA_AUTO_OPEN = 26;
    //DRAW
    protected static final int GAME_DRAW_INIT = 30;
    protected static final int GAME_DRAW_RECV = 31;
    protected static final int GAME_DRAW_WAIT = 32;
    protected static final int GAME_DRAW_MOVE = 33;
    protected static final int GAME_CHECK_TEYAKU = 34;
    //PLAY
    protected static final int GAME_SELECT_INIT = 40;
    protected static final int GAME_SELECT_HAND = 41;
    protected static final int GAME_SELECT_FLD = 42;
    protected static final int GAME_RND_END_SELECT_FADE = 200;
    protected static final int GAME_RND_END_SELECT = 201;
    protected static final int GAME_RND_END_SELECT_FADE_OUT = 202;
    //MOVE
    protected static final int GAME_MOVE_WAIT = 50;
    protected static final int GAME_MOVE = 51;
    protected static final int GAME_MOVE_END = 52;
    //DRAW
    protected static final int GAME_YAMA_RUNUP = 60;
    protected static final int GAME_YAMA_SELECT = 61;
    protected static final int GAME_YAMA_MOVE = 62;
    protected static final int GAME_YAMA_END = 63;
    //GET
    protected static final int GAME_FUDA_GET = 70;
    protected static final int GAME_GET_MOVE = 71;
    //YAKU
    protected static final int GAME_YAKU_CHECK = 80;
    protected static final int GAME_YAKU_SHOW = 81;
    //ADJUST
    protected static final int GAME_FLD_ADJUST_INIT = 90;
    protected static final int GAME_FLD_ADJUST_MOVE = 91;
    //CHANGE TURN
    protected static final int GAME_TURN_END = 100;
    protected static final int GAME_TURN_CHANGE = 101;
    //ONLINE RECONNECT
    protected static final int GAME_ONLINE_RECONNECT = 400;
    protected static final int GAME_ONLINE_RECONNECT_ERROR = 410;
    //DRAW TRANS MODE
    protected static final int DRAW_ST_SPREAD_INIT = 50;
    /**
     * DRAW_ST_SPREAD_INIT and this one reuse 50 and 51, the same values as GAME_MOVE_WAIT and
     * GAME_MOVE. They only mean something among the DRAW_ST_* codes.
     */
    protected static final int DRAW_ST_SPREAD_MOVE = 51;
    protected static final int GAME_DEBUG_PAUSE = 500;
    /**
     * The round-end codes are declared out of order. By value they run GAME_ROUND_END_FADE_IN 210,
     * GAME_ROUND_END 211, GAME_ROUND_END_FADE_OUT 212, then GAME_ROUND_NEXT 220.
     */
    protected static final int GAME_ROUND_END = 211;
    protected static final int GAME_ROUND_NEXT = 220;
    protected static final int GAME_ROUND_END_FADE_IN = 210;
    protected static final int GAME_ROUND_END_FADE_OUT = 212;

    //YAKU ZOOM
    protected static final int GAME_YAKU_ZOOM_SETUP = 300;
    protected static final int GAME_YAKU_ZOOM = 301;
    protected static final int GAME_YAKU_UNZOOM = 302;
    /**
     * These are round outcome codes, not game states. GAME_WIN shares 0 with GAME_INIT, so compare
     * them only against an outcome value, never against the game state.
     */
    protected static final int GAME_DRAW = 2;
    protected static final int GAME_WIN = 0;
    protected static final int GAME_LOSE = 1;
    //DRAW_STATE
    protected static final int DRAW_ST_SET = 0;
    protected static final int DRAW_ST_PL_INIT = 1;
    protected static final int DRAW_ST_PL_MOVE = 2;
    protected static final int DRAW_ST_OP_INIT = 10;
    protected static final int DRAW_ST_OP_MOVE = 11;
    protected static final int DRAW_ST_FLD_INIT = 20;
    protected static final int DRAW_ST_FLD_MOVE = 21;
    protected static final int DRAW_ST_PL_OPEN = 40;
    /**
     * Declared after DRAW_ST_PL_OPEN but numbered lower (30 against 40), so the draw steps do not
     * follow numeric order.
     */
    protected static final int DRAW_ST_MOVE_END = 30;

    //USER DATA
    protected static final int USER_HAND_POS = 0;
    protected static final int USER_MATCH_HAND = 1;
    protected static final int USER_MATCH_YAMA = 2;
    protected static final int USER_KOIKOI_FLAG = 3;
    protected static final int USER_MESSAGE_ID = 4;
    //WIND
    protected static final float[][][] WIND_ROTATE = {
            {
                //Player
                {0.0f,-0.6f*2,-0.3f*2,-0.3f*2},
                {0.3f*2,0.6f*2,0.3f*2,0.0f}
            },
            {
                //Opponent
                {-0.3f*2,-0.6f*2,-0.3f*2,0.0f},
                {0.0f,0.6f*2,0.3f*2,0.3f*2},
            }
    };
    /**
     * After the *2 these evaluate to 1.2, 0.6, 0.6 and 0.0. The same doubling applies to every
     * entry of WIND_ROTATE above, whose first index is player (0) or opponent (1).
     */
    protected static final float[] HIKO_WIND_ROTATE = {
            0.6f*2,0.3f*2,0.3f*2,0.0f
    };
    //field view
    protected static final int FIELD_VIEW_NONE = 0;
    protected static final int FIELD_VIEW_TOUCH_ON = 1;
    protected static final int FIELD_VIEW_ON_FADEIN = 2;
    protected static final int FIELD_VIEW_ON = 3;
    protected static final int FIELD_VIEW_ON_FADEOUT = 4;

    //EV TWEEN
    protected static final int EV_H1_X = -22;
    /**
     * X, Y and A triples for steps 1 to 4. X moves further left at each step (-22, -65, -105,
     * -140) while Y and A grow (Y 0 to 47, A 5 to 28).
     */
    protected static final int EV_H1_Y = 0;
    protected static final int EV_H1_A = 5;

    protected static final int EV_H2_X = -65;
    protected static final int EV_H2_Y = 10;
    protected static final int EV_H2_A = 15;

    protected static final int EV_H3_X = -105;
    protected static final int EV_H3_Y = 27;
    protected static final int EV_H3_A = 20;

    protected static final int EV_H4_X = -140;
    protected static final int EV_H4_Y = 47;
    protected static final int EV_H4_A = 28;

    //OTHER HAND
    protected static final int OD_H1_X = 0;
    /**
     * The first step of this set is all zero, unlike EV_H1, so the first entry keeps its base
     * position.
     */
    protected static final int OD_H1_Y = 0;
    protected static final int OD_H1_A = 0;

    protected static final int OD_H2_X = -45;
    protected static final int OD_H2_Y = 4;
    protected static final int OD_H2_A = 8;

    protected static final int OD_H3_X = -90;
    protected static final int OD_H3_Y = 15;
    protected static final int OD_H3_A = 15;

    protected static final int OD_H4_X = -130;
    /**
     * 12.1 * 2.5 = 30.25, which the int cast truncates to 30.
     */
    protected static final int OD_H4_Y = (int)(12.1f*2.5f);
    protected static final int OD_H4_A = 20;

    protected static final int OFFSET_TMP = -5;

    //AUTO DRAW FLIP
    protected static final int AUTO_OYA_SEL_INIT_WAIT = 30;
    /**
     * Derived values: 30 + 200 = 230, and the _END value is 230 + 30 = 260. Changing
     * AUTO_OYA_SEL_INIT_WAIT shifts both.
     */
    protected static final int AUTO_OYA_SEL_SET_RECT_FUDA = AUTO_OYA_SEL_INIT_WAIT+200;
    protected static final int AUTO_OYA_SEL_SET_RECT_FUDA_END = AUTO_OYA_SEL_SET_RECT_FUDA+30;
    protected static final int AUTO_OYA_SEL_WAIT_FLIP = 100;
    protected static final int AUTO_OYA_SEL_WAIT_WATCH_FUDA = 200;

    protected static final float OBTAIN_SCALE = 0.6f;

    //reach trans
    public static final int REACH_KOU_COUNT = 0;
    public static final int REACH_TANE_COUNT = 1;
    public static final int REACH_TAN_COUNT = 2;
    public static final int REACH_KASU_COUNT = 3;
    public static final int REACH_AME_COUNT = 4;
    public static final int REACH_HAI_COUNT = 5;
    public static final int REACH_HANA_COUNT = 6;
    public static final int REACH_TSUKI_COUNT = 7;
    public static final int REACH_INOSHIKA_COUNT = 8;
    public static final int REACH_AKA_COUNT = 9;
    public static final int REACH_AO_COUNT = 10;
    /**
     * This is a count, not an index. The REACH_* categories use 0 to 10, so adding a category
     * means giving it index 11 and raising this to 12.
     */
    public static final int REACH_COUNT_MAX = 11;
    protected static final int RESULT_YAKU_BEGIN_X = 213;
    protected static final int RESULT_YAKU_BEGIN_Y = 340;
    protected static final int RESULT_YAKU_MARGIN_H = 140;
    protected static final int RESULT_OP_PT_X = 270;
    protected static final int RESULT_PL_PT_X = -80;
    /**
     * 950 * 0.5 - 225 = 250.
     */
    protected static final int RESULT_NAME_BASE_Y = (int)(950*0.5f-225);
    protected static final int RESULT_NOW_BASE_Y = 290;
    /**
     * 1040 * 0.5 - 200 = 320.
     */
    protected static final int RESULT_NOW_PT_Y = (int)(1040*0.5f-200);
    /**
     * 1300 * 0.5 - 270 = 380. The constant name is spelled REUSLT and must be used exactly as
     * written.
     */
    protected static final int REUSLT_SUM_PT_Y = (int)(1300*0.5f-270);
    protected static final int RESULT_SUM_BASE_Y = 350;
    protected static final float RESULT_MH_TEXT_SCALE = 0.75f;
    /**
     * Six widths, falling from 120 to 72. Any index past 5 throws.
     */
    protected static final int[] MH_POS_WIDTH = {120,110,100,90,80,72};
    protected static final float RESULT_MH_SCALE = 0.25f;
    protected int RESULT_MH_WIDTH;
    protected static final int RESULT_YAKU_TITLE_Y = -45;
    protected static final int RESULT_YAKU_FUDA_Y = 5;
    protected static final int RESULT_YAKU_POINT_Y = 48;
    protected static final int RESULT_YAKU_BAIDUKE_MARGIN = 30;

    protected static final int RESULT_POINT_OFFSET_Y = 135;
    protected static final int TEX_RESULT_NOW_MONTH = 1;
    protected static final int TEX_RESULT_SUM = 2;
    protected static final int TEX_RESULT_DOUBLE = 3;

    //TEXTURE IMAGE
    protected static final int TEX_GAME_WORD_TEN = 2;
    protected static final int TEX_GAME_WORD_MINUS = 4;

    //send flag
    protected static final int SEND_NONE = 0;
    protected static final int SEND_OK = 1;
    //recv flag
    protected static final int RECV_NONE = 0;
    protected static final int RECV_OK = 1;
    protected static final int SEND_RESULT_INIT = 0;
    protected static final int SEND_RESULT_CONNECT = 10;
    protected static final int SEND_RESULT_OK = 20;
    protected static final int SEND_RESULT_ERROR = 30;
    protected static final int SEND_RESULT_CANCEL = 40;

    //item state
    public static final int ITEM_STATE_NONE = 0;
    public static final int ITEM_STATE_CONNECT_START = 1;
    public static final int ITEM_STATE_CONNECT = 2;
    public static final int ITEM_STATE_FINISH = 3;
    public static final int ITEM_STATE_ERROR = 4;

    protected static final int ITEM_USE_STATE_NONE = 0;
    protected static final int ITEM_USE_STATE_CHECK = 1;


    protected static final int ONLINE_SENDOYA = 100;
    protected static final int ONLINE_RECVOYA = 101;
    protected static final int ONLINE_YAMAFUDA_INIT = 200;
    protected static final int ONLINE_YAMAFUDA_SEND = 201;
    protected static final int ONLINE_YAMAFUDA_RECV = 202;
    protected static final int ONLINE_YAMADUMMY_SEND = 203;
    protected static final int ONLINE_YAMADUMMY_RECV = 204;
    protected static final int ONLINE_RNDFINISH_SEND = 300;

    protected static final int ONLINE_CHANGETURN_SEND = 400;
    protected static final int ONLINE_CHANGETURN_RECV = 401;

    /**
     * Static, so one timer array is shared by every GameScene instance and outlives any single
     * scene. Slots hold null until they are filled. They are addressed by the TIMER_* indices, so
     * each index must stay below MAX_TIMER (9).
     */
    protected static Timer[] m_timer = new Timer[MAX_TIMER];

    //online
    protected static final int ONLINE_NONE = -1;

    /**
     * Static, like m_nCpuDifficulty below. Its value carries over from one scene instance to the
     * next instead of resetting with each scene.
     */
    protected static int mItemUseState = ITEM_USE_STATE_NONE;
    protected int m_nState;
    protected int m_nNextState;
    protected int m_nDelay;
    protected int m_nGameState;
    protected int m_nLocalState;
    protected int m_nGameMode;
    protected int m_nGameRound;
    protected int m_nGameEnd;
    protected int m_nGameMaxRound;
    protected int m_nRoundContinue;
    protected SpineObject mRoundEndWinEffect;
    protected SpineObject mRoundEndLoseEffect;
    protected SpineObject mRoundEndDrawEffect;
    protected SpineObject mCurrentRoundEndEffect;
    //online user data
    protected int m_nSessionID;
    protected int m_nOnlineScene;

    //result
    protected int m_nNextOyaPlayer;
    protected int m_nOyaPlayer;//0:player 1:opponent
    protected int m_nNowPlayer;//0:player 1:opponent
    protected int m_nPreservedNextState;
    protected boolean m_bUsePreserve;

    /**
     * Both buffers are fixed at 50 ints. An index of 50 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int[] m_nSendData = new int[50];
    protected int[] m_nRecvData = new int[50];
    protected int m_nSendFlag;
    protected int m_nRecvFlag;
    protected int m_nMessageID = -1;
    protected int[] m_nMsgID = new int[2];
    protected int m_nWaitCount;
    protected int m_nTurnCount;
    /**
     * Five slots, indexed by USER_HAND_POS through USER_MESSAGE_ID (0 to 4). A new USER_* index
     * needs a larger array.
     */
    protected int[] m_nUserData = new int[5];

    protected int mZoomWaitCount;

    //game
    protected static int m_nCpuDifficulty;
    protected int m_nCpuMode;
    protected int m_nYamaAppear;
    protected int m_nSelectFlag;
    protected int[] m_nFieldFuda = new int[16];
    protected int m_nHandIndex;//selected index
    protected int m_nHandFuda;//select fuda
    protected int m_nFieldMatchIndex;
    protected int m_nTargetFLD;
    protected boolean m_bHikoFlag;
    protected boolean m_bMadeHandFlag;
    protected int m_nSecondSelFLD;
    protected int m_nFirstSelFLD;
    protected boolean m_bFieldSelectFlag;
    protected int m_nFieldViewState;
    protected int m_nNagareFlag;
    protected int m_nMyTurnVib;
    protected int m_nFadeCount;
    protected int[] m_nOyaSelFuda = new int[48];
    protected int[] m_nOyaFuda = new int[2];
    protected int[] m_nOyaOpen = new int[2];
    protected int[] m_nDrawMoveCount = new int[3];//P P F
    protected int m_nDrawMoveFinish;
    protected int m_nDrawMoveWait;
    protected int[] m_nMoveTargetPos = new int[2];
    protected static final int WAIT_KOIKOI_ON_HAND_NONE
            = 30;
    protected int[] m_nFieldSelIndex = new int[2];
    protected Fuda[] m_Fuda;
    protected Player[] m_Player;
    protected Array<Integer> m_YamaFuda;
    protected int[][] m_nReachCount;
    protected int[][] m_nReachFlag;
    protected int[] m_nHikoFuda;
    protected int m_nTeyakuPlayer;
    protected int[] m_nCPUMatchCount;
    protected int[][] m_nCPUMatchIndex;
    protected int[][] m_nCPUFudaWeight;
    protected Array<Integer> m_MadeHandFuda;
    protected Array<Integer> m_debugMadeHandFuda;
    protected int m_nDebugMadeHand;
    protected Array<UIButton> mDebugButtons;
    protected int m_nAgariPlayer;
    protected ResultType mCurrentResultType = ResultType.RESULT_NONE;

    //result
    protected int m_nResult;
    protected int m_nResultScore;
    protected int m_nResultMadeHandNo;
    protected int m_nResFadeCount;
    protected float m_fResultScale;
    //retire
    protected int m_nRetire;

    public static final int YAKU_NONE = 0;
    public static final int YAKU_REACH = 1;
    public static final int YAKU_COMP = 2;

    protected boolean m_bCPUExistMatch;
    protected int m_nNextGameState;
    protected boolean m_bSelectOya;
    protected boolean[] m_bObtainZoomFlag = new boolean[2];
    protected int m_nObtainZoomNo;

    protected boolean mDebugMode;
    protected int m_nNextScene;
    //textureFile
    protected TextureRegion imgBgTexture;
    protected TextureRegion imgFieldViewTexture;
    protected TextureRegion imgFieldViewPressedTexture;
    protected TextureRegion imgKoikoiTexture;
    protected TextureRegion imgKoikoiPressedTexture;
    protected TextureRegion imgShoubuTexture;
    protected TextureRegion imgShoubuPressedTexture;
    protected TextureRegion imgFudaRectTexture;
    protected TextureRegion imgFudaRevTexture;
    protected TextureRegion imgMHBGTexture;
    protected TextureRegion imgResultScrollBgTexture;

    //number texture
    protected Array<TextureAtlas.AtlasRegion> imgGameNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgCompNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgReachNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgRoundNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWhiteWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWhiteNumTexture;

    //result
    protected Array<TextureAtlas.AtlasRegion> imgResultWhiteWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultBlackWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultYakuTexture;
    protected Array<TextureAtlas.AtlasRegion> imgYakuCompTexture;
    protected Array<TextureAtlas.AtlasRegion> imgYakuReachTexture;
    protected TextureRegion imgReachNumPointTexture;
    protected TextureRegion imgCompNumPointTexture;

    protected Avatar[] mAvatars;
    protected static final int GAMERESULT_STATE_INIT = 0;
    protected static final int GAMERESULT_STATE_ZOOMOUT = 1;
    protected static final int GAMERESULT_STATE_BACKBOUND = 2;
    protected static final int GAMERESULT_STATE_WAIT = 3;
    protected static final int GAMERESULT_STATE_WAIT_CONNECTION = 4;
    protected static final int GAMERESULT_STATE_WAIT_TOUCH = 10;
    protected static final int GAMERESULT_STATE_SHOW_RESULT = 20;
    protected static final int GAMERESULT_STATE_SHOW_AVATAR_EDIT = 30;
    protected static final int GAMERESULT_STATE_FADEOUT = 100;

    protected Array<Integer> mTransparentYamaFudaIds;

    protected YakuEffect mYakuEffect;
    protected YakuAlignEffect mYakuAlignEffect;
    protected SpineObject mShobuKoikoiTrans;
    protected SpineObject mCurrentResultTrans;
    protected SpineObject mResultWinTrans;
    protected SpineObject mResultLoseTrans;
    protected SpineObject mResultDrawTrans;
    protected SpineObject mResultNextTrans;
    protected SpineObject mCurrentResultLoopTrans;

    protected SpineObject mResultWinLoopTrans;
    protected SpineObject mResultLoseLoopTrans;
    protected SpineObject mResultDrawLoopTrans;
    protected SpineObject mCurrentResultBackTrans;
    protected SpineObject mResultWinBackTrans;
    protected SpineObject mResultLoseBackTrans;
    protected SpineObject mResultDrawBackTrans;

    protected ShougekihaEffect mShougekihaEffect;
    protected boolean mResultBackScrollBgShow;
    protected int mResultBackScrollPosX;
    protected RoundResult mCurrentResult;
    protected int mResultNextTransPlayTimer;
    protected float mBlackFadeAlpha;
    protected int mBlackFadeFrame;
    protected float mKoikoiBlackFadeAlpha;

    protected enum RoundResult{
        NONE,
        WIN,
        LOSE,
        DRAW
    }
    /**
     * mCurrentResultType starts as RESULT_NONE until a round or game result is set.
     */
    protected enum ResultType{
        RESULT_NONE,RESULT_ROUND,RESULT_GAME
    }
}
