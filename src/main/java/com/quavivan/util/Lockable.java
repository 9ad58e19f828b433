package com.quavivan.util;

/**
 * An object whose access is guarded by a reentrant lock.
 */
public interface Lockable {
	/**
	 * Reentrant, so each call must be matched by one releaseLock.
	 */
	void getLock();

	void releaseLock();
}
