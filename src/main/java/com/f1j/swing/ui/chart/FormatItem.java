/*
 * Provides a combo box for a chart Format and pattern index, whose drop-down panel holds a
 * FormatPalette and whose renderer holds a FormatSwatch. Both are built lazily while holding the
 * lock of the format's group. The palette is built when the panel is first shown or measured, and
 * the swatch on first layout or paint. The panel's minimum, preferred and maximum sizes all equal
 * the palette body's total size, and the box itself is 100 pixels wide.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.FormatPalette;
import com.f1j.stdgui.ui.chart.FormatSwatch;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PanelComboBox;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class FormatItem extends PanelComboBox {

	Format format;
	short patternIndex;

	FormatItem(Format format, short patternIndex) {
		this.format = format;
		this.patternIndex = patternIndex;
	}

	@Override
	public Panel createPanel(Adapter adapter) {
		return new Panel(adapter) {
			FormatPalette content;
			{
				// Registers this panel as the adapter's container before the palette is ever built
				// with that adapter.
				adapter.setContainer(this);
			}

			// Builds the palette at most once, and the null check runs under the group lock.
			public void ensureCreated() {
				getGroup().getLock();
				try {
					if (content == null) {
						content = new FormatPalette(super.adapter,
								format, patternIndex);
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

			// Measures from the palette body, creating it first if needed, so the panel can be
			// sized before it has been shown.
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
			FormatSwatch swatch;

			{
				adapter.setContainer(this);
			}

			// The swatch is created on the first layout or paint, whichever comes first.
			public void ensureCreated() {
				getGroup().getLock();
				try {
					if (swatch == null) {
						swatch = new FormatSwatch(super.adapter,
								format, patternIndex);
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
	 * Keeps the inherited height but forces the width to 100. Minimum and maximum return the same
	 * size so layouts cannot stretch or shrink the box.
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
	 * Both inner panels lock on this group, which comes from the format.
	 */
	Group getGroup() {
		return format.getGroup();
	}

}
