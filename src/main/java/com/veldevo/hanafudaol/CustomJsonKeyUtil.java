package com.veldevo.hanafudaol;

import com.badlogic.gdx.utils.JsonValue;

/**
 * jsonキーをカスタマイズするため、取得するキーの先頭に一時的プリフィックス文字列をセットするUtil
 *
 */

public class CustomJsonKeyUtil {
	/**
	 * セットするキープリフィックス
	 */
	private static String tmpCustomKeyPrefix = "";

	/**
	 * 一時プリフィックスをセットする
	 * @param keyPrefix 一時的に使用するプリフィックス文字列
	 */
	public static void setCustomKeyPrefix(String keyPrefix) {
		// Shared static state. The prefix applies to every later lookup, from any caller, until it
		// is replaced. A null prefix becomes the literal text "null" in each key.
		tmpCustomKeyPrefix = keyPrefix;
	}
	/**
	 * JsonValueのgetInt呼び出しキーへKeyPrefixをセットする
	 * @param json JsonValue
	 * @param field フィールド名
	 * @return フィールドに対応する値
	 * @throws Exception パースエラー等要求のKeyで取得できなかった場合の例外
	 */
	public static int getCustomInt(JsonValue json, String field) throws Exception {
		// libGDX getInt throws when the prefixed key is missing, so check first with hasCustomKey
		// if absence is allowed.
		return json.getInt(tmpCustomKeyPrefix + field);
	}
	/**
	 * JsonValueのgetLong呼び出しキーへKeyPrefixをセットする
	 * @param json JsonValue
	 * @param field フィールド名
	 * @return フィールドに対応する値
	 * @throws Exception パースエラー等要求のKeyで取得できなかった場合の例外
	 */
	public static long getCustomLong(JsonValue json, String field) throws Exception {
		return json.getLong(tmpCustomKeyPrefix + field);
	}
	/**
	 * JsonValueのgetString呼び出しキーへKeyPrefixをセットする
	 * @param json JsonValue
	 * @param field フィールド名
	 * @return フィールドに対応する値
	 * @throws Exception パースエラー等要求のKeyで取得できなかった場合の例外
	 */
	public static String getCustomString(JsonValue json, String field) throws Exception {
		return json.getString(tmpCustomKeyPrefix + field);
	}
	/**
	 * JsonValueのget呼び出しキーへKeyPrefixをセットする
	 * @param json JsonValue
	 * @param field フィールド名
	 * @return フィールドに対応する値 JsonValueの場合
	 * @throws Exception パースエラー等要求のKeyで取得できなかった場合の例外
	 */
	public static JsonValue getCustomJSONArray(JsonValue json, String field) throws Exception {
		// Despite the name, returns whatever JsonValue sits at the key, of any type. A missing key
		// gives null rather than an exception.
		return json.get(tmpCustomKeyPrefix + field);
	}
	/**
	 * JsonValueのhas呼び出しキーへKeyPrefixをセットする
	 * @param json JsonValue
	 * @param field フィールド名
	 * @return フィールドが存在すればtrue
	 */
	public static boolean hasCustomKey(JsonValue json, String field) {
		return json.has(tmpCustomKeyPrefix + field);
	}
}
