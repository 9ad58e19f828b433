package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The product's message boxes, shown over the window that holds the given component.
 */
public class Dialogs {
	public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
		// Returns the JOptionPane option chosen, or CLOSED_OPTION when the box is closed.
		return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		// Blocks until the box is dismissed.
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}
}
