/*
 * Builds the request body that saves CPU-match continuation state. The constructor always copies
 * all five practice and streak values from a ContinueData. It then sets to 1 only the save_* flags
 * that the given SendType covers, and the others stay 0, so the flags alone mark which of the
 * copied values this request asks to save.
 */
package com.veldevo.hanafudaol.connection.senddata;

import com.veldevo.hanafudaol.data.ContinueData;

public class SendCpuContinueData extends BaseSendData
{
	/** 練習試合:CPU対戦で 連戦 ターンイベントの保存、復活に使用する情報 */
	String practice_turn_data	= "";			
	/** 練習試合： 連戦 オヤ設定の保存、復活に使用する情報(0:OYAに設定されている, 1:KOにが設定されている, -1:自分で選択) */
	int practice_next_hand 	= -1;		
	/** ストリーク： ストークを管理している保存、復活に使用する情報 */
	int current_streak 		= 0;			
	/** ストリーク： 連戦 ターンイベントの保存、復活に使用する情報 */
	String streak_turn_data	= "";			
	/** ストリーク： 連戦 オヤ設定の保存、復活に使用する情報(0:OYAに設定されている, 1:KOにが設定されている, -1:自分で選択) */
	int streak_next_hand		= -1;		

	/**
	 * Each flag is 0 by default and becomes 1 only in the constructor's switch. All five are sent
	 * as JSON ints alongside the values.
	 */
	int save_practice_turn_data	= 0;
	int save_practice_next_hand = 0;
	int save_current_streak 	= 0;
	int save_streak_turn_data 	= 0;
	int save_streak_next_hand 	= 0;
	
	/**
	 * Each constant picks a set of save flags. For example, SEND_STREAK_DATA sets
	 * save_current_streak, save_streak_turn_data and save_streak_next_hand and leaves both
	 * practice flags at 0.
	 */
	public enum SendType
	{
		// 練習試合：カード選択データ送信
		SEND_PRACTICE_TURN_DATA,
		// 練習試合：次の手設定送信
		SEND_PRACTICE_NEXT_HAND_DATA,
		// 練習試合：カード選択データ、次の手設定送信
		SEND_PRACTICE_CLEAR_TURN_DATA,
		// ストリーク：連勝数送信
		SEND_STREAK_CURRENT_NUM,
		// ストリーク：カード選択データ送信
		SEND_STREAK_TURN_DATA,
		// ストリーク：次の手設定送信
		SEND_STREAK_NEXT_HAND_DATA,
		// ストリーク：連勝数、カード選択データ、次の手設定送信
		SEND_STREAK_DATA,
		// 全情報送信
		SEND_ALL
	}

	public SendCpuContinueData( SendType send_type, ContinueData continue_data )
	{
		//データの保存オプション
		switch( send_type )
		{
		case SEND_PRACTICE_TURN_DATA:
			save_practice_turn_data = 1;
			break;
		case SEND_PRACTICE_NEXT_HAND_DATA:
			save_practice_next_hand = 1;
			break;
		// Sets the same flags as sending the practice turn data and the practice next hand
		// together.
		case SEND_PRACTICE_CLEAR_TURN_DATA:
			save_practice_next_hand = 1;
			save_practice_turn_data = 1;
			break;
		case SEND_STREAK_CURRENT_NUM:
			save_current_streak = 1;
			break;
		case SEND_STREAK_TURN_DATA:
			save_streak_turn_data = 1;
			break;
		case SEND_STREAK_NEXT_HAND_DATA:
			save_streak_next_hand = 1;
			break;
		case SEND_STREAK_DATA:
			save_current_streak = 1;
			save_streak_turn_data = 1;
			save_streak_next_hand = 1;
			break;
		// Sets all five flags.
		case SEND_ALL:
			save_practice_turn_data = 1;
			save_practice_next_hand = 1;
			save_current_streak = 1;
			save_streak_turn_data = 1;
			save_streak_next_hand = 1;
			
			break;
		}
		
		//連戦データ送信
		practice_turn_data	= continue_data.practice_turn_data;
		// The values are copied whatever the send type. A null continue_data throws
		// NullPointerException here, after the flags are already set.
		practice_next_hand	= continue_data.practice_next_hand;
		current_streak 		= continue_data.current_streak;
		streak_turn_data		= continue_data.streak_turn_data;
		streak_next_hand		= continue_data.streak_next_hand;
	}
}
