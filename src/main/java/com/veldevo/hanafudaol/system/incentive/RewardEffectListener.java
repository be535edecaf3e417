package com.veldevo.hanafudaol.system.incentive;

/**
 * 報酬獲得時の演出リスナ
 *
 */
public interface RewardEffectListener {

	/**
	 * 報酬獲得時の処理を行う
	 */
	public void OnReceived();

}
