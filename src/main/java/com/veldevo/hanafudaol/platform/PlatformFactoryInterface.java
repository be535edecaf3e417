/*
 * Declares what the shared game code needs from its host platform: key-based and byte-file
 * storage, network state and site jumps, shop, item, receipt and prize flows, name and avatar
 * editing, posted connections and native dialogs. Several flows are split into an init or setup
 * call and a later update call that returns a boolean or int status, as with initPackageAuth and
 * updatePackageAuth. An implementation is registered through PlatformFactory.setPlatformFactory
 * and reached through PlatformFactory.get().
 */
package com.veldevo.hanafudaol.platform;

import com.badlogic.gdx.utils.JsonValue;
import com.veldevo.hanafudaol.auth.OnAuthSelectDialogListener;
import com.veldevo.hanafudaol.auth.OnGoogleBillingCompletedListener;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.system.option.OptionDialogListener;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.util.TouchEvent;

public interface PlatformFactoryInterface {
	
	//save load
	public void initSavePath();
	/**
	 * Storage is keyed by string. The int and String values each have a save overload and a read
	 * overload, and each read takes a default-value argument after the key.
	 */
	public boolean checkExistOnKey(String key);
	public void deleteFromFile(String key);
	public void saveToFile(String key, int value);
	public void saveToFile(String key, String value);
	public int readFromFile(String key, int defaultValue);
	public String readFromFile(String key, String defaultValue);
	/**
	 * Byte files are addressed by file name rather than by key and report success as a boolean.
	 * The save call takes a length that is separate from the array.
	 */
	public boolean saveByteToFile(String filename, byte[] data, int dataLength);
	public boolean readByteFromFile(String filename, byte[] data);
	

	public int getNetworkType();
	public boolean isConnectionAvailable();
	/**
	 * There are two overloads: one carries an int request code, and the other omits it.
	 */
	public boolean siteJump(String url, int requestCode);
	public boolean siteJump(String url);
	
	//configuration
	public boolean isReleaseBuild();
	
	//user id registration
	public String getAndroidUuid();
	
	//payment
	public void initItemManager(int appId, String urlGet, String urlUse);

	//network
	public void initPackageAuth();
	public int updatePackageAuth();
	/**
	 * The init methods that take an app id take it first, followed by the portal URLs they use.
	 */
	public void initPrizeManager(int appId, String urlGet, String urlShow, String urlInput);
	public boolean updatePrizeManaager();

	public void initializeAvatarEditDialog();
	public boolean showAvatarEditDialog(CommonListener onComplete, CommonListener onCancel, CommonListener onFaulty);

	public void initializeWebCarrierAuthManager(String urlWebTokenRegist, String urlWebTokenLogin, String urlAndroidSiteEntry);
	public boolean setupWebAuthTokenCreateConnection();
	public boolean updateWebAuthProcess();
	public void initShopConnect();
	public boolean shopConnect();
	public void initItemConnect();
	public int itemUseCheckConnect();
	public void initReceiptCheck();
	public int updateCheckReceipt();
	public void drawShop();
	public boolean updateShopView(TouchEvent touchEvent);
	public void setTakeOverProcess();
	public int updateTakeOverProcess();

	//shopview
	public void initShopView(int appId, String urlItemInfo, String urlItemShop);

	public void initNameConnector(int appId, String urlChange, String urlGet);
	public boolean checkAndShowPrize();

	//prizeview
	public void preloadPrizeWebView();
	
	//special connection
	public boolean checkNameAndStartEditIfNotRegistered();
	public boolean isNameRegistered();
	public void createAvatarWebView();
	public void showAvatarWebView(CommonListener closeListener);
	public boolean updateNameEditProcess();
	public void hideShopView(CommonListener onEnd);
	public boolean initPrizeConnect(int carrierId, String imsiMd5, String imeiMd5, String uid);
	public void showPrizeProcess();
	public boolean isPrizeWebViewLoaded();
	public void clearPrizeWebViewLoaded();
	public boolean initShopShow(CommonListener closeListener);
	public void doFreePlay();

	public void doCarrierMember();

	//post connection
	public void sendConnection(String url, String data, ConnectionResponseListener onGetData);
	public void updateConnection();

	//submit Ui
	public void showOptionDialog(OptionDialogListener optionListener, CommonListener dismissListener);
	public void showMemberDialog(OnAuthSelectDialogListener authListener, OnGoogleBillingCompletedListener billingListener);
	public void setAuthSelectDialogListener(OnAuthSelectDialogListener authListener);

	/**
	 * Both apply methods receive a parsed JSON result together with a string param and report the
	 * outcome as a boolean.
	 */
	public boolean applyItemConnectResult(JsonValue result, String param);
	public boolean applyGetPrizeConnectResult(JsonValue result, String param);
	public String getItemTransCode();
	public int getItemCoinNum();
	public int getItemTransContent();
	public void setItemTransContent(int content);
	public void setItemTransCode(String code);
	public void setShowCoinUseButton(boolean show);
	public void setShowCoinOwnedView(boolean show);
	public boolean isStartReceiptFinish();
	public void applyAuthResultData(String result, String param);
	public boolean isGooglePlayBillingProcessing();
	public void executeInputPrizeMailProcess();
	public boolean isAndroidUuidEmpty();
	
}
