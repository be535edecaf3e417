package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.Player;
import com.veldevo.hanafudaol.online.Timer;

public abstract class GameScene extends BaseScene{

protected enum RoundResult
{
	NONE,
	WIN,
	LOSE,
	DRAW
};

	protected Array<TextureAtlas.AtlasRegion> imgGameNumTexture;
	
	protected Array<TextureAtlas.AtlasRegion> imgGameWordTexture;
	protected Array<TextureAtlas.AtlasRegion> imgGameWhiteNumTexture;
	protected Array<TextureAtlas.AtlasRegion> imgGameWhiteWordTexture;
	
	protected Array<TextureAtlas.AtlasRegion> imgResultBlackWordTexture;
	protected Array<TextureAtlas.AtlasRegion> imgResultWhiteWordTexture;
	
	protected BitmapFont mNameFont;

	protected int[] m_nUserData = new int[5];
	
	/**
	 * Static, so every GameScene shares these nine timers.
	 */
	protected static Timer[] m_timer = new Timer[9];// タイマー

	// 試合用メンバー変数群

	protected int m_nNowPlayer;	///< 現在プレイヤー番号(0:プレイヤー、1:CPU)
	protected int m_nHandIndex;///< 選択札FLDリスト保管先
	protected int m_nTargetFLD;	///< 選択位置フィールド番号保管先
	protected int m_nFieldMatchIndex;	///< フィールドマッチングしたフィールドインデックス
	protected int m_nFirstSelFLD;	///< 札を置くフィールド
	protected int[] m_nMoveTargetPos = new int[2];	///< 札移動位置XY
	protected int m_nDrawMoveWait;	///< 取得札移動ウェイト
	protected int m_nHandFuda;		///< 出す手札
	protected int m_nGameRound;	///< 0:初回,1:継続
	protected int m_nNextOyaPlayer;   ///< 次ラウンドの親プレイヤー
	protected int m_nOyaPlayer;   ///< 親プレイヤー(0:ユーザー、1:CPU)
	protected int m_nRetire;
	protected int m_nSendFlag;
	protected int m_nRecvFlag;

	//各種位置
	protected int[] m_nFieldFuda = new int [16];	///< 場札
	protected Fuda[] m_Fuda;
	protected Player[] m_Player;

	protected int FUDA_HEIGHT;
	protected int[] HAND_FUDA_Y;
	protected int FUDA_WIDTH;

	// 定数
	protected static final int MH_POS_WIDTH[]	= { 120, 110, 100, 90, 80, 72 };	///< 役花札の配置(幅)
	protected int RESULT_MH_WIDTH;

	/// 試合用ロジックメンバー変数群
	protected Array<Integer> m_YamaFuda;	///< 山用花札
	protected Array<Integer> m_MadeHandFuda;        ///< 役の選択された花札保管テーブル
	protected int[] m_nFieldSelIndex = new int[2];	///< 重複した場札に対して選ばれたインデックス格納テーブル
	protected int m_nWaitCount;	///< 各種ﾀｲﾐﾝｸﾞｳｪｲﾄ
	protected boolean m_bFieldSelectFlag;    ///< 場への選択状態変数(TRUE:選択状態 FALSE:非選択状態)
	protected boolean m_bHikoFlag;    ///< 飛行札の有無

	protected int[] m_nOyaOpen = new int[2];	///< 親決め用オープンフラグ

	protected RoundResult mCurrentResult;

	protected int[] m_nHikoFuda;

	protected int[] m_nOyaSelFuda = new int[48];              ///< 親選択花札
	protected int[] m_nOyaFuda = new int[2]; //[0]:PL [1]:CPU	///< 自分と相手の親決め用花札

	protected int[][] FIELD_FUDA_POS;
	protected int[][][][] HAND_OFFSET;	///< 手札オフセット



	/**
	 * ラウンド間ウェイト処理
	 */
	protected void gameRoundWait()
	{
		// Decrements each call and moves on only once the count goes below zero. A first round
		// goes to state 25, and later rounds hand the turn to the next oya.
		--m_nWaitCount;
		if (m_nWaitCount<0)
		{

			if (m_nGameRound == 0) {
				nextGameState(25);
			} else {
				m_nOyaPlayer = m_nNextOyaPlayer;
				m_nNowPlayer = m_nOyaPlayer;

				nextGameState(30);
			}
		}
	}




	/// 親決め初期化処理
	protected void gameOyaSelectInit()
	{
		GameContext context = GameContext.get();
		m_YamaFuda.shuffle();   // 花札をシャッフル

		float base_x, base_y, add_height;
		int i;

		// ベース座標の設定
		add_height = (FUDA_HEIGHT * 0.8f) / 2 + 5.0f;

		// Centres 8 columns and 6 rows. With FUDA_WIDTH 100 the columns run from cx-350 to cx+350.
		// The rows sit at cy±a, ±3a and ±5a, where a is add_height.
		base_x = context.viewCenterX() - (FUDA_WIDTH / 2) * 7;
		base_y = context.viewCenterY() - add_height * 5;

		float x =base_x;
		float y = base_y;
		context.log("base_x="+x+":base_y="+y);

		// 親選択花札の初期化
		for(i=0; i<48; i++){
			// 親選択花札のリストをセット
			context.log("YamaFuda["+i+"]="+m_YamaFuda.get(i));
			m_nOyaSelFuda[i] = m_YamaFuda.get(i);
			m_Fuda[m_nOyaSelFuda[i]].setVisible(false);

			// 花札初期座標
			m_Fuda[m_nOyaSelFuda[i]].drawInit(FUDA_WIDTH*(i % 8) + base_x,
					MathUtils.floor(add_height*2*MathUtils.floor(i / 8) + base_y));
			m_Fuda[m_nOyaSelFuda[i]].setTargetScale(0.8f,0.8f);
			m_Fuda[m_nOyaSelFuda[i]].setAnchor(4);
		}

		m_nDrawMoveWait = 0;

		// 親選択移動処理へ
		nextGameState(21);
	}

	/// 親選択移動処理
	protected void gameOyaSelectMove()
	{
		GameContext context = GameContext.get();
		int i, num, finish;

		// 親選択花札を1枚ずつ出現
		if(m_nDrawMoveWait % 2 == 0){
			num = (int)Math.floor(m_nDrawMoveWait / 2);
			if(num<48){
				int index=m_nOyaSelFuda[num];

				m_Fuda[index].setVisible(true);
				context.log("fuda["+index+"]:visible");

			}
		}
		m_nDrawMoveWait++;

		//花札が移動完了したか
		finish = 0;
		// Only visible cards that have finished moving are counted, so 48 means every card is both
		// shown and settled.
		for (i=0; i<48; i++)
		{
			int index = m_nOyaSelFuda[i];
			if(m_Fuda[index].isVisible()){
				if(m_Fuda[index].allActMove()){
					++finish;
				}
			}
		}

		//花札移動完了
		if (finish == 48)
		{
			// 親花札の選択処理へ
			for (i=0; i<48; i++)
			{
				int index = m_nOyaSelFuda[i];
				m_Fuda[index].setAngle(0.0f,true);
			}
			// 親花札の選択
			nextGameState(22);
		}
	}

	/// 親選択処理
	protected void gameOyaSelectOpen()
	{
		int index = m_nOyaFuda[0];
		// Flips the player's card by narrowing scaleX by 0.2 per call. At zero it turns face up
		// and then widens back to 0.8.
		if(m_nOyaOpen[0] < 100)  ///< 選択時処理
		{
			m_Fuda[index].addScaleX(-0.2f);
			if(m_Fuda[index].getScaleX() <= 0){
				m_Fuda[index].setScaleX(0.0f);
				m_Fuda[index].setReverse(false);
				m_nOyaOpen[0] = 100;
			}
		} else {  ///< 表向き表示時
			m_Fuda[index].addScaleX(0.2f);
			if(m_Fuda[index].getScaleX() >= 0.8f){
				m_Fuda[index].setScaleX(0.8f);

				// 親選択花札[1]を選択する(ランダム)
				int sel;
				// Retries until the pick differs from the player's own card.
				do{
					sel = MathUtils.random(0,1000) % 48;
				}while(m_nOyaSelFuda[sel] == m_nOyaFuda[0]);
				m_nOyaFuda[1] = m_nOyaSelFuda[sel];
				m_nOyaOpen[1] = 0;

				nextGameState(24);
			}
		}
	}

	/// 親選択CPU側処理
	protected void gameOyaSelectCPU()
	{
		int index = m_nOyaFuda[1];
		// Phases: 0..19 waits, 20..99 closes the card, 100 reopens it to 0.8, and 200..219 waits.
		// The oya is decided when the count reaches 220.
		if(m_nOyaOpen[1] < 20)
		{
			m_nOyaOpen[1]++;
		} else if(m_nOyaOpen[1] == 100) {
			m_Fuda[index].addScaleX(0.2f);
			if(m_Fuda[index].getScaleX() >= 0.8f){
				m_Fuda[index].setScaleX(0.8f);
				m_nOyaOpen[1] = 200;
			}
		} else if(m_nOyaOpen[1] >= 200){
			m_nOyaOpen[1]++;
			if(m_nOyaOpen[1] == 220){
				//親を決める
				if(m_nOyaFuda[0] < m_nOyaFuda[1]){
					m_nOyaPlayer = 0;//自分
				} else {
					m_nOyaPlayer = 1;//CPU
				}
				nextGameState(30); //次の処理へ
			}
		} else {
			m_Fuda[index].addScaleX(-0.2f);
			if(m_Fuda[index].getScaleX() <= 0){
				m_Fuda[index].setScaleX(0.0f);
				m_Fuda[index].setReverse(false);
				m_nOyaOpen[1] = 100;
			}
		}
	}

	/// 自動で親決め
	protected void gameOyaAutoSelect()
	{

		selectOyaFuda();

	}

	/// 親花札セット
	protected void setOyaFudaProc()
	{
		// Retire state 1 starts timer 4 only once and then moves to 2.
		if(m_nRetire == 1)
		{
			m_nRetire = 2;
			m_timer[4].startTimer(4000);
		}

		//自分と相手の親決め用花札をセット
		//自分
		int pl;
		// Distinct months keep the two card ids from ever being equal, so the comparison below
		// never ties. A card id is month*4 plus 0..3; month 2 with offset 3 gives id 11.
		pl = MathUtils.random(0,1000) % 12;
		int op;
		while(true)
		{
			op = MathUtils.random(0,1000) % 12;
			if(pl != op){
				break;
			}
		}
		m_nOyaFuda[0] = pl * 4 + MathUtils.random(0,100) % 4;
		m_nOyaFuda[1] = op * 4 + MathUtils.random(0,100) % 4;

		//親決め
		if(m_nOyaFuda[0] < m_nOyaFuda[1]){
			m_nOyaPlayer = 0;//自分
		} else {
			m_nOyaPlayer = 1;//CPU
		}


	}

	/// 親決め結果花札表示処理
	protected void setDisplayOyaFuda()
	{
		GameContext context = GameContext.get();
		m_Fuda[m_nOyaFuda[0]].setPos((context.viewCenterX()), (context.viewCenterY() + 200));
		m_Fuda[m_nOyaFuda[0]].setVisible(true);
		m_Fuda[m_nOyaFuda[1]].setPos((context.viewCenterX()), (context.viewCenterY() - 200));
		m_Fuda[m_nOyaFuda[1]].setVisible(true);

		m_nWaitCount = 0;

		// 親決めAUTO処理へ
		nextGameState(26);
	}

	/// 親決めオートオープン処理
	protected void gameOyaAutoOpen()
	{
		int idx, idx2;
		// Phases: 0..29 waits, 30..99 shrinks both cards, 100 grows them to full scale, and 200
		// onward counts up. At 230 the oya card is marked, at 260 the move-end hook runs once, and
		// after that the end is checked on every call.
		if(m_nWaitCount < 30){
			++m_nWaitCount;
		} else if(m_nWaitCount == 100){
			idx = m_nOyaFuda[0];
			idx2 = m_nOyaFuda[1];
			m_Fuda[idx].addScaleX(0.2f);
			m_Fuda[idx2].addScaleX(0.2f);
			// Both cards change scale in step, so testing one card is enough.
			if(m_Fuda[idx].getScaleX() >= 1.0f) {
				m_Fuda[idx].setScaleX(1);
				m_Fuda[idx2].setScaleX(1);
				m_nWaitCount = 200;
			}
		} else if( m_nWaitCount >= 200){


			if(++m_nWaitCount >= 230){
				if(m_nWaitCount==230)
				{
					m_Fuda[m_nOyaFuda[m_nOyaPlayer]].setMatchRect(true);

				}else if(m_nWaitCount>=260){
					if(m_nWaitCount==260)
					{
						onAutoOyaSelectMoveEnd();
					}
					// 親花札移動処理実行中



					if(checkAutoOyaSelectEnd())
					{
						onAutoOyaSelectEnd();
						m_Fuda[m_nOyaFuda[m_nOyaPlayer]].setMatchRect(false);
						if(isOnlineBattle())
						{
							// Online play stays in this state until one of the flags is set, and
							// both flags are cleared before moving on.
							if( (m_nSendFlag==1) ||(  (m_nRecvFlag==1) ))
							{
								m_nSendFlag=0;
								m_nRecvFlag=0;
								nextGameState(30);
							}
						}
						else
						{
							nextGameState(30);
						}

					}

				}
			}
		} else {
			idx = m_nOyaFuda[0];
			idx2 = m_nOyaFuda[1];
			m_Fuda[idx].addScaleX(-0.2f);
			m_Fuda[idx2].addScaleX(-0.2f);
			if(m_Fuda[idx].getScaleX() <= 0){
				m_Fuda[idx].setScaleX(0.0f);
				m_Fuda[idx2].setScaleX(0.0f);
				m_Fuda[idx].setReverse(false);
				m_Fuda[idx2].setReverse(false);
				m_nWaitCount = 100;
			}
		}
	}
	/**
	 * Empty hooks that subclasses may override.
	 */
	protected void onAutoOyaSelectMoveEnd()
	{

	}
	protected void onAutoOyaSelectEnd()
	{

	}

	/**
	 * 移動先の座標を設定する
	 * @param index 移動先の場位置(負の値なら空いている場所)
	 */
	protected void setTargetPos(int index)
	{
		// Moves to the first empty slot. If none is free, the target fields keep their previous
		// values.
		if(index < 0)  ///< 引数が無いならば空いてる場所に移動
		{
			int pos;
			for(pos=0; pos<16; pos++){
				if(m_nFieldFuda[pos] < 0){
					m_nTargetFLD = pos;
					m_nMoveTargetPos[0] = getX(FIELD_FUDA_POS[m_nTargetFLD][0]);
					m_nMoveTargetPos[1] = getY(FIELD_FUDA_POS[m_nTargetFLD][1]);
					break;
				}
			}
		} else {           ///< マッチしたならば花札位置に移動
			float rand_x, rand_y;
			m_nTargetFLD = index;
			// The nonzero random offset on each axis keeps the moved card visibly shifted off the
			// card under it.
			do{
				rand_x = (float)MathUtils.random(-10,10);
				rand_y = (float)MathUtils.random(-10,10);
			}while(rand_x == 0 || rand_y == 0);

			// Index 16 stands for the hiko card, the same value checkFieldFudaMatch returns.
			if(index == 16){                    ///< 飛行札
				m_nMoveTargetPos[0] = (int)(m_Fuda[m_nHikoFuda[0]].getX() + rand_x);
				m_nMoveTargetPos[1] = (int)(m_Fuda[m_nHikoFuda[0]].getY() + rand_y);
			} else {                ///< 場札
				m_nMoveTargetPos[0] = (int)(m_Fuda[m_nFieldFuda[index]].getX() + rand_x);
				m_nMoveTargetPos[1] = (int)(m_Fuda[m_nFieldFuda[index]].getY() + rand_y);
			}
		}
	}

	/**
	 * 手札を場に出す
	 * @param pl プレイヤー番号(0:自分　1:CPU)
	 */
	protected void setPutFuda(int pl)
	{
		int sel;

		sel = m_Player[pl].getHandFuda( m_nHandIndex);
		// checkFieldFudaMatch skips the slot that m_nFirstSelFLD holds before this assignment, so
		// that value is read first and then overwritten here.
		m_nFirstSelFLD = checkFieldFudaMatch(m_Fuda[sel].getFudaID());
		boolean bSelect=true;
		// With two matching field cards, the player's move is held back and the target chosen
		// later. The other side takes m_nFieldMatchIndex, which must already be set before this
		// call.
		if(m_bFieldSelectFlag){
			// 自分の時のみフィールドマッチング選択する
			if(pl==0){
				bSelect=false;
				m_nFieldMatchIndex = -1;
				m_Fuda[ m_nFieldFuda[m_nFieldSelIndex[0]]].setAngle(0,true);
				m_Fuda[ m_nFieldFuda[m_nFieldSelIndex[1]]].setAngle(0,true);
			}else{
				m_bFieldSelectFlag = false;
				if(isOnlineBattle()){
					// 相手の選択に合わせる
					m_nFirstSelFLD = m_nFieldMatchIndex;
				}else{
					// CPU時は選ばれたほうへ
					m_nFirstSelFLD = m_nFieldMatchIndex;
				}
			}
		}
		if(bSelect) {
			setTargetPos(m_nFirstSelFLD);
			m_Fuda[sel].moveInit(m_nMoveTargetPos[0], m_nMoveTargetPos[1]);
			m_Fuda[sel].setTargetScale(0.75f, 0.75f);
		}
		m_nHandFuda = sel;

		// The remaining cards are laid out again with HAND_OFFSET[pl][num-1][count], where count
		// ranks the cards in slot order and skips the slot just played.
		m_Player[pl].removeHandFuda(m_nHandIndex);
		int num = m_Player[pl].getHandFudaNum();
		if(num>0) {
			int count = 0;
			for (int i = 0; i < 8; ++i) {
				int index = m_Player[pl].getHandFuda(i);
				if(index>=0) {
					if (m_nHandIndex != i) {
						m_Fuda[index].moveAdjust(getHandRelativeX(pl) + HAND_OFFSET[pl][num-1][count][0],
								getY(HAND_FUDA_Y[pl]) + HAND_OFFSET[pl][num-1][count][1]);
						m_Fuda[index].setRound(HAND_OFFSET[pl][num-1][count][2], 20);
						count++;
					}
				}
			}
		}

		// 選択された情報を保存(プレイヤー時のみ)
		if(pl == 0){
			// Only the player's own choice is recorded, and the other entries are reset to -1.
			m_nUserData[0] = m_nHandIndex;   ///< 選択花札・場位置
			m_nUserData[1] = -1;
			m_nUserData[2] = -1;
			m_nUserData[3] = -1;
			m_nUserData[4] = -1;
		}
	}

	/**
	 * 場札マッチング調査
	 * @param fuda_id 調べる札のid
	 * @return 一致した場位置(16:飛行札と同じ月、-1:一致なしまたは重複)
	 */
	protected int checkFieldFudaMatch(int fuda_id)
	{
		// Returns 16 when a hiko card of the same month exists, whatever is on the field. Two
		// matches return -1 with m_bFieldSelectFlag set, and no match returns -1 with the flag
		// clear.
		int match = 16;
		int index;
		int count = 0;
		int i;

		// Four cards per month, so ids 0..3 are month 0.
		int month = MathUtils.floor(fuda_id / 4);	// 月を取得
		m_nFieldSelIndex[0] = -1;
		m_nFieldSelIndex[1] = -1;
		m_bFieldSelectFlag = false;

		// 飛行花札が存在して自身と同じ月の花でないか
		if(m_bHikoFlag)
		{
			int month2 = MathUtils.floor(m_Fuda[m_nHikoFuda[0]].getFudaID() / 4);	// 月を取得
			if(month == month2)
			{
				return match;//どの場札にもマッチングしない
			}
		}

		// 場札の検索
		for(i=0; i<16; i++){
			if( m_nFieldFuda[i] >= 0 ){
				//既に選択されている場札IDは調べない
				if(m_nFirstSelFLD==i){
					continue;
				}

				// 場札に存在する場合は、一致する場札を検索
				index = m_Fuda[m_nFieldFuda[i]].getFudaID();
				// マッチング調査
				if(MathUtils.floor(fuda_id / 4) == MathUtils.floor(index / 4)){
					m_nFieldSelIndex[count] = i;
					++count;
				}
			}
		}
		//選択肢の数を決める
		if(count==2){
			match=-1;//重複場札
			m_bFieldSelectFlag = true;
		}else if(count==1){
			match= (m_nFieldSelIndex[0]);//一致場札のもの
		}else{
			match=-1;
		}
		return match; //一致した選択IDを返す
	}

	/**
	 * 手札マッチング調査
	 * @param fuda_id 調べる札のid
	 * @param player プレイヤー番号
	 * @return 同じ月の手札位置(無ければ-1)
	 */
	protected int checkHandFudaMatch(int fuda_id, int player)
	{
		// Returns the first hand slot of the same month, not every match.
		for(int i=0; i<8; i++){
			int index = m_Player[player].getHandFuda(i);
			if(index != -1){
				int fld_id = m_Fuda[index].getFudaID();
				if(MathUtils.floor(fuda_id / 4) == MathUtils.floor(fld_id / 4)){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 場札に指定の札があるか
	 * @param fuda_id 調べる札のid
	 */
	protected boolean checkFieldFudaExist(int fuda_id)
	{
		// Compares exact ids, not months.
		for(int i=0; i<16; i++){
			if(m_nFieldFuda[i] != -1){
				int fld_id = m_Fuda[m_nFieldFuda[i]].getFudaID();
				if(fld_id == fuda_id){
					return true;
				}
			}
		}
		return false;
	}

	// 役の花札一覧を描画
	protected void drawResultFudaList(int x, int y, float alpha) {
		int length = m_MadeHandFuda.size; //総枚数
		int posWid = 0;

		// Assumes at least two cards. For 2 to 6 cards the table width is scaled by 0.25, so 3
		// cards gives (int)(110*0.25) = 27. Larger counts share RESULT_MH_WIDTH evenly.
		if (length < 7) {
			posWid = (int) (MH_POS_WIDTH[length - 2] * 0.25f);
		} else {
			posWid = RESULT_MH_WIDTH / length;
		}

		int dx;

		//描画開始位置を指定
		for (int i = 0; i < length; i++) {

			// Centres the row on x. With 4 cards and posWid 20 the cards land at x-30, x-10, x+10
			// and x+30. With 3 cards they land at x-20, x and x+20.
			if (length % 2 == 0) {
				int halfNum = length / 2;
				dx = x-posWid/2 - (halfNum - 1 - i) * posWid;
			}
			else {
				int halfNum = (length - 1) / 2;
				dx = x - (halfNum - i) * posWid;
			}

			//回数分だけ描画
			m_Fuda[m_MadeHandFuda.get(i)].drawMadeHand(dx, y, 0.25f, 0,alpha);
		}
	}
	// 数字描画。描画した幅を返す
	protected int drawResultNum(Array<TextureAtlas.AtlasRegion> gameWordTexture,Array<TextureAtlas.AtlasRegion> gameNumberTexture, int num, int x, int y, ImageAnchor anchor, boolean desc,float alpha) {

		int no;
		boolean minus;
		if (num < 0)
		{
			minus = true;
		}
		else
		{
			minus = false;
		}


		int add_wid = 0, wid;
		Array<Integer> aryNum = new Array<Integer> ();
		int abs = Math.abs(num);
		// Collects digits least significant first, and 0 still yields one digit. When desc is
		// false the digits are drawn leftwards from x and the minus sign comes last, so the width
		// returned is negative. For -25 the digits 5 and 2 are drawn, then the sign.
		while(true) {
			no =  (abs%10);

			aryNum.add(no);

			if (abs >= 10) {
				abs = abs/10;
			} else
				break;
		}

		if (desc) {
			aryNum.reverse();
			if (minus == true) {
				SmartDrawer.draw(gameWordTexture.get(4), anchor, x, y, alpha); //-
				add_wid += gameWordTexture.get(4).getRegionWidth();
			}
		}
		// 数字の描画に移る
		int len = aryNum.size;
		for(int i=0; i<len; i++) {
			no = aryNum.get(i);

			SmartDrawer.draw(gameNumberTexture.get(no), anchor, x+add_wid, y, alpha);

			wid = gameNumberTexture.get(no).getRegionWidth();
			if (desc) {
				add_wid += wid;
			} else {
				add_wid -= wid;
			}

		}
		if (!desc) {
			if (minus == true) {
				SmartDrawer.draw(gameWordTexture.get(4), anchor, x + add_wid, y, alpha);
				add_wid -= gameWordTexture.get(4).getRegionWidth();
			}
		}
		return add_wid;

	}

	protected void drawResultPoint(float alpha) {
		GameContext context = GameContext.get();

		final int basey  =context.viewCenterY()+135;

		Color color=Color.BLACK;


		Array<TextureAtlas.AtlasRegion> resultWord=imgResultBlackWordTexture;
		Array<TextureAtlas.AtlasRegion> gameWord=imgGameWordTexture;
		Array<TextureAtlas.AtlasRegion> gameNumberTexture=imgGameNumTexture;

		// LOSE and DRAW switch to the white variants, while WIN and NONE keep black.
		if(
				mCurrentResult==RoundResult.LOSE || mCurrentResult==RoundResult.DRAW
				)
		{
			color=Color.WHITE;
			resultWord=imgResultWhiteWordTexture;
			gameWord=imgGameWhiteWordTexture;
			gameNumberTexture=imgGameWhiteNumTexture;
		}

		final int viewCenterX=context.viewCenterX();
		SmartDrawer.drawString(mNameFont,context.getGameSettings().nickName,color, ImageAnchor.CENTER,context.viewWidth()/4,basey+250,alpha);

		SmartDrawer.draw(resultWord.get(1),ImageAnchor.LEFT,10,basey+290,alpha);
		// The number is right-anchored at the same x where gameWord 2 is left-anchored, so that
		// image directly follows the digits.
		drawResultNum(gameWord,gameNumberTexture, m_Player[0].getNowScore(), viewCenterX-80, basey+320, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX-80,basey+320,alpha);

		SmartDrawer.draw(resultWord.get(2),ImageAnchor.LEFT,10,basey+350,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[0].getSumScore(), viewCenterX-80, basey+380, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX-80, basey+380,alpha);


		SmartDrawer.drawString(mNameFont,context.getGameSettings().m_Avatar[1].name,color,ImageAnchor.CENTER,context.viewWidth()/4*3,basey+250,alpha);
		SmartDrawer.draw(resultWord.get(1),ImageAnchor.LEFT,viewCenterX+10, basey+290,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[1].getNowScore(), viewCenterX+270, basey+320, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX+270, basey+320,alpha);
		SmartDrawer.draw(resultWord.get(2),ImageAnchor.LEFT,viewCenterX+10, basey+350,alpha);
		drawResultNum(gameWord,gameNumberTexture, m_Player[1].getSumScore(), viewCenterX+270, basey+380, ImageAnchor.RIGHT, false,alpha);
		SmartDrawer.draw(gameWord.get(2),ImageAnchor.LEFT,viewCenterX+270, basey+380,alpha);

	}

}
