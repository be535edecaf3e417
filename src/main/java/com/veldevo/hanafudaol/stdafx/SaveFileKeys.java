/*
 * Defines fixed string key constants. Their names point to turn and next-hand data for practice
 * and streak play, a current streak number, and the trans code and content.
 */
package com.veldevo.hanafudaol.stdafx;

public class SaveFileKeys {
	public static final String KEY_PRACTICE_TURN_DATA = "cpuPracticeTurnData";
	public static final String KEY_PRACTICE_NEXT_HAND_DATA = "cpuPracticeNextHandData";
	public static final String KEY_STREAK_CURRENT_NUM = "cpuStreakCurrentNum";
	public static final String KEY_STREAK_TURN_DATA = "cpuStreakTurnData";
	public static final String KEY_STREAK_NEXT_HAND_DATA = "cpuStreakNextHandData";
	public static final String KEY_TRANS_CODE = "transcode";
	public static final String KEY_TRANS_CONTENT = "transcontent";
}
