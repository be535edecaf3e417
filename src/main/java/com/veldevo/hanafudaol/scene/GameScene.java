/*
 * Runs one hanafuda koi-koi match between the local player (index 0) and an opponent (index 1) as
 * a state machine that advances once per frame. Subclasses fill in the mode-specific steps through
 * the abstract methods: online exchange, the opponent's choices, turn saving and result sending.
 * update() drives m_nState through fade-in, play (100), result (200/201) and exit (900/1000). In
 * state 100, gameMain dispatches on m_nGameState through oya choice, dealing, teyaku check, hand
 * play, pile draw, capture, yaku check, koikoi/shobu choice and round end, with m_nLocalState as
 * the sub-step. Transitions requested through nextState/nextGameState take effect at the start of
 * the next frame and reset m_nLocalState to 0, while preserveNextGameState/usePreserved let a
 * detour such as the yaku zoom return to a saved state. The 48 cards live in m_Fuda, and the
 * field, hands, pile and captured piles hold only their indices, with month taken as id/4.
 */
package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.TouchState;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.effect.ShougekihaEffect;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.CpuDifficulty;
import com.veldevo.hanafudaol.game.DebugMakeHand;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.game.YakuCheck;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.DialogListener;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

/**
 * ゲーム本編のシーンクラス
 * @see BaseScene
 */
public abstract class GameScene extends BaseScene {
    private static final String TAG = "GameScene";

    //scene state
    protected static final int STATE_INIT = 0;
    /**
     * Values of m_nState. The dispatch in update(), the touch handlers and the draw code compare
     * m_nState against the same numbers written as literals (1, 10, 20, 100, 200, 201, 900, 1000),
     * so a value changed here must also be changed at those literals.
     */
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
    /**
     * CONTINUE_GAMESTATE has the same value (41) as GAME_SELECT_HAND, the hand-selection state.
     */
    public static final int CONTINUE_GAMELOCALSTATE = 1;
    public static final int CONTINUE_GAMESTATE = 41;
    public static final int CONTINUE_STATE = 100;

    //table
    protected int FIELD_FUDA_BASE_X;
    /**
     * The layout fields below are assigned in initPos(). Most are offsets from the view center
     * that are turned into screen positions with getX/getY or viewCenterX/viewCenterY at draw
     * time.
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
    /**
     * Opponent hand cards are dealt to a target scale of 0.8 in gameDrawMove, and initPos divides
     * HAND_FUDA_OFFSET_Y by the same 0.8 as a literal when it places the opponent row.
     */
    protected static final float OP_HAND_SCALE = 0.8f;
    /**
     * initHandOffset grows offsets by 0.15 per missing card using the literal 0.15f, the same
     * value as this constant.
     */
    protected static final float HAND_OFFSET_RATIO = 0.15f;
    protected int HAND_FUDA_X;
    /**
     * Row y offset per player: [0] is the player's row below center, [1] the opponent's row above
     * it.
     */
    protected int[] HAND_FUDA_Y;
    protected int HAND_FUDA_PY;
    protected int HAND_FUDA_OY;
    protected int HAND_FUDA_OFFSET_Y;
    /**
     * Fan layout indexed [player][cardCount-1][slot] = {x offset, y offset, rotation}.
     * initHandOffset builds it, and the dealing, drag-release and replay code read row num-1 for a
     * hand of num cards.
     */
    protected int[][][][] HAND_OFFSET;
    //FIELD
    protected static final float FLD_FUDA_SCALE = 0.75f;
    /**
     * Field cards are drawn at 0.75 scale, so these sizes are the 96x157 card scaled by 0.75: 72 x
     * 117.
     */
    protected int FLD_FUDA_WIDTH;
    protected int FLD_FUDA_HEIGHT;
    //OBTAIN
    protected int OBTAIN_FUDA_WIDTH;
    /**
     * Captured cards use 0.6 scale, giving 57 x 94 after int truncation.
     */
    protected int OBTAIN_FUDA_HEIGHT;
    protected int OBTAIN_WIDTH;
    /**
     * Captured-pile origins indexed [player][card type 0..3][x,y], added to the view center.
     * setObtainPos, checkObtainTouch and drawObtainFudaPoint all read it.
     */
    protected int[][][] OBTAIN_FUDA_POS;
    //KOIKOI
    protected int KOIKOI_OFFSET_X;
    /**
     * The koikoi button sits at center - KOIKOI_OFFSET_X and the shobu button at center +
     * KOIKOI_OFFSET_X, both at KOIKOI_OFFSET_Y. The field-view button uses the KOIKOI_SEL offsets,
     * so draw and hit-test code must agree on these four values.
     */
    protected int KOIKOI_OFFSET_Y;
    protected int KOIKOI_SEL_OFFSET_X;
    protected int KOIKOI_SEL_OFFSET_Y;
    //OYA SELECT
    protected static final float OYA_SEL_SCALE = 0.8f;

    //timer
    protected static final int MAX_TIMER = 9;
    /**
     * Slots of the shared m_timer array. Slot 0 is started for 90 s and slot 1 for 11 s when the
     * player's turn begins. Slot 1 is also the 7 s field-choice, 5 s koikoi and 5 s result-display
     * timer, and slot 4 is started in setOyaFudaProc and for opponent messages.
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
    /**
     * Values of m_nGameState. gameMain dispatches on them as literal case labels, and touch, draw
     * and state-check code compare against the same literals.
     */
    protected static final int GAME_ROUND_INIT = 10;
    protected static final int GAME_ROUND_WAIT = 11;
    //OYA SELECT
    protected static final int GAME_OYA_SEL_INIT = 20;
    /**
     * States 20-24 and 26 form the oya choice. isOyaSelectScene lists 21-24 and 26, leaving out
     * the automatic choice state 25.
     */
    protected static final int GAME_OYA_SEL_MOVE = 21;
    protected static final int GAME_OYA_SEL_WAIT = 22;
    protected static final int GAME_OYA_SEL_OPEN = 23;
    protected static final int GAME_OYA_SEL_CPU = 24;
    protected static final int GAME_OYA_AUTO_SEL = 25;
    protected static final int GAME_OYA_AUTO_OPEN = 26;
    //DRAW
    protected static final int GAME_DRAW_INIT = 30;
    /**
     * States 30-34 shuffle and deal the round, animate the deal and then check for teyaku before
     * play starts at 40.
     */
    protected static final int GAME_DRAW_RECV = 31;
    protected static final int GAME_DRAW_WAIT = 32;
    protected static final int GAME_DRAW_MOVE = 33;
    protected static final int GAME_CHECK_TEYAKU = 34;
    //PLAY
    protected static final int GAME_SELECT_INIT = 40;
    /**
     * State 41 waits for the hand card. 42 waits for a choice between two same-month field cards
     * for the played card, and 61 is the same choice for the card drawn from the pile.
     */
    protected static final int GAME_SELECT_HAND = 41;
    protected static final int GAME_SELECT_FLD = 42;
    /**
     * States 200-202 are the koikoi/shobu choice: fade the overlay in, wait for the choice, then
     * play the overlay back out.
     */
    protected static final int GAME_RND_END_SELECT_FADE = 200;
    protected static final int GAME_RND_END_SELECT = 201;
    protected static final int GAME_RND_END_SELECT_FADE_OUT = 202;
    //MOVE
    protected static final int GAME_MOVE_WAIT = 50;
    /**
     * 50 animates the played card's lift, 51 waits until it lands, and 52 lets neighbors settle
     * and then draws from the pile.
     */
    protected static final int GAME_MOVE = 51;
    protected static final int GAME_MOVE_END = 52;
    //DRAW
    protected static final int GAME_YAMA_RUNUP = 60;
    /**
     * 60 flips the drawn card, 62 waits for it to land and 63 settles, captures and decides the
     * next state. 61 (a choice between two field cards) is shared with state 42.
     */
    protected static final int GAME_YAMA_SELECT = 61;
    protected static final int GAME_YAMA_MOVE = 62;
    protected static final int GAME_YAMA_END = 63;
    //GET
    protected static final int GAME_FUDA_GET = 70;
    /**
     * Only 71 is dispatched by gameMain; it waits for captured cards to reach their piles before
     * the yaku check at 80.
     */
    protected static final int GAME_GET_MOVE = 71;
    //YAKU
    protected static final int GAME_YAKU_CHECK = 80;
    /**
     * 80 checks for a newly completed yaku and 81 waits for its effect. The two states alternate
     * until no further yaku is found.
     */
    protected static final int GAME_YAKU_SHOW = 81;
    //ADJUST
    protected static final int GAME_FLD_ADJUST_INIT = 90;
    /**
     * 90 starts moving field cards back to their slot positions after a turn and 91 waits for
     * them, then changes turn at 101.
     */
    protected static final int GAME_FLD_ADJUST_MOVE = 91;
    //CHANGE TURN
    protected static final int GAME_TURN_END = 100;
    /**
     * 100 decides whether a yaku was made this turn, and 101 passes the turn after the online send
     * when needed.
     */
    protected static final int GAME_TURN_CHANGE = 101;
    //ONLINE RECONNECT
    protected static final int GAME_ONLINE_RECONNECT = 400;
    /**
     * The reconnect states dispatch to gameOnlineReconnect and gameOnlineReconnectError, which do
     * nothing here.
     */
    protected static final int GAME_ONLINE_RECONNECT_ERROR = 410;
    //DRAW TRANS MODE
    protected static final int DRAW_ST_SPREAD_INIT = 50;
    /**
     * DRAW_ST_SPREAD_INIT/MOVE (50/51) are values of m_nLocalState inside gameDrawMove, a separate
     * numbering from the game states 50/51.
     */
    protected static final int DRAW_ST_SPREAD_MOVE = 51;
    /**
     * While m_nGameState is 500, gameMain calls usePreserved every frame, so the preserved state
     * takes over on the next frame.
     */
    protected static final int GAME_DEBUG_PAUSE = 500;
    /**
     * 210 shows the final-result animation, 211 runs the round result panel and 212 plays the
     * result transition back before returning to round init.
     */
    protected static final int GAME_ROUND_END = 211;
    protected static final int GAME_ROUND_NEXT = 220;
    protected static final int GAME_ROUND_END_FADE_IN = 210;
    protected static final int GAME_ROUND_END_FADE_OUT = 212;

    //YAKU ZOOM
    protected static final int GAME_YAKU_ZOOM_SETUP = 300;
    /**
     * 300-302 are the yaku zoom detour entered through preserveNextGameState from the card-landing
     * states. The state they return to is kept in m_nPreservedNextState.
     */
    protected static final int GAME_YAKU_ZOOM = 301;
    protected static final int GAME_YAKU_UNZOOM = 302;
    /**
     * Values of m_nResult set by setResult: 0 when the player's total is higher, 1 when lower, 2
     * when equal.
     */
    protected static final int GAME_DRAW = 2;
    protected static final int GAME_WIN = 0;
    protected static final int GAME_LOSE = 1;
    //DRAW_STATE
    protected static final int DRAW_ST_SET = 0;
    /**
     * Sub-steps of gameDrawMove: 1-2 deal to the player, 10-11 to the opponent, 20-21 to the
     * field, 30 sort and find the hiko group, 40 flip the player's hand, 50-51 fan the hands out.
     */
    protected static final int DRAW_ST_PL_INIT = 1;
    protected static final int DRAW_ST_PL_MOVE = 2;
    protected static final int DRAW_ST_OP_INIT = 10;
    protected static final int DRAW_ST_OP_MOVE = 11;
    protected static final int DRAW_ST_FLD_INIT = 20;
    protected static final int DRAW_ST_FLD_MOVE = 21;
    protected static final int DRAW_ST_PL_OPEN = 40;
    protected static final int DRAW_ST_MOVE_END = 30;

    //USER DATA
    protected static final int USER_HAND_POS = 0;
    /**
     * Indices into m_nUserData, the record of one turn that gameTurnChange copies to
     * m_nSendData[0..4]: hand slot, field slot chosen for the hand card, field slot chosen for the
     * drawn card, koikoi flag, message id.
     */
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
     * Indexes 0 to 2 are for targets in field slots 0 to 2; index 3 is for every other slot.
     */
    protected static final float[] HIKO_WIND_ROTATE = {
            0.6f*2,0.3f*2,0.3f*2,0.0f
    };
    //field view
    protected static final int FIELD_VIEW_NONE = 0;
    /**
     * Values of m_nFieldViewState during the koikoi/shobu choice. 1 means the field-view button is
     * held. 2 means the overlay is playing backwards to reveal the field, 3 means the field is
     * shown, and 4 means the overlay is playing forward again until gameRoundEndSelect returns it
     * to 0.
     */
    protected static final int FIELD_VIEW_TOUCH_ON = 1;
    protected static final int FIELD_VIEW_ON_FADEIN = 2;
    protected static final int FIELD_VIEW_ON = 3;
    protected static final int FIELD_VIEW_ON_FADEOUT = 4;

    //EV TWEEN
    protected static final int EV_H1_X = -22;
    /**
     * The EV_H* triples equal the left half of the eight-card player row in HAND_OFFSET before
     * scaling: {-22,0,5}, {-65,10,15}, {-105,27,20}, {-140,47,28}.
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
     * The OD_H* triples equal the left half of the seven-card player row in HAND_OFFSET: {0,0,0},
     * {-45,4,8}, {-90,15,15}, {-130,30,20}.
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
     * (int)(12.1f*2.5f) = (int)30.25 = 30, the y of the outermost slot in the seven-card row.
     */
    protected static final int OD_H4_Y = (int)(12.1f*2.5f);
    protected static final int OD_H4_A = 20;

    protected static final int OFFSET_TMP = -5;

    //AUTO DRAW FLIP
    protected static final int AUTO_OYA_SEL_INIT_WAIT = 30;
    /**
     * 30 + 200 = 230 and 230 + 30 = 260 are the wait-count marks in gameOyaAutoOpen where the oya
     * card gets its highlight and where onAutoOyaSelectMoveEnd fires.
     */
    protected static final int AUTO_OYA_SEL_SET_RECT_FUDA = AUTO_OYA_SEL_INIT_WAIT+200;
    protected static final int AUTO_OYA_SEL_SET_RECT_FUDA_END = AUTO_OYA_SEL_SET_RECT_FUDA+30;
    /**
     * 100 and 200 match the wait-count values in gameOyaAutoOpen that mark "flip to face up" and
     * "face up, holding".
     */
    protected static final int AUTO_OYA_SEL_WAIT_FLIP = 100;
    protected static final int AUTO_OYA_SEL_WAIT_WATCH_FUDA = 200;

    /**
     * Same 0.6 as the literal target scale setObtainPos gives captured cards.
     */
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
     * Column count of m_nReachCount: each player has 11 reach counters, indexed by the REACH_*
     * values above.
     */
    public static final int REACH_COUNT_MAX = 11;
    /**
     * The result panel code uses these numbers as literals: panels start at center - 213 / center
     * - 340 and step 213 across and 140 down.
     */
    protected static final int RESULT_YAKU_BEGIN_X = 213;
    protected static final int RESULT_YAKU_BEGIN_Y = 340;
    protected static final int RESULT_YAKU_MARGIN_H = 140;
    protected static final int RESULT_OP_PT_X = 270;
    protected static final int RESULT_PL_PT_X = -80;
    /**
     * 950 * 0.5 - 225 = 250, the offset from the result base y at which drawResultPoint writes the
     * names.
     */
    protected static final int RESULT_NAME_BASE_Y = (int)(950*0.5f-225);
    protected static final int RESULT_NOW_BASE_Y = 290;
    /**
     * 1040 * 0.5 - 200 = 320, the offset of this round's score line in drawResultPoint.
     */
    protected static final int RESULT_NOW_PT_Y = (int)(1040*0.5f-200);
    /**
     * 1300 * 0.5 - 270 = 380.
     */
    protected static final int RESULT_SUM_PT_Y = (int)(1300*0.5f-270);
    /**
     * 290 and 350 are the offsets of the two label rows drawResultPoint draws above the 320 and
     * 380 number rows.
     */
    protected static final int RESULT_SUM_BASE_Y = 350;
    protected static final float RESULT_MH_TEXT_SCALE = 0.75f;
    /**
     * Card spacing for a result panel showing 2 to 6 cards. drawResultFudaList reads entry count-2
     * and scales it by 0.25, so a panel passed to it needs at least two cards when fewer than
     * seven are shown.
     */
    protected static final int[] MH_POS_WIDTH = {120,110,100,90,80,72};
    protected static final float RESULT_MH_SCALE = 0.25f;
    /**
     * Total width shared by seven or more cards in a result panel (140 / count each).
     */
    protected int RESULT_MH_WIDTH;
    protected static final int RESULT_YAKU_TITLE_Y = -45;
    protected static final int RESULT_YAKU_FUDA_Y = 5;
    protected static final int RESULT_YAKU_POINT_Y = 48;
    protected static final int RESULT_YAKU_BAIDUKE_MARGIN = 30;

    protected static final int RESULT_POINT_OFFSET_Y = 135;
    /**
     * Index 2 of imgGameWordTexture is drawn after every score. Index 4 is the sign drawResultNum
     * puts before negative numbers, also passed to drawScaleNumber and Fuda.setWeightPointRegion.
     */
    protected static final int TEX_RESULT_NOW_MONTH = 1;
    protected static final int TEX_RESULT_SUM = 2;
    protected static final int TEX_RESULT_DOUBLE = 3;

    //TEXTURE IMAGE
    protected static final int TEX_GAME_WORD_TEN = 2;
    protected static final int TEX_GAME_WORD_MINUS = 4;

    //send flag
    protected static final int SEND_NONE = 0;
    /**
     * m_nSendFlag and m_nRecvFlag hold 0 or 1. The turn change and the online oya step wait for
     * one of them to become 1.
     */
    protected static final int SEND_OK = 1;
    //recv flag
    protected static final int RECV_NONE = 0;
    protected static final int RECV_OK = 1;
    /**
     * Progress values for result sending; subclasses use them through sendResult.
     */
    protected static final int SEND_RESULT_INIT = 0;
    protected static final int SEND_RESULT_CONNECT = 10;
    protected static final int SEND_RESULT_OK = 20;
    protected static final int SEND_RESULT_ERROR = 30;
    protected static final int SEND_RESULT_CANCEL = 40;

    //item state
    public static final int ITEM_STATE_NONE = 0;
    /**
     * checkItemUse compares the result of itemUseCheckConnect with 3 and 4, the values of
     * ITEM_STATE_FINISH and ITEM_STATE_ERROR.
     */
    public static final int ITEM_STATE_CONNECT_START = 1;
    public static final int ITEM_STATE_CONNECT = 2;
    public static final int ITEM_STATE_FINISH = 3;
    public static final int ITEM_STATE_ERROR = 4;

    /**
     * Values of mItemUseState: useItemInit sets 1 and checkItemUse sets it back to 0 once the
     * platform reports an end.
     */
    protected static final int ITEM_USE_STATE_NONE = 0;
    protected static final int ITEM_USE_STATE_CHECK = 1;


    /**
     * Values given to m_nOnlineScene by initRoundDataSend/Recv and gameTurnChange for the
     * subclass's onlineProcess to act on.
     */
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
     * each index must stay below MAX_TIMER (9). Index 1, the selection and result-display timer,
     * is paused for item use and stopped when a card is played; it must exist before game state
     * 10.
     */
    protected static Timer[] m_timer = new Timer[MAX_TIMER];

    //online
    protected static final int ONLINE_NONE = -1;

    /**
     * Static like m_timer, so an item use begun by the static useItemInit is polled by whichever
     * scene instance is updating.
     */
    protected static int mItemUseState = ITEM_USE_STATE_NONE;
    /**
     * Scene phase, requested through nextState and applied by checkState at the start of the next
     * update.
     */
    protected int m_nState;
    protected int m_nNextState;
    protected int m_nDelay;
    /**
     * Play phase inside state 100. Changes go through m_nNextGameState and are applied by
     * checkNextGameState at the start of gameMain.
     */
    protected int m_nGameState;
    /**
     * Sub-step of the current state. checkState and checkNextGameState reset it to 0 whenever the
     * state changes, so every handler starts at 0.
     */
    protected int m_nLocalState;
    /**
     * 1 is online (isOnlineBattle), 0 and 2 are offline (isOfflineBattle); mode 0 with cpu mode 0
     * is practice mode.
     */
    protected int m_nGameMode;
    /**
     * Zero-based round counter. gameRoundEnd increments it after scoring and drawMonth shows it
     * plus one.
     */
    protected int m_nGameRound;
    protected int m_nGameEnd;
    /**
     * -1 means no round limit, so checkGameEnd never ends the game on round count.
     */
    protected int m_nGameMaxRound;
    /**
     * Choice after a yaku: 0 keeps playing (koikoi), 1 ends the round (shobu), -1 not chosen yet.
     */
    protected int m_nRoundContinue;
    protected SpineObject mRoundEndWinEffect;
    protected SpineObject mRoundEndLoseEffect;
    protected SpineObject mRoundEndDrawEffect;
    /**
     * Points to one of the three round-end effects, picked by setRoundFadeInAnimation and drawn by
     * drawResultTrans.
     */
    protected SpineObject mCurrentRoundEndEffect;
    //online user data
    protected int m_nSessionID;
    protected int m_nOnlineScene;

    //result
    protected int m_nNextOyaPlayer;
    protected int m_nOyaPlayer;//0:player 1:opponent
    protected int m_nNowPlayer;//0:player 1:opponent
    /**
     * State to resume after a detour. checkNextGameState switches to it only once usePreserved has
     * set m_bUsePreserve and no other change is pending.
     */
    protected int m_nPreservedNextState;
    protected boolean m_bUsePreserve;

    /**
     * Online buffers: the pile exchange fills entries 0..48 and the turn change entries 0..4.
     */
    protected int[] m_nSendData = new int[50];
    protected int[] m_nRecvData = new int[50];
    protected int m_nSendFlag;
    protected int m_nRecvFlag;
    /**
     * Message to send with the next turn change, -1 for none; gameTurnChange consumes and clears
     * it.
     */
    protected int m_nMessageID = -1;
    /**
     * Last message id per player; gameHandMoveEnd fills [1] from the opponent's turn data.
     */
    protected int[] m_nMsgID = new int[2];
    protected int m_nWaitCount;
    protected int m_nTurnCount;
    /**
     * Per-turn choice record, indexed by the USER_* constants and filled by setPutFuda,
     * selectPlayerField and selectCpuOpponentHand.
     */
    protected int[] m_nUserData = new int[5];

    /**
     * Frames counted after the align effect finishes; past 18 the zoom is undone.
     */
    protected int mZoomWaitCount;

    //game
    protected static int m_nCpuDifficulty;
    /**
     * Cached from settings at game init; isPracticeMode needs it to be 0.
     */
    protected int m_nCpuMode;
    /**
     * Card drawn from the pile this turn, or -1. gameYamaEnd clears it after the capture.
     */
    protected int m_nYamaAppear;
    /**
     * Which koikoi/shobu button the finger went down on: 0 koikoi, 1 shobu, -1 none. In round-end
     * state 211 it is set to 1 on a press and checked on release.
     */
    protected int m_nSelectFlag;
    /**
     * Card index held in each of the 16 field slots, or a negative value when the slot is empty.
     * The 16 slots hold card indices, and -1 marks an empty slot.
     */
    protected int[] m_nFieldFuda = new int[16];
    protected int m_nHandIndex;//selected index
    protected int m_nHandFuda;//select fuda
    /**
     * Field slot picked when two same-month cards compete, touched by the player or chosen by the
     * CPU; -1 while none is picked.
     */
    protected int m_nFieldMatchIndex;
    /**
     * Slot the moving card is headed for. 16 means the hiko group.
     */
    protected int m_nTargetFLD;
    /**
     * True while the three same-month cards dealt together sit stacked in m_nHikoFuda instead of
     * in field slots.
     */
    protected boolean m_bHikoFlag;
    /**
     * Set when a yaku (or teyaku) is completed. gameTurnEnd reads it to offer koikoi/shobu, and
     * gameYamaEnd clears it before each capture.
     */
    protected boolean m_bMadeHandFlag;
    /**
     * Field slot captured by the drawn card (16 = hiko group, -1 = none). m_nFirstSelFLD is the
     * same for the played hand card.
     */
    protected int m_nSecondSelFLD;
    protected int m_nFirstSelFLD;
    /**
     * Set by checkFieldFudaMatch when exactly two field cards share the card's month, so a choice
     * between the slots in m_nFieldSelIndex is needed.
     */
    protected boolean m_bFieldSelectFlag;
    protected int m_nFieldViewState;
    /**
     * -1 until the round ends through teyaku or shobu (then 0). calcRoundResult scores yaku only
     * when it is not -1.
     */
    protected int m_nNagareFlag;
    protected int m_nMyTurnVib;
    /**
     * Frames of the scene fade-in (state 10) before play starts.
     */
    protected int m_nFadeCount;
    /**
     * The 48 card indices in the shuffled order they are laid out for choosing the oya.
     */
    protected int[] m_nOyaSelFuda = new int[48];
    /**
     * [0] the player's oya card, [1] the opponent's. The lower index takes the oya role, and since
     * month is index/4 the earlier month wins.
     */
    protected int[] m_nOyaFuda = new int[2];
    /**
     * Flip progress per oya card: below 100 the card shrinks, at 100 it grows back face up, and
     * from 200 it counts hold frames. The opponent's counter first counts 0..19 as a delay.
     */
    protected int[] m_nOyaOpen = new int[2];
    protected int[] m_nDrawMoveCount = new int[3];//P P F
    /**
     * Fan-out step 0..4 in gameDrawMove local state 51.
     */
    protected int m_nDrawMoveFinish;
    /**
     * Frame counter used to reveal one card every second frame while dealing and to delay position
     * moves in fudaAdjustMove.
     */
    protected int m_nDrawMoveWait;
    /**
     * Screen position computed by setTargetPos for the next moveInit.
     */
    protected int[] m_nMoveTargetPos = new int[2];
    protected static final int WAIT_KOIKOI_ON_HAND_NONE
            = 30;
    /**
     * The two field slots holding cards of the played card's month when m_bFieldSelectFlag is set.
     */
    protected int[] m_nFieldSelIndex = new int[2];
    /**
     * Player whose dealt hand made a teyaku, -1 if none. When set, calcRoundResult gives that
     * player 6 points and ignores everything else.
     */
    protected int m_nTeyakuPlayer;
    protected int m_nDebugMadeHand;
    /**
     * Player who chose shobu; the other player's yaku count against them in calcRoundResult.
     */
    protected int m_nAgariPlayer;
    protected ResultType mCurrentResultType = ResultType.RESULT_NONE;

    //result
    protected int m_nResult;
    /**
     * Points of the yaku being shown, or the round total from calcResultMadeHand (doubled when a
     * big yaku is present).
     */
    protected int m_nResultScore;
    /**
     * Yaku number 0..11, or 12/13 for the two teyaku; the result name texture is read at this
     * value + 1.
     */
    protected int m_nResultMadeHandNo;
    /**
     * Fade step 0..20 of the round result panel; drawRoundResult turns it into alpha = count / 20.
     */
    protected int m_nResFadeCount;
    /**
     * Scale of the game result banner: 10 shrinking to 0.6, then back up to 1.
     */
    protected float m_fResultScale;
    //retire
    protected int m_nRetire;

    /**
     * m_nReachFlag values: 1 reach and 2 complete, the two values drawObtainFudaPoint draws labels
     * for.
     */
    public static final int YAKU_NONE = 0;
    public static final int YAKU_REACH = 1;
    public static final int YAKU_COMP = 2;

    /**
     * True once any CPU hand card matches the field; changeNonGetWeight only adds its weights when
     * this stays false.
     */
    protected boolean m_bCPUExistMatch;
    protected int m_nNextGameState;
    /**
     * A press landed on an oya card and waits for the release to confirm it.
     */
    protected boolean m_bSelectOya;
    /**
     * Per player: set while captured cards are animating back into their piles. gameMain clears it
     * once every card of that player has stopped.
     */
    protected boolean[] m_bObtainZoomFlag = new boolean[2];
    /**
     * Zoomed captured pile as player*10 + card type, -1 if none. For example, the opponent's
     * type-1 pile is 11.
     */
    protected int m_nObtainZoomNo;

    /**
     * Toggled by the fourth debug button: the CPU hand is drawn face up and weight points are
     * shown.
     */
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
    /**
     * Each number array holds one region per digit, read by digit value (0..9);
     * imgRoundNumTexture's region 10 is drawn after the round number.
     */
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

    /**
     * [0] is the player's avatar and [1] the opponent's, both taken from VolatilePlayerData in
     * loadAvatar.
     */
    protected Avatar[] mAvatars;
    /**
     * Values of m_nLocalState while m_nState is 200. funcGameResult steps 0..4 and 100, and a
     * touch while the value is 10, 20 or 30 moves it to 100 (fade-out).
     */
    protected static final int GAMERESULT_STATE_INIT = 0;
    protected static final int GAMERESULT_STATE_ZOOMOUT = 1;
    protected static final int GAMERESULT_STATE_BACKBOUND = 2;
    protected static final int GAMERESULT_STATE_WAIT = 3;
    protected static final int GAMERESULT_STATE_WAIT_CONNECTION = 4;
    protected static final int GAMERESULT_STATE_WAIT_TOUCH = 10;
    protected static final int GAMERESULT_STATE_SHOW_RESULT = 20;
    protected static final int GAMERESULT_STATE_SHOW_AVATAR_EDIT = 30;
    protected static final int GAMERESULT_STATE_FADEOUT = 100;

    /**
     * Pile card ids revealed through an item. drawYamaFuda shows the top card see-through while it
     * matches the last entry.
     */
    protected Array<Integer> mTransparentYamaFudaIds;

    protected YakuEffect mYakuEffect;
    protected YakuAlignEffect mYakuAlignEffect;
    protected SpineObject mShobuKoikoiTrans;
    /**
     * The mCurrent* fields point to the win, lose or draw variant chosen by
     * setRoundFadeInAnimation; drawResultTrans draws whatever they reference.
     */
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
    /**
     * Horizontal scroll of the result background, one pixel per frame, wrapping at the texture
     * width.
     */
    protected int mResultBackScrollPosX;
    /**
     * Counts down once per drawn frame in drawResultTrans; the next-transition animation starts
     * when it reaches exactly 0 (7 frames after setGameFadeOutAnimation).
     */
    protected int mResultNextTransPlayTimer;
    /**
     * Scene-start fade: alpha starts at 1 and loses 0.05 on each of 20 frames, ending at 0.
     * update() runs no game logic until the frame count goes negative.
     */
    protected float mBlackFadeAlpha;
    protected int mBlackFadeFrame;
    /**
     * Dimming behind the koikoi overlay, raised or lowered by 0.5 / mKoikoiFadeFrame per frame so
     * a full fade covers 0 to 0.5.
     */
    protected float mKoikoiBlackFadeAlpha;

    /**
     * LOSE and DRAW switch drawResultPoint to the white text and number sets.
     */
    protected enum RoundResult{
        NONE,
        WIN,
        LOSE,
        DRAW
    }
    protected enum ResultType{
        RESULT_NONE,RESULT_ROUND,RESULT_GAME
    }

    protected BitmapFont mNameFont;                                // プレイヤー名表示用のフォント
    
    /**
     * Same 20 frames that setForceBlackFade writes as a literal.
     */
    protected final int BLACK_FADE_FRAME = 20;

    /**
     * Frames of the koikoi dimming fade, recomputed from the overlay animation length divided by
     * the frame delta.
     */
    protected int mKoikoiFadeFrame = BLACK_FADE_FRAME;
    protected int mKoikoiBlackFadeInFrame = 0;
    protected int mKoikoiBlackFadeOutFrame = 0;

    // 札・プレイヤー・山札
    protected int[][] m_nReachCount = new int[2][11];
    /**
     * Per player, one entry per yaku 0..11: 0 none, 1 reach, 2 complete. m_nReachCount beside it
     * holds 11 counters per player.
     */
    protected int[][] m_nReachFlag = new int[2][12];
    /**
     * The 48 card objects, created in loadTexture and indexed by card number. All other card lists
     * hold these indices.
     */
    protected Fuda[] m_Fuda = new Fuda[48];
    protected Player[] m_Player = new Player[2];
    /**
     * Draw pile of card indices. pop() and peek() use the last element, so the end of the array is
     * the top of the pile.
     */
    protected Array<Integer> m_YamaFuda = new Array<>();
    /**
     * The three same-month cards of the hiko group, -1 after they are captured.
     */
    protected int[] m_nHikoFuda = new int[3];

    // CPU思考用
    protected int[] m_nCPUMatchCount = new int[8];
    /**
     * CPU work tables per hand slot: number of options (1 or 2), the target field slot of each
     * option (-1 none, 15 for a hiko match) and the weight of each.
     */
    protected int[][] m_nCPUMatchIndex = new int[8][2];
    protected int[][] m_nCPUFudaWeight = new int[8][16];

    /**
     * Card indices of the yaku currently shown. checkMadeHand, checkTeyaku and getMadeHandFuda
     * each clear and refill it.
     */
    protected Array<Integer> m_MadeHandFuda = new Array<>();
    /**
     * Cards built by DebugMakeHand for the debug yaku effect, kept apart from the real made-hand
     * list.
     */
    protected Array<Integer> m_debugMadeHandFuda = new Array<>();
    protected Array<UIButton> mDebugButtons = new Array<>();

    /**
     * The player's row sits right of center and the opponent's left: with centerX 360 and
     * HAND_FUDA_X 90, x is 450 for player 0 and 270 for player 1.
     */
    protected int getHandRelativeX(int player) {
        return player == 0 ? centerX + HAND_FUDA_X : centerX - HAND_FUDA_X;
    }

    protected int getX(int offsetX) {
        return centerX + offsetX;
    }

    protected int getY(int offsetY) {
        return centerY + offsetY;
    }

    /**
     * Result of the round being shown; it selects the text colors and stays NONE until
     * setRoundFadeInAnimation.
     */
    protected RoundResult mCurrentResult = RoundResult.NONE;

    /**
     * Caches the saved CPU difficulty into the static field used by the CPU logic, and hides the
     * how-to-play button until the first hand selection.
     */
    public GameScene() {
        m_nCpuDifficulty = GameContext.get().getGameSaveData().getCpuDifficulty();
        HowToPlayView.get().setShowButton(false);
    }

    /**
     * Sets up the scene in a fixed order: mAvatars and mTransparentYamaFudaIds must exist before
     * initializeGame and roundInit write into or clear them. Resources are loaded, the game is
     * reset, layout values are computed, a saved turn may be restored, and finally the black
     * fade-in is armed.
     */
    @Override
    public void initialize() {
        // ここで読み込み
        GameContext context = GameContext.get();
        // 座標の調整
        centerX = context.viewCenterX();
        centerY = context.viewCenterY();
        
        // アバター
        mAvatars = new Avatar[2];
        
        mTransparentYamaFudaIds = new Array<>();

        createDebugButton();
        loadTexture();
        loadSpine();
        
        // 手札等を初期化する
        initializeGame();
        
        // 座標を調整する
        HowToPlayView playView = HowToPlayView.get();
        playView.resetActor();
        initPos();

        loadTurnData();

        setForceBlackFade();
    }

    /**
     * Loads every region the scene draws and creates the 48 card objects, each with its face
     * region plus the shared back ("fuda00") and match-rectangle regions.
     */
    protected void loadTexture() {
        ResourceManager resMgr = ResourceManager.get();
        GameContext context = GameContext.get();

        context.log("GameScene.show() START ++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // ゲーム画面の背景を生成
        imgBgTexture = getBgRegion();
        imgFudaRevTexture = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, "fuda00");

        imgFudaRectTexture = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, "fuda_rect");

        imgResultScrollBgTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "rsbg01");

        imgShoubuTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "shobu_on");
        imgShoubuPressedTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "shobu_off");

        imgKoikoiTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "koikoi_on");
        imgKoikoiPressedTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "koikoi_off");

        imgFieldViewTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "fieldview_on");
        imgFieldViewPressedTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "fieldview_off");

        imgReachNumPointTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "reach_ten");

        imgCompNumPointTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "comp_ten");

        imgGameNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_num_b");
        imgGameWhiteNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_num_w");
        imgRoundNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "start_num");

        imgGameWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_word_b");
        imgGameWhiteWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_word_w");

        imgResultWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result");
        imgResultBlackWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result_b");
        imgResultWhiteWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result_w");

        imgYakuReachTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "reach");
        imgYakuCompTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "comp");

        imgResultYakuTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result_yaku");

        imgMHBGTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "ef_bg");
        imgReachNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "reach_num");
        imgCompNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "comp_num");

        // Weight points drawn in debug mode use the reach digits and word region 4.
        Fuda.setWeightPointRegion(imgReachNumTexture, imgGameWordTexture.get(4));

        // 花札の準備
        mDebugMode = false;

        // Builds atlas names with a two-digit number: i = 8 gives "fuda09" and i = 9 gives
        // "fuda10".
        for (int i = 0; i < 48; i++) {
            int no = i + 1;
            String strNo = "";
            if (no < 10) {
                strNo = "0";
            }
            strNo = strNo + no;

            String filename = "fuda" + strNo;
            TextureRegion imgFudaTexture = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, filename);
            GameDefine.log("HanafudaOnline", "imgFudaFile = " + filename);
            GameDefine.log("HanafudaOnline", "fudaTexture = " + imgFudaTexture);
            m_Fuda[i] = new Fuda(app, i, imgFudaTexture, imgFudaRevTexture, imgFudaRectTexture);
        }

        // The name font is built from the player's nickname and the opponent avatar's name, the
        // two strings drawResultPoint later writes with it.
        String distinct = context.getGameSettings().nickName + context.getGameSettings().m_Avatar[1].name;
        mNameFont = FontUtil.generateBitmapFont(28, distinct);
        context.log("GameScene.show() END ++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    /**
     * Creates the effects and Spine animations. Result and round-end animations play once (false),
     * the three loop animations repeat (true), and the mCurrent* references start null until a
     * result is chosen.
     */
    protected void loadSpine() {
        mYakuEffect = new YakuEffect();
        mYakuEffect.initialize();
        mYakuAlignEffect = new YakuAlignEffect();
        mYakuAlignEffect.initialize();

        mZoomWaitCount = 0;
        mShougekihaEffect = new ShougekihaEffect();

        SpineManager spineMgr = SpineManager.get();

        mCurrentResultTrans = null;
        mCurrentResultLoopTrans = null;
        mCurrentResultBackTrans = null;
        mCurrentRoundEndEffect = null;

        mShobuKoikoiTrans = spineMgr.createSpineObject(SpineManager.SpineId.SHOBU_KOIKOI_TRANS);
        mShobuKoikoiTrans.setAnimation(0, false);

        mResultWinTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_WIN_TRANS);
        mResultWinTrans.setAnimation(0, false);

        mResultLoseTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_LOSE_TRANS);
        mResultLoseTrans.setAnimation(0, false);

        mResultDrawTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_DRAW_TRANS);
        mResultDrawTrans.setAnimation(0, false);

        mResultNextTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_NEXT_TRANS);
        mResultNextTrans.setAnimation(0, false);
        // Stays hidden until mResultNextTransPlayTimer reaches 0 during the game-result fade-out.
        mResultNextTrans.setVisible(false);  // 最初は非表示にする

        // 後半部分のスクロールに切り替わる部分のアニメーションの準備
        mResultWinLoopTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_WIN_NEXT_TRANS_LOOP);
        mResultWinLoopTrans.setAnimation(0, true);

        mResultWinBackTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_WIN_NEXT_TRANS_LOOP_BACK);
        mResultWinBackTrans.setAnimation(0, false);

        mResultLoseLoopTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_LOSE_NEXT_TRANS_LOOP);
        mResultLoseLoopTrans.setAnimation(0, true);

        mResultLoseBackTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_LOSE_NEXT_TRANS_LOOP_BACK);
        mResultLoseBackTrans.setAnimation(0, false);

        mResultDrawLoopTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_DRAW_NEXT_TRANS_LOOP);
        mResultDrawLoopTrans.setAnimation(0, true);

        mResultDrawBackTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_DRAW_NEXT_TRANS_LOOP_BACK);
        mResultDrawBackTrans.setAnimation(0, false);

        // 各種ラウンド終了時のSpineの出現
        mRoundEndWinEffect = spineMgr.createSpineObject(SpineManager.SpineId.GAME_ROUND_RESULT_WIN);
        mRoundEndWinEffect.setAnimation(0, false);

        mRoundEndLoseEffect = spineMgr.createSpineObject(SpineManager.SpineId.GAME_ROUND_RESULT_LOSE);
        mRoundEndLoseEffect.setAnimation(0, false);

        mRoundEndDrawEffect = spineMgr.createSpineObject(SpineManager.SpineId.GAME_ROUND_RESULT_DRAW);
        mRoundEndDrawEffect.setAnimation(0, false);

        mResultBackScrollBgShow = false;
        mResultBackScrollPosX = 0;
    }

    @Override
    public void pause() {
        GameDefine.log("HanafudaOnline", "GameScene:pause()");
    }

    @Override
    public void resume() {
        GameDefine.log("HanafudaOnline", "GameScene:resume()");
    }

    /**
     * Frees the name font and the debug buttons created in initialize.
     */
    @Override
    public void dispose() {
        GameDefine.log("HanafudaOnline", "GameScene:dispose()");
        mNameFont.dispose();
        for(int i=0; i<mDebugButtons.size; ++i) {
            mDebugButtons.get(i).dispose();
        }
    }

    /**
     * Debug view laying all 48 cards out in rows. With a 720-wide view, 7 fit per row, so card 10
     * is in row 1, column 3, centered at (336, 235.5).
     */
    protected void debugDrawFuda() {
        m_Fuda[0].getRegion();
        float regionWidth = 96;
        float regionHeight = 157;
        GameContext context = GameContext.get();
        int fudaNumInRow = context.viewWidth() / (int) regionWidth;

        int size = m_Fuda.length;
        for (int i = 0; i < size; i++) {
            int row = i / fudaNumInRow; // 縦位置
            int index = i % fudaNumInRow; // 横位置

            m_Fuda[i].debugDraw(index * regionWidth + regionWidth / 2f, row * regionHeight + regionHeight / 2f);
        }
    }


	/**
	 * Computes layout values once per initialize. Example results: field cards 72x117, captured
	 * cards 57x94, and opponent hand y = (int)(-403/0.8 + 78) = (int)(-425.75) = -425. Captured
	 * opponent y is (int)(-390 + 94) = -296 and pile y is -58. Field slots alternate between y
	 * -116 (even) and 0 (odd) in columns from x -88 to 344 in steps of 72, and slots 14 and 15 lie
	 * at the hiko position.
	 */
	protected void initPos() {
		FUDA_WIDTH = 96;
		FUDA_HEIGHT = 157;
		FLD_FUDA_WIDTH = (int) (FUDA_WIDTH * 0.75f);
		FLD_FUDA_HEIGHT = (int) (FUDA_HEIGHT * 0.75f);
		OBTAIN_FUDA_WIDTH = (int) (FUDA_WIDTH * 0.6f);
		OBTAIN_FUDA_HEIGHT = (int) (FUDA_HEIGHT * 0.6f);
		HAND_FUDA_X = 90;
		HAND_FUDA_OFFSET_Y = 403;
		HAND_FUDA_PY = HAND_FUDA_OFFSET_Y;
		HAND_FUDA_OY = (int) (-HAND_FUDA_OFFSET_Y * 1.0f / 0.8f + FUDA_HEIGHT / 2);
		HAND_FUDA_Y = new int[] {HAND_FUDA_PY, HAND_FUDA_OY};
		YAMA_FUDA_X = -250;
		YAMA_FUDA_Y = -FLD_FUDA_HEIGHT / 2;
		/* 取得札 */
		int obtFudaOffY = 234;
		int obtFudaOpOffY = (int) (-obtFudaOffY * 1.0f / 0.6f + OBTAIN_FUDA_HEIGHT);
		OBTAIN_FUDA_POS = new int[][][] {
			{
				{-240, obtFudaOffY},
				{-117, obtFudaOffY},
				{4, obtFudaOffY},
				{149, obtFudaOffY}
			},	
			{
				{-266, obtFudaOpOffY},
				{-143, obtFudaOpOffY},
				{-20, obtFudaOpOffY},
				{113, obtFudaOpOffY}
			},	
		};
		/* こいこい */
		KOIKOI_OFFSET_X = 178;
		KOIKOI_OFFSET_Y = -125;
		KOIKOI_SEL_OFFSET_X = 0;
		KOIKOI_SEL_OFFSET_Y = 72;
		OBTAIN_WIDTH = 95;
		PL_HAND_AREA = 160;
		RESULT_MH_WIDTH = 140;
		/* 場の札開始座標X */
		FIELD_FUDA_BASE_X = -160;
		FIELD_FUDA_HIKO_X = FIELD_FUDA_BASE_X;
		FIELD_FUDA_HIKO_Y = YAMA_FUDA_Y - FLD_FUDA_HEIGHT / 2;
		FIELD_FUDA_POS = new int[][]{
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 1, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 1, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 2, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 2, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 3, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 3, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 4, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 4, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 5, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 5, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 6, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 6, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 7, YAMA_FUDA_Y + -FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_BASE_X + FLD_FUDA_WIDTH * 7, YAMA_FUDA_Y + FLD_FUDA_HEIGHT / 2},
				{FIELD_FUDA_HIKO_X, FIELD_FUDA_HIKO_Y},
				{FIELD_FUDA_HIKO_X, FIELD_FUDA_HIKO_Y + FLD_FUDA_HEIGHT / 2},
		};
		initHandOffset();
	}
	

	/**
	 * Builds HAND_OFFSET and then scales each row by how few cards it has. With n = 8 rows, row j
	 * gets ratio = 1 + 0.15*(7-j): y is divided by 1 + (ratio-1)*0.1, and x and rotation grow by
	 * xScaleL and ratio. The two largest rows (j = 6, 7) are blended toward 1 instead, so the full
	 * eight-card row is left as written. Example for the four-card row (j = 3): ratio is 1.6 and
	 * xScaleL 1.18, so {-65,10,15} gets x = (int)-76.7 = -76 and y = (int)(10/1.06) = 9.
	 */
	protected void initHandOffset() {
		HAND_OFFSET = new int[][][][] {
			{
				{
					{0, 0, 0},
				},
				{
					/* x, align y, rot */
					{-22, 0, 5},					
					{22, 0, -5},					
				},
				{
					{-45, 4, 8},
					{0, 0, 0},
					{45, 4, -8},
				},
				{
					{-65, 10, 15},
					{-22, 0, 5},
					{22, 0, -5},
					{65, 10, -15},
				},
				{
					{-90, 15, 15},
					{-45, 4, 8},	
					{0, 0, 0},
					{45, 4, -8},
					{90, 15, -15},
				},
				{
					{-105, 27, 20},
					{-65, 10, 15},
					{-22, 0, 5},
					{22, 0, -5},
					{65, 10, -15},
					{105, 27, -20},
				},
				{
					{-130, 30, 20},
					{-90, 15, 15},
					{-45, 4, 8},	
					{0, 0, 0},
					{45, 4, -8},
					{90, 15, -15},
					{130, 30, -20},
				},
				{
					{-140, 47, 28},
					{-105, 27, 20},
					{-65, 10, 15},
					{-22, 0, 5},
					{22, 0, -5},
					{65, 10, -15},
					{105, 27, -20},
					{140, 47, -28},
				},
			},
			{
				{
					{0, 0, 0},
				},
				{
					/* x, align y, rot */
					{22, 0, 10},					
					{-22, 0, -10},					
				},
				{
					{40, -3, 8},
					{0, 0,	0},
					{-40, -3, -8},
				},
				{
					{65, -8, 13},
					{22, 0, 5},
					{-22, 0, -5},
					{-65, -8, -13},
				},
				{
					{80, -12, 15},
					{40, -3, 8},	
					{0, 0,	0},
					{-40, -3, -8},
					{-80, -12, -15},
				},
				{
					{107, -20, 22},
					{65, -8, 13},
					{22, 0, 5},
					{-22, 0, -5},
					{-65, -8, -13},
					{-107, -20, -22},
				},
				{
					{125, -30, 25},
					{80, -12, 15},
					{40, -3, 8},	
					{0, 0,	0},
					{-40, -3, -8},
					{-80, -12, -15},
					{-125, -30, -25},
				},
				{
					{150, -42, 30},
					{107, -20, 22},
					{65, -8, 13},
					{22, 0, 5},
					{-22, 0, -5},
					{-65, -8, -13},
					{-107, -20, -22},
					{-150, -42, -30},
				},
			},
		};
		final int iLength = HAND_OFFSET.length;
		for (int i = 0; i < iLength; i++) {
			final int jLength = HAND_OFFSET[i].length;
			for (int j = 0; j < jLength; j++) {				
				// Every cast to int truncates toward zero, so the factors can shave a pixel or
				// degree off the written values.
				float ratio = 1.0f + 0.15f * (jLength - j - 1);
				float xScaleL = 1.0f + (ratio - 1.0f) * 0.3f;
				boolean useScaleS = false;
				// Only rows 6 and 7 use the blended factor (jLength-j)/(jLength-5): 2/3 for row 6
				// and 1/3 for row 7, where ratio is 1 so nothing changes.
				if (j > 5) {
					useScaleS = true;
				}
				final int kLength = HAND_OFFSET[i][j].length;
				for (int k = 0; k < kLength; k++) {
					HAND_OFFSET[i][j][k][1] = (int)(HAND_OFFSET[i][j][k][1] * (1.0f / ((1.0f + (ratio - 1.0f) * 0.1f))));
					if (useScaleS) {						
						HAND_OFFSET[i][j][k][0] = (int)(HAND_OFFSET[i][j][k][0] * (1.0f + (xScaleL - 1.0f) * (jLength - j) / (jLength - 5)));
						HAND_OFFSET[i][j][k][2] = (int)(HAND_OFFSET[i][j][k][2] * (1.0f + ((ratio - 1.0f) * (jLength - j) / (jLength - 5))));
					} else {
						HAND_OFFSET[i][j][k][0] = (int)(HAND_OFFSET[i][j][k][0] * xScaleL);
						HAND_OFFSET[i][j][k][2] = (int)(HAND_OFFSET[i][j][k][2] * ratio);
					}
				}
			}
		}
	}

	/**
	 * Resets all per-game state, loads avatars and asks for scene state 1. setNextStateOnGameEnd
	 * calls it again when another game follows.
	 */
	protected void initializeGame() {

		initializeGameVariables();
		loadAvatar();
		initializeAvatar();

		GameContext context = GameContext.get();

		// 登録対戦中パラメータリセット
		context.getGameSettings().isRegistPlay = false;

		// The game BGM starts later, from roundInit through playGameBgm.
		SoundManager.stopBGM();

		context.saveData();

		nextState(1);
	}

	/**
	 * Puts the full-black fade back at its start; update() runs no logic during its 20 frames.
	 */
	protected void setForceBlackFade() {
		mBlackFadeFrame = 20;
		mBlackFadeAlpha = 1.0f;
	}


	/**
	 * Resets counters and flags for a new game and replaces every slot of the static m_timer array
	 * with a new Timer. Any timer an earlier scene held in those slots is dropped.
	 */
	protected void initializeGameVariables() {
		GameContext context = GameContext.get();

		m_nDebugMadeHand = 0;
		mResultNextTransPlayTimer = 0;
		for (int i = 0; i < 9; i ++) {
            m_timer[i] = new Timer();
        }
		m_nState = 0;
		m_nNextState = m_nState;
		m_nGameState = 0;
		m_nNextGameState = m_nGameState;
		m_nPreservedNextState = -1;
		m_bUsePreserve = false;
		m_nLocalState = 0;
		m_nNextScene = -1;
		m_nFadeCount = 15;
		m_nResFadeCount = 0;
		m_nOnlineScene = ONLINE_NONE;
		m_nSendFlag = 0;
		m_nRecvFlag = 0;
		m_nRetire = 0;
		// m_nDelay is later set to 1 when the player is oya and 0 otherwise.
		m_nDelay = 1;
		m_nMsgID[0] = -1;
		m_nMsgID[1] = -1;
		m_nSessionID = 0;
		m_nGameEnd = 0;

		/* プレイヤ初期化 */
		m_Player[0] = new Player();
		m_Player[1] = new Player();

		GameSettings gameSettings = context.getGameSettings();

		m_nGameMode = gameSettings.gameMode;
		m_nCpuMode = gameSettings.cpuMode;

		m_nGameRound = 0;

	}

	protected void loadAvatar() {
		VolatilePlayerData data = GameContext.get().getVolatilePlayerData();
		mAvatars[0] = data.getAvatar(0);
		mAvatars[1] = data.getAvatar(1);
	}

	/**
	 * State 1 only logs and asks for the fade-in state 10.
	 */
	protected void sceneInit() {
		GameDefine.log("GameScene", "sceneInit()");
		nextState(10);
	}

	/**
	 * m_nResult stays -1 until setResult. The oya defaults to the player, but round 0 still goes
	 * through the automatic oya choice in gameRoundWait.
	 */
	protected void gameInit() {
		/* 勝負結果初期化 */
		m_nResult = -1;

		/* 親プレイヤ */
		m_nOyaPlayer = 0;
		m_nNextOyaPlayer = m_nOyaPlayer;

	}

	/**
	 * Starts a round with all 48 indices back in the pile in order (shuffled later by
	 * gameOyaSelectInit or gameDrawInit). Cards are parked off-screen at (-40,-40) and field, hiko
	 * group, reach flags and selections are cleared. The BGM starts and any result transition left
	 * visible from the last round is hidden.
	 */
	protected void roundInit() {
		GameContext context = GameContext.get();

		this.mCurrentResult = RoundResult.NONE;
		this.mCurrentResultType = ResultType.RESULT_NONE;

		m_YamaFuda.clear();
		for (int i = 0; i < 48; i++) {
			m_YamaFuda.add(i);
			m_Fuda[i].init();
			m_Fuda[i].setPos(-40.0f, -40.0f);
			m_nOyaSelFuda[i] = -1;
		}

		for (int i = 0; i < 16; i++) {
			m_nFieldFuda[i] = -1;
		}

		for (int i = 0; i < 3; i++) {
			m_nHikoFuda[i] = -1;
		}
		m_bHikoFlag = false;

		for (int i = 0; i < 2; i++) {
			m_Player[i].init();
			m_nOyaFuda[i] = -1;
			m_nOyaOpen[i] = 0;
			m_bObtainZoomFlag[i] = false;
			for (int j = 0; j < 11; j++) {
				m_nReachCount[i][j] = 0;
			}
			for (int j = 0; j < 12; j++) {
				m_nReachFlag[i][j] = 0;
			}
		}

		m_bSelectOya = false;
		m_nObtainZoomNo = -1;
		

		m_nHandIndex = -1;
		/* 選択中の札 */
		m_nHandFuda = -1;
		/* 選択した札 */
		m_nFirstSelFLD = -1;
		m_nSecondSelFLD = -1;
		m_nYamaAppear = -1;
		m_nTargetFLD = -1;
		m_bFieldSelectFlag = false;
		m_nFieldViewState = 0;
		m_bMadeHandFlag = false;
		GameDefine.log("info", "GameScene m_bMadeHandFlag set false");

		m_nResultMadeHandNo = -1;
		m_nResultScore = 0;
		m_nRoundContinue = -1;
		m_nSelectFlag = -1;
		m_nNagareFlag = -1;
		m_nAgariPlayer = -1;
		m_nTeyakuPlayer = -1;
		m_nWaitCount = 0;
		m_nTurnCount = 0;
		m_nDrawMoveWait = 0;
		m_nDrawMoveFinish = 0;
		for (int i = 0; i < 3; i++) {
			m_nDrawMoveCount[i] = 0;
		}
		mTransparentYamaFudaIds.clear();

		context.getCommonData().clearPlayResultAddFlag();


		playGameBgm();
		if (mResultNextTrans != null) {
			mResultNextTrans.setVisible(false);
		}
		if (mCurrentResultBackTrans != null) {
			mCurrentResultBackTrans.setVisible(false);
		}

	}

	/**
	 * The back key only acts during play (state 100). It closes the how-to-play view first and is
	 * ignored while a result or koikoi animation runs. Online (mode 1) it asks for confirmation
	 * before disconnecting, offline (modes 0 and 2) it suspends immediately; both lead to state
	 * 900.
	 */
	@Override
	public void keyProcess() {
		if (BsTouch.get().isKeyPressed(Input.Keys.BACK)) {
			GameDefine.log("GameScene", "keyProcess backKeyPressed. m_nState=" + m_nState + ", m_nGameMode=" + m_nGameMode);
			if (m_nState == 100) {
				HowToPlayView playView = HowToPlayView.get();
				if (playView.isShowing()) {
					playView.dismiss(null);
				} else if (mResultNextTrans.isRunning(0)
						|| mResultLoseTrans.isRunning(0) || mResultWinTrans.isRunning(0)
						|| mShobuKoikoiTrans.isRunning(0)) {
					// 演出再生中はバックキーを無視する
				} else {
					switch (m_nGameMode) {
					case 1:
						app.getDialogFactory().doShowDialog("確認", "投了してメニュー画面へ戻りますか？",
								2, new DialogListener() {
									@Override
									public void onPositiveSelected() {
										COnlineGame.getInstance().OnlineDisconnect();
										changeState(900);
									}
								});
						break;
					case 0:
					case 2:
						GameContext.get().setDefaultCamera();
						onGameSuspend();
						changeState(900);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * アプリ中断を受け、ゲーム中断に伴う処理を追加実行したい場合にオーバーライド。
	 */
	protected void onGameSuspend() {}

	/**
	 * Touch priority is the how-to-play view, then the debug buttons, then the game. BsTouch is
	 * advanced first so the state read by gameTouchProcess is the one for this frame.
	 */
	@Override
	public void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float f) {
		BsTouch.get().act(GameContext.get().getDelta());
		if (HowToPlayView.get().isShowing()) {
			// NOP. HowToPlayView表示中はタッチに反応しないようにしている
		} else if (uiTouchProcess(uiTouchEvent, f)) {
			// NOP. UIタップは処理したのでリターン
		} else {
			gameTouchProcess();			
		}
	}

	/**
	 * Each frame handles at most one of press, release or drag. Only during play do they reach the
	 * game handlers; in the result state a press at local state 10, 20 or 30 moves the result to
	 * fade-out (100) when checkResultTouch allows it.
	 */
	protected void gameTouchProcess() {
		TouchState touchState = BsTouch.get().getTouchState();
		if (touchState.isJustTouched()) {
			int tx = touchState.getTouchX();
			int ty = touchState.getTouchY();
			if (m_nState == 100) {
				touchPress(tx, ty);
			} else if (m_nState == 200) {
				switch (m_nLocalState) {
				case 10:
				case 20:
				case 30: {
					if (checkResultTouch()) {
						m_nLocalState = 100;
					}
					break;
				}
				default:
					break;
				}
			}
		} else if (touchState.isJustReleased()) {
			int tx = touchState.getTouchX();
			int ty = touchState.getTouchY();
			if (m_nState == 100) {
				touchRelease(tx, ty);
			}
		} else if (touchState.isTouching()) {
			int tx = touchState.getTouchX();
			int ty = touchState.getTouchY();
			if (m_nState == 100) {
				touchMove(tx, ty);
			}
		}
	}

	/**
	 * Debug buttons only take touches when debug functions are enabled, during hand selection or
	 * the oya scenes.
	 */
	protected boolean uiTouchProcess(TouchEvent key, float deltaTime) {
		if (m_nState == 100 && (m_nGameState == 41 || isOyaSelectScene()) && GameDefine.isDebugFunctionValid()) {
			for (int i = 0, nn = mDebugButtons.size; i < nn; ++i) {
				if (mDebugButtons.get(i).touchEvent(key, deltaTime, 0, 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles a finger going down, by game state.
	 */
	protected void touchPress(int tx, int ty) {
		GameContext context = GameContext.get();
		context.log("touchPress:tx=" + tx + ":ty=" + ty);
		boolean flag = false;
		int i;
		int fudaIndex;
		Fuda fuda;
		
		switch(m_nGameState){
			// Oya choice: the first card in m_nOyaSelFuda order under the finger is remembered,
			// and it becomes the oya card only if the release lands on it too.
			case 22:
				for(i=0;i<48;i++){
					fudaIndex = m_nOyaSelFuda[i];
					if(m_Fuda[fudaIndex].hitCheck(tx,ty)){
						m_bSelectOya = true;
						m_nOyaFuda[0] = fudaIndex;
						break;
					}
				}
				break;
			case 41:
				context.log("touchPress:nowPlayer="+m_nNowPlayer);
				if(m_nNowPlayer == 0){
					// Scans from slot 7 down because drawField draws slot 0 first, so the highest
					// slot under the finger is the card visible on top.
					for(i=7;i>=0;i--){
						fudaIndex = m_Player[0].getHandFuda(i);
						if(fudaIndex < 0) continue;
						if(m_Fuda[fudaIndex].hitCheck(tx,ty)){
							m_nHandIndex = i;
							// The lifted card is enlarged to 1.1 and follows the finger;
							// touchRelease decides whether it is played or put back.
							m_Fuda[fudaIndex].setScale(1.1f, 1.1f);
							m_Fuda[fudaIndex].setPos(tx,ty);
							flag = true;

							fuda = m_Fuda[fudaIndex];
							GameDefine.log("GameScene", "touchPress fudaIndex=" + fudaIndex + ", mHandIndex=" + m_nHandIndex + ", fudaPosX=" + fuda.getX() + ", fudaPosY=" + fuda.getY() + ", tx=" + tx + ", ty=" + ty + ", fudaAnchor=" + fuda.getAnchor() + ", fudaRotateAnchor=" + fuda.getRotateAnchor());

							cancelObtainZoom();
						}
						if(flag == true) break;
					}
					
					// A press that misses the hand can open a captured pile or poke an avatar
					// instead.
					if(flag == false){
						checkObtainTouch(tx,ty,0, false);
						checkObtainTouch(tx,ty,1, false);

						mAvatars[0].touchPress(tx, ty);
						mAvatars[1].touchPress(tx, ty);
					}
				}
				break;
			// Only the two candidate slots count during a field choice; the choice is confirmed on
			// release over the same card.
			case 42:
			case 61:
				context.log("FieldFudaSelect:"+m_nGameState);

				if(m_nNowPlayer == 0){
					for(i=0;i<2;i++){
						fudaIndex = m_nFieldFuda[m_nFieldSelIndex[i]];
						if(fudaIndex < 0) continue;
						context.log("FieldFudaSelect:index="+fudaIndex+"::"+m_nFieldSelIndex[i]);
						if(m_Fuda[fudaIndex].hitCheck(tx,ty)){
							m_nFieldMatchIndex = m_nFieldSelIndex[i];
							break;
						}
					}
				}
				break;
			// koikoi/shobu screen: the press only records which button it landed on
			// (m_nSelectFlag), and the release over the same button confirms it.
			case 201:
				if(m_nLocalState == 0){
					if(m_nFieldViewState == 0 || m_nFieldViewState == 1){
						m_nFieldViewState = 0;
						if(m_nNowPlayer == 0){
							m_nSelectFlag = -1;
							mShobuKoikoiTrans.setVisible(true);
							int w = imgKoikoiTexture.getRegionWidth();
							int h = imgKoikoiTexture.getRegionHeight();
							int x = context.viewCenterX() - KOIKOI_OFFSET_X - w / 2;
							int y = context.viewCenterY() + KOIKOI_OFFSET_Y - h / 2;
							if(tx >= x && tx < x+w && ty >= y && ty < y+h){
								m_nSelectFlag = 0;
								break;
							}

							// Determine the score before checking to see if Koikoi is disabled in Practice Mode.
							boolean select_flag = true;
							// In practice mode with rule flag 6 set and fewer than 3 points this
							// round, the button at +KOIKOI_OFFSET_X (m_nSelectFlag 1, which leads
							// to m_nRoundContinue 1 and setSelectRoundEnd) is not hit-tested at
							// all.
							if (isPracticeMode()
									&& context.getGameSettings().gameRuleFlag[6] == 1
									&& getNowRoundScore(0) < 3) {
								// Cannot Koikoi if score is less than 3.
								select_flag = false;
							}

							if (select_flag) {
								x = context.viewCenterX() + KOIKOI_OFFSET_X - w / 2;
								if(tx >= x && tx < x+w && ty >= y && ty < y+h){
									m_nSelectFlag = 1;
									break;
								}
							}

							// The field-view button only gets a press state here; touchRelease
							// starts the overlay animation.
							w = imgFieldViewTexture.getRegionWidth();
							h = imgFieldViewTexture.getRegionHeight();
							x = context.viewCenterX() + KOIKOI_SEL_OFFSET_X - w / 2;
							y = context.viewCenterY() + KOIKOI_SEL_OFFSET_Y - h / 2;
							if(tx >= x && tx < x+w && ty >= y && ty < y+h){
								m_nFieldViewState = 1;
							}
						}
					}
				}
				break;
			// Round result panel: a press at local state 2 arms the flag that touchRelease needs
			// to move on.
			case 211:
				if(m_nLocalState == 2){
					m_nSelectFlag = 1;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Handles a finger lifting, by game state; a press recorded in touchPress is confirmed only if
	 * the release is over the same target.
	 */
	protected void touchRelease(int tx, int ty) {
		GameContext context = GameContext.get();
		context.log("touchRelease:tx=" + tx + ":ty=" + ty);
		boolean flag = false;
		int fudaIndex;

		switch(m_nGameState){
			case 22:
				if(m_bSelectOya){
					// A release off the pressed card cancels the pick so another card can be
					// pressed.
					if(m_Fuda[m_nOyaFuda[0]].hitCheck(tx, ty)){
						nextGameState(23);
					}else{
						m_nOyaFuda[0] = -1;
					}
					m_bSelectOya = false;
				}
				break;
			case 41:
				context.log("touchRelease:nowPlayer="+m_nNowPlayer);
				cancelObtainZoom();
				if(m_nNowPlayer == 0){
					if(m_nHandIndex >= 0){
						// Released above the bottom PL_HAND_AREA (160 px) band plays the card:
						// with a 1280-high view, any y up to 1120. A release inside the band snaps
						// every hand card back to its fan position.
						if(ty <= context.viewHeight() - PL_HAND_AREA){
							m_timer[1].stopTimer();
							selectPlayerHand();
						}else{
							int handFudaNum = m_Player[0].getHandFudaNum();
							int handIdx = 0;
							for(int i=0;i<8;i++){
								fudaIndex = m_Player[0].getHandFuda(i);
								if(fudaIndex < 0) continue;

								// Uses the fan row for the current card count; handIdx counts only
								// occupied slots, so gaps in the slot array do not leave gaps in
								// the fan.
								m_Fuda[fudaIndex].setPos(getHandRelativeX(0)+HAND_OFFSET[0][handFudaNum-1][handIdx][0],
										getY(HAND_FUDA_PY) + HAND_OFFSET[0][handFudaNum-1][handIdx][1],
										HAND_OFFSET[0][handFudaNum-1][handIdx][2], true);
								m_Fuda[fudaIndex].setScale(1.f, 1.f);
								handIdx++;
							}
							m_nHandIndex = -1;
						}
					}
				}
				break;
				case 42:
				case 61:
				context.log("FieldFudaSelect:"+m_nGameState);
				if(m_nNowPlayer == 0){
					if(m_nFieldMatchIndex != -1){
						fudaIndex = m_nFieldFuda[m_nFieldMatchIndex];
						context.log("FieldFudaSelect:index="+fudaIndex+"::"+m_nFieldMatchIndex);
						// The pick is dropped if the slot emptied or the finger moved off the
						// card.
						if(fudaIndex < 0 || m_Fuda[fudaIndex].hitCheck(tx,ty) == false){
							m_nFieldMatchIndex = -1;
						}else{
							flag = true;
						}
					}
					if(flag == true){
						m_timer[1].stopTimer();
						selectPlayerField();
					}
				}
				break;
			case 201:
				// Ignored while the field-view animation is running (2 or 4) and on the opponent's
				// turn.
				if(m_nLocalState != 0 || m_nNowPlayer != 0 || m_nFieldViewState == 2 || m_nFieldViewState == 4) break;
				// Releasing anywhere while the field is shown starts the overlay back over it.
				if(m_nFieldViewState == 3){
					m_nFieldViewState = 4;
					mShobuKoikoiTrans.resetAnimation();
					mShobuKoikoiTrans.setVisible(true);
					break;
				}else if(m_nFieldViewState == 1){
					// Releasing over the held field-view button starts the reveal; releasing
					// elsewhere just un-presses it.
					int w = imgFieldViewTexture.getRegionWidth();
					int h = imgFieldViewTexture.getRegionHeight();
					int x = context.viewCenterX() + KOIKOI_SEL_OFFSET_X - w / 2;
					int y = context.viewCenterY() + KOIKOI_SEL_OFFSET_Y - h / 2;
					if(tx >= x && tx < x+w && ty >= y && ty < y+h){
						m_nFieldViewState = 2;
						mShobuKoikoiTrans.setAnimationEnd();
						break;
					}else{
						m_nFieldViewState = 0;
					}
				}

				int w = imgKoikoiTexture.getRegionWidth();
				int h = imgKoikoiTexture.getRegionHeight();

				// Confirms koikoi (0) only when the release is over the same button that was
				// pressed, and stops the choice timer.
				if(m_nSelectFlag == 0){
					int x = context.viewCenterX() - KOIKOI_OFFSET_X - w / 2;
					int y = context.viewCenterY() + KOIKOI_OFFSET_Y - h / 2;
					if(tx >= x && tx < x+w && ty >= y && ty < y+h){
						SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
						m_nLocalState = 1;
						m_nRoundContinue = m_nSelectFlag;
						m_nWaitCount = 0;
						m_timer[1].stopTimer();
						break;
					}
				}

				if(m_nSelectFlag == 1){
					// Determine the score before checking to see if Koikoi is disabled in Practice Mode
					boolean select_flag = true;
					if (isPracticeMode()
							&& context.getGameSettings().gameRuleFlag[6] == 1
							&& getNowRoundScore(0) < 3) {
						// Cannot Koikoi if score is less than 3.
						select_flag = false;
					}

					if (select_flag) {
						int x = context.viewCenterX() + KOIKOI_OFFSET_X - w / 2;
						int y = context.viewCenterY() + KOIKOI_OFFSET_Y - h / 2;
						if(tx >= x && tx < x+w && ty >= y && ty < y+h){
							SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
							m_nLocalState = 1;
							m_nRoundContinue = m_nSelectFlag;
							m_nWaitCount = 0;
							m_timer[1].stopTimer();
							break;
						}
					}
				}
				// Any release that did not confirm a button clears the pressed state.
				m_nSelectFlag = -1;
				break;
			case 211:
				// Moves the round result on only after a press and release both happened at local
				// state 2.
				if(m_nLocalState != 2 || m_nSelectFlag != 1) break;
				m_nLocalState = 3;
				m_nSelectFlag = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * While dragging during hand selection, a zoomed captured pile is re-checked so sliding over
	 * piles switches the zoom, and the lifted card follows the finger.
	 */
	protected void touchMove(int tx, int ty) {
		GameContext context = GameContext.get();
		context.log("touchMove:tx=" + tx + ":ty=" + ty);
		Fuda fuda;
		int fudaIndex;
		
		switch(m_nGameState){
			case 41:
				if(m_nObtainZoomNo != -1){
					checkObtainTouch(tx,ty,0, true);
					checkObtainTouch(tx,ty,1, true);
				}

				boolean flag = false;

				if(m_nNowPlayer == 0){
					if(m_nHandIndex >= 0){
						fudaIndex = m_Player[0].getHandFuda(m_nHandIndex);
						if(fudaIndex >= 0){
							flag = true;

							fuda = m_Fuda[fudaIndex];
							GameDefine.log("GameScene", "touchMove fudaIndex=" + fudaIndex + ", mHandIndex=" + m_nHandIndex + ", fudaPosX=" + fuda.getX() + ", fudaPosY=" + fuda.getY() + ", tx=" + tx + ", ty=" + ty + ", fudaAnchor=" + fuda.getAnchor() + ", fudaRotateAnchor=" + fuda.getRotateAnchor());

							m_Fuda[fudaIndex].setPos(tx, ty);
						}
					}
				}

				// A drag that is not moving a card is passed to the avatars.
				if(flag == false){
					mAvatars[0].touchPress(tx, ty);
					mAvatars[1].touchPress(tx, ty);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Lets a touch leave the result screen; subclasses may override it to hold the screen.
	 */
	protected boolean checkResultTouch(){
		return true;
	}

	/**
	 * Zooms one captured pile (one card type of one player) when the touch is inside it. A press
	 * outside every pile of the zoomed player closes the zoom; during a drag it stays open.
	 */
	protected void checkObtainTouch(int tx, int ty, int pl, boolean dragged){
		GameContext context = GameContext.get();
		context.log("checkObtainTouch:tx="+tx+":ty="+ty+":pl="+pl+":dragged="+dragged+"obtainNum="+m_nObtainZoomNo);
		
		int obtainNum = m_Player[pl].getObtainNum();
		int hitType;
		if(obtainNum <= 0) return;

		int[] targetNum = new int[4];
		targetNum[0] = targetNum[1] = targetNum[2] = targetNum[3] = 0;
		int i;
		// Counts the player's captured cards per type (0..3) to size each pile's hit box.
		for(i=0;i<obtainNum;i++){
			int fudaIndex = m_Player[pl].getObtainFuda(i);
			targetNum[m_Fuda[fudaIndex].getFudaType()]++;
		}
		int j;
		int bx, by;

		for(i=0;i<4;i++){

			int obtainWidth = MathUtils.floor(OBTAIN_FUDA_WIDTH / 3);
			// Hit width = (count-1) * step + card width with step floor(57/3) = 19: five cards
			// give 4*19 + 57 = 133.
			int x_wid = MathUtils.floor(obtainWidth * (targetNum[i] - 1) + OBTAIN_FUDA_WIDTH);
			bx = context.viewCenterX() + OBTAIN_FUDA_POS[pl][i][0] - (OBTAIN_FUDA_WIDTH / 2);
			by = (context.viewCenterY() + OBTAIN_FUDA_POS[pl][i][1] - (OBTAIN_FUDA_HEIGHT / 2));
			if(tx >= bx && tx < bx + x_wid && ty >= by && ty < by + OBTAIN_FUDA_HEIGHT){
				// Touching the pile already zoomed changes nothing; touching another one first
				// sends the old one back.
				if(m_nObtainZoomNo == (pl*10+i)) return;
				if(m_nObtainZoomNo != -1 && m_bObtainZoomFlag[pl]) cancelObtainZoom();

				// Lay the touched type out in a row across the screen center, narrowing the step if it doesn't fit.
				float add_width = FUDA_WIDTH * 1.2f;
				// Spacing is 1.2 card widths (115.2). If the row would be wider than the view it
				// shrinks. With a 720 view and 10 cards, the step becomes floor((720-115.2)/9) =
				// 67 and the row 718.2 wide, so the first card is centered at 360 - 359.1 + 57.6 =
				// 58.5.
				float obtainZoomWidth = add_width * targetNum[i];
				if(obtainZoomWidth > context.viewWidth()){
					float left = context.viewWidth() - FUDA_WIDTH * 1.2f;
					add_width = MathUtils.floor(left / (targetNum[i]-1));
					obtainZoomWidth = (targetNum[i]-1) * add_width + FUDA_WIDTH * 1.2f;
				}
				float dx = (context.viewCenterX() - (obtainZoomWidth / 2.0f)) + ((FUDA_WIDTH * 1.2f) / 2.0f);
				j = 0;
				for(int j2=0;j2<obtainNum;j2++){
					int fudaIndex = m_Player[pl].getObtainFuda(j2);
					hitType = m_Fuda[fudaIndex].getFudaType();
					if(i == hitType){
						m_Fuda[fudaIndex].getInit(MathUtils.floor(dx + j * add_width), context.viewCenterY());
						m_Fuda[fudaIndex].setTargetScale(1.2f, 1.2f);
						j++;
					}
				}
				// Remembers the zoom as player*10 + type and raises the settle flag so gameMain
				// fixes the scale once the cards stop.
				m_nObtainZoomNo = (pl*10+i);
				m_bObtainZoomFlag[pl] = true;
				return;
			}
		}
		// Only a press, not a drag, closes the zoom, and only for the player whose pile is zoomed.
		if(m_nObtainZoomNo != -1){
			if(dragged == false){
				int z_pl = MathUtils.floor(m_nObtainZoomNo/10);
				if(pl == z_pl){
					setObtainPos(pl);
					m_nObtainZoomNo = -1;
					m_bObtainZoomFlag[pl] = true;
				}
			}
		}
	}
	
	/**
	 * Sends a zoomed pile back to its normal layout; called when a hand card is pressed or
	 * released and when the opponent plays.
	 */
	protected void cancelObtainZoom(){
		if(m_nObtainZoomNo != -1){
			int z_pl = MathUtils.floor(m_nObtainZoomNo/10);
			if(z_pl == 0){
				setObtainPos(0);
				m_bObtainZoomFlag[0] = true;
			}else if(z_pl == 1){
				setObtainPos(1);
				m_bObtainZoomFlag[1] = true;
			}
			m_nObtainZoomNo = -1;
		}
	}
	
	/**
	 * Deferred change: the new m_nState takes effect in checkState at the start of the next
	 * update.
	 */
	protected void nextState(int state){
    	m_nNextState = state;
    }
	/**
	 * Applies a pending scene state and restarts its sub-step at 0.
	 */
	protected void checkState(){
		if(m_nState != m_nNextState){
    		m_nState = m_nNextState;
    		m_nLocalState = 0;
    	}
    }
	/**
	 * Immediate change, used from the back key and its dialog. It leaves m_nLocalState as it is.
	 */
	protected void changeState(int state){
        m_nNextState = state;
		m_nState = m_nNextState;
	}
    /**
     * Lets checkNextGameState switch to m_nPreservedNextState once no other change is pending.
     */
    protected void usePreserved(){
    	m_bUsePreserve = true;
    }
    
    /**
     * Goes to state now and keeps pre_state to come back to. For example, gameHandMove calls (300,
     * 52). The zoom states pass 52 along as they step 300 → 301 → 302, and 302 calls usePreserved
     * so play resumes at 52.
     */
    protected void preserveNextGameState(int state, int pre_state){
    	GameDefine.log("info", "preserveNextGameState m_nGameState=" + m_nGameState + ", nextState=" + state + ", preservedState=" + pre_state);
    	nextGameState(state);
    	m_nPreservedNextState = pre_state;
    }
	/**
	 * Deferred: applied by checkNextGameState at the start of the next gameMain call.
	 */
	protected void nextGameState(int state){
		GameDefine.log("info", "nextGameState m_nGameState=" + m_nGameState + ", m_nNextGameState=" + m_nNextGameState);
    	m_nNextGameState = state;
    }
	/**
	 * Immediate change without resetting m_nLocalState, used by round init to jump straight to the
	 * wait state.
	 */
	protected void changeGameState(int state){
		m_nGameState = state;
		m_nNextGameState = m_nGameState;
	}
	/**
	 * A pending ordinary change always wins; the preserved state is used only on a frame with no
	 * other change and only when it differs from the current state. Both paths reset
	 * m_nLocalState.
	 */
	protected void checkNextGameState(){
    	if(m_nGameState != m_nNextGameState){
    		GameDefine.log("info", "gameMain changeGameState m_nGameState=" + m_nGameState + ", m_nNextGameState=" + m_nNextGameState);
    		m_nGameState = m_nNextGameState;
    		m_nLocalState = 0;
    	}else if(m_bUsePreserve && m_nPreservedNextState != -1 && m_nPreservedNextState != m_nGameState){
    		GameDefine.log("info", "gameMain changePreservedGameState m_nGameState=" + m_nGameState + ", m_nPreservedNextState=" + m_nPreservedNextState);
    		m_nGameState = m_nPreservedNextState;
    		m_nNextGameState = m_nGameState;
    		m_nPreservedNextState = -1;
    		m_bUsePreserve = false;
    		m_nLocalState = 0;
    	}
    }

	/**
	 * Static so it can be called from outside the scene. It pauses the shared choice timer, saves
	 * the item transaction code and content to files, hides the coin button and sets state 1 for
	 * checkItemUse to poll.
	 */
	static public void useItemInit(){
		mItemUseState = 1;
		m_timer[1].pauseTimer();
		String trans_code = PlatformFactory.get().getItemTransCode();
		PlatformFactory.get().saveToFile("transcode" , trans_code);

		int u_trans_content = PlatformFactory.get().getItemTransContent();
		PlatformFactory.get().saveToFile("transcontent" , u_trans_content);

		GameDefine.log("GameScene", "checkItemUse ITEM_STATE_CONNECT_START pauseTimer remainingTimer=" + m_timer[1].getRemaindTime());

		PlatformFactory.get().setShowCoinUseButton(false);
	}

	/**
	 * Polls the platform each frame while an item use is pending. On finish (3) the timer resumes,
	 * the saved files are deleted and the current top pile card is marked as revealed. On error
	 * (4) the timer resumes and a connection error is shown. Any other result keeps polling.
	 */
	protected void checkItemUse(){
		switch(mItemUseState){
			case 1:
				int item = PlatformFactory.get().itemUseCheckConnect();
				switch(item){
					case 3:
						m_timer[1].continueTimer();
						GameDefine.log("GameScene", "checkItemUse ITEM_STATE_FINISH continueTimer remainingTimer=" + m_timer[1].getRemaindTime());
						PlatformFactory.get().deleteFromFile("transcode");
						PlatformFactory.get().deleteFromFile("transcontent");
						mTransparentYamaFudaIds.add(m_YamaFuda.peek());
						mItemUseState = 0;
						break;
					// The saved files are kept.
					case 4:
						m_timer[1].continueTimer();
						UIManager.get().showConnectionError();
						GameDefine.log("GameScene", "checkItemUse ITEM_STATE_ERROR continueTimer remainingTimer=" + m_timer[1].getRemaindTime());
						mItemUseState = 0;
						break;
				}
				break;
		}
	}

	/**
	 * Per-frame logic. During the first 20 frames only the start fade advances; after that the
	 * koikoi fade, pending state, item use and scene state are processed, followed by effects, the
	 * how-to-play view and the avatars.
	 */
	@Override
	public void update(float delta) {

		if(--mBlackFadeFrame >= 0) {
			mBlackFadeAlpha -= 0.05f;
		} else {

			// こいこい画面用黒フェード
			if(mKoikoiBlackFadeOutFrame >= 0) {
				// The fade-out counter takes priority; the fade-in counter only runs once the
				// fade-out counter is below 0.
				--mKoikoiBlackFadeOutFrame;
				mKoikoiBlackFadeAlpha -= 0.5f / mKoikoiFadeFrame;
			} else if(mKoikoiBlackFadeInFrame >= 0) {
				--mKoikoiBlackFadeInFrame;
				mKoikoiBlackFadeAlpha += 0.5f / mKoikoiFadeFrame;
			}

			// アイテムの更新
			checkState();
			// Runs after checkState so an item result is handled in the frame's final scene state.
			checkItemUse();

			// ゲームメイン前にSEND_DATAを受信した場合
			if(m_nState < 100) {
				// Before play starts, an online status of 9 means data has already arrived; it is
				// read into the oya data buffer and flagged for the subclass.
				COnlineGame pGame = COnlineGame.getInstance();

				if(pGame.m_Online.GetStatus() == 9) {
					GameDefine.log("Online", "ゲームへ入る前にSEND_DATA受信");
					pGame.m_bSendDataInMatching = true;

					pGame.m_Online.RecvData(pGame.m_aOyaDataBuffer);

					GameDefine.log("Online", "m_aOyaDataBuffer[0] = " + pGame.m_aOyaDataBuffer[0]);
					GameDefine.log("Online", "m_aOyaDataBuffer[1] = " + pGame.m_aOyaDataBuffer[1]);
				}
			}

			switch (m_nState) {
			case 1:
				sceneInit();
				break;
			case 10:
				// After 15 frames offline play starts directly at game state 0, while online play
				// passes through state 20 for one frame.
				if (--m_nFadeCount < 0) {
					m_nFadeCount = 0;
					if (isOfflineBattle()) {
						nextState(100);
						m_nGameState = 0;
					} else {
						nextState(20);
					}
				}
				break;
			case 20:
				nextState(100);
				m_nGameState = 0;
				break;
			case 100:
				gameMain(delta);
				break;
			case 200:
				funcGameResult(delta);
				break;
			case 201:
				funcGameResultFadeOut(delta);
				break;
			// State 900 either starts another game or moves on to 1000, which hands control to
			// another app task.
			case 900:
				setNextStateOnGameEnd();
				break;
			case 1000:
				app.nextTask(3);
				break;
			default:
				break;
			}

			// エフェクト系の更新をここで
			mYakuEffect.update(delta);
			// Effects and avatars update every frame after the start fade, in every scene state.
			mYakuAlignEffect.update(delta);
			mShougekihaEffect.update(delta);

			HowToPlayView.get().update(delta);

			// アバター更新
			mAvatars[0].update(delta);
			mAvatars[1].update(delta);
		}
	}

	/**
	 * Called each frame in state 900: with another game it re-initializes (back to scene state 1)
	 * and hides the result transitions, otherwise it requests state 1000.
	 */
	protected void setNextStateOnGameEnd() {

		if(existNextGame()) { // 次の試合へ行く。
			initializeGame();
			mResultNextTrans.setVisible(false);
			mCurrentResultBackTrans.setVisible(false);
		} else {
			nextState(1000);
		}

	}

	/**
	 * 別のゲームに遷移する場合に、オーバーライドする。
	 */
	protected boolean existNextGame() {
		// Returns false here, so by default the scene leaves after one game.
		return false;
	}

	/**
	 * Practice needs mode 0 and cpu mode 0, so mode 2 is offline but never practice. Several
	 * scoring rules read gameRuleFlag only in practice.
	 */
	protected boolean isPracticeMode() {
		return m_nGameMode == 0 && m_nCpuMode == 0;
	}

	protected boolean isOnlineBattle() {
		return m_nGameMode == 1;
	}

	protected boolean isOfflineBattle() {
		return m_nGameMode == 0 || m_nGameMode == 2;
	}

	/**
	 * Shown when the online opponent leaves: records result flag 4 and state 2 and disconnects.
	 * Only the negative and cancel choices are handled here, both leading to state 900.
	 */
	protected void createRetireDialog(){
		GameDefine.log("GameScene", "createRetireDialog called.");
		app.getDialogFactory().dismiss();
		app.getDialogFactory().doShowDialog("", "対戦相手が退場しましたので、あなたの勝ちです。CPU戦に切り替えますか？", 2, new DialogListener() {

			@Override
			public void onNegativeSelected() {
				nextState(900);
			}

			@Override
			public void onCancelSelected() {
				nextState(900);
			}
		});
		GameContext context = GameContext.get();
		context.getGameSettings().resultFlag = 4;
		context.getGameSettings().resultState = 2;
		COnlineGame.getInstance().OnlineDisconnect();
	}

	/**
	 * Shown when the connection drops: records result flag 3 and disconnects. The positive choice
	 * resumes through usePreserved, the others go to state 900.
	 */
	protected void createDisconnectDialog(){
		GameDefine.log("GameScene", "createDisconnectDialog called.");
		app.getDialogFactory().dismiss();
		app.getDialogFactory().doShowDialog("", "通信が切断されました。\nCOM戦に切り替えますか？", 2, new DialogListener() {

			@Override
			public void onPositiveSelected() {
				usePreserved();
			}

			@Override
			public void onNegativeSelected() {
				nextState(900);
			}

			@Override
			public void onCancelSelected() {
				nextState(900);
			}
		});
		GameContext context = GameContext.get();
		context.getGameSettings().resultFlag = 3;
		context.getGameSettings().resultState = 2;
		COnlineGame.getInstance().OnlineDisconnect();
	}

	/**
	 * Runs one play frame: apply the pending game state, let the subclass handle online traffic,
	 * run the current state's handler, then finish any captured-pile zoom animations.
	 */
	protected void gameMain(float delta) {

		checkNextGameState();

		// オンライン処理（通信切断等）
		onlineProcess();


		switch (m_nGameState) {
		case 0:
			gameInit();
			nextGameState(10);
			break;
		// Stops the choice timer, resets the round and waits 30 frames. changeGameState jumps to
		// 11 at once, so the wait starts on the next frame.
		case 10:
			m_timer[1].stopTimer();
			roundInit();
			m_nWaitCount = 30;
			changeGameState(11);
			break;
		case 11:
			gameRoundWait();
			break;
		case 20:
			gameOyaSelectInit();
			break;
		case 21:
			gameOyaSelectMove();
			break;
		case 23:
			gameOyaSelectOpen();
			break;
		case 24:
			gameOyaSelectCPU();
			break;
		case 25:
			gameOyaAutoSelect();
			break;
		case 26:
			gameOyaAutoOpen();
			break;
		case 30:
			gameDrawInit();
			break;
		case 31:
			gameDrawRecvYamaFuda();
			break;
		case 32:
			gameDrawWait();
			break;
		case 33:
			gameDrawMove();
			break;
		case 34:
			gameCheckTeyaku();
			break;
		// Start of a turn: on the player's turn every hand card that can capture gets a match
		// rectangle. checkFieldFudaMatch returns -1 both for no match and for two matches, so the
		// two-match case is caught by m_bFieldSelectFlag.
		case 40:
			if (m_nNowPlayer == 0) {
				for (int i = 0; i < 8; ++i) {
					int index = m_Player[0].getHandFuda(i);
					if (index >= 0) {
						// 場のふだと組み合わせを作ることができる(１つ以上マッチ判定でtrueを返す)
						if ((checkFieldFudaMatch(m_Fuda[index].getFudaID()) != -1) || m_bFieldSelectFlag) {
							m_Fuda[index].setMatchRect(true);
						}
					}
				}
				// The how-to-play button is offered only offline, and selectPlayerHand hides it
				// again once a card is played.
				if(isOfflineBattle()) {
					HowToPlayView.get().setShowButton(true);
				}
			}

			// Hook for subclasses before the hand choice, then state 41 waits for it.
			onChangeToGameHandSelect();
			nextGameState(41);
			break;
		case 41:
			gameHandSelect();
			break;
		case 42:
		case 61:
			gameFieldSelect();
			break;
		case 50:
			gameMoveWait();
			break;
		case 51:
			gameHandMove();
			break;
		case 52:
			gameHandMoveEnd();
			break;
		case 60:
			gameYamaRunup();
			break;
		case 62:
			gameYamaMove();
			break;
		case 63:
			gameYamaEnd();
			break;
		case 71:
			gameGetFudaMove();
			break;
		case 80:
			gameYakuCheck();
			break;
		case 81:
			// Going back to 80 re-runs the check, so each further yaku completed by the same
			// capture plays its own effect. The chain ends when checkMadeHand finds nothing new
			// and 80 moves on to 100.
			if(mYakuEffect.isFinished()) {
				nextGameState(80);
			}
			break;
		case 90:
			gameFieldAdjustInit();
			break;
		case 91:
			gameFieldAdjustMove();
			break;
		case 100:
			gameTurnEnd(delta);
			break;
		case 101:
			gameTurnChange();
			break;
		case 200:
			gameRoundEndSelectFade(delta);
			break;
		case 201:
			gameRoundEndSelect(delta);
			break;
		case 202:
			gameRoundEndSelectFadeOut(delta);
			break;
		case 210:
			gameRoundEndFadeIn(delta);
			break;
		case 211:
			gameRoundEnd(delta);
			break;
		case 212:
			gameRoundEndFadeOut(delta);
			break;
		case 300:
			gameYakuZoomSetup();
			break;
		case 301:
			gameYakuZoom();
			break;
		case 302:
			gameYakuUnZoom();
			break;
		case 400:
			gameOnlineReconnect();
			break;
		case 410:
			gameOnlineReconnectError();
			break;
		case 500:
			usePreserved();
			break;
		default:
			break;
		}

		// プレイヤー1取得点ズーム変更
		if(m_bObtainZoomFlag[0]) {
			// Counts player 0's captured cards that have stopped. When all have (or there are
			// none, since 0 == 0), the flag drops and no more settle work is done.
			int finish_flag = 0;
			int pl_num = m_Player[0].getObtainNum();
			if(pl_num > 0) {
				for(int f = 0; f < pl_num; ++f) {
					int o_f = m_Player[0].getObtainFuda(f);
					if(m_Fuda[o_f].allActMove()) {
						m_Fuda[o_f].setConfScale();
						++finish_flag;
					}
				}
			}

			// 次取得フラグを切るかの判定（すべてズームが終了時）
			if(finish_flag == pl_num) {
				// Same settle check for the opponent's captured cards.
				m_bObtainZoomFlag[0] = false;
			}
		}
		// プレイヤー2取得点ズーム変更
		if(m_bObtainZoomFlag[1]) {
			int finish_flag = 0;
			int op_num = m_Player[1].getObtainNum();
			if(op_num > 0) {
				for(int f = 0; f < op_num; ++f) {
					int o_f = m_Player[1].getObtainFuda(f);
					if(m_Fuda[o_f].allActMove()) {
						m_Fuda[o_f].setConfScale();
						++finish_flag;
					}
				}
			}

			// 次取得フラグを切るかの判定（すべてズームが終了時）
			if(finish_flag == op_num) {
				m_bObtainZoomFlag[1] = false;
			}
		}
	}

	/**
	 * Draw order: background, yaku effect back layers, the game (only in states 100 and 200), then
	 * the start fade over everything.
	 */
	@Override
	public void draw(float delta) {

		GameContext.get();

		// 背景
		SmartDrawer.drawFlippedQuarterBg(imgBgTexture);

		mYakuEffect.drawBackground();

		// 役エフェクト裏
		mYakuEffect.drawBack();

		if(m_nState == 100 || m_nState == 200) {
			drawGame(delta);
		}

		if(mBlackFadeFrame >= 0) {
			SmartDrawer.drawFillScreen(0, 0, 0, mBlackFadeAlpha);
		}
	}

	/**
	 * Draws the round-end effect for a round result. For the game result it draws the scrolling
	 * background, the next transition, the reverse-playing back transition, the result and its
	 * loop, in that order.
	 */
	protected void drawResultTrans(float delta) {
		GameContext context = GameContext.get();
		if(mCurrentResultType == ResultType.RESULT_ROUND) {

			// ラウンド用リザルト
			if(mCurrentRoundEndEffect != null) {
				mCurrentRoundEndEffect.update(context.viewCenterX(), context.viewCenterY(), delta);
				mCurrentRoundEndEffect.draw(context.getBatch());
			}

		} else if(mCurrentResultType == ResultType.RESULT_GAME) {
			// 背景トランス

			drawScrollBg();

			if(mResultNextTrans != null) {
				mResultNextTrans.update(context.viewCenterX(), context.viewCenterY(), delta);
				mResultNextTrans.draw(context.getBatch());

				// The transition starts only when the countdown hits exactly 0; later frames make
				// the counter negative, so it starts once.
				if(--mResultNextTransPlayTimer == 0) {
					mResultNextTrans.setVisible(true);
					mResultNextTrans.resetAnimation();
				}

			}

			if(mCurrentResultBackTrans != null) {
				// playback runs the animation backwards, which setGameFadeOutAnimation prepares by
				// jumping to its end.
				mCurrentResultBackTrans.playback(context.viewCenterX(), context.viewCenterY(), delta);
				mCurrentResultBackTrans.draw(context.getBatch());
			}

			// ゲーム用リザルト
			if(mCurrentResultTrans != null) {
				mCurrentResultTrans.update(context.viewCenterX(), context.viewCenterY(), delta);
				mCurrentResultTrans.draw(context.getBatch());
			}

			// ループトランス
			if(mCurrentResultLoopTrans != null) {
				mCurrentResultLoopTrans.update(context.viewCenterX(), context.viewCenterY(), delta);
				mCurrentResultLoopTrans.draw(context.getBatch());
			}
		}
	}

	/**
	 * True while the result must cover the UI: the round-end fade-out (212), the game-result
	 * fade-out (201) and the exit states. drawUI then draws it, otherwise drawGame draws it under
	 * the field.
	 */
	protected  boolean doResultDrawFront() {
		// リザルトをUIより前面に描画するか
			return (m_nState == 100 && (m_nGameState == 212 || m_nNextGameState == 212)) ||
		       (m_nState == 201 || m_nNextState == 201 ||  m_nState == 900 ||  m_nState == 1000);
	}

	protected void drawScrollBg() {
		GameContext context = GameContext.get();
		// The background only scrolls while a result is shown or about to fade out.
		if((m_nState == 100 && ((m_nGameState >= 210 && m_nGameState <= 211) || m_nNextGameState == 212)) ||
				(m_nState == 200) || (m_nNextState == 201)) {

			if(++mResultBackScrollPosX > imgResultScrollBgTexture.getRegionWidth()) {
				mResultBackScrollPosX = 0;
			}

			// Two copies at the same x, one anchored left at x-2 and one anchored right at x+2,
			// overlap by 4 px so no gap shows where they meet.
			SmartDrawer.draw(imgResultScrollBgTexture, ImageAnchor.LEFT, mResultBackScrollPosX - 2, context.viewCenterY());
			SmartDrawer.draw(imgResultScrollBgTexture, ImageAnchor.RIGHT, mResultBackScrollPosX + 2, context.viewCenterY());

		}
	}

	@Override
	public void drawUI(float delta) {
		
		// Game UI appears only after dealing (state > 30), outside the round wait and round
		// result, and never under a running yaku effect.
		if (m_nGameState != 211 && m_nGameState != 11 && m_nGameState > 30 && mYakuEffect.isFinished()) {
			drawGameUI();
		}

		// リザルトより遅く書き込まれる
		if(doResultDrawFront()) {
			drawResultTrans(delta);
		}

		//UIの終了
		GameContext context = GameContext.get();
		// The shared batch is closed around BsTouch.draw and reopened for whatever draws after the
		// UI.
		context.getBatch().end();
		BsTouch.get().draw();
		context.getBatch().begin();

	}
	
	protected void drawGameUI() {

		// Nothing here is drawn during the game result or the round-end states 210-212.
		if(m_nState != 200 && m_nState != 201 && ! (m_nState == 100 && (m_nGameState >= 210 && m_nGameState <= 212))) {

			if (GameDefine.isDebugFunctionValid()) {
				SmartDrawer.drawScale(imgResultYakuTexture.get(m_nDebugMadeHand), ImageAnchor.UPPERLEFT, 0, 0, 0.6f, 0.6f, 0.5f);
				for(int i = 0, length = mDebugButtons.size; i < length; ++i) {
					mDebugButtons.get(i).draw();
				}
			}

			// 役ズーム中は描画しない
			if((m_nGameState < 300 || m_nGameState > 302)) {

				// The pile labels and scores are hidden during the yaku zoom (300-302).
				drawObtainFudaPoint(0);
				drawObtainFudaPoint(1);

				drawScore();

				drawKoikoiTrans();
			}

		}

	}

	/**
	 * こいこいアニメーションを描画
	 */
	protected void drawKoikoiTrans() {
		
		// During the koikoi/shobu states the screen is dimmed (unless the field is being shown)
		// and the overlay drawn. The buttons appear only in 201 while the field-view button is
		// idle or held.
		GameContext context = GameContext.get();

		// こいこい/勝負選択時のエフェクト
		if(m_nState == 100 && (m_nGameState == 200 || m_nGameState == 201
			|| m_nGameState == 202)) {
			if(m_nFieldViewState != 3) {
				SmartDrawer.drawFillScreen(0, 0, 0, mKoikoiBlackFadeAlpha);
			}

			mShobuKoikoiTrans.draw(context.getBatch());
			if(m_nGameState == 201 && (m_nFieldViewState == 1 || m_nFieldViewState == 0)) {
				drawSelectKoikoi();
			}
		}

	}

	/**
	 * 選択コイコイの選択アイコン群を表示させる
	 */
	protected void drawSelectKoikoi() {

		// Draws the koikoi, shobu and field-view buttons, switching to the pressed image for the
		// one the finger is on.
		GameContext context = GameContext.get();

		int cvx = context.viewCenterX(), cvy = context.viewCenterY();

		TextureRegion back = imgKoikoiTexture;
		TextureRegion shobu = imgShoubuTexture;
		TextureRegion field = imgFieldViewTexture;

		// 選択したアイコンの色替え
		if(m_nSelectFlag == 0) {
			back = imgKoikoiPressedTexture;
		} else if(m_nSelectFlag == 1) {
			shobu = imgShoubuPressedTexture;
		} else {
			if(m_nFieldViewState == 1) {
				field = imgFieldViewPressedTexture;
			}
		}

		SmartDrawer.draw(back, ImageAnchor.CENTER, cvx - KOIKOI_OFFSET_X, KOIKOI_OFFSET_Y + cvy);
		SmartDrawer.draw(shobu, ImageAnchor.CENTER, KOIKOI_OFFSET_X + cvx, KOIKOI_OFFSET_Y + cvy);

		// 自分のターンだけ、場表示ボタンを表示
		if(m_nNowPlayer == 0) {
			// Only drawn on the player's turn, and touchPress also only tests buttons on the
			// player's turn.
			SmartDrawer.draw(field, ImageAnchor.CENTER, KOIKOI_SEL_OFFSET_X + cvx, KOIKOI_SEL_OFFSET_Y + cvy);
		}
	}

	/**
	 * 月表示
	 * @param center 中央表示の場合
	 */
	protected void drawMonth(boolean center) {
		// Shows the 1-based round number either centered (between rounds) or at the left edge
		// during play.
		GameContext context = GameContext.get();
		int round = m_nGameRound + 1;
		int x, y;
		if(center) {
			x = context.viewCenterX() - 10;
			y = context.viewCenterY();
		} else {
			x = 50;
			y = context.viewCenterY() + 50;
		}

		drawMonthCore(x, y, round, ImageAnchor.RIGHT);

	}

	/**
	 * 座標と数字で表示を行う。
	 * @param x 座標
	 * @param y 座標
	 * @param number 現在のラウンド
	 * @param imageAnchor 表示基準点
	 */
	protected void drawMonthCore(int x, int y, int number, ImageAnchor imageAnchor) {

		// Width of the digits, taken as digits × width of digit 0: round 12 with 30 px digits is
		// 60 px wide, so the suffix region 10 goes at x + 70 with the same anchor.
		int digitNum = String.valueOf(number).length();
		int digitWidth = digitNum * imgRoundNumTexture.get(0).getRegionWidth();

		SmartDrawer.drawNumber(imgRoundNumTexture, imageAnchor, x, y, number);
		// 文字
		SmartDrawer.draw(imgRoundNumTexture.get(10), imageAnchor, x + digitWidth + 10, y);

	}

	/**
	 * Chooses what the play area shows: results during the game-result states, the round panel at
	 * 211/212, the month between rounds, the field after dealing starts, or the oya cards before.
	 */
	protected void drawGame(float delta) {

		if(!doResultDrawFront()) {
			// リザルトをゲーム画面の裏に描画
			drawResultTrans(delta);
		}

		if(m_nState == 200 || m_nState == 201) {

			drawRoundResult();
			drawResultRanking();
		} else 	if (m_nGameState == 211 || m_nGameState == 212) {

			// ラウンドリザルト
			drawRoundResult();

		} else {

			if(m_nGameState == 11) {
				drawMonth(true);
			} else if(m_nGameState > 30) {
				// ラウンド終了のフェードイン中は場を描画しない
				if(m_nGameState != 210) {
					// The field is skipped during 210 so the final-result animation plays over an
					// empty table.
					drawField();
				}
			} else {
				drawOyaSelect();
			}

		}
	}

	/**
	 * 親決め画面中かどうかのチェック
	 */
	protected boolean isOyaSelectScene() {
		// Oya scenes where the debug buttons are active; the automatic choice 25 is left out.
		return (m_nGameState == 21 || m_nGameState == 22 ||
				m_nGameState == 23 || m_nGameState == 24 ||
				m_nGameState == 26);
	}

    /**
     * Draws the 48 spread oya cards during the manual choice, and the two picked cards during the
     * automatic one.
     */
    protected void drawOyaSelect() {
        switch (m_nGameState) {
            case 21:
            case 22:
            case 23:
            case 24:
                for (int i = 0; i < 48; i++) {
                    int fudaNo = m_nOyaSelFuda[i];
                    m_Fuda[fudaNo].draw();
                }
                break;
            case 26:
                //プレイヤーと敵の選んだ札を表示
                Fuda my_fuda = m_Fuda[m_nOyaFuda[0]];
                // Once the wait reaches 230, each picked card's month (index/4 + 1, so card 13
                // shows 4) is written 360 px below and 350 px above center.
                Fuda enemy_fuda = m_Fuda[m_nOyaFuda[1]];

                my_fuda.draw();
                enemy_fuda.draw();
                if (m_nWaitCount >= 230) {
                    int player_month = m_nOyaFuda[0] / 4 + 1;
                    int enemy_month = m_nOyaFuda[1] / 4 + 1;

                    GameContext context = GameContext.get();
                    int center_x = context.viewCenterX();
                    int center_y = context.viewCenterY();
                    drawMonthCore(center_x - 8, center_y + 360, player_month, ImageAnchor.RIGHT);		//プレイヤーの選んだ花札の月
                    drawMonthCore(center_x - 8, center_y - 350, enemy_month, ImageAnchor.RIGHT);		//敵の選んだ花札の月
                }
                break;
            default:
                break;
        }
    }

    //=============================================================================
    //場の描画
    //=============================================================================
    protected void drawField() {
        //(フィールド＆手札系)
        if (m_nGameState != 211 &&
                m_nGameState != 11 &&
                m_nGameState > 30) {
            // The month label is hidden while a yaku effect is running.
            if (mYakuEffect.isFinished())//役エフェクトが終わっている？
            {
                drawMonth(false);        //場の月表示
            }
        }

        //アバター(SDキャラ)の描画
        drawAvatar(0);
        // Layering of the field from back to front: avatars, pile, field slots, hiko group,
        // captured piles, yaku effects, opponent hand, player hand, the card in play, the drawn
        // card, the field-choice dimming, the shockwave, debug marks and avatar touch areas.
        drawAvatar(1);

        //THIS-(フィールド＆手札系)
        if (mYakuEffect.isFinished()) {
            // Table cards are hidden while a yaku effect covers the screen.
            drawYamaFuda();
            int i;
            for (i = 0; i < 16; i++) {
                if (m_nFieldFuda[i] >= 0) {
                    m_Fuda[this.m_nFieldFuda[i]].draw();
                }
            }

            //光札の位置に出すセット
            if (this.m_bHikoFlag) {
                // The hiko group is only drawn while it is on the field.
                for (i = 0; i < 3; ++i) {
                    if (m_nHikoFuda[i] >= 0) {
                        this.m_Fuda[this.m_nHikoFuda[i]].draw();
                    }
                }
            }

            //取得した花札表示(プレイヤー＆敵)
            drawObtainFuda(0);
            drawObtainFuda(1);
        }

        //－－－－－－－－－－－－－－－－
        //エフェクト
        //－－－－－－－－－－－－－－－－
        //THIS-役エフェクト
        mYakuEffect.drawFront();

        //THIS-揃える演出背景
        mYakuAlignEffect.drawBackground();

        //THIS-カードを揃えるエフェクト
        mYakuAlignEffect.draw();

        //－－－－－－－－－－－－－－－－
        //プレイヤー、敵手札
        //－－－－－－－－－－－－－－－－
        boolean is_cpu = isOfflineBattle();
        //THIS-敵手札
        for (int i = 0; i < 8; i++) {
            // The opponent card currently being played is skipped here and drawn on top by the
            // in-play step below.
            int num2 = m_Player[1].getHandFuda(i);
            if (num2 < 0) {
                continue;
            }

            //現在の持ち主ではない or 花札が同じではない
            if (m_nNowPlayer != 1 || m_nHandIndex != i) {
                // The opponent's cards are drawn face up only in CPU games with debug mode on;
                // otherwise each Fuda draws with its own face state.
                if (is_cpu) {
                    if (mDebugMode) {
                        m_Fuda[num2].drawNonReverse();
                    } else {
                        m_Fuda[num2].draw();
                    }
                } else {
                    m_Fuda[num2].draw();
                }
            }
        }

        //プレイヤーの手札をフィールド参照して表示
        for (int i = 0; i < 8; ++i) {
            int num3 = this.m_Player[0].getHandFuda(i);
            if (num3 < 0) {
                continue;
            }
            //現在の持ち主ではない or 花札が同じではない
            if (this.m_nNowPlayer != 0 || this.m_nHandIndex != i) {
                // Player hand cards use drawTefuda, and the lifted card is skipped so it can be
                // drawn last.
                this.m_Fuda[num3].drawTefuda();
            }
        }

        //THIS-進行中の花札
        if (m_nHandIndex >= 0) {
            int num4 = m_nHandFuda;
            // If the hand slot no longer yields a card (it has been removed from the hand), the
            // card kept in m_nHandFuda is drawn instead.
            int fuda = m_Player[m_nNowPlayer].getHandFuda(m_nHandIndex);
            if (fuda >= 0) {
                num4 = fuda;
            }
            if (num4 >= 0) {//花札がある
                Fuda cFuda = m_Fuda[num4];

                m_Fuda[num4].drawTefuda();
            }
        }

        //THIS-現在引いている札の表示
        if (m_nYamaAppear >= 0) {
            // The drawn pile card is drawn above both hands.
            m_Fuda[m_nYamaAppear].draw();
        }

        //場のカードをタッチしてから次の候補カードを選択するための暗幕
        if (m_nGameState == 42 || m_nGameState == 61) {
            if (m_nNowPlayer == 0) {
                if (m_bFieldSelectFlag) {
                    // During the player's field choice the table is dimmed at 50% and only the two
                    // candidate cards are redrawn above the dim.
                    SmartDrawer.drawFillScreen(0, 0, 0, 0.5f);

                    int plMonth1 = m_nFieldFuda[m_nFieldSelIndex[0]];
                    int plMonth2 = m_nFieldFuda[m_nFieldSelIndex[1]];

                    if (plMonth1 >= 0) {
                        m_Fuda[plMonth1].draw();
                    }
                    if (plMonth2 >= 0) {
                        m_Fuda[plMonth2].draw();
                    }
                }
            }
        }

        //衝撃波エフェクト
        mShougekihaEffect.draw();

        //デバッグ時の重心表示
        if (mDebugMode) {
            // In debug mode the CPU's weight for each hand card, and for the card in play, is
            // printed over it.
            for (int i = 0; i < 8; i++) {
                int no = m_Player[1].getHandFuda(i);
                if (no < 0) {
                    continue;
                }
                if (is_cpu) {
                    m_Fuda[no].drawWeightPoint();
                }
            }
            if( m_nHandFuda != -1 ) {
                m_Fuda[m_nHandFuda].drawWeightPoint();
            }
        }
        //アバターのタッチ用全身描画
        drawAvatarTouchFull(0);
        drawAvatarTouchFull(1);
    }



    //=============================================================================
    //アバターの描画処理
    //=============================================================================
    protected void drawAvatar(int plID) {
        // Draws half-body avatars at 1.5 scale: the player in the corner at (0,0) and the opponent
        // in the opposite corner of the view.
        GameContext context = GameContext.get();
        if (mAvatars[plID] != null) {
            int width = mAvatars[plID].getAvatarWakuWidth();
            int height = mAvatars[plID].getAvatarWakuHeight();
            if (plID == 0) {
                int x = width / 2;
                int y = height / 2;
                mAvatars[plID].setDrawScale(1.5f);
                mAvatars[plID].draw(context.getBatch(), Avatar.DrawType.HALF, x, y);
            } else {
                int x = context.viewWidth() - width / 2;
                int y = context.viewHeight() - height / 2;
                mAvatars[plID].setDrawScale(1.5f);
                mAvatars[plID].draw(context.getBatch(), Avatar.DrawType.HALF, x, y);
            }
        }
    }

    protected void drawAvatarTouchFull(int plID) {
        GameContext context = GameContext.get();
        if (mAvatars[plID] != null) {
            float width = mAvatars[plID].getAvatarWakuWidth();
            float height = mAvatars[plID].getAvatarWakuHeight();
            // The full-body touch area is offset by 0.625 of the frame height (100 px for a 160 px
            // frame): added for the player and subtracted twice (plus the body height) for the
            // opponent.
            int thumbnail_diff = (int)( 0.625f * height );
            if (plID == 0) {
                int x = (int)width / 2;
                int y = (int)height / 2;
                mAvatars[plID].drawTouchFull(context.getBatch(), x, y+thumbnail_diff);
            } else {
                int x = context.viewWidth() - (int)width / 2;
                int y = context.viewHeight() - (int)height / 2;
                int full_y = y - thumbnail_diff*2 - mAvatars[plID].getAvatarDrawHeight(Avatar.DrawType.FULL);
                mAvatars[plID].drawTouchFull(context.getBatch(), x, full_y);
            }
        }
    }

    //=============================================================================
    //山札の描画
    //=============================================================================
    protected void drawYamaFuda() {
        //背面の処理
        int yama_size = m_YamaFuda.size;
        // One card back per pile card, each 2 px further up and left, so a 24-card pile ends 46 px
        // from the base position.
        int max = 48;
        for (int i = 0; i < max && i < yama_size; ++i) {
            int add = i * 2;
            SmartDrawer.drawScale(imgFudaRevTexture, ImageAnchor.CENTER, this.getX(this.YAMA_FUDA_X)-add, this.getY(this.YAMA_FUDA_Y)-add, 96, 157, 0.75f, 0.75f);
        }

        // If the top of the pile is the card last revealed by an item, its face is drawn at the
        // top position with a half-transparent back over it.
        if (mTransparentYamaFudaIds.size > 0 && m_YamaFuda.size > 0) {
            int fudaID = mTransparentYamaFudaIds.peek().intValue();
            int topFudaID = m_YamaFuda.peek();
            if (topFudaID == fudaID) {
                int add = (yama_size-1) * 2;
                SmartDrawer.drawScale(m_Fuda[fudaID].getRegion(), ImageAnchor.CENTER, this.getX(this.YAMA_FUDA_X)-add, this.getY(this.YAMA_FUDA_Y)-add, 96, 157, 0.75f, 0.75f);
                SmartDrawer.drawScale(imgFudaRevTexture, ImageAnchor.CENTER, this.getX(this.YAMA_FUDA_X)-add, this.getY(this.YAMA_FUDA_Y)-add, 96, 157, 0.75f, 0.75f, 0.5f);
            }
        }
    }

    //=============================================================================
    //得点描画
    //=============================================================================
    protected void drawScore() {
        // Scores sit at 75% and 25% of the view height (minus 30 for the opponent), with the oya
        // marker 46 px above the player's score or below the opponent's.
        GameContext context = GameContext.get();

        int player_oya_y = (int) (context.viewHeight() * 0.75f) - 46;
        int player_score_y = (int) (context.viewHeight() * 0.75f);

        int enemy_oya_y = (int) (context.viewHeight() * 0.25f - 30f) + 46;
        int enemy_score_y = (int) (context.viewHeight() * 0.25f - 30f);

        //プレイヤー
        //点数：
        int add_wid = 0;

        int player_add_x = 5 + add_wid;
        // drawScaleNumber returns the width drawn, which places word region 2 right after the
        // player's number.
        add_wid = SmartDrawer.drawScaleNumber(imgGameNumTexture, imgGameWordTexture.get(4), ImageAnchor.UPPERLEFT, player_add_x, player_score_y, 1.0f, 1.0f, m_Player[0].getSumScore(), 0);
        player_add_x = 5 + add_wid;SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.UPPERLEFT, player_add_x, player_score_y);

        //敵
        //点数：
        add_wid = 0;

        // The opponent's score is right-aligned: word region 2 at the edge, the number to its
        // left.
        int enemy_add_x = context.viewWidth() - 5 - add_wid;SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.UPPERRIGHT, enemy_add_x,  enemy_score_y);
        enemy_add_x -= imgGameWordTexture.get(2).getRegionWidth();SmartDrawer.drawScaleNumber(imgGameNumTexture, imgGameWordTexture.get(4), ImageAnchor.UPPERRIGHT, enemy_add_x,  enemy_score_y, 1.0f, 1.0f, m_Player[1].getSumScore(), 0);

        if (m_nOyaPlayer == 0) {
            SmartDrawer.draw(imgGameWordTexture.get(0), ImageAnchor.UPPERLEFT,  5,  player_oya_y);
        } else {
            SmartDrawer.draw(imgGameWordTexture.get(0), ImageAnchor.UPPERRIGHT, context.viewWidth() - 5,  enemy_oya_y);
        }
    }

    //=============================================================================
    //完成した役とリーチの役を得点付きで取得花札の位置に表記
    //=============================================================================
    protected void drawObtainFudaPoint(int pl) {

        // Labels each of a player's captured piles with its completed yaku and then its reach
        // yaku, stacked down the pile of the yaku's card type. Nothing is drawn before the player
        // captures a card.
        GameContext context = GameContext.get();
        int obtain = m_Player[pl].getObtainNum();
        if (obtain <= 0) {
            return;
        }
        int[] yaku_cnt = {0, 0, 0, 0};

        //役の表示（完成）
        for (int i = 0; i < 12; i++) {
            if (this.m_nReachFlag[pl][i] == 2) {//完成
                // MH_NEED[i][5] gives the card-type column the label belongs to; yaku_cnt counts
                // labels per column so the next one goes one label lower.
                int yaku_type = GameDefine.MH_NEED[i][5];
                int pos_x = context.viewCenterX() - OBTAIN_FUDA_WIDTH / 2 + OBTAIN_FUDA_POS[pl][yaku_type][0];
                int pos_y = context.viewCenterY() - OBTAIN_FUDA_HEIGHT / 2 + OBTAIN_FUDA_POS[pl][yaku_type][1] + yaku_cnt[yaku_type] * imgYakuCompTexture.get(i).getRegionHeight();
                SmartDrawer.draw(imgYakuCompTexture.get(i), ImageAnchor.UPPERLEFT, pos_x, pos_y);

                int plus_width = 0;
                int point = GameDefine.MH_NEED[i][0];
                int extra_point = 0;
                // Yaku 9, 10 and 11 earn one more point per card over 5, 5 and 10: seven of the
                // type-2 cards add 2 to yaku 10's base.
                switch (i) {
                    case 9:
                        extra_point = m_Player[pl].getObtainTaneNum() - 5;
                        break;
                    case 10:
                        extra_point = m_Player[pl].getObtainTanNum() - 5;
                        break;
                    case 11:
                        extra_point = m_Player[pl].getObtainKasuNum() - 10;
                        break;
                    default:
                        break;
                }

                if (extra_point > 0) {
                    point += extra_point;
                }
                // The number is right-anchored at label width + digit width × digits, so two-digit
                // values (over 9) get twice the room.
                int widthNum = point > 9? 2: 1;
                plus_width += imgYakuCompTexture.get(i).getRegionWidth() + (imgCompNumTexture.get(0).getRegionWidth() * widthNum);                // 数字表記から＋した大きさ
                SmartDrawer.drawNumber(imgCompNumTexture, ImageAnchor.UPPERRIGHT, pos_x + plus_width, pos_y, point, 1);
                plus_width += 2;				// 「点」の文字を数字から２ずらす
                SmartDrawer.draw(imgCompNumPointTexture, ImageAnchor.UPPERLEFT, pos_x + plus_width, pos_y);
                yaku_cnt[yaku_type]++;
            }
        }


        //役の表示（リーチ）
        for (int i = 0; i < 12; i++) {
            // Reach labels use the same column counters, so they stack under any completed labels
            // of that column and show only the base points.
            if (this.m_nReachFlag[pl][i] == 1) {//リーチ
                int yaku_type = GameDefine.MH_NEED[i][5];
                int pos_x = context.viewCenterX() - OBTAIN_FUDA_WIDTH / 2 + OBTAIN_FUDA_POS[pl][yaku_type][0];
                int pos_y = context.viewCenterY() - OBTAIN_FUDA_HEIGHT / 2 + OBTAIN_FUDA_POS[pl][yaku_type][1] + yaku_cnt[yaku_type] * imgYakuReachTexture.get(i).getRegionHeight();
                SmartDrawer.draw(imgYakuReachTexture.get(i), ImageAnchor.UPPERLEFT, pos_x, pos_y);

                int plus_width = 0;
                int point = GameDefine.MH_NEED[i][0];
                int widthNum = point > 9? 2: 1;
                plus_width += imgYakuReachTexture.get(i).getRegionWidth() + (imgReachNumTexture.get(0).getRegionWidth() * widthNum);                // 数字表記から＋した大きさ
                SmartDrawer.drawNumber(imgReachNumTexture, ImageAnchor.UPPERRIGHT, pos_x + plus_width, pos_y, point, 1);
                SmartDrawer.draw(imgReachNumPointTexture, ImageAnchor.UPPERLEFT, pos_x + plus_width, pos_y);
                yaku_cnt[yaku_type]++;
            }
        }
    }

    //=============================================================================
    //プレイヤーと相手の取得花札表示
    //=============================================================================
    protected void drawObtainFuda(int pl) {
        // Draws captured cards in capture order, skipping empty entries.
        int obtain = m_Player[pl].getObtainNum();
        if (obtain <= 0) {
            return;
        }

        for (int i = 0; i < obtain; i++) {
            int fuda_idx = m_Player[pl].getObtainFuda(i);
            if (fuda_idx >= 0) {
                m_Fuda[fuda_idx].draw();
            }
        }
    }

    //=============================================================================
    //結果描画
    //=============================================================================
    protected void drawRoundResult() {
        // Nothing is drawn at local state 0, before roundResult has run.
        if (m_nLocalState<=0) {
            return;
        }

        float alpha = 1.0f;
        if( m_nResFadeCount < 20 )
        {
            // Fade alpha is count/20: count 10 gives 0.5, and 20 or more gives full opacity.
            alpha = (float)(m_nResFadeCount)/20f;
        }

        drawResultYakuList(alpha);

        //点数を結果に表示
        drawResultPoint(alpha);
    }

    //=============================================================================
    //結果描画(Yaku)
    //=============================================================================
    protected void drawResultYakuList(float alpha) {
        // Lists the round's yaku as panels. A teyaku gets one panel. Otherwise the winner's yaku
        // fill a three-column grid, and the other player's yaku go in a second grid below unless
        // practice mode has rule flag 5 off.
        GameContext context = GameContext.get();
        //手役の場合
        if (m_nTeyakuPlayer != -1) {
            // Teyaku panel: uses the cards and score set by checkTeyaku.
            int base_add_pos_x = context.viewCenterX() - 213;
            int base_add_pos_y = context.viewCenterY() - 340;
            SmartDrawer.draw(imgMHBGTexture, ImageAnchor.CENTER, base_add_pos_x, base_add_pos_y, alpha);

            SmartDrawer.drawScale(imgResultYakuTexture.get(m_nResultMadeHandNo+1), ImageAnchor.CENTER, base_add_pos_x, base_add_pos_y-45, 0.75f, 0.75f, alpha);

            drawResultFudaList(base_add_pos_x, base_add_pos_y+5, alpha);
            drawResultNum(imgGameWordTexture, imgGameNumTexture, m_nResultScore, base_add_pos_x, base_add_pos_y+48, ImageAnchor.RIGHT, false, alpha);
            SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.LEFT, base_add_pos_x, base_add_pos_y+48, alpha);
        } else {
            int max = 0;

            if (m_nAgariPlayer != -1) {
                int base_add_pos_x = context.viewCenterX() - 213;
                int base_add_pos_y = context.viewCenterY() - 340;

                //アガったプレイヤーの役とイラストを表示
                for(int i = 0; i < 12; i++) {
                    // Only yaku recorded as made for the winner are shown, and getMadeHandFuda
                    // rebuilds each panel's card list.
                    if (m_Player[m_nAgariPlayer].getMadeHand(i) != 1) { //揃っていない役は飛ばす
                        continue;
                    }

                    // Yaku 9-11 add the extra card count to their base points, as in scoring.
                    int score = 0;
                    switch (i) {
                        case 9:
                        case 10:
                        case 11:
                            score = GameDefine.MH_NEED[i][0] + m_Player[m_nAgariPlayer].getMadeExCount(i);
                            break;
                        default:
                            score = GameDefine.MH_NEED[i][0];
                            break;
                    }

                    //背景表示
                    int x = base_add_pos_x + (max % 3) * 213;
                    // Grid cell = (index % 3, index / 3) at 213 x 140 spacing: the fourth yaku
                    // (index 3) goes at column 0, row 1.
                    int y = base_add_pos_y + (max / 3) * 140;
                    SmartDrawer.draw(imgMHBGTexture, ImageAnchor.CENTER, x, y, alpha);

                    //役名と実際に使った花札を表示
                    SmartDrawer.drawScale(imgResultYakuTexture.get(i+1), ImageAnchor.CENTER, x, y-45, 0.75f, 0.75f, alpha);
                    getMadeHandFuda(m_nAgariPlayer, i);
                    drawResultFudaList(x, y+5, alpha);
                    drawResultNum(imgGameWordTexture, imgGameNumTexture, score, x,  y+48, ImageAnchor.RIGHT, false, alpha);
                    SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.LEFT,  x,  y+48, alpha);
                    max++;
                }

                // The second grid starts 30 px below the winner's rows: four winner yaku take two
                // rows, so it starts at center - 340 + 30 + 280 = center - 30.
                if (!isPracticeMode() ||
                        context.getGameSettings().gameRuleFlag[5] != 0) {
                    //アガったプレイヤーの役の下段に相手の役を並べる
                    base_add_pos_y = context.viewCenterY() - 340 + 30 + (max/3 + (max%3==0? 0: 1)) * 140;
                    int agari_team = 1 - m_nAgariPlayer;
                    int add = 0;
                    for(int i = 0; i < 12; i++)
                    {
                        if( m_Player[agari_team].getMadeHand( i ) != 1 )
                        {
                            continue;
                        }

                        int score = 0;
                        switch (i) {
                            case 9:
                            case 10:
                            case 11:
                                score = GameDefine.MH_NEED[i][0] + m_Player[agari_team].getMadeExCount(i);
                                break;
                            default:
                                score = GameDefine.MH_NEED[i][0];
                                break;
                        }

                        //背景表示
                        int x = base_add_pos_x + (add%3)*213;
                        int y = base_add_pos_y + (add/3)*140;
                        SmartDrawer.draw(imgMHBGTexture, ImageAnchor.CENTER, x, y, alpha);

                        //役名と実際に使った花札を表示
                        SmartDrawer.drawScale(imgResultYakuTexture.get(i+1), ImageAnchor.CENTER, x, y-45, 0.75f, 0.75f, alpha);
                        getMadeHandFuda(agari_team, i);
                        drawResultFudaList(x, y+5, alpha);
                        drawResultNum(imgGameWordTexture, imgGameNumTexture, score, x,  y+48, ImageAnchor.RIGHT, false, alpha);
                        SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.LEFT,  x,  y+48, alpha);
                        add++;
                    }

                    // The heading above the second grid (word region 3, 57.5 px higher) is drawn
                    // only if the other player has any yaku.
                    if( add > 0 )
                    {
                        SmartDrawer.draw(imgResultWordTexture.get(3), ImageAnchor.LOWER, context.viewCenterX(), (int)(base_add_pos_y - 57.5f), alpha);
                    }
                }
            }
        }
    }



	/**
	 * ラウンド間ウェイト処理
	 */
	protected void gameRoundWait()
	{
		// Counts down from 30 and moves on when the count goes negative (the 31st frame).
		--m_nWaitCount;
		if (m_nWaitCount<0)
		{

			// The first round chooses the oya automatically (25); later rounds take the oya
			// decided by roundResult and deal at once (30).
			if (m_nGameRound == 0) {
				nextGameState(25);
			} else {
				m_nOyaPlayer = m_nNextOyaPlayer;
				m_nNowPlayer = m_nOyaPlayer;

				nextGameState(30);
			}
		}
	}




	/// 親決め初期化処理
	protected void gameOyaSelectInit()
	{
		// Shuffles the pile and lays the 48 cards out face down in 8 columns × 6 rows for the
		// manual oya choice, starting hidden so gameOyaSelectMove can reveal them one by one.
		GameContext context = GameContext.get();
		m_YamaFuda.shuffle();   // 花札をシャッフル

		float base_x, base_y, add_height;
		int i;

		// ベース座標の設定
		add_height = (FUDA_HEIGHT * 0.8f) / 2 + 5.0f;

		// Columns start at center - 48*7 = center - 336 and step 96. Rows step 2 × (157*0.8/2 + 5)
		// = 135.6 from center - 339.
		base_x = context.viewCenterX() - (FUDA_WIDTH / 2) * 7;
		base_y = context.viewCenterY() - add_height * 5;

		float x =base_x;
		float y = base_y;
		context.log("base_x="+x+":base_y="+y);

		// 親選択花札の初期化
		for(i=0; i<48; i++){
			// 親選択花札のリストをセット
			context.log("YamaFuda["+i+"]="+m_YamaFuda.get(i));
			m_nOyaSelFuda[i] = m_YamaFuda.get(i);
			m_Fuda[m_nOyaSelFuda[i]].setVisible(false);

			// 花札初期座標
			m_Fuda[m_nOyaSelFuda[i]].drawInit(FUDA_WIDTH*(i % 8) + base_x,
					MathUtils.floor(add_height*2*MathUtils.floor(i / 8) + base_y));
			m_Fuda[m_nOyaSelFuda[i]].setTargetScale(0.8f,0.8f);
			m_Fuda[m_nOyaSelFuda[i]].setAnchor(4);
		}

		m_nDrawMoveWait = 0;

		// 親選択移動処理へ
		nextGameState(21);
	}

	/// 親選択移動処理
	protected void gameOyaSelectMove()
	{
		// Reveals the next oya card every second frame, so card n appears at frame 2n and the last
		// (n = 47) at frame 94. The state moves on once all 48 are visible and done moving.
		GameContext context = GameContext.get();
		int i, num, finish;

		// 親選択花札を1枚ずつ出現
		if(m_nDrawMoveWait % 2 == 0){
			num = (int)Math.floor(m_nDrawMoveWait / 2);
			if(num<48){
				int index=m_nOyaSelFuda[num];

				m_Fuda[index].setVisible(true);
				context.log("fuda["+index+"]:visible");

			}
		}
		m_nDrawMoveWait++;

		//花札が移動完了したか
		finish = 0;
		for (i=0; i<48; i++)
		{
			int index = m_nOyaSelFuda[i];
			if(m_Fuda[index].isVisible()){
				if(m_Fuda[index].allActMove()){
					++finish;
				}
			}
		}

		//花札移動完了
		if (finish == 48)
		{
			// 親花札の選択処理へ
			for (i=0; i<48; i++)
			{
				// Straightens all cards before the player may pick one.
				int index = m_nOyaSelFuda[i];
				m_Fuda[index].setAngle(0.0f,true);
			}
			// 親花札の選択
			nextGameState(22);
		}
	}

	/// 親選択処理
	protected void gameOyaSelectOpen()
	{
		// Flips the player's pick: scaleX falls 0.2 per frame to 0, the face turns up, then it
		// grows back to 0.8. After that the opponent's card is picked at random, never the same as
		// the player's.
		int index = m_nOyaFuda[0];
		if(m_nOyaOpen[0] < 100)  ///< 選択時処理
		{
			m_Fuda[index].addScaleX(-0.2f);
			if(m_Fuda[index].getScaleX() <= 0){
				m_Fuda[index].setScaleX(0.0f);
				m_Fuda[index].setReverse(false);
				m_nOyaOpen[0] = 100;
			}
		} else {  ///< 表向き表示時
			m_Fuda[index].addScaleX(0.2f);
			if(m_Fuda[index].getScaleX() >= 0.8f){
				m_Fuda[index].setScaleX(0.8f);

				// 親選択花札[1]を選択する(ランダム)
				int sel;
				do{
					sel = MathUtils.random(0,1000) % 48;
				}while(m_nOyaSelFuda[sel] == m_nOyaFuda[0]);
				m_nOyaFuda[1] = m_nOyaSelFuda[sel];
				m_nOyaOpen[1] = 0;

				nextGameState(24);
			}
		}
	}

	/// 親選択CPU側処理
	protected void gameOyaSelectCPU()
	{
		int index = m_nOyaFuda[1];
		// Opponent flip: 20 frames of delay, shrink to 0 and turn face up, grow back to 0.8, then
		// hold from 200 to 220 before comparing.
		if(m_nOyaOpen[1] < 20)
		{
			m_nOyaOpen[1]++;
		} else if(m_nOyaOpen[1] == 100) {
			m_Fuda[index].addScaleX(0.2f);
			if(m_Fuda[index].getScaleX() >= 0.8f){
				m_Fuda[index].setScaleX(0.8f);
				m_nOyaOpen[1] = 200;
			}
		} else if(m_nOyaOpen[1] >= 200){
			m_nOyaOpen[1]++;
			if(m_nOyaOpen[1] == 220){
				//親を決める
				if(m_nOyaFuda[0] < m_nOyaFuda[1]){
					m_nOyaPlayer = 0;//自分
				} else {
					m_nOyaPlayer = 1;//CPU
				}
				nextGameState(30); //次の処理へ
			}
		} else {
			m_Fuda[index].addScaleX(-0.2f);
			if(m_Fuda[index].getScaleX() <= 0){
				m_Fuda[index].setScaleX(0.0f);
				m_Fuda[index].setReverse(false);
				m_nOyaOpen[1] = 100;
			}
		}
	}

	/// 自動で親決め
	protected void gameOyaAutoSelect()
	{

		// Automatic oya choice is left to the subclass.
		selectOyaFuda();

	}

	/// 親花札セット
	protected void setOyaFudaProc()
	{
		// A retire flag of 1 is moved to 2 and starts timer 4 for 4000 ms.
		if(m_nRetire == 1)
		{
			m_nRetire = 2;
			m_timer[4].startTimer(4000);
		}

		//自分と相手の親決め用花札をセット
		//自分
		int pl;
		// Picks two different months out of 12 and then a random card within each (month*4 +
		// 0..3). Distinct months make the index comparison strict, so there is never a tie.
		pl = MathUtils.random(0,1000) % 12;
		int op;
		while(true)
		{
			op = MathUtils.random(0,1000) % 12;
			if(pl != op){
				break;
			}
		}
		m_nOyaFuda[0] = pl * 4 + MathUtils.random(0,100) % 4;
		m_nOyaFuda[1] = op * 4 + MathUtils.random(0,100) % 4;

		//親決め
		if(m_nOyaFuda[0] < m_nOyaFuda[1]){
			m_nOyaPlayer = 0;//自分
		} else {
			m_nOyaPlayer = 1;//CPU
		}


	}

	/// 親決め結果花札表示処理
	protected void setDisplayOyaFuda()
	{
		// Shows the player's oya card 200 px below center and the opponent's 200 px above, then
		// starts the automatic reveal.
		GameContext context = GameContext.get();
		m_Fuda[m_nOyaFuda[0]].setPos((context.viewCenterX()), (context.viewCenterY() + 200));
		m_Fuda[m_nOyaFuda[0]].setVisible(true);
		m_Fuda[m_nOyaFuda[1]].setPos((context.viewCenterX()), (context.viewCenterY() - 200));
		m_Fuda[m_nOyaFuda[1]].setVisible(true);

		m_nWaitCount = 0;

		// 親決めAUTO処理へ
		nextGameState(26);
	}

	/// 親決めオートオープン処理
	protected void gameOyaAutoOpen()
	{
		// Timeline of m_nWaitCount: frames 0-29 wait. At 30 both cards shrink until face up (the
		// counter stays 30 until then, then becomes 100). At 100 they grow to full size (then
		// 200), and 200-229 hold. At 230 the oya card is highlighted, at 260
		// onAutoOyaSelectMoveEnd runs, and from then on each frame checks checkAutoOyaSelectEnd.
		int idx, idx2;
		if(m_nWaitCount < 30){
			++m_nWaitCount;
		} else if(m_nWaitCount == 100){
			idx = m_nOyaFuda[0];
			idx2 = m_nOyaFuda[1];
			m_Fuda[idx].addScaleX(0.2f);
			m_Fuda[idx2].addScaleX(0.2f);
			if(m_Fuda[idx].getScaleX() >= 1.0f) {
				m_Fuda[idx].setScaleX(1);
				m_Fuda[idx2].setScaleX(1);
				m_nWaitCount = 200;
			}
		} else if( m_nWaitCount >= 200){


			if(++m_nWaitCount >= 230){
				if(m_nWaitCount==230)
				{
					m_Fuda[m_nOyaFuda[m_nOyaPlayer]].setMatchRect(true);

				}else if(m_nWaitCount>=260){
					if(m_nWaitCount==260)
					{
						onAutoOyaSelectMoveEnd();
					}
					// 親花札移動処理実行中



					if(checkAutoOyaSelectEnd())
					{
						onAutoOyaSelectEnd();
						m_Fuda[m_nOyaFuda[m_nOyaPlayer]].setMatchRect(false);
						if(isOnlineBattle())
						{
							// Online, dealing waits until either the send or the receive flag is
							// raised, then clears both.
							if( (m_nSendFlag==1) ||(  (m_nRecvFlag==1) ))
							{
								m_nSendFlag=0;
								m_nRecvFlag=0;
								nextGameState(30);
							}
						}
						else
						{
							nextGameState(30);
						}

					}

				}
			}
		} else {
			idx = m_nOyaFuda[0];
			idx2 = m_nOyaFuda[1];
			m_Fuda[idx].addScaleX(-0.2f);
			m_Fuda[idx2].addScaleX(-0.2f);
			if(m_Fuda[idx].getScaleX() <= 0){
				m_Fuda[idx].setScaleX(0.0f);
				m_Fuda[idx2].setScaleX(0.0f);
				m_Fuda[idx].setReverse(false);
				m_Fuda[idx2].setReverse(false);
				m_nWaitCount = 100;
			}
		}
	}
	/**
	 * Hooks for subclasses at the end of the automatic oya choice; empty here.
	 */
	protected void onAutoOyaSelectMoveEnd()
	{

	}
	protected void onAutoOyaSelectEnd()
	{

	}

	/**
	 * 移動先の座標を設定する
	 * @param index 移動先の場位置(負の値なら空いている場所)
	 */
	protected void setTargetPos(int index)
	{
		// With no match, the card goes to the first empty slot 0..15. If none is empty,
		// m_nTargetFLD and the target position stay unchanged.
		if(index < 0)  ///< 引数が無いならば空いてる場所に移動
		{
			int pos;
			for(pos=0; pos<16; pos++){
				if(m_nFieldFuda[pos] < 0){
					m_nTargetFLD = pos;
					m_nMoveTargetPos[0] = getX(FIELD_FUDA_POS[m_nTargetFLD][0]);
					m_nMoveTargetPos[1] = getY(FIELD_FUDA_POS[m_nTargetFLD][1]);
					break;
				}
			}
		} else {           ///< マッチしたならば花札位置に移動
			float rand_x, rand_y;
			m_nTargetFLD = index;
			// A matched card lands on top of its target with a random offset of -10..10 on each
			// axis, never 0 on either axis, so the card below stays visible.
			do{
				rand_x = (float)MathUtils.random(-10,10);
				rand_y = (float)MathUtils.random(-10,10);
			}while(rand_x == 0 || rand_y == 0);

			// Slot 16 aims at the top card of the hiko group.
			if(index == 16){                    ///< 飛行札
				m_nMoveTargetPos[0] = (int)(m_Fuda[m_nHikoFuda[0]].getX() + rand_x);
				m_nMoveTargetPos[1] = (int)(m_Fuda[m_nHikoFuda[0]].getY() + rand_y);
			} else {                ///< 場札
				m_nMoveTargetPos[0] = (int)(m_Fuda[m_nFieldFuda[index]].getX() + rand_x);
				m_nMoveTargetPos[1] = (int)(m_Fuda[m_nFieldFuda[index]].getY() + rand_y);
			}
		}
	}

	/**
	 * 手札を場に出す
	 * @param pl プレイヤー番号(0:自分　1:CPU)
	 */
	protected void setPutFuda(int pl)
	{
		// Takes the card in hand slot m_nHandIndex out of player pl's hand and starts it toward
		// its target, then re-fans the remaining cards over 20 frames. On the player's turn it
		// also resets the turn record.
		int sel;

		sel = m_Player[pl].getHandFuda( m_nHandIndex);
		// checkFieldFudaMatch also refreshes m_bFieldSelectFlag and the two candidate slots used
		// below.
		m_nFirstSelFLD = checkFieldFudaMatch(m_Fuda[sel].getFudaID());
		boolean bSelect=true;
		if(m_bFieldSelectFlag){
			// 自分の時のみフィールドマッチング選択する
			if(pl==0){
				// With two candidates the player must pick first, so the card does not start
				// moving here. The candidates are straightened and selectPlayerField starts the
				// move.
				bSelect=false;
				m_nFieldMatchIndex = -1;
				m_Fuda[ m_nFieldFuda[m_nFieldSelIndex[0]]].setAngle(0,true);
				m_Fuda[ m_nFieldFuda[m_nFieldSelIndex[1]]].setAngle(0,true);
			}else{
				// The opponent never waits: the slot chosen beforehand in m_nFieldMatchIndex (by
				// the CPU or the received turn) is used directly.
				m_bFieldSelectFlag = false;
				if(isOnlineBattle()){
					// 相手の選択に合わせる
					m_nFirstSelFLD = m_nFieldMatchIndex;
				}else{
					// CPU時は選ばれたほうへ
					m_nFirstSelFLD = m_nFieldMatchIndex;
				}
			}
		}
		if(bSelect) {
			setTargetPos(m_nFirstSelFLD);
			m_Fuda[sel].moveInit(m_nMoveTargetPos[0], m_nMoveTargetPos[1]);
			m_Fuda[sel].setTargetScale(0.75f, 0.75f);
		}
		m_nHandFuda = sel;

		// After removing the card, num is the new hand size and row num-1 of HAND_OFFSET gives the
		// fan for the cards left.
		m_Player[pl].removeHandFuda(m_nHandIndex);
		int num = m_Player[pl].getHandFudaNum();
		if(num>0) {
			int count = 0;
			for (int i = 0; i < 8; ++i) {
				int index = m_Player[pl].getHandFuda(i);
				if(index>=0) {
					if (m_nHandIndex != i) {
						m_Fuda[index].moveAdjust(getHandRelativeX(pl) + HAND_OFFSET[pl][num-1][count][0],
								getY(HAND_FUDA_Y[pl]) + HAND_OFFSET[pl][num-1][count][1]);
						m_Fuda[index].setRound(HAND_OFFSET[pl][num-1][count][2], 20);
						count++;
					}
				}
			}
		}

		// 選択された情報を保存(プレイヤー時のみ)
		if(pl == 0){
			// Only the player's turn is recorded here; the other fields are filled when field
			// choices are made.
			m_nUserData[0] = m_nHandIndex;   ///< 選択花札・場位置
			m_nUserData[1] = -1;
			m_nUserData[2] = -1;
			m_nUserData[3] = -1;
			m_nUserData[4] = -1;
		}
	}

	/**
	 * 場札マッチング調査
	 * @param fuda_id 調べる札のid
	 * @return 一致した場位置(16:飛行札と同じ月、-1:一致なしまたは重複)
	 */
	protected int checkFieldFudaMatch(int fuda_id)
	{
		// Finds where a card of fuda_id's month can capture. It returns 16 when the hiko group has
		// that month (and checks nothing else), the slot when exactly one field card matches, and
		// -1 otherwise; two matches also set m_bFieldSelectFlag and the two slots.
		int match = 16;
		int index;
		int count = 0;
		int i;

		// Month of the card is id/4; the same division is applied to each field card.
		int month = MathUtils.floor(fuda_id / 4);	// 月を取得
		m_nFieldSelIndex[0] = -1;
		m_nFieldSelIndex[1] = -1;
		m_bFieldSelectFlag = false;

		// 飛行花札が存在して自身と同じ月の花でないか
		if(m_bHikoFlag)
		{
			int month2 = MathUtils.floor(m_Fuda[m_nHikoFuda[0]].getFudaID() / 4);	// 月を取得
			if(month == month2)
			{
				return match;//どの場札にもマッチングしない
			}
		}

		// 場札の検索
		for(i=0; i<16; i++){
			if( m_nFieldFuda[i] >= 0 ){
				//既に選択されている場札IDは調べない
				if(m_nFirstSelFLD==i){
					// The slot already captured by the hand card this turn is skipped, because it
					// still holds that card until gameYamaEnd empties it.
					continue;
				}

				// 場札に存在する場合は、一致する場札を検索
				index = m_Fuda[m_nFieldFuda[i]].getFudaID();
				// マッチング調査
				if(MathUtils.floor(fuda_id / 4) == MathUtils.floor(index / 4)){
					m_nFieldSelIndex[count] = i;
					++count;
				}
			}
		}
		//選択肢の数を決める
		if(count==2){
			// Two matches need a choice, signalled through m_bFieldSelectFlag with -1 as the
			// return value.
			match=-1;//重複場札
			m_bFieldSelectFlag = true;
		}else if(count==1){
			match= (m_nFieldSelIndex[0]);//一致場札のもの
		}else{
			match=-1;
		}
		return match; //一致した選択IDを返す
	}

	/**
	 * 手札マッチング調査
	 * @param fuda_id 調べる札のid
	 * @param player プレイヤー番号
	 * @return 同じ月の手札位置(無ければ-1)
	 */
	protected int checkHandFudaMatch(int fuda_id, int player)
	{
		// Returns the first hand slot holding a card of the same month.
		for(int i=0; i<8; i++){
			int index = m_Player[player].getHandFuda(i);
			if(index != -1){
				int fld_id = m_Fuda[index].getFudaID();
				if(MathUtils.floor(fuda_id / 4) == MathUtils.floor(fld_id / 4)){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 場札に指定の札があるか
	 * @param fuda_id 調べる札のid
	 */
	protected boolean checkFieldFudaExist(int fuda_id)
	{
		// Looks for the exact card id among the 16 field slots; the hiko group is not searched.
		for(int i=0; i<16; i++){
			if(m_nFieldFuda[i] != -1){
				int fld_id = m_Fuda[m_nFieldFuda[i]].getFudaID();
				if(fld_id == fuda_id){
					return true;
				}
			}
		}
		return false;
	}

	// 役の花札一覧を描画
	protected void drawResultFudaList(int x, int y, float alpha) {
		// Spreads the made-hand cards around x at quarter scale. Spacing is MH_POS_WIDTH[count-2]
		// × 0.25 for fewer than 7 cards (3 cards: 25) and 140 / count otherwise (10 cards: 14).
		int length = m_MadeHandFuda.size; //総枚数
		int posWid = 0;

		if (length < 7) {
			posWid = (int) (MH_POS_WIDTH[length - 2] * 0.25f);
		} else {
			posWid = RESULT_MH_WIDTH / length;
		}

		int dx;

		//描画開始位置を指定
		for (int i = 0; i < length; i++) {

			// Even counts are centered between the middle two cards: four cards at spacing 22 land
			// at x-33, x-11, x+11, x+33.
			if (length % 2 == 0) {
				int halfNum = length / 2;
				dx = x-posWid/2 - (halfNum - 1 - i) * posWid;
			}
			else {
				int halfNum = (length - 1) / 2;
				dx = x - (halfNum - i) * posWid;
			}

			//回数分だけ描画
			m_Fuda[m_MadeHandFuda.get(i)].drawMadeHand(dx, y, 0.25f, 0,alpha);
		}
	}
	// 数字描画。描画した幅を返す
	protected int drawResultNum(Array<TextureAtlas.AtlasRegion> gameWordTexture,Array<TextureAtlas.AtlasRegion> gameNumberTexture, int num, int x, int y, ImageAnchor anchor, boolean desc,float alpha) {

		// Draws num digit by digit and returns the signed width used. Digits are taken least
		// significant first, so with desc false they go leftwards from x (anchor RIGHT) and the
		// sign goes last on the left, giving a negative width. For -25 that is 5 at x, 2 one
		// digit-width left and the sign further left.
		int no;
		boolean minus;
		if (num < 0)
		{
			minus = true;
		}
		else
		{
			minus = false;
		}


		int add_wid = 0, wid;
		Array<Integer> aryNum = new Array<Integer> ();
		int abs = Math.abs(num);
		while(true) {
			no =  (abs%10);

			aryNum.add(no);

			if (abs >= 10) {
				abs = abs/10;
			} else
				break;
		}

		// desc true reverses the digits, draws the sign first and moves rightwards, returning a
		// positive width.
		if (desc) {
			aryNum.reverse();
			if (minus == true) {
				SmartDrawer.draw(gameWordTexture.get(4), anchor, x, y, alpha); //-
				add_wid += gameWordTexture.get(4).getRegionWidth();
			}
		}
		// 数字の描画に移る
		int len = aryNum.size;
		for(int i=0; i<len; i++) {
			no = aryNum.get(i);

			SmartDrawer.draw(gameNumberTexture.get(no), anchor, x+add_wid, y, alpha);

			wid = gameNumberTexture.get(no).getRegionWidth();
			if (desc) {
				add_wid += wid;
			} else {
				add_wid -= wid;
			}

		}
		if (!desc) {
			if (minus == true) {
				SmartDrawer.draw(gameWordTexture.get(4), anchor, x + add_wid, y, alpha);
				add_wid -= gameWordTexture.get(4).getRegionWidth();
			}
		}
		return add_wid;

	}

	/**
	 * Writes both players' names, this-round scores and totals under the result panels, using
	 * white text sets for a loss or draw and black ones otherwise.
	 */
	protected void drawResultPoint(float alpha) {
		GameContext context = GameContext.get();

		final int basey  =context.viewCenterY()+135;

		Color color=Color.BLACK;


		Array<TextureAtlas.AtlasRegion> resultWord=imgResultBlackWordTexture;
		Array<TextureAtlas.AtlasRegion> gameWord=imgGameWordTexture;
		Array<TextureAtlas.AtlasRegion> gameNumberTexture=imgGameNumTexture;

		if(
				mCurrentResult==RoundResult.LOSE || mCurrentResult==RoundResult.DRAW
				)
		{
			color=Color.WHITE;
			resultWord=imgResultWhiteWordTexture;
			gameWord=imgGameWhiteWordTexture;
			gameNumberTexture=imgGameWhiteNumTexture;
		}

		final int viewCenterX=context.viewCenterX();
		// The player's column is centered at a quarter of the view width and the opponent's at
		// three quarters, with numbers right-aligned at center - 80 and center + 270.
		SmartDrawer.drawString(mNameFont,context.getGameSettings().nickName,color, ImageAnchor.CENTER,context.viewWidth()/4,basey+250,alpha);

		SmartDrawer.draw(resultWord.get(1),ImageAnchor.LEFT,10,basey+290,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[0].getNowScore(), viewCenterX-80, basey+320, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX-80,basey+320,alpha);

		SmartDrawer.draw(resultWord.get(2),ImageAnchor.LEFT,10,basey+350,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[0].getSumScore(), viewCenterX-80, basey+380, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX-80, basey+380,alpha);


		SmartDrawer.drawString(mNameFont,context.getGameSettings().m_Avatar[1].name,color,ImageAnchor.CENTER,context.viewWidth()/4*3,basey+250,alpha);
		SmartDrawer.draw(resultWord.get(1),ImageAnchor.LEFT,viewCenterX+10, basey+290,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[1].getNowScore(), viewCenterX+270, basey+320, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX+270, basey+320,alpha);
		SmartDrawer.draw(resultWord.get(2),ImageAnchor.LEFT,viewCenterX+10, basey+350,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[1].getSumScore(), viewCenterX+270, basey+380, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX+270, basey+380,alpha);

	}

    /**
     * Lets subclasses hold the oya scene open; true here.
     */
    protected boolean checkAutoOyaSelectEnd(){return true;}

    /**
     * Puts all 48 cards face down and hidden on the pile at 0.75 scale, resets selections, makes
     * the oya the first to move and shuffles the pile. The subclass then decides through
     * setDrawYamaInit how dealing proceeds.
     */
    protected void gameDrawInit()
    {
        GameContext context = GameContext.get();
        int i;
        for(i = 0;i < 12 * 4;i++)
        {
            m_Fuda[i].init();
            m_Fuda[i].setVisible(false);
            m_Fuda[i].setPos(getX(YAMA_FUDA_X),getY(YAMA_FUDA_Y),0.0f,false);
            m_Fuda[i].setScale(0.75f, 0.75f);
            m_Fuda[i].setAnchor(7);
        }
        m_nHandIndex        = -1;
        m_nHandFuda         = -1;
        m_nFirstSelFLD      = -1;
        m_nSecondSelFLD     = -1;
        m_nYamaAppear       = -1;
        m_nTargetFLD        = -1;

        // The oya always moves first in a round.
        m_nNowPlayer = m_nOyaPlayer;

        m_YamaFuda.shuffle();
        String yama = "";
        for(i = 0;i < 12 * 4;i++)
        {
            yama += String.valueOf(m_YamaFuda.get(i)) + ",";
        }
        context.log(yama);
        setDrawYamaInit();
    }
    protected void gameDrawRecvYamaFuda()
    {
        GameDefine.log("ONLINE","gameDrawRecvYamaFuda:" + m_nLocalState);
        recvDrawYamaFuda();
    }
    /**
     * When the online status is 7, copies the pile order into the send buffer (entries 0..47).
     * Entry 48 is set to 111 when the opponent is oya and 222 otherwise, and the local state goes
     * to 40 or 1000 accordingly.
     */
    protected void initRoundDataSend() {
        if(COnlineGame.getInstance().m_Online.GetStatus() == 7){
            for(int i = 0;i < 48;i++){
                m_nSendData[i] = m_YamaFuda.get(i);
            }
            if(m_nOyaPlayer == 1){
                m_nSendData[48]     = 111;
                m_nOnlineScene      = ONLINE_YAMAFUDA_SEND;
                m_nLocalState       = 40;
            }else{
                m_nSendData[48]     = 222;
                m_nOnlineScene      = ONLINE_YAMAFUDA_SEND;
                m_nRecvFlag         = 0;
                m_nLocalState       = 1000;
            }
        }
    }
    /**
     * Waits for pile data. Once received it checks that the data is a full set of 48 cards,
     * replaces the local pile with it, and goes to 1001 if entry 48 is 222 or to 50 otherwise.
     */
    protected void initRoundDataRecv() {
        GameDefine.log("ONLINE","initRoundDataRecv:nRecvFlag = " + m_nRecvFlag);
        if(m_nRecvFlag == 0){
            if(COnlineGame.getInstance().m_Online.GetStatus() == 9){
                m_nOnlineScene      = ONLINE_YAMAFUDA_RECV;
            }
        }else{
            if(!isValidYamaData(m_nRecvData)){
                GameDefine.log("ONLINE","YAMADATA INVALID");
                // Bad data drops the receive flag so the next frame waits again instead of dealing
                // from a broken pile.
                m_nRecvFlag = 0;
                return;
            }
            m_YamaFuda.clear();
            for(int i = 0;i < 48;i++){
                m_YamaFuda.add(m_nRecvData[i]);
                GameDefine.log("ONLINE","YamaFuda[" + i + "] = " + String.valueOf(m_YamaFuda.get(i)));
            }
            if(m_nRecvData[48] == 222){
                GameDefine.log("ONLINE","YAMADATA RETRY");
                m_nSendFlag         = 0;
                m_nLocalState       = 1001;
            }else{
                GameDefine.log("ONLINE","YAMADATA NORMAL");
                m_nLocalState = 50;
            }
        }
    }
    /**
     * Accepts the data only if entries 0..47 hold each card index 0..47 exactly once: a repeated 7
     * or a 48 makes it false.
     */
    private boolean isValidYamaData(int[] data) {
        if(data == null || data.length < 12 * 4){
            return false;
        }
        boolean[] used = new boolean[12 * 4];
        for(int i = 0;i < 12 * 4;i++){
            int fuda = data[i];
            if(fuda < 0 || fuda >= 12 * 4 || used[fuda]){
                return false;
            }
            used[fuda] = true;
        }
        return true;
    }

    /**
     * Deals from the top (end) of the pile in four rounds of two cards each: the non-oya player,
     * then two field slots, then the oya player, giving 8 cards each and 8 on the field.
     */
    protected void gameDrawWait()
    {
        for(int i = 0;i < 4;i++)
        {
            m_Player[1 - m_nOyaPlayer].setHandFuda(i * 2 + 0, m_YamaFuda.pop());
            m_Player[1 - m_nOyaPlayer].setHandFuda(i * 2 + 1, m_YamaFuda.pop());
            for(int j = 0;j < 2;j++)
            {
                int fuda;
                // Cards that cannot be placed on the field go back to the bottom of the pile
                while(true)
                {
                    // A card that checkDrawFieldFuda rejects goes to the bottom (index 0), and the
                    // next top card is tried.
                    fuda = m_YamaFuda.pop();
                    if(checkDrawFieldFuda(fuda))
                    {
                        break;
                    }
                    m_YamaFuda.insert(0,fuda);
                }
                m_nFieldFuda[i * 2 + j] = fuda;
            }
            m_Player[m_nOyaPlayer].setHandFuda(i * 2 + 0, m_YamaFuda.pop());
            m_Player[m_nOyaPlayer].setHandFuda(i * 2 + 1, m_YamaFuda.pop());
        }
        m_nDrawMoveCount[1] = m_nDrawMoveCount[2] = 0;
        m_nDrawMoveCount[0] = 0;
        m_nLocalState       = 0;
        nextGameState(33);
    }
    /**
     * Accepts a card for the deal only if it keeps the field to at most one month with three cards
     * and none with four. If some month already has three, a card that would bring another month
     * to three (its count is 2) or a fourth card of that month (count 3) is refused. Otherwise
     * only a fourth card of a month is refused.
     */
    protected boolean checkDrawFieldFuda(int fuda)
    {
        boolean ret         = false;
        int[] monthCount    = new int[12];
        boolean hikoFlag    = false;

        for(int i = 0;i < 12;i++)monthCount[i] = 0;
        // Only slots 0..7 are counted because the deal fills those slots in order.
        for(int i = 0;i < 8;i++)
        {
            if(m_nFieldFuda[i] >= 0)
            {
                int month = MathUtils.floor(m_nFieldFuda[i] / 4);
                monthCount[month]++;
                if(monthCount[month] == 3)
                {
                    hikoFlag = true;
                }
            }
        }
        int drawMonth = MathUtils.floor(fuda / 4);
        if(hikoFlag)
        {
            if(monthCount[drawMonth] != 2)
            {
                if(monthCount[drawMonth] != 3)
                {
                    ret = true;
                }
            }
        }
        else
        {
            if(monthCount[drawMonth] != 3)
            {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * Animates the deal dealt by gameDrawWait, then fans the hands out and goes to the teyaku
     * check.
     */
    protected void gameDrawMove()
    {
        GameContext context = GameContext.get();

        switch(m_nLocalState) {
            case 0:
                // First every card gets its target: the hands stacked at their row's center slot
                // (player at scale 1.0, opponent 0.8) and the field cards at their slots at 0.75.
                for(int i = 0;i < 8;i++){
                    int fuda = m_Player[0].getHandFuda(i);
                    m_Fuda[fuda].drawInit(getHandRelativeX(0) + HAND_OFFSET[0][0][0][0],getY(HAND_FUDA_PY) + HAND_OFFSET[0][0][0][1]);
                    m_Fuda[fuda].setTargetScale(1.0f,1.0f);
                    m_Fuda[fuda].setAnchor(4);
                    fuda = m_Player[1].getHandFuda(i);
                    m_Fuda[fuda].drawInit(getHandRelativeX(1) + HAND_OFFSET[1][0][0][0],getY(HAND_FUDA_OY) + HAND_OFFSET[1][0][0][1]);
                    m_Fuda[fuda].setTargetScale(0.8f,0.8f);
                    m_Fuda[fuda].setAnchor(4);
                    m_Fuda[m_nFieldFuda[i]].drawInit(getX(FIELD_FUDA_POS[i][0]),getY(FIELD_FUDA_POS[i][1]));
                    m_Fuda[m_nFieldFuda[i]].setTargetScale(0.75f,0.75f);
                }
                // The non-oya side receives first, matching the deal order. With the player as oya
                // the batches run opponent, field, player, opponent, field, player.
                m_nLocalState = (m_nOyaPlayer == 0)?10:1;
                break;
            case 1:
                m_nDrawMoveWait = 0;
                m_nLocalState = 2;
            // Cases 1, 10 and 20 fall through on purpose, resetting the frame counter and running
            // the first step of the batch in the same frame.
            case 2:
            {
                int index;
                // Reveals one of the four cards of the current batch every second frame, then
                // waits until all four have stopped before taking the next batch.
                if((m_nDrawMoveWait % 2) == 0) {
                    index = m_nDrawMoveCount[0] + MathUtils.floor(m_nDrawMoveWait / 2.0f);
                    if (index < (m_nDrawMoveCount[0] + 4)) {
                        m_Fuda[m_Player[0].getHandFuda(index)].setVisible(true);
                    }
                }
                m_nDrawMoveWait++;

                int finish  = 0;
                for(int i = m_nDrawMoveCount[0];i < (m_nDrawMoveCount[0] + 4);i++) {
                    index = m_Player[0].getHandFuda(i);
                    if(m_Fuda[index].isVisible()){
                        if(m_Fuda[index].allActMove()){
                            m_Fuda[index].setConfScale();
                            finish++;
                        }
                    }
                }
                // After each player batch, the batch count for that player is checked. The oya's
                // second batch (count 8) ends the deal at 30.
                if(finish == 4){
                    m_nDrawMoveCount[0] += 4;
                    if(m_nOyaPlayer == 0){
                        if(m_nDrawMoveCount[0] == 8){
                            m_nLocalState = 30;
                        }else{
                            m_nLocalState = 10;
                        }
                    }else{
                        m_nLocalState = 20;
                    }
                }
            }
            break;
            case 10:
                m_nDrawMoveWait = 0;
                m_nLocalState = 11;
            case 11:
            {
                int index;
                if((m_nDrawMoveWait % 2) == 0) {
                    index = m_nDrawMoveCount[1] + MathUtils.floor(m_nDrawMoveWait / 2.0f);
                    if (index < (m_nDrawMoveCount[1] + 4)) {
                        m_Fuda[m_Player[1].getHandFuda(index)].setVisible(true);
                    }
                }
                m_nDrawMoveWait++;

                int finish  = 0;
                for(int i = m_nDrawMoveCount[1];i < (m_nDrawMoveCount[1] + 4);i++) {
                    index = m_Player[1].getHandFuda(i);
                    if(m_Fuda[index].isVisible()){
                        if(m_Fuda[index].allActMove()){
                            m_Fuda[index].setConfScale();
                            finish++;
                        }
                    }
                }
                if(finish == 4){
                    m_nDrawMoveCount[1] += 4;
                    if(m_nOyaPlayer == 1){
                        if(m_nDrawMoveCount[1] == 8){
                            m_nLocalState = 30;
                        }else{
                            m_nLocalState = 1;
                        }
                    }else{
                        m_nLocalState = 20;
                    }
                }
            }
            break;
            case 20:
                m_nDrawMoveWait = 0;
                m_nLocalState = 21;

            case 21:
            {
                int index;
                if((m_nDrawMoveWait % 2) == 0) {
                    index = m_nDrawMoveCount[2] + MathUtils.floor(m_nDrawMoveWait / 2.0f);
                    if (index < (m_nDrawMoveCount[2] + 4)) {
                        m_Fuda[m_nFieldFuda[index]].setVisible(true);
                        // Field cards are turned face up as they appear; the player's hand is
                        // flipped later in step 40 and the opponent's never here.
                        m_Fuda[m_nFieldFuda[index]].setReverse(false);
                    }
                }
                m_nDrawMoveWait++;

                int finish  = 0;
                for(int i = m_nDrawMoveCount[2];i < (m_nDrawMoveCount[2] + 4);i++) {
                    index = m_nFieldFuda[i];
                    if(m_Fuda[index].isVisible()){
                        if(m_Fuda[index].allActMove()){
                            m_Fuda[index].setConfScale();
                            finish++;
                        }
                    }
                }
                if(finish == 4){
                    m_nDrawMoveCount[2] += 4;
                    m_nLocalState = (m_nOyaPlayer == 0)?1:10;
                }
            }
            break;
            // Hands are sorted by card index (so by month) before the hiko check and before
            // checkTeyaku, which needs same-month cards to be adjacent.
            case 30:
                sortHandFuda();
                checkHikoFuda();
                m_nDrawMoveWait = 0;
                m_nLocalState = 40;
                break;
            // Flips all eight player cards: scaleX falls 0.2 per frame to 0 (5 frames), the face
            // turns up, then it grows back to 1.
            case 40:
                if(m_nDrawMoveWait == 0)
                {
                    int finish = 0;
                    for(int i = 0;i < 8;i++)
                    {
                        int fuda = m_Player[0].getHandFuda(i);
                        m_Fuda[fuda].addScaleX(-0.2f);
                        if(m_Fuda[fuda].getScaleX() <= 0.0f)
                        {
                            m_Fuda[fuda].setScaleX(0.0f);
                            m_Fuda[fuda].setReverse(false);
                            finish++;
                        }
                    }
                    if(finish == 8)m_nDrawMoveWait = 100;
                }
                else if(m_nDrawMoveWait == 100)
                {
                    int finish = 0;
                    for(int i = 0;i < 8;i++)
                    {
                        int fuda = m_Player[0].getHandFuda(i);
                        m_Fuda[fuda].addScaleX(0.2f);
                        if(m_Fuda[fuda].getScaleX() >= 1.0f)
                        {
                            m_Fuda[fuda].setScaleX(1.0f);
                            finish++;
                        }
                    }
                    if(finish == 8)
                    {
                        m_nLocalState = 50;
                    }
                }
                break;
            case 50:
            {
                m_nDrawMoveFinish = 0;
                int max = 7;
                // All eight cards first move to the two center slots 3 and 4 of the eight-card
                // fan, cards 0-3 to slot 3 and cards 4-7 to slot 4.
                int[] n = {3,3,3,3,4,4,4,4};
                for(int i = 0;i < 8;i++)
                {
                    int pl = m_Player[0].getHandFuda(i);
                    int op = m_Player[1].getHandFuda(i);
                    m_Fuda[pl].spreadInit(getHandRelativeX(0) + HAND_OFFSET[0][max][n[i]][0],getY(HAND_FUDA_PY) + HAND_OFFSET[0][max][n[i]][1],HAND_OFFSET[0][max][n[i]][2],2);
                    m_Fuda[op].spreadInit(getHandRelativeX(1) + HAND_OFFSET[1][max][n[i]][0],getY(HAND_FUDA_OY) + HAND_OFFSET[1][max][n[i]][1],HAND_OFFSET[1][max][n[i]][2],2);
                }
                m_nLocalState = 51;
                break;
            }
            case 51:
            {
                int pl,op; boolean f1,f2;
                int finish  = 0;
                int finish2 = 0;
                for(int i = 0;i < 8;i++)
                {
                    pl = m_Player[0].getHandFuda(i);
                    op = m_Player[1].getHandFuda(i);
                    f1 = m_Fuda[pl].allActMove();
                    f2 = m_Fuda[op].allActMove();
                    if(f1 && f2) {
                        finish++;
                    }
                }
                // The hiko group counts as settled once each of its three cards reports move()
                // done; with no group, the count is treated as done.
                if(m_bHikoFlag){
                    for(int i = 0;i < 3;i++){
                        if(m_Fuda[m_nHikoFuda[i]].move()){
                            finish2++;
                        }
                    }
                }else{
                    finish2 = 3;
                }
                if(finish == 8)
                {
                    int max = 7;
                    // After four spread steps, and once the hiko cards are settled, each card gets
                    // its final fan angle before the teyaku check.
                    if(m_nDrawMoveFinish == 4){
                        if(finish2 == 3){
                            context.log("FUDA_DRAW FINISH!!!");
                            for(int i = 0;i < 8;i++)
                            {
                                m_Fuda[m_Player[0].getHandFuda(i)].setAngle(HAND_OFFSET[0][max][i][2],true);
                            }
                            for(int i = 0;i < 8;i++)
                            {
                                m_Fuda[m_Player[1].getHandFuda(i)].setAngle(HAND_OFFSET[1][max][i][2]);
                            }
                            m_nWaitCount = 0;
                            nextGameState(34);
                        }
                    }else{
                        // Each spread step moves the outer cards one slot further: step 1 sends
                        // cards 0-2 to slot 2 and 5-7 to slot 5, step 2 cards 0-1 to 1 and 6-7 to
                        // 6, step 3 card 0 to 0 and card 7 to 7. The fourth row moves nothing.
                        int[][] n = {{2,2,2,-1,-1,5,5,5},{1,1,-1,-1,-1,-1,6,6},{0,-1,-1,-1,-1,-1,-1,7},{-1,-1,-1,-1,-1,-1,-1,-1}};
                        m_nDrawMoveFinish++;
                        for(int i = 0;i < 8;i++)
                        {
                            if(n[m_nDrawMoveFinish - 1][i] >= 0) {
                                pl = m_Player[0].getHandFuda(i);
                                op = m_Player[1].getHandFuda(i);
                                m_Fuda[pl].spreadInit(getHandRelativeX(0) + HAND_OFFSET[0][max][n[m_nDrawMoveFinish - 1][i]][0], getY(HAND_FUDA_PY) + HAND_OFFSET[0][max][n[m_nDrawMoveFinish - 1][i]][1], HAND_OFFSET[0][max][n[m_nDrawMoveFinish - 1][i]][2], 2);
                                m_Fuda[op].spreadInit(getHandRelativeX(1) + HAND_OFFSET[1][max][n[m_nDrawMoveFinish - 1][i]][0], getY(HAND_FUDA_OY) + HAND_OFFSET[1][max][n[m_nDrawMoveFinish - 1][i]][1], HAND_OFFSET[1][max][n[m_nDrawMoveFinish - 1][i]][2], 2);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Swap sort of both hands by card index, ascending. It expects all eight slots filled, as they
     * are right after the deal.
     */
    protected void sortHandFuda()
    {
        for(int i = 0;i < 8;i++)
        {
            for(int j = i + 1;j < 8;j++)
            {
                if(m_Player[0].getHandFuda(i) > m_Player[0].getHandFuda(j))
                {
                    m_Player[0].changeHandFuda(i,j);
                }
                if(m_Player[1].getHandFuda(i) > m_Player[1].getHandFuda(j))
                {
                    m_Player[1].changeHandFuda(i, j);
                }
            }
        }
    }
    /**
     * Looks for a month with three cards among the eight dealt field cards and moves the first
     * such trio out of the field slots into m_nHikoFuda, stacked 5 px apart at the hiko position.
     */
    protected void checkHikoFuda()
    {
        int[] checkIndex = new int[2];
        // i stops at 5 because a trio starting there still needs two partners in later slots.
        loop:for(int i = 0;i < 6;i++)
        {
            int count = 0;
            for(int j = i + 1;j < 8;j++)
            {
                int fuda1 = MathUtils.floor((m_Fuda[m_nFieldFuda[i]].getFudaID()) / 4);
                int fuda2 = MathUtils.floor((m_Fuda[m_nFieldFuda[j]].getFudaID()) / 4);
                if(fuda1 == fuda2)
                {
                    checkIndex[count] = j;
                    count++;
                }
            }
            if(count == 2)
            {
                m_nHikoFuda[0]              = m_nFieldFuda[i];
                m_nFieldFuda[i]             = -1;
                m_nHikoFuda[1]              = m_nFieldFuda[checkIndex[0]];
                m_nFieldFuda[checkIndex[0]] = -1;
                m_nHikoFuda[2]              = m_nFieldFuda[checkIndex[1]];
                m_nFieldFuda[checkIndex[1]] = -1;
                m_bHikoFlag = true;
                break loop;
            }
        }
        if(m_bHikoFlag)
        {
            for(int i = 0;i < 3;i++)
            {
                m_Fuda[m_nHikoFuda[i]].drawInit(getX(FIELD_FUDA_HIKO_X), getY(FIELD_FUDA_HIKO_Y) + i * 5);
            }
        }
    }
    /**
     * Checks the oya's hand first and the other hand only if the oya has no teyaku. Without one,
     * play starts at 40 with m_nDelay set from who is oya. With one, the BGM stops, the device
     * vibrates, and 11 frames after the effect ends the round goes to its result.
     */
    protected void gameCheckTeyaku()
    {
        GameContext context = GameContext.get();
        switch(m_nLocalState) {
            case 0:
                if(checkTeyaku(m_nOyaPlayer)){
                    m_nLocalState = 1;
                }else{
                    if(checkTeyaku(1 - m_nOyaPlayer)){
                        m_nLocalState = 1;
                    }else{
                        nextGameState(40);
                        if(m_nOyaPlayer == 0){
                            m_nDelay = 1;
                        }else{
                            m_nDelay = 0;
                        }
                    }
                }
                break;
            case 1:
                m_nWaitCount  = 0;
                SoundManager.stopBGM();
                context.setVibration(500);
                m_nLocalState = 2;
                break;
        }
        if(m_nLocalState >= 1){
            if(mYakuEffect.isFinished()){
                if(m_nLocalState == 2){
                    m_nWaitCount++;
                    if(m_nWaitCount > 10){
                        setRoundEndFadeIn();
                    }
                }
            }
        }
    }

    /**
     * Detects the two teyaku in a sorted hand by measuring runs of equal months: tn is run length
     * minus one, and sameCount[tn] counts runs. Four of one month (sameCount[3]) gives yaku 12,
     * and four pairs (sameCount[1] == 4) gives yaku 13.
     */
    protected boolean checkTeyaku(int pl){
        GameContext context = GameContext.get();
        boolean teyakuFlag = false;
        int sameCount[] = new int[4];
        int playerFudaIndex = m_Player[pl].getHandFuda(0);
        int oldD = MathUtils.floor(m_Fuda[playerFudaIndex].getFudaID()/4);
        int tmp=0;
        int tn=0;
        for(int i=1;i<8;i++){
            playerFudaIndex = m_Player[pl].getHandFuda(i);
            int  d = MathUtils.floor(m_Fuda[playerFudaIndex].getFudaID()/4);
            // Example: months 1,1,3,3,5,5,9,9 close four runs of length 2, so sameCount[1] = 4.
            // Months 2,2,2,2,4,6,7,8 close one run of 4, recording month 2 in tmp.
            if(oldD == d){
                tn++;
                if(i==7){
                    sameCount[tn]++;
                    if(tn==3){
                        tmp=d;
                    }
                }
            }else{
                sameCount[tn]++;
                if(tn==3){
                    tmp = oldD;
                }
                oldD = d;
                tn=0;
            }
        }
        // In practice mode each teyaku counts only if its rule flag (4 for four of a month, 3 for
        // four pairs) is on; outside practice both always count.
        if(sameCount[3]>0){
            if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[4] != 0) {
                addPlayResultCount(pl, 15, 0);
                m_nResultMadeHandNo = 12;
                teyakuFlag = true;
            }
        }
        if(!teyakuFlag && sameCount[1]==4) {
            if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[3] != 0) {
                addPlayResultCount(pl, 16, 0);
                m_nResultMadeHandNo = 13;
                teyakuFlag = true;
            }

        }

        if(teyakuFlag){
            m_bMadeHandFlag = true;
            GameDefine.log("info", "GameScene m_bMadeHandFlag set true");
            m_nTeyakuPlayer = pl;
            m_nNagareFlag = 0;
            // The teyaku player becomes oya for the result and is worth 6 points. The panel shows
            // the four cards of the month, or the whole hand for four pairs.
            m_nOyaPlayer = pl;
            m_MadeHandFuda.clear();
            for(int i=0;i<8;i++) {
                int fudaIndex = m_Player[pl].getHandFuda(i);
                if (m_nResultMadeHandNo == 12) {
                    if (Math.floor(m_Fuda[fudaIndex].getFudaID() / 4) == tmp) {
                        m_MadeHandFuda.add(fudaIndex);
                    }
                }else{
                    m_MadeHandFuda.add(fudaIndex);
                }
            }
            m_nResultScore = 6;
            mAvatars[pl].setFaceAnime(Avatar.FaceType.HAPPY, 200);
            mAvatars[1-pl].setFaceAnime(Avatar.FaceType.SAD, 200);
            mYakuEffect.setup(m_nResultMadeHandNo, m_Fuda, m_MadeHandFuda, m_nResultScore);
        }

        return teyakuFlag;
    }

    protected void onChangeToGameHandSelect(){
    }

    /**
     * On the first frame of the player's turn: starts the turn timers (90 s and 11 s), vibrates,
     * saves the turn for restoring, clears the queued choice and offers the coin button. The
     * subclass then waits for the play.
     */
    protected void gameHandSelect(){
        GameContext context = GameContext.get();
        if(m_nNowPlayer==0){
            if(m_nLocalState == 0){
                m_timer[0].startTimer(90000);
                m_timer[1].startTimer(11000);
                context.setVibration(500);
                m_nMyTurnVib = 0;
                m_nLocalState = 1;
                saveTurnData();
                clearNextUserHand();
                setShowCoinButton(true);
            }
            checkSelfHandSelectWait();
        }else if(m_nNowPlayer==1){
            checkOpponentHandSelectWait();
        }
    }

    /**
     * The coin button is only touched online and only while the platform reports coins, both to
     * show and to hide it.
     */
    private void setShowCoinButton(boolean visible){
        if(isOnlineBattle()) {
            if(PlatformFactory.get().getItemCoinNum()>0) {
                PlatformFactory.get().setShowCoinUseButton(visible);
            }
        }
    }

    /**
     * Plays the dragged card: clears the match rectangles, starts the card moving, then either
     * waits for a field choice (42) or starts the move animation (50).
     */
    protected void selectPlayerHand() {
        for(int i=0;i<8;i++){
            int fudaIndex = m_Player[0].getHandFuda(i);
            if(fudaIndex>=0) {
                m_Fuda[fudaIndex].setMatchRect(false);
            }
        }
        this.setPutFuda(0);
        HowToPlayView.get().setShowButton(false);
        if(m_bFieldSelectFlag) {
            nextGameState(42);
        }else{
            m_nWaitCount = 0;
            nextGameState(50);
        }
        saveNextUserHand(m_nHandIndex);
        setShowCoinButton(false);

    }
    /**
     * The opponent's played card is turned face up as it leaves the hand.
     */
    protected void setOpponentHandFudaData(){
        setPutFuda(1);
        m_Fuda[m_nHandFuda].setReverse(false);
        m_nWaitCount = 0;
        nextGameState(50);
        cancelObtainZoom();
    }

    //定義：連続移動ウェイト
    protected void gameMoveWait(){
        // Keeps player 0's remaining hand cards rotating toward their fan angles every frame.
        for(int i=0;i<8;i++){
            int ii = m_Player[0].getHandFuda(i);
            if(ii>=0){
                if(m_nHandIndex != i){
                    m_Fuda[ii].moveRound();
                }
            }
        }
        m_nWaitCount++;
        // Frames 1-4 lift and enlarge the played card; after frame 8 the remaining cards of the
        // current player snap to their fan positions (player cards with the flag true, opponent
        // cards false) and the landing state 51 starts.
        if(m_nWaitCount <= 4){
            m_Fuda[m_nHandFuda].runScale();
            m_Fuda[m_nHandFuda].runup();
        }else if(m_nWaitCount > 8){
            nextGameState(51);
            int count =0;
            for(int i=0;i<8;i++){
                int ii = m_Player[m_nNowPlayer].getHandFuda(i);
                if(ii>=0){
                    if(m_nHandIndex != i){
                        int num = m_Player[m_nNowPlayer].getHandFudaNum();
                        m_Fuda[ii].setPos(
                                getHandRelativeX(m_nNowPlayer) + HAND_OFFSET[m_nNowPlayer][num-1][count][0],
                                getY(HAND_FUDA_Y[m_nNowPlayer]) + HAND_OFFSET[m_nNowPlayer][num-1][count][1],
                                HAND_OFFSET[m_nNowPlayer][num-1][count][2],
                                new boolean[]{true, false}[m_nNowPlayer]);
                        count++;
                    }
                }
            }
        }
    }
    /**
     * When the played card lands: checks whether it creates a reach. It pushes the nearby field
     * cards, doubling the card's speed during the push when a reach was found, and then either
     * detours through the yaku zoom (returning to 52) or goes straight to 52.
     */
    protected void gameHandMove(){
        if(m_Fuda[m_nHandFuda].allActMove()){
            boolean yakuReach;
            float spd;
            m_Fuda[m_nHandFuda].setConfScale();
            // State 51 selects the hand-card path of checkReachFlag, which also updates the reach
            // tables.
            yakuReach = checkReachFlag(51);
            spd = m_Fuda[m_nHandFuda].getMoveSpeed();
            if(yakuReach) {
                GameDefine.log("info", "GameScene.gameHandMove checkReachFlag realCheck getReach");
                m_Fuda[m_nHandFuda].setMoveSpeed(spd * 2.0f);
                mYakuAlignEffect.setTargetFuda(m_Fuda[m_nHandFuda]);
                mShougekihaEffect.setTargetFuda(m_Fuda[m_nHandFuda]);
            }else{
                SoundManager.playSE(SoundManager.Se.SE_FUDA);
            }
            // setFudaInertia reads the moving card's speed, so the speed is doubled before this
            // call and restored after it when a reach was found.
            setFudaInertia(m_nHandFuda, m_nTargetFLD);
            if(yakuReach){
                m_Fuda[m_nHandFuda].setMoveSpeed(spd);
                mZoomWaitCount = 0;
                preserveNextGameState(300, 52);
            }else {
                nextGameState(52);
            }
            m_nWaitCount = 0;
        }
    }
    /**
     * Makes the landing card push its surroundings. When it lands on the hiko group (16), the
     * group rides along and the field cards are pushed from the group. On a field slot, the target
     * card rides along, neighbors within three slots tilt away, and the hiko group tilts by
     * HIKO_WIND_ROTATE.
     */
    protected void setFudaInertia(int move_id, int fld_id){
        GameContext context = GameContext.get();
        float baseX,baseY;
        if(fld_id==16){
            if(m_nHikoFuda[0]>=0){
                baseX = m_Fuda[	m_nHikoFuda[0]].getX();
                baseY = m_Fuda[	m_nHikoFuda[0]].getY();
            }else{
                baseX = getX(FIELD_FUDA_HIKO_X);
                baseY = getY(FIELD_FUDA_HIKO_Y);
            }
            for(int i=0;i<3;i++){
                if(m_nHikoFuda[i]>=0){
                    m_Fuda[m_nHikoFuda[i]].setInertia(
                            m_Fuda[move_id].getMoveSpeed(),
                            m_Fuda[move_id].getMoveAngle(),
                            false);
                }
            }
            for(int i=0;i<16;i++){
                if(m_nFieldFuda[i]>=0){
                    float ang = 0;
                    // Only field slots 0-2 get a tilt when the hiko group is hit, the opposite of
                    // the HIKO_WIND_ROTATE values (-1.2, -0.6, -0.6).
                    if(i<3) ang = -HIKO_WIND_ROTATE[i];
                    m_Fuda[m_nFieldFuda[i]].setWindPressure(
                            m_Fuda[move_id].getMoveSpeed(), baseX,
                            baseY, ang);
                }
            }

        }else{
            // The push center is the target slot, or the card already there when the slot is
            // occupied.
            baseX = getX(FIELD_FUDA_POS[fld_id][0]);
            baseY = getY(FIELD_FUDA_POS[fld_id][1]);
            if(m_nFieldFuda[fld_id]>=0){
                baseX = m_Fuda[	m_nFieldFuda[fld_id]].getX();
                baseY = m_Fuda[	m_nFieldFuda[fld_id]].getY();
            }
            if(m_bHikoFlag){
                int f;
                if(fld_id<3) f = fld_id;
                else f = 3;
                float angle=HIKO_WIND_ROTATE[f];
                for(int i=0;i<3;i++){
                    if(m_nHikoFuda[i]>=0){
                        context.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        m_Fuda[m_nHikoFuda[i]].setWindPressure(m_Fuda[move_id].getMoveSpeed(),
                                baseX, baseY,angle);
                        context.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    }
                }
            }
            for(int i=0;i<16;i++){
                if(m_nFieldFuda[i]>=0){
                    if(fld_id == i){
                        m_Fuda[m_nFieldFuda[i]].setInertia(
                                m_Fuda[move_id].getMoveSpeed(),
                                m_Fuda[move_id].getMoveAngle(),
                                false);
                    }else{
                        // Tilt comes from WIND_ROTATE[target row parity][side][distance-1].
                        // Landing on slot 4, slot 6 (distance 2, right) gets -1.2 and slot 3
                        // (distance 1, left) 0.6. Slots 4 or more away get 0.
                        float ang=0;
                        int f = Math.abs(i - fld_id);
                        if(f<4){
                            if(i>fld_id){
                                ang = WIND_ROTATE[fld_id%2][0][f-1];
                            }else{
                                ang = WIND_ROTATE[fld_id%2][1][f-1];
                            }
                        }
                        m_Fuda[m_nFieldFuda[i]].setWindPressure(
                                m_Fuda[move_id].getMoveSpeed(),
                                baseX, baseY,ang);
                    }
                }
            }
        }
        // A held card other than the mover is pushed with no tilt, and the mover itself gets the
        // last inertia call with its flag set true.
        if( m_nHandFuda>=0 && m_nHandFuda != move_id ){
            m_Fuda[m_nHandFuda].setWindPressure(
                    m_Fuda[move_id].getMoveSpeed(),
                    baseX, baseY, 0);
        }
        m_Fuda[move_id].setInertia(
                m_Fuda[move_id].getMoveSpeed(),
                m_Fuda[move_id].getMoveAngle(),
                true);
    }

    /**
     * Frames 1-5 play the push, and after frame 10 the inertia is cleared. An uncaptured hand card
     * takes its slot, and the top pile card is drawn and matched.
     */
    protected void gameHandMoveEnd(){
        GameContext context = GameContext.get();
        m_nWaitCount++;
        if(m_nWaitCount <= 5){
            moveInertia();
        }else if(m_nWaitCount > 10){
            for(int i=0;i<16;i++){
                if(m_nFieldFuda[i]>=0){
                    m_Fuda[m_nFieldFuda[i]].clearInertia();
                }
            }
            m_Fuda[m_nHandFuda].clearInertia();
            // With no capture (m_nFirstSelFLD < 0) the hand card now fills its target slot, and
            // the hand selection is cleared.
            if(m_nFirstSelFLD<0){
                m_nFieldFuda[m_nTargetFLD]=m_nHandFuda;
                m_nHandIndex = -1;
                m_nHandFuda=-1;
            }
            m_nYamaAppear = m_YamaFuda.pop();
            boolean pairFlag=true;
            // Matching the drawn card skips the slot captured by the hand card, which still holds
            // that card.
            m_nSecondSelFLD = checkFieldFudaMatch(m_Fuda[m_nYamaAppear].getFudaID());
            // Two candidates for the drawn card: the player chooses after the flip (state 61).
            // Online the opponent's recorded choice is used, and the CPU takes the slot holding
            // the lower card id.
            if(m_bFieldSelectFlag){
                if(m_nNowPlayer==0){
                    pairFlag=false;
                    m_nFieldMatchIndex = -1;
                    int fL = m_nFieldFuda[m_nFieldSelIndex[0]];
                    int fR = m_nFieldFuda[m_nFieldSelIndex[1]];
                    m_Fuda[fL].setAngle(
                            m_Fuda[fL].getAngle(),true);
                    m_Fuda[fR].setAngle(
                            m_Fuda[fR].getAngle(),true);
                }else{
                    m_bFieldSelectFlag=false;
                    if(isOnlineBattle()){
                        m_nSecondSelFLD= m_nUserData[2];
                    }else {
                        int f1 = m_nFieldFuda[m_nFieldSelIndex[0]];
                        int f2 = m_nFieldFuda[m_nFieldSelIndex[1]];
                        if (m_Fuda[f1].getFudaID() < m_Fuda[f2].getFudaID()) {
                            m_nSecondSelFLD = m_nFieldSelIndex[0];
                        } else {
                            m_nSecondSelFLD = m_nFieldSelIndex[1];
                        }
                    }
                }

            }
            if(pairFlag) {
                setTargetPos(m_nSecondSelFLD);
                m_Fuda[m_nYamaAppear].moveInit(m_nMoveTargetPos[0], m_nMoveTargetPos[1]);
                m_Fuda[m_nYamaAppear].setTargetScale(0.75f, 0.75f);
            }

            m_Fuda[m_nYamaAppear].fudaTurnOver(0);
            m_Fuda[m_nYamaAppear].setVisible(true);
            m_nWaitCount = 0;
            m_nTurnCount = 0;
            for(int i=0;i<16;i++){
                context.log("FIELD_FUDA["+i+"] = "+m_nFieldFuda[i]);
            }
            context.log("m_nFirstSelFLD = " + m_nFirstSelFLD);
            context.log("m_nHandIndex="+m_nHandIndex);
            context.log("m_nHandFuda = "+m_nHandFuda);
            context.log("m_nTargetFLD = "+m_nTargetFLD);
            // For the online opponent, a message in received entry 4 becomes m_nMsgID[1] and timer
            // 4 runs for 3000 ms.
            if(isOnlineBattle() && m_nNowPlayer == 1 && m_nRecvData[4] != -1){
                m_timer[4].startTimer(3000);
                m_nMsgID[1] = ((m_nRecvData[4]-4545)%30);
            }
            nextGameState(60);
        }
    }
    /**
     * Advances the push animation of every field card, the hiko group, the card in hand and the
     * drawn card.
     */
    protected void moveInertia(){
        for(int i=0;i<16;i++){
            if(m_nFieldFuda[i]>=0){
                m_Fuda[m_nFieldFuda[i]].moveInertia();
            }
        }
        if(m_bHikoFlag){
            for(int i=0;i<3;i++){
                if(m_nHikoFuda[i]>=0){
                    m_Fuda[m_nHikoFuda[i]].moveInertia();
                }
            }
        }
        if(m_nHandFuda>=0){
            m_Fuda[m_nHandFuda].moveInertia();
        }
        if(m_nYamaAppear>=0){
            m_Fuda[m_nYamaAppear].moveInertia();
        }
    }

    /**
     * Flips the drawn card: it shrinks until its face turns up and then grows while rising to 1.2.
     * It then either waits for a field choice (61) or waits 7 more frames before moving (62).
     */
    protected void gameYamaRunup(){
        GameContext context = GameContext.get();
        if(m_nTurnCount==0){
            m_Fuda[m_nYamaAppear].fudaTurnOver(m_nTurnCount);
            if(m_Fuda[m_nYamaAppear].getScaleX() <= 0){
                context.log("gameYamaSelect: scaleX=0");
                m_Fuda[m_nYamaAppear].setReverse(false);
                m_nTurnCount=1;
            }
        }else if(m_nTurnCount==1){
            m_Fuda[m_nYamaAppear].fudaTurnOver(m_nTurnCount);
            m_Fuda[m_nYamaAppear].runup();
            if(m_Fuda[m_nYamaAppear].getScaleX() >= 1.2f){
                if(m_bFieldSelectFlag) {
                    nextGameState(61);
                }else{
                    m_nTurnCount = 2;
                }
            }
        }else{
            m_nWaitCount++;
            if(m_nWaitCount > 6){
                nextGameState(62);
            }
        }
    }
    /**
     * Starts the 7 s choice timer on entry, then leaves the waiting to the subclass.
     */
    protected void gameFieldSelect(){
        if(m_nLocalState == 0){
            m_timer[1].startTimer(7000);
            m_nLocalState = 1;
        }
        checkFieldSelectWait();
    }

    /**
     * Applies the field slot the player picked. In 42 it belongs to the hand card, which starts
     * moving (50); in 61 to the drawn card, which starts moving (62). The pick is stored in the
     * turn record in both cases.
     */
    protected void selectPlayerField(){
        int fL,fR;
        fL = m_nFieldFuda[m_nFieldSelIndex[0]];
        fR = m_nFieldFuda[m_nFieldSelIndex[1]];
        m_Fuda[fL].setAngle(
                m_Fuda[fL].getAngle());
        m_Fuda[fR].setAngle(
                m_Fuda[fR].getAngle());

        if(m_nGameState == 42){
            m_nFirstSelFLD = m_nFieldMatchIndex;
            m_nUserData[1] = m_nFirstSelFLD;
            setTargetPos(m_nFirstSelFLD);
            m_Fuda[m_nHandFuda].moveInit(m_nMoveTargetPos[0],m_nMoveTargetPos[1]);
            m_Fuda[m_nHandFuda].setTargetScale(0.75f,0.75f);
            m_nWaitCount = 0;
            nextGameState(50);
        }else{
            m_nSecondSelFLD = m_nFieldMatchIndex;
            m_nUserData[2] = m_nSecondSelFLD;
            setTargetPos(m_nSecondSelFLD);
            m_Fuda[	m_nYamaAppear].moveInit(m_nMoveTargetPos[0], m_nMoveTargetPos[1]);
            m_Fuda[m_nYamaAppear].setTargetScale(0.75f,0.75f);
            nextGameState(62);
        }
    }

    /**
     * Same landing step as gameHandMove for the drawn card, continuing at 63.
     */
    protected void gameYamaMove(){
        if(m_Fuda[m_nYamaAppear].allActMove()){
            boolean yakuReach;
            float spd;
            //初期設定上の回転補正
            m_Fuda[m_nYamaAppear].setConfScale();
            yakuReach = checkReachFlag(62);
            spd = m_Fuda[m_nYamaAppear].getMoveSpeed();
            if(yakuReach) {
                GameDefine.log("info", "GameScene.gameYamaMove checkReachFlag getReach");
                m_Fuda[m_nYamaAppear].setMoveSpeed(spd * 2.0f);
                mYakuAlignEffect.setTargetFuda(m_Fuda[m_nYamaAppear]);
                mShougekihaEffect.setTargetFuda(m_Fuda[m_nYamaAppear]);
            }else{
                SoundManager.playSE(SoundManager.Se.SE_FUDA);
            }
            setFudaInertia(m_nYamaAppear, m_nTargetFLD);
            if(yakuReach){
                m_Fuda[m_nYamaAppear].setMoveSpeed(spd);
                mZoomWaitCount = 0;
                preserveNextGameState(300, 63);
            }else {
                nextGameState(63);
            }
            m_nWaitCount = 0;
        }
    }

    /**
     * Waits for the zoom target to stop, then starts the align effect and passes the preserved
     * return state on.
     */
    protected void gameYakuZoomSetup(){
        Fuda targetFuda = mYakuAlignEffect.getTargetFuda();
        if(targetFuda.allActMove()){
            mYakuAlignEffect.setup();
            preserveNextGameState(301, m_nPreservedNextState);
        }
    }

    /**
     * On the first frame after the align effect ends, plays the hit sound and shockwave; after 19
     * frames the zoom is undone.
     */
    protected void gameYakuZoom(){
        if(mYakuAlignEffect.isFinished()){
            if(mZoomWaitCount == 0) {
                SoundManager.playSE(SoundManager.Se.SE_FUDA_B);
                mShougekihaEffect.setup();
            }
            mZoomWaitCount++;
            if(mZoomWaitCount > 18){
                mYakuAlignEffect.unzoomSetup();
                GameDefine.log("info", "gameYakuZoom isFinished true.");
                preserveNextGameState(302, m_nPreservedNextState);
            }
        }
    }
	
	/**
	 * When the unzoom ends, play returns to the preserved state (52 or 63).
	 */
	protected void gameYakuUnZoom() {
		if (mYakuAlignEffect.isUnzoomFinished()) {
			GameDefine.log("info", "gameYakuZoom isUnzoomFinished true." );
			usePreserved();
		}
	}
	
	// ゲーム山札到達処理
	protected void gameYamaEnd() {
		// まず待つ 5frame
		++m_nWaitCount;
		// Same push-and-settle timing as gameHandMoveEnd: push for 5 frames, act after frame 10.
		if( m_nWaitCount <=5 ) {
			moveInertia();
		} else if( m_nWaitCount > 10 ) {
			// 吸い込み終了
			// 慣性クリア
			for( int i = 0 ; i < 16 ; ++i ) {
				if( m_nFieldFuda[i] >= 0 ) m_Fuda[m_nFieldFuda[i]].clearInertia();
			}
			if( m_nHandFuda >=0 ) m_Fuda[m_nHandFuda].clearInertia();
			m_Fuda[m_nYamaAppear].clearInertia();
			// 場の配置設定 + 取得処理
			int get = obtainFudaInit( m_nNowPlayer );
			// 選択解除
			m_nHandIndex = -1;
			// Every selection is cleared for the next turn, including the made-hand flag, which
			// gameYakuCheck sets again.
			m_nYamaAppear = -1;
			m_nHandFuda = -1;
			m_nFirstSelFLD = -1;
			m_nSecondSelFLD = -1;
			m_nTargetFLD = -1;
			m_bMadeHandFlag = false;
			GameDefine.log("info", "GameScene m_bMadeHandFlag set false" );
			m_nResultMadeHandNo = -1;
			m_MadeHandFuda.clear();
			
			// 拾えたかそうでないか
			if( get > 0 ) {
				// Captured cards must fly to their piles first (71); otherwise the turn ends
				// (100).
				nextGameState( 71 );
			} else {
				// 次のプレイヤーへ
				nextGameState( 100 );
			}
		}
	}
	
	// 取得した札の初期化
	protected int obtainFudaInit( int pl ) {
		// Moves captured cards to pl's captured list and empties their field places. The result
		// counts 2 per pair and 4 per hiko capture: a hand pair plus a drawn card taking the hiko
		// group gives 6.
		int result = 0;
		// 各札ごとに処理
		if( m_nFirstSelFLD >= 0 ) {
			// 手札追加
			m_Player[pl].setObtainFuda( m_nHandFuda );
			if( m_nFirstSelFLD == 16 ) {
				for( int i = 0 ; i < 3 ; ++i ) {
					m_Player[pl].setObtainFuda( m_nHikoFuda[i] );
					m_nHikoFuda[i] = -1; //場から消す
				}
				m_bHikoFlag = false;
				result += 4;
			} else {
				m_Player[pl].setObtainFuda( m_nFieldFuda[m_nFirstSelFLD] );
				m_nFieldFuda[m_nFirstSelFLD] = -1; //場から消す
				result+=2;
			}
		}
		// A drawn card that captured nothing stays on the field in the slot setTargetPos picked.
		if( m_nSecondSelFLD < 0 ) {
			// 選択してない場合は場に出す
			m_nFieldFuda[m_nTargetFLD] = m_nYamaAppear;
		} else {
			// 選択した
			// 手札追加
			m_Player[pl].setObtainFuda( m_nYamaAppear );
			if( m_nSecondSelFLD == 16 ) {
				// 飛小判
				for( int i = 0 ; i < 3 ; ++i ) {
					m_Player[pl].setObtainFuda( m_nHikoFuda[i] );
					m_nHikoFuda[i] = -1; //場から消す
				}
				m_bHikoFlag = false;
				result += 4;
			} else {
				// m_nTargetFLD equals m_nSecondSelFLD here because setTargetPos assigned it when
				// the drawn card's move started.
				m_Player[pl].setObtainFuda( m_nFieldFuda[m_nTargetFLD] );
				m_nFieldFuda[m_nSecondSelFLD] = -1; //場から消す
				result+=2;
			}
		}
		// 手札取得位置設定
		if( result > 0 ) {
			setObtainPos(pl);
		}
		return result;
	}
	
	// 取得札の配置を変更する int[][][] OBTAIN_FUDA_POS
	protected void setObtainPos( int pl ) {
		// Lays each captured card out in its type's pile, in capture order, and starts it moving
		// there at 0.6 scale with its angle returning to 0 over 3 frames.
		GameContext context = GameContext.get();
		int []typeNum = { 0, 0, 0, 0 };
		int getNum = m_Player[pl].getObtainNum();
		for( int i = 0 ; i < getNum ; ++i ) {
			int idx = m_Player[pl].getObtainFuda(i);
			++typeNum[ m_Fuda[idx].getFudaType() ];
		} 
		
		// Base step is floor(57/3) = 19. A pile wider than 95 px compresses: five cards would be
		// 4*19 + 57 = 133, so the step becomes floor((95-57)/5) = 7. Two cards (76 px) keep 19.
		int base_wid = MathUtils.floor( OBTAIN_FUDA_WIDTH / 3 );
		int[] add_wid = { base_wid, base_wid, base_wid, base_wid };
		
		for( int i = 0 ; i < 4 ; ++i ) {
			int max = MathUtils.floor( (typeNum[i] - 1 ) * base_wid + OBTAIN_FUDA_WIDTH );
			if( max > OBTAIN_WIDTH ) {
				add_wid[i] = MathUtils.floor( (OBTAIN_WIDTH - OBTAIN_FUDA_WIDTH) / typeNum[i] );
			}
			typeNum[i] = 0;
		}
		
		for( int i = 0 ; i < getNum ; ++i ) {
			int index = m_Player[pl].getObtainFuda(i);
			int type = m_Fuda[index].getFudaType();;
			m_Fuda[index].getInit(
					context.viewCenterX()+OBTAIN_FUDA_POS[pl][type][0]+(add_wid[type])*typeNum[type],
					context.viewCenterY()+OBTAIN_FUDA_POS[pl][type][1] );
			m_Fuda[index].setTargetScale( 0.6f, 0.6f );
			m_Fuda[index].setRound( 0.0f, 3 );
			++typeNum[type];
		}
	}
	
	//リーチをチェック
	// 山・手札・取得した札からリーチがかけられるかをチェックする
	//未チェックのリーチフラグを立てておく
	protected boolean checkReachFlag( int state) {
		// Checks and updates the reach tables.
		return checkReachFlag( state, false);
	}

	/**
	 * Collects the card that just landed (index 0) and the one or three it captured, then asks
	 * YakuCheck per card type. checkOnly uses the variants that are not given
	 * m_nReachFlag/m_nReachCount. It returns true if any of the cards reports a reach.
	 */
	protected boolean checkReachFlag(int state, boolean checkOnly) {
		int getFuda[] = {-1,-1,-1,-1};	//出した札と、場の札(最大3枚)
		int result = 0;

		// State 51 is the hand card's landing, any other value the drawn card's; without a capture
		// there is nothing to check.
		if(state==51) {
			
			//場の札を選択していなければ対象なし
			if ( m_nFirstSelFLD < 0 ) {
				return false;
			}
			
			//場札は最大3枚
			if(m_nTargetFLD == 16){
				//飛小判
				getFuda[1] = m_Fuda[m_nHikoFuda[0]].getFudaID();
				getFuda[2] = m_Fuda[m_nHikoFuda[1]].getFudaID();
				getFuda[3] = m_Fuda[m_nHikoFuda[2]].getFudaID();
			}else{
				getFuda[1] = m_Fuda[m_nFieldFuda[m_nTargetFLD]].getFudaID();	
			}
			getFuda[0] = m_Fuda[m_nHandFuda].getFudaID();							
		}else{
			//second 
			if ( m_nSecondSelFLD < 0 ) {
				return false;
			}

			//場札は最大3枚
			if(m_nTargetFLD == 16){
				//飛小判
				getFuda[1] = m_Fuda[m_nHikoFuda[0]].getFudaID();
				getFuda[2] = m_Fuda[m_nHikoFuda[1]].getFudaID();
				getFuda[3] = m_Fuda[m_nHikoFuda[2]].getFudaID();
			}else{
				getFuda[1] = m_Fuda[m_nFieldFuda[m_nTargetFLD]].getFudaID();	
			}
			getFuda[0] = m_Fuda[m_nYamaAppear].getFudaID();	
		}
		
		
		YakuCheck.setParam(m_nNowPlayer, m_nGameMode, m_nCpuMode, m_nReachFlag, m_nReachCount);

		boolean ret = false;
		for (int i = 0; i < 4; i++) {
			result = 0;
			if(getFuda[i] == -1){
				//スルー
			}else{
				switch (m_Fuda[getFuda[i]].getFudaType()) {
				case 0: 
					if(checkOnly){
						result = YakuCheck.checkOnlyKouReach(getFuda[i]);
					}else{
						result = YakuCheck.checkKouReach(getFuda[i], m_nReachFlag, m_nReachCount);
					}
					break;
				case 1: 
					if(checkOnly){
						result = YakuCheck.checkOnlyTaneReach(getFuda[i]);
					}else{
						result = YakuCheck.checkTaneReach(getFuda[i], m_nReachFlag, m_nReachCount);
					}
					break;
				case 2: 
					if(checkOnly){
						result = YakuCheck.checkOnlyTanzakuReach(getFuda[i]);
					}else{
						result = YakuCheck.checkTanzakuReach(getFuda[i], m_nReachFlag, m_nReachCount);
					}
					break;
				case 3: 
					if(checkOnly){
						result = YakuCheck.checkOnlyKasuReach(getFuda[i]);
					}else{
						result = YakuCheck.checkKasuReach(getFuda[i], m_nReachFlag, m_nReachCount);
					}
					break;
				}
			}
			if(result !=0) ret = true;//これでどれか一枚TRUEがあるか否かになる
		}
		return ret;
		
	}
	
	// 獲得札の移動処理
	protected void gameGetFudaMove() {
		// 全部の札の移動が終わったら次へ
		// 移動管理用カウンタ
		int finish=0;
		// Waits until every captured card of the current player has stopped, then fixes them at
		// 0.6 scale and angle 0 and goes to the yaku check.
		int num = m_Player[m_nNowPlayer].getObtainNum(); 
		for( int i = 0 ; i < num ; ++i ) {
			int index = m_Player[m_nNowPlayer].getObtainFuda(i);
			if( m_Fuda[index].allActMove() ) {
				// 移動終了
				++finish;
			}
		}
		if( finish == num ) {
			for( int i = 0 ; i < num ; ++i ) {
				int index = m_Player[m_nNowPlayer].getObtainFuda(i);
				m_Fuda[index].setScale( 0.6f, 0.6f );
				m_Fuda[index].setAngle( 0.0f );	// 最後に角度を初期値に戻す
			}
			// 役チェックへ
			nextGameState( 80 );
		}
	}
	
	
	// 役チェック
	protected void gameYakuCheck() {
		// Runs checkMadeHand for the player who moved. A new yaku stops the BGM (and vibrates only
		// for the first yaku of the turn), marks it made, sets faces and score, and starts its
		// effect; otherwise the turn ends.
		GameContext context = GameContext.get();
		// 成立
		int result = checkMadeHand( m_nNowPlayer );
		
		if( result != -1 ) {
			SoundManager.stopBGM();
			
			// 役成立した場合は演出を一回だけ発動させるためにフラグを立てておく
			if( m_bMadeHandFlag == false ) {
					//システムをバイブさせる
					context.setVibration( 500 );
			}
			m_bMadeHandFlag = true;
			GameDefine.log("info", "GameScene m_bMadeHandFlag set true" );
			m_nResultMadeHandNo = result;
			
			// 取得処理も同時に行う
			m_Player[m_nNowPlayer].setMadeHand( m_nResultMadeHandNo, 1 );
			
			// 役成立したのでAvatarのFaceをFADE
			mAvatars[m_nNowPlayer].setFaceAnime(Avatar.FaceType.HAPPY, 200);
			mAvatars[1 - m_nNowPlayer].setFaceAnime(Avatar.FaceType.SAD, 200);
			
			// 得点計算込み
			switch( m_nResultMadeHandNo ) {
			// Yaku 9-11 add the extra card count to the base: the yaku-10 check with 7 matching
			// cards gives base + 2.
			case 9:case 10: case 11:
				int exNum = m_Player[m_nNowPlayer].getMadeExCount(m_nResultMadeHandNo);//拡張された分のみ取得
				m_nResultScore = GameDefine.MH_NEED[m_nResultMadeHandNo][0]+exNum;
				break;
			default:
				m_nResultScore = GameDefine.MH_NEED[m_nResultMadeHandNo][0]; 
			}
			
			mYakuEffect.setup( result, m_Fuda,m_MadeHandFuda,m_nResultScore);
			
			nextGameState( 81 );
		} else {
			nextGameState( 100 );
		}
	}
	
	//ここで役がないか判断する
	protected int checkMadeHand( int pl ) {
		// Returns the first yaku not yet recorded for pl, or -1, and fills m_MadeHandFuda with its
		// cards. Recording each returned yaku makes repeated calls move on to the next one.
		GameContext context = GameContext.get();
		int gotNum = m_Player[pl].getObtainNum();	//現在取得札枚数
		context.log("checkMadeHand:" +pl +"::" + gotNum );
		
		m_MadeHandFuda.clear();
		
		// まず光系と簡単な判定を行う
		boolean exAme = false; //雨ボーナス
		// Counts type-0 cards; one from month 11 (id/4 + 1 == 11) changes which four-card yaku
		// applies.
		int kouCount = 0; 
		
		for( int i = 0 ; i < gotNum ; ++i ) {
			int index = m_Player[pl].getObtainFuda( i );
			if( m_Fuda[index].getFudaType()== 0 ) {
				m_MadeHandFuda.add( index );
				kouCount++;
				if( MathUtils.floor(m_Fuda[index].getFudaID()/4)+1 == 11 ) {
					exAme = true;
				}
			}
		}
		
		int result = -1;
		
		switch (kouCount) {
		// Three type-0 cards give yaku 3 only without the month-11 card. Four give yaku 2 with it
		// and 1 without, and five give yaku 0, each only if not made before. Cases already made
		// fall through to the checks below.
		case 3://特殊なものは早めにチェックを終わらせる
			if( !exAme && m_Player[pl].getMadeHand(3) != 1 ) {
				addPlayResultCount( pl, 6, 1 );
				result = 3;
				return result; 
			} 
			break;
		case 4:
			if( exAme ) {
				// 雨光
				// 既出でないか確認
				if( m_Player[pl].getMadeHand(2) != 1 ) {
					addPlayResultCount( pl, 5, 1 );
					result = 2;
					return result; 
				}
			} else {
				// 四光
				// 既出でないか確認
				if( m_Player[pl].getMadeHand(1) != 1 ) {
					addPlayResultCount( pl, 4, 1 );
					result = 1;
					return result; 
				}
			}
			break;
		case 5:
			// 五光
			// 既出でないか確認
			if( m_Player[pl].getMadeHand(0) != 1 ) {
				addPlayResultCount( pl, 3, 1 );
				result = 0;
				return result; 
			} 
			break;
		default:break;
		}
		
		for( int i = 0 ; i < 12 ; ++i ) {
			if( GameDefine.MH_NEED[i][1] == 0 ) {//0は調べない
				context.log(  "+++++++++++++++++++++++++++++++++++++++++" );
				context.log(  "YAKUCHECK MH_NEED["+i+"]=0" );
				context.log(  "+++++++++++++++++++++++++++++++++++++++++" );
				continue;
			}
			// In practice mode, yaku 7 needs rule flag 2 and yaku 8 rule flag 1.
			if( isPracticeMode() && ((i == 7 && context.getGameSettings().gameRuleFlag[2]==0) || (i == 8 && context.getGameSettings().gameRuleFlag[1]==0)) ) continue;//練習モードでルール設定がオフの役はチェックしない
			
			context.log( "************************************************" );
			context.log( "YAKU NEED_CHECK["+i+"] = "+GameDefine.MH_NEED[i][1]+"::"+GameDefine.MH_NEED[i][2]+":" + GameDefine.MH_NEED[i][3] +":"+ GameDefine.MH_NEED[i][4] );
			
			m_MadeHandFuda.clear();
			// For each card id in MH_NEED[i][2..], searches the captured cards; the first missing
			// one stops the yaku. needCount equals the required count only when every card is
			// present.
			int needCount = 0;
			//カウントを数える
			for( int j = 0 ; j < GameDefine.MH_NEED[i][1] ; ++ j  ) {
				int k;
				for( k = 0 ; k < gotNum; ++k ) {//取得札の数分回す。
					int index = m_Player[pl].getObtainFuda( k );
					int id = m_Fuda[index].getFudaID();
					context.log( "MH_NEED CHECK FUDA_ID["+j+"]["+index+"]="+id);
					if( GameDefine.MH_NEED[i][j+2]==id ) {
						m_MadeHandFuda.add( index );
						++needCount;
						break;
					}
				}
				if( k == gotNum ) {
					break;
				}
			}
			context.log( "NEED_COUNT = "+needCount+":"+GameDefine.MH_NEED[i][1] );
			context.log( "check = "+(needCount == GameDefine.MH_NEED[i][1]) );
			context.log( "************************************************" );
			
			// もし必要枚数に該当していれば終わらせる
			if( needCount == GameDefine.MH_NEED[i][1] ) {
				context.log( "m_player.getMadeHand("+i+")="+m_Player[pl].getMadeHand(i) );
				// 既に成立していないか確認
				if( m_Player[pl].getMadeHand(i) == 0 ) {
					addPlayResultCount(  pl, i+3, 1 );
					result = i;
					break;
				}
			}
			//役の持ち札チェックを終了
		}
		
		
		if( result == -1 ) {
			// 最後にカス・短冊・タネ
			m_MadeHandFuda.clear();
			int taneCount = 0, tanCount = 0, kasuCount = 0; boolean exCup = false;
			
			// Captured type-1, 2 and 3 cards are sorted into three lists (24 entries each) for the
			// count-based yaku.
			int check[][] = new int[3][24];	//FudaType 3種類ずつに応じて必要な情報をいれる
			
			
			for( int i = 0 ; i < gotNum ; ++i ) {
				int index = m_Player[pl].getObtainFuda( i );
				int type = m_Fuda[index].getFudaType();
				switch( type ) {
				case 1:
					check[0][taneCount] = index;
					++taneCount;
					// A month-9 type-1 card may also count toward yaku 11 while yaku 7 and 8 are
					// both unmade.
					if( MathUtils.floor(m_Fuda[index].getFudaID()/4) + 1 == 9 && m_Player[pl].getMadeHand(7) != 1 && m_Player[pl].getMadeHand(8) != 1 ) {
						exCup = true;
					}
					break;
				case 2:
					check[1][tanCount] = index;
					++tanCount;
					break;
				case 3:
					check[2][kasuCount] = index;
					++kasuCount;
					break;
				default: break;
				} 
			}
			
			// タネ→短冊→カスの順で
			if( taneCount >= 5 && (m_Player[pl].getMadeHand(9) != 1 || m_Player[pl].getMadeExCount(9) != taneCount-5 )) {
				// 拡張+1じゃなかったら終わらせる
				for( int i = 0 ; i < taneCount ; ++i ) {
					// Yaku 9 (five or more type-1 cards) is reported again whenever the count has
					// grown since it was recorded, so each extra card re-triggers the effect with
					// the higher score.
					m_MadeHandFuda.add( check[0][i] );
				}
				m_Player[pl].setMadeExCount( 9, taneCount-5 );
				addPlayResultCount( pl, 12, 1 );
				result = 9;
			} else if( tanCount >= 5 && (m_Player[pl].getMadeHand(10) != 1 || m_Player[pl].getMadeExCount(10) != tanCount-5 )) {
				// 拡張+1じゃなかったら終わらせる
				for( int i = 0 ; i < tanCount ; ++i ) {
					m_MadeHandFuda.add( check[1][i] );
				}
				m_Player[pl].setMadeExCount( 10, tanCount-5 );
				addPlayResultCount( pl, 13, 1 );
				result = 10;
			} else if( kasuCount >= 10 ) {// カスに関しては拡張条件が違う
				// With the month-9 card eligible and yaku 9 unmade, card index 32 is added as one
				// more type-3 card.
				if( exCup && m_Player[pl].getMadeHand(9) != 1 ) {
					// ここで+1カス
					check[2][kasuCount] = 32;
					kasuCount++;
				}
				// Yaku 11 needs ten type-3 cards and, like 9 and 10, comes back each time the
				// count grows.
				if( m_Player[pl].getMadeHand(11) != 1 || m_Player[pl].getMadeExCount(11) != kasuCount-10 ) {
					for( int i = 0 ; i < kasuCount ; ++i ) {
						m_MadeHandFuda.add( check[2][i] );
					}
					m_Player[pl].setMadeExCount( 11, kasuCount-10 );
					addPlayResultCount( pl, 14, 1 );
					result = 11;
				}
			}
		}
		
		return result;
	}

	protected void gameTurnEnd( float delta ) {
		//Fadeセット
		if(m_bMadeHandFlag){
			// A yaku this turn starts the overlay and dims the screen over its length.
			// mKoikoiFadeFrame is duration / delta: 1.0 s at 1/60 s per frame gives 60, and a
			// result of 0 falls back to 20.
			mShobuKoikoiTrans.setVisible(true);
			mShobuKoikoiTrans.resetAnimation();
			mKoikoiFadeFrame = (int) (mShobuKoikoiTrans.getAnimeDuration(0) / delta);
			if( mKoikoiFadeFrame == 0 ) {
				mKoikoiFadeFrame = 20;
			}
			GameDefine.log("GameScene","gameTurnEnd mKoikoiFadeFrame=" + mKoikoiFadeFrame + ", delta=" + delta + ", animationTime=" + mShobuKoikoiTrans.getAnimeDuration(0) );
			
			mKoikoiBlackFadeInFrame = mKoikoiFadeFrame;
			mKoikoiBlackFadeAlpha = 0;
			
			// With no cards left the choice is made automatically and applied at once; otherwise
			// the player or opponent chooses at state 200.
			if( m_Player[m_nNowPlayer].getHandFudaNum()==0 ) {
				// 手札がなければラウンド終了
				m_nWaitCount = 0;
				selectRoundEndOnHandNone(m_nNowPlayer);
				onRoundEndSelectFinish();
			} else {
				//続行、終了の選択画面へ
				nextGameState(200);
			}
		} else{//役なしなので次のプレイヤーへ
			// No yaku: field cards are straightened before the turn passes.
			nextGameState(90);
		} 
	}
	
	/**
	 * Prepares the koikoi/shobu choice: the player gets a 5 s timer, the opponent's choice is
	 * asked from the subclass and applied after a short wait.
	 */
	protected void setSelectFinish( int pl ) {
		GameDefine.log( "HanafudaOnline", "setSelectFinish:player="+pl+"::now="+m_nNowPlayer );
		
		if( pl == 0 ) {
			//自分
			m_nSelectFlag = -1;
			m_nRoundContinue = -1;
			//タイムリミットスタート
			m_timer[1].startTimer( 5000 );
		} else {
			//相手
			m_nRoundContinue = opponentSelectContinue();
			//プレイヤーチェンジまでの待機時間
			m_nWaitCount = 20;
		}
		m_nFieldViewState = 0;
	}
	
	// 現在の役の得点計算
	protected int getNowRoundScore( int pl ) {
		GameContext context = GameContext.get();
		int score = 0;
		boolean multi = false;
		for( int i = 0 ; i < 12 ; ++i ) {
			if( m_Player[pl].getMadeHand(i) != 0 ) {
				switch( i ) {
				case 9: case 10: case 11:
					int exNum = m_Player[pl].getMadeExCount(i);
					int add_score = GameDefine.MH_NEED[i][0]+exNum;
					score += add_score;
					if( add_score >= 7 && ( !isPracticeMode() || context.getGameSettings().gameRuleFlag[7] != 0 ) ) multi = true;
					break;
				default:
					score += GameDefine.MH_NEED[i][0];
					if( GameDefine.MH_NEED[i][0] >= 7 &&  ( !isPracticeMode() || context.getGameSettings().gameRuleFlag[7] != 0 ) ) multi = true;
					break;
				}
			}
		}
		if( multi ) score *= 2;
		return score;
	}

    /******************************************************************/
    /*!
          @brief  checkMadeHand()で作役フラグを変更し、得点を設定。

          @param  pl  プレイヤー番号

          @return なし.
    */
    /******************************************************************/
    protected void calcResultMadeHand(int pl){
    	// Recounts pl's yaku from scratch for the round result: clears the made flags and calls
    	// checkMadeHand until it returns -1, recording and scoring each yaku it returns.
    	GameContext context = GameContext.get();
        int	mh, exNum;
        boolean multi = false;

        // リザルト用のメイド手設定
        m_Player[pl].clearMadeHandFlag();
        m_nResultScore = 0;
        do{
            mh = checkMadeHand(pl);     // 役チェック
            if(mh == -1){
                break;
            }else{
                m_Player[pl].setMadeHand(mh, 1);

                // 追加枚数分の得点を加える役の場合（7点以上で得点 x2）
                switch (mh){
                    case 9:
                    case 10:
                    case 11:
                        exNum = m_Player[pl].getMadeExCount(mh);
                        int add_score = GameDefine.MH_NEED[mh][0]+exNum;
                        m_nResultScore += add_score;
                        if(add_score>=7 && (!isPracticeMode() || context.getGameSettings().gameRuleFlag[7]!=0)){
                            multi = true;
                        }
                        break;
                    default:
                        m_nResultScore += GameDefine.MH_NEED[mh][0];
                        if(GameDefine.MH_NEED[mh][0]>=7 && (!isPracticeMode() || context.getGameSettings().gameRuleFlag[7]!=0)){
                            multi = true;
                        }
                        break;
                }
            }
        } while(mh != -1);

        // The undoubled sum is saved as the round score; calcRoundResult reads it back for the
        // losing player.
        m_Player[pl].setNowScore(m_nResultScore);
        if(multi){
            m_nResultScore *= 2;
        }
    }

    /******************************************************************/
    /*!
          @brief  フィールド札整列の初期設定

          @param  なし

          @return なし.
    */
    /******************************************************************/
    protected void gameFieldAdjustInit(){
        // フィールド札
        for(int i=0;i<16;++i){
            // Sends every field card back to its slot position at 0.75 scale with its angle
            // returning to 0 over 10 frames.
            if(m_nFieldFuda[i] >= 0){
                m_Fuda[m_nFieldFuda[i]].moveAdjust(getX(FIELD_FUDA_POS[i][0]), getY(FIELD_FUDA_POS[i][1]));
                m_Fuda[m_nFieldFuda[i]].setTargetScale(0.75f, 0.75f);
                m_Fuda[m_nFieldFuda[i]].setRound(0.0f, 10);
            }
        }
        // 皮札
        if(m_bHikoFlag){
            for(int i=0;i<3;++i){
                if(m_nHikoFuda[i] >= 0){
                    // Hiko cards go back to the stack, 5 px apart.
                    m_Fuda[m_nHikoFuda[i]].moveAdjust(getX(FIELD_FUDA_HIKO_X), getY(FIELD_FUDA_HIKO_Y)-(i*5));
                    m_Fuda[m_nHikoFuda[i]].setTargetScale(0.75f, 0.75f);
                    m_Fuda[m_nHikoFuda[i]].setRound(0.0f, 10);
                }
            }
        }
        m_nDrawMoveWait = 0;
        nextGameState(91);
    }

    /******************************************************************/
    /*!
          @brief  フィールド札整列移動

          @param  なし

          @return なし.
    */
    /******************************************************************/
    protected void gameFieldAdjustMove(){
    	// Counts settled cards; empty slots count as settled, so 16 and 3 mean everything stopped.
    	// The current hand is then packed (justifiedHandFuda) before the turn changes.
    	GameContext context = GameContext.get();
		int adjustFinish = 0;
		int adjustHikoFinish = 0;
		
		m_nDrawMoveWait++;

		// フィールド札
		for(int i=0; i<16; i++){
			if(fudaAdjustMove(m_nFieldFuda[i])){
				adjustFinish++;
			}
		}
		if(m_bHikoFlag){
			// 皮札
			for(int i=0; i<3; i++){
				if(fudaAdjustMove(m_nHikoFuda[i])){
					adjustHikoFinish++;
				}
			}
		}else{
			adjustHikoFinish = 3;
		}
		context.log("adjustFinish = " + adjustFinish);
		if(adjustFinish == 16 && adjustHikoFinish == 3){
			// 手札を整列して次の状態へ
			m_Player[m_nNowPlayer].justifiedHandFuda();
			nextGameState(101);
		}
    }

    /******************************************************************/
    /*!
    @brief  札の移動

    @param  index  移動する札のインデックス

    @return 移動が完了していれば true（札がない位置も完了とみなす）
     */
    /******************************************************************/
    protected boolean fudaAdjustMove(int index){
    	// Reports a card settled only when its rotation and its move both finish in the same call.
    	// Movement starts only from the fifth frame of the adjustment, and an empty slot (negative
    	// index) counts as settled.
    	boolean complete = false;
    	boolean move = false;

    	if(index >= 0){
    		if(m_Fuda[index].moveRound()){
    			complete = true;
    			m_Fuda[index].setAngle(0.0f);
    		}
    		if(m_nDrawMoveWait >= 5){
    			if(m_Fuda[index].move()){
        			move = true;
        			m_Fuda[index].setConfScale();
    			}
    		}
    		return move && complete;
    	}
    	return true;
    }

    /******************************************************************/
    /*!
	  @brief  手番交代処理

	  @param  なし

	  @return なし.
     */
    /******************************************************************/
    protected void gameTurnChange(){
    	// Offline, and after the opponent's turn, the turn passes at once; only the player's
    	// online turn waits for its data to be sent.
    	if(isOfflineBattle() || m_nNowPlayer == 1){
    		// オフライン・オンライン対戦で対戦相手の遷移は待たない
    		setTurnChangeProc();

    	}else{
    		GameContext context = GameContext.get();

        	if(m_nNowPlayer == 0){ // 手番が自分の時
        		/* オンライン送信処理 */
        		GameDefine.log("GameScene", "gameTurnChange m_nSendFlag = " + m_nSendFlag);
        		// The turn passes only after m_nSendFlag becomes nonzero. Until then each call
        		// re-queues the data and sets m_nOnlineScene to ONLINE_CHANGETURN_SEND, or returns
        		// early while the online status is not 7.
        		if(m_nSendFlag == 0){
        			if(!(COnlineGame.getInstance().m_Online.GetStatus() == 7)){
        				return;
        			}
        			if(m_nMessageID != -1){
        				// 送信するメッセージIDを設定
        				if(context.getGameSettings().m_Avatar[1].carrier_id == 4){
        					// Message id sent with the turn: the id is added to 0x11c1 when the
        					// opponent's carrier_id is 4, and reduced modulo 28 first otherwise
        					// (30 becomes 2 + 0x11c1).
        					m_nUserData[4] = (m_nMessageID + 0x11c1);
        				}else{
        					m_nUserData[4] = (m_nMessageID % 28 + 0x11c1);
        				}
        				m_nMessageID = -1;
        			}
        			for (int i = 0; i <= 4; i++) {
        				m_nSendData[i] = m_nUserData[i];
					}

        			m_nOnlineScene = ONLINE_CHANGETURN_SEND;
        		}else{
        			/* 送信済みであれば次へ */
        			setTurnChangeProc();
        		}
        	}
    	}
    }

    /**
     * Passes the turn and clears both online flags. If the new player has no cards left the round
     * ends, otherwise the next turn starts at 40.
     */
    protected void setTurnChangeProc(){
		m_nNowPlayer = 1 - m_nNowPlayer;
		m_nSendFlag = 0;
		m_nRecvFlag = 0;

		// 手札が0枚の場合は、ラウンド終了
		if(m_Player[m_nNowPlayer].getHandFudaNum() == 0){
			// When the hands run out with no shobu, m_nNagareFlag is still -1, so no yaku are
			// scored and the round ends as a draw.
			setRoundEndFadeIn();
		}else{
			nextGameState(40);
		}

    }

    /******************************************************************/
	  /*!
          @brief  続行・勝負フェードイン

          @param  delta
          @return なし
    */
    /******************************************************************/
    protected void gameRoundEndSelectFade(float delta) {
    	// Plays the overlay forward; when it completes, the choice starts. m_nWaitCount is set to
    	// 30 after setSelectFinish, replacing the 20 it stores for the opponent.
    	if(mShobuKoikoiTrans.isComplete(0)){
    		setSelectFinish(m_nNowPlayer);

    		mShobuKoikoiTrans.setVisible(true);
    		m_nWaitCount = 30;
    		nextGameState(201);
    	}else{
    		GameContext context = GameContext.get();
    		mShobuKoikoiTrans.update(context.viewCenterX(), context.viewCenterY(), delta);
    	}
    }

    /******************************************************************/
	  /*!
          @brief  続行・勝負選択処理

          @param  delta
          @return なし
	 */
	 /******************************************************************/
	 protected void gameRoundEndSelect(float delta) {
		 // Before the choice it runs the field-view animations and the automatic choice; after the
		 // choice it counts the result (type 2 for continue, 1 for shobu), restarts the BGM on
		 // continue, and starts the overlay fading out.
		 GameContext context = GameContext.get();
		 if(m_nLocalState == 0){
			 // アニメーション中の処理
			 if(m_nFieldViewState == 2){
				 mShobuKoikoiTrans.playback(context.viewCenterX(), context.viewCenterY(), delta);

				 mKoikoiBlackFadeAlpha -= 0.5f / mKoikoiFadeFrame;
				 if(mShobuKoikoiTrans.isBackNextComplete(0, delta)){
					 mShobuKoikoiTrans.setVisible(false);
					 m_nFieldViewState = 3;
					 mKoikoiBlackFadeAlpha = 0.0f;
				 }
			 }else if(m_nFieldViewState == 4){
				 mShobuKoikoiTrans.update(context.viewCenterX(), context.viewCenterY(), delta);

				 mKoikoiBlackFadeAlpha += 0.5f / mKoikoiFadeFrame;
				 if(mShobuKoikoiTrans.isComplete(0)){
					 m_nFieldViewState = 0;
					 mKoikoiBlackFadeAlpha = 0.5f;
				 }
			 }

			 checkAutoRoundEndSelect();

		 }else if(m_nLocalState >= 1){
			 // 選択後の処理
			 if(m_nRoundContinue == 0){
				 // 「続行」が選択された場合
				 addPlayResultCount(m_nNowPlayer, 2, 0);
				 playGameBgm();

			 }else{
				 // 「勝負」が選択された場合
				 addPlayResultCount(m_nNowPlayer, 1, 0);

			 }
			 // アニメーションの長さからフェードのフレーム数を設定
			 mShobuKoikoiTrans.setAnimationEnd();

			 // Fade length is recomputed from the overlay duration because the frame delta may
			 // differ from when the fade-in was set up.
			 mKoikoiFadeFrame = (int)(mShobuKoikoiTrans.getAnimeDuration(0) / delta);
			 if(mKoikoiFadeFrame == 0){
				 mKoikoiFadeFrame = 20;
			 }
			 GameDefine.log("GameScene", "gameRoundEndSelect mKoikoiFadeFrame=" + mKoikoiFadeFrame
					 + ", delta=" + delta
					 + ", animationTime=" + mShobuKoikoiTrans.getAnimeDuration(0));
			 mKoikoiBlackFadeOutFrame = mKoikoiFadeFrame;
			 mKoikoiBlackFadeAlpha = 0.5f;
			 nextGameState(202);
		 }
	}

	/******************************************************************/
	/*!
	@brief  続行・勝負の自動選択（時間切れ・対戦相手の選択待ち）

	@param  なし

	@return なし.
	 */
	/******************************************************************/
	protected void checkAutoRoundEndSelect(){
		// Only the player's online choice has a timeout, which picks continue. The opponent's
		// choice is applied once its wait count goes below 0.
		if(m_nNowPlayer == 0){
			// プレイヤーの続行・勝負選択タイマー
			if(isOnlineBattle()){
				if(m_timer[1].getTimerFlag()){
					// 選択タイマーが動いている場合
					int time = m_timer[1].getRemaindTime();
					if(time<0){
						// 一定時間が経ったら、続行とする
						m_timer[1].stopTimer();
						m_nFieldViewState = 0;
						m_nSelectFlag = 0;
						m_nRoundContinue = 0;
						m_nLocalState = 1;
						m_nWaitCount = 0;
					}
				}
			}

		}else{
			// 対戦相手の続行・勝負選択処理
			m_nWaitCount--;
			if(m_nWaitCount < 0){
				m_nWaitCount = 0;
				m_nLocalState = 1;
				m_nSelectFlag = m_nRoundContinue;
			}
		}
	}

    /******************************************************************/
	  /*!
          @brief  続行・勝負の自動選択

          @param  player  選択するプレイヤーの識別ID 0：自分、1：相手
          @return なし
	 */
	 /******************************************************************/
	protected void selectRoundEndOnHandNone(int player){
		// With an empty hand: the opponent's choice comes from the subclass. The player is forced
		// to shobu, unless practice rule flag 6 is on with fewer than 3 points, which forces
		// continue.
		if(player == 1){
			// 対戦相手の続行選択処理
			m_nRoundContinue = opponentSelectContinue();
		}else{
			// プレイヤーの続行選択処理
			GameContext context = GameContext.get();
			boolean shoubu = true;
			if(isPracticeMode() && context.getGameSettings().gameRuleFlag[6] == 1){
				if(getNowRoundScore(player) < 3){
					shoubu = false;
				}
			}
			if(shoubu){
				m_nSelectFlag = 1;
				m_nRoundContinue = 1;
			}else{
				m_nSelectFlag = 0;
				m_nRoundContinue = 0;
			}

			// gameTurnEnd sets the wait to 0, so the decrement makes it at most 0 and the choice
			// is applied at once.
			m_nWaitCount--;
			if(m_nWaitCount <= 0){
				m_nLocalState = 1;
				m_nWaitCount = 0;
				m_timer[1].stopTimer(); // タイマーを止める
			}
		}
	 }

	 /******************************************************************/
	/*!
	@brief  続行・勝負選択フェードアウト

	@param  delta
	@return なし
    */
    /******************************************************************/
    protected void gameRoundEndSelectFadeOut(float delta) {
    	// Plays the overlay backwards and applies the choice when it has fully reversed.
    	GameContext context = GameContext.get();
    	mShobuKoikoiTrans.playback(context.viewCenterX(), context.viewCenterY(), delta);

		if(mShobuKoikoiTrans.isBackNextComplete(0, delta)) {
			mShobuKoikoiTrans.setVisible(false);

			onRoundEndSelectFinish();
		}
    }

    protected void onRoundEndSelectFinish(){
    	// Continue goes back to field adjustment and the next turn; shobu ends the round.
    	if(m_nRoundContinue == 0){
			// 続行へ移行
			nextGameState(90);
		}else{
			setSelectRoundEnd();
		}
    }

    /******************************************************************/
    /*!
    @brief  プレイ結果カウント追加

    @param  player プレイヤー番号 0：自分、1：相手
    @param  playresultType プレイ結果の種類
    @return なし
     */
    /******************************************************************/
    protected void addPlayResultCount(int player, int playresultType, int flg){
		// Result types used here: 1 shobu, 2 continue, 3 + i for yaku i, 4-6 for the type-0 yaku,
		// 15 and 16 for the teyaku.
		GameContext context = GameContext.get();
		context.getCommonData().addPlayResultCount(context, player, playresultType, flg);
	}

	/******************************************************************/
	/*!
	@brief  勝負を選択時の処理

	@param  なし
	@return なし
	 */
	 /******************************************************************/
	protected void setSelectRoundEnd(){

		// Setting the flag to 0 lets calcRoundResult score yaku, with the current player as the
		// winner.
		m_nNagareFlag = 0;
		m_nAgariPlayer = m_nNowPlayer;

		setRoundEndFadeIn();

	}

	/**
	 * Chooses the final-result path (210) or the round-result path (211) depending on whether this
	 * round ends the game.
	 */
	protected void setRoundEndFadeIn(){
		// 最終ラウンドかどうかを判定
		boolean isLastRound = checkGameEndBeforeResult();

		setRoundFadeInAnimation(isLastRound);
		if(isLastRound){
			nextGameState(210);
		}else{
			nextGameState(211);
		}
	}

	/**
	 * Sets the win, lose or draw animations from the player's and opponent's points. On the last
	 * round these are the totals including this round; otherwise this round's points only, so 0 to
	 * 0 is a draw.
	 */
	protected void setRoundFadeInAnimation(boolean lastRound){
		int pl_score = 0;
		int op_score = 0;

		if(lastRound){
			// リザルトとして表示する総合プレイ時得点
			pl_score = m_Player[0].getSumScore();
			op_score = m_Player[1].getSumScore();

			mCurrentResultType = ResultType.RESULT_GAME;
		}else{

			mCurrentResultType = ResultType.RESULT_ROUND;
		}

		int[] madeScore = new int[2];
		int[] getScore = new int[2];

		calcRoundResult(madeScore, getScore);

		pl_score += getScore[0];
		op_score += getScore[1];
		boolean win = false;

		if(pl_score > op_score){
			win = true;
		}

		// 勝敗、または流局の判定
		if(win){
			// 勝利の場合
			mCurrentResult = RoundResult.WIN;
			mCurrentResultTrans = mResultWinTrans;

			mCurrentResultLoopTrans = mResultWinLoopTrans;
			mCurrentResultBackTrans = mResultWinBackTrans;
			mCurrentRoundEndEffect = mRoundEndWinEffect;
			// 勝敗の音声を再生
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_WIN);
		}else{
			if(pl_score == op_score){
				// 流局の場合
				mCurrentResult = RoundResult.DRAW;
				mCurrentResultTrans = mResultDrawTrans;

				mCurrentResultLoopTrans = mResultDrawLoopTrans;
				mCurrentResultBackTrans = mResultDrawBackTrans;
				mCurrentRoundEndEffect = mRoundEndDrawEffect;
				// 勝敗の音声を再生
				SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_LOSE);
			}else{
				// 敗北の場合
				mCurrentResult = RoundResult.LOSE;
				mCurrentResultTrans = mResultLoseTrans;

				mCurrentResultLoopTrans = mResultLoseLoopTrans;
				mCurrentResultBackTrans = mResultLoseBackTrans;
				mCurrentRoundEndEffect = mRoundEndLoseEffect;
				// 勝敗の音声を再生
				SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_LOSE);
			}
		}

		mResultNextTrans.setVisible(false);

		// リザルトの表示
		mCurrentResultBackTrans.setVisible(false);
		mCurrentResultLoopTrans.setVisible(false);

		// The last round shows the game result animation; other rounds show the round-end effect.
		if(lastRound){
			GameDefine.log("GameScene", "setRoundFadeInAnimation lastRound");

			// ゲーム終了時は勝敗の表示
			mCurrentResultTrans.setVisible(true);
			mCurrentResultTrans.resetAnimation();
			// 流れのエフェクトは表示しない
			mCurrentRoundEndEffect.setVisible(false);
		}else{
			GameDefine.log("GameScene", "setRoundFadeInAnimation not lastRound");

			// 流れの表示
			mCurrentResultTrans.setVisible(false);
			mCurrentRoundEndEffect.setVisible(true);
			mCurrentRoundEndEffect.resetAnimation();
		}
	}

	/******************************************************************/
	/*!
	@brief  ゲームの勝敗をチェック
	@param  なし
	@return ゲーム終了なら true
     */
    /******************************************************************/
	protected boolean checkGameEndBeforeResult(){
		// Increments the round only for the check, because gameRoundEnd does the real increment
		// after scoring. With a limit of 12, round 11 checks as 12, so 12 < 12 fails and the game
		// ends.
		m_nGameRound++;

		int tmpPlayerSumScore = m_Player[0].getSumScore();
		int tmpOpponentSumScore = m_Player[1].getSumScore();

		int[] madeScore = new int[2];
		int[] getScore = new int[2];

		calcRoundResult(madeScore, getScore);

		tmpPlayerSumScore += getScore[0];
		tmpOpponentSumScore += getScore[1];

		boolean gameEnd = checkGameEnd(tmpPlayerSumScore, tmpOpponentSumScore);

		m_nGameRound--;

		return gameEnd;
	}

	protected boolean checkGameEnd(int playerSumScore, int opponentSumScore){
		GameContext context = GameContext.get();
		// The game ends when the round limit is reached, or in practice mode with rule flag 0 at
		// -1 as soon as either total is 0 or less. Without a limit (-1) and outside that practice
		// case it never ends.
		boolean ret = true;

		// 練習モードで gameRuleFlag[0] が -1 の場合、どちらかの得点が 0 以下ならゲーム終了
		if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[0] != -1
				|| (playerSumScore > 0 && opponentSumScore > 0)){
			if(m_nGameMaxRound != -1){
				if(m_nGameRound < m_nGameMaxRound){
					ret = false;
				}
			}else{
				ret = false;
			}
		}

		return ret;
	}

	protected void onGameEnd(){
		GameContext context = GameContext.get();
		// The best score is recorded only in games with a round limit, and not in practice games
		// with rule flag 0 at -1.
		if(m_nGameMaxRound != -1 && (!isPracticeMode() || context.getGameSettings().gameRuleFlag[0] != -1)){
			if(context.getGameSettings().playresult.getMaxPoint() < m_Player[0].getSumScore()){
				context.getGameSettings().playresult.setMaxPoint(m_Player[0].getSumScore());
			}
		}
		// Local state 5 matches no case in gameRoundEnd, which halts the round panel until the
		// scene change to 200 resets it to 0.
		m_nLocalState = 5;
		nextState(200);
	}

	/******************************************************************/
	  /*!
        @brief  ラウンド結果フェードイン

        @param  delta
        @return なし
	 */
	 /******************************************************************/
	protected void gameRoundEndFadeIn(float delta){
		// After the final-result animation it switches to the loop animation and continues with
		// the round panel.
		if(mCurrentResultTrans.isComplete(0)){
			mCurrentResultTrans.setVisible(false);
			mCurrentResultLoopTrans.setVisible(true);
			mCurrentResultLoopTrans.resetAnimation();

			mResultBackScrollBgShow = true;

			nextGameState(211);
		}
	}

	/******************************************************************/
	  /*!
        @brief  ラウンド結果フェードアウト

        @param  delta
        @return なし
	 */
	 /******************************************************************/
	protected void gameRoundEndFadeOut(float delta){
		// Waits for the back transition to reverse fully and for the next transition to end, then
		// starts the next round.
		if(mCurrentResultBackTrans.isBackNextComplete(0, delta)){
			mCurrentResultBackTrans.pauseAnimation(); // 消える準備
			if(mResultNextTrans.isComplete(0)){
				nextGameState(10);
			}
		}

	}

	protected void gameOnlineReconnect(){
	}
	protected void gameOnlineReconnectError(){
	}

    protected void gameRoundEnd(float delta){

		// Round panel steps: 0 scores the round and counts it, 1 fades in over 20 frames and
		// checks for game end, 2 waits for a tap (or online the 5 s timer), 3 fades out, 4 keeps
		// the totals and starts the next round.
		switch(m_nLocalState){

			case 0:
				m_nResFadeCount = 0;
				m_nSelectFlag = 0;

				roundResult();

				m_nLocalState = 1;

				// The round counter moves here, after scoring; case 1 runs in the same frame.
				m_nGameRound++;
				// 続けて case 1 の処理を行う

			case 1:
				if((++m_nResFadeCount) > 20){
					m_nResFadeCount = 20;
					// オンライン対戦では表示時間のタイマーを開始する
					if (isOnlineBattle()) {
						m_timer[1].startTimer(5 * 1000);
					}

					m_nLocalState = 2;

					// A finished game leaves through onGameEnd; otherwise the panel waits at step
					// 2.
					boolean gameEnd = checkGameEnd(m_Player[0].getSumScore(), m_Player[1].getSumScore());
					if(gameEnd){
						// ゲームが終了
						onGameEnd();
					}
				}
				break;

			// Offline, step 2 is left by a tap: touchPress arms the flag and touchRelease sets
			// step 3.
			case 2:
				if(isOnlineBattle()){
					if(m_timer[1].isTimeOut()){
						m_timer[1].stopTimer();
						m_nLocalState = 3;
					}
				}

				break;

			case 3:
				if((--m_nResFadeCount) < 0) {
					m_nResFadeCount = 0;
					m_nLocalState = 4;
				}

				break;

			case 4:
				// 前回保存スコアを保存
				m_Player[0].setPrevScore(m_Player[0].getSumScore());
				m_Player[1].setPrevScore(m_Player[1].getSumScore());
				// 次のラウンドへ遷移
				nextGameState(10);

				break;

			default:
				break;
		}
    }

    protected void roundResult(){
		int[] madeScore = new int[2];
		int[] getScore = new int[2];

		// Applies the round's points to both players and picks the next oya. The non-oya becomes
		// oya only when its yaku score is higher: a shobu by the non-oya leaves the oya with a
		// negative score and hands the role over.
		calcRoundResult(madeScore, getScore);

		m_Player[0].setNowScore(getScore[0]);
		m_Player[1].setNowScore(getScore[1]);

		if(getScore[0] != 0){
			m_Player[0].addSumScore(getScore[0]);
		}

		if(getScore[1] !=0){
			m_Player[1].addSumScore(getScore[1]);
		}

		// 子の役の得点が親より多い場合は親が交代
		if(madeScore[m_nOyaPlayer] < madeScore[1-m_nOyaPlayer]){
			m_nNextOyaPlayer = 1 - m_nOyaPlayer;

		}else{
			m_nNextOyaPlayer = m_nOyaPlayer; //親継続
		}
    }

	/**
	 * Result of the CPU's point-based or random choice. TOB means neither rule decided, so the
	 * caller falls through to later checks.
	 */
	protected enum SelectYakuType {
		TOB(0),				// とばし
		KOIKOI(1),		// こいこい
		SHOUBU(2);		// 勝負

		int selectType;

		SelectYakuType(int type) {
			selectType = type;
		}
	}


	/**
	 * 勝敗やこいこい宣言などから獲得得点をそれぞれ精算する関数
	 * @param madeScore		各プレイヤーの役得点
	 * @param getScore		各プレイヤーの獲得得点
	 */
	protected void calcRoundResult(int[] madeScore, int[] getScore) {

		// Computes the round's yaku score per player and turns it into points. A teyaku gives its
		// player 6. After a shobu the winner scores its yaku and the other player's own yaku count
		// as a loss, doubled unless practice mode has rule flag 5 off.
		GameContext context = GameContext.get();

		// 役得点を算出
		madeScore[0] = 0;
		madeScore[1] = 0;
		if( m_nTeyakuPlayer != -1 ) {
			// 手役が成立している場合は、手役の得点だけを加える
			madeScore[m_nTeyakuPlayer]=6;
		} else if ( m_nNagareFlag != -1 ) {
			for( int pl=0; pl<2; pl++ ) {
				calcResultMadeHand(pl);
				madeScore[pl]=m_nResultScore;

				// あがった者以外は、現在の得点を失点として算出する
				if( m_nAgariPlayer != pl ) {
					int score = m_Player[pl].getNowScore();
					if (!isPracticeMode() || context.getGameSettings().gameRuleFlag[5] != 0) {
						score *= 2;
					}
					madeScore[pl]=-score;
				}
			}
		}

		// 練習モードかつ、ルール設定[0]が-1の場合は、特別算出を行う
		int score[] = { 0, 0 };
		// Practice mode with rule flag 0 at -1 makes points zero-sum. Winner 5 against loser -6
		// gives 5 + 6 = 11 and -5 - 6 = -11.
		if( isPracticeMode() && context.getGameSettings().gameRuleFlag[0] == -1 ) {
			if( madeScore[0] > madeScore[1] ) {
				score[0] = madeScore[0];
				score[1] = -madeScore[0];
				if( madeScore[1] < 0 ) {
					score[0] += -madeScore[1];
					score[1] += madeScore[1];
				}
			} else if( madeScore[0] < madeScore[1] ) {
				score[0] = -madeScore[1];
				score[1] = madeScore[1];
				if( madeScore[0] < 0 ) {
					score[0] += madeScore[0];
					score[1] += -madeScore[0];
				}
			}
		} else {
			// 役得点の差からそれぞれの得点を算出する
			if( madeScore[0] > madeScore[1] ) {
				// Otherwise the winner gains the difference and a negative loser keeps its
				// negative: 5 against -6 gives 11 to the winner and -6 to the loser, and 0 against
				// 0 gives nothing.
				score[0]=madeScore[0]-madeScore[1];
				if( madeScore[1] < 0 )
					score[1]=madeScore[1];
			} else if( madeScore[0] < madeScore[1] ) {
				score[1]=madeScore[1]-madeScore[0];
				if( madeScore[0] < 0 )
					score[0]=madeScore[0];
			}
		}

		getScore[0] = score[0];
		getScore[1] = score[1];
	}

	
	/**
	 * 役が成立している場合、それぞれの取得札の情報を m_MadeHandFuda に代入する関数
	 * @param pl		対象プレイヤー
	 * @param madeHand	対象役No.
	 */
	protected void getMadeHandFuda(int pl, int madeHand) {

		// Rebuilds m_MadeHandFuda for one yaku of pl for the result panel. Yaku 0-3 take all
		// type-0 cards, 4-8 take their listed card ids and 9-11 take all cards of type 1, 2 or 3.
		int fuda_type = -1;
		m_MadeHandFuda.clear();
		int nGet_Num = m_Player[pl].getObtainNum();

		switch(madeHand) {
		case 0:		// 札の種類0で構成される役
		case 1:
		case 2:
		case 3:
			fuda_type = 0;
			break;
		case 4:		// 必要札が決まっている役
		case 5:
		case 6:
		case 7:
		case 8:
			for (int i=0; i<GameDefine.MH_NEED[madeHand][1]; i++) {
				for (int o=0; o<nGet_Num; o++) {
					int index=m_Player[pl].getObtainFuda(o);
					if (m_Fuda[index].getFudaID() == GameDefine.MH_NEED[madeHand][i+2]) {
						m_MadeHandFuda.add(index);
						break;
					}
				}
			}
			break;
		case 9:		//タネ
			fuda_type = 1;
			break;
		case 10:	//タン
			fuda_type = 2;
			break;
		case 11:	//カス
			fuda_type = 3;
			break;
		default:
			break;
		}

		// 配列を代入
		if( fuda_type != -1 ) {

			for( int i=0; i<nGet_Num; i++ ) {
				int index=m_Player[pl].getObtainFuda(i);
				int type = m_Fuda[index].getFudaType();
				if( type == fuda_type ) {
					m_MadeHandFuda.add(index);
				}
				// ９月の種類1の札は、条件によりカスとしても数える
				if( fuda_type == 3 ) {
					// The month-9 type-1 card is also listed under yaku 11 while yaku 7, 8 and 9
					// are all unmade, mirroring checkMadeHand.
					if( type == 1 ) {
						int card_num = MathUtils.floor(m_Fuda[index].getFudaID() / 4) + 1;
						if( card_num == 9 && (m_Player[pl].getMadeHand( 7 ) != 1 && m_Player[pl].getMadeHand( 8 ) != 1 && m_Player[pl].getMadeHand( 9 ) != 1) ) {
							m_MadeHandFuda.add(index);
						}
					}
				}
			}
		}
	}



	/**
	 * ゲーム結果を決定する関数
	 */
	protected void setResult() {
		// Compares the final totals to set m_nResult.
		int pl_score = m_Player[0].getSumScore();
		int op_score = m_Player[1].getSumScore();
		if( pl_score == op_score ) {
			m_nResult=2;
		} else if( pl_score > op_score ) {
			m_nResult=0;
		}else{
			m_nResult=1;
		}
	}


	
	/**
	 * 試合結果フェードアウトのアニメーション設定
	 */
	protected void setGameFadeOutAnimation() {

		// Prepares the leaving animation: the back transition jumps to its end so drawResultTrans
		// can play it backwards, and the next transition starts 7 frames later.
		mCurrentResultTrans.setVisible(false);

		mCurrentResultBackTrans.setAnimationEnd();
		mCurrentResultBackTrans.setVisible(true);

		mCurrentResultLoopTrans.setVisible(false);
		mResultNextTrans.setVisible(false);
		mResultNextTransPlayTimer = 7;
	}


	/**
	 * 対局結果からのフェードアウトのセットアップ関数
	 */
	protected void setGameResultFadeOut() {

		setGameFadeOutAnimation();
		setShowCoinButton(false);
		nextState( 201 );
	}


	/**
	 * 結果表示から、次の状態へ移る際のアニメーション処理をする関数
	 */
	protected void funcGameResultFadeOut(float delta) {

		// The scene moves to 900 only after the back transition has fully reversed and the next
		// transition has completed.
		boolean nStateEnd = mCurrentResultBackTrans.isBackNextComplete(0, delta);
		if( nStateEnd ) {

			mCurrentResultBackTrans.pauseAnimation();
			if( mResultNextTrans.isComplete(0) ) {
				mResultNextTrans.pauseAnimation();
				nextState( 900 );
			}
		}
	}

	
	/**
	 * ゲーム終了時の処理を行う関数
	 */
	protected void funcGameResult(float delta) {

		// Game result steps: 0 decides the result, saves and clears the turn save. 1 shrinks the
		// banner by 0.8 per frame from 10 (12 frames reach 0.4, clamped to 0.6). 2 grows it by 0.1
		// per frame to 1, 3 waits 30 frames, and 4 lets the subclass check the connection. 100
		// starts the fade-out.
		switch( m_nLocalState ) {
		case 0:			// 結果初期化
			setResult();
			GameContext.get().saveData();
			clearTurnData();

			m_fResultScale=10;
			m_nLocalState=1;
			break;
		case 1:			// 結果表示の縮小
			//小さくする
			m_fResultScale-=0.8f;

			//下限に達したら次へ
			if( m_fResultScale <= 0.6f	) {
				m_fResultScale=0.6f;
				m_nLocalState=2;
			}
			break;
		case 2:			// 結果表示の拡大
			//大きくする
			m_fResultScale+=0.1f;

			//等倍に達したら次へ
			if( m_fResultScale >= 1 ) {
				m_fResultScale=1;
				m_nWaitCount=0;
				m_nLocalState=3;
			}
			break;
		case 3:
			if( ++m_nWaitCount >= 30 ) {
				m_nWaitCount=30;
				m_nLocalState=4;
			}
			break;
		case 4:

			checkResultConnection();

			break;
		case 100:		// 試合結果フェードアウトのアニメーションを開始する
			setGameResultFadeOut();
			break;

		}

		// 初期化された瞬間は更新処理もしない
		if( m_nLocalState > 0 ) {
			// Result sending runs every frame after the first step, so saving and setup happen
			// before any send.
			sendResult(delta);
		}
	}

	
	// (DEBUG) デバッグ用のボタンを作成する
	private void createDebugButton() {
		// Builds four half-transparent debug buttons in the top-right corner at 0.75 size:
		// previous and next cycle m_nDebugMadeHand through 0..14, play shows the chosen yaku
		// effect, and the last toggles debug mode.
		GameContext context = GameContext.get();

		// ボタン画像を用意する
		TextureRegion debugButtonRegion = ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INGAME, "next", 0);
		TextureRegion debugButtonPressedRegion = ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INGAME, "next", 1);

		//画像のサイズを指定
		float alpha = 0.5F;
		int bw = (int)(debugButtonRegion.getRegionWidth() * 0.75F);
		int bh = (int)(debugButtonRegion.getRegionHeight() * 0.75F);

		// 役番号を戻す
		UIButton debugYakuBackButton = new UIButton(debugButtonRegion, debugButtonPressedRegion, context.viewWidth()-(int)(bw*1.5f), (int)(bh*0.5f), bw, bh, ImageAnchor.CENTER);
		debugYakuBackButton.setAlpha(alpha);
		debugYakuBackButton.setTouchUpListener(new TouchedListener() {
			@Override
			public void execute() {
				if (--m_nDebugMadeHand < 0)
					m_nDebugMadeHand = 14;
			}
		});
		mDebugButtons.add(debugYakuBackButton);

		// 役番号を進める
		UIButton debugYakuNextButton = new UIButton(debugButtonRegion, debugButtonPressedRegion, context.viewWidth()-(int)(bw*0.5f), (int)(bh*0.5f), bw, bh, ImageAnchor.CENTER);
		debugYakuNextButton.setAlpha(alpha);
		debugYakuNextButton.setTouchUpListener(new TouchedListener() {
			@Override
			public void execute() {
				if (++m_nDebugMadeHand > 14)
					m_nDebugMadeHand = 0;
			}
		});
		mDebugButtons.add(debugYakuNextButton);

		// 再生
		UIButton debugYakuPlayButton = new UIButton(debugButtonRegion, debugButtonPressedRegion, context.viewWidth()-(int)(bw*0.5f), (int)(bh*1.5f), bw, bh, ImageAnchor.CENTER);
		debugYakuPlayButton.setAlpha(alpha);
		debugYakuPlayButton.setTouchUpListener(new TouchedListener() {
			@Override
			public void execute() {

				// Value 0 plays nothing; values 1..14 stand for yaku number value-1, the same
				// offset used for the result name textures.
				if( m_nDebugMadeHand != 0 ) {

					int nMadeHandID = m_nDebugMadeHand - 1;

					// 模擬役を作成して、カードを代入する
					DebugMakeHand.debugMakeHand(m_Fuda, m_debugMadeHandFuda, nMadeHandID);

					int over_count = 0;
					switch( nMadeHandID ) {
					case 9:		// タネ
						over_count = m_debugMadeHandFuda.size - 5;
						break;
					case 10:	// タン
						over_count = m_debugMadeHandFuda.size - 5;
						break;
					case 11:	// カス
						over_count = m_debugMadeHandFuda.size - 10;
						break;
					}

					int yaku_score;
					// The two teyaku (12 and 13) are always worth 6; other yaku use their base
					// points plus the extra cards the fake hand holds.
					if( nMadeHandID == 13 || nMadeHandID == 12  ) {
						yaku_score = 6;
					} else {
						yaku_score = GameDefine.MH_NEED[nMadeHandID][0] + over_count;
					}

					// 役成立エフェクトの開始とカード情報を入力する
					mYakuEffect.setup(m_nDebugMadeHand-1, m_Fuda, m_debugMadeHandFuda, yaku_score);
				}
			}
		});
		mDebugButtons.add(debugYakuPlayButton);

		// デバッグ表示の切り替え
		UIButton debugShowButton = new UIButton(debugButtonRegion, debugButtonPressedRegion, context.viewWidth()-(int)(bw*0.5f), (int)(bh*2.5f), bw, bh, ImageAnchor.CENTER);
		debugShowButton.setAlpha(alpha);
		debugShowButton.setTouchUpListener(new TouchedListener() {
			@Override
			public void execute() {
				mDebugMode = !mDebugMode;
			}
		});
		mDebugButtons.add(debugShowButton);
	}


	/**
	 * CPU思考：自身の手札配置を設定する関数
	 */
	protected void selectCpuOpponentHand() {

		// CPU作業テーブル初期化
		clearCPUWork();

		// CPUの取得可能札の重みを設定
		addObtainFudaWeight();

		// 難易度１１以上の場合
		if( m_nCpuDifficulty > 10 ) {

			// 成立手役を追加
			addMadeHandWeight();

			// 取れない札の重みを変更する
			changeNonGetWeight();
		}

		// ＣＰＵの思考アルゴリズムで構成されたテーブルから、打つカードを選ぶ
		selectHandFudaCPUWeight();

		// 選択結果を格納する
		m_nUserData[0] = m_nHandIndex;
		// Records the CPU's choice like the player's turn: hand slot and field slot, with the
		// later fields cleared.
		m_nUserData[1] = m_nFirstSelFLD;
		m_nUserData[2] = -1;
		m_nUserData[3] = -1;
		m_nUserData[4] = -1;
	}


	/**
	 * CPU思考：役成立後に続けるかどうかを選択する関数
	 * @return 選択結果（0 または 1）
	 */
	protected int opponentCpuSelectContinue() {

		// Decides the CPU's choice after a yaku, returning 0 to continue or 1 for shobu. Practice
		// rule 6 under 3 points forces continue and an empty hand forces shobu. The remaining
		// rules depend on rounds left, score and difficulty, followed by whether the CPU can still
		// complete a fixed-card yaku.
		GameContext context = GameContext.get();

		// 練習モードで特定ルールが有効、かつCPUの現在ラウンド得点が３点未満の場合
		if( isPracticeMode() ) {
			if( context.getGameSettings().gameRuleFlag[6] == 1 ) {
				if( getNowRoundScore(1) < 3 ) {
					return 0;
				}
			}
		}

		if( m_Player[1].getHandFudaNum() == 0 ) {
			return 1;
		}

		int[] score = {0, 0};	// 想定獲得点の計算
		int pl_score=m_Player[0].getNowScore();
		int op_score=0;

		GameDefine.log("GameScene", "cpuSelectContinue pl_score="+pl_score);

		// ラウンド数が決まっている場合
		if( m_nGameMaxRound != -1 ) {

			// 最後の方のラウンドになっているか
			if( m_nGameRound >= m_nGameMaxRound - 3 ) {
	
				GameDefine.log("GameScene", "cpuSelectContinue pl_score="+score[0]+", op_score"+score[1]);
				// Near the end of a limited game the player's projected total is their total minus
				// their round score, doubled as the rules would. The CPU's projected total stays
				// its own, since op_score is 0.
				if( !isPracticeMode() || context.getGameSettings().gameRuleFlag[5] != 0 ) {
					pl_score *= 2;
				}
				score[0] = m_Player[0].getSumScore() - pl_score;
				score[1] = m_Player[1].getSumScore() + op_score;
	
				// 合計得点で選択
				SelectYakuType select = checkSelectContinueByPoint(score[0], score[1]);
	
				if( select == SelectYakuType.KOIKOI ) {
					return 0;
	
				} else if( select == SelectYakuType.SHOUBU ) {
					return 1;
				}
	
				// 最後のラウンドの場合
				if( m_nGameRound == m_nGameMaxRound - 1 ) {
					// On the last round, if the player is projected ahead, the CPU keeps playing
					// (0).
					if( score[0] > score[1] ) {
						return 0;
					}
				}

			} else {
	
				// 点差に関係なく選択
				SelectYakuType select = checkSelectContinueRandom();
	
				if( select == SelectYakuType.KOIKOI ) {
					return 0;

				} else if( select == SelectYakuType.SHOUBU ) {
					return 1;
				}
			}

		} else {

			score[0] = m_Player[0].getSumScore() - op_score;
			score[1] = m_Player[1].getSumScore() + op_score;

			// Without a round limit the CPU ends the round when the player's total is already 0 or
			// less.
			if( score[0] <= 0 ) {
				return 1;
			}
		}

		// Above difficulty 20 the CPU calls shobu whenever the player has points this round. At 10
		// or less it calls shobu 1 time in 16. From 11 to 20 it continues 3 times in 4, and the
		// other quarter falls through.
		if( m_nCpuDifficulty > 20 ) {
			
			if( pl_score > 0 ) {
				GameDefine.log("GameScene", "cpuSelectContinue opponentScore is over shoubu pl_score=="+pl_score);
				return 1;
			}

		} else {

			int nRandom;
			if( m_nCpuDifficulty <= 10 ) {
				nRandom = 16;
			} else {
				nRandom = 4;
			}

			if( m_nCpuDifficulty <= 10 ) {
				// 1/16の確率で 1 を返す
				return isRandomHit(1, nRandom) ? 1 : 0;
			} else {
				// 3/4の確率で 0 を返す
				if( isRandomHit((nRandom - 1), nRandom) ) {
					return 0;
				}
			}
		}

		// 必要札が決まっている役について、まだ揃っていない札を調べる
		for( int i=0; i<12; i++ ) {
			
			// 必要札のない役は除く
			if( GameDefine.MH_NEED[i][1] == 0 ) {
				continue;
			}

			boolean checkFuda[] = {false, false, false};

			// 必要札を調べる／取得していない札はチェックフラグをＯＮ
			int need_have_num = 0;
			int j;
			// Marks which listed cards of the yaku the CPU has not captured.
			for( j=0;j<GameDefine.MH_NEED[i][1]; j++ ) {

				boolean nResult = checkExistObtainFuda(1, GameDefine.MH_NEED[i][j+2]);
				
				if( nResult ) {
					need_have_num++;
				} else {
					checkFuda[j]=true;
				}
			}

			// 全部揃っているものは飛ばす
			if( need_have_num != GameDefine.MH_NEED[i][1] ) {
				
				for( j=0; j<GameDefine.MH_NEED[i][1]; j++ ) {
					if( checkFuda[j] ) {

						int fudaId = GameDefine.MH_NEED[i][j+2];

						// 相手が取得済み、または関係する手札がない場合は中断
						boolean nResult = checkExistObtainFuda(0, fudaId);
						// The yaku is given up if the player has captured any missing card, or the
						// CPU holds no card of its month in hand.
						if( nResult || !checkExistRelatedHandFuda(1, fudaId) ) {
							break;
						}
					}
				}

				// 足りない札がすべてまだ取れる見込みがある場合
				if( j == GameDefine.MH_NEED[i][1] ) {
					// All missing cards are still reachable, so the CPU keeps playing.
					return 0;
				}
			}
		}

		// 役1・2・3のいずれかが成立している場合、対象の札が手札にあるか調べる
		if( m_Player[1].getMadeHand(3) == 1	||
			m_Player[1].getMadeHand(1) == 1		||
			m_Player[1].getMadeHand(2) == 1			)	{

			for( int i=0; i<5; i++ ) {
				// With a type-0 yaku made, the CPU also keeps playing if it holds any of the ids
				// 0, 8, 28, 40 or 44 in hand.
				int nAme = new int[] { 0, 8, 28, 40, 44 }[i];
				boolean nResult = checkExistHandFuda(1, nAme);
				if( nResult ) {
					return 0;
				}
			}
		}

		return 1;
	}


	/**
	 * CPU思考：自分と相手の点差から選択を判断する関数
	 * @param myScore			自身の獲得可能点
	 * @param opponentScore		相手の獲得可能点
	 * @return 選択したもの TOB / KOIKOI / SHOUBU
	 */
	protected SelectYakuType checkSelectContinueByPoint(int myScore, int opponentScore) {
		// Decides from projected totals. A tie goes to koikoi at difficulty 10 or less, and from
		// 11 to 30 with chance (7 - 2d)/10, d being the practice difficulty. Behind, it goes to
		// shobu above 20, koikoi at 10 or less, and shobu with chance (d + 3)/10 in between.
		// Ahead, it returns TOB.
		SelectYakuType result = SelectYakuType.TOB;

		// 点差で選ぶ
		if( myScore == opponentScore )	{
			if( m_nCpuDifficulty <= 10 ) {
				result = SelectYakuType.KOIKOI;
			} else {
				if( m_nCpuDifficulty <= 30 ) {
					int percent = (7 - CpuDifficulty.convertPracticeDifficulty(m_nCpuDifficulty) * 2);
					if( isRandomHit(percent, 10) ) {
						result = SelectYakuType.KOIKOI;
					}
				}
			}
		} else if( myScore < opponentScore ) {
			if( m_nCpuDifficulty > 20 ) {
				result = SelectYakuType.SHOUBU;
			} else {
				if( m_nCpuDifficulty <= 10 ) {
					result = SelectYakuType.KOIKOI;
				} else {
					int percent = (CpuDifficulty.convertPracticeDifficulty(m_nCpuDifficulty) + 3);
					if( isRandomHit(percent, 10) ) {
						result = SelectYakuType.SHOUBU;
					}
				}
			}
		}
		return result;
	}


	/**
	 * CPU思考：点数差に関係なく選択を判断する関数
	 * @return 選択したもの TOB / KOIKOI / SHOUBU
	 */
	protected SelectYakuType checkSelectContinueRandom() {

		// At difficulty 20 or less it goes to shobu with chance (1 + 2d)/10 (d = 1 gives 3 in 10)
		// and to koikoi otherwise; above 20 it decides nothing.
		SelectYakuType result;
		if( m_nCpuDifficulty <= 20 ) {
			int percent = (1 + CpuDifficulty.convertPracticeDifficulty(m_nCpuDifficulty) * 2);
			if( isRandomHit(percent, 10) ) {
				result = SelectYakuType.SHOUBU;
			} else {
				result = SelectYakuType.KOIKOI;
			}
		} else {
			result = SelectYakuType.TOB;
		}

		return result;
	}


	/**
	 * CPU作業処理：CPU作業の初期化を行う関数
	 */
	protected void clearCPUWork() {
		
		// Clears the tables before each CPU move: no match, one empty option and zero weight per
		// hand slot.
		m_bCPUExistMatch = false;//一致の有無

		for( int i=0; i<8; i++ ) {

			m_nCPUMatchCount[i] = 0;
			m_nCPUMatchIndex[i][0] = -1;
			m_nCPUMatchIndex[i][1] = -1;

			for( int j=0; j<16; j++ ) {
				m_nCPUFudaWeight[i][j] = 0;
			}
		}
	}


	/**
	 * CPU思考：取得可能な札を調べて重みを設定する関数
	 */
	protected void addObtainFudaWeight() {
		
		// Weights by card type 0..3: 20, 10, 5, 1. Loops over the first getHandFudaNum slots,
		// which expects the hand packed at the front, as justifiedHandFuda leaves it after each
		// turn.
		int[] fuda_type_point = { 20, 10, 5, 1 };

		// 手札ごとに場札との一致を調べる
		for( int i=0; i<m_Player[1].getHandFudaNum(); i++ ) {

			int fuda_index = m_Player[1].getHandFuda( i );
			int card_id = -1;
			if( fuda_index >= 0 ) {
				card_id = m_Fuda[fuda_index].getFudaID();
			}

			// フィールドでマッチする札を調べる
			int fld = checkFieldFudaMatch( card_id );
			// A card that captures nothing gets one option weighted minus its own type value, so
			// discarding a valuable card counts against it.
			if( fld == -1 && m_bFieldSelectFlag == false ) {

				// 一致する札がない場合
				m_nCPUMatchCount[i] = 1;
				m_nCPUMatchIndex[i][0] = -1;
				m_nCPUFudaWeight[i][0] = -fuda_type_point[ m_Fuda[fuda_index].getFudaType() ];

			} else if( fld == 16 ){

				// 一致結果が16の場合は、重み10を設定する
				m_bCPUExistMatch = true;
				// A card matching the hiko group gets one option of weight 10, with target slot
				// 15.
				m_nCPUMatchCount[i] = 1;
				m_nCPUMatchIndex[i][0] = 15;
				m_nCPUFudaWeight[i][0] = 10;

			} else {

				if( m_bFieldSelectFlag ) {

					// ２枚一致
					m_bCPUExistMatch = true;
					// Two same-month field cards give two options, each weighted by the hand
					// card's type value plus that target's.
					m_nCPUMatchCount[i] = 2;
					for( int fld_sel=0; fld_sel < 2 ; fld_sel++ ) {
						// 選択先の保存と重みの保存
						m_nCPUMatchIndex[i][fld_sel] = m_nFieldSelIndex[fld_sel];
						m_nCPUFudaWeight[i][fld_sel] = fuda_type_point[ m_Fuda[fuda_index].getFudaType() ] + fuda_type_point[ m_Fuda[m_nFieldFuda[m_nFieldSelIndex[fld_sel]]].getFudaType() ];
					}

				} else {

						// １枚一致
						m_bCPUExistMatch = true;
						// One match gives one option of the two type values added: a type-0 card
						// taking a type-3 card weighs 21.
						m_nCPUMatchCount[i] = 1;
						m_nCPUMatchIndex[i][0] = fld;
						m_nCPUFudaWeight[i][0] = fuda_type_point[ m_Fuda[fuda_index].getFudaType() ] + fuda_type_point[ m_Fuda[m_nFieldFuda[fld]].getFudaType() ]; 
				}
			}
		}
	}

	/**
	 * Called by gameMain every frame before the state handler to run online traffic.
	 */
	protected abstract void onlineProcess();
	/**
	 * Called while the game result is shown, after the round panel is drawn.
	 */
	protected abstract void drawResultRanking();

	/**
	 * Called at the end of gameDrawInit to choose how the shuffled pile is dealt or exchanged.
	 */
	protected abstract void setDrawYamaInit();

	/**
	 * Called in state 31 to wait for the pile order from the other side.
	 */
	protected abstract void recvDrawYamaFuda();
	/**
	 * Called every frame of state 25 to choose the oya automatically.
	 */
	protected abstract void selectOyaFuda();
	protected abstract void selectOpponentHand();
	/**
	 * Called every frame of state 41 on the opponent's turn, until the opponent's card is played.
	 */
	protected abstract void checkOpponentHandSelectWait();

	/**
	 * Returns the opponent's koikoi/shobu choice, 0 to continue and 1 for shobu.
	 */
	protected abstract int opponentSelectContinue();

	protected abstract int loadNextUserHand();

	/**
	 * Turn save: cleared when the game result starts, saved at the start of the player's turn,
	 * loaded in initialize.
	 */
	protected abstract void clearTurnData();
	protected abstract void saveTurnData();
	protected abstract boolean loadTurnData();

	/**
	 * Called from initializeGame after the avatars are loaded.
	 */
	protected abstract void initializeAvatar();
	/**
	 * Background region for the play area, requested by loadTexture.
	 */
	protected abstract TextureRegion getBgRegion();

	/**
	 * sendResult runs every frame of the game result after its first step, and
	 * checkResultConnection at step 4.
	 */
	protected abstract void sendResult(float deltaTime);
	protected abstract void checkResultConnection();

	/**
	 * Called after the player's card is played, and cleared when the next turn starts.
	 */
	protected abstract void saveNextUserHand(int next_user_hand);
	protected abstract void clearNextUserHand();

	/**
	 * Called every frame while the player chooses a hand card or a field card.
	 */
	protected abstract void checkSelfHandSelectWait();
	protected abstract void checkFieldSelectWait();
	/**
	 * Called from roundInit and when the player chooses to continue.
	 */
	protected abstract void playGameBgm();

	/**
	 * Adds yaku-based weights: tane/tan/kasu first. Above difficulty 20 it also checks each
	 * fixed-card yaku the CPU has not completed and weights every missing card of it. A missing
	 * card on the field raises the CPU's cards of its month by the yaku's points (twice for yaku 5
	 * and 6), and a missing card not on the field lowers them by the same amount.
	 */
	protected void addMadeHandWeight() {
		int i, j;
		boolean exist;

		this.addTaneTanKasuWeight();
		if (GameScene.m_nCpuDifficulty <= 20) {
			return;
		}
		for (i = 0; i < 12; i++) {
			if (GameDefine.MH_NEED[i][1] == 0) {
				continue;
			}
			int needCount = 0;
			boolean checkFuda[] = { false, false, false };
			for (j = 0; j < GameDefine.MH_NEED[i][1]; j++) {
				exist = this.checkExistObtainFuda(1, GameDefine.MH_NEED[i][j + 2]);
				if (exist) {
					needCount++;
				} else {
					checkFuda[j] = true;
				}
			}
			// hand already complete
			if (needCount == GameDefine.MH_NEED[i][1]) {
				continue;
			}
			for (j = 0; j < GameDefine.MH_NEED[i][1]; j++) {
				// only the fuda still missing
				if (checkFuda[j]) {
					int fuda_id = GameDefine.MH_NEED[i][j + 2];
					// Above 30, a missing card already taken by the player stops weighting of that
					// yaku's remaining cards; weights added for earlier missing cards stay.
					if (GameScene.m_nCpuDifficulty > 30) {
						exist = this.checkExistObtainFuda(0, fuda_id);
						if (exist) {
							// the opponent already holds a needed fuda
							break;
						}
					}
					int fieldIndex = this.checkExistFieldFuda(fuda_id);
					if (fieldIndex != -1) {
						this.addRelatedWeight(fuda_id,GameDefine.MH_NEED[i][0]);
						if ((i == 5) || (i == 6)) {
							this.addRelatedWeight(fuda_id,GameDefine.MH_NEED[i][0]);
						}
					} else {
						this.addRelatedWeight(fuda_id,-GameDefine.MH_NEED[i][0]);
					}
				}
			}
		}
		return;
	}

	/**
	 * Only when none of the CPU's cards can capture does it weight its discards. It adds 15
	 * through addRelatedWeight with the value checkPreventOpponentYaku returns, then weights
	 * unseen special cards above difficulty 20 and same-month groups above 30.
	 */
	protected void changeNonGetWeight() {
		int prevent_index;

		if (m_bCPUExistMatch) {
			return;
		}
		prevent_index = this.checkPreventOpponentYaku();
		if (prevent_index != -1) {
			this.addRelatedWeight(prevent_index, 15);
		}
		if (GameScene.m_nCpuDifficulty > 20) {
			this.addKouTaneTanNonGetWeight();
		}
		if (GameScene.m_nCpuDifficulty > 30) {
			this.addSameMonthNonGetWeight();
		}
		return;
	}

	/**
	 * Chooses the CPU's card and field slot. At difficulty 10 or less the pick is random, with one
	 * repick when the card's type is one the CPU already holds enough of. Above 10 it takes the
	 * option with the highest weight, the first one on ties, starting from -100.
	 */
	protected void selectHandFudaCPUWeight() {
		int i;
		int weight;
		int sel_place;
		int sel_field;
		int length;
		int index;
		int j;

		if (GameScene.m_nCpuDifficulty <= 10) {
			int[] handFuda = m_Player[1].getHandFuda();
			Array<Integer> selFudaIds = new Array<>();
			Array<Integer> selFudaHandIds = new Array<>();
			length = handFuda.length;
			for (i = 0; i < length; i++) {
				if (handFuda[i] == -1) {
					continue;
				}
				selFudaIds.add(handFuda[i]);
				selFudaHandIds.add(i);
			}
			// An empty hand falls back to slot 0 and its first option.
			if (selFudaIds.size == 0) {
				m_nHandIndex = 0;
				m_nFieldMatchIndex = m_nCPUMatchIndex[0][0];
			} else {
				this.selectCpuRandomHandIndex(selFudaIds,selFudaHandIds,-1);
				if (!checkNonKouTaneTanKasu(handFuda[m_nHandIndex])) {
					// pick again, avoiding the same hand slot once
					this.selectCpuRandomHandIndex(selFudaIds,selFudaHandIds,m_nHandIndex);
				}
			}
		} else {
			weight = -100;
			sel_place = 0;
			sel_field = m_nCPUMatchIndex[0][0];
			for (i = 0; i < 8; i++) {
				index = m_Player[1].getHandFuda(i);
				if (index >= 0) {
					// The first option's weight is stored on the card so debug mode can show it.
					GameScene.this.m_Fuda[index].setWeightPoint(GameScene.this.m_nCPUFudaWeight[i][0]);
					for (j = 0; j < GameScene.this.m_nCPUMatchCount[i]; j++) {
						if (weight < GameScene.this.m_nCPUFudaWeight[i][j]) {
							weight = GameScene.this.m_nCPUFudaWeight[i][j];
							sel_place = i;
							sel_field = GameScene.this.m_nCPUMatchIndex[i][j];
						}
					}
				}
			}
			GameScene.this.m_nHandIndex = sel_place;
			GameScene.this.m_nFieldMatchIndex = sel_field;
		}

		GameContext.get().log("CPU_SELECT_HAND_FUDA:" + m_nHandIndex + ":" + m_nFieldMatchIndex);
		return;
	}

	/**
	 * Rewards keeping same-month cards for later captures. Each hand card with two of its month in
	 * hand adds 2 to every card of that month, plus 8 when two or more of the month are already
	 * captured, so each card of such a pair gains 20. Triples add 3 and quads 4 per card.
	 */
	protected void addSameMonthNonGetWeight() {
		int i;
		int index;
		int count;
		int fuda_id, tmpCount;
		for (i = 0; i < 8; i++) {
			index = m_Player[1].getHandFuda(i);
			if (index >= 0) {
				fuda_id = m_Fuda[index].getFudaID();
				count = countSameFudaHand(1, fuda_id);
				switch (count) {
				case 2:
					this.addRelatedWeight(fuda_id, 2);
					tmpCount = this.countSameFudaObtain(fuda_id);
					if (tmpCount >= 2) {
						this.addRelatedWeight(fuda_id, 8);
					}
					break;
				case 3:
					this.addRelatedWeight(fuda_id, 3);
					break;
				case 4:
					this.addRelatedWeight(fuda_id, 4);
					break;
				default:
				}
			}
		}
		return;
	}

	/**
	 * Lowers the weight of hand cards whose month holds a listed type-0, 1 or 2 card not yet seen:
	 * -10, -5 and -2. A card counts as seen if either player captured it or the CPU holds it in
	 * hand.
	 */
	protected void addKouTaneTanNonGetWeight() {
		int i;
		int[] kouFudaID = { 0, 8, 28, 40, 44 };
		int[] taneFudaID = { 4, 12, 16, 20, 24, 29, 32, 36, 41 };
		int[] tanFudaID = { 1, 5, 9, 13, 17, 21, 25, 33, 37, 42 };
		boolean exist;

		for (i = 0; i < 5; i++) {
			exist = this.existFudaCheck(kouFudaID[i]);
			if (exist == false) {
				this.addRelatedWeight(kouFudaID[i], -10);
			}
		}
		for (i = 0; i < 9; i++) {
			exist = this.existFudaCheck(taneFudaID[i]);
			if (exist == false) {
				this.addRelatedWeight(taneFudaID[i], -5);
			}
		}
		for (i = 0; i < 10; i++) {
			exist = this.existFudaCheck(tanFudaID[i]);
			if (exist == false) {
				this.addRelatedWeight(tanFudaID[i], -2);
			}
		}
	}

	/**
	 * Returns false when the CPU already has enough captured cards of this card's type (1 type-0,
	 * 2 type-1, 2 type-2 or 4 type-3), which makes the low-difficulty CPU repick once.
	 */
	protected boolean checkNonKouTaneTanKasu(int fudaId) {
		switch (GameDefine.FUDA_TYPE[fudaId]) {
		case 0:
			if (this.getObtainFudaTypeCount(1, 0) >= 1) {
				return false;
			}
			break;
		case 1:
			if (this.getObtainFudaTypeCount(1, 1) >= 2) {
				return false;
			}
			break;
		case 2:
			if (this.getObtainFudaTypeCount(1, 2) >= 2) {
				return false;
			}
			break;
		case 3:
			if (this.getObtainFudaTypeCount(1, 3) >= 4) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * When the CPU has at least 3 type-1, 3 type-2 or 8 type-3 cards, capture options that take a
	 * card of that type gain 2, or 4 when the played card is also of that type.
	 */
	protected void addTaneTanKasuWeight() {
		int num;

		num = this.getObtainFudaTypeCount(1, 1);
		if (num >= 3) {
			this.addRelatedWeightByType(1,2);
		}
		num = this.getObtainFudaTypeCount(1, 2);
		if (num >= 3) {
			this.addRelatedWeightByType(2,2);
		}
		num = this.getObtainFudaTypeCount(1, 3);
		if (num >= 8) {
			this.addRelatedWeightByType(3,2);
		}
		return;
	}

	/**
	 * True when the player has captured the card with this exact id.
	 */
	protected boolean checkExistObtainFuda(int player, int fuda_id) {
		int num, index;
		num = m_Player[player].getObtainNum();
		for (int i = 0; i < num; i++) {
			index = m_Player[player].getObtainFuda(i);
			if (m_Fuda[index].getFudaID() == fuda_id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the field slot holding the id, 16 if it is in the hiko group, or -1.
	 */
	protected int checkExistFieldFuda(int fuda_id) {
		int i;

		for (i = 0; i < 16; i++) {
			if (m_nFieldFuda[i] >= 0) {
				if (m_Fuda[m_nFieldFuda[i]].getFudaID() == fuda_id) {
					return i;
				}
			}
		}
		if (m_bHikoFlag == true) {
			if ((m_Fuda[m_nHikoFuda[0]].getFudaID() == fuda_id)
					|| (m_Fuda[m_nHikoFuda[1]].getFudaID() == fuda_id)
					|| (m_Fuda[m_nHikoFuda[2]].getFudaID() == fuda_id)) {
				return 16;
			}
		}
		return -1;
	}

	protected boolean checkExistHandFuda(int player, int fuda_id) {
		int i,index;
		int baseId;

		// & 0xfffc clears the two low bits, rounding the id down to a multiple of 4: 29 becomes
		// 28. The check is then true only if the hand holds that exact card.
		baseId = (fuda_id&0xfffc);
		for (i = 0; i < 8; i++) {
			index = m_Player[player].getHandFuda(i);
			if (index >= 0) {
				if (m_Fuda[index].getFudaID() == baseId) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean checkExistRelatedHandFuda(int player, int fuda_id) {
		int i,index;
		int baseId;

		// Masks both ids the same way, so any card of the same month matches, as id/4 does
		// elsewhere.
		baseId = (fuda_id&0xfffc);
		for (i = 0; i < 8; i++) {
			index = m_Player[player].getHandFuda(i);
			if (index >= 0) {
				if ((m_Fuda[index].getFudaID()&0xfffc) == baseId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds add_weight to every option of every CPU hand card whose month is fuda_id/4. Returns
	 * true if any card was changed.
	 */
	protected boolean addRelatedWeight(int fuda_id, int add_weight) {
		int i, j;
		boolean ret;
		int index;
		int month = MathUtils.floor(fuda_id / 4);
		ret = false;
		for (i = 0; i < 8; i++) {
			index = m_Player[1].getHandFuda(i);
			if (index >= 0) {
				if (MathUtils.floor(m_Fuda[index].getFudaID() / 4) == month) {
					for (j = 0; j < m_nCPUMatchCount[i]; j++) {
						m_nCPUFudaWeight[i][j] += add_weight;
					}
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Adds add_weight to each option whose field target is of the given type. The amount doubles
	 * when the hand card itself is that type and its first option has a target.
	 */
	protected boolean addRelatedWeightByType(int type, int add_weight) {
		int i, j;
		int weight;
		boolean ret;
		int index;
		ret = false;
		for (i = 0; i < 8; i++) {
			weight = add_weight;
			index = m_Player[1].getHandFuda(i);
			if (index >= 0) {
				if (m_nCPUMatchIndex[i][0] >= 0) {
					if (m_Fuda[index].getFudaType() == type) {
						weight *= 2;
					}
				}
				for (j = 0; j < m_nCPUMatchCount[i]; j++) {
					if (m_nCPUMatchIndex[i][j] >= 0) {
						GameDefine.log("GameScene", "addRelatedWeightByType m_nCPUMatchIndex i="+ i +", j="+ j+", m_nCPUMatchIndex="+m_nCPUMatchIndex[i][j]);
						int idx = m_nFieldFuda[m_nCPUMatchIndex[i][j]];
						if (idx >= 0) {
							if (m_Fuda[idx].getFudaType() == type) {
								m_nCPUFudaWeight[i][j] += weight;
								ret = true;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Counts pl's captured cards of one card type.
	 */
	protected int getObtainFudaTypeCount(int player, int type) {
		int i, num, index, count;
		num = m_Player[player].getObtainNum();
		count = 0;
		for (i = 0; i < num; i++) {
			index = m_Player[player].getObtainFuda(i);
			if (m_Fuda[index].getFudaType() == type) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts pl's hand cards in the month of fuda_id.
	 */
	protected int countSameFudaHand(int player, int fuda_id) {
		int count, i, month, index;
		count = 0;
		month = MathUtils.floor(fuda_id / 4);
		for (i = 0; i < 8; i++) {
			index = m_Player[player].getHandFuda(i);
			if (index >= 0) {
				if (MathUtils.floor(m_Fuda[index].getFudaID() / 4) == month) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts captured cards of the month across both players.
	 */
	protected int countSameFudaObtain(int fuda_id) {
		int count, i, j;
		int month = MathUtils.floor(fuda_id / 4);
		count = 0;
		for (i = 0; i < 2; i++) {
			int num = m_Player[i].getObtainNum();
			for (j = 0; j < num; j++) {
				int id = GameScene.this.m_Fuda[GameScene.this.m_Player[i].getObtainFuda(j)].getFudaID();
				if (MathUtils.floor(id / 4) == month) {
					count++;
				}
			}
		}
		return count;
	}

	protected void selectCpuRandomHandIndex(Array<Integer> selectFudaIds, Array<Integer> selectFudaHandIndexes, int excludeHandId) {
		// Picks a random held card; if it is the excluded slot, it draws once more, which may pick
		// the same slot again. Then it picks one of that card's options at random.
		m_nHandIndex = selectFudaHandIndexes.get(MathUtils.random(0, selectFudaIds.size - 1));
		if (excludeHandId == m_nHandIndex) {
			m_nHandIndex = selectFudaHandIndexes.get(MathUtils.random(0, selectFudaIds.size - 1));
		}
		m_nFieldMatchIndex = m_nCPUMatchIndex[m_nHandIndex][MathUtils.random(0, m_nCPUMatchCount[m_nHandIndex] - 1)];
	}
	
	/**
	 * A card counts as already seen when either player captured it or the CPU holds it in hand.
	 */
	protected boolean existFudaCheck(int fuda_id) {
		boolean exist = false;
		exist = checkExistObtainFuda(1, fuda_id);
		if (exist) {
			return true;
		}
		exist = checkExistObtainFuda(0, fuda_id);
		if (exist) {
			return true;
		}
		exist = checkExistHandFuda(1, fuda_id);
		if (exist) {
			return true;
		}
		return false;
	}

	protected boolean isRandomHit(int hitPercent, int parentPercent) {
		// A random value 0..1000 taken modulo the total: (3, 4) hits on remainders 0, 1 and 2.
		if ((MathUtils.random(0,1000) % parentPercent) < hitPercent) {
			return true;
		}
		return false;
	}

	/**
	 * Looks for a yaku the player is one step from (reach) that needs fixed cards. For the first
	 * such yaku whose last missing card is on the field, it returns the CPU hand slot that could
	 * take that card, or -1. An empty capture list means -1 at once.
	 */
	protected int checkPreventOpponentYaku() {
		int i, j, k;
		int num, needFudaId;
		boolean found;
		Array<Integer> obtainList;
		
		if (m_Player[0].getObtainNum() == 0) {
			return -1;
		}

		for (i = 0; i < 12; i++) {
			if (m_nReachFlag[0][i] == 1) {
				if (GameDefine.MH_NEED[i][1] != 0) {
					needFudaId = -1;
					num = GameDefine.MH_NEED[i][1];
					obtainList = m_Player[0].getAllObtainFuda();
					// the last needed fuda the opponent has not obtained yet
					for (j = 0; j < num; j++) {
						found = false;
						for (k = 0; k < obtainList.size; k++) {
							if (GameDefine.MH_NEED[i][2 + j] == m_Fuda[obtainList.get(k)].getFudaID()) {
								found = true;
								break;
							}
						}
						// Keeps the last missing card in MH_NEED order; if all are captured it
						// stays -1, and checkFieldFudaExist(-1) is false.
						if (found == false) {
							needFudaId = GameDefine.MH_NEED[i][2 + j];
						}
					}
					if (checkFieldFudaExist(needFudaId)) {
						return this.checkHandFudaMatch(needFudaId, 1);
					}
				}
			}
		}
		return -1;
	}
}
