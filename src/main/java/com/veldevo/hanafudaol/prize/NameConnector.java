/*
 * Registers and fetches the player's name with two server URLs through a static state machine.
 * initialize must run first, since mState starts as null and the switch in connect throws a
 * NullPointerException on null. checkNameAndStartEditIfNotRegistered opens the name form, and its
 * listener only moves the state to NameUpdateConnectInit, so the request goes out on the next
 * connect() call. startGetNameProcess sets NameGetConnectInit and calls connect at once. Each
 * request sends a URL-encoded JSON body through PlatformFactory, and the reply updates
 * GameContext's name and PrizeManager's registration flag before the state returns to None, or to
 * NameEditing while a rejected form is still open.
 */
package com.veldevo.hanafudaol.prize;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NameConnector
{
	public NameConnector()
	{

	}

	/**
	 * connect acts only on the two Init states. None returns true, and the other states fall
	 * through to return false.
	 */
	enum State
	{
		None,

		NameEditing,

		NameUpdateConnectInit,		//名前更新接続リクエスト用パラメータ作成
		NameUpdateConnect,			//名前更新接続実行

		NameGetConnectInit,			//名前取得接続リクエスト用パラメータ作成
		NameGetConnect,				//名前取得接続実行
	}

	private static int mAppId = 0;
	private static String mName = "";
	private static State mState;

	private static String mUrlNameRegist = "";
	private static String mUrlNameGet = "";


	public static void initialize(final int appId, final String url, final String urlGet)
	{
		mAppId = appId;
		mUrlNameRegist = url;
		mUrlNameGet = urlGet;

		mState = State.None;
	}

	/**
	 * Returns true when a name is already registered. Otherwise it opens the name-only form and
	 * returns false.
	 */
	public static boolean checkNameAndStartEditIfNotRegistered()
	{
		PrizeManager manager = PrizeManager.get();
		if(manager.isNameRegistered()){
			return true;
		}

		setState(State.NameEditing);

		NameAndMailDialog.createAndShowRegistNameAndMailDialog(NameAndMailDialog.EDIT_DIALOG_TYPE_ONLINEBATTLE_NAME,
			new NameAndMailEditListener() {
				@Override
				public void onCancel(int showType) {
					setState(State.None);
					NameAndMailDialog.closeDialog();
				}

				@Override
				public void onFinish(int showType) {
					setState(State.NameUpdateConnectInit);
					// The name checked by the dialog is kept for the next update request.
					NameConnector.mName = NameAndMailDialog.getInputName();
				}
		});

		return false;
	}

	public static void startGetNameProcess()
	{
		setState(State.NameGetConnectInit);

		connect();
	}

	/**
	 * Returns true only when idle. Starting a request and every in-between state return false; for
	 * example, NameEditing returns false and does nothing.
	 */
	public static boolean connect()
	{
		switch(mState)
		{
		case None:
		{
			//何もしない
			return true;
		}

		case NameUpdateConnectInit:
		{
			//サーバ接続用のパラメータ作成
			nameUpdateConnectInit();
			break;
		}

		case NameGetConnectInit:
		{
			//サーバ接続用のパラメータ作成
			nameGetConnectInit();
			break;
		}
		}

		return false;
	}

	private static void nameUpdateConnectInit()
	{
		JSONObject json = new JSONObject();
		String dstData;
		try {
			BsTableGamesAuth3 auth = BsTableGamesAuth3.get();

			json.put("app_id", mAppId);
			json.put("uid", auth.getUID());
			json.put("carrier", auth.getCarrierID());
			json.put("regist_name", mName);

			String sendBuf = json.toString();
			// The JSON is URL-encoded so that it can travel as the value of the form field "json".
			dstData = URLEncoder.encode(sendBuf, "UTF-8");
			dstData = "json=" + dstData;
		} catch (Exception e) {
			if(BsLog.isEnable()) BsLog.warning("NameConnector", "nameUpdateConnectInit create error e=" + e);

			//送信失敗時には何もしない
			setState(State.None);

			return;
		}

		//送信情報作成完了なので送信実行
		setState(State.NameUpdateConnect);

		PlatformFactory.get().sendConnection(mUrlNameRegist, dstData, new ConnectionResponseListener()
		{
			@Override
			public void onComplete(byte[] downloadData)
			{
				String strBuf = new String(downloadData);
				int retCode;
				try {
					JSONObject json = new JSONObject(strBuf);
					retCode = json.getInt("ret");
					BsLog.info("NameConnector", "nameUpdateConnectInit retCode=" + retCode + ", " + "strBuf=" + strBuf);

				} catch (Exception e) {
					// A body that cannot be parsed is treated as code 0, which is a connection
					// error.
					retCode = 0;
				}

				boolean checkSuccess = NameAndMailDialog.checkNameRegistResult(retCode);
				// After a rejection, the state is NameEditing only while the form is still open,
				// so the user can save again, which sets NameUpdateConnectInit once more.
				if(!checkSuccess) {
					if(NameAndMailDialog.getDialog() == null) {
						setState(State.None);
					} else {
						setState(State.NameEditing);
					}
				} else {
					// Any code other than 0 or 2 counts as success.
					GameContext.get().changeName(mName);

					PrizeManager manager = PrizeManager.get();
					manager.setNameRegistered();

					setState(State.None);
				}
			}

			@Override
			public void onFailed(int responseCode, String responseMessage)
			{
				BsLog.info("NameConnector", "nameUpdateConnectInit responseCode=" + responseCode + ", " + "responseMessage=" + responseMessage);
				// A transport failure closes the form and shows the generic connection error.
				NameAndMailDialog.closeDialog();
				NameAndMailDialog.showMessageErrorDialog();
				setState(State.None);
			}
		});

	}


	private static void nameGetConnectInit() {
		JSONObject json = new JSONObject();
		String dstData;
		try {
			BsTableGamesAuth3 auth = BsTableGamesAuth3.get();

			json.put("app_id", mAppId);
			json.put("uid", auth.getUID());
			json.put("carrier", auth.getCarrierID());

			String sendBuf = json.toString();
			dstData = URLEncoder.encode(sendBuf, "UTF-8");
			dstData = "json=" + dstData;
		}
		catch (Exception e) {

			if(BsLog.isEnable()) BsLog.warning("NameConnector", "nameGetConnectInit create error e=" + e);

			//送信失敗時には何もしない
			setState(State.None);

			return;
		}

		setState(State.NameGetConnect);

		PlatformFactory.get().sendConnection(mUrlNameGet, dstData, new ConnectionResponseListener()
		{
			@Override
			public void onComplete(byte[] downloadData)
			{
				String commData = new String(downloadData);
				try {
					JSONObject json = new JSONObject(commData);
					int retCode = json.getInt("ret");
					if(retCode == 1) {
						// The returned name arrives URL-encoded and is applied even when a rename
						// is being forced.
						String name = URLDecoder.decode(json.getString("name"), "UTF-8");
						GameContext.get().changeName(name);

						boolean nameRegistered = true;
						int tmpForceNameChange = json.getInt("force_name_change");
						// The name counts as registered only when force_name_change is 0.
						nameRegistered = tmpForceNameChange == 0;

						if(nameRegistered) {
							//名前の登録完了状態を更新
							PrizeManager manager = PrizeManager.get();
							manager.setNameRegistered();
						}
						BsLog.info("NameConnector", "nameGetConnectInit name=" + name + ", " + "nameRegistered=" + nameRegistered);
					}
					BsLog.info("NameConnector", "nameGetConnectInit retCode=" + retCode + ", " + "strBuf=" + commData);

				} catch (Exception e) {
				}

				// Reached both after a good parse and after a parse error, because that exception
				// is ignored.
				setState(State.None);
			}

			@Override
			public void onFailed(int responseCode, String responseMessage)
			{
				BsLog.info("NameConnector", "nameGetConnectInit responseCode=" + responseCode + ", " + "responseMessage=" + responseMessage);
				setState(State.None);
			}
		});

	}


	/**
	 * Every transition goes through here, so each change is logged with its old and new state.
	 */
	private static void setState(State state)
	{
		BsLog.info("NameConnector", "setState mState=" + mState + " to state=" + state);
		mState = state;
	}

}
