package com.veldevo.hanafudaol.ui.customcomponent;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.ui.component.RenderCache;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

/**
 * Draws and routes touches to its two inner buttons itself; they are not added as children. Size,
 * touch padding and touch-up listener setters on this object are ignored.
 */
public class UpDownButton extends UIButton {

    private static final String TAG = "UpDownButton";
    protected static final int DEFAULT_BUTTON_DISTANCE = 50;

    protected static final String DEFAULT_UPBUTTON_IMG = "up_csr_on";
    protected static final String DEFAULT_DOWNBUTTON_IMG = "down_csr_on";
    protected static final String DEFAULT_UPBUTTON_OFF_IMG = "up_csr_off";
    protected static final String DEFAULT_DOWNBUTTON_OFF_IMG = "down_csr_off";


    protected int upDownDistance = DEFAULT_BUTTON_DISTANCE;

    public enum UpDownType {
        UP(0),
        DOWN(1),
        UPDOWN(2);

        int type;

        UpDownType(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the current up/down type. The enum's type field matches each value's ordinal.
     */
    protected UpDownType upDownType; // Current up down type

    protected UIButton upButton;
    protected UIButton downButton;

    protected int cx;
    protected int cy;
    protected int count;
    protected ImageAnchor imageAnchor;

    /**
     * Constructor
     *
     * Creates the up and down buttons centered on (cx, cy), separated by the default button distance.
     */
    public UpDownButton(int cx, int cy, ImageAnchor imageAnchor) {
        this.imageAnchor = imageAnchor;

        this.cx = cx;
        this.cy = cy;

        final ResourceManager resMgr  = ResourceManager.get();
        TextureRegion upRegion = null;
        TextureRegion offRegion = null;

        upRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, DEFAULT_UPBUTTON_IMG);
        offRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, DEFAULT_UPBUTTON_OFF_IMG);

        this.upButton = new UIButton(upRegion, offRegion, this.cx, this.cy-(this.upDownDistance/2), imageAnchor);

        upRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, DEFAULT_DOWNBUTTON_IMG);
        offRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, DEFAULT_DOWNBUTTON_OFF_IMG);

        this.downButton = new UIButton(upRegion, offRegion, this.cx, this.cy+(this.upDownDistance/2), imageAnchor);


    }

    /**
     * Set default distance between buttons.
     *
     * @param distance          Distance between up and down buttons.
     */
    public void setButtonDistance(int distance) {
        this.upDownDistance = distance;
        
        this.upButton.setPosition(cx, cy-(upDownDistance/2));
        this.downButton.setPosition(cx, cy+(upDownDistance/2));

    }
    /*
     * Positions the component by its center; delegates to setCenterPos.
     */
    @Override
    public void setPosition(int x, int y) {
    	setCenterPos(x, y);
    }

    /*
     * Disabled this function.
     * @see com.veldevo.hanafudaol.ui.component.UIButton#setTouchUpListener(com.veldevo.hanafudaol.util.TouchedListener)
     */
    @Override
    public void setTouchUpListener(TouchedListener l) {
        return;
    }

    /*
     * Disabled this function.
     * @see com.veldevo.hanafudaol.ui.component.UIButton#setSize(int, int)
     */
    @Override
    public void setSize(int width, int height) {
        return;
    }

    /*
     * Set visibility on drawn component.
     * @see com.veldevo.hanafudaol.ui.component.UIImage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        this.mVisible = visible;
        this.upButton.setVisible(visible);
        this.downButton.setVisible(visible);
    }
    /*
     * Disabled this function.
     * @see com.veldevo.hanafudaol.ui.component.UIButton#setTouchAddSize(int, int)
     */
    @Override
    public void setTouchAddSize(int plusWidth, int plusHeight) {
        return;
    }


    /*
     * Set the component's center position. This is the main location
     * for the up and down button and is not custom locateable.
     */
    public void setCenterPos(int cx, int cy) {
        this.cx = cx;
        this.cy = cy;

        this.upButton.setPosition(cx, cy-(upDownDistance/2));
        this.downButton.setPosition(cx, cy+(upDownDistance/2));

    }

    /*
     * Set image anchor, used for up and down button draw.
     */
    @Override
    public void setAnchor(ImageAnchor imageAnchor) {
        this.upButton.setAnchor(imageAnchor);
        this.downButton.setAnchor(imageAnchor);
    }

    /*
     * Touch event passed to the up button first, then to the down button
     * if the up button did not handle it.
     */
    @Override
    protected boolean onTouchEvent(TouchEvent touchEvent, float delta, int touchID, int x) {

        return  this.upButton.touchEvent(touchEvent, delta, touchID, x) ||
                this.downButton.touchEvent(touchEvent, delta, touchID, x);
    }

    /*
     * Sets custom up listener to be used.
     *
     * @param l                 Touch Listener to pass
     */
    public void setUpButtonListener(TouchedListener l) {
        this.upButton.setTouchUpListener(l);
    }

    /*
     * Sets custom down listener to be used.
     *
     * @param l                 Touch Listener to pass
     */
    public void setDownButtonListener(TouchedListener l) {
        this.downButton.setTouchUpListener(l);
    }

    /*
     * Enables long press for the up and down buttons.
     * @see com.veldevo.hanafudaol.ui.component.UIButton#enableLongPress(int)
     */
    @Override
    public void enableLongPress(int frame) {
        this.upButton.enableLongPress(frame);
        this.downButton.enableLongPress(frame);        
    }

    /*
     * OnDraw used for drawing both buttons.
     * @see com.veldevo.hanafudaol.ui.component.UIImage#onDraw(com.veldevo.hanafudaol.ui.component.RenderCache)
     */
    @Override
    protected boolean onDraw(RenderCache parentCache) {
        this.upButton.draw(parentCache);
        this.downButton.draw(parentCache);

        return true;
    }


}
