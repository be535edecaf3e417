/*
 * Runs the app's matching and online game objects against a RelayServer and a second Online client
 * in the same process, so both seats of one match can be checked from one test. setUp must set the
 * relay's host and port as system properties before Matching connects, or the connection would not
 * reach this relay. One test matches the two clients, then sends four ints, negatives included,
 * from seat 0 and checks that the send status passes to seat 1. The other moves Matching's start
 * time back to either side of the 180 s limit. tearDown disconnects both clients before stopping
 * the relay.
 */
package com.veldevo.hanafudaol.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ValroVel.BsOnline;

import com.veldevo.hanafudaol.AppFixture;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.stub.RelayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** J11: matching through the relay stand-in, the DATA text both ways, the 180 s matching limit. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private final RelayServer relay = new RelayServer();
	private final Online other = new Online();
	private final COnlineGame game = COnlineGame.getInstance();

	@Before
	public void setUp() throws Exception {
		new AppFixture();
		relay.start(0);
		// The port is read back from the relay after start rather than fixed, and both properties
		// are in place before init and OnlineConnect run.
		System.setProperty(BsOnline.HOST_PROPERTY, "127.0.0.1");
		System.setProperty(BsOnline.PORT_PROPERTY, String.valueOf(relay.getPort()));
		Matching.get().init(0);
		assertTrue(Matching.get().OnlineConnect());
	}

	@After
	public void tearDown() {
		other.Disconnect();
		game.OnlineDisconnect();
		relay.stop();
	}

	/**
	 * Checks once, then polls up to 500 more times at 10 ms, about 5 s in all, and fails with the
	 * given text if the condition never holds.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 500 && !ok; i++) {
			Thread.sleep(10);
			ok = done.getAsBoolean();
		}
		assertTrue(what, ok);
	}

	@Test
	public void afterMatchingSeat0SendsFirstAndTheDataTextCarriesNegativeInts() throws Exception {
		// The second client joins only after the app waits in the relay, so the app is first and
		// takes seat 0.
		waitFor("the app waits in the relay", () -> game.m_Online.GetSessionLoginFlg());
		other.SetupMatching("hanako".getBytes(), new byte[44], "0".getBytes(), "&CARRIER=ANDROID&TYPE=x&IMSI=u2&IMEI=0".getBytes());
		waitFor("matched", () -> {
			// The app's side of matching moves on only when OnlineMatching is called, so each poll
			// calls it before reading the result.
			Matching.get().OnlineMatching();
			return game.m_PlayerRecruit && other.GetMatchingStatus() == Online.OL_SUCCESS;
		});
		GameSettings settings = GameContext.get().getGameSettings();
		assertEquals("the app connected first: seat 0", 0, settings.m_myID);
		assertEquals(1, settings.m_orderID);
		assertEquals(1, settings.m_comID);
		assertEquals("hanako", settings.m_Avatar[1].name);
		assertEquals(1, other.GetPlayerNo());
		assertEquals("seat 0 may send", 7, game.m_Online.GetStatus());
		assertEquals("seat 1 waits", 0, other.GetStatus());

		int[] got = new int[4];
		// RecvData returns false while nothing has arrived; the array has room for the four values
		// sent below.
		assertFalse("nothing to read yet", other.RecvData(got));
		assertTrue(game.m_Online.SendDataContinue(3, -7, 0, -123456));
		waitFor("data arrived", () -> other.RecvData(got));
		assertArrayEquals(new int[] {3, -7, 0, -123456}, got);
		assertEquals("the turn passed to seat 1", 7, other.GetStatus());
		assertEquals(0, game.m_Online.GetStatus());
	}

	@Test
	public void matchingWithNobodyGivesUpAfter180Seconds() throws Exception {
		// Elapsed time 179000 ms is under the 180 s limit, so matching must still be waiting;
		// 181000 ms below is over it.
		AppFixture.set(Matching.class, "m_time", System.currentTimeMillis() - 179000);
		Matching.get().OnlineMatching();
		assertTrue("still waiting at 179 s", game.m_OnlineLoginFlag);
		assertEquals(Online.OL_CONNECT, game.m_Online.GetOnlineStatusParam());

		AppFixture.set(Matching.class, "m_time", System.currentTimeMillis() - 181000);
		Matching.get().OnlineMatching();
		assertFalse("disconnected at 181 s", game.m_OnlineLoginFlag);
		assertEquals(Online.OL_INIT, game.m_Online.GetOnlineStatusParam());
		// The matching state is private, so it is read by reflection.
		Field state = Matching.class.getDeclaredField("m_nMatchingState");
		state.setAccessible(true);
		assertEquals("1: no opponent found", 1, state.getInt(Matching.get()));
	}
}
