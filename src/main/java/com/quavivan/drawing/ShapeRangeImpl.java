/*
 * Holds a fixed array of shapes from one drawing and exposes it through the inner Range, the
 * ShapeRange handed to the public API. Range methods loop over the array and delegate to each
 * DrawObject, answering for all shapes, for any shape, or for the first. group takes top-level
 * shapes out of the root and nests them in a new ShapeStyle whose child space is measured from the
 * union of their boxes. ungroup does the reverse, scaling each child back into the group's box and
 * recording a RegroupInfo under a fresh id, and regroup hands the work to the first shape.
 */
package com.quavivan.drawing;

import com.quavivan.paint.LongRect;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;

/**
 * A set of shapes of one drawing, and the ShapeRange the public API sees for it: a change applies
 * to every shape, a question about a property answers for all of them (or for the first, for
 * name, text, anchor and format). Grouping, ungrouping and regrouping work on the set.
 */
public class ShapeRangeImpl {
	/**
	 * Null when the range was built from an empty selection; the lock methods and canRegroup check
	 * for that.
	 */
	private final SheetDrawing drawing;
	/**
	 * The array passed to the first constructor is kept as the same reference, not copied, so a
	 * caller that changes it changes the range.
	 */
	private final DrawObject[] shapes;
	private final ShapeRange range = new Range();

	public ShapeRangeImpl(SheetDrawing drawing, DrawObject[] shapes) {
		this.drawing = drawing;
		this.shapes = shapes;
	}

	/**
	 * The selected shapes.
	 */
	public ShapeRangeImpl(DrawingSelection selection) {
		// The selection is copied once here, so later changes to the selection do not reach this
		// range.
		this.shapes = new DrawObject[selection.getCount()];
		for (int i = 0; i < shapes.length; i++)
			shapes[i] = selection.get(i);
		// The drawing is taken from the first shape's container, which assumes every selected
		// shape lives in that drawing.
		this.drawing = shapes.length > 0 ? shapes[0].container : null;
	}

	public static ShapeRangeImpl fromShapeRange(ShapeRange range) {
		// The cast succeeds only for a Range made by this class; any other ShapeRange throws
		// ClassCastException.
		return ((Range) range).owner();
	}

	public ShapeRange getShapeRange() {
		return range;
	}

	public int getCount() {
		return shapes.length;
	}

	public DrawObject get(int index) {
		return shapes[index];
	}

	/**
	 * Puts the shapes into a new group, in front of the other shapes; the group's box is the union
	 * of theirs and each keeps its place inside it.
	 */
	public DrawObject group(ShapeObserver observer) throws AccessDeniedException, F1Exception {
		// A group needs at least two shapes.
		if (shapes.length < 2)
			throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
		DrawingHost host = drawing.factory;
		LongRect union = null;
		LongRect[] rects = new LongRect[shapes.length];
		for (int i = 0; i < shapes.length; i++) {
			// Every shape is checked before anything is moved, so a refused or undeletable shape
			// leaves the drawing unchanged.
			host.checkChangesAllowed(shapes[i]);
			if (!shapes[i].canDelete())
				throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByGroupedShape);
			rects[i] = new LongRect();
			host.getBounds(shapes[i].peekAttributes(), rects[i]);
			// The union grows one box at a time; for example, boxes (0,0,10,10) and (5,5,20,15)
			// give (0,0,20,15).
			if (union == null) {
				union = new LongRect();
				union.set(rects[i].left, rects[i].top, rects[i].right, rects[i].bottom);
			} else {
				union.set(Math.min(union.left, rects[i].left), Math.min(union.top, rects[i].top),
						Math.max(union.right, rects[i].right), Math.max(union.bottom, rects[i].bottom));
			}
		}
		ShapeStyle group = new ShapeStyle(drawing);
		// The group's anchor is a clone of the first shape's anchor, so all its anchor settings
		// except the bounds come from that shape.
		Edit anchor = (Edit) shapes[0].peekAttributes().clone(drawing.layout.getCopyInfo());
		host.setBounds(anchor, union);
		group.storeAttributes(anchor);
		// The child space starts at 0,0 with the union's size, so margins are offsets from the
		// union; for a union left of 100, a box at left 105 gets margin left 5.
		group.setBounds(0, 0, (int) (union.right - union.left), (int) (union.bottom - union.top));
		for (int i = 0; i < shapes.length; i++) {
			DrawObject shape = shapes[i];
			// The shape leaves the root's child list before it joins the group, so it sits in only
			// one list.
			drawing.getRootShape().children.remove(shape);
			shape.replaceMargins(new Rect((int) (rects[i].left - union.left), (int) (rects[i].top - union.top),
					(int) (rects[i].right - union.left), (int) (rects[i].bottom - union.top)));
			// The change count is not bumped per child; addGroup bumps it once when the group
			// joins the root.
			group.addShape(shape, false);
		}
		drawing.addGroup(group);
		if (observer != null)
			observer.shapeAdded(group);
		return group;
	}

	/**
	 * Takes the shapes of each group out, placed where they were, and remembers the groups so that
	 * they can be regrouped.
	 */
	public void ungroup(ShapeObserver observer) throws AccessDeniedException, F1Exception {
		// All entries are checked as groups before any is ungrouped, so a mixed range changes
		// nothing.
		for (int g = 0; g < shapes.length; g++) {
			if (!(shapes[g] instanceof ShapeStyle))
				throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
		}
		for (int g = 0; g < shapes.length; g++) {
			ShapeStyle group = (ShapeStyle) shapes[g];
			// Each group uses its own container and host, not the range's drawing.
			SheetDrawing d = group.container;
			DrawingHost host = d.factory;
			host.checkChangesAllowed(group);
			LongRect box = new LongRect();
			host.getBounds(group.peekAttributes(), box);
			Rect space = group.getChildBounds();
			// Scale maps child-space units to the box; for a box 200 wide and a space 100 wide, sx
			// is 2, and a zero-size space keeps scale 1 to avoid dividing by zero.
			double sx = space.getWidth() == 0 ? 1.0 : (double) (box.right - box.left) / space.getWidth();
			double sy = space.getHeight() == 0 ? 1.0 : (double) (box.bottom - box.top) / space.getHeight();
			// The new id is one above every id stored in the regroup items, and the RegroupInfo
			// pairs it with the group's own regroup key.
			short id = d.nextRegroupId();
			d.addRegroupInfo(new RegroupInfo(id, (short) group.getRegroupKey()));
			// The index is read before the group is removed, so the children fill its old z-order
			// slot in their own order, at at + i.
			int at = d.indexOf(group);
			d.getRootShape().children.remove(group);
			for (int i = 0; i < group.getChildCount(); i++) {
				DrawObject child = group.getChild(i);
				Rect m = child.getMargins();
				LongRect r = new LongRect();
				// With sx 2, a box left of 50 and a margin left of 10 in a space starting at 0,
				// the child's left becomes 50 + 20 = 70.
				r.set(box.left + Math.round((m.left - space.left) * sx), box.top + Math.round((m.top - space.top) * sy),
						box.left + Math.round((m.right - space.left) * sx), box.top + Math.round((m.bottom - space.top) * sy));
				Edit anchor = (Edit) group.peekAttributes().clone(d.layout.getCopyInfo());
				host.setBounds(anchor, r);
				child.storeAttributes(anchor);
				// Margins are cleared because the child is now a top-level shape placed by its own
				// anchor.
				child.setMargins(null);
				child.setRegroupKey(id);
				child.setOwner(d.getRootShape());
				d.getRootShape().children.insert(child, at + i);
			}
			group.children.clear();
			d.fireChanged();
			if (observer != null) {
				observer.shapeRemoved(group);
				// The observer hears of the removal first, then of each top-level shape carrying
				// the new id, which includes every child just placed.
				for (int i = 0; i < d.getShapeCount(); i++) {
					if (d.getShape(i).getRegroupKey() == id)
						observer.shapeAdded(d.getShape(i));
				}
			}
		}
	}

	/**
	 * Puts back the group the first shape was taken out of.
	 */
	public DrawObject regroup(ShapeObserver observer) throws AccessDeniedException, F1Exception {
		// Only the first shape's regroup runs; the other shapes are not consulted.
		if (shapes.length == 0)
			throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
		return shapes[0].regroup(observer);
	}

	/**
	 * The ShapeRange the public API holds.
	 */
	private class Range implements ShapeRange {
		ShapeRangeImpl owner() {
			return ShapeRangeImpl.this;
		}

		/**
		 * Used by queries that need a shape; an empty range throws.
		 */
		private DrawObject first() throws F1Exception {
			if (shapes.length == 0)
				throw new F1Exception();
			return shapes[0];
		}

		public void getLock() {
			if (drawing != null)
				drawing.getLock();
		}

		public void releaseLock() {
			if (drawing != null)
				drawing.releaseLock();
		}

		public Shape getShape(int i) throws InvalidIndexException, F1Exception {
			if (i < 0 || i >= shapes.length)
				throw new InvalidIndexException();
			return shapes[i].getShape();
		}

		public int getShapeCount() {
			return shapes.length;
		}

		public boolean isTypeInRange(EShapeType type) {
			for (int i = 0; i < shapes.length; i++) {
				// The type matches when its resource id equals a shape's type code, and any single
				// match is enough.
				if (type.getResourceId() == shapes[i].getShapeType())
					return true;
			}
			return false;
		}

		public String getDescription() {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < shapes.length; i++) {
				if (i > 0)
					b.append(", ");
				b.append(shapes[i].getShape().getName());
			}
			return b.toString();
		}

		public void bringForward() throws AccessDeniedException, F1Exception {
			// Walks from the end, as sendToBack does, while bringToFront and sendBackward walk
			// from the start; with an array ordered back to front, as getAllShapes builds it, this
			// keeps the shapes' relative order.
			for (int i = shapes.length; i-- > 0;)
				shapes[i].bringForward2();
		}

		public void bringToFront() throws AccessDeniedException, F1Exception {
			for (int i = 0; i < shapes.length; i++)
				shapes[i].bringToFront2();
		}

		public void sendBackward() throws AccessDeniedException, F1Exception {
			for (int i = 0; i < shapes.length; i++)
				shapes[i].sendBackward2();
		}

		public void sendToBack() throws AccessDeniedException, F1Exception {
			for (int i = shapes.length; i-- > 0;)
				shapes[i].sendToBack2();
		}

		/**
		 * Returns the position reported by the last shape, or 0 for an empty range.
		 */
		public short setZOrder(ZOrderAction action) throws AccessDeniedException, F1Exception {
			short position = 0;
			for (int i = 0; i < shapes.length; i++)
				position = shapes[i].setZOrder2(action.getResourceId());
			return position;
		}

		public int getZOrderPosition() throws F1Exception {
			return first().getZOrderPosition2();
		}

		public boolean canChangeType() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].canChangeType2())
					return false;
			}
			// An all-shapes test fails on an empty range; isAllowChanges and isAllowSelection
			// instead return true when empty.
			return shapes.length > 0;
		}

		public boolean canFlip() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].canFlip2())
					return false;
			}
			return shapes.length > 0;
		}

		public boolean canRegroup() {
			// Every shape's regroup key must name a RegroupInfo in this drawing; getRegroupInfo
			// throws when it does not.
			if (shapes.length == 0 || drawing == null)
				return false;
			for (int i = 0; i < shapes.length; i++) {
				try {
					drawing.getRegroupInfo(shapes[i].getRegroupKey());
				} catch (InvalidStateException e) {
					return false;
				}
			}
			return true;
		}

		public boolean canUngroup() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isGroupShape())
					return false;
			}
			return shapes.length > 0;
		}

		public void delete() throws AccessDeniedException, UnsupportedFeatureException, F1Exception {
			for (int i = 0; i < shapes.length; i++) {
				// No shape is deleted unless every shape can be.
				if (!shapes[i].canDelete())
					throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByGroupedShape);
			}
			for (int i = 0; i < shapes.length; i++)
				shapes[i].delete2();
		}

		public void flipHorizontal() throws AccessDeniedException, UnsupportedFeatureException {
			// canFlip is false for an empty range, so flipping nothing throws.
			if (!canFlip())
				throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
			for (int i = 0; i < shapes.length; i++)
				shapes[i].flipHorizontal2();
		}

		public void flipVertical() throws AccessDeniedException, UnsupportedFeatureException {
			if (!canFlip())
				throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
			for (int i = 0; i < shapes.length; i++)
				shapes[i].flipVertical2();
		}

		public boolean isHorizontalFlip() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isHorizontalFlip2())
					return false;
			}
			return shapes.length > 0;
		}

		public boolean isVerticalFlip() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isVerticalFlip2())
					return false;
			}
			return shapes.length > 0;
		}

		/**
		 * The auto shape all the shapes share; an error when they differ.
		 */
		public EAutoShape getAutoShapeType() throws F1Exception {
			// An empty range or shapes with differing auto shapes throw instead of answering.
			short code = first().getAutoShape();
			for (int i = 1; i < shapes.length; i++) {
				if (shapes[i].getAutoShape() != code)
					throw new F1Exception();
			}
			return PlacementValidator.toAutoShape(code);
		}

		public void setAutoShapeType(EAutoShape type) {
			for (int i = 0; i < shapes.length; i++) {
				// Shapes that cannot change type are skipped without error.
				if (shapes[i].canChangeType2())
					shapes[i].setAutoShape(type.getResourceId());
			}
		}

		public EShapeType getType() throws F1Exception {
			short code = first().getShapeType();
			for (int i = 1; i < shapes.length; i++) {
				if (shapes[i].getShapeType() != code)
					throw new F1Exception();
			}
			return PlacementValidator.toShapeType(code);
		}

		public int getID() {
			// 0 stands for an empty range.
			return shapes.length == 0 ? 0 : shapes[0].getSerial();
		}

		public Format getFormat() {
			return shapes.length == 0 ? null : shapes[0].getShape().getFormat();
		}

		public void setFormat(Format format) {
			for (int i = 0; i < shapes.length; i++)
				shapes[i].getShape().setFormat(format);
		}

		public String getName() {
			return shapes.length == 0 ? null : shapes[0].getShape().getName();
		}

		public void setName(String name) {
			// Only the first shape is renamed; the others keep their names.
			if (shapes.length > 0)
				shapes[0].setName2(name);
		}

		public ShapeAnchor getShapeAnchor() {
			return shapes.length == 0 ? null : shapes[0].getShape().getShapeAnchor();
		}

		public void setShapeAnchor(ShapeAnchor anchor) throws AccessDeniedException, SelectionException {
			for (int i = 0; i < shapes.length; i++)
				shapes[i].getShape().setShapeAnchor(anchor);
		}

		public String getText() {
			return shapes.length == 0 ? null : shapes[0].getText2();
		}

		public void setText(String text) {
			for (int i = 0; i < shapes.length; i++)
				shapes[i].setText2(text);
		}

		public boolean hasText() {
			for (int i = 0; i < shapes.length; i++) {
				// Any shape with text is enough, unlike isAllowText, which needs all shapes and at
				// least one.
				if (shapes[i].hasText2())
					return true;
			}
			return false;
		}

		public boolean isAllowChanges() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isAllowChanges2())
					return false;
			}
			return true;
		}

		public boolean isAllowSelection() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isAllowSelection2())
					return false;
			}
			return true;
		}

		public boolean isAllowText() {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isAllowText2())
					return false;
			}
			return shapes.length > 0;
		}
	}
}
