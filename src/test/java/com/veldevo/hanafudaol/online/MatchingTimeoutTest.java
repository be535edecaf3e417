package com.veldevo.hanafudaol.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.stub.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * J11 through the start: a matching nobody else joins ends after 180 s in its dialog. Back closes it and goes to the
 * menu; the next matching's dialog keeps the matching scene until OK is pressed, then the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchingTimeoutTest {
	private final OnlineDrive drive = new OnlineDrive(0);

	@After
	public void tearDown() {
		drive.end();
	}

	@Test
	public void matchingWithNobodyEndsInItsDialogAndBackToTheMenu() throws Exception {
		drive.startToMenu(new PortalServer());
		drive.app.exec("tap 319 813");
		drive.await("name dialog", () -> drive.app.device.dialogShows("ニックネーム登録"), 10000);
		drive.enterName("たろう");
		matchWithNobody();
		drive.app.exec("back");
		drive.awaitScene("MenuScene");

		drive.waitMillis(1000); // the menu's intro animations ignore touches
		drive.app.exec("tap 319 813"); // the name is registered now, so no name dialog
		matchWithNobody();
		drive.waitMillis(2000);
		assertEquals("the dialog is not answered yet", "MatchingScene", OnlineDrive.scene().getClass().getSimpleName());
		assertTrue(drive.app.device.press("OK"));
		drive.awaitScene("MenuScene");
	}

	/** Waits in the relay, lets 181 s pass since the matching started (the wait itself is shortened), then the dialog. */
	private void matchWithNobody() throws Exception {
		drive.awaitScene("MatchingScene");
		drive.await("the app waits in the relay", () -> COnlineGame.getInstance().m_Online.GetSessionLoginFlg(), 30000);
		Field time = Matching.class.getDeclaredField("m_time");
		time.setAccessible(true);
		time.setLong(null, System.currentTimeMillis() - 181000);
		drive.await("no-opponent dialog", () -> drive.app.device.dialogShows("対戦相手が見つかりませんでした。"), 10000);
		assertFalse("left the relay", COnlineGame.getInstance().m_OnlineLoginFlag);
	}
}
