package com.veldevo.hanafudaol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the title's REGIST choices, and the return from the registration site (request code 100) at onStart. */
@RunWith(RobolectricTestRunner.class)
public class MemberRegistTest {
	private static final String LOGIN = "n_ps/hanafudagdx_all";
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	private int logins() {
		return app.portal.getRequests(LOGIN).size();
	}

	/** REGIST on the footer, then one choice of the registration dialog. */
	static void choose(ProgramStart app, int id) {
		app.exec("wait 30");
		app.exec("tap 64 1080");
		assertTrue(app.exec("waitdialog 会員登録 600"));
		app.device.dialog().findViewById(id).performClick();
		app.device.idleMain();
		app.exec("wait 30");
	}

	@Test
	public void registChoicesAndReauthOnReturn() throws Exception {
		app.portal = new PortalServer();
		app.portal.setPrizeOpen(false); // no tournament-entry dialog at each login
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.device.waitUntil(() -> AuthWrapper.get().isFinished(), 600));

		// free play with a uid already known keeps carrier 23 and does not log in again
		choose(app, R.id.BtnAuthTrial);
		assertEquals(23, BsTableGamesAuth3.get().getCarrierID());
		assertEquals(1, logins());

		// the member choice starts the login again
		choose(app, R.id.member_button);
		assertTrue(app.device.waitUntil(() -> logins() == 2 && AuthWrapper.get().isFinished(), 1200));

		// a stored request code 100 asks for one re-authentication at the next onStart, and only once
		PlatformFactory.get().saveToFile("INTENT_REQUEST_CODE", 100);
		app.exec("pause");
		app.exec("resume");
		assertTrue(app.device.waitUntil(() -> logins() == 3, 600));
		app.exec("pause");
		app.exec("resume");
		app.exec("wait 120");
		assertEquals(3, logins());
	}
}
