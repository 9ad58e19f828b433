package com.quavivan.drawing;

import com.f1j.mvc.StateType;
import com.f1j.mvc.TypeProvider;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Shapes on the clipboard: copies of the selected shapes of a view, pasted as new shapes into the
 * drawing of the view they are pasted in, where they were.
 */
public class ShapeClipboardData extends Obj implements TypeProvider {
	/**
	 * The clipboard format of copied shapes.
	 */
	public static final StateType FORMAT = new StateType("drawing");

	private final PaintContext source;
	/**
	 * Empty until copy is called, so pasting before any copy adds nothing.
	 */
	private DrawObject[] shapes = new DrawObject[0];

	public ShapeClipboardData(PaintContext source) {
		this.source = source;
	}

	public StateType getType() {
		return FORMAT;
	}

	public int getShapeCount() {
		return shapes.length;
	}

	/**
	 * Keeps copies of the selected shapes.
	 */
	public void copy(PaintContext context) {
		DrawingSelection selection = context.getSelection();
		shapes = new DrawObject[selection.getCount()];
		for (int i = 0; i < shapes.length; i++) {
			DrawObject d = selection.get(i);
			// Copies are kept instead of the shapes, so later edits or deletion do not change the
			// clipboard.
			shapes[i] = (DrawObject) d.clone(new UndoCopyInfo(d.container, d.container));
		}
	}

	/**
	 * Keeps copies of the selected shapes and deletes them.
	 */
	public void cut(PaintContext context) throws F1Exception {
		// The copies must be taken before the selection is deleted.
		copy(context);
		context.getSelection().deleteSelected();
		context.refresh();
	}

	/**
	 * Adds copies of the kept shapes to the drawing of the view and selects them.
	 */
	public void paste(PaintContext context) throws AccessDeniedException {
		SheetDrawing drawing = context.model.getRenderer();
		DrawingSelection selection = context.getSelection();
		// Afterwards only the pasted shapes are selected.
		selection.clear();
		for (int i = 0; i < shapes.length; i++) {
			// The shapes are cloned again on each paste, so pasting twice gives separate shapes.
			// The copy info maps from the source drawing to this one.
			DrawObject copy = (DrawObject) shapes[i].clone(new UndoCopyInfo(drawing, shapes[i].container));
			drawing.getRootShape().addShape(copy, true);
			selection.add(copy, (short) 0);
		}
		context.refresh();
	}

	/**
	 * Adds a picture at the top left corner of the first pane, at its natural size in pixels.
	 */
	public static DrawObject pastePicture(PaintContext context, byte[] data) throws AccessDeniedException, InvalidArgumentException {
		// The size is 100 by 100 when ImageIO finds no reader for the data; a read error throws
		// InvalidArgumentException.
		int width = 100;
		int height = 100;
		try {
			BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				width = image.getWidth();
				height = image.getHeight();
			}
		} catch (IOException e) {
			throw new InvalidArgumentException();
		}
		ShapeSelection pane = context.getShapeSelection(0);
		Rect view = new Rect();
		pane.setShapeBounds(view);
		// Anchored at the pane's top-left, spanning the picture's size in pixels.
		Edit anchor = pane.hitTestRect(null, view.left, view.top, view.left + width, view.top + height);
		DrawObject shape = context.model.getRenderer().addPicture(data, anchor);
		context.shapeAdded(shape);
		return shape;
	}
}
