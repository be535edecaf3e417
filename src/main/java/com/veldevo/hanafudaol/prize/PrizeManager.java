/*
 * Runs the prize-tournament flow as a single-instance state machine: fetch tournament info, enter
 * the player (collecting name and mail if needed), then show the prize page in a full-screen
 * WebView dialog. Callers set it up with initialize and setUserParam, then drive it through
 * connect, which acts on the current State and returns true only once nothing more is to be done.
 * Network replies and dialog callbacks move the flow on by calling setState, so the next connect
 * call picks up from there. UI work such as building and showing dialogs is posted to the Handler
 * given at initialization, and the prize dialog is built ahead of time by preloadPrizeWebView so
 * it can be shown at once.
 */
package com.veldevo.hanafudaol.prize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.CustomJsonKeyUtil;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.ui.UIManager;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PrizeManager {

	private final static String TAG = "PrizeMAnager";

	/**
	 * Created eagerly when the class loads; every caller shares this instance and its state.
	 */
	private final static PrizeManager self = new PrizeManager();

	static public PrizeManager get() { return self; }
	private PrizeManager(){
	}

	/**
	 * Steps of the flow; connect acts only on Init, EntryConnectInit, MailAndNameCheck and
	 * PrizeShow, while the others are waiting or end states.
	 */
	enum State{
		Unknown		(0),
		Init		(1),
		Connect		(2),
		ShowDialog	(3),

		EntryConnectInit(4),
		EntryConnect(5),
		EntryComplete(6),

		MailAndNameCheck(7),
		MailAndNameEditing(8),

		PrizeShow(9),

		Error	(100),
		TempFinish	(900),
		Finish	(999);

		final int id;
		State( int in_id ){
			id = in_id;
		}

		int getId() { return id; }
	}

	public enum Platform{
		Unknown	(0),
		SmartPass	(1),
		AppPass	(2),
		GooglePlay	(3),
		;

		final int id;
		Platform( int in_id ){
			id = in_id;
		}

		int getId() { return id; }
	}

	/**
	 * Ids are compared with the server's "tournament_type"; only Prize leads to an entry or a
	 * shown prize.
	 */
	enum PrizeType{
		Battle		(1),
		Prize	(2),
		;

		final int id;
		PrizeType( int in_id ){
			id = in_id;
		}

		int getId() { return id; }
	}

	/**
	 * Ids are compared with the server's "flag" value held in mPrizeFlag.
	 */
	enum EntryFlag{
		NoOpen		(0),
		OpenNoEntry	(1),
		OpenEntry	(2),
		;

		final int id;
		EntryFlag( int in_id ){
			id = in_id;
		}

		int getId() { return id; }
	}

	private Context mContext = null;
	private Handler mHandler = null;
	private State mState = State.Unknown;
	private State mOldState = State.Unknown;
	private boolean mIsInit = false;
	private boolean mIsSetUser = false;
	/**
	 * True only while the last fetched info is a Prize-type tournament whose flag is not NoOpen.
	 */
	private boolean mIsExistPrize = false;

	private Platform mPlatForm = Platform.Unknown;
	private int mAppId = 0;
	private String mImsi = "";
	private String mImei = "";
	private String mUid = "";

	private String mURLPrizeInfo = "";
	private String mURLPrizeShow = "";

	private String mMail = "";
	private String mName = "";
	/**
	 * Defaults to true; a server reply carrying "force_name_change" with a non-zero value sets it
	 * false, which makes the entry ask for and send a name.
	 */
	private boolean mNameRegistered = true;
	/**
	 * When true, a finished fetch goes straight to PrizeShow, parse errors are shown to the user,
	 * and the connecting indicator is hidden after the reply.
	 */
	private boolean mShowPrizeAfterEntry = false;

	/**
	 * Lets showPrizeInfo show the prize even when the automatic-show setting is off; cleared once
	 * the dialog is queued.
	 */
	private boolean mForceShowPrize = false;

	/**
	 * When set, a successful entry skips the completion dialog and restarts the flow at Init
	 * instead.
	 */
	private boolean mNotShowCompleteIfAlreadyEntry = false;

	// prize info
	private int mPrizeFlag = 0;
	private String mPrizeEntryURL = "";
	private String mPrizeTitle = "";
	private String mPrizeMsg = "";
	private int mPrizeType = 0;
	private String mPrizeStartAt = "";
	private String mPrizeEndAt = "";

	private Dialog mDialogShowPrize = null;

	private AlertDialog entryCompleteDialog = null;


	// prize entry
	private AlertDialog	prizeEntryDialog = null;

	public boolean isInitialized() { return mIsInit; }


	/**
	 * urlPrizeShow is not checked and may be null; any other null argument or an app_id of zero or
	 * less makes this fail and leaves mIsInit false.
	 */
	public boolean initialize(
			Context context,
			Handler handler,
			int app_id,
			String urlPrizeInfo,
			String urlPrizeShow) {
		// The do/while(false) lets each failed check break out to the shared failure path below.
		do {
			if ( context == null ) { break; }
			if ( handler == null ) { break; }
			if ( urlPrizeInfo == null ) { break; }
			if ( app_id <= 0 ) { break; }

			mContext = context;
			mHandler = handler;
			mAppId = app_id;
			mURLPrizeInfo = urlPrizeInfo;
			mURLPrizeShow = urlPrizeShow;

			mShowPrizeAfterEntry = false;
			mForceShowPrize = false;
			mNotShowCompleteIfAlreadyEntry = false;

			NameAndMailDialog.initialize(mHandler, mContext);
			setState(State.Init);

			prizeClear();
			mIsInit = true;

			if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "initialize success"); }
			return mIsInit;
		} while (false);

		mIsInit = false;

		if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "initialize failed"); }
		return mIsInit;
	}

	/**
	 * Fails when platform is Unknown or userId is null; null imsi or imei become empty strings.
	 */
	public boolean setUserParam(Platform platform, String imsi, String imei, String userId, boolean isEncryption) {
		do {
			if (platform == Platform.Unknown) { break; }
			if (userId == null) {break; }
			if (imsi == null) { imsi = ""; }
			if (imei == null) { imei = ""; }

			GameDefine.log(TAG, "setUserParam check platform=" + platform + ", uid=" + userId);

			mPlatForm = platform;
			// With isEncryption false the raw values are passed through stringEncryption; with
			// true they are taken as already encrypted and kept as given.
			mImsi = isEncryption ? imsi : BsHttp.get().stringEncryption(imsi);
			mImei = isEncryption ? imei : BsHttp.get().stringEncryption(imei);
			mUid = userId;

			mIsSetUser = true;
			if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "setUserParam success"); }
			return true;
		} while (false);

		if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "setUserParam failed"); }
		mIsSetUser = false;
		return false;
	}

	/**
	 * Called when the player asks for the prize; it always sets mForceShowPrize, so the auto-show
	 * setting does not block this request.
	 */
	public void showPrizeProcess(){

		mForceShowPrize = true;

		if(mState == State.TempFinish && isExistPrize()) {
			showPrizeInfo();//メニュー再表示時、既に通信済みかつprize情報があれば、開催メッセージを再表示
		}
		else {
			mShowPrizeAfterEntry = true;
			//すでにPrize情報があるなら通信せずに開催メッセージを表示する
			if (mPrizeType == PrizeType.Prize.getId() && mPrizeFlag != EntryFlag.NoOpen.getId()) {
				// Reuses the stored info: with a Prize type and an open flag this goes to
				// TempFinish and then PrizeShow, because mShowPrizeAfterEntry was just set.
				onPrizeGetInfoFinish();
			}
			else {
				// 開催情報を取得し、開催メッセージを表示する準備をする
				UIManager.get().showConnecting();
				// Restarting at Init makes the next connect call send a fresh info request.
				setState(State.Init);
			}
		}
	}

	/**
	 * Returns true before initialize and setUserParam have both succeeded, and in Error, Finish
	 * and TempFinish; every other state returns false, including waiting states such as Connect
	 * that fall to default and do nothing.
	 */
	public boolean connect(){
		boolean isEnd = true;

		do {
			if (!mIsInit) { break; }
			if (!mIsSetUser) { break; }


			switch (mState) {
				case Error:
				case Finish:
				case TempFinish:
					break;

				case Init:
					taskInit();
					isEnd = false;
					break;

				case EntryConnectInit:
					taskEntryConnectInit();
					isEnd = false;
					break;

				case MailAndNameCheck:
					if(isMailRegist() && isNameRegistered()) {
						// Both are already known, so entry goes ahead without a dialog and without
						// the completion dialog.
						mNotShowCompleteIfAlreadyEntry = true;
						setState(State.EntryConnectInit); //自動でエントリーまで進める
					}
					else{
						// Opens the name and mail dialog, which moves the state to
						// MailAndNameEditing so this branch is not entered again while it is open.
						executeInputNameAndMail(0);
					}
					isEnd = false;
					break;

				case PrizeShow: {
					// false means the state is not TempFinish/PrizeShow or no prize exists; the
					// flow then ends.
					if(showPrizeInfo() == false) {
						BsLog.info("PrizeManager", "PrizeShow showPrizeInfo failed.");
						setState(State.Finish);
					}
					isEnd = false;
				}break;

				default:
					isEnd = false;
					break;
			}//switch()
		} while (false);

		return isEnd;
	}

	/**
	 * showType 1 with a mail already stored marks the entry as a re-entry that skips the
	 * completion dialog; onFinish also replaces the stored mail in that case.
	 */
	public void executeInputNameAndMail(int showType) {

		mNotShowCompleteIfAlreadyEntry = isMailRegist() && showType == 1;
		NameAndMailDialog.createAndShowRegistNameAndMailDialog(showType, new NameAndMailEditListener() {
			@Override
			public void onCancel(int iShowType) {
				setState(State.Finish);
				NameAndMailDialog.closeDialog();
				mNotShowCompleteIfAlreadyEntry = false;
			}

			@Override
			public void onFinish(int iShowType) {
				if (!isNameRegistered()) {
					// A name is only taken from the dialog when the server asked for one;
					// otherwise the stored name is kept.
					mName = NameAndMailDialog.getInputName();
				}

				if (!isMailRegist() || iShowType == 1) {
					mMail = NameAndMailDialog.getInputMailAddress();
				}

				setState(State.EntryConnectInit);
				//this→entryComplete→finish
			}
		});
		setState(State.MailAndNameEditing);
	}

	/**
	 * Acts only in TempFinish or PrizeShow with a prize present. OpenNoEntry starts the entry via
	 * entryPrize; OpenEntry shows the preloaded dialog once mail and name are known, else opens
	 * the input dialog first.
	 */
	public boolean showPrizeInfo(){
		do {
			if ((mState == State.TempFinish || mState == State.PrizeShow) && mIsExistPrize) {
				mShowPrizeAfterEntry = false;
				GameSettings gameSettings = GameContext.get().getGameSettings();
				if(mForceShowPrize == false && gameSettings.isAutoPrizeShowValid() == false) {
					// Parks in TempFinish so a later showPrizeProcess can show the prize without
					// fetching again.
					setState(State.TempFinish);
					return true;	//強制表示要求がなく、自動表示設定がOFFなら何もしない
				}

				if (mPrizeFlag == EntryFlag.OpenNoEntry.getId())	//イントリーしてない場合はエントリーする
				{
					entryPrize();
				}
				else if(mPrizeFlag == EntryFlag.OpenEntry.getId()) {
					if (isMailRegist() && isNameRegistered()) {// 【メール・名前】あるので表示OK
						BsLog.info("PrizeManager", "showPrizeInfo.");
						mForceShowPrize = false;
						setState(State.ShowDialog);	//表示のみ可
						// Only posts the show; the dialog must already have been built by
						// preloadPrizeWebView, or mRunnableShowPrize just logs.
						mHandler.post(mRunnableShowPrize);
					}
					else {
						executeInputNameAndMail(0);
					}

				}

				return true;
			}
		} while (false);

		return false;
	}

	public boolean isExistPrize() {
		return mIsExistPrize;
	}
	public boolean isMailRegist() {
		// Any non-empty string counts; the format is not checked here.
		return ( mMail != null && !TextUtils.isEmpty(mMail) );
	}
	public boolean isNameRegistered() {
		return ( mNameRegistered == true );
	}
	public void setNameRegistered() {
		mNameRegistered = true;
	}
	public void setMail( String mail ) {
		mMail = mail;
	}
	public String getMailAddress() { return mMail; }

	/**
	 * Start and end times and the mail are not reset here; the next reply overwrites them.
	 */
	private void prizeClear() {
		mPrizeFlag = 0;
		mPrizeEntryURL = "";
		mPrizeTitle = "";
		mPrizeMsg = "";
		mPrizeType = 0;
		mIsExistPrize = false;
	}

	/**
	 * Builds the info request: GooglePlay sends uid, carrier id and entry_from_app, SmartPass and
	 * AppPass send the user id as openid, and Unknown throws into the catch below and ends in
	 * Error.
	 */
	private void taskInit() {
		if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "do taskInit"); }

		JSONObject json = new JSONObject();
		try {
			json.put("imsi", mImsi);
			json.put("imei", mImei);
			json.put("app_id", mAppId);

			switch (mPlatForm) {
				case GooglePlay:
					json.put("entry_from_app", 1);	//1固定
					json.put("uid", mUid);
					json.put("carrier_id", BsTableGamesAuth3.get().getCarrierID());
					break;
				case SmartPass:
					json.put("openid", mUid);
					break;

				case AppPass:
					json.put("openid", mUid);
					break;

				case Unknown:
					throw new Exception("PlatForm Set Unknown");

				default:
					break;
			}

			// The body is form data of the form json=<URL-encoded JSON text>.
			String dstData = URLEncoder.encode(json.toString(), "UTF-8");
			dstData = "json=" + dstData;

			// Set before the request: the listener replaces it with the result, even one reported at
			// once (no network).
			setState( State.Connect );
			PlatformFactory.get().sendConnection(mURLPrizeInfo, dstData, new ConnectionResponseListener() {
				@Override
				public void onComplete(byte[] downloadData) {
					// Cleared first so a reply that fails to parse leaves no prize from an earlier
					// fetch.
					prizeClear();
					try {
						String strBuf = new String(downloadData);

						JsonReader jsReader = new JsonReader();
						JsonValue json = jsReader.parse(strBuf);

						onApplyPrizeGetInfo(json, "");
					} catch (Exception e) {
						BsLog.warning("PrizeManager", "taskInit() receive JsonValue create error e=" + e);
						// Parse errors are only shown when the player asked for the prize; the
						// failure callback below always shows an error.
						if (mShowPrizeAfterEntry) {
							UIManager.get().showConnectionError();
						}
						setState(State.Error);
					}
				}

				@Override
				public void onFailed(int responseCode, String responseMessage) {
					UIManager.get().showConnectionError();
					setState(State.Error);
				}
			});

		} catch (Exception e) {
			if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "send JsonValue create error e=" + e); }
			setState( State.Error );
		}
	}

	/**
	 * keyPrefix is handed to CustomJsonKeyUtil before any key is read; taskInit passes an empty
	 * prefix. String fields are URL-decoded, and a missing key or bad value throws to the caller.
	 */
	public void onApplyPrizeGetInfo(JsonValue resultJson, String keyPrefix) throws Exception {
		CustomJsonKeyUtil.setCustomKeyPrefix(keyPrefix);

		mPrizeFlag = CustomJsonKeyUtil.getCustomInt(resultJson, "flag");
		mPrizeTitle = URLDecoder.decode(CustomJsonKeyUtil.getCustomString(resultJson, "title"), "UTF-8");
		mPrizeMsg = URLDecoder.decode(CustomJsonKeyUtil.getCustomString(resultJson, "body"), "UTF-8");
		mPrizeEntryURL = URLDecoder.decode(CustomJsonKeyUtil.getCustomString(resultJson, "entry_url"), "UTF-8");
		mPrizeType = CustomJsonKeyUtil.getCustomInt(resultJson, "tournament_type");
		mPrizeStartAt = URLDecoder.decode(CustomJsonKeyUtil.getCustomString(resultJson, "start_at"), "UTF-8");
		mPrizeEndAt = URLDecoder.decode(CustomJsonKeyUtil.getCustomString(resultJson, "end_at"), "UTF-8");


		// The stored mail is replaced by the server's value, so an empty value here makes
		// isMailRegist false.
		mMail = URLDecoder.decode(CustomJsonKeyUtil.getCustomString(resultJson, "mail"), "UTF-8");
		final String KEY_NAME_REGISTERED = "force_name_change";
		// When the key is absent, mNameRegistered keeps its previous value.
		if( CustomJsonKeyUtil.hasCustomKey(resultJson, KEY_NAME_REGISTERED) ) {
			mNameRegistered = CustomJsonKeyUtil.getCustomInt(resultJson, KEY_NAME_REGISTERED) == 0;
		}

		// Sets the next state from the fields read above.
		onPrizeGetInfoFinish();

		if (mShowPrizeAfterEntry) {
			UIManager.get().hideConnecting();
		}
	}

	/**
	 * Builds the prize dialog on the handler's thread; it does nothing before initialize has
	 * stored a handler.
	 */
	public void preloadPrizeWebView() {
		if( mHandler != null ) {
			mHandler.post(mRunnableCreatePrize);
		}
	}

	public boolean isPrizeWebViewLoaded() {
		// True as soon as a dialog object exists, whether or not the page has finished loading.
		return (mDialogShowPrize != null);
	}
	public void clearPrizeWebViewLoaded() {
		 mDialogShowPrize = null;
	}

	/**
	 * Example: tournament_type 2 with flag 1 gives mIsExistPrize true and TempFinish, or PrizeShow
	 * when mShowPrizeAfterEntry is set; type 1, or flag 0, ends in Finish.
	 */
	private void onPrizeGetInfoFinish() {
		if (mPrizeType == PrizeType.Prize.getId()) {
			if (mPrizeFlag == EntryFlag.NoOpen.getId()) {
				mIsExistPrize = false;
				setState(State.Finish);
			} else {
				mIsExistPrize = true;
				setState( State.TempFinish );
				if (mShowPrizeAfterEntry){
					BsLog.info("PrizeManager", "onPrizeGetInfoFinish mShowPrizeAfterEntry==true set PrizeShow.");
					setState(State.PrizeShow);
				}
			}
		} else {
			setState( State.Finish );
		}
	}

	private Runnable mRunnableCreatePrize = new Runnable() {
		@Override
		public void run() {
			// Dropping the old dialog first means a failure in createPrizeDialog leaves no stale
			// dialog.
			mDialogShowPrize = null;	//作り直し
			createPrizeDialog();
		}
	};

	private Runnable mRunnableShowPrize = new Runnable() {
		@Override
		public void run() {
			if( mDialogShowPrize != null ) {
				mDialogShowPrize.show();
			}
			else {
				GameDefine.log(TAG, "mDialogShowPrize is empty!!!!");
			}
		}
	};

	/**
	 * Sends the entry request to mPrizeEntryURL, the entry_url from the last info reply, adding
	 * mail and name only when they are known or requested.
	 */
	private void taskEntryConnectInit() {
		do {
			if (mPlatForm == Platform.Unknown) {
				setState( State.Error );
				break;
			}

			// Makes the info fetch that follows a successful entry go straight on to PrizeShow.
			mShowPrizeAfterEntry = true;
			JSONObject json = new JSONObject();
			try {
				json.put("imsi", mImsi);
				json.put("imei", mImei);
				json.put("openid", mUid);
				json.put("app_id", mAppId);
				json.put("from_app", 1);

				if (isMailRegist()) {
					json.put("gmail", mMail);
					json.put("regist_mail", 1);
				}

				if (!isNameRegistered() && mName != null && !mName.isEmpty() ) { //エントリーのためにニックネームを登録
					json.put("regist_name", 1);
					json.put("name", mName);
				}

				json.put("uid", mUid);
				json.put("carrier", BsTableGamesAuth3.get().getCarrierID());


				String dstData = URLEncoder.encode(json.toString(), "UTF-8");
				dstData = "json=" + dstData;

				setState(State.EntryConnect);
				PlatformFactory.get().sendConnection(mPrizeEntryURL, dstData, new ConnectionResponseListener() {
					@Override
					public void onComplete(byte[] downloadData) {
						// Stays 0 when the reply cannot be parsed, and checkNameRegistResult then
						// judges that 0.
						int retCode = 0;
						try {
							String strBuf = new String(downloadData);
							if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "taskEntryConnectInit retStr = " + strBuf); }

							JsonReader jsReader = new JsonReader();
							JsonValue _value = jsReader.parse(strBuf);
							retCode = _value.getInt("ret");

							BsLog.info("PrizeManager", "taskEntryConnectInit retCode=" + retCode + ", strBuf=" + strBuf);
						} catch (Exception e) {
							BsLog.error("PrizeManager", "taskEntryConnectInit exception=" + e.getMessage());
						}

						boolean checkSuccess = NameAndMailDialog.checkNameRegistResult(retCode);

						if (checkSuccess == false) {
							// With no name dialog open the flow parks in TempFinish; with one open
							// it goes back to editing so the player can correct the input.
							if (NameAndMailDialog.getDialog() == null) {
								setState( State.TempFinish );
							} else {
								setState( State.MailAndNameEditing );
							}
						} else {
							NameAndMailDialog.closeDialog();

							//Nmaeをユーザーモデルにセット
							if (!isNameRegistered()) {
								// Updates the player's shown name to the one just sent with the
								// entry.
								GameContext.get().changeName(mName);
							}



							if(mNotShowCompleteIfAlreadyEntry) {
								// Fetches the info again, so the updated entry flag leads on to
								// showing the prize.
								setState(State.Init);
								mNotShowCompleteIfAlreadyEntry = false;
							}
							else {
								// The completion dialog's close button or cancel returns the state
								// to Init.
								mHandler.post(runnableShowEntryComplete);
								setState(State.EntryComplete);
							}
						}
					}

					@Override
					public void onFailed(int responseCode, String responseMessage) {
						BsLog.error("PrizeManager", "taskEntryConnectInit onFailed responseCode=" + responseCode + ", responseMessage=" + responseMessage);
						NameAndMailDialog.showMessageErrorDialog();
						setState( State.Error );
						UIManager.get().showConnectionError();
					}
				});

			} catch (Exception e) {
				setState( State.Error );
			}
		} while (false);
	}

	/**
	 * mOldState records the state being replaced before mState changes.
	 */
	private void setState( State state ) {
		mOldState = mState;
		mState = state;
		if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "setState state = " + state.toString()); }
	}

	// 閉じる
	private void closePrizeEntryDialog() {
		if( prizeEntryDialog != null ) {
			prizeEntryDialog.dismiss();
			prizeEntryDialog = null;
		}
	}

	/**
	 * All three known platforms go through the name and mail check; Unknown ends the flow.
	 */
	private void entryPrize() {
		switch (mPlatForm) {
			case SmartPass:
				setState(State.MailAndNameCheck);
				break;
			case AppPass:
				setState(State.MailAndNameCheck);
				break;
			case GooglePlay:
				setState(State.MailAndNameCheck);
				break;

			case Unknown:
				setState(State.Finish);
				break;

			default:
				break;
		}
	}

	private void createPrizeDialog() {

		BsLog.warning("PrizeManager", "createPrizeDialog called.");

		// The dialog is stored before the request body is built, so a failure below has to reset
		// it to null.
		mDialogShowPrize = new Dialog(mContext);
		WebView webView = new WebView(mContext);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
			}
		});

		JSONObject json = new JSONObject();
		String dstData;
		try {
			json.put("imsi", mImsi);
			json.put("imei", mImei);

			switch (mPlatForm) {
				case GooglePlay:
					json.put("carrier_id", BsTableGamesAuth3.get().getCarrierID());
					json.put("uid", mUid);
					break;

				case SmartPass:
					json.put("openid", mUid);
					break;

				case AppPass:
					json.put("openid", mUid);
					// The AppPass carrier id is a fixed value here, while GooglePlay sends the
					// value from BsTableGamesAuth3.
					json.put("carrier_id", 24);
					break;

				case Unknown:
					throw new Exception("PlatForm Set Unknown");

				default:
					break;

			}

			dstData = URLEncoder.encode(json.toString(), "UTF-8");
			dstData = "json=" + dstData;
		} catch (Exception e) {
			if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "createPrizeDialog() send json failed. e=" + e); }
			mDialogShowPrize = null;
			return ;
		}

		// The page starts loading now, while the dialog is still hidden, so it is ready when
		// mRunnableShowPrize shows it.
		webView.postUrl(mURLPrizeShow, dstData.getBytes());

		try {
			// Android requires the title feature to be requested before content is set, so this
			// must stay ahead of setContentView.
			mDialogShowPrize.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogShowPrize.setContentView(webView);

			Window window = mDialogShowPrize.getWindow();
			if (window != null) {
				if ( window.getAttributes() != null) {
					window.getAttributes().windowAnimations = R.style.MyScaleAnimation;
				}
				window.setLayout(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				window.setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			mDialogShowPrize.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The WebView is destroyed on cancel and a fresh dialog is built at once, so
					// the next show does not reuse the closed page.
					webView.destroy();
					mHandler.post(mRunnableCreatePrize);	//閉じられたので事前読み込みさせる
					setState(State.Finish);
				}
			});
			// Only the back key cancels; taps outside the dialog are ignored.
			mDialogShowPrize.setCanceledOnTouchOutside(false);
		}
		catch(Exception e) {
			if (BsLog.isEnable()) { BsLog.warning("PrizeManager", "createPrizeDialog() setWebView failed. e=" + e); }
		}

	}

	private boolean checkMailAddress(String mail) {
		boolean isOK = false;
		do {
			if (!mail.contains("@")) {
				break;
			}
			// The -1 limit keeps trailing empty parts, so "a@" yields two parts and then fails on
			// its empty domain.
			String[] addressArray = mail.split("@", -1);
			if (addressArray.length != 2) {
				break;
			}

			if (!(addressArray[0].length() > 0 && addressArray[0].length() <= 64)) {
				break;
			}
			if (addressArray[0].contains("..")) {
				break;
			}
			if (addressArray[0].indexOf(".") == 0 || addressArray[0].lastIndexOf(".") == 0) {
				break;
			}
			if (!addressArray[0].matches("[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+")) {
				break;
			}
			if (!addressArray[1].matches("[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)+")) {
				break;
			}


			isOK = true;
		} while (false);

		return isOK;
	}

	private Runnable runnableShowEntryComplete = new Runnable() {
		@Override
		public void run() {
			showEntryCompleteDialog();
		}
	};

	private void showEntryCompleteDialog(){
		// Builds and shows the dialog only when none is open, so repeated posts do not stack
		// dialogs.
		if( entryCompleteDialog == null ){

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout layoutInfo = (FrameLayout) inflater.inflate(R.layout.prize_complete, null, false);

			entryCompleteDialog = new AlertDialog.Builder(mContext)
					.setView(layoutInfo)
					.create();
			entryCompleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					closeEntryCompleteDialog();
					// Back to Init so the next connect call fetches the info again after the
					// entry.
					setState(State.Init);
				}
			});

			Button okButton = (Button) layoutInfo.findViewById(R.id.close_button);
			if(okButton != null){
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeEntryCompleteDialog();
						setState(State.Init);
					}
				});
			}

			entryCompleteDialog.setCanceledOnTouchOutside(false);
			entryCompleteDialog.show();
		}
	}
	private void closeEntryCompleteDialog() {
		if( entryCompleteDialog != null ) {
			entryCompleteDialog.dismiss();
			entryCompleteDialog = null;
		}
	}
}
