/*
 * Provides a combo box for a LineFormat, whose drop-down panel holds a LineFormatPalette and whose
 * renderer holds a LineSample. Both are built lazily while holding the lock of the line format's
 * group. The palette is built when the panel is first shown or measured, and the sample on first
 * layout or paint. The panel's minimum, preferred and maximum sizes equal the palette body's total
 * size, and the box is 100 pixels wide.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.stdgui.ui.chart.LineFormatPalette;
import com.f1j.stdgui.ui.chart.LineSample;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class LineFormatItem extends PanelComboBox {

	LineFormat lineFormat;
	
	LineFormatItem(LineFormat lineFormat) {
		this.lineFormat = lineFormat;
	}

	@Override
	public Panel createPanel(Adapter adapter) {
		return new Panel(adapter) {
			LineFormatPalette content;
			{
				// Registers this panel as the adapter's container before the palette is built with
				// that adapter.
				adapter.setContainer(this);
			}

			// Creates the palette at most once, and the null check runs under the group lock.
			public void ensureCreated() {
				getGroup().getLock();
				try {
					if (content == null) {
						content = new LineFormatPalette(super.adapter,
								lineFormat);
					}
				} finally {
					getGroup().releaseLock();
				}
			}

			public void setVisible(boolean isVisible) {
				if (isVisible) {
					getGroup().getLock();
					try {
						ensureCreated();
					} finally {
						getGroup().releaseLock();
					}
				}
				super.setVisible(isVisible);
			}

			// Measures from the palette body, creating it first if needed, so sizing works before
			// the panel is shown.
			public Dimension getPreferredSize() {
				getGroup().getLock();
				try {
					ensureCreated();
					return new Dimension(content.body.getTotalWidth(),
							content.body.getTotalHeight());
				} finally {
					getGroup().releaseLock();

				}
			}

			public Dimension getMinimumSize() {
				return getPreferredSize();
			}

			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};
	}

	public Component createRendererComponent(Adapter adapter) {
		return new Panel(adapter) {
			LineSample sample;

			{
				adapter.setContainer(this);
			}

			// The sample is created on the first layout or paint, whichever happens first.
			public void ensureCreated() {
				getGroup().getLock();
				try {
					if (sample == null) {
						sample = new LineSample(super.adapter,
								lineFormat);
					}
				} finally {
					getGroup().releaseLock();
				}
			}

			public void doLayout() {
				ensureCreated();
				super.doLayout();
			}

			public void paint(Graphics g) {
				ensureCreated();
				super.paint(g);
			}
		};
	}

	/**
	 * Keeps the inherited height with a fixed width of 100. Minimum and maximum return the same
	 * size.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.width = 100;
		return size;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}


	/**
	 * The lock taken by both inner panels comes from the line format's group.
	 */
	Group getGroup() {
		return lineFormat.getGroup();
	}

}
