package com.f1j.stdgui.tools;

/**
 * Told by a chooser pane when its choice changes or is reset.
 */
public interface PaneListener {

	/**
	 * Called by ChoicePane.choose after a stored choice, unless the adapter is a PopupCallback.
	 */
	void onChange();

	void onReset();

	/**
	 * A colour chosen in a dialog, as 0xRRGGBB, or -1 when canceled.
	 */
	int chooseColor(String title, int color);
}
