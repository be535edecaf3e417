/*
 * Draws the animated ranking result screen from one shared instance: the background, the player's
 * avatar, a vertical column of user banners that scrolls and then receives the player's banner,
 * and the rate point, total rank, change amounts, title image and GP figures. initialize loads
 * atlas regions and the player's name font once. For each result, resetResultState runs first,
 * then setResultParam (which also fixes winORlose), optional setGP and setShogoParam, and
 * createRankingUser, which reads totalRank and winORlose. resultStateUpdate is then called once
 * per frame: it switches visibility and animation flags at fixed values of resultFrame, draws
 * everything and advances the frame until isRankingAnimationFinished reports frame 600. Numbers
 * are split into per-digit arrays by calcPos and drawn right to left, and several stages share
 * countAnimStartFrame, animLocalState, alpha and upDownOffset, which the timeline resets at the
 * first frame of each stage.
 */
package com.veldevo.hanafudaol.system.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.BsSDK.Point;
import com.veldevo.hanafudaol.gdxutil.Rectangle;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.system.FontUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * All state lives in instance fields of the instance returned by get(), so setting up a new result
 * overwrites whatever the previous result left behind.
 */
public class RankingView {
    private final String TAG = "RankingView";
    private static final RankingView self = new RankingView();
    
    public static RankingView get() {
        return self;
    }

    /**
     * Copied from the view size in initParam; getDrawCenterX/Y add the layout constants to half of
     * these values, so every position constant below is an offset from the screen center.
     */
    private int windowX; //ウィンドウサイズX
    private int windowY; //ウィンドウサイズY

    /**
     * Gates initialize so resources load once; dispose clears it so the next initialize reloads
     * everything.
     */
    private boolean mInitialized = false;

    // resource
    Array<TextureAtlas.AtlasRegion> mRankNumbers;      //ランクの数字
    Array<TextureAtlas.AtlasRegion> mRateNumbers;      //レートの数字 
    Array<TextureAtlas.AtlasRegion> mRankUpNumbers;    //ランクUPの数字
    Array<TextureAtlas.AtlasRegion> mRankDownNumbers;  //ランクDOWNの数字
    Array<TextureAtlas.AtlasRegion> mAvatarFaces;      //アバター顔画像   
    Array<TextureAtlas.AtlasRegion> mMyUserRankNumbers;//自分の順位画像
    Array<TextureAtlas.AtlasRegion> mUserRankNumbers;  //対戦相手の順位
    TextureRegion mRateTxt;                 //レートの文字
    TextureRegion mRatePt;                  //レートのpt文字
    TextureRegion mRankTitle;               //　ランキング
    TextureRegion mRankKuraiTxt;            //　位
    TextureRegion mRankMyKuraiTxt;          //　自分の場合の位
    TextureRegion mRankUserKuraiTxt;        //　対戦相手の場合の位
    TextureRegion mRankUpTxt;               //　上昇
    TextureRegion mRankDownTxt;             //　下降
    TextureRegion mRateUpTxt;               //　上昇
    TextureRegion mRateDownTxt;             //　下降
    TextureRegion mGpPlus;                  //　＋
    TextureRegion mGpLogo;                  //　gp
    Array<TextureAtlas.AtlasRegion> mGpNumbers;        //gp数字
    TextureRegion mRankingTitle;
    TextureRegion mRankingBg;
    TextureRegion mRankingHidden;
    TextureRegion mRankingNameBg;
    TextureRegion mMyUserRankBg;
    TextureRegion mUserRankBg;
    Label mMyNameLabel;
    BitmapFont mMyName;
    Array<BitmapFont> mUserNames;
    BitmapFont mUserMyName;
    Rectangle shogoInfo;
    
    Array<TextureAtlas.AtlasRegion> imgShougous; //称号画像
    
    // Define
    private static final int USER_NAME_XOFF         = 256; //名前の文字数分の画像を取り出すX幅
    private static final int USER_NAME_HEIGHT       = 22;   //USER画像の名前の高さ
    private static final int RECORD_MAX_NUM         = 8;    //順位の数
    private static final int USER_BLOCK_NUM         = 15;   //ブロックの数
    private static final int USER_BLOCK_CENTER_X    = 122;  //ブロック画像縮小時の中心座標X
    private static final int USER_BLOCK_CENTER_Y    = -64;  //ブロック画像縮小時の中心座標Y
    private static final int USER_BLOCK_PLAYER_START = -508;//プレイヤー画像スタートX
    private static final int USER_BLOCK_MARGIN      = 110;  //ブロックのマージン
    private static final int USER_BLOCK_UDNUM       = 7;    //2つのブロックの境界ｎ位置
    private static final int HIDDEN_BLOCK_UNDER_POS_Y = 155;//隠すブロックの下位置Y
    private static final int HIDDEN_BLOCK_TOP_POS_Y = -280; //隠すブロックの上位置Y
    private static final int HIDDEN_BLOCK_TOP_POS_X = 126;
    /**
     * Digit buffers filled by calcPos: index 0 holds the ones digit and index 7 the highest of
     * eight digits; each draw method refills its buffer on every call before reading it.
     */
    private final int[] nRankPoint      = new int[RECORD_MAX_NUM]; // ランクポイント用配列
    private final int[] nRankData       = new int[RECORD_MAX_NUM]; // ランキング番号用配列
    private final int[] nTotalData      = new int[RECORD_MAX_NUM]; // トータルランキング用配列
    private final int[] nRankPointUpDown    = new int[RECORD_MAX_NUM]; // ランクポイント用配列

    private final int[] nTotalRankUpDown    = new int[RECORD_MAX_NUM]; // トータルランク変動
    private final int[] nGP = new int[RECORD_MAX_NUM];

    private HashMap<String, Integer> textureInfo = new HashMap<String, Integer>();
    
    private boolean rankPointVisible; //ランクポイント可能かのフラグ
    private boolean totalRankVisible; //トータルランク可能かのフラグ
    private boolean rankPointUpDownVisible; //ランクポイントアップダウン可能かのフラグ
    private boolean totalUpDownVisible; //トータルランクアップダウン可能かのフラグ
    private boolean shogoVisible; //称号変更の可視状態
    private boolean gpVisible; //gp可視状態
    private boolean rankPointAnim = false; //ランクポイントのアニメーション
    private boolean totalRankAnim = false; //ランキングのアニメーション
    private boolean userRankAnim = false; //ランキングのアニメーション
    private boolean playerSlideAnim = false; //プレイヤーのスライド可能
    private boolean shogoAnim = false; //称号アニメーション可能状態
    private boolean gpAnim = false;
    /**
     * Position of the player's banner in rankUserList; createRankingUser sets it to the number of
     * upper users, because those are added first and the player directly after them.
     */
    private int playerIndex = USER_BLOCK_UDNUM;
    /**
     * Frame at which the current reveal or fade stage began; drawRankingPoint, drawRankingTotal,
     * drawRankingShogoChange and drawRankingGP subtract it from resultFrame to get the elapsed
     * frames of their own stage, so setting it for one stage restarts the count for all of them.
     */
    private int countAnimStartFrame = 0; //アニメーション開始カウント
    
    private int gp; //GP
    private int rankPoint; //ランクポイント
    private int rankPointBefore; //ランクポイントBEFORE
    private int totalRank; //ランキング
    private int totalRankBefore; //ランキングBEFORE
    private float totalRankScale; //スケール
    
    private int shogoNum; //称号
    private int shogoNumBef; //称号BEFORE
    private int shogoWidth; //称号ImageInfoWidth
    private int shogoHeight; //称号ImageInfoHeight
    private int shogoIdx;
    /**
     * acc is the per-frame factor used by movePointUpDown (0.9 after resetResultState); alpha is
     * the running fade value it multiplies, set back to 1 each time a change figure appears.
     */
    private float acc, alpha; //アニメーション
    /**
     * Takes 0 or 1. In drawRankingTotal, 0 cycles every digit and 1 locks digits one by one; in
     * movePointUpDown, 1 starts the drift and fade. resultStateUpdate sets it at frames 111, 161,
     * 180, 201 and 301.
     */
    private int animLocalState; //ランキング変動状態

    private int totalPlayer; //トータルプレイヤー数
    private int avatarPlayerIdx;
    private int appID; //アプリID
    /**
     * アバター
     */
    private Avatar mMyAvatar;
    private static final int avtPosX = -156; //アバター中心座標X
    private static final int avtPosY = 30; //アバター中心座標Y

    /**
     * Indexed by the SE_* constants below, so their values must stay equal to the positions in
     * this array; SE_BELL (6) plays the SE_SPIN entry.
     */
    private final SoundManager.Se[] rankingSElist = new SoundManager.Se[]{
            SoundManager.Se.SE_DRUMROLE,
            SoundManager.Se.SE_TUM,
            SoundManager.Se.SE_BARRAGE,
            SoundManager.Se.SE_CHARIN,
            SoundManager.Se.SE_WIN,
            SoundManager.Se.SE_LOSE,
            SoundManager.Se.SE_SPIN
    };

    private static final int SE_DRUMROLE = 0;
    private static final int SE_TUM = 1;
    private static final int SE_BARRAGE = 2;
    private static final int SE_CHARIN = 3;
    private static final int SE_WIN = 4;
    private static final int SE_LOSE = 5;
    private static final int SE_BELL = 6;
    
    //変動率位置
    private static final int RATE_POS_X = 17;      
    private static final int RATE_POS_Y = -345;      
    private static final int RATE_PT_POS_X = 253;      
    private static final int RATE_PT_POS_Y = -345;
    private static final int RATE_NUM_POS_X = 209; //変動率数字位置
    private static final int RATE_NUM_POS_Y = -345;
    //ランク位置
    private static final int TOTALRANK_TEXT_POS_X = 0;
    private static final int TOTALRANK_TEXT_POS_Y = 147;
    private static final int TOTALRANK_NUM_POS_X = 112;      
    private static final int TOTALRANK_NUM_POS_Y = 223;      
    //位の文字位置
    private static final int FONT_RANK_POS_X = 170;
    private static final int FONT_RANK_POS_Y = 235;

    // GP
    private static final int GP_IMG_POSX = -64; //GP画像X
    private static final int GP_IMG_POSY = 326; //GP画像Y

    //変動ランクポイント位置
    private static final int RANKPOINT_UPDOWN_POSX = 50;
    private static final int RANKPOINT_UPDOWN_POSY = -378;
    //変動ランク位置
    private static final int TOTALRANK_UPDOWN_POSX = 0;
    private static final int TOTALRANK_UPDOWN_POSY = 206;
    private static final int basePosY = -40;
    
    
    /**
     * Frame numbers of the scroll stage: speed 12 from frame 10, 7 from 50, 5 from 70, stopping
     * after 99. Over 40, 20 and 30 frames, that moves every banner 480 + 140 + 150 = 770 px, in
     * the direction given by winORlose.
     */
    public static final int STATE1 = 10;
    public static final int STATE2 = 50;
    public static final int STATE3 = 70;
    public static final int STATE4 = 99;
    private int resultFrame;
    private int userRankMove;
    
    public static final int ROLE_STATEEND = 99;

    private int winORlose = 0;
    /**
     * Frame numbers of the later stages in resultStateUpdate; each is compared with resultFrame
     * before the increment, so a stage starts on the update call that sees exactly that value.
     */
    public static final int RESULT_STATE1 = 100;   //スライドシーン
    public static final int RESULT_STATE2 = 111;   //ランキングシーン
    public static final int RESULT_STATE3 = 161;
    public static final int RESULT_STATE4 = 170;
    public static final int RESULT_STATE5 = 201;
    public static final int RESULT_STATE6 = 203;
    public static final int RESULT_STATE7 = 282;
    public static final int RESULT_STATE8 = 291;
    public static final int RESULT_STATE9 = 320;
    public static final int RESULT_STATE10 = 329;
    public static final int RESULT_STATE11 = 348;
    public static final int RESULT_STATE12 = 369;
    public static final int RESULT_STATE13 = 374;
    public static final int RESULT_STATE14 = 399;
    
    private int nameWidth;
    
    private String[] devUserName = new String[] { //仮ユーザ名前
        "富士", "隼", "瑞穂", "桜", "朝風", "銀河", "出雲", "紀伊", "天城", "ゆめ"
    };
    
    private static final int rankImgPosX = 110;
    private static final int rankImgPosY = -252;
    
    private static final int rankChangePosX = 96;
    private static final int rankChangePosY = -226;
    
    private static final int NAME_POS_X = -155;
    private static final int NAME_POS_Y = 85;
    
    private int[] devUserRank = new int[] { //仮ユーザランク
        1491, 1492, 1493, 1494, 1495, 1496, 1497, 1498, 1499, 1501
    };
    private int[] devUserGen = new int[] { //仮ユーザ性別
        0, 0, 1, 1, 0, 0, 0, 1, 1, 1
    };

    List<RankingUser> rankUserList = new ArrayList<>();
    

    /**
     * Does nothing; sizes and resources come from initialize, which must run before any drawing.
     */
    public RankingView() {      
    }
    /**
     * リソースの初期化
     * @param appID 
     */
    public void initialize(int appID) {
        // Only the first call, or the first call after dispose, does any work; later calls keep
        // the first appID. initParam reads the view size that getDrawCenterX/Y use for every
        // position.
        if (!mInitialized) {
            this.appID = appID;
            this.initParam();
            this.loadResources();
            mInitialized = true;
        }

    }
    
    /**
     * Disposes the player's name font; the per-user fonts are released separately by
     * clearUserRankingList through resetResultState. mMyNameLabel keeps its style until
     * loadResources builds a new label.
     */
    public void dispose() {
        mInitialized = false;
        if(mMyName != null) {
            mMyName.dispose();
            mMyName = null;
        }
    }
    /**
     * パラメーターの初期化
     */
    private void initParam() {
        // Reads the view size once; a later change of the view size is not picked up until
        // initialize runs again after dispose.
        GameContext context = GameContext.get();
        windowX = context.viewWidth();
        windowY = context.viewHeight();
    }
    
    /**
     * リソースをロードする
     */
    private void loadResources() {
        // All images come from the INGAME atlas. The draw methods use a digit value directly as
        // the index into the digit arrays, and imgShougous is indexed as 15 minus the title
        // number.
        ResourceManager res = ResourceManager.get();
        mRankNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"rank_number01");
        mRateNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"rate_number");
        mRankUpNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"rank_number02_up");
        mRankDownNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"rank_number02_down");
        mMyUserRankNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"ranking_numbar02");
        mUserRankNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"ranking_numbar01");
        mGpNumbers = res.getRegions(ResourceManager.LoadAtlas.INGAME,"ranking_gp");
        
        mAvatarFaces = res.getRegions(ResourceManager.LoadAtlas.INGAME,"ava");

        mRankingBg = res.getRegion(ResourceManager.LoadAtlas.INGAME,"shop_back");
        mRankingHidden = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rankings_hidden");
        mRankingNameBg = res.getRegion(ResourceManager.LoadAtlas.INGAME,"name_back");
        
        mRateTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rate_txt");
        mRatePt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rate_pt");
        mRankTitle = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rank_title");
        mRankKuraiTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rank_txt_kurai");
        mRankMyKuraiTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_txt01");
        mRankUserKuraiTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_txt02");
        mGpPlus = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_gp_plus");
        mGpLogo = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_gp_logo");
        
        mRankingTitle = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_title");
        
        mRankUpTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rank_txt_up");
        mRankDownTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"rank_txt_down");
        mRateUpTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"point_txt01");
        mRateDownTxt = res.getRegion(ResourceManager.LoadAtlas.INGAME,"point_txt02");

        mMyUserRankBg = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_back_me");   
        mUserRankBg = res.getRegion(ResourceManager.LoadAtlas.INGAME,"ranking_back_user");   
        
        imgShougous = res.getRegions(ResourceManager.LoadAtlas.INGAME, "rank");      
        
        GameContext context = GameContext.get();
        String name = context.getGameSettings().nickName;

        // Guest nicknames are shown as あなた; createRankingUser applies the same rule to the name
        // passed to it.
        if(name.startsWith("ゲスト")) {
            name = "あなた";
        }
        
        // The font is generated for this name at size 16, and a null result is only logged; the
        // label below is still created with it.
        mMyName = FontUtil.generateBitmapFont(16, name);
        if(mMyName == null) {
            GameDefine.loge(TAG, "loadResources myName load error");
        }
        
        Label.LabelStyle style = new Label.LabelStyle(mMyName, Color.BLACK);
        mMyNameLabel = new Label(name, style);

        // Avatar 0 of the volatile player data; it may be null, and drawAvatar, RankingUser.draw
        // and resetResultState each check for that.
        mMyAvatar = context.getVolatilePlayerData().getAvatar(0);
        if(mMyAvatar != null) {
            mMyAvatar.setDrawPartsType(Avatar.DrawPartsType.NONE); //体の色着色をさせない
        }
    }
    
    /**
     * Builds the banner column from two JSON arrays of [name, rank, gender] entries: upper users,
     * then the player, then lower users, each 110 px apart. The start is shifted by (7 - upper
     * count) × 110, so the player always lands at y = 596. For 3 upper users, posy = -174 + 440 =
     * 266; the users sit at 266, 376 and 486, the player at 596 and the first lower user at 706.
     */
    public void createRankingUser(String myName, JsonValue rankingDataUpper, JsonValue rankingDataDowner) {
        //追加ユーザのブロック位置計算
        int adjust = RankingView.USER_BLOCK_UDNUM - rankingDataUpper.size;
        int posy = USER_BLOCK_CENTER_Y - 110;
        int gender =0;
        int rank = 0;
        String name = "";
        
        if(myName.startsWith("ゲスト")) {
            myName = "あなた";
        }
        playerIndex = rankingDataUpper.size;
        GameDefine.log(TAG, "createUserBlock adjust:" + adjust);
        posy += adjust * USER_BLOCK_MARGIN;

        // Entries are read by position: 0 is the name, 1 the rank and 2 the gender. A name that is
        // empty after trimming or longer than seven characters is replaced by "no name".
        for (int i = 0; i < rankingDataUpper.size; i++) {
            JsonValue userData = this.getRankingData(rankingDataUpper, i);
            if (userData != null) {
                name = userData.getString(0);
                name = name.trim();
                rank = userData.getInt(1);
                gender = userData.getInt(2);
                GameDefine.log("info", "RankingView.createRankingUser upper i=" + i + ", name=" + name + ", rank=" + rank + ", gen=" + gender);
            }

            if (name.length() == 0 || name == " " || name.length() > 7) {
                name = "no name";
            }
            RankingUser user = new RankingUser(name, rank, gender, 0);
            user.texOffset = i * USER_NAME_HEIGHT + 1;
            user.setPos(USER_BLOCK_CENTER_X, i * USER_BLOCK_MARGIN + posy);
            rankUserList.add(user);
        }

        // The player's banner uses totalRank as its rank and type 1, which selects the player's
        // own banner, digits and live avatar in RankingUser. It starts off to the left at x = -508
        // and slides in during the slide stage.
        RankingUser player = new RankingUser(myName, totalRank, 0, 1);
        player.texOffset = playerIndex * USER_NAME_HEIGHT + 1;
        player.setPos(USER_BLOCK_PLAYER_START, playerIndex * USER_BLOCK_MARGIN + posy);
        rankUserList.add(player);

        // Moves posy past the player so the lower users continue the same 110 px spacing without a
        // gap.
        posy += (playerIndex + 1) * USER_BLOCK_MARGIN;
        
        for (int i = 0; i < rankingDataDowner.size; i++) {
            JsonValue userData = this.getRankingData(rankingDataDowner, i);
            if (userData != null) {
                name = userData.getString(0);
                name = name.trim();
                rank = userData.getInt(1);
                gender = userData.getInt(2);
                GameDefine.log("info", "RankingView.createRankingUser downer i=" + i + ", name=" + name + ", rank=" + rank + ", gen=" + gender);
            }
            if (name.length() == 0 || name == " " || name.length() > 7) {
                name = "no name";
            }
            
            RankingUser user = new RankingUser(name, rank, gender, 0);
            user.texOffset = (playerIndex + i + 1) * USER_NAME_HEIGHT + 1;
            user.setPos(USER_BLOCK_CENTER_X, i * USER_BLOCK_MARGIN + posy);
            rankUserList.add(user);
        }

        // When the rank point did not drop, the whole column is first shifted by -1320, and the
        // scroll stage then moves it by +770, leaving the player at 596 - 1320 + 770 = 46. On a
        // drop there is no preshift and the scroll moves it by -770, leaving the player at -174.
        if(winORlose == 1) {
            for(int i=0; i < rankUserList.size(); i++) {
                rankUserList.get(i).movePos(0, -660 * 2);
            }
        }
    }    
    
    /**
     * ランキングデータ取得
     * @param rankingUsers
     * @param index
     * @return 
     */
    public JsonValue getRankingData(JsonValue rankingUsers, int index) {
        // Returns null when index is at or past the end of the array; otherwise returns the entry
        // at that position.
        if(index >= rankingUsers.size) {
            return null;
        }
        
        return rankingUsers.get(index);
    }

    /**
     * 可視化フラグリセット
     */
    public void resetVisibleFlag() {
        // Turns off every figure that resultStateUpdate guards with a visibility flag; the
        // background, banners, captions and title image are drawn regardless of these flags.
        rankPointVisible = false;
        totalRankVisible = false;
        rankPointUpDownVisible = false;
        totalUpDownVisible = false;
        shogoVisible = false;
        gpVisible = false;
    }

    /**
     * アニメーションフラグリセット
     */
    public void resetAnimationFlag() {
        // With every animation flag off, the digit methods draw final values and no banner is
        // moved by the frame loop.
        rankPointAnim = false;
        playerSlideAnim = false;
        totalRankAnim = false;
        shogoAnim = false;
        userRankAnim = false;
        gpAnim = false;
    }
    
    /**
     * Must run before createRankingUser, because it disposes the previous banners' fonts and
     * empties the list. It also rewinds resultFrame to 0 so the timeline starts again from its
     * first stage.
     */
    public void resetResultState() {
        this.resetAnimationFlag();
        this.resetVisibleFlag();
        
        totalRankScale = 2.1f;
        acc = 0.9f;
        alpha = 1.f;
        animLocalState = 0;
        
        clearUserRankingList();
        Arrays.fill(nGP, 0);
        Arrays.fill(nRankData, 0);
        resultFrame = 0;
        
        if(mMyAvatar != null) {
            mMyAvatar.setDrawPartsType(Avatar.DrawPartsType.NONE); //体の色着色をさせない
        }
    }
    
    /**
     * Each RankingUser owns a generated font, so each font is disposed before the list drops its
     * references.
     */
    private void clearUserRankingList() {
        if(rankUserList == null || rankUserList.isEmpty()) {
            return;
        }
        
        for(RankingUser user : rankUserList) {
            user.releaseFont();
        }
        
        rankUserList.clear();
    }
    
    /**
     * ランキングの下準備
     * @param rankPt
     * @param RankPointBef
     * @param total
     * @param totalBef
     * @param totalP
     * @param avtID
     */
    public void setResultParam(int rankPt, int RankPointBef, int total, int totalBef, int totalP, int avtID) {
        // winORlose is 1 when the rank point rose or stayed the same and -1 when it fell; for
        // example, 1480 after 1500 gives -1. It decides the scroll direction, the up or down
        // images and the win or lose sound.
        rankPoint = rankPt;
        rankPointBefore = RankPointBef;
        totalRank = total;
        totalRankBefore = totalBef;
        totalPlayer = totalP;
        avatarPlayerIdx = avtID;
        GameDefine.log(TAG, "LoadParam rankPointNOW:" + rankPoint + "  rankPointBefore:" + rankPointBefore 
                + "totalRankNOW:" + totalRank +  "totalRankBefore:" + totalRankBefore);
        if(rankPoint < rankPointBefore) {
            winORlose = -1;
        }else {
            winORlose = 1;
        }
    }

    /**
     * Same as the full version with avatar index 0.
     */
    public void setResultParam(int rankPt, int RankPointBef, int total, int totalBef, int totalP) {
        this.setResultParam(rankPt, RankPointBef, total, totalBef,  totalP, 0);
    }

    public void setGP(int GP) {
        gp = GP;
    }

    /**
     * Only index and indexBef are read by the drawing shown here; the title image for number n is
     * imgShougous.get(15 - n), so number 3 uses region 12.
     */
    public void setShogoParam(int index, int indexBef, int w, int h, Rectangle s) {
        shogoNum = index;
        shogoNumBef = indexBef; 
        shogoWidth = w;
        shogoHeight = h;
        shogoInfo = s;
    }

    public void setShogoParam(int index, int indexBef) {
        this.setShogoParam(index, indexBef, 0, 0, null);
    }
    

    /**
     * Runs one frame of the result animation: stage changes keyed on resultFrame, then drawing in
     * a fixed order (background, avatar, banners, masks, captions, visible figures, title image),
     * then resultFrame++. The masks come after the banners so they cover banners that reach the
     * column edges.
     */
    public void resultStateUpdate() {
        // Logs each of the first 450 frames.
        if (resultFrame < 450) {
            GameDefine.log(TAG, "resultState = " + resultFrame);
        }

        // Scroll stage: while userRankAnim is on, banners move every frame by userRankMove times
        // winORlose, and the total rank starts as cycling digits at frame 10.
        if (resultFrame == STATE1) {
            userRankAnim = true; //ランキングスライドアニメ可能
            totalRankVisible = true; //トータルランキングの可視化
            totalRankAnim = true; //トータルランキングアニメ   
            userRankMove = 12; //スライドアニメの速さをセット    
            this.playRankSE(SE_DRUMROLE);
        } else if (resultFrame == STATE2) {
            userRankMove = 7; //スライドアニメの速さをセット 
        } else if (resultFrame == STATE3) {
            userRankMove = 5; //スライドアニメの速さをセット 
        } else if (resultFrame > STATE4) {
            userRankAnim = false;
        }
        // Player slide stage: from frame 100 the player's banner moves 52 px per frame in +x
        // through frame 110, and on frame 111 it is snapped to the column's x.
        if (resultFrame == RESULT_STATE1) {
            playerSlideAnim = true;
            userRankMove = 520 / 10; //スライドアニメの速さをセット 
            this.playRankSE(SE_TUM);
        } else if (resultFrame > RESULT_STATE2) {
            playerSlideAnim = false;
            userRankMove = 0;
        }

        // Frame 111 starts locking the total rank digits, one every 8 frames; frame 161 stops the
        // animation so all digits show their final value.
        if (resultFrame == RESULT_STATE2) {
            this.playRankSE(SE_BELL);
            countAnimStartFrame = resultFrame;
            animLocalState = 1; //アニメをセット
        } else if (resultFrame == RESULT_STATE3) { //ランキング止まり
            totalRankAnim = false; //トータルランキングアニメ
            animLocalState = 0; //アニメをセット
        }

        // Total rank change figure: shown at 170 with a fresh offset and alpha, drifting and
        // fading from 180, hidden at 201.
        if (resultFrame == RESULT_STATE4) {
            totalUpDownVisible = true; //ランダムUPの可視化
            this.playRankSE(SE_CHARIN);
            upDownOffset = 0f;
            alpha = 1.0f;
        } else if (resultFrame == 180) {
            animLocalState = 1; //アニメをセット
        } else if (resultFrame == RESULT_STATE5) { //ランダムUPがなくなる
            totalUpDownVisible = false; //ランダムUPの非可視化
            animLocalState = 0; //アニメをセット
        }
        
        // Rank point stage: digits reveal one every 16 frames from 203 and are drawn fixed from
        // 282.
        if (resultFrame == RESULT_STATE6) {
            this.playRankSE(SE_BARRAGE);
            countAnimStartFrame = resultFrame;
            rankPointVisible = true;
            rankPointAnim = true;
        } else if (resultFrame == RESULT_STATE7) {
            rankPointAnim = false;
        }

        // Rank point change figure: shown at 291, drifting and fading from 301, hidden at 320.
        // animLocalState stays 1 afterwards, but both figures that read it are off by then.
        if (resultFrame == RESULT_STATE8) {
            rankPointUpDownVisible = true; //ランダムUPの可視化
            this.playRankSE(SE_CHARIN);
            upDownOffset = 0f;
            alpha = 1.0f;
        } else if (resultFrame == 301) {
            animLocalState = 1; //アニメをセット
        } else if (resultFrame == RESULT_STATE9) { //ランダムUPがなくなる
            rankPointUpDownVisible = false; //ランダムUPの非可視化
        }
        
        // When the title number did not change, or appID is 3, the frame jumps to 368 before the
        // sound check below. This skips the title sound at 329 and the banner at 348, and the next
        // call sees 369.
        if (resultFrame == RESULT_STATE10) {
            if(shogoNum == shogoNumBef || appID == 3) {
                resultFrame = 368;
            }
        }
        if (resultFrame == RESULT_STATE10) {
            this.playRankSE(SE_TUM);
        }
        // Title banner stage: from 348 the banner flashes until frame 358 and then stays steady.
        if (resultFrame == RESULT_STATE11) {          
            this.playRankSE(SE_CHARIN);
            countAnimStartFrame = resultFrame;
            shogoVisible = true;
        } else if (resultFrame == 358) {              
        }

        // GP stage: alpha rises by 1/20 per frame from 374 and reaches 0.95 at 393; from 394 the
        // figure is drawn fully opaque.
        if (resultFrame == RESULT_STATE13) {                  
            countAnimStartFrame = resultFrame;
            gpVisible = true;
            gpAnim = true;
        } else if (resultFrame == 394) {
            gpAnim = false;
        }

        // Frame 399 plays the win or lose sound according to winORlose; after that the frames only
        // advance until 600.
        if (resultFrame == RESULT_STATE14) {  
            if(winORlose == 1) {
                this.playRankSE(SE_WIN); //リザルトSE出力
            }else {
                this.playRankSE(SE_LOSE); //リザルトSE出力
            }
        }
        

        //描画
        drawRankingBase();      
        drawAvatar();  
        
        //ユーザブロックの描画
        for (int i = 0; i < rankUserList.size(); i++) {
            if (userRankAnim) {
                rankUserList.get(i).movePos(0,  userRankMove * winORlose);
            } else if(playerSlideAnim && (i == playerIndex)) {
                // On the last slide frame the player is set to the x of another banner instead of
                // taking a 52 px step: from -508 plus 11 steps (572 px) it is at 64 and is set to
                // 122. Index 1 is used when the player is first in the list.
                if(resultFrame == RESULT_STATE2) {
                    int lastXPos, userXPos;
                    if(i == 0) {
                        lastXPos = rankUserList.get(1).xPos;
                    }else {
                        lastXPos = rankUserList.get(0).xPos;                    
                    }
                    userXPos = rankUserList.get(i).xPos;
                    rankUserList.get(playerIndex).movePos(lastXPos - userXPos  , 0);
                }else {
                    rankUserList.get(playerIndex).movePos(userRankMove , 0);                    
                }
            }
            rankUserList.get(i).draw();
        }

        drawRankingHidden();
        drawRankingChar();
        if (rankPointVisible) {
            drawRankingPoint(rankPoint);
        }
        if (totalRankVisible) {
            drawRankingTotal(totalRank, totalPlayer);
        }
        if (rankPointUpDownVisible) {
            movePointUpDown(0);
        }
        if (totalUpDownVisible) {
            movePointUpDown(1);
        }
        // Passing true flashes the banner during frames 348–357; from 358 it is drawn steady.
        if (shogoVisible) {
            if (resultFrame < 358) {
                drawRankingShogoChange(true);
            } else {
                drawRankingShogoChange(false);
            }
        }
        if (gpVisible) {
            this.drawRankingGP(1);
        }

        
        if(resultFrame == 600) {
        }
        
        //称号アニメ
        GameContext context = GameContext.get();
        // An unchanged title shows the current image. A changed title shows the old image before
        // frame 329, then the new one shrinking from scale 2 to 1 over frames 329–339 (1.5 at
        // 334), then the new one at normal size.
        if(shogoNum == shogoNumBef) {
            SmartDrawer.draw(imgShougous.get(15-shogoNum), ImageAnchor.CENTER, 
                    context.viewCenterX() + rankImgPosX, context.viewCenterY() + rankImgPosY);
        }else {
            if(resultFrame < RESULT_STATE10) {
                //称号変更
                SmartDrawer.draw(imgShougous.get(15-shogoNumBef), ImageAnchor.CENTER, 
                       context.viewCenterX() + rankImgPosX, context.viewCenterY() + rankImgPosY);
            }else if( RESULT_STATE10 <= resultFrame && resultFrame <= RESULT_STATE10 + 10) {
                float scale = 2.f - ((float)resultFrame - RESULT_STATE10) / 10.f;
                SmartDrawer.drawScale(imgShougous.get(15-shogoNum), ImageAnchor.CENTER, 
                        context.viewCenterX() + rankImgPosX, context.viewCenterY() + rankImgPosY, scale, scale);
            }else {
                SmartDrawer.draw(imgShougous.get(15-shogoNum), ImageAnchor.CENTER, 
                        context.viewCenterX() + rankImgPosX, context.viewCenterY() + rankImgPosY);
            }
        }
        
        // Incremented after drawing, so every comparison above sees this call's frame number.
        resultFrame++;
    }
    
    /**
     * True from frame 600 on; nothing in the timeline changes after 399, so the last frames hold
     * the final picture.
     */
    public boolean isRankingAnimationFinished() {
        return resultFrame >= 600;
    }
    

    /**
     * Shifts every banner by 660 in y and the player's banner by 630 in x, so the player's start x
     * of -508 becomes 122, the column's x. playerIndex must be a valid index into the list.
     */
    public void moveDefaultPos() {
        if(rankUserList == null || rankUserList.isEmpty()) {
            return;
        }
        
        for(int i=0; i<this.rankUserList.size(); i++) {
            rankUserList.get(i).movePos(0, 660);
        }
        rankUserList.get(playerIndex).movePos(630, 0);
    }
    
    /**
     * Draws the same layout as resultStateUpdate without advancing the frame or changing flags,
     * with GP drawn without the plus sign. The digit figures follow whatever animation flags are
     * set, so after resetResultState or a finished timeline they show final values.
     */
    public void drawRecordRank() {
        drawRankingBase();
        drawAvatar();
        for (int i = 0; i < rankUserList.size(); i++) {
            rankUserList.get(i).draw();
        }
        
        drawRankingHidden();
        drawRankingChar();
        drawRankingPoint(rankPoint);
        drawRankingTotal(totalRank, totalPlayer);
        this.drawRankingGP(0);
    }
    
    public void drawOtherItems() {
    }
    
    /**
     * ランキングの背景描画
     */
    private void drawRankingBase() {
        // Background centered on the screen.
        SmartDrawer.draw(mRankingBg,ImageAnchor.CENTER,getDrawCenterX(0), getDrawCenterY(0));
    }
    
    /**
     * ランキングブロックの画像消す
     */
    private void drawRankingHidden() {
        // Draws two white 307 × 107 rectangles centered at x offset 126, one at y -280 and one at
        // y 155, over the banners that scroll past those limits.
        GameContext context = GameContext.get();
        // The masks are centered at the same Y limits that isHidden uses to skip blocks.
        int width = 307;
        int height = 107;
        SmartDrawer.drawRect(context.getScreen(), getDrawCenterX(HIDDEN_BLOCK_TOP_POS_X) - width/2, getDrawCenterY(HIDDEN_BLOCK_TOP_POS_Y) - height/2, width, height, 255, 255, 255, 1);
        SmartDrawer.drawRect(context.getScreen(), getDrawCenterX(HIDDEN_BLOCK_TOP_POS_X) - width/2, getDrawCenterY(HIDDEN_BLOCK_UNDER_POS_Y) - height/2, width, height, 255, 255, 255, 1);
    }   
    
    /**
     * Full avatar at 1.3 scale, 100 px below the avatar center constants.
     */
    private void drawAvatar() {
        if(mMyAvatar != null) {
            GameContext context = GameContext.get();
            mMyAvatar.draw(context.getBatch(), Avatar.DrawType.FULL, getDrawCenterX(avtPosX), getDrawCenterY(avtPosY) - 100, 1.3f);
        }
    }
    
    /**
     * ランキングの文字・名前描画
     */
    private void drawRankingChar() {
        // Draws the fixed captions each frame. The name label gets the negated Y offset, which
        // mirrors the position about the screen center (windowY/2 - 85 instead of + 85);
        // RankingUser.draw applies the same flip with viewHeight - y before drawing through the
        // batch.
        GameContext context = GameContext.get();
        SmartDrawer.draw(mRankingNameBg, ImageAnchor.CENTER, getDrawCenterX(NAME_POS_X), getDrawCenterY(NAME_POS_Y));
        SmartDrawer.draw(mRateTxt, ImageAnchor.CENTER, getDrawCenterX(RATE_POS_X), getDrawCenterY(RATE_POS_Y));
        SmartDrawer.draw(mRatePt, ImageAnchor.CENTER, getDrawCenterX(RATE_PT_POS_X), getDrawCenterY(RATE_PT_POS_Y));
        SmartDrawer.draw(mRankTitle, ImageAnchor.CENTER, getDrawCenterX(TOTALRANK_TEXT_POS_X), getDrawCenterY(TOTALRANK_TEXT_POS_Y));
        SmartDrawer.draw(mRankKuraiTxt, ImageAnchor.CENTER, getDrawCenterX(FONT_RANK_POS_X), getDrawCenterY(FONT_RANK_POS_Y));
        
        mMyNameLabel.setPosition(getDrawCenterX(NAME_POS_X), getDrawCenterY(-NAME_POS_Y), Align.center);
        mMyNameLabel.draw(context.getBatch(), 1);
    }
    
    /**
     * ランク描画
     * @param rankPoint
     */
    private void drawRankingPoint(long rankPoint) {
        // Digits are laid out from the ones digit leftward and shrink to 0.8, 0.7 and 0.6 for six,
        // seven and eight digits. While animating, digit i appears after 16·i elapsed frames as a
        // cycling digit (resultFrame % 10) and locks 16 frames later. For 1520 (nPlace 3) starting
        // at 203, the ones digit locks at 219 and all four are fixed by 267.
        int nPlace = calcPos(nRankPoint, rankPoint);
        int roleCount = (resultFrame % 10);
        float scale = 1;
        
        if(nPlace > 4) {
            if(nPlace == 5) scale = 0.8f;
            if(nPlace == 6) scale = 0.7f;
            if(nPlace == 7) scale = 0.6f;
        }
        
        Point nPos = new Point(getDrawCenterX(RATE_NUM_POS_X) , getDrawCenterY(RATE_NUM_POS_Y));
        int animFrameMargin = 16;
        for(int i = 0; (i < RECORD_MAX_NUM) && (i <= nPlace); i++) {
           if((((this.resultFrame - this.countAnimStartFrame) / animFrameMargin) >= i) || (rankPointAnim == false) ) {
                if(rankPointAnim) {
                    if(((this.resultFrame - this.countAnimStartFrame) / animFrameMargin) > i) { 
                        SmartDrawer.drawScale(mRateNumbers.get(nRankPoint[i]),ImageAnchor.CENTER,nPos.x,nPos.y, scale, scale);
                    }else {
                        SmartDrawer.drawScale(mRateNumbers.get((roleCount)),ImageAnchor.CENTER,nPos.x,nPos.y, scale, scale);                        
                    }
                }else {
                    SmartDrawer.drawScale(mRateNumbers.get(nRankPoint[i]),ImageAnchor.CENTER,nPos.x,nPos.y, scale, scale);
                }
                nPos.x -= (int) ((mRateNumbers.get(0).getRegionWidth() + 2) * scale);
            }
        }
    }


    /**
     * トータルランキング描画
     * @param player_rank
     * @param player_total
     */
    
    private void drawRankingTotal(long player_rank, long player_total) {
        // Unlike the rank point, every digit is present from the start: with animLocalState 0 each
        // shows resultFrame % 10, and with 1 the digits lock from the ones digit leftward, one
        // every 8 frames after countAnimStartFrame. When not animating, the final digits are
        // drawn.
        Point nPos = new Point(getDrawCenterX(TOTALRANK_NUM_POS_X), getDrawCenterY(TOTALRANK_NUM_POS_Y));

        int nPlace = calcPos(nRankData, player_rank);
        
        int animFrameMargin = 8;
        int innerAnimationFrame = resultFrame - countAnimStartFrame;
        for(int i = 0; (i < RECORD_MAX_NUM) && (i <= nPlace); i++) {
            if (totalRankAnim) {
                if(animLocalState == 0) {
                    SmartDrawer.draw(mRankNumbers.get((resultFrame % 10)), ImageAnchor.CENTER, nPos.x, nPos.y);         
                }else if(animLocalState == 1){   
                    if((innerAnimationFrame / animFrameMargin) > i) { 
                        SmartDrawer.draw(mRankNumbers.get(nRankData[i]), ImageAnchor.CENTER, nPos.x, nPos.y);                    
                    }else {
                        SmartDrawer.draw(mRankNumbers.get((resultFrame % 10)), ImageAnchor.CENTER, nPos.x, nPos.y);               
                    } 
                }
            } else {
                SmartDrawer.draw(mRankNumbers.get(nRankData[i]), ImageAnchor.CENTER, nPos.x, nPos.y);
            }
            nPos.x -= mRankNumbers.get(0).getRegionWidth() + 2;
        }

        // Over the most recently locked digit, a copy grows and fades within its 8-frame slot: m
        // frames into the slot, scale is 1 + 0.2m and alpha is 1 - m/8, so m = 4 gives scale 1.8
        // and alpha 0.5. For rank 123, copies follow the digits locked at elapsed 8, 16 and 24.
        if ((totalRankAnim) && (animLocalState == 1)) { //ランキングがスケールアニメ
            if((innerAnimationFrame / animFrameMargin) > 0 ) {
                int target = (innerAnimationFrame / animFrameMargin);
                if((target != 0) && ((target - 1) <= nPlace)) {
                    nPos.x = getDrawCenterX(TOTALRANK_NUM_POS_X);
                    nPos.x -= (mRankNumbers.get(0).getRegionWidth() + 2) * (target - 1);
                    float alpha = 1.f -  (float)(innerAnimationFrame%animFrameMargin) / 8.f;
                    float scale = 1.0f + 2.f * (float)(innerAnimationFrame%animFrameMargin) / 10.f;
                    SmartDrawer.drawScale(mRankNumbers.get(nRankData[target - 1]), ImageAnchor.CENTER, nPos.x, nPos.y, scale, scale, alpha);
                }
            }
        }
    }

    /**
     * Places the GP number to the right of the logo's width. viewType 1 adds the plus sign before
     * the number and shifts the number right by the sign's width plus 10. During gpAnim, the sign,
     * number and logo share alpha = elapsed frames / 20.
     */
    private void drawRankingGP(int viewType) {
        int posX = getDrawCenterX(GP_IMG_POSX) + mGpLogo.getRegionWidth();
        int posY = getDrawCenterY(GP_IMG_POSY);
        float alpha = 1;

        if(gpAnim) {
            alpha = (float)(resultFrame - countAnimStartFrame) / 20f;
        }

        if(viewType == 1) {
            SmartDrawer.draw(mGpPlus, ImageAnchor.LEFT, posX, posY, alpha);
            posX += mGpPlus.getRegionWidth() + 10;
        }
        SmartDrawer.drawNumber(mGpNumbers, ImageAnchor.LEFT, posX, posY, gp, alpha);
        SmartDrawer.draw(mGpLogo, ImageAnchor.CENTER, getDrawCenterX(GP_IMG_POSX - 10), getDrawCenterY(GP_IMG_POSY), alpha);
        
    }



    /**
     * 称号ともにアニメーション
     * @param eff
     */
    private void drawRankingShogoChange(boolean eff) {  
        // Draws the title banner and, while eff is true, a second copy whose alpha falls from 1 to
        // 0.1 over each 10 frames, giving a repeating flash.
        int innerAnimationFrame = resultFrame - countAnimStartFrame;
        int xPos = getDrawCenterX(rankChangePosX);
        int yPos = getDrawCenterY(rankChangePosY);
        
        SmartDrawer.draw(mRankingTitle, ImageAnchor.CENTER, xPos, yPos);
        if(eff) {
            float alpha = 1.f -  (float)(innerAnimationFrame%10) / 10.f;

            SmartDrawer.draw(mRankingTitle, ImageAnchor.CENTER, xPos, yPos, alpha);
        }
    }
    

    /**
     * Drift distance of the change figures, shared by both types; the timeline sets it back to 0
     * at 170 and 291, when each figure appears.
     */
    private float upDownOffset = 0;
    
    /**
     * ランクポイント・ランクの変化描画
     */
    private void movePointUpDown(int type) {
        // type 0 shows the absolute rank point change and type 1 the absolute total rank change.
        // Both pick the up or down image from winORlose, which comes from the rank point
        // comparison. The label is left-anchored at the base x, and the digits are right-anchored
        // from 2 px to its left, moving leftward by the up digits' width in both cases.
        int moveOffset = 22; //上下移動オフセット値
        int basePosX;
        int basePosY;
        TextureRegion upDownID;
        int nPlace = 0;
        
        if(type == 0) {
            int score = Math.abs(rankPoint - rankPointBefore);
            basePosX = getDrawCenterX(RANKPOINT_UPDOWN_POSX);
            basePosY = getDrawCenterY(RANKPOINT_UPDOWN_POSY);
            upDownID = mRateUpTxt;  
            nPlace = calcPos(nRankPointUpDown, score);    
            if(winORlose == -1)                
                upDownID = mRateDownTxt;     
            
        }else {
            int score = Math.abs(totalRank - totalRankBefore);
            basePosX = getDrawCenterX(TOTALRANK_UPDOWN_POSX);
            basePosY = getDrawCenterY(TOTALRANK_UPDOWN_POSY);
            upDownID = mRankUpTxt;     
            nPlace = calcPos(nTotalRankUpDown, score);
            
            if(winORlose == -1)
            upDownID = mRankDownTxt;     
        }
        
        // A drop draws the figure 22 smaller in Y and makes it drift the other way: a rise
        // subtracts round(1 + upDownOffset) and a drop adds it. After one fading frame the offset
        // is 0.81, so the shift is 2.
        if(winORlose == -1) {
            basePosY -= moveOffset;
        }
            
        float tmpAlpha = 1.0f;
        // Per frame, upDownOffset grows by 0.81 and alpha is multiplied by 0.9. After 10 frames the
        // figure has drifted about 8 px and alpha is about 0.35. animLocalState is shared with the
        // total rank animation.
        if(animLocalState == 1) { //スケーリングとフェードアニメ
            upDownOffset += acc * acc;
            alpha *= acc;
            tmpAlpha = alpha;
        }

        SmartDrawer.draw(upDownID, ImageAnchor.LEFT, basePosX, basePosY - ((int)Math.rint(1 + upDownOffset) * winORlose), tmpAlpha);
        basePosX -= 2;
        
        for(int i = 0; (i < RECORD_MAX_NUM) && (i <= nPlace); i++) {
            int texNum;
            if(type == 0) {
                texNum = nRankPointUpDown[i];
            }else {
                texNum = nTotalRankUpDown[i];     
            }
            
            if(winORlose == 1) {
                SmartDrawer.draw(mRankUpNumbers.get(texNum), ImageAnchor.RIGHT, basePosX, basePosY - ((int)Math.rint(1 + upDownOffset)), tmpAlpha);
            } else {
                SmartDrawer.draw(mRankDownNumbers.get(texNum), ImageAnchor.RIGHT, basePosX, ((int)Math.rint(1 + upDownOffset)) + basePosY, tmpAlpha);
            }
            basePosX -= mRankUpNumbers.get(0).getRegionWidth() + 2;
        }
    }
    
    /**
     * Splits score into data with the ones digit at index 0 and returns the index of the highest
     * non-zero digit, which the draw loops use as the last digit to draw. It divides by 10^7 down
     * to 10^0 and stops once the remainder is 0, relying on the fill for the lower zeros. 1520
     * gives data[3], data[2], data[1] = 1, 5, 2, data[0] = 0 and returns 3; a score of 0 returns
     * 0, so a single 0 is drawn.
     */
    private int calcPos(int[] data, long score) {
        // 前回の桁が残らないようにクリアする
        Arrays.fill(data, 0);
        long nCnt = (long) Math.pow(10, RECORD_MAX_NUM - 1);
        int nIndex = RECORD_MAX_NUM - 1;
        int nPlace = 0;
        do {
            data[nIndex] = (int) (score / nCnt);
            score %= nCnt;
            nCnt /= 10;
            if (nPlace == 0 && data[nIndex] != 0) {
                nPlace = nIndex;
            }
            nIndex--;
        } while (score != 0);
        
        return nPlace;
    }
    
    /**
     * Converts an offset from the screen center to an absolute x; with windowX 1280, -508 becomes
     * 132.
     */
    private int getDrawCenterX(int x) {
        return windowX/2 + x;
    }
    
    /**
     * Same conversion for y, using windowY.
     */
    private int getDrawCenterY(int y) {
        return windowY/2 + y;
    }
    
    /**
     * Picks a random face among the first ten face regions for each banner, so faces can differ
     * between runs.
     */
    Random rnd = new Random();
    
    /**
     * Maps an SE_* index to its sound through rankingSElist.
     */
    private void playRankSE(int idx) {
        SoundManager.playSE(rankingSElist[idx]);
    }

    
    /**
     * One banner in the column: a position as offsets from the screen center, a rank split into
     * digits at draw time, and its own name font, which releaseFont must dispose. playerType 1
     * uses the player's banner, digits and live avatar; other types use the opponent set and the
     * random face.
     */
    private class RankingUser {
        private TextureRegion avatarTex;
        private BitmapFont nameFont;
        private Label nameLabel;
        public int texOffset;
        private String name;
        private int rank;
        private int gender;
        private TextureRegion bannerBg;
        private Array<TextureAtlas.AtlasRegion> rankNumbers;
        private TextureRegion kuraiImg;
        private int[] nRank = new int[RECORD_MAX_NUM]; // ランキング番号用配列
        private int playerType = 0; //0、通常 1、Player
        private int xPos;
        private int yPos;
        
        /**
         * Builds the name font and label at once, so each instance holds a font until releaseFont.
         * mAvatarFaces and the banner regions must already be loaded by initialize.
         */
        public RankingUser(String userName, int userRank, int userGender, int type) {
            name = userName;
            rank = userRank;
            gender = userGender;
            playerType = type;
            
            GameDefine.log("info", "RankingUser::RankingUser name=" + name
                    + ", rank=" + rank
                    + ", gender=" + gender
                    + ", playerType=" + playerType);
            
            this.avatarTex = mAvatarFaces.get(rnd.nextInt(10));

            //名前フォント取得
            nameFont = FontUtil.generateBitmapFont(16, name);
            Label.LabelStyle style = new Label.LabelStyle(nameFont, Color.BLACK);
            nameLabel = new Label(name, style);
            
            if(playerType == 1) {
                this.bannerBg = mMyUserRankBg;
                this.rankNumbers = mMyUserRankNumbers;
                this.kuraiImg = mRankMyKuraiTxt;
            }else {
                this.bannerBg = mUserRankBg;
                this.rankNumbers = mUserRankNumbers;
                this.kuraiImg = mRankUserKuraiTxt;
            }            
        }
        
        /**
         * Disposes the font and nulls it, so a second call does nothing.
         */
        public void releaseFont() {
            if(nameFont != null) {
                nameFont.dispose();
                nameFont = null;
            }
        }
        
        public void setPos(int x, int y) {
            xPos = x;
            yPos = y;
        }
        
        /**
         * Relative move used by the scroll, the slide and moveDefaultPos; it logs every call.
         */
        public void movePos(int x, int y) {
            xPos += x;
            yPos += y;
            GameDefine.log(TAG, "playerType="  + playerType + ", name="+ name + ", xPOS=" + xPos + ", movex=" + x + ", yPOS=" + yPos + ", movey=" + y);
        }

        /**
         * Hidden when y is outside -280 to 155; y values equal to either bound still count as
         * visible.
         */
        public boolean isHidden() {
            return (this.yPos < HIDDEN_BLOCK_TOP_POS_Y) || (HIDDEN_BLOCK_UNDER_POS_Y < this.yPos);
        }
        
        /**
         * Besides the y range, banners with x left of -480 are skipped, which hides the player at
         * its -508 start until the first 52 px slide step brings it to -456. The banner is
         * centered at its position and the face sits 75 px to the left. The rank suffix and then
         * the digits, with 1 px gaps, are drawn leftward, lower-right anchored from a point half
         * the banner's size minus 10 px from its center.
         */
        public void draw() {
            GameContext context = GameContext.get();
            
            if(isHidden()) return;
            if((xPos < -480) || (playerType == -1)) return;
            
            int myxPos = getDrawCenterX(this.xPos);
            int myyPos = getDrawCenterY(this.yPos);
            int nPlace = calcPos(nRank, rank);

            SmartDrawer.draw(this.bannerBg, ImageAnchor.CENTER, myxPos, myyPos);
            if (this.playerType != 1) {
                SmartDrawer.draw(this.avatarTex, ImageAnchor.CENTER, myxPos - 75, myyPos);
            } else if (mMyAvatar != null){
                float sca = 0.5f;
                // The live avatar is drawn at half scale with y converted as viewHeight - y,
                // unlike the SmartDrawer calls.
                mMyAvatar.draw(context.getBatch(), Avatar.DrawType.HALF, myxPos - 75, context.viewHeight() - myyPos, sca);
            }

            myxPos += this.bannerBg.getRegionWidth()/2 - 10;
            myyPos += this.bannerBg.getRegionHeight()/2 - 10;

            SmartDrawer.draw(this.kuraiImg, ImageAnchor.LOWERRIGHT, myxPos, myyPos);
            myxPos -= this.kuraiImg.getRegionWidth() + 1;

            for (int i = 0; (i < RankingView.RECORD_MAX_NUM) && (i <= nPlace); i++) {
                SmartDrawer.draw(this.rankNumbers.get(nRank[i]), ImageAnchor.LOWERRIGHT, myxPos, myyPos);
                myxPos -= this.rankNumbers.get(0).getRegionWidth() + 1;
            }

            // Uses the mirrored offset (-yPos) for the same reason as the player's name in
            // drawRankingChar, 20 px right of the banner center.
            nameLabel.setPosition(getDrawCenterX(xPos) + 20, getDrawCenterY(-yPos) + 10, Align.center); 
            nameLabel.draw(context.getBatch(), 1);
        }
    }
    /**
     * The ids number a 3×3 grid row by row from the upper left, so id / 3 gives the row and id % 3
     * the column.
     */
    public enum Anchor {
        ANCHOR_UPPERLEFT(0),
        ANCHOR_UPPER(1),
        ANCHOR_UPPERRIGHT(2),
        ANCHOR_LEFT(3),
        ANCHOR_CENTER(4),
        ANCHOR_RIGHT(5),
        ANCHOR_LOWERLEFT(6),
        ANCHOR_LOWER(7),
        ANCHOR_LOWERRIGHT(8);

        private final int id;
        Anchor(int id) {this.id = id;}
        public int getInt() {return id;}
    }

    /**
     * Frame the next resultStateUpdate call will act on.
     */
    public int getResultFrame() {
        return resultFrame;
    }
}
