/*
 * Wraps one shared FreeType font generator that is loaded through the resource manager's asset
 * manager. loadResource queues the font file and reports the start to the resource manager. Once
 * loading has finished, finalize must be called to take the generator from the asset manager, and
 * until then generateBitmapFont returns null. The overload taking a size and characters always
 * adds digits and a comma to the glyph set and strips repeated characters before building the
 * font.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.game.GameDefine;

public class FontUtil {
	private static final String TAG = "FontUtil";
	private static final String FontFileName = "font/PanelsFont.ttf";
	private static FreeTypeFontGenerator generator = null;
	
	/**
	 * リソースの読み込みを開始する。
	 */
	public static void loadResource() {
		ResourceManager resMgr = ResourceManager.get();
		AssetManager assetManager = resMgr.getAssetManager();
		assetManager.load(FontFileName, FreeTypeFontGenerator.class);
		resMgr.notifyResourceLoadStart();
	}

	/**
	 * リソースの読み込が完了した際に呼び出す
	 * @param assetManager アセットマネージャ
	 */
	public static void finalize(AssetManager assetManager) {
		// This is a static method with a parameter, so it does not override Object.finalize, and
		// only explicit calls run it.
		generator = assetManager.get(FontFileName);
	}
	
	/**
	 * 初期化処理（非同期ロードが全て完了しているときにしか使用不可）の判定
	 * @return ロードが終わっている時 = true 終了していない = false
	 */
	public static boolean isFinalized() {
		return (generator != null);
	}
	
	/**
	 * ビットマップフォントを作成する
	 * @param fontSize フォントサイズ
	 * @param characters 文字リスト
	 * @return 作成されたビットマップフォントデータ
	 */
	public static BitmapFont generateBitmapFont(int fontSize, String characters) {
		GameDefine.log(TAG, "generateBitmapFont called fontSize=" + fontSize + ", characters=" + characters);
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = fontSize;
		// Adds ASCII digits, full-width digits and a comma so numbers can always be drawn. For
		// example, characters "12" gives "12" followed by all of those, and removeDuplicates then
		// drops the repeated 1 and 2.
		parameter.characters = characters + "1234567890１２３４５６７８９０,";
		parameter.characters = removeDuplicates(parameter.characters);
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		
		return generateBitmapFont(parameter);
	}
	
	/**
	 * ビットマップフォントを作成する
	 * @param param ビットマップフォントを作成する為のパラメータ
	 * @return 作成されたビットマップフォントデータ（未ロード時はnull）
	 */
	public static BitmapFont generateBitmapFont(FreeTypeFontGenerator.FreeTypeFontParameter param) {
		if (generator == null) 
			return null;
		else
			return generator.generateFont(param);
	}
	
	/**
	 * 文字列の中に存在する重複文字を取り除く
	 * @param str 対象文字列
	 * @return 重複を取り除いた文字列
	 */
	private static String removeDuplicates(String str) {
		// Keeps the first occurrence of each char in order, so "abca" becomes "abc". Each char is
		// checked by searching the built string, so the cost grows with the square of the length.
		StringBuilder noDups = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			final String si = str.substring(i, i + 1);

			if (noDups.indexOf(si) == -1) {
				noDups.append(si);
			}
		}

		return noDups.toString();
	}
}
