/*
 * Checks that one combined login answer reaches each section's consumer, with the prefix taken off
 * the keys. The answer's keys are grouped by prefix: auth_, item_get_, prize_, records_,
 * streak_get_record_, continue_get_record_ and incentive_check_. The fixture's connection answers
 * the login request with this JSON. The test then steps LoginItemCheck through its states and
 * reads the values back from settings, managers, save data and stored platform values.
 */
package com.veldevo.hanafudaol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.auth.AuthWrapper;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.item.ItemManager;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.platform.PlatformFactoryInterface;
import com.veldevo.hanafudaol.prize.PrizeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** J1: one login answer, split by key prefix, reaches each section's consumer. */
@RunWith(RobolectricTestRunner.class)
public class LoginItemCheckTest {
	private static final String[] STREAK_KEYS = {"streak", "play", "win", "lose", "draw", "koikoi_success", "oya", "goko",
			"shiko", "ameshiko", "sanko", "inoshikacho", "akatan", "aotan", "hanami", "tsukimi", "tane", "tan", "kasu",
			"kuttsuki", "teshi"};

	private static String combinedAnswer() {
		// Starting with a dummy member lets the loop put a comma before every key.
		StringBuilder streak = new StringBuilder("{\"unused\":0");
		for (String k : STREAK_KEYS) streak.append(",\"").append(k).append("\":1");
		String difficulties = "\"difficulty_easy\":1,\"difficulty_normal\":2,\"difficulty_hard\":0,\"difficulty_veryhard\":0";
		// prize_mail is percent-encoded (%40 for @), so the mail assertion below also checks that
		// it is decoded. The "}" after streak closes the records object.
		return "{\"status\":-1,\"ret\":0,\"score\":-5,\"rank_num\":-5,"  // unprefixed keys that no section may read
				+ "\"auth_status\":1,\"auth_uid\":\"u-42\",\"auth_user_id\":\"ID42\",\"auth_name\":\"taro\","
				+ "\"item_get_ret\":1,\"item_get_items\":[{\"item_id\":1,\"name\":\"coin\",\"descript\":\"d\",\"how_to\":\"h\","
				+ "\"content_id\":5}],\"item_get_user_item\":[{\"item_id\":1,\"num\":7}],"
				+ "\"prize_flag\":1,\"prize_title\":\"t\",\"prize_body\":\"b\",\"prize_entry_url\":\"e\",\"prize_tournament_type\":2,"
				+ "\"prize_start_at\":\"s\",\"prize_end_at\":\"e\",\"prize_mail\":\"a%40example.com\",\"prize_force_name_change\":1,"
				+ AppFixture.records("records_", 1000, 40) + ","
				+ "\"streak_get_record_status\":1,\"streak_get_record_error_msg\":\"\",\"streak_get_record_records\":" + streak
				+ "},\"streak_get_record_rank\":3,\"streak_get_record_gp\":77,\"streak_get_record_rank_num\":9,"
				+ "\"streak_get_record_rank_user_up\":[],\"streak_get_record_rank_user_down\":[],"
				+ "\"streak_get_record_unlock_param\":{\"unlock\":1," + difficulties + "},"
				+ "\"streak_get_record_unlock_constraint\":{\"min_month\":3," + difficulties + "},"
				+ "\"continue_get_record_status\":1,\"continue_get_record_practice_turn_data\":\"\","
				+ "\"continue_get_record_practice_next_hand\":2,\"continue_get_record_current_streak\":4,"
				+ "\"continue_get_record_streak_turn_data\":\"\",\"continue_get_record_streak_next_hand\":-1,"
				+ "\"incentive_check_uncleared_exist\":0,\"incentive_check_reward_exist\":0}";
	}

	@Test
	public void eachPrefixedSectionOfTheLoginAnswerReachesItsConsumer() {
		AppFixture app = new AppFixture();
		// Set before updateConnection, so the pending login request is answered with this JSON and
		// not failed.
		app.answer = combinedAnswer();
		// stands in for the start's atlas loading (the login bonus view looks its regions up in INMENU)
		HashMap<Integer, HashMap<String, Object>> regions = new HashMap<Integer, HashMap<String, Object>>();
		regions.put(ResourceManager.LoadAtlas.INMENU.id, new HashMap<String, Object>());
		AppFixture.set(ResourceManager.get(), "mLoadResources", regions);
		// Both private fields are written by reflection through AppFixture.set.
		AppFixture.set(ResourceManager.get(), "mInitResourceLoaded", true);
		AuthWrapper.get().initialize();
		LoginItemCheck check = GameContext.get().getLoginItemCheck();

		check.startInitConnection();
		// Runs the fixture's update, which answers every listener queued by startInitConnection.
		PlatformFactory.get().updateConnection();
		// auth, then the login bonus view, item_get_, prize_, records_, streak_get_record_, continue_get_record_,
		// incentive_check_, then the move to the login bonus wait
		for (int step = 0; step < 9; step++) {
			// The assertion runs after each step, so a failure names the step that raised the
			// error.
			check.updateCheck(0f);
			assertFalse("error at step " + step, check.isError());
		}

		GameSettings settings = GameContext.get().getGameSettings();
		assertEquals(1, settings.authStatus);
		assertEquals("taro", settings.nickName);
		assertEquals("ID42", settings.userID);
		assertEquals("u-42", BsTableGamesAuth3.get().getUID());
		assertEquals(7, ItemManager.get().getCoinNum());
		assertEquals("a@example.com", PrizeManager.get().getMailAddress());
		assertFalse(PrizeManager.get().isNameRegistered());
		assertTrue(PrizeManager.get().isExistPrize());
		// records_ uses base 1000, so score (index 0) is 1000 and rank_num (index 1) is 1001.
		// Reading the unprefixed value -5 would fail these assertions.
		assertEquals(1000, settings.playresult.getScore());
		assertEquals(1001, settings.playresult.getRankNum());
		GameSaveData save = GameContext.get().getGameSaveData();
		// From streak_get_record_rank 3 and streak_get_record_rank_num 9.
		assertEquals(3, save.getMyStreakRank());
		assertEquals(9, save.getStreakRankingCount());
		PlatformFactoryInterface platform = PlatformFactory.get();
		// From continue_get_record_current_streak 4 and continue_get_record_practice_next_hand 2.
		// The defaults 0 and -1 differ from these, so a missing write fails.
		assertEquals(4, platform.readFromFile("cpuStreakCurrentNum", 0));
		assertEquals(2, platform.readFromFile("cpuPracticeNextHandData", -1));
	}
}
