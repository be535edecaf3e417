/*
 * Login runs in two phases on one eagerly created singleton. Each authStateCheck(delta) call first
 * drives AuthState until it reports done, then drives LoginItemCheck's initial connection. Last,
 * it sets up the shop, footer, avatar and ranking views. Progress lives in the static
 * m_authConnectionState, which restartAuth() resets to AUTH_RUNNING after disposing per-user data.
 * initialize() must run before the other methods, because it creates the AuthState and registers
 * the member-select listener with the platform.
 */
package com.veldevo.hanafudaol.auth;

import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.LoginItemCheck;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.connection.UrlManager;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.footer.FooterView;
import com.veldevo.hanafudaol.system.ranking.RankingView;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.virtual.NativeInfoData;

/**
 * 認証まわりをラップしているクラス
 */
public class AuthWrapper {
    private static final String TAG = "AuthWrapper";

    private OnAuthSelectDialogListener onAuthSelectDialogListener;
    private AuthState authState;
    /**
     * The error phases AUTH_ERROR and AUTH_LOGIN_ITEM_CHECK_ERROR are never left by
     * authStateCheck; only restartAuth() moves out of them.
     */
    private static AuthConnection m_authConnectionState;

    private static AuthWrapper self = new AuthWrapper();

    private AuthWrapper() {

    }

    public static AuthWrapper get() {
        return self;
    }

    public void initialize() {
        GameDefine.log(TAG, "initialize called");
        // A new AuthState is created on every call, so calling this again discards any progress.
        onAuthSelectDialogListener = createAuthSelectListener();
        PlatformFactory.get().setAuthSelectDialogListener(onAuthSelectDialogListener);

        m_authConnectionState = AuthConnection.AUTH_RUNNING;
        authState = new AuthState();
        authState.init();

        final GameContext context = GameContext.get();
        LoginItemCheck loginItemCheck = context.getLoginItemCheck();
        loginItemCheck.initialize();

        //清算用通信周り初期化
        BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
        // The prize connection is set up only when a UID is stored and the carrier is non-zero.
        if (auth.isExistUID() && auth.getCarrierID() != 0) {
            final NativeInfoData nativeInfoData = GameContext.get().getInfoData();
            PlatformFactory.get().initPrizeConnect(auth.getCarrierID(), nativeInfoData.getIMSI(),
                    nativeInfoData.getIMEI(), auth.getUID());
            PlatformFactory.get().preloadPrizeWebView();
        }
    }

    public void useInitConnection() {
        // Needs initialize() first. Afterwards AuthState pauses at AUTH_CONNECT_INIT, and the
        // login item check's initial connection replaces the auth request.
        authState.setExternalAuthValid();
    }

    private OnAuthSelectDialogListener createAuthSelectListener() {
        return new OnAuthSelectDialogListener() {
            @Override
            public void onCARRIER_REG() {
                GameDefine.log("info", "authSelectDialogListener.onCARRIER_REG called.");
                PlatformFactory.get().doCarrierMember();
                //ログインアイテム判定を終了してからサイトジャンプさせる
                LoginItemCheck loginItemCheck = GameContext.get().getLoginItemCheck();
                loginItemCheck.setSiteJumpOnCarrierLogin();
            }

            @Override
            public void onGOOGLEPLAY_REG() {
                // Only logs.
                GameDefine.log("info", "authSelectDialogListener.onGOOGLEPLAY_REG called.");
            }

            @Override
            public void onMEMBER() {
                GameDefine.log("info", "authSelectDialogListener.onMEMBER called.");
                // Runs the whole auth sequence again from AUTH_CHECK.
                restartAuth();
            }

            @Override
            public void onFREEPLAY() {
                GameDefine.log("info", "authSelectDialogListener.onFREEPLAY called.");
                setFreePlayStatus();
            }

            @Override
            public void onCANCEL() {

            }

            @Override
            public void onSMARTPASS_REG() {

            }

        };
    }

    /**
     * For example, 200 and 300 give true. 100 (maintenance) is below 200 and gives false, and 1000
     * (BACK) hits the default branch and gives false.
     */
    private boolean checkAuthCore(int authRetState) {
        boolean result;
        if (authRetState < AuthState.AUTH_FINISHED) {
            result = false;
        } else {
            switch (authRetState) {
                case AuthState.AUTH_FINISHED: //正常終了
                case AuthState.AUTH_NEXT: //初期通信終了
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    public void authStateCheck(float delta) {
        switch (m_authConnectionState) {
            case AUTH_RUNNING:
                int state = authState.auth();
                // The external-auth path goes straight to the login item check and skips the
                // authStatus test below.
                if (state == AuthState.AUTH_CONNECT_INIT && authState.isExternalAuthWaiting()) {
                    m_authConnectionState = AuthConnection.AUTH_LOGIN_ITEM_CHECK_INIT;
                    break;
                }

                if (AuthWrapper.get().checkAuthCore(state)) {
                    GameContext context = GameContext.get();
                    // AuthState stores -1 on maintenance or connection failure, and an error
                    // status from the server can also leave -1. In those cases auth ends through a
                    // dialog, so the connection error is shown instead of continuing.
                    if (context.getGameSettings().authStatus == -1) {
                        UIManager.get().showConnectionError();
                        m_authConnectionState = AuthConnection.AUTH_ERROR;
                    } else {
                        m_authConnectionState = AuthConnection.AUTH_LOGIN_ITEM_CHECK_INIT;
                    }
                }
                break;
            case AUTH_LOGIN_ITEM_CHECK_INIT:
                authStateLoginCheckInit();
                break;
            case AUTH_LOGIN_ITEM_CHECK_RUNNING:
                authStateLoginCheck(delta);
                break;
            case AUTH_LOGIN_ITEM_CHECK_FINISH_LOAD_RESOURCE:
                authLoadResourceOnFinished();
                break;
            case AUTH_LOGIN_ITEM_CHECK_ERROR:
                break;
            default:
                break;
        }
    }

    public boolean checkAndTryGoToGame() {
        boolean result = false;
        final GameContext context = GameContext.get();
        LoginItemCheck loginItemCheck = context.getLoginItemCheck();
        // An error resets everything through restartAuth(). Otherwise the result is true only when
        // the item check has finished and the resource step has also run.
        if (loginItemCheck.isError()) {
            UIManager.get().showConnecting();
            restartAuth();
        } else if (loginItemCheck.isCheckFinished()) {
            result = isFinished();
        }
        return result;
    }

    private void authStateLoginCheckInit() {
        final GameContext context = GameContext.get();
        UIManager.get().showConnecting();
        // The phase moves before startInitConnection, so the connection starts only once.
        m_authConnectionState = AuthConnection.AUTH_LOGIN_ITEM_CHECK_RUNNING;
        LoginItemCheck loginItemCheck = context.getLoginItemCheck();
        loginItemCheck.startInitConnection();
    }

    private void authStateLoginCheck(float delta) {
        final GameContext context = GameContext.get();
        LoginItemCheck loginItemCheck = context.getLoginItemCheck();
        loginItemCheck.updateCheck(delta);
        // Finished is checked before error, so it wins when both report true.
        if (loginItemCheck.isCheckFinished()) {
            m_authConnectionState = AuthConnection.AUTH_LOGIN_ITEM_CHECK_FINISH_LOAD_RESOURCE;
        } else if (loginItemCheck.isError()) {
            m_authConnectionState = AuthConnection.AUTH_LOGIN_ITEM_CHECK_ERROR;
        }
    }

    private void authLoadResourceOnFinished() {
        UIManager.get().hideConnecting();
        PlatformFactory.get().initShopView(4, UrlManager.Url.URL_SHOP_GET.getUrl(), UrlManager.Url.URL_ITEMS_PURCHASE.getUrl());
        // The footer shows a member only when the user is not a free member and the carrier is
        // non-zero.
        FooterView.get().setMember(!BsTableGamesAuth3.get().isFreeMember() && BsTableGamesAuth3.get().getCarrierID() != 0);
        FooterView.get().enableFooterButton();
        PlatformFactory.get().createAvatarWebView();
        RankingView rankingView = RankingView.get();
        rankingView.initialize(4);
        m_authConnectionState = AuthConnection.AUTH_FINISHED;
    }

    public AuthState getAuthState() {
        return authState;
    }

    public void restartAuth() {
        GameDefine.log(TAG, "restartAuth");

        m_authConnectionState = AuthConnection.AUTH_RUNNING;
        authState.restartAuth();
        resetUserVariables();
        // The footer stays disabled until authLoadResourceOnFinished enables it again.
        FooterView.get().disableFooterButton();
    }

    private void resetUserVariables() {
        final GameContext context = GameContext.get();
        // Only avatar slot 0 is disposed; it may be null when no avatar is loaded.
        Avatar avatar = context.getVolatilePlayerData().getAvatar(0);
        if (avatar != null) {
            avatar.dispose();
        }
        RankingView rankingView = RankingView.get();
        rankingView.dispose();
        PlatformFactory.get().clearPrizeWebViewLoaded();
    }

    public void showMemberRegistDialog() {
        // A fresh listener is built on each call. Only billing success restarts auth; failure and
        // cancel do nothing.
        PlatformFactory.get().showMemberDialog(createAuthSelectListener(), new OnGoogleBillingCompletedListener() {
            @Override
            public void onSucceeded() {
                restartAuth();
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onCanceled() {

            }
        });
    }

    private void setFreePlayStatus() {
        GameDefine.log(TAG, "setFreePlayStatus called");
        //uid未登録の場合のみフリープレイ用のキャリアを設定し、登録済みの場合は何もしない
        if(!BsTableGamesAuth3.get().isExistUID()) {
            GameDefine.log(TAG, "restartAuth setFreePlayStatus uid none ");
            // After switching to carrier 23, auth is restarted so AuthState runs again with that
            // carrier.
            BsHttp.get().setCarrierId(23);
            BsTableGamesAuth3.get().setUseCarrier(23, "", true);
            restartAuth();
        } else {
            GameDefine.log(TAG, "restartAuth setFreePlayStatus uid exists do nothing.");
        }
    }

    public boolean isFinished() {
        // True only once authLoadResourceOnFinished has run since the last restart.
        return m_authConnectionState == AuthConnection.AUTH_FINISHED;
    }

    /**
     * Phases polled by authStateCheck. The normal order is RUNNING, LOGIN_ITEM_CHECK_INIT,
     * LOGIN_ITEM_CHECK_RUNNING, LOGIN_ITEM_CHECK_FINISH_LOAD_RESOURCE and then FINISHED.
     */
    enum AuthConnection {
        AUTH_RUNNING,
        AUTH_ERROR,
        AUTH_LOGIN_ITEM_CHECK_INIT,
        AUTH_LOGIN_ITEM_CHECK_RUNNING,
        AUTH_LOGIN_ITEM_CHECK_ERROR,
        AUTH_LOGIN_ITEM_CHECK_FINISH_LOAD_RESOURCE,
        AUTH_FINISHED,
    }

}
