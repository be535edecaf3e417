/*
 * Holds one avatar part image, a 256x256 texture in ArbData keyed by a numeric id, and draws it
 * stretched into a given box. startDownload marks the part DOWNLOADING and passes this object to
 * AvatarPartsDownloader. onDownloadSucceeded then checks a 4-byte length header, loads the image
 * and saves it under the id's file name, while onDownloadFailed records the failure. loadFromFile
 * restores the image from that saved file instead. The copy constructor shares the source's
 * ArbData.
 */
package com.veldevo.hanafudaol.avatar;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.AvatarPartsDownloader;
import com.veldevo.hanafudaol.data.ArbData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsFile;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import java.io.File;

/**
 * アバターパーツの読み込み・描画を行うクラス
 */
public class AvatarParts extends Actor{
	private static final String TAG = "AvatarPartData";

	/**
	 * The numeric state values follow declaration order, 0 to 3.
	 */
	public enum DownloadState {
		UNDOWNLOADED(0),
		DOWNLOADING(1),
		DOWNLOADED(2),
		DOWNLOAD_FAILED(3);

		public int state;

		DownloadState(int state) {
			this.state = state;
		}
	}

	DownloadState mDownloadState;

	/**
	 * getFileName appends the id and ".arb", so id 12 becomes "avtpart12.arb".
	 */
	public static final String AVATAR_PART_FILE = "avtpart";	//AvatarPartパーツ(先頭に区切り文字を付けない)

	//.arb形式画像データ
	ArbData arbData;
	int avatarPartsId;			//アバターパーツID


	// 全部大きさ256の画像だよ
	private final static int TEXTURE_WIDTH = 256;
	private final static int TEXTURE_HEIGHT = 256;

	public AvatarParts(int avatarPartsId) {
		this.avatarPartsId = avatarPartsId;
		setSize(TEXTURE_WIDTH, TEXTURE_HEIGHT);
		mDownloadState = DownloadState.UNDOWNLOADED;
		arbData = new ArbData(TEXTURE_WIDTH, TEXTURE_HEIGHT);
	}

	/**
	 * Takes the same ArbData reference rather than a copy, and marks the part DOWNLOADED whatever
	 * the source's state was.
	 */
	public AvatarParts(AvatarParts avatarPartsData) {
		setPosition(avatarPartsData.getX(), avatarPartsData.getY());
		setSize(avatarPartsData.getWidth(), avatarPartsData.getHeight());
		arbData = avatarPartsData.getArbData();
		avatarPartsId = avatarPartsData.getAvatarPartsId();
		mDownloadState = DownloadState.DOWNLOADED;
	}

	public DownloadState getDownloadState() {
		return mDownloadState;
	}

	public ArbData getArbData() {
		return arbData;
	}

	public int getAvatarPartsId() {
		return avatarPartsId;
	}

	public boolean isLoaded() {
		return arbData.isLoaded();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		draw(batch);
	}

	public void draw(Batch batch) {
		draw(batch, (int)getX(), (int)getY(), (int)getWidth(), (int)getHeight(), ImageAnchor.CENTER);
	}

	/**
	 * Draws with the shared batch from GameContext instead of a caller's batch.
	 */
	public void draw() {
		GameContext context = GameContext.get();
		draw(context.getBatch(), (int)getX(), (int)getY(), (int)getWidth(), (int)getHeight(), ImageAnchor.CENTER);
	}

	/**
	 * イメージのアバターパーツ描画
	 * @param batch Batch
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 * @param w 描画サイズ幅
	 * @param h 描画サイズ高さ
	 * @param anchor ImageAnchor
	 */
	public void draw(Batch batch, int x, int y, int w, int h, ImageAnchor anchor) {
		Texture tex = arbData.getTexture();
		if (tex != null) {
			// Stretches the whole 256x256 texture into w by h; nothing is drawn until a texture
			// exists.
			batch.draw(tex,
					anchor.getBottomLeftX(x, w),anchor.getBottomLeftY(y, h),
					w, h,
					0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, false, false);
		}
	}

	public void startDownload() {
		GameDefine.log(TAG, "startDownload." );
		// Set before the request, so a callback fired inside download() is not overwritten.
		mDownloadState = DownloadState.DOWNLOADING;
		AvatarPartsDownloader.get().download(this, avatarPartsId);
	}

	/**
	 * アバターパーツダウンロード成功イベント
	 * @param data バイトデータ
	 */
	public void onDownloadSucceeded(byte[] data) {
		GameDefine.log(TAG, "onDownloadSucceeded. parts_id=" + avatarPartsId + ", data=" + data + ", size=" + data.length);
		// At least the 4-byte length header is required.
		if (data.length < 4) {
			onDownloadFailed();
			return;
		}
		int avtSize = BsFile.byteToInt(data, 0);
		// The declared size must fit in the bytes after the header; a 100-byte payload allows at
		// most 96.
		if (avtSize < 0 || avtSize > data.length - 4) {
			GameDefine.loge(TAG, "onDownloadSucceeded invalid size. parts_id=" + avatarPartsId + ", avtSize=" + avtSize);
			onDownloadFailed();
			return;
		}
		byte[] avtData = new byte[avtSize];
		System.arraycopy(data, 4, avtData, 0, avtSize);
		// The file is saved only if the image loads. The state becomes DOWNLOADED either way, so
		// isLoaded tells a usable part apart.
		if (arbData.loadFromZipArb(avtData)) {
			//アバター保存
			saveToFile(avtData, avtSize);
		}
		mDownloadState = DownloadState.DOWNLOADED;
	}
	/**
	 * アバターパーツダウンロード失敗イベント
	 */
	public void onDownloadFailed() {
		GameDefine.loge(TAG, "onDownloadFailed." );
		mDownloadState = DownloadState.DOWNLOAD_FAILED;
	}

	/**
	 * アバターファイルを保存
	 * @param avtData .arbデータ
	 * @param avtSize avtData→配列変更時の正規サイズ
	 * @return 保存成功可否
	 */
	private boolean saveToFile(byte[] avtData, int avtSize) {
		//セーブファイル設定
		String filename = getFileName();
		// Deletes any old copy before the platform writes the first avtSize bytes.
		File destFile = new File(PlatformFactory.getSavePath(), filename);
		if (destFile.exists()) {
			destFile.delete();
		}
		boolean ret = true;
		if (!PlatformFactory.get().saveByteToFile(filename, avtData, avtSize)) {
			GameDefine.loge(TAG, "saveToFile failed!!! filename=" + filename + ", avtSize=" + avtSize);
			ret = false;
		}
		return ret;
	}

	/**
	 * アバターファイルを読み込み
	 * @return 読み込み成功可否
	 */
	public boolean loadFromFile() {
		// Only a successful read and unpack changes the state to DOWNLOADED; every failure returns
		// false.
		boolean ret = false;

		String filename = getFileName();
		File srcFile = new File(PlatformFactory.getSavePath(), filename);
		if (srcFile.exists()) {
			int filesize = (int)srcFile.length();
			byte[] buf = new byte[filesize];
			if (!PlatformFactory.get().readByteFromFile(filename, buf)) {
				GameDefine.loge(TAG, "loadFromFile readByteFromFile failed!!!!");
			} else if (!arbData.loadFromZipArb(buf)) {
				GameDefine.loge(TAG, "loadFromFile loadFromZipArb failed!!!!");
			} else {
				GameDefine.log(TAG, "loadFromFile loadFromZipArb succeeded filename=" + filename);
				mDownloadState = DownloadState.DOWNLOADED;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Always 256, whatever setSize stored, so draw(Batch) and the copy constructor always use the
	 * texture size.
	 */
	@Override
	public float getWidth() {
		return TEXTURE_WIDTH;
	}

	@Override
	public float getHeight() {
		return TEXTURE_HEIGHT;
	}

	public static float getTextureWidth() {
		return TEXTURE_WIDTH;
	}

	public static float getTextureHeight() {
		return TEXTURE_HEIGHT;
	}

	private String getFileName() {
		return AVATAR_PART_FILE + avatarPartsId + ".arb";
	}


}
