/*
 * A touchable image button. onDraw draws the normal or pressed image, shrunk to BUTTON_DOWN_SCALE
 * while held, and onTouchEvent turns down, move and up events (states 0, 1, 2) into touch-down,
 * touch-up and long-press listener calls. Hit testing uses a box widened by addTouchW and
 * addTouchH or, when the button is rotated, the rotated corners worked out from the last render
 * cache. Press state, the cooldown flags and the long-press counters are shared by onTouchEvent
 * and checkLongPress. resetTouch returns them to idle on release and when the button is hidden or
 * disabled.
 */
package com.veldevo.hanafudaol.ui.component;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

/**
 * ボタンクラス
 * UIComponentを継承
 *
 */
public class UIButton extends UIComponent {

	private static final String TAG = "UIButton";
	
	public static final float BUTTON_DOWN_SCALE = 0.95f;//!< タッチ時の表示スケール
	
	/**
	 * Both long-press timings count calls to checkLongPress, which runs once per handled touch
	 * event, not per second.
	 */
	protected static final int DEFAULT_LONG_PRESS_INTERVAL = 2;
	protected int longPressValidTime = DEFAULT_LONG_PRESS_INTERVAL; // 再度押したときの動作が始まる時間(fps単位)
	protected int longPressIntervalTime = DEFAULT_LONG_PRESS_INTERVAL;// 1回判定してから次の1回までの時間(fps単位)
	/**
	 * Sum of downExecCnt over the repeat steps of the current press; the long-press listener fires
	 * once this exceeds longPressListenerTime.
	 */
	protected int longPressExecCount;
	protected int longPressWaitCounter = longPressValidTime;
	protected boolean touchUpListenerValid = true;
	/**
	 * Counts calls since the last repeat step; a step fires when it goes above
	 * longPressIntervalTime, so with the default of 2 every third call.
	 */
	protected int downTimeCounter = 0;
	/**
	 * Each repeat step queues this many touch-up executions, so repeats speed up: 1, then 2, then
	 * 3 and so on.
	 */
	protected int downAddCnt = 0; //押していて何回カウントされたか
	/**
	 * Set to 1 after each step and raised to 2 on the 5th, 8th, 11th step and so on, feeding
	 * longPressExecCount.
	 */
	protected int downExecCnt = 0;
	protected TouchedListener touchUpListener = null;
	protected boolean pressedScaleValid = true;
	private SoundManager.ButtonSoundType buttonSoundType = null;

	protected static final int DEFAULT_TOUCH_ADDW = 20;
	protected static final int DEFAULT_TOUCH_ADDH = 20;
	/**
	 * The button's four rotated corners in render-cache coordinates, rebuilt before each rotated
	 * hit test.
	 */
	private float[][] touchVertices;
	protected int addTouchW = DEFAULT_TOUCH_ADDW;
	protected int addTouchH = DEFAULT_TOUCH_ADDH;
	
	protected boolean touchDownListenerCooldownFinished = true;		//touchDownListenerを起動させられるかどうかフラグ(falseだと起動しない)
	protected boolean longPressListenerCooldownFinished = true;		//longPressedListenerを起動させられるかどうかフラグ(falseだと起動しない)

	protected TouchedListener touchDownListener;		//ボタンのタッチ押下時に実行されるリスナー

	protected boolean longPressValid = false;
	protected TouchedListener longPressedListener;		//ボタンの長押し時に実行されるリスナー
	protected boolean longPressListenerValid = false;
	protected int longPressListenerTime = 0;
	/**
	 * Touch-up executions queued by checkLongPress; onTouchEvent runs at most one per event, so a
	 * backlog drains over later events.
	 */
	protected int execListenerCnt = 0;
	protected boolean touchStart = false;	//touchStartあり true タッチされるとtrueになりボタン外だと一旦falseになるが、動かさない限りtrue
	
	protected boolean buttonDown = false;	//押し下げの状態かどうか
	protected TextureRegion buttonImg = null;			//ボタンのイメージ
	protected TextureRegion buttonDownImg = null;	//ボタン押し下げ時画像

	protected boolean touchEnable = true;
	
	//各種コンストラクタ
	public UIButton(){
		super(0, 0, 0, 0, ImageAnchor.CENTER);
		buttonImg = null;
		buttonDownImg = null;
		initialize();
	}
	
	public UIButton(TextureRegion img, int x, int y, ImageAnchor ianc){
		super(x, y, 0, 0, ianc);
		buttonImg = img;
		buttonDownImg = null;
		// Size comes from the image, so img must be non-null here; the same holds for the
		// constructor that takes a pressed image without a size.
		setSize(buttonImg.getRegionWidth(), buttonImg.getRegionHeight());
		initialize();
	}
	
	public UIButton(int id, TextureRegion img, int x, int y, ImageAnchor ianc){
		this(img, x, y, ianc);
		mId = id;
	}
	
	public UIButton(int x, int y, int w, int h, ImageAnchor ianc){
		super(x, y, w, h, ianc);
		buttonImg = null;
		buttonDownImg = null;
		initialize();
	}

	public UIButton(int id, int x, int y, int w, int h, ImageAnchor ianc){
		this(x, y, w, h, ianc);
		mId = id;
	}
	
	public UIButton(TextureRegion img, TextureRegion downImg, int x, int y, int w, int h, ImageAnchor ianc){
		super(x, y, w, h, ianc);
		buttonImg = img;
		buttonDownImg = downImg;
		initialize();
	}
	
	public UIButton(TextureRegion img, TextureRegion downImg, int x, int y, ImageAnchor ianc){
		super(x, y, 0, 0, ianc);
		buttonImg = img;
		buttonDownImg = downImg;
		setSize(buttonImg.getRegionWidth(), buttonImg.getRegionHeight());
		initialize();
	}
	
	public UIButton(int id, TextureRegion img, TextureRegion downImg, int x, int y, ImageAnchor ianc){
		this(img, downImg, x, y, ianc);
		mId = id;
	}
	
	//初期化
	private void initialize(){
		longPressValidTime = DEFAULT_LONG_PRESS_INTERVAL;
		longPressIntervalTime = DEFAULT_LONG_PRESS_INTERVAL;
		longPressWaitCounter = longPressValidTime;
		touchUpListenerValid = true;
		touchDownListenerCooldownFinished = true;
		longPressListenerCooldownFinished = true;
		longPressValid = false;
		longPressListenerValid = false;
		downTimeCounter = 0;
		downAddCnt = 0;
		downExecCnt = 0;
		longPressExecCount = 0;
		execListenerCnt = 0;
		buttonDown = false;
		touchStart = false;
		touchUpListener = null;
		touchDownListener = null;
		longPressedListener = null;
		touchEnable = true;
		pressedScaleValid = true;
		buttonSoundType = null;
		addTouchW = DEFAULT_TOUCH_ADDW;
		addTouchH = DEFAULT_TOUCH_ADDH;
		touchVertices = new float[4][2];
		initTouchVertices();
	}
	
	/**
	 * ボタン音の種類を設定
	 * 
	 * @param name
	 */
	public void setButtonSoundType(SoundManager.ButtonSoundType name) {
		buttonSoundType = name;
	}
	
	/**
	 * ボタンの画像を変える
	 * サイズが元の画像と同じ(または画像未設定)なら新しい画像のサイズに合わせる
	 */
	public void changeButtonImg(TextureRegion img){
		// Example: swapping an 80x40 image on an 80x40 button for a 120x60 one resizes the button
		// to 120x60, but a size set to 100x50 earlier is kept.
		if(buttonImg == null || (buttonImg.getRegionWidth() == mWidth && buttonImg.getRegionHeight() == mHeight)){
			setSize(img.getRegionWidth(), img.getRegionHeight());
		}
		buttonImg = img;
	}
	
	public void changeButtonImg(TextureRegion img, TextureRegion downImg){
		changeButtonImg(img);
		buttonDownImg = downImg;
	}

	/**
	 * リスナーのセット
	 * ボタンを離したときにイベント起動
	 */
	public void setTouchUpListener(TouchedListener listener){
		touchUpListener = listener;
	}
	
	/**
	 * リスナーのセット
	 * ボタンを押しこんだときにイベント起動(これだけでは長押しは反応しない)
	 */
	public void setTouchDownListener(TouchedListener listener){
		touchDownListener = listener;
	}
	
	//間隔を変えたいときに設定
	public void setLongPressIntervalTime(int delay){
		longPressIntervalTime = delay;
	}
	
	/**
	 * 長押しを有効にする
	 * タッチ離したときに実行される
	 * @param interval_time 何fps分待ってから反応させるか
	 */
	public void enableLongPress(int interval_time){
		longPressValid = true;
		longPressValidTime = interval_time;
		// The wait counter is reset too, so the new delay applies from the very next press.
		longPressWaitCounter = interval_time;
	}
	
	/**
	 * リスナーのセット
	 * ボタンを長押ししているときにイベント起動
	 */
	public void setLongPressListener(int executeTime, TouchedListener listener){
		// executeTime is compared with longPressExecCount, not with raw event counts; the listener
		// runs at most once per press, after that count passes it.
		longPressListenerValid = true;
		longPressListenerTime = executeTime;
		longPressedListener = listener;
	}
	
	/**
	 * 押したときの見た目の変更をするかしないかセット
	 */
	public void setPressedScaleValid(boolean f)
	{
		pressedScaleValid = f;
	}
	
	/**
	 * 描画
	 * ボタンはおされたときの表示が違うため、直接UIComponentのonDrawをOverrideしている
	 */ 
	@Override
	protected boolean onDraw(RenderCache pcache) {
		//描画出来ないところは返す
		if(buttonImg == null) return false;

		// 座標や大きさはUIComponentを真似して設定
		float bscale = BUTTON_DOWN_SCALE;
		if(!buttonDown) bscale = 1.0f;
		// Example: held with pressedScaleValid gives 0.95, so a 100-wide button at parent and own
		// scale 1 is drawn 95 wide about the same center.
		if(!pressedScaleValid) bscale = 1.0f;	//ボタンを押したときの見た目スケールを変化させない
		
		final float xscale = pcache.scaleX * bscale * mScaleX;
		final float yscale = pcache.scaleY * bscale * mScaleY;
		
		// Combines the anchor offset and the parent's cached origin with this component's position
		// scaled by the parent; the result goes into mCache, which checkTouchArea reads for
		// rotated buttons.
		final int XADD = mImageAnchor.getCenterX(0, mWidth) + pcache.x;
		final int YADD = mImageAnchor.getCenterY(0, mHeight) + pcache.y;
		final int X = XADD + (int)(mX * pcache.scaleX);
		final int Y = YADD + (int)(mY * pcache.scaleY);
		final int W = (int)(mWidth * xscale);
		final int H = (int)(mHeight * yscale);

		setRenderCache(X, Y, W, H, xscale, yscale, pcache.anchor, pcache.alpha * mAlpha);

        //最後に描画
		//画像（オリジナル描画）は4つの設定値を渡して描画
        if(buttonDown && buttonDownImg != null){
        	SmartDrawer.drawRotate(buttonDownImg, ImageAnchor.CENTER, mCache.x, mCache.y, mCache.w, mCache.h, mCache.scaleX, mCache.scaleY, mRotation, mCache.alpha);
        }else{
        	SmartDrawer.drawRotate(buttonImg, ImageAnchor.CENTER, mCache.x, mCache.y, mCache.w, mCache.h, mCache.scaleX, mCache.scaleY, mRotation, mCache.alpha);
        }
        
        return true;
	}
	
	/**
	 * タッチダウンを検知したら実行できるリスナーを実行
	 */
	protected void executeTouchDownListener(){
		// The cooldown flag lets the touch-down listener run once per press; resetTouch re-arms
		// it.
		if(touchDownListener != null && touchDownListenerCooldownFinished){
			touchDownListener.execute();
			touchDownListenerCooldownFinished = false;
		}
	}
	
    /**
     * タッチアップを検知したら実行できるリスナーを実行
     */
    protected void executeTouchUpListener(){
    	// Both cooldown flags must still be armed, so a press that already ran the touch-down or
    	// the long-press listener ends without the touch-up listener; the button sound plays only
    	// when the listener really runs.
    	if(touchUpListener != null && touchUpListenerValid && longPressListenerCooldownFinished && touchDownListenerCooldownFinished){
    		if(buttonSoundType != null) {
				buttonSoundType.play();
			}
    		touchUpListener.execute();
    	}
    }
    
    /**
     * 長押しを検知したら実行できるリスナーを実行
     */
    protected void executeLongPressListener(){
    	if(longPressedListener != null && longPressListenerCooldownFinished){
    		longPressedListener.execute();
    		longPressListenerCooldownFinished = false;
    	}
    }
    
	@Override
	public boolean touchEvent(TouchEvent touchEvent, float deltaTime, int px, int py){
		boolean result = false;
		// A hidden or disabled button cancels any press in progress and reports the touch as not
		// handled.
		if(mVisible && touchEnable){
			result = super.touchEvent(touchEvent, deltaTime, px, py);
		}else{
			resetTouch();
			
		}
		return result;
	}
	
	@Override
	protected boolean onTouchEvent(TouchEvent touchEvent, float deltaTime, int px, int py){
		boolean result = false;
		
		int x = (touchEvent.getTouchX() - px);
		int y = (touchEvent.getTouchY() - py);
		int touchState = touchEvent.getTouchState();

		//長押し判定など
		if(longPressValid || longPressListenerValid){
			// Runs on every event, inside the button or not, so holding still keeps the counters
			// moving; its true result survives as the return value because the branches below only
			// ever set true.
			result = checkLongPress();
			if (longPressValid) {
				// Queued repeats turn into touch-up listener calls only with enableLongPress; a
				// long-press listener alone uses the counters but queues no calls.
				if(execListenerCnt > 0){
					GameDefine.log(TAG, "touchEvent longPressValid execListenerCnt = " + execListenerCnt);
					--execListenerCnt;
					executeTouchUpListener();
				}
			}
		}
		
        // The hit box adds addTouchW and addTouchH (20 each by default) to the button size; the
        // rotated path does not use these widths.
        if(checkTouchArea(mX, mY, mWidth + addTouchW, mHeight + addTouchH, mImageAnchor, x, y)){
			switch (touchState) {
			case 0:	// タッチダウン
				executeTouchDownListener(); //リスナー実行
				buttonDown = true;
				touchStart = true;
				result = true;
				break;
			case 1:	// タッチムーブ
				// Sliding back inside during the same press presses the button again, because
				// touchStart survives leaving the area.
				if(touchStart) buttonDown = true;
				//押し下げ中は他の処理を通さない
				if(buttonDown){
					result = true;
				}
				break;
			case 2:	// タッチアップ
				//押し下げ状態ならリセット
				if(buttonDown){
					// The listener runs before resetTouch so that the cooldown flags still reflect
					// this press.
					executeTouchUpListener(); //リスナー実行
					resetTouch();

					//他の処理を通さない
					result = true;
				}else{
					resetTouch();
				}
				break;
			default:
				break;
			}
		}else{
			switch (touchState) {
			case 1:	// タッチムーブ
				// Leaving the area while held undoes the visual press but keeps touchStart; a
				// release out here only resets, so no touch-up listener fires.
				if(touchStart) buttonDown = false;
				break;
			case 2:	// タッチアップ
				resetTouch();
				break;
			default:
				break;
			}
			
		}
		
		return result;
	}
	
	protected boolean checkTouchArea(int x, int y, int w, int h, ImageAnchor ianc, int px, int py){
		boolean result = false;
		// 座標を変換して各頂点と外積を取る
		if (mRotation != 0) {
			// The corners come from the cached draw position, which includes the parent's origin,
			// so the parent's cached origin is added to the touch point before comparing.
			checkAndSetTopPos(mCache.x, mCache.y);
			
			UIComponent parent = getParent();
			if(parent != null) {
				px += parent.getRenderCache().x;
				py += parent.getRenderCache().y;
			}

			int checkVertices[][] = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 } };
			boolean bInside = true;
			for (int i = 0; i < 4; i++) {
				float p0x = touchVertices[checkVertices[i][0]][0];
				float p0y = touchVertices[checkVertices[i][0]][1];
				float p1x = touchVertices[checkVertices[i][1]][0];
				float p1y = touchVertices[checkVertices[i][1]][1];
				// Cross product of edge p0→p1 with p0→touch; a negative value puts the touch on
				// the outer side of that edge, so the touch is inside only if no edge gives a
				// negative value, and a point on an edge counts as inside.
				float gaiseki = (p1x - p0x) * (py - p0y) - (px - p0x)
						* (p1y - p0y);
				if (gaiseki < 0f) {
					bInside = false;
					break;
				}
			}
			if (bInside) {
				result = true;
			}
		} else {
			result = TouchEvent.checkTouchArea(x, y, w, h, ianc, px, py);
		}
		return result;
	}
	
	/**
	 * 長押し判定するルーチン
	 * タッチ外に行っても、タッチ自体はfalseや0にはならないので注意
	 */
	protected boolean checkLongPress(){
		// True means the long press is running, with the button held and the first wait used up;
		// false while waiting or when not held.
		boolean result = true;
		if(buttonDown){
			boolean longPressStart = false;	//長押しが開始するかどうか
			// Example with enableLongPress(10): the first 10 calls while held only count down, and
			// after that downTimeCounter decides when each repeat step fires.
			if(--longPressWaitCounter <= 0){
				longPressStart = true;
				longPressWaitCounter = 0;
			}
			
			if(longPressStart){
				if(++downTimeCounter > longPressIntervalTime){	//設定した時間カウントしたら実行できる
					downTimeCounter = 0;
					if(++downAddCnt >= 5){	//一定以上長押しするとexecute回数増える
						if(downAddCnt == 5 || ((downAddCnt - 5) % 3 == 0)){		//途中から速度変化しないように固定
							++downExecCnt;
						}
					}
					// Example: after steps 1 to 4, execListenerCnt has grown by 1+2+3+4 = 10
					// queued touch-up calls, less those already drained.
					execListenerCnt += downAddCnt;
					longPressExecCount += downExecCnt;
					downExecCnt = 1;
					if(longPressListenerValid && longPressExecCount > longPressListenerTime){
						GameDefine.log(TAG, "checkLongPress longpressListener execute. longPressExecCount=" + longPressExecCount + ", longPressListenerTime==" + longPressListenerTime + ", downAddCnt=" + downAddCnt);
						executeLongPressListener();
					}
				}
			}else{
				result = false;
			}
		}else{
			// When not held, the wait and step counters go back to their start, so the next hold
			// waits the full delay again.
			longPressWaitCounter = longPressValidTime;
			downExecCnt = 1;
			downAddCnt = 0;
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns every per-press counter and flag to idle and re-arms both listener cooldowns; it
	 * runs on release, on any touch-up outside the button, and when the button is hidden or
	 * disabled.
	 */
	protected void resetTouch(){
		buttonDown = false;
		touchStart = false;
		touchDownListenerCooldownFinished = true;
		longPressListenerCooldownFinished = true;
		execListenerCnt = 0;
		longPressExecCount = 0;
		longPressWaitCounter = longPressValidTime;
		downExecCnt = 1;
		downAddCnt = 0;
		downTimeCounter = 0;
	}
	
	public void setTouchEnable(boolean f){
		touchEnable = f;
		if(!touchEnable){
			resetTouch();
		}
	}
	
	public void setTouchUpListenerValid( boolean f ) {
		touchUpListenerValid = f;
	}
	
	@Override
	public void setVisible(boolean show){
		super.setVisible(show);
		if(!show){
			resetTouch();
		}
	}
	
	@Override
	public void setRotation(float rot){
		super.setRotation(rot);
	}
	
	public void setTouchAddSize(int addW, int addH){
		addTouchW = addW;
		addTouchH = addH;
	}

	protected void initTouchVertices(){
		for(int i = 0; i < 4; i++){
			// Placeholder corners, replaced by checkAndSetTopPos before any rotated hit test reads
			// them.
			touchVertices[i][0] = -1f;
			touchVertices[i][1] = -1f;
		}
	}
	
	protected void checkAndSetTopPos(float px, float py){
		// Corners of the scaled button around its center, in the order left-up, right-up,
		// right-bottom, left-bottom; the cross-product test in checkTouchArea relies on this
		// winding.
		float topPos[][] = {
				{-(mWidth*mScaleX / 2f), -(mHeight*mScaleY / 2f)},//Left Up
	            {(mWidth*mScaleX / 2f), -(mHeight*mScaleY / 2f)},//Right Up
	            {(mWidth*mScaleX / 2f),  (mHeight*mScaleY / 2f)},//Right Bottom
	            {-(mWidth*mScaleX / 2f),  (mHeight*mScaleY / 2f)}//Left Bottom
		};
		for (int i = 0; i < 4; i++) {
			// Each corner is rotated by -mRotation degrees with the standard 2D rotation and then
			// moved to (px, py).
			touchVertices[i][0] = topPos[i][0] * MathUtils.cosDeg(-mRotation)
					+ px - topPos[i][1] * MathUtils.sinDeg(-mRotation);
			touchVertices[i][1] = topPos[i][0] * MathUtils.sinDeg(-mRotation)
					+ py + topPos[i][1] * MathUtils.cosDeg(-mRotation);

		}
	}
	
	
	
}
