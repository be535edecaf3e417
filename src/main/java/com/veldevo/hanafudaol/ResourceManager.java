/*
 * Loads image atlases through a shared libGDX AssetManager in two groups, always-needed and
 * in-game, and indexes their regions by name for lookup. initialize must run first. loadMenuAtlas
 * or loadGameAtlas then queues the files. Once the AssetManager has finished,
 * onLoadMenuAtlasFinished or checkFinishLoadResource moves each loaded atlas into mImageAtlasMap.
 * loadAtlasRegion then groups one atlas's regions by name so that getRegion and getRegions can
 * find them. Each group's load state lives in mLoadPriorityMap, and checkFinishLoadResource also
 * tells SoundManager to finish its sound groups, so isGameResourceLoaded is true only when the
 * in-game atlases and the later sounds are both done.
 */
package com.veldevo.hanafudaol;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.spine.SpineManager;

import java.util.HashMap;
import java.util.Map;

public class ResourceManager{
	
	private static final String TAG = "ResourceManager";
	
	/**
	 * Atlasの読み込み優先度。
	 */
	private static enum LoadPriority {
		/** 常に必要なAtlas */
		LOAD_ALL_USE,
		/** ゲーム中のみ必要なAtlas */
		LOAD_INGAME_USE,
	}
	
	/**
	 * Atlasの読み込みステータス
	 */
	private static enum LoadState {
		/** 初期値 */
		STATE_NONE,
		/** 読み込み中 */
		STATE_LOADING,
		/** 読み込み完了 */
		STATE_FINISH,
	}
	
	/**
	 * 画像データ定義。
	 * 新しくAtlasデータを導入する際は、以下の項目を記入すること。<br>
	 * ・固有のID<br>
	 * ・ファイル名(imageフォルダ内からの相対パス)<br>
	 * ・読み込み優先度(LoadPriority)
	 */
	public enum LoadAtlas {
		/** 花札アトラス */
		FUDA(0, "fuda", LoadPriority.LOAD_ALL_USE),
		/** イングーム画像用のアトラス */
		INGAME(2, "ingame", LoadPriority.LOAD_ALL_USE),
		/** メニュー画面用アトラス */
		INMENU(3, "inmenu", LoadPriority.LOAD_ALL_USE),

		
		/* リソース必須なEffect系のAtlasはここから下に登録 (LOAD_INGAME_USE固定) */
		SPINE_HANAFUDA_EFFECT_A00(9, "hanafuda_effect_a00", LoadPriority.LOAD_INGAME_USE),
		SPINE_HANAFUDA_EFFECT_A01(10, "hanafuda_effect_a01", LoadPriority.LOAD_INGAME_USE),
;


		Integer id;
		String filename;
		LoadPriority priority;

		/**
		 * The id is the key in every map of ResourceManager, so each constant needs its own id;
		 * the stored file name gains the .atlas suffix and is later loaded from under image/, so
		 * INGAME resolves to image/ingame.atlas.
		 */
		LoadAtlas(Integer id, String filename, LoadPriority loadPriority){
			this.filename = filename + ".atlas";
			this.id = id;
			priority = loadPriority;
		}
		public String getFileName(){
			return filename;
		}
	}
	
	/**
	 * Atlas内のIDとTextureRegion等の紐付け情報
	 */
	public class Resource {
		/**
		 * Regions sharing one name, in the order the atlas lists them; getRegion returns the
		 * first, and loadAtlasRegion only creates a Resource together with at least one region.
		 */
		Array<TextureAtlas.AtlasRegion> regions = null;
		public TextureRegion getRegion() {
			return regions.get(0);
		}
		public Array<TextureAtlas.AtlasRegion> getRegions() {
			return regions;
		}
	}
	
	// singleton ----------------
	private static final ResourceManager self = new ResourceManager();
	public static ResourceManager get(){return self;}
	private ResourceManager(){}
	// --------------------------
	
	private HashMap<Integer, HashMap<String, Resource>> mLoadResources;
	/**
	 * Loaded atlases by LoadAtlas id, filled by onLoadAtlasFinished; getAtlas returns null for an
	 * id not yet here.
	 */
	private HashMap<Integer, TextureAtlas> mImageAtlasMap;
	/**
	 * Per-atlas flag, 0 until loadAtlasRegion has indexed that atlas and 1 after, so repeated
	 * calls do no work.
	 */
	private HashMap<Integer, Integer> mAtlasRegionLoaded;
	private AssetManager assetManager = null;
	
	/** 初期画像読み込み完了フラグ */
	private boolean mInitResourceLoaded = false;

	
	/** Atlas読み込み状況一覧 */
	private HashMap<LoadPriority, LoadState> mLoadPriorityMap;
	/** 読み込み中フラグ */
	private boolean mResourceLoading = false;
	
	/**
	 * Must run before any other method: it sets the AssetManager and creates the maps, and seeding
	 * every atlas id with 0 is what lets loadAtlasRegion unbox its flag without meeting a null.
	 */
	public void initialize(AssetManager _assetManager){
		assetManager = _assetManager;
		mLoadResources = new HashMap<Integer, HashMap<String, Resource>>();
		mImageAtlasMap = new HashMap<Integer, TextureAtlas>();
		mAtlasRegionLoaded = new HashMap<Integer, Integer>();
		mInitResourceLoaded = false;
		
		mLoadPriorityMap = new HashMap<LoadPriority, LoadState>();
		mLoadPriorityMap.put(LoadPriority.LOAD_ALL_USE, LoadState.STATE_NONE);
		mLoadPriorityMap.put(LoadPriority.LOAD_INGAME_USE, LoadState.STATE_NONE);
		
		mResourceLoading = false;
		
		for(LoadAtlas atlas: LoadAtlas.values()){
			mAtlasRegionLoaded.put(atlas.id, 0);
		}
	}
	
	/**
	 * 読み込んだATLASからテクスチャ情報を読み出す
	 * @param atlasData
	 */
	public void loadAtlasRegion(LoadAtlas atlasData){
		if(mAtlasRegionLoaded.get(atlasData.id) == 1){
			// loaded already.
			return;
		}
		
		// regionに設定
		TextureAtlas textureAtlas = getAtlas(atlasData);
		Array<TextureAtlas.AtlasRegion> regions = textureAtlas.getRegions();

		HashMap<String, Resource> resourceMap = putAndGetResourceMap(atlasData);
		// Clearing makes each rebuild start fresh, so a region is never added to a name twice.
		resourceMap.clear();
		Resource  resource;
		for(int i=0,end=regions.size;i<end;i++){
			TextureAtlas.AtlasRegion region = regions.get(i);

			// Regions with equal names, such as numbered frames, share one Resource: two regions
			// named card are appended to the same array as entries 0 and 1.
			if(!resourceMap.containsKey(region.name)){
				resource = new Resource();
				resource.regions = new Array<TextureAtlas.AtlasRegion>();
				resourceMap.put(region.name, resource);
			}else{
				resource = resourceMap.get(region.name);
			}
			resource.regions.add(region);
		}
		
		mAtlasRegionLoaded.put(atlasData.id, 1);
	}
	public TextureRegion getRegion(LoadAtlas atlasData, String name){
		Resource resource = getResource(atlasData, name);

		return (resource == null)? null : resource.getRegion();
	}
	/**
	 * index counts the regions of that name in atlas order, so it must be below the size of
	 * getRegions for the same name.
	 */
	public TextureRegion getRegion(LoadAtlas atlasData, String name, int index){
		Resource resource = getResource(atlasData, name);
		return (resource == null)? null : resource.getRegions().get(index);
	}
	public Array<TextureAtlas.AtlasRegion> getRegions(LoadAtlas atlasData, String name){
		Resource resource = getResource(atlasData, name);
		return (resource == null)? null : resource.getRegions();
	}
	/**
	 * Returns null when the name is absent from an indexed atlas, but the atlas itself must have
	 * gone through loadAtlasRegion first, since mLoadResources has no inner map for it before
	 * then.
	 */
	private Resource getResource(LoadAtlas atlasData, String name){
		GameDefine.log(TAG, "ResourceManager.getResource loadAtlas.id="+atlasData.id+", name="+name+", loadAtlas.name="+atlasData.filename );

		return mLoadResources.get(atlasData.id).get(name);
	}
	
	
	/**
	 * Creates the inner name map for an atlas id on first use and returns that same map on later
	 * calls.
	 */
	private HashMap<String, Resource> putAndGetResourceMap(LoadAtlas atlasData){
		if(!mLoadResources.containsKey(atlasData.id)){
			mLoadResources.put(atlasData.id, new HashMap<String, Resource>());
		}
		return mLoadResources.get(atlasData.id);
	}
	
	private TextureAtlas getAtlas(LoadAtlas atlasData){
		return (!mImageAtlasMap.containsKey(atlasData.id)) ? null : mImageAtlasMap.get(atlasData.id);
	}
	
	/**
	 * スレッドによる非同期画像読み込み
	 */
	void loadMenuAtlas(){
		// AssetManager.load only queues each file, so onLoadMenuAtlasFinished can fetch these
		// atlases only after the AssetManager has finished loading them.
		for(LoadAtlas atlasData: LoadAtlas.values()){
			// メニュー画面に必要なAtlasを登録
			if(atlasData.priority == LoadPriority.LOAD_ALL_USE){
				getAssetManager().load("image/" + atlasData.filename, TextureAtlas.class);
			}
		}
		SpineManager.get().loadMenuSkeletonData();
		
		notifyResourceLoadStart();
		// Marking LOADING is what checkFinishLoadResource later looks for when it flips this group
		// to FINISH.
		mLoadPriorityMap.put(LoadPriority.LOAD_ALL_USE, LoadState.STATE_LOADING);
	}
	/**
	 * アプリ起動後、ゲームで利用する画像データの読み込みを開始する
	 */
	public void loadGameAtlas(){
		// Queues only the in-game atlases and the game skeleton data; this group becomes FINISH in
		// checkFinishLoadResource.
		for(LoadAtlas atlasData: LoadAtlas.values()){
			// ゲームに必要なAtlasを登録
			if(atlasData.priority == LoadPriority.LOAD_INGAME_USE){
				getAssetManager().load("image/" + atlasData.filename, TextureAtlas.class);
			}
		}
		
		SpineManager.get().loadGameSkeletonData();
		
		notifyResourceLoadStart();
		mLoadPriorityMap.put(LoadPriority.LOAD_INGAME_USE, LoadState.STATE_LOADING);
	}
	
	/**
	 * AssetManagerによる画像読み込みが完了した際にresourceMapへ登録。
	 */
	public void onLoadMenuAtlasFinished(){
		// Registers the always-needed atlases but leaves their state alone;
		// checkFinishLoadResource is what sets LOAD_ALL_USE to FINISH.
		onLoadAtlasFinished(LoadPriority.LOAD_ALL_USE);
	}
	/**
	 * Called from checkFinishLoadResource while it iterates mLoadPriorityMap; putting a value for
	 * an existing key is not a structural change, so that iteration is not disturbed.
	 */
	private void onLoadGameAtlasFinished(){
		GameDefine.log(TAG, "onLoadGameAtlasFinished finished.");
		onLoadAtlasFinished(LoadPriority.LOAD_INGAME_USE);
		mLoadPriorityMap.put(LoadPriority.LOAD_INGAME_USE, LoadState.STATE_FINISH);
	}
	
	
	/**
	 * 読み込み処理を終了。イベントごとに更新処理が呼ばれるので入力待ちの場合にチェックする
	 */
	void checkFinishLoadResource(){
		// Every group still LOADING becomes FINISH in one pass, without consulting the
		// AssetManager; only the in-game group also registers its atlases here, while the menu
		// group relies on onLoadMenuAtlasFinished.
		for(Map.Entry<LoadPriority, LoadState> element: mLoadPriorityMap.entrySet()){
			if(element.getValue() == LoadState.STATE_LOADING){
				GameDefine.log(TAG, "checkFinishLoadResource loadPriority="+element.getKey()+" load finished.");
				element.setValue(LoadState.STATE_FINISH);
				
				if(element.getKey() == LoadPriority.LOAD_INGAME_USE){
					onLoadGameAtlasFinished();
				}
			}
		}
		
		// Sound groups are finished on the same call because their files are queued on the same
		// AssetManager.
		SoundManager.onResourceLoaded();
	}
	
	/**
	 * 画像読み込みが完了したタイミングで、画像データをデータに登録
	 * @param _loadPriority
	 */
	private void onLoadAtlasFinished(LoadPriority _loadPriority){
		for(LoadAtlas atlasData: LoadAtlas.values()){
			if(atlasData.priority == _loadPriority){
				// AssetManager.get throws if the file is not loaded yet, so this runs only after
				// loading has completed.
				TextureAtlas atlas = getAssetManager().get("image/" + atlasData.filename, TextureAtlas.class);
				mImageAtlasMap.put(atlasData.id, atlas);

				// 拡大縮小時のフィルタ計算
				for(Texture t : atlas.getTextures()) {
				      // Linear min and mag filters smooth the textures when sprites are drawn
				      // scaled.
				      t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				}

			}
		}
	}
	
	/**
	 * リソースキャッシュ用AssetManager取得。アプリ全体で持つ
	 * @return
	 */
	public synchronized AssetManager getAssetManager(){
		return assetManager;
	}
	
	public void notifyResourceLoadStart(){
		// Only initialize sets this flag back to false; atlas loads here and sound loads in
		// SoundManager both raise it when they queue files.
		mResourceLoading = true;
	}
	boolean isResourceLoading(){
		return mResourceLoading;
	}
	
	/**
	 * 初期画像リソースの読み込み完了  フラグ設定
	 */
	public void onLoadInitResourceFinished(){
		mInitResourceLoaded = true;
	}
	/**
	 * 初期画像リソースの読み込み完了調べる
	 */
	boolean isInitResourceLoaded(){
		return mInitResourceLoaded;
	}
	/**
	 * ゲーム中に利用する画像リソースの読み込み完了しているか調べる
	 * @return
	 */
	public boolean isGameResourceLoaded(){
		// True only when the in-game atlas group is FINISH and SoundManager reports its later
		// group finished.
		return mLoadPriorityMap.get(LoadPriority.LOAD_INGAME_USE) == LoadState.STATE_FINISH
				&& SoundManager.isGameResourceLoaded();
	}
	
	
	/**
	 * AssetManager.dispose unloads every asset it holds, so atlases and regions fetched earlier
	 * must no longer be used; getAssetManager returns null until initialize runs again.
	 */
	public void dispose(){
		// 破棄
		assetManager.dispose();
		assetManager = null;
	}
}
