package com.veldevo.hanafudaol.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.item.ItemManager;
import com.veldevo.hanafudaol.stub.PortalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12 through the start, in an online match against a second client of the relay: on the own turn the coin button's
 * dialog uses a coin (ps/item/use) and the top card of the pile shows face up; a failed use shows the error, keeps
 * the coins, and the turn still ends when its time runs out; its retry sends the same trans_code, and a use after
 * a successful one a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemUseOnlineTest {
	private final OnlineDrive drive = new OnlineDrive(16);
	private final PortalServer portal = new PortalServer();

	@After
	public void tearDown() {
		drive.end();
	}

	@Test
	public void coinShowsTheTopCardAndAFailedUseKeepsTheCoins() throws Exception {
		portal.setCoins(PortalServer.ALL, 2);
		drive.startToMenu(portal);
		drive.app.exec("tap 319 813");
		drive.await("name dialog", () -> drive.app.device.dialogShows("ニックネーム登録"), 10000);
		drive.enterName("たろう");
		drive.awaitScene("MatchingScene");
		drive.matchPeer("はなこ", "peer-uid");
		boolean appOya = drive.exchangeOyaAndDeck();
		if (!appOya) drive.peerPlays(0, 7);
		drive.awaitOwnTurn();

		// A failed use: the server's error shows, the coins stay, and the turn's time still runs out (a card is played).
		portal.fail("ps/item/use", 0, true);
		useCoin();
		drive.await("error dialog", () -> drive.app.device.dialogShows("サーバーでエラーが発生しました"), 10000);
		assertEquals(2, ItemManager.get().getCoinNum());
		assertEquals(0, transparent().size);
		assertTrue(drive.app.device.press("OK"));
		assertEquals("the card played when the time ran out", 7, drive.recv(6)[5]);

		// Next own turn: a coin is used and the pile's top card is the one drawn face up.
		drive.peerPlays(0, appOya ? 7 : 6);
		drive.awaitOwnTurn();
		useCoin();
		drive.await("top card shown", () -> transparent().size > 0, 10000);
		@SuppressWarnings("unchecked")
		Array<Integer> pile = (Array<Integer>) OnlineDrive.field("m_YamaFuda");
		assertEquals(pile.peek(), transparent().peek());
		assertEquals(1, ItemManager.get().getCoinNum());
		JSONObject use = portal.getRequests("ps/item/use").get(1).json;
		assertEquals(1, use.getInt("item_id"));
		assertEquals("the retry after the failure", portal.getRequests("ps/item/use").get(0).json.getString("trans_code"),
				use.getString("trans_code"));

		// One own turn later, after the successful use, a coin use sends a new trans_code.
		assertEquals(6, drive.recv(6)[5]);
		drive.peerPlays(0, appOya ? 6 : 5);
		drive.awaitOwnTurn();
		useCoin();
		drive.await("third use", () -> portal.getRequests("ps/item/use").size() == 3, 10000);
		assertNotEquals(use.getString("trans_code"), portal.getRequests("ps/item/use").get(2).json.getString("trans_code"));
	}

	/** The coin button (shown on the own turn while coins are held), then 'yes' in its dialog. */
	private void useCoin() {
		drive.app.device.tap(492, 1088);
		drive.await("item use dialog", () -> yesButton() != null, 10000);
		yesButton().performClick();
		drive.app.device.idleMain();
	}

	private android.view.View yesButton() {
		Dialog d = drive.app.device.dialog();
		return d == null ? null : d.findViewById(R.id.item_yesButton);
	}

	@SuppressWarnings("unchecked")
	private static Array<Integer> transparent() {
		return (Array<Integer>) OnlineDrive.field("mTransparentYamaFudaIds");
	}
}
