/*
 * Lays out the choices in a fixed number of columns of equal cells, maps points to cells and hands
 * the chosen index to the subclass. Subclasses supply the count, the current index, how a choice
 * is stored and how one is painted. This class derives the rows, the size and the hit-testing from
 * the column count and cell size. A mouse release reaches Handle, which asks choose for the cell
 * under the pointer. choose stores the choice through select, then either commits and closes a
 * popup adapter or notifies a pane listener.
 */
package com.f1j.stdgui.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

/**
 * The drop-down pane of a format chooser: a grid of choices (colours, dash styles, arrowheads),
 * the current one highlighted. A click on a choice stores it in the format, then the popup
 * showing the pane takes it over and closes.
 */
public abstract class ChoicePane extends PaneView {
	/**
	 * Must be positive, as must both cell sizes, because getRows and indexAt divide by these
	 * values.
	 */
	private final int columns;
	private final int cellWidth;
	private final int cellHeight;

	protected ChoicePane(Adapter adapter, Group group, int columns, int cellWidth, int cellHeight) {
		super(new ModelImpl(), adapter);
		((ModelImpl) super.model).setGroup(group);
		this.columns = columns;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		// Called last so the column count and cell size are set before it runs.
		initialize();
	}

	/** The number of choices offered. */
	public abstract int getCount();

	/** The choice the format holds now, or -1 when it holds none of them. */
	public abstract int getSelectedIndex();

	/** Stores the choice in the format. */
	public abstract void select(int index) throws F1Exception;

	/** Paints the choice inside the cell given. */
	protected abstract void paintChoice(Painter pen, int index, int x, int y, int width, int height, boolean selected);

	public int getRows() {
		// Rounds up, so 10 choices in 8 columns give (10 + 7) / 8 = 2 rows, and zero choices give
		// zero rows.
		return (getCount() + columns - 1) / columns;
	}

	public int getPreferredWidth() {
		return columns * cellWidth;
	}

	public int getPreferredHeight() {
		return getRows() * cellHeight;
	}

	public int getTotalWidth() {
		return getPreferredWidth();
	}

	public int getTotalHeight() {
		return getPreferredHeight();
	}

	/** The choice under the point, or -1. */
	public int indexAt(int x, int y) {
		if (x < 0 || y < 0 || x >= columns * cellWidth)
			return -1;
		// The index is row times columns plus column. With 8 columns of 18-pixel cells, point (40,
		// 20) gives 1 * 8 + 2 = 10. A point below the last row yields an index at or past the
		// count, so it returns -1.
		int index = (y / cellHeight) * columns + x / cellWidth;
		return index < getCount() ? index : -1;
	}

	public void paint(Painter pen, int x, int y, int width, int height) {
		int selected = getSelectedIndex();
		int count = getCount();
		for (int index = 0; index < count; index++) {
			int left = (index % columns) * cellWidth;
			int top = (index / columns) * cellHeight;
			boolean isSelected = index == selected;
			// the same highlight as the previews: 74 for the selected cell, 1 for the others
			pen.setFillColorIndex(isSelected ? 74 : 1);
			pen.fillRect(left, top, cellWidth, cellHeight);
			// The choice is inset by 3 pixels on each side, so the highlight fill shows as a frame
			// around it.
			paintChoice(pen, index, left + 3, top + 3, cellWidth - 6, cellHeight - 6, isSelected);
		}
	}

	/**
	 * Takes the choice under the point: the format gets it, and the popup showing the pane (if
	 * any) commits it and closes.
	 */
	public boolean choose(int x, int y) {
		int index = indexAt(x, y);
		if (index < 0)
			return false;
		try {
			select(index);
		} catch (F1Exception e) {
			// a choice the format refuses is reported and the popup stays open
			reportError(e);
			return false;
		}
		// By now the choice is already stored. A popup adapter takes precedence over a pane
		// listener, and an adapter that is neither gets no notice at all.
		Adapter adapter = getAdapter();
		if (adapter instanceof PopupCallback) {
			((PopupCallback) adapter).commitSelection();
			((PopupCallback) adapter).dismiss();
		} else if (adapter instanceof PaneListener) {
			((PaneListener) adapter).onChange();
		}
		return true;
	}

	/** Creates the handle that takes the clicks on the pane and gives it to the adapter. */
	protected void attach() {
		// Not called by this class's constructor; the subclass constructors call it after super
		// returns.
		getAdapter().init(this, new Handle());
	}

	/** Takes a choice when the mouse button is released over it. */
	class Handle extends PaneHandle {
		Handle() {
			super(ChoicePane.this.getModel());
		}

		public void mouseUp() {
			// The base handling runs first. The host's pointer position then picks the choice, and
			// a release outside every cell changes nothing.
			super.mouseUp();
			Adapter host = getHost();
			choose(host.getMouseX(), host.getMouseY());
		}
	}
}
