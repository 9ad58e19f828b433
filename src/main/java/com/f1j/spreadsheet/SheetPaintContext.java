package com.f1j.spreadsheet;

import com.f1j.mvc.StateRegistry;
import com.quavivan.drawing.Canvas;
import com.quavivan.drawing.DefaultCanvas;
import com.quavivan.drawing.DrawController;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingSelection;
import com.quavivan.drawing.DrawingTool;
import com.quavivan.drawing.PaintContext;
import com.quavivan.drawing.ShapeSelection;
import com.quavivan.drawing.Toolkit2;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;

/**
 * The drawing layer of a sheet view: the shapes of the sheet shown in the view's panes. The panes
 * are the view's, each pane's geometry places the shapes (CellGeometry is the ShapeSelection of
 * the pane), and the view's controller edits shape text.
 */
public class SheetPaintContext extends PaintContext
{
	private final View view;
	private final ShapeClipboard clipboard = new ShapeClipboard();
	private DrawController controller;

	public SheetPaintContext(View view, SheetDrawingModel model)
	{
		// Built on the view's selection at construction; getSelection reads the view's current
		// selection on every call.
		super(model, ((BookImpl) view.getBook()).getDrawingsState(), new Toolkit2(), new DrawingSelection(view.getSelection()));
		this.view = view;
	}

	public View getView()
	{
		return view;
	}

	/**
	 * The shapes selected are those the view's range selection keeps (hasDrawingObjects,
	 * resetDrawing, the cell selection hidden while shapes are selected).
	 */
	public DrawingSelection getSelection()
	{
		RangeSelection2 selection = view.getSelection();
		DrawingSelection layer = selection.getDrawingLayer();
		// Creates the layer when the selection has none yet.
		return layer != null ? layer : selection.createDrawingLayer();
	}

	public DrawController getController()
	{
		// Created on first use and kept for the life of this context.
		if (controller == null)
			controller = view.getController().newDrawingHelper();
		return controller;
	}

	public ShapeSelection getShapeSelection(int pane)
	{
		return view.getGeometry(pane, 63);
	}

	public int findPane(int x, int y)
	{
		return view.paneAt(x, y);
	}

	public boolean isPaneVisible(int pane)
	{
		return view.isPaneVisible(pane);
	}

	public void setActivePane(int pane)
	{
		view.setActivePane(pane, true);
	}

	/**
	 * A canvas on the view's window, so what is painted on it (drag feedback) shows; a canvas of
	 * the view's size in the view's group when the view has no window.
	 */
	public Canvas getCanvas()
	{
		com.quavivan.paint.Painter painter = view.acquirePainter();
		// Paints on the window only when the painter draws through Graphics2D. With no painter, or
		// any other painter, the canvas gets the view's size instead.
		if (painter != null && painter.getGraphics() instanceof java.awt.Graphics2D)
			return new DefaultCanvas(view.getGroup(), painter);
		return new DefaultCanvas(view.getGroup(), view.getWidth(), view.getHeight());
	}

	/** A canvas on the window hands its painter back to the view. */
	public void releaseCanvas(Canvas canvas)
	{
		// Only a canvas whose child differs from itself hands that child back to the view.
		if (canvas.getChild() != canvas)
			view.releasePainter(canvas.getChild());
	}

	public void repaint(Rect rect)
	{
		view.repaint(rect);
	}

	/** The view's controller edits the text of shapes. */
	public DrawingTool getDrawingTool()
	{
		return view.getController();
	}

	public StateRegistry getClipboard()
	{
		return clipboard;
	}

	/** A sheet view paints the plain selection handles (style 0). */
	public int getHandleStyle()
	{
		return 0;
	}

	/**
	 * Editing of a shape's text starts (kind 0) or ends (kind 5): the view is in edit mode while
	 * it lasts.
	 */
	public void fireShapeEvent(DrawObject shape, short kind) throws AccessDeniedException
	{
		// Any other kind leaves edit mode unchanged, but every kind invalidates the view.
		if (kind == 0)
			view.setEditing(true);
		else if (kind == 5)
			view.setEditing(false);
		view.invalidateView();
	}

	/** The objects of a sheet view are their own public objects. */
	public Object resolve(Object object)
	{
		return object;
	}
}
