package com.quavivan.drawing;

/**
 * The selection a drawing selection belongs to (the range selection of a sheet view); it is told
 * when the selected shapes change so that its marks are redrawn.
 */
public interface SelectionOwner {
	/**
	 * Called after the selected shapes change, so the owner's marks are redrawn.
	 */
	void refreshMarks();
}
