/*
 * Actor that draws an integer as a row of digit images taken from a region array, placed through
 * an anchor. setNumber can change the value at any time, and draw reads it fresh on every frame.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

public class NumberActor extends Actor {

	protected int mNumber;
	protected ImageAnchor mImageAnchor;
	protected Array<TextureAtlas.AtlasRegion> mNumberRegions;

	public NumberActor(Array<TextureAtlas.AtlasRegion> numberRegions, int number, int x, int y, ImageAnchor anchor) {
		setPosition(x, y);
		mNumber = number;
		mImageAnchor = anchor;
		mNumberRegions = numberRegions;
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Treats a parent that is nearly transparent as hidden and draws nothing.
		if (parentAlpha <= SmartDrawer.MIN_ALPHA_FLOAT) {
			return;
		}
		int x = (int)getX();
		// Turns the actor's y into a distance from the top of the view. For example, with a view
		// height of 720, an actor at y 100 is passed as 620.
		int y = GameContext.get().viewHeight() - (int)getY();
		SmartDrawer.drawScaleNumber(mNumberRegions, null, mImageAnchor, x, y, 1.0f, 1.0f, mNumber, 1);
	}
}
