package com.veldevo.hanafudaol.scene;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.game.YakuCheck;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.spine.SpineObject;

/**
 * ゲーム本編のシーンクラス
 * @see BaseScene
 */
public abstract class GameScene extends BaseScene {
	

	/**
	 * The array is static, so these timers are shared by every GameScene instance.
	 */
	protected static Timer[] m_timer = new Timer[9];
	
	// 変数
	protected Player[]		m_Player;			// プレイヤーインスタンス
	protected Fuda[]		m_Fuda;				// 札のインスタンス
	protected Avatar[] mAvatars;                // avatarインスタンス
	/**
	 * The 16 slots hold card indices, and -1 marks an empty slot.
	 */
	protected int[] m_nFieldFuda = new int[16];	// 場の札の配置
	protected int m_nNowPlayer;							// 現在のプレイヤー
	protected int m_nYamaAppear;						// 山札からめくられたインデックス
	protected int m_nHandFuda;							// 手札から出したインデックス
	protected int m_nWaitCount;						// 待ちカウンタ
	protected int m_nGameMode;							// ゲームモード
	protected int m_nCpuMode;							// CPUモード
	protected int m_nTargetFLD;							// ターゲットとなる場の札インデックス
	protected int m_nFirstSelFLD;						// 選択した場の札(一枚目)
	protected int m_nSecondSelFLD;						// 選択した場の札(二枚目)
	protected int m_nHandIndex;						// 手札のインデックス
	protected int[] m_nHikoFuda;						// 飛小判の札
	
	protected int m_nFieldViewState;					// とってぇ表示状態
	
	protected int m_nSelectFlag;						// 続行選択 -1:選択なし
	protected int m_nRoundContinue;					// 続行選択結果 -1:未選択
	
	protected boolean m_bMadeHandFlag;					// 役があるか否か
	protected int m_nResultMadeHandNo;					// 成立した役のNO(0-11)
	protected int m_nResultScore;						// 成立した役の得点
	protected Array<Integer> m_MadeHandFuda;			// 成立した役の札インデックス
	
	protected boolean m_bHikoFlag;						// 飛小判が場にあるか
	
	protected int OBTAIN_FUDA_WIDTH;					// 取った札の配置幅
	protected int OBTAIN_WIDTH;						// 取った札の真の配置幅
	
	protected int[][][] OBTAIN_FUDA_POS;				// 取った札の位置
	
	//リーチを十分満たせているかチェックする。
	protected int m_nReachFlag[][]; 
	protected int [][]m_nReachCount; 

	
	protected SpineObject mShobuKoikoiTrans;
	
	//勝敗が着くときの画面を暗くする
	protected float mKoikoiBlackFadeAlpha;
	protected int mKoikoiBlackFadeInFrame;
	
	// 役揃えエフェクト
	protected YakuAlignEffect mYakuAlignEffect;
	protected YakuEffect mYakuEffect;
	
	protected int mKoikoiFadeFrame;
	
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
		// Frames 1 to 5 apply inertia, frames 6 to 10 only wait, and from frame 11 the cards are
		// settled and taken.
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
				nextGameState( 71 );
			} else {
				// 次のプレイヤーへ
				nextGameState( 100 );
			}
		}
	}
	
	// 取得した札の初期化
	protected int obtainFudaInit( int pl ) {
		// The return value is the number of cards taken this turn, for example 2 + 4 = 6 when the
		// hand card took a pair and the yama card took the 飛小判. 0 means nothing was picked up.
		int result = 0;
		// 各札ごとに処理
		if( m_nFirstSelFLD >= 0 ) {
			// 手札追加
			m_Player[pl].setObtainFuda( m_nHandFuda );
			// Selection index 16 is not a field slot but the three 飛小判 cards taken together, so
			// the hand card plus three cards add 4 to the count, while a normal pair adds 2.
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
		// With no second selection, the yama card is laid on the field at m_nTargetFLD instead of
		// being taken.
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
		GameContext context = GameContext.get();
		int []typeNum = { 0, 0, 0, 0 };
		int getNum = m_Player[pl].getObtainNum();
		for( int i = 0 ; i < getNum ; ++i ) {
			int idx = m_Player[pl].getObtainFuda(i);
			++typeNum[ m_Fuda[idx].getFudaType() ];
		} 
		
		int base_wid = MathUtils.floor( OBTAIN_FUDA_WIDTH / 3 );
		int[] add_wid = { base_wid, base_wid, base_wid, base_wid };
		
		for( int i = 0 ; i < 4 ; ++i ) {
			// If a type's row would be wider than OBTAIN_WIDTH, its step is squeezed. For example,
			// with a width of 60, OBTAIN_WIDTH 200 and 10 cards, the row needs 9*20+60 = 240, so
			// the step becomes 140/10 = 14.
			int max = MathUtils.floor( (typeNum[i] - 1 ) * base_wid + OBTAIN_FUDA_WIDTH );
			if( max > OBTAIN_WIDTH ) {
				add_wid[i] = MathUtils.floor( (OBTAIN_WIDTH - OBTAIN_FUDA_WIDTH) / typeNum[i] );
			}
			// typeNum is reset here so it can be reused below as each type's running slot index.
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
		return checkReachFlag( state, false);
	}

	protected boolean checkReachFlag(int state, boolean checkOnly) {
		int getFuda[] = {-1,-1,-1,-1};	//出した札と、場の札(最大3枚)
		int result = 0;

		// State 51 checks the played hand card against the first selection. Any other state checks
		// the yama card against the second selection.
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
		// There is no early exit, so when checkOnly is false every card's reach flags are updated,
		// not only the first hit.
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
			// This assumes exactly two players, indexed 0 and 1.
			mAvatars[1 - m_nNowPlayer].setFaceAnime(Avatar.FaceType.SAD, 200);
			
			// 得点計算込み
			switch( m_nResultMadeHandNo ) {
			// For タネ, 短冊 and カス, the score is the base plus one point per card past the minimum.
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
		GameContext context = GameContext.get();
		int gotNum = m_Player[pl].getObtainNum();	//現在取得札枚数
		context.log("checkMadeHand:" +pl +"::" + gotNum );
		
		m_MadeHandFuda.clear();
		
		// まず光系と簡単な判定を行う
		boolean exAme = false; //雨ボーナス
		int kouCount = 0; 
		
		for( int i = 0 ; i < gotNum ; ++i ) {
			int index = m_Player[pl].getObtainFuda( i );
			if( m_Fuda[index].getFudaType()== 0 ) {
				m_MadeHandFuda.add( index );
				kouCount++;
				// IDs come four per group, so ID/4+1 gives the group. For example, ID 41 gives
				// 10+1 = 11, and a 光 from group 11 sets exAme.
				if( MathUtils.floor(m_Fuda[index].getFudaID()/4)+1 == 11 ) {
					exAme = true;
				}
			}
		}
		
		int result = -1;
		
		// A 光 yaku returns at once only when it is newly made. If it is already made, the table
		// check below still runs and clears m_MadeHandFuda first.
		switch (kouCount) {
		case 3://特殊なものは早めにチェックを終わらせる
			if( !exAme && m_Player[pl].getMadeHand(3) != 1 ) {
				addPlayResultCount( m_nNowPlayer, 6, 1 );
				result = 3;
				return result; 
			} 
			break;
		case 4:
			if( exAme ) {
				// 雨光
				// 既出でないか確認
				if( m_Player[pl].getMadeHand(2) != 1 ) {
					addPlayResultCount( m_nNowPlayer, 5, 1 );
					result = 2;
					return result; 
				}
			} else {
				// 四光
				// 既出でないか確認
				if( m_Player[pl].getMadeHand(1) != 1 ) {
					addPlayResultCount( m_nNowPlayer, 4, 1 );
					result = 1;
					return result; 
				}
			}
			break;
		case 5:
			// 五光
			// 既出でないか確認
			if( m_Player[pl].getMadeHand(0) != 1 ) {
				addPlayResultCount( m_nNowPlayer, 3, 1 );
				result = 0;
				return result; 
			} 
			break;
		default:break;
		}
		
		// MH_NEED[i] holds the score at [0], the number of required cards at [1] and the required
		// IDs from [2]. At most one new yaku is reported per call.
		for( int i = 0 ; i < 12 ; ++i ) {
			if( GameDefine.MH_NEED[i][1] == 0 ) {//0は調べない
				context.log(  "+++++++++++++++++++++++++++++++++++++++++" );
				context.log(  "YAKUCHECK MH_NEED["+i+"]=0" );
				context.log(  "+++++++++++++++++++++++++++++++++++++++++" );
				continue;
			}
			if( isPracticeMode() && ((i == 7 && context.getGameSettings().gameRuleFlag[2]==0) || (i == 8 && context.getGameSettings().gameRuleFlag[1]==0)) ) continue;//練習モードでルール設定がオフの役はチェックしない
			
			context.log( "************************************************" );
			context.log( "YAKU NEED_CHECK["+i+"] = "+GameDefine.MH_NEED[i][1]+"::"+GameDefine.MH_NEED[i][2]+":" + GameDefine.MH_NEED[i][3] +":"+ GameDefine.MH_NEED[i][4] );
			
			m_MadeHandFuda.clear();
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
				// None of the obtained cards matched this required ID, so the yaku cannot be
				// complete and the remaining IDs are skipped.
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
					addPlayResultCount(  m_nNowPlayer, i+3, 1 );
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
			
			int check[][] = new int[3][24];	//FudaType 3種類ずつに応じて必要な情報をいれる
			
			
			for( int i = 0 ; i < gotNum ; ++i ) {
				int index = m_Player[pl].getObtainFuda( i );
				int type = m_Fuda[index].getFudaType();
				switch( type ) {
				case 1:
					check[0][taneCount] = index;
					++taneCount;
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
					m_MadeHandFuda.add( check[0][i] );
				}
				m_Player[pl].setMadeExCount( 9, taneCount-5 );
				addPlayResultCount( m_nNowPlayer, 12, 1 );
				result = 9;
			} else if( tanCount >= 5 && (m_Player[pl].getMadeHand(10) != 1 || m_Player[pl].getMadeExCount(10) != tanCount-5 )) {
				// 拡張+1じゃなかったら終わらせる
				for( int i = 0 ; i < tanCount ; ++i ) {
					m_MadeHandFuda.add( check[1][i] );
				}
				m_Player[pl].setMadeExCount( 10, tanCount-5 );
				addPlayResultCount( m_nNowPlayer, 13, 1 );
				result = 10;
			} else if( kasuCount >= 10 ) {// カスに関しては拡張条件が違う
				if( exCup && m_Player[pl].getMadeHand(9) != 1 ) {
					// ここで+1カス
					check[2][kasuCount] = 32;
					kasuCount++;
				}
				if( m_Player[pl].getMadeHand(11) != 1 || m_Player[pl].getMadeExCount(11) != kasuCount-10 ) {
					for( int i = 0 ; i < kasuCount ; ++i ) {
						m_MadeHandFuda.add( check[2][i] );
					}
					m_Player[pl].setMadeExCount( 11, kasuCount-10 );
					addPlayResultCount( m_nNowPlayer, 14, 1 );
					result = 11;
				}
			}
		}
		
		return result;
	}

	protected void gameTurnEnd( float delta ) {
		//Fadeセット
		if(m_bMadeHandFlag){
			mShobuKoikoiTrans.setVisible(true);
			mShobuKoikoiTrans.resetAnimation();
			// The animation length is converted to frames at the current delta, for example 0.5s /
			// 0.0167 ≈ 29. A result that truncates to 0 falls back to 20.
			mKoikoiFadeFrame = (int) (mShobuKoikoiTrans.getAnimeDuration(0) / delta);
			if( mKoikoiFadeFrame == 0 ) {
				mKoikoiFadeFrame = 20;
			}
			GameDefine.log("GameScene","gameTurnEnd mKoikoiFadeFrame=" + mKoikoiFadeFrame + ", delta=" + delta + ", animationTime=" + mShobuKoikoiTrans.getAnimeDuration(0) );
			
			mKoikoiBlackFadeInFrame = mKoikoiFadeFrame;
			mKoikoiBlackFadeAlpha = 0;
			
			// With no hand cards left, the continue choice is skipped and the round ends
			// immediately.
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
			nextGameState(90);
		} 
	}
	
	protected void setSelectFinish( int pl ) {
		GameDefine.log( "HanafudaOnline", "setSelectFinish:player="+pl+"::now="+m_nNowPlayer );
		
		// Player 0 is the local side and gets a timed choice. The opponent's choice is taken at
		// once, followed by a 20-frame wait.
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
					// If any single yaku is worth 7 or more, the whole total is doubled; in
					// practice mode this also needs rule flag 7. For example, 8 + 1 becomes 18.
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
	
}
