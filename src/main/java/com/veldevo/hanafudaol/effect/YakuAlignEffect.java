/*
 * Pans the shared viewport camera toward a card over a fixed number of update frames while a zoom
 * timer runs, then pans it back to where it was when initialize ran. setup records the start and
 * target positions and starts the zoom timer. Each update interpolates linearly between them and
 * writes the result to the camera. unzoomSetup swaps the target for the initial position and
 * starts the return pass. initialize must run first, because it creates the vectors and captures
 * the camera.
 */
package com.veldevo.hanafudaol.effect;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;

public class YakuAlignEffect {

	/**
	 * Last interpolated position; unzoomSetup makes it the start of the return pass.
	 */
	private Vector3 mCurrentCameraPos;
	private Vector3 mPreviousCameraPos;
	private Vector3 mTargetCameraPos;

	private Fuda mTargetFuda;

	private OrthographicCamera mCamera;

	/**
	 * Frame counter shared by the zoom and return passes; setup and unzoomSetup reset it to 0.
	 */
	private int mCurrentFrame;
	private boolean mFinished;
	private boolean mUnzoomFinished;

	private int mZoomFrameCount;
	private Vector3 mInitCameraPos;

	/**
	 * Set once the zoom pass completes and cleared by unzoomSetup; drawBackground shades only
	 * while it is true.
	 */
	private boolean zoomed;

	private static final float ZOOM_DELTA = -0.65f;
	private static final int ZOOM_FRAME = 12;

	public void initialize() {
		mTargetFuda = null;
		mFinished = true;
		mUnzoomFinished = true;
		mCurrentCameraPos = new Vector3();
		mPreviousCameraPos = new Vector3();
		mTargetCameraPos = new Vector3();
		mZoomFrameCount = ZOOM_FRAME;
		mCamera = (OrthographicCamera) GameContext.get().getViewport().getCamera();
		mInitCameraPos = new Vector3();
		Vector3 pos = mCamera.position;
		// Captured only here, so the return pass goes back to the camera position at initialize
		// time, not at setup time.
		mInitCameraPos.set(pos.x, pos.y, pos.z);
		zoomed = false;
	}

	public void setup(Fuda targetFuda) {
		mTargetFuda = targetFuda;
		setup();
	}

	/**
	 * The card is read before setup(float, float) clears mTargetFuda, then stored again so that
	 * update keeps re-aiming at the card each frame.
	 */
	public void setup() {
		Fuda fuda = mTargetFuda;
		setup(fuda.getCenterX(fuda.getScaleX() * mCamera.zoom),
				fuda.getCenterY(fuda.getScaleY() * mCamera.zoom));
		mTargetFuda = fuda;
	}

	public void setup(float newTargetX, float newTargetY) {
		// A new zoom is ignored while the return pass is still running.
		if (!mUnzoomFinished) {
			return;
		}
		mCurrentFrame = 0;
		mFinished = false;
		// Clearing the card makes a coordinate-only setup keep a fixed target; setup() restores it
		// afterwards.
		mTargetFuda = null;

		GameContext context = GameContext.get();

		Vector3 pos = mCamera.position;
		GameDefine.log("info", "YakuAlignEffect.setup camerapos=" + pos);
		mCurrentCameraPos.set(pos.x, pos.y, pos.z);
		mPreviousCameraPos.set(pos.x, pos.y, pos.z);
		// the camera's y axis is flipped relative to fuda coordinates
		float cameraX = newTargetX;
		float cameraY = context.viewHeight() - newTargetY;
		mTargetCameraPos.set(cameraX, cameraY, pos.z);
		GameDefine.log("info", "YakuAlignEffect.setup fudaPos=" + mCurrentCameraPos);

		// Starts the context's zoom timer with ZOOM_DELTA over the same frame count the pan uses.
		context.setZoomTimer(ZOOM_DELTA, mZoomFrameCount);
	}

	public void unzoomSetup() {
		// Setting mFinished stops the zoom branch of update, even partway through a pass.
		mFinished = true;
		mUnzoomFinished = false;
		mCurrentFrame = 0;
		zoomed = false;
		GameContext context = GameContext.get();
		context.setDefaultZoomTimer(mZoomFrameCount);
		mTargetCameraPos.set(mInitCameraPos.x, mInitCameraPos.y, mInitCameraPos.z);
		mPreviousCameraPos.set(mCurrentCameraPos.x, mCurrentCameraPos.y, mCurrentCameraPos.z);
	}

	public void update(float deltaMilSec) {
		if (!mFinished) {
			if (mTargetFuda != null) {
				GameContext context = GameContext.get();

				// The target is recomputed every frame with the current mCamera.zoom, so it
				// follows any change in zoom or card position during the pass.
				float cameraX = mTargetFuda.getCenterX(mTargetFuda.getScaleX() * mCamera.zoom);
				float cameraY = context.viewHeight()
						- mTargetFuda.getCenterY(mTargetFuda.getScaleY() * mCamera.zoom);
				mTargetCameraPos.set(cameraX, cameraY, mTargetCameraPos.z);
			}

			// Frames 1 to 12 move the camera, and the 13th call only marks completion. For
			// example, with previous x 100 and target x 300, frame 6 gives 100 + 200 * 6 / 12 =
			// 200.
			if (++mCurrentFrame > mZoomFrameCount) {
				mFinished = true;
				zoomed = true;
			} else {
				mCurrentCameraPos.x = mPreviousCameraPos.x
						+ (mTargetCameraPos.x - mPreviousCameraPos.x) * mCurrentFrame / mZoomFrameCount;
				mCurrentCameraPos.y = mPreviousCameraPos.y
						+ (mTargetCameraPos.y - mPreviousCameraPos.y) * mCurrentFrame / mZoomFrameCount;

				updateCameraPos();
			}
		}
		if (!mUnzoomFinished) {
			// Same interpolation, this time toward mInitCameraPos, counting from the 0 set in
			// unzoomSetup.
			if (++mCurrentFrame > mZoomFrameCount) {
				mUnzoomFinished = true;
			} else {
				mCurrentCameraPos.x = mPreviousCameraPos.x
						+ (mTargetCameraPos.x - mPreviousCameraPos.x) * mCurrentFrame / mZoomFrameCount;
				mCurrentCameraPos.y = mPreviousCameraPos.y
						+ (mTargetCameraPos.y - mPreviousCameraPos.y) * mCurrentFrame / mZoomFrameCount;

				updateCameraPos();
			}
		}
	}

	private void updateCameraPos() {
		mCamera.position.set(mCurrentCameraPos.x, mCurrentCameraPos.y, mCurrentCameraPos.z);
	}

	public void draw() {
		if (!mFinished) {
			// Half-transparent black over the screen, drawn only while the zoom pass runs.
			SmartDrawer.drawFillScreen(0, 0, 0, 0.5f);
		}
	}

	public void drawBackground() {
		if (zoomed) {
			SmartDrawer.drawFillScreen(mCamera.zoom, 0, 0, 0, 0.5f);
		}
	}

	public void setTargetFuda(Fuda fuda) {
		mTargetFuda = fuda;
	}

	public Fuda getTargetFuda() {
		return mTargetFuda;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public boolean isUnzoomFinished() {
		return mUnzoomFinished;
	}
}
