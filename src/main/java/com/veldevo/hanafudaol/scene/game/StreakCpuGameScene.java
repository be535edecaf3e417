/*
 * Runs a CPU match in win-streak mode. The constructor resets the in-memory streak and then
 * restores a saved streak count from the platform store. The background, the BGM and the
 * opponent's numbered name come from the CPU difficulty and the streak count. After each game,
 * setResult updates the streak record counters, saves or deletes the stored streak count and
 * starts a continue-data save. Each call to sendResult then advances a small state machine, and
 * checkResultConnection sets the local state only once that machine ends. Turn data and the
 * next-hand index are kept under streak-only keys, and every write or delete of them flags
 * continue data for sending.
 */
package com.veldevo.hanafudaol.scene.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.connection.ConnectGameStreak;
import com.veldevo.hanafudaol.connection.senddata.SendCpuContinueData;
import com.veldevo.hanafudaol.data.ContinueData;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.StreakRecordData;
import com.veldevo.hanafudaol.data.TurnData;
import com.veldevo.hanafudaol.data.TurnDataHelper;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;

public class StreakCpuGameScene extends CpuGameScene {

	private static final String TAG = StreakCpuGameScene.class.getSimpleName();
	
	/**
	 * Steps of the sendResult state machine, held in m_nSendResultState and reset to
	 * SEND_RESULT_INIT in initializeGameVariables for each game.
	 */
	private static final int SEND_RESULT_INIT = 0;
	private static final int SEND_RESULT_CONNECT = 1;
	private static final int SEND_RESULT_FINISH = 2;
	private static final int SEND_CHECK_INCENTIVE_CONNECT = 3;
	private static final int SEND_CHECK_INCENTIVE_FINISH = 4;
	
	
	private ConnectGameStreak connectGameStreak;
	private int m_nSendResultState;
	private BitmapFont oyaSelectStreakFont;
	
	public StreakCpuGameScene() {
		// 前回の連勝中途データをクリア
		GameSaveData saveData = GameContext.get().getGameSaveData();
		saveData.clearCurrentStreak();
		
		// 保存ファイルから連勝数の取得
		int currentSavedStreakNum = PlatformFactory.get().readFromFile("cpuStreakCurrentNum", 0);
		// Only a positive saved count replaces the cleared streak, so 0 or a negative value keeps
		// a fresh start.
		if (currentSavedStreakNum > 0) {
			saveData.setCurrentGameStreak(currentSavedStreakNum);
		}
	}

	@Override
	public void initialize() {
		// Set before super.initialize(); initializeAvatar later replaces it with the numbered
		// form.
		currentCpuName = "人目";
		super.initialize();
	}

	@Override
	public void dispose() {
		super.dispose();
		
		// Releases the font made in loadTexture after the base scene has released its own
		// resources.
		oyaSelectStreakFont.dispose();
	}

	@Override
	protected TextureRegion getBgRegion() {
        ResourceManager resMgr = ResourceManager.get();
		// 連勝の時は背景が違う
		TextureRegion ret = null;
		// Difficulty bands are up to 10, 11 to 20, 21 to 30 and above 30. For example, difficulty
		// 15 picks bg02 and 31 picks bg04. playGameBgm uses the same bands.
		if (m_nCpuDifficulty <= 10) {
			ret = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg05");
		} else if (m_nCpuDifficulty <= 20) {
			ret = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg02");
		} else if (m_nCpuDifficulty <= 30) {
			ret = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg03");
		} else {
			ret = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg04");
		}
		return ret;
	}

	@Override
	protected void loadTexture() {
		super.loadTexture();

		// The glyph string holds exactly the digits and the suffix that currentCpuName is built
		// from.
		oyaSelectStreakFont = FontUtil.generateBitmapFont(56, "1234567890人目");
	}

	@Override
	protected void initializeGameVariables() {
		super.initializeGameVariables();
		
		m_nGameMaxRound = 3;
		m_nSendResultState = SEND_RESULT_INIT;
		// A new connection object is made for each game, so no finished state carries over from
		// the previous game's send.
		connectGameStreak = new ConnectGameStreak();
		
		// ここを上書きする
		imgBgTexture = getBgRegion();
	}

	@Override
	protected void initializeAvatar() {
		super.initializeAvatar();
		
		GameContext app = GameContext.get();
		
		// Avatar[0]の生成
		mAvatars[0].loadPartsResource(
				app.getGameSettings().nickName,
				app.getGameSettings().playresult.getRankNum());
		
		// Avatar[1]の生成
		currentCpuName = (app.getGameSaveData().currentGameStreak + 1) + "人目";
		// The opponent is named by the next streak position, e.g. a current streak of 4 gives
		// "5人目".
		mAvatars[1].loadPartsResource(currentCpuName, 0);
		// Copies the name into the settings avatar as well, so other code reading the settings
		// sees the same opponent name.
		app.getGameSettings().m_Avatar[1].name = currentCpuName;
	}
	
	/**
	 * Picks the BGM with the same difficulty bands as getBgRegion, e.g. 25 plays BGM_GAME_HARD.
	 */
	@Override
	protected void playGameBgm() {
		// 連勝の時は bgm が違う
		if (m_nCpuDifficulty <= 10) {
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_EASY);
		} else if (m_nCpuDifficulty <= 20) {
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_NORMAL);
		} else if (m_nCpuDifficulty <= 30) {
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_HARD);
		} else {
			SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_VERYHARD);
		}
	}

	@Override
	protected void updateDifficulty() {
		super.updateDifficulty();
		
		// Runs after the base difficulty update, so the save data's streak difficulty is applied
		// on top of it.
		GameContext.get().getGameSaveData().setStreakDifficulty();
	}
	

	@Override
	protected void drawOyaSelect() {
		super.drawOyaSelect();

		// 親決め中の状態
		if (m_nGameState == 22 
		 || m_nGameState == 23 
		 || m_nGameState == 24 
		 || m_nGameState == 26) {
			// 何人目かの数字を表示
			GameContext app = GameContext.get();
			
			// Drawn after the base oya-select drawing, so the opponent's number appears over it at
			// the view centre in the listed states.
			SmartDrawer.drawString(oyaSelectStreakFont, currentCpuName, ImageAnchor.CENTER, app.viewCenterX(), app.viewCenterY());
		}
	}

	@Override
	protected void addPlayResultCount(int player, int playresultType, int flg) {
		// player == 0 のみカウント
		
		if (player == 0) {
			GameContext app = GameContext.get();
			// Streak records are added only when the common update flag for this type is 0; the
			// base count below still runs either way.
			if (app.getCommonData().getPlayResultUpdateFlg(playresultType) == 0) {
				StreakRecordData recordData = app.getGameSaveData().getStreakRecordData();
				switch (playresultType) {
				case 2:	
					// Koikoi calls go to a temporary counter that setResult merges only when the
					// player wins.
					recordData.addTmpKoikoiNum();
					break;
				case 3:
					recordData.addRecordValue(StreakRecordData.AddRecordType.GOKO);
					break;
				case 4:
					recordData.addRecordValue(StreakRecordData.AddRecordType.SHIKO);
					break;
				case 5:
					recordData.addRecordValue(StreakRecordData.AddRecordType.AMESHIKO);
					break;
				case 6:
					recordData.addRecordValue(StreakRecordData.AddRecordType.SANKO);
					break;
				case 7:
					recordData.addRecordValue(StreakRecordData.AddRecordType.INOSHIKACHO);
					break;
				case 8:
					recordData.addRecordValue(StreakRecordData.AddRecordType.AKATAN);
					break;
				case 9:
					recordData.addRecordValue(StreakRecordData.AddRecordType.AOTAN);
					break;
				case 10:
					recordData.addRecordValue(StreakRecordData.AddRecordType.HANAMI);
					break;
				case 11:
					recordData.addRecordValue(StreakRecordData.AddRecordType.TSUKIMI);
					break;
				case 12:
					recordData.addRecordValue(StreakRecordData.AddRecordType.TANE);
					break;
				case 13:
					recordData.addRecordValue(StreakRecordData.AddRecordType.TAN);
					break;
				case 14:
					recordData.addRecordValue(StreakRecordData.AddRecordType.KASU);
					break;
					
				case 15:
					recordData.addRecordValue(StreakRecordData.AddRecordType.TESHI);
					break;
				
				case 16:
					recordData.addRecordValue(StreakRecordData.AddRecordType.KUTTSUKI);
					break;
					
				default:
					// ストリーク管理対象でない役であれば何もしない
					break;
				}
			}

			// Only reached for player 0, so results of the CPU player are not counted here or in
			// the base class.
			super.addPlayResultCount(player, playresultType, flg);
		}
	}

	/**
	 * Another game follows only when m_nResult is 0 (player win); a loss or draw ends the streak
	 * run.
	 */
	@Override
	protected boolean existNextGame() {
		// ユーザーが勝っている時だけ次があるよ
		return (m_nResult == 0);
	}


	@Override
	protected void setResult() {
		super.setResult();

		GameContext app = GameContext.get();
		GameSaveData saveData = app.getGameSaveData();
		StreakRecordData streakRecordData = saveData.getStreakRecordData();
		

		streakRecordData.addRecordValue(StreakRecordData.AddRecordType.PLAY);
		
		// After this switch the temporary koikoi count is cleared whatever the result, so koikoi
		// calls from a lost or drawn game are discarded.
		switch (m_nResult) {
		case 0:
			// 勝利
			// 連勝の勝利カウントを保存
			
			streakRecordData.addRecordValue(StreakRecordData.AddRecordType.WIN);
			// The streak is advanced before the count is saved below, so the saved value already
			// includes this win.
			saveData.updateCurrentStreak();
			
			// 勝利時のみ、蓄えていたこいこい回数を反映
			streakRecordData.mergeTmpKoikoiNum();
			break;
		case 1:
			// 敗北
			streakRecordData.addRecordValue(StreakRecordData.AddRecordType.LOSE);
			break;
		case 2:
			// 引き分け
			streakRecordData.addRecordValue(StreakRecordData.AddRecordType.DRAW);
			break;
		}
		// 毎度クリア、consume
		streakRecordData.clearTmpKoikoiNum();
		
		
		
		// current_streak is filled only on a win; otherwise the object is sent with its default
		// fields.
		ContinueData continueData = new ContinueData();

		// ユーザーの勝利時、次のゲームへ進む前にそれまでの連勝数の保存を行う
		if (m_nResult == 0) {
			// Persisted so that the constructor of the next streak scene resumes from this count.
			PlatformFactory.get().saveToFile("cpuStreakCurrentNum", saveData.getCurrentGameStreak());
			
			continueData.current_streak = saveData.getCurrentGameStreak();
		} else {
			// 連勝中途保存を削除
			PlatformFactory.get().deleteFromFile("cpuStreakCurrentNum");
		}
		// The continue save starts on every result, so the server side sees both a new streak
		// count and a broken streak.
		ConnectContinueManager.get().startSaveContinueConnection(SendCpuContinueData.SendType.SEND_STREAK_CURRENT_NUM, continueData);		
	}
	
	/**
	 * Each call advances at most one step: INIT sends the streak update and starts the incentive
	 * check together, CONNECT waits for the send, and CHECK_INCENTIVE_CONNECT polls the incentive
	 * check until it reports done.
	 */
	@Override
	protected void sendResult(float deltaTime) {
		super.sendResult(deltaTime);
		
		switch (m_nSendResultState) {
		case SEND_RESULT_INIT:
			// ストリークゲームの連勝データを送信
			connectGameStreak.setup(ConnectGameStreak.StreakConnection.CONNECTION_UPDATE);
			connectGameStreak.sendConnection();
			
			// インセンティブのチェック
			IncentiveHelper.get().startIncentiveCheck();
			
			m_nSendResultState = SEND_RESULT_CONNECT;
			break;
		case SEND_RESULT_CONNECT:
			// 結果送信の完了を待つ
			if (connectGameStreak.isFinished()) {
				// The incentive check started in INIT may already be running, so polling it only
				// begins after the streak send finishes.
				m_nSendResultState = SEND_CHECK_INCENTIVE_CONNECT;
			}
			break;
		case SEND_CHECK_INCENTIVE_CONNECT:
			// インセンティブチェックの完了を待つ
			if (IncentiveHelper.get().updateState(deltaTime)) {
				m_nSendResultState = SEND_CHECK_INCENTIVE_FINISH;
			}
			break;
		// End states: nothing is left to send or wait for.
		case SEND_RESULT_FINISH:
		case SEND_CHECK_INCENTIVE_FINISH:
			break;
		}
	}
	
	@Override
	protected void checkResultConnection() {
		// ローカルの通信状態で判断する.
		if (m_nSendResultState == SEND_CHECK_INCENTIVE_FINISH) {
			// Until the machine reaches SEND_CHECK_INCENTIVE_FINISH the local state is left
			// unchanged, so the scene waits on both connections.
			m_nLocalState = 10;
		}
	}
	
	@Override
	protected void saveTurnDataToFile(TurnData saveData) {
		// Uses the same key that loadTurnDataFromFile and clearTurnData use.
		TurnDataHelper.saveTurnData(saveData, "cpuStreakTurnData");
		ConnectContinueManager.get().needSendContinueData();
	}
	
	@Override
	protected TurnData loadTurnDataFromFile() {
		TurnData ret = null;
		
		final String turnDataKey = "cpuStreakTurnData";
		// With no stored entry the method returns null and nothing is deleted.
		if (PlatformFactory.get().checkExistOnKey(turnDataKey) == false) {
			// 保存ファイルが存在しない
		} else {
			ret = TurnDataHelper.loadTurnData(turnDataKey);
			
			// A present but unreadable entry is deleted, so the next load finds no entry instead
			// of failing again.
			if (ret == null) {
				// 保存のロードに失敗
				// ファイルの保存データをクリア
				clearTurnData();
			}
		}
		
		return ret;
	}
	
	@Override
	protected void clearTurnData() {
		PlatformFactory.get().deleteFromFile("cpuStreakTurnData");
		ConnectContinueManager.get().needSendContinueData();
	}
	
	
	@Override
	protected void saveNextUserHand(int index) {
		PlatformFactory.get().saveToFile("cpuStreakNextHandData", index);
		ConnectContinueManager.get().needSendContinueData();
	}
	
	@Override
	protected int loadNextUserHand() {
		// Returns -1 when no next-hand index has been saved.
		return PlatformFactory.get().readFromFile("cpuStreakNextHandData", -1);
	}
	
	@Override
	protected void clearNextUserHand() {
		PlatformFactory.get().deleteFromFile("cpuStreakNextHandData");
		ConnectContinueManager.get().needSendContinueData();
	}

}
