/*
 * Extends the painter with what the drawing layer needs: a draw mode, a native view mode, a
 * printing flag and twip conversion. It also declares abstract shape, bitmap, transform and clip
 * operations that each concrete canvas implements. The mode setters return the previous value so
 * callers can restore it after painting. Every save must be paired with a restore, and since
 * pushClip begins with a save, it needs its own restore too.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Transform;

/**
 * A painter the drawing layer paints shapes on: besides the painter's primitives it strokes and
 * fills shape outlines, draws bitmaps, keeps a transform and a stack of clips, and has a draw
 * mode (0 normal, 1 selection handles).
 */
public abstract class Canvas extends Painter {
	private short drawMode;
	private short mode;
	private boolean printing;

	/**
	 * Sets the draw mode and returns the previous one.
	 */
	public short setDrawMode(short drawMode) {
		short old = this.drawMode;
		this.drawMode = drawMode;
		return old;
	}

	public short getDrawMode() {
		return drawMode;
	}

	/**
	 * Sets the painting mode of native views (0 lets them paint themselves) and returns the
	 * previous one.
	 */
	public short setMode(short mode) {
		short old = this.mode;
		this.mode = mode;
		return old;
	}

	public boolean isPrinting() {
		return printing;
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	/**
	 * Twips to horizontal device pixels at the painter's resolution.
	 */
	public int toPixelsX(int twips) {
		// There are 1440 twips to the inch, so 720 twips at 96 dpi give 720 * 96 / 1440 = 48
		// pixels, rounded by divRound. The product is computed in int and must stay within int
		// range.
		return divRound(twips * getDpiX(), 1440);
	}

	public int toPixelsY(int twips) {
		return divRound(twips * getDpiY(), 1440);
	}

	/**
	 * Sets pen width, pen color index and pen style for the next outlines.
	 */
	public void setLineStyle(int width, int colorIndex, int style) {
		setFillColorIndex(width);
		setLineStyleIndex(colorIndex, style);
	}

	/**
	 * Sets the fill from a pattern, foreground and background color index.
	 */
	public void setFillStyle(int pattern, int foreIndex, int backIndex) {
		setFillColor(pattern, foreIndex, backIndex);
	}

	/**
	 * Uses the shadow format for the next fill.
	 */
	public void setFormat(ShadowFormat shadow) {
		setLinePaint(shadow);
	}

	/**
	 * Drops the fill and line paint set for a shape.
	 */
	public void resetPaint() {
		// Clears the fill and line paint fields inherited from the painter, so the next shape
		// starts without paint carried over from the previous one.
		fillPaint = null;
		linePaint = null;
	}

	public void beginPaint() {
		beginDraw();
	}

	public void endPaint() {
		endDraw();
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		drawFrame(x1, y1, x2, y2);
	}

	public abstract void fillShape(ShapeAdapter shape, Rect bounds);

	public abstract void drawShape(ShapeAdapter shape, Rect bounds);

	public abstract void drawBitmap(ShapeBitmap bitmap, Rect bounds);

	public abstract Transform getTransform();

	public abstract void setTransform(Transform transform);

	public abstract void translate(int dx, int dy);

	/**
	 * Saves the clip and transform; restore brings them back.
	 */
	public abstract void save();

	public abstract void restore();

	/**
	 * Narrows the clip to the rectangle.
	 */
	public abstract void clip(Rect rect);

	/**
	 * Saves the state and narrows the clip to the box; restore ends it.
	 */
	public void pushClip(int x, int y, int width, int height) {
		save();
		// Rect takes corner coordinates, so the width and height are added to the origin. For
		// example, (10, 20, 30, 40) clips to x 10 to 40 and y 20 to 60.
		clip(new Rect(x, y, x + width, y + height));
	}
}
