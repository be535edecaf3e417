/*
 * Builds a scrollable list of the incentives the player has not yet cleared. Each row shows the
 * detail text with its target count filled in, a right-aligned remaining count, and a reward drawn
 * as either an avatar part or a GP logo with a plus sign and number. The constructor builds
 * everything once: a touch-disabled Table filled row by row, wrapped in a vertical-only
 * ScrollPane, plus a close button at the bottom right, both added to BsTouch and hidden. setup
 * shows them, and onFadeOutEnd (reached directly from forceDismiss) hides them.
 * createIncentiveList sets the content fields that createIncentiveItem reads, so it must run
 * before any row is built.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.avatar.AvatarParts;
import com.veldevo.hanafudaol.data.IncentiveData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;
import com.veldevo.hanafudaol.ui.customactor.CustomImage;
import com.veldevo.hanafudaol.ui.customactor.CustomImageButton;
import com.veldevo.hanafudaol.ui.customactor.NumberActor;
import com.veldevo.hanafudaol.util.CommonListener;

/**
 * 次に狙えるプレゼント画面
 */
public class NextIncentiveListView extends FadeViewActor
{
	/** タイトルテキスト */
	public static final String TITLE_TEXT = "勝ち抜きプレゼント一覧";
	
	/** 残り回数テキスト */
	public static final String REMAINING_TEXT = "あと%d回";
	
	/** テキスト表示の左右余白の合計幅*/
	private static final int INCENTIVE_VIEW_SPACE_WIDTH = 100;
	
	/** インセンティブ間の空白の縦幅*/
	private static final int INCENTIVE_LIST_SPACE_HEIGHT = 45;
	

	// コンテンツの横幅
	private int mContentWidth;
	
	// コンテンツの縦幅
	private int mContentHeight;
	
	// コンテンツテキストの左X座標
	private int mContentTextLeftX;
	
	// コンテンツテキストの右X座標
	private int mContentTextRightX;
	
	// スクロールパネル
	private ScrollPane scrollPane;
	
	// 閉じるボタン
	CustomImageButton closeButton;
	
	
	/** コンストラクタ */
	public NextIncentiveListView()
	{
		// The list is built only here, so it reflects the uncleared incentives at the time this
		// instance is constructed.
		createComponent();
	}
	
	/**
	 * UIの作成
	 */
	private void createComponent()
	{
		GameContext context = GameContext.get();
		
		Table innerContainer = new Table();
		// Only the scroll pane itself receives touches and drags, and no row reacts to touch.
		innerContainer.setTouchable(Touchable.disabled);
		
		//インセンティブリストの作成
		createIncentiveList(innerContainer);
		
		// スクロールパネルの作成
		scrollPane = new ScrollPane(innerContainer);
		// Keeps the scroll bars drawn at all times.
		scrollPane.setFadeScrollBars(false);
		
		// 位置とサイズの設定
		scrollPane.setBounds(0, 0, context.viewWidth(), context.viewHeight());
		
		// スクロールパネルはデフォルトは表示させておかない。
		scrollPane.setVisible(false);
		
		//縦にスクロールする
		scrollPane.setScrollingDisabled(true, false);
		
		// タッチ用アクターに入れる
		BsTouch.get().addActor(scrollPane);
		
		//------------------------------------
		// 閉じるボタン
		//------------------------------------
		TextureRegion buttonRegion = ResourceManager.get().getRegion(ResourceManager.LoadAtlas.INGAME, "next");
		closeButton = new CustomImageButton(new TextureRegionDrawable(buttonRegion));
		// サイズの再セット
		closeButton.setSize(closeButton.getWidth(), closeButton.getHeight());
		// 位置の設定
		closeButton.setPosition(context.viewWidth() - closeButton.getWidth(), 0);
		// 最初は非表示
		closeButton.setVisible(false);
		
		// リスナーの設定
		closeButton.addListener(new ClickListener() {
			
			// Plays the cancel sound, runs the default click handling, then starts the inherited
			// dismiss with a null argument; both actors are hidden later in onFadeOutEnd.
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				SoundManager.playSE(SoundManager.Se.SE_CANCEL_BUTTON);
				
				super.clicked(event, x, y);
				dismiss(null);
			}
		});
		
		// タッチ用アクターに閉じるボタンを入れる。
		BsTouch.get().addActor(closeButton);
	}
	
	
	/**
	 * インセンティブリストの作成
	 */
	private void createIncentiveList(Table container)
	{
		IncentiveHelper incentiveHelper = IncentiveHelper.get();
		
		GameContext context = GameContext.get();
		
		mContentWidth  = context.viewWidth();
		mContentHeight = context.viewHeight();
		
		// Subtracting 100 leaves 50 px on each side, matching the left X of 50 and right X of
		// width minus 50; e.g. a 720 px view gives text width 620 spanning x 50..670.
		int textWidth = context.viewWidth() - INCENTIVE_VIEW_SPACE_WIDTH;
		
		//テキストの表示座標を設定
		mContentTextLeftX  =  50;
		mContentTextRightX = context.viewWidth() - 50;
		
		//タイトル表示用のイメージ
		CustomImage customImage = new CustomImage();
		
		//フォントの取得
		BitmapFont font = incentiveHelper.getShowTextFont();
		
		Label.LabelStyle textStyle = new Label.LabelStyle(font, Color.WHITE);
		
		//タイトルの追加
		Label textTitle = new Label(TITLE_TEXT, textStyle);
		textTitle.setWidth(textWidth);
		
		// Centres the title with its preferred width, not the 620-style set width, so short titles
		// sit in the middle.
		textTitle.setPosition(context.viewCenterX() - textTitle.getPrefWidth()/2, 0);
		
		customImage.addChildren(textTitle);
		
		// The title row is as tall as one title line plus a 45 px gap.
		float tableHeight = textTitle.getPrefHeight() + INCENTIVE_LIST_SPACE_HEIGHT;
		
		container.row();
		// Each row is one full-width cell of computed height, and its labels and images are placed
		// by absolute coordinates inside the CustomImage.
		container.add(customImage).size(mContentWidth, tableHeight).center().expand().fill();
		
		// With an empty array, only the title row is added.
		Array<IncentiveData> incentiveDataArray = incentiveHelper.getUnclearedIncentiveList();
		
		int length = incentiveDataArray.size;
		
		for( int i = 0; i < length; ++i )
		{
			IncentiveData incentiveData = incentiveDataArray.get(i);
			
			// Every row shares the same font and text width.
			createIncentiveItem(container, incentiveData, font, textWidth);
		}
		
	}
	
	
	/**
	 * インセンティブ個別の内容を設定
	 */
	private void createIncentiveItem(Table container, IncentiveData data, BitmapFont font, int width )
	{
		// Accumulates the row height: description height, remaining-count height, reward texture
		// height, and a 45 px gap.
		float addHeight = 0;
		
		CustomImage customImage = new CustomImage();
		
		Label.LabelStyle textStyle = new Label.LabelStyle(font, Color.WHITE);
		
		// Stays zero for multi-line detail text; single-line text sets it to one font line, which
		// pushes the reward down by that much.
		float lineHeight = 0;
		
		// Local Y of the description inside the row; later items go below it by subtracting
		// accumulated heights, since Y grows upward.
		float baseY = 250;
		
		//プレゼントの詳細テキストを追加
		String description = data.getDetailText();
		
		//テキスト中に%d回が含まれていたら回数追加
		int targetCount = data.getTargetCount();
		
		// The newline check runs on the raw text before the count is inserted.
		if( !description.contains("\n") )
		{
			lineHeight = font.getLineHeight();
		}
		
		// Replaces every "%d" with the target count, e.g. a target of 5 turns "%d" into "5".
		description = description.replace("%d", String.valueOf(targetCount));
		
		Label descriptionLabel = new Label(description, textStyle);
		descriptionLabel.setWidth(width);
		descriptionLabel.setWrap(true);
		descriptionLabel.setPosition(mContentTextLeftX, baseY);
		
		customImage.addChildren(descriptionLabel);
		
		addHeight += descriptionLabel.getPrefHeight();
		
		//---------------------------------
		//次回までの残り回数を追加
		//---------------------------------
		String remainingText = REMAINING_TEXT;
		//合計回数から現在のカウントを引くと残り回数が出てくる
		remainingText = remainingText.replace("%d", String.valueOf(targetCount - data.getCurrentCount()));
		
		// The text holds target minus current count, e.g. target 10 and current 7 gives "あと3回".
		Label remainingLabel = new Label(remainingText, textStyle);
		remainingLabel.setWidth(width);
		// Right-aligns the label's preferred width against mContentTextRightX, directly below the
		// description.
		remainingLabel.setPosition(mContentTextRightX - remainingLabel.getPrefWidth(), baseY - addHeight);
		
		customImage.addChildren(remainingLabel);
		
		addHeight += remainingLabel.getPrefHeight();
		
		//---------------------------------
		//報酬追加
		//---------------------------------
		int rewardWidth  = (int) AvatarParts.getTextureWidth();
		// The avatar texture size is used for the row height whatever the reward type, so rows
		// with GP or no drawn reward reserve the same space.
		int rewardHeight = (int) AvatarParts.getTextureHeight();
		
		// The reward Y is baseY minus the text heights, a 50 px gap and lineHeight; e.g. 250 − 80
		// − 50 − 30 = 90.
		AvatarParts avatarPartsData = data.getAvatarParts();
		
		//何行ズレているかを求める
		float rewardY = baseY - addHeight -50 - lineHeight;
		
		//報酬がアバターパーツだった場合
		if( avatarPartsData != null )
		{
			// An avatar-part reward is drawn as a new AvatarParts built from the data, offset half
			// a texture width right of the left margin.
			AvatarParts avatarParts = new AvatarParts(avatarPartsData);
			avatarParts.setPosition(mContentTextLeftX + rewardWidth/2, rewardY);
			
			//アバターテクスチャを追加
			customImage.addChildren(avatarParts);
		}
		else if( data.getRewardType() == IncentiveHelper.RewardTypes.REWARD_GP.ordinal() )
		{
			// A GP reward is drawn as a group offset a quarter texture width in; a reward matching
			// neither branch draws nothing but still gets the reserved height.
			ResourceManager resMgr = ResourceManager.get();
			
			CustomImage gpUpImage = new CustomImage();
			
			gpUpImage.setPosition(mContentTextLeftX + rewardWidth/4, rewardY);
			
			//GPLOGO追加
			TextureRegion gpIconRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "ranking_gp_logo");
			// The logo and plus images are shifted down by half their preferred height so they
			// centre on the group's origin line.
			Image gpImage = new Image(gpIconRegion);
			
			// 画像を縦中央に置くためYにハイトの半分マイナス
			gpImage.setPosition(0, -gpImage.getPrefHeight() / 2);
			
			gpUpImage.addChildren(gpImage);
			
			// posX runs left to right: logo width, then plus width, then the number; e.g. a 60 px
			// logo and 20 px plus put the number at x 80.
			int posX = (int) gpImage.getWidth();
			
			// プラス画像
            TextureRegion plusRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "ranking_gp_plus");
            Image gpPlusImage = new Image(plusRegion);
            gpPlusImage.setPosition(posX, -gpPlusImage.getPrefHeight() / 2);
            gpUpImage.addChildren(gpPlusImage);
            
            posX += gpPlusImage.getWidth();
		
            // 数字表示
            NumberActor numberActor = new NumberActor(resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "ranking_gp"), data.getRewardValue(), posX, 0, ImageAnchor.LEFT);
            // The number uses left anchoring at posX, at Y 0, which is the line the images were
            // centred on.
            gpUpImage.addChildren(numberActor);
			
			//画像を追加
			customImage.addChildren(gpUpImage);
		}
		
		// Final row height: text heights plus reward height plus a 45 px gap.
		addHeight = addHeight + rewardHeight + 45;
		
		container.row();
		container.add(customImage).size(mContentWidth, addHeight).center().expand().fill();
	}

	
	/**
	 * 初回セットアップ処理 ここでフェードイン開始
	 * 
	 * @param listener
	 *            一覧画面が閉じた時に呼んでもらうリスナー
	 */
	@Override
	public void setup(CommonListener listener)
	{
		// 表示させる
		super.setup(listener);
		// The parent setup runs first, then both actors become visible.
		scrollPane.setVisible(true);
		closeButton.setVisible(true);
	}
	
	
	/**
	 * 即時削除 
	 */
	public void forceDismiss()
	{
		// Clears the background fade and pushes alpha 0 to the background at once, then calls
		// onFadeOutEnd directly instead of waiting for a fade.
		mBackgroundFadeAlpha = 0.0f;
		mBackgroundFadeState = 0;
		bgActor.setBackgroundAlpha(mBackgroundFadeAlpha);
		// FadeView からのオーバライド
		// 表示させない
		onFadeOutEnd();
	}

	public boolean isShowing()
	{
		// Reports false when the scroll pane has not been created.
		if(scrollPane == null)
			return false;

		return scrollPane.isVisible();
	}

	/**
	 * フェードアウトが完了したら通る。
	 */
	@Override
	protected void onFadeOutEnd()
	{
		// Runs the parent's fade-out handling before hiding the list and close button.
		super.onFadeOutEnd();
		// 表示させない
		scrollPane.setVisible(false);
		closeButton.setVisible(false);
	}
	
}
