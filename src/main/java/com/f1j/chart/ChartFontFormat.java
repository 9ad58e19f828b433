/*
 * Font part of a chart series format, adding an auto-scale flag to the inherited font settings;
 * construction and init reset those settings and switch auto-scaling on.
 */
package com.f1j.chart;

import com.quavivan.paint.FontFormatImpl;

/**
 * Font sub-format of a chart series format.
 */
public class ChartFontFormat extends FontFormatImpl implements FontFormat {
	private boolean autoScale;

	ChartFontFormat(FormatOwner owner) {
		super(owner);
		init();
	}

	public void init() {
		resetToDefaults();
		autoScale = true;
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
		// Only an explicit set marks the flag valid; the default from init leaves it unmarked.
		setPropertyValid(eAutoScale, true);
	}

	public boolean isSet() {
		return isAnythingDefined();
	}
}
