/*
 * Keeps a player's record counts in an int array indexed by AddRecordType. Each constant's type
 * value equals its ordinal, so get and add (by ordinal) and setValue (by type) reach the same
 * slot. setValue fills every counter from named JSON fields. Koikoi successes can be collected in
 * tmpKoikoi and added to the KOIKOI_SUCCESS counter later. saveTurnData and loadTurnData copy the
 * counters and tmpKoikoi to and from a TurnData snapshot.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.utils.JsonValue;

public class StreakRecordData {
	
	/**
	 * MAX is 21, one past the last counter. The array therefore has exactly 21 slots, and MAX
	 * itself is not a valid index.
	 */
	public static final int RECORD_TYPE_NUM = AddRecordType.MAX.type;
	
	public int[] recordData;
	public int tmpKoikoi;
	
	public StreakRecordData() {
		recordData = new int[RECORD_TYPE_NUM];
		for (int i = 0; i < RECORD_TYPE_NUM; i++) {
			recordData[i] = 0;
		}
		tmpKoikoi = 0;
	}
	
	public int get(AddRecordType type) {
		return recordData[type.ordinal()];
	}
	
	/**
	 * Every key must exist in the JSON, because libGDX JsonValue.getInt with a name throws when
	 * that child is missing.
	 */
	public void setValue(JsonValue jsonValue) {
		recordData[AddRecordType.STREAK.type] = jsonValue.getInt("streak");
		recordData[AddRecordType.PLAY.type] = jsonValue.getInt("play");
		recordData[AddRecordType.WIN.type] = jsonValue.getInt("win");
		recordData[AddRecordType.LOSE.type] = jsonValue.getInt("lose");
		recordData[AddRecordType.DRAW.type] = jsonValue.getInt("draw");
		recordData[AddRecordType.KOIKOI_SUCCESS.type] = jsonValue.getInt("koikoi_success");
		recordData[AddRecordType.OYA.type] = jsonValue.getInt("oya");
		recordData[AddRecordType.GOKO.type] = jsonValue.getInt("goko");
		recordData[AddRecordType.SHIKO.type] = jsonValue.getInt("shiko");
		recordData[AddRecordType.AMESHIKO.type] = jsonValue.getInt("ameshiko");
		recordData[AddRecordType.SANKO.type] = jsonValue.getInt("sanko");
		recordData[AddRecordType.INOSHIKACHO.type] = jsonValue.getInt("inoshikacho");
		recordData[AddRecordType.AKATAN.type] = jsonValue.getInt("akatan");
		recordData[AddRecordType.AOTAN.type] = jsonValue.getInt("aotan");
		recordData[AddRecordType.HANAMI.type] = jsonValue.getInt("hanami");
		recordData[AddRecordType.TSUKIMI.type] = jsonValue.getInt("tsukimi");
		recordData[AddRecordType.TANE.type] = jsonValue.getInt("tane");
		recordData[AddRecordType.TAN.type] = jsonValue.getInt("tan");
		recordData[AddRecordType.KASU.type] = jsonValue.getInt("kasu");
		recordData[AddRecordType.KUTTSUKI.type] = jsonValue.getInt("kuttsuki");
		recordData[AddRecordType.TESHI.type] = jsonValue.getInt("teshi");
	}
	
	public void addRecordValue(AddRecordType type, int addNum) {
		recordData[type.ordinal()] += addNum;
	}
	
	public void addRecordValue(AddRecordType type) {
		addRecordValue(type, 1);
	}
	
	public void clearTmpKoikoiNum() {
		tmpKoikoi = 0;
	}
	
	public void addTmpKoikoiNum() {
		tmpKoikoi++;
	}
	
	/**
	 * This adds without clearing tmpKoikoi, so a second merge before clearTmpKoikoiNum counts the
	 * same koikois twice.
	 */
	public void mergeTmpKoikoiNum() {
		recordData[AddRecordType.KOIKOI_SUCCESS.type] += tmpKoikoi;
	}
	
	public void saveTurnData(TurnData turnData) {
		// The target array must hold at least RECORD_TYPE_NUM ints; TurnData allocates exactly
		// that many.
		System.arraycopy(recordData, 0, turnData.streakRecordData, 0, RECORD_TYPE_NUM);
		turnData.streakTmpKoikoi = tmpKoikoi;
	}
	
	public void loadTurnData(TurnData turnData) {
		System.arraycopy(turnData.streakRecordData, 0, recordData, 0, RECORD_TYPE_NUM);
		tmpKoikoi = turnData.streakTmpKoikoi;
	}

	public enum AddRecordType {
		STREAK(0),
		PLAY(1),
		WIN(2), 
		LOSE(3), 
		DRAW(4),
		KOIKOI_SUCCESS(5), 
		OYA(6), 
		GOKO(7), 
		SHIKO(8), 
		AMESHIKO(9), 
		SANKO(10), 
		INOSHIKACHO(11), 
		AKATAN(12), 
		AOTAN(13), 
		HANAMI(14), 
		TSUKIMI(15), 
		TANE(16), 
		TAN(17), 
		KASU(18), 
		TESHI(19), 
		KUTTSUKI(20),
		MAX(21);
		
		public int type;
		private AddRecordType(int type) {
			this.type = type;
		}
	}

}
