/*
 * Sets the portal's coins to 7 and login bonus to 15, with the prize closed so no entry dialog
 * appears, then taps through the login bonus to the menu and checks both values there. Back from
 * the menu must return to the title.
 */
package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.system.loginbonus.LoginBonusView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the menu's user panel takes the uid's coins and GP from the login answer; Back returns to the title. */
@RunWith(RobolectricTestRunner.class)
public class MenuUserPanelTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void panelShowsCoinsAndGpFromLoginAndBackReturnsToTitle() throws Exception {
		app.portal = new PortalServer();
		app.portal.setCoins(PortalServer.ALL, 7);
		app.portal.setLoginBonus(15); // the stand-in adds the bonus to the uid's GP: records_gp 15
		app.portal.setPrizeOpen(false);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		// The bonus view must be up before the tap that closes it, and the login check must finish
		// before the tap that opens the menu.
		assertTrue(app.device.waitUntil(LoginBonusView.get()::isShown, 600));
		app.exec("wait 15");
		app.exec("tap 320 568");
		assertTrue(app.device.waitUntil(() -> GameContext.get().getLoginItemCheck().isCheckFinished(), 600));
		app.exec("wait 60");
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU"));
		assertEquals(7, PlatformFactory.get().getItemCoinNum());
		assertEquals(15, GameContext.get().getGameSettings().getGp());

		app.exec("wait 60");
		app.exec("back");
		assertTrue(app.exec("waitscene TITLE 600"));
	}
}
