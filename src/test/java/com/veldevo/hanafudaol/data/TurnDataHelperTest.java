package com.veldevo.hanafudaol.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.veldevo.hanafudaol.AndroidPlatformFactory;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9/J10: a suspended CPU game is saved as TurnData and must come back unchanged on resume. */
@RunWith(RobolectricTestRunner.class)
public class TurnDataHelperTest {

	@Before
	public void setUp() {
		// The program's own platform layer (SharedPreferences), hosted by a bare libGDX activity, which logs for it.
		AndroidApplication app = Robolectric.buildActivity(AndroidApplication.class).create().get();
		app.setApplicationLogger(new AndroidApplicationLogger());
		Gdx.app = app;
		PlatformFactory.setPlatformFactory(new AndroidPlatformFactory(app));
	}

	@Test
	public void saveThenLoadGivesBackTheSameTurn() {
		TurnData t = new TurnData();
		t.cpuMode = 1;
		t.gameRound = 4;
		t.gameMaxRound = 12;
		t.oyaPlayer = 1;
		t.nextOyaPlayer = 0;
		t.hikoFlag = true;
		t.result = 2;
		t.yamaFuda.addAll(47, 3, 0);
		t.fieldFuda[15] = 44;
		t.hikoFuda[2] = 31;
		t.playerHandFuda[1] = new int[] {5, -1, 9, 12, -1, -1, -1, 40};
		t.playerHandNum[1] = 4;
		t.playerMadeHand[0][11] = 1;
		t.playerExCount[0][2] = 3;
		t.playerSumScore[1] = -7;
		t.playerObtainFuda[0].addAll(32, 28, 8);
		t.streakRecordData[0] = 9;
		t.playResultAdd[16] = 1;
		t.fudaX[47] = 12.5f;
		t.fudaReverse[3] = true;
		t.fudaAngle[0] = 90f;

		TurnDataHelper.saveTurnData(t, "cpuPracticeTurn");
		TurnData l = TurnDataHelper.loadTurnData("cpuPracticeTurn");

		assertEquals(1, l.cpuMode);
		assertEquals(4, l.gameRound);
		assertEquals(12, l.gameMaxRound);
		assertEquals(1, l.oyaPlayer);
		assertEquals(0, l.nextOyaPlayer);
		assertTrue(l.hikoFlag);
		assertEquals(2, l.result);
		assertEquals(t.yamaFuda, l.yamaFuda);
		assertArrayEquals(t.fieldFuda, l.fieldFuda);
		assertArrayEquals(t.hikoFuda, l.hikoFuda);
		assertArrayEquals(t.playerHandFuda[1], l.playerHandFuda[1]);
		assertArrayEquals(t.playerHandNum, l.playerHandNum);
		assertArrayEquals(t.playerMadeHand[0], l.playerMadeHand[0]);
		assertArrayEquals(t.playerExCount[0], l.playerExCount[0]);
		assertArrayEquals(t.playerSumScore, l.playerSumScore);
		assertArrayEquals(t.streakRecordData, l.streakRecordData);
		assertArrayEquals(t.playResultAdd, l.playResultAdd);
		assertArrayEquals(t.fudaX, l.fudaX, 0f);
		assertTrue(l.fudaReverse[3]);
		assertArrayEquals(t.fudaAngle, l.fudaAngle, 0f);
		// Player.loadTurnData copies these into an Array<Integer> the game reads as card ids, and counts them by type
		// for the yaku points it draws: two lights (8, 28) and one animal (32).
		assertEquals(t.playerObtainFuda[0], l.playerObtainFuda[0]);
		assertEquals(0, l.playerObtainFuda[1].size);
		Player player = new Player();
		player.loadTurnData(l, 0);
		assertEquals(2, player.getObtainKouNum());
		assertEquals(1, player.getObtainTaneNum());
	}

	@Test
	public void missingOrUnreadableSaveLoadsAsNull() {
		assertNull(TurnDataHelper.loadTurnData("neverSaved"));
		// Valid Base64 that is not gzip data: the resume offer must see "no data", not a crash.
		TurnDataHelper.saveTurnDataCore("AAAA", "broken");
		assertNull(TurnDataHelper.loadTurnData("broken"));
		assertNull(TurnDataHelper.createFromString("{not json"));
	}
}
