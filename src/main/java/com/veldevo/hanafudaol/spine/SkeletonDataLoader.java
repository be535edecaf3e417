/*
 * Loads spine SkeletonData through libGDX's AssetManager. getDependencies makes the manager load
 * the named TextureAtlas first. loadAsync then reads the skeleton file with SkeletonBinary or
 * SkeletonJson against that atlas, and loadSync hands the result back. The two load methods share
 * the skeletonData field, so for one file loadAsync has to finish before its loadSync runs.
 */
package com.veldevo.hanafudaol.spine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * AssetManager loader of spine SkeletonData. The atlas named in the parameter is loaded first as a
 * dependency and the skeleton's attachments are resolved against it.
 */
public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataLoaderParameter> {

	/**
	 * Required: getDependencies and loadAsync both read its fields, so a null parameter throws
	 * NullPointerException.
	 */
	public static class SkeletonDataLoaderParameter extends AssetLoaderParameters<SkeletonData> {
		public final String atlasName;
		/** true reads the binary skeleton format, false the JSON one. */
		public final boolean binary;

		public SkeletonDataLoaderParameter(String atlasName, boolean binary) {
			this.atlasName = atlasName;
			this.binary = binary;
		}
	}

	/**
	 * Carries the skeleton read by loadAsync over to the following loadSync; null between loads.
	 */
	private SkeletonData skeletonData;

	public SkeletonDataLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, SkeletonDataLoaderParameter parameter) {
		// Cleared first, so a read that throws leaves no earlier file's skeleton for loadSync to
		// return.
		skeletonData = null;
		// The atlas is already loaded here because getDependencies declared it and AssetManager
		// loads dependencies before calling loadAsync.
		TextureAtlas atlas = manager.get(parameter.atlasName, TextureAtlas.class);
		if (parameter.binary) {
			skeletonData = new SkeletonBinary(atlas).readSkeletonData(file);
		} else {
			skeletonData = new SkeletonJson(atlas).readSkeletonData(file);
		}
	}

	@Override
	public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, SkeletonDataLoaderParameter parameter) {
		// Handing the result out and clearing the field means the loader keeps no reference to the
		// data, and a second loadSync returns null.
		SkeletonData data = skeletonData;
		skeletonData = null;
		return data;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonDataLoaderParameter parameter) {
		Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
		deps.add(new AssetDescriptor<TextureAtlas>(parameter.atlasName, TextureAtlas.class));
		return deps;
	}
}
