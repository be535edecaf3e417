/*
 * Defines server endpoint URLs and helpers that adjust them. Each Url constant keeps a debug and a
 * release address, usually its path appended to the matching prefix, and getUrl() picks one
 * through GameDefine.isProductionConnect(). The portal system property replaces the host in both
 * prefixes when the class loads, and resolve() applies the same override to full URLs at request
 * time. getAvatarEditUrl() appends user and carrier query parameters to the avatar-edit paths.
 */
package com.veldevo.hanafudaol.connection;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.game.GameDefine;

/**
 * サーバーURL定義用
 */
public class UrlManager {
	/*
	 * 接続URL
	 */
	//テスト連携用URL (system property hanafuda.portal replaces the host)
	private static final String URL_PREFIX_DEBUG = System.getProperty("hanafuda.portal", "https://staging-portal.example/") + "android/";
	//本番URL
	private static final String URL_PREFIX_RELEASE = System.getProperty("hanafuda.portal", "https://portal.example/") + "android/";

	/**
	 * Prefixes are read once when the classes load, so a later change to the property does not
	 * alter these addresses, whereas resolve() reads it on every call.
	 */
	public enum Url {
		URL_INIT_CONNECT("n_ps/hanafudagdx_all"),
		URL_AUTH("n_ps/auth_n"),
		URL_SEND_PLAYRESULT("n_ps/games/hanafuda/records"),
		URL_CHECK_FREEPLAY("n_ps/app/check_free_play"),
		URL_REGIST_PLAY("n_ps/app/play"),
		URL_RECORD_STREAK("games/hanafuda/streak/record"),
		URL_GET_RECORD_STREAK("games/hanafuda/streak/get_record"),
		URL_UPDATE_STREAK_UNLOCK("games/hanafuda/streak/update_unlock"),
		URL_GET_CPU_CONTINUE_DATA("games/hanafuda/continue/get_data"),
		URL_SAVE_CPU_CONTINUE_DATA("games/hanafuda/continue/record"),
		URL_ITEMS_GET("ps/item/get"),
		URL_ITEMS_USE("ps/item/use"),
		URL_SHOP_GET("ps/item/shops"),
		URL_ITEMS_PURCHASE("ps/item/purchase"),
		URL_PRIZE_INFO("n_ps/games/prize/info"),
		URL_PRIZE_SHOW("tournament/prize/application/index"),
		URL_PRIZE_ADD("games/prize/add"),
		URL_AVATAR_DL("n_ps/avatars/arb_wide"),
		URL_AVATAR_PARTS_DL("n_ps/avatar_parts/arb"),
		URL_INCENTIVE_CHECK("games/incentive_check/index"),
		/**
		 * Some paths contain format placeholders (%s, %d) that are not filled in here.
		 */
		URL_ANDROID_SITEANDENTRY("?uid=%s&reg=true"),
		URL_AVATAR_EDIT_JUMP_FREE("avatar_edit_gw/?app_id=4"),
		URL_AVATAR_EDIT_JUMP("avatar_edit/?app_id=4"),
		/**
		 * The two-argument form takes full addresses and bypasses the prefixes, so the prefix
		 * override does not apply to them.
		 */
		URL_APP_CATALOG("https://portal.example/googleplay/index.html", "https://portal.example/googleplay/index.html"),
		URL_WEBTOKEN_REGIST("n_ps/regist_webtoken"),
		URL_WEBTOKEN_LOGIN("topapp/check?uid=%s&carrier=%d&tn=%s"),
		URL_NAME_CHANGE("ps/name/change"),
		URL_NAME_GET("ps/name/get"),
		;

		private String debugUrl;
		private String releaseUrl;

		Url(final String baseUrl) {
			this.debugUrl = URL_PREFIX_DEBUG + baseUrl;
			this.releaseUrl = URL_PREFIX_RELEASE + baseUrl;
		}
		Url(final String testUrl, final String releaseUrl) {
			this.debugUrl = testUrl;
			this.releaseUrl = releaseUrl;
		}

		public String getUrl() {
			// Selects the release address for production connections and the debug address
			// otherwise.
			return GameDefine.isProductionConnect() ? this.releaseUrl : this.debugUrl;
		}
	}

	/**
	 * Swaps the placeholder portal host of a resource URL for system property hanafuda.portal, if set.
	 */
	public static String resolve(final String url) {
		final String base = System.getProperty("hanafuda.portal");
		// Only a leading staging or production placeholder host is replaced; quoteReplacement
		// keeps any $ or \ in the property from being read as a group reference.
		return (base == null || url == null) ? url : url.replaceFirst("^https://(staging-)?portal\\.example/", java.util.regex.Matcher.quoteReplacement(base));
	}

	/**
	 * The jump paths already hold a query, so parameters are added with &; non-members get
	 * googlew=true with the given carrierNo, members with carrier 23 keep that number, and other
	 * members get the SDK's carrier ID instead.
	 */
	public static String getAvatarEditUrl(final boolean isMember, final String uid, final int carrierNo) {
		String url;
		if (!isMember) {
			url = Url.URL_AVATAR_EDIT_JUMP_FREE.getUrl();
			url += "&uid=" + uid + "&googlew=true&car=" + carrierNo;
		} else {
			if (carrierNo == 23) {
				url = Url.URL_AVATAR_EDIT_JUMP.getUrl();
				url += "&uid=" + uid + "&car=" + carrierNo;

			} else {
				url = Url.URL_AVATAR_EDIT_JUMP.getUrl();
				url += "&uid=" + uid + "&car=" + BsTableGamesAuth3.get().getCarrierID();
			}
		}
		return url;
	}
}
