/*
 * Holds the game's serializable settings and user record: sound and vibration toggles, later-added
 * options, match rules, CPU difficulty, user identity fields, result data and counters of wins,
 * losses and draws against the CPU. The toggles are 0/1 ints in settingNormalFlag. The later
 * options live in an integer-keyed map, and checkAdditionalParameter fills it from
 * ADDITIONAL_DEFAULT_PARAMETERS. Each change method writes the new value first, then applies its
 * effect through SoundManager or GameContext where it has one, then saves through GameContext. The
 * constructor runs initUserData and then checkAdditionalParameter. A static MD5 helper turns text
 * into a lowercase hex digest.
 */
package com.veldevo.hanafudaol.data;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.game.GameDefine;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 設定データを読み書きする
 */
public class GameSettings implements Serializable {
	
	private static final long serialVersionUID = 6733468267517759467L;
	
	/**
	 * Field initializers do not run when an instance is deserialized, so a loaded object keeps the
	 * version it was saved with until updateSaveVersion writes the current value, 103, into it.
	 */
	private int nSaveVer = 103;								// セーブデータのバージョン
	
	public void updateSaveVersion()
	{
		nSaveVer = 103;
	}
	public int getSaveVersion() { return nSaveVer; }
	
	private static final String TAG = "GameSettings";
	
	/**
	 * 常時変更可能な設定定数(get,setメソッド使用)
	 */
	
	/*      設定(settingNormalFlag配列要素番号)              */
	private static final int NORMALFLAG_KEY_BGMVALID = 0;
	private static final int NORMALFLAG_KEY_SEVALID = 1;
	private static final int NORMALFLAG_KEY_VIVRATION = 2;
	private static final int NORMALFLAG_KEY_VALID_MAX = 3;
	/**
	 * Indexed by the NORMALFLAG_KEY constants, with length NORMALFLAG_KEY_VALID_MAX + 1, which is
	 * 4, so index 3 is a reserved slot that logParams still prints. Each slot holds 1 for on and 0
	 * for off, and the is*Valid getters read any value other than 1 as off.
	 */
	public int[] settingNormalFlag = new int[NORMALFLAG_KEY_VALID_MAX + 1];
	
	/**
	 * 追加設定(キーを番号で管理)
	 */
	private static final int ADDITIONAL_KEY_AUTO_PRIZE_SHOW = 0;
	
	/**
	 * Number of keys checkAdditionalParameter fills, from 0 up to this value minus one. A new key
	 * must be below it, and it needs an entry in ADDITIONAL_DEFAULT_PARAMETERS unless 0 is the
	 * wanted default.
	 */
	private static final int ADDITIONAL_KEY_MAX = 1;
	/**
	 * Can be null on a deserialized instance whose stream lacked this field, which is why every
	 * reader checks for null and checkAdditionalParameter recreates it.
	 */
	private Map<Integer, Integer> additionalParameters = new HashMap<Integer, Integer>();
	
	private static final Map<Integer, Integer> ADDITIONAL_DEFAULT_PARAMETERS;
	static{
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(ADDITIONAL_KEY_AUTO_PRIZE_SHOW, 1);
		ADDITIONAL_DEFAULT_PARAMETERS = map;
	}
	
	
	/*      ゲームモード・ルール関連系             */
	public int gameMode;
	public int gameDefPoint;
	public int gameDefRound;
	/**
	 * Index 8 is the CPU difficulty, which incrementDifficulty and decrementDifficulty cycle
	 * within 0 to 3. It is separate from cpuMode, which only setGameInit writes.
	 */
	public int[] gameRuleFlag = new int[9];			//All・役無し・流し札・NGぼし・花見月見・カス・特殊しいら・コインチップ・難易度
	
	/**
	 * Two slots, each replaced with a new AvatarData by initUserData.
	 */
	public AvatarData[] m_Avatar = new AvatarData[2];
	
	/* NEW ユーザデータ */
	public	String	strUID;									// ユーザID
	public	String	userID;									// ユーザ名
	public	String	nickName;								// ニックネーム
	public	int		authStatus;								// 認証ステータス
	public	int		carrierId;								// キャリアID
	public	boolean	isFreeMember;							// 無料会員: true, isRegistPlay==false : 有料会員
	public	boolean	isRegistPlay;							// 新規会員：true
	public	int		m_orderID;								// 初期順列ID         0,1				0,1
	public	int		m_myID;									// 自分のID			2,3				0,1
	public	int		m_comID;								// 相手のID			2,3				1,0
	public	String	gpTransId = "";							// GP購入トランザクションID


	public	boolean	isFreeMemberTrialChecked = false;		// フリー会員トライアルチェックフラグ
	public	String	freeMemberTrialTitle = "";				// フリー会員トライアルＴＩＴＬＥ
	public	String	freeMemberTrialMessage = "";			// フリー会員トライアルＭＥＳＳＡＧＥ
	
	public boolean avatarEditShow=true;					// アバター編集を次回表示するか
	public int	gpNum;										// GPポイント
	
	
	/* NEW ゲームリザルト */
	public int resultFlag;		// リザルト種別
	public int resultState;		// リザルト状態
	public PlayResultData playresult;
	/**
	 * Win, loss and draw counts against the CPU at indices 0, 1 and 2, each capped at 99999 by its
	 * add method.
	 */
	public int[] vsCPUResult = new int[3];
	
	/*      CPUアルゴリズム関連系             */
	public int cpuMode;
	
	
	/**
	 * コンストラクタ
	 */
	public GameSettings()
	{
		//設定初期化
		settingNormalFlag[NORMALFLAG_KEY_BGMVALID] = 1;		//常時変更可能な設定 BGM valid:1, invalid:0
		settingNormalFlag[NORMALFLAG_KEY_SEVALID] = 1;		//常時変更可能な設定 SE valid:1, invalid:0
		settingNormalFlag[NORMALFLAG_KEY_VIVRATION] = 1;	//常時変更可能な設定 バイブ valid:1, invalid:0
		settingNormalFlag[NORMALFLAG_KEY_VALID_MAX] = 1;	// reserved
	
		//ゲーム進行パラメータ初期化
		gameMode = 0;
		gameDefPoint = 20;
		gameDefRound = 3;
		gameRuleFlag[0] =-1;			//演出					ALL On:-1
		gameRuleFlag[1] = 1;			//役無し				0:NG 1:自由
		gameRuleFlag[2] = 1;			//流し札				0:NG 1:自由
		gameRuleFlag[3] = 1;			//NGぼし				0:NG 1:自由
		gameRuleFlag[4] = 1;			//花見月見				0:NG 1:自由
		gameRuleFlag[5] = 1;			//カスラスト			0:NG 1:自由
		gameRuleFlag[6] = 0;			//特殊イーラス			0:yaku+5 1:yaku*2
		gameRuleFlag[7] = 1;			//コインチップ			0:OFF 1:ON
		gameRuleFlag[8] = 1;			//CPU難易度				0:Easy 1:Normal 2:Hard 3:SuperHard
		// initUserData fills the avatar, user and result fields. checkAdditionalParameter then
		// adds the default map entries, so a new instance reports auto prize display as on.
		initUserData();
		checkAdditionalParameter();
	}
	
	/**
	 * setGameInit()
	 * 
	 * @param modeType	ゲームモード種別
	 * @param cpuLv		CPU難易度
	 */
	public void setGameInit(int modeType, int cpuLv)
	{
		gameMode = modeType;
		cpuMode = cpuLv;
	}

	public void setGameInit(int modeType)
	{
		// Without a level, cpuMode is set to 0.
		setGameInit(modeType, 0);
	}
	
	/**
	 * 
	 * CPUの難易度を1ずつあげる(循環)
	 * 
	 */
	public void incrementDifficulty() {
		// Pre-increment, then wrap: 3 becomes 4, which is reset to 0.
		if (++gameRuleFlag[8] >= 4) {
			gameRuleFlag[8] = 0;
		}
	}
	
	/**
	 * 
	 * CPUの難易度を1ずつ下げる(循環)
	 * 
	 */
	public void decrementDifficulty() {
		// Pre-decrement, then wrap: 0 becomes -1, which is reset to 3.
		if (--gameRuleFlag[8] < 0) {
			gameRuleFlag[8] = 3;
		}
	}
	
	

	/**
	 * 各種ロード後の更新
	 */
	public void checkAdditionalParameter()
	{
		// Can be called any number of times. Existing values are never overwritten; only missing
		// keys are added, after a null map has been replaced with an empty one.
		if(additionalParameters == null) {
			//まだMapなし→新規作成
			additionalParameters = new HashMap<Integer, Integer>();
			GameDefine.log(TAG, "checkAdditionalParameter" + " additionalParameters not exist create.");
		}
		
		for(int idx = 0;idx < ADDITIONAL_KEY_MAX;++idx) {
			//Mapから取得
			Integer param = additionalParameters.get(idx);
			if(param == null) {
				//レコードなし→作成して格納
				param = ADDITIONAL_DEFAULT_PARAMETERS.get(idx);
				if(param == null) {
					additionalParameters.put(idx, 0);
				}
				else {
					additionalParameters.put(idx, param);
				}
				GameDefine.log(TAG, "checkAdditionalParameter" + " additionalParameters key=" + idx + " not exist set value="+String.valueOf(additionalParameters.get(idx)));
			}
		}
	}
	
	/**
	 * SEが有効か
	 * @return
	 */
	public boolean isSeValid()
	{
		// Compares against exactly 1, so any other stored value reads as off.
		return (settingNormalFlag[NORMALFLAG_KEY_SEVALID] == 1) ? true : false;
	}
	
	/**
	 * BGMが有効か
	 * @return
	 */
	public boolean isBgmValid()
	{
		return (settingNormalFlag[NORMALFLAG_KEY_BGMVALID] == 1) ? true : false;
	}
	
	/**
	 * バイブが有効か
	 * @return
	 */
	public boolean isVibrationValid()
	{
		return (settingNormalFlag[NORMALFLAG_KEY_VIVRATION] == 1) ? true : false;
	}
	
	/**
	 * 役完成時に自動で表示する
	 * @return
	 */
	public boolean isAutoPrizeShowValid()
	{
		boolean bIsValid = false;
		if(additionalParameters != null) {
			Integer value = additionalParameters.get(ADDITIONAL_KEY_AUTO_PRIZE_SHOW);
			// The null check comes before the comparison unboxes the value, and a missing key or
			// map reads as off.
			if(value != null && value == 1) {
				bIsValid = true;
			}
		}
		return bIsValid;
	}
	
	/**
	 * SE設定変更
	 * @param validCh
	 */
	public void changeSeValid(boolean validCh)
	{
		settingNormalFlag[NORMALFLAG_KEY_SEVALID] = (validCh) ? 1 : 0;
		GameContext.get().saveData();
	}
	
	/**
	 * BGM設定変更
	 * @param validCh
	 */
	public void changeBgmValid(boolean validCh)
	{
		// The flag is written before onBgmValidChanged because that handler reads it back from the
		// array to choose between stop and play. saveData runs last so the saved state includes
		// the change.
		settingNormalFlag[NORMALFLAG_KEY_BGMVALID] = (validCh) ? 1 : 0;
		onBgmValidChanged();
		GameContext.get().saveData();
	}
	
	/**
	 * バイブレーション設定変更
	 * @param validCh
	 */
	public void changeVibrationValid(boolean validCh)
	{
		settingNormalFlag[NORMALFLAG_KEY_VIVRATION] = (validCh) ? 1 : 0;
		onVibrationChanged();
		GameContext.get().saveData();
	}
	
	/**
	 * 自動でアガリ役表示する設定変更
	 * @param validCh
	 */
	public void changeAutoPrizeShowValid(boolean validCh)
	{
		// With no map, neither the value is stored nor a save made.
		if(additionalParameters != null) {
			additionalParameters.put(ADDITIONAL_KEY_AUTO_PRIZE_SHOW, (validCh)?1:0);
			GameContext.get().saveData();
		}
	}
	
	/**
	 * BGM変更時処理
	 */
	private void onBgmValidChanged()
	{
		if(settingNormalFlag[NORMALFLAG_KEY_BGMVALID] == 0) {
			//OFFに変更
			SoundManager.stopBGM();
		}
		else {
			//ONに変更→再生
			SoundManager.playBGM();
		}
	}
	
	/**
	 * バイブレーション変更時処理
	 */
	private void onVibrationChanged()
	{
		// Only switching on triggers a vibration, with 100 passed to setVibration; switching off
		// does nothing here.
		if(settingNormalFlag[NORMALFLAG_KEY_VIVRATION] == 1) {
			//ONに変更→バイブ
			GameContext.get().setVibration(100);
		}
	}
	
	/**
	 * パラメータログ出力
	 */
	public void logParams()
	{
		int idx = 0;
		for(idx = 0;idx < NORMALFLAG_KEY_VALID_MAX + 1;++idx) {
			GameDefine.log(TAG, "logParams" + " normalSettings i=" + idx + ", param=" + settingNormalFlag[idx]);
		}
		if(additionalParameters != null) {
			for(idx = 0;idx < ADDITIONAL_KEY_MAX;++idx) {
				GameDefine.log(TAG, "logParams" + " additionalParameters i=" + idx + ", param="+String.valueOf(additionalParameters.get(idx)));
			}
		}
	}
	
	
	public int getVSCPUWin(){return vsCPUResult[0];}
	/**
	 * Example: 99999 becomes 100000 on the increment and is set back to 99999.
	 */
	public void addVSCPUWin(){if(++vsCPUResult[0] > 99999){vsCPUResult[0] = 99999;}}
	
	public int getVSCPULose(){return vsCPUResult[1];}
	public void addVSCPULose(){if(++vsCPUResult[1] > 99999){vsCPUResult[1] = 99999;}}
	
	public int getVSCPUDraw(){return vsCPUResult[2];}
	public void addVSCPUDraw(){if(++vsCPUResult[2] > 99999){vsCPUResult[2] = 99999;}}
	
	//GPポイント
	public int getGp(){return gpNum;}
	public void setGp(int in){gpNum=in;}
	
	
	/* NEW MD5関連 */
	public static String convertToMD5(String target)
	{
		String code = "";
		// Null or empty input returns the empty string without hashing. If MD5 is unavailable, the
		// stack trace is printed and the empty string is returned as well.
		if(target == null || target.length() == 0){
			return code;
		}
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() encodes with the platform default charset, so the same text can hash
			// differently under another default.
			md.update(target.getBytes());
			byte[] hashBytes = md.digest();
			code = hashByteToMD5(hashBytes);
		}
		catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return code;
	}
	
	public static String hashByteToMD5(final byte[] b)
	{
		StringBuilder d = new StringBuilder();
		
		for(int i = 0; i < b.length; i++){
			// Each byte is masked to 0 to 255, and values below 0x10 get a leading zero, so every
			// byte yields two lowercase hex digits and a 16-byte MD5 digest becomes 32 characters.
			// Example: byte -1 gives ff, byte 5 gives 05.
			if(((int)b[i] & 0xff) < 0x10){
				d.append("0" + Integer.toHexString((int)b[i] & 0xff));
			}
			else{
				d.append(Integer.toHexString((int)b[i] & 0xff));
			}
		}
		
		return d.toString();
	}
	
	public void initUserData()
	{
		// Replaces both avatars and playresult with fresh objects and resets the user and result
		// fields. Sound settings, game rules, additionalParameters, gpNum and gpTransId are left
		// as they are.
		m_Avatar[0]	= new AvatarData();
		m_Avatar[1]	= new AvatarData();
		strUID		= new String("");
		userID		= "";
		nickName	= "";
		authStatus	= -1;
		carrierId	= 0;
		isFreeMember	= false;						// 無料会員: true, isRegistPlay==false : 有料会員
		isRegistPlay	= false;						// 新規会員：true
		m_orderID		= 0;							// 初期順列ID		0,1
		m_myID			= 0;							// 自分のID			0,1
		m_comID			= 0;							// 相手のID			0,1
		resultFlag		= 5;
		resultState		= 0;
		playresult=new PlayResultData();
		vsCPUResult[0]=0;
		vsCPUResult[1]=0;
		vsCPUResult[2]=0;
	}
}
