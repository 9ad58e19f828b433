package com.quavivan.util;

/**
 * The owner of a set of running jobs; execute cancels them.
 */
public interface TaskParent {
	void execute();
}
