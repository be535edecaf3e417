/*
 * Keeps one shared registry of Spine skeletons and queues their JSON files for asynchronous
 * loading through the AssetManager that ResourceManager provides. Later it returns the loaded
 * SkeletonData or pairs it with its TextureAtlas to build a SpineObject. SpineId lists each
 * skeleton's atlas path and JSON path, and the atlas path alone decides which batch loads an
 * entry: entries on TEXTURE_MENU load with the menu batch, and all others load with the game
 * batch. A batch must be queued and finished by the AssetManager before its entries are read back.
 * Every accessor logs and returns null when the manager is missing, the asset is not loaded, or
 * retrieval throws.
 */
package com.veldevo.hanafudaol.spine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.game.GameDefine;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Spineのモデル、テクスチャの読み込み、取得を管理するクラス。
 */
public class SpineManager {
    /**
     * Log tag passed to every GameDefine.loge call in this class, so each error message here can
     * be traced back to SpineManager.
     */
    private static final String TAG = "SpineManager";

    /**
     * Passed unchanged as the time scale of every SpineObject that createSpineObject builds;
     * changing it affects all of them at once.
     */
    private static final float SPINE_TIME_SCALE = 1.0f;

    /** メニュー画面用のテクスチャ名 */
    public static final String TEXTURE_MENU = "image/" + ResourceManager.LoadAtlas.INMENU.getFileName();

    /**
     * Atlas paths used by the effect entries; because neither is TEXTURE_MENU, entries referencing
     * them are queued by loadGameSkeletonData and never by loadMenuSkeletonData.
     */
    public static final String TEXTURE_HANAFUDA_EFFECT_A00 = "image/hanafuda_effect_a00.atlas";
    public static final String TEXTURE_HANAFUDA_EFFECT_A01 = "image/hanafuda_effect_a01.atlas";

    /**
     * Eagerly created when the class is initialised; together with the private constructor this
     * keeps get() returning the same instance every time.
     */
    private static final SpineManager instance = new SpineManager();

    public static SpineManager get() {
        return instance;
    }

    private SpineManager() {
    }


    /**
     * メニュー画面のSkeletonDataの非同期ロード開始
     */
    public void loadMenuSkeletonData() {
        // When the manager is null the method logs and returns before queuing anything, so
        // notifyResourceLoadStart is also skipped.
        AssetManager am = ResourceManager.get().getAssetManager();
        if (am == null) {
            GameDefine.loge(TAG, "loadMenuSkeletonData() error AssetManager is null");
            return;
        }

        // Walks every SpineId and keeps those whose atlas string equals TEXTURE_MENU by content
        // (equals, not ==). With the current enum that is everything from TITLE_A1 through
        // CONNECTION_OPPONENT_TURN.
        for (SpineId id : SpineId.values()) {
            if (id.atlas.equals(TEXTURE_MENU)) {
                // AssetManager.load only queues the request; the JSON is parsed later as the
                // manager updates, using the loader parameter that carries the entry's atlas path.
                am.load(id.json, SkeletonData.class, new SkeletonDataLoader.SkeletonDataLoaderParameter(id.atlas, false));
            }
        }
        // Called once after the loop, and it runs even when no entry matched.
        ResourceManager.get().notifyResourceLoadStart();
    }

    /**
     * 対戦画面の SkeletonData の非同期ロード開始
     */
    public void loadGameSkeletonData() {
        AssetManager am = ResourceManager.get().getAssetManager();
        if (am == null) {
            GameDefine.loge(TAG, "loadGameSkeletonData() error AssetManager is null");
            return;
        }

        // Exact complement of the menu filter, so the two load methods together cover each SpineId
        // exactly once; here that means the YAKU_* and ONLINE_* entries.
        for (SpineId id : SpineId.values()) {
            if (!id.atlas.equals(TEXTURE_MENU)) {
                am.load(id.json, SkeletonData.class, new SkeletonDataLoader.SkeletonDataLoaderParameter(id.atlas, false));
            }
        }

        // Same placement as in the menu loader: a single call after all game entries are queued.
        ResourceManager.get().notifyResourceLoadStart();
    }

    /**
     * 引数の SpineId の SkeletonData を取得する
     * @param id SpineId
     * @return 引数の SpineId の SkeletonData。存在しない場合は null を返す
     */
    public SkeletonData getSkeletonData(SpineId id) {
        // ResourceManager から AssetManager を取得する
        AssetManager am = ResourceManager.get().getAssetManager();
        // Returns null right away when no manager exists. Otherwise it reads only the JSON asset
        // and never checks the atlas, unlike createSpineObject.
        if (am == null) {
            GameDefine.loge(TAG, "getSkeletonData() error AssetManager is null");
            return null;
        }

        // getSkeleton does not check isLoaded, so for a skeleton whose batch has not finished,
        // AssetManager.get throws GdxRuntimeException, which is caught there and turned into null.
        return getSkeleton(am, id.json);
    }

    /**
     * 引数のSpineIdの SpineObject を作成する
     * @param id SpineId
     * @return 引数の SpineId の SpineObject を返す。
     */
    public SpineObject createSpineObject(SpineId id) {
        // Convenience overload: delegates with finishedValid and initStopped both false.
        return createSpineObject(id, false, false);
    }

    /**
     * 引数のSpineIdの SpineObject を作成する
     * @param id SpineId
     * @param initStopped 作成時にAnimationはstopする
     * @return 引数の SpineId の SpineObject を返す。中身がない場合はnullを返す。
     */
    public SpineObject createSpineObject(SpineId id, boolean finishedValid, boolean initStopped) {
        // Starts as null so that every failed step below falls through to the single return with
        // null.
        SpineObject spineObject = null;
        AssetManager am = ResourceManager.get().getAssetManager();
        if (am == null) {
            GameDefine.loge(TAG, "createSpineObject() error AssetManager is null");
            return spineObject;
        }

        // The atlas is checked first; if it is not loaded, the skeleton is never looked up. For
        // example, if TEXTURE_HANAFUDA_EFFECT_A00 is not yet loaded, YAKU_HANAMI_EFFECT yields
        // null after one logged error.
        TextureAtlas atlas = getTexture(am, id.atlas);
        if (atlas != null) {
            SkeletonData skeletonData = getSkeleton(am, id.json);
            if (skeletonData != null) {
                // Built only when both the atlas and the skeleton were found; both flags and
                // SPINE_TIME_SCALE are passed through unchanged.
                spineObject = new SpineObject(atlas, skeletonData, SPINE_TIME_SCALE, finishedValid, initStopped);
            }
        }
        return spineObject;
    }

    // AssetManagerよりTextureAtlasを取得する
    private TextureAtlas getTexture(AssetManager am, String texture) {
        // TextureAtlasがロード済みかを確認する
        if (!am.isLoaded(texture, TextureAtlas.class)) {
            // Checking isLoaded first keeps the normal "not loaded yet" case down to a log line
            // and a null result, without creating an exception.
            GameDefine.loge(TAG, "getTexture() error atlas=" + texture + " is not loaded.");
            return null;
        }

        TextureAtlas atlas;
        try {
            atlas = am.get(texture, TextureAtlas.class);
        } catch (GdxRuntimeException e) {
            // Any GdxRuntimeException from get is logged together with the path and becomes a null
            // result, so callers only ever see null on failure.
            GameDefine.loge(TAG, "getTexture() error atlas=" + texture + " e=" + e);
            atlas = null;
        }
        return atlas;
    }

    // AssetManagerよりSkeletonDataを取得する
    private SkeletonData getSkeleton(AssetManager am, String json) {
        // Has no isLoaded pre-check, so an asset that is not loaded reaches the catch below and
        // returns null after logging.
        SkeletonData skeletonData;
        try {
            skeletonData = am.get(json, SkeletonData.class);
        } catch (GdxRuntimeException e) {
            GameDefine.loge(TAG, "getSkeleton() error json=" + json + " e=" + e);
            skeletonData = null;
        }
        return skeletonData;
    }

    /**
     * 各Spineのファイルパスを扱う
     */
    public enum SpineId {
        // 以下、タイトル画面用

        TITLE_A1(TEXTURE_MENU, "spine/hanafuda_title_a01.json"),

        /**
         * All title entries share TEXTURE_MENU, so they are available only after
         * loadMenuSkeletonData has finished.
         */
        TITLE_A2(TEXTURE_MENU, "spine/hanafuda_title_a02.json"),

        /** タイトル画面の花札人差し指 出現 */
        TITLE_B1(TEXTURE_MENU, "spine/hanafuda_title_b01.json"),

        /** タイトル画面の花札人差し指 ループ */
        TITLE_B2(TEXTURE_MENU, "spine/hanafuda_title_b02.json"),

        /** タイトル画面の花札人差し指 タップ時にクリックする */
        TITLE_B2_A(TEXTURE_MENU, "spine/hanafuda_title_b02a.json"),

        /**
         * Its JSON path is hanafuda_title_a01a even though the constant is named B3; the path
         * string is what gets loaded.
         */
        TITLE_B3(TEXTURE_MENU, "spine/hanafuda_title_a01a.json"),


        /**
         * Also on TEXTURE_MENU, so it belongs to the menu batch.
         */
        MENU_BUTTON(TEXTURE_MENU, "spine/hanafuda_button_a01_1p.json"),

        /** メニュー右側の角度エフェクト(時計回り) */
        MENU_1(TEXTURE_MENU, "spine/hanafuda_menu01.json"),

        /** メニュー右側の角度エフェクト(時計回り) */
        MENU_1_FROM_GAME(TEXTURE_MENU, "spine/hanafuda_menu01b.json"),


        /** メニュー画面遷移で左にループする縦エフェクト */
        MENU_2(TEXTURE_MENU, "spine/hanafuda_menu02.json"),

        /** プレイヤー名登録画面での遷移画面-v */
        MENU_TRANS_FRONT(TEXTURE_MENU, "spine/hanafuda_menu03.json"),

        /** プレイヤー名登録画面での遷移画面-v */
        MENU_TRANS_BACK(TEXTURE_MENU, "spine/hanafuda_menu03a.json"),

        /** 対戦画面からメニュー画面の遷移-v */
        GAME_TRANS_FRONT(TEXTURE_MENU, "spine/hanafuda_menu04.json"),

        /** 対戦画面からメニュー画面の遷移-v */
        GAME_TRANS_BACK(TEXTURE_MENU, "spine/hanafuda_menu04a.json"),

        /** 対戦前の相手の召喚遷移-v */
        SHOBU_KOIKOI_TRANS(TEXTURE_MENU, "spine/hanafuda_menu05.json"),

        /** 対戦画面で勝っているシーン遷移-v */
        GAME_RESULT_WIN_TRANS(TEXTURE_MENU, "spine/hanafuda_menu06.json"),

        /** 対戦画面で負けているシーン遷移-v */
        GAME_RESULT_LOSE_TRANS(TEXTURE_MENU, "spine/hanafuda_menu07.json"),

        /** 対戦画面で流局しているシーン遷移-v */
        GAME_RESULT_DRAW_TRANS(TEXTURE_MENU, "spine/hanafuda_menu08.json"),


        /** 次回予告へのページ遷移 */
        GAME_RESULT_NEXT_TRANS(TEXTURE_MENU, "spine/hanafuda_menu06a.json"),

        /** 次回予告(勝ち)のループ */
        GAME_RESULT_WIN_NEXT_TRANS_LOOP(TEXTURE_MENU, "spine/hanafuda_menu06b.json"),
        /** 次回予告(勝ち)のループの煽り */
        GAME_RESULT_WIN_NEXT_TRANS_LOOP_BACK(TEXTURE_MENU, "spine/hanafuda_menu06c.json"),

        /** 次回予告(負け)のループ */
        GAME_RESULT_LOSE_NEXT_TRANS_LOOP(TEXTURE_MENU, "spine/hanafuda_menu07b.json"),
        /** 次回予告(負け)のループの煽り */
        GAME_RESULT_LOSE_NEXT_TRANS_LOOP_BACK(TEXTURE_MENU, "spine/hanafuda_menu07c.json"),

        /** 次回予告(流局)のループ */
        GAME_RESULT_DRAW_NEXT_TRANS_LOOP(TEXTURE_MENU, "spine/hanafuda_menu08b.json"),
        /** 次回予告(流局)のループの煽り */
        GAME_RESULT_DRAW_NEXT_TRANS_LOOP_BACK(TEXTURE_MENU, "spine/hanafuda_menu08c.json"),


        /**
         * These round-result skeletons use TEXTURE_MENU, so they load with the menu batch rather
         * than the game batch, even though they are game results; moving them to an effect atlas
         * would change which loader queues them.
         */
        GAME_ROUND_RESULT_WIN(TEXTURE_MENU, "spine/hanafuda_rslt_win.json"),
        GAME_ROUND_RESULT_LOSE(TEXTURE_MENU, "spine/hanafuda_rslt_lose.json"),
        GAME_ROUND_RESULT_DRAW(TEXTURE_MENU, "spine/hanafuda_rslt_draw.json"),

        // 以下、対人戦で待機する接続アニメーション用

        /** 「サーバー接続中」のアニメーション */
        CONNECTING_ANIMATION(TEXTURE_MENU, "spine/connect01.json"),
        /** 「ランダムマッチング中」のアニメーション */
        MATCHING_ANIMATION(TEXTURE_MENU, "spine/match01.json"),
        /** 「エラー」の Spineアニメーション */
        CONNECTION_ERROR_ANIMATION(TEXTURE_MENU, "spine/error01.json"),
        /** 「相手の選択を待っています」アニメーション */
        CONNECTION_OPPONENT_TURN(TEXTURE_MENU, "spine/connect02.json"),

        // ここまで

        YAKU_HANAMI_EFFECT_FRONT(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a08.json"),

        /**
         * オープン時に手前から飛んでくるフレームと花
         */
        YAKU_HANAMI_EFFECT(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_a00.json"),
        /**
         * 花見で花びらが舞うSpineのNo1
         */
        YAKU_HANAMI_HANABIRA_EFFECT1(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a02.json"),
        /**
         * 花見で花びらが舞うSpineのNo2
         */
        YAKU_HANAMI_HANABIRA_EFFECT2(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a03.json"),
        /**
         * 花見で花びらが舞うSpineのNo3
         */
        YAKU_HANAMI_HANABIRA_EFFECT3(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a04.json"),
        /**
         * 花見で花びらが舞うSpineのNo4
         */
        YAKU_HANAMI_HANABIRA_EFFECT4(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a05.json"),
        /**
         * 花見で花びらが舞うSpineのNo5
         */
        YAKU_HANAMI_HANABIRA_EFFECT5(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a06.json"),
        /**
         * 裏向きの花2枚のうち奥のもの
         */
        YAKU_HANAMI_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_a01.json"),
        /**
         * 五光 文字列
         */
        YAKU_GOKOU_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_b00.json"),
        /**
         * 五光　角度エフェクトのライト
         */
        YAKU_GOKOU_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_b01.json"),
        /**
         * 四光などが揃った時にドボン(タイミング右へ)
         */
        YAKU_SHIKOU_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_c00.json"),
        /**
         * 四光などが揃った時にドボン(角度)
         */
        YAKU_SHIKOU_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_c01.json"),
        /**
         * 雨四光 文字列
         */
        YAKU_AMESHIKOU_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_d00.json"),
        /**
         * 雨四光 角度エフェクト
         */
        YAKU_AMESHIKOU_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_d01.json"),
        /**
         * 三光 文字列
         */
        YAKU_SANKOU_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_e00.json"),
        /**
         * 三光 角度エフェクト
         */
        YAKU_SANKOU_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_e01.json"),
        /**
         * 赤短 文字列
         */
        YAKU_AKATAN_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_f00.json"),
        /**
         * 赤短 角度エフェクト
         */
        YAKU_AKATAN_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_f01.json"),
        /**
         * 青短 文字列
         */
        YAKU_AOTAN_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_g00.json"),
        /**
         * Like the other *_BACK entries it uses TEXTURE_HANAFUDA_EFFECT_A01, while its LETTER pair
         * uses A00; createSpineObject needs both atlases loaded to build the pair.
         */
        YAKU_AOTAN_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_g01.json"),
        /**
         * タネ 文字列
         */
        YAKU_TANE_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_h00.json"),
        YAKU_TANE_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_h01.json"),
        /**
         * 月見 文字列
         */
        YAKU_TSUKIMI_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_i00.json"),
        /**
         * 月見 花びらエフェクト
         */
        YAKU_TSUKIMI_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_i01.json"),
        /**
         * カス 文字列
         */
        YAKU_KASU_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_j00.json"),
        /**
         * カス 枠
         */
        YAKU_KASU_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_j01.json"),
        /**
         * カス 枠 後ろ影
         */
        YAKU_KASU_EFFECT_SHADOW(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_j02.json"),
        /**
         * タン 文字列
         */
        YAKU_TAN_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_k00.json"),
        /**
         * タン 枠
         */
        YAKU_TAN_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_k01.json"),
        /**
         * タン　枠　後ろ
         */
        YAKU_TAN_EFFECT_BACKGROUND(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_k02.json"),
        /**
         * テシ 文字列
         */
        YAKU_TESHI_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_l00.json"),

        /**
         * テシ 枠左上に出してるファイル モーション付きなしfadeout！
         */
        YAKU_TESHI_KUTTSUKI_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_l01.json"),
        /**
         * テシ 手前に出す札 モーション付き
         */
        YAKU_TESHI_EFFECT_ZOOM_FUDA(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_l02.json"),
        /**
         * テシ 手前の札の後ろに出す　円と矢印マスク モーション付き
         */
        YAKU_TESHI_EFFECT_ZOOM_SHADOW(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_l03.json"),


        /**
         * クッツキ 文字列
         */
        YAKU_KUTTSUKI_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_m00.json"),
        /**
         * クッツキ 手前に出す札 モーション付き
         */
        YAKU_KUTTSUKI_EFFECT_ZOOM_FUDA(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_m02.json"),
        /**
         * クッツキ 手前の札の後ろに出す　円と矢印マスク モーション付き
         */
        YAKU_KUTTSUKI_EFFECT_ZOOM_SHADOW(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_m03.json"),

        /**
         * 猪鹿 文字
         */
        YAKU_INOSHIKACHOU_EFFECT_LETTER(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_n00.json"),
        /**
         * 猪鹿 角度
         */
        YAKU_INOSHIKACHOU_EFFECT_BACK(TEXTURE_HANAFUDA_EFFECT_A01, "spine/hanafuda_effect_n01.json"),

        /**
         * 「スゴイ」からの雨 スキップ不可、黒帯と一緒に表示
         */
        YAKU_SOROI_EFFECT(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_swv01.json"),

        /**
         * 点数表示
         */
        YAKU_TENSUU_EFFECT_17(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc17.json"),
        /**
         * Score entries run from 17 down to 1 in declaration order, and each suffix matches the
         * number in its JSON file name, e.g. YAKU_TENSUU_EFFECT_16 maps to hanafuda_sc16.json; so
         * YAKU_TENSUU_EFFECT_17 has the lowest ordinal of the group.
         */
        YAKU_TENSUU_EFFECT_16(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc16.json"),
        YAKU_TENSUU_EFFECT_15(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc15.json"),
        YAKU_TENSUU_EFFECT_14(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc14.json"),
        YAKU_TENSUU_EFFECT_13(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc13.json"),
        YAKU_TENSUU_EFFECT_12(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc12.json"),
        YAKU_TENSUU_EFFECT_11(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc11.json"),
        YAKU_TENSUU_EFFECT_10(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc10.json"),
        YAKU_TENSUU_EFFECT_9(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc9.json"),
        YAKU_TENSUU_EFFECT_8(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc8.json"),
        YAKU_TENSUU_EFFECT_7(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc7.json"),
        YAKU_TENSUU_EFFECT_6(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc6.json"),
        YAKU_TENSUU_EFFECT_5(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc5.json"),
        YAKU_TENSUU_EFFECT_4(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc4.json"),
        YAKU_TENSUU_EFFECT_3(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc3.json"),
        YAKU_TENSUU_EFFECT_2(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc2.json"),
        YAKU_TENSUU_EFFECT_1(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_sc1.json"),
        /**
         * オンライン対戦「コイコイの二文字」の勝負シーンで出現するエフェクト
         */
        ONLINE_KOIKOI_EFFECT(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_koikoi.json"),
        /**
         * オンライン対戦「勝負」の文字が表示される勝負シーンで出現するエフェクト
         */
        ONLINE_SHOBU_EFFECT(TEXTURE_HANAFUDA_EFFECT_A00, "spine/hanafuda_effect_syoubu.json"),
        /**
         * Ends the constant list. For a new entry, the atlas argument alone decides which load
         * method queues it.
         */
        ;

        /** SkeletonDataのアトラスのファイルパス */
        String atlas;
        /** SkeletonDataのjsonのファイルパス */
        String json;

        /**
         * Stores both paths as given. The fields are package-private and read directly by the
         * SpineManager methods above.
         */
        SpineId(String atlas, String json) {
            this.atlas = atlas;
            this.json = json;
        }

        /**
         * Replaces Enum's default name-only string with both paths; for YAKU_TENSUU_EFFECT_1 it
         * returns SpineId(atlas=image/hanafuda_effect_a00.atlas, json=spine/hanafuda_sc1.json).
         */
        @Override
        public String toString() {
            return "SpineId" +
                    "(atlas=" + atlas +
                    ", json=" + json +
                    ')';
        }
    }
}
