/*
 * Paints a 2-pixel border just inside a grid-bag panel. The border uses the active caption color
 * when the owning window holds keyboard focus and the inactive caption color otherwise.
 */
package com.f1j.swing.tools;

import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.Window;

import javax.swing.JPanel;

class WindowFrame extends JPanel
{
	private final FloatingWindow owner;

	/** Create a window frame with dynamic frame border */
	WindowFrame(FloatingWindow owner) {
		super(new GridBagLayout());
		this.owner = owner;
	}

	public void paint(Graphics g) {
		// Children are painted first so that the border strips lie on top of them.
		super.paint(g);

		// color frame of window in keyboard-focus mode
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window activeWindow = kfm.getFocusedWindow();
		g.setColor((activeWindow == owner) ? SystemColor.activeCaption : SystemColor.inactiveCaption);
		g.fillRect(0, 0, getWidth(), 2);
		g.fillRect(0, 0, 2, getHeight());
		g.fillRect(0, getHeight() - 2, getWidth(), 2);
		g.fillRect(getWidth() - 2, 0, 2, getHeight());
	}
}
