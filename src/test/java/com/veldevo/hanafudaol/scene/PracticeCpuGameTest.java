package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9: a member plays a one-month practice game against the CPU from the menu to the game result by touches, and the
 * program goes back to the menu with the result counted and sent; a start that finds no network goes back to the
 * menu, from which a start online plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeCpuGameTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void oneMonthGamePlaysToTheResultAndBackToTheMenu() throws Exception {
		app.portal = new PortalServer();
		app.portal.setMember(PortalServer.ALL, true);
		app.start();
		PracticeDriver play = new PracticeDriver(app);
		play.toMenu();
		GameSettings settings = GameContext.get().getGameSettings();

		// Settings view: the months control shows its up/down arrows; down twice from the default 3.
		app.device.tap(PracticeDriver.MENU_PRACTICE_X, PracticeDriver.MENU_Y);
		app.device.frame(60);
		for (String tap : new String[] { "tap 194 290", "tap 187 380", "tap 187 380" }) {
			app.exec(tap);
			app.device.frame(10);
		}
		assertEquals(1, settings.gameDefRound);
		app.device.tap(PracticeDriver.START_X, PracticeDriver.START_Y);
		assertTrue(app.exec("waitscene GAME_CPU_PRACTICE 600"));
		assertEquals(1, app.portal.getRequests("n_ps/app/play").size());	// a member: play log, no trial check
		assertEquals(0, app.portal.getRequests("n_ps/app/check_free_play").size());

		// A fixed deal (the deck is shuffled with MathUtils.random after this): the player makes a yaku and says
		// koi-koi, the CPU goes on to win the month.
		MathUtils.random.setSeed(3);
		int[] before = settings.vsCPUResult.clone();
		int result = play.playToTheEnd(4800);
		assertTrue("game did not end", result >= 0);
		assertTrue(app.exec("waitscene MENU 60"));
		assertTrue("koi-koi not taken", play.koikoiTaps > 0);

		// The win/lose/draw counter of the result moves by one, the others stay.
		for (int i = 0; i < 3; i++) assertEquals(before[i] + (i == result ? 1 : 0), settings.vsCPUResult[i]);
		// The game's end sends the streak-unlock progress (a win too short for the unlock, under 3 months, sends
		// nothing); the saved turn is gone, so the next start offers no resume.
		assertEquals(result == 0 ? 0 : 1, app.portal.getRequests("games/hanafuda/streak/update_unlock").size());
		assertFalse(PlatformFactory.get().checkExistOnKey("cpuPracticeTurnData"));

		// A start that finds no network goes back to the menu; a start online again plays.
		app.device.setNetwork(false);
		app.exec("wait 60");
		play.openPracticeAndStart();
		app.device.frame(60);
		assertEquals(1, app.portal.getRequests("n_ps/app/play").size());
		app.device.setNetwork(true);
		play.openPracticeAndStart();
		assertTrue(app.exec("waitscene GAME_CPU_PRACTICE 600"));
		assertEquals(2, app.portal.getRequests("n_ps/app/play").size());
	}
}
