package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.game.CpuDifficulty;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.ui.customcomponent.PopupWindow;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: while the portal reports the streak mode locked, its menu button shows the unlock conditions and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class StreakLockedTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void lockedStreakButtonShowsTheUnlockConditions() throws Exception {
		app.portal = new PortalServer();
		app.portal.setMember(PortalServer.ALL, true);
		// wins per difficulty (easy, normal, hard, very hard); the stand-in asks 3 normal wins and 3 months
		app.portal.setStreakUnlock(PortalServer.ALL, false, 5, 1, 1, 0);
		app.start();
		new PracticeDriver(app).toMenu();

		app.exec("tap 583 813");
		app.exec("wait 10");
		MenuScene menu = (MenuScene) GameContext.get().getScreen().getCurrentScene();
		Field f = MenuScene.class.getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(menu);
		assertTrue(popup.isVisible());
		// normal and harder wins count (1 + 1); easy wins do not
		assertEquals("「練習」の月数3以上、難易度" + CpuDifficulty.getDifficultyText(1) + "以上で3回勝つと遊べるようになる「勝ち抜き戦」です"
				+ "\n現在の勝利数：2", popup.getText());
		assertTrue(GameContext.get().getScreen().isCurrentTask(MainScreen.TASK_MENU));
		assertTrue(app.portal.getRequests("n_ps/app/play").isEmpty());
	}
}
