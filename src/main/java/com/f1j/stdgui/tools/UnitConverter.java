package com.f1j.stdgui.tools;

import com.quavivan.util.Group;

/**
 * Shows lengths held in inches (such as print margins) in a unit of UnitFormatter, reads them
 * back, and converts typed text from one unit to another. After parse, value holds the length
 * read, in inches.
 */
public class UnitConverter {
	private final UnitFormatter formatter;
	public double value;

	public UnitConverter(Group settings) {
		formatter = new UnitFormatter(settings);
	}

	/** The unit chosen last (setUnit), else the unit of the measurement system of the settings' locale. */
	public short getUnit() {
		return formatter.resolveUnit(chosenUnit);
	}

	/** The unit chosen last in a dialog; it is shown from then on instead of the locale's. */
	private static short chosenUnit;

	public void setUnit(short unit) {
		chosenUnit = unit;
	}

	/** The length in inches shown in the unit, with at most precision decimals. */
	public String convert(double inches, short unit, short precision) {
		// Example: 1.5 inches is 108 points, shown in centimeters as 3.81.
		return formatter.format(inches * 72.0, unit, precision);
	}

	/** The text typed in one unit shown in another; text that is no number is kept as it is. */
	public String convert(String text, short fromUnit, short toUnit) {
		// The formatter's flags are never set here, so negative text fails and is returned
		// unchanged.
		if (!formatter.parse(text, fromUnit, (short) 6))
			return text;
		// Example: "2.54" in centimeters is 72 points, shown in inches as "1".
		return formatter.format(formatter.value, toUnit, (short) 2);
	}

	/** Reads a length in the unit into value (in inches); false when the text is no number. */
	public boolean parse(String text, short unit, short precision) {
		if (!formatter.parse(text, unit, precision))
			return false;
		// Points back to inches: "2" in inches is 144 points, so value becomes 2.0.
		value = formatter.value / 72.0;
		return true;
	}
}
