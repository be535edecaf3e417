/*
 * Singleton that loads the player's items from a server, shows item info and item-use dialogs, and
 * sends item-use requests, tracking progress in a State field that the game polls. Loading runs
 * initialize, then initItemConnect to read the user id and carrier, then sendItemGetConnection;
 * applyResultData parses the reply into mItemInfos and moves the state to Finish or Error. Using
 * an item starts from the yes button of showItemUseDialog, which sends the request and sets
 * USECONNECT. Each connectWithGameProc call then advances that request and returns an
 * ITEM_CONNECT_* code. Most dialog work is posted to the activity's handler.
 */
package com.veldevo.hanafudaol.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.googleplay.billing.helper.Base64;
import com.veldevo.googleplay.util.Logger;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.scene.GameScene;
import com.veldevo.hanafudaol.ui.UIManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ItemManager {

	public static final String TAG					= "ItemManager";

	/**
	 * Return codes of connectWithGameProc. 0 (ITEM_CONNECT_NONE) is also what it returns for the
	 * states it does not handle.
	 */
	public static final	int ITEM_CONNECT_NONE		= 0;
	public static final	int ITEM_CONNECT_START		= 1;
	public static final	int ITEM_CONNECT_CONNECT	= 2;
	public static final	int ITEM_CONNECT_FINISH		= 10;
	public static final	int ITEM_CONNECT_ERROR		= 99;

	/**
	 * Per-item record filled from the server's items list. num is the owned count, set later from
	 * user_item, and contentId is sent back when the item is used.
	 */
	class ItemInfo {
		PurchaseItemType type;
		boolean isSelected;
		String name;
		String effect;
		String use;
		int num;
		String tranId = "";
		int contentId;

		public void ItemInfo() {
			type 			= PurchaseItemType.UNKNOWN;
			isSelected		= false;
		}

		public void setInfo(PurchaseItemType type, String name, String effect, String use, int contentId) {
			this.type  = type;
			this.name  = name;
			this.effect = effect;
			this.use  = use;
			this.contentId  = contentId;
		}

		public void setNum(int n) {
			num = n;
		}

		/**
		 * Fills tranId with the 32-character hex MD5 of the current time in milliseconds, but only
		 * when no id is set yet. resetTranId empties it, so the next call makes a fresh one.
		 */
		public void setTranId() {
			if(tranId == "") {
				System.currentTimeMillis();
				tranId = convertToMD5(String.valueOf(System.currentTimeMillis()));
			}
		}

		public void resetTranId() {
			tranId = "";
		}
	}

	/** ItemManagerオブジェクト */
	private static final ItemManager self = new ItemManager();

	/** ActivityのMainActivityオブジェクト */
	private Activity 	mActivity	 = null;

	/** ActivityのMainActivityのHandlerオブジェクト */
	private Handler		mHandler	 = null;

	/** 通信中に表示するプログレスダイアログ */
	private ProgressDialog mProgDialog = null;

	/** アイテム使用確認ダイアログ */
	private AlertDialog mItemUseDialog     = null;

	/**
	 * mUid and mCarrier come from initItemConnect and mAppId from initialize; all three go into
	 * every request body.
	 */
	private String		mUid;
	private int			mCarrier;
	private int			mAppId;
	private String		mItemGetUrl	 = null;
	private String		mItemUseUrl	 = null;
	/**
	 * Transaction code for an item-use request and the content id it was made for. It is kept
	 * across failed attempts and cleared only by clearTransCode.
	 */
	private String		mTransCode = "";
	private int			mTransContent = 0;
	private String		mErrorTitle = "";
	private String		mErrorMessage = "";
	/**
	 * Item records keyed by the server's item_id. initialize creates the table and applyResultData
	 * fills it.
	 */
	private SparseArray<ItemInfo> mItemInfos = null;

	/**
	 * setState makes the transitions, except for reset and the ErrorInit-to-Error step in
	 * connectWithGameProc.
	 */
	enum State {
		UNKNOWN(0),       // 状態不明
		getInit(1),       // アイテム情報取得前
		getConnect(2),    // アイテム情報取得
		GAMEPLAY(10),     // ゲーム中
		USECONNECTINIT(11),  // アイテム使用前
		USECONNECT(12),   // アイテム使用中
		ErrorInit(98),    // エラーメッセージ表示前
		Error(99),        // エラー発生
		Finish(999);      // 完了

		final int id;

		State(int id) {
			this.id = id;
		}

		int getId() {
			return id;
		}
	}
	/**
	 * mState drives connectWithGameProc and connect. mOldState keeps the value mState had before
	 * the last setState.
	 */
	State mState;	//! 状態
	State mOldState;	//! 前回の状態

	/**
	 * ItemManagerオブジェクトを取得するメソッド
	 * 
	 * @return	ItemManagerオブジェクト
	 */
	public static ItemManager get() {
		return self;
	}

	/**
	 * Must run before any other call. It stores the activity, handler and both URLs, initializes
	 * InformationDialog with the same activity and handler, creates an empty item table and puts
	 * the state back to getInit.
	 */
	public void initialize(Activity act, Handler h, int appid, String getURL, String useURL) {
		mActivity	= act;
		mHandler 	= h;
		mItemGetUrl  = getURL;
		mItemUseUrl  = useURL;
		mAppId		= appid;
		InformationDialog.initialize(act, h);
		// This is only the initial capacity; MAX has id 3.
		mItemInfos = new SparseArray<ItemInfo>(PurchaseItemType.MAX.getId());
		reset();
	}

	public void setTransCode(String trans) {
		mTransCode  = trans;
	}

	public String getTransCode() {
		return mTransCode;
	}

	public void setTransContent(int content_id) {
		mTransContent  = content_id;
	}

	public int getTransContent() {
		return mTransContent;
	}

	/**
	 * Builds a new code only when none is held or the content id differs. For example, uid u1, app
	 * 5 and content 7 at time T give the Base64 of "u1_5_7_T". A retry for the same content after
	 * a failed use sends the same code, since only a successful use clears it.
	 */
	public void createTransCode(int content_id) {
		if(mTransCode == "" || mTransContent != content_id) {
			String trans = mUid + "_" + mAppId + "_" + content_id + "_" + System.currentTimeMillis();
			mTransCode = Base64.encode(trans.getBytes());
			mTransContent  = content_id;
		}
	}

	public void clearTransCode() {
		mTransCode = "";
		mTransContent = 0;
	}

	public String getErrorTitle() {
		return mErrorTitle;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * アイテム情報取得パラメータ設定メソッド
	 */
	public void	initItemConnect() {
		// Resets the state to getInit, then reads the user id and carrier. getConnectInit and
		// useConnectInit need mUid set here; when it is null they go to an error state.
		reset();
		mUid	  = BsTableGamesAuth3.get().getUID();
		mCarrier = BsTableGamesAuth3.get().getCarrierID();
		GameDefine.log("info", "setUserParam success mCarrier = " + mCarrier + " mUid = " + mUid);
	}

	/**
	 * トランザクションIDをリセットします
	 * @param type リセットするアイテムの種類
	 */
	public void resetTranId(PurchaseItemType type) {
		// The lookup uses the enum id as the key, while items are stored under the server's
		// item_id. It therefore finds only an item whose item_id equals this id.
		int id = type.getId();
		ItemInfo itemInfo = mItemInfos.get(id);
		if(itemInfo != null) {
			itemInfo.resetTranId();
		}
	}

	/**
	 * プログレスダイアログを表示します
	 */
	public void startProgressDialog() {
		BsLog.error("ItemManager", "startProgressDialog: " + mProgDialog);
		// A dialog is created only when none is held at call time. The field itself is assigned
		// later, on the handler's thread.
		if(mHandler == null) {
			BsLog.error("ItemManager", "mHandler is null");
		} else if(mProgDialog == null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Back cancels the running BsHttp request and hides the dialog. onKeyDown
					// returns true for every key, so no key event reaches the default dialog
					// handling.
					mProgDialog = new ProgressDialog(mActivity) {
						@Override
						public boolean onKeyDown(int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK) {
								BsHttp.get().cancel();
								stopProgressDialog();
							}
							return true;
						}
					};
					mProgDialog.setIndeterminate(false);
					mProgDialog.setCancelable(false);
					mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgDialog.setMessage("通信中・・・");
					mProgDialog.show();
				}
			});
		}
	}

	/**
	 * プログレスダイアログを非表示にします
	 */
	public void stopProgressDialog() {
		// Dismisses on the UI thread after any pending creation task; calling it twice is harmless
		// because the field is cleared.
		BsLog.error("ItemManager", "stopProgressDialog: " + mProgDialog);
		if(mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mProgDialog != null) {
						mProgDialog.dismiss();
						mProgDialog = null;
					}
				}
			});
		}
	}

	/**
	 * メッセージダイアログを表示します(メッセージのみ)
	 * 
	 * @param message ダイアログのメッセージ
	 */
	public void showMessageDialog(String message) {
		showMessageDialog("", message, null);
	}

	/**
	 * メッセージダイアログを表示します(メッセージのみ)
	 * 
	 * @param message ダイアログのメッセージ
	 * @param listener ボタン操作時のコールバック
	 */
	public void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
		showMessageDialog("", message, listener);
	}

	/**
	 * メッセージダイアログを表示します(タイトル・メッセージ)
	 * 
	 * @param title ダイアログのタイトル
	 * @param message ダイアログのメッセージ
	 */
	public void showMessageDialog(String title, String message) {
		showMessageDialog(title, message, null);
	}

	/**
	 * メッセージダイアログを表示します(タイトル・メッセージ)
	 * 
	 * @param title ダイアログのタイトル
	 * @param message ダイアログのメッセージ
	 * @param listener ボタン操作時のコールバック
	 */
	public void showMessageDialog(final String title, final String message, final DialogInterface.OnClickListener listener) {
		if(mHandler == null) {
			BsLog.error("ItemManager", "mHandler is null");
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					// Unlike isEmpty, "".equals also accepts a null title, which is then passed to
					// setTitle as is.
					if("".equals(title)) {
				        builder.setTitle(mActivity.getString(R.string.dialog_title));
					} else {
				        builder.setTitle(title);
					}
			        builder.setMessage(message);
			        builder.setCancelable(true);
			        builder.setPositiveButton("OK", listener);
			        builder.show();
				}
			});
		}
	}

	/**
	 * アイテム情報モーダルダイアログを表示します
	 * 
	 * @param type アイテムタイプ
	 */
	public void showItemInfo(PurchaseItemType type) {
		int id = type.getId();
 		ItemInfo itemInfo = mItemInfos.get(id);
 		if(itemInfo == null) {
			BsLog.warning("ItemManager", "iteminfo none for type=" + type);
		} else {
			// Values are captured here, so the posted task shows the name, texts and count as they
			// were when the call was made.
			final String name = itemInfo.name;
			final String effect = itemInfo.effect;
			final String use   = itemInfo.use;
			final String num  = String.valueOf(itemInfo.num);

			mHandler.post(new Runnable() {
				public synchronized void run() {
					LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FrameLayout view = (FrameLayout) inflater.inflate(R.layout.iteminfo_dialog, null, false);

					TextView infoText = (TextView)view.findViewById(R.id.text_itemname);
					infoText.setText(name);
					TextView infoNum = (TextView)view.findViewById(R.id.text_itemnum);
					infoNum.setText("所持数:   ×" + num);
					TextView effectText = (TextView)view.findViewById(R.id.text_iteminfo);
					effectText.setText(effect);
					TextView useText = (TextView)view.findViewById(R.id.text_itemuseinfo);
					useText.setText(use);

					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					final AlertDialog dialog = builder.setView(view).create();
					// Cancelling just dismisses the dialog. The dialog is kept only in this local
					// variable, not in a field.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(final DialogInterface dlg) {
							dialog.dismiss();
						}
						});
					dialog.show();
				}
			});
		}
	}

	/**
	 * アイテム使用確認ダイアログを表示します
	 * 
	 * @param type アイテムタイプ
	 */
	public void showItemUseDialog(final PurchaseItemType type) {
		int id = type.getId();
 		ItemInfo itemInfo = mItemInfos.get(id);
 		// With no record, the error text is set and the state goes to ErrorInit. The next
 		// connectWithGameProc call then shows it in a dialog and returns ITEM_CONNECT_ERROR.
 		if(itemInfo == null) {
			BsLog.warning("ItemManager", "item info none for type=" + type);
			mErrorMessage = "アイテムを所持していません";
			setState(State.ErrorInit);
		} else {
			final String name = itemInfo.name;
			final String effect = itemInfo.effect;
			final String num  = String.valueOf(itemInfo.num);

			// Skips when a use dialog is already held. mItemUseDialog is assigned inside the
			// posted task and cleared by closeItemUseDialog.
			if(mItemUseDialog == null) {
				mHandler.post(new Runnable() {
					public synchronized void run() {
						LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						FrameLayout view = (FrameLayout) inflater.inflate(R.layout.itemuse_dialog, null, false);

						TextView infoText = (TextView)view.findViewById(R.id.text_itemname);
						infoText.setText(name);
						TextView infoNum = (TextView)view.findViewById(R.id.text_itemnum);
						infoNum.setText("所持数: " + num + "枚");
						TextView effectText = (TextView)view.findViewById(R.id.text_iteminfo);
						effectText.setText(effect);

						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						mItemUseDialog = builder.setView(view).create();

						ImageButton yesButton = (ImageButton) view.findViewById(R.id.item_yesButton);
						yesButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								if ( Logger.isEnable() ) {
									Logger.info(ItemManager.TAG, "call ItemUse");
								}
								// The dialog closes before the request starts. useConnectInit then
								// sets USECONNECT or ErrorInit, and GameScene.useItemInit runs
								// after it.
								closeItemUseDialog();

								useConnectInit(type);
								GameScene.useItemInit();
							}
						});
						ImageButton noButton= (ImageButton) view.findViewById(R.id.item_noButton);
						noButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								closeItemUseDialog();
							}
						});

						mItemUseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(final DialogInterface dlg) {
								closeItemUseDialog();
							}
						});

						mItemUseDialog.show();
					}
				});
			}
		}
	}

	/**
	 * アイテム使用確認ダイアログを閉じます
	 */
	public void closeItemUseDialog() {
		if(mItemUseDialog != null) {
			mItemUseDialog.dismiss();
			mItemUseDialog = null;
		}
	}

	/**
	 * コインの所持数を取得します
	 * @return コインの所持数
	 */
	public int getCoinNum() {
		// Returns 0 when no record is stored under COIN's id (1).
		int id = PurchaseItemType.COIN.getId();
		ItemInfo itemInfo = mItemInfos.get(id);
		return (itemInfo == null) ? 0 : itemInfo.num;
	}

	/**
	 * 完了・エラー状態をリセットします(通信なし)
	 * 
	 * @return true リセットした、false それ以外の状態
	 */
	public boolean connect() {
		// Only Finish and Error are turned back to UNKNOWN and return true. Any other state,
		// including ErrorInit, is left as is and returns false.
		boolean ret = true;
		switch(mState) {
		case Finish:
			setState(State.UNKNOWN);
			break;
		case Error:
			setState(State.UNKNOWN);
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * アイテム情報取得状態を確認して次のゲームの状態を決めます
	 * 
	 * @return 次のゲーム状態を定義しているステータス
	 */
	public int connectWithGameProc() {
		int ret = 0;
		// Each call handles one step. Finish and ErrorInit also hide the progress dialog, and
		// USECONNECT polls the HTTP request once. getInit, getConnect, GAMEPLAY and UNKNOWN return
		// 0.
		switch(mState) {
		case Finish:
			stopProgressDialog();
			ret = ITEM_CONNECT_FINISH;
			break;
		// ErrorInit shows the stored error once and switches to Error without going through
		// setState, so mOldState is not updated. It then falls through to return
		// ITEM_CONNECT_ERROR.
		case ErrorInit:
			stopProgressDialog();
			showMessageDialog(mErrorTitle, mErrorMessage);
			mState = State.Error;
		case Error:
			ret = ITEM_CONNECT_ERROR;
			break;
		case USECONNECTINIT:
			ret = ITEM_CONNECT_START;
			break;
		case USECONNECT:
			useConnect();
			ret = ITEM_CONNECT_CONNECT;
			break;
		}
		return ret;
	}

	/**
	 * アイテム情報取得処理を開始します(通信開始)
	 * <br>通信は非同期で行う
	 */
	public void	sendItemGetConnection() {
		getConnectInit();
	}

	private void getConnectInit() {
		// The request data is "json=" followed by the URL-encoded UTF-8 JSON of uid, app_id and
		// carrier.
		if(mUid != null) {
			JSONObject json   = new JSONObject();
			try {
				json.put("uid", mUid);
				json.put("app_id", mAppId);
				json.put("carrier", mCarrier);
				String dstData = URLEncoder.encode(json.toString(),"UTF-8");
				dstData = "json="+dstData;

				// The reply arrives through the listener. onComplete parses it with
				// checkResultData; onFailed shows the connection error UI and sets Error.
				PlatformFactory.get().sendConnection(mItemGetUrl, dstData, new ConnectionResponseListener() {
					@Override
					public void onComplete(final byte[] data) {
						checkResultData(new String(data));
					}
					@Override
					public void onFailed(final int responseCode, final String message) {
						UIManager.get().showConnectionError();
						setState(State.Error);
					}
				});
				// This is set after the request is handed off. Any exception while building the
				// data sets Error instead.
				setState(State.getConnect);
			} catch (Exception e) {
				setState(State.Error);
			}
		} else {
			setState(State.Error);
		}
	}

	private void getConnect() {
		switch (BsHttp.get().getState()) {
		case	1:
			// 通信正常終了時処理
			BsLog.warning("ItemManager", "Connect OK");
			BsHttp.get().cancel();

			String retStr = BsHttp.get().getString();
			checkResultData(retStr);
			break;
		case	2:
		case	4:
			BsLog.warning("ItemManager", "taskConnect() BsHttp.NG || BsHttp.TIMEOUT");
			BsLog.warning("ItemManager", "ResponseCode=" + BsHttp.get().getResponseCode() + "::" + BsHttp.get().getError());
			setState(State.Error);
			break;
		}
	}

	/**
	 * アイテム取得の結果を取り出す
	 */
	public boolean applyResultData(JsonValue result, String prefix) {
		// prefix goes in front of every top-level key. With an empty prefix the method reads "ret"
		// and "items"; with prefix "p_" it reads "p_ret" and "p_items".
		boolean isOK = false;

		try {
			// jsonデータを取得
			if(result.getInt(prefix+"ret") == 1) {
				JsonValue array = result.get(prefix+"items");
				// 受け取ったデータを元に所持アイテムを更新する
				for(int i=0; i < array.size; i++) {
					JsonValue obj = array.get(i);
					int itemId		= obj.getInt("item_id");
					// Text fields arrive URL-encoded and are decoded as UTF-8.
					String name	= URLDecoder.decode(obj.getString("name"),"UTF-8");
					String effect	= URLDecoder.decode(obj.getString("descript"),"UTF-8");
					String use		= URLDecoder.decode(obj.getString("how_to") ,"UTF-8");
					int contentId	= obj.getInt("content_id");
					ItemInfo itemInfo = new ItemInfo();
					itemInfo.setInfo(PurchaseItemType.COIN, name, effect, use, contentId);
					// append keys the record by item_id, and a record for an item_id already
					// present is replaced.
					mItemInfos.append(itemId, itemInfo);
					BsLog.warning("ItemManager", "getConnect() set item info for itemId=" + itemId + " success.");
				}

				String key = prefix + "user_item";
				// user_item is optional. When present, it sets the owned counts of the records
				// just stored.
				if(result.has(key)) {
					JsonValue userItems = result.get(key);
					setUserItemNum(userItems);
				}

				setState(State.Finish);
				isOK = true;
			} else {
				mErrorTitle		= URLDecoder.decode(result.getString(prefix+"title"),"UTF-8");
				mErrorMessage	= URLDecoder.decode(result.getString(prefix+"message"),"UTF-8");
				BsLog.warning("ItemManager", "getConnect() set ItemInfo Faild! " + mErrorTitle + " " + mErrorMessage);
				setState(State.Error);
			}
		} catch (Exception e) {
			BsLog.warning("ItemManager", "getConnect() applyResult error e=" + e);
			setState(State.Error);
		}
		return isOK;
	}

	/**
	 * Failures to parse the raw text set Error here. Errors inside the parsed JSON are handled by
	 * applyResultData.
	 */
	private void checkResultData(String retStr) {
		// jsonデータを取得
		BsLog.warning("ItemManager", "retStr = " + retStr);

		try {
			JsonReader json = new JsonReader();
			JsonValue result = json.parse(retStr);
			applyResultData(result, "");
		} catch (Exception e) {
			BsLog.warning("ItemManager", "checkResultData() parse error e=" + e);
			setState(State.Error);
		}
	}

	/**
	 * アイテム使用通信処理を行います(通信開始)
	 * <br>通信は非同期で行う
	 */
	private void useConnectInit(PurchaseItemType type) {
		int id = type.getId();
		// Clears the previous error text so a failure shows only its own message. When the user or
		// the item is missing, the state goes to ErrorInit with an empty message.
		mErrorTitle		= "";
		mErrorMessage	= "";
 		ItemInfo itemInfo = mItemInfos.get(id);
 		if(mUid != null && itemInfo != null) {
 			// Reuses the pending transaction code when it was made for this content id.
 			createTransCode(itemInfo.contentId);
			JSONObject json   = new JSONObject();
			try {
				json.put("uid", mUid);
				json.put("app_id", mAppId);
				json.put("carrier", mCarrier);
				json.put("item_id", id);
				json.put("content_id", itemInfo.contentId);
	 			json.put("trans_code", mTransCode);
				// Same "json=" form as the item-get request, plus item_id (the enum id),
				// content_id and trans_code. It is sent through BsHttp, and useConnect polls the
				// result.
				String dstData = URLEncoder.encode(json.toString());
				dstData = "json="+dstData;

				// The progress dialog stays up until connectWithGameProc reaches Finish or
				// ErrorInit and calls stopProgressDialog.
				startProgressDialog();
				BsHttp.get().connect(mItemUseUrl, dstData);
				BsLog.warning("ItemManager", "getConnect() dst = " + dstData);

				setState(State.USECONNECT);
			} catch (Exception e) {
				setState(State.ErrorInit);
			}
		} else {
			setState(State.ErrorInit);
		}
	}

	private void useConnect() {
		// States 2 and 4 are failures. Any state other than 1, 2 or 4 leaves USECONNECT, so the
		// next connectWithGameProc call polls again.
		switch (BsHttp.get().getState()) {
		case	1:
			// 通信正常終了時処理
			BsLog.warning("ItemManager", "UseConnect OK");
			BsHttp.get().cancel();

			String retStr = BsHttp.get().getString();
			// jsonデータを取得
			BsLog.warning("ItemManager", "retStr = " + retStr);

			try {
				JsonReader json = new JsonReader();
				JsonValue result = json.parse(retStr);
				// On success, the owned counts are refreshed when user_item is present, and the
				// transaction code is cleared so the next use gets a new one. A ret other than 1
				// makes the server's title and message the error text.
				if(result.getInt("ret") == 1) {
					if(result.has("user_item")) {
						JsonValue array = result.get("user_item");
						// 受け取ったデータを元に所持アイテムを更新する
						setUserItemNum(array);
					}
					clearTransCode();
					setState(State.Finish);
				} else {
					mErrorTitle		= URLDecoder.decode(result.getString("title"),"UTF-8");
					mErrorMessage	= URLDecoder.decode(result.getString("message"),"UTF-8");
					BsLog.warning("ItemManager", "getConnect() set ItemInfo Faild! " + mErrorTitle + " : " + mErrorMessage);
					setState(State.ErrorInit);
				}
			} catch (Exception e) {
				BsLog.warning("ItemManager", "getConnect() receive JsonObject create error e=" + e);
				// A reply that cannot be parsed or lacks a key shows the generic connection error
				// message.
				mErrorMessage = mActivity.getString(R.string.con_error_message);
				setState(State.ErrorInit);
			}
			break;
		case	2:
		case	4:
			BsLog.warning("ItemManager", "taskConnect() BsHttp.NG || BsHttp.TIMEOUT");
			BsLog.warning("ItemManager", "ResponseCode=" + BsHttp.get().getResponseCode() + "::" + BsHttp.get().getError());
			// エラーダイアログ表示
			mErrorMessage = mActivity.getString(R.string.con_error_message);
			setState(State.ErrorInit);
			break;
		}
	}


	/**
	 * user_itemを元にmyItemInfoに値を設定
	 * 
	 * @param userItems user_itemのJsonArray
	 */
	public void setUserItemNum(JsonValue userItems) {
		// Entries whose item_id has no stored record are ignored, and a bad entry is logged and
		// skipped without stopping the loop. For example, [{item_id:1,num:3},{item_id:9,num:2}]
		// sets only item 1's count to 3 when item 9 was never loaded.
		for(int i=0; i < userItems.size; i++) {
			try {
				JsonValue obj = userItems.get(i);
				int itemId = obj.getInt("item_id");
				ItemInfo dstInfo = mItemInfos.get(itemId);
				if(dstInfo != null) {
					dstInfo.setNum(obj.getInt("num"));
				}
			} catch (Exception e) {
				BsLog.warning("ItemManager", "userItems set error e=" + e);
			}
		}
	}

	/**
	 * ステータスを設定します
	 * 
	 * @param state ステータス
	 */
	public void	setState(final State state) {
		mOldState	= mState;
		mState		= state;
		BsLog.warning("ItemManager", "setState state = " + state.toString());
	}

	/**
	 * 状態を初期化します
	 */
	public void reset() {
		mState = State.getInit;
		mOldState = State.UNKNOWN;
	}

	public static String convertToMD5(String message) {
		// Null or empty input returns an empty string, and so does a runtime that has no MD5.
		if (message == null || message.length() == 0) {
			return "";
		}

		String result = "";

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(message.getBytes());
			byte[] hash = md5.digest();
			result = hashByteToMD5(hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;	
	}

	public static String hashByteToMD5(byte[] hash) {
		StringBuilder builder = new StringBuilder();
		
		for (int idx = 0; idx < hash.length; ++idx) {
			// Masks each byte to 0..255 and pads values below 0x10 with a leading zero, so every
			// byte gives two hex digits. 0x0a becomes "0a" and 0xff becomes "ff"; a 16-byte MD5
			// digest gives 32 characters.
			if ((hash[idx] & 0x000000ff) < 0x10) {
				builder.append("0" + Integer.toHexString(hash[idx] & 0x000000ff));
			} else {
				builder.append(Integer.toHexString(hash[idx] & 0x000000ff));
			}
		}
		
		return builder.toString();
	}
}
