package com.veldevo.hanafudaol.connection.senddata;

/**
 * Builds the request body that reports STREAK unlock status and four per-difficulty integers.
 * setData fills them after construction; until it is called, every field is 0.
 */
public class SendStreakUnlockData extends BaseSendData
{
	/** STREAKモード開放フラグ */
	public int unlock;

	/** STREAK達成難易度*/
	public int difficulty_easy;
	public int difficulty_normal;
	public int difficulty_hard;
	public int difficulty_veryhard;

	public SendStreakUnlockData()
	{
	}

	public void setData( boolean streakUnlock, int difficultyEasy, int difficultyNormal, int difficultyHard, int difficultyVeryhard )
	{
		// The boolean is sent as an int: true gives 1 and false gives 0.
		this.unlock 			= (streakUnlock == true)? 1:0;
		this.difficulty_easy 	= difficultyEasy;
		this.difficulty_normal 	= difficultyNormal;
		this.difficulty_hard 	= difficultyHard;
		this.difficulty_veryhard= difficultyVeryhard;
	}
}
