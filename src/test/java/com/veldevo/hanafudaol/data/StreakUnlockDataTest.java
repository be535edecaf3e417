package com.veldevo.hanafudaol.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J10: the streak game unlocks after enough practice wins; harder wins count for easier levels. */
public class StreakUnlockDataTest {

	private static StreakUnlockData data(int[] constraint, int[] wins) {
		StreakUnlockData d = new StreakUnlockData();
		d.mDifficultyWinConstraintNum = constraint;
		d.mDifficultyWinNum = wins;
		return d;
	}

	@Test
	public void winsAtHigherLevelsCountButLowerOnesDoNot() {
		assertTrue(data(new int[] {0, 3, 0, 0}, new int[] {0, 1, 1, 1}).checkUnlockClear());
		assertFalse(data(new int[] {0, 3, 0, 0}, new int[] {9, 1, 1, 0}).checkUnlockClear());
		assertFalse(data(new int[] {0, 0, 0, 1}, new int[] {5, 5, 5, 0}).checkUnlockClear());
		assertTrue(data(new int[] {2, 0, 1, 0}, new int[] {0, 1, 0, 1}).checkUnlockClear());
		assertFalse(data(new int[] {2, 0, 2, 0}, new int[] {0, 1, 0, 1}).checkUnlockClear());

		StreakUnlockData unlocked = data(new int[] {0, 3, 0, 0}, new int[] {0, 0, 0, 0});
		unlocked.mUnlocked = true;
		assertTrue(unlocked.checkUnlockClear());

		// The menu's hint: lowest constrained level, its target, wins that count towards it.
		StreakUnlockData hint = data(new int[] {0, 3, 0, 0}, new int[] {4, 1, 0, 1});
		assertEquals(1, hint.getConstraintDifficulty());
		assertEquals(3, hint.getConstraintWinNum(1));
		assertEquals(2, hint.getCurrentWinNum(1));
	}
}
