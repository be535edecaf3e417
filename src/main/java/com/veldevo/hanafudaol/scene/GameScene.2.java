package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.effect.ShougekihaEffect;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.ui.component.UIButton;

public abstract class GameScene extends BaseScene {
    
    // 最終盤面での結果用
    protected enum RoundResult {
        NONE,   // まだ未確定
        WIN,    // プレイヤー勝ち
        LOSE,   // プレイヤー負け
        DRAW,   // 引き分け
    }
    
    // テクスチャ
    protected TextureRegion imgBgTexture;
    protected TextureRegion imgCompNumPointTexture;
    protected Array<TextureAtlas.AtlasRegion> imgCompNumTexture;
    protected TextureRegion imgFieldViewPressedTexture;
    protected TextureRegion imgFieldViewTexture;
    protected TextureRegion imgFudaRectTexture;
    protected TextureRegion imgFudaRevTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWhiteNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWhiteWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWordTexture;
    protected TextureRegion imgKoikoiPressedTexture;
    protected TextureRegion imgKoikoiTexture;
    protected TextureRegion imgMHBGTexture;
    protected TextureRegion imgReachNumPointTexture;
    protected Array<TextureAtlas.AtlasRegion> imgReachNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultBlackWordTexture;
    protected TextureRegion imgResultScrollBgTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultWhiteWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultYakuTexture;
    protected Array<TextureAtlas.AtlasRegion> imgRoundNumTexture;
    protected TextureRegion imgShoubuPressedTexture;
    protected TextureRegion imgShoubuTexture;
    protected Array<TextureAtlas.AtlasRegion> imgYakuCompTexture;
    protected Array<TextureAtlas.AtlasRegion> imgYakuReachTexture;
    protected BitmapFont mNameFont;                                // プレイヤー名表示用のフォント

    protected int centerX;
    protected int centerY;
    protected int HAND_FUDA_X;
    
    protected Avatar[] mAvatars;
    
    protected final int BLACK_FADE_FRAME = 20;

    /**
     * The koikoi fade starts at the full BLACK_FADE_FRAME count (20). The black fade-in and
     * fade-out counters start at 0.
     */
    protected int mKoikoiFadeFrame = BLACK_FADE_FRAME;
    protected int mKoikoiBlackFadeInFrame = 0;
    protected int mKoikoiBlackFadeOutFrame = 0;

    protected int mZoomWaitCount;

    // CPUの難易度
    protected static int m_nCpuDifficulty;

    protected boolean mDebugMode;

    // 札・プレイヤー・山札
    protected int[][] m_nReachCount = new int[2][11];
    protected int[][] m_nReachFlag = new int[2][12];
    /**
     * There are 48 cards, indexed 0 to 47 in the same order as their textures.
     */
    protected Fuda[] m_Fuda = new Fuda[48];
    protected Player[] m_Player = new Player[2];
    protected Array<Integer> m_YamaFuda = new Array<>();
    protected int[] m_nHikoFuda = new int[3];
    protected Array<Integer> mTransparentYamaFudaIds;

    // CPU思考用
    protected int[] m_nCPUMatchCount = new int[8];
    protected int[][] m_nCPUMatchIndex = new int[8][2];
    protected int[][] m_nCPUFudaWeight = new int[8][16];

    protected Array<Integer> m_MadeHandFuda = new Array<>();
    protected Array<Integer> m_debugMadeHandFuda = new Array<>();
    protected Array<UIButton> mDebugButtons = new Array<>();

    // スピンオブジェクト
    protected SpineObject mShobuKoikoiTrans;

    protected SpineObject mResultWinTrans;
    protected SpineObject mResultLoseTrans;
    protected SpineObject mResultDrawTrans;
    protected SpineObject mResultNextTrans;

    protected SpineObject mResultWinLoopTrans;
    protected SpineObject mResultLoseLoopTrans;
    protected SpineObject mResultDrawLoopTrans;

    protected SpineObject mCurrentResultTrans;
    protected SpineObject mCurrentResultLoopTrans;

    protected SpineObject mResultWinBackTrans;
    protected SpineObject mResultLoseBackTrans;
    protected SpineObject mResultDrawBackTrans;
    protected SpineObject mCurrentResultBackTrans;

    protected SpineObject mRoundEndWinEffect;
    protected SpineObject mRoundEndLoseEffect;
    protected SpineObject mRoundEndDrawEffect;
    protected SpineObject mCurrentRoundEndEffect;

    protected YakuEffect mYakuEffect;
    protected YakuAlignEffect mYakuAlignEffect;
    protected ShougekihaEffect mShougekihaEffect;

    // Result
    protected int mResultBackScrollPosX;
    protected boolean mResultBackScrollBgShow;

    protected int getHandRelativeX(int player) {
        // Player 0's hand sits right of centre and any other index sits left. For example, with
        // centerX 640 and HAND_FUDA_X 200, player 0 gets 840 and player 1 gets 440.
        return player == 0 ? centerX + HAND_FUDA_X : centerX - HAND_FUDA_X;
    }

    /**
     * Offsets are relative to the view centre, which initialize sets. Before that, centerX and
     * centerY are 0.
     */
    protected int getX(int offsetX) {
        return centerX + offsetX;
    }

    protected int getY(int offsetY) {
        return centerY + offsetY;
    }

    /**
     * The result stays NONE until a round's outcome is decided.
     */
    protected RoundResult mCurrentResult = RoundResult.NONE;

    public GameScene() {
        // The difficulty is stored in a static field, so every GameScene shares one value. Each
        // new scene overwrites it from the save data.
        m_nCpuDifficulty = GameContext.get().getGameSaveData().getCpuDifficulty();
        // The how-to-play button is hidden as soon as a game scene is constructed.
        HowToPlayView.get().setShowButton(false);
    }

    @Override
    public void initialize() {
        // ここで読み込み
        GameContext context = GameContext.get();
        // 座標の調整
        centerX = context.viewCenterX();
        centerY = context.viewCenterY();
        
        // アバター
        mAvatars = new Avatar[2];
        
        mTransparentYamaFudaIds = new Array<>();

        // Order matters. loadTexture fills m_Fuda before initializeGame runs. centerX and centerY
        // are set above, before any of these steps, so getX, getY and getHandRelativeX give
        // view-relative positions.
        createDebugButton();
        loadTexture();
        loadSpine();
        
        // 手札等を初期化する
        initializeGame();
        
        // 座標を調整する
        HowToPlayView playView = HowToPlayView.get();
        // The how-to-play actor is reset before initPos positions the scene.
        playView.resetActor();
        initPos();

        loadTurnData();

        // The forced black fade is set last, after positions and turn data are in place.
        setForceBlackFade();
    }

    protected void loadTexture() {
        ResourceManager resMgr = ResourceManager.get();
        GameContext context = GameContext.get();

        context.log("GameScene.show() START ++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // ゲーム画面の背景を生成
        imgBgTexture = getBgRegion();
        imgFudaRevTexture = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, "fuda00");

        imgFudaRectTexture = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, "fuda_rect");

        imgResultScrollBgTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "rsbg01");

        imgShoubuTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "shobu_on");
        imgShoubuPressedTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "shobu_off");

        imgKoikoiTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "koikoi_on");
        imgKoikoiPressedTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "koikoi_off");

        imgFieldViewTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "fieldview_on");
        imgFieldViewPressedTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "fieldview_off");

        imgReachNumPointTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "reach_ten");

        imgCompNumPointTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "comp_ten");

        imgGameNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_num_b");
        imgGameWhiteNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_num_w");
        imgRoundNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "start_num");

        imgGameWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_word_b");
        imgGameWhiteWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "game_word_w");

        imgResultWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result");
        imgResultBlackWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result_b");
        imgResultWhiteWordTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result_w");

        imgYakuReachTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "reach");
        imgYakuCompTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "comp");

        imgResultYakuTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "result_yaku");

        imgMHBGTexture = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "ef_bg");
        imgReachNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "reach_num");
        imgCompNumTexture = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "comp_num");

        // This needs at least five regions under "game_word_b", since it reads index 4. It is set
        // after both region arrays are loaded and before the Fuda objects are built in the loop
        // below.
        Fuda.setWeightPointRegion(imgReachNumTexture, imgGameWordTexture.get(4));

        // 花札の準備
        mDebugMode = false;

        // Card index i uses the texture "fuda" + (i + 1), zero-padded to two digits, so m_Fuda[0]
        // to m_Fuda[47] map to fuda01 to fuda48. "fuda00" is loaded separately as the shared back
        // face.
        for (int i = 0; i < 48; i++) {
            int no = i + 1;
            String strNo = "";
            // Padding only below 10: i = 4 gives "fuda05", while i = 9 gives "fuda10".
            if (no < 10) {
                strNo = "0";
            }
            strNo = strNo + no;

            String filename = "fuda" + strNo;
            TextureRegion imgFudaTexture = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, filename);
            GameDefine.log("HanafudaOnline", "imgFudaFile = " + filename);
            GameDefine.log("HanafudaOnline", "fudaTexture = " + imgFudaTexture);
            m_Fuda[i] = new Fuda(app, i, imgFudaTexture, imgFudaRevTexture, imgFudaRectTexture);
        }

        // The player nickname and the name of m_Avatar[1] are joined into one string, which
        // generates the size-28 name font.
        String distinct = context.getGameSettings().nickName + context.getGameSettings().m_Avatar[1].name;
        mNameFont = FontUtil.generateBitmapFont(28, distinct);
        context.log("GameScene.show() END ++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    protected void loadSpine() {
        mYakuEffect = new YakuEffect();
        mYakuEffect.initialize();
        mYakuAlignEffect = new YakuAlignEffect();
        mYakuAlignEffect.initialize();

        mZoomWaitCount = 0;
        mShougekihaEffect = new ShougekihaEffect();

        SpineManager spineMgr = SpineManager.get();

        // The current result pointers are cleared on every loadSpine, so nothing from an earlier
        // load is carried over.
        mCurrentResultTrans = null;
        mCurrentResultLoopTrans = null;
        mCurrentResultBackTrans = null;
        mCurrentRoundEndEffect = null;

        mShobuKoikoiTrans = spineMgr.createSpineObject(SpineManager.SpineId.SHOBU_KOIKOI_TRANS);
        // Every animation here is started on index 0. Only the Loop variants below pass true as
        // the second argument.
        mShobuKoikoiTrans.setAnimation(0, false);

        mResultWinTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_WIN_TRANS);
        mResultWinTrans.setAnimation(0, false);

        mResultLoseTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_LOSE_TRANS);
        mResultLoseTrans.setAnimation(0, false);

        mResultDrawTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_DRAW_TRANS);
        mResultDrawTrans.setAnimation(0, false);

        mResultNextTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_NEXT_TRANS);
        mResultNextTrans.setAnimation(0, false);
        // The next-transition object is the only one hidden at creation.
        mResultNextTrans.setVisible(false);  // 最初は非表示にする

        // 後半部分のスクロールに切り替わる部分のアニメーションの準備
        mResultWinLoopTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_WIN_NEXT_TRANS_LOOP);
        mResultWinLoopTrans.setAnimation(0, true);

        mResultWinBackTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_WIN_NEXT_TRANS_LOOP_BACK);
        mResultWinBackTrans.setAnimation(0, false);

        mResultLoseLoopTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_LOSE_NEXT_TRANS_LOOP);
        mResultLoseLoopTrans.setAnimation(0, true);

        mResultLoseBackTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_LOSE_NEXT_TRANS_LOOP_BACK);
        mResultLoseBackTrans.setAnimation(0, false);

        mResultDrawLoopTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_DRAW_NEXT_TRANS_LOOP);
        mResultDrawLoopTrans.setAnimation(0, true);

        mResultDrawBackTrans = spineMgr.createSpineObject(SpineManager.SpineId.GAME_RESULT_DRAW_NEXT_TRANS_LOOP_BACK);
        mResultDrawBackTrans.setAnimation(0, false);

        // 各種ラウンド終了時のSpineの出現
        mRoundEndWinEffect = spineMgr.createSpineObject(SpineManager.SpineId.GAME_ROUND_RESULT_WIN);
        mRoundEndWinEffect.setAnimation(0, false);

        mRoundEndLoseEffect = spineMgr.createSpineObject(SpineManager.SpineId.GAME_ROUND_RESULT_LOSE);
        mRoundEndLoseEffect.setAnimation(0, false);

        mRoundEndDrawEffect = spineMgr.createSpineObject(SpineManager.SpineId.GAME_ROUND_RESULT_DRAW);
        mRoundEndDrawEffect.setAnimation(0, false);

        // The result background scroll starts hidden at position 0 on each load.
        mResultBackScrollBgShow = false;
        mResultBackScrollPosX = 0;
    }

    @Override
    public void pause() {
        GameDefine.log("HanafudaOnline", "GameScene:pause()");
    }

    @Override
    public void resume() {
        GameDefine.log("HanafudaOnline", "GameScene:resume()");
    }

    @Override
    public void dispose() {
        GameDefine.log("HanafudaOnline", "GameScene:dispose()");
        // mNameFont is only created in loadTexture, so dispose assumes initialize has already run.
        mNameFont.dispose();
        // The debug buttons created in initialize are disposed here along with the font.
        for(int i=0; i<mDebugButtons.size; ++i) {
            mDebugButtons.get(i).dispose();
        }
    }

    protected void debugDrawFuda() {
        m_Fuda[0].getRegion();
        float regionWidth = 96;
        float regionHeight = 157;
        GameContext context = GameContext.get();
        // Cards are laid out in 96×157 cells. The view must be at least 96 wide, or fudaNumInRow
        // becomes 0 and the division below fails.
        int fudaNumInRow = context.viewWidth() / (int) regionWidth;

        int size = m_Fuda.length;
        for (int i = 0; i < size; i++) {
            // For example, with a view 720 wide there are 7 cards per row. Card 10 lands in row 1,
            // column 3, centred at x = 3·96 + 48 = 336 and y = 157 + 78.5 = 235.5.
            int row = i / fudaNumInRow; // 縦位置
            int index = i % fudaNumInRow; // 横位置

            m_Fuda[i].debugDraw(index * regionWidth + regionWidth / 2f, row * regionHeight + regionHeight / 2f);
        }
    }
}
