package com.f1j.stdgui.tools;

/**
 * What a view shown in a combo box's popup asks the popup.
 */
public interface PopupCallback {

	/**
	 * The popup is shown and sized, so the view may take input.
	 */
	boolean isReady();

	/**
	 * The view's choice is final: the combo shows it and tells its listeners.
	 */
	void commitSelection();

	/**
	 * Closes the popup.
	 */
	void dismiss();

	/**
	 * A colour chosen in a dialog, as 0xRRGGBB, or -1 when canceled.
	 */
	int chooseColor(String title, int initialRGB);
}
