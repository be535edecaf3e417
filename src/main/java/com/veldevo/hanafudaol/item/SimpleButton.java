/*
 * Draws a texture region centered at its own offset plus a parent origin, optionally cropped to a
 * clipping rectangle, and hit-tests touches against that same center with an extra touch offset
 * and enlargement. Callers must push the parent origin through updateParentPosition before drawing
 * or testing, because both add it to px and py. The listener runs only when a caller invokes
 * doListener, and the selected flag is only stored and returned, with no effect on drawing.
 */
package com.veldevo.hanafudaol.item;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.hanafudaol.gdxutil.Rectangle;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;

class SimpleButton {
    TextureRegion region;
    boolean isSelected;
    Runnable listener;
    int px;
    int py;
    boolean clipping;
    int parentX;
    int parentY;
    int touchAddX;
    int touchAddY;
    int touchOffsetX;
    int touchOffsetY;
    /**
     * mRectArea holds the clipping rectangle copied in by updateClippingArea and is read only by
     * the cropped draw path. mRectTemp is scratch space overwritten by each isContain call.
     */
    Rectangle mRectArea;
    Rectangle mRectTemp;

    public SimpleButton(TextureRegion region, Runnable runnable) {
        this.mRectArea = new Rectangle();
        this.mRectTemp = null;
        this.mRectTemp = new Rectangle();
        this.region = region;
        this.listener = runnable;
        this.isSelected = false;
        this.clipping = false;
        this.py = 0;
        this.px = 0;
        this.parentY = 0;
        this.parentX = 0;
        this.touchAddY = 0;
        this.touchAddX = 0;
        this.touchOffsetY = 0;
        this.touchOffsetX = 0;
    }

    public void setPosition(int x, int y) {
        this.px = x;
        this.py = y;
    }

    public void addTouchSize(int x, int y) {
        this.touchAddX = x;
        this.touchAddY = y;
    }

    public void setTouchOffset(int x, int y) {
        this.touchOffsetX = x;
        this.touchOffsetY = y;
    }

    public void updateParentPosition(int x, int y) {
        this.parentX = x;
        this.parentY = y;
    }

    /**
     * Nothing is drawn while region is null, and cropDraw is used only after enableClipping has
     * been called.
     */
    public void draw(float alpha) {
        if(region != null) {
            if(clipping) {
                SmartDrawer.cropDraw(region, ImageAnchor.CENTER, px + parentX, py + parentY, mRectArea, alpha);
            }
            else {
                SmartDrawer.draw(region, ImageAnchor.CENTER, px + parentX, py + parentY, alpha);
            }
        }
    }

    public boolean isContain(int x, int y) {
        if(region != null) {
            int w = region.getRegionWidth();
            int h = region.getRegionHeight();

            int CENTERX = parentX + px + touchOffsetX;
            int CENTERY = parentY + py + touchOffsetY;

            BsLog.info("ShopView","Button.isContain touchX=" + x + ", touchY=" + y + ", buttonUpperLeftX=" + (CENTERX - (w >> 1)) + ", buttonUpperLeftY=" + (CENTERY - (h >> 1)) + ",buttonLowerRightX="+ (CENTERX + (w >> 1)) + ", buttonLowerRightY=" + (CENTERY + (h >> 1)));
            // The bounds grow by touchAdd on each axis, half on each side. For example, a 100x40
            // region centered at (200,100) with touchAdd (20,10) covers x 140..260 and y 75..125.
            // Integer halving drops odd remainders, and the >= and <= checks make the edges count
            // as inside.
            mRectTemp.set(CENTERX - (w >> 1) - (touchAddX /2 ) , CENTERY - (h >> 1) - (touchAddY /2 ), w + touchAddX, h + touchAddY);
            if((x >= mRectTemp.x && x <= mRectTemp.x + mRectTemp.w) && (y >= mRectTemp.y && y <= mRectTemp.y + mRectTemp.h)) {
                return true;
            }
        }

        return false;
    }

    public void updateClippingArea(Rectangle rect) {
        mRectArea.set(rect.x, rect.y, rect.w, rect.h);
    }

    public void enableClipping() {
        this.clipping = true;
    }

    public void doListener() {
        if(this.listener != null) {
            this.listener.run();
        }
    }

    public void setSelected(boolean sel) {
        this.isSelected = sel;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
