package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 and J7: the program starts, logs in at the portal, passes the title with a tap and reaches the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartToMenuTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void loginPassesTheTitleToTheMenu() throws Exception {
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertEquals(1, app.portal.getRequests("n_ps/hanafudagdx_all").size());
		assertTrue(app.exec("waitdialog 大会エントリー"));
		app.exec("back");
		app.exec("wait 60");
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU"));
		assertEquals("1001", GameContext.get().getGameSettings().userID);
	}
}
