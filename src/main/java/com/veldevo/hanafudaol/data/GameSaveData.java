/*
 * Holds save state for CPU play: the CPU difficulty, the current streak, the STREAK record and
 * unlock data, and the STREAK ranking received from the server. updateCurrentStreak raises the
 * best-streak entry in the record data whenever the current streak passes it. initData replaces
 * the difficulty, record and unlock objects and resets the counts, but it does not clear the
 * stored ranking JSON.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.game.CpuDifficulty;

public class GameSaveData
{
	private static final String TAG = "GameSaveData";

	/** 現在設定されているCPU難易度 */
	private CpuDifficulty cpuDifficulty;

	/** STREAKモード中、現在の連勝数 */
	public int currentGameStreak;

	/** 連戦アンロックデータ */
	private StreakUnlockData streakUnlockData;

	/** 自分のランク */
	private int myStreakRank;

	/** 連戦ユーザの数 */
	private int streakUserCount;

	/** 戦績データ(STREAKモード用) */
	private StreakRecordData streakRecordData;

	/** サーバからもらったランキングデータJSON形式(上) */
	private JsonValue streakRankUpperData;

	/** サーバからもらったランキングデータJSON形式(下) */
	private JsonValue streakRankDownerData;

	public GameSaveData()
	{
		initData();
	}

	/**
	 * ゲームデータの初期化.
	 */
	public void initData()
	{
		// New instances are created, so any reference taken earlier from getStreakRecordData or
		// getStreakUnlockData still points to the old object.
		cpuDifficulty		= new CpuDifficulty();
		streakRecordData	= new StreakRecordData();
		streakUnlockData	= new StreakUnlockData();

		//現在の連勝数を初期化
		currentGameStreak		= 0;

		//ランキングのやつ
		myStreakRank 			= 0;
		// The ranking JSON fields are not reset here.
		streakUserCount 	= 0;
	}

	/**
	 * STREAKモード用のランキングデータ.
	 */
	public void setMyStreakRank( int data )
	{
		myStreakRank = data;
	}

	/**
	 * 現在の自分のランキング順位.
	 */
	public int getMyStreakRank()
	{
		return myStreakRank;
	}

	/**
	 * STREAKランキングユーザ数の設定.
	 */
	public void setStreakRankingCount( int data )
	{
		streakUserCount = data;
	}

	/**
	 * STREAKランキングユーザ数.
	 */
	public int getStreakRankingCount()
	{
		return streakUserCount;
	}

	/**
	 * STREAKランキングのユーザデータ.
	 */
	public void setStreakRankingUserData( JsonValue upperData, JsonValue downerData )
	{
		// Both values are stored by reference, and null is accepted.
		streakRankUpperData		= upperData;
		streakRankDownerData	= downerData;
	}

	public JsonValue getStreakrankUpperData()
	{
		return streakRankUpperData;
	}

	public JsonValue getStreakrankDownerData()
	{
		return streakRankDownerData;
	}

	/**
	 * STREAKモード中の現在の連勝数.
	 */
	public int getCurrentGameStreak()
	{
		return currentGameStreak;
	}

	/**
	 * STREAKモード中の現在の連勝数を設定.
	 */
	public void setCurrentGameStreak( int streak )
	{
		currentGameStreak = streak;
	}

	public void updateCurrentStreak()
	{
		// Increments first and then compares. With a record of 3, a current streak of 3 becomes 4
		// and the record becomes 4.
		currentGameStreak++;
		// ストリーク最長記録の更新
		if( currentGameStreak > streakRecordData.recordData[StreakRecordData.AddRecordType.STREAK.type] ){
			streakRecordData.recordData[StreakRecordData.AddRecordType.STREAK.type] = currentGameStreak;
		}
	}

	public void clearCurrentStreak()
	{
		// Resets only the current streak. The best streak in the record data is kept.
		currentGameStreak = 0;
	}

	/**
	 * STREAKモードの戦績データを返す.
	 */
	public StreakRecordData getStreakRecordData()
	{
		return streakRecordData;
	}

	/**
	 * 練習モードの難易度の設定.
	 */
	public void setPracticeDifficulty( int level )
	{
		// The level is passed to CpuDifficulty without any check here.
		cpuDifficulty.setPracticeDifficulty( level );
	}

	/**
	 * STREAKモードの難易度設定.
	 */
	public void setStreakDifficulty()
	{
		cpuDifficulty.setStreakDifficulty();
	}

	/**
	 * 設定されている難易度
	 */
	public int getCpuDifficulty()
	{
		// Returns whichever difficulty CpuDifficulty holds after the last practice or STREAK
		// setting.
		return cpuDifficulty.getDifficulty();
	}

	/**
	 * STREAKモードのアンロック状況を返す.
	 */
	public StreakUnlockData getStreakUnlockData()
	{
		return streakUnlockData;
	}
}
