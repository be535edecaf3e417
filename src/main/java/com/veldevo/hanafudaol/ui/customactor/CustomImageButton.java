/*
 * An ImageButton whose touch area can be grown, shrunk and shifted, which can draw a background
 * picked by pressed state, and which can play a button sound. hit tests the scene2d children from
 * last to first, each in its own local coordinates, and then the button itself. Each test uses the
 * same stretched, offset rectangle. draw paints the up or down background under the normal button
 * drawing.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.game.GameDefine;

/**
 * タッチ範囲の拡張と背景画像を持てるImageButton
 */
public class CustomImageButton extends ImageButton {
	
	private static final String TAG = "CustomImageButton";
	
	/** 座標変換用の作業ベクトル */
	private static final Vector2 tmp = new Vector2();

	/** タッチ範囲の拡張幅[ピクセル] */
	protected int mAddHitWidth;

	/** タッチ範囲の拡張高さ[ピクセル] */
	protected int mAddHitHeight;

	/** タッチ位置のオフセットX[ピクセル] */
	protected int mHitOffsetX;

	/** タッチ位置のオフセットY[ピクセル] */
	protected int mHitOffsetY;
	
	private ClickListener soundClickListener;
	private Drawable backUpDrawable;
	private Drawable backDownDrawable;
	private Drawable currentBackgroundDrawable;
	private SoundManager.ButtonSoundType buttonSoundType;

	public CustomImageButton(Drawable imageUp, Drawable imageDown) {
		super(imageUp, imageDown);
		initialize(null, null);
	}
	
	public CustomImageButton(Drawable imageUp) {
		super(imageUp);
		initialize(null, null);
	}
	
	public CustomImageButton(Drawable imageUp, Drawable backUpDrawable, Drawable backDownDrawable) {
		super(imageUp);
		this.initialize(backUpDrawable, backDownDrawable);
	}
	
	private void initialize(Drawable backUpDrawable, Drawable backDownDrawable) {
		// The background drawables may be null, and then no background is drawn.
		setBackDrawable(backUpDrawable, backDownDrawable);
		mAddHitHeight = 0;
		mAddHitWidth = 0;
		mHitOffsetX = 0;
		mHitOffsetY = 0;
		buttonSoundType = null;
		
		// The sound plays on every touchUp this listener gets, after ClickListener has handled it,
		// and only when a sound type has been set.
		soundClickListener = new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,	int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				
				if (buttonSoundType != null) {
					buttonSoundType.play();
				}
			};
		};
		
		this.addListener(soundClickListener);
	}
	
	public void setButtonSoundType(SoundManager.ButtonSoundType buttonSoundType) {
		this.buttonSoundType = buttonSoundType;
	}

	/**
	 * タッチ範囲の拡張（負の値で縮小）
	 */
	public void setTouchAddSize(int w, int h) {
		this.mAddHitWidth = w;
		this.mAddHitHeight = h;
	}
	
	/**
	 * タッチ位置のオフセット
	 */
	public void setTouchOffset(int x, int y) {
		this.mHitOffsetX = x;
		this.mHitOffsetY = y;
	}

	public void setBackDrawable(Drawable back_up, Drawable back_down) {
		backUpDrawable = back_up;
		backDownDrawable = back_down;
	}
	
	public void setBackUpDrawable(Drawable drawable) {
		backUpDrawable = drawable;
	}
	
	public void setBackDownDrawable(Drawable drawable) {
		backDownDrawable = drawable;
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// A disabled or non-touchable query skips all hit testing.
		if (!touchable || this.getTouchable() == Touchable.disabled) return null;
		
		Actor out = null;
		// 手前に描画される子から判定する
		final Vector2 point = tmp;
		Actor[] childrenArray = this.getChildren().items;

		// Last to first, so the child drawn on top is tested first.
		for (int i = this.getChildren().size - 1; i >= 0; i--) {
			Actor child = childrenArray[i];
			
			if(!child.isVisible()) {
				continue;
			}
			
			// point is overwritten with the child's local coordinates.
			child.parentToLocalCoordinates(point.set(x, y));
			
			float checkX = point.x + this.mHitOffsetX;
			float checkY = point.y + this.mHitOffsetY;

			// Half-open bounds: checkX must be in [-mAddHitWidth/2, width + mAddHitWidth/2), and
			// the same holds for Y.
			if((checkX>=(-mAddHitWidth/2))&&(checkX<(child.getWidth()+mAddHitWidth/2))&&(checkY>=(-mAddHitHeight/2))&&(checkY<(child.getHeight()+mAddHitHeight/2))){
				
				GameDefine.log(TAG, "hit x=" + x + ", y=" + y + ", hit success. checkX=" + checkX + ", checkY" + checkY);
				return child;
			}
		}

		// x and y are already in this button's local coordinates here.
		float checkX = x + this.mHitOffsetX;
		float checkY = y + this.mHitOffsetY;

		if((checkX>=(-mAddHitWidth/2))&&(checkX<(getWidth()+mAddHitWidth/2))&&(checkY>=(-mAddHitHeight/2))&&(checkY<(getHeight()+mAddHitHeight/2))){
			out = this;
		}

		if (out != null) {
			GameDefine.log(TAG, "hit self x=" + x + ", y=" + y + ", hit success. checkX=" + checkX + ", checkY" + checkY);
		}

		return out;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// 背景を先に描画する
		updateBackground();
		
		if (currentBackgroundDrawable != null) {
			// The background is stretched to the button's full bounds.
			currentBackgroundDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		
		super.draw(batch, parentAlpha);
	}
	
	private void updateBackground() {
		// Pressed state uses the down background; any other state uses the up background.
		if (super.isPressed()) {
			this.currentBackgroundDrawable = backDownDrawable;
		} else {
			this.currentBackgroundDrawable = backUpDrawable;
		}
	}

}
