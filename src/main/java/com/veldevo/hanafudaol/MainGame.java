/*
 * Acts as the libGDX application entry that wires platform-specific factories into the game and
 * runs its lifecycle. create builds the AssetManager, shared GameContext and ResourceManager, then
 * makes a MainScreen the active screen. pause uploads locally held continue data before the screen
 * pauses, and dispose tears the singletons down once, guarded by a static flag that
 * disposeInstances sets and the constructor resets.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.DialogFactory;
import com.veldevo.hanafudaol.gdxutil.WebViewFactory;
import com.veldevo.hanafudaol.online.COnlineGame;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.SystemHelper;
import com.veldevo.hanafudaol.system.ranking.RankingView;
import com.veldevo.hanafudaol.virtual.NativeInfoData;
import com.veldevo.hanafudaol.virtual.NativeNumberPicker;

public class MainGame extends Game {
    private static final String TAG = "MainGame";
    private MainScreen mainScreen;
    private AssetManager assetManager = null;
    /**
     * Static so isDisposed can be queried without an instance; set by disposeInstances and reset
     * by each new MainGame.
     */
    private static boolean isInstanceDisposed = false;


    private WebViewFactory webViewFactory;
    private DialogFactory dialogFactory;
    private NativeNumberPicker numberPicker;
    private NativeInfoData appInfoData;

    public MainGame(
            WebViewFactory webViewFactory,
            DialogFactory dialogFactory,
            NativeNumberPicker numberPicker,
            NativeInfoData appInfoData
    ){
        this.webViewFactory = webViewFactory;
        this.dialogFactory = dialogFactory;
        this.numberPicker = numberPicker;
        this.appInfoData = appInfoData;

        isInstanceDisposed = false;
    }

    @Override
    public void create() {
        assetManager = new AssetManager();

        // Save path and context are initialized before the ResourceManager, which receives the new
        // AssetManager that MainScreen's constructor later fetches to register loaders.
        PlatformFactory.get().initSavePath();

        GameContext context = GameContext.get();
        context.initialize(this, numberPicker, appInfoData);

        ResourceManager resourceManager = ResourceManager.get();

        resourceManager.initialize(assetManager);

        context.setDefaultViewport();

        mainScreen = new MainScreen(
                new MainScreenListener(),
                context.getViewport(),
                webViewFactory,
                dialogFactory
        );

        // Set new screen
        context.setScreen(mainScreen);

        setScreen(mainScreen);
    }

    @Override
    public void resize(int width, int height) {
        GameDefine.log(TAG,"resize width="+width+", height="+height);
        // Game.resize forwards to the active screen, which updates the viewport cameras.
        super.resize(width, height);
    }

    @Override
    public void pause() {
        GameDefine.log(TAG,"pause");
        // Continue data is sent before super.pause, which forwards pause to the current screen and
        // its scene.
        ConnectContinueManager.get().sendLocalContinueData();
        super.pause();
    }

    @Override
    public void resume() {
        GameDefine.log(TAG,"resume");
        super.resume();
    }

    @Override
    public void dispose() {
        GameDefine.log(TAG,"dispose");
        super.dispose();
        // Skips teardown if disposeInstances was already called directly, so the singletons are
        // not disposed twice.
        if (!isInstanceDisposed) {
            disposeInstances();
        }
    }

    /**
     * Closes the online connection first, then disposes ranking, context, resources and system
     * helpers, and runs garbage collection last.
     */
    public void disposeInstances() {
        GameDefine.log(TAG,"disposeInstances called.");
        disconnectOnline();
        RankingView.get().dispose();
        GameContext.get().dispose();
        ResourceManager.get().dispose();
        SystemHelper.get().dispose();
        isInstanceDisposed = true;
        GameContext.get().executeGarbageCollection(); // 最後にガベコレする
    }

    /**
     * Synchronized on this MainGame instance, so concurrent calls to disconnect do not overlap.
     */
    private synchronized void disconnectOnline() {
        COnlineGame.getInstance().OnlineDisconnect();
    }

    static boolean isDisposed() {
        return isInstanceDisposed;
    }

}
