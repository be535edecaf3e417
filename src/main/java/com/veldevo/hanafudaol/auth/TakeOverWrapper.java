/*
 * Drives the startup device-identity check as a polled state machine. Each updatePackageAuth call
 * advances one step, using UserDataManager to fetch a package list and look up a shared UUID. When
 * no UUID is found, it requests a takeover, then hands the resulting UUID to BsTableGamesAuth3.
 * Separate poll loops cover the takeover dialog flow and the restoration of paid benefits for
 * receipt users. Each loop must be initialised before it is polled, and all of them read
 * UserDataManager's connection state.
 */
package com.veldevo.hanafudaol.auth;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.ui.UIManager;

public class TakeOverWrapper
{
	private static final String TAG = "TakeOverWrapper";
	
	private static final TakeOverWrapper self = new TakeOverWrapper();

	private static final int AUTH_STATE_PACKAGE_INIT = 10000;
	private static final int AUTH_STATE_PACKAGE_CONNECT = 10001;
	
	private static final int AUTH_STATE_TAKEOVER_INIT = 10010;
	private static final int AUTH_STATE_TAKEOVER_CONNECT = 10011;

	private static final int AUTH_STATE_CONNECT_ERR_INIT = 20000;
	private static final int AUTH_STATE_CONNECT_ERROR = 20001;
	
	/**
	 * Current step of updatePackageAuth, holding one of the AUTH_STATE_* values. It is 0 until
	 * initPackageAuth runs, and 0 matches no case, so before that an update does nothing and
	 * returns 0.
	 */
	int mPackageAuthState;

	public static TakeOverWrapper get()
	{
		return self;
	}

	/**
	 * Android上でユーザを識別するUUIDが設定されている場合にfalse、設定されていない場合にtrueを返します<br>
	 * <br>
	 * 
	 * AndroidAppでonBackPressedをオーバーライドした際に機種変更やリセット時に多重起動を防ぐ用として使用
	 * 
	 * @return AndroidへのUUIDが空の場合にtrue
	 */
	public boolean isAndroidUuidEmpty()
	{
		boolean ret = false;
		String uuid = UserDataManager.get().getAndroidUUID();
		// Only null counts as empty; an empty string gives false.
		if (uuid == null) {
			GameDefine.log(TAG, "isAndroidUuidEmpty uuid is null");
			ret = true;
		}
		return ret;
	}

	/**
	 * 向き登録接続状態を初期化します
	 */
	public void initPackageAuth()
	{
		mPackageAuthState = AUTH_STATE_PACKAGE_INIT;
	}
	
	/**
	 * 向き登録の状態に応じた処理を行い、状態を更新します
	 * 
	 * @return 0: 状態遷移中、 3: 処理終了
	 */
	public int updatePackageAuth(AndroidApplication app)
	{
		// Stays 0 while a step is still in progress. It becomes 3 both after a UUID is set and
		// after the connection error is shown.
		int ret = 0;
		
		switch (mPackageAuthState)
		{
			// No break here: after starting the connection, the same call falls through and polls
			// it once.
			case AUTH_STATE_PACKAGE_INIT:
			{
				// 向き判別接続の初期化を行う
				String url = null;
				if (GameDefine.isProductionConnect()) {
					url = app.getString(R.string.url_android_package_list);
				} else {
					url = app.getString(R.string.url_android_package_list_dev);
				}
				GameDefine.log("AUTH_STATE_PACKAGE_INIT", "url = " + url);
				UserDataManager.get().initPackageConnect(url);
				mPackageAuthState = AUTH_STATE_PACKAGE_CONNECT;
			}
			case AUTH_STATE_PACKAGE_CONNECT:	// 初期化後はそのまま接続処理へ進む
			{
				// 接続中状態
				GameDefine.log("AUTH_STATE_PACKAGE_CONNECT", "state = " + UserDataManager.get().getConnState());
				UserDataManager.get().updateConnect();
				UserDataManager.ConnectState connState = UserDataManager.get().getConnState();
				// FINISH with a UUID ends the flow. FINISH without one switches to the takeover
				// request, and ERROR switches to the error step; either runs on the next call. Any
				// other state keeps polling.
				if (connState == UserDataManager.ConnectState.FINISH)
				{
					// uuid確認用の処理を行う
					UserDataManager.get().checkSearchUUID();
					
					String uuid = UserDataManager.get().getAndroidUUID();
					if (uuid == null) {
						// 向き判別の結果、端末登録が外れた時用の処理(引継ぎ用)へ移る。
						mPackageAuthState = AUTH_STATE_TAKEOVER_INIT;
					} else {
						// 設定されていた時は、認証状態の切り替えと認証チェックを適用
						BsTableGamesAuth3.get().setUUID(uuid);
						ret = 3;
					}
				}
				else if (connState == UserDataManager.ConnectState.ERROR)
				{
					// 接続失敗、エラ－状態へ
					mPackageAuthState = AUTH_STATE_CONNECT_ERR_INIT;
				}
				break;
			}
			// Falls through into the takeover poll, just like the package step.
			case AUTH_STATE_TAKEOVER_INIT:
			{
				// UUID引き継ぎ用URLの設定、接続開始
				String url = null;
				if (GameDefine.isProductionConnect()) {
					url = app.getString(R.string.url_android_takeover);
				} else {
					url = app.getString(R.string.url_android_takeover_dev);
				}
				
				GameDefine.log("AUTH_STATE_TAKEOVER_INIT", "url = " + url);
				UserDataManager.get().initTakeOverDeviceConnect(url);
				mPackageAuthState = AUTH_STATE_TAKEOVER_CONNECT;
			}
			case AUTH_STATE_TAKEOVER_CONNECT: 
			{
				// 接続中状態
				GameDefine.log("AUTH_STATE_TAKEOVER_CONNECT", "state = " + UserDataManager.get().getConnState());
				UserDataManager.get().updateConnect();
				UserDataManager.ConnectState connState = UserDataManager.get().getConnState();
				if (connState == UserDataManager.ConnectState.FINISH)
				{
					// 成功時は3を返してUUIDの再登録などの処理を行う
					GameContext.get().clearUserSaveData(); //カウンタ類を初期化
					// setUUIDでUUIDを保存
					BsTableGamesAuth3.get().setUUID(UserDataManager.get().getAndroidUUID());

					ret = 3;
				}
				else if (connState == UserDataManager.ConnectState.ERROR)
				{
					// 接続失敗、エラ－状態へ
					mPackageAuthState = AUTH_STATE_CONNECT_ERR_INIT;
				}
				break;
			}
			// The state is left unchanged, so every later call logs again, returns 3 and asks for
			// the error display until initPackageAuth resets it.
			case AUTH_STATE_CONNECT_ERR_INIT:
			{
				GameDefine.log("AUTH_STATE_CON_ERR_INIT", "******************");
				ret = 3;
				UIManager.get().showConnectionError();	// 指定の箇所に出すエラー
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 向き判別の結果ディバイスの端末消失用の処理番号設定を行います
	 */
	public void setTakeOverProcess()
	{
		// Only opens the dialog when no takeover is under way, so repeated calls during a takeover
		// do not create it again.
		if (UserDataManager.get().getTakeoverState() == UserDataManager.TakeoverState.NONE) {
			UserDataManager.get().createTakeoverSelectDialog();
		}
	}

	/**
	 * 各ユーザ端末消失用処理を行い、処理用の番号を更新します
	 * 
	 * @return 0: 状態遷移中、 1: 成功、 2: 失敗、 3: 最初からもう一度
	 */
	public int updateTakeOverProcess()
	{
		// Ticks UserDataManager's takeover once, then maps its state. REAUTH gives 3 and FINISH
		// gives 1, both after clearTakeover. ERROR gives 2 without clearing. Any other state gives
		// 0.
		int ret = 0;

		UserDataManager.get().updateTakeover();
		switch (UserDataManager.get().getTakeoverState())
		{
			case REAUTH:
			{
				// 再接続が必要
				UserDataManager.get().clearTakeover();
				ret = 3; // 頭からやり直し
				break;
			}
			case FINISH:
			{
				UserDataManager.get().clearTakeover();
				ret = 1;
				break;
			}
			case ERROR:
			{
				// 端末が通信できない状態
				ret = 2;
				break;
			}
			// While the connection is active the connecting display is shown, and returning 0
			// keeps the caller polling.
			case ISSUE_CONNECT:
			case CHECK_CONNECT:
			case CONVERT_CONNECT:
			{
				GameDefine.log("TakeOverWrapper", "UserDataManager, connState =" + UserDataManager.get().getConnState());
				// 接続中は接続中表示を出す
				if (UserDataManager.get().getConnState() == UserDataManager.ConnectState.CONNECT) {
					UIManager.get().showConnecting();
					ret = 0;
				}
				break;
			}
		}

		// Runs after every case, so the connecting display is hidden as soon as the connection is
		// not active, including on FINISH or ERROR.
		if (UserDataManager.get().getConnState() != UserDataManager.ConnectState.CONNECT) {
			UIManager.get().hideConnecting();
		}

		return ret;
	}
	
	/**
	 * 存在しない端末UUIDでアクセスしてきたユーザの有償限定特典を復旧させる処理を初期化します
	 */
	public void initReceiptCheck()
	{
		BsTableGamesAuth3.get().setReceiptTakeover(0);
		UserDataManager.get().initCheckReceiptUserConnect();
	}
	
	/**
	 * 存在しない端末UUIDでアクセスしてきたユーザの有償限定特典を復旧させる処理を行い、処理用の番号を更新します
	 * 
	 * @return 0: 状態遷移中、 1: 成功、 2: 失敗、
	 */
	public int updateReceiptCheck()
	{
		int ret = 0;
		// A true result from updateReceiptUser marks the end of the check. Only then is the
		// connection state read: ERROR gives 2 and anything else gives 1.
		if (UserDataManager.get().updateReceiptUser()) {
			if (UserDataManager.get().getConnState() == UserDataManager.ConnectState.ERROR) {
				ret = 2;
			} else {
				ret = 1;
			}
		}
		return ret;
	}
}
