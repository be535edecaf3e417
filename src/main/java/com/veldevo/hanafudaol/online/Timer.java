/*
 * Millisecond countdown based on System.currentTimeMillis. startTimer sets the limit and start
 * time. pauseTimer and continueTimer shift the start time so paused time is not counted.
 * getRemaindTime and isTimeOut compare the elapsed time with the limit.
 */
package com.veldevo.hanafudaol.online;

public class Timer {
	private int m_nTime;
	private boolean m_bFlag;
	private boolean mPaused;

	private long mStartTime;
	private long mPausedTimer;
	
	public Timer() {
		clear();
	}
	
	private void clear() {
		m_nTime = 0;
		m_bFlag = false;
		mPaused = false;
		mStartTime = 0L;
		mPausedTimer = 0L;
	}
	
	public void startTimer(int nTime) {
		m_nTime = nTime;
		m_bFlag = true;
		mPaused = false;
		mStartTime = System.currentTimeMillis();
	}
	
	public void stopTimer() {
		m_bFlag = false;
		mPaused = false;
	}
	
	public void pauseTimer() {
		mPaused = true;
		mPausedTimer = System.currentTimeMillis();
	}
	public void continueTimer() {
		// Moves the start forward by the length of the pause; a pause from 10000 to 13000 shifts
		// it by 3000.
		mStartTime += System.currentTimeMillis() - mPausedTimer;
		mPaused = false;
	}

	public boolean getTimerFlag(){
		return m_bFlag;
	}
	
	public int getTimer() {
		if(m_bFlag == false) {
			return 0;
			
		}
		if (mPaused == true) {
			return (int) (System.currentTimeMillis() - mPausedTimer);
		} else {
			return (int) (System.currentTimeMillis() - mStartTime);
		}
	}
	
	/**
	 * Returns -1 when the timer is not running; otherwise the limit minus elapsed time, frozen
	 * while paused. For example, startTimer(5000) gives 3000 after 2000 ms, and the value goes
	 * negative once the limit passes.
	 */
	public int getRemaindTime() {
		int remaindTime = -1;
		if(m_bFlag == true) {
			int calcTime;
			if (mPaused == true) {
				calcTime = (int) (mPausedTimer - mStartTime);
			} else {
				calcTime = (int) (System.currentTimeMillis() - mStartTime);
			}
			remaindTime = m_nTime - calcTime;
		}
		
		return remaindTime;
	}
	
	/**
	 * Uses a strict comparison, so elapsed time exactly equal to the limit is not yet a timeout.
	 */
	public boolean isTimeOut() {
		boolean bRet = false;
		if(m_bFlag == true) {
			if(mPaused == true ) { 
				if (mPausedTimer - mStartTime > m_nTime) {
					bRet = true;
				}
			} else {
				if (System.currentTimeMillis() - mStartTime > m_nTime) {
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
}
