/*
 * Abstract unit of work: subclasses supply exec, each instance takes a sequence id when
 * constructed, and the base cancel only sets a flag.
 */
package com.common.threadpool;

public abstract class Task
{

	private static int mBaseSeq = 100;
	private static final Object SEQLOCK = new Object();
	private int mSeqId = 0;
	private boolean isCancel = false;

	public Task()
	{
		// The static counter is shared by all tasks, so the lock keeps concurrent constructors
		// from receiving equal ids.
		synchronized (SEQLOCK) {
			mSeqId = mBaseSeq++;
		}
	}

	public final int getSeqId()
	{
		return mSeqId;
	}

	/**
	 * 取消任务.
	 * 如果任务已开始，虽然不会终止任务的执行，但可以改变任务中的相关标志位，以达到实际取消任务的目的。
	 * 具体的取消逻辑由该方法的具体实现类决定。
	 */
	public void cancel() {
		this.isCancel = true;
	}

	public boolean isCancel()
	{
		return isCancel;
	}

	/**
	 * 任务的具体实现
	 */
	public abstract void exec();
}
