/*
 * Drives the login-time setup that follows the app's first server call, one step per frame.
 * startInitConnection posts the login payload and stores the raw and parsed reply, then
 * updateCheck walks a state machine: apply auth data, optionally run a web-auth token exchange,
 * apply item, prize, play-record, streak, continue and incentive data one section per call, then
 * wait on the login bonus view, prize display and incentive helper before reporting success. Any
 * failed section shows the connection error UI and parks the machine in the error state. Callers
 * poll isCheckFinished and isError, and call draw each frame so the login bonus view renders.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.auth.AuthState;
import com.veldevo.hanafudaol.auth.AuthWrapper;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.connection.AvatarDlManager;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.connection.ConnectGameStreak;
import com.veldevo.hanafudaol.connection.ConnectPlayResult;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.connection.UrlManager;
import com.veldevo.hanafudaol.connection.senddata.LoginConnectionSendData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.platform.PlatformFactoryInterface;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;
import com.veldevo.hanafudaol.system.loginbonus.LoginBonusView;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.virtual.NativeInfoData;

public class LoginItemCheck {
   private static final String TAG = "LoginItemCheck";

    /**
     * Phases of the login check; updateCheck acts only on the apply, token and wait phases, so
     * STATE_NONE, STATE_INIT_CONNECTION_WAIT, STATE_INIT_CONNECTION_ERROR and
     * STATE_INIT_CONNECTION_FINISH_SUCCESS make it a no-op.
     */
    private enum InitConnectionState {
        STATE_NONE,
        STATE_INIT_CONNECTION_WAIT,
        STATE_INIT_CONNECTION_ERROR,
        STATE_INIT_CONNECTION_APPLY_RESULT_AUTH,
        STATE_INIT_CONNECTION_APPLY_RESULT_OTHERS,
        STATE_INIT_CONNECTION_CREATE_WEBAUTH_TOKEN,
        STATE_INIT_CONNECTION_APPLY_WAIT_LOGIN_BONUS,
        STATE_INIT_CONNECTION_APPLY_WAIT_SHOW_PRIZE,
        STATE_INIT_CONNECTION_APPLY_WAIT_SHOW_INCENTIVE,
        STATE_INIT_CONNECTION_FINISH_SUCCESS
    }

    /**
     * Trimmed reply text is kept alongside the parsed JSON because the auth step reads the string
     * while every later section reads the JSON.
     */
    private String initConnectionResultString = null;
    private JsonValue initConnectionResultJson = null;

    /**
     * Set through setSiteJumpOnCarrierLogin and consumed once by the auth step, which clears it so
     * the token exchange is attempted at most once per reply.
     */
    private boolean m_bSiteJumpOnMemberLogin = false;


    private InitConnectionState m_connectionState = InitConnectionState.STATE_NONE;

    private ConnectGameStreak connectGameStreak = new ConnectGameStreak();
    /**
     * Index of the next section applied in STATE_INIT_CONNECTION_APPLY_RESULT_OTHERS; reset to 0
     * whenever that state is entered.
     */
    private int applyResultState;

    LoginItemCheck() {
        initConnectionResultString = null;
        initConnectionResultJson = null;
        m_bSiteJumpOnMemberLogin = false;
    }

    /**
     * Moves to the waiting state before sending, so updateCheck does nothing until one of the
     * listener callbacks below changes the state.
     */
    public void startInitConnection() {
        m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_WAIT;

        LoginConnectionSendData sendData = new LoginConnectionSendData();
        String strSendBuf = sendData.createSendData();

        PlatformFactory.get().sendConnection(
                UrlManager.Url.URL_INIT_CONNECT.getUrl(),
                strSendBuf,
                new ConnectionResponseListener() {
                    @Override
                    public void onComplete(byte[] data) {
                        try {
                            // Decodes the bytes with the platform default charset; a parse
                            // exception lands in the catch and marks the check as failed.
                            String responseString = new String(data);
                            initConnectionResultString = responseString.trim();
                            GameDefine.log(TAG,"onComplete result=" + initConnectionResultString);
                            JsonReader jsReader = new JsonReader();
                            initConnectionResultJson = jsReader.parse(initConnectionResultString);
                            // Only a reply that parsed as JSON advances to the auth phase, so
                            // later steps can rely on initConnectionResultJson being set.
                            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_APPLY_RESULT_AUTH;

                        } catch (Exception e) {
                            GameDefine.loge(TAG,"startInitConnection exception="+e.getMessage());
                            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_ERROR;
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        GameDefine.log(TAG,"onFailed responseCode=" + code + ", responseMessage=" + message);
                        UIManager.get().showConnectionError();
                        m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_ERROR;
                    }
                });

    }

    public void setSiteJumpOnCarrierLogin() {
        m_bSiteJumpOnMemberLogin = true;
    }

    /**
     * True only after the incentive wait has completed; an error never counts as finished, so
     * callers check isError separately.
     */
    public boolean isCheckFinished() {
        return m_connectionState == InitConnectionState.STATE_INIT_CONNECTION_FINISH_SUCCESS;
    }

    public boolean isError() {
        return m_connectionState == InitConnectionState.STATE_INIT_CONNECTION_ERROR;
    }

    /**
     * Registers the name, prize and item endpoints with the platform layer; the prize and item
     * steps of applyInitConnectionResultOthers use these managers, so this must run before the
     * reply is applied.
     */
    public void initialize() {
        PlatformFactory.get().initNameConnector(
                4,
                UrlManager.Url.URL_NAME_CHANGE.getUrl(),
                UrlManager.Url.URL_NAME_GET.getUrl()
        );
        PlatformFactory.get().initPrizeManager(
                4,
                UrlManager.Url.URL_PRIZE_INFO.getUrl(),
                UrlManager.Url.URL_PRIZE_SHOW.getUrl(),
                UrlManager.Url.URL_PRIZE_ADD.getUrl()
        );
        PlatformFactory.get().initItemManager(
                4,
                UrlManager.Url.URL_ITEMS_GET.getUrl(),
                UrlManager.Url.URL_ITEMS_USE.getUrl()
        );
    }

    /**
     * Applies the auth_ section of the reply and decides between the token exchange, an error, and
     * the remaining sections.
     */
    private void applyInitConnectionResultAuth() {
        // Returning without a state change makes updateCheck retry this step every frame until the
        // initial resources are loaded.
        if (!ResourceManager.get().isInitResourceLoaded()) {
            return;
        }

        PlatformFactoryInterface platformFactory = PlatformFactory.get();
        AuthState authState = AuthWrapper.get().getAuthState();

        platformFactory.applyAuthResultData(initConnectionResultString,"auth_");

        authState.applyAuthResultWithInitConnection();

        GameContext context = GameContext.get();

        // The token exchange starts only when the site-jump flag was set, authStatus is 0, a
        // carrier UID is present and the platform setup call succeeds; otherwise control falls
        // through to the status check below.
        if (m_bSiteJumpOnMemberLogin) {
            GameDefine.log(TAG, "applyInitConnectionResult getWebAuthCarrierSID=" + BsTableGamesAuth3.get().getWebAuthCarrierSID());
            m_bSiteJumpOnMemberLogin = false;

            if (context.getGameSettings().authStatus == 0 && BsTableGamesAuth3.get().hasAcquiredCarrierUID()) {
                if (platformFactory.setupWebAuthTokenCreateConnection()) {
                    m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_CREATE_WEBAUTH_TOKEN;
                    return;
                }
            }
        }

        // An authStatus of -1 after applying the reply is treated as failure; any other value goes
        // on to the remaining sections starting at index 0.
        if (context.getGameSettings().authStatus == -1) {
            onError("applyInitConnectionResult auth status error");
        } else {
            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_APPLY_RESULT_OTHERS;
            applyResultState = 0;
        }
    }

    /**
     * Applies one section per call, so eight frames cover indices 0 to 7; for example the first
     * call opens the login bonus view and sets the index to 1, the next applies item_get_ data.
     */
    private void applyInitConnectionResultOthers() {
        PlatformFactoryInterface platformFactory = PlatformFactory.get();
        BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
        GameContext context = GameContext.get();
        NativeInfoData nativeInfoData = context.getInfoData();

        switch (applyResultState) {
            case 0:
                initLoginBonusView();
                break;
            case 1:
                platformFactory.initItemConnect();
                // A false return stops the sequence: onError sets the error state and the early
                // return skips the increment, so no later section runs.
                if (!platformFactory.applyItemConnectResult(initConnectionResultJson,"item_get_")) {
                    onError("applyInitConnectionResult item apply error");
                    return;
                }
                break;
            case 2:
                if (!platformFactory.initPrizeConnect(
                        auth.getCarrierID(),
                        nativeInfoData.getIMSI(),
                        nativeInfoData.getIMEI(),
                        auth.getUID())) {
                    onError("applyInitConnectionResult init prize error");
                    return;
                }
                // The prize web view is preloaded only once; updateCreateWebAuthToken clears the
                // loaded flag so a fresh preload happens after a token exchange.
                if (!platformFactory.isPrizeWebViewLoaded()) {
                    platformFactory.preloadPrizeWebView();
                }
                if (!platformFactory.applyGetPrizeConnectResult(initConnectionResultJson,"prize_")) {
                    onError("applyInitConnectionResult prize apply error");
                    return;
                }
                break;
            case 3:
                if (!ConnectPlayResult.get().applyResultData(initConnectionResultJson,"records_")) {
                    onError("applyInitConnectionResult playResult apply error");
                    return;
                }
                break;
            case 4:
                if (!connectGameStreak.applyResultData(initConnectionResultJson,"streak_get_record_")) {
                    onError("applyInitConnectionResult gameStreak apply error");
                    return;
                }
                break;
            case 5:
                if (!ConnectContinueManager.get().applyGetContinueResultData(initConnectionResultJson,"continue_get_record_")) {
                    onError("applyInitConnectionResult continueData apply error");
                    return;
                }
                break;
            case 6:
                IncentiveHelper incentiveHelper = IncentiveHelper.get();
                incentiveHelper.init(
                        UrlManager.Url.URL_INCENTIVE_CHECK.getUrl(),
                        UrlManager.Url.URL_AVATAR_PARTS_DL.getUrl(),
                        null,
                        null
                );
                if (!incentiveHelper.applyResultData(initConnectionResultJson, "incentive_check_")) {
                    onError("applyInitConnectionResult incentive apply error");
                    return;
                }
                break;
            // Last index: nothing is applied, the machine moves on to wait for the login bonus
            // view opened at index 0, and the increment leaves the index at 8, which no case
            // handles.
            case 7:
                m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_APPLY_WAIT_LOGIN_BONUS;
                break;
        }

        applyResultState ++;
    }

    /**
     * Shared failure path for the apply steps: logs, shows the connection error UI and sets the
     * state that isError reports.
     */
    private void onError(String message) {
        GameDefine.log(TAG,"onError message=" + message);
        UIManager.get().showConnectionError();
        m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_ERROR;
    }

    /**
     * Polls the platform's web-auth process each frame; when it reports done, all remaining
     * sections are applied again from index 0.
     */
    private void updateCreateWebAuthToken() {
        if (PlatformFactory.get().updateWebAuthProcess()) {
            PlatformFactory.get().clearPrizeWebViewLoaded();
            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_APPLY_RESULT_OTHERS;
            applyResultState = 0;
        }
    }

    /**
     * Keeps the login bonus view updating while it is shown; once the user closes it, the next
     * frame moves on to the prize display.
     */
    private void waitLoginBonusCheck() {
        LoginBonusView view = LoginBonusView.get();
        if (view.isShown()) {
            view.update(0,0,0);
        } else {
            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_APPLY_WAIT_SHOW_PRIZE;
        }
    }

    /**
     * Stays in this state until the platform reports that the prize check and display are done.
     */
    private void waitShowPrize() {
        if (PlatformFactory.get().checkAndShowPrize()) {
            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_APPLY_WAIT_SHOW_INCENTIVE;
        }
    }

    /**
     * When the incentive helper reports completion, starts downloading the player's own avatar
     * (index 0) if it is not loaded yet, then marks the whole check successful.
     */
    private void waitShowIncentive(float delta) {
        if (IncentiveHelper.get().updateState(delta)) {
            Avatar avatar = GameContext.get().getVolatilePlayerData().getAvatar(0);
            if (!avatar.isLoaded()) {
                AvatarDlManager.get().startMyAvatarDownload(avatar);
            }
            m_connectionState = InitConnectionState.STATE_INIT_CONNECTION_FINISH_SUCCESS;
        }
    }

    /**
     * Called every frame; each handler either advances m_connectionState or leaves it so the same
     * step repeats next frame.
     */
    public void updateCheck(float delta) {
        switch (m_connectionState) {
            case STATE_INIT_CONNECTION_APPLY_RESULT_AUTH:
                applyInitConnectionResultAuth();
                break;
            case STATE_INIT_CONNECTION_APPLY_RESULT_OTHERS:
                applyInitConnectionResultOthers();
                break;
            case STATE_INIT_CONNECTION_CREATE_WEBAUTH_TOKEN:
                updateCreateWebAuthToken();
                break;
            case STATE_INIT_CONNECTION_APPLY_WAIT_LOGIN_BONUS:
                waitLoginBonusCheck();
                break;
            case STATE_INIT_CONNECTION_APPLY_WAIT_SHOW_PRIZE:
                waitShowPrize();
                break;
            case STATE_INIT_CONNECTION_APPLY_WAIT_SHOW_INCENTIVE:
                waitShowIncentive(delta);
                break;
        }
    }

    /**
     * Renders the login bonus view only while it is shown, which covers the time from section
     * index 0 until the user closes it.
     */
    public void draw() {
        LoginBonusView view = LoginBonusView.get();
        if (view.isShown()) {
            view.draw();
        }

    }

    /**
     * Fills the bonus view from the current and next login-bonus values held by the auth object,
     * which the auth step has already updated from the reply.
     */
    private void initLoginBonusView() {
        LoginBonusView view = LoginBonusView.get();
        BsTableGamesAuth3 auth = BsTableGamesAuth3.get();

        view.initialize();

        view.setBonusInfo(
                auth.getNextLoginBonusDate(),
                auth.getLoginBonusPoint(),
                auth.getLoginBonusDays(),
                auth.getNextLoginBonusPoint(),
                auth.getNextLoginBonusDays()
        );

        view.open();
    }

}
