package com.f1j.stdgui.tools;

/**
 * What a preview view asks the adapter it is shown through: whether it is ready to be painted
 * (shown and sized) and whether its item is the selected one.
 */
public interface PreviewState {

	/**
	 * Painting should wait until this is true.
	 */
	boolean isReady();

	boolean isSelected();
}
