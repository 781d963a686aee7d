/*
 * Runs Task objects on a fixed set of worker threads that the constructor starts. addTask appends
 * to a waiting list and wakes workers through mThreadlock. Each worker then moves the head task
 * into the executing list under mTaskLock, runs it outside that lock, and removes it afterwards.
 * cancelTask and cancel drop waiting tasks but only flag executing ones. stop clears every
 * worker's run flag, empties the waiting list and wakes sleeping workers so they exit.
 */
package com.common.threadpool;

import java.util.ArrayList;

public class ThreadPool
{

	private static final String TAG = ThreadPool.class.getSimpleName();

	public static final int CANCEL_WAITINGLIST = 0;
	public static final int CANCEL_EXELIST = 1;
	public static final int CANCEL_NOT_EXIST = -1;

	private Object mThreadlock = new Object();

	private Object mTaskLock = new Object();

	private ArrayList<Task> mWaitingList = new ArrayList<Task>();

	private ArrayList<Task> mExecList = new ArrayList<Task>();

	private ArrayList<ThreadInPool> mThreadPool = null;

	/**
	 * A count of zero or less becomes one worker, and the threads are running before the
	 * constructor returns.
	 */
	public ThreadPool(int num) {
		if (num <= 0) {
			num = 1;
		}

		mThreadPool = new ArrayList<ThreadPool.ThreadInPool>();

		for (int i = 0; i < num; i++) {
			mThreadPool.add(new ThreadInPool());
		}

		start();
	}

	public int cancelTask(int seqId)
	{
		int ret = CANCEL_NOT_EXIST;

		// Negative ids are rejected without taking the lock and report CANCEL_NOT_EXIST.
		if (seqId >= 0) {
			synchronized (mTaskLock) {
				//if the waiting list holds this task, cancel and drop it
				if (mWaitingList.size() > 0) {
					Task task = null;
					for (int i = 0; i < mWaitingList.size(); i++) {
						task = mWaitingList.get(i);
						if (seqId == task.getSeqId()) {
							task.cancel();
							// Removed while still waiting, the task is never passed to exec.
							mWaitingList.remove(i);
							return CANCEL_WAITINGLIST;
						}
					}
				}

				//if the task is already executing, only mark it cancelled
				if (mExecList.size() > 0) {
					Task task;
					for (int i = 0; i < mExecList.size(); i++) {
						task = mExecList.get(i);
						if (seqId == task.getSeqId()) {
							// Already running, the task stays in the executing list and keeps
							// running; only its cancel flag or override reacts.
							task.cancel();
							ret = CANCEL_EXELIST;
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	public void cancel()
	{
		synchronized (mTaskLock) {

			mWaitingList.clear();

			for (int i = 0; i < mExecList.size(); i++) {
				Task task = mExecList.get(i);
				task.cancel();
			}
		}
	}

	private void start()
	{
		for (int i = 0; i < mThreadPool.size(); i++) {
			ThreadInPool tp = mThreadPool.get(i);
			tp.start();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tasks already executing run to completion, and each worker exits at its next check of bRun.
	 */
	public void stop()
	{
		for (int i = 0; i < mThreadPool.size(); i++) {
			mThreadPool.get(i).bRun = false;
		}

		synchronized (mTaskLock) {
			mWaitingList.clear();
		}

		synchronized (mThreadlock) {
			mThreadlock.notifyAll();
		}
	}

	public int addTask(Task task)
	{
		boolean alreadyWaiting = false;
		synchronized (mTaskLock) {

			// contains compares with equals, so a task already waiting is neither queued twice nor
			// signalled, yet its id is still returned.
			if (!mWaitingList.contains(task)) {
				mWaitingList.add(task);
			} else {
				alreadyWaiting = true;
			}
		}

		if (!alreadyWaiting) {
			synchronized (mThreadlock) {
				mThreadlock.notifyAll();
			}
		}

		return task.getSeqId();
	}

	private void execTask(Task task)
	{
		task.exec();
	}

	private boolean hasSendingList()
	{
		synchronized (mTaskLock) {
			return mWaitingList.size() > 0;
		}
	}

	class ThreadInPool extends Thread
	{

		private boolean bRun = true;

		public ThreadInPool() {
			super("TaskThread");
		}

		@Override
		public void run()
		{
			while (bRun) {
				Task task = null;
				while (hasSendingList()) {
					if (!bRun) {
						return;
					}

					// another thread may take the last waiting task first
					task = null;

					synchronized (mTaskLock) {
						if (mWaitingList.size() > 0) {
							task = mWaitingList.remove(0);
							// The move happens under the same lock as cancelTask, so a task is
							// always found in exactly one list.
							mExecList.add(task);
						}
					}

					if (task != null) {
						try {
							execTask(task);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}

					synchronized (mTaskLock) {
						if (task != null) {
							mExecList.remove(task);
						}
					}
				}

				// sleep until a task is added or the pool is stopped; both are checked under the
				// lock their notify takes, so one made since the list was found empty is not lost
				synchronized (mThreadlock) {
					try {
						if (bRun && !hasSendingList()) {
							mThreadlock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}
}
