package com.veldevo.hanafudaol.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.stub.PortalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.IntStream;

/**
 * J11 (and J14's avatar parts of it) through the start: menu button 2, name registration, matching against a second
 * client of the relay, oya cards, deck and one turn each way, the opponent leaves, the game ends against the CPU and
 * the result is uploaded; the one-time "make an avatar?" dialog after the first online result only.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchGameTest {
	private final OnlineDrive drive = new OnlineDrive(0);
	private final PortalServer portal = new PortalServer();

	@After
	public void tearDown() {
		drive.end();
	}

	@Test
	public void matchPlaysBothWaysThenFinishesAgainstTheCpuAndUploads() throws Exception {
		drive.startToMenu(portal);
		GameSettings settings = GameContext.get().getGameSettings();
		String uid = BsTableGamesAuth3.get().getUID();

		// No name registered yet: the name dialog; a failed save keeps it open with the error, a saved name goes on.
		drive.app.exec("tap 319 813");
		drive.await("name dialog", () -> drive.app.device.dialogShows("ニックネーム登録"), 10000);
		portal.fail("ps/name/change", 0, true);
		drive.enterName("たろう");
		String error = drive.app.device.activity.getString(R.string.con_error_message);
		drive.await("error shown in the dialog", () -> drive.app.device.dialogShows(error), 10000);
		assertNotEquals("たろう", settings.nickName);
		drive.enterName("たろう");
		drive.awaitScene("MatchingScene");
		assertEquals("たろう", settings.nickName);
		List<PortalServer.Request> names = portal.getRequests("ps/name/change");
		assertEquals("たろう", names.get(names.size() - 1).json.getString("regist_name"));

		// Matching: the app's HELLO carries its name and uid; the opponent's name, uid and avatar reach the app.
		drive.matchPeer("はなこ", "peer-uid");
		assertEquals("play registered before matching", 1, portal.getRequests("n_ps/app/play").size());
		assertEquals("たろう", new String(drive.peer.m_RecvProf[0].name).trim());
		assertEquals(uid, drive.peer.m_RecvProf[0].imsi);
		drive.awaitScene("OnlineGameScene");
		assertEquals("はなこ", settings.m_Avatar[1].name);
		assertEquals("peer-uid", settings.m_Avatar[1].imsi);
		assertTrue("opponent avatar downloaded", portal.getRequests("n_ps/avatars/arb_wide").stream()
				.anyMatch(r -> "peer-uid".equals(r.json.optString("uid"))));

		// Oya cards and the deck dealt by seat 1: both hands as the deck says.
		boolean appOya = drive.exchangeOyaAndDeck();
		drive.await("dealt", () -> OnlineDrive.intField("m_nGameState") == 41, 30000);
		Player[] players = (Player[]) OnlineDrive.field("m_Player");
		assertArrayEquals(appOya ? OnlineDrive.OYA : OnlineDrive.NON_OYA, players[0].getHandFuda());
		assertArrayEquals(appOya ? OnlineDrive.NON_OYA : OnlineDrive.OYA, players[1].getHandFuda());

		// One turn each way: the opponent's move is replayed, the app's move is sent (5 values and its hand count).
		if (!appOya) drive.peerPlays(0, 7);
		drive.awaitOwnTurn();
		int card = players[0].getHandFuda(7);
		assertEquals(7, drive.playOwnCard());
		assertArrayEquals(new int[] {7, -1, -1, -1, -1, 7}, drive.recv(6));
		assertFalse(IntStream.of(players[0].getHandFuda()).anyMatch(c -> c == card));
		if (appOya) {
			drive.peerPlays(0, 7);
			drive.awaitOwnTurn();
		}
		int peerCard = (appOya ? OnlineDrive.NON_OYA : OnlineDrive.OYA)[0];
		assertFalse("the opponent's card left its hand", IntStream.of(players[1].getHandFuda()).anyMatch(c -> c == peerCard));
		assertEquals(7, players[1].getHandFudaNum());

		// The opponent leaves: 'はい' plays on against the CPU; the end uploads the result, a win by retire.
		drive.peerQuits();
		drive.await("switch dialog", () -> drive.app.device.dialogShows("CPU戦に切り替えますか"), 30000);
		drive.app.device.press("はい");
		drive.playCpuGameToResult();
		drive.await("result uploaded", () -> OnlineDrive.intField("m_nLocalState") == 20, 30000);
		JSONObject record = lastRecord();
		assertEquals(1, record.getInt("online_fight"));
		assertEquals(1, record.getInt("win_num"));

		// First tap on the result: the one-time avatar dialog; second tap: the menu.
		drive.app.device.tap(320, 568);
		drive.await("avatar dialog", () -> avatarDialog() != null, 10000);
		avatarDialog().findViewById(R.id.noButton).performClick();
		drive.app.device.idleMain();
		drive.app.device.tap(320, 568);
		drive.awaitScene("MenuScene");

		// A second online game (the name is registered now; the opponent leaves during the deal): no avatar dialog.
		drive.waitMillis(1000);
		drive.app.exec("tap 319 813");
		drive.awaitScene("MatchingScene");
		drive.matchPeer("じろう", "peer2-uid");
		drive.recv(2);
		drive.peerQuits();
		drive.await("switch dialog", () -> drive.app.device.dialogShows("CPU戦に切り替えますか"), 30000);
		drive.app.device.press("はい");
		drive.playCpuGameToResult();
		drive.await("result uploaded", () -> OnlineDrive.intField("m_nLocalState") == 20, 30000);
		assertEquals(2, lastRecord().getInt("online_fight"));
		drive.app.device.tap(320, 568);
		drive.waitMillis(1000);
		assertEquals("the tap was taken", 30, OnlineDrive.intField("m_nLocalState"));
		assertEquals("shown once only", null, avatarDialog());
	}

	private JSONObject lastRecord() {
		List<PortalServer.Request> records = portal.getRequests("n_ps/games/hanafuda/records");
		return records.get(records.size() - 1).json;
	}

	private Dialog avatarDialog() {
		Dialog d = drive.app.device.dialog();
		return d != null && d.findViewById(R.id.noButton) != null ? d : null;
	}
}
