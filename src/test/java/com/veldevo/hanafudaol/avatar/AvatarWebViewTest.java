package com.veldevo.hanafudaol.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.online.OnlineDrive;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.stub.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J14 through the start: menu button 1 opens the avatar web view on the avatar-edit page; closing it downloads the
 * own avatar (n_ps/avatars/arb_wide) and saves it as saved/myavt.arb; the view opens again after a close, and a close
 * that found no network does not stop the next one from downloading.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarWebViewTest {
	private final OnlineDrive drive = new OnlineDrive(0);
	private final PortalServer portal = new PortalServer();

	@After
	public void tearDown() {
		drive.end();
	}

	@Test
	public void menuAvatarButtonOpensTheEditPageAndClosingSavesTheOwnAvatar() throws Exception {
		drive.startToMenu(portal);
		String uid = BsTableGamesAuth3.get().getUID();
		File saved = new File(PlatformFactory.getSavePath(), "myavt.arb");
		assertTrue("saved at login", saved.delete());
		portal.clearRequests();

		drive.app.exec("tap 187 813");
		drive.await("avatar web view", () -> webView() != null, 10000);
		assertEquals(portal.getBaseUrl() + "android/avatar_edit/?app_id=4&uid=" + uid + "&car=23",
				shadowOf(webView()).getLastLoadedUrl());
		assertFalse("no 'make an avatar?' prompt after this", GameContext.get().getGameSettings().avatarEditShow);
		assertEquals(0, portal.getRequests("n_ps/avatars/arb_wide").size());

		drive.app.device.back();
		drive.await("own avatar saved", saved::exists, 10000);
		assertTrue(saved.length() > 0);
		assertEquals(uid, portal.getRequests("n_ps/avatars/arb_wide").get(0).json.getString("imsi"));

		drive.waitMillis(500);
		drive.app.exec("tap 187 813");
		drive.await("avatar web view again", () -> webView() != null, 10000);

		// A close with no network fails at once; a later close, online again, still downloads the avatar.
		assertTrue(saved.delete());
		drive.app.device.setNetwork(false);
		drive.app.device.back();
		drive.waitMillis(500);
		drive.app.device.setNetwork(true);
		drive.app.exec("tap 187 813"); // closes the connection error
		drive.waitMillis(500);
		drive.app.exec("tap 187 813");
		drive.await("avatar web view after the offline close", () -> webView() != null, 10000);
		drive.app.device.back();
		drive.await("own avatar saved after the offline close", saved::exists, 10000);
	}

	private WebView webView() {
		Dialog d = drive.app.device.dialog();
		return d == null ? null : (WebView) d.findViewById(R.id.avatar_view);
	}
}
