/*
 * Abstract base declaring a creation hook and separate touch callbacks for game and UI
 * coordinates, plus a log helper.
 */
package com.veldevo.hanafudaol.gdxutil;

import com.badlogic.gdx.Gdx;
import com.veldevo.hanafudaol.game.GameDefine;

abstract public class BsMain {
	
	public static void log(String tag, String msg) {
		// Writes to the libGDX log only when debug functions are enabled.
		if (GameDefine.isDebugFunctionValid()) {
			Gdx.app.log(tag, msg);
		}
	}

	public abstract void onCreate(final BsCanvas canvas);
	
	public abstract boolean touchDown (int x, int y, int pointer, int button);

	public abstract boolean touchDragged (int x, int y, int pointer);
	
	public abstract boolean touchUp (int x, int y, int pointer, int button);

	public abstract boolean touchUIDown (int x, int y, int pointer, int button);

	public abstract boolean touchUIDragged (int x, int y, int pointer);
	
	public abstract boolean touchUIUp (int x, int y, int pointer, int button);

}
