package com.quavivan.util;

/**
 * An object that can be copied from another of its kind and cloned, under a CopyInfo.
 */
public interface Copyable {
	Copyable clone(CopyInfo info);

	/**
	 * Copies the state of source into this existing object, whereas clone makes a new one.
	 */
	void copy(Copyable source, CopyInfo info);
}
