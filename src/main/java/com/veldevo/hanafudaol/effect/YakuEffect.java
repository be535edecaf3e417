/*
 * Plays the scoring animation for a completed yaku. setup maps the yaku id to one of fourteen
 * BaseEffect instances created in initialize and hands that effect the cards, the indexes of the
 * cards that form the yaku, and a point animation chosen by score. The update and draw calls then
 * forward to that effect. Until the first setup, mCurrentYakuId is -1 and mCurrentEffect is null,
 * so every forwarding call does nothing and isFinished reports true. initialize must run before
 * setup, because it creates the effects and the point animations.
 */
package com.veldevo.hanafudaol.effect;

import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.effect.yaku.AkatanEffect;
import com.veldevo.hanafudaol.effect.yaku.AmeshikouEffect;
import com.veldevo.hanafudaol.effect.yaku.AotanEffect;
import com.veldevo.hanafudaol.effect.yaku.BaseEffect;
import com.veldevo.hanafudaol.effect.yaku.GokouEffect;
import com.veldevo.hanafudaol.effect.yaku.HanamiEffect;
import com.veldevo.hanafudaol.effect.yaku.InoshikachouEffect;
import com.veldevo.hanafudaol.effect.yaku.KasuEffect;
import com.veldevo.hanafudaol.effect.yaku.KuttsukiEffect;
import com.veldevo.hanafudaol.effect.yaku.SankouEffect;
import com.veldevo.hanafudaol.effect.yaku.ShikouEffect;
import com.veldevo.hanafudaol.effect.yaku.TanEffect;
import com.veldevo.hanafudaol.effect.yaku.TaneEffect;
import com.veldevo.hanafudaol.effect.yaku.TeshiEffect;
import com.veldevo.hanafudaol.effect.yaku.TsukimiEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.spine.SpineManager;
import com.veldevo.hanafudaol.spine.SpineObject;
import com.veldevo.hanafudaol.util.Copy;

public class YakuEffect {
	private static final String TAG = "YakuEffect";

	/**
	 * Effect chosen by the last setup. It is null before any setup, and getEffect never returns
	 * null once initialize has run, because unknown ids fall back to the hanami effect.
	 */
	private BaseEffect mCurrentEffect;
	private HanamiEffect mHanamiEffect;
	private GokouEffect mGokouEffect;
	private ShikouEffect mShikouEffect;
	private AmeshikouEffect mAmeshikouEffect;
	private SankouEffect mSankouEffect;
	private AkatanEffect mAkatanEffect;
	private AotanEffect mAotanEffect;
	private TsukimiEffect mTsukimiEffect;
	private TaneEffect mTaneEffect;
	private KasuEffect mKasuEffect;
	private KuttsukiEffect mKuttsukiEffect;
	private TanEffect mTanEffect;
	private TeshiEffect mTeshiEffect;
	private InoshikachouEffect mInoshikachouEffect;

	/**
	 * Made-card indexes handed to the effect; the same array instance is refilled on every setup.
	 */
	private Array<Integer> mMadeFudaIndexes = new Array<Integer>();
	private int mCurrentYakuId;

	/**
	 * Seventeen point animations, created once; getTensuuEffect picks one of them by score.
	 */
	private SpineObject[] pointEffects;


	public void initialize() {
		mHanamiEffect = new HanamiEffect();
		mGokouEffect = new GokouEffect();
		mShikouEffect = new ShikouEffect();
		mAmeshikouEffect = new AmeshikouEffect();
		mSankouEffect = new SankouEffect();
		mAkatanEffect = new AkatanEffect();
		mAotanEffect = new AotanEffect();
		mTsukimiEffect = new TsukimiEffect();

		mTaneEffect = new TaneEffect();
		mKasuEffect = new KasuEffect();
		mKuttsukiEffect = new KuttsukiEffect();
		mTanEffect = new TanEffect();
		mTeshiEffect = new TeshiEffect();
		mInoshikachouEffect = new InoshikachouEffect();

		SpineManager spineMgr = SpineManager.get();

		// one point effect per score, index = score - 1
		pointEffects = new SpineObject[]{
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_1),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_2),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_3),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_4),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_5),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_6),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_7),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_8),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_9),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_10),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_11),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_12),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_13),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_14),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_15),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_16),
				spineMgr.createSpineObject(SpineManager.SpineId.YAKU_TENSUU_EFFECT_17),};
		GameDefine.log(TAG, "initialize pointEffects.size=" + pointEffects.length);
		// Each non-null point animation gets setAnimation(0, false) before use; null entries are
		// skipped.
		for (int i = 0; i < pointEffects.length; i++) {
			if (pointEffects[i] != null) {
				pointEffects[i].setAnimation(0, false);
			}
		}
		// -1 marks that no yaku has been set up, which gates update and every draw call.
		mCurrentYakuId = -1;
	}

	public void setup(int yakuId, Fuda[] fudas, Array<Integer> madeFudaIndexes, int point) {
		GameDefine.log(TAG, "setup yaku=" + yakuId + ", point=" + point);
		mCurrentYakuId = yakuId;
		mCurrentEffect = getEffect(mCurrentYakuId);

		// adJustFudas and the effect work on mMadeFudaIndexes as filled here, not on the caller's
		// array.
		Copy.copyObjectArray(madeFudaIndexes, mMadeFudaIndexes);

		// Runs before the effect's setup so that the effect receives the indexes already ordered.
		adJustFudas(yakuId, mMadeFudaIndexes);

		if (mCurrentEffect != null) {
			mCurrentEffect.setup(fudas, mMadeFudaIndexes, getTensuuEffect(point));
		}
	}

	/**
	 * Only yaku 13, which getEffect maps to the kuttsuki effect, has its indexes sorted ascending;
	 * every other id leaves the order unchanged.
	 */
	private void adJustFudas(int yakuId, Array<Integer> madeFudaIndexes) {
		switch (yakuId) {
		case 13: // kuttsuki
			madeFudaIndexes.sort();
			break;
		}
	}

	/**
	 * Score n maps to index n - 1, so a score of 5 gives YAKU_TENSUU_EFFECT_5. A score of 18 or
	 * more gives index 17 or above and returns null, and setup passes that null on to the effect.
	 */
	private SpineObject getTensuuEffect(int score) {
		int index = score - 1;
		if (index >= pointEffects.length) {
			return null;
		}
		return pointEffects[index];
	}

	/**
	 * Ids 0 to 13 each map to one effect; any other id, negatives included, falls back to the
	 * hanami effect.
	 */
	private BaseEffect getEffect(int yakuIndex) {
		BaseEffect ret = null;
		switch (yakuIndex) {
		case 0:
			ret = mGokouEffect;
			break;
		case 1:
			ret = mShikouEffect;
			break;
		case 2:
			ret = mAmeshikouEffect;
			break;
		case 3:
			ret = mSankouEffect;
			break;
		case 4:
			ret = mInoshikachouEffect;
			break;
		case 5:
			ret = mAkatanEffect;
			break;
		case 6:
			ret = mAotanEffect;
			break;
		case 7:
			ret = mHanamiEffect;
			break;
		case 8:
			ret = mTsukimiEffect;
			break;

		case 9:
			ret = mTaneEffect;
			break;
		case 10:
			ret = mTanEffect;
			break;
		case 11:
			ret = mKasuEffect;
			break;
		case 12:
			ret = mTeshiEffect;
			break;
		case 13:
			ret = mKuttsukiEffect;
			break;
		default:
			ret = mHanamiEffect;
			break;
		}

		return ret;
	}

	public void update(float deltaMilSec) {
		// Both checks matter: before the first setup the effect is null, and after a later
		// initialize the id is -1 again while the old effect is still set.
		if (mCurrentYakuId != -1 && mCurrentEffect != null) {
			mCurrentEffect.update(deltaMilSec);
		}
	}

	public void drawBack() {
		if (mCurrentYakuId != -1 && mCurrentEffect != null) {
			mCurrentEffect.drawBack();
		}
	}

	public void drawBackground() {
		if (mCurrentYakuId != -1 && mCurrentEffect != null) {
			mCurrentEffect.drawBackground();
		}
	}

	public void drawFront() {
		if (mCurrentYakuId != -1 && mCurrentEffect != null) {
			mCurrentEffect.drawFront();
		}
	}

	public boolean isFinished() {
		// With no effect chosen yet it reports finished, so a caller that polls it proceeds at
		// once.
		return mCurrentEffect == null ? true : mCurrentEffect.isFinished();
	}
}
