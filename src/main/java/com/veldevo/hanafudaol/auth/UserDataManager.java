/*
 * Singleton that keeps the device UUID through UserData and runs the account-transfer flow against
 * the server. Every request goes through connect, which marks the single connection slot CONNECT
 * and sends form-encoded JSON. The network callback only stores the response. The game side then
 * polls updateConnect, updateReceiptUser or updateTakeover, and each of these calls applyResult to
 * parse and apply it. Transfer dialogs run on the handler's thread and only set mTakeoverState and
 * mTakeoverRequest. updateTakeover then sends the matching request, so one connection runs at a
 * time. Stale responses are dropped by mConnectNo.
 */
package com.veldevo.hanafudaol.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.R;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 端末UUIDの管理と、データ引き継ぎ(コード発行・入力・変換)を行うクラス
 * UUIDの保存はUserDataへ委譲する
 */
public class UserDataManager
{
	private static final String TAG = "UserDataManager";

	/**
	 * Eager singleton; get always returns this instance.
	 */
	private static final UserDataManager self = new UserDataManager();

	/** 通信状態 */
	public enum ConnectState
	{
		NONE,		// 未接続
		CONNECT,	// 接続中
		FINISH,		// 成功
		ERROR,		// 失敗
	}

	/** 引き継ぎ処理の状態 */
	public enum TakeoverState
	{
		NONE,				// 何もしていない
		SELECT,				// ダイアログで入力待ち
		ISSUE_CONNECT,		// コード発行の通信
		CHECK_CONNECT,		// コード確認の通信
		CONVERT_CONNECT,	// データ変換の通信
		FINISH,				// 終了(キャンセル含む)
		ERROR,				// 通信エラー
		REAUTH,				// 変換済み、認証やり直し
	}

	/** 接続の種類 */
	private enum ConnectType
	{
		NONE,
		PACKAGE,
		TAKEOVER_DEVICE,
		RECEIPT,
		ISSUE_CODE,
		CHECK_CODE,
		CONVERT,
	}

	// パスワードは半角英数字4～8文字
	private static final String PASSWORD_RULE = "[0-9a-zA-Z]{4,8}";

	private Activity mActivity = null;
	private Handler mHandler = null;
	private int mAppId = 0;
	private boolean mDebugMode = false;

	private final UserData mUserData = new UserData();
	/**
	 * Starts with only this app's package and is replaced after a successful PACKAGE response.
	 * setUUID and searchUUIDFile work on whatever it holds at the time.
	 */
	private List<String> mPackageList = new ArrayList<String>();

	/**
	 * Volatile fields are written on the network or dialog thread and read on the polling thread.
	 */
	private volatile ConnectState mConnState = ConnectState.NONE;
	private ConnectType mConnType = ConnectType.NONE;
	/**
	 * Incremented by each connect and captured by that request's callback. A response whose number
	 * no longer matches belongs to an older request and is ignored.
	 */
	private int mConnectNo = 0;
	private volatile boolean mReceived = false;
	private volatile String mReceivedData = null;
	/**
	 * Generated before registration and saved only after the server answers with status 1.
	 */
	private String mNewUUID = null;

	private volatile TakeoverState mTakeoverState = TakeoverState.NONE;
	/**
	 * Set by the dialogs, then cleared and acted on by updateTakeover, so each dialog confirmation
	 * sends exactly one request.
	 */
	private volatile boolean mTakeoverRequest = false;
	private String mTakeoverCode = null;
	private String mTakeoverPassword = null;

	public static UserDataManager get()
	{
		return self;
	}

	/**
	 * 初期化し、自アプリのContentProviderからUUIDを読み込みます
	 */
	public void initialize(Activity activity, Handler handler, int appId)
	{
		mActivity = activity;
		mHandler = handler;
		mAppId = appId;
		// Reset to the own package, so a repeated initialize drops any package list received
		// earlier.
		mPackageList = new ArrayList<String>();
		mPackageList.add(activity.getPackageName());
		mUserData.initialize(activity);
	}

	/**
	 * trueの時は開発用のURLへ接続します
	 */
	public void setDebugMode(boolean debug)
	{
		mDebugMode = debug;
	}

	/**
	 * @return AndroidへのUUID、未登録の場合はnull
	 */
	public String getAndroidUUID()
	{
		return mUserData.getUUID();
	}

	public ConnectState getConnState()
	{
		return mConnState;
	}

	/**
	 * 姉妹アプリのパッケージ一覧の取得を開始します
	 */
	public void initPackageConnect(String url)
	{
		// Sent as an empty object; connect adds uid, carrier and app_id.
		connect(ConnectType.PACKAGE, url, new JSONObject());
	}

	/**
	 * 新しいUUIDを作り、サーバへの登録を開始します
	 */
	public void initTakeOverDeviceConnect(String url)
	{
		// The fresh UUID is not saved yet; the TAKEOVER_DEVICE branch of applyResult stores it
		// only on success.
		mNewUUID = mUserData.createRandomUUID();
		JSONObject info = new JSONObject();
		// If put fails, the error is only logged and the request still goes out with whatever
		// fields were set.
		try {
			info.put("uuid", mNewUUID);
		} catch (Exception e) {
			GameDefine.loge(TAG, "initTakeOverDeviceConnect error = " + e);
		}
		connect(ConnectType.TAKEOVER_DEVICE, url, info);
	}

	/**
	 * 通信結果を反映します
	 */
	public void updateConnect()
	{
		applyResult();
	}

	/**
	 * 姉妹アプリのContentProviderからUUIDを探します
	 */
	public void checkSearchUUID()
	{
		// Uses the current package list, so calling it after a PACKAGE response searches the
		// sister apps too.
		mUserData.searchUUIDFile(mActivity, mPackageList);
	}

	/**
	 * レシートを持つユーザの確認を開始します
	 */
	public void initCheckReceiptUserConnect()
	{
		// getUrl picks the development resource when setDebugMode(true) was called.
		String url = getUrl(R.string.url_check_receipt, R.string.url_check_receipt_dev);
		JSONObject info = new JSONObject();
		try {
			info.put("uuid", getAndroidUUID());
			info.put("receipt", BsTableGamesAuth3.get().getReceipt());
		} catch (Exception e) {
			GameDefine.loge(TAG, "initCheckReceiptUserConnect error = " + e);
		}
		connect(ConnectType.RECEIPT, url, info);
	}

	/**
	 * @return 通信が終わった(成功・失敗)ときtrue
	 */
	public boolean updateReceiptUser()
	{
		applyResult();
		// Both states last until the next connect. A state of NONE, when nothing was started,
		// returns false on every call.
		return mConnState == ConnectState.FINISH || mConnState == ConnectState.ERROR;
	}

	/*--------------------
	 * 引き継ぎ
	 --------------------*/

	/**
	 * エラーは一度だけ返し、次の引き継ぎを受け付けられるようにする
	 */
	public TakeoverState getTakeoverState()
	{
		// The state is read once, so the value returned is the one that was checked. ERROR is
		// reported a single time, and later calls see NONE.
		TakeoverState state = mTakeoverState;
		if (state == TakeoverState.ERROR) {
			mTakeoverState = TakeoverState.NONE;
		}
		return state;
	}

	public void clearTakeover()
	{
		// Only the transfer fields are reset; mConnState and a response already stored are left as
		// they are.
		mTakeoverState = TakeoverState.NONE;
		mTakeoverRequest = false;
		mTakeoverCode = null;
		mTakeoverPassword = null;
	}

	/**
	 * 引き継ぎの選択ダイアログを表示します
	 */
	public void createTakeoverSelectDialog()
	{
		// Set before the post, so the poller sees SELECT even before the dialog appears.
		mTakeoverState = TakeoverState.SELECT;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = inflate(R.layout.takeover_select);
				// A back-key cancel ends the flow with FINISH through createDialog.
				final AlertDialog dialog = createDialog(R.string.takeover_code, null, view, TakeoverState.FINISH);
				view.findViewById(R.id.issue_code_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showPolicyDialog();
					}
				});
				view.findViewById(R.id.enter_code_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showEnterCodeDialog();
					}
				});
				view.findViewById(R.id.close_takeover_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mTakeoverState = TakeoverState.FINISH;
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * 引き継ぎの通信を開始し、結果を反映します
	 */
	public void updateTakeover()
	{
		// Only the three connecting states do work. The request is sent on the first poll after a
		// dialog asks for it, and later polls only call applyResult until a response arrives.
		switch (mTakeoverState)
		{
			case ISSUE_CONNECT:
			case CHECK_CONNECT:
			case CONVERT_CONNECT:
			{
				if (mTakeoverRequest) {
					// Cleared before sending, so the next poll does not send the request again.
					mTakeoverRequest = false;
					sendTakeoverConnect();
				}
				applyResult();
				break;
			}
			default:
				break;
		}
	}

	private void sendTakeoverConnect()
	{
		JSONObject info = new JSONObject();
		try {
			info.put("uuid", getAndroidUUID());
			info.put("password", mTakeoverPassword);
			// The issue request carries no code. Check and convert both send the code from the
			// enter-code dialog, which is reused after the check succeeds.
			if (mTakeoverState != TakeoverState.ISSUE_CONNECT) {
				info.put("code", mTakeoverCode);
			}
		} catch (Exception e) {
			GameDefine.loge(TAG, "sendTakeoverConnect error = " + e);
		}

		switch (mTakeoverState)
		{
			case ISSUE_CONNECT:
				connect(ConnectType.ISSUE_CODE, getUrl(R.string.url_issue_code, R.string.url_issue_code_dev), info);
				break;
			case CHECK_CONNECT:
				connect(ConnectType.CHECK_CODE, getUrl(R.string.url_check_code, R.string.url_check_code_dev), info);
				break;
			case CONVERT_CONNECT:
				connect(ConnectType.CONVERT, getUrl(R.string.url_userdata_convert, R.string.url_userdata_convert_dev), info);
				break;
			default:
				break;
		}
	}

	// UIスレッドから通信を依頼する。送信はupdateTakeoverで行う
	private void requestTakeoverConnect(TakeoverState state)
	{
		// The flag is written before the state. updateTakeover reads the state first, so once it
		// sees a connecting state the flag is already true.
		mTakeoverRequest = true;
		mTakeoverState = state;
	}

	private void showPolicyDialog()
	{
		// Joins the seven policy texts with a newline between them and none at the start or end.
		StringBuilder message = new StringBuilder();
		int[] policies = { R.string.text_policy_1, R.string.text_policy_2, R.string.text_policy_3, R.string.text_policy_4,
				R.string.text_policy_5, R.string.text_policy_6, R.string.text_policy_7 };
		for (int id : policies) {
			if (message.length() > 0) {
				message.append("\n");
			}
			message.append(mActivity.getString(id));
		}

		View view = inflate(R.layout.takeover_policy);
		final AlertDialog dialog = createDialog(R.string.takeover_policy, message, view, TakeoverState.FINISH);
		view.findViewById(R.id.policy_agreement_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSetPasswordDialog();
			}
		});
		dialog.show();
	}

	/**
	 * Runs on the handler thread, because it is reached from a button click in the policy dialog.
	 */
	private void showSetPasswordDialog()
	{
		View view = inflate(R.layout.takeover_set_password);
		final AlertDialog dialog = createDialog(R.string.takeover_setpassword, mActivity.getString(R.string.text_password_rule), view, TakeoverState.FINISH);
		final EditText passwordEdit = (EditText)view.findViewById(R.id.passwordEdit);
		final TextView passwordWarning = (TextView)view.findViewById(R.id.passwordWarning);
		view.findViewById(R.id.set_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// The whole input must be 4 to 8 ASCII letters or digits. For example, "abcd1234"
				// passes, "abc" (3 characters) fails, and "ab-cd" fails. On failure the dialog
				// stays open with a warning.
				if (!password.matches(PASSWORD_RULE)) {
					passwordWarning.setText(R.string.text_password_warning);
					return;
				}
				dialog.dismiss();
				mTakeoverPassword = password;
				// The code request is not sent here; updateTakeover sends it on the next poll.
				requestTakeoverConnect(TakeoverState.ISSUE_CONNECT);
			}
		});
		dialog.show();
	}

	private void showIssuedCodeDialog(final String code)
	{
		// Posted to the handler because it is called from applyResult on the polling thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = inflate(R.layout.takeover_show_code);
				final AlertDialog dialog = createDialog(R.string.takeover_code, mActivity.getString(R.string.text_issue_code_finish), view, TakeoverState.FINISH);
				((TextView)view.findViewById(R.id.takeoverCodeText)).setText(mActivity.getString(R.string.takeover_code) + "：" + code);
				((TextView)view.findViewById(R.id.takeoverPasswordText)).setText(mActivity.getString(R.string.takeover_password) + "：" + mTakeoverPassword);
				view.findViewById(R.id.issue_code_finish).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mTakeoverState = TakeoverState.FINISH;
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The code and password are not checked here; the server's CHECK_CODE status decides.
	 */
	private void showEnterCodeDialog()
	{
		View view = inflate(R.layout.takeover_enter_password);
		final AlertDialog dialog = createDialog(R.string.takeover_entercode, mActivity.getString(R.string.text_enter_takeover_code), view, TakeoverState.FINISH);
		final EditText codeEdit = (EditText)view.findViewById(R.id.takeoverCodeEdit);
		final EditText passwordEdit = (EditText)view.findViewById(R.id.takeoverPasswordEdit);
		view.findViewById(R.id.enter_end_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mTakeoverCode = codeEdit.getText().toString();
				mTakeoverPassword = passwordEdit.getText().toString();
				requestTakeoverConnect(TakeoverState.CHECK_CONNECT);
			}
		});
		dialog.show();
	}

	/**
	 * Reached only when CHECK_CODE returns status 1. Each field is read with optString, so a
	 * missing key shows as an empty string.
	 */
	private void showCheckUserDialog(final JSONObject result)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = inflate(R.layout.takeover_check_user);
				final AlertDialog dialog = createDialog(R.string.text_hit_takeover_data, mActivity.getString(R.string.text_convert_data), view, TakeoverState.FINISH);
				String before = mActivity.getString(R.string.text_before_data);
				String after = mActivity.getString(R.string.text_after_data);
				// Only the first line of each block, the user id, gets the before or after header.
				setUserText(view, R.id.beforeUserIdText, before, R.string.text_user_id, result.optString("before_user_id"));
				setUserText(view, R.id.beforeUserNameText, "", R.string.text_user_name, result.optString("before_name"));
				setUserText(view, R.id.beforeUserGPText, "", R.string.text_user_gp, result.optString("before_gp"));
				setUserText(view, R.id.afterUserIdText, after, R.string.text_user_id, result.optString("after_user_id"));
				setUserText(view, R.id.afterUserNameText, "", R.string.text_user_name, result.optString("after_name"));
				setUserText(view, R.id.afterUserGPText, "", R.string.text_user_gp, result.optString("after_gp"));
				view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The convert request reuses the code and password already stored from the
						// enter-code dialog.
						requestTakeoverConnect(TakeoverState.CONVERT_CONNECT);
					}
				});
				view.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mTakeoverState = TakeoverState.FINISH;
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The text is header, label and value joined with no separator.
	 */
	private void setUserText(View view, int viewId, String header, int labelId, String value)
	{
		((TextView)view.findViewById(viewId)).setText(header + mActivity.getString(labelId) + value);
	}

	private void showWrongCodeDialog()
	{
		// Shown for CHECK_CODE status 0; any other non-1 status goes through onConnectError
		// instead.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = inflate(R.layout.takeover_error);
				final AlertDialog dialog = createDialog(R.string.takeover_entercode, mActivity.getString(R.string.text_wrong_code), view, TakeoverState.FINISH);
				view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mTakeoverState = TakeoverState.FINISH;
					}
				});
				dialog.show();
			}
		});
	}

	private void showCompleteDialog()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = inflate(R.layout.takeover_complete);
				// 変換済みなので閉じ方によらず認証をやり直す
				final AlertDialog dialog = createDialog(R.string.takeover_complete, null, view, TakeoverState.REAUTH);
				view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mTakeoverState = TakeoverState.REAUTH;
					}
				});
				dialog.show();
			}
		});
	}

	private View inflate(int layoutId)
	{
		return LayoutInflater.from(mActivity).inflate(layoutId, null);
	}

	/**
	 * Every dialog cancel sets cancelState. Button handlers close with dismiss, which does not
	 * fire this listener, so they set the state themselves.
	 */
	private AlertDialog createDialog(int titleId, CharSequence message, View view, final TakeoverState cancelState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(titleId);
		if (message != null) {
			builder.setMessage(message);
		}
		builder.setView(view);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mTakeoverState = cancelState;
			}
		});
		return builder.create();
	}

	/*--------------------
	 * 通信
	 --------------------*/

	private String getUrl(int releaseId, int devId)
	{
		// Chooses the development URL when debug mode is on, otherwise the release URL.
		return mActivity.getString(mDebugMode ? devId : releaseId);
	}

	/**
	 * 送信前にCONNECTにする。結果は受け取るだけで、反映はapplyResultで行う
	 */
	private void connect(ConnectType type, String url, JSONObject info)
	{
		// Pre-increment gives each request a new number, and the callbacks below compare against
		// it.
		final int connectNo = ++mConnectNo;
		mConnType = type;
		// Cleared before sending, so a flag from an earlier request cannot be applied to this one.
		mReceived = false;
		mReceivedData = null;
		mConnState = ConnectState.CONNECT;

		String dstData;
		try {
			BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
			info.put("uid", auth.getUID());
			info.put("carrier", auth.getCarrierID());
			info.put("app_id", mAppId);
			// The body is "json=" followed by the UTF-8 URL-encoded JSON, which always includes
			// uid, carrier and app_id.
			dstData = "json=" + URLEncoder.encode(info.toString(), "UTF-8");
		} catch (Exception e) {
			GameDefine.loge(TAG, "connect error = " + e);
			// Nothing is sent, and mConnState becomes ERROR directly.
			mConnState = ConnectState.ERROR;
			return;
		}

		GameDefine.log(TAG, "connect type = " + type + ", url = " + url);
		PlatformFactory.get().sendConnection(url, dstData, new ConnectionResponseListener() {
			@Override
			public void onComplete(byte[] downloadData) {
				// Responses from superseded requests are dropped.
				if (connectNo == mConnectNo) {
					// Decoded with the platform default charset.
					mReceivedData = (downloadData != null) ? new String(downloadData) : null;
					mReceived = true;
				}
			}

			@Override
			public void onFailed(int responseCode, String responseString) {
				GameDefine.log(TAG, "connect failed code = " + responseCode + ", message = " + responseString);
				if (connectNo == mConnectNo) {
					// A failure is stored as null data, which applyResult treats as an error.
					mReceivedData = null;
					mReceived = true;
				}
			}
		});
	}

	private void applyResult()
	{
		// Does nothing unless the current connection is in progress and its response has arrived,
		// so it can be called every frame.
		if (mConnState != ConnectState.CONNECT || !mReceived) {
			return;
		}
		// Cleared first, so a response is applied only once.
		mReceived = false;

		JSONObject obj = null;
		// Stays -1 when no body arrived; obj then stays null and the error path is taken.
		int status = -1;
		try {
			if (mReceivedData != null) {
				// A body that is not JSON, or has no integer status, lands in the catch and is
				// treated as an error.
				obj = new JSONObject(mReceivedData.trim());
				status = obj.getInt("status");
			}
		} catch (Exception e) {
			GameDefine.loge(TAG, "applyResult parse error = " + e);
			obj = null;
		}

		if (obj == null) {
			onConnectError();
			return;
		}

		try {
			switch (mConnType)
			{
				case PACKAGE:
				{
					// Every type except CHECK_CODE treats any status other than 1 as an error.
					if (status != 1) {
						onConnectError();
						return;
					}
					JSONArray array = obj.getJSONArray("package_list");
					List<String> list = new ArrayList<String>();
					// 自アプリにも保存する
					list.add(mActivity.getPackageName());
					for (int i = 0; i < array.length(); i++) {
						String packName = array.getString(i);
						// Duplicates are skipped and order is kept. For example, a server list [a,
						// a, b] after the own package gives [own, a, b].
						if (!list.contains(packName)) {
							list.add(packName);
						}
					}
					mPackageList = list;
					break;
				}
				case TAKEOVER_DEVICE:
				{
					if (status != 1) {
						onConnectError();
						return;
					}
					// The UUID is written for every package in the current list.
					mUserData.setUUID(mActivity, mNewUUID, mPackageList);
					break;
				}
				case RECEIPT:
				{
					if (status != 1) {
						onConnectError();
						return;
					}
					// No change to the transfer state; only the receipt flag of BsTableGamesAuth3
					// is set.
					BsTableGamesAuth3.get().setReceiptTakeover(1);
					break;
				}
				case ISSUE_CODE:
				{
					if (status != 1) {
						onConnectError();
						return;
					}
					// Moving back to SELECT stops updateTakeover from polling while the code
					// dialog is open.
					mTakeoverState = TakeoverState.SELECT;
					showIssuedCodeDialog(obj.getString("code"));
					break;
				}
				case CHECK_CODE:
				{
					// 0はコードかパスワードの間違い
					if (status == 1) {
						// Status 1 opens the confirmation dialog and status 0 the wrong-code
						// dialog. Both move the state to SELECT so polling stops.
						mTakeoverState = TakeoverState.SELECT;
						showCheckUserDialog(obj);
					} else if (status == 0) {
						mTakeoverState = TakeoverState.SELECT;
						showWrongCodeDialog();
					} else {
						onConnectError();
						return;
					}
					break;
				}
				case CONVERT:
				{
					if (status != 1) {
						onConnectError();
						return;
					}
					// The new UUID is stored in UserData for all listed packages and in
					// BsTableGamesAuth3 before the completion dialog asks for re-authentication.
					String uuid = obj.getString("uuid");
					mUserData.setUUID(mActivity, uuid, mPackageList);
					BsTableGamesAuth3.get().setUUID(uuid);
					mTakeoverState = TakeoverState.SELECT;
					showCompleteDialog();
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			// A missing key such as package_list, code or uuid ends up here and is handled as a
			// connection error.
			GameDefine.loge(TAG, "applyResult error = " + e);
			onConnectError();
			return;
		}
		// Reached only when no branch returned early.
		mConnState = ConnectState.FINISH;
	}

	private void onConnectError()
	{
		// Only transfer requests also set mTakeoverState to ERROR. For other types the error is
		// visible only through getConnState.
		mConnState = ConnectState.ERROR;
		switch (mConnType)
		{
			case ISSUE_CODE:
			case CHECK_CODE:
			case CONVERT:
				mTakeoverState = TakeoverState.ERROR;
				break;
			default:
				break;
		}
	}
}
