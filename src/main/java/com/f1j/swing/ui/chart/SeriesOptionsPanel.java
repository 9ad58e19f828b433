/*
 * Edits two flags of the current chart group. linesBox mirrors the smooth flag and varyColorsBox
 * the vary-colors flag; loadValues copies both flags into the boxes and applyValues writes them
 * back.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.quavivan.util.F1Exception;

import javax.swing.JCheckBox;

class SeriesOptionsPanel extends ChartGroupPanelBase {

	private JCheckBox linesBox;
	private JCheckBox varyColorsBox;
	

	SeriesOptionsPanel(ChartDialogBase chartDialogBase) {
		super(chartDialogBase, 1073741919);
	}

	/**
	 * Vary colors can be toggled only while the group shows negatives. An F1Exception while
	 * reading leaves the enabled state as it was.
	 */
	@Override
	protected void updateEnabledState() {
		try {
			varyColorsBox.setEnabled(getChartModel().getChartGroup()
					.isShowNegatives());
		} catch (F1Exception ignore) {
		}
	}

	@Override
	protected void initControls() {
		super.initControls();
		linesBox = getCheckBox(1073873094);
		varyColorsBox = getCheckBox(1073873056);
	}

	@Override
	protected void loadValues()
			throws Throwable {
		ChartGroup chartGroup = getChartModel().getChartGroup();
		linesBox.setSelected(chartGroup.isSmooth());
		varyColorsBox.setSelected(chartGroup.isVaryColors());
	}

	@Override
	protected void applyValues() throws Throwable {
		ChartGroup chartGroup = getChartModel().getChartGroup();
		chartGroup.setSmooth(linesBox.isSelected());
		chartGroup.setVaryColors(varyColorsBox.isSelected());
	}
}
