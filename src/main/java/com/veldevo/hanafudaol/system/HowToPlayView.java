/*
 * Builds and shows a scrollable help panel: play rules first, then each scoring combination with
 * its card images, all in white text inside a ScrollPane on the BsTouch stage. One button goes
 * with it, and its role depends on state. While the panel is hidden it shows hint images and, if
 * enabled, opens the panel scrolled to the combination list. While the panel is shown it shows
 * close images and fades the panel out. initialize must run before setup, because setup and
 * onFadeOutEnd use scrollPane, closeButton and the loaded regions without null checks. isFading is
 * shared by the click listener and the fade callbacks so that taps are ignored while a fade is
 * running.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.ui.customactor.CustomImage;
import com.veldevo.hanafudaol.ui.customactor.CustomImageButton;
import com.veldevo.hanafudaol.util.CommonListener;

/**
 * A single instance is kept for the whole run, so flags, fonts and actors persist between one
 * showing and the next.
 */
public class HowToPlayView extends FadeViewActor {

    private static final String PLAY_TITLE = "「遊び方」";
    private static final String PLAY_DESCRIPTION_1 = "\n初めに互いに札を１枚選び、札の月が若い方が親（先行）となります。同じ月の場合は札の点数が高い方が親です。\n\n自分の番が来たら、手持ちの札から１枚を中央の場に出します。中央の場にペア（同じ月）になる札があれば、出した札と共に合い札として手元に貰います。ペアが無い場合は出した札を場に残します。\n\n次に左端に積んである山札から１枚めくり、場にペアがあれば両方貰うことが出来ます。ペアが無ければ札を場に残して相手の番になります。\n";
    private static final String PLAY_DESCRIPTION_2 =
            "これを相手と交互に繰り返し、役が揃ったら「こいこい」か「勝負」を宣言します。勝負を選ぶとその時点で終了し、その月は勝ちとなります。" +
                    "こいこいを選ぶと更に役を重ねて高得点を狙えますが、相手に先に勝負されると負けとなります。\n" +
                    "\n" +
                    "役を揃えた時点では得点にならず、「勝負」を宣言して勝ってから初めて点数を獲得します。\n" +
                    "\n" +
                    "対戦には、設定したポイントを奪い合って０にした方が勝ちとなる点数争奪戦と、０点から始めて月の最後に獲得した点数が高い方が勝ちとなる点数争奪戦なしの２種類があります。\n" +
                    "\n" +
                    "対戦回数は１ヶ月を１回とし、練習では１ヶ月から１２ヶ月まで選んで、様々なローカルルールで遊ぶことが出来ます（オンライン対戦と勝ち抜き戦は３ヶ月の固定ルールです）。";
    private static final String YAKU_TITLE = "「役の説明」";
    /**
     * Created eagerly with the private constructor; get always returns this same instance.
     */
    private static final HowToPlayView self = new HowToPlayView();
    private static final String TAG = "HowToPlayView";
    /**
     * Left margin for the text. Labels are given a width of mContentWidth minus twice this value,
     * so the left and right margins are equal.
     */
    private static final int DESCRIPTION_START_X = 20;
    private static final String SANKOU_TEXT = "三光（５点）雨以外の光札３枚";
    private static final String SHIKOU_TEXT = "四光（８点）雨以外の光札４枚";
    private static final String AMESHIKOU_TEXT = "雨四光（７点）雨を含む光札４枚";
    private static final String GOKOU_TEXT = "五光（１０点）雨を含む光札５枚";
    private static final String HANAMI_TEXT = "花見で一杯（５点）桜に幕と菊に盃の２枚";
    private static final String TSUKIMI_TEXT = "月見で一杯（５点）芒に月と菊に盃の２枚";
    private static final String INOSHIKACHOU_TEXT =
            "猪鹿蝶（５点）猪と鹿と蝶の３枚、１０点札追加毎に＋１点";
    private static final String AKATAN_TEXT = "赤短（５点）文字付き赤短冊札３枚、短冊札追加毎に＋１点";
    private static final String AOTAN_TEXT = "青短（５点）文字付き青短冊札３枚、短冊札追加毎に＋１点";
    private static final String TANE_TEXT =
            "タネ（１点）１０点札５枚、１０点札追加毎に＋１点";
    private static final String TAN_TEXT = "タン（１点）短冊札５枚、短冊札追加毎に＋１点";
    private static final String KASU_TEXT = "カス（１点）１点１０枚、１点札追加毎に＋１点";
    private static final String TESHI_TEXT = "手四（６点）開始時に手札に同じ月の札４枚";
    private static final String KUTTSUKI_TEXT = "くっつき（６点）開始時に手札に同じ月の札２枚が４組";
    /**
     * The three fonts are generated per text block and kept so that disposeRemainingData can free
     * them when the panel is rebuilt.
     */
    private BitmapFont mPlayText1;
    private BitmapFont mPlayText2;
    private BitmapFont mYakuDescriptionText;
    private ScrollPane scrollPane;
    private CustomImageButton closeButton;
    private Array<TextureAtlas.AtlasRegion> mCloseButtonRegions;
    private Array<TextureAtlas.AtlasRegion> mHintButtonRegions;
    private Array<TextureRegion> mFudaRegions;
    private CommonListener dismissListener;
    /**
     * Scroll offset of the combination list's title. It is the sum of the heights of the two rule
     * blocks, minus a 10-unit gap.
     */
    private float mYakuDescriptionStartY;
    private boolean isFading;  // フェード中はタッチを受け付けないようにするフラグ
    /**
     * When true, the button stays visible while the panel is hidden, and tapping it opens the
     * panel.
     */
    private boolean mCloseButtonAlternativeShowFuncValid;
    /**
     * Read by setup to choose between scrolling to the combination list and scrolling to the top.
     */
    private boolean mStartOnYakuDescription;
    private float mContentWidth;
    private HowToPlayView() {}

    public static HowToPlayView get() {
        return self;
    }

    /**
     * Clears the show-button flag, so a setShowButton(true) made before this call is lost and must
     * be repeated afterwards. Resources load first because createComponent reads
     * mHintButtonRegions.
     */
    public void initialize() {
        mCloseButtonAlternativeShowFuncValid = false;
        isFading = false;
        loadResource();
        createComponent();
    }

    @Override
    public void resetActor() {
        super.resetActor();
        if (scrollPane == null || closeButton == null) {
            return;
        }
        if (scrollPane.getStage() != null) {
            scrollPane.remove();
        }
        if (closeButton.getStage() != null) {
            closeButton.remove();
        }
        reAddActor();
        BsTouch stage = BsTouch.get();
        stage.addActor(scrollPane);
        stage.addActor(closeButton);
    }

    /**
     * Stores the flag even before initialize, but initialize then resets it to false.
     */
    public void setShowButton(boolean showButton) {
        mCloseButtonAlternativeShowFuncValid = showButton;
        if (closeButton != null) {
            closeButton.setVisible(mCloseButtonAlternativeShowFuncValid);
        }
    }

    private void loadResource() {
        /// 花札画像も読み込む
        loadFudaResource();
        // 以下テクスチャのロード
        ResourceManager resMgr = ResourceManager.get();
        /// 閉じるボタン画像
        mCloseButtonRegions = resMgr.getRegions(ResourceManager.LoadAtlas.INGAME, "next");
        /// ヒントボタン画像
        mHintButtonRegions = resMgr.getRegions(ResourceManager.LoadAtlas.INMENU, "hint_button");
    }

    // 花札画像の読み込み
    private void loadFudaResource() {
        // Fills 48 regions in which index i holds "fuda" plus i+1, padded to two digits. For
        // example, i=8 gives "fuda09" and i=9 gives "fuda10". The IDs from getYakuFuda index this
        // array, so they must lie in 0 to 47.
        mFudaRegions = new Array<TextureRegion>();
        ResourceManager resMgr = ResourceManager.get();
        for (int i = 0; i < 48; ++i) {
            int no = i + 1;
            String strNo = "";
            if (no < 10) {
                strNo = "0";
            }
            strNo += no;
            String filename = "fuda" + strNo;

            TextureRegion region = resMgr.getRegion(ResourceManager.LoadAtlas.FUDA, filename);
            mFudaRegions.add(region);
        }
    }

    /**
     * Each font is nulled after dispose, so a second call never disposes the same font twice.
     */
    private void disposeRemainingData() {
        if (mPlayText1 != null) {
            mPlayText1.dispose();
            mPlayText1 = null;
        }
        if (mPlayText2 != null) {
            mPlayText2.dispose();
            mPlayText2 = null;
        }
        if (mYakuDescriptionText != null) {
            mYakuDescriptionText.dispose();
            mYakuDescriptionText = null;
        }
    }

    private void createComponent() {
        // ダイアログ内コンポーネントの生成
        GameContext context = GameContext.get();
        // Every row cell and label width is derived from the full view width.
        mContentWidth = context.viewWidth();
        // Reset here because addTitleAndDescription and addDescription add their heights onto this
        // value.
        mYakuDescriptionStartY = 0.f;
        Table innerContainer = new Table();
        // The content itself takes no touches, so touch input goes to the ScrollPane for dragging.
        innerContainer.setTouchable(Touchable.disabled);

        ////////////////////////////////////////
        // 文字列テーブル作成
        disposeRemainingData();

        mPlayText1 = addTitleAndDescription(innerContainer, PLAY_TITLE, PLAY_DESCRIPTION_1);

        mPlayText2 = addDescription(innerContainer, PLAY_DESCRIPTION_2);

        {
            // 少々遊び方の部分から離す
            mYakuDescriptionStartY -= 10;
        }

        mYakuDescriptionText = addYakuDescriptions(innerContainer, YAKU_TITLE);

        scrollPane = new ScrollPane(innerContainer);
        // Scroll bars stay visible instead of fading after scrolling stops.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setBounds(0, 0, context.viewWidth(), context.viewHeight());
        // Lays out the pane now, so the content size is known before setup sets a scroll position.
        scrollPane.validate();
        // Hidden until setup makes it visible.
        scrollPane.setVisible(false);
        BsTouch.get().addActor(scrollPane);

        ////////////////////////////////////////
        // 閉じるボタン
        TextureRegionDrawable upDrawable = new TextureRegionDrawable(mHintButtonRegions.get(0));
        TextureRegionDrawable downDrawable = new TextureRegionDrawable(mHintButtonRegions.get(1));
        closeButton = new CustomImageButton(upDrawable, downDrawable);

        // Anchored to the bottom-right corner of the view.
        closeButton.setPosition(context.viewWidth() - closeButton.getWidth(), 0);
        closeButton.addListener(new ClickListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Calling super keeps ClickListener's pressed and over tracking correct before the
                // early returns below.
                super.touchUp(event, x, y, pointer, button);

                // フェードが終わるまでタッチを受け付けない
                if (isFading) {
                    return;
                }

                // 遊び方と役説明の内容が集まったテーブルを表示中なら閉じる
                if (isShowing()) {
                    // Set before dismiss so that further taps are ignored until the callback below
                    // clears the flag.
                    isFading = true;
                    dismiss(new CommonListener() {
                        @Override
                        public void execute() {
                            GameDefine.log(TAG, "dismiss fade finished. fading set false.");
                            isFading = false;
                        }
                    });
                } else if (mCloseButtonAlternativeShowFuncValid) {
                    //ボタン自身の役割としては表示なので、役画面を表示する
                    setStartYakuPosition(true);
                    setup();
                }
            }
        });

        // Applies the flag, which initialize has just set to false, so the button starts hidden
        // until setShowButton(true) is called.
        setShowButton(mCloseButtonAlternativeShowFuncValid);
        BsTouch.get().addActor(closeButton);
    }

    /**
     * Adds one table row holding an optional centred title above a wrapped description, and
     * returns the font so the caller can dispose it later. The font is generated at size 24 from
     * the title and description joined together, which is every string this row renders.
     */
    private BitmapFont addTitleAndDescription(Table table, String title, String description) {
        CustomImage customImage = new CustomImage();
        {
            BitmapFont font = FontUtil.generateBitmapFont(24, title + description);
            Label.LabelStyle playTextStyle = new Label.LabelStyle(font, Color.WHITE);
            float titleWidth = 0.0f;
            float titleHeight = 0.0f;
            Label textTitle = null;
            // With an empty title, no title label is made and titleHeight stays 0, so the row
            // height is 1.25 times the description height.
            if (!title.isEmpty()) {
                textTitle = new Label(title, playTextStyle);

                textTitle.setWidth(mContentWidth - DESCRIPTION_START_X * 2);

                textTitle.pack();
                customImage.addChildren(textTitle);

                titleWidth = textTitle.getPrefWidth();
                titleHeight = textTitle.getPrefHeight();
            }

            Label textDescription = new Label(description, playTextStyle);
            textDescription.setWidth(mContentWidth - DESCRIPTION_START_X * 2);
            textDescription.setWrap(true);

            customImage.addChildren(textDescription);
            if (textTitle != null) {
                // 説明文を全体的に少々下方向に下げる
                textDescription.setPosition(DESCRIPTION_START_X, textDescription.getPrefHeight() * 0.4f);
            } else {
                textDescription.setPosition(DESCRIPTION_START_X, textDescription.getPrefHeight() * 0.5f);
            }
            if (textTitle != null) {
                // Centred horizontally on the view centre, using the packed preferred width.
                textTitle.setPosition(GameContext.get().viewCenterX() - titleWidth / 2,
                        textDescription.getPrefHeight() * 1.15f);
            }

            float tableHeight = textDescription.getPrefHeight() + titleHeight + textDescription.getPrefHeight() * 0.25f;
            table.row();
            // Each block gets its own row, with the cell forced to the content width and the
            // computed height.
            table.add(customImage).size(mContentWidth, tableHeight).center().expand().fill();

            // Accumulating here makes the combination list's offset equal to the total height of
            // the rows above it.
            mYakuDescriptionStartY += tableHeight;
            return font;
        }
    }

    /**
     * Same as addTitleAndDescription without a title. The row height is exactly the description's
     * preferred height.
     */
    private BitmapFont addDescription(Table table, String description) {
        CustomImage customImage = new CustomImage();
        {
            BitmapFont font = FontUtil.generateBitmapFont(24, description);
            Label.LabelStyle playTextStyle = new Label.LabelStyle(font, Color.WHITE);

            Label textDescription = new Label(description, playTextStyle);
            textDescription.setWidth(mContentWidth - DESCRIPTION_START_X * 2);
            textDescription.setWrap(true);

            customImage.addChildren(textDescription);
            textDescription.setPosition(DESCRIPTION_START_X, textDescription.getPrefHeight() * 0.4f);

            float tableHeight = textDescription.getPrefHeight();
            table.row();
            table.add(customImage).size(mContentWidth, tableHeight).center().expand().fill();

            mYakuDescriptionStartY += tableHeight;
            return font;
        }
    }

    // フォント生成用に全役の説明文を連結する
    private String getYakuText() {
        StringBuilder sb = new StringBuilder();
        sb.append(GOKOU_TEXT);
        sb.append(SHIKOU_TEXT);
        sb.append(AMESHIKOU_TEXT);
        sb.append(SANKOU_TEXT);
        sb.append(HANAMI_TEXT);
        sb.append(TSUKIMI_TEXT);
        sb.append(INOSHIKACHOU_TEXT);
        sb.append(AKATAN_TEXT);
        sb.append(AOTAN_TEXT);
        sb.append(TANE_TEXT);
        sb.append(TAN_TEXT);
        sb.append(KASU_TEXT);
        sb.append(TESHI_TEXT);
        sb.append(KUTTSUKI_TEXT);

        return sb.toString();
    }

    /**
     * Adds a title row, then one row per combination, all using one shared font, which is returned
     * for disposal. The rows do not add to mYakuDescriptionStartY, so that offset points at this
     * title row. The order in which rows are shown differs from the IDs, for example 7 and 8 come
     * before 4. Each ID only selects the card set in getYakuFuda.
     */
    private BitmapFont addYakuDescriptions(Table table, String title) {
        CustomImage customImage = new CustomImage();
        {
            BitmapFont font = FontUtil.generateBitmapFont(24, title + getYakuText());
            Label.LabelStyle playTextStyle = new Label.LabelStyle(font, Color.WHITE);

            Label textTitle = new Label(title, playTextStyle);

            textTitle.setWidth(mContentWidth - DESCRIPTION_START_X * 2);

            textTitle.pack();
            textTitle.setPosition(GameContext.get().viewCenterX() - textTitle.getPrefWidth() / 2, 0);
            customImage.addChildren(textTitle);

            float tableHeight = textTitle.getPrefHeight();
            table.row();
            table.add(customImage).size(mContentWidth, tableHeight).center().expand().fill();

            // タイトルの次の段から各役の説明と札を追加する

            addYakuDescription(table, playTextStyle, 0, GOKOU_TEXT);

            addYakuDescription(table, playTextStyle, 1, SHIKOU_TEXT);

            addYakuDescription(table, playTextStyle, 2, AMESHIKOU_TEXT);

            addYakuDescription(table, playTextStyle, 3, SANKOU_TEXT);

            addYakuDescription(table, playTextStyle, 7, HANAMI_TEXT);

            addYakuDescription(table, playTextStyle, 8, TSUKIMI_TEXT);

            addYakuDescription(table, playTextStyle, 4, INOSHIKACHOU_TEXT);

            addYakuDescription(table, playTextStyle, 5, AKATAN_TEXT);

            addYakuDescription(table, playTextStyle, 6, AOTAN_TEXT);

            addYakuDescription(table, playTextStyle, 9, TANE_TEXT);

            addYakuDescription(table, playTextStyle, 10, TAN_TEXT);

            addYakuDescription(table, playTextStyle, 11, KASU_TEXT);

            addYakuDescription(table, playTextStyle, 12, TESHI_TEXT);

            addYakuDescription(table, playTextStyle, 13, KUTTSUKI_TEXT);

            return font;
        }
    }

    /**
     * Adds a row with the text above the card images. No row is added when getYakuFuda returns 0,
     * which happens for any ID outside 0 to 13.
     */
    private void addYakuDescription(Table table, Label.LabelStyle style, int yakuID,
                                    String description) {
        CustomImage customImage = new CustomImage();
        {
            Label textTitle = new Label(description, style);

            textTitle.setWidth(mContentWidth - DESCRIPTION_START_X * 2);

            textTitle.pack();
            customImage.addChildren(textTitle);

            // Size 10 matches the largest set that getYakuFuda writes.
            int[] fudaIDs = new int[10];
            int fudaNum = getYakuFuda(yakuID, fudaIDs);
            // 花札のIDがセットされれば、対象の花札を表示する
            if (fudaNum != 0) {
                // 画像を描画
                float offsetY = 55;
                // Cards are drawn at 96 by 157, starting 55 above the bottom of the row.
                float regionWidth = 96;
                float regionHeight = 157;
                float yPos = 0.0f;
                int maxFudaNumInColumn = 5;
                // くっつきは１段４枚
                if (yakuID == 13) {
                    maxFudaNumInColumn = 4;
                }
                float yHeight;
                // The layout has at most two rows of cards, so at most twice maxFudaNumInColumn
                // cards fit.
                if (fudaNum > maxFudaNumInColumn) {
                    // すべて入りきっていない場合、一段目から折り返す。
                    yHeight = regionHeight * 2;
                } else {
                    yHeight = regionHeight;
                }
                textTitle.setPosition(DESCRIPTION_START_X, yHeight + offsetY);
                // Worked example for ID 11 with 10 cards and 5 per row: cards 0 to 4 sit at y=55
                // with x = 20 + 96k, and cards 5 to 9 sit at y=212. The text sits at y=369, and
                // with a text height of 30 the row height is 30 + 314 + 78.5 = 422.5.
                for (int i = 0; i < fudaNum; ++i) {
                    if (i >= maxFudaNumInColumn) {
                        // ２段目の札
                        yPos = regionHeight;
                    }
                    // Column index restarts in the second row. For ID 13, card 5 gets 5 % 4 = 1.
                    float xPosIndex = (float) (i % maxFudaNumInColumn);
                    TextureRegion region = mFudaRegions.get(fudaIDs[i]);
                    Image image = new Image(region);
                    image.setSize(regionWidth, regionHeight);
                    image.setPosition(DESCRIPTION_START_X + regionWidth * xPosIndex,
                            yPos + offsetY);

                    customImage.addChildren(image);
                }
                float tableHeight =
                        textTitle.getPrefHeight() + yHeight + 0.5f * regionHeight;
                table.row();
                table.add(customImage).size(mContentWidth, tableHeight).center().expand().fill();
            }
        }
    }

    // 役に対応する花札のIDを設定し、その枚数を返す
    private int getYakuFuda(int yakuID, int[] fudaIDs) {
        int fudaNum = 0;
        switch (yakuID) {
            case 13: // くっつき
                fudaIDs[0] = 0;
                fudaIDs[1] = 1;
                fudaIDs[2] = 4;
                fudaIDs[3] = 5;
                fudaIDs[4] = 8;
                fudaIDs[5] = 9;
                fudaIDs[6] = 12;
                fudaIDs[7] = 13;
                fudaNum = 8;
                break;
            case 12: // 手四
                fudaIDs[0] = 0;
                fudaIDs[1] = 1;
                fudaIDs[2] = 2;
                fudaIDs[3] = 3;
                fudaNum = 4;
                break;
            case 4: // 猪鹿蝶
                fudaIDs[0] = 24;
                fudaIDs[1] = 36;
                fudaIDs[2] = 20;
                fudaNum = 3;
                break;
            case 9: // タネ
                fudaIDs[0] = 4;
                fudaIDs[1] = 12;
                fudaIDs[2] = 16;
                fudaIDs[3] = 29;
                fudaIDs[4] = 41;
                fudaNum = 5;
                break;
            case 11: // カス
                fudaIDs[0] = 11;
                fudaIDs[1] = 15;
                fudaIDs[2] = 19;
                fudaIDs[3] = 23;
                fudaIDs[4] = 27;
                fudaIDs[5] = 31;
                fudaIDs[6] = 35;
                fudaIDs[7] = 39;
                fudaIDs[8] = 43;
                fudaIDs[9] = 47;
                fudaNum = 10;
                break;
            case 5: // 赤短
                fudaIDs[0] = 1;
                fudaIDs[1] = 5;
                fudaIDs[2] = 9;
                fudaNum = 3;
                break;
            case 6: // 青短
                fudaIDs[0] = 21;
                fudaIDs[1] = 33;
                fudaIDs[2] = 37;
                fudaNum = 3;
                break;
            case 10: // タン
                fudaIDs[0] = 5;
                fudaIDs[1] = 13;
                fudaIDs[2] = 17;
                fudaIDs[3] = 25;
                fudaIDs[4] = 37;
                fudaNum = 5;
                break;
            case 3: // 三光
                fudaIDs[0] = 0;
                fudaIDs[1] = 8;
                fudaIDs[2] = 28;
                fudaNum = 3;
                break;
            case 2: // 雨四光
                fudaIDs[0] = 0;
                fudaIDs[1] = 8;
                fudaIDs[2] = 28;
                fudaIDs[3] = 40;
                fudaNum = 4;
                break;
            case 1: // 四光
                fudaIDs[0] = 0;
                fudaIDs[1] = 8;
                fudaIDs[2] = 28;
                fudaIDs[3] = 44;
                fudaNum = 4;
                break;
            case 0: // 五光
                fudaIDs[0] = 0;
                fudaIDs[1] = 8;
                fudaIDs[2] = 28;
                fudaIDs[3] = 44;
                fudaIDs[4] = 40;
                fudaNum = 5;
                break;
            case 7: // 花見で一杯
                fudaIDs[0] = 8;
                fudaIDs[1] = 32;
                fudaNum = 2;
                break;
            case 8: // 月見で一杯
                fudaIDs[0] = 28;
                fudaIDs[1] = 32;
                fudaNum = 2;
                break;
        }

        return fudaNum;
    }

    /**
     * The value stays in effect across later setup calls until it is set again.
     */
    public void setStartYakuPosition(boolean startOnYakuDescription) {
        mStartOnYakuDescription = startOnYakuDescription;
    }

    /**
     * セットアップ② => 閉じた時にcallbackを呼び出す版
     */
    @Override
    public void setup(final CommonListener listener) {
        GameDefine.log(TAG, "setup called.");

        // Cleared by the fade-in callback, so button taps are ignored until the fade-in completes.
        isFading = true;
        // フェードインの完了後にフェード中フラグを下ろす
        super.setup(new CommonListener() {
            @Override
            public void execute() {
                GameDefine.log(TAG, "setup fade finished. fading set false.");
                isFading = false;
            }
        });

        dismissListener = listener;

        scrollPane.setVisible(true);
        closeButton.setVisible(true);

        /// 閉じるボタン画像
        TextureRegionDrawable upDrawable = new TextureRegionDrawable(mCloseButtonRegions.get(0));
        TextureRegionDrawable downDrawable = new TextureRegionDrawable(mCloseButtonRegions.get(1));
        ImageButton.ImageButtonStyle buttonStyle = closeButton.getStyle();
        buttonStyle.imageDown = downDrawable;
        buttonStyle.imageUp = upDrawable;
        closeButton.setButtonSoundType(SoundManager.ButtonSoundType.CANCEL_BUTTON);

        if (mStartOnYakuDescription) {
            // Scrolls to the accumulated offset of the combination list's title; otherwise it
            // scrolls to the top.
            scrollPane.setScrollY(mYakuDescriptionStartY);
        } else {
            scrollPane.setScrollPercentY(0.0f);
        }
        // Jumps the visual scroll to the target at once instead of animating there, and act
        // applies the change on this frame.
        scrollPane.updateVisualScroll();
        scrollPane.act(GameContext.get().getDelta());
    }

    /**
     * セットアップ callbackなし版
     */
    public void setup() {
        setup(null);
    }

    /**
     * False before initialize. True from setup until onFadeOutEnd, including during the fade-out,
     * when isFading blocks taps.
     */
    public boolean isShowing() {
        return scrollPane != null && scrollPane.isVisible();
    }

    /**
     * Changes only visibility, not the show-button flag, so onFadeOutEnd resets visibility from
     * the flag. Calling this before initialize throws, because closeButton is null.
     */
    public void setShowButtonVisible(boolean visible) {
        closeButton.setVisible(visible);
    }

    @Override
    protected void onFadeOutEnd() {
        super.onFadeOutEnd();
        scrollPane.setVisible(false);
        closeButton.setVisible(mCloseButtonAlternativeShowFuncValid);

        /// ヒントボタン画像に戻す
        TextureRegionDrawable upDrawable = new TextureRegionDrawable(mHintButtonRegions.get(0));
        TextureRegionDrawable downDrawable = new TextureRegionDrawable(mHintButtonRegions.get(1));
        ImageButton.ImageButtonStyle buttonStyle = closeButton.getStyle();
        buttonStyle.imageDown = downDrawable;
        buttonStyle.imageUp = upDrawable;

        if (dismissListener != null) {
            dismissListener.execute();
        }
        closeButton.setButtonSoundType(SoundManager.ButtonSoundType.DEFAULT_BUTTON);
    }
}
