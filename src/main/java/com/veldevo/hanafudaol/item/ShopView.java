/*
 * Implements a singleton coin-shop dialog. It fetches the shop list from a server, keeps only coin
 * products as rows, and draws a fading, scrollable panel whose buy buttons start consumable
 * purchases through BillingManager on an Android Handler. Callers must run initialize first. It
 * stores the handler, URLs and window size, loads the atlas regions and resets the fetch state.
 * Then connect() is polled until it returns true, taskShopInit lays out the panel, and taskShop
 * and draw run once per frame until taskShop returns false. The Item rows share the outer fade
 * alpha, scroll offset, clipping rectangle and background size, so all rows scroll and fade
 * together.
 */
package com.veldevo.hanafudaol.item;

import android.content.DialogInterface;
import android.os.Handler;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.gdxutil.Rectangle;
import com.veldevo.googleplay.billing.data.BillingReceipt;
import com.veldevo.googleplay.billing.listener.BillingResultListener;
import com.veldevo.googleplay.billing.manager.BillingManager;
import com.veldevo.googleplay.billing.manager.PurchaseType;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.system.FontUtil;
import com.veldevo.hanafudaol.ui.component.UITextLabel;
import com.veldevo.hanafudaol.ui.customactor.CustomImage;
import com.veldevo.hanafudaol.ui.customactor.CustomImageButton;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.util.TouchEvent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopView {
    /**
     * Log tag for every message written by this class and by its Item rows.
     */
    public static final String TAG = "ItemShopView";

    // シングルトンなクラスの変数
    private static final ShopView self = new ShopView();

    /**
     * Set only by initialize, and consumableStart posts through it without a null check, so
     * initialize must run before any buy button can fire.
     */
    private Handler mHandler = null;

    // サービスが利用可能かのフラグ
    private boolean isEnable = true;

    // アクティブ状態ならTRUE
    private boolean isActive = false;

    // ShopのServerConnectURL
    private String mShopItemGetUrl = null;
    /**
     * Used both as the server target given to setConsumableUserInfo and as the endpoint for
     * requestRestoreTransaction when a purchase is left unfinished.
     */
    private String mShopItemPurchaseUrl = null;
    /**
     * Sent as "app_id" in the shop list request and passed to setConsumableUserInfo for purchases.
     */
    private int mAppId;
    /**
     * The background's region width and height drive nearly all layout: panel centering, the
     * clipping rectangle, label wrap widths, the first row position, the scroll limit and the
     * vertical bounds that decide whether a touch-down closes the dialog.
     */
    private TextureRegion mShopBg;

    //クリッピング範囲
    private Rectangle mRectArea = new Rectangle();

    /**
     * Run once by taskShop when the fade-in reaches full alpha; replaced by each taskShopInit
     * call.
     */
    private CommonListener mShowCompleteListener;
    /**
     * Run once by taskShop when the exit fade reaches zero; set by hide.
     */
    private CommonListener mDismissCompleteListener;

    //タッチしたY座標
    private int mScrollTouchY;

    /**
     * Touch-down position used to tell a tap from a drag: a move of more than 10 pixels on either
     * axis clears every button selection.
     */
    private int mTouchDownPosX;
    private int mTouchDownPosY;

    /**
     * Fade level from 0 to 1, stepped by 0.05 per taskShop call; the panel, labels and rows draw
     * at this alpha and the dark backdrop at half of it.
     */
    private float mFadeRectAlpha = 0.0f;

    /**
     * Controls both taskShop and draw; stays UNKNOWN until taskShopInit moves it to FADEIN, and
     * draw shows nothing in UNKNOWN.
     */
    private TaskState mTaskState = TaskState.UNKNOWN;
    /**
     * Progress of the shop list fetch, advanced by connect(); reset puts it back to getInit.
     */
    private State mState;

    private TextureRegion mShopTitleImg;

    /**
     * Index constants whose values follow the order of the entries in ItemTextureInfo.
     */
    private static final int IMG_ID_BUY_BUTTON = 0;
    private static final int IMG_ID_SEPARATE = 1;
    private static final int IMG_ID_TEXT_BASE = 2;
    private static final int IMG_ID_INFORMATION = 3;
    private static final int IMG_ID_BACK = 4;
    private static final int IMG_ID_COIN_ICON = 5;
    private static final int IMG_ID_COIN_ICON2 = 6;
    private static final int IMG_ID_COIN_ICON3 = 7;
    private static final int IMG_ID_COIN_ICON4 = 8;
    private static final int IMG_ID_TOPIC_SHOP = 9;

    private static final int ORIGIN_X = 0;
    private static final int ORIGIN_Y = 0;

    /**
     * First row's center sits 210 pixels below the panel's top edge; horizontally rows sit on the
     * panel center.
     */
    private static final int ITEMBOX_ORIGIN_OFFSET_X = 0;
    private static final int ITEMBOX_ORIGIN_OFFSET_Y = 210;
    /**
     * Vertical spacing between rows, also used as the row height in the scroll limit and as the
     * extra touch height given to each buy button.
     */
    private static final int ITEMBOX_OFFSET_Y = 150;

    /**
     * Font size shared by the two shop-wide labels built in taskShopInit.
     */
    private static final int SHOP_DESCRIPTION_TEXT_SIZE = 22;

    /**
     * Added to each row's y when drawing; update keeps it between -mScrollLimitY and 0, so content
     * only moves up.
     */
    private int mScrollOffsetY;
    /**
     * How far the rows can scroll up; computed in taskShopInit from the row count and the space
     * left below the description area.
     */
    private int mScrollLimitY;

    private TextureRegion mItemSepImg;
    private TextureRegion mItemBuyImg;
    private TextureRegion mCoinImg1;
    private TextureRegion mCoinImg2;
    private TextureRegion mCoinImg3;
    private TextureRegion mCoinImg4;

    /**
     * Blocks a second purchase while one is pending; each BillingManager callback in
     * callConsumable sets it back to false.
     */
    private boolean mBuyItemProcessing = false; //アイテムの購入状態
    private CustomImageButton mUseCoinButton;
    private CustomImage mShowCoinView;
    private BitmapFont mCoinOwnedNum; //所持コイン数表示用のフォント

    /**
     * Rebuilt by applyGetShopResult from the server reply; holds only coin products, in the order
     * the server sent them.
     */
    private ArrayList<Item> shopItemList = new ArrayList<Item>();

    private static final String SHOP_DESCRIPTION =
            "コインを使用すると、山札の一番上を確認できる便利なお助けアイテムです。";
    private static final String SHOP_APPLICATION_TEXT = "(オンライン対戦限定)";
    /**
     * Height reserved above the rows for the title and description text; it is subtracted from the
     * visible height in the scroll limit.
     */
    private static final int SHOP_DESCRIPTION_HEIGHT = 185;
    private UITextLabel mShopDescriptionLabel;
    private UITextLabel mShopDescriptionApplicationLabel;

    /**
     * Looks up every region from the INGAME atlas. It also builds the coin-use button and the
     * owned-coin view hidden; they join the BsTouch stage only through the show methods.
     */
    private void loadResource() {
        ResourceManager resMgr = ResourceManager.get();
        //各種画像設定
        mShopBg = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "shop_back");
        mShopTitleImg = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "topic_shop");

        mCoinImg1 = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "coin_icon");
        mCoinImg2 = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "coin_icon2");
        mCoinImg3 = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "coin_icon3");
        mCoinImg4 = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "coin_icon4");

        mItemBuyImg = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "buy_button");
        mItemSepImg = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "shop_separate");

        TextureRegion coinImg = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "coin_icon_game");
        mUseCoinButton = new CustomImageButton(new TextureRegionDrawable(coinImg));
        // Tapping the in-game coin button opens the item-use dialog for the COIN item type.
        mUseCoinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameDefine.log("info", "ShopView clicked touchDown.");
                super.clicked(event, x, y);
                ItemManager.get().showItemUseDialog(PurchaseItemType.COIN);
            }
        });
        // Starting hidden lets showCoinUseButton's visibility check add the actor to the stage
        // exactly once.
        mUseCoinButton.setVisible(false);

        TextureRegion coinNumImg = resMgr.getRegion(ResourceManager.LoadAtlas.INGAME, "coin_syojisuu");
        mShowCoinView = new CustomImage(coinNumImg);
        mShowCoinView.setVisible(false);
    }

    /**
     * Entry point for a buy button. While a purchase is pending the call is ignored. Otherwise it
     * registers the user id, carrier id, app id and purchase URL with BillingManager. It then
     * posts the actual buy request to the Handler, so the billing call runs on the Handler's
     * thread rather than the caller's.
     */
    public void consumableStart(String consumableItem) {
        if (!mBuyItemProcessing) {
            mBuyItemProcessing = true;
            BsLog.warning(TAG, "call consumableStart Itemcode = " + consumableItem);

            //購入ユーザー情報の設定
            BillingManager.get().setConsumableUserInfo(
                    BsTableGamesAuth3.get().getUID(), BsTableGamesAuth3.get().getCarrierID(), mAppId,
                    mShopItemPurchaseUrl);

            // Final copy of the product code, captured by the posted Runnable.
            final String cosumableItem = consumableItem;
            mHandler.post(new Runnable() {
                @Override
                public synchronized void run() {
                    //BillingManagerに商品情報を設定してリクエストを出す
                    callConsumable(cosumableItem, BsTableGamesAuth3.get().getUID());
                }
            });
        }
    }

    /**
     * Starts a consumable purchase for the product code and uid. Every outcome shows a message
     * dialog and clears mBuyItemProcessing. On success, the JSON message kept by BillingManager
     * may carry a "user_item" array, which replaces the owned item counts in ItemManager.
     */
    private void callConsumable(String cosumableItem, String uid) {
        BillingManager.get().requestBuy(PurchaseType.Consumable, cosumableItem, new BillingResultListener() {
            @Override
            public void onCompleted(BillingReceipt receipt) {
                // A null receipt is only left unlogged; the message is still read and the success
                // dialog is still shown.
                if (receipt != null) {
                    //購入に成功
                    BsLog.info(TAG, "ConsumableSample::BillingManager onCompleted() receipt=" + receipt.toString());
                }
                String message = BillingManager.get().getConsumableMessage();
                BsLog.info(TAG, "ConsumableSample::BillingManager onCompleted() message=" + message);
                // With no message the owned counts stay unchanged, but the purchase is still
                // reported as done.
                if (message != null) {
                    JsonReader jsReader = new JsonReader();
                    JsonValue json = jsReader.parse(message);
                    if (json.has("user_item")) {
                        JsonValue array = json.get("user_item");
                        //所持アイテム数を更新
                        ItemManager.get().setUserItemNum(array);
                    }
                }
                InformationDialog.showMessageDialog("アイテムを購入しました");
                mBuyItemProcessing = false;
            }

            @Override
            public void onFailed() {
                BsLog.error(TAG, "ConsumableSample::BillingManager onFailed()");
                //fail
                InformationDialog.showMessageDialog("アイテムを購入に失敗しました");
                mBuyItemProcessing = false;
            }

            @Override
            public void onCanceled() {
                BsLog.error(TAG, "ConsumableSample::BillingManager onCanceled()");
                //cancel by user
                InformationDialog.showMessageDialog("アイテムを購入をキャンセルしました");
                mBuyItemProcessing = false;
            }

            @Override
            public void onNeedRestore() {
                BsLog.error(TAG, "ConsumableSample::BillingManager onNeedRestore()");
                //need restore
                InformationDialog.showMessageDialog("アイテムの購入が未完了のデータがあります。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BillingManager.get().requestRestoreTransaction(mShopItemPurchaseUrl, restoreListener);
                            }
                        });
                mBuyItemProcessing = false;
            }
        }, uid);
    }

    /**
     * Receives restore results and only shows dialogs. If the restore again reports pending data,
     * it offers another restore that uses this same listener. The user can keep retrying for as
     * long as the store reports unfinished data.
     */
    private BillingResultListener restoreListener = new BillingResultListener() {
        @Override
        public void onCompleted(BillingReceipt receipt) {
            InformationDialog.showMessageDialog("アイテムを購入が完了しました。");
        }

        @Override
        public void onFailed() {
            InformationDialog.showMessageDialog("アイテムを購入に失敗しました");
        }

        @Override
        public void onCanceled() {
            InformationDialog.showMessageDialog("アイテムの購入をキャンセルしました");
        }

        @Override
        public void onNeedRestore() {
            InformationDialog.showMessageDialog("アイテムの購入が未完了のデータがあります。",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BillingManager.get().requestRestoreTransaction(mShopItemPurchaseUrl, restoreListener);
                        }
                    });
        }
    };

    //Item画像のrectinfo
    Rectangle[] ItemTextureInfo = {
            new Rectangle(276, 666, 176, 30),    //buy button 0
            new Rectangle(1, 604, 386, 2),        //separate 1
            new Rectangle(1, 665, 272, 32),        //text base  2
            new Rectangle(369, 609, 40, 40),    //information  3
            new Rectangle(1, 1, 450, 600),        //shop_back    4
            new Rectangle(1, 699, 100, 100),    //coin      5
            new Rectangle(103, 699, 100, 100),    //coin2
            new Rectangle(205, 699, 100, 100),    //coin3
            new Rectangle(307, 699, 100, 100),    //coin4
            new Rectangle(1, 609, 366, 54),        //topic shop
    };

    // シングルトン
    ShopView() {
    }

    /**
     * ShopViewクラスのインスタンスを返す。
     * シングルトンなクラスのため、このクラスのインスタンスの参照を返す。
     * @return ShopViewのインスタンス
     */
    public static ShopView get() {
        // Always returns the single instance created when the class loads.
        return self;
    }

    /**
     * Must run before any other shop call. The window size is read only here, so layout uses the
     * view size at initialization time. reset is placed last so the fetch begins from getInit on
     * the next connect().
     */
    public void initialize( final Handler handler, int appid, String getURL, String purchaseURL ) {
        mHandler = handler;
        mBuyItemProcessing = false;
        mShopItemGetUrl = getURL;
        mShopItemPurchaseUrl = purchaseURL;
        mAppId = appid;

        mShowCompleteListener = null;
        mDismissCompleteListener = null;

        // Captured once; getDrawCenterX and getDrawCenterY derive every panel position from these
        // values.
        windowX = GameContext.get().viewWidth();
        windowY = GameContext.get().viewHeight();

        loadResource();

        //リソースの読み込み後に行う
        reset();
    }

    /**
     * First fetch step. It builds a JSON object with uid, app_id and carrier, URL-encodes it as
     * UTF-8 and sends it as the form field "json=...". It shows a progress dialog and hands off to
     * getConnect for polling. For example, {"app_id":3} is sent as json=%7B%22app_id%22%3A3%7D.
     * Any exception while building or sending moves the fetch to Error.
     */
    private void getConnectInit() {

        try {
            // requestするJSONObjectを作成
            JSONObject json = new JSONObject();
            json.put("uid", BsTableGamesAuth3.get().getUID());
            json.put("app_id", mAppId);
            json.put("carrier", BsTableGamesAuth3.get().getCarrierID());

            // jsonエンコード
            String dstData = URLEncoder.encode(json.toString(), "UTF-8");

            // "json="だけ頭につくので１カラム分。コネクトクラスで使う形式に整形
            dstData = "json=" + dstData;

            //通信中にプログレスをだす
            ItemManager.get().startProgressDialog();

            // Starts the request without waiting for a reply; the result is polled by later
            // connect() calls.
            BsHttp.get().connect(mShopItemGetUrl, dstData); //連絡
            BsLog.warning(TAG, "getConnect() dst = " + dstData);
            setState(State.getConnect);
        } catch (Exception e) {
            setState(State.Error);
        }
    }

    // ちょっとずつ進める
    private void getConnect() {
        // Polls BsHttp once per connect() call. State 1 is a reply, 2 and 4 are failure or timeout
        // as the log says. Any other value leaves mState at getConnect, so the next connect() call
        // polls again.
        switch (BsHttp.get().getState()) {
            case 1:
                //接続に成功
                BsLog.warning(TAG, "Connect OK");

                // The progress dialog is closed on both the success and failure branches, so it
                // never outlives the request.
                ItemManager.get().stopProgressDialog();

                // 接続を終了
                BsHttp.get().cancel();
                // 文字列を取得
                String retStr = BsHttp.get().getString();

                BsLog.warning(TAG, "retStr = " + retStr);
                JSONObject json;
                try {
                    // 結果を受け取りJsonObjectを準備
                    json = new JSONObject(retStr);
                    // The reply's keys are at the top level, so the prefix is empty.
                    applyGetShopResult(json, "");
                } catch (Exception e) {
                    BsLog.warning(TAG, "getConnect() receive JsonObject create error e=" + e);
                    setState(State.Error);
                }
                break;
            case 2:
            case 4:
                BsLog.warning(TAG, "taskConnect() BsHttp.NG || BsHttp.TIMEOUT");
                BsLog.warning(TAG, "ResponseCode=" + BsHttp.get().getResponseCode() + "::" + BsHttp.get().getError());

                //通信終了後にプログレスを消す
                ItemManager.get().stopProgressDialog();

                setState(State.Error);
                break;
            default:
                break;
        }
    }

    /**
     * shopリスト取得結果の処理
     * @param json 対象JSON
     * @param keyPrefix 取得キーの接頭辞
     */
    public void applyGetShopResult(JSONObject json, String keyPrefix) {
        // 重要なところは try catch で囲んでおく
        try {
            // 返答を取得し、処理を分岐します。
            int ret = json.getInt(keyPrefix + "ret");
            // Only ret == 1 counts as success; any other value is treated as a server-side error
            // carrying a title and message.
            if (ret == 1) {
                // 処理成功につき、Shopの商品を設定する。

                // 返値の中にshopsの構造体(JSONArray)があります。
                JSONArray items = json.getJSONArray(keyPrefix + "shops");
                // Cleared first, so a repeated fetch replaces the rows instead of appending
                // duplicates.
                shopItemList.clear();

                // 中身を順に処理します。
                for (int i = 0; i < items.length(); i++) {
                    //現状はコイン商品しか扱わないので、それ以外はセットせずスキップする
                    JSONObject itemInfos = items.getJSONObject(i);
                    // Entries whose item_id is not the COIN id are skipped, so they never become
                    // rows.
                    int itemId = itemInfos.getInt("item_id");
                    if (itemId == PurchaseItemType.COIN.getId()) {
                        String itemName = URLDecoder.decode(itemInfos.getString("name"), "UTF-8");
                        // Total coins is add_free plus add_paid. For example, 10 + 2 = 12 falls in
                        // the 11–20 tier, which picks the "お得" wording and mCoinImg2.
                        int coinNum = itemInfos.getInt("add_free") + itemInfos.getInt("add_paid");
                        String itemDes = getNewDescriptionText(coinNum);
                        // The decoded product code is what a row's buy button later passes to
                        // consumableStart.
                        String productCode = URLDecoder.decode(itemInfos.getString("product_code"), "UTF-8");
                        int billingType = itemInfos.getInt("billing_type");
                        int billingId = itemInfos.getInt("billing_id");
                        int sortId = itemInfos.getInt("sort_id");
                        int price = itemInfos.getInt("price");

                        Item item = new Item();
                        item.setInfo(PurchaseItemType.COIN, itemName, itemDes, productCode, billingType, billingId, price, sortId);
                        item.setCoinIcon(getCoinIconRectangle(coinNum));
                        // Rows keep the server's array order; sortId is stored on the Item but not
                        // used to reorder the list.
                        shopItemList.add(item);

                        BsLog.warning(TAG, "getConnect() set ShopItemInfo Succes ");
                    }
                }

                //全て成功
                setState(State.Finish);
            } else {
                // The state is set to Error before the title and message are decoded, so a decode
                // failure still leaves the fetch failed.
                setState(State.Error);
                String errorTitle = URLDecoder.decode(json.getString(keyPrefix + "title"), "UTF-8");
                String errorMessage = URLDecoder.decode(json.getString(keyPrefix + "message"), "UTF-8");

                BsLog.warning(TAG, "getConnect() set ShopItemInfo Faild! "
                        + errorTitle + " " + errorMessage);
            }

        } catch (Exception e) {
            // A missing key, a wrong type or a decode error anywhere in the reply ends in Error,
            // which disables the shop through connect().
            BsLog.error(TAG, "applyGetShopResult() receive JsonObject handle error e=" + e.getMessage());
            setState(State.Error);
        }
    }

    /**
     * Picks wording by coin count: up to 10, 11–20, 21–30, then above 30. For example, 25 coins
     * gives the "かなりお得" text. The thresholds match getCoinIconRectangle, so text and icon tiers
     * stay in step.
     */
    private String getNewDescriptionText(int coinNum) {
        String itemDes;
        if (coinNum <= 10) {
            itemDes = "コイン" + coinNum + "枚のお手軽商品です!";
        } else if (coinNum <= 20) {
            itemDes = "コイン" + coinNum + "枚のお得な商品です!";
        } else if (coinNum <= 30) {
            itemDes = "コイン" + coinNum + "枚のかなりお得な商品です!";
        } else {
            itemDes = "コイン" + coinNum + "枚の凄くお得な商品です!";
        }
        return itemDes;
    }

    /**
     * Chooses one of four coin icons using the same 10/20/30 thresholds as the description text;
     * counts of zero or below fall into the first tier.
     */
    private TextureRegion getCoinIconRectangle(int coinNum) {
        TextureRegion setTexture;
        if (coinNum <= 10) {
            setTexture = mCoinImg1;
        } else if (coinNum <= 20) {
            setTexture = mCoinImg2;
        } else if (coinNum <= 30) {
            setTexture = mCoinImg3;
        } else {
            setTexture = mCoinImg4;
        }
        return setTexture;
    }

    /**
     * Every fetch state change passes through here and is logged.
     */
    private void setState(State state) {
        mState = state;
        BsLog.warning(TAG, "setState state = " + mState.toString());
    }

    /**
     * Only rewinds the fetch to getInit. The row list and the isEnable flag are left as they are,
     * so after an Error the shop stays disabled.
     */
    public void reset() {
        mState = State.getInit;
    }

    /**
     * One shop row. setInfo fills in the product data and builds its two labels; createItemBox
     * fixes its base center and adds its buy button. draw places everything relative to that
     * center plus the shared scroll offset.
     */
    class Item {
        int id;
        String name;                // 商品名
        String productCode;                // 商品コード
        String descript;            // 説明文
        int itemId;                //アイテムタイプ
        int billingType;            //課金タイプ
        int billingId;            //課金ID
        int addFree;                //購入時に得られる無料時数
        int addPaid;                //購入時に得られる有料時数
        int sortId;                //sort 順
        int price;                //値段

        PurchaseItemType type;

        TextureRegion imgIcon = null;
        /**
         * Row part offsets, in pixels from the row's base center: the icon to the left, the
         * separator above, the buy button to the right and the text to the left.
         */
        final int IMG_ICON_X = -207;

        final int IMG_SEP_Y = -79;

        final int IMG_BUYBUTTON_X = 110;
        final int IMG_BUYBUTTON_Y = 30;

        final int IMG_ITEMDES_X = -100;
        final int IMG_ITEMDES_Y = -23;

        final int IMG_ITEMPRICE_X = -95;
        final int IMG_ITEMPRICE_Y = 30;

        private UITextLabel mDescriptionLabel;
        private UITextLabel mPriceLabel;
        private final int ITEM_DESCRIPTION_TEXT_SIZE = 17;
        private final int ITEM_PRICE_TEXT_SIZE = 16;

        /**
         * Set to true once setInfo has filled the row.
         */
        boolean isEnable = false;
        List<SimpleButton> itemButtonList = new ArrayList<SimpleButton>();
        int px = 0, py = 0;

        /**
         * Set from getCoinIconRectangle, so it follows the row's coin tier.
         */
        void setCoinIcon(TextureRegion coinIcon) {
            imgIcon = coinIcon;
        }

        /**
         * Records the row's unscrolled center and adds a buy button at a fixed offset from it.
         * Tapping the button starts a purchase of this row's product code through the singleton.
         */
        void createItemBox(int px, int py) {
            this.px = px;
            this.py = py;

            // アイテムの購入処理を行う
            SimpleButton buyButton = new SimpleButton(mItemBuyImg, new Runnable() {
                @Override
                public void run() {
                    get().consumableStart(productCode);
                }
            });
            buyButton.setPosition(IMG_BUYBUTTON_X, IMG_BUYBUTTON_Y);
            // The touch region is shifted up by a quarter of the button image height.
            buyButton.setTouchOffset(0, -mItemBuyImg.getRegionHeight() / 4);
            buyButton.addTouchSize(mShopBg.getRegionWidth(), ITEMBOX_OFFSET_Y);
            itemButtonList.add(buyButton);
        }

        /**
         * Passes the panel's clipping rectangle to every button of the row; drawShopDialog calls
         * this before drawing each frame.
         */
        void updateClippingArea(Rectangle clippingArea) {
            for (int i = 0, length = itemButtonList.size(); i < length; i++) {
                itemButtonList.get(i).updateClippingArea(clippingArea);
            }
        }

        /**
         * Draws the row at its base y plus the scroll offset. For example, py 500 with an offset
         * of -150 draws at 350. The icon and separator are cropped to mRectArea, which clips them
         * to the panel.
         */
        void draw(float alpha) {
            int drawY = py + mScrollOffsetY;
            SmartDrawer.cropDraw(imgIcon, ImageAnchor.CENTER, px + IMG_ICON_X, drawY, mRectArea, alpha);
            SmartDrawer.cropDraw(mItemSepImg, ImageAnchor.CENTER, px, drawY + IMG_SEP_Y, mRectArea, alpha);
            for (int i = 0, length = itemButtonList.size(); i < length; i++) {
                SimpleButton button = itemButtonList.get(i);
                // Buttons get the scrolled position before each draw, so their touch and draw
                // positions follow the scroll.
                button.updateParentPosition(px, drawY);
                button.draw(alpha);
            }
            mDescriptionLabel.setAlpha(alpha);
            mDescriptionLabel.setPosition(px + IMG_ITEMDES_X, drawY + IMG_ITEMDES_Y);
            mDescriptionLabel.draw();
            mPriceLabel.setAlpha(alpha);
            mPriceLabel.setPosition(px + IMG_ITEMPRICE_X, drawY + IMG_ITEMPRICE_Y);
            mPriceLabel.draw();
        }

        /**
         * shop情報をセット
         */
        void setInfo(PurchaseItemType type, String name, String descript, String productCode, int billingType, int billingId, int price, int sortId) {
            // Fills the row's product data and replaces its labels. The type, name and description
            // are kept as passed, and the price is shown in red with a yen sign.
            setType(type);
            this.name = name;
            this.productCode = productCode;
            this.descript = descript;
            this.billingType = billingType;
            this.billingId = billingId;
            this.sortId = sortId;
            this.price = price;

            isEnable = true;
            BsLog.warning(TAG, "init Iteminfo desc = " + this.descript);
            //背景幅の60%で折り返して文章のレイアウトを整える
            int wrapWidth = (int) (mShopBg.getRegionWidth() * 0.6f);
            // Old labels are disposed before new ones are created, since setInfo may run again
            // when the list is refetched.
            if (mDescriptionLabel != null) {
                mDescriptionLabel.dispose();
            }
            if (mPriceLabel != null) {
                mPriceLabel.dispose();
            }
            mDescriptionLabel = new UITextLabel(0, descript, ITEM_DESCRIPTION_TEXT_SIZE, Color.BLACK, 0, 0, ImageAnchor.LEFT, true, wrapWidth);
            mDescriptionLabel.setTextAlign(Align.left);
            String priceText = "￥" + price;
            mPriceLabel = new UITextLabel(0, priceText, ITEM_PRICE_TEXT_SIZE, Color.RED, 0, 0, ImageAnchor.LEFT, true, wrapWidth);
            mPriceLabel.setTextAlign(Align.left);
        }

        /**
         * Called on touch-down; marks any of the row's buttons under the touch point as selected.
         */
        void setButtonSelected(int x, int y) {
            if (itemButtonList != null) {
                for (SimpleButton button : itemButtonList) {
                    if (button != null && button.isContain(x, y)) {
                        BsLog.warning("ShopView", "setButtonSelected isContain true! itemId=" + itemId);
                        button.setSelected(true);
                    }
                }
            }
        }

        /**
         * Called on touch-up. A button fires only if it was selected on touch-down and the release
         * point is still inside it. This gives tap behavior: press and release on the button
         * without a drag that clears the selection.
         */
        void doButtonListener(int x, int y) {
            for (SimpleButton button : itemButtonList) {
                if (button.isSelected()) {
                    if (button.isContain(x, y)) {
                        button.doListener();
                    }
                }
            }
        }

        /**
         * Run after every touch-up and on drags past the 10-pixel threshold, so a selection never
         * lasts beyond one gesture.
         */
        void clearButtonSelected() {
            if (itemButtonList != null) {
                for (SimpleButton button : itemButtonList) {
                    button.setSelected(false);
                }
            }
        }

        public void setType(PurchaseItemType type) {
            this.type = type;
        }
    }

    /**
     * Adds the coin-use button to the stage only when it is hidden, so repeated calls do not add
     * it twice. It is placed at the top, 100 pixels in from the right edge of the view.
     */
    public void showCoinUseButton() {
        if (mUseCoinButton != null) {
            if (!mUseCoinButton.isVisible()) {
                mUseCoinButton.setVisible(true);
                GameContext context = GameContext.get();
                mUseCoinButton.setPosition(context.viewWidth() - mUseCoinButton.getPrefWidth() - 100, 0);
                BsTouch.get().addActor(mUseCoinButton);
            }
        }
    }

    /**
     * Hides the coin-use button and removes it from its stage; calling it while already hidden
     * does nothing.
     */
    public void hideCoinUseButton() {
        if (mUseCoinButton != null) {
            if (mUseCoinButton.isVisible()) {
                mUseCoinButton.setVisible(false);
                mUseCoinButton.remove();
            }
        }
    }

    /**
     * Shows the owned-coin panel once, while hidden. It rebuilds the count label each time from
     * ItemManager's current coin count. To show a new count, hide and show the view again.
     */
    public void showOwnedCoinView() {
        if (mShowCoinView != null) {
            if (!mShowCoinView.isVisible()) {
                GameContext context = GameContext.get();
                final Integer coinNum = ItemManager.get().getCoinNum();
                GameDefine.log(TAG, "showOwnedCoinView coinNum=" + coinNum);
                String coinNumText = coinNum.toString();

                mShowCoinView.clearChildren();
                mShowCoinView.setPosition(context.viewCenterX() + 300, context.viewCenterY() - 420, Align.topRight);

                // The previous font is disposed before a new one is generated for the current
                // digits.
                if (mCoinOwnedNum != null) {
                    mCoinOwnedNum.dispose();
                    mCoinOwnedNum = null;
                }
                mCoinOwnedNum = FontUtil.generateBitmapFont(16, coinNumText);
                Label.LabelStyle coinNumLabelStyle = new Label.LabelStyle(mCoinOwnedNum, Color.BLACK);
                Label coinNumLabel = new Label(coinNumText, coinNumLabelStyle);
                // The label's left edge is placed at the view's center point.
                coinNumLabel.setPosition(mShowCoinView.getWidth() / 2, mShowCoinView.getHeight() / 2, Align.left);
                mShowCoinView.addChildren(coinNumLabel);

                mShowCoinView.setVisible(true);
                BsTouch.get().addActor(mShowCoinView);
            }
        }
    }

    public void hideOwnedCoinView() {
        if (mShowCoinView != null) {
            if (mShowCoinView.isVisible()) {
                mShowCoinView.setVisible(false);
                mShowCoinView.remove();
            }
        }
    }

    /**
     * Prepares the dialog for display and starts the fade-in. It returns false without changes
     * when a failed fetch has disabled the shop. It rebuilds the two shop-wide labels and places
     * each row 150 pixels below the previous one. It then computes the scroll limit: with 4 rows
     * and a 600-pixel background, 4*150 - (600 - 20 - 185) = 205.
     */
    public boolean taskShopInit(CommonListener onShowCompleteListener) {
        if (!isEnable) {
            return false;
        }

        mShowCompleteListener = onShowCompleteListener;
        setTaskState(TaskState.FADEIN);
        mFadeRectAlpha = 0.0f;
        isActive = true;
        if (mShopDescriptionLabel != null) {
            mShopDescriptionLabel.dispose();
        }
        if (mShopDescriptionApplicationLabel != null) {
            mShopDescriptionApplicationLabel.dispose();
        }
        // Description text wraps 50 pixels narrower than the background.
        int wrapWidth = mShopBg.getRegionWidth() - 50;
        int shopDescriptionTextX = getDrawCenterX(-mShopBg.getRegionWidth() / 2) + 30;
        // The description starts 30 pixels in from the panel's left edge and 30 pixels below its
        // top edge.
        int shopDescriptionTextY = getDrawCenterY(-mShopBg.getRegionHeight() / 2) + 30;
        mShopDescriptionLabel = new UITextLabel(0, SHOP_DESCRIPTION, SHOP_DESCRIPTION_TEXT_SIZE, Color.BLACK, shopDescriptionTextX, shopDescriptionTextY,
                ImageAnchor.UPPERLEFT, true, wrapWidth);
        mShopDescriptionLabel.setTextAlign(Align.left);
        // The note is right-anchored 30 pixels inside the panel's right edge, 10 pixels below the
        // description's drawn height.
        int shopDescriptionApplicationLabelTextX = getDrawCenterX(mShopBg.getRegionWidth() / 2) - 30;
        int shopDescriptionApplicationLabelTextY = mShopDescriptionLabel.getDrawHeight() + shopDescriptionTextY + 10;
        mShopDescriptionApplicationLabel = new UITextLabel(0, SHOP_APPLICATION_TEXT, SHOP_DESCRIPTION_TEXT_SIZE, Color.BLACK,
                shopDescriptionApplicationLabelTextX, shopDescriptionApplicationLabelTextY, ImageAnchor.UPPERRIGHT, true, wrapWidth);
        mShopDescriptionApplicationLabel.setTextAlign(Align.left);
        int x = getDrawCenterX(ITEMBOX_ORIGIN_OFFSET_X);
        int y = getDrawCenterY(-mShopBg.getRegionHeight() / 2 + ITEMBOX_ORIGIN_OFFSET_Y);

        for (Item item : shopItemList) {
            item.createItemBox(x, y);
            y += ITEMBOX_OFFSET_Y;
        }
        // Each opening starts scrolled to the top; the limit is never negative, so short lists
        // cannot scroll.
        mScrollOffsetY = 0;
        mScrollLimitY = Math.max(0, (shopItemList.size() * ITEMBOX_OFFSET_Y) - (mShopBg.getRegionHeight() - 20 - SHOP_DESCRIPTION_HEIGHT));
        BsLog.warning(TAG, "TaskShopInit success  go to FADE state");
        return true;
    }

    /**
     * Per-frame driver; returns whether the dialog is still active. Fade-in adds 0.05 per call and
     * clamps at 1 after about twenty calls, then switches to WAIT and runs the show listener once.
     * Fade-out mirrors this, runs the dismiss listener, then moves to FINISH. The following call
     * in FINISH returns false. States not listed in the switch leave isActive unchanged.
     */
    public boolean taskShop(TouchEvent touchEvent) {
        switch (mTaskState) {
            case UNKNOWN:
                isActive = false;
                break;
            case FADEIN:
                if (mFadeRectAlpha < 1.0f) {
                    mFadeRectAlpha += 0.05;
                } else {
                    mFadeRectAlpha = 1.0f;
                    setTaskState(TaskState.WAIT);
                    if (mShowCompleteListener != null) {
                        mShowCompleteListener.execute();
                    }
                }
                break;
            case WAIT:
                // Touches are handled only in WAIT, so input during the fades is ignored.
                update(touchEvent);
                break;
            case EXITFADEOUT:
                if (mFadeRectAlpha > 0.0f) {
                    mFadeRectAlpha -= 0.05;
                } else {
                    mFadeRectAlpha = 0.0f;
                    if (mDismissCompleteListener != null) {
                        mDismissCompleteListener.execute();
                    }
                    setTaskState(TaskState.FINISH);
                }
                break;
            case FINISH:
                isActive = false;

                break;
        }

        return isActive;
    }

    /**
     * Handles one touch event. State 0 is treated as touch-down, 1 as move and 2 as touch-up,
     * matching the log labels. The return value is always -1.
     */
    private int update(TouchEvent touchEvent) {
        int rc = -1;

        int x, y;

        if (shopItemList != null) {
            x = touchEvent.getTouchX();
            y = touchEvent.getTouchY();

            //スクロール上部範囲Y座標
            int scrollUpperLimitY = getDrawCenterY(-mShopBg.getRegionHeight() / 2 + ITEMBOX_ORIGIN_OFFSET_Y);

            //アクションが発生したX,Y座標の格納
            if (touchEvent.getTouchState() == 0) {
                mTouchDownPosX = touchEvent.getTouchX();
                mTouchDownPosY = touchEvent.getTouchY();
                for (Item item : shopItemList) {
                    item.setButtonSelected(x, y);
                }
                int baseImageHeight = mShopBg.getRegionHeight();
                BsLog.info(TAG, "touchDownEvent:ScrollStart x:" + x + ", y:" + y + ", upperLimitY:" + (getDrawCenterY(0) - (baseImageHeight / 2)) + ", downerLimitY:" + (getDrawCenterY(0) + (baseImageHeight / 2))
                    + ", scrollUpperLimitY:" + scrollUpperLimitY);

                //枠の外ではスクロールしない
                if ((getDrawCenterY(0) - (baseImageHeight / 2)) < y //枠の上端
                    && y < (getDrawCenterY(0) + (baseImageHeight / 2))) { //枠の下端
                    // TouchDownのYoffsetをリセット
                    mScrollTouchY = y;
                } else {
                    //スクロールオフセットをリセット
                    mScrollTouchY = -1;
                    //領域外にTouchDownが発生したら画面を閉じる
                    setTaskState(TaskState.EXITFADEOUT);
                }
            } else if (touchEvent.getTouchState() == 2) {
                BsLog.info(TAG, "touchUpEvent:" + touchEvent.getTouchState() + ":" + x + ":" + y);
                //対応するボタンを押下したときの処理
                for (Item item : shopItemList) {
                    // Each row fires its selected buttons if the release is still inside them,
                    // then drops its selection.
                    item.doButtonListener(x, y);
                    item.clearButtonSelected();
                }
                // -1 marks that no scroll drag is in progress, so later moves are ignored until
                // the next touch-down inside the panel.
                mScrollTouchY = -1;
            } else if (touchEvent.getTouchState() == 1) {
                BsLog.info(TAG, "touchMoveEvent: x:" + x + ", y:" + y + ", mTouchDownPosX:" + mTouchDownPosX + ", mTouchDownPosY:" + mTouchDownPosY);
                //TouchDownからの移動力が規定値より大きいものをスクロールするとみなす
                if (Math.abs(y - mTouchDownPosY) > 10 || Math.abs(x - mTouchDownPosX) > 10) {
                    //タッチしたボタンの選択を解除する
                    for (Item item : shopItemList) {
                        item.clearButtonSelected();
                    }
                }
                if (mScrollTouchY >= 0) {
                    int add = y - mScrollTouchY;
                    // スクロールオフセットの反映
                    BsLog.info(TAG, "touchScroll:touchY=" + mScrollTouchY + ": add=" + add + ": scrollY=" + mScrollOffsetY);
                    // Moves of 2 pixels or less are ignored, and the reference y is kept, so small
                    // moves add up until they pass the threshold. For example, with the offset at
                    // 0 and a limit of 205, a 30-pixel upward move gives -30. A long drag stops at
                    // -205.
                    if (Math.abs(add) > 2) {
                        mScrollOffsetY += add;
                        // Clamp: the offset cannot go above 0 (first row at its home position) or
                        // below -mScrollLimitY.
                        if (mScrollOffsetY > 0) {
                            mScrollOffsetY = 0;
                        } else {
                            if (mScrollOffsetY < -mScrollLimitY) {
                                mScrollOffsetY = -mScrollLimitY;
                            }
                        }
                        mScrollTouchY = y;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Draws the dialog only while it is fading in, waiting or fading out; in all other states
     * nothing is drawn.
     */
    public void draw() {
        switch (mTaskState) {
            case FADEIN:
            case WAIT:
            case EXITFADEOUT:
                drawShopDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame of the dialog: a black backdrop at half the fade alpha, the background
     * centered in the window, and the title 60 pixels above the background's top edge. Then come
     * the two labels and the rows. The clipping area is refreshed before the rows draw.
     */
    private void drawShopDialog() {
        SmartDrawer.drawFillScreen(0, 0, 0, (mFadeRectAlpha / 2));

        int cx = getDrawCenterX(0);
        int cy = getDrawCenterY(0);
        updateClippingArea(cx, cy);

        SmartDrawer.draw(mShopBg, ImageAnchor.CENTER, cx, cy, mFadeRectAlpha);

        SmartDrawer.draw(mShopTitleImg, ImageAnchor.CENTER, cx, cy - (mShopBg.getRegionHeight() / 2) - 60, mFadeRectAlpha);

        mShopDescriptionLabel.setAlpha(mFadeRectAlpha);
        mShopDescriptionLabel.draw();
        mShopDescriptionApplicationLabel.setAlpha(mFadeRectAlpha);
        mShopDescriptionApplicationLabel.draw();
        for (Item item : shopItemList) {
            item.draw(mFadeRectAlpha);
        }
    }

    /**
     * Builds the clip rectangle from the panel's center x, its top edge y and the background size,
     * then gives it to every row's buttons.
     */
    private void updateClippingArea(int cx, int cy) {
        mRectArea.set(cx, cy - (mShopBg.getRegionHeight() / 2), mShopBg.getRegionWidth(), mShopBg.getRegionHeight());
        for (Item item : shopItemList) {
            item.updateClippingArea(mRectArea);
        }
    }

    /**
     * Window size stored by initialize; the center helpers below add an offset to half of these
     * values.
     */
    private int windowX;
    private int windowY;

    /**
     * Returns the window's center x plus the offset; for example, windowX 720 and x -225 gives
     * 135.
     */
    private int getDrawCenterX(int x) {
        return (windowX / 2) + x;
    }

    /**
     * Same as getDrawCenterX for the vertical axis.
     */
    private int getDrawCenterY(int y) {
        return (windowY / 2) + y;
    }

    /**
     * Starts the exit fade from the current alpha. The dismiss listener is stored before the next
     * taskShop call, so it fires when the fade reaches zero.
     */
    public void hide(CommonListener onDismissCompleteListener) {
        setTaskState(TaskState.EXITFADEOUT);
        mDismissCompleteListener = onDismissCompleteListener;
    }

    /**
     * Every dialog state change passes through here and is logged.
     */
    public void setTaskState(TaskState state) {
        mTaskState = state;
        BsLog.warning(TAG, "setState state = " + mTaskState.toString());
    }


    /**
     * Polled until it returns true. getInit sends the request and getConnect checks for a reply.
     * Finish returns true. Error also returns true but turns the shop off, so taskShopInit will
     * refuse to open. In UNKNOWN nothing happens and false is returned each time.
     */
    public boolean connect() {
        boolean cResult = false;
        switch (mState) {
            case UNKNOWN:
                break;
            case getInit:
                getConnectInit();
                break;
            case getConnect:
                getConnect();
                break;
            case Finish:
                // 正常処理必須
                cResult = true;
                break;
            case Error:
                isEnable = false;
                cResult = true;
                break;
            default:
                break;
        }
        return cResult;
    }

    /**
     * Dialog lifecycle states; the ids are only read through getId.
     */
    public enum TaskState {
        UNKNOWN(0),        //未確定
        INIT(1),        //初期化
        FADEIN(3),        //トランジションイン
        WAIT(4),
        PROC(5),
        EXITFADEOUT(6),    //トランジションオフ
        Error(99),        // エラー処理
        FINISH(999);    // 終了

        final int id;

        TaskState(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }

    /**
     * Fetch states stepped through by connect(); the ids are only read through getId.
     */
    enum State {
        UNKNOWN(0),
        getInit(1),
        getConnect(2),
        Error(99),
        Finish(999);

        final int id;

        State(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }
}
