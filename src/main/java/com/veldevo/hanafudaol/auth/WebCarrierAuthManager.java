/*
 * Starts member registration for web carriers and opens the registration site.
 * setupTokenCreateConnection picks the path from the carrier ID held by BsTableGamesAuth3. ID 20
 * goes straight to the site jump, while ID 21 first posts its uid and sid to a server to obtain a
 * token. The connection callbacks only change mProcessState, and the caller then polls
 * updateProcess, which performs the jump. initialize must supply the three URL templates first.
 */
package com.veldevo.hanafudaol.auth;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WebCarrierAuthManager {
	private static final WebCarrierAuthManager self = new WebCarrierAuthManager();
	
	private String mWebTokenRegistUrl;
	private String mWebJumpRegistUrl;
	private String mWebJumpRegistWithoutTokenUrl;
	
	/**
	 * Empty until a token is received. The with-token jump for ID 21 uses it as the third format
	 * argument.
	 */
	private String mWebAuthToken = "";
	
	public static WebCarrierAuthManager get()
	{
		return self;
	}
	
	public void initialize(String webTokenRegistUrl, String webJumpRegistUrl, String webJumpRegistWithoutTokenUrl) {
		mWebTokenRegistUrl = webTokenRegistUrl;
		mWebJumpRegistUrl = webJumpRegistUrl;
		mWebJumpRegistWithoutTokenUrl = webJumpRegistWithoutTokenUrl;
	}
	
	public boolean setupTokenCreateConnection() {
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		int carrierId = auth.getWebAuthCarrierID();
		String uid = auth.getWebAuthCarrierUID();
		String sid = auth.getWebAuthCarrierSID();
		
		// Only carrier IDs 20 and 21 are handled; any other returns false and leaves the state
		// unchanged.
		if (carrierId != 21
		&& carrierId != 20) {
			return false;
		}
		
		// ID 20 needs no token request and is ready to jump on the next updateProcess call.
		if (carrierId == 20) {
			mProcessState = ProcessState.SITE_JUMP_REGIST_WITH_TOKEN;
			return true;
		}
		
		// For ID 21, both uid and sid must be non-empty.
		if (uid.isEmpty() || sid.isEmpty()) {
			return false;
		}
		
		String dstData;
		try {
			JSONObject info = new JSONObject();
			info.put("uid", uid);
			info.put("sid", sid);
			info.put("carrier", carrierId);
			// The JSON is URL-encoded and sent as the form field json. For example, {"uid":"a"}
			// would become json=%7B%22uid%22%3A%22a%22%7D.
			dstData = URLEncoder.encode(info.toString(), "UTF-8");
			dstData = "json=" + dstData;
		} catch (Exception e) {
			BsLog.error("error", "WebCarrierAuthManager.setupTokenCreateConnection error = " + e);
			return false;
		}
		
		// Set before sending, so updateProcess idles through REGIST_TOKEN_CONNECTING until a
		// callback moves the state on.
		mProcessState = ProcessState.REGIST_TOKEN_CONNECTING;
		PlatformFactory.get().sendConnection(mWebTokenRegistUrl, dstData, new ConnectionResponseListener(){
			@Override
			public void onComplete(byte[] downloadData)
			{
	        	checkRegistTokenResult(new String(downloadData));
			}
			
			@Override
			public void onFailed(int responseCode, String responseMessage)
			{
				// A failed request still continues, jumping to the registration page without a
				// token.
				mProcessState = ProcessState.SITE_JUMP_REGIST_WITH_NOTOKEN;
			}
		});
		
		return true;
	}
	
	/** 会員登録プロセスステータス */
	enum ProcessState {
		NONE,                           //なにもしない
		REGIST_TOKEN_CONNECTING,        //サーバへトークンを取得するためのデータを送信した
		SITE_JUMP_REGIST_WITH_TOKEN,    //サイトジャンプで会員登録
		SITE_JUMP_REGIST_WITH_NOTOKEN,  //サイトジャンプで会員登録(トークン作成に失敗した場合)
	}
	
	ProcessState mProcessState = ProcessState.NONE;
	
	/**
	 * Returns true only when the state is NONE, and a call that performs a jump returns false. For
	 * ID 20, setup sets the with-token state, the first poll jumps and resets to NONE, and the
	 * second poll returns true.
	 */
	public boolean updateProcess()
	{
		boolean finished = false;

		if (mProcessState == ProcessState.NONE) {
			finished = true;
			return finished;
		}
		
		// REGIST_TOKEN_CONNECTING matches no case, so polling during the request does nothing and
		// returns false.
		switch (mProcessState) {
		case SITE_JUMP_REGIST_WITH_TOKEN:
			siteJumpRegistWithToken();
			break;
		case SITE_JUMP_REGIST_WITH_NOTOKEN:
			siteJumpRegistWithoutToken();
			break;
		}
		
		return finished;
	}
	
	private void checkRegistTokenResult(String result) {
		try
		{
			result = result.trim();

			JSONObject obj = new JSONObject(result);
			// Status must be exactly 1. error_msg is read before that check, so a reply without it
			// throws and also ends in the no-token path.
			boolean failed = obj.getInt("status") != 1;
			String error_msg = obj.getString("error_msg");

			if (failed) {
				throw new Exception("create token failed error=" + error_msg);
			}

			String token = obj.getString("token");
			// Every failure, including unparsable JSON or an empty token, falls back to the
			// no-token jump in the catch below.
			if (token.isEmpty()) {
				throw new Exception("token is empty error=" + error_msg);
			}

			mWebAuthToken = token;
			mProcessState = ProcessState.SITE_JUMP_REGIST_WITH_TOKEN;
			BsLog.info("info", "WebCarrierAuthManager.checkRegistTokenResult token received");
		}
		catch (Exception e)
		{
			BsLog.error("error", "WebCarrierAuthManager.checkRegistTokenResult exception=" + e.getMessage());
			mProcessState = ProcessState.SITE_JUMP_REGIST_WITH_NOTOKEN;
		}
	}
	
	private void siteJumpRegistWithToken() {
		String strURL;
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		int carrierId = auth.getWebAuthCarrierID();
		
		if (carrierId == 20) {
			// The registration URL template takes uid, carrier ID and token, and ID 20 always gets
			// an empty token.
			strURL = String.format(mWebJumpRegistUrl, auth.getWebAuthCarrierUID(), carrierId, "");
		}
		else {
			strURL = String.format(mWebJumpRegistUrl, auth.getWebAuthCarrierUID(), carrierId, mWebAuthToken);
		}
		
		PlatformFactory.get().siteJump(strURL, 100);
		// Resetting to NONE lets the next updateProcess call report completion.
		mProcessState = ProcessState.NONE;
	}
	
	private void siteJumpRegistWithoutToken() {
		String strURL;
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		
		// This template takes only the uid and the carrier ID.
		strURL = String.format(mWebJumpRegistWithoutTokenUrl, auth.getWebAuthCarrierUID(),  auth.getWebAuthCarrierID());
		PlatformFactory.get().siteJump(strURL, 100);
		mProcessState = ProcessState.NONE;
	}
}
