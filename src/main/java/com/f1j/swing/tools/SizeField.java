package com.f1j.swing.tools;

/**
 * A field for a size such as a font size in points, which may have a fraction.
 */
public class SizeField extends ValueField {
	public SizeField(Object context) {
		super(context);
	}

	/** The size typed; a text that is no number throws NumberFormatException. */
	public double getNumber() throws NumberFormatException {
		// Spaces around the number are allowed; Double.parseDouble also takes forms such as "1e1".
		return Double.parseDouble(getText().trim());
	}
}
