/*
 * Runs a networked two-player match on top of GameScene by overriding its turn hooks. The hooks
 * set m_nOnlineScene to name the next packet to send or receive. onlineMessage, called from
 * onlineProcess, performs that exchange when the COnlineGame status allows it, then sets
 * m_nSendFlag or m_nRecvFlag for the hooks to pick up. Timers 0 and 6 guard against stalls and end
 * in a retire dialog; a lost connection goes through checkReconnection, which saves the game
 * state, reopens the socket and restores it, or gives up. Once m_nGameMode becomes 2 the opponent
 * is handled locally and the online paths return early; after the match sendResult and
 * checkResultConnection send the result and lead to the ranking display.
 */
package com.veldevo.hanafudaol.scene.game;

import ValroVel.BsOnline;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.connection.ConnectPlayResult;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.PlayResultData;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.scene.GameScene;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.ranking.RankingView;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.util.DialogListener;

/**
 * オンライン対戦画面
 */
public class OnlineGameScene extends GameScene
{
	/** [インスタンス]再接続 */
	private boolean reconnect = false;

	/** 一度だけ表示を行うアバター作成フラグ */
	private static boolean oneTimeAvatarEditShow = true;

	/** [インスタンス]再接続タイマー */
	private long reconnectTimer = 0;
	/** [インスタンス]再接続シーケンスの状態 */
	private int reconnectState = 0;
	/** [インスタンス]再接続実行済みフラグ */
	private boolean reconnectExecuted = false;
	/** 過去状態退避用 */
	private int reconnectTempStatus = -1;

	/**
	 * Game state and local sub-state saved when a reconnection starts and restored when it
	 * succeeds; -1 means no snapshot is held.
	 */
	private int reconnectTempGameState = -1;
	private int reconnectTempLocal = -1;

	/**
	 * Minimum milliseconds between socket reopen attempts; the last attempt time is static, so it
	 * is shared by every instance of the scene.
	 */
	private static final long RECONNECTION_CHECK_INTERVAL = 50;
	private static long reconnectCheckSocketTime = 0;
	/** [インスタンス]再接続リミット */
	private static final int RECONNECT_LIMIT = 1800;


	/** [インスタンス]オンライン対戦演出用のSpineエフェクト */
	protected SpineObject mOnlineCurrentEffect;
	/** [インスタンス]オンライン対戦コイ演出用のSpineエフェクト */
	protected SpineObject mOnlineKoikoiEffect;

	/** [インスタンス]オンライン対戦ショーブ演出用のSpineエフェクト */
	protected SpineObject mOnlineShobuEffect;

	/** [インスタンス]相手の手番中に表示する演出用のSpineエフェクト */
	private SpineObject mOpponentThinkingEffect = null;

	/** [インスタンス]対戦結果送信完了 */
	protected int m_nConnectFinish;
	/** [インスタンス]対戦結果送信状態 */
	protected int m_nPlayResultState;

	/** [インスタンス]対戦結果送信履歴バッファ */
	protected int[] m_nPlayresultArchive = new int[19];


	private static final String TAG = "OnlineGameScene";

	public OnlineGameScene()
	{
		GameContext ctx = GameContext.get();
		// Each new scene gets a fresh transaction id, made by convertToMD5 from the current time
		// in milliseconds and stored in the shared game settings.
		ctx.getGameSettings().gpTransId = GameSettings.convertToMD5(String.valueOf(System.currentTimeMillis()));
	}


	/**
	 * 背景表示テクスチャリージョンの取得
	 *
	 * @return テクスチャリージョン
	 */
	@Override
	protected TextureRegion getBgRegion()
	{
		ResourceManager resMgr = ResourceManager.get();
		return resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg05"); // オンライン背景
	}

	/**
	 * ゲーム継続用変数の初期化処理
	 */
	@Override
	protected void initializeGameVariables()
	{
		super.initializeGameVariables();
		// Result sending restarts in SEND_RESULT_INIT with no finished connection, a match lasts
		// three rounds, and resultState is 1 until setResultOnline sets it to -1.
		m_nPlayResultState = SEND_RESULT_INIT;
		m_nConnectFinish = 0;
		m_nGameMaxRound = 3;
		GameContext.get().getGameSettings().resultState = 1;
	}

	/**
	 * アバター演出の初期化処理
	 */
	@Override
	protected void initializeAvatar()
	{
		// アバターの初期化処理
		GameContext ctx = GameContext.get();

		mAvatars[0].setDrawPartsType(Avatar.DrawPartsType.ALL_PARTS);
		// The player's own avatar uses the nickname and the rank number from the stored play
		// results.
		mAvatars[0].loadPartsResource(ctx.getGameSettings().nickName, ctx.getGameSettings().playresult.getRankNum());

		// Opponent name and rank come from the second entry of m_Avatar in the game settings.
		String opponent = ctx.getGameSettings().m_Avatar[1].name;
		int opponentLevel = ctx.getGameSettings().m_Avatar[1].rank_num;

		// The opponent's base avatar asset is loaded only when not loaded yet; later matches only
		// reload its parts.
		if (!mAvatars[1].isLoaded())
		{
			mAvatars[1].loadFromAssets("image/avatar.arb");
		}
		mAvatars[1].setDrawPartsType(Avatar.DrawPartsType.ALL_PARTS);
		mAvatars[1].loadPartsResource(opponent, opponentLevel);
	}

	@Override
	protected void loadSpine()
	{
		super.loadSpine();
		SpineManager spineMgr = SpineManager.get();
		// Both choice effects play once and start hidden; gameYakuCheck picks one of them and
		// shows it.
		mOnlineKoikoiEffect = spineMgr.createSpineObject(SpineManager.SpineId.ONLINE_KOIKOI_EFFECT);
		mOnlineKoikoiEffect.setAnimation(0, false);
		mOnlineKoikoiEffect.setVisible(false);	// 初期状態は非表示
		mOnlineShobuEffect = spineMgr.createSpineObject(SpineManager.SpineId.ONLINE_SHOBU_EFFECT);
		mOnlineShobuEffect.setAnimation(0, false);
		mOnlineShobuEffect.setVisible(false);

		// The opponent-turn effect loops and stays hidden until onChangeToGameHandSelect shows it.
		mOpponentThinkingEffect = spineMgr.createSpineObject(SpineManager.SpineId.CONNECTION_OPPONENT_TURN);
		mOpponentThinkingEffect.setAnimation(0, true); // ループ
		mOpponentThinkingEffect.setVisible(false); // デフォルトは非表示

		// Null means no choice effect is active; update, drawUI and gameTurnEnd all test for null
		// first.
		mOnlineCurrentEffect = null;	// 初期状態はnull
	}

	@Override
	protected void playGameBgm()
	{
		SoundManager.playBGM(SoundManager.Bgm.BGM_GAME);
	}

	@Override
	protected void sceneInit()
	{
		super.sceneInit();

		// Timers 3 and 4 are started with zero; they drive the clearing of the shown message IDs
		// in onlineProcess. Timer 6 gives 30000 for the first response, and the send, hand-select
		// and timer 8 stay stopped.
		m_nOnlineScene = ONLINE_NONE;
		m_nSendFlag = 0;
		m_nRecvFlag = 0;
		m_timer[3].startTimer(0);
		m_timer[4].startTimer(0);
		m_timer[6].startTimer(30000);
		m_timer[1].stopTimer();
		m_timer[0].stopTimer();
		m_timer[8].stopTimer();
	}

	@Override
	protected void gameInit()
	{
		super.gameInit();

		// Unlike sceneInit, the response timer 6 is stopped here too, and the retire flag is
		// cleared for the new game.
		m_nOnlineScene = ONLINE_NONE;
		m_nSendFlag = 0;
		m_nRecvFlag = 0;
		m_timer[0].stopTimer();
		m_timer[1].stopTimer();
		m_timer[6].stopTimer();
		m_nRetire = 0;
	}


	/**
	 * ラウンド開始時の初期化処理
	 */
	@Override
	protected void roundInit()
	{
		// After the base reset, reconnectExecuted is cleared; while it is false, onlineProcess
		// blames the opponent for a send timeout with zero delay, and status 11 in onlineMessage
		// shows the retire dialog rather than the disconnect dialog.
		super.roundInit();

		// 再接続は１ラウンドに１回
		reconnectExecuted = false;
	}

	/**
	 * データ表示のアップデート
	 * @param delta 経過フレーム(1.0=Nominal)
	 */
	@Override
	public void update(float delta)
	{
		// The base update always runs; only the online effects are skipped once the opponent is
		// handled locally.
		super.update(delta);

		// CPUモードの場合は更新しない
		if (isRetireCpuMode())
		{
			return;
		}
		// エフェクト更新
		if (mOnlineCurrentEffect != null)
		{
			mOnlineCurrentEffect.update(delta);
		}
		if (mOpponentThinkingEffect != null)
		{
			mOpponentThinkingEffect.update(delta);
		}

	}

	/**
	 * シーンに登録されたレイヤーの描画
	 *
	 * @param delta 経過フレーム(1.0=Nominal)
	 */
	@Override
	public void drawUI(float delta)
	{
		super.drawUI(delta);
		if (isRetireCpuMode())
		{
			return;
		}
		GameContext ctx = GameContext.get();
		// テクスチャ系描画
		if (mOnlineCurrentEffect != null)
		{
			// The choice effect is drawn before the opponent-turn effect, so the latter appears on
			// top.
			mOnlineCurrentEffect.draw(ctx.getBatch());
		}
		// 相手の手番中演出
		if (mOpponentThinkingEffect != null)
		{
			mOpponentThinkingEffect.draw(ctx.getBatch());
		}

	}

	/**
	 * ゲーム中の描画処理
	 */
	@Override
	protected void drawGameUI()
	{

		super.drawGameUI();

		if (isRetireCpuMode())
		{
			return;
		}
		GameContext ctx = GameContext.get();


		// ハンド選択時のタイマー表示
		if (m_timer[1].getTimerFlag() == true)
		{
			// Remaining hand-select time becomes a seconds digit: 4500 gives index 4, because the
			// int division runs before rounding, and 900 gives 0. From 9000 up the index is 9 or
			// more and nothing is drawn.
			int time = m_timer[1].getRemaindTime();
			if (time > 0)
			{
				int imgIndex = MathUtils.round(time / 1000);
				if (imgIndex >= 0 && imgIndex < 9)
				{
					// 配列外参照の際には画像の表示は行わない
					SmartDrawer.draw(this.imgGameNumTexture.get(imgIndex), ImageAnchor.UPPERRIGHT, ctx.viewWidth() - 10, 10);
				}
			}
		}
	}

	/**
	 * 対戦相手がＣＰＵモードであるか
	 *
	 * @return 対戦相手がＣＰＵモード
	 */
	private boolean isRetireCpuMode()
	{
		// Mode 2 is set by every retire and disconnect path in this class; from then on no network
		// traffic is sent or read.
		return (m_nGameMode == 2);
	}

	/**
	 * オンライン対戦処理
	 */
	@Override
	protected void onlineProcess()
	{
		// CPUモードの場合はオンライン処理は行わない
		if (isRetireCpuMode())
		{
			return;
		}

		GameContext ctx = GameContext.get();
		ctx.getNetworkType();

		//正常に通信出来ている場合
		if (ctx.isSameConnection() && reconnect == false && COnlineGame.getInstance().m_Online.GetStatus() != 1) {
			onlineMessage();
			if( m_nGameEnd == 0 ){
				//送信時間が切れた時の処理
				if( m_timer[0].isTimeOut() ){
					GameDefine.log(TAG, "遅延タイムアウト:delay = " + m_nDelay);
					//遅延時
					if( m_nDelay == 0 && !reconnectExecuted ){
						m_timer[0].stopTimer();
						onOpponentDisconnectionRetire();
					}
					//自分のネットワークに問題
					else{
						m_timer[0].stopTimer();
						onSelfDisconnectionRetire();
					}
				}

				//レスポンスタイムアウト時の処理
				else if( m_timer[6].isTimeOut() )
				{
					GameDefine.log(TAG, "RESPONSE TIMEOUT");
					if (m_nGameEnd == 0 || reconnectExecuted) {
						//自分のネットワークに問題
						if( m_nNowPlayer == 0 ){
							m_timer[6].stopTimer();
							onSelfDisconnectionRetire();
						}
						//相手のネットワークに問題
						else{
							m_timer[6].stopTimer();
							onOpponentDisconnectionRetire();
						}
					}
				}
			}

			//ネットワークメッセージタイマー
			if( m_timer[3].isTimeOut() ){
				// Each expired message timer clears that side's shown message ID to -1.
				m_nMsgID[0] = -1;
			}
			if( m_timer[4].isTimeOut() ){
				m_nMsgID[1] = -1;
			}
		}
		else {
			// Game state 410 is requested by setOnlineReconnectError; once it is reached, the
			// reconnection flags are cleared instead of retrying again.
			if (m_nGameState == 410) {
				exitReconnection();
			}
			else if (reconnectTimer > RECONNECT_LIMIT)
			{
				//再接続をあきらめる
				setOnlineReconnectError();
			}
			else {
				// reconnectTimer counts gameOnlineReconnect calls, so the limit of 1800 is
				// measured in those calls, not in milliseconds.
				checkReconnection();
			}
		}
	}

	/**
	 * 相手の通信断による途中終了
	 */
	protected void onOpponentDisconnectionRetire() {
		// Both retire paths disconnect, mark the game as retired and switch to mode 2; they differ
		// only in the dialog, which says whether the opponent or this device lost the link.
		COnlineGame.getInstance().OnlineDisconnect();
		//途中終了として扱う
		m_nRetire = 1;
		m_nGameMode = 2;
		GameDefine.log(TAG, "onlineProcess opponent timeOut before createRetireDialog.");
		createRetireDialog();
	}

	/**
	 * 自分の通信断による途中終了
	 */
	protected void onSelfDisconnectionRetire() {
		COnlineGame.getInstance().OnlineDisconnect();
		//途中終了として扱う
		m_nRetire = 1;
		m_nGameMode = 2;
		GameDefine.log(TAG, "onlineProcess my network timeout createDisconnectDialog.");
		createDisconnectDialog();
	}

	/**
	 * 再接続状態を終了する
	 */
	protected void exitReconnection() {
		// Setting the saved status back to -1 lets the next loss take a fresh snapshot;
		// reconnectTimer is not reset here but when that snapshot is taken.
		reconnect = false;
		reconnectTempStatus = -1;
		reconnectTempGameState = -1;
		reconnectTempLocal = -1;
		reconnectState = 0;
		UIManager.get().hideConnecting();
	}

	/**
	 * 再接続処理を行う
	 */
	protected void checkReconnection() {
		// Runs on each onlineProcess call while the connection is lost. It forces state 400 and
		// takes a snapshot on the first call. Step 0 tries to reopen the socket; step 1 waits on
		// the status: 22 restores the snapshot, 26 goes back to step 0, and 24 or more than 500
		// reconnectTimer counts give up.
		GameContext ctx = GameContext.get();

		reconnect = true;
		reconnectExecuted = true;
		UIManager.get().showConnecting();
		nextGameState(400);
		// -1 means no snapshot yet, so only the first call after a loss saves the status, game
		// state and local state and zeroes reconnectTimer; the saved status is also handed to
		// BsOnline.
		if (reconnectTempStatus == -1) {
			//前状態を退避する（-1の場合）
			reconnectTempStatus = COnlineGame.getInstance().m_Online.GetStatus();
			BsOnline.setTempStatus(reconnectTempStatus);
			reconnectTempGameState = m_nGameState;
			reconnectTempLocal = m_nLocalState;
			reconnectTimer = 0;
			GameDefine.log(TAG, "SAVING reconnectTempStatus = " + reconnectTempStatus);
		}

		// A network type of -1 skips both steps, so the sequence only waits until a network is
		// reported.
		if (ctx.getNetworkType() != -1)
		{
			if (this.reconnectState == 0)
			{
				long current = System.currentTimeMillis();
				// With the 50 ms interval, a call 30 ms after the last attempt does nothing, and
				// one 60 ms after tries again.
				if (current - reconnectCheckSocketTime > RECONNECTION_CHECK_INTERVAL )
				{
					reconnectCheckSocketTime = current;
					// Both checks must pass, and ReConnectLifegame is not called when the
					// connection check fails.
					if (COnlineGame.getInstance().m_Online.CheckMmoConnectionAvailable() &&
							COnlineGame.getInstance().m_Online.ReConnectLifegame() == true)
					{
						GameDefine.log(TAG, "Socket reopen!");
						this.reconnectState = 1;
					}
				}
			}
			else if (this.reconnectState == 1)
			{
				//再接続完了
				if (COnlineGame.getInstance().m_Online.GetStatus() == 22)
				{
					//再接続セット完了を通知する
					if (m_nNowPlayer == 1)
					{
						COnlineGame.getInstance().m_Online.SendData("500 PLEASE RESEND !!");
					}
					//エラー状態を退避していた場合は復帰時にリセットする
					if (reconnectTempStatus == 1)
					{
						reconnectTempStatus = 0;
					}
					GameDefine.log(TAG, "PRISM RECONECTION!!");
					// The saved game state and local state are restored before the saved status is
					// written back to the connection, and only then are the reconnection flags
					// cleared.
					nextGameState(reconnectTempGameState);
					m_nLocalState = reconnectTempLocal;
					COnlineGame.getInstance().m_Online.SetStatus(reconnectTempStatus);
					exitReconnection();
				}
				else if (COnlineGame.getInstance().m_Online.GetStatus() == 26)
				{
					//再接続をやり直す
					reconnectState = 0;
					GameDefine.log(TAG, "再接続リトライ!!");
				}
				else if (COnlineGame.getInstance().m_Online.GetStatus() == 24
						|| reconnectTimer > 500)
				{
					//失敗時の処理
					GameDefine.log(TAG, "再接続失敗!!");
					setOnlineReconnectError();
				}
				else
				{
					//再接続中
					GameDefine.log(TAG, "再接続中!");
				}
			}
		}
	}

	/**
	 * 再接続処理失敗の処理
	 */
	protected void setOnlineReconnectError() {
		// Both timeout timers stop before the retire, so neither fires afterwards. State 410 is
		// then requested together with the saved game state, and the reconnection flags are
		// cleared.
		m_timer[0].stopTimer();
		m_timer[6].stopTimer();
		onSelfDisconnectionRetire();
		preserveNextGameState(410, reconnectTempGameState);
		exitReconnection();
	}

	/**
	 * 再接続
	 */
	@Override
	protected void gameOnlineReconnect()
	{
		super.gameOnlineReconnect();
		// This counter feeds both the 1800 limit in onlineProcess and the 500 limit in
		// checkReconnection.
		reconnectTimer++;
		GameDefine.log(TAG, "gameOnlineReconnect Try on!! Please Wait ... reconnectTimer=" + reconnectTimer);
	}

	/**
	 * 選択オンライン再接続エラー
	 */
	@Override
	protected void gameOnlineReconnectError()
	{
		super.gameOnlineReconnectError();
	}

	/**
	 * 親札選択
	 */
	@Override
	protected void selectOyaFuda()
	{
		// Runs repeatedly while the dealer is chosen. On the first pass (local state 0) the host,
		// m_myID 0, draws both cards, queues them for ONLINE_SENDOYA and shows them. The guest
		// waits for them or takes the copy buffered during matching. On later passes only the
		// guest acts, once m_nRecvFlag is set.
		GameContext ctx = GameContext.get();
		if( isRetireCpuMode() ){
			//自分の手札選択開始
			setOyaFudaProc();
			setDisplayOyaFuda();
		} else {
			//自分親札の抽選
			if( m_nLocalState == 0 ){
				//自分がホスト
				if( ctx.getGameSettings().m_myID == 0 ){
					setOyaFudaProc();
					m_nSendData[0] = m_nOyaFuda[0];
					m_nSendData[1] = m_nOyaFuda[1];
					m_nOnlineScene = ONLINE_SENDOYA;
					setDisplayOyaFuda();
				}
				//自分がゲスト
				else{
					m_nOnlineScene = ONLINE_RECVOYA;
					if( COnlineGame.getInstance().m_bSendDataInMatching == true ){
						m_nRecvData[0] = COnlineGame.getInstance().m_aOyaDataBuffer[0];
						m_nRecvData[1] = COnlineGame.getInstance().m_aOyaDataBuffer[1];
						COnlineGame.getInstance().m_bSendDataInMatching = false;
						// The buffer is set back to -1 and the flag cleared, so the cards kept
						// during matching are used only once.
						COnlineGame.getInstance().m_aOyaDataBuffer[0] = COnlineGame.getInstance().m_aOyaDataBuffer[1] = -1;
						setRecvOK();
						GameDefine.log(TAG, "親決め札をセットしました..");
					}
				}
				m_nLocalState = 1;
			} else{
				//親選択部分
				if( ctx.getGameSettings().m_myID != 0 ){
					if( m_nRecvFlag == 1 ){
						//一時的にプレイヤーのパラメータ置き換え
						m_nOyaFuda[0] = m_nRecvData[1];
						m_nOyaFuda[1] = m_nRecvData[0];
						if( m_nOyaFuda[0] < m_nOyaFuda[1] )
							m_nOyaPlayer = 0;
						else
							m_nOyaPlayer = 1;
						setDisplayOyaFuda();
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the connection status. Status 7 sends what m_nOnlineScene asks for, status 9
	 * reads what it expects, and 1, 11 and 8 end the match as a retire or disconnect. Most
	 * exchanges set m_nOnlineScene back to ONLINE_NONE so they run once.
	 */
	protected void onlineMessage()
	{
		if( isRetireCpuMode() || m_nGameEnd == 1 ) return;
		GameDefine.log(TAG, "onlineScene = " + m_nOnlineScene + ":onlineState = " + COnlineGame.getInstance().m_Online.GetStatus());

		switch( COnlineGame.getInstance().m_Online.GetStatus() ){

			//ネットワークにつながってない
			case 1:
				GameDefine.log(TAG, "onlineMessage:ONLINE_ERROR");
				m_nGameMode = 2;
				// With the platform reporting a usable connection the loss is shown as the
				// opponent's, otherwise as this device's.
				if(PlatformFactory.get().isConnectionAvailable())
				{
					GameDefine.log(TAG, "onlineMessage ONLINE_ERROR before createRetireDialog.");
					createRetireDialog();
				}
				else
				{
					GameDefine.log(TAG, "onlineMessage ONLINE_ERROR before createDisconnectDialog.");
					createDisconnectDialog();
				}
				//途中終了として扱う
				m_nRetire = 1;
				break;


			case 7:
			{		//送信要求
				if (m_nOnlineScene != ONLINE_NONE) {
					GameDefine.log(TAG, "onlineMessage: ONLINE_REQUEST_DATA:" + m_nOnlineScene);
				}
				switch( m_nOnlineScene ){
					//親のデータ送信
					case ONLINE_SENDOYA:
						GameDefine.log(TAG, "ONLINE_SENDOYA");

						// After a send, the send timeout is stopped and the 30000 response timeout
						// starts; m_nSendFlag tells the waiting hook that the data went out.
						sendOyaData(m_nSendData[0], m_nSendData[1]);

						m_timer[0].stopTimer();
						m_timer[6].startTimer(30000);

						m_nSendFlag = 1;
						m_nOnlineScene = ONLINE_NONE;
						break;
					//初期手札を作ってあげる場合
					case ONLINE_YAMAFUDA_INIT:
						GameDefine.log(TAG, "ONLINE_YAMAFUDA_INIT");

						// For the deal, status 7 makes this side build and send the deck (local
						// state 20 in recvDrawYamaFuda), while status 9 makes it the receiver
						// (local state 30).
						m_nLocalState = 20;
						break;
					//山札 送信
					case ONLINE_YAMAFUDA_SEND:
						GameDefine.log(TAG, "ONLINE_YAMAFUDA_SEND");

						// The deck goes out as 49 values.
						sendData(49);

						m_timer[0].stopTimer();
						m_timer[6].startTimer(30000);

						m_nSendFlag = 1;
						m_nOnlineScene = ONLINE_NONE;
						break;
					//ダミーデータ送信
					case ONLINE_YAMADUMMY_SEND:
						GameDefine.log(TAG, "ONLINE_YAMADUMMY_SEND");
						// The dummy exchange sends a single value, 987.
						m_nSendData[0] = 987;

						m_timer[0].stopTimer();
						m_timer[6].startTimer(30000);
						sendData(1);

						m_nSendFlag = 1;
						m_nOnlineScene = ONLINE_NONE;
						break;
					//モード切替の時のデータ確認送信
					case ONLINE_RNDFINISH_SEND:
					case ONLINE_CHANGETURN_SEND:
						GameDefine.log(TAG, "ONLINE_RNDFINISH/CHANGETURN_SEND");
						// Five values are sent; sendData adds this side's hand count as a sixth.
						// The delay and the shown message are also reset.
						sendData(5);

						m_nDelay = 0;

						m_timer[0].stopTimer();
						m_timer[6].startTimer(30000);

						m_nSendFlag = 1;
						m_timer[3].stopTimer();
						m_nMsgID[0] = -1;
						m_nMessageID = -1;

						m_nOnlineScene = ONLINE_NONE;
						break;

					default:
						break;
				}
			}
			break;


			//送信済み
			case 9:
				GameDefine.log(TAG, "onlineMessage:ONLINE_SEND_DATA : " + m_nOnlineScene);
				switch( m_nOnlineScene ){
					//受信要求
					case ONLINE_RECVOYA:
					{
						GameDefine.log(TAG, "ONLINE_RECVOYA");
						int[] _data = new int[2];
						// The two dealer cards are read into m_nRecvData for selectOyaFuda to
						// swap.
						COnlineGame.getInstance().m_Online.RecvData(_data);
						m_nRecvData[0] = _data[0];
						m_nRecvData[1] = _data[1];

						GameDefine.log(
								TAG, "RecvData:card1=" + m_nRecvData[0]
										+ ":card2=" + m_nRecvData[1]);

						m_timer[6].startTimer(30000);

						m_nRecvFlag = 1;
						m_nOnlineScene = ONLINE_NONE;
					}
				break;


				//山札受信
				case ONLINE_YAMAFUDA_RECV:
					GameDefine.log(TAG, "ONLINE_YAMAFUDA_RECV");

					// The 49 deck values are read into m_nRecvData.
					recvYamaData();

					m_timer[6].startTimer(30000);

					m_nRecvFlag = 1;
					m_nOnlineScene = ONLINE_NONE;
					break;
				//初期札を作る場合、データ受信
				case ONLINE_YAMAFUDA_INIT:
					GameDefine.log(TAG, "ONLINE_YAMAFUDA_INIT");
					m_nLocalState = 30;
					break;
				//ダミーデータ受信
				case ONLINE_YAMADUMMY_RECV:
				{
					GameDefine.log(TAG, "ONLINE_YAMADUMMY_RECV");
					int[] _data = new int[1];
					COnlineGame.getInstance().m_Online.RecvData(_data);
					m_nRecvData[0] = _data[0];

					m_timer[6].startTimer(30000);

					m_nRecvFlag = 1;
					m_nOnlineScene = ONLINE_NONE;
				}
				break;

				case ONLINE_CHANGETURN_RECV:
					GameDefine.log(TAG, "ONLINE_CHANGETURN_RECV");
					// Five turn values are read; selectOpponentHand copies them once m_nRecvFlag
					// is set.
					recvProc();
					m_timer[6].startTimer(30000);
					m_nRecvFlag = 1;
					m_nOnlineScene = ONLINE_NONE;
					break;
				default:
					break;
			}
			break;

			//相手から退出させられました
			case 11:
				GameDefine.log(TAG, "ONLINE_CHANGETURN_RECV");
				COnlineGame.getInstance().OnlineDisconnect();
				// Retire is marked before the dialog, and timer 4 gets 2000 for the opponent's
				// message display.
				m_nRetire = 1;
				m_nGameMode = 2;
				m_timer[4].startTimer(2000);
				GameDefine.log(TAG, "onlineMessage ONLINE_RETIRE before createRetireDialog.");
				//再接続済みの場合は切断として扱う
				if( !reconnectExecuted ) {
					createRetireDialog();
				} else {
					createDisconnectDialog();
				}

				break;


			//途中終了
			case 8:
				GameDefine.log(TAG, "onlineMessage ONLINE_REQUEST_DATA_AS before createRetireDialog.");
				COnlineGame.getInstance().OnlineDisconnect();
				m_nRetire = 1;
				m_nGameMode = 2;
				createRetireDialog();
				break;
		}
	}

	/**
	 * ゲーム終了処理
	 */
	@Override
	protected void onGameEnd()
	{
		// m_nGameEnd set to 1 stops onlineMessage and the send and response timeout checks.
		super.onGameEnd();
		//ネットワーク切断判定用のフラグ
		m_nGameEnd = 1;
	}

	/**
	 * 結果表示に際しての切断処理
	 */
	@Override
	protected void setGameResultFadeOut()
	{
		super.setGameResultFadeOut();
		COnlineGame.getInstance().OnlineDisconnect();
	}

	/**
	 * 山札初期化処理
	 */
	@Override
	protected void setDrawYamaInit()
	{
		// With the opponent handled locally the deal goes straight to state 32; online it first
		// passes state 31 with ONLINE_YAMAFUDA_INIT queued for onlineMessage.
		if( isRetireCpuMode() ){
			nextGameState(32);
		} else {
			m_nOnlineScene = ONLINE_YAMAFUDA_INIT;
			nextGameState(31);
		}
	}

	/**
	 * 初期山札配布
	 */
	@Override
	protected void recvDrawYamaFuda()
	{

		// Local state 40 waits for the send flag, 1000 and 1001 keep the dummy exchange queued
		// until their flag is set, and 50 clears the flags and moves on to state 32. After a
		// retire, the same reset happens at once.
		if( m_nRetire == 0 ){
			switch( m_nLocalState ){
				case 20:
					initRoundDataSend();
					break;
				case 30:
					initRoundDataRecv();
					break;

				case 40:
					if( m_nSendFlag == 1 )
						m_nLocalState = 50;
					break;

				case 50:
					m_nLocalState = -1;
					m_nOnlineScene = ONLINE_NONE;
					m_nSendFlag = 0;
					m_nRecvFlag = 0;
					nextGameState(32);
					break;

				//ダミーデータ受信側
				case 1000:
					if( m_nRecvFlag == 0 ){
						m_nOnlineScene = ONLINE_YAMADUMMY_RECV;
					} else
						m_nLocalState = 50;
					break;

				//ダミーデータ送信側
				case 1001:
					if( m_nSendFlag == 0 ){
						m_nOnlineScene = ONLINE_YAMADUMMY_SEND;
					} else
						m_nLocalState = 50;
					break;
			}
		}
		//対戦終了になった場合の処理
		else{
			m_nLocalState = -1;
			m_nOnlineScene = ONLINE_NONE;
			m_nSendFlag = 0;
			m_nRecvFlag = 0;
			nextGameState(32);
			// After a retire, the deal is skipped and timer 4 gets 2000.
			m_timer[4].startTimer(2000);
		}
	}

	/**
	 * 自分の手順完了チェック
	 */
	@Override
	protected void checkSelfHandSelectWait()
	{
		if( isRetireCpuMode() ){ return; }

		GameContext ctx = GameContext.get();

		// One vibration per turn when 5000 to 5999 ms remain; m_nMyTurnVib blocks a repeat.
		if( m_nMyTurnVib == 0 && m_timer[1].getRemaindTime() / 1000 == 5 ){
			ctx.setVibration(200);
			m_nMyTurnVib = 1;
		}
		if( m_timer[1].getTimerFlag() == true ){
			int time = m_timer[1].getRemaindTime();
			if( time < 0 ){
				m_timer[1].stopTimer();

				//タイムアウト時のオート処理
				if (m_nHandIndex < 0)
				{
					// On timeout with no card chosen, the index from getAvailableHandIndex is
					// played for the player.
					m_nHandIndex = m_Player[0].getAvailableHandIndex();
				}
				selectPlayerHand();
			}
		}
	}

	@Override
	protected void onChangeToGameHandSelect()
	{
		super.onChangeToGameHandSelect();

		if (isRetireCpuMode())
		{
			return;
		}

		// The looping opponent-turn effect is shown 220 above the view center and stays visible
		// until selectOpponentHand hides it when the opponent's data arrives.
		if (m_nNowPlayer == 1)
		{
			// 相手の手番中エフェクト
			GameContext ctx = GameContext.get();
			mOpponentThinkingEffect.resetAnimation();
			mOpponentThinkingEffect.setPosition(ctx.viewCenterX(), ctx.viewCenterY() + 220);
			mOpponentThinkingEffect.setVisible(true);
		}
	}

	/**
	 * 相手の手順完了通知待ち
	 */
	@Override
	protected void checkOpponentHandSelectWait()
	{
		if( isRetireCpuMode() ){
			// The local opponent acts after more than 30 calls, and only while it still has hand
			// cards.
			m_nWaitCount++;
			if( m_nWaitCount > 30 ){
				int num = m_Player[1].getHandFudaNum();
				if( num > 0 ){
					//NPCの手順開始
					selectOpponentHand();
					setOpponentHandFudaData();
				}
			}
		} else {
			// Until the opponent's turn data arrives, the receive stays queued for onlineMessage;
			// then it is applied.
			if( m_nRecvFlag == 0 ){
				m_nOnlineScene = ONLINE_CHANGETURN_RECV;
			} else{
				selectOpponentHand();
				setOpponentHandFudaData();
			}
		}
	}

	/**
	 * 場札選択のタイムアウト処理
	 */
	@Override
	protected void checkFieldSelectWait()
	{
		if( isRetireCpuMode() ){ return; }

		if( m_timer[1].getTimerFlag() == true ){
			int time = m_timer[1].getRemaindTime();
			if( time < 0 ){
				m_timer[1].stopTimer();
				// On timeout with no match chosen, the first candidate in m_nFieldSelIndex is
				// taken.
				if (m_nFieldMatchIndex == -1)
				{
					m_nFieldMatchIndex = m_nFieldSelIndex[0];
				}
				selectPlayerField();
			}
		}
	}

	/**
	 * 相手の手札選択
	 */
	@Override
	protected void selectOpponentHand()
	{
		if( isRetireCpuMode() ){
			selectCpuOpponentHand();
		} else{
			if( m_nRecvFlag == 1 ){
				GameDefine.log(TAG, "RecvData:" + m_nRecvData[0] + "," + m_nRecvData[1]
						+ "," + m_nRecvData[2] + "," + m_nRecvData[3] + ",msgID=" + m_nRecvData[4]);
				// Five received values are copied: index 0 is the hand card, 1 the field match, 3
				// the continue choice read by opponentSelectContinue, and 4 the message ID.
				for( int i = 0; i <= 4; i++ ){
					m_nUserData[i] = m_nRecvData[i];
				}

				m_nHandIndex = m_nUserData[0];
				m_nFieldMatchIndex = m_nUserData[1];

				if( mOpponentThinkingEffect != null ){
					mOpponentThinkingEffect.setVisible(false);
				}
			}
		}
	}

	/**
	 * 同一月の続きを選んだ場合、データ受信
	 */
	@Override
	protected int opponentSelectContinue()
	{
		int curPlayer = 1;

		if( isRetireCpuMode() ){
			curPlayer = opponentCpuSelectContinue();
		} else{
			// Only a received continue value of 1 keeps the opponent as the current player;
			// anything else returns 0.
			if( m_nUserData[3] != 1 ){
				curPlayer = 0;	//通常進行
			}
		}

		return curPlayer;
	}

	/**
	 * 上がり時点でのチェック
	 */
	@Override
	protected void gameYakuCheck()
	{
		super.gameYakuCheck();

		if( isRetireCpuMode() ){ return; }

		// Runs only when the base check moves to state 81 on the opponent's turn and no effect is
		// visible, so an effect that is showing is not restarted.
		if( m_nNextGameState == 81 && m_nNowPlayer == 1 && ( mOnlineCurrentEffect == null || !mOnlineCurrentEffect.isVisible() ) ){
			GameDefine.log(TAG, "gameYakuCheck called set KoikoiShoubu Effect."
					+ " pponentKoikoiShobu=" + m_nUserData[3]);
			setSelectFinish( m_nNowPlayer );
			if (m_nRoundContinue == 0)
			{
				// 相手がショーブを選択した場合
				mOnlineCurrentEffect = mOnlineShobuEffect;
			}
			else
			{
				// 相手がこいこいを選択した場合
				mOnlineCurrentEffect = mOnlineKoikoiEffect;
			}
			// 画面の中心に表示する
			GameContext ctx = GameContext.get();
			// The chosen effect is restarted and shown at the center of the view.
			mOnlineCurrentEffect.setPosition(ctx.viewCenterX(), ctx.viewCenterY());
			mOnlineCurrentEffect.resetAnimation();
			mOnlineCurrentEffect.setVisible(true);
		}
	}

	/**
	 * 役演出待ち
	 */
	@Override
	protected void gameTurnEnd(float delta)
	{
		if( isRetireCpuMode() ){
			super.gameTurnEnd(delta);
		} else{
			//相手の上がり
			if( m_nNowPlayer == 1 && m_bMadeHandFlag == true ){
				//演出の終了
				if( mOnlineCurrentEffect != null ){
					mOnlineCurrentEffect.setVisible(false);
					mOnlineCurrentEffect = null;
				}

				// The opponent's end counts a result of kind 2 and goes to state 90; continuing
				// counts kind 1 and runs the round-end choice.
				if( m_nRoundContinue == 0 ){		//終了
					addPlayResultCount(m_nNowPlayer, 2, 0 );
					playGameBgm();
					nextGameState(90);
				} else{
					addPlayResultCount(m_nNowPlayer, 1, 0 );
					setSelectRoundEnd();
				}
			} else{
				super.gameTurnEnd(delta);
			}
		}
	}

	/**
	 * 次回戦、ゲーム終了処理選択
	 */
	@Override
	protected void setSelectRoundEnd()
	{
		//自分の続き選択
		if( isRetireCpuMode() ){
			super.setSelectRoundEnd();
		} else{
			boolean nextFlag = false;

			// On this player's own turn the continue value becomes 1. If nothing was sent yet and
			// the status is 7, the five values are queued as ONLINE_RNDFINISH_SEND and the base
			// choice is skipped; in every other case the base handles it.
			if( m_nNowPlayer == 0 ){
				m_nUserData[3] = 1;

				//データを送信
				if( m_nSendFlag == 0 ){
					if( COnlineGame.getInstance().m_Online.GetStatus() == 7 ){
						nextFlag = true;
						m_nOnlineScene = ONLINE_RNDFINISH_SEND;
						for( int i = 0; i <= 4; i++ ){
							m_nSendData[i] = m_nUserData[i];
						}
					} else{
						GameDefine.log("ONLINE", "DATASEND ERROR");
					}
				}

			}
			if( !nextFlag ){
				super.setSelectRoundEnd();
			}
		}
	}

	/**
	 * 受信完了の設定
	 */
	protected void setRecvOK()
	{
		if( isRetireCpuMode() ){
			return;
		}
		// Same bookkeeping as a received packet, used when the dealer cards came from the matching
		// buffer.
		m_timer[6].startTimer(30000);
		m_nRecvFlag = 1;
		m_nOnlineScene = ONLINE_NONE;
	}

	/**
	 * 通常データ送信
	 */
	protected void sendData(int length)
	{
		if( isRetireCpuMode() ){
			return;
		}
		// Values are joined with '+': with {3, 7} and length 2 the text is "3+7". Index 0 is
		// always sent, even for length 0. Length 5 adds the hand count, e.g. "3+7+0+1+12+6".
		String sendData = m_nSendData[0] + "";
		for( int i = 1; i < length; i++ ){
			sendData += "+" + m_nSendData[i];
		}
		if( length == 5 ){
			sendData += "+" + m_Player[0].getHandFudaNum();
		}
		COnlineGame.getInstance().m_Online.SendDataContinue(sendData);
	}

	/**
	 * 親データ送信
	 */
	protected void sendOyaData(int fuda1, int fuda2)
	{
		if( isRetireCpuMode() ){
			return;
		}

		COnlineGame.getInstance().m_Online.SendDataContinue(fuda1, fuda2);
		GameDefine.log(TAG, "sendOyaData:fuda1=" + fuda1 + ":fuda2=" + fuda2);
	}

	/**
	 * 山札受信
	 */
	protected void recvYamaData()
	{
		if( isRetireCpuMode() ){ return; }

		// m_nRecvData must hold at least 49 entries for this copy.
		int[] _data = new int[49];
		COnlineGame.getInstance().m_Online.RecvData(_data);
		for( int i = 0; i < 49; i++ ){
			m_nRecvData[i] = _data[i];
		}
	}

	/**
	 * 処理継続用データ受信
	 */
	protected void recvProc()
	{
		if( isRetireCpuMode() ){ return; }

		int[] _data = new int[5];
		COnlineGame.getInstance().m_Online.RecvData(_data);
		for( int i = 0; i < 5; i++ ){
			m_nRecvData[i] = _data[i];
		}
	}

	/**
	 * ゲーム終了通信
	 */
	@Override
	protected void sendResult(float delta)
	{
		GameContext ctx = GameContext.get();
		// INIT takes a snapshot and starts and CONNECT polls the send; checkResultConnection acts
		// on OK, ERROR and CANCEL.
		switch (m_nPlayResultState) {
		case SEND_RESULT_INIT:
			ConnectPlayResult.get().init();
			UIManager.get().showConnecting();
			m_nConnectFinish = 0;
			m_nPlayResultState = SEND_RESULT_CONNECT;
			PlayResultData prd = ctx.getGameSettings().playresult;
			// Score, rank and rank number are copied to the previous fields before sending, so the
			// ranking view can show the change afterwards.
			prd.setPrevScore(prd.getScore());
			prd.setPrevRank(prd.getRank());
			prd.setPrevRankNum(prd.getRankNum());
			break;

		case SEND_RESULT_CONNECT:
			// Any other return from sendPlayResult leaves the state at CONNECT, so the next call
			// polls again.
			switch (ConnectPlayResult.get().sendPlayResult()) {
			case 2:
			case 4:
				GameDefine.log(TAG, "sendPlayresult HTTP_FAILED OR TIMEOUT");
				m_nConnectFinish = 1;
				m_nPlayResultState = SEND_RESULT_ERROR;
				UIManager.get().showConnectionError();
				break;

			case -1:
				GameDefine.log(TAG, "sendPlayresult HTTP_CANCEL");
				m_nConnectFinish = 1;
				m_nPlayResultState = SEND_RESULT_CANCEL;
				UIManager.get().hideConnecting();
				break;

			case 1:
				GameDefine.log(TAG, "sendPlayresult HTTP_OK");
				PlayResultData resultData = ctx.getGameSettings().playresult;
				// Archive order differs from the getter order for the yaku counts: Hanami is 11,
				// Tukimi 12, Akatan 13, Aotan 14 and InoShikaCho 15.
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
				m_nPlayresultArchive[10] = resultData.getSanko();
				m_nPlayresultArchive[15] = resultData.getInoShikaCho();
				m_nPlayresultArchive[13] = resultData.getAkatan();
				m_nPlayresultArchive[14] = resultData.getAotan();
				m_nPlayresultArchive[11] = resultData.getHanami();
				m_nPlayresultArchive[12] = resultData.getTukimi();
				m_nPlayresultArchive[16] = resultData.getTane();
				m_nPlayresultArchive[17] = resultData.getTan();
				m_nPlayresultArchive[18] = resultData.getKasu();

				m_nConnectFinish = 1;
				m_nPlayResultState = SEND_RESULT_OK;

				RankingView rankingView = RankingView.get();
				GameSettings gs = ctx.getGameSettings();
				VolatilePlayerData vpd = ctx.getVolatilePlayerData();
				// ランキング情報の設定
				int score = resultData.getScore();
				int rank = resultData.getRank();
				int rankTotal = resultData.getRankTotal();
				int rankNum = resultData.getRankNum();
				int befScore = resultData.getPrevScore();
				int befRank = resultData.getPrevRank();
				int befRankNum = resultData.getPrevRankNum();

				// The ranking view gets new and previous score, rank and rank number, the nearby
				// ranking users, and the GP change.
				rankingView.resetResultState();
				rankingView.setResultParam(score, befScore, rank, befRank, rankTotal);
				rankingView.setShogoParam(rankNum, befRankNum);
				rankingView.createRankingUser(gs.nickName, vpd.getRankingUpperData(), vpd.getRankingDownerData());
				rankingView.setGP(vpd.getGpMove());

				UIManager.get().hideConnecting();
				break;
			}
			break;
		default:
			break;
		}
	}


	/**
	 * 対戦結果表示時のタッチ
	 */
	@Override
	protected boolean checkResultTouch()
	{
		// Local state 20, set by checkResultConnection after a successful send, shows the avatar
		// dialog, moves to 30 and returns false; every other state returns true.
		boolean resultFlag = true;
		switch (m_nLocalState)
		{
		case 20:
			showAvatarEditDialog();
			m_nLocalState = 30;
			resultFlag = false;
			break;
		default:
			break;
		}
		return resultFlag;
	}

	/**
	 * 一度だけ表示するアバター登録ダイアログの表示
	 * ※ アバター作成が取れていない場合に表示する
	 */
	private boolean showAvatarEditDialog()
	{
		// The game setting must ask for the dialog, and the static flag limits it to once while
		// the class stays loaded.
		if (GameContext.get().getGameSettings().avatarEditShow &&
				oneTimeAvatarEditShow)
		{
			oneTimeAvatarEditShow = false;
			CommonListener listener = new CommonListener ()
			{
				@Override
				public void execute()
				{
					GameContext.get().showAvatarWebview();
				}
			};

			// The result is the platform dialog's own return value; the listener opens the avatar
			// web view.
			return PlatformFactory.get().showAvatarEditDialog(listener, null, null);
		}
		return false;
	}

	/**
	 * 通信完了後チェック
	 */
	@Override
	protected void checkResultConnection()
	{
		// m_nConnectFinish becomes 1 on every final send outcome and 2 once the ranking animation
		// ends. Success moves to local state 20, while error and cancel show a dialog whose either
		// button sets local state 100.
		if( m_nConnectFinish >= 1 ){
			switch( m_nPlayResultState ){
				//送信完了
				case SEND_RESULT_OK:
					m_nLocalState = 20;
					break;


				case SEND_RESULT_ERROR:
					app.getDialogFactory().doShowDialog("通信エラー", "通信エラー\n次回対戦開始前又はプレイ実績確認時に対戦結果の反映処理を行います。", 1,
							new DialogListener()
							{
								@Override
								public void onPositiveSelected()
								{
									m_nLocalState = 100;
								}

								@Override
								public void onCancelSelected()
								{
									// キャンセル時の挙動と同様
									m_nLocalState = 100;
								}
							});
					break;

				case SEND_RESULT_CANCEL:
					app.getDialogFactory().doShowDialog("", "通信キャンセルしました。\n次回対戦開始前又はプレイ実績確認時に対戦結果の反映処理を行います。", 2,
							new DialogListener()
							{
								@Override
								public void onPositiveSelected()
								{
									m_nLocalState = 100;
								}

								@Override
								public void onCancelSelected()
								{
									// キャンセル時の挙動と同様
									m_nLocalState = 100;
								}
							});
					break;


				default:
					break;
			}
		}
	}


	/**
	 * 対人戦ではセーブなし
	 */
	@Override
	protected void saveTurnData()
	{
		// Empty
	}

	/**
	 * 再開データのロード
	 * @return true: ロード, false:ロードせず
	 */
	@Override
	protected boolean loadTurnData()
	{
		// Online matches never resume from saved data; the other save hooks here do nothing.
		return false;
	}

	/**
	 * 再開情報情報のクリア
	 */
	@Override
	protected void clearTurnData()
	{
		// Empty
	}

	/**
	 * 次ユーザの場札自動選択セーブ
	 * @param handIndex セーブインデックス
	 */
	@Override
	protected void saveNextUserHand(int handIndex)
	{
		// Empty
	}

	/**
	 * 次ユーザの場札自動選択ロード
	 */
	@Override
	protected int loadNextUserHand()
	{
		// -1 means no saved hand index.
		return -1;
	}

	/**
	 * 次ユーザの場札自動選択クリア
	 */
	@Override
	protected void clearNextUserHand()
	{
		// Empty
	}

	/**
	 * 結果表示のランキング描画処理
	 */
	@Override
	protected void drawResultRanking()
	{
		//OKの場合段位表示
		if( m_nConnectFinish > 0 && m_nLocalState < 30 ){
			// ランキングアニメーションがFinishになったタイミングで表示する
			RankingView rankingView = RankingView.get();
			// The ranking animation advances while the send has finished and the local state is
			// below 30; when it ends, m_nConnectFinish becomes 2.
			rankingView.resultStateUpdate();

			if (rankingView.isRankingAnimationFinished())
			{
				m_nConnectFinish = 2;
			}
		}
	}

	/**
	 * 対戦結果の表示設定
	 */
	@Override
	protected void setResult()
	{
		super.setResult();

		GameContext ctx = GameContext.get();
		// 途中終了勝利の場合
		if (m_nRetire == 1 && ctx.getGameSettings().resultFlag == 4)
		{
			ctx.getGameSettings().playresult.addWinNum(1);
		}
		// 途中終了以外、もしくは、途中終了負けの場合
		else
		{
			switch (m_nResult)
			{
			case 0:
				ctx.getGameSettings().playresult.addWinNum(1);
				break;
			case 1:
				ctx.getGameSettings().playresult.addLoseNum(1);
				break;
			case 2:
				ctx.getGameSettings().playresult.addDrawNum(1);
				break;
			}
		}

		setResultOnline(m_nResult);

		// Returning to SEND_RESULT_INIT makes the next sendResult call take a new snapshot and
		// start sending.
		m_nPlayResultState = SEND_RESULT_INIT;
	}

	/**
	 * 対面対戦結果の設定
	 * @param blowResult 対戦結果
	 */
	protected void setResultOnline(int blowResult) {

		GameContext ctx = GameContext.get();
		GameSettings gameSettings = ctx.getGameSettings();

		// 結果表示(1pの結果として判定を行う)
		switch (blowResult)
		{
		case 0:
			gameSettings.resultFlag = 0;
			break;
		case 1:
			if (m_nRetire == 0)
            {
				// 通常時敗北
				gameSettings.resultFlag = 1;
            }
			else
			{
				if (gameSettings.resultFlag == 4)
                {
					// 途中終了勝利の処理に置き換える
					gameSettings.resultFlag = 0;
                }
				else
                {
					// 途中終了敗北
					gameSettings.resultFlag = 3;
                }
			}
			break;
		case 2:
			if (m_nRetire == 0)
			{
				// 通常時引き分け
				gameSettings.resultFlag = 2;
			}
			else
			{
				if (gameSettings.resultFlag == 4)
				{
					// 途中終了勝利の処理に置き換える
					gameSettings.resultFlag = 0;
				}
				else
				{
					// 途中終了敗北
					gameSettings.resultFlag = 3;
				}
			}
			break;
		}

		// resultState goes from the 1 set in initializeGameVariables to -1 once the flag is set.
		gameSettings.resultState = -1;
	}

}
