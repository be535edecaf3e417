/*
 * Keeps two avatars, a GP move value and two ranking JSON values for the running session. Avatars
 * are chosen by player id.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.avatar.Avatar;

public class VolatilePlayerData {
	Avatar mAvatar;
	Avatar mOpponentAvatar;
	
	int gpMove;
	
	JsonValue mRankingUpperData;
	JsonValue mRankingDownerData;
	
	public VolatilePlayerData () {
		initialize();
	}
	
	private void initialize() {
		mAvatar = new Avatar();
		mOpponentAvatar = new Avatar();
		gpMove = 0;
	}
	
	public void dispose() {
		// Setting each avatar to null after dispose makes a repeated dispose do nothing, but
		// getAvatar then returns null until setAvatar supplies a new one.
		if (mAvatar != null) {
			mAvatar.dispose();
			mAvatar = null;
		}
		if (mOpponentAvatar != null) {
			mOpponentAvatar.dispose();
			mOpponentAvatar = null;
		}
	}
	
	public void setRankingChangeData(JsonValue upperData, JsonValue downerData) {
		mRankingUpperData = upperData;
		mRankingDownerData = downerData;
	}
	
	public JsonValue getRankingUpperData() {
		return mRankingUpperData;
	}
	
	public JsonValue getRankingDownerData() {
		return mRankingDownerData;
	}

	public Avatar getAvatar(int playerId) {
		Avatar avatar;
		// Id 0 selects the player's own avatar. Every other id, including negative ones, falls
		// through to the opponent avatar, and setAvatar maps ids the same way.
		switch (playerId) {
		case 0:
			avatar = mAvatar;
			break;
		case 1:
			avatar = mOpponentAvatar;
			break;
		default:
			avatar = mOpponentAvatar;
			break;
		}
		return avatar;
	}
	
	public void setAvatar(int playerId, Avatar avatar) {
		switch (playerId) {
		case 0:
			mAvatar = avatar;
			break;
		case 1:
			mOpponentAvatar = avatar;
			break;
		default:
			mOpponentAvatar = avatar;
			break;
		}
	}
	
	public void setGpMove(int GP) {
		gpMove = GP;
	}
	
	public int getGpMove() {
		return gpMove;
	}
}
