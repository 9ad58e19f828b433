/*
 * Subtype dialog for 3D pie charts that adds series, label, axis and type sections and installs a
 * Pie3DSubtypeHandler. Only chart types 10 and 12 count as supported. The last selected tab index
 * is kept in a static field, so each new instance opens on the tab chosen last.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

public class Pie3DSubtypePanel extends ChartDialogBase {

	private static int subtypeIndex = 0;

	public Pie3DSubtypePanel(Panel panel, ChartModel chartModel) throws F1Exception {
		super(panel, chartModel, true, 1073741858);
		checkSelection();
		addSeriesSection((short) 1);
		addLabelSection();
		addAxisSection();
		addTypeSection(0xfeba);
		setSubtypeHandler(new Pie3DSubtypeHandler(this));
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
		switch (val) {
		default:
			return false;

		case 10:
		case 12:
			return true;
		}
	}
}
