/*
 * Plays sound effects and looping background music from files queued on the AssetManager that
 * ResourceManager holds, with all state kept in static fields. Each Se and Bgm constant carries a
 * path under sound/ and a load group. loadAppStartSound and loadLatterSound queue one group and
 * mark it LOADING, and ResourceManager.checkFinishLoadResource later calls onResourceLoaded to
 * mark it FINISH. playSE and playBGM refuse any sound whose group is not FINISH and honour the SE
 * and BGM switches in the game settings, while mBgm and the last requested track keep one Music
 * playing at a time.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.veldevo.hanafudaol.game.GameDefine;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

	private static final String TAG = "SoundManager";

	/**
	 * Last track passed to playBGM, kept even when BGM is switched off or stopped, so the
	 * no-argument playBGM can start it again.
	 */
	private static Bgm mLastBgmResource = null;

	/**
	 * Music currently playing, or null when nothing was started or it was stopped.
	 */
	private static Music mBgm = null;

	/**
	 * Se・Bgmの読み込み優先度。
	 */
	private enum SoundLoadPriority {
		/** アプリ起動時に読み込むSE・BGM */
		PRIORITY_APP_START,
		/** 必要なタイミングで読み込むSE・BGM */
		PRIORITY_LATTER,
	}

	/**
	 * 読み込みステータス
	 */
	private enum SoundLoadState {
		/** 初期値 */
		STATE_NONE,
		/** 読み込み中 */
		STATE_LOADING,
		/** 読み込み完了 */
		STATE_FINISH,
	}

	public enum ButtonSoundType{
		/** ボタン基本SE */
		DEFAULT_BUTTON(Se.SE_DEFAULT_BUTTON),
		/** キャンセルボタンSE */
		CANCEL_BUTTON(Se.SE_CANCEL_BUTTON),
		/** 設定用の数値増加・減少ボタン */
		NUMBER_BUTTON(Se.SE_SETTING_NUMBER_CHANGE),
		/** 設定用のON・OFF切り替えボタン */
		SWITCH_BUTTON(Se.SE_SETTING_SWITCH),
		;
		/**
		 * Each button type plays through playSE, so the same load and settings checks apply.
		 */
		Se se;
		private ButtonSoundType(Se se){
			this.se = se;
		}
		/**
		 * このボタンSEを再生する
		 */
		public void play(){
			playSE(se);
		}
	}

	/**
	 * SEのファイル名定義
	 */
	public enum Se {
		// メニュー画面SE
		SE_CANCEL_BUTTON("cancelButton.wav"),
		SE_DEFAULT_BUTTON("defaultButton.wav"),
		SE_SETTING_SWITCH("settingSwitch.wav"),
		SE_SETTING_NUMBER_CHANGE("settingNumberChange.wav"),

		// ゲーム中SE
		SE_FUDA("se_fuda_kiru.ogg", SoundLoadPriority.PRIORITY_LATTER),
		SE_FUDA_B("se_fudastrong.ogg", SoundLoadPriority.PRIORITY_LATTER),

		// 役を完成させた際の掛け声
		SE_YAKU_AKATAN_AOTAN("yakuAkatanaotan.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_GOKOU("yakuGokou.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_HANAMI("yakuHanami.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_SANKOU("yakuSankou.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_SHIKOU("yakuSikou.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_TSUKIMI("yakuTsukimi.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_TANE("yakuTane.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_TAN("yakuTan.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_AMESHIKO("yakuAmeshiko.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_TESHI_KUTTSUKI("yakuTeshiKuttsuki.wav", SoundLoadPriority.PRIORITY_LATTER),
		SE_YAKU_INOSHIKACHO("yakuInoshikacho.wav", SoundLoadPriority.PRIORITY_LATTER),

		ME_RESULT("score_hyouji.ogg", SoundLoadPriority.PRIORITY_LATTER),
		SE_DRUMROLE("drumrole.ogg", SoundLoadPriority.PRIORITY_LATTER),
		SE_TUM("tum.ogg", SoundLoadPriority.PRIORITY_LATTER),
		SE_BARRAGE("barrage.ogg", SoundLoadPriority.PRIORITY_LATTER),

		SE_CHARIN("charin.ogg", SoundLoadPriority.PRIORITY_LATTER),

		SE_WIN("win.ogg", SoundLoadPriority.PRIORITY_LATTER),
		SE_LOSE("lose.ogg", SoundLoadPriority.PRIORITY_LATTER),

		SE_SPIN("spin.ogg", SoundLoadPriority.PRIORITY_LATTER),

		;


		private String filePath;
		private SoundLoadPriority priority;

		/**
		 * Constants declared with only a file name fall into the app-start group, e.g.
		 * SE_CANCEL_BUTTON becomes sound/cancelButton.wav in PRIORITY_APP_START.
		 */
		Se(String fileName){
			filePath = "sound/" + fileName;
			priority = SoundLoadPriority.PRIORITY_APP_START;
		}

		Se(String fileName, SoundLoadPriority priority){
			filePath = "sound/" + fileName;
			this.priority = priority;
		}

		public String getFilePath(){
			return filePath;
		}
		public SoundLoadPriority getPriority(){
			return priority;
		}
	}

	/**
	 * BGMのファイル名定義
	 */
	public enum Bgm{
		// メニュー画面BGM
		BGM_GAME_TITLE_SETTING("title_setting.mp3"),
		// ゲーム中BGM
		BGM_GAME("bgm.ogg", SoundLoadPriority.PRIORITY_LATTER),
		BGM_GAME_EASY("game_easy.mp3", SoundLoadPriority.PRIORITY_LATTER),
		BGM_GAME_NORMAL("game_normal.mp3", SoundLoadPriority.PRIORITY_LATTER),
		BGM_GAME_HARD("game_hard.mp3", SoundLoadPriority.PRIORITY_LATTER),
		BGM_GAME_VERYHARD("game_veryhard.mp3", SoundLoadPriority.PRIORITY_LATTER),

		BGM_GAME_WIN("win.mp3", SoundLoadPriority.PRIORITY_LATTER),
		BGM_GAME_LOSE("lose.mp3", SoundLoadPriority.PRIORITY_LATTER),
		;

		private String filePath;
		private SoundLoadPriority priority;

		/**
		 * Same rule as Se: BGM_GAME_TITLE_SETTING is in the app-start group and every other track
		 * is in the later group.
		 */
		Bgm(String fileName){
			filePath = "sound/" + fileName;
			priority = SoundLoadPriority.PRIORITY_APP_START;
		}

		Bgm(String fileName, SoundLoadPriority priority){
			filePath = "sound/" + fileName;
			this.priority = priority;
		}

		public String getFilePath(){
			return filePath;
		}
		public SoundLoadPriority getPriority(){
			return priority;
		}
	}

	/**
	 * Load state per group; the static block gives both groups NONE, so the play checks see an
	 * unloaded state even before initialize runs.
	 */
	private static HashMap<SoundLoadPriority, SoundLoadState> mSoundLoadPriorityMap = new HashMap<SoundLoadPriority, SoundLoadState>();
	static{
		mSoundLoadPriorityMap.put(SoundLoadPriority.PRIORITY_APP_START, SoundLoadState.STATE_NONE);
		mSoundLoadPriorityMap.put(SoundLoadPriority.PRIORITY_LATTER, SoundLoadState.STATE_NONE);
	}

	/**
	 * Returns both groups to NONE and forgets the remembered track and the Music reference.
	 */
	public static void initialize(){
		mLastBgmResource = null;
		mBgm = null;

		mSoundLoadPriorityMap.put(SoundLoadPriority.PRIORITY_APP_START, SoundLoadState.STATE_NONE);
		mSoundLoadPriorityMap.put(SoundLoadPriority.PRIORITY_LATTER, SoundLoadState.STATE_NONE);
	}

	/**
	 * アプリ起動時に実施する読み込み処理
	 */
	public static void loadAppStartSound(){
		// The group is marked LOADING before its files are queued, so the next onResourceLoaded
		// call finishes it.
		mSoundLoadPriorityMap.put(SoundLoadPriority.PRIORITY_APP_START, SoundLoadState.STATE_LOADING);
		loadSound(SoundLoadPriority.PRIORITY_APP_START);
	}

	/**
	 * 必要なタイミングで読み込みを行う
	 */
	public static void loadLatterSound(){
		mSoundLoadPriorityMap.put(SoundLoadPriority.PRIORITY_LATTER, SoundLoadState.STATE_LOADING);
		loadSound(SoundLoadPriority.PRIORITY_LATTER);
	}

	/**
	 * Queues BGM files as Music, which libGDX streams, and SEs as Sound, which it holds in memory;
	 * nothing is loaded until the AssetManager is updated, and the loading flag on ResourceManager
	 * is raised afterwards.
	 */
	private static void loadSound(SoundLoadPriority priority){
		ResourceManager resourceManager = ResourceManager.get();
		// BGM読み込み
		for(Bgm bgm : Bgm.values()){
			if(bgm.getPriority() == priority){
				resourceManager.getAssetManager().load(bgm.getFilePath(), Music.class);
			}
		}
		// SE読み込み
		for(Se se : Se.values()){
			if(se.getPriority() == priority){
				resourceManager.getAssetManager().load(se.getFilePath(), Sound.class);
			}
		}
		resourceManager.notifyResourceLoadStart();
	}

	static void onResourceLoaded(){
		// Every group still LOADING becomes FINISH; the AssetManager is not checked here, so the
		// call has to come after loading has completed.
		for(Map.Entry<SoundLoadPriority, SoundLoadState> element: mSoundLoadPriorityMap.entrySet()){
			if(element.getValue() == SoundLoadState.STATE_LOADING){
				GameDefine.log(TAG
						, "onResourceLoaded loadPriority="+element.getKey()+" load finished.");

				element.setValue(SoundLoadState.STATE_FINISH);
			}
		}
	}

	/**
	 * ゲーム中に利用する音声リソースの読み込み完了しているか調べる
	 * @return
	 */
	public static boolean isGameResourceLoaded(){
		// Only the later group is checked, since the game's SE and BGM constants are all declared
		// in it.
		return mSoundLoadPriorityMap.get(SoundLoadPriority.PRIORITY_LATTER) == SoundLoadState.STATE_FINISH;
	}


	/**
	 * SEを再生する
	 * @param _se
	 */
	public static void playSE(Se _se){
		// A sound whose group is not FINISH is not available from the AssetManager, so it is
		// logged and skipped instead of fetched.
		if(mSoundLoadPriorityMap.get(_se.getPriority()) != SoundLoadState.STATE_FINISH){
			GameDefine.loge(TAG
					, "playSe resource not loaded!!!! se="+_se.filePath);
			return;
		}

		GameContext context = GameContext.get();
		if(!context.getGameSettings().isSeValid()){
			// SEなし設定の場合
			return;
		}

		com.badlogic.gdx.audio.Sound se = ResourceManager.get().getAssetManager().get(
				_se.getFilePath(), com.badlogic.gdx.audio.Sound.class);

		// Each call starts a new instance at half volume, so rapid calls overlap.
		se.play(0.5f);
	}

	/**
	 * 前回の設定BGMを再生する
	 */
	public static void playBGM(){
		// Passes the remembered track, which is null before the first playBGM call, and then
		// nothing happens.
		playBGM(mLastBgmResource);
	}

	/**
	 * BGM再生する
	 * @param _bgmResource
	 */
	public static void playBGM(Bgm _bgmResource){
		if(_bgmResource == null){
			return;
		}

		if(mSoundLoadPriorityMap.get(_bgmResource.getPriority()) != SoundLoadState.STATE_FINISH){
			GameDefine.loge(TAG
					, "playBGM resource not loaded!!!! filename="+_bgmResource.filePath);
			return;
		}



		GameContext context = GameContext.get();
		String path = _bgmResource.getFilePath();
		GameDefine.log(TAG, "playBGM path="+path);

		// Requesting the track already playing leaves it running; if mBgm is null, as after
		// stopBGM or while BGM was off, the same track is started anew.
		if(mLastBgmResource != null && mLastBgmResource.equals(_bgmResource) && mBgm != null){
			// BGM再生中なので、再生しない
			GameDefine.loge(TAG, "playBGM playing same bgm. filename="+_bgmResource.filePath);
		}else{
			// 前回のBGMを停止
			if(mLastBgmResource != null && mBgm != null){
				// Music.stop rewinds the track, so a later play of it starts from the beginning.
				mBgm.stop();
				mBgm = null;
			}

			if(path == null || path.equals("")){
				// 音声指定なし
				return;
			}
			// The track is remembered before the settings check, so with BGM off nothing plays,
			// yet calling playBGM() after BGM is switched on starts it.
			mLastBgmResource = _bgmResource;
			if(context.getGameSettings().isBgmValid()){
				// BGMをセット
				mBgm = ResourceManager.get().getAssetManager().get(path, Music.class);

				// Loops at half volume; e.g. switching from BGM_GAME to BGM_GAME_WIN stops the
				// first, remembers the second and starts it looping.
				mBgm.setLooping(true);
				mBgm.setVolume(.5f);
				mBgm.play();

			}
		}
	}
	/**
	 * BGMを停止する<br>
	 * 設定にかかわらず、再生中のBGMがあれば停止する
	 */
	public static void stopBGM(){
		// mLastBgmResource is kept, so a later playBGM() restarts the same track from its
		// beginning.
		if(mBgm != null){
			mBgm.stop();
			mBgm = null;
		}
	}
}
