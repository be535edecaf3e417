/*
 * Runs the main menu as a frame-driven state machine. Each update applies any pending state,
 * advances the Spine animations and the drifting background clouds, then runs the current state;
 * draw and touchProcess read the same state to pick what to render and what input to accept. Five
 * buttons lead to play history, an avatar web view, online matching, a CPU practice setup and a
 * CPU streak setup, and the two CPU modes open a settings view behind a forward transition that is
 * played backwards on return. m_nState is only written in initVariable and checkState, so every
 * requested change takes effect at the start of the next update.
 */
package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.ResourceManager.LoadAtlas;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.SoundManager.ButtonSoundType;
import com.veldevo.hanafudaol.connection.PlayPreConnection;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.StreakUnlockData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.CpuDifficulty;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.online.Matching;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineManager.SpineId;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.spine.SpineObject.CurrentAnimationInfo;
import com.veldevo.hanafudaol.system.FadeView;
import com.veldevo.hanafudaol.system.MenuSettingView;
import com.veldevo.hanafudaol.system.PlayResultView;
import com.veldevo.hanafudaol.ui.ToastManager;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.ui.component.UIComponent;
import com.veldevo.hanafudaol.ui.component.UIImage;
import com.veldevo.hanafudaol.ui.component.UINumber;
import com.veldevo.hanafudaol.ui.component.UITextLabel;
import com.veldevo.hanafudaol.ui.customcomponent.BadgeButton;
import com.veldevo.hanafudaol.ui.customcomponent.PopupWindow;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

/**
 * Scene state lives in plain int fields. m_nState selects the branch in update, draw, touchProcess
 * and keyProcess. m_nLocalState is a per-state sub-step that is reset to 0 on each state change.
 * m_nNextScene records the destination a button chose, so later states can treat the online path
 * (2) differently.
 */
public class MenuScene extends BaseScene {

    // メニューボタン要素番号
    private static final int MENU_BUTTON_RESULT     = 0;
    private static final int MENU_BUTTON_AVATAR_EDIT = 1;
    private static final int MENU_BUTTON_ONLINE     = 2;
    private static final int MENU_BUTTON_CPU        = 3;
    private static final int MENU_BUTTON_CPU_STREAK = 4;
    /**
     * Also sizes menuButtonEffects, whose entry i drives menuButtons entry i during the title
     * transition. It must equal the number of buttons createMenuButtons adds (five), and the index
     * constants above must match that add order.
     */
    private static final int MENU_BUTTON_NUM        = 5;

    // ユーザIDの要素番号(ViewGroupのID)を定義します。
    enum UserInfoIds {
        /**
         * The ordinals 0, 1 and 2 are passed as the component ids of the user info children.
         */
        CID_USER_ID,
        CID_COIN_ID,
        CID_GP_VIEW
    }

    /*
     * シーン状態定義
     */
    private static final int STATE_INIT             = 0;
    /**
     * The values only order the states; draw relies on every state other than STATE_INIT being
     * greater than it.
     */
    private static final int STATE_FADEIN           = 10;
    private static final int STATE_WAIT             = 20;
    private static final int STATE_PLAYRESULT       = 40;
    private static final int STATE_SITE_JUMP        = 60;
    private static final int STATE_CPU_STREAK       = 70;
    private static final int STATE_CPU_MENU         = 100;
    private static final int STATE_NAME_EDIT_ONLINE = 200;
    private static final int STATE_NEXT_GAME        = 300;
    private static final int STATE_FADEOUT          = 900;
    private static final int STATE_WAIT_GAME_LOAD   = 910;
    private static final int STATE_WAIT_CPU_PLAY_CONNECT = 925;
    private static final int STATE_WAIT_SCENE_EFFECT     = 950;
    private static final int STATE_NEXT             = 1000;

    private static final String TAG = "MenuScene";

    /**
     * Stored in m_nNextScene by backToTitle. Elsewhere m_nNextScene is only compared with 1 and 2,
     * so this value takes the non-online path there.
     */
    private static final int BACK_SCENE = 100;

    /**
     *: 画像リソース
     */
    private TextureRegion imgBgTexture;
    private TextureRegion imgStreakUnlock;
    private TextureRegion imgCloud1;
    private TextureRegion imgCloud2;

    private TextureRegion imgMenuBtnNormal;
    private TextureRegion imgMenuBtnPressed;
    private Array<TextureAtlas.AtlasRegion> imgMenuBtnText;

    /**
     *: 移動中フラグ
     */
    private int     m_nNextScene;
    private boolean mMenuButtonVisible;
    /**
     * Shared counter. It counts down from 7 in STATE_FADEIN and is left at 0, then counts up per
     * frame in STATE_FADEOUT, where 1 marks the first frame; STATE_FADEOUT finally sets it to 15.
     */
    private int     m_nFadeCount;

    /* 状態 */
    private int m_nState;
    /**
     * Pending state written by changeState; checkState copies it into m_nState at the start of
     * update.
     */
    private int m_nNextState;

    /* 状態サブ */
    private int m_nLocalState;
    /* 接続完了フラグ */
    private int m_nConnectFinish;
    /* 接続ロード用タイマ */
    private int m_nWaitCount;

    private Array<CloudInfo> mCloud01Infos;
    private int mCloud01AddTimer;
    private int mCloud02AddTimer;
    private boolean mCloud01Flip;
    private boolean mCloud02Flip;
    private int mCloud01ImgWidth;
    private int mCloud02ImgWidth;

    /**
     * Per-frame alpha step for a fading-in cloud, so going from 0 to fully opaque takes about 20
     * updates.
     */
    private static float CLOUD_ADD_ALPHA = 1.0f / 20;

    private static final int CLOUD01_INIT1_X = -297;
    private static final int CLOUD01_INIT1_Y = -218;
    private static final int CLOUD01_INIT2_X = 246;
    private static final int CLOUD01_INIT2_Y = 139;
    private static final int CLOUD01_SECOND_X = 629;
    private static final int CLOUD01_SECOND_Y = -218;
    private static final int CLOUD01_THIRD_X = 629;
    private static final int CLOUD01_THIRD_Y = 139;
    /**
     * Wait in frames before the third and fourth initial clouds start moving, counted down by
     * CloudInfo.visibleTimer.
     */
    private static final int CLOUD01_SECOND_FRAME = 208;
    private static final int CLOUD01_THIRD_FRAME = 751;
    /**
     * Frames between clouds added by checkAddCloud. The first periodic add comes this many frames
     * after the last initial cloud's wait.
     */
    private static final int CLOUD_ADD_TIMER = 572;
    private Array<CloudInfo> mCloud02Infos;

    private static final int CLOUD02_INIT1_X = 270;
    private static final int CLOUD02_INIT1_Y = -219;
    private static final int CLOUD02_INIT2_X = -260;
    private static final int CLOUD02_INIT2_Y = 95;
    private static final int CLOUD02_SECOND_X = 602;
    private static final int CLOUD02_SECOND_Y = 95;
    private static final int CLOUD02_THIRD_X = 602;
    private static final int CLOUD02_THIRD_Y = -219;
    private static final int CLOUD02_SECOND_FRAME = 272;
    private static final int CLOUD02_THIRD_FRAME = 802;

    /**
     * Static, so the flag is shared by every MenuScene instance. STATE_FADEOUT sets it when it
     * shows the connecting indicator, so STATE_WAIT_GAME_LOAD hides only an indicator this scene
     * showed.
     */
    private static boolean isShowConnectingWhileLoading = false;

    private MenuSettingView settingView;
    private PlayResultView playResultView;

    private UIImage userInfoView;

    private FadeView      playPreFadeView;

    enum SceneTransitionState {
        NONE(0),
        TRANS_FORWARD(1),
        TRANS_BACKWARD(2),
        TRANS_STOP(3);

        int state;

        SceneTransitionState(int trans_state) {
            state = trans_state;
        }
    }

    /**
     * The mSceneEffectFrame threshold at which drawMenuBase swaps the order of the front Spine and
     * the buttons.
     */
    private static final int INIT_SCENE_EFFECT_SWITCH_FRAME = 11;

    private SceneTransitionState mSettingTransState;
    private SceneTransitionState mGameTransState;

    /**
     * Frame position of the title transition. It is incremented each update outside
     * STATE_WAIT_SCENE_EFFECT, set by initTitleTransPlayback to the transition length in frames,
     * and decremented during the reverse playback.
     */
    private int mSceneEffectFrame;

    private PlayPreConnection playPreConnection; // ゲーム準備

    private Array<UIButton> menuButtons;
    private SpineObject[] menuButtonEffects;

    //ポップアップウィンドウ
    private PopupWindow mPopupWindow;

    private static final int HINT_SHOW_TIMER = 120;
    /**
     * Frames left before the long-press hint. It starts at 60 for the first showing and resets to
     * HINT_SHOW_TIMER (120) after that.
     */
    private int mHintTimer = 60;

    // モバイルタイトルスパイン
    private SpineObject mSpineMenu1 = null;
    private SpineObject mSpineMenu1Back = null;
    private SpineObject mSpineMenu2 = null;
    private SpineObject mSpineSettingTransFront = null;
    private SpineObject mSpineSettingTransBack = null;
    private SpineObject mSpineGameTransFront = null;
    private SpineObject mSpineGameTransBack = null;

    /**
     * True from initSettingTrans until drawSettingView sees the transition finished and hands over
     * to the settings view. While it is true, the settings view is not drawn.
     */
    private boolean settingSceneStarted;

    public MenuScene() {
    }

    @Override
    public void initialize() {
        // Order matters. loadResources fills the button and cloud textures that createMenuButtons
        // and setupCloudAnime measure. loadSpine must run before any update touches
        // menuButtonEffects. createMenuButtons builds the userInfoView that the Spine updates show
        // and hide.
        initVariable();
        loadResources();
        loadSpine();
        createMenuButtons();
        setupCloudAnime();
    }

    private void initVariable() {
        m_nState            = STATE_INIT;
        m_nNextState        = m_nState;
        m_nNextScene        = -1;
        // STATE_FADEIN decrements this on each update and moves on once it drops below 0, which is
        // on the eighth update (7 becomes 6, 5, ..., 0, then -1).
        m_nFadeCount        = 7;
        m_nConnectFinish    = 0;
        m_nWaitCount        = 0;
        m_nLocalState       = 0;
        mSceneEffectFrame     = 0;
        settingSceneStarted = false;

        settingView     = new MenuSettingView(this);
        playResultView  = new PlayResultView();

        playPreConnection = new PlayPreConnection();
        // The connection is initialised here and again in setCpuGameStart before each CPU connect
        // wait.
        playPreConnection.initializeConnection();
        playPreFadeView   = new FadeView();
    }

    private void loadResources() {
        ResourceManager resMgr = ResourceManager.get();

        imgBgTexture    = resMgr.getRegion(LoadAtlas.INGAME, "bg01");
        imgCloud1       = resMgr.getRegion(LoadAtlas.INMENU, "cloud01");
        imgCloud2       = resMgr.getRegion(LoadAtlas.INMENU, "cloud02");

        imgMenuBtnNormal = resMgr.getRegion(LoadAtlas.INMENU, "menu_on");
        imgMenuBtnPressed = resMgr.getRegion(LoadAtlas.INMENU, "menu_off");

        imgMenuBtnText = resMgr.getRegions(LoadAtlas.INMENU, "menu");

        imgStreakUnlock = resMgr.getRegion(LoadAtlas.INMENU, "lock01");

        // Only requests STATE_FADEIN. m_nState stays STATE_INIT until the first update's
        // checkState, so no menu content is drawn before then.
        changeState(STATE_FADEIN);
    }

    private void loadSpine() {
        // モバイルタイトル
        // タイトルから戻ってきた時のフェードインモーションを変更する
        SpineManager spineMgr = SpineManager.get();
        // Previous task id 2 selects the MENU_1 entrance and any other id selects
        // MENU_1_FROM_GAME. Both backToTitle and connection result 5 leave this scene with task 2.
        if (GameContext.get().getPreviousTask() == 2) {
            mSpineMenu1 = spineMgr.createSpineObject(SpineId.MENU_1);
        } else {
            mSpineMenu1 = spineMgr.createSpineObject(SpineId.MENU_1_FROM_GAME);
        }
        mSpineMenu1.setAnimation(0, false);

        // A separate MENU_1 instance used only for reverse playback in STATE_WAIT_SCENE_EFFECT, so
        // the entrance object mSpineMenu1 is only ever played forwards.
        mSpineMenu1Back = spineMgr.createSpineObject(SpineId.MENU_1);
        mSpineMenu1Back.setAnimation(0, false);

        mSpineMenu2 = spineMgr.createSpineObject(SpineId.MENU_2);
        mSpineMenu2.setAnimation(0, false);

        // One effect per button. Each frame, updateButtonAnimation copies the effect's current
        // offset, scale and alpha onto the matching button.
        menuButtonEffects = new SpineObject[MENU_BUTTON_NUM];
        for (int i = 0; i < MENU_BUTTON_NUM; ++i) {
            menuButtonEffects[i] = spineMgr.createSpineObject(SpineId.MENU_BUTTON);
            menuButtonEffects[i].setAnimation(0, false);
        }

        mSpineSettingTransFront = spineMgr.createSpineObject(SpineId.MENU_TRANS_FRONT);
        mSpineSettingTransFront.setAnimation(0, false);
        mSpineSettingTransBack = spineMgr.createSpineObject(SpineId.MENU_TRANS_BACK);
        mSpineSettingTransBack.setAnimation(0, false);
        // The settings transition starts at TRANS_STOP, which drawMenuTransSpine draws. The game
        // transition starts at NONE and is not drawn until STATE_FADEOUT starts it.
        mSettingTransState = SceneTransitionState.TRANS_STOP;

        mSpineGameTransFront = spineMgr.createSpineObject(SpineId.GAME_TRANS_FRONT);
        mSpineGameTransFront.setAnimation(0, false);
        mSpineGameTransBack = spineMgr.createSpineObject(SpineId.GAME_TRANS_BACK);
        mSpineGameTransBack.setAnimation(0, false);
        mGameTransState = SceneTransitionState.NONE;
    }

    private void createUserInfoView() {
        ResourceManager resMgr = ResourceManager.get();
        GameContext context = GameContext.get();

        // The user ID, coin count and GP are read once while building this view and passed in as
        // values; nothing in this scene refreshes them afterwards.
        userInfoView = new UIImage(0, resMgr.getRegion(LoadAtlas.INMENU, "wipe07"), 112, 93, ImageAnchor.CENTER);

        // ユーザー名表示用のレイアウトを作ります。
        TextureRegion wakuRegion = resMgr.getRegion(LoadAtlas.INGAME, "name_waku01");
        UIImage userIdBg = new UIImage(UserInfoIds.CID_USER_ID.ordinal(), wakuRegion, 0, -70, ImageAnchor.CENTER);

        // ログイン画面のユーザーID表示
        UITextLabel userIdLabel = new UITextLabel(0, "ID　" + context.getGameSettings().userID, 16, Color.BLACK,
                        0, -wakuRegion.getRegionHeight()/4, ImageAnchor.CENTER, false, 0);
        // The label sits a quarter of the frame's height off the frame's centre, for example -15
        // for a 60-pixel-tall frame.
        userIdBg.add(userIdLabel);

        userInfoView.add(userIdBg);

        // 金券数の設定
        int coinNum = PlatformFactory.get().getItemCoinNum();
        TextureRegion coinRegion = resMgr.getRegion(LoadAtlas.INGAME, "coin_syojisuu");
        UIImage coinOwnBg = new UIImage(UserInfoIds.CID_COIN_ID.ordinal(), coinRegion, 1, -10, ImageAnchor.CENTER);
        UINumber coinNumber = new UINumber(0, resMgr.getRegions(LoadAtlas.INMENU, "setting_count"),
                coinNum, -20, 0, ImageAnchor.LEFT);
        // Coin digits are drawn at 75% size, left-anchored 20 pixels to the left of the coin
        // frame's centre.
        coinNumber.setScale(0.75f, 0.75f);
        coinOwnBg.add(coinNumber);
        userInfoView.add(coinOwnBg);

        // GPを設定
        int gp = context.getGameSettings().getGp();

        TextureRegion gpIconRegion = resMgr.getRegion(LoadAtlas.INGAME, "ranking_gp_logo");
        UIImage gpIcon = new UIImage(UserInfoIds.CID_GP_VIEW.ordinal(), gpIconRegion, -72, 61, ImageAnchor.CENTER);

        UINumber gpNumber = new UINumber(0, resMgr.getRegions(LoadAtlas.INGAME, "ranking_gp"),
                gp, 50, 0, ImageAnchor.LEFT);
        gpIcon.add(gpNumber);

        userInfoView.add(gpIcon);

        // Stays hidden until a button effect finishes its entrance in updateTitleTransition. The
        // settings and title transitions hide it again.
        userInfoView.setVisible(false);
    }

    private void setPopupListener(PopupWindow popupWindow) {
        if (popupWindow != null) {
            // Shared wiring for the main popup and the badge popups. Showing any of them restarts
            // the hint countdown and removes the toast at once; dismissing one restarts the
            // countdown.
            popupWindow.setOnShowListener(new TouchedListener() {
                @Override
                public void execute() {
                    resetHintTimer();
                    ToastManager.get().dismissImmediately();
                }
            });
            popupWindow.setOnDismissListener(new TouchedListener() {
                @Override
                public void execute() {
                    resetHintTimer();
                }
            });
        }
    }

    private void onMenuButtonTouched() {
        // Common cleanup after a button's touch-up action: closes the long-press popup, restarts
        // the hint countdown and removes the toast immediately.
        mPopupWindow.dismiss(0);
        resetHintTimer();
        ToastManager.get().dismissImmediately();
    }

    private void createMenuButtons() {
        mPopupWindow = new PopupWindow();
        setPopupListener(mPopupWindow);

        mMenuButtonVisible = true;

        menuButtons = new Array<UIButton>();

        GameContext context = GameContext.get();

        final int cx = context.viewCenterX();
        final int cy = context.viewCenterY();
        // Half the button height places popups at the button's edge; the button width drives the
        // row layout below.
        final int buttonHalfHeight = imgMenuBtnNormal.getRegionHeight() / 2;
        final int smallButtonWidth = imgMenuBtnNormal.getRegionWidth();

        final int menuY = cy + 245;

        final int MENU_TEXT_OFFSET_Y = -21;
        final int MENU_TEXT_OFFSET_RESULT_Y = 0 + MENU_TEXT_OFFSET_Y;
        final int MENU_TEXT_OFFSET_SITE_Y = -30 + MENU_TEXT_OFFSET_Y;
        final int MENU_TEXT_OFFSET_NAME_ONLINE_Y = 31 + MENU_TEXT_OFFSET_Y;
        final int MENU_TEXT_OFFSET_CPU_PLAY_Y = -51 + MENU_TEXT_OFFSET_Y;
        final int MENU_TEXT_OFFSET_CPU_STREAK_Y = 12 + MENU_TEXT_OFFSET_Y;

        // 左端のボタン位置とボタン間隔
        final int MENUS_SPACE = 50;

        // Centres a row of five buttons, with leftX as the first centre. For a 200-pixel button:
        // leftX = cx - 500 - 25 = cx - 525, space = (int)(250 / 4.0) = 62, and distanceX = 262.
        // That gives centres at cx - 525, cx - 263, cx - 1, cx + 261 and cx + 523.
        int leftX = cx - (int)(smallButtonWidth * 2.5f) - MENUS_SPACE / 2;

        int space = (int)((MENUS_SPACE + smallButtonWidth) / 4.0f);
        int distanceX = smallButtonWidth + space;

        // ユーザーデータ
        createUserInfoView();

        // プレイ履歴ボタン
        final UIButton playResultButton = new UIButton(0, imgMenuBtnNormal, imgMenuBtnPressed,
                leftX, menuY, ImageAnchor.CENTER);
        playResultButton.add(new UIImage(0, imgMenuBtnText.get(2), 0, MENU_TEXT_OFFSET_RESULT_Y,
                ImageAnchor.CENTER));
        // Selects scene 0, which also clears the clouds, then opens play history. STATE_PLAYRESULT
        // returns to STATE_WAIT and rebuilds the clouds once the view reports it is done.
        playResultButton.setTouchUpListener(new TouchedListener() {
            public void execute() {
                changeScene(0);
                changeState(STATE_PLAYRESULT);
                playResultView.setup();
                onMenuButtonTouched();
            }
        });
        // A long press only shows a description in the shared popup; the button's action runs on
        // touch-up.
        playResultButton.setLongPressListener(10, new TouchedListener() {
            public void execute() {
                mPopupWindow.setup("ステータスやランキングを確認できます", playResultButton.getX(),
                        playResultButton.getY()- buttonHalfHeight, PopupWindow.ArrowPosition.POS_LEFT);
            }
        });

        playResultButton.setButtonSoundType(ButtonSoundType.DEFAULT_BUTTON);

        menuButtons.add(playResultButton);

        // アバター作成　
        final UIButton avatarEditButton = new UIButton(1, imgMenuBtnNormal, imgMenuBtnPressed,
                leftX + distanceX, menuY, ImageAnchor.CENTER);
        avatarEditButton.add(new UIImage(0, imgMenuBtnText.get(3), 0, MENU_TEXT_OFFSET_SITE_Y,
                ImageAnchor.CENTER));
        avatarEditButton.setTouchUpListener(new TouchedListener() {
            // There is no changeScene here, so the clouds keep running through STATE_SITE_JUMP;
            // its last step rebuilds them anyway.
            public void execute() {
                changeState(STATE_SITE_JUMP);
                onMenuButtonTouched();
            }
        });
        avatarEditButton.setLongPressListener(10, new TouchedListener() {
            public void execute() {
                mPopupWindow.setup("ゲーム中に表示されるアバターをカスタマイズできます",
                        avatarEditButton.getX(), (avatarEditButton.getY() - buttonHalfHeight));
            }
        });

        avatarEditButton.setButtonSoundType(ButtonSoundType.DEFAULT_BUTTON);

        menuButtons.add(avatarEditButton);

        // オンライン(対人)ボタン
        final UIButton onlineGameButton = new UIButton(2, imgMenuBtnNormal, imgMenuBtnPressed,
                leftX + distanceX * 2, menuY, ImageAnchor.CENTER);

        onlineGameButton.add(new UIImage(0, imgMenuBtnText.get(0), 0, MENU_TEXT_OFFSET_NAME_ONLINE_Y,
                ImageAnchor.CENTER));

        onlineGameButton.setTouchUpListener(new TouchedListener() {
            public void execute() {
                // A false result sends the menu into STATE_NAME_EDIT_ONLINE, which polls the name
                // editor. Otherwise matching starts at once.
                if(!PlatformFactory.get().checkNameAndStartEditIfNotRegistered() ) {
                    changeState(STATE_NAME_EDIT_ONLINE);
                } else {
                    startOnlineBattleProcess();
                }
            }
        });

        onlineGameButton.setLongPressListener(10, new TouchedListener() {
            public void execute() {
                mPopupWindow.setup("他のユーザーとオンラインで対戦できます", onlineGameButton.getX(),
                        onlineGameButton.getY() - buttonHalfHeight);
            }
        });

        onlineGameButton.setButtonSoundType(ButtonSoundType.DEFAULT_BUTTON);

        menuButtons.add(onlineGameButton);

        // CPUと対戦ボタン
        final UIButton cpuPlayGameButton = new UIButton(3, imgMenuBtnNormal, imgMenuBtnPressed,
                leftX + distanceX * 3, menuY, ImageAnchor.CENTER);
        cpuPlayGameButton.add(new UIImage(0 , imgMenuBtnText.get(1), 0, MENU_TEXT_OFFSET_CPU_PLAY_Y,
                ImageAnchor.CENTER));

        cpuPlayGameButton.setTouchUpListener(new TouchedListener() {
            public void execute() {
                // Scene 3 is not 2, so STATE_FADEOUT will later wait for the game transition and
                // for game resources.
                changeScene(3);// 移動先のシーン
                changeState(STATE_CPU_MENU);

                // Starts the forward settings transition. initSettingTrans also sets
                // settingSceneStarted, so the settings view waits until the transition ends.
                mSettingTransState = SceneTransitionState.TRANS_FORWARD;
                initSettingTrans();

                context.getGameSettings().setGameInit(0, 0);
                settingView.setup(1);
                onMenuButtonTouched();
            }
        });

        // A saved practice turn adds a badge as child 1. isPopupWindowShowing and
        // onPracticeDataCleared find it through that number.
        if (PlatformFactory.get().checkExistOnKey("cpuPracticeTurnData")) {
            BadgeButton cpuBadgeButton = new BadgeButton(1, "対戦途中のデータがあります。",
                    0, -178, ImageAnchor.CENTER);
            setPopupListener(cpuBadgeButton.getPopupWindow());
            cpuPlayGameButton.add(cpuBadgeButton);
        }

        cpuPlayGameButton.setLongPressListener(10, new TouchedListener() {
            public void execute() {
                mPopupWindow.setup("ルールや難易度を設定してCPUと対戦する、一人用の練習モードです",
                        cpuPlayGameButton.getX(), (cpuPlayGameButton.getY() - buttonHalfHeight));
            }
        });

        cpuPlayGameButton.setButtonSoundType(ButtonSoundType.DEFAULT_BUTTON);

        menuButtons.add(cpuPlayGameButton);

        // CPU勝ち抜きボタン
        final UIButton cpuStreakPlayGameButton = new UIButton(4, imgMenuBtnNormal, imgMenuBtnPressed,
                leftX + distanceX * 4, menuY, ImageAnchor.CENTER);
        cpuStreakPlayGameButton.add(new UIImage(0, imgMenuBtnText.get(4), 0, MENU_TEXT_OFFSET_CPU_STREAK_Y,
                ImageAnchor.CENTER));

        cpuStreakPlayGameButton.setTouchUpListener(new TouchedListener() {
            public void execute() {
                changeScene(4);
                changeState(STATE_CPU_STREAK);

                mSettingTransState = SceneTransitionState.TRANS_FORWARD;
                initSettingTrans();

                context.getGameSettings().setGameInit(0, 1);
                settingView.setup(0);
                onMenuButtonTouched();
            }
        });

        StreakUnlockData streakUnlockData = context.getGameSaveData().getStreakUnlockData();
        if (!streakUnlockData.mUnlocked) {
            // While streak mode is locked, the button shows its pressed image, gets a lock icon
            // (child 2), and has its touch-up listener set again so a tap explains the unlock rule
            // in the popup. No long-press listener is added in this branch.
            cpuStreakPlayGameButton.changeButtonImg(imgMenuBtnPressed);
            // 勝ち抜き未解放時はタッチで解放条件を表示
            cpuStreakPlayGameButton.setTouchUpListener(new TouchedListener() {
                @Override
                public void execute() {
                    // The text is built at tap time from streakUnlockData, so the win count shown
                    // is the one current at the tap.
                    int difficulty = streakUnlockData.getConstraintDifficulty();
                    int constraintWinNum = streakUnlockData.getConstraintWinNum(difficulty);
                    int winNum = streakUnlockData.getCurrentWinNum(difficulty);
                    String streakUnlockText = "「練習」の月数" + streakUnlockData.mMinPlayMonth +
                            "以上、難易度" + CpuDifficulty.getDifficultyText(difficulty) + "以上で"
                            + constraintWinNum + "回勝つと遊べるようになる「勝ち抜き戦」です"
                            + "\n現在の勝利数：" + winNum;
                    mPopupWindow.setup(streakUnlockText, cpuStreakPlayGameButton.getX(),
                            (cpuStreakPlayGameButton.getY() - buttonHalfHeight),
                            PopupWindow.ArrowPosition.POS_RIGHT);
                }
            });

            UIImage lockedImg = new UIImage(2, imgStreakUnlock, 0, 52, ImageAnchor.CENTER);
            cpuStreakPlayGameButton.add(lockedImg);
        } else {
            cpuStreakPlayGameButton.setLongPressListener(10, new TouchedListener() {

                @Override
                public void execute() {
                    mPopupWindow.setup("勝ち抜く度に強くなっていくCPUに何連勝できるかを競うモードです",
                            cpuStreakPlayGameButton.getX(), (cpuStreakPlayGameButton.getY() - buttonHalfHeight),
                            PopupWindow.ArrowPosition.POS_RIGHT);
                }
            });

            // The streak badge appears when either a saved turn or a saved streak count exists.
            if (PlatformFactory.get().checkExistOnKey("cpuStreakTurnData")
                    || PlatformFactory.get().checkExistOnKey("cpuStreakCurrentNum")) {
                BadgeButton streakBadgeButton = new BadgeButton(1, "対戦途中のデータがあります。",
                        0, -178,
                        ImageAnchor.CENTER, PopupWindow.ArrowPosition.POS_RIGHT);
                setPopupListener(streakBadgeButton.getPopupWindow());
                cpuStreakPlayGameButton.add(streakBadgeButton);
            }
        }

        cpuStreakPlayGameButton.setButtonSoundType(ButtonSoundType.DEFAULT_BUTTON);

        menuButtons.add(cpuStreakPlayGameButton);

    }

    private void startOnlineBattleProcess() {

        // オンライン(対人)は状態を設定
        changeScene(2);// 移動先のシーン
        // Scene 2 is the online path: STATE_FADEOUT skips the game transition for it, and
        // STATE_WAIT_GAME_LOAD skips the resource wait.
        changeState(STATE_FADEOUT);
        GameContext.get().getGameSettings().setGameInit(1);
        Matching.get().init(0);
        onMenuButtonTouched();
    }

    /**
     * True when the main popup or either badge popup is visible. checkHintTimer uses this to hold
     * back the hint while any popup is open.
     */
    private boolean isPopupWindowShowing() {
        boolean isShowing = true;
        if (!mPopupWindow.isVisible()) {
            UIComponent cpuButton = menuButtons.get(MENU_BUTTON_CPU);
            // Child 1 is the badge when one was added. The cast requires that nothing else uses
            // that slot, and a null result means there is no badge.
            BadgeButton cpuBadgeButton = (BadgeButton) cpuButton.get(1);
            if (cpuBadgeButton != null) {
                PopupWindow tmpPopupWindow = cpuBadgeButton.getPopupWindow();
                if (tmpPopupWindow != null) {
                    if (tmpPopupWindow.isVisible()) {
                        return isShowing;
                    }
                }
            }

            UIComponent cpuStreakButton = menuButtons.get(MENU_BUTTON_CPU_STREAK);
            BadgeButton cpuStreakBadgeButton = (BadgeButton) cpuStreakButton.get(1);
            if (cpuStreakBadgeButton != null) {
                PopupWindow tmpPopupWindow = cpuStreakBadgeButton.getPopupWindow();
                if (tmpPopupWindow != null) {
                    if (tmpPopupWindow.isVisible()) {
                        return isShowing;
                    }
                }
            }

            isShowing = false;
        }
        return isShowing;
    }

    public void onPracticeDataCleared() {
        // Removes the practice badge (child 1) once its saved data is gone. menuButtons must
        // already exist, so this is only valid after initialize.
        menuButtons.get(MENU_BUTTON_CPU).removeComponent(1);
    }

    @Override
    public void pause() {
        GameDefine.log("HanafudaOnline", "MenuScene:pause()");
    }

    @Override
    public void resume() {
        GameDefine.log("HanafudaOnline", "MenuScene:resume()");
    }

    @Override
    public void dispose() {
        GameDefine.log("HanafudaOnline", "MenuScene:dispose()");
        // The list is cleared after disposing, so the touch, update and draw loops over
        // menuButtons do nothing afterwards.
        for (int i = 0; i < menuButtons.size; ++i) {
            menuButtons.get(i).dispose();
        }
        menuButtons.clear();

        mPopupWindow.dispose();
        userInfoView.dispose();
    }

    @Override
    public void keyProcess() {
        // The back key is ignored while any transition Spine is running, so it cannot interrupt
        // the entrance, the settings transition or the game transition.
        if (BsTouch.get().isKeyPressed(Input.Keys.BACK) && !isSceneChanging()) {
            switch (m_nState) {
                case STATE_WAIT:
                    ToastManager.get().dismissImmediately();
                    backToTitle();
                    break;

                // プレイ履歴画面
                case STATE_PLAYRESULT:
                    playResultView.setClose();
                    break;

                case STATE_CPU_STREAK:
                case STATE_CPU_MENU:
                    settingView.setClose();
                    // If setClose leaves the view not yet closed, the return transition starts
                    // later from the isClosed check in update instead.
                    if (settingView.isClosed()) {
                        onBackFromSettingView();
                    }
                    break;
            }
        }

    }

    private void showLongPressHint() {
        GameContext context = GameContext.get();
        // Index 3 of settingNormalFlag enables the long-press guide; only the value 1 shows the
        // hint.
        int guideFlag = context.getGameSettings().settingNormalFlag[0x03];
        if (guideFlag == 1) {
            ToastManager.get().showBlink(ToastManager.ToastId.LONG_PRESS_HINT, context.viewCenterY());
            resetHintTimer();
        }
    }

    /**
     * Clears the clouds and winds the entrance Spines to their end. STATE_WAIT_SCENE_EFFECT then
     * plays them backwards and switches to task 2 once they finish. This method is public, so it
     * can also run outside the key handler.
     */
    public void backToTitle() {
        GameContext context = GameContext.get();
        changeScene(BACK_SCENE);
        initTitleTransPlayback(context.getDelta());
        changeState(STATE_WAIT_SCENE_EFFECT);
    }

    private void onBackFromSettingView() {
        // Mirrors the forward path. The settings transition is set to its end and played
        // backwards, the button effects are rewound to replay the entrance, and the clouds cleared
        // by changeScene are rebuilt.
        initMenuTransPlayback();
        mSettingTransState = SceneTransitionState.TRANS_BACKWARD;
        setupCloudAnime();
        changeState(STATE_WAIT);
    }

    @Override
    public void touchProcess(TouchEvent touchEvent, TouchEvent uiTouchEvent, float delta) {
        // Input is dropped during any transition. The main popup gets the event first, and if it
        // handles the event nothing else sees it.
        if (isSceneChanging()) { return; }
        if (!mPopupWindow.touchEvent(touchEvent, delta, 0, 0)) {
            switch (m_nState) {
                // 待機中
                case STATE_WAIT:
                    // Every button first gets checkNotTouch. touchEvent is then offered in button
                    // order, and the first button that returns true ends the loop, so one touch
                    // triggers at most one button.
                    for (int i = 0; i < menuButtons.size; ++i) {
                        menuButtons.get(i).checkNotTouch(touchEvent, delta, 0, 0);
                    }
                    for (int i = 0; i < menuButtons.size; ++i) {
                        boolean touchFlag = menuButtons.get(i).touchEvent(touchEvent, delta, 0, 0);
                        if (touchFlag) {
                            break;
                        }
                    }
                    break;
            }

            // A separate switch so the settings view receives input in both CPU states once the
            // popup has declined the event.
            switch (m_nState) {
                case STATE_CPU_MENU:
                case STATE_CPU_STREAK:
                    settingView.touchProcess(touchEvent, delta);
                    break;
            }
        }
    }

    /**
     * Called from outside the scene. continueGame goes straight to STATE_FADEOUT. A new game first
     * shows the fade view and the connecting indicator, resets the connection, and then polls it
     * in STATE_WAIT_CPU_PLAY_CONNECT.
     */
    public void setCpuGameStart(boolean continueGame) {
        if (continueGame) {
            GameDefine.log("MenuScene", "setCpuGameStart continueGame true");
            changeState(STATE_FADEOUT);
        } else {
            GameDefine.log("MenuScene", "setCpuGameStart continueGame false");
            playPreFadeView.setup(null);
            UIManager.get().showConnecting();
            playPreConnection.initializeConnection();
            changeState(STATE_WAIT_CPU_PLAY_CONNECT);
        }
    }

    /**
     * Deferred: the new state takes effect at the next checkState, so code after this call in the
     * same frame still runs under the old state.
     */
    private void changeState(int state) {
        m_nNextState = state;
    }

    /**
     * Entering a different state always restarts its sub-step at 0. A request for the current
     * state changes nothing and keeps m_nLocalState.
     */
    private void checkState() {
        if (m_nState != m_nNextState) {
            m_nState = m_nNextState;
            m_nLocalState = 0;
        }
    }

    /**
     * Title Spines play forwards in every state except STATE_WAIT_SCENE_EFFECT, where they play
     * backwards. The settings transition follows mSettingTransState, and the game transition only
     * advances while it is TRANS_FORWARD.
     */
    private void updateSpine(float delta) {

        // スパイン再生
        if (m_nState == STATE_WAIT_SCENE_EFFECT) {
            playbackTitleTransition(delta);
        } else {
            updateTitleTransition(delta);
        }

        if (mSettingTransState == SceneTransitionState.TRANS_FORWARD) {
            updateSettingTransition(delta);
        } else if (mSettingTransState == SceneTransitionState.TRANS_BACKWARD) {
            playbackSettingTransition(delta);
        }

        if (mGameTransState == SceneTransitionState.TRANS_FORWARD) {
            updateGameTransition(delta);
        }
    }

    private void updateTitleTransition(float delta) {
        GameContext context = GameContext.get();
        if (mSpineMenu1 != null) {
            mSpineMenu1.update(context.viewCenterX(), context.viewCenterY(), delta);
        }
        for (int i = 0; i < menuButtonEffects.length; ++i) {
            SpineObject buttonEffect = menuButtonEffects[i];
            if (buttonEffect != null) {
                UIButton menuButton = menuButtons.get(i);
                // The effect is placed at the button's cached position, and the effect's animation
                // values then move, scale and fade the button itself.
                buttonEffect.update(menuButton.getCacheX(), menuButton.getCacheY(), delta);

                CurrentAnimationInfo animationInfo = buttonEffect.getCurrentAnimationInfo();
                updateButtonAnimation(menuButton, animationInfo);

                // Reveals the user info view on the first frame in which any button effect has
                // completed on track 0.
                if (!userInfoView.isVisible() && buttonEffect.isComplete(0)) {
                    userInfoView.setVisible(true);
                }
            }
        }

        if (mSpineMenu2 != null) {
            mSpineMenu2.update(context.viewCenterX(), context.viewCenterY(), delta);
        }

        // Counts frames since the entrance began; drawMenuBase compares this count with
        // INIT_SCENE_EFFECT_SWITCH_FRAME.
        mSceneEffectFrame++;
    }

    private void playbackTitleTransition(float delta) {
        GameContext context = GameContext.get();
        if (mSpineMenu1Back != null) {
            mSpineMenu1Back.playback(context.viewCenterX(), context.viewCenterY(), delta);
        }

        for (int i = 0; i < menuButtonEffects.length; ++i) {
            SpineObject buttonEffect = menuButtonEffects[i];
            if (buttonEffect != null) {
                UIButton menuButton = menuButtons.get(i);
                buttonEffect.playback(menuButton.getCacheX(), menuButton.getCacheY(), delta);
                CurrentAnimationInfo animationInfo = buttonEffect.getCurrentAnimationInfo();
                updateButtonAnimation(menuButton, animationInfo);

                // 逆再生が終わったらボタンを非表示にする
                if (buttonEffect.isBackNextComplete(0, delta)) {
                    // When a button effect's reverse run ends, the buttons, the popup and the user
                    // info view all stop drawing, because drawMenuButton checks this flag first.
                    mMenuButtonVisible = false;
                }
            }
        }


        if (mSpineMenu2 != null) {
            mSpineMenu2.playback(context.viewCenterX(), context.viewCenterY(), delta);
        }

        // Counts down from the length set in initTitleTransPlayback. The draw-order swap therefore
        // falls near the end of the reverse run, matching where it fell near the start of the
        // forward run.
        mSceneEffectFrame--;
    }

    private void updateButtonAnimation(UIButton button, CurrentAnimationInfo animationInfo) {
        // Offsets are truncated to whole pixels before being applied.
        button.setOffsetPosition((int) animationInfo.x, (int) animationInfo.y);
        button.setScaleX(animationInfo.scaleX);
        button.setScaleY(animationInfo.scaleY);
        button.setAlpha(animationInfo.alpha);
    }

    private void updateSettingTransition(float delta) {
        GameContext context = GameContext.get();
        if (mSpineSettingTransFront != null) {
            mSpineSettingTransFront.update(context.viewCenterX(), context.viewCenterY(), delta);
        }

        if (mSpineSettingTransBack != null) {
            mSpineSettingTransBack.update(context.viewCenterX(), context.viewCenterY(), delta);
        }
    }

    private void updateGameTransition(float delta) {
        GameContext context = GameContext.get();
        if (mSpineGameTransFront != null) {
            mSpineGameTransFront.update(context.viewCenterX(), context.viewCenterY(), delta);
        }

        if (mSpineGameTransBack != null) {
            mSpineGameTransBack.update(context.viewCenterX(), context.viewCenterY(), delta);
        }
    }

    private void playbackSettingTransition(float delta) {
        GameContext context = GameContext.get();
        // Each half plays backwards until it reports its reverse run complete, then stays where it
        // is. drawMenuTransSpine hides both once both are complete.
        if (mSpineSettingTransFront != null
                && !mSpineSettingTransFront.isBackNextComplete(0, delta)) {
            mSpineSettingTransFront.playback(context.viewCenterX(), context.viewCenterY(), delta);
        }

        if (mSpineSettingTransBack != null
                && !mSpineSettingTransBack.isBackNextComplete(0, delta)) {
            mSpineSettingTransBack.playback(context.viewCenterX(), context.viewCenterY(), delta);
        }
    }

    private void initTitleTransPlayback(float delta) {
        userInfoView.setVisible(false);
        // Converts the longer of the two animations into frames at the current delta; for example,
        // 1.5 s at a delta of 1/60 gives about 90, with the int cast truncating. This seeds the
        // countdown in playbackTitleTransition.
        mSceneEffectFrame = (int)Math.max((mSpineMenu2.getAnimation(0).getDuration() / delta),
                (mSpineMenu1Back.getAnimation(0).getDuration() / delta));
        // Moving the animations to their end lets playback run them backwards from there.
        mSpineMenu1Back.setAnimationEnd();
        mSpineMenu2.setAnimationEnd();

        for (int i = 0; i < menuButtonEffects.length; ++i) {
            SpineObject buttonEffect = menuButtonEffects[i];
            if (buttonEffect != null) {
                buttonEffect.setAnimationEnd();
            }
        }

        GameDefine.log("info", "MenuScene.initTitleTransPlayback mSpineMenu1Back getTrackTime="
                + mSpineMenu1Back.getAnimationState().getCurrent(0).getTrackTime());
        GameDefine.log("info", "MenuScene.initTitleTransPlayback mSpineMenu2 getTrackTime="
                + mSpineMenu2.getAnimationState().getCurrent(0).getTrackTime());
        GameDefine.log("info", "MenuScene.initTitleTransPlayback delta="+ delta + ", animationTime=" +
                mSpineMenu2.getAnimation(0).getDuration() + ", effectFrame=" + mSceneEffectFrame);
    }

    private void initSettingTrans() {
        userInfoView.setVisible(false);
        // Both halves restart from the beginning and are made visible before
        // updateSettingTransition runs them forwards.
        mSpineSettingTransBack.resetAnimation();
        mSpineSettingTransFront.resetAnimation();
        mSpineSettingTransBack.setVisible(true);
        mSpineSettingTransFront.setVisible(true);
        settingSceneStarted = true;
    }

    private void initMenuTransPlayback() {
        // The settings transition jumps to its end for the backward run, while the button effects
        // go back to the start so the buttons replay their entrance.
        mSpineSettingTransFront.setAnimationEnd();
        mSpineSettingTransBack.setAnimationEnd();

        for (int i = 0; i < menuButtonEffects.length; ++i) {
            SpineObject buttonEffect = menuButtonEffects[i];
            if (buttonEffect != null) {
                buttonEffect.resetAnimation();
            }
        }
        userInfoView.setVisible(false);

        GameDefine.log("info", "MenuScene.initMenuTransPlayback mSpineSettingTransFront getTrackTime="
                + mSpineSettingTransFront.getAnimationState().getCurrent(0).getTrackTime());
        GameDefine.log("info", "MenuScene.initMenuTransPlayback mSpineSettingTransBack mSpineSettingTransBack="
                + mSpineSettingTransBack.getAnimationState().getCurrent(0).getTrackTime());
    }

    private boolean checkPlaybackFinished(float delta) {
        boolean allFinished = false;
        // The reverse run counts as done only when the back entrance, the first button effect and
        // MENU_2 all report completion. The other four button effects are not checked, and any
        // checked one still running returns false.
        if (mSpineMenu1Back != null && !mSpineMenu1Back.isBackNextComplete(0, delta)) {
            return allFinished;
        }
        if (menuButtonEffects != null && menuButtonEffects.length > 0) {
            SpineObject buttonEffect = menuButtonEffects[0];
            if (buttonEffect != null && !buttonEffect.isBackNextComplete(0, delta)) {
                return allFinished;
            }
        }
        if (mSpineMenu2 != null && !mSpineMenu2.isBackNextComplete(0, delta)) {
            return allFinished;
        }

        GameDefine.log(TAG, "checkPlaybackFinished spine allFinished");
        allFinished = true;
        return allFinished;
    }

    private void setupCloudAnime() {
        // Rebuilds both cloud lists from scratch. In each layer, two clouds start after 5 frames
        // and two wait longer (208 and 751 for cloud01, 272 and 802 for cloud02), all positioned
        // relative to the view centre.
        mCloud01Infos = new Array<CloudInfo>();
        mCloud02Infos = new Array<CloudInfo>();
        mCloud01ImgWidth = imgCloud1.getRegionWidth();
        mCloud02ImgWidth = imgCloud2.getRegionWidth();
        mCloud01Flip = false;
        mCloud02Flip = false;

        GameContext context = GameContext.get();
        int cx = context.viewCenterX();
        int cy = context.viewCenterY();

        // 雲1
        mCloud01Infos.add(new CloudInfo(cx + CLOUD01_INIT1_X, cy + CLOUD01_INIT1_Y, mCloud01ImgWidth, 5));
        mCloud01Infos.add(new CloudInfo(cx + CLOUD01_INIT2_X, cy + CLOUD01_INIT2_Y, mCloud01ImgWidth, 5));
        mCloud01Infos.add(new CloudInfo(cx + CLOUD01_SECOND_X, cy + CLOUD01_SECOND_Y, mCloud01ImgWidth, CLOUD01_SECOND_FRAME));
        mCloud01Infos.add(new CloudInfo(cx + CLOUD01_THIRD_X, cy + CLOUD01_THIRD_Y, mCloud01ImgWidth, CLOUD01_THIRD_FRAME));

        // 雲2
        mCloud02Infos.add(new CloudInfo(cx + CLOUD02_INIT1_X, cy + CLOUD02_INIT1_Y, mCloud02ImgWidth, 5));
        mCloud02Infos.add(new CloudInfo(cx + CLOUD02_INIT2_X, cy + CLOUD02_INIT2_Y, mCloud02ImgWidth, 5));
        mCloud02Infos.add(new CloudInfo(cx + CLOUD02_SECOND_X, cy + CLOUD02_SECOND_Y, mCloud02ImgWidth, CLOUD02_SECOND_FRAME));
        mCloud02Infos.add(new CloudInfo(cx + CLOUD02_THIRD_X, cy + CLOUD02_THIRD_Y, mCloud02ImgWidth, CLOUD02_THIRD_FRAME));

        // Periodic adds begin CLOUD_ADD_TIMER frames after the last initial cloud's wait: 751 +
        // 572 = 1323 updates for cloud01 and 802 + 572 = 1374 for cloud02.
        mCloud01AddTimer = CLOUD01_THIRD_FRAME + CLOUD_ADD_TIMER;
        mCloud02AddTimer = CLOUD02_THIRD_FRAME + CLOUD_ADD_TIMER;
    }

    private void hideCloudAnime() {
        // Nulling the lists stops cloud update and drawing; only setupCloudAnime brings the clouds
        // back.
        mCloud01Infos = null;
        mCloud02Infos = null;
    }

    private void updateCloudAnime() {
        // This guard also covers checkRemoveCloud and checkAddCloud, which use the lists without
        // checking them.
        if (mCloud01Infos == null || mCloud02Infos == null) {
            return;
        }

        for (CloudInfo info : mCloud01Infos) {
            info.update();
        }
        for (CloudInfo info : mCloud02Infos) {
            info.update();
        }
        checkRemoveCloud();
        checkAddCloud();
    }

    private void checkRemoveCloud() {
        checkRemoveCloudCore(mCloud01Infos);
        checkRemoveCloudCore(mCloud02Infos);
    }

    private void checkRemoveCloudCore(Array<CloudInfo> targetInfos) {
        // Finished clouds are collected first and removed afterwards, so removal does not shift
        // indexes under the scanning loop. removeValue with true compares by identity.
        Array<CloudInfo> tmpInfos = new Array<CloudInfo>();
        for (int i = 0; i < targetInfos.size; ++i) {
            CloudInfo tmpInfo = targetInfos.get(i);
            if (!tmpInfo.visible) {
                tmpInfos.add(tmpInfo);
                GameDefine.log("info", "MenuScene.checkRemoveCloudCore remove info x=" +
                        tmpInfo.x + ", y=" + tmpInfo.y + ", alpha=" + tmpInfo.alpha);
            }
        }

        for (int i = 0; i < tmpInfos.size; ++i) {
            targetInfos.removeValue(tmpInfos.get(i), true);
        }
    }

    private void checkAddCloud() {
        GameContext context = GameContext.get();

        int cx = context.viewCenterX();
        int cy = context.viewCenterY();

        // Pre-decrementing with an exact 0 check fires once per period; after a reset to 572, the
        // next add comes on the 572nd update.
        if (--mCloud01AddTimer == 0) {
            mCloud01AddTimer = CLOUD_ADD_TIMER;

            int x = cx + CLOUD01_THIRD_X + (mCloud01Flip ? 0 : 0);
            // Added clouds all enter at the same x and alternate rows, starting with the THIRD
            // row. For cloud01, y goes 139, -218, 139, and so on, relative to the centre.
            int y = cy + (mCloud01Flip ? CLOUD01_SECOND_Y : CLOUD01_THIRD_Y);

            mCloud01Infos.add(new CloudInfo(x, y, mCloud01ImgWidth));
            mCloud01Flip = !mCloud01Flip;
        }
        if (--mCloud02AddTimer == 0) {
            mCloud02AddTimer = CLOUD_ADD_TIMER;

            int x = cx + CLOUD02_THIRD_X + (mCloud02Flip ? 0 : 0);
            // Same alternation for cloud02, with y going -219, 95, -219, and so on, relative to
            // the centre.
            int y = cy + (mCloud02Flip ? CLOUD02_SECOND_Y : CLOUD02_THIRD_Y);

            mCloud02Infos.add(new CloudInfo(x, y, mCloud02ImgWidth));
            mCloud02Flip = mCloud02Flip ? false : true;
        }
    }

    private void drawCloudAnime() {
        if (mCloud01Infos == null || mCloud02Infos == null) {
            return;
        }

        for (CloudInfo info : mCloud01Infos) {
            // Each cloud is drawn centred on its position with its own alpha.
            SmartDrawer.draw(imgCloud1, ImageAnchor.CENTER, info.x, info.y, info.alpha);
        }
        for (CloudInfo info : mCloud02Infos) {
            SmartDrawer.draw(imgCloud2, ImageAnchor.CENTER, info.x, info.y, info.alpha);
        }
    }

    @Override
    public void update(float delta) {
        GameContext context = GameContext.get();
        int i;
        int length;
        // The fade view and the user info view advance in every state, before the pending state is
        // applied.
        playPreFadeView.update(delta);
        userInfoView.update(delta);

        // Applies the state requested during the previous touch, key or update handling;
        // everything below sees the new state.
        this.checkState();

        if (m_nState == STATE_WAIT) {
            checkHintTimer();
        }

        updateSpine(delta);
        updateCloudAnime();

        switch (m_nState) {
            case STATE_INIT:
                break;
            case STATE_FADEIN:
                // フェードイン待ち
                --m_nFadeCount;
                // The title BGM starts here, once, when the fade-in wait ends.
                if (m_nFadeCount < 0) {
                    m_nFadeCount = 0;
                    SoundManager.playBGM(SoundManager.Bgm.BGM_GAME_TITLE_SETTING);
                    changeState(STATE_WAIT);
                }
                break;
            // 待機中
            case STATE_WAIT:
                // The first frame of STATE_WAIT clears the chosen destination, so the menu idles
                // with no scene selected.
                if (m_nLocalState == 0) {
                    m_nNextScene = -1;
                    m_nLocalState = 1;
                }

                mPopupWindow.update(delta);
                for (i = 0, length = menuButtons.size; i < length; i++) {
                    menuButtons.get(i).update(delta);
                }
                break;
            // プレイ履歴表示
            case STATE_PLAYRESULT:
                // update returning true ends play history. The clouds cleared by changeScene(0)
                // are rebuilt on the way back.
                if (playResultView.update(delta)) {
                    changeState(STATE_WAIT);
                    setupCloudAnime();
                }
                break;
            case STATE_SITE_JUMP:
                // Sub-steps: 0 resets the counter, 1 waits until the counter passes 5 (six
                // updates), and 2 opens the avatar web view and returns to the menu.
                switch (m_nLocalState) {
                    case 0:
                        m_nWaitCount = 0;
                        m_nLocalState = 1;
                        break;
                    case 1:
                        if (++m_nWaitCount > 5) {
                            m_nLocalState = 2;
                        }
                        break;
                    case 2:
                        GameContext.get().showAvatarWebview();
                        setupCloudAnime();
                        changeState(STATE_WAIT);
                        break;
                }
                break;
            case STATE_CPU_STREAK:
            case STATE_CPU_MENU:
                settingView.update(delta);
                // The settings view closing itself in its own update starts the same return path
                // as the back key.
                if (settingView.isClosed()) {
                    onBackFromSettingView();
                }
                break;
            case STATE_NAME_EDIT_ONLINE:
                // Polls the name editor each frame until it reports done. A registered name
                // continues to online matching; otherwise the menu returns to idle.
                if (PlatformFactory.get().updateNameEditProcess()) {
                    if (PlatformFactory.get().isNameRegistered()) {
                        startOnlineBattleProcess();
                    } else {
                        changeState(STATE_WAIT);
                    }
                }
                break;
            case STATE_NEXT_GAME:
                GameSettings settings = context.getGameSettings();
                // gameMode 1 goes to task 4, and gameMode 0 picks task 6 or 7 by cpuMode.
                // STATE_NEXT is requested in every case, so an unmatched mode leaves the scene
                // idle in STATE_NEXT.
                switch (settings.gameMode) {
                    // オンライン対戦
                    case 1:
                        app.nextTask(4);
                        break;
                    // CPU対戦
                    case 0:
                        switch (settings.cpuMode) {
                            case 0:
                                app.nextTask(6);
                                break;
                            case 1:
                                app.nextTask(7);
                                break;
                        }
                        break;
                }
                changeState(STATE_NEXT);

                break;

            case STATE_FADEOUT:
                // フレームカウント
                ++m_nFadeCount;

                // 1フレーム目から遷移アニメーション開始
                if (m_nFadeCount == 1 && m_nNextScene != 2) {
                    // Relies on m_nFadeCount being 0 on entry, which STATE_FADEIN leaves it at, so
                    // the increment above makes this the first frame. The online path never starts
                    // the game transition.
                    mGameTransState = SceneTransitionState.TRANS_FORWARD;
                }

                // フェードアウト
                m_nLocalState = 1;

                // Waits until drawGameTransSpine marks the game transition TRANS_STOP after both
                // halves complete. The online path passes through at once.
                if ((mGameTransState != SceneTransitionState.TRANS_STOP)
                        && m_nNextScene != 2) {
                    break;
                }

                // The connection is marked finished immediately, so STATE_WAIT_GAME_LOAD only
                // waits for resources.
                m_nFadeCount = 15;
                m_nConnectFinish = 1;

                changeState(STATE_WAIT_GAME_LOAD);
                isShowConnectingWhileLoading = false;

                if (m_nNextScene != 2) {

                    // The connecting indicator appears only while resources are still loading, and
                    // the static flag records this so the indicator is hidden later.
                    if (!ResourceManager.get().isGameResourceLoaded()) {
                        UIManager.get().showConnecting();
                        isShowConnectingWhileLoading = true;
                    }
                }
                break;

            // ロード待ち
            case STATE_WAIT_GAME_LOAD:
                if (m_nConnectFinish < 1) {
                    break;
                }

                // The online path does not wait for game resources.
                if (m_nNextScene != 2) {
                    // オンライン以外の場合はロード完了を待つ
                    if (!ResourceManager.get().isGameResourceLoaded()) {
                        break;
                    }
                }

                if (isShowConnectingWhileLoading) {
                    UIManager.get().hideConnecting();
                }
                changeState(STATE_NEXT_GAME);
                break;

            // CPU戦の場合、ゲーム準備ができるまで待つ
            case STATE_WAIT_CPU_PLAY_CONNECT:
                GameSettings gameSettings = context.getGameSettings();
                // Result 2 continues to the fade out; 3 and 4 return to the settings view that
                // started the connection; 5 leaves for task 2. Any other value keeps polling on
                // the next update.
                int playPreRet = playPreConnection.connectionProcess();
                GameDefine.log("MenuScene", "update STATE_WAIT_CPU_PLAY_CONNECT playPreRet" + playPreRet);
                switch (playPreRet) {
                    case 2:
                        context.getGameSettings().isFreeMemberTrialChecked = false;
                        UIManager.get().hideConnecting();
                        playPreFadeView.dismiss(null);
                        changeState(STATE_FADEOUT);
                        break;
                    case 3:
                    case 4:
                        UIManager.get().hideConnecting();
                        playPreFadeView.dismiss(null);
                        // Repeats setClose until the settings view's state reads 11, then switches
                        // back to the CPU state that matches the current cpuMode.
                        while (settingView.getSettingState() != 11) {
                            settingView.setClose();
                        }
                        if (gameSettings.cpuMode == 0) {
                            changeState(STATE_CPU_MENU);
                        } else {
                            changeState(STATE_CPU_STREAK);
                        }
                        break;
                    case 5:
                        UIManager.get().hideConnecting();
                        changeState(STATE_NEXT);
                        app.nextTask(2);
                        break;
                }
                break;

            case STATE_WAIT_SCENE_EFFECT:
                // 逆再生の終了待ち
                if (checkPlaybackFinished(delta)) {
                    // Same next task as connection result 5.
                    changeState(STATE_NEXT);
                    app.nextTask(2);
                }
                break;
            case STATE_NEXT:
                // 何もしない
                break;

        }
    }

    private void changeScene(int nextScene) {
        m_nNextScene = nextScene;
        // Every destination change drops the clouds; the paths that return to the menu rebuild
        // them with setupCloudAnime.
        hideCloudAnime();
    }

    private void checkHintTimer() {
        int guideFlag = GameContext.get().getGameSettings().settingNormalFlag[0x03];

        if (guideFlag != 1) {
            // ガイド表示無しの時は以降の処理で何もさせない
            return;
        }

        // Counted only in STATE_WAIT. The hint fires once the count goes below 0: after 61 updates
        // from the initial 60, and 121 after a reset.
        --mHintTimer;
        if (mHintTimer < 0) {
            if (ToastManager.get().isShowing() || isPopupWindowShowing()) {
                // すでにToastManagerを使っている場合、またはPopupWindowを表示中の場合、トーストの表示をキャンセル
                resetHintTimer();
            } else {
                // ヒント表示タイマーが0になったらヒントを表示
                showLongPressHint();
            }
        }
    }

    private void resetHintTimer() {
        mHintTimer = HINT_SHOW_TIMER;
    }

    private boolean isSceneChanging() {
        // True while any of the seven transition or entrance Spines is running on track 0. Input,
        // the back key and the start of the settings view all wait on this.
        return mSpineSettingTransFront.isRunning(0)
                || mSpineSettingTransBack.isRunning(0)
                || mSpineGameTransFront.isRunning(0)
                || mSpineGameTransBack.isRunning(0)
                || mSpineMenu1Back.isRunning(0)
                || mSpineMenu1.isRunning(0)
                || mSpineMenu2.isRunning(0);
    }

    @Override
    public void draw(float delta) {
        GameContext context = GameContext.get();

        // STATE_INIT draws nothing. Play history and the settings screens replace the menu drawing
        // entirely instead of layering over it.
        if (m_nState > STATE_INIT) {
            if (m_nState == STATE_PLAYRESULT) {
                playResultView.draw();
            }
            else if (m_nState == STATE_CPU_MENU
                    || m_nState == STATE_CPU_STREAK
                    || (m_nState == STATE_FADEOUT && m_nNextScene == 1)) {
                drawSettingView();
            }
            else{
                drawMenuBase();
            }
        }

        // The batch is reopened afterwards, so the caller's remaining drawing still has an open
        // batch.
        context.getBatch().end(); // BsTouchの描画のため一旦バッチを閉じる
        BsTouch.get().act(Gdx.graphics.getDeltaTime());
        BsTouch.get().draw();
        context.getBatch().begin();
    }

    @Override
    public void drawUI(float delta) {
        playPreFadeView.draw();
    }

    private void drawMenuBaseBackSpine() {
        GameContext context = GameContext.get();
        if (mSpineMenu2 != null) {
            mSpineMenu2.draw(context.getBatch());
        }
    }

    private void drawMenuBaseFrontSpine() {
        GameContext context = GameContext.get();
        if (m_nState == STATE_WAIT_SCENE_EFFECT) {
            if (mSpineMenu1Back != null) {
                mSpineMenu1Back.draw(context.getBatch());
            }
        } else {
            if (mSpineMenu1 != null) {
                mSpineMenu1.draw(context.getBatch());
            }
        }
    }

    private void drawMenuTransSpine() {
        if (mSettingTransState == SceneTransitionState.TRANS_BACKWARD) {
            float delta = GameContext.get().getDelta();
            // Completion is checked during drawing, using the context delta. Once both halves
            // finish they are hidden and the state becomes TRANS_STOP.
            if (mSpineSettingTransFront.isBackNextComplete(0, delta)
                    && mSpineSettingTransBack.isBackNextComplete(0, delta)) {
                mSpineSettingTransFront.setVisible(false);
                mSpineSettingTransBack.setVisible(false);
                mSettingTransState = SceneTransitionState.TRANS_STOP;
            }
        }
        // Covers every value except NONE, so the settings transition is drawn whenever it has been
        // set up; after TRANS_STOP, the visibility set above decides what shows.
        if (mSettingTransState == SceneTransitionState.TRANS_BACKWARD
                || mSettingTransState == SceneTransitionState.TRANS_FORWARD
                || mSettingTransState == SceneTransitionState.TRANS_STOP) {
            GameContext context = GameContext.get();
            mSpineSettingTransBack.draw(context.getBatch());
            mSpineSettingTransFront.draw(context.getBatch());
        }
    }

    private void drawGameTransSpine() {
        if (mGameTransState == SceneTransitionState.TRANS_FORWARD
                || mGameTransState == SceneTransitionState.TRANS_STOP) {
            GameContext context = GameContext.get();
            mSpineGameTransBack.draw(context.getBatch());
            mSpineGameTransFront.draw(context.getBatch());
        }

        // The game transition reaches TRANS_STOP only here, after both halves complete, and that
        // is what STATE_FADEOUT waits for. It keeps being drawn afterwards.
        if (mGameTransState == SceneTransitionState.TRANS_FORWARD) {
            if (mSpineGameTransBack.isComplete(0)
                    && mSpineGameTransFront.isComplete(0)) {
                mGameTransState = SceneTransitionState.TRANS_STOP;
            }
        }
    }

    /**
     * Layers, from back to front: background, back Spine, settings transition, clouds, then the
     * front Spine and the buttons in an order set by mSceneEffectFrame, and finally the game
     * transition on top.
     */
    private void drawMenuBase() {
        // 背景を表示
        SmartDrawer.drawFlippedQuarterBg(imgBgTexture);

        // 後面のアニメーションを表示
        drawMenuBaseBackSpine();
        drawMenuTransSpine();

        // 雲のアニメーション
        drawCloudAnime();

        // 前面のアニメーションを表示
        if (mSceneEffectFrame > INIT_SCENE_EFFECT_SWITCH_FRAME) {
            // Once the count passes 11 the buttons draw over the front Spine. While the count is
            // 11 or less, at the start of the entrance and at the end of the reverse run, the
            // front Spine covers them.
            drawMenuBaseFrontSpine();
            drawMenuButton();
        } else {
            drawMenuButton();
            drawMenuBaseFrontSpine();
        }
        drawGameTransSpine();
    }

    private void drawSettingView() {
        // 背景を表示
        SmartDrawer.drawFlippedQuarterBg(imgBgTexture);
        drawMenuTransSpine();

        // The settings view is drawn only after the transition has stopped and its fade has ended.
        // onSceneAnimationFinished runs once, at the moment settingSceneStarted is cleared.
        if (settingSceneStarted) {
            // 遷移アニメーション終了後に設定画面を開始
            if (settingView.isFadeEnd() && !isSceneChanging()) {
                settingSceneStarted = false;
                settingView.onSceneAnimationFinished();
            }
        } else {
            settingView.draw();
        }
        drawGameTransSpine();
    }

    private void drawMenuButton() {
        // Once the reverse title run ends this stays false, and the buttons, popup and user info
        // view stop drawing together.
        if (!mMenuButtonVisible) {
            return;
        }
        for (int i = 0; i < menuButtons.size; ++i) {
            menuButtons.get(i).draw();
        }

        mPopupWindow.draw();
        userInfoView.draw();
    }

    /**
     * One drifting cloud: it waits, fades in while moving left one pixel per update, keeps moving
     * until x drops below 0, then moves on until it is a full width past 0 and is marked invisible
     * so it can be removed.
     */
    private class CloudInfo {
        float alpha;
        int x;
        int y;
        int cloudWidth;
        boolean visible;
        int state;
        int visibleTimer;
        private static final int STATE_WAIT = 0;
        private static final int STATE_FADE_IN = 1;
        private static final int STATE_NORMAL = 2;
        private static final int STATE_FADE_OUT = 3;

        /**
         * Initial clouds wait timer + 1 updates before fading in, for example 6 updates for a
         * timer of 5, because the switch happens only when the timer drops below 0.
         */
        public CloudInfo(int x, int y, int cloudWidth, int timer) {
            initialize(x, y, cloudWidth);

            state = STATE_WAIT;
            visibleTimer = timer;
        }

        /**
         * Periodic clouds keep state 0 (STATE_WAIT) with visibleTimer 0, so they wait one update
         * and start fading in on the next.
         */
        public CloudInfo(int x, int y, int cloudWidth) {
            initialize(x, y, cloudWidth);
        }

        private void initialize(int x, int y, int cloudWidth) {
            this.x = x;
            this.y = y;
            this.cloudWidth = cloudWidth;
            alpha = 0.0f;
            visible = true;
            visibleTimer = 0;
            GameDefine.log("info", "MenuScene.PointInfo cloudWidth=" + cloudWidth);
        }

        /**
         * Invisible clouds no longer change; checkRemoveCloudCore removes them after the update
         * pass.
         */
        public void update() {
            if (!visible) {
                return;
            }
            switch (state) {
                case STATE_WAIT:
                    --visibleTimer;
                    if (visibleTimer < 0) {
                        state = STATE_FADE_IN;
                    }
                    break;
                // フェードインしながら左に抜ける
                case STATE_FADE_IN:
                    --x;
                    if (alpha < 1.0f) {
                        // Alpha climbs by 1/20 per update and is clamped at 1; reaching 1 also
                        // moves the cloud to STATE_NORMAL.
                        alpha += CLOUD_ADD_ALPHA;
                        if (alpha >= 1.0f) {
                            alpha = 1.0f;
                            state = STATE_NORMAL;
                        }
                    }
                    break;
                case STATE_NORMAL:
                    --x;
                    // Dropping below 0 only changes the state. STATE_FADE_OUT keeps moving the
                    // cloud without lowering its alpha.
                    if (x < 0) {
                        state = STATE_FADE_OUT;
                    }
                    break;
                case STATE_FADE_OUT:
                    --x;
                    // Clouds are drawn centred, so x below -cloudWidth is well past the left edge,
                    // for example below -300 for a 300-pixel-wide cloud.
                    if (x < -cloudWidth) {
                        visible = false;
                    }
                    break;
            }
        }
    }

}
