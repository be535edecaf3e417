package com.veldevo.hanafudaol.prize;

import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: with no prize held, the title's PRIZE footer fetches the prize info; with no network that ends in the connection
 * error, and the title takes taps again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeFooterOfflineTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void prizeFooterWithNoNetworkEndsInTheErrorAndTheTitleGoesOn() throws Exception {
		app.portal = new PortalServer();
		app.portal.setPrizeOpen(false);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		app.exec("wait 60");
		app.device.setNetwork(false);
		app.exec("tap 448 1080");
		app.exec("wait 60");
		app.exec("tap 320 568");	// closes the connection error
		app.exec("wait 10");
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU 120"));
	}
}
