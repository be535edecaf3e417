/*
 * Runs the practice match against the CPU. The rule settings pick the round count and, in point
 * mode, the starting scores. The practice difficulty setting gives the CPU its name, avatar label
 * and music. An optional hint mode shows toasts after idle time, on touches and during parent
 * selection, and it makes parent selection wait for a tap. A win in a long enough match can raise
 * the streak-unlock counters, and the result phase then waits on m_nSendResultState while a
 * ConnectionUpdateStreakUnlock sends. Suspend data lives under fixed keys, and each write or
 * delete flags the continue data for sending.
 */
package com.veldevo.hanafudaol.scene.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.connection.ConnectionUpdateStreakUnlock;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.StreakUnlockData;
import com.veldevo.hanafudaol.data.TurnData;
import com.veldevo.hanafudaol.data.TurnDataHelper;
import com.veldevo.hanafudaol.game.CpuDifficulty;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.ToastManager;

public class PracticeCpuGameScene extends CpuGameScene {

	private static final String TAG = "PracticeCpuGameScene";
	/**
	 * Idle countdown, decremented once per checkSelfHandSelectWait call and reset by touches; the
	 * hint appears when it drops below zero, i.e. on the 121st idle call after a reset.
	 */
	private static final int PLAYER_HAND_HINT_SHOW_TIMER = 120;

	/**
	 * Set by a touch release while hints are on and cleared when the automatic parent movement
	 * ends; checkAutoOyaSelectEnd returns it, so parent selection waits for a fresh tap.
	 */
	private boolean mWaitAutoSelectTap = false;
	private boolean mPlayerHandHintShowing = false;
	private int mPlayerHandHintTimer = 0;

	private ConnectionUpdateStreakUnlock connectionUpdateStreakUnlock;
	/**
	 * The first sendResult moves INIT to CONNECT, and CONNECT becomes FINISH once the connection
	 * completes; setResult may jump straight to FINISH. checkResultConnection holds the result
	 * phase until FINISH.
	 */
	private int m_nSendResultState;
	private static final int
			SEND_RESULT_INIT = 0,
			SEND_RESULT_CONNECT = 1,
			SEND_RESULT_FINISH = 2;

	private boolean mShowHint;
	private int mHintY;
	private int mYamaX;
	private int mYamaY;

	@Override
	public void initialize() {
		currentCpuName = CpuDifficulty.getAllDifficultyText();
		super.initialize();
	}

	@Override
	protected void initPos() {
		super.initPos();
		GameContext ctx = GameContext.get();
		// Hint toasts are placed 100 less than the y of player 0's first obtained-card slot,
		// relative to the view centre.
		mHintY = ctx.viewCenterY() + OBTAIN_FUDA_POS[0][0][1] - 100;
		// Pile centre in view coordinates; touchPress builds its hit box around it.
		mYamaX = YAMA_FUDA_X + ctx.viewCenterX();
		mYamaY = YAMA_FUDA_Y + ctx.viewCenterY();
	}

	@Override
	protected TextureRegion getBgRegion() {
		ResourceManager resourceMgr = ResourceManager.get();
		return resourceMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg06");
	}

	@Override
	protected void initializeGameVariables() {
		super.initializeGameVariables();

		// switch config game setting and save format
		GameContext ctx = GameContext.get();
		GameSettings gameSetting = ctx.getGameSettings();

		ctx.log("gameBattleMode = " + gameSetting.gameRuleFlag[0] + ":defRound = " + gameSetting.gameDefRound + ":defPoint = " + gameSetting.gameDefPoint);

		// A value of -1 selects point mode, where both players start with gameDefPoint as current
		// and previous score. Otherwise only the round count is set, from the same gameDefRound.
		if (gameSetting.gameRuleFlag[0] == -1) {
			// round
			m_nGameMaxRound = gameSetting.gameDefRound;
			// point
			int defPoint = gameSetting.gameDefPoint;
			m_Player[0].setSumScore(defPoint);
			m_Player[1].setSumScore(defPoint);
			m_Player[0].setPrevScore(defPoint);
			m_Player[1].setPrevScore(defPoint);
		} else {// round
			m_nGameMaxRound = gameSetting.gameDefRound;
		}

		m_nSendResultState = SEND_RESULT_INIT;
		// Each game initialization creates and sets up a new connection object for the result
		// send.
		connectionUpdateStreakUnlock = new ConnectionUpdateStreakUnlock();
		connectionUpdateStreakUnlock.setup();

		// Hint mode is on only when this setting equals exactly 1.
		mShowHint = (gameSetting.settingNormalFlag[3] == 1);
	}

	@Override
	protected void gameHandSelect() {
		// 初回の場合
		if (mShowHint == true && m_nLocalState == 0) {
			// タイマースタート
			mPlayerHandHintTimer = PLAYER_HAND_HINT_SHOW_TIMER;
			// 表示を消す
			mPlayerHandHintShowing = false;
		}

		super.gameHandSelect();
	}

	@Override
    protected void checkSelfHandSelectWait() {
        super.checkSelfHandSelectWait();

        if (mShowHint) {
        	// 一定時間操作が無ければヒントを表示
        	if (mPlayerHandHintShowing == false && --mPlayerHandHintTimer < 0) {
        		// Marked as shown before choosing the toast, so it appears once per idle period;
        		// the toast depends on whether any hand card currently matches.
        		mPlayerHandHintShowing = true;
        		if (checkSelfHandMatchExist()) {
        			ToastManager.get().showBlink(ToastManager.ToastId.HINT_HAND_MATCH_FUDA, mHintY);
        		} else {
        			ToastManager.get().showBlink(ToastManager.ToastId.HINT_HAND_NONMATCH_FUDA, mHintY);
        		}
        	}
        }
    }
	
	@Override
	protected void updateDifficulty() {
		super.updateDifficulty();

		// switch config game setting and save format
		GameContext ctx = GameContext.get();
		GameSettings gameSetting = ctx.getGameSettings();
		GameSaveData saveData = ctx.getGameSaveData();

		// replace difficult
		saveData.setPracticeDifficulty(gameSetting.gameRuleFlag[8]);
		// Stores the chosen practice level first, then names the CPU from the difficulty the save
		// data reports afterwards.
		currentCpuName = CpuDifficulty.getDifficultyTextByRealDifficulty(saveData.getCpuDifficulty());

		// Also renames avatar slot 1, which initialize had set to the text covering all
		// difficulties.
		gameSetting.m_Avatar[1].name = currentCpuName;
	}

	@Override
	protected void loadAvatar() {
		super.loadAvatar();
		GameContext ctx = GameContext.get();
		mAvatars[0].loadPartsResource(
				ctx.getGameSettings().nickName,
				ctx.getGameSettings().playresult.getRankNum()
		);
		// The CPU's name plate always shows rank 0.
		mAvatars[1].loadPartsResource(
				currentCpuName,
				0
		);
	}

	@Override
	protected void playGameBgm() {
		GameDefine.log(TAG, "playGameBgm called. gameSEtting=" + GameContext.get().getGameSettings().gameRuleFlag[8]);
		GameDefine.log(TAG, "playGameBgm called. m_nCpuDifficulty=" + m_nCpuDifficulty);
		// For example, 20 still plays the normal track and 21 plays the hard one; negative values
		// also get the easy track.
		if (m_nCpuDifficulty <= 10) {// easy 0 to 10.
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_EASY);

		} else if (m_nCpuDifficulty <= 20) {// normal 11 to 20.
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_NORMAL);

		} else if (m_nCpuDifficulty <= 30) {// hard 21 to 30.
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_HARD);

		} else {// very hard 31 upper.
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_VERYHARD);
		}
	}

	@Override
    protected void selectPlayerHand() {
		super.selectPlayerHand();

		// 手札を選択したらヒントを消す
		ToastManager.get().dismissImmediately();
	}

	@Override
    protected void setNextStateOnGameEnd() {
        super.setNextStateOnGameEnd();

        // リザルトに入る際はこれを消す
		ToastManager.get().dismissImmediately();
	}

	@Override
    protected void touchRelease(int x, int y) {
		super.touchRelease(x, y);
		
		// With hints on, any release arms mWaitAutoSelectTap; it stays set until the next
		// automatic parent movement clears it.
		if (mShowHint && mWaitAutoSelectTap == false) {
			mWaitAutoSelectTap = true;
		}
	}

	@Override
    protected void touchPress(int x, int y) {
		super.touchPress(x, y);

		if (mShowHint) {
			// Any press restarts the idle countdown and hides a hint that is showing.
			mPlayerHandHintTimer = PLAYER_HAND_HINT_SHOW_TIMER;

			if (mPlayerHandHintShowing) {
	    		mPlayerHandHintShowing = false;
    			ToastManager.get().dismissImmediately();
	    	}
	    	
	    	// 山タップ時の補助
	    	if (
	    			(x > mYamaX - 48) && (x < mYamaX + 48) &&
					(y > mYamaY - 78) && (y < mYamaY + 78)
	    		) {
	    		// The pile hit box is 96 wide and 156 tall around the pile centre, with strict
	    		// bounds, and a press there takes priority over the hand-match hint.
	    		ToastManager.get().showBlink(ToastManager.ToastId.HINT_YAMA_FUDA, Color.BLACK, GameContext.get().viewCenterX(), mHintY);
	    	} else
	    	// 手札一致判定
	    	if (m_nNowPlayer == 0 && m_nGameState == 41 && m_nHandIndex >= 0) {
	    		// The hand-match hint needs the player's own turn, the hand-select state that
	    		// loadTurnData also restores, and a selected hand index.
	    		if (checkSelfHandMatchExist()) {
	    			ToastManager.get().showBlink(ToastManager.ToastId.HINT_PAIR_FUDA, Color.BLACK, GameContext.get().viewCenterX(), mHintY);
	    		} else {
	    			ToastManager.get().showBlink(ToastManager.ToastId.HINT_NO_PAIR_FUDA, Color.BLACK, GameContext.get().viewCenterX(), mHintY);
	    		}
	    	}
		}
	}
	
	/**
	 * Returns true at the first hand slot that is not -1 and whose card reports isMatchRect;
	 * returns false when every slot is -1 or no card matches.
	 */
	private boolean checkSelfHandMatchExist() {
		int[] hands = m_Player[0].getHandFuda();
		boolean matchFudaExist = false;
		for (int i = 0; i < hands.length; i++) {
			if (hands[i] != -1) {
				if (m_Fuda[hands[i]].isMatchRect()) {
					matchFudaExist = true;
					break;
				}
			}
		}
		return matchFudaExist;
	}

	@Override
	protected void gameRoundEndSelectFade(float moveTime) {
		super.gameRoundEndSelectFade(moveTime);

		// The koikoi-or-shobu hint is shown only when the decision is the player's;
		// onRoundEndSelectFinish dismisses it under the same condition.
		if (mShowHint && m_nNowPlayer == 0) {
			GameContext ctx = GameContext.get();
    		ToastManager.get().showBlink(ToastManager.ToastId.HINT_KOIKOI_SHOBU, Color.WHITE, ctx.viewCenterX(), ctx.viewCenterY() - 25);
		}
	}

	@Override
	protected void onRoundEndSelectFinish() {
		super.onRoundEndSelectFinish();

		if (mShowHint && m_nNowPlayer == 0) {
	    	ToastManager.get().dismissImmediately();
		}
	}

	@Override
    protected void touchMove(int x, int y) {
		// 操作中はヒント表示タイマーをリセット
		mPlayerHandHintTimer = PLAYER_HAND_HINT_SHOW_TIMER;
		super.touchMove(x, y);
	}
	
	/**
	 * 親決めの時、自動でエフェクトだけ出して、タッチでメッセージ消すようにする
	 */
	@Override
	protected void onAutoOyaSelectMoveEnd() {
		super.onAutoOyaSelectMoveEnd();
		if (mShowHint) {
			// Cleared so that only a release after this hint appears can end parent selection.
			mWaitAutoSelectTap = false;
			ToastManager.get().showBlink(ToastManager.ToastId.HINT_OYA_SELECT, GameContext.get().viewCenterY());
		}
	}

	@Override
	protected void onAutoOyaSelectEnd() {
		super.onAutoOyaSelectEnd();
		// 親の場合も親じゃない場合も排除
		ToastManager.get().dismissImmediately();
	}

	/**
	 * 親決め終了判定。ヒント表示時はタップされるまで待つ
	 */
	@Override
	protected boolean checkAutoOyaSelectEnd() {
		// Without hints, parent selection ends as soon as it is checked.
		if (mShowHint == false) {
			return true;
		} else {
			return mWaitAutoSelectTap;
		}
	}

	@Override
	protected void setResult() {
		super.setResult();
		
		if (m_nResult == 0) {
			StreakUnlockData streak = GameContext.get().getGameSaveData().getStreakUnlockData();
			// Only wins count, and only before the unlock and when the match has at least
			// mMinPlayMonth rounds; e.g. a minimum of 6 skips a 3-round match. Losses and draws
			// leave the state at INIT, so the send still runs.
			boolean isCorrectPreCondition =
					streak.mUnlocked == false &&
					m_nGameMaxRound >= streak.mMinPlayMonth;
			if (isCorrectPreCondition) {
				// The practice difficulty is converted to an index into the per-level win
				// counters.
				int level = CpuDifficulty.convertPracticeDifficulty(m_nCpuDifficulty);
				streak.mDifficultyWinNum[level]++;
				// Once checkUnlockClear passes, mUnlocked is set, so later wins no longer count.
				if (streak.checkUnlockClear()) {
					streak.mUnlocked = true;
				}
			} else {
				m_nSendResultState = SEND_RESULT_FINISH; // 送信しない
			}
		}
	}

	@Override
	protected void sendResult(float moveTime) {
		super.sendResult(moveTime);
		
		// Each call advances at most one step, and FINISH does nothing here.
		switch (m_nSendResultState) {
			case SEND_RESULT_INIT:
				connectionUpdateStreakUnlock.sendConnection();
				m_nSendResultState = SEND_RESULT_CONNECT;
				break;
			case SEND_RESULT_CONNECT:
				// 連勝判定とコネクションが完了したら次へ
				if (connectionUpdateStreakUnlock.isFinished()) {
					m_nSendResultState = SEND_RESULT_FINISH;
				}
				break;
		}
	}

	@Override
	protected void checkResultConnection() {
		// 送信完了まで待つ
		if (m_nSendResultState == SEND_RESULT_FINISH) {
			// Unlike the base, the local state advances only after the send is finished or was
			// skipped.
			m_nLocalState = 10;
		}
	}

	@Override
	protected void saveTurnDataToFile(TurnData turnData) {
		TurnDataHelper.saveTurnData(turnData, "cpuPracticeTurnData");
		ConnectContinueManager.get().needSendContinueData();
	}

	@Override
	protected TurnData loadTurnDataFromFile() {
		TurnData turnData = null;
		// A load is tried only when the key exists; if it yields null, the stored data is cleared
		// and null is returned, so the resume does not happen.
		if (PlatformFactory.get().checkExistOnKey("cpuPracticeTurnData")) {
			turnData = TurnDataHelper.loadTurnData("cpuPracticeTurnData");
			if (turnData == null) {
				// ターンデータがエラーの場合はクリア
				clearTurnData();
			}
		}
		return turnData;
	}

	@Override
	protected void clearTurnData() {
		PlatformFactory.get().deleteFromFile("cpuPracticeTurnData");
		ConnectContinueManager.get().needSendContinueData();
	}

	@Override
	protected void saveNextUserHand(int nextHand) {
		PlatformFactory.get().saveToFile("cpuPracticeNextHandData", nextHand);
		ConnectContinueManager.get().needSendContinueData();
	}

	@Override
	protected int loadNextUserHand() {
		// Returns -1 when nothing is stored, which loadTurnData treats as no pending hand choice.
		return PlatformFactory.get().readFromFile("cpuPracticeNextHandData", -1);
	}

	@Override
	protected void clearNextUserHand() {
		PlatformFactory.get().deleteFromFile("cpuPracticeNextHandData");
		ConnectContinueManager.get().needSendContinueData();
	}

}
