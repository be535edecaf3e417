package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

/**
 * Test support, not a test: drives the practice CPU game by touches as a player would. Card positions come from the
 * running scene (GameScene's own fields and Fuda.hitCheck); the fixed points are the menu and koi-koi buttons.
 */
final class PracticeDriver {
	static final int MENU_PRACTICE_X = 451, MENU_Y = 813;	// menu button 3
	static final int START_X = 320, START_Y = 785;			// settings view start button
	static final int KOIKOI_X = 142, SHOUBU_X = 498, KOIKOI_Y = 443;

	private final ProgramStart app;
	int koikoiTaps;

	PracticeDriver(ProgramStart app) {
		this.app = app;
	}

	/** Title (login) -> back closes the tournament entry -> tap -> menu, intro over. */
	void toMenu() {
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.exec("waitdialog 大会エントリー"));
		app.exec("back");
		app.exec("wait 60");
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU"));
		app.exec("wait 60");
	}

	/** As a member: start, menu, practice with the default settings, up to the player's first turn. */
	static PracticeDriver startGameAsMember(ProgramStart app) throws Exception {
		app.portal = new PortalServer();
		app.portal.setMember(PortalServer.ALL, true);
		app.start();
		PracticeDriver play = new PracticeDriver(app);
		play.toMenu();
		play.openPracticeAndStart();
		assertTrue(app.exec("waitscene GAME_CPU_PRACTICE 600"));
		// the oya choice and the deal draw on MathUtils.random: a fixed deal, with no hand yaku that ends the month
		app.device.gl(() -> MathUtils.random.setSeed(3));
		assertTrue(play.waitMyTurn());
		return play;
	}

	/** Menu button 3 opens the practice settings; start. */
	void openPracticeAndStart() {
		app.device.tap(MENU_PRACTICE_X, MENU_Y);
		app.device.frame(60);
		app.device.tap(START_X, START_Y);
	}

	static GameScene scene() {
		Object s = GameContext.get().getScreen().getCurrentScene();
		return s instanceof GameScene ? (GameScene) s : null;
	}

	/** The player's turn, waiting for a hand card (taps through the oya hint that waits for a touch). */
	boolean waitMyTurn() {
		return app.device.waitUntil(() -> {
			GameScene s = scene();
			if (s == null) return false;
			if (s.m_nState == 100 && s.m_nGameState == 26 && app.device.frameCount() % 30 == 0) app.device.tap(320, 300);
			return s.m_nState == 100 && s.m_nGameState == 41 && s.m_nNowPlayer == 0 && s.m_nLocalState == 1
					&& s.m_nHandIndex < 0;
		}, 3600);
	}

	/** Drags the top-most hand card (highest filled slot) onto the field; returns its card index. */
	int playTopHandCard() {
		GameScene s = scene();
		int[] hand = s.m_Player[0].getHandFuda();
		int slot = 7;
		while (hand[slot] < 0) slot--;
		int card = hand[slot];
		int[] p = pointOn(s.m_Fuda[card]);
		app.device.drag(p[0], p[1], 320, 560);
		return card;
	}

	/** A screen point inside the card as the scene hit-tests it: the centre of its hit area. */
	static int[] pointOn(Fuda f) {
		long sx = 0, sy = 0, n = 0;
		for (int dy = -200; dy <= 200; dy += 5) {
			for (int dx = -160; dx <= 160; dx += 5) {
				if (f.hitCheck(f.getX() + dx, f.getY() + dy)) {
					sx += (long) (f.getX() + dx);
					sy += (long) (f.getY() + dy);
					n++;
				}
			}
		}
		assertTrue("card not on screen", n > 0);
		return new int[] { (int) (sx / n), (int) (sy / n) };
	}

	/**
	 * Plays the game to its end and back out of the scene: a hand card each turn, the first field card when two
	 * match, koi-koi when offered, a tap on the round and game results. Returns the scene's result (0 win, 1 lose,
	 * 2 draw) or -1 if the game did not end within maxFrames.
	 */
	int playToTheEnd(int maxFrames) {
		int result = -1;
		for (int n = 0; n < maxFrames; n++) {
			GameScene s = scene();
			if (s == null) return result;
			if (s.m_nState == 200) result = s.m_nResult;
			boolean mine = s.m_nState == 100 && s.m_nNowPlayer == 0;
			if (mine && s.m_nGameState == 26 && n % 30 == 29) {
				app.device.tap(320, 300);
			} else if (mine && s.m_nGameState == 41 && s.m_nLocalState == 1 && s.m_nHandIndex < 0) {
				playTopHandCard();
			} else if (mine && (s.m_nGameState == 42 || s.m_nGameState == 61)) {
				int[] p = pointOn(s.m_Fuda[s.m_nFieldFuda[s.m_nFieldSelIndex[0]]]);
				app.device.tap(p[0], p[1]);
			} else if (mine && s.m_nGameState == 201 && s.m_nLocalState == 0) {
				app.device.frame(30);
				app.device.tap(KOIKOI_X, KOIKOI_Y);
				if (s.m_nRoundContinue == 0) koikoiTaps++; // set by the release on the koi-koi button
			} else if (s.m_nState == 100 && s.m_nGameState == 211 && s.m_nLocalState == 2) {
				app.device.tap(320, 568);
			} else if (s.m_nState == 200 && (s.m_nLocalState == 10 || s.m_nLocalState == 20 || s.m_nLocalState == 30)) {
				app.device.frame(70);
				app.device.tap(320, 568);
			} else {
				app.device.frame();
			}
		}
		return -1;
	}
}
