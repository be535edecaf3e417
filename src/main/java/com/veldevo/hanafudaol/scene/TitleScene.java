/*
 * Runs the title screen: a background, layered Spine title animations, a version label, a
 * full-screen tap button and a footer of action buttons. Scene state uses two fields: changeState
 * queues a value in m_nNextState, and checkState applies it to m_nState at the start of the next
 * update, while changeStateNow applies it at once. A separate shop flow in mShopState is advanced
 * by checkShop during touchProcess, and the stage actors act only while no shop flow runs. Footer
 * actions and the screen tap are accepted only when isProcessing reports idle. A tap moves through
 * STATE_CONNECT_END, waits for authentication to finish, then asks the app for the next task and
 * parks in STATE_END.
 */
package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.auth.AuthWrapper;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.connection.UrlManager;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.system.footer.FooterView;
import com.veldevo.hanafudaol.system.footer.OnFooterClickListener;
import com.veldevo.hanafudaol.system.option.OptionDialogListener;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.ui.customactor.TransparentButton;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.util.DialogListener;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.virtual.NativeInfoData;

/**
 * Title scene driven by the base scene's keyProcess, touchProcess, update and draw calls, with
 * scene flow in m_nState and shop flow in mShopState.
 */
public class TitleScene extends BaseScene {

    /**
     * Scene states held in m_nState and m_nNextState. Every value here is at least STATE_WAIT, so
     * the >= STATE_WAIT guards in update and draw pass for all of them and fail only before the
     * first queued state is applied.
     */
    private static final int STATE_WAIT = 20;
    private static final int STATE_TAKE_OVER = 70;
    private static final int STATE_CHANGE_MAIL = 80;
    private static final int STATE_SHOW_PRIZE = 90;
    private static final int STATE_SHOWING_OPTION = 100;
    private static final int STATE_CONNECT_END = 200;
    private static final int STATE_NEXT = 210;
    private static final int STATE_END = 220;

    /* 引き継ぎ操作の状態 */
    public static final int TAKEOVER_STATE_CONNECTING = 0;
    /**
     * These values are compared with the result of updateTakeOverProcess in updateTakeover. Any
     * other result, including TAKEOVER_STATE_CONNECTING, keeps the scene in STATE_TAKE_OVER and
     * polling.
     */
    public static final int TAKEOVER_STATE_FINISH = 1;
    public static final int TAKEOVER_STATE_ERROR = 2;
    public static final int TAKEOVER_STATE_REAUTH = 3;

    /**
     * A1 is drawn over both animation phases. A2 is the intro and is created only by
     * startInitSpine. The four loop objects are updated and drawn once mChangeTitleView is true.
     */
    private SpineObject mSpineTitleA1 = null;
    private SpineObject mSpineTitleA2 = null;
    private SpineObject mSpineTitleLoop1 = null;
    private SpineObject mSpineTitleLoop2 = null;
    private SpineObject mSpineTitleLoop2a = null;
    private SpineObject mSpineTitleLoop3 = null;
    /**
     * Switches from the A2 intro to the loop animations. It is set at once in startInitSpine, or
     * in drawSpineTitle when A2's track 0 completes, and is reset only in initVariables.
     */
    private boolean mChangeTitleView = false;

    /**
     * Current scene state, read by update, isProcessing and keyProcess. It changes only through
     * checkState or changeStateNow.
     */
    private int m_nState;
    /**
     * Pending scene state written by changeState. The option close listener reads it to see
     * whether a dialog action replaced STATE_SHOWING_OPTION.
     */
    private int m_nNextState;
    /**
     * One of the SHOP_STATE_ values. Any value other than SHOP_STATE_NONE makes isProcessing
     * report busy and stops BsTouch from acting.
     */
    private int mShopState;
    public TextureRegion imgBgTexture;
    /**
     * Stays null when no version name is available. drawSpineTitle then skips the label, and
     * dispose releases the font only when it exists.
     */
    private BitmapFont mVersionFont = null;
    private String mVersionText = "";

    /**
     * Prepended to the native version name to build mVersionText.
     */
    private static final String VERSION_PREFIX = "Ver. ";

    public TitleScene() {
        GameDefine.log("info", "TitleScene.TitleScene");
    }

    /**
     * initVariables must run before startInitSpine, because startInitSpine dereferences
     * mSpineTitleA1 and mSpineTitleLoop1, which loadSpine creates.
     */
    @Override
    public void initialize() {
        initVariables();

        /* 音 */
        SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_TITLE_SETTING);
        // Sets m_nState to 0, which is below STATE_WAIT. changeState below only queues STATE_WAIT,
        // so until the first checkState isProcessing reports busy and the spine guards in update
        // and draw are skipped.
        m_nState = TitleScene.TAKEOVER_STATE_CONNECTING;

        startInitSpine();

        changeState(STATE_WAIT);

        /* 登録画面の表示チェック */
        GameContext context = GameContext.get();
        // The flag is cleared after the registration dialog opens, so the dialog appears only once
        // per request.
        if (context.isNeedRegistAuth()) {
            AuthWrapper.get().showMemberRegistDialog();
            context.clearNeedRegistAuth();
        }
    }

    private static final int WAIT_MIN_FPS = 40;

    /**
     * Resets shop and animation-phase state, then builds the scene pieces. loadSpine here fills
     * the fields that startInitSpine later uses.
     */
    private void initVariables() {
        mShopState = SHOP_STATE_NONE;
        mChangeTitleView = false;


        loadTexture();
        setupScreenButton();
        loadSpine();
        setupFooter();

        PlatformFactory.get().initializeAvatarEditDialog();

        /* How To Play のボタンを非表示にする */
        HowToPlayView playView = HowToPlayView.get();
        playView.setShowButton(false);

        /* フッターボタンを反応可能にする */
        if (AuthWrapper.get().isFinished()) {
            FooterView footer = FooterView.get();
            footer.enableFooterButton();
        }
    }

    /**
     * Covers the whole view with an invisible button that starts the move to the next task. It is
     * added to BsTouch, so it only receives input while touchProcess lets BsTouch act.
     */
    private void setupScreenButton() {
        TransparentButton button = new TransparentButton();
        button.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                /* アプリ認証中は動かさない */
                if (!AuthWrapper.get().checkAndTryGoToGame()) {
                    GameDefine.log("info", "screenButton is not valid! while doing auth. touchUp x=" + x + ", y=" + y);
                    return;
                }
                /* 有効なタッチかどうかの確認 */
                GameContext context = GameContext.get();
                if (!context.isTouchValid()) {
                    GameDefine.log("info", "screenButton is not valid! while touch is invalid. touchUp x=" + x + ", y=" + y);
                    return;
                }
                // checkShop both tests and advances the shop flow, so this call can move
                // mShopState by one step.
                if (checkShop()) {
                    GameDefine.log("info", "screenButton is not valid! while shop process is running. touchUp x=" + x + ", y=" + y);
                    return;
                }
                // isProcessing also requires m_nState to be STATE_WAIT and the how-to-play view to
                // be hidden.
                if (isProcessing()) {
                    GameDefine.log("info", "screenButton is not valid! while is processing something. touchUp x=" + x + ", y=" + y);
                    return;
                }
                GameDefine.log(this.getClass().getSimpleName(), "setupScreenButton proceed.");
                UIManager.get().hideConnecting();

                SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
                // Only queues STATE_CONNECT_END. update applies it on the next frame and then
                // waits for AuthWrapper to finish.
                changeState(STATE_CONNECT_END);
                context.cutTouchEventForMoment();
            }
        });

        GameContext context = GameContext.get();
        // The size equals the view and the position is set by center, so the button covers the
        // full view.
        button.setSize(context.viewWidth(), context.viewHeight());
        button.setPosition(context.viewCenterX(), context.viewCenterY(), Align.center);
        BsTouch.get().addActor(button);
    }

    /**
     * Registers one click listener per footer item. Every handler except HOWTO checks isProcessing
     * itself. HOWTO calls showHowToPlay, which makes the same check.
     */
    private void setupFooter() {
        FooterView footer = FooterView.get();
        footer.initialize();
        footer.setListener(FooterView.ItemType.OPTION, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    // The option state is queued before the dialog opens. The close listener
                    // returns to STATE_WAIT only while it is still the pending state.
                    changeState(STATE_SHOWING_OPTION);
                    GameDefine.log(this.getClass().getSimpleName(), "setupFooter optionFooter touched.");
                    // Each toggle writes straight through to GameSettings. A volume change is only
                    // logged here.
                    final OptionDialogListener dialogListener = new OptionDialogListener() {
                        @Override
                        public void onChangedSoundVolume(int volume) {
                            GameDefine.log("info", "onChangedSoundVolume volume=" + volume);
                        }

                        @Override
                        public void onToggleBgmChanged(boolean valid) {
                            GameDefine.log("info", "onToggleBgmChanged valid=" + valid);
                            GameSettings gameSettings = GameContext.get().getGameSettings();
                            gameSettings.changeBgmValid(valid);
                        }

                        @Override
                        public void onToggleSeChanged(boolean valid) {
                            GameDefine.log("info", "onToggleSeChanged valid=" + valid);
                            GameSettings gameSettings = GameContext.get().getGameSettings();
                            gameSettings.changeSeValid(valid);
                        }

                        @Override
                        public void onToggleVibrationChanged(boolean valid) {
                            GameDefine.log("info", "onToggleVibrationChanged valid=" + valid);
                            GameSettings gameSettings = GameContext.get().getGameSettings();
                            gameSettings.changeVibrationValid(valid);
                        }

                        @Override
                        public void onTogglePrizeConfirmChanged(boolean valid) {
                            GameDefine.log("info", "onTogglePrizeConfirmChanged valid=" + valid);
                            GameSettings gameSettings = GameContext.get().getGameSettings();
                            gameSettings.changeAutoPrizeShowValid(valid);
                        }

                        @Override
                        public void onDataTakeOver() {
                            GameDefine.log("info", "onDataTakeOver");
                            // Queues STATE_TAKE_OVER, which replaces the pending
                            // STATE_SHOWING_OPTION, so the close listener leaves the takeover in
                            // place.
                            setTakeOverProcess();
                            GameContext.get().cutTouchEventForMoment();
                        }

                        @Override
                        public void onChangePrizeMail() {
                            GameDefine.log("info", "onChangePrizeMail");
                            // Queues STATE_CHANGE_MAIL in the same way, so closing the dialog does
                            // not cancel the mail change.
                            setPrizeMailChangeProcess();
                            GameContext.get().cutTouchEventForMoment();
                        }

                        @Override
                        public void onShowHowToPlay() {
                            GameDefine.log("info", "onShowHowToPlay");
                            /* 待ち状態にしておく */
                            changeStateNow(STATE_WAIT);
                            showHowToPlay();
                        }
                    };
                    final CommonListener closeListener = new CommonListener() {
                        @Override
                        public void execute() {
                            // The close callback is ignored unless the current task id is 2.
                            if (!GameContext.get().isCurrentTask(2)) {
                                return;
                            }

                            // Returns to waiting only if the option state is still the pending
                            // one, so a state entered from the dialog, such as takeover or mail
                            // change, is not replaced.
                            if (m_nNextState == STATE_SHOWING_OPTION) {
                                /* 待ちに戻す */
                                changeState(STATE_WAIT);
                            }
                        }
                    };
                    PlatformFactory.get().showOptionDialog(dialogListener, closeListener);
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });

        footer.setListener(FooterView.ItemType.TAKEOVER, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    setTakeOverProcess();
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });

        footer.setListener(FooterView.ItemType.REGIST, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    AuthWrapper.get().showMemberRegistDialog();
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });

        footer.setListener(FooterView.ItemType.HOWTO, new OnFooterClickListener() {
            @Override
            public void onClick() {
                showHowToPlay();
            }
        });

        footer.setListener(FooterView.ItemType.APPCATALOG, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    PlatformFactory.get().siteJump(UrlManager.Url.URL_APP_CATALOG.getUrl());
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });

        footer.setListener(FooterView.ItemType.AVATAR, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    GameContext.get().showAvatarWebview();
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });

        footer.setListener(FooterView.ItemType.SHOP, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    GameDefine.log("info", "Footer Shop touched.");
                    // The shop flow starts only from SHOP_STATE_NONE. After initShopConnect,
                    // checkShop polls shopConnect every frame.
                    if (mShopState == SHOP_STATE_NONE) {
                        mShopState = SHOP_STATE_CONNECT_CHECK;
                        PlatformFactory.get().initShopConnect();
                    }
                    else {
                        GameDefine.log("info", "Footer Shop already showing just wait!!");
                    }
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });

        footer.setListener(FooterView.ItemType.PRIZE, new OnFooterClickListener() {
            @Override
            public void onClick() {
                if (!isProcessing()) {
                    setPrizeShowProcess();
                    GameContext.get().cutTouchEventForMoment();
                }
            }
        });
    }

    /**
     * 遊び方の表示
     */
    private void showHowToPlay() {
        if (isProcessing()) {
            return;
        }
        HowToPlayView view = HowToPlayView.get();
        /* 遊び方が表示されていたら終了する */
        if (view.isShowing()) {
            view.dismiss(null);
            continueSpine();
            FooterView.get().enableFooterButton();
        } else {
            FooterView.get().disableFooterButton();
            // The view is reset and set up again on each opening, with the yaku start position
            // turned off.
            view.resetActor();
            view.setStartYakuPosition(false);
            view.setup(new CommonListener() {
                @Override
                public void execute() {
                    FooterView.get().enableFooterButton();
                    continueSpine();
                }
            });
            pauseSpine();
        }

        GameContext.get().cutTouchEventForMoment();
    }

    /**
     * 何かしらの処理が動作中かどうか
     * @return 処理中であればtrue/なければfalse
     */
    private boolean isProcessing() {
        /* 遊び方が表示されていたら操作をしない */
        HowToPlayView view = HowToPlayView.get();
        // The first check that hits returns true. For example, with the view hidden, no shop flow
        // and m_nState at STATE_TAKE_OVER (70), the third check reports busy.
        if (view.isShowing()) {
            return true;
        }
        /* 課金処理中は何もしない */
        if (mShopState != SHOP_STATE_NONE) {
            return true;
        }
        /* 待ち状態以外は何もしない */
        if (m_nState != STATE_WAIT) {
            return true;
        }
        /* タッチイベントが無効ならば何もしない */
        if (!GameContext.get().isTouchValid()) {
            return true;
        }

        return false;
    }

    /**
     * Every object is null-checked because A2 exists only after an intro start.
     */
    private void pauseSpine() {
        if (mSpineTitleLoop1 != null) {
            mSpineTitleLoop1.pauseAnimation();
        }
        if (mSpineTitleLoop2 != null) {
            mSpineTitleLoop2.pauseAnimation();
        }
        if (mSpineTitleLoop2a != null) {
            mSpineTitleLoop2a.pauseAnimation();
        }
        if (mSpineTitleLoop3 != null) {
            mSpineTitleLoop3.pauseAnimation();
        }
        if (mSpineTitleA2 != null) {
            mSpineTitleA2.pauseAnimation();
        }
        if (mSpineTitleA1 != null) {
            mSpineTitleA1.pauseAnimation();
        }
    }

    /**
     * Mirrors pauseSpine over the same six objects.
     */
    private void continueSpine() {
        if (mSpineTitleLoop1 != null) {
            mSpineTitleLoop1.continueAnimation();
        }
        if (mSpineTitleLoop2 != null) {
            mSpineTitleLoop2.continueAnimation();
        }
        if (mSpineTitleLoop2a != null) {
            mSpineTitleLoop2a.continueAnimation();
        }
        if (mSpineTitleLoop3 != null) {
            mSpineTitleLoop3.continueAnimation();
        }
        if (mSpineTitleA2 != null) {
            mSpineTitleA2.continueAnimation();
        }
        if (mSpineTitleA1 != null) {
            mSpineTitleA1.continueAnimation();
        }
    }

    @Override
    public void pause() {
        GameDefine.log("HanafudaOnline", "TitleScene:pause()");
    }

    @Override
    public void resume() {
        GameDefine.log("HanafudaOnline", "TitleScene:resume()");
    }


    /**
     * Releases only mVersionFont, the one resource this class generates itself.
     */
    @Override
    public void dispose() {
        GameDefine.log("HanafudaOnline", "TitleScene:dispose()");
        if (mVersionFont != null) {
            mVersionFont.dispose();
        }
    }


    private void loadTexture() {

        ResourceManager resMgr = ResourceManager.get();

        // The background region comes from the INGAME atlas and is drawn every frame by draw.
        imgBgTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "bg01");

        /* バージョン情報 */
        NativeInfoData infoData = GameContext.get().getInfoData();
        // If the info data or its version name is null, the version text keeps its initial value
        // and the font stays null.
        if (infoData != null) {
            String versionName = infoData.getVersionName();
            if (versionName != null) {
                mVersionText = VERSION_PREFIX + versionName;
                mVersionFont = FontUtil.generateBitmapFont(24, mVersionText);
            }
        }

    }

    /**
     * The back key closes a shown shop. Otherwise, in STATE_WAIT, it closes the how-to-play view,
     * or asks whether to exit when that view is hidden. Back presses in other combinations of
     * states do nothing.
     */
    @Override
    public void keyProcess() {
        if (BsTouch.get().isKeyPressed(Input.Keys.BACK)) {
            GameDefine.log("TitleScene", "keyProcess backKeyPressed mShopState=" + mShopState + ", m_nState=" + m_nState);
            /* 課金中 */
            if (mShopState == SHOP_STATE_SHOW) {
                // Moves to HIDING before calling hideShopView. The completion callback then
                // returns the shop flow to NONE.
                mShopState = SHOP_STATE_HIDING;
                /* フッター有効化 */
                FooterView footer = FooterView.get();
                footer.enableFooterButton();
                PlatformFactory.get().hideShopView(new CommonListener() {
                    @Override
                    public void execute() {
                        mShopState = SHOP_STATE_NONE;
                    }
                });
            }
            /* アプリ終了確認 */
            else if (m_nState == STATE_WAIT) {
                /* 遊び方が表示されている場合は、遊び方を消す */
                HowToPlayView howToPlayView = HowToPlayView.get();
                if (howToPlayView.isShowing()) {
                    FooterView.get().enableFooterButton();
                    howToPlayView.dismiss(null);
                    continueSpine();
                } else {
                    String title = "終了確認";
                    String message = "アプリを終了しますか？";
                    final int TYPE = 2;

                    DialogListener listener = new DialogListener() {
                        @Override
                        public void onPositiveSelected() {
                            // ローカルデータ送信
                            ConnectContinueManager.get().sendLocalContinueData();
                            // Local continue data is sent before the application exits.
                            Gdx.app.exit();
                        }
                    };

                    app.getDialogFactory().doShowDialog(title, message, TYPE, listener);
                }
            }
        }
    }


    /**
     * checkShop runs every frame to drive the shop flow. BsTouch acts only when it returns false,
     * using Gdx's frame delta rather than the deltaTime parameter.
     */
    @Override
    public void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float deltaTime) {
        if (!checkShop()) {
            BsTouch.get().act(Gdx.graphics.getDeltaTime());
        }
    }
    
    /**
     * Only queues the state. If it is called twice before checkState, the last value wins; for
     * example, changeState(70) and then changeState(20) in one frame applies 20.
     */
    private void changeState(int nState) {
    	GameDefine.log(this.getClass().getSimpleName(), "changeState state=" + nState);
        m_nNextState = nState;
    }
    
    /**
     * Sets both fields, so the next checkState finds nothing pending.
     */
    private void changeStateNow(int nState) {
    	GameDefine.log(this.getClass().getSimpleName(), "changeStateNow m_nState=" + m_nState + " to state=" + nState);
        m_nState = nState;
        m_nNextState = nState;
    }
    
    /**
     * Called first in update, so changes queued by input or the previous frame take effect before
     * that frame's state switch.
     */
    private void checkState() {
        if (m_nState != m_nNextState) {
        	GameDefine.log(this.getClass().getSimpleName(), "checkState m_nState=" + m_nState + " to m_nNextState=" + m_nNextState);
            m_nState = m_nNextState;
        }
    }

    /**
     * Shop flow: NONE goes to CONNECT_CHECK from the footer, to SHOW_INIT once shopConnect is
     * true, to SHOWING if initShopShow accepts (otherwise back to NONE), to SHOW through its
     * callback, to HIDING on the back key, and to NONE through the hide callback or when
     * updateShopView returns false.
     */
    private static final int SHOP_STATE_NONE = 0;
    private static final int SHOP_STATE_CONNECT_CHECK = 1;
    private static final int SHOP_STATE_SHOW_INIT = 2;
    private static final int SHOP_STATE_SHOWING = 3;
    private static final int SHOP_STATE_SHOW = 4;
    private static final int SHOP_STATE_HIDING = 5;

    /**
     * 課金処理
     * 課金処理が継続中ならばtrue/そうでないならばfalse
     * @return true:処理継続中、false:処理なし
     */
    private boolean checkShop() {
        // Starts as true, so every active shop state reports a running flow. Only NONE and unknown
        // values return false.
        boolean result = true;
        switch (mShopState) {
            case SHOP_STATE_CONNECT_CHECK:
                if (PlatformFactory.get().shopConnect()) {
                    /* 初期化状態に遷移 */
                    mShopState = SHOP_STATE_SHOW_INIT;
                }
                break;
            case SHOP_STATE_SHOW_INIT:
                // The listener passed here moves the flow to SHOW later. A true return disables
                // the footer while the shop view opens, and a false return abandons the flow.
                if (PlatformFactory.get().initShopShow(new CommonListener() {
                    @Override
                    public void execute() {
                        /* 表示状態に遷移 */
                        mShopState = SHOP_STATE_SHOW;
                    }
                })) {
                    FooterView footer = FooterView.get();
                    footer.disableFooterButton();
                    mShopState = SHOP_STATE_SHOWING;
                } else {
                    mShopState = SHOP_STATE_NONE;
                }
                break;
            case SHOP_STATE_SHOWING:
            case SHOP_STATE_SHOW:
            case SHOP_STATE_HIDING:
                // SHOWING, SHOW and HIDING all forward the current touch event. A false result
                // ends the flow and re-enables the footer.
                if (!PlatformFactory.get().updateShopView(BsTouch.get().getTouchEvent())) {
                    FooterView footer = FooterView.get();
                    footer.enableFooterButton();
                    mShopState = SHOP_STATE_NONE;
                }
                break;
            // Falls through to default on purpose, so that NONE returns false.
            case SHOP_STATE_NONE:
                /* Nothing to do */
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * In the loop phase, the four loop objects update only when all of them exist. In the intro
     * phase only A2 updates. A1 updates in both phases, and every object is placed at the view
     * center.
     */
    private void updateSpine(float deltaTime) {
        GameContext context = GameContext.get();
        if (mChangeTitleView) {
            if ((mSpineTitleLoop1 != null) && (mSpineTitleLoop2 != null) && (mSpineTitleLoop2a != null) && (mSpineTitleLoop3 != null)) {
                mSpineTitleLoop1.update(context.viewCenterX(), context.viewCenterY(), deltaTime);
                mSpineTitleLoop2.update(context.viewCenterX(), context.viewCenterY(), deltaTime);
                mSpineTitleLoop2a.update(context.viewCenterX(), context.viewCenterY(), deltaTime);
                mSpineTitleLoop3.update(context.viewCenterX(), context.viewCenterY(), deltaTime);
            }
        } else {
            if (mSpineTitleA2 != null) {
                mSpineTitleA2.update(context.viewCenterX(), context.viewCenterY(), deltaTime);
            }
        }

        if (mSpineTitleA1 != null) {
            mSpineTitleA1.update(context.viewCenterX(), context.viewCenterY(), deltaTime);
        }
    }

    /**
     * A1 and B1 play "title" once and B2 loops it. B2_A and B3 loop track 0 through the overload
     * without an animation name. A2 is not created here.
     */
    private void loadSpine() {
        SpineManager spineManager = SpineManager.get();

        mSpineTitleA1 = spineManager.createSpineObject(SpineManager.SpineId.TITLE_A1);
        mSpineTitleA1.setAnimation(0, "title", false);

        mSpineTitleLoop1 = spineManager.createSpineObject(SpineManager.SpineId.TITLE_B1);
        mSpineTitleLoop1.setAnimation(0, "title", false);

        mSpineTitleLoop2 = spineManager.createSpineObject(SpineManager.SpineId.TITLE_B2);
        mSpineTitleLoop2.setAnimation(0, "title", true);

        mSpineTitleLoop2a = spineManager.createSpineObject(SpineManager.SpineId.TITLE_B2_A);
        mSpineTitleLoop2a.setAnimation(0, true);

        mSpineTitleLoop3 = spineManager.createSpineObject(SpineManager.SpineId.TITLE_B3);
        mSpineTitleLoop3.setAnimation(0, true);
    }

    private void startInitSpine() {
        SpineManager spineManager = SpineManager.get();

        /* 前のタスクが1のときのみアニメーションを再生し、それ以外はループ表示から始める */
        GameContext context = GameContext.get();
        int prevTask = context.getPreviousTask();
        // Only when the previous task id is 1 is the A2 intro created. Otherwise A1 is hidden,
        // Loop1 jumps to its end and the loop phase starts at once.
        if (prevTask == 1) {
            mSpineTitleA2 = spineManager.createSpineObject(SpineManager.SpineId.TITLE_A2);
            mSpineTitleA2.setAnimation(0, "title", false);
        } else {
            mSpineTitleA1.setVisible(false);
            mSpineTitleLoop1.setAnimationEnd();

            mChangeTitleView = true;
        }
    }

    /**
     * Later draws cover earlier ones, so the loops stack as Loop1, Loop2a, Loop2, Loop3, then A1
     * on top, then the version text.
     */
    private void drawSpineTitle() {
        GameContext context = GameContext.get();
        if (mChangeTitleView) {
            if ((mSpineTitleLoop1 != null) && (mSpineTitleLoop2 != null) && (mSpineTitleLoop2a != null) && (mSpineTitleLoop3 != null)) {
                mSpineTitleLoop1.draw(context.getBatch());
                mSpineTitleLoop2a.draw(context.getBatch());
                mSpineTitleLoop2.draw(context.getBatch());
                mSpineTitleLoop3.draw(context.getBatch());
            }
        } else {
            if (mSpineTitleA2 != null) {
                mSpineTitleA2.draw(context.getBatch());
                // The switch to the loop phase happens here, during drawing, on the frame where
                // A2's track 0 reports complete.
                if (mSpineTitleA2.isComplete(0)) {
                    mChangeTitleView = true;
                }
            }
        }

        if (mSpineTitleA1 != null) {
            mSpineTitleA1.draw(context.getBatch());
            if (mSpineTitleA1.isComplete(0)) {
                mSpineTitleA1.setVisible(false);
            }
        }

        if (mVersionFont != null && mVersionText != null) {
            // The text is right-anchored 20 pixels from the right edge of the view, at y 20.
            SmartDrawer.drawString(mVersionFont, mVersionText, Color.WHITE, ImageAnchor.RIGHT, context.viewWidth() - 20, 20);
        }
    }

    @Override
    public void update(float deltaTime) {

        checkState();
        HowToPlayView.get().update(deltaTime);
        // Spine objects advance only once m_nState has reached STATE_WAIT or a higher state.
        if (m_nState >= STATE_WAIT) {
            updateSpine(deltaTime);
        }

        // Authentication state is polled every frame, whatever the scene state.
        AuthWrapper.get().authStateCheck(deltaTime);

        switch (m_nState) {
            case STATE_WAIT:
            {
                /* なにもしない */
                break;
            }
            case STATE_TAKE_OVER:
            {
                updateTakeover();
                break;
            }
            case STATE_CHANGE_MAIL:
            case STATE_SHOW_PRIZE:
            {
                // Mail change and prize display share this poll. A true result queues a return to
                // STATE_WAIT.
                if (PlatformFactory.get().updatePrizeManaager()) {
                    changeState(STATE_WAIT);
                }
                break;
            }

            // Stays here until the option dialog's close listener, or an action started from the
            // dialog, queues another state.
            case STATE_SHOWING_OPTION:
            {
                break;
            }

            case STATE_CONNECT_END:
            {
                if (AuthWrapper.get().isFinished()) {
                    UIManager.get().hideConnecting();
                    changeState(STATE_NEXT);
                }

                break;
            }
            case STATE_NEXT:
            {

                // Because STATE_END is applied by the next checkState, nextTask runs only once.
                app.nextTask(3);
                changeState(STATE_END);
                break;
            }
            case STATE_END:
            {
                break;
            }
        }
    }
    
    @Override
    public void draw(float deltaTime) {

        // The background is drawn before the title animations, which the >= STATE_WAIT guard skips
        // until the first state is applied.
        SmartDrawer.drawFlippedQuarterBg(imgBgTexture);
        if (m_nState >= STATE_WAIT) {
            drawSpineTitle();
        }

        GameContext context = GameContext.get();
        // The batch is ended before BsTouch draws and begun again afterwards, so that drawing runs
        // outside this batch's begin and end pair.
        context.getBatch().end();

        /* 課金中かもしれないけどとりあえず表示 */
        BsTouch.get().draw();

        context.getBatch().begin();

		// The login item check and the shop are drawn after the batch restarts, above the title
		// and the stage.
		context.getLoginItemCheck().draw();
        /* ショップの表示 */
        PlatformFactory.get().drawShop();
    }
    
    @Override
    public void drawUI(float deltaTime) {
    }


    /**
     * 景品のメールアドレス変更を行う
     */
    private void setPrizeMailChangeProcess() {
        // The platform process starts first, then STATE_CHANGE_MAIL is queued, and update polls
        // updatePrizeManaager until it reports completion.
        PlatformFactory.get().executeInputPrizeMailProcess();
        changeState(STATE_CHANGE_MAIL);
    }

    /**
     * 景品の表示処理開始
     */
    private void setPrizeShowProcess() {
        // Same order as the mail change, but STATE_SHOW_PRIZE is queued.
        PlatformFactory.get().showPrizeProcess();
        changeState(STATE_SHOW_PRIZE);
    }

    /**
     * データ引き継ぎ処理を開始する
     */
    private void setTakeOverProcess() {
        // Starts the platform takeover, then queues STATE_TAKE_OVER so update calls updateTakeover
        // every frame.
        PlatformFactory.get().setTakeOverProcess();
        changeState(STATE_TAKE_OVER);
    }

    /**
     * データ引き継ぎの状態を更新し、状態に応じて処理を遷移させる<br/>
     *     TAKEOVER_STATE_FINISH : 待ち状態に戻す<br/>
     *     TAKEOVER_STATE_ERROR : 通信エラーを表示して待ち状態に戻す<br/>
     *     TAKEOVER_STATE_REAUTH : 認証をやり直して待ち状態に戻す<br/>
     *     それ以外の状態 : 何もしない<br/>
     */
    private void updateTakeover() {
        /* データ引き継ぎの処理を呼び出す */
        int state = PlatformFactory.get().updateTakeOverProcess();
        // Each result that ends the takeover queues STATE_WAIT. An error first shows the
        // connection error, and a reauth result first restarts authentication.
        switch (state) {
            case TAKEOVER_STATE_FINISH:
            {
                changeState(STATE_WAIT);
                break;
            }
            case TAKEOVER_STATE_ERROR:
            {
                /* 通信失敗 */
                UIManager.get().showConnectionError();
                changeState(STATE_WAIT);
                break;
            }
            case TAKEOVER_STATE_REAUTH:
            {
                AuthWrapper authWrapper = AuthWrapper.get();
                authWrapper.restartAuth();
                changeState(STATE_WAIT);
                break;
            }
            default:
                break;
        }
    }
}
