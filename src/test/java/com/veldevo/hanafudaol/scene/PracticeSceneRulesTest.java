package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.stub.ProgramStart;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9 scoring rules as the running practice scene applies them (on its GL thread, with fixed cards put into the
 * scene's own fields): light yaku detection, seven-up doubling, the koi-koi penalty, the hand yaku teshi and
 * kuttsuki with their rule switches, the three-point rule for the CPU and the CPU's card choice.
 * Card ids: month * 4 + n; lights 0, 8, 28, 40 (rain), 44; red ribbons 1, 5, 9.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeSceneRulesTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	private static Player taken(int... cards) {
		Player p = new Player();
		for (int c : cards) p.setObtainFuda(c);
		return p;
	}

	private static Player holding(int... cards) {
		Player p = new Player();
		for (int i = 0; i < cards.length; i++) p.setHandFuda(i, cards[i]);
		return p;
	}

	@Test
	public void scoringRulesOnTheRunningScene() throws Exception {
		PracticeDriver.startGameAsMember(app);
		GameScene s = PracticeDriver.scene();
		assertTrue(s.isPracticeMode());
		int[] rule = GameContext.get().getGameSettings().gameRuleFlag;

		app.device.gl(() -> {
			// Lights: three without the rain man make sankou, with him nothing; four with him ame-shikou, else
			// shikou; five goko.
			s.m_Player[0] = taken(0, 8, 28);
			assertEquals(3, s.checkMadeHand(0));
			s.m_Player[0] = taken(0, 8, 40);
			assertEquals(-1, s.checkMadeHand(0));
			s.m_Player[0] = taken(0, 8, 28, 40);
			assertEquals(2, s.checkMadeHand(0));
			s.m_Player[0] = taken(0, 8, 28, 44);
			assertEquals(1, s.checkMadeHand(0));
			s.m_Player[0] = taken(0, 8, 28, 40, 44);
			assertEquals(0, s.checkMadeHand(0));

			// Seven-up (rule 7): a yaku of 7 points or more doubles the round's points, in the result and in the
			// running round score alike; below 7, or with the rule off, no doubling.
			rule[7] = 1;
			s.m_Player[0] = taken(0, 8, 28, 40);
			s.calcResultMadeHand(0);
			assertEquals(14, s.m_nResultScore);
			assertEquals(14, s.getNowRoundScore(0));
			s.m_Player[0] = taken(0, 8, 28);
			s.calcResultMadeHand(0);
			assertEquals(5, s.m_nResultScore);
			rule[7] = 0;
			s.m_Player[0] = taken(0, 8, 28, 40);
			s.calcResultMadeHand(0);
			assertEquals(7, s.m_nResultScore);

			// Koi-koi penalty (rule 5): the player said koi-koi on sankou (5) and the CPU went out with akatan (5):
			// the caught player pays his own points, doubled under the rule (point battle: zero sum).
			rule[0] = -1;
			rule[5] = 1;
			s.m_Player[0] = taken(0, 8, 28);
			s.m_Player[1] = taken(1, 5, 9);
			s.m_nTeyakuPlayer = -1;
			s.m_nNagareFlag = 0;
			s.m_nAgariPlayer = 1;
			int[] made = new int[2];
			int[] got = new int[2];
			s.calcRoundResult(made, got);
			assertArrayEquals(new int[] { -10, 5 }, made);
			assertArrayEquals(new int[] { -15, 15 }, got);
			rule[5] = 0;
			s.calcRoundResult(made, got);
			assertArrayEquals(new int[] { -10, 10 }, got);

			// Hand yaku: four of a month (teshi, rule 4; here the run ends the hand) and four pairs (kuttsuki,
			// rule 3); a switched-off rule makes no yaku.
			rule[4] = 1;
			s.m_Player[0] = holding(0, 4, 8, 12, 44, 45, 46, 47);
			assertTrue(s.checkTeyaku(0));
			assertEquals(12, s.m_nResultMadeHandNo);
			rule[4] = 0;
			assertFalse(s.checkTeyaku(0));
			rule[3] = 1;
			s.m_Player[0] = holding(0, 1, 4, 5, 8, 9, 12, 13);
			assertTrue(s.checkTeyaku(0));
			assertEquals(13, s.m_nResultMadeHandNo);

			// Three-point rule (6): the CPU with 1 point must go on (0); without the rule, its hand played out, it
			// stops (1).
			s.m_Player[1] = new Player();
			s.m_Player[1].setMadeHand(11, 1);	// kasu: 1 point
			rule[6] = 1;
			assertEquals(0, s.opponentCpuSelectContinue());
			rule[6] = 0;
			assertEquals(1, s.opponentCpuSelectContinue());

			// The CPU's card (normal difficulty): the light that takes a field card (20 + 1) rather than a kasu
			// pair (1 + 1); with no match it plays the kasu and keeps the light back.
			GameScene.m_nCpuDifficulty = 15;
			s.m_Player[0] = new Player();
			s.m_bHikoFlag = false;
			s.m_nFirstSelFLD = -1;
			Arrays.fill(s.m_nFieldFuda, -1);
			s.m_nFieldFuda[0] = 7;
			s.m_nFieldFuda[1] = 2;
			s.m_Player[1] = holding(6, 0, 46);
			s.selectCpuOpponentHand();
			assertEquals(1, s.m_nHandIndex);
			assertEquals(1, s.m_nFieldMatchIndex);
			s.m_nFieldFuda[0] = 16;
			s.m_nFieldFuda[1] = -1;
			s.m_Player[1] = holding(0, 46);
			s.selectCpuOpponentHand();
			assertEquals(1, s.m_nHandIndex);
		});
	}
}
