package com.quavivan.drawing;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * An auto shape: rectangle (0), oval (1), line (2) or text box (3). All but the line can hold
 * text.
 */
public class SimpleShape extends DrawObject {
	protected SimpleShape(boolean copyMode) {
		super(copyMode);
		// This gives clones the same shape type 1 that the public constructor passes to
		// DrawObject.
		this.shapeType = 1;
	}

	public SimpleShape(SheetDrawing container, ShapeStyle parent, short autoShape) {
		super(container, parent, (short) 1);
		this.autoShape = autoShape;
	}

	/**
	 * Gives a new shape a visible black outline of 3/4 pt and, unless it is a line, a white fill.
	 */
	void setDefaults() {
		setBoolean((short) 380, true); // the line format applies to it (LineFormatImpl.saveTo/loadFrom)
		setBoolean((short) 508, true);
		setInt((short) 448, 0);
		// 9525 EMU is 9525 / 12700 = 0.75 pt.
		setInt((short) 459, 9525);
		if (autoShape != 2) {
			setBoolean((short) 443, true);
			setInt((short) 385, 0xFFFFFF);
		}
	}

	/**
	 * Makes the shape a polygon through the points: the box they span is its geometry box
	 * (properties 320 to 323), the points its vertices (325: count, count, element size 8, then x
	 * and y of each). A closed polygon ends at its first point and keeps its fill; an open one is
	 * only stroked.
	 */
	public void setVertices(java.awt.Point[] points, boolean closed) {
		// A closed polygon repeats its first point at the end. For example, 3 points closed give n
		// = 4, so the buffer is 6 + 8 * 4 = 38 bytes.
		int n = points.length + (closed ? 1 : 0);
		java.awt.Polygon outline = new java.awt.Polygon();
		for (int i = 0; i < points.length; i++)
			outline.addPoint(points[i].x, points[i].y);
		java.awt.Rectangle box = outline.getBounds();
		java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(6 + 8 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		data.putShort((short) n).putShort((short) n).putShort((short) 8);
		// The i % points.length step wraps the extra closing vertex back to points[0]. So with
		// closed set, points must not be empty, or the modulo divides by zero.
		for (int i = 0; i < n; i++)
			data.putInt(points[i % points.length].x).putInt(points[i % points.length].y);
		beginChange();
		setInt((short) 320, box.x);
		setInt((short) 321, box.y);
		// Width and height count as at least 1, so a flat or single-point outline still has right
		// > left and bottom > top.
		setInt((short) 322, box.x + Math.max(box.width, 1));
		setInt((short) 323, box.y + Math.max(box.height, 1));
		setProperty((short) 325, data.array());
		// Only an open outline clears 443, the flag setDefaults sets for everything but lines. A
		// closed outline keeps whatever fill it had.
		if (!closed)
			setBoolean((short) 443, false);
		endChange();
	}

	/**
	 * This is the same rule as setDefaults: only the line (autoShape 2) takes no text.
	 */
	public boolean isAllowText2() {
		return autoShape != 2;
	}


	public Copyable clone(CopyInfo copyInfo) {
		SimpleShape copy = new SimpleShape(this.copyMode);
		copy.copy(this, copyInfo);
		return copy;
	}
}
