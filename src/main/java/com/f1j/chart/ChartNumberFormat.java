package com.f1j.chart;

import com.quavivan.util.FormatSections;
import com.quavivan.util.NumberFormatImpl;

/**
 * Number sub-format of a chart series format.
 */
public class ChartNumberFormat extends NumberFormatImpl implements NumberFormat {
	private boolean linked;

	ChartNumberFormat(FormatOwner owner) {
		super(owner);
		init();
	}

	public void init() {
		resetToDefaults();
		// A new chart number format follows its source cells.
		linked = true;
	}

	public boolean isLinkedToDataSource() {
		return linked;
	}

	public void setLinkedToDataSource(boolean linked) {
		this.linked = linked;
		// The property is marked valid even when the value does not change, so the choice counts
		// as set.
		setPropertyValid(eLinked, true);
	}

	/**
	 * Takes the format of the given sections, as read from the source cells.
	 */
	public void applySections(FormatSections sections) {
		// Only the format index is taken from the sections.
		setFormatIndex(sections.code);
	}
}
