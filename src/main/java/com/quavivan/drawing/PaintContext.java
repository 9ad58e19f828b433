package com.quavivan.drawing;

import com.f1j.mvc.StateRegistry;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Group;
import com.quavivan.util.ObjConst;

/**
 * The drawing layer of one view of a page: the view objects of each pane (DrawObject2), the
 * painters of each shape kind, the shape selection and the toolkit. The view that shows the page
 * extends it with what only it knows: its panes, canvas, clipboard, text editor and repainting.
 */
public abstract class PaintContext implements ShapeObserver {
	/**
	 * The page's drawing model.
	 */
	public DrawingModel2 model;

	/**
	 * The drawing group of the book.
	 */
	public DrawingGroup layer;

	private final Toolkit2 toolkit;
	private final DrawingSelection selection;
	/**
	 * There are four panes, indexed 0 to 3. getDrawObject with any other index throws.
	 */
	private final DrawObject2[] panes = new DrawObject2[4];
	/** the view object of the shapes painted by paint(ShapeSelection, Canvas) */
	private DrawObject2 drawn;
	/** the change count of the drawing the panes were last built at */
	private int changes;
	private ShapePainter shapePainter;
	private BitmapPainter bitmapPainter;
	private ViewPainter viewPainter;
	private GroupPainter groupPainter;

	protected PaintContext(DrawingModel2 model, DrawingGroup layer, Toolkit2 toolkit, DrawingSelection selection) {
		this.model = model;
		this.layer = layer;
		this.toolkit = toolkit;
		this.selection = selection;
	}

	public Group getGroup() {
		return layer.getGroup();
	}

	public Toolkit2 getToolkit() {
		return toolkit;
	}

	public DrawingSelection getSelection() {
		return selection;
	}

	/**
	 * The view object of a pane (0 to 3), made on first use. Flag 1 brings its shapes up to date,
	 * flag 2 its bounds.
	 */
	public DrawObject2 getDrawObject(int pane, int flags) {
		// a change of the drawing's shapes (their type, flips ...) rebuilds the panes
		SheetDrawing drawing = model.getRenderer();
		// Any difference from the change count last seen marks every pane for rebuilding before
		// the pane is returned.
		if (drawing != null && drawing.getChangeCount() != changes) {
			changes = drawing.getChangeCount();
			refresh();
		}
		DrawObject2 d = panes[pane];
		// an undo swaps a saved root into the drawing: the pane is made again on the new root
		if (d == null || drawing != null && d.root.getShape() != drawing.getRootShape())
			d = panes[pane] = new DrawObject2(this, pane);
		// Flags 3 request both the shape update and the bound update.
		if ((flags & 1) != 0)
			d.ensureBuilt();
		if ((flags & 2) != 0)
			d.syncBounds();
		return d;
	}

	/**
	 * The view node for a shape: a container for a group, a plain node otherwise.
	 */
	public ShapeBase createShape(DrawObject shape) {
		// A group shape gets a container node, which can hold the view nodes of its children.
		return shape.isGroupShape() ? new ShapeContainer() : new ShapeBase();
	}

	/**
	 * The painter of the shape's kind.
	 */
	public ShapePainter2 getPainter(DrawObject shape) {
		// Types 2, 3 and 4 each get their own painter, made on first use and kept afterward. Every
		// other type shares the shape painter.
		switch (shape.shapeType) {
			case 2:
				if (viewPainter == null)
					viewPainter = new ViewPainter(this);
				return viewPainter;
			case 3:
				if (bitmapPainter == null)
					bitmapPainter = new BitmapPainter(this);
				return bitmapPainter;
			case 4:
				if (groupPainter == null)
					groupPainter = new GroupPainter(this);
				return groupPainter;
			default:
				return getShapePainter();
		}
	}

	/**
	 * The painter of the outline dragged out while a shape is inserted.
	 */
	public ShapePainter2 getRegionPainter(short fillColor, short lineColor) {
		// The colors are not used here, and the outline is painted by the plain shape painter.
		return getShapePainter();
	}

	private ShapePainter getShapePainter() {
		if (shapePainter == null)
			shapePainter = new ShapePainter(this);
		return shapePainter;
	}

	/**
	 * Paints the shapes of a pane on the canvas in z order, over the cells the view painted.
	 */
	public void paint(int pane, Canvas canvas) {
		paint(getDrawObject(pane, 3), canvas, null);
	}

	/**
	 * Paints the shapes as a geometry of its own places them (printing, drawing to graphics).
	 */
	public void paint(ShapeSelection geometry, Canvas canvas) {
		paint(geometry, canvas, null);
	}

	/** As paint, only the given shape when it is not null (an object printed alone). */
	public void paint(ShapeSelection geometry, Canvas canvas, DrawObject only) {
		// One view object serves every geometry. Its model is replaced on each call and fully
		// invalidated so that it rebuilds from the new geometry.
		if (drawn == null)
			drawn = new DrawObject2(this, geometry);
		drawn.model = geometry;
		drawn.invalidateAndUpdate();
		drawn.invalidateBounds();
		drawn.ensureBuilt();
		paint(drawn, canvas, only);
	}

	private void paint(DrawObject2 d, Canvas canvas, DrawObject only) {
		// Shapes with a transform of their own push it onto the canvas's.
		if (canvas.getTransform() == null)
			canvas.setTransform(toolkit.createTransform());
		// The canvas is attached only for this painting and cleared in finally, even when a
		// shape's painter throws.
		d.setCanvas(canvas);
		try {
			for (ShapeBase shape = d.getFirstChild(); shape != null; shape = shape.getNextNode())
				if (only == null || shape.getShape() == only)
					shape.getRenderer().paintObject(canvas, shape);
			// then, in a pane of the view, the handles of the selected shapes
			if (d != drawn)
				d.repaintRect(-100000, -100000, 200000, 200000);
		} finally {
			d.clearCanvas();
		}
	}

	/**
	 * Marks every pane to rebuild its shapes from the model.
	 */
	public void refresh() {
		for (int i = 0; i < panes.length; i++) {
			if (panes[i] != null) {
				panes[i].invalidate();
				panes[i].invalidateBounds();
			}
		}
	}

	/**
	 * Adds the shape dragged out in a pane, from origin to current, and returns it: the pending
	 * object of the controller, or else the auto shape of the given kind. A line keeps the
	 * direction it was drawn in as flips.
	 */
	public DrawObject insertShape(int pane, Offset origin, Offset current, short kind, boolean line) throws AccessDeniedException {
		ShapeSelection pageModel = getShapeSelection(pane);
		// The anchor is taken from the min and max of the two points, so a drag in any direction
		// gives a rectangle of positive size.
		Edit anchor = pageModel.hitTestRect(null, ObjConst.min(origin.horizontal, current.horizontal),
				ObjConst.min(origin.vertical, current.vertical), ObjConst.max(origin.horizontal, current.horizontal),
				ObjConst.max(origin.vertical, current.vertical));
		SheetDrawing drawing = model.getRenderer();
		DrawObject shape;
		ObjectSpec spec = getController().getSelectedObject();
		// An object waiting in the controller takes precedence over the shape kind.
		if (spec != null)
			shape = drawing.addObject(spec, anchor);
		else
			shape = drawing.addShape(kind, anchor);
		if (line) {
			// Drawn right to left or bottom to top, a line is flipped so that it runs from origin
			// to current.
			shape.flippedH = current.horizontal < origin.horizontal;
			shape.flippedV = current.vertical < origin.vertical;
		}
		shapeAdded(shape);
		return shape;
	}

	/**
	 * A shape came into the drawing: the panes rebuild and the shape becomes the selection.
	 */
	public void shapeAdded(DrawObject shape) throws AccessDeniedException {
		// The panes are rebuilt before the selection changes, so the new shape already has a view
		// node when it becomes selected.
		refresh();
		getSelection().select(shape, (short) 0);
	}

	public void shapeRemoved(DrawObject shape) throws AccessDeniedException {
		// The shape is taken out of the selection before the panes are rebuilt without it.
		getSelection().select(shape, false);
		refresh();
	}

	// ------------------------ what the view supplies ------------------------

	/**
	 * The controller that routes mouse and key input to the drawing.
	 */
	public abstract DrawController getController();

	/**
	 * The geometry of a pane, which turns view positions into anchors and back.
	 */
	public abstract ShapeSelection getShapeSelection(int pane);

	/**
	 * The pane under the point, or -1.
	 */
	public abstract int findPane(int x, int y);

	public abstract boolean isPaneVisible(int pane);

	public abstract void setActivePane(int pane);

	/**
	 * A canvas on the view, until releaseCanvas; null when the view cannot paint now.
	 */
	public abstract Canvas getCanvas();

	public abstract void releaseCanvas(Canvas canvas);

	public abstract void repaint(Rect rect);

	/**
	 * The editor of shape text.
	 */
	public abstract DrawingTool getDrawingTool();

	/**
	 * The clipboard of the view.
	 */
	public abstract StateRegistry getClipboard();

	/**
	 * How selection handles look (the view's option): 0 plain, 1, 2, 4 special, 5 framed.
	 */
	public abstract int getHandleStyle();

	/**
	 * Tells the view's listeners about a shape event (0 text editing starts, 5 it ends).
	 */
	public abstract void fireShapeEvent(DrawObject shape, short kind) throws AccessDeniedException;

	/**
	 * The object of the host that an undo record names by the given object.
	 */
	public abstract Object resolve(Object object);
}
