/*
 * Wraps a SpineObject with its own timer, position, angle, scale and colour. update advances the
 * timer against the end time of track 0 and then loops or finishes; it fires the finish listener
 * once at the first end. draw and apply write the stored state into the SpineObject on every call
 * before drawing or applying the skeleton. The copy constructor shares the same SpineObject, so
 * each drawer's settings take effect only at its own draw or apply.
 */
package com.veldevo.hanafudaol.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SpineDrawer {
    public interface OnFinishListener {
        public void onFinish();
    }

    private SpineObject spine;

    private float timer;
    private float posX;
    private float posY;
    private float angle;
    private float scaleX;
    private float scaleY;
    private Color color;
    private boolean isFinish;
    private boolean isLoop;
    /**
     * Starts false; it becomes true on the first update and false again only when a non-looping
     * run finishes.
     */
    private boolean isPlaying;
    private OnFinishListener finishListener;

    public SpineDrawer(SpineObject spineObject) {
        this.spine = spineObject;

        this.timer = 0f;
        this.posX = 0f;
        this.posY = 0f;
        this.angle = 0f;
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.color = new Color(1f, 1f, 1f, 1f);
        this.isFinish = false;
        // The loop flag comes from track 0 of the object, and setLoop can override it.
        this.isLoop = (this.spine != null ? this.spine.isLoop(0) : false);
        this.finishListener = null;
    }

    /**
     * Copies only the SpineObject reference; timer, transform, colour and listener restart at the
     * defaults.
     */
    public SpineDrawer(SpineDrawer o){
        this( o.spine );
    }


    public void update(float deltaTime) {
        do {
            if( this.isFinish || (this.spine == null)){
                break;
            }

            this.isPlaying = true;
            this.timer += deltaTime;

            // Example: end time 2.0, timer 1.9 and delta 0.3 give 2.2; a looping drawer wraps to
            // 0.2, otherwise it finishes.
            if( this.timer >= this.spine.getEndTime(0) ){

                if( this.isLoop ){
                    this.timer -= this.spine.getEndTime(0);
                }else{
                    this.isFinish = true;
                    this.isPlaying = false;
                }

                // The listener is cleared after one call, so a looping drawer notifies only at its
                // first end.
                if( this.finishListener != null ){
                    this.finishListener.onFinish();
                    this.finishListener = null;
                }
            }
        }while( false );
    }

    public void draw(PolygonSpriteBatch polyBatch) {
        do {
            // A finished drawer draws nothing until replay or setSpineObject clears the state.
            if( (this.spine == null) || this.isFinish ){
                break;
            }

            this.spine.setColor(this.color);

            // Drawer scale multiplies the object's source scale and drawer angle adds to its
            // source angle, so 1 and 0 keep the source values.
            final float scaleX = this.spine.getSrcScaleX()*this.scaleX;
            final float scaleY = this.spine.getSrcScaleY()*this.scaleY;
            this.spine.setScale(scaleX,scaleY);

            final float angle = this.spine.getSrcAngle()+this.angle;
            this.spine.setAngle( angle );
            this.spine.setTime(0, this.timer);
            this.spine.draw(polyBatch, this.posX, this.posY);
        }while( false );
    }

    /**
     * Pushes the same state as draw, but positions the skeleton and applies the animation instead
     * of rendering it.
     */
    public void apply(){
        do {
            if( (this.spine == null) || this.isFinish ){
                break;
            }

            this.spine.setColor(this.color);

            final float scaleX = this.spine.getSrcScaleX()*this.scaleX;
            final float scaleY = this.spine.getSrcScaleY()*this.scaleY;
            this.spine.setScale(scaleX,scaleY);

            final float angle = this.spine.getSrcAngle()+this.angle;
            this.spine.setAngle( angle );
            this.spine.setTime(0, this.timer);
            this.spine.setSkeletonPosition(this.posX, this.posY);
            this.spine.applySkeletonAnimation();
        }while( false );
    }

    /**
     * Does not reset isPlaying or restore a finish listener that has already fired.
     */
    public void replay() {
        this.timer = 0f;
        this.isFinish = false;
    }

    /**
     * Resets the timer and loop flag from the new object, but leaves isFinish as it was.
     */
    public void setSpineObject(SpineObject obj){
        this.spine = obj;
        this.timer = 0f;
        this.isLoop = ( this.spine != null ? this.spine.isLoop(0) : false );
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }

    public void setTimer(float time) {
        this.timer = time;
    }

    public void setAlpha(float alpha) {
        this.color.a = alpha;
    }

    public void setColor(float r, float g, float b) {
        this.color.r = r;
        this.color.g = g;
        this.color.b = b;
    }

    public void setColor(float r, float g, float b, float a) {
        this.setColor(r, g, b);
        this.color.a = a;
    }

    public void setColor(Color color){
        // Copies the components, so later changes to the passed Color do not affect this drawer.
        this.setColor(color.r,color.g,color.b,color.a);
    }

    public void setLoop(boolean flg) {
        this.isLoop = flg;
    }

    public void setFinishListener(OnFinishListener l){
        this.finishListener = l;
    }

    public SpineObject getSpineObject() {
        return this.spine;
    }

    public float getTimer() {
        return this.timer;
    }

    /**
     * Returns 0 when no SpineObject is set.
     */
    public float getEndTimer() {
        if( this.spine != null ){
            return this.spine.getEndTime(0);
        }

        return 0f;
    }

    public float getAngle() {
        return this.angle;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getAlpha() {
        return this.color.a;
    }

    public float getColorR() {
        return this.color.r;
    }

    public float getColorG() {
        return this.color.g;
    }

    public float getColorB() {
        return this.color.b;
    }

    public boolean isFinish() {
        return this.isFinish;
    }

    public boolean isPlaying(){
        return this.isPlaying;
    }

    public boolean isLoop() {
        return this.isLoop;
    }
}
