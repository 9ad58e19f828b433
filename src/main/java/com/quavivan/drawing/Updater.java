package com.quavivan.drawing;

import com.quavivan.util.Obj;

/**
 * Collects the shapes changed while an undoable action runs, and marks them modified when the
 * action is committed. A drawing keeps one root updater (its registry) that hands out one per
 * action; shapes registered on the root go to every open action.
 */
public class Updater extends Obj {
	private final Updater parent;
	private final DrawingAction action;
	/**
	 * Both arrays start small (4 and 2) and double when full.
	 */
	private DrawObject[] shapes = new DrawObject[4];
	private int count;
	private Updater[] children = new Updater[2];
	private int childCount;

	public Updater() {
		this(null, null);
	}

	Updater(Updater parent, DrawingAction action) {
		this.parent = parent;
		this.action = action;
	}

	/**
	 * Opens an updater for the action; it sees every shape registered from now until flush.
	 */
	public Updater createUpdater(DrawingAction action) {
		Updater u = new Updater(this, action);
		if (childCount == children.length) {
			Updater[] grown = new Updater[childCount * 2];
			System.arraycopy(children, 0, grown, 0, childCount);
			children = grown;
		}
		children[childCount++] = u;
		return u;
	}

	public DrawingAction getAction() {
		return action;
	}

	/**
	 * Records a changed shape, once.
	 */
	public void register(DrawObject shape) throws com.quavivan.util.AccessDeniedException {
		// The root keeps no shapes of its own; it passes each one to every open child. So a child
		// sees only shapes registered after its creation.
		if (parent == null) {
			for (int i = 0; i < childCount; i++)
				children[i].register(shape);
			return;
		}
		// An identity check keeps each shape once per updater, at a cost linear in the shapes
		// collected.
		for (int i = 0; i < count; i++) {
			if (shapes[i] == shape)
				return;
		}
		if (count == shapes.length) {
			DrawObject[] grown = new DrawObject[count * 2];
			System.arraycopy(shapes, 0, grown, 0, count);
			shapes = grown;
		}
		shapes[count++] = shape;
	}

	/**
	 * Marks the collected shapes modified and closes this updater.
	 */
	public void flush() {
		for (int i = 0; i < count; i++) {
			// The slot is cleared so the updater holds no shape after flush.
			shapes[i].modified = true;
			shapes[i] = null;
		}
		count = 0;
		// A child leaves the root so later registrations skip it. The root's own list is always
		// empty.
		if (parent != null)
			parent.remove(this);
	}

	private void remove(Updater child) {
		for (int i = 0; i < childCount; i++) {
			if (children[i] == child) {
				// Later children shift down, so the rest stay in creation order.
				System.arraycopy(children, i + 1, children, i, childCount - i - 1);
				children[--childCount] = null;
				return;
			}
		}
	}
}
