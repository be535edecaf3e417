/*
 * Drives the play-result screen as a frame-by-frame state machine. update counts a 15-frame fade
 * out, then polls ConnectPlayResult each frame. On success it copies the PlayResultData counts
 * into a 19-slot array, configures RankingView, fades back in and waits in the select state.
 * setClose cancels any pending request and starts the exit fade. update returns true once that
 * fade has counted down to zero. draw always renders the background, and renders the ranking
 * record and title image only in the middle states.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.connection.ConnectPlayResult;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.PlayResultData;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.ranking.RankingView;
import com.veldevo.hanafudaol.ui.UIManager;

public class PlayResultView {

	private static final String TAG = "PlayResultView";
	
	/**
	 * draw compares these values numerically, so their order matters: it shows the ranking only in
	 * states 22 through 100.
	 */
	private static final int PLAYRESULT_INIT = 0;
	private static final int PLAYRESULT_FADEOUT = 10;
	private static final int PLAYRESULT_CONNECT = 20;
	private static final int PLAYRESULT_CONN_AVA_DL_INIT = 21;
	private static final int PLAYRESULT_CONN_AVA_DL = 22;
	private static final int PLAYRESULT_CONN_END_WAIT = 23;
	private static final int PLAYRESULT_FADEIN = 30;
	private static final int PLAYRESULT_SELECT = 40;
	private static final int PLAYRESULT_ERROR = 90;
	private static final int PLAYRESULT_CONN_ERR_WAIT = 91;
	private static final int PLAYRESULT_EXIT_OUT = 100;
	private static final int PLAYRESULT_EXIT_IN = 110;

	private static final int PLAYRESULT_CLOSE_X = 200;
	private static final int PLAYRESULT_CLOSE_Y = -370;

	private TextureRegion imgBgTexture;
	private Array<TextureAtlas.AtlasRegion> imgShougous;

	/**
	 * Filled on success in a fixed slot order; slots 11 to 15 hold hanami, tukimi, akatan, aotan
	 * and inoShikaCho, which is not the order of the assignments.
	 */
	private int m_nPlayresultArchive[] = new int[19]; //対戦結果の各要素

	private int m_nLocalState;
	private int m_nFadeCount;

	/**
	 * Zero while the request is pending, and 1 once a success, failure or timeout reply arrives;
	 * CONN_ERR_WAIT waits on it.
	 */
	private int m_nConnectFinish;

	public PlayResultView() {
		initialize();
	}

	private void initialize() {
		for (int i = 0; i < 19; i++) {
			m_nPlayresultArchive[i] = 0;
		}

		ResourceManager resMgr = ResourceManager.get();
		imgBgTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg01");

		// Title images, picked in draw by 15 minus the rank number.
		imgShougous = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "rank");
	}

	public void setup() {
		// Only resets the state; the INIT step clears the fade counter on the next update.
		m_nLocalState = PLAYRESULT_INIT;
	}

	public boolean update(float deltaTime) {

		GameContext context = GameContext.get();
		MainScreen app = context.getScreen();

		switch (m_nLocalState) {
		case PLAYRESULT_INIT:

			m_nFadeCount = 0;
			m_nLocalState = PLAYRESULT_FADEOUT;
			break;

		case PLAYRESULT_FADEOUT:

			// After 15 frames the connection is initialised and the connecting indicator is shown;
			// the state change makes this happen once.
			if (++m_nFadeCount >= 15) {
				m_nFadeCount = 15;

				ConnectPlayResult.get().init();
				
				UIManager.get().showConnecting();
				m_nConnectFinish = 0;
				m_nLocalState = PLAYRESULT_CONNECT;
			}

			break;
		case PLAYRESULT_CONNECT:

			// Polled once per frame; results 1, -1, 2 and 4 are handled, and any other value
			// reaches break and is polled again next frame.
			switch (ConnectPlayResult.get().sendPlayResult()) {
			case 1://HTTP_OK: 

					GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_OK");
					
					// Copies the result counts the server accepted into the archive array.
					PlayResultData resultData = context.getGameSettings().playresult;
					m_nPlayresultArchive[0] = resultData.getOnlineFight();
					m_nPlayresultArchive[1] = resultData.getWinNum();
					m_nPlayresultArchive[2] = resultData.getLoseNum();
					m_nPlayresultArchive[3] = resultData.getDrawNum();
					m_nPlayresultArchive[4] = resultData.getMaxPoint();
					m_nPlayresultArchive[5] = resultData.getKoikoi();
					m_nPlayresultArchive[6] = resultData.getShobu();
					m_nPlayresultArchive[7] = resultData.getGoKo();
					m_nPlayresultArchive[8] = resultData.getShiko();
					m_nPlayresultArchive[9] = resultData.getAmeShiko();
					m_nPlayresultArchive[10]= resultData.getSanko();
					m_nPlayresultArchive[15]= resultData.getInoShikaCho();
					m_nPlayresultArchive[13]= resultData.getAkatan();
					m_nPlayresultArchive[14]= resultData.getAotan();
					m_nPlayresultArchive[11]= resultData.getHanami();
					m_nPlayresultArchive[12]= resultData.getTukimi();
					m_nPlayresultArchive[16] = resultData.getTane();
					m_nPlayresultArchive[17] = resultData.getTan();
					m_nPlayresultArchive[18] = resultData.getKasu();

					GameSettings gameSettings =context.getGameSettings();
					VolatilePlayerData volatilePlayerData = context.getVolatilePlayerData();
					
					RankingView rankingView = RankingView.get();
					
					int rankNum = resultData.getRankNum();
					int score = resultData.getScore();
					int rank = resultData.getRank();
					int rankTotal = resultData.getRankTotal();
					
					rankingView.resetResultState();
					// The same score and the same rank are passed as both pairs of arguments.
					rankingView.setResultParam(score, score, rank, rank, rankTotal);

					rankingView.setShogoParam(rankNum, rankNum);
					
					rankingView.createRankingUser(gameSettings.nickName, volatilePlayerData.getRankingUpperData(), volatilePlayerData.getRankingDownerData());
					rankingView.moveDefaultPos();
					
					// GPの設定
					rankingView.setGP(gameSettings.getGp());
					
					// 所有枠を出す
					PlatformFactory.get().setShowCoinOwnedView(true);

					UIManager.get().hideConnecting();
					m_nLocalState = PLAYRESULT_FADEIN;
					m_nConnectFinish = 1;
					
					GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_SUCCESS");

					// Returns false at once, so the fade-in starts on the next update with the
					// counter still at 15.
					return false;

			case -1://HTTP_CANCEL:
					GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_CANCEL");
					UIManager.get().hideConnecting();
					
					// A cancel goes straight to EXIT_IN, counting the fade down from its current
					// value.
					m_nLocalState = PLAYRESULT_EXIT_IN;
					return false;
			
			case 2://HTTP_FAILED:
			case 4://HTTP_TIMEOUT:
				
				GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_FAILED OR TIMEOUT");
				
				m_nConnectFinish = 1;
				
				// Failure and timeout show the error dialog and go directly to EXIT_IN rather than
				// through the ERROR state.
				m_nLocalState = PLAYRESULT_EXIT_IN;
				UIManager.get().showConnectionError();
				return false;
			}
			break;

		case PLAYRESULT_FADEIN:
			// Counts from 15 down to 0 and then waits in SELECT until setClose is called.
			if (--m_nFadeCount <= 0) {
				m_nFadeCount = 0;
				m_nLocalState = PLAYRESULT_SELECT;
			}
			break;

		case PLAYRESULT_SELECT:
			break;

		case PLAYRESULT_ERROR:
			// Stays here while a dialog button index is set and the dialog was not cancelled;
			// otherwise moves on.
			if (app.getDialogFactory().getStdButtonIndex() != -1 && !app.getDialogFactory().IsCanceled()) {
				break;
			}

			m_nLocalState = PLAYRESULT_CONN_ERR_WAIT;
			break;

		case PLAYRESULT_CONN_ERR_WAIT:
			if (m_nConnectFinish < 1) {
				break;
			}

			m_nLocalState = PLAYRESULT_EXIT_IN;

			break;

		case PLAYRESULT_EXIT_OUT:

			// Counts up from the current fade value to 15, hides the coin view, then EXIT_IN
			// counts back down; from SELECT this takes 15 frames each way.
			if (++m_nFadeCount >= 15) {
				m_nFadeCount = 15;
				m_nLocalState = PLAYRESULT_EXIT_IN;
				PlatformFactory.get().setShowCoinOwnedView(false);
			}

			break;
		case PLAYRESULT_EXIT_IN:

			// true tells the caller that the exit fade has finished.
			if (--m_nFadeCount <= 0) {
				m_nFadeCount = 0;
				return true;
			}
			break;
		}

		return false;
	}

	public void draw() {

		GameContext context = GameContext.get();
		// 背景の描画
		SmartDrawer.drawFlippedQuarterBg(imgBgTexture);

		// Only the background is drawn in INIT, FADEOUT, CONNECT, CONN_AVA_DL_INIT and EXIT_IN.
		if (m_nLocalState < PLAYRESULT_CONN_AVA_DL || m_nLocalState > PLAYRESULT_EXIT_OUT) {
			return;
		}

		RankingView.get().drawRecordRank();
		
		// 称号の表示
		int rankNum = context.getGameSettings().playresult.getRankNum();
		// The index is reversed, so rank number 0 selects region 15 and rank number 15 selects
		// region 0.
		SmartDrawer.draw(imgShougous.get(15-rankNum), ImageAnchor.CENTER, context.viewCenterX() + 127, context.viewCenterY()-258);
	}

	public void setClose() {
		// A request is cancelled only while in CONNECT; every call then switches to EXIT_OUT.
		if (m_nLocalState == PLAYRESULT_CONNECT) {
			ConnectPlayResult.get().cancelConnect();
			UIManager.get().hideConnecting();
		}

		m_nLocalState = PLAYRESULT_EXIT_OUT;
	}

}
