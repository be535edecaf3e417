/*
 * Decides whether an unlock condition is met from win counts at four difficulty levels. Wins at a
 * higher level also count toward a lower level's target.
 */
package com.veldevo.hanafudaol.data;

public class StreakUnlockData {
	
	public int[] mDifficultyWinNum = {0,0,0,0};
	public int[] mDifficultyWinConstraintNum = {0,0,0,0};
	public boolean mUnlocked = false;
	
	public int mMinPlayMonth = 3;
	
	public boolean checkUnlockClear() {
		if (mUnlocked) {
			return true;
		}
		
		boolean canUnlock = true;
		for (int i = 0; i < 4; i++) {
			if (mDifficultyWinNum[i] < mDifficultyWinConstraintNum[i]) {
				
				// 上位難易度で勝利した分が勝利条件を満たすか判定
				boolean upperWin = false;
				int addWin = mDifficultyWinNum[i];
				// Adds up wins from level i upward. For example, wins {1,0,2,0} against a target
				// of 3 at level 0 reach 3 at j=2, so level 0 passes.
				for (int j = i + 1; j < 4; j++) {
					addWin += mDifficultyWinNum[j];
					if (addWin >= mDifficultyWinConstraintNum[i]) {
						upperWin = true;
						break;
					}
				}
				
				if (!upperWin) {
					canUnlock = false;
					break;
				}
			}
		}
		
		return canUnlock;
	}
	
	public int getConstraintDifficulty() {
		int constraintDifficulty = 0;
		for (int i = 0; i < 4; i++) {
			if (mDifficultyWinConstraintNum[i] > 0) {
				// Returns the first level with a positive target, or 0 when no level has one.
				constraintDifficulty = i;
				break;
			}
		}
		return constraintDifficulty;
	}
	
	public int getConstraintWinNum(int difficulty) {
		int constraintWinNum = mDifficultyWinConstraintNum[difficulty];
		return constraintWinNum;
	}
	
	public int getCurrentWinNum(int difficulty) {
		int currentWinNum = 0;
		for (int i = difficulty; i < 4; i++) {
			currentWinNum += mDifficultyWinNum[i];
		}
		return currentWinNum;
	}

}
