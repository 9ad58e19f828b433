package com.f1j.ss.pivot;

import com.quavivan.util.TextBuffer;

/**
 * An item value of the pivot item views: its text and whether it is marked.
 */
public interface PivotItemInfo {
	TextBuffer getText();

	boolean hasFlags();
}
