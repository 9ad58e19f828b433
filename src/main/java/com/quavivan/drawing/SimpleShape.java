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
		setInt((short) 459, 9525);
		if (autoShape != 2) {
			setBoolean((short) 443, true);
			setInt((short) 385, 0xFFFFFF);
		}
	}

	public boolean isAllowText2() {
		return autoShape != 2;
	}


	public Copyable clone(CopyInfo copyInfo) {
		SimpleShape copy = new SimpleShape(this.copyMode);
		copy.copy(this, copyInfo);
		return copy;
	}
}
