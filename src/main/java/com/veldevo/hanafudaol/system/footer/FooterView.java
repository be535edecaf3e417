/*
 * Builds a row of image buttons along the bottom of the view and keeps it in step with the member
 * flag. initialize loads one icon per ItemType into a static map, then creates a hidden,
 * untouchable button for each type. setFooterType picks the subset to show, splits the view width
 * evenly between them and adds them to BsTouch from left to right at y = 0. setListener does
 * nothing until initialize has run. Buttons stay untouchable until enableFooterButton is called,
 * and setMember rebuilds the row whenever the flag changes.
 */
package com.veldevo.hanafudaol.system.footer;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.ui.customactor.CustomImageButton;

import java.util.HashMap;

public class FooterView {

    /**
     * Created eagerly, so every get() call returns this one instance.
     */
    private static final FooterView self = new FooterView();

    /** フッターのボタンのサイズ */
    private static float mButtonHeight;
    /**
     * Static and written only by setFooterType, so the size reflects the most recent layout.
     */
    private static float mButtonWidth;
    /**
     * Returns 0 until setFooterType has laid out at least one row.
     */
    public float getButtonHeight() { return mButtonHeight; }

    /** 画面中央X座標 */
    private int mCenterX = 0;
    /** 画面中央Y座標 */
    private int mCenterY = 0;

    /** 会員かどうか */
    private boolean mIsMember = false;

    /** メニュー全パターンアイテム */
    private CustomImageButton[] mMenuItems = null;
    /** 実際に描画するアイテム */
    private Array<CustomImageButton> mDrawItems = null;

    // ボタン画像
    private TextureRegionDrawable mButtonImg;
    private TextureRegionDrawable mButtonPushedImg;
    // 大きいボタン画像
    private TextureRegionDrawable mLargeButtonImg;
    /**
     * Background swapped in while a button is held down; the touchUp handler restores
     * mLargeButtonImg.
     */
    private TextureRegionDrawable mLargeButtonPushedImg;

    /** アイテムの種類 */
    public enum ItemType {
        /**
         * Each id equals the constant's ordinal, and initialize uses ordinal() and id
         * interchangeably, so the two must stay in the same order. MAX is the button count, not a
         * button.
         */
        REGIST(0),
        LOGIN(1),
        AVATAR(2),
        PROFILE(3),
        HOWTO(4),
        APPCATALOG(5),
        SITE(6),
        OPTION(7),
        SHOP(8),
        TAKEOVER(9),
        PRIZE(10),
        MAX(11),
        ;
        private final int id;
        private ItemType(final int i){
            this.id = i;
        }
        public int getInt(){
            return id;
        }

        /**
         * Shared by all instances and created only in setDrawable, so getDrawable and
         * clearDrawable need at least one setDrawable call first.
         */
        static HashMap<Integer, TextureRegionDrawable> itemDrawables;
        static void setDrawable(final int id, final TextureRegionDrawable img) {
            if (itemDrawables == null) {
                itemDrawables = new HashMap<Integer, TextureRegionDrawable>();
            }
            // A second call with the same id replaces the earlier drawable.
            itemDrawables.put(id, img);
        }
        static TextureRegionDrawable getDrawable(final int id) {
            return itemDrawables.get(id);
        }
        static void clearDrawable() {
            itemDrawables.clear();
        }
    }

    /**
     * シングルトン
     * @return
     */
    public static FooterView get() {
        return self;
    }

    /**
     * 初期化
     */
    public void initialize() {
        final GameContext gc = GameContext.get();
        mCenterX = gc.viewCenterX();
        mCenterY = gc.viewCenterY();

        loadResources();

        // MAX is 11, so there are slots 0 to 10, one per real ItemType.
        mMenuItems = new CustomImageButton[ItemType.MAX.getInt()];
        for (int i = 0; i < mMenuItems.length; i++) {
            // Every button starts with the large background, whatever row size it later ends up
            // in.
            CustomImageButton item = new CustomImageButton(ItemType.getDrawable(i), mLargeButtonImg, mLargeButtonPushedImg);
            // Stays hidden until setFooterType selects it.
            item.setVisible(false);
            item.setTouchable(Touchable.disabled);
            item.setButtonSoundType(SoundManager.ButtonSoundType.DEFAULT_BUTTON);
            mMenuItems[i] = item;
        }

        // The takeover entry is a word image rather than an icon. Its minimum size is set to match
        // the how-to icon so both fill the same space inside a button. This changes the drawable
        // stored in the shared map.
        final Drawable howToIcon = ItemType.getDrawable(ItemType.HOWTO.ordinal());
        final Drawable takeoverIcon = ItemType.getDrawable(ItemType.TAKEOVER.ordinal());
        takeoverIcon.setMinWidth(howToIcon.getMinWidth());
        takeoverIcon.setMinHeight(howToIcon.getMinHeight());

        // Lays out the first row using the current member flag.
        setFooterType();
    }

    /**
     * リソースのロード
     */
    private void loadResources() {
        final ResourceManager rm = ResourceManager.get();
        ItemType.setDrawable(ItemType.REGIST.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_regist")));
        ItemType.setDrawable(ItemType.LOGIN.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_login")));
        ItemType.setDrawable(ItemType.AVATAR.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_ava")));
        ItemType.setDrawable(ItemType.PROFILE.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_prof")));
        ItemType.setDrawable(ItemType.HOWTO.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_pla")));
        ItemType.setDrawable(ItemType.APPCATALOG.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_app")));
        ItemType.setDrawable(ItemType.SITE.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_sit")));
        ItemType.setDrawable(ItemType.OPTION.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_opt")));
        ItemType.setDrawable(ItemType.SHOP.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_icon_shop")));
        ItemType.setDrawable(ItemType.TAKEOVER.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "word_takeover")));
        ItemType.setDrawable(ItemType.PRIZE.id,
                new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "word_prize")));

        mButtonImg = new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_button00"));
        mButtonPushedImg = new TextureRegionDrawable((rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_button01")));
        mLargeButtonImg = new TextureRegionDrawable(rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_button00_large"));
        mLargeButtonPushedImg = new TextureRegionDrawable((rm.getRegion(ResourceManager.LoadAtlas.INMENU, "menu_button01_large")));
    }

    /**
     * 各メニューに処理を登録する
     * @param t
     * @param listener
     */
    public void setListener(final ItemType t, final OnFooterClickListener listener) {
        // Each call adds another listener, so registering the same type twice makes both callbacks
        // fire.
        if (mMenuItems != null) {
            final CustomImageButton item = mMenuItems[t.getInt()];
            if (item != null) {
                item.addListener(new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning true claims the touch so that touchUp is delivered to this
                        // listener.
                        item.setBackground(mLargeButtonPushedImg);
                        return true;
                    }
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        item.setBackground(mLargeButtonImg);
                        // Runs on every release that follows a press on this button, wherever the
                        // pointer is released.
                        listener.onClick();
                    }
                });
            }
        }
    }

    /**
     * フッターの種類を設定する
     */
    public void setFooterType() {
        // Called before initialize, this is a no-op.
        if(mMenuItems == null){
            return;
        }

        if (mDrawItems == null) {
            mDrawItems = new Array<CustomImageButton>();
        } else {
            // Detaches and hides the previous row so that any button not chosen again leaves the
            // stage. Buttons chosen again are re-added below.
            final int len = mDrawItems.size;
            for (int i = 0; i < len; i++) {
                CustomImageButton item = mDrawItems.get(i);
                if (item != null) {
                    item.remove();
                    item.setVisible(false);
                }
            }
        }
        mDrawItems.clear();

        // Non-members see five buttons (REGIST first) and members see four.
        if (!mIsMember) {
            mDrawItems.add(mMenuItems[ItemType.REGIST.id]);
        }

        mDrawItems.add(mMenuItems[ItemType.APPCATALOG.id]);
        mDrawItems.add(mMenuItems[ItemType.SHOP.id]);
        mDrawItems.add(mMenuItems[ItemType.PRIZE.id]);
        mDrawItems.add(mMenuItems[ItemType.OPTION.id]);

        final GameContext gc = GameContext.get();
        // Each button gets an equal share of the width. For example, a 720-wide view with 5 items
        // gives 144 per button.
        mButtonWidth = gc.viewWidth() * (1 / (float)mDrawItems.size);
        // More than four items only happens in the non-member case. The height then comes from the
        // large background's aspect ratio and otherwise from the normal one. For example, a
        // 144-wide button with a 200x100 region is 72 high.
        if(mDrawItems.size > 4) {
            mButtonHeight = mButtonWidth * ((float) mLargeButtonImg.getRegion().getRegionHeight() / (float) mLargeButtonImg.getRegion().getRegionWidth());
        } else {
            mButtonHeight = mButtonWidth * ((float) mButtonImg.getRegion().getRegionHeight() / (float) mButtonImg.getRegion().getRegionWidth());
        }
        // Accumulates from 0, so the buttons tile with no gaps and the last one ends at the view
        // width.
        float tmpX = 0;

        for (CustomImageButton item : mDrawItems) {
            if (item != null) {
                item.setVisible(true);
                item.setSize(mButtonWidth, mButtonHeight);
                item.setPosition(tmpX, 0);
                BsTouch.get().addActor(item);
                tmpX += mButtonWidth;
            }
        }
    }

    /**
     * Affects only the buttons in the current row. A button newly shown by setFooterType keeps its
     * earlier touchable state, which starts disabled, so call this again after the row changes.
     */
    public void enableFooterButton(){
        if(mDrawItems != null){
            for(CustomImageButton item : mDrawItems){
                item.setTouchable(Touchable.enabled);
            }
        }
    }

    public void disableFooterButton(){
        if(mDrawItems != null){
            for(CustomImageButton item : mDrawItems){
                item.setTouchable(Touchable.disabled);
            }
        }
    }

    /**
     * 会員かどうかを設定する
     * @param b
     */
    public void setMember(boolean b) {
        // The row is rebuilt only when the value actually changes.
        if (mIsMember != b) {
            mIsMember = b;
            setFooterType();
        }
    }

    /**
     * 描画処理
     */
    public void draw(){
        // Draws each current button at full opacity using the GameContext batch.
        if(mDrawItems != null){
            final GameContext gc = GameContext.get();
            for(CustomImageButton item : mDrawItems){
                item.draw(gc.getBatch(), 1.0f);
            }
        }
    }

}
