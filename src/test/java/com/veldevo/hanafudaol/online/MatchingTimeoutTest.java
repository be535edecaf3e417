package com.veldevo.hanafudaol.online;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.stub.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J11 through the start: a matching nobody else joins ends after 180 s in its dialog, and OK goes back to the menu. */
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
		drive.awaitScene("MatchingScene");
		drive.await("the app waits in the relay", () -> COnlineGame.getInstance().m_Online.GetSessionLoginFlg(), 30000);

		// 181 s have passed since the matching started (the wait itself is shortened).
		Field time = Matching.class.getDeclaredField("m_time");
		time.setAccessible(true);
		time.setLong(null, System.currentTimeMillis() - 181000);
		drive.await("no-opponent dialog", () -> drive.app.device.dialogShows("対戦相手が見つかりませんでした。"), 10000);
		assertFalse("left the relay", COnlineGame.getInstance().m_OnlineLoginFlag);
		assertTrue(drive.app.device.press("OK"));
		drive.awaitScene("MenuScene");
	}
}
