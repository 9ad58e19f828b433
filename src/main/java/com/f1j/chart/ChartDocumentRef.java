package com.f1j.chart;

/**
 * Links a format object to a y axis model so each change marks that model modified.
 */
public class ChartDocumentRef extends FormattedChartObject {
	private YAxisModel yAxis;

	ChartDocumentRef(YAxisModel yAxis) {
		this.yAxis = yAxis;
	}

	ChartContext2 getPhContext() {
		return this.yAxis.context;
	}

	void onChanged() {
		this.yAxis.setModified(true);
	}
}
