package com.quavivan.drawing;

/**
 * The natural size of a picture in drawing units (EMU, 12700 to the point).
 */
public class SheetMetrics {
	/**
	 * Both sizes are in EMU at 12700 per point, so a 2-inch picture is 144 * 12700 = 1828800 units
	 * wide.
	 */
	public int widthUnits;
	public int heightUnits;

	public SheetMetrics(int widthUnits, int heightUnits) {
		this.widthUnits = widthUnits;
		this.heightUnits = heightUnits;
	}
}
