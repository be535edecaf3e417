package com.veldevo.hanafudaol.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J9/J10: the practice menu's four levels become a real difficulty that GameScene's CPU compares
 * with 10, 20 and 30; the streak unlock counts a win under the level converted back.
 */
public class CpuDifficultyTest {

	@Test
	public void levelsMapIntoTheirBandAndBandBordersBelongToTheLowerLevel() {
		int[][] borders = {{-1, 0}, {10, 0}, {11, 1}, {20, 1}, {21, 2}, {30, 2}, {31, 3}, {99, 3}};
		for (int[] b : borders) {
			assertEquals("real " + b[0], b[1], CpuDifficulty.convertPracticeDifficulty(b[0]));
		}
		CpuDifficulty d = new CpuDifficulty();
		for (int level = CpuDifficulty.BATTLE_DIFFICULTY_EASY; level < CpuDifficulty.BATTLE_DIFFICULTY_NUM; level++) {
			d.setPracticeDifficulty(level);
			assertEquals("level " + level, level, CpuDifficulty.convertPracticeDifficulty(d.getDifficulty()));
		}
	}
}
