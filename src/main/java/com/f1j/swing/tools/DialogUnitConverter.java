package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Turns dialog units into pixels: the dimension holds the average character width and the
 * character height of the dialog font; a dialog unit is a quarter of the width horizontally and an
 * eighth of the height vertically.
 */
public class DialogUnitConverter {
	public static int toPixelsX(Dimension units, int x) {
		// Rounds to the nearest pixel: width 7 and 10 units give (70 + 2) / 4 = 18.
		return (x * units.width + 2) / 4;
	}

	public static int toPixelsY(Dimension units, int y) {
		// Height 13 and 10 units give (130 + 4) / 8 = 16.
		return (y * units.height + 4) / 8;
	}

	/**
	 * Converts in place and returns the same Insets object.
	 */
	public static Insets toPixels(Dimension units, Insets insets) {
		insets.left = toPixelsX(units, insets.left);
		insets.right = toPixelsX(units, insets.right);
		insets.top = toPixelsY(units, insets.top);
		insets.bottom = toPixelsY(units, insets.bottom);
		return insets;
	}
}
