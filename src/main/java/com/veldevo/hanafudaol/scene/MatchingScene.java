/*
 * Shows the online matching wait screen and polls the matching each frame until it reaches a
 * result. initialize shows the connecting view, requests STATE_OL_MATCHING and loads the
 * background and rule images. changeState only records mNextState, and checkState copies it into
 * mState at the start of the next update. A change made in keyProcess or inside one update
 * therefore takes effect on the following frame. A result leads to the online game (task 5), the
 * previous screen (task 3) or task 2. Each of these ends in STATE_NEXT, where update does no
 * further work.
 */
package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.online.Matching;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.util.TouchEvent;

public class MatchingScene extends BaseScene {
	private static final String TAG = "MatchingScene";

	//-----------------------------------
	// マッチング系ステート
	//-----------------------------------
	private static final int STATE_OL_MATCHING = 210;
	private static final int STATE_OL_MATCHING_BACK = 220;
	private static final int STATE_OL_MATCHING_TITLE_BACK = 230;
	/**
	 * This state is entered on a successful match and held until m_nConnectFinish becomes
	 * non-zero.
	 */
	private static final int STATE_NEXT_GAME = 300;

	/**
	 * update has no case for this value, so once it is reached the scene only draws.
	 */
	private static final int STATE_NEXT = 1000;	// 次のシーンに以降した

	// ルール画像
	private TextureRegion onlineRuleRegion;
	private TextureRegion bgRegion;   // 背景

	/**
	 * mState drives update and keyProcess and trails mNextState by one frame.
	 */
	private int mState;			// シーンの状態
	private int mNextState;		// 次のシーンの状態

	/**
	 * The value is copied from Matching only while it is still 0, so once it becomes non-zero it
	 * keeps that value.
	 */
	private int m_nConnectFinish;	// コネクションの状態 0:接続中 1:接続終了

	@Override
	public void initialize() {
		GameDefine.log(TAG, "initialize called");

		// マッチング中のViewを表示
		UIManager.get().showMatchingConnecting();
		// 接続中に変更する
		changeState(STATE_OL_MATCHING);

		m_nConnectFinish = 0;

		// リソースの読み込み
		ResourceManager resMgr = ResourceManager.get();
		bgRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg05");
		onlineRuleRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "online01");
	}

	// キー操作のチェック
	@Override
	public void keyProcess() {
		// 物理バックキーが押された？
		if( BsTouch.get().isKeyPressed( Keys.BACK ) ) {
			// In any state except matching, next-game and STATE_NEXT, the back key leads to
			// STATE_OL_MATCHING_BACK and therefore to nextTask(3), unless a scene change is
			// already pending.
			switch (mState) {
				case STATE_OL_MATCHING: {			// マッチング中
					// Matching is cancelled and the link dropped here, because the back state in
					// update only hides the view and changes the task.
					Matching.get().cancelMatching(); // マッチング処理終了
					COnlineGame.getInstance().OnlineDisconnect();
					changeState(STATE_OL_MATCHING_BACK);
					break;
				}
				case STATE_NEXT_GAME:			// 次のシーンへ (特に何もしない)
				case STATE_NEXT: {
					break;
				}
				default: {				// 上記以外
					// マッチング中を抜ける
					if (mNextState != STATE_NEXT) {
						changeState(STATE_OL_MATCHING_BACK);
					}
					break;
				}
			}
		}
	}

	// タッチ処理
	@Override
	public void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float deltaTime) {
	}

	// データの更新
	@Override
	public void update(float deltaTime) {
		// This applies the state requested on the previous frame or by keyProcess before the
		// switch reads it.
		checkState();

		switch(mState) {
			//-----------------------------------
			// マッチング中
			//-----------------------------------
			case STATE_OL_MATCHING: {
				// マッチング処理呼び出し
				int ret = Matching.get().matchingConnect();

				// 端末同士が接続完了したとき
				if( m_nConnectFinish == 0 ) {
					// The flag is sampled only in this state, and STATE_NEXT_GAME reads the cached
					// value without querying Matching.
					m_nConnectFinish = Matching.get().getConnectFinish();
				}

				// Any other return value keeps this state, so matchingConnect is called again next
				// frame.
				if (ret == 1) {    // 接続完了
					// 次のステートへ
					changeState(STATE_NEXT_GAME);
				} else if (ret == 2) {    // キャンセル
					// マッチング中を抜ける
					changeState(STATE_OL_MATCHING_BACK);
				} else if (ret == 3) {    // キャンセル
					// タイトルに戻る
					changeState(STATE_OL_MATCHING_TITLE_BACK);
				}
				break;
			}
			//-----------------------------------
			// マッチング中を抜ける
			//-----------------------------------
			case STATE_OL_MATCHING_BACK: {
				// マッチング中のViewを解除
				UIManager.get().hideConnecting();
				// 前の画面に戻る
				app.nextTask(3);

				// シーンチェンジの待ち
				changeState(STATE_NEXT);
				// The STATE_NEXT request above stops this case from calling nextTask(3) again on
				// the following update.
				break;
			}
			//-----------------------------------
			// タイトルに戻る
			//-----------------------------------
			case STATE_OL_MATCHING_TITLE_BACK: {
				// マッチング中のViewを解除
				UIManager.get().hideConnecting();
				// Task 2 is the same target LoadGameScene requests when its loading ends.
				app.nextTask(2);
				// シーンチェンジの待ち
				changeState(STATE_NEXT);
				break;
			}

			//-----------------------------------
			// ゲーム画面に移る（初期化を待つ）
			//-----------------------------------
			case STATE_NEXT_GAME: {
				// 端末同士の接続が完了した場合
				if (m_nConnectFinish >= 1 ) {
					// マッチング中のViewを解除
					UIManager.get().hideConnecting();

					// オンライン対戦へ遷移
					app.nextTask(5);
					// 次のシーンチェンジの待ち
					changeState(STATE_NEXT);
				}
				// Until the flag is set, this state repeats each frame and does nothing.
				break;
			}
		}
	}

	//------------------------------------------
	/// シーンステート： ステートの変更
	/// @param     ステートの番号
	/// @return    無し
	//------------------------------------------
	private void changeState(int state) {
		// This only records the request, so a later call in the same frame overwrites an earlier
		// one.
		mNextState = state;
	}

	//------------------------------------------
	/// シーンステート：ステートの変更をチェック
	/// @param     無し
	/// @return    無し
	//------------------------------------------
	private void checkState() {
		// ステートの変更があった場合
		if( mState != mNextState ) {
			// ステートを更新
			mState = mNextState;
		}
	}

	// 描画
	@Override
	public void draw(float deltaTime) {
		// 背景 (ゲームの背景使いまわし)
		SmartDrawer.drawFlippedQuarterBg(bgRegion);
		// マッチング中・タイトルに戻るViewの描画
		UIManager.get().getMatchingFadeView().draw();

		// ルール
		GameContext ctx = GameContext.get();
		// The rule image is centred on this point, with y measured from viewHeight so it keeps a
		// fixed distance from that edge.
		SmartDrawer.draw(onlineRuleRegion, ImageAnchor.CENTER, ctx.viewCenterX(), ctx.viewHeight() - 151);
	}

	// 描画
	@Override
	public void drawUI(float deltaTime) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
