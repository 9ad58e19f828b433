/*
 * Binds the chart model's print-without-color flag to a checkbox and its print size to a selection
 * list held by the builder.
 */
package com.f1j.swing.ui.chart;

import javax.swing.JCheckBox;

class PrintOptionsPanel extends ChartPanelBase {

	private JCheckBox printNoColorBox;
	
	@Override
	protected void initControls() {
		super.initControls();
		printNoColorBox = getCheckBox(1073873043);
	}
	
	@Override
	public void loadValues() throws Throwable {
		printNoColorBox.setSelected(getChartModel().isPrintNoColor());
		// Print size counts from 1 and the list index from 0, so a print size of 2 selects index
		// 1.
		getBuilder().setSelectedIndex(1073873044,
				getChartModel().getPrintSize() - 1);		
	}

	@Override
	public void applyValues() throws Throwable {
		getChartModel().setPrintNoColor(printNoColorBox.isSelected());
		// Adds 1 back to the index, the inverse of loadValues.
		getChartModel().setPrintSize((short) (getBuilder().getSelectedIndex(1073873044) + 1));
	}

	PrintOptionsPanel(ChartDialogBase chartDialogBase) {
		super(chartDialogBase, 1073741909);
	}
}
