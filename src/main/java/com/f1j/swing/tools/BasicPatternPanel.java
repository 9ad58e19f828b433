package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;
import com.quavivan.paint.Painter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A grid of fill pattern swatches painted in the chosen foreground and background colours;
 * clicking a swatch selects it. The selection is the swatch's position, the pattern code being
 * the panel's first code plus it. The basic panel holds the patterns from code 2; limited to the
 * standard ones, it holds the 17 patterns of the file format (codes 2 to 18), else all 49.
 */
public class BasicPatternPanel extends JComponent {
	private static final int COLUMNS = 8;
	private static final int CELL = 18;

	private final Adapter adapter;
	private final int firstCode;
	private final int count;
	private int selected = -1;
	private int fgIndex = 0;
	private int bgIndex = 1;

	public BasicPatternPanel(Adapter adapter, boolean standardOnly) {
		// The standard set covers codes 2 to 18 and the full set codes 2 to 50.
		this(adapter, 2, standardOnly ? 17 : 49);
	}

	protected BasicPatternPanel(Adapter adapter, int firstCode, int count) {
		this.adapter = adapter;
		this.firstCode = firstCode;
		this.count = count;
		// This rounds up: 17 swatches take 3 rows, 49 take 7.
		int rows = (count + COLUMNS - 1) / COLUMNS;
		// The extra pixel fits the right and bottom line of the selection frame; 8 columns give
		// 145 px.
		setPreferredSize(new Dimension(COLUMNS * CELL + 1, rows * CELL + 1));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!isEnabled())
					return;
				// Without the x check below, a click right of the grid, such as x 150 (column 8),
				// would wrap to the next row.
				int index = (e.getY() / CELL) * COLUMNS + e.getX() / CELL;
				if (e.getX() < COLUMNS * CELL && index < BasicPatternPanel.this.count) {
					selectPattern(index);
					fireStateChanged();
				}
			}
		});
	}

	public int getSelectedPattern() {
		return selected;
	}

	public void selectPattern(int index) {
		// An index out of range clears the selection.
		selected = index >= 0 && index < count ? index : -1;
		repaint();
	}

	public void setFgIndex(int index) {
		fgIndex = index;
		repaint();
	}

	public void setBgIndex(int index) {
		bgIndex = index;
		repaint();
	}

	public void setColorIndices(int fg, int bg) {
		fgIndex = fg;
		bgIndex = bg;
		repaint();
	}

	public void addChangeListener(javax.swing.event.ChangeListener listener) {
		listenerList.add(javax.swing.event.ChangeListener.class, listener);
	}

	protected void fireStateChanged() {
		javax.swing.event.ChangeEvent event = new javax.swing.event.ChangeEvent(this);
		javax.swing.event.ChangeListener[] all = listenerList.getListeners(javax.swing.event.ChangeListener.class);
		for (int i = 0; i < all.length; i++)
			all[i].stateChanged(event);
	}

	protected void paintComponent(Graphics g) {
		if (adapter == null)
			return;
		Painter dc = adapter.getDC(this, g, adapter, false);
		try {
			for (int i = 0; i < count; i++) {
				int x = (i % COLUMNS) * CELL;
				int y = (i / COLUMNS) * CELL;
				dc.setFillColor(firstCode + i, fgIndex, bgIndex);
				// Swatches are inset 2 px, leaving room for the selection frame.
				dc.paintRect(x + 2, y + 2, CELL - 3, CELL - 3);
			}
		} finally {
			// The DC is released even when painting throws.
			adapter.release(dc);
		}
		if (selected >= 0) {
			g.setColor(getForeground());
			// The frame is drawn with the plain Graphics after the DC is released.
			g.drawRect((selected % COLUMNS) * CELL, (selected / COLUMNS) * CELL, CELL, CELL);
		}
	}
}
