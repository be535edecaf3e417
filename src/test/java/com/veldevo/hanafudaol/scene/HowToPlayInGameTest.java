package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.system.HowToPlayView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: in an offline (practice) game the hint button on the player's turn opens the how-to-play view on its yaku
 * part; a drag scrolls it without reaching the cards below; the same button closes it, and so does Back, which
 * then leaves the game running.
 */
@RunWith(RobolectricTestRunner.class)
public class HowToPlayInGameTest {
	private static final int HINT_X = 600, HINT_Y = 1096;
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void hintButtonOpensScrollsAndCloses() throws Exception {
		PracticeDriver.startGameAsMember(app);
		GameScene game = PracticeDriver.scene();
		int[] hand = game.m_Player[0].getHandFuda().clone();
		HowToPlayView view = HowToPlayView.get();
		Field f = HowToPlayView.class.getDeclaredField("scrollPane");
		f.setAccessible(true);
		ScrollPane pane = (ScrollPane) f.get(view);
		assertFalse(view.isShowing());

		app.device.tap(HINT_X, HINT_Y);
		app.device.frame(40);
		assertTrue(view.isShowing());
		float yakuPart = pane.getScrollY();
		assertTrue("opens on the yaku part", yakuPart > 0);

		// A drag from the hand upwards (clear of the scroll bar at the right edge) scrolls the view; the cards
		// under it stay in the hand.
		boolean onACard = false;
		for (int card : hand) onACard |= card >= 0 && game.m_Fuda[card].hitCheck(320, 950);
		assertTrue(onACard);
		app.device.drag(320, 950, 320, 450);
		app.device.frame(30);
		assertTrue(pane.getScrollY() > yakuPart);
		assertArrayEquals(hand, game.m_Player[0].getHandFuda());
		assertEquals(41, game.m_nGameState);

		app.device.tap(HINT_X, HINT_Y);
		app.device.frame(40);
		assertFalse(view.isShowing());

		// Back closes the view first; the game stays.
		app.device.tap(HINT_X, HINT_Y);
		app.device.frame(40);
		assertTrue(view.isShowing());
		app.exec("back");
		app.device.frame(40);
		assertFalse(view.isShowing());
		assertSame(game, PracticeDriver.scene());
		assertEquals(100, game.m_nState);
	}
}
