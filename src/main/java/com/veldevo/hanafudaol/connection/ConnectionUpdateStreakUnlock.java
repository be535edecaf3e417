/*
 * Uploads the saved streak-unlock progress and replaces it with the server's copy. setup() marks
 * the object as pending, and sendConnection posts the unlock flag and four per-difficulty win
 * counts. The listener passes the parsed reply to checkResultData, which writes the returned
 * values and limits into the same StreakUnlockData. isFinished becomes true when the reply has
 * been applied or the exchange has failed.
 */
package com.veldevo.hanafudaol.connection;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.senddata.SendStreakUnlockData;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.StreakUnlockData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.UIManager;

public class ConnectionUpdateStreakUnlock
{
	private static final int STATE_NONE = 0;
	private static final int STATE_INIT = 1;
	private static final int STATE_CONNECT = 2;
	private static final int STATE_CONNECT_ERROR = 3;
	
	
	/**
	 * Starts as STATE_NONE, so isFinished is true before setup(). setup() makes it false until a
	 * listener outcome sets STATE_NONE or STATE_CONNECT_ERROR.
	 */
	private int m_nState = STATE_NONE;
	
	public void setup()
	{
		m_nState = STATE_INIT;
	}
	
	/**
	 * If building or posting throws, the error is only logged and the state is left unchanged, so
	 * after setup() isFinished may stay false.
	 */
	public void sendConnection()
	{
		try {
			final SendStreakUnlockData sendData = new SendStreakUnlockData();
			
			GameSaveData gameSaveData = GameContext.get().getGameSaveData();
			StreakUnlockData streakUnlockData = gameSaveData.getStreakUnlockData();
			// Indices 0 to 3 follow the order easy, normal, hard, very hard, matching the keys
			// checkResultData reads back.
			sendData.setData(streakUnlockData.mUnlocked, 
					streakUnlockData.mDifficultyWinNum[0],
					streakUnlockData.mDifficultyWinNum[1],
					streakUnlockData.mDifficultyWinNum[2],
					streakUnlockData.mDifficultyWinNum[3]);
			
			
			final String strUrl = UrlManager.Url.URL_UPDATE_STREAK_UNLOCK.getUrl();
			String strSendData = sendData.createSendData();
			PlatformFactory.get().sendConnection(strUrl, strSendData, new ConnectionResponseListener()
			{
				@Override
				public void onComplete(byte[] downloadData) 
				{
					String retString = new String(downloadData);
					GameDefine.log("ConnectionUpdateStreakUnlock","Connect Success : str = " + retString);
					
					JsonReader jsReader = new JsonReader();
	
					try {
						JsonValue jsVal = jsReader.parse(retString);
						// checkResultData throws on a status other than 1 or on a missing key, and
						// that lands in the catch below as a connection error.
						checkResultData(jsVal);
						m_nState = STATE_NONE;
					}
					catch (Exception e) {
						e.printStackTrace();
						m_nState = STATE_CONNECT_ERROR;
					}
				}
	
				@Override
				public void onFailed(int responseCode, String responseMessage) {
					// Only the network-failure path shows the error dialog; a bad reply sets the
					// same state without showing anything.
					m_nState = STATE_CONNECT_ERROR;
					UIManager.get().showConnectionError();
				}
			});
		}
		catch (Exception e) {
			GameDefine.loge("error", "ConnectionUpdateStreakUnlock.update e="+e.getMessage());
		}
	}

	/**
	 * Requires status 1. error_msg is read before that check, so a reply without it fails even
	 * when the status is 1. Values are written field by field, so a key missing part way through
	 * leaves the earlier fields already replaced. Nothing is saved here.
	 */
	private void checkResultData(JsonValue retValue) throws Exception
	{
		int success = retValue.getInt("status");
		String errorMsg = retValue.getString("error_msg");
		if(success != 1)
		{
			throw new Exception("Update ConnectionUpdateStreakUnlock failed!!! " + "errorMsg ="+errorMsg);
		}
		
		GameSaveData gameSaveData = GameContext.get().getGameSaveData();
		StreakUnlockData streakUnlockData = gameSaveData.getStreakUnlockData();
		
		JsonValue retValueUnlockParam = retValue.get("unlock_param");
		int unlock = retValueUnlockParam.getInt("unlock");
		// Any value other than 1 counts as locked.
		streakUnlockData.mUnlocked = (unlock == 1);
		streakUnlockData.mDifficultyWinNum[0] = retValueUnlockParam.getInt("difficulty_easy");
		streakUnlockData.mDifficultyWinNum[1] = retValueUnlockParam.getInt("difficulty_normal");
		streakUnlockData.mDifficultyWinNum[2] = retValueUnlockParam.getInt("difficulty_hard");
		streakUnlockData.mDifficultyWinNum[3] = retValueUnlockParam.getInt("difficulty_veryhard");

		JsonValue retValueUnlockConstraint = retValue.get("unlock_constraint");
		streakUnlockData.mMinPlayMonth = retValueUnlockConstraint.getInt("min_month");
		streakUnlockData.mDifficultyWinConstraintNum[0] = retValueUnlockConstraint.getInt("difficulty_easy");
		streakUnlockData.mDifficultyWinConstraintNum[1] = retValueUnlockConstraint.getInt("difficulty_normal");
		streakUnlockData.mDifficultyWinConstraintNum[2] = retValueUnlockConstraint.getInt("difficulty_hard");
		streakUnlockData.mDifficultyWinConstraintNum[3] = retValueUnlockConstraint.getInt("difficulty_veryhard");
	}
	
	/**
	 * Returns true for both success and failure, so the result alone does not tell which one
	 * happened.
	 */
	public boolean isFinished() 
	{
		return(m_nState == STATE_NONE || m_nState == STATE_CONNECT_ERROR);
	}

}
