/*
 * Builds the request body for the STREAK-mode record. After construction, which fills uid, carrier
 * and app_id, the caller must call setRecordData. That method copies each counter from
 * StreakRecordData.recordData, indexed by the type of its AddRecordType constant. Until it is
 * called every counter field holds 0 and would be sent as 0. The public field names are the JSON
 * keys.
 */
package com.veldevo.hanafudaol.connection.senddata;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.StreakRecordData;

public class SendGameStreakData extends BaseSendData
{
	/** 連勝数 */
	public int streak;

	/** 通算プレイ回数 */
	public int play;

	/** 通算勝利数 */
	public int win;

	/** 通算敗北数 */
	public int lose;

	/** 通算引き分け数 */
	public int draw;

	/** <b>勝・負</b>の成功回数 */
	public int koikoi_success;

	/** <b>オヤ</b>成功回数 */
	public int oya;

	/** 五光成功回数 */
	public int goko;

	/** 四光成功回数 */
	public int shiko;

	/** 雨四光成功回数 */
	public int ameshiko;

	/** 三光成功回数 */
	public int sanko;

	/** 猪鹿蝶成功回数 */
	public int inoshikacho;

	/** 赤短成功回数 */
	public int akatan;

	/** 青短成功回数 */
	public int aotan;

	/** 花見で一杯成功回数 */
	public int hanami;

	/** 月見で一杯成功回数 */
	public int tsukimi;

	/** タネ成功回数 */
	public int tane;

	/** タン成功回数 */
	public int tan;

	/** カス成功回数 */
	public int kasu;

	/** 手四成功回数 */
	public int teshi;

	/** 喰い附き成功回数 */
	public int kuttsuki;

	/**
	 * 戦績データのセット.
	 */
	public void setRecordData()
	{
		// The save data is read when this method is called, so the fields hold a snapshot. Call it
		// again to pick up later changes.
		GameContext context				= GameContext.get();
		StreakRecordData recordData	= context.getGameSaveData().getStreakRecordData();

		// This is the best streak, not the current one. GameSaveData.updateCurrentStreak raises
		// this entry whenever currentGameStreak passes it. For example, with a record of 3 and a
		// current streak of 4, the update makes the current streak 5 and the record 5.
		this.streak			= recordData.recordData[StreakRecordData.AddRecordType.STREAK.type];
		// Each index comes from the constant's type, so the order of these assignments does not
		// matter, but recordData must be long enough for every type used here.
		this.play			= recordData.recordData[StreakRecordData.AddRecordType.PLAY.type];
		this.win			= recordData.recordData[StreakRecordData.AddRecordType.WIN.type];
		this.lose			= recordData.recordData[StreakRecordData.AddRecordType.LOSE.type];
		this.draw			= recordData.recordData[StreakRecordData.AddRecordType.DRAW.type];
		this.koikoi_success	= recordData.recordData[StreakRecordData.AddRecordType.KOIKOI_SUCCESS.type];
		this.oya			= recordData.recordData[StreakRecordData.AddRecordType.OYA.type];
		this.goko			= recordData.recordData[StreakRecordData.AddRecordType.GOKO.type];
		this.shiko			= recordData.recordData[StreakRecordData.AddRecordType.SHIKO.type];
		this.ameshiko		= recordData.recordData[StreakRecordData.AddRecordType.AMESHIKO.type];
		this.sanko			= recordData.recordData[StreakRecordData.AddRecordType.SANKO.type];
		this.inoshikacho	= recordData.recordData[StreakRecordData.AddRecordType.INOSHIKACHO.type];
		this.akatan			= recordData.recordData[StreakRecordData.AddRecordType.AKATAN.type];
		this.aotan			= recordData.recordData[StreakRecordData.AddRecordType.AOTAN.type];
		this.hanami			= recordData.recordData[StreakRecordData.AddRecordType.HANAMI.type];
		this.tsukimi		= recordData.recordData[StreakRecordData.AddRecordType.TSUKIMI.type];
		this.tane			= recordData.recordData[StreakRecordData.AddRecordType.TANE.type];
		this.tan			= recordData.recordData[StreakRecordData.AddRecordType.TAN.type];
		this.kasu			= recordData.recordData[StreakRecordData.AddRecordType.KASU.type];
		// Unlike the login payload, this body also carries the teshi and kuttsuki counts.
		this.teshi			= recordData.recordData[StreakRecordData.AddRecordType.TESHI.type];
		this.kuttsuki		= recordData.recordData[StreakRecordData.AddRecordType.KUTTSUKI.type];
	}

}
