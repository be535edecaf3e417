/*
 * Runs registered SimpleTask jobs each frame: every task updates in registration order, then tasks
 * reporting isFinished are removed. get returns one instance created in the static initializer,
 * and dispose drops all tasks.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class SystemHelper 
{
	/** シングルトンインスタンス*/
	private static SystemHelper self;
	
	/** ジョブのリスト */
	private Array<SimpleTask> tasks;
	
	public static SystemHelper get()
	{
		return self;
	}
	
	static 
	{
		self = new SystemHelper();
	}
	
	/**
	 * コンストラクタ
	 */
	public SystemHelper() 
	{
		tasks = new Array<SimpleTask>();
	}

	/**
	 * 毎フレーム実行の処理
	 */
	public void update()
	{
		updateTask();
		checkTaskFinish();
	}
	
	/** ジョブの登録 */
	public void register(SimpleTask task) 
	{
		tasks.add(task);
	}

	/** ジョブ実行 */
	private void updateTask() {
		// Length is read once, so a task registered during this loop first updates next frame.
		int length = tasks.size;
		for(int idx = 0 ; idx < length ; idx++) 
		{
			tasks.get(idx).update();
		}
	}
	
	/** ジョブの終了チェック */
	private void checkTaskFinish() 
	{
		// The finish check runs after every task has updated in the same frame.
		Iterator<SimpleTask> it = tasks.iterator();
		while(it.hasNext()) 
		{
			SimpleTask task = it.next();
			if( task.isFinished() ) 
			{
				// 終了してるので削除しておく
				it.remove();
			}
		}
	}
	
	public void dispose() 
	{
		tasks.clear();
	}
}
