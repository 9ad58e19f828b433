package com.f1j.swing.tools;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * This class draws a two pixel border using the keyboard focus state to
 * determine which color the border should have.
 *
 */
class FocusBorderPanel extends JPanel
{
    /**
     * This constructor sets the layout manager to be a
     * {@link java.awt.BorderLayout}.
     */
    FocusBorderPanel(FloatingWindow window)
    {
        super(new BorderLayout());

        this.window = window;
    }

    public void paint(Graphics graphics)
    {
        // The border is drawn after the children so it stays on top of them.
        super.paint(graphics);

        // Use the active caption color while the window has keyboard focus.
        graphics.setColor(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() ==
            window ? SystemColor.activeCaption :
            SystemColor.inactiveCaption);
        // These four 2-pixel strips form the top, left, bottom and right edges of the border.
        graphics.fillRect(0, 0, getWidth(), 2);
        graphics.fillRect(0, 0, 2, getHeight());
        graphics.fillRect(0, getHeight() - 2, getWidth(), 2);
        graphics.fillRect(getWidth() - 2, 0, 2, getHeight());
    }

    /**
     * The window this panel belongs to.
     */
    private final FloatingWindow window;
}
