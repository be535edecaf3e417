/*
 * Collects the game's shared constants: limits, timings, mode and rule indices, made-hand and
 * card-type tables, and record-slot indices that size and index arrays elsewhere. It also has a
 * few static helpers. Some pack and unpack int and long values as big-endian bytes inside a byte
 * array. Two route log output to libGDX, but only while the platform reports a non-release build.
 * Class initialization asks PlatformFactory for the build kind, so PlatformFactory.get() must
 * already work before any static method or array field here is first touched; plain int and
 * boolean constants are inlined by the compiler and do not trigger that.
 */
package com.veldevo.hanafudaol.game;

import com.badlogic.gdx.Gdx;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import java.nio.ByteBuffer;

public class GameDefine
{

    public static final int APP_ID = 4;

    //===リリース関連===//

    // デバッグ機能の有効判定（リリースビルド以外で有効）
    private static final boolean _DEBUG = !isProductionConnect();
    public static final int NETVER = 100;                    // 通信時のバージョン
    public static final int MATCHING_TIME = 180;    // マッチングのタイムアウト（秒単位）

    public static final int NETWORK_TIME = 30;          // 通信のタイムアウト

    // セーブデータのバージョン
    public static final int NOW_SAVE_VERSION = 103;
    /**
     * The three OLD_SAVE_VERSION values and NOW_SAVE_VERSION are four distinct numbers, 100 to
     * 103, so a stored version number can be matched against each one to tell which of the four
     * wrote the data.
     */
    public static final int OLD_SAVE_VERSION = 100;
    public static final int OLD_SAVE_VERSION2 = 101;
    public static final int OLD_SAVE_VERSION3 = 102;

    public static final int FIELD_FUDA_MAX = 16;    // 場に出る札の枚数
    public static final int HAND_FUDA_MAX = 8;      // 手札の最大枚数　（通常なら8枚）
    /**
     * Valid card IDs run from 0 to FUDA_MAX - 1, which is the length of FUDA_TYPE. The four
     * per-type counts further down add up to this total: 5 + 9 + 10 + 24 = 48.
     */
    public static final int FUDA_MAX = 48;      // 札の最大枚数
    public static final int COUNT_MAX = 99999999;    // カウントの最大値
    public static final int SCORE_MAX = 99999;       // スコアの最大値
    /**
     * Covers made hands MH_GOKOU (0) through MH_KASU (11) and equals the number of rows in
     * MH_NEED.
     */
    public static final int MH_MAX = 12;        // メイドハンドの役種類数

    public static final int ONCE_DRAW_NUM = 4;      // 一度に引く枚数（通常なら4枚）
    public static final int GAME_PLAYER = 2;        // ゲームに参加するプレイヤー数
    public static final int FUDA_HEIGHT = 157;      // 札一枚の高さ（px）
    /**
     * At 96 px wide, five cards span exactly the 480 px screen width.
     */
    public static final int FUDA_WIDTH = 96;        // 札一枚の幅（px）

    // スクリーンサイズ
    public static final int SCREEN_WIDTH = 480;
    public static final int SCREEN_HEIGHT = 800;

    public static final int FUDA_PROP_MAX_RATIO = 1;        // 画面サイズに対する札サイズの最大値（1以下で指定）

    // 通信のタイムアウト
    public static final int CONNECT_TIMEOUT = 30;   // 接続時タイムアウトの時間
    public static final int ONLINE_TIME = 11;       // オンライン対戦時の制限時間（秒）
    public static final int ONLINE_TIME2 = 7;       // オンライン対戦時の制限時間（秒）その2
    public static final int ONLINE_TIME3 = 5;       // オンライン対戦時の制限時間（秒）その3
    public static final int MYTURN_TIME = 20;       // ユーザーの思考時間（秒）
    public static final int MSG_RETIRE_TIME = 2;    // 切断メッセージを表示させるまでの時間
    public static final int MSG_SHOW_TIME = 3;      // 切断メッセージを表示させる時間
    public static final boolean ONLINE_FREE_MATCH_VALID = true;       // フリーマッチを有効にする（false=無効 true=有効）

    // モード周り
    public static final int DEFAULT_BATTLE_MODE = -1;    // バトルモードの初期値
    public static final int DEFAULT_BATTLE_ROUND = 3;    // ラウンドの初期値
    public static final int DEFAULT_BATTLE_POINT = 20;    // 勝利点の初期値
    public static final int DEFAULT_BATTLE_DIFFICULTY = 1;       // 対戦モードの難易度初期値
    public static final int STREAK_BATTLE_ROUND = 3;     // 連勝モードのラウンド数

    /**
     * MODE_* and CPU_TYPE_* reuse the values 0 and 1, so each set needs its own field; a mode
     * value cannot be told from a CPU type by its number alone.
     */
    public static final int MODE_CPU = 0;       // 通信なしのCPU対戦
    public static final int MODE_ONLINE = 1;    // 通信ありの通常対戦
    public static final int MODE_OL_CPU = 2;    // 通信ありのCPU対戦

    // CPUの種類
    public static final int CPU_TYPE_PRACTICE = 0;
    public static final int CPU_TYPE_STREAK = 1;

    public static final int CARRIER_DOCOMO = 1; // ドコモの値
    public static final int CARRIER_AU = 2;     // auの値
    public static final int CARRIER_SOFTBANK = 3;       // ソフトバンクの値
    public static final int CARRIER_ANDROID = 4;        // ANDROIDスマートフォンの値
    public static final int CARRIER_IOS = 5;            // AppleiOSの値

    // 最大値
    public static final int NAME_BUFMAX = 32;        // 名前の文字数
    /**
     * NORMAL_SETTING_MAX equals the number of SETTING_* indices (0 to 3), and RULE_SETTING_MAX
     * equals the number of RULE_* indices (0 to 8). Adding an index means raising the matching
     * count, or arrays sized by it will be one slot short.
     */
    public static final int NORMAL_SETTING_MAX = 4;     // 通常設定の数
    public static final int RULE_SETTING_MAX = 9;       // ルール設定の数

    /**
     * The DEFAULT_* rule flags below take only these two values, so rule slots hold 1 or 0 rather
     * than booleans.
     */
    public static final int FLG_ON = 1;        // デフォルトのフラグ
    public static final int FLG_OFF = 0;           // デフォルトのフラグ
    public static final int DEFAULT_TSUKIMI = FLG_ON;        // 月見		デフォルトのフラグ
    public static final int DEFAULT_HANAMI = FLG_ON;        // 花見		デフォルトのフラグ
    public static final int DEFAULT_KUTTSUKI = FLG_ON;       // 食付き	デフォルトのフラグ
    public static final int DEFAULT_TESHI = FLG_ON;       // 手四		デフォルトのフラグ
    public static final int DEFAULT_DOUBLE = FLG_ON;       // ダブル	デフォルトのフラグ
    public static final int DEFAULT_SEVEN_UP = FLG_ON;       // セブンアップ	デフォルトのフラグ
    public static final int DEFAULT_SHIBARI = FLG_OFF;       // 縛り	デフォルトのフラグ
    public static final int DEFAULT_OYA_SELECT = 0;    // 親選択のデフォルトのフラグ	「親」

    // バトルモード（ルールにてのバトルモード）
    public static final int BATTLE_MODE_SCRAMBLE = -1;          // スクランブルモード
    /**
     * BATTLE_MODE_SCRAMBLE shares -1 with DEFAULT_BATTLE_MODE, so a rule set left at its default
     * runs in scramble mode. The monthly modes count up from 0 to 3 as the month span grows.
     */
    public static final int BATTLE_MODE_MONTH_1 = 0;    // 月間モード１ヶ月
    public static final int BATTLE_MODE_MONTH_3 = 1;    // 月間モード３ヶ月
    public static final int BATTLE_MODE_MONTH_6 = 2;    // 月間モード６ヶ月
    public static final int BATTLE_MODE_MONTH_12 = 3;   // 月間モード12ヶ月

    // フロー速度
    public static final int INTERRUPT_START_TIME = 15;  // インタラプト処理終了後何フレーム待ってから次のカードをめくるか
    public static final int INTERRUPT_TIME = 5;      // インタラプト処理が終了してから次のコマンドの処理が終わるまでのフレーム
    public static final int INTERRUPT_RESP_TIME = 10;       // インタラプト処理によるレスポンス

    public static final int DELAY_TIME = 90;            // 遅延時間

    // 演出のカウント
    public static final int FADE_COUNT = 20;
    public static final int FADE_COUNT2 = 15;
    public static final int INERTIA_COUNT = 5;
    public static final int MENU_SLIDE_COUNT = 10;
    public static final int SLIDE_DOOR_COUNT = 7;
    public static final int SLIDE_FADE_COUNT = 15;

    // 送受信状態
    public static final int RECV_NONE = 0;
    public static final int RECV_OK = 1;
    public static final int SEND_NONE = 0;
    public static final int SEND_OK = 1;

    // 勝敗に関係するもの
    public static final int RESULT_WIN = 0;      // 自分が勝利
    public static final int RESULT_LOSE = 1;      // 対戦相手が勝利
    public static final int RESULT_DRAW = 2;      // 引き分け
    public static final int RESULT_ERR_0 = 3;     // エラー結果0
    public static final int RESULT_ERR_1 = 4;     // エラー結果1
    public static final int RESULT_SCORE = 5;     // ラウンドの結果発表
    public static final int RESULT_NONE = -1;     // 何もおこらない
    /**
     * RESULT_* outcomes and RESULT_ST_* states reuse the numbers 0 to 2 for different meanings. A
     * value can only be read by knowing which set it came from, while RESULT_NONE (-1) sits
     * outside both.
     */
    public static final int RESULT_ST_NONE = 0;      // 結果なし
    public static final int RESULT_ST_START = 1;       // 勝ち負けの戦闘中
    public static final int RESULT_ST_ERR = 2;       // エラー状態

    // 役
    public static final int MH_NONE = -1;      // 無し
    /**
     * Values 0 through 11 are the row indices of MH_NEED below, a table with MH_MAX rows of six
     * ints each, listed in the same order.
     */
    public static final int MH_GOKOU = 0; // 五光
    public static final int MH_YONKOU = 1; // 四光
    public static final int MH_AMEYONKOU = 2; // 雨四光
    public static final int MH_SANKOU = 3; // 三光
    public static final int MH_INOSHIKACHOU = 4; // 猪鹿蝶
    public static final int MH_AKATAN = 5; // 赤短
    public static final int MH_AOTAN = 6; // 青短
    public static final int MH_HANAMI = 7; // 花見
    public static final int MH_TSUKIMI = 8; // 月見
    public static final int MH_TANE = 9; // たね
    public static final int MH_TAN = 10; // たん
    public static final int MH_KASU = 11; // かす
    /**
     * MH_TESHI and MH_KUTTSUKI come after the twelve made hands covered by MH_NEED and MH_MAX, so
     * they have no row in that table.
     */
    public static final int MH_TESHI = 12; // 手四
    public static final int MH_KUTTSUKI = 13; // 食付き

    // 役ごとの成立条件テーブル（MH_GOKOU～MH_KASUの順）
    public static final int[][] MH_NEED = {
            {10, 0, 0, 0, 0, 0},
            {8, 0, 0, 0, 0, 0},
            {7, 0, 0, 0, 0, 0},
            {5, 0, 0, 0, 0, 0},
            {5, 3, 20, 24, 36, 1},
            {5, 3, 1, 5, 9, 2},
            {5, 3, 21, 33, 37, 2},
            {5, 2, 8, 32, 0, 1},
            {5, 2, 28, 32, 0, 1},
            {1, 0, 0, 0, 0, 1},
            {1, 0, 0, 0, 0, 2},
            {1, 0, 0, 0, 0, 3},
    };

    // 札IDごとの札の種類（FUDA_TYPE_*）
    public static final int[] FUDA_TYPE = {
            0, 2, 3, 3, 1, 2, 3, 3,
            0, 2, 3, 3, 1, 2, 3, 3,
            1, 2, 3, 3, 1, 2, 3, 3,
            1, 2, 3, 3, 0, 1, 3, 3,
            1, 2, 3, 3, 1, 2, 3, 3,
            0, 1, 2, 3, 0, 3, 3, 3
    };

    /**
     * FUDA_TYPE above holds one of these four values for each card ID. It has 5 entries of 0, 9 of
     * 1, 10 of 2 and 24 of 3, matching the *_FUDA_NUM counts below.
     */
    public static final int FUDA_TYPE_KOU = 0;
    public static final int FUDA_TYPE_TANE = 1;
    public static final int FUDA_TYPE_TAN = 2;
    public static final int FUDA_TYPE_KASU = 3;

    // 残りメッセージ表示用
    public static final int ONLINE_MESS_BASE = 4545;      // 残りメッセージ定数値
    public static final int ONLINE_MESS_MAX = 30;         // 残りメッセージ最大値
    public static final int ONLINE_MESS_MIN = 28;         // 残りメッセージ最小値

    // 種類ごとの札の枚数
    public static final int KOU_FUDA_NUM = 5;   // 光札の枚数
    public static final int TANE_FUDA_NUM = 9;  // 種札の枚数
    public static final int TAN_FUDA_NUM = 10;  // 短冊札の枚数
    public static final int KASU_FUDA_NUM = 24;  // かす札の枚数

    /**
     * The nine anchors form a 3 by 3 grid numbered row by row, so column = value % 3 and row =
     * value / 3. For example, ANCHOR_LOWERRIGHT 8 gives column 2, row 2, and ANCHOR_CENTER 4 gives
     * column 1, row 1.
     */
    public static final int ANCHOR_LEFT = 3;
    public static final int ANCHOR_RIGHT = 5;
    public static final int ANCHOR_UPPER = 1;
    public static final int ANCHOR_LOWER = 7;
    public static final int ANCHOR_UPPERLEFT = 0;
    public static final int ANCHOR_UPPERRIGHT = 2;
    public static final int ANCHOR_LOWERLEFT = 6;
    public static final int ANCHOR_LOWERRIGHT = 8;
    public static final int ANCHOR_CENTER = 4;

    // ユーザーのプレイ結果
    public static final int PLAYRESULT_ONLINE_NUM = 0;    // オンライン対戦時のラウンド数　（一般対戦、月間対戦の区別なく）
    /**
     * PLAYRESULT_* uses each index from 0 to 18 exactly once: HANAMI is 11 and TUKIMI is 12 even
     * though they are listed in the other order. PLAYRESULT_ARCHIVE_MAX (19) is the array length
     * these fit.
     */
    public static final int PLAYRESULT_WIN_NUM = 1;       //	プレイ回数のうち勝利数
    public static final int PLAYRESULT_LOSE_NUM = 2;      //	プレイ回数のうち敗北数
    public static final int PLAYRESULT_DRAW_NUM = 3;      //	プレイ回数のうち引き分け数
    public static final int PLAYRESULT_MAX_PT = 4;        //	最高獲得ポイント
    public static final int PLAYRESULT_KOIKOI = 5;        //	コイコイ宣言回数
    public static final int PLAYRESULT_SHOBU = 6;         //	勝負を決めた回数
    public static final int PLAYRESULT_GOKO = 7;          //	五光を作った回数
    public static final int PLAYRESULT_SHIKO = 8;         //	四光を作った回数
    public static final int PLAYRESULT_AMESHIKO = 9;      //	雨四光を作った回数
    public static final int PLAYRESULT_SANKO = 10;        //	三光を作った回数
    public static final int PLAYRESULT_TUKIMI = 12;       //	月見で一杯を作った回数
    public static final int PLAYRESULT_HANAMI = 11;       //	花見で一杯を作った回数
    public static final int PLAYRESULT_AKATAN = 13;       //	赤短を作った回数
    public static final int PLAYRESULT_AOTAN = 14;        //	青短を作った回数
    public static final int PLAYRESULT_INOSHIKACHO = 15;  //	猪鹿蝶を作った回数
    public static final int PLAYRESULT_TANE = 16;         //	たねを作った回数
    public static final int PLAYRESULT_TAN = 17;          //	たんを作った回数
    public static final int PLAYRESULT_KASU = 18;         //	かすを作った回数
    public static final int PLAYRESULT_ARCHIVE_MAX = 19;  //	プレイ記録の項目数

    // ルールの定義
    public static final int RULE_BATTLE_MODE = 0;     // バトルモードのフラグ

    /**
     * RULE_* indices 0 to 8 select slots in a rule array of RULE_SETTING_MAX entries. Slots 1 to 7
     * take the FLG_ON or FLG_OFF defaults above, while slot 8 holds a difficulty rather than a
     * flag.
     */
    public static final int RULE_TSUKIMI = 1;     // 月見のフラグ
    public static final int RULE_HANAMI = 2;      // 花見のフラグ
    public static final int RULE_KUTTSUKI = 3;      // 食付きのフラグ
    public static final int RULE_TESHI = 4;       // 手四のフラグ
    public static final int RULE_DOUBLE = 5;      // ダブルのフラグ
    public static final int RULE_SHIBARI = 6;     // 縛りのフラグ
    public static final int RULE_SEVEN_UP = 7;        // セブンアップのフラグ
    public static final int RULE_BATTLE_DIFFICULTY = 8;      // 対戦モードの難易度

    // 各設定
    public static final int SETTING_BGM = 0;       // BGMのオンオフ
    public static final int SETTING_SE = 1;      // SEのオンオフ
    public static final int SETTING_VIB = 2;     // バイブレーションのオンオフ
    public static final int SETTING_GUIDE = 3;       // ガイド表示のオンオフ


    // プレイヤーの番号
    public static final int PLAYER = 0;
    /**
     * PLAYER and OPPONENT are 0 and 1, the two valid indices for the GAME_PLAYER (2) participants.
     */
    public static final int OPPONENT = 1;

    // プレイ記録の項目
    public static final int PR_OL_NUM = 0;    // オンライン対戦時のラウンド数　（一般対戦、月間対戦の区別なく）
    /**
     * PR_* is a second record index set with its own order and 17 slots (PR_MAX). It has teshi and
     * kuttsuki slots but no win, lose, draw or max-point slots, so its values must not be used as
     * PLAYRESULT_* indices, or the reverse.
     */
    public static final int PR_SHOUBU = 1;        //	勝負を決めた回数
    public static final int PR_KOIKOI = 2;        //	コイコイ宣言回数
    public static final int PR_GOKOU = 3;         //	五光		を作った回数
    public static final int PR_SHIKOU = 4;        //	四光		を作った回数

    public static final int PR_AMESHIKOU = 5;     //雨四光		を作った回数
    public static final int PR_SANKOU = 6;        //	三光		を作った回数
    public static final int PR_INOSHIKACHOU = 7;  //	猪鹿蝶	を作った回数
    public static final int PR_AKATAN = 8;        //	赤短		を作った回数
    public static final int PR_AOTAN = 9;         //	青短		を作った回数
    public static final int PR_HANAMI = 10;       //	花見		を作った回数
    public static final int PR_TSUKIMI = 11;      //	月見		を作った回数
    public static final int PR_TANE = 12;         //	たね		を作った回数
    public static final int PR_TAN = 13;          //	たん		を作った回数
    public static final int PR_KASU = 14;         //	かす		を作った回数
    public static final int PR_TESHI = 15;        //	手四		を作った回数
    public static final int PR_KUTTSUKI = 16; //	食付き	を作った回数
    public static final int PR_MAX = 17;        // 記録項目数

    /**
     * Returns the value stored in _DEBUG once, at class initialization; unlike
     * isProductionConnect, it does not ask the platform again.
     */
    public static boolean isDebugFunctionValid()
    {
        return _DEBUG;
    }

    public static boolean isProductionConnect()
    {
        // Asks the platform on every call; a true result means a release build, which turns the
        // log helpers below off.
        return PlatformFactory.get().isReleaseBuild();
    }

    // intをビッグエンディアンでbuf[index]から4バイト書き込む
    public static void intToByte(byte[] buf, int index, int val)
    {
        // ByteBuffer is big-endian by default, so 0x01020304 becomes bytes 01 02 03 04 at
        // buf[index] through buf[index + 3]. If buf is shorter than index + 4, the loop writes the
        // bytes that fit and then throws.
        byte[] bytes = ByteBuffer.allocate(4).putInt(val).array();
        for (int i = 0; i < 4; i++)
        {
            buf[index + i] = bytes[i];
        }
    }

    public static int byteToInt(byte[] buf, int offset)
    {
        // Reads the layout intToByte writes, so after intToByte(buf, i, v) the call byteToInt(buf,
        // i) returns v. Bytes FF FF FF FF give -1, because the top bit is the sign. Needs buf to
        // hold index offset + 3.
        byte[] bytes = {buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]};
        return ByteBuffer.wrap(bytes).getInt();
    }

    // longをビッグエンディアンでbuf[index]から8バイト書き込む
    public static void longToByte(byte[] buf, int index, long val)
    {
        // Same scheme over eight bytes: the most significant byte lands at buf[index], and a short
        // buf throws after a partial write.
        byte[] bytes = ByteBuffer.allocate(8).putLong(val).array();
        for (int i = 0; i < 8; i++)
        {
            buf[index + i] = bytes[i];
        }
    }

    public static long byteToLong(byte[] buf, int offset)
    {
        // Copies the eight bytes out so ByteBuffer can read them big-endian, the inverse of
        // longToByte.
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            bytes[i] = buf[offset + i];
        }
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static void log(String tag, String message)
    {
        // Messages are dropped in release builds; tag and message go to libGDX unchanged.
        if (isDebugFunctionValid())
        {
            Gdx.app.log(tag, message);
        }
    }

    public static void loge(String tag, String message)
    {
        if (isDebugFunctionValid())
        {
            // Same release-build gate as log, but written to libGDX's error channel.
            Gdx.app.error(tag, message);
        }
    }
}
