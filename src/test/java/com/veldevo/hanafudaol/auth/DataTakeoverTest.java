package com.veldevo.hanafudaol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.stub.ProgramStart;
import com.veldevo.hanafudaol.ui.UIManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** J17: Options -> take-over: a portal error, issuing a code, entering another device's code (check, convert, re-login). */
@RunWith(RobolectricTestRunner.class)
public class DataTakeoverTest {
	private static final String LOGIN = "n_ps/hanafudagdx_all";
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	/** The showing dialog holding view id, after waiting for it. */
	private Dialog dialogWith(int id) {
		assertTrue("dialog with view " + id, app.device.waitUntil(
				() -> app.device.dialog() != null && app.device.dialog().findViewById(id) != null, 600));
		return app.device.dialog();
	}

	private void click(int id) {
		dialogWith(id).findViewById(id).performClick();
		app.device.idleMain();
		app.device.frame();
	}

	private void type(int id, String text) {
		((EditText) dialogWith(id).findViewById(id)).setText(text);
	}

	/** Title footer OPTION, then the take-over button of the option dialog. */
	private void openTakeover() {
		app.exec("wait 30");
		app.exec("tap 576 1080");
		click(R.id.inheriting_button);
		dialogWith(R.id.issue_code_button);
	}

	private void issue(String password) {
		click(R.id.issue_code_button);
		click(R.id.policy_agreement_button);
		type(R.id.passwordEdit, password);
		// a person takes longer than the title's 300 ms touch cut to type: the cut has run out, as the next frame sees
		app.device.waitFor(() -> false, 400);
		app.device.frame();
		click(R.id.set_password_button);
	}

	private boolean connectionErrorShows() throws Exception {
		Field f = UIManager.class.getDeclaredField("mConnectionErrorAnimation");
		f.setAccessible(true);
		return ((SpineObject) f.get(UIManager.get())).isVisible();
	}

	/** A request to the portal from elsewhere (another device), as the app sends it. */
	private JSONObject post(String path, JSONObject json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.portal.getBaseUrl() + "android/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return new JSONObject(b.toString("UTF-8"));
		}
	}

	private String storedUuid() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(ShareProvider.USERDATA.CONTENT_URI, null, null, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID)) : null;
		}
	}

	@Test
	public void takeoverErrorIssueAndConvert() throws Exception {
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.exec("waitdialog 大会エントリー"));
		app.exec("back");

		// a portal error while issuing ends in ERROR: the connection error shows
		app.portal.fail("n_ps/app/issue_code", 0, true);
		openTakeover();
		issue("pw12");
		assertTrue(app.device.waitUntil(() -> {
			try {
				return connectionErrorShows();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 600));

		// issuing shows the code the portal made for this user, with its password; OK finishes
		openTakeover();
		issue("pw12");
		String shown = ((TextView) dialogWith(R.id.takeoverCodeText).findViewById(R.id.takeoverCodeText)).getText().toString();
		String code = shown.substring(shown.indexOf('：') + 1);
		JSONObject check = post("n_ps/app/check_code",
				new JSONObject().put("uid", "new-device").put("code", code).put("password", "pw12"));
		assertEquals(1, check.getInt("status"));
		assertEquals(GameContext.get().getGameSettings().userID, check.getString("after_user_id"));
		click(R.id.issue_code_finish);

		// another device's code: checked, converted, then the title logs in again as that device's user
		String other = post("n_ps/app/issue_code", new JSONObject().put("uid", "other-device").put("password", "pw34"))
				.getString("code");
		int logins = app.portal.getRequests(LOGIN).size();
		openTakeover();
		click(R.id.enter_code_button);
		type(R.id.takeoverCodeEdit, other);
		type(R.id.takeoverPasswordEdit, "pw34");
		click(R.id.enter_end_button);
		String after = ((TextView) dialogWith(R.id.afterUserIdText).findViewById(R.id.afterUserIdText)).getText().toString();
		click(R.id.btnPositive);
		click(R.id.close_button);
		assertTrue(app.device.waitUntil(() -> app.portal.getRequests(LOGIN).size() > logins, 600));
		assertEquals("other-device", app.portal.getRequests(LOGIN).get(logins).json.getString("uid"));
		assertEquals("other-device", storedUuid());
		assertTrue(app.device.waitUntil(() -> after.endsWith(GameContext.get().getGameSettings().userID), 600));
	}
}
