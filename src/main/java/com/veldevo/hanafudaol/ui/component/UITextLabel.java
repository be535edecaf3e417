/*
 * Draws a single text string as a UI component using a BitmapFont that it owns. The font is either
 * made by FontUtil for the given size and text, or passed in by the caller. Each change of text or
 * font measures the string with SmartDrawer's shared GlyphLayout to get the draw size. onDraw
 * draws at the position and alpha that the parent pass cached. If a BlinkManager fade key is
 * enabled, that alpha is also multiplied by the key's blink alpha. dispose releases whichever font
 * the label holds at that point.
 */
package com.veldevo.hanafudaol.ui.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.ui.BlinkManager;

public class UITextLabel extends UIComponent {

	private int mFontSize;
	private String mText;
	private Color mColor;
	private BitmapFont bitmapFont;
	/**
	 * Measured width and height of the text, truncated to int by calculateDrawSize; these are what
	 * getDrawWidth and getDrawHeight return.
	 */
	private int mDrawWidth;
	private int mDrawHeight;
	private boolean mWrap;
	private int mWrapWidth;
	private int mTextAlign;

	private boolean enableCheckBlinkManager;
	private BlinkManager.FadeKey fadeKey;
	
	public UITextLabel(int uiId, String text, int fontSize, BitmapFont font, Color color, int x, int y, ImageAnchor imageAnchor, boolean wrap, int wrapWidth) {
		// Width and height start at 0 because the real size comes from text measurement, not from
		// the component bounds.
		super(x, y, 0, 0, imageAnchor);
		initialize(uiId, text, fontSize, color, wrap, wrapWidth, font);
	}
	
	public UITextLabel(int uiId, String text, int fontSize, Color color, int x, int y, ImageAnchor imageAnchor, boolean wrap, int wrapWidth) {
		super(x, y, 0, 0, imageAnchor);
		initialize(uiId, text, fontSize, color, wrap, wrapWidth, null);		
	}

	private void initialize(int uiId, String text, int fontSize, Color color, boolean wrap, int wrapWidth, BitmapFont bitmapFontOrNull) {
		mId = uiId;
		
		mWrap = wrap;
		mWrapWidth = wrapWidth;
		mTextAlign = Align.center;
		mFontSize = fontSize;

		enableCheckBlinkManager = false;
		fadeKey = null;
		
		// A supplied font skips font generation; otherwise a font is generated from the size and
		// text through setText.
		if (bitmapFontOrNull != null) {
			setTextWithNoFontCreate(text, color, bitmapFontOrNull);
		} else {
			setText(text, fontSize, color);
		}
	}
	
	/**
	 * フォント生成をせずにテキストをセットする
	 */
	public void setTextWithNoFontCreate(String text, Color color, BitmapFont font) {
		mText = text;
		mColor = color;
		// The old font is disposed only when a different instance replaces it, so passing the same
		// font again keeps it usable. The label then owns the new font and disposes it later.
		if (bitmapFont != null && bitmapFont != font) {
			bitmapFont.dispose();
		}
		bitmapFont = font;
		calculateDrawSize();

	}
	
	/**
	 * Keeps the current font and only re-measures, so a font must already have been set.
	 */
	public void setTextWithNoFontCreate(String text, Color color) {
		mText = text;
		mColor = color;
		calculateDrawSize();
	}

	public void setText(String text, int fontSize, Color color) {
		// Empty text is ignored completely, colour included. Text and size that both match the
		// current ones are also a no-op, so calling setText("A", 24, RED) after ("A", 24, WHITE)
		// keeps white; use setColor for a colour-only change.
		if (text.isEmpty() || ((fontSize == mFontSize) && (text.equals(mText)))) {
			// do nothing
		} else {
			mText = text;
			mFontSize = fontSize;
			mColor = color;
			if (bitmapFont != null) {
				bitmapFont.dispose();
			}

			// A new font is generated for every accepted change, after the previous one has been
			// disposed.
			bitmapFont = FontUtil.generateBitmapFont(fontSize, text);
			calculateDrawSize();
		}
	}
	
	private void calculateDrawSize() {
		GlyphLayout glyphLayout = SmartDrawer.getGlyphLayout();
		// Wrapping uses mWrapWidth only when mWrap is true; a width of 120.7 becomes 120 after the
		// cast.
		glyphLayout.setText(bitmapFont, mText, mColor, mWrapWidth, Align.center, mWrap);
		mDrawWidth = (int)glyphLayout.width;
		mDrawHeight = (int)glyphLayout.height;
	}
	
	public int getDrawWidth() {
		return mDrawWidth;
	}

	public int getDrawHeight() {
		return mDrawHeight;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setColor(Color color) {
		mColor = color;
	}
	
	public void setTextAlign(int align) {
		mTextAlign = align;
	}
	
	public void enableCheckBlinkManager(BlinkManager.FadeKey fadeKey) {
		this.enableCheckBlinkManager = true;
		this.fadeKey = fadeKey;
	}
	
	@Override
	protected boolean onDraw(RenderCache parentCache) {
		super.onDraw(parentCache);
		if (bitmapFont == null) {
			// With no font nothing is drawn and false is returned.
			return false;
		}

		float alpha = mCache.alpha;
		if (enableCheckBlinkManager && fadeKey != null) {
			// For example, a cached alpha of 0.8 and a blink alpha of 0.5 give 0.4.
			alpha *= BlinkManager.get().getAlpha(fadeKey);
		}

		SmartDrawer.drawString(
				bitmapFont, mText, mColor, mImageAnchor,
				mCache.x, mCache.y, 1.0f, 1.0f, alpha, mWrap, mWrapWidth, mTextAlign);
		
		return true;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (bitmapFont != null) {
			bitmapFont.dispose();
		}
	}
}
