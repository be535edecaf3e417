/*
 * Drives startup loading as a state machine that moves at most one step per update call.
 * initialize sets up the auth wrapper and resets the state to 0, and every update first runs the
 * auth state check. State 1 polls the asset manager until the menu atlas is done, then takes atlas
 * regions and queues UI, startup sound and font loads. State 2 polls again until those finish,
 * then starts the how-to-play and toast views and reports the initial load done. State 3 queues
 * the game atlas and later sounds, and any later state requests task 2 from the app.
 */
package com.veldevo.hanafudaol.scene;

import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.auth.AuthWrapper;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.ui.ToastManager;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.util.TouchEvent;

/********************************************************************************
 * @brief リソースの読み込み＆認証サーバーへ接続処理
 *******************************************************************************/
public class LoadGameScene extends BaseScene {
	private static final String TAG = "LoadGameScene";

	// 現在のステート
	int m_nState;

	public LoadGameScene() {
	}

	//////////////////////////////////////////////////
	// BaseSceneオーバーライド
	//////////////////////////////////////////////////

	// 初期化
	public void initialize() {
		AuthWrapper m_Auth = AuthWrapper.get();

		m_Auth.initialize();

		// 初期接続を使用
		m_Auth.useInitConnection();

		// update depends on this reset; state 0 only moves to 1, so asset polling starts on the
		// second update.
		m_nState = 0;	// ステートの初期化
	}

	// pause
	public void pause() {
		GameDefine.log(TAG, "LoadGameScene:pause()");
	}

	// resume
	public void resume() {
		GameDefine.log(TAG, "LoadGameScene:resume()");
	}
	
	// dispose
	public void dispose() {
		GameDefine.log(TAG, "LoadGameScene:dispose()");
	}

	// キー操作のチェック
	public void keyProcess() {
	}

	// タッチ処理
	public void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float deltaTime) {
	}

	// データの更新
	public void update(float deltaTime) {
		ResourceManager resMgr = ResourceManager.get();

		// 認証状態のチェック
		AuthWrapper.get().authStateCheck(deltaTime);

		switch( m_nState ) {
			case 0: {
				//---------------------------
				// 次のステートへ
				//---------------------------
				m_nState = 1;
				break;
			}
			case 1: {
				//---------------------------
				// アトラスの読込待ち
				//---------------------------
				if( resMgr.getAssetManager().update() ) {
					//
					// アトラス読み込み終わり
					//
					resMgr.onLoadMenuAtlasFinished();

					// This runs only once update() has returned true, so the menu atlas queued
					// before this scene has finished loading.
					loadAtlasRegions();

					UIManager.get().loadResource();	// UIリソース読込

					// 最初に必要なSound読み込み
					SoundManager.loadAppStartSound();

					// フォントも先に読み込み
					FontUtil.loadResource();

					// State 2 polls the same asset manager, so it waits for the UI, sound and font
					// loads queued just above.
					m_nState = 2;
				}
				break;
			}
			case 2: {
				//-----------------
				// リソースの読込待ち
				//-----------------
				if( resMgr.getAssetManager().update() ) {
					GameDefine.log(TAG, "update loadResource finished.");
					// フォントの読込終了処理
					FontUtil.finalize(resMgr.getAssetManager());

					// UI関連のスタートアップ
					HowToPlayView.get().initialize();	// 遊び方シーン初期化

					ToastManager.get().initialize();

					// ★ロード完了
					resMgr.onLoadInitResourceFinished();		// リソースの読込完了を通知する
					m_nState = 3;
				}
				break;
			}
			case 3: {
				//-------------------
				// 次のアトラス読み込み指示
				//-------------------
				m_nState = 4;
				// The state is already 4, so the next update goes to default and requests task 2
				// without polling the asset manager for these loads.
				resMgr.loadGameAtlas();

				// 後のSound読み込み
				SoundManager.loadLatterSound();
				break;
			}

			//---------------------------
			// 次のシーンへ
			//---------------------------
			default: {
				// This runs on every update while the state is 4 or higher.
				app.nextTask(2);
				break;
			}
		}
	}

	// Atlasからリージョン取得
	private void loadAtlasRegions() {
		ResourceManager resMgr = ResourceManager.get();

		// This is called only from state 1, after the queue reports done.
		resMgr.loadAtlasRegion(ResourceManager.LoadAtlas.INMENU);
		resMgr.loadAtlasRegion(ResourceManager.LoadAtlas.INGAME);
		resMgr.loadAtlasRegion(ResourceManager.LoadAtlas.FUDA);
	}
	
	// 描画
	public void draw(float deltaTime) {
		// 画面クリア(黒)
		SmartDrawer.drawFillScreen(0, 0, 0, 1.0f);
	}

	// 描画
	public void drawUI(float deltaTime) {
	}
}
