package com.veldevo.hanafudaol.gdxutil;

/**
 * プラットフォーム用のWebView表示を行うためのファクトリークラス
 */
public interface WebViewFactory {

	/**
	 * WebViewを表示する
	 * 
	 * @param url 表示するページのURL
	 */
	public void openWebView(String url);
}
