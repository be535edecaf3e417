/*
 * Moves a point along x through a queue of phases, each lasting a set number of update calls with
 * a constant per-call acceleration, while y stays where setup put it. setAccel and setConstant
 * queue phases, setup places the point and starts it, and update advances one step per call,
 * ignoring delta.
 */
package com.veldevo.hanafudaol.effect;

import com.badlogic.gdx.utils.Array;

/**
 * ２D移動スカラ情報を保持するクラス
 */
public class MovePos {
    float currentSpeed = 0;
    float y = 0;
    float x = 0;

    boolean finishOnAccelEnd;
    boolean finished = true;

    //先頭から順に処理される加速区間
    Array<AccelInfo> mAccelInfos = new Array<AccelInfo>();

    public class AccelInfo {
        int frame;
        int currentFrame;
        float accel;
        /**
         * NaN means the phase keeps whatever speed it inherits; setAccel replaces it with the
         * given start speed.
         */
        float initSpeed = Float.NaN;

        public AccelInfo(int frame, float accel) {
            this.frame = frame;
            this.accel = accel;
            currentFrame = 0;
        }
    }

    public void setAccel(int frame, float distance, float initSpeed) {
        // This solves d = v0·n + a·n(n+1)/2, since the loop raises the speed before moving, so
        // n = 4, d = 100, v0 = 0 gives a = 10 and moves 10 + 20 + 30 + 40 = 100.
        float accel = 2.0f * (distance - (float)frame * initSpeed) / ((float)frame * (frame + 1));
        AccelInfo info = new AccelInfo(frame, accel);
        info.initSpeed = initSpeed;
        mAccelInfos.add(info);
    }

    public void setConstant(int frame) {
        mAccelInfos.add(new AccelInfo(frame, 0));
    }

    public void setup(float x, float y, boolean finishOnAccelEnd) {
        this.x = x;
        this.y = y;
        this.finishOnAccelEnd = finishOnAccelEnd;
        this.finished = false;
        // Queued phases are kept; only position, speed and the finished flag are reset.
        currentSpeed = 0;
    }

    public void update(float delta) {
        if (!finished) {
            // With no phases left and finishOnAccelEnd false, the point keeps drifting at its last
            // speed.
            if (mAccelInfos.size == 0) {
                x += currentSpeed;
            } else {
                AccelInfo info = mAccelInfos.first();

                if (info.currentFrame == 0 && !Float.isNaN(info.initSpeed)) {
                    currentSpeed = info.initSpeed;
                }
                currentSpeed += info.accel;
                x += currentSpeed;

                // A phase is dropped once its frame count of updates has run; a phase of 0 frames
                // still runs once.
                if (++info.currentFrame >= info.frame) {
                    mAccelInfos.removeIndex(0);
                    //完全終了がtrueで、最後の加速度が終了した時に処理終了
                    if (mAccelInfos.size == 0) {
                        if (finishOnAccelEnd) {
                            finished = true;
                        }
                    }
                }
            }
        }
    }
}
