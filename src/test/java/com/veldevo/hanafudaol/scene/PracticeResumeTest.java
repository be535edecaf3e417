package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.ui.UIManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9 resume: Back during the player's turn saves the practice game and leaves it; after the program starts again,
 * Start offers to resume, and OK continues the same round from the saved turn.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeResumeTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void backSavesTheTurnAndTheNextStartResumesIt() throws Exception {
		PracticeDriver play = PracticeDriver.startGameAsMember(app);
		GameScene game = PracticeDriver.scene();
		int[] hand = game.m_Player[0].getHandFuda().clone();
		int[] field = game.m_nFieldFuda.clone();

		app.portal.clearRequests();
		app.exec("back");
		assertTrue(app.exec("waitscene MENU 120"));
		assertTrue(PlatformFactory.get().checkExistOnKey("cpuPracticeTurnData"));
		// The suspend uploads the continue data with the saved turn.
		assertEquals(1, app.portal.getRequests("games/hanafuda/continue/record").size());
		assertTrue(app.portal.getRequests("games/hanafuda/continue/record").get(0).json
				.getString("practice_turn_data").length() > 0);

		app.restart();
		play.toMenu();
		play.openPracticeAndStart();
		app.device.frame(20);
		assertNotNull("resume not offered", UIManager.get().getCurrentDialog());
		app.exec("tap 460 738");	// the resume dialog's OK
		assertTrue(app.exec("waitscene GAME_CPU_PRACTICE 600"));
		assertTrue(play.waitMyTurn());
		game = PracticeDriver.scene();
		assertArrayEquals(hand, game.m_Player[0].getHandFuda());
		assertArrayEquals(field, game.m_nFieldFuda);

		// The resumed round goes on: the top hand card is played from the restored positions.
		assertEquals(hand[7], play.playTopHandCard());
		app.device.frame(30);
		assertEquals(7, game.m_Player[0].getHandFudaNum());
		assertEquals(-1, game.m_Player[0].getHandFuda()[7]);
	}
}
