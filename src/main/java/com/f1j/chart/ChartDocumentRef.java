package com.f1j.chart;

/**
 * Links a format object to a y axis model so each change marks that model modified.
 */
public class ChartDocumentRef extends ChartLine {
	private YAxisModel yAxis;

	ChartDocumentRef(YAxisModel yAxis) {
		super(yAxis.context);
		this.yAxis = yAxis;
	}

	ChartContext2 getPhContext() {
		return this.yAxis.context;
	}

	void onChanged() {
		this.yAxis.setModified(true);
	}

	/**
	 * The line was set (it is shown).
	 */
	boolean isDirty() {
		return isNotDefaultState();
	}

	/**
	 * Back to no line.
	 */
	void reset() {
		this.state.setStyle(LineSettings.STYLE_NONE);
	}
}
