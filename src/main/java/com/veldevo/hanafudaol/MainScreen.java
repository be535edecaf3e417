/*
 * Runs the per-frame loop and scene switching for the whole game. The constructor registers font
 * and Spine skeleton loaders, blocks until queued assets load, and initializes sound, the menu
 * atlas and UI. Each frame advances incremental asset loading, swaps scenes when nextTask
 * requested a different task, routes input to the top UI or the current scene, updates connections
 * and helpers, then draws the scene, its UI layer and the UIManager overlay. Task constants select
 * which BaseScene is created.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsCanvas;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.gdxutil.DialogFactory;
import com.veldevo.hanafudaol.gdxutil.WebViewFactory;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.scene.BaseScene;
import com.veldevo.hanafudaol.scene.LoadGameScene;
import com.veldevo.hanafudaol.scene.MatchingScene;
import com.veldevo.hanafudaol.scene.MenuScene;
import com.veldevo.hanafudaol.scene.TitleScene;
import com.veldevo.hanafudaol.scene.game.OnlineGameScene;
import com.veldevo.hanafudaol.scene.game.PracticeCpuGameScene;
import com.veldevo.hanafudaol.scene.game.StreakCpuGameScene;
import com.veldevo.hanafudaol.spine.SkeletonDataLoader;
import com.veldevo.hanafudaol.system.SystemHelper;
import com.veldevo.hanafudaol.ui.BlinkManager;
import com.veldevo.hanafudaol.ui.UIManager;
import com.esotericsoftware.spine.SkeletonData;

public class MainScreen extends BsCanvas {
   private static final String TAG = "MainScreen";

    /**
     * Task identifiers used by nextTask and isCurrentTask; each value other than TASK_INIT maps to
     * one scene class in checkScene.
     */
    public static final int TASK_INIT          = 0;
    public static final int TASK_LOADING       = 1;
    public static final int TASK_TITLE         = 2;
    public static final int TASK_MENU          = 3;
    public static final int TASK_GAME_MATCHING = 4;
    public static final int TASK_GAME_ONLINE = 5;
    public static final int TASK_GAME_CPU_PRACTICE = 6;
    public static final int TASK_GAME_CPU_STREAK = 7;

	MainScreenListener app;
	Viewport viewport;
	BaseScene scene;
	private int m_nTask;
	private int m_nNextTask;

	public MainScreen(
            MainScreenListener app,
            Viewport viewport,
            WebViewFactory webViewFactory,
            DialogFactory dialogFactory
    ) {
        super(app, viewport, webViewFactory, dialogFactory);

        GameContext context = GameContext.get();

		this.app = app;
		this.viewport = viewport;
		app.onCreate(this);

		setClearColor(255,255,255);

		BsTouch.setGestureListener(app);
		BsTouch.get().setViewport(context.getUIViewport());

		// The task and next task differ at start, so the first checkScene creates the
		// LoadGameScene before any input or update touches the scene.
		m_nTask = TASK_INIT;
		m_nNextTask =  TASK_LOADING;

		FileHandleResolver resolver = new InternalFileHandleResolver();
        ResourceManager resMgr = ResourceManager.get();
		AssetManager assetManager = resMgr.getAssetManager();

		// Fonts are built from .ttf files through FreeType and Spine skeletons through the custom
		// loader; these must be registered before any such asset is queued.
		assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
		assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
		assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));

		// Blocks until everything already queued is loaded, so the sound, atlas and UI setup below
		// can use it.
		assetManager.finishLoading();

		SoundManager.initialize();

		resMgr.loadMenuAtlas();

		UIManager.get().initialize();
	}

	@Override
	protected void onDrawFrame(float delta) {

        ResourceManager resMgr = ResourceManager.get();
		// While resources are loading, update() loads a slice per frame and returns true once the
		// queue is empty, at which point the resource manager is told to finish.
		if (resMgr.isResourceLoading()) {
			AssetManager assetManager = resMgr.getAssetManager();
			if (assetManager != null) {
				if (assetManager.update()) {
					resMgr.checkFinishLoadResource();
				}
			}
		}

		GameContext.get().setDelta(delta);

		// Scene switching runs first so the input, update and draw calls below all act on the
		// same, already initialized scene.
		checkScene();
		touchUpdate(delta);
		update(delta);
		draw(delta);
	}

	/**
	 * Example: after nextTask(TASK_MENU) during the title, the next frame disposes the TitleScene,
	 * creates and initializes a MenuScene, and sets the task to 3.
	 */
	private void checkScene() {
		if (m_nTask != m_nNextTask) {

			GameContext.get().setPreviousTask(m_nTask);

			// Touch state is cleared so input from the old scene is not delivered to the new one.
			BsTouch.get().clear();

			// 現在のシーンを破棄する
			if (scene != null) {
				scene.dispose();
				scene = null;
			}

			switch (m_nNextTask) {
			    case TASK_INIT:
                    break;
				case TASK_LOADING:
					scene = new LoadGameScene();
					break;
				case TASK_TITLE:
					scene = new TitleScene();
					break;
				case TASK_MENU:
					scene = new MenuScene();
                    break;
                case TASK_GAME_MATCHING:
                    scene = new MatchingScene();
                    break;
                case TASK_GAME_ONLINE:
                    scene = new OnlineGameScene();
                    break;
                case TASK_GAME_CPU_PRACTICE:
                    scene = new PracticeCpuGameScene();
                    break;
                case TASK_GAME_CPU_STREAK:
                    scene = new StreakCpuGameScene();
                    break;
			}

			if (scene != null) {
				scene.initialize();
                GameContext.get().executeGarbageCollection();
            }

			// Even TASK_INIT, which creates no scene, is recorded so the switch is not repeated
			// each frame.
			m_nTask = m_nNextTask;
		}
	}

	/**
	 * Switches immediately instead of waiting for the next frame's checkScene.
	 */
	public void changeSceneNow(int nextScene) {
	    nextTask(nextScene);
	    checkScene();
    }

    public BaseScene getCurrentScene() {
	    return scene;
    }

    public boolean isCurrentTask(int task) {
	    return m_nTask == task;
    }

	private void touchUpdate(float delta) {
		BsTouch bsTouch = BsTouch.get();
		bsTouch.clearKeyInputEvent();
		bsTouch.updateTouch();

		// A true result means a top UI consumed the input, so the scene gets no key or touch
		// processing this frame.
		boolean topUIExist = UIManager.get().touchEvent(bsTouch.getTouchEvent(),delta);

		if (!topUIExist) {
			if (bsTouch.isKeyPressed(Input.Keys.BACK)) {
				SoundManager.playSE(SoundManager.Se.SE_CANCEL_BUTTON);
			}

			GameContext context = GameContext.get();
			if (context.isTouchValid()) {
				scene.keyProcess();
				scene.touchProcess(bsTouch.getTouchEvent(), bsTouch.getUITouchEvent(), delta);
			}
		}

		// Clears the just-pressed and just-released flags so they last for exactly one frame.
		bsTouch.clearJustFlag();
	}

	private void update(float delta) {
		PlatformFactory.get().updateConnection();
		BlinkManager.get().update();
		UIManager.get().update(delta);
		SystemHelper.get().update();
		scene.update(delta);
	}

	/**
	 * Draws in three layers: the scene pass, the scene UI pass, then the UIManager overlay in its
	 * own batch using this screen's viewport camera with the tint reset to white.
	 */
	private void draw(float delta) {

		GameContext context = GameContext.get();
		context.update(delta);

		context.beginRendering();

		scene.draw(delta);

		context.endRendering();

        context.beginUIRendering();

        scene.drawUI(delta);

        context.endUIRendering();

		context.getViewport().getCamera().update();
		context.getBatch().setColor(1.0f,1.0f,1.0f,1.0f);
		context.getBatch().setProjectionMatrix(viewport.getCamera().combined);
		context.getBatch().begin();

		UIManager.get().draw();

		context.getBatch().end();
	}

	@Override
	public void resize(int width, int height) {
        GameContext.get().updateViewportCameras(width,height);
	}

	@Override
	public void pause() {
		GameDefine.log("HanafudaOnline", "App:pause()");
		if (scene != null) {
            scene.pause();
        }
	}

	@Override
	public void resume() {
		GameDefine.log("HanafudaOnline","App:resume()");
        if (scene != null) {
            scene.resume();
        }
	}

	/**
	 * Only records the request; the scene changes at the start of the next frame's checkScene, or
	 * at once through changeSceneNow.
	 */
	public void nextTask(int nTask) {
		m_nNextTask = nTask;
	}


}
