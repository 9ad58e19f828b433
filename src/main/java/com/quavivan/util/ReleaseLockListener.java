package com.quavivan.util;

import java.util.EventListener;

/**
 * Told when a group's lock is released for the last time.
 */
public interface ReleaseLockListener extends EventListener {
	void lockReleased();
}
