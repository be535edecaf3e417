/*
 * Downloads avatar part data and hands it to AvatarParts objects on the thread that polls
 * update(). download() registers the part in a map keyed by its part id and sends the request. On
 * success the network callback stores a copy of the bytes in that map entry; on failure it
 * notifies the part and drops the entry. update() later delivers each stored buffer to its part
 * and removes the entry, and isDownloadFinished() is true once the map is empty. Every change to
 * the map synchronizes on the map itself.
 */
package com.veldevo.hanafudaol.connection;

import com.veldevo.hanafudaol.avatar.AvatarParts;
import com.veldevo.hanafudaol.connection.senddata.BaseSendData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import java.util.HashMap;
import java.util.Iterator;

/**
 * アバター部品のダウンロードクラス
 *
 */
public class AvatarPartsDownloader {

	private static final String TAG = "AvatarPartsDownloader";

	/* 通信受信データ */
	private HashMap<Integer, AvatarPartsParseData> mAvatarPartsReceived = new HashMap<Integer, AvatarPartsParseData>();

	private static final AvatarPartsDownloader self = new AvatarPartsDownloader();

	private AvatarPartsDownloader()
	{
	}

	public static AvatarPartsDownloader get()
	{
		return self;
	}

	/**
	 * ダウンロード開始
	 * @param avatarParts : アバター部品クラスインスタンス
	 * @param avatarPartsId : アバター部品ID
	 */
	public void download( final AvatarParts avatarParts, final int avatarPartsId )
	{
		AvatarPartsSendData sendData = new AvatarPartsSendData(avatarPartsId);

		String requestData= sendData.createSendData();

		// Registered before the request goes out, so a response that arrives at once still finds
		// its entry.
		addAvatarPartsReceived(avatarParts);
		PlatformFactory.get().sendConnection(UrlManager.Url.URL_AVATAR_PARTS_DL.getUrl(), requestData, new ConnectionResponseListener() {
			@Override
			public void onComplete(final byte[] downloadData) {
				if (downloadData != null) {
					GameDefine.log(TAG, "download onComplete succeeded");
					onDownloadSucceeded(avatarParts, downloadData);
				} else {
					onDownloadFailed(avatarParts);
					GameDefine.loge(TAG, "download onFailed bad response=");
				}
			}
			@Override
			public void onFailed(final int responseCode, final String responseMessage) {
				GameDefine.loge(TAG, "download onFailed. responseCode=" + responseCode + ", responseMessage=" + responseMessage);
				onDownloadFailed(avatarParts);
			}
		});
	}

	/**
	 * 受信データの追加
	 * @param avatarParts : アバター部品インスタンス
	 */
	private void addAvatarPartsReceived( final AvatarParts avatarParts )
	{
		synchronized (mAvatarPartsReceived) {
			mAvatarPartsReceived.put(avatarParts.getAvatarPartsId(),new AvatarPartsParseData(avatarParts));
		}
	}

	/**
	 * 受信データの削除
	 * @param key : アバター部品識別番号
	 */
	private void removeAvatarPartsReceived( final Integer key ) {
		synchronized (mAvatarPartsReceived) {
			mAvatarPartsReceived.remove(key);
		}
	}

	/**
	 * ダウンロード失敗
	 * @param avatarParts : アバター部品インスタンス
	 */
	private void onDownloadFailed( final AvatarParts avatarParts )
	{
		// The part is told of a failure at once, on the callback's thread; success data instead
		// waits for update().
		avatarParts.onDownloadFailed();
		/* 処理対象データから削除 */
		removeAvatarPartsReceived( avatarParts.getAvatarPartsId() );
	}

	/**
	 * ダウンロード成功
	 * @param avatarParts : アバター部品インスタンス
	 * @param recBuffer : 受信バッファ
	 */
	private void onDownloadSucceeded( final AvatarParts avatarParts, final byte[] recBuffer )
	{
		// The received bytes are copied into a new array before they are stored.
		final byte[] avatarBuf = new byte[recBuffer.length];
		System.arraycopy(recBuffer, 0, avatarBuf, 0, recBuffer.length);

		synchronized (mAvatarPartsReceived) {
			final AvatarPartsParseData partsData = mAvatarPartsReceived.get( avatarParts.getAvatarPartsId() );
			// If the entry is gone, the data is dropped.
			if( partsData != null ) {
				partsData.avatarBuf = avatarBuf;
			}
		}
	}

	/**
	 * 受信済みデータをアバター部品へ反映する
	 */
	public void update()
	{
		synchronized (mAvatarPartsReceived) {
			// Removal goes through the iterator, because removing through the map during iteration
			// would throw ConcurrentModificationException. Entries that have no data yet stay for
			// a later call.
			final Iterator<Integer> iterator = mAvatarPartsReceived.keySet().iterator();

			while( iterator.hasNext() ) {
				final Integer key = iterator.next();
				final AvatarPartsParseData partsData = mAvatarPartsReceived.get(key);

				if( partsData.avatarBuf != null ) {
					partsData.avatarParts.onDownloadSucceeded( partsData.avatarBuf );
					iterator.remove();
				}
			}
		}
	}

	/**
	 * アバター部品のダウンロードが完了したかを返す
	 */
	public boolean isDownloadFinished()
	{
		/* 通信受信データに未処理データが存在しなければ完了*/
		return mAvatarPartsReceived.isEmpty();
	}

	//--------------------------------contents_inner_class--------------------------------//

	/**
	 * 送信データ作成クラス
	 *
	 */
	@SuppressWarnings("hiding")
	private class AvatarPartsSendData extends BaseSendData
	{
		int		avatar_parts_id;

		public AvatarPartsSendData(final int avatar_parts_id) {
			this.avatar_parts_id = avatar_parts_id;
		}
	}

	/**
	 * パースデータクラス
	 *
	 */
	private class AvatarPartsParseData
	{
		/* アバター部品 */
		public AvatarParts	avatarParts = null;
		/* アバター部品のバイナリデータ */
		public byte[]		avatarBuf = null;

		AvatarPartsParseData( AvatarParts avatarParts )
		{
			this.avatarParts = avatarParts;
		}
	}

}
