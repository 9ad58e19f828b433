package com.f1j.chart;

/**
 * Line sub-format of a chart series format; moves its values to and from the LineSettings that
 * chart objects keep.
 */
public class ChartLineFormat extends LineFormatImpl {
	ChartLineFormat(FormatOwner owner) {
		super(owner);
	}

	/**
	 * Takes type, style, color and weight from the settings; a style of 255 means no line.
	 */
	public void setFrom(LineSettings settings) {
		// None and automatic take precedence over the stored color, style and weight; the shadow
		// is copied in every case.
		if (settings.isNone())
			setNone();
		else if (settings.isAuto())
			setAuto();
		else {
			setColorIndex(settings.getColor());
			setStyleCode((short) settings.getStyle());
			setWeightTwips(settings.getWeight());
		}
		setShadow(settings.hasShadow());
	}

	public void copyTo(LineSettings settings) {
		// An automatic line writes the automatic color index, not the color last set, so its color
		// follows the series.
		settings.set(isNone() ? LineSettings.STYLE_NONE : style.getValue(), isAuto() ? autoColorIndex : color, weight, isAuto());
		settings.setShadow(shadow);
	}

	/**
	 * Sets a custom line with the given dash style code and weight in twips.
	 */
	public void setLineStyle(int styleCode, int weightTwips) {
		setStyleCode((short) styleCode);
		setWeightTwips(weightTwips);
		// setCustom comes last, so the line ends up custom.
		setCustom();
	}
}
