/*
 * A scene2d Label placed by an anchor point rather than by its bottom-left corner. The requested
 * coordinates are cached, and ImageAnchor turns them into a bottom-left position using the label's
 * current width and height. Both setPosition overloads go through this path. If the size changes
 * later, the label is not re-anchored until setPosition or setAnchor is called again.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.veldevo.hanafudaol.draw.ImageAnchor;

public class AnchorLabel extends Label {

	private ImageAnchor imageAnchor;
	private float cacheX;
	private float cacheY;
	
	public AnchorLabel(CharSequence text, Skin skin) {
		super(text, skin.get(Label.LabelStyle.class));
		this.setAnchor(ImageAnchor.CENTER);
	}
	
	public AnchorLabel(CharSequence text, Skin skin, String styleName) {
		super(text, skin.get(styleName, Label.LabelStyle.class));
		this.setAnchor(ImageAnchor.CENTER);
	}
	
	public AnchorLabel(CharSequence text, Skin skin, String fontName, Color color) {
		super(text, new Label.LabelStyle(skin.getFont(fontName), color));
		this.setAnchor(ImageAnchor.CENTER);
	}
	
	public AnchorLabel(CharSequence text, Skin skin, String fontName, String colorName) {
		super(text, new Label.LabelStyle(skin.getFont(fontName), skin.getColor(colorName)));
		this.setAnchor(ImageAnchor.CENTER);
	}
	
	public AnchorLabel(CharSequence text, Label.LabelStyle style) {
		super(text, style);
		this.setAnchor(ImageAnchor.CENTER);
	}
 
	@Override
	public void setPosition(float x, float y) {
		setAnchoredPosition(x, y);
	}
	
	@Override
	public void setPosition(float x, float y, int alignment) {
		setAnchoredPosition(x, y);
	}
	
	public void setAnchor(ImageAnchor anchor) {
		imageAnchor = anchor;
		// Re-places the label at the cached anchor point under the new anchor.
		setAnchoredPosition(cacheX, cacheY);
	}
	
	private void setAnchoredPosition(float x, float y) {
		cacheX = x;
		cacheY = y;
		// Coordinates and size are truncated to int before conversion.
		super.setPosition(imageAnchor.getBottomLeftX((int)cacheX, (int)getWidth()), imageAnchor.getBottomLeftY((int)cacheY, (int)getHeight()));
	}
}
