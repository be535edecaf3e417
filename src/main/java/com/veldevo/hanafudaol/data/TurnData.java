/*
 * Holds one snapshot of a game in progress in public fields: round and mode values, per-player
 * hands, obtained lists and scores, a copy of the streak counters, and parallel layout arrays. The
 * constructor sizes every array up front and ends by calling initialize. A new instance therefore
 * has no null arrays or lists for other code to copy into.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.utils.Array;

public class TurnData {

	
	private static final String TAG = "TurnData";

	private static final int PLAYER_NUM = 2;

	// Save
	public int saveMode;
	
	public int gameRound;
	public int gameMaxRound;
	
	public int cpuMode;

	public Array<Integer> yamaFuda;
	public boolean hikoFlag;
	public int[] hikoFuda;		// 0:1枚目 1:2枚目 2:ドサ
	
	public int oyaPlayer;
	public int oyaSelectFuda[];
	
	public int nextOyaPlayer;

	// プレイデータ
	public int[][] playerMadeHand;
	public int[][] playerHandFuda;
	public int[][] playerExCount;
	public int[] playerHandNum;
	public Array<Integer>[] playerObtainFuda;
	public int[] playerSumScore;
	public int[] playerRoundScore;	// 今Roundの取得役スコア
	public int[] playerPrevScore;
	public int[] playResultAdd;

	public int[] streakRecordData;
	public int streakTmpKoikoi;

	public int[] fieldFuda;
	public float[] fudaX;
	public float[] fudaY;
	public boolean[] fudaVisible;
	public boolean[] fudaReverse;
	public boolean[] fudaMatchRect;
	
	public int[] fudaAnchor;
	public float[] fudaScaleX;
	public float[] fudaScaleY;
	public float[] fudaAngle;
			
	// 役取得結果データ
	public int result;

	
	public TurnData() {
		saveMode = 0;
		
		yamaFuda = new Array<Integer>();
		playResultAdd = new int[17];
		// Sized to RECORD_TYPE_NUM because StreakRecordData copies exactly that many counters in
		// both directions.
		streakRecordData = new int[StreakRecordData.RECORD_TYPE_NUM];
		fieldFuda = new int[8 * 2];
		oyaSelectFuda = new int[8 * 6];
		hikoFuda = new int[3];
		
		playerSumScore = new int[PLAYER_NUM];
		playerRoundScore = new int[PLAYER_NUM];
		playerPrevScore = new int[PLAYER_NUM];
		playerHandNum = new int[PLAYER_NUM];
		playerMadeHand = new int[PLAYER_NUM][12];
		playerHandFuda = new int[PLAYER_NUM][8];
		playerExCount = new int[PLAYER_NUM][3];
		// Java cannot create a generic array directly, so a raw Array[] is cast. Its two elements
		// stay null until initialize runs.
		playerObtainFuda = (Array<Integer>[]) new Array[PLAYER_NUM];
		
		// 4 * 6 * 2 gives 48 slots, shared by the nine layout arrays below, so one index lines up
		// across all of them.
		int fudaMax = 4 * 6 * 2;
		fudaX = new float[fudaMax];

		fudaY = new float[fudaMax];

		fudaVisible = new boolean[fudaMax];

		fudaReverse = new boolean[fudaMax];

		fudaMatchRect = new boolean[fudaMax];
		
		fudaAnchor = new int[fudaMax];
		
		fudaScaleX = new float[fudaMax];

		fudaScaleY = new float[fudaMax];

		fudaAngle = new float[fudaMax];
		
		initialize();
	}

	/**
	 * Replaces each player's obtained list with a new empty Array, so calling this again discards
	 * earlier entries.
	 */
	public void initialize() {

		for (int i = 0; i < playerObtainFuda.length; i++) {
			playerObtainFuda[i] = new Array<Integer>();
		}

	}
	
}
