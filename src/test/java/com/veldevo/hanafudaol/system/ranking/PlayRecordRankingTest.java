/*
 * Drives the app from title to menu on a Robolectric device stub, seeds the stub portal with a
 * rival record by a direct HTTP post, then gives the player 3 wins and 2 koikoi and taps the
 * upload button. It checks that the portal received exactly one upload carrying the player's uid
 * and counters. It also checks that both the play result and the ranking view report rank 2 of 2
 * players with score 1060.
 */
package com.veldevo.hanafudaol.system.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: menu button 0 uploads the local play record and the ranking shows the rank among the portal's stored records. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordRankingTest {
	/**
	 * Portal path of the stored records; postRecord prefixes it with "android/" to reach the
	 * upload endpoint.
	 */
	private static final String RECORDS = "n_ps/games/hanafuda/records";
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		// Stops the started program after each test so no run leaks into the next.
		app.end();
	}

	@Test
	public void playRecordUploadsCountersAndRanksAmongStoredRecords() throws Exception {
		app.portal = new PortalServer();
		app.portal.setPrizeOpen(false);
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.device.waitUntil(() -> GameContext.get().getLoginItemCheck().isCheckFinished(), 600));
		app.exec("wait 60");
		app.exec("tap 320 568");
		assertTrue(app.exec("waitscene MENU"));
		app.exec("wait 60");

		postRecord("rival-uid", 10); // a second uid with a higher score (10 wins) stored at the portal
		// Clearing here keeps the seeding post out of the request log, so the single request
		// checked later is the app's own upload.
		app.portal.clearRequests();
		GameSettings settings = GameContext.get().getGameSettings();
		settings.playresult.addWinNum(3);
		settings.playresult.addKoikoi(2);

		app.exec("tap 55 813");
		// A rank total of 2 means the answer counting both stored records has been applied.
		assertTrue(app.device.waitUntil(() -> settings.playresult.getRankTotal() == 2, 600));
		app.exec("wait 30");
		List<PortalServer.Request> sent = app.portal.getRequests(RECORDS);
		assertEquals(1, sent.size());
		assertEquals(settings.strUID, sent.get(0).json.getString("uid"));
		assertEquals(3, sent.get(0).json.getInt("win_num"));
		assertEquals(2, sent.get(0).json.getInt("koikoi"));

		assertEquals(2, settings.playresult.getRank());
		assertEquals(1060, settings.playresult.getScore());
		RankingView ranking = RankingView.get();
		assertEquals(2, intField(ranking, "totalRank"));
		assertEquals(2, intField(ranking, "totalPlayer"));
		assertEquals(1060, intField(ranking, "rankPoint"));
		assertEquals(2, ranking.rankUserList.size()); // the rival above, then the player
	}

	private void postRecord(String uid, int wins) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.portal.getBaseUrl() + "android/" + RECORDS).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		String json = "{\"uid\":\"" + uid + "\",\"win_num\":" + wins + ",\"flag\":5}";
		try (OutputStream out = c.getOutputStream()) {
			// The portal reads a form body whose json field holds the URL-encoded record.
			out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
	 */
	private static int intField(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}
}
