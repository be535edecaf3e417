package com.veldevo.hanafudaol.scene;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.effect.ShougekihaEffect;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.DialogListener;

public abstract class GameScene extends BaseScene {

	protected enum ResultType {
		RESULT_NONE,
		RESULT_ROUND,
		RESULT_GAME,
	}

	/**
	 * Static, so it is shared by every scene instance. Entries are not created here; m_timer[1]
	 * must exist before game state 10.
	 */
	protected static Timer[] m_timer = new Timer[9];

	protected int KOIKOI_OFFSET_X;
	protected int KOIKOI_OFFSET_Y;
	protected int KOIKOI_SEL_OFFSET_X;
	protected int KOIKOI_SEL_OFFSET_Y;

	protected int m_nState, m_nGameState, m_nNextState, m_nNextGameState, m_nFadeCount;
	protected int m_nGameRound, m_nGameMode, m_nCpuMode;

	protected int m_nDebugMadeHand;
	protected boolean m_bFieldSelectFlag;

	protected Array<UIButton> mDebugButtons;

	protected float mBlackFadeAlpha;
	protected int mBlackFadeFrame;

	protected int mKoikoiBlackFadeOutFrame;
	protected int mKoikoiBlackFadeInFrame;
	protected int mKoikoiFadeFrame;
	protected float mKoikoiBlackFadeAlpha;

	protected int m_nSelectFlag; // 0はこいこい、1は勝負を選択中
	protected int m_nFieldViewState;
	protected int mResultBackScrollPosX;
	protected int mResultNextTransPlayTimer;

	protected int m_nNowPlayer;
	protected Player[] m_Player;
	protected Fuda[] m_Fuda;

	protected int m_nWaitCount;

	protected Avatar[] mAvatars;

	protected TextureRegion imgBgTexture;
	protected TextureRegion imgKoikoiTexture;
	protected TextureRegion imgShoubuTexture;
	protected TextureRegion imgFieldViewTexture;
	protected TextureRegion imgKoikoiPressedTexture;
	protected TextureRegion imgShoubuPressedTexture;
	protected TextureRegion imgFieldViewPressedTexture;
	protected TextureRegion imgResultScrollBgTexture;

	protected Array<TextureAtlas.AtlasRegion> imgResultYakuTexture;
	protected Array<TextureAtlas.AtlasRegion> imgRoundNumTexture;

	// エフェクト系
	protected YakuEffect mYakuEffect;
	protected YakuAlignEffect mYakuAlignEffect;
	protected ShougekihaEffect mShougekihaEffect;

	protected SpineObject mShobuKoikoiTrans;
	protected SpineObject mCurrentRoundEndEffect;
	protected SpineObject mCurrentResultTrans;
	protected SpineObject mCurrentResultBackTrans;
	protected SpineObject mCurrentResultLoopTrans;
	protected SpineObject mResultNextTrans;
	protected ResultType mCurrentResultType = ResultType.RESULT_NONE;

	//取得点ズーム制御用
	protected boolean[] m_bObtainZoomFlag = new boolean[2];

	@Override
	public void update(float delta) {

		// While this counter is still running, the state machine, effects and avatars are all
		// paused. The alpha drops 0.05 per frame, so 20 frames lower it by 1.0; draw() stops the
		// overlay once the counter goes negative.
		if(--mBlackFadeFrame >= 0) {
			mBlackFadeAlpha -= 0.05f;
		} else {

			// こいこい画面用黒フェード
			if(mKoikoiBlackFadeOutFrame >= 0) {
				--mKoikoiBlackFadeOutFrame;
				mKoikoiBlackFadeAlpha -= 0.5f / mKoikoiFadeFrame;
			} else if(mKoikoiBlackFadeInFrame >= 0) {
				--mKoikoiBlackFadeInFrame;
				mKoikoiBlackFadeAlpha += 0.5f / mKoikoiFadeFrame;
			}

			// アイテムの更新
			checkState();
			checkItemUse();

			// ゲームメイン前にSEND_DATAを受信した場合
			if(m_nState < 100) {
				COnlineGame pGame = COnlineGame.getInstance();

				if(pGame.m_Online.GetStatus() == 9) {
					GameDefine.log("Online", "ゲームへ入る前にSEND_DATA受信");
					pGame.m_bSendDataInMatching = true;

					pGame.m_Online.RecvData(pGame.m_aOyaDataBuffer);

					GameDefine.log("Online", "m_aOyaDataBuffer[0] = " + pGame.m_aOyaDataBuffer[0]);
					GameDefine.log("Online", "m_aOyaDataBuffer[1] = " + pGame.m_aOyaDataBuffer[1]);
				}
			}

			// Flow: 1 init, 10 fade, then 100 directly when offline or via 20 when online, 200/201
			// result, 900 end decision, 1000 leave the scene.
			switch (m_nState) {
			case 1:
				sceneInit();
				break;
			case 10:
				if (--m_nFadeCount < 0) {
					m_nFadeCount = 0;
					if (isOfflineBattle()) {
						nextState(100);
						// Resetting the game state makes gameMain start with gameInit.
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
			mYakuAlignEffect.update(delta);
			mShougekihaEffect.update(delta);

			HowToPlayView.get().update(delta);

			// アバター更新
			mAvatars[0].update(delta);
			mAvatars[1].update(delta);
		}
	}

	protected void setNextStateOnGameEnd() {

		// The base class always goes to 1000, because existNextGame returns false.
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
		return false;
	}

	protected boolean isPracticeMode() {
		// Practice mode is also counted as an offline battle.
		return m_nGameMode == 0 && m_nCpuMode == 0;
	}

	protected boolean isOnlineBattle() {
		return m_nGameMode == 1;
	}

	protected boolean isOfflineBattle() {
		// Offline modes skip the online state 20.
		return m_nGameMode == 0 || m_nGameMode == 2;
	}

	/**
	 * Results are written and the connection is closed right away, before the player answers the
	 * dialog.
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
	 * Positive resumes through usePreserved; every other answer ends the game via 900.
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

	protected void gameMain(float delta) {

		// Pending state changes are applied before online handling and the state switch run.
		checkNextGameState();

		// オンライン処理（通信切断等）
		onlineProcess();


		switch (m_nGameState) {
		case 0:
			gameInit();
			nextGameState(10);
			break;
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
		case 40:
			// Only the local player's up to 8 hand slots are marked; a negative index is an empty
			// slot. With m_bFieldSelectFlag set, every held card is marked.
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
				if(isOfflineBattle()) {
					HowToPlayView.get().setShowButton(true);
				}
			}

			onChangeToGameHandSelect();
			nextGameState(41);
			break;
		case 41:
			gameHandSelect();
			break;
		case 42:
		// Both states share the field-card selection.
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
			// Yaku are checked again only after the effect has finished.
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

				// Fires exactly once, on the frame the counter reaches 0; the counter keeps going
				// negative afterwards. A start of 30 makes the transition appear and restart on
				// the 30th draw, and a start of 0 or less never triggers it.
				if(--mResultNextTransPlayTimer == 0) {
					mResultNextTrans.setVisible(true);
					mResultNextTrans.resetAnimation();
				}

			}

			if(mCurrentResultBackTrans != null) {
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
	 * This decides where the result is drawn: from drawUI, above the UI, or from drawGame, behind
	 * the field. drawGame only calls drawResultTrans when this is false, so the result is drawn
	 * once per frame.
	 */
	protected  boolean doResultDrawFront() {
		// リザルトをUIより前面に描画するか
			return (m_nState == 100 && (m_nGameState == 212 || m_nNextGameState == 212)) ||
		       (m_nState == 201 || m_nNextState == 201 ||  m_nState == 900 ||  m_nState == 1000);
	}

	protected void drawScrollBg() {
		GameContext context = GameContext.get();
		if((m_nState == 100 && ((m_nGameState >= 210 && m_nGameState <= 211) || m_nNextGameState == 212)) ||
				(m_nState == 200) || (m_nNextState == 201)) {

			// Moves one pixel per frame and wraps to 0 once past the region width. The two copies
			// share one x with a 2-pixel overlap, so no seam shows.
			if(++mResultBackScrollPosX > imgResultScrollBgTexture.getRegionWidth()) {
				mResultBackScrollPosX = 0;
			}

			SmartDrawer.draw(imgResultScrollBgTexture, ImageAnchor.LEFT, mResultBackScrollPosX - 2, context.viewCenterY());
			SmartDrawer.draw(imgResultScrollBgTexture, ImageAnchor.RIGHT, mResultBackScrollPosX + 2, context.viewCenterY());

		}
	}

	@Override
	public void drawUI(float delta) {
		
		// UI appears only after the oya selection (states above 30), outside 11 and 211, and never
		// while a yaku effect plays.
		if (m_nGameState != 211 && m_nGameState != 11 && m_nGameState > 30 && mYakuEffect.isFinished()) {
			drawGameUI();
		}

		// リザルトより遅く書き込まれる
		if(doResultDrawFront()) {
			drawResultTrans(delta);
		}

		//UIの終了
		GameContext context = GameContext.get();
		// The batch is ended so BsTouch draws outside it, then begun again because the caller
		// expects it open.
		context.getBatch().end();
		BsTouch.get().draw();
		context.getBatch().begin();

	}
	
	protected void drawGameUI() {

		if(m_nState != 200 && m_nState != 201 && ! (m_nState == 100 && (m_nGameState >= 210 && m_nGameState <= 212))) {

			if (GameDefine.isDebugFunctionValid()) {
				// m_nDebugMadeHand must be a valid index into imgResultYakuTexture.
				SmartDrawer.drawScale(imgResultYakuTexture.get(m_nDebugMadeHand), ImageAnchor.UPPERLEFT, 0, 0, 0.6f, 0.6f, 0.5f);
				for(int i = 0, length = mDebugButtons.size; i < length; ++i) {
					mDebugButtons.get(i).draw();
				}
			}

			// 役ズーム中は描画しない
			if((m_nGameState < 300 || m_nGameState > 302)) {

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
		
		GameContext context = GameContext.get();

		// こいこい/勝負選択時のエフェクト
		if(m_nState == 100 && (m_nGameState == 200 || m_nGameState == 201
			|| m_nGameState == 202)) {
			// Field view state 3 skips the black overlay.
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

		// Koikoi sits left of center and shobu is mirrored to the right.
		SmartDrawer.draw(back, ImageAnchor.CENTER, cvx - KOIKOI_OFFSET_X, KOIKOI_OFFSET_Y + cvy);
		SmartDrawer.draw(shobu, ImageAnchor.CENTER, KOIKOI_OFFSET_X + cvx, KOIKOI_OFFSET_Y + cvy);

		// 自分のターンだけ、場表示ボタンを表示
		if(m_nNowPlayer == 0) {
			SmartDrawer.draw(field, ImageAnchor.CENTER, KOIKOI_SEL_OFFSET_X + cvx, KOIKOI_SEL_OFFSET_Y + cvy);
		}
	}

	/**
	 * 月表示
	 * @param center 中央表示の場合
	 */
	protected void drawMonth(boolean center) {
		GameContext context = GameContext.get();
		// Rounds are stored zero-based and shown one-based.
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

		// Every digit is sized by region 0. For 12 the width is 2 × that width, and region 10 is
		// drawn 10 pixels past it.
		int digitNum = String.valueOf(number).length();
		int digitWidth = digitNum * imgRoundNumTexture.get(0).getRegionWidth();

		SmartDrawer.drawNumber(imgRoundNumTexture, imageAnchor, x, y, number);
		// 文字
		SmartDrawer.draw(imgRoundNumTexture.get(10), imageAnchor, x + digitWidth + 10, y);

	}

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
		// States 21 to 24 and 26 count; 20 and 25 do not.
		return (m_nGameState == 21 || m_nGameState == 22 ||
				m_nGameState == 23 || m_nGameState == 24 ||
				m_nGameState == 26);
	}



}
