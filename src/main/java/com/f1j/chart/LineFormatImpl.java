package com.f1j.chart;

import com.quavivan.paint.PaletteFormatBase;
import com.quavivan.util.IdentifiedResource;

/**
 * Line part of a chart format. The color field holds either a palette index or an ARGB value
 * with the alpha bits forced on, and Palette.isColorIndex tells the two apart.
 */
public class LineFormatImpl extends PaletteFormatBase implements LineFormat {
	protected IdentifiedResource type;
	protected int color;
	protected Code style;
	protected int weight;
	protected boolean shadow;
	protected int autoColorIndex;

	public LineFormatImpl(FormatOwner owner) {
		super(owner);
		// Starts as an automatic, solid, hairline line without shadow.
		resetToDefaults();
	}

	public void resetToDefaults() {
		super.resetToDefaults();
		type = eTypeAuto;
		// Index 8 is the first palette entry, black in the default palette; automatic lines use it.
		autoColorIndex = 8;
		color = autoColorIndex;
		style = eLineSolid;
		weight = eHairline.getValue();
		shadow = false;
	}

	public void init() {
		resetToDefaults();
	}

	public int getAutoColorIndex() {
		return autoColorIndex;
	}

	public void setAutoColorIndex(int index) {
		autoColorIndex = index;
	}

	/**
	 * The color as a color value; an automatic line resolves its automatic palette entry.
	 */
	public int getColor() {
		return paletteColor(isAuto() ? autoColorIndex : color);
	}

	public int getColorIndex() {
		if (isAuto())
			return autoColorIndex;
		// A custom color is looked up in the palette, whether it is stored as an index or as ARGB.
		return getPalette().getColorIndex(color);
	}

	public boolean isColorIndex() {
		return com.quavivan.paint.Palette.isColorIndex(color);
	}

	public void setColor(int rgb) {
		// Forcing the alpha bits to all ones is what marks the value as ARGB and not as an index.
		color = rgb | 0xFF000000;
		// Any explicit color makes the line custom, even one that was none or automatic.
		setCustom();
		setPropertyValid(eColor, true);
	}

	public void setColorIndex(int index) {
		color = index;
		setCustom();
		setPropertyValid(eColor, true);
	}

	public Code getStyle() {
		return style;
	}

	public void setStyle(IdentifiedResource newStyle) {
		style = (Code) newStyle;
		// The none style switches the type to none. Any other style turns a none line into a
		// custom one but leaves an automatic line automatic.
		if (style == eLineNone)
			setNone();
		else if (type == eTypeNone)
			setCustom();
		setPropertyValid(eStyle, true);
	}

	public short getStyleCode() {
		// A none line reports 255, whatever dash style it keeps.
		return isNone() ? eLineNone.getValue() : style.getValue();
	}

	public void setStyleCode(short code) {
		// Unknown codes become solid through styleOf.
		setStyle(styleOf(code));
	}

	public Code getWeight() {
		return weightOf(weight);
	}

	public void setWeight(IdentifiedResource newWeight) {
		setWeightTwips(((Code) newWeight).getValue());
	}

	public int getWeightTwips() {
		return weight;
	}

	public void setWeightTwips(int twips) {
		weight = twips;
		// Giving a weight to a none line shows it again as custom.
		if (type == eTypeNone)
			setCustom();
		setPropertyValid(eWeight, true);
	}

	public IdentifiedResource getType() {
		return type;
	}

	public void setType(IdentifiedResource newType) {
		// Changes only the type. Style, color and weight keep their values.
		type = newType;
		setPropertyValid(eType, true);
	}

	public boolean isAuto() {
		return type == eTypeAuto;
	}

	public boolean isNone() {
		return type == eTypeNone;
	}

	public boolean isHidden() {
		return isNone();
	}

	public void setAuto() {
		setType(eTypeAuto);
	}

	public void setNone() {
		setType(eTypeNone);
	}

	public void setCustom() {
		setType(eTypeCustom);
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
		setPropertyValid(eShadow, true);
	}

	public boolean isSet() {
		// Only the property flags are tested, so a value set back to its default still counts as
		// set.
		return isPropertyValid(eType) || isPropertyValid(eColor) || isPropertyValid(eStyle)
			|| isPropertyValid(eWeight) || isPropertyValid(eShadow);
	}

	/**
	 * The dash style with the given pattern code; unknown codes give solid.
	 */
	public static Code styleOf(int code) {
		switch (code) {
			case 6: return eLineDash;
			case 3: return eLineDot;
			case 7: return eLineDashDot;
			case 8: return eLineDashDotDot;
			case 255: return eLineNone;
		}
		return eLineSolid;
	}

	/**
	 * The nearest named weight at or below the twips value.
	 */
	public static Code weightOf(int twips) {
		// 50 twips gives medium (40). Anything below 15, zero and negatives included, gives
		// hairline.
		if (twips >= eWide.getValue())
			return eWide;
		if (twips >= eMedium.getValue())
			return eMedium;
		if (twips >= eNarrow.getValue())
			return eNarrow;
		return eHairline;
	}
}
