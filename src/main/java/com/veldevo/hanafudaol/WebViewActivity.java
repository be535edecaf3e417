/*
 * Shows the page named by the url intent extra in a full-screen WebView with JavaScript on, and
 * reads that page's cookies each time a page finishes loading. A UID cookie value is handed to
 * BsTableGamesAuth3, and the activity closes itself once a non-empty carrier cookie value is seen;
 * pages without that value leave it open. onDestroy releases the WebView.
 */
package com.veldevo.hanafudaol;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.gdxutil.BsMain;

public class WebViewActivity extends Activity  {

	private WebView webView;

	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );

		// インテントから文字列を取得
		String strURL = getIntent().getStringExtra("url");

		// URLを表示するWebViewの作成
		webView = new WebView ( this );
		webView.getSettings().setJavaScriptEnabled ( true );

		webView.setWebViewClient ( new WebViewClient() {
			@Override
			public void onPageFinished (WebView view, String url) {
				BsMain.log("[BsSDK]:onPageFinished url = ", url);

				// cookie の取り出し
				CookieManager cookieManager = CookieManager.getInstance();
				// getCookie returns all cookies for the URL as one string of name=value pairs
				// separated by semicolons, or null when there are none.
				String cookie = cookieManager.getCookie(url);
				if (cookie == null) {
					BsMain.log("cookie is null", "********************");
				} else {
					String [] oneCookie = cookie.split(";");
					String strCarrier = new String();
					for(String pair: oneCookie){
						// Pairs after the first keep the space that follows each semicolon, so
						// trimming is needed before the names are matched.
						pair = pair.trim();
						// cookieの値はログに出さず、名前のみ出力する
						BsMain.log("[BsSDK]:pair = ", pair.split("=", 2)[0]);
						if (pair.indexOf("X-CARRIER-ID") != -1) {
							int nIndex = pair.indexOf("X-CARRIER-ID=");
							strCarrier = pair.substring("X-CARRIER-ID=".length());
							BsMain.log("[BsSDK]:X-CARRIER-ID= = ", strCarrier);
						}
						if (pair.indexOf("X-TABLEGAMES-UID") != -1) {
							int nIndex = pair.indexOf("X-TABLEGAMES-UID=");
							String strUID = pair.substring("X-TABLEGAMES-UID=".length());
							BsMain.log("[BsSDK]:strUID = ", "********");
							BsTableGamesAuth3.get().setUID(strUID);
						}
					}

					// An empty carrier value, as from a cookie with nothing after its equals sign,
					// also keeps the activity open.
					if (!strCarrier.equals("")) {
						WebViewActivity.this.finish();
					}
				}
		    }
		});

		// WebView をアプリのコンテントに設定
		setContentView ( webView );

		// URLを指定してWedViewを開く
		webView.loadUrl ( strURL );

	}

	@Override
	public void onDestroy () {
		// Destroying releases the WebView's resources before the activity goes away, and the null
		// check skips this when no view was created.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
