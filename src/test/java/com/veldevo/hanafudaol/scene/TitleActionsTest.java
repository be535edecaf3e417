/*
 * Drives the program at its title screen as a non-member with the prize entry closed. A tap on the
 * catalog footer must start a browser view intent and leave the title in place. Continue data goes
 * up only when something is pending: a pause with nothing stored sends no record. A pause after a
 * stored next hand sends one record that carries that hand. Confirming the exit after a second
 * stored hand sends a second record before the activity finishes.
 */
package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the catalog footer opens the browser; pause and exit from the title upload pending continue data. */
@RunWith(RobolectricTestRunner.class)
public class TitleActionsTest {
	/**
	 * Every continue upload is counted under this portal path.
	 */
	private static final String CONTINUE = "games/hanafuda/continue/record";
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void catalogPauseAndExitFromTheTitle() throws Exception {
		app.portal = new PortalServer();
		app.portal.setPrizeOpen(false);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		// The footer and continue steps run only after the login item check has finished, with 600
		// frames as the limit.
		assertTrue(app.device.waitUntil(() -> GameContext.get().getLoginItemCheck().isCheckFinished(), 600));
		app.exec("wait 60");

		app.exec("tap 192 1080"); // APPCATALOG (non-member footer)
		// Index 0 holds because this tap is the first thing in the test that starts an activity.
		Intent browser = app.device.startedActivities().get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://portal.example/googleplay/index.html", browser.getDataString());
		assertTrue(app.exec("waitscene TITLE 1"));

		app.exec("pause"); // nothing pending: nothing sent
		app.exec("resume");
		app.exec("wait 30");
		assertEquals(0, app.portal.getRequests(CONTINUE).size());

		suspendPracticeHand(4);
		app.exec("pause");
		app.exec("resume");
		// The upload follows the pause, so the test waits up to 300 frames for exactly one record.
		assertTrue(app.device.waitUntil(() -> app.portal.getRequests(CONTINUE).size() == 1, 300));
		assertEquals(4, app.portal.getRequests(CONTINUE).get(0).json.getInt("practice_next_hand"));

		suspendPracticeHand(7);
		app.exec("wait 30");
		app.exec("back");
		assertTrue(app.exec("waitdialog アプリを終了しますか？ 60"));
		app.exec("press はい");
		assertTrue(app.device.waitUntil(() -> app.device.isFinished(), 300));
		// The exit sends its own record, so the count goes from 1 to 2 and the newest record
		// carries hand 7.
		assertEquals(2, app.portal.getRequests(CONTINUE).size());
		assertEquals(7, app.portal.getRequests(CONTINUE).get(1).json.getInt("practice_next_hand"));
	}

	/** What a suspended practice game does when it stores the player's next hand (PracticeCpuGameScene.saveNextUserHand). */
	private static void suspendPracticeHand(int hand) {
		// Storing the hand and then flagging the manager is what makes the next pause or exit
		// upload.
		PlatformFactory.get().saveToFile("cpuPracticeNextHandData", hand);
		ConnectContinueManager.get().needSendContinueData();
	}
}
