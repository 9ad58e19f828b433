package com.quavivan.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Turns doubles into digits: the general form of a number with at most 15 significant digits,
 * and the split into integer and fraction digits for the fixed formats.
 */
public class DoubleFormatter {
	/** The significant digits a double holds. */
	public static final int MAX_DIGITS = 15;

	/** The integer digits of the last split; empty for a value below 1. */
	public TextBuffer integerPart = new TextBuffer();
	/** The fraction digits of the last split, without trailing zeros. */
	public TextBuffer fractionPart = new TextBuffer();

	/**
	 * Splits a non-negative value rounded to the given number of decimals into integerPart and
	 * fractionPart. maxDigits limits the significant digits (-1 for 15); with trim the fraction
	 * keeps no trailing zeros, otherwise it has exactly the given decimals; minInt is the least
	 * number of integer digits, padded with zeros.
	 */
	public void format(double value, int decimals, int maxDigits, boolean trim, int minInt) {
		// Both parts are cleared first, so NaN and infinities leave them empty rather than holding
		// the previous split.
		integerPart.clear();
		fractionPart.clear();
		if (Double.isNaN(value) || Double.isInfinite(value))
			return;
		// Two roundings: to the significant digits with HALF_EVEN, then to the decimals with
		// HALF_UP. 2.675 is stored as 2.67499999…, which 15 digits turn into 2.675, so two
		// decimals give 2.68, not 2.67.
		BigDecimal bd = new BigDecimal(Math.abs(value))
				.round(new MathContext(maxDigits < 0 ? MAX_DIGITS : Math.max(1, maxDigits), RoundingMode.HALF_EVEN))
				.setScale(Math.max(0, decimals), RoundingMode.HALF_UP);
		String s = bd.toPlainString();
		int dot = s.indexOf('.');
		String ip = dot < 0 ? s : s.substring(0, dot);
		String fp = dot < 0 ? "" : s.substring(dot + 1);
		// A value below 1 has no integer digits: 0.5 splits into "" and "5", and minInt puts the
		// zero back when asked.
		if (ip.equals("0"))
			ip = "";
		while (ip.length() < minInt)
			ip = "0" + ip;
		if (trim) {
			int end = fp.length();
			while (end > 0 && fp.charAt(end - 1) == '0')
				end--;
			fp = fp.substring(0, end);
		}
		integerPart.appendString(ip);
		fractionPart.appendString(fp);
	}

	/**
	 * Appends the general form of the number: up to 15 significant digits, plain for magnitudes
	 * from 1E-9 below 1E+15, otherwise in scientific form.
	 */
	public void format(double d, TextBuffer tb, WeightedChar decimalSeparator) {
		formatWithDigits(d, MAX_DIGITS, tb, decimalSeparator);
	}

	/**
	 * As format, with at most the given number of significant digits.
	 */
	public void formatWithDigits(double d, int digits, TextBuffer tb, WeightedChar decimalSeparator) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			tb.appendString(Double.isNaN(d) ? "NaN" : (d > 0 ? "Infinity" : "-Infinity"));
			return;
		}
		// Also true for -0.0, so "-0" is never written.
		if (d == 0) {
			tb.appendChar('0');
			return;
		}
		if (d < 0) {
			tb.appendChar('-');
			d = -d;
		}
		// The digits are held to the range 1 to 15.
		BigDecimal bd = new BigDecimal(d).round(new MathContext(Math.max(1, Math.min(digits, MAX_DIGITS)),
				RoundingMode.HALF_EVEN)).stripTrailingZeros();
		double r = bd.doubleValue();
		// The test uses the rounded value, so 999999999999999.9, which rounds to 1E+15, goes to
		// scientific form.
		if (r >= 1e15 || r < 1e-9) {
			String u = bd.unscaledValue().toString();
			// The exponent of the first digit: for 1.25E-10 the unscaled value is "125" and the
			// scale 12, so 3 - 1 - 12 = -10; a whole 1E+15 has scale -15.
			int exp = u.length() - 1 - bd.scale();
			tb.appendChar(u.charAt(0));
			if (u.length() > 1) {
				tb.appendToken(decimalSeparator);
				tb.appendString(u.substring(1));
			}
			tb.appendChar('E');
			tb.appendChar(exp < 0 ? '-' : '+');
			int a = Math.abs(exp);
			// The exponent always has at least two digits: E+05, E-10.
			if (a < 10)
				tb.appendChar('0');
			tb.appendString(Integer.toString(a));
			return;
		}
		String s = bd.toPlainString();
		int dot = s.indexOf('.');
		if (dot < 0)
			tb.appendString(s);
		else {
			tb.appendString(s.substring(0, dot));
			tb.appendToken(decimalSeparator);
			tb.appendString(s.substring(dot + 1));
		}
	}
}
