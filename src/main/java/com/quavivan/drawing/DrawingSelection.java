/*
 * Keeps an ordered list of selected shapes in a growable array and tells the owner to refresh its
 * marks after each change. Removal shifts later items down, so selection order is kept. copyFrom
 * restores a saved selection after an undo. Shapes that no longer sit under the live root are
 * mapped to their counterparts by child-index paths recorded when the selection was copied.
 */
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
	/**
	 * Starts with room for four and doubles when full; slots from size onward are kept null.
	 */
	public DrawObject[] items = new DrawObject[4];
	public int size;
	private short mode;
	/** The child indexes, from the root, of each selected shape when this selection was copied. */
	private int[][] paths;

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
			// Later items shift down one to keep selection order, and the freed last slot is
			// nulled.
			System.arraycopy(items, i + 1, items, i, size - i - 1);
			items[--size] = null;
			changed();
		}
	}

	/**
	 * Makes the shape the only selected one, in the given mode.
	 */
	public void select(DrawObject shape, short mode) {
		// The previous shapes are dropped without a notification of their own; the owner is told
		// once at the end.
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
		// A shape already selected keeps its place, but the mode still changes and the owner is
		// still notified.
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
		// An empty selection returns false without notifying the owner or resetting the mode.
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
		items = source.items.clone();
		size = source.size;
		mode = source.mode;
		// An undo swaps a copy of the saved root into the drawing: a shape no longer under the
		// drawing's root is taken from the copy, at the place it had when the source was saved.
		paths = new int[size][];
		int kept = 0;
		for (int i = 0; i < size; i++) {
			DrawObject shape = items[i];
			DrawObject root = shape;
			// Climbs the owners to the topmost shape, to test whether it is still the container's
			// current root.
			while (root.getOwner() != null)
				root = root.getOwner();
			int[] path = pathOf(shape);
			if (root != shape.container.getRootShape()) {
				// The saved path is the one recorded when source itself was copied, at the same
				// index i.
				path = source.paths == null ? null : source.paths[i];
				shape = shape.container.getRootShape();
				for (int j = 0; path != null && shape != null && j < path.length; j++)
					shape = find(shape, path[j]);
			}
			// Shapes that cannot be resolved are dropped; the kept ones are packed to the front
			// with their paths, so paths[k] always matches items[k].
			if (path != null && shape != null) {
				paths[kept] = path;
				items[kept++] = shape;
			}
		}
		for (int i = kept; i < size; i++)
			items[i] = null;
		size = kept;
		changed();
	}

	private static int[] pathOf(DrawObject shape) {
		int depth = 0;
		// A shape that is child 2 of a group that is itself child 0 of the root gives depth 2 and
		// path {0, 2}.
		for (DrawObject s = shape; s.getOwner() != null; s = s.getOwner())
			depth++;
		int[] path = new int[depth];
		for (DrawObject s = shape; s.getOwner() != null; s = s.getOwner())
			path[--depth] = s.getOwner().children.indexOf(s);
		return path;
	}

	private static DrawObject find(DrawObject group, int index) {
		// Only ShapeStyle groups have children here; any other shape, or an index that is too
		// large, ends the walk with null.
		return group instanceof ShapeStyle && index < ((ShapeStyle) group).getChildCount()
				? ((ShapeStyle) group).getChild(index) : null;
	}

	/**
	 * Deletes the selected shapes that may be deleted and empties the selection.
	 */
	public void deleteSelected() throws F1Exception {
		// The items are copied first because clear nulls them; shapes that refuse deletion stay in
		// place but are no longer selected.
		DrawObject[] shapes = new DrawObject[size];
		System.arraycopy(items, 0, shapes, 0, size);
		clear();
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i].canDelete())
				shapes[i].delete2();
		}
	}
}
