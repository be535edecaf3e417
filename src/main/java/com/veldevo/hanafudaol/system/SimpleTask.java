package com.veldevo.hanafudaol.system;

/** 簡易JOB管理用 */
public interface SimpleTask 
{
	/** JOB実行 */
	void update();
	
	/** 終了チェック */
	boolean isFinished();
}
