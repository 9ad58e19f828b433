package com.f1j.stdgui.tools;

/**
 * What a sample (swatch, line, weight) asks the adapter it is shown through: whether it is visible
 * and whether it is the selected sample.
 */
public interface SampleView {

	/**
	 * Painting should wait until this is true.
	 */
	boolean isVisible();

	boolean isSelected();
}
