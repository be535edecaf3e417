package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.OnlineDrive;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.scene.game.StreakCpuGameScene;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.system.ClearIncentiveView;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J10 and J6: with the streak mode unlocked at the portal, a streak game against the CPU is played by touches to its
 * result; the record goes to the portal, the incentive reward the portal gives shows and its avatar part is saved,
 * and the result's branch is taken (a win: the next opponent in the same scene; else the saved streak is deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class StreakGameTest {
	private static final int PART_ID = 7;
	private final ProgramStart app = new ProgramStart();
	private StreakCpuGameScene scene;
	private String rewardShown;

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void streakGameRunsToItsResultSendsTheRecordAndRewards() throws Exception {
		System.setProperty("device.frameMillis", "0"); // frames at once: the game counts frames, not time
		app.portal = new PortalServer();
		app.portal.setMember(PortalServer.ALL, true);
		app.portal.setStreakUnlock(PortalServer.ALL, true);
		app.start();
		assertTrue(app.device.waitFor(() -> app.device.dialogShows("大会エントリー"), 30_000));
		app.exec("back");
		app.device.waitFor(() -> false, 1_000); // the title's animations run by time
		app.exec("tap 320 568");
		assertTrue(app.device.waitFor(() -> GameContext.get().getScreen().isCurrentTask(MainScreen.TASK_MENU), 30_000));
		// after the login's incentive check: the reward comes with the check after the game
		app.portal.addIncentiveReward(PortalServer.ALL, 0, PART_ID, "アバターパーツ", "はちまき(青)");
		File part = new File(app.device.activity.getFilesDir(), "saved/avtpart" + PART_ID + ".arb");
		assertFalse(part.exists());
		MenuScene menu = (MenuScene) GameContext.get().getScreen().getCurrentScene();
		waitMenuIdle(menu);
		app.exec("tap 583 813");
		waitMenuIdle(menu);
		app.exec("tap 320 785");
		assertTrue(app.device.waitFor(() -> GameContext.get().getScreen().isCurrentTask(MainScreen.TASK_GAME_CPU_STREAK), 30_000));
		scene = (StreakCpuGameScene) GameContext.get().getScreen().getCurrentScene();
		// the deal, the oya choice and the CPU's choices draw on MathUtils.random: a fixed game
		app.device.gl(() -> MathUtils.random.setSeed(1));
		playToResult();

		assertEquals("アバターパーツ", rewardShown);
		assertTrue(part.isFile());
		List<PortalServer.Request> records = app.portal.getRequests("games/hanafuda/streak/record");
		assertEquals(1, records.size());
		JSONObject sent = records.get(0).json;
		assertEquals(1, sent.getInt("play"));
		Player[] players = scene.m_Player;
		boolean won = players[0].getSumScore() > players[1].getSumScore();
		assertEquals(won ? 1 : 0, sent.getInt("win"));
		assertEquals(won ? 1 : 0, sent.getInt("streak"));
		// the turn data saved at each turn is gone; the streak goes to the continue data
		assertFalse(PlatformFactory.get().checkExistOnKey("cpuStreakTurnData"));
		JSONObject streakNow = null;
		for (PortalServer.Request r : app.portal.getRequests("games/hanafuda/continue/record")) {
			if (r.json.optInt("save_current_streak") == 1) streakNow = r.json;
		}
		assertNotNull(streakNow);
		assertEquals(won ? 1 : 0, streakNow.getInt("current_streak"));

		app.exec("tap 320 568");
		if (won) {
			// the next opponent in the same scene, one step harder
			assertTrue(app.device.waitFor(() -> scene.m_nState == 100, 20_000));
			assertEquals(scene, GameContext.get().getScreen().getCurrentScene());
			assertEquals("2人目", GameContext.get().getGameSettings().m_Avatar[1].name);
			assertEquals(1, GameScene.m_nCpuDifficulty);
			assertEquals(1, PlatformFactory.get().readFromFile("cpuStreakCurrentNum", 0));
		} else {
			assertTrue(app.device.waitFor(() -> GameContext.get().getScreen().isCurrentTask(MainScreen.TASK_MENU), 20_000));
			assertFalse(PlatformFactory.get().checkExistOnKey("cpuStreakCurrentNum"));
		}
	}

	/** Plays the game by touches until its result waits for a tap; notes the incentive reward shown meanwhile. */
	private void playToResult() throws Exception {
		ClearIncentiveView rewardView = (ClearIncentiveView) OnlineDrive.field(IncentiveHelper.get(), "mClearIncentiveView");
		PracticeDriver play = new PracticeDriver(app);
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end) {
			int st = scene.m_nState, gs = scene.m_nGameState, ls = scene.m_nLocalState;
			boolean mine = scene.m_nNowPlayer == 0;
			if (st == 200 && ls == 10) return;
			if (rewardView.isBackgroundShowing() && rewardShown == null) {
				rewardShown = (String) OnlineDrive.field(rewardView, "rewardTitle");
				app.exec("wait 65"); // the view takes touches after 60 updates
				app.exec("tap 320 568");
			} else if (st == 100 && gs == 41 && mine && ls == 1 && scene.m_nHandIndex < 0) {
				play.playTopHandCard();
			} else if (st == 100 && (gs == 42 || gs == 61) && mine) {
				int[] at = PracticeDriver.pointOn(scene.m_Fuda[scene.m_nFieldFuda[scene.m_nFieldSelIndex[0]]]);
				app.device.tap(at[0], at[1]);
			} else if (st == 100 && gs == 201 && mine && ls == 0) {
				app.device.tap(498, 443); // shoubu
			} else if (st == 100 && gs == 211 && ls == 2) {
				app.device.tap(320, 568); // round result
			} else {
				app.device.frame();
			}
		}
		throw new AssertionError("the game did not reach its result");
	}

	/** Frames until the menu's transitions have ended (it ignores touches meanwhile). */
	private void waitMenuIdle(MenuScene menu) throws Exception {
		Method changing = MenuScene.class.getDeclaredMethod("isSceneChanging");
		changing.setAccessible(true);
		app.device.frame(5);
		assertTrue(app.device.waitFor(() -> {
			try {
				return !(Boolean) changing.invoke(menu);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, 20_000));
	}
}
