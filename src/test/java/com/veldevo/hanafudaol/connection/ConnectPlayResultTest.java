/*
 * Each test sets a pending match result in the shared GameSettings and calls sendPlayResult, which
 * posts a body that the AppFixture records. It then calls updateConnection, which delivers the
 * fixture's canned answer, and checks the counters, gp and connect state that result. init() on
 * the ConnectPlayResult.get() instance runs before every test, so an upload finished in an earlier
 * test cannot block the next one.
 */
package com.veldevo.hanafudaol.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.AppFixture;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.PlayResultData;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** J8: the play-record upload settles a recorded match, then the answer's values replace the local counters. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPlayResultTest {
	private AppFixture app;
	private GameSettings settings;
	private final ConnectPlayResult cpr = ConnectPlayResult.get();

	@Before
	public void setUp() {
		app = new AppFixture();
		settings = GameContext.get().getGameSettings();
		// Without this reset, a finished upload returns 1 and sends nothing, as the first test
		// shows by checking for a single body.
		cpr.init();
	}

	/**
	 * Drops the "json=" prefix from the i-th recorded form body, URL-decodes the rest as UTF-8 and
	 * parses it as JSON.
	 */
	private JsonValue sent(int i) {
		return new JsonReader().parse(URLDecoder.decode(app.bodies.get(i).substring("json=".length()), StandardCharsets.UTF_8));
	}

	@Test
	public void matchLeftAtStartIsSentAsALossThenTheAnswerReplacesCountersAndGp() {
		// State 1 with flag 4 goes out as flag 5 with lose_num 2 + 1 = 3, so the pending match
		// counts as a loss.
		settings.resultState = 1;
		settings.resultFlag = 4;
		settings.playresult.setLoseNum(2);
		settings.setGp(100);
		app.answer = "{" + AppFixture.records("", 1000, 40) + "}";

		assertEquals(0, cpr.sendPlayResult());
		assertEquals(5, sent(0).getInt("flag"));
		assertEquals(3, sent(0).getInt("lose_num"));

		// The first sendPlayResult only sends the request; the answer is applied once
		// updateConnection runs.
		PlatformFactory.get().updateConnection();
		assertEquals(1, cpr.sendPlayResult());
		assertEquals("a finished upload is not sent again before init()", 1, app.bodies.size());
		PlayResultData r = settings.playresult;
		assertEquals(1000, r.getScore());
		assertEquals(1003, r.getRank());
		assertEquals(1008, r.getLoseNum());
		assertEquals(1024, r.getKasu());
		assertEquals(1025, r.getTodayMatching());
		assertEquals("flag 5: the answer's gp is the total", 40, settings.getGp());
		assertEquals(0, GameContext.get().getVolatilePlayerData().getGpMove());
		assertNotNull(GameContext.get().getVolatilePlayerData().getRankingUpperData());
		assertEquals(5, settings.resultFlag);
		assertEquals(0, settings.resultState);
	}

	@Test
	public void matchEndedWithFlag4IsSentAsAWinAndTheAnswersGpIsAdded() {
		// State 2 with flag 4 goes out as flag 0 with win_num 6, and gp becomes 100 + 30 = 130.
		settings.resultState = 2;
		settings.resultFlag = 4;
		settings.playresult.setWinNum(5);
		settings.setGp(100);
		app.answer = "{" + AppFixture.records("", 0, 30) + "}";

		cpr.sendPlayResult();
		assertEquals(0, sent(0).getInt("flag"));
		assertEquals(6, sent(0).getInt("win_num"));
		PlatformFactory.get().updateConnection();

		assertEquals(1, cpr.getConnectState());
		assertEquals(130, settings.getGp());
		assertEquals(30, GameContext.get().getVolatilePlayerData().getGpMove());
		assertEquals(5, settings.resultFlag);
	}

	@Test
	public void brokenOrFailedAnswerEndsInConnectState2AndKeepsThePendingFlag() {
		settings.resultFlag = 4;
		// Dropping the kasu key breaks the answer partway, so score stays applied while flag 4
		// stays pending.
		app.answer = "{" + AppFixture.records("", 1000, 0).replace("\"kasu\":1024,", "") + "}";
		cpr.sendPlayResult();
		PlatformFactory.get().updateConnection();
		assertEquals(2, cpr.getConnectState());
		assertEquals(100, cpr.getState());
		assertEquals("keys before the missing one are applied", 1000, settings.playresult.getScore());
		assertEquals(4, settings.resultFlag);

		cpr.init();
		// A null answer stands for a failed connection, which sets connect state 2 and the error
		// message.
		app.answer = null;
		cpr.sendPlayResult();
		PlatformFactory.get().updateConnection();
		assertEquals(2, cpr.getConnectState());
		assertEquals("通信エラー.", cpr.getMessage());
	}
}
