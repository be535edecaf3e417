/*
 * A state machine, run before play, that checks free-trial eligibility and registers a play log,
 * driven by the caller polling connectionProcess(). initializeConnection() picks the starting
 * state from GameSettings, and each poll acts on the current state and returns a RET_ code.
 * Network replies arrive through ConnectionResponseListener callbacks, and dialog choices through
 * DialogListener callbacks; both set m_nState, moving it forward or to the back states.
 * initializeConnection() must run first: otherwise m_nState stays 0, which matches no case, and
 * every poll returns RET_CONNECTING.
 */
package com.veldevo.hanafudaol.connection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.senddata.BaseSendData;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.ToastManager;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.util.DialogListener;

import java.net.URLDecoder;

public class PlayPreConnection {

	private static final String TAG = "PlayPreConnection";

	/* 未処理 */
	private static final int STATE_NONE = 0;

	/* フリープレイ判定 */
	private static final int STATE_CHECK_FREEPLAY = 2;

	/* フリープレイ判定通信待ち */
	private static final int STATE_CHECK_FREEPLAY_CONNECTING = 3;

	/* フリープレイ判定結果生成 */
	private static final int STATE_FREEPLAY_RESULT_CREATE_FONT = 4;

	/* プレイログ生成 */
	private static final int STATE_PLAYLOG_INIT = 6;

	/* プレイログ生成送信 */
	private static final int STATE_PLAYLOG_CONNECT = 7;

	/* 終了 */
	private static final int STATE_FINISH = 8;

	/* 体験済みダイアログ生成 */
	private static final int STATE_BACK_CREATE_FONT = 9;

	/* 体験済みダイアログ待ち */
	private static final int STATE_BACK_WAIT_DIALOG = 10;

	/* 戻る */
	private static final int STATE_BACK = 11;

	/* 認証画面へ */
	private static final int STATE_BACK_TITLE = 12;

	/** 未処理 */
	public static final int RET_NONE = 0;

	/** 通信中 */
	public static final int RET_CONNECTING = 1;

	/** 正常終了 */
	public static final int RET_OK = 2;

	/** 体験済みダイアログ戻る */
	public static final int RET_BACK = 3;

	/** エラー処理による戻る */
	public static final int RET_ERROR = 4;

	/** 体験済みダイアログ認証画面へ */
	public static final int RET_BACK_TITLE = 5;

	/**
	 * Holds one of the STATE_ values; written both by connectionProcess and by the network and
	 * dialog callbacks.
	 */
	private int m_nState = 0;

	/**
	 * Example: a free member with isFreeMemberTrialChecked false starts at STATE_CHECK_FREEPLAY,
	 * while a non-free member with isRegistPlay true goes straight to STATE_FINISH.
	 */
	public void initializeConnection() {

		final GameContext context = GameContext.get();
		GameSettings settings = context.getGameSettings();
		if (settings.isFreeMember) {
			if (settings.isFreeMemberTrialChecked) {
				this.m_nState = STATE_FINISH;
			} else {
				this.m_nState = STATE_CHECK_FREEPLAY;
			}
		} else {
			if (context.getGameSettings().isRegistPlay) {
				this.m_nState = STATE_FINISH;
			} else {
				this.m_nState = STATE_PLAYLOG_INIT;
			}
		}
	}

	/**
	 * 通信を行う。
	 * @return 処理結果 (RET_*)
	 */
	public int connectionProcess() {
		// Default result: every state that does not set ret, including the waiting states and
		// state 0, reports connecting.
		int ret = RET_CONNECTING;
		final GameContext context = GameContext.get();
		final GameSettings gameSettings = context.getGameSettings();
		switch (this.m_nState) {
		/**
		 * フリープレイ判定
		 */
		case STATE_CHECK_FREEPLAY:
			// The state advances before sending, so the next poll does not send again, and a
			// callback that runs during the send keeps the state it sets.
			this.m_nState = STATE_CHECK_FREEPLAY_CONNECTING;
			this.sendCheckFreePlay();
			break;

			/**
			 * フリープレイ判定結果
			 */
		case STATE_FREEPLAY_RESULT_CREATE_FONT:
			// Prepares a font for the trial message received from the check; this pass still
			// returns RET_CONNECTING.
			ToastManager.get().createTmpFont(gameSettings.freeMemberTrialMessage);
			this.m_nState = STATE_PLAYLOG_INIT;
			break;

			/**
			 * プレイログ生成
			 */
		case STATE_PLAYLOG_INIT:
			// Same ordering as the free-play check: advance first, then send, so the callback's
			// state is not overwritten.
			this.m_nState = STATE_PLAYLOG_CONNECT;
			this.sendPlayLogCreate();
			break;
			/**
			 * 正常終了
			 */
		case STATE_FINISH:
			// Stays in this state, so repeated polls keep returning RET_OK.
			ret = RET_OK;
			break;

			/**
			 * 戻る処理
			 */
			// 無料体験済み判定
		case STATE_BACK_CREATE_FONT:
			// Builds the dialog once, then waits in STATE_BACK_WAIT_DIALOG until a button's
			// listener sets STATE_BACK or STATE_BACK_TITLE.
			ToastManager.get().createTmpFont(gameSettings.freeMemberTrialMessage);
			ToastManager.get().show(gameSettings.freeMemberTrialMessage, Color.BLUE);
			context.getScreen().getDialogFactory().doShowDialog(
					gameSettings.freeMemberTrialTitle,
					gameSettings.freeMemberTrialMessage,
					"\u9589\u3058\u308b",
					"\u3082\u3063\u3068\u904a\u3076",
					2,
					new DialogListener() {
						@Override
						public void onPositiveSelected() {
							// ボタンで戻る
							context.getScreen().getDialogFactory().dismiss();
							// Both the positive button and cancel dismiss the dialog and lead to
							// RET_ERROR on the next poll.
							m_nState = STATE_BACK;
						}
						@Override
						public void onNegativeSelected() {
							// 認証画面へ
							GameContext.get().setNeedRegistAuth();
							// Flags the context for authentication before the next poll returns
							// RET_BACK_TITLE; this branch does not dismiss the dialog.
							m_nState = STATE_BACK_TITLE;
						}
						@Override
						public void onCancelSelected() {
							// 戻るボタン
							context.getScreen().getDialogFactory().dismiss();
							m_nState = STATE_BACK;
						}
					});
			this.m_nState = STATE_BACK_WAIT_DIALOG;
			break;

		// Nothing to do here; the dialog listeners change the state.
		case STATE_BACK_WAIT_DIALOG:
			break;

		// Connection errors and the dialog's close and back choices all end here and report
		// RET_ERROR.
		case STATE_BACK:
			// 戻る
			ret = RET_ERROR;
			break;

		case STATE_BACK_TITLE:
			// 認証画面へ
			ret = RET_BACK_TITLE;
			break;

		}

		return ret;
	}

	/**
	 * フリープレイ無料会員判定
	 */
	private void sendCheckFreePlay() {
		// The body comes from BaseSendData; the play-log request builds its body the same way.
		final BaseSendData param = new BaseSendData();
		final String sendData = param.createSendData();
		PlatformFactory.get().sendConnection(UrlManager.Url.URL_CHECK_FREEPLAY.getUrl(), sendData, new ConnectionResponseListener() {

			@Override
			public void onComplete(byte[] downloadData) {
				// Response bytes are decoded with the platform default charset before being parsed
				// as JSON.
				checkFreeTrialResult(new String(downloadData));
			}

			@Override
			public void onFailed(int responseCode, String responseMessage) {
				// A connection failure goes straight to STATE_BACK with the error shown, never to
				// the trial dialog.
				m_nState = STATE_BACK;
				UIManager.get().showConnectionError();
			}

		});
	}

	/**
	 * プレイログ生成を送信する。
	 */
	private void sendPlayLogCreate() {
		final BaseSendData param = new BaseSendData();
		final String sendData = param.createSendData();
		PlatformFactory.get().sendConnection(UrlManager.Url.URL_REGIST_PLAY.getUrl(), sendData, new ConnectionResponseListener() {

			@Override
			public void onComplete(byte[] downloadData) {
				checkPlayLogResult(new String(downloadData));
				// Set after checkPlayLogResult, so settings are updated and saved before the next
				// poll reports RET_OK.
				m_nState = STATE_FINISH;
			}

			@Override
			public void onFailed(int responseCode, String responseMessage) {
				UIManager.get().showConnectionError();
				m_nState = STATE_BACK;
			}

		});
	}

	/**
	 * フリープレイ判定結果
	 * @param result 判定結果
	 */
	private void checkFreeTrialResult(String result) {
		final GameContext context = GameContext.get();
		final GameSettings gameSettings = context.getGameSettings();

		int ret;
		// Starts at -1 so a parse failure before error is read can never match the trial-used code
		// 3.
		int error = -1;

		GameDefine.log(TAG, "checkFreeTrialResult GET GP CONNECT DATA = " + result);

		try {
			final JsonReader jsReader = new JsonReader();
			final JsonValue jsVal = jsReader.parse(result);

			// A missing key or unparsable body lands in the catch and ret becomes -1; e.g. a reply
			// with ret 1 and error 0 but no message still ends as a connection error.
			ret = jsVal.getInt("ret");
			error = jsVal.getInt("error");

			// Both strings are URL-decoded and kept in GameSettings for the later toast and
			// dialog.
			gameSettings.freeMemberTrialMessage = URLDecoder.decode(jsVal.getString("message"), "UTF-8");
			gameSettings.freeMemberTrialTitle = URLDecoder.decode(jsVal.getString("title"), "UTF-8");
			GameDefine.log(TAG, "checkFreeTrialResult freeMemberTrialMessage=" + gameSettings.freeMemberTrialMessage + ", title=" + gameSettings.freeMemberTrialTitle);
		} catch (Exception e) {
			GameDefine.log(TAG,"checkFreeTrialResult GP GET CON JSON ERROR : "+e);
			ret = -1;
		}

		// Only ret above zero is success; with ret 0 and error 3 the flow goes to the trial-used
		// dialog, and any other error shows a connection error.
		if (ret <= 0) {
			GameDefine.loge(TAG, "checkFreeTrialResult ret=" + ret + ", error=" + error + " return to menu.");
			if (error == 3) {
				// 無料体験済み
				this.m_nState = STATE_BACK_CREATE_FONT;
			} else {
				// その他のエラー時
				UIManager.get().showConnectionError();
				this.m_nState = STATE_BACK;
			}
		} else {
			// Saves the decoded message and title before moving on to play-log creation.
			context.saveData();
			this.m_nState = STATE_FREEPLAY_RESULT_CREATE_FONT;
		}
	}

	/**
	 * プレイログ生成完了時の処理
	 */
	private void checkPlayLogResult(String result) {
		final GameContext context = GameContext.get();
		final GameSettings gameSettings = context.getGameSettings();
		// The toast appears only on a free member's first trial play, checked before the flags are
		// set below.
		if (gameSettings.isFreeMember && !gameSettings.isFreeMemberTrialChecked) {
			ToastManager.get().show(gameSettings.freeMemberTrialMessage);
		}
		// Both flags are set for every member type, so a later initializeConnection goes straight
		// to STATE_FINISH.
		gameSettings.isRegistPlay = true;
		gameSettings.isFreeMemberTrialChecked = true;

		context.saveData();
	}
}
