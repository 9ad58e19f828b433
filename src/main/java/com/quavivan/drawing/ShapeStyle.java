package com.quavivan.drawing;

import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;

/**
 * A group shape: its children in z-order (back to front) and the rectangle of the coordinate
 * space the children's margins are given in. The root group of a drawing (its patriarch) has no
 * owner; its children are the top-level shapes.
 */
public class ShapeStyle extends DrawObject {
	public Array children = new Array(DrawObject.class);

	protected ShapeStyle(boolean copyMode) {
		super(copyMode);
		// Type 4 marks a group; the other constructors pass the same value.
		this.shapeType = 4;
	}

	public ShapeStyle(SheetDrawing container) {
		super(container, (short) 4);
	}

	public ShapeStyle(SheetDrawing container, ShapeStyle parent) {
		super(container, parent, (short) 4);
	}

	public int getChildCount() {
		return children.getSize();
	}

	public DrawObject getChild(int index) {
		return (DrawObject) children.get(index);
	}

	/**
	 * The coordinate space of the children's margins.
	 */
	public Rect getChildBounds() {
		// Returns the group's own rectangle, not a copy; ungroup reads the child space from it.
		return bounds;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	/**
	 * Adds the shape in front of the other children and tells the observer.
	 */
	public void addShape(DrawObject shape, ShapeObserver observer) throws AccessDeniedException {
		addShape(shape, true);
		if (observer != null)
			observer.shapeAdded(shape);
	}

	/**
	 * Adds the shape in front of the other children; with notify the drawing counts a change.
	 */
	public void addShape(DrawObject shape, boolean notify) {
		children.add(shape);
		// The shape is not taken out of a previous owner's children; callers do that first.
		shape.setOwner(this);
		shape.container = container;
		if (notify && container != null)
			container.fireChanged();
	}

	private void move(DrawObject shape, int to) throws AccessDeniedException, F1Exception {
		container.factory.checkChangesAllowed(shape);
		int from = children.indexOf(shape);
		if (from < 0)
			throw new F1Exception();
		// The target is clamped to [0, size-1]. bringForward on the front shape asks for size,
		// which is clamped back to its own index, so nothing moves.
		to = Math.max(0, Math.min(to, children.getSize() - 1));
		if (from == to)
			return;
		shape.beginChange();
		// to is an index after the removal: moving from 1 to 3 in five children leaves the shape
		// at index 3.
		children.remove(from, 1);
		children.insert(shape, to);
		shape.endChange();
	}

	public void bringForward(DrawObject shape) throws AccessDeniedException, F1Exception {
		move(shape, children.indexOf(shape) + 1);
	}

	public void bringToFront(DrawObject shape) throws AccessDeniedException, F1Exception {
		move(shape, children.getSize() - 1);
	}

	public void sendBackward(DrawObject shape) throws AccessDeniedException, F1Exception {
		move(shape, children.indexOf(shape) - 1);
	}

	public void sendToBack(DrawObject shape) throws AccessDeniedException, F1Exception {
		move(shape, 0);
	}

	/**
	 * This group or the shape inside it that has the given id.
	 */
	DrawObject findSerial(int id) {
		// A group with no owner (the root) is never matched, though numberShapes gives it an id.
		if (serial == id && getOwner() != null)
			return this;
		for (int i = 0; i < children.getSize(); i++) {
			DrawObject child = getChild(i);
			if (child instanceof ShapeStyle) {
				DrawObject found = ((ShapeStyle) child).findSerial(id);
				if (found != null)
					return found;
			} else if (child.serial == id) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Numbers this group and everything inside it from the given id; returns the next free id.
	 */
	int numberShapes(int id) {
		// A group takes its id before its children. A group at 5 with two plain children and an
		// inner group with one child numbers them 6, 7, 8, 9 and returns 10.
		serial = id++;
		for (int i = 0; i < children.getSize(); i++) {
			DrawObject child = getChild(i);
			if (child instanceof ShapeStyle)
				id = ((ShapeStyle) child).numberShapes(id);
			else
				child.serial = id++;
		}
		return id;
	}

	public Copyable clone(CopyInfo copyInfo) {
		ShapeStyle copy = new ShapeStyle(this.copyMode);
		copy.copy(this, copyInfo);
		return copy;
	}

	/**
	 * Copies the group and a copy of each child, which then belongs to the copy.
	 */
	public void copy(Copyable copyable, CopyInfo copyInfo) {
		super.copy(copyable, copyInfo);
		ShapeStyle from = (ShapeStyle) copyable;
		children = new Array(DrawObject.class);
		for (int i = 0; i < from.children.getSize(); i++) {
			// Children are cloned with the same copy info and then owned by the copy.
			DrawObject child = (DrawObject) from.getChild(i).clone(copyInfo);
			children.add(child);
			child.setOwner(this);
		}
	}
}
