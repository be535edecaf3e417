/*
 * Holds the app-wide shared state behind one eagerly built instance reached through get(): save
 * data, settings, the sprite batch, viewports and the game and UI cameras. initialize must run
 * first; it builds the renderers and data holders and loads settings from the save file. A
 * separate setViewport or setDefaultViewport call creates the cameras, and updateViewportCameras
 * then records their zoom and position as defaults. The per-frame update steps any timed zoom. The
 * begin/end rendering pairs wrap batch drawing with the matching camera. A short time-based touch
 * block also disables and re-enables the footer buttons.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.veldevo.hanafudaol.connection.AvatarDlManager;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.connection.UrlManager;
import com.veldevo.hanafudaol.data.CommonData;
import com.veldevo.hanafudaol.data.GameSaveData;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.SaveDataManager;
import com.veldevo.hanafudaol.data.VolatilePlayerData;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.system.footer.FooterView;
import com.veldevo.hanafudaol.util.CommonListener;
import com.veldevo.hanafudaol.virtual.NativeInfoData;
import com.veldevo.hanafudaol.virtual.NativeNumberPicker;

/**
 *
 * GameContext はアプリケーションの全体で共通とするデータを管理する。
 * Singleton により、アプリケーションに1つだけが存在。
 * 	フレーム時間やカメラ、他のアプリケーション内で常に共通となるオブジェクトはこのクラスを介してアクセス。
 *
 */
public class GameContext {

	/**
	 * Roughly 1/60 of a second, the frame time of a fixed 60 fps.
	 */
	public static final float DEBUG_60FPS_DELTA = 0.0166666f;	// 60fps固定設定時に使用する
	/**
	 * Portrait logical screen of 640 x 1136, used by setDefaultViewport.
	 */
	public static final int SCREEN_LOGICAL_HEIGHT = 1136;
	public static final int SCREEN_LOGICAL_WIDTH = 640;

	public static String loginId = "";					//ログイン認証が呼ばれた時にIDを一時的に保存するための変数

	private static final String TAG = "GameContext";

	private static final int BLEND_TYPE_ALPHA 			= 0;
	private static final int BLEND_TYPE_ADD 			= 1;
	private static final int BLEND_TYPE_ADD_NALPHA 		= 2;
	private static final int BLEND_TYPE_MULTI 			= 3;

	private static final BlendMode DEFAULT_BLEND_MODE = BlendMode.BLEND_ALPHA;

	Color color 		= new Color(Color.BLACK);
	Color clearColor 	= new Color(Color.CLEAR);

	/**
	 * Built when the class loads, so get() never returns null, but its fields stay null until
	 * initialize and setViewport have run.
	 */
	private static final GameContext self = new GameContext();	// Singleton instance.

	private static final String PATH_SAVE_FILE = "btd_hanafuda_data.dat";

	/**
	 * Default length of a timed zoom, counted in calls to update, not in seconds.
	 */
	private static final int CAMERA_UPDATE_ANIME_FRAME = 30;

	private Game game;

	private NativeNumberPicker numberPicker;
	private NativeInfoData appInfoData;		// アプリケーション独自の情報
	private CommonData commonData;			// アプリケーション内共通データ
	private GameSaveData gameSaveData;					// ゲームプレイに係るデータ
	private GameSettings gameSettings;			// セーブ対象データ
	private VolatilePlayerData volatilePlayerData;		// 座標やカードデータなど試合中のプレイデータ
	private PolygonSpriteBatch batch;
	private ShapeRenderer shapeRenderer;
	private Viewport viewport;
	private Viewport uiViewport;
	private OrthographicCamera gameCamera;
	private OrthographicCamera uiCamera;

	private boolean gameCameraAnimating;
	private boolean uiCameraAnimating;
	/**
	 * cameraAnimeCount, cameraAnimeFrameNum and cameraZoomAnimeDelta are shared by the game and UI
	 * zoom timers, so starting either timer resets the other's progress and step.
	 */
	private int cameraAnimeCount;
	private int cameraAnimeFrameNum;
	private float cameraZoomAnimeDelta;
	private float mDelta;
	private float mFps;
	private int previousTask;	//前状態のTaskを保持

	/**
	 * True while a touch block started by cutTouchEventForMoment is still open; isTouchValid
	 * clears it.
	 */
	private boolean mCutTouchValid;
	private long mCutTouchStartMs;
	private static final long CUT_TOUCH_INTERVAL_MS = 300; //ms

	// カメラの初期ズーム設定値
	private float initGameCameraZoom;
	private float initUICameraZoom;

	// カメラの初期化時設定値
	private Vector3 mDefaultGameCameraPos;
	private Vector3 mDefaultUICameraPos;

	// 常駐マネージャー系
	private LoginItemCheck loginItemCheck;

	// 通信関連の変数
	private int m_nConnectType = 0;
	/**
	 * Connection type seen before the latest getNetworkType call; 0 means not checked yet.
	 */
	private int m_nOldConnectType = 0;

	private MainScreen mainScreen;

	/** 再認証フラグ. */
	private boolean mNeedAuth;

	/**
	 * ゲッター
	 * @return
	 */
	public static GameContext get() {
		return self;
	}

	/**
	 * The order matters: batch and data holders are created before loadData, and gameSettings
	 * exists only after loadData, so the gpTransId reset must follow it. No viewport or camera is
	 * made here.
	 */
	public void initialize(Game game, NativeNumberPicker numberPicker, NativeInfoData appInfoData) {
		this.game 				= game;
		this.numberPicker 		= numberPicker;
		this.appInfoData 		= appInfoData;
		commonData 				= new CommonData();
		this.batch 				= new PolygonSpriteBatch();
		this.shapeRenderer 		= new ShapeRenderer();
		loginItemCheck 			= new LoginItemCheck();
		this.volatilePlayerData = new VolatilePlayerData();
		this.gameSaveData 		= new GameSaveData();
		batch.enableBlending();

		// データロード
		loadData();
		// Clears any stored gpTransId on every start, after the settings have been loaded.
		gameSettings.gpTransId 	= "";

		// カメラ演出用パラメータ群
		gameCameraAnimating = false;
		uiCameraAnimating = false;

		cameraAnimeCount = 0;
		// Default step count, so a timer started without an explicit frame count uses 30 updates.
		cameraAnimeFrameNum = CAMERA_UPDATE_ANIME_FRAME;

		previousTask 	= 0;

		mDefaultGameCameraPos 	= new Vector3();
		mDefaultUICameraPos 	= new Vector3();

		// タッチ無効化の初期化
		mCutTouchStartMs 		= System.currentTimeMillis();
		mCutTouchValid 			= false;

		PlatformFactory.get().initializeWebCarrierAuthManager(UrlManager.Url.URL_WEBTOKEN_REGIST.getUrl(), UrlManager.Url.URL_WEBTOKEN_LOGIN.getUrl(), UrlManager.Url.URL_ANDROID_SITEANDENTRY.getUrl());
	}

	public void setScreen(MainScreen screen) {
		mainScreen = screen;
	}

	public MainScreen getScreen() {
		return mainScreen;
	}

	/**
	 * 再認証フラグを立てる.
	 */
	public void setNeedRegistAuth() {
		mNeedAuth = true;
	}

	/**
	 * 再認証フラグを折る.
	 */
	public void clearNeedRegistAuth() {
		mNeedAuth = false;
	}

	/**
	 * 再認証フラグの取得.
	 *
	 * @return 再認証フラグ
	 */
	public boolean isNeedRegistAuth() {
		return mNeedAuth;
	}

	void executeGarbageCollection() {
		System.gc();
	}

	public LoginItemCheck getLoginItemCheck() {
		return loginItemCheck;
	}

	//ゲームデータのロード
	public boolean loadData() {
		GameDefine.log("HanafudaGameContext", "loadData start");

		// A null result, such as on first launch, is replaced by a new GameSettings that is saved
		// at once, so a file exists from then on.
		gameSettings = SaveDataManager.load(PATH_SAVE_FILE );
		if (gameSettings == null) {
			gameSettings = new GameSettings();
			saveData();
		}

		gameSettings.checkAdditionalParameter();
		gameSettings.logParams();

		//バージョンチェック
		if( gameSettings.getSaveVersion() != 103 ){

			GameDefine.log("HanafudaGameContext", "loadData version mismatch");
			 if( gameSettings.getSaveVersion() <= 102 ){

				 //vsプレイヤー戦績
				 gameSettings.vsCPUResult = new int[3];
				 gameSettings.vsCPUResult[0] = 0;	//プレイヤーの勝率数
				 gameSettings.vsCPUResult[1] = 0;	//プレイヤーの引き分け数
				 gameSettings.vsCPUResult[2] = 0;	//プレイヤーの負け数
			 }

			 //バージョン更新してセーブ
			 gameSettings.updateSaveVersion();
			 saveData();
		}

		return true;
	}

	//ゲームデータをセーブ
	public boolean saveData() {
		GameDefine.log("HanafudaGameContext", "saveData");

		return SaveDataManager.save(gameSettings, PATH_SAVE_FILE);
	}

	/**
	 * ユーザーデータがリセットされる場合セーブデータをクリアする
	 */
	public void clearUserSaveData() {
		// サーバーから取得したデータをクリア
		gameSaveData.initData();
		// 一部の設定データをクリア
		gameSettings.initUserData();

		// Continue data is cleared before saving, so the saved file and the continue state agree.
		ConnectContinueManager.get().allClearContinueData();

		saveData();
	}

	/**
	 * ネイティブ環境に依存した数値取得頑張る用インスタンス
	 * @return
	 */
	public NativeNumberPicker getNumberPicker() {
		return numberPicker;
	}

	/**
	 * ネイティブ系からの環境データ
	 * @return
	 */
	public NativeInfoData getInfoData() {
		return appInfoData;
	}

	/**
	 * アプリケーション内共通データ
	 * @return
	 */
	public CommonData getCommonData() {
		return commonData;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getClearColor() {
		return clearColor;
	}

	public void setClearColor(Color clearColor) {
		this.clearColor = clearColor;
	}

	public PolygonSpriteBatch getBatch() {
		return this.batch;
	}

	public void setBatch(PolygonSpriteBatch batch) {
		this.batch = batch;
	}

	public void resetBlend() {

		// Compares the batch's current functions with SRC_ALPHA / ONE_MINUS_SRC_ALPHA and sets
		// them only when they differ.
		if(batch.getBlendSrcFunc() != DEFAULT_BLEND_MODE.src
				|| batch.getBlendDstFunc() != DEFAULT_BLEND_MODE.dest){
			batch.setBlendFunction(DEFAULT_BLEND_MODE.src, DEFAULT_BLEND_MODE.dest);
		}
	}

	/**
	 * ブレンドモード設定
	 * @param blendMode
	 */
	public void setBlendMode(BlendMode blendMode) {

		// src and dest stay -1 only when the enum constructor meets a type with no case; every
		// constant defined below has a case, so this branch covers that default.
		if(blendMode.src >= 0 && blendMode.dest >= 0){
			batch.setBlendFunction(blendMode.src, blendMode.dest);
		}else{
			GameDefine.loge("GameContext", "setBlendMode invalid blendMode="+blendMode);
		}
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public ShapeRenderer getShapeRenderer() {
		return shapeRenderer;
	}

	/**
	 * ゲーム設定
	 * @return
	 */
	public GameSettings getGameSettings() {
		return gameSettings;
	}

	/**
	 * ニックネームの変更
	 */
	public void changeName(String szName)
	{
		// 名前の変更
		if (gameSettings != null) {
			gameSettings.nickName = szName;
			saveData();
		}
	}

	public void showAvatarWebview() {

		// The listener runs once the platform web view reports back, and starts the download of
		// avatar slot 0 of the current volatile player data, read through the singleton at that
		// time.
		PlatformFactory.get().showAvatarWebView(new CommonListener() {

			@Override
			public void execute() {
				// ゲームアバターダウンロードの開始
				AvatarDlManager.get().startMyAvatarDownload(GameContext.get().getVolatilePlayerData().getAvatar(0));
			}
		});
	}

	/**
	 * ゲームプレイ関係データ
	 * @return
	 */
	public GameSaveData getGameSaveData() {
		return gameSaveData;
	}

	/**
	 * 対戦プレイデータ
	 * @return
	 */
	public VolatilePlayerData getVolatilePlayerData() {
		return volatilePlayerData;
	}

	public void setGameSettings(GameSettings gameSettings) {
		this.gameSettings = gameSettings;
	}


	public void setViewport(int width, int height) {

		// ExtendViewport keeps at least width x height and may grow to width+200 x height+10; for
		// 640 x 1136 that is at most 840 x 1146.
		viewport = new ExtendViewport(width, height, width + 200, height + 10);
		uiViewport = new ExtendViewport(width, height, width + 200, height + 10);
		// An existing camera is reused and only re-set with setToOrtho, so objects holding this
		// camera stay valid while its position is reset for the new size.
		if(gameCamera == null){
			gameCamera = new OrthographicCamera(width, height);
			gameCamera.setToOrtho(false, width, height);
		}else{
			gameCamera.setToOrtho(false, width, height);
		}
		viewport.setCamera(gameCamera);

		if(uiCamera == null){
			uiCamera = new OrthographicCamera();
			uiCamera.setToOrtho(false, width, height);
		}else{
			uiCamera.setToOrtho(false, width, height);
		}
		uiViewport.setCamera(uiCamera);
	}

	/**
	 * The width and height parameters appear only in the error log; both viewports are sized from
	 * Gdx.graphics and centre their cameras.
	 */
	public void updateViewportCameras(int width, int height) {


		if(viewport != null
				&& uiCamera != null
				&& gameCamera != null){

			uiViewport.setCamera(uiCamera);
			uiViewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

			// The game viewport may hold another camera, set through setViewport(Viewport), so
			// gameCamera is put in only for the update and the earlier camera is restored.
			Camera currentCamera = viewport.getCamera();
			viewport.setCamera(gameCamera);
			viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
			viewport.setCamera(currentCamera);


			// 初期値を入れておく。
			initGameCameraZoom = gameCamera.zoom;
			initUICameraZoom = uiCamera.zoom;

			// 初期の表示位置を入れる。
			setDefaultCameraPosition(gameCamera.position, uiCamera.position);

		}else{
			GameDefine.loge("error", "GameContext.updateCamera width="+width+", height="+height+" camera is null!!!!!");
		}
	}

	// 論理画面サイズで決め打ちのビューポートを設定
	public void setDefaultViewport() {

		setViewport(SCREEN_LOGICAL_WIDTH, SCREEN_LOGICAL_HEIGHT);
	}

	public void setViewport(Viewport viewport){
		this.viewport = viewport;
	}

	public Viewport getViewport() {
		return this.viewport;
	}

	public Viewport getUIViewport() {
		return this.uiViewport;
	}

	/**
	 * 画面幅
	 * @return
	 */
	public int viewWidth() {
		// viewWidth through viewCenterY all read the game viewport's world size, so they need a
		// viewport to be set first.
		return (int) this.viewport.getWorldWidth();
	}

	/**
	 * 画面幅の半分
	 * @return
	 */
	public int viewWidthHalf() {
		return viewWidth() / 2;
	}

	/**
	 * 画面高さ
	 * @return
	 */
	public int viewHeight() {
		return (int) this.viewport.getWorldHeight();
	}

	/**
	 * 画面高さの半分
	 * @return
	 */
	public int viewHeightHalf() {
		return viewHeight() / 2;
	}

	/**
	 * 画面中心座標X
	 * @return
	 */
	public int viewCenterX() {
		return (int) (this.viewport.getWorldWidth() / 2f);
	}

	/**
	 * 画面中心座標Y
	 * @return
	 */
	public int viewCenterY() {
		return (int) (this.viewport.getWorldHeight() / 2f);
	}

	public void update(float delta) {
		updateCamera();
	}

	private void updateCamera(){

		// Only one camera animates per update; if both flags are set the game camera wins, and
		// when the count runs out both flags are cleared.
		if(gameCameraAnimating){
			updateZoom(gameCamera);
		}else if(uiCameraAnimating){
			updateZoom(uiCamera);
		}
	}

	private void updateZoom(Camera camera){
		// With 30 frames the count goes 1..30 applying the step each time; the 31st call stops the
		// timer, so exactly 30 steps are applied.
		if(++cameraAnimeCount > cameraAnimeFrameNum){
			gameCameraAnimating = false;
			uiCameraAnimating = false;
		}else{
			OrthographicCamera tmpCamera = (OrthographicCamera)camera;
			tmpCamera.zoom += cameraZoomAnimeDelta;
			tmpCamera.update();
		}
	}

	/**
	 * Adds delta to the current zoom at once, with no timer; a null camera, before setViewport, is
	 * skipped.
	 */
	public void setZoom(float delta){

		if(gameCamera != null){
			OrthographicCamera tmpCamera = gameCamera;
			tmpCamera.zoom += delta;
			tmpCamera.update();
		}
	}

	public void setZoomTimer(float totalDelta, int frame){

		gameCameraAnimating = true;
		setZoomParam(totalDelta, frame);
	}

	public void setZoomTimer(float totalDelta){
		setZoomTimer(totalDelta, CAMERA_UPDATE_ANIME_FRAME);
	}

	public void setDefaultZoomTimer(int frame){

		// The change needed to get back to the recorded zoom, e.g. initial 1.0 and current 1.3
		// gives -0.3, spread over frame updates.
		float deltaZoom = initGameCameraZoom - gameCamera.zoom;
		setZoomTimer(deltaZoom, frame);
	}

	public void setDefaultZoomTimer(){

		float deltaZoom = initGameCameraZoom - gameCamera.zoom;
		setZoomTimer(deltaZoom);
	}

	/**
	 * Snaps both cameras back to the zoom and position recorded by updateViewportCameras and stops
	 * any running timer; the cameras must already exist.
	 */
	public void setDefaultCamera(){

		GameDefine.log("GameContext", "setDefaultZoom gameZoom="+gameCamera.zoom+", uiZoom="+uiCamera.zoom+", initGameCameraZoom="+initGameCameraZoom + ", initUICameraZoom="+initUICameraZoom);

		gameCamera.zoom 		= initGameCameraZoom;
		gameCamera.position.set(mDefaultGameCameraPos);
		uiCamera.zoom 			= initUICameraZoom;
		uiCamera.position.set(mDefaultUICameraPos);
		gameCamera.update();
		uiCamera.update();
		gameCameraAnimating 	= false;
		uiCameraAnimating 		= false;
	}

	/**
	 * ゲーム初期化時のカメラ座標を設定
	 * @param gameCameraPosition
	 * @param uiCameraPosition
	 */
	public void setDefaultCameraPosition(Vector3 gameCameraPosition, Vector3 uiCameraPosition) {

		// Copies the values into the stored vectors, so later moves of the camera do not change
		// the defaults.
		mDefaultGameCameraPos.set(gameCameraPosition);
		mDefaultUICameraPos.set(uiCameraPosition);
	}

	public float getDefaultZoom(){
		return initGameCameraZoom;
	}

	public float getDefaultUIZoom(){
		return initUICameraZoom;
	}


	public void setUIZoom(float delta){

		if(uiCamera != null){

			OrthographicCamera tmpCamera = uiCamera;
			tmpCamera.zoom += delta;
			tmpCamera.update();
		}
	}

	public void setUIZoomTimer(float totalDelta, int frame){

		uiCameraAnimating = true;
		setZoomParam(totalDelta, frame);
	}

	public void setUIZoomTimer(float totalDelta){
		setUIZoomTimer(totalDelta, CAMERA_UPDATE_ANIME_FRAME);
	}

	public void setUIDefaultZoomTimer(){

		float deltaZoom = initUICameraZoom - uiCamera.zoom;
		setUIZoomTimer(deltaZoom);
	}

	public void setDefaultUIZoomTimer(int frame){

		float deltaZoom = initUICameraZoom - uiCamera.zoom;
		setUIZoomTimer(deltaZoom, frame);
	}

	private void setZoomParam(float totalDelta, int frame){

		cameraAnimeFrameNum = frame;
		cameraAnimeCount 	= 0;

		// Per-update step, e.g. totalDelta 0.3 over 30 frames gives 0.01 per update.
		cameraZoomAnimeDelta = totalDelta / frame;
		GameDefine.log("info", "GameContext.setZoomParam totalDelta="+totalDelta+", frame="+frame+", cameraZoomAnimeDelta=" + cameraZoomAnimeDelta);
	}

	/**
	 * Clears with clearColor, then draws through whichever camera the game viewport holds. The
	 * tint is reset to white so a colour left on the batch does not carry over. It must be closed
	 * by endRendering before beginUIRendering, since libGDX batches reject begin while already
	 * drawing.
	 */
	public void beginRendering() {

		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		viewport.getCamera().update();
		batch.setColor(1, 1, 1, 1);
		batch.setProjectionMatrix(viewport.getCamera().combined);
	    batch.begin();
	}

	public void endRendering() {
		batch.end();
	}

	//UICameraの描画開始
	public void beginUIRendering() {

		// Updates the UI camera and uses its projection for the batch, so UI drawing ignores any
		// zoom or move of the game camera.
		uiCamera.update();
		batch.setProjectionMatrix(uiCamera.combined);
		batch.begin();
	}

	//UIカメラの描画終了
	public void endUIRendering() {
		batch.end();
	}

	public Camera getCamera() {
		return gameCamera;
	}

	public Camera getUICamera() {
		return uiCamera;
	}

	//バイブレーション
	public void setVibration( int milliseconds ){

		GameDefine.log("HanafudaOnline", "setVibration:" + milliseconds );

		//バイブレーションが可能かチェック
		if( getGameSettings().settingNormalFlag[2] == 1 ){

			GameDefine.log("HanafudaOnline", "Gdx.input.vibrate()");
			Gdx.input.vibrate( milliseconds );
		}
	}

	//バイブレーションを停止
	public void stopVibration(){

		Gdx.input.cancelVibrate();
	}

	//ログ
	public void log( String message ){

		GameDefine.log("HanafudaOnline", message );
	}

	public void setDelta(float delta) {
		mDelta = delta;

		// FPSのログを出力（一応の動作チェック用）
		mFps = 1.0f / mDelta;
		if (mFps < 30f) {
			GameDefine.log(TAG, "setDelta fps=" + mFps + " is under 30!!!!");
		}
   }

	/**
	 * 現在遷移タスクセット(直前タスク保持用)
	 * @param now
	 */
	public void setPreviousTask(int now)
	{
		previousTask = now;
	}

	/**
	 * 比較タスクが現在タスクかどうかを判断する.
	 * @param task　比較タスク
	 * @return　現在遷移タスクならtrue
	 */
	public boolean isCurrentTask(int task)
	{
		// Delegates to the main screen, so setScreen must have been called first.
		return this.mainScreen.isCurrentTask(task);
	}

	public float getDelta() {
		return mDelta;
	}

   public float getCurrentFps() {
	   return mFps;
   }

	/**
	 * 前状態TASKの取得
	 * @return
	 */
	public int getPreviousTask() {
		return previousTask;
	}

	/**
	 * 通信方法を取得
	 *
	 * @return nType
	 */
	public int getNetworkType()
	{
		int nType = 0;
		// The previous current type becomes the old one before the platform is asked again. When
		// old is 0 (first check, or after initNetworkType), it is set to the new value so
		// isSameConnection reports true. E.g. calls returning 2 then 1 leave old 2 and current 1,
		// and the check reports false.
		m_nOldConnectType = m_nConnectType;

		nType = PlatformFactory.get().getNetworkType();

		m_nConnectType = nType;
		if(m_nOldConnectType == 0)
		{
			m_nOldConnectType = m_nConnectType;
			GameDefine.log(TAG, "getNetworkType() First check");
		}
		return nType;
	}

	/**
	 * 通信方法の変更チェック
	 * @return
	 */
	public boolean isSameConnection()
	{
		if(m_nOldConnectType != m_nConnectType)
		{
			return false;
		}
		return true;
	}

	/**
	 * ネットワークタイプの初期化
	 */
	public void initNetworkType()
	{
		m_nConnectType = 0;
		m_nOldConnectType = 0;
	}

	/**
	 * Disposes this context.
	 */
	public void dispose() {
		// The batch, shape renderer and cameras are set to null, so rendering calls need a fresh
		// initialize, and setViewport will build new cameras.
		batch.dispose();
		batch = null;
		shapeRenderer.dispose();
		shapeRenderer = null;

		volatilePlayerData.dispose();
		volatilePlayerData = null;

		gameCamera = null;
		uiCamera = null;

	}

	/**
	 * Opens a block of CUT_TOUCH_INTERVAL_MS and disables the footer buttons; another call
	 * restarts the window.
	 */
	public void cutTouchEventForMoment() {
		GameDefine.log(TAG, "cutTouchEventForMoment called.");
		mCutTouchValid = true;
		mCutTouchStartMs = System.currentTimeMillis();

		// フッターボタンを無効にする
		FooterView.get().disableFooterButton();
	}

	public boolean isTouchValid() {
		boolean bIsValid = true;

		// The block is lifted lazily, only when this is polled. Cut at 1000 ms, a query at 1300
		// still returns false because 300 is not over the limit, while 1301 returns true and
		// re-enables the footer.
		if (mCutTouchValid) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - mCutTouchStartMs > CUT_TOUCH_INTERVAL_MS) {
				GameDefine.log(TAG, "isCutTouchValid timed up!!!!!");
				mCutTouchValid = false;

				// フッターボタンを有効にする
				FooterView.get().enableFooterButton();

			} else {
				bIsValid = false;
			}
		}
		return bIsValid;
	}

	//----------------------------------------------------------
	// ブレンドモード(Scene2Dでもサポートされてるが、Spriteで使う時専用)
	//----------------------------------------------------------
	//上から順番に、ALPHA/ADD/ADD_NALPHA/MULTI
	public enum BlendMode {
		/**
		 * ALPHA blends source over destination by source alpha. ADD sums both colours at full
		 * weight. ADD_NALPHA adds the source scaled by its alpha. MULTI keeps destination times
		 * source colour.
		 */
		BLEND_ALPHA(BLEND_TYPE_ALPHA),
		BLEND_ADD(BLEND_TYPE_ADD),
		BLEND_ADD_NALPHA(BLEND_TYPE_ADD_NALPHA),
		BLEND_MULTI(BLEND_TYPE_MULTI)
		;

		/**
		 * type is the BLEND_TYPE_* value; src and dest are the GL factors passed to
		 * setBlendFunction, or -1 when no case matched.
		 */
		int type, src, dest;

		BlendMode(int type){
			this.type = type;
			this.src = -1;
			this.dest = -1;

			//DST_ALPHAがあった方がいいか
			switch(type){
			case BLEND_TYPE_ALPHA:
				src = GL20.GL_SRC_ALPHA;
				dest = GL20.GL_ONE_MINUS_SRC_ALPHA;
				break;
			case BLEND_TYPE_ADD:
				src = GL20.GL_ONE;
				dest = GL20.GL_ONE;
				break;
			case BLEND_TYPE_ADD_NALPHA:
				src = GL20.GL_SRC_ALPHA;
				dest = GL20.GL_ONE;
				break;
			case BLEND_TYPE_MULTI:
				src = GL20.GL_ZERO;
				dest = GL20.GL_SRC_COLOR;
				break;
			default:
				break;
			}
		}
	}
}
