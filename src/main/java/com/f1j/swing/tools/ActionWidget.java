/*
 * Lets a compound panel announce value changes: subclasses call fireAction, which sends one
 * ACTION_PERFORMED event, sourced from the panel, to each listener registered through
 * addActionListener.
 */
package com.f1j.swing.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** A compound dialog control that tells its action listeners when its value changes. */
public class ActionWidget extends JPanel {
	protected void fireAction() {
		// The command string is null, so listeners tell widgets apart by getSource.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
			listener.actionPerformed(event);
		}
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}
}
