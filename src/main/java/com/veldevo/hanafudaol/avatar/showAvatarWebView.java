/*
 * Builds a full-screen dialog holding a WebView that loads a configured URL, then shows it on
 * request, through a singleton that posts its work to a handler. Callers call initialize, then
 * setURL, then createWebView; show does nothing until creation has finished and set isCreatedView.
 * Each time a page finishes loading, its cookies are checked for a name-changed marker. On
 * dismiss, a raised flag starts NameConnector's name fetch and is cleared, then the caller's
 * listener runs. Cancelling the dialog queues a fresh build so a later show has a view.
 */
package com.veldevo.hanafudaol.avatar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.prize.NameConnector;
import com.veldevo.hanafudaol.util.CommonListener;

public class showAvatarWebView {
    public static final String TAG = "showAvatarWebView";

    //シングルトンなインスタンス
    private static showAvatarWebView self = new showAvatarWebView();

    private Handler mHandler = null;
    private Context mContext = null;
    private boolean isViewShowing = false;
    private boolean isCreatedView = false;
    /**
     * isCreatingView drops duplicate build requests while one is queued, isCreatedView gates show,
     * and isViewShowing blocks both while the dialog is up.
     */
    private boolean isCreatingView = false;
    //アバター編集で名前が変更されたことを示すフラグ
    private boolean mNameChangedNotified = false;

    // シングルトンなインスタンスを取得
    public static showAvatarWebView get() {
        return self;
    }

    // 初期化
    public void initialize(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
        // Only the flags are reset; the static dialog and WebView fields are left as they are.
        isCreatedView = false;
        isViewShowing = false;
        isCreatingView = false;
    }

    // 表示先ページURLを設定
    private static String viewURL = "";
    /**
     * Static and read when the build runs on the handler, so it must be set before createWebView
     * is called.
     */
    public void setURL(String param) {
        viewURL = param;
    }

    private CommonListener dialogDismissListener = null;

    public void createWebView() {
        // A request made while the dialog is showing or a build is queued is dropped, not
        // deferred.
        if (isViewShowing == true || isCreatingView == true) {
            return;
        }
        /* ビューが作成済みかどうかを判定する変数を初期化 */
        isCreatedView = false;
        isCreatingView = true;
        mHandler.post(m_RunnableCreateAvatarView);
    }

    public void show(CommonListener listener) {
        // Returns without any signal when the view is not built yet or is already showing.
        if (isCreatedView == false) {
            return;
        }

        if (isViewShowing == true) {
            return;
        }

        // Replaced on every accepted show and called from the dismiss listener.
        dialogDismissListener = listener;
        mHandler.post(m_RunnableShowAvatarDialog);
    }

    //アバター編集時に名前を自動更新するかどうかを返す
    public boolean isNameChangedNotified() {
        return mNameChangedNotified;
    }

    //アバター編集時の名前自動更新プロセスを1度動かしたらフラグを初期化する
    public void clearNameChangeNotify() {
        mNameChangedNotified = false;
    }

    //ダイアログを保持している変数
    private static Dialog m_showAvatarDialog;

    //WebViewを保持している変数
    private static WebView m_showAvatarWebview;

    /**
     * アバター編集画面生成メソッド
     */
    private Runnable m_RunnableCreateAvatarView = new Runnable() {
        @Override
        public synchronized void run() {
            if (m_showAvatarDialog != null) {
                m_showAvatarDialog = null;
            }
            createAvatarView();
        }
    };

    /**
     * アバター編集画面表示メソッド
     */
    private Runnable m_RunnableShowAvatarDialog = new Runnable() {
        @Override
        public void run() {
            if (m_showAvatarDialog != null) {
                m_showAvatarDialog.show();
                // The dismiss listener is attached after show on each show, so a dismissal inside
                // this block happens before it is set.
                isViewShowing = true;
                if(!m_showAvatarDialog.isShowing()) {
                    m_showAvatarDialog.dismiss();
                }
                //DialogがDismissされた時のコールバック
                m_showAvatarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 名前変更があれば再取得を呼び出す。
                        if(isNameChangedNotified()) {
                            // The fetch is started once, and the flag is cleared so one name
                            // change leads to one fetch.
                            NameConnector.startGetNameProcess();
                            clearNameChangeNotify();
                        }

                        if (dialogDismissListener != null) {
                            dialogDismissListener.execute();
                        }
                    }
                });
            }
        }
    };

    /**
     * アバター編集画面生成処理
     * WebViewとダイアログを生成
     */
    private void createAvatarView() {
        // The previous WebView is destroyed before a new one is inflated, so the static field
        // holds at most one.
        if (m_showAvatarWebview != null) {
            m_showAvatarWebview.destroy();
            m_showAvatarWebview = null;
        }

        m_showAvatarDialog = new Dialog(mContext);

        GameDefine.log(TAG, "strURL = " + viewURL);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View viewLay = inflater.inflate(R.layout.avatar_webview, null);
        m_showAvatarWebview = (WebView) viewLay.findViewById(R.id.avatar_view);
        // Overview mode with a wide viewport scales the page to fit the screen width.
        m_showAvatarWebview.getSettings().setJavaScriptEnabled(true);
        m_showAvatarWebview.getSettings().setLoadWithOverviewMode(true);
        m_showAvatarWebview.getSettings().setUseWideViewPort(true);
        //ページ読み込み完了時にCookieを確認するためクライアントを設定
        m_showAvatarWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //WebView内で遷移させるのでfalse
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                GameDefine.log(TAG, "onPageFinished url = " + url);

                //Cookieを取得する。フォーマットは「cookieName = val; cookieName2 = val2;」となる。
                String strCookiePairs = CookieManager.getInstance().getCookie(url);
                // getCookie gives null when the URL has no cookies, and then the flag is left
                // unchanged.
                if(strCookiePairs != null) {
                    String[] cookies = strCookiePairs.split(";");
                    String strNameChanged = "";
                    for ( String pair : cookies ) {
                        pair = pair.trim();
                        GameDefine.log(TAG, "onPageFinished pair = " + pair);
                        // "="以降の値を取得
                        if(pair.contains("X-TB-NAME-CHANGED-ID")) {
                            // Takes the text after the length of "X-TB-NAME-CHANGED-ID=":
                            // "X-TB-NAME-CHANGED-ID=changed" gives "changed"; if several pairs
                            // match, the last one wins.
                            strNameChanged = pair.substring("X-TB-NAME-CHANGED-ID=" .length());
                            GameDefine.log(TAG, "= X-TB-NAME-CHANGED-ID="  + strNameChanged);
                        }
                    }
                    //X-TB-NAME-CHANGED-ID = changedだった場合、名前更新フラグを上げる
                    if(strNameChanged.equals("changed")) {
                        // The flag is only raised here, never lowered, so it stays set across
                        // later page loads until the dismiss handler clears it.
                        mNameChangedNotified = true;
                    }
                }
            }
        });
        // Loading starts before the dialog is configured or shown, so the page can load in the
        // background before show is called.
        m_showAvatarWebview.loadUrl(viewURL);

        try {
            // Android requires requestWindowFeature before setContentView, which is why it comes
            // first.
            m_showAvatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_showAvatarDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_showAvatarDialog.setContentView(viewLay);
            m_showAvatarDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            m_showAvatarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // isViewShowing must be cleared first, because createWebView returns early
                    // while it is true; isCreatingView is already false here, so the rebuild goes
                    // ahead.
                    isCreatedView = false;
                    isViewShowing = false;
                    createWebView();
                }
            });

            m_showAvatarDialog.setCanceledOnTouchOutside(false);

            // ビューの作成済みにする
            isCreatedView = true;
            // If any step above throws, these lines are skipped: isCreatedView stays false, so
            // show does nothing, and isCreatingView stays true, so createWebView returns early.
            isCreatingView = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
