package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.ui.UIManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9 trial: a free member whose trial is used up (the portal's check_free_play answers error 3) gets the trial-ended
 * dialog instead of a practice game; closing it leaves the player on the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTrialEndedTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void freeMemberGetsTheTrialEndedDialogAndNoGame() throws Exception {
		app.start();	// default portal stand-in: not a member
		PracticeDriver play = new PracticeDriver(app);
		play.toMenu();
		play.openPracticeAndStart();
		assertTrue(GameContext.get().getGameSettings().isFreeMember);
		assertTrue(app.exec("waitdialog 無料体験は終了しました 600"));
		assertEquals(1, app.portal.getRequests("n_ps/app/check_free_play").size());
		assertTrue(app.device.dialogShows("もっと遊ぶ"));	// the way to member registration

		app.exec("press 閉じる");
		app.exec("wait 60");
		assertTrue(app.exec("waitscene MENU 1"));
		assertFalse(app.device.dialogShows("無料体験"));
		assertFalse(UIManager.get().isConnectShowing());
		assertEquals(0, app.portal.getRequests("n_ps/app/play").size());
	}
}
