/*
 * Callback that FooterView invokes when a pressed footer button is released.
 */
package com.veldevo.hanafudaol.system.footer;

/**
 * フッターアイコンボタンに登録するリスナーのインターフェイス
 *
 */
public interface OnFooterClickListener {
    public void onClick();
}
