package com.veldevo.BsSDK;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Stand-in for the sign-in SDK (BsTableGamesAuth3), not rebuilt: holds the user's sign-in state in
 * memory. The state comes from the login answer's auth_ keys (applyAuthResult):
 *   auth_status (1 member, 0 not a member, -1 error), auth_uid, auth_carrier_id, auth_user_id,
 *   auth_name, auth_message,
 *   auth_login_bonus_point, auth_login_bonus_days, auth_next_login_bonus_point,
 *   auth_next_login_bonus_days, auth_next_login_bonus_date (true/1: today is the special bonus day),
 *   auth_update_kind (0 none, 1 forced, 2 voluntary), auth_update_message, auth_update_url,
 *   auth_update_cancel_message, auth_maintenance (1: in maintenance), auth_maintenance_url,
 *   auth_web_auth_carrier_id, auth_web_auth_carrier_uid, auth_web_auth_carrier_sid.
 * The carrier check detects no phone carrier: it reports the carrier set by setUseCarrier, else 23
 * (Android), and takes the device UUID as UID when no UID is set.
 */
public class BsTableGamesAuth3 {
	private static final String TAG = "BsTableGamesAuth3";

	// carrier reported when none is fixed by setUseCarrier
	public static final int CARRIER_ANDROID = 23;

	// connect states (AuthState.authConnect)
	public static final int CONNECT_NONE = 0;
	public static final int CONNECT_RUNNING = 1;
	public static final int CONNECT_SUCCEEDED = 2;
	public static final int CONNECT_ERROR = -1;
	public static final int CONNECT_FAILED = -2;
	public static final int CONNECT_TIMEOUT = -3;
	public static final int CONNECT_MAINTENANCE = -4;

	private static final BsTableGamesAuth3 self = new BsTableGamesAuth3();

	// applyAuthResult reads prefixed keys only once this is on
	private static volatile boolean sJsonKeyPrefix = false;

	private String mUID = "";
	private String mUUID = "";
	private int mCarrierId = 0;
	private boolean mUseCarrier = false;
	private int mUseCarrierId = 0;
	private boolean mCarrierChecked = false;
	private int mInternalErrorCode = 0;

	private int mUserStatus = 0;
	private String mUserID = "";
	private String mName = "";
	private String mMessage = "";

	private String mReceipt = null;
	private int mReceiptTakeover = 0;

	private int mUpdateKind = 0;
	private String mUpdateMessage = "";
	private String mUpdateURL = "";
	private String mUpdateCancelMessage = "";
	private String mMaintenanceURL = "";

	private int mWebAuthCarrierID = 0;
	private String mWebAuthCarrierUID = "";
	private String mWebAuthCarrierSID = "";

	private boolean mNextLoginBonusDate = false;
	private int mLoginBonusPoint = 0;
	private int mLoginBonusDays = 0;
	private int mNextLoginBonusPoint = 0;
	private int mNextLoginBonusDays = 0;

	private int mConnectState = CONNECT_NONE;
	// raised by connect and cancel; a request finishing under an older number is dropped
	private int mConnectNo = 0;

	public static BsTableGamesAuth3 get() {
		return self;
	}

	public static void enableJsonKeyPrefix() {
		sJsonKeyPrefix = true;
	}

	/**
	 * Takes the user's state from the answer's keys (keyPrefix + name once enableJsonKeyPrefix ran).
	 */
	public synchronized void applyAuthResult(JSONObject json, String keyPrefix) {
		String prefix = (sJsonKeyPrefix && keyPrefix != null) ? keyPrefix : "";

		mUserStatus = json.optInt(prefix + "status", -1);
		String uid = optString(json, prefix + "uid");
		if (!uid.isEmpty()) {
			mUID = uid;
		}
		if (json.has(prefix + "carrier_id")) {
			mCarrierId = json.optInt(prefix + "carrier_id", mCarrierId);
		}
		mUserID = optString(json, prefix + "user_id");
		mName = optString(json, prefix + "name");
		mMessage = optString(json, prefix + "message");

		mLoginBonusPoint = json.optInt(prefix + "login_bonus_point", 0);
		mLoginBonusDays = json.optInt(prefix + "login_bonus_days", 0);
		mNextLoginBonusPoint = json.optInt(prefix + "next_login_bonus_point", 0);
		mNextLoginBonusDays = json.optInt(prefix + "next_login_bonus_days", 0);
		mNextLoginBonusDate = optFlag(json, prefix + "next_login_bonus_date");

		mUpdateKind = json.optInt(prefix + "update_kind", 0);
		mUpdateMessage = optString(json, prefix + "update_message");
		mUpdateURL = optString(json, prefix + "update_url");
		mUpdateCancelMessage = optString(json, prefix + "update_cancel_message");
		mMaintenanceURL = optString(json, prefix + "maintenance_url");

		mWebAuthCarrierID = json.optInt(prefix + "web_auth_carrier_id", 0);
		mWebAuthCarrierUID = optString(json, prefix + "web_auth_carrier_uid");
		mWebAuthCarrierSID = optString(json, prefix + "web_auth_carrier_sid");

		BsLog.info(TAG, "applyAuthResult status=" + mUserStatus + ", carrier=" + mCarrierId);
	}

	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	private static boolean optFlag(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return json.optBoolean(key, false);
	}

	public synchronized String getUID() {
		return mUID;
	}

	public synchronized void setUID(String uid) {
		mUID = uid == null ? "" : uid;
	}

	/**
	 * The device UUID. A UID that followed the old UUID follows the new one.
	 */
	public synchronized void setUUID(String uuid) {
		if (uuid == null) {
			uuid = "";
		}
		if (mUID.equals(mUUID)) {
			mUID = uuid;
		}
		mUUID = uuid;
	}

	public synchronized boolean isExistUID() {
		return !mUID.isEmpty();
	}

	public synchronized int getCarrierID() {
		return mCarrierId;
	}

	/**
	 * Fixes the carrier that the carrier check reports (when use is true); a non-empty uid becomes the UID.
	 */
	public synchronized void setUseCarrier(int carrierId, String uid, boolean use) {
		mUseCarrier = use;
		mUseCarrierId = carrierId;
		if (use) {
			mCarrierId = carrierId;
		}
		if (uid != null && !uid.isEmpty()) {
			mUID = uid;
		}
	}

	public synchronized boolean isFreeMember() {
		return mUserStatus != 1;
	}

	public synchronized int getUserStatus() {
		return mUserStatus;
	}

	public synchronized String getUserID() {
		return mUserID;
	}

	public synchronized String getName() {
		return mName;
	}

	public synchronized String getMessage() {
		return mMessage;
	}

	/**
	 * Google Play receipt waiting to be sent; none is ever taken here (the billing stand-in never pays).
	 */
	public synchronized String getReceipt() {
		return mReceipt;
	}

	public synchronized void setReceiptTakeover(int takeover) {
		mReceiptTakeover = takeover;
	}

	/**
	 * Drops a running connect and returns the connect state to 0.
	 */
	public synchronized void cancel() {
		mConnectNo++;
		mConnectState = CONNECT_NONE;
	}

	/**
	 * Runs the carrier check; its result is ready at once, so it always returns true.
	 */
	public synchronized boolean applyCarrierCheckProcess() {
		mCarrierId = mUseCarrier ? mUseCarrierId : CARRIER_ANDROID;
		if (mUID.isEmpty()) {
			mUID = mUUID;
		}
		mInternalErrorCode = 0;
		mCarrierChecked = true;
		BsLog.info(TAG, "applyCarrierCheckProcess carrier=" + mCarrierId + ", uid set=" + !mUID.isEmpty());
		return true;
	}

	/**
	 * True once the carrier check has run.
	 */
	public synchronized boolean waitCarrierCheckProcess() {
		return mCarrierChecked;
	}

	public synchronized int getInternalErrorCode() {
		return mInternalErrorCode;
	}

	/**
	 * Posts json={uid, uuid, carrier, app_id, version_code} to url and applies the answer (keys
	 * without prefix). The state: 1 running, 2 applied, -1 unreadable answer, -2 failed, -3 timeout,
	 * -4 maintenance.
	 */
	public synchronized void connect(final String url, int appId, int versionCode) {
		final int connectNo = ++mConnectNo;
		final int carrierId = mCarrierId;
		String body;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", mUID);
			json.put("uuid", mUUID);
			json.put("carrier", mCarrierId);
			json.put("app_id", appId);
			json.put("version_code", versionCode);
			body = "json=" + URLEncoder.encode(json.toString(), "UTF-8");
		} catch (Exception e) {
			BsLog.error(TAG, "connect error = " + e);
			mInternalErrorCode = -1;
			mConnectState = CONNECT_ERROR;
			return;
		}
		mConnectState = CONNECT_RUNNING;
		final String sendBody = body;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				onConnectFinished(connectNo, BsHttp.post(url, sendBody, carrierId));
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized void onConnectFinished(int connectNo, BsHttp.Result result) {
		if (connectNo != mConnectNo) {
			return;
		}
		if (result.state == BsHttp.TIMEOUT) {
			mConnectState = CONNECT_TIMEOUT;
			return;
		}
		if (result.state != BsHttp.OK) {
			mConnectState = CONNECT_FAILED;
			return;
		}
		try {
			JSONObject json = new JSONObject(new String(result.data, "UTF-8").trim());
			if (json.optInt("maintenance", 0) == 1) {
				mMessage = optString(json, "message");
				mMaintenanceURL = optString(json, "maintenance_url");
				mConnectState = CONNECT_MAINTENANCE;
				return;
			}
			applyAuthResult(json, "");
			mInternalErrorCode = 0;
			mConnectState = CONNECT_SUCCEEDED;
		} catch (Exception e) {
			BsLog.error(TAG, "connect answer error = " + e);
			mInternalErrorCode = -1;
			mConnectState = CONNECT_ERROR;
		}
	}

	public synchronized int getConnectState() {
		return mConnectState;
	}

	public synchronized boolean isExistUpdate() {
		return mUpdateKind != 0;
	}

	public synchronized int getUpdateKind() {
		return mUpdateKind;
	}

	public synchronized String getUpdateMessage() {
		return mUpdateMessage;
	}

	public synchronized String getUpdateURL() {
		return mUpdateURL;
	}

	public synchronized String getUpdateCancelMessage() {
		return mUpdateCancelMessage;
	}

	public synchronized boolean isExistMaintenanceURL() {
		return !mMaintenanceURL.isEmpty();
	}

	public synchronized String getMaintenanceURL() {
		return mMaintenanceURL;
	}

	public synchronized int getWebAuthCarrierID() {
		return mWebAuthCarrierID;
	}

	public synchronized String getWebAuthCarrierUID() {
		return mWebAuthCarrierUID;
	}

	public synchronized String getWebAuthCarrierSID() {
		return mWebAuthCarrierSID;
	}

	public synchronized boolean hasAcquiredCarrierUID() {
		return !mWebAuthCarrierUID.isEmpty();
	}

	public synchronized boolean getNextLoginBonusDate() {
		return mNextLoginBonusDate;
	}

	public synchronized int getLoginBonusPoint() {
		return mLoginBonusPoint;
	}

	public synchronized int getLoginBonusDays() {
		return mLoginBonusDays;
	}

	public synchronized int getNextLoginBonusPoint() {
		return mNextLoginBonusPoint;
	}

	public synchronized int getNextLoginBonusDays() {
		return mNextLoginBonusDays;
	}
}
