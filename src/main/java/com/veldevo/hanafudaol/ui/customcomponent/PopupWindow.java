/*
 * Shows a hint bubble built from the "hint01" image, with an arrow image and a wrapped text label
 * as children. It stays hidden until setup fills the label, places the window and arrow relative
 * to a point, fades it in and calls the show listener. A touch down outside its bounds dismisses
 * it through customDismiss, and onDismiss hides it and calls the dismiss listener.
 */
package com.veldevo.hanafudaol.ui.customcomponent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.ui.component.UIComponent;
import com.veldevo.hanafudaol.ui.component.UIImage;
import com.veldevo.hanafudaol.ui.component.UITextLabel;
import com.veldevo.hanafudaol.ui.component.animation.AlphaScaleAnimation;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

public class PopupWindow extends UIImage {

	/**
	 * Id used by the no-argument constructor.
	 */
	public static final int POPUP_WINDOW_CID = 1000;
	/**
	 * The ordinals (ARROW 0, LABEL 1) are the child ids passed to add and later to get.
	 */
	private enum Component {
		ARROW, LABEL
	}

	private static final int DEFAULT_FONT_SIZE = 24;
	private static final Color DEFAULT_FONT_COLOR = Color.BLACK;
	private static final int HINT_ARROW_HEIGHT = 28;

	private ArrowPosition arrowPosition;
	private TouchedListener dismissListener;



	public enum ArrowPosition {
		POS_CENTER,
		POS_LEFT,
		POS_RIGHT
	}

	public PopupWindow() {
		super(POPUP_WINDOW_CID, 0, 0, ImageAnchor.CENTER);
		initialize();
	}

	public PopupWindow(int id) {
		super(id, 0, 0, ImageAnchor.CENTER);
		initialize();
	}

	private void initialize() {
		// The arrow defaults to the center; setup decides each time where the arrow actually goes.
		arrowPosition = ArrowPosition.POS_CENTER;
		final ResourceManager resMgr = ResourceManager.get();

		TextureRegion originGfx = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "hint01");

		changeImage(originGfx);
		setSize(originGfx.getRegionWidth(), originGfx.getRegionHeight());

		UIImage arrowImage = new UIImage(Component.ARROW.ordinal(), resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "hint02"), 0, 108, ImageAnchor.CENTER);
		add(arrowImage);

		// Wrap width: window width rounded down to the font size, minus one character as margin
		int lineMaxChar = (mWidth - (mWidth % DEFAULT_FONT_SIZE)) - (DEFAULT_FONT_SIZE);

		// If mWidth is 300, then 300 % 24 = 12, so lineMaxChar = 288 - 24 = 264.
		UITextLabel textLabel = new UITextLabel(Component.LABEL.ordinal(), "", DEFAULT_FONT_SIZE, DEFAULT_FONT_COLOR, 0, 0, ImageAnchor.CENTER, true, lineMaxChar);
		textLabel.setTextAlign(8);

		add(textLabel);

		// Starts hidden; setup is what makes it visible.
		setVisible(false);
		dismissListener = null;
	}

	private TouchedListener mShowListener = null;
	public void setOnShowListener(TouchedListener l) {
		mShowListener = l;
	}

	private TouchedListener mDismissListener = null;
	public void setOnDismissListener(TouchedListener l) {
		mDismissListener = l;
	}

	/**
	 * Only acts when the label child is found; otherwise nothing is positioned or shown and the
	 * show listener is not called.
	 */
	public void setup(String text, int cx, int cy, ArrowPosition arrowPosition) {
		final UITextLabel textLabel = (UITextLabel) get(Component.LABEL.ordinal());
		if (textLabel != null) {
			textLabel.setText(text, DEFAULT_FONT_SIZE, DEFAULT_FONT_COLOR);

			// Place the window above the given point so the arrow tip points at it
			UIComponent arrowImage = get(Component.ARROW.ordinal());

			// Example: a window height of 200 and an arrow height of 28 give 128, so the window
			// center sits 128 from cy in y.
			int arrowAdjX = mHeight / 2 + arrowImage.getHeight();
			if (arrowPosition == ArrowPosition.POS_CENTER) {
				setPosition(cx, cy - arrowAdjX);
				arrowImage.setPosition(0, 108);
			} else if (arrowPosition == ArrowPosition.POS_LEFT) {
				// The window moves +105 and the arrow offset is -105, so together they still add
				// up to cx in x.
				setPosition(cx + 105, cy - arrowAdjX);
				arrowImage.setPosition(-105, 108);
			} else {
				setPosition(cx - 105, cy - arrowAdjX);
				arrowImage.setPosition(105, 108);
			}

			setVisible(true);
			// Visibility is set before show so that the animation runs on a visible component.
			show(5, AlphaScaleAnimation.AnimationType.ALPHA);

            if(mShowListener != null)
            {
                mShowListener.execute();
            }
		}
	}

	public void setup(String text, int bottomCx, int bottomCy) {
		this.setup(text, bottomCx, bottomCy, ArrowPosition.POS_CENTER);
	}

	public String getText() {
		final UITextLabel textLabel = (UITextLabel) get(Component.LABEL.ordinal());
		// Returns "" rather than null when the label child is missing.
		return textLabel == null ? "" : textLabel.getText();
	}

	/**
	 * This listener is handed to dismiss by customDismiss. It is separate from mDismissListener,
	 * which onDismiss calls itself.
	 */
	public void setDismissListener(TouchedListener l) {
		dismissListener = l;
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		// Hides the window once dismissal finishes, which matches the hidden state set in
		// initialize.
		setVisible(false);

        if(mDismissListener != null)
        {
            mDismissListener.execute();
        }
	}

	@Override
	protected boolean onTouchEvent(TouchEvent touchEvent, float db,
			int x, int y) {
		final int touchState = touchEvent.getTouchState();
		// The window's own bounds are checked directly, with its anchor applied.
		boolean checkTouchArea = TouchEvent.checkTouchArea(mX, mY, mWidth, mHeight, mImageAnchor, touchEvent.getTouchX(), touchEvent.getTouchY());
		boolean areaTouch = false;
		// 子コンポーネントを持っているボタンはgetBounds使わない
		if (checkTouchArea && (touchState == TouchEvent.TOUCH_MOVE || touchState == TouchEvent.TOUCH_UP || touchState == TouchEvent.TOUCH_DOWN)) {
			// Down, move and up touches inside the bounds are consumed, so they do not dismiss the
			// window.
			areaTouch = true;
		} else {
			// Reached for touches outside the bounds and for in-bounds TOUCH_NONE; only a touch
			// down closes the window.
			if (touchEvent.getTouchState() == TouchEvent.TOUCH_DOWN) {
				customDismiss(0);
			}
		}

		return areaTouch;
	}

	@Override
	protected void onNotTouchCheck(TouchEvent touchEvent, float delta,
			int parentToChildOffX, int parentToChildOffY) {
		// Dismisses on a touch down outside the bounds, the same rule onTouchEvent applies.
		if(touchEvent.getTouchState() == TouchEvent.TOUCH_DOWN
				&& TouchEvent.checkTouchArea(mX, mY, mWidth, mHeight, mImageAnchor, touchEvent.getTouchX(), touchEvent.getTouchY()) == false) {
			customDismiss(0);
		}
	}

	public void customDismiss(int frame) {
		// The frame value is passed straight through to dismiss; both touch handlers pass 0.
		dismiss(dismissListener, frame);
	}
}
