package com.veldevo.hanafudaol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3 with a carrier account (web-auth carrier 21): the carrier choice logs in again, asks the portal for a token and
 * opens the carrier's registration page; without a token the page for registration without one; the return logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierRegistTest {
	private static final String LOGIN = "n_ps/hanafudagdx_all";
	private static final String TOKEN = "n_ps/regist_webtoken";
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
		System.clearProperty(PortalServer.CARRIER_PROPERTY);
	}

	/** The registration page opened as the n-th activity started. */
	private Intent page(int n) {
		assertTrue(app.device.waitUntil(() -> app.device.startedActivities().size() == n, 600));
		Intent page = app.device.startedActivities().get(n - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page;
	}

	@Test
	public void carrierChoiceOpensTheRegistrationPageWithTheTokenAndTheReturnLogsIn() throws Exception {
		System.setProperty(PortalServer.CARRIER_PROPERTY, "21");
		app.portal = new PortalServer();
		app.portal.setPrizeOpen(false);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.device.waitUntil(() -> AuthWrapper.get().isFinished(), 600));
		assertTrue(app.device.startedActivities().isEmpty());
		String base = app.portal.getBaseUrl() + "android/";

		// the portal fails the token: the page for registration without one
		app.portal.fail(TOKEN, 0, true);
		MemberRegistTest.choose(app, R.id.carrier_button_docomo);
		String carrierUid = BsTableGamesAuth3.get().getWebAuthCarrierUID();
		assertEquals(base + "?uid=" + carrierUid + "&reg=true", page(1).getDataString());
		assertEquals(2, app.portal.getRequests(LOGIN).size());

		// a token made for this carrier account goes into the page's URL; request code 100 waits for the return
		MemberRegistTest.choose(app, R.id.carrier_button_au);
		Intent page = page(2);
		PortalServer.Request token = app.portal.getRequests(TOKEN).get(1);
		assertEquals(carrierUid, token.json.getString("uid"));
		assertEquals(base + "topapp/check?uid=" + carrierUid + "&carrier=21&tn="
				+ ((JSONObject) token.answer).getString("token"), page.getDataString());
		assertEquals(100, PlatformFactory.get().readFromFile("INTENT_REQUEST_CODE", 0));

		// back from the page: the login runs once more
		int logins = app.portal.getRequests(LOGIN).size();
		app.exec("pause");
		app.exec("resume");
		assertTrue(app.device.waitUntil(() -> app.portal.getRequests(LOGIN).size() == logins + 1, 600));
	}
}
