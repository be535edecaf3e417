package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.TouchState;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.util.DialogListener;
import com.veldevo.hanafudaol.util.TouchEvent;

public abstract class GameScene extends BaseScene {

	protected enum RoundResult {
		NONE,
		WIN,
		LOSE,
		DRAW
	}

	protected enum ResultType {
		RESULT_NONE,
		RESULT_ROUND,
		RESULT_GAME,
	}

	protected RoundResult mCurrentResult;
	protected ResultType mCurrentResultType = ResultType.RESULT_NONE;
	protected Avatar[] mAvatars;
	protected static Timer[] m_timer = new Timer[9];
	protected int m_nGameState;
	protected int m_nNextGameState;
	protected int m_nState;
	protected int m_nLocalState;
	protected int m_nNextState;
	protected int m_nPreservedNextState;
	protected boolean m_bUsePreserve;
	protected int m_nNextScene;
	protected int m_nResult;
	protected int m_nResFadeCount;

	protected int m_nOnlineScene;
	protected int m_nSendFlag;
	protected int m_nRecvFlag;
	protected int m_nRetire;
	protected int m_nDelay;
	protected int m_nMsgID[] = new int[2];
	protected int m_nSessionID;
	protected int m_nGameEnd;

	protected int m_nGameMode;
	protected int m_nCpuMode;
	protected int m_nGameRound;
	protected int m_nRoundContinue;
	protected int m_nDebugMadeHand;
	protected boolean m_bMadeHandFlag;
	protected int m_nResultMadeHandNo;
	protected int m_nResultScore;

	protected Player[] m_Player;
	protected int m_nOyaPlayer;
	protected int m_nNextOyaPlayer;
	protected int m_nAgariPlayer;
	protected int m_nTeyakuPlayer;
	protected Fuda[] m_Fuda;
    protected Array<Integer> m_YamaFuda;
	protected int FUDA_WIDTH;
	protected int FUDA_HEIGHT;
	protected int FLD_FUDA_WIDTH;
	protected int FLD_FUDA_HEIGHT;
	protected int OBTAIN_FUDA_WIDTH;
	protected int OBTAIN_FUDA_HEIGHT;
	protected int FIELD_FUDA_BASE_X;
	protected int FIELD_FUDA_HIKO_X;
	protected int FIELD_FUDA_HIKO_Y;
	protected int YAMA_FUDA_X;
	protected int YAMA_FUDA_Y;
	protected int HAND_FUDA_X;
	protected int HAND_FUDA_Y[];
	protected int HAND_FUDA_PY;
	protected int HAND_FUDA_OY;
	protected int HAND_FUDA_OFFSET_Y;
	protected int PL_HAND_AREA;
	protected int OBTAIN_WIDTH;
	protected int RESULT_MH_WIDTH;
	protected int FIELD_FUDA_POS[][];
	protected int OBTAIN_FUDA_POS[][][];
	protected int HAND_OFFSET[][][][];
	protected int KOIKOI_OFFSET_X;
	protected int KOIKOI_OFFSET_Y;
	protected int KOIKOI_SEL_OFFSET_X;
	protected int KOIKOI_SEL_OFFSET_Y;
	protected SpineObject mResultWinTrans;
	protected SpineObject mResultLoseTrans;
    protected SpineObject mResultNextTrans;
    protected int mResultNextTransPlayTimer;
    protected SpineObject mCurrentResultBackTrans;
	protected SpineObject mShobuKoikoiTrans;
	protected int m_nHandIndex;
	protected int m_nHandFuda;
	protected int m_nFirstSelFLD;
	protected int m_nSecondSelFLD;
	protected int m_nTargetFLD;
	protected int m_nYamaAppear;
	protected boolean m_bFieldSelectFlag;
	protected int m_nFieldViewState;
	protected int m_nNagareFlag;
	protected int m_nSelectFlag;
	protected int m_nWaitCount;
	protected int m_nTurnCount;
	protected int m_nFieldFuda[] = new int[16];
	protected int m_nOyaSelFuda[] = new int[48];
	protected int m_nOyaFuda[] = new int[2];
	protected int m_nOyaOpen[] = new int[2];
	protected int m_nReachCount[][];
	protected int m_nReachFlag[][];
	protected int m_nDrawMoveWait;
	protected int m_nDrawMoveFinish;
	protected int m_nDrawMoveCount[] = new int[3];
	protected boolean m_bObtainZoomFlag[] = new boolean[2];
	protected int m_nObtainZoomNo;
	protected int[] m_nHikoFuda;
	protected boolean m_bHikoFlag;
	protected boolean m_bSelectOya;
	protected int m_nFadeCount;
	protected Array<Integer> mTransparentYamaFudaIds;
	protected float mBlackFadeAlpha;
	protected int mBlackFadeFrame;


	protected void initPos() {
		FUDA_WIDTH = 96;
		FUDA_HEIGHT = 157;
		// 96x157 cards give field cards of 72x117 and obtained cards of 57x94, since the int cast
		// truncates.
		FLD_FUDA_WIDTH = (int) (FUDA_WIDTH * 0.75f);
		FLD_FUDA_HEIGHT = (int) (FUDA_HEIGHT * 0.75f);
		OBTAIN_FUDA_WIDTH = (int) (FUDA_WIDTH * 0.6f);
		OBTAIN_FUDA_HEIGHT = (int) (FUDA_HEIGHT * 0.6f);
		HAND_FUDA_X = 90;
		HAND_FUDA_OFFSET_Y = 403;
		HAND_FUDA_PY = HAND_FUDA_OFFSET_Y;
		// FUDA_HEIGHT / 2 is integer division (78), so this is (int)(-503.75 + 78) = -425.
		HAND_FUDA_OY = (int) (-HAND_FUDA_OFFSET_Y * 1.0f / 0.8f + FUDA_HEIGHT / 2);
		HAND_FUDA_Y = new int[] {HAND_FUDA_PY, HAND_FUDA_OY};
		YAMA_FUDA_X = -250;
		// Integer division truncates toward zero, so -117 / 2 = -58.
		YAMA_FUDA_Y = -FLD_FUDA_HEIGHT / 2;
		/* 取得札 */
		int obtFudaOffY = 234;
		// (int)(-234 / 0.6 + 94) = -296.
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
		// 16 rows, matching the 16 entries of m_nFieldFuda. Rows 0 to 13 form 7 columns of two
		// cards at x = -88 to 344 in steps of 72, with y = -116 and 0. Rows 14 and 15 are the two
		// hiko slots at x = -160.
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
	

	protected void initHandOffset() {
		// Indexed as [player side][hand size - 1][card in hand] = {x, y, rotation}. Side 1 mirrors
		// side 0 with negated y and reversed card order.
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
		// Each hand size is rescaled in place after the literal table is built. Because the table
		// is rebuilt from the literals on every call, calling this again does not compound the
		// scaling.
		final int iLength = HAND_OFFSET.length;
		for (int i = 0; i < iLength; i++) {
			final int jLength = HAND_OFFSET[i].length;
			for (int j = 0; j < jLength; j++) {				
				// Fewer cards give a wider fan. With 8 groups, j=7 (8 cards) gets ratio 1.0 and
				// j=0 (1 card) gets 1 + 0.15 * 7 = 2.05. x grows by only 30% of that extra
				// (xScaleL = 1.315), and y shrinks by 1 / (1 + 0.105).
				float ratio = 1.0f + 0.15f * (jLength - j - 1);
				float xScaleL = 1.0f + (ratio - 1.0f) * 0.3f;
				boolean useScaleS = false;
				// Only 7- and 8-card hands (j = 6, 7) take the blended branch. It needs jLength -
				// 5 > 0, which holds because j > 5 implies jLength >= 7.
				if (j > 5) {
					useScaleS = true;
				}
				final int kLength = HAND_OFFSET[i][j].length;
				for (int k = 0; k < kLength; k++) {
					// The cast truncates toward zero. For 6 cards (j=5, ratio 1.3), {-105, 27, 20}
					// becomes {-114, 26, 26}.
					HAND_OFFSET[i][j][k][1] = (int)(HAND_OFFSET[i][j][k][1] * (1.0f / ((1.0f + (ratio - 1.0f) * 0.1f))));
					if (useScaleS) {						
						// The extra scale fades out as j rises. For j=6, x is scaled by 1 + 0.045
						// * 2 / 3 = 1.03 and rotation by 1.1. For j=7 both factors are 1.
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

	protected void initializeGame() {

		initializeGameVariables();
		loadAvatar();
		initializeAvatar();

		GameContext context = GameContext.get();

		// 登録対戦中パラメータリセット
		context.getGameSettings().isRegistPlay = false;

		SoundManager.stopBGM();

		context.saveData();

		nextState(1);
	}

	protected void setForceBlackFade() {
		mBlackFadeFrame = 20;
		mBlackFadeAlpha = 1.0f;
	}


	/**
	 * m_Player must already be allocated with at least 2 entries; only its elements are replaced
	 * here. m_timer is static, so resetting it replaces the timers seen by every GameScene.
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
		m_nOnlineScene = -1;
		m_nSendFlag = 0;
		m_nRecvFlag = 0;
		m_nRetire = 0;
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

	/**
	 * mAvatars must already hold at least 2 slots.
	 */
	protected void loadAvatar() {
		VolatilePlayerData data = GameContext.get().getVolatilePlayerData();
		mAvatars[0] = data.getAvatar(0);
		mAvatars[1] = data.getAvatar(1);
	}

	protected void sceneInit() {
		GameDefine.log("GameScene", "sceneInit()");
		nextState(10);
	}

	protected void gameInit() {
		/* 勝負結果初期化 */
		m_nResult = -1;

		/* 親プレイヤ */
		m_nOyaPlayer = 0;
		m_nNextOyaPlayer = m_nOyaPlayer;

	}

	protected void roundInit() {
		GameContext context = GameContext.get();

		this.mCurrentResult = RoundResult.NONE;
		this.mCurrentResultType = ResultType.RESULT_NONE;

		// Refills the pile with card ids 0 to 47. m_Fuda and m_nOyaSelFuda must have at least 48
		// entries.
		m_YamaFuda.clear();
		for (int i = 0; i < 48; i++) {
			m_YamaFuda.add(i);
			m_Fuda[i].init();
			m_Fuda[i].setPos(-40.0f, -40.0f);
			m_nOyaSelFuda[i] = -1;
		}

		// -1 marks an empty field slot. Each of the 16 slots lines up with a row of
		// FIELD_FUDA_POS.
		for (int i = 0; i < 16; i++) {
			m_nFieldFuda[i] = -1;
		}

		// m_nHikoFuda must be allocated with at least 3 entries. m_nReachCount and m_nReachFlag
		// need [2][11] and [2][12].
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
		// These animations may not exist yet on the first round, so they are only hidden when
		// present.
		if (mResultNextTrans != null) {
			mResultNextTrans.setVisible(false);
		}
		if (mCurrentResultBackTrans != null) {
			mCurrentResultBackTrans.setVisible(false);
		}

	}

	@Override
	public void keyProcess() {
		if (BsTouch.get().isKeyPressed(Input.Keys.BACK)) {
			GameDefine.log("GameScene", "keyProcess backKeyPressed. m_nState=" + m_nState + ", m_nGameMode=" + m_nGameMode);
			// The back key acts only in state 100. It first closes the how-to-play view, and it is
			// ignored while any result or koikoi animation plays.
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
					// Mode 1 asks for confirmation and disconnects before leaving. Modes 0 and 2
					// suspend and leave at once. Other modes ignore the key.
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

	@Override
	public void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float f) {
		// Touch state is advanced every frame, even while input is blocked, so just-touched and
		// just-released stay in step with the device.
		BsTouch.get().act(GameContext.get().getDelta());
		// Priority is the how-to-play view first, then UI, then the game board. Only one of them
		// sees a given touch.
		if (HowToPlayView.get().isShowing()) {
			// NOP. HowToPlayView表示中はタッチに反応しないようにしている
		} else if (uiTouchProcess(uiTouchEvent, f)) {
			// NOP. UIタップは処理したのでリターン
		} else {
			gameTouchProcess();			
		}
	}

	protected void gameTouchProcess() {
		TouchState touchState = BsTouch.get().getTouchState();
		// The branches are exclusive, so a single frame gets at most one of press, release or
		// move.
		if (touchState.isJustTouched()) {
			int tx = touchState.getTouchX();
			int ty = touchState.getTouchY();
			if (m_nState == 100) {
				touchPress(tx, ty);
			} else if (m_nState == 200) {
				// On the result screen (state 200), a touch accepted by checkResultTouch in
				// sub-state 10, 20 or 30 moves to sub-state 100. Touches in other sub-states are
				// dropped.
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
	
}
