package com.veldevo.hanafudaol.scene;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.util.TouchEvent;

/**
 * シーン制御のベースとなるクラス
 *
 */
public abstract class BaseScene {
	// 最上位Appクラスクラス
    protected MainScreen app = GameContext.get().getScreen();

	// 初期化
	public abstract void initialize();

	// Pause時
	public abstract void pause();

	// Resume時
	public abstract void resume();

	// Dispose
	public abstract void dispose();

	// キー操作のチェック
	public abstract void keyProcess();

	// タッチ処理
	public abstract void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float deltaTime);
	
	// データの更新
	public abstract void update(float deltaTime);

	// 描画
	public abstract void draw(float deltaTime);

	// 描画
	public abstract void drawUI(float deltaTime);
}
