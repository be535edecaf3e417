/*
 * Fetches or records the player's streak data on the server and writes the reply into the save
 * data and settings. A caller runs setup() to choose GET or UPDATE and enter the init state, then
 * calls sendConnection(). The response is parsed and passed to applyResultData, which sets the
 * state to none on success or to error otherwise. isFinished() and isError() read that state. Each
 * instance keeps its own state, and applyResultData can also be called directly with a key prefix.
 */
package com.veldevo.hanafudaol.connection;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.senddata.SendGameStreakData;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.StreakRecordData;
import com.veldevo.hanafudaol.data.StreakUnlockData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.UIManager;

/**
 * ストリークアクセスクラス
 *
 */
public class ConnectGameStreak
{
	private static final String TAG = "ConnectGameStreak";

	// 通信関連フィールド
	private static final int STATE_NONE = 0;
	private static final int STATE_INIT = 1;
	private static final int STATE_CONNECT = 2;
	private static final int STATE_CONNECT_ERROR = 3;

	/**
	 * 通信の種類
	 */
	public enum StreakConnection{
		CONNECTION_GET(0),
		CONNECTION_UPDATE(1),
		;

		int index;
		private StreakConnection(int i)
		{
			index = i;
		}
	}


	private StreakConnection streakConnection;
	private int m_nState;

	// コンストラクタ
	public ConnectGameStreak()
	{
		m_nState = STATE_NONE;
	}

	// 通信セットアップ
	public void setup(final StreakConnection connection)
	{
		streakConnection = connection;
		m_nState = STATE_INIT;
	}

	// 送信
	public void sendConnection()
	{
		try {
			final SendGameStreakData data = new SendGameStreakData();
			String url;
			// Any value other than CONNECTION_GET, including null when setup() was not called,
			// takes the update path, which adds the record data to the request before it is
			// serialized.
			if (streakConnection == StreakConnection.CONNECTION_GET) {
				url = UrlManager.Url.URL_GET_RECORD_STREAK.getUrl();
			} else {
				data.setRecordData();
				url = UrlManager.Url.URL_RECORD_STREAK.getUrl();
			}

			final String sendData = data.createSendData();
			PlatformFactory.get().sendConnection(url, sendData, new ConnectionResponseListener() {
				@Override
				public void onComplete(final byte[] downloadData) {
					final String str = new String(downloadData);
					GameDefine.log(TAG, "Connect Success : str = " + str);
					final JsonReader jsReader = new JsonReader();
					final JsonValue jsVal;
					try {
						// A reply that is not JSON sets the error state without showing the
						// connection error.
						jsVal = jsReader.parse(str);
					} catch (final Exception e) {
						GameDefine.loge(TAG, "onComplete parse exception=" + e.getMessage());
						m_nState = STATE_CONNECT_ERROR;
						return;
					}

					applyResultData(jsVal,"");
				}

				@Override
				public void onFailed(final int responseCode, final String responseMessage) {
					m_nState = STATE_CONNECT_ERROR;
					UIManager.get().showConnectionError();
				}
			});
		} catch (final Exception e) {
			GameDefine.loge("error", "ConnectGameStreak.update e=" + e.getMessage());
		}
	}

	/**
	 * idString is prefixed to each top-level key, so a prefix of s_ reads s_status; sendConnection
	 * passes an empty prefix. Returns true only when status is 1 and every field was applied.
	 */
	public boolean applyResultData(final JsonValue retValue, String idString)
	{
		boolean result = true;
		try {
			final int result_status = retValue.getInt(idString + "status");
			// error_msg is read before the status check, so it must be present even on success; a
			// missing key throws and ends in the error state.
			final String result_error_msg = retValue.getString(idString + "error_msg");

			if (result_status != 1) {
				m_nState = STATE_CONNECT_ERROR;
				GameDefine.log("ConnectGameStreak", "applyResultData result error message=" + result_error_msg);

				result = false;
			} else {
				final GameContext context = GameContext.get();	// GameSaveDataを得る
				final GameSaveData gameSaveData = context.getGameSaveData();
				final GameSettings gameSettings = context.getGameSettings();

				// ストリーク取得回数設定
				final StreakRecordData streakRankData = gameSaveData.getStreakRecordData();
				// If a later key is missing, the fields already written stay applied while the
				// state becomes error.
				streakRankData.setValue( retValue.get(idString + "records") );	// 減算送信後のレコード数,各ストリークレコード(0～3)
				gameSaveData.setMyStreakRank( retValue.getInt(idString + "rank") ); // 自分の順位(ranking用)

				// GP設定
				gameSettings.setGp( retValue.getInt(idString + "gp") ); // GP(streak用)

				// ランキング情報設定
				gameSaveData.setStreakRankingCount( retValue.getInt(idString + "rank_num") ); // ランキング表示数
				gameSaveData.setStreakRankingUserData( retValue.get(idString + "rank_user_up"), retValue.get(idString + "rank_user_down") );

				// ストリークロック情報設定
				StreakUnlockData streakUnlockData = gameSaveData.getStreakUnlockData();
				final JsonValue unlock_param = retValue.get(idString + "unlock_param");
				// Any unlock value other than 1 means locked.
				streakUnlockData.mUnlocked			= unlock_param.getInt("unlock")==1;		// アンロックしているか
				streakUnlockData.mDifficultyWinNum[0]	= unlock_param.getInt("difficulty_easy");	// Easyでの勝利数
				streakUnlockData.mDifficultyWinNum[1]	= unlock_param.getInt("difficulty_normal");// Normalでの勝利数
				streakUnlockData.mDifficultyWinNum[2]	= unlock_param.getInt("difficulty_hard");	// Hardでの勝利数
				streakUnlockData.mDifficultyWinNum[3]	= unlock_param.getInt("difficulty_veryhard");// Very Hardでの勝利数

				final JsonValue unlock_constraint = retValue.get(idString + "unlock_constraint");
				streakUnlockData.mMinPlayMonth						= unlock_constraint.getInt("min_month");	// サインインからの最小プレイ月数
				streakUnlockData.mDifficultyWinConstraintNum[0]		= unlock_constraint.getInt("difficulty_easy");	// 解除に必要な、Easyでの勝利数
				streakUnlockData.mDifficultyWinConstraintNum[1]		= unlock_constraint.getInt("difficulty_normal");// 解除に必要な、Normalでの勝利数
				streakUnlockData.mDifficultyWinConstraintNum[2]		= unlock_constraint.getInt("difficulty_hard");	// 解除に必要な、Hardでの勝利数
				streakUnlockData.mDifficultyWinConstraintNum[3]		= unlock_constraint.getInt("difficulty_veryhard");// 解除に必要な、Very Hardでの勝利数
				m_nState = STATE_NONE;
			}
		} catch (final Exception e) {
			GameDefine.loge( TAG, "applyResultData exception=" + e.getMessage() );
			m_nState = STATE_CONNECT_ERROR;
			result = false;
		}
		return result;
	}

	public boolean isFinished()
	{
		// Also true before setup(), since the constructor starts in STATE_NONE. After setup() it
		// stays false until a reply is applied or an error is recorded.
		return m_nState == STATE_NONE || m_nState == STATE_CONNECT_ERROR;
	}

	public boolean isError()
	{
		return m_nState == STATE_CONNECT_ERROR;
	}

}
