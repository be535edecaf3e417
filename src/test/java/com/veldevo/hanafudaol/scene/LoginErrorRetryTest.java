/*
 * Makes the portal fail the login request, then checks that the auth error dialog and, after OK,
 * the connection error animation appear with exactly one login request made. A tap must hide the
 * error and cause one more request, after which login runs on to the entry dialog and the menu.
 */
package com.veldevo.hanafudaol.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.ui.UIManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 error path: a failed login request shows the connection error; the next tap retries and the login finishes. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorRetryTest {
	private static final String LOGIN = "n_ps/hanafudagdx_all";
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	@Test
	public void failedLoginShowsTheErrorAndTheNextTapRetries() throws Exception {
		app.portal = new PortalServer();
		app.portal.fail(LOGIN, 0, true);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.exec("waitdialog 認証エラー 600"));
		app.exec("press OK");
		assertTrue(app.device.waitUntil(() -> connectionErrorShows(), 600));
		assertTrue(GameContext.get().getLoginItemCheck().isError());
		// One request so far, and 2 after the tap, shows the tap caused a single retry.
		assertEquals(1, app.portal.getRequests(LOGIN).size());

		app.exec("tap 320 568");
		assertFalse(connectionErrorShows());
		assertTrue(app.device.waitUntil(() -> app.portal.getRequests(LOGIN).size() == 2, 600));
		assertTrue(app.exec("waitdialog 大会エントリー"));
		app.exec("back");
		app.exec("wait 60");
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU"));
	}

	/**
	 * Reads UIManager's private animation field by reflection; null or hidden counts as not
	 * showing, and a reflection failure becomes an error instead of false.
	 */
	private static boolean connectionErrorShows() {
		try {
			Field f = UIManager.class.getDeclaredField("mConnectionErrorAnimation");
			f.setAccessible(true);
			SpineObject error = (SpineObject) f.get(UIManager.get());
			return error != null && error.isVisible();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
