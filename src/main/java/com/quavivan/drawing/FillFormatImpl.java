package com.quavivan.drawing;

import com.quavivan.paint.Palette;

/**
 * The fill format of shapes: the cell and chart fill format, read from and written to the fill
 * properties of a shape (443 filled, 384 fill type, 385 fore color, 387 back color).
 */
public class FillFormatImpl extends com.quavivan.paint.FillFormatImpl implements FillFormat, FormatPropertyHandler {
	/**
	 * The drawing group is kept here as well as handed to the superclass, so getSource can return
	 * it.
	 */
	private final DrawingGroup source;

	public FillFormatImpl(DrawingGroup source) {
		super(source);
		this.source = source;
	}

	/**
	 * The drawing group whose picture store and palette the fill refers to.
	 */
	public DrawingGroup getSource() {
		return source;
	}

	/**
	 * Shapes take any rgb color, not only palette entries.
	 */
	public boolean isCustomColorAllowed() {
		return true;
	}

	// A palette index or an ARGB color of this format in the stored form of the shape records.
	private static int toStored(int color) {
		// A palette index is stored as an encoded index. An ARGB color loses its alpha to the
		// 0xFFFFFF mask before it is encoded.
		return Palette.isColorIndex(color) ? PlacementValidator.encodeColorIndex(null, color) : PlacementValidator.encodeColor(color & 0xFFFFFF);
	}

	private static int fromStored(int color) {
		// This reverses toStored. A stored index keeps only its low 16 bits, and a stored color
		// comes back as ARGB through the palette.
		return PlacementValidator.isColorIndex(color) ? color & 0xFFFF : Palette.toArgb(PlacementValidator.encodeColor(color & 0xFFFFFF));
	}

	/**
	 * Writes the fill into the property table of a shape or of a preview.
	 */
	public void writeProperties(ShapeProperties properties) {
		properties.setBoolean((short) 443, visible);
		// Type 0 means solid and any other pattern is written as 1. readProperties relies on that
		// split.
		properties.setInt((short) 384, isSolid() ? 0 : 1);
		properties.setInt((short) 385, toStored(foreColorIndex));
		properties.setInt((short) 387, toStored(backColorIndex));
	}

	/**
	 * Reads the fill from the property table of a shape.
	 */
	public void readProperties(ShapeProperties properties) {
		// Only a stored type of 0 changes the pattern. Any other value leaves the current pattern
		// as it is.
		if (properties.getInt((short) 384) == 0)
			setSolid();
		setVisible(properties.getBoolean((short) 443));
		setForeColorIndexRaw(fromStored(properties.getInt((short) 385)));
		setBackColorIndexRaw(fromStored(properties.getInt((short) 387)));
	}
}
