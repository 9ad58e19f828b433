package com.f1j.stdgui.tools;

import com.quavivan.util.Group;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * Shows measures held in points in a unit of length, and reads them back. Units: 1 points,
 * 2 inches, 3 centimeters, 4 millimeters; 0 is the unit of the measurement system of the
 * settings' locale (centimeters in metric locales, else inches). The precision is the number of
 * decimals shown. After parse, value holds the measure read, in points.
 */
public class UnitFormatter {
	public static final short POINTS = 1;
	public static final short INCHES = 2;
	public static final short CENTIMETERS = 3;
	public static final short MILLIMETERS = 4;

	/** Flag: negative measures are read as well. */
	public static final int ALLOW_NEGATIVE = 2;

	private final Group settings;
	private int flags;
	public double value;

	public UnitFormatter(Group settings) {
		this.settings = settings;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** Points in one of the unit. */
	public static double pointsPer(short unit) {
		switch (unit) {
		case INCHES:
			return 72.0;
		case CENTIMETERS:
			return 72.0 / 2.54;
		case MILLIMETERS:
			return 72.0 / 25.4;
		default:
			return 1.0;
		}
	}

	/** The unit itself, or for 0 the unit of the locale's measurement system. */
	public short resolveUnit(short unit) {
		if (unit != 0)
			return unit;
		java.util.Locale locale = settings.getJavaFormatLocale();
		String country = locale.getCountry();
		return "US".equals(country) || "LR".equals(country) || "MM".equals(country) ? INCHES : CENTIMETERS;
	}

	private DecimalFormat getFormat(short precision) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance());
		format.setMaximumFractionDigits(precision);
		return format;
	}

	/** The measure in points shown in the unit, with at most precision decimals. */
	public String format(double points, short unit, short precision) {
		return getFormat(precision).format(points / pointsPer(resolveUnit(unit)));
	}

	/**
	 * Reads a number in the unit into value (in points); false when the text is no number, or a
	 * negative one that is not allowed.
	 */
	public boolean parse(String text, short unit, short precision) {
		try {
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			String trimmed = text.trim();
			Number number = getFormat(precision).parse(trimmed, position);
			if (number == null || position.getIndex() != trimmed.length())
				return false;
			value = number.doubleValue() * pointsPer(resolveUnit(unit));
			return value >= 0 || (flags & ALLOW_NEGATIVE) != 0;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
