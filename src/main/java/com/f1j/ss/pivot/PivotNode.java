package com.f1j.ss.pivot;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

/**
 * What a field of a pivot table and an item of a field have in common: a label, the mark flags
 * the auto-format filters set, and a position that can be moved.
 */
public interface PivotNode {
	TextBuffer getLabel();

	boolean hasFlags();

	void setAllFlags();

	void clearFlags();

	int getPosition2();

	/**
	 * Declared to throw the access, data-conflict and selection exceptions, so every caller of a
	 * move has to handle all three.
	 */
	void moveTo(int where) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception;
}
