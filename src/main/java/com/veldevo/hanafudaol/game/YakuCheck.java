/*
 * Tracks, card by card, how close each of two players is to each yaku, and records the result in a
 * per-player flag table where 0 means none, 1 means one card short (リーチ) and 2 means complete.
 * setParam must run first: it fixes the current player and mode and deep-copies the caller's flag
 * and count tables. Each checkXxxReach updates the tables it is given and returns 1 when the card
 * just taken completes a set. The checkOnlyXxx variants run the same logic on the copies, so the
 * caller's tables stay untouched. Player indexes are 0 and 1, and 1-player addresses the opponent.
 */
package com.veldevo.hanafudaol.game;

import com.veldevo.hanafudaol.GameContext;

public class YakuCheck {

	// プレイヤーのアガリ情報保存用変数
	private static int[][] m_nReachCount;			//リーチのカウント保存する配列
	private static int[][] m_nCopyReachCount;		//リーチのカウント保存する配列
	/**
	 * Flag columns: 0 five lights, 1 four lights without November, 2 four lights with November, 3
	 * three lights without November, 4 猪鹿蝶, 5 cards 1/5/9, 6 cards 21/33/37, 7 March light with 盃,
	 * 8 August light with 盃, 9 tane, 10 tanzaku, 11 kasu.
	 */
	private static int[][] m_nReachFlag;			//リーチの状態を保存する配列
	private static int[][] m_nCopyReachFlag;		//リーチの状態を保存する配列
	private static int m_nNowPlayer;				//アクセス中プレイヤー
	private static int m_nGameMode;
	private static int m_nCpuMode;

	public static void setParam(final int player, final int mode, final int cpuMode,
			final int[][] flag, final int[][] count) {
		m_nNowPlayer = player;
		m_nGameMode = mode;
		m_nCpuMode = cpuMode;
		// The caller's tables are kept by reference, and the copies below are taken once, so
		// repeated checkOnly calls before the next setParam add up on the same copies.
		m_nReachCount = count;
		m_nReachFlag = flag;

		// The copy goes row by row because copying only the outer array would share the rows, and
		// checkOnly writes would then reach the caller's tables.
		m_nCopyReachCount = new int[m_nReachCount.length][];
		for (int i = 0; i < m_nReachCount.length; i++) {
			m_nCopyReachCount[i] = new int[m_nReachCount[i].length];
			System.arraycopy(m_nReachCount[i], 0, m_nCopyReachCount[i], 0, m_nReachCount[i].length);
		}
		m_nCopyReachFlag = new int[m_nReachFlag.length][];
		for (int i = 0; i < m_nReachFlag.length; i++) {
			m_nCopyReachFlag[i] = new int[m_nReachFlag[i].length];
			System.arraycopy(m_nReachFlag[i], 0, m_nCopyReachFlag[i], 0, m_nReachFlag[i].length);
		}
	}

	/**
	 * 光リーチが発生しているかを確認
	 *
	 * @param fudaID
	 * @return	光リーチの発生状態
	 */
	public static int checkOnlyKouReach(final int fudaID) {
		return checkKouReach(fudaID, m_nCopyReachFlag, m_nCopyReachCount);
	}

	/**
	 * 光リーチの発生状態の確認を行う
	 *
	 * @param fudaID
	 * @param flag
	 * @param count
	 * @return	光リーチの発生状態
	 */
	public static int checkKouReach(final int fudaID,
			int flag[][], int count[][]) {

		GameContext context = GameContext.get();

		int reachType = 0;
		// Each call adds one light whatever fudaID is.
		count[m_nNowPlayer][0] += 1;
		// fudaID/4+1 is the month, with four IDs per month; for example, IDs 8 to 11 give 3 and 28
		// to 31 give 8.
		if (fudaID/4+1 == 3) { //3月の光を取った場合
			// Outside practice mode this set always counts; in practice mode it counts only when
			// rule flag 2 is nonzero.
			if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[2]!=0) {
				count[m_nNowPlayer][6] = 1; //3月の光を取ったというフラグを入れる。
				// Holding 盃 completes the set; otherwise it is a reach only while the opponent
				// lacks 盃. The opponent's column 7 is cleared, since this player now holds the
				// March light.
				if( count[m_nNowPlayer][5]==1 ) //盃を取得済み
				{
					flag[m_nNowPlayer][7] =2; //リーチ完成
					reachType = 1;
				}
				else if( count[1-m_nNowPlayer][5]==0 )
				{
					flag[m_nNowPlayer][7] =1; //なんとかリーチ
				}
				flag[1-m_nNowPlayer][7] =0; //リーチ更新
			}
		}
		else if (fudaID/4+1 == 8) { //8月の光を取った場合
			if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[1]!=0) {
				count[m_nNowPlayer][7] = 1;
				if( count[m_nNowPlayer][5]==1 )
				{
					flag[m_nNowPlayer][8] =2; //リーチ完成
					reachType = 1;
				}
				else if( count[1-m_nNowPlayer][5]==0 )
				{
					flag[m_nNowPlayer][8] =1; //なんとかリーチ
				}
				flag[1-m_nNowPlayer][8] =0; //リーチ更新
			}
		}
		else if (fudaID/4+1 == 11) //11月の光を取った場合
		{
			count[m_nNowPlayer][4] = 1;
		}

		// Branches on how many lights this player now holds. The November light (count column 4)
		// decides between flag columns 1 and 2, and the opponent's light count decides whether a
		// reach is still possible.
		switch( count[m_nNowPlayer][0] )
		{
			case 1: //光1枚目
				flag[1-m_nNowPlayer][0] =0; //リーチ解除
				if( count[m_nNowPlayer][4]==1 )
				{
					flag[1-m_nNowPlayer][2] =0; //リーチ解除
				}
				break;
			case 2: //光2枚目
				if( count[m_nNowPlayer][4]==0 ){
					if( count[1-m_nNowPlayer][4]==1 )
					{
						if( count[1-m_nNowPlayer][0]!=3 )
						{
							flag[m_nNowPlayer][3] =1; //リーチ発生
						}
					}
					else
					{
						if( count[1-m_nNowPlayer][0]<2 )
						{
							flag[m_nNowPlayer][3] =1; //リーチ発生
						}
						else
						{
							flag[1-m_nNowPlayer][3] =0; //リーチ解除
						}
					}
				}
				flag[1-m_nNowPlayer][1] =0; //リーチ解除
				flag[1-m_nNowPlayer][2] =0; //リーチ解除
				break;
			case 3:	//光3枚目
				// Example: holding the November light, a third light gives a reach on column 2
				// unless the opponent holds exactly 2 lights. Column 3 is cleared because it
				// completes only without November.
				if( count[m_nNowPlayer][4]==1 ){
					if( count[1-m_nNowPlayer][0]!=2 )
					{
						flag[m_nNowPlayer][2] =1; //リーチ発生
					}
					flag[m_nNowPlayer][3] =0;
				}
				else{
					if( count[1-m_nNowPlayer][0]!=2 ){
						if( count[1-m_nNowPlayer][4]==0 )
						{
							flag[m_nNowPlayer][2] =1; //リーチ発生
							if( count[1-m_nNowPlayer][0]==0 )
							{
								flag[m_nNowPlayer][1] =1; //リーチ発生
							}
						}
						else{
							flag[m_nNowPlayer][1] =1; //リーチ発生
						}
					}
					flag[m_nNowPlayer][3] =2; //リーチ完成
					reachType = 1;
				}
				flag[1-m_nNowPlayer][3] =0; //リーチ解除
				break;
			case 4: //光4枚目
				// With four lights, column 0 becomes a reach only if the opponent holds no light,
				// and exactly one of columns 1 or 2 completes, depending on the November light.
				if( count[1-m_nNowPlayer][0]==0 ){
					flag[m_nNowPlayer][0] =1; //リーチ発生
				}
				if( count[m_nNowPlayer][4]==1 ){
					flag[m_nNowPlayer][2] =2; //リーチ完成
					reachType = 1;

					flag[m_nNowPlayer][1] =0;
					flag[m_nNowPlayer][3] =0;
				}
				else{
					flag[m_nNowPlayer][1] =2; //リーチ完成
					reachType = 1;

					flag[m_nNowPlayer][2] =0;
					flag[m_nNowPlayer][3] =0;
				}
				break;
			case 5: //ごこう
				flag[m_nNowPlayer][0] = 2; //リーチ完成
				reachType = 1;
				break;
			default:
				break;
		}
		// Returns 1 if this card completed any light set, else 0.
		return reachType;
	}

	/**
	 * たねリーチが発生しているかをチェック
	 *
	 * @param fudaID
	 * @return	たねリーチが発生しているか
	 */
	public static int checkOnlyTaneReach(final int fudaID) {
		return checkTaneReach(fudaID, m_nCopyReachFlag, m_nCopyReachCount);
	}

	/**
	 * たねの取得状況により、リーチが発生しているかをチェック
	 *
	 * @param fudaID
	 * @param flag
	 * @param count
	 * @return	たねリーチが発生しているか
	 */
	public static int checkTaneReach(final int fudaID,
			int flag[][], int count[][]) {

		GameContext context = GameContext.get();

		int reachType = 0;

		// The 盃 is recorded in count column 5 even when the rule checks below skip both sets.
		if (fudaID == 32)
		{
			count[m_nNowPlayer][5] = 1; //盃を取ったというフラグを入れる。
			if( !isPracticeMode() || context.getGameSettings().gameRuleFlag[2]!=0 ) {
				if( count[m_nNowPlayer][6]==1 )
				{
					flag[m_nNowPlayer][7] =2; //リーチ完成
					reachType = 1;
				}
				else if( count[1-m_nNowPlayer][6]==0 )
				{
					flag[m_nNowPlayer][7] =1; //なんとかリーチ
				}
			}

			if( !isPracticeMode() || context.getGameSettings().gameRuleFlag[1]!=0 ) {
				if( count[m_nNowPlayer][7]==1 )
				{
					flag[m_nNowPlayer][8] =2; //リーチ完成
					reachType = 1;
				}
				else if( count[1-m_nNowPlayer][7]==0 )
				{
					flag[m_nNowPlayer][8] =1; //なんとかリーチ
				}
			}
			// Both opponent columns are cleared regardless of the rule flags.
			flag[1-m_nNowPlayer][7] =0; //リーチ更新
			flag[1-m_nNowPlayer][8] =0;
		}

		//猪鹿蝶の札
		else if( fudaID == 20 || fudaID == 24 || fudaID == 36 )
		{
			// Three of these cards complete the set; two give a reach only when the opponent holds
			// none.
			count[m_nNowPlayer][8] += 1;
			if( count[m_nNowPlayer][8]==3 )
			{
				flag[m_nNowPlayer][4] = 2; //リーチ完成
				reachType = 1;
			}
			else if( count[m_nNowPlayer][8]==2 && count[1-m_nNowPlayer][8]==0 )
			{
				flag[m_nNowPlayer][4] = 1; //なんとかリーチ
			}
			flag[1-m_nNowPlayer][4] = 0; //リーチ更新
		}
		// Every call counts one tane, including the 盃 and the 猪鹿蝶 cards; from five on, each
		// further tane keeps the flag complete and returns 1.
		count[m_nNowPlayer][1] += 1;
		if(count[m_nNowPlayer][1]>=5) //仕上げ
		{
			flag[m_nNowPlayer][9] = 2; //リーチ完成
			flag[1-m_nNowPlayer][9] = 0; //リーチ更新

			reachType = 1;
		}
		else if(count[m_nNowPlayer][1]==4 && count[1-m_nNowPlayer][1]<=4)
		{
			// Four tane is a reach while the opponent holds at most four.
			flag[m_nNowPlayer][9] = 1; //リーチ発生
		}

		return reachType;
	}

	/**
	 * タンザクリーチが発生しているかをチェック
	 *
	 * @param fudaID
	 * @return	タンザクリーチが発生しているか
	 */
	public static int checkOnlyTanzakuReach(final int fudaID) {
		return checkTanzakuReach(fudaID, m_nCopyReachFlag, m_nCopyReachCount);
	}

	/**
	 * リーチの発生状態を確認する
	 *
	 * @param fudaID
	 * @param flag
	 * @param count
	 *
	 * @return	リーチの発生状態を確認
	 */
	public static int checkTanzakuReach(final int fudaID,
			int flag[][], int count[][]) {

		int reachType = 0;

		if (fudaID == 1 || fudaID == 5 || fudaID == 9)
		{
			/* 1月から 3月 */
			count[m_nNowPlayer][9] += 1;
			// Same three-card pattern: three complete the set, and two give a reach only if the
			// opponent holds none of these cards.
			if( count[m_nNowPlayer][9]==3 )
			{
				flag[m_nNowPlayer][5] =2; //リーチ完成
				reachType = 1;
			}
			else if( count[m_nNowPlayer][9]==2 )
			{
				if( count[1-m_nNowPlayer][9]==0 )
				{
					flag[m_nNowPlayer][5] =1; //なんとかリーチ
				}
			}
			flag[1-m_nNowPlayer][5] =0; //リーチ更新
		}

		else if( fudaID == 21 ||
			fudaID == 33 || fudaID == 37 )
		{
			// IDs 21, 33 and 37 fall in months 6, 9 and 10 by fudaID/4+1.
			count[m_nNowPlayer][10] += 1;

			if( count[m_nNowPlayer][10]==3 )
			{
				flag[m_nNowPlayer][6] =2; //リーチ完成
				reachType = 1;
			}
			else if( count[m_nNowPlayer][10]==2 )
			{
				if( count[1-m_nNowPlayer][10]==0 )
				{
					flag[m_nNowPlayer][6] =1; //なんとかリーチ
				}
			}
			flag[1-m_nNowPlayer][6] =0; //リーチ解除
		}

		// Each call adds one tanzaku. The opponent's column 10 is cleared only from six on, so at
		// exactly 5 it stays as it was.
		count[m_nNowPlayer][2] += 1;
		if(count[m_nNowPlayer][2]>=5)
		{
			flag[m_nNowPlayer][10] =2; //リーチ完成
			reachType = 1;

			if(count[m_nNowPlayer][2]>=6)
			{
				flag[1-m_nNowPlayer][10] =0; //リーチ解除
			}
		}
		else
		{
			// Four is a reach while the opponent holds at most five.
			if(count[m_nNowPlayer][2]==4 && count[1-m_nNowPlayer][2]<=5)
			{
				flag[m_nNowPlayer][10] =1; //リーチ発生
			}
		}

		return reachType;
	}

	/**
	 * カスリーチが発生しているかをチェック
	 *
	 * @param fudaID
	 * @return カスリーチが発生しているか
	 */
	public static int checkOnlyKasuReach(final int fudaID) {
		return checkKasuReach(fudaID, m_nCopyReachFlag, m_nCopyReachCount);
	}

	/**
	 * カスの取得枚数により、リーチが発生しているかをチェック
	 *
	 * @param fudaID
	 * @param flag
	 * @param count
	 *
	 * @return 	カスリーチが発生しているか
	 */
	public static int checkKasuReach(final int fudaID,
			int flag[][], int count[][]) {

		int reachType = 0;

		// Ten kasu complete the set, and the opponent's flag is cleared from 15 on. Counts 5 to 9
		// set a reach while the opponent holds at most 15; for example, 7 against 3 sets column 11
		// to 1.
		count[m_nNowPlayer][3] += 1;
		if(count[m_nNowPlayer][3]>=10) //仕上げ
		{
			flag[m_nNowPlayer][11] = 2; //リーチ完成
			reachType = 1;
			if(count[m_nNowPlayer][3]>=15)
			{
				flag[1-m_nNowPlayer][11] = 0; //リーチ更新
			}
		}
		else if(count[m_nNowPlayer][3]>=5 && count[1-m_nNowPlayer][3]<=15)
		{
			flag[m_nNowPlayer][11] = 1; //リーチ発生
		}

		return reachType;
	}

	private static boolean isPracticeMode() {
		// True only when both the game mode and the CPU mode stored by setParam are 0.
		return m_nGameMode==0&&m_nCpuMode==0;
	}
}
