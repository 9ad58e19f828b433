package com.quavivan.util;

/**
 * A job of a TaskQueue: it runs on a pool thread, then its callback is told of the outcome,
 * either at once (executeNow) or because the queue is cancelled (executeAsync).
 */
public abstract class JobStep implements Runnable {
	/**
	 * This runs on a pool thread, not on the caller's thread.
	 */
	public abstract void run();

	public abstract void executeNow();

	public abstract void executeAsync();
}
