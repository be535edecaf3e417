/*
 * UIButton with a number drawn from digit images, placed beside or over the button. It can also
 * have up/down buttons and an invisible button over the number. When doShowNumberInNeighbor is on,
 * mWidth includes numberWidth, the current number's width. setNumber keeps that sum in step, and
 * onDraw removes it for a moment so the base image draws at its own width. getNumberPos gives the
 * number's anchor point, which drawing, the up/down buttons and the transparent button all use.
 * setPosition refreshes the extra buttons through updateUpDownButton.
 */
package com.veldevo.hanafudaol.ui.customcomponent;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.ui.component.RenderCache;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

public class NumberButton extends UIButton {

	private static final String TAG = "NumberButton";

	protected static final int DEFAULT_NUMBER_SPACE = 2;

	/**
	 * With ALIGN_LEFT, getNumberPos places the number in a strip at the button's left and anchors
	 * it RIGHT. ALIGN_RIGHT places it at the right and anchors it LEFT.
	 */
	public enum NumberAlignment {
		ALIGN_LEFT(0),
		ALIGN_RIGHT(1);

		int alignment;

		NumberAlignment(int alignment) {
			this.alignment = alignment;
		}
	}

	protected Array<TextureAtlas.AtlasRegion> numberRegions;
	protected int number = 0;
	protected boolean doShowNumberInNeighbor;
	protected boolean useDirectIndexNumber;
	protected int minNumberDigit = 1;  // 表示最小桁数
	protected int numberSpace = DEFAULT_NUMBER_SPACE;

	// 隣に数字を表示する場合の横幅
	protected int numberWidth = 0;

	// 数字の表示位置の調整量(ボタン左端からの位置から加算)
	protected NumberAlignment numberAlignment;
	protected int numberOffsetX;
	protected int numberOffsetY;
	/**
	 * With one entry, the button is placed relative to the whole number. With several, there is
	 * one per digit, stepping leftward one digit width at a time from the number's anchor x.
	 */
	protected Array<UpDownButton> upDownButtonArray;

	// 数字ボタン有効/無効
	protected boolean enableNumberButton;

	// 数字の上に置くための透明ボタン
	protected UIButton numberTransparentButton;

	protected boolean numberVisible;
	protected boolean upDownVisible;

	public NumberButton(TextureRegion normalButtonImg,
			TextureRegion pressButtonImg, Array<TextureAtlas.AtlasRegion> numberRegions, int x, int y,
			ImageAnchor anchor) {
		super(normalButtonImg, pressButtonImg, x, y, anchor);
		initialize(numberRegions);
	}

	public NumberButton(TextureRegion normalButtonImg, Array<TextureAtlas.AtlasRegion> numberRegions, int x, int y,
			ImageAnchor anchor) {
		super(normalButtonImg, x, y, anchor);
		initialize(numberRegions);
	}

	/**
	 * Ends with setNumber(0), which needs numberRegions to hold at least one region. Since
	 * doShowNumberInNeighbor is already true, the width grows by one digit. For example, a 20-wide
	 * digit with spacing 2 adds 22.
	 */
	private void initialize(Array<TextureAtlas.AtlasRegion> numberRegions) {
		this.numberRegions = numberRegions;
		numberSpace = DEFAULT_NUMBER_SPACE;
		numberAlignment = NumberAlignment.ALIGN_LEFT;
		doShowNumberInNeighbor = true;
		useDirectIndexNumber = false;
		minNumberDigit = 1;
		upDownButtonArray = new Array<UpDownButton>();
		enableNumberButton = false;
		// x,y,alignmentは updateUpDownButton の度にセットするため、0でいい
		numberTransparentButton = new UIButton(0,0,0,0,ImageAnchor.CENTER);
		numberVisible = true;
		upDownVisible = true;
		numberOffsetY = 0;
		numberOffsetX = 0;
		setNumber(0);
	}


	/**
	 * The offsets are relative to the current mX and mY. The new button stays there until
	 * updateUpDownButton runs.
	 */
	public void addUpDownButton(TouchedListener touchUpListener, TouchedListener touchDownListener, int x, int y, int distance) {
		UpDownButton upDownButton = new UpDownButton(mX + x, mY + y, ImageAnchor.CENTER);
		upDownButton.setButtonDistance(distance);
		upDownButton.setUpButtonListener(touchUpListener);
		upDownButton.setDownButtonListener(touchDownListener);
		upDownButtonArray.add(upDownButton);
	}

	public UpDownButton getUpDownButton(int index) {
		// Returns null past the end; updateMultiUpDownButton relies on this to stop.
		if (upDownButtonArray.size <= index) {
			return null;
		}
		return upDownButtonArray.get(index);
	}

	/**
	 * 隣に数字を表示する場合、横幅を拡大するかどうか
	 * @param adding
	 */
	public void enableNumberWidthAdd(boolean adding) {
		// The size changes only when the flag actually flips, so repeated calls never add or
		// remove numberWidth twice.
		final boolean tmpDoShow = doShowNumberInNeighbor;
		doShowNumberInNeighbor = adding;
		if (adding && !tmpDoShow) {
			setSize(mWidth + numberWidth, mHeight);
		} else if (!adding && tmpDoShow) {
			setSize(mWidth - numberWidth, mHeight);
		}
	}

	/**
	 * 数字ボタンが押せるようにするかどうか
	 * @param enable
	 */
	public void enableNumberButton(boolean enable) {
		enableNumberButton = enable;
	}

	public void setNumberButtonLisntener(TouchedListener touchUpListener) {
		numberTransparentButton.setTouchUpListener(touchUpListener);
	}

	/**
	 * 画像を数字ではなく、インデックス番目をそのまま表示
	 * @param enable
	 */
	public void enableDirectNumberDraw(boolean enable) {
		useDirectIndexNumber = enable;
	}

	/**
	 * 数字のボタンを加味したアライン設定
	 * @param alignment
	 */
	public void setNumberAlignment(NumberAlignment alignment) {
		numberAlignment = alignment;
	}

	public void setNumberPosOffset(int x, int y) {
		numberOffsetX = x;
		numberOffsetY = y;
	}

	public void setNumberSpace(int space) {
		numberSpace = space;
	}

	public void setMinNumberDigit(int num) {
		minNumberDigit = num;
	}

	/**
	 * For example, a width of 100 that includes one 22-wide digit, set to 123 with 20-wide digits
	 * and spacing 2, becomes 100 - 22 + 66 = 144. The transparent button is resized only while
	 * enableNumberButton is on, and the up/down buttons are not moved here.
	 */
	public void setNumber(int num) {
		final int tmpNumberWidth = numberWidth;
		number = num;
		numberWidth = calcNumberWidth();
		if (doShowNumberInNeighbor) {
			setSize(mWidth - tmpNumberWidth + numberWidth, mHeight);
		}
		if (enableNumberButton) {
			numberTransparentButton.setSize(numberWidth,getHeight());
		}
	}

	/**
	 * In direct mode, number is an index into numberRegions, and the width is that one image plus
	 * spacing. Otherwise each character of the number counts as region 0's width plus spacing,
	 * with at least minNumberDigit counted. For example, 7 with a minimum of 3 and 20-wide images
	 * at spacing 2 gives 66. A minus sign counts as a character.
	 */
	protected int calcNumberWidth() {
		int width;
		if (useDirectIndexNumber) {
			// ダイレクト指定の時は番号の画像1枚分の幅
			width = numberRegions.get(number).getRegionWidth() + numberSpace;
		} else {
			int digitNum = String.valueOf(number).length();
			if (digitNum < minNumberDigit) {
				digitNum = minNumberDigit;
			}
			width = (numberRegions.get(0).getRegionWidth() + numberSpace) * digitNum;
		}
		return width;
	}

	/**
	 * 数字の単位分のボタンの分補正して、ボタン絵をチェンジする
	 */
	@Override
	public void changeButtonImg(TextureRegion normalButtonImg) {
		final int tmpNumberWidth = calcNumberWidth();
		// The neighbour-aware path is taken only while the width still equals the old image width
		// plus the number width. The height follows the new image only if it still equals the old
		// image's height.
		if (doShowNumberInNeighbor && mWidth - tmpNumberWidth == buttonImg.getRegionWidth()) {
			final int changedHeight = mHeight == buttonImg.getRegionHeight() ? normalButtonImg.getRegionHeight() : mHeight;
			final int changedWidth = normalButtonImg.getRegionWidth() + tmpNumberWidth;
			setSize(changedWidth, changedHeight);
			buttonImg = normalButtonImg;
		} else {
			super.changeButtonImg(normalButtonImg);
		}
	}

	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		updateUpDownButton();
	}

	@Override
	protected boolean onTouchEvent(TouchEvent touchEvent, float delta, int x, int y) {

		boolean onTouchEvent;
		// Handlers are tried in order: the number's transparent button, then each up/down button,
		// where the first to handle the event returns at once, then the base button.
		if (numberVisible  && enableNumberButton && numberTransparentButton.touchEvent(touchEvent, delta, x, y)) {
			onTouchEvent = true;
		} else if (upDownVisible && upDownButtonArray.size > 0) {
			int size = upDownButtonArray.size;
			for (int i = 0; i < size; i++) {
				if (upDownButtonArray.get(i).touchEvent(touchEvent, delta, x, y)) {
					return true;
				}
			}
			onTouchEvent = super.onTouchEvent(touchEvent, delta, x, y);
		} else {
			onTouchEvent = super.onTouchEvent(touchEvent, delta, x, y);
		}

		return onTouchEvent;
	}

	public void setNumberVisible(boolean visible) {
		numberVisible = visible;
	}

	public void setUpDownVisible(boolean visible) {
		upDownVisible = visible;

		int size = upDownButtonArray.size;
		for (int i = 0; i < size; i++) {
			upDownButtonArray.get(i).setVisible(visible);
		}
	}

	/**
	 * Writes x and y into elements 0 and 1 of the array and returns the anchor to draw with. In
	 * neighbour mode, x comes from the button's bottom-left corner: numberWidth in from the left
	 * edge for ALIGN_LEFT, or numberWidth in from the right edge for ALIGN_RIGHT. Otherwise x is
	 * mX plus the offset.
	 */
	protected ImageAnchor getNumberPos(int[] oneSizeArray) {
		final int x,y;
		final ImageAnchor anchor;
		if (doShowNumberInNeighbor) {
			if (numberAlignment == NumberAlignment.ALIGN_LEFT) {
				x = mImageAnchor.getBottomLeftX(mX, mWidth) + numberWidth + numberOffsetX;
				y = mY + numberOffsetY;
				anchor = ImageAnchor.RIGHT;
			} else {
				x = mImageAnchor.getBottomLeftX(mX, mWidth) + mWidth - numberWidth + numberOffsetX;
				y = mY + numberOffsetY;
				anchor = ImageAnchor.LEFT;
			}
		} else {
			if (numberAlignment == NumberAlignment.ALIGN_LEFT) {
				x = mX + numberOffsetX;
				y = mY + numberOffsetY;
				anchor = ImageAnchor.RIGHT;
			} else {
				x = mX + numberOffsetX;
				y = mY + numberOffsetY;
				anchor = ImageAnchor.LEFT;
			}
		}
		oneSizeArray[0] = x;
		oneSizeArray[1] = y;
		return anchor;
	}

	public void updateUpDownButton() {
		if (upDownButtonArray.size == 1) {
			updateSingleUpDownButton();
		} else if (upDownButtonArray.size > 1) {
			updateMultiUpDownButton();
		}
	}

	protected void updateSingleUpDownButton(){
		int[] xy = {0,0};
		getNumberPos(xy);
		int width = calcNumberWidth();
		// The button sits half the number width to the left of the anchor x. For ALIGN_LEFT, where
		// that x is the number's right edge, this is the number's middle.
		int buttonX = xy[0] - width/2;

		UpDownButton buttons = getUpDownButton(0);
		if (buttons != null) {
			buttons.setCenterPos(buttonX, xy[1]);

			if(enableNumberButton) {
				numberTransparentButton.setPosition(buttonX,xy[1]);
				GameDefine.log(TAG,"updateSingleUpDownButton transparentButton pos x="+buttonX+", y="+xy[1]);
			}
		}
	}

	public void updateMultiUpDownButton(){
		int[] xy = {0,0};
		getNumberPos(xy);
		int x = xy[0];

		int digitNum = String.valueOf(number).length();
		if (digitNum < minNumberDigit) {
			digitNum = minNumberDigit;
		}
		// The loop stops at the first missing button. Extra digits get none, and buttons beyond
		// the digit count keep their old positions.
		for (int i = 0; i < digitNum; i++){
			UpDownButton buttons = getUpDownButton(i);
			if (buttons == null) {
				break;
			}
			x -= numberRegions.get(0).getRegionWidth() + numberSpace;
			buttons.setCenterPos(x, xy[1]);
		}
		if(enableNumberButton) {
			int width = calcNumberWidth();
			x = xy[0] - width/2;
			numberTransparentButton.setPosition(x,xy[1]);
			GameDefine.log(TAG,"updateMultiUpDownButton transparentButton pos x="+x+", y="+xy[1]);
		}
	}

	@Override
	protected boolean onDraw(RenderCache renderCache) {

		// mX and mWidth are saved so the base draw covers only the button image. They are restored
		// right after, because touch and layout use the full width.
		final int tmpX = mX;
		final int tmpW = mWidth;

		if (doShowNumberInNeighbor) {
			mWidth -= numberWidth;
			if (numberAlignment == NumberAlignment.ALIGN_LEFT) {
				mX += numberWidth - mImageAnchor.getOriginX(numberWidth);
			}
		}

		super.onDraw(renderCache);

		// 元に戻す
		mX = tmpX;
		mWidth = tmpW;

		if (numberRegions != null) {

			if (numberVisible) {
				int[] xy = new int[]{0,0};
				final ImageAnchor anchor = getNumberPos(xy);

				if (useDirectIndexNumber) {
					if(number < 0) {
						number *= -1;
					}
					SmartDrawer.draw(numberRegions.get(number), anchor, xy[0], xy[1]);
				} else {
					SmartDrawer.drawNumber(numberRegions, anchor, xy[0], xy[1], number, numberSpace, minNumberDigit);
				}
			}

			// Up/down buttons are drawn here only when numberRegions is non-null.
			if (upDownVisible) {
				int size = upDownButtonArray.size;
				for (int i = 0; i < size; i++) {
					upDownButtonArray.get(i).onDraw(renderCache);
				}
			}
		}

		return true;
	}
}
