/*
 * An Image that holds child actors with positions relative to itself. act, draw, hit and setDebug
 * all pass through to the children. Children are kept in a TreeMap under increasing keys. act and
 * draw shift each child by this image's position for the duration of the call, then store it back
 * as relative. In hit, children are checked before the image, in insertion order.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * 子アクターを持てるImage
 */
public class CustomImage extends Image {
	
	/** 子アクター */
	protected TreeMap <Integer, Actor> mChildren;
	
	/** 子アクター追加時に使用するキー */
	protected Integer lastKey = new Integer(0);
	
	public CustomImage(){
		init();
	}
	
	public CustomImage(int width, int height){
		// Sizes the image without a drawable, so it can serve as a bare container for children.
		init(width, height);
	}
	
	public CustomImage(Texture texture) {
		super(texture);
		init();
	}
	
	public CustomImage (NinePatch patch) {
		super(patch);
		init();
	}

	public CustomImage (TextureRegion region) {
		super(region);
		init();
	}
	
	public CustomImage (Skin skin, String drawableName) {
		super(skin, drawableName);
		init();
	}
	
	public CustomImage (Drawable drawable) {
		super(drawable);
		init();
	}
	
	public CustomImage (Drawable drawable, Scaling scaling) {
		super(drawable, scaling);
		init();
	}

	public CustomImage (Drawable drawable, Scaling scaling, int align) {
		super(drawable, scaling, align);
		init();
	}
	
	private void init(){
		// Called from every constructor, since the children map is not created where it is
		// declared.
		mChildren = new TreeMap<Integer, Actor>();
		lastKey = 0;		
	}
	
	private void init(int width, int height){
		init();
		this.setSize(width, height);
	}
	
	
	@Override
	public void act(float delta) {
		super.act(delta);
		float px = getX();
		float py = getY();

		Iterator<Actor> it = mChildren.values().iterator();
		while(it.hasNext()) {
			final Actor image = it.next();
			
			float tmpX = image.getX();
			float tmpY = image.getY();
			
			// The absolute position is set only for the act call; afterwards it is made relative
			// again, keeping any move the child's actions made.
			image.setPosition(px + tmpX, py + tmpY);
			image.act(delta);
			
			// Subtracting the parent offset instead of restoring tmpX and tmpY keeps any move made
			// during act.
			image.setPosition(image.getX() - px, image.getY() - py);
		}
	}


	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// 子を先に判定する
		Iterator<Actor> it = mChildren.values().iterator();
		while(it.hasNext()) {
			final Actor actor = it.next();
			
			if (actor.isVisible() && actor.isTouchable()) {
				// Converts into the child's frame by subtracting its relative position only; for
				// example x=50 with a child at x=30 gives 20.
				float tmpX = x - actor.getX();
				float tmpY = y - actor.getY();
				Actor hit = actor.hit(tmpX, tmpY, touchable);
				if(hit != null){
					// The first child added wins over later ones that overlap it.
					return hit;
				}
			}
		}

		// When no child is hit, the image's own bounds are tested.
		return super.hit(x, y, touchable);
	}

	@Override
	public void setDebug(boolean enabled) {
		super.setDebug(enabled);
		if (mChildren.size() > 0) {
			final Iterator<Actor> it = mChildren.values().iterator();
			while(it.hasNext()) {
				final Actor actor = it.next();
				actor.setDebug(enabled);
			}
		}
	}
	

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// Without a drawable only the children are drawn.
		if (getDrawable() != null) {
			super.draw(batch, parentAlpha);
		}


		// 子は親の位置を基準に一時的にずらして描画する
		float px = getX();
		float py = getY();

		Iterator<Actor> it = mChildren.values().iterator();
		while(it.hasNext()) {
			final Actor image = it.next();
			
			
			float tmpX = image.getX();
			float tmpY = image.getY();
			
			image.setPosition(px + tmpX, py + tmpY);
			image.draw(batch, parentAlpha);
			
			// The relative position is restored so the next draw does not add the offset twice.
			image.setPosition(tmpX, tmpY);
		}

	}
	
	/**
	 * 子アクター追加
	 */
	public void addChildren(Actor image) {
		// Keys rise by one for each child, which sets both draw and hit order.
		lastKey = lastKey+1;
		mChildren.put(lastKey, image);
	}
	
	/**
	 * 子アクター全削除
	*/
	public void clearChildren() {
		// Restarts key numbering from 0 once every child has been removed.
		lastKey = 0;
		mChildren.clear();
	}
	
}
