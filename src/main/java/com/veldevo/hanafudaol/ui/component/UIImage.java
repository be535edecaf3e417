/*
 * A component that draws one texture region with rotation at its resolved cache position. Its size
 * comes either from the arguments or from the region. A null region makes onDraw return false, so
 * neither the image nor its children draw. changeImage swaps the region and adopts the new
 * region's size only when the current size still equals the old region's.
 */
package com.veldevo.hanafudaol.ui.component;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

public class UIImage extends UIComponent {
	private static final String TAG = "UIImage";

	
	
	protected TextureRegion imageRegion;

	public UIImage(int id, TextureRegion region,
			int x, int y, int w, int h, ImageAnchor imageAnchor) {
		super(x, y, w, h, imageAnchor);

		initialize(id, region);
	}

	public UIImage(int id, TextureRegion region,
			int x, int y, ImageAnchor imageAnchor) {
		super(x, y, region.getRegionWidth(), region.getRegionHeight(), imageAnchor);

		initialize(id, region);
	}

	public UIImage(int id, 
			int x, int y, ImageAnchor imageAnchor) {
		super(x, y, 0, 0, imageAnchor);

		initialize(id, null);
	}
	
	

	private void initialize(int id, TextureRegion region) {
		mId = id;

		imageRegion = region;
	}
	
	/**
	 * Position comes from the parent's anchor through the cache, while drawRotate is given this
	 * image's own anchor.
	 */
	@Override
	protected boolean onDraw(RenderCache parentCache) {
		if (imageRegion == null) {
			return false;
		}


		calculateCache(parentCache);


		SmartDrawer.drawRotate(imageRegion, mImageAnchor, 
				mCache.x, mCache.y, mCache.w, mCache.h, mCache.scaleX, mCache.scaleY, 
				mRotation, mCache.alpha);
		
		return true;
	}
	

	/**
	 * For example, a 64x64 region replaced by a 32x48 one resizes the image to 32x48. After
	 * setSize(100,100), or with no previous region, the size is kept.
	 */
	public void changeImage(TextureRegion region) {
		TextureRegion priorRegion = imageRegion;
		imageRegion = region;

		if (priorRegion != null) {
			if ((mWidth == priorRegion.getRegionWidth())
					&& (mHeight == priorRegion.getRegionHeight())) {
				mWidth = region.getRegionWidth();
				mHeight = region.getRegionHeight();
			}
		}
	}
}
