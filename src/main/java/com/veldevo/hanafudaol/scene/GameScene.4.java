package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.TouchEvent;

abstract public class GameScene extends BaseScene {
	protected int				m_nGameState;
	protected int				m_nNextGameState;
	protected int				m_nPreservedNextState;
	protected boolean			m_bUsePreserve;

	protected int				m_nNowPlayer;
	protected int				m_nHandIndex, m_nFieldMatchIndex, m_nRoundContinue, m_nObtainZoomNo;
	protected int[]				m_nFieldFuda = new int[16];		//場の札情報
	protected int[]				m_nOyaSelFuda = new int[48];
	protected int[]				m_nOyaFuda = new int[2];
	protected int[]				m_nFieldSelIndex = new int[2];			// 場に出ている同じマッチングの札の位置を追加

	protected int				m_nWaitCount, m_nState, m_nNextState, m_nLocalState;
	protected boolean			m_bSelectOya;
	protected boolean[]			m_bObtainZoomFlag = new boolean[2];

	protected int m_nSelectFlag, m_nFieldViewState;
	protected int FUDA_WIDTH, HAND_FUDA_PY;

	protected int OBTAIN_FUDA_WIDTH;
	protected int OBTAIN_FUDA_HEIGHT;
	protected int[][][][] HAND_OFFSET;
	protected int[][][] OBTAIN_FUDA_POS;
	protected int PL_HAND_AREA;

	protected int KOIKOI_OFFSET_X;
	protected int KOIKOI_OFFSET_Y;
	protected int KOIKOI_SEL_OFFSET_X;
	protected int KOIKOI_SEL_OFFSET_Y;
	protected TextureRegion imgKoikoiTexture, imgFieldViewTexture;

	protected Array<Integer>	mTransparentYamaFudaIds;

	/**
	 * Static, so every scene shares these timers. Index 1 is the one paused for item use and
	 * stopped when a card is played.
	 */
	protected static Timer[]			m_timer = new Timer[9];
	protected Fuda[]			m_Fuda;
	protected Player[]			m_Player;
	protected Avatar[]			mAvatars;

	static protected int		mItemUseState;

	protected SpineObject		mShobuKoikoiTrans;

	protected Array<UIButton>	mDebugButtons;

	protected boolean uiTouchProcess(TouchEvent key, float deltaTime) {
		// Debug buttons take touches only in state 100 while in game state 41 or oya selection.
		if (m_nState == 100 && (m_nGameState == 41 || isOyaSelectScene()) && GameDefine.isDebugFunctionValid()) {
			for (int i = 0, nn = mDebugButtons.size; i < nn; ++i) {
				if (mDebugButtons.get(i).touchEvent(key, deltaTime, 0, 0)) {
					return true;
				}
			}
		}
		return false;
	}

	protected void touchPress(int tx, int ty) {
		GameContext context = GameContext.get();
		context.log("touchPress:tx=" + tx + ":ty=" + ty);
		boolean flag = false;
		int i;
		int fudaIndex;
		Fuda fuda;
		
		switch(m_nGameState){
			case 22:
				// All 48 entries are hit-tested, so each must be a valid m_Fuda index.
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
					// Slots are scanned from 7 down, so the highest slot wins where hit areas
					// overlap. Negative entries are empty slots.
					for(i=7;i>=0;i--){
						fudaIndex = m_Player[0].getHandFuda(i);
						if(fudaIndex < 0) continue;
						if(m_Fuda[fudaIndex].hitCheck(tx,ty)){
							m_nHandIndex = i;
							m_Fuda[fudaIndex].setScale(1.1f, 1.1f);
							m_Fuda[fudaIndex].setPos(tx,ty);
							flag = true;

							fuda = m_Fuda[fudaIndex];
							GameDefine.log("GameScene", "touchPress fudaIndex=" + fudaIndex + ", mHandIndex=" + m_nHandIndex + ", fudaPosX=" + fuda.getX() + ", fudaPosY=" + fuda.getY() + ", tx=" + tx + ", ty=" + ty + ", fudaAnchor=" + fuda.getAnchor() + ", fudaRotateAnchor=" + fuda.getRotateAnchor());

							cancelObtainZoom();
						}
						if(flag == true) break;
					}
					
					// Obtain groups and avatars get the tap only when no hand card was picked up.
					if(flag == false){
						checkObtainTouch(tx,ty,0, false);
						checkObtainTouch(tx,ty,1, false);

						mAvatars[0].touchPress(tx, ty);
						mAvatars[1].touchPress(tx, ty);
					}
				}
				break;
			case 42:
			case 61:
				context.log("FieldFudaSelect:"+m_nGameState);

				if(m_nNowPlayer == 0){
					for(i=0;i<2;i++){
						// Both entries must be valid positions in m_nFieldFuda (0 to 15).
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
							// The two Koikoi buttons sit at ±KOIKOI_OFFSET_X from the center. Left
							// sets 0 and right sets 1. The release must land on the button
							// recorded here.
							if(tx >= x && tx < x+w && ty >= y && ty < y+h){
								m_nSelectFlag = 0;
								break;
							}

							// Determine the score before checking to see if Koikoi is disabled in Practice Mode.
							boolean select_flag = true;
							// With rule flag 6 set in practice mode, the right button ignores
							// touches while the round score is under 3. The release path repeats
							// this check so press and release agree.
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

							w = imgFieldViewTexture.getRegionWidth();
							h = imgFieldViewTexture.getRegionHeight();
							x = context.viewCenterX() + KOIKOI_SEL_OFFSET_X - w / 2;
							y = context.viewCenterY() + KOIKOI_SEL_OFFSET_Y - h / 2;
							if(tx >= x && tx < x+w && ty >= y && ty < y+h){
								// Pressing the field-view button sets 1. Release then moves it to
								// 2, or back to 0 if the release misses the button.
								m_nFieldViewState = 1;
							}
						}
					}
				}
				break;
			case 211:
				// A press arms the flag. Only a later release with it armed advances m_nLocalState
				// to 3.
				if(m_nLocalState == 2){
					m_nSelectFlag = 1;
				}
				break;
			default:
				break;
		}
	}
	
	protected void touchRelease(int tx, int ty) {
		GameContext context = GameContext.get();
		context.log("touchRelease:tx=" + tx + ":ty=" + ty);
		boolean flag = false;
		int fudaIndex;

		switch(m_nGameState){
			case 22:
				if(m_bSelectOya){
					// The choice counts only if the release lands on the same card that was
					// pressed. Otherwise it is cleared to -1.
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
						// Releasing above the hand area plays the card. Otherwise every hand card
						// is laid out again by HAND_OFFSET[0][count-1][n], where n counts only
						// filled slots, so gaps close up.
						if(ty <= context.viewHeight() - PL_HAND_AREA){
							m_timer[1].stopTimer();
							selectPlayerHand();
						}else{
							int handFudaNum = m_Player[0].getHandFudaNum();
							int handIdx = 0;
							for(int i=0;i<8;i++){
								fudaIndex = m_Player[0].getHandFuda(i);
								if(fudaIndex < 0) continue;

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
						// As with the hand, a field card is taken only when press and release hit
						// the same card.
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
				// States 2 and 4 ignore releases. A release in state 3 moves to 4 and replays the
				// transition.
				if(m_nLocalState != 0 || m_nNowPlayer != 0 || m_nFieldViewState == 2 || m_nFieldViewState == 4) break;
				if(m_nFieldViewState == 3){
					m_nFieldViewState = 4;
					mShobuKoikoiTrans.resetAnimation();
					mShobuKoikoiTrans.setVisible(true);
					break;
				}else if(m_nFieldViewState == 1){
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

				if(m_nSelectFlag == 0){
					int x = context.viewCenterX() - KOIKOI_OFFSET_X - w / 2;
					int y = context.viewCenterY() + KOIKOI_OFFSET_Y - h / 2;
					if(tx >= x && tx < x+w && ty >= y && ty < y+h){
						SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
						m_nLocalState = 1;
						// m_nRoundContinue takes the chosen button index, 0 or 1.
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
				m_nSelectFlag = -1;
				break;
			case 211:
				if(m_nLocalState != 2 || m_nSelectFlag != 1) break;
				m_nLocalState = 3;
				m_nSelectFlag = 0;
				break;
			default:
				break;
		}
	}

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

				// When no hand card is being dragged, movement is passed on to the avatars as
				// presses.
				if(flag == false){
					mAvatars[0].touchPress(tx, ty);
					mAvatars[1].touchPress(tx, ty);
				}
				break;
			default:
				break;
		}
	}

	protected boolean checkResultTouch(){
		return true;
	}

	protected void checkObtainTouch(int tx, int ty, int pl, boolean dragg){
		GameContext context = GameContext.get();
		context.log("checkObtainTouch:tx="+tx+":ty="+ty+":pl="+pl+":dragg="+dragg+"obtainNum="+m_nObtainZoomNo);
		
		int obtainNum = m_Player[pl].getObtainNum();
		int hitType;
		if(obtainNum <= 0) return;

		int[] targetNum = new int[4];
		targetNum[0] = targetNum[1] = targetNum[2] = targetNum[3] = 0;
		int i;
		for(i=0;i<obtainNum;i++){
			int fudaIndex = m_Player[pl].getObtainFuda(i);
			targetNum[m_Fuda[fudaIndex].getFudaType()]++;
		}
		int j;
		int bx, by;

		for(i=0;i<4;i++){

			int obtainWidth = MathUtils.floor(OBTAIN_FUDA_WIDTH / 3);
			// Stacked cards overlap, so each extra card adds a third of a card to the hit width.
			// With OBTAIN_FUDA_WIDTH 60 and 4 cards, the width is 20*3+60 = 120.
			int x_wid = MathUtils.floor(obtainWidth * (targetNum[i] - 1) + OBTAIN_FUDA_WIDTH);
			bx = context.viewCenterX() + OBTAIN_FUDA_POS[pl][i][0] - (OBTAIN_FUDA_WIDTH / 2);
			by = (context.viewCenterY() + OBTAIN_FUDA_POS[pl][i][1] - (OBTAIN_FUDA_HEIGHT / 2));
			if(tx >= bx && tx < bx + x_wid && ty >= by && ty < by + OBTAIN_FUDA_HEIGHT){
				// The zoom id packs player and type as pl*10+type, so player 1 type 2 gives 12 and
				// floor(id/10) recovers the player. -1 means nothing is zoomed.
				if(m_nObtainZoomNo == (pl*10+i)) return;
				// Put the previous zoom back before laying out a new group.
				if(m_nObtainZoomNo != -1 && m_bObtainZoomFlag[pl]) cancelObtainZoom();

				// Lay the touched type out in a row across the screen center, narrowing the step if it doesn't fit.
				float add_width = FUDA_WIDTH * 1.2f;
				float obtainZoomWidth = add_width * targetNum[i];
				// If the row at 1.2 card widths per step is wider than the view, the step shrinks
				// so the last card's right edge still fits. With FUDA_WIDTH 100, view 800 and 10
				// cards: 1200 > 800, step = floor(680/9) = 75, and the row is 9*75+120 = 795.
				if(obtainZoomWidth > context.viewWidth()){
					float left = context.viewWidth() - FUDA_WIDTH * 1.2f;
					add_width = MathUtils.floor(left / (targetNum[i]-1));
					obtainZoomWidth = (targetNum[i]-1) * add_width + FUDA_WIDTH * 1.2f;
				}
				// dx is the center of the first card: the row's left edge plus half a card. With
				// the numbers above and center 400: 400-397.5+60 = 62.5.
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
				m_nObtainZoomNo = (pl*10+i);
				m_bObtainZoomFlag[pl] = true;
				return;
			}
		}
		// A tap outside every group ends the zoom only on press, not while dragging. It ends it
		// only for the player who owns the zoom, since callers check both players in turn.
		if(m_nObtainZoomNo != -1){
			if(dragg == false){
				int z_pl = MathUtils.floor(m_nObtainZoomNo/10);
				if(pl == z_pl){
					setObtainPos(pl);
					m_nObtainZoomNo = -1;
					m_bObtainZoomFlag[pl] = true;
				}
			}
		}
	}
	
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
	
	protected void nextState(int state){
    	m_nNextState = state;
    }
	protected void checkState(){
		if(m_nState != m_nNextState){
    		m_nState = m_nNextState;
    		m_nLocalState = 0;
    	}
    }
	protected void changeState(int state){
        m_nNextState = state;
		m_nState = m_nNextState;
	}
    protected void usePreserved(){
    	m_bUsePreserve = true;
    }
    
    protected void preserveNextGameState(int state, int pre_state){
    	GameDefine.log("info", "preserveNextGameState m_nGameState=" + m_nGameState + ", nextState=" + state + ", preservedState=" + pre_state);
    	nextGameState(state);
    	m_nPreservedNextState = pre_state;
    }
	protected void nextGameState(int state){
		GameDefine.log("info", "nextGameState m_nGameState=" + m_nGameState + ", m_nNextGameState=" + m_nNextGameState);
    	m_nNextGameState = state;
    }
	/**
	 * Applies at once and leaves m_nLocalState as it is, unlike checkNextGameState.
	 */
	protected void changeGameState(int state){
		m_nGameState = state;
		m_nNextGameState = m_nGameState;
	}
	/**
	 * A pending nextGameState always wins. A preserved state is used only after usePreserved(), on
	 * a call with nothing pending. -1 marks no preserved state. Each change resets m_nLocalState
	 * to 0.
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

	protected Array<Integer>	m_YamaFuda;

	/**
	 * Sets the item state to 1 so checkItemUse polls the connection. The saved code and content
	 * stay on file until the poll reports success.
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
						// Marks the current top of m_YamaFuda, which must not be empty here.
						mTransparentYamaFudaIds.add(m_YamaFuda.peek());
						mItemUseState = 0;
						break;
					// mItemUseState stays 1, so the connection is polled again on the next call
					// and the saved files are kept.
					case 4:
						m_timer[1].continueTimer();
						UIManager.get().showConnectionError();
						GameDefine.log("GameScene", "checkItemUse ITEM_STATE_ERROR continueTimer remainingTimer=" + m_timer[1].getRemaindTime());
						break;
				}
				break;
		}
	}
}
