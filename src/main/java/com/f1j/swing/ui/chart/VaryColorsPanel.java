/*
 * Binds one checkbox to the current chart group's vary-colors flag, loading and applying it. The
 * box is enabled only while the group shows negatives.
 */
package com.f1j.swing.ui.chart;

import com.quavivan.util.F1Exception;

import javax.swing.JCheckBox;

class VaryColorsPanel extends ChartGroupPanelBase {

	private JCheckBox varyColorsBox;
	
	@Override
	protected void initControls() {
		super.initControls();
		varyColorsBox = getCheckBox(1073873056);
	}
	
	/**
	 * If reading the group throws F1Exception, the box keeps its previous enabled state.
	 */
	@Override
	protected void updateEnabledState() {
		try {
			varyColorsBox.setEnabled(getChartModel().getChartGroup().isShowNegatives());
		} catch (F1Exception ignore) {
		}
	}
	
	@Override
	protected void loadValues() throws Throwable {
		varyColorsBox.setSelected(getChartModel().getChartGroup().isVaryColors());
	}

	@Override
	protected void applyValues() throws Throwable {
		getChartModel().getChartGroup().setVaryColors(varyColorsBox.isSelected());
	}

	VaryColorsPanel(ChartDialogBase chartDialogBase) {
		super(chartDialogBase, 1073741920);
	}
}
