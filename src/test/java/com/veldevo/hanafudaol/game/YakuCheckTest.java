package com.veldevo.hanafudaol.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.hanafudaol.AndroidPlatformFactory;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J9/J10: the yaku tracker the CPU games update for every card taken (flag 2 = made, 1 = reach),
 * checked against the yaku table GameScene scores from (MH_NEED: points, required card ids).
 */
@RunWith(RobolectricTestRunner.class)
public class YakuCheckTest {
	private static final int PRACTICE = 0;	// cpuMode 0 with game mode 0: the rule switches apply
	private static final int STREAK = 1;

	private int[][] flag;
	private int[][] count;
	private int cpuMode = STREAK;

	@Before
	public void setUp() {
		// GameDefine reads the platform layer when it loads.
		AndroidApplication app = Robolectric.buildActivity(AndroidApplication.class).create().get();
		PlatformFactory.setPlatformFactory(new AndroidPlatformFactory(app));
		fresh();
	}

	private void fresh() {
		flag = new int[2][12];		// sizes as GameScene's m_nReachFlag / m_nReachCount
		count = new int[2][11];
	}

	/** Feeds taken cards the way GameScene.checkReachFlag does: by card type. Returns the last result. */
	private int take(int player, int... ids) {
		int r = 0;
		for (int id : ids) {
			YakuCheck.setParam(player, GameDefine.MODE_CPU, cpuMode, flag, count);
			switch (GameDefine.FUDA_TYPE[id]) {
				case GameDefine.FUDA_TYPE_KOU: r = YakuCheck.checkKouReach(id, flag, count); break;
				case GameDefine.FUDA_TYPE_TANE: r = YakuCheck.checkTaneReach(id, flag, count); break;
				case GameDefine.FUDA_TYPE_TAN: r = YakuCheck.checkTanzakuReach(id, flag, count); break;
				default: r = YakuCheck.checkKasuReach(id, flag, count); break;
			}
		}
		return r;
	}

	@Test
	public void lightsSankouShikouGokouAndTheRainLight() {
		assertEquals(0, take(0, 0, 8));
		assertEquals(1, take(0, 28));				// three lights without rain
		assertEquals(2, flag[0][GameDefine.MH_SANKOU]);
		assertEquals(1, take(0, 44));
		assertEquals(2, flag[0][GameDefine.MH_YONKOU]);
		assertEquals(0, flag[0][GameDefine.MH_SANKOU]);
		assertEquals(1, take(0, 40));
		assertEquals(2, flag[0][GameDefine.MH_GOKOU]);

		fresh();
		assertEquals(0, take(0, 40, 0, 8));			// three lights with the rain light: no sankou
		assertEquals(0, flag[0][GameDefine.MH_SANKOU]);
		assertEquals(1, take(0, 28));
		assertEquals(2, flag[0][GameDefine.MH_AMEYONKOU]);
		assertEquals(0, flag[0][GameDefine.MH_YONKOU]);

		assertEquals(10, GameDefine.MH_NEED[GameDefine.MH_GOKOU][0]);
		assertEquals(8, GameDefine.MH_NEED[GameDefine.MH_YONKOU][0]);
		assertEquals(7, GameDefine.MH_NEED[GameDefine.MH_AMEYONKOU][0]);
		assertEquals(5, GameDefine.MH_NEED[GameDefine.MH_SANKOU][0]);
	}

	@Test
	public void fixedCardYakuInoshikachouRibbonsAndViewing() {
		// Inoshikachou, akatan, aotan, hanami, tsukimi: the ids GameScene requires make the yaku here.
		for (int mh = GameDefine.MH_INOSHIKACHOU; mh <= GameDefine.MH_TSUKIMI; mh++) {
			fresh();
			for (int j = 0; j < GameDefine.MH_NEED[mh][1]; j++) {
				take(0, GameDefine.MH_NEED[mh][j + 2]);
			}
			assertEquals("yaku " + mh, 2, flag[0][mh]);
			assertEquals("points of yaku " + mh, 5, GameDefine.MH_NEED[mh][0]);
		}
		fresh();
		assertEquals(1, take(0, 32, 28));			// cup first, then the moon
		assertEquals(2, flag[0][GameDefine.MH_TSUKIMI]);

		// A card the opponent already holds leaves no reach.
		fresh();
		take(1, 32);
		take(0, 8);
		assertEquals(0, flag[0][GameDefine.MH_HANAMI]);
		take(1, 36);
		take(0, 20, 24);
		assertEquals(0, flag[0][GameDefine.MH_INOSHIKACHOU]);

		// Practice game with hanami switched off: only tsukimi is made.
		GameSettings settings = new GameSettings();
		settings.gameRuleFlag[GameDefine.RULE_HANAMI] = 0;
		GameContext.get().setGameSettings(settings);
		cpuMode = PRACTICE;
		fresh();
		assertEquals(0, take(0, 8, 32));
		assertEquals(0, flag[0][GameDefine.MH_HANAMI]);
		assertEquals(1, take(0, 28));
		assertEquals(2, flag[0][GameDefine.MH_TSUKIMI]);
	}

	@Test
	public void countedYakuTaneTanKasuReachAtOneShortThenMade() {
		assertEquals(0, take(0, 4, 12, 16, 29));
		assertEquals(1, flag[0][GameDefine.MH_TANE]);
		assertEquals(1, take(0, 41));
		assertEquals(2, flag[0][GameDefine.MH_TANE]);

		assertEquals(0, take(0, 13, 17, 25, 42));	// plain ribbons count for tan only
		assertEquals(1, flag[0][GameDefine.MH_TAN]);
		assertEquals(0, flag[0][GameDefine.MH_AKATAN] + flag[0][GameDefine.MH_AOTAN]);
		assertEquals(1, take(0, 1));
		assertEquals(2, flag[0][GameDefine.MH_TAN]);

		assertEquals(0, take(0, 2, 3, 6, 7, 10, 11, 14, 15, 18));
		assertEquals(1, flag[0][GameDefine.MH_KASU]);
		assertEquals(1, take(0, 19));
		assertEquals(2, flag[0][GameDefine.MH_KASU]);

		for (int mh = GameDefine.MH_TANE; mh <= GameDefine.MH_KASU; mh++) {
			assertEquals("base points of yaku " + mh, 1, GameDefine.MH_NEED[mh][0]);
		}
	}
}
