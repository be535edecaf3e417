package com.veldevo.hanafudaol.scene;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.effect.ShougekihaEffect;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.Timer;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.HowToPlayView;

public abstract class GameScene extends BaseScene{
    protected int FIELD_FUDA_HIKO_X;
    protected int FIELD_FUDA_HIKO_Y;
    protected int[][] FIELD_FUDA_POS;
    protected int[] HAND_FUDA_Y;
    protected int[][][][] HAND_OFFSET;

    /**
     * Indexed as [target slot % 2][0 for slots above the target, 1 for slots below][slot distance
     * - 1]; setFudaInertia only looks up distances 1 to 3.
     */
    protected static final float WIND_ROTATE[][][] = { { {0,-1.2f,-0.6f,-0.6f}, {0.6f,1.2f,0.6f,0}},
                                            {{-0.6f,-1.2f,-0.6f,0}, {0,1.2f,0.6f,0.6f}  }   };
    /**
     * Indexes 0 to 2 are for targets in field slots 0 to 2; index 3 is for every other slot.
     */
    protected static final float HIKO_WIND_ROTATE[] = { 1.2f, 0.6f, 0.6f, 0};
    protected Fuda m_Fuda[];
    protected Player m_Player[];
    protected Array<Integer> m_YamaFuda;
    protected int m_nHandIndex;
    protected int m_nTurnCount;
    protected int[] m_nRecvData = new int[50];
    protected int m_nNowPlayer;
    protected int m_nMyTurnVib;
    protected int m_nGameState;
    protected int m_nOyaPlayer;
    protected boolean m_bFieldSelectFlag;
    protected int m_nHandFuda;
    protected int m_nTargetFLD;
    protected int m_nFieldMatchIndex;
    protected int m_nYamaAppear;
    protected int m_nNagareFlag;
    protected int[] m_nHikoFuda;
    protected boolean m_bHikoFlag;
    protected int m_nFirstSelFLD;
    protected int m_nSecondSelFLD;
    protected int m_nWaitCount;
    protected int[] m_nMsgID = new int[2];
    protected int[] m_nUserData = new int[5];
    protected Array<Integer> m_MadeHandFuda;
    protected boolean m_bMadeHandFlag;
    protected int m_nResultMadeHandNo;
    protected int m_nResultScore;
    protected int m_nTeyakuPlayer;
    protected YakuAlignEffect mYakuAlignEffect;
    protected YakuEffect mYakuEffect;
    protected Avatar[] mAvatars;
    protected ShougekihaEffect mShougekihaEffect;
    protected int mZoomWaitCount;
    protected int[] m_nMoveTargetPos = new int[2];
    protected int m_nPreservedNextState;
    protected int[] m_nFieldSelIndex = new int[2];

    /**
     * Card index held in each of the 16 field slots, or a negative value when the slot is empty.
     */
    protected int[] m_nFieldFuda = new int[16];

    protected int m_nLocalState;

    /**
     * Static, so every GameScene instance shares the same nine timers.
     */
    protected static Timer m_timer[] = new Timer[9];

    /**
     * Detects a dealt-hand yaku for player pl. Cards are grouped by getFudaID()/4, so the run
     * counting below only works if the hand is ordered with same-group cards next to each other.
     */
    protected boolean checkTeyaku(int pl){
        GameContext context = GameContext.get();
        boolean teyakuFlag = false;
        int sameCount[] = new int[4];
        int playerFudaIndex = m_Player[pl].getHandFuda(0);
        int oldD = MathUtils.floor(m_Fuda[playerFudaIndex].getFudaID()/4);
        int tmp=0;
        int tn=0;
        // tn counts how many extra cards repeat the current group, and sameCount[tn] counts
        // finished runs of tn+1 cards. For example, groups 0,0,1,1,2,2,3,3 give sameCount[1]=4,
        // and a run of four cards of group 5 gives sameCount[3]=1 and tmp=5.
        for(int i=1;i<8;i++){
            playerFudaIndex = m_Player[pl].getHandFuda(i);
            int  d = MathUtils.floor(m_Fuda[playerFudaIndex].getFudaID()/4);
            if(oldD == d){
                tn++;
                // The last card has no following card to close its run, so a run that reaches the
                // end is tallied here.
                if(i==7){
                    sameCount[tn]++;
                    if(tn==3){
                        tmp=d;
                    }
                }
            }else{
                sameCount[tn]++;
                if(tn==3){
                    tmp = oldD;
                }
                oldD = d;
                tn=0;
            }
        }
        // A run of four is checked first and, if it scores, keeps the four-pairs check below from
        // running. In practice mode each of the two yaku only counts when its rule flag is on.
        if(sameCount[3]>0){
            if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[4] != 0) {
                addPlayResultCount(pl, 15, 0);
                m_nResultMadeHandNo = 12;
                teyakuFlag = true;
            }
        }
        if(!teyakuFlag && sameCount[1]==4) {
            if(!isPracticeMode() || context.getGameSettings().gameRuleFlag[3] != 0) {
                addPlayResultCount(pl, 16, 0);
                m_nResultMadeHandNo = 13;
                teyakuFlag = true;
            }

        }

        // The player holding the yaku becomes oya and wins a fixed 6 points. The avatar at 1-pl
        // reacts as the other side, so players must be 0 and 1.
        if(teyakuFlag){
            m_bMadeHandFlag = true;
            GameDefine.log("info", "GameScene m_bMadeHandFlag set true");
            m_nTeyakuPlayer = pl;
            m_nNagareFlag = 0;
            m_nOyaPlayer = pl;
            m_MadeHandFuda.clear();
            for(int i=0;i<8;i++) {
                int fudaIndex = m_Player[pl].getHandFuda(i);
                // For the run-of-four yaku only the four cards of group tmp are shown. For four
                // pairs all eight cards are shown.
                if (m_nResultMadeHandNo == 12) {
                    if (Math.floor(m_Fuda[fudaIndex].getFudaID() / 4) == tmp) {
                        m_MadeHandFuda.add(fudaIndex);
                    }
                }else{
                    m_MadeHandFuda.add(fudaIndex);
                }
            }
            m_nResultScore = 6;
            mAvatars[pl].setFaceAnime(Avatar.FaceType.HAPPY, 200);
            mAvatars[1-pl].setFaceAnime(Avatar.FaceType.SAD, 200);
            mYakuEffect.setup(m_nResultMadeHandNo, m_Fuda, m_MadeHandFuda, m_nResultScore);
        }

        return teyakuFlag;
    }

    protected void onChangeToGameHandSelect(){
    }

    protected void gameHandSelect(){
        GameContext context = GameContext.get();
        if(m_nNowPlayer==0){
            // m_nLocalState makes the turn start run once: both timers, vibration and turn data
            // are set up, and then only the wait check repeats.
            if(m_nLocalState == 0){
                m_timer[0].startTimer(90000);
                m_timer[1].startTimer(11000);
                context.setVibration(500);
                m_nMyTurnVib = 0;
                m_nLocalState = 1;
                saveTurnData();
                clearNextUserHand();
                setShowCoinButton(true);
            }
            checkSelfHandSelectWait();
        }else if(m_nNowPlayer==1){
            checkOpponentHandSelectWait();
        }
    }

    private void setShowCoinButton(boolean visible){
        // The coin button is only touched online and while the platform reports at least one coin.
        if(isOnlineBattle()) {
            if(PlatformFactory.get().getItemCoinNum()>0) {
                PlatformFactory.get().setShowCoinUseButton(visible);
            }
        }
    }

    protected void selectPlayerHand() {
        // Clears the match highlight on the local hand before the chosen card leaves it.
        for(int i=0;i<8;i++){
            int fudaIndex = m_Player[0].getHandFuda(i);
            if(fudaIndex>=0) {
                m_Fuda[fudaIndex].setMatchRect(false);
            }
        }
        this.setPutFuda(0);
        HowToPlayView.get().setShowButton(false);
        // State 42 asks the player to choose between two matching field cards, while state 50 goes
        // straight to the move animation.
        if(m_bFieldSelectFlag) {
            nextGameState(42);
        }else{
            m_nWaitCount = 0;
            nextGameState(50);
        }
        saveNextUserHand(m_nHandIndex);
        setShowCoinButton(false);

    }
    protected void setOpponentHandFudaData(){
        setPutFuda(1);
        m_Fuda[m_nHandFuda].setReverse(false);
        m_nWaitCount = 0;
        nextGameState(50);
        cancelObtainZoom();
    }

    //定義：連続移動ウェイト
    protected void gameMoveWait(){
        for(int i=0;i<8;i++){
            int ii = m_Player[0].getHandFuda(i);
            if(ii>=0){
                if(m_nHandIndex != i){
                    m_Fuda[ii].moveRound();
                }
            }
        }
        m_nWaitCount++;
        if(m_nWaitCount <= 4){
            m_Fuda[m_nHandFuda].runScale();
            m_Fuda[m_nHandFuda].runup();
        }else if(m_nWaitCount > 8){
            nextGameState(51);
            int count =0;
            // count skips the chosen card's slot, so the remaining cards fill packed layout slots
            // picked by hand size. The last flag is true for player 0 and false for player 1.
            for(int i=0;i<8;i++){
                int ii = m_Player[m_nNowPlayer].getHandFuda(i);
                if(ii>=0){
                    if(m_nHandIndex != i){
                        int num = m_Player[m_nNowPlayer].getHandFudaNum();
                        m_Fuda[ii].setPos(
                                getHandRelativeX(m_nNowPlayer) + HAND_OFFSET[m_nNowPlayer][num-1][count][0],
                                getY(HAND_FUDA_Y[m_nNowPlayer]) + HAND_OFFSET[m_nNowPlayer][num-1][count][1],
                                HAND_OFFSET[m_nNowPlayer][num-1][count][2],
                                new boolean[]{true, false}[m_nNowPlayer]);
                        count++;
                    }
                }
            }
        }
    }
    protected void gameHandMove(){
        if(m_Fuda[m_nHandFuda].allActMove()){
            boolean yakuReach;
            float spd;
            m_Fuda[m_nHandFuda].setConfScale();
            yakuReach = checkReachFlag(51);
            spd = m_Fuda[m_nHandFuda].getMoveSpeed();
            // The speed is doubled only while setFudaInertia runs, so a reach move pushes the
            // nearby cards harder. It is restored afterwards and the reach zoom (state 300) runs
            // before state 52.
            if(yakuReach) {
                GameDefine.log("info", "GameScene.gameHandMove checkReachFlag realCheck getReach");
                m_Fuda[m_nHandFuda].setMoveSpeed(spd * 2.0f);
                mYakuAlignEffect.setTargetFuda(m_Fuda[m_nHandFuda]);
                mShougekihaEffect.setTargetFuda(m_Fuda[m_nHandFuda]);
            }else{
                SoundManager.playSE(SoundManager.Se.SE_FUDA);
            }
            setFudaInertia(m_nHandFuda, m_nTargetFLD);
            if(yakuReach){
                m_Fuda[m_nHandFuda].setMoveSpeed(spd);
                mZoomWaitCount = 0;
                preserveNextGameState(300, 52);
            }else {
                nextGameState(52);
            }
            m_nWaitCount = 0;
        }
    }
    protected void setFudaInertia(int move_id, int fld_id){
        GameContext context = GameContext.get();
        float baseX,baseY;
        // Target 16 is the hiko stack. Its cards are carried along with the moving card, and the
        // field cards in slots 0 to 2 get the opposite of the stack's wind angle.
        if(fld_id==16){
            if(m_nHikoFuda[0]>=0){
                baseX = m_Fuda[	m_nHikoFuda[0]].getX();
                baseY = m_Fuda[	m_nHikoFuda[0]].getY();
            }else{
                baseX = getX(FIELD_FUDA_HIKO_X);
                baseY = getY(FIELD_FUDA_HIKO_Y);
            }
            for(int i=0;i<3;i++){
                if(m_nHikoFuda[i]>=0){
                    m_Fuda[m_nHikoFuda[i]].setInertia(
                            m_Fuda[move_id].getMoveSpeed(),
                            m_Fuda[move_id].getMoveAngle(),
                            false);
                }
            }
            for(int i=0;i<16;i++){
                if(m_nFieldFuda[i]>=0){
                    float ang = 0;
                    if(i<3) ang = -HIKO_WIND_ROTATE[i];
                    m_Fuda[m_nFieldFuda[i]].setWindPressure(
                            m_Fuda[move_id].getMoveSpeed(), baseX,
                            baseY, ang);
                }
            }

        }else{
            // The wind centre is the card already in the target slot if there is one, otherwise
            // the slot's fixed position.
            baseX = getX(FIELD_FUDA_POS[fld_id][0]);
            baseY = getY(FIELD_FUDA_POS[fld_id][1]);
            if(m_nFieldFuda[fld_id]>=0){
                baseX = m_Fuda[	m_nFieldFuda[fld_id]].getX();
                baseY = m_Fuda[	m_nFieldFuda[fld_id]].getY();
            }
            if(m_bHikoFlag){
                int f;
                if(fld_id<3) f = fld_id;
                else f = 3;
                float angle=HIKO_WIND_ROTATE[f];
                for(int i=0;i<3;i++){
                    if(m_nHikoFuda[i]>=0){
                        context.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        m_Fuda[m_nHikoFuda[i]].setWindPressure(m_Fuda[move_id].getMoveSpeed(),
                                baseX, baseY,angle);
                        context.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    }
                }
            }
            for(int i=0;i<16;i++){
                if(m_nFieldFuda[i]>=0){
                    if(fld_id == i){
                        m_Fuda[m_nFieldFuda[i]].setInertia(
                                m_Fuda[move_id].getMoveSpeed(),
                                m_Fuda[move_id].getMoveAngle(),
                                false);
                    }else{
                        float ang=0;
                        // Only cards 1 to 3 slots away get a tilt. Example: target 4 and card 6
                        // give WIND_ROTATE[0][0][1] = -1.2, and cards 4 or more slots away get 0.
                        int f = Math.abs(i - fld_id);
                        if(f<4){
                            if(i>fld_id){
                                ang = WIND_ROTATE[fld_id%2][0][f-1];
                            }else{
                                ang = WIND_ROTATE[fld_id%2][1][f-1];
                            }
                        }
                        m_Fuda[m_nFieldFuda[i]].setWindPressure(
                                m_Fuda[move_id].getMoveSpeed(),
                                baseX, baseY,ang);
                    }
                }
            }
        }
        // When the drawn card moves, a hand card still on screen is also blown, with no tilt.
        if( m_nHandFuda>=0 && m_nHandFuda != move_id ){
            m_Fuda[m_nHandFuda].setWindPressure(
                    m_Fuda[move_id].getMoveSpeed(),
                    baseX, baseY, 0);
        }
        m_Fuda[move_id].setInertia(
                m_Fuda[move_id].getMoveSpeed(),
                m_Fuda[move_id].getMoveAngle(),
                true);
    }

    protected void gameHandMoveEnd(){
        GameContext context = GameContext.get();
        m_nWaitCount++;
        // Frames 1 to 5 animate the pushed cards, frames 6 to 10 let them rest, and frame 11
        // settles the move and draws from the yama.
        if(m_nWaitCount <= 5){
            moveInertia();
        }else if(m_nWaitCount > 10){
            for(int i=0;i<16;i++){
                if(m_nFieldFuda[i]>=0){
                    m_Fuda[m_nFieldFuda[i]].clearInertia();
                }
            }
            m_Fuda[m_nHandFuda].clearInertia();
            // A negative m_nFirstSelFLD means the hand card matched nothing, so it stays on the
            // field in the target slot and leaves the hand.
            if(m_nFirstSelFLD<0){
                m_nFieldFuda[m_nTargetFLD]=m_nHandFuda;
                m_nHandIndex = -1;
                m_nHandFuda=-1;
            }
            // Takes the last card of m_YamaFuda, so the yama must not be empty here.
            m_nYamaAppear = m_YamaFuda.pop();
            boolean pairFlag=true;
            m_nSecondSelFLD = checkFieldFudaMatch(m_Fuda[m_nYamaAppear].getFudaID());
            if(m_bFieldSelectFlag){
                // The local player picks the pair for the drawn card later, so pairing is held
                // back and both candidates are raised. The opponent's pick is the received choice
                // online, or otherwise the candidate with the lower fuda ID.
                if(m_nNowPlayer==0){
                    pairFlag=false;
                    m_nFieldMatchIndex = -1;
                    int fL = m_nFieldFuda[m_nFieldSelIndex[0]];
                    int fR = m_nFieldFuda[m_nFieldSelIndex[1]];
                    m_Fuda[fL].setAngle(
                            m_Fuda[fL].getAngle(),true);
                    m_Fuda[fR].setAngle(
                            m_Fuda[fR].getAngle(),true);
                }else{
                    m_bFieldSelectFlag=false;
                    if(isOnlineBattle()){
                        m_nSecondSelFLD= m_nUserData[2];
                    }else {
                        int f1 = m_nFieldFuda[m_nFieldSelIndex[0]];
                        int f2 = m_nFieldFuda[m_nFieldSelIndex[1]];
                        if (m_Fuda[f1].getFudaID() < m_Fuda[f2].getFudaID()) {
                            m_nSecondSelFLD = m_nFieldSelIndex[0];
                        } else {
                            m_nSecondSelFLD = m_nFieldSelIndex[1];
                        }
                    }
                }

            }
            if(pairFlag) {
                setTargetPos(m_nSecondSelFLD);
                m_Fuda[m_nYamaAppear].moveInit(m_nMoveTargetPos[0], m_nMoveTargetPos[1]);
                m_Fuda[m_nYamaAppear].setTargetScale(0.75f, 0.75f);
            }

            m_Fuda[m_nYamaAppear].fudaTurnOver(0);
            m_Fuda[m_nYamaAppear].setVisible(true);
            m_nWaitCount = 0;
            m_nTurnCount = 0;
            for(int i=0;i<16;i++){
                context.log("FIELD_FUDA["+i+"] = "+m_nFieldFuda[i]);
            }
            context.log("m_nFirstSelFLD = " + m_nFirstSelFLD);
            context.log("m_nHandIndex="+m_nHandIndex);
            context.log("m_nHandFuda = "+m_nHandFuda);
            context.log("m_nTargetFLD = "+m_nTargetFLD);
            // A received value of -1 means the opponent sent no message, so timer 4 and the
            // message ID are left alone.
            if(isOnlineBattle() && m_nNowPlayer == 1 && m_nRecvData[4] != -1){
                m_timer[4].startTimer(3000);
                m_nMsgID[1] = ((m_nRecvData[4]-4545)%30);
            }
            nextGameState(60);
        }
    }
    protected void moveInertia(){
        for(int i=0;i<16;i++){
            if(m_nFieldFuda[i]>=0){
                m_Fuda[m_nFieldFuda[i]].moveInertia();
            }
        }
        if(m_bHikoFlag){
            for(int i=0;i<3;i++){
                if(m_nHikoFuda[i]>=0){
                    m_Fuda[m_nHikoFuda[i]].moveInertia();
                }
            }
        }
        if(m_nHandFuda>=0){
            m_Fuda[m_nHandFuda].moveInertia();
        }
        if(m_nYamaAppear>=0){
            m_Fuda[m_nYamaAppear].moveInertia();
        }
    }

    protected void gameYamaRunup(){
        GameContext context = GameContext.get();
        // Phase 0 flips the drawn card until its width reaches 0 and then shows its face. Phase 1
        // grows it until the width reaches 1.2. Phase 2 waits 6 frames before the move in state
        // 62.
        if(m_nTurnCount==0){
            m_Fuda[m_nYamaAppear].fudaTurnOver(m_nTurnCount);
            if(m_Fuda[m_nYamaAppear].getScaleX() <= 0){
                context.log("gameYamaSelect: scaleX=0");
                m_Fuda[m_nYamaAppear].setReverse(false);
                m_nTurnCount=1;
            }
        }else if(m_nTurnCount==1){
            m_Fuda[m_nYamaAppear].fudaTurnOver(m_nTurnCount);
            m_Fuda[m_nYamaAppear].runup();
            if(m_Fuda[m_nYamaAppear].getScaleX() >= 1.2f){
                if(m_bFieldSelectFlag) {
                    nextGameState(61);
                }else{
                    m_nTurnCount = 2;
                }
            }
        }else{
            m_nWaitCount++;
            if(m_nWaitCount > 6){
                nextGameState(62);
            }
        }
    }
    protected void gameFieldSelect(){
        if(m_nLocalState == 0){
            m_timer[1].startTimer(7000);
            m_nLocalState = 1;
        }
        checkFieldSelectWait();
    }

    protected void selectPlayerField(){
        int fL,fR;
        fL = m_nFieldFuda[m_nFieldSelIndex[0]];
        fR = m_nFieldFuda[m_nFieldSelIndex[1]];
        m_Fuda[fL].setAngle(
                m_Fuda[fL].getAngle());
        m_Fuda[fR].setAngle(
                m_Fuda[fR].getAngle());

        // State 42 means the choice is for the hand card, and the other case is for the drawn yama
        // card. The result is stored in m_nUserData[1] or [2] for sending, and both candidates are
        // lowered again first.
        if(m_nGameState == 42){
            m_nFirstSelFLD = m_nFieldMatchIndex;
            m_nUserData[1] = m_nFirstSelFLD;
            setTargetPos(m_nFirstSelFLD);
            m_Fuda[m_nHandFuda].moveInit(m_nMoveTargetPos[0],m_nMoveTargetPos[1]);
            m_Fuda[m_nHandFuda].setTargetScale(0.75f,0.75f);
            m_nWaitCount = 0;
            nextGameState(50);
        }else{
            m_nSecondSelFLD = m_nFieldMatchIndex;
            m_nUserData[2] = m_nSecondSelFLD;
            setTargetPos(m_nSecondSelFLD);
            m_Fuda[	m_nYamaAppear].moveInit(m_nMoveTargetPos[0], m_nMoveTargetPos[1]);
            m_Fuda[m_nYamaAppear].setTargetScale(0.75f,0.75f);
            nextGameState(62);
        }
    }

    protected void gameYamaMove(){
        if(m_Fuda[m_nYamaAppear].allActMove()){
            boolean yakuReach;
            float spd;
            //初期設定上の回転補正
            m_Fuda[m_nYamaAppear].setConfScale();
            yakuReach = checkReachFlag(62);
            spd = m_Fuda[m_nYamaAppear].getMoveSpeed();
            // As in gameHandMove, the doubled speed only affects the push on nearby cards, and the
            // zoom runs before state 63.
            if(yakuReach) {
                GameDefine.log("info", "GameScene.gameYamaMove checkReachFlag getReach");
                m_Fuda[m_nYamaAppear].setMoveSpeed(spd * 2.0f);
                mYakuAlignEffect.setTargetFuda(m_Fuda[m_nYamaAppear]);
                mShougekihaEffect.setTargetFuda(m_Fuda[m_nYamaAppear]);
            }else{
                SoundManager.playSE(SoundManager.Se.SE_FUDA);
            }
            setFudaInertia(m_nYamaAppear, m_nTargetFLD);
            if(yakuReach){
                m_Fuda[m_nYamaAppear].setMoveSpeed(spd);
                mZoomWaitCount = 0;
                preserveNextGameState(300, 63);
            }else {
                nextGameState(63);
            }
            m_nWaitCount = 0;
        }
    }

    protected void gameYakuZoomSetup(){
        Fuda targetFuda = mYakuAlignEffect.getTargetFuda();
        // The align effect starts only once the target card has stopped moving. The state stored
        // earlier is carried on through 301 and 302.
        if(targetFuda.allActMove()){
            mYakuAlignEffect.setup();
            preserveNextGameState(301, m_nPreservedNextState);
        }
    }

    protected void gameYakuZoom(){
        if(mYakuAlignEffect.isFinished()){
            // The sound and shock wave start on the first frame after alignment, and the unzoom
            // begins after 19 frames.
            if(mZoomWaitCount == 0) {
                SoundManager.playSE(SoundManager.Se.SE_FUDA_B);
                mShougekihaEffect.setup();
            }
            mZoomWaitCount++;
            if(mZoomWaitCount > 18){
                mYakuAlignEffect.unzoomSetup();
                GameDefine.log("info", "gameYakuZoom isFinished true.");
                preserveNextGameState(302, m_nPreservedNextState);
            }
        }
    }
}
