package com.f1j.chart;

import com.quavivan.paint.Palette;
import com.quavivan.paint.PaletteFormatBase;
import com.quavivan.util.IdentifiedResource;

/**
 * Marker sub-format of a chart series format. Colors hold a palette index or an ARGB value with
 * the alpha bits forced on; -1 is no color. The automatic colors and shape come from the series
 * index through setDefaults.
 */
public class ChartMarkerFormat extends PaletteFormatBase implements MarkerFormat {
	/**
	 * Color value meaning no color.
	 */
	static final int NO_COLOR = -1;

	/**
	 * Indexed by marker style code; getEStyle maps a code to its entry, for example code 8 to
	 * eMarkerCircle.
	 */
	private static final Code[] STYLES = {
		eMarkerNone, eMarkerSquare, eMarkerDiamond, eMarkerTriangle, eMarkerX, eMarkerStar,
		eMarkerDowJonesClose, eMarkerStdDeviation, eMarkerCircle, eMarkerPlus,
		eMarkerDownTriangle, eMarkerDowJonesOpen
	};

	private IdentifiedResource type;
	private Code style;
	private int foreColor;
	private int backColor;
	private int size;
	private int autoColorIndex;
	private Code autoStyle;

	ChartMarkerFormat(FormatOwner owner) {
		super(owner);
		resetToDefaults();
	}

	public void resetToDefaults() {
		super.resetToDefaults();
		type = eTypeAuto;
		// These are the automatic color and shape until setDefaults gives the series' own.
		autoColorIndex = 8;
		autoStyle = eMarkerSquare;
		style = autoStyle;
		// Both colors start as the automatic index, so a marker made custom keeps the automatic
		// look until a color is set.
		foreColor = autoColorIndex;
		backColor = autoColorIndex;
		// Default marker size is 5 points.
		size = 100;
	}

	public void init() {
		resetToDefaults();
	}

	/**
	 * Sets the automatic color and shape a series gets from its index.
	 */
	public void setDefaults(int colorIndex, short styleCode) {
		autoColorIndex = colorIndex;
		autoStyle = getEStyle(styleCode);
	}

	/**
	 * Takes the marker from a chart key: row is the foreground, sheet the background, type the
	 * shape and column the size. A valid key is an automatic marker.
	 */
	public void applyKey(ChartKey key) {
		// A valid key stands for an automatic marker, so its row, sheet, type and column are not
		// read.
		if (key.valid) {
			setAuto();
			return;
		}
		foreColor = key.row;
		backColor = key.sheet;
		style = getEStyle(key.type);
		size = key.column;
		setPropertyValid(eForeColor, true);
		setPropertyValid(eBackColor, true);
		setPropertyValid(eStyle, true);
		setPropertyValid(eSize, true);
		// The shape none makes the marker type none; any other shape makes it custom.
		setType(style == eMarkerNone ? eTypeNone : eTypeCustom);
	}

	public void readKey(ChartKey key) {
		// The colors written are palette indexes, and they are the automatic ones while the marker
		// is automatic.
		key.setAll(getForeColorIndex(), getBackColorIndex(), size, getStyleCode(), isAuto());
	}

	public int getAutoColorIndex() {
		return autoColorIndex;
	}

	private int colorOf(int value) {
		// -1 passes through unchanged, so no color is never looked up in the palette.
		return value == NO_COLOR ? NO_COLOR : paletteColor(value);
	}

	private int indexOf(int value) {
		return value == NO_COLOR ? NO_COLOR : getPalette().getColorIndex(value);
	}

	public int getForeColor() {
		// An automatic marker uses the automatic index for both colors, whatever custom colors are
		// stored.
		return colorOf(isAuto() ? autoColorIndex : foreColor);
	}

	public int getForeColorIndex() {
		return indexOf(isAuto() ? autoColorIndex : foreColor);
	}

	public boolean isForeColorIndex() {
		// -1 is excluded first, so no color never counts as a palette index.
		return foreColor != NO_COLOR && Palette.isColorIndex(foreColor);
	}

	public boolean isForeColorNone() {
		return !isAuto() && foreColor == NO_COLOR;
	}

	public void setForeColor(int rgb) {
		// The alpha bits are forced on: 0x0000FF is stored as 0xFF0000FF.
		setForeColorValue(rgb | 0xFF000000);
	}

	public void setForeColorIndex(int index) {
		setForeColorValue(index);
	}

	public void setForeColorNone() {
		setForeColorValue(NO_COLOR);
	}

	private void setForeColorValue(int value) {
		foreColor = value;
		// Setting any color makes the marker custom and keeps its current shape.
		setCustom();
		setPropertyValid(eForeColor, true);
	}

	public int getBackColor() {
		return colorOf(isAuto() ? autoColorIndex : backColor);
	}

	public int getBackColorIndex() {
		return indexOf(isAuto() ? autoColorIndex : backColor);
	}

	public boolean isBackColorIndex() {
		return backColor != NO_COLOR && Palette.isColorIndex(backColor);
	}

	public boolean isBackColorNone() {
		return !isAuto() && backColor == NO_COLOR;
	}

	public void setBackColor(int rgb) {
		setBackColorValue(rgb | 0xFF000000);
	}

	public void setBackColorIndex(int index) {
		setBackColorValue(index);
	}

	public void setBackColorNone() {
		setBackColorValue(NO_COLOR);
	}

	private void setBackColorValue(int value) {
		backColor = value;
		setCustom();
		setPropertyValid(eBackColor, true);
	}

	public Code getStyle() {
		return isAuto() ? autoStyle : style;
	}

	public void setStyle(IdentifiedResource newStyle) {
		// The cast needs a Code; any other IdentifiedResource throws ClassCastException.
		style = (Code) newStyle;
		setType(style == eMarkerNone ? eTypeNone : eTypeCustom);
		setPropertyValid(eStyle, true);
	}

	/**
	 * Codes outside the known shapes give a square.
	 */
	public Code getEStyle(short code) {
		return code >= 0 && code < STYLES.length ? STYLES[code] : eMarkerSquare;
	}

	public short getStyleCode() {
		// A marker of type none reports the none code, whatever shape is stored.
		return isNone() ? eMarkerNone.getValue() : getStyle().getValue();
	}

	public void setStyleCode(short code) {
		setStyle(getEStyle(code));
	}

	public int getSizeTwips() {
		return size;
	}

	public void setSizeTwips(int twips) {
		size = twips;
		setPropertyValid(eSize, true);
	}

	public int getSizePoints() {
		// Integer division: 110 twips gives 5 points.
		return size / 20;
	}

	public void setSizePoints(int points) {
		setSizeTwips(points * 20);
	}

	public IdentifiedResource getType() {
		return type;
	}

	public void setType(IdentifiedResource newType) {
		type = newType;
		setPropertyValid(eType, true);
	}

	public boolean isAuto() {
		return type == eTypeAuto;
	}

	public boolean isNone() {
		return type == eTypeNone;
	}

	public void setAuto() {
		setType(eTypeAuto);
	}

	public void setNone() {
		setType(eTypeNone);
	}

	/**
	 * A custom marker keeps the current shape, taking the automatic one when it had none.
	 */
	public void setCustom() {
		// Coming from automatic, the shape then shown becomes the stored one; a stored none is
		// replaced by the automatic shape.
		if (type == eTypeAuto || style == eMarkerNone)
			style = getStyle() == eMarkerNone ? autoStyle : getStyle();
		setType(eTypeCustom);
	}

	public boolean isSet() {
		// True once any marker property was set explicitly, including by applyKey or a color
		// setter.
		return isPropertyValid(eType) || isPropertyValid(eStyle) || isPropertyValid(eForeColor)
			|| isPropertyValid(eBackColor) || isPropertyValid(eSize);
	}
}
