package com.veldevo.hanafudaol.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.stub.PortalServer;
import com.veldevo.hanafudaol.stub.ProgramStart;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test fixture, not a test: the program started through ProgramStart (waits count real time, so frames may run at
 * once), input for the online jobs, and the second seat: an Online client of the relay, matched in session "0" after
 * the app (the app is seat 0), sending what a real seat sends: it reads the oya cards, deals the deck, plays its
 * lowest card, quits.
 */
public final class OnlineDrive {
	/** Non-oya hand, field and oya hand of the deck the second seat deals: distinct months in each (no teyaku, no pairs on the field). */
	public static final int[] NON_OYA = {17, 21, 25, 29, 33, 37, 41, 45};
	public static final int[] FIELD = {0, 4, 8, 12, 16, 20, 24, 28};
	public static final int[] OYA = {18, 22, 26, 30, 34, 38, 42, 46};

	public final ProgramStart app = new ProgramStart();
	public final Online peer = new Online();

	/** frameMillis: the device stand-in's time between frames (0: frames at once), read once when it starts. */
	public OnlineDrive(long frameMillis) {
		System.setProperty("device.frameMillis", Long.toString(frameMillis));
	}

	public void end() {
		peer.Disconnect();
		app.end();
	}

	/** Starts the program for a member uid and passes the title (closing the tournament entry dialog) to the menu. */
	public void startToMenu(PortalServer portal) throws Exception {
		portal.setMember(PortalServer.ALL, true);
		app.portal = portal;
		app.start();
		await("tournament entry dialog", () -> app.device.dialogShows("大会エントリー"), 60000);
		app.exec("back");
		waitMillis(1000);
		app.exec("tap 320 568");
		awaitScene("MenuScene");
		waitMillis(1000); // the menu's intro animations ignore touches
	}

	/** Types a nickname into the showing name dialog and presses its save button. */
	public void enterName(String name) {
		Dialog d = app.device.dialog();
		((EditText) d.findViewById(R.id.nameEdit)).setText(name);
		d.findViewById(R.id.set_code_button).performClick();
		app.device.idleMain();
	}

	/** The second seat says HELLO once the app waits in the relay, and both are matched. */
	public void matchPeer(String name, String uid) {
		await("the app waits in the relay", () -> COnlineGame.getInstance().m_Online.GetSessionLoginFlg(), 30000);
		assertTrue(peer.SetupMatching(name.getBytes(), new byte[44], "0".getBytes(),
				("&CARRIER=ANDROID&TYPE=x&IMSI=" + uid + "&IMEI=0").getBytes()));
		await("matched", () -> peer.GetMatchingStatus() == Online.OL_SUCCESS, 30000);
	}

	/** Seat 1 reads the oya cards, deals the deck (and reads the dummy when it is oya); true when the app is oya. */
	public boolean exchangeOyaAndDeck() {
		int[] oya = recv(2);
		assertTrue("two cards of different months", oya[0] / 4 != oya[1] / 4 && oya[0] >= 0 && oya[1] < 48);
		boolean appOya = oya[0] < oya[1];
		StringBuilder deck = new StringBuilder();
		for (int c : deck()) deck.append(c).append('+');
		assertTrue(peer.SendDataContinue(deck.append(appOya ? 111 : 222).toString()));
		if (!appOya) assertEquals("dummy after the oya's deck", 987, recv(1)[0]);
		return appOya;
	}

	/** The pile (drawn from the end) first, then the deal popped from the end: per round 2 non-oya, 2 field, 2 oya. */
	static int[] deck() {
		int[] d = new int[48];
		boolean[] dealt = new boolean[48];
		for (int[] part : new int[][] {NON_OYA, FIELD, OYA}) for (int c : part) dealt[c] = true;
		int k = 0;
		for (int c = 0; c < 48; c++) if (!dealt[c]) d[k++] = c;
		for (int i = 0; i < 4; i++) {
			int j = 47 - 6 * i;
			d[j] = NON_OYA[2 * i];
			d[j - 1] = NON_OYA[2 * i + 1];
			d[j - 2] = FIELD[2 * i];
			d[j - 3] = FIELD[2 * i + 1];
			d[j - 4] = OYA[2 * i];
			d[j - 5] = OYA[2 * i + 1];
		}
		return d;
	}

	public int[] recv(int n) {
		int[] data = new int[n];
		await("data from the app", () -> peer.RecvData(data), 30000);
		return data;
	}

	/** The second seat plays its hand slot (no field pick needed: the field never holds two cards of a month). */
	public void peerPlays(int slot, int cardsLeft) {
		assertTrue(peer.SendDataContinue(slot + "+-1+-1+-1+-1+" + cardsLeft));
	}

	public void peerQuits() {
		peer.SendData("QUIT");
		peer.Disconnect();
	}

	/** Waits for the app's own hand select. */
	public void awaitOwnTurn() {
		await("own turn", () -> intField("m_nState") == 100 && intField("m_nGameState") == 41 && intField("m_nNowPlayer") == 0, 30000);
	}

	/** Drags the own hand card in the highest slot up onto the field; returns the slot. */
	public int playOwnCard() {
		Player me = ((Player[]) field("m_Player"))[0];
		for (int i = 7; i >= 0; i--) {
			int c = me.getHandFuda(i);
			if (c < 0) continue;
			Fuda f = ((Fuda[]) field("m_Fuda"))[c];
			app.device.drag((int) f.getX(), (int) f.getY(), 320, 700);
			return i;
		}
		return -1;
	}

	/** Plays on against the CPU (cards, field picks, shobu at a yaku, round ends) until the game result shows. */
	public void playCpuGameToResult() {
		long end = System.currentTimeMillis() + 90000;
		while (intField("m_nState") != 200 && System.currentTimeMillis() < end) {
			int state = intField("m_nState"), game = intField("m_nGameState"), now = intField("m_nNowPlayer");
			if (state == 100 && game == 41 && now == 0) {
				playOwnCard();
			} else if (state == 100 && (game == 42 || game == 61) && now == 0) {
				int[] sel = (int[]) field("m_nFieldSelIndex");
				Fuda f = ((Fuda[]) field("m_Fuda"))[((int[]) field("m_nFieldFuda"))[sel[0]]];
				app.device.tap((int) f.getX(), (int) f.getY());
			} else if (state == 100 && game == 201 && now == 0 && intField("m_nLocalState") == 0) {
				app.device.tap(498, 443); // shobu
			} else if (state == 100 && game == 211 && intField("m_nLocalState") == 2) {
				app.device.tap(320, 568);
			} else {
				app.device.frame();
			}
		}
		assertEquals("game result", 200, intField("m_nState"));
	}

	// ---- the program's state ----------------------------------------------------------------------------------

	public static Object scene() {
		return GameContext.get().getScreen().getCurrentScene();
	}

	public static Object field(String name) {
		return field(scene(), name);
	}

	/** A field of o, declared by its class or a superclass. */
	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass declares it
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("no field " + name + " in " + o.getClass());
	}

	/** An int field of the current scene, -1 when the scene has none. */
	public static int intField(String name) {
		try {
			return (Integer) field(name);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ---- waiting in real time ---------------------------------------------------------------------------------

	public void await(String what, BooleanSupplier condition, long millis) {
		assertTrue(what, app.device.waitFor(condition, millis));
	}

	public void waitMillis(long millis) {
		app.device.waitFor(() -> false, millis);
	}

	/** Waits until the current scene is of the named class. */
	public void awaitScene(String simpleName) {
		await(simpleName, () -> scene() != null && scene().getClass().getSimpleName().equals(simpleName), 60000);
	}
}
