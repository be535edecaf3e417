/*
 * Runs the whole app with its portal to check the prize entry opened from the title's PRIZE
 * footer. The entry asked at login is closed first; then the name is registered for another uid by
 * posting to the portal directly, so the portal refuses it when the app sends it. The first entry
 * must send the name and mail to games/prize/add and keep the dialog open with the name warning.
 * The second leads to the complete dialog; closing that leads to one prize info request and a
 * dialog holding a WebView, and Back then hands taps to the title again.
 */
package com.veldevo.hanafudaol.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.stub.ProgramStart;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: the prize entry shown at login and from the title's PRIZE footer: a name the portal rejects keeps the
 * entry dialog open with its warning; a good entry reaches entry_url, then the complete dialog, the info fetched again
 * and the prize web page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeEntryTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	/**
	 * Works on whichever dialog is on top, so it must be called while the entry dialog is showing.
	 */
	private void enter(String name, String mail) {
		Dialog d = app.device.dialog();
		((EditText) d.findViewById(R.id.nameEdit)).setText(name);
		((EditText) d.findViewById(R.id.mailEdit)).setText(mail);
		d.findViewById(R.id.set_code_button).performClick();
	}

	/**
	 * Searches depth first; for a view that is not a ViewGroup the loop ends at once and the
	 * result is false.
	 */
	private static boolean holdsWebView(View v) {
		if (v instanceof WebView) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holdsWebView(((ViewGroup) v).getChildAt(i))) return true;
		}
		return false;
	}

	@Test
	public void rejectedNameWarnsAndAGoodEntryEndsOnThePrizePage() throws Exception {
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue("entry asked at login", app.exec("waitdialog 大会エントリー"));
		app.exec("back");
		app.exec("wait 60");
		// another player holds the name はなこ at the portal
		HttpURLConnection c = (HttpURLConnection) new URL(app.portal.getBaseUrl() + "android/ps/name/change").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("json=" + URLEncoder.encode("{\"uid\":\"rival\",\"regist_name\":\"はなこ\"}", "UTF-8"))
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());

		app.exec("tap 448 1080");
		assertTrue(app.exec("waitdialog 大会エントリー 300"));
		Dialog entry = app.device.dialog();
		TextView nameWarning = entry.findViewById(R.id.nameWarning);
		String rejected = app.device.activity.getString(R.string.name_warning);
		enter("はなこ", "taro@example.com");
		assertTrue(app.device.waitUntil(() -> rejected.equals(nameWarning.getText().toString()), 300));
		assertTrue(entry.isShowing());
		// The first request is the refused attempt; the good one makes the count 2 below.
		JSONObject sent = app.portal.getRequests("games/prize/add").get(0).json;
		assertEquals("はなこ", sent.getString("name"));
		assertEquals("taro@example.com", sent.getString("gmail"));

		enter("たろう", "taro@example.com");
		assertTrue(app.device.waitUntil(() -> app.device.dialog() != null
				&& app.device.dialog().findViewById(R.id.close_button) != null, 300));
		assertTrue(!entry.isShowing());
		app.device.dialog().findViewById(R.id.close_button).performClick();
		assertTrue("prize page", app.device.waitUntil(() -> app.device.dialog() != null
				&& holdsWebView(app.device.dialog().getWindow().getDecorView()), 300));
		assertEquals(2, app.portal.getRequests("games/prize/add").size());
		assertEquals("info fetched again", 1, app.portal.getRequests("n_ps/games/prize/info").size());

		// Back closes the page and the title takes taps again
		app.exec("back");
		assertNull(app.device.dialog());
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU 120"));
	}
}
