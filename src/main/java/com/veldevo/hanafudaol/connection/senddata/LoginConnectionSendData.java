/*
 * Builds the login request body, taken as a snapshot when the object is constructed. It holds the
 * version code, the Android UUID, the purchase receipt, the result flag, the local play-result
 * counters and a transaction ID, all read from GameContext and platform singletons. libGDX Json
 * writes private instance fields too, so these fields are sent even though nothing reads them in
 * Java, and that is why they carry @SuppressWarnings("unused"). Each field name becomes a JSON
 * key, so renaming a field changes what the server receives.
 */
package com.veldevo.hanafudaol.connection.senddata;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.ConnectPlayResult;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.platform.PlatformFactory;

public class LoginConnectionSendData extends BaseSendData
{
	/** バージョンコード */
	private int version_code = 0;

	/** Android uuid */
	@SuppressWarnings("unused")
	private String a_uuid;

	/** レシート */
	@SuppressWarnings("unused")
	private String receipt;

	/** フラグ */
	@SuppressWarnings("unused")
	private int flag;

	/**
	 * Always sent as 1: it starts at 1 and initializeSendData sets it to 1 again.
	 */
	private int hanafuda_uncleared_list = 1;

	/** GP取引ID */
	@SuppressWarnings("unused")
	private String tran_id;

	/** プレイ結果 */
	@SuppressWarnings("unused")
	private int online_fight;		// オンライン対戦
	@SuppressWarnings("unused")
	private int win_num;			// 勝利数
	@SuppressWarnings("unused")
	private int lose_num;			// 敗北数
	@SuppressWarnings("unused")
	private int draw_num;			// 引き分け数
	@SuppressWarnings("unused")
	private int max_point;			// 獲得最大ポイント数
	@SuppressWarnings("unused")
	private int koikoi;				// 勝負・勝負成功回数
	@SuppressWarnings("unused")
	private int shobu;				// 勝負あり
	@SuppressWarnings("unused")
	private int goko;				// 五光
	@SuppressWarnings("unused")
	private int shiko;				// 四光
	@SuppressWarnings("unused")
	private int ameshiko;			// 雨四光
	@SuppressWarnings("unused")
	private int sanko;				// 三光
	@SuppressWarnings("unused")
	private int inoshikacho;		// 猪鹿蝶
	@SuppressWarnings("unused")
	private int akatan;				// 赤短
	@SuppressWarnings("unused")
	private int aotan;				// 青短
	@SuppressWarnings("unused")
	private int hanami;				// 花見で一杯
	@SuppressWarnings("unused")
	private int tukimi;				// 月見で一杯
	@SuppressWarnings("unused")
	private int tane;				// タネ
	@SuppressWarnings("unused")
	private int tan;				// タン
	@SuppressWarnings("unused")
	private int kasu;				// カス

	/**
	 * コンストラクタ.
	 */
	public LoginConnectionSendData()
	{
		// This runs after BaseSendData's constructor has set uid, carrier and app_id. Later
		// changes to settings are not reflected in this object, so build a new instance for each
		// send.
		initializeSendData();
	}

	/**
	 * ログインコネクションに送信するデータの初期化.
	 */
	private void initializeSendData()
	{
		GameContext context		= GameContext.get();
		GameSettings settings	= context.getGameSettings();
	    // バージョンコード
		version_code	= context.getInfoData().getVersionCode();
		// Android uuid
		a_uuid			= PlatformFactory.get().getAndroidUuid();
		// GPレシートを設定
		String gReceipt	= BsTableGamesAuth3.get().getReceipt();
		// A missing receipt becomes an empty string, so the receipt key always carries a string
		// value and never a JSON null.
		if( gReceipt == null )
		{
			gReceipt = "";
		}
		receipt		= gReceipt;
		// 送信前のリザルトフラグチェック
		ConnectPlayResult.get().checkResultFlagBeforeSend();
		// checkResultFlagBeforeSend runs before this read, so any change it makes to resultFlag is
		// the value that gets sent. Swapping the two steps would send the earlier flag.
		flag			= settings.resultFlag;
		// オンライン対戦
		online_fight	= settings.playresult.getOnlineFight();
		// 勝利数
		win_num			= settings.playresult.getWinNum();
		// 敗北数
		lose_num		= settings.playresult.getLoseNum();
		// 引き分け数
		draw_num		= settings.playresult.getDrawNum();
		// 獲得最大ポイント数
		max_point		= settings.playresult.getMaxPoint();
		// 勝負・勝負成功回数
		koikoi			= settings.playresult.getKoikoi();
		// 勝負あり
		shobu			= settings.playresult.getShobu();
		// 五光
		goko			= settings.playresult.getGoKo();
		// 四光
		shiko			= settings.playresult.getShiko();
		// 雨四光
		ameshiko		= settings.playresult.getAmeShiko();
		// 三光
		sanko			= settings.playresult.getSanko();
		// 猪鹿蝶
		inoshikacho		= settings.playresult.getInoShikaCho();
		// 赤短
		akatan			= settings.playresult.getAkatan();
		// 青短
		aotan			= settings.playresult.getAotan();
		// 花見で一杯
		hanami			= settings.playresult.getHanami();
		// 月見で一杯
		tukimi			= settings.playresult.getTukimi();
		// タネ
		tane			= settings.playresult.getTane();
		// タン
		tan				= settings.playresult.getTan();
		// カス
		kasu			= settings.playresult.getKasu();
		// GP取引ID
		tran_id			= settings.gpTransId;

		// Reassigns the same value as the field initializer.
		hanafuda_uncleared_list = 1;
	}

}
