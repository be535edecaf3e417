package com.veldevo.hanafudaol.scene;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.spine.SpineObject;

public abstract class GameScene extends BaseScene {

	/**
	 * This array is static, so every GameScene instance shares it. Index 1 is the selection and
	 * result-display timer.
	 */
	protected static Timer m_timer[] = new Timer[9];

    protected int FIELD_FUDA_POS[][];
    protected int FIELD_FUDA_HIKO_X;
    protected int FIELD_FUDA_HIKO_Y;

    protected boolean m_bHikoFlag;
    protected int m_nAgariPlayer;
    protected int m_nDrawMoveWait;
    protected int m_nFieldViewState;
    protected int m_nGameMaxRound;
    protected int m_nGameRound;
    protected int m_nLocalState;
    protected int m_nNagareFlag;
    protected int m_nNextOyaPlayer;
    protected int m_nNowPlayer;
    protected int m_nOnlineScene;
    protected int m_nOyaPlayer;
    protected int m_nRecvFlag;
    protected int m_nResFadeCount;
    protected int m_nResultScore;
    protected int m_nRoundContinue;
    protected int m_nSelectFlag;
    protected int m_nSendFlag;
    protected int[] m_nSendData = new int[50];
    protected int m_nMessageID = -1;
    protected int[] m_nUserData = new int[5];
    /**
     * There is one entry per field slot, and a negative value marks an empty slot.
     */
    protected int[] m_nFieldFuda = new int[16];
    protected Fuda[] m_Fuda;
    protected Player[] m_Player;
    protected int[] m_nHikoFuda;

    protected enum RoundResult {
    	NONE,
    	WIN,
    	LOSE,
    	DRAW
    }

    protected enum ResultType {
    	RESULT_NONE,
    	RESULT_ROUND,
    	RESULT_GAME
    }

    /******************************************************************/
    /*!
          @brief  checkMadeHand()で作役フラグを変更し、得点を設定。

          @param  pl  プレイヤー番号

          @return なし.
    */
    /******************************************************************/
    protected void calcResultMadeHand(int pl){
    	GameContext context = GameContext.get();
        int	mh, exNum;
        boolean multi = false;

        // リザルト用のメイド手設定
        m_Player[pl].clearMadeHandFlag();
        m_nResultScore = 0;
        // The loop stops only when checkMadeHand returns -1. Each hand it finds is flagged with
        // setMadeHand before the next check.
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
                        // The hand's value is its base value plus its extra card count. For
                        // example, base 1 with 6 extra cards gives 7, which enables the doubling.
                        // The doubling is applied once however many hands reach 7, and in practice
                        // mode only when gameRuleFlag[7] is nonzero.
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

        // The stored score is the undoubled sum, but m_nResultScore is doubled afterwards. For
        // example, hands worth 5 and 7 store 12 while m_nResultScore becomes 24.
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
                    // Hiko cards are stacked 5 px higher per index. For example, i=2 sits 10 px
                    // above the base position.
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
			// Without hiko cards the hiko check is treated as already satisfied.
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
    	boolean complete = false;
    	boolean move = false;

    	if(index >= 0){
    		if(m_Fuda[index].moveRound()){
    			complete = true;
    			m_Fuda[index].setAngle(0.0f);
    		}
    		// Movement starts only once at least 5 frames have passed since gameFieldAdjustInit
    		// reset the counter. Until then only the rotation advances.
    		if(m_nDrawMoveWait >= 5){
    			if(m_Fuda[index].move()){
        			move = true;
        			m_Fuda[index].setConfScale();
    			}
    		}
    		// The card counts as done only when the rotation and the move both finish in the same
    		// call.
    		return move && complete;
    	}
    	// A negative index is an empty slot. It counts as finished so the totals of 16 and 3 can
    	// still be reached.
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
    	if(isOfflineBattle() || m_nNowPlayer == 1){
    		// オフライン・オンライン対戦で対戦相手の遷移は待たない
    		setTurnChangeProc();

    	}else{
    		GameContext context = GameContext.get();

        	if(m_nNowPlayer == 0){ // 手番が自分の時
        		/* オンライン送信処理 */
        		GameDefine.log("GameScene", "gameTurnChange m_nSendFlag = " + m_nSendFlag);
        		// The turn passes only after m_nSendFlag becomes nonzero. Until then each call
        		// re-queues the data and sets m_nOnlineScene to 400, or returns early while the
        		// online status is not 7.
        		if(m_nSendFlag == 0){
        			if(!(COnlineGame.getInstance().m_Online.GetStatus() == 7)){
        				return;
        			}
        			if(m_nMessageID != -1){
        				// 送信するメッセージIDを設定
        				if(context.getGameSettings().m_Avatar[1].carrier_id == 4){
        					// When carrier_id is 4 the ID is offset as is. Otherwise it is first
        					// reduced modulo 28; for example, ID 30 sends 2 + 0x11c1. The ID is
        					// reset to -1 so each message is sent once. m_nUserData[4] keeps its
        					// old value when there is no new message.
        					m_nUserData[4] = (m_nMessageID + 0x11c1);
        				}else{
        					m_nUserData[4] = (m_nMessageID % 28 + 0x11c1);
        				}
        				m_nMessageID = -1;
        			}
        			for (int i = 0; i <= 4; i++) {
        				m_nSendData[i] = m_nUserData[i];
					}

        			m_nOnlineScene = 400;
        		}else{
        			/* 送信済みであれば次へ */
        			setTurnChangeProc();
        		}
        	}
    	}
    }

    protected void setTurnChangeProc(){
		// This assumes players are numbered 0 and 1. The send and receive flags are cleared so the
		// new turn starts fresh.
		m_nNowPlayer = 1 - m_nNowPlayer;
		m_nSendFlag = 0;
		m_nRecvFlag = 0;

		// 手札が0枚の場合は、ラウンド終了
		if(m_Player[m_nNowPlayer].getHandFudaNum() == 0){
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
    	if(mShobuKoikoiTrans.isComplete(0)){
    		setSelectFinish(m_nNowPlayer);

    		mShobuKoikoiTrans.setVisible(true);
    		// This value is the countdown that checkAutoRoundEndSelect uses before taking the
    		// opponent's choice.
    		m_nWaitCount = 30;
    		nextGameState(201);
    	}else{
    		GameContext context = GameContext.get();
    		mShobuKoikoiTrans.update(context.viewCenterX(), context.viewCenterY(), delta);
    	}
    }

    protected float mKoikoiBlackFadeAlpha;
    protected int mKoikoiBlackFadeOutFrame;
	protected int mKoikoiFadeFrame;

    /******************************************************************/
	  /*!
          @brief  続行・勝負選択処理

          @param  delta
          @return なし
	 */
	 /******************************************************************/
	 protected void gameRoundEndSelect(float delta) {
		 GameContext context = GameContext.get();
		 if(m_nLocalState == 0){
			 // アニメーション中の処理
			 if(m_nFieldViewState == 2){
				 mShobuKoikoiTrans.playback(context.viewCenterX(), context.viewCenterY(), delta);

				 // Alpha moves between 0.5 and 0 over mKoikoiFadeFrame frames. It is set exactly
				 // to its end value when the animation completes, which removes any accumulated
				 // float drift.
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

			 // This is the number of frames the fade lasts. For example, 0.5 s of animation at a
			 // delta of 1/60 gives 30 frames, so alpha moves by about 0.0167 per frame. A result
			 // of 0 would make the 0.5f / mKoikoiFadeFrame step infinite, so 20 is used instead.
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
		if(m_nNowPlayer == 0){
			// プレイヤーの続行・勝負選択タイマー
			if(isOnlineBattle()){
				if(m_timer[1].getTimerFlag()){
					// 選択タイマーが動いている場合
					int time = m_timer[1].getRemaindTime();
					// When the online timer runs out, "continue" is chosen. Offline, the local
					// player gets no automatic choice here.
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
				// The opponent's choice is whatever m_nRoundContinue already holds when the
				// countdown expires.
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
		if(player == 1){
			// 対戦相手の続行選択処理
			m_nRoundContinue = opponentSelectContinue();
		}else{
			// プレイヤーの続行選択処理
			GameContext context = GameContext.get();
			boolean shoubu = true;
			// By default the local player picks 勝負. In practice mode with gameRuleFlag[6] equal to
			// 1, a round score under 3 picks 続行 instead.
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

			m_nWaitCount--;
			// The selection is committed only after the wait counter runs out.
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
    	GameContext context = GameContext.get();
    	mShobuKoikoiTrans.playback(context.viewCenterX(), context.viewCenterY(), delta);

		if(mShobuKoikoiTrans.isBackNextComplete(0, delta)) {
			mShobuKoikoiTrans.setVisible(false);

			onRoundEndSelectFinish();
		}
    }

    protected void onRoundEndSelectFinish(){
    	// 0 means 続行 (continue), and any other value means 勝負.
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

		m_nNagareFlag = 0;
		m_nAgariPlayer = m_nNowPlayer;

		setRoundEndFadeIn();

	}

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

	protected SpineObject mResultWinTrans;
	protected SpineObject mResultLoseTrans;
	protected SpineObject mResultDrawTrans;
	protected SpineObject mResultNextTrans;
	protected SpineObject mShobuKoikoiTrans;
	protected SpineObject mResultWinLoopTrans;
	protected SpineObject mResultLoseLoopTrans;
	protected SpineObject mResultDrawLoopTrans;
	protected SpineObject mResultWinBackTrans;
	protected SpineObject mResultLoseBackTrans;
	protected SpineObject mResultDrawBackTrans;

	protected boolean mResultBackScrollBgShow;

	protected RoundResult mCurrentResult;
	protected SpineObject mCurrentResultTrans;
	protected SpineObject mCurrentResultLoopTrans;
	protected SpineObject mCurrentResultBackTrans;
	protected ResultType mCurrentResultType = ResultType.RESULT_NONE;


	protected SpineObject mRoundEndWinEffect;
	protected SpineObject mRoundEndLoseEffect;
	protected SpineObject mRoundEndDrawEffect;

	protected SpineObject mCurrentRoundEndEffect;

	protected void setRoundFadeInAnimation(boolean lastRound){
		int pl_score = 0;
		int op_score = 0;

		// On the last round the whole-game totals decide the result. Otherwise only this round's
		// points are compared, because both scores start at 0.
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
		// The round counter is raised only for this check and restored at line 644. This matches
		// gameRoundEnd, which increments m_nGameRound before calling checkGameEnd, so both paths
		// compare the same round number against m_nGameMaxRound.
		m_nGameRound++;

		int tmpPlayerSumScore = m_Player[0].getSumScore();
		int tmpOpponentSumScore = m_Player[1].getSumScore();

		int[] madeScore = new int[2];
		int[] getScore = new int[2];

		calcRoundResult(madeScore, getScore);

		// The totals are projected by adding this round's points without storing them. The real
		// sums are only updated later in roundResult.
		tmpPlayerSumScore += getScore[0];
		tmpOpponentSumScore += getScore[1];

		boolean gameEnd = checkGameEnd(tmpPlayerSumScore, tmpOpponentSumScore);

		m_nGameRound--;

		return gameEnd;
	}

	protected boolean checkGameEnd(int playerSumScore, int opponentSumScore){
		GameContext context = GameContext.get();
		boolean ret = true;

		// 練習モードで gameRuleFlag[0] が -1 の場合、どちらかの得点が 0 以下ならゲーム終了
		if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[0] != -1
				|| (playerSumScore > 0 && opponentSumScore > 0)){
			// -1 means there is no round limit, so within this block the game never ends.
			// Otherwise it ends once m_nGameRound reaches m_nGameMaxRound; for example, max 6 and
			// round 6 ends the game.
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
		// The best score is recorded only in games with a round limit that did not end by the
		// practice zero-score rule.
		if(m_nGameMaxRound != -1 && (!isPracticeMode() || context.getGameSettings().gameRuleFlag[0] != -1)){
			if(context.getGameSettings().playresult.getMaxPoint() < m_Player[0].getSumScore()){
				context.getGameSettings().playresult.setMaxPoint(m_Player[0].getSumScore());
			}
		}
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
		// The next round starts only after the back animation has finished reversing and
		// mResultNextTrans has completed.
		if(mCurrentResultBackTrans.isBackNextComplete(0, delta)){
			mCurrentResultBackTrans.pauseAnimation(); // 消える準備
			if(mResultNextTrans.isComplete(0)){
				nextGameState(10);
			}
		}

	}


	protected int m_nWaitCount;

	protected void gameOnlineReconnect(){
	}
	protected void gameOnlineReconnectError(){
	}

    protected void gameRoundEnd(float delta){

		switch(m_nLocalState){

			case 0:
				m_nResFadeCount = 0;
				m_nSelectFlag = 0;

				roundResult();

				m_nLocalState = 1;

				// This increment must happen before case 1 calls checkGameEnd. roundResult has
				// already added the round points to the sums, so case 1 can read getSumScore
				// directly.
				m_nGameRound++;
				// 続けて case 1 の処理を行う

			case 1:
				// The count rises to 20 and is clamped there. Case 3 counts it back down to 0.
				if((++m_nResFadeCount) > 20){
					m_nResFadeCount = 20;
					// オンライン対戦では表示時間のタイマーを開始する
					if (isOnlineBattle()) {
						m_timer[1].startTimer(5 * 1000);
					}

					m_nLocalState = 2;

					boolean gameEnd = checkGameEnd(m_Player[0].getSumScore(), m_Player[1].getSumScore());
					if(gameEnd){
						// ゲームが終了
						onGameEnd();
					}
				}
				break;

			case 2:
				// Only online battles move past state 2 here, after the 5-second timer expires.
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

}
