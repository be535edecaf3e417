/*
 * Adapts the shared game scene to a match against a computer opponent. Slot 1 gets a locally
 * loaded avatar named from currentCpuName, and the opponent's card is picked from the per-frame
 * wait hook instead of arriving over the network. Network result steps become no-ops or advance
 * the state at once. Suspend and resume go through saveTurnData, which packs round state, both
 * players, every card and common and streak data into a TurnData for the abstract
 * saveTurnDataToFile, and loadTurnData, which rebuilds the scene from loadTurnDataFromFile.
 * Subclasses supply storage and may override updateDifficulty, which runs before the difficulty is
 * read.
 */
package com.veldevo.hanafudaol.scene.game;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.TurnData;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.scene.GameScene;
import com.veldevo.hanafudaol.system.HowToPlayView;
import com.veldevo.hanafudaol.util.Copy;

public abstract class CpuGameScene extends GameScene {

    private static final String TAG = "CpuGameScene";

    /**
     * Copied into avatar slot 1's name at the start of initialize, so a subclass must set it
     * before calling initialize; empty by default.
     */
    protected String currentCpuName = "";

    @Override
    public void initialize() {
        // ネームプレート読み込み前にNPCネームを設定
        GameContext ctx = GameContext.get();
        ctx.getGameSettings().m_Avatar[1].name = currentCpuName;
        super.initialize();
    }

    @Override
    protected void initializeGameVariables() {
        super.initializeGameVariables();

        // game difficulty
        updateDifficulty();
        // Read only after updateDifficulty, so a difficulty that a subclass stores in the save
        // data there is the one this scene uses.
        GameContext ctx = GameContext.get();
        m_nCpuDifficulty = ctx.getGameSaveData().getCpuDifficulty();
    }

    @Override
    protected void loadAvatar() {
        // プレイヤー:自分
        super.loadAvatar();
        // プレイヤー:CPU
        if (mAvatars[1] != null) {
            // Any avatar from an earlier load is disposed first, so repeated calls do not keep the
            // old instance's resources.
            mAvatars[1].dispose();
        }
        mAvatars[1] = new Avatar();
        mAvatars[1].loadFromAssets("image/avatar.arb");
        VolatilePlayerData vData = GameContext.get().getVolatilePlayerData();
        // Registers the new instance so code that reads slot 1 from the volatile player data sees
        // the same avatar this scene draws.
        vData.setAvatar(1, mAvatars[1]);
    }

    @Override
    protected void initializeAvatar() {
        mAvatars[0].setDrawPartsType(Avatar.DrawPartsType.AVATAR_NAME_WAKU);
        mAvatars[1].setDrawPartsType(Avatar.DrawPartsType.AVATAR_NAME_WAKU);
    }

    protected void updateDifficulty() {
        // 実装クラスで差異を実現
    }

    @Override
    protected void sceneInit() {
        super.sceneInit();
        m_timer[8].startTimer(15000);
    }

    @Override
    protected void onlineProcess() {
        // Super is not called, so no network polling runs; the only work is clearing each side's
        // message id once its timer expires while a retire value is set.
        if (m_nRetire != 0) {
            if (m_timer[3].isTimeOut())
                m_nMsgID[0] = -1;
            if (m_timer[4].isTimeOut())
                m_nMsgID[1] = -1;

        }
    }

    @Override
    protected void selectOyaFuda() {
        // Deals and shows the parent-deciding cards directly, with no exchange with a remote
        // player.
        setOyaFudaProc();
        setDisplayOyaFuda();
    }

    @Override
    protected void setDrawYamaInit() {
        // Drawing from the pile needs no network round trip here, so the state moves on at once
        // and recvDrawYamaFuda has nothing to receive.
        nextGameState(32);
    }

    @Override
    protected void recvDrawYamaFuda() {
        // nop
    }

    /**
     * 自分の手札選択時の毎フレーム処理。
     * CPU版は何もしない。
     */
    @Override
    protected void checkSelfHandSelectWait() {
    }

    /**
     * 相手の手札選択時の毎フレーム処理。
     * オンライン対戦では、相手には選択権が無く、待つのみだが、
     * CPU相手の場合は、自身の実装内で強制的に手札を選択させる必要がある。
     */
    @Override
    protected void checkOpponentHandSelectWait() {
        // The CPU picks on the 31st call at the earliest. If its hand is empty, nothing is
        // selected and the counter keeps rising.
        m_nWaitCount++;
        if (m_nWaitCount > 30) {
            int handFudaNum = m_Player[1].getHandFudaNum();
            if (handFudaNum > 0) {
                selectOpponentHand();
                setOpponentHandFudaData();
            }
        }
    }

    @Override
    protected void checkFieldSelectWait() {
        // nop
    }

    @Override
    protected void selectOpponentHand() {
        // The decision comes from local CPU logic instead of waiting for remote input.
        selectCpuOpponentHand();
    }

    @Override
    protected int opponentSelectContinue() {
        return opponentCpuSelectContinue();
    }

    @Override
    protected void sendResult(float delta) {
        // nop
    }

    @Override
    protected void checkResultConnection() {
        // With no result exchange to wait for, the local state advances at once; subclasses can
        // hold it back.
        m_nLocalState = 10;
    }

    @Override
    protected void drawResultRanking() {
        // nop
    }

    @Override
    protected void setResult() {
        // m_nResult 0, 1 and 2 are counted as win, lose and draw; any other value adds to no
        // counter.
        super.setResult();
        GameContext ctx = GameContext.get();
        // Count Game Win/Lose Count
        switch (m_nResult) {
            case 0:
                ctx.getGameSettings().addVSCPUWin();
                break;
            case 1:
                ctx.getGameSettings().addVSCPULose();
                break;
            case 2:
                ctx.getGameSettings().addVSCPUDraw();
                break;
        }
    }

    @Override
    protected void saveTurnData() {
        GameContext ctx = GameContext.get();
        GameSaveData saveData = ctx.getGameSaveData();

        // Each save builds a fresh snapshot. The arrays are copied with the scene arrays' lengths,
        // so TurnData's arrays must be at least that long, or arraycopy throws.
        TurnData turnData = new TurnData();
        turnData.cpuMode = m_nCpuMode;
        turnData.result = m_nResult;
        turnData.gameRound = m_nGameRound;
        turnData.gameMaxRound = m_nGameMaxRound;
        turnData.oyaPlayer = m_nOyaPlayer;
        turnData.nextOyaPlayer = m_nNextOyaPlayer;
        Copy.copyObjectArray(m_YamaFuda, turnData.yamaFuda);
        System.arraycopy(m_nFieldFuda, 0, turnData.fieldFuda, 0, m_nFieldFuda.length);
        System.arraycopy(m_nOyaSelFuda, 0, turnData.oyaSelectFuda, 0, m_nOyaSelFuda.length);
        System.arraycopy(m_nHikoFuda, 0, turnData.hikoFuda, 0, m_nHikoFuda.length);
        turnData.hikoFlag = m_bHikoFlag;

        // Each player and each card writes its own part of the snapshot, keyed by its index.
        m_Player[0].saveTurnData(turnData, 0);
        m_Player[1].saveTurnData(turnData, 1);
        for (int i = 0, size = m_Fuda.length; i < size; i++) {
            m_Fuda[i].saveTurnData(turnData, i);
        }
        ctx.getCommonData().saveTurnData(turnData);
        saveData.getStreakRecordData().saveTurnData(turnData);

        saveTurnDataToFile(turnData);
    }

    /**
     * 休止のロード処理
     */
    @Override
    protected boolean loadTurnData() {
        // This stays false only when loadTurnDataFromFile returns null; once data is found, both
        // branches below set it to true.
        boolean loaded = false;
        GameContext ctx = GameContext.get();
        GameSaveData saveData = ctx.getGameSaveData();

        // ターンデータ読み込み
        TurnData turnData = loadTurnDataFromFile();
        if (turnData != null) {
            // Resets the game and round and forces fixed scene states before the saved values
            // overwrite the fields; the order matters because the init calls would otherwise reset
            // restored data.
            gameInit();
            roundInit();
            changeState(100);
            changeGameState(41);
            m_nLocalState = 1;
            m_nNowPlayer = 0; // 自分のターン

            // Offline battles get the how-to-play button back.
            if (isOfflineBattle()) {
                HowToPlayView.get().setShowButton(true);
            }

            m_nCpuMode = turnData.cpuMode;
            m_nResult = turnData.result;
            m_nGameRound = turnData.gameRound;
            m_nGameMaxRound = turnData.gameMaxRound;
            m_nOyaPlayer = turnData.oyaPlayer;
            m_nNextOyaPlayer = turnData.nextOyaPlayer;
            Copy.copyObjectArray(turnData.yamaFuda, m_YamaFuda);
            // The scene arrays' lengths bound each copy, so the saved arrays must be at least as
            // long.
            System.arraycopy(turnData.fieldFuda, 0, m_nFieldFuda, 0, m_nFieldFuda.length);
            System.arraycopy(turnData.oyaSelectFuda, 0, m_nOyaSelFuda, 0, m_nOyaSelFuda.length);
            System.arraycopy(turnData.hikoFuda, 0, m_nHikoFuda, 0, m_nHikoFuda.length);
            m_bHikoFlag = turnData.hikoFlag;

            m_Player[0].loadTurnData(turnData, 0);
            m_Player[1].loadTurnData(turnData, 1);
            for (int i = 0, size = m_Fuda.length; i < size; i++)
                m_Fuda[i].loadTurnData(turnData, i);

            // 取り札の位置調整
            for (int player = 0; player < 2; ++player) {
                // Obtained-card positions are recomputed, then each obtained card's movement is
                // stepped until allActMove reports done. No frame passes in between, so the cards
                // are already in place when this call returns.
                setObtainPos(player);
                int obtainFuda, obtainNum = m_Player[player].getObtainNum();
                for (int i = 0; i < obtainNum; i++) {
                    obtainFuda = m_Player[player].getObtainFuda(i);
                    // アニメーションを最後まで進める
                    while (m_Fuda[obtainFuda].allActMove() == false)
                        ;
                }
            }
            ctx.getCommonData().loadTurnData(turnData);
            saveData.getStreakRecordData().loadTurnData(turnData);

            // 最後のhandSelectしていた手札も読み込む
            int handIndex = loadNextUserHand();
            // A negative index means no hand card was being selected; the resume still counts as
            // successful.
            if (handIndex < 0) {
                loaded = true;
            } else {
                // Restores the pending choice by enlarging that card to 1.1 scale and replaying
                // the selection.
                m_nHandIndex = handIndex;
                m_Fuda[m_Player[0].getHandFuda(m_nHandIndex)].setScale(1.1f, 1.1f);
                selectPlayerHand();

                GameDefine.log(TAG, "loadTurnData finished. success.");
                loaded = true;
            }
        }
        return loaded;
    }

    @Override
    protected void onGameSuspend() {
        super.onGameSuspend();
        // After the base suspend steps, the local continue data is sent.
        ConnectContinueManager.get().sendLocalContinueData();
    }

    /**
     * 休止データ読み込み
     * @return 休止データ。無い場合はnull
     */
    protected abstract TurnData loadTurnDataFromFile();

    /**
     * Receives the fully populated snapshot from saveTurnData; counterpart of
     * loadTurnDataFromFile.
     */
    protected abstract void saveTurnDataToFile(TurnData turnData);

}
