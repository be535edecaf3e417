package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.COnlineGame;

public abstract class GameScene extends BaseScene {
    protected int HAND_FUDA_OY;
    protected int HAND_FUDA_PY;
    protected int[][] FIELD_FUDA_POS;
    protected int[][][][] HAND_OFFSET;
    protected int FIELD_FUDA_HIKO_X;
    protected int FIELD_FUDA_HIKO_Y;
    protected int YAMA_FUDA_X;
    protected int YAMA_FUDA_Y;

    protected int m_nOyaPlayer         = 0;
    protected int m_nNowPlayer         = 0;
    protected int m_nYamaAppear        = 0;
    protected int m_nTargetFLD         = 0;
    protected int m_nFirstSelFLD       = 0;
    protected int m_nSecondSelFLD      = 0;

    protected Player[] m_Player;
    protected int m_nHandFuda = 0;
    protected int m_nHandIndex = 0;
    protected Fuda[] m_Fuda = null;
    protected Array<Integer> m_YamaFuda = null;
    protected int[] m_nFieldFuda = new int[8*2];
    protected boolean m_bHikoFlag      = false;
    protected int[] m_nHikoFuda        = null;

    protected int m_nLocalState        = 0;
    protected int m_nOnlineScene       = 0;

    protected int[] m_nDrawMoveCount   = new int[3];
    protected int m_nDrawMoveWait      = 0;
    protected int m_nDrawMoveFinish    = 0;

    protected boolean checkAutoOyaSelectEnd(){return true;}

    protected void gameDrawInit()
    {
        GameContext context = GameContext.get();
        int i;
        for(i = 0;i < 12 * 4;i++)
        {
            m_Fuda[i].init();
            m_Fuda[i].setVisible(false);
            m_Fuda[i].setPos(getX(YAMA_FUDA_X),getY(YAMA_FUDA_Y),0.0f,false);
            m_Fuda[i].setScale(0.75f, 0.75f);
            m_Fuda[i].setAnchor(7);
        }
        // -1 marks each selection as empty.
        m_nHandIndex        = -1;
        m_nHandFuda         = -1;
        m_nFirstSelFLD      = -1;
        m_nSecondSelFLD     = -1;
        m_nYamaAppear       = -1;
        m_nTargetFLD        = -1;

        // Both seats use 1 - m_nOyaPlayer, so player indices must be 0 and 1.
        m_nNowPlayer = m_nOyaPlayer;

        // An online receiver later replaces this order with the sender's pile in
        // initRoundDataRecv.
        m_YamaFuda.shuffle();
        String yama = "";
        for(i = 0;i < 12 * 4;i++)
        {
            yama += String.valueOf(m_YamaFuda.get(i)) + ",";
        }
        context.log(yama);
        setDrawYamaInit();
    }
    protected void gameDrawRecvYamaFuda()
    {
        GameDefine.log("ONLINE","gameDrawRecvYamaFuda:" + m_nLocalState);
        recvDrawYamaFuda();
    }

    protected int[] m_nSendData = new int[50];
    protected int[] m_nRecvData = new int[50];
    protected int m_nSendFlag = 0;
    protected int m_nRecvFlag = 0;
    protected void initRoundDataSend() {
        if(COnlineGame.getInstance().m_Online.GetStatus() == 7){
            for(int i = 0;i < 48;i++){
                m_nSendData[i] = m_YamaFuda.get(i);
            }
            // Slots 0 to 47 carry the shuffled pile; slot 48 carries the marker that
            // initRoundDataRecv on the other side branches on.
            if(m_nOyaPlayer == 1){
                m_nSendData[48]     = 111;
                m_nOnlineScene      = 201;
                m_nLocalState       = 40;
            }else{
                m_nSendData[48]     = 222;
                m_nOnlineScene      = 201;
                m_nRecvFlag         = 0;
                m_nLocalState       = 1000;
            }
        }
    }
    protected void initRoundDataRecv() {
        GameDefine.log("ONLINE","initRoundDataRecv:nRecvFlag = " + m_nRecvFlag);
        if(m_nRecvFlag == 0){
            if(COnlineGame.getInstance().m_Online.GetStatus() == 9){
                m_nOnlineScene      = 202;
            }
        }else{
            if(!isValidYamaData(m_nRecvData)){
                GameDefine.log("ONLINE","YAMADATA INVALID");
                // Clearing the flag makes the next call wait for a fresh packet, and m_YamaFuda
                // keeps its previous order.
                m_nRecvFlag = 0;
                return;
            }
            m_YamaFuda.clear();
            for(int i = 0;i < 48;i++){
                m_YamaFuda.add(m_nRecvData[i]);
                GameDefine.log("ONLINE","YamaFuda[" + i + "] = " + String.valueOf(m_YamaFuda.get(i)));
            }
            // Slot 48 carries the marker written by initRoundDataSend. 222 sends the receiver to
            // state 1001 with its send flag cleared; any other value goes to state 50.
            if(m_nRecvData[48] == 222){
                GameDefine.log("ONLINE","YAMADATA RETRY");
                m_nSendFlag         = 0;
                m_nLocalState       = 1001;
            }else{
                GameDefine.log("ONLINE","YAMADATA NORMAL");
                m_nLocalState = 50;
            }
        }
    }
    private boolean isValidYamaData(int[] data) {
        if(data == null || data.length < 12 * 4){
            return false;
        }
        boolean[] used = new boolean[12 * 4];
        for(int i = 0;i < 12 * 4;i++){
            int fuda = data[i];
            // Accepts only a permutation: the first 48 entries must be 0..47 with no repeats.
            // Entries from 48 on are not checked.
            if(fuda < 0 || fuda >= 12 * 4 || used[fuda]){
                return false;
            }
            used[fuda] = true;
        }
        return true;
    }

    protected void gameDrawWait()
    {
        for(int i = 0;i < 4;i++)
        {
            // Each of the four rounds deals 2 cards to the non-oya player, 2 to the field and 2 to
            // the oya, all popped from the end of the pile. That makes 24 cards in total and
            // leaves 24 in m_YamaFuda.
            m_Player[1 - m_nOyaPlayer].setHandFuda(i * 2 + 0, m_YamaFuda.pop());
            m_Player[1 - m_nOyaPlayer].setHandFuda(i * 2 + 1, m_YamaFuda.pop());
            for(int j = 0;j < 2;j++)
            {
                int fuda;
                // Cards that cannot be placed on the field go back to the bottom of the pile
                while(true)
                {
                    fuda = m_YamaFuda.pop();
                    if(checkDrawFieldFuda(fuda))
                    {
                        break;
                    }
                    // A rejected card goes to index 0, the bottom, so the next pop() takes a
                    // different card.
                    m_YamaFuda.insert(0,fuda);
                }
                m_nFieldFuda[i * 2 + j] = fuda;
            }
            m_Player[m_nOyaPlayer].setHandFuda(i * 2 + 0, m_YamaFuda.pop());
            m_Player[m_nOyaPlayer].setHandFuda(i * 2 + 1, m_YamaFuda.pop());
        }
        // gameDrawMove's group counters must start at 0, since their sums decide when each hand
        // and the field are complete.
        m_nDrawMoveCount[1] = m_nDrawMoveCount[2] = 0;
        m_nDrawMoveCount[0] = 0;
        m_nLocalState       = 0;
        nextGameState(33);
    }
    protected boolean checkDrawFieldFuda(int fuda)
    {
        boolean ret         = false;
        int[] odd           = new int[12];
        boolean hikoFlag    = false;

        for(int i = 0;i < 12;i++)odd[i] = 0;
        // Any non-negative value in slots 0 to 7 is counted, so slots not yet dealt this round
        // must hold a negative value for the count to cover only this deal.
        for(int i = 0;i < 8;i++)
        {
            if(m_nFieldFuda[i] >= 0)
            {
                int month = (int)(MathUtils.floor(m_nFieldFuda[i] / 4));
                odd[month]++;
                if(odd[month] == 3)
                {
                    hikoFlag = true;
                }
            }
        }
        // With a triple already on the field, a card of a month holding two or three is rejected.
        // So at most one month ever reaches three and none reaches four. For example, with months
        // {1,1,1,5,5} on the field, a month-5 or month-1 card goes back and a month-7 card stays.
        int drawMonth = (int)(MathUtils.floor(fuda / 4));
        if(hikoFlag)
        {
            if(odd[drawMonth] != 2)
            {
                if(odd[drawMonth] != 3)
                {
                    ret = true;
                }
            }
        }
        else
        {
            if(odd[drawMonth] != 3)
            {
                ret = true;
            }
        }
        return ret;
    }
    protected void gameDrawMove()
    {
        GameContext context = GameContext.get();

        switch(m_nLocalState) {
            case 0:
                for(int i = 0;i < 8;i++){
                    int fuda = m_Player[0].getHandFuda(i);
                    m_Fuda[fuda].drawInit(getHandRelativeX(0) + HAND_OFFSET[0][0][0][0],getY(HAND_FUDA_PY) + HAND_OFFSET[0][0][0][1]);
                    m_Fuda[fuda].setTargetScale(1.0f,1.0f);
                    m_Fuda[fuda].setAnchor(4);
                    fuda = m_Player[1].getHandFuda(i);
                    m_Fuda[fuda].drawInit(getHandRelativeX(1) + HAND_OFFSET[1][0][0][0],getY(HAND_FUDA_OY) + HAND_OFFSET[1][0][0][1]);
                    m_Fuda[fuda].setTargetScale(0.8f,0.8f);
                    m_Fuda[fuda].setAnchor(4);
                    m_Fuda[m_nFieldFuda[i]].drawInit(getX(FIELD_FUDA_POS[i][0]),getY(FIELD_FUDA_POS[i][1]));
                    m_Fuda[m_nFieldFuda[i]].setTargetScale(0.75f,0.75f);
                }
                // Groups alternate as non-oya hand, field, oya hand, twice over: the same order in
                // which gameDrawWait dealt them. With oya 0 that is 10, 20, 1, 10, 20, 1, then 30.
                m_nLocalState = (m_nOyaPlayer == 0)?10:1;
                break;
            case 1:
                // No break follows: setup falls through into case 2 on the same frame.
                m_nDrawMoveWait = 0;
                m_nLocalState = 2;
            case 2:
            {
                int index;
                // One card is revealed every other frame (wait 0, 2, 4, 6 gives offsets 0 to 3).
                // Finished cards are counted only once visible, so the group advances only when
                // all four are shown and done moving.
                if((m_nDrawMoveWait % 2) == 0) {
                    index = m_nDrawMoveCount[0] + (int) MathUtils.floor(m_nDrawMoveWait / 2.0f);
                    if (index < (m_nDrawMoveCount[0] + 4)) {
                        m_Fuda[m_Player[0].getHandFuda(index)].setVisible(true);
                    }
                }
                m_nDrawMoveWait++;

                int finish  = 0;
                for(int i = m_nDrawMoveCount[0];i < (m_nDrawMoveCount[0] + 4);i++) {
                    index = m_Player[0].getHandFuda(i);
                    if(m_Fuda[index].isVisible()){
                        if(m_Fuda[index].allActMove()){
                            m_Fuda[index].setConfScale();
                            finish++;
                        }
                    }
                }
                if(finish == 4){
                    m_nDrawMoveCount[0] += 4;
                    if(m_nOyaPlayer == 0){
                        if(m_nDrawMoveCount[0] == 8){
                            m_nLocalState = 30;
                        }else{
                            m_nLocalState = 10;
                        }
                    }else{
                        m_nLocalState = 20;
                    }
                }
            }
            break;
            case 10:
                m_nDrawMoveWait = 0;
                m_nLocalState = 11;
            case 11:
            {
                int index;
                if((m_nDrawMoveWait % 2) == 0) {
                    index = m_nDrawMoveCount[1] + (int) MathUtils.floor(m_nDrawMoveWait / 2.0f);
                    if (index < (m_nDrawMoveCount[1] + 4)) {
                        m_Fuda[m_Player[1].getHandFuda(index)].setVisible(true);
                    }
                }
                m_nDrawMoveWait++;

                int finish  = 0;
                for(int i = m_nDrawMoveCount[1];i < (m_nDrawMoveCount[1] + 4);i++) {
                    index = m_Player[1].getHandFuda(i);
                    if(m_Fuda[index].isVisible()){
                        if(m_Fuda[index].allActMove()){
                            m_Fuda[index].setConfScale();
                            finish++;
                        }
                    }
                }
                if(finish == 4){
                    m_nDrawMoveCount[1] += 4;
                    if(m_nOyaPlayer == 1){
                        if(m_nDrawMoveCount[1] == 8){
                            m_nLocalState = 30;
                        }else{
                            m_nLocalState = 1;
                        }
                    }else{
                        m_nLocalState = 20;
                    }
                }
            }
            break;
            case 20:
                m_nDrawMoveWait = 0;
                m_nLocalState = 21;

            case 21:
            {
                int index;
                if((m_nDrawMoveWait % 2) == 0) {
                    index = m_nDrawMoveCount[2] + (int) MathUtils.floor(m_nDrawMoveWait / 2.0f);
                    if (index < (m_nDrawMoveCount[2] + 4)) {
                        m_Fuda[m_nFieldFuda[index]].setVisible(true);
                        m_Fuda[m_nFieldFuda[index]].setReverse(false);
                    }
                }
                m_nDrawMoveWait++;

                int finish  = 0;
                for(int i = m_nDrawMoveCount[2];i < (m_nDrawMoveCount[2] + 4);i++) {
                    index = m_nFieldFuda[i];
                    if(m_Fuda[index].isVisible()){
                        if(m_Fuda[index].allActMove()){
                            m_Fuda[index].setConfScale();
                            finish++;
                        }
                    }
                }
                if(finish == 4){
                    m_nDrawMoveCount[2] += 4;
                    m_nLocalState = (m_nOyaPlayer == 0)?1:10;
                }
            }
            break;
            case 30:
                sortHandFuda();
                checkHikoFuda();
                m_nDrawMoveWait = 0;
                m_nLocalState = 40;
                break;
            case 40:
                // m_nDrawMoveWait is a phase marker here: 0 while the hand shrinks to zero width
                // and is turned face up, 100 while it widens back to 1.0. State 30 sets it to 0.
                if(m_nDrawMoveWait == 0)
                {
                    int finish = 0;
                    for(int i = 0;i < 8;i++)
                    {
                        int fuda = m_Player[0].getHandFuda(i);
                        m_Fuda[fuda].addScaleX(-0.2f);
                        if(m_Fuda[fuda].getScaleX() <= 0.0f)
                        {
                            m_Fuda[fuda].setScaleX(0.0f);
                            m_Fuda[fuda].setReverse(false);
                            finish++;
                        }
                    }
                    if(finish == 8)m_nDrawMoveWait = 100;
                }
                else if(m_nDrawMoveWait == 100)
                {
                    int finish = 0;
                    for(int i = 0;i < 8;i++)
                    {
                        int fuda = m_Player[0].getHandFuda(i);
                        m_Fuda[fuda].addScaleX(0.2f);
                        if(m_Fuda[fuda].getScaleX() >= 1.0f)
                        {
                            m_Fuda[fuda].setScaleX(1.0f);
                            finish++;
                        }
                    }
                    if(finish == 8)
                    {
                        m_nLocalState = 50;
                    }
                }
                break;
            case 50:
            {
                m_nDrawMoveFinish = 0;
                int max = 7;
                // The first four cards gather at slot 3 and the last four at slot 4 before fanning
                // out in state 51.
                int[] n = {3,3,3,3,4,4,4,4};
                for(int i = 0;i < 8;i++)
                {
                    int pl = m_Player[0].getHandFuda(i);
                    int op = m_Player[1].getHandFuda(i);
                    m_Fuda[pl].spreadInit(getHandRelativeX(0) + HAND_OFFSET[0][max][n[i]][0],getY(HAND_FUDA_PY) + HAND_OFFSET[0][max][n[i]][1],HAND_OFFSET[0][max][n[i]][2],2);
                    m_Fuda[op].spreadInit(getHandRelativeX(1) + HAND_OFFSET[1][max][n[i]][0],getY(HAND_FUDA_OY) + HAND_OFFSET[1][max][n[i]][1],HAND_OFFSET[1][max][n[i]][2],2);
                }
                m_nLocalState = 51;
                break;
            }
            case 51:
            {
                int pl,op; boolean f1,f2;
                int finish  = 0;
                int finish2 = 0;
                for(int i = 0;i < 8;i++)
                {
                    pl = m_Player[0].getHandFuda(i);
                    op = m_Player[1].getHandFuda(i);
                    f1 = m_Fuda[pl].allActMove();
                    f2 = m_Fuda[op].allActMove();
                    if(f1 && f2) {
                        finish++;
                    }
                }
                // Without a triple there are no hiko cards to wait for, so they count as already
                // done.
                if(m_bHikoFlag){
                    for(int i = 0;i < 3;i++){
                        if(m_Fuda[m_nHikoFuda[i]].move()){
                            finish2++;
                        }
                    }
                }else{
                    finish2 = 3;
                }
                if(finish == 8)
                {
                    int max = 7;
                    if(m_nDrawMoveFinish == 4){
                        if(finish2 == 3){
                            context.log("FUDA_DRAW FINISH!!!");
                            for(int i = 0;i < 8;i++)
                            {
                                // Row 7 of HAND_OFFSET holds x, y and angle (indices 0, 1, 2) per
                                // slot. The final angles are set once every card and the hiko
                                // stack are at rest.
                                m_Fuda[m_Player[0].getHandFuda(i)].setAngle(HAND_OFFSET[0][max][i][2],true);
                            }
                            for(int i = 0;i < 8;i++)
                            {
                                m_Fuda[m_Player[1].getHandFuda(i)].setAngle(HAND_OFFSET[1][max][i][2]);
                            }
                            m_nWaitCount = 0;
                            nextGameState(34);
                        }
                    }else{
                        // Each row is one fan-out step: a non-negative entry moves card i to that
                        // slot, -1 leaves it in place. After rows 0 to 2 every card i sits in slot
                        // i, for example card 0 goes 3, 2, 1, 0. Row 3 moves nothing and only
                        // spends one settled pass before the finish check at m_nDrawMoveFinish ==
                        // 4.
                        int[][] n = {{2,2,2,-1,-1,5,5,5},{1,1,-1,-1,-1,-1,6,6},{0,-1,-1,-1,-1,-1,-1,7},{-1,-1,-1,-1,-1,-1,-1,-1}};
                        m_nDrawMoveFinish++;
                        for(int i = 0;i < 8;i++)
                        {
                            if(n[m_nDrawMoveFinish - 1][i] >= 0) {
                                pl = m_Player[0].getHandFuda(i);
                                op = m_Player[1].getHandFuda(i);
                                m_Fuda[pl].spreadInit(getHandRelativeX(0) + HAND_OFFSET[0][max][n[m_nDrawMoveFinish - 1][i]][0], getY(HAND_FUDA_PY) + HAND_OFFSET[0][max][n[m_nDrawMoveFinish - 1][i]][1], HAND_OFFSET[0][max][n[m_nDrawMoveFinish - 1][i]][2], 2);
                                m_Fuda[op].spreadInit(getHandRelativeX(1) + HAND_OFFSET[1][max][n[m_nDrawMoveFinish - 1][i]][0], getY(HAND_FUDA_OY) + HAND_OFFSET[1][max][n[m_nDrawMoveFinish - 1][i]][1], HAND_OFFSET[1][max][n[m_nDrawMoveFinish - 1][i]][2], 2);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    protected void sortHandFuda()
    {
        for(int i = 0;i < 8;i++)
        {
            for(int j = i + 1;j < 8;j++)
            {
                // Exchange sort, ascending by card id, applied to both hands in the same pass.
                // Cards of one month (id / 4) end up adjacent.
                if(m_Player[0].getHandFuda(i) > m_Player[0].getHandFuda(j))
                {
                    m_Player[0].changeHandFuda(i,j);
                }
                if(m_Player[1].getHandFuda(i) > m_Player[1].getHandFuda(j))
                {
                    m_Player[1].changeHandFuda(i, j);
                }
            }
        }
    }
    protected void checkHikoFuda()
    {
        int[] checkIndex = new int[2];
        // i stops at 5 because a triple needs two later slots. checkIndex has room for only two
        // matches; the deal's limit of three cards per month among slots 0 to 7 keeps count at two
        // or less.
        loop:for(int i = 0;i < 6;i++)
        {
            int count = 0;
            for(int j = i + 1;j < 8;j++)
            {
                int fuda1 = (int)(MathUtils.floor((m_Fuda[m_nFieldFuda[i]].getFudaID()) / 4));
                int fuda2 = (int)(MathUtils.floor((m_Fuda[m_nFieldFuda[j]].getFudaID()) / 4));
                if(fuda1 == fuda2)
                {
                    checkIndex[count] = j;
                    count++;
                }
            }
            if(count == 2)
            {
                m_nHikoFuda[0]              = m_nFieldFuda[i];
                // Slots set to -1 can no longer index m_Fuda, so this must run only after the
                // field animations of states 20 and 21 have finished.
                m_nFieldFuda[i]             = -1;
                m_nHikoFuda[1]              = m_nFieldFuda[checkIndex[0]];
                m_nFieldFuda[checkIndex[0]] = -1;
                m_nHikoFuda[2]              = m_nFieldFuda[checkIndex[1]];
                m_nFieldFuda[checkIndex[1]] = -1;
                m_bHikoFlag = true;
                break loop;
            }
        }
        if(m_bHikoFlag)
        {
            for(int i = 0;i < 3;i++)
            {
                // The three cards stack 5 units apart in y at the hiko position.
                m_Fuda[m_nHikoFuda[i]].drawInit(getX(FIELD_FUDA_HIKO_X), getY(FIELD_FUDA_HIKO_Y) + i * 5);
            }
        }
    }

    protected int m_nWaitCount = 0;
    protected YakuEffect mYakuEffect = null;
    protected int m_nDelay = 0;
    protected void gameCheckTeyaku()
    {
        GameContext context = GameContext.get();
        switch(m_nLocalState) {
            case 0:
                // The oya is checked first; if it has a hand yaku, the other player is not
                // checked.
                if(checkTeyaku(m_nOyaPlayer)){
                    m_nLocalState = 1;
                }else{
                    if(checkTeyaku(1 - m_nOyaPlayer)){
                        m_nLocalState = 1;
                    }else{
                        nextGameState(40);
                        // Without a hand yaku, play moves to state 40 with m_nDelay 1 only when
                        // the oya is player 0.
                        if(m_nOyaPlayer == 0){
                            m_nDelay = 1;
                        }else{
                            m_nDelay = 0;
                        }
                    }
                }
                break;
            case 1:
                m_nWaitCount  = 0;
                SoundManager.stopBGM();
                context.setVibration(500);
                m_nLocalState = 2;
                break;
        }
        // mYakuEffect must be non-null whenever m_nLocalState is 1 or more, since it is read on
        // the same frame the state changes.
        if(m_nLocalState >= 1){
            if(mYakuEffect.isFinished()){
                if(m_nLocalState == 2){
                    m_nWaitCount++;
                    // The round-end fade starts only after the effect has finished and more than
                    // 10 further frames have passed.
                    if(m_nWaitCount > 10){
                        setRoundEndFadeIn();
                    }
                }
            }
        }
    }

}
