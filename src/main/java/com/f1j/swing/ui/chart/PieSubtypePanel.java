/*
 * Subtype dialog for plain pie charts with a series-type section and a data-label section,
 * supporting only chart type 11. The selected tab index is static, so it is shared by all
 * instances and reused as the initial tab.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

public class PieSubtypePanel extends ChartDialogBase {

	private static int subtypeIndex = 0;

	public PieSubtypePanel(Panel panel, ChartModel chartModel) throws F1Exception {
		super(panel, chartModel, true, 1073741859);
		checkSelection();
		addSeriesTypeSection();
		addDataLabelSection(false);
	}

	@Override
	protected int getInitialIndex() {
		return subtypeIndex;
	}

	@Override
	protected void onTabSelected(int i) {
		subtypeIndex = i;
	}

	@Override
	boolean isSupported(short val) {
		return val == 11;
	}
}
