package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

/**
 * Turns insets given in dialog units into pixels for the font of a component.
 */
public class InsetsHelper {
	private InsetsHelper() {
	}

	public static Insets adjust(Component component, Insets insets) {
		FontMetrics metrics = component.getFontMetrics(component.getFont());
		// Average letter width over 52 letters, then halved with rounding: a width of 338 gives
		// 338 / 26 = 13 and (13 + 1) / 2 = 7.
		int width = metrics.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
		Dimension units = new Dimension((width / 26 + 1) / 2, metrics.getHeight());
		// Hands on a copy, not the caller's Insets object.
		return DialogUnitConverter.toPixels(units, new Insets(insets.top, insets.left, insets.bottom, insets.right));
	}
}
