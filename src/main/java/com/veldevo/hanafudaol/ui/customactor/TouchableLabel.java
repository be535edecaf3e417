/*
 * Button whose visible content is a wrapped scene2d Label, optionally faded by a BlinkManager key.
 * Its given position is an anchor point, not the bottom-left corner. Every setPosition overload
 * goes through setAnchoredPosition, which stores the requested point and turns it into a corner
 * using the current size. Because the point is stored, setAnchor can move the button again without
 * the caller repeating coordinates. draw renders the Label directly and does not call Button's own
 * drawing.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.ui.BlinkManager;

public class TouchableLabel extends Button {

    private static final int DEFAULT_WRAP_WIDTH = 200;    // TODO とりあえず幅200に
    private float cacheX;
    private float cacheY;
    private Label mLabel;
    private ImageAnchor imageAnchor;
    private boolean enableCheckBlinkManager;
    private BlinkManager.FadeKey fadeKey;

    public TouchableLabel(String str, BitmapFont font) {
        initialize(str, font, Color.WHITE, DEFAULT_WRAP_WIDTH);
    }

    public TouchableLabel(String str, BitmapFont font, Color color) {
        initialize(str, font, color, DEFAULT_WRAP_WIDTH);
    }

    public TouchableLabel(String str, BitmapFont font, Color color, int wrapWidth) {
        initialize(str, font, color, wrapWidth);
    }

    /**
     * The size is read from the label only once: the width is the wrap width and the height is the
     * wrapped text's preferred height. changeText therefore does not resize the button or its
     * touch area.
     */
    private void initialize(String str, BitmapFont font, Color color, int wrapWidth) {

        final Label.LabelStyle playTextStyle = new Label.LabelStyle(font, color);
        mLabel = new Label(str, playTextStyle);
        mLabel.setWrap(true);
        mLabel.setWidth(wrapWidth);
        setSize(mLabel.getWidth(), mLabel.getPrefHeight());

        imageAnchor = ImageAnchor.CENTER;
        cacheX = cacheY = 0;

        enableCheckBlinkManager = false;
        fadeKey = null;
    }

    public void enableCheckBlinkManager(BlinkManager.FadeKey fadeKey) {
        enableCheckBlinkManager = true;
        this.fadeKey = fadeKey;
    }

    /**
     * The button keeps its earlier size, so longer text may extend past the touchable area.
     */
    public void changeText(String str) {
        mLabel.setText(str);
    }

    public void setAnchor(ImageAnchor anchor) {
        imageAnchor = anchor;
        setAnchoredPosition(cacheX, cacheY);
    }

    @Override
    public void setPosition(float x, float y) {
        setAnchoredPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        setAnchoredPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final float alpha;
        // Alpha is scaled by the BlinkManager value only after enableCheckBlinkManager has
        // supplied a non-null key; otherwise the parent alpha is used as it is.
        if (enableCheckBlinkManager && fadeKey != null) {
            alpha = parentAlpha * BlinkManager.get().getAlpha(fadeKey);
        } else {
            alpha = parentAlpha;
        }
        mLabel.draw(batch, alpha);
    }

    /**
     * Both setPosition overloads arrive here, and any alignment argument is ignored in favour of
     * imageAnchor. The corner is computed from the current width and height, and the label is
     * moved to the same corner so the drawn text lines up with the button.
     */
    private void setAnchoredPosition(float x, float y) {
        cacheX = x;
        cacheY = y;
        super.setPosition(imageAnchor.getBottomLeftX((int)cacheX, (int)getWidth()), imageAnchor.getBottomLeftY((int)cacheY, (int)getHeight()));
        mLabel.setPosition(getX(), getY());
    }
}
