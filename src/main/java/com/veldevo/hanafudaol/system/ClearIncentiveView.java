/*
 * Shows a reward over a darkened background: a centred group holds either an avatar preview or a
 * GP icon with a plus sign and a number, and above those a title and description label. Callers
 * store the reward with setRewardData, may pick the tap behaviour with setFade, and then call
 * setup. setup starts the inherited background fade when none is showing and rebuilds the actors.
 * A full-screen transparent button on the same stage catches the closing tap, but only after
 * update has run enough times since setup. A tap either hides just the reward and leaves the
 * background, or removes background and reward at once through forceDismiss.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.avatar.AvatarParts;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;
import com.veldevo.hanafudaol.ui.customactor.CustomImage;
import com.veldevo.hanafudaol.ui.customactor.NumberActor;
import com.veldevo.hanafudaol.ui.customactor.TransparentButton;
import com.veldevo.hanafudaol.util.CommonListener;

public class ClearIncentiveView extends FadeViewActor {
	private static final String TAG = "ClearIncentiveView";

	private CustomImage rewardImage = null;	// 報酬表示用画像
	private int rewardType;	// 報酬タイプ
	private int rewardValue;	// 報酬値

	private String rewardTitle;
	private String rewardDescription;
	private AvatarParts mBaseAvatarData;		// 報酬のアバターデータ
	
	private TransparentButton mScreenButton;
	/**
	 * When true, a tap calls forceDismiss and the background goes away together with the reward.
	 * When false, a tap only hides the reward group. It is set through setFade.
	 */
	private boolean mFade;

	/**
	 * Counted in update calls, not seconds, because update decrements the timer once per call
	 * whatever delta is.
	 */
	private static final int SCREEN_TOUCH_WAIT = 60;	// 画面タッチ禁止時間
	private int mScreenTouchWaitTimer;	// 画面タッチ禁止用タイマー

	/**
	 * The superclass constructor runs first, so the background actor is already on the stage
	 * before the screen button is added after it.
	 */
	public ClearIncentiveView() {
		initialize();
	}
	
	/**
	 * 初期化処理を行う
	 */
	private void initialize() {
		setupScreenButton();
		
		mFade = false;
		mScreenTouchWaitTimer = SCREEN_TOUCH_WAIT;
	}

	/**
	 * 画面タッチ用ボタンの準備
	 */
	private void setupScreenButton() {
		GameContext context = GameContext.get();
		mScreenButton = new TransparentButton();
		mScreenButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameDefine.log(TAG, "setupScreenButton clicked called.");
				super.clicked(event, x, y);
				if (mFade)
					forceDismiss();
				else
					hide();
			}
		});
		// Sized to the whole view and centred on it so that any tap on the screen reaches the
		// listener. It stays hidden until setup shows it.
		mScreenButton.setSize(context.viewWidth(), context.viewHeight());
		mScreenButton.setPosition(context.viewCenterX(), context.viewCenterY(), Align.center);
		mScreenButton.setVisible(false);
		mScreenTouchWaitTimer = SCREEN_TOUCH_WAIT;

		BsTouch.get().addActor(mScreenButton);
	}
	
	/**
	 * 報酬データを準備する。
	 * @param type 報酬タイプ
	 * @param value 報酬値
	 * @param title 表示文字列
	 * @param desc 表示文字列
	 * @param baseAvatar アバター用データ
	 */
	public void setRewardData(IncentiveHelper.RewardTypes type, int value, String title, String desc, AvatarParts baseAvatar) {
		// Stored as an ordinal so setupView can compare it with REWARD_GP.ordinal().
		rewardType = type.ordinal();
		rewardValue = value;
		rewardTitle = title;
		rewardDescription = desc;

		// A non-null avatar wins over the GP display in setupView, whatever the reward type is.
		mBaseAvatarData = baseAvatar;

		GameDefine.log(TAG, "setRewardData rewardTitle=" + rewardTitle + ", rewardDescription=" + rewardDescription);
	}
	
	/**
	 * 各種初期化処理を行う。フェードイン時に呼び出すこと。
	 */
	@Override
	public void setup(CommonListener fadeInListener) {
		// Skips the base setup when the background is already on the stage and visible. This way a
		// reward shown while the screen is dark does not restart the fade from alpha 0 or replace
		// the fade-in listener.
		if (!isBackgroundShowing()) {
			super.setup(fadeInListener);
		}
		setupView();
		
		// The button may have been detached from the stage since construction, so it is added
		// again only when it has no stage.
		if (mScreenButton.getStage() == null) {
			BsTouch.get().addActor(mScreenButton);
		}
		mScreenButton.setVisible(true);
		// Touch stays blocked until update counts the timer below zero. With a wait of 60 the
		// first call leaves 59, so the button becomes touchable on the 61st update after setup.
		mScreenButton.setTouchable(Touchable.disabled);
		mScreenTouchWaitTimer = SCREEN_TOUCH_WAIT;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		
		if(--mScreenTouchWaitTimer < 0) {
			mScreenButton.setTouchable(Touchable.enabled);
		}
	}

	/**
	 * 報酬表示UIの初期化を行う
	 */
	private void setupView() {
		// Removes the group from the previous call so that repeated setup calls do not stack
		// reward images.
		clearActor();

		Stage stage = BsTouch.get();
		GameContext context = GameContext.get();

		// 中心座標を得る
		final int cx = context.viewCenterX();
		final int cy = context.viewCenterY();
		
		// 画面中心を基準にする
		rewardImage = new CustomImage();
		
		// The avatar texture height is the vertical spacing for every reward kind. The picture
		// sits this far above the centre, and the label starts half of it below.
		final int rewardHeight = (int) AvatarParts.getTextureHeight();
		// アバター報酬表示
		if (mBaseAvatarData != null) {
			AvatarParts avatarParts = new AvatarParts(mBaseAvatarData);
			avatarParts.setPosition(0, rewardHeight);
			rewardImage.addChildren(avatarParts);
		} else if (rewardType == IncentiveHelper.RewardTypes.REWARD_GP.ordinal()) {
			// GP報酬表示
			ResourceManager resMgr = ResourceManager.get();

			CustomImage gpUpImage = new CustomImage();
			// アイコン
			TextureRegion gpIconRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "ranking_gp_logo");
			Image gpImage = new Image(gpIconRegion);
			// Each piece is moved down by half its height, so the icon, plus sign and number share
			// a middle line at y 0 of gpUpImage.
			gpImage.setPosition(0, - gpImage.getPrefHeight() / 2f);
			gpUpImage.addChildren(gpImage);

			// Pieces run from left to right. posX adds the icon width and then the plus width to
			// give the number's left edge; for example, a 40-wide icon and a 20-wide plus put the
			// number at x 60.
			int posX = (int) gpImage.getWidth();
			// 「+」
			TextureRegion plusRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "ranking_gp_plus");
			Image gpPlusImage = new Image(plusRegion);
			gpPlusImage.setPosition(posX, -gpPlusImage.getPrefHeight() / 2f);
			gpUpImage.addChildren(gpPlusImage);
			
			posX += gpPlusImage.getWidth();
			// 数字
			NumberActor numberActor = new NumberActor(
					resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "ranking_gp"), rewardValue,
					posX, 0, ImageAnchor.LEFT);
			gpUpImage.addChildren(numberActor);
			
			// 座標
			gpUpImage.setPosition(-gpImage.getWidth(), rewardHeight);

			rewardImage.addChildren(gpUpImage);
		}
		
		// 文字列の設定
		BitmapFont font = IncentiveHelper.get().getShowTextFont();
		Label.LabelStyle textStyle = new Label.LabelStyle(font, Color.WHITE);
		Label showLabel = new Label(rewardTitle + "\n" + rewardDescription, textStyle);
		// Centres the text horizontally. -rewardHeight / 2 uses integer division, so a height of
		// 101 places the label at y -50.
		showLabel.setPosition(-showLabel.getPrefWidth() / 2f, -rewardHeight / 2);
		rewardImage.addChildren(showLabel);
		
		// まとめて座標設定
		rewardImage.setPosition(cx, cy);

		stage.addActor(rewardImage);
	}

	/**
	 * 現在表示しているActorを取り除く
	 */
	private void clearActor() {
		if (rewardImage != null)
			rewardImage.remove();
	}
	
	/**
	 * 画面タッチ時に背景ごと即座に消すかのフラグ
	 * @param fade
	 */
	public void setFade(boolean fade) {
		mFade = fade;
	}

	/**
	 * 報酬表示を隠す
	 */
	private void hide() {
		// Only the reward group is hidden here; the background actor and the screen button keep
		// their state. Clearing the avatar means a later setupView without new reward data falls
		// back to the GP or label-only layout.
		rewardImage.setVisible(false);

		mBaseAvatarData = null;
	}
	
	/**
	 * 強制的に画面抹消
	 */
	public void forceDismiss() {
		// 強制終了
		mBackgroundFadeAlpha = 0.0f;
		// Skips the gradual fade-out. The state goes straight to none so updateFade stops, and
		// then the fade-out end handling runs as if the fade had finished: it hides the
		// background, the reward and the button, and it fires the fade-out listener.
		mBackgroundFadeState = FADE_STATE_NONE;
		bgActor.setBackgroundAlpha(mBackgroundFadeAlpha);
		onFadeOutEnd();
	}

	/**
	 * 表示状態にあるかどうか
	 * @return true = 表示している false = 表示していない
	 */
	public boolean isShowing() {
		// Returns false until setupView has built the group at least once.
		return rewardImage == null ? false : rewardImage.isVisible();
	}

	/**
	 * フェイドアウト終了時の処理
	 */
	@Override
	protected void onFadeOutEnd() {
		// The base handler hides the background and runs the fade-out listener before the reward
		// and the screen button are hidden here.
		super.onFadeOutEnd();

		hide();

		mScreenButton.setVisible(false);
	}
}
