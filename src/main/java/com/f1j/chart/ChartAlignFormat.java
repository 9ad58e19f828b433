package com.f1j.chart;

import com.quavivan.paint.AlignFormatImpl;

/**
 * Alignment sub-format of a chart series format; text orientation may be automatic.
 */
public class ChartAlignFormat extends AlignFormatImpl implements OrientationAlignFormat {
	ChartAlignFormat(FormatOwner owner) {
		super(owner);
		// A new format starts from its defaults.
		init();
	}

	public void init() {
		resetToDefaults();
	}
}
