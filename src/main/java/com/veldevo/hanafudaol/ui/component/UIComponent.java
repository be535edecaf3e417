/*
 * A tree of UI nodes, each holding position, size, scale, alpha, rotation, anchor, visibility and
 * an ordered child list. update runs the optional alpha/scale animation, then the node's own
 * onUpdate hook, then each child. touchEvent offers a touch to the children first and to the node
 * itself only if no child takes it, while checkNotTouch visits every child and then the node. draw
 * folds the animation into scale and alpha for one frame, resolves this node's RenderCache from
 * the parent's cache in onDraw, then draws the children against that cache. Children are therefore
 * placed relative to the parent's anchored center and inherit its scale and alpha.
 */
package com.veldevo.hanafudaol.ui.component;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.ui.component.animation.AlphaScaleAnimation;
import com.veldevo.hanafudaol.ui.component.animation.AlphaScaleAnimation.AnimationType;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

public class UIComponent {
	private static final String TAG = "UIComponent";


	protected UIComponent mParent;
	/**
	 * Order here is both draw order and touch order; the first child that consumes a touch stops
	 * the others from being asked.
	 */
	protected Array<UIComponent> mChilds;

	protected int mId;
	protected int mX, mY;
	protected int mWidth, mHeight;
	/**
	 * Base position set by the constructor and setPosition; setOffsetPosition adds to it, so
	 * repeated offsets replace each other instead of piling up.
	 */
	protected int mCacheX, mCacheY;
	protected float mScaleX, mScaleY;
	protected float mAlpha;
	protected float mRotation;
	protected ImageAnchor mImageAnchor;
	protected boolean mVisible;
	/**
	 * Created lazily by the first show or dismiss call; while null, the animation factors count as
	 * 1.
	 */
	protected AlphaScaleAnimation alphaScaleAnimation;

	/**
	 * Resolved screen position, size, scale and alpha from the last draw; children read it as
	 * their parent cache. Allocated once and overwritten on every draw.
	 */
	protected RenderCache mCache;
	
	public UIComponent(int x, int y, int w, int h, float scaleX, float scaleY, ImageAnchor imageAnchor) {
		initialize(x, y, w, h, scaleX, scaleY, 1f, imageAnchor);
	}
	
	public UIComponent(int x, int y, int w, int h, ImageAnchor imageAnchor) {
		initialize(x, y, w, h, 1f, 1f, 1f, imageAnchor);
	}

	public UIComponent() {
		initialize(0, 0, 0, 0, 1f, 1f, 1f, ImageAnchor.CENTER);
	}

	
	/**
	 * Every constructor passes alpha 1, so a new node starts opaque, unrotated, visible and
	 * without a parent.
	 */
	private void initialize(int x, int y, int w, int h, float scaleX, float scaleY, float alpha, 
			ImageAnchor imageAnchor) {
		mChilds = new Array<UIComponent>();

		mCache = new RenderCache();
		
		mX = x;
		mY = y;
		mWidth = w;
		mHeight = h;
		mCacheX = x;
		mCacheY = y;
		mImageAnchor = imageAnchor;
		mScaleX = scaleX;
		mScaleY = scaleY;
		mAlpha = alpha;
		mRotation = 0f;
		mVisible = true;
		mParent = null;
		alphaScaleAnimation = null;
	}
	

	/**
	 * The animation advances before onUpdate, so the hook sees this frame's animation state;
	 * children update after their parent.
	 */
	public void update(float delta) {
		// 拡大縮小処理の更新
		if (alphaScaleAnimation != null) {
			alphaScaleAnimation.update(delta);
		}
		
		onUpdate(delta);
		
		for (int i = 0, size = mChilds.size; i< size; i++) {
			mChilds.get(i).update(delta);
		}
	}
	
	protected void onUpdate(float delta) {
	}

	
	
	

	/**
	 * Each child receives this node's incoming offset plus mX and mY. For example, a node at
	 * (10,20) called with (0,0) passes (10,20) to its children. The node's own hook gets the
	 * unshifted offsets. An invisible node returns false without asking its subtree.
	 */
	public boolean touchEvent(TouchEvent touchEvent, float delta, int parentToChildOffX, int parentToChildOffY) {
		if (mVisible) {
			boolean touched = false;

			int offX = parentToChildOffX + mX;
			int offY = parentToChildOffY + mY;
			
			int size = mChilds.size;
			for (int i = 0; i< size; i++) {
				if (mChilds.get(i).touchEvent(touchEvent, delta, offX, offY)) {
					touched = true;
					break;
				}
			}

			if (!touched) {
				touched = onTouchEvent(touchEvent, delta, parentToChildOffX, parentToChildOffY);
			}
			
			return touched;
		} else {
			return false;
		}
	}
	

	protected boolean onTouchEvent(TouchEvent touchEvent, float delta, int parentToChildOffX, int parentToChildOffY) {
		return false;
	}



	/** 子コンポーネントから順に、タッチされていないかの判定を行います。
	 */
	public void checkNotTouch(TouchEvent touchEvent, float delta, int parentToChildOffX, int parentToChildOffY) {
		// Unlike touchEvent, nothing stops the walk early: every visible descendant is visited,
		// children before their parent.
		if (mVisible) {
			int offX = parentToChildOffX + mX;
			int offY = parentToChildOffY + mY;

			int size = mChilds.size;
			for (int i = 0; i< size; i++) {
				mChilds.get(i).checkNotTouch(touchEvent, delta, offX, offY);
			}

			onNotTouchCheck(touchEvent, delta, parentToChildOffX, parentToChildOffY);
		}
	}
	
	protected void onNotTouchCheck(TouchEvent touchEvent, float delta, int parentToChildOffX, int parentToChildOffY) {
	}
	
	
	
	
	
	/**
	 * Scale and alpha are multiplied by the animation values only for this call and then restored.
	 * For example, mScaleX 1.0 with an animation scale of 0.5 reads as 0.5 inside onDraw and the
	 * children's draws, then returns to 1.0. If onDraw returns false, the children are skipped.
	 */
	public void draw(RenderCache parentCache) {
		if (mVisible) {
			float tmpScaleX = mScaleX;
			float tmpScaleY = mScaleY;
			float tmpAlpha = mAlpha;
			
			if (alphaScaleAnimation != null) {
				mScaleX *= alphaScaleAnimation.getCurrentScale();
				mScaleY *= alphaScaleAnimation.getCurrentScale();
				mAlpha *= alphaScaleAnimation.getCurrentAlpha();
			}

			if (onDraw(parentCache)) {
				drawChildren();
			}

			if (alphaScaleAnimation != null) {
				mScaleX = tmpScaleX;
				mScaleY = tmpScaleY;
				mAlpha = tmpAlpha;
			}
		}
	}

	/**
	 * The default computes the cache but draws nothing, and returns true so the children still
	 * draw.
	 */
	protected boolean onDraw(RenderCache parentCache) {
		calculateCache(parentCache);

		return true;
	}


	protected void drawChildren() {
		for (int i = 0, size = mChilds.size; i< size; i++) {
			mChilds.get(i).draw(mCache);
		}
	}

	public void draw() {
		if (mVisible) {
			// The root parent is a zero-size box at the origin with unit scale and alpha, so
			// top-level positions are not transformed.
			RenderCache cache = new RenderCache(true, 0, 0, 0, 0, 1f, 1f, ImageAnchor.CENTER, 1f);
			draw(cache);
		}
	}
	
	/**
	 * A null argument is ignored; a component that already has a parent or is already listed is
	 * added again without any check.
	 */
	public void add(UIComponent comp) {
		if (comp != null) {
			comp.setParent(this);

			mChilds.add(comp);
		}
	}
	
	

	/**
	 * An existing animation is reset and retyped before it is reused; the default frame count in
	 * the overloads below is 20.
	 */
	public void show(TouchedListener tl, int frame, AnimationType animationType) {
		if (alphaScaleAnimation == null) {
			alphaScaleAnimation = new AlphaScaleAnimation(animationType);
		} else {
			alphaScaleAnimation.initialize();
			alphaScaleAnimation.setAnimationType(animationType);
		}
		
		alphaScaleAnimation.show(tl, this, frame);
	}
	
	public void show(TouchedListener tl, int frame) {
		show(tl, frame, AnimationType.SCALE_ALPHA);
	}
	
	public void show(int frame, AnimationType animationType) {
		show(null, frame, animationType);
	}
	
	public void show(int frame) {
		show(null, frame, AnimationType.SCALE_ALPHA);
	}
	
	public void show(AnimationType animationType) {
		show(null, 20, animationType);
	}
	
	public void show() {
		show(null, 20, AnimationType.SCALE_ALPHA);
	}

	
	public void dismiss(TouchedListener tl, int frame, AnimationType animationType) {
		// Unlike show, an existing animation is not reset here; only its type is replaced before
		// dismiss.
		if (alphaScaleAnimation == null) {
			alphaScaleAnimation = new AlphaScaleAnimation(animationType);
		} else {
			alphaScaleAnimation.setAnimationType(animationType);
		}
		alphaScaleAnimation.dismiss(tl, this, frame);
	}
	
	public void dismiss(TouchedListener tl, int frame) {
		dismiss(tl, frame, AnimationType.SCALE_ALPHA);
	}
	
	public void dismiss(int frame, AnimationType animationType) {
		dismiss(null, frame, animationType);
	}
	
	public void dismiss(int frame) {
		dismiss(null, frame, AnimationType.SCALE_ALPHA);
	}
	
	public void dismiss(AnimationType animationType) {
		dismiss(null, 20, animationType);
	}
	
	public void dismiss() {
		dismiss(null, 20, AnimationType.SCALE_ALPHA);
	}
	
	/**
	 * Gives 1 when no animation exists, so callers can multiply by it unconditionally.
	 */
	public float getAnimationAlpha() {
		return (alphaScaleAnimation == null) ? 1f : alphaScaleAnimation.getCurrentAlpha();
	}
	
	public float getAnimationScale() {
		return (alphaScaleAnimation == null) ? 1f : alphaScaleAnimation.getCurrentScale();
	}
	
	public boolean isAnimating() {
		return (alphaScaleAnimation == null) ? false : alphaScaleAnimation.isAnimating();
	}
	
	public Array<UIComponent> getAll() {
		return mChilds;
	}
	
	/**
	 * Searches direct children only and returns the first matching id, or null if none matches.
	 */
	public UIComponent get(int id) {
		UIComponent comp;
		for (int i = 0, size = mChilds.size; i< size; i++) {
			comp = mChilds.get(i);
			if (comp.getId() == id) {
				return comp;
			}
		}

		return null;
	}

	/**
	 * Matching children are disposed and removed. With no match, the list is left as it is.
	 */
	public void removeComponent(int id) {
		UIComponent comp;

		// Walking backwards keeps removeIndex from shifting children not yet visited, so every
		// child with the id is removed.
		for (int i = mChilds.size - 1; i >= 0; i--) {
			comp = mChilds.get(i);

			if (comp.getId() == id) {
				comp.dispose();
				mChilds.removeIndex(i);
			}
		}
	}

	/**
	 * Each child's dispose recurses through its own subtree before the list is emptied.
	 */
	public void removeAllComponents() {
		for (int i = 0, size = mChilds.size; i< size; i++) {
			mChilds.get(i).dispose();
		}
		mChilds.clear();
	}
	
	/**
	 * Children are torn down before onDispose; overrides of onDispose need to call super to keep
	 * the parent link cleared.
	 */
	public void dispose() {
		removeAllComponents();
		onDispose();
	}
	
	protected void onDispose() {
		mParent = null;
	}
	
	public void onActive() {
	}
	
	public void onShow() {
	}

	public void onDismiss() {
	}
	

	









	protected void setParent(UIComponent parent) {
		mParent = parent;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Moves the base position too, which discards any earlier offset.
	 */
	public void setPosition(int x, int y) {
		mX = x;
		mY = y;

		mCacheX = x;
		mCacheY = y;
	}

	/**
	 * For example, setPosition(100,50) followed by setOffsetPosition(5,-3) gives (105,47); calling
	 * it again with the same values still gives (105,47).
	 */
	public void setOffsetPosition(int offX, int offY) {
		mX = mCacheX + offX;
		mY = mCacheY + offY;
	}

	public void setScaleX(float scaleX) {
		mScaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		mScaleY = scaleY;
	}

	public void setScale(float scale) {
		mScaleX = scale;
		mScaleY = scale;
	}

	public void setScale(float scaleX, float scaleY) {
		mScaleX = scaleX;
		mScaleY = scaleY;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void setRotation(float rotation) {
		mRotation = rotation;
	}

	public void setAnchor(ImageAnchor imageAnchor) {
		mImageAnchor = imageAnchor;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public UIComponent getParent() {
		return mParent;
	}

	
	public int getId() {
		return mId;
	}

	public int getX() {
		return mX;
	}

	public int getCacheX() {
		return mCacheX;
	}

	public int getY() {
		return mY;
	}

	public int getCacheY() {
		return mCacheY;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAlpha() {
		return mAlpha;
	}
	
	public float getRotation() {
		return mRotation;
	}
	
	public ImageAnchor getAnchor() {
		return mImageAnchor;
	}

	public boolean isVisible() {
		return mVisible;
	}


	
	
	
	
	protected void setRenderCache(int x, int y, int w, int h, float scaleX, float scaleY, ImageAnchor anchor, float alpha) {
		mCache.exist = true;

		mCache.x = x;
		mCache.y = y;
		mCache.w = w;
		mCache.h = h;
		mCache.scaleX = scaleX;
		mCache.scaleY = scaleY;
		mCache.anchor = anchor;
		mCache.alpha = alpha;
	}

	protected RenderCache getRenderCache() {
		return mCache;
	}

	/**
	 * Returns the cache to neutral values with exist false.
	 */
	protected void clearRenderCache() {
		mCache.exist = false;

		mCache.x = 0;
		mCache.y = 0;
		mCache.w = 0;
		mCache.h = 0;
		mCache.scaleX = 1f;
		mCache.scaleY = 1f;
		mCache.anchor = ImageAnchor.CENTER;
		mCache.alpha = 1f;
	}
	
	
	/**
	 * Position is the parent anchor's center plus this node's offset scaled by the parent scale
	 * only. Size uses the combined scale, and the stored anchor is the parent's, not this node's.
	 * For example, a parent center x of 400, parent scale 2, mX 10, mScaleX 0.5 and mWidth 50 give
	 * x 420, scale 1.0 and w 50. The int casts truncate toward zero, so -4.5 becomes -4.
	 */
	protected void calculateCache(int parentX, int parentY, int parentWidth, int parentHeight, 
			float parentScaleX, float parentScaleY, ImageAnchor parentAnchor, float parentAlpha) {
		
		float selfScaleX = mScaleX * parentScaleX;
		float selfScaleY = mScaleY * parentScaleY;
		
		int centerX = parentAnchor.getCenterX(parentX, parentWidth);
		int centerY = parentAnchor.getCenterY(parentY, parentHeight);

		setRenderCache(
				centerX + (int)(mX * parentScaleX),
				centerY + (int)(mY * parentScaleY),
				(int)(mWidth * selfScaleX), 
				(int)(mHeight * selfScaleY),
				selfScaleX, 
				selfScaleY, 
				parentAnchor, 
				mAlpha * parentAlpha
				);
	}
	
	protected void calculateCache(RenderCache parent) {
		calculateCache(parent.x, parent.y, parent.w, parent.h, parent.scaleX, parent.scaleY, parent.anchor, parent.alpha);
	}

}
