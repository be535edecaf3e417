package com.veldevo.hanafudaol.game;

import com.veldevo.hanafudaol.draw.ImageAnchor;

/**
 * Position, scale and angle taken from a spine bone, kept for drawing a card along the bone.
 */
public class TranslateInfo {
	private float x, y;
	private float scaleX = 1f, scaleY = 1f;
	private float angle;
	private float alpha = 1f;
	private ImageAnchor anchor = ImageAnchor.CENTER;

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getAlpha() {
		return alpha;
	}

	public ImageAnchor getAnchor() {
		return anchor;
	}
}
