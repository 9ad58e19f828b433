package com.quavivan.drawing;

import com.quavivan.paint.EmuSize;
import com.quavivan.paint.Rect;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * A picture: an entry of the picture store (property 260, counted from 1) shown in the shape's
 * box, cropped by the fractions in properties 256 (top), 257 (bottom), 258 (left) and 259 (right).
 */
public class PictureShape extends DrawObject {
	// The smallest part of a picture that cropping leaves, in drawing units (0.05 inch).
	static final int MIN_SIZE = 45720;

	protected PictureShape(boolean copyMode) {
		super(copyMode);
		// Type 3 is the picture type, as toShapeType maps it.
		this.shapeType = 3;
	}

	public PictureShape(SheetDrawing container, ShapeStyle parent) {
		super(container, parent, (short) 3);
	}

	public PictureEntry getPicture() {
		// Property 260 is read as an index first; when that gives 0 or less, its plain integer
		// value is used.
		int index = getIndex((short) 260);
		if (index <= 0)
			index = getInt((short) 260);
		// Positions in property 260 count from 1, while the list counts from 0.
		return container.layer.pictures.getEntry(index - 1);
	}

	public boolean isAnchored() {
		return true;
	}

	/**
	 * The natural size of the picture in drawing units.
	 */
	public SheetMetrics getMetrics() {
		PictureEntry picture = getPicture();
		// A metafile or unreadable picture has size 0 by 0.
		return new SheetMetrics(picture.getWidthUnits(), picture.getHeightUnits());
	}

	public void getOriginalSize(EmuSize size) {
		SheetMetrics metrics = getMetrics();
		size.first = metrics.widthUnits;
		size.second = metrics.heightUnits;
	}

	// The crop of the opposite side limits how far a side can be cropped.
	public double getTopLimit() {
		// Top is limited by the bottom crop (257); each limit below reads the opposite side in the
		// same way.
		return getDouble((short) 257);
	}

	public double getBottomLimit() {
		return getDouble((short) 256);
	}

	public double getLeftLimit() {
		return getDouble((short) 259);
	}

	public double getRightLimit() {
		return getDouble((short) 258);
	}

	public void adjustTop(double crop) {
		setDouble((short) 256, crop);
	}

	public void adjustBottom(double crop) {
		setDouble((short) 257, crop);
	}

	public void adjustLeft(double crop) {
		setDouble((short) 258, crop);
	}

	public void adjustRight(double crop) {
		setDouble((short) 259, crop);
	}

	/**
	 * The frame the whole picture would fill, given the frame its cropped part fills.
	 */
	public void computeBounds(Rect cropped, Rect frame) {
		double top = getDouble((short) 256);
		double bottom = getDouble((short) 257);
		double left = getDouble((short) 258);
		double right = getDouble((short) 259);
		// The 1e-6 floor keeps the division finite when the crops add up to 1 or more. Example:
		// cropped width 50 with left 0.25 and right 0.25 gives a full width of 100.
		double width = cropped.getWidth() / Math.max(1e-6, 1.0 - left - right);
		double height = cropped.getHeight() / Math.max(1e-6, 1.0 - top - bottom);
		// Continuing the example, the frame starts 25 units left of the cropped box.
		int x = cropped.left - (int) Math.round(left * width);
		int y = cropped.top - (int) Math.round(top * height);
		frame.set(x, y, x + (int) Math.round(width), y + (int) Math.round(height));
	}

	/**
	 * True when the picture is cropped; the frame of the whole picture goes to clip.
	 */
	public boolean needsClip(Rect bounds, Rect clip) {
		if (getInt((short) 256) == 0 && getInt((short) 257) == 0 && getInt((short) 258) == 0 && getInt((short) 259) == 0)
			return false;
		computeBounds(bounds, clip);
		return true;
	}


	public Copyable clone(CopyInfo copyInfo) {
		// Keeps copyMode, so the copy is built the same way as this shape.
		PictureShape copy = new PictureShape(this.copyMode);
		copy.copy(this, copyInfo);
		return copy;
	}
}
