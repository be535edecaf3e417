/*
 * Sends the player's accumulated match statistics to the server once and copies the server's reply
 * back into the saved settings. A caller polls sendPlayResult. The first call from the initial
 * state settles any pending win or loss with checkResultFlagBeforeSend, fills a SendPlayResultData
 * from settings.playresult and posts it; later calls only return the connection state. The
 * response listener hands the parsed JSON to applyResultData, which overwrites the statistics,
 * updates gp, clears the result flags and saves. The single shared instance keeps its state until
 * init() is called, so a second send needs init() first.
 */
package com.veldevo.hanafudaol.connection;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.senddata.BaseSendData;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.PlayResultData;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;

public class ConnectPlayResult {
	/**
	 * Single shared instance handed out by get(); its state carries over between uses, so posting
	 * again depends on calling init().
	 */
	private static ConnectPlayResult instance = new ConnectPlayResult();
	
	// 0:未接続 10:接続中 100:終了
	private static final int STATE_INIT = 0;
	private static final int STATE_CONNECT = 10;
	private static final int STATE_END = 100;
	
	/**
	 * Progress of the send: STATE_INIT until sendPlayResult starts it, STATE_CONNECT while
	 * waiting, and STATE_END once the listener or applyResultData has finished, whether it
	 * succeeded or not.
	 */
	private int m_nState;
	/**
	 * Result reported by sendPlayResult: 0 while nothing is decided, 1 after applyResultData
	 * completes, and 2 after a network failure or an unreadable reply.
	 */
	private int m_nConnectState;
	/**
	 * Written only in the network-failure path; it stays empty on success and on parse errors.
	 */
	private String m_strMessage;
	private boolean m_bCancelFlag;
	
	private ConnectPlayResult()
	{
		init();
	}
	
	/**
	 * Resets the object so the next sendPlayResult call posts again; a listener from an earlier
	 * request still holds this instance and can change the state when it answers.
	 */
	public void init()
	{
		m_nState = STATE_INIT;
		m_nConnectState = 0;
		m_strMessage = "";
		m_bCancelFlag = false;
	}
	
	public static ConnectPlayResult get()
	{
		return instance;
	}
	
	public void cancelConnect()
	{
		// Has an effect only before STATE_END; once the send has finished, the call changes
		// nothing.
		if ( m_nState <= STATE_CONNECT )
		{
			m_bCancelFlag = true;
		}
	}
	
	public String getMessage()
	{
		return m_strMessage;
	}
	
	public int getState()
	{
		return m_nState;
	}
	
	public int getConnectState()
	{
		return m_nConnectState;
	}
	
	/**
	 * Settles a result left from a match before it is sent, using resultState as the phase. A
	 * value of 1 counts a loss and sets resultFlag to 5; a value of 2 counts a win only when
	 * resultFlag is 4, then sets it to 0. Either branch resets resultState to 0 and saves, so a
	 * second call does nothing, and any other resultState is left alone. Example: with resultState
	 * 2, resultFlag 4 and a win count of 7, the count becomes 8 and the request carries flag 0.
	 */
	public void checkResultFlagBeforeSend() {

		final GameContext context = GameContext.get();
		final GameSettings settings = context.getGameSettings();

		if (settings.resultState == 1) { // 対戦開始時

			//playresultに管理
			settings.playresult.addLoseNum(1);
			settings.resultFlag = 5;
			settings.resultState = 0;
			context.saveData();
		} else if (settings.resultState == 2) { // 対戦終了時

			if (settings.resultFlag == 4) {
				//対戦成功を管理

				settings.playresult.addWinNum(1);
				settings.resultFlag = 0;
			}
			settings.resultState = 0;
			context.saveData();

		}

	}
	
	/**
	 * Request body for the play-result call; startConnection fills each public field from settings
	 * before createSendData builds the string that is posted.
	 */
	class SendPlayResultData extends BaseSendData {

		/**
		 * Holds settings.resultFlag as it is after checkResultFlagBeforeSend: 0 after a recorded
		 * win, 5 after a recorded loss, and otherwise whatever value was stored.
		 */
		public int flag;
		
		public int online_fight; // オンライン対戦回数
		public int win_num;      // 勝利回数
		public int lose_num;     // 敗北回数
		public int draw_num;     // 引き分け回数
		public int max_point;    // 一番多い獲得役の点数
		
		public int koikoi;     // こいこい
		public int shobu;      // 勝負
		public int goko;       // 五光
		
		public int shiko;			// 四光
		public int ameshiko;		// 雨四光
		public int sanko;			// 三光
		public int inoshikacho;		// 猪鹿蝶
		
		public int akatan;         // 赤短
		public int aotan;          // 青短
		public int hanami;         // 花見で一杯
		public int tukimi;         // 月見で一杯

		public int tane;           // たね
		public int tan;            // 短札
		public int kasu;           // かす
		
		public String tran_id;     // トランザクションID
		
		public SendPlayResultData()
		{
			super();
			GameContext.get();
		}
	}
	
	/**
	 * Runs once per send. It settles pending results first so the posted counters include them,
	 * then fills the request from settings.playresult and posts it through the platform layer,
	 * with a listener that finishes the state machine.
	 */
	private void startConnection() {
		final GameContext context = GameContext.get();
		final GameSettings settings = context.getGameSettings();
		//-----------------------------------------------------------------------------------------
		// Send処理を行う
		//-----------------------------------------------------------------------------------------
		checkResultFlagBeforeSend();
				
		String strSendData = "";
		SendPlayResultData sendData = new SendPlayResultData();
		try
		{
			sendData.flag  	        = settings.resultFlag;
			sendData.online_fight   = settings.playresult.getOnlineFight();
			sendData.win_num        = settings.playresult.getWinNum();
			sendData.lose_num       = settings.playresult.getLoseNum();
			sendData.draw_num       = settings.playresult.getDrawNum();
			sendData.max_point      = settings.playresult.getMaxPoint();
			sendData.koikoi         = settings.playresult.getKoikoi();
			sendData.shobu          = settings.playresult.getShobu();
			sendData.goko           = settings.playresult.getGoKo();
			sendData.shiko          = settings.playresult.getShiko();
			sendData.ameshiko       = settings.playresult.getAmeShiko();
			sendData.sanko          = settings.playresult.getSanko();
			sendData.inoshikacho    = settings.playresult.getInoShikaCho();
			sendData.akatan         = settings.playresult.getAkatan();
			sendData.aotan          = settings.playresult.getAotan();
			sendData.hanami         = settings.playresult.getHanami();
			sendData.tukimi         = settings.playresult.getTukimi();
			sendData.tane           = settings.playresult.getTane();
			sendData.tan            = settings.playresult.getTan();
			sendData.kasu           = settings.playresult.getKasu();
			sendData.tran_id = settings.gpTransId;			
			strSendData = sendData.createSendData();
		}
		catch (Exception e)
		{
			// If building the body fails, this only logs, and the request below is still posted
			// with the empty string set above.
			GameDefine.log("ConnectPlayResult", "SendData Create Error = " + e);
		}

		PlatformFactory.get().sendConnection(UrlManager.Url.URL_SEND_PLAYRESULT.getUrl(), strSendData,
			new ConnectionResponseListener()
		{
			@Override
			public void onComplete(byte[] downloadData) {
				JsonReader jsReader = new JsonReader();
				try
				{
					// A null downloadData or malformed JSON throws here and is handled as a failed
					// analysis; applyResultData catches its own errors and sets the states itself.
					JsonValue jsonResult = jsReader.parse(new String(downloadData));
					applyResultData(jsonResult, "");
				}
				catch (Exception e)
				{
					GameDefine.log("ConnectPlayResult", "Connect Analysis error");
					m_nConnectState = 2;
					m_nState = STATE_END;
				}
				// Runs after both a successful and a failed parse, but not when the request itself
				// fails.
				PlatformFactory.get().createAvatarWebView();
			}

			@Override
			public void onFailed(int responseCode, String responseMessage) {
				GameDefine.log("ConnectPlayResult", "Connect Failed");
				// The only place a message for the user is stored; responseCode and
				// responseMessage are not kept.
				m_strMessage = "通信エラー.";
				m_nConnectState = 2;
				m_nState = STATE_END;
			}
		});
	}

	/**
	 * Copies the server's statistics into settings.playresult, reading each key as strPrefix plus
	 * the field name; startConnection passes an empty prefix. Every listed key must be present. A
	 * missing one makes getInt throw, which leaves the fields already set changed but skips the gp
	 * update, the flag reset and the save, and returns false with connect state 2. The method
	 * returns true with state 1 only after every step completes.
	 */
	public boolean applyResultData(JsonValue jsonResult, String strPrefix) {
		final GameContext context = GameContext.get();

		try
		{
			GameSettings settings = context.getGameSettings();

			VolatilePlayerData volatilePlayerData = context.getVolatilePlayerData();
			PlayResultData playResultData = settings.playresult;
			int nTmp;
			
			// 結果を取得
			String key = null;

            key = strPrefix + "score";
			nTmp = jsonResult.getInt(key);
			playResultData.setScore(nTmp);
			
			key = strPrefix + "rank_num";
			nTmp = jsonResult.getInt(key);
			playResultData.setRankNum(nTmp);
			
			key = strPrefix + "rank_total";
			nTmp = jsonResult.getInt(key);
			playResultData.setRankTotal(nTmp);
			
			key = strPrefix + "rank";
			nTmp = jsonResult.getInt(key);
			playResultData.setRank(nTmp);

			key = strPrefix + "sp_total";
			nTmp = jsonResult.getInt(key);
			playResultData.setSpTotal(nTmp);
			
			key = strPrefix + "sp_rank";
			nTmp = jsonResult.getInt(key);
			playResultData.setSpRank(nTmp);

			key = strPrefix + "online_fight";
			nTmp = jsonResult.getInt(key);
			playResultData.setOnlineFight(nTmp);

			key = strPrefix + "win_num";
			nTmp = jsonResult.getInt(key);
			playResultData.setWinNum(nTmp);
			
			key = strPrefix + "lose_num";
			nTmp = jsonResult.getInt(key);
			playResultData.setLoseNum(nTmp);
			
			key = strPrefix + "draw_num";
			nTmp = jsonResult.getInt(key);
			playResultData.setDrawNum(nTmp);

			key = strPrefix + "max_point";
			nTmp = jsonResult.getInt(key);
			playResultData.setMaxPoint(nTmp);
			
			key = strPrefix + "koikoi";
			nTmp = jsonResult.getInt(key);
			playResultData.setKoikoi(nTmp);
			
			key = strPrefix + "shobu";
			nTmp = jsonResult.getInt(key);
			playResultData.setShobu(nTmp);

			key = strPrefix + "goko";
			nTmp = jsonResult.getInt(key);
			playResultData.setGoko(nTmp);
			
			key = strPrefix + "shiko";
			nTmp = jsonResult.getInt(key);
			playResultData.setShiko(nTmp);
			
			key = strPrefix + "ameshiko";
			nTmp = jsonResult.getInt(key);
			playResultData.setAmeShiko(nTmp);

			key = strPrefix + "sanko";
			nTmp = jsonResult.getInt(key);
			playResultData.setSanko(nTmp);
			
			key = strPrefix + "inoshikacho";
			nTmp = jsonResult.getInt(key);
			playResultData.setInoShikaCho(nTmp);

			key = strPrefix + "akatan";
			nTmp = jsonResult.getInt(key);
			playResultData.setAkatan(nTmp);
			
			key = strPrefix + "aotan";
			nTmp = jsonResult.getInt(key);
			playResultData.setAotan(nTmp);
			
			key = strPrefix + "hanami";
			nTmp = jsonResult.getInt(key);
			playResultData.setHanami(nTmp);

			key = strPrefix + "tukimi";
			nTmp = jsonResult.getInt(key);
			playResultData.setTukimi(nTmp);
			
			key = strPrefix + "tane";
			nTmp = jsonResult.getInt(key);
			playResultData.setTane(nTmp);
			
			key = strPrefix + "tan";
			nTmp = jsonResult.getInt(key);
			playResultData.setTan(nTmp);

			key = strPrefix + "kasu";
			nTmp = jsonResult.getInt(key);
			playResultData.setKasu(nTmp);
			
			key = strPrefix + "today_matching";
			nTmp = jsonResult.getInt(key);
			playResultData.setTodayMatching(nTmp);
			
			key = strPrefix + "rank_user_up";
			// Read with get, so a missing ranking entry gives null instead of an exception, and
			// setRankingChangeData receives it as is.
			JsonValue tmpUp = jsonResult.get(key);
			key = strPrefix + "rank_user_down";
			JsonValue tmpDown = jsonResult.get(key);
			volatilePlayerData.setRankingChangeData(tmpUp, tmpDown);
			
			//gpはその時のgpを保存
			//対戦の結果勝ったらgp変化を別途に保存
			int nGp = 0;
			// gp is optional and stays 0 when the key is absent.
			key = strPrefix + "gp";
			if (jsonResult.has(key)) {
				
				nGp = jsonResult.getInt(key);
			}
			
			//フラグの値が5未満の時はgpの変化を記録する
			if (settings.resultFlag < 5)
			{
				// With resultFlag below 5, the server gp is treated as a change: with a stored gp
				// of 100 and a server gp of 20, the move is recorded as 20 and gp becomes 120.
				volatilePlayerData.setGpMove(nGp);
				settings.setGp(settings.getGp() + nGp);
			}
			else
			{
				// With resultFlag at 5 or above, the server value replaces the stored gp: a stored
				// 100 and a server 20 give 20, and an absent gp gives 0.
				settings.setGp(nGp);
			}
			// 結果送信フラグをなしに
			settings.resultFlag = 5;
			// The flags are reset only after the gp step, because that step branches on the old
			// resultFlag.
			settings.resultState = 0;
			context.saveData();
			
			m_nConnectState = 1;
			m_nState = STATE_END;
			return(true);
		}
		catch (Exception e) {
			GameDefine.log("HanafudaConnectPlayResult", "Connect Analysis error");
			m_nConnectState = 2;
			m_nState = STATE_END;
		}
		return(false);
	}
	
	/**
	 * Polled by the caller. The call that finds STATE_INIT starts the send; other calls only
	 * report m_nConnectState (0 pending, 1 done, 2 failed) until init() resets the object.
	 */
	public int sendPlayResult()
	{
		// まだ接続前なら接続
		switch ( m_nState )
		{
		case STATE_INIT:
			// 接続状態に移行 (before the request: a failure reported at once sets STATE_END)
			m_nState = STATE_CONNECT;
			// 接続
			startConnection();
			break;
		}
		return(m_nConnectState);

	}
}
