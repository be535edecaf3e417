/*
 * Opens a URL by starting WebViewActivity from the stored libGDX Android application, with the URL
 * passed in the "url" intent extra.
 */
package com.veldevo.hanafudaol;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.hanafudaol.gdxutil.WebViewFactory;

public class AndroidWebViewFactory implements WebViewFactory {

    private AndroidApplication application;

    public AndroidWebViewFactory(AndroidApplication application){
        this.application = application;
    }

    @Override
    public void openWebView(String url) {
        // WebView生成のActivity呼び出し
        Intent intent = new Intent(application, WebViewActivity.class);
        // WebViewActivity must read this same "url" key.
        intent.putExtra("url", url);
        application.startActivity(intent);
    }

}
