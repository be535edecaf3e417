/*
 * Android entry activity that wires the platform services into the libGDX game and forwards
 * lifecycle events to the authentication and user-data managers. onCreate registers the platform
 * factory, sets up UserDataManager, starts MainGame with the Android dialog, web view, number
 * picker and info implementations, and then initializes NewUserAuthManager. onStart checks a code
 * saved in the platform's file store to decide whether authentication must run again.
 * onActivityResult and onDestroy hand over to the auth manager before the framework.
 */
package com.veldevo.hanafudaol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.hanafudaol.auth.AuthWrapper;
import com.veldevo.hanafudaol.auth.NewUserAuthManager;
import com.veldevo.hanafudaol.auth.OnAuthSelectDialogListener;
import com.veldevo.hanafudaol.auth.UserDataManager;
import com.veldevo.hanafudaol.connection.ConnectionManager;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.platform.PlatformFactoryInterface;

public class AndroidLauncher extends AndroidApplication {
	private static final String TAG = "AndroidLauncher";

	/**
	 * Resource ids, not URLs; authInit resolves one of them with getString depending on
	 * GameDefine.isProductionConnect.
	 */
	public static final int BILLING_NOTES_URL = R.string.url_billing_notes_release;

	public static final int BILLING_NOTES_URL_DEV = R.string.url_billing_notes_dev;

	/**
	 * Created in onCreate on the main thread, so it is bound to that thread's looper; it is shared
	 * with UserDataManager and NewUserAuthManager.
	 */
	private Handler m_handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        BsLog.info(TAG, "onCreate called.");
        config.useAccelerometer = false;
        config.useCompass = false;
        
        m_handler = new Handler();

        // The factory is registered before initialize starts the game, and the same
        // ConnectionManager instance stays attached to it.
        AndroidPlatformFactory platformFactory = new AndroidPlatformFactory(this);
        platformFactory.setConnectionManager( new ConnectionManager( this ) );
        PlatformFactory.setPlatformFactory(platformFactory);
        
        AndroidInfoData appInfo = new AndroidInfoData(this);
        
        UserDataManager.get().initialize(this, m_handler, 4);
        // Debug mode is on for every build that does not connect to production.
        if(GameDefine.isProductionConnect()){
        	UserDataManager.get().setDebugMode(false);
        }else{
            UserDataManager.get().setDebugMode(true);
        }
        initialize(new MainGame(new AndroidWebViewFactory(this), new AndroidDialogFactory(this), new AndroidNumberPicker(this), appInfo), config);

		// Auth setup runs after initialize, so the game and the platform factory already exist
		// when the auth manager starts.
		authInit();
		
		if (GameDefine.isDebugFunctionValid()) {
			Gdx.app.setLogLevel(LOG_INFO);
		}
	}
	
	private void authInit(){
        NewUserAuthManager authManager = NewUserAuthManager.get();

        String strBillingUrl;
        if ( GameDefine.isProductionConnect() ){
        	strBillingUrl = this.getString( BILLING_NOTES_URL );
        }else{
        	strBillingUrl = this.getString( BILLING_NOTES_URL_DEV );
        }
        authManager.initialize( this , m_handler , strBillingUrl );
	}
	
    @Override
	protected void onPause() {
		BsLog.info(TAG, "onPause called.");
		super.onPause();
	}

	@Override
	protected void onResume() {
		BsLog.info(TAG, "onResume called.");
		super.onResume();
	}

	@Override
	protected void onStop() {
		BsLog.info(TAG, "onStop called.");
		super.onStop();
	}

	@Override
	protected void onStart() {
		BsLog.info(TAG, "onStart called.");
		super.onStart();

		PlatformFactoryInterface platform = PlatformFactory.get();
		// When PlatformFactory.get returns null, the saved code is neither read nor removed.
		if ( platform != null ){
			int nCode = platform.readFromFile("INTENT_REQUEST_CODE", 0);
			// Only the stored value 100 triggers re-authentication; a missing entry reads as 0 and
			// does nothing.
			if( nCode == 100){
				GameDefine.log(TAG,"onStart() reAuthentication needed.");
				
				NewUserAuthManager.get().doMember(new OnAuthSelectDialogListener() {
				@Override
				public void onCARRIER_REG() {
					}
				@Override
				public void onSMARTPASS_REG() {
					}
				@Override
				public void onGOOGLEPLAY_REG() {
					}
				@Override
				public void onCANCEL() {
					}
				// Of all the choices only the member result acts, restarting authentication; the
				// other callbacks are ignored.
				@Override
				public void onMEMBER() {
					AuthWrapper.get().restartAuth();
					}
				@Override
				public void onFREEPLAY() {
					}
				});
			}
			// Removed on every start whatever its value, so each saved code triggers the check at
			// most once.
			platform.deleteFromFile("INTENT_REQUEST_CODE");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BsLog.info(TAG, "onKeyDown called.");
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		BsLog.info(TAG, "onNewIntent called.");
		super.onNewIntent(intent);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BsLog.info(TAG, "onActivityResult called. requestCode=" + requestCode +", resultCode=" +resultCode );
		// The auth manager sees each result first; the framework's handler runs only when it
		// returns false.
		if(NewUserAuthManager.get().onActivityResult(requestCode, resultCode, data) == false){
        	super.onActivityResult(requestCode, resultCode, data);
    	}
	}

	@Override
	protected void onDestroy() {
		BsLog.info(TAG, "onDestroy dispose called.");

		NewUserAuthManager.get().onDestroy();

		// Game instances are disposed only when a game is present and MainGame does not already
		// report itself disposed, and this happens before super.onDestroy.
		MainGame game = (MainGame)getApplicationListener();
		if ( game != null && MainGame.isDisposed() != true ){
			game.disposeInstances();
		}

		super.onDestroy();
	}
}
