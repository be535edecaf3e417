/*
 * A modal yes/no dialog centered in the view: a background image holding a message image and OK
 * and NG buttons, all rotated by -15 degrees. By default both buttons and the cancel listener
 * dismiss the dialog over 10 frames; the setters replace the button touch-up listeners. Each draw
 * first dims the screen with black fill whose alpha follows the animation. Touches are ignored
 * while animating, and when outside closing is enabled, a touch away from the background runs the
 * cancel listener. closed turns true once onDismiss runs.
 */
package com.veldevo.hanafudaol.ui.component;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

public class UIDialog extends UIComponent {
	private static final String TAG = "UIDialog";

	public static final int DEFAULT_DISMISS_FRAME = 10;
	public static final int DEFAULT_SHOW_FRAME = 10;

	

	/**
	 * Ordinals serve as component ids; onTouchEvent finds the background by BG's ordinal, so this
	 * order must match the ids given in createDialog.
	 */
	protected enum DialogParts {
		BG,
		MESSAGE,
		OK_BUTTON,
		NG_BUTTON
	}

	
	protected UIButton ngButton, okButton;
	/**
	 * Set true by onDismiss; nothing in this class sets it back to false.
	 */
	protected boolean closed;
	protected boolean outsideCloseValid;
	
	/**
	 * Run by onBackKeyPressed and by touches outside the dialog; the default set in createDialog
	 * just dismisses.
	 */
	protected TouchedListener cancelListener;
	
	public UIDialog(TextureRegion title, TextureRegion messageRegion) {
		initialize(title, messageRegion);
	}

	public UIDialog(TextureRegion messageRegion) {
		initialize(ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INMENU, "title"), messageRegion);
	}
	
	private void initialize(TextureRegion title, TextureRegion messageRegion) {
		closed = false;
		outsideCloseValid = true;

		createDialog(title, messageRegion);
	}

	@Override
	public void onActive() {
		super.onActive();
	}
	
	@Override
	public void onShow() {
		super.onShow();
	}
	
	public boolean isClosed() {
		return closed;
	}

	public void setOkButtonListener(TouchedListener listener) {
		if (okButton != null) {
			okButton.setTouchUpListener(listener);
		}
	}

	public void setNgButtonListener(TouchedListener listener) {
		if (ngButton != null) {
			ngButton.setTouchUpListener(listener);
		}
	}

	/**
	 * Replaces the button's default handler, so the dismiss animation runs and the listener is
	 * handed to dismiss instead of being run immediately.
	 */
	public void setOkButtonDismissListener(final TouchedListener listener, final int dismissFrame) {
		if (okButton != null) {
			okButton.setTouchUpListener(new TouchedListener() {
				@Override
				public void execute() {
					dismiss(listener, dismissFrame);
				}
			});
		}
	}

	public void setOkButtonDismissListener(final TouchedListener listener) {
		setOkButtonDismissListener(listener, DEFAULT_DISMISS_FRAME);
	}

	public void setNgButtonDismissListener(final TouchedListener listener, final int dismissFrame) {
		if (ngButton != null) {
			ngButton.setTouchUpListener(new TouchedListener() {
				@Override
				public void execute() {
					dismiss(listener, dismissFrame);
				}
			});
		}
	}

	public void setNgButtonDismissListener(TouchedListener listener) {
		setNgButtonDismissListener(listener, DEFAULT_DISMISS_FRAME);
	}

	public void setCancelListener(TouchedListener listener) {
		cancelListener = listener;
	}

	/** ダイアログの外のタッチでダイアログのキャンセルの挙動をさせるかします
	 * @param outsideCloseValid
	 */
	public void setOutsideCloseValid(boolean outsideCloseValid) {
		this.outsideCloseValid = outsideCloseValid;
	}

	@Override
	public boolean touchEvent(TouchEvent touchEvent, float delta,
			int parentToChildOffX, int parentToChildOffY) {
		// During show or dismiss animations nothing below the dialog receives the touch, and false
		// is returned so the event is not consumed.
		return (isAnimating()) ? false : super.touchEvent(touchEvent, delta, parentToChildOffX, parentToChildOffY);
	};

	@Override
	protected boolean onTouchEvent(TouchEvent touchEvent, float delta,
			int parentToChildOffX, int parentToChildOffY) {
		// The inherited hook returns false, so control reaches the outside-close check unless an
		// override in between consumes the touch.
		boolean touched = super.onTouchEvent(touchEvent, delta, parentToChildOffX, parentToChildOffY);
		
		if (touched) {
			return true;
		} else if (!outsideCloseValid) {
			return false;
		} else {
			// The background's size defines the hit area, not the dialog's own size.
			UIComponent comp = get(DialogParts.BG.ordinal());
			// The outside check runs only when getTouchState() returns 0.
			if (touchEvent.getTouchState() == 0) {
				// The area checked is the background size plus 100 in each dimension around mX,
				// mY, so a 400x300 background is tested as 500x400.
				if (!TouchEvent.checkTouchArea(mX, mY, comp.getWidth() + 100, comp.getHeight() + 100, mImageAnchor, 
						touchEvent.getTouchX(), touchEvent.getTouchY())) {
					cancelListener.execute();
				}
			}
			
			// False is returned even after cancelling, so the touch is still treated as
			// unconsumed.
			return false;
		}
	}
	

	@Override
	public void onDismiss() {
		super.onDismiss();
		closed = true;
	}

	/** バックキーが押されたときに呼び出されます
	 * 
	 */
	public void onBackKeyPressed() {
		cancelListener.execute();
	}
	
	
	@Override
	public void draw(RenderCache parentCache) {
		// backgroundは半透過で塗りつぶし
		SmartDrawer.drawFillScreen(0, 0, 0, 0.5f * getAnimationAlpha());
		
		// The fill is drawn before the dialog tree so the dialog sits above it, and it fades in
		// step with the animation alpha.
		super.draw(parentCache);
	}

	
	
	private void createDialog(TextureRegion title, TextureRegion messageRegion) {
		GameContext context = GameContext.get();
		
		
		// コンポーネント作成
		mX = context.viewCenterX();
		mY = context.viewCenterY();
		// The dialog's own position is the view center with a CENTER anchor; child offsets are
		// measured from there.
		mImageAnchor = ImageAnchor.CENTER;
		
		UIImage bg = new UIImage(DialogParts.BG.ordinal(), title, 0, 0, ImageAnchor.CENTER);
		bg.setRotation(-15.0f);
		add(bg);
		
		UIImage messageImg = new UIImage(DialogParts.MESSAGE.ordinal(), messageRegion, 0, 0, ImageAnchor.CENTER);
		messageImg.setRotation(-15.0f);
		// The message and buttons are children of the background, so they take their position,
		// scale and alpha from its render cache; rotation has to be set on each one.
		bg.add(messageImg);
		
		ResourceManager resMgr = ResourceManager.get();
		TextureRegion yesRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "dia_yes");
		TextureRegion noRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "dia_no");
		// Offsets (140,170) and later (-180,170) are relative to the background's center and are
		// scaled by its scale.
		okButton = new UIButton(DialogParts.OK_BUTTON.ordinal(), yesRegion, 140, 170, ImageAnchor.CENTER);
		okButton.setRotation(-15.0f);
		okButton.setTouchUpListener(new TouchedListener() {
			@Override
			public void execute() {
				dismiss(DEFAULT_DISMISS_FRAME);
				
			}
		});
		okButton.setButtonSoundType(SoundManager.ButtonSoundType.DEFAULT_BUTTON);
		
		bg.add(okButton);
		ngButton = new UIButton(DialogParts.NG_BUTTON.ordinal(), noRegion, -180, 170, ImageAnchor.CENTER);
		ngButton.setRotation(-15.0f);
		ngButton.setTouchUpListener(new TouchedListener() {
			@Override
			public void execute() {
				dismiss(DEFAULT_DISMISS_FRAME);
			}
		});
		ngButton.setButtonSoundType(SoundManager.ButtonSoundType.CANCEL_BUTTON);
		bg.add(ngButton);
		
		cancelListener = new TouchedListener() {
			@Override
			public void execute() {
				dismiss(DEFAULT_DISMISS_FRAME);
			}
		};
	}
}
