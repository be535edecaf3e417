package com.veldevo.hanafudaol.system.incentive;

/**
 * ダイアログ表示、非表示処理
 *
 */
public interface DialogButtonTouchListener {

    /**
     * 自作ボタンタッチ処理
     */
    void OnTouched();

    /**
     * ダイアログ非表示処理
     */
    void OnRender();
}
