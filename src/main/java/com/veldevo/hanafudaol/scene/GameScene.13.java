package com.veldevo.hanafudaol.scene;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;

public abstract class GameScene extends BaseScene {
	protected static enum ResultType {
		RESULT_NONE,
		RESULT_ROUND,
		RESULT_GAME,
	};

	protected static enum RoundResult {
		NONE,
		WIN,
		LOSE,
		DRAW,
	};
	
	protected static enum SelectYakuType {
		TOB(0),
		KOIKOI(1),
		SHOUBU(2),
		;
		int selectType;

		SelectYakuType(int type) {
			selectType = type;
		}
	}

	protected int[] m_nFieldFuda = new int[16];

	protected int[][] m_nReachFlag;

	protected boolean m_bCPUExistMatch;

	protected int m_nFieldMatchIndex;

	protected int m_nHandIndex;

	protected boolean m_bHikoFlag;

	protected static int m_nCpuDifficulty;

	protected Fuda[] m_Fuda;

	protected Player[] m_Player;

	protected int[] m_nHikoFuda;
	protected int[] m_nCPUMatchCount;
	protected int[][] m_nCPUFudaWeight;
	protected int[][] m_nCPUMatchIndex;

	protected abstract void onlineProcess();
	protected abstract void drawResultRanking();

	protected abstract void setDrawYamaInit();

	protected abstract void recvDrawYamaFuda();
	protected abstract void selectOyaFuda();
	protected abstract void selectOpponentHand();
	protected abstract void checkOpponentHandSelectWait();

	protected abstract int opponentSelectContinue();

	protected abstract int loadNextUserHand();

	protected abstract void clearTurnData();
	protected abstract void saveTurnData();
	protected abstract boolean loadTurnData();

	protected abstract void initializeAvatar();
	protected abstract TextureRegion getBgRegion();

	protected abstract void sendResult(float deltaTime);
	protected abstract void checkResultConnection();

	protected abstract void saveNextUserHand(int next_user_hand);
	protected abstract void clearNextUserHand();

	protected abstract void checkSelfHandSelectWait();
	protected abstract void checkFieldSelectWait();
	protected abstract void playGameBgm();

	protected void addMadeHandWeight() {
		int i, j;
		boolean exist;

		this.addTaneTanKasuWieight();
		if (GameScene.m_nCpuDifficulty <= 20) {
			return;
		}
		// MH_NEED rows: [0] weight, [1] needed count, [2..] needed fuda IDs.
		for (i = 0; i < 12; i++) {
			if (GameDefine.MH_NEED[i][1] == 0) {
				continue;
			}
			int needCount = 0;
			// Three flags, so a made-hand row may need at most three cards.
			boolean checkFuda[] = { false, false, false };
			for (j = 0; j < GameDefine.MH_NEED[i][1]; j++) {
				exist = this.checkExistObtainFuda(1, GameDefine.MH_NEED[i][j + 2]);
				if (exist) {
					needCount++;
				} else {
					checkFuda[j] = true;
				}
			}
			// hand already complete
			if (needCount == GameDefine.MH_NEED[i][1]) {
				continue;
			}
			for (j = 0; j < GameDefine.MH_NEED[i][1]; j++) {
				// only the fuda still missing
				if (checkFuda[j]) {
					int fuda_id = GameDefine.MH_NEED[i][j + 2];
					// Above 30 a hand the opponent can block is dropped for the remaining cards.
					if (GameScene.m_nCpuDifficulty > 30) {
						exist = this.checkExistObtainFuda(0, fuda_id);
						if (exist) {
							// the opponent already holds a needed fuda
							break;
						}
					}
					int fieldIndex = this.checkExistFieldFuda(fuda_id);
					if (fieldIndex != -1) {
						this.addRelatedWeight(fuda_id,GameDefine.MH_NEED[i][0]);
						// Rows 5 and 6 get the weight twice.
						if ((i == 5) || (i == 6)) {
							this.addRelatedWeight(fuda_id,GameDefine.MH_NEED[i][0]);
						}
					} else {
						// A needed card not on the field lowers the weight of its month in hand.
						this.addRelatedWeight(fuda_id,-GameDefine.MH_NEED[i][0]);
					}
				}
			}
		}
		return;
	}

	protected void changeNonGetWeight() {
		int prevent_index;

		// Non-capture weights apply only when the CPU has no match.
		if (m_bCPUExistMatch) {
			return;
		}
		prevent_index = this.checkPreventOpponentYaku();
		if (prevent_index != -1) {
			this.addRelatedWeight(prevent_index, 15);
		}
		if (GameScene.m_nCpuDifficulty > 20) {
			this.addKouTaneTanNonGetWeight();
		}
		if (GameScene.m_nCpuDifficulty > 30) {
			this.addSameMonthNonGetWeight();
		}
		return;
	}

	protected void selectHandFudaCPUWeight() {
		int i;
		int weight;
		int sel_place;
		int sel_field;
		int length;
		int index;
		int j;

		// Low difficulty picks randomly instead of by weight.
		if (GameScene.m_nCpuDifficulty <= 10) {
			int[] handFuda = m_Player[1].getHandFuda();
			Array<Integer> selFudaIds = new Array<>();
			Array<Integer> selFudaHandIds = new Array<>();
			length = handFuda.length;
			for (i = 0; i < length; i++) {
				if (handFuda[i] == -1) {
					continue;
				}
				selFudaIds.add(handFuda[i]);
				selFudaHandIds.add(i);
			}
			if (selFudaIds.size == 0) {
				m_nHandIndex = 0;
				m_nFieldMatchIndex = m_nCPUMatchIndex[0][0];
			} else {
				this.selectCpuRandomHandIndex(selFudaIds,selFudaHandIds,-1);
				if (!checkNonKouTaneTanKasu(handFuda[m_nHandIndex])) {
					// pick again, avoiding the same hand slot once
					this.selectCpuRandomHandIndex(selFudaIds,selFudaHandIds,m_nHandIndex);
				}
			}
		} else {
			// Start below normal weights; strict comparison keeps the earliest slot on ties, and
			// slot 0 with its first match stays the choice if nothing exceeds -100.
			weight = -100;
			sel_place = 0;
			sel_field = m_nCPUMatchIndex[0][0];
			for (i = 0; i < 8; i++) {
				index = m_Player[1].getHandFuda(i);
				if (index >= 0) {
					// Only the first match slot's weight is stored on the card.
					GameScene.this.m_Fuda[index].setWeightPoint(GameScene.this.m_nCPUFudaWeight[i][0]);
					for (j = 0; j < GameScene.this.m_nCPUMatchCount[i]; j++) {
						if (weight < GameScene.this.m_nCPUFudaWeight[i][j]) {
							weight = GameScene.this.m_nCPUFudaWeight[i][j];
							sel_place = i;
							sel_field = GameScene.this.m_nCPUMatchIndex[i][j];
						}
					}
				}
			}
			GameScene.this.m_nHandIndex = sel_place;
			GameScene.this.m_nFieldMatchIndex = sel_field;
		}

		GameContext.get().log("CPU_SELECT_HAND_FUDA:" + m_nHandIndex + ":" + m_nFieldMatchIndex);
		return;
	}

	protected void addSameMonthNonGetWeight() {
		int i;
		int index;
		int count;
		int fuda_id, tmpCount;
		// Runs per hand card, so a month held twice gains 2 from each card: every slot of both
		// cards ends at +4.
		for (i = 0; i < 8; i++) {
			index = m_Player[1].getHandFuda(i);
			if (index >= 0) {
				fuda_id = m_Fuda[index].getFudaID();
				count = countSameFudaHand(1, fuda_id);
				switch (count) {
				case 2:
					this.addRelatedWeight(fuda_id, 2);
					tmpCount = this.countSameFudaObtain(fuda_id);
					// Count covers both players' obtained piles.
					if (tmpCount >= 2) {
						this.addRelatedWeight(fuda_id, 8);
					}
					break;
				case 3:
					this.addRelatedWeight(fuda_id, 3);
					break;
				case 4:
					this.addRelatedWeight(fuda_id, 4);
					break;
				default:
				}
			}
		}
		return;
	}

	protected void addKouTaneTanNonGetWeight() {
		int i;
		int[] kouFudaID = { 0, 8, 28, 40, 44 };
		int[] taneFudaID = { 4, 12, 16, 20, 24, 29, 32, 36, 41 };
		int[] tanFudaID = { 1, 5, 9, 13, 17, 21, 25, 33, 37, 42 };
		boolean exist;

		// Cards not yet obtained by either player nor in the CPU hand lose weight: -10, -5, -2 by
		// category.
		for (i = 0; i < 5; i++) {
			exist = this.existFudaCheck(kouFudaID[i]);
			if (exist == false) {
				this.addRelatedWeight(kouFudaID[i], -10);
			}
		}
		for (i = 0; i < 9; i++) {
			exist = this.existFudaCheck(taneFudaID[i]);
			if (exist == false) {
				this.addRelatedWeight(taneFudaID[i], -5);
			}
		}
		for (i = 0; i < 10; i++) {
			exist = this.existFudaCheck(tanFudaID[i]);
			if (exist == false) {
				this.addRelatedWeight(tanFudaID[i], -2);
			}
		}
	}

	/**
	 * False once the CPU already holds 1 of type 0, 2 of type 1 or 2, or 4 of type 3.
	 */
	protected boolean checkNonKouTaneTanKasu(int fudaId) {
		switch (GameDefine.FUDA_TYPE[fudaId]) {
		case 0:
			if (this.getObtainFudaTypeCount(1, 0) >= 1) {
				return false;
			}
			break;
		case 1:
			if (this.getObtainFudaTypeCount(1, 1) >= 2) {
				return false;
			}
			break;
		case 2:
			if (this.getObtainFudaTypeCount(1, 2) >= 2) {
				return false;
			}
			break;
		case 3:
			if (this.getObtainFudaTypeCount(1, 3) >= 4) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	protected void addTaneTanKasuWieight() {
		int num;

		// Thresholds 3, 3 and 8 obtained cards add 2 per matching field type.
		num = this.getObtainFudaTypeCount(1, 1);
		if (num >= 3) {
			this.addRelatedWeightByType(1,2);
		}
		num = this.getObtainFudaTypeCount(1, 2);
		if (num >= 3) {
			this.addRelatedWeightByType(2,2);
		}
		num = this.getObtainFudaTypeCount(1, 3);
		if (num >= 8) {
			this.addRelatedWeightByType(3,2);
		}
		return;
	}

	protected boolean checkExistObtainFuda(int player, int fuda_id) {
		int num, index;
		num = m_Player[player].getObtainNum();
		for (int i = 0; i < num; i++) {
			index = m_Player[player].getObtainFuda(i);
			if (m_Fuda[index].getFudaID() == fuda_id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the field slot 0..15, 16 for one of the three hiko cards while m_bHikoFlag is set,
	 * or -1; the field is searched first.
	 */
	protected int checkExistFieldFuda(int fuda_id) {
		int i;

		for (i = 0; i < 16; i++) {
			if (m_nFieldFuda[i] >= 0) {
				if (m_Fuda[m_nFieldFuda[i]].getFudaID() == fuda_id) {
					return i;
				}
			}
		}
		if (m_bHikoFlag == true) {
			if ((m_Fuda[m_nHikoFuda[0]].getFudaID() == fuda_id)
					|| (m_Fuda[m_nHikoFuda[1]].getFudaID() == fuda_id)
					|| (m_Fuda[m_nHikoFuda[2]].getFudaID() == fuda_id)) {
				return 16;
			}
		}
		return -1;
	}

	protected boolean checkExistHandFuda(int player, int fuda_id) {
		int i,index;
		int baseId;

		// Clearing the low two bits gives the month's base ID (10 becomes 8), and only a hand card
		// whose ID equals that base ID counts, not any card of the month.
		baseId = (fuda_id&0xfffc);
		for (i = 0; i < 8; i++) {
			index = m_Player[player].getHandFuda(i);
			if (index >= 0) {
				if (m_Fuda[index].getFudaID() == baseId) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean checkExistRelatedHandFuda(int player, int fuda_id) {
		int i,index;
		int baseId;

		// Both sides are masked here, so any card of the same month counts (9 and 11 both become
		// 8).
		baseId = (fuda_id&0xfffc);
		for (i = 0; i < 8; i++) {
			index = m_Player[player].getHandFuda(i);
			if (index >= 0) {
				if ((m_Fuda[index].getFudaID()&0xfffc) == baseId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds to every match slot of every CPU hand card in the given card's month; returns false
	 * when no such hand card exists.
	 */
	protected boolean addRelatedWeight(int fuda_id, int add_weight) {
		int i, j;
		boolean ret;
		int index;
		// Integer division already truncates, so the month is fuda_id / 4, e.g. 42 gives month 10.
		int month = MathUtils.floor(fuda_id / 4);
		ret = false;
		for (i = 0; i < 8; i++) {
			index = m_Player[1].getHandFuda(i);
			if (index >= 0) {
				if (MathUtils.floor(m_Fuda[index].getFudaID() / 4) == month) {
					for (j = 0; j < m_nCPUMatchCount[i]; j++) {
						m_nCPUFudaWeight[i][j] += add_weight;
					}
					ret = true;
				}
			}
		}
		return ret;
	}

	protected boolean addRelatedWeightByType(int type, int add_weight) {
		int i, j;
		int weight;
		boolean ret;
		int index;
		ret = false;
		for (i = 0; i < 8; i++) {
			// The weight is doubled (2 becomes 4) when the hand card has the type and its first
			// match slot holds a field index.
			weight = add_weight;
			index = m_Player[1].getHandFuda(i);
			if (index >= 0) {
				if (m_nCPUMatchIndex[i][0] >= 0) {
					if (m_Fuda[index].getFudaType() == type) {
						weight *= 2;
					}
				}
				// Only slots matching a field card of the same type gain weight; negative slots
				// are skipped before indexing m_nFieldFuda.
				for (j = 0; j < m_nCPUMatchCount[i]; j++) {
					if (m_nCPUMatchIndex[i][j] >= 0) {
						GameDefine.log("GameScene", "addRelatedWeightByType m_nCPUMatchIndex i="+ i +", j="+ j+", m_nCPUMatchIndex="+m_nCPUMatchIndex[i][j]);
						int idx = m_nFieldFuda[m_nCPUMatchIndex[i][j]];
						if (idx >= 0) {
							if (m_Fuda[idx].getFudaType() == type) {
								m_nCPUFudaWeight[i][j] += weight;
								ret = true;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	protected int getObtainFudaTypeCount(int player, int type) {
		int i, num, index, count;
		num = m_Player[player].getObtainNum();
		count = 0;
		for (i = 0; i < num; i++) {
			index = m_Player[player].getObtainFuda(i);
			if (m_Fuda[index].getFudaType() == type) {
				count++;
			}
		}
		return count;
	}

	protected int countSameFudaHand(int player, int fuda_id) {
		int count, i, month, index;
		count = 0;
		month = MathUtils.floor(fuda_id / 4);
		for (i = 0; i < 8; i++) {
			index = m_Player[player].getHandFuda(i);
			if (index >= 0) {
				if (MathUtils.floor(m_Fuda[index].getFudaID() / 4) == month) {
					count++;
				}
			}
		}
		return count;
	}

	protected int countSameFudaObtain(int fuda_id) {
		int count, i, j;
		int month = MathUtils.floor(fuda_id / 4);
		count = 0;
		for (i = 0; i < 2; i++) {
			int num = m_Player[i].getObtainNum();
			for (j = 0; j < num; j++) {
				int id = GameScene.this.m_Fuda[GameScene.this.m_Player[i].getObtainFuda(j)].getFudaID();
				if (MathUtils.floor(id / 4) == month) {
					count++;
				}
			}
		}
		return count;
	}

	protected void selectCpuRandomHandIndex(Array<Integer> selectFudaIds, Array<Integer> selectFudaHandIndexes, int excludeHandId) {
		// Both candidate lists must be non-empty; the excluded slot is re-rolled only once, so it
		// can still be chosen.
		m_nHandIndex = selectFudaHandIndexes.get(MathUtils.random(0, selectFudaIds.size - 1));
		if (excludeHandId == m_nHandIndex) {
			m_nHandIndex = selectFudaHandIndexes.get(MathUtils.random(0, selectFudaIds.size - 1));
		}
		// Needs at least one match slot for the chosen hand card.
		m_nFieldMatchIndex = m_nCPUMatchIndex[m_nHandIndex][MathUtils.random(0, m_nCPUMatchCount[m_nHandIndex] - 1)];
	}
	
	protected boolean existFudaCheck(int fuda_id) {
		boolean exist = false;
		exist = checkExistObtainFuda(1, fuda_id);
		if (exist) {
			return true;
		}
		exist = checkExistObtainFuda(0, fuda_id);
		if (exist) {
			return true;
		}
		exist = checkExistHandFuda(1, fuda_id);
		if (exist) {
			return true;
		}
		return false;
	}

	protected boolean isRandomHit(int hitPercent, int parentPercent) {
		// random(0,1000) includes both ends; parentPercent 0 throws ArithmeticException. With hit
		// 30 and parent 100 roughly 30% of rolls hit.
		if ((MathUtils.random(0,1000) % parentPercent) < hitPercent) {
			return true;
		}
		return false;
	}

	protected int checkPreventOpponentYaku() {
		int i, j, k;
		int num, needFudaId;
		boolean found;
		Array<Integer> obtainList;
		
		if (m_Player[0].getObtainNum() == 0) {
			return -1;
		}

		for (i = 0; i < 12; i++) {
			// Only yaku flagged as reached by the opponent are checked.
			if (m_nReachFlag[0][i] == 1) {
				if (GameDefine.MH_NEED[i][1] != 0) {
					needFudaId = -1;
					num = GameDefine.MH_NEED[i][1];
					obtainList = m_Player[0].getAllObtainFuda();
					// the last needed fuda the opponent has not obtained yet
					for (j = 0; j < num; j++) {
						found = false;
						for (k = 0; k < obtainList.size; k++) {
							if (GameDefine.MH_NEED[i][2 + j] == m_Fuda[obtainList.get(k)].getFudaID()) {
								found = true;
								break;
							}
						}
						// Keeps the last missing card; stays -1 when all are obtained.
						if (found == false) {
							needFudaId = GameDefine.MH_NEED[i][2 + j];
						}
					}
					if (checkFieldFudaExist(needFudaId)) {
						return this.checkHandFudaMatch(needFudaId, 1);
					}
				}
			}
		}
		return -1;
	}
}
