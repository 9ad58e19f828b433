package com.quavivan.drawing;

import com.quavivan.paint.Rect;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

/**
 * What a shape keeps about the group it was taken out of: the rectangle it had in the group's
 * coordinates, so that a regroup can put it back in place.
 */
public class GroupData extends Obj {
	public Rect childBounds = new Rect();

	public Copyable clone(CopyInfo info) {
		GroupData copy = new GroupData();
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		// The copy keeps the Rect made at its own construction and takes the source's values into
		// it. The source must be a GroupData, or the cast throws.
		childBounds.copyFrom(((GroupData) source).childBounds);
	}
}
