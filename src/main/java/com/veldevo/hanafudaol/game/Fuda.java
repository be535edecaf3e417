/*
 * Holds one card's drawing state (centre position, rotation, scale, face or back side, anchor) and
 * advances it frame by frame. A caller starts a motion with a moveInit variant, setRound,
 * setWindPressure or setInertia, then calls move, moveRound, moveScale (or all three through
 * allActMove) or moveInertia once per frame; the stepping methods return true once their target is
 * reached. The draw methods render the current state through SmartDrawer. hitCheck depends on
 * corner positions that setAngle computes only when topCheck is true. saveTurnData and
 * loadTurnData copy the drawing state to and from TurnData arrays at a shared index.
 */
package com.veldevo.hanafudaol.game;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.data.TurnData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

public class Fuda {
    private static final String TAG = "Fuda";
    private MainScreen app;
    /**
     * Centre of the card; getCenterX/getCenterY turn it into the point on the anchored side that
     * is handed to the drawer.
     */
    private float cx, cy;
    private float targetX, targetY;
    private float angle;
    private float addAngle;
    private float decAngle;
    private float targetAngle;
    /**
     * Rotated corners in the order (-w,-h), (+w,-h), (+w,+h), (-w,+h) around the centre; -1 means
     * not computed, and hitCheck then reports no hit.
     */
    private float[][] topPos = new float[4][2];
    private float moveAngle;
    private float moveSpeed;
    private float decSpeed;
    private float windAngle;
    private float windSpeed;
    private float windRound;
    private float scaleX, scaleY;
    private float targetScaleX, targetScaleY;
    private boolean visible;
    private boolean reverse;
    private boolean matchRect;
    private int anchor;
    /**
     * Pivot used by the most recent draw; hitCheck compares it with the anchor to decide whether
     * topPos can be used as is.
     */
    private ImageAnchor rotateAnchor;
    private TextureRegion fudaTexture;
    private TextureRegion reverseTexture;
    private TextureRegion fudaRectTexture;
    private int fudaRegionWidth;
    private int fudaRegionHeight;
    private int fudaType;
    private int fudaID;

    /**
     * Base speeds that moveInit multiplies by a distance factor, one per kind of move.
     */
    private final int BASE_SPEED = 50;
    private final int DRAW_SPEED = 30;
    private final int GET_SPEED = 70;

    /**
     * RUNUP_SPEED is a fixed step per runup call; ADJUST_SPEED is the small base for moveAdjust.
     */
    private final int RUNUP_SPEED = 3;
    private final int ADJUST_SPEED = 7;
    private int debugWeight;

    /**
     * Static, so every card shares the same number images; drawWeightPoint draws nothing until
     * setWeightPointRegion has supplied them.
     */
    private static Array<TextureAtlas.AtlasRegion> numRegions;
    private static TextureRegion minusRegion;

    public Fuda(MainScreen app, int fuda_id, TextureRegion texFuda,
                TextureRegion texReverse, TextureRegion texFudaRect) {
        this.app = app;
        //FudaIDによって種類を決定する
        fudaID = fuda_id;
        // The type is looked up by id, so the id must be a valid index into GameDefine.FUDA_TYPE
        // or construction throws.
        fudaType = GameDefine.FUDA_TYPE[fudaID];
        fudaTexture = texFuda;
        reverseTexture = texReverse;
        fudaRectTexture = texFudaRect;
        // All geometry (sizes, anchor offsets, corners, hit tests) uses this fixed 96x157 size,
        // not the size of the passed textures.
        fudaRegionWidth = 96;
        fudaRegionHeight = 157;
        GameDefine.log("hanafudaonlineFuda", "FudaID=" + fudaID);

        // Construction ends in the same reset state that callers get from a later init call.
        init();
    }

    public void init() {
        // Target equals position, so move() has nothing to do until a moveInit variant sets a new
        // target.
        cx = -100;
        cy = -100;
        targetX = cx;
        targetY = cy;

        angle = 0;
        targetAngle = angle;
        addAngle = 0;
        decAngle = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;

        targetScaleX = scaleX;
        targetScaleY = scaleY;

        // Corners start as -1, so hitCheck fails until setAngle(..., true) fills them.
        for (int i = 0; i < 4; i++) {
            topPos[i][0] = -1;
            topPos[i][1] = -1;
        }

        moveAngle = 0;
        moveSpeed = 0;
        decSpeed = 0;

        windRound = 0;
        windAngle = 0;
        windSpeed = 0;

        // A fresh card is hidden and shows its back (reverse true) until the caller changes these
        // flags.
        visible = false;
        reverse = true;
        matchRect = false;
        // 7 = 下端中央
        anchor = 7;
        // Anchors are a 3x3 grid numbered row by row 0 to 8, as convertAnchor maps them.
        rotateAnchor = convertAnchor(anchor);

        debugWeight = 0;
    }

    public int getWidth() {
        // Truncates to int; at scale 1.2 the width is 115.2, giving 115.
        return (int) (fudaRegionWidth * scaleX);
    }

    public int getHeight() {
        return (int) (fudaRegionHeight * scaleY);
    }

    public int getCenterX() {
        return getCenterX(scaleX);
    }

    public int getCenterY() {
        return getCenterY(scaleY);
    }

    public int getCenterX(float scale) {
        // Adds a half-width offset toward the anchored column. With anchor 0 and scale 1 this
        // gives cx - 48; with anchor 7 it gives cx.
        return (int) (cx +
                getAnchorWidth(fudaRegionWidth, scale));
    }

    public int getCenterY(float scale) {
        return (int) (cy +
                getAnchorHeight(fudaRegionHeight, scale));
    }

    /**
     * Columns 0/3/6 give minus half the scaled width, 2/5/8 give plus half, and the middle column
     * gives 0.
     */
    private float getAnchorWidth(float regionWidth, float scale) {
        float add_wid = 0;
        switch (anchor) {
            case 0:
            case 3:
            case 6:
                add_wid = -regionWidth * scale / 2;
                break;

            case 2:
            case 5:
            case 8:
                add_wid = regionWidth * scale / 2;
                break;
        }
		return add_wid;
	}

	/**
	 * Rows 0-2 give minus half the scaled height, 6-8 give plus half, and the middle row gives 0.
	 * With anchor 7 and scale 1, getCenterY is cy + 78.5, truncated to an int.
	 */
	private float getAnchorHeight(float regionHeight, float scale) {
		float add_hei = 0;
		switch (anchor) {
			case 0:
			case 1:
			case 2:
				add_hei = -regionHeight * scale / 2;
				break;
			case 6:
			case 7:
			case 8:
				add_hei = regionHeight * scale / 2;
				break;
		}
		return add_hei;
	}

    /**
     * Any value outside 0-8 falls through the default label to CENTER, so a bad anchor draws
     * centred instead of failing.
     */
    private ImageAnchor convertAnchor(int anchor) {
        ImageAnchor anc;
        switch (anchor) {
            default:
            case 4:
                anc = ImageAnchor.CENTER;
                break;

            case 1:
                anc = ImageAnchor.UPPER;
                break;
            case 0:
                anc = ImageAnchor.UPPERLEFT;
                break;
            case 2:
                anc = ImageAnchor.UPPERRIGHT;
                break;

            case 3:
                anc = ImageAnchor.LEFT;
                break;
            case 5:
                anc = ImageAnchor.RIGHT;
                break;

            case 7:
                anc = ImageAnchor.LOWER;
                break;
            case 6:
                anc = ImageAnchor.LOWERLEFT;
                break;
            case 8:
                anc = ImageAnchor.LOWERRIGHT;
                break;
        }
        return anc;
    }

    public void drawNonReverse() {
        draw(false, false);
    }

    /**
     * Draws the current side but always pivots on LOWER, whatever the anchor is.
     */
    public void drawTefuda() {
        draw(reverse, true);
    }

    public void draw() {
        draw(reverse, false);
    }

    /**
     * The reverse parameter hides the field, so drawNonReverse can force the face without changing
     * the card's state. Nothing is drawn while the card is hidden.
     */
    private void draw(boolean reverse, boolean lowerRotate) {
        if (visible) {
            int x = getCenterX(scaleX);
            int y = getCenterY(scaleY);
            ImageAnchor anc = convertAnchor(anchor);

            TextureRegion drawRegion;
            TextureRegion secondaryDrawRegion = null;
            if (reverse) {
                drawRegion = reverseTexture;
            } else {
                drawRegion = fudaTexture;
                // The match overlay only goes over the face; a card showing its back never gets
                // it.
                if (matchRect)
                    secondaryDrawRegion = fudaRectTexture;
            }

            GameContext context = GameContext.get();

            if (lowerRotate) {
                // This assignment is what hitCheck later sees. After drawTefuda, any anchor other
                // than 7 makes hitCheck rebuild the corners around the LOWER pivot.
                rotateAnchor = ImageAnchor.LOWER;
                SmartDrawer.drawRotate(drawRegion, anc, rotateAnchor, x, y,
                        fudaRegionWidth, fudaRegionHeight, scaleX, scaleY, angle);

                if (secondaryDrawRegion != null) {
                    // The overlay is drawn additively at half its region size and shifted so its
                    // edge lines up with the card. resetBlend must follow, or later cards would
                    // also be drawn additively.
                    context.setBlendMode(GameContext.BlendMode.BLEND_ADD_NALPHA);
                    SmartDrawer.drawRotate(secondaryDrawRegion, anc, rotateAnchor, x,
                            y + getAnchoredHeightOffset(anc,
                                    secondaryDrawRegion.getRegionHeight() / 2, fudaRegionHeight),
                            secondaryDrawRegion.getRegionWidth() / 2,
                            secondaryDrawRegion.getRegionHeight() / 2, scaleX, scaleY, angle);
                    context.resetBlend();
                }
            } else {
                // Here the pivot is the anchor itself, so hitCheck can use topPos directly.
                rotateAnchor = anc;
                SmartDrawer.drawRotate(drawRegion, anc, x, y, fudaRegionWidth, fudaRegionHeight,
                        scaleX, scaleY, angle);

                if (secondaryDrawRegion != null) {
                    context.setBlendMode(GameContext.BlendMode.BLEND_ADD_NALPHA);
                    SmartDrawer.drawRotate(secondaryDrawRegion, anc, x,
                            y + getAnchoredHeightOffset(anc,
                                    secondaryDrawRegion.getRegionHeight() / 2, fudaRegionHeight),
                            secondaryDrawRegion.getRegionWidth() / 2,
                            secondaryDrawRegion.getRegionHeight() / 2, scaleX, scaleY, angle);
                    context.resetBlend();
                }
            }
        }
    }

    /**
     * Gives the vertical shift that lines up a shorter image on the anchored edge. For heights 100
     * and 157 the difference is 57: lower anchors return 28, middle-row anchors 0, and upper
     * anchors -28, using integer division.
     */
    private int getAnchoredHeightOffset(ImageAnchor imageAnchor, int height1, int height2) {
        int heightDiff = Math.abs(height1 - height2);
        if (imageAnchor == ImageAnchor.CENTER || imageAnchor == ImageAnchor.LEFT ||
                imageAnchor == ImageAnchor.RIGHT) {
            return 0;
        } else if (imageAnchor == ImageAnchor.LOWER || imageAnchor == ImageAnchor.LOWERLEFT ||
                imageAnchor == ImageAnchor.LOWERRIGHT) {
            return heightDiff / 2;
        }
        return -heightDiff / 2;
    }

    /**
     * Always face up, centred, at scale 1 and unrotated; ignores position, anchor and visibility.
     */
    public void debugDraw(float x, float y) {
        SmartDrawer.drawRotate(fudaTexture, ImageAnchor.CENTER,
                (int) x, (int) y,
                fudaRegionWidth, fudaRegionHeight, 1.0f, 1.0f, 0);
    }

    /**
     * Draws the face centred at the given point, at scale 1 and unrotated, independent of the
     * card's own position and visibility.
     */
    public void drawMadeHand(int x, int y) {
        drawMadeHand(x, y, 1.0f, 0);
    }

    /**
     * Same as the four-argument form, plus a transparency value passed through to the drawer.
     */
    public void drawMadeHand(int x, int y, float scale, float angle, float alpha) {
        SmartDrawer.drawRotate(fudaTexture, ImageAnchor.CENTER, x, y,
                fudaRegionWidth, fudaRegionHeight, scale, scale, angle, alpha);
    }

    public void drawMadeHand(int x, int y, float scale, float angle) {
        SmartDrawer.drawRotate(fudaTexture, ImageAnchor.CENTER, x, y,
                fudaRegionWidth, fudaRegionHeight, scale, scale, angle);
    }

    public TextureRegion getRegion() {
        return fudaTexture;

    }

    public int getFudaID() {
        return fudaID;
    }

    public int getFudaType() {
        return fudaType;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setReverse(boolean flag) {
        reverse = flag;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setMatchRect(boolean flag) {
        matchRect = flag;
    }

    public boolean isMatchRect() {
        return matchRect;
    }

    public void setAnchor(int anc) {
        anchor = anc;
    }

    /**
     * Moves the centre only; the target, the corners and the anchor stay as they were, so hit
     * tests keep the old corners.
     */
    public void setPos(float x, float y) {
        cx = x;
        cy = y;
        GameContext.get().log("Fuda.setPos:" + fudaID + ":x=" + cx + ":y=" + cy);
    }
    /**
     * Sets the centre first so that setAngle with topCheck builds the corners at the new position.
     */
    public void setPos(float x, float y, float angle, boolean topCheck) {
        cx = x;
        cy = y;
        setAngle(angle, topCheck);
    }

    public float getX() {
        return cx;
    }

    public float getY() {
        return cy;
    }

    public float getTargetX() {
        return targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    public void addScaleX(float add) {
        scaleX += add;
    }

    public void addScaleY(float add) {
        scaleY += add;
    }

    public void setScale(float scX, float scY) {
        scaleX = scX;
        scaleY = scY;
    }

    public void setScaleX(float scx) {
        scaleX = scx;
    }

    public void setScaleY(float scy) {
        scaleY = scy;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setTargetScale(float scX, float scY) {
        targetScaleX = scX;
        targetScaleY = scY;
    }

    /**
     * Jumps straight to the target scale instead of stepping there with moveScale.
     */
    public void setConfScale() {
        scaleX = targetScaleX;
        scaleY = targetScaleY;
    }

    public float getAngle() {
        return angle;
    }

    public ImageAnchor getAnchor() {
        return convertAnchor(anchor);
    }

    public ImageAnchor getRotateAnchor() {
        return rotateAnchor;
    }

    public void setAngle(float angle) {
        setAngle(angle, false);
    }

    /**
     * With topCheck the corners are rebuilt from the current centre and scale; without it they are
     * cleared to -1, which disables hitCheck.
     */
    public void setAngle(float ang, boolean topCheck) {
        angle = ang;
        if (topCheck) {
            checkAndSetTopPos(cx, cy, topPos);
        } else {
            for (int i = 0; i < 4; i++) {
                topPos[i][0] = -1;
                topPos[i][1] = -1;
            }
        }
        // An angle of exactly 0 restores the default anchor 7, undoing the corner anchors chosen
        // by setWindPressure or setInertia.
        if (angle == 0) {
            anchor = 7;
        }
    }

    /**
     * Rotates the four half-size corner offsets by -angle degrees about the given point. At angle
     * 0 and scale 1 the corners are x ± 48 and y ± 78.5, in the order hitCheck walks them.
     */
    private void checkAndSetTopPos(float rotateX, float rotateY,
                                   float[][] setTopPos) {
        float[][] top = {
                {-(fudaRegionWidth * scaleX) / 2, -(fudaRegionHeight * scaleY) / 2},
                {(fudaRegionWidth * scaleX) / 2, -(fudaRegionHeight * scaleY) / 2},
                {(fudaRegionWidth * scaleX) / 2, (fudaRegionHeight * scaleY) / 2},
                {-(fudaRegionWidth * scaleX) / 2, (fudaRegionHeight * scaleY) / 2}};
        for (int i = 0; i < 4; i++) {
            setTopPos[i][0] = rotateX + top[i][0] * MathUtils.cosDeg(-angle)
                    - top[i][1] * MathUtils.sinDeg(-angle);
            setTopPos[i][1] = rotateY + top[i][0] * MathUtils.sinDeg(-angle)
                    + top[i][1] * MathUtils.cosDeg(-angle);
        }
    }

    /**
     * The box spans from -height to 0 in y, so the pivot sits in the middle of one edge, as it
     * does when a card is rotated about LOWER.
     */
    private void checkAndSetTefudaTopPos(float rotateX, float rotateY,
                                         float[][] setTopPos) {
        float[][] top = {
                {-(fudaRegionWidth * scaleX) / 2, -(fudaRegionHeight * scaleY)},
                {(fudaRegionWidth * scaleX) / 2, -(fudaRegionHeight * scaleY)},
                {(fudaRegionWidth * scaleX) / 2, 0},
                {-(fudaRegionWidth * scaleX) / 2, 0}};
        for (int i = 0; i < 4; i++) {
            setTopPos[i][0] = rotateX + top[i][0] * MathUtils.cosDeg(-angle)
                    - top[i][1] * MathUtils.sinDeg(-angle);
            setTopPos[i][1] = rotateY + top[i][0] * MathUtils.sinDeg(-angle)
                    + top[i][1] * MathUtils.cosDeg(-angle);
        }
    }

    /**
     * The first step is 1.4 times an even split and shrinks by decAngle each frame. Example: from
     * 0 to 90 over 30 frames gives addAngle 4.2 and decAngle 0.07.
     */
    public void setRound(float targetRound, int frame) {
        targetAngle = targetRound;
        addAngle = (targetAngle - angle)
                / frame * 1.4f;
        decAngle = addAngle / (frame * 2);
    }

    /**
     * Pushes the card away from (tx,ty), with speed inversely proportional to distance. Example:
     * speed 8 at distance 100 gives 2*8/80 = 0.2 and decSpeed 0.02; any distance beyond 200 gives
     * 0.
     */
    public void setWindPressure(float speed, float tx, float ty, float rotate) {
        float rx = cx - tx;
        float ry = cy - ty;
        float len = (float) Math.sqrt((double) (rx * rx + ry * ry));

        windAngle = MathUtils.atan2(ry, rx);
        windSpeed = 2.0f * speed / (0.8f * len);
        if (len > 200) {
            windSpeed = 0;
        }
        decSpeed = windSpeed / 10;

        windRound = rotate;
        // Adds up to ±0.05 degrees of random spin per frame so that cards hit together do not turn
        // identically.
        float rand = (float) MathUtils.random(-50, 50);
        windRound += rand / 1000f;
        // An unrotated card is re-anchored to a top corner (0 for positive spin, 2 for negative)
        // before it starts turning; zero spin keeps the anchor.
        if (angle == 0) {
            if (windRound > 0) {
                anchor = 0;
            } else if (windRound < 0) {
                anchor = 2;
            }
        }
        decAngle = windRound / 50;
        GameContext.get().log("setWindPressure:rx=" + rx +
                ":ry=" + ry + ":len=" + len +
                ":windAngle=" + windAngle + ":windSpeed=" + windSpeed +
                ":decSpeed=" + decSpeed + ":windRound=" + windRound +
                ":decAngle=" + decAngle);
    }

    /**
     * 札に慣性を与える
     *
     * @param speed        移動速度
     * @param angle        移動方向
     * @param moveRotate   回転させない場合はtrue
     */
    public void setInertia(float speed, float angle, boolean moveRotate) {
        // Example: speed 400 gives a drift of 2 per frame, and decSpeed becomes 0.2.
        windSpeed = speed / 200;
        decSpeed = windSpeed / 10;
        windAngle = angle;

        windRound = 0;
        //オブジェクトの進行方向に対して、逆方向に緩急をつけて回す
        if (!moveRotate) {
            // The spin is minus half the direction angle, pushed up to 0.5 further from zero at
            // random. A direction of exactly 0 takes the else branch and ends slightly negative.
            windRound = -(windAngle / 2);
            float rand = (float) MathUtils.random(50);
            if (windRound > 0) {
                windRound += rand / 100f;
            } else {
                windRound -= rand / 100f;
            }
        }
        // This tests the card's current angle, as setWindPressure does, not the angle parameter
        // that hides the field.
        if (this.angle == 0) {
            if (windRound > 0) {
                anchor = 0;
            } else if (windRound < 0) {
                anchor = 2;
            }
        }
    }

    public void setMoveSpeed(float speed) {
        moveSpeed = speed;
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    public float getMoveAngle() {
        return moveAngle;
    }

    /**
     * Stops every motion but keeps the target position, target angle and target scale.
     */
    public void clearInertia() {
        addAngle = 0;
        decAngle = 0;
        decSpeed = 0;
        moveAngle = 0;
        moveSpeed = 0;
        windRound = 0;
        windAngle = 0;
        windSpeed = 0;
    }

    /**
     * Uses topPos when the last draw pivoted on the anchor. Otherwise it builds the corners around
     * that pivot with the unscaled size, so a scaled card is tested at size 1.
     */
    public boolean hitCheck(float x, float y) {
        float[][] checkTopPos = topPos;
        if (rotateAnchor != convertAnchor(anchor)) {
            checkTopPos = new float[4][2];
            // Shifts the centre by the pivot's origin, measured from half of the unscaled region.
            float rotateX = cx + rotateAnchor.getOriginX(fudaRegionWidth) - fudaRegionWidth / 2;
            float rotateY = cy + rotateAnchor.getOriginY(fudaRegionHeight) + fudaRegionHeight / 2;

            checkAndSetTefudaTopPos(rotateX, rotateY, checkTopPos);
        }

        // Only the x values are checked for the -1 marker.
        if (checkTopPos[0][0] == -1 ||
                checkTopPos[1][0] == -1 ||
                checkTopPos[2][0] == -1 ||
                checkTopPos[3][0] == -1) {
            return false;
        }

        // 各辺との外積の符号で内外を判定する
        int[][] check = {{0, 1}, {1, 2}, {2, 3}, {3, 0}};
        for (int i = 0; i < 4; i++) {
            float ax, ay;
            float bx, by;
            ax = checkTopPos[check[i][0]][0];
            ay = checkTopPos[check[i][0]][1];
            bx = checkTopPos[check[i][1]][0];
            by = checkTopPos[check[i][1]][1];

            // This is the cross product of edge a→b with a→point. A point exactly on an edge gives
            // 0 and still counts as a hit.
            float cal = (bx - ax) * (y - ay) - (x - ax) * (by - ay);
            GameContext.get().log("Fuda[" + fudaID + "].hitCheck:cal[" + i + "]=" +
                    cal);
            if (cal < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Flag 0 narrows the card by 0.3 per call down to 0; any other flag widens it up to 1.2. From
     * 1.0, four calls reach 0 (0.7, 0.4, 0.1, then 0). Both directions grow the height by 0.05 per
     * call, capped at 1.2.
     */
    public void fudaTurnOver(int flag) {
        if (flag == 0) {
            //めくる
            scaleX -= 0.3f;
            if (scaleX <= 0) {
                scaleX = 0;
            }
        } else {
            //戻す
            scaleX += 0.3f;
            if (scaleX > 1.2f) {
                scaleX = 1.2f;
            }
        }

        scaleY += 0.05f;
        if (scaleY > 1.2f) {
            scaleY = 1.2f;
        }
    }

    /**
     * 指定位置に調整移動させる
     */
    public void moveAdjust(float tx, float ty) {
        // The low base speed and the 0.2-1.0 factor range make short, slow corrective moves.
        moveInit(tx, ty, ADJUST_SPEED, 0.2f, 1.0f);
    }

    /**
     * 取得座標に移動させる
     */
    public void getInit(float tx, float ty) {
        // The fastest base speed, used for moving a card to where it is collected.
        moveInit(tx, ty, GET_SPEED, 0.5f, 1.5f);
    }

    public void drawInit(float tx, float ty) {
        moveInit(tx, ty, DRAW_SPEED, 0.8f, 1.5f);
    }

    /**
     * Replaces the distance-based speed with a flat 30, slowing by 0.6 per frame, and starts a
     * rotation that runs alongside the move.
     */
    public void spreadInit(float tx, float ty, float round, int frame) {
        moveInit(tx, ty, DRAW_SPEED, 0.8f, 1.5f);
        moveSpeed = DRAW_SPEED;
        decSpeed = moveSpeed / 50;
        setRound(round, frame);
    }

    /**
     * 指定位置に移動させる
     */
    public void moveInit(float tx, float ty) {
        moveInit(tx, ty, BASE_SPEED, 0.8f, 1.5f);
    }

    /**
     * 指定位置への移動を設定する
     *
     * @param tx       移動先x座標
     * @param ty       移動先y座標
     * @param speed    基準移動速度
     * @param min      移動速度倍率下限値
     * @param max      移動速度倍率上限値
     */
    public void moveInit(float tx, float ty,
                         int speed, float min, float max) {
        targetX = tx;
        targetY = ty;
        float rx = tx - cx;
        float ry = ty - cy;
        float len = (float) Math.sqrt((double) (rx * rx + ry * ry));
        float magni = len / 120f;
        if (magni > max) {
            magni = max;
        } else if (magni < min) {
            magni = min;
        }

        moveSpeed = (float) speed * magni;
        int moveCount = MathUtils.ceil(len / moveSpeed);
        decSpeed = moveSpeed / (moveCount * 10);
        moveAngle = MathUtils.atan2(ry, rx);
    }

    /**
     * Grows 0.1 per call on both axes, with no cap and no effect on the target scale.
     */
    public void runScale() {
        scaleX += 0.1f;
        scaleY += 0.1f;
    }

    /**
     * Steps 3 units against moveAngle, so a moveInit call must come first to set the direction.
     */
    public void runup() {
        float addX = RUNUP_SPEED * MathUtils.cos(moveAngle);
        float addY = RUNUP_SPEED * MathUtils.sin(moveAngle);
        cx -= addX;
        cy -= addY;
    }

    /**
     * Only move()'s result is returned, so true can come while the rotation or scale is still
     * changing.
     */
    public boolean allActMove() {
        boolean ret = true;
        moveRound();
        moveScale();
        ret = move();
        return ret;
    }

    /**
     * Steps 0.2 per call and snaps to the target when it passes. From 1.0 to 1.5 it goes 1.2, 1.4,
     * then 1.5 on the third call.
     */
    public boolean moveScale()
    {
        boolean ret = true;

        if (scaleX != targetScaleX) {
            ret = false;
            if (scaleX > targetScaleX) {
                scaleX -= 0.2f;
                if (scaleX <= targetScaleX) {
                    scaleX = targetScaleX;
                }
            } else {
                scaleX += 0.2f;
                if (scaleX >= targetScaleX) {
                    scaleX = targetScaleX;
                }
            }
        }
        if (scaleY != targetScaleY) {
            ret = false;
            if (scaleY > targetScaleY) {
                scaleY -= 0.2f;
                if (scaleY <= targetScaleY) {
                    scaleY = targetScaleY;
                }
            } else {
                scaleY += 0.2f;
                if (scaleY >= targetScaleY) {
                    scaleY = targetScaleY;
                }
            }

        }

        if (scaleX == targetScaleX && scaleY == targetScaleY) {
            ret = true;
        }
        return ret;
    }

	/**
	 * Once the target is passed, the angle snaps to targetAngle % 180 (270 becomes 90; Java keeps
	 * the sign, so -200 becomes -20). Otherwise the step shrinks by decAngle but never below
	 * decAngle, so the turn always ends.
	 */
	public boolean moveRound() {
		boolean ret = true;
		if (addAngle != 0) {
			angle += addAngle;
			if ((addAngle > 0 && targetAngle <= angle)
					|| (addAngle < 0 && targetAngle >= angle)) {
				angle = targetAngle % 180;
				addAngle = 0;
			} else {
				addAngle -= decAngle;
				if ((decAngle < 0 && addAngle >= decAngle)
						|| (decAngle > 0 && addAngle <= decAngle)) {
					addAngle = decAngle;
				}
				ret = false;
			}
		}
		return ret;
	}

    /**
     * Each axis moves at most 10 per call. Neither windSpeed nor windRound decays here, so the
     * drift and spin go on until clearInertia. The angle is not wrapped.
     */
    public void moveInertia() {
        float addX = windSpeed * MathUtils.cos(windAngle);
        if (addX > 10) {
            addX = 10;
        } else if (addX < -10) {
            addX = -10;
        }
        float addY = windSpeed * MathUtils.sin(windAngle);
        if (addY > 10) {
            addY = 10;
        } else if (addY < -10) {
            addY = -10;
        }
        cx += addX;
        cy += addY;
        angle += windRound;
    }

    /**
     * Each axis moves at least 0.1 so a near-zero component still arrives. An axis snaps to the
     * target once it reaches or passes it, or when its step is exactly 0. Speed drops by decSpeed
     * each frame down to 2*decSpeed; the earlier example goes 75, 73.125, and so on.
     */
    public boolean move() {
        boolean ret = true;
        if (cx != targetX || cy != targetY) {
            float addX = moveSpeed * MathUtils.cos(moveAngle);
            if (addX > 0) {
                if (addX < 0.1f) {
                    addX = 0.1f;
                }
            } else if (addX < 0) {
                if (addX > -0.1f) {
                    addX = -0.1f;
                }
            }
            float addY = moveSpeed * MathUtils.sin(moveAngle);
            if (addY > 0) {
                if (addY < 0.1f) {
                    addY = 0.1f;
                }
            } else if (addY < 0) {
                if (addY > -0.1f) {
                    addY = -0.1f;
                }
            }
            cx += addX;
            cy += addY;
            int finish = 0;
            if (addX == 0 ||
                    (addX > 0 && cx >= targetX) ||
                    (addX < 0 && cx <= targetX)) {
                finish++;
                cx = targetX;
            }
            if (addY == 0 ||
                    (addY > 0 && cy >= targetY) ||
                    (addY < 0 && cy <= targetY)) {
                finish++;
                cy = targetY;
            }
            if (finish != 2) {
                moveSpeed -= decSpeed;
                if ((decSpeed < 0 && moveSpeed >= decSpeed * 2) ||
                        (decSpeed > 0 && moveSpeed <= decSpeed * 2)) {
                    moveSpeed = decSpeed * 2;
                }
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 札の得点デバッグ用
     */
    public static void setWeightPointRegion(Array<TextureAtlas.AtlasRegion> pointRegions,
                                            TextureRegion minusRegion) {
        Fuda.numRegions = pointRegions;
        Fuda.minusRegion = minusRegion;
    }

    public void setWeightPoint(int weightPoint) {
        this.debugWeight = weightPoint;
    }

    /**
     * Draws the stored weight at the same anchored point the card is drawn at, even while the card
     * is hidden.
     */
    public void drawWeightPoint() {
        if (numRegions != null) {
            int x = getCenterX(scaleX);
            int y = getCenterY(scaleY);
            ImageAnchor anc = convertAnchor(anchor);
            SmartDrawer.drawNumber(numRegions, minusRegion, anc, x, y, debugWeight, 1);
        }
    }

    /**
     * Saves drawing state only; the target position, target angle and inertia are not stored.
     */
    public void saveTurnData(TurnData data, int index) {
        data.fudaX[index] = cx;
        data.fudaY[index] = cy;
        data.fudaVisible[index] = visible;
        data.fudaReverse[index] = reverse;
        data.fudaMatchRect[index] = matchRect;
        data.fudaAnchor[index] = anchor;
        data.fudaScaleX[index] = scaleX;
        data.fudaScaleY[index] = scaleY;
        data.fudaAngle[index] = angle;
    }

    /**
     * Restores drawing state only; the target position and motion fields keep whatever values they
     * held before.
     */
    public void loadTurnData(TurnData data, int index) {
        cx = data.fudaX[index];
        cy = data.fudaY[index];
        visible = data.fudaVisible[index];
        reverse = data.fudaReverse[index];
        matchRect = data.fudaMatchRect[index];
        anchor = data.fudaAnchor[index];
        scaleX = data.fudaScaleX[index];
        scaleY = data.fudaScaleY[index];
        // Setting the target scale equal to the loaded scale means moveScale reports done at once.
        targetScaleX = scaleX;
        targetScaleY = scaleY;
        angle = data.fudaAngle[index];
        // Rebuilds the corners at the loaded centre. A loaded angle of 0 also resets the anchor to
        // 7, overriding the saved anchor.
        setAngle(angle, true);
    }
}
