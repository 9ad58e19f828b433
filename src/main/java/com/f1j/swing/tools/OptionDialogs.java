package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Asks a question with two or three answers (yes, no, cancel); the answer is the index of the
 * button pressed, and closing the box answers 0. The adapter's window is told a child is active.
 */
public class OptionDialogs {
	private OptionDialogs() {
	}

	public static int showOptionDialog(Component parent, Adapter adapter, String message, int answers) {
		if (adapter != null)
			adapter.childIsActive();
		int answer = JOptionPane.showConfirmDialog(parent, message, null,
				answers >= 3 ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// CLOSED_OPTION (-1) is turned into 0.
		return answer < 0 ? 0 : answer;
	}
}
