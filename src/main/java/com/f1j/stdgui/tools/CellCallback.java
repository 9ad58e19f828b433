package com.f1j.stdgui.tools;

/**
 * What a view painted as a list cell asks its cell: whether it has the focus and is enabled.
 */
public interface CellCallback {

	/**
	 * Whether the cell holding the view has the focus now.
	 */
	boolean hasFocusState();

	boolean isEnabledState();
}
