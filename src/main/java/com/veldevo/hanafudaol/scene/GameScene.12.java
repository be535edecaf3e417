package com.veldevo.hanafudaol.scene;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.CpuDifficulty;
import com.veldevo.hanafudaol.game.DebugMakeHand;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.TouchedListener;

public abstract class GameScene extends BaseScene {

	protected boolean mDebugMode;
	protected Array<UIButton> mDebugButtons;

	protected enum SelectYakuType {
		TOB(0),				// とばし
		KOIKOI(1),		// こいこい
		SHOUBU(2);		// 勝負

		int selectType;

		SelectYakuType(int type) {
			selectType = type;
		}
	}


	protected boolean m_bFieldSelectFlag;		// 自分がカードを選ぶ必要があるかチェック(FALSE=自動選択,TRUE=自分が選択)
	protected int m_nFirstSelFLD;
	protected int m_nHandIndex;

	protected int m_nGameRound;			// 現在のゲームラウンド数
	protected int m_nGameMaxRound;	// ゲームの基準ラウンド数（-1:指定なし）

	protected int m_nWaitCount;
	protected int m_nLocalState;

	protected int m_nCPUMatchCount[];
	protected int m_nCPUMatchIndex[][];
	protected int m_nCPUFudaWeight[][];
	protected boolean m_bCPUExistMatch;

	protected int m_nUserData[] = new int[5];

	protected Array<Integer> m_MadeHandFuda;
	protected Array<Integer> m_debugMadeHandFuda;
	protected int m_nDebugMadeHand;

	protected int m_nNagareFlag;
	protected int m_nTeyakuPlayer;
	protected int m_nAgariPlayer;
	protected int m_nResultScore;

	protected SpineObject mCurrentResultTrans;
	protected SpineObject mCurrentResultBackTrans;
	protected SpineObject mCurrentResultLoopTrans;
	protected SpineObject mResultNextTrans;
	protected int mResultNextTransPlayTimer;
	protected float m_fResultScale;
	protected int m_nResult;

	protected YakuEffect mYakuEffect;

	protected int m_nFieldFuda[] = new int[16];
	protected int m_nFieldSelIndex[] = new int[2];
	protected Player m_Player[];
	protected Fuda m_Fuda[];
	protected static int m_nCpuDifficulty;    // CPU難易度


	/**
	 * 勝敗やこいこい宣言などから獲得得点をそれぞれ精算する関数
	 * @param madeScore		各プレイヤーの役得点
	 * @param getScore		各プレイヤーの獲得得点
	 */
	protected void calcRoundResult(int[] madeScore, int[] getScore) {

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
					// The player who did not go out loses this round's points, doubled unless
					// practice mode has rule [5] at 0.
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
		// In practice mode with rule [0] at -1 the result is zero-sum: the higher side takes its
		// own made score from the other, plus the other's loss if that is negative. Example: made
		// {5, -3} gives {8, -8}.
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
			// MH_NEED[madeHand][1] is the count of required cards, whose IDs start at column 2;
			// each ID adds at most its first match, and an ID the player lacks adds nothing.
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
					if( type == 1 ) {
						// IDs run four per month, so ID / 4 + 1 is the month; IDs 32 to 35 give 9.
						int card_num = MathUtils.floor(m_Fuda[index].getFudaID() / 4) + 1;
						// Counted as kasu only while yaku 7, 8 and 9 are all unmade for this
						// player; types 1 and 3 differ, so no card is added twice.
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
		int pl_score = m_Player[0].getSumScore();
		int op_score = m_Player[1].getSumScore();
		if( pl_score == op_score ) {
			// 0 means the player leads, 1 the opponent leads, 2 a tie.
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

		// Waits for the back animation, then for the next animation, before moving to state 900.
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

		switch( m_nLocalState ) {
		case 0:			// 結果初期化
			setResult();
			GameContext.get().saveData();
			clearTurnData();

			// Starts at 10 times size, shrinks 0.8 per frame to 0.6, grows 0.1 per frame back to
			// 1, then waits 30 frames before checking the connection.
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
			sendResult(delta);
		}
	}

	
	// (DEBUG) デバッグ用のボタンを作成する
	private void createDebugButton() {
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
				// The debug number wraps between 0 and 14; 0 plays nothing.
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

				if( m_nDebugMadeHand != 0 ) {

					// The button value is one above the yaku ID, so IDs run 0 to 13.
					int nMadeHandID = m_nDebugMadeHand - 1;

					// 模擬役を作成して、カードを代入する
					DebugMakeHand.debugMakeHand(m_Fuda, m_debugMadeHandFuda, nMadeHandID);

					// Cards past 5 tane, 5 tan or 10 kasu each add one point; yaku 12 and 13 score
					// a flat 6.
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
		// Slots 2 to 4 are unused for this choice and set to -1.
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

		// Returns 0 to continue (KOIKOI) and 1 to stop (SHOUBU).
		GameContext context = GameContext.get();

		// 練習モードで特定ルールが有効、かつCPUの現在ラウンド得点が３点未満の場合
		if( isPracticeMode() ) {
			// Practice rule [6] at 1 makes the CPU always continue while its round score is below
			// 3.
			if( context.getGameSettings().gameRuleFlag[6] == 1 ) {
				if( getNowRoundScore(1) < 3 ) {
					return 0;
				}
			}
		}

		// With no hand cards left the CPU always stops.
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
				if( !isPracticeMode() || context.getGameSettings().gameRuleFlag[5] != 0 ) {
					pl_score *= 2;
				}
				// op_score stays 0 here, so only the player's side moves: their total minus this
				// round's points, doubled under the same rule as the payout.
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

			if( score[0] <= 0 ) {
				return 1;
			}
		}

		// Above 20 the CPU stops once the player has round points; 11 to 20 continues with chance
		// 3 in 4; 10 and below stops with chance 1 in 16. Anything not returned here falls to the
		// card checks.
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

			// Three flags, so no yaku may need more than three cards.
			boolean checkFuda[] = {false, false, false};

			// 必要札を調べる／取得していない札はチェックフラグをＯＮ
			int need_have_num = 0;
			int j;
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
						if( nResult || !checkExistRelatedHandFuda(1, fudaId) ) {
							break;
						}
					}
				}

				// 足りない札がすべてまだ取れる見込みがある場合
				if( j == GameDefine.MH_NEED[i][1] ) {
					return 0;
				}
			}
		}

		// 役1・2・3のいずれかが成立している場合、対象の札が手札にあるか調べる
		if( m_Player[1].getMadeHand(3) == 1	||
			m_Player[1].getMadeHand(1) == 1		||
			m_Player[1].getMadeHand(2) == 1			)	{

			// With yaku 1, 2 or 3 made, holding any of these card IDs is reason to continue.
			for( int i=0; i<5; i++ ) {
				int nAme = new int[] { 0, 8, 26, 40, 44 }[i];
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
		// TOB means no decision and the caller falls through; a CPU ahead on points always gets
		// TOB.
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

		SelectYakuType result;
		// Up to 20 stop with chance (1 + 2 × practice level) in 10, else continue; above 20 the
		// caller decides.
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
		
		m_bCPUExistMatch = false;//一致の有無

		// Tables are 8 hand slots by 16 field slots; they must be cleared before weighting, which
		// only writes the slots it fills.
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
		
		// Points by card type 0 to 3; a match is worth the hand card's points plus the field
		// card's.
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
			if( fld == -1 && m_bFieldSelectFlag == false ) {

				// 一致する札がない場合
				m_nCPUMatchCount[i] = 1;
				m_nCPUMatchIndex[i][0] = -1;
				// Playing to no match scores the card's own points negative, so high-value cards
				// are kept back.
				m_nCPUFudaWeight[i][0] = -fuda_type_point[ m_Fuda[fuda_index].getFudaType() ];

			} else if( fld == 16 ){

				// 一致結果が16の場合は、重み10を設定する
				m_bCPUExistMatch = true;
				m_nCPUMatchCount[i] = 1;
				m_nCPUMatchIndex[i][0] = 15;
				m_nCPUFudaWeight[i][0] = 10;

			} else {

				// When the player must choose between two field cards, both candidates are
				// weighted separately.
				if( m_bFieldSelectFlag ) {

					// ２枚一致
					m_bCPUExistMatch = true;
					m_nCPUMatchCount[i] = 2;
					for( int fld_sel=0; fld_sel < 2 ; fld_sel++ ) {
						// 選択先の保存と重みの保存
						m_nCPUMatchIndex[i][fld_sel] = m_nFieldSelIndex[fld_sel];
						m_nCPUFudaWeight[i][fld_sel] = fuda_type_point[ m_Fuda[fuda_index].getFudaType() ] + fuda_type_point[ m_Fuda[m_nFieldFuda[m_nFieldSelIndex[fld_sel]]].getFudaType() ];
					}

				} else {

						// １枚一致
						m_bCPUExistMatch = true;
						m_nCPUMatchCount[i] = 1;
						m_nCPUMatchIndex[i][0] = fld;
						m_nCPUFudaWeight[i][0] = fuda_type_point[ m_Fuda[fuda_index].getFudaType() ] + fuda_type_point[ m_Fuda[m_nFieldFuda[fld]].getFudaType() ]; 
				}
			}
		}
	}


}
