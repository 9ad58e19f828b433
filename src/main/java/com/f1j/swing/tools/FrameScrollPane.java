package com.f1j.swing.tools;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * A scroll pane over a FrameCanvas of internal frames; subclasses set the canvas.
 */
public class FrameScrollPane extends JScrollPane {
	protected FrameCanvas canvas;

	public FrameScrollPane() {
	}

	/** The frames on the canvas. */
	public JInternalFrame[] getFrames() {
		// An empty array, never null, while no canvas is set.
		return canvas == null ? new JInternalFrame[0] : canvas.getAllFrames();
	}
}
