/*
 * Wraps one Spine skeleton, its animation state and a mesh renderer so game code can advance,
 * draw, rewind and hit-test a single animated object. The owner calls update (or playback for
 * reverse time) to advance the AnimationState, pose the skeleton and snapshot the first slot's
 * bone into CurrentAnimationInfo, then calls one of the draw methods. Visibility, stop, pause and
 * finished flags are shared by update and draw through checkValid. When finish checking is on,
 * draw reports completion back into those flags and may fire the finished listener. resetAnimation
 * and setAnimationEnd rearm the flags and choose forward or reverse play.
 */
package com.veldevo.hanafudaol.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.util.CommonListener;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.utils.SkeletonActor;

public class SpineObject {

	private static final String TAG = "SpineObject";

	enum PlayState {
		PLAY(0), PLAY_BACK(1);

		int state;

		private PlayState(int s) {
			state = s;
		}
	}

	private float srcScaleX = 1f;
	private float srcScaleY = 1f;
	private float srcAngle = 0f;
	private float srcColorR = 1f;
	private float srcColorG = 1f;
	private float srcColorB = 1f;
	private float srcColorA = 1f;

	private SkeletonMeshRenderer renderer;
	private TextureAtlas textureAtlas;
	private SkeletonData skeletonData;
	private Skeleton skeleton;
	private AnimationState animationState;
	private SkeletonActor meshActor;
	private CurrentAnimationInfo currentAnimationInfo;
	private float mY;
	private float mX;
	/**
	 * Visibility, stop and the finished flags are read together by checkValid; clearing mVisible
	 * or setting mStopped suppresses both update and draw.
	 */
	private boolean mVisible;
	private boolean mPaused;
	/**
	 * When true, draw stops once the current direction's finished flag is set; setting any
	 * animation with loop=true turns it off.
	 */
	private boolean mCheckFinished;
	private boolean mFinished;
	private boolean mPlaybackFinished;
	private PlayState mCurrentPlayState;
	private CommonListener mFinishedListener;
	private boolean mStopped;
	
	private TextureRegion region;

	/**
	 * Snapshot of the first slot's bone transform and slot alpha, refreshed by each non-paused
	 * update.
	 */
	public class CurrentAnimationInfo {
		public float x = 0f;
		public float y = 0f;
		public float scaleX = 1f;
		public float scaleY = 1f;
		public float rotation = 0f;
		public float alpha = 1f;
		public boolean log = true;

		CurrentAnimationInfo() {
		}
	}

	/**
	 * Both finished flags start true, so with finishedValid=true nothing updates or draws until
	 * resetAnimation or setAnimationEnd clears them.
	 */
	public SpineObject(TextureAtlas atlas, SkeletonData skeletonData,
			float timeScale, boolean finishedValid, boolean initStop) {
		renderer = new SkeletonMeshRenderer();
		textureAtlas = atlas;
		this.skeletonData = skeletonData;
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		animationState = new AnimationState(stateData);
		animationState.setTimeScale(timeScale);
		meshActor = new SkeletonActor(renderer, skeleton, animationState);
		currentAnimationInfo = new CurrentAnimationInfo();
		mY = mX = 0;
		mVisible = true;
		mPaused = false;
		mCheckFinished = finishedValid;
		mFinished = true;
		mPlaybackFinished = true;
		mCurrentPlayState = PlayState.PLAY;
		mFinishedListener = null;
		mStopped = initStop;
		
		// 初期設定情報を取得しておく
		Bone rootbone = skeleton.getRootBone();
		if ( null!=rootbone ){
			srcScaleX = rootbone.getScaleX();
			srcScaleY = rootbone.getScaleY();
			srcAngle = rootbone.getRotation();
		}
		// 色も
		Color skeletonColor = skeleton.getColor();
		srcColorR = skeletonColor.r;
		srcColorG = skeletonColor.g;
		srcColorB = skeletonColor.b;
		srcColorA = skeletonColor.a;
		// テクスチャー取得用
		Array<Slot> slots = skeleton.getSlots();
		// Stops at the first slot whose current attachment is a region or mesh with a non-null
		// region; slots with other or empty attachments are skipped, and region stays null if none
		// qualifies.
		for(Slot slot:slots){
			Attachment attachment = slot.getAttachment();
			if ( attachment instanceof RegionAttachment ){
				TextureRegion texRegion = ((RegionAttachment)attachment).getRegion();
				if ( null==texRegion ){
					continue;
				}
				region = texRegion;
			}else if ( attachment instanceof MeshAttachment ){
				TextureRegion texRegion = ((MeshAttachment)attachment).getRegion();
				if ( null==texRegion ){
					continue;
				}
				region = texRegion;
			}else{
				continue;
			}
			break;
		}
	}

	/**
	 * Shares the source's atlas, skeleton data and renderer, but builds its own Skeleton copy and
	 * AnimationState with the same time scale; fields not set here keep Java defaults (flags
	 * false, position 0, region null), and the src values keep their initializers.
	 */
	public SpineObject(SpineObject spineObject) {
		textureAtlas = spineObject.getTextureAtlas();
		skeletonData = spineObject.getSkeletonData();
		skeleton = new Skeleton(spineObject.getSkeleton());
		animationState = new AnimationState(new AnimationStateData(spineObject.getSkeletonData()));
		animationState.setTimeScale(spineObject.getAnimationState().getTimeScale());
		renderer = spineObject.getRenderer();
		meshActor = new SkeletonActor(renderer, skeleton, animationState);
		currentAnimationInfo = new CurrentAnimationInfo();
		mVisible = true;
		mCurrentPlayState = PlayState.PLAY;
	}
	
	/**
	 * Reads the local transform of the first slot's bone; y is negated, so a bone y of 30 is
	 * stored as -30.
	 */
	static void updateCurrentAnimation(Skeleton skeleton, CurrentAnimationInfo currentAnimationInfo){
		Slot slot = getSlot(skeleton);
		if(null == slot){
			GameDefine.loge("error", "SpineObject.updateCurrentAnimation slot is null.");
			return;
		}
		Bone bone = slot.getBone();
		if(null == bone){
			GameDefine.loge("error", "SpineObject.updateCurrentAnimation bone is null.");
			return;
		}
		currentAnimationInfo.x = bone.getX();
		currentAnimationInfo.y = -bone.getY();
		currentAnimationInfo.scaleX = bone.getScaleX();
		currentAnimationInfo.scaleY = bone.getScaleY();
		currentAnimationInfo.rotation = bone.getRotation();
		currentAnimationInfo.alpha = slot.getColor().a;
	}
	
	/**
	 * Returns the first slot, or null (after logging) when the skeleton has no slots.
	 */
	static Slot getSlot(Skeleton skeleton){
		Slot slot = null;
		
		Array<Slot> slots = skeleton.getSlots();
		if(null == slots){
			GameDefine.loge("error", "SpineObject.getSlot slot is null.");
		} else if(slots.size == 0){
			GameDefine.loge("error", "SpineObject.getSlot slot are empty.");
		} else{
			slot = slots.first();
		}
		
		return slot;
	}

	/**
	 * Spineオブジェクトを読み込む。
	 */
	@Deprecated
	public SpineObject(TextureAtlas atlas, String jsonPath, float timeScale) {
		// Loads skeleton data from an internal file path, resolving attachments against the given
		// atlas.
		this(atlas, new SkeletonJson(atlas).readSkeletonData(Gdx.files
				.internal(jsonPath)), timeScale);
	}

	public SpineObject(TextureAtlas atlas, SkeletonData skeletonData,
			float timeScale) {
		this(atlas, skeletonData, timeScale, false, false);
	}

	public SpineObject(SpineObject spine, int refAnimationIdx,
			int setAnimationIdx, boolean loop) {
		this(spine);
		// Copies the animation playing on the source's refAnimationIdx track onto this object's
		// setAnimationIdx track.
		setAnimation(setAnimationIdx, spine.getAnimation(refAnimationIdx), loop);
	}

	public SpineObject(TextureAtlas atlas, String jsonPath, float timeScale,
			String animationName, int setTrackIdx, boolean loop) {
		this(atlas, jsonPath, timeScale);
		getAnimationState().setAnimation(setTrackIdx, animationName, loop);
		// Forces the new track to start at time 0.
		setTime(setTrackIdx, 0f);
	}

	public SpineObject(TextureAtlas atlas, SkeletonData skeletonData,
			float timeScale, String animationName, int setTrackIdx, boolean loop) {
		this(atlas, skeletonData, timeScale);
		getAnimationState().setAnimation(setTrackIdx, animationName, loop);
		setTime(setTrackIdx, 0f);
	}

	public void draw(PolygonSpriteBatch batch) {
		if (checkValid() == false) {
			return;
		}

		drawCore(batch);
		if (mCheckFinished == true) {
			checkFinished(0);
		}
	}
	
	/**
	 * 指定のアルファ値で描画する
	 * @param batch
	 * @param alpha
	 */
	public void draw(PolygonSpriteBatch batch, float alpha) {
		if (checkValid() == false) {
			return;
		}
		// Fully transparent draws are skipped before any slot colour is touched.
		if ( alpha < SmartDrawer.MIN_ALPHA_FLOAT ){
			// 透明度0なので何もしない
			return;
		}

		Array<Slot> slots = getSkeleton().getSlots();
		int i = 0;
		int length = slots.size;
		// Each slot's alpha is scaled for this draw only and divided back afterwards; for example
		// a slot alpha of 0.8 drawn with alpha 0.5 renders at 0.4 and returns to 0.8.
		for (; i < length; i++) {
			slots.get(i).getColor().a*= alpha;
		}
		drawCore(batch);
		i = 0;
		length = slots.size;
		for (; i < length; i++) {
			slots.get(i).getColor().a/= alpha;
		}
		
		if (mCheckFinished == true) {
			checkFinished(0);
		}
	}

	/**
	 * Re-poses the skeleton at the given point without advancing animation time.
	 */
	public void draw(PolygonSpriteBatch batch, float tx, float ty) {
		if (checkValid() == false) {
			return;
		}

		setSkeletonPosition(tx, ty);
		applySkeletonAnimation();
		drawCore(batch);
		if (mCheckFinished == true) {
			checkFinished(0);
		}
	}

	private void drawCore(PolygonSpriteBatch batch) {
		if (batch == null) {
			return;
		}

		renderer.draw(batch, getSkeleton());
		// Called after every skeleton render so later drawing starts from the context's reset
		// blend state.
		GameContext.get().resetBlend();
	}

	public void update(float x, float y,
			float delta) {
		if (checkValid() == false) {
			return;
		}
		if (mPaused == true) {
			return;
		}

		// Order matters: advance time, place the skeleton, apply the pose and update world
		// transforms, and only then snapshot the bone, so the snapshot reflects this frame.
		updateAnimationState(delta);
		setSkeletonPosition(x, y);
		applySkeletonAnimation();
		updateCurrentAnimation(skeleton, currentAnimationInfo);
	}

	/**
	 * Uses the position stored by setPosition; setPosition alone does not move the skeleton until
	 * this runs.
	 */
	public void update(float delta) {
		update(mX, mY, delta);
	}

	/**
	 * Runs the animation state backwards by passing a negative delta.
	 */
	public void playback(float x, float y, float delta) {
		update(x, y, -delta);
	}

	public void setFinishedListener(CommonListener l) {
		mFinishedListener = l;
	}

	/* 表示中かつトラックが先頭と終端の間にあるかを返す */
	public boolean isRunning(int trackIndex) {
		if (isVisible() == false) {
			return false;
		}
		TrackEntry track = animationState.getCurrent(trackIndex);
		if (track == null) {
			return false;
		}
		float trackTime = track.getTrackTime();
		float currentDelta = GameContext.get().getDelta();
		// A track counts as running only after it has moved past one frame's worth of time and
		// before the animation's length; with time scale 1 and delta 0.016, a track time of 0.01
		// is not yet running.
		return trackTime > track.getTimeScale() * currentDelta
				&& trackTime < track.getAnimationEnd() - track.getAnimationStart();
	}

	/* アニメーションの有効/無効をチェックする */
	private boolean checkValid() {
		if (mVisible == false) {
			return false;
		}
		if (mStopped == true) {
			return false;
		}
		if (mCheckFinished == true) {
			// Only the flag for the current direction matters: forward play ends on mFinished,
			// reverse play on mPlaybackFinished.
			if (mCurrentPlayState == PlayState.PLAY && mFinished == true) {
				return false;
			}
			if (mCurrentPlayState == PlayState.PLAY_BACK
					&& mPlaybackFinished == true) {
				return false;
			}
		}
		return true;
	}

	// アニメーション終了チェック
	private void checkFinished(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		if (track != null) {
			// In reverse play, finishing is detected one frame early: the flag is set when the
			// next backward step would reach time 0 or below.
			if (mCurrentPlayState == PlayState.PLAY_BACK
					&& isBackNextComplete(trackIndex,
							GameContext.get().getDelta()) == true) {
				GameDefine.log(TAG, "checkFinished playBackFinished!! filename="
						+ skeletonData.getName());
				mPlaybackFinished = true;
			}

			if (track.isComplete() == true) {
				GameDefine.log(TAG, "checkFinished finished!! filename="
						+ skeletonData.getName());
				// In forward play with finish checking on, this flag makes checkValid fail, so
				// later draw and update calls return early.
				mFinished = true;

				// The listener runs only for non-looping tracks; looping tracks can still mark
				// mFinished when complete.
				if (track.getLoop() == false) {
					if (mFinishedListener != null) {
						mFinishedListener.execute();
					}
				}
			}
		}
	}

	public void updateAnimationState(float delta) {
		animationState.update(delta);
	}

	public void applySkeletonAnimation() {
		animationState.apply(getSkeleton());
		skeleton.updateWorldTransform();
	}

	/**
	 * Changes only the skeleton's overall colour alpha, not per-slot alpha.
	 */
	public void setAlpha(float alpha) {
		if (skeleton != null){
			Color color = skeleton.getColor();
			if ( null==color ){
				return;
			}
			color.a = alpha;
		}
	}
	
	public void setColor(float r, float g, float b) 
	{
		if (skeleton != null){
			// 色
			Color color = skeleton.getColor();
			if ( null==color ){
				return;
			}
			color.r = r;
			color.g = g;
			color.b = b;
		}
	}
	
	public void setColor(float r, float g, float b, float a) {
		if (skeleton != null)
			skeleton.setColor(new Color(r, g, b, a));
	}
	
	public void setColor(Color color) {
		if (skeleton != null) {
			skeleton.setColor(color);
		}
	}

	public void setScale(float scaleX, float scaleY) {
		Bone root = skeleton.getRootBone();
		if (root != null)
			root.setScale(scaleX, scaleY);
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setAngle(float angle) {
		Bone root = skeleton.getRootBone();
		if (root != null)
			root.setRotation(angle);
	}

	public void setPosition(float tx, float ty) {
		mX = tx;
		mY = ty;
	}

	public void setVisible(boolean bVisible) {
		mVisible = bVisible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public Animation getAnimation(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		return track != null ? track.getAnimation() : null;
	}

	/**
	 * Looping clears finish checking; a non-looping call leaves the existing setting as it is.
	 */
	public void setAnimation(int trackIndex, Animation animation, boolean loop) {
		if (loop) {
			mCheckFinished = false;
		}
		animationState.setAnimation(trackIndex, animation, loop);
	}

	public void setAnimation(int trackIndex, String animationName, boolean loop) {
		if (loop) {
			mCheckFinished = false;
		}
		animationState.setAnimation(trackIndex, animationName, loop);
	}

	/** idxのアニメーションクリップをトラック0に設定する。 */
	public void setAnimation(int trackIndex, boolean loop) {
		if (loop) {
			mCheckFinished = false;
		}
		animationState.setAnimation(0, skeletonData.getAnimations().get(
				trackIndex), loop);
	}

	public boolean isComplete(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		// An empty track counts as complete.
		return track == null || track.isComplete();
	}

	public boolean isBackNextComplete(int trackIndex, float nextDelta) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		// Checks whether one more reverse step would reach the start; with time scale 1 and next
		// delta 0.016, a track time of 0.02 gives 0.004 (not complete), while 0.01 gives -0.006
		// (complete). An empty track counts as complete.
		return track == null
				|| track.getTrackTime() - track.getTimeScale() * nextDelta <= 0f;
	}

	/**
	 * 現在設定されたアニメーションの全体の長さを取得する。
	 * @param trackIndex
	 * @return アニメーションの長さ(トラックが無い場合は0)
	 */
	public float getAnimeDuration(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		// Length is animation end minus animation start, not the track's end time.
		return track == null ? 0f : track.getAnimationEnd()
				- track.getAnimationStart();
	}

	public float getTime(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		return track != null ? track.getTrackTime() : 0f;
	}

	public float getEndTime(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		return track != null ? track.getTrackEnd() : 0f;
	}

	public boolean isLoop(int trackIndex) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		return track != null && track.getLoop();
	}

	/** 時間のセット " time" 秒にする。 */
	public void setTime(int trackIndex, float time) {
		TrackEntry track = animationState.getCurrent(trackIndex);
		if (track != null) {
			track.setTrackTime(time);
		}
	}

	/** スプライトアニメーション時間を 0秒(初期)にする。 */
	public void resetAnimation() {
		GameDefine.log(TAG, "resetAnimation called. filename="
				+ skeletonData.getName());

		mCurrentPlayState = PlayState.PLAY; // 通常再生状態にする
		// Clears pause, stop and forward finished flags but leaves mPlaybackFinished as it was.
		resetFinishedFlag();
		Array<TrackEntry> tracks = animationState.getTracks();
		TrackEntry current;
		for (int i = 0; i < tracks.size; i++) {
			current = tracks.get(i);
			if (current != null) {
				current.setTrackTime(0f);
			}
		}
		// The pose is applied immediately, so a draw before the next update shows frame 0.
		applySkeletonAnimation();
	}

	/** スプライトアニメーション時間を終端にする。 これは " playback() "関数で使う。 */
	public void setAnimationEnd() {
		GameDefine.log(TAG, "setAnimationEnd called. filename="
				+ skeletonData.getName());

		mCurrentPlayState = PlayState.PLAY_BACK; // 逆再生状態にする
		resetFinishedFlag();
		mPlaybackFinished = false;
		Array<TrackEntry> tracks = animationState.getTracks();
		TrackEntry current;
		for (int i = 0; i < tracks.size; i++) {
			current = tracks.get(i);
			if (current != null) {
				// Track i is moved to the full duration of the animation on track i, so reverse
				// play starts from the last frame.
				current.setTrackTime(getAnimation(i).getDuration());
			}
		}
		applySkeletonAnimation();
	}

	private void resetFinishedFlag() {
		mPaused = false;
		mFinished = false;
		mStopped = false;
	}

	/**
	 * アニメーションを停止する。
	 */
	public void stop() {
		mStopped = true;
	}

	/**
	 * アニメーションの update 自体を休止する。
	 */
	public void pauseAnimation() {
		mPaused = true;
	}

	public void continueAnimation() {
		mPaused = false;
	}

	/**
	 * Returns the bounding box attachment's local vertices, or null when the slot is missing or
	 * holds another kind of attachment.
	 */
	public float[] getBoundingBoxVertices(String slotName) {
		float[] vertices = null;
		Slot slot = skeleton.findSlot(slotName);
		if (slot != null) {
			Attachment attachment = slot.getAttachment();
			if (attachment instanceof BoundingBoxAttachment) {
				vertices = ((BoundingBoxAttachment) attachment).getVertices();
			}
		}
		return vertices;
	}

	/** 指定したポイントが多角形の境界領域にあるかどうかを返します。 */
	public static boolean isInsidePolygon(float x, float y, float[] vertices) {
		boolean inside = false;
		if (vertices == null) {
			return inside;
		}

		int N = vertices.length / 2;
		float dY = y;
		for (int i = 0, j = N - 1; i < N; j = i++) {
			if (((vertices[i * 2 + 1] <= y && y < vertices[j * 2 + 1]) || (vertices[j * 2 + 1] <= y && y < vertices[i * 2 + 1]))
					&& (x < ((vertices[j * 2] - vertices[i * 2])
							* (dY - vertices[i * 2 + 1]) / (vertices[j * 2 + 1] - vertices[i * 2 + 1])
							+ vertices[i * 2]))) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** 指定したポイント配列が多角形の境界領域にあるかどうかを返します。 */
	public static boolean isInsidePolygon(float[] points, float[] vertices) {
		for (int i = 0; i < points.length; i += 2) {
			if (isInsidePolygon(points[i], points[i + 1], vertices)) {
				return true;
			}
		}
		return false;
	}

	public SkeletonMeshRenderer getRenderer() {
		return renderer;
	}

	public TextureAtlas getTextureAtlas() {
		return textureAtlas;
	}

	public AnimationState getAnimationState() {
		return animationState;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public SkeletonActor getMeshActor() {
		return meshActor;
	}

	/**
	 * Moves the scene actor, which is separate from the skeleton position used by the draw and
	 * update paths here.
	 */
	public void setActorPosition(float x, float y) {
		meshActor.setPosition(x, y);
	}

	public void setSkeletonPosition(float x, float y) {
		skeleton.setPosition(x, y);
	}

	public SkeletonData getSkeletonData() {
		return skeletonData;
	}

	public float getSrcScaleX() {
		return srcScaleX;
	}

	public float getSrcScaleY() {
		return srcScaleY;
	}

	public float getSrcAngle() {
		return srcAngle;
	}

	public float getsrcColorR(){
		return srcColorR;
	}
	
	public float getsrcColorG(){
		return srcColorG;
	}
	
	public float getsrcColorB(){
		return srcColorB;
	}
	
	public float getsrcColorA(){
		return srcColorA;
	}
	
	public void setRegion(TextureRegion region){
		this.region = region;
	}

	public TextureRegion getRegion() {
		return this.region;
	}

	public CurrentAnimationInfo getCurrentAnimationInfo(){
		return currentAnimationInfo;
	}

	public float getCurrentX(){
		return currentAnimationInfo.x;
	}
	
	public float getCurrentY(){
		return currentAnimationInfo.y;
	}
	
	public float getCurrentScaleX(){
		return currentAnimationInfo.scaleX;
	}
	
	public float getCurrentScaleY(){
		return currentAnimationInfo.scaleY;
	}

	public float getCurrentAlpha(){
		return currentAnimationInfo.alpha;
	}
}
