/*
 * Holds one process-wide PlatformFactoryInterface and a save path behind static accessors,
 * alongside shared intent request codes and the save folder name.
 */
package com.veldevo.hanafudaol.platform;

public class PlatformFactory {
	//intentリクエストコード定義
	public static final int REQUEST_CODE_NONE = 0;
	public static final int REQUEST_CODE_REAUTH = 100;
	
	public static final String KEY_REQUEST_CODE = "INTENT_REQUEST_CODE";
	
	//セーブデータディレクトリの設定
	public static final String SAVE_RELATIVE_DIR_PATH = "saved";
	
	//共通パス
	static public String mSavePath;
	
	PlatformFactoryInterface platformFactory;
	private final static PlatformFactory self = new PlatformFactory();
	
	public static PlatformFactoryInterface get() {
		// Returns null until setPlatformFactory has registered an implementation, and returns the
		// last one registered after that.
		return self.platformFactory;
	}

	public static String getSavePath() { return mSavePath; }
	public static void setSavePath(String path) { mSavePath = path; }
	
	public static void setPlatformFactory(PlatformFactoryInterface platformFactory) {
		self.platformFactory = platformFactory;
	}
	
}
