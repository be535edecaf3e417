/*
 * Implements the platform interface that the shared game code calls, using Android services.
 * Key/value saves go to the default SharedPreferences, and raw bytes go to files in an app-private
 * "saved" directory. Most other calls forward to singleton managers (auth, take-over, web auth,
 * avatar, shop, item, prize, name) fetched through get(). initSavePath must run before the
 * byte-file methods, because those resolve names against PlatformFactory.getSavePath().
 * setConnectionManager must run before updateConnection or sendConnection, which use
 * mConnectionMgr without a null check. Network checks read the active network from
 * ConnectivityManager.
 */
package com.veldevo.hanafudaol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.auth.NewUserAuthManager;
import com.veldevo.hanafudaol.auth.OnAuthSelectDialogListener;
import com.veldevo.hanafudaol.auth.OnGoogleBillingCompletedListener;
import com.veldevo.hanafudaol.auth.TakeOverWrapper;
import com.veldevo.hanafudaol.auth.UserDataManager;
import com.veldevo.hanafudaol.auth.WebCarrierAuthManager;
import com.veldevo.hanafudaol.avatar.LetsAvatarEditDialog;
import com.veldevo.hanafudaol.avatar.LetsAvatarEditDialogListener;
import com.veldevo.hanafudaol.avatar.showAvatarWebView;
import com.veldevo.hanafudaol.connection.ConnectionManager;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.connection.UrlManager;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.item.ItemManager;
import com.veldevo.hanafudaol.item.ShopView;
import com.veldevo.hanafudaol.option.OptionDialog;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.platform.PlatformFactoryInterface;
import com.veldevo.hanafudaol.prize.NameConnector;
import com.veldevo.hanafudaol.prize.PrizeManager;
import com.veldevo.hanafudaol.system.option.OptionDialogListener;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.util.TouchEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPlatformFactory implements PlatformFactoryInterface {
	private static final String TAG = "AndroidPlatformFactory";
	AndroidApplication mApp;
	ConnectionManager mConnectionMgr;

	public AndroidPlatformFactory(AndroidApplication app) {
		mApp = app;
	}
	public void setConnectionManager(ConnectionManager mgr) {
		mConnectionMgr = mgr;
	}
	@Override
	public void initSavePath() {
		// The directory sits under the app's internal files dir. The result of mkdir is ignored,
		// so a failed creation only shows up later, when saveByteToFile returns false.
		File hanafudaDirectory = new File(mApp.getFilesDir(), "saved");
		if (! hanafudaDirectory.exists()) {
			hanafudaDirectory.mkdir();
		}
		// Publishes the path statically, and both byte-file methods build their File from it, so
		// they rely on this having run first.
		PlatformFactory.setSavePath(hanafudaDirectory.getPath());
	}

	@Override
	public void saveToFile(String key, String data) {
		// Despite its name, this writes to the default SharedPreferences, not to the save
		// directory. apply() persists asynchronously and reports no failure.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getContext());
		prefs.edit().putString(key, data).apply();
	}

	@Override
	public void saveToFile(String key, int data) {
		// Stored as an int, so reading this key through the String overload of readFromFile makes
		// SharedPreferences throw ClassCastException.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getContext());
		prefs.edit().putInt(key, data).apply();
	}

	@Override
	public boolean saveByteToFile(String fileName, byte[] data, int dataLength) {
		// Returns true only when the file opened and dataLength bytes were written and closed. Any
		// exception is printed and yields false. Example: a 100-byte array with dataLength 40
		// writes the first 40 bytes, and FileOutputStream replaces any earlier content of the
		// file.
		boolean success = false;
		try {
			File newFile = new File(PlatformFactory.getSavePath(), fileName);
			BufferedOutputStream saveStream = new BufferedOutputStream(new FileOutputStream(newFile));
			try {
				saveStream.write(data, 0, dataLength);
			} finally {
				// Closing in finally releases the descriptor even when write throws. A failure
				// during close also reaches the catch and returns false.
				saveStream.close();
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public String readFromFile(String key, String defaultData) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getContext());
		// Returns defaultData when the key is absent.
		return prefs.getString(key, defaultData);
	}

	@Override
	public int readFromFile(String key, int defaultData) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getContext());
		return prefs.getInt(key, defaultData);
	}

	@Override
	public boolean readByteFromFile(String fileName, byte[] data) {
		boolean success = false;
		try {
			File newFile = new File(PlatformFactory.getSavePath(), fileName);
			BufferedInputStream saveStream = new BufferedInputStream(new FileInputStream(newFile));
			try {
				// A missing file makes the FileInputStream constructor throw
				// FileNotFoundException, which is caught and gives false. Success means only that
				// opening and reading raised no exception.
				saveStream.read(data);
			} finally {
				saveStream.close();
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public void deleteFromFile(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getContext());
		// commit() is synchronous, unlike the apply() used by the setters, so the removal is on
		// disk when this returns.
		prefs.edit().remove(key).commit();
	}

	@Override
	public boolean checkExistOnKey(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getContext());
		return prefs.contains(key);
	}

	@Override
	public void showMemberDialog(final OnAuthSelectDialogListener authListener,
								 final OnGoogleBillingCompletedListener completedListener) {
		NewUserAuthManager.get().showAuthDialog(authListener, completedListener);
	}
	@Override
	public void setAuthSelectDialogListener(OnAuthSelectDialogListener authListener) {
		NewUserAuthManager.get().setAuthListener(authListener);
	}

	@Override
	public void showOptionDialog(final OptionDialogListener listener, final CommonListener dismissListener) {
		// The dialog is built and shown inside a Runnable posted to the application handler, so
		// the calling thread never touches views. This method returns before the dialog appears.
		mApp.getHandler().post(new Runnable() {
			@Override
			public void run() {
				OptionDialog dialog = new OptionDialog(mApp, listener, dismissListener);
				dialog.show();
			}
		});
	}

	@Override
	public boolean isAndroidUuidEmpty() {
		return TakeOverWrapper.get().isAndroidUuidEmpty();
	}
	@Override
	public void initPackageAuth() {
		TakeOverWrapper.get().initPackageAuth();
	}
	@Override
	public int updatePackageAuth() {
		return TakeOverWrapper.get().updatePackageAuth(mApp);
	}
	@Override
	public String getAndroidUuid() {
		return UserDataManager.get().getAndroidUUID();
	}
	@Override
	public void setTakeOverProcess() {
		TakeOverWrapper.get().setTakeOverProcess();
	}
	@Override
	public int updateTakeOverProcess() {
		return TakeOverWrapper.get().updateTakeOverProcess();
	}
	@Override
	public void doFreePlay() {
		NewUserAuthManager.get().doFreePlay();
	}
	@Override
	public boolean isGooglePlayBillingProcessing() {
		// True only while the billing state equals 2; every other state value gives false.
		return NewUserAuthManager.get().getGoogleBillingFinished() == 2;
	}
	@Override
	public boolean isStartReceiptFinish() {
		return NewUserAuthManager.get().isStartReceiptCheckFinished();
	}
	@Override
	public void initReceiptCheck() {
		TakeOverWrapper.get().initReceiptCheck();
	}
	@Override
	public int updateCheckReceipt() {
		return TakeOverWrapper.get().updateReceiptCheck();
	}
	@Override
	public void doCarrierMember() {
		NewUserAuthManager.get().doMember();
	}

	@Override
	public void initializeWebCarrierAuthManager(String urlWebTokenRegist, String urlWebTokenLogin, String urlAndroidSiteEntry) {
		WebCarrierAuthManager.get().initialize(urlWebTokenRegist, urlWebTokenLogin, urlAndroidSiteEntry);
	}
	@Override
	public boolean setupWebAuthTokenCreateConnection() {
		return WebCarrierAuthManager.get().setupTokenCreateConnection();
	}
	@Override
	public boolean updateWebAuthProcess() {
		return WebCarrierAuthManager.get().updateProcess();
	}
	@Override
	public boolean siteJump(String urlScheme) {
		// Any exception from parsing or startActivity is swallowed and reported as false. An
		// example is ActivityNotFoundException when no app handles the scheme.
		boolean result = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
			mApp.startActivity(intent);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}
	@Override
	public boolean siteJump(String urlScheme, int requestCode) {
		boolean result = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
			// The request code is persisted under "INTENT_REQUEST_CODE" before the launch, so it
			// is already stored when the activity result returns. If startActivityForResult then
			// throws, the value stays saved even though the method returns false.
			PlatformFactory.get().saveToFile("INTENT_REQUEST_CODE", requestCode);
			mApp.startActivityForResult(intent, requestCode);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public void createAvatarWebView() {
		GameContext context = GameContext.get();
		String uid = BsTableGamesAuth3.get().getUID();
		int carrierId = BsTableGamesAuth3.get().getCarrierID();
		// The first argument is true for non-free members, so the edit URL depends on membership
		// as well as on UID and carrier.
		String url = UrlManager.getAvatarEditUrl(!context.getGameSettings().isFreeMember, uid, carrierId);
		showAvatarWebView showView = showAvatarWebView.get();
		// The order is initialize with the handler and app, then set the URL, then create the
		// view, so the view is built with the current handler and URL.
		showView.initialize(mApp.getHandler(), mApp);
		showView.setURL(url);
		showView.createWebView();
	}
	@Override
	public void showAvatarWebView(CommonListener listener) {
		showAvatarWebView showView = showAvatarWebView.get();
		showView.show(listener);
		// The avatarEditShow flag is cleared as soon as the show is requested, not when the view
		// closes.
		GameContext.get().getGameSettings().avatarEditShow = false;
	}
	@Override
	public void initializeAvatarEditDialog() {
		LetsAvatarEditDialog.get().initialize(mApp, mApp.getHandler());
	}
	@Override
	public boolean showAvatarEditDialog(final CommonListener touchedListener,
										final CommonListener closedListener,
										final CommonListener canceledListener) {
		// Adapts the three optional CommonListeners to the dialog callback interface; a null
		// listener turns its callback into a no-op.
		LetsAvatarEditDialogListener listener = new LetsAvatarEditDialogListener() {
			@Override
			public void onTouch() {
				if (touchedListener != null) touchedListener.execute();
			}

			@Override
			public void onClosed() {
				if (closedListener != null) closedListener.execute();
			}

			@Override
			public void onCanceled() {
				if (canceledListener != null) canceledListener.execute();
			}
		};
		// Returns whatever the dialog singleton reports for the show request.
		return LetsAvatarEditDialog.get().showLetsAvatarEditDialog(listener);
	}
	@Override
	public void initShopView(int appId, String urlItemInfo, String urlItemShop) {
		ShopView.get().initialize(mApp.getHandler(), appId, urlItemInfo, urlItemShop);
	}
	@Override
	public void initItemManager(int appId, String urlGet, String urlUse) {
		ItemManager.get().initialize(mApp, mApp.getHandler(), appId, urlGet, urlUse);
	}
	@Override
	public void initPrizeManager(int appId, String urlGet, String urlShow, String urlInput) {
		PrizeManager.get().initialize(mApp, mApp.getHandler(), appId, urlGet, urlShow);
	}
	@Override
	public void initNameConnector(int appId, String urlChange, String urlGet) {
		NameConnector.initialize(appId, urlChange, urlGet);
	}
	@Override
	public void initItemConnect() {
		ItemManager.get().initItemConnect();
	}
	@Override
	public boolean applyItemConnectResult(JsonValue json, String keyPrefix) {
		// The keyPrefix selects which prefixed JSON keys the item manager reads.
		return ItemManager.get().applyResultData(json, keyPrefix);
	}
	@Override
	public boolean applyGetPrizeConnectResult(JsonValue json, String keyPrefix) {
		// Any exception from applying the prize data is logged and turned into false, so the
		// caller gets a status and no throw.
		boolean result = false;
		try {
			PrizeManager.get().onApplyPrizeGetInfo(json, keyPrefix);
			result = true;
		} catch (Exception e) {
			GameDefine.loge(TAG, "applyGetPrizeConnectResult exception="+e.getMessage());
		}
		return result;
	}
	@Override
	public void preloadPrizeWebView() {
		PrizeManager.get().preloadPrizeWebView();
	}
	@Override
	public boolean isPrizeWebViewLoaded() {
		return PrizeManager.get().isPrizeWebViewLoaded();
	}
	@Override
	public void clearPrizeWebViewLoaded() {
		PrizeManager.get().clearPrizeWebViewLoaded();
	}
	@Override
	public void showPrizeProcess() {
		PrizeManager.get().showPrizeProcess();
	}
	@Override
	public void executeInputPrizeMailProcess() {
		PrizeManager.get().executeInputNameAndMail(1);
	}
	@Override
	public boolean updatePrizeManaager() {
		return PrizeManager.get().connect();
	}
	@Override
	public boolean isNameRegistered() {
		return PrizeManager.get().isNameRegistered();
	}
	@Override
	public boolean updateNameEditProcess() {
		return NameConnector.connect();
	}
	@Override
	public boolean checkNameAndStartEditIfNotRegistered() {
		return NameConnector.checkNameAndStartEditIfNotRegistered();
	}
	// ItemManager
	@Override
	public String getItemTransCode() {
		return ItemManager.get().getTransCode();
	}
	@Override
	public void setItemTransCode(String code) {
		ItemManager.get().setTransCode(code);
	}
	@Override
	public void setItemTransContent(int value) {
		ItemManager.get().setTransContent(value);
	}
	@Override
	public int getItemTransContent() {
		return ItemManager.get().getTransContent();
	}
	@Override
	public int getItemCoinNum() {
		return ItemManager.get().getCoinNum();
	}
	@Override
	public void setShowCoinUseButton(boolean show) {
		// Maps the flag onto the shop view's separate show and hide calls. The same pattern is
		// used for the owned-coin view below.
		if (show) {
			ShopView.get().showCoinUseButton();
		} else {
			ShopView.get().hideCoinUseButton();
		}
	}
	@Override
	public void setShowCoinOwnedView(boolean show) {
		if (show) {
			ShopView.get().showOwnedCoinView();
		} else {
			ShopView.get().hideOwnedCoinView();
		}
	}
	@Override
	public int itemUseCheckConnect() {
		// Maps ItemManager result codes onto a compact range: 1→1, 2→2, 10→3, 99→4. Any other
		// code, including 0, returns 0. Example: 10 from connectWithGameProc returns 3.
		int result = 0;
		int resultPm = ItemManager.get().connectWithGameProc();
		switch (resultPm) {
			case 1: result = 1; break;
			case 2: result = 2; break;
			case 10: result = 3; break;
			case 99: result = 4; break;
		}
		return result;
	}
	// Shop
	@Override
	public void initShopConnect() {
		ShopView.get().reset();
	}
	@Override
	public boolean shopConnect() {
		return ShopView.get().connect();
	}
	@Override
	public boolean initShopShow(CommonListener dismissListener) {
		return ShopView.get().taskShopInit(dismissListener);
	}
	@Override
	public boolean updateShopView(TouchEvent touchEvent) {
		return ShopView.get().taskShop(touchEvent);
	}
	@Override
	public void hideShopView(CommonListener dismissCompleteListener) {
		ShopView.get().hide(dismissCompleteListener);
	}
	@Override
	public void drawShop() {
		ShopView.get().draw();
	}

	@Override
	public boolean initPrizeConnect(int carrierId, String imsiMd5, String imeiMd5, String uid) {
		// The user is registered with the prize manager under the GooglePlay platform, and uid is
		// the only caller value forwarded. The boolean result comes from setUserParam.
		return PrizeManager.get().setUserParam(PrizeManager.Platform.GooglePlay, null, null, uid, true);
	}

	@Override
	public boolean checkAndShowPrize() {
		PrizeManager prize = PrizeManager.get();
		// With no prize present, this returns true without connecting. It returns false only when
		// a prize was shown and the connection request then failed.
		if (prize.isExistPrize()) {
			prize.showPrizeInfo();
			if (!prize.connect()) {
				// 接続失敗
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// A null active network means no connection, so this returns false without calling
		// isConnected.
		boolean ret = (nInfo != null && nInfo.isConnected());
		return ret;
	}

	@Override
	public boolean isReleaseBuild() {
		// Hard-coded, so every build reports itself as a release build.
		return true;
	}

	@Override
	public int getNetworkType() {
		// Returns 1 for mobile and 2 for Wi-Fi. It returns -1 when there is no active network or
		// it is not connected. A connected network of any other type also stays -1 but is still
		// logged, for example -1 with the raw type value.
		int resultType = -1;
		ConnectivityManager cm = (ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if(netInfo != null) {
			if(netInfo.isConnected()) {
				switch(netInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					resultType = 1;
					break;
				case ConnectivityManager.TYPE_WIFI:
					resultType = 2;
					break;
				default:
					break;
				}
				GameDefine.log(TAG, "getNetworkType() netInfo.getType = "+netInfo.getType()+" / networkType = "+resultType);
			} 
			else {
				resultType = -1; /*サービスエリア圏外だとここ*/
				GameDefine.log(TAG, "getNetworkType() netInfo.isConnected = "+netInfo.isConnected());
			}
		}
		else {
			resultType = -1;
			GameDefine.log(TAG, "getNetworkType() netInfo = null");
		}
		return resultType;
	}

	@Override
	public void updateConnection() {
		// Drives the connection manager one step and needs setConnectionManager to have run first,
		// or this throws NullPointerException.
		mConnectionMgr.update();
	}

	@Override
	public void sendConnection(String url, String requestData, ConnectionResponseListener listener) {
		mConnectionMgr.sendData(url, requestData, listener);
	}

	@Override
	public void applyAuthResultData(String resultData, String keyPrefix) {
		try {
			// Prefix mode is switched on before each parse, so applyAuthResult reads keys with
			// keyPrefix.
			BsTableGamesAuth3.enableJsonKeyPrefix();
			JSONObject json = new JSONObject(resultData);
			BsTableGamesAuth3.get().applyAuthResult(json, keyPrefix);
		} catch (JSONException e) {
			// Malformed resultData is only logged, and the auth result stays unapplied with no
			// error returned to the caller.
			GameDefine.log(TAG, "applyAuthResultData resultData json parse failed e="+e.getMessage());
		}
	}
}
