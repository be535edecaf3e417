package com.veldevo.hanafudaol.data;

/**
 * Defaults from clear(): empty strings and -1 for the hand settings, meaning no continuation data.
 */
public class ContinueData
{
	/** 練習試合:CPU対戦で 連戦 ターンイベントの保存、復活に使用する情報 */
	public String practice_turn_data;
	/** 練習試合： 連戦 オヤ設定の保存、復活に使用する情報(0:OYAに設定されている, 1:KOにが設定されている, -1:自分で選択) */
	public int practice_next_hand;
	/** ストリーク： ストークを管理している保存、復活に使用する情報 */
	public int current_streak;
	/** ストリーク： 連戦 ターンイベントの保存、復活に使用する情報 */
	public String streak_turn_data;
	/** ストリーク： 連戦 オヤ設定の保存、復活に使用する情報(0:OYAに設定されている, 1:KOにが設定されている, -1:自分で選択) */
	public int streak_next_hand;

	public ContinueData()
	{
		clear();
	}

	public void clear()
	{
		practice_turn_data = "";
		practice_next_hand = -1;
		current_streak 		= 0;
		streak_turn_data	= "";
		streak_next_hand	= -1;
	}
}
