/*
 * Holds a component's resolved draw state in public fields. The scale getters and setters only
 * read and write those same fields.
 */
package com.veldevo.hanafudaol.ui.component;

import com.veldevo.hanafudaol.draw.ImageAnchor;

/**
 * Absolute draw state of a UIComponent, resolved from its parent's cache by calculateCache.
 */
public class RenderCache {
	public boolean exist;
	public int x, y;
	public int w, h;
	public float scaleX, scaleY;
	public ImageAnchor anchor;
	public float alpha;

	public RenderCache() {
		// Defaults: not existing, at the origin with zero size, unit scale, centred anchor and
		// full alpha.
		this(false, 0, 0, 0, 0, 1f, 1f, ImageAnchor.CENTER, 1f);
	}

	public RenderCache(boolean exist, int x, int y, int w, int h, float scaleX, float scaleY, ImageAnchor anchor, float alpha) {
		this.exist = exist;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.anchor = anchor;
		this.alpha = alpha;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
