package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

/**
 * The selected shapes of a view, in the order they were selected, with the selection mode
 * (0 selected, 5 selected with its text being edited).
 */
public class DrawingSelection extends Obj {
	private final SelectionOwner owner;
	public DrawObject[] items = new DrawObject[4];
	public int size;
	private short mode;

	public DrawingSelection(SelectionOwner owner) {
		this.owner = owner;
	}

	public int getCount() {
		return size;
	}

	public DrawObject get(int index) {
		return index < size ? items[index] : null;
	}

	public short getMode() {
		return mode;
	}

	public boolean contains(DrawObject shape) {
		return indexOf(shape) >= 0;
	}

	private int indexOf(DrawObject shape) {
		for (int i = 0; i < size; i++) {
			if (items[i] == shape)
				return i;
		}
		return -1;
	}

	private void changed() {
		if (owner != null)
			owner.refreshMarks();
	}

	/**
	 * Adds the shape to the selection, or takes it out.
	 */
	public void select(DrawObject shape, boolean on) {
		int i = indexOf(shape);
		if (on && i < 0) {
			append(shape);
			changed();
		} else if (!on && i >= 0) {
			System.arraycopy(items, i + 1, items, i, size - i - 1);
			items[--size] = null;
			changed();
		}
	}

	/**
	 * Makes the shape the only selected one, in the given mode.
	 */
	public void select(DrawObject shape, short mode) {
		for (int i = 0; i < size; i++)
			items[i] = null;
		size = 0;
		append(shape);
		this.mode = mode;
		changed();
	}

	/**
	 * Adds the shape to the selection in the given mode.
	 */
	public void add(DrawObject shape, short mode) throws AccessDeniedException {
		if (!contains(shape))
			append(shape);
		this.mode = mode;
		changed();
	}

	private void append(DrawObject shape) {
		if (size == items.length) {
			DrawObject[] grown = new DrawObject[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = shape;
	}

	/**
	 * Empties the selection; true when something was selected.
	 */
	public boolean clear() {
		if (size == 0)
			return false;
		for (int i = 0; i < size; i++)
			items[i] = null;
		size = 0;
		mode = 0;
		changed();
		return true;
	}

	public void copyFrom(DrawingSelection source) {
		items = (DrawObject[]) source.items.clone();
		size = source.size;
		mode = source.mode;
		changed();
	}

	/**
	 * Deletes the selected shapes that may be deleted and empties the selection.
	 */
	public void deleteSelected() throws F1Exception {
		DrawObject[] shapes = new DrawObject[size];
		System.arraycopy(items, 0, shapes, 0, size);
		clear();
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i].canDelete())
				shapes[i].delete2();
		}
	}
}
