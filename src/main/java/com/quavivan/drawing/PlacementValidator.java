package com.quavivan.drawing;

import com.quavivan.paint.Palette;
import com.quavivan.util.F1Exception;

/**
 * Conversions shared by the formats of the drawing layer: shape colors as the drawing records
 * store them (0x00BBGGRR, or a palette index with bit 0x08000000 set), stored type codes to the
 * public type objects, and the range of text box margins.
 */
public final class PlacementValidator {
	private static final int INDEX_FLAG = 0x08000000;

	private PlacementValidator() {
	}

	/**
	 * The stored form of an rgb color.
	 */
	public static int encodeColor(int rgb) {
		// Swaps the red and blue bytes and drops the top byte, e.g. 0x112233 becomes 0x332211. The
		// swap is its own inverse.
		return (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF;
	}

	/**
	 * The stored form of a palette index.
	 */
	public static int encodeColorIndex(Palette palette, int index) {
		// Only the low 16 bits of the index are kept, e.g. 0x10005 is stored as 0x08000005.
		return INDEX_FLAG | index & 0xFFFF;
	}

	public static boolean isColorIndex(int color) {
		return (color & INDEX_FLAG) != 0;
	}

	/**
	 * The rgb of a stored color; an index without a palette gives the fallback.
	 */
	public static int getColor(Palette palette, int color, int fallback) {
		if (isColorIndex(color))
			return palette == null ? fallback : palette.getColor(color & 0xFFFF);
		// The top byte is masked off, and the same swap turns the stored BGR form back into rgb.
		return encodeColor(color & 0xFFFFFF);
	}

	/**
	 * The palette index of a stored color; an rgb color maps to the nearest editable entry, or to
	 * the fallback without a palette.
	 */
	public static int getColorIndex(Palette palette, int color, int fallback) {
		if (isColorIndex(color))
			return color & 0xFFFF;
		// The nearest-color search considers only entries from Palette.FIRST_EDITABLE on.
		return palette == null ? fallback : palette.findNearest(encodeColor(color & 0xFFFFFF), Palette.FIRST_EDITABLE);
	}

	/**
	 * The rgb of a stored color in the palette of the drawing context.
	 */
	public static int resolveColor(DrawingContext context, int color, int fallback) {
		return getColor(context == null ? null : context.getPalette(), color, fallback);
	}

	/**
	 * The stored (rgb) form of the palette entry at the given index.
	 */
	public static int resolveColor(Palette palette, int index) {
		// The palette must not be null here; there is no fallback.
		return encodeColor(palette.getColor(index));
	}

	/**
	 * Text box margins run from 0 to 1584 points (22 inches).
	 */
	public static boolean isValidMeasure(double points) {
		return points >= 0.0 && points <= 1584.0;
	}

	/**
	 * The auto shape for a stored auto shape code; null for -1, a drawing controller that draws no
	 * auto shape.
	 */
	public static EAutoShape toAutoShape(short code) throws F1Exception {
		switch (code) {
			case -1:
				return null;
			case 0:
				return AutoShapeTypes.eShapeRectangle;
			case 1:
				return AutoShapeTypes.eShapeOval;
			case 2:
				return AutoShapeTypes.eShapeLine;
			case 3:
				return AutoShapeTypes.eShapeTextBox;
		}
		// Any code other than -1 to 3 throws; only -1 maps to null.
		throw new F1Exception();
	}

	/**
	 * The shape type for a stored shape type code.
	 */
	public static EShapeType toShapeType(short code) throws F1Exception {
		switch (code) {
			case 1:
				return ShapeTypes.eAutoShape;
			case 2:
				return ShapeTypes.eFormControl;
			case 3:
				return ShapeTypes.ePicture;
			case 4:
				return ShapeTypes.eGroup;
		}
		// Codes outside 1 to 4 throw.
		throw new F1Exception();
	}

	/**
	 * The drawing mode for a drawing controller's selection mode: 1 an auto shape, 2 an object of
	 * the host; null for -1 and 0, no drawing mode.
	 */
	public static DrawingModeType toModeType(short mode) throws F1Exception {
		switch (mode) {
			case -1:
			case 0:
				return null;
			case 1:
				return DrawingModel.eDrawingModeAutoShape;
			case 2:
				return DrawingModel.eDrawingModeObject;
		}
		// Modes outside -1 to 2 throw.
		throw new F1Exception();
	}
}
