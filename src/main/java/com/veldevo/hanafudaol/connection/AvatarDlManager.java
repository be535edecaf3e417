/*
 * Downloads one avatar, either the player's own or the opponent's, from the avatar endpoint and
 * loads it into an Avatar instance. A start method records the target Avatar and whose it is,
 * builds the request, sets the connecting state and sends it. The response listener unpacks the
 * payload through checkResultData and then sets the result state, or on failure sets the error
 * state. Callers poll update() or isFinished() to learn the outcome. One shared instance holds the
 * target, the owner flag and the state, so only one download is tracked at a time.
 */
package com.veldevo.hanafudaol.connection;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.connection.senddata.BaseSendData;
import com.veldevo.hanafudaol.data.AvatarData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsFile;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.UIManager;

import java.net.URLDecoder;

/**
 * アバター情報のダウンロードを管理するクラス
 *
 */
public class AvatarDlManager
{
	/* 状態定義 */
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECT = 1;
	private static final int STATE_RESULT = 2;
	private static final int STATE_ERROR = 3;

	/**
	 * Created eagerly, so every caller shares this instance and its state fields.
	 */
	private static final AvatarDlManager self = new AvatarDlManager();

	/* アバター情報 */
	private Avatar mAvatar;
	/* ダウンロードするアバター情報が自分のものか相手のものか */
	private boolean myAvatar;

	/* 通信状態 */
	private int mState;

	/**
	 * Codes returned by update(); RET_RUNNING is what it reports while a request is connecting.
	 */
	public static final int RET_NONE	= 0;
	public static final int RET_SUCCESS	= 1;
	public static final int RET_ERROR	= 2;
	public static final int RET_RUNNING	= 3;

	/**
	 * インスタンス取得
	 * @return AvatarDlManager
	 */
	public static AvatarDlManager get()
	{
		return self;
	}

	/**
	 * 自分のアバター情報のダウンロード
	 * @param avatar : 画面描画に使用するAvatarインスタンス
	 */
	public void startMyAvatarDownload( final Avatar avatar )
	{
		// A second request for the own avatar is ignored while one is in flight, so the shared
		// target and owner flag are not swapped mid-download.
		if( mState == STATE_CONNECT ) {
			return;
		}
		mAvatar = avatar;
		myAvatar = true;

		final String sendData = createSendData();
		// CONNECT is set before the request is handed off, as the listener may run at once (no
		// network). It moves it to RESULT or ERROR, which update() and isFinished() report.
		mState = STATE_CONNECT;
		PlatformFactory.get().sendConnection(UrlManager.Url.URL_AVATAR_DL.getUrl(), sendData, new ConnectionResponseListener() {
			@Override
			public void onComplete(final byte[] downloadData) {
				checkResultData(downloadData);
				mState = STATE_RESULT;
			}
			@Override
			public void onFailed(final int responseCode, final String responseMessage) {
				UIManager.get().showConnectionError();
				mState = STATE_ERROR;
			}
		});
	}

	/**
	 * 対戦相手のアバター情報のダウンロード
	 */
	public void startOpponentAvatarDownload()
	{
		final GameContext context = GameContext.get();

		mAvatar = context.getVolatilePlayerData().getAvatar(1);
		myAvatar = false;

		final AvatarData avatarData = context.getGameSettings().m_Avatar[1];
		int carrierId = 0;
		// Maps the opponent's stored carrier_id to the value sent to the server: 1 becomes 20, 2
		// becomes 21, 3 becomes 24 and 4 becomes 23; any other id leaves 0.
		switch (avatarData.carrier_id) {
			case 1:
				carrierId = 20;
				break;
			case 2:
				carrierId = 21;
				break;
			case 3:
				carrierId = 24;
				break;
			case 4:
				carrierId = 23;
				break;
		}
		// The opponent's imsi is passed in as the uid argument of the send data.
		final String sendData = createOpponentSendData(avatarData.imsi, avatarData.imei, carrierId);
		mState = STATE_CONNECT;
		PlatformFactory.get().sendConnection(UrlManager.Url.URL_AVATAR_DL.getUrl(), sendData, new ConnectionResponseListener() {
			@Override
			public void onComplete(final byte[] downloadData) {
				checkResultData(downloadData);
				mState = STATE_RESULT;
			}
			@Override
			public void onFailed(final int responseCode, final String responseMessage) {
				UIManager.get().showConnectionError();
				mState = STATE_ERROR;
			}
		});
	}

	/**
	 * 通信処理。
	 */
	public int update()
	{
		// Starts as running, so STATE_CONNECT, which has no case, reports RET_RUNNING.
		int ret = RET_RUNNING;
		switch( mState )
		{
		case STATE_NONE:
			ret = RET_NONE;
			break;
		case STATE_RESULT:
			ret = RET_SUCCESS;
			break;
		case STATE_ERROR:
			ret = RET_ERROR;
			break;
		}
		return ret;
	}

	/**
	 * アバター情報DLが完了しているかを返す
	 */
	public boolean isFinished()
	{
		// NONE, RESULT and ERROR all count as finished, so this is also true before any download
		// has started.
		if( mState != STATE_CONNECT )
		{
			/* 完了 */
			return true;
		}
		else
		{
			/* 実行中 */
			return false;
		}
	}

	//------------------------------------contents------------------------------------//
	/**
	 * ダウンロードデータの整合
	 * @param data
	 */
	private void checkResultData( byte[] data )
	{
		// Payload layout: a 4-byte profile length at offset 0, the profile text from 4, a 4-byte
		// avatar length at 4+prof_size, and the avatar bytes from 8+prof_size. For example,
		// prof_size 10 puts the avatar length at 14 and its data at 18.
		int prof_size;
		int avt_size;

		/* Profサイズ */
		prof_size = BsFile.byteToInt( data, 0 );

		/* アバターサイズ */
		avt_size = BsFile.byteToInt( data, 4+prof_size );
		GameDefine.log("info", "AVT_SIZE = "+avt_size);

		/* Prof文字列 */
		String prof_str = new String( data, 4,prof_size );
		GameDefine.log("info", "ENCODE AVT_PROF = "+prof_str);

		// The decoded profile is only logged; a decoding failure is ignored and the raw text is
		// kept.
		try {
			prof_str = URLDecoder.decode(prof_str, "UTF-8");
			GameDefine.log("info", "DECODE AVT_PROF = "+prof_str);
		} catch (final Exception e) {
		}

		// Exceptions from copying or loading are caught and logged here, so the listener still
		// sets the result state afterwards even when the avatar did not load.
		try
		{
			byte[] avt_dat = new byte[avt_size];
			System.arraycopy( data, 8+prof_size, avt_dat, 0, avt_size );

			if( mAvatar == null )
			{
				mAvatar = new Avatar();
			}
			else
			{
				// An existing Avatar is disposed before it is reloaded with the new data; when
				// there is none, a new one is created and kept in mAvatar.
				mAvatar.dispose();
			}
			boolean success = mAvatar.loadFromDownloads( avt_dat );
			if( success == false )
			{
				GameDefine.log( "info","AvatarDlManager.checkResult avatar loadFromZipArb failed!!!!" );
			}
			else
			{
				// Only the player's own avatar is saved locally, and only after it loaded
				// successfully.
				if( myAvatar==true )
				{
					mAvatar.saveToFile( avt_dat, avt_size );
				}
			}
		}
		catch(Exception e)
		{
			GameDefine.log("info", "checkResult failed e="+e.getMessage());
		}

		GameDefine.log("info", "checkResult end");

	}

	/**
	 * 送信データの作成
	 */
	private String createSendData()
	{
		final AvatarSendData sendData = new AvatarSendData();

		return sendData.createSendData();
	}

	/**
	 * 送信データの作成（対戦相手）
	 */
	private String createOpponentSendData(String uid, String imei, int carrier)
	{
		final AvatarSendData sendData = new AvatarSendData(uid, imei, carrier);

		GameDefine.log("info", "AvatarDlManager.createOpponentSendData uid="+uid+", imei="+imei+", carrier="+carrier);
		return sendData.createSendData();
	}

	//-----------contents_inner_class-------------//
	/**
	 * サーバ通信時の送信データ
	 */
	@SuppressWarnings("hiding")
	private class AvatarSendData extends BaseSendData
	{
		/** 各種パラメータ */
		public String imsi;
		public String imei;

		/**
		 * Request for the own avatar: the auth UID goes into imsi and imei is fixed to 0.
		 */
		public AvatarSendData()
		{
			final GameContext context = GameContext.get();
			context.getGameSettings();

			BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
			this.imsi = auth.getUID();
			this.imei = "0";
		}

		/**
		 * Request for the opponent: carrier and uid are fields inherited from BaseSendData, while
		 * imei is this class's own field.
		 */
		public AvatarSendData( final String uid, final String imei, final int carrier )
		{
			this.carrier = carrier;
			this.uid = uid;
			this.imei = imei;
		}
	}
}
