package com.veldevo.hanafudaol.system.loginbonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: today's login bonus from the login answer shows over the title, holds the login back, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class LoginBonusTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void bonusShowsOverTheTitleAndATapClosesIt() throws Exception {
		app.portal = new PortalServer();
		app.portal.setLoginBonus(10);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		LoginBonusView view = LoginBonusView.get();
		assertTrue(app.device.waitUntil(view::isShown, 600));
		assertEquals(10, view.mTodayPoint);
		assertEquals(1, view.mTodayDayCnt);
		assertEquals(50, view.mNextSpecialPoint);
		assertEquals(6, view.mNextSpecialDayCnt);
		app.exec("wait 30");
		assertTrue(view.isShown());
		assertFalse(app.device.dialogShows("大会エントリー")); // the login waits for the bonus to close

		app.exec("tap 320 568");
		app.exec("wait 15");
		assertFalse(view.isShown());
		assertTrue(app.exec("waitdialog 大会エントリー 600"));
	}
}
