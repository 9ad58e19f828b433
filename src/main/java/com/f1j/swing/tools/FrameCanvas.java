package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The surface a FrameScrollPane scrolls: it holds internal frames and is as large as the frames
 * reach, so that the scroll pane can show all of them.
 */
public class FrameCanvas extends JDesktopPane {
	protected final FrameScrollPane scrollPane;

	public FrameCanvas(FrameScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	/**
	 * Reaches from the origin to the farthest right and bottom frame edges; with no frames it is 0
	 * by 0.
	 */
	public Dimension getPreferredSize() {
		int width = 0;
		int height = 0;
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			Rectangle r = frames[i].getBounds();
			width = Math.max(width, r.x + r.width);
			height = Math.max(height, r.y + r.height);
		}
		return new Dimension(width, height);
	}
}
