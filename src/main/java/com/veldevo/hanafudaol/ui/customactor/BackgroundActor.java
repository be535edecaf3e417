/*
 * Fills the whole screen through SmartDrawer with colour values 0, 0, 0 and an alpha of
 * backgroundAlpha times parentAlpha.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

public class BackgroundActor extends Actor {

	private float backgroundAlpha;
	
	public BackgroundActor() {
		backgroundAlpha = 1.0f;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		SmartDrawer.drawFillScreen(0, 0, 0, backgroundAlpha * parentAlpha);
	}
	
	public void setBackgroundAlpha(float alpha) {
		backgroundAlpha = alpha;
	}
}
