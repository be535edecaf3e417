/*
 * Coordinates one modal dialog slot, the connecting, matching and connection-error Spine overlays,
 * and toast messages, all reached through the shared instance returned by get(). A dialog passed
 * to addDialog waits in a pending slot until update finds the current dialog closed, disposes it
 * and activates the pending one. Touches go to toasts first. While the error overlay shows, other
 * touches are swallowed; otherwise they reach the current dialog. Calls to showConnecting made
 * before loadResource has built the overlays are counted and replayed once loading finishes.
 */
package com.veldevo.hanafudaol.ui;

import com.badlogic.gdx.Input.Keys;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.FadeView;
import com.veldevo.hanafudaol.ui.component.UIDialog;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.util.TouchEvent;

public class UIManager {

	private static final String TAG = "UIManager";
	
	private static final UIManager self = new UIManager();
	public static UIManager get(){ return self; }
	
	private UIDialog mCurrentDialog; //現在表示中のダイアログ
	private UIDialog mNextDialog; //次に表示するダイアログ
	
	private SpineObject mConnectingAnimation = null;		//Connecting時の表示アニメーション
	private SpineObject mMatchingAnimation = null;			//Matching時の表示アニメーション
	private SpineObject mConnectionErrorAnimation = null;	//接続エラー時の表示アニメーション
	private FadeView mFadeView = null;	//マッチング時のフェードアニメーションクラス
	/**
	 * Number of showConnecting calls, less matching hideConnecting calls, made while the
	 * connecting animation does not exist yet; any positive value makes loadResource show the
	 * overlay once.
	 */
	private int mShowConnectingReserveQueueCount = 0;

	public UIManager(){
	}
	
	/**
	 * Only drops the references without disposing them, and also clears the pending show count, so
	 * a later loadResource has nothing queued to replay.
	 */
	public void initialize(){

		mShowConnectingReserveQueueCount = 0;
		mFadeView = null;
		mConnectingAnimation = null;
		mMatchingAnimation = null;
		mConnectionErrorAnimation = null;
		mCurrentDialog = null;
		mNextDialog = null;

	}
	
	
	public void loadResource(){
		
		GameContext gcontext = GameContext.get();
		SpineManager spineMgr = SpineManager.get();
		
		mFadeView = new FadeView();

		mConnectingAnimation = spineMgr.createSpineObject(SpineManager.SpineId.CONNECTING_ANIMATION);
		if(mConnectingAnimation != null){
			mConnectingAnimation.setAnimation(0, true);
			mConnectingAnimation.setPosition(50.0f,  gcontext.viewHeight() - 50);
			mConnectingAnimation.setVisible(false);
		}
		
		mMatchingAnimation = spineMgr.createSpineObject(SpineManager.SpineId.MATCHING_ANIMATION);
		if(mMatchingAnimation != null){
			mMatchingAnimation.setAnimation(0, true);
			mMatchingAnimation.setPosition(gcontext.viewCenterX(), gcontext.viewCenterY());
			mMatchingAnimation.setVisible(false);
		}
		
		mConnectionErrorAnimation = spineMgr.createSpineObject(SpineManager.SpineId.CONNECTION_ERROR_ANIMATION);
		if(mConnectionErrorAnimation != null){
			mConnectionErrorAnimation.setAnimation(0, true);
			mConnectionErrorAnimation.setPosition(gcontext.viewCenterX(), gcontext.viewCenterY());
			mConnectionErrorAnimation.setVisible(false);
		}
		
		// The replay waits until the animation exists, and one showConnecting is enough because
		// showing an already visible overlay does nothing.
		if(mShowConnectingReserveQueueCount > 0) {
			showConnecting();
			mShowConnectingReserveQueueCount = 0;
		}
		
	}
	
	
	/**
	 * タッチイベントを処理する
	 * @param touchEvent
	 * @param deltaTime
	 * @return　true:タッチイベントが通った場合はここで処理が終了
	 */
	public boolean touchEvent(TouchEvent touchEvent, float deltaTime){
		
		// Defaults to handled: a touch that arrives while the error overlay is visible, or while a
		// dialog is open, returns true whether or not the dialog used it; only the no-dialog case
		// returns false.
		boolean result = true;

        ToastManager.get().touchEvent(touchEvent, deltaTime);

        // 接続失敗してたらタッチ処理しない
		if(mConnectionErrorAnimation != null && mConnectionErrorAnimation.isVisible()) {
			int touchState = touchEvent.getTouchState();
			// Only touch-up (state 2) dismisses the error overlay; after that, touches reach the
			// dialog again.
			if(touchState == 2) {	// タッチアップ
				// uptouchだけ処理する.touchdownのアクションが来なくなると誤作動が怖い
				hideConnectionError();
			}
		} else {

            // 戻るキー関連の処理
            checkBackKeyProcess();

			if(mCurrentDialog != null) {
				mCurrentDialog.touchEvent(touchEvent, deltaTime, 0, 0);
			} else {
				result = false;
			}
		}

		return result;
	}
	
	
	public void update(float deltaTime){

		// Swapping dialogs before updating means a newly activated dialog gets its first update in
		// the same frame.
		checkNextDialog();
		
		if(mCurrentDialog != null) {
			mCurrentDialog.update(deltaTime);
		}
		
		// マッチング関係のアニメーション更新
		if(mFadeView != null) mFadeView.update(deltaTime);
		if(mConnectingAnimation != null) mConnectingAnimation.update(deltaTime);
		if(mConnectionErrorAnimation != null) mConnectionErrorAnimation.update(deltaTime);
		if(mMatchingAnimation != null) mMatchingAnimation.update(deltaTime);
		
		// トースト
		ToastManager.get().update(deltaTime);
	}
	
	
	public void draw(){

		// Drawing order sets the layering: the dialog is at the bottom, then the connecting, error
		// and matching overlays, with toasts on top.
		if(mCurrentDialog != null) mCurrentDialog.draw();
		
		// マッチング用のアニメーション描画
		GameContext context = GameContext.get();
		if(mConnectingAnimation != null && mConnectingAnimation.isVisible()){
			mConnectingAnimation.draw(context.getBatch());
		}
		if(mConnectionErrorAnimation != null&& mConnectionErrorAnimation.isVisible()){
			mConnectionErrorAnimation.draw(context.getBatch());
		}
		if(mMatchingAnimation != null && mMatchingAnimation.isVisible()){
			mMatchingAnimation.draw(context.getBatch());
		}
		
		// トースト
		ToastManager.get().draw();
	}
	
	public void addDialog(UIDialog dialog){
		// Only one dialog can be pending, so a second call before the next update replaces the
		// first, which is then never activated.
		mNextDialog = dialog;
	}
	
	public void closeCurrentDialog(){
		if(mCurrentDialog != null) mCurrentDialog.dismiss();
	}
	
	public UIDialog getCurrentDialog(){
		return mCurrentDialog;
	}
	
	public FadeView getMatchingFadeView() {
		return mFadeView;
	}
	

	/**
	 * 戻るキーをタップした時の処理
	 */
	private void checkBackKeyProcess() {
        BsTouch touch = BsTouch.get();
        if(touch.isKeyPressed(Keys.BACK)){
            if(mCurrentDialog != null) {
                mCurrentDialog.onBackKeyPressed();
            }
        }
    }
	
	private void checkNextDialog(){
		if(mCurrentDialog != null) {
			// 終了時
			if(!mCurrentDialog.isClosed()) return;
			
			// 終わったら削除
			mCurrentDialog.dispose();
			mCurrentDialog = null;
		}
		
		if(mNextDialog != null) {
			mCurrentDialog = mNextDialog;
			// アクティブにする
			mCurrentDialog.onActive();
			
			// 次に表示する物を削除
			mNextDialog = null;
		}
	}
	
	
	public void showConnecting(){
		// Shows and restarts the overlay only if it is hidden, so repeated calls do not restart
		// it; before loading, the call is counted instead.
		if(mConnectingAnimation != null && !mConnectingAnimation.isVisible()){
			hideConnectionError();
			mConnectingAnimation.setVisible(true);
			mConnectingAnimation.resetAnimation();
		} else if(mConnectingAnimation == null) {
			// リソース読み込み完了前はキューに入れておく
			++mShowConnectingReserveQueueCount;
		}
	}
	
	public void showMatchingConnecting() {
		// すでに表示してたら何もしない.また、フェードアニメ中も再生しない
		if(mMatchingAnimation != null && (!mMatchingAnimation.isVisible() && mFadeView.isBackgroundShowing() == false)) {
			// マッチング開始のフェードアニメーション
			mFadeView.setup(new CommonListener() {
				@Override
				public void execute() {
					// フェード終了後にアニメーション開始
					mMatchingAnimation.setVisible(true);
					mMatchingAnimation.resetAnimation();
				}
			});
		}
	}
	
	public void showConnectionError(){
		if(mConnectionErrorAnimation != null && !mConnectionErrorAnimation.isVisible()){
			// hideConnecting also hides the error overlay, so it must run before the overlay is
			// made visible here, or it would hide it again.
			hideConnecting();
			mConnectionErrorAnimation.setVisible(true);
			mConnectionErrorAnimation.resetAnimation();
		}
	}
	
	public void hideConnecting(){
		// Before loading, this cancels one queued show, so a show/hide pair leaves nothing to
		// replay; the hides below still run on whatever overlays exist.
		if(mConnectingAnimation == null && mShowConnectingReserveQueueCount > 0) {
			// リソース読み込み完了前はキューから減らしておく
			--mShowConnectingReserveQueueCount;
		}
		hideMatchingConnecting();
		hideConnectionError();
		hideDefaultConnecting();
	}
	
	private void hideDefaultConnecting() {
		if(mConnectingAnimation != null){
			mConnectingAnimation.setVisible(false);
		}
	}
	/**マッチングのアニメーションを消す*/
	public void hideMatchingConnecting() {
		// フェードアニメが有効なら、消すためのフェードアニメーション
		if(mMatchingAnimation != null && (mMatchingAnimation.isVisible() || mFadeView.isBackGroundFading())) {
			mFadeView.dismiss(new CommonListener() {
				@Override
				public void execute() {
					mMatchingAnimation.setVisible(false);
				}
			});
		}
	}
	
	private void hideConnectionError(){
		if(mConnectionErrorAnimation != null){
			mConnectionErrorAnimation.setVisible(false);
		}
	}
	/**
	 * Reports only the default connecting overlay; the matching and error overlays are not
	 * considered.
	 */
	public boolean isConnectShowing() {
		if(mConnectingAnimation == null) return false;
		return mConnectingAnimation.isVisible();
	}

}
