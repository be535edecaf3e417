/*
 * Holds one reward entry: its condition text, reward name and description, reward type and value,
 * and its target and current counts, all set by initialize. When the type equals the REWARD_AVATAR
 * ordinal, initialize also builds an AvatarParts from the reward value. needDownload,
 * downloadAvatarPart and loadFromFile pass through to those parts, and with no parts they return
 * false or do nothing. Before initialize, the getters return null or 0.
 */
package com.veldevo.hanafudaol.data;

import com.veldevo.hanafudaol.avatar.AvatarParts;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;

/**
 * 取得した報酬情報を保持するクラス
 * 
 */
public class IncentiveData {
	
	/**
	 * 各種設定値
	 */
	private String detail;							// 達成のための説明
	private String rewardTitle;						// 報酬名
	private String rewardDetail;					// 報酬の説明
	private int rewardType;							// 報酬種別(アバター or モード)
	private int rewardValue;						// 報酬の詳細値(アバターのときはどのアバターか)
	private int targetCount;						// 達成条件数
	private AvatarParts avatarParts = null;			// アバターパーツ
	/**
	 * Starts at 0 and, like the other fields, changes only through initialize.
	 */
	private int currentCount = 0;
	
	public IncentiveData() {
		
	}
	
	/**
	 * 初期化
	 * @param in_currentCount	達成カウント
	 * @param in_targetCount	達成条件数
	 * @param in_rewardType		報酬種別(アバター or モード)
	 * @param in_rewardValue	報酬の詳細値(アバターのときはどのアバターか)
	 * @param in_detail			達成のための説明
	 * @param in_rewardTitle	報酬名
	 * @param in_rewardDetail	報酬の説明
	 */
	public void initialize(int in_currentCount, int in_targetCount, int in_rewardType, int in_rewardValue, String in_detail, String in_rewardTitle, String in_rewardDetail) {
		currentCount = in_currentCount;
		targetCount = in_targetCount;
		rewardType = in_rewardType;
		rewardValue = in_rewardValue;
		detail = in_detail;
		rewardTitle = in_rewardTitle;
		rewardDetail = in_rewardDetail;
		
		//アバターインスタンス生成
		if (in_rewardType == IncentiveHelper.RewardTypes.REWARD_AVATAR.ordinal()) {
			// Only avatar rewards get parts. For another type the field keeps its previous value,
			// which is null on a fresh instance.
			avatarParts = new AvatarParts(rewardValue);
		}
	}
	
	/**
	 * アバターダウンロード要否判定
	 * @return ダウンロードが必要か
	 */
	public boolean needDownload() {
		// True only when parts exist and report UNDOWNLOADED.
		if (avatarParts != null && avatarParts.getDownloadState() == AvatarParts.DownloadState.UNDOWNLOADED) {
			return true;
		}
		return false;
	}

	/**
	 * アバターをダウンロード
	 */
	public void downloadAvatarPart() {
		if (avatarParts != null) {
			avatarParts.startDownload();
		}
	}
	
	/**
	 * 内部のアバターParts読み込み処理
	 * @return 読み込み成功したか否か
	 */
	public boolean loadFromFile() {
		if (avatarParts == null) {
			return false;
		}
		GameDefine.log("IncentiveData", "loadFromFile called. partsId=" + avatarParts.getAvatarPartsId());
		return avatarParts.loadFromFile();
	}
	
	/**
	 * 格納されたAvatarParts取得
	 * @return アバターデータ保持クラスインスタンス
	 */
	public AvatarParts getAvatarParts() {
		return avatarParts;
	}
	
	/**
	 * 表示文言生成・取得
	 * @return 表示に使う文言
	 */
	public String getFontShowText() {
		String showText = "";
		// Joins the three texts with no separator between them; under Java string concatenation a
		// null part appears as the text "null".
		showText = detail;
		
		showText += rewardTitle;
		showText += rewardDetail;
		
		return showText;
	}
	/**
	 * 達成条件取得(getter)
	 * @return
	 */
	public String getDetailText() {
		return detail;
	}
	
	public String getRewardTitle() {
		return rewardTitle;
	}
	
	public String getRewardDetail() {
		return rewardDetail;
	}
	
	public int getRewardType() {
		return rewardType;
	}
	public int getRewardValue() {
		return rewardValue;
	}
	
	public int getTargetCount() {
		return targetCount;
	}
	
	public int getCurrentCount() {
		return currentCount;
	}
}
