package com.f1j.swing.tools;

import com.quavivan.util.ControlSpec;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A panel of a dialog built from a template of the tools resources, such as the font or pattern
 * choosers; its custom control is the preview it paints through paintPreview.
 */
public class ToolPanel extends ListenerScope {
	private Preview preview;

	public ToolPanel(ToolHost host, int pageId, int titleId) {
		super(host, host.getToolsResources(), pageId, titleId);
	}

	/** The adapter the panel paints and looks up fonts and colours through. */
	public com.f1j.swing.common.Adapter getEnvironment() {
		return getAdapter();
	}

	public Preview getPreview() {
		if (preview == null) {
			preview = new Preview();
		}
		return preview;
	}

	public void refreshPreview() {
		if (preview != null) {
			preview.repaint();
		}
	}

	/** Paints the preview; panels override it. */
	protected void paintPreview(Graphics g) {
	}

	public JComponent createCustomControl(ControlSpec spec) {
		return getPreview();
	}

	/** The preview area of a tool panel. */
	public class Preview extends DialogCanvas {
		private Dimension extent;

		Preview() {
			super(true);
		}

		/** Sets the size the preview asks for. */
		public void setExtent(int width, int height) {
			extent = new Dimension(width, height);
			revalidate();
		}

		public Dimension getPreferredSize() {
			return extent != null ? extent : super.getPreferredSize();
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintPreview(g);
		}
	}
}
