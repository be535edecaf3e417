/*
 * A component that draws an integer as digit images from the given region list at its resolved
 * position and scale. Its width and height stay 0, so its size does not enter the cache. setNumber
 * takes effect from the next draw.
 */
package com.veldevo.hanafudaol.ui.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

public class UINumber extends UIComponent {
	protected Array<AtlasRegion> mNumberRegions;
	protected int mNumber;
	
	protected TextureRegion minusRegion;
	
	public UINumber(int id, Array<AtlasRegion> numberRegions, int number,
			int x, int y, ImageAnchor imageAnchor) {
		super(x, y, 0, 0, imageAnchor);

		initialize(id, numberRegions, number);
	}
	
	private void initialize(int id, Array<AtlasRegion> numberRegions, int number) {
		mId = id;
		
		mNumberRegions = numberRegions;
		mNumber = number;
	}

	@Override
	protected boolean onDraw(RenderCache parentCache) {
		calculateCache(parentCache);
		
		// The digit drawing uses this component's anchor; its x, y and scale come from the
		// parent-relative cache computed just above.
		SmartDrawer.drawScaleNumber(mNumberRegions, mImageAnchor, mCache.x, mCache.y, mCache.scaleX, mCache.scaleY, mNumber, 2);
		
		return true;
	}
	
	public void setNumber(int number) {
		mNumber = number;
	}
	
}
