package com.f1j.swing.tools;

/**
 * Told when a dialog closes, and whether it was canceled.
 */
public interface DialogCallback {
	/**
	 * canceled is false only when OK applied the dialog.
	 */
	void dialogClosed(Dialog dialog, boolean canceled);
}
