/*
 * Authentication runs as a polled state machine. Each call to auth() runs at most one step for the
 * state in m_nState and returns the state that results, so the caller must call it repeatedly. A
 * run starts at AUTH_CHECK and may first wait for package authorization or a receipt check. It
 * then resolves the carrier, connects to the auth URL and copies the reply into GameSettings,
 * which it saves. Version-up or error dialogs may come next, before AUTH_FINISHED. Several steps
 * only show a dialog and wait, and the state changes later in a DialogListener callback or when
 * the dialog's button index is polled.
 */
package com.veldevo.hanafudaol.auth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.connection.UrlManager;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.util.DialogListener;

/**
 * 認証ステート
 */
public class AuthState {
	private static final String TAG = "AuthState";

	/**
	 * State codes returned by auth(). AuthWrapper treats only AUTH_FINISHED (200) and AUTH_NEXT
	 * (300) as done, so every other value, including AUTH_BACK (1000), counts as not finished.
	 */
	public static final int AUTH_CHECK = 0; // 未認証 //最初は全てこの状態
	public static final int AUTH_CHECK_GET_CARRIER = 1;
	public static final int AUTH_PACKAGE_CHECK = 2;
	public static final int AUTH_CONNECT_INIT = 3;
	public static final int AUTH_CONNECT = 4;
	public static final int AUTH_RESULT = 5;
	public static final int AUTH_VERUP_CHECK = 10; // バージョンアップ
	public static final int AUTH_VERUP_VOLUNTARY = 11; // バージョンアップ
	public static final int AUTH_VERUP_FORCE = 16; // 強制バージョンアップ
	public static final int AUTH_VERUP_CANCEL_INIT = 17; // キャンセル時の不正なメッセージの表示
	public static final int AUTH_VERUP_CANCEL = 18; // キャンセル時の不正なメッセージを表示するとき＆アプリ終了
	public static final int AUTH_RECEIPT_CHECK = 20; // レシート確認
	public static final int AUTH_ERROR = 30; // エラー
	public static final int AUTH_MAINTENANCE = 100; // メンテナンス画面へ
	public static final int AUTH_BACK = 1000; // Backキーを押した場合
	public static final int AUTH_FINISHED = 200; // 認証終了
	public static final int AUTH_NEXT = 300; // 初期通信終了

	/**
	 * Return codes from the platform's updateCheckReceipt(); RECEIPT_CONNECT means the check is
	 * still running and authReceiptCheck keeps polling.
	 */
	public static final int RECEIPT_CONNECT = 0;
	public static final int RECEIPT_FINISH = 1;
	public static final int RECEIPT_ERROR = 2;

	private int m_nState; // 状態
	/**
	 * Holds the state to restore when the free-member error dialog closes; -1 when nothing is
	 * saved.
	 */
	private int m_nPreservedState = -1;

	private boolean m_authFinished = false;
	/**
	 * Once set by setExternalAuthValid(), AUTH_CONNECT_INIT stops sending its own request and
	 * raises m_externalAuthWaiting instead; neither init() nor restartAuth() clears this flag.
	 */
	private boolean m_externalAuthValid;
	private boolean m_externalAuthWaiting;
	
	/*--------------------
	 * 定数
	 --------------------*/
    private static final String ERROR_MESSAGE = "通信エラーです。\n制限設定/電波状況などを確認してください。";

	/*--------------------
	 * コンストラクタ
	 --------------------*/
	public AuthState() {
		m_externalAuthValid = false;
		m_externalAuthWaiting = false;
	}

	/**
	 * 認証処理用変数の初期化
	 */
	public void init() {
		// The external-auth flags are left untouched, so an earlier setExternalAuthValid()
		// survives re-initialisation.
		GameDefine.log(TAG, "init called.");
		m_nState = AUTH_CHECK;
		m_authFinished = false;
		m_nPreservedState = -1;
	}

	public void setExternalAuthValid() {
		m_externalAuthValid = true;
		m_externalAuthWaiting = false;
	}

	public boolean isExternalAuthWaiting() {
		// True only after authConnectInit has run while external auth is enabled, and only until
		// restartAuth() or setExternalAuthValid() clears the waiting flag.
		return m_externalAuthValid && m_externalAuthWaiting;
	}

	public void restartAuth() {
		// Unlike init(), this clears m_externalAuthWaiting but keeps m_nPreservedState.
		GameDefine.log(TAG, "restartAuth called.");
		m_nState = AUTH_CHECK;
		m_authFinished = false;
		m_externalAuthWaiting = false;
	}

	public boolean isAuthFinished() {
		return m_authFinished;
	}

	public boolean inAuth() {
		// True only while waiting for the reply to the auth connect request.
		return m_nState == AUTH_CONNECT;
	}

	/**
	 * Auth変数の更新
	 */
	public int auth() {
		// After the latch, the saved state (AUTH_NEXT) is returned and no step runs again.
		if (m_authFinished) {
			return m_nState;
		}
		switch (m_nState) {
		case AUTH_CHECK:
			authCheck(); // キャリアチェック
			break;
		case AUTH_CHECK_GET_CARRIER:
			authGetCarrierCheck();
			break;
        case AUTH_PACKAGE_CHECK:
            authPackageCheck();
            break;
		case AUTH_CONNECT_INIT:
			authConnectInit();
			break;
		case AUTH_CONNECT:
			authConnect();
			break;
		case AUTH_RESULT:
			authResult();
			break;
		case AUTH_VERUP_CHECK: // 任意をチェック
			versionUpCheck();
			break;
		case AUTH_VERUP_VOLUNTARY: // 任意でバージョンアップ表示
			versionUpVoluntary();
			break;
		case AUTH_VERUP_FORCE: // 強制でバージョンアップ表示
			versionUpForce();
			break;
		case AUTH_VERUP_CANCEL_INIT: // キャンセル時の不正なメッセージの表示
			// The dialog is shown once, then the state moves on so it is not reopened on every
			// call.
			versionUpCancelDialogShow();
			m_nState = AUTH_VERUP_CANCEL;
			break;
		case AUTH_VERUP_CANCEL: // キャンセル時の不正なメッセージを表示するとき＆アプリ終了
			versionUpCancelCheck();
			break;
		case AUTH_RECEIPT_CHECK:
			authReceiptCheck();
			break;
		case AUTH_ERROR:
			authCheckError();
			break;
		case AUTH_FINISHED:
			// Reaching here latches completion; later calls return AUTH_NEXT, which the caller
			// also treats as done.
			m_authFinished = true;
			m_nState = AUTH_NEXT;
			break;
		// Both states idle here. Maintenance is left through the dialog listener set in
		// authConnect, and BACK stays until the auth is restarted.
		case AUTH_MAINTENANCE:
			break;
		case AUTH_BACK:
			break;
		}
		return m_nState;
	}

	/**
	 * 完了チェック
	 */
	private void authCheck() {
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();

		GameDefine.log(TAG, "authCheck carrierID=" + auth.getCarrierID()
				+ ", isFreeMember=" + auth.isFreeMember());

		// While a billing flow is in progress nothing happens, and the same check runs again on
		// the next call.
		if (!PlatformFactory.get().isGooglePlayBillingProcessing()) {
            // With an empty Android UUID, package authorization runs first; authPackageCheck
            // returns to AUTH_CHECK when it ends, and the UUID is checked again.
            if (PlatformFactory.get().isAndroidUuidEmpty()) {
                PlatformFactory.get().initPackageAuth();
                m_nState = AUTH_PACKAGE_CHECK;
            } else  {
				String receipt = auth.getReceipt();
				// A null or empty receipt skips the receipt check and goes straight to the carrier
				// check.
				if (receipt != null && !receipt.isEmpty()) {
					//レシート確認
					PlatformFactory.get().initReceiptCheck();
					m_nState = AUTH_RECEIPT_CHECK;
				} else {
					authCarrierCheck();
				}
			}
		}
	}

	private void authCarrierCheck() {
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		// Any pending request is cancelled before the carrier check starts.
		auth.cancel();
		// True means the check runs asynchronously and authGetCarrierCheck polls it; false means
		// the carrier is already decided here.
		if (auth.applyCarrierCheckProcess()) {
			m_nState = AUTH_CHECK_GET_CARRIER;
		} else {
			if (auth.getCarrierID() == 0) {
				onGetCarrierUnknown();
				// Without a UID the state is left unchanged, so the calling step runs again on the
				// next call.
				if (!BsTableGamesAuth3.get().isExistUID()) {
					return;
				}
			}
			m_nState = AUTH_CONNECT_INIT;
		}
	}

	private void authPackageCheck() {
        int retState = PlatformFactory.get().updatePackageAuth();
        // 0 means still in progress and keeps polling; any other value restarts from AUTH_CHECK.
        if (retState != 0) {
            restartAuth();
        }
    }


	/**
	 * 通信完了チェック
	 */
	private void authGetCarrierCheck() {
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		// The state stays AUTH_CHECK_GET_CARRIER until the wait reports done. Then carrier 0 or
		// internal error -5 both count as an unknown carrier.
		if (auth.waitCarrierCheckProcess()) {
			if (auth.getCarrierID() == 0
					|| auth.getInternalErrorCode() == -5) {
				onGetCarrierUnknown();
				if (!BsTableGamesAuth3.get().isExistUID()) {
					return;
				}
			}
			m_nState = AUTH_CONNECT_INIT;
		}
	}

	private void onGetCarrierUnknown() {
		// Switches to free play, then runs the carrier check again; its return value is ignored.
		PlatformFactory.get().doFreePlay();
		BsTableGamesAuth3.get().applyCarrierCheckProcess();
	}

	/**
	 * 通信の初期化
	 */
	private void authConnectInit() {
		// No request is sent on this path. The state stays AUTH_CONNECT_INIT, and AuthWrapper
		// takes over when isExternalAuthWaiting() turns true.
		if(m_externalAuthValid) {
			m_externalAuthWaiting = true;
		} else {
			BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
			GameDefine.log(TAG, "authConnectInit carrierID=" + auth.getCarrierID()
					+ ", isFreeMember=" + auth.isFreeMember());
			// The previous request is cancelled first, and the state becomes AUTH_CONNECT only
			// once connect has been issued.
			auth.cancel();
			auth.connect(UrlManager.Url.URL_AUTH.getUrl(), 4,
					GameContext.get().getInfoData().getVersionCode());
			m_nState = AUTH_CONNECT;
		}
	}

	/**
	 * 通信完了チェック
	 */
	private void authConnect() {
		final GameContext context = GameContext.get();
		final MainScreen app = context.getScreen();
		final BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		boolean freeMember = false;
		// Handled connect states are 2 for success, 0 for not running, -4 for maintenance, and -1,
		// -2 and -3 for failures; any other value just keeps polling.
		switch (auth.getConnectState()) {
		case 2: //成功
			auth.cancel();
			GameDefine.log(TAG, "authConnect connection finished");
			// The reply is saved before the update check, so GameSettings holds it even if the
			// update dialog exits the app.
			applyAuthResult();
			if (auth.isExistUpdate()) {

				m_nState = AUTH_VERUP_CHECK;
			} else {
				m_nState = AUTH_RESULT;
			}
			break;
		case 0: //未接続
			GameDefine.loge(TAG, "authConnect connection is not running");
			break;
		case -4: //メンテナンス中
			GameDefine.log(TAG, "authConnect connection server maintenance");
			// authStatus -1 makes AuthWrapper show a connection error once auth reaches
			// AUTH_FINISHED.
			context.getGameSettings().authStatus = -1;
			context.saveData();

			// With a maintenance URL, the positive button opens it and exits the app; without one,
			// every choice just finishes auth.
			if (auth.isExistMaintenanceURL()) {
				app.getDialogFactory().doShowDialog("サーバメンテナンス",
						auth.getMessage(), "OK", "CANCEL", 2,
						new DialogListener() {

							@Override
							public void onPositiveSelected() {
								super.onPositiveSelected();
								m_nState = AUTH_FINISHED;
								PlatformFactory.get().siteJump(auth.getMaintenanceURL());
								Gdx.app.exit();
							}

							@Override
							public void onNegativeSelected() {
								super.onNegativeSelected();
								m_nState = AUTH_FINISHED;
							}

							@Override
							public void onCancelSelected() {
								super.onCancelSelected();
								m_nState = AUTH_FINISHED;
							}
						});
			} else {
				app.getDialogFactory().doShowDialog("サーバメンテナンス",
						auth.getMessage(), "OK", "CANCEL", 1,
						new DialogListener() {
							@Override
							public void onPositiveSelected() {
								super.onPositiveSelected();
								m_nState = AUTH_FINISHED;
							}

							@Override
							public void onCancelSelected() {
								super.onCancelSelected();
								m_nState = AUTH_FINISHED;
							}
							
						});
				
			}
			// This is set after the dialog is shown. The listener later replaces it with
			// AUTH_FINISHED, and until then auth() idles.
			m_nState = AUTH_MAINTENANCE;
			break;
        case -1:
			 // Internal codes -5 and -4 switch to free play. Any other code falls through to the
			 // -2/-3 failure branch below.
			 switch (auth.getInternalErrorCode()) {
				 case -5 :
				 case -4 :
					 freeMember = true; //キャリアをフリーにする
					 PlatformFactory.get().doFreePlay();
					 break;
				 default :
					 break;
			 }

			//フリーの端末だった場合処理を続ける
			if(freeMember) {
				context.saveData();

				// m_nState is AUTH_CONNECT here, since authConnect only runs in that state, so
				// closing the dialog resumes polling the connection.
				m_nPreservedState = m_nState;
				app.getDialogFactory().doShowDialog("認証エラー", ERROR_MESSAGE, 1,
						new DialogListener() {

							@Override
							public void onPositiveSelected() {
								super.onPositiveSelected();
								m_nState = m_nPreservedState;
							}

							@Override
							public void onCancelSelected() {
								super.onCancelSelected();
								m_nState = m_nPreservedState;
							}

						});
				// Unlike the -2/-3 branch, authStatus is not set to -1 on this free-play path.
				m_nState = AUTH_ERROR;
				GameDefine.log(TAG, "authConnect() freeMember show dialog");
				break;
			}
			// フリー以外は通信エラーとして扱う
        case -2:
        case -3:
            GameDefine.log(TAG, "authConnect connection failed");
            context.getGameSettings().authStatus = -1;
            context.saveData();

            app.getDialogFactory().doShowDialog("認証エラー", ERROR_MESSAGE, 1);
            m_nState = AUTH_ERROR;
            break;
		default:
			break;
		}

		// This is checked after the switch, so a BACK press overrides whatever state this call
		// chose.
		if (BsTouch.get().isKeyPressed(Input.Keys.BACK)) {
			m_nState = AUTH_BACK;
		}
	}

	/**
	 * Applies the reply already held by BsTableGamesAuth3 and judges it at once, skipping the
	 * carrier and connect steps.
	 */
	public void applyAuthResultWithInitConnection() {
		applyAuthResult();
		authResult();
	}

	private void applyAuthResult() {
		final GameContext context = GameContext.get();
		final GameSettings gameSettings = context.getGameSettings();
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();

		// Every field is overwritten from the latest reply, then everything is persisted with a
		// single save.
		gameSettings.authStatus = auth.getUserStatus();
		gameSettings.carrierId = auth.getCarrierID();
		gameSettings.isFreeMember = auth.isFreeMember();

		gameSettings.strUID = auth.getUID();
		gameSettings.userID = auth.getUserID();
		gameSettings.nickName = auth.getName();


		context.saveData();

		GameDefine.log(TAG, "authConnect status=" + gameSettings.authStatus
				+ " :: userID = " + gameSettings.userID);
	}

	/**
	 * 認証結果判定
	 */
	private void authResult() {
		final GameContext context = GameContext.get();
		final MainScreen app = context.getScreen();

		GameDefine.log(TAG, "authResult authStatus="
				+ context.getGameSettings().authStatus);

		// Status 1 finishes. Status 0 switches to carrier 23 with the Android UUID as UID, then
		// finishes. Status -1 shows the server message and goes to AUTH_ERROR. Any other status
		// leaves the state unchanged, so this check repeats next call.
		switch (context.getGameSettings().authStatus) {
		case 1: // 正常
			m_nState = AUTH_FINISHED;
			break;
		case 0:
			// 入会してください。
			BsHttp.get().setCarrierId(23);
			BsTableGamesAuth3.get().setUseCarrier(23, "", true);
			BsTableGamesAuth3.get()
					.setUID(PlatformFactory.get().getAndroidUuid());
			GameDefine.log(TAG, "authResult check user_id="
					+ BsTableGamesAuth3.get().getUserID() + ", uid="
					+ BsTableGamesAuth3.get().getUID());

			m_nState = AUTH_FINISHED;
			break;

		case -1: // エラー
			app.getDialogFactory().doShowDialog("認証エラー",
					BsTableGamesAuth3.get().getMessage(), 1);
			m_nState = AUTH_ERROR;
			break;
		}
	}

	/**
	 * 強制/任意バージョンのチェック
	 */
	private void versionUpCheck() {
		final MainScreen app = GameContext.get().getScreen();
		// The dialog is shown once here; the next state polls its button index.
		app.getDialogFactory().doShowDialog("確認",
				BsTableGamesAuth3.get().getUpdateMessage(), 2);
		// An update kind of 2 is voluntary; every other value is handled as forced.
		if (BsTableGamesAuth3.get().getUpdateKind() == 2) { // 2:任意
			m_nState = AUTH_VERUP_VOLUNTARY;
		} else { // 1:強制
			m_nState = AUTH_VERUP_FORCE;
		}
	}

	/**
	 * 任意でバージョンアップ表示
	 */
	private void versionUpVoluntary() {
		final GameContext context = GameContext.get();
		final MainScreen app = context.getScreen();
		// Index -1 opens the update URL and exits. -2 or a cancel continues to AUTH_RESULT without
		// updating. With no choice made yet, polling continues.
		if (app.getDialogFactory().getStdButtonIndex() == -1) {
			context.getInfoData().siteJump(
					BsTableGamesAuth3.get().getUpdateURL());
			m_nState = AUTH_BACK;
			Gdx.app.exit();
		} else if (app.getDialogFactory().getStdButtonIndex() == -2
				|| app.getDialogFactory().IsCanceled()) {
			m_nState = AUTH_RESULT;
		}
	}

	/**
	 * 強制でバージョンアップ表示
	 */
	private void versionUpForce() {
		final GameContext context = GameContext.get();
		final MainScreen app = context.getScreen();

		if (app.getDialogFactory().getStdButtonIndex() == -1) {
			context.getInfoData().siteJump(
					BsTableGamesAuth3.get().getUpdateURL());
			m_nState = AUTH_BACK;
			Gdx.app.exit();
		} else if (app.getDialogFactory().getStdButtonIndex() == -2
				|| app.getDialogFactory().IsCanceled()) {
			// Declining a forced update leads to the cancel message and then to exit.
			m_nState = AUTH_VERUP_CANCEL_INIT;
		}
	}

	private void versionUpCancelDialogShow() {
		final MainScreen app = GameContext.get().getScreen();

		app.getDialogFactory().doShowDialog("エラー",
				BsTableGamesAuth3.get().getUpdateCancelMessage(), 1);
	}

	private void versionUpCancelCheck() {
		final MainScreen app = GameContext.get().getScreen();

		// Only index -1 or a cancel exits; otherwise the dialog keeps waiting.
		if (app.getDialogFactory().getStdButtonIndex() == -1
				|| app.getDialogFactory().IsCanceled()) {
			Gdx.app.exit();
		}
	}

	/**
	 * レシート確認
	 */
	private void authReceiptCheck() {
		int retState = PlatformFactory.get().updateCheckReceipt();
		// RECEIPT_CONNECT, or any value other than these two, keeps polling on the next call.
		if (retState == RECEIPT_FINISH) {
			authCarrierCheck();
		} else if (retState == RECEIPT_ERROR) {
			final GameContext context = GameContext.get();
			final MainScreen app = context.getScreen();

			app.getDialogFactory().doShowDialog("認証エラー",
					BsTableGamesAuth3.get().getMessage(), 1);
			m_nState = AUTH_ERROR;
		}
	}

	private void authCheckError() {
		final MainScreen app = GameContext.get().getScreen();

		// Waits for the error dialog to close, then finishes auth. The stored authStatus then
		// decides what AuthWrapper does.
		if (app.getDialogFactory().getStdButtonIndex() == -1
				|| app.getDialogFactory().IsCanceled()) {
				m_nState = AUTH_FINISHED;
		}
	}
}
