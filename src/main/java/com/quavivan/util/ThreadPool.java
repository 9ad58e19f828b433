package com.quavivan.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a pool of at most the given number of daemon threads; threads beyond the
 * minimum end after a minute without work. Tasks wait in order when all threads are busy.
 */
public class ThreadPool {
	private final ThreadPoolExecutor m_executor;

	public ThreadPool(int minThreads, int maxThreads) {
		// Core and maximum size are equal, so each task starts a new thread until max are running;
		// only then do tasks queue. maxThreads below 1 becomes 1.
		final int max = Math.max(1, maxThreads);
		m_executor = new ThreadPoolExecutor(max, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(),
				new ThreadFactory() {
					private int m_count;

					public synchronized Thread newThread(Runnable r) {
						// synchronized keeps the thread numbers unique when threads are made at
						// the same time.
						Thread t = new Thread(r, "ThreadPool-" + (++m_count));
						t.setDaemon(true);
						return t;
					}
				});
		// Threads above the minimum are let go when idle; a minimum of 0 lets them all go.
		m_executor.allowCoreThreadTimeOut(minThreads < max);
		if (minThreads > 0)
			m_executor.prestartCoreThread();
	}

	/**
	 * Queues the task to run on a pool thread.
	 */
	public void invokeLater(Runnable task) {
		m_executor.execute(task);
	}
}
