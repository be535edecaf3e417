/*
 * Builds a BitmapFont from a FreeType font file, limited to the characters gathered through
 * addFontString. Callers add the text they will draw and then call setGeneratorFont to rebuild.
 * getFont builds once at size 24 if no font exists yet. Text added later takes effect only after
 * another rebuild.
 */
package com.veldevo.hanafudaol.draw;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * フォントジェネレータ
 * 
 */
public class FontGenerator {

	/* ゲームで使用する文字列 */
	private String fontString;

	/* 生成されたBitmapFont */
	private BitmapFont font;
	private final FileHandle fileHandle;
	private static final int DEF_FONT_SIZE = 24;

	/**
	 * コンストラクタ
	 *
	 * @param fontFile フォントファイル
	 */
	public FontGenerator(FileHandle fontFile) {
		this.fileHandle = fontFile;
		font = null;
		fontString = "";
	}

	/**
	 * フォントを返す
	 */
	public BitmapFont getFont() {
		// Lazy build. If the file handle is null, setGeneratorFont returns false and this still
		// returns null.
		if (font == null) {
			this.setGeneratorFont(DEF_FONT_SIZE);
		}
		return font;
	}

	/**
	 * 文字列をクリアする
	 */
	public void clearFontString() {
		fontString = "";
	}

	/**
	 * フォント生成に使用する文字列を追加する
	 */
	public void addFontString(final String str) {
		if (str != null && str.length() > 0) {
			// A HashSet keeps each character once, so adding "ab" then "bc" leaves three
			// characters, in set order rather than input order.
			final Set<String> union = new HashSet<>();
			final int oldStrLength = fontString.length();
			int strLength = 0;
			if (oldStrLength > 0) {
				strLength = oldStrLength;
				for (int i = 0; i < strLength; i++) {
					union.add(String.valueOf(fontString.charAt(i)));
				}
			}
			strLength = str.length();
			for (int i = 0; i < strLength; i++) {
				union.add(String.valueOf(str.charAt(i)));
			}
			final Iterator<String> unionIterator = union.iterator();
			fontString = "";
			while (unionIterator.hasNext()) {
				fontString += unionIterator.next();
			}
		}
	}

	/**
	 * フォントを生成する
	 *
	 * @param font_size フォントのサイズ
	 */
	public boolean setGeneratorFont(int font_size) {
		if (fileHandle == null) {
			return false;
		}
		final FreeTypeFontGenerator gen = new FreeTypeFontGenerator(fileHandle);
		final FreeTypeFontParameter param = new FreeTypeFontParameter();
		// With no characters collected, param.characters keeps the library's own default set.
		if (fontString.length() > 0) {
			param.characters = fontString;
		}
		param.size = font_size;
		// The old font is disposed before being replaced, so callers must not use a reference
		// obtained earlier.
		if (font != null) {
			font.dispose();
		}
		font = gen.generateFont(param);
		gen.dispose();
		return true;
	}
}
