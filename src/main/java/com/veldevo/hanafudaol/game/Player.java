/*
 * Holds one player's state for a round: eight hand slots where -1 marks an empty slot, the list of
 * captured card IDs with per-type tallies looked up in FUDA_TYPE, made-hand flags, extra counts
 * for the last three made hands, and round, previous and total scores. The total is also kept as a
 * digit list for drawing, which setSumScore and addSumScore rebuild. saveTurnData and loadTurnData
 * copy this state to and from a TurnData slot chosen by player number. Loading recounts the type
 * tallies, because they are not among the values saved. init resets a round but keeps the total
 * and previous scores.
 */
package com.veldevo.hanafudaol.game;

import static com.veldevo.hanafudaol.game.GameDefine.FUDA_TYPE;
import static com.veldevo.hanafudaol.game.GameDefine.FUDA_TYPE_KASU;
import static com.veldevo.hanafudaol.game.GameDefine.FUDA_TYPE_KOU;
import static com.veldevo.hanafudaol.game.GameDefine.FUDA_TYPE_TAN;
import static com.veldevo.hanafudaol.game.GameDefine.FUDA_TYPE_TANE;
import static com.veldevo.hanafudaol.game.GameDefine.HAND_FUDA_MAX;
import static com.veldevo.hanafudaol.game.GameDefine.MH_MAX;
import static com.veldevo.hanafudaol.game.GameDefine.MH_TANE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.data.TurnData;
import com.veldevo.hanafudaol.util.Copy;

public class Player {

    // プレイヤー（手札・取得札・役・得点）の状態
    public static final int EX_COUNT_NUM = 3;

    /**
     * A removed card leaves its slot at -1 and other cards keep their positions; justifiedHandFuda
     * closes the gaps.
     */
    private int[] handFuda = new int[HAND_FUDA_MAX];            // 自分の手札
    /**
     * The four type counters below are recomputed in setObtainFuda and loadTurnData and reset in
     * init. clearObtainFuda and removeObtainFuda leave them unchanged.
     */
    private Array<Integer> obtainFuda = new Array<Integer>();    // 取得した札
    /**
     * Indexed directly by MH_* values 0 to MH_MAX - 1; each slot holds whatever flag setMadeHand
     * was given.
     */
    private int[] madeHand = new int[MH_MAX];               // 作った役
    /**
     * Indexed by handState - MH_TANE, so slot 0 is MH_TANE, slot 1 is MH_TAN and slot 2 is
     * MH_KASU.
     */
    private int[] exCount = new int[EX_COUNT_NUM];         // 作った役（追加カウントするもの）

    private int prevScore;                    // 前ラウンドの持ち点

    private int roundScore;                   // そのラウンドの持ち点
    private int sumScore;                     // 現在の総持ち点
    /**
     * Holds digits only, without the sign: a total of -305 is stored as [3, 0, 5].
     */
    private Array<Integer> arySumScoreNum = new Array<Integer>();        // スコア画像表示用の数値を配列表現したもの

    /**
     * A running counter moved by setHandFuda and removeHandFuda, never a recount of the slots. It
     * matches the number of filled slots only if callers set empty slots and clear filled ones.
     */
    private int handNum;                      // 手札枚数
    private int obtainKouNum;                 // 取得した光札枚数
    private int obtainTaneNum;                // 取得したタネ枚数
    private int obtainTanNum;                 // 取得したタン枚数
    private int obtainKasuNum;                // 取得したかす枚数

    public Player()
    {
        this.init();
        // Goes through setSumScore instead of a plain assignment so the digit list starts as [0].
        this.setSumScore(0);
        this.prevScore = 0;
    }

    //---初期化---//
    public void init()
    {
        // Leaves sumScore and prevScore untouched, so calling init between rounds carries the
        // totals over.
        for (int i = 0; i < HAND_FUDA_MAX; i++)
        {
            handFuda[i] = -1;
        }
        handNum = 0;

        obtainFuda.clear();
        clearMadeHandFlag();

        roundScore = 0;

        obtainKouNum = 0;
        obtainTaneNum = 0;
        obtainTanNum = 0;
        obtainKasuNum = 0;
    }

    // 役のフラグと追加カウントをクリアする
    public void clearMadeHandFlag()
    {
        // Resets both the made-hand flags and the extra counts together.
        for (int i = 0; i < MH_MAX; i++)
        {
            madeHand[i] = 0;
        }
        for (int i = 0; i < EX_COUNT_NUM; i++)
        {
            exCount[i] = 0;
        }
    }

    //---スコア操作---//
    public int getSumScore() {
        return sumScore;
    }

    public void setSumScore(int score) {
        sumScore = score;
        setArraySumScore(sumScore);
    }

    public void addSumScore(int score) {
        sumScore += score;
        setArraySumScore(sumScore);
    }

    // 総持ち点の絶対値を上位桁からの数字の配列にする
    private void setArraySumScore(int score) {
        // Logs through Gdx.app.log directly rather than GameDefine.log, so these lines are written
        // in release builds too.
        Gdx.app.log("HANFUDA", "+++++++++++++++++++++++++++++++++++++++++++++++");
        Gdx.app.log("HANFUDA", "score = " + score);
        arySumScoreNum.clear();
        int sc = Math.abs(score);
        while (true) {
            int num = sc % 10;
            Gdx.app.log("HANFUDA", "num = " + num);
            arySumScoreNum.add(num);
            // The break comes after the add, so at least one digit is always stored and 0 gives
            // [0]. For 305 the loop adds 5, 0, 3, and the reverse turns that into [3, 0, 5].
            if (sc < 10) {
                break;
            }
            sc /= 10;
        }
        arySumScoreNum.reverse(); // 最初が最上位桁になるようにする
        Gdx.app.log("HANFUDA", "+++++++++++++++++++++++++++++++++++++++++++++++");
    }

    public int getNowScore() {
        return roundScore;
    }

    public void setNowScore(int score) {
        roundScore = score;
    }

    public int getPrevScore() {
        return prevScore;
    }

    public void setPrevScore(int score) {
        prevScore = score;
    }

    public Array<Integer> getSumScoreNum() {
        return arySumScoreNum;
    }


    //---手札操作---//
    public int getHandFudaNum() {
        return handNum;
    }

    public void removeHandFuda(int del) {
        // Out-of-range indices are ignored, but an in-range slot that is already empty still
        // lowers handNum.
        if (del >= 0 && del < HAND_FUDA_MAX) {
            handFuda[del] = -1;
            handNum--;
        }
    }

    // 空いた位置を後ろの札で詰める
    public void justifiedHandFuda() {
        // Each empty slot takes the nearest later card by swapping. For example, [5, -1, -1, 7,
        // ...] becomes [5, 7, -1, -1, ...]: card order is kept, and handNum is unchanged because
        // only swaps happen.
        for (int i = 0; i < HAND_FUDA_MAX - 1; i++) {
            if (handFuda[i] == -1) {
                for (int j = i + 1; j < HAND_FUDA_MAX; j++) {
                    if (handFuda[j] >= 0) {
                        changeHandFuda(i, j);
                        break;
                    }
                }
            }
        }
    }

    public void setHandFuda(int num, int set) {
        // Writing over an occupied slot still raises handNum.
        if (num >= 0 && num < HAND_FUDA_MAX) {
            handFuda[num] = set;
            handNum++;
        }
    }

    public int[] getHandFuda() {
        // Returns the live array, so writes through it change this hand directly and leave handNum
        // as it was.
        return handFuda;
    }

    public int getHandFuda(int num) {
        // An out-of-range index reads as -1, the same as an empty slot.
        return ((num >= 0 && num < HAND_FUDA_MAX) ? handFuda[num] : -1);
    }

    public int getAvailableHandIndex() {
        for (int i = 0, len = handFuda.length; i < len; ++i) {
            if (handFuda[i] >= 0) {
                return i;
            }
        }
        // Returns 0 for an empty hand, which looks the same as a card in slot 0; check
        // getHandFudaNum or the slot's value to tell the two apart.
        return 0;
    }

    public void changeHandFuda(int s_num, int d_num) {
        // The swap runs only when both indices are in range; otherwise nothing changes.
        if (s_num >= 0 && s_num < HAND_FUDA_MAX && d_num >= 0 && d_num < HAND_FUDA_MAX) {
            int pl = handFuda[s_num];
            handFuda[s_num] = handFuda[d_num];
            handFuda[d_num] = pl;
        }
    }

    //---取得した札操作---//
    public void setObtainFuda(int getID) {
        Gdx.app.log("HanafudaOnline", "setObtainFuda : " + getID);
        obtainFuda.add(getID);
        // Recounts the whole list after each add. The ID must be from 0 to 47, or the FUDA_TYPE
        // lookup throws.
        calculateObtainFudaTypeNum();
    }

    public int getObtainFuda(int num) {
        // Returns -1 past the end; num must not be negative.
        return (obtainFuda.size > num ? obtainFuda.get(num) : -1);
    }

    public Array<Integer> getAllObtainFuda() {
        return obtainFuda;
    }

    private void calculateObtainFudaTypeNum() {
        obtainKouNum = 0;
        obtainTaneNum = 0;
        obtainTanNum = 0;
        obtainKasuNum = 0;
        int fudaID;
        for (int i = 0; i < obtainFuda.size; i++) {
            fudaID = obtainFuda.get(i);
            // FUDA_TYPE holds only the values 0 to 3, so every captured card lands in exactly one
            // tally.
            switch (FUDA_TYPE[fudaID]) {
                case FUDA_TYPE_KOU:
                    obtainKouNum++;
                    break;
                case FUDA_TYPE_TANE:
                    obtainTaneNum++;
                    break;
                case FUDA_TYPE_TAN:
                    obtainTanNum++;
                    break;
                case FUDA_TYPE_KASU:
                    obtainKasuNum++;
                    break;
            }
        }
    }

    public int getObtainKouNum()
    {
        return (obtainKouNum);
    }


    public int getObtainTaneNum() {
        return obtainTaneNum;
    }

    public int getObtainTanNum() {
        return obtainTanNum;
    }

    public int getObtainKasuNum() {
        return obtainKasuNum;
    }

    public int getObtainNum() {
        return obtainFuda.size;
    }

    public void clearObtainFuda() {
        obtainFuda.clear();
    }

    public void removeObtainFuda(int del) {
        // Removes by list position, not by card ID; later entries each move down one index.
        obtainFuda.removeIndex(del);
    }


    //----役操作----//
    public void setMadeHand(int handState, int setFlag) {
        // No range check: handState must be 0 to MH_MAX - 1, or the array access throws.
        madeHand[handState] = setFlag;
    }

    public int getMadeHand(int handState) {
        return madeHand[handState];
    }

    // MH_TANE以降の役の追加カウント
    public void setMadeExCount(int handState, int setNum) {
        // States below MH_TANE are ignored without error. For example, MH_TAN (10) writes
        // exCount[1].
        if (handState >= MH_TANE) {
            exCount[handState - MH_TANE] = setNum;
        }
    }

    public int getMadeExCount(int handState) {
        // States below MH_TANE report 0, matching the fact that they can never be set.
        return (handState >= MH_TANE ? exCount[handState - MH_TANE] : 0);
    }

    //---ターンデータ---//
    public void saveTurnData(TurnData tData, int playerNo) {
        // The TurnData arrays for playerNo must already exist with at least HAND_FUDA_MAX, MH_MAX
        // and EX_COUNT_NUM entries, or System.arraycopy throws.
        tData.playerSumScore[playerNo] = sumScore;
        tData.playerRoundScore[playerNo] = roundScore;
        tData.playerPrevScore[playerNo] = prevScore;

        tData.playerHandNum[playerNo] = handNum;
        System.arraycopy(handFuda, 0, tData.playerHandFuda[playerNo], 0, HAND_FUDA_MAX);

        System.arraycopy(madeHand, 0, tData.playerMadeHand[playerNo], 0, MH_MAX);
        System.arraycopy(exCount, 0, tData.playerExCount[playerNo], 0, EX_COUNT_NUM);

        Copy.copyObjectArray(obtainFuda, tData.playerObtainFuda[playerNo]);
    }

    public void loadTurnData(TurnData tData, int playerNo) {
        this.sumScore = tData.playerSumScore[playerNo];
        this.roundScore = tData.playerRoundScore[playerNo];
        this.prevScore = tData.playerPrevScore[playerNo];

        this.handNum = tData.playerHandNum[playerNo];
        // Copies the values into this player's own arrays, so later changes to tData do not reach
        // the player.
        System.arraycopy(tData.playerHandFuda[playerNo], 0, handFuda, 0, HAND_FUDA_MAX);

        System.arraycopy(tData.playerMadeHand[playerNo], 0, madeHand, 0, MH_MAX);
        System.arraycopy(tData.playerExCount[playerNo], 0, exCount, 0, EX_COUNT_NUM);

        Copy.copyObjectArray(tData.playerObtainFuda[playerNo], obtainFuda);
        // The type tallies are not part of TurnData, so they must be rebuilt from the captured
        // list just loaded.
        calculateObtainFudaTypeNum();
    }
}
