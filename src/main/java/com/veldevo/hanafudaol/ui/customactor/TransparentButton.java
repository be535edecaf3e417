/*
 * Button that draws nothing, leaving an invisible area that still takes part in Button's touch
 * handling.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class TransparentButton extends Button {
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// 描画しない
		// Actor継承での簡易タッチ判定用
	}
}
