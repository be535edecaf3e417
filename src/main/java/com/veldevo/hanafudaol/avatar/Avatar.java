/*
 * Holds one avatar image (a 512x512 texture in ArbData) and draws it as a scene2d actor, either
 * half or full body, with an optional frame, name plate and rank mark. The image comes from an
 * asset archive, downloaded bytes, or the copy saved under the platform save path. The Action
 * added in the constructor calls update on every act, which counts a temporary face expression
 * down to NORMAL. Each draw records its position so touchPress can hit-test the last drawn centre
 * and start a short timer that drawTouchFull uses to show the full body. loadPartsResource must
 * run before the frame, name or rank can appear.
 */
package com.veldevo.hanafudaol.avatar;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.ResourceManager.LoadAtlas;
import com.veldevo.hanafudaol.data.ArbData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.Rectangle;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.FontUtil;

import java.io.File;

/**
 * アバターの読み込み・描画を行うクラス
 */
public class Avatar extends Actor{
	private static final String TAG = "Avatar";

	/**
	 * Name of the file, inside the platform save path, that saveToFile writes and loadFromFile
	 * reads.
	 */
	private static final String MY_AVATAR_FILE = "myavt.arb";

	/**
	 * Owns the avatar texture, created for the 512x512 sheet in the constructor and released in
	 * dispose.
	 */
	private ArbData arbData = null;
	//表情タイプ
	public enum FaceType {
		/**
		 * The ordinal is used as an offset: for assets it is added to UV_M_FACE or UV_F_FACE, and
		 * for downloads it picks the face row at ordinal*165 texels. Reordering these values
		 * changes which face is drawn.
		 */
		NORMAL,
		HAPPY,
		SAD
	}
	// 描画パーツ種別タイプ
	public enum DrawPartsType {
		/**
		 * The order matters because drawAvatar compares ordinals with >=. AVATAR_WAKU draws the
		 * frame, AVATAR_NAME_WAKU adds the name plate, and ALL_PARTS also adds the rank mark.
		 */
		NONE,
		AVATAR_WAKU,
		AVATAR_NAME_WAKU,
		ALL_PARTS
	}
	//アバター種別タイプ
	public enum AvatarType {
		UNKNOWN,	//無効状態
		ASSETS,		//アセット
		DOWNLOAD	//ダウンロード
	}
	//描画種別タイプ
	public enum DrawType {
		HALF,		//半身
		FULL		//全身
	}
	//表情タイプ
	private FaceType mFaceType = FaceType.NORMAL;
	//アバター種別タイプ
	private AvatarType mAvatarType = AvatarType.UNKNOWN;
	//描画種別タイプ
	private DrawType mDrawType = DrawType.HALF;
	/**
	 * Counts the update calls left before the face returns to NORMAL; 0 means no timed expression
	 * is active.
	 */
	private int mAnimeFrame = 0; //表情変え用

	//アセットから読み込んだアバターの、画像UV座標
	private Rectangle[] assetsAvatarUV = {
			new Rectangle(245,247,120,138),		//アセット版アバター・女性体・髪
			new Rectangle(245,1,120,244),		//アセット版アバター・女性体
			new Rectangle(123,1,120,96),		//アセット版アバター・男性体・普通の顔
			new Rectangle(123,99,120,96),		//アセット版アバター・男性体・喜びの顔
			new Rectangle(123,197,120,96),		//アセット版アバター・男性体・悲しみの顔
			new Rectangle(367,1,120,96),			//アセット版アバター・女性体・普通の顔
			new Rectangle(367,99,120,96),		//アセット版アバター・女性体・喜びの顔
			new Rectangle(367,197,120,96),		//アセット版アバター・女性体・悲しみの顔
			new Rectangle(1,1,120,244),			//アセット版アバター・男性体
	};



	//指定性別を描画
	public enum SexType {
		MAN,		//男性
		WOMAN		//女性
	}
	//画像のUV座標に相当
	// 全部大きさ512の画像だよ
	private final static int TEXTURE_WIDTH = 512;
	private final static int TEXTURE_HEIGHT = 512;
	/**
	 * Source sizes in texels of the regions cut from a downloaded avatar sheet. The full head
	 * height of 165 is also the vertical stride between face rows.
	 */
	private final static int HALF_BODY_SRC_W = 160;
	private final static int HALF_BODY_SRC_H = 140;
	private final static int HALF_HEAD_SRC_W = 120;
	private final static int HALF_HEAD_SRC_H = 145;
	private final static int FULL_BODY_SRC_W = 180;
	private final static int FULL_BODY_SRC_H = 334;
	private final static int FULL_HEAD_SRC_W = 120;
	private final static int FULL_HEAD_SRC_H = 165;

	//アバター描画オフセットサイズ
	private final static int DL_AVATAR_OFFSET_X = 255;
	/**
	 * Number of drawTouchFull calls that show the full body after a hit. The counter is
	 * decremented before the test, so 5 gives draws at 4, 3, 2, 1 and 0.
	 */
	private final static int AVATAR_FULLDRAW_TIMER = 5;

	//アバターの外枠サイズ
	private final static int AVATAR_WAKU_W = 168;		//アバターの外枠横幅
	private final static int AVATAR_WAKU_H = 148;		//アバターの外枠縦幅

	//アバターの名前の枠サイズ
	private final static int NAME_WAKU_W = 168;			//アバターの名前の枠横幅
	private final static int NAME_WAKU_H = 38;			//アバターの名前の枠縦幅

	//頭の大きさ（アバター長さ調整用のずらし幅）
	private final static int AVATAR_HAIR_HEIGHT = FULL_HEAD_SRC_H;
	//アバター上部の空きサイズ
	private final static int AVATAR_WIDE_OFFSET = 60;

	//アセット用UV座標引数
	private final static int UV_F_HAIR 	= 0;	//女性・髪
	/**
	 * Indices into assetsAvatarUV. Each sex's three faces sit next to each other in FaceType
	 * order, so getAssetHeadRectangle can add the face ordinal to the normal-face index.
	 */
	private final static int UV_F_SET		= 1;	//女性用全体
	private final static int UV_M_FACE		= 2;	//男性・顔_普通
	private final static int UV_M_FACE_A 	= 3;	//男性・顔_喜び
	private final static int UV_M_FACE_B 	= 4;	//男性・顔_悲しみ
	private final static int UV_F_FACE 	= 5;	//女性・顔_普通
	private final static int UV_F_FACE_A	= 6;	//女性・顔_喜び
	private final static int UV_F_FACE_B 	= 7;	//女性・顔_悲しみ
	private final static int UV_M_SET		= 8;	//男性用全体

	//アバター描画倍率
	private float mScale = 1.0f;
	/**
	 * Only affects avatars of type ASSETS; downloaded avatars ignore it.
	 */
	private SexType mAssetsSexType = SexType.MAN;
	/**
	 * NONE by default, so a plain draw shows only the figure until setDrawPartsType is called.
	 * touchPress also ignores touches while it is NONE.
	 */
	private DrawPartsType mDrawPartsType = DrawPartsType.NONE;
	private BitmapFont nameFont;
	private String name;
	private TextureRegion bgWaku;
	private TextureRegion nameWaku;
	/**
	 * Rank images from the INGAME atlas, selected by shougoIndex; null until loadPartsResource
	 * runs.
	 */
	private Array<AtlasRegion> imgShougous;
	private TextureRegion auImg;
	private TextureRegion docomoImg;


	//表示時の階級表示用INDEX
	private int shougoIndex = 0;
	/**
	 * The last position passed to any draw overload except drawTouchFull; touchPress hit-tests
	 * around it.
	 */
	private int cacheDrawY = 0;
	private int cacheDrawX = 0;
	private int avatarFullDrawTimer = 0;


	public Avatar() {
		// act returns false, so the action never finishes and update runs on every act of this
		// actor.
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				update(delta);
				return false;
			}
		});
		//GDX用アバター
		arbData = new ArbData(TEXTURE_WIDTH, TEXTURE_HEIGHT);
		//描画情報初期化
		mScale = 1.0f;
		//アセットアバターは男性
		mAssetsSexType = SexType.MAN;
		//全て描画しない初期化
		mDrawPartsType = DrawPartsType.NONE;
		//階級INDEX・描画位置初期化
		shougoIndex = 0;
		cacheDrawY = 0;
		cacheDrawX = 0;
		//全身ステートリセット
		avatarFullDrawTimer = 0;
	}

	/**
	 * Loads the frame, name plate and rank regions and builds a size-16 font for the given name.
	 * It can be called again to change the name, because the previous font is disposed first.
	 */
	public void loadPartsResource(String name, int rankNum) {

		//uIゲームリソース（枠や、階級の画像データ）取得
		ResourceManager resMgr = ResourceManager.get();
		nameWaku = resMgr.getRegion(LoadAtlas.INGAME, "name_waku01");
		bgWaku = resMgr.getRegion(LoadAtlas.INGAME, "ava_waku01");
		auImg = resMgr.getRegion(LoadAtlas.INGAME, "au");
		docomoImg = resMgr.getRegion(LoadAtlas.INGAME, "docomo");
		//階級の画素情報
		imgShougous = resMgr.getRegions(LoadAtlas.INGAME, "rank");
		this.name = name;
		if (nameFont != null) {
			nameFont.dispose();
		}
		nameFont = FontUtil.generateBitmapFont(16, name);

		// Maps the rank to an image index in reverse: rankNum 15 gives index 0 and rankNum 3 gives
		// 12. A result outside the rank list is skipped by drawShougo.
		shougoIndex = 15 - rankNum;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		draw(batch);
	}

	/**
	 * アセットから読み込んだアバターをデータ保持する
	 * @param fileName ファイルパス
	 * @return 成功可否
	 */
	public boolean loadFromAssets(String fileName) {
		// The type is set before loading, so it changes even when the load fails. Drawing still
		// needs a non-null texture.
		mAvatarType = AvatarType.ASSETS;
		return arbData.loadFromZipArb(fileName);
	}

	/**
	 * ダウンロードから読み込んだアバターをデータ保持する
	 * @param arb .arbのbyte配列データ
	 * @return 成功可否
	 */
	public boolean loadFromDownloads(byte[] arb) {
		mAvatarType = AvatarType.DOWNLOAD;
		return arbData.loadFromZipArb(arb);
	}

	public void dispose() {
		if (nameFont != null) {
			nameFont.dispose();
			nameFont = null;
		}
		// After this, the name font is null, so drawName draws nothing until loadPartsResource
		// runs again.
		arbData.dispose();
	}


	public boolean isLoaded() {
		return arbData.isLoaded();
	}

	/**
	 * アバター更新
	 * 表情アニメーションフレームの減算・リセット
	 * @param delta デルタタイム
	 */
	public void update(float delta) {
		// Counts calls, not time, because delta is not used. For example, setFaceAnime(HAPPY, 30)
		// shows the happy face for 30 acts.
		if (mAnimeFrame > 0) {
			mAnimeFrame--;
			if (mAnimeFrame <= 0) {
				// アニメーションフレームが尽きたら通常表示にする
				mAnimeFrame = 0;
				mFaceType = FaceType.NORMAL;
			}
		}
	}

	/**
	 * アバタータッチ押下処理
	 * @param tx X座標
	 * @param ty Y座標
	 */
	public void touchPress(int tx, int ty) {
		if (mDrawPartsType == DrawPartsType.NONE) {
			return;
		}
		GameContext context = GameContext.get();
		int w = getAvatarWakuWidth();
		int h = getAvatarWakuHeight();
		// Mirrors the cached y by the view height, the same flip the frame drawing uses, so it can
		// be compared with ty.
		int drawY = context.viewHeight() - cacheDrawY;
		//指定タッチ時
		boolean bHit = tx > cacheDrawX-w/6 && tx < cacheDrawX+w/6
				&& ty > drawY-h/6 && ty < drawY+h/6;
		if (bHit) {
			GameDefine.log(TAG, "touchPress hit! tx=" + tx + ", ty=" + ty);
			// アバター全身描画
			avatarFullDrawTimer = AVATAR_FULLDRAW_TIMER;
		}
	}

	/**
	 * アバター描画（自身の座標を使用）
	 * @param batch Batch
	 */
	public void draw(Batch batch) {
		// Keeps the current mDrawType and mScale and always anchors at the centre.
		int x = (int)getX();
		int y = (int)getY();
		cachePosition(x, y);
		drawAvatar(batch, x, y, ImageAnchor.CENTER, mDrawPartsType);
	}

	/**
	 * アバター描画
	 * @param batch Batch
	 * @param drawType HALF/FULL
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 * @param scale 描画倍率
	 * @param anchor 描画基準位置指定
	 */
	public void draw(Batch batch, DrawType drawType, int x, int y, float scale, ImageAnchor anchor) {
		// Stores drawType and scale in fields. They stay in effect for later draw(Batch) calls and
		// for the size getters.
		mDrawType = drawType;
		mScale = scale;

		cachePosition(x, y);
		drawAvatar(batch, x, y, anchor, mDrawPartsType);
	}

	/**
	 * Reuses the last scale that was set.
	 */
	public void draw(Batch batch, DrawType drawType, int x, int y) {
		draw(batch, drawType, x, y, mScale, ImageAnchor.CENTER);
	}

	public void draw(Batch batch, DrawType drawType, int x, int y, float scale) {
		draw(batch, drawType, x, y, scale, ImageAnchor.CENTER);
	}
	/**
	 * 全身アバター描画
	 * @param batch Batch
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 */
	public void drawTouchFull(Batch batch, int x, int y) {
		// Pre-decrement means the counter ends negative and stops drawing until touchPress resets
		// it. It also leaves mDrawType at FULL, and it passes NONE so no frame, name or rank is
		// drawn.
		if (--avatarFullDrawTimer >= 0) {
			mDrawType = DrawType.FULL;
			drawAvatar(batch, x, y, ImageAnchor.CENTER, DrawPartsType.NONE);
		}
	}

	/**
	 * 描画種別タイプを指定
	 * @param type HALF/FULL
	 */
	public void setDrawType(DrawType type) {
		mDrawType = type;
	}

	/**
	 * 表情を少しの間だけ切り替え
	 * @param type	表情
	 * @param frame 表情描画フレーム数
	 */
	public void setFaceAnime(FaceType type, int frame) {
		// frame counts update calls, as decremented in update.
		mFaceType = type;
		mAnimeFrame = frame;
	}

	/**
	 * レンドラするアバター・アセットの性別指定
	 * @param type MAN/WOMAN
	 */
	public void setSexType(SexType type) {
		mAssetsSexType = type;
	}

	/**
	 * 描画パーツ種別指定
	 * @param type 描画パーツタイプ
	 */
	public void setDrawPartsType(DrawPartsType type) {
		mDrawPartsType = type;
	}

	/**
	 * 直前の描画位置を保存
	 *
	 * @param x X座標
	 * @param y Y座標
	 */
	private void cachePosition(int x, int y) {
		cacheDrawX = x;
		cacheDrawY = y;
	}

	/**
	 * アバター表示（パーツ種別に応じて枠・名前・階級も表示）
	 * @param batch Batch
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 * @param anchor ImageAnchor
	 * @param partsType DrawPartsType
	 */
	private void drawAvatar(Batch batch, int x, int y, ImageAnchor anchor, DrawPartsType partsType) {
		// Nothing is drawn, not even the frame, until a texture is loaded. The draw order is
		// frame, then figure, then name, then rank, so each is drawn over the previous one.
		if (arbData.getTexture() != null) {
			int partTypeNumber = partsType.ordinal();
			//外枠表示時
			if (partTypeNumber >= DrawPartsType.AVATAR_WAKU.ordinal()) {
				drawWaku(x, y);
			}
			//アバター描画
			if (mAvatarType == AvatarType.ASSETS) {
				drawAssetsAvatar(batch, x, y, anchor);
			} else if (mAvatarType == AvatarType.DOWNLOAD) {
				drawDownloadAvatar(batch, x, y, anchor);
			}
			//名前表示時
			if (partTypeNumber >= DrawPartsType.AVATAR_NAME_WAKU.ordinal()) {
				drawName(x, y);
				//階級マーク表示時
				if (partTypeNumber >= DrawPartsType.ALL_PARTS.ordinal()) {
					drawShougo(x, y);
				}
			}
		}
	}

	private Rectangle getAssetBodyRectangle(SexType sexType) {
		return (sexType == SexType.MAN) ?
				assetsAvatarUV[UV_M_SET] :
				assetsAvatarUV[UV_F_SET];
	}

	/**
	 * For example, WOMAN with SAD gives index 5+2=7, the rectangle at (367,197) sized 120x96.
	 */
	private Rectangle getAssetHeadRectangle(SexType sexType, FaceType faceType) {
		return (sexType == SexType.MAN) ?
				assetsAvatarUV[UV_M_FACE + faceType.ordinal()] :
				assetsAvatarUV[UV_F_FACE + faceType.ordinal()];
	}

	/**
	 * アセットから読み込んだアバター（枠無し）表示
	 * @param batch Batch
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 * @param anchor ImageAnchor
	 */
	private void drawAssetsAvatar(Batch batch, int x, int y, ImageAnchor anchor) {
		// Both branches use fixed anchors; the anchor argument does not affect placement.
		Rectangle bodyRect, headRect;
		//性別取得
		bodyRect = getAssetBodyRectangle(mAssetsSexType);
		//表情取得
		headRect = getAssetHeadRectangle(mAssetsSexType, mFaceType);
		Texture tex = arbData.getTexture();

		if (mDrawType == DrawType.HALF) {  //半身アバター
			// The half body is centred 65 px below y. At scale 1 it copies only the top 53 texel
			// rows of the body (120x53), and the 120x96 head is lifted by 53+15=68 px above the
			// body's anchor.
			int originY = y - 65;
			int bodyHalfH;
			float bodyDrawW, bodyDrawH;
			float headDrawW, headDrawH;

			// 身体
			bodyHalfH = 53;

			bodyDrawW = bodyRect.w*mScale;
			bodyDrawH = bodyHalfH*mScale;
			headDrawW = headRect.w*mScale;
			headDrawH = headRect.h*mScale;
			ImageAnchor anc = ImageAnchor.CENTER;
			batch.draw(tex,
					anc.getBottomLeftX(x, (int)bodyDrawW), anc.getBottomLeftY(originY, (int)bodyDrawH),
					bodyDrawW, bodyDrawH,
					bodyRect.x, bodyRect.y, bodyRect.w, bodyHalfH, false, false);

			// 頭
			batch.draw(tex,
					anc.getBottomLeftX(x, (int)headDrawW), anc.getBottomLeftY(originY, (int)headDrawH) + bodyDrawH+15*mScale,
					headDrawW, headDrawH,
					headRect.x, headRect.y, headRect.w, headRect.h, false, false);

		} else if (mDrawType == DrawType.FULL) {  // 全身アバター
			// The body hangs on a LOWER anchor and the head on an UPPER anchor at the same point.
			// The head is then raised by FULL_BODY_SRC_H*mScale, 334 px at scale 1.
			ImageAnchor ab = ImageAnchor.LOWER;
			ImageAnchor ah = ImageAnchor.UPPER;

			float bodyDrawW, bodyDrawH;
			float headDrawW, headDrawH;

			bodyDrawW = bodyRect.w*mScale;
			bodyDrawH = bodyRect.h*mScale;
			headDrawW = headRect.w*mScale;
			headDrawH = headRect.h*mScale;

			// 身体
			batch.draw(tex,
					ab.getBottomLeftX(x, (int)bodyDrawW), ab.getBottomLeftY(y, (int)bodyDrawH),
					bodyDrawW, bodyDrawH,
					bodyRect.x, bodyRect.y, bodyRect.w, bodyRect.h, false, false);

			// 頭
			batch.draw(tex,
					ah.getBottomLeftX(x, (int)headDrawW), ah.getBottomLeftY(y, (int)headDrawH) + FULL_BODY_SRC_H*mScale,
					headDrawW, headDrawH,
					headRect.x, headRect.y, headRect.w, headRect.h, false, false);

		}
	}

	/**
	 * ダウンロードから読み込んだアバター（枠無し）表示
	 * @param batch Batch
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 * @param anchor ImageAnchor
	 */
	private void drawDownloadAvatar(Batch batch, int x, int y, ImageAnchor anchor) {
		Texture tex = arbData.getTexture();

		if (mDrawType == DrawType.HALF) {  // 半身アバター

			float bodyDrawW, bodyDrawH;
			float headDrawW, headDrawH;

			// Source offsets are fixed: the body at (11,4) sized 160x140, and the head at x 181
			// with y 9+ordinal*165. HAPPY reads from y 174. The head is centred on the same point
			// and drawn 3 px lower.
			bodyDrawW = HALF_BODY_SRC_W * mScale;
			bodyDrawH = HALF_BODY_SRC_H * mScale;
			headDrawW = HALF_HEAD_SRC_W * mScale;
			headDrawH = HALF_HEAD_SRC_H * mScale;
			ImageAnchor anc = ImageAnchor.CENTER;
			batch.draw(tex,
					anc.getBottomLeftX(x, (int)bodyDrawW),anc.getBottomLeftY(y, (int)bodyDrawH),
					bodyDrawW, bodyDrawH,
					11, 4, HALF_BODY_SRC_W, HALF_BODY_SRC_H, false, false);

			batch.draw(tex,
					anc.getBottomLeftX(x, (int)headDrawW), anc.getBottomLeftY(y, (int)headDrawH) - 3,
					headDrawW, headDrawH,
					181, 9 + mFaceType.ordinal() * FULL_HEAD_SRC_H, HALF_HEAD_SRC_W, HALF_HEAD_SRC_H, false, false);

		} else if (mDrawType == DrawType.FULL) {  // 全身アバター
			ImageAnchor ab = ImageAnchor.LOWER;
			ImageAnchor ah = ImageAnchor.UPPER;

			float bodyDrawW, bodyDrawH;
			float headDrawW, headDrawH;

			// The body is taken from (1,1) sized 180x334 and the head from (181, 1+ordinal*165)
			// sized 120x165. SAD starts at y 331. The head is stacked on the body by adding the
			// body's drawn height.
			bodyDrawW = FULL_BODY_SRC_W * mScale;
			bodyDrawH = FULL_BODY_SRC_H * mScale;
			headDrawW = FULL_HEAD_SRC_W * mScale;
			headDrawH = FULL_HEAD_SRC_H * mScale;

			// 身体
			batch.draw(tex,
					ab.getBottomLeftX(x, (int)bodyDrawW), ab.getBottomLeftY(y, (int)bodyDrawH),
					bodyDrawW, bodyDrawH,
					1, 1, FULL_BODY_SRC_W, FULL_BODY_SRC_H, false, false);

			// 頭
			batch.draw(tex,
					ah.getBottomLeftX(x, (int)headDrawW), ah.getBottomLeftY(y, (int)headDrawH) + bodyDrawH,
					headDrawW, headDrawH,
					181, 1 + mFaceType.ordinal() * FULL_HEAD_SRC_H, FULL_HEAD_SRC_W, FULL_HEAD_SRC_H, false, false);
		}
	}


	/**
	 * アバター枠描画
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 */
	private void drawWaku(int x, int y) {
		// Draws through SmartDrawer rather than the passed batch, with y mirrored by the view
		// height. It is skipped until loadPartsResource sets bgWaku.
		GameContext context = GameContext.get();
		int viewHeight = context.viewHeight();
		if (bgWaku != null) {
			int w = (int)(AVATAR_WAKU_W * mScale);
			int h = (int)(AVATAR_WAKU_H * mScale);
			SmartDrawer.draw(bgWaku, ImageAnchor.CENTER, x, viewHeight-y, w, h);
		}
	}

	/**
	 * アバター名前枠描画
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 */
	private void drawName(int x, int y) {
		GameContext context = GameContext.get();
		int viewHeight = context.viewHeight();
		if (nameWaku != null && nameFont != null) {
			int w = (int)(NAME_WAKU_W * mScale);
			int h = (int)(NAME_WAKU_H * mScale);
			// Puts the plate at the bottom of the frame. At scale 1 this is y-74+19=y-55, and the
			// text reference is a further h/4=9 px off.
			int name_y = y - (int)(AVATAR_WAKU_H * mScale)/2 + h/2;
			SmartDrawer.draw(nameWaku, ImageAnchor.CENTER, x, viewHeight-name_y, w, h);
			SmartDrawer.drawString(nameFont, name, ImageAnchor.CENTER, x, viewHeight-(name_y+h/4));
		}
	}

	/**
	 * 階級記号の描画
	 * @param x 描画基準X座標
	 * @param y 描画基準Y座標
	 */
	private void drawShougo(int x, int y) {
		// The bounds check drops ranks that map outside the list. The mark is drawn at half its
		// region size without mScale, but it is placed against the scaled frame height, 5 px above
		// the frame bottom plus half its own height.
		if (imgShougous != null && shougoIndex >= 0 && shougoIndex < imgShougous.size) {
			GameContext context = GameContext.get();
			TextureRegion shogo = imgShougous.get(shougoIndex);
			int w = (int)(shogo.getRegionWidth() * 0.5f);
			int h = (int)(shogo.getRegionHeight() * 0.5f);
			int viewHeight = context.viewHeight();
			int draw_y = y - getAvatarWakuHeight()/2 + h/2 + 5;
			SmartDrawer.draw(shogo, ImageAnchor.CENTER, x, viewHeight-draw_y, w, h);
		}
	}
	/**
	 * アバター描画サイズ指定
	 * @param scale サイズ
	 */
	public void setDrawScale(float scale) {
		mScale = scale;
	}

	/**
	 * 現在のアバター描画サイズを取得
	 * @return 描画サイズ
	 */
	public float getDrawScale() {
		return mScale;
	}

	/**
	 * アバター描画横幅を取得
	 * @param drawType DrawType(HALF/FULL)
	 * @return アバター描画横幅
	 */
	public int getAvatarDrawWidth(DrawType drawType) {
		// Asset avatars ignore drawType and return the body width of 120 times the scale for
		// either sex.
		if (mAvatarType == AvatarType.ASSETS) {
			return (int)(getAssetBodyRectangle(mAssetsSexType).w*mScale);
		} else {
			return (drawType == DrawType.HALF) ?
					(int) (HALF_BODY_SRC_W * mScale) :
					(int) (FULL_BODY_SRC_W * mScale);

		}
	}

	/**
	 * 外枠幅取得
	 * @return 外枠幅
	 */
	public int getAvatarWakuWidth() {
		return (int)(AVATAR_WAKU_W * mScale);
	}

	/**
	 * 外枠高さ取得
	 * @return 外枠高さ
	 */
	public int getAvatarWakuHeight() {
		return (int)(AVATAR_WAKU_H * mScale);
	}

	/**
	 * アバター描画高さを取得
	 * @param drawType DrawType(HALF/FULL)
	 * @return アバター描画高さ
	 */
	public int getAvatarDrawHeight(DrawType drawType) {
		// For a half-body asset, the height is the 53-row body crop, the head and 10 px; at scale
		// 1 with a 96-texel head that is 159. The other cases return body heights only: 244 for
		// assets, and 140 or 334 for downloads.
		if (mAvatarType == AvatarType.ASSETS) {
			return (drawType == DrawType.HALF) ?
					(int)((53.0f +
							getAssetHeadRectangle(mAssetsSexType, mFaceType).h + 10.0f)*mScale) :
					(int)(getAssetBodyRectangle(mAssetsSexType).h*mScale);

		} else {
			return (drawType == DrawType.HALF) ?
				(int) (HALF_BODY_SRC_H * mScale) :
				(int) (FULL_BODY_SRC_H * mScale);
		}
	}

	/**
	 * ファイルに保存
	 * @param iData .arbデータ
	 * @param avtSize iData→配列変更時の正規サイズ
	 * @return 保存成功可否
	 */
	public boolean saveToFile(byte[] iData, int avtSize) {
		//セーブファイル設定
		File destFile = new File(PlatformFactory.getSavePath(), MY_AVATAR_FILE);
		// Removes any old file before the platform writes the first avtSize bytes. Only a failed
		// write returns false.
		if (destFile.exists()) {
			destFile.delete();
		}
		boolean ret = true;
		if (!PlatformFactory.get().saveByteToFile(MY_AVATAR_FILE, iData, avtSize)) {
			GameDefine.loge(TAG, "saveToFile failed!!!  avtSize=" + avtSize);
			ret = false;
		}
		return ret;
	}

	/**
	 * ファイルから読み込み
	 * @return 読み込み成功可否
	 */
	public boolean loadFromFile() {
		// Returns false without changing state if the file is missing. Loading goes through
		// loadFromDownloads, so the type becomes DOWNLOAD even if unpacking fails.
		boolean ret = false;

		File srcFile = new File(PlatformFactory.getSavePath(), MY_AVATAR_FILE);
		if (srcFile.exists()) {
			// Reads the whole file; the long length is narrowed to int for the buffer size.
			int filesize = (int)srcFile.length();
			byte[] buf = new byte[filesize];
			if (!PlatformFactory.get().readByteFromFile(MY_AVATAR_FILE, buf)) {
				GameDefine.loge(TAG, "loadFromFile readByteFromFile failed!!!!");
				ret = false;
			} else if (!loadFromDownloads(buf)) {
				GameDefine.loge(TAG, "loadFromFile loadFromZipArb failed!!!!");
				ret = false;
			} else {
				GameDefine.log(TAG, "loadFromFile loadFromZipArb succeeded ");
				ret = true;
			}
		}
		return ret;
	}

}
