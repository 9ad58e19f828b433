/*
 * Shows one content component in a borderless window owned by the given window, placed in a frame
 * panel with a 3-pixel inset on every side. removeContent and addContent detach and reattach the
 * content. Showing the window first revalidates it and sizes it to its preferred size. The window
 * accepts focus only while it is visible.
 */
package com.f1j.swing.tools;

import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class FloatingWindow extends JWindow
{
	private Component content;
	private JPanel contentPanel;

	public FloatingWindow(Group group, Window window, Component content)
	{
		super(window);
		this.content = content;

		contentPanel = new WindowFrame(this);

		// add dock panel to frame
		addContent();
		getContentPane().add(contentPanel);

		setVisible(false);
		setFocusableWindowState(false);
	}

	void addContent() {
		// add dock panel to frame
		GridBagConstraints gbc = new GridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0);
		contentPanel.add(content, gbc);
	}

	void removeContent() {
		contentPanel.remove(content);
	}

	public void setVisible(boolean makeVisible)
	{
		if (makeVisible) {
			((JComponent) getContentPane()).revalidate();
			validate();
			// Sizing before super.setVisible makes the window fit content that was added since it
			// was last shown.
			setSize(getPreferredSize());
		}

		super.setVisible(makeVisible);
		setFocusableWindowState(makeVisible);
	}
}
