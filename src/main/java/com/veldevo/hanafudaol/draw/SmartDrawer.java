/*
 * Static helpers that draw regions, textures, digit-sprite numbers, text and filled rectangles
 * through the shared sprite batch held by GameContext. Callers give y measured downward from the
 * top of the view; each batch-drawing path turns it into the batch's bottom-up y with viewHeight
 * minus y, then asks the ImageAnchor for the corner position the batch expects. Alpha variants
 * tint the batch colour, draw, and then restore opaque white, so the batch colour is shared state
 * that each call leaves opaque. One colour, one glyph layout and one crop region are kept in
 * static fields and reused by every call instead of being allocated per draw.
 */
package com.veldevo.hanafudaol.draw;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.gdxutil.Rectangle;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;

public class SmartDrawer {
    private static final String TAG = SmartDrawer.class.getSimpleName();
    /**
     * White with full alpha; setAlpha keeps its RGB and resetAlpha restores all four parts.
     */
    private static final float[] DEFAULT_COLOR = {1f, 1f, 1f, 1f};

    /**
     * Scratch colour reused by drawString so the caller's Color is never modified.
     */
    private static Color mColor = new Color();
    /**
     * Layout filled by each drawString call; getGlyphLayout exposes the result of the most recent
     * one.
     */
    private static GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * Scratch region that cropDraw points at a sub-area of the element on each call.
     */
    private static TextureRegion mCropRegion = new TextureRegion();
    /**
     * Alpha values below this skip drawing entirely in every alpha overload, so a fully faded
     * element costs no batch draw.
     */
    public static float MIN_ALPHA_FLOAT = 0.001f;

    public static void setAlpha(float alpha) {
        GameContext.get().getBatch().setColor(DEFAULT_COLOR[0], DEFAULT_COLOR[1], DEFAULT_COLOR[2], alpha);
    }

    public static void resetAlpha() {
        GameContext.get().getBatch().setColor(DEFAULT_COLOR[0], DEFAULT_COLOR[1], DEFAULT_COLOR[2], DEFAULT_COLOR[3]);
    }

    public static void setShader(ShaderProgram shader) {
        GameContext.get().getBatch().setShader(shader);
    }

    public static void resetShader() {
        GameContext.get().getBatch().setShader(null);
    }

    /**
     * Draws the region four times around the view centre, each anchored 2 pixels off centre,
     * mirrored horizontally, then both ways, then vertically. The flips go (1,0), (1,1), (0,1) and
     * back to (0,0), so the caller's region ends unflipped. It is still mutated while the call
     * runs.
     */
    public static void drawFlippedQuarterBg(TextureRegion bgRegion) {
        GameContext context = GameContext.get();
        int cx = context.viewCenterX();
        int cy = context.viewCenterY();

        draw(bgRegion, ImageAnchor.LOWERRIGHT, cx + 2, cy + 2);
        bgRegion.flip(true, false);
        draw(bgRegion, ImageAnchor.LOWERLEFT, cx - 2, cy + 2);
        bgRegion.flip(false, true);
        draw(bgRegion, ImageAnchor.UPPERLEFT, cx - 2, cy - 2);
        bgRegion.flip(true, false);
        draw(bgRegion, ImageAnchor.UPPERRIGHT, cx + 2, cy - 2);
        bgRegion.flip(false, true);
    }

    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y) {
        GameContext context = GameContext.get();
        int conv_y = context.viewHeight() - y;
        context.getBatch().draw(element, anchor.getBottomLeftX(x, element.getRegionWidth()), anchor.getBottomLeftY(conv_y, element.getRegionHeight()));
    }

    /**
     * Position is computed from the region's own size but the batch stretches it to width by
     * height, so the anchor does not account for the new size.
     */
    public static void drawSrc(TextureRegion element, ImageAnchor anchor, int x, int y, int width, int height) {
        GameContext context = GameContext.get();

        int conv_y = context.viewHeight() - y;
        context.getBatch().draw(element, anchor.getBottomLeftX(x, element.getRegionWidth()), anchor.getBottomLeftY(conv_y, element.getRegionHeight()), width, height);
    }

    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, float alpha) {
        if (alpha < MIN_ALPHA_FLOAT) {
            return;
        }

        setAlpha(alpha);
        draw(element, anchor, x, y);
        resetAlpha();
    }

    /**
     * Delegates with scale 1 and alpha 1, and no minus sprite, so negative numbers draw only their
     * digits.
     */
    public static int drawNumber(Array<TextureAtlas.AtlasRegion> elements, ImageAnchor anchor, int x, int y, int number, int spaceOffsetX, int minNumberDigit) {

        return drawScaleNumber(elements, null, anchor, x, y, 1, 1, number, spaceOffsetX, minNumberDigit, 1);
    }

    public static int drawNumber(Array<TextureAtlas.AtlasRegion> elements, ImageAnchor anchor, int x, int y, int number) {
        return drawScaleNumber(elements, null, anchor, x, y, 1, 1, number, 1, 1, 1);
    }

    public static int drawNumber(Array<TextureAtlas.AtlasRegion> elements, ImageAnchor anchor, int x, int y, int number, float alpha) {
        return drawScaleNumber(elements, null, anchor, x, y, 1, 1, number, 1, 1, alpha);
    }

    public static int drawNumber(Array<TextureAtlas.AtlasRegion> elements, ImageAnchor anchor, int x, int y, int number, int spaceOffsetX) {
        return drawScaleNumber(elements, null, anchor, x, y, 1, 1, number, spaceOffsetX, 1, 1);
    }

    public static int drawNumber(Array<TextureAtlas.AtlasRegion> elements, TextureRegion minusElement, ImageAnchor anchor, int x, int y, int number, int spaceOffsetX) {
        return drawScaleNumber(elements, minusElement, anchor, x, y, 1, 1, number, spaceOffsetX, 1, 1);
    }

    public static int drawScaleNumber(Array<TextureAtlas.AtlasRegion> elements, TextureRegion minusElement, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, int number, int spaceOffsetX) {
        return drawScaleNumber(elements, minusElement, anchor, x, y, scaleX, scaleY, number, spaceOffsetX, 1, 1);
    }

    public static int drawScaleNumber(Array<TextureAtlas.AtlasRegion> elements, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, int number, int spaceOffsetX) {
        return drawScaleNumber(elements, null, anchor, x, y, scaleX, scaleY, number, spaceOffsetX, 1, 1);
    }

    /**
     * Draws number using elements indexed by digit value, so elements must hold regions for 0
     * through 9. Returns the total width used, summing each sprite's scaled width plus
     * spaceOffsetX, truncated per sprite. That includes one trailing spacing.
     */
    private static int drawScaleNumber(Array<TextureAtlas.AtlasRegion> elements, TextureRegion minusElement, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, int number, int spaceOffsetX, int minNumberDigit, float alpha) {
        int drawWidth = 0;
        int dx = x;

        boolean minusNumber = false;
        int targetNum = number;
        if (targetNum < 0) {
            minusNumber = true;
            targetNum *= -1;
        }

        // Shorter numbers are padded to minNumberDigit with leading zeros. Either loop yields 0
        // for positions past the number's own digits, e.g. 42 with 4 digits draws 0, 0, 4, 2.
        int digitNum = String.valueOf(targetNum).length();
        if (digitNum < minNumberDigit) {
            digitNum = minNumberDigit;
        }

        // Left anchors draw from the most significant digit rightward from x. Every other anchor
        // draws from the least significant digit leftward starting at x, so x marks the right end.
        boolean numberAlignRight = true;
        if ((anchor == ImageAnchor.LEFT) || (anchor == ImageAnchor.LOWERLEFT) || (anchor == ImageAnchor.UPPERLEFT)) {
            numberAlignRight = false;
        }

        if (!numberAlignRight && minusNumber && minusElement != null) {
            drawScale(minusElement, anchor, dx, y, scaleX, scaleY, alpha);
            // dx is an int, so the compound assignment truncates the float step each time.
            dx += (minusElement.getRegionWidth() * scaleX + spaceOffsetX);
            drawWidth += (int) (minusElement.getRegionWidth() * scaleX + spaceOffsetX);
        }

        for (int i = 0; i < digitNum; i++) {
            TextureAtlas.AtlasRegion tmpTexture;
            if (numberAlignRight) {
                int tmpDigitNumber = targetNum % 10;
                targetNum /= 10;

                tmpTexture = elements.get(tmpDigitNumber);
                drawScale(tmpTexture, anchor, dx, y, scaleX, scaleY, alpha);
                // Example: 10-pixel digits, scale 1, spacing 1, 123 at x 100 draws 3 at 100, 2 at
                // 89, 1 at 78 and returns 33.
                dx -= (tmpTexture.getRegionWidth() * scaleX + spaceOffsetX);
            } else {
                // Divisor that picks out the digit at position i counting from the left, e.g. 100
                // for the first of three digits.
                int digitPow = (int) Math.pow(10, digitNum - 1 - i);
                int tmpDigitNumber = targetNum / digitPow;
                targetNum = targetNum % digitPow;

                tmpTexture = elements.get(tmpDigitNumber);
                drawScale(tmpTexture, anchor, dx, y, scaleX, scaleY, alpha);
                dx += (tmpTexture.getRegionWidth() * scaleX + spaceOffsetX);
            }
            drawWidth += (int) (tmpTexture.getRegionWidth() * scaleX + spaceOffsetX);
        }

        // For right alignment the minus sign goes last, at dx, which is now left of the highest
        // digit.
        if (numberAlignRight && minusNumber && minusElement != null) {
            drawScale(minusElement, anchor, dx, y, scaleX, scaleY, alpha);
            drawWidth += (int) (minusElement.getRegionWidth() * scaleX + spaceOffsetX);
        }

        return drawWidth;
    }

    /**
     * Unlike drawSrc, the anchor offset here uses the requested w and h, so the stretched image is
     * the thing anchored.
     */
    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, int w, int h) {
        GameContext context = GameContext.get();

        int conv_y = context.viewHeight() - y;
        int dx = anchor.getBottomLeftX(x, w);
        int dy = anchor.getBottomLeftY(conv_y, h);
        context.getBatch().draw(element, dx, dy, w, h);
    }

    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, int w, int h, float alpha) {
        if (alpha < MIN_ALPHA_FLOAT) {
            return;
        }

        setAlpha(alpha);
        draw(element, anchor, x, y, w, h);
        resetAlpha();
    }

    /**
     * Delegates with scale 1 and no rotation, so ox and oy have no visible effect on this path.
     */
    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, int ox, int oy, int w, int h) {
        draw(element, anchor, x, y, ox, oy, w, h, 1, 1, 0);
    }

    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, int ox, int oy, int w, int h, float alpha) {
        if (alpha < MIN_ALPHA_FLOAT) {
            return;
        }

        setAlpha(alpha);
        draw(element, anchor, x, y, ox, oy, w, h);
        resetAlpha();
    }

    /**
     * The origin is taken from the same anchor, and it is the pivot the batch scales around.
     */
    public static void drawScale(TextureRegion element, ImageAnchor anchor, int x, int y, float scaleX, float scaleY) {
        draw(element, anchor, x, y, anchor.getOriginX(element.getRegionWidth()), anchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), scaleX, scaleY, 0);
    }

    public static void drawScale(TextureRegion element, ImageAnchor anchor, int x, int y, int width, int height, float scaleX, float scaleY) {
        draw(element, anchor, x, y, anchor.getOriginX(width), anchor.getOriginY(height),
                width, height, scaleX, scaleY, 0);
    }

    public static void drawScale(TextureRegion element, ImageAnchor anchor, int x, int y, int width, int height, float scaleX, float scaleY, float alpha) {
        draw(element, anchor, x, y, anchor.getOriginX(width), anchor.getOriginY(height),
                width, height, scaleX, scaleY, 0, alpha);
    }

    public static void drawScale(TextureRegion element, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, float alpha) {
        draw(element, anchor, x, y, anchor.getOriginX(element.getRegionWidth()), anchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), scaleX, scaleY, 0, alpha);
    }

    public static void drawRotate(TextureRegion element, ImageAnchor anchor, int x, int y, float rotate) {
        draw(element, anchor, x, y, anchor.getOriginX(element.getRegionWidth()), anchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), 1, 1, rotate);
    }

    public static void drawRotate(TextureRegion element, ImageAnchor anchor, int x, int y, float rotate, float alpha) {
        draw(element, anchor, x, y, anchor.getOriginX(element.getRegionWidth()), anchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), 1, 1, rotate, alpha);
    }

    /**
     * Positions by anchor but pivots at the region's middle, so scaling and rotation stay centred
     * whatever anchor places it.
     */
    public static void drawCenterRotate(TextureRegion element, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, float rotate) {
        draw(element, anchor, x, y, ImageAnchor.CENTER.getOriginX(element.getRegionWidth()), ImageAnchor.CENTER.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), scaleX, scaleY, rotate);
    }

    /**
     * Separates placement from pivot: posAnchor decides where the region sits and rotateAnchor
     * decides what it scales and rotates about.
     */
    public static void drawRotate(TextureRegion element, ImageAnchor posAnchor, ImageAnchor rotateAnchor, int x, int y, float scaleX, float scaleY, float rotate) {
        draw(element, posAnchor, x, y, rotateAnchor.getOriginX(element.getRegionWidth()), rotateAnchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), scaleX, scaleY, rotate);
    }

    public static void drawRotate(TextureRegion element, ImageAnchor posAnchor, ImageAnchor rotateAnchor, int x, int y, int width,
                                  int height, float scaleX, float scaleY, float rotate) {
        draw(element, posAnchor, x, y, rotateAnchor.getOriginX(width), rotateAnchor.getOriginY(height),
                width, height, scaleX, scaleY, rotate);
    }

    public static void drawRotate(TextureRegion element, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, float rotate) {
        draw(element, anchor, x, y, anchor.getOriginX(element.getRegionWidth()), anchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), scaleX, scaleY, rotate);
    }

    /**
     * Goes through the alpha overload with alpha 1, so it also sets and resets the batch colour.
     */
    public static void drawRotate(TextureRegion element, ImageAnchor anchor, int x, int y, int width, int height, float scaleX, float scaleY, float rotate) {
        drawRotate(element, anchor, x, y, width, height, scaleX, scaleY, rotate, 1);
    }

    public static void drawRotate(TextureRegion element, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, float rotate, float alpha) {
        draw(element, anchor, x, y, anchor.getOriginX(element.getRegionWidth()), anchor.getOriginY(element.getRegionHeight()),
                element.getRegionWidth(), element.getRegionHeight(), scaleX, scaleY, rotate, alpha);
    }

    public static void drawRotate(TextureRegion element, ImageAnchor anchor, int x, int y, int width, int height, float scaleX, float scaleY, float rotate, float alpha) {
        draw(element, anchor, x, y, anchor.getOriginX(width), anchor.getOriginY(height),
                width, height, scaleX, scaleY, rotate, alpha);
    }

    /**
     * Draws the element trimmed vertically against clippingArea. max and min are the top and
     * bottom edges in top-down terms. Example: y 100, height 40, clip y 90, height 200 gives max
     * 80 and min 120. up is 90 + 10 - 80 = 20, so the top 20 rows are cut and the rest drawn 20
     * pixels lower.
     */
    public static void cropDraw(TextureRegion element, ImageAnchor anchor, int x, int y, Rectangle clippingArea, float alpha) {
        int regionWidth = element.getRegionWidth();
        int regionHeight = element.getRegionHeight();
        int max = y - (regionHeight >> 1);
        int min = y + (regionHeight >> 1);

        // Skips drawing when the element lies more than one full region height above or below the
        // clipping area.
        if ((min < clippingArea.y - regionHeight) || (max > clippingArea.y + clippingArea.h + regionHeight)) {
            return;
        }

        int lx = anchor.getBottomLeftX(x, regionWidth);
        int uy = anchor.getBottomLeftY(y, regionHeight);

        // up counts rows above the clip top plus 10, and down counts rows below the clip bottom
        // minus 20. Only one is applied, with up taking priority.
        int up = clippingArea.y + 10 - max;
        int down = min - (clippingArea.y + clippingArea.h) + 20;
        if (up > 0) {
            // setRegion with a source region treats the offsets as relative to that region, so
            // this drops the first up rows of the element.
            mCropRegion.setRegion(element, 0, up, regionWidth, regionHeight - up);
            draw(mCropRegion, ImageAnchor.UPPERLEFT, lx, uy + up, regionWidth, regionHeight - up, alpha);
        } else if (down > 0) {
            mCropRegion.setRegion(element, 0, 0, regionWidth, regionHeight - down);
            draw(mCropRegion, ImageAnchor.UPPERLEFT, lx, uy, regionWidth, regionHeight - down, alpha);
        } else {
            // Nothing trimmed; the region coordinates are passed as origin, which has no effect at
            // scale 1 and no rotation.
            draw(element, ImageAnchor.UPPERLEFT, lx, uy, element.getRegionX(), element.getRegionY(), regionWidth, regionHeight, alpha);
        }
    }

    /**
     * Full form that every scale and rotate overload reaches. ox and oy are the pivot relative to
     * the bottom-left corner the anchor yields.
     */
    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, int ox, int oy, int w, int h, float scaleX, float scaleY, float rotate) {
        GameContext context = GameContext.get();
        int conv_y = context.viewHeight() - y;

        int dx = anchor.getBottomLeftX(x, w);
        int dy = anchor.getBottomLeftY(conv_y, h);
        context.getBatch().draw(element, dx, dy, ox, oy, w, h, scaleX, scaleY, rotate);
    }

    public static void draw(TextureRegion element, ImageAnchor anchor, int x, int y, int ox, int oy, int w, int h, float scaleX, float scaleY, float rotate, float alpha) {
        if (alpha < MIN_ALPHA_FLOAT) {
            return;
        }

        setAlpha(alpha);
        draw(element, anchor, x, y, ox, oy, w, h, scaleX, scaleY, rotate);
        resetAlpha();
    }

    /**
     * Draws the whole texture at its own pixel size.
     */
    public static void draw(Texture element, ImageAnchor anchor, int x, int y) {
        GameContext context = GameContext.get();
        int conv_y = context.viewHeight() - y;

        int dx = anchor.getBottomLeftX(x, element.getWidth());
        int dy = anchor.getBottomLeftY(conv_y, element.getHeight());
        context.getBatch().draw(element, dx, dy, element.getWidth(), element.getHeight());
    }

    public static void draw(Texture element, ImageAnchor anchor, int x, int y, float alpha) {
        if (alpha < MIN_ALPHA_FLOAT) {
            return;
        }

        setAlpha(alpha);
        draw(element, anchor, x, y);
        resetAlpha();
    }

    public static void drawString(BitmapFont font, String string, ImageAnchor anchor, int x, int y) {
        // Defaults are black text, scale 1, alpha 1, no wrap width and textAlign 1, which is
        // libGDX's centre alignment.
        drawString(font, string, Color.BLACK, anchor, x, y, 1, 1, 1, false, 0, true, 1);
    }

    public static void drawString(BitmapFont font, String string, Color color, ImageAnchor anchor, int x, int y) {
        drawString(font, string, color, anchor, x, y, 1, 1, 1, false, 0, true, 1);
    }

    public static void drawString(BitmapFont font, String string, ImageAnchor anchor, int x, int y, float alpha) {
        drawString(font, string, Color.BLACK, anchor, x, y, 1, 1, alpha, false, 0, true, 1);
    }

    public static void drawString(BitmapFont font, String string, Color color, ImageAnchor anchor, int x, int y, float alpha) {
        drawString(font, string, color, anchor, x, y, 1, 1, alpha, false, 0, true, 1);
    }

    public static void drawString(BitmapFont font, String string, Color color, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, float alpha,
                                  boolean clip, int wrapWidth) {
        drawString(font, string, color, anchor, x, y, scaleX, scaleY, alpha, clip, wrapWidth, 1);
    }

    /**
     * clip selects both the layout's wrap flag and whether x is shifted by half the layout width.
     * Only unclipped text is shifted.
     */
    public static void drawString(BitmapFont font, String string, Color color, ImageAnchor anchor, int x, int y, float scaleX, float scaleY, float alpha,
                                  boolean clip, int wrapWidth, int textAlign) {
        if (clip) {
            drawString(font, string, color, anchor, x, y, scaleX, scaleY, alpha, true, wrapWidth, false, textAlign);
        } else {
            drawString(font, string, color, anchor, x, y, scaleX, scaleY, alpha, false, wrapWidth, true, textAlign);
        }
    }

    /**
     * Sets colour and scale on the font itself, so both stay on the font after this call and
     * affect later draws that do not set them.
     */
    private static void drawString(BitmapFont font, String string, Color color, ImageAnchor anchor, int
            x, int y, float scaleX, float scaleY, float alpha, boolean clip, int wrapWidth, boolean addX, int textAlign) {
        GameContext context = GameContext.get();
        mColor.set(color);
        mColor.a = alpha;

        font.setColor(mColor);
        font.getData().setScale(scaleX, scaleY);
        // The clip flag is passed as GlyphLayout's wrap argument, with wrapWidth as the target
        // width and textAlign as the horizontal alignment.
        glyphLayout.setText(font, string, mColor, wrapWidth, textAlign, clip);

        int drawX = addX ? (x + ((int) glyphLayout.width / 2)) : x;
        // Adds the layout height because BitmapFont draws downward from the given y, which is the
        // top of the text.
        int conv_y = context.viewHeight() - y + (int) glyphLayout.height;
        font.draw(context.getBatch(), glyphLayout, anchor.getBottomLeftX(drawX, (int) glyphLayout.width), anchor.getBottomLeftY(conv_y, (int) glyphLayout.height));
    }

    public static GlyphLayout getGlyphLayout() {
        return glyphLayout;
    }

    /**
     * Takes alpha as 0 to 255 and scales it to 0 to 1, e.g. 128 becomes about 0.502.
     */
    public static void drawRect(MainScreen app, int x, int y, int w, int h, int r, int g, int b, int a) {
        app.setColor(r, g, b, a / 255f);
        app.fillRect(x, y, w, h);
    }

    public static void drawRect(MainScreen app, int x, int y, int w, int h, int r, int g, int b, float a) {
        app.setColor(r, g, b, a);
        app.fillRect(x, y, w, h);
    }

    public static void drawFillScreen(int r, int g, int b, float a) {
        GameContext context = GameContext.get();
        MainScreen app = context.getScreen();
        app.setColor(r, g, b, a);
        // Fills 10 pixels past the view width and height.
        app.fillRect(0, 0, context.viewWidth() + 10, context.viewHeight() + 10);
    }

    /**
     * When zoomed out past 1, the fill grows by the zoom and shifts left and up by half the growth
     * so it stays centred. Example: view 800 by 480 becomes 810 by 490; zoom 2 gives 1620 by 980
     * at -405, -245.
     */
    public static void drawFillScreen(float cameraZoom, int r, int g, int b, float a) {
        GameContext context = GameContext.get();
        MainScreen app = context.getScreen();
        app.setColor(r, g, b, a);

        if (cameraZoom > 1) {
            float screenWidth = context.viewWidth() + 10;
            float screenHeight = context.viewHeight() + 10;
            float zoomedWidth = cameraZoom * screenWidth;
            float zoomedHeight = cameraZoom * screenHeight;
            app.fillRect(-((int) (zoomedWidth - screenWidth) / 2), -((int) (zoomedHeight - screenHeight) / 2), (int) zoomedWidth, (int) zoomedHeight);
        } else {
            app.fillRect(0, 0, context.viewWidth() + 10, context.viewHeight() + 10);
        }
    }

}
