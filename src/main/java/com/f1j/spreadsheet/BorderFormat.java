/*
 * Defines the shared constants for cell borders: BorderSide values name which edge, diagonal or
 * inner line of a format is meant, and BorderStyle values name how that line is drawn. Each
 * constant is built once, when the interface loads, around a small number. Sides use the numbers 0
 * to 6 and styles use 0 to 13.
 */
package com.f1j.spreadsheet;

/**
 * The border part of a cell format: a style and a colour for each side.
 */
public interface BorderFormat
{
	public static final BorderSide eBorderBottom = new BorderSide(0);
	public static final BorderSide eBorderDiagUp = new BorderSide(1);
	public static final BorderSide eBorderDiagDown = new BorderSide(1);
	public static final BorderSide eBorderInsideHoriz = new BorderSide(2);
	public static final BorderSide eBorderInsideVert = new BorderSide(3);
	public static final BorderSide eBorderLeft = new BorderSide(4);
	public static final BorderSide eBorderRight = new BorderSide(5);
	public static final BorderSide eBorderTop = new BorderSide(6);

	/**
	 * Style numbers rise by one with no gaps, from none at 0 to slanted dash-dot at 13.
	 */
	public static final BorderStyle eBorderNone = new BorderStyle(0);
	public static final BorderStyle eBorderThin = new BorderStyle(1);
	public static final BorderStyle eBorderMedium = new BorderStyle(2);
	public static final BorderStyle eBorderDashed = new BorderStyle(3);
	public static final BorderStyle eBorderDotted = new BorderStyle(4);
	public static final BorderStyle eBorderThick = new BorderStyle(5);
	public static final BorderStyle eBorderDouble = new BorderStyle(6);
	public static final BorderStyle eBorderHair = new BorderStyle(7);
	public static final BorderStyle eBorderMediumDashed = new BorderStyle(8);
	public static final BorderStyle eBorderDashDot = new BorderStyle(9);
	public static final BorderStyle eBorderMediumDashDot = new BorderStyle(10);
	public static final BorderStyle eBorderDashDotDot = new BorderStyle(11);
	public static final BorderStyle eBorderMediumDashDotDot = new BorderStyle(12);
	public static final BorderStyle eBorderSlantedDashDot = new BorderStyle(13);
}
