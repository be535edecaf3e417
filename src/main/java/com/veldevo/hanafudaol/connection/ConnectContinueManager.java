/*
 * Moves the CPU-game continue data between local storage and the server under five fixed file
 * keys. applyGetContinueResultData takes a server result, fills a temporary ContinueData and
 * rewrites the local keys from it. startSaveContinueConnection uploads a ContinueData and only
 * logs the outcome. needSendContinueData arms a one-shot flag that sendLocalContinueData consumes
 * to upload all local keys. allClearContinueData deletes the keys and disarms the flag.
 */
package com.veldevo.hanafudaol.connection;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.connection.senddata.SendCpuContinueData;
import com.veldevo.hanafudaol.data.ContinueData;
import com.veldevo.hanafudaol.data.TurnDataHelper;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.UIManager;

/**
 * つづきから復帰クラス
 *
 */
public class ConnectContinueManager
{

	private static final String TAG = "ConnectContinueManager";

	private static ConnectContinueManager self = new ConnectContinueManager();

	// つづきから復帰必要フィールド
	private ContinueData mTmpContinueData;				// つづきから復帰情報

	private boolean needSendLocalData;					// つづきから復帰送信フラグ（true=送信必要）

	/**
	 * コンストラクタ
	 */
	public ConnectContinueManager()
	{
		needSendLocalData = false;
		mTmpContinueData = new ContinueData();
	}

	public static ConnectContinueManager get()
	{
		return self;
	}

	/**
	 * つづきから結果から復帰データ受信
	 * @param resultJson 復帰結果
	 * @param idStr		接続ID
	 * @return result
	 */
	public boolean applyGetContinueResultData(final JsonValue resultJson, final String idStr)
	{
		boolean result = false;

		try {
			// Every key is read with idStr as a prefix, so a prefix of c_ reads c_status. Only
			// status 1 restores; any other status returns false and leaves local files untouched.
			final int status = resultJson.getInt(idStr + "status");

			if (status == 1) {
				mTmpContinueData.practice_turn_data = resultJson.getString(idStr + "practice_turn_data");
				mTmpContinueData.practice_next_hand = resultJson.getInt(idStr + "practice_next_hand");
				mTmpContinueData.current_streak = resultJson.getInt(idStr + "current_streak");
				mTmpContinueData.streak_turn_data = resultJson.getString(idStr + "streak_turn_data");
				mTmpContinueData.streak_next_hand = resultJson.getInt(idStr + "streak_next_hand");

				// 受信結果から復帰に保存
				saveGetContinueData();

				result = true;
			}
		} catch (final Exception e) {
			UIManager.get().showConnectionError();
			GameDefine.loge(TAG, "applyGetContinueResultData exception=" + e.getMessage());
		}

		return result;
	}

	/**
	 * つづきからデータ保存送信
	 * @param sendType つづきから送信タイプ
	 * @param cData つづきから情報
	 */
	public void startSaveContinueConnection(final SendCpuContinueData.SendType sendType, final ContinueData cData)
	{
		final SendCpuContinueData data = new SendCpuContinueData(sendType, cData);
		final String sendData = data.createSendData();
		PlatformFactory.get().sendConnection(UrlManager.Url.URL_SAVE_CPU_CONTINUE_DATA.getUrl(), sendData, new ConnectionResponseListener() {
			@Override
			public void onComplete(final byte[] downloadData) {
				final String str = new String(downloadData);
				GameDefine.log(TAG, "startSaveContinueConnection Success : str = " + str);

				final JsonReader	jsReader = new JsonReader();
				// If parsing fails, status stays 0 and the save is logged as failed.
				int status = 0;
				try {
					status = jsReader.parse(str).getInt("status");
				} catch (final Exception e) {
					GameDefine.loge(TAG, "startSaveContinueConnection parse exception=" + e.getMessage());
				}

				if (status == 1)
				{
					GameDefine.loge(TAG, "startSaveContinueConnection Success saveSuccess.");
				} else {
					GameDefine.loge(TAG, "startSaveContinueConnection Success saveFailed.");
				}
			}

			@Override
			public void onFailed(final int responseCode, final String responseMessage) {
				GameDefine.loge(TAG, "startSaveContinueConnection onFailed responseCode=" + responseCode + ", responseMessage=" + responseMessage);
			}
		});
	}

	public void needSendContinueData()
	{
		needSendLocalData = true;
	}

	public void sendLocalContinueData()
	{
		if (needSendLocalData == false)
		{
			GameDefine.log( TAG, "sendLocalContinueData no need to send local continue data" );
			return;
		}
		// Cleared before sending, so the upload is attempted once even if it then fails.
		needSendLocalData = false;

		ContinueData continueData = new ContinueData();
		continueData.practice_turn_data = PlatformFactory.get().readFromFile("cpuPracticeTurnData", "");
		// The defaults -1 and 0 match the values saveGetContinueData leaves unwritten, so keys
		// that are absent read back as those values.
		continueData.practice_next_hand = PlatformFactory.get().readFromFile("cpuPracticeNextHandData",	-1);
		continueData.current_streak = PlatformFactory.get().readFromFile("cpuStreakCurrentNum",			0);
		continueData.streak_turn_data = PlatformFactory.get().readFromFile("cpuStreakTurnData",			"");
		continueData.streak_next_hand = PlatformFactory.get().readFromFile("cpuStreakNextHandData",		-1);
		startSaveContinueConnection(SendCpuContinueData.SendType.SEND_ALL, continueData);
	}

	/**
	 * つづきから復帰情報保存
	 */
	private void saveGetContinueData()
	{
		// Clearing first means any key not rewritten below stays absent; it also drops a pending
		// upload flag.
		allClearContinueData();

		TurnDataHelper.saveTurnDataCore( mTmpContinueData.practice_turn_data, "cpuPracticeTurnData" );
		// Next-hand values are stored only when 0 or above, and the streak count only when above
		// 0. For example, a practice_next_hand of -1 leaves that key deleted.
		if (mTmpContinueData.practice_next_hand >= 0)
		{
			PlatformFactory.get().saveToFile("cpuPracticeNextHandData", mTmpContinueData.practice_next_hand);
		}
		if (mTmpContinueData.current_streak > 0)
		{
			PlatformFactory.get().saveToFile("cpuStreakCurrentNum", mTmpContinueData.current_streak);
		}
		TurnDataHelper.saveTurnDataCore( mTmpContinueData.streak_turn_data, "cpuStreakTurnData" );
		if (mTmpContinueData.streak_next_hand >= 0)
		{
			PlatformFactory.get().saveToFile("cpuStreakNextHandData", mTmpContinueData.streak_next_hand);
		}
	}

	/**
	 * つづきから復帰データ削除
	 */
	public void allClearContinueData()
	{
		needSendLocalData = false;
		PlatformFactory.get().deleteFromFile("cpuPracticeTurnData");
		PlatformFactory.get().deleteFromFile("cpuPracticeNextHandData");
		PlatformFactory.get().deleteFromFile("cpuStreakCurrentNum");
		PlatformFactory.get().deleteFromFile("cpuStreakTurnData");
		PlatformFactory.get().deleteFromFile("cpuStreakNextHandData");
	}
}
