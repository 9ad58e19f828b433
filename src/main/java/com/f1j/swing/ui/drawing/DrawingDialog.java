/*
 * Serves as the base for dialogs tied to a drawing panel and model. Activating the window tells
 * the panel that a child is active, under the dialog's lock. Closing the window drops both
 * references.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.DrawingModel;
import com.f1j.swing.engine.drawing.DrawingPanel;
import com.f1j.swing.tools.Dialog;

import java.awt.event.WindowEvent;

/**
 *
 * Abstract Dialog class that serves as a base class for
 * drawing-related dialogs.
 */
public abstract class DrawingDialog extends Dialog {
	public DrawingPanel panel;
    public DrawingModel drawingModel;

    public void windowActivated(WindowEvent e) { notifyActivated(); }
	public void windowClosed(WindowEvent e) {
        super.windowClosed(e);
        // After close, notifyActivated sees a null panel and does nothing.
        panel = null;
        drawingModel = null;
    }
    private void notifyActivated() {
        if(panel != null) {
            getLock();
            try
            {
                panel.childIsActive();
            }
            finally
            {
                releaseLock();
            }
        }
    }

}
