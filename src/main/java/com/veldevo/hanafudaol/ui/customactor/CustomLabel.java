/*
 * Actor that draws a fixed text string through SmartDrawer at its own position, using an anchor to
 * pick which point of the text that position marks. Wrapping to a set width is optional. Font and
 * text are fixed at construction; only the anchor and wrapping can change later.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

public class CustomLabel extends Actor {
	private BitmapFont mFont;
	private String mText;
	private ImageAnchor mImageAnchor;
	private boolean mWrap;
	private int mWrapWidth;
	private Color mColor;
	public CustomLabel(BitmapFont font, String text, int x, int y, ImageAnchor anchor) {
		mFont = font;
		mText = text;
		mImageAnchor = anchor;
		mWrap = false;
		mWrapWidth = 0;
		mColor = new Color(Color.BLACK);
		setPosition(x, y);
	}
	public void setAnchor(ImageAnchor anchor) {
		mImageAnchor = anchor;
	}
	/**
	 * Once this is called, wrapping stays on; no member here turns it off again.
	 */
	public void setWrap(int width) {
		mWrap = true;
		mWrapWidth = width;
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isVisible()) {
			return;
		}
		SmartDrawer.drawString(mFont, mText, mColor, mImageAnchor, (int)getX(), (int)getY(), 1.0f, 1.0f, parentAlpha, mWrap, mWrapWidth);
	}
}
